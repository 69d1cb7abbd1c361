/*
 * A client for a REST game server that logs in, runs the challenge lifecycle, fetches game data
 * and submits strategies. login stores a token in a static field, and every later request sends
 * that token in the Authorization header. The three Runnable pollers share a Status object with a
 * master thread. Inside synchronized blocks they change its numeric state and payload, then wake
 * the master by interrupting it or by calling notifyAll. getPossibilities must succeed before
 * play, because parseStrategy shapes the submitted strategy from the stored possibilities.
 */
package Provider;

import com.google.gson.Gson;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.ServerErrorException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

import jersey.repackaged.com.google.common.collect.Lists;

import models.Challenge;
import models.GameList;
import models.GameStrategy;

import org.glassfish.jersey.client.ClientConfig;

import parser.Parser;

import play.PlayStrategy;

import tree.GameTreeClass;
import tree.Tree;

public class Provider_2 {


	/**
	 * The base URL is read once, at class load, from the server.url system property, with a
	 * built-in default when the property is absent.
	 */
	private static final String SERVER_URL = System.getProperty("server.url", "http://game-server.example/Game/rest");

	private static final String AUTHORIZATION_HEADER = "Authorization";
	private static final String LOGIN = "/Autentication/login";
	private static final String LOGOUT = "/Autentication/logout";

	private static final String CHALLENGE = "/Games/Challenge";
	private static final String CHECKCHALLENGE = "/Games/checkChallenge/";
	private static final String ACCEPTCHALLENGE = "/Games/acceptChallenge";
	private static final String CANCELCHALLENGE = "/Games/cancelChallenge";
	private static final String PLAY = "/Games/play/";
	private static final String ENDGAME = "/Games/endGame";
	private static final String GETPOSSIBILITIES = "Games/getPossibilities/";
	private static final String GETLABELS = "/Games/getLabels/";
	private static final String GETGAMERESULT = "Games/getGameResult/";

	private static final String GETAVAILABLEGAMES = "/Basic/visiblegames";
	private static final String GETUSERS = "/Basic/users";
	private static final String GETCHALLENGE = "/Games/getChallenge";
	private static final String GETGAME = "/Basic/getGame/";

	/**
	 * target and token are static, so every instance shares them: each constructor call replaces
	 * target, and login replaces token.
	 */
	private static WebTarget target;
	private static String token;
	private static String username;  //É preciso para sabermos quem somos nos, quando o GameInfo da player 1 e 2
	/**
	 * Filled by getPossibilities. Entry 0 lists, for each player-1 information set, how many
	 * values it holds, and entry 1 does the same for player 2. Gson parses the numbers as Double,
	 * which is why parseStrategy calls intValue.
	 */
	private List<List<Double>> possibilities ;
	/**
	 * Caches parsed game trees by game id, each paired with the fileversion header value it was
	 * parsed from.
	 */
	private HashMap<String, Pair<Tree,Long>> games ;
	
	/**
	 * Holds a cached value and its version. The value is typed Object, so readers cast it, as
	 * getTree does.
	 */
	public static class Pair<Value,Version> {
		private Object value;
		private long version;

		public Pair (Object val, long ver){
			this.value = val;
			this.version = ver;
		}

	}
	/**
	 * Gson serializes this as the login request body, and the login reply is read back into the
	 * same shape, with the token in the pass field.
	 */
	private class Group {
		String group;
		String pass;
		String member_1;
		String member_2;
	}


	public Provider_2() {
		ClientConfig config = new ClientConfig();
		Client client = ClientBuilder.newClient(config);
		URI baseURI = UriBuilder.fromUri(SERVER_URL).build();
		target = client.target(baseURI);		
		games= new HashMap<String, Pair<Tree,Long>>();

	}
	/**
	 * The server sends the whole game file each time, but it is only parsed when the id is not
	 * cached yet or the server version is newer. A 400 becomes a BadRequestException and a 401
	 * becomes a NotAuthorizedException.
	 */
	public GameTreeClass getTree (String id) throws NotAuthorizedException{

		Response res = target.path(GETGAME + id )
				.request()
				.header(AUTHORIZATION_HEADER, token)
				.get();
		int res_status = res.getStatus();
		if (res_status == Response.Status.BAD_REQUEST.getStatusCode()) {
			throw new BadRequestException("This game does not exist");
		}

		if(res_status == Response.Status.UNAUTHORIZED.getStatusCode()) {
			throw new NotAuthorizedException("Session has expired",res);
		}else {
			// The version comes from the first value of the fileversion response header, parsed as
			// a long.
			long version = Long.parseLong((String) res.getHeaders().get("fileversion").get(0));
			Parser p = new Parser ();
			try {
				// Example: with version 3 cached, a reply of version 4 is parsed and replaces the
				// entry, while a reply of version 3 leaves the cache as it is and the body is
				// never read.
				if(games.get(id).version < version) {
					Tree game = p.parse(res.readEntity(byte[].class));	
					try {
						games.put(id, new Pair<Tree,Long>(game,version));
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch(NullPointerException e) {
				Tree game = p.parse(res.readEntity(byte[].class));	
				try {
					games.put(id, new Pair<Tree,Long>(game,version));
				}catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		// The cached value is whatever Parser returned, and it is cast here to GameTreeClass.
		return (GameTreeClass) games.get(id).value;
	}

	/**
	 * On a 200 reply, the returned token and the given username are stored statically and used by
	 * all later calls and by isPlayer1.
	 */
	public void login(String username, String pass) throws NotAuthorizedException {

		Group g = new Group();
		g.group = username;
		g.pass = pass;
		try{
			Response res = target.path(LOGIN)
					.request()
					.post(Entity.entity(new Gson().toJson(g), MediaType.APPLICATION_JSON_TYPE));

			// A 401 raises NotAuthorizedException, and any other status besides 200 raises
			// WebApplicationException carrying the response.
			if (res.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode())
				throw new NotAuthorizedException(res);
			else if (res.getStatus() != Response.Status.OK.getStatusCode())
				throw new WebApplicationException(res);

			System.err.println("Welcome");
			String json = res.readEntity(String.class);
			Group p = new Gson().fromJson(json, Group.class);
			token = p.pass;
			Provider_2.username = username;

		}catch (Exception e){
			// Rethrows the exception unchanged, so callers see the original type.
			throw e;
		}
	}

	/**
	 * Sends the current token to the logout endpoint. The reply status is not examined.
	 */
	public void logout() {

		Response res = this.target.path(LOGOUT)
				.request()
				.header(AUTHORIZATION_HEADER, token)
				.post(Entity.entity(null, MediaType.APPLICATION_JSON_TYPE));
		System.err.println("Goodbye");
	}

	/**
	 * Returns the game names from the server. A 400 is only logged, after which the body is still
	 * read and parsed, while a 401 throws.
	 */
	public ArrayList<String> listgames() throws ServerErrorException, NotAuthorizedException {

		Response res = target.path(GETAVAILABLEGAMES)
				.request()
				.header(AUTHORIZATION_HEADER, token)
				.get();
		int res_status = res.getStatus();
		if (res_status == Response.Status.BAD_REQUEST.getStatusCode()) {
			System.err.println("Ops something went wrong, when listing games");
		}

		if(res_status == Response.Status.UNAUTHORIZED.getStatusCode()) {
			throw new NotAuthorizedException("Session has expired",res);
		}

		String json = res.readEntity(String.class);
		ArrayList<String> lst = new Gson().fromJson(json, ArrayList.class);		
		return lst;

	}

	/**
	 * Same flow as listgames, against the users endpoint.
	 */
	public ArrayList<String> listusers() throws ServerErrorException, NotAuthorizedException {

		Response res = target.path(GETUSERS)
				.request()
				.header(AUTHORIZATION_HEADER, token)
				.get();
		int res_status = res.getStatus();
		if (res_status == Response.Status.BAD_REQUEST.getStatusCode()) {
			System.err.println("Ops something went wrong, when listing users");
		}

		if(res_status == Response.Status.UNAUTHORIZED.getStatusCode()) {
			throw new NotAuthorizedException("Session has expired", res);
		}

		String json = res.readEntity(String.class);
		ArrayList<String> lst = new Gson().fromJson(json, ArrayList.class);	
		return lst;

	}

	/**
	 * Posts the challenge as JSON and returns the challenge id the server sends back as the body.
	 * That id is what checkChallenge and cancelChallenge later take.
	 */
	public int makechallenge(String game, String user, int maxrounds, double prob,
			int time_st, int time_it) throws BadRequestException, NotAuthorizedException{

		Response res= null;
		Challenge challenge=new Challenge();
		int id = -1;
		try {
			challenge.game=game;
			challenge.oponent=user;
			challenge.maxrounds=maxrounds;
			challenge.prob=prob;
			challenge.timeout_start=time_st;
			challenge.timeout_iteration=time_it;
		}catch (Exception e) {
			throw new BadRequestException("Wrong Input");
		}
		try{
			res = target.path(CHALLENGE)
					.request()
					.header(AUTHORIZATION_HEADER, token)
					.post(Entity.entity(new Gson().toJson(challenge), MediaType.APPLICATION_JSON_TYPE));	

			int res_status = res.getStatus();

			if (res_status == Response.Status.BAD_REQUEST.getStatusCode()) {
				throw new BadRequestException("");
			}	

			if(res_status == Response.Status.UNAUTHORIZED.getStatusCode()) {
				throw new NotAuthorizedException("Session has expired",res);
			}


			String json = res.readEntity(String.class);
			id = new Gson().fromJson(json, Integer.class);

		}catch(BadRequestException e) {
			throw new BadRequestException("Challenge cancelled");
		}
		return id;

	}
	/**
	 * Returns true only on 202 Accepted, and any other non-error status returns false. A 400
	 * throws BadRequestException, which CheckChallenge takes as the challenge being gone.
	 */
	public boolean checkChallenge(int id) throws NotAuthorizedException, BadRequestException {
		boolean accepted=false;
		Response res = target.path(CHECKCHALLENGE+id)
				.request()
				.header(AUTHORIZATION_HEADER, token)
				.get();

		int status = res.getStatus();
		if(status == Response.Status.ACCEPTED.getStatusCode()) {
			accepted = true;

		}
		if (status == Response.Status.BAD_REQUEST.getStatusCode()) {
			throw new BadRequestException("This challenge does not exist");
		}
		if(status == Response.Status.UNAUTHORIZED.getStatusCode()) {
			throw new NotAuthorizedException("Session has expired",res);
		}
		return accepted;
	}

	/**
	 * Returns null on 204 or 409, and ChallengeFetcher reads null as meaning there is nothing yet.
	 * A 400 is logged and its body is still parsed.
	 */
	public Challenge  getChallenge() throws NotAuthorizedException {

		Challenge info = null;
		Response res = target.path(GETCHALLENGE)
				.request()
				.header(AUTHORIZATION_HEADER, token)
				.get();

		int res_status = res.getStatus();
		if (res_status == Response.Status.BAD_REQUEST.getStatusCode()) {
			System.err.println("Ops something went wrong, when getting challenge");
		}

		if(res_status == Response.Status.UNAUTHORIZED.getStatusCode()) {
			throw new NotAuthorizedException("Session has expired",res);
		}
		if(res_status == Response.Status.NO_CONTENT.getStatusCode() || res_status == Response.Status.CONFLICT.getStatusCode()) {
		}else {
			String json = res.readEntity(String.class);
			info = new Gson().fromJson(json, Challenge.class);

			return info;
		}
		return info;
	}

	/**
	 * @apiNote deve ser feito apos aceitarmos
	 * */
	public void  getPossibilities(int id) throws ServerErrorException, BadRequestException, NotAuthorizedException {

		// Stores the reply in the possibilities field instead of returning it. On 400 the previous
		// value stays in place.
		Response res = target.path(GETPOSSIBILITIES + id)
				.request()
				.header(AUTHORIZATION_HEADER, token)
				.get();
		int res_status = res.getStatus();
		if(res_status == Response.Status.UNAUTHORIZED.getStatusCode()) {
			throw new NotAuthorizedException("Session has expired",res);
		}
		if (res_status == Response.Status.BAD_REQUEST.getStatusCode()) {
		} else {
			String json = res.readEntity(String.class);
			List<List<Double>> lst = new Gson().fromJson(json, List.class);
			this.possibilities = lst;
		}
	}

	/**
	 * Returns an empty list on 400. Otherwise the JSON array is read into LabelColour objects and
	 * copied into the list.
	 */
	public List<LabelColour> getLabels(int id) throws NotAuthorizedException {
		List<LabelColour> lst = Lists.newArrayList();
		Response res = target.path(GETLABELS + id )
				.request()
				.header(AUTHORIZATION_HEADER, token)
				.get();

		int res_status = res.getStatus();
		if(res_status == Response.Status.UNAUTHORIZED.getStatusCode()) {
			throw new NotAuthorizedException("Session has expired",res);
		}
		if (res_status == Response.Status.BAD_REQUEST.getStatusCode()) {
		} else {
			String json = res.readEntity(String.class);
			LabelColour[] arr = new Gson().fromJson(json, LabelColour[].class);
			for(int i =0; i<arr.length; i++) {
				lst.add(arr[i]);
			}
			return lst;
		}
		return lst;

	}

	/**
	 * The round is appended to the path after the id, as in id/round. A 400 is only logged before
	 * the body is parsed.
	 */
	public GameList.GameInfo getGameResult(int id, int round)throws NotAuthorizedException {

		Response res = target.path(GETGAMERESULT+ id + "/" + round)
				.request()
				.header(AUTHORIZATION_HEADER, token)
				.get();

		int res_status = res.getStatus();
		if (res_status == Response.Status.BAD_REQUEST.getStatusCode()) {
			System.err.println("Ops something went wrong, when getting game results");
		}

		if(res_status == Response.Status.UNAUTHORIZED.getStatusCode()) {
			throw new NotAuthorizedException("Session has expired",res);
		}

		String json = res.readEntity(String.class);
		GameList.GameInfo info = new Gson().fromJson(json, GameList.GameInfo.class);
		return info;

	}

	/**
	 * Compares against the name stored by the last login, so it only works after login.
	 */
	public boolean isPlayer1(GameList.GameInfo info){
		return  info.player_1.equals(username);
	}

	/**
	 * Turns the strategy into per-information-set lists and posts it up to three times. It returns
	 * on the first 200, throws at once on 401, and retries immediately on any other status.
	 */
	public void play (int id, PlayStrategy play, int round) throws BadRequestException, NotAuthorizedException {

		GameStrategy strat = new GameStrategy();
		strat.id=id;
		parseStrategy(play, strat);
		// Example: replies of 500, 400 and then 200 return on the third try, while three non-200
		// replies in a row end in BadRequestException.
		for(int i =0; i<3;i++) {
			Response res = target.path(PLAY + round)
					.request()
					.header(AUTHORIZATION_HEADER, token)
					.post(Entity.entity(new Gson().toJson(strat), MediaType.APPLICATION_JSON_TYPE));

			int res_status = res.getStatus();
			if (res_status == Response.Status.BAD_REQUEST.getStatusCode()) {
			}
			if(res_status == Response.Status.UNAUTHORIZED.getStatusCode()) {
				throw new NotAuthorizedException("Session has expired",res);
			}
			if(res_status == Response.Status.OK.getStatusCode()) {
				return;
			}
		}
		throw new BadRequestException("The server did not accept the strategy");

	}

	/**
	 * @Apontamento parsing the possibilities as to keep in sync 
	 *    with the play strategy that is broadcasted to the server
	 * @param play1 
	 * @param strat
	 * @throws NotAuthorizedException
	 */
	private void parseStrategy(PlayStrategy play1, GameStrategy strat) throws NotAuthorizedException {
		// Takes values from the strategy in key-iteration order: first all player-1 information
		// sets, then all player-2 ones, each set receiving the count given in possibilities.
		// Example: possibilities [[2,3],[2]] uses seven keys, giving move_as_P1 [[a,b],[c,d,e]]
		// and move_as_P2 [[f,g]]. The strategy needs at least that many keys.
		Iterator<String> it = play1.keyIterator();
		ArrayList<ArrayList<Double>> struct = new ArrayList<ArrayList<Double>>();
		for(int j =0;j<this.possibilities.get(0).size();j++) {
			int infoset = this.possibilities.get(0).get(j).intValue();
			struct.add(new ArrayList<Double>());
			for(int k = 0; k< infoset; k++) {
				struct.get(j).add(play1.get(it.next()));
			}
		}
		strat.move_as_P1=struct;
		// A new list is created so the player-2 moves are not added to the list already assigned
		// to move_as_P1.
		struct = new ArrayList<ArrayList<Double>>();
		for(int j =0;j<this.possibilities.get(1).size();j++) {
			int infoset = this.possibilities.get(1).get(j).intValue();
			struct.add(new ArrayList<Double>());
			for(int k = 0; k< infoset; k++) {
				struct.get(j).add(play1.get(it.next()));
			}
		}
		strat.move_as_P2=struct;
	}

	/**
	 * Returns false on 400 and on 409, although 409 means the challenge was already accepted. It
	 * throws on 401, and any other status, not just 200, returns true.
	 */
	public boolean acceptChallenge(int id)throws NotAuthorizedException {

		Response res = this.target.path(ACCEPTCHALLENGE)
				.request()
				.header(AUTHORIZATION_HEADER, token)
				.post(Entity.entity(new Gson().toJson(id), MediaType.APPLICATION_JSON_TYPE));

		int res_status = res.getStatus();
		if (res_status == Response.Status.BAD_REQUEST.getStatusCode()) {
			System.err.println("Challenge was cancelled on the other side");
			return false;

		}
		else if(res_status==Response.Status.CONFLICT.getStatusCode()){
			System.err.println("You already accepted this challenge");

		}
		else if(res_status == Response.Status.UNAUTHORIZED.getStatusCode()) {
			throw new NotAuthorizedException("Session has expired",res);
		}
		else{
			return true;
		}
		return false;
	}	

	/**
	 * A 400 is only logged, because it means the other side already cancelled.
	 */
	public void cancelChallenge(int id) throws NotAuthorizedException {

		Response res = this.target.path(CANCELCHALLENGE)
				.request()
				.header(AUTHORIZATION_HEADER, token)
				.post(Entity.entity(new Gson().toJson(id), MediaType.APPLICATION_JSON_TYPE));

		int res_status = res.getStatus();
		if (res_status == Response.Status.BAD_REQUEST.getStatusCode()) {
			System.err.println("Challenge has been already cancelled on the other side");
		}

		else 	if(res_status == Response.Status.UNAUTHORIZED.getStatusCode()) {
			throw new NotAuthorizedException("Session has expired",res);
		}

	}	

	/**
	 * Posts the game id to end the game. A 400 is logged and a 401 throws.
	 */
	public void endGame(int id) throws NotAuthorizedException {

		Response res = this.target.path(ENDGAME)
				.request()
				.header(AUTHORIZATION_HEADER, token)
				.post(Entity.entity(new Gson().toJson(id), MediaType.APPLICATION_JSON_TYPE));

		int res_status = res.getStatus();
		if (res_status == Response.Status.BAD_REQUEST.getStatusCode()) {
			System.err.println("Ops something went wrong, when trying to end the game");
		} 

		else	if(res_status == Response.Status.UNAUTHORIZED.getStatusCode()) {
			throw new NotAuthorizedException("Session has expired",res);
		}

	}

	/**
	 * Polls the result of the round that was current when the fetcher was built, and reports to
	 * the master once the game moves on. The constructor reads a GameWrapper from the status
	 * payload, so the status must already hold one.
	 */
	public static class ResultFetcher implements Runnable{

		private int round;
		private int id;
		private Provider_2 provider;
		private Status currentStatus;
		private Thread myMaster;

		public ResultFetcher (Thread myMaster,Status status, Provider_2 provider) {
			this.round = ((GameWrapper)status.payload).info.current_round;
			this.id = ((GameWrapper)status.payload).info.game_id;
			this.provider=provider;
			this.currentStatus=status;			
			this.myMaster = myMaster;
		}

		public void run() {
			try {
				while(true) {
					GameList.GameInfo info = provider.getGameResult(id, round);
					// When the reply has no info or no status, the loop polls again without the
					// 250 ms pause.
					if(info != null && info.status != null ) {
						// Example: built at round 2, a reply with current_round 3 means the round
						// was resolved, so the master is notified and polling stops.
						if(round < info.current_round) {
							sync(info);
							break;
						}
						else if (info.status.equals("Running")) {
						}else if(info.status.equals("Pending")) {
							sync(info);
							break;
						}
						else if(info.status.equals("Over")) {
							// A finished game wakes the master by interrupting it, not through
							// notifyAll.
							syncWithInterrupt(info);
							break;
						}
						Thread.sleep(250);
					}

				}
			}catch (InterruptedException e) {
			}catch (NotAuthorizedException e) {
				System.err.println(e.getMessage());
				// An expired session ends the whole process with exit code 1.
				System.exit(1);
			}
		}

		/**
		 * Only acts while the status is still 1; the new info replaces the payload's info before
		 * the master is interrupted.
		 */
		private void syncWithInterrupt(GameList.GameInfo info) {
			synchronized (this.currentStatus) {
				if(this.currentStatus.getStatus() == 1) {
					((GameWrapper)this.currentStatus.payload).info = info;
					if(!myMaster.isInterrupted()){
						myMaster.interrupt();
					}
				}
			}			
		}
		/**
		 * Only acts while the status is still 1. notifyAll wakes any thread waiting on the status
		 * monitor.
		 */
		private void sync(GameList.GameInfo info) {
			synchronized (this.currentStatus) {
				if(this.currentStatus.getStatus() == 1) {
					((GameWrapper)this.currentStatus.payload).info = info;
					this.currentStatus.notifyAll();
				}
			}			
		}
	}

	/**
	 * Polls for an incoming challenge every 2 seconds and stops after the first non-null one. It
	 * moves the status from 0 to 3 with the challenge as payload only if the status is still 0 at
	 * that moment.
	 */
	public static class ChallengeFetcher implements Runnable {

		private Thread myMaster;
		private Status currentStatus;
		private Provider_2 provider;

		public ChallengeFetcher(Thread myMaster,Status currentStatus, Provider_2 provider) {
			this.myMaster = myMaster;
			this.currentStatus=currentStatus;
			this.provider = provider;
		}

		public void run() {
			try {
				Challenge challenge = null;
				while(true){
					Thread.sleep(2000);
					challenge = provider.getChallenge();
					if(challenge == null) {continue;}
					synchronized (this.currentStatus) {
						if(this.currentStatus.getStatus() == 0) {
							this.currentStatus.setStatus((short)3);
							this.currentStatus.payload=challenge;
							if(!myMaster.isInterrupted()) {
								myMaster.interrupt();
							}
						}
					}
					break;

				}
			}catch(InterruptedException e) {
			} catch (NotAuthorizedException e) {
				System.err.println(e.getMessage());
				System.exit(1);
			}
		}
	}

	/**
	 * Polls the challenge it created every 2 seconds until the server reports it accepted. If the
	 * status is still 2, it switches to 1 and loads the starting game data before interrupting the
	 * master.
	 */
	public static class CheckChallenge implements Runnable{

		private Thread myMaster;
		private Status currentStatus;
		private int id;
		private Provider_2 provider;


		public CheckChallenge(Thread myMaster,Status currentStatus,int id, Provider_2 provider) {
			this.myMaster = myMaster;
			this.currentStatus = currentStatus;
			this.id=id;
			this.provider = provider;
		}

		public void run() {

			boolean accepted = false;
			try { 
				while(true){
					Thread.sleep(2000);
					accepted = provider.checkChallenge(id);
					if(accepted){break;};

				}
				synchronized (currentStatus) {
					if(currentStatus.getStatus() == 2) {
						if(accepted) {
							currentStatus.setStatus((short)1);
							currentStatus.payload=new GameWrapper();
							// Round 0 gives the game info right after acceptance.
							GameList.GameInfo info = provider.getGameResult(id, 0);
							((GameWrapper) currentStatus.payload).info = info;
							// A game already Over skips loading labels and possibilities.
							if(!info.status.equals("Over")) {
								((GameWrapper) currentStatus.payload).labels = provider.getLabels(id);
								provider.getPossibilities(id);
							}
						}
						if(!myMaster.isInterrupted()){
							myMaster.interrupt();                           
						}
					}
				}
			} catch (InterruptedException e) {
			}catch (NotAuthorizedException e) {
				System.err.println(e.getMessage()); 
				System.exit(1);
			} catch (BadRequestException e) {
				synchronized (currentStatus) {
					if(currentStatus.getStatus() == 2) {
						currentStatus.setStatus((short)0);
						if(!myMaster.isInterrupted()){
							myMaster.interrupt();                           
						}
					}
				}
			}
		}
	}



	/**
	 * The state shared between the master and the pollers. The values the pollers use are 0, 2, 3,
	 * and 1 with a GameWrapper payload, and every poller transition happens while holding this
	 * object's monitor.
	 */
	public static class Status{
		private short status;
		public Object payload;

		public Status(short s) {
			this.status = s;
		}

		public short getStatus() {return status;}
		public void setStatus(short s) {this.status=s;}

	}

	/**
	 * Filled by Gson from the getLabels reply.
	 */
	public class LabelColour{
		public String label;
		public String colour;
		public LabelColour(String label, String colour) {
			this.label=label;
			this.colour=colour;
		}
	}

	/**
	 * The payload used while the status is 1: the game's labels plus the latest game info, which
	 * ResultFetcher replaces.
	 */
	public static class GameWrapper{
		public List<LabelColour> labels = Lists.newArrayList();
		public GameList.GameInfo info;
	}
}
