/*
 * Runs a modal prize-wheel panel. Its slots come from the shared PanelScreen.objects list: the
 * first 16 sit on an outer ring and any others on a small inner ring. A spin button sends a
 * command through NetSender and sets pendingPrize. selectIndex then records the winning slot and
 * starts the state machine in tick, which runs state 1 (a launch effect), 2 (hub spin), 3 (fast
 * cycling), 4 (slowing until the selection lands on chosenIndex) and 5 (prize reveal and popup),
 * then returns to 0 and marks the slot collected. render and drawWheel read the same inherited
 * state, stateTimer, frameIndex and selectedIndex fields each frame. setCollected must be called
 * before any selection step, because advanceSelection and drawWheel index collected by slot.
 */
package game11;

public final class LuckyWheelScreen extends PanelScreen {

    public static LuckyWheelScreen instance;
    /**
     * Cached icon 801 from Flags.getIcon, fetched lazily the first time a highlight is drawn;
     * shared by all instances until clears() resets it.
     */
    private static ImageLoader highlightImage;
    /**
     * Cached icon 800 drawn behind the score; fetched lazily in drawWheel and reset by clears().
     */
    private static ImageLoader backgroundImage;
    public String label = "";
    private Button firstButton;
    /**
     * One flag per wheel slot, where 1 means already won; such slots show images[3] and are
     * skipped by advanceSelection, so the array must be at least as long as PanelScreen.objects.
     */
    private byte[] collected;
    /**
     * Each setCollected call adds the zeros it finds, and selectIndex takes one off; state 1 jumps
     * straight to state 4 when it is below 1.
     */
    private int uncollectedCount = 0;
    /**
     * -1 until selectIndex is called; a repeated selectIndex with the same value is ignored.
     */
    private byte chosenIndex = -1;
    /**
     * Flipped by every spin button press; true steps the selection forward (+1) through the slots
     * and false steps it backward (-1).
     */
    private boolean spinClockwise = false;
    /**
     * Inventory entry whose stack is shown as the score; cached by getPlayerScore.
     */
    private GameItem playerEntry;

    static {
        Static.regClass(105);
        cinitclone();
    }

    /**
     * Centres a 280x230 panel, clamping its height to the screen. With height 230, rowHeight is 5
     * + 205/5 = 46, contentY is top + 68, and the two spin buttons land at contentY + 76 and
     * contentY + 117, both centred on rightX = left + 230.
     */
    public LuckyWheelScreen() {
        this.width = 280;
        this.height = 230;
        if (this.height > GameCanvas.screenHeight) {
            this.height = GameCanvas.screenHeight;
        }
        this.left = GameCanvas.halfWidth - this.width / 2;
        this.top = GameCanvas.halfHeight - this.height / 2;
        this.centerX = this.left + 110;
        this.centerY = this.top + this.height / 2 + 6;
        this.rowHeight = 5 + (this.height - 25) / 5;
        this.rightX = this.left + this.width - 50;
        super.contentY = this.top + 22 + this.rowHeight;
        this.loadImages();
        this.closeButton = new Button(Strings.closeText, -1, this);
        this.firstButton = new Button("", 1, 4, this);
        this.secondButton = new Button("", 1, 3, this);
        this.firstButton.configure(this.rightX, super.contentY + this.rowHeight + 30, markerSprite, "");
        this.secondButton.configure(this.rightX, super.contentY + (this.rowHeight << 1) + 25, wheelSprite, "");
        this.buttonList = new ObjectList();
        this.buttonList.addElement(this.firstButton);
        this.buttonList.addElement(this.secondButton);
        this.buttonList.addElement(this.closeButton);

        if (GameState.touchScreen) {
            int closeX;
            // Keeps the touch close button at least 9 pixels inside the right screen edge.
            if ((closeX = this.left + this.width - 13) > GameCanvas.screenWidth - 9) {
                closeX = GameCanvas.screenWidth - 9;
            }

            this.closeButton.configure(closeX, this.top + 13, Anchor.anchor, "");
        } else {
            // Without touch input, focus starts on the close button and the second spin button
            // animates while idle.
            BaseHandler.styleButton(this.closeButton, 2);
            this.focusButton = this.closeButton;
            this.focusIndex = 1;
            this.secondButton.animatedWhenIdle = true;
        }

        this.initLayout();
        this.clickTarget = null;
        this.spinClockwise = false;
    }

    /**
     * Button -1 closes the panel: the parent screen re-enters with its own parent, or the screen
     * manager goes back when there is no parent. Button 1 sends itemIndex as a one-byte command,
     * reverses the spin direction, and stores 4 or 3 in pendingPrize; tick later uses this to
     * choose which button the launch effect flies from.
     */
    public final void onButton(int btnIndex, int itemIndex) {
        switch (btnIndex) {
            case -1:
                if (((BaseScreen2) this).parent != null) {
                    ((BaseScreen2) this).parent.enterFrom(((BaseScreen2) ((BaseScreen2) this).parent).parent);
                } else {
                    GameState.screenManager.back();
                }

                return;
            case 1:
                NetSender.getInstance().sendCommand((byte) itemIndex);
                this.spinClockwise = !this.spinClockwise;
                if (itemIndex == 4) {
                    super.pendingPrize = 4;
                } else {
                    super.pendingPrize = 3;
                }
                break;
        }

    }

    /**
     * Places each slot by writing its x into slot and its y into column; the sin and cos results
     * are divided by 1000, so they are scaled by 1000. Slots 0 to 15 go on a radius-66 ring in
     * steps of i*360/16 degrees with integer division, so slot 1 sits at 22 degrees and slot 4 at
     * 90 degrees, about 66 pixels right of centerX. Any further slots go on a radius-32 ring (<<5)
     * one pixel right of centre.
     */
    public final void layoutSlots() {
        GameItem m;
        for (int i = 0; i < PanelScreen.objects.size(); ++i) {
            m = (GameItem) PanelScreen.objects.elementAt(i);
            if (i < 16) {
                m.slot = this.centerX + (MathUtil.sin(MathUtil.toAngle(i * 360 / 16)) * 66) / 1000;
                m.column = this.centerY + (MathUtil.cos(MathUtil.toAngle(i * 360 / 16)) * 66) / 1000;
            } else {
                m.slot = this.centerX + 1 + (MathUtil.sin(MathUtil.toAngle(30 + i * 360 / 6)) << 5) / 1000;
                m.column = this.centerY + (MathUtil.cos(MathUtil.toAngle(30 + i * 360 / 6)) << 5) / 1000;
            }
        }

    }

    /**
     * The six wheel images are loaded once into the static PanelScreen.images array and shared by
     * all panels. The three sprite sheets are loaded together, guarded only by markerSprite being
     * null.
     */
    public final void loadImages() {
        if (PanelScreen.images == null) {
            PanelScreen.images = new ImageLoader[6];

            for (int i = 0; i < PanelScreen.images.length; ++i) {
                PanelScreen.images[i] = ImageLoader.load(new StringBuffer("/interface/lucky").append(i).append(".png").toString());
            }
        }

        if (markerSprite == null) {
            markerSprite = new SpriteSheet(ImageLoader.load("/interface/oc_sen.png"), 28, 27);
            wheelSprite = new SpriteSheet(ImageLoader.load("/interface/lucky6.png"), 40, 42);
            spinnerSprite = new SpriteSheet(ImageLoader.load("/interface/lucky7.png"), 40, 42);
        }

    }

    @Override
    public final void render(Painter g) {
        // The parent screen is painted first, so the panel appears over it.
        if (((BaseScreen2) this).parent != null) {
            ((BaseScreen2) this).parent.paint(g);
        }

        GameState.render(g);
        if (!GameState.hideBackground) {
            BaseHandler.fillRect(g, this.left, this.top, this.width, this.height, 0);
        }

        // The title label is centred 20 pixels above the panel's top edge.
        FontSet.textRenderer.drawText(g, this.label, GameCanvas.halfWidth, this.top - 20, 2);
        this.drawWheel(g);

        Button button;
        for (int i = 0; i < this.buttonList.size(); ++i) {
            (button = (Button) this.buttonList.elementAt(i)).draw(g, button.posX, button.posY);
        }

        Anchor.draw(g, GameCanvas.screenWidth - 78, 4 + GameScreen.bannerOffset, false);
        this.drawEffects(g, 0);
    }

    /**
     * Draws the score box, wheel halves, centre hub, ring slots and, in state 5, the won item at
     * the centre. On the first call with no images it only loads them, so that frame draws no
     * wheel.
     */
    public final void drawWheel(Painter g) {
        if (PanelScreen.images == null) {
            this.loadImages();
        } else {
            if (LuckyWheelScreen.backgroundImage == null) {
                IconImage background;
                if ((background = Flags.getIcon((short) 800, Flags.interfaceKey, (short) 23000)) != null) {
                    LuckyWheelScreen.backgroundImage = background.image;
                }
            }

            if (LuckyWheelScreen.backgroundImage != null) {
                g.drawImage(LuckyWheelScreen.backgroundImage, this.rightX, super.contentY, 3);
            }

            // Shows the stack count from getPlayerScore, or 0 when no matching inventory item
            // exists.
            BaseHandler.drawText(g, (new StringBuffer()).append(this.getPlayerScore()).toString(), this.rightX + 1, super.contentY + 13, 2, 5);
            if ((super.state == 3 || super.state == 4) && PanelScreen.objects != null) {
                // In states 3 and 4, draws the previous, current and next slot items stacked at
                // the centre, 14 pixels apart, with the next one above. Indices wrap around, so
                // with selectedIndex 0 and 22 objects the previous item is index 21.
                for (int i = -1; i < 2; ++i) {
                    int idx = super.selectedIndex + i;
                    int objCount = PanelScreen.objects.size();
                    if (idx < 0) {
                        idx += objCount;
                    } else if (idx >= objCount) {
                        idx -= objCount;
                    }

                    GameItem neighbour;
                    (neighbour = (GameItem) PanelScreen.objects.elementAt(idx)).drawBasic(g, this.centerX, this.centerY - i * 14, 24, 0, (byte) 0);
                }
            }

            int column = 0;
            int row = 0;
            // Only state 5 animates the wheel: frameIndex picks a column of images[0] and a row of
            // images[1] from the values and rowIndex tables.
            if (super.state == 5) {
                column = super.values[super.frameIndex];
                row = super.rowIndex[super.frameIndex];
            }

            // The left half of the wheel is a 95x190 cell drawn at centerX - 94; the same cell is
            // drawn again at centerX with transform 2 to form the right half.
            g.drawRegion(PanelScreen.images[0], column * 95, 0, 95, 190, 0, this.centerX - 47 * 2, this.centerY - 47 * 2, 0);
            g.drawRegion(PanelScreen.images[0], column * 95, 0, 95, 190, 2, this.centerX, this.centerY - 47 * 2, 0);
            g.drawRegion(PanelScreen.images[1], 0, row * 99, 99, 99, 0, this.centerX, this.centerY, 3);
            GameItem item;
            // Hub choice: states 0 and 1 show the lower 33-pixel cell of images[4]. State 2 plays
            // spinFrames until stateTimer passes 23, then layers both cells. States 3 to 5 show
            // the upper cell.
            if (super.state != 1 && super.state != 0) {
                if (super.state == 2) {
                    int wheelY = this.centerY;
                    if (super.stateTimer <= 23) {
                        g.drawRegion(PanelScreen.images[2], 0, super.spinFrames[super.frameIndex] * 33, 33, 33, 0, this.centerX, wheelY, 3);
                    } else {
                        g.drawRegion(PanelScreen.images[4], 0, 33, 33, 33, 0, this.centerX, this.centerY + 1, 3);
                        g.drawRegion(PanelScreen.images[4], 0, 0, 33, 33, 0, this.centerX, this.centerY, 3);
                    }
                } else {
                    g.drawRegion(PanelScreen.images[4], 0, 0, 33, 33, 0, this.centerX, this.centerY, 3);
                }
            } else {
                g.drawRegion(PanelScreen.images[4], 0, 33, 33, 33, 0, this.centerX, this.centerY, 3);
            }

            if (super.state != 5) {
                for (int slotIndex = 0; slotIndex < PanelScreen.objects.size(); ++slotIndex) {
                    item = (GameItem) PanelScreen.objects.elementAt(slotIndex);
                    // Odd outer-ring slots get a pointer marker; inner-ring slots never do.
                    if (slotIndex < 16 && slotIndex % 2 != 0) {
                        BaseHandler.pointerSprite.draw(0, item.slot, item.column, 0, 3, g);
                    }

                    if (slotIndex == super.selectedIndex) {
                        IconImage highlight;
                        if (LuckyWheelScreen.highlightImage == null && (highlight = Flags.getIcon((short) 801, Flags.interfaceKey, (short) 23000)) != null) {
                            LuckyWheelScreen.highlightImage = highlight.image;
                        }

                        if (LuckyWheelScreen.highlightImage != null) {
                            g.drawRegion(LuckyWheelScreen.highlightImage, 0, 0, 27, 27, 0, item.slot, item.column, 3);
                        }
                    }

                    // A won slot shows the images[3] cover instead of its item.
                    if (this.collected != null && this.collected[slotIndex] == 1) {
                        g.drawRegion(PanelScreen.images[3], 0, 0, 33, 33, 0, item.slot, item.column, 3);
                    } else {
                        item.drawBasic(g, item.slot, item.column, 24, 0, (byte) 0);
                    }
                }
            }

            IconImage selectedIcon;
            if (super.state == 5) {
                g.drawRegion(PanelScreen.images[2], 0, super.spinFrames[super.frameIndex] * 33, 33, 33, 0, this.centerX, this.centerY, 3);
                // The centre highlight blinks, drawn only on even frameIndex values.
                if (super.frameIndex % 2 == 0) {
                    if (LuckyWheelScreen.highlightImage == null && (selectedIcon = Flags.getIcon((short) 801, Flags.interfaceKey, (short) 23000)) != null) {
                        LuckyWheelScreen.highlightImage = selectedIcon.image;
                    }

                    if (LuckyWheelScreen.highlightImage != null) {
                        g.drawImage(LuckyWheelScreen.highlightImage, this.centerX, this.centerY, 3);
                    }
                }

                (item = (GameItem) PanelScreen.objects.elementAt(super.selectedIndex)).drawBasic(g, this.centerX, this.centerY, 24, 0, (byte) 0);
            }

        }
    }

    /**
     * Advances the wheel's state machine by one tick.
     */
    public final void tick() {
        // stateTimer is raised before any check, so a state that sets it to -N waits N ticks
        // before acting on values at 0 or above.
        ++super.stateTimer;
        if (super.state == 1) {
            // With nothing left to win, the launch and spin are skipped; timer 20 lets state 4
            // stop as soon as the selection reaches chosenIndex.
            if (this.uncollectedCount < 1) {
                super.state = 4;
                super.stateTimer = 20;
                return;
            }

            // At tick 5 a flying effect starts at the pressed button (the first button when
            // pendingPrize is 4) and ends just up-left of the wheel centre.
            if (super.stateTimer == 5) {
                if (super.pendingPrize == 4) {
                    this.effects.addElement(GameScreen.createEvent((short) 78, 1, this.firstButton.posX, this.firstButton.posY, this.centerX - 5, this.centerY - 5));
                } else {
                    this.effects.addElement(GameScreen.createEvent((short) 78, 2, this.secondButton.posX, this.secondButton.posY, this.centerX - 5, this.centerY - 5));
                }
            }

            // At tick 33 the hub spin starts after a 10-tick pause.
            if (super.stateTimer == 33) {
                super.state = 2;
                super.stateTimer = -10;
                super.frameIndex = 0;
                this.effects.addElement(GameScreen.createEvent((short) 53, 0, this.centerX, this.centerY, this.centerX, this.centerY));
            }

            if (super.stateTimer >= 100) {
                super.state = 2;
                super.stateTimer = -10;
                super.frameIndex = 0;
                this.effects.addElement(GameScreen.createEvent((short) 53, 0, this.centerX, this.centerY, this.centerX, this.centerY));
            }
        } else if (super.state == 2) {
            // Once the pause ends, the spin advances one frame per tick and holds on the last
            // frame; the state moves to 3 at tick 30.
            if (super.stateTimer >= 0) {
                ++super.frameIndex;
            }

            if (super.frameIndex >= super.spinFrames.length) {
                super.frameIndex = super.spinFrames.length - 1;
            }

            if (super.stateTimer >= 30) {
                super.state = 3;
                super.stateTimer = -5;
                super.frameIndex = 0;
            }
        } else if (super.state == 3) {
            // The selection steps every 6 ticks for ticks 0 to 11, every 4 for ticks 12 to 19,
            // then every 3, so it speeds up, for example stepping at 0, 6, 12, 16, 21, 24. At tick
            // 100 the state moves to 4.
            if (super.stateTimer >= 0) {
                byte zero = 0;
                if (super.stateTimer < 12) {
                    if (super.stateTimer % 6 == zero) {
                        this.advanceSelection();
                    }
                } else if (super.stateTimer < 20) {
                    if (super.stateTimer % 4 == zero) {
                        this.advanceSelection();
                    }
                } else if (super.stateTimer % 3 == zero) {
                    this.advanceSelection();
                }
            }

            if (super.stateTimer >= 100) {
                super.state = 4;
                super.stateTimer = 0;
            }
        } else if (super.state == 4) {
            // The selection steps every 4 ticks for ticks 0 to 9, then every 6 (12, 18, ...), so
            // it slows down.
            if (super.stateTimer >= 0) {
                byte zero = 0;
                if (super.stateTimer < 10) {
                    if (super.stateTimer % 4 == zero) {
                        this.advanceSelection();
                    }
                } else if (super.stateTimer % 6 == zero) {
                    this.advanceSelection();
                }
            }

            // After tick 15, the selection stops when it reaches the winning slot: effects fire at
            // that slot and fly to the centre, and the reveal state starts.
            if (super.stateTimer > 15 && super.selectedIndex == this.chosenIndex) {
                GameItem chosen = (GameItem) PanelScreen.objects.elementAt(this.chosenIndex);
                this.effects.addElement(GameScreen.createEvent((short) 53, 0, chosen.slot, chosen.column, chosen.slot, chosen.column));
                super.state = 5;
                this.effects.addElement(GameScreen.createEvent((short) 78, 1, chosen.slot, chosen.column, this.centerX, this.centerY));
                super.stateTimer = 0;
            }

            if (super.frameIndex % 15 == 0) {
            }
        } else if (super.state == 5) {
            // Reveal frames advance every 4 ticks and hold on the last entry of values.
            if (super.stateTimer >= 0 && super.stateTimer % 4 == 0) {
                ++super.frameIndex;
            }

            if (super.frameIndex >= super.values.length) {
                super.frameIndex = super.values.length - 1;
            }

            if (super.stateTimer == 24) {
                this.effects.addElement(GameScreen.createEvent((short) 53, 0, this.centerX, this.centerY, this.centerX, this.centerY));
            }

            GameItem prize;
            IconImage icon;
            // At tick 34 a " x count" popup appears with the prize icon, loading the icon first
            // when its cellSize is still -1.
            if (super.stateTimer == 34 && (icon = (prize = (GameItem) PanelScreen.objects.elementAt(this.chosenIndex)).currentSprite()) != null && icon.image != null) {
                if (icon.cellSize == -1) {
                    icon.load();
                }

                this.showPopup((new StringBuffer()).append(" x ").append(Colors.formatNumber(prize.count)).toString(), this.centerX, this.centerY, (byte) 3, new SpriteSheet(icon.image, icon.cellSize), 0);
            }

            // At tick 70 the wheel returns to state 0, the winning slot is marked collected after
            // a bounds check, and the selection moves off it if any unwon slots remain.
            if (super.stateTimer == 70) {
                super.state = 0;
                super.stateTimer = 0;
                if (this.chosenIndex >= 0 && this.chosenIndex < this.collected.length) {
                    this.collected[this.chosenIndex] = 1;
                }

                if (this.uncollectedCount > 0) {
                    this.advanceSelection();
                }
            }
        }

        // Whatever the state, selectedIndex is wrapped back into the range of PanelScreen.objects.
        if (PanelScreen.objects != null) {
            if (super.selectedIndex >= PanelScreen.objects.size()) {
                super.selectedIndex = 0;
            }

            if (super.selectedIndex < 0) {
                super.selectedIndex = PanelScreen.objects.size() - 1;
            }
        }

    }

    /**
     * Keeps the given array as the per-slot collected flags and counts its zero entries into
     * uncollectedCount.
     */
    public final void setCollected(byte[] data) {
        this.collected = data;

        for (int idx = 0; idx < this.collected.length; ++idx) {
            if (this.collected[idx] == 0) {
                ++this.uncollectedCount;
            }
        }

    }

    /**
     * Decrements uncollectedCount and restarts the state machine at state 1 with timer 0.
     */
    public final void selectIndex(byte index) {
        if (this.chosenIndex == index) {
            return;
        }

        this.chosenIndex = index;
        --this.uncollectedCount;
        super.state = 1;
        super.stateTimer = 0;
    }

    /**
     * Places the popup at the index findFreeSlot returns: it is appended when that index equals
     * the list size, otherwise inserted there, shifting later effects back.
     */
    public final void showPopup(String text, int x, int y, byte kind, SpriteSheet icon, int delay) {
        FloatingEffect effect = new FloatingEffect(text, x, y, kind, icon, delay);
        int idx;
        if ((idx = GameScreen.findFreeSlot(this.effects)) == this.effects.size()) {
            this.effects.addElement(effect);
        } else {
            this.effects.insertElementAt(effect, idx);
        }

    }

    // Moves the selection one slot in the spin direction, skipping collected slots.
    private void advanceSelection() {
        // The do-while always moves at least one slot, wrapping at both ends, and keeps going
        // until it reaches a slot not marked 1.
        do {
            super.selectedIndex += this.spinClockwise ? 1 : -1;
            if (super.selectedIndex >= PanelScreen.objects.size()) {
                super.selectedIndex = 0;
            }

            if (super.selectedIndex < 0) {
                super.selectedIndex = PanelScreen.objects.size() - 1;
            }
        } while (this.collected[super.selectedIndex] == 1);

    }

    // Returns the stack size of the inventory item of type 4 and level 441.
    public final int getPlayerScore() {
        // Rescans the inventory when nothing is cached or PanelScreen.dirty is set; dirty is
        // cleared only when a matching item is found.
        if (this.playerEntry == null || PanelScreen.dirty) {
            for (int i = 0; i < Player.inventory.size(); ++i) {
                GameItem item;
                if ((item = (GameItem) Player.inventory.elementAt(i)).itemType == 4 && item.level == 441) {
                    this.playerEntry = item;
                    PanelScreen.dirty = false;
                    break;
                }
            }
        }

        return this.playerEntry != null ? this.playerEntry.stack : 0;
    }

    public static void cinitclone() {}

    /**
     * Drops the static instance and both cached icons, so the next draw fetches them again.
     */
    public static void clears() {
        LuckyWheelScreen.instance = null;
        LuckyWheelScreen.highlightImage = null;
        LuckyWheelScreen.backgroundImage = null;
    }
}
