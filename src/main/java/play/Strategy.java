package play;

import gametree.GameTree;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import play.exception.InvalidStrategyException;

import reader.NonBlockingReader;

/**
 * The abstract class that a player must extend in order to make his strategy be able to interact with the server application.
 */
public abstract class Strategy extends Thread{
	
	/**
	 * Capacity one: at most one pending request and one pending reply, and put blocks until the
	 * other side takes.
	 */
	private BlockingQueue<PlayStrategy> input;
	private BlockingQueue<PlayStrategy> output;
	
	/**
	 * The game tree, which is a perfect copy of the abstract game tree in the application.
	 */
	protected GameTree tree;
	
	private String validationCheckError;
	
	private boolean isRunning;
	
	/** 
	 * This reference refers to the unique instance of the player's strategy.
	 */
	private static Strategy singleton;

	/**
	 * Creates the input and output queue for a strategy to communicate with the application.
	 */
	protected Strategy() {
		this.input = new ArrayBlockingQueue<PlayStrategy>(1);
		this.output = new ArrayBlockingQueue<PlayStrategy>(1);
		this.tree = null;
		this.isRunning = false;
	}
	
	/**
	 * Returns true if the player's strategy has got a representation of the game tree, which is going to be used in the game.
	 * @return true if the player's strategy has got a representation of the game tree.
	 */
	public final boolean isTreeKnown(){
		if(tree != null)
			return true;
		return false;
	}
	
	/**
	 * Allows the application to set the player's strategy representation of the game tree.
	 * @param t represents the GameTree set by the application Interface, to convert it in a GameTree implementation for the strategy.
	 */
	public final void setTree(GameTree t) {
		this.tree = t;
	}
	
	/**
	 * The interface can insert a PlayStrategy object into the input queue, so we must call the getPlayerStrategy() method to retrieve the return of this call.
	 * @param ps represents the input of the interface to be inserted into the strategy queue.
	 * @throws InterruptedException if the thread is interrupted while waiting for space in the input queue.
	 */
	public final void requestPlayerStrategy(PlayStrategy ps) throws InterruptedException {
		input.put(ps);
	}
	
	/**
	 * Allows the execute() method of the strategy to retrieve the PlayStrategy object from the input of the interface, using the method requestPlayerStrategy(PlayStrategy).
	 * @return requestPlayerStrategy(PlayStrategy) generated PlayStrategy object, or null in case of the strategy thread being <i>interrupted</i>.
	 */
	public final PlayStrategy getStrategyRequest() {
		// An interrupt while waiting gives null and clears the interrupt status, so callers must
		// check for null.
		try {
			return input.take();
		} catch (InterruptedException e) {
			return null;
		}
	}
	
	/**
	 * Makes the PlayStrategy object to be waiting into the output queue, meaning that the return value of the method execute() is supplied.
	 * @param ps is the PlayStrategy object generated into the execute method that must be put into the output queue and retrieved by getPlayerStrategy() method, called by the interface.
	 * @return true if the strategy has been successfully delivered into the queue, false if it has been interrupted.
	 * @throws InvalidStrategyException is thrown in the case that the supplied PlayStrategy object has any field whose value is different to what is expected. 
	 */
	public final boolean provideStrategy(PlayStrategy ps) throws InvalidStrategyException {
		// A quitting strategy skips validation, so it can be delivered with incomplete
		// probabilities. Otherwise tree must already be set.
		if(!ps.isPlayerQuitting()){
			if(!validate(ps, tree.getValidationSet()))  //Check validity
				throw new InvalidStrategyException(validationCheckError);
		}
		
		try {
			// Blocks until the previous reply has been taken.
			output.put(ps);
		} catch (InterruptedException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * The interface allows to retrieve the strategy from the output queue, in order to save it or proceed with a move choice (if it is a human player) with this call. Note that if the strategy has not provided any object, the interface is going to be waiting forever for such a return. Hence, you must write a correct strategy or prepare a timeout.
	 * @return the PlayStrategy provided by the execute() method, and returned by this method.
	 * @throws InterruptedException is thrown in case of the interface thread being interrupted.
	 */
	public final PlayStrategy getPlayerStrategy() throws InterruptedException {
		return output.take();
	}
	
	/**
	 * Extends this method with your algorithm in order to get a better result, that will be the used at the game.
	 * @throws InterruptedException is thrown in case of the thread being interrupted.
	 */
	public abstract void execute() throws InterruptedException;
	
	/**
	 * This method checks if this PlayStrategy object contains the correct values, also in the correct size for the current game.
	 * @param playerStrategy is the PlayStrategy object which is going to be validated.
	 * @param validationSet contains a list of all valid informations sets. We also control that the sum of all probability of each information set adds to 1.
	 * @return true if the strategy represented by the PlayStrategy object is valid, false otherwise.
	 */
	public final boolean validate(PlayStrategy playerStrategy, List<Integer> validationSet) {	//check valid
		// Each validationSet entry is how many consecutive keys, in insertion order, form one
		// information set. Their probabilities must sum to 1 within 0.0001. E.g. [2,3] checks keys
		// 1–2, then keys 3–5. Keys beyond the total are not checked. validationCheckError keeps
		// the last failure message.
		boolean correct = true;
		Iterator<Integer> iterator = validationSet.iterator();
		Iterator<String> keys = playerStrategy.keyIterator();
		while(iterator.hasNext()){
			int pos = iterator.next();
			double sum = 0.0d;
			while(pos > 0 && correct){
				if(keys.hasNext())
					sum += playerStrategy.get(keys.next());
				else{
					validationCheckError = "There are not enough play moves for the current game.";
					correct = false;
				}
				pos--;
			}
			// A set with a count of 0 sums to 0 and fails.
			if(Math.abs(sum - 1.0) > 0.0001){
				validationCheckError = "Probability distribution for each information set must add to 1.";
				correct = false;
			}
		}
		return correct;
	}
	
	/**
	 * Overrides the run() method in order to provide a better handling of the exceptions that could occur during the execution of the strategy.
	 */
	public final void run(){
		// InterruptedException ends the thread silently; quitGame uses this to stop execute.
		try{
			this.execute();
		}catch(InterruptedException e){
			//We don't print anything in this case...
		}catch(Exception e){
			//Other types of Exceptions must be printed with the stacktrace() method.
			System.err.println("The execution of the player strategy generated an error.");
			e.printStackTrace(System.err);
		}
	}

	/**
	 * This method allows the interface application to load a strategy.
	 * @return the strategy which has been specified in the Strategy.conf file, if this file has only one line, else asks the player for which one he wishes to use.
	 */
	public static Strategy getInstance() {
		// Reads Strategy.conf from the working directory, one fully qualified class name per line.
		// With exactly one line it is used directly, otherwise the user is asked until a valid
		// index is given. Any failure ends the process with status 1, so the final return null is
		// not reached after an error.
		if(singleton != null)
			return singleton;
		try{
			//Reading the possible strategies
			ArrayList<String> possibleStrategies = new ArrayList<String>();
			BufferedReader configReader = new BufferedReader(
					new InputStreamReader(
							new FileInputStream(
									new File("Strategy.conf"))));
			while(configReader.ready())
				possibleStrategies.add(configReader.readLine());
			configReader.close();
			
			String className = null;
			//If only one line in the file, there's not possible selection
			if(possibleStrategies.size()!=1){
				//Preparation to read from System.in
				BufferedReader teclado = new BufferedReader(
						new InputStreamReader(System.in));
				
				//With this NonBlockingReader the program can work
				//without interrupting the real-time with a request
				//of the strategy (blocking)
				NonBlockingReader nonBlockingReader = new NonBlockingReader();
				while(className == null){
					System.out.println("Select your strategy: [0-"+(possibleStrategies.size()-1)+"]");
					for(int i=0;i<possibleStrategies.size();i++){
						System.out.println(i+": "+possibleStrategies.get(i));
					}
					String opt = nonBlockingReader.nonBlockingRead(teclado);
					int option=-1;
					try{
						// Non-numeric input leaves option at -1, so it is reported as invalid and
						// asked again.
						option = Integer.parseInt(opt);
					}catch(Exception e){}
					if(option>=0 && option<possibleStrategies.size())
						className = possibleStrategies.get(option);
					else
						System.err.println("Invalid option.");
				}
			}else{
				className = possibleStrategies.get(0);
			}
			//Recieving the player's strategy with full name
			Class<? extends Strategy> strategyClass = (Class<? extends Strategy>) Class.forName(className);
			//Using java's reflection capabilities, a object is being created dynamically
			singleton = strategyClass.newInstance();
			return singleton;
		}catch(Exception e){
			System.err.println("You must provide the full name of your Strategy class in the file: 'Strategy.conf'\n" +
			"(remember that this class *must* extend the abstract type Strategy)");
			System.exit(1);
		}
		return null;
	}
	
	/**
	 * Used to reset the singleton instance of the player's strategy.
	 */
	public static void clearStrategy(){
		singleton = null;
	}
	
	/**
	 * Interrupts the current thread, and sets a request to stop the game and return the score obtained so far.
	 * @param ps PlayStrategy, which is marked as quitting.
	 * @throws InterruptedException
	 */
	protected final void quitGame(PlayStrategy ps) throws InterruptedException{
		// Marked as quitting first, so provideStrategy skips validation and only delivers it.
		ps.quitGame();
		try {
			this.provideStrategy(ps);
		} catch (InvalidStrategyException e) {
			//Fail quietly
		}
		//Throw the interruption exception
		throw new InterruptedException();
	}

	public final void startStrategy() {
		// A Thread can be started only once; the flag keeps a second call from calling start()
		// again.
		if(!isRunning){
			this.start();
			isRunning = true;
		}
	}
	
}
