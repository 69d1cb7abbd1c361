/*
 * A plain stand-in for the game server, not the real one. It keeps its users, challenges and games
 * in memory and answers the REST requests that Provider.Provider_2 makes, so that the client can
 * run against a server on this machine. Users come from stubs/users.txt and games from
 * stubs/games/, both read from the working directory.
 */
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import models.Challenge;
import models.GameList;
import models.GameStrategy;

import parser.Parser;

import tree.GameTreeClass;
import tree.Node;

public class GameServer implements HttpHandler {

	private static final String ROOT = "/Game/rest";
	private static final File GAMES = new File("stubs/games");

	private final Gson gson = new Gson();
	private final Random random = new Random();
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, String> users = new HashMap<String, String>();
	private final TreeMap<Integer, Game> games = new TreeMap<Integer, Game>();

	/**
	 * A challenge and, once it is accepted, its game. players[0] is the challenger, player_1.
	 */
	private static class Game {
		Challenge challenge;
		String[] players;
		boolean accepted;
		boolean cancelled;
		GameTreeClass tree;
		int round = 1;
		String status = "Running";
		int[] scores = new int[2];
		int[] ends = {-1, -1};
		GameStrategy[] moves = new GameStrategy[2];
	}

	private static class Label {
		String label;
		String colour;
	}

	/**
	 * Ends a request with a status other than 200 and no body.
	 */
	private static class Status extends RuntimeException {
		final int code;

		Status(int code) {
			this.code = code;
		}
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Game server stand-in on port " + server.getAddress().getPort());
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(ROOT, new GameServer());
		server.start();
		return server;
	}

	public GameServer() throws IOException {
		for(String line : Files.readAllLines(new File("stubs/users.txt").toPath())) {
			String[] user = line.trim().split("\\s+");
			if(user.length == 2)
				passwords.put(user[0], user[1]);
		}
	}

	/**
	 * Requests are handled one at a time, on the server's own thread.
	 */
	public void handle(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().substring(ROOT.length()).split("/");
		String action = path.length > 2 ? path[2] : "";
		String arg = path.length > 3 ? path[3] : null;
		String body = read(ex.getRequestBody());
		try {
			if(action.equals("login")) {
				Map<String, String> group = gson.fromJson(body, Map.class);
				String pass = passwords.get(group.get("group"));
				if(pass == null || !pass.equals(group.get("pass")))
					throw new Status(401);
				String token = UUID.randomUUID().toString();
				users.put(token, group.get("group"));
				group.put("pass", token);
				send(ex, 200, group);
				return;
			}
			String token = ex.getRequestHeaders().getFirst("Authorization");
			if(token == null || !users.containsKey(token))
				throw new Status(401);
			send(ex, 200, answer(ex, action, arg, body, token, users.get(token)));
		} catch(Status e) {
			send(ex, e.code, "");
		} catch(RuntimeException e) {
			send(ex, 400, "");
		}
	}

	/**
	 * Gives the body of a 200 answer, "" for none. Unknown games and challenges throw, and are
	 * answered 400.
	 */
	private Object answer(HttpExchange ex, String action, String arg, String body, String token, String user) throws IOException {
		Game game;
		switch(action) {
		case "logout":
			users.remove(token);
			return "";
		case "visiblegames":
			List<String> names = new ArrayList<String>();
			for(File file : GAMES.listFiles())
				names.add(name(file));
			Collections.sort(names);
			return names;
		case "users":
			TreeSet<String> others = new TreeSet<String>(users.values());
			others.remove(user);
			return others;
		case "getGame":
			File file = gameFile(arg);
			ex.getResponseHeaders().set("fileversion", String.valueOf(file.lastModified()));
			return Files.readAllBytes(file.toPath());
		case "Challenge":
			Challenge challenge = gson.fromJson(body, Challenge.class);
			gameFile(challenge.game);
			if(!users.containsValue(challenge.oponent) || challenge.oponent.equals(user))
				throw new Status(400);
			game = new Game();
			game.players = new String[] {user, challenge.oponent};
			challenge.id = games.isEmpty() ? 1 : games.lastKey() + 1;
			// The challenged player is told who the opponent is.
			challenge.oponent = user;
			game.challenge = challenge;
			games.put(challenge.id, game);
			return challenge.id;
		case "getChallenge":
			for(Game waiting : games.values())
				if(waiting.players[1].equals(user) && !waiting.accepted && !waiting.cancelled)
					return waiting.challenge;
			throw new Status(204);
		case "checkChallenge":
			if(challenge(arg).accepted)
				throw new Status(202);
			return "";
		case "acceptChallenge":
			game = challenge(body);
			if(game.accepted)
				throw new Status(409);
			game.tree = (GameTreeClass) new Parser().parse(Files.readAllBytes(gameFile(game.challenge.game).toPath()));
			game.accepted = true;
			return "";
		case "cancelChallenge":
			challenge(body).cancelled = true;
			return "";
		case "getLabels":
			List<Label> labels = new ArrayList<Label>();
			for(List<String> player : game(arg, user).tree.getLabels())
				for(String name : player) {
					Label label = new Label();
					label.label = name;
					label.colour = name.startsWith("1:") ? "red" : "blue";
					labels.add(label);
				}
			return labels;
		case "getPossibilities":
			return game(arg, user).tree.getPosibilities();
		case "getGameResult":
			return info(game(arg, user), user);
		case "play":
			GameStrategy strategy = gson.fromJson(body, GameStrategy.class);
			game = game(String.valueOf(strategy.id), user);
			if(!game.status.equals("Running") || game.round != Integer.parseInt(arg))
				throw new Status(400);
			game.moves[user.equals(game.players[0]) ? 0 : 1] = strategy;
			if(game.moves[0] != null && game.moves[1] != null)
				playRound(game);
			return "";
		case "endGame":
			game(body, user).status = "Over";
			return "";
		default:
			throw new Status(404);
		}
	}

	private File gameFile(String name) {
		for(File file : GAMES.listFiles())
			if(name(file).equals(name))
				return file;
		throw new Status(400);
	}

	/**
	 * A game's name is its file's name less the extension.
	 */
	private static String name(File file) {
		return file.getName().replaceFirst("\\.[^.]*$", "");
	}

	private Game challenge(String id) {
		Game game = games.get(Integer.valueOf(id.trim()));
		if(game == null || game.cancelled)
			throw new Status(400);
		return game;
	}

	private Game game(String id, String user) {
		Game game = games.get(Integer.valueOf(id.trim()));
		if(game == null || !game.accepted || !Arrays.asList(game.players).contains(user))
			throw new Status(400);
		return game;
	}

	/**
	 * The game as user sees it: normal is the play in which user was P1, inverted the other.
	 */
	private GameList.GameInfo info(Game game, String user) {
		int self = user.equals(game.players[0]) ? 0 : 1;
		GameList.GameInfo info = new GameList.GameInfo();
		info.game_id = game.challenge.id;
		info.game_name = game.challenge.game;
		info.player_1 = game.players[0];
		info.prob = game.challenge.prob;
		info.rounds = game.challenge.maxrounds;
		info.current_round = game.round;
		info.status = game.status;
		info.score = new GameList.Score();
		info.score.score = game.scores[0] + " : " + game.scores[1];
		info.last_result = new GameList.LastResult();
		info.last_result.normal = new GameList.EndNode();
		info.last_result.normal.endNodeId = game.ends[self];
		info.last_result.inverted = new GameList.EndNode();
		info.last_result.inverted.endNodeId = game.ends[1 - self];
		info.timeout_start = game.challenge.timeout_start * 1000L;
		info.timeout_iteration = game.challenge.timeout_iteration * 1000L;
		return info;
	}

	/**
	 * Plays the round "normal" (player_1 as P1) and "inverted" (player_2 as P1), then goes on to
	 * the next round with the game's probability while rounds are left, or ends the game.
	 */
	private void playRound(Game game) {
		game.ends[0] = play(game, 0);
		game.ends[1] = play(game, 1);
		game.moves = new GameStrategy[2];
		if(game.round < game.challenge.maxrounds && random.nextDouble() < game.challenge.prob)
			game.round++;
		else
			game.status = "Over";
	}

	/**
	 * Walks the tree from the root with players[p1] as P1, adds the payoffs to the scores and
	 * returns the terminal's value.
	 */
	private int play(Game game, int p1) {
		game.tree.reset();
		Node node = game.tree.getCurrent();
		while(!node.isLeaf()) {
			double[] weights = node.getChildrenWeight();
			if(!node.getType().equals(Node.CHANCE)) {
				boolean asP1 = node.getType().equals("p1");
				GameStrategy moves = game.moves[asP1 ? p1 : 1 - p1];
				List<Double> row = (asP1 ? moves.move_as_P1 : moves.move_as_P2).get(node.getValue() - 1);
				weights = new double[node.getChildren().length];
				for(int i = 0; i < weights.length; i++)
					weights[i] = row.get(i);
			}
			game.tree.move(pick(weights));
			node = game.tree.getCurrent();
		}
		game.scores[p1] += Integer.parseInt(node.getOutcome()[0]);
		game.scores[1 - p1] += Integer.parseInt(node.getOutcome()[1]);
		return node.getValue();
	}

	private int pick(double[] weights) {
		double r = random.nextDouble();
		for(int i = 0; i < weights.length - 1; i++) {
			r -= weights[i];
			if(r < 0)
				return i;
		}
		return weights.length - 1;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for(int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		return out.toString("UTF-8");
	}

	private void send(HttpExchange ex, int status, Object body) throws IOException {
		if("".equals(body)) {
			ex.sendResponseHeaders(status, -1);
		} else {
			byte[] bytes = body instanceof byte[] ? (byte[]) body : gson.toJson(body).getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(status, bytes.length);
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
		}
		ex.close();
	}
}
