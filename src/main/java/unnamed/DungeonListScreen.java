/*
 * Shows a dialog listing dungeon entries. Each entry is drawn with a frame, an optional state
 * icon, its name with an optional count suffix, and a label looked up from its icon index. Two
 * buttons form the dialog's only group: one switches the messenger to tab 1, the other switches to
 * tab 2 and opens the dungeon menu.
 */
package unnamed;

public final class DungeonListScreen extends ListDialog {
	private Button primaryButton = new Button(Strings.enterDungeonLabel, 0, this);
	private Button secondaryButton = new Button(Strings.exitLabel, 1, this);

	public DungeonListScreen(byte type, ObjectList dungeons, String title) {
		super((byte) -4, dungeons, title, 180, 180);
		// The list is emptied first so group 0 holds only the two buttons added below.
		items.clear();
		if (showHint) {
			primaryButton.label = Strings.dungeonHint;
		}
		focusButton = null;
		items.add(primaryButton);
		items.add(secondaryButton);
		addGroup(0, items);
	}

	/**
	 * Action codes match the button ids: 0 for the primary button and 1 for the secondary. Any
	 * other code is passed on to ListDialog.
	 */
	public final void onTouch(int action, int value) {
		switch (action) {
		case 0:
			Messenger.getInstance().selectTab((byte) 1);
			break;
		case 1:
			Messenger.getInstance().selectTab((byte) 2);
			Game.dungeonMenu.show();
			break;
		default:
			super.onTouch(action, value);
		}
	}

	public final void drawItem(ScreenGraphics canvas, ActorTemplate dungeon, int x, int y, int width, int height) {
		String str = dungeon.senderName;
		// A negative duration leaves the bare name, while duration 3 gives "name - 3".
		if (dungeon.duration >= 0) {
			str = new StringBuffer().append(str).append(" - ").append(dungeon.duration).toString();
		}
		canvas.drawImage(BaseHandler.entryFrame, x + 8, y + 6, 3);
		// State 1 overlays tile 2 and state 2 overlays tile 1 at the frame's position. Other
		// states show the frame alone.
		if (dungeon.state == 1) {
			BaseHandler.stateIcons.drawTile(2, x + 8, y + 6, 0, 3, canvas);
		}
		if (dungeon.state == 2) {
			BaseHandler.stateIcons.drawTile(1, x + 8, y + 6, 0, 3, canvas);
		}
		BaseHandler.drawStyledText(canvas, str, x + 20, y, 0, (byte) 0, (byte) 7);
		Fonts.wrapFont.drawText(canvas, Config.getLabel(dungeon.iconIndex), x + padding, y + 17, 0);
	}

	public static ObjectList dungeonList;
	public static boolean showHint;
	public static DungeonListScreen instance;

	static {
		Static.regClass(45);
		cinitclone();
	}

	public static void cinitclone() {
		 DungeonListScreen.dungeonList = new ObjectList("ListDungeon.vecDungeon");
		 DungeonListScreen.showHint = false;
	}

	public static void clears() {
		 DungeonListScreen.dungeonList = null;
		 DungeonListScreen.showHint = false;
		 DungeonListScreen.instance = null;
	}
}
