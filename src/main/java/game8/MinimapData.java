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
		setup(title, "");
		height = (names.length + 1) * GameState.lineHeight + Button.defaultHeight + 24;
		if (height > GameCanvas.canvasHeight - 20) height = GameCanvas.canvasHeight - 20;
		top = GameCanvas.centerY - height / 2;
		backButton.setPlacement(GameCanvas.centerX, top + height - Button.defaultHeight / 2 - 4, null, backButton.label);
		super.open(calledFrom);
	}

	public void paint(GfxContext g) {
		GameState.drawBackground(g);
		drawChrome(g);
		int y = top + GameState.lineHeight + 12;
		for (int i = 0; i < names.length; i++) {
			Fonts.TextRenderer.drawString(g, names[i], left + 10, y + i * GameState.lineHeight, Fonts.LEFT);
			Fonts.TextRenderer.drawString(g, String.valueOf(values[i]), left + width - 10, y + i * GameState.lineHeight, Fonts.RIGHT);
		}
		drawChildren(g);
		paintSoftKeys(g);
	}
}
