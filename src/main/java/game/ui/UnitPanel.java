/*
 * Modal panel that lists an Actor's folder entries in a clipped, scrolling area, with a back
 * button below the list. The constructor takes its size from Tournament.instance and centres the
 * panel using GameView. It creates the ScrollController and wraps each entry's text once. update
 * reads keys each frame: 0 and 2 move the button cursor, 1 and 3 scroll the list, and 5 fires the
 * selected button. onLoad advances scrolling and syncs the indicator. onResize treats its first
 * argument as an action id: -1, the back button's id, returns to Tournament.
 */
package game.ui;

public final class UnitPanel extends ItemLayout {
    public static UnitPanel instance = null;

    private ScrollController scrollBar;
    private Actor player;
    private Button backButton;
    private ObjectList buttons = new ObjectList();
    private int selectedIndex;
    private int scrollIndex = 0;
    private int listHeight;
    private int listPadding;
    private Backdrop scrollIndicator = new Backdrop();

    static {
        Static.regClass(90);
        cinitclone();
    }

    public UnitPanel(final byte del, final Actor folder) {
        super(del);

        this.player = folder;
        
        // Widths above 180 lose 20, so 240 becomes 220 while 180 stays 180.
        if (Tournament.instance.itemWidth > 180) {
            this.itemWidth = Tournament.instance.itemWidth - 20;
        } else {
            this.itemWidth = Tournament.instance.itemWidth;
        }
        this.itemHeight = Tournament.instance.itemHeight;

        // Centres the panel; with halfWidth 120 and itemWidth 220, originX is 10.
        super.originX = (GameView.halfWidth - this.itemWidth / 2);
        super.originY = (GameView.halfHeight - this.itemHeight / 2);

        this.selectedIndex = 0;
        this.scrollIndex = 0;

        super.itemSpacing = 29;
        this.listPadding = 5;

        // The list gets the panel height minus 80 pixels of header and one button height.
        this.listHeight = (this.itemHeight - 80 - Button.DEFAULT_HEIGHT);

        this.backButton = new Button(Strings.backLabel, -1, this);

        this.buttons.clear();
        final ObjectList menu = this.buttons;

        menu.add(this.backButton);
        this.layoutItems(0, this.buttons);

        // Scroll range is the total row height minus the visible height plus padding on both
        // sides: 10 entries with listHeight 200 give 290 - 200 + 10 = 100. When the rows fit, the
        // value is zero or negative.
        int maxOffset = this.player.folder.count * super.itemSpacing - this.listHeight + (this.listPadding << 1);

        // This rectangle matches the clip rectangle in drawScreen, so both must change together.
        this.scrollBar = new ScrollController(super.originX + 10, super.originY + 68, this.itemWidth - 20 - this.listPadding, this.listHeight, 0, 0, maxOffset, true);
        this.scrollIndicator.setBounds(super.originX + this.itemWidth - 10, super.originY + 69, this.listHeight, -7967666);

        // pre-wrap all item descriptions
        for (int i = 0; i < this.player.folder.weight.size(); i++) {
            IconTextEntry entry = (IconTextEntry) this.player.folder.weight.get(i);
            GameItem currentItem = entry;
            // Lines are wrapped once here from stars and name at itemWidth - 70; later changes to
            // an entry show only in a newly built panel.
            entry.lines = Fonts.wrapper.wrap(String.valueOf(currentItem.stars) + " " + currentItem.name, this.itemWidth - 70);
        }
    }

    public final void drawScreen(final ScreenCanvas canvas) {
        // The screen underneath is drawn first so the panel overlays it.
        if (super.content != null) {
            super.content.drawScreen(canvas);
        }

        GameState.prepare(canvas);
        int contentX = super.originX + 10;
        int contentY = super.originY + 38;

        this.drawFrame(canvas, super.originX, super.originY, this.itemWidth, this.itemHeight, 0);

        canvas.setColor(-805042);
        canvas.fillRoundRect(super.originX + 10, super.originY + 16, this.itemWidth - 20, 16, 4, 4);
        BasePacketHandler.drawText(canvas, Strings.titleLabel, super.originX + this.itemWidth / 2, super.originY + 18, 2, 6, 5);

        Fonts.small.drawText(canvas, Strings.folderLabel + " " + ChatBox.formatCount(this.player.folder.capacity) + " " + Strings.unitsLabel, contentX, contentY, 0);
        Fonts.small.drawText(canvas, Strings.statsLabel, contentX, contentY + 14, 0);

        BasePacketHandler.drawBox(canvas, contentX, contentY + 30, this.itemWidth - 20 - this.listPadding, this.listHeight, (byte) 0, 4);

        GameState.prepare(canvas);
        // Clipping is set before the list is translated up by the scroll position. The list starts
        // at originY + 73, five pixels below the clip top, which matches listPadding.
        canvas.setClipRect(super.originX + 10, super.originY + 68, this.itemWidth - 20 - this.listPadding, this.listHeight);
        canvas.translate(0, -this.scrollBar.position);
        this.drawItems(canvas, super.originX + 10, super.originY + 73);

        GameState.prepare(canvas);
        GameState.prepare(canvas);

        // The indicator is drawn only when there is something to scroll.
        if (this.scrollBar.maxOffset > 0) {
            this.scrollIndicator.draw(canvas);
        }

        if (this.buttons != null) {
            for (int i = 0; i < this.buttons.size(); ++i) {
                final Button f = (Button) this.buttons.get(i);
                f.drawAt(canvas, f.posX, f.posY);
            }
        }

    }

    private void drawItems(final ScreenCanvas canvas, int x, int y) {
        // Rows are itemSpacing (29) pixels apart, so entry 3 is drawn at y + 87.
        if (this.player == null) {
            return;
        }

        int yPos = y;
        for (int idx = 0; idx < this.player.folder.count; idx++) {
            IconTextEntry entry = (IconTextEntry) this.player.folder.weight.get(idx);
            entry.drawLines(canvas, x + this.listPadding, yPos);
            yPos += this.itemSpacing;
        }
    }

    public final void onLoad() {
        if (super.content != null) {
            super.content.onLoad();
        }
        super.onLoad();

        // Momentum is applied before the indicator is synced, so the indicator shows this step's
        // position.
        this.scrollBar.applyMomentum();

        this.scrollIndicator.setSize(this.scrollBar.position, this.scrollBar.maxOffset);
    }

    public final void update() {
        final ObjectList menuItems = this.buttons;
        if (menuItems != null) {
            final int itemCount = menuItems.size();
            if (GameState.isActive() && itemCount > 0) {
                // Hover flags are rewritten only when the index actually changed, so exactly one
                // button ends up hovered.
                final int previousIndex = this.selectedIndex;

                // Move the menu cursor
                if (GameState.isKeyHeld(0)) {
                    --this.selectedIndex;
                    GameState.consumeKey(0);
                } else if (GameState.isKeyHeld(2)) {
                    ++this.selectedIndex;
                    GameState.consumeKey(2);
                }

                this.selectedIndex = BasePacketHandler.clampIndex(this.selectedIndex, itemCount - 1, false);

                if (previousIndex != this.selectedIndex && GameState.isActive()) {
                    for (int i = 0; i < itemCount; ++i) {
                        final Button f = (Button) this.buttons.get(i);
                        if (i == this.selectedIndex) {
                            f.hovered = true;
                        } else {
                            f.hovered = false;
                        }
                    }
                }
            }
        }

        boolean scrollNav = false;
        if (GameState.isKeyHeld(1)) {
            --this.scrollIndex;
            GameState.consumeKey(1);
            scrollNav = true;
        } else if (GameState.isKeyHeld(3)) {
            ++this.scrollIndex;
            GameState.consumeKey(3);
            scrollNav = true;
        }
        if (scrollNav) {
            // The offset puts the chosen row near the middle of the list: index 4 with listHeight
            // 200 gives 5 * 29 - 100 = 45.
            this.scrollIndex = BasePacketHandler.clampIndex(this.scrollIndex, this.player.folder.count - 1, false);
            this.scrollBar.setOffset((this.scrollIndex + 1) * super.itemSpacing - this.listHeight / 2);
        }

        if (GameState.keyStates[5]) {
            // The key is cleared before the button fires, so one press fires at most once.
            GameState.clearKey(5);
            if (this.buttons != null && this.selectedIndex < this.buttons.size()) {
                ((Button) this.buttons.get(this.selectedIndex)).fire();
            }
        }

        this.updateLayout();
    }

    public final void onEnter() {
        super.onEnter();

        this.scrollBar.updateDragY();

        if (this.buttons != null) {
            for (int i = 0; i < this.buttons.size(); ++i) {
                final Button f = (Button) this.buttons.get(i);
                f.updateInput();
            }
        }
    }

    public final void onResize(final int resX, final int resY) {
        switch (resX) {
        case -1: {
            Tournament.instance.show(GameState.backScreen);
            return;
        }
        case 0: {
            // mailId is narrowed to a byte, so values outside -128..127 wrap; 300 is sent as 44.
            Network2.getInstance().sendCommand((byte) 1, (byte) this.player.mailId);
            break;
        }
        default: {
            return;
        }
        }
    }

    public static void cinitclone() {

    }
    public static void clears() {
        UnitPanel.instance = null;
    }

}
