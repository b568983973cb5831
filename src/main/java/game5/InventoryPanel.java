/*
 * Shows one of several server-backed item lists as a paged, scrollable panel of ten rows per page.
 * Entries come from the shared Inventory at the global index selectedIndex + pageIndex * 10. The
 * constructor picks the title and tab from the list kind, builds the page, list-switch and
 * item-action menu items, then computes paging through refreshPages. applyOption receives menu
 * actions: page moves change pageIndex and rerun refreshPages and updateSelection, while list
 * switches and item actions go to Network. paint draws the header, the visible rows through
 * drawRow, and the buttons; handleInput and createScroller keep selection and scrolling within
 * itemsOnPage.
 */
package game5;

public final class InventoryPanel extends ScrollMenu2
{

    /**
     * Zero-based page; the first row of the page is Inventory entry pageIndex * 10.
     */
    private byte pageIndex;
    private int pageCount;
    /**
     * Rows actually filled on the current page, 0 to 10, recomputed by refreshPages.
     */
    private int itemsOnPage;
    private MenuItem useButton;
    private MenuItem dropButton;
    /**
     * List-switch and item-action buttons in a fixed order (action ids 14, 15, 16); openMenu
     * leaves out the one at tabIndex.
     */
    private ObjectList buttons3;
    private MenuItem equipButton;
    private MenuItem upgradeButton;
    private MenuItem sellButton;
    public static InventoryPanel instance;
    private int shiftX;
    /**
     * Index into buttons3 of the entry that matches the list being shown, so openMenu does not
     * offer it.
     */
    private int tabIndex;

    static
    {
        // The class registers itself under id 11 before the empty static hook runs.
        Static.regClass(11);
        cinitclone();
    }

    public InventoryPanel(byte byte0, ObjectList menuItems)
    {
        super(byte0, menuItems, "", 190, 180);
        buttons3 = new ObjectList();
        if(byte0 == 0)
        {
            title = Strings.primaryListTitle;
        } else
        if(byte0 == 3)
            title = Strings.secondaryListTitle;
        pageIndex = 0;
        rowHeight = 42;
        emptyText = Strings.emptyListText;
        // Paging is computed before any button exists, so pageCount is valid when the header is
        // first drawn.
        refreshPages();
        // List kinds 0, 3 and 4 map to buttons3 slots 0, 1 and 2. Any other kind keeps the default
        // 0.
        switch(listKind)
        {
        case 0: // '\0'
            tabIndex = 0;
            break;

        case 3: // '\003'
            tabIndex = 1;
            break;

        case 4: // '\004'
            tabIndex = 2;
            break;
        }
        useButton = new MenuItem(Strings.nextPageLabel, 12, this);
        dropButton = new MenuItem(Strings.previousPageLabel, 13, this);
        // The inherited per-item button fires action 20, which applyOption turns into a network
        // action on the selected entry.
        buttons.actionId = 20;
        sellButton = new MenuItem(Strings.sellLabel, 14, this);
        equipButton = new MenuItem(Strings.equipLabel, 15, this);
        upgradeButton = new MenuItem(Strings.upgradeLabel, 16, this);
        buttons3.add(sellButton);
        buttons3.add(equipButton);
        buttons3.add(upgradeButton);
        if(GameState3.touchUi)
        {
            // On touch screens the close button sits near the top-right corner, 34 px in from the
            // right edge and 10 px above top.
            closeButton.place((panelX + 20 + panelWidth) - 34, top - 10, closeSprite.image, "");
            overlayButton = closeButton;
        }
        setButtons(buttonList);
        if(ClientState.icons == null)
            ClientState.loadIcons();
    }

    public final void applyOption(int i, int j)
    {
        boolean flag = false;
        // The old page is kept so a move that clamping cancels can be detected and reported
        // instead of refreshing.
        byte byte0 = pageIndex;
        switch(i)
        {
        case 14: // '\016'
            // Actions 14 and 15 re-request list 0 or list 3 from the server. Afterwards they fall
            // through to super.applyOption.
            Network.getInstance().requestList((byte)0, (short)-1);
            break;

        case 15: // '\017'
            Network.getInstance().requestList((byte)3, (short)-1);
            break;

        case 16: // '\020'
            Network.getInstance().sendAction((byte)4, (short)-1, (byte)0);
            break;

        case 12: // '\f'
            pageIndex++;
            // Assets.clamp bounds the new index by pageCount - 1. On the last page the increment
            // is undone, so byte0 still equals pageIndex and the last-page message is shown.
            pageIndex = (byte)Assets.clamp(pageIndex, pageCount - 1, false);
            if((int)byte0 == (int)pageIndex)
                GameState3.showMessage(Strings.lastPageMessage, new ObjectList(), true);
            else
                flag = true;
            break;

        case 13: // '\r'
            pageIndex--;
            pageIndex = (byte)Assets.clamp(pageIndex, pageCount - 1, false);
            if((int)byte0 == (int)pageIndex)
                GameState3.showMessage(Strings.firstPageMessage, new ObjectList(), true);
            else
                flag = true;
            break;

        case 20: // '\024'
            // Item actions send the selected entry's id, using action 1 for list 0 and action 5
            // for list 3. The early return skips super.applyOption.
            if(listKind == 0)
                Network.getInstance().sendAction((byte)1, (short)selected.id, (byte)0);
            else
            if(listKind == 3)
                Network.getInstance().sendAction((byte)5, (short)selected.id, (byte)0);
            return;

        default:
            break;
        }
        if(flag)
        {
            // After a real page change the highlight goes back to the first row, and itemsOnPage
            // is recomputed before updateSelection uses it.
            selectedIndex = 0;
            refreshPages();
            updateSelection();
            return;
        }
        super.applyOption(i, j);
    }

    public final void openItemMenu()
    {
        // An empty inventory opens nothing. Otherwise the dialog holds only the per-item button,
        // titled with the entry's name.
        if(Inventory.size() == 0)
            return;
        selected = (Item2)Inventory.get(selectedIndex + pageIndex * 10);
        if(selected != null)
        {
            ObjectList menuitems;
            (menuitems = new ObjectList()).add(buttons);
            GameState3.dialogs.show(menuitems, 2, selected.actor.displayName);
        }
    }

    public final void openMenu()
    {
        ObjectList menuitems = new ObjectList();
        String s = Strings.defaultTitle;
        // The item button and the entry's name appear only when the current slot holds an entry.
        // The page and list-switch buttons are always added.
        if(Inventory.size() > 0)
        {
            selected = (Item2)Inventory.get(selectedIndex + pageIndex * 10);
            if(selected != null)
            {
                menuitems.add(buttons);
                s = selected.actor.displayName;
            }
        }
        menuitems.add(useButton);
        menuitems.add(dropButton);
        for(int i = 0; i < buttons3.size(); i++)
            if(i != tabIndex)
                menuitems.add(buttons3.get(i));

        GameState3.dialogs.show(menuitems, 2, s);
    }

    public final void paint(Painter painter)
    {
        if(backdrop != null)
            backdrop.paint(painter);
        // Only the backdrop is drawn while the overlay screen is current.
        if(GameState3.currentScreen == GameState3.overlayScreen)
            return;
        GameState3.resetGraphics(painter);
        drawHeader(painter);
        // The clip and translate limit the rows to the area below the header and scroll them by
        // the scroller offset.
        painter.setClip(panelX, top + GameState3.headerHeight + padding, panelWidth, viewHeight - padding);
        painter.translate(0, -scroller.offset);
        int k = panelX + 30;
        int um = top + GameState3.headerHeight + 10;
        if(loading)
            MessageBox.loadingSprite.paintFrame(GameState3.frameCounter / 6 % MessageBox.loadingSprite.frameCount, panelX + panelWidth / 2, um + rowHeight, 0, 3, painter);
        else
        if(Inventory.size() != 0)
        {
            if(selectedIndex >= 0)
                drawSelection(painter, k, um - 2, panelWidth - 40);
            // All ten slots are walked. Slots past the end of the inventory return null, and
            // drawRow skips them.
            for(int i = 0; i < 10; i++)
            {
                // Rows whose band lies more than a row height outside the visible window are
                // culled.
                if(um - scroller.offset + rowHeight >= GameState3.headerHeight + top && um - scroller.offset - rowHeight <= GameState3.headerHeight + viewHeight + top)
                    drawRow(painter, (Item2)Inventory.get(i + pageIndex * 10), k, um, i, panelWidth - 60);
                um += rowHeight;
            }

        } else
        {
            Fonts.bodyFont.drawString(painter, emptyText, panelX + panelWidth / 2, top + (panelHeight - 20) / 2, 2);
        }
        GameState3.resetGraphics(painter);
        // The buttons and the overlay close button are drawn after resetGraphics rather than
        // inside the clipped, scrolled list pass.
        if(buttonList != null)
        {
            for(int j = 0; j < buttonList.size(); j++)
            {
                MenuItem menuitem;
                (menuitem = (MenuItem)buttonList.get(j)).draw(painter, menuitem.posX, menuitem.posY);
            }

        }
        if(overlayButton != null)
            overlayButton.draw(painter, overlayButton.posX, overlayButton.posY);
    }

    public final void drawRow(Painter g, Item2 item2, int k, int um, int i, int j)
    {
        if(item2 == null)
            return;
        Assets.drawItemFrame(g, k + 1, um, panelWidth - 61, 39);
        k += 42;
        Fonts.textRenderer.drawString(g, item2.actor.displayName, k, um + 1, 0);
        // List 0 shows a level line and list 3 shows a rank line. Other kinds show neither.
        if(listKind == 0)
        {
            Fonts.bodyFont.drawString(g, (new StringBuffer()).append(Strings.levelLabel).append(": ").append(item2.level).toString(), k, um + GameState3.lineHeight - 2, 0);
        } else
        if(listKind == 3)
            Fonts.bodyFont.drawString(g, (new StringBuffer()).append(Strings.rankLabel).append(": ").append(item2.rank).toString(), k, um + GameState3.lineHeight - 2, 0);
        Assets.barFrame.paintFrame(0, k - 1, um + (GameState3.lineHeight << 1) - 6, 0, 0, g);
        String s = Assets.formatNumber((long)item2.actor.value);
        Fonts.bodyFont.drawString(g, s, k + 12, um + (GameState3.lineHeight << 1) - 5, 0);
        k -= 42;
        // In list 3, entries whose selected field is 1 get the equipped icon centred in the row.
        if(listKind == 3 && item2.selected == 1)
            g.drawImage(Assets.equippedIcon, k + (panelWidth - 60) / 2 - 7, um + 1, 0);
        if(listKind == 0)
        {
            // In list 0, one of two 7x7 cells of icon sheet 3 is drawn, from source y 14 when dead
            // is 0 and y 7 otherwise.
            if(item2.dead == 0)
                g.drawRegion(ClientState.icons[3], 0, 14, 7, 7, 0, (k + panelWidth - 60) - 10 - 1, um + (GameState3.lineHeight << 1) - 3, 0);
            else
                g.drawRegion(ClientState.icons[3], 0, 7, 7, 7, 0, (k + panelWidth - 60) - 10 - 1, um + (GameState3.lineHeight << 1) - 3, 0);
        }
        Actor.drawIcon(g, ((Actor) (item2.actor)).sprite, item2.actor.iconX, item2.actor.iconY, k + 21, um + rowHeight / 2 + 35 - 4, 0);
        g.drawRegion(ClientState.cursorIcon, 0, 22, 10, 11, 0, k + 11, um + (GameState3.lineHeight << 1) - 3, 0);
        Fonts.bodyFont.drawString(g, (new StringBuffer()).append(item2.actor.quantity).toString(), k + 24, um + (GameState3.lineHeight << 1) - 5, 0);
    }

    public final void drawHeader(Painter painter)
    {
        Assets.drawWindow(painter, panelX, top - 20, panelWidth, panelHeight + 20, 1);
        Fonts.titleFont.drawString(painter, title, panelX + panelWidth / 2, top + GameState3.headerHeight / 2 + 3, 2);
        // The page label is one-based, so pageIndex 0 with 3 pages reads 1/3.
        Fonts.textRenderer.drawString(painter, (new StringBuffer()).append(Strings.pageLabel).append(pageIndex + 1).append("/").append(pageCount).toString(), panelX + panelWidth / 2, (top + panelHeight) - GameState3.headerHeight / 2 - 20, 2);
    }

    public final void drawSelection(Painter painter, int i, int j, int k)
    {
        painter.setColor(-4840926);
        // Fills the highlight for selectedIndex within the current page. The top and bottom are
        // inset by one pixel so neighbouring rows stay apart.
        painter.fillRect(i, j + selectedIndex * rowHeight + 1, panelWidth - 60, rowHeight - 2);
    }

    public final void handleInput()
    {
        super.handleInput();
        // Keeps the cursor on filled rows. On a page holding 3 entries the index cannot pass 2.
        selectedIndex = Assets.clamp(selectedIndex, itemsOnPage - 1, false);
    }

    public final void updateTouch()
    {
        super.updateTouch();
    }

    public final void createScroller()
    {
        // The scroll range is the page content height less the view, plus padding at both ends.
        // With 10 rows of 42 px, viewHeight 150 and padding 5, this gives 420 - 150 + 10 = 280.
        int i = itemsOnPage * rowHeight - viewHeight + (padding << 1);
        scroller = new DragScroller(panelX, top + GameState3.headerHeight, panelWidth, viewHeight, 0, 0, i, true);
        // Starts scrolled so the selected row sits near the middle of the view.
        scroller.scrollTo((selectedIndex + 1) * rowHeight - viewHeight / 2);
    }

    private void refreshPages()
    {
        // With 23 entries, page 0 gives 23 (capped to 10) and page 2 gives 3.
        itemsOnPage = Inventory.size() - pageIndex * 10;
        itemsOnPage = Assets.clamp(itemsOnPage, itemsOnPage >= 10 ? 10 : itemsOnPage, false);
        // This is the ceiling of size / 10, so 23 entries give 3 pages. An empty list still counts
        // as one page so the label and clamps stay sensible.
        pageCount = Inventory.size() / 10 + (Inventory.size() % 10 != 0 ? 1 : 0);
        if(pageCount == 0)
            pageCount = 1;
    }

    public final void arrangeButtons(int i, ObjectList menuitems)
    {
        // The offset applies only while the superclass lays out buttons, and is undone afterwards
        // so painting uses the unshifted panelX.
        panelX -= shiftX / 2;
        super.arrangeButtons(i, menuitems);
        panelX += shiftX / 2;
    }

    public static void cinitclone()
    {
    }

    public static void clears()
    {
        // Drops the shared instance reference.
        instance = null;
    }

}
