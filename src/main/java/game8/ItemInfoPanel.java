/*
 * Lists Player.friends in a list dialog whose single instance is made by getInstance() and thrown
 * away by clears(). The constructor rebuilds the button row according to GameState.touchMode.
 * onSelect() and onCancel() store the chosen row in selectedEntry and open GameState.popupMenu.
 * The popup buttons send their ids (10 for remove, 11 for refresh) back through handleAction(),
 * which turns them into Network requests. drawEntry() paints one row.
 */
package game8;

/**
 * Singleton friend list dialog over Player.friends; clears() drops the instance so the next
 * getInstance() builds it again.
 */
public final class ItemInfoPanel extends ListDialog {
	/**
	 * Set to false by both cinitclone() and clears().
	 */
	public static boolean initialized;
	private Button removeButton;
	private Button refreshButton;
	private static ItemInfoPanel instance;

	static {
		Static.regClass(99);
		cinitclone();
	}

	public static void cinitclone() {
		initialized = false;
	}

	/**
	 * Lazily builds the one panel; the touch-mode check in the constructor is taken only then, so
	 * a later mode change needs clears() first.
	 */
	public static ItemInfoPanel getInstance() {
		if (instance == null)
			return instance = new ItemInfoPanel((byte) -2, Player.friends);
		return instance;
	}

	/**
	 * The kind argument is not passed on: super always receives -2, plus the fixed numbers 200 and
	 * 180.
	 */
	private ItemInfoPanel(byte kind, ObjectList list) {
		super((byte) -2, list, Strings.friendsTitle, 200, 180);
		removeButton = new Button(Strings.removeLabel, 10, this);
		refreshButton = new Button(Strings.refreshLabel, 11, this);
		// The button row inherited from ListDialog is emptied and refilled here. The result is
		// [ok, cancel] without touch mode, or [refresh] with touch mode, where cancel becomes
		// primaryButton instead of a list item.
		items.clear();
		// 아이템 버튼 설정
		if (!GameState.touchMode)
			items.add(okButton);
		else
			items.add(refreshButton);
		// 아이템 버튼 설정
		if (GameState.touchMode)
			primaryButton = cancelButton;
		else
			items.add(cancelButton);
		// These three roles are set the same way in both modes.
		defaultButton = cancelButton;
		secondaryButton = okButton;
		centerCommand = okButton;
		focusIndex = 0;
		// Runs only after items holds its final buttons, so the layout covers exactly those
		// buttons.
		layout(0, items);
	}

	/**
	 * Cases 10 and 11 match the ids given to removeButton and refreshButton in the constructor.
	 * Case 10 relies on selectedEntry, which only onSelect() or onCancel() set; while it is null
	 * the remove request is skipped.
	 */
	public final void handleAction(int command, int value) {
		switch (command) {
		case 10:
			if (selectedEntry != null)
				Network.getInstance().sendRequest((byte) 1, selectedEntry.messageId);
			break;
		case 11:
			Network.getInstance().sendRequest((byte) 2, 0);
			break;
		default:
			super.handleAction(command, value);
			break;
		}
	}

	/**
	 * selectedEntry is assigned before the owner check. So tapping your own row (messageId equal
	 * to GameScreen2.game.ownerId) leaves it selected but opens no menu. An out-of-range index
	 * does nothing.
	 */
	public final void onSelect() {
		if (entries.size() == 0) {
			return;
		}
		if (selectedIndex >= 0 && selectedIndex < entries.size()) {
			selectedEntry = (Item2) entries.get(selectedIndex);
			if (selectedEntry == null || selectedEntry.messageId == GameScreen2.game.ownerId) {
				return;
			}
			ObjectList menu;
			(menu = new ObjectList()).add(upButton);
			menu.add(downButton);
			menu.add(removeButton);
			menu.add(helpButton);
			GameState.popupMenu.open(menu, 2, selectedEntry.playerName);
		}
	}

	/**
	 * Unlike onSelect(), this path does not skip the player's own row.
	 */
	public final void onCancel() {
		ObjectList menu = new ObjectList();
		String label = Strings.emptyLabel;
		// With nothing valid selected the menu still opens, holding only the refresh button and the
		// empty label.
		if (selectedIndex >= 0 && selectedIndex < entries.size()) {
			selectedEntry = (Item2) entries.get(selectedIndex);
			if (selectedEntry != null) {
				menu.add(upButton);
				menu.add(downButton);
				menu.add(removeButton);
				menu.add(helpButton);
				label = selectedEntry.playerName;
			}
		}
		menu.add(refreshButton);
		GameState.popupMenu.open(menu, 2, label);
	}

	/**
	 * For example, an entry at level 5 shows playerName, then " - ", then Strings.levelLabel, then
	 * " 5". A negative level shows the name alone.
	 */
	public final void drawEntry(GfxContext graphics, Item2 item, int x, int y, int width, int height) {
		if (item == null) {
			return;
		}
		String label = item.playerName;
		if (item.level >= 0) {
			label = new StringBuffer(String.valueOf(label)).append(" - ").append(Strings.levelLabel).append(" ")
					.append(item.level).toString();
		}
		Widget.iconRenderer.drawFrame(item.itemId, x + 25, y + 5, 0, 3, graphics);
		Fonts.TextRenderer.drawString(graphics, label, x + 30, y, 0);
		Fonts.detailFont.drawString(graphics, item.title, x + 25, y + GameState.lineSpacing, 0);
		// The body, head and hat parts are drawn together, anchored half a row down plus 32.
		Unit.drawParts(graphics, item.bodyPart, item.headPart, item.hatPart, x + 10, y + rowHeight / 2 + 32, 0);
	}

	/**
	 * The next getInstance() builds a new panel and so reads GameState.touchMode again.
	 */
	public static void clears() {
		initialized = false;
		instance = null;
	}
}
