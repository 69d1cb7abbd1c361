package models;

/**
 * A challenge as the server sends and takes it. The timeouts are in seconds.
 */
public class Challenge {
	public int id;
	public String game;
	public String oponent;
	public int maxrounds;
	public double prob;
	public int timeout_start;
	public int timeout_iteration;
}
