/*
 * Runs a modal spin panel with a confirm button and a spin button, drawn and ticked over its
 * parent screen. Pressing spin sends a network request and moves the panel to a waiting state.
 * startSpin, given mode 16 or 17, starts a 178-tick reveal animation: onTick advances it, and
 * drawScreen renders it from the shared frame and segment fields. When the animation ends, the
 * panel returns to idle, rereads the item stored under key "7" and shows the message passed to
 * startSpin. Buttons are drawn, polled and given input only while the panel is idle.
 */
package game7;

public final class SlotWindow extends ActionPanel {
    public static SlotWindow instance;
    /**
     * Text handed to startSpin; it is shown only when a spin animation finishes.
     */
    private String message = "";
    /**
     * Session item under key "7", kept only when its enabled flag is 1; when set, its plus level
     * and bonus value are drawn on the panel.
     */
    private Item target;
    private int offsetY = 0;
    private MenuButton spinButton;
    /**
     * Strip row per tick while idle or waiting. There are 21 entries: ticks 0-6 show row 0, 7-13
     * row 1 and 14-20 row 2, and then the frame wraps to 0.
     */
    private int[] slowWeights;
    /**
     * Strip row per tick of a spin. Its length of 178 sets how long the animation runs and the
     * ticks at which onTick fires effects.
     */
    private int[] spinWeights;
    /**
     * 0 is idle with live buttons, 1 is spinning and 2 is waiting after a spin request.
     */
    private int state;
    /**
     * Tick counter, indexing slowWeights in states 0 and 2 and spinWeights in state 1; onTick
     * keeps it below the length of the array in use.
     */
    private int frame;
    // reveal sizes of the animated wheel parts while spinning
    private int segment1;
    private int segment2;
    private int segment3;
    private int segment4;
    private int segment5;
    private int segment6;
    private int segment7;
    private int segment8;
    private int segment9;
    private int segment10;
    private int segment11;

    static {
        Static.regClass(59);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public SlotWindow() {
        int[] arrn = new int[21];
        arrn[7] = 1;
        arrn[8] = 1;
        arrn[9] = 1;
        arrn[10] = 1;
        arrn[11] = 1;
        arrn[12] = 1;
        arrn[13] = 1;
        arrn[14] = 2;
        arrn[15] = 2;
        arrn[16] = 2;
        arrn[17] = 2;
        arrn[18] = 2;
        arrn[19] = 2;
        arrn[20] = 2;
        this.slowWeights = arrn;
        int[] arrn2 = new int[178];
        arrn2[7] = 1;
        arrn2[8] = 1;
        arrn2[9] = 1;
        arrn2[10] = 1;
        arrn2[11] = 1;
        arrn2[12] = 1;
        arrn2[13] = 1;
        arrn2[14] = 2;
        arrn2[15] = 2;
        arrn2[16] = 2;
        arrn2[17] = 2;
        arrn2[18] = 2;
        arrn2[19] = 2;
        arrn2[20] = 2;
        arrn2[28] = 1;
        arrn2[29] = 1;
        arrn2[30] = 1;
        arrn2[31] = 1;
        arrn2[32] = 1;
        arrn2[33] = 1;
        arrn2[34] = 1;
        arrn2[35] = 2;
        arrn2[36] = 2;
        arrn2[37] = 2;
        arrn2[38] = 2;
        arrn2[39] = 2;
        arrn2[40] = 2;
        arrn2[41] = 2;
        arrn2[49] = 1;
        arrn2[50] = 1;
        arrn2[51] = 1;
        arrn2[52] = 1;
        arrn2[53] = 1;
        arrn2[54] = 1;
        arrn2[55] = 1;
        arrn2[56] = 2;
        arrn2[57] = 2;
        arrn2[58] = 2;
        arrn2[59] = 2;
        arrn2[60] = 2;
        arrn2[61] = 2;
        arrn2[62] = 2;
        arrn2[63] = 1;
        arrn2[64] = 1;
        arrn2[65] = 1;
        arrn2[66] = 1;
        arrn2[67] = 1;
        arrn2[68] = 2;
        arrn2[69] = 2;
        arrn2[70] = 2;
        arrn2[71] = 2;
        arrn2[76] = 1;
        arrn2[77] = 1;
        arrn2[78] = 1;
        arrn2[79] = 2;
        arrn2[80] = 2;
        arrn2[81] = 2;
        arrn2[84] = 1;
        arrn2[85] = 1;
        arrn2[86] = 2;
        arrn2[87] = 2;
        arrn2[89] = 1;
        arrn2[90] = 2;
        arrn2[92] = 1;
        arrn2[93] = 2;
        arrn2[95] = 1;
        arrn2[96] = 2;
        arrn2[98] = 1;
        arrn2[99] = 2;
        arrn2[101] = 1;
        arrn2[102] = 2;
        arrn2[104] = 1;
        arrn2[105] = 2;
        arrn2[107] = 1;
        arrn2[108] = 2;
        arrn2[110] = 1;
        arrn2[111] = 2;
        arrn2[113] = 1;
        arrn2[114] = 2;
        arrn2[116] = 1;
        arrn2[117] = 2;
        arrn2[119] = 1;
        arrn2[120] = 2;
        arrn2[122] = 1;
        arrn2[123] = 2;
        arrn2[125] = 1;
        arrn2[126] = 2;
        arrn2[128] = 1;
        arrn2[129] = 2;
        arrn2[131] = 1;
        arrn2[132] = 2;
        arrn2[134] = 1;
        arrn2[135] = 2;
        arrn2[137] = 1;
        arrn2[138] = 2;
        arrn2[140] = 1;
        arrn2[141] = 2;
        arrn2[143] = 1;
        arrn2[144] = 2;
        arrn2[146] = 1;
        arrn2[147] = 2;
        arrn2[149] = 1;
        arrn2[150] = 2;
        arrn2[152] = 1;
        arrn2[153] = 2;
        arrn2[155] = 1;
        arrn2[156] = 2;
        arrn2[164] = 1;
        arrn2[165] = 1;
        arrn2[166] = 1;
        arrn2[167] = 1;
        arrn2[168] = 1;
        arrn2[169] = 1;
        arrn2[170] = 1;
        arrn2[171] = 2;
        arrn2[172] = 2;
        arrn2[173] = 2;
        arrn2[174] = 2;
        arrn2[175] = 2;
        arrn2[176] = 2;
        arrn2[177] = 2;
        this.spinWeights = arrn2;
        this.state = 0;
        this.frame = 0;
        this.segment1 = 0;
        this.segment2 = 0;
        this.segment3 = 0;
        this.segment4 = 0;
        this.segment5 = 0;
        this.segment6 = 0;
        this.segment7 = 0;
        this.segment8 = 0;
        this.segment9 = 0;
        this.segment10 = 0;
        this.segment11 = 0;
        this.panelWidth = 150;
        super.panelHeight = 190 + GameState.headerHeight;
        this.panelX = GameCanvas.halfWidth - this.panelWidth / 2;
        this.panelY = GameCanvas.halfHeight - super.panelHeight / 2 - 5;
        this.offsetY = 10;
        // The non-compact layout trims 30 from the height, but panelY, already centred on the
        // taller panel, stays where it is, and the wheel centre moves down from offsetY 10 to 22.
        if (!GameState.compactLayout) {
            super.panelHeight -= 30;
            this.offsetY += 12;
        }
        this.children = new ObjectList();
        this.okButton = new MenuButton(Strings.confirmLabel, 0, this);
        this.spinButton = new MenuButton(Strings.spinLabel, 1, this);
        this.children.add(this.okButton);
        this.children.add(this.spinButton);
        // The compact layout places the buttons explicitly and sets the default and focus buttons;
        // the other layout wraps the buttons and maps them to the left and right buttons.
        if (GameState.compactLayout) {
            this.okButton.place(this.panelX + this.panelWidth / 2 + 60, this.panelY + 20, BaseScreen.iconLeft, "");
            this.spinButton.place(this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight - GameState.headerHeight + 5, BaseScreen.iconRight, "");
            this.defaultButton = this.okButton;
            this.focusButton = this.spinButton;
        } else {
            this.okButton = Draw.wrapButton(this.okButton, 2);
            this.spinButton = Draw.wrapButton(this.spinButton, 0);
            this.leftButton = this.okButton;
            this.rightButton = this.spinButton;
        }
        // The item is picked up only when it exists and its enabled flag is 1; otherwise no level
        // or bonus text is drawn.
        Item found = (Item)((Actor)GameScreen2.session).items.get("7");
        if (found != null && found.enabled == 1) {
            this.target = found;
        }
    }

    public final void onButton(int action, int extra) {
        switch (action) {
            case 0: {
                // Action 0 leaves the panel: with a parent, it asks the parent to enter its own
                // parent; otherwise it pops the top screen.
                if (this.parent != null) {
                    this.parent.enter(this.parent.parent);
                } else {
                    GameState.screens.pop();
                }
                break;
            }
            case 1: {
                // After sending, the panel waits in state 2 with closeTimer at 0; onTick drops it
                // back to idle after 80 ticks unless startSpin moves it to state 1 first.
                Net.instance().send((byte) 15, (short) -1, (byte) 0);
                this.state = 2;
                this.closeTimer = 0;
                break;
            }
        }
    }

    public final void drawScreen(Painter painter) {
        MenuButton btn;
        // The parent is drawn first so this panel appears on top of it.
        if (this.parent != null) {
            this.parent.drawScreen(painter);
        }
        GameState.drawOverlay(painter);
        Painter painter1 = painter;
        Images.drawTitle(painter, GameCanvas.halfWidth - 160, 3 + GameScreen2.offsetY);
        this.drawPanel(painter, GameCanvas.halfWidth - this.panelWidth / 2, this.panelY, this.panelWidth, super.panelHeight, Draw.panelImage);
        if (this.target != null) {
            Fonts.regular.draw(painter1, new StringBuffer(String.valueOf(Strings.levelLabel)).append(": +").append(this.target.plusLevel).toString(), this.panelX + 10, this.panelY + 33, 0);
            Fonts.regular.draw(painter1, new StringBuffer(String.valueOf(Strings.valueLabel)).append(this.target.bonusValue).toString(), this.panelX + 10, this.panelY + 33 + GameState.lineHeight, 0);
        }
        // Frames load on first draw; indexes 0 to 7 are used below.
        if (Draw.frames == null) {
            Draw.loadFrames();
        }
        painter.drawImage(Draw.frames[7], this.panelX + this.panelWidth / 2, this.panelY + 20, 3);
        painter.drawImage(Draw.frames[0], this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY, 3);
        // Idle and waiting show the strip row for the current slow tick; each row is 50 tall, so
        // row 2 starts at y 100 in the image.
        if (this.state == 0 || this.state == 2) {
            int idx = this.slowWeights[this.frame];
            painter.drawRegion(Draw.frames[6], 0, 50 * idx, 48, 50, 0, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY, 3);
        } else if (this.state == 1) {
            // From tick 115 on, the segments are skipped on every tick where the global counter is
            // a multiple of 3, so they blink; before that they are drawn on every tick.
            if (this.frame < 115 || GameState.frameCounter % 3 != 0) {
                // Each segment is a square or strip cut from frames 1 to 4, sized by its field and
                // anchored so it grows out from a fixed corner or edge around the wheel centre; a
                // field of 0 or less draws nothing.
                if (this.segment1 > 0) {
                    painter.drawRegion(Draw.frames[1], 0, 55 - this.segment1, this.segment1, this.segment1, 0, this.panelX + this.panelWidth / 2 - 55, this.panelY + super.panelHeight / 2 + this.offsetY - this.segment1, 0);
                }
                if (this.segment2 > 0) {
                    painter.drawRegion(Draw.frames[1], 55, 0, this.segment2, this.segment2, 0, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY - 55, 0);
                }
                if (this.segment3 > 0) {
                    painter.drawRegion(Draw.frames[1], 110 - this.segment3, 55, this.segment3, this.segment3, 0, this.panelX + this.panelWidth / 2 + 55 - this.segment3, this.panelY + super.panelHeight / 2 + this.offsetY, 0);
                }
                if (this.segment4 > 0) {
                    painter.drawRegion(Draw.frames[1], 55 - this.segment4, 110 - this.segment4, this.segment4, this.segment4, 0, this.panelX + this.panelWidth / 2 - this.segment4, this.panelY + super.panelHeight / 2 + this.offsetY + 55 - this.segment4, 0);
                }
                if (this.segment5 > 0) {
                    painter.drawRegion(Draw.frames[2], 0, 0, 90, this.segment5, 0, this.panelX + this.panelWidth / 2 - 45, this.panelY + super.panelHeight / 2 + this.offsetY - 45, 0);
                }
                if (this.segment6 > 0) {
                    painter.drawRegion(Draw.frames[3], 0, 0, this.segment6, this.segment6, 0, this.panelX + this.panelWidth / 2 - 32, this.panelY + super.panelHeight / 2 + this.offsetY - 32, 0);
                }
                if (this.segment7 > 0) {
                    painter.drawRegion(Draw.frames[3], 62, 0, 2, this.segment7, 0, this.panelX + this.panelWidth / 2 + 32 - 2, this.panelY + super.panelHeight / 2 + this.offsetY - 32, 0);
                    painter.drawRegion(Draw.frames[3], 0, 62, this.segment7, 2, 0, this.panelX + this.panelWidth / 2 - 32, this.panelY + super.panelHeight / 2 + this.offsetY + 32 - 2, 0);
                }
                if (this.segment8 > 0) {
                    painter.drawRegion(Draw.frames[4], 32 - this.segment8, 0, this.segment8, this.segment8, 0, this.panelX + this.panelWidth / 2 - this.segment8, this.panelY + super.panelHeight / 2 + this.offsetY - 32, 0);
                }
                if (this.segment9 > 0) {
                    painter.drawRegion(Draw.frames[4], 0, 32, this.segment9, this.segment9, 0, this.panelX + this.panelWidth / 2 - 32, this.panelY + super.panelHeight / 2 + this.offsetY, 0);
                }
                if (this.segment10 > 0) {
                    painter.drawRegion(Draw.frames[4], 32, 64 - this.segment10, this.segment10, this.segment10, 0, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY + 32 - this.segment10, 0);
                }
                if (this.segment11 > 0) {
                    painter.drawRegion(Draw.frames[4], 64 - this.segment11, 32 - this.segment11, this.segment11, this.segment11, 0, this.panelX + this.panelWidth / 2 + 32 - this.segment11, this.panelY + super.panelHeight / 2 + this.offsetY - this.segment11, 0);
                }
            }
            // The spin strip row for this tick is drawn over the segments.
            painter.drawRegion(Draw.frames[6], 0, 50 * this.spinWeights[this.frame], 48, 50, 0, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY, 3);
        }
        // Frame 5 is drawn at the wheel centre in every state, above the strip.
        painter.drawImage(Draw.frames[5], this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY, 3);
        GameState.drawOverlay(painter);
        // Effects with visibleId -1 are skipped; each other effect draws its body and then itself
        // at 0,0.
        for (int i = 0; i < super.actors.size(); ++i) {
            Actor2 fx = (Actor2)super.actors.get(i);
            if (fx.visibleId == -1) continue;
            fx.drawBody(painter);
            fx.drawAt(painter, 0, 0);
        }
        // Buttons are hidden while spinning or waiting.
        if (this.state == 0 && this.children != null) {
            for (int i = 0; i < this.children.size(); ++i) {
                btn = (MenuButton)this.children.get(i);
                btn.drawAt(painter, btn.posX, btn.posY);
            }
        }
    }

    public final void onTick() {
        int i;
        if (this.parent != null) {
            this.parent.onTick();
        }
        // Finished effects are removed in place, and i steps back so the entry that slid into this
        // slot is not skipped.
        for (i = 0; i < super.actors.size(); ++i) {
            Actor2 u = (Actor2)super.actors.get(i);
            u.update();
            if (!u.done) continue;
            super.actors.remove(u);
            --i;
        }
        if (this.state == 2) {
            ++this.closeTimer;
            if (this.closeTimer >= 80) {
                this.state = 0;
            }
        }
        // frame advances on every tick; the state decides where it wraps.
        ++this.frame;
        if (this.state == 0 || this.state == 2) {
            if (this.frame >= this.slowWeights.length) {
                this.frame = 0;
            }
        } else if (this.state == 1) {
            // Each segment grows by 5 per tick from its own start tick and is capped at its full
            // size; the start ticks are 0, 11, 22, 33, 44, 59, 72, 85, 91, 97 and 103. For
            // example, at tick 20 segment2 is (20-11)*5 = 45, and it reaches its cap of 55 at tick
            // 22. Before its start tick a segment is negative and is not drawn.
            this.segment1 = this.frame * 5;
            if (this.segment1 > 55) {
                this.segment1 = 55;
            }
            this.segment2 = (this.frame - 11) * 5;
            if (this.segment2 > 55) {
                this.segment2 = 55;
            }
            this.segment3 = (this.frame - 22) * 5;
            if (this.segment3 > 55) {
                this.segment3 = 55;
            }
            this.segment4 = (this.frame - 33) * 5;
            if (this.segment4 > 55) {
                this.segment4 = 55;
            }
            // The strip segment grows to 90, which it reaches at tick 62.
            this.segment5 = (this.frame - 44) * 5;
            if (this.segment5 > 90) {
                this.segment5 = 90;
            }
            this.segment6 = (this.frame - 59) * 5;
            if (this.segment6 > 63) {
                this.segment6 = 63;
            }
            this.segment7 = (this.frame - 72) * 5;
            if (this.segment7 > 64) {
                this.segment7 = 64;
            }
            this.segment8 = (this.frame - 85) * 5;
            if (this.segment8 > 32) {
                this.segment8 = 32;
            }
            this.segment9 = (this.frame - 91) * 5;
            if (this.segment9 > 32) {
                this.segment9 = 32;
            }
            this.segment10 = (this.frame - 97) * 5;
            if (this.segment10 > 32) {
                this.segment10 = 32;
            }
            this.segment11 = (this.frame - 103) * 5;
            if (this.segment11 > 32) {
                this.segment11 = 32;
            }
            // At tick 178 the spin ends: the panel goes idle, rereads the key "7" item and shows
            // the stored message. Segments other than 1, 2 and 5 keep their last values, and idle
            // drawing does not use them.
            if (this.frame >= this.spinWeights.length) {
                this.frame = 0;
                this.segment1 = 0;
                this.segment2 = 0;
                this.segment5 = 0;
                this.state = 0;
                Item found = (Item)((Actor)GameScreen2.session).items.get("7");
                if (found != null && found.enabled == 1) {
                    this.target = found;
                }
                GameState.showMessage(this.message);
            }
            // Between ticks 128 and 158, each tick divisible by 5 (130, 135 and so on up to 155)
            // spawns effect 10 just below the panel centre, six effects in all.
            if (this.frame >= this.spinWeights.length - 50 && this.frame <= this.spinWeights.length - 20 && this.frame % 5 == 0) {
                this.spawnEffect((short) 10, 0, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + 5, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + 5);
            }
            // At tick 158, twenty ticks before the end, the mode chosen in startSpin picks the
            // closing effects; effect 79's extra argument is 0 for mode 16 and 1 for mode 17,
            // raised by 2 when GameState.variant is 1.
            if (this.frame == this.spinWeights.length - 20) {
                int variantOffset;
                if (this.mode == 16) {
                    variantOffset = 0;
                    if (GameState.variant == 1) {
                        variantOffset = 2;
                    }
                    this.spawnEffect((short) 79, variantOffset, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY);
                    this.spawnEffect((short) 76, 0, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY);
                    this.spawnEffect((short) 53, 0, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY);
                } else if (this.mode == 17) {
                    variantOffset = 1;
                    if (GameState.variant == 1) {
                        variantOffset = 3;
                    }
                    this.spawnEffect((short) 79, variantOffset, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY);
                    this.spawnEffect((short) 77, 0, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY);
                }
            }
        }
    }

    public final void tickChildren() {
        // Buttons take clicks only while idle.
        if (this.state == 0 && this.children != null) {
            for (int i = 0; i < this.children.size(); ++i) {
                MenuButton btn = (MenuButton)this.children.get(i);
                btn.checkClick();
            }
        }
    }

    public final void refreshPanel() {
        // Input reaches the base panel only while idle.
        if (this.state == 0) {
            super.handleInput();
        }
    }

    public final void startSpin(byte mode, String text) {
        // Only modes 16 and 17 start an animation, resetting the tick and the first segments. Any
        // other mode only replaces the message, which is shown when a spin next completes.
        if (mode == 16 || mode == 17) {
            this.frame = 0;
            this.segment1 = 0;
            this.segment2 = 0;
            this.segment5 = 0;
            this.state = 1;
            this.mode = mode;
        }
        this.message = text;
        // The spin button's hover flag and state are cleared, so it shows up unpressed when the
        // buttons return at idle.
        if (this.spinButton != null) {
            this.spinButton.hovered = false;
            this.spinButton.state = 0;
        }
    }

    public static void clears() {
        SlotWindow.instance = null;
    }
}
