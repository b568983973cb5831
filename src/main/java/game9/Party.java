/*
 * Shows a scrolling list window where each item is drawn as a framed row with an amount caption
 * and its own panel, plus one action button per item whose label and command depend on the panel's
 * direction (0 gives command 7, 1 gives 8, any other value gives 9). The constructor builds those
 * buttons. layoutList creates the drag scroller whose offset drawScreen, drawItem, onUpdate and
 * handleRelease all read. handleRelease routes taps in turn to the soft buttons, the bottom row,
 * the item buttons and then row selection. onCommand opens an item list window for command 7 and
 * sends an item action over the network for 8 and 9.
 */
package game9;

public final class Party extends ListScreen {

	public static Party instance;

	static {
		Static.regClass(60);
		cinitclone();
	}

	public static void cinitclone() {}

	public static void clears(){
		instance=null;
	}

	private int gold = 0;
	
	private ObjectList itemButtons = new ObjectList();
	private int firstButtonId = 0;
	
	private ProgressBar2 scrollBar2 = new ProgressBar2();
	
	/**
	 * Panel width of 93 used to centre each panel in its row; with a row width of 120 on a
	 * non-touch screen the panel starts at (120 - 93) / 2 = 13.
	 */
	private int itemWidth = 48 + 45;
	
	public Party(ObjectList itemList,int gold)
	{
		super((byte) 0, itemList, Strings.partyTitle, 200, 180);

		this.gold = gold;

		// Without a touch screen the window is capped at 160 wide and recentred horizontally.
		if (GameState.isTouchScreen == false) {
			if (width > 160 )
				width=160;
			originX = GameCanvas.halfWidth-width/2;
		}


		this.listTop =55;
		this.padding=53;
		// Leaves 10 pixels below the list, so a height of 180 gives 180 - 55 - 10 = 115.
		this.listHeight = height - listTop -10 ;
		
		// The inherited bottom row is rebuilt; on touch screens the confirm button is not in it
		// and is instead placed at the right end of the header strip.
		buttons.clear();
		if (GameState.isTouchScreen == false)
			buttons.add(inventoryPanel);

		if (GameState.isTouchScreen)
			confirmButton.setPlacement(originX + 20 + width - 36, originY + 16 + 8, Colors.buttonColor, "");
		else
			buttons.add(confirmButton);

		// Parameter -1 makes onCommand keep the current selectedRow instead of overwriting it.
		extraButton.actionId = 7;
		extraButton.actionParam = -1;
		
		// one action button per item, chosen by the direction of its panel
		for (int i = 0; i < items.size(); i++) {
			Item3 item = (Item3) items.get(i);
			Widget actionButton;
			
			if (item.targetPanel.direction == 0) {
				actionButton = new Widget(Strings.leftActionLabel, 7, i, this);
			}
			
			else if (item.targetPanel.direction == 1) {
				actionButton = new Widget(Strings.middleActionLabel, 8, i, this);
				actionButton.setStateCaption();
			}
			
			else {
				actionButton = new Widget(Strings.otherActionLabel, 9, i, this);
				actionButton.setStateText();
			}
			
			// The y formula must match the hover position computed in handleRelease, which
			// subtracts the scroll offset from the same value.
			actionButton.setPlacement(
					originX + 150,
					originY + listTop + padding * i + 14 * 2,
					BaseHandler.itemButtonStyle, actionButton.text
			);
			
			itemButtons.add(actionButton);

			// Keeps the first nonzero button width; drawItem subtracts it on touch screens so the
			// panel and the button fit side by side.
			if (firstButtonId == 0)
				firstButtonId = actionButton.fullWidth;
		}

		layoutBottomRow(buttons);

		scrollBar2.setBounds(
				originX + width - 20 + rowInset,
				originY + listTop - 1,
				listHeight - rowInset,
				-7967666
		);
	}

	/**
	 * slotId is a row index, because itemButtons holds one button per item in list order; this
	 * turns that row's button into a command 9 button.
	 */
	public final void activateItem(byte slotId)
	{
		Widget button = (Widget) itemButtons.get(slotId);
		button.text = Strings.otherActionLabel;
		button.actionId = 9;
		button.setStateText();
	}

	public final void onCommand(int command, int action)
	{
		switch (command)
		{
		case 7:
			// Passing -1, as extraButton does, acts on the row that is already selected.
			if (action != -1)
				selectedRow = action;
			Item3 item4 = (Item3) items.get(selectedRow);

			ItemListWindow.instance = new ItemListWindow(type, item4);
			ItemListWindow.instance.show(GameState.mainCanvas);
			break;

		case 8:
			selectedRow = action;
			Item3 item8 = (Item3) items.get(selectedRow);
			// Commands 8 and 9 send the same request and differ only in the button's label and
			// state.
			Network.getInstance().sendItemAction((byte)1,(byte)item8.messageId);
			break;
			
		case 9:
			selectedRow = action;
			Item3 item3 = (Item3) items.get(selectedRow);
			Network.getInstance().sendItemAction((byte)1,(byte)item3.messageId);
			break;
		}

		// Every command, handled here or not, is also passed to the parent screen.
		super.onCommand(command, action);
	}
	
	public final void onSelect()
	{	
		// With an empty list no menu opens; otherwise the menu offers only extraButton, which
		// leads to command 7.
		if (items.size() == 0)
			return;

		selectedItem = (Item3) items.get(selectedRow);
		
		if (selectedItem != null)
		{
			ObjectList builder = new ObjectList();
			
			builder.add(extraButton);
			
			GameState.softMenu.show(builder, 2, Strings.itemMenuTitle);
		}
	}

	public final void onBack()
	{
		// On touch screens, or when the list is empty, the menu opens with just its title and no
		// buttons.
		ObjectList screenButtons = new ObjectList();
		String screenTitle = Strings.listMenuTitle;
		
		if (items.size() > 0)
		{
			selectedItem = (Item3) items.get(selectedRow);
			
			if (selectedItem != null)
			{
				if (!GameState.isTouchScreen)
					screenButtons.add((Widget)itemButtons.get(selectedRow));
			}
		}
		
		GameState.softMenu.show(screenButtons, 2, screenTitle);
	}

	public final void drawScreen(Painter painter)
	{
		if (parentScreen != null)
			parentScreen.drawScreen(painter);
		
		// After the parent screen is painted, this window is skipped while the blocking screen is
		// current.
		if (GameState.currentScreen == GameState.blockingScreen)
			return;
		
		GameState.resetClip(painter);
		
		drawHeader(painter);
		
		confirmButton.draw(painter, confirmButton.x, confirmButton.y);
		
		int startX = originX+20;
		int lastY = originY + listTop;

		drawFooter(painter);
		
		if (!busy)
		{
			if (selectedRow >= 0)
				drawSelectionBar(painter, startX, lastY-1, width-40);
			
			// only rows near the visible part of the list are drawn
			for (int i = 0; i < items.size(); i++)
			{
				// A row is drawn when it lies within one row height of the visible list area once
				// the scroll offset is applied.
				if (lastY - scrollBar.offset + padding >= listTop+originY &&
					lastY - scrollBar.offset - padding <= listTop+listHeight+originY)
					drawItem(painter, (Item3) items.get(i), startX, lastY, i, width-20*2);
				
				lastY += padding;
			}
		}
		else {
			// The loading spinner advances one frame every 6 ticks.
			Sprites.loadingSpinner.drawFrame(GameState.frameCounter / 6 % Sprites.loadingSpinner.frameCount,originX+width/2,lastY+padding,0,3,painter);
		}

		GameState.resetClip(painter);
		
		// The side scroll bar appears only when the rows overflow the list.
		if (scrollBar.maxOffset > 0)
			scrollBar2.draw(painter);
		
		if (buttons != null)
			for (int i = 0; i < buttons.size(); i++)
			{
				Widget button = (Widget) buttons.get(i);
				button.draw(painter, button.x, button.y);
			}
		
		if (bottomRightButton != null)
		{
			bottomRightButton.draw(painter,
					bottomRightButton.x, bottomRightButton.y);
		}
	}

	public final void drawItem(Painter painter, Item3 item, int x, int y, int row, int rWidth)
	{
		if (item == null)
			return;
		
		painter.setColor(-2573687);
		painter.fillRect(x, y, rWidth, 48);
		painter.setColor(-5271191);
		painter.fillRect(x + 2, y + 2, rWidth - 4, 10 + 1);
		
		BaseHandler.drawCentered(painter,
				Strings.amountPrefix + " " + GameState2.formatNumber(item.targetPanel.viewHeight) + " " + Strings.currencyName, x + rWidth / 2, y + 2, 2, (byte) 5);

		if (GameState.isTouchScreen)
		{
			Widget b2;
			b2=((Widget)itemButtons.get(row));
			b2.drawAt(painter);
		}
		
		int rx;
		// On touch screens the width of the row's button plus 5 is also taken from the free space;
		// a negative result is clamped to 0.
		if (GameState.isTouchScreen)
			rx = (rWidth - itemWidth - firstButtonId-5) / 2;
		else
			rx = (rWidth - itemWidth) / 2;
		
		if (rx < 0)
			rx = 0;
		
		// the selected row is clipped and highlighted only while it lies inside the visible list
		if (selectedRow == row && y - scrollBar.offset + 48/3 > originY + listTop && y - scrollBar.offset + 48/3 + 29 < originY + listTop + listHeight - rowInset) {
			painter.setClip(x+rx, y, itemWidth + 1, padding);
			item.targetPanel.dragging = true;
			item.targetPanel.draw(painter, x+rx, y + 2 + 14);
			
			drawFooter(painter);
		} else {
			item.targetPanel.dragging = false;
			item.targetPanel.draw(painter, x+rx, y + 2 + 14);
		}		
	}
	
	public final void drawSelectionBar(Painter painter, int left, int top, int width)
	{
		painter.setColor(-4840926);
		// The 49-high outline wraps the 48-high row, shifted down by one row height per selected
		// index.
		painter.drawRect(left - 1, top + selectedRow * padding, width + 1, 49);
	}
	
	public final void drawHeader(Painter painter)
	{
		drawFrame(painter, originX, originY, width, height, 0);

		painter.setColor(-805042);
		painter.fillRoundRect(originX + 20, originY + 16, width - 40, 16, 4, 4);
		
		BaseHandler.drawCentered(painter,
				subtitle, originX + width / 2, originY + 16 + 2, 2, 6, 5);

		BaseHandler.drawCentered(painter,
				Strings.currencyName + " :", originX + width / 2 - 2, originY + 35 + 2, 1, 1, 7);
				// The gold amount is drawn just right of the centred currency label.
				Fonts.valueFont
				.draw(painter, GameState2.formatNumber(gold), originX + width / 2 + 2, originY + 38, 0);
	}

	public final void onUpdate()
	{
		super.onUpdate();
		
		Item3 item;
		for (int i = 0; i < items.size(); i++)
		{
			item = (Item3) items.get(i);

			// Each panel is updated every frame, and the side bar then copies the scroller's
			// offset and range.
			item.targetPanel.updateY();
		}
		
		scrollBar2.setValues(scrollBar.offset, scrollBar.maxOffset);
	}

	public final void handleRelease()
	{
		scrollBar.updateY();
		
		if (GameState.isTouchScreen)
		{
			// A positioned soft button handles its own click; otherwise a tap in its strip at the
			// bottom edge activates it.
			if (bottomLeftButton != null) {
				if (bottomLeftButton.isPositioned())
					bottomLeftButton.updateClick();
				else if (GameState.wasTappedIn(0,
						GameCanvas.screenHeight - GameState.softButtonHeight - 5, GameState.softButtonHalfWidth << 1, GameState.softButtonHeight + 10))
				{
					bottomLeftButton.activate();
				}
			}
			if (bottomRightButton != null) {
				if (bottomRightButton.isPositioned())
					bottomRightButton.updateClick();
				else if (GameState.wasTappedIn(
						GameCanvas.screenWidth - (GameState.softButtonHalfWidth << 1), GameCanvas.screenHeight - GameState.softButtonHeight - 5, GameState.softButtonHalfWidth << 1, GameState.softButtonHeight + 10))
				{
					bottomRightButton.activate();
				}
			}
			if (bottomCenterButton != null) {
				if (bottomCenterButton.isPositioned())
					bottomCenterButton.updateClick();
				else if (GameState.wasTappedIn(
						GameCanvas.halfWidth - GameState.softButtonHalfWidth, GameCanvas.screenHeight - GameState.softButtonHeight - 5, GameState.softButtonHalfWidth << 1, GameState.softButtonHeight + 10))
				{
					bottomCenterButton.activate();
				}
			}
		}
		
		if (buttons != null)
			for (int i = 0; i < buttons.size(); i++)
			{
				Widget button = (Widget) buttons.get(i);
				button.updateClick();
			}

		int buttonY;
		for (int i = 0; i < itemButtons.size(); i++)
		{
			buttonY = originY + listTop + padding * i + 14*2 - scrollBar.offset;
			Widget b;
			b=(Widget) itemButtons.get(i);
			b.updateHover(originX + 150, buttonY);
		}
		
		// a tap selects a row; a second tap on the selected row opens it
		if (GameState.tapPending) {
			if (items.size() > 0)
			{
				if (GameState.isPointerIn(originX, originY + listTop, width, listHeight))
				{
					// The pending tap is used up only when it lands inside the list area.
					GameState.tapPending = false;
	
					// Example: a tap 120 pixels below the list top with offset 0 gives 120 / 53 =
					// 2, so row 2.
					int maybeselectedRow = (GameState.pointerY - (originY + listTop) + scrollBar.offset) / padding;
					if (maybeselectedRow >= 0 && maybeselectedRow < items.size()) {
						if (selectedRow != maybeselectedRow)
							selectedRow = maybeselectedRow;
						else
							onSelect();
					}
				}
			}
		}
	}

	public final void layoutList()
	{
		// With 5 rows and a list height of 115 the range is 5 * 53 - 115 + 2 = 152.
		int maxOffset = items.size() * padding - listHeight + 2;
		scrollBar = new DragScroller(originX + 20, originY + GameState.softButtonHeight, width - 40, listHeight, 0, 0, maxOffset, true);
		// Scrolls so the selected row sits near the middle; for row 2 that is 3 * 53 - 57 = 102.
		scrollBar.setOffset((selectedRow + 1) * padding - listHeight / 2);
	}
}
