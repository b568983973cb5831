/*
 * Slide-in side menu, kept as a single shared instance, that lists icon buttons for main-screen
 * actions. setup builds the buttons from the menuItemIds table, skipping some ids depending on
 * game state, then pushes the menu as the current screen. update slides the panel in from
 * scrollOffset -40 to 0 and, once closing is set, slides it back out until visible is cleared.
 * Taps and keys pick a button; its press comes back through handleEvent, which either presses the
 * matching main-screen button or opens a two-button popup. clears drops all static state, and
 * cinitclone must rebuild the id table before setup runs again.
 */
package unnamed;

public final class MainMenu extends ListState
{
    /**
     * Set by the back button, by a tap outside the strip, or through handleEvent(-1); while true,
     * update only slides the panel out.
     */
    private boolean closing = false;
    /**
     * Pixels the panel moves per update, both when opening and when closing.
     */
    private int scrollSpeed = 10;
    /**
     * Horizontal slide offset added to menuX when drawing; it is 0 when fully open and negative
     * while sliding.
     */
    private int scrollOffset;
    private ScrollBar scrollBar;
    private static MainMenu instance;
    public static ImageStrip[] icons;
    public static GameImage backgroundTile;
    public static GameImage arrowTile;
    private int[] colors = { -7387904, -1, -1, -5360 };
    /**
     * Each row is {button id, icon index}: the id chooses the label, the setup filter and the
     * handleEvent case, and the icon index selects from icons.
     */
    private static int[][] menuItemIds;
    
    static {
        Static.regClass(30);
        cinitclone();
    }
    
    public static void cinitclone() {
        // Row 0 is {0, 0}; rows {9, 8} and {8, 9} pair each id with the other's icon.
        MainMenu.menuItemIds = new int[][] { new int[2], { 12, 12 }, { 7, 7 }, { 2, 2 }, { 13, 13 }, { 3, 3 }, { 5, 5 }, { 6, 6 }, { 9, 8 }, { 11, 11 }, { 8, 9 } };
    }
    
    public static MainMenu getInstance() {
        // Built lazily; after clears() the next call creates a fresh menu.
        if (MainMenu.instance == null) {
            return MainMenu.instance = new MainMenu();
        }
        return MainMenu.instance;
    }
    
    public final void setup() {
        // setup runs on every open, so closing is cleared again here to make update slide the
        // panel in rather than out.
        this.resetState();
        this.closing = false;
        this.backButton = new Button("", -1, this);
        // With a keypad the first item starts highlighted; touch-only devices start with -1, so
        // nothing is highlighted and key 5 presses nothing.
        if (Game.hasKeypad()) {
            this.selectedIndex = 0;
        }
        else {
            this.selectedIndex = -1;
        }
        super.items = new ObjectList();
        for (int i = 0; i < MainMenu.menuItemIds.length; ++i) {
            // Ids up to 5 and ids 7, 8, 9, 11, 12 and 13 always get a button, id 6 only when
            // GameState.itemList is non-empty, and id 10 only when the world screen has a partner;
            // with an empty item list, 10 of the 11 rows become buttons.
            if (MainMenu.menuItemIds[i][0] <= 5 || (MainMenu.menuItemIds[i][0] == 6 && GameState.itemList.size() > 0) || MainMenu.menuItemIds[i][0] == 7 || MainMenu.menuItemIds[i][0] == 8 || MainMenu.menuItemIds[i][0] == 9 || MainMenu.menuItemIds[i][0] == 12 || MainMenu.menuItemIds[i][0] == 11 || (MainMenu.menuItemIds[i][0] == 10 && GameWorldScreen.instance.partner != null) || MainMenu.menuItemIds[i][0] == 13) {
                // Ids outside Strings.menuLabels fall back to Strings.defaultLabel instead of
                // indexing out of bounds.
                final Button button = new Button((MainMenu.menuItemIds[i][0] >= 0 && MainMenu.menuItemIds[i][0] < Strings.menuLabels.length) ? Strings.menuLabels[MainMenu.menuItemIds[i][0]] : Strings.defaultLabel, MainMenu.menuItemIds[i][0], this);
                button.setIcon(MainMenu.icons[MainMenu.menuItemIds[i][1]]);
                super.items.add(button);
            }
        }
        // panelWidth is also the vertical step of the background tiles in render and the slide
        // distance that hides the menu in update.
        super.panelWidth = 60;
        // Starting at -40 with scrollSpeed 10, update reaches exactly 0 after four calls, so the
        // slide-in stops flush.
        this.scrollOffset = -40;
        super.itemHeight = 50;
        menuX = 0;
        if (Game.hasLeftBar) {
            menuX = 30;
        }
        menuY = 0;
        // The scroll range is the list height minus the screen height: 11 items of 50 pixels on a
        // 480-pixel screen give 550 - 480 = 70 pixels of scrolling.
        this.scrollBar = new ScrollBar(menuX, menuY, super.itemHeight, GameCanvas.screenHeight, 0, 0, super.items.size() * super.itemHeight - GameCanvas.screenHeight, true);
        this.updateScroll();
        visible = true;
        // getInstance() returns this same object whenever setup was reached through getInstance.
        Game.pushScreen(getInstance());
        // The soft key is the back button, whose action -1 starts the slide-out.
        softKeyButton = this.backButton;
    }
    
    public final void handleEvent(final int action, final int param) {
        switch (action) {
            case -1:
                // The menu is not hidden here; update slides it out and clears visible afterwards.
                this.closing = true;
                return;
            case 0: {
                // Ids 0 and 3 open a popup offering two main-screen buttons instead of pressing
                // one directly.
                final ObjectList group = new ObjectList();
                group.add(Game.mainScreen.entry0Button);
                group.add(Game.mainScreen.entry1Button);
                Game.popup.show(group, 2, Strings.firstGroupTitle);
                return;
            }
            case 1:
                Game.mainScreen.entry1Button.press();
                return;
            case 2:
                Game.mainScreen.entry2Button.press();
                return;
            case 3: {
                final ObjectList group = new ObjectList();
                group.add(Game.mainScreen.entry3Button);
                group.add(Game.mainScreen.entry4Button);
                Game.popup.show(group, 2, Strings.secondGroupTitle);
                return;
            }
            case 4:
                Game.mainScreen.entry4Button.press();
                return;
            case 5:
                Game.mainScreen.entry5Button.press();
                return;
            case 6:
                Game.mainScreen.entry6Button.press();
                return;
            case 7:
                Game.mainScreen.entry7Button.press();
                return;
            case 8:
                Game.mainScreen.entry8Button.press();
                return;
            case 9:
                Game.mainScreen.entry9Button.press();
                return;
            case 10:
                Game.mainScreen.entry10Button.press();
                return;
            case 11:
                Game.mainScreen.entry11Button.press();
                return;
            case 12:
                Game.mainScreen.entry12Button.press();
                return;
            case 13:
                Game.mainScreen.entry13Button.press();
                break;
            default:
                break;
        }
    }
    
    public final void render(final ScreenGraphics c) {
        Game.drawBackground(c);
        // Everything in the panel is drawn relative to left, so the whole panel moves with the
        // slide offset.
        final int left = menuX + this.scrollOffset;
        // Using <= draws one extra tile so a partial tile covers the bottom edge: a 480-pixel
        // screen gives 480 / 60 = 8, so nine tiles span 0 to 540.
        for (int i = 0; i <= GameCanvas.screenHeight / super.panelWidth; ++i) {
            c.drawImage(MainMenu.backgroundTile, left, i * super.panelWidth, 0);
        }
        if (Game.hasLeftBar) {
            for (int j = 0; j <= GameCanvas.screenHeight / super.panelWidth; ++j) {
                // A second column of tiles fills the 60 pixels to the left when the left bar is
                // present.
                c.drawImage(MainMenu.backgroundTile, left - 60, j * super.panelWidth, 0);
            }
        }
        // arrowState is 1 while the panel is still sliding and 0 once it is fully open; it picks
        // the 24-pixel-tall row of the arrow image and a pair of entries in colors.
        int arrowState = 0;
        if (this.scrollOffset != 0) {
            arrowState = 1;
        }
        c.drawRegion(MainMenu.arrowTile, 0, arrowState * 24, 13, 24, 0, left + super.panelWidth, GameCanvas.screenHeight / 2 - 12, 0);
        // The two 1-pixel edge lines stop 12 pixels above and below the screen middle, leaving a
        // 24-pixel gap for the arrow.
        c.setColor(this.colors[arrowState << 1]);
        c.fillRect(left + super.panelWidth + 1, 0, 1, GameCanvas.screenHeight / 2 - 12);
        c.fillRect(left + super.panelWidth + 1, GameCanvas.screenHeight / 2 + 12, 1, GameCanvas.screenHeight / 2 - 12);
        c.setColor(this.colors[(arrowState << 1) + 1]);
        c.fillRect(left + super.panelWidth, 0, 1, GameCanvas.screenHeight / 2 - 11);
        c.fillRect(left + super.panelWidth, GameCanvas.screenHeight / 2 + 11, 1, GameCanvas.screenHeight / 2 - 11);
        // The items are shifted up by the scroll bar offset so that list coordinates map onto the
        // screen.
        c.translate(0, -this.scrollBar.offset);
        for (int k = 0; k < super.items.size(); ++k) {
            final Button button = (Button)super.items.elementAt(k);
            int highlighted = 0;
            if (this.selectedIndex == k) {
                highlighted = 1;
            }
            // Icon and label share a column centred in the panel; the icon sits 5 pixels above the
            // row centre and the label 7 pixels below it.
            button.paintIcon(c, left + super.panelWidth / 2, menuY + super.itemHeight / 2 + k * super.itemHeight - 5, (byte)highlighted);
            Fonts.labelFont.drawString(c, button.label, left + super.panelWidth / 2, menuY + super.itemHeight / 2 + 7 + k * super.itemHeight, 2);
        }
    }
    
    public final void update() {
        if (!this.closing) {
            // Because -40 is a multiple of 10, the offset lands exactly on 0 and stops there.
            if (this.scrollOffset < 0) {
                this.scrollOffset += this.scrollSpeed;
            }
            this.scrollBar.animate();
            this.handleClick();
        }
        else {
            this.scrollOffset -= this.scrollSpeed;
            // Starting from 0, seven updates bring the offset to -70, the first value below -60,
            // and the menu is then hidden.
            if (this.scrollOffset < -super.panelWidth) {
                visible = false;
            }
        }
    }
    
    public final void handleClick() {
        if (Game.pointerPressed) {
            // Any tap outside the strip (menuX, menuY, itemHeight wide, full screen height) starts
            // the slide-out.
            if (!Game.pointerInside(menuX, menuY, super.itemHeight, GameCanvas.screenHeight)) {
                this.closing = true;
            }
            else {
                final int index;
                // The tapped row is the scrolled y divided by the row height: scroll offset 70
                // plus pointerY 130 gives 200 / 50 = index 4, the fifth button.
                if ((index = (this.scrollBar.offset + Game.pointerY) / super.itemHeight) >= 0 && index < super.items.size()) {
                    ((Button)super.items.elementAt(index)).press();
                    // A pressed item hides the menu at once, with no slide-out.
                    visible = false;
                }
            }
        }
        this.scrollBar.handleTouch();
        super.handleClick();
    }
    
    public final void handleKeys() {
        // Kept so the scroll bar only follows the selection when it actually changes.
        final int previous = this.selectedIndex;
        // Keys 0 and 1 move up, and 2 and 3 move down; both keys of a pair are cleared so one
        // press moves a single row.
        if (Game.isKeyPressed(0) || Game.isKeyPressed(1)) {
            --this.selectedIndex;
            Game.clearKey(0);
            Game.clearKey(1);
        }
        else if (Game.isKeyPressed(2) || Game.isKeyPressed(3)) {
            ++this.selectedIndex;
            Game.clearKey(2);
            Game.clearKey(3);
        }
        this.selectedIndex = BaseHandler.clamp(this.selectedIndex, super.items.size() - 1, false);
        // releaseKey makes one hold of key 5 press the selected button only once.
        if (Game.keyHeld[5]) {
            Game.releaseKey(5);
            // The range check guards the -1 selection used on touch-only devices.
            if (this.selectedIndex < super.items.size() && this.selectedIndex >= 0) {
                ((Button)super.items.elementAt(this.selectedIndex)).press();
                visible = false;
            }
        }
        if (previous != this.selectedIndex && Game.hasKeypad()) {
            // The view scrolls so the bottom of the selected row sits at mid-screen: index 5 on a
            // 480-pixel screen gives 6 * 50 - 240 = 60.
            this.scrollBar.scrollTo((this.selectedIndex + 1) * super.itemHeight - GameCanvas.screenHeight / 2);
        }
        this.updateBonus();
    }
    
    public static void clears() {
        // With menuItemIds nulled, setup fails until cinitclone has rebuilt it.
        MainMenu.instance = null;
        MainMenu.icons = null;
        MainMenu.backgroundTile = null;
        MainMenu.arrowTile = null;
        MainMenu.menuItemIds = null;
    }
}
