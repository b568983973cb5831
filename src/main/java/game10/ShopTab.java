/*
 * Scrollable grid of shop items, columns wide, with a DragScroller for vertical drags and a
 * scrollbar. Selection lives in the inherited selectedIndex. Key and touch handlers move it,
 * resetSelection scrolls to it, and setItems turns the subclass's createItems list into soft keys
 * or touch buttons. Static flags let other code ask for a sort on the next reloadItems
 * (refreshPending) or for the item matching lastSelected to be chosen again on the next update
 * (pendingSelect). The empty methods are hooks for subclasses.
 */
package game10;

public class ShopTab extends Panel4 {

	public ObjectList shopItems = new ObjectList("MainTabShop.vecShop");

	public ObjectList infoItems = new ObjectList("MainTabShop.vecInfoSS");

	private ObjectList overlayItems = new ObjectList();

	public Item selectedItem;

	public static Item lastSelected;

	public static boolean pendingSelect = false;

	public byte stateCode = 0;

	public MenuButton primaryButton;

	public MenuButton secondaryButton;

	public ChoiceDialog pane;

	/**
	 * Shared by every tab. clears sets it to 0 and cinitclone sets it back to 5, so cinitclone has
	 * to run before a grid is built or drawn again.
	 */
	public static int columns = 5;

	public static int scrollOffset;

	public DragScroller scroller;

	public Divider scrollbar = new Divider();

	public static boolean refreshPending = false;

	public int cooldown = 0;

	public static ShopTab instance;

	public ShopTab(final String title, final ObjectList items, final int count, final int x) {
		ShopTab.instance = this;
		this.title = title;
		this.shopItems = items;
		gridWidth = Panel4.cellSize * ShopTab.columns;
		super.gridX = x + Panel4.panelWidth / 2 - gridWidth / 2 + 10;
		super.gridY = Panel4.panelTop + 32;
		this.slotCount = count;
		// Row count rounded up: 12 slots in 5 columns give 11 / 5 + 1 = 3 rows. The scroll limit
		// is the rows' height less the view, plus padding, and the scroller raises a negative
		// limit to 0.
		final int contentHeight = (count - 1) / ShopTab.columns + 1;
		this.scroller = new DragScroller(super.gridX, super.gridY, gridWidth, gridHeight, 0, 0,
				contentHeight * Panel4.cellSize - gridHeight + gridPadding, true);
		this.scrollbar.setBounds(super.gridX + gridWidth + gridPadding, super.gridY + gridPadding / 2,
				gridHeight - (gridPadding << 1), -7967666);
	}

	public final void reloadItems() {
		infoVisible = false;
		infoScroll = 0;
		// Sorting runs before the buttons are built, so the buttons refer to the item at the new
		// index.
		if (ShopTab.refreshPending) {
			this.shopItems = Item.sortItems(this.shopItems);
			ShopTab.refreshPending = false;
		}
		// With key navigation the first item is always selected and its buttons built. On touch
		// screens nothing is selected unless stateCode is 101.
		if (Game.isKeyNavigation()) {
			selectedIndex = 0;
			if (this.shopItems.size() > 0) {
				this.setItems(this.createItems());
			}
		} else {
			selectedIndex = -1;
			this.setItems(null);
			this.selectedItem = null;
			if (this.stateCode == 101) {
				selectedIndex = 0;
				if (this.shopItems.size() > 0) {
					this.setItems(this.createItems());
				}
			}
		}
	}

	public final void render(final Painter c) {
		Game.resetClip(c);
		Assets.drawFrame(c, super.gridX, super.gridY, gridWidth, gridHeight - gridPadding, (byte) 0, 3);
		c.setClip(super.gridX - 1, super.gridY + 1, gridWidth + 2, gridHeight - 1 - gridPadding);
		c.translate(super.gridX, super.gridY);
		// Drawing below uses grid-local coordinates, shifted up by the scroll position.
		c.translate(0, -this.scroller.position);
		// Index i sits at column i % columns and row i / columns. A row with top t is drawn when t
		// + cellSize - 2 >= position and t + 2 <= position + visible height.
		for (int i = 0; i < this.shopItems.size(); ++i) {
			// only cells inside the visible scroll window are drawn
			if (i / ShopTab.columns * Panel4.cellSize + Panel4.cellSize / 2 + Panel4.cellSize / 2 - 2 >= this.scroller.position
					&& i / ShopTab.columns * Panel4.cellSize + Panel4.cellSize / 2 - Panel4.cellSize / 2 + 2 <= this.scroller.position
							+ (gridHeight - 1 - gridPadding)) {
				final Item itm = (Item) this.shopItems.get(i);
				if (itm.itemType == 3 || itm.itemType == 102 || itm.itemType == 103) {
					itm.drawTypeIcon(c, i % ShopTab.columns * Panel4.cellSize + Panel4.cellSize / 2,
							i / ShopTab.columns * Panel4.cellSize + Panel4.cellSize / 2, Panel4.cellSize);
				}
				itm.drawItem(c, i % ShopTab.columns * Panel4.cellSize + Panel4.cellSize / 2,
						i / ShopTab.columns * Panel4.cellSize + Panel4.cellSize / 2, Panel4.cellSize);
				if (itm.itemType == 4 && viewMode == 0) {
					final CounterEntry counter = CounterEntry.forValue(itm.attackPower);
					counter.draw(c, i % ShopTab.columns * Panel4.cellSize + 1, i / ShopTab.columns * Panel4.cellSize + 1,
							Panel4.cellSize - 1);
				}
				this.drawItem(c, itm, i % ShopTab.columns * Panel4.cellSize + Panel4.cellSize - 1,
						i / ShopTab.columns * Panel4.cellSize + Panel4.cellSize - 1);
				if (selectedIndex == i && MenuScreen2.isStateActive((byte) 1)) {
					c.setColor(-1);
					c.drawRect(i % ShopTab.columns * Panel4.cellSize + 1, i / ShopTab.columns * Panel4.cellSize + 1,
							Panel4.cellSize - 2, Panel4.cellSize - 2);
					if (!Game.lowDetail) {
						c.drawRect(i % ShopTab.columns * Panel4.cellSize + 2, i / ShopTab.columns * Panel4.cellSize + 2,
								Panel4.cellSize - 4, Panel4.cellSize - 4);
					}
				}
			}
		}
		// fill the rest of the last row with empty slots
		if (this.slotCount % ShopTab.columns != 0) {
			// With 12 slots and 5 columns, 2 slots fill the last row, so indexes 12 to 14 get the
			// empty-slot image.
			for (int i = this.slotCount; i < this.slotCount + (ShopTab.columns - this.slotCount % ShopTab.columns); ++i) {
				c.drawRegion(Assets.emptySlotImage, 0, 0, Panel4.cellSize - 1, Panel4.cellSize - 1, 0,
						i % ShopTab.columns * Panel4.cellSize + 1, i / ShopTab.columns * Panel4.cellSize + 1, 0);
			}
		}
		c.setColor(-2701384);
		// columns - 1 vertical lines between cells, then rows + 1 horizontal lines, all spanning
		// every row.
		for (int i = 0; i < ShopTab.columns - 1; ++i) {
			c.fillRect(Panel4.cellSize + i * Panel4.cellSize, 1, 1,
					Panel4.cellSize * ((this.slotCount - 1) / ShopTab.columns + 1));
		}
		for (int i = 0; i <= (this.slotCount - 1) / ShopTab.columns + 1; ++i) {
			c.fillRect(1, i * Panel4.cellSize, gridWidth - 1, 1);
		}
		Game.resetClip(c);
		c.setColor(-9811158);
		c.drawRect(super.gridX, super.gridY + 2, 0, gridHeight - gridPadding - 4);
		this.drawOverlay(c, Panel4.panelLeft + 22, Panel4.panelTop + Panel4.panelHeight - 22);
		// Scrollbar, info popup and touch buttons draw only while state 1 is active, after the
		// clip reset, so the grid clip does not cut them.
		if (MenuScreen2.isStateActive((byte) 1)) {
			if (this.scroller.maxOffset > 0) {
				this.scrollbar.draw(c);
			}
			if (infoVisible && this.selectedItem != null) {
				drawItemInfo(c, this.selectedItem, this.infoItems, (byte) 0, infoX, infoY, false, null,
						InventoryTab.infoFrame);
				if (this.secondaryButton != null) {
					this.secondaryButton.drawWithHover(c, this.secondaryButton.posX, this.secondaryButton.posY);
				}
			}
			if (this.overlayItems != null && Game.touchButtonsVisible()) {
				for (int i = 0; i < this.overlayItems.size(); ++i) {
					final MenuButton owner = (MenuButton) this.overlayItems.get(i);
					owner.drawAt(c, owner.posX, owner.posY);
				}
			}
			super.render(c);
		}
	}

	public void drawItem(final Painter c, final Item m, final int n, final int n2) {
	}

	public void drawOverlay(final Painter c, final int n, final int n2) {
	}

	public final void update() {
		// Position before tick, used to tell whether this frame scrolled; any scroll or drag hides
		// the info popup.
		final int n = this.scroller.position;
		this.scroller.tick();
		this.scrollbar.setScroll(this.scroller.position, this.scroller.maxOffset);
		if (this.scroller.position != n || this.scroller.dragging) {
			infoVisible = false;
		} else if (this.selectedItem != null) {
			this.updateInfo();
		}
		// A dirty selected item drops the selection and passes the index through clampIndex again.
		if (this.selectedItem != null && this.selectedItem.isDirty) {
			this.selectedItem = null;
			this.resetSelection();
		}
		// Matches by itemType and itemId rather than by object, so a different object holding the
		// same item is found; it runs only while something is selected.
		if (ShopTab.pendingSelect) {
			ShopTab.pendingSelect = false;
			if (this.selectedItem != null && ShopTab.lastSelected != null) {
				for (int i = 0; i < this.shopItems.size(); ++i) {
					final Item itm = (Item) this.shopItems.get(i);
					if (itm.itemType == ShopTab.lastSelected.itemType && itm.itemId == ShopTab.lastSelected.itemId) {
						selectedIndex = i;
						this.syncSelection();
						break;
					}
				}
			}
		}
		this.updateExtra();
		if (this.cooldown > 0) {
			--this.cooldown;
		}
	}

	public void updateExtra() {
	}

	public final void handleKeys() {
		boolean selectionChanged = false;
		if (Game.isKeyPressed(0)) {
			// Left from the first column hands focus out of the grid through state 0 instead of
			// wrapping to the row above.
			if (selectedIndex % ShopTab.columns == 0) {
				MenuScreen2.setStateValue((byte) 0);
			} else {
				--selectedIndex;
			}
			Game.releaseKey(0);
			selectionChanged = true;
		} else if (Game.isKeyPressed(2)) {
			// Right has no bound here; resetSelection passes the index through Assets.clampIndex
			// against the last index.
			++selectedIndex;
			Game.releaseKey(2);
			selectionChanged = true;
		} else if (Game.isKeyPressed(1)) {
			if (selectedIndex >= ShopTab.columns) {
				selectedIndex -= ShopTab.columns;
			}
			Game.releaseKey(1);
			selectionChanged = true;
		} else if (Game.isKeyPressed(3)) {
			// Down moves a full row only when the target index exists.
			if (selectedIndex < this.shopItems.size() - ShopTab.columns) {
				selectedIndex += ShopTab.columns;
			}
			Game.releaseKey(3);
			selectionChanged = true;
		}
		if (selectionChanged) {
			this.resetSelection();
		}
		super.handleKeys();
		this.updateScroll();
	}

	public final void handleTouch() {
		// Drag state updates first, so a tap maps through the current scroll position.
		this.scroller.updateY();
		if (Game.pointerIn(super.gridX, super.gridY, gridWidth, gridHeight)) {
			// With cellSize 40, gridX 10, gridY 50, position 60 and pointer (95, 80): column 2,
			// row (30 + 60) / 40 = 2, index 12.
			final int col = (Game.pointerX - super.gridX) / Panel4.cellSize;
			final int row = (Game.pointerY - super.gridY + this.scroller.position) / Panel4.cellSize;
			final int clickedIdx = row * ShopTab.columns + col;
			final int count = this.shopItems.size();
			if (clickedIdx >= 0 && clickedIdx < count) {
				Game.clickPending = false;
				// Tapping the selected cell again runs primaryButton; tapping another cell selects
				// it and rebuilds its buttons.
				if (clickedIdx != selectedIndex) {
					infoVisible = false;
					selectedIndex = clickedIdx;
					this.setItems(this.createItems());
				} else {
					this.primaryButton.activate();
				}
				if (!MenuScreen2.isStateActive((byte) 1)) {
					MenuScreen2.setStateValue((byte) 1);
				}
			} else {
				// A tap on a cell past the last item clears the selection.
				this.selectedItem = null;
				infoVisible = false;
				selectedIndex = -1;
				this.setItems(null);
			}
		}
		if (this.overlayItems != null) {
			for (int i = 0; i < this.overlayItems.size(); ++i) {
				final MenuButton b = (MenuButton) this.overlayItems.get(i);
				b.updateInput();
			}
		}
		if (infoVisible && this.secondaryButton != null) {
			this.secondaryButton.updateInput();
		}
		super.handleTouch();
	}

	public ObjectList createItems() {
		return null;
	}

	public final void setItems(final ObjectList list) {
		// Soft keys and overlay buttons are reset first, so a null list leaves the tab with no
		// actions.
		super.rightSoftKey = null;
		super.leftSoftKey = null;
		this.overlayItems.clear();
		if (list == null) {
			return;
		}
		final MenuButton b = this.createPrimaryButton();
		if (b != null) {
			list.add(b);
		}
		// With more than two actions only primaryButton is shown, as a touch button at slot 0 or
		// as the left soft key.
		if (list.size() > 2) {
			if (Game.touchScreen) {
				this.primaryButton = Assets.placeButton(this.primaryButton, 0);
				this.overlayItems.add(this.primaryButton);
				super.firstTouchButton = this.primaryButton;
			} else {
				super.leftSoftKey = this.primaryButton;
			}
		} else if (Game.touchScreen) {
			// overlayItems now refers to the caller's list, so the next setItems clears that list.
			this.overlayItems = list;
			for (int i = 0; i < this.overlayItems.size(); ++i) {
				final MenuButton b2 = (MenuButton) this.overlayItems.get(i);
				final MenuButton b3 = Assets.placeButton(b2, i);
				if (i == 0) {
					super.firstTouchButton = b3;
				}
				if (i == 1) {
					super.secondTouchButton = b3;
				}
			}
		} else {
			for (int i = 0; i < list.size(); ++i) {
				final MenuButton b2 = (MenuButton) list.get(i);
				if (i == 0) {
					super.leftSoftKey = b2;
				}
				if (i == 1) {
					super.rightSoftKey = b2;
				}
			}
		}
	}

	public MenuButton createPrimaryButton() {
		return null;
	}

	public final void drawSelection() {
		// The popup goes right of the panel, level with the on-screen bottom of the selected row:
		// gridY + (row + 1) * cellSize - position + 4.
		showItemPopup(this.selectedItem, super.gridX + Panel4.panelWidth, super.gridY
				+ (selectedIndex / ShopTab.columns + 1) * Panel4.cellSize - this.scroller.position + 4);
		if (Game.touchScreen) {
			this.drawExtra();
		}
	}

	public void drawExtra() {
	}

	public final void syncSelection() {
		final Item newItem = (Item) this.shopItems.get(selectedIndex);
		// Replaces selectedItem only when one is already selected and a different object sits at
		// selectedIndex, and hides the info for the new item.
		if (newItem != null && this.selectedItem != null && newItem != this.selectedItem) {
			this.selectedItem = newItem;
			infoVisible = false;
		}
	}

	public final void resetSelection() {
		infoVisible = false;
		selectedIndex = Assets.clampIndex(selectedIndex, this.shopItems.size() - 1, false);
		// Puts the selected row's bottom at mid-view and setOffset clamps it. Index 12 in 5
		// columns is row 2; with cellSize 40 and gridHeight 160 the target is 120 - 80 = 40.
		this.scroller.setOffset((selectedIndex / ShopTab.columns + 1) * Panel4.cellSize - gridHeight / 2);
		if (selectedIndex >= 0) {
			this.setItems(this.createItems());
		}
	}

	/**
	 * Resets shared statics, columns included, to 0; cinitclone restores the defaults.
	 */
	public static void clears() {
		ShopTab.lastSelected = null;
		ShopTab.pendingSelect = false;
		ShopTab.columns = 0;
		ShopTab.scrollOffset = 0;
		ShopTab.refreshPending = false;
		ShopTab.instance = null;
	}

	static {
		Static.regClass(34);
		cinitclone();
	}

	public static void cinitclone() {
		ShopTab.pendingSelect = false;
		ShopTab.columns = 5;
		ShopTab.refreshPending = false;
	}
}
