package unnamed;

/**
 * Scrollable list panel for a template's entries, with a close button.
 *
 * @see ItemButtonRow
 */
public final class ItemListPanel2 extends ItemButtonRow {

    /** Shared instance. */
    public static ItemListPanel2 current;

    /** Scrollbar tracking item list position. */
    private Scroller scrollbar;

    /** Navigation button list with selection state. */
    private ObjectList entries;

    /** Currently selected entry index for keyboard/controller. */
    private int selectedIndex;

    /** Row index the list is scrolled to. */
    private int scrollOffset;

    /** Template whose entries are listed; its id is sent on action. */
    private ActorTemplate data;

    private int listHeight;

    private int padding;

    private Button hoverTip;

    private HeaderBar header;

    static {
        Static.regClass(90);
        cinitclone();
    }

    /**
     * Creates a new panel sized from ItemListPanel3's instance
     * (20 narrower when that one is wider than 180).
     *
     * @param modalId the modal hierarchy ID
     * @param data the template whose entries are listed
     *
     * @see #data
     */
    public ItemListPanel2(byte modalId, ActorTemplate data) {
        super(modalId);
        entries = new ObjectList();
        header = new HeaderBar();
        this.data = data;
        // ItemListPanel3.instance must exist before this panel is built. Its width is copied, less
        // 20 when it is over 180: 200 becomes 180, while 180 stays 180.
        if (((ItemButtonRow) ItemListPanel3.instance).rowWidth > 180) {
            rowWidth = ((ItemButtonRow) ItemListPanel3.instance).rowWidth - 20;
        } else {
            rowWidth = ((ItemButtonRow) ItemListPanel3.instance).rowWidth;
        }
        rowHeight = ((ItemButtonRow) ItemListPanel3.instance).rowHeight;
        originX = GameCanvas.halfWidth - rowWidth / 2;
        originY = GameCanvas.halfHeight - rowHeight / 2;
        selectedIndex = 0;
        scrollOffset = 0;
        rowPadding = 29;
        padding = 5;
        // For example, a rowHeight of 300 and a Button.defaultHeight of 30 give a visible list
        // height of 190.
        listHeight = rowHeight - 80 - Button.defaultHeight;
        hoverTip = new Button(Strings.closeLabel, -1, this);
        entries.clear();
        entries.add(hoverTip);
        layoutRowAt(0, entries);
        // Scroll range is the full row height minus the visible height plus padding on both sides.
        // For example, 10 rows * 29 - 190 + 10 gives 110. The result is negative when all rows
        // fit.
        int totalContentHeight = data.menuScreen.rowCount * rowPadding - listHeight + (padding << 1);
        scrollbar = new Scroller(originX + 10, originY + 68, rowWidth - 20 - padding, listHeight, 0, 0, totalContentHeight, true);
        // The header bar runs down the right edge beside the list, one pixel below the clip top.
        header.setArea(originX + rowWidth - 10, originY + 69, listHeight, -7967666);

        // Pre-wrap the text of each entry
        for (int i = 0; i < data.menuScreen.entryList.size(); i++) {
            ItemLabel tier = (ItemLabel) data.menuScreen.entryList.get(i);
            Item stat = tier;
            // Leaves 70 pixels of the row width for the rest of the row.
            tier.lines = Fonts.smallFont.wrap(
                    stat.rank + " " + stat.name,
                    rowWidth - 70);
        }
    }

    /**
     * Handles button taps for panel actions.
     *
     * @param actionId -1 = close, 0 = send action for the template
     * @param ref unused
     */
    public final void onTouch(int actionId, int ref) {
        switch (actionId) {
        case -1: // Close
            // Closing returns to ItemListPanel3 rather than simply hiding this panel.
            ItemListPanel3.instance.open(Game.cancelImage);
            return;
        case 0:
            // The template id is narrowed to a byte, so ids above 127 are sent as negative values.
            Network.get().sendAction((byte) 1, (byte) data.id);
            break;
        default:
            break;
        }
    }

    /**
     * Draws the item list with scrollbar and nav buttons.
     *
     * @param g the screen graphics to render into
     */
    public final void draw(ScreenGraphics g) {
        if (super.content != null) {
            super.content.draw(g);
        }
        Game.drawOverlay(g);
        int contentX = originX + 10;
        int contentY = originY + 38;
        int cx = contentX;
        ScreenGraphics canvas = g;
        ItemListPanel2 panel = this;
        drawPanel(canvas, panel.originX, panel.originY, panel.rowWidth, panel.rowHeight, 0);
        canvas.setColor(-805042);
        canvas.fillRoundRect(panel.originX + 10, panel.originY + 16, panel.rowWidth - 20, 16, 4, 4);
        BaseHandler.drawCentered(canvas, Strings.titleText, panel.originX + panel.rowWidth / 2, panel.originY + 18, 2, 6, 5);
        Fonts.regularFont.draw(canvas, Strings.levelLabel + " " + Cursor.format(panel.data.menuScreen.goldAmount) + " " + Strings.noteLabel,
                        cx, contentY, 0);
        Fonts.regularFont.draw(canvas, Strings.subtitle, cx, contentY + 14, 0);
        BaseHandler.drawPanel(canvas, cx, contentY + 30, panel.rowWidth - 20 - panel.padding, panel.listHeight, (byte) 0, 4);
        ScreenGraphics clipCanvas = g;
        ItemListPanel2 clipPanel = this;
        Game.drawOverlay(clipCanvas);
        // The clip matches the scrollbar's area (originY + 68, same width and height), so rows
        // scrolled out of view are cut off.
        clipCanvas.setClip(clipPanel.originX + 10, clipPanel.originY + 68, clipPanel.rowWidth - 20
                - clipPanel.padding, clipPanel.listHeight);
        // Shifting up by the scroll position makes row 0 scroll out of the top as position grows.
        clipCanvas.translate(0, -clipPanel.scrollbar.position);
        // Rows start 5 pixels below the clip top, matching padding.
        drawRows(g, originX + 10, originY + 73);
        Game.drawOverlay(g);
        Game.drawOverlay(g);
        // The header is drawn only when there is content to scroll.
        if (scrollbar.maxPosition > 0) {
            header.draw(g);
        }
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                Button btn = (Button) entries.get(i);
                btn.render(g, btn.posX, btn.posY);
            }
        }
    }

    /**
     * Draws each entry row, one rowPadding apart.
     *
     * @param graphics the screen graphics to render into
     * @param startX base x coordinate for row content
     * @param startY base y coordinate for the first row
     *
     * @see ItemLabel
     */
    private void drawRows(ScreenGraphics graphics, int startX, int startY) {
        if (data == null) {
            return;
        }
        int currentY = startY;
        for (int i = 0; i < data.menuScreen.rowCount; i++) {
            ItemLabel tier = (ItemLabel) data.menuScreen.entryList.get(i);
            tier.drawContents(graphics, startX + padding, currentY);
            currentY += rowPadding;
        }
    }

    /**
     * Updates the content, the scrollbar and the header's progress.
     *
     * @see Scroller
     */
    public final void update() {
        if (super.content != null) {
            super.content.update();
        }
        super.update();
        scrollbar.applyPhysics();
        header.setProgress(scrollbar.position, scrollbar.maxPosition);
    }

    /**
     * Handles keys: 0/2 move the button selection, 1/3 scroll the rows,
     * 5 activates the selected button.
     *
     * @see Game#consumeKey(int)
     */
    public final void handleInput() {
        if (entries != null) {
            int count = entries.size();
            if (Game.hasInput() && count > 0) {
                int prev = selectedIndex;
                if (Game.isKeyDown(0)) {
                    selectedIndex--;
                    Game.consumeKey(0);
                } else if (Game.isKeyDown(2)) {
                    selectedIndex++;
                    Game.consumeKey(2);
                }
                selectedIndex = BaseHandler.clampIndex(selectedIndex, count - 1, false);
                // Hover flags are rewritten only when the selection actually moved, so exactly one
                // button is hovered afterwards.
                if (prev != selectedIndex && Game.hasInput()) {
                    for (int i = 0; i < count; i++) {
                        Button btn = (Button) entries.get(i);
                        if (i == selectedIndex) {
                            btn.hovered = true;
                        } else {
                            btn.hovered = false;
                        }
                    }
                }
            }
        }
        boolean moved = false;
        if (Game.isKeyDown(1)) {
            scrollOffset--;
            Game.consumeKey(1);
            moved = true;
        } else if (Game.isKeyDown(3)) {
            scrollOffset++;
            Game.consumeKey(3);
            moved = true;
        }
        if (moved) {
            // The scroll index is bounded against the last row. With zero rows the bound passed is
            // -1.
            scrollOffset = BaseHandler.clampIndex(scrollOffset, data.menuScreen.rowCount - 1, false);
            // Centres the target row in the view. For example, an offset of 4, rowPadding 29 and
            // listHeight 190 give 5 * 29 - 95 = 50.
            scrollbar.setOffset((scrollOffset + 1) * rowPadding - listHeight / 2);
        }
        if (Game.keys[5]) {
            // Released before activating, so one press activates only once.
            Game.releaseKey(5);
            if (entries != null && selectedIndex < entries.size()) {
                ((Button) entries.get(selectedIndex)).activate();
            }
        } 
        refreshLayout();
    }

    /**
     * Resets the scrollbar and each navigation button.
     *
     * @see Button#updateHeight()
     */
    public final void onHide() {
        super.onHide();
        // Resets the scroller and every button so the panel starts clean when shown again.
        scrollbar.updateDragX();
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                Button btn = (Button) entries.get(i);
                btn.updateHeight();
            }
        }
    }

    /**
     * Static initialization hook; nothing to set here.
     */
    public static void cinitclone() {

    }

    /**
     * Clears the current panel reference.
     */
    public static void clears() {
        current = null;
    }
}
