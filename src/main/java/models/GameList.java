package models;

public class GameList {

	/**
	 * A game's state as the asking player sees it. The timeouts are in milliseconds.
	 */
	public static class GameInfo {
		public int game_id;
		public String game_name;
		public String player_1;
		public double prob;
		public int rounds;
		public int current_round;
		public String status;
		public Score score;
		public LastResult last_result;
		public long timeout_start;
		public long timeout_iteration;
	}

	/**
	 * Both totals, player_1's first, as "3 : 1".
	 */
	public static class Score {
		public String score;
	}

	/**
	 * normal is the last round's play in which the asking player was P1, inverted the one in which
	 * it was P2.
	 */
	public static class LastResult {
		public EndNode normal;
		public EndNode inverted;
	}

	/**
	 * The terminal node's value, or -1 before any round is played.
	 */
	public static class EndNode {
		public int endNodeId;
	}
}
