/*
 * Shows a scrollable dialog with one row per Inventory entry, each carrying a status button whose
 * action id (7, 8 or 9) follows the entry's targetScreen.state. The constructor fixes the layout
 * and builds items2, one MenuButton per entry in Inventory order. handleTap maps taps to a row
 * index, and onChange turns button actions into a screen change or a network action. drawScreen
 * and drawItem read the same selectedIndex, scroll offset and row geometry, so items2 must stay
 * index-aligned with Inventory.
 */
package game7;

final public class ItemListPanel3 extends ListDialog
{
    public static ItemListPanel3 instance;
    private int gold;
    /**
     * Row buttons, one per Inventory entry, indexed the same way as Inventory.
     */
    private ObjectList items2;
    /**
     * Holds the width of the first row button whose width is non-zero, not an id; drawItem
     * subtracts it from the row width in touch mode.
     */
    private int selectedId;
    private EffectLayer scrollBar;
    /**
     * Width of the clipped label area in which each entry's targetScreen is drawn and centred.
     */
    private int labelWidth = 93;

    /**
     * Registers this class under id 60, then runs the empty cinitclone hook.
     */
    static
    {
        Static.regClass(60);
        cinitclone();
    }

    public ItemListPanel3(ObjectList items, int gold)
    {
        super((byte)0,items,Strings.panelTitle,200,180);
        items2 = new ObjectList();
        selectedId = 0;
        scrollBar = new EffectLayer();
        this.gold = 0;
        this.gold = gold;

        // Without touch input the panel is at most 160 wide and centred horizontally.
        if(!GameState.touchMode) {
            if(slotWidth > 160)
                slotWidth = 160;
            originX = GameCanvas.halfWidth - slotWidth / 2;
        }
        listTop = 55;
        rowHeight = 53;

        // The list runs from listTop down to 10 pixels above the panel bottom; scroll bounds,
        // culling and hit tests all use this height.
        listHeight = slotHeight - listTop - 10;

        buttons.clear();

        if(!GameState.touchMode)
            buttons.add(okButton);

        // In touch mode the cancel button becomes a close icon in the title bar's top-right corner
        // instead of a bottom button.
        if(GameState.touchMode)
            cancelButton.place(originX + 20 + slotWidth - 36, originY + 16 + 8, BaseScreen.closeIcon, "");
        else
            buttons.add(cancelButton);

        actor.mode = 7; //EQUIP
        actor.index = -1;


        for(int i = 0; i < Inventory.size(); i++)
        {
            Mail mail = (Mail)Inventory.get(i);
            MenuButton button;
            // State 0 gives an equip button (action 7), state 1 an active button (action 8), and
            // any other state an inactive button (action 9).
            if(mail.targetScreen.state == 0) {
                button = new MenuButton(Strings.labelEquip, 7, i, this);
            } else if(mail.targetScreen.state == 1) {
                button = new MenuButton(Strings.labelActive, 8, i, this);
                button.setModeRight();
            } else {
                button = new MenuButton(Strings.labelInactive, 9, i, this);
                button.setModeLeft();
            }
            // Rows are rowHeight apart and the button sits 28 below the row top; handleTap repeats
            // this formula, minus the scroll offset, for hover.
            button.place(originX + 150, originY + listTop + rowHeight * i + 28, Draw.slotIcon, button.text);
            items2.add(button);
            // remember the width of the row buttons to reserve room for them in touch mode
            if(selectedId == 0)
                selectedId = button.width;
        }
        layoutButtons(buttons);

        // The scroll bar stands at the right edge of the list area.
        scrollBar.setBounds(originX + slotWidth - 20 + itemPadding, originY + listTop - 1, listHeight - itemPadding, -7967666);

    }

    /**
     * Turns an existing row button into the inactive form with action 9, the same form the
     * constructor gives to entries in other states.
     */
    public final void setEntryState(byte index)
    {
        MenuButton button = (MenuButton)items2.get(index);
        button.text = Strings.labelInactive;
        button.actionId = 9;
        button.setModeLeft();
    }



    public final void onChange(int actionId, int index)
    {
        switch(actionId)
        {
        case 7: // '\007'
            // Action 7 may arrive with index -1, in which case the current selection is used.
            if(index != -1)
                selectedIndex = index;
            Mail mail = (Mail)Inventory.get(selectedIndex);
            ItemListScreen.instance = new ItemListScreen(parentScreen, mail);
            ItemListScreen.instance.enter(GameState.mainScreen);
            break;

        case 8: // '\b'
            selectedIndex = index;
            mail = (Mail)Inventory.get(selectedIndex);
            // Actions 8 and 9 send the same request; the entry id is narrowed to a byte, so only
            // its low 8 bits are sent.
            Net.getInstance().sendAction((byte)1, (byte)mail.mailId);
            break;

        case 9: // '\t'
            selectedIndex = index;
            mail = (Mail)Inventory.get(selectedIndex);
            Net.getInstance().sendAction((byte)1, (byte)mail.mailId);
            break;
        }
        super.onChange(actionId, index);
    }


    public final void onAccept()
    {
        // With no entries there is nothing to accept, and Inventory.get would have no valid index.
        if(Inventory.size() == 0)
            return;
        selectedItem = (Mail)Inventory.get(selectedIndex);
        if(selectedItem != null)
        {
            ObjectList confirmButtons = new ObjectList();
            confirmButtons.add(actor);
            GameState.dialogs.openDialog(confirmButtons, 2, Strings.acceptPrompt);
        }
    }

    public final void onCancel()
    {
        ObjectList confirmButtons = new ObjectList();
        String msg = Strings.confirm;
        // Only in non-touch mode is the selected row's button offered in the confirm dialog; in
        // touch mode the list stays empty.
        if(Inventory.size() > 0)
        {
            selectedItem = (Mail)Inventory.get(selectedIndex);
            if(selectedItem != null && !GameState.touchMode)
                confirmButtons.add((MenuButton)items2.get(selectedIndex));
        }
        GameState.dialogs.openDialog(confirmButtons, 2, msg);
    }

    public final void drawScreen(Painter painter)
    {
        if(parent != null)
            parent.drawScreen(painter);
        // After drawing the parent, nothing more is drawn while the hidden screen is current.
        if(GameState.currentScreen == GameState.hiddenScreen)
            return;
        GameState.drawOverlay(painter);
        drawFrame(painter);
        cancelButton.drawAt(painter, cancelButton.posX, cancelButton.posY);

        int tempXPos = originX + 20;
        int tempYpos = originY + listTop;

        drawFooter(painter);

        if(!loading)
        {

            if(selectedIndex >= 0) {
                drawHighlight(painter, tempXPos, tempYpos - 1, slotWidth - 40);
            }


            // A row is drawn when it lies within one rowHeight of the visible list area at either
            // end, so rows partly scrolled in are not dropped.
            for(int i = 0; i < Inventory.size(); i++)
            {
                if(tempYpos - scroll.offset + rowHeight >= listTop + originY && tempYpos - scroll.offset - rowHeight <= listTop + listHeight + originY)
                    drawItem(painter, (Mail)Inventory.get(i), tempXPos, tempYpos, i, slotWidth - 40);
                tempYpos += rowHeight;

            }

        }
        else
        {
            // The spinner advances one frame every 6 ticks and wraps through its frame count.
            Options.spinner.draw(GameState.frameTick / 6 % Options.spinner.frames, originX + slotWidth / 2, tempYpos + rowHeight, 0, 3, painter);
        }
        GameState.drawOverlay(painter);
        if(scroll.maxOffset > 0)
            scrollBar.draw(painter);
        if(buttons != null)
        {
            for(int i = 0; i < buttons.size(); i++)
            {
                MenuButton button = (MenuButton)buttons.get(i);
                button.drawAt(painter, button.posX, button.posY);
            }

        }
        if(secondaryButton != null)
        {
            secondaryButton.drawAt(painter, secondaryButton.posX, secondaryButton.posY);
        }
    }


    /**
     * Draws a 48-high box with an 11-high price strip, then the entry's targetScreen centred in
     * the label area.
     */
    public final void drawItem(Painter painter, Mail mail, int x, int y, int id, int width)
    {
        if(mail == null)
            return;
        painter.setColor(-2573687);
        painter.fillRect(x, y, width, 48);
        painter.setColor(-5271191);
        painter.fillRect(x + 2, y + 2, width - 4, 11);
        Draw.drawText(painter, new StringBuffer().append(Strings.pricePrefix).append(" ").append(Images.label(mail.targetScreen.imageId)).append(" ").append(Strings.currencyName).toString(), x + width / 2, y + 2, 2, (byte)5);
        if(GameState.touchMode)
        {
            MenuButton button = (MenuButton)items2.get(id);
            button.drawAt(painter);
        }
        int offset;
        // Centres labelWidth in the row, minus the button width and a 5-pixel gap in touch mode; a
        // 120 wide row without touch gives (120 - 93) / 2 = 13.
        if(GameState.touchMode)
            offset = (width - labelWidth - selectedId - 5) / 2;
        else
            offset = (width - labelWidth) / 2;

        // Clamped so that a row narrower than the label never gets a negative offset.
        if(offset < 0)
            offset = 0;
        // the selected entry is drawn clipped to its label area while it is fully inside the list
        if(selectedIndex == id && y - scroll.offset + 16 > originY + listTop && y - scroll.offset + 16 + 29 < originY + listTop + listHeight - itemPadding)
        {
            painter.clipRect(x + offset, y, labelWidth + 1, rowHeight);
            mail.targetScreen.highlighted = true;
            mail.targetScreen.drawAt(painter, x + offset, y + 2 + 14);
            drawFooter(painter);
        }
        else
        {
            mail.targetScreen.highlighted = false;
            mail.targetScreen.drawAt(painter, x + offset, y + 2 + 14);
        }
    }

    /**
     * Outlines the selected row one pixel outside its 48-high box; drawScreen passes y one pixel
     * above the list top.
     */
    public final void drawHighlight(Painter painter, int x, int y, int width)
    {
        painter.setColor(-4840926);
        painter.drawRect(x - 1, y + selectedIndex * rowHeight, width + 1, 49);
    }


    public final void drawFrame(Painter painter)
    {
        drawBackground(painter, originX, originY, slotWidth, slotHeight, 0);
        painter.setColor(-805042);
        painter.fillRoundRect(originX + 20, originY + 16, slotWidth - 40, 16, 4, 4);
        Draw.drawText(painter, message, originX + slotWidth / 2, originY + 18, 2, 6, 5);

        // The currency label ends 2 pixels left of the centre and the gold value starts 2 pixels
        // right of it, so the pair sits around the centre line.
        Draw.drawText(painter, new StringBuffer().append(Strings.currencyName).append(" :").toString(), originX + slotWidth / 2 - 2, originY + 37, 1, 1, 7);
        Fonts.TextRenderer.drawText(painter, Images.label(gold), originX + slotWidth / 2 + 2, originY + 38, 0);

    }


    public final void onTick()
    {
        super.onTick();
        // Every entry's targetScreen is updated each tick, including rows that are not drawn.
        for(int i = 0; i < Inventory.size(); i++)
        {
            Mail mail = (Mail)Inventory.get(i);
            mail.targetScreen.update();
        }

        scrollBar.update(scroll.offset, scroll.maxOffset);
    }


    public final void handleTap()
    {
        scroll.updateVertical();
        if(GameState.touchMode)
        {
            // A placed button is hit-tested by itself; otherwise a zone 2 * buttonSize wide near
            // the bottom edge fires it, on the left for primary, right for secondary and centre
            // for tertiary.
            if(primaryButton != null)
                if(primaryButton.isPlaced())
                    primaryButton.checkClick();
                else
                if(GameState.isInside(0, GameCanvas.screenHeight - GameState.buttonHeight - 5, GameState.buttonSize << 1, GameState.buttonHeight + 10))
                    primaryButton.fire();
            if(secondaryButton != null)
                if(secondaryButton.isPlaced())
                    secondaryButton.checkClick();
                else
                if(GameState.isInside(GameCanvas.screenWidth - (GameState.buttonSize << 1), GameCanvas.screenHeight - GameState.buttonHeight - 5, GameState.buttonSize << 1, GameState.buttonHeight + 10))
                    secondaryButton.fire();
            if(tertiaryButton != null)
                if(tertiaryButton.isPlaced())
                    tertiaryButton.checkClick();
                else
                if(GameState.isInside(GameCanvas.halfWidth - GameState.buttonSize, GameCanvas.screenHeight - GameState.buttonHeight - 5, GameState.buttonSize << 1, GameState.buttonHeight + 10))
                    tertiaryButton.fire();
        }

        if(buttons != null)
        {
            for(int i = 0; i < buttons.size(); i++)
            {
                MenuButton button = (MenuButton)buttons.get(i);
                button.checkClick();
            }

        }
        for(int i = 0; i < items2.size(); i++)
        {
            int tempYpos = originY + listTop + rowHeight * i + 28 - scroll.offset;
            MenuButton button = (MenuButton)items2.get(i);
            button.updateHoverAt(originX + 150, tempYpos);
        }

        // Only a tap that has not yet been consumed goes on to row selection.
        if(!GameState.pendingTap)
        {
            return;
        }
        else if(Inventory.size() > 0 && GameState.isInRect(originX, originY + listTop, slotWidth, listHeight))
        {
            GameState.pendingTap = false;
            // Converts the tap into a row index using the scroll offset; pointerY 60 below the
            // list top with offset 50 gives (60 + 50) / 53 = 2.
            int index = (GameState.pointerY - (originY + listTop) + scroll.offset) / rowHeight;
            // The first tap on a row selects it, and a second tap on the same row accepts it.
            if(index >= 0 && index < Inventory.size())
                if(selectedIndex != index)
                    selectedIndex = index;
                else
                    onAccept();
        }
    }

    /**
     * Total scroll range is the height of all rows minus the visible height plus 2; 5 rows with
     * listHeight 115 give 265 - 115 + 2 = 152.
     */
    public final void updateScroll()
    {
        final int space = 2;
        int total = Inventory.size() * rowHeight - listHeight + space;
        scroll = new ScrollController(originX + 20, originY + GameState.buttonHeight, slotWidth - 40, listHeight, 0, 0, total, true);
        // Scrolls so the bottom of the selected row sits at mid-list; selectedIndex 2 with
        // listHeight 115 gives 159 - 57 = 102.
        scroll.setOffset((selectedIndex + 1) * rowHeight - listHeight / 2);

    }


    public static void cinitclone()
    {
    }

    /**
     * Drops the static reference so a later dialog starts from a fresh instance.
     */
    public static void clears()
    {
        instance = null;
    }
}
