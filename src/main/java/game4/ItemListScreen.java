/*
 * Shows the entries of Inventory ten per page in a scrolling list dialog, with page navigation and
 * buy, sell and use actions that go out through Network. The constructor sets the style-dependent
 * message and the hidden action, then updatePaging derives pageCount and itemsOnPage from
 * Inventory.size() and pageIndex; a page move reruns it and rebuilds scrolling. An entry's
 * absolute position is selectedIndex + pageIndex * 10 in handleChoose and onConfirm, and paint
 * reads row i of the page at i + pageIndex * 10. onConfirm builds a menu from the navigation
 * buttons and the action buttons minus the one at tabIndex, while choosing an entry offers a
 * select button that issues command 20.
 */
package game4;

/**
 * List screen with paging and action buttons.
 * Shows ten entries per page with a preview, name and details.
 */
public final class ItemListScreen extends ListDialog {

    /**
     * Static slot for an open instance; clears() resets it to null, and nothing in this class
     * assigns it.
     */
    public static ItemListScreen current;

    private Button buyButton;
    private Button sellButton;
    private Button useButton;
    private Button nextButton;      // next page
    private Button prevButton;      // previous page

    private ObjectList buttons = new ObjectList();  // action buttons

    // Paging
    private byte pageIndex;         // current page (0-based)
    /**
     * At least 1, because updatePaging raises an empty inventory's zero pages to one, so pageCount
     * - 1 is never negative when used as the clamp bound.
     */
    private int pageCount;          // total pages
    /**
     * For example, 23 entries on page index 2 give 23 - 20 = 3.
     */
    private int itemsOnPage;        // items on current page
    private int scrollOffset;       // horizontal layout offset
    /**
     * Index into buttons of the action that onConfirm leaves out: 0 (buy) for style 0, 1 (sell)
     * for style 3, 2 (use) for style 4, and 0 for any other style since the switch has no default.
     */
    private int tabIndex;           // action button left out of the menu

    // ==================== Constructor ====================

    public ItemListScreen(byte style, ObjectList items) {
        super(style, items, "", 190, 180);

        if (style == 0) {
            message = Strings.messageNormal;
        } else if (style == 3) {
            message = Strings.messageAlt;
        }

        pageIndex = 0;
        rowHeight = 42;
        title = Strings.defaultTitle;
        // Must run before anything reads pageCount or itemsOnPage, such as the page label in
        // drawFrame or the cursor limit in handleInput.
        updatePaging();

        switch (this.style) {
            case 0: tabIndex = 0; break;
            case 3: tabIndex = 1; break;
            case 4: tabIndex = 2; break;
        }

        // Navigation buttons
        nextButton = new Button(Strings.nextLabel, 12, this);
        prevButton = new Button(Strings.prevLabel, 13, this);

        // Action buttons
        selectButton.command = 20;
        // Commands 14, 15 and 16 become buy, sell and use requests in onCommand; the select button
        // was just given command 20, which sends the selected entry's id.
        buyButton = new Button(Strings.buyLabel, 14, this);
        sellButton = new Button(Strings.sellLabel, 15, this);
        useButton = new Button(Strings.useLabel, 16, this);
        // Order matters: tabIndex refers to these positions.
        buttons.add(buyButton);
        buttons.add(sellButton);
        buttons.add(useButton);

        // Header button
        if (GameState.showHeader) {
            // Places the header button near the right end of the title bar and makes it the cancel
            // button, which paint draws after the list buttons.
            headerButton.setup(this.originX + 20 + this.itemWidth - 34, originY - 10, ActorBase.buttonImage, "");
            cancelButton = headerButton;
        }

        setButtons(super.items);

        // drawItem reads ChatManager.icons[3] for the status marker, so the icons are loaded
        // before the first paint.
        if (ChatManager.icons == null) {
            ChatManager.load();
        }
    }

    // ==================== onCommand ====================

    public final void onCommand(int cmd, int mx) {
        // oldPage lets the paging cases tell a real move from one that clamping undid at either
        // end.
        boolean pageChanged = false;
        byte oldPage = pageIndex;

        switch (cmd) {
            case 12: // Next page
                pageIndex++;
                // With 23 entries pageCount is 3, so the bound is 2; if a press on page index 2
                // clamps back to 2 it matches oldPage and the last-page dialog opens instead of a
                // page change.
                pageIndex = (byte) Widget.clamp(pageIndex, pageCount - 1, false);
                if (oldPage == pageIndex) {
                    GameState.openDialog(Strings.lastPageText, new ObjectList(), true);
                } else {
                    pageChanged = true;
                }
                break;
            case 13: // Previous page
                pageIndex--;
                pageIndex = (byte) Widget.clamp(pageIndex, pageCount - 1, false);
                if (oldPage == pageIndex) {
                    GameState.openDialog(Strings.firstPageText, new ObjectList(), true);
                } else {
                    pageChanged = true;
                }
                break;
            case 14:
                // Buy, sell and use carry no entry, hence id -1; these cases leave pageChanged
                // false, so super.onCommand still sees the command.
                Network.getInstance().sendCommand((byte) 0, (short) -1);
                break;
            case 15:
                Network.getInstance().sendCommand((byte) 3, (short) -1);
                break;
            case 16:
                Network.getInstance().sendRequest((byte) 4, (short) -1, (byte) 0);
                break;
            // Returns at once, so the base class never sees command 20; the request code is 1 for
            // style 0 and 5 for style 3, and other styles send nothing.
            case 20: // Select entry
                if (this.style == 0) {
                    Network.getInstance().sendRequest((byte) 1,
                            (short) selected.id, (byte) 0);
                } else if (this.style == 3) {
                    Network.getInstance().sendRequest((byte) 5,
                            (short) selected.id, (byte) 0);
                }
                return;
            default:
                break;
        }

        // A page change puts the cursor on the first row and recomputes the page counts before
        // scrolling is refreshed, so the scroll range fits the new page.
        if (pageChanged) {
            selectedIndex = 0;
            updatePaging();
            refreshScroll();
        } else {
            super.onCommand(cmd, mx);
        }
    }

    // ==================== handleChoose ====================

    public final void handleChoose() {
        // Row 3 on page 2 picks entry 23.
        if (Inventory.size() == 0) return;
        selected = (Group) Inventory.get(selectedIndex + pageIndex * 10);
        if (selected != null) {
            ObjectList bg = new ObjectList();
            bg.add(selectButton);
            GameState.transition.openMenu(bg, 2, selected.actor.name);
        }
    }

    // ==================== onConfirm ====================

    public final void onConfirm() {
        // Unlike handleChoose, this menu opens even with an empty inventory or no entry, then
        // without the select button and with Strings.emptyText as its name.
        ObjectList bg = new ObjectList();
        String name = Strings.emptyText;

        if (Inventory.size() > 0) {
            selected = (Group) Inventory.get(selectedIndex + pageIndex * 10);
            if (selected != null) {
                bg.add(selectButton);
                name = selected.actor.name;
            }
        }

        bg.add(nextButton);
        bg.add(prevButton);
        // For style 3 the menu offers buy and use but not sell.
        for (int i = 0; i < buttons.size(); i++) {
            if (i != tabIndex) {
                bg.add(buttons.get(i));
            }
        }
        GameState.transition.openMenu(bg, 2, name);
    }

    // ==================== paint ====================

    public final void paint(ScreenGraphics g) {
        // The parent screen is painted first so this dialog sits over it; in the hidden view mode
        // nothing of the dialog itself is drawn.
        if (parent != null) {
            parent.paint(g);
        }
        if (GameState.mode == GameState.viewHidden) return;

        GameState.prepare(g);
        drawFrame(g);

        // Clip to item area
        g.setClipRect(originX, originY + GameState.topPad + rowPad, itemWidth, height - rowPad);
        // Rows are laid out at fixed positions and shifted up by the scroll offset, while the clip
        // keeps them inside the list area.
        g.translate(0, -scroll.offset);

        // Draw list
        int px = originX + 30;
        int py = originY + GameState.topPad + 10;

        // showEmpty wins over everything and shows an animation whose frame advances every six
        // ticks; only then is an empty inventory reported with the title text.
        if (showEmpty) {
            Dialog2.animated.draw(GameState.animTick / 6 % Dialog2.animated.height,
                     originX + itemWidth / 2, py + rowHeight,
                     0, 3, g);
        } else if (Inventory.size() == 0) {
            // Empty message
            Fonts.plainRenderer.drawText(g, title, originX + itemWidth / 2, originY + (itemHeight - 20) / 2, 2);
        } else {
            // Draw selection highlight
            if (selectedIndex >= 0) {
                drawRow(g, px, py - 2, itemWidth - 40);
            }

            // Draw 10 items per page
            for (int i = 0; i < 10; i++) {
                // Draws only rows within one row height of the visible band after undoing the
                // scroll offset; py still advances for skipped rows.
                if (py - scroll.offset + rowHeight >= GameState.topPad + originY &&
                        py - scroll.offset - rowHeight <= GameState.topPad + height + originY) {
                    // On a partly filled last page the later indexes run past the entries;
                    // drawItem returns at once for a null entry.
                    Group item = (Group) Inventory.get(i + pageIndex * 10);
                    drawItem(g, item, px, py, i, itemWidth - 60);
                }
                py += rowHeight;
            }
        }

        // Draw buttons
        GameState.prepare(g);
        // Drawing is reset so buttons are not clipped or shifted by the list's clip and
        // translation.
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                Button btn = (Button) items.get(i);
                btn.draw(g, btn.posX, btn.posY);
            }
        }
        if (cancelButton != null) {
            cancelButton.draw(g, cancelButton.posX, cancelButton.posY);
        }
    }

    // ==================== drawItem ====================

    public final void drawItem(ScreenGraphics g, Group item, int x, int y, int colIndex, int itemWidth2) {
        // Each row is a 39-pixel panel with the actor preview on the left and text starting 42
        // pixels in.
        if (item == null) return;

        // Background panel
        Widget.fillPanel(g, x + 1, y, itemWidth - 61, 39);

        // Content starts at x+42
        int textX = x + 42;

        Fonts.textRenderer.drawText(g, item.actor.name, textX, y + 1, 0);

        if (this.style == 0) {
            Fonts.plainRenderer.drawText(g, Strings.hpLabel + ": " + item.hp, textX, y + GameState.lineHeight - 2, 0);
        } else if (this.style == 3) {
            Fonts.plainRenderer.drawText(g, Strings.goldLabel + ": " + item.gold, textX, y + GameState.lineHeight - 2, 0);
        }

        // Price with gold icon
        Widget.goldIcon.draw(0, textX - 1, y + GameState.lineHeight * 2 - 6,
                     0, 0, g);
        Fonts.plainRenderer.drawText(g, Widget.formatNumber((long) item.actor.price), textX + 12,
                  y + GameState.lineHeight * 2 - 5, 0);

        // Inner origin for drawing
        int ox = textX - 42;

        // Flag indicator
        if (this.style == 3 && item.flagged == 1) {
            // Shown only in style 3 for entries flagged 1, near the middle of the row.
            g.drawImage(Widget.flagImage, ox + (itemWidth - 60) / 2 - 7, y + 1, 0);
        }

        // Status indicator
        if (this.style == 0) {
            // Both 7-pixel regions come from the same icon sheet column; online 0 takes the one at
            // y 14, any other value the one at y 7.
            if (item.online == 0) {
                g.drawRegion(ChatManager.icons[3], 0, 14, 7, 7, 0, ox + itemWidth - 60 - 10 - 1, y + GameState.lineHeight * 2 - 3, 0);
            } else {
                g.drawRegion(ChatManager.icons[3], 0, 7, 7, 7, 0, ox + itemWidth - 60 - 10 - 1, y + GameState.lineHeight * 2 - 3, 0);
            }
        }

        // Draw actor preview
        BaseObject bob = item.actor;
        Actor.drawActor(g, ((Actor) bob).sprite, bob.offsetX, bob.offsetY,
                 ox + 21, y + rowHeight / 2 + 35 - 4, 0);

        // Draw value with arrow icon
        g.drawRegion(ChatManager.arrowIcon, 0, 22, 10, 11, 0, ox + 11, y + GameState.lineHeight * 2 - 3, 0);
        // ox equals the row's x, so the value follows the arrow drawn at x + 11.
        Fonts.plainRenderer.drawText(g, String.valueOf(item.actor.value), ox + 24, y + GameState.lineHeight * 2 - 5, 0);
    }

    // ==================== drawFrame ====================

    public final void drawFrame(ScreenGraphics g) {
        // Title bar
        Widget.fillRect(g, originX, originY - 20, itemWidth, itemHeight + 20, 1);
        // The page label counts from one, for example "2/3" on page index 1 with 23 entries.
        Fonts.labelRenderer.drawText(g, message, originX + itemWidth / 2, originY + GameState.topPad / 2 + 3, 2);

        // Page indicator
        Fonts.textRenderer.drawText(g, Strings.pageLabel + (pageIndex + 1) + "/" + pageCount,
                  originX + itemWidth / 2, originY + itemHeight - GameState.topPad / 2 - 20, 2);
    }

    // ==================== drawRow ====================

    public final void drawRow(ScreenGraphics g, int x, int y, int w) {
        // With rowHeight 42 and selectedIndex 2 the outline starts 85 pixels below y and is 40
        // pixels tall.
        g.setColor(-4840926);
        g.drawRect(x, y + selectedIndex * rowHeight + 1, itemWidth - 60, rowHeight - 2);
    }

    // ==================== handleInput ====================

    public final void handleInput() {
        super.handleInput();
        // After the base class moves the cursor, it is clamped against itemsOnPage - 1, the last
        // row of a short page.
        selectedIndex = Widget.clamp(selectedIndex, itemsOnPage - 1, false);
    }

    // ==================== handleTouch ====================

    public final void handleTouch() {
        super.handleTouch();
    }

    // ==================== layoutScroll ====================

    public final void layoutScroll() {
        // The range covers only this page's rows plus padding above and below; ten rows of 42
        // pixels make 420 before the view height is subtracted.
        int scrollMax = itemsOnPage * rowHeight - height + (rowPad << 1);
        scroll = new ScrollDragger(originX, originY + GameState.topPad,
                itemWidth, height, 0, 0, scrollMax, true);
        // For selectedIndex 4 the target is 210 minus half the view height, putting the row's
        // bottom near the middle.
        scroll.setTargetOffset((selectedIndex + 1) * rowHeight - height / 2);
    }

    // ==================== Paging ====================

    private void updatePaging() {
        // Entries from this page on; it can exceed 10 before the clamp below.
        itemsOnPage = Inventory.size() - pageIndex * 10;
        // Clamp page item count
        itemsOnPage = Widget.clamp(itemsOnPage, itemsOnPage >= 10 ? 10 : itemsOnPage, false);
        // Ceiling division: 23 entries give 2 + 1 = 3 pages, 20 give exactly 2.
        pageCount = Inventory.size() / 10 + (Inventory.size() % 10 != 0 ? 1 : 0);
        if (pageCount == 0) pageCount = 1;
    }

    // ==================== Layout ====================

    public final void layoutItems(int cmd, ObjectList bg) {
        // The origin moves left by half of scrollOffset only while the base class lays out, then
        // is restored so the list itself is not shifted.
        originX -= scrollOffset / 2;
        super.layoutItems(cmd, bg);
        originX += scrollOffset / 2;
    }

    // ==================== Class Init ====================

    public static void cinitclone() {
    }

    public static void clears() {
        current = null;
    }

    static {
        // Registers this class under id 11 when it is first loaded.
        Static.regClass(11);
        cinitclone();
    }
}
