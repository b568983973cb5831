/*
 * Shows one Group from a list in a centred panel of the default widget size, drawn over its parent
 * screen, and lets the user step through the list. The left and right keys, or taps on the left or
 * right half of the screen, move index, which stays between 0 and the last entry. paint picks the
 * arrow style from that position and draws the entry with drawItemInfo. The close button's command
 * -1 reopens the parent from the parent's own parent.
 */
package game4;

/**
 * ItemInfoPanel - Detail view with left/right navigation between entries.
 */
public final class ItemInfoPanel extends NavigableScreen {
	public static ItemInfoPanel instance;
	private Button closeButton;
	private int posX;
	private int posY;
	private int width;
	private int height;
	private int index;
	private ObjectList entries = new ObjectList();

	static {
		Static.regClass(35);
		initStatics();
	}

	public static void initStatics() {
	}

	public ItemInfoPanel() {
	}

	public ItemInfoPanel(ObjectList entryList, byte unusedA, byte unusedB) {
		this.entries = entryList;
		this.width = Widget.defaultWidth;
		this.height = Widget.defaultHeight;
		// Centres the panel on screen using the halves of the canvas size.
		this.posX = GameCanvas.halfWidth - this.width / 2;
		this.posY = GameCanvas.halfHeight - this.height / 2;
		closeButton = new Button(Strings.closeText, -1, this);
		closeButton = Widget.prepareSlot(closeButton, 2);
		rootButton = closeButton;
	}

	public final void handleCommand(int command, int extra) {
		switch (command) {
			case -1:
				if (parent != null) {
					parent.openFrom(((NavigableScreen) parent).parent);
				}
				break;
		}
	}

	public final void paint(ScreenGraphics g) {
		if (parent != null) {
			parent.paint(g);
		}

		GameState.setGraphics(g);
		int x = posX;
		int y = posY;
		int arrowX = x;
		ItemInfoPanel panel = this;
		int arrowDir = 2;
		// Arrow codes are 3 for a single entry, 1 at the first of several, 0 at the last and 2 in
		// between; with three entries, index 0, 1 and 2 give 1, 2 and 0.
		if (panel.entries.size() == 1) {
			arrowDir = 3;
		} else if (panel.index == 0) {
			arrowDir = 1;
		} else if (panel.index == panel.entries.size() - 1) {
			arrowDir = 0;
		}

		Widget.drawNavArrows(g, arrowX, y, panel.width, panel.height, arrowDir);

		// This guard covers an empty list, where index stays 0 but there is no entry to draw.
		if (index >= 0 && index < entries.size()) {
			drawItemInfo(g, (Group) entries.get(index),
					posX, posY, width);
		}

		super.drawChildren(g);
	}

	public static void drawItemInfo(ScreenGraphics g, Group group, int x, int y, int width) {
		if (group == null) {
			return;
		}

		// Title, icon and number are all centred on x + width / 2; when there is no icon, only the
		// title is drawn.
		Widget.drawTitle(g, group.name,
				x + width / 2, y + 102, 2, 0, 8);

		if (group.icon == null) {
			return;
		}

		group.icon.draw(g, x + width / 2, y + 80, false);
		NumberRenderer.drawLongNumber(g, group.icon.value, x
				+ width / 2
				+ 4, y + 130);
	}

	public final void onCancel() {
		// The parent is cancelled before this panel runs its own cancel handling.
		if (parent != null) {
			parent.onCancel();
		}
		super.onCancel();
	}

	public final void handleInput() {
		if (GameState.isKeyPressed(0)) {
			if (index > 0) {
				index--;
			}
			GameState.consumeKey(0);
		} else if (GameState.isKeyPressed(2)) {
			if (index < entries.size() - 1) {
				index++;
			}
			GameState.consumeKey(2);
		}

		super.handleInput();
	}

	public final void handleTouch() {
		super.handleTouch();

		if (GameState.tapConsumed && GameState.touchInBounds(0, 0,
				GameCanvas.halfWidth, GameCanvas.scaledHeight)) {
			// Clearing the flag after the first step stops the same tap from also matching the
			// right-half test below, so one tap moves at most one entry.
			GameState.tapConsumed = false;
			if (index > 0) {
				index--;
			}
		}

		if (GameState.tapConsumed && GameState.touchInBounds(GameCanvas.halfWidth, 0,
				GameCanvas.halfWidth, GameCanvas.scaledHeight)) {
			GameState.tapConsumed = false;
			if (index < entries.size() - 1) {
				index++;
			}
		}
	}

	public static void clearStatics() {
		instance = null;
	}
}
