/*
 * Shows the player's inventory as a paged list of ten rows per page, in a buy, sell or discard
 * mode chosen by the kind passed to the constructor. The constructor works out the page count,
 * maps the kind to a tab and lays out the buttons. onResize receives button action ids: it moves
 * between pages, switches mode over the network, or sends a buy or sell request for the selected
 * entry. Every inventory lookup uses selectedRow + pageIndex * 10, so pageIndex, itemsOnPage and
 * selectedRow have to stay consistent. refreshPageCount recomputes them whenever the page changes.
 */
package game6;

public final class ItemPageScreen extends ListDialog {
    public static ItemPageScreen cachedInstance;

    private ActionButton nextButton;
    private ActionButton prevButton;
    private ActionButton useButton;
    private ActionButton sellButton;
    private ActionButton discardButton;
    private ObjectList buttonList = new ObjectList();
    /**
     * Zero-based page number. It is a byte, so it is cast back after each clamp in onResize.
     */
    private byte pageIndex;
    private int pageCount;
    private int itemsOnPage;
    private int xShift;
    /**
     * Position in buttonList of the button for the current mode; onConfirm leaves that button out
     * of the menu.
     */
    private int tabIndex;

    // Registers this class with the runtime
    static {
        Static.regClass(11);
        cinitclone();
    }

    public ItemPageScreen(byte kind, ObjectList list) {
        super(kind, list, "", 190, 180);
        // Only kinds 0 and 3 set a subtitle; any other kind keeps the subtitle inherited from the
        // parent.
        if (kind == 0) {
            subtitle = Strings.titleBuy;
        } else if (kind == 3) {
            subtitle = Strings.titleSell;
        }

        pageIndex = 0;
        rowHeight = 42;
        this.title = Strings.windowTitle;
        // Must run before the first layout so that itemsOnPage and pageCount match the inventory.
        refreshPageCount();

        // Maps kinds 0, 3 and 4 to tabs 0, 1 and 2, in the same order as the use, sell and discard
        // buttons added below. Any other kind leaves tabIndex at 0.
        switch (super.kind) {
            case 0:
                tabIndex = 0;
                break;
            case 3:
                tabIndex = 1;
                break;
            case 4:
                tabIndex = 2;
                break;
        }

        nextButton = new ActionButton(Strings.nextLabel, 12, this);
        prevButton = new ActionButton(Strings.prevLabel, 13, this);

        // Action 20 is the per-entry buy or sell request handled in onResize.
        super.thirdButton.actionId = 20;
        useButton = new ActionButton(Strings.useLabel, 14, this);
        sellButton = new ActionButton(Strings.sellLabel, 15, this);
        discardButton = new ActionButton(Strings.discardLabel, 16, this);
        buttonList.add(useButton);
        buttonList.add(sellButton);
        buttonList.add(discardButton);

        if (Game.showExtra) {
            secondButton.placeItem(super.x + 20 + super.width - 34, super.y - 10, Actor3.defaultFrame, "");
            super.footerButton = secondButton;
        }

        layoutItemsAt(super.items);
        if (ClientState.icons == null) ClientState.loadIcons();
    }

    /**
     * Here the width argument carries an action id (12 to 20) from the buttons built in the
     * constructor. Page changes redo the layout locally; ids 14 to 16 send the value matching the
     * kind of the tab they switch to; any other id goes to the parent.
     */
    public final void onResize(int width, int height) {
        boolean needLayout = false;
        byte oldPage = pageIndex;
        switch (width) {
            case 12:
                pageIndex++;
                // If the clamp leaves the page unchanged, the user is already on the last page and
                // is told so. For example, with 23 items pageCount is 3, so page 2 cannot go
                // higher.
                pageIndex = (byte) BaseScreen.clamp(pageIndex, pageCount - 1, false);
                if (oldPage == pageIndex) {
                    Game.showMessage(Strings.lastPageMsg, new ObjectList(), true);
                } else {
                    needLayout = true;
                }
                break;

            case 13:
                pageIndex--;
                pageIndex = (byte) BaseScreen.clamp(pageIndex, pageCount - 1, false);
                if (oldPage == pageIndex) {
                    Game.showMessage(Strings.firstPageMsg, new ObjectList(), true);
                } else {
                    needLayout = true;
                }
                break;

            case 14:
                Network.get().sendAction((byte) 0, (short) -1);
                break;
            case 15:
                Network.get().sendAction((byte) 3, (short) -1);
                break;
            case 16:
                Network.get().sendItemAction((byte) 4, (short) -1, (byte) 0);
                break;
            case 20:
                // Buy (kind 0) sends item action 1 and sell (kind 3) sends 5, each with the
                // selected entry's buffId. Any other kind sends nothing.
                if (super.kind == 0) {
                    Network.get().sendItemAction((byte) 1, (short) super.selected.buffId, (byte) 0);
                } else if (super.kind == 3) {
                    Network.get().sendItemAction((byte) 5, (short) super.selected.buffId, (byte) 0);
                }
                // Returns early, so neither the relayout nor the parent's onResize runs after a
                // buy or sell request.
                return;
        }
        if (needLayout) {
            // Going back to the first row keeps the cursor inside a shorter last page.
            super.selectedRow = 0;
            refreshPageCount();
            refreshSelection();
        } else {
            super.onResize(width, height);
        }
    }

    public final void onItemChosen() {
        // Maps the visible row to its inventory index. For example, row 3 on page 2 reads entry
        // 23.
        if (Inventory.size() == 0) return;
        super.selected = (Buff) Inventory.get(super.selectedRow + pageIndex * 10);
        if (super.selected != null) {
            ObjectList menuItems;
            (menuItems = new ObjectList()).add(super.thirdButton);
            // The menu offers only the buy or sell action (thirdButton), with the entry's name as
            // its caption.
            Game.actionMenu.openMenu(menuItems, 2, super.selected.actor.displayName);
        }
    }

    /**
     * Builds the full context menu: the buy or sell action when an entry is selected, then the
     * page buttons, then the mode buttons other than the current tab.
     */
    public final void onConfirm() {
        ObjectList menuItems = new ObjectList();
        String text = Strings.defaultText;
        if (Inventory.size() > 0) {
            super.selected = (Buff) Inventory.get(super.selectedRow + pageIndex * 10);
            if (super.selected != null) {
                menuItems.add(super.thirdButton);
                text = super.selected.actor.displayName;
            }
        }
        menuItems.add(nextButton);
        menuItems.add(prevButton);
        for (int i = 0; i < buttonList.size(); i++) {
            if (i != tabIndex) {
                menuItems.add(buttonList.get(i));
            }
        }
        Game.actionMenu.openMenu(menuItems, 2, text);
    }

    public final void draw(PaintContext ctx) {
        if (super.parentScreen != null) {
            super.parentScreen.draw(ctx);
        }
        // The parent screen is still drawn while the game is idle; only this list is skipped.
        if (Game.currentState == Game.STATE_IDLE) return;
        Game.prepare(ctx);
        drawBackground(ctx);
        // Clips to the list area below the header. The translate by the scroller position then
        // scrolls every row drawn inside it.
        ctx.setClip(super.x, super.y + Game.headerOffset + rowInset, super.width, listHeight - rowInset);
        ctx.translate(0, -super.scroller.position);

        int rowX = super.x + 30;
        int rowTop = super.y + Game.headerOffset + 10;

        if (super.showingSpinner) {
            BaseScreen3.spinnerSprite.draw(Game.animTick / 6 % BaseScreen3.spinnerSprite.frameCount,
                                           super.x + super.width / 2, rowTop + rowHeight, 0, 3, ctx);
        } else if (Inventory.size() != 0) {
            if (super.selectedRow >= 0) {
                drawSelectionBar(ctx, rowX, rowTop - 2, super.width - 40);
            }

            // Always walks ten slots. drawRow returns on a null entry, so a short last page draws
            // only its filled rows.
            for (int rowIndex = 0; rowIndex < 10; rowIndex++) {
                // Draws a row only if it falls within one row height of the visible list band,
                // which skips rows that are scrolled off screen.
                if (rowTop - super.scroller.position + rowHeight >= Game.headerOffset + super.y &&
                    rowTop - super.scroller.position - rowHeight <= Game.headerOffset + listHeight + super.y) {
                    Buff buff = (Buff) Inventory.get(rowIndex + pageIndex * 10);
                    drawRow(ctx, buff, rowX, rowTop, rowIndex, super.width - 60);
                }
                rowTop += rowHeight;
            }
        } else {
            Fonts.labelFont.drawText(ctx, super.title, super.x + super.width / 2, super.y + (super.height - 20) / 2, 0 | 2);
        }

        Game.prepare(ctx);
        if (super.items != null) {
            for (int rowIndex = 0; rowIndex < super.items.size(); rowIndex++) {
                ActionButton button;
                (button = (ActionButton) super.items.get(rowIndex)).render(ctx, button.posX, button.posY);
            }
        }
        if (super.footerButton != null) {
            super.footerButton.render(ctx, super.footerButton.posX, super.footerButton.posY);
        }
    }

    /**
     * Draws one inventory card. The text column starts 42 pixels right of the card edge and leaves
     * room for the sprite. baseX undoes that shift for the sprite, quantity and corner icons.
     */
    public final void drawRow(PaintContext ctx, Buff buff, int x, int y, int index, int width) {
        if (buff == null) return;
        BaseScreen.drawCard(ctx, x + 1, y, super.width - 61, 39);
        x += 42;

        Fonts.TextRenderer.drawText(ctx, buff.actor.displayName, x, y + 1, 0);
        if (super.kind == 0) {
            // The second line shows the level in buy mode and the count in sell mode.
            Fonts.labelFont.drawText(ctx, new StringBuffer(String.valueOf(Strings.levelLabel)).append(": ").append(buff.level).toString(),
                                     x, y + Game.lineHeight - 2, 0);
        } else if (super.kind == 3) {
            Fonts.labelFont.drawText(ctx, new StringBuffer(String.valueOf(Strings.countLabel)).append(": ").append(buff.count).toString(),
                                     x, y + Game.lineHeight - 2, 0);
        }

        BaseScreen.rowSprite.draw(0, x - 1, y + (Game.lineHeight << 1) - 6, 0, 0, ctx);
        Fonts.labelFont.drawText(ctx, BaseScreen.formatNumber((long) buff.actor.price),
                                 x + 12, y + (Game.lineHeight << 1) - 5, 0);
        int baseX = x - 42;
        if (super.kind == 3 && buff.equipped == 1) {
            ctx.drawImage(BaseScreen.equippedIcon, baseX + (super.width - 60) / 2 - 7, y + 1, 0);
        }

        if (super.kind == 0) {
            // iconVariant chooses between two 7×7 regions of icons[3], taken from rows 14 and 7 of
            // that image.
            if (buff.iconVariant == 0) {
                ctx.drawRegion(ClientState.icons[3], 0, 14, 7, 7, 0, baseX + super.width - 60 - 10 - 1, y + (Game.lineHeight << 1) - 3, 0);
            } else {
                ctx.drawRegion(ClientState.icons[3], 0, 7, 7, 7, 0, baseX + super.width - 60 - 10 - 1, y + (Game.lineHeight << 1) - 3, 0);
            }
        }

        SpriteActor.drawSprite(ctx, ((SpriteActor) buff.actor).spriteId, buff.actor.offsetX, buff.actor.offsetY,
                               baseX + 21, y + rowHeight / 2 + 35 - 4, 0);
        ctx.drawRegion(ClientState.arrowImage, 0, 22, 10, 11, 0, baseX + 11, y + (Game.lineHeight << 1) - 3, 0);
        Fonts.labelFont.drawText(ctx, new StringBuffer(String.valueOf(buff.actor.quantity)).toString(),
                                 baseX + 24, y + (Game.lineHeight << 1) - 5, 0);
    }


    public final void drawBackground(PaintContext ctx) {
        BaseScreen.drawPanel(ctx, super.x, super.y - 20, super.width, super.height + 20, 1);
        Fonts.headerFont.drawText(ctx, subtitle, super.x + super.width / 2, super.y + Game.headerOffset / 2 + 3, 2);
        // The page label is one-based, for example page index 1 of 3 reads 2/3. An empty inventory
        // still shows 1/1 because pageCount is never below 1.
        Fonts.TextRenderer.drawText(ctx, new StringBuffer(String.valueOf(Strings.pageLabel)).append(pageIndex + 1).append("/").append(pageCount).toString(),
                                    super.x + super.width / 2, super.y + super.height - Game.headerOffset / 2 - 20, 2);
    }

    /**
     * The rectangle width is taken from super.width - 60, not from the last argument. Its vertical
     * offset is selectedRow rows below y.
     */
    public final void drawSelectionBar(PaintContext ctx, int x, int y, int unused) {
        ctx.setColor(0xFFB62222);
        ctx.drawRect(x, y + super.selectedRow * rowHeight + 1, super.width - 60, rowHeight - 2);
    }

    public final void handleInput() {
        super.handleInput();
        // Keeps the cursor on a filled row. With three items on the page, selectedRow is clamped
        // against 2.
        super.selectedRow = BaseScreen.clamp(super.selectedRow, itemsOnPage - 1, false);
    }

    public final void activateSelection() {
        super.activateSelection();
    }

    public final void resetScroller() {
        // The scroll range equals the height of the page's rows beyond the list height, plus an
        // inset at top and bottom. For example, 10 rows of 42 pixels give 420 - listHeight + 2 *
        // rowInset.
        int maxOffset = itemsOnPage * rowHeight - listHeight + (rowInset << 1);
        super.scroller = new ScrollController(super.x, super.y + Game.headerOffset,
                                             super.width, listHeight, 0, 0, maxOffset, true);
        // Scrolls so that the bottom of the selected row sits at mid-list.
        super.scroller.setOffset((super.selectedRow + 1) * rowHeight - listHeight / 2);
    }

    private void refreshPageCount() {
        // Items remaining from this page onward, capped at ten. For example, 23 items on page 2
        // give 3.
        itemsOnPage = Inventory.size() - pageIndex * 10;
        itemsOnPage = BaseScreen.clamp(itemsOnPage, itemsOnPage >= 10 ? 10 : itemsOnPage, false);
        // Ceiling division: 23 items give 2 full pages plus 1 partial page, so 3. An empty
        // inventory gives 0, which is raised to 1.
        pageCount = Inventory.size() / 10 + (Inventory.size() % 10 != 0 ? 1 : 0);
        if (pageCount == 0) pageCount = 1;
    }

    public final void layoutItems(int gap, ObjectList list) {
        // Shifts x left by half of xShift only while the parent lays out the buttons, then puts it
        // back.
        super.x -= xShift / 2;
        super.layoutItems(gap, list);
        super.x += xShift / 2;
    }

    public static void cinitclone() {}

    /**
     * Drops the static instance so that a later screen is built fresh.
     */
    public static void clears() {
        cachedInstance = null;
    }
}
