package gametree;

import java.util.ArrayList;
import java.util.List;

import tree.GameTreeClass;
import tree.Node;

/**
 * The strategy's view of the game: its terminal nodes and the sizes of its information sets.
 */
public class GameTree {

	private List<Node> terminals;
	private List<Integer> validationSet;

	private GameTree(){
		terminals = new ArrayList<Node>();
		validationSet = new ArrayList<Integer>();
	}

	public static GameTree fromGameTreeClass(GameTreeClass t){
		GameTree gt = new GameTree();
		t.reset();
		gt.addTerminals(t.getCurrent());
		// Player 1's information sets first, then player 2's, in the order of the labels.
		for(List<Integer> sets : t.getPosibilities())
			gt.validationSet.addAll(sets);
		return gt;
	}

	private void addTerminals(Node node){
		if(node.isLeaf()){
			terminals.add(node);
			return;
		}
		for(Node child : node.getChildren())
			addTerminals(child);
	}

	/**
	 * Returns the terminal node whose value is index, or null if there is none.
	 */
	public GameNode getNodeByIndex(int index){
		for(Node node : terminals)
			if(node.getValue() == index)
				return new GameNode(node);
		return null;
	}

	public List<Integer> getValidationSet(){
		return validationSet;
	}
}
