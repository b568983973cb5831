/*
 * List dialog whose rows are entries with a name, status line, icon and mark flag. Each row action
 * maps to a command number handled in onChange: most send a network request naming the selected
 * entry's id, then drop it from the local list and refresh. Key-driven devices get select and
 * cancel buttons in the button bar, while touch devices put cancel in the center slot and tap rows
 * to select. Static icons and slot sizes are shared with drawSlot and reset by clears.
 */
package game7;

public final class ItemPanel extends ListDialog
{
	private MenuButton selectButton;
	public MenuButton deleteButton;
	public MenuButton dropButton;
	public MenuButton equipButton;
	public MenuButton giveButton;
	public MenuButton removeButton;
	public MenuButton infoButton;
	public MenuButton chatButton;
	public MenuButton inviteButton;
	public MenuButton lockButton;
	public MenuButton toggleButton;

	public static MenuButton sellButton;

	public static TileSheet itemIcon;
	public static ImageLoader lockIcon;

	public static int slotWidth2, slotHeight2;

	static
	{
		Static.regClass(112);
		cinitclone();
	}

	public static void cinitclone()
	{
		// Default size of the panel drawn by drawSlot; clears sets both to 0.
		slotWidth2 = 120;
		slotHeight2 = 40;
	}

	public ItemPanel(byte listType, ObjectList inventory)
	{
		super((byte)-3, inventory, Strings.listTitle, 180, 180);
		// Without touch input, the bar of buttons takes one button height away from the list.
		listHeight = slotHeight - GameState.headerHeight - 10;
		if (!GameState.touchScreen)
		{
			listHeight -= MenuButton.defaultHeight;
		}
		updateScroll();

		selectButton = new MenuButton(Strings.selectLabel, 15, this);
		deleteButton = new MenuButton(Strings.deleteLabel, 16, this);
		dropButton = new MenuButton(Strings.actionLabel, 17, this);
		equipButton = new MenuButton(Strings.equipLabel, 18, this);
		sellButton = new MenuButton(Strings.actionLabel, 19, this);
		giveButton = new MenuButton(Strings.actionLabel, 20, this);
		removeButton = new MenuButton(Strings.actionLabel, 21, this);
		infoButton = new MenuButton(Strings.infoLabel, 22, this);
		chatButton = new MenuButton(Strings.selectLabel, 23, this);
		inviteButton = new MenuButton(Strings.actionLabel, 24, this);
		lockButton = new MenuButton(Strings.actionLabel, 25, 0, this);
		toggleButton = new MenuButton(Strings.toggleLabel, 25, 1, this);

		// Only select and cancel reach the bar; the other buttons are held for the popup menu or
		// other callers.
		buttons.clear();
		if (!GameState.touchScreen)
		{
			buttons.add(selectButton);
		}
		if (GameState.touchScreen)
		{
			centerButton = cancelButton;
		}
		else
		{
			buttons.add(cancelButton);
		}
		backButton = cancelButton;
		fireButton = selectButton;
		focusIndex = 0;
		tapSelects = true;
		// The first list entry starts focused, and a tap on a row both moves focus and selects.
		setButtons(0, buttons);
	}

	@Override
	public final void layoutContent()
	{
		if (!GameState.touchScreen)
		{
			focusIndex = 0;
		}
		setButtons(0, buttons);
	}

	@Override
	public final void onChange(int cmd, int param)
	{
		switch (cmd)
		{
		// Returns to the parent screen, handing it its own parent so its back chain stays intact;
		// with no parent, the home screen opens.
		case 2:
			GameScreen2.countReadyPlayers();
			if (parent != null)
			{
				parent.enter(((GameScreen)parent).parent);
			}
			else
			{
				GameState.homeScreen.open();
			}
			return;

		case 15:
			// An out-of-range index leaves the previously selected entry in place.
			if (selectedIndex >= 0 && selectedIndex < items.size())
			{
				selectedItem = (Friend)items.get(selectedIndex);
			}
			if (selectedItem != null)
			{
				selectedItem.activate();
			}
			return;

		case 16:
			if (selectedItem != null)
			{
				// Commands 16, 17, 19, 20 and 21 send a request for the entry, then remove it
				// locally without waiting for a reply.
				Net.getInstance().sendId((byte)3, selectedItem.id);
				items.remove(selectedItem);
				refreshSelection();
				GameState.requestRepaint();
			}
			return;

		case 17:
			if (selectedItem != null)
			{
				Net.getInstance().requestId((byte)4, (short)selectedItem.id);
				items.remove(selectedItem);
				refreshSelection();
				GameState.requestRepaint();
			}
			return;

		case 18:
			onItemTap(selectedItem);
			GameState.requestRepaint();
			return;

		case 19:
			if (selectedItem != null)
			{
				Net.getInstance().sendIdValue((byte)1, (short)selectedItem.id, selectedItem.extra);
				items.remove(selectedItem);
				refreshSelection();
				GameState.requestRepaint();
			}
			return;

		case 20:
			if (selectedItem != null)
			{
				Net.getInstance().sendIdText((byte)6, (short)selectedItem.id, (byte)0, 1, "");
				items.remove(selectedItem);
				refreshSelection();
				GameState.requestRepaint();
			}
			return;

		case 21:
			if (selectedItem != null)
			{
				Net.getInstance().requestId((byte)6, (short)selectedItem.id);
				items.remove(selectedItem);
				refreshSelection();
				GameState.requestRepaint();
			}
			return;

		case 22:
			if (selectedItem != null)
			{
				GameScreen2.sendChat(selectedItem.name);
				SlotGridPanel.selectedTarget = selectedItem;
			}
			// Cases that break instead of returning also pass the command on to the inherited
			// handler.
			break;

		case 23:
			if (selectedItem != null && GameState.currentScreen != GameState.chatScreen)
			{
				// Opens the chat screen only when it is not already current, with the caller as
				// its parent.
				GameState.chatScreen.addMessage(selectedItem.name, "", "", (byte)0, true);
				GameState.chatScreen.enter(GameState.currentScreen);
			}
			return;

		case 24:
			if (selectedItem != null)
			{
				Net.getInstance().sendTextId((byte)12, "", (short)selectedItem.id, (byte)0);
			}
			break;

		case 25:
			if (selectedItem != null)
			{
				// Param 0 (the lock button) sends code 1, and param 1 (the toggle button) sends
				// code 2.
				Net.getInstance().requestIdValue(param == 0 ? (byte)1 : (byte)2, (short)selectedItem.id,
						selectedItem.extra);
				GameState.requestRepaint();
			}
			break;
		}
		super.onChange(cmd, param);
	}

	@Override
	public final void onAccept()
	{
		selectButton.fire();
	}

	@Override
	public final void onCancel()
	{
		// A long press on the local player's own entry shows no menu, and the first row gets no
		// equip option.
		if (items.size() == 0)
			return;
		if (selectedIndex >= 0 && selectedIndex < items.size())
		{
			selectedItem = (Friend)items.get(selectedIndex);
			if (selectedItem != null && selectedItem.id != ((Actor)GameScreen2.localPlayer).id)
			{
				ObjectList menu = new ObjectList();
				menu.add(selectButton);
				if (selectedIndex != 0)
				{
					menu.add(equipButton);
				}
				GameState.popupMenu.show(menu, 2, selectedItem.name);
			}
		}
	}

	public static void drawSlot(Painter g, int x, int y, Friend item)
	{
		if (item == null)
			return;
		// x is the slot's center, so with width 120 and x = 200 the panel spans 140 to 260.
		x -= slotWidth2 / 2;
		Draw.drawPanel(g, x, y, slotWidth2, slotHeight2, (byte)1, 2);
		itemIcon.drawTile(item.iconIndex, x + 15, y + slotHeight2 / 2, 0, 3, g);
		Fonts.TextRenderer.drawString(g, item.name, x + 30, y + GameState.lineHeight / 2, 0);
		Fonts.detailFont.drawString(g, item.status, x + 35, y + GameState.lineHeight / 2 * 3, 0);
	}

	public final void drawItem(Painter g, Friend m, int x, int y, int i, int rowStride)
	{
		if (m == null)
		{
			return;
		}
		String name = m.name;

		Fonts.TextRenderer.drawString(g, name, x + 25, y, 0);
		Fonts.detailFont.drawString(g, m.status, x + 30, y
				+ GameState.lineHeight, 0);
		itemIcon.drawTile(m.iconIndex, x + 10, y + (rowGap / 2), 0, 3, g);

		if (m.marked)
		{
			g.drawImage(lockIcon, x + 10 + 8, y + (rowGap / 2) - 8, 3);
		}

		// separator below every row except the last
		if (i < items.size() - 1)
		{
			// Separator top is y + rowGap - 4 for a 2-pixel bar and y + rowGap - 5 for a 4-pixel
			// bar inset one pixel each side, so with rowGap 30 the bars sit at y+26 and y+25.
			int lineY = y - 6;
			g.setColor(Draw.colors[4]);
			g.fillRect(x + 4, lineY + 3 + rowGap - 1, rowStride - 8, 2);
			g.fillRect(x + 4 + 1, lineY + 3 + rowGap - 2, rowStride - 8 - 2, 4);
		}

		// On touch screens every row except the first shows an arrow at its right edge.
		if (i != 0 && GameState.touchScreen)
		{
			g.drawImage(Draw.arrowIcon, x + rowStride, y + (rowGap / 2), 3);
		}
	}

	public final void onItemTap(Friend m)
	{
		if (m != null)
		{
			// Clears the unread mark, then removes the entry from the list.
			if (m.marked)
			{
				m.marked = false;
			}
			if (m.type == 2)
			{
				// close the chat tab that belongs to this entry
				ChatTabScreen screen = GameState.chatScreen;
				String name = m.name;
				int i = 0;
				while (i < screen.tabs.size())
				{
					ChatBubble tab = (ChatBubble)screen.tabs.get(i);
					if (tab.text.compareTo(name) == 0)
					{
						screen.tabs.removeAt(i);
						break;
					}
					++i;
				}
				screen.activeTab = Draw.clampIndex(screen.activeTab,
						screen.tabs.size() - 1, false);
			}
			items.remove(m);
			refreshSelection();
			if (GameState.isKeyNavigation())
			{
				// Only key navigation needs the selection pulled back within the shorter list.
				selectedIndex = Draw.clampIndex(selectedIndex, items.size() - 1, false);
			}
			GameScreen2.countReadyPlayers();
		}
	}

	public static void clears()
	{
		sellButton = null;
		itemIcon = null;
		lockIcon = null;
		slotWidth2 = slotHeight2 = 0;
	}
}
