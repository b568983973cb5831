/*
 * A dialog for three static settings: speed and power, each 0 to 90 in steps of 10, and a mode of
 * 0 or 1. Rows are picked and changed with keys or set by touch. Each frame, update refreshes
 * focus, reads keys only in keypad mode and then reads touch, except while closing, when only
 * handleInput runs. The confirm button, action 4, turns on Player.autoSkillOn, clears both world
 * summons, refreshes the log and closes. The values are static, so they last beyond one dialog.
 * cinitclone sets 30, 30 and 0, while clears sets all three to 0.
 */
package game11;

public final class SettingsScreen extends Dialog {
    public static int powerValue;
    public static int speedValue;
    public static int modeIndex;

    @Override
    public final void handleAction(int action, int arg) {
        switch (action) {
            case 4 -> {
                // Confirming only applies these effects; the chosen values stay as they are in the
                // static fields.
                Player.autoSkillOn = true;
                this.closing = true;
                GameScreen.world.summonA = null;
                GameScreen.world.summonB = null;
                Log.refresh();
            }
        }
    }

    @Override
    public final void onEnter() {
        this.font = FontSet.smallFont;
        this.setupItems();
        this.items = new ObjectList();
        // The confirm button is the only item.
        Button f = new Button(Strings.confirmText, 4, this);
        this.items.addElement(f);
        this.firstButton = f;
        this.panelWidth = 160;
        this.labelWidth = this.panelWidth;
        this.rowsCount = 5;
        this.rowHeight = 28;
        this.panelHeight = 160;
        // The panel is centred on the screen and raised by 5 pixels; for example, a halfWidth of
        // 120 with a width of 160 puts its left edge at 40.
        this.panelTop = GameCanvas.halfWidth - this.panelWidth / 2;
        this.panelY = GameCanvas.halfHeight - this.panelHeight / 2 - 5;
        this.moveSelection(-2, false);
    }

    @Override
    public final void draw(Painter c) {
        GameState.drawBackground(c);

        int z = this.panelY;
        int ax = this.panelTop + 30;

        this.drawFrame(c, GameCanvas.halfWidth - this.rowsCount / 2, z, this.rowsCount, this.panelHeight,
                0);
        c.drawRect(GameCanvas.halfWidth - this.rowsCount / 2, 0, this.rowsCount, GameCanvas.screenHeight);

        z += 12;

        c.setColor(-805042);
        // The title strip is 16 pixels tall, with a 10-pixel inset on each side.
        c.fillRoundRect(this.panelTop + 10, z, this.panelWidth - 20, 16, 4, 4);

        z += 3;
        BaseHandler.drawTitle(c, Strings.settingsTitle, (this.panelTop + this.panelWidth / 2), z, 2, 6, 5);

        z += this.rowHeight;

        // Highlight the selected row when driven by keys.
        if (GameState.isKeypadMode()) {
            c.setColor(-2458);
            // Rows are rowHeight apart, so selectedIndex 0, 1 and 2 highlight the speed, power and
            // mode rows.
            c.fillRect(ax - this.rowHeight / 2 + this.borderInset / 2,
                    ((z - this.rowHeight / 4) - 1) + this.selectedIndex * this.rowHeight,
                    (100 + this.rowHeight) - this.borderInset / 2, this.rowHeight);
        }

        c.drawRegion(Colors.statIcons, 0, 0, 10, 10, 0, ax + 4, z + 6, 3);

        Colors.drawBar(c, (byte) 1, speedValue, 100, ax + 10, z, 0,
                12, 90, 1, false, 0, false, 0);

        z += this.rowHeight;
        c.drawRegion(Colors.statIcons, 0, 10, 10, 10, 0, ax + 4, z + 6, 3);

        Colors.drawBar(c, (byte) 2, powerValue, 100, ax + 10, z, 0,
                12, 90, 1, false, 0, false, 0);

        z += this.rowHeight;
        FontSet.labelFont.drawString(c, Strings.modeLabel, ax, z, 0);

        // The cursor sits on the icon for the current mode: the icons are at ax + 55 and ax + 85,
        // which is 30 pixels per modeIndex.
        c.drawImage(BaseHandler.cursorImage, ax + 55 + 30 * modeIndex, z + 6, 3);

        // The first draw only loads the icons, so they appear from the next frame.
        if (Dialog.modeIcons == null) {
            Dialog.modeIcons = new SpriteSheet(ImageLoader.load("/interface/automphp.png"), 20, 20);
        } else {
            Dialog.modeIcons.drawFrame(0, ax + 55, z + 6, 0, 3, c);
            Dialog.modeIcons.drawFrame(1, ax + 85, z + 6, 0, 3, c);
        }

        this.drawBorder(c);

        if (this.items != null) {
            for (int m = 0; m < this.items.size(); m++) {
                Button f = (Button) this.items.elementAt(m);
                f.draw(c, f.posX, f.posY);
            }
        }
    }

    @Override
    public final void update() {
        this.updateTimers();
        // While closing, input goes only through handleInput, and focus, keys and touch are
        // skipped.
        if (this.closing) {
            this.handleInput();
            return;
        }

        this.updateFocus();
        if (GameState.isKeypadMode()) {
            this.handleInputKeys();
        }

        this.handleTouch();
    }

    public final void handleInputKeys() {
        // Keys 1 and 3 move between rows 0 and 2; keys 0 and 2 change the selected row; key 5
        // presses the focused button. onClose runs after every check, whether or not a key was
        // handled.
        if (GameState.isKeyPressed(1)) {
            if (this.selectedIndex > 0) {
                --this.selectedIndex;
            }
            GameState.clearKey(1);
        } else if (GameState.isKeyPressed(3)) {
            if (this.selectedIndex < 2) {
                ++this.selectedIndex;
            }
            GameState.clearKey(3);
        } else if (GameState.isKeyPressed(0)) {
            adjustValue(-1);
            GameState.clearKey(0);
        } else if (GameState.isKeyPressed(2)) {
            adjustValue(1);
            GameState.clearKey(2);
        } else if (GameState.keyDown[5]) {
            GameState.releaseKey(5);
            if (this.items != null && this.focusIndex < this.items.size()) {
                ((Button) this.items.elementAt(this.focusIndex)).press();
            }
        }

        this.onClose();
    }

    /**
     * Speed and power move by 10 and are held within 0 to 90; for example, 90 plus one step stays
     * 90. The mode row toggles between 0 and 1 whichever way the key points.
     */
    private void adjustValue(int delta) {
        if (this.selectedIndex == 0) {
            speedValue += delta * 10;
            if (speedValue > 90)
                speedValue = 90;
            if (speedValue < 0)
                speedValue = 0;
            this.setStatus(Strings.settingsHints[0] + (speedValue) + "%");
        } else if (this.selectedIndex == 1) {
            powerValue += delta * 10;
            if (powerValue > 90)
                powerValue = 90;
            if (powerValue < 0)
                powerValue = 0;
            this.setStatus(Strings.settingsHints[1] + (powerValue) + "%");
        } else if (this.selectedIndex == 2) {
            modeIndex++;
            if (modeIndex > 1) {
                modeIndex = 0;
            }
            this.setStatus(Strings.settingsHints[2 + modeIndex]);
        }
    }

    @Override
    public final void handleTouch() {
        int z = this.panelY;
        int ax = this.panelTop + 30;
        // With rowHeight 28, the first touch row starts 36 pixels below panelY, and each later row
        // is one rowHeight further down.
        z += 15 + this.rowHeight - this.rowHeight / 4;
        if (GameState.isPointerOver(ax + 10, z, 90, this.rowHeight)) {
            if (GameState.pointerPressed || GameState.pointerDragged) {
                // The pointer offset d from the bar's left edge becomes 10 * ((d + 5) / 9), and
                // the result goes through BaseHandler.clamp; for example, d = 40 gives 10 * 5 =
                // 50.
                speedValue = 10 * ((GameState.pointerX - (ax + 10) + 5) / 9);
                speedValue = BaseHandler.clamp(speedValue, 90, false);
                this.setStatus(Strings.settingsHints[0] + (speedValue) + "%");
            }
        } else if (GameState.isPointerOver(ax + 10, z + this.rowHeight, 90, this.rowHeight)) {
            if (GameState.pointerPressed || GameState.pointerDragged) {
                powerValue = 10 * ((GameState.pointerX - (ax + 10) + 5) / 9);
                powerValue = BaseHandler.clamp(powerValue, 90, false);
                this.setStatus(Strings.settingsHints[1] + (powerValue) + "%");
            }
        } else if (GameState.isTapInside(ax + 55 - 15, z + (this.rowHeight << 1), 60, this.rowHeight)) {
            if (GameState.pointerTapped) {
                if (GameState.pointerX < ax + 55 + 15) {
                    modeIndex = 0;
                } else {
                    modeIndex = 1;
                }
                GameState.pointerTapped = false;
                this.setStatus(Strings.settingsHints[2 + modeIndex]);
            }
        }

        // The parent still handles touch, so the confirm button can be pressed by touch.
        super.handleTouch();
    }

    public static void cinitclone() {
        powerValue = 30;
        speedValue = 30;
        modeIndex = 0;
    }

    public static void clears() {
        // These zeros differ from the defaults of 30 that cinitclone sets.
        powerValue = 0;
        speedValue = 0;
        modeIndex = 0;
    }

    static {
        Static.regClass(96);
        cinitclone();
    }
}
