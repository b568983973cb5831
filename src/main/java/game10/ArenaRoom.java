/*
 * Shows a scrollable arena list of combatants together with the player's gold, where each row has
 * a slot button whose label and action code follow the combatant's sender status. The constructor
 * lays out the panel, the buttons and the slot bounds. onAction turns a slot press into either a
 * ListScreen for that combatant or a room action sent through the Dispatcher, then always passes
 * the action on to ScrollMenu. render draws the title, the visible rows, the cursor and the scroll
 * bar, while handleClick polls softkeys, buttons and slot hover and maps a released tap to a row.
 * layoutList rebuilds the DragScroller around the selected row.
 */
package game10;

public final class ArenaRoom extends ScrollMenu {
	private static final int SLOT_ITEM_TYPE = 7;

	private static final int SLOT_ITEM_TYPE_RELEASE = 9;

	private static final int SLOT_ITEM_TYPE_HOVER = 8;

	/**
	 * Static handle to the current room; clears() drops it.
	 */
	public static ArenaRoom instance;

	public static void clears() {
		instance = null;
	}


	private int gold = 0;
	private ObjectList slots = new ObjectList();
	/**
	 * Holds the width of the first slot button built whose width is non-zero; drawRow uses it to
	 * leave room for the slot column when centering names on touch screens.
	 */
	private int firstSlotId = 0;

	private Divider scrollBar = new Divider();
	/**
	 * Width reserved for the name column, used both for centering and for the selected row's clip.
	 */
	private int nameWidth = 93;

	public ArenaRoom(ObjectList slotList, int gold) {
		super((byte) 0, slotList, Strings.arenaTitle, 200, 180);
		this.gold = gold;
		// On non-touch devices the panel is narrowed to at most 160 pixels and recentered
		// horizontally.
		if (!Game.touchScreen) {
			if (this.itemWidth > 160) {
				this.itemWidth = 160;
			}
			this.originX = Screen.halfWidth - this.itemWidth / 2;
		}
		headerHeight = 55;
		// Row pitch: the 48-pixel row that drawRow fills plus a 5-pixel gap.
		this.spacing = 48 + 5;
		// The list area is the panel height minus the 55-pixel header and a 10-pixel margin.
		this.listHeight = this.itemHeight - headerHeight - 10;
		this.items.clear();
		if (!Game.touchScreen) {
			this.items.add(closeButton);
		}
		// On touch screens confirmButton is only positioned near the top-right corner and is not
		// added to items, so handleClick's button loop never polls it, but render still draws it.
		if (Game.touchScreen) {
			confirmButton.setBounds(this.originX + 20 + this.itemWidth - 36, this.originY + 16 + 8, Component.smallFont, "");
		} else {
			this.items.add(confirmButton);
		}

		MenuButton slot = null;
		// selectButton raises SLOT_ITEM_TYPE with param -1, which onAction treats as "keep the
		// current selection".
		selectButton.actionCode = SLOT_ITEM_TYPE;
		selectButton.actionParam = -1;

		for (int i = 0; i < entries.size(); i++) {
			final Combatant actor = (Combatant) entries.get(i);
			// Status 0 gives a regular slot, status 1 a hover slot in small style, and any other
			// value a release slot in big style; slot i carries row index i as its parameter.
			if (actor.sender.status == 0) {
				slot = new MenuButton(Strings.slotItemText, SLOT_ITEM_TYPE, i, this);
			} else if (actor.sender.status == 1) {
				(slot = new MenuButton(Strings.slotHoverText, SLOT_ITEM_TYPE_HOVER, i, this)).useSmallStyle();
			} else {
				(slot = new MenuButton(Strings.slotReleaseText, SLOT_ITEM_TYPE_RELEASE, i, this)).useBigStyle();
			}
			// Slots sit 150 pixels right of originX; for example, with headerHeight 55 and spacing
			// 53, row 2 is at originY + 55 + 106 + 28 = originY + 189, and handleClick subtracts
			// the scroll position from the same formula.
			slot.setBounds(this.originX + 15 + 135, this.originY + headerHeight + super.spacing * i + 18 + 10, Assets.buttonFont, slot.text);
			this.slots.add(slot);
			if (firstSlotId == 0) {
				firstSlotId = slot.width;
			}
		}
		super.layoutItems(this.items);

		this.scrollBar.place(this.originX + this.itemWidth - 20 + this.padding, this.originY + headerHeight - 1, this.listHeight - this.padding, -7967666);
	}

	/**
	 * Turns an existing slot into a release slot; slotId must be a valid index into slots.
	 */
	public final void resetSlot(byte slotId) {
		MenuButton slot = (MenuButton) this.slots.get(slotId);
		slot.text = Strings.slotReleaseText;
		slot.actionCode = SLOT_ITEM_TYPE_RELEASE;
		slot.useBigStyle();
	}

	public final void onAction(int action, int slotId) {
		switch (action) {
		case SLOT_ITEM_TYPE:
			// -1 comes from selectButton and keeps the row already selected.
			if (slotId != -1) {
				super.selectedIndex = slotId;
			}
			final Combatant actor = (Combatant) entries.get(super.selectedIndex);
			ListScreen.instance = new ListScreen(this.display, actor);
			ListScreen.instance.show(Game.canvas);
			break;
		// Hover and release both send room action code 1 with the combatant id narrowed to a byte.
		case SLOT_ITEM_TYPE_HOVER:
			super.selectedIndex = slotId;
			final Combatant actor2 = (Combatant) entries.get(super.selectedIndex);
			Dispatcher.getInstance().sendRoomAction((byte) 1, (byte) actor2.id);
			break;
		case SLOT_ITEM_TYPE_RELEASE:
			super.selectedIndex = slotId;
			final Combatant actor3 = (Combatant) entries.get(super.selectedIndex);
			Dispatcher.getInstance().sendRoomAction((byte) 1, (byte) actor3.id);
			break;
		default:
			break;
		}
		// Every action, including unmatched ones, is also forwarded to ScrollMenu.
		super.onAction(action, slotId);
	}

	public final void confirm() {
		// There is nothing to select on an empty list; otherwise selectedIndex must be in range.
		if (entries.size() == 0) {
			return;
		}
		super.selectedItem = (Combatant) entries.get(super.selectedIndex);

		if (super.selectedItem != null) {
			final ObjectList buttons = new ObjectList();
			buttons.add(selectButton);
			Game.softkeyBar.setCommands(buttons, 2, Strings.selectText);
		}
	}

	public final void cancel() {
		final ObjectList buttons = new ObjectList();
		final String text = Strings.backText;
		if (entries.size() > 0) {
			super.selectedItem = (Combatant) entries.get(super.selectedIndex);
			// On non-touch devices the selected row's slot button becomes the softkey command,
			// while touch devices get only the back text.
			if (super.selectedItem != null && !Game.touchScreen) {
				buttons.add((MenuButton) this.slots.get(super.selectedIndex));
			}
		}
		Game.softkeyBar.setCommands(buttons, 2, text);
	}

	public final void render(Painter painter) {
		// The parent is drawn first so that the room overlays it.
		if (super.parent != null) {
			super.parent.render(painter);
		}
		if (Game.state == Game.noDrawState) {
			return;
		}
		Game.resetClip(painter);
		drawTitle(painter);

		confirmButton.drawAt(painter, confirmButton.x, confirmButton.y);

		final int x = this.originX + 20;
		int y = this.originY + headerHeight;

		this.drawScrollArea(painter);
		if (!showEmpty) {
			if (super.selectedIndex >= 0) {
				this.drawCursor(painter, x, y - 1, this.itemWidth - 2 * 20);
			}
			for (int i = 0; i < entries.size(); i++) {
				// only rows that overlap the visible list area are drawn
				if (y - super.scroll.position + super.spacing >= this.originY + headerHeight && y - super.scroll.position - super.spacing <= this.originY + headerHeight + this.listHeight) {
					drawRow(painter, (Combatant) entries.get(i), x, y, i, this.itemWidth - 2 * 20);
				}
				// y advances for every entry, drawn or not, so row i always starts at the list top
				// plus i times spacing.
				y += super.spacing;
			}
		} else {
			// The empty icon advances one frame every 6 timer ticks and wraps at frameCount.
			Animations.emptyIcon.drawFrame(Game.timer / 6 % Animations.emptyIcon.frameCount, this.originX + this.itemWidth / 2, y + super.spacing, 0, 3, painter);
		}
		Game.resetClip(painter);

		// The scroll bar is drawn only when the content is taller than the list.
		if (super.scroll.maxOffset > 0) {
			this.scrollBar.draw(painter);
		}

		if (this.items != null) {
			for (int i = 0; i < this.items.size(); ++i) {
				final MenuButton menuItem2 = (MenuButton) this.items.get(i);
				menuItem2.drawAt(painter, menuItem2.x, menuItem2.y);
			}
		}

		if (rightSoftkey != null) {
			rightSoftkey.drawAt(painter, rightSoftkey.x, rightSoftkey.y);
		}
	}

	public final void drawRow(Painter painter, Combatant actor, int x, int y, int row, int width) {
		if (actor == null) {
			return;
		}
		painter.setColor(-2573687);
		painter.fillRect(x, y, width, 48);

		painter.setColor(-5271191);
		painter.fillRect(x + 2, y + 2, width - 4, 11);

		// The header strip shows the entry label, the formatted price and the gold label.
		Assets.drawText(painter, new StringBuffer(String.valueOf(Strings.entryText)).append(" ").append(ChatPanel2.formatNumber(actor.sender.price)).append(" ").append(Strings.goldText).toString(), x + width / 2, y + 2, 2, (byte) 5);

		if (Game.touchScreen) {
			final MenuButton slot = (MenuButton) this.slots.get(row);
			slot.draw(painter);
		}

		int centerX = 0;
		if (Game.touchScreen) {
			// Example on touch screens: with width 120, nameWidth 93 and firstSlotId 40, (120 - 93
			// - 40 - 5) / 2 = -9, which is clamped to 0 below.
			centerX = (width - this.nameWidth - this.firstSlotId - 5) / 2;
		} else {
			centerX = (width - this.nameWidth) / 2;
		}
		if (centerX < 0) {
			centerX = 0;
		}
		// The selected row gets dragging set and a clip to the name column only when its offsets
		// of 16 and 45 pixels below the row top fall inside the visible list band.
		if (super.selectedIndex == row && y - super.scroll.position + 16 > this.originY + headerHeight && y - super.scroll.position + 16 + 16 + 13 < this.originY + headerHeight + this.listHeight - this.padding) {
			// the selected row is drawn clipped to the name column, then the list clip is restored
			painter.setClip(x + centerX, y, this.nameWidth + 1, super.spacing);
			actor.sender.dragging = true;
			actor.sender.draw(painter, x + centerX, y + 2 + 14);
			this.drawScrollArea(painter);
		} else {
			actor.sender.dragging = false;
			actor.sender.draw(painter, x + centerX, y + 2 + 14);
		}
	}

	public final void drawCursor(Painter g2d, int x, int y, int width) {
		g2d.setColor(-4840926);
		// The cursor y is the list top plus selectedIndex times spacing, and its 49-pixel height
		// encloses the 48-pixel row.
		g2d.drawRect(x - 1, y + super.selectedIndex * super.spacing, width + 1, 48 + 1);
	}

	public final void drawTitle(Painter graphics) {
		super.drawPanel(graphics, this.originX, this.originY, this.itemWidth, this.itemHeight, 0);

		graphics.setColor(-805042);
		graphics.fillRoundRect(this.originX + 15 + 5, this.originY + 20 - 4, this.itemWidth - 2 * 15 - 10, 14 + 2, 4, 4);

		Assets.drawLabel(graphics, super.heading, this.originX + this.itemWidth / 2, this.originY + 20 - 2, 2, 6, 5);

		Assets.drawLabel(graphics, new StringBuffer(String.valueOf(Strings.goldText)).append(" :").toString(), this.originX + this.itemWidth / 2 - 2, this.originY + 20 + 17, 1, 1, 7);

		TextRenderer.digits.draw(graphics, ChatPanel2.formatNumber(this.gold), this.originX + this.itemWidth / 2 + 2, this.originY + 20 + 18, 0);
	}

	public final void onClose() {
		super.onClose();
		for (int i = 0; i < entries.size(); i++) {
			final Combatant actor = (Combatant) entries.get(i);
			// Every combatant's sender is reset on close, and the scroll bar is then synced to the
			// scroller.
			actor.sender.reset();
		}
		this.scrollBar.setScroll(super.scroll.position, super.scroll.maxOffset);
	}

	public final void handleClick() {
		// The scroll position is updated first so that the slot hover positions below match the
		// current scroll.
		super.scroll.updateY();
		if (Game.touchScreen) {
			if (super.leftSoftkey != null) {
				if (super.leftSoftkey.isPressed()) {
					super.leftSoftkey.updateInput();
				} else if (Game.isPointerDownIn(0, Screen.screenHeight - Game.barHeight - 5, Game.softkeyHalfWidth << 1, Game.barHeight + 10)) {
					super.leftSoftkey.press();
				}
			}
			if (rightSoftkey != null) {
				if (rightSoftkey.isPressed()) {
					rightSoftkey.updateInput();
				} else if (Game.isPointerDownIn(Screen.screenWidth - (Game.softkeyHalfWidth << 1), Screen.screenHeight - Game.barHeight - 5, Game.softkeyHalfWidth << 1, Game.barHeight + 10)) {
					rightSoftkey.press();
				}
			}
			if (centerSoftkey != null) {
				if (centerSoftkey.isPressed()) {
					centerSoftkey.updateInput();
				} else if (Game.isPointerDownIn(Screen.halfWidth - Game.softkeyHalfWidth, Screen.screenHeight - Game.barHeight - 5, Game.softkeyHalfWidth << 1, Game.barHeight + 10)) {
					centerSoftkey.press();
				}
			}
		}
		if (this.items != null) {
			for (int i = 0; i < this.items.size(); ++i) {
				final MenuButton b = (MenuButton) this.items.get(i);
				b.updateInput();
			}
		}

		for (int i = 0; i < this.slots.size(); i++) {
			final int y = this.originY + headerHeight + super.spacing * i + 18 + 10 - super.scroll.position;
			final MenuButton slot = (MenuButton) this.slots.get(i);
			slot.checkHover(this.originX + 15 + 135, y);
		}

		if (Game.pointerReleased) {
			if (entries.size() <= 0) {
				return;
			}
			if (Game.isPointerUpIn(this.originX, this.originY + headerHeight, this.itemWidth, this.listHeight)) {
				// Clearing the flag consumes the release so that it is not handled again.
				Game.pointerReleased = false;
				// a tap on another row selects it, a tap on the selected row confirms it
				final int clickedItem = (Game.pointerY - (this.originY + headerHeight) + super.scroll.position) / super.spacing;
				if (clickedItem >= 0 && clickedItem < entries.size()) {
					if (super.selectedIndex != clickedItem) {
						super.selectedIndex = clickedItem;
					} else {
						this.confirm();
					}
				}
			}
		}
	}

	public final void layoutList() {
		// Example: 5 entries, spacing 53 and listHeight 115 give 265 - 115 + 2 = 152; the value is
		// negative when all rows fit.
		final int maxY = entries.size() * super.spacing - this.listHeight + 2;
		super.scroll = new DragScroller(this.originX + 20, this.originY + Game.barHeight, this.itemWidth - 2 * 20, this.listHeight, 0, 0, maxY, true);
		// The offset puts the bottom edge of the selected row at the middle of the list area.
		super.scroll.setOffset((super.selectedIndex + 1) * super.spacing - this.listHeight / 2);
	}

	public static void cinitclone() {
	}

	static {
		// Registers this class with Static under 60 when the class loads.
		Static.regClass(60);
		cinitclone();
	}
}
