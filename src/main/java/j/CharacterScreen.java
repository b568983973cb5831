/*
 * Shows the player's equipment screen: ten equipment slots placed around the player figure, a
 * frame of HP, MP, energy, buff-timer and points values, and a bottom band of stats. The
 * constructor computes every layout value once and fills the shared static slotPositions table.
 * draw, handleKeys, handlePointer, placeTooltip and onAction all read that table by slot index.
 * Equipment is looked up in the player's equipment map under the slot index written as a decimal
 * string, such as "3". Selection moves by keys or taps, action 0 opens an ItemPicker of matching
 * items beside the selected slot, and actions 1 to 3 manage the auto settings menu.
 */
package j;

public final class CharacterScreen extends GameScreen {
    /**
     * Screen height split into thirds: the top two thirds hold the slot grid and figure, the
     * bottom third the stats; e.g. height 240 gives 80.
     */
    private int rowHeight;
    /**
     * A fifth of the screen width; the two slot columns are set four of these apart.
     */
    private int cellSize;
    /**
     * Stat rows per column in the bottom band, rowHeight divided by cellHeight; e.g. 80 / 16 gives
     * 5.
     */
    private int columns;
    /**
     * Slots per grid row; handleKeys moves up or down by this amount.
     */
    private int stepSize;
    /**
     * Number of stat columns, the ceiling of the stat count over columns.
     */
    private int pageCount;
    /**
     * Shared by all instances; clears sets it to 0 until the next constructor sets it to 10 again.
     */
    public static int slotCount;
    private int gridTop;
    private int gridLeft;
    private int textX;
    private int textY;

    /**
     * Height of one stat row: the font line height, or four less in compact layout.
     */
    private int cellHeight;

    private int pageIndex;
    /**
     * Item in the selected slot, or null when the slot is empty or nothing is selected; kept in
     * step with selected by refresh, handleKeys, handlePointer and syncSelection.
     */
    private Item selectedItem;

    private Command listButton;

    private Command pageButton;
    private Command extraButton;

    /**
     * Top-left corner of each slot as {x, y}, indexed by slot number; rebuilt by every constructor
     * and nulled by clears.
     */
    public static int[][] slotPositions;
    private int lineSpacing;
    /**
     * Extra upward shift of the slot grid and the stat frame, set by the touch minimum size or by
     * compact layout.
     */
    private int yOffset;
    /**
     * Maps a slot index to the slotType that items for it must have, used when the slot is empty.
     */
    private byte[] keyMap;

    static {
        Static.regClass(32);
        cinitclone();
    }

    /**
     * Runs at class load; clears later sets the count to 0 and each constructor back to 10.
     */
    public static void cinitclone() {
        slotCount = 10;
    }

    public CharacterScreen(String title) {
        this.pageIndex = 0;
        this.selectedItem = null;

        this.lineSpacing = 0;
        this.yOffset = 0;
        // Element 0 keeps its default 0, so the table maps each slot 0 to 8 to its own index.
        byte[] arrby = new byte[9];
        arrby[1] = 1;
        arrby[2] = 2;
        arrby[3] = 3;
        arrby[4] = 4;
        arrby[5] = 5;
        arrby[6] = 6;
        arrby[7] = 7;
        arrby[8] = 8;
        this.keyMap = arrby;
        super.title = title;
        // In touch mode nothing is selected until a slot is tapped; with keys the first slot
        // starts selected.
        if (GameCanvas.touchMode) {
            selected = -1;
        } else {
            selected = 0;
        }


        this.slotSize = GameScreen.defaultSlotSize;

        if (GameCanvas.touchMode) {
            if (super.largeScreen) {
                this.slotSize = 32;
            } else {
                this.slotSize = 28;
            }
        }

        this.rowHeight = this.height / 3;

        this.cellSize = this.width / 5;

        this.lineSpacing = GameCanvas.lineHeight;

        int grid_x = this.titleHeight;

        // Slot size is capped at a sixth of the height plus one; e.g. height 200 caps it at 34.
        if (this.slotSize > this.height / 6 + 1) {
            this.slotSize = this.height / 6 + 1;
        }
        // In touch mode slots are raised to at least 23 pixels, except on a compact screen under
        // 240 pixels high, and the grid moves up 3.
        if (GameCanvas.touchMode && (this.slotSize < 23) && (!GameCanvas.isCompactScreen() || (ScreenInfo.height >= 240))) {
            this.slotSize = 23;
            this.yOffset = 3;
        }
        // An even size drops to odd, e.g. 28 becomes 27.
        if (this.slotSize % 2 == 0) {
            this.slotSize -= 1;
        }

        this.cellHeight = GameCanvas.lineHeight;
        if (GameCanvas.compactLayout) {
            grid_x = 2;
            this.cellHeight = (GameCanvas.lineHeight - 4);
            this.yOffset = 2;
        }

        // Stat text starts in the bottom band, grid_x in from the left edge and grid_x below the
        // band top at twice rowHeight.
        this.textX = x + grid_x;
        this.textY = y + (this.rowHeight << 1) + grid_x;

        slotCount = 10;
        this.columns = (this.rowHeight / this.cellHeight);
        // Ceiling division: 7 stats at 5 rows per column give 6 / 5 + 1 = 2 columns; an empty stat
        // list gives -1 / 5 + 1 = 1, since Java division truncates toward zero.
        this.pageCount = ((GameData.statValues.length - 1) / this.columns + 1);
        if (this.pageCount <= 0) {
            this.pageCount = 1;
        }

        this.stepSize = 2;
        // Only eight slots form the two-by-four grid, so at most 8 count for vertical centring.
        int gridRows = slotCount;
        if (gridRows > 8) {
            gridRows = 8;
        }
        // Centres the four slot rows in the top two thirds: with 8 slots, (8 + 1) / 2 - 1 = 3, so
        // rowHeight 80 and slotSize 27 give y + (160 - 81) / 2 - 2 = y + 37.
        this.gridTop = (y + ((this.rowHeight << 1) - ((gridRows + 1) / 2 - 1) * this.slotSize) / 2 - 2);

        // The left slot column is centred in the first fifth of the width.
        this.gridLeft = (x + this.cellSize / 2 - this.slotSize / 2);

        this.layoutMode = 1;

        // Slots 0 to 7 go two per row: even indexes in the left column, odd ones in the right
        // column four cells plus 3 pixels further right, each row slotSize lower, starting half a
        // slot above gridTop.
        slotPositions = ArrayUtil.newIntArray2D(slotCount, 2);
        // Slots 8 and 9 sit above the two columns of the main grid.
        for (int i = 0; i < slotPositions.length; i++) {
            // Slots 8 and 9 start from row i / 2 = 4, then rise by slotSize * 5 / 4 (33 for size
            // 27); slot 8 moves that far right of the left column and slot 9 that far left of the
            // right column.
            if (i == 8) {
                slotPositions[i][0] = (this.gridLeft + i % 2 * ((this.cellSize << 2) + 3) + this.slotSize * 5 / 4);

                slotPositions[i][1] = (this.gridTop - this.slotSize / 2 + i / 2 * this.slotSize - this.slotSize * 5 / 4 - this.yOffset);
            } else if (i == 9) {
                slotPositions[i][0] = (this.gridLeft + i % 2 * ((this.cellSize << 2) + 3) - this.slotSize * 5 / 4);

                slotPositions[i][1] = (this.gridTop - this.slotSize / 2 + i / 2 * this.slotSize - this.slotSize * 5 / 4 - this.yOffset);
            } else {
                slotPositions[i][0] = (this.gridLeft + i % 2 * ((this.cellSize << 2) + 3));

                slotPositions[i][1] = (this.gridTop - this.slotSize / 2 + i / 2 * this.slotSize - this.yOffset);
            }
        }
        // listButton fires action 0 (item picker) and pageButton action 1 (auto menu); extraButton
        // fires action 3 and is only added to that menu, not attached as a softkey.
        this.listButton = new Command(Text.textChange, 0, this);
        this.listButton = Widget.attach(this.listButton, 0);
        this.pageButton = new Command(Text.textAuto, 1, this);
        this.pageButton = Widget.attach(this.pageButton, 1);
        this.extraButton = new Command(Text.textReset, 3, this);
    }

    /**
     * Resets the screen each time it is shown: key navigation selects slot 0 and its item, touch
     * clears the selection, the softkeys are rebound, and pageCount is recomputed because the stat
     * list length may have changed.
     */
    public final void refresh() {
        this.dirty = false;

        if (GameCanvas.keyNavigation()) {
            this.selected = 0;
            this.selectedItem = ((Item) ((Actor) World.player).equipment.get(new StringBuffer().append(this.selected).toString()));
        } else {
            this.selected = -1;
            this.selectedItem = null;
        }

        this.centerCommand = this.listButton;
        this.pageCount = ((GameData.statValues.length - 1) / this.columns + 1);
        if (this.pageCount <= 0) {
            this.pageCount = 1;
        }
        this.leftCommand = this.pageButton;
    }

    /**
     * Dispatches commands: 0 opens the item picker for the selected slot, 1 opens the auto menu, 2
     * adds or reapplies the auto setting of type arg, and 3 removes all auto settings.
     */
    public final void onAction(int id, int arg) {
        switch (id) {
            case 0: {
                // No picker while nothing is selected, as in touch mode before the first tap.
                if (this.selected < 0) return;

                CharacterScreen self = this;
                ObjList list = new ObjList();
                byte kk;
                // A filled slot is matched by its item's slotType, an empty one through keyMap.
                if (self.selectedItem != null) {
                    kk = self.selectedItem.slotType;
                } else {
                    kk = self.keyMap[self.selected];
                }
                // Candidates are items of category 3 with the wanted slotType whose classId is 0
                // or the player's class.
                for (int j = 0; j < GameData.items.size(); j++) {
                    Item item = (Item) GameData.items.get(j);
                    if ((item.category == 3) &&
                            (item.slotType == kk) &&
                            ((item.classId == 0) || (item.classId == ((Actor) World.player).classId))) {
                        list.add(item);
                    }
                }
                ObjList pbs = list;
                if (list.size() == 0) {
                    GameCanvas.showAlert(Text.textNoItems);
                    return;
                }

                ItemPicker popup = new ItemPicker();
                ItemPicker self2 = popup;
                int px = slotPositions[this.selected][0];
                int py = slotPositions[this.selected][1] + GameScreen.itemRowHeight / 2;
                int ph = this.slotSize;
                // Even slots sit in the left column, so the picker opens to their right (side 2);
                // odd slots open it to their left (side 0).
                int side = this.selected % 2 == 0 ? 2 : 0;

                int pw = ph;
                int pj = py;
                int pk = px;
                ObjList list2 = pbs;
                ItemPicker self3 = popup;
                popup.anchorSide = side;
                self3.items = list2;
                if ((self3.items != null) && (self3.items.size() != 0)) {
                    ((Popup) self3).closeCommand = new Command(Text.textClose, -1, self3);
                    ((Popup) self3).closeCommand = Widget.attach(((Popup) self3).closeCommand, 2);

                    self3.selectCommand = new Command(Text.textChoose, 3, self3);
                    self3.selectCommand = Widget.attach(self3.selectCommand, 0);
                    self3.itemWidth = pw;
                    // At most five rows show; e.g. 8 items at size 27 give 216, capped to 135, and
                    // the scroller range below becomes 216 - 135 = 81.
                    self3.popupHeight = (self3.items.size() * pw);
                    if (self3.popupHeight > pw * 5) {
                        self3.popupHeight = (pw * 5);
                    }
                    self3.popupX = (pk + pw + 2);
                    if (side == 0) {
                        self3.popupX = (pk - pw - 4);
                    }
                    self3.popupY = (pj - self3.popupHeight / 2);
                    // The picker stays 2 pixels inside the top and above the softkey bar; the
                    // bottom clamp runs last, so it wins when both apply.
                    if (self3.popupY < 2) {
                        self3.popupY = 2;
                    }
                    if (self3.popupY + self3.popupHeight + 2 > ScreenInfo.height - GameCanvas.softkeyHeight) {
                        self3.popupY = (ScreenInfo.height - self3.popupHeight - 2 - GameCanvas.softkeyHeight);
                    }
                    self3.scroller = new Scroller(self3.popupX, self3.popupY, self3.itemWidth, self3.popupHeight, 0, 0, self3.items.size() * pw - self3.popupHeight, true);

                    self3.rowHeight = pw;
                    // With key navigation the first row is preselected and close and choose go to
                    // the softkeys; in touch mode no row starts selected.
                    if (GameCanvas.keyNavigation()) {
                        self3.selectedIndex = 0;
                        self3.updateSelection();
                        self3.rightCommand = ((Popup) self3).closeCommand;
                        self3.centerCommand = self3.selectCommand;
                        self3.rightTouchCommand = self3.rightCommand;
                        self3.centerTouchCommand = self3.selectCommand;
                    } else {
                        self3.selectedIndex = -1;
                    }
                }

                GameCanvas.showPopup(self2);

                return;
            }
            case 1: {
                ObjList list = new ObjList();
                // One command per auto label, each firing action 2 with its index as arg, followed
                // by the reset command.
                for (int i = 0; i < Text.autoLabels.length; i++) {
                    list.add(new Command(Text.autoLabels[i], 2, i, this));
                }
                list.add(this.extraButton);
                GameCanvas.currentScreen.openMenu(list, 2, Text.textAuto);
                return;
            }

            case 2:
                // A setting of the same type is set again and reapplied instead of being
                // duplicated; otherwise a new one is appended. Both paths apply the settings
                // before saving them.
                for (int i = 0; i < GameData.autoSettings.size(); i++) {
                    AutoSetting cl = (AutoSetting) GameData.autoSettings.get(i);
                    if (cl.type == arg) {
                        cl.setType((byte) arg);
                        AutoSetting.applyAll(false);
                        Storage.saveSettings();
                        return;
                    }
                }

                AutoSetting cl;
                (cl = new AutoSetting()).setType((byte) arg);
                GameData.autoSettings.add(cl);
                AutoSetting.applyAll(false);
                Storage.saveSettings();
                return;
            case 3:
                // The list is emptied and saved before applyAll runs with true.
                GameData.autoSettings.clear();
                Storage.saveSettings();
                AutoSetting.applyAll(true);
                break;
        }
    }

    public final void draw(GraphicsContext g) {
        // Compact layout shifts the stat frame, shadow and figure 3 pixels left.
        int kungShift = 0;
        if (GameCanvas.compactLayout) {
            kungShift = 3;
        }

        // The stat frame spans the middle three fifths of the width, from the title bar down to
        // twice rowHeight, less two title heights.
        Widget.drawFrame(g, x + this.width / 2 - this.cellSize * 3 / 2 - kungShift, y + this.titleHeight - this.yOffset, this.cellSize * 3, (this.rowHeight << 1) - (this.titleHeight << 1) + this.yOffset, (byte) 0, 3);

        // Values start 17 pixels inside the frame; each icon is painted 8 pixels left of its value
        // and 5 lower.
        int ix = x + this.width / 2 - this.cellSize * 3 / 2 - kungShift + 3;
        ix += 14;
        int iy = y + this.titleHeight + 4 - this.yOffset;
        // While a timer runs (after a short delay) its countdown replaces the value.
        Widget.statIcons.paint(2, ix - 8, iy + 5, 0, 3, g);
        if ((GameScreen.hpTimer.remaining > 0) && (GameScreen.tickCount >= 60)) {
            GameScreen.hpTimer.drawTime(g, TextUtil.digitFont, ix, iy, 0);
        } else {
            TextUtil.normalFont.drawString(g, new StringBuffer(String.valueOf(GameData.hp)).append("/").append(GameData.maxHp).toString(), ix, iy, 0);
        }
        Widget.statIcons.paint(4, ix - 8, iy + this.lineSpacing + 5, 0, 3, g);
        if ((GameScreen.mpTimer.remaining > 0) && (GameScreen.tickCount >= 60)) {
            GameScreen.mpTimer.drawTime(g, TextUtil.digitFont, ix, iy + this.lineSpacing, 0);
        } else {
            TextUtil.normalFont.drawString(g, new StringBuffer(String.valueOf(GameData.mp)).append("/").append(GameData.maxMp).toString(), ix, iy + this.lineSpacing, 0);
        }
        Widget.statIcons.paint(3, ix - 8, iy + (this.lineSpacing << 1) + 5, 0, 3, g);
        if ((GameScreen.energyTimer.remaining > 0) && (GameScreen.tickCount >= 60)) {
            GameScreen.energyTimer.drawTime(g, TextUtil.digitFont, ix, iy + (this.lineSpacing << 1), 0);
        } else {
            TextUtil.normalFont.drawString(g, new StringBuffer(String.valueOf(GameData.energy)).append("/").append(GameData.maxEnergy).toString(), ix, iy + (this.lineSpacing << 1), 0);
        }
        Widget.statIcons.paint(6, ix - 8, iy + this.lineSpacing * 3 + 5, 0, 3, g);
        // The buff line shows its countdown without the tick delay, and "00:00" when the timer is
        // idle.
        if (GameScreen.buffTimer.remaining > 0) {
            GameScreen.buffTimer.drawTime(g, TextUtil.digitFont, ix, iy + this.lineSpacing * 3, 0);
        } else {
            TextUtil.normalFont.drawString(g, "00:00", ix, iy + this.lineSpacing * 3, 0);
        }
        Widget.statIcons.paint(5, ix - 8, iy + 5 + (this.lineSpacing << 2), 0, 3, g);
        TextUtil.normalFont.drawString(g, new StringBuffer().append(World.player.points).toString(), ix, iy + (this.lineSpacing << 2), 0);

        // Only slots 0 to 7 get frames; slots 8 and 9 show just their item or slot icon.
        for (int i = 0; i < slotCount; i++) {
            if (i < 8) {
                Widget.drawFrame(g, slotPositions[i][0] - 1, slotPositions[i][1] - 1, this.slotSize - 2, this.slotSize - 2, (byte) 0, 3);
            }
            Item item;
            // An equipped item is drawn centred in its slot; an empty slot shows slot icon i when
            // that icon set is loaded.
            if ((item = (Item) ((Actor) World.player).equipment.get(new StringBuffer().append(i).toString())) != null) {
                item.drawIcon(g, slotPositions[i][0] + this.slotSize / 2 - 1, slotPositions[i][1] + this.slotSize / 2 - 1, this.slotSize - 3);
                item.drawIconBorder(g, slotPositions[i][0] + this.slotSize / 2 - 1, slotPositions[i][1] + this.slotSize / 2 - 1, this.slotSize, 1);
            } else if (Widget.slotIcons != null) {
                Widget.slotIcons.paint(i, slotPositions[i][0] + this.slotSize / 2 - 1, slotPositions[i][1] + this.slotSize / 2 - 1, 0, 3, g);
            }

            // The selected slot gets a double outline in color -1, only while focus area 1 holds
            // focus.
            if ((this.selected == i) &&
                    (FocusManager.hasFocus((byte) 1))) {
                g.setColor(-1);
                g.drawRect(slotPositions[i][0], slotPositions[i][1], this.slotSize - 4, this.slotSize - 4);
                g.drawRect(slotPositions[i][0] + 1, slotPositions[i][1] + 1, this.slotSize - 6, this.slotSize - 6);
            }
        }

        // Shadow and figure sit at three fifths of the width, a quarter of the player's height
        // below the band boundary.
        g.drawImage(Actor.shadowImage, x + this.width / 5 * 3 + 1 - kungShift, y + this.rowHeight + World.player.height / 4, 3);

        World.player.draw(g, x + this.width / 5 * 3 - kungShift, y + this.rowHeight + World.player.height / 4, true);

        Widget.drawFrame(g, x, y + (this.rowHeight << 1), this.width, this.rowHeight - this.titleHeight, (byte) 0, 4);


        // Without room for names and values side by side, they take turns.
        if ((GameCanvas.compactLayout) || ((this.columns == 2) && (!GameCanvas.isCompactScreen()))) {
            for (int i = 0; i < GameData.statValues.length; i++) {
                if (GameCanvas.frameCount % 60 < 20) {
                    // Stat i goes to column i / columns, spaced width / pageCount apart, at row i
                    // % columns; e.g. with 5 rows stat 6 is column 1, row 1. Names show for 20 of
                    // every 60 frames, values for the other 40.
                    TextUtil.normalFont.drawString(g, Text.statNames[i], this.textX + i / this.columns * this.width / this.pageCount, this.textY + i % this.columns * this.cellHeight, 0);
                } else {
                    TextUtil.normalFont.drawString(g, new StringBuffer().append(GameData.statValues[i]).toString(), this.textX + i / this.columns * this.width / this.pageCount, this.textY + i % this.columns * this.cellHeight, 0);
                }
            }
        } else {
            for (int i = 0; i < GameData.statValues.length; i++) {
                TextUtil.boldFont.drawString(g, Text.statNames[i], this.textX + i / this.columns * this.width / this.pageCount, this.textY + i % this.columns * this.cellHeight, 0);
                // Side by side, the value sits 25 pixels right of the bold name.
                TextUtil.normalFont.drawString(g, new StringBuffer().append(GameData.statValues[i]).toString(), this.textX + i / this.columns * this.width / this.pageCount + 25, this.textY + i % this.columns * this.cellHeight, 0);
            }
        }
        GameCanvas.paintOverlay(g);

        // Item detail and base drawing happen only with focus area 1 focused, no menu or popup
        // open and a slot selected.
        if ((FocusManager.hasFocus((byte) 1)) &&
                (!GameCanvas.currentScreen.menuVisible) && (GameCanvas.popup == null) && (selected >= 0)) {
            // Every selection change clears dirty, so the detail appears only after dirty is set
            // again.
            if ((this.dirty) && (this.selectedItem != null)) {

                drawItemDetail(g, this.selectedItem, null, (byte) 0, this.detailX, this.detailY, false, World.player, 0);
            }
            super.draw(g);
        }
    }

    public final void tick() {
        // The item detail ticks only while an item is selected; the stat timers tick on every
        // call.
        if (this.selectedItem != null) tickDetail();
        GameScreen.tickTimers();
    }

    public final void handleKeys() {
        int lastSel = this.selected;
        boolean flag = false;

        // Key 0: slot 8 goes to 6; a left-column slot (even index) hands focus to area 0 and keeps
        // selected; a right-column slot steps one left.
        if (GameCanvas.isKeyDown(0)) {
            if (this.selected == 8) {
                this.selected = 6;
            } else {
                if (this.selected % this.stepSize == 0) {
                    FocusManager.setFocus((byte) 0);
                } else {
                    this.selected -= 1;
                }
            }
            GameCanvas.clearKey(0);
            flag = true;
        } else if (GameCanvas.isKeyDown(2)) {
            if (this.selected == 9) {
                this.selected = 7;
            } else {
                this.selected += 1;
            }
            GameCanvas.clearKey(2);
            flag = true;
        } else if (GameCanvas.isKeyDown(1)) {
            if (this.selected >= this.stepSize) {
                this.selected -= this.stepSize;
            }
            GameCanvas.clearKey(1);
            flag = true;
        } else if (GameCanvas.isKeyDown(3)) {
            if (this.selected < slotCount - this.stepSize) {
                this.selected += this.stepSize;
            }
            GameCanvas.clearKey(3);
            flag = true;
        }

        if (flag) {
            this.dirty = false;

            // The result passes through Widget.clampIndex with slotCount - 1 as the upper bound.
            this.selected = Widget.clampIndex(this.selected, slotCount - 1, false);

            // Slots 8 and 9 can only be selected while they hold an item.
            if (this.selected == 8) {
                Item item;

                // An empty target swaps to the other extra slot when that one holds an item; with
                // both empty the old selection returns and the method ends before the base handler
                // runs. E.g. 7 plus key 2 gives 8, then 9 or back to 7.
                if ((item = (Item) ((Actor) World.player).equipment.get(new StringBuffer().append(this.selected).toString())) == null) {
                    Item item2;

                    if ((item2 = (Item) ((Actor) World.player).equipment.get("9")) != null) {
                        this.selected = 9;
                    } else {
                        this.selected = lastSel;
                        return;
                    }
                }
            } else if (this.selected == 9) {
                Item item;

                if ((item = (Item) ((Actor) World.player).equipment.get(new StringBuffer().append(this.selected).toString())) == null) {
                    Item item2;

                    if ((item2 = (Item) ((Actor) World.player).equipment.get("8")) != null) {
                        this.selected = 8;
                    } else {
                        this.selected = lastSel;
                        return;
                    }
                }
            }
            // Also reached after a focus hand-off, where selected stayed put.
            this.selectedItem = ((Item) ((Actor) World.player).equipment.get(new StringBuffer().append(this.selected).toString()));
        }

        super.handleKeys();
    }

    public final void handlePointer() {
        // Each slot's hit box starts 2 pixels up and left of its corner and is slotSize square.
        if (GameCanvas.isPointerIn(x, y, this.width, this.height)) {
            for (int i = 0; i < slotCount; i++) {
                if (GameCanvas.isPointerIn(slotPositions[i][0] - 2, slotPositions[i][1] - 2, this.slotSize, this.slotSize)) {
                    // Slots 8 and 9 react only when filled; a tap on an empty one is consumed and
                    // stops the loop without changing the selection.
                    if ((i != 8) && (i != 9) ||
                            ((Item) ((Actor) World.player).equipment.get(new StringBuffer().append(i).toString())) != null) {
                        // A first tap selects the slot and binds the list command; a second tap on
                        // the same slot runs it, opening the picker.
                        if (i != this.selected) {
                            this.selected = i;
                            this.selectedItem = ((Item) ((Actor) World.player).equipment.get(new StringBuffer().append(this.selected).toString()));
                            this.centerCommand = this.listButton;
                            this.centerTouchCommand = this.centerCommand;
                            this.dirty = false;
                        } else {
                            this.listButton.perform();
                        }
                        GameCanvas.pointerPending = false;
                        break;
                    }
                    GameCanvas.pointerPending = false;

                    break;
                }
            }
        }

        super.handlePointer();
    }

    public final void placeTooltip() {
        // From 400 pixels wide the detail sits at a fixed left margin level with the slot;
        // narrower screens place it one slot lower, right of left-column slots and left of
        // right-column ones. The branch reads selectedItem.width, so an item must be selected.
        if (ScreenInfo.width >= 400) {
            showItemDetail(this.selectedItem, x + GameScreen.detailMargin, slotPositions[this.selected][1] + 1);
        } else {
            if (this.selected % 2 == 0) {
                showItemDetail(this.selectedItem, slotPositions[this.selected][0] + this.slotSize + this.selectedItem.width / 2 + 2, slotPositions[this.selected][1] + this.slotSize);
            } else {
                showItemDetail(this.selectedItem, slotPositions[this.selected][0] - this.selectedItem.width / 2 - 6, slotPositions[this.selected][1] + this.slotSize);
            }
        }
    }

    public final void syncSelection() {
        Item item;
        // Follows an equipment change in the selected slot: a different item replaces selectedItem
        // and clears dirty. Nothing changes when the slot is empty or when no item was selected
        // before.
        if ((item = (Item) ((Actor) World.player).equipment.get(new StringBuffer().append(this.selected).toString())) != null) {
            if ((this.selectedItem == null) || (item == this.selectedItem)) return;
            this.selectedItem = item;
            this.dirty = false;
        }
    }

    public static void clears() {
        // With slotCount 0, the slot loops in draw and handlePointer run no times until a
        // constructor rebuilds both fields.
        slotCount = 0;
        slotPositions = null;
    }
}
