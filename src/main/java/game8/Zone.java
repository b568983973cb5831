package game8;

/** Base of the lucky-wheel and grid reward screens: a panel with a timer-driven state. */
public class Zone extends GameScreen {

    public void handleAction(int id, int param) {
        // -1 goes back only when a parent screen is set. Without one it reaches onCommand like any
        // other id.
        if (id == -1 && parentScreen != null) parentScreen.enter();
        else onCommand(id, param);
    }

    public static Zone instance;
    public Object pending;
    public int gridMode;
    public int scroll;
    public Object[] entries;

    public void setEntries(Object[] list) {
        entries = list;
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
    public int wheelX;
    public int wheelY;
    public ObjectList widgets;
    public int width;
    public static ObjectList zoneItems;

    /** Paints the effects of one layer. */
    public void drawAt(GfxContext g, int layer) {
        // Skips finished or disposed effects without removing them; onUpdate removes them. effects
        // must already be set, as updateTimers does.
        for (int i = 0; i < effects.size(); i++) {
            Actor actor = (Actor) effects.get(i);
            if (actor != null && actor.layer == layer && !actor.disposed && !actor.finished) {
                actor.paint(g);
            }
        }
    }

    /** Back to idle with an empty effect list; the frame tables match the one-frame placeholder art. */
    public void updateTimers() {
        state = 0;
        timer = 0;
        frame = 0;
        effects = new ObjectList();
        frameSeq = new int[8];
        slotValues = new int[8];
        slotRows = new int[8];
    }

    /** The screen's own state step. */
    public void tick() {
    }

    public void onUpdate() {
        tick();
        if (effects != null) {
            // Null or disposed entries are removed. The index then steps back so the entry shifted
            // into this slot isn't skipped. Finished entries stay in the list but stop updating.
            for (int i = 0; i < effects.size(); i++) {
                Actor actor = (Actor) effects.get(i);
                if (actor != null && !actor.disposed) {
                    if (!actor.finished) actor.update();
                } else {
                    effects.remove(i);
                    i--;
                }
            }
        }
    }

    /** Arrows move the focus over widgets (the last one is the back button), fire or soft left presses it, soft right/clear goes back. */
    public void handleInput() {
        if (widgets != null) {
            // n is the index of the back button. Arrow focus wraps over 0..n-1, so the back button
            // is reached only through soft right or clear. With a single widget, clamp gets max -1
            // and focus stays 0.
            int n = widgets.size() - 1;
            if (GameState.isKeyDown(0) || GameState.isKeyDown(1)) {
                GameState.clearKey(GameState.isKeyDown(0) ? 0 : 1);
                focusIndex = Widget.clamp(focusIndex - 1, n - 1, true);
            } else if (GameState.isKeyDown(2) || GameState.isKeyDown(3)) {
                GameState.clearKey(GameState.isKeyDown(2) ? 2 : 3);
                focusIndex = Widget.clamp(focusIndex + 1, n - 1, true);
            } else if (GameState.keys[5] || GameState.keys[GameState.KEY_SOFT_LEFT]) {
                GameState.clearKey(5);
                GameState.clearKey(GameState.KEY_SOFT_LEFT);
                ((Button) widgets.get(focusIndex)).activate();
            } else if (GameState.keys[GameState.KEY_SOFT_RIGHT] || GameState.keys[GameState.KEY_CLEAR]) {
                GameState.clearKey(GameState.KEY_SOFT_RIGHT);
                GameState.clearKey(GameState.KEY_CLEAR);
                closeButton.activate();
            }
            // Only the first n widgets flash, so the back button never shows focus.
            for (int i = 0; i < n; i++) {
                ((Button) widgets.get(i)).flashing = i == focusIndex;
            }
            return;
        }
        super.handleInput();
    }

    public void handleTouch() {
        if (widgets != null) {
            // Every widget takes touch, including the back button that key focus skips.
            for (int i = 0; i < widgets.size(); i++) {
                ((Button) widgets.get(i)).updateInput();
            }
        }
        super.handleTouch();
    }
}
