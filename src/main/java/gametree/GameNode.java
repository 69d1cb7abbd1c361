package gametree;

import tree.Node;

/**
 * A terminal node of the game, with its number and both payoffs.
 */
public class GameNode {

	private int index;
	private int payoffP1;
	private int payoffP2;

	public GameNode(Node node){
		index = node.getValue();
		payoffP1 = Integer.parseInt(node.getOutcome()[0]);
		payoffP2 = Integer.parseInt(node.getOutcome()[1]);
	}

	public int getPayoffP1(){
		return payoffP1;
	}

	public int getPayoffP2(){
		return payoffP2;
	}

	@Override
	public String toString(){
		return index + " (" + payoffP1 + ", " + payoffP2 + ")";
	}
}
