/*
 * Shows a centred, paged detail box for a list of ActorTemplate products, drawn over the screen it
 * was opened from. Left and right keys, or taps on the left or right half of the screen, move
 * index within the list. paint picks the navigation arrows from that position and draws the
 * current product. The close button sends command -1, which returns to the previous screen. update
 * and paint call the previous screen first, so it keeps running and stays visible underneath.
 */
package unnamed;

public final class ItemDetail extends ModeScreen {

	/**
	 * Drops the shared instance; cinitclone is empty, so the static block only registers the
	 * class.
	 */
	public static void clears() {
		instance = null;
	}

	public static void cinitclone() {
	}

	private Button child;
	private int x;
	private int y;
	private int width;
	private int height;
	private int index;
	private ObjectList products;
	public static ItemDetail instance;

	public ItemDetail() {
		this.products = new ObjectList();
	}

	/**
	 * The byte parameters are unused. The caller's list is kept, not copied, so later changes to
	 * it show here. index starts at 0.
	 */
	public ItemDetail(final ObjectList products, final byte b, final byte b2) {
		this.products = new ObjectList();
		this.products = products;
		this.width = BaseHandler.defaultWidth;
		this.height = BaseHandler.defaultHeight;
		this.x = GameCanvas.halfWidth - this.width / 2;
		this.y = GameCanvas.halfHeight - this.height / 2;
		// The close button sends command -1 to this screen, which onCommand handles.
		this.child = new Button(Strings.closeLabel, -1, this);
		this.child = BaseHandler.wrapButton(this.child, 2);
		super.defaultButton = this.child;
	}

	@Override
	public final void onCommand(final int n, final int n2) {
		switch (n) {
			case -1: {
				if (super.previousScreen != null) {
					// Goes back one screen, passing that screen's own previous screen so its back
					// link stays intact; the cast requires previousScreen to be a ModeScreen.
					super.previousScreen.enterFrom(((ModeScreen) super.previousScreen).previousScreen);
					break;
				}
				break;
			}
		}
	}

	@Override
	public final void paint(final ScreenGraphics screenGraphics) {
		if (super.previousScreen != null) {
			super.previousScreen.paint(screenGraphics);
		}
		// The nav code passed below is 3 for a single product, 1 at the first, 0 at the last and 2
		// in between; with 4 products, index 2 gives 2.
		GameState3.resetGraphics(screenGraphics);
		// navigation arrows depend on whether there are products before and after the current one
		BaseHandler.drawNav(screenGraphics, this.x, this.y, this.width, this.height, (this.products.size() == 1) ? 3 : ((this.index == 0) ? 1 : ((this.index == this.products.size() - 1) ? 0 : 2)));
		// The range check covers an empty list, where index 0 is out of bounds.
		if (this.index >= 0 && this.index < this.products.size()) {
			paintProduct(screenGraphics, (ActorTemplate) this.products.get(this.index), this.x, this.y, this.width);
		}
		super.drawChildren(screenGraphics);
	}

	@Override
	public final void update() {
		if (super.previousScreen != null) {
			super.previousScreen.update();
		}
		super.update();
	}

	@Override
	public final void handleKeys() {
		// index stays within 0..size-1, and the key is consumed even when the index is already at
		// an end.
		if (GameState3.keyHeld(0)) {
			if (this.index > 0) {
				--this.index;
			}
			GameState3.consumeKey(0);
		} else if (GameState3.keyHeld(2)) {
			if (this.index < this.products.size() - 1) {
				++this.index;
			}
			GameState3.consumeKey(2);
		}
		super.handleKeys();
	}

	@Override
	public final void handleTouch() {
		// tapped is cleared on the first matching half, so one tap moves at most one step.
		super.handleTouch();
		if (GameState3.tapped && GameState3.isInArea(0, 0, GameCanvas.halfWidth, GameCanvas.screenHeight)) {
			GameState3.tapped = false;
			if (this.index > 0) {
				--this.index;
			}
		}
		if (GameState3.tapped && GameState3.isInArea(GameCanvas.halfWidth, 0, GameCanvas.halfWidth, GameCanvas.screenHeight)) {
			GameState3.tapped = false;
			if (this.index < this.products.size() - 1) {
				++this.index;
			}
		}
	}

	/**
	 * The name is drawn centred at n + n3/2, 102 below n2. A template without a sprite shows only
	 * its name; otherwise the sprite is drawn at 80 below n2 and its price at 130 below, shifted 4
	 * pixels right.
	 */
	public static void paintProduct(final ScreenGraphics screenGraphics, final ActorTemplate actorTemplate, final int n, final int n2, final int n3) {
		if (actorTemplate == null) {
			return;
		}
		BaseHandler.drawText(screenGraphics, actorTemplate.name, n + n3 / 2, n2 + 102, 2, 0, 8);
		if (actorTemplate.sprite == null) {
			return;
		}
		actorTemplate.sprite.draw(screenGraphics, n + n3 / 2, n2 + 80, false);
		NumberRenderer.drawLongNumber(screenGraphics, actorTemplate.sprite.price, n + n3 / 2 + 4, n2 + 130);
	}

	static {
		Static.regClass(35);
		cinitclone();
	}
}
