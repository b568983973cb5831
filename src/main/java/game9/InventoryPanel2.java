/*
 * Shows the inventory as a paged list of ten rows per page, with page buttons, a row of actions
 * and a menu for the selected item. The constructor picks the subtitle and which action button to
 * hide from the list type, then counts pages with updatePageCount. Paging commands change
 * pageIndex, recount and refresh the list. Rows map to Inventory entries as selectedRow +
 * pageIndex * 10, and handlePointer, onSelect and drawScreen all use that mapping. Item actions
 * and the use, discard and sort buttons are sent to the server through Network.
 */
package game9;

public final class InventoryPanel2 extends ListScreen {
    public static InventoryPanel2 instance;
    private Widget nextPageButton;
    private Widget prevPageButton;
    private Widget useButton;
    private Widget discardButton;
    private Widget sortButton;
    private ObjectList buttonList;
    /**
     * Zero-based page number; it is a byte, so values coming back from clampIndex are cast.
     */
    private byte pageIndex;
    /**
     * Number of pages, kept at 1 or more by updatePageCount even when the inventory is empty.
     */
    private int pageCount;
    /**
     * Number of entries on the current page; it bounds selectedRow in handleInput and sets the
     * scroll range in layoutList.
     */
    private int itemsOnPage;
    /**
     * Index in buttonList of the action button left out of the onSelect menu: 0 (use) for type 0,
     * 1 (discard) for type 3, 2 (sort) for type 4.
     */
    private int selectedRow2;
    /**
     * Horizontal shift, halved, that layoutSpaced applies to originX while the base class lays
     * out.
     */
    private int scrollOffset;

    public InventoryPanel2(final byte listType, final ObjectList list) {
        super(listType, list, "", 190, 180);
        this.buttonList = new ObjectList();
        // Only types 0 and 3 set a subtitle here; other types keep the one set by the base
        // constructor.
        if (listType == 0) {
            this.subtitle = Strings.countListTitle;
        } else if (listType == 3) {
            this.subtitle = Strings.rankListTitle;
        }
        this.pageIndex = 0;
        this.rowHeight = 42;
        this.title = Strings.emptyListText;
        // pageIndex must be 0 before counting, so itemsOnPage describes the first page.
        this.updatePageCount();
        switch (this.type) {
            case 0:
                this.selectedRow2 = 0;
                break;
            case 3:
                this.selectedRow2 = 1;
                break;
            case 4:
                this.selectedRow2 = 2;
                break;
        }
        this.nextPageButton = new Widget(Strings.nextPageLabel, 12, this);
        this.prevPageButton = new Widget(Strings.prevPageLabel, 13, this);
        // The inherited extraButton becomes the per-item action; id 20 sends it to case 20 in
        // onCommand.
        this.extraButton.actionId = 20;
        this.useButton = new Widget(Strings.useLabel, 14, this);
        this.discardButton = new Widget(Strings.discardLabel, 15, this);
        this.sortButton = new Widget(Strings.sortLabel, 16, this);
        // The order of adds must match the indices used by selectedRow2: use 0, discard 1, sort 2.
        this.buttonList.add(this.useButton);
        this.buttonList.add(this.discardButton);
        this.buttonList.add(this.sortButton);
        if(GameState.showConfirmButton) {
		    // The confirm button goes near the top-right corner and becomes pendingWidget, which
		    // drawScreen draws after all other buttons.
		    this.confirmButton.setPlacement(this.originX + 20 + this.width - 34, this.originY - 10, Colors.confirmStyle, "");
		    this.pendingWidget = this.confirmButton;
		}
        this.layoutBottomRow(this.buttons);
        // drawItem reads GameState2.icons[3], so the icons must be loaded before the first draw.
        if (GameState2.icons == null) {
            GameState2.loadIcons();
        }
    }

    @Override
    public final void onCommand(final int id, final int press) {
        boolean pageChanged = false;
        final byte previousPage = this.pageIndex;
        switch (id) {
            case 12: {
                ++this.pageIndex;
                // The index is checked against pageCount - 1. If clampIndex returns the previous
                // page, paging was already at the last page, so a message is shown instead of a
                // refresh.
                this.pageIndex = (byte)BaseHandler.clampIndex(this.pageIndex, this.pageCount - 1, false);
                if (previousPage == this.pageIndex) {
                    GameState.openDialog(Strings.lastPageMessage, new ObjectList(), true);
                    break;
                }
                pageChanged = true;
                break;
            }
            case 13: {
                --this.pageIndex;
                // Same check at the other end: an unchanged index means paging was already at the
                // first page.
                this.pageIndex = (byte)BaseHandler.clampIndex(this.pageIndex, this.pageCount - 1, false);
                if (previousPage == this.pageIndex) {
                    GameState.openDialog(Strings.firstPageMessage, new ObjectList(), true);
                    break;
                }
                pageChanged = true;
                break;
            }
            case 14: {
                // The use, discard and sort buttons send their action with -1 in place of an item
                // id.
                Network.getInstance().sendAction((byte)0, (short)(-1));
                break;
            }
            case 15: {
                Network.getInstance().sendAction((byte)3, (short)(-1));
                break;
            }
            case 16: {
                Network.getInstance().sendItemAction((byte)4, (short)(-1), (byte)0);
                break;
            }
            // The item action sends the selected item's id with action 1 for type 0 or 5 for type
            // 3, then returns so the base handler never sees id 20. Other types send nothing.
            case 20: {
                if (this.type == 0) {
                    Network.getInstance().sendItemAction((byte)1, (short)this.selectedItem.id, (byte)0);
                    return;
                }
                if (this.type == 3) {
                    Network.getInstance().sendItemAction((byte)5, (short)this.selectedItem.id, (byte)0);
                }
                return;
            }
        }
        // On a new page the selection goes back to the first row and the item count is redone
        // before the list refresh. Ids 14 to 16, and paging that hit an end, fall through to
        // super.onCommand.
        if (pageChanged) {
            this.selectedRow = 0;
            this.updatePageCount();
            this.refreshList();
            return;
        }
        super.onCommand(id, press);
    }

    @Override
    public final void handlePointer() {
        if (Inventory.size() == 0) {
            return;
        }
        // Example: row 3 on the second page (pageIndex 1) reads Inventory entry 13.
        this.selectedItem = (Item3)Inventory.get(this.selectedRow + this.pageIndex * 10);
        if (this.selectedItem != null) {
            final ObjectList list = new ObjectList();
            list.add(this.extraButton);
            GameState.dialogs.show(list, 2, this.selectedItem.actor.displayName);
        }
    }

    @Override
    public final void onSelect() {
        final ObjectList list = new ObjectList();
        String title = Strings.noSelectionTitle;
        if (Inventory.size() > 0) {
            this.selectedItem = (Item3)Inventory.get(this.selectedRow + this.pageIndex * 10);
            if (this.selectedItem != null) {
                list.add(this.extraButton);
                title = this.selectedItem.actor.displayName;
            }
        }
        list.add(this.nextPageButton);
        list.add(this.prevPageButton);
        // Skips the button at selectedRow2. For example, type 3 offers use and sort but not
        // discard.
        for (int i = 0; i < this.buttonList.size(); ++i) {
            if (i != this.selectedRow2) {
                list.add(this.buttonList.get(i));
            }
        }
        GameState.dialogs.show(list, 2, title);
    }

    @Override
    public final void drawScreen(final Painter painter) {
        // The parent screen is drawn first so this panel overlays it. With no screen mode, only
        // the parent is drawn.
        if (this.parentScreen != null) {
            this.parentScreen.drawScreen(painter);
        }
        if (GameState.screenMode == GameState.SCREEN_NONE) {
            return;
        }
        GameState.beginFrame(painter);
        this.drawHeader(painter);
        painter.setClip(this.originX, this.originY + GameState.listTop + this.rowInset, this.width, this.listHeight - this.rowInset);
        // Rows are drawn inside the list clip and shifted up by the scroll offset.
        painter.translate(0, -this.scrollBar.offset);
        final int rowX = this.originX + 30;
        int rowY = this.originY + GameState.listTop + 10;
        if (this.busy) {
            // While busy, a spinner replaces the rows; its frame advances once every 6 ticks and
            // wraps at the frame count.
            ActionMenu2.spinner.draw(GameState.frameTicks / 6 % ActionMenu2.spinner.frames, this.originX + this.width / 2, rowY + this.rowHeight, 0, 3, painter);
        } else if (Inventory.size() != 0) {
            if (this.selectedRow >= 0) {
                this.drawSelectionBar(painter, rowX, rowY - 2, this.width - 40);
            }
            for (int i = 0; i < 10; ++i) {
                // A row is drawn only when its band, widened by one rowHeight on each side,
                // overlaps the visible list. Slots past the end of the inventory are null, and
                // drawItem returns for them.
                if (rowY - this.scrollBar.offset + this.rowHeight >= GameState.listTop + this.originY && rowY - this.scrollBar.offset - this.rowHeight <= GameState.listTop + this.listHeight + this.originY) {
                    this.drawItem(painter, (Item3)Inventory.get(i + this.pageIndex * 10), rowX, rowY, i, this.width - 60);
                }
                rowY += this.rowHeight;
            }
        } else {
            // For an empty inventory, title (set to emptyListText in the constructor) is centred
            // in the panel.
            Fonts.bodyFont.drawText(painter, this.title, this.originX + this.width / 2, this.originY + (this.height - 20) / 2, 2);
        }
        GameState.beginFrame(painter);
        if (this.buttons != null) {
            for (int j = 0; j < this.buttons.size(); ++j) {
                final Widget widget = (Widget)this.buttons.get(j);
                widget.draw(painter, widget.x, widget.y);
            }
        }
        if (this.pendingWidget != null) {
            this.pendingWidget.draw(painter, this.pendingWidget.x, this.pendingWidget.y);
        }
    }

    /**
     * Draws one item card 39 pixels high: icon, name, count (type 0) or rank (type 3), gold, the
     * label next to a coin, and for some types an equipped or lock icon.
     */
    public final void drawItem(final Painter painter, final Item3 item, final int x, final int y, final int index, final int width) {
        if (item == null) {
            return;
        }
        BaseHandler.fillRectColor(painter, x + 1, y, this.width - 61, 39);
        final int textX = x + 42;
        Fonts.TextRenderer.drawText(painter, item.actor.displayName, textX, y + 1, 0);
        if (this.type == 0) {
            Fonts.bodyFont.drawText(painter, Strings.countLabel + ": " + item.count, textX, y + GameState.lineHeight - 2, 0);
        } else if (this.type == 3) {
            Fonts.bodyFont.drawText(painter, Strings.rankLabel + ": " + item.rank, textX, y + GameState.lineHeight - 2, 0);
        }
        BaseHandler.checkBox.draw(0, textX - 1, y + (GameState.lineHeight << 1) - 6, 0, 0, painter);
        Fonts.bodyFont.drawText(painter, BaseHandler.formatNumber(item.actor.gold), textX + 12, y + (GameState.lineHeight << 1) - 5, 0);
        // left equals x again; the icon columns and the coin are placed from it.
        final int left = textX - 42;
        // The equipped icon is only shown in type 3 lists, centred above the card.
        if (this.type == 3 && item.equipped == 1) {
            painter.drawImage(BaseHandler.equippedIcon, left + (this.width - 60) / 2 - 7, y + 1, 0);
        }
        // Type 0 shows a lock-state icon from icons[3]: the source row at y 14 when locked is 0,
        // and y 7 otherwise.
        if (this.type == 0) {
            if (item.locked == 0) {
                painter.drawRegion(GameState2.icons[3], 0, 14, 7, 7, 0, left + this.width - 60 - 10 - 1, y + (GameState.lineHeight << 1) - 3, 0);
            }
            else {
                painter.drawRegion(GameState2.icons[3], 0, 7, 7, 7, 0, left + this.width - 60 - 10 - 1, y + (GameState.lineHeight << 1) - 3, 0);
            }
        }
        Actor.drawSprite(painter, ((Actor) item.actor).sprite, item.actor.iconX, item.actor.iconY, left + 21, y + this.rowHeight / 2 + 35 - 4, 0);
        painter.drawRegion(GameState2.coin, 0, 22, 10, 11, 0, left + 11, y + (GameState.lineHeight << 1) - 3, 0);
        Fonts.bodyFont.drawText(painter, "" + item.actor.label, left + 24, y + (GameState.lineHeight << 1) - 5, 0);
    }

    public final void drawHeader(final Painter painter) {
        // The frame reaches 20 pixels above originY to hold the subtitle. The page label is
        // one-based: pageIndex 0 of 3 pages reads 1/3 after pageLabel.
        BaseHandler.drawRect(painter, this.originX, this.originY - 20, this.width, this.height + 20, 1);
        Fonts.headerFont.drawText(painter, this.subtitle, this.originX + this.width / 2, this.originY + GameState.listTop / 2 + 3, 2);
        Fonts.TextRenderer.drawText(painter, Strings.pageLabel + (this.pageIndex + 1) + "/" + this.pageCount, this.originX + this.width / 2, this.originY + this.height - GameState.listTop / 2 - 20, 2);
    }

    public final void drawSelectionBar(final Painter painter, final int x, final int y, final int width) {
        painter.setColor(-4840926);
        // The outline moves down by selectedRow * rowHeight. For example, row 2 with rowHeight 42
        // starts 85 pixels below y.
        painter.drawBorder(x, y + this.selectedRow * this.rowHeight + 1, this.width - 60, this.rowHeight - 2);
    }

    @Override
    public final void handleInput() {
        super.handleInput();
        // Keeps the selection on an existing row of the current page. On a last page with 3 items,
        // the cap is row 2.
        this.selectedRow = BaseHandler.clampIndex(this.selectedRow, this.itemsOnPage - 1, false);
    }

    @Override
    public final void handleRelease() {
        super.handleRelease();
    }

    @Override
    public final void layoutList() {
        // The scroll range is the content height less the view, plus inset padding at both ends.
        // For example, a full page gives 10 * 42 = 420, minus listHeight, plus twice rowInset.
        final int scrollRange = this.itemsOnPage * this.rowHeight - this.listHeight + (this.rowInset << 1);
        this.scrollBar = new DragScroller(this.originX, this.originY + GameState.listTop, this.width, this.listHeight, 0, 0, scrollRange, true);
        // Sets the scroll so the bottom edge of the selected row sits at the middle of the list.
        this.scrollBar.setOffset((this.selectedRow + 1) * this.rowHeight - this.listHeight / 2);
    }

    private void updatePageCount() {
        // With 23 items, page 0 gives 23 (then capped by the bound of 10) and page 2 gives 3.
        // pageCount becomes 23 / 10 = 2, plus 1 for the remainder, so 3.
        this.itemsOnPage = Inventory.size() - this.pageIndex * 10;
        this.itemsOnPage = BaseHandler.clampIndex(this.itemsOnPage, (this.itemsOnPage >= 10) ? 10 : this.itemsOnPage, false);
        this.pageCount = Inventory.size() / 10 + ((Inventory.size() % 10 != 0) ? 1 : 0);
        // An empty inventory would give 0 pages. Forcing 1 keeps the header at 1/1 and the paging
        // bound pageCount - 1 at 0.
        if (this.pageCount == 0) {
            this.pageCount = 1;
        }
    }

    @Override
    public final void layoutSpaced(final int index, final ObjectList list) {
        // The shift applies only during the base layout; originX is restored right after, so
        // drawing uses the unshifted origin.
        this.originX -= this.scrollOffset / 2;
        super.layoutSpaced(index, list);
        this.originX += this.scrollOffset / 2;
    }

    static {
        // Registers this class under id 11 when the class loads.
        Static.regClass(11);
        cinitclone();
    }

    public static void cinitclone() {}

    /**
     * Drops the static instance reference.
     */
    public static void clears() {
        InventoryPanel2.instance = null;
    }
}
