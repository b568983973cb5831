/*
 * Shows a scrolling column of item slots with a detail panel for the selected item, and sends an
 * action for the chosen item. onUpdate runs it each frame by updating the inherited scroller and
 * then calling handleInput and onTouch itself. A selection change from a key or a tap calls
 * refresh, which caches the item, its description and a screen-clamped position for the detail
 * panel; draw only reads that cache. Taps outside the list go to parentScreen.
 */
package game5;

public final class MenuPopup extends ListPanel {

	ObjectList items;

	private Item selectedItem;

	/**
	 * The description Item.describe built for selectedItem, kept so that draw does not rebuild it
	 * every frame.
	 */
	private ObjectList cachedPanel;

	private int popupX;

	private int popupY;

	private int popupWidth;

	private int popupHeight;

	/**
	 * A value of 0 puts the detail panel left of the list; any other value puts it to the right.
	 */
	int anchor;

	public MenuPopup() {
		popupWidth = 100;
		popupHeight = 40;
	}

	public final void onButton(final int id, final int repeatCount) {
		switch (id) {
		case 3: {
			final Item item;
			// Id 3 sends the selected item's id and serial, then closes all popups; a null entry
			// does nothing.
			if ((item = (Item)items.get(selectedIndex)) != null) {
				Network.getInstance().sendItemAction(item.itemId, item.serial);
				Game.closePopups();
			}
			break;
		}
		default: {
			super.onButton(id, repeatCount);
			break;
		}
		}
	}

	public final void draw(final Painter c) {
		Game.resetClip(c);
		Assets.drawBox(c, super.originX - 2, super.originY - 2, super.layoutWidth + 2, super.height + 2, (byte) 1, 2);
		c.setClip(super.originX, super.originY, super.layoutWidth, super.height);
		c.translate(0, -super.scroller.scrollY);
		// Drawing starts one row above the scroll position and covers one screenful plus two rows.
		// The loop skips indices that fall outside the list.
		final int startRow = super.scroller.scrollY / super.cellHeight - 1;
		final int endRow = startRow + super.height / super.cellHeight + 2;
		for (int rowIndex = startRow; rowIndex < endRow; ++rowIndex) {
			if (rowIndex >= 0 && rowIndex < this.items.size()) {
				Item item;
				(item = (Item)this.items.get(rowIndex)).drawIcon(c, super.originX + super.cellHeight / 2, super.originY + super.cellHeight / 2 + rowIndex * super.cellHeight, super.cellHeight - 3);
				item.drawCount(c, super.originX + super.cellHeight / 2, super.originY + super.cellHeight / 2 + rowIndex * super.cellHeight, super.cellHeight - 2, 1);
				item.drawLevel(c, super.originX + super.cellHeight / 2, super.originY + super.cellHeight / 2 + rowIndex * super.cellHeight, super.cellHeight - 2, 1);
				Assets.drawSlot(c, super.originX + 1, super.originY + 1 + super.cellHeight / 2 - super.cellHeight / 2 + rowIndex * super.cellHeight, super.cellHeight - 3,
						super.cellHeight - 3);
				// The selected slot gets a white inner frame and a coloured outer frame one pixel
				// larger.
				if (rowIndex == super.selectedIndex) {
					c.setColor(-1);
					c.drawRect(super.originX + 1, super.originY + super.cellHeight / 2 - super.cellHeight / 2 + 1 + rowIndex * super.cellHeight, super.cellHeight - 4,
							super.cellHeight - 4);
					c.setColor(-2423758);
					c.drawRect(super.originX, super.originY + super.cellHeight / 2 - super.cellHeight / 2 + rowIndex * super.cellHeight, super.cellHeight - 2, super.cellHeight - 2);
				}
			}
		}
		Game.resetClip(c);
		if (selectedItem != null) {
			Panel4.drawItemInfo(c, selectedItem, cachedPanel, (byte) 0, this.popupX, this.popupY, this.popupWidth, this.popupHeight, false, null, 0);
		}
		if (!Game.settings.softKeysHidden) {
			this.drawSoftKeys(c);
		}
		if (super.children != null) {
			for (int i = 0; i < super.children.size(); ++i) {
				final MenuItem button;
				(button = (MenuItem)super.children.get(i)).draw(c, button.posX, button.posY);
			}
		}
	}

	public final void onUpdate() {
		if (super.scroller != null) {
			super.scroller.update();
		}
		this.handleInput();
		this.onTouch();
	}

	public final void handleInput() {
		boolean update = false;
		if (Game.isKeyPressed(1)) {
			--super.selectedIndex;
			Game.consumeKey(1);
			update = true;
		}
		else if (Game.isKeyPressed(3)) {
			++super.selectedIndex;
			Game.consumeKey(3);
			update = true;
		}
		if (update) {
			super.selectedIndex = Assets.clampIndex(super.selectedIndex, this.items.size() - 1, false);
			this.refresh();
			// The scroll target is (selectedIndex + 1) * cellHeight minus half of layoutWidth.
			super.scroller.scrollTo((super.selectedIndex + 1) * super.cellHeight - super.layoutWidth / 2);
		}
		super.handleInput();
		this.processButtons();
	}

	public final void onTouch() {
		super.scroller.handlePointer();
		if (Game.wasTappedIn(super.originX, super.originY, super.layoutWidth, super.height)) {
			final int rowIndex;
			// The row index adds the scroll offset back to the pointer position. Tapping the row
			// that is already selected activates the select button, so the first tap selects and
			// the second confirms.
			if ((rowIndex = (Game.pointerY - super.originY + super.scroller.scrollY) / super.cellHeight) == super.selectedIndex) {
				super.selectButton.activate();
			}
			else if (rowIndex >= 0 && rowIndex < this.items.size()) {
				super.selectedIndex = rowIndex;
				this.refresh();
			}
			Game.pointerPending = false;
		}
		// Every tap inside the list is consumed, and a pointer still pending outside the list is
		// passed to the parent screen.
		if (Game.pointerPending && !Game.isPointerIn(super.originX, super.originY, super.layoutWidth, super.height)) {
			super.parentScreen.onTouch();
		}
	}

	public final void refresh() {
		// An index outside the list clears selectedItem, while a null entry at a valid index keeps
		// the previous item.
		if (super.selectedIndex >= 0 && super.selectedIndex < this.items.size()) {
			final Item item;
			if ((item = (Item)this.items.get(super.selectedIndex)) != null) {
				this.selectedItem = item;
				this.cachedPanel = Item.describe(this.selectedItem);
				// Because popupWidth stays 100, the panel centre sits cellHeight + 52 pixels left
				// of originX for anchor 0, and 2*cellHeight + 50 pixels to its right otherwise.
				int dx = (super.cellHeight << 1) + this.popupWidth / 2;
				if (this.anchor == 0) {
					dx = -super.cellHeight - this.popupWidth / 2 - 2;
				}
				final int x = super.originX + dx;
				final int y = super.originY;
				int w = this.popupWidth;
				int h = this.popupHeight;
				if (this.selectedItem != null) {
					// The item's own panel size replaces the default of 100 by 40.
					w = this.selectedItem.panelWidth;
					h = this.selectedItem.panelHeight;
				}
				// keep the info panel inside the screen and above the bottom bar
				this.popupX = x - w / 2;
				if (this.popupX + w > GameCanvas.width - 8) {
					this.popupX = GameCanvas.width - w - 8;
				}
				// The right edge is clamped first and the left edge second, so a panel wider than
				// the screen starts at 8. For example, with a canvas width of 240, w 120 and x
				// 200, popupX is 140; that overflows the limit of 232, so popupX becomes 112.
				if (this.popupX < 8) {
					this.popupX = 8;
				}
				this.popupY = y;
				if (this.popupY + h > GameCanvas.height - Game.barHeight - 8) {
					this.popupY = GameCanvas.height - Game.barHeight - h - 8;
				}
				if (this.popupY < 8) {
					this.popupY = 8;
				}
			}
			return;
		}
		this.selectedItem = null;
	}
}
