package game8;

public class Tutorial {
	public static void init() { }
	public static void paint(GfxContext a0) { }
	public static void start(byte a0) { }
	public static void stop() { }
	public static void update() { }
	public static void reset(byte a0) { }
}
