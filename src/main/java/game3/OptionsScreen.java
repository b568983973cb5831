/*
 * Settings panel with three rows: music volume, effects volume and a two-way mode. The values live
 * in static fields, so they outlast any one screen. Volumes move in steps of 10 between 0 and 90,
 * and the mode is 0 or 1. Keys pick a row through settingIndex and change it through
 * adjustSetting, while touch drags a slider row or taps a mode icon. The single button sends
 * action 4, which flags the settings as changed, clears the hero's hover and focus targets and
 * closes the screen on the next update.
 */
package game3;

public final class OptionsScreen extends Screen {
    public static int musicVolume;
    public static int sfxVolume;
    public static int modeIndex;

    static {
        Static.regClass(96);
        cinitclone();
    }

    public static void cinitclone() {
        // Defaults used when the class loads; clears() sets all three to 0 instead.
        sfxVolume = 30;
        musicVolume = 30;
        modeIndex = 0;
    }

    public final void handleAction(int action, int tabIndex) {
        switch (action) {
            case 4:
                // Only sets closing here; updateScreen calls finishClose on the next tick.
                Player.settingsChanged = true;
                closing = true;
                GameWorldScreen.hero.hoverTarget = null;
                GameWorldScreen.hero.focusTarget = null;
                Game2.refresh();
                break;
            default:
                break;
        }
    }

    public final void initWidgets() {
        font = Fonts.smallFont;
        clearWidgets();
        widgets = new ObjectList();
        ButtonWidget saveButton = new ButtonWidget(Strings.labelSave, 4, this);
        widgets.add(saveButton);
        backKey = saveButton;
        panelWidth = 160;
        baseWidth = panelWidth;
        dividerWidth = 5;
        rowHeight = 28;
        panelHeight = 160;
        panelX = GameView.halfWidth - panelWidth / 2;
        panelY = GameView.halfHeight - panelHeight / 2 - 5;
        // In keyboard mode settingIndex marks the chosen row, and the save button is the back key.
        setFocus(-2, false);
    }

    public final void drawPanel(Graphics2 g) {
        Game.drawBackground(g);
        int y = panelY;
        int barWidth = 100;
        int x = panelX + 30;
        drawBox(g, GameView.halfWidth - dividerWidth / 2, y, dividerWidth, panelHeight, 0);
        g.drawRect(GameView.halfWidth - dividerWidth / 2, 0, dividerWidth, GameView.viewHeight);
        int y2 = y + 12;
        g.setColor(-805042);
        g.fillRoundRect(panelX + 10, y2, panelWidth - 20, 16, 4, 4);
        int y3 = y2 + 3;
        Widget.drawCaption(g, Strings.titleSettings, panelX + panelWidth / 2, y3, 2, 6, 5);
        int rowY = y3 + rowHeight;
        int barHeight = 10;
        // Highlights the chosen row: the band starts one quarter row above the first row and moves
        // down rowHeight for each index.
        if (Game.isKeyboardMode()) {
            int boxHeight = rowHeight;
            int boxY = rowY - boxHeight / 4 - 1;
            int boxWidth = barWidth + rowHeight;
            int boxX = x;
            Graphics2 gfx = g;
            int boxY2 = boxY;
            int boxX2 = boxX;
            Screen screen = this;
            gfx.setColor(-2458);
            gfx.fillRect(boxX2 - screen.rowHeight / 2 + screen.padding / 2, boxY2 + screen.settingIndex * screen.rowHeight, boxWidth - screen.padding / 2, screen.rowHeight);
        }
        // Music and effects icons are cut from barImage at source y 0 and at source y barHeight.
        g.drawRegion(Art.barImage, 0, 0, 10, barHeight, 0, x + 4, rowY + 6, 3);
        // The bar is filled by the volume (0 to 90) out of 100.
        Art.drawSprite(g, (byte) 1, musicVolume, 100, x + 10, rowY, 0, 12, 90, 1, false, 0, false, 0);
        int rowY2 = rowY + rowHeight;
        g.drawRegion(Art.barImage, 0, barHeight, 10, barHeight, 0, x + 4, rowY2 + 6, 3);
        Art.drawSprite(g, (byte) 2, sfxVolume, 100, x + 10, rowY2, 0, 12, 90, 1, false, 0, false, 0);
        int rowY3 = rowY2 + rowHeight;
        Fonts.TextRenderer.drawText(g, Strings.labelMode, x, rowY3, 0);
        // The arrow sits over the icon for the current mode: icons are at x + 55 and x + 85, 30
        // apart.
        g.drawImage(Widget.arrowImage, x + 55 + 30 * modeIndex, rowY3 + 6, 3);
        // Loaded lazily; the frame that loads it draws no mode icons.
        if (Screen.toggleSprite == null) {
            Screen.toggleSprite = new AnimatedSprite(ImageLoader.load("/interface/automphp.png"), 20, 20);
        } else {
            Screen.toggleSprite.drawFrame(0, x + 55, rowY3 + 6, 0, 3, g);
            Screen.toggleSprite.drawFrame(1, x + 85, rowY3 + 6, 0, 3, g);
        }
        drawChildren(g);
        if (widgets != null) {
            for (int i = 0; i < widgets.size(); i++) {
                ButtonWidget widget = (ButtonWidget) widgets.get(i);
                widget.draw(g, widget.x, widget.y);
            }
            return;
        }
    }

    public final void updateScreen() {
        // While closing, this returns before any widget or input handling.
        clearCounters();
        if (closing) {
            finishClose();
            return;
        }
        updateWidgets();
        if (Game.isKeyboardMode()) {
            handleInput();
        }
        handleTouch();
    }

    public final void handleInput() {
        // The else-if chain handles one key per update. Key 1 moves toward row 0 and key 3 toward
        // row 2, with the index held between 0 and 2. Keys 0 and 2 change the value in the chosen
        // row.
        if (Game.isKeyPressed(1)) {
            if (settingIndex > 0) {
                settingIndex--;
            }
            Game.consumeKey(1);
        } else if (Game.isKeyPressed(3)) {
            if (settingIndex < 2) {
                settingIndex++;
            }
            Game.consumeKey(3);
        } else if (Game.isKeyPressed(0)) {
            adjustSetting(-1);
            Game.consumeKey(0);
        } else if (Game.isKeyPressed(2)) {
            adjustSetting(1);
            Game.consumeKey(2);
        } else if (Game.keyStates[5]) {
            Game.clearKey(5);
            // Presses the focused button only when focusIndex is a valid widget index.
            if (widgets != null && focusIndex < widgets.size()) {
                ((ButtonWidget) widgets.get(focusIndex)).activate();
            }
        }
        refreshWidgets();
    }

    private void adjustSetting(int dir) {
        if (settingIndex == 0) {
            // Steps of 10, clamped; for example, 90 plus 10 stays at 90 and 0 minus 10 stays at 0.
            musicVolume += dir * 10;
            if (musicVolume > 90) {
                musicVolume = 90;
            }
            if (musicVolume < 0) {
                musicVolume = 0;
            }
            showMessage(new StringBuffer(String.valueOf(Strings.settingLabels[0])).append(musicVolume).append("%").toString());
        } else if (settingIndex == 1) {
            sfxVolume += dir * 10;
            if (sfxVolume > 90) {
                sfxVolume = 90;
            }
            if (sfxVolume < 0) {
                sfxVolume = 0;
            }
            showMessage(new StringBuffer(String.valueOf(Strings.settingLabels[1])).append(sfxVolume).append("%").toString());
        } else if (settingIndex == 2) {
            // The mode toggles whatever dir is: 0 goes to 1 and 1 goes back to 0. The message uses
            // settingLabels[2] or [3].
            modeIndex++;
            if (modeIndex > 1) {
                modeIndex = 0;
            }
            showMessage(Strings.settingLabels[2 + modeIndex]);
        }
    }

    public final void handleTouch() {
        int y = panelY;
        int x = panelX + 30;
        // Works out the first row's top edge the same way drawPanel places its highlight band, so
        // hits line up with the rows on screen.
        int rowY = y + (15 + rowHeight - rowHeight / 4);
        if (Game.isTouchInRect(x + 10, rowY, 90, rowHeight)) {
            if (Game.touchDown || Game.touchDragged) {
                // Maps the touch point to steps of 10 about every 9 pixels, rounding to the
                // nearest step. For example, 40 px past the slider start gives (45 / 9) * 10 = 50.
                // The result is then passed through Widget.sliderValue with the limit 90.
                int newVolume = (((Game.touchX - (x + 10)) + 5) / 9) * 10;
                musicVolume = Widget.sliderValue(newVolume, 90, false);
                showMessage(new StringBuffer(String.valueOf(Strings.settingLabels[0])).append(musicVolume).append("%").toString());
            }
        } else if (Game.isTouchInRect(x + 10, rowY + rowHeight, 90, rowHeight)) {
            if (Game.touchDown || Game.touchDragged) {
                int newVolume2 = (((Game.touchX - (x + 10)) + 5) / 9) * 10;
                sfxVolume = Widget.sliderValue(newVolume2, 90, false);
                showMessage(new StringBuffer(String.valueOf(Strings.settingLabels[1])).append(sfxVolume).append("%").toString());
            }
        } else if (Game.isInRect(x + 55 - 15, rowY + (rowHeight << 1), 60, rowHeight) && Game.clickPending) {
            if (Game.touchX < x + 55 + 15) {
                modeIndex = 0;
            } else {
                modeIndex = 1;
            }
            Game.clickPending = false;
            showMessage(Strings.settingLabels[2 + modeIndex]);
        }
        super.handleTouch();
    }

    /**
     * Resets to 0 rather than the load-time defaults of 30.
     */
    public static void clears() {
        sfxVolume = 0;
        musicVolume = 0;
        modeIndex = 0;
    }
}
