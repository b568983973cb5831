/*
 * A centred options window with three rows and one OK button. The rows are music volume, sound
 * volume, and a two-way auto setting; the user edits them with keys or touch. The settings are
 * static, so they outlive any single window. cinitclone resets them to 30, 30 and 0, and clears
 * zeroes them. In key mode, tab selects row 0..2 and adjustSelected changes that row; touch input
 * maps the pointer position directly to a value. The OK button issues command 4, which marks the
 * window as closing, and the next update exits.
 */
package game8;

public final class OptionsScreen extends MenuWindow {
    public static int musicVolume;
    public static int soundVolume;
    public static int autoMode;

    static {
        Static.regClass(96);
        cinitclone();
    }

    public static void cinitclone() {
        soundVolume = 30;
        musicVolume = 30;
        autoMode = 0;
    }

    /**
     * Only command 4 has an effect. It also clears both potion references and reloads resources
     * before the window exits.
     */
    public final void onCommand(int id, int arg) {
        switch (id) {
            case 4:
                Player.autoAttack = true;
                this.closing = true;
                GameScreen2.game.hpPotion = null;
                GameScreen2.game.mpPotion = null;
                ResourceLoader.reload();
            default:
        }
    }

    public final void init() {
        this.font = Fonts.small;
        this.initLayout();
        this.buttons = new ObjectList();
        Button okButton = new Button(Strings.okLabel, 4, this);
        this.buttons.add(okButton);
        this.focused = okButton;
        this.width = 160;
        this.baseWidth = this.width;
        this.panelWidth = 5;
        this.rowHeight = 28;
        this.height = 160;
        // Centred on the canvas, with the top shifted up 5 pixels.
        this.left = GameCanvas.centerX - this.width / 2;
        this.top = GameCanvas.centerY - this.height / 2 - 5;
        this.setFocus(-2, false);
    }

    public final void paint(GfxContext g) {
        GameState.drawBackdrop(g);
        int top = this.top;
        int left = this.left + 30;
        this.drawPanel(g, GameCanvas.centerX - this.panelWidth / 2, top, this.panelWidth, this.height, 0);
        // Drawing after this is clipped to the strip panelWidth pixels wide at the screen centre,
        // which widens while the window opens.
        g.setClip(GameCanvas.centerX - this.panelWidth / 2, 0, this.panelWidth, GameCanvas.canvasHeight);
        top += 12;
        g.setColor(0xFFF3B74E);
        g.fillRoundRect(this.left + 10, top, this.width - 20, 16, 4, 4);
        top += 3;
        Widget.drawText(g, Strings.optionsTitle, this.left + this.width / 2, top, 2, 6, 5);
        top += this.rowHeight;
        // In key mode, a highlight bar is drawn behind the selected row, offset by tab ×
        // rowHeight.
        if (GameState.isKeyMode()) {
            g.setColor(0xFFFFF666);
            g.fillRect(left - this.rowHeight / 2 + this.labelWidth / 2, top - this.rowHeight / 4 - 1 + this.tab * this.rowHeight, 100 + this.rowHeight - this.labelWidth / 2, this.rowHeight);
        }

        g.drawRegion(Cursor.volumeIcons, 0, 0, 10, 10, 0, left + 4, top + 6, 3);
        // The bar is filled by the volume out of 100, e.g. volume 30 fills 30 percent of it.
        Cursor.drawGauge(g, (byte) 1, musicVolume, 100, left + 10, top, 0, 12, 90, 1, false, 0, false, 0);
        top += this.rowHeight;
        g.drawRegion(Cursor.volumeIcons, 0, 10, 10, 10, 0, left + 4, top + 6, 3);
        Cursor.drawGauge(g, (byte) 2, soundVolume, 100, left + 10, top, 0, 12, 90, 1, false, 0, false, 0);
        top += this.rowHeight;
        Fonts.label.drawString(g, Strings.autoLabel, left, top, Fonts.LEFT);
        // The marker sits at left+55 for mode 0 and left+85 for mode 1, over the two arrow frames
        // drawn below.
        g.drawImage(Widget.arrowIcon, left + 55 + 30 * autoMode, top + 6, 3);
        if (MenuWindow.arrowSprite == null) {
            // The sheet is loaded on the first paint, and that paint skips the two arrow frames.
            MenuWindow.arrowSprite = new SpriteSheet(Bitmap.load("/interface/automphp.png"), 20, 20);
        } else {
            MenuWindow.arrowSprite.drawFrame(0, left + 55, top + 6, 0, 3, g);
            MenuWindow.arrowSprite.drawFrame(1, left + 85, top + 6, 0, 3, g);
        }

        this.drawHeader(g);
        if (this.buttons != null) {
            for (int index = 0; index < this.buttons.size(); index++) {
                Button button;
                (button = (Button) this.buttons.get(index)).draw(g, button.posX, button.posY);
            }

        }
    }

    /**
     * closing is checked first, so a closing window takes no further input. Key handling runs only
     * in key mode; touch handling runs on every update.
     */
    public final void update() {
        this.refreshLayout();
        if (this.closing) {
            this.exitScreen();
        } else {
            this.updateInput();
            if (GameState.isKeyMode()) {
                this.handleInput();
            }

            this.handleTouch();
        }
    }

    /**
     * The else-if chain handles at most one key per update. Keys 1 and 3 move tab within 0..2,
     * keys 0 and 2 adjust the selected row, and key 5 activates the focused button.
     */
    public final void handleInput() {
        if (GameState.isKeyPressed(1)) {
            if (this.tab > 0) {
                this.tab--;
            }

            GameState.clearKey(1);
        } else if (GameState.isKeyPressed(3)) {
            if (this.tab < 2) {
                this.tab++;
            }

            GameState.clearKey(3);
        } else if (GameState.isKeyPressed(0)) {
            this.adjustSelected(-1);
            GameState.clearKey(0);
        } else if (GameState.isKeyPressed(2)) {
            this.adjustSelected(1);
            GameState.clearKey(2);
        } else if (GameState.keys[5]) {
            GameState.clearKey(5);
            if (this.buttons != null && this.focusedButton < this.buttons.size()) {
                ((Button) this.buttons.get(this.focusedButton)).activate();
            }
        }

        this.clearInputFlags();
    }

    /**
     * Volumes step by 10 and are clamped to 0..90; for example, 90 plus one step becomes 100,
     * which is cut back to 90. The auto row toggles between 0 and 1 in either direction.
     */
    private void adjustSelected(int direction) {
        if (this.tab == 0) {
            musicVolume += direction * 10;
            if (musicVolume > 90) {
                musicVolume = 90;
            }

            if (musicVolume < 0) {
                musicVolume = 0;
            }

            this.showStatus(Strings.optionMessages[0] + musicVolume + "%");
        } else if (this.tab == 1) {
            soundVolume += direction * 10;
            if (soundVolume > 90) {
                soundVolume = 90;
            }

            if (soundVolume < 0) {
                soundVolume = 0;
            }

            this.showStatus(Strings.optionMessages[1] + soundVolume + "%");
        } else if (this.tab == 2) {
            ++autoMode;
            if (autoMode > 1) {
                autoMode = 0;
            }

            this.showStatus(Strings.optionMessages[2 + autoMode]);
        }

    }

    public final void handleTouch() {
        int top = this.top;
        int left = this.left + 30;
        // Top of the first touch band. With rowHeight 28 it is top + 15 + 28 - 7 = top + 36, and
        // the following rows stack below it by rowHeight.
        int rowY = top + (15 + this.rowHeight - this.rowHeight / 4);
        if (GameState.isPointerIn(left + 10, rowY, 90, this.rowHeight)) {
            if (GameState.pointerPressed || GameState.pendingClick) {
                // Pointer position converted to a volume in steps of 10. Example: 41 pixels past
                // the bar start → (41 + 5) / 9 = 5 → 50. The result then goes through Widget.clamp
                // with a limit of 90.
                musicVolume = (GameState.pointerX - (left + 10) + 5) / 9 * 10;
                musicVolume = Widget.clamp(musicVolume, 90, false);
                this.showStatus(Strings.optionMessages[0] + musicVolume + "%");
            }
        } else if (GameState.isPointerIn(left + 10, rowY + this.rowHeight, 90, this.rowHeight)) {
            if (GameState.pointerPressed || GameState.pendingClick) {
                soundVolume = (GameState.pointerX - (left + 10) + 5) / 9 * 10;
                soundVolume = Widget.clamp(soundVolume, 90, false);
                this.showStatus(Strings.optionMessages[1] + soundVolume + "%");
            }
        } else if (GameState.isPointerIn(left + 55 - 15, rowY + (this.rowHeight << 1), 60, this.rowHeight) && GameState.pendingClick) {
            if (GameState.pointerX < left + 55 + 15) {
                autoMode = 0;
            } else {
                autoMode = 1;
            }

            GameState.pendingClick = false;
            this.showStatus(Strings.optionMessages[2 + autoMode]);
        }

        super.handleTouch();
    }

    /**
     * Unlike cinitclone, this sets both volumes to 0.
     */
    public static void clears() {
        soundVolume = 0;
        musicVolume = 0;
        autoMode = 0;
    }
}
