/*
 * A centered panel drawn over its parent screen, showing a titled, scrollable list of Combatant
 * rows in a DragScroller above a row of MenuButtons that use the menu as their listener. The
 * constructor sizes the panel to the screen and builds the buttons. enter runs layoutButtons and
 * then clampSelection, which rebuilds the scroller for the current list size. Each frame,
 * updateScreen ticks the scroller, handleInput moves button focus and row selection by key, and
 * handleClick maps taps to buttons or to a row index. Subclasses supply drawRow, confirm, cancel,
 * onItemTap and layoutButtons; onAction routes the buttons' codes.
 */
package game10;

public class ScrollMenu extends MenuLayout {
	public String title = "", heading = "";

	/**
	 * listHeight is the visible list height in pixels. selectedIndex picks a row, and -1 means
	 * none; focusIndex picks a button in items.
	 */
	public int listHeight = 0, footerY, padding = 5, selectedIndex = 0, focusIndex = 0;

	/**
	 * Set to 5 when a row is tapped and counted down in updateScreen; while it is above zero the
	 * cursor shows under touch.
	 */
	private int flashTimer = 0;

	public ObjectList items = new ObjectList(), itemList;

	public DragScroller scroll;

	public MenuButton closeButton, moveButton, exitButton, confirmButton, infoButton, deleteButton, extraButton;

	public Combatant selectedItem;

	public boolean showEmpty = false, scrollOnTap = false;

	/**
	 * The width is the smaller of width and screenWidth - 30, and the height is capped to the
	 * space below the header; the panel is centered. With itemHeight 300 and headerHeight 40,
	 * listHeight is 300 - 40 - 10 - 30 = 220.
	 */
	public ScrollMenu(byte returnState, ObjectList list, String heading, int width, int height) {
		super(returnState);
		itemList = list;
		title = Strings.emptyListText;
		this.heading = heading;
		itemWidth = GameCanvas.screenWidth - 30;
		spacing = 34;
		if(itemWidth > width) {
			itemWidth = width;
		}
		itemHeight = height;
		if(itemHeight > GameCanvas.screenHeight - GameState2.headerHeight) {
			itemHeight = GameCanvas.screenHeight - GameState2.headerHeight;
		}
		originX = GameCanvas.halfWidth - itemWidth / 2;
		originY = GameCanvas.halfHeight - itemHeight / 2;
		listHeight = itemHeight - GameState2.headerHeight - 10 - MenuButton.defaultHeight;
		// Code 0 cancels, code 2 returns to the parent or home screen, -1 sends a request for the
		// selected item, and 100 confirms.
		closeButton = new MenuButton(Strings.closeLabel, 0, 0, this);
		confirmButton = new MenuButton(Strings.confirmLabel, 2, 0, this);
		extraButton = new MenuButton(Strings.extraLabel, -1, 0, this);
		exitButton = new MenuButton(Strings.exitLabel, 100, 0, this);
		items.clear();
		items.add(closeButton);
		// On touch devices the confirm button becomes an icon at the right of the header, drawn as
		// the overlay button instead of joining the button row.
		if(GameState2.touchEnabled) {
			confirmButton.setBounds(originX + 20 + itemWidth - 40, originY + GameState2.headerHeight / 2 - 2 + 8, Component.backIcon, "");
			overlayButton = confirmButton;
		} else {
			items.add(confirmButton);
		}
		focusIndex = 0;
		scroll = new DragScroller();
		layoutRow(0, items);
		infoButton = new MenuButton(Strings.infoLabel, 4, 0, this);
		deleteButton = new MenuButton(Strings.deleteLabel, 5, 0, this);
		moveButton = new MenuButton(Strings.moveLabel, 6, 0, this);
		focusButton = confirmButton;
		defaultButton = closeButton;
		altButton = exitButton;
	}

	public void onAction(int button, int index) {
		switch(button) {
			case -1:
				if(selectedItem != null) {
					Dispatcher.getInstance().sendRequest(selectedItem.entityId);
				}
				return;
			case 0:
				cancel();
				break;
			case 1:
				confirm();
				break;
			case 2:
				if(super.parentScreen != null) {
					// The parent screen must be a MenuScreen2 for this cast to succeed.
					super.parentScreen.enter(((MenuScreen2) super.parentScreen).parent);
				} else {
					GameState2.homeScreen.show();
				}
				break;
			case 4:
				if(selectedItem != null) {
					GameScreen.showDetails(selectedItem.details);
				}
				break;
			case 5:
				if(selectedItem != null) {
					GameState2.detailScreen.open(selectedItem.details, "", "", (byte) 0, true);
					GameState2.detailScreen.setReturnScreen(GameState2.homeScreen);
				}
				break;
			case 6:
				if(selectedItem != null) {
					Dispatcher.getInstance().sendAction((byte) 0, selectedItem.entityId);
				}
				break;
			case 100:
				confirm();
				break;
			default:
				break;
		}
	}

	public void layoutList() {
		// The scroll range is the row count times spacing, minus the visible height, plus twice
		// the padding: 10 rows give 340 - 220 + 10 = 130.
		int maxScroll = itemList.size() * spacing - listHeight + (padding << 1);
		scroll = new DragScroller(originX, originY + GameState2.headerHeight, itemWidth, listHeight, 0, 0, maxScroll, true);
	}

	public final void enter(MenuScreen2 previousMenu) {
		super.enter(previousMenu);
		// layoutButtons runs first, then clampSelection rebuilds the scroller, so the scroll range
		// matches the list as it is on entry.
		layoutButtons();
		clampSelection();
	}

	public void layoutButtons() {

	}

	public void render(Painter g) {
		// The parent is drawn first so that this panel appears on top of it; nothing more is drawn
		// while the detail screen is current.
		if(super.parentScreen != null) {
			super.parentScreen.render(g);
		}
		if(GameState2.currentScreen == GameState2.detailScreen) {
			return;
		}
		GameState2.resetClip(g);
		drawTitle(g);
		g.setClip(originX, originY + GameState2.headerHeight + padding, itemWidth, listHeight - padding);
		// The list is clipped to its area and shifted up by the scroll position, so rows keep
		// fixed coordinates of y plus index times spacing.
		g.translate(0, -scroll.position);
		int x = originX + 30;
		int y = originY + GameState2.headerHeight + 10;
		if(showEmpty) {
			MenuScreen3.waitSprite.drawFrame((GameState2.frameCounter / 6) % (MenuScreen3.waitSprite.frameCount), originX + itemWidth / 2, y + spacing, 0, 3, g);
		} else if(itemList.size() != 0) {
			// Under key navigation the cursor is always shown; otherwise it shows only for the
			// short flash after a tap.
			if(selectedIndex >= 0) {
				if(GameState2.isKeyNavigation()) {
					drawCursor(g, x, y - 2, itemWidth - 40);
				} else if(flashTimer > 0) {
					drawCursor(g, x, y - 2, itemWidth - 40);
				}
			}
			for(int i = 0; i < itemList.size(); i++) {
				Combatant d = (Combatant) itemList.get(i);
				drawRow(g, d, x, y, i, itemWidth - 60);
				y += spacing;
			}
		} else {
			Fonts.alternateTitleFont.drawString(g, title, originX + itemWidth / 2, originY + itemHeight / 2, 2);
		}
		GameState2.resetClip(g);
		if(items != null) {
			for(int i = 0; i < items.size(); i++) {
				MenuButton b = (MenuButton) items.get(i);
				b.drawAt(g, b.x, b.y);
			}
		}
		if(overlayButton != null) {
			overlayButton.drawAt(g, overlayButton.x, overlayButton.y);
		}
	}

	public void drawTitle(Painter g) {
		drawPanel(g, originX, originY, itemWidth, itemHeight, itemHeight);
		g.setColor(-805042);
		g.fillRoundRect(originX + 20, originY + GameState2.headerHeight / 2 - 2, itemWidth - 40, 16, 4, 4);
		Fonts.titleFont.drawString(g, heading, originX + itemWidth / 2, originY + GameState2.headerHeight / 2, 2);
	}

	public void drawCursor(Painter g, int x, int y, int width) {
		x -= 10;
		g.setColor(-4147789);
		// The cursor band starts selectedIndex rows down; index 2 places it 68 pixels below y.
		g.fillRect(x + padding / 2, y + selectedIndex * spacing, width - padding / 2, spacing);
	}

	public void drawRow(Painter g, Combatant d, int x, int y, int index, int width) {

	}

	public void updateScreen() {
		scroll.tick();
		if(super.parentScreen != null) {
			super.parentScreen.updateScreen();
		}
		if(!GameState2.gameWorld.paused) {
			if(GameState2.activeDialog == null) {
				if(flashTimer > 0) {
					flashTimer--;
				}
			}
		}
	}

	public void handleInput() {
		if(items != null) {
			int itemCount = items.size();
			if(GameState2.isKeyNavigation() && itemCount > 0) {
				int prevItem = focusIndex;
				// Keys 0 and 2 move focus through the buttons, keys 1 and 3 move the list
				// selection, and key 5 activates the focused button.
				if(GameState2.isKeyPressed(0)) {
					focusIndex--;
					GameState2.clearKeyPress(0);
				} else if(GameState2.isKeyPressed(2)) {
					focusIndex++;
					GameState2.clearKeyPress(2);
				}
				focusIndex = Assets.clampIndex(focusIndex, itemCount - 1, false);
				if(prevItem != focusIndex && GameState2.isKeyNavigation()) {
					for(int i = 0; i < itemCount; i++) {
						MenuButton b = (MenuButton) items.get(i);
						if(i == focusIndex) {
							b.hovered = true;
						} else {
							b.hovered = false;
						}
					}
				}
			}
		}
		boolean acted = false;
		if(GameState2.isKeyPressed(1)) {
			selectedIndex--;
			GameState2.clearKeyPress(1);
			acted = true;
		} else if(GameState2.isKeyPressed(3)) {
			selectedIndex++;
			GameState2.clearKeyPress(3);
			acted = true;
		}
		if(acted) {
			selectedIndex = Assets.clampIndex(selectedIndex, itemList.size() - 1, false);
			// Scrolls so that the selected row sits near the middle of the list: index 3 gives 4 *
			// 34 - 110 = 26.
			scroll.setOffset((selectedIndex + 1) * spacing - listHeight / 2);
		}
		if(GameState2.keyStates[5]) {
			GameState2.releaseKey(5);
			if(items != null) {
				if(focusIndex < items.size()) {
					((MenuButton) items.get(focusIndex)).activate();
				}
			}
		}
		handleButtonKeys();
	}

	public void handleClick() {
		scroll.updateY();
		super.handleClick();
		if(items != null) {
			for(int i = 0; i < items.size(); i++) {
				MenuButton b = (MenuButton) items.get(i);
				b.updateInput();
			}
		}
		if(GameState2.tapPending) {
			if(itemList.size() > 0) {
				if(GameState2.isPointerOver(originX, originY + GameState2.headerHeight, itemWidth, listHeight)) {
					GameState2.tapPending = false;
					// Maps the tap to a row by adding the scroll position; pointerY 200, list top
					// 150 and position 40 give 90 / 34 = row 2.
					int i = (GameState2.pointerY - (originY + GameState2.headerHeight + 10) + scroll.position) / spacing;
					if(i >= 0 && i < itemList.size()) {
						if(scrollOnTap) {
							// a tap near the right end of a row (except the first) opens the row instead of selecting it
							if(GameState2.pointerX < originX + 30 + (itemWidth - 60) + 15 && GameState2.pointerX > originX + 30 + (itemWidth - 60) - 15 && i > 0) {
								onItemTap((Combatant) itemList.get(i));
							} else {
								selectedIndex = i;
								confirm();
								flashTimer = 5;
							}
						} else {
							selectedIndex = i;
							confirm();
							flashTimer = 5;
						}
					}
				}
			}
		}
	}

	/**
	 * Only applies without touch input: an empty list selects -1, and an index past the end wraps
	 * to 0.
	 */
	public final void clampSelection() {
		layoutList();
		if(!GameState2.touchEnabled) {
			if(itemList.size() == 0) {
				selectedIndex = -1;
			}
			if(selectedIndex >= itemList.size()) {
				selectedIndex = 0;
			}
		}
	}

	public void confirm() {
	}

	public void cancel() {
	}

	public void onItemTap(Combatant item) {

	}

	public final void drawScrollArea(Painter g) {
		GameState2.resetClip(g);
		// Clips to a list area that starts at footerY instead of under the header, and applies the
		// same scroll shift as render.
		g.setClip(originX, originY + footerY - 1, itemWidth, listHeight - padding);
		g.translate(0, -scroll.position);
	}
}
