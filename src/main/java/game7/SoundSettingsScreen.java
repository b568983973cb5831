/*
 * Settings screen keeping two volume levels and a two-way option in static fields, so the values
 * outlive the screen object. init lays out a centred 160-pixel panel with one exit button; onTick
 * reads keys (in key mode) and touch, and both paths change the three statics and show a message
 * with the new value. drawScreen redraws the bars and the switch from those statics each frame.
 * Pressing exit sets exitRequested, and the next onTick calls onAccept instead of reading input.
 */
package game7;

// Settings screen with two percentage sliders and a two-way switch
public final class SoundSettingsScreen extends Options {

    // saved settings
    public static int sfxVolume;
    public static int musicVolume;
    public static int selectedOption;

    static {
        Static.regClass(96);
        cinitclone();
    }

    public static void cinitclone() {
        // Start values; clears sets the volumes to 0 instead, so 30 shows only after cinitclone
        // has run.
        sfxVolume = 30;
        musicVolume = 30;
        selectedOption = 0;
    }

    /**
     * Only button 4, the exit button made in init, does anything; other ids are ignored.
     */
    public final void handleButton(int buttonId, int mode) {
        switch (buttonId) {
        case 4:
            // Exiting also turns on auto attack, drops both summons of the session and resets
            // messages, all before onTick sees exitRequested.
            GameState.autoAttack = true;
            exitRequested = true;
            GameScreen2.session.summon1 = null;
            GameScreen2.session.summon2 = null;
            Messages.reset();
            break;
        }
    }

    public final void init() {
        font = Fonts.small;
        layoutContent();
        items = new ObjectList();

        MenuButton exitBtn = new MenuButton(Texts.exit, 4, this);
        items.add(exitBtn);
        actionButton = exitBtn;

        panelWidth = 160;
        listWidth = panelWidth;
        barWidth = 5;
        rowHeight = 28;
        panelHeight = 160;
        panelX = Screen.centerX - panelWidth / 2;
        panelY = Screen.centerY - panelHeight / 2 - 5;

        selectRow(-2, false);
    }

    public final void drawScreen(Painter g) {
        GameCanvas.drawBackground(g);

        int y = panelY;
        int x = panelX + 30;

        drawPanel(g, Screen.centerX - barWidth / 2, y, barWidth, panelHeight, 0);
        g.setClip(Screen.centerX - barWidth / 2, 0, barWidth, Screen.height);
        y += 12;

        // Title background (rounded rect)
        g.setColor(0xFFF3B74E);
        g.fillRoundRect(panelX + 10, y, panelWidth - 20, 16, 4, 4);
        y += 3;

        // Title text
        Draw.drawText(g, Texts.settingsTitle, panelX + panelWidth / 2, y, 2, 6, 5);
        y += rowHeight;

        // Highlight the selected row
        if (GameCanvas.isKeyMode()) {
            g.setColor(0xFFFFF666);
            // The highlight moves down one rowHeight (28) per selectedRow, so rows 0, 1 and 2 line
            // up with the sfx, music and option rows drawn below.
            g.fillRect(x - rowHeight / 2 + borderWidth / 2, y - rowHeight / 4 - 1 + selectedRow * rowHeight,
                    100 + rowHeight - borderWidth / 2, rowHeight);
        }

        g.drawRegion(Cursor.icons, 0, 0, 10, 10, 0, x + 4, y + 6, 3);
        // Volumes are kept in steps of 10 from 0 to 90, and are drawn as is against a
        // maximum of 100 for the bar.
        Cursor.drawBar(g, (byte) 1, sfxVolume, 100, x + 10, y, 0, 12, 90, 1, false, 0, false, 0);
        y += rowHeight;

        //Draw Music row
        g.drawRegion(Cursor.icons, 0, 10, 10, 10, 0, x + 4, y + 6, 3);
        Cursor.drawBar(g, (byte) 2, musicVolume, 100, x + 10, y, 0, 12, 90, 1, false, 0, false, 0);
        y += rowHeight;

        //Draw Show Option row
        Fonts.label.drawString(g, Texts.optionLabel, x, y, 0);
        // The check mark sits on the first icon at x + 55 for option 0 and 30 pixels to the right,
        // on the second icon, for option 1.
        g.drawImage(Draw.checkIcon, x + 55 + 30 * selectedOption, y + 6, 3);

        // Draw On/Off
        if (Options.iconSheet == null) {
            // The sheet is only loaded on this frame, so the On/Off icons first appear on the next
            // one.
            Options.iconSheet = new TileSheet(ImageLoader.load("/interface/automphp.png"), 20, 20);
        } else {
            Options.iconSheet.drawFrame(0, x + 55, y + 6, 0, 3, g);
            Options.iconSheet.drawFrame(1, x + 85, y + 6, 0, 3, g);
        }

        drawButtons(g);
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                MenuButton btn = (MenuButton) items.get(i);
                btn.draw(g, btn.posX, btn.posY);
            }
        }
    }

    public final void onTick() {
        updateTimers();

        if (exitRequested) {
            onAccept();
            return;
        }

        updateFocus();
        if (GameCanvas.isKeyMode()) {
            handleInput();
        }
        handleTouch();
    }

    public final void handleInput() {
        // Selection
        if (GameCanvas.keyPressed(1)) {
            // Rows are kept to 0..2, and the key is consumed so one press moves one row.
            if (selectedRow > 0) {
                selectedRow--;
            }
            GameCanvas.consumeKey(1);
        } else if (GameCanvas.keyPressed(3)) {
            if (selectedRow < 2) {
                selectedRow++;
            }
            GameCanvas.consumeKey(3);
        } else if (GameCanvas.keyPressed(0)) {
            adjustSelectedValue(-1);
            GameCanvas.consumeKey(0);
        } else if (GameCanvas.keyPressed(2)) {
            adjustSelectedValue(1);
            GameCanvas.consumeKey(2);
        } else if (GameCanvas.keys[5]) {
            GameCanvas.releaseKey(5);
            // Key 5 fires the item at focusIndex when it is in range; init puts only the exit
            // button in items.
            if (items != null && focusIndex < items.size()) {
                MenuButton btn = (MenuButton) items.get(focusIndex);
                btn.fire();
            }
        }
        updateHover();
    }

    /**
     * Left and right move a volume by 10 and clamp it to 0..90, so 90 plus a step stays 90; on the
     * option row both directions just toggle between 0 and 1.
     */
    private void adjustSelectedValue(int direction) {
        if (selectedRow == 0) {
            sfxVolume += direction * 10;
            if (sfxVolume > 90) {
                sfxVolume = 90;
            }
            if (sfxVolume < 0) {
                sfxVolume = 0;
            }

            showMessage(Texts.settingsMessages[0] + sfxVolume + "%");
        } else if (selectedRow == 1) {
            musicVolume += direction * 10;
            if (musicVolume > 90) {
                musicVolume = 90;
            }
            if (musicVolume < 0) {
                musicVolume = 0;
            }
            showMessage(Texts.settingsMessages[1] + musicVolume + "%");
        } else if (selectedRow == 2) {
            selectedOption++;
            if (selectedOption > 1) {
                selectedOption = 0;
            }
            // Messages 2 and 3 belong to option values 0 and 1.
            showMessage(Texts.settingsMessages[2 + selectedOption]);
        }
    }

    public final void handleTouch() {
        int y = panelY;
        int x = panelX + 30;

        // SFX row
        int row1Y = y + (15 + rowHeight - rowHeight / 4);
        if (GameCanvas.hitRect(x + 10, row1Y, 90, rowHeight)) {
            if (GameCanvas.touchDown || GameCanvas.touchMoved) {
                // Touch maps 9 pixels to one step: 40 pixels into the bar gives (40 + 5) / 9 = 5,
                // so 50, before Draw.randomRound is applied with a limit of 90.
                int tmp = (GameCanvas.touchX - (x + 10) + 5) / 9;
                sfxVolume = tmp * 10;
                sfxVolume = Draw.randomRound(sfxVolume, 90, false);
                showMessage(Texts.settingsMessages[0] + sfxVolume + "%");
            }
        }
        // Music row
        else if (GameCanvas.hitRect(x + 10, row1Y + rowHeight, 90, rowHeight)) {
            if (GameCanvas.touchDown || GameCanvas.touchMoved) {
                int tmp = (GameCanvas.touchX - (x + 10) + 5) / 9;
                musicVolume = tmp * 10;
                musicVolume = Draw.randomRound(musicVolume, 90, false);
                showMessage(Texts.settingsMessages[1] + musicVolume + "%");
            }
        }
        // Option row
        else if (GameCanvas.isKeyDown(x + 55 - 15, row1Y + (rowHeight << 1), 60, rowHeight)
                && GameCanvas.tapConsumed) {
            // The switch splits at x + 70, between the two icons; clearing tapConsumed makes one
            // tap change the option once.
            if (GameCanvas.touchX < x + 55 + 15) {
                selectedOption = 0;
            } else {
                selectedOption = 1;
            }
            GameCanvas.tapConsumed = false;
            showMessage(Texts.settingsMessages[2 + selectedOption]);
        }
        // The base class touch handling still runs after these rows on every tick.
        super.handleTouch();
    }

    public static void clears() {
        sfxVolume = 0;
        musicVolume = 0;
        selectedOption = 0;
    }
}
