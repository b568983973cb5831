/*
 * Lists the player's contacts as a scrolling column of labelled bars under a header that shows
 * coins and tokens, and sends a contact action when a row is chosen. One lazily created instance
 * is shared through getInstance until clears drops it. layoutRows must run before draw, onUpdate,
 * handleInput or onTouch, because it builds the DragScroller they all read. Key presses and taps
 * both end in selectRow.
 */
package game5;

public final class ContactListScreen extends NavigableScreen {

	private int panelWidth;

	private int height;

	private int top;

	private int left;

	private int rowHeight;

	private int selectedRow;

	private static ContactListScreen instance;

	private DragScroller scroller;

	private MenuItem closeButton;

	static {
		Static.regClass(20);
		cinitclone();
	}

	public static ContactListScreen getInstance() {
		if (ContactListScreen.instance == null) {
			ContactListScreen.instance = new ContactListScreen();
		}
		return ContactListScreen.instance;
	}

	public ContactListScreen() {
		// The panel fills the canvas minus a 5-pixel margin on each side, capped at 180 by 240 and
		// centred.
		panelWidth = GameCanvas.width - 10;
		height = GameCanvas.height - 10;
		if (panelWidth > 180) {
			panelWidth = 180;
		}
		if (height > 240) {
			height = 240;
		}
		left = GameCanvas.halfWidth - panelWidth / 2;
		top = GameCanvas.halfHeight - height / 2;
		rowHeight = 24;
		if (!Game.touchMode) {
			rowHeight = 20;
		}
		closeButton = new MenuItem(Strings.closeLabel, 0, this);
		if (Game.touchMode) {
			closeButton.place(left - 14 + panelWidth, top + 14, Panel4.closeIcon, "");
		}
		// The close button serves as both the centre and the right soft key. In touch mode it is
		// also an icon at the panel's top right corner.
		centerButton = closeButton;
		rightButton = closeButton;
	}

	public final void onButton(final int id, final int repeatCount) {
		switch (id) {
		case 0: {
			Game.mainScreen.refresh();
			break;
		}
		}
	}

	public final void layoutRows() {
		// The height only ever shrinks to fit: two header rows, a quarter row and one row per
		// contact. With 3 contacts and a rowHeight of 24 it becomes 5*24+6 = 126.
		if (height > (Player.contacts.size() + 2) * rowHeight + rowHeight / 4) {
			height = (Player.contacts.size() + 2) * rowHeight + rowHeight / 4;
		}
		// The scroll range is the list height minus the visible area below the two-bar header. It
		// is zero or negative when every row fits, and the scrollRange checks then treat the list
		// as not scrollable.
		scroller = new DragScroller(left, top + (Game.barHeight << 1), panelWidth, height - (Game.barHeight << 1), rowHeight, Player.contacts.size(), Player.contacts.size() * rowHeight - (height - (Game.barHeight << 1)),
				true);
	}

	public final void draw(final Painter c) {
		if (previousScreen != null) {
			previousScreen.draw(c);
		}
		Game.resetClip(c);
		Assets.fillPanel(c, left, top, panelWidth, height);
		int y = top + rowHeight;
		// A spacing of 25 places the coin and token counts in simple graphics; otherwise the
		// spacing is half the header frame width.
		int dx = 25;
		if (!Game.simpleGraphics) {
			dx = Assets.headerSprite.frameWidth / 2;
			Assets.currencySprite.drawFrame(0, left + panelWidth / 2 - dx - 12, y, 0, 3, c);
			Assets.currencySprite.drawFrame(1, left + panelWidth / 2 + dx + 12, y, 0, 3, c);
			Assets.headerSprite.drawFrame((Game.headerState == 0) ? 0 : 1, left + panelWidth / 2, y, 0, 3, c);
		}
		else {
			Fonts.labelFont.drawString(c, Strings.contactsTitle, left + panelWidth / 2, y, 2);
		}
		Fonts.coinFont.drawString(c, new StringBuffer(String.valueOf(World.game.coins)).toString(), left + panelWidth / 2 - dx - 12 + 1, y - 5, 2);
		Fonts.tokenFont.drawString(c, new StringBuffer(String.valueOf(Player.tokens)).toString(), left + panelWidth / 2 + dx + 12 + 1, y - 5, 2);
		y += rowHeight + rowHeight / 4;
		if (Player.contacts != null) {
			c.setClip(left, y - rowHeight / 4, panelWidth, height - (Game.barHeight << 1) - rowHeight / 4);
			if (scroller.scrollRange != 0) {
				c.translate(0, -scroller.scrollY);
			}
			int startRow = 0;
			int endRow = 0;
			// Only rows near the view are drawn, starting two rows above the scroll position and
			// covering one screenful plus one row. With scrollY 100 and rowHeight 20 the loop
			// starts at row 3.
			if ((startRow = scroller.scrollY / rowHeight - 2) < 0) {
				startRow = 0;
			}
			if ((endRow = height / rowHeight + 1 + startRow) >= Player.contacts.size()) {
				endRow = Player.contacts.size();
			}
			y += startRow * rowHeight;
			for (int i = startRow; i < endRow; ++i) {
				final Dimensions contact = (Dimensions)Player.contacts.get(i);
				// y starts at the position of startRow, so rows are drawn at their own offsets
				// and the translation moves them into view.
				Fonts.labelFont.drawString(c, new StringBuffer(String.valueOf(Item.catalog[contact.itemId].name)).append(": ").toString(), left + 80, y - 4, 1);
				boolean hover = false;
				// A row is highlighted only during key navigation.
				if (i == selectedRow && Game.isKeyNavigation()) {
					hover = true;
				}
				Images.drawBar(c, left + 80, y - 4, panelWidth - 90, contact.value, contact.maxValue, hover);
				y += rowHeight;
			}
		}
		Game.resetClip(c);
		if (!Game.simpleGraphics && Assets.iconImages != null) {
			c.drawImage(Assets.iconImages[8], left + panelWidth - 36, top + height - 36, 0);
		}
		if (Game.touchMode) {
			closeButton.draw(c, closeButton.posX, closeButton.posY);
		}
		else {
			super.drawSoftKeys(c);
		}
	}

	public final void onUpdate() {
		if (scroller.scrollRange > 0) {
			scroller.update();
		}
		if (previousScreen != null) {
			previousScreen.onUpdate();
		}
	}

	public final void handleInput() {
		boolean update = false;
		if (Game.isKeyPressed(1)) {
			--selectedRow;
			Game.consumeKey(1);
			update = true;
		}
		else if (Game.isKeyPressed(3)) {
			++selectedRow;
			Game.consumeKey(3);
			update = true;
		}
		else if (Game.keyStates[5]) {
			Game.clearKey(5);
			selectRow(selectedRow);
		}
		if (update) {
			// After a move, the selection is clamped to the list and scrolled so the row sits near
			// the middle of the view.
			selectedRow = Assets.clampIndex(selectedRow, Player.contacts.size() - 1, false);
			if (scroller.scrollRange > 0) {
				scroller.scrollTo(selectedRow * rowHeight - scroller.viewHeight / 2);
			}
		}
		super.handleInput();
	}

	public final void onTouch() {
		if (scroller.scrollRange > 0) {
			scroller.handlePointer();
		}
		super.onTouch();
		// A tap is tested against the rows only if neither the scroller nor the base class
		// consumed it.
		if (Game.pointerPending) {
			final int rowTop = top + (rowHeight << 1) - rowHeight / 2;
			if (Game.isPointerIn(left, top, panelWidth, height)) {
				final int rowIndex;
				// Rows start half a row above top + 2*rowHeight, shifted by the scroll. With top
				// 40, rowHeight 24 and no scroll, rowTop is 76, so pointerY 110 gives row
				// (110-76)/24 = 1.
				if ((rowIndex = (Game.pointerY - (rowTop - scroller.scrollY)) / rowHeight) >= 0 && rowIndex < Player.contacts.size()) {
					selectedRow = rowIndex;
					// A tap sends the action only when the player has tokens, while the fire key
					// always sends it.
					if (Player.tokens > 0) {
						selectRow(selectedRow);
					}
				}
				// Any tap inside the panel is consumed, even one that hits no row.
				Game.pointerPending = false;
			}
		}
	}

	private static void selectRow(final int rowIndex) {
		// An out-of-range index sends nothing, and the item id is narrowed to a short for the
		// request.
		if (rowIndex >= 0 && rowIndex < Player.contacts.size()) {
			final Dimensions contact = (Dimensions)Player.contacts.get(rowIndex);
			Network.getInstance().sendContactAction((byte) 0, (short) contact.itemId);
		}
	}

	public static void cinitclone() {
	}

	public static void clears() {
		instance = null;
	}

}
