package game8;

// STAND-IN: the scene type 8 scene's logic is lost in every copy; its hooks do nothing, so the world runs without it.
public class EventScene {
	/**
	 * Both flags start false and nothing in this class sets them.
	 */
	public static boolean active;
	public static boolean running;
	/**
	 * Every hook returns at once, so callers may invoke them in any order.
	 */
	public static void init() { }
	public static void paint(GfxContext g) { }
	public static void start(byte a0) { }
	public static void stop() { }
	public static void update() { }
	public static void reset(byte a0) { }
}
