package parser;

import java.nio.file.Files;
import java.nio.file.Paths;

import tree.GameTreeClass;

/**
 * Parses the game files that the stand-in server serves.
 */
public class GameFiles {

	public static GameTreeClass parse(String name) throws Exception {
		return (GameTreeClass) new Parser().parse(Files.readAllBytes(Paths.get("stubs/games", name)));
	}
}
