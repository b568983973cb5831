/*
 * An options panel with three rows: music volume, effects volume and a two-way toggle. Their
 * values live in static fields shared with the rest of the game. Keys move between rows and step
 * the value of the current row. Touch sets a slider from the pointer position or picks a side of
 * the toggle. The single back button sets a logout flag and marks the panel closing, and the next
 * update finishes the close instead of reading input.
 */
package game5;

public final class SettingsScreen extends MessageBox
{
    /**
     * Key input keeps the volumes within 0 to 90 in steps of 10; selectedOption is 0 or 1.
     */
    public static int sfxVolume = 30;
    public static int musicVolume = 30;
    public static int selectedOption = 0;

    public SettingsScreen()
    {
    }

    public final void onButtonClick(int buttonId, int param)
    {
        switch(buttonId)
        {
        case 4:
            Player.logoutPending = true;
            closing = true;
            GameScreen.gameState.summonA = null;
            GameScreen.gameState.summonB = null;
            Refresher.refresh();
            break;
        }
    }

    public final void initialize()
    {
        font = Fonts.font;
        layoutButtons();;
        items = new ObjectList();
        MenuItem menuitem;
        items.add(menuitem = new MenuItem(Strings.backLabel, 4, this));
        super.helpSlot = menuitem;
        super.panelWidth = 160;
        super.innerWidth = super.panelWidth;
        super.divider = 5;
        super.rowHeight = 28;
        // cursorY serves as the panel height here: drawPanel receives it as the height, and itemY
        // centres the panel vertically using half of it.
        super.cursorY = 160;
        super.itemX = Graphics2.halfWidth - super.panelWidth / 2;
        super.itemY = Graphics2.halfHeight - super.cursorY / 2 - 5;
        init(-2, false);
    }

    public final void render(Painter painter)
    {
        Game.drawHud(painter);
        // Local x carries the vertical position and y the horizontal one; x steps down one
        // rowHeight per row.
        int x = super.itemY;
        int y = super.itemX + 30;
        drawPanel(painter, Graphics2.halfWidth - super.divider / 2, x, super.divider, super.cursorY, 0);
        painter.setClip(Graphics2.halfWidth - super.divider / 2, 0, super.divider, Graphics2.screenHeight);
        x += 12;
        painter.setColor(-805042);
        painter.fillRoundedRect(super.itemX + 10, x, super.panelWidth - 20, 16, 4, 4);
        x += 3;
        Assets.drawText(painter, Strings.optionsTitle, super.itemX + super.panelWidth / 2, x, 2, 6, 5);
        x += super.rowHeight;
        // highlight of the selected row
        if (Game.isTouched())
        {
            painter.setColor(-2458);
            painter.fillColorRect(y - super.rowHeight / 2 + super.highlightInset / 2, x - super.rowHeight / 4 - 1 + super.selectedRow * super.rowHeight, 100 + super.rowHeight - super.highlightInset / 2, super.rowHeight);
        }
        painter.drawRegion(ClientState.anchor, 0, 0, 10, 10, 0, y + 4, x + 6, 3);
        // Volumes are stored as 0 to 90 in steps of 10 and passed as is to the slider with a
        // maximum of 100.
        ClientState.drawSlider(painter, (byte)1, musicVolume, 100, y + 10, x, 0, 12, 90, 1, false, 0, false, 0);
        x += super.rowHeight;
        painter.drawRegion(ClientState.anchor, 0, 10, 10, 10, 0, y + 4, x + 6, 3);
        ClientState.drawSlider(painter, (byte)2, sfxVolume, 100, y + 10, x, 0, 12, 90, 1, false, 0, false, 0);
        x += super.rowHeight;
        Fonts.textRenderer.drawText(painter, Strings.toggleLabel, y, x, 0);
        // Cursor positions sit 30 pixels apart, over toggle frame 0 at y + 55 or frame 1 at y +
        // 85.
        painter.drawImage(Assets.cursorIcon, (y + 55) + 30 * selectedOption, x + 6, 3);
        // The first render only loads the shared toggle sprite, so the two frames appear from the
        // next frame on.
        if (MessageBox.toggleSprite == null)
        {
            MessageBox.toggleSprite = new TiledImage(Image.load("/interface/automphp.png"), 20, 20);
        } else{
            MessageBox.toggleSprite.drawFrame(0, y + 55, x + 6, 0, 3, painter);
            MessageBox.toggleSprite.drawFrame(1, y + 85, x + 6, 0, 3, painter);
        }
        drawButtons(painter);
        if (super.items == null)
            return;
        for (int i = 0; i < super.items.size(); i++)
        {
            MenuItem menuitem;
            (menuitem = (MenuItem)super.items.get(i)).render(painter, menuitem.posX, menuitem.posY);
        }
    }

    public final void update()
    {
        resetCounters();;
        if (closing)
        {
            finishClose();
            return;
        }
        updateScroll();;
        // Key input is read only when Game.isTouched() is true, while touch handling runs on every
        // update.
        if (Game.isTouched())
            handleInput();
        handleTouch();
    }

    public final void handleInput()
    {
        // Only one key is handled per update, in the order of this chain. Each key is cleared once
        // used, so a single press acts once.
        if (Game.isPressed(1))
        {
            if (super.selectedRow > 0)
                super.selectedRow--;
            Game.clearKey(1);
        } else
        if (Game.isPressed(3))
        {
            // Rows run from 0 to 2: music, effects, toggle.
            if (super.selectedRow < 2)
                super.selectedRow++;
            Game.clearKey(3);
        } else
        if (Game.isPressed(0))
        {
            adjustValue(-1);
            Game.clearKey(0);
        } else
        if (Game.isPressed(2))
        {
            adjustValue(1);
            Game.clearKey(2);
        } else
        if (Game.keyState[5])
        {
            Game.consumeKey(5);
            if (super.items != null && super.focusIndex < super.items.size())
                ((MenuItem)super.items.get(super.focusIndex)).activate();
        }
        super.resetInput();
    }

    private void adjustValue(int direction)
    {
        if (super.selectedRow == 0)
        {
            // Each step is 10, clamped to 0 to 90: music at 90 stepped up reaches 100 and is held
            // at 90.
            musicVolume += direction * 10;
            if (musicVolume > 90)
                musicVolume = 90;
            if (musicVolume < 0)
                musicVolume = 0;
            showMessage(Strings.optionLabels[0] + musicVolume + "%");
        } else
        if (super.selectedRow == 1)
        {
            sfxVolume += direction * 10;
            if (sfxVolume > 90)
                sfxVolume = 90;
            if (sfxVolume < 0)
                sfxVolume = 0;
            showMessage(Strings.optionLabels[1] + sfxVolume + "%");
        } else
        if (super.selectedRow == 2)
        {
            // The direction is ignored on the toggle row: any left or right press flips between 0
            // and 1, since 2 wraps to 0.
            selectedOption++;
            if (selectedOption > 1)
                selectedOption = 0;
            showMessage(Strings.optionLabels[2 + selectedOption]);
        }
    }

    public final void handleTouch()
    {
        int i = super.itemY;
        int j = super.itemX + 30;
        // With rowHeight 28, k is itemY + 36, the top of the music row's hit area. The effects row
        // lies one rowHeight lower and the toggle row two.
        int k = i + (15 + super.rowHeight) - super.rowHeight / 4;
        if (Game.isInside(j + 10, k, 90, super.rowHeight))
        {
            if (Game.pointerPressed || Game.pointerHeld)
            {
                // The pointer offset into the 90-pixel slider becomes tens at 9 pixels per step.
                // For example, 50 pixels in gives (50 + 5) / 9 = 6, so 60, which is passed to
                // Assets.sliderValue together with 90.
                musicVolume = Assets.sliderValue((Game.pointerX - (j + 10) + 5) / 9 * 10, 90, false);
                showMessage(Strings.optionLabels[0] + musicVolume + "%");
            }
        } else
        if (Game.isInside(j + 10, k + super.rowHeight, 90, super.rowHeight))
        {
            if (Game.pointerPressed || Game.pointerHeld)
            {
                sfxVolume = Assets.sliderValue((Game.pointerX - (j + 10) + 5) / 9 * 10, 90, false);
                showMessage(Strings.optionLabels[1] + sfxVolume + "%");
            }
        } else
        if (Game.isTapInside((j + 55) - 15, k + (super.rowHeight << 1), 60, super.rowHeight) && Game.pointerClicked)
        {
            // The 60-pixel tap area starting at j + 40 is split at j + 70, between the icons at j
            // + 55 and j + 85. The click is then cleared so it is not handled again.
            if (Game.pointerX < (j + 55) + 15)
                selectedOption = 0;
            else
                selectedOption = 1;
            Game.pointerClicked = false;
            showMessage(Strings.optionLabels[2 + selectedOption]);
        }
        super.handleTouch();
    }

    public static void initStatics()
    {
        // These are the defaults on load; clearStatics instead sets both volumes to 0 until this
        // runs again.
        sfxVolume = 30;
        musicVolume = 30;
        selectedOption = 0;
    }

    public static void clearStatics()
    {
        sfxVolume = 0;
        musicVolume = 0;
        selectedOption = 0;
    }

    static 
    {
        Static.regClass(96);
        initStatics();
    }
}
