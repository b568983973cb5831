/*
 * Runs an options screen with four focus rows: a mode choice, a grid of skills that can each be
 * switched off, a checkbox, and a confirm button. initialize rebuilds the static slots table from
 * the player's skills with every entry on, and paint lays out the rows, growing the skill grid by
 * three icons per row. handleInput and handlePointer edit mode, slots and toggle from keys or
 * taps. Confirm (action 9) writes the choices to Player, calls Game2.applySettings and sets
 * closing, so the next update closes the screen.
 */
package game3;

public final class OptionsMenu extends Screen {
    /**
     * Pixel widths of the mode and skills labels; the value after each label is placed past them.
     */
    private int labelWidth;
    private int valueWidth;
    private int rowHeight;
    /**
     * Index into slots of the key cursor in the skill grid.
     */
    private int cursor = 0;
    /**
     * Checkbox state, 0 or 1; initialize loads it from Player.optionFlag and confirm writes it
     * back.
     */
    private int toggle = 0;
    private ButtonWidget actionButton;
    // each entry holds a skill id and its enabled flag (1 = on)
    public static short[][] slots;

    /**
     * Index into Strings.modeNames; confirm maps 0 to preferred mode 1, 1 to 2, and any other
     * value to -1.
     */
    private int mode = 0;

    /**
     * Only action 9 is handled; any other type does nothing.
     */
    public final void handleAction(int type, int param) {
        switch (type) {
            case 9:
                closing = true;
                // Modes 0 and 1 change currentMode only when it holds the other of 1 and 2, so a
                // currentMode of -1 stays -1. Mode 2 sets both values to -1.
                if (mode == 0) {
                    Player.preferredMode = 1;
                    if (Player.currentMode == 2) {
                        Player.currentMode = 1;
                    }
                } else if (mode == 1) {
                    Player.preferredMode = 2;
                    if (Player.currentMode == 1) {
                        Player.currentMode = 2;
                    }
                } else {
                    Player.preferredMode = -1;
                    Player.currentMode = -1;
                }
                // skillsEnabled becomes 1 if at least one slot is still on and 0 if all are off;
                // with slots null it keeps its old value.
                if (slots != null) {
                    Player.skillsEnabled = 0;
                    for (int i = 0; i < slots.length; i++) {
                        if (slots[i][1] == 1) {
                            Player.skillsEnabled = 1;
                        }
                    }
                }
                Player.optionFlag = (byte) toggle;
                Game2.applySettings();
                break;
        }
    }

    /**
     * Builds the confirm button, fixes size and centre position, and rebuilds slots from
     * Player.skillList, so it must run before the screen is painted or updated.
     */
    public final void initialize() {
        font = Fonts.TextRenderer;
        prepare();
        buttons = new ObjectList();
        actionButton = new ButtonWidget(Strings.confirmLabel, 9, this);
        buttons.add(actionButton);
        width = GameView.viewWidth;
        if (width > 180) {
            width = 180;
        }
        targetWidth = width;
        // targetWidth holds the full width while openWidth starts at 5; paint draws the panel at
        // openWidth and clips to it.
        openWidth = 5;
        rowHeight = 28;
        iconSize = 24;
        height = 160;
        // Holds one entry per skill, so every qualifying skill fits.
        short[] qualifyingSkills = new short[Player.skillList.size()];
        int foundCount = 0;
        for (int i = 0; i < Player.skillList.size(); i++) {
            Item2 item = (Item2) Player.skillList.get(i);
            // Only skills with a level of 0 or more and a type2 of 2 are offered.
            if (item.level >= 0) {
                if (item.type2 == 2) {
                    qualifyingSkills[foundCount] = item.skillId;
                    foundCount++;
                }
            }
        }
        // With no qualifying skills, slots is set to null, so no value left by an earlier
        // opening survives.
        if (foundCount == 0) {
            slots = null;
        } else {
            slots = new short[foundCount][];
            for (int i = 0; i < slots.length; i++) {
                slots[i] = new short[2];
                slots[i][0] = qualifyingSkills[i];
                // Every slot starts enabled, whatever an earlier opening left.
                slots[i][1] = 1;
            }
        }
        // More than three skills need a second icon row, so the panel grows by one row.
        if (foundCount > 3) {
            height += rowHeight;
        }
        left = GameView.halfWidth - width / 2;
        // Centred on the view, lifted 5 pixels above the middle.
        top = GameView.halfHeight - height / 2 - 5;
        cursor = 0;
        toggle = Player.optionFlag;
        labelWidth = font.stringWidth(Strings.modeLabel);
        valueWidth = font.stringWidth(Strings.skillsLabel);
        selectButton(-2, false);
    }

    /**
     * Rows are drawn from the top down, and every row below the skill grid is pushed down by
     * skillRows, the number of grid rows after the first.
     */
    public final void paint(Graphics2 g) {
        Game.resetGraphics(g);
        int y = top;
        int x = left + 15;
        drawPanel(g, GameView.halfWidth - openWidth / 2, y, openWidth, height, 0);
        // The clip hides everything outside the panel's current open width.
        g.setClip(GameView.halfWidth - openWidth / 2, 0, openWidth, GameView.viewHeight);
        y += 12;
        g.setColor(-805042);
        g.fillRoundRect(left + 10, y, width - 20, 16, 4, 4);
        y += 3;
        Widget.drawText(g, Strings.optionsTitle, left + width / 2, y, 2, 6, 5);
        // Grid rows after the first, at three icons per row: 1 to 3 skills give 0, and 4 to 6 give
        // 1.
        int skillRows = slots == null ? 0 : (slots.length - 1) / 3;
        y += rowHeight;
        // With keys, the focused row gets an outline. The skill row's outline spans all grid rows,
        // and the checkbox row's sits below them; rowHeight 28 and skillRows 1 put focusRow 2 at y
        // - 8 + 84. Focus row 3 gets no outline.
        if (Game.usesKeys() && focusRow < 3) {
            int hh = rowHeight;
            int hy = y
                    - rowHeight
                    / 4
                    - 1
                    + focusRow
                    * rowHeight;
            if (focusRow == 1) {
                hh = rowHeight * (skillRows + 1);
            }
            if (focusRow == 2) {
                hy = y - rowHeight / 4 - 1 + (focusRow + skillRows) * rowHeight;
            }
            drawBackground(g, left, hy, width, hh);
        }
        Fonts.labelFont.drawString(g, Strings.modeLabel, x, y, 0);
        Widget.drawText(g, new StringBuffer(" ").append(Strings.modeNames[mode]).toString(),
                x + labelWidth, y, 0, (byte) 0, (byte) 7);
        y += rowHeight;
        Fonts.labelFont.drawString(g, Strings.skillsLabel, x, y, 0);
        if (slots != null) {
            int cx = x
                    + valueWidth
                    + iconSize / 2;
            int cy = y + iconSize / 4;
            for (int i = 0; i < slots.length; i++) {
                Item item = Item2.findById(slots[i][0]);
                // Column is i % 3 and row i / 3, with icons iconSize + 8 = 32 pixels apart; slot 4
                // sits one column right and one row down from slot 0.
                int ix = cx + (iconSize + 8)
                        * (i % 3);
                int iy = cy + i
                        / 3
                        * rowHeight;
                // The larger fill and then a fill one pixel smaller on each side leave a frame
                // around the cursor's icon.
                if (focusRow == 1 && cursor == i) {
                    g.setColor(-1);
                    g.fillRect(ix - rowHeight / 2 - 1, iy - rowHeight / 2
                            - 1, rowHeight + 1, rowHeight);
                    g.setColor(0);
                    g.fillRect(ix - rowHeight / 2, iy - rowHeight / 2, rowHeight
                            - 2
                            + 1, rowHeight
                            - 2);
                }
                Item2.drawIcon(g, ix, iy, item.itemId, item.iconFrame);
                // A switched-off skill gets a cross over its icon.
                if (slots[i][1] == 0) {
                    Widget.crossMark.drawFrame(0, ix, iy, 0, 3, g);
                }
            }
        } else {
            Fonts.textFont.drawString(g, new StringBuffer(" ").append(Strings.noSkillsText).toString(), x + valueWidth,
                    y, 0);
        }
        // Skips past every grid row to reach the checkbox row.
        y += rowHeight
                * (1 + skillRows);
        g.drawImage(Widget.checkBox, x + 5, y + 5, 3);
        if (toggle == 1) {
            Widget.checkMark.drawFrame(2, x + 5, y + 5, 0, 3, g);
        }
        Fonts.labelFont.drawString(g, Strings.optionLabel, x + 15, y, 0);
        drawBorder(g);
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                ButtonWidget b = (ButtonWidget) buttons.get(i);
                b.paint(g, b.x, b.y);
            }
        }
    }

    /**
     * Outlines the focused row, inset by cornerRadius on each side.
     */
    public final void drawBackground(Graphics2 g, int x, int y, int width, int height) {
        g.setColor(-2458);
        g.drawRect(x + cornerRadius, y, width - (cornerRadius << 1), height);
    }

    /**
     * A screen marked closing is closed on the next update, before any layout or input runs.
     */
    public final void update() {
        tick();
        if (closing) {
            close();
            return;
        }
        updateLayout();
        if (Game.usesKeys()) {
            handleInput();
        }
        handlePointer();
        // Focus row 3 stands for the confirm button, so the button shows as hovered only while key
        // focus is there.
        if (Game.usesKeys()) {
            if (focusRow == 3) {
                actionButton.hovered = true;
            } else {
                actionButton.hovered = false;
            }
        }
    }

    /**
     * Handles at most one key per call and clears it, so a held key acts once. Up and down keep
     * focusRow within 0 to 3, left and right go to moveCursor, and the select key toggles the
     * skill under the cursor or activates the selected button.
     */
    public final void handleInput() {
        if (Game.isKeyPressed(1)) {
            if (focusRow > 0) {
                focusRow--;
            }
            Game.clearKey(1);
        } else if (Game.isKeyPressed(3)) {
            if (focusRow < 3) {
                focusRow++;
            }
            Game.clearKey(3);
        } else if (Game.isKeyPressed(0)) {
            moveCursor(-1);
            Game.clearKey(0);
        } else if (Game.isKeyPressed(2)) {
            moveCursor(1);
            Game.clearKey(2);
        } else if (Game.keyStates[5]) {
            Game.releaseKey(5);
            if (focusRow == 1) {
                if (slots != null) {
                    if (slots[cursor][1] == 0) {
                        slots[cursor][1] = 1;
                    } else {
                        slots[cursor][1] = 0;
                    }
                    Item item = Item2.findById(slots[cursor][0]);
                    if (item != null) {
                        // The hint is optionHints[3] for a skill just switched off or
                        // optionHints[4] for one switched on, followed by the skill name.
                        showHint(new StringBuffer(String.valueOf(Strings.optionHints[3 + slots[cursor][1]]))
                                .append(item.name).toString());
                    }
                }
            } else if (focusRow == 3) {
                // The index is checked first, since selectedButton may point past the button list.
                if (buttons != null && super.selectedButton < buttons.size()) {
                    ((ButtonWidget) buttons.get(super.selectedButton))
                            .activate();
                }
            }
        }
        updateSelection();
    }

    /**
     * Left and right act on the focused row: the mode stops at either end instead of wrapping, the
     * cursor stays within slots, and on the checkbox row either direction flips toggle. Row 3
     * ignores them.
     */
    private void moveCursor(int delta) {
        if (focusRow == 0) {
            mode += delta;
            if (mode < 0) {
                mode = 0;
            }
            if (mode >= Strings.modeNames.length) {
                mode = Strings.modeNames.length - 1;
            }
            String hint = Strings.optionHints[mode];
            // The hint for mode 1 ends with the name of the first entry in Player.skillList.
            if (mode == 1) {
                Item2 item = (Item2) Player.skillList.get(0);
                if (item != null) {
                    hint = new StringBuffer(String.valueOf(hint)).append(item.name).toString();
                }
            }
            showHint(hint);
        } else if (focusRow == 1) {
            if (slots != null) {
                cursor += delta;
                if (cursor < 0) {
                    cursor = 0;
                }
                if (cursor >= slots.length) {
                    cursor = slots.length - 1;
                }
            }
        } else if (focusRow == 2) {
            if (toggle == 0) {
                toggle = 1;
            } else {
                toggle = 0;
            }
            showHint(Strings.optionHint);
        }
    }

    /**
     * Rows are hit-tested from top + 15 + iconSize - iconSize / 4, which is top + 33 with iconSize
     * 24. Each hit clears Game.pointerPressed, so one tap changes one row and the superclass
     * handler sees no press left.
     */
    public final void handlePointer() {
        int y = top;
        int x = left + 15;
        y += 15
                + iconSize
                - iconSize
                / 4;
        if (Game.pointerPressed) {
            if (Game.isPointerIn(x + 10, y, width, rowHeight)) {
                // A tap cycles the mode and wraps from the last name back to 0, unlike the keys,
                // which stop at the ends.
                this.mode++;
                if (this.mode >= Strings.modeNames.length) {
                    this.mode = 0;
                }
                String hint = Strings.optionHints[this.mode];
                Game.pointerPressed = false;
                if (this.mode == 1) {
                    Item2 item = (Item2) Player.skillList.get(0);
                    if (item != null) {
                        hint = new StringBuffer(String.valueOf(hint)).append(item.name).toString();
                    }
                }
                showHint(hint);
            }
            int skillRows = slots == null ? 0 : (slots.length - 1) / 3;
            // The grid area spans 1 + skillRows rows; each icon's hit box is rowHeight + 8 wide
            // and starts 4 pixels left of the icon's column position.
            if (Game.isPointerIn(x + 10, y + rowHeight, width, (int) (1 + skillRows)
                    * rowHeight) && slots != null) {
                if (slots != null) {
                    int cx = x + valueWidth;
                    int cy = y + rowHeight - iconSize / 4;
                    for (int i = 0; i < slots.length; i++) {
                        int ix = cx + (iconSize + 8)
                                * (i % 3);
                        int iy = cy + i
                                / 3
                                * rowHeight;
                        if (Game.isPointerIn(ix - 4, iy, rowHeight + 8, rowHeight)) {
                            if (slots[i][1] == 0) {
                                slots[i][1] = 1;
                            } else {
                                slots[i][1] = 0;
                            }
                            Item item = Item2.findById(slots[i][0]);
                            if (item != null) {
                                showHint(new StringBuffer(String.valueOf(Strings.optionHints[(3 + slots[i][1])]))
                                        .append(item.name).toString());
                            }
                        }
                    }
                }
                // The press is consumed for any tap inside the grid area, including one between
                // icons.
                Game.pointerPressed = false;
            }
            // The checkbox row lies one row below the end of the grid.
            y += rowHeight * (1 + skillRows);
            if (Game.isPointerIn(x, y + rowHeight, width, rowHeight)) {
                if (toggle == 0) {
                    toggle = 1;
                } else {
                    toggle = 0;
                }
                showHint(Strings.optionHint);
                Game.pointerPressed = false;
            }
        }
        super.handlePointer();
    }
    static {
        Static.regClass(10);
        cinitclone();
    }

    public static void cinitclone() {}

    /**
     * Resets the static slots table, which every instance shares.
     */
    public static void clears() {
        slots = null;
    }
}
