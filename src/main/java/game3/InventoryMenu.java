/*
 * Shows a paged dialog of Item3 entries from Bounds, ten per page, for the use list (kind 0) or
 * the drop list (kind 3), and turns menu picks into Network requests. The constructor sets up the
 * page counters and the command buttons. handleAction either moves between pages or sends actions,
 * and each page move resets the cursor, recomputes the counts through computePages and refreshes
 * the layout. onSelect and onConfirm map the cursor to an absolute index as selectedIndex + page *
 * 10 and open Game.popupMenu. paint, drawHeader, drawRow and drawItem draw the current page inside
 * the scroller that layoutList builds.
 */
package game3;

public final class InventoryMenu extends ListDialog {
    /**
     * Holds the use, drop and move buttons in that order; an index into this list is what
     * selectedButton refers to.
     */
    private ObjectList buttons2 = new ObjectList();
    /**
     * Rows on the current page, from 0 to 10; it bounds the cursor in handleInput and the scroll
     * range in layoutList.
     */
    private int itemsOnPage;
    private int offset;
    /**
     * At least 1 even for an empty list, so the header never reads 1/0 and the page bound
     * pageCount - 1 is never negative.
     */
    private int pageCount;
    /**
     * Index into buttons2 that onConfirm leaves out; the constructor sets it from kind, and it
     * stays 0 for any kind other than 0, 3 or 4.
     */
    private int selectedButton;
    /**
     * Zero-based page number; it is a byte, so each change casts the arithmetic result back.
     */
    private byte page;
    private ButtonWidget useButton;
    private ButtonWidget dropButton;
    private ButtonWidget moveButton;
    private ButtonWidget nextButton;
    private ButtonWidget prevButton;

    public static InventoryMenu instance;

    /**
     * Kind selects the heading and the request the top button sends: 0 gives the use list, 3 the
     * drop list, and any other kind leaves heading as the superclass set it.
     */
    public InventoryMenu(byte kind, ObjectList result) {
        super(kind, result, "", 190, 180);
        if (kind == 0) {
            heading = Strings.useListTitle;
        } else if (kind == 3) {
            heading = Strings.dropListTitle;
        }
        page = 0;
        // 42 pixels per row fit the 39-pixel slot frame that drawItem draws, with a small gap
        // between rows.
        rowHeight = 42;
        // title is the text paint centres in the panel when the list is empty.
        title = Strings.emptyListText;
        // Runs here so itemsOnPage and pageCount match page 0 before any layout or paint.
        computePages();
        // the button for the list already shown is left out of the menu
        switch (((ItemLayoutPanel) this).kind) {
            case 0:
                selectedButton = 0;
                break;
            case 3:
                selectedButton = 1;
                break;
            case 4:
                selectedButton = 2;
                break;
        }
        nextButton = new ButtonWidget(Strings.nextPageLabel, 12, this);
        prevButton = new ButtonWidget(Strings.prevPageLabel, 13, this);
        // The top button now fires action 20, which handleAction turns into a request for the
        // selected item.
        topButton.actionId = 20;
        useButton = new ButtonWidget(Strings.useLabel, 14, this);
        dropButton = new ButtonWidget(Strings.dropLabel, 15, this);
        moveButton = new ButtonWidget(Strings.moveLabel, 16, this);
        buttons2.add(useButton);
        buttons2.add(dropButton);
        buttons2.add(moveButton);
        // On touch screens the right button becomes a close icon near the panel's top-right corner
        // and is kept as cornerButton so that paint draws it.
        if (Game.hasTouch) {
            rightButton.setPositionAndText(((ItemLayoutPanel) this).posX + 20 + ((ItemLayoutPanel) this).itemWidth - 34,
                    top - 10, BasePanel.closeIcon, "");
            cornerButton = rightButton;
        }
        setButtons(super.commandButtons);
        // drawItem reads Art.iconSheets[3] for the status marks, so the sheets are loaded here if
        // they are not loaded yet.
        if (Art.iconSheets == null) {
            Art.loadIcons();
        }
    }

    /**
     * Page moves stay local, while actions 14, 15 and 16 send a request and then still reach the
     * superclass handler. A page move skips that handler and instead resets the cursor and lays
     * out the new page.
     */
    public final void handleAction(int type, int param) {
        byte prevPage = page;
        boolean moved = false;
        switch (type) {
            // Sends action 1 for kind 0 or action 5 for kind 3 with the selected item's id, and
            // returns at once so the superclass never sees action 20; any other kind sends
            // nothing.
            case 20:
                if (((ItemLayoutPanel) this).kind == 0) {
                    Network.getInstance().sendAction((byte) 1, (short) selectedItem.id, (byte) 0);
                } else if (((ItemLayoutPanel) this).kind == 3) {
                    Network.getInstance().sendAction((byte) 5, (short) selectedItem.id, (byte) 0);
                }
                return;
            case 12:
                // The result is bounded by pageCount - 1, so stepping past the last page leaves
                // page unchanged and only the last-page message shows; with 3 pages, page 2 + 1 is
                // held at 2.
                page = (byte) (page + 1);
                page = (byte) Widget.clamp(page, pageCount - 1, false);
                if (prevPage == page) {
                    Game.showMessage(Strings.lastPageText, new ObjectList(),
                            true);
                } else {
                    moved = true;
                }
                break;
            case 13:
                // On the first page the same bound keeps page at 0, and the first-page message
                // shows instead of a move.
                page = (byte) (page - 1);
                page = (byte) Widget.clamp(page, pageCount - 1,
                        false);
                if (prevPage == page) {
                    Game.showMessage(Strings.firstPageText, new ObjectList(),
                            true);
                } else {
                    moved = true;
                }
                break;
            case 14:
                // Requests list 0 or 3 with -1 as the id; moved stays false, so the superclass
                // handler also runs.
                Network.getInstance().requestList((byte) 0, (short) -1);
                break;
            case 15:
                Network.getInstance().requestList((byte) 3, (short) -1);
                break;
            case 16:
                Network.getInstance().sendAction((byte) 4, (short) -1, (byte) 0);
                break;
        }
        // A new page starts with the cursor on its first row, and computePages runs before the
        // layout refresh so itemsOnPage already matches the new page.
        if (moved) {
            selectedIndex = 0;
            computePages();
            refreshLayout();
        } else {
            super.handleAction(type, param);
        }
    }

    /**
     * Opens a popup holding only the top button for the item under the cursor; page 1 with
     * selectedIndex 4 reads Bounds index 14. Nothing opens on an empty list.
     */
    public final void onSelect() {
        if (Bounds.size() == 0) {
            return;
        }
        selectedItem = (Item3) Bounds.get(selectedIndex
                + page
                * 10);
        if (selectedItem != null) {
            ObjectList commands = new ObjectList();
            commands.add(topButton);
            Game.popupMenu.show(commands, 2, selectedItem.character.name);
        }
    }

    /**
     * Builds the full menu: the top button when an item is under the cursor, then next and
     * previous page, then each buttons2 entry except selectedButton. For kind 3, selectedButton is
     * 1, so use and move are offered. With no item, the description is Strings.defaultMenuText.
     */
    public final void onConfirm() {
        ObjectList commands = new ObjectList();
        String description = Strings.defaultMenuText;
        if (Bounds.size() > 0) {
            selectedItem = (Item3) Bounds.get(selectedIndex
                    + page
                    * 10);
            if (selectedItem != null) {
                commands.add(topButton);
                description = selectedItem.character.name;
            }
        }
        commands.add(nextButton);
        commands.add(prevButton);
        for (int i = 0; i < buttons2.size(); i++) {
            if (i != selectedButton) {
                commands.add(buttons2.get(i));
            }
        }
        Game.popupMenu.show(commands, 2, description);
    }

    public final void paint(Graphics2 g) {
        if (background != null) {
            background.paint(g);
        }
        // In the hidden state only the background is drawn.
        if (Game.state == Game.hiddenState) {
            return;
        }
        Game.resetGraphics(g);
        drawHeader(g);
        // The clip limits the rows to the area below the header and the translate shifts them by
        // the scroll position; the culling test below removes the same offset from y.
        g.setClip(((ItemLayoutPanel) this).posX, top + Game.headerHeight + padding, ((ItemLayoutPanel) this).itemWidth,
                viewHeight - padding);
        g.translate(0, -scroller.position);
        int x = ((ItemLayoutPanel) this).posX + 30;
        int y = top
                + Game.headerHeight
                + 10;
        if (loading) {
            // The spinner advances one frame every 6 ticks of Game.frameCounter and wraps at the
            // sprite's frame count.
            Screen.loadingSprite.drawFrame(Game.frameCounter / 6
                    % Screen.loadingSprite.frameCount, ((ItemLayoutPanel) this).posX
                    + (((ItemLayoutPanel) this).itemWidth / 2), y + rowHeight, 0, 3, g);
        } else {
            if (Bounds.size() != 0) {
                // The highlight is drawn first so the row contents paint over it.
                if (selectedIndex >= 0) {
                    drawRow(g, x, y - 2, ((ItemLayoutPanel) this).itemWidth - 40);
                }
                // Walks all ten slots of the page, drawing a row only when it lies within one
                // rowHeight of the visible band; drawItem returns early on a null entry.
                for (int ty = 0; ty < 10; ty++) {
                    if (y - scroller.position + rowHeight >= Game.headerHeight + top
                            && y - scroller.position - rowHeight <= Game.headerHeight + viewHeight + top) {
                        drawItem(g, (Item3) Bounds.get(ty
                                + page
                                * 10), x, y, ty, ((ItemLayoutPanel) this).itemWidth - 60);
                    }
                    y += rowHeight;
                }
            } else {
                Fonts.textFont.drawString(g, title, ((ItemLayoutPanel) this).posX + (((ItemLayoutPanel) this).itemWidth / 2),
                        top + ((((ItemLayoutPanel) this).itemHeight - 20) / 2), 2);
            }
        }
        Game.resetGraphics(g);
        // The command buttons and the corner button are painted after the reset, at their own
        // coordinates.
        if (super.commandButtons != null) {
            for (int i = 0; i < super.commandButtons.size(); i++) {
                ButtonWidget button = (ButtonWidget) super.commandButtons.get(i);
                button.paint(g, button.x, button.y);
            }
        }
        if (cornerButton != null) {
            cornerButton.paint(g, cornerButton.x, cornerButton.y);
        }
    }

    /**
     * x moves 42 pixels right for the text column (name, field, money) and back again for the
     * mark, status icon, portrait and level, which are placed from the row's left edge.
     */
    public final void drawItem(Graphics2 g, Item3 inv, int x, int y, int row, int width) {
        if (inv == null) {
            return;
        }
        Widget.drawSlotFrame(g, x + 1, y, ((ItemLayoutPanel) this).itemWidth
                - 61, 39);
        x += 42;
        Fonts.TextRenderer.drawString(g, inv.character.name, x, y + 1, 0);
        // Kind 0 shows info and kind 3 shows detail on the second line, each after its field
        // label.
        if (((ItemLayoutPanel) this).kind == 0) {
            Fonts.textFont
                    .drawString(g, new StringBuffer(String.valueOf(Strings.useListField)).append(": ").append(
                            inv.info).toString(), x, y + Game.lineHeight - 2, 0);
        } else if (((ItemLayoutPanel) this).kind == 3) {
            Fonts.textFont.drawString(g, new StringBuffer(String.valueOf(Strings.dropListField)).append(": ").append(
                    inv.detail).toString(), x, y + Game.lineHeight - 2, 0);
        }
        // Game.lineHeight << 1 is two line heights, which puts money and level on the third text
        // line.
        Widget.moneyIcon.drawFrame(0, x - 1, y + (Game.lineHeight << 1) - 6, 0, 0, g);
        Fonts.textFont.drawString(g, Widget.formatNumber(inv.character.money), x + 12, y + (Game.lineHeight << 1) - 5, 0);
        x -= 42;
        // Only the drop list marks entries whose markFlag is 1, with the mark centred across the
        // row.
        if (((ItemLayoutPanel) this).kind == 3 && inv.markFlag == 1) {
            g.drawImage(Widget.markIcon, x + (((ItemLayoutPanel) this).itemWidth - 60) / 2 - 7,
                    y + 1, 0);
        }
        // In the use list the status picks one of two 7-pixel icons from sheet 3: status 0 takes
        // the region at y 14, any other status the one at y 7.
        if (((ItemLayoutPanel) this).kind == 0) {
            if (inv.status == 0) {
                g.drawRegion(Art.iconSheets[3], 0, 14, 7, 7, 0, x + ((ItemLayoutPanel) this).itemWidth - 60 - 10 - 1,
                        y + (Game.lineHeight << 1) - 3, 0);
            } else {
                g.drawRegion(Art.iconSheets[3], 0, 7, 7, 7, 0,
                        x + ((ItemLayoutPanel) this).itemWidth - 60 - 10 - 1, y
                        + (Game.lineHeight << 1) - 3, 0);
            }
        }
        Actor2.drawPortrait(g, ((Actor2) inv.character).sprites, inv.character.appearance,
                inv.character.palette, x
                + 21, y + (rowHeight / 2) + 35 - 4, 0);
        g.drawRegion(Art.smallIcons, 0, 22, 10, 11, 0, x + 11, y + (Game.lineHeight << 1) - 3, 0);
        Fonts.textFont.drawString(g, new StringBuffer(String.valueOf(inv.character.level))
                .toString(), x + 24, y + (Game.lineHeight << 1) - 5, 0);
    }

    /**
     * Draws the panel from 20 pixels above top, the heading, and a page counter made 1-based by
     * page + 1, so page 0 of 3 reads 1/3.
     */
    public final void drawHeader(Graphics2 g) {
        Widget.drawPanel(g, ((ItemLayoutPanel) this).posX, top - 20, ((ItemLayoutPanel) this).itemWidth,
                ((ItemLayoutPanel) this).itemHeight + 20, 1);
        Fonts.labelFont.drawString(g, heading, ((ItemLayoutPanel) this).posX
                + (((ItemLayoutPanel) this).itemWidth / 2), top
                + (Game.headerHeight / 2) + 3, 2);
        Fonts.TextRenderer.drawString(g, new StringBuffer(String.valueOf(Strings.pageLabel)).append(
                (int) page + 1).append("/").append(pageCount)
                .toString(), ((ItemLayoutPanel) this).posX + ((ItemLayoutPanel) this).itemWidth
                / 2, top + ((ItemLayoutPanel) this).itemHeight
                - (Game.headerHeight / 2) - 20, 2);
    }

    /**
     * Fills the cursor row 1 pixel below its top and 2 pixels shorter than rowHeight, so a gap
     * stays between rows; selectedIndex 2 fills from y + 85 for 40 pixels.
     */
    public final void drawRow(Graphics2 g, int x, int y, int width) {
        g.setColor(-4840926);
        g.fillRect(x, y + (int) selectedIndex * rowHeight + 1,
                ((ItemLayoutPanel) this).itemWidth - 60, rowHeight - 2);
    }

    /**
     * After the superclass moves the cursor, it is bounded by itemsOnPage - 1 so it cannot land on
     * an empty slot of a short last page; 23 items leave 3 rows on page 2, so index 2 at most.
     */
    public final void handleInput() {
        super.handleInput();
        selectedIndex = Widget.clamp(selectedIndex, itemsOnPage - 1,
                false);
    }

    public final void handlePointer() {
        super.handlePointer();
    }

    public final void layoutList() {
        // The scroll end is the page's row height minus the view height plus padding on both
        // sides. The start offset puts the bottom edge of the cursor row at mid-view: rowHeight
        // 42, selectedIndex 2 and viewHeight 100 give 3 * 42 - 50 = 76.
        int end = (int) (itemsOnPage * rowHeight) - viewHeight + (padding << 1);
        scroller = new DragScroller(((ItemLayoutPanel) this).posX, top + Game.headerHeight,
                ((ItemLayoutPanel) this).itemWidth, viewHeight, 0, 0, end, true);
        scroller.setOffset((int) ((int) (1 + selectedIndex) * rowHeight - viewHeight / 2));
    }

    private void computePages() {
        // Rows left from this page's start, capped at 10: with 23 items, page 0 gives 10 and page
        // 2 gives 3. pageCount is size / 10 rounded up, so 23 items make 3 pages and 20 make 2.
        itemsOnPage = Bounds.size() - page * 10;
        itemsOnPage = (int) Widget.clamp((int) itemsOnPage, itemsOnPage >= 10 ? 10
                : itemsOnPage, false);
        pageCount = Bounds.size() / 10 + (Bounds.size() % 10 != 0 ? 1 : 0);
        if (pageCount == 0) {
            pageCount = 1;
        }
    }

    /**
     * Shifts posX left by half of offset only while the superclass lays out the buttons, then
     * restores it so the rows keep their position.
     */
    public final void layoutItemsAt(int y, ObjectList buttons) {
        ((ItemLayoutPanel) this).posX -= offset / 2;
        super.layoutItemsAt(y, buttons);
        ((ItemLayoutPanel) this).posX += offset / 2;
    }
    public static void cinitclone() {}

    /**
     * Drops the static instance reference.
     */
    public static void clears() {
        instance = null;
    }
    static {
        Static.regClass(11);
        cinitclone();
    }
}
