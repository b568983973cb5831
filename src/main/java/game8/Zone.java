package game8;

/** Base of the lucky-wheel and grid reward screens: a panel with a timer-driven state. */
public class Zone extends GameScreen {

    public void handleAction(int id, int param) {
        if (id == -1 && parentScreen != null) parentScreen.enter();
        else onCommand(id, param);
    }

    public static Zone instance;
    public Object pending;
    public int gridMode;
    public int scroll;
    public Object[] entries;

    public void setEntries(Object[] e) {
        entries = e;
    }

    public void refreshList() {
    }
    public int frame;

    public Button closeButton;
    public Button codeInput;
    public int contentY;
    public int cursor;
    public static boolean dirty;
    public ObjectList effects;
    public static boolean flagged;
    public int focusIndex;
    public int[] frameSeq;
    public SpriteSheet frameSprite;
    public int height;
    public static Bitmap[] images;
    public int lastChoice;
    public int page;
    public Object pendingMenu;
    public int rightX;
    public int rowStep;
    public SpriteSheet sevenSprite;
    public SpriteSheet sixSprite;
    public int[] slotRows;
    public int[] slotValues;
    public int state;
    public int timer;
    public static ObjectList units;
    public int wheelX;
    public int wheelY;
    public ObjectList widgets;
    public int width;
    public static ObjectList zoneItems;

    public void drawAt(GfxContext a0, int a1) {
    }

    public void updateTimers() {
    }
}
