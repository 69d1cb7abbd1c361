package models;

import java.util.ArrayList;

/**
 * One round's mixed strategy for both roles: a row of probabilities for each information set.
 */
public class GameStrategy {
	public int id;
	public ArrayList<ArrayList<Double>> move_as_P1;
	public ArrayList<ArrayList<Double>> move_as_P2;
}
