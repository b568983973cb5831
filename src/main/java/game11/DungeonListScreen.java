/*
 * Shows a scrollable list of dungeon entries with a Start and a Close button, and sends the
 * matching dungeon request through RequestSender when either is pressed. The static list and the
 * enhancedMode flag are set when the class loads and are cleared by clears.
 */
package game11;

public final class DungeonListScreen extends ListPanel {

    private Button startButton;
    private Button cancelButton3;
    public static ObjectList dungeonList;
    public static boolean enhancedMode;
    public static DungeonListScreen current;

    static {
        Static.regClass(45);
        cinitclone();
    }

    public static void cinitclone() {
        DungeonListScreen.dungeonList = new ObjectList("ListDungeon.vecDungeon");
        DungeonListScreen.enhancedMode = false;
    }

    /**
     * The buttons that ListPanel set up are cleared and replaced by Start (action 0) and Close
     * (action 1). The Start label changes only if enhancedMode was already set before
     * construction.
     */
    public DungeonListScreen(final byte type, final ObjectList list, final String s) {
        super((byte)(-4), list, s, 180, 180);
        this.startButton = new Button(Strings.startLabel, 0, this);
        this.cancelButton3 = new Button(Strings.closeLabel, 1, this);
        this.buttons.clear();
        if (DungeonListScreen.enhancedMode) {
            this.startButton.text = Strings.altStartLabel;
        }
        super.subtitle = null;
        this.buttons.add(this.startButton);
        this.buttons.add(this.cancelButton3);
        this.setButtons(0, this.buttons);
    }

    /**
     * Action 0 sends request code 1 and leaves the screen open. Action 1 sends code 2 and then
     * closes the active dialog. Any other action goes to ListPanel.
     */
    public final void onAction(final int n, final int n2) {
        switch (n) {
            default: {
                super.onAction(n, n2);
                return;
            }
            case 0: {
                RequestSender.getInstance().requestDungeon((byte)1);
                return;
            }
            case 1: {
                RequestSender.getInstance().requestDungeon((byte)2);
                GameState.activeDialog.close();
                return;
            }
        }
    }

    public final void drawEntry(final Painter painter, final DungeonInfo entry, final int n, final int n2, final int n3, final int n4) {
        String s = entry.name;
        // A negative floor leaves the name as it is; floor 3 gives "name - 3".
        if (entry.floor >= 0) {
            s = new StringBuffer(String.valueOf(s)).append(" - ").append(entry.floor).toString();
        }
        painter.drawImage(BaseHandler.entryIcon, n + 8, n2 + 6, 3);
        // Status 1 and status 2 draw different frames of the status sprite over the entry icon;
        // any other status shows the plain icon.
        if (entry.status == 1) {
            BaseHandler.statusIcons.drawFrame(2, n + 8, n2 + 6, 0, 3, painter);
        }
        if (entry.status == 2) {
            BaseHandler.statusIcons.drawFrame(1, n + 8, n2 + 6, 0, 3, painter);
        }
        BaseHandler.drawStyledText(painter, s, n + 20, n2, 0, (byte)0, (byte)7);
        FontSet.descriptionFont.drawString(painter, ValueFormatter.format(entry.timeValue), n + this.margin, n2 + 17, 0);
    }

    /**
     * After this, dungeonList stays null until cinitclone runs again.
     */
    public static void clears() {
        DungeonListScreen.dungeonList = null;
        DungeonListScreen.enhancedMode = false;
        DungeonListScreen.current = null;
    }
}
