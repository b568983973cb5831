package game3;

/**
 * Dungeon List Screen
 *
 */
public final class DungeonListScreen extends ListDialog {

	/** The enter dungeon button. */
	private ButtonWidget enterButton;

	/** The exit button. */
	private ButtonWidget exitButton;

    /** The dungeon list to display. */
    public static ObjectList dungeons;
    /** If true, uses an alternative label for the enter button. */
    public static boolean useAltLabel;
    /** The singleton instance. */
    public static DungeonListScreen instance;

	static {
		// Registers this class under number 45 before the statics are created.
		Static.regClass(45);
		initStatics();
	}

	public static void initStatics() {
		dungeons = new ObjectList("ListDungeon.vecDungeon");
		DungeonListScreen.useAltLabel = false;
	}

	/**
	 * The Dungeon List Screen with enter and exit buttons.
	 */
	public DungeonListScreen(byte kind, ObjectList items, String title) {
		// The kind argument is ignored: the list always opens with kind -4 and a size of 180 by
		// 180.
		super((byte) -4, items, title, 180, 180);
		enterButton = new ButtonWidget(Strings.enterLabel, 0, this);
		exitButton = new ButtonWidget(Strings.exitLabel, 1, this);
		// Clears the base buttons and the back command, so only enter and exit remain as actions.
		buttons.clear();
		// useAltLabel is read only here, so changing it later does not affect a screen that is
		// already open.
		if (useAltLabel) {
			enterButton.text = Strings.altEnterLabel;
		}
		backCommand = null;
		buttons.add(enterButton);
		buttons.add(exitButton);
		setButtons(0, buttons);
	}

	/**
	 * Dispatches action events. 0 = Enter dungeon.
	 * 1 = Exit (sends the exit request and closes the current screen).
	 */
	public final void handleAction(int actionId, int param) {
		switch (actionId) {
			case 0:
				// Enter sends request 1 and leaves the screen open. Exit sends request 2 and
				// closes the current screen.
				Network.getInstance().sendDungeonAction((byte) 1);
				return;
			case 1:
				Network.getInstance().sendDungeonAction((byte) 2);
				Game.currentScreen.close();
				return;
		}
		// Any other action id goes to the list's default handling.
		super.handleAction(actionId, param);
	}

	/**
	 * Draws a dungeon list entry: icon, marker, name with score and a text line below.
	 */
	public final void drawItem(Graphics2 graphics,
			Item3 dungeon, int x, int y,
			int width, int height) {
		String str = dungeon.name;
		// A negative total score is not shown.
		if (dungeon.totalScore >= 0)
			str = str + " - " + dungeon.totalScore;
		graphics.drawImage(Widget.listIcon, x + 8, y + 6, 3);
		// Subtype 1 draws marker frame 2 and subtype 2 draws frame 1. Any other subtype draws no
		// marker.
		if (dungeon.subtype == 1)
			Widget.markerSprite.drawFrame(2, x + 8, y + 6, 0, 3, graphics);
		if (dungeon.subtype == 2)
			Widget.markerSprite.drawFrame(1, x + 8, y + 6, 0, 3, graphics);
		Widget.drawStyledText(graphics, str, x + 20, y, 0, (byte) 0, (byte) 7);
		Fonts.descriptionFont.drawString(graphics, Config.getLabel(
				dungeon.iconId), x + padding, y + 17, 0);
	}

    /** Clears all static references, resetting dungeons to null, useAltLabel to false, and instance to null. */
    public static void clearStatics() {
        dungeons = null;
        useAltLabel = false;
        instance = null;
    }
}
