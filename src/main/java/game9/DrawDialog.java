/*
 * Runs a small centred dialog that idles on a three-frame spinner, sends a request when its second
 * button is pressed, and plays a timed reveal animation once startSpin delivers a result of type
 * 16 or 17. The state lives in phase: 0 is idle with the buttons drawn and clickable, 2 is waiting
 * after the request, and 1 is the reveal. onUpdate advances tick and the eleven sweep values, and
 * drawDialog turns those into growing image regions. tickButtons and refreshIdle act only in phase
 * 0. When the reveal ends, the dialog goes back to phase 0, re-reads the hero's reward item and
 * shows the message passed to startSpin.
 */
package game9;

public final class DrawDialog extends Session {
    /**
     * Shared handle to the dialog; clears() sets it back to null.
     */
    public static DrawDialog instance;
    /**
     * Text from the last startSpin call, shown through GameState.showMessage when a reveal ends.
     */
    private String message = "";
    /**
     * Hero item stored under key "7" when its typeFlag is 1; while non-null, its bonus and detail
     * lines are drawn under the top image. It stays null if the hero has no such item.
     */
    private Item2 rewardItem;
    /**
     * Vertical shift of the spinner centre below the panel's midpoint: 10, or 22 on non-wide
     * screens, where the panel is also 30 pixels shorter.
     */
    private int contentOffset = 0;
    private Widget closeButton;
    /**
     * Sprite row for each tick in phases 0 and 2: seven ticks each on rows 0, 1 and 2, so one loop
     * is 21 ticks before tick wraps to 0.
     */
    private int[] idleFrames = new int[]{0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2};
    /**
     * Sprite row for each tick of phase 1. Its length of 178 sets when the reveal ends, and the
     * effect timings in onUpdate are counted back from that length.
     */
    private int[] spinFrames;
    /**
     * 0 idle, 1 reveal, 2 waiting for a reply after the request was sent.
     */
    private int phase;
    /**
     * Index into idleFrames or spinFrames; onUpdate keeps it below the active array's length
     * before drawDialog reads it.
     */
    private int tick;
    /**
     * Pixel sizes of the eleven reveal pieces, recomputed from tick on every phase-1 update; a
     * value of zero or below means that piece is not drawn yet.
     */
    private int sweep1;
    private int sweep2;
    private int sweep3;
    private int sweep4;
    private int sweep5;
    private int sweep6;
    private int sweep7;
    private int sweep8;
    private int sweep9;
    private int sweep10;
    private int sweep11;

    static { Static.regClass(59); cinitclone(); }

    /**
     * Sizes the panel and centres it on the canvas, creates the two buttons with ids 0 and 1 (the
     * codes handleAction switches on), and picks up the hero's reward item. For example, with
     * halfWidth 120 and width 150, x = 120 - 75 = 45.
     */
    public DrawDialog() {
        // spinner sprite row for each tick of the spin animation
        this.spinFrames = new int[]{
            0,0,0,0,0,0,0,1,1,1,1,1,1,1,2,2,2,2,2,2,2,
            0,0,0,0,0,0,0,1,1,1,1,1,1,1,2,2,2,2,2,2,2,
            0,0,0,0,0,0,0,1,1,1,1,1,1,1,2,2,2,2,2,2,2,
            1,1,1,1,1,2,2,2,2,0,0,0,0,1,1,1,2,2,2,0,0,1,1,2,2,
            0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,
            0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,
            0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,0,1,2,
            0,1,2,0,1,2,
            0,0,0,0,0,0,0,1,1,1,1,1,1,1,2,2,2,2,2,2,2
        };
        this.phase = 0;
        this.tick = 0;
        this.sweep1 = 0;
        this.sweep2 = 0;
        this.sweep3 = 0;
        this.sweep4 = 0;
        this.sweep5 = 0;
        this.sweep6 = 0;
        this.sweep7 = 0;
        this.sweep8 = 0;
        this.sweep9 = 0;
        this.sweep10 = 0;
        this.sweep11 = 0;
        this.width = 150;
        super.height = 190 + GameState.extraHeight;
        this.x = GameCanvas.halfWidth - this.width / 2;
        // The panel sits 5 pixels above the vertical centre. y is computed before the non-wide
        // height cut, so the shorter panel keeps the same top edge and loses 30 pixels at the
        // bottom.
        this.y = GameCanvas.halfHeight - super.height / 2 - 5;
        this.contentOffset = 10;
        if (!GameState.wideScreen) {
            super.height -= 30;
            this.contentOffset += 12;
        }

        this.widgets = new ObjectList();
        this.confirmButton = new Widget(Strings.okLabel, 0, this);
        this.closeButton = new Widget(Strings.closeLabel, 1, this);
        this.widgets.add(this.confirmButton);
        this.widgets.add(this.closeButton);
        // Wide screens place the buttons as positioned sprites: confirm 60 pixels right of centre
        // near the top, close at the panel's bottom edge. Other screens pass them through
        // BaseHandler.wrapButton with slots 2 and 0 and use them as the primary and secondary
        // buttons.
        if (GameState.wideScreen) {
            this.confirmButton.setPlacement(this.x + this.width / 2 + 60, this.y + 20, Colors.labelSprite, "");
            this.closeButton.setPlacement(this.x + this.width / 2, this.y + super.height - GameState.extraHeight + 5, Colors.buttonSprite, "");
            this.focused = this.confirmButton;
            this.altButton = this.closeButton;
        } else {
            this.confirmButton = BaseHandler.wrapButton(this.confirmButton, 2);
            this.closeButton = BaseHandler.wrapButton(this.closeButton, 0);
            this.primaryButton = this.confirmButton;
            this.secondaryButton = this.closeButton;
        }

        Item2 item;
        // The same lookup runs again when a reveal finishes, so the drawn bonus text reflects the
        // item after the reveal.
        if ((item = (Item2)((CharacterBase)GameScreen.hero).itemMap.get("7")) != null && item.typeFlag == 1) {
            this.rewardItem = item;
        }

    }

    /**
     * Action codes match the button ids from the constructor. Id 0 leaves the dialog: it enters
     * the parent screen from that screen's own parent when there is one, and otherwise steps the
     * screen manager back.
     */
    public final void handleAction(int action, int arg) {
        switch (action) {
            case 0:
                if (this.parentScreen != null) {
                    this.parentScreen.enterFrom(this.parentScreen.parentScreen);
                } else {
                    GameState.screenManager.back();
                }
                break;
            case 1:
                // Id 1 sends the request and moves to phase 2, which hides and disables the
                // buttons. stateTimer restarts so that onUpdate's 80-update fallback counts from
                // this moment.
                Network.getInstance().send((byte)15, (short)-1, (byte)0);
                this.phase = 2;
                this.stateTimer = 0;
                return;
        }

    }

    /**
     * Paints back to front: the parent screen, overlay and background, the panel and reward text,
     * the spinner with any reveal pieces, the top image, a second overlay, the live actors, and in
     * phase 0 the buttons.
     */
    public final void drawDialog(Painter g) {
        if (this.parentScreen != null) {
            this.parentScreen.drawScreen(g);
        }

        GameState.drawOverlay(g);
        GameState2.drawBackground(g, GameCanvas.halfWidth - 160, 3 + GameScreen.cameraOffsetY);
        drawPanel(g, GameCanvas.halfWidth - this.width / 2, this.y, this.width, super.height, BaseHandler.panelBackground);
        Painter target = g;
        DrawDialog dialog = this;
        if (this.rewardItem != null) {
            Fonts.font.drawString(target, (new StringBuffer()).append(Strings.enhanceBonusLabel).append(": +").append(dialog.rewardItem.bonusValue).toString(), dialog.x + 10, dialog.y + 33, 0);
            Fonts.font.drawString(target, (new StringBuffer()).append(Strings.detailPrefix).append(dialog.rewardItem.detailText).toString(), dialog.x + 10, dialog.y + 33 + GameState.lineGap, 0);
        }

        // Panel images load lazily on the first draw; every later drawImage or drawRegion here
        // indexes this array at slots 0 to 7.
        if (BaseHandler.panelImages == null) {
            BaseHandler.loadPanelImages();
        }

        g.drawImage(BaseHandler.panelImages[7], this.x + this.width / 2, this.y + 20, 3);
        g.drawImage(BaseHandler.panelImages[0], this.x + this.width / 2, this.y + super.height / 2 + this.contentOffset, 3);
        if (this.phase == 0 || this.phase == 2) {
            // The spinner sheet is a column of 48x50 frames, so the frame number times 50 gives
            // the source y; for example, frame 2 reads rows 100 to 149.
            g.drawRegion(BaseHandler.panelImages[6], 0, 50 * this.idleFrames[this.tick], 48, 50, 0, this.x + this.width / 2, this.y + super.height / 2 + this.contentOffset, 3);
        } else if (this.phase == 1) {
            // From tick 115 on, every third animation tick skips the reveal pieces, which makes
            // them blink while the spinner keeps drawing.
            if (this.tick >= 115 && GameState.animTick % 3 == 0) {
                // blank frame
            } else {
                // Pieces 1 to 4 uncover the four 55x55 quadrants of image 1 as squares of side
                // sweepN. Each square grows from a different corner of its quadrant, and the
                // source offsets move with the destination so the image stays aligned.
                if (this.sweep1 > 0) {
                    g.drawRegion(BaseHandler.panelImages[1], 0, 55 - this.sweep1, this.sweep1, this.sweep1, 0, this.x + this.width / 2 - 55, this.y + super.height / 2 + this.contentOffset - this.sweep1, 0);
                }

                if (this.sweep2 > 0) {
                    g.drawRegion(BaseHandler.panelImages[1], 55, 0, this.sweep2, this.sweep2, 0, this.x + this.width / 2, this.y + super.height / 2 + this.contentOffset - 55, 0);
                }

                if (this.sweep3 > 0) {
                    g.drawRegion(BaseHandler.panelImages[1], 110 - this.sweep3, 55, this.sweep3, this.sweep3, 0, this.x + this.width / 2 + 55 - this.sweep3, this.y + super.height / 2 + this.contentOffset, 0);
                }

                if (this.sweep4 > 0) {
                    g.drawRegion(BaseHandler.panelImages[1], 55 - this.sweep4, 110 - this.sweep4, this.sweep4, this.sweep4, 0, this.x + this.width / 2 - this.sweep4, this.y + super.height / 2 + this.contentOffset + 55 - this.sweep4, 0);
                }

                // Piece 5 uncovers image 2 from the top down, as a 90-pixel-wide band centred on
                // the spinner that grows to its full 90 rows.
                if (this.sweep5 > 0) {
                    g.drawRegion(BaseHandler.panelImages[2], 0, 0, 90, this.sweep5, 0, this.x + this.width / 2 - 45, this.y + super.height / 2 + this.contentOffset - 45, 0);
                }

                // Piece 6 grows a square of image 3 from its top-left corner, up to 63 pixels.
                if (this.sweep6 > 0) {
                    g.drawRegion(BaseHandler.panelImages[3], 0, 0, this.sweep6, this.sweep6, 0, this.x + this.width / 2 - 32, this.y + super.height / 2 + this.contentOffset - 32, 0);
                }

                // Piece 7 adds the 2-pixel right and bottom edges of image 3, growing to 64 and
                // completing the frame that the 63-pixel square leaves short.
                if (this.sweep7 > 0) {
                    g.drawRegion(BaseHandler.panelImages[3], 62, 0, 2, this.sweep7, 0, this.x + this.width / 2 + 32 - 2, this.y + super.height / 2 + this.contentOffset - 32, 0);
                    g.drawRegion(BaseHandler.panelImages[3], 0, 62, this.sweep7, 2, 0, this.x + this.width / 2 - 32, this.y + super.height / 2 + this.contentOffset + 32 - 2, 0);
                }

                // Pieces 8 to 11 uncover the four 32x32 quarters of the 64x64 image 4, each square
                // again growing from a different corner.
                if (this.sweep8 > 0) {
                    g.drawRegion(BaseHandler.panelImages[4], 32 - this.sweep8, 0, this.sweep8, this.sweep8, 0, this.x + this.width / 2 - this.sweep8, this.y + super.height / 2 + this.contentOffset - 32, 0);
                }

                if (this.sweep9 > 0) {
                    g.drawRegion(BaseHandler.panelImages[4], 0, 32, this.sweep9, this.sweep9, 0, this.x + this.width / 2 - 32, this.y + super.height / 2 + this.contentOffset, 0);
                }

                if (this.sweep10 > 0) {
                    g.drawRegion(BaseHandler.panelImages[4], 32, 64 - this.sweep10, this.sweep10, this.sweep10, 0, this.x + this.width / 2, this.y + super.height / 2 + this.contentOffset + 32 - this.sweep10, 0);
                }

                if (this.sweep11 > 0) {
                    g.drawRegion(BaseHandler.panelImages[4], 64 - this.sweep11, 32 - this.sweep11, this.sweep11, this.sweep11, 0, this.x + this.width / 2 + 32 - this.sweep11, this.y + super.height / 2 + this.contentOffset - this.sweep11, 0);
                }
            }

            // The spinner is drawn over the pieces and, unlike them, never blinks.
            g.drawRegion(BaseHandler.panelImages[6], 0, 50 * this.spinFrames[this.tick], 48, 50, 0, this.x + this.width / 2, this.y + super.height / 2 + this.contentOffset, 3);
        }

        // Image 5 sits on top of the spinner in every phase.
        g.drawImage(BaseHandler.panelImages[5], this.x + this.width / 2, this.y + super.height / 2 + this.contentOffset, 3);
        GameState.drawOverlay(g);

        int i;
        Actor2 actor;
        // Actors whose spriteIndex is -1 stay in the list but are not drawn.
        for(i = 0; i < super.actors.size(); ++i) {
            if ((actor = (Actor2)super.actors.get(i)).spriteIndex != -1) {
                actor.drawBack(g);
                actor.drawAt(g, 0, 0);
            }
        }

        // Buttons are drawn only while idle, the same guard tickButtons uses, so they are neither
        // visible nor clickable during the wait or the reveal.
        if (this.phase == 0 && this.widgets != null) {
            for(i = 0; i < this.widgets.size(); ++i) {
                Widget widget;
                (widget = (Widget)this.widgets.get(i)).draw(g, widget.x, widget.y);
            }
        }

    }

    /**
     * Runs the parent's update first so the screen behind keeps animating.
     */
    public final void onUpdate() {
        if (this.parentScreen != null) {
            this.parentScreen.onUpdate();
        }

        int i;
        Actor2 actor;
        for(i = 0; i < super.actors.size(); ++i) {
            (actor = (Actor2)super.actors.get(i)).update();
            // After a removal, i steps back so the element that slid into slot i is not skipped.
            if (actor.removed) {
                super.actors.remove(actor);
                --i;
            }
        }

        // Phase 2 gives up after 80 updates and returns to idle, unless startSpin has already
        // switched to phase 1.
        if (this.phase == 2) {
            ++this.stateTimer;
            if (this.stateTimer >= 80) {
                this.phase = 0;
            }
        }

        ++this.tick;
        // Phases 0 and 2 share idleFrames, so tick simply wraps at 21 and nothing else changes.
        if (this.phase == 0 || this.phase == 2) {
            if (this.tick >= this.idleFrames.length) {
                this.tick = 0;
                return;
            }

            return;
        }

        if (this.phase == 1) {
            // Each piece grows 5 pixels per tick once tick passes its start (0, 11, 22, 33, 44,
            // 59, 72, 85, 91, 97, 103) and is clamped to its image size. For example, sweep2 is -5
            // at tick 10, 5 at tick 12 and 55 from tick 22 on.
            this.sweep1 = this.tick * 5;
            if (this.sweep1 > 55) {
                this.sweep1 = 55;
            }

            this.sweep2 = (this.tick - 11) * 5;
            if (this.sweep2 > 55) {
                this.sweep2 = 55;
            }

            this.sweep3 = (this.tick - 22) * 5;
            if (this.sweep3 > 55) {
                this.sweep3 = 55;
            }

            this.sweep4 = (this.tick - 33) * 5;
            if (this.sweep4 > 55) {
                this.sweep4 = 55;
            }

            this.sweep5 = (this.tick - 44) * 5;
            if (this.sweep5 > 90) {
                this.sweep5 = 90;
            }

            this.sweep6 = (this.tick - 59) * 5;
            if (this.sweep6 > 63) {
                this.sweep6 = 63;
            }

            this.sweep7 = (this.tick - 72) * 5;
            if (this.sweep7 > 64) {
                this.sweep7 = 64;
            }

            this.sweep8 = (this.tick - 85) * 5;
            if (this.sweep8 > 32) {
                this.sweep8 = 32;
            }

            this.sweep9 = (this.tick - 91) * 5;
            if (this.sweep9 > 32) {
                this.sweep9 = 32;
            }

            this.sweep10 = (this.tick - 97) * 5;
            if (this.sweep10 > 32) {
                this.sweep10 = 32;
            }

            this.sweep11 = (this.tick - 103) * 5;
            if (this.sweep11 > 32) {
                this.sweep11 = 32;
            }

            // At tick 178 the reveal ends, before drawDialog can index past spinFrames. Only
            // sweep1, 2 and 5 are zeroed here. The rest are drawn only in phase 1, and every
            // phase-1 update recomputes all eleven from tick.
            if (this.tick >= this.spinFrames.length) {
                this.tick = 0;
                this.sweep1 = 0;
                this.sweep2 = 0;
                this.sweep5 = 0;
                this.phase = 0;
                Item2 item;
                if ((item = (Item2)((CharacterBase)GameScreen.hero).itemMap.get("7")) != null && item.typeFlag == 1) {
                    this.rewardItem = item;
                }

                GameState.showMessage(this.message);
            }

            // Between ticks 128 and 158, a type-10 effect fires on each multiple of 5: at 130, 135
            // and so on to 155, six in all. After the reset above, tick is 0 and this range does
            // not match.
            if (this.tick >= this.spinFrames.length - 50 && this.tick <= this.spinFrames.length - 20 && this.tick % 5 == 0) {
                spawnEffect((short)10, 0, this.x + this.width / 2, this.y + super.height / 2 + 5, this.x + this.width / 2, this.y + super.height / 2 + 5);
            }

            // At tick 158 the finishing effects follow the type passed to startSpin. Type 16
            // spawns effects 79, 76 and 53, and type 17 spawns effects 79 and 77.
            // GameState.variant 1 moves effect 79's variant from 0 or 1 to 2 or 3.
            if (this.tick == this.spinFrames.length - 20) {
                if (this.spinType == 16) {
                    int effectVariant = 0;
                    if (GameState.variant == 1) {
                        effectVariant = 2;
                    }

                    spawnEffect((short)79, effectVariant, this.x + this.width / 2, this.y + super.height / 2 + this.contentOffset, this.x + this.width / 2, this.y + super.height / 2 + this.contentOffset);
                    spawnEffect((short)76, 0, this.x + this.width / 2, this.y + super.height / 2 + this.contentOffset, this.x + this.width / 2, this.y + super.height / 2 + this.contentOffset);
                    spawnEffect((short)53, 0, this.x + this.width / 2, this.y + super.height / 2 + this.contentOffset, this.x + this.width / 2, this.y + super.height / 2 + this.contentOffset);
                } else if (this.spinType == 17) {
                    int effectVariant = 1;
                    if (GameState.variant == 1) {
                        effectVariant = 3;
                    }

                    spawnEffect((short)79, effectVariant, this.x + this.width / 2, this.y + super.height / 2 + this.contentOffset, this.x + this.width / 2, this.y + super.height / 2 + this.contentOffset);
                    spawnEffect((short)77, 0, this.x + this.width / 2, this.y + super.height / 2 + this.contentOffset, this.x + this.width / 2, this.y + super.height / 2 + this.contentOffset);
                }
            }
        }

    }

    /**
     * Click handling runs only in phase 0, the same guard used for drawing the buttons.
     */
    public final void tickButtons() {
        if (this.phase == 0 && this.widgets != null) {
            for(int i = 0; i < this.widgets.size(); ++i) {
                Widget widget;
                (widget = (Widget)this.widgets.get(i)).updateClick();
            }
        }

    }

    /**
     * The base refresh is skipped while waiting or revealing.
     */
    public final void refreshIdle() {
        if (this.phase == 0) {
            super.refreshBase();
        }

    }

    /**
     * Only types 16 and 17 restart the reveal from tick 0. Any other type just stores text and
     * leaves the phase unchanged, so that text appears only when a reveal ends.
     */
    public final void startSpin(byte type, String text) {
        if (type == 16 || type == 17) {
            this.tick = 0;
            this.sweep1 = 0;
            this.sweep2 = 0;
            this.sweep5 = 0;
            this.phase = 1;
            this.spinType = type;
        }

        this.message = text;
        // The close button's hover and press state are cleared so it does not look held when it is
        // drawn again in phase 0.
        if (this.closeButton != null) {
            this.closeButton.hovered = false;
            this.closeButton.state = 0;
        }

    }

    public static void cinitclone() {
    }

    /**
     * Drops the shared dialog handle.
     */
    public static void clears() {
        instance = null;
    }
}
