/*
 * Shows a scrollable list of Friend entries and turns button actions on the selected entry into
 * network messages. Each button carries an action id from 15 to 25, and onTouch dispatches on that
 * id. Most actions send a message with the entry's id, remove the entry, then refresh the layout
 * and the screen. The selected entry is re-read from selectedIndex by the select action and by
 * onCancel. Touch mode changes the layout: the back button becomes secondButton, and the list gets
 * no button row beneath it.
 */
package unnamed;

public final class InventoryScreen extends ListDialog
{
	private Button selectButton;
	public Button dropButton;
	public Button removeButton;
	public Button equipButton;
	public Button acceptInviteButton;
	public Button declineInviteButton;
	public Button lookButton;
	public Button chatButton;
	public Button requestButton;
	public Button choiceButton;
	public Button nextChoiceButton;
	/**
	 * Static, so each new InventoryScreen replaces it; clears() sets it back to null.
	 */
	public static Button acceptButton;
	public static ImageStrip iconStrip;
	public static GameImage flagImage;
	public static int slotWidth;
	public static int slotHeight;

	static { Static.regClass(112); cinitclone(); }

	/**
	 * Runs from the static initializer and restores the 120 by 40 slot size after clears() has
	 * zeroed it.
	 */
	public static void cinitclone() 
	{ 
		slotWidth = 120; 
		slotHeight = 40; 
	}

	public InventoryScreen(byte shop, ObjectList entries) 
	{ 
		super((byte)-3, entries, Strings.title, 180, 180); 
		this.listHeight = this.panelHeight - Game.screenMargin - 10; 

		// Outside touch mode the button row sits under the list, so the list loses one button
		// height.
		if (!Game.isTouchMode) 
		{ 
			this.listHeight -= Button.defaultHeight; 
		} 

		this.layoutScroll();

		this.selectButton = new Button(Strings.actionText, 15, this); 
		this.dropButton = new Button(Strings.dropText, 16, this); 
		this.removeButton = new Button(Strings.buttonText, 17, this); 
		this.equipButton = new Button(Strings.equipText, 18, this); 
		acceptButton = new Button(Strings.buttonText, 19, this); 
		this.acceptInviteButton = new Button(Strings.buttonText, 20, this); 
		this.declineInviteButton = new Button(Strings.buttonText, 21, this); 
		this.lookButton = new Button(Strings.lookText, 22, this); 
		this.chatButton = new Button(Strings.actionText, 23, this); 
		this.requestButton = new Button(Strings.buttonText, 24, this); 
		// Both choice buttons share action 25 and differ only in the extra argument, 0 or 1, which
		// case 25 maps to message type 1 or 2.
		this.choiceButton = new Button(Strings.buttonText, 25, 0, this); 
		this.nextChoiceButton = new Button(Strings.nextText, 25, 1, this); 

		// The row holds only select and back outside touch mode; in touch mode it stays empty.
		this.items.clear();

		if (!Game.isTouchMode) 
		{ 
			this.items.add(this.selectButton); 
		} 

		if (Game.isTouchMode) 
		{ 
			this.secondButton = this.backButton; 
		} 
		else if (!Game.isTouchMode) 
		{ 
			this.items.add(this.backButton); 
		} 

		this.focusedButton = this.backButton; 
		this.defaultButton = this.selectButton; 
		this.focusIndex = 0; 
		this.doubleTapEnabled = true; 
		this.layoutRowAt(0, this.items); 
	}

	public final void layoutItems() 
	{ 
		if (!Game.isTouchMode) 
		{ 
			// Outside touch mode focus returns to the first button of the rebuilt row.
			this.focusIndex = 0; 
		} 

		this.layoutRowAt(0, this.items); 
	}

	public final void onTouch(int action, int value) 
	{ 
		switch (action) 
		{ 
		case 2: 
			// Returns to the previous screen and passes along that screen's own previousScreen, so
			// the back chain survives; with no previous screen it falls back to the main screen.
			GameWorldScreen.countReadyPlayers(); 

			if (this.previousScreen != null) 
			{ 
				this.previousScreen.enterFrom(this.previousScreen.previousScreen); 
			} 
			else 
			{ 
				Game.mainScreen.enter(); 
			} 

			return; 
		case 15: 
			// An out-of-range index leaves the earlier selectedItem in place, so the select action
			// can still act on it.
			if (this.selectedIndex >= 0 && this.selectedIndex < this.entries.size()) 
			{ 
				this.selectedItem = (Friend)this.entries.get(this.selectedIndex); 
			} 

			if (this.selectedItem != null) 
			{ 
				this.selectedItem.select(); 
			} 

			return; 
		case 16: 
			// Each removing action (16, 17, 19, 20, 21) does nothing without a selection and takes
			// the entry out of the local list right after sending.
			if (this.selectedItem != null) 
			{ 
				Network.getInstance().send((byte)3, this.selectedItem.id); 
				this.entries.remove((Object)this.selectedItem); 
				this.refreshLayout(); 
				Game.refreshScreen(); 
			} 

			return; 
		case 17: 
			if (this.selectedItem != null) 
			{ 
				Network.getInstance().sendShort((byte)4, (short)this.selectedItem.id); 
				this.entries.remove((Object)this.selectedItem); 
				this.refreshLayout(); 
				Game.refreshScreen(); 
			} 

			return; 
		case 18: 
			this.onItemPicked(this.selectedItem); 
			Game.refreshScreen(); 
			return; 
		case 19: 
			if (this.selectedItem != null) 
			{ 
				Network.getInstance().send((byte)1, (short)this.selectedItem.id, this.selectedItem.amount); 
				this.entries.remove((Object)this.selectedItem); 
				this.refreshLayout(); 
				Game.refreshScreen(); 
			} 

			return; 
		case 20: 
			if (this.selectedItem != null) 
			{ 
				Network.getInstance().send((byte)6, (short)this.selectedItem.id, (byte)0, 1, ""); 
				this.entries.remove((Object)this.selectedItem); 
				this.refreshLayout(); 
				Game.refreshScreen(); 
			} 

			return; 
		case 21: 
			if (this.selectedItem != null) 
			{ 
				Network.getInstance().sendShort((byte)6, (short)this.selectedItem.id); 
				this.entries.remove((Object)this.selectedItem); 
				this.refreshLayout(); 
				Game.refreshScreen(); 
			} 

			return; 
		// Cases 22 and 24 use break rather than return, so super.onTouch also handles them.
		case 22: 
			if (this.selectedItem != null) 
			{ 
				GameWorldScreen.sendChat(this.selectedItem.name); 
				TownDialog.selected = this.selectedItem; 
			} 
			break; 
		case 23: 
			if (this.selectedItem != null && Game.currentScreen != Game.chatTabPanel) 
			{ 
				Game.chatTabPanel.openTab(this.selectedItem.name, "", "", (byte)0, true); 
				Game.chatTabPanel.enterFrom(Game.currentScreen); 
			} 

			return; 
		case 24: 
			if (this.selectedItem != null) 
			{ 
				Network.getInstance().send((byte)12, "", (short)this.selectedItem.id, (byte)0); 
			} 
			break; 
		case 25: 
			if (this.selectedItem != null) 
			{ 
				// Value 0 sends type 1 and any other value sends type 2; unlike the other actions,
				// the entry stays in the list.
				Network.getInstance().sendShort(value == 0 ? (byte)1 : (byte)2, (short)this.selectedItem.id, this.selectedItem.amount); 
				Game.refreshScreen(); 
			} 
		} 

		// Reached only by actions 22, 24 and 25, and by any id this switch does not list.
		super.onTouch(action, value); 
	}

	public final void onConfirm() 
	{ 
		this.selectButton.activate();
	}

	/**
	 * Opens a popup menu with select and equip for the entry at selectedIndex; equip is left out
	 * on row 0. Nothing happens when the list is empty, the index is out of range, or the entry's
	 * id is the player's own.
	 */
	public final void onCancel() 
	{ 
		if (this.entries.size() == 0) 
		{ 
			return; 
		} 

		Friend entry; 

		if (this.selectedIndex >= 0 && this.selectedIndex < this.entries.size()) 
		{ 
			entry = (Friend)this.entries.get(this.selectedIndex); 
			this.selectedItem = entry; 

			// no context menu for the player's own entry
			if (entry != null && entry.id != ((Actor)GameWorldScreen.playerData).id) 
			{ 
				ObjectList menuItems = new ObjectList(); 
				menuItems.add(this.selectButton); 

				if (this.selectedIndex != 0) 
				{ 
					menuItems.add(this.equipButton); 
				} 

				Game.popupMenu.show(menuItems, 2, this.selectedItem.name); 
			} 
		} 
	}

	/**
	 * Centres the slot on x, so with width 120 the frame starts at x - 60. The name is drawn at
	 * half a line height and the info at lineHeight / 2 * 3; with lineHeight 13, integer division
	 * gives 6 * 3 = 18.
	 */
	public static void drawSlot(ScreenGraphics g, int x, int y, Friend item) 
	{ 
		if (item == null) 
		{ 
			return; 
		} 

		int left = x - slotWidth / 2; 
		BaseHandler.drawFrame(g, left, y, slotWidth, slotHeight, (byte)1, 2); 
		iconStrip.draw(item.icon, left + 15, y + slotHeight / 2, 0, 3, g); 
		Fonts.TextRenderer.drawString(g, item.name, left + 30, y + Game.lineHeight / 2, 0); 
		Fonts.smallFont.drawString(g, item.info, left + 35, y + Game.lineHeight / 2 * 3, 0); 
	}

	public final void drawItem(ScreenGraphics g, Friend item, int x, int y, int rowIndex, int rowWidth) 
	{ 
		if (item == null) 
		{ 
			return; 
		} 

		String itemName = item.name; 
		Fonts.TextRenderer.drawString(g, itemName, x + 25, y, 0); 
		Fonts.smallFont.drawString(g, item.info, x + 30, y + Game.lineHeight, 0); 
		iconStrip.draw(item.icon, x + 10, y + this.rowPadding / 2, 0, 3, g); 

		if (item.flagged) 
		{ 
			g.drawImage(flagImage, x + 10 + 8, y + this.rowPadding / 2 - 8, 3); 
		} 

		// separator below every row except the last
		if (rowIndex < this.entries.size() - 1) 
		{ 
			int lineWidth = rowWidth; 
			g.setColor(BaseHandler.palette[4]); 
			g.fillRect(x + 4, y - 3 + this.rowPadding - 1, lineWidth - 8, 2); 
			g.fillRect(x + 4 + 1, y - 3 + this.rowPadding - 2, lineWidth - 8 - 2, 4); 
		} 

		// In touch mode rows after the first show an arrow at the right edge.
		if (rowIndex != 0 && Game.isTouchMode) 
		{ 
			g.drawImage(BaseHandler.arrow, x + rowWidth, y + this.rowPadding / 2, 3); 
		} 
	}

	/**
	 * Clears the entry's flag, closes the first chat tab whose name equals the entry's name when
	 * kind is 2, then removes the entry and relayouts. Both selectedTab and selectedIndex go
	 * through clampIndex with the new last index; selectedIndex does so only when Game.hasRoom().
	 */
	public final void onItemPicked(Friend item) 
	{ 
		if (item != null) 
		{ 
			if (item.flagged) 
			{ 
				item.flagged = false; 
			} 
			if (item.kind == 2) 
			{ 
				// close the chat tab that belongs to this entry
				ChatTabPanel chatPanel = Game.chatTabPanel; 
				String tabName = item.name; 

				for (int tabIndex = 0; tabIndex < chatPanel.tabs.size(); ++tabIndex) 
				{ 
					ChatBubble tab; 
					if ((tab = (ChatBubble)chatPanel.tabs.get(tabIndex)).tabName.compareTo(tabName) == 0) 
					{ 
						chatPanel.tabs.remove(tabIndex); 
						break; 
					} 
				} 

				chatPanel.selectedTab = BaseHandler.clampIndex(chatPanel.selectedTab, chatPanel.tabs.size() - 1, false); 
			} 

			this.entries.remove((Object)item); 
			this.refreshLayout(); 

			if (Game.hasRoom()) 
			{ 
				this.selectedIndex = BaseHandler.clampIndex(this.selectedIndex, this.entries.size() - 1, false); 
			} 
			GameWorldScreen.countReadyPlayers(); 
		}
	}

	/**
	 * Zeroes the slot size too, so cinitclone() must run again before drawSlot uses it.
	 */
	public static void clears() 
	{ 
		acceptButton = null; 
		iconStrip = null; 
		flagImage = null; 
		slotWidth = 0; 
		slotHeight = 0; 
	}
}
