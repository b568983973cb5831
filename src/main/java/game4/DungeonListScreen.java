/*
 * Shows a dungeon dialog whose two buttons, with command ids 0 and 1, become dungeon requests to
 * the network, and draws each listed group as a row with an icon, a mark frame, the name, an
 * optional status number and a type description. Static fields hold the shared dungeon list and a
 * flag that swaps the enter label; clears drops them and cinitclone rebuilds the list.
 */
package game4;

public final class DungeonListScreen extends ListDialog {

	public static ObjectList dungeons;
	public static boolean showExtra;
	public static DungeonListScreen instance;
	private Button enterButton = new Button(Strings.enter, 0, this);
	private Button exitButton = new Button(Strings.leave,
			1, this);

	public DungeonListScreen(byte byte0, ObjectList objectlist, String s) {
		super((byte) -4, objectlist, s, 180, 180);
		// The list passed to the super constructor is emptied, so the dialog holds only the two
		// buttons, whose ids match the cases in onCommand.
		items.clear();
		if (DungeonListScreen.showExtra)
			enterButton.label = Strings.altEnter;
		defaultCommand = null;
		items.add(enterButton);
		items.add(exitButton);
		setCommands(0, items);
	}

	public final void onCommand(int i, int j) {
		switch (i) {
		// Enter sends request 1 and leaves the screen open; leave sends request 2 and then closes
		// the active screen.
		case 0:
			Network.getInstance().sendDungeonRequest((byte) 1);
			return;

		case 1:
			Network.getInstance().sendDungeonRequest((byte) 2);
			GameState.activeScreen.close();
			break;

		default:
			super.onCommand(i, j);
			return;
		}
		return;
	}

	public final void drawItem(ScreenGraphics g, Group drawable, int posX, int posY, int posW,
			int posH) {
		String s = drawable.name;
		// A negative status shows the bare name; for example, status 3 gives "name - 3".
		if (drawable.status >= 0)
			s = (new StringBuffer(String.valueOf(s))).append(" - ").append(drawable.status).toString();
		g.drawImage(Widget.dungeonIcon, posX + 8, posY + 6, 3);
		if (drawable.mark == 1)
			Widget.dungeonMarks.drawFrame(2, posX + 8, posY + 6, 0, 3, g);
		if (drawable.mark == 2)
			Widget.dungeonMarks.drawFrame(1, posX + 8, posY + 6, 0, 3, g);
		Widget.drawStyledText(g, s, posX + 20, posY, 0, (byte) 0, (byte) 7);
		Fonts.small.drawString(g, TextFormat.describe(drawable.typeId), posX + rowPad, posY + 17, 0);
	}

	public static void clears() {
		dungeons = null;
		showExtra = false;
		instance = null;
	}

	static {
		Static.regClass(45);
		cinitclone();
	}

	public static void cinitclone() {
		dungeons = new ObjectList(
				"ListDungeon.vecDungeon");
		showExtra = false;
	}
}
