/*
 * Runs a lucky-wheel dialog: it lays records out on a 16-slot outer ring plus an inner ring, draws
 * the wheel, and animates a spin through numbered phases. A button press sends a spin request and
 * flips the spin direction. selectTarget then sets the stop slot and starts phase 1. updateState
 * advances timer, frame and selectedIndex each tick through phases 1 to 5 and back to 0.
 * renderWheel reads the same phase, frame and selection to pick what to draw. The collected array
 * is shared by both: spins skip collected slots, which are drawn with a marker instead of the
 * record.
 */
package game.ui;

// lucky system
public final class LuckyWheelDialog extends Flags {

    /**
     * Starts at -1, so the first selectTarget call with any real slot index always takes effect.
     */
    private byte targetIndex;			//Slot the wheel has to stop on
    private boolean clockwise; 			//Spin direction
    private static Bitmap selectorImage; //Selector image
    private static Bitmap backgroundImage; //Background image behind the counter
    /**
     * Indexed by member position. renderWheel and advanceSelection read collected[i] for every
     * member, so its length must cover the member list.
     */
    private byte collected[];			//1 marks a slot that has already been collected
    public String message; 		//Text drawn above the dialog
    /**
     * Counts the zero entries added by setCollected and drops by one on each accepted
     * selectTarget. Below 1, phase 1 jumps straight to phase 4.
     */
    private int pendingCount; 	//Uncollected quantity
    private ObjectRecord cachedMember; 	//Record whose quantity is shown beside the wheel
    public static LuckyWheelDialog instance;
    private Button firstButton;

    static {
        Static.regClass(105);
        cinitclone();
    }

    public LuckyWheelDialog() {
        targetIndex = -1;
        clockwise = false;
        message = "";
        pendingCount = 0;
        // With height 230, rowStep is (230 - 25) / 5 + 5 = 46, so titleY sits 68 px below posY and
        // the counter column sits at buttonX = posX + 230.
        width = 280;
        height = 230;
        if (height > Display.height) {
            height = Display.height;
        }
        posX = Display.centerX - width / 2;
        posY = Display.centerY - height / 2;
        wheelX = posX + 110;
        wheelY = posY + height / 2 + 6;
        rowStep = (height - 25) / 5 + 5;
        buttonX = (posX + width) - 50;
        super.titleY = posY + 22 + rowStep;
        loadImages();
        closeButton = new Button(Strings.close, -1, this);
        firstButton = new Button("", 1, 4, this);
        secondButton = new Button("", 1, 3, this);
        firstButton.place(buttonX, super.titleY + rowStep + 30, buttonIcon, "");
        secondButton.place(buttonX, super.titleY + (rowStep << 1) + 25, dataIcon, "");
        widgets = new ObjectList();
        widgets.add(firstButton);
        widgets.add(secondButton);
        widgets.add(closeButton);
        // On touch screens the close button is pinned near the panel's top-right corner but kept
        // at least 9 px inside the display edge. Otherwise it is bound to soft key 2 and starts
        // focused.
        if (GameState3.touchScreen) {
            int i = (posX + width) - 13;
            if (i > Display.width - 9) {
                i = Display.width - 9;
            }
            closeButton.place(i, posY + 13, Counters.closeIcon, "");
        } else {
            Widget.bindSoftKey(closeButton, 2);
            focusButton = closeButton;
            focusIndex = 1;
            secondButton.selected = true;
        }
        // Clears loadedImage and resets the direction after initPage, so a spin always starts by
        // flipping from false to true.
        initPage();
        loadedImage = null;
        clockwise = false;
    }

    //Respond to widget events
    public final void handleAction(int i, int j) {
        // -1 comes from the close button. Action 1 comes from the two spin buttons, whose extra
        // value j (4 or 3) is sent with the request and kept in resultKind. updateState later uses
        // resultKind to launch the phase-1 effect from the matching button.
        switch (i) {
            case -1:
                if (parent != null) {
                    parent.activate(((Popup) parent).parent);
                } else {
                    GameState3.screens.closeCurrent();
                }
                return;

            case 1:
                Network.getInstance().requestLuckySpin((byte) j);
                // Each request reverses the direction advanceSelection will step in for this spin.
                clockwise = !clockwise;
                if (j == 4) {
                    resultKind = 4;
                    return;
                } else {
                    resultKind = 3;
                    return;
                }
        }
    }

    /**
     * Uses whole-number angles. Slot 4 gets 4 * 360 / 16 = 90, and the cos/sin result is
     * multiplied by 66 and divided by 1000 to give the outer-ring offset. From index 16 on, the
     * angle is 30 + i * 60 and the offset uses a shift by 5 (times 32) over 1000, which gives a
     * smaller inner ring.
     */
    public final void layoutMembersOnCircle() {
        for (int i = 0; i < members.size(); i++) {
            ObjectRecord m = (ObjectRecord) members.get(i);
            if (i < 16) {
                m.x = wheelX + MathUtil.cos(MathUtil.normalizeAngle(i * 360 / 16)) * 66 / 1000;
                m.y = wheelY + MathUtil.sin(MathUtil.normalizeAngle(i * 360 / 16)) * 66 / 1000;
            } else {
                m.x = wheelX + 1 + (MathUtil.cos(MathUtil.normalizeAngle(30 + i * 360 / 6)) << 5) / 1000;
                m.y = wheelY + (MathUtil.sin(MathUtil.normalizeAngle(30 + i * 360 / 6)) << 5) / 1000;
            }
        }
    }

    //To load images
    public final void loadImages() {
        // The six lucky0..lucky5 sheets are loaded once and indexed by renderWheel as images[0] to
        // images[4]. The icon grids are also created only once.
        if (images == null) {
            images = new Bitmap[6];
            for (int i = 0; i < images.length; i++) {
                images[i] = Bitmap.load((new StringBuffer()).append("/interface/lucky").append(i).append(".png").toString());
            }
        }
        if (buttonIcon == null) {
            buttonIcon = new SkillGrid(Bitmap.load("/interface/oc_sen.png"), 28, 27);
            dataIcon = new SkillGrid(Bitmap.load("/interface/lucky6.png"), 40, 42);
            wheelIcon = new SkillGrid(Bitmap.load("/interface/lucky7.png"), 40, 42);
        }
    }


    //Rendering
    public final void render(ScreenCanvas g) {
        // Draws back to front: the parent screen underneath, backdrop, panel (skipped in compact
        // UI), the message 20 px above the panel, the wheel, the buttons, then the counters and
        // overlay.
        if (parent != null) {
            parent.drawScreen(g);
        }
        GameState3.drawBackdrop(g);
        if (!GameState3.compactUi) {
            Widget.drawPanel(g, posX, posY, width, height, 0);
        }
        TextRenderer.titleFont.drawString(g, message, Display.centerX, posY - 20, 2);
        renderWheel(g);
        for (int i = 0; i < widgets.size(); i++) {
            Button button;
            (button = (Button) widgets.get(i)).draw(g, button.x, button.y);
        }

        Counters.draw(g, Display.width - 78, 4 + GameScreen.statusOffsetY, false);
        drawOverlay(g, 0);
    }

    public final void renderWheel(ScreenCanvas g) {
        // If the sheets are still missing, the wheel is skipped for this frame after loading them,
        // so drawing resumes on the next call.
        if (images == null) {
            loadImages();
            return;
        }
        ImageHolder holder;
        // The background and selector bitmaps come lazily from ItemFactory and stay null until a
        // holder is returned. Each draw retries until one appears.
        if (backgroundImage == null && (holder = ItemFactory.getHolder((short) 800, ItemFactory.interfaceKind, (short) 23000)) != null) {
            backgroundImage = holder.image;
        }
        if (backgroundImage != null) {
            g.drawImage(backgroundImage, buttonX, super.titleY, 3);
        }
        Widget.drawNumber(g, (new StringBuffer()).append(getSpecialMemberId()).toString(), buttonX + 1, super.titleY + 13, 2, 5);
        // While spinning (phases 3 and 4), draws the selected record and its two neighbours
        // stacked 14 px apart at the hub, with indices wrapped. With selectedIndex 0 and i = -1,
        // i1 becomes count - 1.
        if ((super.phase == 3 || super.phase == 4) && members != null) {
            for (int i = -1; i < 2; i++) {
                int i1;
                int count;
                i1 = selectedIndex + i;
                count = members.size();
                if (i1 < 0) {
                    i1 = count + i1;
                } else if (i1 >= count) {
                    i1 -= count;
                }
                ObjectRecord member;
                (member = (ObjectRecord) members.get(i1)).draw(g, wheelX, wheelY - i * 14, 24, 0, (byte) 0);

            }

        }
        int tintIndex = 0;
        int offY = 0;
        int i1;
        // In phase 5, frame picks the column of the wheel halves (95 px wide) and the row of the
        // rotating layer (99 px tall). In other phases both stay at 0.
        if (super.phase == 5) {
            tintIndex = tints[frame];
            offY = rotations[frame];
        }
        g.drawImageRegion(images[0], tintIndex * 95, 0, 95, 190, 0, wheelX - 94, wheelY - 94, 0);
        // The right half reuses the same 95x190 region as the left, drawn with transform 2 and
        // starting at wheelX.
        g.drawImageRegion(images[0], tintIndex * 95, 0, 95, 190, 2, wheelX, wheelY - 94, 0);
        g.drawImageRegion(images[1], 0, offY * 99, 99, 99, 0, wheelX, wheelY, 3);
        if (super.phase == 1 || super.phase == 0) {
            g.drawImageRegion(images[4], 0, 33, 33, 33, 0, wheelX, wheelY, 3);
        } else if (super.phase == 2) {
            i1 = wheelY;
            // During the first 23 ticks of phase 2, the hub plays frameRows[frame]. After that it
            // shows the two stacked hub frames.
            if (timer <= 23) {
                g.drawImageRegion(images[2], 0, frameRows[frame] * 33, 33, 33, 0, wheelX, i1, 3);
            } else {
                g.drawImageRegion(images[4], 0, 33, 33, 33, 0, wheelX, wheelY + 1, 3);
                g.drawImageRegion(images[4], 0, 0, 33, 33, 0, wheelX, wheelY, 3);
            }
        } else {
            g.drawImageRegion(images[4], 0, 0, 33, 33, 0, wheelX, wheelY, 3);
        }
        // Odd outer slots get a dot. The selector is drawn before each record, and collected slots
        // show images[3] in place of the record.
        if (super.phase != 5) {
            for (int i = 0; i < members.size(); i++) {
                ObjectRecord member;
                member = (ObjectRecord) members.get(i);
                if (i < 16 && i % 2 != 0) {
                    Widget.dotSprite.drawFrame(0, member.x, member.y, 0, 3, g);
                }
                if (i == selectedIndex) {
                    ImageHolder selectorHolder;
                    if (selectorImage == null && (selectorHolder = ItemFactory.getHolder((short) 801, ItemFactory.interfaceKind, (short) 23000)) != null) {
                        selectorImage = selectorHolder.image;
                    }
                    if (selectorImage != null) {
                        g.drawImageRegion(selectorImage, 0, 0, 27, 27, 0, member.x, member.y, 3);
                    }
                }
                if (collected != null && collected[i] == 1) {
                    g.drawImageRegion(images[3], 0, 0, 33, 33, 0, member.x, member.y, 3);
                } else {
                    member.draw(g, member.x, member.y, 24, 0, (byte) 0);

                }
            }

        }
        // Phase 5 shows the target record at the hub, with the selector blinking on even frames.
        if (super.phase == 5) {
            g.drawImageRegion(images[2], 0, frameRows[frame] * 33, 33, 33, 0, wheelX, wheelY, 3);
            ImageHolder selectorHolder;
            if (frame % 2 == 0) {
                if (selectorImage == null && (selectorHolder = ItemFactory.getHolder((short) 801, ItemFactory.interfaceKind, (short) 23000)) != null) {
                    selectorImage = selectorHolder.image;
                }
                if (selectorImage != null) {
                    g.drawImage(selectorImage, wheelX, wheelY, 3);
                }
            }
            ObjectRecord member;
            (member = (ObjectRecord) members.get(selectedIndex)).draw(g, wheelX, wheelY, 24, 0, (byte) 0);
        }

    }

    /**
     * The phase is set to 1 only by selectTarget, and every later phase change happens here. Phase
     * 0 only keeps the final index clamp.
     */
    public final void updateState() {
        //Advance the phase timer
        timer++;

        //Phase 1: effect from the pressed button, then the wheel starts spinning
        if (super.phase == 1) {
            //Nothing left to spin through: go straight to the stop phase
            if (pendingCount < 1) {
                super.phase = 4;
                timer = 20;
                return;
            }
            //Launch the effect from the pressed button
            if (timer == 5) {
                if (resultKind == 4) {
                    effects.add(GameScreen.createEffect((short) 78, 1, firstButton.x, firstButton.y, wheelX - 5, wheelY - 5));
                } else {
                    effects.add(GameScreen.createEffect((short) 78, 2, secondButton.x, secondButton.y, wheelX - 5, wheelY - 5));

                }
            }
            // timer == 33 and timer >= 100 make the same move to phase 2. Setting timer to -10
            // holds frame at 0 for ten ticks, since phase 2 only advances frame once timer reaches
            // 0.
            if (timer == 33) {
                super.phase = 2;
                timer = -10;
                frame = 0;
                effects.add(GameScreen.createEffect((short) 53, 0, wheelX, wheelY, wheelX, wheelY));

            }
            if (timer >= 100) {
                super.phase = 2;
                timer = -10;
                frame = 0;
                effects.add(GameScreen.createEffect((short) 53, 0, wheelX, wheelY, wheelX, wheelY));
            }
        } else if (super.phase == 2) {
            //Turntable Start Rotating
            if (timer >= 0) {
                frame++;
            }
            // Holds the last row once the frameRows sequence ends, until timer reaches 30.
            if (frame >= frameRows.length) {
                frame = frameRows.length - 1;
            }
            if (timer >= 30) {
                super.phase = 3;
                timer = -5;
                frame = 0;
            }
        } else if (super.phase == 3) {
            //Step the selection at increasing speed
            if (timer >= 0) {
                // Steps at timer 0 and 6, then 12 and 16, then every 3 ticks from 20 to 98. That
                // is 2 + 2 + 27 = 31 steps before phase 4.
                int i = 0;
                if (timer < 12) {
                    if (timer % 6 == 0) {
                        advanceSelection();
                    }
                } else if (timer < 20) {
                    if (timer % 4 == 0) {
                        advanceSelection();
                    }
                } else {
                    if (timer % 3 == 0) {
                        advanceSelection();
                    }
                }
            }
            if (timer >= 100) {
                super.phase = 4;
                timer = 0;
            }
        } else if (super.phase == 4) {
            //Target is already found, continue to rotate until it reaches the target to stop
            if (timer >= 0) {
                // Entered from phase 1 with timer 20, this skips the every-4 stage and steps only
                // when timer is a multiple of 6.
                int i = 0;
                if (timer < 10) {
                    if (timer % 4 == 0) {
                        advanceSelection();
                    }
                } else {
                    if (timer % 6 == 0) {
                        advanceSelection();
                    }
                }
            }

            //It has been rotated right to the final target
            if (timer > 15 && selectedIndex == targetIndex) {
                ObjectRecord member = (ObjectRecord) members.get(targetIndex);
                effects.add(GameScreen.createEffect((short) 53, 0, member.x, member.y, member.x, member.y));
                super.phase = 5;
                effects.add(GameScreen.createEffect((short) 78, 1, member.x, member.y, wheelX, wheelY));

                timer = 0;
            }
            if (frame % 15 == 0) {
            }
        } else if (super.phase == 5) {
            //Reward animation
            if (timer >= 0 && timer % 4 == 0) {
                // frame indexes tints and rotations in renderWheel, so it advances every 4 ticks
                // and is clamped to the last tints entry.
                frame++;
            }
            if (frame >= super.tints.length) {
                frame = super.tints.length - 1;
            }

            //Burst effect at the wheel centre
            if (timer == 24) {
                effects.add(GameScreen.createEffect((short) 53, 0, wheelX, wheelY, wheelX, wheelY));

            }
            //Show the reward amount
            ImageHolder holder;
            ObjectRecord member;
            // The reward text goes out only once, at tick 34, and only if the target record has an
            // icon image. The cell size is measured first when it is still -1.
            if (timer == 34 && (holder = (member = (ObjectRecord) members.get(targetIndex)).getIcon()) != null && holder.image != null) {
                if (holder.cellSize == -1) {
                    holder.measure();
                }
                showMessage((new StringBuffer()).append(" x ").append(ChatBox.formatNumber(member.amount)).toString(), wheelX, wheelY, (byte) 3, new SkillGrid(holder.image, holder.cellSize), 0);
            }
            //Finish: mark the slot as collected
            if (timer == 70) {
                super.phase = 0;
                timer = 0;
                // Guards the write because targetIndex may be -1 or outside the array.
                if (targetIndex >= 0 && targetIndex < collected.length) {
                    collected[targetIndex] = 1;
                }

                //Slots remain: step the selection onward
                if (pendingCount > 0) {
                    advanceSelection();
                }
            }
        }
        //Keep selectedIndex within the member list
        if (members != null) {
            if (selectedIndex >= members.size()) {
                selectedIndex = 0;
            }
            if (selectedIndex < 0) {
                selectedIndex = members.size() - 1;
            }
        }



    }

    //Update acquired list
    public final void setCollected(byte states[]) {
        // Adds to pendingCount without resetting it, so each call adds its own count of 0 entries.
        collected = states;
        for (int i = 0; i < collected.length; i++) {
            if (collected[i] == 0) {
                pendingCount++;
            }
        }

    }

    //Update turntable selected target
    public final void selectTarget(byte index) {

        //If you select the same as before, nothing
        if (targetIndex == index) {
            return;
        }
        targetIndex = index;
        pendingCount--;
        super.phase = 1;
        timer = 0;
    }

    //Queue a floating message among the effects
    public final void showMessage(String s, int i, int j, byte style, SkillGrid icon, int k) {
        AlertMessage alert = new AlertMessage(s, i, j, style, icon, k);
        int index;
        // Inserts the alert at the slot findInsertIndex picks among the effects, and appends it
        // when that slot is the end of the list.
        if ((index = GameScreen.findInsertIndex(effects)) == effects.size()) {
            effects.add(alert);
            return;
        } else {
            effects.insert(alert, index);
            return;
        }
    }

    private void advanceSelection() {
        // Repeats until it lands on a slot whose collected flag is not 1. So collected must be set
        // and hold such a slot for the loop to end.
        do {
            //Step forwards or backwards, skipping collected slots
            selectedIndex = selectedIndex + (clockwise ? 1 : -1);

            //Wrap around
            if (selectedIndex >= members.size()) {
                selectedIndex = 0;
            }
            if (selectedIndex < 0) {
                selectedIndex = members.size() - 1;
            }
        } while (collected[selectedIndex] == 1);
    }

    //Quantity of the tracked record with template id 441
    public final int getSpecialMemberId() {
        // Rescans the inventory only when nothing is cached or Flags.dirty is set. The flag is
        // cleared only when a type-4 record with templateId 441 is found, so a failed scan leaves
        // any earlier cached record in use and rescans next time.
        if (cachedMember == null || Flags.dirty) {
            for (int i = 0; i < GameState.inventory.size(); i++) {
                ObjectRecord m;
                if ((m = (ObjectRecord) GameState.inventory.get(i)).type == 4 && m.templateId == 441) {
                    cachedMember = m;
                    Flags.dirty = false;
                    break;
                }
            }
        }
        if (cachedMember != null) {
            return cachedMember.quantity;
        } else {
            return 0;
        }
    }

    public static void cinitclone() {
    }

    //Clear the static
    public static void clears() {
        // Releases the static instance and the lazily loaded bitmaps, so a new dialog fetches the
        // selector and background again through ItemFactory.
        instance = null;
        backgroundImage = null;
        selectorImage = null;
    }
}
