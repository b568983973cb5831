/*
 * Lays the items out in a grid columnCount cells wide inside a clipped panel and scrolls it
 * vertically with a ScrollDragger, whose maxOffset comes from the row count. update animates the
 * scroll, hides the popup while the grid moves and applies cross-tab select requests. handleKeys
 * and handleTouch move selectedIndex and then rebuild the action buttons through
 * setItems(createItemList()), and subclasses supply the buttons and extra drawing through the
 * empty hook methods. selectPending, targetItem and sortPending are static, so a request set by
 * one tab is served by whichever tab updates next.
 */
package game4;

/**
 * ShopTab - Scrollable item grid panel base class.
 *
 * Handles grid layout, item selection, drag scrolling
 * and the action buttons of the selected item.
 */
public class ShopTab extends ActorBase {
	/** Current items */
	public ObjectList items = new ObjectList("MainTabShop.vecShop");
	/** Info slots */
	public ObjectList infoSlots = new ObjectList("MainTabShop.vecInfoSS");
	/** Child button slots */
	private ObjectList childSlots = new ObjectList();
	/** Selected item */
	public Item selected;
	/** Item to select once selectPending is set (shared between tabs) */
	public static Item targetItem;
	/** Select pending flag */
	public static boolean selectPending;
	/** Tab state */
	public byte state = 0;
	/** Active button */
	public Button activeSlot;
	/** Button drawn and updated while the info popup is shown */
	public Button hoverSlot;
	/** Parent panel */
	public Dialog parentPanel;
	/** Grid columns */
	public static int columnCount;
	public static int maxRows;
	/** Scroll manager */
	public ScrollDragger scroller;
	/**
	 * Acts as the scroll indicator: update sets its progress from the scroller, and draw shows it
	 * only when there is something to scroll.
	 */
	public Bar background = new Bar();
	/** Sort items request */
	public static boolean sortPending;
	/** Counter decremented once per update */
	public int cooldown = 0;
	public static ShopTab instance;

	static {
		Static.regClass(34);
		initStatics();
	}

	public static void initStatics() {
		selectPending = false;
		columnCount = 5;
		sortPending = false;
	}

	/**
	 * Create shop tab with items and scroll.
	 */
	public ShopTab(String title, ObjectList itemList, int itemCount, int centerX) {
		instance = this;

		this.title = title;
		items = itemList;
		panelWidth = ActorBase.cellSize * columnCount;

		// Centres the grid on centerX within the frame width, then shifts it 10 px to the right.
		super.posX = centerX + ActorBase.frameWidth / 2 - panelWidth / 2
				+ 10;
		super.posY = ActorBase.frameY + 32;

		this.itemCount = itemCount;
		// Rounds up: 12 items in 5 columns give 11 / 5 + 1 = 3 rows, and 0 items still count as 1
		// row because -1 / 5 is 0.
		int rowCount = (itemCount - 1) / columnCount + 1;
		// This value is the maximum scroll offset, whatever its name suggests: grid height minus
		// visible height plus margin, which the scroller turns into 0 when the grid fits.
		int rowHeight = ActorBase.cellSize * rowCount - panelHeight + margin;
		scroller = new ScrollDragger(super.posX, super.posY, panelWidth,
				panelHeight, 0, 0, rowHeight, true);

		background.setBounds(super.posX + panelWidth + margin, super.posY
				+ margin / 2, panelHeight - (margin << 1),
				-7967666);
	}

	/**
	 * Reset selection and action buttons; sort items if requested.
	 */
	public final void refreshItems() {
		popupShown = false;
		lastIndex = 0;
		// Sorting runs before the action buttons are rebuilt, so the buttons are built against the
		// sorted list.
		if (sortPending) {
			// Clearing the flag means each request sorts only once.
			items = Item.sortItems(items);
			sortPending = false;
		}
		// When inactive, the selection and buttons are cleared, except in state 101, where the
		// first item is still selected.
		if (GameState.isActive()) {
			selectedIndex = 0;
			if (items.size() > 0) {
				setItems(createItemList());
			}
		} else {
			selectedIndex = -1;
			setItems(null);
			selected = null;
			if (state == 101) {
				selectedIndex = 0;
				if (items.size() > 0) {
					setItems(createItemList());
				}
			}
		}
	}

	/**
	 * Draw items in grid with scroll.
	 */
	public final void draw(ScreenGraphics g) {
		GameState.setGraphics(g);

		Widget.drawPanel(g, super.posX, super.posY, panelWidth, panelHeight
				- margin, (byte) 0, 3);

		g.setClipRect(super.posX - 1, super.posY + 1, panelWidth + 2,
				panelHeight - 1 - margin);
		// After these translations, cells are drawn in grid coordinates: cell i sits at column i %
		// columnCount and row i / columnCount.
		g.translate(super.posX, super.posY);
		g.translate(0, -this.scroller.offset);

		for (int i = 0; i < items.size(); i++) {
			// Rows wholly outside the visible band, allowing 2 px of slack, are skipped: with
			// cellSize 30 and offset 45, row 0 ends at 28 < 45 and is skipped, while row 1 is
			// drawn.
			if ((i / columnCount) * ActorBase.cellSize
					+ ActorBase.cellSize
					/ 2 + ActorBase.cellSize
					/ 2 - 2 < this.scroller.offset || (i / columnCount)
					* ActorBase.cellSize + ActorBase.cellSize
					/ 2 - ActorBase.cellSize
					/ 2 + 2 > this.scroller.offset
					+ (panelHeight - 1 - margin)) {
				continue;
			}

			Item item = (Item) items.get(i);

			// Types 3, 102 and 103 get a frame drawn under the item.
			if (item.type == 3 || item.type == 102
					|| item.type == 103) {
				item.drawFrame(
						g,
						((i % columnCount) * ActorBase.cellSize)
								+ (ActorBase.cellSize / 2),
						((i / columnCount) * ActorBase.cellSize)
								+ (ActorBase.cellSize / 2),
								ActorBase.cellSize);
			}
			item.draw(
					g,
					((i % columnCount) * ActorBase.cellSize)
							+ (ActorBase.cellSize / 2),
							((i / columnCount) * ActorBase.cellSize)
							+ (ActorBase.cellSize / 2),
							ActorBase.cellSize);

			if (item.type == 4
					&& viewMode == 0) {
				CounterEntry.find(item.hp).draw(
						g,
						((i % columnCount) * ActorBase.cellSize)
								+ 1,
								((i / columnCount) * ActorBase.cellSize)
								+ 1,
								ActorBase.cellSize
								- 1);
			}

			drawItemOverlay(
					g,
					item,
					((i % columnCount) * ActorBase.cellSize)
							+ ActorBase.cellSize - 1,
							((i / columnCount) * ActorBase.cellSize)
							+ ActorBase.cellSize - 1);

			// The selection outline is drawn only while state flag 1 is set, and it is doubled
			// unless the layout is compact.
			if (selectedIndex == i
					&& NavigableScreen.isStateFlagSet((byte) 1)) {
				g.setColor(-1);
				g.drawRect(((i % columnCount) * ActorBase.cellSize)
						+ 1, ((i / columnCount) * ActorBase.cellSize)
						+ 1, ActorBase.cellSize - 2,
						ActorBase.cellSize - 2);

				if (!GameState.compact) {
					g.drawRect(
							((i % columnCount) * ActorBase.cellSize)
									+ 2,
									((i / columnCount) * ActorBase.cellSize)
									+ 2,
									ActorBase.cellSize - 4,
									ActorBase.cellSize - 4);
				}
			}
		}

		// Fill the unused cells of the last row
		if ((this.itemCount % columnCount) != 0) {
			// With 12 items in 5 columns, 12 % 5 = 2, so cells 12, 13 and 14 are filled.
			for (int i = this.itemCount; i < this.itemCount
					+ (columnCount - (this.itemCount % columnCount)); i++) {
				g.drawRegion(
						Widget.highlightImage,
						0,
						0,
						ActorBase.cellSize
								- 1,
								ActorBase.cellSize
								- 1,
								0,
								((i % columnCount)
										* ActorBase.cellSize)
										+ 1,
										((i / columnCount)
												* ActorBase.cellSize)
												+ 1, 0);
			}
		}

		g.setColor(-2701384);
		// columnCount - 1 inner vertical lines span every row, and rows + 1 horizontal lines close
		// the top and bottom.
		for (int i = 0; i < columnCount - 1; i++) {
			g.fillRect(ActorBase.cellSize
					+ (i * ActorBase.cellSize), 1,
					1,
					(((this.itemCount - 1) / columnCount) + 1)
					* ActorBase.cellSize);
		}
		for (int i = 0; i <= ((this.itemCount - 1) / columnCount) + 1; i++) {
			g.fillRect(1, i
					* ActorBase.cellSize, panelWidth
					- 1, 1);
		}

		GameState.setGraphics(g);
		g.setColor(-9811158);

		g.drawRect(super.posX, super.posY + 2, 0, panelHeight
				- margin - 4);
		drawHeader(g, ActorBase.frameX
				+ 22, ActorBase.frameY
				+ ActorBase.frameHeight - 22);

		// The scroll bar, popup, child buttons and the base class drawing appear only while state
		// flag 1 is set.
		if (NavigableScreen.isStateFlagSet((byte) 1)) {
			if (this.scroller.maxOffset > 0) {
				background.draw(g);
			}

			if (popupShown && selected != null) {
				drawItemPanel(g, selected, infoSlots,
						(byte) 0, popupAnchor,
						defaultStyle, false, null,
						ItemPopup.style);

				if (hoverSlot != null) {
					hoverSlot.drawAt(g, hoverSlot.posX, hoverSlot.posY);
				}
			}

			if (childSlots != null && GameState.isItemsVisible()) {
				for (int i = 0; i < childSlots.size(); i++) {
					Button slot = (Button) childSlots
							.get(i);
					slot.draw(g, slot.posX, slot.posY);
				}
			}

			super.draw(g);
		}
	}

	public void drawItemOverlay(ScreenGraphics g, Item item, int x, int y) {
	}

	public void drawHeader(ScreenGraphics g, int x, int y) {
	}

	/**
	 * Update - handle scrolling and sync selection.
	 */
	public final void update() {
		// The offset is taken before animateScroll so that a moving scroll can be told apart from
		// a settled one.
		int prevOffset = scroller.offset;

		scroller.animateScroll();
		background.setProgress(scroller.offset,
				scroller.maxOffset);

		// The selection is refreshed only while the grid is still; any movement hides the popup,
		// which is anchored to the cell's screen position.
		if (scroller.offset == prevOffset
				&& !scroller.dragging) {
			if (this.selected != null) {
				refreshSelection();
			}
		} else {
			popupShown = false;
		}

		if (this.selected != null && this.selected.hidden) {
			this.selected = null;
			resetSelection();
		}

		if (selectPending) {
			// The request is used up even when no match is found, and it applies only when
			// something is already selected; matching goes by type and itemId, so a different
			// instance of the same item is found.
			selectPending = false;

			if (this.selected != null && targetItem != null) {
				for (int i = 0; i < this.items.size(); i++) {
					Item item = (Item) this.items.get(i);

					if (item.type == targetItem.type
							&& item.itemId == targetItem.itemId) {
						this.selectedIndex = i;
						syncSelection();
						break;
					}
				}
			}
		}

		updateExtra();

		if (cooldown > 0) {
			cooldown--;
		}
	}

	public void updateExtra() {
	}

	/**
	 * Handle key input for grid navigation.
	 */
	public final void handleKeys() {
		boolean needRefresh = false;

		if (GameState.isKeyPressed(0)) {
			// Left at the first column sets state flag 0 instead of moving to the previous row.
			if (selectedIndex
					% columnCount == 0) {
				NavigableScreen.setStateFlag((byte) 0);
			} else {
				this.selectedIndex--;
			}
			GameState.consumeKey(0);
			needRefresh = true;
		} else if (GameState.isKeyPressed(2)) {
			// Right has no bound here; resetSelection passes the index through Widget.clampIndex
			// with items.size() - 1.
			this.selectedIndex++;
			GameState.consumeKey(2);
			needRefresh = true;
		} else if (GameState.isKeyPressed(1)) {
			if (selectedIndex >= columnCount) {
				this.selectedIndex -= columnCount;
			}
			GameState.consumeKey(1);
			needRefresh = true;
		} else if (GameState.isKeyPressed(3)) {
			// Down moves only when a full row lies below: with 12 items in 5 columns, index 6 goes
			// to 11 and index 7 stays.
			if (selectedIndex < items.size() - columnCount) {
				this.selectedIndex += columnCount;
			}
			GameState.consumeKey(3);
			needRefresh = true;
		}

		if (needRefresh) {
			resetSelection();
		}

		super.handleKeys();
		refreshLayout();
	}

	/**
	 * Handle touch events and update touchables.
	 */
	public final void handleTouch() {
		// The drag is updated first so the hit test below uses the current scroll offset.
		scroller.updateVerticalDrag();

		if (GameState.touchInRegion(super.posX, super.posY,
				panelWidth, panelHeight)) {
			// Finds the cell from the touch in grid coordinates: cellSize 30, posX 10, posY 40,
			// offset 45 and a touch at (75, 70) give column 2, row 2 and index 12.
			int gridCol = (GameState.touchX - super.posX)
					/ ActorBase.cellSize;
			int gridRow = ((GameState.touchY - super.posY) + scroller.offset)
					/ ActorBase.cellSize;
			int index = gridCol + (gridRow * columnCount);
			int count = items.size();

			if (index >= 0 && index < count) {
				GameState.tapConsumed = false;
				// A tap on the cell that is already selected clicks activeSlot; a tap on another
				// cell only selects it.
				if (index == selectedIndex) {
					activeSlot.click();
				} else {
					popupShown = false;
					selectedIndex = index;
					setItems(createItemList());
				}

				if (!NavigableScreen.isStateFlagSet((byte) 1)) {
					NavigableScreen.setStateFlag((byte) 1);
				}
			} else {
				// A touch on an empty cell of the panel clears the selection and the buttons.
				selected = null;
				popupShown = false;
				selectedIndex = -1;
				setItems(null);
			}
		}

		if (childSlots != null) {
			for (int i = 0; i < childSlots.size(); i++) {
				Button slot = (Button) childSlots.get(i);
				slot.update();
			}
		}

		if (popupShown && hoverSlot != null) {
			hoverSlot.update();
		}

		super.handleTouch();
	}

	public ObjectList createItemList() {
		return null;
	}

	/**
	 * Sets menu buttons based on vector size.
	 * Handles single, dual, and multi-button layouts.
	 */
	public final void setItems(ObjectList itemList) {
		secondSlot = null;
		firstSlot = null;
		// All slots are cleared first, so a null list leaves no buttons.
		childSlots.clear();

		if (itemList == null) {
			return;
		}

		Button customSlot;

		if ((customSlot = createDefaultSlot()) != null) {
			itemList.add(customSlot);
		}

		// With more than two buttons, only activeSlot is shown directly: as a child slot on touch
		// layouts, or as firstSlot otherwise.
		if (itemList.size() > 2) {
			if (GameState.touchLayout) {
				activeSlot = prepareSlot(activeSlot, 0);
				childSlots.add(activeSlot);
				mainSlot = activeSlot;
			} else {
				firstSlot = activeSlot;
			}
		} else if (GameState.touchLayout) {
			// childSlots now refers to the passed list itself, not to a copy of it.
			childSlots = itemList;
			for (int i = 0; i < childSlots.size(); i++) {
				Button slot;
				slot = prepareSlot(
						(Button) childSlots.get(i), i);
				if (i == 0) {
					mainSlot = slot;
				}
				if (i == 1) {
					altSlot = slot;
				}
			}
		} else {
			for (int i = 0; i < itemList.size(); i++) {
				Button slot = (Button) itemList.get(i);
				if (i == 0) {
					firstSlot = slot;
				}
				if (i == 1) {
					secondSlot = slot;
				}
			}
		}
	}

	public Button createDefaultSlot() {
		return null;
	}

	/**
	 * Position the item info popup at the selected cell; on touch
	 * layouts also call onSelectionDrawn.
	 */
	public final void drawSelectedPopup() {
		// Places the popup right of the frame, just below the selected row on screen: index 7 in 5
		// columns is row 1, so with cellSize 30, posY 40 and offset 45 its y is 40 + 60 - 45 + 4 =
		// 59.
		setPopupPosition(selected,
				super.posX + ActorBase.frameWidth, super.posY
				+ ((selectedIndex / columnCount) + 1)
				* ActorBase.cellSize
				- scroller.offset + 4);

		if (GameState.touchLayout) {
			onSelectionDrawn();
		}
	}

	public void onSelectionDrawn() {
	}

	/**
	 * Sync selected item object from list.
	 */
	public final void syncSelection() {
		Item item;
		// This only replaces an existing selection, and only with a different object; when nothing
		// was selected, nothing becomes selected.
		if ((item = (Item) items
				.get(selectedIndex)) != null
						&& selected != null && item != selected) {
			selected = item;
			popupShown = false;
		}
	}

	/**
	 * Clamp the selection and scroll it into view.
	 */
	public final void resetSelection() {
		popupShown = false;
		selectedIndex = Widget.clampIndex(
				selectedIndex, items.size() - 1, false);
		// Scrolls so the bottom of the selected row sits at mid-panel: row 3, cellSize 30 and
		// panelHeight 120 give 120 - 60 = 60, which the scroller then clamps.
		scroller.setTargetOffset(((selectedIndex / columnCount) + 1)
				* ActorBase.cellSize
				- (panelHeight / 2));
		// Buttons are rebuilt only when the index is not negative.
		if (selectedIndex >= 0) {
			setItems(createItemList());
		}
	}

	public static void clearStatics() {
		targetItem = null;
		selectPending = false;
		// columnCount becomes 0 here, so initStatics must run again before any grid math divides
		// by it.
		columnCount = 0;
		maxRows = 0;
		sortPending = false;
		instance = null;
	}
}
