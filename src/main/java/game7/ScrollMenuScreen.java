/*
 * A singleton side menu that slides in from the left, lists one button per allowed rowTable entry,
 * scrolls vertically through a ScrollController and turns button commands into actions on the
 * session's command objects. init builds the buttons and pushes the screen; update slides
 * scrollOffset in from -40 to 0, then, once closing is set, slides it out and hides the menu past
 * -rowHeight. A tap outside the strip closes the menu, a tap inside fires the button under it, and
 * keys move the selection and fire it.
 */
package game7;

public final class ScrollMenuScreen
extends ListState {

    private static ScrollMenuScreen instance;
    public static TileSheet[] icons;
    public static ImageLoader iconSheet;
    public static ImageLoader arrowSheet;
    private ScrollController scroller;
    private boolean closing = false;
    private int scrollSpeed = 10;
    private int scrollOffset;
    /**
     * Each pair is {command id and label index, icon index}; the first row, new int[2], is {0, 0}.
     */
    private static int[][] rowTable;
    /**
     * Two colour pairs for the divider lines: entries 0–1 when scrollOffset is 0, entries 2–3
     * while the menu is sliding.
     */
    private int[] rowColors = new int[]{-7387904, -1, -1, -5360};

    static {
        Static.regClass(30);
        ScrollMenuScreen.cinitclone();
    }

    public static void cinitclone() {
        rowTable = new int[][]{new int[2], {12, 12}, {7, 7}, {2, 2}, {13, 13}, {3, 3}, {5, 5}, {6, 6}, {9, 8}, {11, 11}, {8, 9}};
    }

    /**
     * Created lazily on first request and reused until clears drops it.
     */
    public static ScrollMenuScreen getInstance() {
        if (instance == null) {
            return instance = new ScrollMenuScreen();
        }
        return instance;
    }

    @Override
    public final void init() {
        this.initPanel();
        closing = false;
        this.titleButton = new MenuButton("", -1, this);
        // With key input the first row starts selected; for touch, -1 means nothing is
        // highlighted.
        if (GameState3.isActive()) {
            this.selection = 0;
        } else {
            this.selection = -1;
        }
        super.items = new ObjectList();
        for (int i = 0; i < rowTable.length; ++i) {
            MenuButton w;
            // Ids up to 5 and ids 7, 8, 9, 11, 12 and 13 are always listed. Id 6 needs at least
            // one GameState entry, and id 10 needs an attachment on the current screen, though the
            // table holds no id 10.
            if (!(rowTable[i][0] <= 5 || rowTable[i][0] == 6 && GameState.entries.count() > 0 || (rowTable[i][0] == 7) || rowTable[i][0] == 8 || rowTable[i][0] == 9 || rowTable[i][0] == 12 || (rowTable[i][0] == 11) || (rowTable[i][0] == 10) && GameScreen2.current.attachment != null || rowTable[i][0] == 13)) continue;
            // Out-of-range ids fall back to a generic label.
            w = new MenuButton(rowTable[i][0] >= 0 && rowTable[i][0] < Strings.rowLabels.length ? Strings.rowLabels[rowTable[i][0]] : Strings.fallbackLabel, rowTable[i][0], this);
            w.setIcon(icons[rowTable[i][1]]);
            super.items.add(w);
        }
        super.rowHeight = 60;
        // Starts 40 px off to the left; update slides it in.
        scrollOffset = -40;
        super.itemHeight = 50;
        this.viewX = 0;
        if (GameState3.compact) {
            this.viewX = 30;
        }
        this.viewY = 0;
        // The scroll range is the list height minus the screen height, e.g. 11 buttons × 50 = 550
        // on a 320-px screen gives 230.
        scroller = new ScrollController(this.viewX, this.viewY, super.itemHeight, ScreenInfo.screenHeight, 0, 0, super.items.size() * super.itemHeight - ScreenInfo.screenHeight, true);
        this.updateScroll();
        this.visible = true;
        // The same singleton object is pushed on each init.
        GameState3.push(ScrollMenuScreen.getInstance());
        this.cachedButton = this.titleButton;
    }

    @Override
    public final void onCommand(int cmdId, int sessionId) {
        switch (cmdId) {
            default: {
                break;
            }
            // -1 comes from the title button and starts the slide-out.
            case -1: {
                closing = true;
                break;
            }
            // Commands 0 and 3 open a popup holding two session commands; the other ids each
            // release a single one.
            case 0: {
                ObjectList bg = new ObjectList();
                bg.add(GameState3.session.commandZero);
                bg.add(GameState3.session.commandOne);
                GameState3.popupMenu.add(bg, 2, Strings.commandZeroTitle);
                break;
            }
            case 1: {
                GameState3.session.commandOne.release();
                break;
            }
            case 2: {
                GameState3.session.commandTwo.release();
                break;
            }
            case 3: {
                ObjectList bg = new ObjectList();
                bg.add(GameState3.session.commandThree);
                bg.add(GameState3.session.commandFour);
                GameState3.popupMenu.add(bg, 2, Strings.commandThreeTitle);
                break;
            }
            case 4: {
                GameState3.session.commandFour.release();
                break;
            }
            case 5: {
                GameState3.session.commandFive.release();
                break;
            }
            case 6: {
                GameState3.session.commandSix.release();
                break;
            }
            case 7: {
                GameState3.session.commandSeven.release();
                break;
            }
            case 8: {
                GameState3.session.commandEight.release();
                break;
            }
            case 9: {
                GameState3.session.commandNine.release();
                break;
            }
            case 10: {
                GameState3.session.commandTen.release();
                break;
            }
            case 11: {
                GameState3.session.commandEleven.release();
                break;
            }
            case 12: {
                GameState3.session.commandTwelve.release();
                break;
            }
            case 13: {
                GameState3.session.commandThirteen.release();
            }
        }
    }

    @Override
    public final void draw(Painter c) {
        GameState3.begin(c);
        // Every drawn part is offset by scrollOffset, so the background, the arrow and the buttons
        // slide together.
        int scrollX = this.viewX + scrollOffset;
        // Background tiles repeat every rowHeight down the screen; the compact layout adds a
        // column 60 px further left to cover the 30 px shift.
        for (int y = 0; y <= ScreenInfo.screenHeight / super.rowHeight; ++y) {
            c.drawImage(ScrollMenuScreen.iconSheet, scrollX, y * super.rowHeight, 0);
        }
        if (GameState3.compact) {
            for (int y = 0; y <= ScreenInfo.screenHeight / super.rowHeight; ++y) {
                c.drawImage(ScrollMenuScreen.iconSheet, scrollX - 60, y * super.rowHeight, 0);
            }
        }
        // While the menu is off its resting place, the arrow uses its second 24-px frame and the
        // divider lines their second colour pair.
        int indicator = 0;
        if (scrollOffset != 0) {
            indicator = 1;
        }
        c.drawRegion(ScrollMenuScreen.arrowSheet, 0, indicator * 24, 13, 24, 0, scrollX + super.rowHeight, ScreenInfo.screenHeight / 2 - 12, 0);
        c.setColor(this.rowColors[indicator << 1]);
        c.drawRect(scrollX + super.rowHeight + 1, 0, 1, ScreenInfo.screenHeight / 2 - 12);
        c.drawRect(scrollX + super.rowHeight + 1, ScreenInfo.screenHeight / 2 + 12, 1, ScreenInfo.screenHeight / 2 - 12);
        c.setColor(this.rowColors[(indicator << 1) + 1]);
        c.drawRect(scrollX + super.rowHeight, 0, 1, ScreenInfo.screenHeight / 2 - 11);
        c.drawRect(scrollX + super.rowHeight, ScreenInfo.screenHeight / 2 + 11, 1, ScreenInfo.screenHeight / 2 - 11);
        // Button i is laid out at viewY + 25 + 50·i in list coordinates, and this translation
        // scrolls them by the controller's offset.
        c.translate(0, -scroller.offset);
        for (int i = 0; i < super.items.size(); ++i) {
            MenuButton w = (MenuButton)super.items.get(i);
            boolean highlight = false;
            if (super.selection == i) {
                highlight = true;
            }
            w.draw(c, scrollX + super.rowHeight / 2, this.viewY + super.itemHeight / 2 + i * super.itemHeight - 5, (byte)(highlight ? 1 : 0));
            Fonts.labelFont.drawText(c, w.text, scrollX + super.rowHeight / 2, this.viewY + super.itemHeight / 2 + 7 + i * super.itemHeight, 2);
        }
    }

    @Override
    public final void update() {
        if (!closing) {
            // Slides in 10 px per update, reaching 0 from -40 after 4 updates.
            if (scrollOffset < 0) {
                scrollOffset += scrollSpeed;
            }
            scroller.update();
            this.handleTouch();
        } else {
            // From 0, closing takes 7 updates: -60 is not yet below -rowHeight, but -70 is.
            scrollOffset -= scrollSpeed;
            if (scrollOffset < -super.rowHeight) {
                this.visible = false;
            }
        }
    }

    @Override
    public final void handleTouch() {
        int touchId;
        if (GameState3.tapped) {
            // The strip is itemHeight (50) px wide starting at viewX; a tap anywhere else starts
            // the slide-out.
            if (!GameState3.touchInside(this.viewX, this.viewY, super.itemHeight, ScreenInfo.screenHeight)) {
                closing = true;
            } else {
                // Converts the tap to a list row, e.g. scroll offset 100 and touchY 30 give 130 /
                // 50 = 2, the third button.
                touchId = (scroller.offset + GameState3.touchY) / super.itemHeight;
                if (touchId >= 0 && touchId < super.items.size()) {
                    MenuButton b = (MenuButton)super.items.get(touchId);
                    b.fire();
                    this.visible = false;
                }
            }
        }
        scroller.tick();
        super.handleTouch();
    }

    @Override
    public final void handleKeys() {
        int oldSelection = super.selection;
        if (GameState3.press(0) || GameState3.press(1)) {
            --super.selection;
            GameState3.consume(0);
            GameState3.consume(1);
        } else if (GameState3.press(2) || GameState3.press(3)) {
            ++super.selection;
            GameState3.consume(2);
            GameState3.consume(3);
        }
        super.selection = Draw.clamp(super.selection, super.items.size() - 1, false);
        if (GameState3.keys[5]) {
            GameState3.release(5);
            if (super.selection < super.items.size() && super.selection >= 0) {
                MenuButton b = (MenuButton)super.items.get(super.selection);
                b.fire();
                this.visible = false;
            }
        }
        // Scrolls so the newly selected row sits near mid-screen: (selection + 1) × 50 - half the
        // screen height.
        if (oldSelection != super.selection && GameState3.isActive()) {
            scroller.setOffset((super.selection + 1) * super.itemHeight - ScreenInfo.screenHeight / 2);
        }
        this.refreshMenu();
    }

    /**
     * Releases the singleton and static images, so the next getInstance builds a new screen.
     */
    public static void clears() {
        instance = null;
        icons = null;
        iconSheet = null;
        arrowSheet = null;
        rowTable = null;
    }
}
