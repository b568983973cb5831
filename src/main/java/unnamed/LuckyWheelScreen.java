/*
 * Runs a prize-wheel screen. The shared wheelItems list is laid out on two rings, the player's
 * pick is sent through Messenger, and update() then steps wheelState: 1 plays a launch effect, 2
 * rolls in, 3 cycles the highlight, 4 keeps cycling until it lands on selectedIndex, 5 reveals the
 * prize and shows a popup, and 0 waits. setUnlockedFlags should arrive before any stepping,
 * because advanceSelection indexes unlockedFlags directly; setSelection starts each spin. paint
 * redraws the previous screen, the box, the wheel and the buttons every frame. Images are cached
 * in static fields, and clears() drops some of them.
 */
package unnamed;

public final class LuckyWheelScreen extends MenuScreen2 {
    static {
        Static.regClass(105);
        cinitclone();
    }

    public static LuckyWheelScreen instance;

    /**
     * Target slot set by the server; -1 means none yet, so the first setSelection with any slot
     * index starts a spin.
     */
    private byte selectedIndex = -1;
    /**
     * Flipped on every choice; advanceSelection steps +1 when true and -1 when false, so
     * successive spins alternate direction.
     */
    private boolean clockwise = false;
    private static GameImage markerImage;
    private static GameImage frameImage;
    /**
     * One byte per wheel slot. A 1 marks a slot already won: advanceSelection skips it and
     * paintWheel draws it with wheelImages[3].
     */
    private byte[] unlockedFlags;
    public String message = "";
    private Button nameInput;
    /**
     * Number of zero flags minus the spins started. update jumps straight to state 4 when it is
     * below 1 and moves off the won slot after a reveal only while it is above 0.
     */
    private int unlockCount = 0;
    /**
     * Inventory item found by findOwnerValue, kept until MenuScreen2.ownerDirty asks for a new
     * search.
     */
    private Item ownerItem;

    public LuckyWheelScreen() {
        this.width = 280;
        this.height = 230;
        // Keeps the box on short screens: on a 200-px-high screen the height becomes 200 instead
        // of 230.
        if (this.height > GameCanvas.screenHeight) this.height = GameCanvas.screenHeight;

        this.left = GameCanvas.halfWidth - (this.width / 2);
        this.top = GameCanvas.halfHeight - (this.height / 2);
        // The wheel sits 110 px in from the left edge, and the button column is at buttonX, 50 px
        // in from the right edge.
        this.centerX = this.left + 110;
        this.centerY = this.top + this.height / 2 + 6;
        // With height 230: (230 - 25) / 5 + 5 = 46, so titleY = top + 68, nameInput sits at top +
        // 144 and secondButton at top + 185.
        this.rowSpacing = (this.height - 25) / 5 + 5;
        this.buttonX = this.left + this.width - 50;
        this.titleY = this.top + 22 + this.rowSpacing;
        this.loadImages();
        this.closeButton = new Button(Strings.close, -1, this);
        // Both choice buttons carry 1 as the id that onButton routes to the send-choice case.
        this.nameInput = new Button("", 1, 4, this);
        this.secondButton = new Button("", 1, 3, this);
        this.nameInput.setBoundsAndText(this.buttonX, this.titleY + this.rowSpacing + 30, nameIcon, "");
        this.secondButton.setBoundsAndText(this.buttonX, this.titleY + (this.rowSpacing << 1) + 25, confirmIcon, "");
        this.buttons = new ObjectList();
        this.buttons.add(this.nameInput);
        this.buttons.add(this.secondButton);
        this.buttons.add(this.closeButton);
        // On touch screens the close button is pinned near the top-right corner and clamped to 9
        // px inside the screen. Otherwise it is bound to a key and starts focused.
        if (Game.touch) {
            int x = this.left + this.width - 13;
            if (x > GameCanvas.screenWidth - 9) x = GameCanvas.screenWidth - 9;
            this.closeButton.setBoundsAndText(x, this.top + 13, BaseScreen.closeIcon, "");
        } else {
            BaseHandler.attach(this.closeButton, 2);
            this.focused = this.closeButton;
            this.focusIndex = 1;
            this.secondButton.flashOnHover = true;
        }
        this.initMenu();
        // Reset after initMenu, so the screen opens with no pending action and counter-clockwise
        // stepping.
        this.pendingAction = null;
        this.clockwise = false;
    }

    /**
     * id -1 closes the screen and id 1 sends a choice; any other id does nothing.
     */
    public final void onButton(int id, int choice) {
        switch(id) {
            case -1:
                if(this.previousScreen != null) {
                    // Re-enters the screen below, handing it its own predecessor so its back chain
                    // stays intact. If there is no predecessor, the global screen stack is popped
                    // instead.
                    this.previousScreen.enterFrom(((ScreenLayer)this.previousScreen).previousScreen);
                    break;
                } else {
                    Game.screens.back();
                    break;
                }
            case 1:
                Messenger messenger = Messenger.getInstance();
                // The choice byte goes to the server first, and the server's reply comes back
                // through setSelection. Choice 4 sets spinMode 4, and update then starts the
                // launch effect from nameInput; any other choice starts it from secondButton.
                messenger.sendChoice((byte)choice);
                this.clockwise = !this.clockwise;
                if(choice == 4) {
                    this.spinMode = 4;
                    break;
                }

                this.spinMode = 3;
                break;
            default:
                break;
        }

    }

    /**
     * Stores each slot's screen position in the item's bonus (x) and count (y) fields. Trig values
     * are scaled by 1000, so slot 0 lands at (centerX + 66, centerY). Outer slots are 22.5 degrees
     * apart with radius 66; inner slots are 60 degrees apart, offset by 30, with radius 32.
     */
    public final void layoutItems() {
        // the first 16 items sit on the outer ring, the rest on the inner one
        for (int i = 0; i < MenuScreen2.wheelItems.size(); ++i) {
            Item item = (Item)MenuScreen2.wheelItems.get(i);
            if(i < 16) {
                item.bonus = this.centerX + MathUtil.cos(MathUtil.normalizeAngle(i * 360 / 16)) * 66 / 1000;
                item.count = this.centerY + MathUtil.sin(MathUtil.normalizeAngle(i * 360 / 16)) * 66 / 1000;
            } else {
                item.bonus = this.centerX + 1 + (MathUtil.cos(MathUtil.normalizeAngle(30 + i * 360 / 6)) << 5) / 1000;
                item.count = this.centerY + (MathUtil.sin(MathUtil.normalizeAngle(30 + i * 360 / 6)) << 5) / 1000;
            }
        }

    }

    /**
     * Lazily loads lucky0.png to lucky5.png into the shared array, once for all instances.
     */
    public final void loadImages() {
        if(MenuScreen2.wheelImages == null) {
            MenuScreen2.wheelImages = new GameImage[6];

            for(int i = 0; i < MenuScreen2.wheelImages.length; ++i) {
                MenuScreen2.wheelImages[i] = GameImage.load(new StringBuffer("/interface/lucky").append(i).append(".png").toString());
            }
        }

        // One null check guards all three strips, so they are always loaded together.
        if(nameIcon == null) {
            nameIcon = new ImageStrip(GameImage.load("/interface/oc_sen.png"), 28, 27);
            confirmIcon = new ImageStrip(GameImage.load("/interface/lucky6.png"), 40, 42);
            spinIcon = new ImageStrip(GameImage.load("/interface/lucky7.png"), 40, 42);
        }

    }

    public final void paint(ScreenGraphics g) {
        // The previous screen is drawn first so the wheel appears on top of it.
        if(this.previousScreen != null) {
            this.previousScreen.draw(g);
        }

        Game.drawOverlay(g);
        // The box is skipped while the game is paused, but the message and the wheel still draw.
        if(!Game.paused) {
            BaseHandler.drawBox(g, this.left, this.top, this.width, this.height, 0);
        }

        Fonts.TextRenderer.draw(g, this.message, GameCanvas.halfWidth, this.top - 20, 2);
        this.paintWheel(g);

        for(int i = 0; i < this.buttons.size(); ++i) {
            Button button;
            (button = (Button)this.buttons.get(i)).render(g, button.posX, button.posY);
        }

        BaseScreen.drawIcon(g, GameCanvas.screenWidth - 78, 4 + GameWorldScreen.hudOffsetY, false);
        // Drawn last so effects and popups sit above the wheel and buttons.
        this.paintLayer(g, 0);
    }

    public final void paintWheel(ScreenGraphics g) {
        // If the images are missing, this frame only triggers the load and draws nothing.
        if(MenuScreen2.wheelImages == null) {
            this.loadImages();
        } else {
            ImageRef ref;
            // The cache may return null until the image is ready, so the lookup is retried each
            // frame until frameImage is set.
            if (frameImage == null && (ref = ImageCache.get((short) 800, ImageCache.mainSet, (short) 23000)) != null) {
                frameImage = ref.image;
            }

            if(frameImage != null) {
                g.drawImage(frameImage, this.buttonX, this.titleY, 3);
            }

            BaseHandler.drawText(g, (new StringBuffer()).append(this.findOwnerValue()).toString(), this.buttonX + 1, this.titleY + 13, 2, 5);
            // During cycling, three items are stacked 14 px apart at the center, with wrapped
            // indices: for slot 0 in a 22-item list, offset -1 shows item 21.
            if((this.wheelState == 3 || this.wheelState == 4) && MenuScreen2.wheelItems != null) {
                for(int offset = -1; offset < 2; ++offset) {
                    int index = this.selectedSlot + offset;
                    int size = MenuScreen2.wheelItems.size();
                    if(index < 0) {
                        index = size + index;
                    } else if(index >= size) {
                        index -= size;
                    }

                    Item item;
                    (item = (Item)MenuScreen2.wheelItems.get(index)).drawLevelDefault(g, this.centerX, this.centerY - offset * 14, 24, 0, (byte)0);
                }
            }

            int frame = 0;
            int offsetRow = 0;
            // Only the reveal state picks the wheel frame and hub row from rollFrames and
            // rollOffsets by rollIndex; every other state uses frame 0.
            if(this.wheelState == 5) {
                frame = rollFrames[this.rollIndex];
                offsetRow = rollOffsets[this.rollIndex];
            }

            // The wheel is drawn as two 95x190 halves from the same source region; the second call
            // uses transform 2 and starts at centerX.
            g.drawRegion(MenuScreen2.wheelImages[0], frame * 95, 0, 95, 190, 0, this.centerX - 94, this.centerY - 94, 0);
            g.drawRegion(MenuScreen2.wheelImages[0], frame * 95, 0, 95, 190, 2, this.centerX, this.centerY - 94, 0);
            g.drawRegion(MenuScreen2.wheelImages[1], 0, offsetRow * 99, 99, 99, 0, this.centerX, this.centerY, 3);
            // Hub graphic: states 0 and 1 use the lower 33-px row of wheelImages[4]. State 2 plays
            // the spinRows frames until timer 23 and then stacks both rows. Every other state uses
            // the upper row.
            if(this.wheelState != 1 && this.wheelState != 0) {
                if(this.wheelState == 2) {
                    int y = this.centerY;
                    if(this.timer <= 23) {
                        g.drawRegion(MenuScreen2.wheelImages[2], 0, spinRows[this.rollIndex] * 33, 33, 33, 0, this.centerX, y, 3);
                    } else {
                        g.drawRegion(MenuScreen2.wheelImages[4], 0, 33, 33, 33, 0, this.centerX, this.centerY + 1, 3);
                        g.drawRegion(MenuScreen2.wheelImages[4], 0, 0, 33, 33, 0, this.centerX, this.centerY, 3);
                    }
                } else {
                    g.drawRegion(MenuScreen2.wheelImages[4], 0, 0, 33, 33, 0, this.centerX, this.centerY, 3);
                }
            } else {
                g.drawRegion(MenuScreen2.wheelImages[4], 0, 33, 33, 33, 0, this.centerX, this.centerY, 3);
            }

            // Outside the reveal, every slot is drawn: odd outer slots get a dot, the highlighted
            // slot gets the marker, and won slots show wheelImages[3] instead of the item.
            if(this.wheelState != 5) {
                for (int i = 0; i < MenuScreen2.wheelItems.size(); ++i) {
                    Item item = (Item)MenuScreen2.wheelItems.get(i);
                    if(i < 16 && i % 2 != 0) {
                        BaseHandler.dotSprite.draw(0, item.bonus, item.count, 0, 3, g);
                    }

                    if(i == this.selectedSlot) {
                        ImageRef markerRef;
                        if(markerImage == null && (markerRef = ImageCache.get((short) 801, ImageCache.mainSet, (short) 23000)) != null) {
                            markerImage = markerRef.image;
                        }

                        if(markerImage != null) {
                            g.drawRegion(markerImage, 0, 0, 27, 27, 0, item.bonus, item.count, 3);
                        }
                    }

                    // A null check lets the wheel paint before the flags arrive. Indexing by i
                    // assumes the flag array covers every wheel item.
                    if(this.unlockedFlags != null && this.unlockedFlags[i] == 1) {
                        g.drawRegion(MenuScreen2.wheelImages[3], 0, 0, 33, 33, 0, item.bonus, item.count, 3);
                    } else {
                        item.drawLevelDefault(g, item.bonus, item.count, 24, 0, (byte)0);
                    }
                }
            }

            if(this.wheelState == 5) {
                g.drawRegion(MenuScreen2.wheelImages[2], 0, spinRows[this.rollIndex] * 33, 33, 33, 0, this.centerX, this.centerY, 3);
                // The marker blinks, showing only on even rollIndex values, while the won item is
                // drawn at the hub.
                if(this.rollIndex % 2 == 0) {
                    ImageRef markerRef;
                    if(markerImage == null && (markerRef = ImageCache.get((short) 801, ImageCache.mainSet, (short) 23000)) != null) {
                        markerImage = markerRef.image;
                    }

                    if(markerImage != null) {
                        g.drawImage(markerImage, this.centerX, this.centerY, 3);
                    }
                }

                Item selected;
                (selected = (Item)MenuScreen2.wheelItems.get(this.selectedSlot)).drawLevelDefault(g, this.centerX, this.centerY, 24, 0, (byte)0);
            }
        }
    }

    public final void update() {
        // The timer advances before any state check, so every threshold below is compared against
        // the new value.
        ++this.timer;
        if(this.wheelState == 1) {
            // With no unlocks left, the launch and roll-in are skipped. Starting state 4 at timer
            // 20 already satisfies its "timer > 15" test, so the reveal follows as soon as the
            // highlight reaches the target.
            if(this.unlockCount < 1) {
                this.wheelState = 4;
                this.timer = 20;
                return;
            }

            // At tick 5, effect 78 flies from whichever button spinMode names toward the wheel
            // center.
            if(this.timer == 5) {
                if(this.spinMode == 4) {
                    this.effects.add(GameWorldScreen.createTimedEffect((short) 78, 1, this.nameInput.posX, this.nameInput.posY, this.centerX - 5, this.centerY - 5));
                } else {
                    this.effects.add(GameWorldScreen.createTimedEffect((short) 78, 2, this.secondButton.posX, this.secondButton.posY, this.centerX - 5, this.centerY - 5));
                }
            }

            if(this.timer == 33) {
                this.wheelState = 2;
                // Timer -10 gives state 2 a ten-tick pause before rollIndex starts counting.
                this.timer = -10;
                this.rollIndex = 0;
                this.effects.add(GameWorldScreen.createTimedEffect((short) 53, 0, this.centerX, this.centerY, this.centerX, this.centerY));
            }

            if(this.timer >= 100) {
                this.wheelState = 2;
                this.timer = -10;
                this.rollIndex = 0;
                this.effects.add(GameWorldScreen.createTimedEffect((short) 53, 0, this.centerX, this.centerY, this.centerX, this.centerY));
            }
        } else if(this.wheelState == 2) {
            if(this.timer >= 0) {
                // rollIndex only advances once the timer is non-negative, and it is clamped to the
                // last spinRows entry.
                ++this.rollIndex;
            }

            if(this.rollIndex >= spinRows.length) {
                this.rollIndex = spinRows.length - 1;
            }

            if(this.timer >= 30) {
                this.wheelState = 3;
                // Timer -5 holds off cycling for five ticks.
                this.timer = -5;
                this.rollIndex = 0;
            }
        } else if(this.wheelState == 3) {
            // the selection slows down as the timer grows
            if(this.timer >= 0) {
                // Below tick 12 the highlight steps every 6 ticks, from 12 to 19 every 4, and from
                // 20 every 3, so steps come more often as the timer grows.
                int step = 0;
                if(this.timer < 12) {
                    if(this.timer % 6 == 0) {
                        this.advanceSelection();
                    }
                } else if(this.timer < 20) {
                    if(this.timer % 4 == 0) {
                        this.advanceSelection();
                    }
                } else if(this.timer % 3 == 0) {
                    this.advanceSelection();
                }
            }

            if(this.timer >= 100) {
                // After 100 ticks, cycling hands over to the phase that searches for the target.
                this.wheelState = 4;
                this.timer = 0;
            }
        } else if(this.wheelState == 4) {
            if(this.timer >= 0) {
                int step = 0;
                // Steps every 4 ticks for the first 10 ticks, then every 6.
                if(this.timer < 10) {
                    if(this.timer % 4 == 0) {
                        this.advanceSelection();
                    }
                } else if(this.timer % 6 == 0) {
                    this.advanceSelection();
                }
            }

            // Stops only after tick 15 and once the highlight equals the target. advanceSelection
            // never stops on a slot flagged 1, so this match needs the target slot to be
            // unflagged.
            if(this.timer > 15 && this.selectedSlot == this.selectedIndex) {
                Item item = (Item)MenuScreen2.wheelItems.get(this.selectedIndex);
                this.effects.add(GameWorldScreen.createTimedEffect((short) 53, 0, item.bonus, item.count, item.bonus, item.count));
                this.wheelState = 5;
                // The won item appears to fly from its slot to the hub.
                this.effects.add(GameWorldScreen.createTimedEffect((short) 78, 1, item.bonus, item.count, this.centerX, this.centerY));
                this.timer = 0;
            }

            if(this.rollIndex % 15 == 0) {
            }
        } else if(this.wheelState == 5) {
            // In the reveal, rollIndex moves every 4 ticks and is clamped to the last rollFrames
            // entry.
            if(this.timer >= 0 && this.timer % 4 == 0) {
                ++this.rollIndex;
            }

            if(this.rollIndex >= rollFrames.length) {
                this.rollIndex = rollFrames.length - 1;
            }

            if(this.timer == 24) {
                this.effects.add(GameWorldScreen.createTimedEffect((short) 53, 0, this.centerX, this.centerY, this.centerX, this.centerY));
            }

            Item item;
            ImageRef ref;
            // At tick 34 a popup shows " x " plus the formatted amount, with the item's icon; an
            // image with index -1 is loaded before use.
            if(this.timer == 34 && (ref = (item = (Item)MenuScreen2.wheelItems.get(this.selectedIndex)).getImage()) != null && ref.image != null) {
                if(ref.index == -1) {
                    ref.load();
                }

                this.addPopup((new StringBuffer(" x ")).append(Cursor.formatNumber(item.amount)).toString(), this.centerX, this.centerY, (byte)3, new ImageStrip(ref.image, ref.index), 0);
            }

            if(this.timer == 70) {
                this.wheelState = 0;
                this.timer = 0;
                // At tick 70 the won slot is marked, with a bounds check on the flag array.
                if(this.selectedIndex >= 0 && this.selectedIndex < this.unlockedFlags.length) {
                    this.unlockedFlags[this.selectedIndex] = 1;
                }

                // Moves off the won slot only while unlocks remain, because advanceSelection's
                // loop ends only on an unflagged slot.
                if(this.unlockCount > 0) {
                    this.advanceSelection();
                }
            }
        }

        // Wraps the highlight back into range after any change, including a shrinking item list.
        if(MenuScreen2.wheelItems != null) {
            if(this.selectedSlot >= MenuScreen2.wheelItems.size()) {
                this.selectedSlot = 0;
            }

            if(this.selectedSlot < 0) {
                this.selectedSlot = MenuScreen2.wheelItems.size() - 1;
            }
        }
    }

    /**
     * Adds the number of zero entries to unlockCount: flags {1, 0, 0, 1} add 2.
     */
    public final void setUnlockedFlags(byte[] flags) {
        this.unlockedFlags = flags;

        for (int i = 0; i < this.unlockedFlags.length; ++i) {
            if(this.unlockedFlags[i] == 0) {
                this.unlockCount++;
            }
        }
    }

    /**
     * Repeating the current target is ignored, so a duplicate message does not restart the spin.
     * Each new target uses up one unlock and restarts the sequence at state 1, tick 0.
     */
    public final void setSelection(byte index) {
        if(this.selectedIndex != index) {
            this.selectedIndex = index;
            --this.unlockCount;
            this.wheelState = 1;
            this.timer = 0;
        }
    }

    public final void addPopup(String text, int x, int y, byte style, ImageStrip icon, int delay) {
        Popup popup = new Popup(text, x, y, style, icon, delay);
        int slot;
        // findFirstFreeSlot returning size() means no free slot, so the popup is appended;
        // otherwise it is inserted at that slot.
        if((slot = GameWorldScreen.findFirstFreeSlot(this.effects)) == this.effects.size()) {
            this.effects.add(popup);
        } else {
            this.effects.insert(popup, slot);
        }

    }

    // steps in the current direction, skipping slots already won
    private void advanceSelection() {
        // Wraps at both ends: in a 22-item list, slot 21 stepping clockwise becomes 0, and slot 0
        // stepping counter-clockwise becomes 21.
        do {
            this.selectedSlot += this.clockwise?1:-1;
            if(this.selectedSlot >= MenuScreen2.wheelItems.size()) {
                this.selectedSlot = 0;
            }

            if(this.selectedSlot < 0) {
                this.selectedSlot = MenuScreen2.wheelItems.size() - 1;
            }
        } while(this.unlockedFlags[this.selectedSlot] == 1);
    }

    public final int findOwnerValue() {
        // Searches the inventory for category 4, kind 441, and caches the first match. The dirty
        // flag is cleared only when a match is found, so a failed search repeats on every call.
        if(this.ownerItem == null || MenuScreen2.ownerDirty) {
            for (int i = 0; i < LocalPlayer.inventory.size(); ++i) {
                Item item;
                if((item = (Item)LocalPlayer.inventory.get(i)).category == 4 && item.kind == 441) {
                    this.ownerItem = item;
                    MenuScreen2.ownerDirty = false;
                    break;
                }
            }
        }

        if(this.ownerItem != null) {
            return this.ownerItem.rank;
        }
        // With no matching item, the wheel shows 0.
        return 0;
    }

    public static void cinitclone() {
    }

    /**
     * Releases the static instance and the two lazily fetched cache images, so the next paint
     * fetches them from ImageCache again.
     */
    public static void clears() {
        instance = null;
        markerImage = null;
        frameImage = null;
    }
}
