/*
 * Runs a modal roulette panel drawn over the previous screen. Pressing roll sends a network
 * request and waits; a later startRoll call with code 16 or 17 plays a timed animation that ends
 * by showing the stored message. One phase field drives everything: 0 is idle with buttons drawn
 * and keys handled, 2 is waiting after the request, and 1 is the animation. update advances the
 * shared frame counter and ring sizes each tick, and draw only reads them, so update must run
 * between draws for the rings to follow the frame.
 */
package game5;

public final class RouletteWindow extends Session
{

    /**
     * Static slot that clears() resets to null.
     */
    public static RouletteWindow instance;
    /**
     * Message passed to GameState3.showMessage when the animation ends; startRoll sets it.
     */
    private String text;
    /**
     * Equipped item under key "7", kept only when its displayMode is 1. Its enhance level and
     * extra info are drawn at the top, and it is read again after each roll so the new values
     * appear.
     */
    private Item target;
    /**
     * Vertical shift of the wheel centre below the panel middle: 10 on touch screens and 22
     * otherwise.
     */
    private int offsetY;
    private Button2 confirmButton;
    /**
     * Idle frame sequence of 21 entries, each a row from 0 to 2 of the 50-pixel-tall strip in
     * roulette image 6. Frame wraps to 0 at its end while phase is 0 or 2, so each row shows for 7
     * ticks.
     */
    private int[] rollWeights;
    /**
     * Animation frame sequence with the same row meaning. Its length of 178 fixes when the
     * animation ends and the frames at which effects fire.
     */
    private int[] rollTable;
    /**
     * 0 is idle, 1 is animating and 2 is waiting for the roll result.
     */
    private int phase;
    /**
     * Tick counter that indexes rollWeights or rollTable, depending on phase.
     */
    private int frame;
    /**
     * Reveal sizes in pixels for the eleven ring pieces, recomputed from frame on each phase 1
     * update. A value of zero or below means the piece is not drawn yet.
     */
    private int ringProgress1;
    private int ringProgress2;
    private int ringProgress3;
    private int ringProgress4;
    private int ringProgress5;
    private int ringProgress6;
    private int ringProgress7;
    private int ringProgress8;
    private int ringProgress9;
    private int ringProgress10;
    private int ringProgress11;

    /**
     * Sizes and centres the panel, creates the back button (action 0) and roll button (action 1),
     * and picks the displayed item.
     */
    public RouletteWindow() {
        this.text = "";
        this.offsetY = 0;
        this.rollWeights = new int[] { 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2 };
        this.rollTable = new int[] {
                0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2,
                0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2,
                0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2,
                1, 1, 1, 1, 1, 2, 2, 2, 2,
                0, 0, 0, 0, 1, 1, 1, 2, 2, 2,
                0, 0, 1, 1, 2, 2,
                0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2,
                0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2,
                0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2,
                0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2 };
        this.phase = 0;
        this.frame = 0;
        this.ringProgress1 = 0;
        this.ringProgress2 = 0;
        this.ringProgress3 = 0;
        this.ringProgress4 = 0;
        this.ringProgress5 = 0;
        this.ringProgress6 = 0;
        this.ringProgress7 = 0;
        this.ringProgress8 = 0;
        this.ringProgress9 = 0;
        this.ringProgress10 = 0;
        this.ringProgress11 = 0;
        this.width = 150;
        this.height = 190 + GameState3.softKeyHeight;
        this.x = Screen.halfWidth - this.width / 2;
        this.y = Screen.halfHeight - this.height / 2 - 5;
        this.offsetY = 10;
        // Without touch the panel loses 30 pixels and the wheel moves 12 lower, giving offsetY 22
        // instead of 10.
        if (!GameState3.touchScreen) {
            this.height -= 30;
            this.offsetY += 12;
        }
        this.widgets = new ObjectList();
        this.startButton = new Button2(Strings.backLabel, 0, this);
        this.confirmButton = new Button2(Strings.rollLabel, 1, this);
        this.widgets.add(this.startButton);
        this.widgets.add(this.confirmButton);
        // The touch layout puts back in the top right corner and roll on the bottom edge above the
        // soft-key band; the key layout turns them into soft keys 2 and 0 instead.
        if (GameState3.touchScreen) {
            this.startButton.setLayout(this.x + this.width / 2 + 60, this.y + 20, Align.cornerStyle, "");
            this.confirmButton.setLayout(this.x + this.width / 2, this.y + this.height - GameState3.softKeyHeight + 5, Align.bottomStyle, "");
            this.selected = this.startButton;
            ((Widget) this).secondaryButton = this.confirmButton;
        }
        else {
            // The fields take the returned soft-key buttons, which then serve as the default and
            // focus buttons.
            this.startButton = Widget.toSoftKey(this.startButton, 2);
            this.confirmButton = Widget.toSoftKey(this.confirmButton, 0);
            this.defaultButton = this.startButton;
            this.focusButton = this.confirmButton;
        }
        final Item item;
        // If slot "7" is empty or its displayMode is not 1, target stays null and draw skips the
        // info lines.
        if ((item = (Item)((Actor) World.player).equipped.get("7")) != null && item.displayMode == 1) {
            this.target = item;
        }
    }

    /**
     * Dispatches button actions by id; ids other than 0 and 1 are ignored.
     */
    @Override
    public final void onAction(final int id, final int param) {
        switch (id) {
            case 0: {
                // Back re-shows the previous screen and hands it its own predecessor, or opens the
                // home screen when there is none.
                if (this.previousScreen != null) {
                    this.previousScreen.show(((Panel) this.previousScreen).previousScreen);
                    return;
                }
                GameState3.homeScreen.open();
                return;
            }
            case 1: {
                // Roll sends request code 15 and enters the wait phase. The state counter restarts
                // so update can drop back to idle after 80 ticks if no roll starts.
                Network.getInstance().sendRequest((byte)15, (short)-1, (byte)0);
                this.phase = 2;
                this.state = 0;
                return;
            }
            default: {
            }
        }
    }

    /**
     * Paints the underlying screen, a dimming overlay, the header, the frame and the item info. It
     * then draws the wheel layers from back (image 0) to front (image 5), then the effect sprites
     * and, when idle, the buttons.
     */
    @Override
    public final void draw(final Graphics2 graphics2) {
        if (this.previousScreen != null) {
            this.previousScreen.draw(graphics2);
        }
        GameState3.drawOverlay(graphics2);
        Images.drawHeader(graphics2, Screen.halfWidth - 160, 3 + World.headerOffset);
        this.drawFrame(graphics2, Screen.halfWidth - this.width / 2, this.y, this.width, this.height, Widget.panelStyle);
        final RouletteWindow window = this;
        if (this.target != null) {
            Fonts.regular.drawString(graphics2, String.valueOf(Strings.enhanceLabel) + ": +" + window.target.enhanceLevel, window.x + 10, window.y + 33, 0);
            Fonts.regular.drawString(graphics2, String.valueOf(Strings.extraInfoLabel) + window.target.extraInfo, window.x + 10, window.y + 33 + GameState3.lineHeight, 0);
        }
        // Images load lazily on the first draw and are then kept in the shared static.
        if (Widget.rouletteImages == null) {
            Widget.loadRouletteImages();
        }
        graphics2.drawImage(Widget.rouletteImages[7], this.x + this.width / 2, this.y + 20, 3);
        graphics2.drawImage(Widget.rouletteImages[0], this.x + this.width / 2, this.y + this.height / 2 + this.offsetY, 3);
        // Phase 1 draws the ring pieces and a rollTable frame; phases 0 and 2 draw a rollWeights
        // frame with no rings.
        if (this.phase != 0 && this.phase != 2) {
            if (this.phase == 1) {
                // rings grow in one after another; after frame 115 they blink
                if (this.frame < 115 || GameState3.tick % 3 != 0) {
                    // Pieces 1 to 4 reveal the 55-pixel quadrants of image 1 clockwise, starting
                    // from the left, and each square grows from a point on the outer edge. For
                    // example, ringProgress1 = 20 copies source rows 35 to 55 into the lower left
                    // corner of the top-left quadrant.
                    if (this.ringProgress1 > 0) {
                        graphics2.drawRegion(Widget.rouletteImages[1], 0, 55 - this.ringProgress1, this.ringProgress1, this.ringProgress1, 0, this.x + this.width / 2 - 55, this.y + this.height / 2 + this.offsetY - this.ringProgress1, 0);
                    }
                    if (this.ringProgress2 > 0) {
                        graphics2.drawRegion(Widget.rouletteImages[1], 55, 0, this.ringProgress2, this.ringProgress2, 0, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY - 55, 0);
                    }
                    if (this.ringProgress3 > 0) {
                        graphics2.drawRegion(Widget.rouletteImages[1], 110 - this.ringProgress3, 55, this.ringProgress3, this.ringProgress3, 0, this.x + this.width / 2 + 55 - this.ringProgress3, this.y + this.height / 2 + this.offsetY, 0);
                    }
                    if (this.ringProgress4 > 0) {
                        graphics2.drawRegion(Widget.rouletteImages[1], 55 - this.ringProgress4, 110 - this.ringProgress4, this.ringProgress4, this.ringProgress4, 0, this.x + this.width / 2 - this.ringProgress4, this.y + this.height / 2 + this.offsetY + 55 - this.ringProgress4, 0);
                    }
                    // Piece 5 wipes image 2 downward from its top edge across a width of 90
                    // pixels.
                    if (this.ringProgress5 > 0) {
                        graphics2.drawRegion(Widget.rouletteImages[2], 0, 0, 90, this.ringProgress5, 0, this.x + this.width / 2 - 45, this.y + this.height / 2 + this.offsetY - 45, 0);
                    }
                    // Piece 6 grows a square of image 3 from its top-left corner up to 63 pixels.
                    // Piece 7 then fills the last 2-pixel column and row along the right and
                    // bottom edges of the 64-pixel square.
                    if (this.ringProgress6 > 0) {
                        graphics2.drawRegion(Widget.rouletteImages[3], 0, 0, this.ringProgress6, this.ringProgress6, 0, this.x + this.width / 2 - 32, this.y + this.height / 2 + this.offsetY - 32, 0);
                    }
                    if (this.ringProgress7 > 0) {
                        graphics2.drawRegion(Widget.rouletteImages[3], 62, 0, 2, this.ringProgress7, 0, this.x + this.width / 2 + 32 - 2, this.y + this.height / 2 + this.offsetY - 32, 0);
                        graphics2.drawRegion(Widget.rouletteImages[3], 0, 62, this.ringProgress7, 2, 0, this.x + this.width / 2 - 32, this.y + this.height / 2 + this.offsetY + 32 - 2, 0);
                    }
                    // Pieces 8 to 11 fill the 32-pixel quadrants of image 4 counter-clockwise,
                    // starting from the top, and each grows from a point on the outer edge.
                    if (this.ringProgress8 > 0) {
                        graphics2.drawRegion(Widget.rouletteImages[4], 32 - this.ringProgress8, 0, this.ringProgress8, this.ringProgress8, 0, this.x + this.width / 2 - this.ringProgress8, this.y + this.height / 2 + this.offsetY - 32, 0);
                    }
                    if (this.ringProgress9 > 0) {
                        graphics2.drawRegion(Widget.rouletteImages[4], 0, 32, this.ringProgress9, this.ringProgress9, 0, this.x + this.width / 2 - 32, this.y + this.height / 2 + this.offsetY, 0);
                    }
                    if (this.ringProgress10 > 0) {
                        graphics2.drawRegion(Widget.rouletteImages[4], 32, 64 - this.ringProgress10, this.ringProgress10, this.ringProgress10, 0, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY + 32 - this.ringProgress10, 0);
                    }
                    if (this.ringProgress11 > 0) {
                        graphics2.drawRegion(Widget.rouletteImages[4], 64 - this.ringProgress11, 32 - this.ringProgress11, this.ringProgress11, this.ringProgress11, 0, this.x + this.width / 2 + 32 - this.ringProgress11, this.y + this.height / 2 + this.offsetY - this.ringProgress11, 0);
                    }
                }
                // The source row offset is 50 times the table value, so value 2 draws rows 100 to
                // 149. update keeps frame inside the table for the current phase.
                graphics2.drawRegion(Widget.rouletteImages[6], 0, 50 * this.rollTable[this.frame], 48, 50, 0, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY, 3);
            }
        }
        else {
            graphics2.drawRegion(Widget.rouletteImages[6], 0, 50 * this.rollWeights[this.frame], 48, 50, 0, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY, 3);
        }
        graphics2.drawImage(Widget.rouletteImages[5], this.x + this.width / 2, this.y + this.height / 2 + this.offsetY, 3);
        GameState3.drawOverlay(graphics2);
        // Effect sprites with effectId -1 are not drawn, but they stay in the list until update
        // sees them finished.
        for (int i = 0; i < this.sprites.size(); ++i) {
            final Actor2 sprite;
            if ((sprite = (Actor2)this.sprites.get(i)).effectId != -1) {
                sprite.drawBack(graphics2);
                sprite.drawAt(graphics2, 0, 0);
            }
        }
        // Buttons appear only while idle, matching the idle-only checks in handleInput and
        // onKeyRepeat.
        if (this.phase == 0 && this.widgets != null) {
            for (int i = 0; i < this.widgets.size(); ++i) {
                final Button2 button;
                (button = (Button2)this.widgets.get(i)).draw(graphics2, button.posX, button.posY);
            }
        }
    }

    /**
     * Advances the previous screen, ticks and prunes the effect sprites, then steps the phase
     * timers and ring sizes.
     */
    @Override
    public final void update() {
        if (this.previousScreen != null) {
            this.previousScreen.update();
        }
        for (int i = 0; i < this.sprites.size(); ++i) {
            final Actor2 sprite;
            (sprite = (Actor2)this.sprites.get(i)).tick();
            // Decrementing i after a removal stops the next sprite, which shifts into slot i, from
            // being skipped.
            if (sprite.finished) {
                this.sprites.remove(sprite);
                --i;
            }
        }
        // The wait phase times out after 80 ticks: state counts up from the 0 set in onAction,
        // then phase returns to 0.
        if (this.phase == 2 && ++this.state >= 80) {
            this.phase = 0;
        }
        ++this.frame;
        // Each ring piece grows 5 pixels per tick from its own start frame and is then capped. At
        // frame 20, for example, piece 1 is capped at 55, piece 2 is 45 and piece 3 is -10, so it
        // is not drawn yet.
        if (this.phase != 0 && this.phase != 2) {
            if (this.phase != 1) {
                return;
            }
            this.ringProgress1 = this.frame * 5;
            if (this.ringProgress1 > 55) {
                this.ringProgress1 = 55;
            }
            this.ringProgress2 = (this.frame - 11) * 5;
            if (this.ringProgress2 > 55) {
                this.ringProgress2 = 55;
            }
            this.ringProgress3 = (this.frame - 22) * 5;
            if (this.ringProgress3 > 55) {
                this.ringProgress3 = 55;
            }
            this.ringProgress4 = (this.frame - 33) * 5;
            if (this.ringProgress4 > 55) {
                this.ringProgress4 = 55;
            }
            this.ringProgress5 = (this.frame - 44) * 5;
            if (this.ringProgress5 > 90) {
                this.ringProgress5 = 90;
            }
            this.ringProgress6 = (this.frame - 59) * 5;
            if (this.ringProgress6 > 63) {
                this.ringProgress6 = 63;
            }
            this.ringProgress7 = (this.frame - 72) * 5;
            if (this.ringProgress7 > 64) {
                this.ringProgress7 = 64;
            }
            this.ringProgress8 = (this.frame - 85) * 5;
            if (this.ringProgress8 > 32) {
                this.ringProgress8 = 32;
            }
            this.ringProgress9 = (this.frame - 91) * 5;
            if (this.ringProgress9 > 32) {
                this.ringProgress9 = 32;
            }
            this.ringProgress10 = (this.frame - 97) * 5;
            if (this.ringProgress10 > 32) {
                this.ringProgress10 = 32;
            }
            this.ringProgress11 = (this.frame - 103) * 5;
            if (this.ringProgress11 > 32) {
                this.ringProgress11 = 32;
            }
            // At the end of the table the animation stops: frame and phase return to 0, the item
            // is re-read so its new enhance level shows, and the stored text is displayed.
            // Resetting frame also stops the later frame checks from firing on this tick.
            if (this.frame >= this.rollTable.length) {
                this.frame = 0;
                this.ringProgress1 = 0;
                this.ringProgress2 = 0;
                this.ringProgress5 = 0;
                this.phase = 0;
                final Item item;
                if ((item = (Item)((Actor) World.player).equipped.get("7")) != null && item.displayMode == 1) {
                    this.target = item;
                }
                GameState3.showMessage(this.text);
            }
            // Between frames 128 and 158 of the 178-frame table, every fifth frame (130, 135 up to
            // 155) adds a small effect 5 pixels below the panel middle, without offsetY.
            if (this.frame >= this.rollTable.length - 50 && this.frame <= this.rollTable.length - 20 && this.frame % 5 == 0) {
                this.addHitEffect((short)10, 0, this.x + this.width / 2, this.y + this.height / 2 + 5, this.x + this.width / 2, this.y + this.height / 2 + 5);
            }
            // At frame 158 the closing burst depends on the kind stored by startRoll. Kind 16 adds
            // effects 79, 76 and 53, and kind 17 adds 79 and 77; the variant of effect 79 moves up
            // by 2 when effectStyle is 1.
            if (this.frame == this.rollTable.length - 20) {
                int variant;
                if (this.kind == 16) {
                    variant = 0;
                    if (GameState3.effectStyle == 1) {
                        variant = 2;
                    }
                    this.addHitEffect((short)79, variant, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY);
                    this.addHitEffect((short)76, 0, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY);
                    this.addHitEffect((short)53, 0, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY);
                    return;
                }
                if (this.kind == 17) {
                    variant = 1;
                    if (GameState3.effectStyle == 1) {
                        variant = 3;
                    }
                    this.addHitEffect((short)79, variant, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY);
                    this.addHitEffect((short)77, 0, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY);
                }
            }
        }
        else if (this.frame >= this.rollWeights.length) {
            this.frame = 0;
        }
    }

    /**
     * While idle, refreshes every button on each repeat; other phases leave the buttons untouched.
     */
    @Override
    public final void onKeyRepeat() {
        if (this.phase == 0 && this.widgets != null) {
            for (int i = 0; i < this.widgets.size(); ++i) {
                ((Button2)this.widgets.get(i)).refresh();
            }
        }
    }

    /**
     * Keys reach the base handler only while idle, so key presses do nothing during the wait or
     * the animation.
     */
    @Override
    public final void handleInput() {
        if (this.phase == 0) {
            super.handleKeys();
        }
    }

    /**
     * Takes the outcome code and the message. Codes 16 and 17 restart the animation from frame 0
     * and keep the code for the closing burst. Any other code only replaces the text, which this
     * class shows only when an animation ends. Either way, the roll button's press state is
     * cleared.
     */
    public final void startRoll(final byte b, final String text) {
        if (b == 16 || b == 17) {
            this.frame = 0;
            this.ringProgress1 = 0;
            this.ringProgress2 = 0;
            this.ringProgress5 = 0;
            this.phase = 1;
            this.kind = b;
        }
        this.text = text;
        if (this.confirmButton != null) {
            this.confirmButton.pressed = false;
            this.confirmButton.pressTime = 0;
        }
    }

    public static void cinitclone() {
    }

    /**
     * Drops the static instance reference.
     */
    public static void clears() {
        RouletteWindow.instance = null;
    }

    static {
        // Registers class id 59, then runs cinitclone, which does nothing here.
        Static.regClass(59);
        cinitclone();
    }
}
