/*
 * Runs a spin window as a three-phase state machine driven by tick. Phase 0 is idle and shows and
 * accepts the buttons, phase 2 waits after the spin request is sent, and phase 1 plays a 178-tick
 * reveal animation. The spin button in handleAction sends the request and enters phase 2.
 * startSpin, called with result type 16 or 17, switches to phase 1, while 80 ticks without it
 * return the window to phase 0. tick grows the highlight sizes from the frame counter and paint
 * draws them; at the end of the spin, tick restores phase 0, reloads the reward entry and shows
 * the stored message. The parent screen, if any, is painted and ticked first, so this window sits
 * on top of it.
 */
package game11;

public final class RouletteWindow
        extends BaseScreen {
    public static RouletteWindow instance;
    /**
     * Extra vertical shift of the wheel below the panel center: 10 with touch input, 22 otherwise.
     */
    private int offsetY;
    /**
     * Entry under key "7" of the world's item table, kept only when its displayMode is 1. Its
     * enchant and extra value are printed at the top of the panel.
     */
    private GameItem rewardItem;
    /**
     * Text passed to startSpin and shown once the spin animation ends.
     */
    private String message = "";
    private Button actionButton;
    /**
     * 0 is idle, 1 is spinning, 2 is waiting for the spin result.
     */
    private int phase;
    /**
     * Animation tick. It wraps at the frameRows length (21) outside a spin and at the frameTable
     * length (178) during one.
     */
    private int frame;
    /**
     * Pixel sizes of the highlight pieces. Each grows by 5 per tick from its own start frame and
     * is drawn only while positive.
     */
    private int bandTop;
    private int bandRight;
    private int bandBottom;
    private int bandLeft;
    private int centerSize;
    private int innerSize;
    private int crossSize;
    private int diagA;
    private int diagB;
    private int diagC;
    private int diagD;
    private int[] frameRows;
    private int[] frameTable;

    static {
        Static.regClass(59);
        cinitclone();
    }

    public RouletteWindow() {
        // sprite row per animation frame while idle
        int[] rows = (this.frameRows = new int[21]);
        // Frames 0–6 use sprite row 0, frames 7–13 row 1 and frames 14–20 row 2. Each row lies 50
        // pixels further down the sheet in rouletteImages[6].
        rows[7] = 1;
        rows[8] = 1;
        rows[9] = 1;
        rows[10] = 1;
        rows[11] = 1;
        rows[12] = 1;
        rows[13] = 1;
        rows[14] = 2;
        rows[15] = 2;
        rows[16] = 2;
        rows[17] = 2;
        rows[18] = 2;
        rows[19] = 2;
        rows[20] = 2;
        // sprite row per animation frame while spinning; its length is the spin duration
        int[] table = (this.frameTable = new int[178]);
        // Zero entries mean row 0. Frames 0–62 repeat the idle cycle three times. Rows then
        // shorten from five ticks down to one, changing every tick from frame 88 to 156. Frames
        // 157–177 end with one more seven-tick-per-row cycle, so the sprite speeds up and then
        // settles.
        table[7] = 1;
        table[8] = 1;
        table[9] = 1;
        table[10] = 1;
        table[11] = 1;
        table[12] = 1;
        table[13] = 1;
        table[14] = 2;
        table[15] = 2;
        table[16] = 2;
        table[17] = 2;
        table[18] = 2;
        table[19] = 2;
        table[20] = 2;
        table[28] = 1;
        table[29] = 1;
        table[30] = 1;
        table[31] = 1;
        table[32] = 1;
        table[33] = 1;
        table[34] = 1;
        table[35] = 2;
        table[36] = 2;
        table[37] = 2;
        table[38] = 2;
        table[39] = 2;
        table[40] = 2;
        table[41] = 2;
        table[49] = 1;
        table[50] = 1;
        table[51] = 1;
        table[52] = 1;
        table[53] = 1;
        table[54] = 1;
        table[55] = 1;
        table[56] = 2;
        table[57] = 2;
        table[58] = 2;
        table[59] = 2;
        table[60] = 2;
        table[61] = 2;
        table[62] = 2;
        table[63] = 1;
        table[64] = 1;
        table[65] = 1;
        table[66] = 1;
        table[67] = 1;
        table[68] = 2;
        table[69] = 2;
        table[70] = 2;
        table[71] = 2;
        table[76] = 1;
        table[77] = 1;
        table[78] = 1;
        table[79] = 2;
        table[80] = 2;
        table[81] = 2;
        table[84] = 1;
        table[85] = 1;
        table[86] = 2;
        table[87] = 2;
        table[89] = 1;
        table[90] = 2;
        table[92] = 1;
        table[93] = 2;
        table[95] = 1;
        table[96] = 2;
        table[98] = 1;
        table[99] = 2;
        table[101] = 1;
        table[102] = 2;
        table[104] = 1;
        table[105] = 2;
        table[107] = 1;
        table[108] = 2;
        table[110] = 1;
        table[111] = 2;
        table[113] = 1;
        table[114] = 2;
        table[116] = 1;
        table[117] = 2;
        table[119] = 1;
        table[120] = 2;
        table[122] = 1;
        table[123] = 2;
        table[125] = 1;
        table[126] = 2;
        table[128] = 1;
        table[129] = 2;
        table[131] = 1;
        table[132] = 2;
        table[134] = 1;
        table[135] = 2;
        table[137] = 1;
        table[138] = 2;
        table[140] = 1;
        table[141] = 2;
        table[143] = 1;
        table[144] = 2;
        table[146] = 1;
        table[147] = 2;
        table[149] = 1;
        table[150] = 2;
        table[152] = 1;
        table[153] = 2;
        table[155] = 1;
        table[156] = 2;
        table[164] = 1;
        table[165] = 1;
        table[166] = 1;
        table[167] = 1;
        table[168] = 1;
        table[169] = 1;
        table[170] = 1;
        table[171] = 2;
        table[172] = 2;
        table[173] = 2;
        table[174] = 2;
        table[175] = 2;
        table[176] = 2;
        table[177] = 2;
        // These fields start at zero, so the first paint shows sprite row 0 in phase 0.
        this.phase = (this.frame = 0);
        this.bandTop = (this.bandRight = this.bandBottom = this.bandLeft = 0);
        this.centerSize = (this.innerSize = this.crossSize = 0);
        this.diagA = (this.diagB = this.diagC = this.diagD = 0);
        // The panel is 150 wide, centered on screen and raised 5 pixels. Without touch input it is
        // 30 pixels shorter and the wheel sits 12 pixels lower.
        this.panelWidth = 150;
        this.panelHeight = (GameState.softBarHeight + 190);
        this.panelX = (GameCanvas.halfWidth - this.panelWidth / 2);
        this.panelY = (GameCanvas.halfHeight - this.panelHeight / 2 - 5);
        this.offsetY = 10;
        if (!GameState.touchMode) {
            this.panelHeight -= 30;
            this.offsetY += 12;
        }
        this.buttons = new ObjectList();
        // Button ids 0 and 1 are the cases handled in handleAction.
        this.closeButton = new Button(Strings.closeText, 0, this);
        this.actionButton = new Button(Strings.spinText, 1, this);
        this.buttons.append(this.closeButton);
        this.buttons.append(this.actionButton);
        // With touch input, close sits near the top right and spin sits under the panel, and both
        // are also bound as back and OK. Without touch input they become soft keys 2 and 0.
        if (GameState.touchMode) {
            this.closeButton.setLayout(this.panelX + this.panelWidth / 2 + 60, this.panelY + 20, Anchor.cornerStyle, "");
            this.actionButton.setLayout(this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight - GameState.softBarHeight + 5, Anchor.centerStyle, "");
            this.backButton = this.closeButton;
            ((BaseHandler) this).okButton = this.actionButton;
        } else {
            this.closeButton = BaseHandler.toSoftKey(this.closeButton, 2);
            this.actionButton = BaseHandler.toSoftKey(this.actionButton, 0);
            this.backKey = this.closeButton;
            this.okKey = this.actionButton;
        }
        GameItem localItem;
        // Reward info is shown only if key "7" exists with displayMode 1. Otherwise rewardItem
        // stays null and paint skips those lines.
        if (((localItem = (GameItem) ((Enemy) GameScreen.world).itemTable.findByKey("7")) != null) && (localItem.displayMode == 1)) {
            this.rewardItem = localItem;
        }
    }

    public final void handleAction(int paramInt, int paramI) {
        switch (paramInt) {
            case 0: 
                // Closing returns to the parent screen, entering it from its own parent, or closes
                // the topmost window when there is no parent.
                if (((ScreenNode) this).parent != null) {
                    ((ScreenNode) this).parent.enterFrom(((ScreenNode) ((ScreenNode) this).parent).parent);
                } else {
                    GameState.windowManager.closeTop();
                }
                break;
            case 1: 
                // Sends request type 15 and moves to phase 2, which hides the buttons. waitTimer
                // restarts so tick can fall back to idle after 80 ticks if no spin starts.
                NetSender.getInstance().sendRequest((byte) 15, (short) -1, (byte) 0);
                this.phase = 2;
                this.waitTimer = 0;
        }
    }

    public final void paint(Painter paramGraphics) {
        RouletteWindow localRouletteWindow;
        Painter localGraphics;
        if (((ScreenNode) this).parent != null) {
            ((ScreenNode) this).parent.paint(paramGraphics);
        }
        // The clip is reset after the parent paint so the parent's clip cannot restrict this
        // window, and it is reset again before the effects.
        GameState.resetClip(paramGraphics);
        Colors.drawHeader(paramGraphics, GameCanvas.halfWidth - 160, 3 + GameScreen.bannerOffset);
        drawPanel(paramGraphics, GameCanvas.halfWidth - this.panelWidth / 2, this.panelY, this.panelWidth, this.panelHeight, BaseHandler.panelStyle);
        localRouletteWindow = this;
        localGraphics = paramGraphics;
        if (localRouletteWindow.rewardItem != null) {
            FontSet.bodyFont.drawString(localGraphics, Strings.enchantLabel + ": +" + localRouletteWindow.rewardItem.enchant, localRouletteWindow.panelX + 10, localRouletteWindow.panelY + 33, 0);
            FontSet.bodyFont.drawString(localGraphics, Strings.extraValueLabel + localRouletteWindow.rewardItem.extraValue, localRouletteWindow.panelX + 10, localRouletteWindow.panelY + 33 + GameState.lineHeight, 0);
        }
        // The roulette images load lazily on the first paint.
        if (BaseHandler.rouletteImages == null) {
            BaseHandler.loadRouletteImages();
        }
        paramGraphics.drawImage(BaseHandler.rouletteImages[7], this.panelX + this.panelWidth / 2, this.panelY + 20, 3);
        // The wheel and every highlight piece are placed around the same center: the panel middle
        // plus offsetY.
        paramGraphics.drawImage(BaseHandler.rouletteImages[0], this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight / 2 + this.offsetY, 3);
        if ((this.phase == 0) || (this.phase == 2)) {
            // Idle and waiting phases show the idle cycle; the spin uses frameTable instead.
            paramGraphics.drawRegion(BaseHandler.rouletteImages[6], 0, 50 * this.frameRows[this.frame], 48, 50, 0, this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight / 2 + this.offsetY, 3);
        } else if (this.phase == 1) {
            // near the end of the spin the highlight blinks
            if ((this.frame < 115) || (GameState.frameCounter % 3 != 0)) {
                // From frame 115, every highlight piece is skipped on ticks where the frame
                // counter is a multiple of 3, while the sprite below is still drawn each tick.
                if (this.bandTop > 0) {
                    // The four 55-pixel quadrants of rouletteImages[1] are revealed as growing
                    // squares, each anchored at a different corner: top-left from its lower-left,
                    // top-right from its upper-left, bottom-right from its upper-right, and
                    // bottom-left from its lower-right. This follows the clockwise order of their
                    // start frames.
                    paramGraphics.drawRegion(BaseHandler.rouletteImages[1], 0, 55 - this.bandTop, this.bandTop, this.bandTop, 0, this.panelX + this.panelWidth / 2 - 55, this.panelY + this.panelHeight / 2 + this.offsetY - this.bandTop, 0);
                }
                if (this.bandRight > 0) {
                    paramGraphics.drawRegion(BaseHandler.rouletteImages[1], 55, 0, this.bandRight, this.bandRight, 0, this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight / 2 + this.offsetY - 55, 0);
                }
                if (this.bandBottom > 0) {
                    paramGraphics.drawRegion(BaseHandler.rouletteImages[1], 110 - this.bandBottom, 55, this.bandBottom, this.bandBottom, 0, this.panelX + this.panelWidth / 2 + 55 - this.bandBottom, this.panelY + this.panelHeight / 2 + this.offsetY, 0);
                }
                if (this.bandLeft > 0) {
                    paramGraphics.drawRegion(BaseHandler.rouletteImages[1], 55 - this.bandLeft, 110 - this.bandLeft, this.bandLeft, this.bandLeft, 0, this.panelX + this.panelWidth / 2 - this.bandLeft, this.panelY + this.panelHeight / 2 + this.offsetY + 55 - this.bandLeft, 0);
                }
                if (this.centerSize > 0) {
                    // Image 2 is wiped in from the top over a 90-pixel square centered on the
                    // wheel.
                    paramGraphics.drawRegion(BaseHandler.rouletteImages[2], 0, 0, 90, this.centerSize, 0, this.panelX + this.panelWidth / 2 - 45, this.panelY + this.panelHeight / 2 + this.offsetY - 45, 0);
                }
                if (this.innerSize > 0) {
                    paramGraphics.drawRegion(BaseHandler.rouletteImages[3], 0, 0, this.innerSize, this.innerSize, 0, this.panelX + this.panelWidth / 2 - 32, this.panelY + this.panelHeight / 2 + this.offsetY - 32, 0);
                }
                if (this.crossSize > 0) {
                    // Two 2-pixel strips, taken from the right and bottom edges of image 3, grow
                    // down and across along the inner square's right and bottom sides.
                    paramGraphics.drawRegion(BaseHandler.rouletteImages[3], 62, 0, 2, this.crossSize, 0, this.panelX + this.panelWidth / 2 + 32 - 2, this.panelY + this.panelHeight / 2 + this.offsetY - 32, 0);
                    paramGraphics.drawRegion(BaseHandler.rouletteImages[3], 0, 62, this.crossSize, 2, 0, this.panelX + this.panelWidth / 2 - 32, this.panelY + this.panelHeight / 2 + this.offsetY + 32 - 2, 0);
                }
                if (this.diagA > 0) {
                    // Each 32-pixel quadrant of image 4 grows from the midpoint of a different
                    // side of the 64-pixel square: top, left, bottom, then right.
                    paramGraphics.drawRegion(BaseHandler.rouletteImages[4], 32 - this.diagA, 0, this.diagA, this.diagA, 0, this.panelX + this.panelWidth / 2 - this.diagA, this.panelY + this.panelHeight / 2 + this.offsetY - 32, 0);
                }
                if (this.diagB > 0) {
                    paramGraphics.drawRegion(BaseHandler.rouletteImages[4], 0, 32, this.diagB, this.diagB, 0, this.panelX + this.panelWidth / 2 - 32, this.panelY + this.panelHeight / 2 + this.offsetY, 0);
                }
                if (this.diagC > 0) {
                    paramGraphics.drawRegion(BaseHandler.rouletteImages[4], 32, 64 - this.diagC, this.diagC, this.diagC, 0, this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight / 2 + this.offsetY + 32 - this.diagC, 0);
                }
                if (this.diagD > 0) {
                    paramGraphics.drawRegion(BaseHandler.rouletteImages[4], 64 - this.diagD, 32 - this.diagD, this.diagD, this.diagD, 0, this.panelX + this.panelWidth / 2 + 32 - this.diagD, this.panelY + this.panelHeight / 2 + this.offsetY - this.diagD, 0);
                }
            }
            // During the spin the sprite row comes from frameTable. tick resets frame before it
            // reaches 178, so the index stays within the table.
            paramGraphics.drawRegion(BaseHandler.rouletteImages[6], 0, 50 * this.frameTable[this.frame], 48, 50, 0, this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight / 2 + this.offsetY, 3);
        }
        // Image 5 is drawn last, over the wheel, the highlights and the sprite.
        paramGraphics.drawImage(BaseHandler.rouletteImages[5], this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight / 2 + this.offsetY, 3);
        GameState.resetClip(paramGraphics);
        int i = 0;
        for (; i < this.effects.count(); i++) {
            Actor actor;
            // Effects with type -1 stay in the list but are not painted.
            if ((actor = (Actor) this.effects.itemAt(i)).type != -1) {
                actor.prepare(paramGraphics);
                actor.paintAt(paramGraphics, 0, 0);
            }
        }
        // Buttons are drawn only in phase 0, matching updateButtons and refresh, so nothing can be
        // pressed while waiting or spinning.
        if ((this.phase == 0) && (this.buttons != null)) {
            i = 0;
            
            for (;i < this.buttons.count(); i++) {
                Button button = (Button) this.buttons.itemAt(i);
                button.renderAt(paramGraphics, button.posX, button.posY);
            }
        }
    }

    public final void tick() {
        if (((ScreenNode) this).parent != null) {
            ((ScreenNode) this).parent.tick();
        }
        // After a finished effect is removed, i is stepped back so the loop revisits the same
        // index.
        for (int i = 0; i < this.effects.count(); i++) {
            Actor actor;
            (actor = (Actor) this.effects.itemAt(i)).update();
            if (actor.finished) {
                this.effects.removeItem(actor);
                i--;
            }
        }
        // If startSpin never switches to phase 1, the window returns to idle 80 ticks after the
        // request.
        if (this.phase == 2) {
            this.waitTimer += 1;
            if (this.waitTimer >= 80) {
                this.phase = 0;
            }
        }
        // frame advances before the wrap checks, so it reaches 21 or 178 only within this method
        // and never indexes past the tables in paint.
        this.frame += 1;
        if ((this.phase == 0) || (this.phase == 2)) {
            if (this.frame >= this.frameRows.length) {
                this.frame = 0;
            }
        } else if (this.phase == 1) {
            // Start frames 0, 11, 22 and 33 let each 55-pixel quadrant finish (11 ticks at 5 per
            // tick) just as the next begins. Before its start, a size is negative and paint skips
            // it. For example, at frame 25 bandTop and bandRight are 55 and bandBottom is 15.
            this.bandTop = (this.frame * 5);
            if (this.bandTop > 55) {
                this.bandTop = 55;
            }
            this.bandRight = ((this.frame - 11) * 5);
            if (this.bandRight > 55) {
                this.bandRight = 55;
            }
            this.bandBottom = ((this.frame - 22) * 5);
            if (this.bandBottom > 55) {
                this.bandBottom = 55;
            }
            this.bandLeft = ((this.frame - 33) * 5);
            if (this.bandLeft > 55) {
                this.bandLeft = 55;
            }
            // The center wipe runs from frame 44 to 62. The inner square starts at 59 and is
            // capped at 63 by frame 72. The border strips start at 72 and are capped at 64 by
            // frame 85. The four image-4 pieces start six frames apart, at 85, 91, 97 and 103, and
            // each is capped at 32 after 7 ticks.
            this.centerSize = ((this.frame - 44) * 5);
            if (this.centerSize > 90) {
                this.centerSize = 90;
            }
            this.innerSize = ((this.frame - 59) * 5);
            if (this.innerSize > 63) {
                this.innerSize = 63;
            }
            this.crossSize = ((this.frame - 72) * 5);
            if (this.crossSize > 64) {
                this.crossSize = 64;
            }
            this.diagA = ((this.frame - 85) * 5);
            if (this.diagA > 32) {
                this.diagA = 32;
            }
            this.diagB = ((this.frame - 91) * 5);
            if (this.diagB > 32) {
                this.diagB = 32;
            }
            this.diagC = ((this.frame - 97) * 5);
            if (this.diagC > 32) {
                this.diagC = 32;
            }
            this.diagD = ((this.frame - 103) * 5);
            if (this.diagD > 32) {
                this.diagD = 32;
            }
            // When frame reaches 178 the spin ends: the phase returns to 0, the reward entry is
            // looked up again so its new values show, and the stored message appears. Only
            // bandTop, bandRight and centerSize are zeroed here; the other sizes keep their values
            // but are drawn only in phase 1.
            if (this.frame >= this.frameTable.length) {
                this.frame = 0;
                this.bandTop = (this.bandRight = this.centerSize = 0);
                this.phase = 0;
                GameItem localObject2;
                if (((localObject2 = (GameItem) ((Enemy) GameScreen.world).itemTable.findByKey("7")) != null) && (localObject2.displayMode == 1)) {
                    this.rewardItem = localObject2;
                }
                GameState.showMessage(this.message);
            }
            // With 178 frames this fires at frames 130, 135, 140, 145, 150 and 155, adding six
            // effect-10 sparks at the panel center lowered 5 pixels.
            if ((this.frame >= this.frameTable.length - 50) && (this.frame <= this.frameTable.length - 20) &&
                    (this.frame % 5 == 0)) {
                addEffect((short) 10, 0, this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight / 2 + 5, this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight / 2 + 5);
            }
            // At frame 158 the result burst plays. spinType 16 adds effects 79, 76 and 53, and
            // type 17 adds 79 and 77. Effect 79's variant is raised by 2 when effectStyle is 1.
            if (this.frame == this.frameTable.length - 20) {
                if (spinType == 16) {
                    int variant = 0;
                    if (GameState.effectStyle == 1) {
                        variant = 2;
                    }
                    addEffect((short) 79, variant, this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight / 2 + this.offsetY, this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight / 2 + this.offsetY);
                    addEffect((short) 76, 0, this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight / 2 + this.offsetY, this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight / 2 + this.offsetY);
                    addEffect((short) 53, 0, this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight / 2 + this.offsetY, this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight / 2 + this.offsetY);
                } else if (spinType == 17) {
                    int variant = 1;
                    if (GameState.effectStyle == 1) {
                        variant = 3;
                    }
                    addEffect((short) 79, variant, this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight / 2 + this.offsetY, this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight / 2 + this.offsetY);
                    addEffect((short) 77, 0, this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight / 2 + this.offsetY, this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight / 2 + this.offsetY);
                }
            }
        }
    }

    public final void updateButtons() {
        // Click handling runs only while idle.
        if ((this.phase == 0) && (this.buttons != null)) {
            int i = 0;
            for (; i < this.buttons.count(); i++) {
                Button button;
                (button = (Button) this.buttons.itemAt(i)).updateClick();
            }
        }
    }

    public final void refresh() {
        if (this.phase == 0) {
            super.refreshButtons();
        }
    }

    /**
     * Only types 16 and 17 start the animation. Any other type just stores the message and resets
     * the spin button, leaving the phase unchanged. A waiting window then drops back to idle after
     * its 80-tick timeout without showing the message.
     */
    public final void startSpin(byte paramByte, String paramString) {
        if ((paramByte == 16) || (paramByte == 17)) {
            this.frame = 0;
            this.bandTop = (this.bandRight = this.centerSize = 0);
            this.phase = 1;
            spinType = paramByte;
        }
        this.message = paramString;
        if (this.actionButton != null) {
            // Clearing hover and state keeps the spin button from still looking pressed when it is
            // shown again in phase 0.
            this.actionButton.hovered = false;
            this.actionButton.state = ((byte) 0);
        }
    }

    public static void cinitclone() {
    }

    public static void clears() {
        instance = null;
    }
}
