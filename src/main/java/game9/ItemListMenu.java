/*
 * Builds and runs a slide-in column of shortcut entries, one per row, each opening a HUD feature
 * through handleEvent. buildMenu filters the static itemTypes table into widgets and a
 * DragScroller. updateScroll slides the column in or out by changing scrollOffset and feeds touch
 * input, and paintMenu draws the column at scrollerY plus that offset. Pointer taps and keypad
 * keys select a row, activate its widget and deactivate the menu, while a press outside starts the
 * slide-out.
 */
package game9;

public final class ItemListMenu extends ListModel {
    private boolean closing = false;
    private int scrollSpeed = 10;
    /**
     * Horizontal slide of the column: -40 when built, 0 when fully in, below -60 once closed.
     */
    private int scrollOffset;
    public static Sprite[] gridImages;
    public static ResourceLoader gridTile;
    public static ResourceLoader shadowTile;
    private DragScroller scroller;
    /**
     * Two divider colours per slide state: indices 0 and 1 while sliding, 2 and 3 once in place.
     */
    private int[] dividerColors = {-7387904, -1, -1, -5360};
    private static ItemListMenu instance;
    /**
     * Each pair holds an entry id, used for the label, the widget's event and the handleEvent
     * case, and an index into gridImages.
     */
    private static int[][] itemTypes;

    static {
        Static.regClass(0x1E);
        cinitclone();
    }

    public static void cinitclone() {
        itemTypes = new int[][]{new int[2], {12, 12}, {7, 7}, {2, 2}, {13, 13}, {3, 3}, {5, 5}, {6, 6}, {9, 8}, {11, 11}, {8, 9}};
    }

    public static ItemListMenu getInstance() {
        if (instance == null) {
            return instance = new ItemListMenu();
        }
        return instance;
    }

    public final void buildMenu() {
        // Needs cinitclone to have filled itemTypes and gridImages to be set.
        reset();
        closing = false;
        header = new Widget("", -1, this);
        // Keypad devices start with the first row highlighted; touch devices start with none.
        if (GameState.usesKeypad()) {
            selected = 0;
        } else {
            selected = -1;
        }
        items = new ObjectList();
        for (int i = 0; i < itemTypes.length; i++) {
            // Entry 6 is listed only when the party has members and entry 10 only when the hero
            // has a companion; every other id in the table is always listed.
            if (itemTypes[i][0] <= 5 || itemTypes[i][0] == 6 && Player.party.size() > 0 || itemTypes[i][0] == 7 || itemTypes[i][0] == 8 || itemTypes[i][0] == 9 || itemTypes[i][0] == 12 || itemTypes[i][0] == 11 || itemTypes[i][0] == 10 && GameScreen.hero.companion != null || itemTypes[i][0] == 13) {
                // Ids outside the labels array fall back to a shared label.
                final Widget widget = new Widget(
                        (itemTypes[i][0] >= 0 && itemTypes[i][0] < Strings.labels.length) ? Strings.labels[itemTypes[i][0]] : Strings.fallbackLabel,
                        itemTypes[i][0], this);
                widget.setIcon(gridImages[itemTypes[i][1]]);
                items.add(widget);
            }
        }
        // scrollSpeedRows serves as both the column width and the tile height in paintMenu.
        scrollSpeedRows = 60;
        scrollOffset = -40;
        rowHeight = 50;
        scrollerY = 0;
        // With a side bar the column starts 30 further right.
        if (GameState.hasSideBar) {
            scrollerY = 30;
        }
        viewY = 0;
        // The scroll range is the total row height minus the screen height; for example 11 rows of
        // 50 on a 320-high screen give 230.
        scroller = new DragScroller(scrollerY, viewY, rowHeight, GameCanvas.height, 0, 0, items.size() * rowHeight
                - GameCanvas.height, true);
        refreshLayout();
        GameState.showMenu(getInstance());
        ready = header;
    }

    public final void handleEvent(final int eventType, final int param) {
        // -1 starts the slide-out, 0 and 3 open a two-button popup, and the other ids each
        // activate one HUD button.
        switch (eventType) {
            case -1 :
                closing = true;
                break;
            case 0 : {
                final ObjectList list = new ObjectList();
                list.add(GameState.hud.chatButton);
                list.add(GameState.hud.mailButton);
                GameState.popup.show(list, 2, Strings.chatMailTitle);
                break;
            }
            case 1 :
                GameState.hud.mailButton.activate();
                break;
            case 2 :
                GameState.hud.friendButton.activate();
                break;
            case 3 : {
                final ObjectList list = new ObjectList();
                list.add(GameState.hud.shopButton);
                list.add(GameState.hud.bagButton);
                GameState.popup.show(list, 2, Strings.shopBagTitle);
                break;
            }
            case 4 :
                GameState.hud.bagButton.activate();
                break;
            case 5 :
                GameState.hud.questButton.activate();
                break;
            case 6 :
                GameState.hud.partyButton.activate();
                break;
            case 7 :
                GameState.hud.guildButton.activate();
                break;
            case 8 :
                GameState.hud.mapButton.activate();
                break;
            case 9 :
                GameState.hud.rankButton.activate();
                break;
            case 10 :
                GameState.hud.companionButton.activate();
                break;
            case 11 :
                GameState.hud.eventButton.activate();
                break;
            case 12 :
                GameState.hud.optionButton.activate();
                break;
            case 13 :
                GameState.hud.helpButton.activate();
            default :
                break;
        }
    }

    public final void paintMenu(final Painter c) {
        GameState.beginPaint(c);
        // The column's left edge moves with scrollOffset, sliding everything in and out together.
        final int menuX = scrollerY + scrollOffset;
        // Draws one tile more than height/60 so the bottom is covered; for example height 320
        // draws 6 tiles, reaching 360.
        for (int i = 0; i <= GameCanvas.height / scrollSpeedRows; ++i) {
            c.drawImage(gridTile, menuX, i * scrollSpeedRows, 0);
        }
        if (GameState.hasSideBar) {
            for (int i = 0; i <= GameCanvas.height / scrollSpeedRows; ++i) {
                c.drawImage(gridTile, menuX - 60, i * scrollSpeedRows, 0);
            }
        }
        int shadowLevel = 0;
        if (scrollOffset != 0) {
            shadowLevel = 1;
        }
        // A 13 by 24 tab in the middle of the right edge uses row 0 of shadowTile while sliding
        // and row 1 once in place; the edge lines below stop around it.
        c.drawRegion(shadowTile, 0, shadowLevel * 24, 13, 24, 0, menuX
                + scrollSpeedRows, GameCanvas.height / 2 - 12, 0);
        c.setColor(dividerColors[shadowLevel << 1]);
        c.fillRect(menuX + scrollSpeedRows + 1, 0, 1, GameCanvas.height / 2
                - 12);
        c.fillRect(menuX + scrollSpeedRows + 1, GameCanvas.height / 2 + 12, 1,
                GameCanvas.height / 2 - 12);
        c.setColor(dividerColors[(shadowLevel << 1) + 1]);
        c.fillRect(menuX + scrollSpeedRows, 0, 1, GameCanvas.height / 2 - 11);
        c.fillRect(menuX + scrollSpeedRows, GameCanvas.height / 2 + 11, 1,
                GameCanvas.height / 2 - 11);
        // Rows are drawn shifted up by the scroll position.
        c.translate(0, -scroller.position);
        for (int i = 0; i < items.size(); ++i) {
            final Widget item = (Widget) items.get(i);
            int focused = 0;
            if (selected == i) {
                focused = 1;
            }
            // Rows are 50 apart; the icon sits 5 above the row centre and the label 7 below it.
            item.drawFocused(c, menuX + scrollSpeedRows / 2, viewY
                    + rowHeight / 2 + i * rowHeight - 5,
                    (byte) focused);
            Fonts.smallFont.drawString(c, item.label, menuX
                    + scrollSpeedRows / 2, viewY
                    + rowHeight / 2 + 7 + i
                    * rowHeight, 2);
        }
    }

    /**
     * Slides in 10 per update from -40, reaching 0 in 4 updates; while closing it slides out 10
     * per update and deactivates once past -60, for example 7 updates from 0.
     */
    public final void updateScroll() {
        if (!closing) {
            if (scrollOffset < 0) {
                scrollOffset += scrollSpeed;
            }
            scroller.animate();
            this.handleTouch();
        } else {
            scrollOffset -= scrollSpeed;
            if (scrollOffset < -scrollSpeedRows) {
                active = false;
            }
        }
    }

    public final void handleTouch() {
        int item;
        Widget w;
        // A press outside the column starts the slide-out. A press inside maps to row (scroll
        // position + pointerY) / rowHeight, for example 40 + 120 gives row 3, and that row is
        // activated and the menu closed at once, with no slide-out.
        if (GameState.pointerDown) {
            if (!GameState.isPointerIn(scrollerY, viewY,
                    rowHeight, GameCanvas.height)) {
                closing = true;
            } else if ((item = (scroller.position + GameState.pointerY)
                    / rowHeight) >= 0 && item < items.size()) {
                (w = (Widget) items.get(item)).activate();
                active = false;
            }
        }
        scroller.trackPointer();
        super.handleTouch();
    }

    public final void confirmSelection() {
        int oldSelected = this.selected;
        // Keys 0 and 1 move up and 2 and 3 move down, each press consumed; key 5 activates the
        // highlighted row and deactivates the menu.
        if (GameState.isKeyPressed(0) || GameState.isKeyPressed(1)) {
            --this.selected;
            GameState.clearKey(0);
            GameState.clearKey(1);
        }
        else if (GameState.isKeyPressed(2) || GameState.isKeyPressed(3)) {
            ++this.selected;
            GameState.clearKey(2);
            GameState.clearKey(3);
        }
        this.selected = BaseHandler.clampIndex(this.selected,
                this.items.size() - 1, false);
        if (GameState.keys[5]) {
            GameState.releaseKey(5);
            if (this.selected < this.items.size() && this.selected >= 0) {
                final Widget w = (Widget) this.items.get(this.selected);
                w.activate();
                this.active = false;
            }
        }
        // On keypad devices a changed selection scrolls to (selected + 1) * 50 minus half the
        // screen; for example row 4 on a 320-high screen gives 90.
        if (oldSelected != this.selected && GameState.usesKeypad()) {
            this.scroller.scrollTo(
                    (this.selected + 1) * this.rowHeight
                    - GameCanvas.height / 2);
        }
        this.updateHighlight();
    }

    /**
     * itemTypes is cleared as well, so cinitclone must run again before the next buildMenu.
     */
    public static void clears() {
        instance = null;
        gridImages = null;
        gridTile = null;
        shadowTile = null;
        itemTypes = null;
    }
}
