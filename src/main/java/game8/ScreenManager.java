/*
 * Shows a scrollable dialog of entries, one 53-pixel row each, under a header that shows a price,
 * with one button per row whose label and action follow the entry's screen kind. The constructor
 * lays out the rows and buttons from ListDialog's geometry. handleClick turns pointer input into
 * row selection and button hover, and handleAction maps action ids 7, 8 and 9 to opening a
 * TradePanel or sending a network item action. paint draws the header, the visible rows and the
 * controls, while onUpdate ticks each entry's screen and keeps the scroll bar in step with the
 * scroller. rowButtons is built index-aligned with entries, so row i, button i and entry i name
 * the same item.
 */
package game8;

public final class ScreenManager extends ListDialog
{
    /**
     * Static handle to the dialog; clears sets it back to null.
     */
    public static ScreenManager instance;
    
    /**
     * Amount drawn after the gold label in the header, taken from the constructor's amount.
     */
    private int price;

    /**
     * One button per entry in entry order, so an entry index is also a button index in
     * setItemMode, onCancel, drawRow and handleClick.
     */
    private ObjectList rowButtons;

    /**
     * Box width of the first row button, used in touch mode to leave room beside the name; stays 0
     * when there are no entries.
     */
    private int controlWidth;

    private Banner scrollBar;

    /**
     * Width reserved for an entry's screen when centring it in a row.
     */
    private int nameWidth;

    public ScreenManager(ObjectList entryList, int amount)
    {
        super((byte) 0, entryList, Strings.listTitle, 200, 180);
        price = 0;
        rowButtons = new ObjectList();
        controlWidth = 0;
        scrollBar = new Banner();
        nameWidth = 93;
        price = amount;
        // On non-touch screens the dialog is narrowed to at most 160 pixels and centred again.
        if (!GameState.touchMode)
        {
            if (width > 160)
                width = 160;
            originX = GameCanvas.centerX - width / 2;
        }
        // drawFooter clips the rows to ListDialog's footerY and viewHeight: the list's top and height.
        footerY = listTop = 55;
        rowHeight = 53;
        // With the default height of 180 this gives 180 - 55 - 10 = 115 pixels of list.
        viewHeight = listHeight = height - listTop - 10;
        // Non-touch layout keeps OK and Cancel as items; touch layout leaves items empty and puts
        // Cancel as an icon near the right edge, level with the title strip.
        items.clear();
        if (!GameState.touchMode)
            items.add(okButton);
        if (GameState.touchMode)
            cancelButton.setPlacement(originX + 20 + width - 36, originY
                    + 16 + 8, ActionBar.icon, "");
        else
        {
            // ListDialog made it the title strip's blank icon where the phone has a pointer; here it is a labelled button
            cancelButton.setPlacement(0, 0, null, Strings.cancelText);
            items.add(cancelButton);
        }
        // The up button sends action 7 with -1, which handleAction reads as the current selection
        // rather than a row index.
        upButton.actionId = 7;
        upButton.actionParam = -1;
        for (int i = 0; i < entries.size(); i++)
        {
            Item2 item2 = (Item2) entries.get(i);
            Button button;
            // Kind 0 opens a trade panel through action 7, kind 1 sends an item action through 8,
            // and any other kind sends the same item action through 9; the row index is the action
            // argument.
            if (item2.screen.kind == 0)
            {
                button = new Button(Strings.buttonLabelA, 7, i, this);
            }
            else if (item2.screen.kind == 1)
            {
                button = new Button(Strings.buttonLabelB, 8, i, this);
                button.setLinkStyle();
            }
            else
            {
                button = new Button(Strings.buttonLabelC, 9, i, this);
                button.setHighlightStyle();

            }
            // Row buttons sit 50 pixels right of the dialog's centre, past the name, and 28 pixels into row i.
            // handleClick recomputes this position, so both must change together.
            button.setPlacement(originX + width / 2 + 50, originY + listTop + rowHeight * i
                    + 28, Widget.defaultIcon, button.label);
            rowButtons.add(button);
            // Only the first button's width is kept.
            if (controlWidth == 0)
                controlWidth = button.boxWidth;
        }
        layoutItems(items);
        // The bar sits at the list's right edge, one pixel above its top, spanning listHeight less
        // padding.
        scrollBar.setBounds(originX + width - 20 + padding, originY + listTop
                - 1, listHeight - padding, -7967666);
    }


    /**
     * Switches one row's button to the state-2 form, with label C, action 9 and highlight style.
     * The index must be a valid row in rowButtons.
     */
    public final void setItemMode(byte row)
    {
        Button button = (Button) rowButtons.get(row);
        button.label = Strings.buttonLabelC;
        button.actionId = 9;
        button.setHighlightStyle();
    }


    /**
     * Handles actions 7 to 9 here, then passes every id on to ListDialog as well.
     */
    public final void handleAction(int id, int arg)
    {
        switch (id)
        {
            case 7:
                // The up button's -1 keeps selectedIndex; a row button passes its own row.
                if (arg != -1)
                    this.selectedIndex = arg;
                Item2 selectedEntry = (Item2) entries.get(this.selectedIndex);
                TradePanel.instance = new TradePanel(kind, selectedEntry);
                TradePanel.instance.open(GameState.currentScreen);
                break;

            case 8:
                this.selectedIndex = arg;
                selectedEntry = (Item2) entries.get(this.selectedIndex);
                // Actions 8 and 9 both send code 1 with the entry's messageId cut to a byte, so
                // ids above 127 wrap to negative values.
                Network.getInstance().sendItemAction((byte) 1,
                        (byte) selectedEntry.messageId);
                break;

            case 9:
                this.selectedIndex = arg;
                selectedEntry = (Item2) entries.get(this.selectedIndex);
                Network.getInstance().sendItemAction((byte) 1,
                        (byte) selectedEntry.messageId);
                break;
        }
        super.handleAction(id, arg);
    }

    /**
     * Opens a popup holding only the up button, whose action 7 with -1 opens the TradePanel for
     * the selected entry.
     */
    public final void onSelect()
    {
        // With no entries there is nothing to select, so no popup opens.
        if (entries.size() == 0)
            return;
        super.selectedEntry = (Item2) entries.get(selectedIndex);
        if (super.selectedEntry != null)
        {
            ObjectList vector = new ObjectList();
            vector.add(upButton);
            GameState.popupMenu.open(vector, 2, Strings.emptyMessage);
        }
    }

    /**
     * Opens a confirm popup; on non-touch screens it offers the selected row's own button, on
     * touch screens it has no buttons.
     */
    public final void onCancel()
    {
        ObjectList vector = new ObjectList();
        String s = Strings.confirmMessage;
        if (entries.size() > 0)
        {
            super.selectedEntry = (Item2) entries.get(selectedIndex);
            if (super.selectedEntry != null && !GameState.touchMode)
                vector.add((Button) rowButtons.get(selectedIndex));
        }
        GameState.popupMenu.open(vector, 2, s);
    }


    public final void paint(GfxContext gfxManager)
    {
        // The parent screen is painted first so this dialog overlays it; nothing of the dialog is
        // drawn while the state is hidden.
        if (parentScreen != null)
            parentScreen.paint(gfxManager);
        if (GameState.currentScreen == GameState.STATE_HIDDEN)
            return;
        GameState.drawBackdrop(gfxManager);
        drawHeader(gfxManager);
        cancelButton.draw(gfxManager, cancelButton.posX, cancelButton.posY);
        int rowX = originX + 20;
        int rowY = originY + listTop;
        drawFooter(gfxManager);
        if (!loading)
        {
            if (selectedIndex >= 0)
                drawRowHighlight(gfxManager, rowX, rowY - 1, width - 40);
            // A row is drawn when it lies within one row height of the visible range, so rows
            // partly shown at either edge still appear.
            for (int rowIndex = 0; rowIndex < entries.size(); rowIndex++)
            {
                // only rows that intersect the visible list area are drawn
                if ((rowY - scroller.scrollOffset + rowHeight) >= (listTop + originY)
                        && (rowY - scroller.scrollOffset - rowHeight) <= (listTop
                                + listHeight + originY))
                {
                    Item2 item = (Item2) entries.get(rowIndex);
                    drawRow(gfxManager, item, rowX, rowY, rowIndex, width - 40);
                }
                rowY += rowHeight;
            }
        }
        else
        {
            // While loading, a spinner is drawn one row below the list top instead of the rows,
            // advancing one frame every 6 ticks.
            MenuWindow.animation.drawFrame((GameState.tick / 6)
                    % MenuWindow.animation.frameCount, originX + width / 2, rowY
                    + rowHeight, 0, 3, gfxManager);
        }

        GameState.drawBackdrop(gfxManager);
        // The bar appears only when the list is taller than the view.
        if (scroller.maxOffset > 0)
        {
            scrollBar.draw(gfxManager);
        }
        Button button;
        if (items != null)
        {
            for (int i = 0; i < items.size(); i++)
            {
                button = (Button) items.get(i);
                button.draw(gfxManager, button.posX, button.posY);
            }
        }
        if (rightCommand != null)
        {
            rightCommand.draw(gfxManager, rightCommand.posX, rightCommand.posY);
        }
    }

    /**
     * Draws one 48-pixel card: an outer box, an 11-pixel strip with the price label, the entry's
     * size and the gold label centred in it, then the entry's screen centred below.
     */
    public final void drawRow(GfxContext gfxManager, Item2 item, int x,
            int y, int index, int rowWidth)
    {
        if (item == null)
            return;
        gfxManager.setColor(-2573687);
        gfxManager.fillRect(x, y, rowWidth, 48);
        gfxManager.setColor(-5271191);
        gfxManager.fillRect((x + 2), (y + 2), (rowWidth - 4), 11);
        Widget.drawText(gfxManager, (new StringBuffer(String
                .valueOf(Strings.priceLabel))).append(" ").append(
                Widget.formatNumber(item.screen.size)).append(" ")
                .append(Strings.goldLabel).toString(), (x + rowWidth / 2),
                y + 2, 2, (byte) 5);
        Button button;
        // Only touch mode draws the row's button inside the card.
        if (GameState.touchMode)
        {
            button = (Button) rowButtons.get(index);
            button.drawAtPosition(gfxManager);
        }
        int nameOffset;
        // Example: a 120-pixel row off touch mode gives (120 - 93) / 2 = 13; touch mode also takes
        // away controlWidth and 5 so the name sits left of the button; negative results clamp to
        // 0.
        if (GameState.touchMode)
            nameOffset = (rowWidth - nameWidth - controlWidth - 5) / 2;
        else
            nameOffset = (rowWidth - nameWidth) / 2;
        if (nameOffset < 0)
            nameOffset = 0;
        // The selected row is drawn marked only while its 29-pixel name area, 16 pixels below the
        // row top, lies wholly inside the list; the clip is then narrowed to the name box and
        // drawFooter restores the list clip.
        if (selectedIndex == index
                && (y - scroller.scrollOffset + 16) > (originY + listTop)
                && (y - scroller.scrollOffset + 16 + 29) < (originY
                        + listTop + listHeight - padding))
        {
            gfxManager.setClip((x + nameOffset), y, (nameWidth + 1), rowHeight);
            item.screen.selected = true;
            item.screen.draw(gfxManager, x + nameOffset, y + 2 + 14);
            drawFooter(gfxManager);
        }
        else
        {
            item.screen.selected = false;
            item.screen.draw(gfxManager, x + nameOffset, y + 2 + 14);
        }
    }

    /**
     * Outlines the selected card one pixel outside its 48-pixel box, selectedIndex rows below
     * listTopY.
     */
    public final void drawRowHighlight(GfxContext gfxManager, int x, int listTopY,
            int rowWidth)
    {
        gfxManager.setColor(-4840926);
        gfxManager.drawRect((x - 1), (listTopY + selectedIndex * rowHeight),
                (rowWidth + 1), 49);
    }

    /**
     * Paints the dialog body and title strip with the heading, then the gold label 2 pixels left
     * of centre and the price 2 pixels right of it.
     */
    public final void drawHeader(GfxContext gfxManager)
    {
        fillRoundRect(gfxManager, originX, originY, width, height, 0);
        gfxManager.setColor(-805042);
        gfxManager.fillRoundRect(originX + 20, originY + 16,
                width - 40, 16, 4, 4);
        Widget.drawText(gfxManager, heading, (originX + width / 2), originY
                + 18, 2, 6, 5);
        Widget.drawText(gfxManager,
                (new StringBuffer(String.valueOf(Strings.goldLabel)))
                        .append(" :").toString(), (originX + width / 2) - 2,
                originY + 37, 1, 1, 7);
        Fonts.TextRenderer.drawString(gfxManager, Widget.formatNumber(price),
                (originX + width / 2) + 2, originY + 38, 0);
    }

    /**
     * Ticks each entry's screen once per update and hands the scroller's offset and maximum to the
     * scroll bar so it follows drags.
     */
    public final void onUpdate()
    {
        super.onUpdate();
        Item2 item;
        for (int i = 0; i < entries.size(); i++)
        {
            item = (Item2) entries.get(i);
            item.screen.tick();
        }

        scrollBar.setScroll(scroller.scrollOffset, scroller.maxOffset);
    }


    public final void handleClick()
    {
        scroller.trackPointerY();
        int cx;
        if (GameState.touchMode)
        {
            // A positioned command reads its own input; otherwise a tap in its bottom-bar zone,
            // two button widths wide and barHeight + 10 tall from 5 above the bar, activates it:
            // left at x 0, right at the right edge, centre around centerX.
            if (leftCommand != null)
            {
                if (leftCommand.isPositioned())
                    leftCommand.updateInput();
                else if (GameState.wasClicked(0, GameCanvas.canvasHeight
                        - GameState.barHeight - 5, GameState.buttonWidth << 1,
                        GameState.barHeight + 10))
                    leftCommand.activate();
            }
            if (rightCommand != null)
            {
                if (rightCommand.isPositioned())
                    rightCommand.updateInput();
                else if (GameState.wasClicked(GameCanvas.canvasWidth
                        - (GameState.buttonWidth << 1), GameCanvas.canvasHeight
                        - GameState.barHeight - 5, GameState.buttonWidth << 1,
                        GameState.barHeight + 10))
                    rightCommand.activate();
            }
            if (centerCommand != null)
            {
                if (centerCommand.isPositioned())
                    centerCommand.updateInput();
                else if (GameState.wasClicked(GameCanvas.centerX
                        - GameState.buttonWidth, GameCanvas.canvasHeight
                        - GameState.barHeight - 5, GameState.buttonWidth << 1,
                        GameState.barHeight + 10))
                    centerCommand.activate();
            }
        }
        if (items != null)
        {
            for (int i1 = 0; i1 < items.size(); i1++)
            {
                Button button = (Button) items.get(i1);
                button.updateInput();
            }
        }
        Button rowButton;
        for (int i = 0; i < rowButtons.size(); i++)
        {
            // Same position as the constructor's placement, minus the scroll offset, so hover
            // follows the scrolled rows.
            int y = (originY + listTop + rowHeight * i + 28)
                    - scroller.scrollOffset;
            rowButton = (Button) rowButtons.get(i);
            cx = originX + width / 2 + 50;
            rowButton.updateHover(cx, y);
        }

        if (GameState.pointerPressed && entries.size() > 0
                && GameState.isPointerIn(originX, originY + listTop, width,
                        listHeight))
        {
            // The press is consumed here so later handlers do not see it.
            GameState.pointerPressed = false;
            // Example: a press 60 pixels below the list top with offset 0 gives row 60 / 53 = 1;
            // presses past the last entry fail the bound check and are ignored.
            int row = (GameState.pointerY - (originY + listTop) + scroller.scrollOffset)
                    / rowHeight;
            if (row >= 0 && row < entries.size())
            {
                // first tap selects a row, a second tap on it opens it
                if (selectedIndex != row)
                {
                    selectedIndex = row;
                    return;
                }
                onSelect();
            }
        }
    }

    /**
     * Rebuilds the drag scroller over the list with maxOffset = entries × 53 − listHeight + 2; 3
     * entries and 115 give 46, while short lists give a negative value, which keeps the scroll bar
     * hidden in paint.
     */
    public final void layoutScroll()
    {
        int maxOffset = entries.size() * rowHeight - listHeight + 2;
        scroller = new DragScroller(originX + 20, originY + listTop,
                width - 40, listHeight, 0, 0, maxOffset, true);
        // Aims the view so the selected row's bottom sits half a view down; row 0 with listHeight
        // 115 gives 53 - 57 = -4.
        scroller.setTarget((selectedIndex + 1) * rowHeight - listHeight / 2);
    }

    static
    {
        // Registers the class under 60 when it is loaded.
        Static.regClass(60);
        cinitclone();
    }

    public static void cinitclone()
    {}

    public static void clears()
    {

        instance = null;
    }

}
