/*
 * A panel that combines items. setup places the result slot, items[0], on the right and the
 * ingredient slots in a column on the left, with quantity, confirm and close buttons. The quantity
 * comes from a numeric Dialog opened by button 3 and read back by button 2, and confirm sends an
 * item request. selectItem switches state to 1, and each onCancel call then advances an animation:
 * effects fly from each ingredient to the result, after which state 2 offers continue and close.
 * Input is ignored in state 1.
 */
package game4;

public final class TradeManager extends NavigableScreen
{

    /**
     * Slot 0 holds the result and later slots hold the ingredients. positions uses the same
     * indices.
     */
    private Item items[];
    /**
     * Vertical pitch between ingredient slots.
     */
    private int itemY;
    /**
     * positions[k] holds the left x and top y of slot k's frame.
     */
    private int positions[][];
    private Dialog choiceDialog;
    /**
     * The buttons that handleInput cycles through and paint draws. retryButton joins only once the
     * animation ends.
     */
    private ObjectList buttons;
    /**
     * Effect actors painted above the panel and removed by onCancel once finished.
     */
    private ObjectList effects = new ObjectList("ScreenJoinItem.vecEff");
    private Button closeButton;
    private Button confirmButton;
    private Button firstButton;
    private Button retryButton;
    private int panelWidth;
    private int iconSize;
    private int panelHeight;
    private int panelX;
    private int panelY;
    /**
     * Index into buttons of the key-navigation selection.
     */
    private int selectedIndex;
    private String[] descLines;
    /**
     * Multiplier shown on every drawn count and sent with the confirm request. setup and the
     * animation reset it to 1.
     */
    private short quantity = 1;
    public static TradeManager instance;
    /**
     * 0 while choosing, 1 while animating, 2 after the result is shown.
     */
    private int state = 0;
    /**
     * animTicks counts onCancel calls in state 1. An animEndTick of 0 means the ingredient effects
     * have not been launched yet.
     */
    private int animTicks = 0;
    private int animEndTick = 0;

    static 
    {
        Static.regClass(39);
        cinitclone();
    }

    /**
     * An empty list is ignored and the previous layout kept. Panel width is clamped to 190–210,
     * and icons are 28 only at the full 210, otherwise 20. Height covers the description plus one
     * line, one itemY per extra item, one button row and 40.
     */
    public final void setup(String text, Item[] list)
    {
        if(list.length == 0)
            return;
        items = list;
        buttons = new ObjectList();
        firstButton = new Button(Strings.quantityLabel, 3, this);
        buttons.add(firstButton);
        confirmButton = new Button(Strings.confirmLabel, 1, this);
        buttons.add(confirmButton);
        closeButton = new Button(Strings.closeLabel, 0, this);
        buttons.add(closeButton);
        retryButton = new Button(Strings.continueLabel, 4, this);
        panelWidth = GameCanvas.scaledWidth;
        if(panelWidth > 210)
            panelWidth = 210;
        if(panelWidth < 190)
            panelWidth = 190;
        itemY = 40;
        iconSize = 28;
        if(panelWidth < 210)
            iconSize = 20;
        descLines = Fonts.bodyFont.splitLines(text, panelWidth - 20);
        panelHeight = (descLines.length + 1) * GameState.lineHeight + (list.length - 1) * itemY + Button.defaultHeight + 40;
        if(GameState.isKeyNavigation())
            panelHeight += Button.defaultHeight;
        panelX = GameCanvas.halfWidth - panelWidth / 2;
        panelY = GameCanvas.halfHeight - panelHeight / 2 - 5;
        int i = panelX + panelWidth / 2;
        int j = panelY + (descLines.length + 1) * GameState.lineHeight + 15;
        // Ingredients sit a quarter width left of centre at j+20, j+60 and so on. The result sits
        // a quarter width right of centre, level with the middle of that column. With 3 items the
        // ingredients are at j+20 and j+60 and the result is at j+40.
        positions = ArrayUtil.newGrid(list.length, 2);
        positions[0][0] = (i + panelWidth / 4) - iconSize / 2;
        positions[0][1] = j + ((list.length - 1) * itemY) / 2;
        for(int k = 1; k < list.length; k++)
        {
            positions[k][0] = (i - panelWidth / 4) - iconSize / 2;
            positions[k][1] = j + (k - 1) * itemY + itemY / 2;
        }

        selectedIndex = 0;
        // Under key navigation the row is raised one button height, the close button becomes a
        // labelled button below it, and it is also the cancel command. Otherwise close is an icon
        // at the top-right.
        if(!GameState.isKeyNavigation())
        {
            firstButton.place((panelX + panelWidth / 2) - Button.defaultWidth / 2 - 10, (panelY + panelHeight) - Button.defaultHeight / 2 - 5, null, firstButton.label);
            confirmButton.place(panelX + panelWidth / 2 + Button.defaultWidth / 2 + 10, (panelY + panelHeight) - Button.defaultHeight / 2 - 5, null, confirmButton.label);
            closeButton.place(panelX + panelWidth - 10, panelY + 20, ActorBase.closeIcon, "");
        } else
        {
            firstButton.place((panelX + panelWidth / 2) - Button.defaultWidth / 2 - 10, (panelY + panelHeight) - Button.defaultHeight / 2 - 10 - Button.defaultHeight, null, firstButton.label);
            firstButton.hovered = true;
            confirmButton.place(panelX + panelWidth / 2 + Button.defaultWidth / 2 + 10, (panelY + panelHeight) - Button.defaultHeight / 2 - 10 - Button.defaultHeight, null, confirmButton.label);
            firstButton.hovered = true;
            closeButton.place(panelX + panelWidth / 2, ((panelY + panelHeight) + Button.defaultHeight / 2) - 10 - Button.defaultHeight, null, closeButton.label);
            cancelCommand = closeButton;
        }
        state = 0;
        quantity = 1;
    }

    /**
     * Slot 0 takes the result and is hidden until the animation ends. Ingredient counts are scaled
     * by the result's count in mode 0 and by the chosen quantity otherwise, and the product is
     * cast back to short. The state moves to 1 even when there are no items.
     */
    public final void selectItem(Item item, byte mode)
    {
        if(items != null && items.length > 0)
        {
            items[0] = item;
            items[0].hidden = true;
            for(int i = 1; i < items.length; i++)
                if(mode == 0)
                    items[i].count = (short)(items[i].count * items[0].count);
                else
                    items[i].count = (short)(items[i].count * quantity);

        }
        state = 1;
    }

    /**
     * Id 0 reopens the parent, passing the parent's own parent, or else shows the main screen. Id
     * 1 rejects a quantity of 0 or less, otherwise it sends the request for slot 0 and shows the
     * waiting message. Id 2 turns any text that is not a number, or any value of 0 or less, into
     * 1. Id 4 sends its request with no waiting message. Other ids go to super.
     */
    public final void handleButton(int i, int j)
    {
        switch(i)
        {
        case 0:
            if(super.parent != null)
            {
                super.parent.openFrom(((NavigableScreen)super.parent).parent);
                return;
            } else
            {
                GameState.mainScreen.show();
                return;
            }

        case 1:
            if(quantity <= 0)
            {
                GameState.showMessage(Strings.invalidQuantityMessage);
                return;
            } else
            {
                GameState.hideDialogs();
                GameState.showLoading(Strings.waitingMessage, true);
                Network.getInstance().sendItemRequest((byte)1, (byte)1, items[0].itemId, items[0].type, quantity);
                return;
            }

        case 2:
            if(items[0] == null)
                return;
            int k = 0;
            short value = 0;
            try
            {
                value = (short)Integer.parseInt(choiceDialog.input.getText());
                if(value <= 0)
                    value = 1;
            }
            catch(Exception e)
            {
                value = 1;
            }
            quantity = value;
            GameState.hideDialogs();
            return;

        case 3:
            // Opens a numeric input dialog whose Apply button routes id 2 back to this screen,
            // where its text is read.
            choiceDialog = GameState.showInputDialog(Strings.quantityPrompt, new Button(Strings.applyLabel, 2, 0, this), true, Strings.joinItemTitle);
            GameState.currentDialog = choiceDialog;
            return;

        case 4:
            GameState.hideDialogs();
            Network.getInstance().sendItemRequest((byte)1, (byte)4, (short)0, (byte)0, (short)0);
            return;
        }
        super.handleButton(i, j);
    }

    /**
     * The parent is painted first so the panel overlays it, and drawing is clipped to the panel's
     * column. In state 0 an arrow sits between the columns, level with the result slot's centre.
     * The first frame only loads the image and does not draw it. Each slot frame is always drawn,
     * but its item only when present and not hidden, and the shown count is multiplied by
     * quantity. The clip is reset before the effects so they may extend past the panel.
     */
    public final void paint(ScreenGraphics c)
    {
        if(super.parent != null)
            super.parent.paint(c);
        GameState.resetClip(c);
        int k = panelY;
        paintPanel(c, GameCanvas.halfWidth - panelWidth / 2, k, panelWidth, panelHeight, 0);
        ChatManager.paintAt(c, -ChatManager.originX + 8, -ChatManager.originY + 3);
        c.setClipRect(GameCanvas.halfWidth - panelWidth / 2, 0, panelWidth, GameCanvas.scaledHeight);
        k += 12;
        c.setColor(-2573687);
        c.fillRoundRect(panelX + 10, k, panelWidth - 20, 16, 4, 4);
        k += 3;
        Fonts.headerFont.drawString(c, Strings.joinItemTitle, panelX + panelWidth / 2, k, 2);
        int l = k + GameState.lineHeight;
        for(int i1 = 0; i1 < descLines.length; i1++)
        {
            Fonts.bodyFont.drawString(c, descLines[i1], GameCanvas.scaledWidth / 2, l + 10, 2);
            l += GameState.lineHeight;
        }

        if(state == 0)
        {
            if(Widget.arrowIcon == null)
                Widget.arrowIcon = ImageLoader.load("/interface/muiten.png");
            else
                c.drawImage(Widget.arrowIcon, panelX + panelWidth / 2, positions[0][1] + iconSize / 2, 3);
        }
        for(int j1 = 0; j1 < positions.length; j1++)
        {
            Widget.paintFrame(c, positions[j1][0], positions[j1][1], iconSize, iconSize, (byte)1, 3);
            if(items[j1] != null && !items[j1].hidden)
            {
                items[j1].drawFrame(c, positions[j1][0] + iconSize / 2, positions[j1][1] + iconSize / 2, iconSize - 1);
                items[j1].drawFull(c, positions[j1][0] + iconSize / 2, positions[j1][1] + iconSize / 2, iconSize, 0, items[j1].frameIndex, (short)(items[j1].count * quantity));
            }
        }

        if(buttons != null)
        {
            for(int k1 = 0; k1 < buttons.size(); k1++)
            {
                Button button = (Button)buttons.get(k1);
                button.draw(c, button.posX, button.posY);
            }

        }
        GameState.resetClip(c);
        for(int l1 = 0; l1 < effects.size(); l1++)
        {
            Actor2 actor2 = (Actor2)effects.get(l1);
            if(actor2.frame > -1)
                actor2.paint(c);
        }

    }

    /**
     * Forwards to the parent, and when no dialog is open runs this screen's input and button
     * updates. In state 1, buttons stay cleared until tick 10. Then effect 78 flies from each
     * ingredient centre to the result centre, and the ingredients are hidden.
     */
    public final void onCancel()
    {
        if(super.parent != null)
            super.parent.onCancel();
        if(GameState.currentDialog == null)
        {
            handleInput();
            resetButtons();
        }
        TradeManager widget = this;
        if(widget.state == 1)
        {
            widget.animTicks++;
            if(widget.animEndTick == 0)
            {
                widget.buttons.clear();
                widget.quantity = 1;
                if(widget.animTicks % 10 == 0)
                {
                    for(int j1 = 1; j1 < widget.positions.length; j1++)
                    {
                        widget.effects.add(GameScreen.createEffect((short)78, 0, widget.positions[j1][0] + widget.iconSize / 2, widget.positions[j1][1] + widget.iconSize / 2, widget.positions[0][0] + widget.iconSize / 2, widget.positions[0][1] + widget.iconSize / 2));
                        widget.items[j1].hidden = true;
                    }

                    // The end tick scales with the panel width. For example, at tick 10 with width
                    // 210: 10 + 11 + 105/8 = 34.
                    widget.animEndTick = (widget.animTicks + 11) - 0 + (widget.panelWidth / 2 - 0) / 8;
                }
            } else
            if(widget.animTicks >= widget.animEndTick)
            {
                widget.effects.add(GameScreen.createEffect((short)53, 0, widget.positions[0][0] + widget.iconSize / 2, widget.positions[0][1] + widget.iconSize / 2, widget.positions[0][0] + widget.iconSize / 2, widget.positions[0][1] + widget.iconSize / 2));
                widget.state = 2;
                widget.animTicks = 0;
                widget.animEndTick = 0;
                widget.quantity = 1;
                if(widget.items != null && widget.items.length > 0)
                    widget.items[0].hidden = false;
                widget.buttons.clear();
                widget.selectedIndex = 0;
                if(!GameState.isKeyNavigation())
                {
                    widget.retryButton.place(widget.panelX + widget.panelWidth / 2, (widget.panelY + widget.panelHeight) - Button.defaultHeight / 2 - 5, null, widget.retryButton.label);
                } else
                {
                    widget.retryButton.place((widget.panelX + widget.panelWidth / 2) - Button.defaultWidth / 2 - 10, (widget.panelY + widget.panelHeight) - 10 - Button.defaultHeight, null, widget.retryButton.label);
                    widget.retryButton.hovered = true;
                    widget.closeButton.place(widget.panelX + widget.panelWidth / 2 + Button.defaultWidth / 2 + 10, (widget.panelY + widget.panelHeight) - 10 - Button.defaultHeight, null, widget.closeButton.label);
                }
                widget.buttons.add(widget.retryButton);
                widget.buttons.add(widget.closeButton);
            }
        }
        // Decrementing i after a removal keeps the next actor from being skipped.
        for(int i = 0; i < effects.size(); i++)
        {
            Actor2 actor = (Actor2)effects.get(i);
            actor.update();
            if(actor.finished)
            {
                effects.remove(actor);
                i--;
            }
        }

    }

    /**
     * Keys 0 and 2 move the selection by one. The index is passed to Widget.wrapIndex with size
     * minus 1 as its upper bound. A selected button with an empty label, such as the icon-only
     * close button, sends the selection back to 0. Hover flags are rewritten only when the
     * selection changed. Key 5 clicks the selected button once and is then cleared.
     */
    public final void handleInput()
    {
        if(state == 1)
            return;
        if(buttons != null)
        {
            int i = buttons.size();
            if(GameState.isKeyNavigation() && i > 0)
            {
                int k = selectedIndex;
                if(GameState.isKeyDown(0))
                {
                    selectedIndex--;
                    GameState.clearKeyDown(0);
                } else
                if(GameState.isKeyDown(2))
                {
                    selectedIndex++;
                    GameState.clearKeyDown(2);
                }
                selectedIndex = Widget.wrapIndex(selectedIndex, i - 1, false);
                Button button;
                if((button = (Button)buttons.get(selectedIndex)).label.length() == 0)
                    selectedIndex = 0;
                if(k != selectedIndex && GameState.isKeyNavigation())
                {
                    for(int i1 = 0; i1 < i; i1++)
                    {
                        Button button1 = (Button)buttons.get(i1);
                        if(i1 == selectedIndex)
                            button1.hovered = true;
                        else
                            button1.hovered = false;
                    }

                }
            }
        }
        if(GameState.keyPressed[5])
        {
            GameState.clearKeyPressed(5);
            if(buttons != null && selectedIndex < buttons.size())
            {
                Button button2 = (Button)buttons.get(selectedIndex);
                button2.click();
            }
        }
        checkCommandKeys();
    }

    /**
     * Runs each button's update, except in state 1, when the buttons are cleared.
     */
    public final void resetButtons()
    {
        if(state == 1)
            return;
        if(buttons != null)
        {
            for(int i = 0; i < buttons.size(); i++)
            {
                Button button = (Button)buttons.get(i);
                button.update();
            }

            return;
        }
    }

    public static void cinitclone()
    {
    }

    public static void clears()
    {
        // Drops the static instance reference.
        instance = null;
    }
}
