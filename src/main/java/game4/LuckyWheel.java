/*
 * Runs a prize-wheel popup. The constructor lays out the frame, the wheel centre and two spin
 * buttons. onButton sends the chosen spin over Network and records which button was pressed, and
 * selectIndex later receives the winning slot and starts the animation. tick steps a state
 * machine: 1 launch effect, 2 hub animation, 3 speeding spin, 4 slowing spin, 5 prize reveal, then
 * back to idle 0. tick moves selected around the ring, and paint/drawWheel draw what the current
 * state and tick call for. pickedFlags and unpicked are shared by all of these: won slots are
 * flagged 1, skipped while spinning and drawn as empty.
 */
package game4;

public final class LuckyWheel extends Popup {

    public static LuckyWheel instance;
    private Button btnName;
    /**
     * Slot index of the prize to stop on; -1 until selectIndex has been called.
     */
    private byte resultIndex = -1;
    /**
     * Flipped on every spin request, so consecutive spins run in opposite directions through
     * advanceIndex.
     */
    private boolean spinClockwise = false;
    private static ImageLoader img2;
    private static ImageLoader img;
    /**
     * One flag per wheel slot, where 1 marks a slot already won; it must be at least as long as
     * Popup.items, because drawWheel and advanceIndex index it by item position.
     */
    private byte[] pickedFlags;
    public String desc = "";
    /**
     * Count of slots still flagged 0. It is raised by setPickedFlags and lowered once per new
     * result in selectIndex.
     */
    private int unpicked = 0;
    /**
     * Cached inventory entry whose count getOwnId shows; it is rescanned when Popup.itemsDirty is
     * set.
     */
    private Item item;

    static {
        Static.regClass(105);
        cinitclone();
    }

    public LuckyWheel() {
        this.width = 280;
        this.height = 230;
        // Clamps only the height; on a short screen the popup shrinks, and rowStep and wheelY
        // below are derived from the clamped value.
        if (this.height > Screen.scaledHeight) {
            this.height = Screen.scaledHeight;
        }
        this.left = Screen.halfWidth - this.width / 2;
        this.top = Screen.halfHeight - this.height / 2;
        this.wheelX = this.left + 110;
        this.wheelY = this.top + this.height / 2 + 6;
        // With the full height of 230 this gives (230 - 25) / 5 + 5 = 46, so baseY is top + 68.
        this.rowStep = (this.height - 25) / 5 + 5;
        this.inputX = this.left + this.width - 50;
        this.baseY = this.top + 22 + this.rowStep;
        this.loadImages();
        this.okButton = new Button(Strings.closeLabel, -1, this);
        this.btnName = new Button("", 1, 4, this);
        this.countInput = new Button("", 1, 3, this);
        // Places the two spin buttons one and two rowSteps below baseY. tick later uses their
        // positions as the start points of the launch effect.
        this.btnName.place(this.inputX, this.baseY + this.rowStep + 30, sensorSprite, "");
        this.countInput.place(this.inputX, this.baseY + (this.rowStep << 1) + 25, lucky6Sprite, "");
        this.buttons = new ObjectList();
        this.buttons.add(this.btnName);
        this.buttons.add(this.countInput);
        this.buttons.add(this.okButton);
        if (GameState.touchMode) {
            int closeX;
            // In touch mode the close icon sits at the top-right corner, pulled in so it stays at
            // least 9 pixels inside the right screen edge.
            if ((closeX = this.left + this.width - 13) > Screen.scaledWidth - 9) {
                closeX = Screen.scaledWidth - 9;
            }
            this.okButton.place(closeX, this.top + 13, ActorBase.icon, "");
        } else {
            // Without touch, the close button is registered as a widget and starts out focused
            // instead of being placed as an icon.
            Widget.addWidget(this.okButton, 2);
            this.focusButton = this.okButton;
            this.focusIndex = 1;
            this.countInput.autoHover = true;
        }
        this.setupButtons();
        // Clears any pending state inherited from Popup and resets the spin direction, so the
        // first spin toggles it to clockwise.
        this.pending = null;
        this.spinClockwise = false;
    }

    public final void onButton(int buttonId, int value) {
        switch (buttonId) {
            case -1:
                // Closing returns to the parent popup, reopening it against its own parent, or
                // closes the whole screen stack when this popup has no parent.
                if (this.parent != null) {
                    this.parent.openFrom(this.parent.parent);
                    return;
                }
                GameState.screens.close();
                return;
            case 1:
                Network.getInstance().sendChoice((byte) value); //发送抽奖
                this.spinClockwise = !this.spinClockwise;
                // resultKind records which spin button was used: 4 or 3. In state 1, tick reads it
                // to launch the effect from btnName or from countInput.
                if (value == 4) {
                    this.resultKind = 4;
                    return;
                }
                this.resultKind = 3;
                break;
            default:
                break;
        }
    }

    /**
     * Places each item on the wheel by storing screen x in baseValue and y in slot. The first 16
     * items go on an outer ring at angle i * 360 / 16 with integer division, so i = 1 gives 22
     * degrees rather than 22.5, at sin or cos times 66 / 1000 from the centre.
     */
    public final void layoutItems() {
        Item entry = null;
        for (int i = 0; i < Popup.items.size(); ++i) {
            entry = (Item) Popup.items.get(i);
            if (i < 16) {
                entry.baseValue = this.wheelX + MathUtil.sin(MathUtil.normalizeAngle(i * 360 / 16)) * 66 / 1000;
                entry.slot = this.wheelY + MathUtil.cos(MathUtil.normalizeAngle(i * 360 / 16)) * 66 / 1000;
            } else {
                // Items after the sixteenth go on an inner ring at 60-degree steps starting from
                // 30, with factor 32 (<< 5) in place of 66 and one extra pixel to the right.
                entry.baseValue = this.wheelX + 1 + (MathUtil.sin(MathUtil.normalizeAngle(30 + i * 360 / 6)) << 5) / 1000;
                entry.slot = this.wheelY + (MathUtil.cos(MathUtil.normalizeAngle(30 + i * 360 / 6)) << 5) / 1000;
            }
        }
    }

    public final void loadImages() {
        // Loads the six wheel images into the Popup-wide array only once. Later instances reuse
        // them until something clears Popup.images.
        if (Popup.images == null) {
            Popup.images = new ImageLoader[6];
            for (int i = 0; i < Popup.images.length; ++i) {
                Popup.images[i] = ImageLoader.loadImage(new StringBuffer("/interface/lucky").append(i).append(".png").toString());
            }
        }
        // All three tile strips are loaded together, so the null check on sensorSprite alone
        // stands for the set.
        if (sensorSprite == null) {
            sensorSprite = new TileStrip(ImageLoader.loadImage("/interface/oc_sen.png"), 28, 27);
            lucky6Sprite = new TileStrip(ImageLoader.loadImage("/interface/lucky6.png"), 40, 42);
            lucky7Sprite = new TileStrip(ImageLoader.loadImage("/interface/lucky7.png"), 40, 42);
        }
    }

    public final void paint(ScreenGraphics g) {
        // The parent is painted first so the wheel appears over it, and the title is drawn 20
        // pixels above the frame.
        if (this.parent != null) {
            this.parent.paint(g);
        }
        GameState.paint(g);
        if (!GameState.hideFrame) {
            Widget.drawFrame(g, this.left, this.top, this.width, this.height, 0);
        }
        TextRenderer.titleFont.drawText(g, this.desc, Screen.halfWidth, this.top - 20, 2);
        this.drawWheel(g);
        for (int i = 0; i < this.buttons.size(); ++i) {
            Button button;
            (button = (Button) this.buttons.get(i)).draw(g, button.posX, button.posY);
        }
        ActorBase.drawBadge(g, Screen.scaledWidth - 78, 4 + GameScreen.clockOffset, false);
        this.paintLayer(g, 0);
    }

    public final void drawWheel(ScreenGraphics g) {
        // If the images are missing, this frame only starts loading them and draws nothing of the
        // wheel.
        if (Popup.images == null) {
            this.loadImages();
            return;
        }
        ImageCache.Frames frames;
        // The cache lookup may return null until the image is ready, so it is retried on every
        // paint until img is set.
        if (img == null && (frames = ImageCache.get((short) 800, ImageCache.primarySet, (short) 23000)) != null) {
            img = frames.image;
        }
        if (img != null) {
            g.drawImage(img, this.inputX, this.baseY, 3);
        }
        // Shows the count of the item found by getOwnId (0 when none is held) next to the spin
        // buttons.
        Widget.drawText(g, new StringBuffer().append(this.getOwnId()).toString(), this.inputX + 1, this.baseY + 13, 2, 5);
        if ((this.state == 3 || this.state == 4) && Popup.items != null) {
            // During the spin states, draws the previous, current and next item in a vertical
            // strip at the centre, 14 pixels apart. Indexes wrap: with selected 0 and 16 items,
            // offset -1 gives item 15.
            for (int offset = -1; offset < 2; ++offset) {
                int itemIndex = this.selected + offset;
                int count = Popup.items.size();
                if (itemIndex < 0) {
                    itemIndex = count + itemIndex;
                } else if (itemIndex >= count) {
                    itemIndex -= count;
                }
                Item entry;
                (entry = (Item) Popup.items.get(itemIndex)).drawSimple(g, this.wheelX, this.wheelY - offset * 14, 24, 0, (byte) 0);
            }
        }

        int frame = 0;
        int glow = 0;
        // Only the reveal state animates the wheel frame and glow, stepping through the slots and
        // offsets tables by index. Every other state draws frame 0 and glow 0.
        if (this.state == 5) {
            frame = this.slots[this.index];
            glow = this.offsets[this.index];
        }

        // The wheel is one 95 by 190 half drawn left of centre, then the same half drawn again
        // with transform 2 starting at the centre.
        g.drawRegion(Popup.images[0], frame * 95, 0, 95, 190, 0, this.wheelX - 94, this.wheelY - 94, 0);
        g.drawRegion(Popup.images[0], frame * 95, 0, 95, 190, 2, this.wheelX, this.wheelY - 94, 0);
        g.drawRegion(Popup.images[1], 0, glow * 99, 99, 99, 0, this.wheelX, this.wheelY, 3);
        // Hub image: states 0 and 1 show row 1 of images[4]. State 2 plays frameIndices from
        // images[2] for its first ticks, then shows both rows of images[4] one pixel apart. States
        // 3 and 4 show row 0.
        if (this.state != 1 && this.state != 0) {
            if (this.state == 2) {
                int centerY = this.wheelY;
                if (this.tick <= 23) {
                    g.drawRegion(Popup.images[2], 0, this.frameIndices[this.index] * 33, 33, 33, 0, this.wheelX, centerY, 3);
                } else {
                    g.drawRegion(Popup.images[4], 0, 33, 33, 33, 0, this.wheelX, this.wheelY + 1, 3);
                    g.drawRegion(Popup.images[4], 0, 0, 33, 33, 0, this.wheelX, this.wheelY, 3);
                }
            } else {
                g.drawRegion(Popup.images[4], 0, 0, 33, 33, 0, this.wheelX, this.wheelY, 3);
            }
        } else {
            g.drawRegion(Popup.images[4], 0, 33, 33, 33, 0, this.wheelX, this.wheelY, 3);
        }

        if (this.state != 5) {
            for (int i = 0; i < Popup.items.size(); ++i) {
                Item entry = (Item) Popup.items.get(i);
                // Odd slots on the outer ring also get a peg sprite beneath their content.
                if (i < 16 && i % 2 != 0) {
                    Widget.pegSprite.draw(0, entry.baseValue, entry.slot, 0, 3, g);
                }
                if (i == this.selected) {
                    ImageCache.Frames markFrames;
                    if (img2 == null && (markFrames = ImageCache.get((short) 801, ImageCache.primarySet, (short) 23000)) != null) {
                        img2 = markFrames.image;
                    }
                    if (img2 != null) {
                        g.drawRegion(img2, 0, 0, 27, 27, 0, entry.baseValue, entry.slot, 3);
                    }
                }
                // Won slots show the empty-slot image from images[3] in place of their item, so
                // pickedFlags must be set before the ring can draw them as taken.
                if (this.pickedFlags != null && this.pickedFlags[i] == 1) {
                    g.drawRegion(Popup.images[3], 0, 0, 33, 33, 0, entry.baseValue, entry.slot, 3);
                } else {
                    entry.drawSimple(g, entry.baseValue, entry.slot, 24, 0, (byte) 0);
                }
            }
        }
        // During the reveal the hub animates, the marker blinks on even index values, and the
        // chosen item is drawn at the centre.
        if (this.state == 5) {
            g.drawRegion(Popup.images[2], 0, this.frameIndices[this.index] * 33, 33, 33, 0, this.wheelX, this.wheelY, 3);
            if (this.index % 2 == 0) {
                ImageCache.Frames markFrames;
                if (img2 == null && (markFrames = ImageCache.get((short) 801, ImageCache.primarySet, (short) 23000)) != null) {
                    img2 = markFrames.image;
                }
                if (img2 != null) {
                    g.drawImage(img2, this.wheelX, this.wheelY, 3);
                }
            }
            Item entry;
            (entry = (Item) Popup.items.get(this.selected)).drawSimple(g, this.wheelX, this.wheelY, 24, 0, (byte) 0);
        }
    }

    public final void tick() {
        ++this.tick;
        if (this.state == 1) {
            // When the new result used up the last unpicked slot, the launch and hub phases are
            // skipped and the slowing spin starts at tick 20.
            if (this.unpicked < 1) {
                this.state = 4;
                this.tick = 20;
                return;
            }
            // At tick 5 the launch effect flies from the button that was pressed (chosen by
            // resultKind) to the wheel centre.
            if (this.tick == 5) {
                if (this.resultKind == 4) {
                    this.effects.add(GameScreen.createEffect((short) 78, 1, this.btnName.posX, this.btnName.posY, this.wheelX - 5, this.wheelY - 5));
                } else {
                    this.effects.add(GameScreen.createEffect((short) 78, 2, this.countInput.posX, this.countInput.posY, this.wheelX - 5, this.wheelY - 5));
                }
            }
            // Tick 33 ends the launch phase. State 2 starts at tick -10, so its frames hold still
            // for ten ticks before index advances.
            if (this.tick == 33) {
                this.state = 2;
                this.tick = -10;
                this.index = 0;
                this.effects.add(GameScreen.createEffect((short) 53, 0, this.wheelX, this.wheelY, this.wheelX, this.wheelY));
            }

            if (this.tick >= 100) {
                this.state = 2;
                this.tick = -10;
                this.index = 0;
                this.effects.add(GameScreen.createEffect((short) 53, 0, this.wheelX, this.wheelY, this.wheelX, this.wheelY));
            }
        } else if (this.state == 2) {
            if (this.tick >= 0) {
                ++this.index;
            }

            // Holds the hub animation on its last frame once frameIndices runs out.
            if (this.index >= this.frameIndices.length) {
                this.index = this.frameIndices.length - 1;
            }

            // Counting from -10, state 2 lasts 40 ticks. State 3 then waits 5 ticks before the
            // selection starts moving.
            if (this.tick >= 30) {
                this.state = 3;
                this.tick = -5;
                this.index = 0;
            }
        } else if (this.state == 3) {
            // The selection speeds up: it moves every 6 ticks for ticks 0 to 11, every 4 ticks for
            // 12 to 19, and every 3 ticks after that until tick 100.
            if (this.tick >= 0) {
                if (this.tick < 12) {
                    if (this.tick % 6 == 0) {
                        this.advanceIndex();
                    }
                } else if (this.tick < 20) {
                    if (this.tick % 4 == 0) {
                        this.advanceIndex();
                    }
                } else if (this.tick % 3 == 0) {
                    this.advanceIndex();
                }
            }

            if (this.tick >= 100) {
                this.state = 4;
                this.tick = 0;
            }
        } else if (this.state == 4) {
            // The selection slows down: it moves every 4 ticks below tick 10, then every 6 ticks.
            if (this.tick >= 0) {
                if (this.tick < 10) {
                    if (this.tick % 4 == 0) {
                        this.advanceIndex();
                    }
                } else if (this.tick % 6 == 0) {
                    this.advanceIndex();
                }
            }

            // It stops only after tick 15, and only when the moving selection lands on
            // resultIndex. A state 4 entered at tick 20 can therefore stop on the first matching
            // step.
            if (this.tick > 15 && this.selected == this.resultIndex) {
                Item result = (Item) Popup.items.get(this.resultIndex);
                this.effects.add(GameScreen.createEffect((short) 53, 0, result.baseValue, result.slot, result.baseValue, result.slot));
                this.state = 5;
                this.effects.add(GameScreen.createEffect((short) 78, 1, result.baseValue, result.slot, this.wheelX, this.wheelY));
                this.tick = 0;
            }

            if (this.index % 15 == 0) {
            }
        } else if (this.state == 5) {
            // Advances the reveal animation every 4 ticks and clamps it at the last entry of
            // slots.
            if (this.tick >= 0 && this.tick % 4 == 0) {
                ++this.index;
            }

            if (this.index >= this.slots.length) {
                this.index = this.slots.length - 1;
            }

            if (this.tick == 24) {
                this.effects.add(GameScreen.createEffect((short) 53, 0, this.wheelX, this.wheelY, this.wheelX, this.wheelY));
            }

            Item result;
            ImageCache.Frames frames;
            // At tick 34 the popup shows " x " and the prize amount with the prize icon. It is
            // skipped when the item's image has not loaded.
            if (this.tick == 34 && (frames = (result = (Item) Popup.items.get(this.resultIndex)).load()) != null && frames.image != null) {
                if (frames.loadState == -1) {
                    frames.load();
                }

                this.showPopup(new StringBuffer(" x ").append(Images.formatAmount(result.value)).toString(),
                        this.wheelX, this.wheelY, (byte) 3, new TileStrip(frames.image, frames.loadState), 0);
            }

            // At tick 70 the result slot is marked won. The selection then moves off it, but only
            // while unpicked slots remain, because advanceIndex needs a slot flagged 0.
            if (this.tick == 70) {
                this.state = 0;
                this.tick = 0;
                if (this.resultIndex >= 0 && this.resultIndex < this.pickedFlags.length) {
                    this.pickedFlags[this.resultIndex] = 1;
                }

                if (this.unpicked > 0) {
                    this.advanceIndex();
                }
            }
        }

        // Keeps selected within range even if the item list has shrunk since the last tick.
        if (Popup.items != null) {
            if (this.selected >= Popup.items.size()) {
                this.selected = 0;
            }
            if (this.selected < 0) {
                this.selected = Popup.items.size() - 1;
            }
        }
    }

    public final void setPickedFlags(byte[] flags) {
        // Keeps the given array itself, so the won marks set in tick are written into the caller's
        // array. Each zero entry adds one to unpicked.
        this.pickedFlags = flags;
        for (int i = 0; i < this.pickedFlags.length; ++i) {
            if (this.pickedFlags[i] == 0) {
                ++this.unpicked;
            }
        }
    }

    public final void selectIndex(byte index) {
        // A repeated result for the same slot is ignored and does not restart the animation.
        if (this.resultIndex == index) {
            return;
        }
        this.resultIndex = index;
        --this.unpicked;
        this.state = 1;
        this.tick = 0;
    }

    public final void showPopup(String text, int x, int y, byte kind, TileStrip strip, int delay) {
        FloatingEffect effect = new FloatingEffect(text, x, y, kind, strip, delay);
        // Reuses the first free slot that GameScreen.indexOfFree reports. When that index equals
        // the list size, no slot is free and the effect is appended instead.
        int index = GameScreen.indexOfFree(effects);
        if (index == effects.size()) {
            effects.add(effect);
            return;
        }
        effects.add(effect, index);
    }

    // moves the selection in the spin direction, skipping slots already won
    private void advanceIndex() {
        // Loops until it finds a slot flagged 0, so at least one unpicked slot and a non-null
        // pickedFlags are required, or the loop never ends.
        do {
            this.selected += this.spinClockwise ? 1 : -1;
            if (this.selected >= Popup.items.size()) {
                this.selected = 0;
            }
            if (this.selected < 0) {
                this.selected = Popup.items.size() - 1;
            }
        } while (this.pickedFlags[this.selected] == 1);
    }

    public final int getOwnId() {
        int count = 0;
        // Rescans the inventory when nothing is cached or Popup.itemsDirty is set. The first
        // type-4 entry with id 441 is cached and clears the dirty flag.
        if (this.item == null || Popup.itemsDirty) {
            for (int i = 0; i < AutoPlayer.inventoryList.size(); ++i) {
                Item entry;
                if ((entry = (Item) AutoPlayer.inventoryList.get(i)).type == 4 && entry.itemId == 441) {
                    this.item = entry;
                    Popup.itemsDirty = false;
                    break;
                }
            }
        }

        if (this.item != null) {
            count = this.item.count;
        }

        return count;
    }

    public static void cinitclone() {
    }

    /**
     * Resets the static instance and cached images so that the next use fetches them again.
     */
    public static void clears() {
        instance = null;
        img2 = null;
        img = null;
    }
}
