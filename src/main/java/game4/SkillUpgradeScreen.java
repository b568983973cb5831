/*
 * Dialog that lists skills and sends item commands for the chosen one. The constructor fits the
 * window to the canvas, copies the qualifying skills out of AutoPlayer.skillList and sizes the
 * scroller from their count. Key input and touch then move selectedRow, which paint highlights and
 * onButton reads when it sends a command. drawDetail sets the clip and translation that
 * drawSkillList draws into, so it runs before the rows. The detailPanel ScrollState scrolls the
 * selected name when the name is wider than its strip.
 */
package game4;

public final class SkillUpgradeScreen extends DialogScreen {
    /**
     * Filtered subset of AutoPlayer.skillList; its positions are the row indexes that selectedRow
     * refers to.
     */
    private ObjectList skills;
    private int rowHeight;
    private int listPadding;
    private ScrollState detailPanel;
    public static SkillUpgradeScreen instance = null;

    public SkillUpgradeScreen() {
        skills = new ObjectList("ScreenUpgradeSkillDevil.vecSkill");
        rowHeight = 34;
        listPadding = 5;
        // Replaced at the end of the constructor once centerX is known.
        detailPanel = new ScrollState(0);
        gap = 9;
        title = Strings.labelUpgradeSkill;
        busyFlag = 0;
        margin = 10;
        width = 290;
        height = 180;
        buttonHeight = 24;
        if (GameState.isTouch) {
            buttonHeight = 28;
        }

        // Width is capped at the canvas width, and height at the canvas height minus two line
        // heights, before any position is derived from them.
        if (width > GameCanvas.scaledWidth) {
            width = GameCanvas.scaledWidth;
        }

        if (height > GameCanvas.scaledHeight - (GameState.lineHeight << 1)) {
            height = GameCanvas.scaledHeight - (GameState.lineHeight << 1);
        }
        centerX = width / 2;
        // listHeight follows the fitted height: 180 gives 150.
        listHeight = height - margin * 3;

        // Centers the panel on the canvas, 5 pixels below exact center; list, text and button
        // positions are all derived from panelX and panelY.
        panelX = GameCanvas.halfWidth - width / 2;
        panelY = GameCanvas.halfHeight - height / 2 + 5;
        listX = panelX + 5;
        textY = panelY + 20;
        textX = listX + centerX + 4;
        skills.clear();

        for (int index = 0; index < AutoPlayer.skillList.size(); ++index) {
            SkillItem skill;
            // Skills with a negative sortOrder are skipped, and of the rest only itemType 1 is
            // listed.
            if ((skill = (SkillItem) AutoPlayer.skillList.get(index)).sortOrder < 0) {
                continue;
            }

            if (skill.itemType == 1) {
                this.skills.add(skill);
            }
        }

        // Range is the list content height past the visible height, plus 10: six skills give
        // 6*34-150+10=64, three give -38.
        int scrollRange = this.skills.size() * this.rowHeight - this.listHeight + 10;
        this.scroller = new ScrollDragger(this.panelX, this.panelY + 30, this.width, this.listHeight, 0, 0, scrollRange, true);
        // The action codes -1, 0 and 1 given here select the branches of onButton.
        this.cancelButton = new Button(Strings.labelDefault, -1, this);
        this.upgradeButton = new Button(Strings.labelUpgrade, 0, this);
        this.actionButton = new Button(Strings.labelStart, 1, this);
        // On touch the buttons are placed on screen and kept in widgets; otherwise they fill the
        // soft-key slots.
        if (GameState.isTouch) {
            this.actionButton.place(this.panelX + this.centerX + (this.width - this.margin * 3 - this.centerX) / 2 + this.buttonHeight / 2, this.panelY + this.height - Button.defaultHeight / 2 - 5, null, this.actionButton.label);
            this.cancelButton.place(this.panelX + this.width - 15, this.panelY - 15 + 10 + 8, ActorBase.buttonSprite, "");
            this.upgradeButton = Widget.wrapButton(this.upgradeButton, 1);
            this.widgets.add(this.cancelButton);
            this.widgets.add(this.actionButton);
            this.widgets.add(this.upgradeButton);
            if (GameState.usesTouchFocus()) {
                this.fallbackButton = this.cancelButton;
                this.focusFirst = this.upgradeButton;
                this.focusSecond = this.actionButton;
            }
        } else {
            this.activeButton = this.cancelButton;
            this.primaryButton = this.upgradeButton;
            this.secondaryButton = this.actionButton;
        }

        // The area right of the list is width-3*margin-centerX wide, 115 for a width of 290. The
        // first slot sits a sixth into it (19) and the second four sixths further on (76).
        int slotX = this.panelX + this.centerX + (this.width - this.margin * 3 - this.centerX) / 6;
        int slotY = this.panelY + this.height / 2 - this.buttonHeight / 2;
        this.slotPositions = ArrayUtil.newGrid(2, 2);
        this.slotPositions[0][0] = slotX;
        this.slotPositions[0][1] = slotY;
        this.slotPositions[1][0] = slotX + (((this.width - this.margin * 3 - this.centerX) / 6) << 2);
        this.slotPositions[1][1] = slotY;
        // A width of 290 gives a name strip of 145-34-10=101.
        this.detailPanel = new ScrollState(this.centerX - this.rowHeight - 10);
        this.allocateTargets();
    }

    public void allocateTargets() {
        // One entry per slot position; entry 0 is the one that action 1 and syncSkill read.
        selectedItems = new Item[slotPositions.length];
    }

    public void onButton(int action, int value) {
        switch (action) {
            case -1:
                // Returns to the opening screen, handing it its own parent, or closes the active
                // screen when there is no parent.
                if (parent != null) {
                    parent.openFrom(parent.parent);
                } else {
                    GameState.activeScreen.close();
                }
                break;
            case 0:
                // Command 9 is sent for the selected skill's id only when selectedRow is a valid
                // index.
                if (selectedRow >= 0 && selectedRow < skills.size()) {
                    Item skill;
                    skill = (SkillItem) skills.get(selectedRow);
                    Network.getInstance().sendItemCommand((byte) 9, skill.id, (byte) 104, (short) 0);
                    return;
                }
                break;
            case 1:
                // Nothing is sent until slot 0 holds an item; its upgradeRatio goes with its id.
                if (selectedItems[0] != null) {
                    Network.getInstance().sendItemCommand((byte) 12, selectedItems[0].id, selectedItems[0].upgradeRatio, (short) 0);
                }
            default:
        }
    }

    public void paint(ScreenGraphics graphics) {
        // The parent is painted first so this dialog appears on top of it.
        if (parent != null) {
            parent.paint(graphics);
        }

        GameState.restoreClip(graphics);
        drawWindow(graphics);
        drawDetail(graphics);
        drawSkillList(graphics);
    }

    private void drawSkillList(ScreenGraphics graphics) {
        int rowY = 0;
        // Only rows from one above the first visible row to two past the last are drawn: an offset
        // of 70 gives 70/34-1=1 and 150/34+2+1=7.
        int firstVisible = scroller.offset / rowHeight - 1;
        int lastVisible = listHeight / rowHeight + 2 + firstVisible;
        // The highlight is drawn before the rows so icons and text cover it. Its y is list-local
        // because drawDetail has already translated by the scroll offset.
        if (selectedRow >= 0 && selectedRow < skills.size()) {
            graphics.setColor(-2047864);
            graphics.fillRect(listPadding + 2, selectedRow * rowHeight + 2, centerX - 3, rowHeight - 4);
            graphics.fillRect(listPadding + centerX - 1, selectedRow * rowHeight + 3, 1, rowHeight - 5);
        }

        for (int index = 0; index < skills.size(); ++index) {
            if (index >= firstVisible && index <= lastVisible) {
                SkillItem skill;
                String name = (skill = (SkillItem) skills.get(index)).name;
                skill.draw(graphics, listPadding + rowHeight / 2, rowY + rowHeight / 2);
                // Only row 0 gets a top separator; every row gets one along its bottom edge.
                if (index == 0) {
                    graphics.setColor(-2243683);
                    graphics.fillRect(listPadding + 1, rowY - 1, centerX - 1, 2);
                    graphics.fillRect(listPadding + 1 + centerX - 1, rowY, 1, 2);
                }

                graphics.setColor(-2243683);
                graphics.fillRect(listPadding + 1, rowY + rowHeight - 1, centerX - 1, 2);
                graphics.fillRect(listPadding + 1 + centerX - 1, rowY + rowHeight, 1, 2);
                if (selectedRow == index && detailPanel.scrolling) {
                    // long names of the selected row scroll inside a clipped area
                    graphics.clipRect(listPadding + rowHeight + listPadding, rowY, detailPanel.viewWidth, rowHeight);
                    // The name is shifted left by scrollOffset inside a clip of width viewWidth.
                    Fonts.numberFont.draw(graphics, name, listPadding + rowHeight + listPadding - detailPanel.scrollOffset, rowY + listPadding / 2 + 1, 0);
                    drawDetail(graphics);
                } else {
                    Fonts.numberFont.draw(graphics, name, listPadding + rowHeight + listPadding, rowY + listPadding / 2 + 1, 0);
                }

                Fonts.smallFont.draw(graphics, Strings.labelRate + skill.attack + " + " + skill.refine + "%", listPadding + rowHeight + listPadding, rowY + listPadding / 2 + GameState.textOffset + 1, 0);
            }

            // rowY also advances for skipped rows, so each row keeps y = index*rowHeight.
            rowY += rowHeight;
        }

        // After the list, the clip is restored and the frame, cost, buttons, header and chat sheet
        // are drawn on top.
        GameState.restoreClip(graphics);
        ChatManager.shift(graphics, -ChatManager.scrollX + 8, -ChatManager.scrollY + 3);
        drawOverlay(graphics, -1);
        drawBorder(graphics);
        drawCost(graphics);
        Button widget;
        // Widgets are drawn whenever the screen is in touch mode, as they are built.
        if (widgets != null && GameState.isTouch) {
            for (int index = 0; index < widgets.size(); ++index) {
                (widget = (Button) widgets.get(index)).draw(graphics, widget.posX, widget.posY);
            }
        }

        drawHeader(graphics);
        ChatManager.drawSheet(graphics, GameCanvas.halfWidth - ChatManager.frameWidth / 2, 0 + GameScreen.cameraOffsetY, true, 0);
        drawOverlay(graphics, 0);
    }

    public void drawCost(ScreenGraphics graphics) {
        // The 50% figure is fixed text and is not read from the selected skill.
        Fonts.textRenderer.draw(graphics, Strings.labelPercent + "50%", this.textX, this.textY, 0);
    }

    private void drawDetail(ScreenGraphics graphics) {
        GameState.restoreClip(graphics);
        // Clips to the list column and translates so that list-local y 0 sits 25 below panelY,
        // lifted by the scroll offset; rows then draw at index*rowHeight.
        graphics.clipRect(this.panelX + 2, this.panelY + 20 + 2, this.centerX + 4, this.listHeight - 1 - this.listPadding - 1 + 5);
        graphics.translate(this.panelX, this.panelY + 25);
        graphics.translate(0, -this.scroller.offset);
    }

    public void onCancel() {
        if (parent != null) {
            parent.onCancel();
        }

        // Each call updates the parent, eases the scroller, ages effects and advances the name
        // scroll.
        scroller.animateScroll();

        for (int index = 0; index < effectList.size(); ++index) {
            Effect effect;
            (effect = (Effect) effectList.get(index)).update();
            if (effect.expired) {
                effectList.remove(effect);
                // Stepping back keeps the loop from skipping the effect that moved into the
                // removed slot.
                --index;
            }
        }

        this.refreshSelection();
        this.detailPanel.advance();
    }

    public void onResume() {
        this.refreshSelection();
    }

    public void handleInput() {
        // All key input is ignored while busyFlag is non-zero.
        if (busyFlag != 0) {
            return;
        }
        int moved = 0;
        if (GameState.isKeyPressed(1)) {
            --selectedRow;
            GameState.consumeKey(1);
            moved = 1;
        } else if (GameState.isKeyPressed(3)) {
            ++selectedRow;
            GameState.consumeKey(3);
            moved = 1;
        }

        if (moved != 0) {
            // Puts the new row in the middle of the list: row 3 gives 3*34-150/2+34/2=44. Row 0
            // gets no half-row shift, which leaves its target at -75.
            int target = selectedRow * rowHeight - listHeight / 2;
            if (selectedRow > 0) {
                target += rowHeight / 2;
            }

            this.scroller.setTargetOffset(target);
            // selectSkill clamps selectedRow and restarts the name scroll for the new row.
            this.selectSkill();
        }

        updateButtons();
        refreshLayout();
    }

    public void selectSkill() {
        selectedRow = Widget.clamp(selectedRow, skills.size() - 1, false);
        if (selectedRow >= 0 && selectedRow < skills.size()) {
            Item skill;
            skill = (SkillItem) skills.get(selectedRow);
            // startScroll decides from the name's measured width whether the strip scrolls.
            detailPanel.startScroll(skill.name, Fonts.textRenderer);
        }
    }

    public void handleTouch() {
        if (busyFlag != 0) {
            return;
        }
        // The drag is updated even when the tap lands outside the list.
        scroller.updateVerticalDrag();
        if (GameState.pointerIn(panelX, panelY, centerX, listHeight)) {
            // Pointer 80 below textY with offset 20 gives 100/34, row 2. A negative position maps
            // to -1, because integer division would turn -10/34 into row 0.
            int rowPos = GameState.pointerY - textY + scroller.offset;
            int index = rowPos < 0 ? -1 : rowPos / rowHeight;
            int count = skills.size();
            if (index >= 0 && index < count) {
                GameState.inputHandled = false;
                // Tapping the row that is already selected presses the upgrade button; tapping
                // another row only selects it.
                if (index == selectedRow) {
                    upgradeButton.click();
                } else {
                    detailOpen = false;
                    selectedRow = index;
                    selectSkill();
                }
            } else {
                // A tap inside the list but below the last row clears the selection.
                detailOpen = false;
                selectedRow = -1;
            }
        }

        if (widgets != null) {
            for (int i = 0; i < widgets.size(); ++i) {
                ((Button) widgets.get(i)).updateState();
            }
        }
        refreshButtons();
    }

    public void syncSkill() {
        // Copies attack and refine from the AutoPlayer.skillList entry whose id matches slot 0
        // onto the entry with that id in skills. Nothing changes when slot 0 is empty or no entry
        // matches.
        if (selectedItems[0] == null) {
            return;
        }
        Item match = null;
        for (int i = 0; i < AutoPlayer.skillList.size(); ++i) {
            Item candidate;
            if ((candidate = (SkillItem) AutoPlayer.skillList.get(i)).id == selectedItems[0].id) {
                match = candidate;
                break;
            }
        }
        if (match == null) {
            return;
        }
        for (int i = 0; i < skills.size(); ++i) {
            Item candidate;
            if ((candidate = (SkillItem) skills.get(i)).id == selectedItems[0].id) {
                candidate.attack = match.attack;
                candidate.refine = match.refine;
                break;
            }
        }
    }

    static {
        Static.regClass(53);
        SkillUpgradeScreen.cinitclone();
    }

    public static void cinitclone() {
    }

    public static void clears() {
        // Drops the static instance reference.
        instance = null;
    }
}
