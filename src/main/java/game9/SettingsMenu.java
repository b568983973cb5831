/*
 * Shows a settings panel of three rows of icon choices plus a close button, keeping the chosen
 * column of each row in the static selectedIndices. init fixes the panel layout, render draws the
 * rows and a mark on each chosen icon, and keypad or touch input changes a row's choice and shows
 * its hint text. The close button's event flags the configuration as changed and reloads display
 * settings. render and handleTouch compute the same row geometry, so a change to one must be
 * matched in the other.
 */
package game9;

public final class SettingsMenu extends ActionMenu2 {

	/**
	 * Icon frame numbers for each row's choices; the row lengths bound selectedIndices.
	 */
	private int[][] options;

	private int rowHeight;
	/**
	 * Chosen column per row, shared across instances.
	 */
	public static int[] selectedIndices;

	static {
		Static.regClass(0x1D);
		cinitclone();
	}

	public static void cinitclone() {
		selectedIndices = new int[3];
	}

	public final void handleEvent(final int eventId, final int r) {
		switch (eventId) {
			// Event of the close button created in init.
			case 6 :
				Player.configChanged = true;
				closing = true;
				DisplaySettings.reload();
			    break;
		}
	}
	
	public final void init() {
		options = new int[][] { { 5, 7, 8, 6 },
				{ 5, 1, 2, 6 }, { 5, 6 } };
		font = Fonts.defaultFont;
		buildMenu();
		items = new ObjectList();
		final Widget closeButton = new Widget(Strings.closeLabel,
				6, this);
		items.add(closeButton);
		focus = closeButton;
		panelWidth = GameCanvas.width;
		// Panel width is clamped to 190..210, and anything narrower than 210 uses 20-wide cells;
		// for example a 176-wide screen gives 190 and 20.
		if (panelWidth > 210) {
			panelWidth = 210;
		}
		if (panelWidth < 190) {
			panelWidth = 190;
		}
		contentWidth = panelWidth;
		barWidth = 5;
		rowHeight = 28;
		cellWidth = 26;
		if (panelWidth < 210) {
			cellWidth = 20;
		}
		super.height = 160;
		panelX = GameCanvas.centerX - panelWidth / 2;
		panelY = GameCanvas.centerY - super.height / 2 - 5;
		if (GameState.wideSelection) {
			titleHeight = 28;
		}
		setPage(-2, false);
	}

	public final void render(final Painter c) {
		GameState.beginPaint(c);
		int v = panelY;
		final int w = panelX + 15;
		drawPanel(c, GameCanvas.centerX - barWidth / 2, v, barWidth,
				super.height, 0);
		c.drawRect(GameCanvas.centerX - barWidth / 2, 0, barWidth,
				GameCanvas.height);
		v += 12;
		c.setColor(-805042);
		c.fillRoundRect(panelX + 10, v, panelWidth - 20, 16, 4, 4);
		v += 3;
		BaseHandler.drawText(c, Strings.settingsTitle,
				panelX + panelWidth / 2, v, 2, 6, 5);
		v += rowHeight;
		boolean s = GameState.usesKeypad();
		if (s) {
			// Keypad highlight bar over selectedRow, widened by titleHeight on both sides; bx is
			// its vertical and by its horizontal position.
			final int bx = v - rowHeight / 4 - 1;
			final int by = w + 3;
			final int bw = panelWidth - 36;
			final int bh = rowHeight;
			final Painter bc = c;
			final SettingsMenu menu = this;
			bc.setColor(-2458);
			bc.fillRect(by - menu.titleHeight, bx + menu.selectedRow
					* menu.rowHeight, bw + (menu.titleHeight << 1), bh);
		}
		for (int i = 0; i < options.length; i++) {
			// Choices start 70 right of the panel inset, one cellWidth apart.
			int x = w + 70;
			Fonts.labelFont.drawString(c, Strings.settingsRowNames[i], x - 14, v, 1);

			for (int j = 0; j < options[i].length; j++) {
				if (j == selectedIndices[i]) {
					c.drawImage(BaseHandler.selectionMark, x, v + 6, 3);
				}
				// The icon sheet is loaded on the first pass and drawn from the next frame on.
				if (ActionMenu2.iconSheet == null) {
					ActionMenu2.iconSheet = new Sprite(ResourceLoader.loadImage("/interface/automphp.png"),
			                20, 20);
				} else {
					ActionMenu2.iconSheet.drawFrame(options[i][j], x, v + 6, 0,
			                3, c);
				}
				x += cellWidth;
			}

			v += rowHeight;
		}
		drawContent(c);
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				final Widget w2 = (Widget) items.get(i);
				w2.draw(c, w2.x, w2.y);
			}
		}
	}

	@Override
	public final void update() {
		onUpdate();
		// Once closing, finish runs and input is skipped.
		if (closing) {
			finish();
			return;
		}
		updateWidgets();
		if (GameState.usesKeypad()) {
			handleInput();
		}
		handleTouch();
	}

	@Override
	public final void handleInput() {
		if (GameState.isKeyPressed(1)) {
			if (selectedRow > 0) {
				selectedRow--;
			}
			GameState.clearKey(1);
		} else if (GameState.isKeyPressed(3)) {
			if (selectedRow < 2) {
				selectedRow++;
			}
			GameState.clearKey(3);
		} else if (GameState.isKeyPressed(0)) {
			adjustOption(-1);
			GameState.clearKey(0);
		} else if (GameState.isKeyPressed(2)) {
			adjustOption(1);
			GameState.clearKey(2);
		} else if (GameState.keys[5]) {
			GameState.releaseKey(5);
			if (items != null && selectedItem < items.size()) {
				final Widget w = (Widget) items.get(selectedItem);
				w.activate();
			}
		}
	}

	private void adjustOption(final int dir) {
		// Clamps to the row's range, for example column 3 of a four-choice row plus 1 stays 3,
		// then shows that choice's hint.
		selectedIndices[selectedRow] += dir;
		if (selectedIndices[selectedRow] > options[selectedRow].length - 1) {
			selectedIndices[selectedRow] = options[selectedRow].length - 1;
		}
		if (selectedIndices[selectedRow] < 0) {
			selectedIndices[selectedRow] = 0;
		}
		setStateText(Strings.settingsHints[selectedRow][selectedIndices[selectedRow]]);
	}

	@Override
	public final void handleTouch() {
		// Rebuilds render's geometry, 15 below panelY and then one rowHeight, to test a cell
		// centred on each icon; a hit consumes the press so the superclass does not also handle
		// it.
		int v = panelY;
		int c = panelX + 15;
		v += 15;
		v += rowHeight;
		for (int i = 0; i < options.length; i++) {
			int x = c + 70;
			for (int j = 0; j < options[i].length; j++) {
				if (GameState.isTappedIn(x - cellWidth / 2,
						v + 6 - rowHeight / 2, cellWidth, rowHeight)) {
					selectedIndices[i] = j;
					GameState.pointerDown = false;
					setStateText(Strings.settingsHints[i][j]);
					return;
				}
				x += cellWidth;
			}
			v += rowHeight;
		}
		super.handleTouch();
	}
	
	/**
	 * cinitclone must run again before the menu is used.
	 */
	public static void clears() {
		selectedIndices = null;
	}
}
