/*
 * Checks PlayStrategy's last-round scores on poker: 0 before any round, the payoffs of the
 * terminals once they are set, and 0 for a node number that poker does not have.
 */
package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gametree.GameTree;

import org.junit.Test;

import parser.GameFiles;

public class PlayStrategyTest {

	@Test
	public void readsLastRoundScoresFromBothTerminals() throws Exception {
		GameTree tree = GameTree.fromGameTreeClass(GameFiles.parse("poker.efg"));
		PlayStrategy ps = new PlayStrategy();
		assertTrue(ps.isFirstRound());
		assertEquals(0, ps.getLastRoundSelfScoreAsP1(tree));
		ps.setFinalP1Node(4);
		ps.setFinalP2Node(2);
		assertFalse(ps.isFirstRound());
		assertEquals(-2, ps.getLastRoundSelfScoreAsP1(tree));
		assertEquals(2, ps.getLastRoundOpponentScoreAsP1(tree));
		// Terminal 2 pays 1 and -1, so as P2, self gets the second payoff, -1.
		assertEquals(-1, ps.getLastRoundSelfScoreAsP2(tree));
		assertEquals(1, ps.getLastRoundOpponentScoreAsP2(tree));
		ps.setFinalP2Node(9);
		assertEquals(0, ps.getLastRoundSelfScoreAsP2(tree));
	}
}
