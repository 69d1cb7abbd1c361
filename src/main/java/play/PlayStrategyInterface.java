/*
 * Exposes to strategy code a play request's deadline, probability and iteration limit, quitting,
 * and probability entries stored by key. Its score methods look up the stored final node indexes
 * in a given GameTree to get each player's last-round payoffs.
 */
package play;

import gametree.GameTree;

import java.util.Iterator;

public interface PlayStrategyInterface {

	public long timeToExpire();

	public double probabilityForNextIteration();

	public int getMaximumNumberOfIterations();

	public boolean isFirstRound();

	public void quitGame();

	public Double put(String key, Double value);

	public Iterator<String> keyIterator();

	public int getFinalP1Node();

	public int getFinalP2Node();
	
	public int getLastRoundSelfScoreAsP1(GameTree t);
	
	public int getLastRoundSelfScoreAsP2(GameTree t);
	
	public int getLastRoundOpponentScoreAsP1(GameTree t);
	
	public int getLastRoundOpponentScoreAsP2(GameTree t);

}
