package game8;

// Lists dungeons and sends the enter/leave actions.
public final class DungeonList extends ListDialog {

	// Sends the enter action to the server.
	private Button enterButton = new Button(Strings.enterLabel, 0, this);

	// Sends the leave action and closes the active dialog.
	private Button leaveButton = new Button(Strings.leaveLabel, 1, this);

	// Dungeon entries shown in the list.
	public static ObjectList dungeons;

	// Switches the enter button to its event label.
	public static boolean isEventActive;

	// Shared instance slot, reset by clears().
	public static DungeonList instance;

	// Registers the class and sets the static defaults.
	static {
		Static.regClass(45);
		cinitclone();
	}

	public static void cinitclone() {
		dungeons = new ObjectList("ListDungeon.vecDungeon");
		isEventActive = false;
	}

	// Creates a dungeon list modal.
	public DungeonList(byte loadKind, ObjectList items, String title) {
		super((byte) -4, items, title, 180, 180);
		// The base dialog's items are replaced with only the enter and leave buttons.
		this.items.clear();
		// Checked only at construction; changing isEventActive later does not relabel an open
		// list.
		if (isEventActive) {
			this.enterButton.label = Strings.eventEnterLabel;
		}
		this.leftCommand = null;
		// In key mode the cancel button that closes the list is the right soft key, drawn with its label.
		if (GameState.isKeyMode()) {
			Widget.placeButton(this.cancelButton, 1).label = Strings.backLabel;
		}
		this.items.add(this.enterButton);
		this.items.add(this.leaveButton);
		this.layoutItemsOffset(0, this.items);
	}

	// Handles enter/leave actions and forwards other commands to the base dialog.
	public final void handleAction(int id, int param) {
		switch (id) {
			case 0:
				// Action 1 asks to enter and action 2 asks to leave; only leaving hides the active
				// dialog.
				Network.getInstance().requestDungeon((byte) 1);
				break;
			case 1:
				Network.getInstance().requestDungeon((byte) 2);
				GameState.mainScreen.enter();
				break;
			default:
				super.handleAction(id, param);
				break;
		}
	}

	// Draws one dungeon row: icon, state marker, name and time.
	public final void drawEntry(GfxContext g, Item2 dungeon, int x, int y, int w, int h) {
		String name = dungeon.playerName;
		// A negative number leaves the name without a suffix.
		if (dungeon.slotIndex >= 0) {
			name = name + " - " + dungeon.slotIndex;
		}
		g.drawImage(Widget.dungeonIcon, x + 8, y + 6, 3);
		// State 1 draws frame 2 and state 2 draws frame 1; other states draw no marker.
		if (dungeon.state == 1) {
			Widget.dungeonStateSprite.drawFrame(2, x + 8, y + 6, 0, 3, g);
		}
		if (dungeon.state == 2) {
			Widget.dungeonStateSprite.drawFrame(1, x + 8, y + 6, 0, 3, g);
		}
		Widget.drawStyledText(g, name, x + 20, y, 0, (byte) 0, (byte) 7);
		Fonts.descFont.drawString(g, Settings.formatDate(dungeon.itemId), x + this.padding, y + 17, Fonts.LEFT);
	}

	// Releases static state.
	public static void clears() {
		dungeons = null;
		isEventActive = false;
		instance = null;
	}
}
