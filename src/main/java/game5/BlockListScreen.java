/*
 * Keeps seven on/off filter toggles in a static array and shows them as a checkbox list. The array
 * is shared by every instance and by the static isAllowed check. refresh creates the toggles on
 * first use and lays out the panel and its done button. draw, handleInput and onTouch then read
 * and flip that same array, so choices last between openings until clears sets it back to null;
 * until refresh first runs, isAllowed returns false for every type.
 */
package game5;

public final class BlockListScreen extends ListPanel {

	/**
	 * Entry i holds 1 when filter i is checked and 0 when it is not; this class writes no other
	 * values.
	 */
	private static int[] toggles;

	private int rowHeight;

	/**
	 * Set once isAllowed has sent its request, so the request goes out at most once until clears
	 * or cinitclone resets the flag.
	 */
	public static boolean warned;

	static {
		Static.regClass(21);
		cinitclone();
	}

	public static void cinitclone() {
		warned = false;
	}

	public final void refresh() {
		// Toggle 0 starts off and every other toggle starts on. Calling refresh again keeps the
		// user choices.
		if (BlockListScreen.toggles == null) {
			BlockListScreen.toggles = new int[7];
			for (int i = 0; i < BlockListScreen.toggles.length; ++i) {
				if (i != 0) {
					BlockListScreen.toggles[i] = 1;
				}
			}
		}
		super.layoutWidth = 180;
		super.panelWidth = super.layoutWidth;
		this.rowHeight = 24;
		super.cellHeight = 26;
		// layoutWidth was just set to 180, so this test always passes and cellHeight always ends
		// at 20.
		if (super.layoutWidth < 210) {
			super.cellHeight = 20;
		}
		super.height = 190;
		super.originX = GameCanvas.halfWidth - super.layoutWidth / 2;
		super.originY = GameCanvas.halfHeight - super.height / 2 + 10;
		if (Game.touchMode) {
			super.spacing = 28;
		}
		// The children list is rebuilt on every refresh, so repeated refreshes never add the done
		// button twice.
		super.children = new ObjectList();
		MenuItem button = new MenuItem(Strings.doneLabel, 15, this);
		// In touch mode the done button becomes an icon just right of the panel's top edge;
		// otherwise it is styled and used as the centre soft key.
		if (Game.touchMode) {
			button.place(super.originX + super.layoutWidth + 3, super.originY - 5, Panel4.backIcon, "");
			super.rightButton = button;
		}
		else {
			button = Assets.styleButton(button, 2);
			super.centerButton = button;
		}
		super.children.add(button);
	}

	public final void draw(final Painter c) {
		Game.resetClip(c);
		int rowY = super.originY + this.rowHeight / 2;
		final int rowX = super.originX + 15;
		this.drawPanel(c, GameCanvas.halfWidth - super.frameWidth / 2, super.originY - 7, super.frameWidth, super.height, 0);
		c.setClip(GameCanvas.halfWidth - super.frameWidth / 2, 0, super.frameWidth, GameCanvas.height);
		// The highlight follows selectedIndex only during key navigation, and it is widened by
		// spacing on each side.
		if (Game.isKeyNavigation()) {
			final int highlightTop = rowY - this.rowHeight / 4 - 1;
			final int highlightWidth = super.layoutWidth - 36;
			final int highlightX = rowX + 3;
			c.setColor(-2458);
			c.fillRect(highlightX - super.spacing, highlightTop + super.selectedIndex * this.rowHeight, highlightWidth + (super.spacing << 1), this.rowHeight);
		}
		for (int i = 0; i < Strings.filterNames.length; ++i) {
			final int boxX = rowX + 5;
			Fonts.labelFont.drawString(c, Strings.filterNames[i], boxX + 14, rowY, 0);
			c.drawRegion(Assets.checkboxImage, 0, 0, 20, 20, 0, boxX, rowY + 6, 3);
			// Checkbox frame 2 marks a checked filter and frame 1 an unchecked one.
			if (BlockListScreen.toggles[i] == 1) {
				Assets.checkSprite.drawFrame(2, rowX + 5, rowY + 5, 0, 3, c);
			}
			else {
				Assets.checkSprite.drawFrame(1, rowX + 5, rowY + 5, 0, 3, c);
			}
			rowY += this.rowHeight;
		}
		this.drawMessage(c);
		Game.resetClip(c);
		if (super.children != null) {
			for (int j = 0; j < super.children.size(); ++j) {
				final MenuItem button;
				(button = (MenuItem)super.children.get(j)).draw(c, button.posX, button.posY);
			}
		}
	}

	public final void handleInput() {
		if (Game.isKeyPressed(1)) {
			if (super.selectedIndex > 0) {
				--super.selectedIndex;
			}
			Game.consumeKey(1);
		}
		else if (Game.isKeyPressed(3)) {
			// Up and down keep the selection within 0..6, and the fire key flips the selected
			// filter.
			if (super.selectedIndex < BlockListScreen.toggles.length - 1) {
				++super.selectedIndex;
			}
			Game.consumeKey(3);
		}
		else if (Game.keyStates[5]) {
			Game.clearKey(5);
			if (BlockListScreen.toggles[super.selectedIndex] == 1) {
				BlockListScreen.toggles[super.selectedIndex] = 0;
			}
			else {
				BlockListScreen.toggles[super.selectedIndex] = 1;
			}
		}
	}

	public final void onTouch() {
		int rowY = super.originY + 5;
		final int rowX = super.originX;
		for (int i = 0; i < BlockListScreen.toggles.length; ++i) {
			// Rows are hit-tested from originY+5 downward, one rowHeight apart. The first hit
			// flips that filter, shows its hint, selects it and consumes the tap, so super.onTouch
			// never sees it.
			if (Game.wasTappedIn(rowX + 5, rowY, super.layoutWidth - 25, this.rowHeight)) {
				if (BlockListScreen.toggles[i] == 1) {
					BlockListScreen.toggles[i] = 0;
				}
				else {
					BlockListScreen.toggles[i] = 1;
				}
				Game.pointerPending = false;
				this.setMessage(Strings.filterHints[i]);
				super.selectedIndex = i;
				return;
			}
			rowY += this.rowHeight;
		}
		super.onTouch();
	}

	public static boolean isAllowed(final int type, final String text) {
		if (BlockListScreen.toggles == null) {
			return false;
		}
		// The order of checks matters: a checked toggle 0 admits every in-range type, and then a
		// checked toggle for the type rejects it. For example, with toggles {0,1,0,...}, type 1
		// returns false and type 2 returns true.
		if (type >= 0 && type < BlockListScreen.toggles.length) {
			if (BlockListScreen.toggles[0] == 1) {
				return true;
			}
			if (BlockListScreen.toggles[type] == 1) {
				return false;
			}
			// While SelectionPanel.ready is set, an unchecked type 1 rejects text equal to a
			// friend's name. Before that it admits everything and sends one request to the server.
			if (type == 1) {
				if (SelectionPanel.ready) {
					for (int i = 0; i < Player.friends.size(); ++i) {
						final Friend friend;
						if ((friend = (Friend)Player.friends.get(i)).name.compareTo(text) == 0) {
							return false;
						}
					}
					return true;
				}
				if (!BlockListScreen.warned) {
					Network.getInstance().sendRequest((byte) 2, 0);
					BlockListScreen.warned = true;
				}
				return true;
			}
			else {
				// A toggle that reaches this point is not 1, so it is unchecked and the type is
				// admitted.
				if (BlockListScreen.toggles[type] == 0) {
					return true;
				}
				return false;
			}
		}
		else {
			return false;
		}
	}

	// only the last toggle is persisted
	public static void saveFilters() {
		if (BlockListScreen.toggles == null) {
			return;
		}
		GameMath.saveData("SUB_SPAM", new byte[] { (byte) BlockListScreen.toggles[BlockListScreen.toggles.length - 1] });
	}

	public static void clears() {
		// Clearing the array makes the next refresh restore the defaults, and it lets isAllowed
		// send its request again.
		BlockListScreen.toggles = null;
		BlockListScreen.warned = false;
	}

}
