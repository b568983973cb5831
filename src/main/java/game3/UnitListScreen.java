/*
 * Centred panel that lists the records of one roster's owner as wrapped text rows inside a
 * clipped, scrollable box, with a single back button. The constructor sizes the panel from
 * RootScreen, wraps each entry's level and name into lines, and sets up a DragScroller and a side
 * ProgressBar. update steps the scroller and copies its position into the bar. draw paints the
 * frame, then the rows shifted by the scroll position, then the buttons. handleInput moves button
 * focus with keys 0 and 2, scrolls row by row with keys 1 and 3, and activates the focused button
 * with key 5.
 */
package game3;

public final class UnitListScreen extends ItemLayoutPanel {
    /**
     * Never assigned in this file; clears() sets it to null.
     */
    public static UnitListScreen instance;
    private DragScroller scrollBar;
    private Item3 party;
    private ButtonWidget titleLabel;
    private ObjectList rows = new ObjectList();
    /**
     * Index of the focused button in rows.
     */
    private int rowIndex;
    /**
     * Index of the record row that keys 1 and 3 last scrolled to.
     */
    private int pageOffset = 0;
    private int listHeight;
    private int padding;
    private ProgressBar headerBar = new ProgressBar();
    
    static {
        Static.regClass(90);
        initStatics();
    }

    public UnitListScreen(byte panelType, Item3 roster) {
        super(panelType);
        party = roster;
        // Panels wider than 180 pixels lose 20 pixels: a root width of 240 gives 220, while a
        // width of exactly 180 stays 180.
        if(((ItemLayoutPanel)(RootScreen.instance)).itemWidth > 180)
            itemWidth = ((ItemLayoutPanel)(RootScreen.instance)).itemWidth - 20;
        else
            itemWidth = ((ItemLayoutPanel)(RootScreen.instance)).itemWidth;
        
        itemHeight = ((ItemLayoutPanel)(RootScreen.instance)).itemHeight;
        posX = GameView.halfWidth - itemWidth / 2;
        posY = GameView.halfHeight - itemHeight / 2;
        rowIndex = 0;
        pageOffset = 0;
        rowOffset = 29;
        padding = 5;
        // The list box gets whatever height is left after 80 pixels of header and footer and one
        // button height.
        listHeight = itemHeight - 80 - ButtonWidget.defaultHeight;
        titleLabel = new ButtonWidget(Strings.backLabel, -1, this);
        rows.clear();
        rows.add(titleLabel);
        layoutItemsAt(0, rows);
        // The scroll range is the total row height minus the visible height, plus the padding on
        // both sides. For example, 10 records at 29 pixels each, a list height of 200 and a
        // padding of 5 give 10*29 - 200 + 10 = 100.
        int minScroll = party.owner.recordCount * rowOffset - listHeight + (padding << 1);
        scrollBar = new DragScroller(posX + 10, posY + 68, itemWidth - 20 - padding, listHeight, 0, 0, minScroll, true);
        headerBar.setBounds(posX + itemWidth - 10, posY + 69, listHeight, -7967666);
        // Loops over every entry in stamp, while renderRows draws only the first recordCount of
        // them. Each entry must be a MultiLineLabel or the cast throws, and its text is its level,
        // a space and its name, wrapped to the panel width minus 70.
        for(int i = 0; i < party.owner.stamp.size(); i++) {
            MultiLineLabel entryWidget = (MultiLineLabel)party.owner.stamp.get(i);
            Item label = entryWidget;
            entryWidget.lines = Fonts.wrapper.wrap((new StringBuffer(String.valueOf(label.level))).append(" ").append(label.name).toString(), itemWidth - 70);
        }
    }

    /**
     * Action -1 comes from the back button created with that id and returns to the root screen.
     * Action 0 sends request type 1 with the roster's serverId cast to a byte, and any other id is
     * ignored.
     */
    public final void handleAction(int actionId, int P2) {
        switch(actionId) {
        case -1:
            RootScreen.instance.setScreen(Game.defaultStyle);
            return;

        case 0:
            Network.getInstance().sendRequest((byte)1, (byte)party.serverId);
            break;
        }
    }

    public final void draw(Graphics2 g2d) {
        if(style != null)
            style.draw(g2d);
        
        Game.resetGraphics(g2d);
        int startX = posX + 10;
        int startY = posY + 38;
        UnitListScreen view = this;
        Graphics2 gx = g2d;
        Graphics2 g2d1 = g2d;
        drawPanel(g2d1, view.posX, view.posY, view.itemWidth, view.itemHeight, 0);
        gx.setColor(-805042);
        gx.fillRoundRect(view.posX + 10, view.posY + 16, view.itemWidth - 20, 16, 4, 4);
        Widget.drawText(gx, Strings.id, view.posX + view.itemWidth / 2, view.posY + 18, 2, 6, 5);
        Fonts.textFont.drawString(g2d, (new StringBuffer(String.valueOf(Strings.levelLabel))).append(" ").append(Art.formatLevel(party.owner.rank)).append(" ").append(Strings.unitSuffix).toString(), startX, startY, 0);
        Fonts.textFont.drawString(g2d, Strings.hintText, startX, startY + 14, 0);
        Widget.drawBox(g2d, startX, startY + 30, itemWidth - 20 - padding, listHeight, (byte)0, 4);
        Game.resetGraphics(g2d);
        // Rows are drawn inside the list box's clip and shifted up by the scroll position, so only
        // the slice within the box is visible.
        g2d.setClip(posX + 10, posY + 68, itemWidth - 20 - padding, listHeight);
        g2d.translate(0, -scrollBar.position);
        // Rows start 5 pixels below the box top and are spaced one rowOffset (29 pixels) apart.
        renderRows(g2d, posX + 10, posY + 73);
        Game.resetGraphics(g2d);
        Game.resetGraphics(g2d);
        // The side bar is drawn only when the scroller has a positive range, that is, when the
        // rows are taller than the box.
        if(scrollBar.maxOffset > 0)
            headerBar.draw(g2d);
        
        if(rows != null) {
            for(int i = 0; i < rows.size(); i++) {
                ButtonWidget btn;
                (btn = (ButtonWidget)rows.get(i)).draw(g2d, btn.x, btn.y);
            }
            
        }
    }
    
    private void renderRows(Graphics2 g, int x, int y) {
        // Returns early when there is no roster.
        if(party == null) return;
        for(int i = 0; i < party.owner.recordCount; i++) {
            MultiLineLabel label = (MultiLineLabel)party.owner.stamp.get(i);
            label.drawLines(g, x + padding, y);
            y += rowOffset;
        }
        
    }

    public final void update() {
        if(style != null)
            style.update();
        
        super.update();
        scrollBar.stepScroll();
        headerBar.setPosition(scrollBar.position, scrollBar.maxOffset);
    }

    public final void handleInput() {
        if(rows != null) {
            int itemCount = rows.size();
            if(Game.hasInput() && itemCount > 0) {
                int prevRow = rowIndex;
                if(Game.isKeyDown(0)) {
                    rowIndex--;
                    Game.consumeKey(0);
                } else
                if(Game.isKeyDown(2)) {
                    rowIndex++;
                    Game.consumeKey(2);
                }
                // Widget.clamp bounds the index by the number of buttons, and hover flags are
                // rewritten only when the index actually changed.
                rowIndex = Widget.clamp(rowIndex, itemCount - 1, false);
                if(prevRow != rowIndex && Game.hasInput()) {
                    for(int i = 0; i < itemCount; i++) {
                        ButtonWidget btn = (ButtonWidget)rows.get(i);
                        if(i == rowIndex) {
                            btn.hovered = true;
                        } else {
                            btn.hovered = false;
                        }
                    }
                    
                }
            }
        }

        boolean changed = false;
        if(Game.isKeyDown(1)) {
            pageOffset--;
            Game.consumeKey(1);
            changed = true;
        } else
        if(Game.isKeyDown(3)) {
            pageOffset++;
            Game.consumeKey(3);
            changed = true;
        }
        if(changed) {
            // The row index is bounded by recordCount, and the scroller is then asked to centre
            // that row. For row 3, a rowOffset of 29 and a list height of 200, the offset is 4*29
            // - 100 = 16.
            pageOffset = Widget.clamp(pageOffset, party.owner.recordCount - 1, false);
            scrollBar.setOffset((pageOffset + 1) * rowOffset - listHeight / 2);
        }
        
        // Key 5 is cleared before activation, so one press triggers the focused button only once.
        if(Game.keyDown[5]) {
            Game.clearKey(5);
            if(rows != null && rowIndex < rows.size())
              ((ButtonWidget)rows.get(rowIndex)).activate();
        }
        
        applyLayout();
    }

    /**
     * After the base class hides the panel, calls updateDragX on the scroller and updateHover on
     * each button.
     */
    public final void onHide() {
        super.onHide();
        scrollBar.updateDragX();
        if(rows != null) {
            for(int i = 0; i < rows.size(); i++) {
                ButtonWidget btn;
                (btn = (ButtonWidget)rows.get(i)).updateHover();
            }
            
        }
    }

    public static void initStatics() {}

    public static void clears() {
        instance = null;
    }
}
