/*
 * Checks provideStrategy on poker, using a Strategy whose execute does nothing. play fills the six
 * labels in order for as many values as it is given and leaves the rest unset.
 */
package play;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gametree.GameTree;

import org.junit.Before;
import org.junit.Test;

import parser.GameFiles;
import play.exception.InvalidStrategyException;

public class StrategyTest {

	private Strategy strategy;

	@Before
	public void setUp() throws Exception {
		strategy = new Strategy() {
			public void execute() {}
		};
		strategy.setTree(GameTree.fromGameTreeClass(GameFiles.parse("poker.efg")));
	}

	private static PlayStrategy play(double... values) {
		PlayStrategy ps = new PlayStrategy();
		String[] keys = {"1:1:Raise", "1:1:Fold", "1:2:Raise", "1:2:Fold", "2:1:Call", "2:1:Pass"};
		for(int i = 0; i < values.length; i++)
			ps.put(keys[i], values[i]);
		return ps;
	}

	private void assertRejected(PlayStrategy ps) {
		try {
			strategy.provideStrategy(ps);
			fail("accepted an invalid strategy");
		} catch(InvalidStrategyException e) {
		}
	}

	@Test
	public void providesAValidStrategy() throws Exception {
		PlayStrategy ps = play(0.25, 0.75, 1, 0, 0.5, 0.5);
		assertTrue(strategy.provideStrategy(ps));
		// The accepted strategy is kept as the same object.
		assertSame(ps, strategy.getPlayerStrategy());
	}

	@Test
	public void rejectsTooFewKeysAndSetsThatDoNotAddToOne() {
		// Five values leave 2:1:Pass unset; in the second case, player 1's second set adds to 0.9.
		assertRejected(play(0.5, 0.5, 0.5, 0.5, 1));
		assertRejected(play(0.5, 0.5, 0.5, 0.4, 0.5, 0.5));
	}

	@Test
	public void quittingStrategySkipsValidation() throws Exception {
		PlayStrategy ps = play(0.9);
		ps.quitGame();
		// Quitting is accepted even though one value covers only a single key.
		assertTrue(strategy.provideStrategy(ps));
		assertTrue(strategy.getPlayerStrategy().isPlayerQuitting());
	}
}
