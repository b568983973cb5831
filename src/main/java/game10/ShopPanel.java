/*
 * Paged shop list that shows ten ShopItem rows per page, read through Spawn's static size and get,
 * in a buy mode (type 0) or a sell mode (type 3). The constructor sets the headings, counts pages,
 * picks which mode button to hide and builds the buttons. Key and tap input goes through the
 * ScrollMenu base. confirm opens an info dialog for the selected row, cancel opens the full
 * command menu, and onAction turns the chosen commands into page changes or Dispatcher calls.
 * render draws the frame and title, then the visible rows through drawRow inside a clipped,
 * scrolled area.
 */
package game10;

public final class ShopPanel extends ScrollMenu
{
    private int selectedIndex3;
    private int scrollOffset;
    private int itemsOnPage;

    /**
     * Type 0 titles the panel for buying and type 3 for selling; any other type keeps the base
     * heading.
     */
    public ShopPanel(byte type, ObjectList items)
    {
        super(type, items, "", 190, 180);
        buttonList = new ObjectList();
        if(type == 0)
            heading = Strings.titleBuy;
        else
        if(type == 3)
            heading = Strings.titleSell;
        page = 0;
        rowHeight = 42;
        title = Strings.titleShop;
        recountPages();
        // selectedIndex3 is the index in buttonList of the button that cancel hides: buy in buy
        // mode, sell in sell mode and close for type 4.
        switch(itemType)
        {
        case 0: // '\0'
            selectedIndex3 = 0;
            break;

        case 3: // '\003'
            selectedIndex3 = 1;
            break;

        case 4: // '\004'
            selectedIndex3 = 2;
            break;
        }
        upButton = new MenuButton(Strings.labelUp, 12, this);
        downButton = new MenuButton(Strings.labelDown, 13, this);
        // The info button raises action 20, which onAction turns into a call about the selected
        // item.
        infoButton.actionCode = 20;
        buyButton = new MenuButton(Strings.labelBuy, 14, this);
        sellButton = new MenuButton(Strings.labelSell, 15, this);
        closeButton12 = new MenuButton(Strings.labelClose, 16, this);
        buttonList.add(buyButton);
        buttonList.add(sellButton);
        buttonList.add(closeButton12);
        // When the header is shown, the confirm button is moved near the panel's top right corner
        // and becomes the default button that render draws.
        if(GameState2.showHeader)
        {
            confirmButton.setBounds((originX + 20 + itemWidth) - 34, originY - 10, Component.width, "");
            defaultButton = confirmButton;
        }
        layoutItems(super.items);
        // drawRow reads sprites from ChatPanel2, so they are loaded here if missing.
        if(ChatPanel2.sprites == null)
            ChatPanel2.load();
    }

    /**
     * Actions 12 and 13 step one page and clamp against pageCount - 1; if the page does not move,
     * a last-page or first-page dialog is shown. Only a real page change skips the base onAction,
     * and every other action except 20 also reaches super.onAction.
     */
    public void onAction(int action, int data)
    {
        boolean isPageChang = false;
        byte prePage = page;
        switch(action)
        {
        case 12: // '\f'
            page++;
            page = (byte)Assets.clamp(page, pageCount - 1, false);
            if(prePage == page)
                GameState2.showDialog(Strings.msgLastPage, new ObjectList(), true);
            else
                isPageChang = true;
            break;

        case 13: // '\r'
            page--;
            page = (byte)Assets.clamp(page, pageCount - 1, false);
            if(prePage == page)
                GameState2.showDialog(Strings.msgFirstPage, new ObjectList(), true);
            else
                isPageChang = true;
            break;

        case 14: // '\016'
            // Actions 14 and 15 send requests with the buy and sell type codes 0 and 3, and action
            // 16 sends action 4.
            Dispatcher.getInstance().sendRequest((byte)0, (short)-1);
            break;

        case 15: // '\017'
            Dispatcher.getInstance().sendRequest((byte)3, (short)-1);
            break;
        case 16: // '\020'
            Dispatcher.getInstance().sendAction((byte)4, (short)-1, (byte)0);
            break;

        case 20: // '\024'
            // Sends action 1 in buy mode and action 5 in sell mode with the selected item's id,
            // then returns so the base class never sees action 20.
            if(itemType == 0)
                Dispatcher.getInstance().sendAction((byte)1, (short)selectedItem.id, (byte)0);
            else
            if(itemType == 3)
                Dispatcher.getInstance().sendAction((byte)5, (short)selectedItem.id, (byte)0);
            return;
        default:
            break;
        }
        if(isPageChang)
        {
            // After a page change the selection goes back to the first row, and recountPages
            // recomputes itemsOnPage for the new page before clampSelection runs.
            selectedIndex = 0;
            recountPages();
            clampSelection();
        } else
        {
            super.onAction(action, data);
        }
    }

    public void confirm()
    {
        if(Spawn.size() == 0)
            return;
        // The list index is selectedIndex plus ten per page, so row 2 on page 1 is entry 12.
        selectedItem = (ShopItem)Spawn.get(selectedIndex + page * 10);
        if(selectedItem != null)
        {
            ObjectList cmds = new ObjectList();
            cmds.add(infoButton);
            GameState2.dialogs.open(cmds, 2, selectedItem.actor.name);
        }
    }

    public void cancel()
    {
        // Builds the command menu: info for the selected row when one exists, page up and down,
        // then the mode buttons except the one at selectedIndex3.
        ObjectList cmds = new ObjectList();
        String s = Strings.defaultText;
        if(Spawn.size() > 0)
        {
            selectedItem = (ShopItem)Spawn.get(selectedIndex + page * 10);
            if(selectedItem != null)
            {
                cmds.add(infoButton);
                s = selectedItem.actor.name;
            }
        }
        cmds.add(upButton);
        cmds.add(downButton);
        for(int i = 0; i < buttonList.size(); i++)
            if(i != selectedIndex3)
                cmds.add(buttonList.get(i));

        GameState2.dialogs.open(cmds, 2, s);
    }

    public void render(Painter painter)
    {
        if(parent != null)
            parent.render(painter);
        // The parent is still drawn when the screen is hidden; only this panel is skipped.
        if(GameState2.screenState == GameState2.stateHidden)
            return;
        GameState2.begin(painter);
        drawTitle(painter);
        painter.setClip(originX, originY + GameState2.margin + padding, itemWidth, listHeight - padding);
        painter.translate(0, -scroll.position);
        int textLeft = originX + 30;
        int rowY = originY + GameState2.margin + 10;
        if(showEmpty)
        {
            // While showEmpty is set, a spinner that advances one frame every 6 ticks is drawn
            // instead of the list.
            MenuScreen3.spinner.draw((GameState2.ticks / 6) % MenuScreen3.spinner.frameCount, originX + itemWidth / 2, rowY + rowHeight, 0, 3, painter);
        } else
        if(Spawn.size() != 0)
        {
            if(selectedIndex >= 0)
                drawCursor(painter, textLeft, rowY - 2, itemWidth - 40);
            // Walks all ten slots of the current page; rows outside the visible scroll window are
            // skipped, and drawRow ignores null entries.
            for(int i = 0; i < 10; i++)
            {
                if(rowY - scroll.position + rowHeight >= GameState2.margin + originY && rowY - scroll.position - rowHeight <= GameState2.margin + listHeight + originY)
                    drawRow(painter, (ShopItem)Spawn.get(i + page * 10), textLeft, rowY, i, itemWidth - 60);
                rowY += rowHeight;
            }

        } else
        {
            Fonts.smallFont.drawText(painter, title, originX + itemWidth / 2, originY + (itemHeight - 20) / 2, 2);
        }
        GameState2.begin(painter);
        if(items != null)
        {
            for(int i = 0; i < items.size(); i++)
            {
                MenuButton button;
                (button = (MenuButton)items.get(i)).drawAt(painter, button.x, button.y);
            }

        }
        if(defaultButton != null)
            defaultButton.drawAt(painter, defaultButton.x, defaultButton.y);
    }

    public void drawRow(Painter painter, ShopItem share, int left, int rowY, int rowIndex, int rowWidth)
    {
        if(share == null)
            return;
        // Each row is a 39-pixel-high frame with the figure on the left and the text starting 42
        // pixels in.
        Assets.drawFrame(painter, left + 1, rowY, itemWidth - 61, 39);
        left += 42;
        Fonts.TextRenderer.drawText(painter, share.actor.name, left, rowY + 1, 0);
        // Buy mode shows the price and sell mode the held quantity.
        if(itemType == 0)
            Fonts.smallFont.drawText(painter, (new StringBuffer(String.valueOf(Strings.labelPrice))).append(": ").append(share.price).toString(), left, (rowY + GameState2.lineHeight) - 2, 0);
        else
        if(itemType == 3)
            Fonts.smallFont.drawText(painter, (new StringBuffer(String.valueOf(Strings.labelQuantity))).append(": ").append(share.quantity).toString(), left, (rowY + GameState2.lineHeight) - 2, 0);
        Assets.rowFrame.draw(0, left - 1, (rowY + (GameState2.lineHeight << 1)) - 6, 0, 0, painter);
        Fonts.smallFont.drawText(painter, Assets.formatNumber((long)share.actor.goldCost), left + 12, (rowY + (GameState2.lineHeight << 1)) - 5, 0);
        int picLeft = left - 42;
        if(itemType == 3 && share.equipped == 1)
            painter.drawImage(Assets.equippedIcon, (picLeft + (itemWidth - 60) / 2) - 7, rowY + 1, 0);
        // In buy mode a 7x7 marker from sprite sheet 3 shows ownership, cut from source y 14 when
        // not owned and y 7 when owned.
        if(itemType == 0)
            if(share.owned == 0)
                painter.drawRegion(ChatPanel2.sprites[3], 0, 14, 7, 7, 0, (picLeft + (itemWidth - 60) - 10) - 1, (rowY + (GameState2.lineHeight << 1)) - 3, 0);
            else
                painter.drawRegion(ChatPanel2.sprites[3], 0, 7, 7, 7, 0, (picLeft + (itemWidth - 60) - 10) - 1, (rowY + (GameState2.lineHeight << 1)) - 3, 0);
        Actor2.drawFigure(painter, ((Actor2)share.actor).sprite, share.actor.posX, share.actor.posY, picLeft + 21, (rowY + rowHeight / 2 + 35) - 4, 0);
        painter.drawRegion(ChatPanel2.goldIcon, 0, 22, 10, 11, 0, picLeft + 11, (rowY + (GameState2.lineHeight << 1)) - 3, 0);
        Fonts.smallFont.drawText(painter, (new StringBuffer(String.valueOf(share.actor.level))).toString(), picLeft + 24, (rowY + (GameState2.lineHeight << 1)) - 5, 0);
    }

    public void drawTitle(Painter painter)
    {
        Assets.fillFrame(painter, originX, originY - 20, itemWidth, itemHeight + 20, 1);
        Fonts.headingFont.drawText(painter, heading, originX + itemWidth / 2, originY + GameState2.margin / 2 + 3, 2);
        // page is zero-based, so page 0 of 3 pages reads 1/3.
        Fonts.TextRenderer.drawText(painter, (new StringBuffer(String.valueOf(Strings.labelPage))).append(page + 1).append("/").append(pageCount).toString(), originX + itemWidth / 2, (originY + itemHeight) - GameState2.margin / 2 - 20, 2);
    }

    public void drawCursor(Painter painter, int rowLeft, int rowY, int rowWidth)
    {
        painter.setColor(0xffb62222);
        // The row offset is in list coordinates, because render has already translated by the
        // scroll position.
        painter.drawRect(rowLeft, rowY + selectedIndex * rowHeight + 1, itemWidth - 60, rowHeight - 2);
    }

    public void handleInput()
    {
        super.handleInput();
        // The base may leave the selection past the last row of a short page, so it is clamped to
        // itemsOnPage - 1.
        selectedIndex = Assets.clamp(selectedIndex, itemsOnPage - 1, false);
    }

    public void handleClick()
    {
        super.handleClick();
    }

    public void layoutList()
    {
        int scrollHeight;
        // Content height is the height of the page's rows beyond the visible height, plus padding
        // at both ends.
        scrollHeight = (itemsOnPage * rowHeight - listHeight) + (padding << 1);
        scroll = new DragScroller(originX, originY + GameState2.margin, itemWidth, listHeight, 0, 0, scrollHeight, true);
        // Scrolls so the bottom of the selected row sits at mid-list: index 3 with rowHeight 42
        // asks for offset 168 - listHeight / 2.
        scroll.setOffset((selectedIndex + 1) * rowHeight - listHeight / 2);
    }

    private void recountPages()
    {
        // Items on this page are what remains after the earlier pages, capped at 10, so with 23
        // items page 2 holds 3.
        itemsOnPage = Spawn.size() - page * 10;
        itemsOnPage = Assets.clamp(itemsOnPage, itemsOnPage >= 10 ? 10 : itemsOnPage, false);
        // pageCount rounds up, so 23 items give 3 pages, and it is at least 1, so an empty list
        // still shows 1/1.
        pageCount = Spawn.size() / 10 + (Spawn.size() % 10 != 0 ? 1 : 0);
        if(pageCount == 0)
            pageCount = 1;
    }

    public void layoutRow(int localTop, ObjectList localPublic)
    {
        // originX is shifted left by half of scrollOffset only while the base lays out the row,
        // then restored.
        originX -= scrollOffset / 2;
        super.layoutRow(localTop, localPublic);
        originX += scrollOffset / 2;
    }

    public static void cinitclone()
    {
    }

    public static void clears()
    {
        // Drops the static instance reference.
        instance = null;
    }

    private MenuButton buyButton;
    private MenuButton sellButton;
    private MenuButton closeButton12;
    private byte page;
    private int pageCount;
    public static ShopPanel instance;
    private ObjectList buttonList;
    private MenuButton upButton;
    private MenuButton downButton;

    static 
    {
        // Registers this class under id 11 when the class loads.
        Static.regClass(11);
        cinitclone();
    }
}
