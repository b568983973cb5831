/*
 * Edits the automatic play settings in a centred dialog and writes them to AutoPlayer when command
 * 9 arrives. init must run first: it builds the static options table, one pair of item id and
 * enabled flag for each entry of AutoPlayer.skillList with itemType 2 and a defenseBonus of at
 * least 0, all enabled, and sizes the panel. The mode index, the skill toggles and the checkbox
 * value held in mode change through keys in handleInput and changeSelection or through taps in
 * handleTouch, whose hit boxes are computed from the same row layout paint draws. update runs
 * timers, finishes a close when asked and otherwise refreshes scrolling and routes input.
 */
package game4;

/**
 * Settings dialog with a mode row, a row of toggleable skill icons and a checkbox row.
 *
 * Focus rows: 0=mode, 1=skills, 2=checkbox, 3=confirm button.
 * Left/right change the value within the focused row.
 */
public final class SettingsScreen extends Dialog2 {

    /**
     * Index into Strings.modeNames; keys clamp it at both ends, while taps wrap past the last
     * entry to 0.
     */
    private int optionIndex = 0;
    /**
     * Checkbox value, 0 or 1, read from AutoPlayer.stage in init and written back to it on
     * confirm.
     */
    private int mode = 0;
    /**
     * Static, so it is shared by every instance and kept between openings until init rebuilds it
     * or clears() drops it.
     */
    public static short[][] options;

    /**
     * Index into options of the skill icon under the keyboard cursor.
     */
    private int selectedRow = 0;      // selected skill icon
    /**
     * Width of the mode label, so the mode value is drawn right after it.
     */
    private int labelWidth;
    private int valueOffset;       // width of the bonus label
    private int rowHeight;

    private Button confirmButton;

    // ==================== onCommand ====================

    /**
     * Handles button commands.
     * Cmd 9 = confirm button.
     */
    public final void onCommand(int cmd, int mx) {
        // Only command 9 is handled; nothing is passed on to a base class.
        switch (cmd) {
            case 9: // Confirm button
                // Save settings and close
                closing = true;
                // Index 0 sets default mode 1 and changes a current mode 2 to 1, index 1 does the
                // reverse, and any higher index sets both to -1.
                if (optionIndex == 0) {
                    AutoPlayer.defaultMode = 1;
                    if (AutoPlayer.mode == 2) AutoPlayer.mode = 1;
                } else if (optionIndex == 1) {
                    AutoPlayer.defaultMode = 2;
                    if (AutoPlayer.mode == 1) AutoPlayer.mode = 2;
                } else {
                    AutoPlayer.defaultMode = -1;
                    AutoPlayer.mode = -1;
                }
                // AutoPlayer.state becomes 1 if at least one skill is enabled and 0 if all are
                // off; without options it keeps its previous value.
                if (options != null) {
                    AutoPlayer.state = 0;
                    for (int i = 0; i < options.length; i++) {
                        if (options[i][1] == 1) {
                            AutoPlayer.state = 1;
                        }
                    }
                }
                // The checkbox value is stored as the stage before MapLoader.load runs.
                AutoPlayer.stage = (byte) mode;
                MapLoader.load();
                break;
        }
    }

    // ==================== init ====================

    public final void init() {
        font = Fonts.textRenderer;
        buildButtons();
        items = new ObjectList();
        confirmButton = new Button(Strings.applyLabel, 9, this);
        items.add(confirmButton);

        // The panel width follows the scaled screen but is capped at 180.
        width = ScreenSize.scaledWidth;
        if (width > 180) width = 180;
        panelWidth = width;
        barWidth = 5;
        rowHeight = 28;
        itemSize = 24;
        height = 160;

        // Build skill options from AutoPlayer.skillList
        int skillCount = 0;
        // Sized to the whole skill list, so every qualifying skill fits.
        short[] skillIds = new short[AutoPlayer.skillList.size()];
        // Matching ids fill skillIds from the front, and skillCount tells how many are valid.
        for (int i = 0; i < AutoPlayer.skillList.size(); i++) {
            Item2 item = (Item2) AutoPlayer.skillList.get(i);
            if (item.defenseBonus >= 0 && item.itemType == 2) {
                skillIds[skillCount] = item.itemId;
                skillCount++;
            }
        }

        // With no qualifying skills, options is set to null, so no list from an earlier opening
        // stays in use.
        if (skillCount == 0) {
            options = null;
        } else {
            options = new short[skillCount][];
            for (int i = 0; i < options.length; i++) {
                options[i] = new short[2];
                options[i][0] = skillIds[i];
                // Every skill starts enabled, so toggles from an earlier opening are not kept.
                options[i][1] = 1;
            }
        }

        // Four or more skills need a second grid row, so the panel grows by one row: 160 becomes
        // 188.
        if (skillCount > 3) {
            height += rowHeight;
        }

        // Centres the panel, lifted 5 pixels above the screen middle.
        panelX = ScreenSize.halfWidth - width / 2;
        panelY = ScreenSize.halfHeight - height / 2 - 5;

        selectedRow = 0;
        // The cursor starts on the first skill and the checkbox shows the current stage.
        mode = AutoPlayer.stage;
        labelWidth = font.width(Strings.modeLabel);
        valueOffset = font.width(Strings.bonusLabel);

        focusRow(-2, false);
    }

    // ==================== paint ====================

    public final void paint(ScreenGraphics g) {
        GameState.prepare(g);

        // Paint and handleTouch both measure from panelY and panelX + 15, so the tap boxes line up
        // with the drawn rows.
        int y = panelY;
        int centerX = panelX + 15; // inner content X

        drawPanel(g, ScreenSize.halfWidth - barWidth / 2, y, barWidth, height, 0);
        g.setClipRect(ScreenSize.halfWidth - barWidth / 2, 0, barWidth, ScreenSize.scaledHeight);

        y += 12;

        // Title bar
        g.setColor(-805042);
        g.fillRoundRect(panelX + 10, y, width - 20, 16, 4, 4);
        y += 3;

        Widget.drawTitle(g, Strings.optionsTitle, panelX + width / 2, y, 2, 6, 5);
        y += rowHeight;

        // --- Mode row ---

        // Calculate skill grid rows
        int skillRows;
        if (options == null) {
            skillRows = 0;
        } else {
            // Extra grid rows beyond the first, three icons to a row: 1 to 3 skills give 0, 4 to 6
            // give 1, 7 give 2.
            skillRows = (options.length - 1) / 3;
        }

        // Focus frame
        if (GameState.isActive() && focus < 3) {
            int frameH = rowHeight;
            // With rowHeight 28 the frame starts 8 pixels above the row's text, then one row lower
            // per focus step.
            int frameTop = y - rowHeight / 4 - 1;
            frameTop += focus * rowHeight;

            // The skills frame is as tall as the whole icon grid.
            if (focus == 1) {
                // Skills section
                frameTop = y - rowHeight / 4 - 1 + focus * rowHeight;
                frameH = rowHeight * (skillRows + 1);
            }
            // The checkbox frame moves past the extra grid rows; with five skills, skillRows 1, it
            // starts at y - 8 + 3 * 28 = y + 76.
            if (focus == 2) {
                // Checkbox section
                frameTop = y - rowHeight / 4 - 1 + (focus + skillRows) * rowHeight;
            }

            drawFrame(g, panelX, frameTop, width, frameH);
        }

        // Mode label
        Fonts.labelRenderer.drawText(g, Strings.modeLabel, centerX, y, 0);
        // Mode value
        String modeName = Strings.modeNames[optionIndex];
        Widget.drawLabel(g, " " + modeName, centerX + labelWidth, y, 0,
                (byte) 0, (byte) 7);

        y += rowHeight;

        // --- Bonus row ---
        Fonts.labelRenderer.drawText(g, Strings.bonusLabel, centerX, y, 0);

        if (options != null) {
            for (int i = 0; i < options.length; i++) {
                Item item = Item2.findById(options[i][0]);
                // Icons are 32 pixels apart, itemSize plus 8; for i 4 the icon sits in column 1 of
                // grid row 1, at centerX + valueOffset + 44 and y + 6 + 28.
                int iconX = centerX + valueOffset + itemSize / 2 + (itemSize + 8) * (i % 3);
                int iconY = y + itemSize / 4 + (i / 3) * rowHeight;

                // The keyboard cursor on a skill shows as a white outline with a black one just
                // inside.
                if (focus == 1 && selectedRow == i) {
                    // Selection frame
                    g.setColor(-1);
                    g.drawRect(iconX - rowHeight / 2 - 1, iconY - rowHeight / 2 - 1,
                               rowHeight + 1, rowHeight);
                    g.setColor(0);
                    g.drawRect(iconX - rowHeight / 2, iconY - rowHeight / 2,
                               rowHeight - 2 + 1, rowHeight - 2);
                }

                Item2.drawIconAt(g, iconX, iconY, item.level, item.rarity);

                // Disabled skills get a cross drawn over their icon.
                if (options[i][1] == 0) {
                    // Dimmed (disabled)
                    Widget.crossIcon.draw(0, iconX, iconY, 0,
                                 3, g);
                }
            }
        } else {
            Fonts.plainRenderer.drawText(g, " " + Strings.noOptionsText, centerX + valueOffset, y, 0);
        }

        // Moves past the first skill row and each extra grid row so the checkbox row sits below
        // the whole grid.
        y += rowHeight * (skillRows + 1);

        // --- Checkbox row ---
        int checkX = centerX;
        int checkY = y;

        g.drawImage(Widget.checkboxImage, checkX + 5, checkY + 5, 3);

        // Check mark if mode == 1
        if (mode == 1) {
            // The check mark appears only when mode is 1.
            Widget.checkIcon.draw(2, checkX + 5, checkY + 5, 0,
                         3, g);
        }

        // Footer label
        Fonts.labelRenderer.drawText(g, Strings.footerLabel, centerX + 15, y, 0);

        // Frame
        drawFrame(g);

        // Draw buttons
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                Button btn = (Button) items.get(i);
                btn.draw(g, btn.posX, btn.posY);
            }
        }
    }

    // ==================== drawFrame ====================

    public final void drawFrame(ScreenGraphics g, int x, int y, int w, int h) {
        // Fills the focus band across the given width minus padding on each side.
        g.setColor(-2458);
        g.fillRect(x + padding, y, w - (padding << 1), h);
    }

    // ==================== update ====================

    public final void update() {
        updateTimers();
        // A closing dialog finishes its close and handles no input in this frame.
        if (closing) {
            finishClose();
            return;
        }
        refreshScroll();
        if (GameState.isActive()) {
            handleInput();
        }
        handleTouch();
        if (GameState.isActive()) {
            // The confirm button is lit only while focus is on row 3; when the game is not active
            // its state is left as it was.
            if (focus == 3) {
                confirmButton.highlighted = true;
                return;
            }
            confirmButton.highlighted = false;
        }
    }

    // ==================== handleInput ====================

    public final void handleInput() {
        // The else-if chain handles one key per call and consumes it; focus runs from 0 to 3 and
        // stops at the ends.
        if (GameState.pressed(1)) {
            // UP
            if (focus > 0) focus--;
            GameState.consume(1);
        } else if (GameState.pressed(3)) {
            // DOWN
            if (focus < 3) focus++;
            GameState.consume(3);
        } else if (GameState.pressed(0)) {
            // LEFT
            changeSelection(-1);
            GameState.consume(0);
        } else if (GameState.pressed(2)) {
            // RIGHT
            changeSelection(1);
            GameState.consume(2);
        } else if (GameState.pressedFlags[5]) {
            // FIRE
            GameState.clear(5);

            if (focus == 1) {
                // Toggle skill option
                if (options != null) {
                    // Fire flips the cursor skill; the message uses statusTexts index 3 when it
                    // becomes disabled and 4 when enabled, followed by the item name.
                    if (options[selectedRow][1] == 0) {
                        options[selectedRow][1] = 1;
                    } else {
                        options[selectedRow][1] = 0;
                    }
                    Item item = Item2.findById(options[selectedRow][0]);
                    if (item != null) {
                        showMessage(Strings.statusTexts[options[selectedRow][1] + 3] + item.name);
                    }
                }
            } else if (focus == 3) {
                // Press confirm button
                if (items != null && super.selectedIndex < items.size()) {
                    ((Button) items.get(super.selectedIndex)).click();
                }
            }
        }

        // Runs after every key branch, also when no key was pressed.
        updateHover();
    }

    private void changeSelection(int dir) {
        if (focus == 0) {
            // Mode row
            optionIndex += dir;
            // No wrap here: left on the first mode and right on the last leave optionIndex
            // unchanged.
            if (optionIndex < 0) optionIndex = 0;
            if (optionIndex >= Strings.modeNames.length) {
                optionIndex = Strings.modeNames.length - 1;
            }
            String msg = Strings.statusTexts[optionIndex];
            // Mode index 1 adds the name of the first entry of AutoPlayer.skillList to its
            // message.
            if (optionIndex == 1) {
                Item item = (Item2) AutoPlayer.skillList.get(0);
                if (item != null) {
                    msg += item.name;
                }
            }
            showMessage(msg);
            return;
        }

        // On the skill row the cursor moves one icon and stays within the options table; without
        // options nothing happens.
        if (focus == 1) {
            // Skill options row
            if (options != null) {
                selectedRow += dir;
                if (selectedRow < 0) selectedRow = 0;
                if (selectedRow >= options.length) {
                    selectedRow = options.length - 1;
                }
                return;
            }
        } else if (focus == 2) {
            // Checkbox row
            if (mode == 0) {
                // On the checkbox row either direction flips mode between 0 and 1.
                mode = 1;
            } else {
                mode = 0;
            }
            showMessage(Strings.footerMessage);
        }
    }

    // ==================== handleTouch ====================

    public final void handleTouch() {
        // The mode row's tap box begins at contentY, panelY + 15 + 24 - 6, that is panelY + 33.
        int y = panelY;
        int centerX = panelX + 15;

        // Calculate content Y
        int contentY = y + (15 + itemSize - itemSize / 4);

        if (GameState.touched) {
            // Mode row
            if (GameState.hit(centerX + 10, contentY, width, rowHeight)) {
                // A tap on the mode row steps forward and wraps to the first mode after the last.
                optionIndex++;
                if (optionIndex >= Strings.modeNames.length) {
                    optionIndex = 0;
                }
                String msg = Strings.statusTexts[optionIndex];
                GameState.touched = false;
                if (optionIndex == 1) {
                    Item item = (Item2) AutoPlayer.skillList.get(0);
                    if (item != null) {
                        msg += item.name;
                    }
                }
                showMessage(msg);
            }

            // Skill options row
            int skillRows;
            if (options == null) {
                skillRows = 0;
            } else {
                skillRows = (options.length - 1) / 3;
            }
            // Tap height of the whole skill grid, one row per grid row; two grid rows give 56
            // pixels.
            int rowEndY = (skillRows + 1) * rowHeight;

            if (GameState.hit(centerX + 10, contentY + rowHeight, width, rowEndY) && options != null) {
                if (options != null) {
                    for (int i = 0; i < options.length; i++) {
                        // Tap boxes use paint's 32-pixel column step; each is 36 pixels wide from
                        // 4 pixels left of itemX and one row tall.
                        int itemX = centerX + valueOffset + (itemSize + 8) * (i % 3);
                        int itemY = contentY + rowHeight - itemSize / 4 + (i / 3) * rowHeight;

                        if (GameState.hit(itemX - 4, itemY, rowHeight + 8, rowHeight)) {
                            if (options[i][1] == 0) {
                                options[i][1] = 1;
                            } else {
                                options[i][1] = 0;
                            }
                            Item item = Item2.findById(options[i][0]);
                            if (item != null) {
                                showMessage(Strings.statusTexts[options[i][1] + 3] + item.name);
                            }
                        }
                    }
                }
                // The flag is cleared for any tap in the grid area, even one that hit no icon.
                GameState.touched = false;
            }

            // Checkbox row
            int mapY = contentY + rowHeight + (skillRows + 1) * rowHeight;
            // The checkbox box sits one mode row plus all grid rows below contentY, and a tap
            // there toggles mode as the keys do.
            if (GameState.hit(centerX, mapY, width, rowHeight)) {
                if (mode == 0) {
                    mode = 1;
                } else {
                    mode = 0;
                }
                showMessage(Strings.footerMessage);
                GameState.touched = false;
            }
        }

        // Base class touch handling
        super.handleTouch();
    }

    // ==================== Class Init ====================

    public static void cinitclone() {
    }

    /**
     * Drops the shared options table; the next init builds it again.
     */
    public static void clears() {
        options = null;
    }

    static {
        // Registers this class under id 10 when it is first loaded.
        Static.regClass(10);
        cinitclone();
    }
}
