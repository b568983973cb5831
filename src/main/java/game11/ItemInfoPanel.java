/*
 * Shows one Item3 entry per page in a popup centred on the canvas, drawn over the parent screen.
 * Each page shows the name label and, when present, the entry's model and caption. The page index
 * moves with keys 0 and 2, or with taps on the left or right half of the screen, and stays within
 * the list. The popup style reflects whether the page is first, last or the only one. The close
 * action (id -1) switches the parent to its own parent.
 */
package game11;

public final class ItemInfoPanel extends BaseScreen2
{
    public static ItemInfoPanel instance;
    private Button closeButton;
    private int originX;
    private int originY;
    private int width;
    private int height;
    private int index;
    private ObjectList items;
    
    public ItemInfoPanel() {
        items = new ObjectList();
    }
    
    /**
     * The popup takes the default handler size and is centred on the canvas halves. The close
     * button goes to touch slot 2 and also becomes backCommand, so both the back key and a tap
     * send id -1.
     */
    public ItemInfoPanel(final ObjectList items, final byte type, final byte option) {
        this.items = new ObjectList();
        this.items = items;
        width = BaseHandler.DEFAULT_W;
        height = BaseHandler.DEFAULT_H;
        originX = GameCanvas.halfWidth - width / 2;
        originY = GameCanvas.halfHeight - height / 2;
        closeButton = new Button(Strings.backLabel, -1, this);
        closeButton = BaseHandler.placeTouchButton(closeButton, 2);
        backCommand = closeButton;
    }
    
    @Override
    public final void onAction(final int id, final int arg) {
        // The cast assumes the parent is a BaseScreen2; its parent becomes the screen shown.
        switch (id) {
            case -1: {
                if (parent != null) {
                    parent.switchTo(((BaseScreen2)parent).parent);
                    break;
                }
                break;
            }
        }
    }
    
    @Override
    public final void paint(final Painter painter) {
        // The parent is painted first so the popup lies on top of it.
        if (parent != null) {
            parent.paint(painter);
        }
        GameState.resetClip(painter);
        // popup style depends on where the current page is in the list
        int style = 2;
        // With 4 items, index 0 gives style 1, index 3 gives style 0, and 1 or 2 give style 2. One
        // item always gives style 3. An empty list, with index 0, gives style 1.
        if (items.size() == 1) {
            style = 3;
        }
        else if (index == 0) {
            style = 1;
        }
        else if (index == items.size() - 1) {
            style = 0;
        }
        BaseHandler.drawPopup(painter, originX, originY, width, height, style);
        // This guard means an empty list draws only the popup frame.
        if (index >= 0 && index < items.size()) {
            drawPage(painter, (Item3)items.get(index), originX, originY, width);
        }
        super.paintCommands(painter);
    }
    
    /**
     * The name is centred 102 px below the top. Entries without a model stop after the name. The
     * model is drawn at 80 px and its caption at 130 px, 4 px right of centre.
     */
    public static void drawPage(final Painter painter, final Item3 entry, final int x, final int y, final int w) {
        if (entry == null) {
            return;
        }
        BaseHandler.drawLabel(painter, entry.name, x + w / 2, y + 102, 2, 0, 8);
        if (entry.model == null) {
            return;
        }
        entry.model.draw(painter, x + w / 2, y + 80, false);
        TextRenderer.draw(painter, entry.model.caption, x + w / 2 + 4, y + 130);
    }
    
    @Override
    public final void update() {
        // The parent is updated too, so the screen underneath keeps running while the popup is
        // open.
        if (parent != null) {
            parent.update();
        }
        super.update();
    }
    
    @Override
    public final void handleKeys() {
        // Key 0 goes back and key 2 goes forward, clamped to 0 and size-1. The key is released
        // once it has been handled.
        if (GameState.isKeyDown(0)) {
            if (index > 0) {
                --index;
            }
            GameState.releaseKey(0);
        }
        else if (GameState.isKeyDown(2)) {
            if (index < items.size() - 1) {
                ++index;
            }
            GameState.releaseKey(2);
        }
        super.handleKeys();
    }
    
    @Override
    public final void handleTouch() {
        // The superclass handles touch first. An untaken tap on the left half then goes back a
        // page, and one on the right half goes forward. Clearing tapPending stops the second test
        // from also firing on the same tap.
        super.handleTouch();
        if (GameState.tapPending && GameState.isTappedIn(0, 0, GameCanvas.halfWidth, GameCanvas.height)) {
            GameState.tapPending = false;
            if (index > 0) {
                --index;
            }
        }
        if (GameState.tapPending && GameState.isTappedIn(GameCanvas.halfWidth, 0, GameCanvas.halfWidth, GameCanvas.height)) {
            GameState.tapPending = false;
            if (index < items.size() - 1) {
                ++index;
            }
        }
    }
    
    public static void clears() {
        instance = null;
    }
    
    static {
        // The class registers under id 35; cinitclone has no statics to set.
        Static.regClass(35);
        cinitclone();
    }
    
    public static void cinitclone() {
    }
}
