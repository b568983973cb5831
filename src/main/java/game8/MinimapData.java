package game8;

/**
 * A server list (no copy has this class): PacketHandler (list mode 4) fills its title and named
 * entries with a number each, then opens it over the current screen. It lists them, a name and
 * its number a row, and its back soft key returns to that screen.
 */
public final class MinimapData extends MenuWindow {
	public static MinimapData instance;
	public String[] names;
	public short[] values;

	public final void open(GameScreen calledFrom) {
		// Sizes the window before opening. Title and names must be set, and values needs at least
		// as many entries as names, one per row.
		fitRows(title, names.length);
		super.open(calledFrom);
	}

	public void paint(GfxContext g) {
		GameState.drawBackground(g);
		drawChrome(g);
		for (int i = 0; i < names.length; i++) {
			drawRow(g, i, names[i], String.valueOf(values[i]));
		}
		drawChildren(g);
		paintSoftKeys(g);
	}
}
