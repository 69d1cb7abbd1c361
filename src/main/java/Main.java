/*
 * Runs a console client that logs a user in through Provider_2 and then drives a small state
 * machine held in a shared Provider_2.Status: 0 shows the main menu, 2 builds and sends a
 * challenge, 3 answers an incoming challenge and 1 plays a game round by round. Background poller
 * threads (ChallengeFetcher, CheckChallenge, ResultFetcher) receive the main thread and the same
 * status object. The main thread changes the status inside synchronized blocks and waits on it.
 * The labelled dispatch loop switches on the status again after each state finishes, and an
 * InterruptedException in the main thread ends the current menu, challenge wait or game round.
 * Choosing quit clears inExecution, which ends the loop, logs out and returns from main.
 */
import Provider.Provider_2;
import Provider.Provider_2.GameWrapper;
import Provider.Provider_2.LabelColour;
import Provider.Provider_2.ResultFetcher;

import exceptions.InvalidInputException;

import gametree.GameNode;
import gametree.GameTree;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.ws.rs.NotAuthorizedException;

import models.Challenge;

import play.PlayStrategy;
import play.Strategy;

import reader.NonBlockingReader;

public class Main
{
	public static final String EXIT = "quit";
	public static final String PLAY = "play";
	
	public static final String LIST = "list";
	public static final String PENDING = "pending";
	public static final String OVER = "over";
	public static final String ALL = "all";
	public static final String CHALLENGE = "challenge";
	public static final String LOGOUT = "logout";
	/**
	 * Typed, ignoring case, while a sent challenge is waiting for acceptance, to withdraw it.
	 */
	public static final String CANCEL = "c";
	/**
	 * Printed when reading the login input fails.
	 */
	public static final String WRONG_INPUT = "Bad Input";
	public static final String BADREQUEST = "Something went wrong, restart your aplication";
	
	public static void main(String [] args){
		String username,password,cmd="";
		BufferedReader br;
		boolean inExecution = true;
		// Every prompt reads through this one reader, including the NonBlockingReader below.
		br = new BufferedReader(new InputStreamReader(System.in));
		// Starting at 0 makes the dispatch loop open the main menu after login. The same object is
		// the lock and the wait target shared with the poller threads.
		Provider_2.Status status = new Provider_2.Status((short) 0);
		NonBlockingReader r = new NonBlockingReader();
		Provider_2 provider = new Provider_2();
		// Kept outside the round code so that the end-of-game report can turn end node ids into
		// nodes of the tree last loaded.
		GameTree lastUsedTree = null;
		// Counts the rounds this client has answered in the current game. It is compared with the
		// server's current_round to detect a new round and is reset to 0 once a finished game is
		// acknowledged.
		int round = 0;
		
		// A menu number is used as the index into this list, so 0 maps to CHALLENGE and 1 to EXIT;
		// the add order must match the printed menu.
		ArrayList<String> options = new ArrayList<String>();
		// Only the latest poller is kept; a state that stops it interrupts it and sets this to
		// null.
		Thread poller = null;
		options.add(CHALLENGE);
		options.add(EXIT);
	
		while (true) {
			// Login
			try {
				while(true)	{
					System.out.println("username:");
					username = br.readLine();
					System.out.println("password:");
					password = null;
					try {
						password =new String( System.console().readPassword()); // Reads the password without echo
					}catch(NullPointerException e){
						// No console available, read it as plain input
						password = br.readLine();
					}
					// Empty fields are rejected before contacting the server; the loop repeats
					// until login succeeds.
					if(username.equalsIgnoreCase("") || password.equalsIgnoreCase(""))
					{
						System.out.println("Invalid username or password");
					}
					else{	
						try	{
							// Any exception from login is reported as bad credentials and the
							// prompts repeat; only success reaches the break.
							provider.login(username, password);
							break;
						} catch (Exception e) {
							System.err.println("Wrong username or password");
						}
					}
				}
			} catch (IOException eio) {
				System.err.println(WRONG_INPUT);
				// A read failure restarts the whole login.
				continue;
			}

		
	// The label lets the inner branches use "continue dispatch" to go straight back to
	// dispatching on the new status value.
	dispatch:	while(inExecution){
				switch(status.getStatus()){
				case 1: // game in progress
				{
					boolean gameHasEnded = false;
					Strategy strat = null;
					try {
						// A fresh PlayStrategy is built and the tree fetched again on every pass
						// through this case, once per round.
						PlayStrategy playstrat = new PlayStrategy();
						strat = Strategy.getInstance();
						lastUsedTree = GameTree.fromGameTreeClass(provider.getTree(((GameWrapper)status.payload).info.game_name));
						strat.setTree(lastUsedTree);
						playstrat.setProbability(((GameWrapper)status.payload).info.prob);
						playstrat.setMaxNumberOfIterations(((GameWrapper)status.payload).info.rounds);
						int id = ((GameWrapper)status.payload).info.game_id;
						// ResultFetcher gets this thread and the shared status. An interrupt of
						// this thread during the waits below is caught further down and treated as
						// the end of the game.
						poller = new Thread(new ResultFetcher(Thread.currentThread(),status,provider));
						poller.start();
						strat.startStrategy();
						synchronized (status) {
							// Waits until the server's round differs from the rounds already
							// played, or the game is Over. Example: first pass, round 0 and
							// current_round 1, so no wait; round becomes 1, and the next pass
							// waits while current_round is still 1.
							while(round == ((GameWrapper)status.payload).info.current_round && !((GameWrapper)status.payload).info.status.equals("Over"))
								status.wait();
							
							// Wait until the labels are available
							boolean notified = false;
							// An empty label list is taken to mean the opponent has not accepted
							// yet. The labels are refetched every 500 ms, and the notice is
							// printed only once.
							while(((GameWrapper)status.payload).labels.size() == 0) {
								if(!notified) {
									System.err.println("Waiting for opponent to accept challenge.");
									notified = true;
								}
								((GameWrapper)status.payload).labels = provider.getLabels(id);
								provider.getPossibilities(id);
								if(((GameWrapper)status.payload).labels.size() == 0)
									Thread.sleep(500);
							}
							
							// Every label is registered with 0.0 before the strategy is requested.
							for (LabelColour label : ((GameWrapper)status.payload).labels)
								playstrat.put(label.label,0.0);
							
							// Incremented before play, so the value sent with play is this round's
							// number.
							round++;
							
							// From round 2 on, the previous round's end nodes and the
							// per-iteration timeout are passed only while getFinalP1Node() is -1.
							// Round 1 gets the start timeout instead.
							if(((GameWrapper)status.payload).info.current_round > 1 && playstrat.getFinalP1Node() == -1){
								String[] tmp;
								// The score is split into player 1's and player 2's parts and
								// reordered so this user's score comes first; for example, "3 : 5"
								// prints as "5 : 3" when this user is player 2.
								tmp = ((GameWrapper)status.payload).info.score.score.split(" : ");
								
								String score = null;
								
								if(provider.isPlayer1(((GameWrapper)status.payload).info))
									score = tmp[0] + " : " + tmp[1];
								else
									score = tmp[1] + " : " + tmp[0];
								
								System.out.println("Current score: " + score);
								
								playstrat.setFinalP1Node(((GameWrapper)status.payload).info.last_result.normal.endNodeId);
								playstrat.setFinalP2Node(((GameWrapper)status.payload).info.last_result.inverted.endNodeId);
								playstrat.setTimeout(((GameWrapper)status.payload).info.timeout_iteration);
							}
							else if (((GameWrapper)status.payload).info.current_round == 1) {
								playstrat.setTimeout(((GameWrapper)status.payload).info.timeout_start);
							}
						}

						// Called after leaving the synchronized block, so status is not held while
						// the strategy is chosen.
						strat.requestPlayerStrategy(playstrat);
						playstrat = strat.getPlayerStrategy();
						
						// Quitting ends the game on the server instead of sending a move.
						// gameHasEnded stays false, so no final report is printed here.
						if (playstrat.isPlayerQuitting()){
							provider.endGame(id);
						}else {
							provider.play(id,playstrat,round);
							System.out.println("Waiting for opponent...\n");
						}
					}
					catch(InterruptedException e){
						// Any interrupt during the waits or label polling is treated as the game
						// having ended.
						gameHasEnded = true;
					}
					catch (NotAuthorizedException e) {
						System.err.println(e.getMessage());
						System.exit(1);
					}
					catch (Exception e){
						// Other failures are only printed; the status is left as is, so a status
						// still at 1 runs this case again.
						e.printStackTrace(System.err);
					}
					if(gameHasEnded) {
						if(strat != null)
							strat.interrupt();
					
						// If the game is not Over, the status stays at 1 and the next pass of the
						// dispatch loop rejoins the game.
						if(((GameWrapper)status.payload).info.status.equals("Over")) {
						
							String[] tmp = ((GameWrapper)status.payload).info.score.score.split(" : ");
						
							String score = null;
							
							if(provider.isPlayer1(((GameWrapper)status.payload).info))
								score = tmp[0] + " : " + tmp[1];
							else
								score = tmp[1] + " : " + tmp[0];
							System.out.println("Game ended with score: " + score);
							
							if(((GameWrapper)status.payload).info.last_result != null) {
								// An endNodeId of -1 means that side has no end node, so no lookup
								// is done.
								if (((GameWrapper)status.payload).info.last_result.normal.endNodeId != -1) {
									GameNode finalP1 = lastUsedTree.getNodeByIndex(((GameWrapper)status.payload).info.last_result.normal.endNodeId);
									if (finalP1 != null) System.out.println("Terminal node in last round as P1: " + finalP1);
								}
								if (((GameWrapper)status.payload).info.last_result.inverted.endNodeId != -1) {
									GameNode finalP2 = lastUsedTree.getNodeByIndex(((GameWrapper)status.payload).info.last_result.inverted.endNodeId);
									if (finalP2 != null) System.out.println("Terminal node in last round as P2: " + finalP2);
								}
							}

							System.out.println("Press ENTER to continue...");
							// Strategy state is cleared first. The payload, status and round are
							// reset only after ENTER is read, which sends the next dispatch to the
							// main menu.
							Strategy.clearStrategy();
							while(true) {
								try {
									cmd = r.nonBlockingRead(br); 
									status.payload = null;
									status.setStatus((short) 0);
									round = 0;
									break;
								} catch (InterruptedException eintr) {
									// An interrupt or a read failure just repeats the wait for
									// ENTER.
									continue;
								} catch(IOException eio){
									continue;
								} catch (NotAuthorizedException e) {
									System.err.println(e.getMessage());
									System.exit(1);
								}
							}
						}
					};
					break;
				}
				case 2: // creating a challenge
				{
					int i;
					System.out.println("Available games:");
					ArrayList<String> lstgames = provider.listgames();
					for(i = 0; i < lstgames.size(); i++)
						System.out.println(i + ": " + lstgames.get(i));
					
					String game = null;
					while(true) {
						System.out.println("Select game: [0-" + (lstgames.size() - 1) + "]");
						try {
							game = br.readLine();
							int gameIdx = Integer.parseInt(game);
							// Out-of-range numbers take the same NumberFormatException path as
							// text that is not a number, so one message covers both.
							if(gameIdx < 0 || gameIdx >= lstgames.size())
								throw new NumberFormatException();
							game = lstgames.get(gameIdx);
						} catch(IOException ioe) {
							System.err.println("Invalid Input.");
							continue;
						} catch(NumberFormatException nf){
							System.err.println("Invalid option. Select a number between 0 and " + (lstgames.size() - 1) + ".");
							continue;
						}
						
						System.out.println("Available Users:");
						ArrayList<String> lstusers = provider.listusers();
						// With no opponents online there is nothing to challenge, so the status
						// returns to 0 and continue dispatch goes back to the main menu.
						if(lstusers.size() == 0) {
							System.err.println("There are no other users online.");
							status.setStatus((short) 0);
							continue dispatch;
						}
						// Prints three users per row: the inner loop prints indices where (i+1) is
						// not a multiple of 3, the if prints the third, and the for step moves on.
						// With 5 users the rows are 0 1 2 and 3 4.
						for(i = 0; i < lstusers.size(); i++) {
							while(i < lstusers.size() && (i + 1) % 3 != 0) {
								System.out.printf("%3d: %-20s ", i, lstusers.get(i));
								i++;
							}
							if(i < lstusers.size())
								System.out.printf("%3d: %-20s ", i, lstusers.get(i));
							System.out.println("");
						}
						
						String user = null;
						while(true) {
							System.out.println("Select opponent: [0-" + (lstusers.size() - 1)+ "]");
							try {
								user = br.readLine();
								int userIdx = Integer.parseInt(user);
								if(userIdx < 0 || userIdx >= lstusers.size())
									throw new NumberFormatException();
								user = lstusers.get(userIdx);
								
								break;
							} catch(IOException ioe) {
								System.err.println("Invalid input");
								continue;
							} catch(NumberFormatException nf) {
								System.err.println("Invalid option. Select a number between 0 and " + (lstusers.size() - 1) + ".");
								continue;
							}
						}
						
						int i_maxrounds = -1;
						while(true) {
							System.out.println("Max Iterations:");
							try {
								i_maxrounds = Integer.parseInt(br.readLine());
								// Values below 1 are rejected and the prompt repeats.
								if(i_maxrounds < 1)
									throw new InvalidInputException("Max rounds should be higher than 1 \n");
								break;
							} catch(IOException eio) {
								System.err.println("Invalid Input");
								continue;
							} catch(NumberFormatException nfe) {
								System.err.println("Invalid Number");
								continue;
							} catch(InvalidInputException iie) {
								System.err.println(iie.getMessage());
								continue;
							}
						}
						
						double d_prob = -1;
						while(true) {
							System.out.println("Probability to Continue:");
							try {
								d_prob = Double.parseDouble(br.readLine());
								// Both ends of [0, 1] are accepted.
								if(d_prob < 0 || d_prob > 1)
									throw new InvalidInputException("Probability should be between 0 and 1 \n");
								break;
							} catch(IOException eio) {
								System.err.println("Invalid Input");
								continue;
							} catch(NumberFormatException nfe) {
								System.err.println("Invalid Number");
								continue;
							} catch(InvalidInputException iie) {
								System.err.println(iie.getMessage());
								continue;
							}
						}

						int i_timeout_start = -1;
						while(true) {
							System.out.println("Time Before Start (sec):");
							try {
								i_timeout_start = Integer.parseInt(br.readLine());
								// Zero is accepted, and negatives repeat the prompt.
								if(i_timeout_start < 0)
									throw new InvalidInputException("Time before start should be 0 or higher \n");
								break;
							} catch(IOException eio) {
								System.err.println("Invalid Input");
								continue;
							} catch(NumberFormatException nfe) {
								System.err.println("Invalid Number");
								continue;
							} catch(InvalidInputException iie) {
								System.err.println(iie.getMessage());
								continue;
							}
						}

						int i_timeout_iter = -1;
						while(true) {
							System.out.println("Time Between Iterations (sec):");
							try {
								i_timeout_iter = Integer.parseInt(br.readLine());
								// Zero is accepted, and negatives repeat the prompt.
								if(i_timeout_iter < 0)
									throw new InvalidInputException("Time between iterations should be 0 or higher \n");
								break;
							} catch(IOException eio) {
								System.err.println("Invalid Input");
								continue;
							} catch(NumberFormatException nfe) {
								System.err.println("Invalid Number");
								continue;
							} catch(InvalidInputException iie) {
								System.err.println(iie.getMessage());
								continue;
							}
						}
						
						
						
						try {
							// The returned id identifies the challenge to both the poller and
							// cancelChallenge.
							int id = provider.makechallenge(game,user,i_maxrounds,d_prob,i_timeout_start,i_timeout_iter);
							
							try {
								// CheckChallenge gets this thread and the shared status. This
								// thread keeps reading input until it is interrupted or the user
								// cancels.
								poller = new Thread(new Provider_2.CheckChallenge(Thread.currentThread(),status,id,provider));
								poller.start();
								while(!Thread.currentThread().isInterrupted()) {
									System.out.println("Waiting to be accepted, if you want to cancel write: " + CANCEL);
									cmd = r.nonBlockingRead(br);
									if(cmd.equalsIgnoreCase(CANCEL)) {
										synchronized(status) {
											// The cancel is applied only if the status is still 2,
											// checked under the lock, because it may have changed
											// while input was read. Otherwise the loop keeps
											// waiting.
											if(status.getStatus() == 2) {
												provider.cancelChallenge(id);
												poller.interrupt();
												poller = null;
												status.setStatus((short) 0);
												break;
											}
										}
									}
								}
							} catch (InterruptedException e) {
								// Leaves the game-selection loop; the break after it returns to
								// dispatch, which acts on the current status.
								break;
							} catch(NotAuthorizedException e) {
								System.err.println(e.getMessage());
								System.exit(1);
							}
						} catch(NotAuthorizedException e) {
							System.err.println(e.getMessage());
							System.exit(1);
						} catch (Exception e) {
							// Other errors print their message, and the status is reset to the
							// menu only if it is still 2.
							System.out.println(e.getMessage());
							synchronized(status) {
								if(status.getStatus() == 2) {
									status.setStatus((short) 0);
									break;
								}
							}
						}
						assert(!Thread.currentThread().isInterrupted());
						// Any path that reaches here after a valid game selection leaves the loop,
						// so one challenge is sent per entry into state 2.
						break;
					}
					break;
				}
				case 3: // incoming challenge
				{
					// Stops the poller that reported this challenge. This expects poller to have
					// been set when the status became 3.
					poller.interrupt();
					poller = null;
					
					// show challenge data
					System.out.println();
					System.out.println("You have a new challenge:");
					// In state 3 the payload holds a Challenge.
					Challenge challenge = (Challenge)status.payload;
					System.out.println("Game: " + challenge.game);
					System.out.println("Opponent: " + challenge.oponent);
					System.out.println("Max Iterations: " + challenge.maxrounds);
					System.out.println("Probability to Continue: " + challenge.prob);
					System.out.println("Time Before Start (sec): " + challenge.timeout_start);
					System.out.println("Time Between Iterations (sec): " + challenge.timeout_iteration);
					System.out.println();
					
					// Any answer other than y or n, or a read failure, repeats the question. The
					// loop is left only through continue dispatch or exit.
					while(true) {
						System.out.println("Do you wish to accept this challenge? [y/n]");
						try {
							cmd = br.readLine();
							
							if(cmd.equalsIgnoreCase("y")) {
								synchronized(status) {
									// Acceptance happens under the status lock. It sets the status
									// to 1 and fills a new GameWrapper with the round-0 result;
									// labels are fetched now only if the game is not already Over.
									// A refusal is reported as a cancelled challenge.
									if(provider.acceptChallenge(challenge.id)) {
									
										status.setStatus((short) 1);
										status.payload = new GameWrapper();
										((GameWrapper)status.payload).info = provider.getGameResult(challenge.id, 0);
										if(!((GameWrapper)status.payload).info.status.equals("Over")) {
											((GameWrapper)status.payload).labels = provider.getLabels(challenge.id);
											provider.getPossibilities(challenge.id);
										}
									}
									else
									{
										System.err.println("The challenge was canceled");
										status.setStatus((short) 0);
									}
									continue dispatch;
								}
							}
							else if(cmd.equalsIgnoreCase("n")) {
								// Declining withdraws the challenge on the server before returning
								// to the menu.
								provider.cancelChallenge(challenge.id);
								synchronized(status) {
									status.setStatus((short) 0);
								}
								continue dispatch;
							}
						} catch (IOException e) {
							e.printStackTrace();
						} catch (NotAuthorizedException e) {
							System.err.println(e.getMessage());
							System.exit(1);
						}
					}
				}
				default: // main menu
					try {
						//verify challenges
						poller = new Thread(new Provider_2.ChallengeFetcher(Thread.currentThread(),status,provider));
						poller.start();
						
						System.out.println("Main Menu");
						
						System.out.println("0: to challenge another player."); 
						System.out.println("1: to logout and terminate the client.");
						System.out.println("Select an option or wait for an incoming challenge: [0-1]");
						
						// Input is checked with ready() every 500 ms instead of a blocking
						// readLine, so the thread regularly reaches sleep, where an interrupt ends
						// the menu silently.
						while(!Thread.currentThread().isInterrupted()) {
							
							try {
								if(br.ready()) {
									cmd = br.readLine();
									// Only 0 and 1 are valid; out-of-range values reuse the
									// NumberFormatException message.
									int cmdIdx = Integer.parseInt(cmd);
									if(cmdIdx < 0 || cmdIdx > 1)
										throw new NumberFormatException();
									
									cmd = options.get(cmdIdx);
									
									if(cmd.equalsIgnoreCase(EXIT))
									{
										// Clearing inExecution makes the dispatch loop stop after
										// this state, which leads to logout.
										inExecution = false;
										poller.interrupt();
										poller = null;
										break;
									}
									else if(cmd.equalsIgnoreCase(CHALLENGE)) {
										synchronized(status) {
											// Switches to 2 only if the status is still 0. If it
											// has changed, the input is dropped and the menu keeps
											// waiting.
											if(status.getStatus() == 0) {
												poller.interrupt();
												poller = null;
												status.setStatus((short) 2);
												break;
											}
										}
									}
								}
							} catch(NumberFormatException e){
								System.err.println("Invalid option. Select a number between 0 and 1.");
							}
							catch(IOException io){
								System.err.println("Invalid input.");
							} catch (NotAuthorizedException e) {
									System.err.println(e.getMessage());
									System.exit(1);
							}
							Thread.currentThread().sleep(500);
						}
					} catch (InterruptedException e) {}
					catch(NotAuthorizedException e) {
						System.err.println(e.getMessage());
						System.exit(1);
					}
					catch (Exception e) {}
					assert(!Thread.currentThread().isInterrupted());
					// Returns to the dispatch loop, which acts on the current status or stops once
					// inExecution is false.
					break;
				}
			}
			
			// Reached only after quit clears inExecution; logs out once and leaves main.
			provider.logout();
			break;
		}
	}
}
