/*
 * Tree node contract; t marks terminal and c chance nodes, while player nodes use p followed by
 * the player number.
 */
package tree;

public interface Node {
	
	public static final String TERMINAL = "t";
	public static final String CHANCE = "c";
	
	public String getType();
	
	public Node getParent();
	
	public Node[] getChildren();
	
	public void addChildren(Node n);
	
	public double[] getChildrenWeight();
	
	public boolean isLeaf();
	
	public int getValue();
	
	public String[] getOutcome();
	
	public int getIndex();
	
	public String getLabel();
	
}
