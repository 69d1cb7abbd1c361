/*
 * Runs whole clients through Console against a GameServer on a free port, answering their prompts
 * as a user would and checking what they print. start keeps every Console so that stop can kill
 * any client a failing test left running before the server goes down. Each expect matches only
 * output after the last match, so the helpers must send and expect in the order the client
 * prompts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Clients in their own JVMs, started from the repo root, against the stand-in server.
 */
public class EndToEndTest {

	private HttpServer server;
	private List<Console> consoles = new ArrayList<Console>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose, and start reads the chosen port back for each client's
		// URL.
		server = GameServer.start(0);
	}

	@After
	public void stop() {
		for(Console console : consoles)
			console.kill();
		server.stop(0);
	}

	private Console start(File directory) throws Exception {
		Console console = new Console(server.getAddress().getPort(), directory);
		consoles.add(console);
		return console;
	}

	private static void login(Console console, String user) throws Exception {
		console.expect("username:");
		console.send(user);
		console.expect("password:");
		console.send(user + "pw");
		console.expect("Main Menu");
	}

	/**
	 * Picks the listed item named name, as "2: name".
	 */
	private static String index(String listing, String name) {
		// The \b keeps a name from matching the start of a longer one, and the first match wins.
		Matcher m = Pattern.compile("(\\d+): " + name + "\\b").matcher(listing);
		assertTrue(name + " is not in:\n" + listing, m.find());
		return m.group(1);
	}

	/**
	 * Challenges from the Main Menu, with one answer a prompt from Max Iterations on, and returns
	 * what was shown between the prompts.
	 */
	private static String challenge(Console from, String game, String to, String... answers) throws Exception {
		// 0 opens the challenge from the Main Menu, and the game and opponent are then chosen by
		// the numbers the listings show.
		from.send("0");
		from.send(index(from.expect("Select game:"), game));
		from.send(index(from.expect("Select opponent:"), to));
		String shown = "";
		// The answers must match the prompts one for one; shown collects the text before each
		// prompt, which is where refusals such as the probability message appear.
		for(String answer : answers) {
			shown += from.expect(":\n");
			from.send(answer);
		}
		from.expect("Waiting to be accepted");
		return shown;
	}

	private static void endGame(Console console) throws Exception {
		console.expect("Press ENTER to continue...");
		console.send("");
		console.expect("Main Menu");
	}

	@Test
	public void twoPlayersPlayAGameAndLogOut() throws Exception {
		File root = new File("").getAbsoluteFile();
		Console alice = start(root);
		Console bob = start(root);
		alice.expect("username:");
		// Empty credentials and a wrong password give different messages, and after each one the
		// next line sent answers a fresh username prompt.
		alice.send("");
		alice.expect("password:");
		alice.send("");
		alice.expect("Invalid username or password");
		alice.send("alice");
		alice.expect("password:");
		alice.send("bobpw");
		alice.expect("Wrong username or password");
		login(alice, "alice");
		login(bob, "bob");

		// 1.5 is refused and asked for again, so five answers fill four prompts; with probability
		// 1, GameServer always goes on to the next round, so the game lasts the full 3 rounds.
		String shown = challenge(alice, "poker", "bob", "3", "1.5", "1", "0", "0");
		assertTrue(shown, shown.contains("Probability should be between 0 and 1"));
		bob.expect("Do you wish to accept this challenge? [y/n]");
		bob.send("y");
		// Option 7 is refused and option 1 ends the client, which must exit with status 0.
		for(Console player : new Console[] {alice, bob}) {
			player.expect("Current score");
			player.expect("Game ended with score");
			player.expect("Terminal node in last round as P1");
			player.expect("Terminal node in last round as P2");
			endGame(player);
			player.send("7");
			player.expect("Invalid option");
			player.send("1");
			player.expect("Goodbye");
			assertEquals(0, player.exitValue());
		}
	}

	@Test
	public void challengesWithNobodyOnlineDeclinedCancelledOrQuit() throws Exception {
		File root = new File("").getAbsoluteFile();
		Console alice = start(root);
		login(alice, "alice");
		alice.send("0");
		alice.send(index(alice.expect("Select game:"), "dilemma"));
		// With nobody else online, the challenge stops once the game is picked.
		alice.expect("There are no other users online.");
		alice.expect("Main Menu");
		Console bob = start(root);
		login(bob, "bob");

		challenge(alice, "dilemma", "bob", "2", "1", "0", "0");
		bob.expect("[y/n]");
		bob.send("n");
		bob.expect("Main Menu");
		alice.expect("Main Menu");

		challenge(alice, "dilemma", "bob", "2", "1", "0", "0");
		bob.expect("[y/n]");
		// alice cancels while bob's prompt is open, so bob's later y only brings the cancel
		// message.
		alice.send("c");
		alice.expect("Main Menu");
		bob.send("y");
		bob.expect("The challenge was canceled");
		bob.expect("Main Menu");

		// carol's Strategy.conf names a strategy that quits at once.
		File quitter = Files.createTempDirectory("quitter").toFile();
		Files.write(new File(quitter, "Strategy.conf").toPath(), "QuittingStrategy\n".getBytes());
		// carol's client starts in the temporary directory that holds that Strategy.conf.
		Console carol = start(quitter);
		login(carol, "carol");
		challenge(alice, "poker", "carol", "5", "1", "0", "0");
		carol.expect("[y/n]");
		carol.send("y");
		for(Console player : new Console[] {carol, alice}) {
			player.expect("Game ended with score");
			endGame(player);
		}
	}
}
