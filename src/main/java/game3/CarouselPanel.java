/*
 * Shows one list entry at a time in a dialog-sized cell centred on screen, drawn over its parent
 * screen. Left/right keys or a tap on either half of the view step through the list. The
 * constructor sizes the cell from the Widget dialog dimensions and makes a back button the root
 * widget. That button's command -1 reopens the parent. update and draw call the parent first, so
 * the screen underneath keeps running and stays visible. selectedIndex never moves below 0 or past
 * size-1.
 */
package game3;

public final class CarouselPanel extends BaseScreen {
    private ObjectList items;
    public static CarouselPanel instance;
    private ButtonWidget slotCard;
    private int originX;
    private int originY;
    private int cellWidth;
    private int cellHeight;
    private int selectedIndex;

    static {
        Static.regClass(35);
        initStatics();
    }

    public CarouselPanel() {
        items = new ObjectList();
    }

    public CarouselPanel(ObjectList objectList, byte mode, byte variant) {
        items = new ObjectList();
        // The new list made on the line above is replaced by the caller's list, so the panel reads
        // the caller's own list object.
        items = objectList;
        cellWidth = Widget.dialogWidth;
        cellHeight = Widget.dialogHeight;
        // Centres the cell on the view; e.g. halfWidth 120 and cellWidth 200 give originX 20.
        originX = GameView.halfWidth - cellWidth / 2;
        originY = GameView.halfHeight - cellHeight / 2;
        slotCard = new ButtonWidget(Strings.backLabel, -1, this);
        // placeTouchButton returns the button to use, so its result replaces slotCard before it
        // becomes the root widget.
        slotCard = Widget.placeTouchButton(slotCard, 2);
        rootWidget = slotCard;
    }

    public final void onCommand(int command, int value) {
        switch (command) {
            case -1:
                if (parentScreen != null) {
                    // Opening the parent with the parent's own parent as its origin closes this
                    // panel and returns one level up.
                    parentScreen.openFrom(parentScreen.parentScreen);
                }
            default: {
            }
            break;
        }
    }

    public final void draw(final Graphics2 g) {
        if (parentScreen != null) {
            parentScreen.draw(g);
        }
        GameState3.resetGraphics(g);
        // frame style depends on where the current entry sits in the list
        int arrowMode = 2;
        // A single entry gets style 3, the first entry 1, the last entry 0 and any middle entry 2;
        // e.g. 5 items at index 4 give 0.
        if (items.size() == 1) {
            arrowMode = 3;
        } else if (selectedIndex == 0) {
            arrowMode = 1;
        } else if (selectedIndex == items.size() - 1) {
            arrowMode = 0;
        }
        Widget.drawArrowFrame(g, originX, originY, cellWidth, cellHeight, arrowMode);
        // An empty list keeps selectedIndex at 0 with size 0, so this guard skips drawing any
        // entry.
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            drawEntry(g, (Item3) items.get(selectedIndex), originX, originY, cellWidth);
        }
        super.drawControls(g);
    }

    public static void drawEntry(final Graphics2 g, final Item3 item3, final int x, final int y, final int entryWidth) {
        if (item3 == null) {
            return;
        }
        // The name is centred at y+102, the avatar at y+80 and the avatar level at y+130, slightly
        // right of centre; an entry with no avatar shows only its name.
        Widget.drawText(g, item3.name, x + entryWidth / 2, y + 102, 2, 0, 8);
        if (item3.avatar == null) {
            return;
        }
        item3.avatar.draw(g, x + entryWidth / 2, y + 80, false);
        DigitRenderer.drawNumber(g, item3.avatar.level, x + entryWidth / 2 + 4, y + 130);
    }

    public final void update() {
        if (parentScreen != null) {
            parentScreen.update();
        }
        super.update();
    }

    public final void handleKeys() {
        if (GameState3.isKeyDown(0)) {
            if (selectedIndex > 0) {
                --selectedIndex;
            }
            // Releasing the key consumes the press, so holding it moves one step per press, not
            // one step per frame.
            GameState3.releaseKey(0);
        } else if (GameState3.isKeyDown(2)) {
            if (selectedIndex < items.size() - 1) {
                ++selectedIndex;
            }
            GameState3.releaseKey(2);
        }
        super.handleKeys();
    }

    public final void handleTouch() {
        super.handleTouch();
        // Clearing tapPending after the left-half test stops the right-half test from acting on
        // the same tap.
        if (GameState3.tapPending
                && GameState3.isTappedIn(0, 0, GameView.halfWidth, GameView.viewHeight)) {
            GameState3.tapPending = false;
            if (selectedIndex > 0) {
                --selectedIndex;
            }
        }
        if (GameState3.tapPending
                && GameState3.isTappedIn(GameView.halfWidth, 0, GameView.halfWidth,
                GameView.viewHeight)) {
            GameState3.tapPending = false;
            if (selectedIndex < items.size() - 1) {
                ++selectedIndex;
            }
        }
    }

    public static void initStatics() {
    }

    public static void clears() {
        instance = null;
    }
}
