/*
 * Runs an equipment screen. The constructor computes a layout and fills the static slotPositions
 * with ten slot positions, which paint, moveCursor, handleTouch, onCommand and drawTooltip all
 * index by super.selection. The top two thirds show a centred stat panel between two slot columns,
 * plus the avatar; the bottom third lists Player.chatLines values under Strings.statLabels. Equip
 * (command 0) pops up the inventory items that fit the chosen slot. Options (command 1) opens a
 * menu whose entries activate or add equipment sets (2) or remove them all (3).
 */
package game5;

public final class QuestMenu extends Align {
    /**
     * One x,y pair per slot, rebuilt by each constructor and cleared by clears; being static, it
     * holds the layout of the last menu constructed.
     */
    public static int[][] slotPositions;
    /**
     * Set to 10 by both cinitclone and the constructor; the cursor, hit-test and paint loops all
     * run up to it.
     */
    public static int slotCount;
    private MenuItem useButton;
    private MenuItem equipButton;
    private MenuItem closeButton;
    private int panelHeight;
    private int textHeight = 0;
    private int offsetY = 0;
    private int panelLeft;
    private int panelTop;
    private int columnWidth;
    private int pageCount;
    private int columns;
    private Item selectedItem = null;
    private int pageOffset = 0;
    private int slotsPerRow;
    private int rowHeight;
    private int contentY;
    private int contentX;
    /**
     * Maps slots 0 to 8 to their slot type; command 0 uses it only when the selected slot holds no
     * item.
     */
    private byte[] slotTypes = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8};

    static {
        Static.regClass(32);
        cinitclone();
    }

    public static void cinitclone() {
        slotCount = 10;
    }

    /**
     * Cell size starts at the default, takes the touch preset (32 or 28), is capped at areaHeight
     * / 6 + 1, is raised to 23 on small touch layouts and is finally made odd. For example,
     * areaHeight 180 caps 32 to 31, which stays odd; a size of 28 would become 27.
     */
    public QuestMenu(String title) {
        super.title = title;
        if (Game.touchMode) {
            super.selection = -1;
        } else {
            super.selection = 0;
        }

        super.cellSize = defaultCellSize;
        if (Game.touchMode) {
            if (super.largeCells) {
                super.cellSize = 32;
            } else {
                super.cellSize = 28;
            }
        }

        // Width is split into fifths: the slot columns sit in the outer fifths and the stat panel
        // spans the middle three.
        this.panelHeight = areaHeight / 3;
        this.columnWidth = areaWidth / 5;
        this.textHeight = Game.lineHeight;
        int inset;
        inset = padding;
        if (super.cellSize > areaHeight / 6 + 1) {
            super.cellSize = areaHeight / 6 + 1;
        }

        // Small touch cells are raised to 23 unless the layout is large with a screen under 240
        // high; offsetY then lifts the slots by 3.
        if (Game.touchMode && super.cellSize < 23 && (!Game.isLargeLayout() || GameCanvas.screenHeight >= 240)) {
            super.cellSize = 23;
            this.offsetY = 3;
        }

        if (super.cellSize % 2 == 0) {
            --super.cellSize;
        }

        this.rowHeight = Game.lineHeight;
        // Compact mode uses a smaller inset and rows 4 px shorter than a text line.
        if (Game.compactMode) {
            inset = 2;
            this.rowHeight = Game.lineHeight - 4;
            this.offsetY = 2;
        }

        this.contentX = areaX + inset;
        this.contentY = areaY + (this.panelHeight << 1) + inset;
        slotCount = 10;
        // Rows per text column in the bottom panel. pageCount is the number of text columns,
        // rounded up: 7 lines in 3 rows give 6 / 3 + 1 = 3, and an empty chatLines gives -1 / 3 +
        // 1 = 1, since Java truncates toward zero.
        this.slotsPerRow = this.panelHeight / this.rowHeight;
        this.pageCount = (Player.chatLines.length - 1) / this.slotsPerRow + 1;
        if (this.pageCount <= 0) {
            this.pageCount = 1;
        }

        this.columns = 2;
        int visibleSlots = slotCount;
        if (visibleSlots > 8) {
            visibleSlots = 8;
        }

        // Centres four cell rows (at most 8 slots, so (8 + 1) / 2 - 1 = 3 steps) in the top two
        // thirds. Example: panelHeight 100 and cellSize 27 give areaY + (200 - 81) / 2 - 2 = areaY
        // + 57.
        this.panelTop = areaY + ((this.panelHeight << 1) - ((visibleSlots + 1) / 2 - 1) * super.cellSize) / 2 - 2;
        this.panelLeft = areaX + this.columnWidth / 2 - super.cellSize / 2;
        super.layoutMode = 1;
        slotPositions = ArrayUtil.createMatrix(slotCount, 2);

        // Slots 8 and 9 sit beside the two columns, the rest form a two-column grid.
        for (int slot = 0; slot < slotPositions.length; ++slot) {
            if (slot == 8) {
                // Slot 8 stays in the left column (8 % 2 = 0) but moves 5/4 cell right, and slot 9
                // stays in the right column but moves 5/4 cell left. Both sit 2.75 rows down, just
                // above row 3, between the columns.
                slotPositions[slot][0] = this.panelLeft + slot % 2 * ((this.columnWidth << 2) + 3) + super.cellSize * 5 / 4;
                slotPositions[slot][1] = this.panelTop - super.cellSize / 2 + slot / 2 * super.cellSize - super.cellSize * 5 / 4 - this.offsetY;
            } else if (slot == 9) {
                slotPositions[slot][0] = this.panelLeft + slot % 2 * ((this.columnWidth << 2) + 3) - super.cellSize * 5 / 4;
                slotPositions[slot][1] = this.panelTop - super.cellSize / 2 + slot / 2 * super.cellSize - super.cellSize * 5 / 4 - this.offsetY;
            } else {
                // Even slots go left, odd slots right at four fifths plus 3 px, in row slot / 2.
                // Example with columnWidth 48 and cellSize 27: slot 3 is at panelLeft + 195 and
                // panelTop - 13 + 27 - offsetY.
                slotPositions[slot][0] = this.panelLeft + slot % 2 * ((this.columnWidth << 2) + 3);
                slotPositions[slot][1] = this.panelTop - super.cellSize / 2 + slot / 2 * super.cellSize - this.offsetY;
            }
        }

        // Equip (command 0) and options (command 1) pass through bindKey with keys 0 and 1; the
        // clear-all entry (command 3) only appears in the options menu.
        this.equipButton = new MenuItem(Strings.equipText, 0, this);
        this.equipButton = bindKey(this.equipButton, 0);
        this.useButton = new MenuItem(Strings.optionsText, 1, this);
        this.useButton = bindKey(this.useButton, 1);
        this.closeButton = new MenuItem(Strings.clearAllText, 3, this);
    }

    /**
     * Key mode starts on slot 0 with its equipped item, and touch mode with no slot chosen;
     * pageCount is recomputed from the current chatLines length with the constructor's formula.
     */
    public final void refreshSelection() {
        super.tooltipShown = false;
        if (Game.isKeyMode()) {
            super.selection = 0;
            this.selectedItem = (Item) ((Actor) GameScreen.gameState).equipment.get(super.selection + "");
        } else {
            super.selection = -1;
            this.selectedItem = null;
        }

        super.rightCommand = this.equipButton;
        this.pageCount = (Player.chatLines.length - 1) / this.slotsPerRow + 1;
        if (this.pageCount <= 0) {
            this.pageCount = 1;
        }

        super.centerCommand = this.useButton;
    }

    public final void onCommand(int commandId, int argument) {
        int index;
        Item item;
        int position;
        byte slotType;
        ObjectList candidates;
        int size;
        int side;
        int slotX;
        MenuPopup popup;
        switch (commandId) {
            case 0:
                if (super.selection < 0) {
                    return;
                }

                candidates = new ObjectList();
                // An item already in the slot supplies the type through its ownerSerial; an empty
                // slot falls back to slotTypes.
                slotType = this.selectedItem != null ? this.selectedItem.ownerSerial : this.slotTypes[super.selection];
                if (this.selectedItem != null) {
                    slotType = this.selectedItem.ownerSerial;
                }

                for (index = 0; index < Player.inventory.size(); ++index) {
                    // Candidates are category 3 inventory items of that slot type whose bindType
                    // is 0 or the player's jobId.
                    if ((item = (Item) Player.inventory.elementAt(index)).category == 3 && item.ownerSerial == slotType && (item.bindType == 0 || item.bindType == ((Actor) GameScreen.gameState).jobId)) {
                        candidates.addElement(item);
                    }
                }

                // With no fitting item, only a notice is shown and no popup opens.
                if (candidates.size() == 0) {
                    Game.showNotice(Strings.noItemsText);
                    return;
                }

                slotX = slotPositions[super.selection][0];
                position = slotPositions[super.selection][1] + Align.popupOffset / 2;
                size = super.cellSize;
                side = 0;
                // Left-column (even) slots use anchor 2 and open the popup on their right;
                // right-column slots use 0 and open it on their left.
                if (super.selection % 2 == 0) {
                    side = 2;
                }

                popup = new MenuPopup();
                popup.anchor = side;
                popup.items = candidates;
                if (popup.items != null && popup.items.size() != 0) {
                    ((PopupBase) popup).selectCommand = new MenuItem(Strings.selectText, -1, popup);
                    ((PopupBase) popup).selectCommand = bindKey(((PopupBase) popup).selectCommand, 2);
                    popup.backCommand = new MenuItem(Strings.backText, 3, popup);
                    popup.backCommand = bindKey(popup.backCommand, 0);
                    popup.popupWidth = size;
                    // One row per item, capped at five: 7 items at size 27 give 189, cut to 135,
                    // so the scroller's range is 189 - 135 = 54.
                    popup.popupHeight = popup.items.size() * size;
                    if (popup.popupHeight > size * 5) {
                        popup.popupHeight = size * 5;
                    }

                    popup.popupX = slotX + size + 2;
                    if (side == 0) {
                        popup.popupX = slotX - size - 4;
                    }

                    // Centred on position, then clamped between 2 px from the top and 2 px above
                    // the bottom bar.
                    popup.popupY = position - popup.popupHeight / 2;
                    if (popup.popupY < 2) {
                        popup.popupY = 2;
                    }

                    if (popup.popupY + popup.popupHeight + 2 > GameCanvas.screenHeight - Game.bottomBarHeight) {
                        popup.popupY = GameCanvas.screenHeight - popup.popupHeight - 2 - Game.bottomBarHeight;
                    }

                    popup.scroller = new DragScroller(popup.popupX, popup.popupY, popup.popupWidth, popup.popupHeight, 0, 0, popup.items.size() * size - popup.popupHeight, true);
                    popup.itemHeight = size;
                    // Key mode preselects row 0 and wires the soft keys to select and back; in
                    // touch mode no row is chosen.
                    if (Game.isKeyMode()) {
                        popup.selectedRow = 0;
                        popup.positionPopup();
                        popup.leftCommand = ((PopupBase) popup).selectCommand;
                        popup.rightCommand = popup.backCommand;
                        popup.leftTouchCommand = popup.leftCommand;
                        popup.rightTouchCommand = popup.backCommand;
                    } else {
                        popup.selectedRow = -1;
                    }
                }

                Game.showPopup(popup);
                break;
            case 1:
                ObjectList options = new ObjectList();

                // One entry per option name, each carrying command 2 with its index as the
                // argument, followed by the clear-all entry.
                for (position = 0; position < Strings.optionNames.length; ++position) {
                    options.addElement(new MenuItem(Strings.optionNames[position], 2, position, this));
                }

                options.addElement(this.closeButton);
                Game.currentScreen.showMenu(options, 2, Strings.optionsText);
                break;
            case 2:
                // Activates the set whose slotId matches the chosen index, or creates, activates
                // and adds one when none matches; both paths then refresh the states and the
                // display.
                for (index = 0; index < Player.uniformList.size(); ++index) {
                    EquipmentSet set;
                    if ((set = (EquipmentSet) Player.uniformList.elementAt(index)).slotId == argument) {
                        set.activate((byte) argument);
                        EquipmentSet.refreshStates(false);
                        Refresher.refresh();
                        return;
                    }
                }

                EquipmentSet newSet = new EquipmentSet();
                newSet.activate((byte) argument);
                Player.uniformList.addElement(newSet);
                EquipmentSet.refreshStates(false);
                Refresher.refresh();
                break;
            case 3:
                // Removes every set, then calls refreshStates with true, unlike command 2.
                Player.uniformList.removeAllElements();
                Refresher.refresh();
                EquipmentSet.refreshStates(true);
        }

    }

    /**
     * Draws, in order, the stat panel, the slots, the avatar, the bottom text panel and the
     * overlay, and finally the tooltip and the base selection drawing.
     */
    public final void paint(Painter painter) {
        int shift = 0;
        if (Game.compactMode) {
            shift = 3;
        }

        Assets.drawFrame(painter, areaX + areaWidth / 2 - this.columnWidth * 3 / 2 - shift, areaY + padding - this.offsetY, this.columnWidth * 3, (this.panelHeight << 1) - (padding << 1) + this.offsetY, (byte) 0, 3);
        int textX = areaX + areaWidth / 2 - this.columnWidth * 3 / 2 - shift + 3 + 14;
        int textY = areaY + padding + 4 - this.offsetY;
        Assets.statIcons.paintFrame(2, textX - 8, textY + 5, 0, 3, painter);
        // The animated counter shows while it has an amount left and counterTicks has reached 60;
        // otherwise the plain current/max text shows. MP and SP follow the same rule.
        if (Align.hpCounter.remaining > 0 && Align.counterTicks >= 60) {
            Align.hpCounter.paint(painter, Fonts.number, textX, textY, 0);
        } else {
            Fonts.normal.drawString(painter, Player.hp + "/" + Player.maxHp, textX, textY, 0);
        }

        Assets.statIcons.paintFrame(4, textX - 8, textY + this.textHeight + 5, 0, 3, painter);
        if (Align.mpCounter.remaining > 0 && Align.counterTicks >= 60) {
            Align.mpCounter.paint(painter, Fonts.number, textX, textY + this.textHeight, 0);
        } else {
            Fonts.normal.drawString(painter, Player.mp + "/" + Player.maxMp, textX, textY + this.textHeight, 0);
        }

        Assets.statIcons.paintFrame(3, textX - 8, textY + (this.textHeight << 1) + 5, 0, 3, painter);
        if (Align.spCounter.remaining > 0 && Align.counterTicks >= 60) {
            Align.spCounter.paint(painter, Fonts.number, textX, textY + (this.textHeight << 1), 0);
        } else {
            Fonts.normal.drawString(painter, Player.sp + "/" + Player.maxSp, textX, textY + (this.textHeight << 1), 0);
        }

        Assets.statIcons.paintFrame(6, textX - 8, textY + this.textHeight * 3 + 5, 0, 3, painter);
        // Time has no plain value, so it reads 00:00 once its counter has nothing left.
        if (Align.timeCounter.remaining <= 0) {
            Fonts.normal.drawString(painter, "00:00", textX, textY + this.textHeight * 3, 0);
        } else {
            Align.timeCounter.paint(painter, Fonts.number, textX, textY + this.textHeight * 3, 0);
        }

        Assets.statIcons.paintFrame(5, textX - 8, textY + 5 + (this.textHeight << 2), 0, 3, painter);
        Fonts.normal.drawString(painter, GameScreen.gameState.money + "", textX, textY + (this.textHeight << 2), 0);

        for (int slot = 0; slot < slotCount; ++slot) {
            // Only slots 0 to 7 get a frame; slots 8 and 9 show just their icon.
            if (slot < 8) {
                Assets.drawFrame(painter, slotPositions[slot][0] - 1, slotPositions[slot][1] - 1, super.cellSize - 2, super.cellSize - 2, (byte) 0, 3);
            }

            Item equipped;
            if ((equipped = (Item) ((Actor) GameScreen.gameState).equipment.get(slot + "")) != null) {
                equipped.paintIcon(painter, slotPositions[slot][0] + super.cellSize / 2 - 1, slotPositions[slot][1] + super.cellSize / 2 - 1, super.cellSize - 3);
                equipped.paintIconFrame(painter, slotPositions[slot][0] + super.cellSize / 2 - 1, slotPositions[slot][1] + super.cellSize / 2 - 1, super.cellSize, 1);
            } else if (Assets.slotIcons != null) {
                Assets.slotIcons.paintFrame(slot, slotPositions[slot][0] + super.cellSize / 2 - 1, slotPositions[slot][1] + super.cellSize / 2 - 1, 0, 3, painter);
            }

            if (super.selection == slot && NavigableScreen.isFocused((byte) 1)) {
                // -1 sets every colour bit, giving white; two nested outlines mark the selected
                // slot while this region has focus.
                painter.setColor(-1);
                painter.drawRect(slotPositions[slot][0], slotPositions[slot][1], super.cellSize - 4, super.cellSize - 4);
                painter.drawRect(slotPositions[slot][0] + 1, slotPositions[slot][1] + 1, super.cellSize - 6, super.cellSize - 6);
            }
        }

        painter.drawImage(Actor.portraitFrame, areaX + areaWidth / 5 * 3 + 1 - shift, areaY + this.panelHeight + GameScreen.gameState.height / 4, 3);
        GameScreen.gameState.paintAvatar(painter, areaX + areaWidth / 5 * 3 - shift, areaY + this.panelHeight + GameScreen.gameState.height / 4, true);
        Assets.drawFrame(painter, areaX, areaY + (this.panelHeight << 1), areaWidth, this.panelHeight - padding, (byte) 0, 4);
        // Label and value side by side need normal mode and, unless the layout is large, a row
        // count other than 2.
        if (!Game.compactMode && (this.slotsPerRow != 2 || Game.isLargeLayout())) {
            for (int line = 0; line < Player.chatLines.length; ++line) {
                Fonts.bold.drawString(painter, Strings.statLabels[line], this.contentX + line / this.slotsPerRow * areaWidth / this.pageCount, this.contentY + line % this.slotsPerRow * this.rowHeight, 0);
                Fonts.normal.drawString(painter, Player.chatLines[line] + "", this.contentX + line / this.slotsPerRow * areaWidth / this.pageCount + 25, this.contentY + line % this.slotsPerRow * this.rowHeight, 0);
            }
        } else {
            // Without room for both, label and value take turns.
            for (int line = 0; line < Player.chatLines.length; ++line) {
                // The label shows for 20 of every 60 frames and the value for the other 40.
                if (Game.frameCount % 60 < 20) {
                    Fonts.normal.drawString(painter, Strings.statLabels[line], this.contentX + line / this.slotsPerRow * areaWidth / this.pageCount, this.contentY + line % this.slotsPerRow * this.rowHeight, 0);
                } else {
                    Fonts.normal.drawString(painter, Player.chatLines[line] + "", this.contentX + line / this.slotsPerRow * areaWidth / this.pageCount, this.contentY + line % this.slotsPerRow * this.rowHeight, 0);
                }
            }
        }

        Game.paintOverlay(painter);
        // The tooltip and base drawing appear only when this region has focus, no menu or popup is
        // open, and a slot is chosen.
        if (NavigableScreen.isFocused((byte) 1) && !Game.currentScreen.menuVisible && Game.activePopup == null && super.selection >= 0) {
            if (super.tooltipShown && this.selectedItem != null) {
                drawItemInfo(painter, this.selectedItem, null, (byte) 0, tooltipX, tooltipY, false, GameScreen.gameState, 0);
            }

            super.paint(painter);
        }
    }

    /**
     * On leaving, an open item tooltip is closed and the stat counters are reset.
     */
    public final void onLeave() {
        if (this.selectedItem != null) {
            closeTooltip();
        }

        Align.resetCounters();
    }

    /**
     * Keys 0 and 2 move within a row, and keys 1 and 3 move between rows by the column count. Slot
     * 8 steps left to 6 and slot 9 steps right to 7. Key 0 on slot 0, 2, 4 or 6 hands focus to
     * region 0 instead of moving.
     */
    public final void moveCursor() {
        boolean moved = false;
        int previous;
        previous = super.selection;
        if (Game.isKeyDown(0)) {
            if (super.selection == 8) {
                super.selection = 6;
            } else if (super.selection % this.columns == 0) {
                NavigableScreen.moveFocus((byte) 0);
            } else {
                --super.selection;
            }

            Game.clearKey(0);
            moved = true;
        } else if (Game.isKeyDown(2)) {
            if (super.selection == 9) {
                super.selection = 7;
            } else {
                ++super.selection;
            }

            Game.clearKey(2);
            moved = true;
        } else if (Game.isKeyDown(1)) {
            // Up stops at the first row; down only moves while selection is below 8.
            if (super.selection >= this.columns) {
                super.selection -= this.columns;
            }

            Game.clearKey(1);
            moved = true;
        } else if (Game.isKeyDown(3)) {
            if (super.selection < slotCount - this.columns) {
                super.selection += this.columns;
            }

            Game.clearKey(3);
            moved = true;
        }

        if (moved) {
            super.tooltipShown = false;
            super.selection = Assets.wrapIndex(super.selection, slotCount - 1, false);
            // Slots 8 and 9 can only be selected while something is equipped there.
            if (super.selection == 8) {
                Item equipped;
                // An empty 8 swaps to a filled 9 and the reverse. If both are empty, the move is
                // undone and the method returns before super.moveCursor. Example: right from 7
                // gives 8, and with only 9 filled the cursor lands on 9.
                if ((equipped = (Item) ((Actor) GameScreen.gameState).equipment.get(super.selection + "")) == null) {
                    if ((equipped = (Item) ((Actor) GameScreen.gameState).equipment.get("9")) == null) {
                        super.selection = previous;
                        return;
                    }

                    super.selection = 9;
                }
            } else if (super.selection == 9) {
                Item equipped;
                if ((equipped = (Item) ((Actor) GameScreen.gameState).equipment.get(super.selection + "")) == null) {
                    if ((equipped = (Item) ((Actor) GameScreen.gameState).equipment.get("8")) == null) {
                        super.selection = previous;
                        return;
                    }

                    super.selection = 8;
                }
            }

            this.selectedItem = (Item) ((Actor) GameScreen.gameState).equipment.get(super.selection + "");
        }

        super.moveCursor();
    }

    /**
     * The first slot whose box, shifted 2 px up and left, holds the pointer decides. A tap on an
     * empty 8 or 9 is consumed without selecting, a second tap on the selected slot runs equip,
     * and any other slot becomes selected. A tap that hits no slot leaves pointerPending for
     * super.handleTouch.
     */
    public final void handleTouch() {
        if (Game.isPointerIn(areaX, areaY, areaWidth, areaHeight)) {
            int slot = 0;

            while (true) {
                if (slot < slotCount) {
                    if (!Game.isPointerIn(slotPositions[slot][0] - 2, slotPositions[slot][1] - 2, super.cellSize, super.cellSize)) {
                        ++slot;
                        continue;
                    }

                    Item equipped;
                    if ((slot == 8 || slot == 9) && (equipped = (Item) ((Actor) GameScreen.gameState).equipment.get(slot + "")) == null) {
                        Game.pointerPending = false;
                        break;
                    }

                    if (slot == super.selection) {
                        this.equipButton.activate();
                    } else {
                        super.selection = slot;
                        this.selectedItem = (Item) ((Actor) GameScreen.gameState).equipment.get(super.selection + "");
                        super.rightCommand = this.equipButton;
                        super.rightTouchCommand = super.rightCommand;
                        super.tooltipShown = false;
                    }

                    Game.pointerPending = false;
                }
                break;
            }
        }

        super.handleTouch();
    }

    /**
     * Screens at least 400 wide place the tooltip at the area's left margin, level with the slot.
     * Narrower screens place it below the slot, offset by half the panel width: right of
     * left-column slots and left of right-column ones.
     */
    public final void drawTooltip() {
        if (GameCanvas.screenWidth >= 400) {
            placeTooltip(this.selectedItem, areaX + tooltipMargin, slotPositions[super.selection][1] + 1);
        } else if (super.selection % 2 == 0) {
            placeTooltip(this.selectedItem, slotPositions[super.selection][0] + super.cellSize + this.selectedItem.panelWidth / 2 + 2, slotPositions[super.selection][1] + super.cellSize);
        } else {
            placeTooltip(this.selectedItem, slotPositions[super.selection][0] - this.selectedItem.panelWidth / 2 - 6, slotPositions[super.selection][1] + super.cellSize);
        }

    }

    /**
     * Picks up a different item now equipped in the selected slot and hides the stale tooltip;
     * nothing changes when the slot is empty or no item was selected.
     */
    public final void syncSelection() {
        Item equipped;
        if ((equipped = (Item) ((Actor) GameScreen.gameState).equipment.get(super.selection + "")) != null && this.selectedItem != null && equipped != this.selectedItem) {
            this.selectedItem = equipped;
            super.tooltipShown = false;
        }

    }

    public static void clears() {
        slotCount = 0;
        slotPositions = null;
    }
}
