/*
 * Calls Provider_2 directly against a GameServer on a free port and checks its results and the
 * exceptions it throws. The test names sort login first and logout last, because the tests in
 * between rely on the session that test1 opens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Arrays;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.NotAuthorizedException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import Provider.Provider_2;

import tree.GameTreeClass;

/**
 * Provider_2 against the stand-in server. Its URL, token and username are static, so the tests
 * share one logged-in user and run in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProviderTest {

	private static HttpServer server;
	private static Provider_2 provider;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GameServer.start(0);
		// Set before Provider_2 is first loaded: SERVER_URL is read once.
		System.setProperty("server.url", "http://localhost:" + server.getAddress().getPort() + "/Game/rest");
		provider = new Provider_2();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Test
	public void test1LoginRefusesAWrongPassword() {
		try {
			// A wrong password is expected to throw NotAuthorizedException, and the right one then
			// leaves the session open for the later tests.
			provider.login("alice", "bobpw");
			fail("logged in with a wrong password");
		} catch(NotAuthorizedException e) {
		}
		provider.login("alice", "alicepw");
	}

	@Test
	public void test2ListsTheGames() {
		assertEquals(Arrays.asList("dilemma", "poker"), provider.listgames());
	}

	@Test
	public void test3ParsesAGameAgainOnlyWhenItsVersionGrows() {
		GameTreeClass tree = provider.getTree("poker");
		assertEquals(Arrays.asList(Arrays.asList(2, 2), Arrays.asList(2)), tree.getPosibilities());
		// An unchanged file gives back the same tree; moving its modification time a second
		// forward must make the next call parse again, and the finally block puts the time back.
		assertSame(tree, provider.getTree("poker"));
		File file = new File("stubs/games/poker.efg");
		long version = file.lastModified();
		file.setLastModified(version + 1000);
		try {
			assertNotSame(tree, provider.getTree("poker"));
		} finally {
			file.setLastModified(version);
		}
	}

	@Test(expected = BadRequestException.class)
	public void test4RefusesAChallengeToAnUnknownUser() {
		// nobody is not logged in, so GameServer's refusal is expected to come back as
		// BadRequestException.
		provider.makechallenge("poker", "nobody", 3, 1, 0, 0);
	}

	@Test
	public void test5RefusesCallsAfterLogout() {
		// Once logged out, the token is refused, and the exception must carry the message Session
		// has expired.
		provider.logout();
		try {
			provider.listusers();
			fail("listed users after logout");
		} catch(NotAuthorizedException e) {
			assertEquals("Session has expired", e.getMessage());
		}
	}
}
