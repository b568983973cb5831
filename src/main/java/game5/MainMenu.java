/*
 * Runs a single slide-in side menu. initMenu builds one MenuItem for each allowed row of
 * entryTypes, sizes a DragScroller to the list and registers the shared instance as the game
 * overlay. On each frame, updateScroll slides the bar in, steps the scroller and processes taps,
 * while updateSelection handles keys; once closing is set, the bar slides back out and hides. An
 * activated item calls onCommand with its entry type, which opens the matching screen.
 * clearStatics nulls entryTypes, so initStatics must run again before the next initMenu.
 */
package game5;

public final class MainMenu
extends Scene {
    /**
     * Created on the first getInstance call and reused after that, until clearStatics drops it.
     */
    private static MainMenu instance = null;
    private DragScroller scroll;
    /**
     * Icon frames indexed by the second column of entryTypes.
     */
    public static TiledImage[] frames = null;
    public static Image background = null;
    private boolean closing = false;
    public static Image sideImage = null;
    /**
     * Horizontal slide of the bar: negative while sliding in or out, 0 when fully open.
     */
    private int scrollOffset;
    private int scrollSpeed = 10;
    /**
     * Each row pairs a command and label type (column 0) with an icon frame index (column 1), so
     * {9, 8} makes an item that sends command 9 and shows frames[8].
     */
    private static int[][] entryTypes;
    /**
     * Used in pairs chosen by animX: indices 0 and 1 while the bar is fully open, 2 and 3 while it
     * is sliding.
     */
    private int[] colors = new int[]{-7387904, -1, -1, -5360};

    static {
        Static.regClass(30);
        MainMenu.initStatics();
    }

    public static void initStatics() {
        entryTypes = new int[][]{{0, 0}, {12, 12}, {7, 7}, {2, 2}, {13, 13}, {3, 3}, {5, 5}, {6, 6}, {9, 8}, {11, 11}, {8, 9}};
    }

    public static MainMenu getInstance() {
        if (MainMenu.instance == null) {
            instance = new MainMenu();
            return instance;
        }
        return MainMenu.instance;
    }

    @Override
    public final void initMenu() {
        this.reset();
        this.closing = false;
        this.backItem = new MenuItem("", -1, this);
        // In key mode the first row starts selected; in pointer mode nothing is highlighted.
        this.selectedIndex = Game.isKeyMode() ? 0 : -1;
        super.items = new ObjectList();
        int i = 0;
        while (i < MainMenu.entryTypes.length) {
            // Type 6 needs a non-empty party and type 10 needs an active task; every other type in
            // this test is always added. Because && binds tighter than ||, each condition applies
            // only to its own type.
            if (MainMenu.entryTypes[i][0] <= 5 || MainMenu.entryTypes[i][0] == 6 && Player.party.size() > 0 || (MainMenu.entryTypes[i][0] == 7 || MainMenu.entryTypes[i][0] == 8 || MainMenu.entryTypes[i][0] == 9 || MainMenu.entryTypes[i][0] == 12 || MainMenu.entryTypes[i][0] == 11 || MainMenu.entryTypes[i][0] == 10 && GameScreen.gameState.activeTask != null || MainMenu.entryTypes[i][0] == 13)) {
                // Types outside the range of menuEntryLabels get the fallback label instead of an
                // out-of-range index.
                MenuItem mi = new MenuItem(MainMenu.entryTypes[i][0] < 0 || MainMenu.entryTypes[i][0] >= Strings.menuEntryLabels.length ? Strings.fallbackLabel : Strings.menuEntryLabels[MainMenu.entryTypes[i][0]], MainMenu.entryTypes[i][0], this);
                mi.setIcon(frames[MainMenu.entryTypes[i][1]]);
                super.items.add(mi);
            }
            ++i;
        }
        this.barWidth = 60;
        // The bar starts 40 px off-screen, and each updateScroll adds scrollSpeed, so at speed 10
        // it is fully in after four updates (-40, -30, -20, -10, 0).
        this.scrollOffset = -40;
        this.itemHeight = 50;
        this.left = 0;
        if (Game.showSideBar) {
            this.left = 30;
        }
        this.top = 0;
        // The last extent is the list height minus the screen height: 11 rows of 50 on a 320-px
        // screen give 230, and the value goes negative when the list fits.
        this.scroll = new DragScroller(this.left, this.top, this.itemHeight, GameCanvas.screenHeight, 0, 0, this.itemHeight * super.items.size() - GameCanvas.screenHeight, true);
        this.layout();
        this.visible = true;
        Game.setOverlay(MainMenu.getInstance());
        // Focus starts on the back item, whose type -1 makes onCommand start the slide-out.
        this.focusedItem = this.backItem;
    }

    @Override
    public final void onCommand(int type, int screenId) {
        switch (type) {
            case 6: {
                Game.screens.partyScreen.show();
                break;
            }
            case 7: {
                Game.screens.friendScreen.show();
                break;
            }
            case 8: {
                Game.screens.guildScreen.show();
                break;
            }
            case 9: {
                Game.screens.mailScreen.show();
                break;
            }
            case -1: {
                this.closing = true;
                break;
            }
            case 0: {
                ObjectList l = new ObjectList();
                l.add(Game.screens.statusScreen);
                l.add(Game.screens.equipmentScreen);
                Game.tabScreen.open(l, 2, Strings.statusTabsTitle);
                break;
            }
            case 1: {
                Game.screens.equipmentScreen.show();
                break;
            }
            case 2: {
                Game.screens.skillScreen.show();
                break;
            }
            case 5: {
                Game.screens.questScreen.show();
                break;
            }
            case 3: {
                ObjectList l = new ObjectList();
                l.add(Game.screens.inventoryScreen);
                l.add(Game.screens.storageScreen);
                Game.tabScreen.open(l, 2, Strings.inventoryTabsTitle);
                break;
            }
            case 4: {
                Game.screens.storageScreen.show();
                break;
            }
            case 11: {
                Game.screens.mapScreen.show();
                break;
            }
            case 12: {
                Game.screens.shopScreen.show();
                break;
            }
            case 13: {
                Game.screens.settingsScreen.show();
                break;
            }
            case 10: {
                Game.screens.taskScreen.show();
                break;
            }
        }
    }

    @Override
    public final void drawMenu(Painter g) {
        Game.beginPaint(g);
        // The bar's x position includes the negative slide offset, so the background, edge and
        // items all move together as the bar slides.
        int ty2 = this.left + this.scrollOffset;
        int i = 0;
        // Tiles the background down the screen every barWidth px; the <= adds one extra tile to
        // cover any leftover height.
        while (i <= GameCanvas.screenHeight / this.barWidth) {
            g.drawImage(background, ty2, i * this.barWidth, 0);
            ++i;
        }
        if (Game.showSideBar) {
            i = 0;
            while (i <= GameCanvas.screenHeight / this.barWidth) {
                // When the sidebar shifts the bar 30 px right, a second column 60 px further left
                // fills the gap.
                g.drawImage(background, ty2 - 60, i * this.barWidth, 0);
                ++i;
            }
        }
        // While the bar is sliding, animX selects the second 24-px row of sideImage and the second
        // colour pair.
        int animX = 0;
        if (this.scrollOffset != 0) {
            animX = 1;
        }
        // The 13x24 tab sits at the bar's right edge, centred vertically; the edge lines below
        // stop about 12 px short of it above and below.
        g.drawRegion(sideImage, 0, animX * 24, 13, 24, 0, ty2 + this.barWidth, GameCanvas.screenHeight / 2 - 12, 0);
        g.setColor(this.colors[animX << 1]);
        g.fillRect(ty2 + this.barWidth + 1, 0, 1, GameCanvas.screenHeight / 2 - 12);
        g.fillRect(ty2 + this.barWidth + 1, GameCanvas.screenHeight / 2 + 12, 1, GameCanvas.screenHeight / 2 - 12);
        g.setColor(this.colors[(animX << 1) + 1]);
        g.fillRect(ty2 + this.barWidth, 0, 1, GameCanvas.screenHeight / 2 - 11);
        g.fillRect(ty2 + this.barWidth, GameCanvas.screenHeight / 2 + 11, 1, GameCanvas.screenHeight / 2 - 11);
        // Drawn before this translate, the background and edge do not scroll; only the items below
        // move with the scroller.
        g.translate(0, -this.scroll.position);
        i = 0;
        while (i < super.items.size()) {
            MenuItem item = (MenuItem)super.items.get(i);
            int active = 0;
            if (this.selectedIndex == i) {
                active = 1;
            }
            // The icon sits 5 px above the row centre and the label 7 px below it, both centred in
            // the bar.
            item.renderIconFrame(g, ty2 + this.barWidth / 2, this.top + this.itemHeight / 2 + i * this.itemHeight - 5, (byte)active);
            Fonts.menuFont.drawString(g, item.text, ty2 + this.barWidth / 2, this.top + this.itemHeight / 2 + 7 + i * this.itemHeight, 2);
            ++i;
        }
    }

    @Override
    public final void updateScroll() {
        if (!this.closing) {
            // Input is processed only while opening or open.
            if (this.scrollOffset < 0) {
                this.scrollOffset += this.scrollSpeed;
            }
            this.scroll.step();
            this.handleTouch();
        } else {
            // While closing, touch and scrolling are ignored; starting from 0 at speed 10, the
            // offset passes -barWidth (-60) after seven updates and the menu hides.
            this.scrollOffset -= this.scrollSpeed;
            if (this.scrollOffset < -this.barWidth) {
                this.visible = false;
            }
        }
    }

    @Override
    public final void handleTouch() {
        if (Game.pointerClicked) {
            // A tap outside the menu's rectangle starts the slide-out instead of choosing a row.
            if (!Game.isPointerInRect(this.left, this.top, this.itemHeight, GameCanvas.screenHeight)) {
                this.closing = true;
            } else {
                // Converts the tap into a row of the scrolled list, for example position 100 plus
                // pointerY 130 gives 230 / 50 = row 4; top is 0, so it is not subtracted.
                int index = (this.scroll.position + Game.pointerY) / this.itemHeight;
                if (index >= 0 && index < super.items.size()) {
                    MenuItem item = (MenuItem)super.items.get(index);
                    item.activate();
                    // Choosing an item hides the menu at once, with no slide-out.
                    this.visible = false;
                }
            }
        }
        this.scroll.updateScrollY();
        super.handleTouch();
    }

    @Override
    public final void updateSelection() {
        int preSel = this.selectedIndex;
        // Keys 0 and 1 move up and keys 2 and 3 move down; clearing them makes one press move one
        // row.
        if (Game.isKeyDown(0) || Game.isKeyDown(1)) {
            --this.selectedIndex;
            Game.clearKeyDown(0);
            Game.clearKeyDown(1);
        } else if (Game.isKeyDown(2) || Game.isKeyDown(3)) {
            ++this.selectedIndex;
            Game.clearKeyDown(2);
            Game.clearKeyDown(3);
        }
        this.selectedIndex = Assets.clampIndex(this.selectedIndex, super.items.size() - 1, false);
        if (Game.keyPressed[5]) {
            Game.clearKeyPressed(5);
            // The range check keeps an activation from reading outside the list.
            if (this.selectedIndex < super.items.size() && this.selectedIndex >= 0) {
                MenuItem item = (MenuItem)super.items.get(this.selectedIndex);
                item.activate();
                this.visible = false;
            }
        }
        if (preSel != this.selectedIndex && Game.isKeyMode()) {
            // Scrolls so the bottom of the selected row sits at mid-screen: row 5 with 50-px rows
            // on a 320-px screen gives 6 * 50 - 160 = 140.
            this.scroll.setOffset((this.selectedIndex + 1) * this.itemHeight - GameCanvas.screenHeight / 2);
        }
        this.updateFocus();
    }

    public static void clearStatics() {
        MainMenu.instance = null;
        MainMenu.frames = null;
        MainMenu.background = null;
        MainMenu.sideImage = null;
        MainMenu.entryTypes = null;
    }
}
