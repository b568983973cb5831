/*
 * Shows a scrolling menu whose only entries are two buttons, each sending a different dungeon
 * request through the dispatcher. Each listed entry is drawn as a row with an icon, a status
 * overlay, its name and a description line. The static block registers the class and fills the
 * shared fields through cinitclone. clears sets them back to null, so cinitclone has to run again
 * before dungeons is used.
 */
package game10;

public final class DungeonListScreen extends ScrollMenu {

    private MenuButton primaryButton;
    private MenuButton secondaryButton;
    /**
     * Shared list created by cinitclone and set to null by clears.
     */
    public static ObjectList dungeons;
    /**
     * When true, the constructor replaces the primary button's label with the alternate one;
     * cinitclone and clears both reset it to false.
     */
    public static boolean useAltLabel;
    public static DungeonListScreen current;

    static {
        Static.regClass(45);
        cinitclone();
    }

    public static void cinitclone() {
        dungeons = new ObjectList("ListDungeon.vecDungeon");
        useAltLabel = false;
    }

    public DungeonListScreen(byte kind, ObjectList list, String title) {
        super((byte) -4, list, title, 180, 180);
        this.primaryButton = new MenuButton(Strings.primaryLabel, 0, this);
        this.secondaryButton = new MenuButton(Strings.secondaryLabel, 1, this);
        // Empties items before the two buttons are added, so they end up as its only entries.
        super.items.clear();

        if (useAltLabel) {
            this.primaryButton.text = Strings.altPrimaryLabel;
        }

        super.leftButton = null;
        super.items.add(this.primaryButton);
        super.items.add(this.secondaryButton);
        setButtons(0, super.items);
    }

    /**
     * Action 0 sends request 1 and stays on this screen; action 1 sends request 2 and then shows
     * the previous screen; any other code goes to the superclass.
     */
    public final void onAction(int action, int value) {
        switch (action) {
            case 0:
                Dispatcher.getInstance().sendDungeonRequest((byte) 1);
                break;
            case 1:
                Dispatcher.getInstance().sendDungeonRequest((byte) 2);
                GameState2.previousScreen.show();
                break;
            default:
                super.onAction(action, value);
                break;
        }
    }

    public final void drawRow(Painter painter, Combatant entry, int x, int y, int width, int height) {
        String title;
        title = entry.name;
        // A negative slot leaves the name unchanged; slot 3 on an entry named Cave gives "Cave -
        // 3".
        if (entry.slot >= 0) {
            title = new StringBuffer(String.valueOf(title)).append(" - ").append(entry.slot).toString();
        }

        painter.drawImage(Assets.rowIcon, x + 8, y + 6, 3);

        // Status 1 draws frame 2 and status 2 draws frame 1 of the status sprite over the icon;
        // any other status draws no overlay.
        if (entry.status == 1) {
            Assets.statusSprite.drawFrame(2, x + 8, y + 6, 0, 3, painter);
        }

        if (entry.status == 2) {
            Assets.statusSprite.drawFrame(1, x + 8, y + 6, 0, 3, painter);
        }

        Assets.drawText(painter, title, x + 20, y, 0, (byte) 0, (byte) 7);
        Fonts.smallFont.drawString(painter, Config.describe(entry.iconId), x + super.padding, y + 17, 0);
    }

    public static void clears() {
        dungeons = null;
        useAltLabel = false;
        current = null;
    }
}
