/*
 * Runs a spinning prize wheel panel. The constructor lays out the panel and its three controls,
 * and onButton sends the player's choice to the server. Answers arrive through setMarks, which
 * says which slots are already claimed, and setSelected, which gives the winning slot. update is a
 * per-tick state machine over super.state: 1 launches an effect, 2 plays spin-up frames, 3 and 4
 * step the pointer fast and then slowly until it lands on pendingIndex, and 5 reveals the prize
 * before returning to 0 with that slot marked. paint and paintWheel read the same state, timer,
 * spinFrame and selectedIndex to choose which sprites to draw, at the slot positions computed by
 * layoutSlots.
 */
package game3;

public final class LuckyWheel extends WheelBase {

    public static LuckyWheel current;
    private ButtonWidget nameField;
    /**
     * Slot index given by setSelected. It is -1 until the first call, so any real slot differs
     * from it and starts a spin.
     */
    private byte pendingIndex;
    /**
     * Direction used by advanceSlot: true steps forward through items and false steps backward.
     * onButton flips it on every choice it sends.
     */
    private boolean clockwise;
    private static ImageLoader stopImage;
    private static ImageLoader glowImage;
    /**
     * One entry per item slot, where 1 means already claimed. paintWheel draws images[3] for a
     * claimed slot and advanceSlot skips it, so the array must be at least as long as items once
     * painting or stepping starts.
     */
    private byte[] markedSlots;
    public String label;
    /**
     * Starts as the count of zero entries added by setMarks and drops by one for each accepted
     * setSelected. update skips the launch effects when it is below 1, and state 5 moves past the
     * claimed slot only while it is positive.
     */
    private int unclaimedCount;
    /**
     * Cached inventory item whose level getTargetValue returns.
     */
    private Item targetEntity;

    static {
        Static.regClass(105);
        initStatics();
    }

    /**
     * Sizes the 280 by 230 panel, centres it and clips its height to the view. With a height of
     * 230, rowHeight = (230 - 25) / 5 + 5 = 46, so topY = y + 68, the name field sits at topY + 76
     * and the amount field at topY + 117.
     */
    public LuckyWheel() {
        this.pendingIndex = -1;
        this.clockwise = false;
        this.label = "";
        this.unclaimedCount = 0;
        this.width = 280;
        this.height = 230;
        if (this.height > GameView.viewHeight) {
            this.height = GameView.viewHeight;
        }

        this.x = GameView.halfWidth - this.width / 2;
        this.y = GameView.halfHeight - this.height / 2;
        this.centerX = this.x + 110;
        this.centerY = this.y + this.height / 2 + 6;
        this.rowHeight = (this.height - 25) / 5 + 5;
        this.buttonX = this.x + this.width - 50;
        super.topY = this.y + 22 + this.rowHeight;
        this.loadImages();
        this.spinButton = new ButtonWidget(Strings.spin, -1, this);
        this.nameField = new ButtonWidget("", 1, 4, this);
        this.amountField = new ButtonWidget("", 1, 3, this);
        this.nameField.setPositionAndText(this.buttonX, super.topY + this.rowHeight + 30, senIcon, "");
        this.amountField.setPositionAndText(this.buttonX, super.topY + (this.rowHeight << 1) + 25, numberIcon, "");
        this.controls = new ObjectList();
        this.controls.add(this.nameField);
        this.controls.add(this.amountField);
        this.controls.add(this.spinButton);
        // In touch mode the spin button becomes a close icon at the panel's top-right corner, kept
        // at least 9 pixels inside the view's right edge. Otherwise it is attached for key focus
        // and the amount field takes focus automatically.
        if (Game.touchMode) {
            int right = this.x + this.width - 13;
            if (right > GameView.viewWidth - 9) {
                right = GameView.viewWidth - 9;
            }

            this.spinButton.setPositionAndText(right, this.y + 13, BasePanel.closeIcon, "");
        } else {
            Widget.attach(this.spinButton, 2);
            this.focusButton = this.spinButton;
            this.focusIndex = 1;
            this.amountField.autoFocus = true;
        }

        // clockwise is forced to false after reset, so the first step direction after opening is
        // backward whatever reset leaves.
        this.reset();
        this.hoverTarget = null;
        this.clockwise = false;
    }

    /**
     * Action 1 sends the mode as a byte, reverses the pointer direction and records choice 4 for
     * mode 4 or 3 for any other mode. Action -1 opens the parent screen's own parent, or closes
     * the screen stack when there is no parent.
     */
    public final void onButton(int action, int mode) {
        switch (action) {
            case 1:
                Network.getInstance().sendChoice((byte) mode);
                this.clockwise = !this.clockwise;
                if (mode == 4) {
                    this.choice = 4;
                } else {
                    this.choice = 3;
                }
                break;
            case -1:
                if (this.parentScreen != null) {
                    this.parentScreen.openFrom(this.parentScreen.parentScreen);
                } else {
                    Game.screens.close();
                }
            default:
        }
    }

    /**
     * Stores each slot's screen position in item.rarity (x) and item.power (y). The first 16 items
     * sit on a circle of radius 66, one every 360/16 degrees with integer division, so item 1 is
     * at 22 degrees and item 4 at 90. Any further items sit on an inner circle of radius 32 (the
     * shift by 5) at 30 degrees plus 60-degree steps, so item 16 gets 990, which normalizeAngle
     * folds back into range. The cos and sin results are scaled by the radius and then divided by
     * 1000.
     */
    public final void layoutSlots() {
        for(int i = 0; i < WheelBase.items.size(); ++i) {
            Item item = (Item)WheelBase.items.get(i);
            if (i < 16) {
                item.rarity = this.centerX + (66 * MathUtil.cos(MathUtil.normalizeAngle(i * 360 / 16))) / 1000;
                item.power = this.centerY + (66 * MathUtil.sin(MathUtil.normalizeAngle(i * 360 / 16))) / 1000;
            } else {
                item.rarity = this.centerX + 1 + (((MathUtil.cos(MathUtil.normalizeAngle(30 + i * 360 / 6)) << 5)) / 1000);
                item.power = this.centerY + (((MathUtil.sin(MathUtil.normalizeAngle(30 + i * 360 / 6)) << 5)) / 1000);
            }
        }

    }

    /**
     * Loads the six wheel images into the shared static array only while it is null, and the three
     * icons only while senIcon is null.
     */
    public final void loadImages() {
        if (images == null) {
            images = new ImageLoader[6];

            for(int i = 0; i < images.length; ++i) {
                images[i] = ImageLoader.load("/interface/lucky" + i + ".png");
            }
        }

        if (senIcon == null) {
            senIcon = new AnimatedSprite(ImageLoader.load("/interface/oc_sen.png"), 28, 27);
            numberIcon = new AnimatedSprite(ImageLoader.load("/interface/lucky6.png"), 40, 42);
            altIcon = new AnimatedSprite(ImageLoader.load("/interface/lucky7.png"), 40, 42);
        }

    }

    /**
     * Draws back to front: the parent screen, the world, the panel frame unless Game.showFrame is
     * set, the title 20 pixels above the panel, the wheel, the controls and finally the top layer.
     */
    public final void paint(Graphics2 g) {
        if (this.parentScreen != null) {
            this.parentScreen.draw(g);
        }

        Game.drawWorld(g);
        if (!Game.showFrame) {
            Widget.drawPanel(g, this.x, this.y, this.width, this.height, 0);
        }

        TextRenderer.titleFont.draw(g, this.label, GameView.halfWidth, this.y - 20, 2);
        this.paintWheel(g);

        for(int i = 0; i < this.controls.size(); ++i) {
            ButtonWidget btn = (ButtonWidget)this.controls.get(i);
            btn.draw(g, btn.x, btn.y);
        }

        BasePanel.drawAt(g, GameView.viewWidth - 78, 4 + GameWorldScreen.animTick, false);
        this.drawLayer(g, 0);
    }

    public final void paintWheel(Graphics2 g) {
        // While images is still null, this frame only starts loading and draws nothing.
        if (images == null) {
            this.loadImages();
        } else {
            Frame frame;
            // The glow and stop images come lazily from animation frames 800 and 801. Each stays
            // null, and is retried on the next frame, until loadFrame returns a frame.
            if (glowImage == null && (frame = Animator.loadFrame((short)800, Animator.pack, (short)23000)) != null) {
                glowImage = frame.image;
            }

            if (glowImage != null) {
                g.draw(glowImage, this.buttonX, super.topY, 3);
            }

            Widget.drawText(g, "" + this.getTargetValue(), this.buttonX + 1, super.topY + 13, 2, 5);
            // In the fast and slow stepping states, three items are shown in a column at the hub.
            // The selected one is in the middle, the previous one 14 pixels lower and the next one
            // 14 pixels higher. The index wraps once at either end, so with 20 items and
            // selectedIndex 0 the previous item is 19.
            if ((super.state == 3 || super.state == 4) && items != null) {
                for(int i = -1; i < 2; ++i) {
                    int index = this.selectedIndex + i;
                    int count = items.size();
                    if (index < 0) {
                        index += count;
                    } else if (index >= count) {
                        index -= count;
                    }

                    Item item = (Item)items.get(index);
                    item.drawSlot(g, this.centerX, this.centerY - i * 14, 24, 0, (byte)0);
                }
            }

            int column = 0;
            int row = 0;
            // Only the reveal state takes a frame from frameColumns and frameRows; every other
            // state uses column 0 and row 0.
            if (super.state == 5) {
                column = super.frameColumns[super.spinFrame];
                row = frameRows[super.spinFrame];
            }

            // The rim is one 95-pixel-wide half image, drawn as the left half and again mirrored
            // as the right half.
            g.draw(images[0], column * 95, 0, 95, 190, 0, this.centerX - 94, this.centerY - 94, 0);
            g.draw(images[0], column * 95, 0, 95, 190, 2, this.centerX, this.centerY - 94, 0);
            g.draw(images[1], 0, row * 99, 99, 99, 0, this.centerX, this.centerY, 3);
            // The hub sprite depends on state. States 0 and 1 show the second row of images[4].
            // State 2 plays images[2] frames through slotRows until the timer passes 23, then
            // shows both rows of images[4]. Later states show the first row.
            if (super.state != 1 && super.state != 0) {
                if (super.state == 2) {
                    int wheelY = this.centerY;
                    if (super.timer <= 23) {
                        g.draw(images[2], 0, slotRows[super.spinFrame] * 33, 33, 33, 0, this.centerX, wheelY, 3);
                    } else {
                        g.draw(images[4], 0, 33, 33, 33, 0, this.centerX, this.centerY + 1, 3);
                        g.draw(images[4], 0, 0, 33, 33, 0, this.centerX, this.centerY, 3);
                    }
                } else {
                    g.draw(images[4], 0, 0, 33, 33, 0, this.centerX, this.centerY, 3);
                }
            } else {
                g.draw(images[4], 0, 33, 33, 33, 0, this.centerX, this.centerY, 3);
            }

            // Outside the reveal, each slot is drawn at its layoutSlots position. Odd slots among
            // the first 16 also get a separator sprite, the selected slot gets the stop marker,
            // and claimed slots show images[3] instead of the item.
            if (super.state != 5) {
                for(int i = 0; i < items.size(); ++i) {
                    Item item = (Item)items.get(i);
                    if (i < 16 && i % 2 != 0) {
                        Widget.spriteRenderer.draw(0, item.rarity, item.power, 0, 3, g);
                    }

                    if (i == this.selectedIndex) {
                        if (stopImage == null && (frame = Animator.loadFrame((short)801, Animator.pack, (short)23000)) != null) {
                            stopImage = frame.image;
                        }

                        if (stopImage != null) {
                            g.draw(stopImage, 0, 0, 27, 27, 0, item.rarity, item.power, 3);
                        }
                    }

                    if (this.markedSlots != null && this.markedSlots[i] == 1) {
                        g.draw(images[3], 0, 0, 33, 33, 0, item.rarity, item.power, 3);
                    } else {
                        item.drawSlot(g, item.rarity, item.power, 24, 0, (byte)0);
                    }
                }
            }

            // During the reveal, the selected item is drawn at the hub with the stop marker
            // blinking on even spinFrame values.
            if (super.state == 5) {
                g.draw(images[2], 0, slotRows[super.spinFrame] * 33, 33, 33, 0, this.centerX, this.centerY, 3);
                if (super.spinFrame % 2 == 0) {
                    if (stopImage == null && (frame = Animator.loadFrame((short)801, Animator.pack, (short)23000)) != null) {
                        stopImage = frame.image;
                    }

                    if (stopImage != null) {
                        g.draw(stopImage, this.centerX, this.centerY, 3);
                    }
                }

                Item item = (Item)items.get(this.selectedIndex);
                item.drawSlot(g, this.centerX, this.centerY, 24, 0, (byte)0);
            }
        }
    }

    /**
     * Advances one tick. Every state counts with super.timer, and several states start it negative
     * to add a delay before they act.
     */
    public final void update() {
        ++super.timer;
        if (super.state == 1) {
            // With no unclaimed slots left, the launch and spin-up are skipped. Jumping to state 4
            // with timer 20 lets the pointer stop as soon as it reaches pendingIndex.
            if (this.unclaimedCount < 1) {
                super.state = 4;
                super.timer = 20;
                return;
            }

            // At tick 5 a type-78 effect flies to the hub from the name field for choice 4, or
            // from the amount field otherwise. At tick 33 spin-up begins, with a 10-tick delay.
            if (super.timer == 5) {
                if (this.choice == 4) {
                    super.events.add(GameWorldScreen.createEvent((short)78, 1, this.nameField.x, this.nameField.y, this.centerX - 5, this.centerY - 5));
                } else {
                    super.events.add(GameWorldScreen.createEvent((short)78, 2, this.amountField.x, this.amountField.y, this.centerX - 5, this.centerY - 5));
                }
            }

            if (super.timer == 33) {
                super.state = 2;
                super.timer = -10;
                super.spinFrame = 0;
                super.events.add(GameWorldScreen.createEvent((short)53, 0, this.centerX, this.centerY, this.centerX, this.centerY));
            }

            if (super.timer >= 100) {
                super.state = 2;
                super.timer = -10;
                super.spinFrame = 0;
                super.events.add(GameWorldScreen.createEvent((short)53, 0, this.centerX, this.centerY, this.centerX, this.centerY));
            }
        } else if (super.state == 2) {
            // Spin-up frames advance once per tick after the delay and hold on the last slotRows
            // frame until timer reaches 30.
            if (super.timer >= 0) {
                ++super.spinFrame;
            }

            if (super.spinFrame >= slotRows.length) {
                super.spinFrame = slotRows.length - 1;
            }

            if (super.timer >= 30) {
                super.state = 3;
                super.timer = -5;
                super.spinFrame = 0;
            }
        } else if (super.state == 3) {
            // Fast stepping speeds up: one step every 6 ticks before tick 12, every 4 ticks until
            // tick 20, then every 3 ticks. At tick 100 it switches to slow stepping.
            if (super.timer >= 0) {
                int temp = 0;
                if (super.timer < 12) {
                    if (super.timer % 6 == 0) {
                        this.advanceSlot();
                    }
                } else if (super.timer < 20) {
                    if (super.timer % 4 == 0) {
                        this.advanceSlot();
                    }
                } else if (super.timer % 3 == 0) {
                    this.advanceSlot();
                }
            }

            if (super.timer >= 100) {
                super.state = 4;
                super.timer = 0;
            }
        } else if (super.state == 4) {
            // Slow stepping moves every 4 ticks for the first 10 ticks, then every 6. The wheel
            // stops only when the pointer lands on pendingIndex after tick 15. advanceSlot skips
            // claimed slots, so pendingIndex must be unclaimed for the stop to happen.
            if (super.timer >= 0) {
                int temp = 0;
                if (super.timer < 10) {
                    if (super.timer % 4 == 0) {
                        this.advanceSlot();
                    }
                } else if (super.timer % 6 == 0) {
                    this.advanceSlot();
                }
            }

            Item item;
            if (super.timer > 15 && this.selectedIndex == this.pendingIndex) {
                item = (Item)items.get(this.pendingIndex);
                super.events.add(GameWorldScreen.createEvent((short)53, 0, item.rarity, item.power, item.rarity, item.power));
                super.state = 5;
                super.events.add(GameWorldScreen.createEvent((short)78, 1, item.rarity, item.power, this.centerX, this.centerY));
                super.timer = 0;
            }

            if (super.spinFrame % 15 == 0) {
            }
        } else if (super.state == 5) {
            // The reveal advances its frame every 4 ticks, clamped to frameColumns. Tick 24 adds
            // an effect, tick 34 shows the won item's quantity as a floater, and tick 70 returns
            // to idle.
            if (super.timer >= 0) {
                if (super.timer % 4 == 0) {
                    ++super.spinFrame;
                }
            }

            if (super.spinFrame >= super.frameColumns.length) {
                super.spinFrame = super.frameColumns.length - 1;
            }

            if (super.timer == 24) {
                super.events.add(GameWorldScreen.createEvent((short)53, 0, this.centerX, this.centerY, this.centerX, this.centerY));
            }

            Item item;
            Frame icon;
            if (super.timer == 34) {
                item = (Item)items.get(this.pendingIndex);
                icon = item.getIcon();
                if (icon != null && icon.image != null) {
                    if (icon.id == -1) {
                        icon.load();
                    }

                    this.addFloater(" x " + Images.formatCount(item.quantity), this.centerX, this.centerY, (byte)3, new AnimatedSprite(icon.image, icon.id), 0);
                }
            }

            if (super.timer == 70) {
                super.state = 0;
                super.timer = 0;
                // Marks the won slot as claimed; the bounds check covers pendingIndex still being
                // -1. advanceSlot loops until it finds an unclaimed slot, so it is called only
                // while unclaimedCount is positive, and it moves the pointer off the slot just
                // claimed.
                if (this.pendingIndex >= 0 && this.pendingIndex < this.markedSlots.length) {
                    this.markedSlots[this.pendingIndex] = 1;
                }

                if (this.unclaimedCount > 0) {
                    this.advanceSlot();
                }
            }
        }

        // Keeps selectedIndex inside items if the list shrank or the index went negative.
        if (items != null) {
            if (this.selectedIndex >= items.size()) {
                this.selectedIndex = 0;
            }

            if (this.selectedIndex < 0) {
                this.selectedIndex = items.size() - 1;
            }
        }

    }

    /**
     * Keeps the given array itself and adds its count of zero entries to unclaimedCount. The count
     * builds on any earlier value rather than replacing it; for {0,1,0} it adds 2.
     */
    public final void setMarks(byte[] marks) {
        this.markedSlots = marks;

        for(int i = 0; i < this.markedSlots.length; ++i) {
            if (this.markedSlots[i] == 0) {
                ++this.unclaimedCount;
            }
        }

    }

    /**
     * A repeat of the current pendingIndex is ignored. A new slot uses up one unclaimed slot and
     * restarts the state machine at state 1, tick 0.
     */
    public final void setSelected(byte slot) {
        if (this.pendingIndex == slot) {
            return;
        }
        this.pendingIndex = slot;
        --this.unclaimedCount;
        super.state = 1;
        super.timer = 0;
    }

    /**
     * Places the floater at the index reported by indexOfFreeUnit, appending it when that index
     * equals the list size.
     */
    public final void addFloater(String text, int x, int y, byte type, AnimatedSprite icon, int mode) {
        FloatingEffect effect = new FloatingEffect(text, x, y, type, icon, mode);
        int index;
        if ((index = GameWorldScreen.indexOfFreeUnit(super.events)) == super.events.size()) {
            super.events.add(effect);
        } else {
            super.events.add(effect, index);
        }
    }

    /**
     * Steps one slot in the current direction, wrapping at both ends, and repeats while the slot
     * is claimed. markedSlots must be set and must contain a 0, or the loop never ends.
     */
    private void advanceSlot() {
        do {
            this.selectedIndex += this.clockwise ? 1 : -1;
            if (this.selectedIndex >= WheelBase.items.size()) {
                this.selectedIndex = 0;
            }

            if (this.selectedIndex < 0) {
                this.selectedIndex = WheelBase.items.size() - 1;
            }
        } while(this.markedSlots[this.selectedIndex] == 1);

    }

    /**
     * Returns the level of the first inventory item with type 4 and kind 441, or 0 if there is
     * none. The result is cached and rescanned only when WheelBase.dirty is set. dirty is cleared
     * only when an item is found, so while no such item exists every call scans the whole
     * inventory.
     */
    public final int getTargetValue() {
        Item item;
        int i;
        if (this.targetEntity == null || WheelBase.dirty) {
            for(i = 0; i < Player.inventory.size(); ++i) {
                if ((item = (Item)Player.inventory.get(i)).type == 4 && item.kind == 441) {
                    this.targetEntity = item;
                    WheelBase.dirty = false;
                    break;
                }
            }
        }

        return this.targetEntity != null ? this.targetEntity.level : 0;
    }

    public static void initStatics() {
    }

    /**
     * Drops the open instance and the two lazily loaded images, so paintWheel loads the images
     * again on its next use.
     */
    public static void clears() {
        current = null;
        stopImage = null;
        glowImage = null;
    }
}
