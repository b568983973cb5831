/*
 * Shows a settings panel with three rows: a movement mode, a set of on/off toggles for each
 * learned type-2 skill, and one footer checkbox, followed by an Apply button. initLayout builds
 * the toggle list from the player's skills, with every toggle enabled. Key handling (handleInput,
 * changeSelection) and touch handling (handleTouch) then edit modeIndex, toggleItems and
 * toggleState. The Player fields change only when Apply raises action 9, and update then calls
 * applyChanges on the next frame. render and handleTouch must both place the toggle slots three to
 * a row, so changes to one need matching changes to the other.
 */
package game6;

public final class SettingsScreen extends BaseScreen3 {
    private int rowHeight;
    /**
     * Index into Strings.modeNames; when applied, 0 sets move mode 1, 1 sets mode 2, and anything
     * else sets -1.
     */
    private int modeIndex = 0;    // which mode name is displayed
    private int toggleState = 0;  // 0=unchecked, 1=checked
    /**
     * Static, so clears() can reset it. It is null when the player has no learned type-2 skill.
     */
    public static short[][] toggleItems;                  // [skillId, enabled]

    private int labelWidth;
    private int valueWidth;
    /**
     * Index of the focused toggle within toggleItems.
     */
    private int selectedIndex = 0;
    private ActionButton applyButton;

    // Registers this class with the runtime
    static {
        Static.regClass(10);
        cinitclone();
    }

    public final void onMenuAction(int action, int code) {
        switch (action) {
            // Action 9 comes from the Apply button built in initLayout.
            case 9:
                // Apply settings
                dirty = true;

                if (modeIndex == 0) {
                    Player.defaultMoveMode = 1;
                    // A current mode of the other kind is switched to match; a current mode of -1
                    // is left as it is.
                    if (Player.moveMode == 2) Player.moveMode = 1;
                } else if (modeIndex == 1) {
                    Player.defaultMoveMode = 2;
                    if (Player.moveMode == 1) Player.moveMode = 2;
                } else {
                    Player.defaultMoveMode = -1;
                    Player.moveMode = -1;
                }

                if (toggleItems != null) {
                    // lastAttack becomes 1 if any toggle is enabled and 0 if none is. When there
                    // are no toggles it keeps its previous value.
                    Player.lastAttack = 0;
                    for (int i = 0; i < toggleItems.length; i++) {
                        if (toggleItems[i][1] == 1) {
                            Player.lastAttack = 1;
                        }
                    }
                }

                Player.stunTimer = (byte) toggleState;
                Refresh.apply();
                break;
        }
    }

    public final void initLayout() {
        super.font = Fonts.TextRenderer;
        resetState();
        controls = new ObjectList();
        applyButton = new ActionButton(Strings.applyLabel, 9, this);
        controls.add(applyButton);

        panelWidth = GameCanvas.screenWidth;
        // The panel width is the screen width, capped at 180 pixels.
        if (panelWidth > 180) panelWidth = 180;
        frameWidth = panelWidth;

        dividerWidth = 5;
        rowHeight = 28;
        slotSize = 24;
        panelHeight = 160;
        int count = 0;
        // Sized to the whole skill list, so every learned type-2 skill fits.
        short[] ids = new short[Player.skillList.size()];

        // Collect learned skills of type 2
        for (int i = 0; i < Player.skillList.size(); i++) {
            Skill2 skill = (Skill2) Player.skillList.get(i);
            // Skips skills that are not learned (learnedLevel below 0) and skills of any type
            // other than 2.
            if (skill.learnedLevel < 0 || skill.type != 2) continue;
            ids[count] = skill.skillId;
            count++;
        }

        if (count == 0) {
            toggleItems = null;
        } else {
            toggleItems = new short[count][2];
            for (int i = 0; i < toggleItems.length; i++) {
                toggleItems[i][0] = ids[i];
                // Every toggle starts enabled, whatever was applied before.
                toggleItems[i][1] = 1;
            }
        }

        // More than three toggles take a second slot row, so one row height is added. This
        // addition is made once, whatever the count.
        if (count > 3) panelHeight += rowHeight;

        left = GameCanvas.halfWidth - panelWidth / 2;
        super.top = GameCanvas.halfHeight - panelHeight / 2 - 5;
        selectedIndex = 0;
        // The footer checkbox starts from the value that was last applied. modeIndex is not read
        // back here.
        toggleState = Player.stunTimer;
        labelWidth = super.font.measure(Strings.modeLabel);
        valueWidth = super.font.measure(Strings.valueLabel);
        selectRow(-2, false);
    }

    public final void render(PaintContext ctx) {
        Game.prepare(ctx);
        int top = super.top;
        int textX = left + 3 + 12;

        // Center divider
        drawPanel(ctx, GameCanvas.halfWidth - dividerWidth / 2, top, dividerWidth, panelHeight, 0);
        ctx.setClip(GameCanvas.halfWidth - dividerWidth / 2, 0, dividerWidth, GameCanvas.screenHeight);

        top += 12;

        // Title bar
        ctx.setColor(0xFFF3B74E);
        ctx.fillRoundRect(left + 10, top, panelWidth - 20, 16, 4, 4);

        top += 3;
        // Title
        BaseScreen.drawString(ctx, Strings.titleText, left + panelWidth / 2, top, 2, 6, 5);

        int scratch = 0;
        int extraRows;
        if (toggleItems == null) {
            extraRows = 0;
        } else {
            // Number of slot rows beyond the first, at three slots per row. For example, seven
            // toggles give (7 - 1) / 3 = 2.
            extraRows = (toggleItems.length - 1) / 3;
        }

        int rowY = top + rowHeight;

        // Focus 0 to 2 highlights a row; focus 3 is the Apply button and gets no frame here.
        if (Game.isActive() && focusIndex < 3) {
            int boxH = rowHeight;
            int boxY = rowY - rowHeight / 4 - 1 + focusIndex * rowHeight;
            // The toggle row is as tall as all its slot rows, and the footer highlight moves down
            // by the extra rows.
            if (focusIndex == 1) boxH = rowHeight * (extraRows + 1);
            if (focusIndex == 2) boxY = rowY - rowHeight / 4 - 1 + (focusIndex + extraRows) * rowHeight;
            drawFrame(ctx, left, boxY, panelWidth, boxH);
        }

        // Mode row
        Fonts.headerFont.drawText(ctx, Strings.modeLabel, textX, rowY, 0);
        BaseScreen.drawString(ctx, new StringBuffer(" ").append(Strings.modeNames[modeIndex]).toString(),
                textX + labelWidth, rowY, 0, (byte) 0, (byte) 7);

        int nextY = rowY + rowHeight;

        // Toggle list row
        Fonts.headerFont.drawText(ctx, Strings.valueLabel, textX, nextY, 0);
        if (toggleItems != null) {
            for (int i = 0; i < toggleItems.length; i++) {
                Item item = Skill2.findById(toggleItems[i][0]);
                // Slot i goes to column i % 3 and row i / 3, with columns slotSize + 8 apart. For
                // example, slot 4 is column 1 of the second row.
                int slotX = textX + valueWidth + slotSize / 2 + (slotSize + 8) * (i % 3);
                int slotY = nextY + slotSize / 4 + i / 3 * rowHeight;

                if (focusIndex == 1 && selectedIndex == i) {
                    ctx.setColor(-1);
                    ctx.drawRect(slotX - rowHeight / 2 - 1, slotY - rowHeight / 2 - 1, rowHeight + 1, rowHeight);
                    ctx.setColor(0x00000000);
                    ctx.drawRect(slotX - rowHeight / 2, slotY - rowHeight / 2, rowHeight - 2 + 1, rowHeight - 2);
                }

                Skill2.drawIconById(ctx, slotX, slotY, item.iconIndex, item.tag);
                // Disabled toggles are drawn with the unchecked overlay on top of their icon.
                if (toggleItems[i][1] == 0) {
                    BaseScreen.uncheckedSprite.draw(0, slotX, slotY, 0, 3, ctx);
                }
            }
        } else {
            Fonts.labelFont.drawText(ctx, new StringBuffer(" ").append(Strings.emptyText).toString(), textX + valueWidth, nextY, 0);
        }

        // The footer sits below however many slot rows the toggle list takes up.
        int footerY = nextY + rowHeight * (extraRows + 1);
        ctx.drawImage(BaseScreen.cursorImage, textX + 5, footerY + 5, 3);
        if (toggleState == 1) {
            BaseScreen.toggleSprite.draw(2, textX + 5, footerY + 5, 0, 3, ctx);
        }
        Fonts.headerFont.drawText(ctx, Strings.footerLabel, textX + 3 + 12, footerY, 0);

        drawBackground(ctx);
        if (controls != null) {
            for (int ci = 0; ci < controls.size(); ci++) {
                ActionButton btn = (ActionButton) controls.get(ci);
                btn.render(ctx, btn.posX, btn.posY);
            }
        }
    }

    public final void drawFrame(PaintContext ctx, int x, int y, int w, int h) {
        ctx.setColor(0xFFFFF666);
        ctx.fillRect(x + frameInset, y, w - (frameInset << 1), h);
    }

    public final void update() {
        // While dirty, each frame only applies the pending changes and skips focus, key and touch
        // handling.
        updateTimers();
        if (dirty) {
            applyChanges();
            return;
        }
        updateFocus();
        if (Game.isActive()) handleInput();
        handleTouch();

        if (Game.isActive()) {
            if (focusIndex == 3) applyButton.hovered = true;
            else applyButton.hovered = false;
        }
    }

    public final void handleInput() {
        // Keys 1 and 3 move focus over rows 0 to 3. Keys 0 and 2 change the value of the focused
        // row.
        if (Game.isPressed(1)) {
            if (focusIndex > 0) focusIndex--;
            Game.clearKey(1);
        } else if (Game.isPressed(3)) {
            if (focusIndex < 3) focusIndex++;
            Game.clearKey(3);
        } else if (Game.isPressed(0)) {
            changeSelection(-1);
            Game.clearKey(0);
        } else if (Game.isPressed(2)) {
            changeSelection(+1);
            Game.clearKey(2);
        } else if (Game.pressed[5]) {
            Game.releaseKey(5);
            if (focusIndex == 1) {
                if (toggleItems != null) {
                    // Flips the focused toggle. The hint text index is 3 when the toggle is now
                    // off and 4 when it is on, followed by the skill's name.
                    if (toggleItems[selectedIndex][1] == 0) {
                        toggleItems[selectedIndex][1] = 1;
                    } else {
                        toggleItems[selectedIndex][1] = 0;
                    }
                    Item item;
                    if ((item = Skill2.findById(toggleItems[selectedIndex][0])) != null) {
                        showHint(new StringBuffer(String.valueOf(Strings.hintTexts[3 + toggleItems[selectedIndex][1]])).append(item.baseName).toString());
                    }
                }
            } else if (focusIndex == 3 && controls != null && super.cursorRow < controls.size()) {
                ((ActionButton) controls.get(super.cursorRow)).activate();
            }
        }
        // Runs after every branch, including when no key was pressed.
        commitInput();
    }

    /**
     * On the mode row the index is clamped at both ends and does not wrap. On the toggle row delta
     * moves the cursor. On the footer row the checkbox flips whatever the sign of delta.
     */
    private void changeSelection(int delta) {
        if (focusIndex == 0) {
            modeIndex += delta;
            if (modeIndex < 0) modeIndex = 0;
            if (modeIndex >= Strings.modeNames.length) modeIndex = Strings.modeNames.length - 1;
            String hint = Strings.hintTexts[modeIndex];
            Item item;
            // Mode 1 adds the name of the first skill in the player's list to its hint.
            if (modeIndex == 1 && (item = (Skill2) Player.skillList.get(0)) != null) {
                hint = new StringBuffer(String.valueOf(hint)).append(item.baseName).toString();
            }
            showHint(hint);
        } else if (focusIndex == 1) {
            if (toggleItems == null) return;
            selectedIndex += delta;
            if (selectedIndex < 0) selectedIndex = 0;
            if (selectedIndex >= toggleItems.length) selectedIndex = toggleItems.length - 1;
        } else if (focusIndex == 2) {
            if (toggleState == 0) {
                toggleState = 1;
            } else {
                toggleState = 0;
            }
            showHint(Strings.toggledHint);
        }
    }

    public final void handleTouch() {
        int top = super.top;
        int textX = left + 3 + 12;
        // The mode row's touch band, built from slotSize offsets instead of the title bar offsets
        // that render uses.
        int modeRowY = top + 15 + slotSize - slotSize / 4;  // mode row

        if (Game.touchPending) {
            // Mode selection
            if (Game.isTouched(textX + 10, modeRowY, panelWidth, rowHeight)) {
                // Touching the mode row cycles through the modes and wraps back to 0 after the
                // last one, unlike the clamped key handling.
                modeIndex++;
                if (modeIndex >= Strings.modeNames.length) modeIndex = 0;
                String hint = Strings.hintTexts[modeIndex];
                Game.touchPending = false;
                Item item;
                if (modeIndex == 1 && (item = (Skill2) Player.skillList.get(0)) != null) {
                    hint = new StringBuffer(String.valueOf(hint)).append(item.baseName).toString();
                }
                showHint(hint);
            }

            // Toggle list selection
            int scratch = 0;
            int enumerationCount;
            if (toggleItems == null) {
                enumerationCount = 0;
            } else {
                // Same row count as render uses, so the touch area is as tall as the drawn slot
                // rows.
                enumerationCount = (toggleItems.length - 1) / 3;
            }

            int toggleAreaHeight = (enumerationCount + 1) * rowHeight;
            int toggleY = modeRowY + rowHeight;
            if (Game.isTouched(textX + 10, toggleY, panelWidth, toggleAreaHeight) && toggleItems != null) {
                if (toggleItems != null) {
                    for (int i = 0; i < toggleItems.length; i++) {
                        // Each slot's hit box is rowHeight + 8 wide, starting four pixels left of
                        // its column. The two rowHeight terms cancel, so its top is toggleY -
                        // slotSize / 4 plus one rowHeight for each slot row.
                        if (Game.isTouched(textX + valueWidth + (slotSize + 8) * (i % 3) - 4,
                                           toggleY - rowHeight + rowHeight - slotSize / 4 + i / 3 * rowHeight, rowHeight + 8, rowHeight)) {
                            if (toggleItems[i][1] == 0) {
                                toggleItems[i][1] = 1;
                            } else {
                                toggleItems[i][1] = 0;
                            }
                            Item item;
                            if ((item = Skill2.findById(toggleItems[i][0])) != null) {
                                showHint(new StringBuffer(String.valueOf(Strings.hintTexts[3 + toggleItems[i][1]])).append(item.baseName).toString());
                            }
                        }
                    }
                }
                Game.touchPending = false;
            }

            // The footer band starts straight after the toggle area, mirroring render's footerY.
            int footerY = toggleY + toggleAreaHeight;
            if (Game.isTouched(textX, footerY, panelWidth, rowHeight)) {
                if (toggleState == 0) {
                    toggleState = 1;
                } else {
                    toggleState = 0;
                }
                showHint(Strings.toggledHint);
                Game.touchPending = false;
            }
        }

        // The parent's touch handling runs after the checks above, whether or not one of them
        // matched.
        super.handleTouch();
    }

    public static void cinitclone() {}

    public static void clears() {
        // Resets the shared toggle list, so the next initLayout rebuilds it from the skills.
        toggleItems = null;
    }
}
