package play;

import java.util.Iterator;

import play.exception.InvalidStrategyException;

/**
 * The plainest strategy: every move of an information set gets the same probability.
 */
public class UniformStrategy extends Strategy {

	@Override
	public void execute() throws InterruptedException {
		while(true) {
			PlayStrategy myStrategy = this.getStrategyRequest();
			if(myStrategy == null) //The game has ended
				return;
			// The keys come in the order of the information sets that tree.getValidationSet() sizes.
			Iterator<String> keys = myStrategy.keyIterator();
			for(int n : tree.getValidationSet())
				for(int i = 0; i < n; i++)
					myStrategy.put(keys.next(), 1.0 / n);
			try {
				this.provideStrategy(myStrategy);
			} catch (InvalidStrategyException e) {
				System.err.println("Invalid strategy: " + e.getMessage());
			}
		}
	}
}
