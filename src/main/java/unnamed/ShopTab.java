/*
 * A shop tab that lays out items in rows of columns cells, scrolled vertically by a Scroller. The
 * selected cell is highlighted, with its action buttons and detail popup drawn beside the grid.
 * Keys and taps change the shared BaseScreen.selectedIndex. Each change goes through resetScroll
 * or setItems, which rebuild the action buttons from createItems and createSelection. Those hooks
 * and paintItem, paintOverlay, updateExtra and drawExtra are empty or return null here and can be
 * overridden. Static flags ask for a re-sort on the next entry (refreshFlag) or a reselect of
 * lastItem on the next update (pendingRefresh).
 */
package unnamed;

public class ShopTab extends BaseScreen {
	/**
	 * Zeroes columns among the other statics; cinitclone must run again before any layout, since
	 * the grid math divides by columns.
	 */
	public static void clears() {
		lastItem = null;
		pendingRefresh = false;
		columns = 0;
		unusedCount = 0;
		refreshFlag = false;
		instance = null;
	}


	/**
	 * Restores the defaults, with five columns per row.
	 */
	public static void cinitclone() {
		pendingRefresh = false;
		columns = 5;
		refreshFlag = false;
	}

	public ObjectList items;
	public ObjectList infoItems;
	private ObjectList sprites;
	public Item selected;
	public static Item lastItem;
	public static boolean pendingRefresh;
	public byte mode;
	public Button actionButton;
	public Button secondButton;
	public Dialog container;
	public static int columns;
	public static int unusedCount;
	public Scroller scroller;
	public HeaderBar backdrop;
	public static boolean refreshFlag;
	public int cooldown;
	public static ShopTab instance;

	/**
	 * n is the slot count and n2 a horizontal shift; the grid is centred on the screen width, 10
	 * px to the right. panelHeight is read here without being assigned in this constructor.
	 */
	public ShopTab(final String title, final ObjectList objectList, final int n, final int n2) {
		// Both named lists are created first; items is then replaced by objectList, and infoItems
		// and sprites are kept.
		this.items = new ObjectList("MainTabShop.vecShop");
		this.infoItems = new ObjectList("MainTabShop.vecInfoSS");
		this.sprites = new ObjectList();
		this.mode = 0;
		this.cooldown = 0;
		this.backdrop = new HeaderBar();
		ShopTab.instance = this;
		this.title = title;
		this.items = objectList;
		this.panelWidth = BaseScreen.cellSize * ShopTab.columns;
		this.posX = n2 + BaseScreen.screenWidth / 2 - this.panelWidth / 2 + 10;
		this.posY = BaseScreen.headerHeight + 32;
		this.slotCount = n;
		int n3 = (n - 1) / ShopTab.columns + 1;
		// Rows are (n - 1)/columns + 1, so 12 slots in 5 columns make 3 rows. The scroll limit is
		// rows * cellSize - panelHeight + margin, raised to 0 if negative.
		this.scroller = new Scroller(this.posX, this.posY, this.panelWidth, this.panelHeight, 0, 0, n3 * BaseScreen.cellSize - this.panelHeight + margin, true);
		// The scroll bar sits just right of the panel, margin/2 down and shorter by two margins.
		this.backdrop.setBounds(this.posX + this.panelWidth + margin, this.posY + margin / 2, this.panelHeight - (margin << 1), -7967666);
	}

	@Override
	public final void onEnter() {
		detailOpen = false;
		BaseScreen.touchStart = 0;
		// Sorting is deferred to the next entry so a change flagged elsewhere is applied once,
		// then the flag is reset. It runs before the selection, so the items are built for the
		// item in the first slot of the sorted list.
		if (ShopTab.refreshFlag) {
			this.items = Item.sortItems(this.items);
			ShopTab.refreshFlag = false;
		}
		// When active, the first cell is selected. Otherwise the selection is cleared unless mode
		// is 101; an empty list skips setItems, leaving the buttons as they were.
		if (GameState3.isActive()) {
			selectedIndex = 0;
			if (this.items.size() > 0) {
				setItems(createItems());
			}
		} else {
			selectedIndex = -1;
			setItems(null);
			this.selected = null;
			if (this.mode == 101) {
				selectedIndex = 0;
				if (this.items.size() > 0) {
					setItems(createItems());
				}
			}
		}
	}

	@Override
	public final void paint(final ScreenGraphics screenGraphics) {
		GameState3.resetGraphics(screenGraphics);
		BaseHandler.drawPanel(screenGraphics, this.posX, this.posY, this.panelWidth, this.panelHeight - margin, (byte) 0, 3);
		// Clips to the panel interior, then translates so cell coordinates start at the grid
		// origin, shifted up by the scroll position.
		screenGraphics.setClip(this.posX - 1, this.posY + 1, this.panelWidth + 2, this.panelHeight - 1 - margin);
		screenGraphics.translate(this.posX, this.posY);
		screenGraphics.translate(0, -this.scroller.position);
		for (int i = 0; i < this.items.size(); ++i) {
			// only cells inside the visible scroll window are drawn
			if (i / ShopTab.columns * BaseScreen.cellSize + BaseScreen.cellSize / 2 + BaseScreen.cellSize / 2 - 2 >= this.scroller.position && i / ShopTab.columns * BaseScreen.cellSize + BaseScreen.cellSize / 2 - BaseScreen.cellSize / 2 + 2 <= this.scroller.position + (this.panelHeight - 1 - margin)) {
				// Cell i lies at column i % columns and row i / columns; with 5 columns, i = 7 is
				// centred at (2c + c/2, c + c/2) for cell size c.
				final Item item = (Item) this.items.get(i);
				// Categories 3, 102 and 103 get a slot background drawn before the item.
				if (item.category == 3 || item.category == 102 || item.category == 103) {
					item.drawSlot(screenGraphics, i % ShopTab.columns * BaseScreen.cellSize + BaseScreen.cellSize / 2, i / ShopTab.columns * BaseScreen.cellSize + BaseScreen.cellSize / 2, BaseScreen.cellSize);
				}
				item.draw(screenGraphics, i % ShopTab.columns * BaseScreen.cellSize + BaseScreen.cellSize / 2, i / ShopTab.columns * BaseScreen.cellSize + BaseScreen.cellSize / 2, BaseScreen.cellSize);
				// Category 4 items show a badge looked up by attackA, but only on tab 0.
				if (item.category == 4 && BaseScreen.tabIndex == 0) {
					ItemBadge.find(item.attackA).draw(screenGraphics, i % ShopTab.columns * BaseScreen.cellSize + 1, i / ShopTab.columns * BaseScreen.cellSize + 1, BaseScreen.cellSize - 1);
				}
				this.paintItem(screenGraphics, item, i % ShopTab.columns * BaseScreen.cellSize + BaseScreen.cellSize - 1, i / ShopTab.columns * BaseScreen.cellSize + BaseScreen.cellSize - 1);
				// The highlight shows only while mode 1 is active, with a second inner border
				// unless highlightOff is set.
				if (BaseScreen.selectedIndex == i && ModeScreen.isModeActive((byte) 1)) {
					screenGraphics.setColor(-1);
					screenGraphics.drawRect(i % ShopTab.columns * BaseScreen.cellSize + 1, i / ShopTab.columns * BaseScreen.cellSize + 1, BaseScreen.cellSize - 2, BaseScreen.cellSize - 2);
					if (!GameState3.highlightOff) {
						screenGraphics.drawRect(i % ShopTab.columns * BaseScreen.cellSize + 2, i / ShopTab.columns * BaseScreen.cellSize + 2, BaseScreen.cellSize - 4, BaseScreen.cellSize - 4);
					}
				}
			}
		}
		// fill the rest of the last row with empty tiles
		if (this.slotCount % ShopTab.columns != 0) {
			// Pads the last row: 12 slots in 5 columns leaves 2 in the last row, so indices 12 to
			// 14 get empty tiles.
			for (int j = this.slotCount; j < this.slotCount + (ShopTab.columns - this.slotCount % ShopTab.columns); ++j) {
				screenGraphics.drawRegion(BaseHandler.tileImage, 0, 0, BaseScreen.cellSize - 1, BaseScreen.cellSize - 1, 0, j % ShopTab.columns * BaseScreen.cellSize + 1, j / ShopTab.columns * BaseScreen.cellSize + 1, 0);
			}
		}
		screenGraphics.setColor(-2701384);
		// columns - 1 vertical dividers span every row, and rows + 1 horizontal lines close the
		// top and bottom.
		for (int k = 0; k < ShopTab.columns - 1; ++k) {
			screenGraphics.fillRect(BaseScreen.cellSize + k * BaseScreen.cellSize, 1, 1, BaseScreen.cellSize * ((this.slotCount - 1) / ShopTab.columns + 1));
		}
		for (int l = 0; l <= (this.slotCount - 1) / ShopTab.columns + 1; ++l) {
			screenGraphics.fillRect(1, l * BaseScreen.cellSize, this.panelWidth - 1, 1);
		}
		// The reset undoes the clip and translation before anything outside the grid is drawn.
		GameState3.resetGraphics(screenGraphics);
		screenGraphics.setColor(-9811158);
		screenGraphics.drawRect(this.posX, this.posY + 2, 0, this.panelHeight - margin - 4);
		this.paintOverlay(screenGraphics, BaseScreen.leftMargin + 22, BaseScreen.headerHeight + BaseScreen.contentHeight - 22);
		if (ModeScreen.isModeActive((byte) 1)) {
			// The scroll bar is drawn only when the content overflows the panel.
			if (this.scroller.maxPosition > 0) {
				this.backdrop.draw(screenGraphics);
			}
			if (BaseScreen.detailOpen && this.selected != null) {
				drawDetail(screenGraphics, this.selected, this.infoItems, (byte) 0, BaseScreen.detailX, BaseScreen.detailY, false, null, InventoryTab.defaultRenderer);
				if (this.secondButton != null) {
					this.secondButton.renderHover(screenGraphics, this.secondButton.posX, this.secondButton.posY);
				}
			}
			// Touch buttons are drawn only when hasButtons is true.
			if (this.sprites != null && GameState3.hasButtons()) {
				for (int n = 0; n < this.sprites.size(); ++n) {
					final Button button = (Button) this.sprites.get(n);
					button.render(screenGraphics, button.posX, button.posY);
				}
			}
			super.paint(screenGraphics);
		}
	}

	public void paintItem(final ScreenGraphics screenGraphics, final Item item, final int n, final int n2) {
	}

	public void paintOverlay(final ScreenGraphics screenGraphics, final int n, final int n2) {
	}

	@Override
	public final void update() {
		// position is captured before physics runs, so any movement this frame closes the popup.
		final int position = this.scroller.position;
		this.scroller.applyPhysics();
		this.backdrop.setArea(this.scroller.position, this.scroller.maxPosition);
		// While still and with a selection, the details are refreshed every frame.
		if (this.scroller.position != position || this.scroller.dragging) {
			BaseScreen.detailOpen = false;
		} else if (this.selected != null) {
			refreshDetails();
		}
		// A selection that becomes locked is dropped, and the index is reclamped.
		if (this.selected != null && this.selected.isLocked) {
			this.selected = null;
			resetScroll();
		}
		if (ShopTab.pendingRefresh) {
			ShopTab.pendingRefresh = false;
			// Reselects the first item matching lastItem's category and kind, only while something
			// is selected; syncSelection then swaps the selection.
			if (this.selected != null && ShopTab.lastItem != null) {
				for (int i = 0; i < this.items.size(); ++i) {
					final Item item = (Item) this.items.get(i);
					if (item.category == ShopTab.lastItem.category && item.kind == ShopTab.lastItem.kind) {
						BaseScreen.selectedIndex = i;
						syncSelection();
						break;
					}
				}
			}
		}
		updateExtra();
		if (this.cooldown > 0) {
			--this.cooldown;
		}
	}

	public void updateExtra() {
	}

	@Override
	public final void handleKeys() {
		// Left in the first column switches to mode 0 instead of wrapping. Right increments freely
		// and resetScroll clamps it. Down moves only if a full row remains: with 12 items, index 6
		// goes to 11 but index 8 stays.
		boolean b = false;
		if (GameState3.keyHeld(0)) {
			if (BaseScreen.selectedIndex % ShopTab.columns == 0) {
				ModeScreen.setCurrentMode((byte) 0);
			} else {
				--BaseScreen.selectedIndex;
			}
			GameState3.consumeKey(0);
			b = true;
		} else if (GameState3.keyHeld(2)) {
			++BaseScreen.selectedIndex;
			GameState3.consumeKey(2);
			b = true;
		} else if (GameState3.keyHeld(1)) {
			if (BaseScreen.selectedIndex >= ShopTab.columns) {
				BaseScreen.selectedIndex -= ShopTab.columns;
			}
			GameState3.consumeKey(1);
			b = true;
		} else if (GameState3.keyHeld(3)) {
			if (BaseScreen.selectedIndex < this.items.size() - ShopTab.columns) {
				BaseScreen.selectedIndex += ShopTab.columns;
			}
			GameState3.consumeKey(3);
			b = true;
		}
		if (b) {
			// Any move clamps the index, recentres the scroll and rebuilds the buttons.
			resetScroll();
		}
		super.handleKeys();
		refreshHints();
	}

	@Override
	public final void handleTouch() {
		// Drag tracking runs first, so the tap test below sees the same frame's scroll.
		this.scroller.updateDragX();
		if (GameState3.isInside(this.posX, this.posY, this.panelWidth, this.panelHeight)) {
			// With cellSize 40 and scroll 30, a touch 90 px right and 50 px down maps to column 2,
			// row (50 + 30)/40 = 2, so cell 2 + 2*5 = 12.
			final int n = (GameState3.touchX - this.posX) / BaseScreen.cellSize + (GameState3.touchY - this.posY + this.scroller.position) / BaseScreen.cellSize * ShopTab.columns;
			final int size = this.items.size();
			if (n >= 0 && n < size) {
				GameState3.tapped = false;
				// Tapping the selected cell again triggers its action button, which must be
				// non-null then.
				if (n == BaseScreen.selectedIndex) {
					this.actionButton.handleTouch();
				} else {
					BaseScreen.detailOpen = false;
					BaseScreen.selectedIndex = n;
					setItems(createItems());
				}
				if (!ModeScreen.isModeActive((byte) 1)) {
					ModeScreen.setCurrentMode((byte) 1);
				}
			} else {
				// A tap inside the panel but past the last item clears the selection and buttons.
				this.selected = null;
				BaseScreen.detailOpen = false;
				BaseScreen.selectedIndex = -1;
				setItems(null);
			}
		}
		if (this.sprites != null) {
			for (int i = 0; i < this.sprites.size(); ++i) {
				((Button) this.sprites.get(i)).updateClick();
			}
		}
		if (BaseScreen.detailOpen && this.secondButton != null) {
			this.secondButton.updateClick();
		}
		super.handleTouch();
	}

	public ObjectList createItems() {
		return null;
	}

	// with more than two actions only the action button is shown, otherwise the actions themselves
	public final void setItems(final ObjectList list) {
		((BaseHandler) this).prevWidget = null;
		((BaseHandler) this).nextWidget = null;
		// sprites may be a list passed in earlier, so clearing it also empties that list; a null
		// list leaves no buttons.
		this.sprites.clear();
		if (list == null) {
			return;
		}
		final Button selection = createSelection();
		if (selection != null) {
			// The extra selection button counts toward the more-than-two test below.
			list.add(selection);
		}
		if (list.size() > 2) {
			if (GameState3.touchMode) {
				this.actionButton = BaseHandler.wrapButton(this.actionButton, 0);
				this.sprites.add(this.actionButton);
				((BaseHandler) this).firstChild = this.actionButton;
			} else {
				((BaseHandler) this).nextWidget = this.actionButton;
			}
		} else if (GameState3.touchMode) {
			this.sprites = list;
			for (int i = 0; i < this.sprites.size(); ++i) {
				// The wrapped buttons become the first and second child, while sprites keeps the
				// buttons as passed for drawing and clicks.
				final Button button = BaseHandler.wrapButton((Button) this.sprites.get(i), i);
				if (i == 0) {
					((BaseHandler) this).firstChild = button;
				}
				if (i == 1) {
					((BaseHandler) this).secondChild = button;
				}
			}
		} else {
			// In key mode, the first action is bound to the next widget and the second to the
			// previous one.
			for (int j = 0; j < list.size(); ++j) {
				final Button button2 = (Button) list.get(j);
				if (j == 0) {
					((BaseHandler) this).nextWidget = button2;
				}
				if (j == 1) {
					((BaseHandler) this).prevWidget = button2;
				}
			}
		}
	}

	public Button createSelection() {
		return null;
	}

	public final void drawSelection() {
		// The popup's y is just below the selected row, adjusted for the scroll position; its x is
		// one screen width right of the panel.
		drawItemPopup(this.selected, this.posX + BaseScreen.screenWidth, this.posY + (BaseScreen.selectedIndex / ShopTab.columns + 1) * BaseScreen.cellSize - this.scroller.position + 4);
		if (GameState3.touchMode) {
			drawExtra();
		}
	}

	public void drawExtra() {
	}

	public final void syncSelection() {
		// selectedIndex must be in range. The selection is replaced only when one already exists
		// and differs, which also closes the popup.
		final Item item = (Item) this.items.get(BaseScreen.selectedIndex);
		if (item != null && this.selected != null && item != this.selected) {
			this.selected = item;
			BaseScreen.detailOpen = false;
		}
	}

	public final void resetScroll() {
		BaseScreen.detailOpen = false;
		// After clamping to the last index, the selected row's bottom edge is scrolled to the
		// panel's middle. Index 7 with 5 columns, cellSize 40 and panelHeight 200 gives 2*40 - 100
		// = -20, which becomes 0.
		BaseScreen.selectedIndex = BaseHandler.clampIndex(BaseScreen.selectedIndex, this.items.size() - 1, false);
		this.scroller.setOffset((BaseScreen.selectedIndex / ShopTab.columns + 1) * BaseScreen.cellSize - this.panelHeight / 2);
		if (BaseScreen.selectedIndex >= 0) {
			setItems(createItems());
		}
	}

	static {
		Static.regClass(34);
		cinitclone();
	}
}
