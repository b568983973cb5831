package game8;

/**
 * Lane-race mini-game state that Player reads (obstacles, scroll, laneTop, speed).
 * Friend, party and notice entries are Item2 records.
 */
public class Friend {
	public static ObjectList obstacles = new ObjectList();
	public static int scroll;
	public static int laneTop;
	public static int speed;

	/** Ends the race: clears the obstacles and stops the scroll. */
	public static void finish() {
		// Only the obstacles, speed and scroll are reset; laneTop keeps its value.
		obstacles.clear();
		speed = 0;
		scroll = 0;
	}
}
