/*
 * Shows a paged list of Actor items, ten per page, as an inventory or a shop depending on
 * itemType, and draws each row with name, info line, price, count and icon. The constructor sizes
 * the pages, builds the command buttons and lays them out. onCommand handles paging, switching
 * lists through Network2 requests, and the confirm command for the selected item. An item's list
 * index is always selectedRow plus page times ten, so updatePageCount must run after every page
 * change to keep itemsPerPage, and the row clamp in handleInput, matched to the current page.
 */
package game.ui;

public final class ItemListScreen2 extends ScrollMenu2 {
	private ObjectList buttons = new ObjectList();
	
	private Button nextButton;
	private Button prevButton;
	private Button buyButton;
	private Button sellButton;
	private Button equipButton;
	
	private byte page;
	private int pageCount;
	private int itemsPerPage;

	private int xOffset;
	/**
	 * Index into buttons that onCancel leaves out of its menu: 0 is buy, 1 sell, 2 equip; an
	 * itemType not matched below keeps the default 0.
	 */
	private int hiddenButton;
		
	public static ItemListScreen2 instance;

	static {
		Static.regClass(11);
		cinitclone();
	}
	
	public ItemListScreen2(byte type, ObjectList list) {
		super(type, list, "", 190, 180);

		if (type == 0) {
			hint = Strings.inventoryTitle;
		} else if (type == 3) {
			hint = Strings.shopTitle;
		}

		// start on the first page
		page = 0;

		// set the row height
		rowHeight = 42;
		
		body = Strings.noItems;
		
		updatePageCount();
		
		// The list already being shown drops its own button: itemType 0 hides buy, 3 hides sell, 4
		// hides equip.
		switch (itemType) {
		case 0:
			hiddenButton = 0;
			break;

		case 3:
			hiddenButton = 1;
			break;
			
		case 4:
			hiddenButton = 2;
			break;			
		}
		
		nextButton = new Button(Strings.nextPage, 12, this);
		prevButton = new Button(Strings.previousPage, 13, this);

		// Rebinding the ok button to command 20 routes confirmation to the request branch in
		// onCommand instead of the base handler.
		okButton.commandId = 20;
		
		buyButton = new Button(Strings.buy, 14, this);
		sellButton = new Button(Strings.sell, 15, this);
		equipButton = new Button(Strings.equip, 16, this);
		buttons.add(buyButton);
		buttons.add(sellButton);
		buttons.add(equipButton);
		
		// In touch mode the back button moves to an icon at the upper right and takes focus.
		if (GameState.touchEnabled) {
			// move the back button to the upper right
			backButton.place(originX + 20 + itemWidth - 34, originY - 10, Counters.icon, "");
			focusButton = backButton;
		}
		
		layoutButtons(children);
		
		// drawItem reads ChatBox.icons[3], so the icons must be loaded before the first paint.
		if (ChatBox.icons == null) {
			ChatBox.loadIcons();
		}
	}
	
	public final void onCommand(int key, int state) {
		boolean clear = false;
		byte oldPage = page;
		
		switch (key) {
		case 12:
			// change page
			++page;
			// If the clamp leaves page equal to oldPage, the move was refused at the end, so a
			// message is shown instead of reloading the page.
			page = (byte) BasePacketHandler.clamp(page, pageCount - 1, false);
			if (oldPage != page) {
				clear = true;
			} else {
				// show a "no more pages" dialog
				GameState.showMessage(Strings.lastPage, new ObjectList(), true);
			}
			break;

		case 13:
			// change page
			--page;
			page = (byte) BasePacketHandler.clamp(page, pageCount - 1, false);
			if (oldPage != page) {
				clear = true;
			} else {
				// show a "no more pages" dialog
				GameState.showMessage(Strings.firstPage, new ObjectList(), true);
			}
			break;
			
			
		case 14:
			Network2.getInstance().requestList((byte) 0, (short) -1);
			break;
			
		case 15:
			Network2.getInstance().requestList((byte) 3, (short) -1);
			break;
			
		case 16:
			Network2.getInstance().requestItems((byte) 4, (short) -1, (byte) 0);
			break;
							
		case 20:
			if (itemType == 0) {
				// Uses the selectedItem stored by onSelect or onCancel; the return skips
				// super.onCommand so the base class never sees command 20.
				Network2.getInstance().requestItems((byte) 1, (short) selectedItem.itemId, (byte) 0);
			} else if (itemType == 3) {
				Network2.getInstance().requestItems((byte) 5, (short) selectedItem.itemId, (byte) 0);
			}
			return;

		}
		
		// The row resets to 0 and itemsPerPage is recomputed before the scroller is rebuilt, so
		// the cursor cannot point past a shorter last page.
		if (clear) {
			// check if we are out of bounds
			selectedRow = 0;
			updatePageCount();
			refreshScroller();
			return;
		}
		
		super.onCommand(key, state);
	}
	
	public final void onSelect() {
		if (items.size() == 0) {
			// no items to select
			return;
		}
		
		// get the selected itemData
		selectedItem = (Actor)items.get(selectedRow + page * 10);
		// With page 2 and selectedRow 3 this reads list index 23.
		if (selectedItem != null) {
			ObjectList list = new ObjectList();
			list.add(okButton);
			GameState.slot.show(list, 2, selectedItem.data.name);
		}
	}
	
	public final void onCancel() {
		ObjectList list = new ObjectList();
		String text = Strings.noSelection;
		
		// get the selected item if any
		if (items.size() > 0) {
			// select first item first
			selectedItem = (Actor)items.get(selectedRow + page * 10);
			if (selectedItem != null) {
				list.add(okButton);
				text = selectedItem.data.name;
			}
		}
		
		// paging buttons
		list.add(nextButton);
		list.add(prevButton);
		
		// After the two paging buttons, two of the three list buttons are added, skipping
		// hiddenButton.
		for (int i = 0; i < buttons.size(); ++i) {
			if (i == hiddenButton) {	
				continue;
			}
	
			list.add(buttons.get(i));
		}		
		
		GameState.slot.show(list, 2, text);
	}
	
	public final void drawScreen(ScreenCanvas g) {
		// draw the parent background and frames
		if (parent != null) {
			parent.drawScreen(g);
		}
		
		if (GameState.state == GameState.stateHidden) {
			return;
		}
		
		// draw our window
		GameState.resetClip(g);
		
		drawTitle(g);
		// Clip to the list area under the title, then shift drawing up by the scroll offset.
		g.setClip(originX, originY + GameState.titleHeight + rowPad, itemWidth, listHeight - rowPad);	
		g.translate(0, -scroller.offset);

		int x1 = originX + 30;
		int y1 = originY + GameState.titleHeight + 10;
		
		if (expanded) {
			// center the loading screen
			Alerts.loadingSprite.draw(GameState.frameCount / 6 % Alerts.loadingSprite.frameCount, originX + itemWidth / 2, y1 + rowHeight, 0, 3, g);
		} else if (items.size() != 0) {			
			// draw the selected row first
			if (selectedRow >= 0) {
				drawRow(g, x1, y1 - 2, itemWidth - 40);
			}
			
			for (int i = 0; i < 10; ++i) {
				// Rows are drawn only when they fall within one rowHeight of the visible list
				// band.
				if (y1 - scroller.offset + rowHeight >= originY + GameState.titleHeight) {
					if (y1 - scroller.offset - rowHeight <= originY + GameState.titleHeight + listHeight) {
						// draw the item
						drawItem(g, (Actor)items.get(i + page * 10), x1, y1, i, itemWidth - 60);
					}
				}
				
				y1 += rowHeight;
			}
		} else {
			// draw it centered
			Fonts.text.drawString(g, body, originX + itemWidth / 2, originY + (itemHeight - 20) / 2, 2);
		}
		
		GameState.resetClip(g);

		// then paint the buttons
		if (children != null) {
			for (int i = 0; i < children.size(); ++i) {
				Button c = (Button)children.get(i);
				c.paint(g, c.left, c.top);
			}
		}
		
		if (focusButton != null) {
			focusButton.paint(g, focusButton.left, focusButton.top);
		}
	}
	
	public final void drawItem(ScreenCanvas g, Actor item, int fx, int fy, int index, int width) {
		// null check
		if (item == null) {
			return;
		}
		
		int tx, ty;

		// The slot background is 39 pixels high, which fits inside the 42-pixel row.
		BasePacketHandler.drawSlot(g, fx + 1, fy, itemWidth - 61, 39);
	
		fx += 42;
		
		tx = fx;
		ty = fy + 1;
		
		// draw item information
		Fonts.main.drawString(g, item.data.name, tx, ty, 0);
		
		if (itemType == 0) {
			Fonts.text.drawString(g, new StringBuffer(String.valueOf(Strings.inventoryInfoLabel)).append(": ").append(item.inventoryInfo).toString(), tx, fy + GameState.lineHeight - 2, 0);
		} else if (itemType == 3) {
			Fonts.text.drawString(g, new StringBuffer(String.valueOf(Strings.shopInfoLabel)).append(": ").append(item.shopInfo).toString(), tx, fy + GameState.lineHeight - 2, 0);
		}

		// paint pricing
		BasePacketHandler.priceSprite.draw(0, tx - 1, fy + (GameState.lineHeight << 1) - 6, 0, 0, g);
		Fonts.text.drawString(g, BasePacketHandler.formatNumber((long) item.data.price), tx + 12, fy + (GameState.lineHeight << 1) - 5, 0);

		int fx2 = fx - 42;
		
		if (itemType == 3) {
			if (item.marked == 1) {
				// In the shop, marked items get a mark near the row's middle.
				g.drawImage(BasePacketHandler.markImage, fx2 + (itemWidth - 60) / 2 - 7, fy + 1, 0);
			}
		}

		if (itemType == 0) {
			if (item.status == 0) {
				// Status 0 takes the icon cell at y 14 of sheet 3; any other status takes the cell
				// at y 7.
				g.drawRegion(ChatBox.icons[3], 0, 14, 7, 7, 0, fx2 + itemWidth - 60 - 10 - 1, fy + (GameState.lineHeight << 1) - 3, 0);
			} else {
				g.drawRegion(ChatBox.icons[3], 0, 7, 7, 7, 0, fx2 + itemWidth - 60 - 10 - 1, fy + (GameState.lineHeight << 1) - 3, 0);
			}
		}
		
		// draw the item's icon
		Enemy.drawIcon(g, ((Enemy)item.data).sprite, item.data.imageId, item.data.frameId, fx2 + 21, fy + (rowHeight / 2) + 35 - 4, 0);
		
		// draw the count
		g.drawRegion(ChatBox.countIcon, 0, 22, 10, 11, 0, fx2 + 11, fy + (GameState.lineHeight << 1) - 3, 0);

		Fonts.text.drawString(g, new StringBuffer(String.valueOf(item.data.count)).toString(), fx2 + 24, fy + (GameState.lineHeight << 1) - 5, 0);
	}

	public final void drawTitle(ScreenCanvas g) {
		BasePacketHandler.drawFrame(g, originX, originY - 20, itemWidth, itemHeight + 20, 1);
		
		Fonts.label.drawString(g, hint, originX + itemWidth / 2, originY + GameState.titleHeight / 2 + 3, 2);
		
		// Page is stored from zero but shown from one, so page 0 of 3 reads "1/3".
		Fonts.main.drawString(g, new StringBuffer(String.valueOf(Strings.page)).append((page + 1)).append("/").append(pageCount).toString(), originX + itemWidth / 2, originY + itemHeight - GameState.titleHeight / 2 - 20, 2);
	}
	
	public final void drawRow(ScreenCanvas g, int x, int y, int width) {
		// just highlight the selection
		g.setColor(-4840926);
		// The highlight sits selectedRow rows below the given y and is two pixels shorter than a
		// row.
		g.fillRect(x, y + selectedRow * rowHeight + 1, itemWidth - 60, rowHeight - 2);
	}
	
	public final void handleInput() {
		super.handleInput();
		// The base handler may move the cursor freely; clamping to itemsPerPage minus one keeps it
		// on a row that exists on this page.
		selectedRow = BasePacketHandler.clamp(selectedRow, itemsPerPage - 1, false);
	}

	public final void handleTouch() {
		super.handleTouch();
	}
	
	public final void updateScroller() {
		// Scroll range is the content height minus the visible height plus padding at top and
		// bottom; for 10 rows, listHeight 150 and rowPad 4 it is 420 - 150 + 8 = 278.
		int max = itemsPerPage * rowHeight - listHeight + (rowPad << 1);
		scroller = new ScrollController(originX, originY + GameState.titleHeight, itemWidth, listHeight, 0, 0, max, true);
		// Scrolls so the bottom of the selected row sits at mid-list; row 4 with listHeight 150
		// gives 5 * 42 - 75 = 135.
		scroller.scrollTo((selectedRow + 1) * rowHeight - listHeight / 2);
	}
	
	private void updatePageCount() {
		// get the count of items between the current page and its end
		itemsPerPage = items.size() - page * 10;
		itemsPerPage = BasePacketHandler.clamp(itemsPerPage, itemsPerPage >= 10 ? 10 : itemsPerPage, false);
		
		// Ceiling of size over ten: 23 gives 3 and 20 gives 2; an empty list gives 0, forced to 1
		// so the title reads 1/1 and the page clamp has a valid top.
		pageCount = items.size() / 10 + (items.size() % 10 != 0 ? 1 : 0);
		if (pageCount == 0) {
			pageCount = 1;
		}
	}
	
	public final void layoutItems(int offset, ObjectList items) {
		// Shifts the origin left by half of xOffset only while the base layout runs, then restores
		// it so drawing uses the normal origin.
		originX -= xOffset / 2;
		super.layoutItems(offset, items);
		originX += xOffset / 2;
	}

	public static void cinitclone() {}

	/**
	 * Drops the static instance reference.
	 */
	public static void clears() {
		instance = null;
	}
}
