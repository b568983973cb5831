package game8;

/**
 * Stand-in window: no copy has this class. PacketHandler (list mode 4) fills a title and named
 * entries with a short each, then opens it over the current screen.
 */
public final class MinimapData extends GameScreen {
	public static MinimapData instance;
	public String title;
	public String[] names;
	public short[] top;
}
