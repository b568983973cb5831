/*
 * Runs the lucky-wheel dialog. It draws a ring of prize slots and lets the player start a spin
 * with one of two buttons, then animates a pointer until it lands on the target slot. onCommand
 * sends the spin request through Network and flips the spin direction. setCollected supplies which
 * slots are already taken, and setPendingSlot gives the target and starts the phase machine that
 * tick advances once per frame. drawWheel reads the same phase, timer, animIndex and selectedSlot
 * state to choose what to paint, and advanceSlot moves the pointer for both the spin and the end
 * of a round.
 */
package game6;

public final class LuckyWheelDialog extends SceneFlags {

    public static LuckyWheelDialog instance;
    private ActionButton nameField;
    /**
     * Slot the current spin must stop on; -1 means none yet, which also lets the first
     * setPendingSlot call pass its duplicate check.
     */
    private byte pendingSlot = -1;
    /**
     * Spin direction used by advanceSlot: true steps to higher slot indices, false to lower ones,
     * and onCommand flips it on every spin request.
     */
    private boolean clockwise = false;
    private static Resources2 highlightImage;
    private static Resources2 wheelImage;
    /**
     * Per-slot flags indexed like wheelItems, where 1 marks a slot already won: drawWheel covers
     * that slot and advanceSlot skips it.
     */
    private byte[] collected;
    public String message = "";
    /**
     * Count of uncollected slots left. setCollected adds to it and each new setPendingSlot
     * subtracts one; tick uses it to shorten the last spin and to stop stepping when nothing is
     * left.
     */
    private int remaining = 0;
    /**
     * Cached inventory item whose stack count getScore shows beside the wheel.
     */
    private Item marker;

    /**
     * Sizes the panel to 280x230, shrinks it to the screen height if needed, and centres it. The
     * wheel centre sits 110 px in from the left edge and the buttons stand in a column 50 px in
     * from the right. With the full 230 height, rowStep is 205/5+5 = 46, so contentY is top+68,
     * the first spin button top+144 and the second top+185.
     */
    public LuckyWheelDialog() {
        width = 280;
        height = 230;
        if (height > GameCanvas.screenHeight) {
            height = GameCanvas.screenHeight;
        }
        left = GameCanvas.halfWidth - width / 2;
        top = GameCanvas.halfHeight - height / 2;
        centerX = left + 110;
        centerY = top + height / 2 + 6;
        rowStep = (height - 25) / 5 + 5;
        buttonX = left + width - 50;
        contentY = (top + 22) + rowStep;
        loadImages();
        closeButton = new ActionButton(Strings.closeText, -1, this);
        nameField = new ActionButton("", 1, 4, this);
        valueField = new ActionButton("", 1, 3, this);
        nameField.setPlacement(buttonX, contentY + rowStep + 30, okFrame, "");
        valueField.setPlacement(buttonX, contentY + (rowStep << 1) + 25, stopFrame, "");
        buttons = new ObjectList();
        buttons.add(nameField);
        buttons.add(valueField);
        buttons.add(closeButton);
        // In compact layout the close button goes in the panel's top-right corner, pulled in to at
        // most screenWidth-9 so it stays on screen; otherwise it is registered with BaseScreen and
        // starts with the focus.
        if (Game.compact) {
            int borderX;
            if ((borderX = (left + width - 13)) > GameCanvas.screenWidth - 9) {
                borderX = GameCanvas.screenWidth - 9;
            }
            closeButton.setPlacement(borderX, top + 13, Panel4.padding, "");
        } else {
            BaseScreen.register(closeButton, 2);
            focusedButton = closeButton;
            focusIndex = 1;
            valueField.autoHover = true;
        }
        initLayout();
        pendingTarget = null;
        clockwise = false;
    }

    /**
     * Command -1 closes the dialog: it returns to the parent screen when there is one, handing
     * that screen its own parent, or else pops the screen stack. Command 1 sends data as the spin
     * action.
     */
    public final void onCommand(int commandId, int data) {
        switch (commandId) {
            case -1:
                if (((BaseScreen2) this).parentScreen != null) {
                    ((BaseScreen2) this).parentScreen.enterFrom(((BaseScreen2) ((BaseScreen2) this).parentScreen).parentScreen);
                } else {
                    Game.screenStack.pop();
                }
                break;

            case 1:
                Network.getInstance().sendAction((byte) data);
                // Flipping here makes each spin run the opposite way from the previous one.
                clockwise = !clockwise;
                // resultKind records which button started the spin; tick launches the flying
                // effect from nameField for 4 and from valueField for anything else.
                if (data == 4) {
                    resultKind = 4;
                } else {
                    resultKind = 3;
                    break;
                }
                break;
        }
    }

    /**
     * Places each slot on the wheel, dividing MathUtil's cos and sin results by 1000. The first 16
     * slots sit on a 66 px ring at i*360/16 degrees; later ones sit on a 32 px ring (shift by 5)
     * at 30 + i*60 degrees. For i = 4 the angle is 1440/16 = 90, so that slot sits about 66 px
     * from the centre along the sine axis.
     */
    public final void layoutSlots() {
        // the first 16 items sit on the outer ring, the rest on an inner ring
        for (int i = 0; i < SceneFlags.wheelItems.size(); i++) {
            Item slot = (Item) SceneFlags.wheelItems.get(i);
            if (i < 16) {
                slot.slotX = centerX + MathUtil.cos(MathUtil.normalizeAngle(i * 360 / 16)) * 66 / 1000;
                slot.slotY = centerY + MathUtil.sin(MathUtil.normalizeAngle(i * 360 / 16)) * 66 / 1000;
                continue;
            }
            slot.slotX = centerX + 1 + (MathUtil.cos(MathUtil.normalizeAngle(30 + i * 360 / 6)) << 5) / 1000;
            slot.slotY = centerY + (MathUtil.sin(MathUtil.normalizeAngle(30 + i * 360 / 6)) << 5) / 1000;
        }
    }

    /**
     * Loads the six lucky0..lucky5 wheel images into the shared static array once. It also loads
     * the three button sprite sheets once, using okFrame alone to tell whether all three are
     * present.
     */
    public final void loadImages() {
        if (SceneFlags.wheelImages == null) {
            SceneFlags.wheelImages = new Resources2[6];
            for (int i = 0; i < SceneFlags.wheelImages.length; i++) {
                SceneFlags.wheelImages[i] = Resources2.load(new StringBuffer("/interface/lucky").append(i).append(".png").toString());
            }
        }
        if (okFrame == null) {
            okFrame = new SpriteFrames(Resources2.load("/interface/oc_sen.png"), 28, 27);
            stopFrame = new SpriteFrames(Resources2.load("/interface/lucky6.png"), 40, 42);
            altFrame = new SpriteFrames(Resources2.load("/interface/lucky7.png"), 40, 42);
        }
    }

    /**
     * Paints back to front so the dialog overlays the parent screen: parent, game view, then the
     * panel unless the background is hidden. Next come the message 20 px above the panel, the
     * wheel, every button, and Panel4 at the top right.
     */
    public final void draw(PaintContext painter) {
        if (((BaseScreen2) this).parentScreen != null) {
            ((BaseScreen2) this).parentScreen.draw(painter);
        }
        Game.draw(painter);
        if (!Game.hideBackground) {
            BaseScreen.drawPanel(painter, left, top, width, height, 0);
        }
        Fonts.TextRenderer.drawText(painter, message, GameCanvas.halfWidth, top - 20, 2);
        drawWheel(painter);
        for (int i = 0; i < buttons.size(); i++) {
            ActionButton btn = (ActionButton) buttons.get(i);
            btn.render(painter, btn.posX, btn.posY);
        }
        Panel4.draw(painter, GameCanvas.screenWidth - 78, 4 + GameScreen.menuOffset, false);
        renderLayer(painter, 0);
    }

    /**
     * Draws the wheel for the current phase from the phase, timer, animIndex and selectedSlot
     * values that tick leaves behind.
     */
    public final void drawWheel(PaintContext painter) {
        // Until the images exist, this frame only triggers their loading and draws no wheel.
        if (SceneFlags.wheelImages == null) {
            loadImages();
            return;
        }
        Frame frame;
        // Frame 800 is fetched lazily and cached in the static field; until it arrives the image
        // is skipped, but the score is still drawn.
        if (wheelImage == null && (frame = Resources.loadFrame((short) 800, Resources.pool, (short) 23000)) != null) {
            wheelImage = frame.image;
        }
        if (wheelImage != null) {
            painter.drawImage(wheelImage, buttonX, contentY, 3);
        }
        BaseScreen.drawText(painter, new StringBuffer().append(getScore()).toString(), buttonX + 1, contentY + 13, 2, 5);
        // During the spin phases a three-slot strip is drawn at the centre: previous, current and
        // next slot, wrapping at the list ends. Offset -1 is drawn 14 px below the centre and +1
        // 14 px above. With 20 items and selectedSlot 0, offset -1 gives index -1, which wraps to
        // 19.
        if ((phase == 3 || phase == 4) && SceneFlags.wheelItems != null) {
            for (int offset = -1; offset < 2; offset++) {
                int slotIndex = selectedSlot + offset;
                int total = SceneFlags.wheelItems.size();
                if (slotIndex < 0) {
                    slotIndex = total + slotIndex;
                } else if (slotIndex >= total) {
                    slotIndex -= total;
                }
                Item slot = (Item) SceneFlags.wheelItems.get(slotIndex);
                slot.drawSlot(painter, centerX, centerY - offset * 14, 24, 0, (byte) 0);
            }
        }
        int spinX = 0;
        int spinY = 0;
        // Only the reveal phase shifts the wheel artwork, taking its source rows from the spin
        // offset tables at animIndex.
        if (phase == 5) {
            spinX = spinOffsetsX[animIndex];
            spinY = spinOffsetsY[animIndex];
        }
        // The same 95x190 strip is drawn twice, the second time with transform 2 starting at the
        // centre line, to form the two halves of the wheel.
        painter.drawRegion(SceneFlags.wheelImages[0], 0, spinX * 95, 95, 190, 0, centerX - 94, centerY - 94, 0);
        painter.drawRegion(SceneFlags.wheelImages[0], 0, spinX * 95, 95, 190, 2, centerX, centerY - 94, 0);
        painter.drawRegion(SceneFlags.wheelImages[1], 0, spinY * 99, 99, 99, 0, centerX, centerY, 3);
        // Centre hub: phases 0 and 1 show the second 33 px frame. Phase 2 plays the frameRows
        // animation up to timer 23 and then shows both frames. Other phases show the first frame.
        if (phase == 1 || phase == 0) {
            painter.drawRegion(SceneFlags.wheelImages[4], 0, 33, 33, 33, 0, centerX, centerY, 3);
        } else if (phase == 2) {
            int dy = centerY;
            if (timer <= 23) {
                painter.drawRegion(SceneFlags.wheelImages[2], 0, frameRows[animIndex] * 33, 33, 33, 0, centerX, dy, 3);
            } else {
                painter.drawRegion(SceneFlags.wheelImages[4], 0, 33, 33, 33, 0, centerX, centerY + 1, 3);
                painter.drawRegion(SceneFlags.wheelImages[4], 0, 0, 33, 33, 0, centerX, centerY, 3);
            }
        } else {
            painter.drawRegion(SceneFlags.wheelImages[4], 0, 0, 33, 33, 0, centerX, centerY, 3);
        }
        // Outside the reveal, each slot is drawn on the ring. Odd outer slots get a spark and the
        // selected slot a highlight. Collected slots show the cover image instead of the item, and
        // a null collected array draws every item.
        if (phase != 5) {
            for (int i = 0; i < SceneFlags.wheelItems.size(); i++) {
                Item slot = (Item) SceneFlags.wheelItems.get(i);
                if (i < 16 && i % 2 != 0) {
                    BaseScreen.sparkSheet.draw(0, slot.slotX, slot.slotY, 0, 3, painter);
                }
                if (i == selectedSlot) {
                    Frame frame2;
                    if (highlightImage == null && (frame2 = Resources.loadFrame((short) 801, Resources.pool, (short) 23000)) != null) {
                        highlightImage = frame2.image;
                    }
                    if (highlightImage != null) {
                        painter.drawRegion(highlightImage, 0, 0, 27, 27, 0, slot.slotX, slot.slotY, 3);
                    }
                }
                if (collected != null && collected[i] == 1) {
                    painter.drawRegion(SceneFlags.wheelImages[3], 0, 0, 33, 33, 0, slot.slotX, slot.slotY, 3);
                } else {
                    slot.drawSlot(painter, slot.slotX, slot.slotY, 24, 0, (byte) 0);
                }
            }
        }
        // Reveal: the hub animation plays with a highlight blinking on even animIndex values, and
        // the slot under the pointer is drawn at the centre.
        if (phase == 5) {
            painter.drawRegion(SceneFlags.wheelImages[2], 0, frameRows[animIndex] * 33, 33, 33, 0, centerX, centerY, 3);
            if (animIndex % 2 == 0) {
                Frame frame3;
                if (highlightImage == null && (frame3 = Resources.loadFrame((short) 801, Resources.pool, (short) 23000)) != null) {
                    highlightImage = frame3.image;
                }
                if (highlightImage != null) {
                    painter.drawImage(highlightImage, centerX, centerY, 3);
                }
            }
            Item slot = (Item) SceneFlags.wheelItems.get(selectedSlot);
            slot.drawSlot(painter, centerX, centerY, 24, 0, (byte) 0);
        }
    }

    /**
     * Advances the spin one frame. Phase 1 launches effects, 2 plays the hub animation, 3 steps
     * the pointer at shrinking intervals and 4 steps more slowly until it hits the target. Phase 5
     * reveals the prize and then returns to idle phase 0, which has no work here.
     */
    public final void tick() {
        timer++;
        if (phase == 1) {
            // When setPendingSlot has just taken the last uncollected slot, remaining is 0 here
            // and the intro and fast spin are skipped. Phase 4 then starts at timer 20, already
            // past its 15-tick minimum, so the pointer stops as soon as it reaches the target.
            if (remaining < 1) {
                phase = 4;
                timer = 20;
                return;
            }
            // At timer 5 a flying effect travels from the pressed button to a point 5 px up and
            // left of the hub.
            if (timer == 5) {
                if (resultKind == 4) {
                    effectList.add(GameScreen.createEvent((short) 78, 1, nameField.posX, nameField.posY, centerX - 5, centerY - 5));
                } else {
                    effectList.add(GameScreen.createEvent((short) 78, 2, valueField.posX, valueField.posY, centerX - 5, centerY - 5));
                }
            }
            // At timer 33 the hub animation starts; setting timer to -10 gives a 10-tick pause
            // before animIndex begins to advance.
            if (timer == 33) {
                phase = 2;
                timer = -10;
                animIndex = 0;
                effectList.add(GameScreen.createEvent((short) 53, 0, centerX, centerY, centerX, centerY));
            }
            if (timer >= 100) {
                phase = 2;
                timer = -10;
                animIndex = 0;
                effectList.add(GameScreen.createEvent((short) 53, 0, centerX, centerY, centerX, centerY));
            }
        } else if (phase == 2) {
            // animIndex holds on the last frameRows entry once it runs out; going from timer -10
            // to 30 gives this phase 40 ticks, and the spin then waits a further 5 ticks.
            if (timer >= 0) {
                animIndex++;
            }
            if (animIndex >= frameRows.length) {
                animIndex = frameRows.length - 1;
            }
            if (timer >= 30) {
                phase = 3;
                timer = -5;
                animIndex = 0;
            }
        } else if (phase == 3) {
            // spin, slowing down over time
            if (timer >= 0) {
                // Steps land at timer 0 and 6, then 12 and 16, then every third tick from 21,
                // until timer 100 hands over to phase 4 with timer 0.
                if (timer < 12) {
                    if (timer % 6 == 0) {
                        advanceSlot();
                    }
                } else if (timer < 20) {
                    if (timer % 4 == 0) {
                        advanceSlot();
                    }
                } else if (timer % 3 == 0) {
                    advanceSlot();
                }
            }
            if (timer >= 100) {
                phase = 4;
                timer = 0;
            }
        } else if (phase == 4) {
            // Phase 4 steps at timer 0, 4 and 8, then every sixth tick from 12.
            if (timer >= 0) {
                if (timer < 10) {
                    if (timer % 4 == 0) {
                        advanceSlot();
                    }
                } else if (timer % 6 == 0) {
                    advanceSlot();
                }
            }
            // stop once the pointer reaches the slot chosen by the server
            if (timer > 15 && selectedSlot == pendingSlot) {
                // Reaching here needs timer past 15, so the pointer has already stepped at 0, 4, 8
                // and 12 unless phase 1 jumped in at timer 20. pendingSlot must be an uncollected
                // slot, because advanceSlot never lands on a collected one.
                Item slot = (Item) SceneFlags.wheelItems.get(pendingSlot);
                effectList.add(GameScreen.createEvent((short) 53, 0, slot.slotX, slot.slotY, slot.slotX, slot.slotY));
                phase = 5;
                effectList.add(GameScreen.createEvent((short) 78, 1, slot.slotX, slot.slotY, centerX, centerY));
                timer = 0;
            }
            if (animIndex % 15 == 0) {
            }
        } else if (phase == 5) {
            // Reveal: animIndex advances every fourth tick and holds on the last spinOffsetsX
            // entry. A burst plays at timer 24, the prize text at 34, and the dialog returns to
            // idle at 70.
            if (timer >= 0 && timer % 4 == 0) {
                animIndex++;
            }
            if (animIndex >= spinOffsetsX.length) {
                animIndex = spinOffsetsX.length - 1;
            }
            if (timer == 24) {
                effectList.add(GameScreen.createEvent((short) 53, 0, centerX, centerY, centerX, centerY));
            }
            if (timer == 34) {
                Frame frame;
                Item slot = (Item) SceneFlags.wheelItems.get(pendingSlot);
                // The prize label shows " x " and the item's formatted level next to its icon; a
                // frame whose index is still -1 is loaded first.
                if ((frame = slot.getInfo()) != null && frame.image != null) {
                    if (frame.index == -1) {
                        frame.load();
                    }
                    showMessage(new StringBuffer(" x ").append(Images.format(slot.level)).toString(), centerX, centerY, (byte) 3, new SpriteFrames(frame.image, frame.index), 0);
                }
            }
            if (timer == 70) {
                phase = 0;
                timer = 0;
                // The won slot is marked collected, bounds-checked against the array. The pointer
                // then moves off it only while uncollected slots remain, because advanceSlot loops
                // until it finds one.
                if (pendingSlot >= 0 && pendingSlot < collected.length) {
                    collected[pendingSlot] = 1;
                }
                if (remaining > 0) {
                    advanceSlot();
                }
            }
        }
        // Keeps selectedSlot inside the list even if wheelItems changed size since the last step.
        if (SceneFlags.wheelItems != null) {
            if (selectedSlot >= SceneFlags.wheelItems.size()) {
                selectedSlot = 0;
            }
            if (selectedSlot < 0) {
                selectedSlot = SceneFlags.wheelItems.size() - 1;
            }
        }
    }

    /**
     * Stores the array as given and adds its zero entries to remaining without resetting it, so a
     * second call counts the same slots again. For {1,0,0,1} remaining grows by 2.
     */
    public final void setCollected(byte[] data) {
        collected = data;
        for (int i = 0; i < collected.length; i++) {
            if (collected[i] == 0) {
                remaining++;
            }
        }
    }

    /**
     * Starts a spin toward slot unless it equals the current target, so a repeated value neither
     * restarts the animation nor decrements remaining twice.
     */
    public final void setPendingSlot(byte slot) {
        if (pendingSlot == slot) {
            return;
        }
        pendingSlot = slot;
        remaining--;
        phase = 1;
        timer = 0;
    }

    /**
     * Wraps the text and sprite in a FloatingEffect and inserts it at the index countActiveEffects
     * returns, or appends it when that index is the end of the list.
     */
    public final void showMessage(String text, int x, int y, byte anchor, SpriteFrames frames, int effectId) {
        FloatingEffect effect = new FloatingEffect(text, x, y, anchor, frames, effectId);
        int insertIndex;
        if ((insertIndex = GameScreen.countActiveEffects(effectList)) == effectList.size()) {
            effectList.add(effect);
        } else {
            effectList.add(effect, insertIndex);
        }
    }

    // moves the pointer one slot, skipping slots already collected
    private void advanceSlot() {
        // Each step moves by +1 or -1 according to clockwise and wraps at both ends; with 20
        // slots, stepping back from 0 gives 19. collected must be non-null and hold at least one
        // 0, or the loop never ends.
        do {
            selectedSlot += clockwise ? 1 : -1;
            if (selectedSlot >= SceneFlags.wheelItems.size()) {
                selectedSlot = 0;
            }
            if (selectedSlot < 0) {
                selectedSlot = SceneFlags.wheelItems.size() - 1;
            }
        } while (collected[selectedSlot] == 1);
    }

    /**
     * Returns the stack size of the first inventory item with kind 4 and id 441, scanning only
     * when nothing is cached or markerDirty is set. The flag clears only on a hit, so a miss keeps
     * the old cached item and rescans on the next call. Returns 0 while no such item has been
     * found.
     */
    public final int getScore() {
        if (marker == null || SceneFlags.markerDirty) {
            Item item;
            for (int i = 0; i < Player.inventory.size(); i++) {
                item = (Item) Player.inventory.get(i);
                if (item.kind == 4 && item.itemId == 441) {
                    marker = item;
                    SceneFlags.markerDirty = false;
                    break;
                }
            }
        }
        if (marker != null) {
            return marker.stack;
        }
        return 0;
    }

    public static void initStatics() {
    }

    /**
     * Drops the shared instance and the two lazily fetched images so they are fetched again;
     * wheelImages and the button frames are kept.
     */
    public static void clears() {
        instance = null;
        highlightImage = null;
        wheelImage = null;
    }

    static {
        Static.regClass(105);
        initStatics();
    }
} // end of game6/LuckyWheelDialog.java
