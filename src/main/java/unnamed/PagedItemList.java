/*
 * A dialog shows Inventory ten entries per page, with previous and next commands to move between
 * pages and a popup offering an action on the chosen entry. updatePageCount keeps page, itemCount
 * and pageCount in step, and both the constructor and every page change call it before layout.
 * selectedRow is relative to the current page, so the absolute index is selectedRow + page * 10.
 * Commands come back through handleCommand, where command 20 and the list buttons hand requests to
 * Messenger. draw paints the covered screen first and then the page over it.
 */
package unnamed;

public final class PagedItemList extends ListDialog {

    private Button prevButton;
    private Button nextButton;
    private Button useButton;
    private Button dropButton;
    private Button infoButton5;
    /**
     * Holds the three buttons whose commands open lists; onCancel offers all of them except the
     * one at selectedIndex.
     */
    private ObjectList buttonGroup;
    /**
     * Zero-based page number, stored as a byte.
     */
    private byte page;
    private int pageCount;
    /**
     * Number of entries on the current page, at most 10.
     */
    private int itemCount;
    private int xShift;
    private int selectedIndex;
    public static PagedItemList instance;

    static {
        Static.regClass(11);
        cinitclone();
    }

    /**
     * Kinds 0 and 3 get their own subtitles. selectedIndex marks the group button matching the
     * current kind: kind 0 hides the button requesting list 0, kind 3 the one requesting list 3,
     * and kind 4 the one sending request 4. Any other kind leaves it at 0.
     */
    public PagedItemList(byte var1, ObjectList var2) {
        super(var1, var2, "", 190, 180);
        this.buttonGroup = new ObjectList();
        if (var1 == 0) {
            super.subtitle = Strings.primaryListTitle;
        } else if (var1 == 3) {
            super.subtitle = Strings.secondaryListTitle;
        }

        this.page = 0;
        super.rowPadding = 42;
        super.title = Strings.emptyList;
        this.updatePageCount();
        switch (super.kind) {
            case 0:
                this.selectedIndex = 0;
                break;
            case 3:
                this.selectedIndex = 1;
                break;
            case 4:
                this.selectedIndex = 2;
            default:
        }

        this.prevButton = new Button(Strings.prevLabel, 13, this);
        this.nextButton = new Button(Strings.nextLabel, 12, this);
        // The inherited action button is rewired to command 20, which handleCommand turns into a
        // request for the selected entry.
        super.actionButton.actionCode = 20;
        this.useButton = new Button(Strings.useLabel, 14, this);
        this.dropButton = new Button(Strings.dropLabel, 15, this);
        this.infoButton5 = new Button(Strings.infoLabel, 16, this);
        this.buttonGroup.add(this.useButton);
        this.buttonGroup.add(this.dropButton);
        this.buttonGroup.add(this.infoButton5);
        // On touch screens the cancel button becomes the footer button and moves to the panel's
        // top-right corner, showing an icon and no text.
        if (Game.touchEnabled) {
            super.footerButton = super.cancelButton;
            super.cancelButton.setBoundsAndText(super.originX + 20 + super.rowWidth - 34, super.originY - 10, BaseScreen.icon, "");
        }

        this.layoutRow(super.items);
        // Icons load once here because drawItem draws from Cursor.icons[3].
        if (Cursor.icons == null) {
            Cursor.loadIcons();
        }

    }

    /**
     * Commands 12 and 13 step the page. If clamping leaves the page where it was, the first or
     * last page has been reached, and a hint is shown instead of relaying out. Commands 14 to 16
     * send a request and still reach the base handler, while 20 returns at once so the base never
     * sees it.
     */
    public final void handleCommand(int var1, int var2) {
        boolean var4 = false;
        byte var3 = this.page;
        switch (var1) {
            case 12:
                ++this.page;
                this.page = (byte) BaseHandler.clamp(this.page, this.pageCount - 1, false);
                if (var3 == this.page) {
                    Game.showMessage(Strings.pageEndHint, new ObjectList(), true);
                    break;
                }

                var4 = true;
                break;
            case 13:
                --this.page;
                this.page = (byte) BaseHandler.clamp(this.page, this.pageCount - 1, false);
                if (var3 == this.page) {
                    Game.showMessage(Strings.pageStartHint, new ObjectList(), true);
                    break;
                }

                var4 = true;
                break;
            case 14:
                Messenger.getInstance().requestList((byte) 0, (short) -1);
                break;
            case 15:
                Messenger.getInstance().requestList((byte) 3, (short) -1);
                break;
            case 16:
                Messenger.getInstance().sendRequest((byte) 4, (short) -1, (byte) 0);
                break;
            case 20:
                if (this.kind == 0) {
                    // Kind 0 sends request 1 and kind 3 sends request 5, both with the selected
                    // entry's id cast to a short; other kinds send nothing.
                    Messenger.getInstance().sendRequest((byte) 1, (short) this.selected.id, (byte) 0);
                    return;
                }

                if (this.kind == 3) {
                    Messenger.getInstance().sendRequest((byte) 5, (short) this.selected.id, (byte) 0);
                    return;
                }

                return;
            default:
                break;
        }

        // On a real page change the cursor returns to the top row, the page's entries are
        // recounted and the layout is rebuilt, in that order.
        if (var4) {
            this.selectedRow = 0;
            this.updatePageCount();
            this.refreshLayout();
        } else {
            super.handleCommand(var1, var2);
        }

    }

    /**
     * For example, page 2, row 3 maps to Inventory entry 23. Nothing opens when the inventory is
     * empty or the lookup gives null.
     */
    public final void onConfirm() {
        if (Inventory.size() != 0) {
            // each page shows up to 10 entries
            this.selected = (ActorTemplate) Inventory.get(this.selectedRow + this.page * 10);
            if (this.selected != null) {
                ObjectList var1;
                (var1 = new ObjectList()).add(super.actionButton);
                Game.popupMenu.show(var1, 2, this.selected.actor.name);
            }

        }
    }

    /**
     * The action button goes in only when an entry is found, followed by the paging buttons and
     * the two list buttons not matching the current kind. The title is the entry's name, or
     * Strings.menuTitle otherwise.
     */
    public final void onCancel() {
        ObjectList var1 = new ObjectList();
        String var2 = Strings.menuTitle;
        if (Inventory.size() > 0) {
            this.selected = (ActorTemplate) Inventory.get(this.selectedRow + this.page * 10);
            if (this.selected != null) {
                var1.add(super.actionButton);
                var2 = this.selected.actor.name;
            }
        }

        var1.add(this.prevButton);
        var1.add(this.nextButton);

        for(int var3 = 0; var3 < this.buttonGroup.size(); ++var3) {
            if (var3 != this.selectedIndex) {
                var1.add(this.buttonGroup.get(var3));
            }
        }

        Game.popupMenu.show(var1, 2, var2);
    }

    public final void draw(ScreenGraphics var1) {
        // The covered screen is drawn first so this dialog appears over it. In hiddenState nothing
        // of the dialog itself is drawn.
        if (((ModeScreen)this).previousScreen != null) {
            ((ModeScreen)this).previousScreen.draw(var1);
        }

        if (Game.state == Game.hiddenState) {
            return;
        }

        Game.resetClip(var1);
        this.drawFrame(var1);
        // The list area is clipped below the header and shifted up by the scroll position, so rows
        // are drawn at their unscrolled y.
        var1.setClip(super.originX, super.originY + Game.headerHeight + super.padding, super.rowWidth, super.listHeight - super.padding);
        var1.translate(0, -super.scroller.position);
        int var4 = super.originX + 30;
        int var3 = super.originY + Game.headerHeight + 10;
        if (super.interactive) {
            // While interactive is set, a spinner replaces the rows; its frame advances once every
            // 6 ticks and wraps at frameCount.
            BaseScreen2.loadingSprite.drawFrame(Game.frameCounter / 6 % BaseScreen2.loadingSprite.frameCount, super.originX + super.rowWidth / 2, var3 + super.rowPadding, 0, 3, var1);
        } else if (Inventory.size() != 0) {
            if (this.selectedRow >= 0) {
                this.drawRow(var1, var4, var3 - 2, super.rowWidth - 40);
            }

            // Ten slots are always walked; drawItem skips any null entry.
            for(int var5 = 0; var5 < 10; ++var5) {
                // only rows inside the visible scroll window are drawn
                if (var3 - super.scroller.position + super.rowPadding >= Game.headerHeight + super.originY && var3 - super.scroller.position - super.rowPadding <= Game.headerHeight + super.listHeight + super.originY) {
                    this.drawItem(var1, (ActorTemplate) Inventory.get(var5 + this.page * 10), var4, var3, var5, super.rowWidth - 60);
                }

                var3 += super.rowPadding;
            }
        } else {
            Fonts.bodyFont.drawString(var1, super.title, super.originX + super.rowWidth / 2, super.originY + (super.rowHeight - 20) / 2, 2);
        }

        // The clip is reset so the buttons are not cut to the list area.
        Game.resetClip(var1);
        if (super.items != null) {
            for(int var5 = 0; var5 < super.items.size(); ++var5) {
                Button var6;
                (var6 = (Button)super.items.get(var5)).render(var1, var6.posX, var6.posY);
            }
        }

        if (super.footerButton != null) {
            super.footerButton.render(var1, super.footerButton.posX, super.footerButton.posY);
        }

    }

    /**
     * x moves right 42 px for the text column and back afterwards, so the marker, state icon,
     * portrait and level line up from the slot's left edge. Kind 0 shows primaryStat and a
     * two-state icon; kind 3 shows secondaryStat and a marker when marked is 1.
     */
    public final void drawItem(ScreenGraphics var1, ActorTemplate var2, int var3, int var4, int var5, int var6) {
        if (var2 == null) {
            return;
        }
        BaseHandler.drawSlot(var1, var3 + 1, var4, super.rowWidth - 61, 39);

        var3 += 42;
        Fonts.smallFont.drawString(var1, var2.actor.name, var3, var4 + 1, 0);
        if (super.kind == 0) {
            Fonts.bodyFont.drawString(var1, (new StringBuffer(String.valueOf(Strings.primaryStatLabel))).append(": ").append(var2.primaryStat).toString(), var3, var4 + Game.lineHeight - 2, 0);
        } else if (super.kind == 3) {
            Fonts.bodyFont.drawString(var1, (new StringBuffer(String.valueOf(Strings.secondaryStatLabel))).append(": ").append(var2.secondaryStat).toString(), var3, var4 + Game.lineHeight - 2, 0);
        }

        BaseHandler.valueSprite.drawFrame(0, var3 - 1, var4 + (Game.lineHeight << 1) - 6, 0, 0, var1);
        Fonts.bodyFont.drawString(var1, BaseHandler.formatNumber((long) var2.actor.value), var3 + 12, var4 + (Game.lineHeight << 1) - 5, 0);
        var3 -= 42;
        if (super.kind == 3 && var2.marked == 1) {
            var1.drawImage(BaseHandler.markerImage, var3 + (super.rowWidth - 60) / 2 - 7, var4 + 1, 0);
        }

        if (super.kind == 0) {
            // State 0 uses the 7 by 7 icon at y 14; any other state uses the one at y 7.
            if (var2.state == 0) {
                var1.drawRegion(Cursor.icons[3], 0, 14, 7, 7, 0, var3 + super.rowWidth - 60 - 10 - 1, var4 + (Game.lineHeight << 1) - 3, 0);
            } else {
                var1.drawRegion(Cursor.icons[3], 0, 7, 7, 7, 0, var3 + super.rowWidth - 60 - 10 - 1, var4 + (Game.lineHeight << 1) - 3, 0);
            }
        }

        Actor.drawPortrait(var1, ((Actor) var2.actor).sprite, var2.actor.firstPart, var2.actor.secondPart, var3 + 21, var4 + super.rowPadding / 2 + 35 - 4, 0);
        var1.drawRegion(Cursor.iconSheet, 0, 22, 10, 11, 0, var3 + 11, var4 + (Game.lineHeight << 1) - 3, 0);
        Fonts.bodyFont.drawString(var1, (new StringBuffer(String.valueOf(var2.actor.level))).toString(), var3 + 24, var4 + (Game.lineHeight << 1) - 5, 0);
    }

    public final void drawFrame(ScreenGraphics var1) {
        BaseHandler.drawPanel(var1, super.originX, super.originY - 20, super.rowWidth, super.rowHeight + 20, 1);
        Fonts.headerFont.drawString(var1, super.subtitle, super.originX + super.rowWidth / 2, super.originY + Game.headerHeight / 2 + 3, 2);
        // page is zero-based, so the label shows page + 1, for example "3/3" on the last of three
        // pages.
        Fonts.smallFont.drawString(var1, (new StringBuffer(String.valueOf(Strings.pageLabel))).append(this.page + 1).append("/").append(this.pageCount).toString(), super.originX + super.rowWidth / 2, super.originY + super.rowHeight - Game.headerHeight / 2 - 20, 2);
    }

    public final void drawRow(ScreenGraphics var1, int var2, int var3, int var4) {
        var1.setColor(-4840926);
        // The outline moves down one rowPadding (42 px) per row and is 2 px shorter than the row.
        var1.drawRect(var2, var3 + this.selectedRow * super.rowPadding + 1, super.rowWidth - 60, super.rowPadding - 2);
    }

    public final void handleInput() {
        super.handleInput();
        // Keeps the cursor within the current page after base input; for example, a 3-entry page
        // caps it at 2.
        this.selectedRow = BaseHandler.clamp(this.selectedRow, this.itemCount - 1, false);
    }

    public final void updateDialog() {
        super.updateDialog();
    }

    public final void layoutScroll() {
        // The scroll range is content height minus visible height plus padding at top and bottom,
        // so 10 rows give 420 px of content. The offset aims to put the selected row mid-view.
        int var1 = this.itemCount * super.rowPadding - super.listHeight + (super.padding << 1);
        super.scroller = new Scroller(super.originX, super.originY + Game.headerHeight, super.rowWidth, super.listHeight, 0, 0, var1, true);
        super.scroller.setOffset((this.selectedRow + 1) * super.rowPadding - super.listHeight / 2);
    }

    private void updatePageCount() {
        // Entries left from this page on, capped at 10. With 23 entries, page 0 gives 10 and page
        // 2 gives 3.
        this.itemCount = Inventory.size() - this.page * 10;
        this.itemCount = BaseHandler.clamp(this.itemCount, this.itemCount >= 10 ? 10 : this.itemCount, false);
        // Ceiling of size / 10, so 23 entries make 3 pages. An empty inventory still counts as one
        // page, so the label reads 1/1 and the last page index is 0.
        this.pageCount = Inventory.size() / 10 + (Inventory.size() % 10 != 0 ? 1 : 0);
        if (this.pageCount == 0) {
            this.pageCount = 1;
        }

    }

    public final void layoutRowAt(int var1, ObjectList var2) {
        // originX is shifted left by half of xShift only while the base lays out the row, then
        // restored so other code sees the unshifted origin.
        super.originX -= this.xShift / 2;
        super.layoutRowAt(var1, var2);
        super.originX += this.xShift / 2;
    }

    public static void cinitclone() {
    }

    /**
     * Drops the static instance reference.
     */
    public static void clears() {
        instance = null;
    }

}
