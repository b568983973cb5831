package game8;

public final class TradePanel extends game8.ItemListLayout
{
    public static TradePanel instance;
    private game8.DragScroller scrollbar;
    private game8.Item2 tradeItem;
    private game8.Button backButton;
    private game8.ObjectList items;
    private int selectedIndex;
    private int scrollOffset;
    private int listHeight;
    private int padding;
    private game8.Banner scrollTrack;

    static
    {
        game8.Static.regClass(90);
        cinitclone();
    }

    public TradePanel(byte type, game8.Item2 item)
    {
        super(type);
        items = new game8.ObjectList();
        scrollOffset = 0;
        scrollTrack = new game8.Banner();
        tradeItem = item;
        // Screens up to 180 wide use the full width. Wider screens leave a 10 px margin on each
        // side: 240 gives 220, with originX at centerX - 110.
        if (game8.ScreenManager.instance.width <= 180)
            width = game8.ScreenManager.instance.width;
        else
            width = (game8.ScreenManager.instance.width - 20);

        height = game8.ScreenManager.instance.height;
        originX = (game8.GameCanvas.centerX - (width / 2));
        originY = (game8.GameCanvas.centerY - (height / 2));
        selectedIndex = 0;
        scrollOffset = 0;
        spacing = 29;
        padding = 5;
        // The list area is the height minus 80 minus one button. For example, height 320 with 20
        // px buttons gives 220.
        listHeight = ((height - 80) - game8.Button.defaultHeight);
        backButton = new game8.Button(game8.Strings.cancelLabel, -1, this);
        items.clear();
        items.add(backButton);
        layoutItemsOffset(0, items);
        // The scroll range is row pitch times rows, minus the visible height, plus padding at both
        // ends. For example, 10 rows give 290 - 220 + 10 = 80. It is negative when all rows fit.
        int contentHeight = ((item.screen.count * spacing) - listHeight) + (padding << 1);
        scrollbar = new game8.DragScroller(originX + 10, originY + 68, width - 20 - padding, listHeight, 0, 0, contentHeight, true);
        scrollTrack.configure(originX + width - 10, originY + 69, listHeight, -7967666);
        int i = 0;
        // Entries must be TooltipPanel. drawItems reads entries up to screen.count, so score must
        // not exceed the number of entries.
        while (i < item.screen.items.size())
        {
            game8.TooltipPanel entry = ((game8.TooltipPanel)item.screen.items.get(i));
            // The wrap width is 70 px narrower than the panel.
            entry.lines = game8.Fonts.wrapper.wrap(new StringBuffer(String.valueOf(entry.quantity)).append(" ").append(entry.baseName).toString(), width - 70);
            i += 1;
        }
    }

    /**
     * -1 comes from the cancel button and closes the panel. 0 sends the item's message id. Any
     * other action is ignored.
     */
    public final void onPointer(int action, int value)
    {
        switch (action)
        {
            case -1:
                game8.ScreenManager.instance.open(game8.GameState.mainScreen);
                return;
            case 0:
                game8.Network.getInstance().sendCommand((byte)1, (byte)tradeItem.messageId);
        }

    }

    public final void paint(game8.GfxContext gfx)
    {
        if (parentScreen != null)
            parentScreen.paint(gfx);

        game8.GameState.resetClip(gfx);
        int textX = originX + 10;
        int textY = originY + 38;
        drawFrame(gfx, originX, originY, width, height, 0);
        gfx.setColor(-805042);
        gfx.fillRoundRect(originX + 10, originY + 16, width - 20, 16, 4, 4);
        game8.Widget.drawCentered(gfx, game8.Strings.panelTitle, originX + (width / 2), originY + 18, 2, 6, 5);
        game8.Fonts.text.drawString(gfx,
                new StringBuffer(
                String.valueOf(
                new StringBuffer(
                String.valueOf(
                new StringBuffer(
                String.valueOf(
                new StringBuffer(
                String.valueOf(game8.Strings.valueLabel)).append(" ").append(game8.Widget.formatNumber(tradeItem.screen.size)).
                toString())).append(" ").toString())).append(game8.Strings.quantityLabel).toString())).
                toString(), textX, textY, 0);
        game8.Fonts.text.drawString(gfx, game8.Strings.tradeHint, textX, textY + 14, 0);
        game8.Widget.drawFrame(gfx, textX, textY + 30, width - 20 - padding, listHeight, (byte)0, 4);
        game8.GameState.resetClip(gfx);
        // The list is drawn inside this clip, shifted up by the scroll offset. The buttons and the
        // scroll track are drawn after the following prepare calls.
        gfx.setClip(originX + 10, originY + 68, width - 20 - padding, listHeight);
        gfx.translate(0, -scrollbar.scrollOffset);
        drawItems(gfx, originX + 10, originY + 73);
        game8.GameState.resetClip(gfx);
        game8.GameState.resetClip(gfx);
        // The track is shown only when there is something to scroll.
        if (scrollbar.maxOffset > 0)
            scrollTrack.draw(gfx);

        if (items != null)
            for (int i = 0; i < items.size(); i += 1)
            {
                game8.Button button = ((game8.Button)items.get(i));
                button.draw(gfx, button.posX, button.posY);
            }

    }

    private void drawItems(game8.GfxContext gfx, int x, int y)
    {
        if (tradeItem == null)
            return;

        int i = 0;
        while (i < tradeItem.screen.count)
        {
            game8.TooltipPanel entry = ((game8.TooltipPanel)tradeItem.screen.items.get(i));
            entry.drawLines(gfx, x + padding, y);
            y += spacing;
            i += 1;
        }

    }

    public final void onUpdate()
    {
        if (parentScreen != null)
            parentScreen.onUpdate();

        super.onUpdate();
        scrollbar.step();
        scrollTrack.update(scrollbar.scrollOffset, scrollbar.maxOffset);
    }

    public final void handleInput()
    {
        if (items != null)
        {
            int count = items.size();
            if ((game8.GameState.isKeyMode()) && (count > 0))
            {
                int previous = selectedIndex;
                if (game8.GameState.isKeyDown(0))
                {
                    selectedIndex -= 1;
                    game8.GameState.clearKey(0);
                }
                else
                {
                    if (game8.GameState.isKeyDown(2))
                    {
                        selectedIndex += 1;
                        game8.GameState.clearKey(2);
                    }

                }

                selectedIndex = game8.Widget.clamp(selectedIndex, count - 1, false);
                // Hover flags are rewritten only when the selection actually moved.
                if ((previous != selectedIndex) && (game8.GameState.isKeyMode()))
                {
                    int i = 0;
                    while (i < count)
                    {
                        game8.Button button = ((game8.Button)items.get(i));
                        if (i == selectedIndex)
                            button.hovered = true;
                        else
                            button.hovered = false;

                        i += 1;
                    }

                }

            }

        }

        // Keys 1 and 3 scroll by whole rows, independently of the button selection on keys 0 and
        // 2.
        boolean scrolled = false;
        if (game8.GameState.isKeyDown(1))
        {
            scrollOffset -= 1;
            game8.GameState.clearKey(1);
            scrolled = true;
        }
        else
        {
            if (game8.GameState.isKeyDown(3))
            {
                scrollOffset += 1;
                game8.GameState.clearKey(3);
                scrolled = true;
            }

        }

        if (scrolled)
        {
            scrollOffset = game8.Widget.clamp(scrollOffset, tradeItem.screen.count - 1, false);
            // Aims to centre the selected row. For example, offset 3 with a 220 list gives 4 * 29
            // - 110 = 6.
            scrollbar.setTarget(((scrollOffset + 1) * spacing) - (listHeight / 2));
        }

        // The key is cleared before activating, so one press triggers once.
        if (game8.GameState.keys[5])
        {
            game8.GameState.clearKey(5);
            if ((items != null) && (selectedIndex < items.size()))
                ((game8.Button)items.get(selectedIndex)).activate();

        }

        applyInput();
    }

    public final void onEnter()
    {
        super.onEnter();
        scrollbar.trackPointerY();
        if (items != null)
        {
            int i = 0;
            while (i < items.size())
            {
                game8.Button button = ((game8.Button)items.get(i));
                button.updateInput();
                i += 1;
            }

        }

    }

    public static void cinitclone()
    {
    }

    public static void clears()
    {
        game8.TradePanel.instance = null;
    }


}
