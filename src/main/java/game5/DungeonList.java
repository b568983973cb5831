/*
 * Shows a 180x180 scrolling list of entries with an enter button and a close button, and reports
 * the player's choice to the network: enter sends choice 1, close sends choice 2 and then closes
 * the active dialog. The static list, eventMode flag and current instance are shared by all
 * instances until clears() resets them.
 */
package game5;

public final class DungeonList extends ScrollMenu2 {

	private MenuItem enterButton = new MenuItem(Strings.enterLabel, 0, this);
	private MenuItem cancelButton2 = new MenuItem(Strings.closeLabel, 1, this);
	public static ObjectList dungeonList;
	public static boolean eventMode;
	public static DungeonList current;

	static {
		Static.regClass(45);
		cinitclone();
	}

	public static void cinitclone() {
		dungeonList = new ObjectList("ListDungeon.vecDungeon");
		eventMode = false;
	}

	/**
	 * Inherited buttons are cleared so that only enter and close get attached. eventMode must
	 * already be set before construction for the enter label to switch to the event text.
	 */
	public DungeonList(byte mode, ObjectList items, String title) {
		super((byte) -4, items, title, 180, 180);

		buttons.clear();

		if (eventMode) {
			enterButton.text = Strings.eventEnterLabel;
		}

		selectedEntry = null;

		buttons.add(enterButton);
		buttons.add(cancelButton2);
		attachButtons(0, buttons);
	}

	/**
	 * The action ids match the ids given to the two MenuItems (0 is enter, 1 is close). Any other
	 * id goes to the superclass.
	 */
	public final void onAction(int action, int param) {
		
		switch (action) {
		
		case 0: {
			Network.getInstance().sendChoice((byte) 1);
			break;
		}
		case 1: {
			Network.getInstance().sendChoice((byte) 2);
			Game.activeDialog.close();
			break;
		}
		default:
			super.onAction(action, param);
		}
	}

	public final void renderItem(Painter g, Item2 item, int x, int y, int width, int height) {
		String desc = item.playerName;

		// A negative slot shows the name alone; for example, name "A" with slot 3 gives "A - 3".
		if (item.slot >= 0) {
			desc += " - " + item.slot;
		}

		g.drawImage(Assets.itemBadge, x + 8, y + 6, 3);

		if (item.selection == 1) {
			Assets.arrowSheet.draw(2, x + 8, y + 6, 0, 3,
					g);
		}

		if (item.selection == 2) {
			Assets.arrowSheet.draw(1, x + 8, y + 6, 0, 3,
					g);
		}

		Assets.drawText(g, desc, x + 20, y, 0,
				(byte) 0, (byte) 7);

		Fonts.textWrap.drawText(g, Config.format(item.iconId), x
				+ padding, y + 17, 0);
	}

	/**
	 * dungeonList is left null here, so cinitclone() has to run again before the list is used.
	 */
	public static void clears() {
		dungeonList = null;
		eventMode = false;

		current = null;
	}
}
