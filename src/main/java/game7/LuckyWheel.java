/*
 * Runs a prize-wheel screen. The constructor centres a panel with two spin buttons and a close
 * button, and handleButton sends a spin request through Net and flips the spin direction. setFlags
 * and select, called from outside this class, supply the already-collected slots and the winning
 * slot. tick then moves the state value through 1 (launch effect), 2 (hub opening), 3 (fast
 * stepping), 4 (stepping that stops on the winning slot) and 5 (reward reveal), and back to 0.
 * paint and paintSlots draw whatever matches the current state and timer. The sprite sheets live
 * in the shared Flags.wheelImages array, and clears() resets the two static image caches.
 */
package game7;

public final class LuckyWheel extends Flags {

    /**
     * Cached by paintSlots on first successful lookup and shared by all instances; clears() resets
     * it so the next paint fetches it again.
     */
    private static ImageLoader panelImage;
    private static ImageLoader highlightImage;
    /**
     * Button with id 1 and type 4; when chosenType is 4, tick starts the launch effect from its
     * position.
     */
    private MenuButton primaryButton;
    /**
     * Winning slot given by select. It stays at -1 until then, so the first select always starts a
     * spin. State 4 stops on this slot, and state 5 marks it collected.
     */
    private byte selectedSlot = -1;
    /**
     * One byte per wheel slot, where 1 means already won. paintSlots draws a marker for those
     * slots, and advanceSelection steps over them, so it must be set before the highlight moves.
     */
    private byte[] collected;
    /**
     * Inventory item cached by getScore; its stack is the number shown on the panel.
     */
    private Item scoreItem;

    // Direction in which the highlight moves around the wheel
    private boolean clockwise = false;

    /**
     * Not assigned in this class; clears() sets it back to null.
     */
    public static LuckyWheel instance;
    public String textBlock = "";
    /**
     * Counts open slots, adding one for each zero flag in setFlags and removing one per accepted
     * select. Below 1, state 1 jumps straight to state 4; state 5 only moves the highlight on
     * while it is positive.
     */
    private int remainingSpins = 0;

    static {
        Static.regClass(105);
        cinitclone();
    }

    public LuckyWheel() {
        // Fixed 280x230 panel, clipped to the screen height and centred on the screen. The wheel
        // centre sits 110px from the panel's left edge, 6px below its vertical middle.
        this.width = 280;
        this.height = 230;
        if (this.height > GameCanvas.screenHeight) {
            this.height = GameCanvas.screenHeight;
        }
        this.panelX = GameCanvas.halfWidth - this.width / 2;
        this.panelY = GameCanvas.halfHeight - this.height / 2;
        this.centerX = this.panelX + 110;
        this.centerY = this.panelY + this.height / 2 + 6;
        // With the full height of 230 this gives (230-25)/5+5 = 46, so baseY is panelY+68, the
        // primary button is at baseY+76 and the secondary button at baseY+117.
        this.rowSpacing = (this.height - 25) / 5 + 5;
        this.buttonX = this.panelX + this.width - 50;
        this.baseY = this.panelY + 22 + this.rowSpacing;

        loadImages();
        this.closeButton = new MenuButton(Strings.closeText, -1, this);
        this.primaryButton = new MenuButton("", 1, 4, this);
        this.secondaryButton = new MenuButton("", 1, 3, this);

        this.primaryButton.place(this.buttonX, this.baseY + this.rowSpacing + 30, senIcon, "");
        this.secondaryButton.place(this.buttonX, this.baseY + (this.rowSpacing << 1) + 25, lucky6Icon, "");
        // The insertion order is also the order in which paint draws the buttons.
        this.buttons = new ObjectList();
        this.buttons.add(this.primaryButton);
        this.buttons.add(this.secondaryButton);
        this.buttons.add(this.closeButton);

        // In touch mode the close button sits at the panel's top-right corner, but never closer
        // than 9px to the screen's right edge. Otherwise keyboard focus starts on the close
        // button.
        if (GameState.touchMode) {
            int closeX;
            if ((closeX = this.panelX + this.width - 13) > GameCanvas.screenWidth - 9) {
                closeX = GameCanvas.screenWidth - 9;
            }
            this.closeButton.place(closeX, this.panelY + 13, BaseScreen.closeIcon, "");
        } else {
            Draw.highlightButton(this.closeButton, 2);
            this.focusedButton = this.closeButton;
            this.focus = 1;
            this.secondaryButton.animated = true;
        }
        this.finishInit();
        this.pendingButton = null;
        // Starts false because each spin press flips it first, so the first spin steps the
        // highlight forward (+1).
        this.clockwise = false;
    }

    @Override
    public final void paint(Painter g) {
        // The parent screen is painted first so the wheel panel overlays it.
        if (((Screen) this).parent != null) {
            ((Screen) this).parent.paint(g);
        }

        GameState.drawBackground(g);
        if (!GameState.hideBackdrop) {
            Draw.drawPanel(g, this.panelX, this.panelY, this.width, this.height, 0);
        }

        // The caption is centred 20px above the panel's top edge.
        Fonts.textRenderer.drawText(g, this.textBlock, GameCanvas.halfWidth, this.panelY - 20, 2);
        paintSlots(g);

        for (int i = 0; i < this.buttons.size(); ++i) {
            MenuButton button;
            (button = (MenuButton) this.buttons.get(i)).drawAt(g, button.posX, button.posY);
        }

        // The header is anchored 78px in from the right screen edge and shifted down by
        // GameScreen2.offsetY.
        BaseScreen.drawHeader(g, GameCanvas.screenWidth - 78, 4 + GameScreen2.offsetY, false);
        this.drawFrame(g, 0);
    }

    // Paint the wheel
    public final void paintSlots(Painter g) {
        // Until the sheets exist, this call only starts loading them and draws nothing; the wheel
        // appears on a later paint.
        if (Flags.wheelImages == null) {
            loadImages();
            return;
        }

        ItemData data;
        // Looked up by fixed ids; if find returns null, the cache stays empty and the lookup is
        // retried on every paint.
        if (LuckyWheel.panelImage == null && (data = ItemFactory.find((short) 800, ItemFactory.uiGroup, (short) 23000)) != null) {
            LuckyWheel.panelImage = data.image;
        }

        if (LuckyWheel.panelImage != null) {
            g.drawImage(LuckyWheel.panelImage, this.buttonX, this.baseY, 3);
        }

        Draw.drawNumber(g, new StringBuffer().append(this.getScore()).toString(), this.buttonX + 1, this.baseY + 13, 2, 5);

        // While spinning, show the highlighted item and its two neighbours in the centre
        if ((this.state == 3 || this.state == 4) && Flags.wheelItems != null) {
            // Draws three items stacked at the centre: slot highlightIndex+1 14px above,
            // highlightIndex at centre, and highlightIndex-1 14px below. Indexes wrap, so with 16
            // items and highlightIndex 0 the slots are 15, 0 and 1.
            for (int i = -1; i < 2; i++) {
                int slot = this.highlightIndex + i;
                int count = Flags.wheelItems.size();
                if (slot < 0) {
                    slot = count + slot;
                } else if (slot >= count) {
                    slot -= count;
                }

                Item item;
                (item = (Item) Flags.wheelItems.get(slot)).draw(g, this.centerX, this.centerY - i * 14, 24, 0, (byte) 0);
            }
        }

        // Only the reveal state animates the wheel and ring, using frame numbers from values and
        // counts at the current index; every other state shows frame 0 of both.
        int wheelFrame = 0;
        int ringFrame = 0;
        if (this.state == 5) {
            wheelFrame = this.values[this.index];
            ringFrame = this.counts[this.index];
        }

        // The 95x190 frame is drawn to the left of centre, then drawn again with transform 2
        // starting at centerX, so the two copies form the full wheel. Ring frames are 99px tall
        // and stacked vertically in wheelImages[1].
        g.drawRegion(Flags.wheelImages[0], wheelFrame * 95, 0, 95, 190, 0, this.centerX - 94, this.centerY - 94, 0);
        g.drawRegion(Flags.wheelImages[0], wheelFrame * 95, 0, 95, 190, 2, this.centerX, this.centerY - 94, 0);
        g.drawRegion(Flags.wheelImages[1], 0, ringFrame * 99, 99, 99, 0, this.centerX, this.centerY, 3);
        // Hub: states 0 and 1 show the lower 33px frame of wheelImages[4]. State 2 plays values2
        // frames from wheelImages[2] while timer is at most 23, then shows both hub frames. Every
        // other state shows the upper frame.
        if (this.state != 1 && this.state != 0) {
            if (this.state == 2) {
                int centerY = this.centerY;
                if (this.timer <= 23) {
                    g.drawRegion(Flags.wheelImages[2], 0, this.values2[this.index] * 33, 33, 33, 0, this.centerX, centerY, 3);
                } else {
                    g.drawRegion(Flags.wheelImages[4], 0, 33, 33, 33, 0, this.centerX, this.centerY + 1, 3);
                    g.drawRegion(Flags.wheelImages[4], 0, 0, 33, 33, 0, this.centerX, this.centerY, 3);
                }
            } else {
                g.drawRegion(Flags.wheelImages[4], 0, 0, 33, 33, 0, this.centerX, this.centerY, 3);
            }
        } else {
            g.drawRegion(Flags.wheelImages[4], 0, 33, 33, 33, 0, this.centerX, this.centerY, 3);
        }

        // During the reveal, the ring of slots is hidden and only the won item is drawn at the
        // centre.
        if (this.state != 5) {
            for (int i = 0; i < Flags.wheelItems.size(); ++i) {
                Item item = (Item) Flags.wheelItems.get(i);
                // Dots mark the odd slots of the outer ring only (1, 3, …, 15).
                if (i < 16 && i % 2 != 0) {
                    Draw.dotSprite.draw(0, item.slotX, item.slotY, 0, 3, g);
                }

                if (i == this.highlightIndex) {
                    ItemData highlight;
                    if (LuckyWheel.highlightImage == null && (highlight = ItemFactory.find((short) 801, ItemFactory.uiGroup, (short) 23000)) != null) {
                        LuckyWheel.highlightImage = highlight.image;
                    }

                    if (LuckyWheel.highlightImage != null) {
                        g.drawRegion(LuckyWheel.highlightImage, 0, 0, 27, 27, 0, item.slotX, item.slotY, 3);
                    }
                }

                // Before setFlags runs, collected is null and every slot shows its item.
                if (this.collected != null && this.collected[i] == 1) {
                    g.drawRegion(Flags.wheelImages[3], 0, 0, 33, 33, 0, item.slotX, item.slotY, 3);
                } else {
                    item.draw(g, item.slotX, item.slotY, 24, 0, (byte) 0);
                }
            }
        }

        if (this.state == 5) {
            g.drawRegion(Flags.wheelImages[2], 0, this.values2[this.index] * 33, 33, 33, 0, this.centerX, this.centerY, 3);
            // The highlight image appears only on even index values, so it blinks as index
            // advances every 4 ticks in tick.
            if (this.index % 2 == 0) {
                ItemData highlight;
                if (LuckyWheel.highlightImage == null && (highlight = ItemFactory.find((short) 801, ItemFactory.uiGroup, (short) 23000)) != null) {
                    LuckyWheel.highlightImage = highlight.image;
                }

                if (LuckyWheel.highlightImage != null) {
                    g.drawImage(LuckyWheel.highlightImage, this.centerX, this.centerY, 3);
                }
            }

            Item item;
            (item = (Item) Flags.wheelItems.get(this.highlightIndex)).draw(g, this.centerX, this.centerY, 24, 0, (byte) 0);
        }
    }

    // Layout slots around wheel: the first 16 on the outer ring, the rest on an inner ring
    public final void layoutSlots() {
        for (int i = 0; i < Flags.wheelItems.size(); ++i) {
            Item item = (Item) Flags.wheelItems.get(i);
            if (i < 16) {
                // The trig results are divided by 1000 here, so they act as thousandths. Outer
                // slots step by i*360/16 degrees in integer maths at radius 66, for example slot 1
                // at 22° and slot 4 at 90°.
                item.slotX = this.centerX + MathUtil.cos(MathUtil.toAngle(i * 360 / 16)) * 66 / 1000;
                item.slotY = this.centerY + MathUtil.sin(MathUtil.toAngle(i * 360 / 16)) * 66 / 1000;
            } else {
                // Inner slots use radius 32 (the shift by 5 multiplies by 32) and angles 30+i*60,
                // for example 990 for i=16.
                item.slotX = this.centerX + 1 + (MathUtil.cos(MathUtil.toAngle(30 + i * 360 / 6)) << 5) / 1000;
                item.slotY = this.centerY + (MathUtil.sin(MathUtil.toAngle(30 + i * 360 / 6)) << 5) / 1000;
            }
        }
    }

    public final void loadImages() {
        // Loads lucky0.png to lucky5.png once; the array is shared through Flags, so later
        // instances reuse it.
        if (Flags.wheelImages == null) {
            Flags.wheelImages = new ImageLoader[6];
            for (int i = 0; i < Flags.wheelImages.length; ++i) {
                Flags.wheelImages[i] = ImageLoader.loadImage(new StringBuffer().append("/interface/lucky").append(i).append(".png").toString());
            }
        }

        // The three tile sheets are loaded together, with senIcon alone deciding whether any of
        // them are loaded.
        if (senIcon == null) {
            senIcon = new TileSheet(ImageLoader.loadImage("/interface/oc_sen.png"), 28, 27);
            lucky6Icon = new TileSheet(ImageLoader.loadImage("/interface/lucky6.png"), 40, 42);
            lucky7Icon = new TileSheet(ImageLoader.loadImage("/interface/lucky7.png"), 40, 42);
        }
    }

    @Override
    public final void handleButton(int id, int type) {
        switch (id) {
            // Close: with a parent, the parent opens its own parent; without one, this screen is
            // popped from the stack.
            case -1:
                if (((Screen) this).parent != null) {
                    ((Screen) this).parent.open(((Screen) ((Screen) this).parent).parent);
                    return;
                }
                GameState.screenStack.pop();
                return;
            case 1:
                // The button's type (4 or 3) goes to the server. The direction flips on every
                // press, and chosenType tells tick which button the launch effect starts from; any
                // type other than 4 is recorded as 3.
                Net.getInstance().sendSpin((byte) type);
                this.clockwise = !this.clockwise;
                if (type == 4) {
                    this.chosenType = 4;
                    return;
                }
                this.chosenType = 3;
                break;
            default:
                break;
        }
    }

    // Advance the spin animation by one frame
    @Override
    public final void tick() {
        this.timer += 1;

        if (this.state == 1) {
            // With no open slots left, the launch is skipped. Timer 20 is already past state 4's
            // 15-tick minimum, so the stop test can pass at once.
            if (this.remainingSpins < 1) {
                this.state = 4;
                this.timer = 20;
                return;
            }

            // At tick 5 a launch effect flies from the pressed button to a point 5px up and left
            // of the centre.
            if (this.timer == 5) {
                if (this.chosenType == 4) {
                    this.effects.add(GameScreen2.createBullet((short) 78, 1, this.primaryButton.posX, this.primaryButton.posY, this.centerX - 5, this.centerY - 5));
                } else {
                    this.effects.add(GameScreen2.createBullet((short) 78, 2, this.secondaryButton.posX, this.secondaryButton.posY, this.centerX - 5, this.centerY - 5));
                }
            }

            if (this.timer == 33) {
                this.state = 2;
                // A timer of -10 delays the hub animation by 10 ticks, because index only advances
                // once the timer is non-negative.
                this.timer = -10;
                this.index = 0;
                this.effects.add(GameScreen2.createBullet((short) 53, 0, this.centerX, this.centerY, this.centerX, this.centerY));
            }

            if (this.timer >= 100) {
                this.state = 2;
                this.timer = -10;
                this.index = 0;
                this.effects.add(GameScreen2.createBullet((short) 53, 0, this.centerX, this.centerY, this.centerX, this.centerY));
            }
        } else if (this.state == 2) {
            if (this.timer >= 0) {
                // index advances once per tick and is clamped to the last values2 frame, which
                // paintSlots shows for the hub.
                this.index += 1;
            }

            if (this.index >= this.values2.length) {
                this.index = this.values2.length - 1;
            }

            // After 30 non-negative ticks, the fast stepping starts with a 5-tick delay.
            if (this.timer >= 30) {
                this.state = 3;
                this.timer = -5;
                this.index = 0;
            }
        } else if (this.state == 3) {
            // Fast spin that slows down over time
            if (this.timer >= 0) {
                int step = 0;
                // One step at timer 0 and 6, then at 12 and 16, then every third tick from 21 to
                // 99; at 100 the spin passes to state 4 with the timer reset.
                if (this.timer < 12) {
                    if (this.timer % 6 == 0) {
                        this.advanceSelection();
                    }
                } else if (this.timer < 20) {
                    if (this.timer % 4 == 0) {
                        this.advanceSelection();
                    }
                } else if (this.timer % 3 == 0) {
                    this.advanceSelection();
                }
            }

            if (this.timer >= 100) {
                this.state = 4;
                this.timer = 0;
            }
        } else if (this.state == 4) {
            if (this.timer >= 0) {
                int step = 0;
                // Steps at timer 0, 4 and 8, then every sixth tick (12, 18, …). The stop below
                // needs timer above 15, so the highlight always takes a few steps first.
                if (this.timer < 10) {
                    if (this.timer % 4 == 0) {
                        this.advanceSelection();
                    }
                } else if (this.timer % 6 == 0) {
                    this.advanceSelection();
                }
            }

            // Stop once the highlight reaches the selected slot
            if (this.timer > 15 && this.highlightIndex == this.selectedSlot) {
                // Stopping spawns a burst at the won slot and an effect from that slot to the
                // centre, then restarts the timer for the reveal.
                Item item = (Item) Flags.wheelItems.get(this.selectedSlot);
                this.effects.add(GameScreen2.createBullet((short) 53, 0, item.slotX, item.slotY, item.slotX, item.slotY));
                this.state = 5;
                this.effects.add(GameScreen2.createBullet((short) 78, 1, item.slotX, item.slotY, this.centerX, this.centerY));
                this.timer = 0;
            }

            if (this.index % 15 == 0) {
            }
        } else if (this.state == 5) {
            // index advances every 4 ticks and is clamped to the last entry, which drives the
            // wheel and ring frames in paintSlots.
            if (this.timer >= 0 && this.timer % 4 == 0) {
                this.index += 1;
            }

            if (this.index >= this.values.length) {
                this.index = this.values.length - 1;
            }

            if (this.timer == 24) {
                this.effects.add(GameScreen2.createBullet((short) 53, 0, this.centerX, this.centerY, this.centerX, this.centerY));
            }

            Item item;
            ItemData data;
            // At tick 34 the won item's image and " x amount" float up from the centre. The item
            // data is reset first when its index is -1.
            if (this.timer == 34 && (data = (item = (Item) Flags.wheelItems.get(this.selectedSlot)).load()) != null && data.image != null) {
                if (data.index == -1) {
                    data.reset();
                }

                this.showMessage(new StringBuffer(" x ").append(Cursor.formatNumber(item.amount)).toString(), this.centerX, this.centerY, (byte) 3, new TileSheet(data.image, data.index), 0);
            }

            // At tick 70 the screen returns to idle. The slot is marked collected only if it lies
            // inside the flags array, and when spins remain the highlight moves off it.
            if (this.timer == 70) {
                this.state = 0;
                this.timer = 0;
                if (this.selectedSlot >= 0 && this.selectedSlot < this.collected.length) {
                    this.collected[this.selectedSlot] = 1;
                }

                if (this.remainingSpins > 0) {
                    this.advanceSelection();
                }
            }
        }

        // Keeps highlightIndex inside the current wheelItems range after whatever the state branch
        // did.
        if (Flags.wheelItems != null) {
            if (this.highlightIndex >= Flags.wheelItems.size()) {
                this.highlightIndex = 0;
            }

            if (this.highlightIndex < 0) {
                this.highlightIndex = Flags.wheelItems.size() - 1;
            }
        }
    }

    // Set collected flags and count the slots still open
    public final void setFlags(byte[] flags) {
        // The array is stored by reference. Zeros are added to the current count rather than
        // replacing it: flags {0,1,0} add 2.
        this.collected = flags;
        for (int i = 0; i < this.collected.length; i++) {
            if (this.collected[i] == 0) {
                this.remainingSpins++;
            }
        }
    }

    // Select the winning slot and start spinning
    public final void select(byte selected) {
        // A repeated slot is ignored and does not use up a spin.
        if (this.selectedSlot == selected) {
            return;
        }
        this.selectedSlot = selected;
        this.remainingSpins--;
        this.state = 1; // spinning
        this.timer = 0;
    }

    // Show reward message
    public final void showMessage(String text, int x, int y, byte type, TileSheet icon, int delay) {
        FloatingEffect effect = new FloatingEffect(text, x, y, type, icon, delay);
        int slot;
        // findFreeSlot returning the list size means no reusable slot exists, so the effect is
        // appended; otherwise it is placed at the returned index.
        if ((slot = GameScreen2.findFreeSlot(this.effects)) == this.effects.size()) {
            this.effects.add(effect);
            return;
        }
        this.effects.add(effect, slot);
    }

    // Move the highlight to the next slot not yet collected
    private void advanceSelection() {
        // Steps one slot in the current direction, wrapping at both ends, and repeats while the
        // slot is collected. With 16 slots, clockwise from 15 goes to 0, or to 1 if slot 0 is
        // collected. At least one slot must be uncollected for the loop to end.
        do {
            this.highlightIndex += this.clockwise ? 1 : -1;
            if (this.highlightIndex >= Flags.wheelItems.size()) {
                this.highlightIndex = 0;
            }

            if (this.highlightIndex < 0) {
                this.highlightIndex = Flags.wheelItems.size() - 1;
            }
        } while (this.collected[this.highlightIndex] == 1);
    }

    public final int getScore() {
        // Rescans the inventory when nothing is cached or the dirty flag is set. The flag is
        // cleared only when a matching item is found, and the result is that item's stack, or 0.
        if (this.scoreItem == null || Flags.scoreDirty) {
            for (int i = 0; i < Hero.inventoryList.size(); ++i) {
                Item item;
                if ((item = (Item) Hero.inventoryList.get(i)).kind == 4 && item.typeId == 441) {
                    this.scoreItem = item;
                    Flags.scoreDirty = false;
                    break;
                }
            }
        }

        return this.scoreItem != null ? this.scoreItem.stack : 0;
    }

    public static void cinitclone() {
    }

    public static void clears() {
        // Nulling the static caches makes the next paint look up both images again.
        LuckyWheel.instance = null;
        LuckyWheel.highlightImage = null;
        LuckyWheel.panelImage = null;
    }

}
