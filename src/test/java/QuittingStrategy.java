import play.PlayStrategy;
import play.Strategy;

/**
 * Quits the game when it is asked for its first move.
 */
public class QuittingStrategy extends Strategy {

	@Override
	public void execute() throws InterruptedException {
		PlayStrategy myStrategy = this.getStrategyRequest();
		if(myStrategy != null)
			this.quitGame(myStrategy);
	}
}
