/*
 * Parses both game files and a text without a game tag, checking labels, information-set sizes,
 * node types and payoffs. leaves collects every leaf depth first in child order as
 * value:payoff1,payoff2, so its list also checks the order of the terminals.
 */
package parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import tree.Node;
import tree.Tree;

public class ParserTest {

	private static void leaves(Node node, List<String> out) {
		if(node.isLeaf())
			out.add(node.getValue() + ":" + node.getOutcome()[0] + "," + node.getOutcome()[1]);
		for(Node child : node.getChildren())
			leaves(child, out);
	}

	@Test
	public void parsesNormalFormWithPlayerOneChangingFastest() throws Exception {
		Tree t = GameFiles.parse("dilemma.nfg");
		// Labels read player:information set:move; in normal form, each player has one information
		// set that holds all its strategies.
		assertEquals(Arrays.asList(Arrays.asList("1:1:Cooperate", "1:1:Defect"), Arrays.asList("2:1:Cooperate", "2:1:Defect")), t.getLabels());
		assertEquals(Arrays.asList(Arrays.asList(2), Arrays.asList(2)), t.getPosibilities());
		Node root = t.getCurrent();
		assertEquals("p1", root.getType());
		assertEquals("p2", root.getChildren()[1].getType());
		// Player 1 defects and player 2 cooperates: the file's second outcome.
		assertArrayEquals(new String[] {"5", "0"}, root.getChildren()[1].getChildren()[0].getOutcome());
		// Player 1 cooperates and player 2 defects, which gives 0 to player 1 and 5 to player 2.
		assertArrayEquals(new String[] {"0", "5"}, root.getChildren()[0].getChildren()[1].getOutcome());
		assertArrayEquals(new String[] {"1", "1"}, root.getChildren()[1].getChildren()[1].getOutcome());
	}

	@Test
	public void parsesExtensiveFormWithChanceAndTwoInformationSets() throws Exception {
		Tree t = GameFiles.parse("poker.efg");
		assertEquals(Arrays.asList(Arrays.asList("1:1:Raise", "1:1:Fold", "1:2:Raise", "1:2:Fold"), Arrays.asList("2:1:Call", "2:1:Pass")), t.getLabels());
		assertEquals(Arrays.asList(Arrays.asList(2, 2), Arrays.asList(2)), t.getPosibilities());
		Node root = t.getCurrent();
		assertEquals(Node.CHANCE, root.getType());
		// The root is a chance node that weights its two children equally, checked to within 1e-9.
		assertArrayEquals(new double[] {0.5, 0.5}, root.getChildrenWeight(), 1e-9);
		assertEquals(2, root.getChildren()[1].getValue());
		List<String> terminals = new ArrayList<String>();
		leaves(root, terminals);
		// There are six terminals, numbered 1 to 6 in tree order, and each pair of payoffs adds to
		// zero.
		assertEquals(Arrays.asList("1:2,-2", "2:1,-1", "3:-1,1", "4:-2,2", "5:1,-1", "6:-1,1"), terminals);
	}

	@Test
	public void givesNullWithoutAGameTag() {
		// The test expects null rather than an exception for this input.
		assertNull(new Parser().parse("EFG 2 R \"game\" { \"1\" \"2\" }\nc \"\" 1 \"\" { \"a\" 1 } 0\n".getBytes()));
	}
}
