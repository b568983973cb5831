/*
 * Shows a centered enhancement panel with an idle sprite loop and two buttons and, once told of an
 * enhance result, plays a long frame-driven animation in which outline pieces grow around the
 * sprite before burst effects spawn. update() advances frame once per tick and derives every piece
 * size from it. draw() reads those sizes and the frame tables, while state decides which table is
 * used and whether buttons are drawn or take input. start() begins the animation for action types
 * 16 and 17 and stores the message shown at its end; action 1 sends a network request and locks
 * input for 80 ticks.
 */
package game10;

public final class EnhanceEffectWindow extends BaseWindow {
    /**
     * Inventory entry found under key "7" with displayMode 1, read at construction and again when
     * the animation ends; draw prints its enhance level and evade only while it is non-null.
     */
    private Item pendingItem;
    private MenuButton confirmButton;
    /**
     * Text passed to start(), shown through showMessage once the animation passes its last frame.
     */
    private String message = "";
    /**
     * Vertical shift of the animation center below the panel's mid-height: 10 in the compact
     * layout, 22 otherwise.
     */
    private int offsetY = 0;
    // 0 = idle, 1 = enhance animation running, 2 = request sent
    private int state;
    /**
     * Index into rowIndex in states 0 and 2, which wraps at 21, or into frameIndex in state 1;
     * update keeps it below the active table's length so draw can index it without a check.
     */
    private int frame;
    /**
     * Each of these sizes is (frame - its start frame) * 5, capped per piece, so it is zero or
     * negative before its start; draw skips any piece whose size is not positive.
     */
    private int topBar;
    private int rightBar;
    private int bottomBar;
      private int leftBar;
    private int centerBar;
    private int innerTopBar;
    private int innerSideBar;
    private int diagTopLeft;
      private int diagTopRight;
    private int diagBottomLeft;
    private int diagBottomRight;
    // sprite row per frame of the idle animation
    private int[] rowIndex;
    // sprite row per frame of the enhance animation
    private int[] frameIndex;
    public static EnhanceEffectWindow instance;

    static {
        // Registers this class under id 59, then runs initStatics, which is empty.
        Static.regClass(59);
        initStatics();
    }

    public EnhanceEffectWindow() {
        this.rowIndex = new int[]{0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2};
        this.frameIndex = new int[]{
                0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2,
                0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2,
                0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2,
                1, 1, 1, 1, 1, 2, 2, 2, 2, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 0, 0, 1, 1, 2, 2, 0,
                1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0,
                1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0,
                1, 2, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2};
        this.state = 0;
        this.frame = 0;
        this.topBar = 0;
        this.rightBar = 0;
        this.bottomBar = 0;
        this.leftBar = 0;
        this.centerBar = 0;
        this.innerTopBar = 0;
        this.innerSideBar = 0;
        this.diagTopLeft = 0;
        this.diagTopRight = 0;
        this.diagBottomLeft = 0;
        this.diagBottomRight = 0;
        // For example, with titleHeight 20 the height is 210, or 180 after the non-compact
        // reduction below.
        this.width = 150;
        super.height = 190 + GameState2.titleHeight;
        this.left = GameCanvas.halfWidth - this.width / 2;
        // Centers the panel horizontally and places it 5 pixels above vertical center.
        this.top = GameCanvas.halfHeight - super.height / 2 - 5;
        this.offsetY = 10;
        if(!GameState2.compact) {
            super.height -= 30;
            this.offsetY += 12;
        }

        this.widgets = new ObjectList();
        this.firstButton = new MenuButton(Strings.okLabel, 0, this);
        this.confirmButton = new MenuButton(Strings.closeLabel, 1, this);
        this.widgets.add(this.firstButton);
        this.widgets.add(this.confirmButton);
        // Compact layout places OK at the top right and Close centered near the bottom, then maps
        // them to the default and cancel keys.
        if(GameState2.compact) {
            this.firstButton.setBounds(this.left + this.width / 2 + 60, this.top + 20, Panel4.rightAlign, "");
            this.confirmButton.setBounds(this.left + this.width / 2, this.top + super.height - GameState2.titleHeight + 5, Panel4.centerAlign, "");
            this.defaultButton = this.firstButton;
            ((Assets)this).cancelButton = this.confirmButton;
        } else {
            this.firstButton = Assets.adaptButton(this.firstButton, 2);
            this.confirmButton = Assets.adaptButton(this.confirmButton, 0);
            this.defaultButtonAlt = this.firstButton;
            this.secondaryButton = this.confirmButton;
        }

        Item item;
        // Picks up the item only if its displayMode is 1; otherwise pendingItem stays null and no
        // stats lines are drawn.
        if((item = (Item)((Actor)GameScreen.world).inventory.find("7")) != null && item.displayMode == 1) {
            this.pendingItem = item;
        }

    }

    /**
     * Action 0 returns to the parent's own parent, or closes the menu root when there is no
     * parent; action 1 requests an enhance and waits; other values do nothing.
     */
    public final void onAction(int action, int arg) {
        switch(action) {
            case 0:
                if(((MenuScreen2)this).parent != null) {
                    ((MenuScreen2)this).parent.enter(((MenuScreen2)((MenuScreen2)this).parent).parent);
                    return;
                } else {
                    GameState2.menuRoot.close();
                    return;
                }
            case 1:
                // After sending, state 2 hides the buttons and stops both refresh and idleUpdate
                // from reading input until update has counted timer to 80.
                Network.getInstance().send((byte)15, (short)-1, (byte)0);
                this.state = 2;
                this.timer = 0;
            default:
        }
    }

    /**
     * Paints in a fixed order: parent, overlay, header, frame, item stats, static panel images,
     * the animation, a top image, the overlay again, live effect sprites, and finally the buttons,
     * which appear only in state 0.
     */
    public final void draw(Painter painter) {
        if(((MenuScreen2)this).parent != null) {
            ((MenuScreen2)this).parent.render(painter);
        }

        GameState2.drawOverlay(painter);
        Images.drawHeader(painter, GameCanvas.halfWidth - 160, 3 + GameScreen.hudOffsetY);
        drawFrame(painter, GameCanvas.halfWidth - this.width / 2, this.top, this.width, super.height, Assets.panelColor);
        if(this.pendingItem != null) {
            Fonts.Labels.drawString(painter, (new StringBuffer(String.valueOf(Strings.gainLabel))).append(": +").append(this.pendingItem.enhanceLevel).toString(), this.left + 10, this.top + 33, 0);
            Fonts.Labels.drawString(painter, (new StringBuffer(String.valueOf(Strings.evadeSuffix))).append(this.pendingItem.evade).toString(), this.left + 10, this.top + 33 + GameState2.lineGap, 0);
        }

        // Loads panel images lazily on the first draw, because every layer below indexes
        // panelImages.
        if(Assets.panelImages == null) {
            Assets.loadPanels();
        }

        painter.drawImage(Assets.panelImages[7], this.left + this.width / 2, this.top + 20, 3);
        painter.drawImage(Assets.panelImages[0], this.left + this.width / 2, this.top + super.height / 2 + this.offsetY, 3);
        if(this.state == 0 || this.state == 2) {
            // Each sprite cell is 48x50 and stacked vertically; for example frame 10 maps to row
            // 1, so the cell starts at y 50.
            painter.drawRegion(Assets.panelImages[6], 0, 50 * this.rowIndex[this.frame], 48, 50, 0, this.left + this.width / 2, this.top + super.height / 2 + this.offsetY, 3);
        } else if(this.state == 1) {
            // From frame 115 on, the outline pieces are hidden on every tick where tickCounter is
            // a multiple of 3, which makes them blink while the sprite keeps drawing.
            if(this.frame < 115 || GameState2.tickCounter % 3 != 0) {
                if(this.topBar > 0) {
                    // Shows a square of side topBar from one 55-pixel quadrant of image 1, taken
                    // from the quadrant edge nearest the center so the piece grows outward as
                    // topBar rises to 55; the next three pieces do the same for the other
                    // quadrants.
                    painter.drawRegion(Assets.panelImages[1], 0, 55 - this.topBar, this.topBar, this.topBar, 0, this.left + this.width / 2 - 55, this.top + super.height / 2 + this.offsetY - this.topBar, 0);
                }

                if(this.rightBar > 0) {
                    painter.drawRegion(Assets.panelImages[1], 55, 0, this.rightBar, this.rightBar, 0, this.left + this.width / 2, this.top + super.height / 2 + this.offsetY - 55, 0);
                }

                if(this.bottomBar > 0) {
                    painter.drawRegion(Assets.panelImages[1], 110 - this.bottomBar, 55, this.bottomBar, this.bottomBar, 0, this.left + this.width / 2 + 55 - this.bottomBar, this.top + super.height / 2 + this.offsetY, 0);
                }

                if(this.leftBar > 0) {
                    painter.drawRegion(Assets.panelImages[1], 55 - this.leftBar, 110 - this.leftBar, this.leftBar, this.leftBar, 0, this.left + this.width / 2 - this.leftBar, this.top + super.height / 2 + this.offsetY + 55 - this.leftBar, 0);
                }

                if(this.centerBar > 0) {
                    // A strip 90 pixels wide whose height grows to 90 from the top of a 90x90 box
                    // centered on the sprite.
                    painter.drawRegion(Assets.panelImages[2], 0, 0, 90, this.centerBar, 0, this.left + this.width / 2 - 45, this.top + super.height / 2 + this.offsetY - 45, 0);
                }

                if(this.innerTopBar > 0) {
                    painter.drawRegion(Assets.panelImages[3], 0, 0, this.innerTopBar, this.innerTopBar, 0, this.left + this.width / 2 - 32, this.top + super.height / 2 + this.offsetY - 32, 0);
                }

                if(this.innerSideBar > 0) {
                    // Draws two 2-pixel edges of the 64-pixel inner box, the right one vertical
                    // and the bottom one horizontal, both growing to 64.
                    painter.drawRegion(Assets.panelImages[3], 62, 0, 2, this.innerSideBar, 0, this.left + this.width / 2 + 32 - 2, this.top + super.height / 2 + this.offsetY - 32, 0);
                    painter.drawRegion(Assets.panelImages[3], 0, 62, this.innerSideBar, 2, 0, this.left + this.width / 2 - 32, this.top + super.height / 2 + this.offsetY + 32 - 2, 0);
                }

                if(this.diagTopLeft > 0) {
                    // The four diagonal pieces come from 32-pixel corners of image 4 and each
                    // grows to 32 in turn, starting at frames 85, 91, 97 and 103.
                    painter.drawRegion(Assets.panelImages[4], 32 - this.diagTopLeft, 0, this.diagTopLeft, this.diagTopLeft, 0, this.left + this.width / 2 - this.diagTopLeft, this.top + super.height / 2 + this.offsetY - 32, 0);
                }

                if(this.diagBottomLeft > 0) {
                    painter.drawRegion(Assets.panelImages[4], 0, 32, this.diagBottomLeft, this.diagBottomLeft, 0, this.left + this.width / 2 - 32, this.top + super.height / 2 + this.offsetY, 0);
                }

                if(this.diagBottomRight > 0) {
                    painter.drawRegion(Assets.panelImages[4], 32, 64 - this.diagBottomRight, this.diagBottomRight, this.diagBottomRight, 0, this.left + this.width / 2, this.top + super.height / 2 + this.offsetY + 32 - this.diagBottomRight, 0);
                }

                if(this.diagTopRight > 0) {
                    painter.drawRegion(Assets.panelImages[4], 64 - this.diagTopRight, 32 - this.diagTopRight, this.diagTopRight, this.diagTopRight, 0, this.left + this.width / 2 + 32 - this.diagTopRight, this.top + super.height / 2 + this.offsetY - this.diagTopRight, 0);
                }
            }

            // The sprite cell comes from frameIndex in state 1 and is always drawn on top of the
            // outline pieces, including during blink ticks.
            painter.drawRegion(Assets.panelImages[6], 0, 50 * this.frameIndex[this.frame], 48, 50, 0, this.left + this.width / 2, this.top + super.height / 2 + this.offsetY, 3);
        }

        painter.drawImage(Assets.panelImages[5], this.left + this.width / 2, this.top + super.height / 2 + this.offsetY, 3);
        GameState2.drawOverlay(painter);

        int i;
        Actor3 sprite;
        // Sprites with layer -1 are skipped; every other sprite is drawn twice, once through draw
        // and once through drawAt at offset 0,0.
        for(i = 0; i < super.sprites.size(); ++i) {
            if((sprite = (Actor3)super.sprites.get(i)).layer != -1) {
                sprite.draw(painter);
                sprite.drawAt(painter, 0, 0);
            }
        }

        if(this.state == 0 && this.widgets != null) {
            for(i = 0; i < this.widgets.size(); ++i) {
                MenuButton button;
                (button = (MenuButton)this.widgets.get(i)).drawAt(painter, button.x, button.y);
            }
        }

    }

    /**
     * Buttons poll input only in state 0, matching draw, which shows them only in that state.
     */
    public final void refresh() {
        if(this.state == 0 && this.widgets != null) {
            for(int i = 0; i < this.widgets.size(); ++i) {
                MenuButton button;
                (button = (MenuButton)this.widgets.get(i)).updateInput();
            }
        }

    }

    /**
     * Runs once per tick: it calls the parent's onClose, ticks and prunes effect sprites, counts
     * the request lockout, then advances the frame and the sizes derived from it.
     */
    public final void update() {
        if(((MenuScreen2)this).parent != null) {
            ((MenuScreen2)this).parent.onClose();
        }

        Actor3 sprite;
        for(int i = 0; i < super.sprites.size(); ++i) {
            (sprite = (Actor3)super.sprites.get(i)).tick();
            if(sprite.dead) {
                super.sprites.remove(sprite);
                // Steps back after a removal so the element that shifted into slot i is not
                // skipped.
                --i;
            }
        }

        // State 2 returns to idle after 80 ticks, whether or not a reply has started the animation
        // by then.
        if(this.state == 2) {
            ++this.timer;
            if(this.timer >= 80) {
                this.state = 0;
            }
        }

        ++this.frame;
        if(this.state == 0 || this.state == 2) {
            if(this.frame >= this.rowIndex.length) {
                this.frame = 0;
            }

        } else if(this.state == 1) {
            // Pieces start in sequence; for example at frame 15 topBar is capped to 55 (from 75),
            // rightBar is 20 and bottomBar is -35, so it is not drawn yet.
            this.topBar = this.frame * 5;
            if(this.topBar > 55) {
                this.topBar = 55;
            }

            this.rightBar = (this.frame - 11) * 5;
            if(this.rightBar > 55) {
                this.rightBar = 55;
            }

            this.bottomBar = (this.frame - 22) * 5;
            if(this.bottomBar > 55) {
                this.bottomBar = 55;
            }

            this.leftBar = (this.frame - 33) * 5;
            if(this.leftBar > 55) {
                this.leftBar = 55;
            }

            this.centerBar = (this.frame - 44) * 5;
            if(this.centerBar > 90) {
                this.centerBar = 90;
            }

            this.innerTopBar = (this.frame - 59) * 5;
            if(this.innerTopBar > 63) {
                this.innerTopBar = 63;
            }

            this.innerSideBar = (this.frame - 72) * 5;
            if(this.innerSideBar > 64) {
                this.innerSideBar = 64;
            }

            this.diagTopLeft = (this.frame - 85) * 5;
            if(this.diagTopLeft > 32) {
                this.diagTopLeft = 32;
            }

            this.diagBottomLeft = (this.frame - 91) * 5;
            if(this.diagBottomLeft > 32) {
                this.diagBottomLeft = 32;
            }

            this.diagBottomRight = (this.frame - 97) * 5;
            if(this.diagBottomRight > 32) {
                this.diagBottomRight = 32;
            }

            this.diagTopRight = (this.frame - 103) * 5;
            if(this.diagTopRight > 32) {
                this.diagTopRight = 32;
            }

            // Ends the animation and returns to idle. Only topBar, rightBar and centerBar are
            // zeroed here; the other sizes are recomputed from frame on the next tick in state 1.
            if(this.frame >= this.frameIndex.length) {
                this.frame = 0;
                this.topBar = 0;
                this.rightBar = 0;
                this.centerBar = 0;
                this.state = 0;
                Item item;
                // Reads the inventory again so the panel shows the item's stats after the enhance.
                if((item = (Item)((Actor)GameScreen.world).inventory.find("7")) != null && item.displayMode == 1) {
                    this.pendingItem = item;
                }

                // The message given to start() is shown only at this point, not when start() is
                // called.
                GameState2.showMessage(this.message);
            }

            // Spawns effect 10 on every fifth frame from 50 frames before the end to 20 frames
            // before it; frame was reset above on the final tick, so this never runs on that tick.
            if(this.frame >= this.frameIndex.length - 50 && this.frame <= this.frameIndex.length - 20 && this.frame % 5 == 0) {
                this.spawnEffect((short)10, 0, this.left + this.width / 2, this.top + super.height / 2 + 5, this.left + this.width / 2, this.top + super.height / 2 + 5);
            }

            // Twenty frames before the end, type 16 spawns effect 79 with variant 0 (2 when
            // luckFlag is 1) plus effects 76 and 53; type 17 uses variant 1 (3 when lucky) plus
            // effect 77.
            if(this.frame == this.frameIndex.length - 20) {
                if(this.actionType == 16) {
                    int variant = 0;
                    if(GameState2.luckFlag == 1) {
                        variant = 2;
                    }

                    this.spawnEffect((short)79, variant, this.left + this.width / 2, this.top + super.height / 2 + this.offsetY, this.left + this.width / 2, this.top + super.height / 2 + this.offsetY);
                    this.spawnEffect((short)76, 0, this.left + this.width / 2, this.top + super.height / 2 + this.offsetY, this.left + this.width / 2, this.top + super.height / 2 + this.offsetY);
                    this.spawnEffect((short)53, 0, this.left + this.width / 2, this.top + super.height / 2 + this.offsetY, this.left + this.width / 2, this.top + super.height / 2 + this.offsetY);
                } else if(this.actionType == 17) {
                    int variant = 1;
                    if(GameState2.luckFlag == 1) {
                        variant = 3;
                    }

                    this.spawnEffect((short)79, variant, this.left + this.width / 2, this.top + super.height / 2 + this.offsetY, this.left + this.width / 2, this.top + super.height / 2 + this.offsetY);
                    this.spawnEffect((short)77, 0, this.left + this.width / 2, this.top + super.height / 2 + this.offsetY, this.left + this.width / 2, this.top + super.height / 2 + this.offsetY);
                }
            }

        }
    }

    /**
     * Base input handling runs only in state 0, so keys are ignored during the animation and the
     * request lockout.
     */
    public final void idleUpdate() {
        if(this.state == 0) {
            super.handleInput();
        }

    }

    /**
     * Only action types 16 and 17 restart the animation from frame 0; any other type just replaces
     * the message and resets the button.
     */
    public final void start(byte actionType, String message) {
        if(actionType == 16 || actionType == 17) {
            this.frame = 0;
            this.topBar = 0;
            this.rightBar = 0;
            this.centerBar = 0;
            this.state = 1;
            this.actionType = actionType;
        }

        this.message = message;
        // Clears the button's hover flag and state so it is not still pressed when buttons
        // reappear.
        if(this.confirmButton != null) {
            this.confirmButton.hovered = false;
            this.confirmButton.state = 0;
        }

    }

    public static void initStatics() {
    }

    /**
     * Drops the shared instance so the next session builds a new window.
     */
    public static void clearStatics() {
        instance = null;
    }
}
