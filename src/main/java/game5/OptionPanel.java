/*
 * Runs a small modal settings dialog with four focus rows: a mode selector, a grid of qualifying
 * skill items that can each be switched on or off, a checkbox toggle, and a confirm button. init
 * builds the static options table from PlayerData.skillItems and lays out the box, while paint
 * derives every row position from rowHeight and the number of icon rows. Keys move the focus
 * through state 0 to 3 in handleInput and change values in moveSelection, and updateTouch
 * hit-tests the same rows from the same geometry. Confirm (action 9) writes mode, item and toggle
 * choices into PlayerData, calls OptionStore.apply, and sets closing so the next update finishes
 * the dialog.
 */
package game5;

public final class OptionPanel extends MessageBox
{

    // each row holds an item id and its enabled flag (1 = enabled)
    public static short options[][];
    /**
     * Index into options of the icon under the key cursor while state is 1.
     */
    private int selectedIndex;
    private MenuItem actionButton;
    /**
     * Index into Strings.modeNames; it selects the mode label and the hint text.
     */
    private int mode;
    private int toggle;
    private int rowHeight;
    private int labelWidth;
    private int valueOffset;

    static
    {
        // Registers the class under id 10, then runs the empty static hook.
        Static.regClass(10);
        cinitclone();
    }

    public final void applyOption(int i, int j)
    {
        switch(i)
        {
        case 9: // '\t'
            closing = true;
            // Mode 0 stores setting 1 and mode 1 stores setting 2. An active mode of the other
            // value is switched to match, while any other mode clears both to -1.
            if(mode == 0)
            {
                PlayerData.modeSetting = 1;
                if(PlayerData.activeMode == 2)
                    PlayerData.activeMode = 1;
            } else
            if(mode == 1)
            {
                PlayerData.modeSetting = 2;
                if(PlayerData.activeMode == 1)
                    PlayerData.activeMode = 2;
            } else
            {
                PlayerData.modeSetting = -1;
                PlayerData.activeMode = -1;
            }
            // itemsEnabled becomes 1 if at least one option is still enabled and 0 if all are off.
            // Without options it keeps its previous value.
            if(options != null)
            {
                PlayerData.itemsEnabled = 0;
                for(int k = 0; k < options.length; k++)
                    if(options[k][1] == 1)
                        PlayerData.itemsEnabled = 1;

            }
            PlayerData.toggleSetting = (byte)toggle;
            // Settings are written to PlayerData before OptionStore.apply, and closing makes the
            // next update call finish.
            OptionStore.apply();
            break;

        default:
            // Actions other than 9 are ignored and not passed to the superclass.
            return;
        }
    }

    public final void init()
    {
        super.textRenderer = Fonts.textRenderer;
        layoutItems();
        menuItems = new ObjectList();
        actionButton = new MenuItem(Strings.confirmLabel, 9, this);
        menuItems.add(actionButton);
        // The box is the screen width, capped at 180 px.
        width = GameCanvas.screenWidth;
        if(width > 180)
            width = 180;
        boxWidth = width;
        sideWidth = 5;
        rowHeight = 28;
        iconSize = 24;
        height = 160;
        // Sized to the whole skill list, so every qualifying item fits.
        short aword0[] = new short[PlayerData.skillItems.size()];
        int i = 0;
        for(int j = 0; j < PlayerData.skillItems.size(); j++)
        {
            SkillItem itemskill;
            // Only skill items with requiredLevel of at least 0 and kind 2 qualify; i counts how
            // many were copied.
            if((itemskill = (SkillItem)PlayerData.skillItems.get(j)).requiredLevel < 0 || itemskill.kind != 2)
                continue;
            aword0[i] = itemskill.itemId;
            i++;
        }

        if(i == 0)
            options = null;
        else
        {
            options = new short[i][];
            for(int l = 0; l < options.length; l++)
            {
                options[l] = new short[2];
                options[l][0] = aword0[l];
                options[l][1] = 1;
            }

        }
        // More than three items add one extra rowHeight to the box for the second icon row.
        if(i > 3)
            height += rowHeight;
        left = GameCanvas.halfWidth - width / 2;
        // Centres the box, raised 5 px.
        top = (GameCanvas.halfHeight - height / 2) - 5;
        selectedIndex = 0;
        toggle = PlayerData.toggleSetting;
        // The label widths place values to the right of the Mode and Items labels in both paint
        // and updateTouch.
        labelWidth = super.textRenderer.stringWidth(Strings.modeLabel);
        valueOffset = super.textRenderer.stringWidth(Strings.itemsLabel);
        setFocus(-2, false);
    }

    public final void paint(Painter painter)
    {
        GameState3.resetGraphics(painter);
        int um = top;
        int k = left + 15;
        drawPanel(painter, GameCanvas.halfWidth - sideWidth / 2, um, sideWidth, height, 0);
        painter.setClip(GameCanvas.halfWidth - sideWidth / 2, 0, sideWidth, GameCanvas.screenHeight);
        um += 12;
        painter.setColor(-805042);
        painter.fillRoundRect(left + 10, um, width - 20, 16, 4, 4);
        um += 3;
        Assets.drawTitle(painter, Strings.optionsTitle, left + width / 2, um, 2, 6, 5);
        int i = 0;
        // Extra icon rows beyond the first, at three icons per row. For example, 5 options give (5
        // - 1) / 3 = 1 extra row.
        if(options != null)
            i = (options.length - 1) / 3;
        um += rowHeight;
        if(GameState3.isKeyMode() && state < 3)
        {
            int h = rowHeight;
            // The focus frame starts a quarter row above the text of the row for state. State 1
            // grows to cover every icon row, and state 2 moves down past the extra icon rows.
            int y = ((um - rowHeight / 4) - 1) + state * rowHeight;
            if(state == 1)
            {
                h = rowHeight * (i + 1);
            }
            if(state == 2)
            {
                y = ((um - rowHeight / 4) - 1) + (state + i) * rowHeight;
            }
            drawFrame(painter, left, y, width, h);
        }
        Fonts.titleFont.drawString(painter, Strings.modeLabel, k, um, 0);
        Assets.drawLabel(painter, (new StringBuffer()).append(" ").append(Strings.modeNames[mode]).toString(), k + labelWidth, um, 0, (byte)0, (byte)7);
        um += rowHeight;
        Fonts.titleFont.drawString(painter, Strings.itemsLabel, k, um, 0);
        if(options != null)
        {
            for(int j = 0; j < options.length; j++)
            {
                Item skillitem = SkillItem.findById(options[j][0]);
                // Icons fill three columns spaced iconSize + 8 apart. With iconSize 24, j = 4
                // lands in column 1, 32 px right, and row 1, one rowHeight lower.
                int x = ((k + valueOffset) + iconSize / 2) + (iconSize + 8) * (j % 3);
                int y = (um + iconSize / 4) + (j / 3) * rowHeight;
                // The key-selected icon gets a light box with a one-pixel border around a dark
                // fill.
                if(state == 1 && selectedIndex == j)
                {
                    painter.setColor(-1);
                    painter.fillRect((x - rowHeight / 2) - 1, (y - rowHeight / 2) - 1, rowHeight + 1, rowHeight);
                    painter.setColor(0);
                    painter.fillRect(x - rowHeight / 2, y - rowHeight / 2, (rowHeight - 2) + 1, rowHeight - 2);
                }
                SkillItem.drawItemIcon(painter, x, y, skillitem.typeId, skillitem.kindTag);
                // Disabled entries (flag 0) are drawn with checkIcon on top.
                if(options[j][1] == 0)
                    Assets.checkIcon.paintFrame(0, x, y, 0, 3, painter);
            }

        } else
        {
            Fonts.bodyFont.drawString(painter, (new StringBuffer()).append(" ").append(Strings.noItemsText).toString(), k + valueOffset, um, 0);
        }
        // Skips past all icon rows so the checkbox sits below the grid however many rows it uses.
        um += rowHeight * (i + 1);
        painter.drawImage(Assets.checkboxImage, k + 5, um + 5, 3);
        if(toggle == 1)
            Assets.checkmark.paintFrame(2, k + 5, um + 5, 0, 3, painter);
        Fonts.titleFont.drawString(painter, Strings.toggleLabel, k + 15, um, 0);
        drawHelp(painter);
        if(menuItems != null)
        {
            for(int l = 0; l < menuItems.size(); l++)
            {
                MenuItem menuitem;
                (menuitem = (MenuItem)menuItems.get(l)).draw(painter, menuitem.posX, menuitem.posY);
            }

        }
    }

    public final void drawFrame(Painter gfx, int x, int y, int w, int h)
    {
        gfx.setColor(-2458);
        // The frame is inset by sideWidthMargin on both the left and right.
        gfx.drawRect(x + sideWidthMargin, y, w - (sideWidthMargin << 1), h);
    }

    public final void update()
    {
        resetCounters();
        // A confirm in the previous frame ends the dialog here, before input is read again.
        if(closing)
        {
            finish();
            return;
        }
        updateScroll();
        if(GameState3.isKeyMode())
        {
            handleInput();
        }
        updateTouch();
        if(GameState3.isKeyMode())
        {
            // The confirm button shows as hovered only while key focus is on row 3.
            if(state == 3)
            {
                actionButton.hovered = true;
                return;
            }
            actionButton.hovered = false;
        }
    }

    public final void handleInput()
    {
        if(GameState3.isKeyPressed(1))
        {
            // Keys 1 and 3 step the focus row down to 0 or up to 3. Keys 0 and 2 change the value
            // of the focused row.
            if(state > 0)
                state--;
            GameState3.consumeKey(1);
        } else
        if(GameState3.isKeyPressed(3))
        {
            if(state < 3)
                state++;
            GameState3.consumeKey(3);
        } else
        if(GameState3.isKeyPressed(0))
        {
            moveSelection(-1);
            GameState3.consumeKey(0);
        } else
        if(GameState3.isKeyPressed(2))
        {
            moveSelection(1);
            GameState3.consumeKey(2);
        } else
        if(GameState3.keyStates[5])
        {
            GameState3.resetKey(5);
            // On the items row the action key flips the selected entry. The hint uses
            // hintMessages[3] after disabling and hintMessages[4] after enabling, followed by the
            // item's lockState.
            if(state == 1)
            {
                if(options != null)
                {
                    if(options[selectedIndex][1] == 0)
                        options[selectedIndex][1] = 1;
                    else
                        options[selectedIndex][1] = 0;
                    Item item;
                    if((item = SkillItem.findById(options[selectedIndex][0])) != null)
                        showHint((new StringBuffer()).append(Strings.hintMessages[3 + options[selectedIndex][1]]).append(item.lockState).toString());
                }
            } else
            if(state == 3 && menuItems != null && super.selected < menuItems.size())
                ((MenuItem)menuItems.get(super.selected)).activate();
        }
        clampSelection();
    }

    private void moveSelection(int i)
    {
        Item item;
        if(state == 0)
        {
            // Key movement clamps the mode to the ends of modeNames, whereas a touch wraps it
            // around.
            mode += i;
            if(mode < 0)
                mode = 0;
            if(mode >= Strings.modeNames.length)
                mode = Strings.modeNames.length - 1;
            String s = Strings.hintMessages[mode];
            // The mode 1 hint has the first skill item's lockState appended.
            if(mode == 1 && (item = (SkillItem)PlayerData.skillItems.get(0)) != null)
                s = (new StringBuffer()).append(s).append(item.lockState).toString();
            showHint(s);
        } else
        if(state == 1)
        {
            if(options != null)
            {
                selectedIndex += i;
                if(selectedIndex < 0)
                    selectedIndex = 0;
                if(selectedIndex >= options.length)
                    selectedIndex = options.length - 1;
            }
        } else
        if(state == 2)
        {
            // On the toggle row either direction flips the value.
            if(toggle == 0)
                toggle = 1;
            else
                toggle = 0;
            showHint(Strings.toggleMessage);
        }
    }

    public final void updateTouch()
    {
        int um = top;
        int em = left + 15;
        // The touch rows start 15 + iconSize - iconSize / 4 below top, which is 33 px with
        // iconSize 24. Each following row starts one rowHeight lower, and the items row spans i +
        // 1 rows.
        int y = um + (15 + iconSize - iconSize / 4);
        if(GameState3.touchPending)
        {
            if(GameState3.isTouchInside(em + 10, y, width, rowHeight))
            {
                mode++;
                if(mode >= Strings.modeNames.length)
                    mode = 0;
                String s = Strings.hintMessages[mode];
                // Clearing touchPending marks the touch as handled.
                GameState3.touchPending = false;
                Item item;
                if(mode == 1 && (item = (SkillItem)PlayerData.skillItems.get(0)) != null)
                    s = (new StringBuffer()).append(s).append(item.lockState).toString();
                showHint(s);
            }
            int i = 0;
            if(options != null)
                i = (options.length - 1) / 3;
            if(GameState3.isTouchInside(em + 10, y + rowHeight, width, rowHeight * (i + 1)) && options != null)
            {
                if(options != null)
                {
                    for(int j = 0; j < options.length; j++)
                        if(GameState3.isTouchInside(((em + valueOffset) + (iconSize + 8) * (j % 3)) - 4, (y + rowHeight) - iconSize / 4 + (j / 3) * rowHeight, rowHeight + 8, rowHeight))
                        {
                            if(options[j][1] == 0)
                                options[j][1] = 1;
                            else
                                options[j][1] = 0;
                            Item item1;
                            if((item1 = SkillItem.findById(options[j][0])) != null)
                                showHint((new StringBuffer()).append(Strings.hintMessages[3 + options[j][1]]).append(item1.lockState).toString());
                        }

                }
                GameState3.touchPending = false;
            }
            // The toggle row lies directly below all icon rows, matching the checkbox position in
            // paint.
            if(GameState3.isTouchInside(em, y + rowHeight + rowHeight * (i + 1), width, rowHeight))
            {
                if(toggle == 0)
                    toggle = 1;
                else
                    toggle = 0;
                showHint(Strings.toggleMessage);
                GameState3.touchPending = false;
            }
        }
        super.updateTouch();
    }

    public static void cinitclone()
    {
    }

    public static void clears()
    {
        // Drops the shared options table; init rebuilds it.
        options = null;
    }

}
