package play;

import gametree.GameNode;
import gametree.GameTree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * An implementation of the map interface, which also includes methods related with the handling of a mixed strategy of play.
 */
public class PlayStrategy implements Map<String, Double>, PlayStrategyInterface {
	
	/**
	 * All the information sets which construct this mixed strategy.
	 */
	private ArrayList<String> keys;
	
	/**
	 * All the probability values, corresponding to each information set.
	 */
	private Map<String, Double> values;
	
	/**
	 * The ending node played at the final play.
	 */
	private int finalP1Node;
	private int finalP2Node;
	
	private boolean quit;
	
	private long expirationTime;
	
	private double prob;
	
	private int maxit;
	
	/**
	 * Creates a strategy of play.
	 */
	public PlayStrategy() {
		keys = new ArrayList<String>();
		values = new HashMap<String, Double>();
		// -1 means no final node is recorded yet; isFirstRound stays true until both are set.
		finalP1Node = -1;
		finalP2Node = -1;
		quit = false;
		expirationTime = 0;
		prob = 0;
		maxit = 0;
	}
	
	public void setTimeout(long timeout){
		// Stored as an absolute deadline, so later calls report the time that remains.
		expirationTime = System.currentTimeMillis()+timeout;
	}
	
	public long timeToExpire(){
		// 0 means no timeout was ever set. After the deadline the result is clamped to 0.
		if(expirationTime == 0)return -1;
		
		long t = expirationTime - System.currentTimeMillis();
		if(t < 0)t = 0;
		return t;
	}
	
	public double probabilityForNextIteration(){
		return prob;
	}
	
	public void setProbability(double probability){
		prob = probability;
	}
	
	public int getMaximumNumberOfIterations(){
		return maxit ;
	}
	
	public void setMaxNumberOfIterations(int maxIterations){
		maxit = maxIterations;
	}
	
	public boolean isFirstRound(){
		if(finalP1Node == -1 || finalP2Node == -1)
			return true;
		return false;
	}
	
	public void quitGame(){
		quit = true;
	}
	
	public boolean isPlayerQuitting(){
		return quit;
	}
	/**
	 * Returns the size of the strategy of play.
	 * @return the size of the strategy.
	 */
	@Override
	public int size() {
		return keys.size();
	}

	/**
	 * Returns true if the strategy of play is empty.
	 * @return true if the strategy of play is empty.
	 */
	@Override
	public boolean isEmpty() {
		if(keys.size() == 0)
			return true;
		return false;
	}

	/**
	 * Returns true if the strategy key is in the strategy list.
	 * @return true if the strategy key is in the strategy list.
	 */
	@Override
	public boolean containsKey(Object key) {
		return values.containsKey(key);
	}

	/**
	 * Returns true if the strategy value is in the strategy values.
	 * @return true if the strategy value is in the strategy values.
	 */
	@Override
	public boolean containsValue(Object value) {
		return values.containsValue(value);
	}

	/**
	 * Returns the probability with which the player must select a branch.
	 * @return the probability with which the player must select a branch.
	 */
	@Override
	public Double get(Object key) {
		return values.get(key);
	}

	/**
	 * Stores the probability for the given key, remembering the insertion order of new keys.
	 * @return the previous probability for the key, or null if there was none.
	 */
	@Override
	public Double put(String key, Double value) {
		// Only new keys are appended, so keys keeps first-insertion order; replacing a value keeps
		// its position.
		if(!values.containsKey(key))
			keys.add(key);
		return values.put(key, value);
	}

	@Deprecated
	@Override
	public Double remove(Object key) {
		// Entries cannot be removed; this always returns null and leaves both keys and values
		// unchanged.
		return null;
	}

	@Override
	public void putAll(Map<? extends String, ? extends Double> m) {
		Iterator<? extends String> iterator = m.keySet().iterator();
		while(iterator.hasNext()){
			String k = iterator.next();
			this.put(k, m.get(k));
		}
	}

	@Override
	public void clear() {
		keys.clear();
		values.clear();
	}

	@Deprecated
	@Override
	public Set<String> keySet() {
		// The HashMap's key set has no insertion order; keyIterator gives the order that validate
		// relies on.
		return values.keySet();
	}

	/**
	 * Yields keys in the order they were first put.
	 */
	public Iterator<String> keyIterator(){
		return keys.iterator();
	}
	
	@Override
	public Collection<Double> values() {
		return values.values();
	}

	@Deprecated
	@Override
	public Set<Entry<String, Double>> entrySet() {
		return values.entrySet();
	}

	@Override
	public int getFinalP1Node(){
		return finalP1Node;
	}
	
	public void setFinalP1Node(int finalP1Node){
		this.finalP1Node = finalP1Node;
	}
	
	@Override
	public int getFinalP2Node(){
		return finalP2Node;
	}
	
	public void setFinalP2Node(int finalP2Node){
		this.finalP2Node = finalP2Node;
	}
	
	@Override
	public int getLastRoundSelfScoreAsP1(GameTree t){
		// Gives 0 when no final node is recorded or the tree has no node at that index. As player
		// 1, the own score is payoffP1.
		if(finalP1Node != -1){
			GameNode node = t.getNodeByIndex(finalP1Node);
			if(node!=null)
				return node.getPayoffP1();
		}

		return 0;
	}
	
	@Override
	public int getLastRoundSelfScoreAsP2(GameTree t){
		if(finalP2Node != -1){
			GameNode node = t.getNodeByIndex(finalP2Node);
			if(node!=null)
				return node.getPayoffP2();
		}

		return 0;
	}
	
	@Override
	public int getLastRoundOpponentScoreAsP1(GameTree t){
		// As player 1, the opponent's score is payoffP2; the P2 variants swap the two.
		if(finalP1Node != -1){
			GameNode node = t.getNodeByIndex(finalP1Node);
			if(node!=null)
				return node.getPayoffP2();
		}

		return 0;
	}
	
	@Override
	public int getLastRoundOpponentScoreAsP2(GameTree t){
		if(finalP2Node != -1){
			GameNode node = t.getNodeByIndex(finalP2Node);
			if(node!=null)
				return node.getPayoffP1();
		}

		return 0;
	}

}
