/*
 * An options dialog for sound effect volume, music volume and a two-way voice setting. All three
 * are held in static fields, so their values outlive the dialog. onCreate sizes and centres it,
 * and onUpdate runs keypad input only in keypad mode but touch input always; both paths change the
 * same fields. Its one button carries action 4, which marks options as changed, ends the dialog,
 * clears the world's minions and reloads resources, and the next onUpdate then closes it.
 */
package game10;

public final class VolumeOptions extends Dialog5
{
    /**
     * Both volumes are kept in steps of 10, from 0 to 90; the bars draw them out of 100.
     */
    public static int musicVolume;
    /**
     * Same 0..90 range in steps of 10 as musicVolume.
     */
    public static int sfxVolume;
    /**
     * 0 or 1: adjustSelected toggles it, and the touch row picks it by which side is tapped.
     */
    public static int voiceMode;
    
    static {
        Static.regClass(96);
        cinitclone();
    }
    
    public static void cinitclone() {
        // Defaults set at class load; clears sets all three to 0 instead.
        VolumeOptions.musicVolume = 30;
        VolumeOptions.sfxVolume = 30;
        VolumeOptions.voiceMode = 0;
    }
    
    public final void onAction(final int action, final int arg) {
        switch (action) {
            // Action 4 is the close button's code from onCreate; finished makes the next onUpdate
            // close the dialog.
            case 4:
                Player.optionsChanged = true;
                super.finished = true;
                GameScreen.world.primaryMinion = null;
                GameScreen.world.secondaryMinion = null;
                ResourceLoader.reload();
            default:
        }
    }
    
    public final void onCreate() {
        super.titleFont = Fonts.smallFont;
        this.layoutButtons();
        super.widgets = new ObjectList();
        final MenuButton button = new MenuButton(Strings.closeLabel, 4, this);
        super.widgets.addElement(button);
        super.closeButton = button;
        // A 160 by 160 panel centred on screen and raised 5 pixels.
        super.panelWidth = (super.width = 160);
        super.gap = 5;
        super.rowHeight = 28;
        super.height = 160;
        super.originX = GameCanvas.halfWidth - super.width / 2;
        super.originY = GameCanvas.halfHeight - super.height / 2 - 5;
        this.setFocus(-2, false);
    }
    
    public final void drawOptions(final Painter c) {
        GameState2.drawBackground(c);
        int y = super.originY;
        int left = super.originX;
        left += 30;
        super.drawPanel(c, GameCanvas.halfWidth - super.gap / 2, y, super.gap, super.height, 0);
        c.setClip(GameCanvas.halfWidth - super.gap / 2, 0, super.gap, GameCanvas.screenHeight);
        y += 12;
        c.setColor(-805042);
        c.fillRoundRect(super.originX + 10, y, super.width - 20, 16, 4, 4);
        y += 3;
        Assets.drawTitleText(c, Strings.optionsTitle, super.originX + super.width / 2, y, 2, 6, 5);
        y += super.rowHeight;
        if (GameState2.isKeypadMode()) {
            // highlight behind the selected row
            c.setColor(-2458);
            c.fillRect(left - super.rowHeight / 2 + super.border / 2, y - super.rowHeight / 4 - 1 + super.selection * super.rowHeight, 100 + super.rowHeight - super.border / 2, super.rowHeight);
        }
        // Rows run sound effects, then music, then voice, matching selection 0, 1 and 2 in
        // handleInput and adjustSelected.
        c.drawRegion(Images.iconSheet, 0, 0, 10, 10, 0, left + 4, y + 6, 3);
        Images.drawBar(c, (byte)1, VolumeOptions.sfxVolume, 100, left + 10, y, 0, 12, 90, 1, false, 0, false, 0);
        y += super.rowHeight;
        c.drawRegion(Images.iconSheet, 0, 10, 10, 10, 0, left + 4, y + 6, 3);
        Images.drawBar(c, (byte)2, VolumeOptions.musicVolume, 100, left + 10, y, 0, 12, 90, 1, false, 0, false, 0);
        y += super.rowHeight;
        Fonts.normalFont.drawString(c, Strings.voiceLabel, left, y, 0);
        // The cursor sits over the left choice at left + 55, or over the right one 30 pixels
        // further, according to voiceMode.
        c.drawImage(Assets.cursorImage, left + 55 + 30 * VolumeOptions.voiceMode, y + 6, 3);
        // The sprite is loaded on the first draw, and that frame does not draw it.
        if (Dialog5.sliderSprite == null) {
            Dialog5.sliderSprite = new SpriteSheet(Image.load("/interface/automphp.png"), 20, 20);
        }
        else {
            Dialog5.sliderSprite.drawFrame(0, left + 55, y + 6, 0, 3, c);
            Dialog5.sliderSprite.drawFrame(1, left + 85, y + 6, 0, 3, c);
        }
        super.drawSoftKeys(c);
        if (super.widgets != null) {
            for (int i = 0; i < super.widgets.size(); ++i) {
                final MenuButton menuButton = (MenuButton)super.widgets.elementAt(i);
                menuButton.draw(c, menuButton.x, menuButton.y);
            }
        }
    }
    
    public final void onUpdate() {
        super.updateAnimation();
        if (super.finished) {
            super.close();
            return;
        }
        super.updateState();
        if (GameState2.isKeypadMode()) {
            this.handleInput();
        }
        this.handleTouch();
    }
    
    public final void handleInput() {
        // The else-if chain handles at most one key per update. Keys 1 and 3 move the row within
        // 0..2, and keys 0 and 2 adjust the selected row down or up.
        if (GameState2.isKeyPressed(1)) {
            if (super.selection > 0) {
                super.selection--;
            }
            GameState2.clearKey(1);
        }
        else if (GameState2.isKeyPressed(3)) {
            if (super.selection < 2) {
                super.selection++;
            }
            GameState2.clearKey(3);
        }
        else if (GameState2.isKeyPressed(0)) {
            this.adjustSelected(-1);
            GameState2.clearKey(0);
        }
        else if (GameState2.isKeyPressed(2)) {
            this.adjustSelected(1);
            GameState2.clearKey(2);
        }
        else if (GameState2.keyDown[5]) {
            GameState2.releaseKey(5);
            // Key 5 activates the focused widget only when focusIndex lies within the list.
            if (super.widgets != null && super.focusIndex < super.widgets.size()) {
                ((MenuButton)super.widgets.elementAt(super.focusIndex)).activate();
            }
        }
        super.updateScroll();
    }
    
    /**
     * Volumes move by 10 per step and are held to 0..90, so a step up from 90 stays at 90. The
     * voice row ignores the sign of the step and just toggles between 0 and 1.
     */
    private void adjustSelected(final int step) {
        if (super.selection == 0) {
            VolumeOptions.sfxVolume += step * 10;
            if (VolumeOptions.sfxVolume > 90) {
                VolumeOptions.sfxVolume = 90;
            }
            if (VolumeOptions.sfxVolume < 0) {
                VolumeOptions.sfxVolume = 0;
            }
            super.showMessage(Strings.optionMessages[0] + VolumeOptions.sfxVolume + "%");
        }
        else if (super.selection == 1) {
            VolumeOptions.musicVolume += step * 10;
            if (VolumeOptions.musicVolume > 90) {
                VolumeOptions.musicVolume = 90;
            }
            if (VolumeOptions.musicVolume < 0) {
                VolumeOptions.musicVolume = 0;
            }
            super.showMessage(Strings.optionMessages[1] + VolumeOptions.musicVolume + "%");
        }
        else if (super.selection == 2) {
            ++VolumeOptions.voiceMode;
            if (VolumeOptions.voiceMode > 1) {
                VolumeOptions.voiceMode = 0;
            }
            // Index 2 + voiceMode picks one message for each voice setting.
            super.showMessage(Strings.optionMessages[2 + VolumeOptions.voiceMode]);
        }
    }
    
    public final void handleTouch() {
        final int left = super.originX + 30;
        // With rowHeight 28 this is originY + 36, one pixel below the top of the first row's
        // highlight.
        final int top = super.originY + (15 + super.rowHeight - super.rowHeight / 4);
        if (GameState2.isPointerOver(left + 10, top, 90, super.rowHeight)) {
            // Both press and drag set the value, so the volume follows the pointer along the bar.
            if (GameState2.pointerPressed || GameState2.pointerDragged) {
                // The bar is 90 pixels wide from left + 10. The offset plus 5 is divided by 9 and
                // scaled to tens, so 40 pixels in gives 50, and 85 gives 100 before Assets.clamp
                // is applied with 90.
                VolumeOptions.sfxVolume = Assets.clamp((GameState2.pointerX - (left + 10) + 5) / 9 * 10, 90, false);
                super.showMessage(Strings.optionMessages[0] + VolumeOptions.sfxVolume + "%");
            }
        }
        else if (GameState2.isPointerOver(left + 10, top + super.rowHeight, 90, super.rowHeight)) {
            if (GameState2.pointerPressed || GameState2.pointerDragged) {
                VolumeOptions.musicVolume = Assets.clamp((GameState2.pointerX - (left + 10) + 5) / 9 * 10, 90, false);
                super.showMessage(Strings.optionMessages[1] + VolumeOptions.musicVolume + "%");
            }
        }
        else if (GameState2.isPointerIn(left + 55 - 15, top + (super.rowHeight << 1), 60, super.rowHeight) && GameState2.tapPending) {
            if (GameState2.pointerX < left + 55 + 15) {
                VolumeOptions.voiceMode = 0;
            }
            else {
                VolumeOptions.voiceMode = 1;
            }
            GameState2.tapPending = false;
            super.showMessage(Strings.optionMessages[2 + VolumeOptions.voiceMode]);
        }
        super.handleTouch();
    }
    
    /**
     * Zeroes both volumes, unlike the defaults of 30 set at class load.
     */
    public static void clears() {
        VolumeOptions.musicVolume = 0;
        VolumeOptions.sfxVolume = 0;
        VolumeOptions.voiceMode = 0;
    }
}
