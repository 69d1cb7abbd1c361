/*
 * Tree contract: a movable cursor, per-player decision point data and the source specification
 * text.
 */
package tree;

import java.util.List;

public interface Tree extends Cloneable {
	
	public Node getCurrent();
	
	public void move(int direction);
	
	public void reset();
	
	public List<List<Integer>> getPosibilities();
	
	public List<List<String>> getLabels();
	
	public Tree cloneTree();

	public List<String> getSpecification();
	
}
