/*
 * Lists the player's skills that have grade ≥ 0 and type 1 in a scrolling left column and places
 * two item slots on the right. Keys or taps choose a row, which restarts a MarqueeScroll for a
 * long name. The upgrade action sends event 9 for the chosen row, and confirm sends event 12 for
 * the item in slot 0. onClose ticks the scroller, effects, layout and marquee. syncSkillData
 * copies usage and flags from Player.skills back into the listed copy of slot 0's item.
 */
package game10;

public final class UpgradeSkillScreen extends BaseWindow {
    
    private ObjectList skills = new ObjectList("ScreenUpgradeSkillDevil.vecSkill");

    /**
     * Rendering, scroll limits, key scrolling and touch hit tests all use this same row pitch.
     */
    private int rowHeight = 34;
    private int listPadding = 5;
    /**
     * Replaced at the end of the constructor by one sized from the final column width.
     */
    private MarqueeScroll scrollText = new MarqueeScroll(0);
    public static UpgradeSkillScreen instance;

    static {
        Static.regClass(53);
        cinitclone();
    }

    public UpgradeSkillScreen() {
        this.padding = 9;
        this.title = Strings.title;
        
        this.animState = 0;
        this.cellGap = 10;
        this.windowWidth = 290;
        this.windowHeight = 180;
        this.buttonSize = 24;
        
        if (GameState2.touchMode) {
            // Touch mode uses 28-px buttons instead of 24.
            this.buttonSize = 28;
        }
        // The window shrinks to the screen.
        if (this.windowWidth > GameCanvas.screenWidth) {
            this.windowWidth = GameCanvas.screenWidth;
        }
        // The height is capped at screen height minus two font heights. For example, a 160-high
        // screen with 12-px fonts caps it at 136.
        if (this.windowHeight > GameCanvas.screenHeight - (GameState2.fontHeight << 1)) {
            this.windowHeight = GameCanvas.screenHeight - (GameState2.fontHeight << 1);
        }
        // centerX is half the window width and is also the list column's width. listHeight drops
        // three cellGaps, so 180 gives 150.
        this.centerX = this.windowWidth / 2;
        this.listHeight = this.windowHeight - this.cellGap * 3;
        
        this.windowX = GameCanvas.halfWidth - this.windowWidth / 2;
        // The window is centred on screen and shifted 5 px down.
        this.windowY = GameCanvas.halfHeight - this.windowHeight / 2 + 5;
        
        this.contentX = this.windowX + 5;
        this.listTop = this.windowY + 20;
        this.footerX = this.contentX + this.centerX + 4;
        
        this.skills.clear();
        int i = 0;
        while (i < Player.skills.size()) {
            EquipItem item = (EquipItem) Player.skills.get(i);
            if (item.grade >= 0 && item.type == 1) {
                this.skills.add(item);
            }
            i++;
        }
        
        // Scroll range is the total row height minus the visible height, plus 10. For example, 8
        // skills give 272-150+10 = 132.
        int scrollMax = this.skills.size() * this.rowHeight - this.listHeight + 10;
        this.scroller = new DragScroller(this.windowX, this.windowY + 30, this.windowWidth, this.listHeight, 0, 0, scrollMax, true);
        
        // Codes -1, 0 and 1 are the cases handled by onAction.
        this.closeButton = new MenuButton(Strings.selectLabel, -1, this);
        this.upgradeButton = new MenuButton(Strings.upgradeLabel, 0, this);
        this.confirmButton = new MenuButton(Strings.confirmLabel, 1, this);
        
        if (GameState2.touchMode) {
            // In touch mode confirm centres in the right column near the bottom, and close sits at
            // the window's top-right corner with the button sprite and no text.
            this.confirmButton.setBounds(this.windowX + this.centerX + (windowWidth - cellGap * 3 - centerX) / 2 + buttonSize / 2, windowY + windowHeight - MenuButton.height / 2 - 5, null, this.confirmButton.text);
            this.closeButton.setBounds(this.windowX + this.windowWidth - 15, this.windowY - 15 + 10 + 8, Component.buttonSprite, "");
            this.upgradeButton = Assets.bindSlot(this.upgradeButton, 1);
            this.buttonGroup.add(this.closeButton);
            this.buttonGroup.add(this.confirmButton);
            this.buttonGroup.add(this.upgradeButton);
            if (GameState2.isMenuOpen()) {
                this.initialFocus = this.closeButton;
                this.primaryButton = this.upgradeButton;
                this.secondaryButton = this.confirmButton;
            }
        } else {
            this.defaultFocus = this.closeButton;
            this.leftFocus = this.upgradeButton;
            this.rightFocus = this.confirmButton;
        }
        
        // The right column is windowWidth - 3*cellGap - centerX wide. For width 290 that is 115,
        // so 115/6 = 19 puts slot 0 at windowX+164 and slot 1 at 76 px further right.
        int slotXStart = this.windowX + this.centerX + (windowWidth - cellGap * 3 - centerX) / 6;
        int slotYStart = this.windowY + this.windowHeight / 2 - this.buttonSize / 2;
        this.slotPositions = GridFactory.newPairArray(2, 2);
        this.slotPositions[0][0] = slotXStart;
        this.slotPositions[0][1] = slotYStart;
        this.slotPositions[1][0] = slotXStart + (windowWidth - cellGap * 3 - centerX) / 6 * 4;
        this.slotPositions[1][1] = slotYStart;
        
        // With a 290 width the marquee window is 145-34-10 = 101 px.
        this.scrollText = new MarqueeScroll(this.centerX - this.rowHeight - 10);
        resetSkillArray();
    }

    public final void resetSkillArray() {
        // Gives one empty entry per slot position (two). onAction and syncSkillData read entry 0.
        selectedItems = new Item[slotPositions.length];
    }

    public final void onAction(int action, int data) {
        switch (action) {
            case -1:
                // Without a parent, closing opens the main screen instead.
                if (this.parent != null) {
                    this.parent.enter(this.parent.parent);
                } else {
                    GameState2.mainScreen.open();
                }
                return;
            case 0:
                // Upgrade needs a valid row and sends event 9 with that skill's itemId and 104.
                if (selectedRow >= 0 && selectedRow < skills.size()) {
                    Item item = (EquipItem) skills.get(selectedRow);
                    Dispatcher.getInstance().sendEvent((byte) 9, item.itemId, (byte) 104, (short) 0);
                }
                return;
            case 1:
                // Confirm sends nothing while slot 0 is empty.
                if (selectedItems[0] != null) {
                    Dispatcher.getInstance().sendEvent((byte) 12, selectedItems[0].itemId, selectedItems[0].itemType, (short) 0);
                }
                return;
        }
    }

    public final void render(Painter g) {
        if (parent != null) {
            parent.render(g);
        }
        GameState2.render(g);
        drawBackground(g);
        drawScrollArea(g);
        
        // Row coordinates are in list space: drawScrollArea has already translated to the list
        // origin minus the scroll offset.
        int rowX = this.listPadding;
        int rowY = 0;
        // One extra row is drawn on each side to cover partly visible rows. For example, offset
        // 100 and listHeight 150 give rows 1 through 7.
        int firstVisible = this.scroller.offset / this.rowHeight - 1;
        int lastVisible = this.listHeight / this.rowHeight + 2 + firstVisible;
        // The highlight is drawn before the rows, at the selected row's list position.
        if (this.selectedRow >= 0 && this.selectedRow < this.skills.size()) {
            g.setColor(-2047864);
            g.fillRect(this.listPadding + 2, this.selectedRow * this.rowHeight + 2, this.centerX - 3, this.rowHeight - 4);
            g.fillRect(this.listPadding + this.centerX - 1, this.selectedRow * this.rowHeight + 3, 1, this.rowHeight - 5);
        }
        for (int i = 0; i < this.skills.size(); i++) {
            if (i >= firstVisible && i <= lastVisible) {
                EquipItem item = (EquipItem) this.skills.get(i);
                String name = item.baseName;
                item.drawIcon(g, rowX + this.rowHeight / 2, rowY + this.rowHeight / 2);
                // the first row also gets a separator above it
                if (i == 0) {
                    g.setColor(-2243683);
                    g.fillRect(rowX + 1, rowY - 1, this.centerX - 1, 2);
                    g.fillRect(rowX + 1 + this.centerX - 1, rowY, 1, 2);
                }
                g.setColor(-2243683);
                g.fillRect(rowX + 1, rowY + this.rowHeight - 1, this.centerX - 1, 2);
                g.fillRect(rowX + 1 + this.centerX - 1, rowY + this.rowHeight, 1, 2);
                if (this.selectedRow == i && this.scrollText.needsScroll) {
                    // clip the scrolling name, then restore the list clip
                    g.setClip(rowX + this.rowHeight + this.listPadding, rowY, this.scrollText.visibleWidth, this.rowHeight);
                    // The name starts scrollOffset px to the left inside the clip, and
                    // drawScrollArea then resets clip and translation for the following rows.
                    Fonts.numberRenderer.drawText(g, name, rowX + this.rowHeight + this.listPadding - this.scrollText.scrollOffset, rowY + this.listPadding / 2 + 1, 0);
                    drawScrollArea(g);
                } else {
                    Fonts.numberRenderer.drawText(g, name, rowX + this.rowHeight + this.listPadding, rowY + this.listPadding / 2 + 1, 0);
                }
                Fonts.valueRenderer.drawText(g,
                        new StringBuffer(String.valueOf(Strings.bonusLabel)).append(item.usage).append(" + ").append(item.flags).append("%")
                        .toString(), rowX + this.rowHeight + this.listPadding, rowY + this.listPadding / 2 + GameState2.fontBaseline + 1, 0);
            }
            // rowY advances for skipped rows too, so each drawn row keeps its own position.
            rowY += this.rowHeight;
        }
        
        GameState2.render(g);
        ChatPanel2.drawIcon(g, -ChatPanel2.offset + 8, -ChatPanel2.offsetY + 3);
        drawLayer(g, -1);
        drawDetails(g);
        drawTitle(g);
        
        // The button group is drawn only in pointer mode.
        if (this.buttonGroup != null && GameState2.isPointerMode()) {
            for (int i = 0; i < this.buttonGroup.size(); i++) {
                MenuButton button = (MenuButton) this.buttonGroup.get(i);
                button.drawAt(g, button.x, button.y);
            }
        }
        
        drawOverlay(g);
        ChatPanel2.drawFrame(g, GameCanvas.halfWidth - ChatPanel2.width / 2, 0 + GameScreen.hudOffsetY, true, 0);
        drawLayer(g, 0);
    }

    public final void drawTitle(Painter g) {
        // The footer label is always the prefix plus a fixed 50%, at footerX and listTop.
        Fonts.TextRenderer.drawText(g, new StringBuffer(String.valueOf(Strings.prefixLabel)).append("50%").toString(), this.footerX, this.listTop, 0);
    }

    private void drawScrollArea(Painter g) {
        GameState2.render(g);
        // The clip covers only the list column. The translations put row 0 at windowY+25 and shift
        // it up by the scroll offset.
        g.setClip(this.windowX + 2, this.windowY + 20 + 2, this.centerX + 4, (this.listHeight - 1 - this.listPadding) - 1 + 5);
        g.translate(this.windowX, this.windowY + 25);
        g.translate(0, -this.scroller.offset);
    }

    public final void onClose() {
        if (this.parent != null) {
            this.parent.onClose();
        }
        // The scroller, effects, layout and marquee advance here, in that order.
        this.scroller.tick();
        int i = 0;
        while (i < this.effects.size()) {
            Actor3 effect = (Actor3) this.effects.get(i);
            effect.update();
            if (effect.finished) {
                this.effects.remove(effect);
                // Stepping back after a removal keeps the loop on the element that shifted into
                // this index.
                i--;
            }
            i++;
        }
        refreshLayout();
        this.scrollText.tickScroll();
    }

    public final void refresh() {
        refreshLayout();
    }

    public final void handleInput() {
        // Input is ignored while animState is non-zero.
        if (this.animState != 0) {
            return;
        }
        boolean wasKeyPress = false;
        if (GameState2.wasPressed(1)) {
            this.selectedRow--;
            GameState2.consumeKey(1);
            wasKeyPress = true;
        } else if (GameState2.wasPressed(3)) {
            this.selectedRow++;
            GameState2.consumeKey(3);
            wasKeyPress = true;
        }
        if (wasKeyPress) {
            // The target offset centres the selected row. For example, row 3 with listHeight 150
            // gives 102-75+17 = 44, and row 0 gives -75.
            int tempRow = this.selectedRow * this.rowHeight - this.listHeight / 2;
            if (this.selectedRow > 0) {
                tempRow += this.rowHeight / 2;
            }
            this.scroller.setOffset(tempRow);
            // Clamps selectedRow and restarts the marquee for the new name.
            selectCurrentSkill();
        }
        updateSelection();
        finishInput();
    }

    public final void selectCurrentSkill() {
        this.selectedRow = Assets.clamp(this.selectedRow, this.skills.size() - 1, false);
        if (this.selectedRow >= 0 && this.selectedRow < this.skills.size()) {
            Item item = (EquipItem) this.skills.get(this.selectedRow);
            this.scrollText.startScroll(item.baseName, Fonts.TextRenderer);
        }
    }

    public final void handleTouch() {
        if (this.animState != 0) {
            return;
        }
        this.scroller.update();
        if (GameState2.inRegion(this.windowX, this.windowY, this.centerX, this.listHeight)) {
            // For example, a tap 50 px below listTop with offset 40 hits row (50+40)/34 = 2.
            int slotIndex = (GameState2.pointerY - this.listTop + this.scroller.offset) / this.rowHeight;
            int slotCount = this.skills.size();
            if (slotIndex >= 0 && slotIndex < slotCount) {
                GameState2.inputConsumed = false;
                // Tapping the selected row again triggers upgrade. A tap inside the column but
                // past the last row clears the selection to -1.
                if (slotIndex == this.selectedRow) {
                    this.upgradeButton.activate();
                } else {
                    this.scrolling = false;
                    this.selectedRow = slotIndex;
                    selectCurrentSkill();
                }
            } else {
                this.scrolling = false;
                this.selectedRow = -1;
            }
        }
        if (this.buttonGroup != null) {
            int i = 0;
            while (i < this.buttonGroup.size()) {
                ((MenuButton) this.buttonGroup.get(i)).updateState();
                i++;
            }
        }
        handleScroll();
    }

    public final void syncSkillData() {
        // Nothing changes if slot 0 is empty or its itemId is missing from Player.skills.
        // Otherwise the first matching listed copy takes usage and flags.
        if (selectedItems[0] == null) {
            return;
        }
        EquipItem skill = null;
        int i = 0;
        while (i < Player.skills.size()) {
            EquipItem item = (EquipItem) Player.skills.get(i);
            if (item.itemId == selectedItems[0].itemId) {
                skill = item;
                break;
            }
            i++;
        }
        if (skill == null) {
            return;
        }
        i = 0;
        while (i < this.skills.size()) {
            EquipItem item = (EquipItem) this.skills.get(i);
            if (item.itemId == selectedItems[0].itemId) {
                item.usage = skill.usage;
                item.flags = skill.flags;
                return;
            }
            i++;
        }
    }

    public static void cinitclone() {}

    public static void clears() {
        // Drops the static reference to the screen.
        instance = null;
    }
}
