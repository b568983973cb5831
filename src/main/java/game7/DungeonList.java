/*
 * Shows a list dialog of dungeon entries with two buttons: enter sends dungeon action 1, and close
 * sends action 2 and returns to the main screen. The static fields hold the shared dungeon list, a
 * hint flag that relabels the enter button, and an instance slot. The static block registers the
 * class and fills the list, and clears resets all three fields. Each row draws an icon, a status
 * overlay, the name with an optional duration, and a label from Config.
 */
package game7;

public final class DungeonList extends ListDialog {
	private MenuButton enterButton = new MenuButton(Strings.enterLabel,
			0, this);

	private MenuButton exitButton = new MenuButton(Strings.closeLabel, 1,
			this);

	public static ObjectList dungeons;

	public static boolean showHint;

	public static DungeonList instance;

	public DungeonList(byte kind, ObjectList entries, String title) {
		super((byte) -4, entries, title, 180, 180);

		// Removes the buttons the superclass constructor added, so only enter (choice 0) and close
		// (choice 1) remain, and these match the cases in onChoice.
		buttons.clear();

		if (showHint) {
			enterButton.text = Strings.reenterLabel;
		}

		detailButton = null;

		buttons.add(enterButton);
		buttons.add(exitButton);

		setButtons(0, buttons);
	}

	public final void onChoice(int choice, int value) {
		switch (choice) {
		case 0: {
			Net.get().sendDungeonAction((byte) 1);
			break;
		}
		case 1: {
			Net.get().sendDungeonAction((byte) 2);
			GameState.mainScreen.show();
			break;
		}
		default: {
			super.onChoice(choice, value);
			break;
		}
		}
	}

	public final void drawItem(Painter g2, Mail entry, int currX, int currY,
			int width, int height) {
		String label = entry.name;
		// A negative duration leaves the name bare; name "A" with duration 5 becomes "A - 5".
		if (entry.duration >= 0) {
			label = new StringBuffer(String.valueOf(label)).append(" - ")
					.append(entry.duration).toString();
		}
		g2.drawImage(Draw.listIcon, currX + 8, currY + 6, 3);
		if (entry.status == 1) {
			Draw.statusSprite.drawFrame(2, currX + 8, currY + 6, 0,
					3, g2);
		}
		if (entry.status == 2) {
			Draw.statusSprite.drawFrame(1, currX + 8, currY + 6, 0,
					3, g2);
		}
		Draw.drawStyledText(g2, label, currX + 20, currY, 0, (byte) 0, (byte) 7);
		Fonts.smallFont.drawString(
				g2,
				Config.getLabel(entry.iconIndex),
				currX + itemPadding, currY + 17, 0);
	}

	public static void clears() {
		dungeons = null;
		showHint = false;
		instance = null;
	}

	public static void cinitclone() {
		dungeons = new ObjectList(
				"ListDungeon.vecDungeon");
		showHint = false;
	}

	static {
		Static.regClass(45);
		cinitclone();
	}
}
