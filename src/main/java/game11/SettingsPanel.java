/*
 * Runs a settings dialog with three rows and a confirm button. The first row picks a mode from
 * Strings.modeNames, the second holds on/off toggles for each placed kind-2 entry of
 * Player.skillList, and the third is one checkbox. initialize rebuilds the shared static items
 * array and sizes the panel. update then drives the opening, key input through handleInput and
 * moveSelection, and touch input through handleTouch; these change only the dialog's fields and
 * items. Player is written only when the confirm button fires action 9. draw and handleTouch each
 * derive the row positions from rowHeight and (items.length - 1) / 3 extra toggle rows.
 */
package game11;

public final class SettingsPanel extends Dialog {
    /**
     * Set to 28 by initialize; it is the step between rows and the size of the toggle focus frames
     * and hit boxes.
     */
    private int rowHeight;
    /**
     * Index into Strings.modeNames for the first row; onAction turns it into Player state.
     */
    private int selectedIndex = 0;
    /**
     * Checkbox state, 0 or 1, loaded from Player.stunned by initialize and written back on
     * confirm.
     */
    private int optionOn = 0;
    /**
     * Each element is a pair {id, flag}: the id comes from an entry's level field, and flag is 1
     * for on and 0 for off. It is null when no entry qualifies. Being static, it is replaced by
     * initialize and dropped by clears.
     */
    public static short[][] items = null;
    private int labelWidth;
    private int valueWidth;
    /**
     * Index of the toggle under key focus, kept within items by moveSelection.
     */
    private int selectedItem = 0;
    private Button selector;

    /**
     * Only id 9 is handled, and it falls through to the default return. Mode 0 sets targetState 1
     * and turns moveState 2 into 1; mode 1 does the reverse; any other mode sets both to -1.
     * closing makes the next update close the dialog.
     */
    public final void onAction(int id, int arg) {
        switch (id) {
            case 9:
                closing = true;
                if (selectedIndex == 0) {
                    Player.targetState = 1;
                    if (Player.moveState == 2) {
                        Player.moveState = 1;
                    }
                } else if (selectedIndex == 1) {
                    Player.targetState = 2;
                    if (Player.moveState == 1) {
                        Player.moveState = 2;
                    }
                } else {
                    Player.targetState = -1;
                    Player.moveState = -1;
                }

                // attackMode becomes 1 if any toggle is on and 0 if none is. It keeps its old
                // value when items is null.
                if (items != null) {
                    Player.attackMode = 0;
                    for (int i = 0; i < items.length; i++) {
                        if (items[i][1] == 1) {
                            Player.attackMode = 1;
                        }
                    }
                }

                Player.stunned = (byte) optionOn;
                Log.applySettings();
            default:
                return;
        }
    }

    public final void initialize() {
        super.font = FontSet.TextRenderer;
        initDialog();
        buttons = new ObjectList();

        selector = new Button(Strings.confirmLabel, 9, this);
        buttons.add(selector);

        // Width is capped at 180: a 240-wide screen gives 180, and a 160-wide screen keeps 160.
        // draw clips to a centred strip stripWidth wide, which starts at 5.
        panelWidth = GameCanvas.screenWidth;
        if (panelWidth > 180) {
            panelWidth = 180;
        }
        targetWidth = panelWidth;
        stripWidth = 5;
        rowHeight = 28;
        iconSize = 24;
        panelHeight = 160;

        // Collect the ids of the placed entries of kind 2
        int count = 0;
        // Room for one id per entry, so every matching entry fits.
        short[] ids = new short[Player.skillList.size()];
        // Only entries with a position of 0 or more and kind 2 qualify; their level field becomes
        // the toggle id.
        for (int i = 0; i < Player.skillList.size(); i++) {
            Item2 entry;
            if ((entry = (Item2) Player.skillList.get(i)).position >= 0
                    && entry.kind == 2) {
                ids[count] = entry.level;
                count++;
            }
        }
        // Items is rebuilt, with every entry toggled on, when at least one entry matches.
        // With no match, it is set to null, so no array from an earlier opening stays.
        if (count == 0) {
            items = null;
        } else {
            items = new short[count][];
            for (int i = 0; i < items.length; i++) {
                items[i] = new short[2];
                items[i][0] = ids[i];
                items[i][1] = 1;
            }
        }
        // One more row when the entries do not fit into a single row
        if (count > 3) {
            panelHeight += rowHeight;
        }

        panelX = GameCanvas.halfWidth - panelWidth / 2;
        this.panelY = GameCanvas.halfHeight - panelHeight / 2 - 5;
        selectedItem = 0;
        // The checkbox starts from the current Player.stunned, so an unchanged confirm writes the
        // same value back.
        optionOn = Player.stunned;
        // The label widths are measured once so that mode names and toggle icons start right after
        // their labels.
        labelWidth = super.font.stringWidth(Strings.modeLabel);
        valueWidth = super.font.stringWidth(Strings.togglesLabel);
        selectButton(-2, false);
    }

    public final void draw(Painter c) {
        GameState.resetClip(c);
        int top = this.panelY;
        int left = panelX + 15;

        // Panel background
        drawPanel(c, GameCanvas.halfWidth - stripWidth / 2, top, stripWidth, panelHeight, 0);

        c.setClipRect(GameCanvas.halfWidth - stripWidth / 2, 0, stripWidth,
                GameCanvas.screenHeight);
        top += 12;

        // Title bar
        c.setColor(-805042);
        c.fillRoundRect(panelX + 10, top, panelWidth - 20, 16, 4, 4);
        top += 3;
        BaseHandler.drawTitle(c, Strings.settingsTitle, panelX + panelWidth / 2, top, 2, 6, 5);

        int firstRow = 0;
        int optionRows;
        if (items == null) {
            optionRows = 0;
        } else {
            // Extra toggle rows beyond the first, at three icons per row: 1 to 3 toggles give 0, 4
            // to 6 give 1, and 7 give 2.
            optionRows = (items.length - 1) / 3;
        }
        int rowY = top + rowHeight;

        // Selection highlight
        if (GameState.isKeyMode() && focusRow < 3) {
            int hl = rowHeight;
            int hlY = rowY - rowHeight / 4 - 1 + focusRow * rowHeight;
            if (focusRow == 1) {
                hl = rowHeight * (optionRows + 1);
            }
            if (focusRow == 2) {
                hlY = rowY - rowHeight / 4 - 1 + (focusRow + optionRows) * rowHeight;
            }
            drawFrame(c, panelX, hlY, panelWidth, hl);
        }

        // First row: mode option
        FontSet.boldFont.drawString(c, Strings.modeLabel, left, rowY, 0);
        BaseHandler.drawOutlinedText(c, " " + Strings.modeNames[selectedIndex],
                left + labelWidth, rowY, 0, (byte) 0, (byte) 7);

        // Second row: entry toggles
        rowY += rowHeight;
        FontSet.boldFont.drawString(c, Strings.togglesLabel, left, rowY, 0);
        if (items != null) {
            for (int index = 0; index < items.length; index++) {
                GameItem item = Item2.findById(items[index][0]);
                // Icons are laid out in a grid with column index % 3 and row index / 3, 32 pixels
                // apart horizontally for iconSize 24. Index 4 lands in the second column of the
                // second row.
                int ix = left + valueWidth + iconSize / 2
                        + (iconSize + 8) * (index % 3);
                int iy = rowY + iconSize / 4 + index / 3 * rowHeight;
                if (focusRow == 1 && selectedItem == index) {
                    c.setColor(-1);
                    c.drawRect(ix - rowHeight / 2 - 1,
                            iy - rowHeight / 2 - 1, rowHeight + 1,
                            rowHeight);
                    c.setColor(0);
                    c.drawRect(ix - rowHeight / 2, iy - rowHeight / 2,
                            rowHeight - 2 + 1, rowHeight - 2);
                }
                Item2.drawIcon(c, ix, iy, item.itemId, item.rarity);
                // Toggles that are off get a cross drawn over their icon.
                if (items[index][1] == 0) {
                    BaseHandler.crossSprite.drawFrame(0, ix, iy, 0, 3, c);
                }
            }
        } else {
            FontSet.smallFont.drawString(c, " " + Strings.noEntriesText,
                    left + valueWidth, rowY, 0);
        }

        // Third row: on/off option
        rowY += rowHeight * (optionRows + 1);
        c.drawImage(BaseHandler.checkboxImage, left + 5, rowY + 5, 3);
        if (optionOn == 1) {
            BaseHandler.checkSprite.drawFrame(2, left + 5, rowY + 5, 0, 3, c);
        }
        FontSet.boldFont.drawString(c, Strings.toggleLabel, left + 15, rowY, 0);

        drawOverlay(c);
        if (buttons != null) {
            for (int index = 0; index < buttons.size(); index++) {
                Button button;
                (button = (Button) buttons.get(index)).renderAt(c, button.posX,
                        button.posY);
            }
        }
    }

    public final void drawFrame(Painter c, int x, int y, int w, int h) {
        c.setColor(-2458);
        // Fills the rectangle with frameInset trimmed from both the left and the right.
        c.fillRect(x + frameInset, y, w - (frameInset << 1), h);
    }

    public final void update() {
        updateOpening();
        // closing is checked after updateOpening and before any input, so a confirmed dialog
        // closes without handling more keys or touches.
        if (closing) {
            close();
            return;
        }
        updateLayout();
        if (GameState.isKeyMode()) {
            handleInput();
        }
        handleTouch();
        if (GameState.isKeyMode()) {
            // In key mode the confirm button shows as hovered only while focusRow is 3.
            if (focusRow == 3) {
                selector.hovered = true;
            } else {
                selector.hovered = false;
            }
        }
    }

    public final void handleInput() {
        // Handles at most one key per call through the else-if chain, and clears each handled key.
        // focusRow moves only within 0 to 3. updateFocus runs on every call.
        if (GameState.isKeyDown(1)) {
            if (focusRow > 0) {
                focusRow--;
            }
            GameState.clearKey(1);
        } else if (GameState.isKeyDown(3)) {
            if (focusRow < 3) {
                focusRow++;
            }
            GameState.clearKey(3);
        } else if (GameState.isKeyDown(0)) {
            moveSelection(-1);
            GameState.clearKey(0);
        } else if (GameState.isKeyDown(2)) {
            moveSelection(1);
            GameState.clearKey(2);
        } else if (GameState.keyStates[5]) {
            GameState.releaseKey(5);
            // Fire on the toggle row flips the focused toggle and shows hintTexts[3 + new flag]
            // followed by the entry's name. Fire on row 3 presses the focused button when its
            // index is in range.
            if (focusRow == 1) {
                if (items != null) {
                    if (items[selectedItem][1] == 0) {
                        items[selectedItem][1] = 1;
                    } else {
                        items[selectedItem][1] = 0;
                    }
                    GameItem item;
                    if ((item = Item2.findById(items[selectedItem][0])) != null) {
                        showTip(Strings.hintTexts[3 + items[selectedItem][1]]
                                + item.baseName);
                    }
                }
            } else if (focusRow == 3 && buttons != null
                    && super.buttonFocus < buttons.size()) {
                ((Button) buttons.get(super.buttonFocus)).press();
            }
        }
        updateFocus();
    }

    private void moveSelection(int delta) {
        // Keys clamp the mode at both ends of Strings.modeNames, while touch wraps around. Mode
        // 1's hint adds the base name of the first entry in skillList.
        if (focusRow == 0) {
            selectedIndex += delta;
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            if (selectedIndex >= Strings.modeNames.length) {
                selectedIndex = Strings.modeNames.length - 1;
            }
            GameItem item;
            String text = Strings.hintTexts[selectedIndex];
            if (selectedIndex == 1
                    && (item = (Item2) Player.skillList
                            .get(0)) != null) {
                text += item.baseName;
            }
            showTip(text);
        } else if (focusRow == 1) {
            if (items != null) {
                selectedItem += delta;
                if (selectedItem < 0) {
                    selectedItem = 0;
                }
                if (selectedItem >= items.length) {
                    selectedItem = items.length - 1;
                }
            }
        } else if (focusRow == 2) {
            // The checkbox flips whether delta is -1 or 1.
            if (optionOn == 0) {
                optionOn = 1;
            } else {
                optionOn = 0;
            }
            showTip(Strings.toggleHint);
        }
    }

    /**
     * Checks three vertical bands from rowY: the mode row, which cycles the mode and wraps to 0;
     * the toggle block, where each icon's hit box is rowHeight + 8 wide; and the checkbox row.
     * Each hit clears touchPending so that super.handleTouch does not act on the same touch.
     */
    public final void handleTouch() {
        int top = this.panelY;
        int left = panelX + 15;
        int rowY = top + (15 + iconSize - iconSize / 4);
        if (GameState.touchPending) {
            if (GameState.isTouchIn(left + 10, rowY, panelWidth,
                    rowHeight)) {
                selectedIndex++;
                if (selectedIndex >= Strings.modeNames.length) {
                    selectedIndex = 0;
                }
                GameState.touchPending = false;
                GameItem item;
                String text = Strings.hintTexts[selectedIndex];
                if (selectedIndex == 1) {
                    if ((item = (Item2) Player.skillList
                            .get(0)) != null) {
                        text += item.baseName;
                    }
                }
                showTip(text);
            }
            int optionRows;
            int firstRow = 0;
            if (items == null) {
                optionRows = 0;
            } else {
                optionRows = (items.length - 1) / 3;
            }
            // With rowHeight 28, 4 toggles give optionRows 1 and a block height of 56.
            int listH = (optionRows + 1) * rowHeight;
            if (GameState.isTouchIn(
                    left + 10,
                    rowY + rowHeight,
                    panelWidth, listH)
                    && items != null) {
                if (items != null) {
                    for (int index = 0; index < items.length; index++) {
                        if (GameState.isTouchIn(
                                left + valueWidth
                                        + (iconSize + 8) * (index % 3) - 4,
                                rowY + rowHeight - iconSize / 4
                                        + index / 3 * rowHeight,
                                rowHeight + 8, rowHeight)) {
                            if (items[index][1] == 0) {
                                items[index][1] = 1;
                            } else {
                                items[index][1] = 0;
                            }
                            GameItem item;
                            if ((item = Item2.findById(items[index][0])) != null) {
                                showTip(Strings.hintTexts[3 + items[index][1]]
                                        + item.baseName);
                            }
                        }
                    }
                }
                GameState.touchPending = false;
            }
            if (GameState.isTouchIn(
                    left,
                    rowY + rowHeight + listH, panelWidth,
                    rowHeight)) {
                if (optionOn == 0) {
                    optionOn = 1;
                } else {
                    optionOn = 0;
                }
                showTip(Strings.toggleHint);
                GameState.touchPending = false;
            }
        }
        super.handleTouch();
    }

    public static void cinitclone() {
    }

    public static void clears() {
        // Drops the shared toggle array so the next initialize starts fresh.
        items = null;
    }

    static {
        // Registers the class under id 10 when it is first loaded.
        Static.regClass(10);
        cinitclone();
    }
}
