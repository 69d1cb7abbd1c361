/*
 * Builds a GameTree from the poker file and checks terminal lookup by node value, null for values
 * without a terminal, and the information-set sizes, player 1's two before player 2's one.
 */
package gametree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

import parser.GameFiles;

public class GameTreeTest {

	@Test
	public void findsTerminalsByIndexAndListsInformationSetsInPlayerOrder() throws Exception {
		GameTree tree = GameTree.fromGameTreeClass(GameFiles.parse("poker.efg"));
		GameNode node = tree.getNodeByIndex(4);
		assertEquals(-2, node.getPayoffP1());
		assertEquals(2, node.getPayoffP2());
		assertEquals(1, tree.getNodeByIndex(5).getPayoffP1());
		assertNull(tree.getNodeByIndex(7));
		assertNull(tree.getNodeByIndex(-1));
		assertEquals(Arrays.asList(2, 2, 2), tree.getValidationSet());
	}
}
