package game8;

/** Frame-order tables for unit animations: one row per animation state. */
public class AnimationTable {
	public static int[][] twoFrames = {{0, 1}, {0, 1}, {0, 1}, {0, 1}};
	public static int[][] fiveFrames = {{0, 1, 2, 3, 4}, {0, 1, 2, 3, 4}, {0, 1, 2, 3, 4}, {0, 1, 2, 3, 4}};
	public static int[][] sevenFrames = {{0, 1, 2, 3, 4, 5, 6}, {0, 1, 2, 3, 4, 5, 6}, {0, 1, 2, 3, 4, 5, 6}, {0, 1, 2, 3, 4, 5, 6}};
	/**
	 * Rows ping-pong: 0 to 3 and back, then 4 to 6 and back, so the rows differ in length.
	 */
	public static int[][] sevenFramesAlt = {{0, 1, 2, 3, 2, 1, 0}, {4, 5, 6, 5, 4}, {0, 1, 2, 3, 2, 1, 0}, {4, 5, 6, 5, 4}};
	public static int[][] eightFrames = {{0, 1, 2, 3, 4, 5, 6, 7}, {0, 1, 2, 3, 4, 5, 6, 7}, {0, 1, 2, 3, 4, 5, 6, 7}, {0, 1, 2, 3, 4, 5, 6, 7}};
	public static int[][] nineFrames = {{0, 1, 2, 3, 4, 5, 6, 7, 8}, {0, 1, 2, 3, 4, 5, 6, 7, 8}, {0, 1, 2, 3, 4, 5, 6, 7, 8}, {0, 1, 2, 3, 4, 5, 6, 7, 8}};
	public static int[][] fallback = {{0}, {0}, {0}, {0}};
	/**
	 * Rows have 2, 4, 3 and 1 frames.
	 */
	public static int[][] frames = {{0, 1}, {0, 1, 2, 3}, {0, 1, 2}, {0}};
}
