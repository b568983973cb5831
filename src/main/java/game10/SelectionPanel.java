/*
 * Dialog centered on screen that shows one Combatant from a list at a time, over its parent
 * screen. Left and right keys, or taps on the left or right half of the screen, step index without
 * wrapping. render and update run the parent first, so the parent stays drawn and live underneath.
 * The back command returns to the parent's own parent.
 */
package game10;

public final class SelectionPanel extends MenuScreen2 {

	private MenuButton backButton;

	private int panelX;

	private int panelY;

	private int panelWidth;

	private int panelHeight;

	private int index;

	private ObjectList items = new ObjectList();

	public static SelectionPanel instance;

	public SelectionPanel() {

	}

	public SelectionPanel(final ObjectList items, final byte type, final byte showBackButton) {
		this.items = items;
		this.panelWidth = Assets.dialogWidth;
		this.panelHeight = Assets.dialogHeight;
		this.panelX = GameCanvas.halfWidth - this.panelWidth / 2;
		this.panelY = GameCanvas.halfHeight - this.panelHeight / 2;
		this.backButton = new MenuButton(Strings.back, -1, this);
		// The button placed at slot 2 also serves as the close button.
		this.backButton = Assets.placeButton(this.backButton, 2);
		super.closeButton = this.backButton;
	}

	public final void onCommand(final int command, final int arg) {
		switch (command) {
		case -1: {
			if (super.parent != null) {
				super.parent.enter(((MenuScreen2) super.parent).parent);
				break;
			}
			break;
		}
		}
	}

	public final void render(final Painter c) {
		if (super.parent != null) {
			super.parent.render(c);
		}
		Game.resetClip(c);
		// frame style depends on whether there are entries to the left or right
		Assets.drawArrowFrame(c, this.panelX, this.panelY, this.panelWidth, this.panelHeight,
				(this.items.size() == 1) ? 3 : ((this.index == 0) ? 1 : ((this.index == this.items.size() - 1) ? 0 : 2)));
		if (this.index >= 0 && this.index < this.items.size()) {
			drawInfo(c, (Combatant) this.items.get(this.index), this.panelX, this.panelY, this.panelWidth);
		}
		super.drawButtons(c);
	}

	public static void drawInfo(final Painter c, final Combatant ap, final int x, final int y, final int width) {
		if (ap == null) {
			return;
		}
		Assets.drawText(c, ap.name, x + width / 2, y + 102, 2, 0, 8);
		// Without an actor only the name is drawn; with one, the actor sits above the name and its
		// points below.
		if (ap.actor == null) {
			return;
		}
		ap.actor.draw(c, x + width / 2, y + 80, false);
		NumberPainter.drawLongNumber(c, ap.actor.points, x + width / 2 + 4, y + 130);
	}

	public final void update() {
		if (super.parent != null) {
			super.parent.update();
		}
		super.update();
	}

	public final void handleKeys() {
		if (Game.isKeyPressed(0)) {
			if (this.index > 0) {
				--this.index;
			}
			Game.releaseKey(0);
		} else if (Game.isKeyPressed(2)) {
			if (this.index < this.items.size() - 1) {
				++this.index;
			}
			Game.releaseKey(2);
		}
		super.handleKeys();
	}

	public final void handleTouch() {
		super.handleTouch();
		// Clearing clickPending means one click moves at most one step, since the right-half test
		// then fails.
		if (Game.clickPending && Game.clickedIn(0, 0, GameCanvas.halfWidth, GameCanvas.screenHeight)) {
			Game.clickPending = false;
			if (this.index > 0) {
				--this.index;
			}
		}
		if (Game.clickPending
				&& Game.clickedIn(GameCanvas.halfWidth, 0, GameCanvas.halfWidth, GameCanvas.screenHeight)) {
			Game.clickPending = false;
			if (this.index < this.items.size() - 1) {
				++this.index;
			}
		}
	}

	public static void cinitclone() {
	}

	public static void clears() {
		SelectionPanel.instance = null;
	}

	static {
		Static.regClass(35);
		cinitclone();
	}
}
