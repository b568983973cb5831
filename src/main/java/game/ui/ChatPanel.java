/*
 * A two-button panel on Panel3. The constructor drops the inherited children, adds the two buttons
 * and relabels the first one when the static unlocked flag is set. onButton sends mode byte 1 or 2
 * to Network2 and closes the dialogs only for the second button. drawItem renders one Actor row.
 * The static fields are set by cinitclone from the static initializer and reset by clears.
 */
package game.ui;

public final class ChatPanel extends Panel3 {
    private Button firstButton3 = new Button(Strings.firstButtonText, 0, this);
    private Button secondButton = new Button(Strings.secondButtonText, 1, this);

    static {
        Static.regClass(45);
        cinitclone();
    }

    public static void cinitclone() {
        dungeons = new ObjectList("ListDungeon.vecDungeon");
        unlocked = false;
    }

    public ChatPanel(byte kind, ObjectList items, String title) {
        super((byte) -4, items, title, 180, 180);
        // The inherited children are discarded so that setLayout sees only these two buttons.
        children.clear();

        if (unlocked) {
            firstButton3.label = Strings.altButtonText;
        }

        extraData = null;
        children.add(firstButton3);
        children.add(secondButton);
        setLayout(0, children);
    }

    public final void onButton(int i, int j) {
        switch (i) {
        case 0:
            Network2.getInstance().setMode((byte) 1);
            break;

        case 1:
            Network2.getInstance().setMode((byte) 2);
            GameState.dialogs.close();
            break;

        default:
            super.onButton(i, j);
            break;
        }
    }

    public final void drawItem(ScreenCanvas canvas, Actor actor, int x, int y, int w, int h) {
    	String label = actor.name;
    	
        // A negative slotIndex leaves the name bare. For example, name "Bob" with slotIndex 2
        // becomes "Bob - 2".
        if (actor.slotIndex >= 0) {
            label = new StringBuffer(String.valueOf(label)).append(" - ").append(actor.slotIndex).toString();
        }

        canvas.drawImage(BasePacketHandler.tagImage, x + 8, y + 6, 3);

        // Status 1 draws frame 2 and status 2 draws frame 1. Any other status draws only the tag
        // image.
        if (actor.status == 1) {
            BasePacketHandler.statusIcons.drawFrame(2, x + 8, y + 6, 0, 3, canvas);
        }

        if (actor.status == 2) {
            BasePacketHandler.statusIcons.drawFrame(1, x + 8, y + 6, 0, 3, canvas);
        }

        BasePacketHandler.drawText(canvas, label, x + 20, y, 0, (byte) 0, (byte)7);
        Fonts.wrapper.draw(canvas, Collision.formatValue(actor.iconId), x + rowPad, y + 17, 0);
    }

    public static void clears() {
        dungeons = null;
        unlocked = false;
        current = null;
    }

    public static ObjectList dungeons;
    public static boolean unlocked;
    public static ChatPanel current;
}
