/*
 * Settings dialog with four focus rows: an option choice (0), a grid of equipped type-2 skills
 * that can each be toggled (1), a sound checkbox (2) and a confirm button (3). init must run
 * first: it builds the static items table from PlayerData.skills and lays the panel out centered
 * on screen. Each update sends key input through handleInput and changeSelection and taps through
 * updateInput, and all of these edit the same selectedOption, items and soundOn fields that paint
 * draws. Confirming raises event 9 in onEvent, which copies those fields into PlayerData and saves
 * them with Account.saveSettings.
 */
package game10;

public final class SettingsPanel extends MenuScreen3
{

    /**
     * Starts on the first option, with the sound flag off and the first item selected; init later
     * overwrites soundOn from PlayerData.lastStance.
     */
    public SettingsPanel()
    {
        selectedOption = 0;
        soundOn = 0;
        selectedItem = 0;
    }

    /**
     * Only event 9 is handled, the code given to the confirm button in init; it closes the panel
     * and writes the choices back.
     */
    public void onEvent(int eventType, int eventData)
    {
        switch(eventType)
        {
        default:
            break;

        case 9: // '\t'
            // Setting closing makes the next update run fadeOut instead of input handling.
            closing = true;
            // Option 0 maps to default state 1 and option 1 to 2; a current state holding the
            // other value is switched over, and any other current state is kept. Any option past 1
            // sets both to -1.
            if(selectedOption == 0)
            {
                PlayerData.defaultState = 1;
                if(PlayerData.state == 2)
                    PlayerData.state = 1;
            } else
            if(selectedOption == 1)
            {
                PlayerData.defaultState = 2;
                if(PlayerData.state == 1)
                    PlayerData.state = 2;
            } else
            {
                PlayerData.defaultState = -1;
                PlayerData.state = -1;
            }
            // moveMode becomes 1 if at least one item is still enabled and 0 if all were toggled
            // off; with no items it keeps its previous value.
            if(items != null)
            {
                PlayerData.moveMode = 0;
                for(int i = 0; i < items.length; i++)
                    if(items[i][1] == 1)
                        PlayerData.moveMode = 1;

            }
            // soundOn (0 or 1) is stored in lastStance, where init reads it back.
            PlayerData.lastStance = (byte)soundOn;
            Account.saveSettings();
            break;
        }
    }

    public void init()
    {
        font = Fonts.TextRenderer;
        initBase();
        // The confirm button is the only child; update marks it hovered when focus is 3, and
        // handleInput activates it on fire.
        children = new ObjectList();
        optionButton = new MenuButton(Strings.labelConfirm, 9, this);
        children.add(optionButton);
        // Width is capped at 180 pixels, so on a 240-wide screen the panel is 180 wide and is
        // centered by panelLeft below.
        panelWidth = GameCanvas.screenWidth;
        if(panelWidth > 180)
            panelWidth = 180;
        contentWidth = panelWidth;
        barWidth = 5;
        rowHeight = 28;
        cellWidth = 24;
        panelHeight = 160;
        int itemCount = 0;
        // Scratch buffer sized to the skill list, so every equipped type-2 skill fits.
        short ab[] = new short[PlayerData.skills.size()];
        for(int j = 0; j < PlayerData.skills.size(); j++)
        {
            EquipItem item;
            // Only skills with a non-negative equipSlot and type 2 are collected, in list order.
            if((item = (EquipItem)PlayerData.skills.get(j)).equipSlot >= 0 && item.type == 2)
            {
                ab[itemCount] = item.itemId;
                itemCount++;
            }
        }

        // With no matching skills items is null, and paint shows the
        // no-items text.
        items = null;
        if(itemCount > 0)
        {
            items = new short[itemCount][];
            for(int k = 0; k < items.length; k++)
            {
                // Each row holds the item id and an enabled flag, and every row starts enabled.
                items[k] = new short[2];
                items[k][0] = ab[k];
                items[k][1] = 1;
            }
        }
        // More than three items need a second grid row, so the panel grows by one row height.
        if(itemCount > 3)
            panelHeight += rowHeight;
        panelLeft = GameCanvas.halfWidth - panelWidth / 2;
        // Centered vertically and lifted 5 pixels; with a half-height of 160 and panelHeight 160,
        // top is 75.
        top = GameCanvas.halfHeight - panelHeight / 2 - 5;
        selectedItem = 0;
        soundOn = PlayerData.lastStance;
        // These label widths place the option value after its label and the item grid after the
        // items label.
        labelWidth = font.measure(Strings.labelOptions);
        priceOffset = font.measure(Strings.labelItems);
        setSelection(-2, false);
    }

    public void paint(Painter g)
    {
        GameState2.begin(g);
        int localTop = top;
        int textLeft = panelLeft + 15;
        drawBackground(g, GameCanvas.halfWidth - barWidth / 2, localTop, barWidth, panelHeight, 0);
        g.setClip(GameCanvas.halfWidth - barWidth / 2, 0, barWidth, GameCanvas.screenHeight);
        localTop += 12;
        g.setColor(0xfff3b74e);
        g.fillRoundRect(panelLeft + 10, localTop, panelWidth - 20, 16, 4, 4);
        localTop += 3;
        Assets.drawTitle(g, Strings.titleText, panelLeft + panelWidth / 2, localTop, 2, 6, 5);
        int markerColor = 0;
        // itemCount is length minus one, so itemCount / 3 + 1 is the number of grid rows: 3 items
        // give 1 row, 4 give 2, and no items give 1.
        int itemCount = items != null ? items.length - 1 : 0;
        int rowY = localTop + rowHeight;
        // The highlight band is drawn only when wasTapped holds. For the items row it spans every
        // grid row, and for the sound row it is pushed down by the extra grid rows.
        if(GameState2.wasTapped() && focus < 3)
        {
            int frameHeight = rowHeight;
            int frameY = (rowY - rowHeight / 4) - 1 + focus * rowHeight;
            if(focus == 1)
                frameHeight = rowHeight * (itemCount / 3 + 1);
            if(focus == 2)
                frameY = (rowY - rowHeight / 4) - 1 + (focus + itemCount / 3) * rowHeight;
            drawPanel(g, panelLeft, frameY, panelWidth, frameHeight);
        }
        Fonts.headingFont.drawText(g, Strings.labelOptions, textLeft, rowY, 0);
        Assets.drawText(g, (new StringBuffer(" ")).append(Strings.optionNames[selectedOption]).toString(), textLeft + labelWidth, rowY, 0, (byte)0, (byte)7);
        rowY += rowHeight;
        Fonts.headingFont.drawText(g, Strings.labelItems, textLeft, rowY, 0);
        if(items != null)
        {
            for(int i = 0; i < items.length; i++)
            {
                Item gi = EquipItem.findItem(items[i][0]);
                // Items are laid out three per row, 32 pixels apart (cellWidth plus 8), so item 4
                // sits in column 1 of row 1.
                int col = i % 3;
                int row = i / 3;
                int x = textLeft + priceOffset + cellWidth / 2 + (cellWidth + 8) * col;
                int y = rowY + cellWidth / 4 + row * rowHeight;
                // The selected cell gets a white outer and a black inner outline, only while focus
                // is on the items row.
                if(focus == 1 && selectedItem == i)
                {
                    g.setColor(0xffffffff);
                    g.drawRect((x - rowHeight / 2) - 1, (y - rowHeight / 2) - 1, rowHeight + 1, rowHeight);
                    g.setColor(0);
                    g.drawRect(x - rowHeight / 2, y - rowHeight / 2, rowHeight - 2 + 1, rowHeight - 2);
                }
                EquipItem.drawItemIcon(g, x, y, gi.iconId, gi.usage);
                // Disabled items are overlaid with the unchecked icon.
                if(items[i][1] == 0)
                    Assets.uncheckedIcon.draw(0, x, y, 0, 3, g);
            }

        } else
        {
            Fonts.smallFont.drawText(g, (new StringBuffer(" ")).append(Strings.textNoItems).toString(), textLeft + priceOffset, rowY, 0);
        }
        // Advances past all grid rows so the sound row sits below the last one.
        rowY += rowHeight * (itemCount / 3 + 1);
        g.drawImage(Assets.cursorImage, textLeft + 5, rowY + 5, 3);
        if(soundOn == 1)
            Assets.checkedIcon.draw(2, textLeft + 5, rowY + 5, 0, 3, g);
        Fonts.headingFont.drawText(g, Strings.labelSound, textLeft + 15, rowY, 0);
        drawHeader(g);
        if(children == null)
            return;
        for(int i = 0; i < children.size(); i++)
        {
            MenuButton item;
            (item = (MenuButton)children.get(i)).drawAt(g, item.x, item.y);
        }

    }

    /**
     * Fills the band behind the focused row, inset by margin on both sides.
     */
    public void drawPanel(Painter g, int x, int y, int w, int h)
    {
        g.setColor(0xfffff666);
        g.fillRect(x + margin, y, w - (margin << 1), h);
    }

    public void update()
    {
        // While closing, only fadeOut runs, so no input changes the settings after confirm.
        resetInput();
        if(closing)
        {
            fadeOut();
            return;
        }
        updateAnim();
        // Key handling runs only when wasTapped holds, while touch handling in updateInput runs on
        // every update.
        if(GameState2.wasTapped())
            handleInput();
        updateInput();
        if(!GameState2.wasTapped())
            return;
        if(focus == 3)
            optionButton.hovered = true;
        else
            optionButton.hovered = false;

    }

    /**
     * Up and down move focus through 0 to 3 and stop at the ends. Left and right go to
     * changeSelection, and fire toggles the selected item or activates the button. One key is
     * handled per call, and layoutList runs afterwards in every case.
     */
    public void handleInput()
    {
        if(GameState2.keyDown(1))
        {
            if(focus > 0)
                focus--;
            GameState2.consumeKey(1);
        } else
        if(GameState2.keyDown(3))
        {
            if(focus < 3)
                focus++;
            GameState2.consumeKey(3);
        } else
        if(GameState2.keyDown(0))
        {
            changeSelection(-1);
            GameState2.consumeKey(0);
        } else
        if(GameState2.keyDown(2))
        {
            changeSelection(1);
            GameState2.consumeKey(2);
        } else
        if(GameState2.keys[5])
        {
            GameState2.clearKey(5);
            if(focus == 1)
            {
                if(items != null)
                {
                    // Toggles the flag between 1 and 0, then shows optionMessages[3] or [4],
                    // chosen by the new flag, followed by the item's name.
                    if(items[selectedItem][1] == 0)
                        items[selectedItem][1] = 1;
                    else
                        items[selectedItem][1] = 0;
                    Item gi;
                    if((gi = EquipItem.findItem(items[selectedItem][0])) != null)
                        showMessage((new StringBuffer(String.valueOf(Strings.optionMessages[3 + items[selectedItem][1]]))).append(gi.baseName).toString());
                }
            } else
            if(focus == 3 && children != null && cursorIndex < children.size())
                ((MenuButton)children.get(cursorIndex)).activate();
        }
        layoutList();
    }

    /**
     * delta is -1 or +1, from the left and right keys.
     */
    private void changeSelection(int delta)
    {
        if(focus == 0)
        {
            // Keys stop at both ends of optionNames, unlike taps in updateInput, which wrap
            // around.
            selectedOption += delta;
            if(selectedOption < 0)
                selectedOption = 0;
            if(selectedOption >= Strings.optionNames.length)
                selectedOption = Strings.optionNames.length - 1;
            String msg = Strings.optionMessages[selectedOption];
            Item renderer;
            // For option 1, the name of the first entry in PlayerData.skills is appended to the
            // message.
            if(selectedOption == 1 && (renderer = (EquipItem)PlayerData.skills.get(0)) != null)
                msg = (new StringBuffer(String.valueOf(msg))).append(renderer.baseName).toString();
            showMessage(msg);
        } else
        if(focus == 1)
        {
            if(items != null)
            {
                selectedItem += delta;
                if(selectedItem < 0)
                    selectedItem = 0;
                if(selectedItem >= items.length)
                    selectedItem = items.length - 1;
            }
        } else
        if(focus == 2)
        {
            // Either direction toggles the sound flag, so delta is ignored here.
            if(soundOn == 0)
                soundOn = 1;
            else
                soundOn = 0;
            showMessage(Strings.soundToggleMessage);
        }
    }

    /**
     * Handles taps by hit-testing the rows that paint draws: the option row, the item grid and the
     * sound row. Each hit clears GameState2.tapped before the base class sees the input.
     */
    public void updateInput()
    {
        int localTop = top;
        int textLeft = panelLeft + 15;
        // With cellWidth 24 this is top + 33, so the touch area starts about ten pixels above the
        // option text drawn at top + 43.
        int rowY = localTop + (15 + cellWidth - cellWidth / 4);
        if(GameState2.tapped)
        {
            if(GameState2.inRect(textLeft + 10, rowY, panelWidth, rowHeight))
            {
                // A tap cycles forward and wraps, so from the last option it returns to 0.
                selectedOption++;
                if(selectedOption >= Strings.optionNames.length)
                    selectedOption = 0;
                String msg = Strings.optionMessages[selectedOption];
                GameState2.tapped = false;
                Item renderer;
                if(selectedOption == 1 && (renderer = (EquipItem)PlayerData.skills.get(0)) != null)
                    msg = (new StringBuffer(String.valueOf(msg))).append(renderer.baseName).toString();
                showMessage(msg);
            }
            int itemCount = 0;
            itemCount = items != null ? items.length - 1 : 0;
            // Same row count as in paint: itemCount / 3 + 1.
            int rowCount = itemCount / 3 + 1;
            if(GameState2.inRect(textLeft + 10, rowY + rowHeight, panelWidth, rowHeight * rowCount) && items != null)
            {
                if(items != null)
                {
                    for(int i = 0; i < items.length; i++)
                    {
                        int col = i % 3;
                        int row = i / 3;
                        int x = textLeft + priceOffset + (cellWidth + 8) * col;
                        int y = rowY + rowHeight - cellWidth / 4 + row * rowHeight;
                        // Each cell's hit box is rowHeight + 8 wide, starts 4 pixels left of the
                        // cell and is one row high.
                        if(!GameState2.inRect(x - 4, y, rowHeight + 8, rowHeight))
                            continue;
                        if(items[i][1] == 0)
                            items[i][1] = 1;
                        else
                            items[i][1] = 0;
                        Item gi;
                        if((gi = EquipItem.findItem(items[i][0])) != null)
                            showMessage((new StringBuffer(String.valueOf(Strings.optionMessages[3 + items[i][1]]))).append(gi.baseName).toString());
                    }

                }
                GameState2.tapped = false;
            }
            // Skips the option row and every grid row to reach the sound row.
            rowY += rowHeight + rowCount * rowHeight;
            if(GameState2.inRect(textLeft, rowY, panelWidth, rowHeight))
            {
                if(soundOn == 0)
                    soundOn = 1;
                else
                    soundOn = 0;
                showMessage(Strings.soundToggleMessage);
                GameState2.tapped = false;
            }
        }
        super.updateInput();
    }

    public static void cinitclone()
    {
    }

    /**
     * items is static, so it survives from one panel to the next; clears drops it.
     */
    public static void clears()
    {
        items = null;
    }

    private MenuButton optionButton;
    private int soundOn;
    private int selectedOption;
    private int selectedItem;
    private int labelWidth;
    private int priceOffset;
    // each entry: [0] item id, [1] 1 when enabled, 0 when disabled
    public static short items[][] = null;
    private int rowHeight;

    static 
    {
        // Registers this class under id 10 when the class loads.
        Static.regClass(10);
        cinitclone();
    }
}
