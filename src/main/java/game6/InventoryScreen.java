/*
 * A list dialog of Friend rows with action buttons. onResize acts as the dispatcher for button
 * action codes. Most actions send a byte-coded network message carrying the selected row's id,
 * remove that row locally, then refresh the selection and the UI. The statics hold shared slot
 * drawing assets and sizes, and the layout changes with GameState3.compactLayout.
 */
package game6;

public final class InventoryScreen extends ListDialog
{
	private ActionButton refreshButton;
	public ActionButton itemList, discardButton, detailsButton,
		equipButton, unequipButton, lockButton, inspectButton, sellButton,
		splitButton, mergeButton;
	public static ActionButton tradeButton;
	public static SpriteFrames itemIcon;
	public static ImageLoader frameImage;
	/**
	 * drawSlot centres a slot of this size on its x coordinate, and clears sets both sizes to
	 * zero.
	 */
	public static int slotWidth, slotHeight;

	static {
		Static.regClass(112);
		cinitclone();
	}

    public static void cinitclone() {
    	slotWidth = 120; slotHeight = 40;
    }

	public InventoryScreen(byte mode, ObjectList items)
	{
		super((byte)-3, items, Strings.friendsTitle, 180, 180);
		// For example, a height of 180 with sideWidth 20 gives 150, reduced further by one button
		// height when the refresh button row is shown.
		this.listHeight = height - GameState3.sideWidth - 10;
		if (!GameState3.compactLayout)
			listHeight -= ActionButton.DEFAULT_HEIGHT;
		resetScroller();

		refreshButton = new ActionButton(Strings.viewLabel, 15, this);
		itemList = new ActionButton(Strings.acceptLabel, 16, this);
		discardButton = new ActionButton(Strings.okLabel, 17, this);
		detailsButton = new ActionButton(Strings.deleteLabel, 18, this);
		// Static, so each new instance overwrites the shared button.
		tradeButton = new ActionButton(Strings.okLabel, 19, this);
		equipButton = new ActionButton(Strings.okLabel, 20, this);
		unequipButton = new ActionButton(Strings.okLabel, 21, this);
		lockButton = new ActionButton(Strings.locateLabel, 22, this);
		inspectButton = new ActionButton(Strings.viewLabel, 23, this);
		sellButton = new ActionButton(Strings.okLabel, 24, this);
		splitButton = new ActionButton(Strings.okLabel, 25, 0, this);
		mergeButton = new ActionButton(Strings.cancelLabel, 25, 1, this);

		// In compact layout, secondButton goes into the secondary slot instead of the list, and
		// refreshButton is not added.
		super.items.clear();
		if (!GameState3.compactLayout)
			super.items.add(refreshButton);
		if (GameState3.compactLayout)
			secondary = secondButton;
		else
			super.items.add(secondButton);
		defaultButton = secondButton;
		initialFocus = refreshButton;
		cursorIndex = 0;
		allowDoubleClick = true;

		layoutItems(0, super.items);
	}

	public final void resetLayout()
	{
		if (!GameState3.compactLayout)
			cursorIndex = 0;
		layoutItems(0, super.items);
	}

	/**
	 * type is the button's action code, and index separates the two code-25 buttons. Cases that
	 * return skip the inherited handling, while 22, 24, 25 and unlisted codes fall through to
	 * super.onResize.
	 */
	public final void onResize(int type, int index)
	{
		// actions that return here skip the inherited handling
		switch (type)
		{
		case 2:
			World.refresh();
			if (parentScreen != null)
				parentScreen.enterFrom(parentScreen.parentScreen);
			else
				GameState3.mainScreen.activate();
			return;
		case 15:
			// An out-of-range selectedRow keeps the previous selection.
			if (selectedRow >= 0 && selectedRow < super.rows.size())
				selected = (Friend)super.rows.get(selectedRow);
			if (selected != null)
				selected.open();
			return;
		case 16:
			if (selected != null) {
				Network.instance().send((byte)3, selected.id);
				// The row is removed right after the send, without waiting for a reply.
				super.rows.remove(selected);
				refreshSelection();
				GameState3.refreshUi();
			}
			return;
		case 17:
			if (selected != null) {
				Network.instance().request((byte)4, (short)selected.id);
				super.rows.remove(selected);
				refreshSelection();
				GameState3.refreshUi();
			}
			return;
		case 18:
			// onItemActivated ignores null, so no check is needed here.
			onItemActivated(selected);
			GameState3.refreshUi();
			return;
		case 19:
			if (selected != null) {
				Network.instance().send((byte)1, (short)selected.id, selected.level);
				super.rows.remove(selected);
				refreshSelection();
				GameState3.refreshUi();
			}
			return;
		case 20:
			if (selected != null) {
				Network.instance().send((byte)6, (short)selected.id, (byte)0, 1, "");
				super.rows.remove(selected);
				refreshSelection();
				GameState3.refreshUi();
			}
			return;
		case 21:
			if (selected != null) {
				Network.instance().request((byte)6, (short)selected.id);
				super.rows.remove(selected);
				refreshSelection();
				GameState3.refreshUi();
			}
			return;
		case 22:
			if (selected != null) {
				World.setTarget(selected.name);
				ActorBinder.target = selected;
			}
			break;
		case 23:
			// Entering the chat panel from itself would make it its own parent, so that case is
			// skipped.
			if (selected != null && GameState3.currentScreen != GameState3.chatPanel) {
				GameState3.chatPanel.open(selected.name, "", "", (byte)0, true);
				GameState3.chatPanel.enterFrom(GameState3.currentScreen);
			}
			return;
		case 24:
			if (selected != null) {
				Network.instance().send((byte)12, "", (short)selected.id, (byte)0);
			}
			break;
		case 25:
			if (selected != null) {
				// Index 0 requests code 1 and any other index requests code 2; the row is not
				// removed.
				Network.instance().request((index == 0) ? (byte)1 : (byte)2, (short)selected.id, selected.level);
				GameState3.refreshUi();
			}
			break;
		}
		super.onResize(type, index);
	}

	public final void onConfirm()
	{
		refreshButton.activate();
	}

	public final void onItemChosen()
	{
		if (super.rows.size() == 0)
			return;
		if (selectedRow >= 0 && selectedRow < super.rows.size())
		{
			this.selected = (Friend)super.rows.get(selectedRow);
			// No menu appears for the player's own character, and row 0 gets only the refresh
			// option.
			if (this.selected != null && this.selected.id != ((Actor)World.character).characterId)
			{
				ObjectList options = new ObjectList();
				options.add(refreshButton);
				if (selectedRow != 0)
					options.add(detailsButton);
				GameState3.contextMenu.show(options, 2, this.selected.name);
			}
		}
	}

	public static void drawSlot(Graphics2 g, int x, int y, Friend item)
	{
		if (item == null)
			return;
		// For example, x=200 with a width of 120 puts the left edge at 140.
		int left = x - slotWidth / 2;
		Widget.drawFrame(g, left, y, slotWidth, slotHeight, (byte)1, 2);
		itemIcon.draw(item.icon, left + 15, y + slotHeight / 2, 0, 3, g);
		Fonts.heading.drawString(g, item.name, left + 30, y + GameState3.lineHeight / 2, 0);
		// With a lineHeight of 16, the name sits at y+8 and the status at y+24.
		Fonts.normal.drawString(g, item.status, left + 35, y + GameState3.lineHeight / 2 * 3, 0);
	}

	public final void drawRow(Graphics2 g, Friend user,
		int left, int top, int index, int width)
	{
		if (user == null)
			return;
		int i = top;
		String user_name = user.name;

		Fonts.heading.drawString(g, user_name, left + 25, i, 0);
		Fonts.normal.drawString(g, user.status, left + 30, i + GameState3.lineHeight, 0);

		itemIcon.draw(user.icon, left + 10, top + padding / 2, 0, 3, g);
		if (user.online)
			g.drawImage(frameImage, left + 10 + 8, top + padding / 2 - 8, 3);

		// separator under every row but the last
		if (index < super.rows.size() - 1) {
			// A 2px bar across width-8 and a 4px bar one pixel narrower on each side overlap, both
			// centred near top+padding-3.
			int dividerTop = top - 6;
			g.setColor(Widget.palette[4]);
			g.fillRect(left + 4, dividerTop + 3 + padding - 1, width - 8, 2);
			g.fillRect(left + 4 + 1, dividerTop + 3 + padding - 2, width - 8 - 2, 4);
		}

		// In compact layout, every row after the first gets an arrow at its right edge.
		if (index != 0 && GameState3.compactLayout)
			g.drawImage(Widget.arrowIcon, left + width, top + padding / 2, 3);
	}

	public final void onItemActivated(Friend user)
	{
		if (user == null)
			return;
		if (user.online)
			user.online = false;
		// Only the first chat entry whose text equals the name is removed, then scroll is clamped
		// to the new last index.
		if (user.type == 2) {
			ChatMessage message;
			String user_name = user.name;
			ViewConfig vcfg = GameState3.chatPanel;
			for (int i = 0; i < vcfg.entries.size(); i++) {
				message = (ChatMessage)vcfg.entries.get(i);
				if (message.text.compareTo(user_name) == 0) {
					vcfg.entries.removeAt(i);
					break;
				}
			}
			vcfg.scroll = Widget.clamp(vcfg.scroll, vcfg.entries.size() - 1, false);
		}
		super.rows.remove(user);
		refreshSelection();
		if (GameState3.isListShown())
			selectedRow = Widget.clamp(selectedRow, super.rows.size() - 1, false);
		World.refresh();
	}

    public static void clears() {
    	tradeButton = null;
    	itemIcon = null;
    	frameImage = null;
		// The slot sizes stay zero until cinitclone sets them again.
		slotWidth = 0;
		slotHeight = 0;
    }
}
