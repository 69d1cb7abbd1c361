/*
 * Holds one game tree node: its type code, parent, outcome labels, arc weights, value and label,
 * plus a fixed array of child slots filled left to right. addChildren and getIndex share one slot
 * counter, which lets a tree builder tell whether a node still awaits children.
 */
package tree;

public class GameNodeClass implements Node,Cloneable {
	
	private String type;
	private Node[] children;
	private Node parent;
	private double[] weights;
	private String[] outcome;
	private int value;
	private String label;
	private int index;
	
	
	public GameNodeClass(String type, int nchildren, Node parent, double[] weights, String[] outcome, int value,String label){
		this.type = type;
		this.children = new Node[nchildren];
		this.parent = parent;
		this.weights = weights;
		this.outcome = outcome;
		this.value = value;
		index=0;
		this.label = label;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public Node getParent() {
		return parent;
	}

	@Override
	public Node[] getChildren() {
		return children;
	}

	@Override
	public double[] getChildrenWeight() {
		return weights;
	}

	@Override
	public boolean isLeaf() {
		// True only for type t; player types such as p1 never match.
		return type.equals(TERMINAL);
	}

	@Override
	public int getValue() {
		return value;
	}

	@Override
	public String[] getOutcome() {
		return outcome;
	}

	@Override
	public void addChildren(Node n) {
		// The check only runs with assertions enabled; otherwise adding to a full node throws
		// ArrayIndexOutOfBoundsException.
		assert (index < children.length) ;
		children[index] = n;
		index++; 
	}
	
	@Override
	public String getLabel(){
		return label;
	}
	
	/**
	 * Returns the next free slot, or -1 once all are filled; a node created with zero children
	 * reports -1 immediately.
	 */
	@Override
	public int getIndex(){
		if(index == children.length){
			return -1;
		}else{
			return index;
		}
	}

	
}
