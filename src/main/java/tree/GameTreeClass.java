/*
 * Builds a game tree of Node objects with a cursor over it, either from two strategy lists and a
 * payoff matrix or from text node descriptions listed in preorder. Both constructors refill a
 * single DescriptionWrapper for each node and call fillPossibilities to record each player's
 * decision points and arc labels. They then prefix each arc name with player and value before
 * creating the node. move and reset drive the shared current cursor, and getSpecification returns
 * the description lines.
 */
package tree;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GameTreeClass implements Tree,Cloneable {

	private Node root;
	private Node current;
	/**
	 * Per player (index N-1 for type pN), the arc count of each decision point at position
	 * value-1; only fillPossibilities writes it.
	 */
	private List<List<Integer>> possibilities;
	/**
	 * Per player, the player:value:arc labels of each newly seen decision point, appended in order
	 * of first appearance.
	 */
	private List<List<String>> labels;
	private List<String> game;
	
	/**
	 * Scratch record reused for every node: each parse step writes fields that the constructor
	 * then passes to the new node.
	 */
	private class DescriptionWrapper{
		
		private String type;
		private int value;
		private String[] outcome;
		private int nchildren;
		private double[] weights;
		private String label;
		
		public DescriptionWrapper(){
			label = "";
		}
		
	}
	
	/**
	 * Builds a two-level tree: a p1 root with one arc per strategies[0] entry, under each arc a p2
	 * node with one arc per strategies[1] entry, under each of those a terminal whose payoffs are
	 * matrix[i][j] split on commas and whose value comes next from indexes.
	 */
	public GameTreeClass(List<String>[] strategies,String[][] matrix,List<Integer> indexes) throws Exception{
		List<String> g = new LinkedList<String>();
		possibilities = new LinkedList<List<Integer>>();
		labels = new LinkedList<List<String>>();
		DescriptionWrapper dw = new DescriptionWrapper();
		dw.type = "p1";
		dw.value = 1;
		dw.nchildren = strategies[0].size();
		dw.weights = new double[dw.nchildren];
		dw.outcome = new String[dw.nchildren];
		dw.label = "";
		for(int i = 0; i < dw.outcome.length; i++){
			dw.outcome[i] = strategies[0].get(i).replaceAll("\"", "");
		}
		// Registers the raw names before the loop below prefixes them; calling it afterwards would
		// store labels carrying a second prefix.
		fillPossibilities(dw);
		for(int i = 0; i < dw.nchildren; i++){
			// With type p1 and value 1, strategy Up becomes 1:1:Up.
			String l = dw.type.startsWith("p")?dw.type.substring(1)+":"+dw.value+":"+dw.outcome[i]:dw.type+":"+dw.value+":"+dw.outcome[i];
			dw.outcome[i] = l;
		}
		root = new GameNodeClass(dw.type, dw.nchildren, null, dw.weights, dw.outcome, dw.value,dw.label);
		current = root;
		Iterator<Integer> it = indexes.iterator();
		for(int i = 0; i< strategies[0].size(); i++){
			dw.type = "p2";
			// Every p2 node gets value 1, so fillPossibilities records the second player's arcs
			// once and all rows share that entry.
			dw.value = 1;
			dw.nchildren = strategies[1].size();
			dw.weights = new double[dw.nchildren];
			dw.outcome = new String[dw.nchildren];
			dw.label = "";
			for(int k = 0; k < dw.outcome.length; k++){
				dw.outcome[k] = strategies[1].get(k).replaceAll("\"", "");
			}
			fillPossibilities(dw);
			for(int k = 0; k < dw.nchildren; k++){
				String l = dw.type.startsWith("p")?dw.type.substring(1)+":"+dw.value+":"+dw.outcome[k]:dw.type+":"+dw.value+":"+dw.outcome[k];
				dw.outcome[k] = l;
			}
			Node n = new GameNodeClass(dw.type, dw.nchildren, current, dw.weights, dw.outcome, dw.value,dw.label);
			current.addChildren(n);
			current = n;
			for(int j = 0; j < strategies[1].size(); j++){
				dw.type = "t";
				// Each terminal takes the next index; fewer entries than matrix cells throws
				// NoSuchElementException.
				dw.value = it.next();
				dw.nchildren = 0;
				dw.weights = new double[dw.nchildren];
				dw.label = "";
				// Terminal outcomes stay plain payoff strings, since with nchildren 0 the prefix
				// loop below does nothing.
				dw.outcome = matrix[i][j].split(",");
				fillPossibilities(dw);
				for(int k = 0; k < dw.nchildren; k++){
					String l = dw.type.startsWith("p")?dw.type.substring(1)+":"+dw.value+":"+dw.outcome[k]:dw.type+":"+dw.value+":"+dw.outcome[k];
					dw.outcome[k] = l;
				}
				n = new GameNodeClass(dw.type, dw.nchildren, current, dw.weights, dw.outcome, dw.value,dw.label);
				current.addChildren(n);
			}
			// Returns the cursor to the root so the next row's p2 node attaches there.
			current = current.getParent();
		}
		current = root;
		for(int i = 0; i< strategies[0].size(); i++){
			for(int j = 0; j < strategies[1].size(); j++){
				// One specification line per cell: first strategy, second strategy and payoff text
				// joined by spaces.
				g.add(strategies[0].get(i)+" "+strategies[1].get(j)+" "+matrix[i][j]);
			}
		}
		this.game = g;
		
	}
	
	/**
	 * Reads node descriptions in preorder, the first line being the root, and attaches each node
	 * to the cursor's next free slot; the given list itself becomes the specification.
	 */
	public GameTreeClass(final List<String> game) throws Exception {
		this.game = game;
		DescriptionWrapper dw = new DescriptionWrapper();
		possibilities = new LinkedList<List<Integer>>();
		labels = new LinkedList<List<String>>();
		String rootDesc = game.get(0);
		dw.type = getType(rootDesc);
		dw.value = getValue(dw,rootDesc);
		String arcValues = getArcValues(rootDesc);
		dw.outcome = getOutcome(dw,arcValues);
		dw.nchildren = getNChildren(dw);
		dw.weights = getWeights(dw,arcValues);
		fillPossibilities(dw);
		for(int i = 0; i < dw.nchildren; i++){
			String l = dw.type.startsWith("p")?dw.type.substring(1)+":"+dw.value+":"+dw.outcome[i]:dw.type+":"+dw.value+":"+dw.outcome[i];
			dw.outcome[i] = l;
		}
		root = new GameNodeClass(dw.type, dw.nchildren, null, dw.weights, dw.outcome, dw.value,dw.label);
		current = root;
		Node node;
		boolean skip = true;
		for(final String nodeDesc : game){
			// The root was already built from the first line.
			if(skip){
				skip = false;
				continue;
			}
			Node parent = current;
			dw.type = getType(nodeDesc);
			dw.value = getValue(dw,nodeDesc);
			arcValues = getArcValues(nodeDesc);
			dw.outcome = getOutcome(dw,arcValues);
			dw.nchildren = getNChildren(dw);
			dw.weights = getWeights(dw,arcValues);
			fillPossibilities(dw);
			for(int i = 0; i < dw.nchildren; i++){
				String l = dw.type.startsWith("p")?dw.type.substring(1)+":"+dw.value+":"+dw.outcome[i]:dw.type+":"+dw.value+":"+dw.outcome[i];
				dw.outcome[i] = l;
			}
			node = new GameNodeClass(dw.type, dw.nchildren, parent, dw.weights, dw.outcome, dw.value,dw.label);
			current.addChildren(node);
			// Example: lines root, p2, t, t, p2, t, t under a two-arc root; after the second t the
			// first p2 node is full, so the cursor climbs to the root, whose free slot takes the
			// next p2. The climb stops at the root even when it is full.
			if(node.getType().equals(Node.TERMINAL)){
				// climb back up to the nearest ancestor that still has free child slots
				while(current.getIndex() == -1){
						if(!current.equals(root))
						current = current.getParent();
						else break;
				}
			}else if(node.getIndex() == -1){
					// A non-terminal with no arcs reports -1 at once; the cursor stays on its
					// parent, and parsing ends if that parent is the root.
					if(current.equals(root))
						break;
					current = node.getParent();
				
			}else{
				// Descend so the following lines fill the new node's arcs.
				current = node;
			}
		}
		current = root;
	}
	
	/**
	 * Records a player node's arc count and labels the first time its player and value appear;
	 * chance and terminal nodes are ignored. Missing entries are found by catching
	 * IndexOutOfBoundsException, and since List.add beyond the current size throws, players and
	 * values must first appear in ascending order: value 3 for p1 before value 2 would throw.
	 */
	private void fillPossibilities(DescriptionWrapper dw) throws Exception {
		if(dw.type.equals(Node.CHANCE) || dw.type.equals(Node.TERMINAL)){
			return;
		}
		// Type p2 gives player index 1.
		int playerindex = Integer.parseInt(dw.type.substring(1))-1;
		List<Integer> nodes;
		List<String> nodes_label;
		try{
			nodes = possibilities.get(playerindex);
			nodes_label = labels.get(playerindex);
		}catch(IndexOutOfBoundsException e){
			nodes = new LinkedList<Integer>();
			nodes_label = new LinkedList<String>();
			possibilities.add(playerindex, nodes);
			labels.add(playerindex, nodes_label);
		}
		// A value already present leaves both lists unchanged, so nodes sharing a value share one
		// entry.
		int nodeindex = dw.value-1;
		try{
			nodes.get(nodeindex);
			nodes_label.get(nodeindex);
		}catch(IndexOutOfBoundsException e){
			nodes.add(nodeindex, dw.nchildren);
			for(int i = 0; i < dw.outcome.length; i++){
				int playerlabel = playerindex+1;
				String l = playerlabel+":"+dw.value+":"+dw.outcome[i];
				nodes_label.add(l);
			}
		}
		
	}

	private String getType(String nodeDesc) throws Exception{
		// One-character code such as p, c or t; getValue appends the player number to p.
		return nodeDesc.substring(0,1);
	}
	
	/**
	 * For non-terminals, reads the text from the space after the first empty quote pair up to the
	 * next quote: p "" 1 2 "" {...} gives " 1 2 ", whose first two characters make type p1 and
	 * whose rest gives value 2. Only one digit of player number is read. For terminals, the first
	 * quoted text becomes the label and the number after it the value.
	 */
	private int getValue(DescriptionWrapper dw,String nodeDesc) throws Exception {
		String values;
		if(!dw.type.equals(Node.TERMINAL)){
			int index = nodeDesc.indexOf("\"\"");
			index = nodeDesc.indexOf(" ", index);
			dw.label = "";
			values = nodeDesc.substring(index,nodeDesc.indexOf("\"", index));
		}else{
			int index = nodeDesc.indexOf("\"");
			int other = nodeDesc.indexOf("\"",index+1);
			dw.label = nodeDesc.substring(index+1,other);
			index = nodeDesc.indexOf(" ",other);
			values = nodeDesc.substring(index,nodeDesc.indexOf("\"",index));
		}
		if(!dw.type.equals(Node.CHANCE) && !dw.type.equals(Node.TERMINAL)){
			String player = values.substring(0,2);
			dw.type = dw.type.concat(player.trim());
			values = values.substring(2);
		}
		return Integer.parseInt(values.trim());
	}
	
	private String getArcValues(String nodeDesc) throws Exception{
		// Text from the first opening brace through the last closing brace, such as { "L" "R" }.
		return nodeDesc.substring(nodeDesc.indexOf("{"),nodeDesc.lastIndexOf("}")+1);
	}
	
	/**
	 * For non-terminals, splits on quotes and keeps pieces not starting with a space or brace nor
	 * ending with a brace, so { "H" 1/2 "T" 1/2 } gives H and T. For terminals, gathers digits and
	 * minus signs into two slots, moving on at each comma, so { 3, -1 } gives 3 and -1; a third
	 * payoff would not fit.
	 */
	private String[] getOutcome(DescriptionWrapper dw,String arcValues) throws Exception {
		String[] all = null;
		if(!dw.type.equals(Node.TERMINAL)){
			all = arcValues.split("\"");
			List<String> aux = new LinkedList<String>();
			for(final String s: all){
				if(s.startsWith(" ") || s.startsWith("{")|| s.endsWith("}")){
					continue;
				}else{
					aux.add(s.replaceAll("\"", ""));
				}
			}
			all = new String[aux.size()];
			all = aux.toArray(all);
			return all;
		}
		all = new String[2];
		int j = 0;
		for(int i = 0; i < arcValues.length();i++){
			if(isNumber(arcValues.charAt(i))){
				if(all[j] == null){
					all[j] = "";
				}
				String s = all[j];
				all[j] = s+arcValues.charAt(i);
			}
			if(arcValues.charAt(i) == ','){
				j++;
			}
		}
		return all;
	}
	
	private boolean isNumber(char ch) throws Exception {
		// Only digits and the minus sign count, so spaces, braces and commas are dropped from
		// payoffs.
		switch(ch){
		case '0':
			return true;
		case '1':
			return true;
		case '2':
			return true;
		case '3':
			return true;
		case '4':
			return true;
		case '5':
			return true;
		case '6':
			return true;
		case '7':
			return true;
		case '8':
			return true;
		case '9':
			return true;
		case '-':
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Terminals get no children; other nodes get one per arc name.
	 */
	private int getNChildren(DescriptionWrapper dw) throws Exception {
		int nchild = 0;
		if(!dw.type.equals(Node.TERMINAL)){
			nchild = dw.outcome.length;
		}
		return nchild;
	}
	
	/**
	 * Splits on spaces, skips quoted names and lone braces, and parses each remaining token as a
	 * decimal or a fraction a/b, so { "H" 1/2 "T" 1/2 } gives 0.5 and 0.5. Arcs with names only,
	 * as at player nodes, leave weights at 0; a token matching neither form is printed, stays 0
	 * and still advances the slot.
	 */
	private double[] getWeights(DescriptionWrapper dw,String arcValues) throws Exception {
		double[] weights = new double[dw.nchildren];
		if(!dw.type.equals(Node.TERMINAL)){
			String[] all = arcValues.split(" ");
			int i = 0;
			for(final String s:all){
				if(s.startsWith("\"") || s.equals("{") || s.equals("}") || s.endsWith("\"")){
					continue;
				}
				assert i < dw.nchildren;
				try{
					weights[i] = Double.parseDouble(s);
				}catch(Exception e){
					try{
						String[] frac = s.split("/");
						weights[i] = Double.parseDouble(frac[0])/Double.parseDouble(frac[1]);
					}catch(Exception ex){
						System.out.println("Caught String : "+s+" while parsing arc weights");
					}
				}
				i++;
			}
			return weights;
		}else{
			return weights;
		}
	}

	@Override
	public Node getCurrent() {
		return current;
	}

	/**
	 * Follows the given arc from the cursor; an index outside the children array throws
	 * ArrayIndexOutOfBoundsException and leaves the cursor unchanged.
	 */
	@Override
	public void move(int direction) {
		current = current.getChildren()[direction];
	}

	@Override
	public void reset() {
		current = root;
	}

	@Override
	public List<List<Integer>> getPosibilities() {
		return possibilities;
	}

	@Override
	public List<List<String>> getLabels() {
		return labels;
	}

	@Override
	public Tree cloneTree() {
		try {
			return (Tree) this.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public List<String> getSpecification(){
		return game;
	}
	
}
