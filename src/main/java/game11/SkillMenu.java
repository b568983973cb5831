/*
 * Shows the player's skill list as a scrolling panel with a title row and two heading rows placed
 * between items. rebuildItems counts items into the static groupOneCount, groupTwoCount and
 * availableCount. paint, handleTouch, handleInput and the selection box all use those counts to
 * step rows past the headings, so row positions only match the list as of the last rebuildItems
 * call. Keyboard or touch input changes selectedIndex, and selectItem turns it into the selected
 * item and its action buttons. Buttons route back into handleCommand, which opens quantity
 * prompts, sends skill points through NetSender or assigns the skill to a slot.
 */
package game11;

public final class SkillMenu extends Panel4 {
    /**
     * Item behind the current row; null when nothing is chosen or the row is an empty slot (level
     * -1), and commands 0, 1, 3, 4 and 5 do nothing without it.
     */
    private Item2 selected;
    /**
     * Action buttons for the selected item; numbered mode makes it the item's effect list, other
     * modes leave it empty, and paint and handleTouch draw and poll whatever it holds.
     */
    private ObjectList entries = new ObjectList();
    /**
     * Static so it outlives the panel; the constructor stores its second button here and clears()
     * resets it to null.
     */
    public static Button activeDialog;
    /**
     * Quantity dialog opened by command 0; command 1 with arg 0 reads the level count from its
     * amountBox.
     */
    private TradeRequest inputField;
    /**
     * Vertical scroll state whose offset shifts drawing in paintFrame and is added to pointer y in
     * handleTouch; rebuildItems replaces it with one sized to the list.
     */
    private DragScroller scroller;
    /**
     * Marquee for the selected item's name, sized in the constructor to the text column width.
     */
    private ScrollingText highlight = new ScrollingText(0);
    private Backdrop scrollBar = new Backdrop();
    /**
     * Number of items of kinds 1, 2 and 4 as counted by rebuildItems; the count heading is drawn
     * after item groupOneCount - 1.
     */
    private static int groupOneCount;
    /**
     * Number of items of kinds 1 to 4; the footer heading is drawn after item groupTwoCount - 1,
     * so later items sit two heading rows lower.
     */
    private static int groupTwoCount;
    /**
     * Kind 3 items with level >= 0 and tier2 == 0, shown as the first number of the count heading.
     */
    public static int availableCount;

    static {
        Static.regClass(83);
        cinitclone();
    }

    public static void cinitclone() {
        groupOneCount = 0;
    }

    /**
     * Button command numbers match the cases in handleCommand: the first button sends 0 and the
     * second sends 3. Row height grows from 32 to 36 in compact mode.
     */
    public SkillMenu(String title) {
        this.title = title;
        SkillMenu menu = this;
        new Button(Strings.okLabel, 0, menu);
        activeDialog = new Button(Strings.closeLabel, 3, menu);
        scroller = new DragScroller();
        super.kind = 3;
        rowHeight = 32;
        if (compact) {
            rowHeight = 36;
        }
        // Marquee width is the space to the right of the icon column: width 240, rowHeight 32 and
        // padding 4 give 240 - (32 + 8 + 3) = 197.
        highlight = new ScrollingText(width - (rowHeight + (padding << 1) + 3));
    }

    /**
     * Recomputes the scroll range and the group counts from Player.skillList and resets the
     * selection; the counts drive every row offset elsewhere in the panel.
     */
    public final void rebuildItems() {
        selected = null;
        // Content height is the items plus the title and two heading rows, minus the visible
        // height, plus padding: 10 items, rowHeight 32, height 300 and padding 4 give 11*32 - 300
        // + 12 + 64 = 128.
        int scrollHeight = (Player.skillList.size() + 1) * rowHeight - height + padding * 3 + (rowHeight << 1);
        scroller = new DragScroller(left, top, width, height, 0, 0, scrollHeight, true);
        // The bar sits just right of the panel, half a padding below its top.
        scrollBar.setBar(left + width + padding, top + padding / 2, height - (padding << 1), -7967666);
        groupOneCount = 0;
        groupTwoCount = 0;
        availableCount = 0;
        for (int index = 0; index < Player.skillList.size(); index++) {
            Item2 item;
            // Kinds 1, 2 and 4 count in both groups; kind 3 counts only toward groupTwoCount, plus
            // availableCount when usable; the continue skips any other kind.
            if ((item = (Item2) Player.skillList.get(index)).kind != 1 && item.kind != 4 && item.kind != 2) {
                if (item.kind != 3) {
                    continue;
                }
                if (item.level >= 0 && item.tier2 == 0) {
                    availableCount++;
                }
            } else {
                groupOneCount++;
            }
            groupTwoCount++;
        }
        detailsVisible = false;
        // With keyboard input the first row is selected at once so there is always a focus; touch
        // starts with nothing selected and no action buttons.
        if (GameState.isKeyboard()) {
            selectedIndex = 0;
            selectItem();
            return;
        }
        selectedIndex = -1;
        loadEntries(null);
    }

    /**
     * Command 0 checks the level cap and asks for a quantity, 1 sends skill points, 2 opens a
     * confirm prompt, 3 builds the slot popup, 4 assigns the skill to slot arg, and 5 assigns it
     * to slot 2 and records it in GameState2.
     */
    public final void handleCommand(int command, int arg) {
        switch (command) {
            case 0:
                if (selected != null) {
                    // At the level cap nothing is sent: the message is shown and entries is
                    // replaced with the item's effect list.
                    if (Player.bankLevels[selected.itemSlot] >= Item2.maxLevel) {
                        GameState.showMessage(Strings.maxLevelMessage);
                        entries = selected.getEffects();
                        return;
                    }
                    // With Player.counter above 1 the player is asked how many; the confirm button
                    // sends command 1 with arg 0, so the typed amount is read.
                    if (Player.counter > 1) {
                        inputField = GameState.openDialog(Strings.quantityPrompt, new Button(Strings.confirmLabel, 1, 0, this), true, Strings.okLabel);
                        GameState.currentDialog = inputField;
                        return;
                    }
                    // When it is exactly 1 the quantity box is skipped and the command 2 prompt is
                    // used, whose button sends command 1 with arg 1, so one level.
                    if (Player.counter == 1) {
                        handleCommand(2, 0);
                        return;
                    }
                }
                break;
            case 1:
                if (selected != null) {
                    if (arg == 0) {
                        int amount = 0;
                        int levels;
                        try {
                            // A negative or unparsable entry falls back to 1; zero is sent as
                            // typed.
                            if ((levels = Integer.parseInt(inputField.amountBox.getText())) < 0) {
                                levels = 1;
                            }
                        } catch (Exception ignored) {
                            levels = 1;
                        }
                        // Both branches close the dialog right after the request is queued.
                        NetSender.getInstance().sendSkillPoints(selected.itemSlot, (short) levels);
                        GameState.closeDialog();
                        return;
                    }
                    NetSender.getInstance().sendSkillPoints(selected.itemSlot, (short) 1);
                    GameState.closeDialog();
                    return;
                }
                break;
            case 2:
                GameState.openDialog(Strings.skillPrompt, new Button(Strings.okLabel, 1, 1, this), true);
                return;
            case 3:
                // Only items with a level above 0 can be placed; the blocked kind depends on
                // Config.mode, kind 1 in mode 4 and kind 4 in every other mode.
                if (selected != null && selected.level > 0) {
                    if (selected != null && ((Config.mode == 4 && selected.kind == 1) || (Config.mode != 4 && selected.kind == 4))) {
                        GameState.showMessage(Strings.cannotMessage);
                        return;
                    }
                    ObjectList menu = new ObjectList();
                    menu.add(new Button("SAVE SKILL", 5, this));
                    // Six slot buttons, each sending command 4 with its index as arg; index 5
                    // appears only in numbered mode.
                    for (int j = 0; j < 6; j++) {
                        if (j != 99 && (GameState.numbered || j != 5)) {
                            Button button = null;
                            if (GameState.numbered) {
                                button = new Button(new StringBuffer(String.valueOf(Strings.slotLabel)).append(" ").append(j + 1).toString(), 4, j, this);
                            } else if (TextBox.useSlotNames) {
                                button = new Button(new StringBuffer(String.valueOf(Strings.slotLabel)).append(" ").append(Strings.slotNames[j]).toString(), 4, j, this);
                            } else {
                                // The default label is the odd number 2j + 1, so slot index 2
                                // reads as 5.
                                button = new Button(new StringBuffer(String.valueOf(Strings.slotLabel)).append(" ").append((j << 1) + 1).toString(), 4, j, this);
                            }
                            menu.add(button);
                        }
                    }
                    GameState.popupMenu.showMenu(menu, 2, Strings.closeLabel);
                    return;
                }
                return;
            case 4:
                if (selected != null) {
                    // The stack copies rank, slot and owner from the selected item, and kind 2
                    // makes it bound.
                    ItemStack stack;
                    (stack = new ItemStack(selected.rank, (short) -1)).slot = selected.itemSlot;
                    stack.ownerId = selected.ownerId;
                    stack.bound = selected.kind == 2;
                    Player.setSkillSlot(arg, stack, null);
                    Images.pendingDelay = 100;
                }
                break;
            case 5:
                if (selected != null) {
                    ItemStack stack;
                    (stack = new ItemStack(selected.rank, (short) -1)).slot = selected.itemSlot;
                    stack.ownerId = selected.ownerId;
                    stack.bound = selected.kind == 2;
                    // Builds the same stack as command 4 but always puts it into slot 2, then
                    // copies the skill's rank, slot, owner and bound state into GameState2.
                    Player.setSkillSlot(2, stack, null);
                    Images.pendingDelay = 100;
                    GameState2.targetId = selected.rank;
                    GameState2.posX = selected.itemSlot;
                    GameState2.posY = selected.ownerId;
                    GameState2.forced = selected.kind == 2;
                }
                return;
        }
    }

    /**
     * Drawing uses content coordinates: paintFrame clips to the panel and shifts by the scroll
     * offset, so each row's y is its place in the full list.
     */
    public final void paint(Painter painter) {
        GameState.applyDefaults(painter);
        BaseHandler.drawFrame(painter, left, top, width, height - padding, (byte) 0, 4);
        paintFrame(painter);
        int x = padding;
        int startY = 0;
        BaseHandler.drawTitle(painter, Strings.titleLabel, x, startY + rowHeight / 2 - 2, 0);
        int rowY = startY + rowHeight;
        // The selection box is drawn only while mode flag 1 is set and the index is valid.
        if (selectedIndex >= 0 && selectedIndex < Player.skillList.size() && BaseScreen2.isModeFlagSet((byte) 1)) {
            Painter target = painter;
            Panel4 panel = this;
            // each heading above the selected row shifts the box down by one row
            int boxTop = rowHeight;
            if (panel.selectedIndex >= groupOneCount) {
                boxTop += panel.rowHeight;
            }
            if (panel.selectedIndex >= groupTwoCount) {
                boxTop += panel.rowHeight;
            }
            target.setColor(-330796);
            // Four one-pixel lines: the left and right edges, then the top just above the row and
            // the bottom just below it.
            target.fillRect(panel.padding / 2, boxTop + panel.selectedIndex * panel.rowHeight, 1, panel.rowHeight);
            target.fillRect(panel.width - panel.padding / 2 - 1, boxTop + panel.selectedIndex * panel.rowHeight, 1, panel.rowHeight);
            target.fillRect(panel.padding / 2 + 1, boxTop + panel.selectedIndex * panel.rowHeight - 1, panel.width - panel.padding - 1, 1);
            target.fillRect(panel.padding / 2 + 1, boxTop + panel.selectedIndex * panel.rowHeight + panel.rowHeight, panel.width - panel.padding - 1, 1);
        }
        // With an empty group the in-loop check i == groupOneCount - 1 never matches, so the
        // heading is drawn before the first item instead; the footer check below works the same
        // way.
        if (groupOneCount == 0) {
            BaseHandler.drawTitle(painter, new StringBuffer(String.valueOf(Strings.countLabel)).append(": ").append(availableCount).append("/").append(Player.mapMode).toString(), x, rowY + rowHeight / 2 - 6, 0);
            rowY += rowHeight;
        }
        if (groupTwoCount == 0) {
            BaseHandler.drawTitle(painter, Strings.footerLabel, x, rowY + rowHeight / 2 - 6, 0);
            rowY += rowHeight;
        }
        int extraX = 0;
        int extraY = 0;
        // Drawing starts three rows before the first visible row, which allows for heading rows.
        // rowY still advances for every item so the layout stays aligned.
        int firstVisible = scroller.offset / rowHeight - 3;
        // The window reaches two rows past the bottom edge: offset 320, rowHeight 32 and height
        // 256 cover items 7 to 17.
        int lastVisible = height / rowHeight + 2 + firstVisible;
        for (int i = 0; i < Player.skillList.size(); i++) {
            if (i >= firstVisible && i <= lastVisible) {
                Item2 item;
                String text = (item = (Item2) Player.skillList.get(i)).baseName;
                // Level -1 marks an empty slot, so a placeholder icon and label replace the item's
                // own.
                if (item.level == -1) {
                    BaseHandler.iconSprite.drawFrame(3, x + rowHeight / 2, rowY + rowHeight / 2, 0, 3, painter);
                    text = Strings.emptyLabel;
                } else {
                    item.draw(painter, x + rowHeight / 2, rowY + rowHeight / 2);
                }
                if (item.level == Item2.maxLevel) {
                    text = new StringBuffer(String.valueOf(item.baseName)).append(Strings.maxSuffix).toString();
                }
                if (item.level < 0) {
                    FontSet.small.drawText(painter, text, x + rowHeight + padding, rowY + padding / 2 + 1, 0);
                } else if (selectedIndex == i && BaseScreen2.isModeFlagSet((byte) 1) && highlight.scrolling) {
                    painter.setClipRect(x + rowHeight + padding, rowY, highlight.maxWidth - 1, rowHeight);
                    FontSet.normal.drawText(painter, text, x + rowHeight + padding - highlight.scrollOffset, rowY + padding / 2 + 1, 0);
                    paintFrame(painter);
                } else {
                    FontSet.normal.drawText(painter, text, x + rowHeight + padding, rowY + padding / 2 + 1, 0);
                }
                if (item.level == -1) {
                    FontSet.title.drawText(painter, Strings.emptySlotLabel, x + rowHeight + padding, rowY + padding / 2 + GameState.lineHeight + 1, 0);
                } else {
                    // The second line shows a status by kind when tier2 == 1; kinds 2 and 3 show
                    // the level and kind name; other kinds show the cap label, the level plus a
                    // bonus, or the level with a stock bar.
                    if (item.tier2 == 1) {
                        String s = null;
                        if (item.kind == 1) {
                            s = Strings.typeStatusA;
                        } else if (item.kind == 3) {
                            s = Strings.typeStatusB;
                        } else {
                            s = Strings.typeStatusC;
                        }
                        FontSet.bold.drawText(painter, s, x + rowHeight + padding, rowY + padding / 2 + GameState.lineHeight + 1, 0);
                    } else if (item.kind != 3 && item.kind != 2) {
                        if (item.level >= Item2.maxLevel) {
                            FontSet.bold.drawText(painter, Strings.maxLabel, x + rowHeight + padding, rowY + padding / 2 + GameState.lineHeight + 1, 0);
                        } else if (GameState.showBonus) {
                            FontSet.bold.drawText(painter, new StringBuffer(String.valueOf(Strings.valueLabel)).append(": ").append(item.level).append("+").append(GameItem.formatValue(item.stock, (byte) 1)).toString(), x + rowHeight + padding, rowY + padding / 2 + GameState.lineHeight + 1, 0);
                        } else {
                            FontSet.bold.drawText(painter, new StringBuffer(String.valueOf(Strings.valueLabel)).append(": ").append(item.level).toString(), x + rowHeight + padding, rowY + padding / 2 + GameState.lineHeight + 1, 0);
                            // The bar shows item.stock against a maximum of 100 beside the level
                            // text.
                            Images.drawBar(painter, (byte) 3, item.stock, 100, x + (rowHeight << 1), rowY + padding / 2 + GameState.lineHeight + 1, 0, padding << 1, width / 2, 1, false, 0, false, 0);
                        }
                    } else {
                        FontSet.bold.drawText(painter, new StringBuffer(String.valueOf(Strings.valueLabel)).append(": ").append(item.level).append(" ").append(item.getKindName()).toString(), x + rowHeight + padding, rowY + padding / 2 + GameState.lineHeight + 1, 0);
                    }
                    if (item.reserved > 0) {
                        int barHeight;
                        // Overlay height comes from reserved: reserved/5 below 20 gets one more
                        // pixel, exactly 20 jumps to 22, and anything higher is capped at 22;
                        // reserved 50 gives 11 and reserved 100 gives 22.
                        if ((barHeight = item.reserved / 5) < 20) {
                            barHeight++;
                        } else if (barHeight == 20) {
                            barHeight += 2;
                        } else {
                            barHeight = 22;
                        }
                        // The source starts at 22 - barHeight, so the lower part of the 22-pixel
                        // image is taken and more of it shows as barHeight grows.
                        painter.drawRegion(BaseHandler.arrowImage, 0, 22 - barHeight, 22, barHeight, 0, x + rowHeight / 2, rowY + rowHeight / 2 + 11, 33);
                    }
                }
            }
            // rowY advances for every item, drawn or not, and the two heading checks add their own
            // rows, matching the row mapping in handleTouch.
            rowY += rowHeight;
            if (i == groupOneCount - 1) {
                BaseHandler.drawTitle(painter, new StringBuffer(String.valueOf(Strings.countLabel)).append(": ").append(availableCount).append("/").append(Player.mapMode).toString(), x, rowY + rowHeight / 2 - 6, 0);
                rowY += rowHeight;
            }
            if (i == groupTwoCount - 1) {
                BaseHandler.drawTitle(painter, Strings.footerLabel, x, rowY + rowHeight / 2 - 6, 0);
                rowY += rowHeight;
            }
        }
        GameState.applyDefaults(painter);
        // The scroll bar, detail popup, action buttons and base panel paint only while mode flag 1
        // is set.
        if (BaseScreen2.isModeFlagSet((byte) 1)) {
            if (scroller.maxOffset > 0) {
                scrollBar.render(painter);
            }
            if (detailsVisible && selected != null) {
                boolean primaryKind = false;
                // Kinds 1 and 4 are passed to the detail view as primaryKind.
                if (selected.kind == 1 || selected.kind == 4) {
                    primaryKind = true;
                }
                drawItemDetail(painter, selected, null, (byte) 0, detailX, detailY, primaryKind, null, 0);
            }
            if (entries != null && GameState.isOverlayOpen()) {
                for (int k = 0; k < entries.size(); k++) {
                    Button button;
                    (button = (Button) entries.get(k)).renderAt(painter, button.posX, button.posY);
                }
            }
            super.paint(painter);
        }
    }

    /**
     * Clips to the inside of the frame, leaving room for the bottom padding, and translates so
     * later drawing is in content coordinates shifted up by the scroll offset.
     */
    private void paintFrame(Painter painter) {
        GameState.applyDefaults(painter);
        painter.setClipRect(left + 2, top + 1, width - 4, height - 1 - padding - 1);
        painter.translate(left, top);
        painter.translate(0, -scroller.offset);
    }

    /**
     * Any scroll movement or drag hides the detail popup; it only refreshes while the list stands
     * still.
     */
    public final void update() {
        int previousOffset = scroller.offset;
        scroller.animate();
        scrollBar.setScroll(scroller.offset, scroller.maxOffset);
        if (scroller.offset != previousOffset || scroller.dragging) {
            detailsVisible = false;
        } else if (selected != null) {
            updateDetails();
        }
        highlight.tickScroll();
    }

    /**
     * Keys 1 and 3 move the selection; keys 0 and 2 switch the mode flag and are consumed
     * together.
     */
    public final void handleInput() {
        boolean moved = false;
        if (GameState.isKeyDown(1)) {
            selectedIndex--;
            GameState.consumeKey(1);
            moved = true;
        } else if (GameState.isKeyDown(3)) {
            selectedIndex++;
            GameState.consumeKey(3);
            moved = true;
        }
        if (GameState.isKeyDown(0) || GameState.isKeyDown(2)) {
            BaseScreen2.setModeFlag((byte) 0);
            GameState.consumeKey(0);
            GameState.consumeKey(2);
        }
        if (moved) {
            // After clampIndex, a negative index clears the selection instead of selecting.
            selectedIndex = BaseHandler.clampIndex(selectedIndex, Player.skillList.size() - 1, false);
            if (selectedIndex >= 0) {
                if (GameState.isKeyboard()) {
                    // This scrolls the row to about mid-panel, adding one row for each heading
                    // above it: index 5, rowHeight 32, height 320, groupOneCount 3 and
                    // groupTwoCount above 5 give 7*32 - 160 + 32 = 96.
                    int offset = (selectedIndex + 2) * rowHeight - height / 2;
                    if (selectedIndex >= groupOneCount) {
                        offset += rowHeight;
                    }
                    if (selectedIndex >= groupTwoCount) {
                        offset += rowHeight;
                    }
                    scroller.setPosition(offset);
                }
                selectItem();
                detailsVisible = false;
            } else {
                selected = null;
            }
        }
        super.handleInput();
        refreshState();
    }

    /**
     * Maps a press inside the panel to an item, skipping the title and heading rows, and consumes
     * the press even when it lands on a heading.
     */
    public final void handleTouch() {
        scroller.updateY();
        if (GameState.pointerPressed && Player.skillList.size() > 0 && GameState.pointerInside(left, top, width, height)) {
            // Rows 0, groupOneCount + 1 and groupTwoCount + 2 are headings.
            int row;
            // rows 0, groupOneCount + 1 and groupTwoCount + 2 are headings
            if ((row = (GameState.pointerY - top + scroller.offset) / rowHeight) != 0 && row != groupOneCount + 1 && row != groupTwoCount + 2) {
                // Rows past the footer drop three heading rows, rows past the count heading drop
                // two, and the rest drop one: with groupOneCount 3 and groupTwoCount 5, row 5 maps
                // to item 3 and row 8 to item 5.
                if (row > groupTwoCount + 1) {
                    row -= 3;
                } else if (row > groupOneCount) {
                    row -= 2;
                } else {
                    row--;
                }
                // A press on the row already selected changes nothing, and rows past the end of
                // the list are ignored.
                if (row != selectedIndex && row >= 0 && row < Player.skillList.size()) {
                    selectedIndex = row;
                    selectItem();
                }
            }
            GameState.pointerPressed = false;
        }
        // Action buttons are polled on every touch update.
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                Button button;
                (button = (Button) entries.get(i)).updateClick();
            }
        }
        super.handleTouch();
    }

    /**
     * Builds the selected skill's tooltip and draws it at its row's y, converted to screen space
     * by subtracting scroller.offset; empty slots show nothing.
     */
    public final void drawSelection() {
        if (selected.level == -1) {
            return;
        }
        if (selected != null) {
            selected.buildTooltip(selected.height);
        }
        drawItemAt(selected, left + Panel4.margin, top + (selectedIndex + 1) * rowHeight - scroller.offset + 1 + (padding << 1));
    }

    /**
     * Clears the base panel's first and second button fields and entries, then fills them from the
     * list. Numbered mode keeps the list as entries and wraps each button with its index, storing
     * the first two wrapped buttons. Other modes keep only the first two buttons as firstButton
     * and secondButton and leave entries empty. A null list leaves everything cleared.
     */
    private void loadEntries(ObjectList list) {
        ((BaseHandler) this).secondButton = null;
        ((BaseHandler) this).firstButton = null;
        entries.clear();
        if (list == null) {
            return;
        }
        if (GameState.numbered) {
            entries = list;
            for (int i = 0; i < entries.size(); i++) {
                Button button;
                Button wrapped = BaseHandler.prepareButton(button = (Button) entries.get(i), i);
                if (i == 0) {
                    ((BaseHandler) this).firstWrapped = wrapped;
                }
                if (i == 1) {
                    ((BaseHandler) this).secondWrapped = wrapped;
                }
            }
            return;
        }
        for (int j = 0; j < list.size(); j++) {
            Button button = (Button) list.get(j);
            if (j == 0) {
                ((BaseHandler) this).firstButton = button;
            }
            if (j == 1) {
                ((BaseHandler) this).secondButton = button;
            }
        }
    }

    /**
     * Turns selectedIndex into selected; buttons reload and the marquee restarts only when the
     * item changes, so repeated calls on the same row keep the marquee position.
     */
    private void selectItem() {
        if (selectedIndex >= 0 && selectedIndex < Player.skillList.size()) {
            Item2 item;
            // An empty slot clears the selection but leaves the previous action buttons in place.
            if ((item = (Item2) Player.skillList.get(selectedIndex)).level == -1) {
                selected = null;
                return;
            }
            if (selected == null || selected != item) {
                selected = item;
                if (selected != null) {
                    loadEntries(selected.getEffects());
                }
                highlight.startScroll(item.baseName, FontSet.TextRenderer);
            }
        }
    }

    /**
     * Resets all static state so it does not carry over to the next SkillMenu.
     */
    public static void clears() {
        activeDialog = null;
        groupOneCount = 0;
        groupTwoCount = 0;
        availableCount = 0;
    }
}
