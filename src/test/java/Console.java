import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.concurrent.TimeUnit;

/**
 * A client in its own JVM, started like the README's command but with the test's classpath (target/lib
 * is filled only at package), whose prompts are answered from the test.
 */
public class Console {

	private final Process process;
	private final Writer input;
	private final StringBuilder output = new StringBuilder();
	private int seen;

	public Console(int port, File directory) throws IOException {
		process = new ProcessBuilder("java", "-Dserver.url=http://localhost:" + port + "/Game/rest",
				"-cp", System.getProperty("java.class.path"), "Main")
				.directory(directory).redirectErrorStream(true).start();
		input = new OutputStreamWriter(process.getOutputStream());
		final Reader reader = new InputStreamReader(process.getInputStream());
		Thread pump = new Thread() {
			public void run() {
				try {
					for(int c; (c = reader.read()) != -1; )
						synchronized(output) {
							output.append((char) c);
						}
				} catch(IOException e) {
				}
			}
		};
		pump.setDaemon(true);
		pump.start();
	}

	/**
	 * Waits for text after what was seen before, and returns what came between.
	 */
	public String expect(String text) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 60000;
		while(System.currentTimeMillis() < deadline) {
			synchronized(output) {
				int at = output.indexOf(text, seen);
				if(at >= 0) {
					String between = output.substring(seen, at);
					seen = at + text.length();
					return between;
				}
			}
			Thread.sleep(100);
		}
		synchronized(output) {
			fail("no \"" + text + "\" after:\n" + output.substring(seen));
		}
		return null;
	}

	public void send(String line) throws IOException {
		input.write(line + "\n");
		input.flush();
	}

	public int exitValue() throws InterruptedException {
		if(!process.waitFor(30, TimeUnit.SECONDS))
			fail("the client did not end");
		return process.exitValue();
	}

	public void kill() {
		process.destroyForcibly();
	}
}
