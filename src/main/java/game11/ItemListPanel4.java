/*
 * Shows a list of Item3 entries ten to a page in a scrollable window, with page buttons and three
 * tab buttons that ask the server, through NetSender, for another list or command. The constructor
 * builds the buttons and calls recalcPages, which derives itemsOnPage and pageCount from entries
 * and page. onAction changes the page and recomputes them, so paint, handleInput and layoutScroll
 * all see the same page data. paint clips and scrolls the list area and hands each row to
 * drawEntry. onConfirm and onClose open popup menus whose buttons return to onAction by their
 * action ids. The entry under the cursor is read at index selectedIndex + page * 10.
 */
package game11;

public final class ItemListPanel4 extends ListPanel {
    private Button nextPageButton;
    private Button prevPageButton;
    private Button useButton;
    private Button dropButton;
    private Button equipButton;
    private ObjectList buttonList;
    /**
     * Zero-based current page; stored as a byte, so onAction casts the clamped value back after
     * each change.
     */
    private byte page;
    /**
     * Set only by recalcPages, and at least 1 even for an empty list, so the page label and the
     * page clamp bound stay valid.
     */
    private int pageCount;
    /**
     * Count of entries on the current page, from 0 to 10; it bounds the cursor in handleInput and
     * sizes the scroll range in layoutScroll.
     */
    private int itemsOnPage;
    private int scrollOffset;
    /**
     * Index in buttonList of the tab that matches this list's kind; onClose leaves that button out
     * of its menu.
     */
    private int tabIndex;
    public static ItemListPanel4 current;

    public ItemListPanel4(byte mode, ObjectList items) {
        super(mode, items, "", 190, 180);
        buttonList = new ObjectList();
        // Only modes 0 and 3 replace the header; any other mode keeps whatever header the super
        // constructor set.
        if (mode == 0) {
            header = Strings.primaryListTitle;
        } else if (mode == 3) {
            header = Strings.secondaryListTitle;
        }
        page = 0;
        rowHeight = 42;
        // title is the text paint centres in the panel when entries is empty.
        this.title = Strings.emptyListText;
        recalcPages();

        ItemListPanel4 self = this;
        // Kinds 0, 3 and 4 select tabs 0, 1 and 2. Any other kind leaves tabIndex at its default
        // 0, so the first tab is the one hidden in onClose.
        switch (((ItemListLayout) this).kind) {
            case 0:
                self.tabIndex = 0;
                break;
            case 3:
                self.tabIndex = 1;
                break;
            case 4:
                self.tabIndex = 2;
                break;
        }

        // The action ids given here, 12 to 16, and 20 for extraButton, are the cases onAction
        // handles. Retargeting extraButton to 20 makes it send the command for the selected entry.
        nextPageButton = new Button(Strings.nextPageLabel, 12, this);
        prevPageButton = new Button(Strings.prevPageLabel, 13, this);
        extraButton.actionId = 20;
        useButton = new Button(Strings.firstTabLabel, 14, this);
        dropButton = new Button(Strings.secondTabLabel, 15, this);
        equipButton = new Button(Strings.thirdTabLabel, 16, this);

        buttonList.add(useButton);
        buttonList.add(dropButton);
        buttonList.add(equipButton);
        // On touch devices the cancel button moves to the top-right corner, 10 pixels above
        // originY. It is then painted on its own as floatingButton.
        if (GameState.touchEnabled) {
            cancelButton.setLayout(((ItemListLayout) this).originX + 20
                    + ((ItemListLayout) this).width - 34, originY - 10,
                    Anchor.topRight, "");
            floatingButton = cancelButton;
        }
        layoutItemsBottom(super.buttons);

        // drawEntry reads Colors.icons[3], so the icons are loaded here if nothing has loaded them
        // yet.
        if (Colors.icons == null) {
            Colors.loadIcons();
        }
    }

    /**
     * Ids 12 and 13 move the page and refresh it. Ids 14 and 15 request list 0 or 3, and 16 sends
     * command 4, each with id -1. Because refresh stays 0 for them, they and any unknown id go on
     * to super.onAction.
     */
    public final void onAction(int id, int arg) {
        int refresh = 0;
        byte oldPage = page;
        switch (id) {
            case 12:
                page++;
                // If the clamp leaves page equal to oldPage, the page did not move. A message is
                // shown in place of a refresh, and the selection is kept.
                page = (byte) BaseHandler.clamp(page, pageCount - 1, false);
                if (oldPage == page) {
                    GameState
                            .showMessage(Strings.lastPageText,
                                    new ObjectList(),
                                    true);
                } else {
                    refresh = 1;
                }
                break;
            case 13:
                page--;
                page = (byte) BaseHandler.clamp(page, pageCount - 1, false);
                if (oldPage == page) {
                    GameState
                            .showMessage(Strings.firstPageText,
                                    new ObjectList(),
                                    true);
                } else {
                    refresh = 1;
                }
                break;
            case 14:
                NetSender.getInstance().requestList(
                        (byte) 0, (short) -1);
                break;
            case 15:
                NetSender.getInstance().requestList(
                        (byte) 3, (short) -1);
                break;
            case 16:
                NetSender.getInstance().sendCommand(
                        (byte) 4, (short) -1, (byte) 0);
                break;
            // Sends command 1 for kind 0 or command 5 for kind 3, with the selected entry's id
            // cast to short. The early return skips both the refresh and super.onAction. selected
            // is set by onConfirm or onClose before their menu shows this button.
            case 20:
                if (((ItemListLayout) this).kind == 0) {
                    NetSender.getInstance().sendCommand(
                            (byte) 1, (short) selected.id,
                            (byte) 0);
                } else if (((ItemListLayout) this).kind == 3) {
                    NetSender.getInstance().sendCommand(
                            (byte) 5, (short) selected.id,
                            (byte) 0);
                }
                return;
            default:
                break;
        }
        // After a page change, the cursor goes back to row 0 before recalcPages and
        // refreshSelection run, so it cannot point past a shorter page.
        if (refresh != 0) {
            selectedIndex = 0;
            recalcPages();
            refreshSelection();
        } else {
            super.onAction(id, arg);
        }
    }

    /**
     * Picks the entry under the cursor on the current page and opens a popup that holds only
     * extraButton, titled with the entry's character name. An empty list opens nothing.
     */
    public final void onConfirm() {
        if (entries.size() == 0) {
            return;
        }
        selected = (Item3) entries.get(selectedIndex
                + page * 10);
        if (selected != null) {
            ObjectList list;
            (list = new ObjectList()).add(extraButton);
            GameState.popupMenu.show(list, 2,
                    selected.character.name);
        }
    }

    /**
     * Builds the full menu. extraButton comes first, and only when an entry is selected; then come
     * the two page buttons and the tab buttons other than tabIndex. The title falls back to
     * Strings.menuTitle.
     */
    public final void onClose() {
        ObjectList list = new ObjectList();
        String text = Strings.menuTitle;
        if (entries.size() > 0) {
            selected = (Item3) entries.get(selectedIndex
                    + page * 10);
            if (selected != null) {
                list.add(extraButton);
                text = selected.character.name;
            }
        }
        list.add(nextPageButton);
        list.add(prevPageButton);
        for (int index = 0; index < buttonList.size(); index++) {
            if (index != tabIndex) {
                list.add(buttonList.get(index));
            }
        }
        GameState.popupMenu.show(list, 2, text);
    }

    public final void paint(Painter c) {
        // The parent screen is painted first so this panel draws over it. In overlay mode only the
        // parent is drawn.
        if (((BaseScreen2) this).parent != null) {
            ((BaseScreen2) this).parent.paint(c);
        }
        if (GameState.currentMode == GameState.overlayMode) {
            return;
        }
        GameState.resetClip(c);
        drawBackground(c);
        // Clips to the list area below the header and its margin. The translation by
        // -scroll.offset lets rows be placed at unscrolled content positions.
        c.setClipRect(((ItemListLayout) this).originX, originY
                + GameState.headerHeight + margin,
                ((ItemListLayout) this).width, listHeight
                        - margin);
        c.translate(0, -scroll.offset);
        int textX = ((ItemListLayout) this).originX + 30;
        int rowY = originY + GameState.headerHeight + 10;
        if (loading) {
            // The loading sprite advances one frame every 6 ticks, wrapping at frameCount.
            Dialog.loadingSprite.drawFrame(
                    GameState.tick / 6 % Dialog.loadingSprite.frameCount,
                    ((ItemListLayout) this).originX
                            + ((ItemListLayout) this).width / 2,
                    rowY + rowHeight, 0, 3, c);
        } else if (entries.size() == 0) {
            FontSet.smallFont
                    .drawString(c, title,
                            ((ItemListLayout) this).originX
                                    + ((ItemListLayout) this).width / 2,
                            originY
                                    + (((ItemListLayout) this).height - 20)
                                    / 2, 2);
        } else {
            if (this.selectedIndex >= 0) {
                drawSelection(c, textX, rowY - 2,
                        ((ItemListLayout) this).width - 40);
            }
            // Ten rows are visited on every page; drawEntry returns at once on a null entry.
            for (int row = 0; row < 10; row++) {
                // A row is drawn only when its span, widened by one rowHeight on each side,
                // overlaps the visible band from originY + headerHeight down by listHeight. For
                // example, with rowHeight 42, a row scrolled to 50 pixels above the band's top is
                // still drawn.
                if ((rowY - scroll.offset) + rowHeight >= GameState.headerHeight
                        + originY
                        && (rowY - scroll.offset) - rowHeight <= GameState.headerHeight
                                + this.listHeight + originY) {
                    drawEntry(c,
                            (Item3) entries.get(row + page
                                    * 10), textX, rowY, row,
                            ((ItemListLayout) this).width - 60);
                }
                rowY += rowHeight;
            }
        }
        // The clip is reset before the buttons are drawn so they are not cut off at the list area.
        GameState.resetClip(c);
        if (super.buttons != null) {
            for (int index = 0; index < super.buttons.size(); index++) {
                Button button;
                (button = (Button) super.buttons
                        .get(index)).renderAt(c, button.posX,
                        button.posY);
            }
        }
        if (floatingButton != null) {
            floatingButton.renderAt(c, floatingButton.posX,
                    floatingButton.posY);
        }
    }

    /**
     * Draws one row: a box 39 pixels tall, with text lines at y + 1, y + lineHeight - 2 and y + 2
     * * lineHeight - 5. The text starts 42 pixels right of x, leaving room for the character
     * figure. entry.character must be an Enemy, because of the cast for the figure.
     */
    public final void drawEntry(Painter c, Item3 entry,
            int x, int y, int index, int maxWidth) {
        if (entry == null) {
            return;
        }

        BaseHandler.drawEntryBox(c, x + 1, y, ((ItemListLayout) this).width - 61, 39);
        x += 42;

        // Name (line 1)
        FontSet.TextRenderer.drawString(c, entry.character.name, x, y + 1, 0);

        // Info depending on the list kind
        if (((ItemListLayout) this).kind == 0) {
            FontSet.smallFont.drawString(c, Strings.infoLabel + ": " + entry.infoValue,
                    x, y + GameState.lineHeight - 2, 0);
        } else if (((ItemListLayout) this).kind == 3) {
            FontSet.smallFont.drawString(c, Strings.statusLabel + ": " + entry.statusValue,
                    x, y + GameState.lineHeight - 2, 0);
        }

        // Formatted value (line 2)
        BaseHandler.valueSprite.drawFrame(0, x - 1, y + (GameState.lineHeight << 1) - 6, 0, 0, c);
        FontSet.smallFont.drawString(c, BaseHandler.formatNumber((long) entry.character.score),
                x + 12, y + (GameState.lineHeight << 1) - 5, 0);

        // baseX is the row's left edge again, used by the badge, the state icon, the figure and
        // the count.
        int baseX = x - 42;

        // Badge for entries in use
        if (((ItemListLayout) this).kind == 3 && entry.inUse == 1) {
            c.drawImage(BaseHandler.inUseBadge,
                    baseX + (((ItemListLayout) this).width - 60) / 2 - 7,
                    y + 1, 0);
        }

        // State icon for list kind 0
        if (((ItemListLayout) this).kind == 0) {
            // Takes the 7x7 cell at y 14 of Colors.icons[3] when iconState is 0, and the cell at y
            // 7 for any other state.
            if (entry.iconState == 0) {
                c.drawRegion(Colors.icons[3], 0, 14, 7, 7,
                        0, baseX + ((ItemListLayout) this).width - 60 - 10 - 1,
                        y + (GameState.lineHeight << 1) - 3, 0);
            } else {
                c.drawRegion(Colors.icons[3], 0, 7, 7, 7,
                        0, baseX + ((ItemListLayout) this).width - 60 - 10 - 1,
                        y + (GameState.lineHeight << 1) - 3, 0);
            }
        }

        // Figure of the entry's character
        Enemy.drawFigure(c, ((Enemy) entry.character).figure, entry.character.bodyId, entry.character.headId,
                baseX + 21, y + rowHeight / 2 + 35 - 4, 0);

        // Count with its icon
        c.drawRegion(Colors.quantityIcon, 0, 22, 10, 11,
                0, baseX + 11, y + (GameState.lineHeight << 1) - 3, 0);
        FontSet.smallFont.drawString(c, new StringBuffer(String.valueOf(
                entry.character.count)).toString(),
                baseX + 24, y + (GameState.lineHeight << 1) - 5, 0);
    }

    /**
     * The window is drawn 20 pixels above originY and 20 taller to hold the header. The page label
     * shows page + 1, so page 0 of 3 reads 1/3.
     */
    public final void drawBackground(Painter c) {
        BaseHandler.drawWindow(c, ((ItemListLayout) this).originX, originY - 20, ((ItemListLayout) this).width,
                ((ItemListLayout) this).height + 20, 1);
        FontSet.boldFont.drawString(
                c,
                header,
                ((ItemListLayout) this).originX
                        + ((ItemListLayout) this).width / 2, originY
                        + GameState.headerHeight / 2 + 3, 2);
        FontSet.TextRenderer
                .drawString(c,
                        Strings.pageLabel + (this.page + 1)
                                + "/" + this.pageCount,
                        ((ItemListLayout) this).originX
                                + ((ItemListLayout) this).width / 2, originY
                                + ((ItemListLayout) this).height
                                - GameState.headerHeight / 2 - 20, 2);
    }

    public final void drawSelection(Painter c, int x, int y,
            int extra) {
        c.setColor(-4840926);
        // The rectangle is offset by selectedIndex rows from y and is 2 pixels shorter than a row,
        // so it sits inside the row's bounds.
        c.drawRect(x, y + this.selectedIndex * rowHeight + 1,
                ((ItemListLayout) this).width - 60, rowHeight - 2);
    }

    public final void handleInput() {
        // After the super class moves the cursor, it is clamped to itemsOnPage - 1. With 3 entries
        // on the last page, the cursor stops at row 2.
        super.handleInput();
        selectedIndex = BaseHandler.clamp(selectedIndex,
                itemsOnPage - 1, false);
    }

    public final void handleClick() {
        super.handleClick();
    }

    public final void layoutScroll() {
        // Scroll range of the content. With 10 entries and rowHeight 42 it is 420 - listHeight + 2
        // * margin. The start position puts the selected row's bottom edge at the middle of the
        // list.
        int contentHeight = itemsOnPage * rowHeight - listHeight
                + (margin << 1);
        scroll = new DragScroller(((ItemListLayout) this).originX,
                originY + GameState.headerHeight, ((ItemListLayout) this).width,
                listHeight, 0, 0, contentHeight, true);
        scroll.setPosition((selectedIndex + 1) * rowHeight
                - listHeight / 2);
    }

    /**
     * For 23 entries, pageCount is 23 / 10 + 1 = 3. On page 2, itemsOnPage is 23 - 20 = 3. On page
     * 0 the raw 23 is clamped with a bound of 10. An empty list gives itemsOnPage 0, and pageCount
     * is raised to 1.
     */
    private void recalcPages() {
        itemsOnPage = entries.size() - page * 10;
        itemsOnPage = BaseHandler.clamp(
                itemsOnPage,
                itemsOnPage >= 10 ? 10 : itemsOnPage, false);
        pageCount = entries.size() / 10
                + (entries.size() % 10 != 0 ? 1 : 0);
        if (pageCount == 0) {
            pageCount = 1;
        }
    }

    public final void layoutItemsAt(int position, ObjectList items) {
        ((ItemListLayout) this).originX -= scrollOffset / 2;
        super.layoutItemsAt(position, items);
        ((ItemListLayout) this).originX += scrollOffset / 2;
    }

    public static void cinitclone() {
    }

    public static void clears() {
        // Drops the static reference held in current.
        current = null;
    }

    static {
        // Registers the class under id 11 when it is first loaded.
        Static.regClass(11);
        cinitclone();
    }
}
