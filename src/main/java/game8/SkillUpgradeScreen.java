/*
 * Lists the player's skills of type 1 with a quantity of at least 0 in a scrolling column on the
 * left half of a panel, with two item slots on the right, and sends upgrade or confirm requests to
 * the server. The constructor sizes the panel to the canvas, filters the skills and places the
 * buttons and slots. paint draws the rows inside the area drawScrollArea clips and translates,
 * while handleInput and handleTouch move selectedRow and currentRow clamps it and restarts the
 * name scroller. onUpdate steps the drag scroller, effects and name scroller each frame, and reset
 * copies fresh levels from Player.skillList into the matching row.
 */
package game8;

public final class SkillUpgradeScreen extends SkillTable {
    /**
     * Filtered view holding the same EquipItem objects as Player.skillList, in the same order.
     */
    private ObjectList skills = new ObjectList("ScreenUpgradeSkillDevil.vecSkill");
    /**
     * Each row is 34 pixels tall, and row i starts at i*34 in the list's translated coordinates.
     */
    private int rowHeight = 34;
    private int rowMargin = 5;

    private TextScroller scroller = new TextScroller(0);
    public static SkillUpgradeScreen instance;

    static {
        Static.regClass(53);
        cinitclone();
    }

    public SkillUpgradeScreen() {
        super.rowCount = 9;
        super.titleText = Strings.upgradeTitle;
        super.state = 0;
        super.gap = 10;
        super.width = 290;
        super.height = 180;
        super.iconSize = 24;
        if (GameState.touchMode) {
            super.iconSize = 28;
        }

        // Width is clamped to the canvas, and height to the canvas minus two line heights;
        // listHeight is the height minus three gaps, 150 for the default 180.
        if (super.width > GameCanvas.canvasWidth) {
            super.width = GameCanvas.canvasWidth;
        }
        super.halfWidth = super.width / 2;

        if (super.height > GameCanvas.canvasHeight - (GameState.lineHeight << 1)) {
            super.height = GameCanvas.canvasHeight - (GameState.lineHeight << 1);
        }
        super.listHeight = super.height - super.gap * 3;

        super.panelX = GameCanvas.centerX - super.width / 2;
        super.panelY = GameCanvas.centerY - super.height / 2 + 5;
        super.listX = super.panelX + 5;
        super.textY = super.panelY + 20;
        super.textX = super.listX + super.halfWidth + 4;
        this.skills.clear();

        for(int index = 0; index < Player.skillList.size(); ++index) {
            EquipItem skill;
            // Only skills of type 1 whose quantity is at least 0 are listed.
            if (((skill = (EquipItem)Player.skillList.get(index)).quantity >= 0 && skill.type == 1)) {
                this.skills.add(skill);
            }
        }

        // The scroll range covers all rows plus 10 pixels past the list: 10 skills in a 150-pixel
        // list give 340 - 150 + 10 = 200.
        int maxScroll = this.skills.size() * this.rowHeight - super.listHeight + 10;
        super.dragScroller = new DragScroller(super.panelX, super.panelY + 30, super.width, super.listHeight, 0, 0, maxScroll, true);
        super.closeButton = new Button(Strings.backLabel, -1, this);
        super.upgradeButton = new Button(Strings.upgradeLabel, 0, this);
        super.actionButton = new Button(Strings.confirmLabel, 1, this);
        if (GameState.touchMode) {
            // Touch mode centers confirm under the right half, puts back as an icon at the top
            // right, and adds all three to buttons so paint draws them and handleTouch updates
            // them.
            super.actionButton.setPlacement(super.panelX + super.halfWidth + (super.width - super.gap * 3 - super.halfWidth) / 2 + super.iconSize / 2, super.panelY + super.height - Button.defaultHeight / 2 - 5, null, super.actionButton.label);
            super.closeButton.setPlacement(super.panelX + super.width - 15, super.panelY - 15 + 10 + 8, ActionBar.buttonSprite, "");
            super.upgradeButton = Widget.placeButton(super.upgradeButton, 1);
            super.buttons.add(super.closeButton);
            super.buttons.add(super.actionButton);
            super.buttons.add(super.upgradeButton);
            if (GameState.isTouchMode()) {
                super.focusButton = super.closeButton;
                super.focused = super.upgradeButton;
                super.hovered = super.actionButton;
            }
        } else {
            super.rightCommand = Widget.placeButton(super.closeButton, 1);
            super.leftCommand = Widget.placeButton(super.upgradeButton, 0);
            super.okButton = super.centerCommand = Widget.placeButton(super.actionButton, 2);
            // once a tap puts the game in touch mode, the soft keys are the buttons paint draws and taps reach
            super.buttons.add(super.closeButton);
            super.buttons.add(super.actionButton);
            super.buttons.add(super.upgradeButton);
        }

        // Two slots sit at 1/6 and 5/6 of the space right of the list: for width 290, halfWidth
        // 145 and gap 10 that space is 115, so the slots are at panelX + 164 and panelX + 240,
        // centered vertically.
        int slotX = super.panelX + super.halfWidth + (super.width - super.gap * 3 - super.halfWidth) / 6;
        int slotY = super.panelY + super.height / 2 - super.iconSize / 2;
        super.slotPositions = IntGridFactory.newIntGrid(2, 2);
        super.slotPositions[0][0] = slotX;
        super.slotPositions[0][1] = slotY;
        super.slotPositions[1][0] = slotX + ((super.width - super.gap * 3 - super.halfWidth) / 6 << 2);
        super.slotPositions[1][1] = slotY;
        // The name scroll width is the left half minus the icon column and margins, 101 pixels at
        // width 290.
        this.scroller = new TextScroller(super.halfWidth - this.rowHeight - 10);
        this.resetRows();
    }

    public final void resetRows() {
        // SkillTable.slots is static, so this empties the shared slot array, giving it one slot
        // per slot position.
        SkillTable.slots = new MainItem[super.slotPositions.length];
    }

    public final void onCommand(int command, int arg) {
        // Command -1 goes back, reopening the parent screen with its own parent, or entering the
        // main screen when there is no parent; 0 asks to upgrade the selected skill; 1 sends the
        // item held in slot 0.
        switch (command) {
            case -1:
                if (super.parentScreen != null) {
                    super.parentScreen.open(super.parentScreen.parentScreen);
                    return;
                }
                GameState.mainScreen.enter();
                return;
            case 0:
                if (super.selectedRow >= 0 && super.selectedRow < this.skills.size()) {
                    EquipItem skill = (EquipItem)this.skills.get(super.selectedRow);
                    Network.getInstance().sendSkillUse((byte)9, skill.id, (byte)104, (short)0);
                    return;
                }
                break;
            case 1:
                if (SkillTable.slots[0] != null) {
                    Network.getInstance().sendSkillUse((byte)12, SkillTable.slots[0].templateId, SkillTable.slots[0].category, (short)0);
                }
                break;
            default:
                break;
        }

    }

    public final void paint(GfxContext g) {
        // Paints the parent underneath, then the visible rows inside the clipped, translated list
        // area, then the layers, overlay, labels and buttons on top.
        if (super.parentScreen != null) {
            super.parentScreen.paint(g);
        }

        GameState.drawBackground(g);
        this.drawHeader(g);
        this.drawScrollArea(g);

        // visible skill rows, drawn in the translated list area
        int x = this.rowMargin;
        int y = 0;
        // Rows are drawn from one above the first visible row to two past the last: a scroll
        // offset of 100 and a list height of 150 give rows 1 to 7.
        int first = super.dragScroller.scrollOffset / this.rowHeight - 1;
        int last = super.listHeight / this.rowHeight + 2 + first;
        // The highlight is drawn before the rows so icons and text sit on top of it; it covers the
        // row inside a 2-pixel inset, plus a 1-pixel mark at its right edge.
        if (super.selectedRow >= 0 && super.selectedRow < this.skills.size()) {
            g.setColor(-2047864);
            g.fillRect(this.rowMargin + 2, super.selectedRow * this.rowHeight + 2, super.halfWidth - 3, this.rowHeight - 4);
            g.fillRect(this.rowMargin + super.halfWidth - 1, super.selectedRow * this.rowHeight + 3, 1, this.rowHeight - 5);
        }

        for(int i = 0; i < this.skills.size(); ++i) {
            if (i >= first && i <= last) {
                EquipItem skill;
                String name = (skill = (EquipItem)this.skills.get(i)).baseName;
                skill.drawIcon(g, x + this.rowHeight / 2, y + this.rowHeight / 2);
                // Only row 0 also gets a top border; every row draws its own bottom border, which
                // serves as the next row's top.
                if (i == 0) {
                    g.setColor(-2243683);
                    g.fillRect(x + 1, y - 1, super.halfWidth - 1, 2);
                    g.fillRect(x + 1 + super.halfWidth - 1, y, 1, 2);
                }

                g.setColor(-2243683);
                g.fillRect(x + 1, y + this.rowHeight - 1, super.halfWidth - 1, 2);
                g.fillRect(x + 1 + super.halfWidth - 1, y + this.rowHeight, 1, 2);
                // A selected row with a long name is clipped to the name column and drawn shifted
                // left by the scroller's offset; drawScrollArea then restores the list clip for
                // the rows after it.
                if (super.selectedRow == i && this.scroller.scrolling) {
                    g.setClip(x + this.rowHeight + this.rowMargin, y, this.scroller.visibleWidth, this.rowHeight);
                    Fonts.small.drawString(g, name, x + this.rowHeight + this.rowMargin - this.scroller.scrollOffset, y + this.rowMargin / 2 + 1, Fonts.LEFT);
                    this.drawScrollArea(g);
                } else {
                    Fonts.small.drawString(g, name, x + this.rowHeight + this.rowMargin, y + this.rowMargin / 2 + 1, Fonts.LEFT);
                }

                Fonts.numeric.drawString(g, (new StringBuffer()).append(Strings.levelPrefix).append(" ").append(skill.quantity).append(" + ").append(skill.bonusPercent).append("%").toString(), x + this.rowHeight + this.rowMargin, y + this.rowMargin / 2 + GameState.lineHeight + 1, Fonts.LEFT);
            }

            y += this.rowHeight;
        }

        GameState.drawBackground(g);
        Cursor.offsetView(g, -Cursor.offsetX + 8, -Cursor.offsetY + 3);
        this.paintLayer(g, -1);
        this.drawOverlay(g);
        this.drawLabels(g);
        // Buttons are drawn here only while isTouchMode holds.
        if (super.buttons != null && GameState.isTouchMode()) {
            for(int i = 0; i < super.buttons.size(); ++i) {
                Button button;
                (button = (Button)super.buttons.get(i)).draw(g, button.posX, button.posY);
            }
        }

        this.drawSideButtons(g);
        Cursor.draw(g, GameCanvas.centerX - Cursor.titleWidth / 2, 0 + GameScreen2.scrollOffset, true, 0);
        this.paintLayer(g, 0);
    }

    public final void drawLabels(GfxContext g) {
        // The rate text is a fixed 50%, whatever skill or slot is chosen.
        String text = (new StringBuffer()).append(Strings.ratePrefix).append("50%").toString();
        Fonts.textRenderer.drawString(g, text, super.textX, super.textY, Fonts.LEFT);
    }

    /**
     * Clips to the left-half list box and moves the origin to the list top, shifted up by the
     * scroll offset, so rows can be drawn at row*34 without their own scroll math.
     */
    private void drawScrollArea(GfxContext g) {
        GameState.drawBackground(g);
        g.setClip(super.panelX + 2, super.panelY + 20 + 2, super.halfWidth + 4, super.listHeight - 1 - this.rowMargin - 1 + 5);
        g.translate(super.panelX, super.panelY + 25);
        g.translate(0, -super.dragScroller.scrollOffset);
    }

    public final void onUpdate() {
        if (super.parentScreen != null) {
            super.parentScreen.onUpdate();
        }

        super.dragScroller.step();

        // Dead effects are removed in place, and i steps back so the element moved into index i is
        // not skipped.
        for(int i = 0; i < super.skillsFull.size(); ++i) {
            Actor effect;
            (effect = (Actor)super.skillsFull.get(i)).update();
            if (effect.dead) {
                super.skillsFull.remove(effect);
                --i;
            }
        }

        this.updateLayout();
        this.scroller.advanceScroll();
    }

    public final void refreshLayout() {
        this.updateLayout();
    }

    public final void handleInput() {
        // Keys work only in state 0. Up and down move the row by one, and the scroll target then
        // centers it: row 5 in a 150-pixel list gives 5*34 - 75 + 17 = 112.
        if (super.state != 0) {
            return;
        }

        boolean moved = false;
        if (GameState.isKeyDown(1)) {
            --super.selectedRow;
            GameState.clearKey(1);
            moved = true;
        } else if (GameState.isKeyDown(3)) {
            ++super.selectedRow;
            GameState.clearKey(3);
            moved = true;
        }

        if (moved) {
            int target = super.selectedRow * this.rowHeight - super.listHeight / 2;
            if (super.selectedRow > 0) {
                target += this.rowHeight / 2;
            }

            super.dragScroller.setTarget(target);
            this.currentRow();
        }

        this.updateSelection();
        super.handleInput();
    }

    /**
     * Clamps selectedRow to the last index through Widget.clamp and restarts the name scroller
     * from the start with the new row's name.
     */
    public final void currentRow() {
        super.selectedRow = Widget.clamp(super.selectedRow, this.skills.size() - 1, false);
        if (super.selectedRow >= 0 && super.selectedRow < this.skills.size()) {
            EquipItem skill = (EquipItem)this.skills.get(super.selectedRow);
            this.scroller.startScroll(skill.baseName, Fonts.textRenderer);
        }

    }

    public final void handleTouch() {
        if (super.state != 0) {
            return;
        }

        super.dragScroller.step();
        // A tap inside the list turns pointer y into a row through textY and the scroll offset, at
        // 34 pixels per row. Tapping the selected row again presses upgrade, tapping another row
        // selects it, and a tap above textY or below the last row clears the selection to -1;
        // pendingClick is cleared only when a row was hit.
        if (GameState.wasClicked(super.panelX, super.panelY, super.halfWidth, super.listHeight)) {
            int row = GameState.pointerY - super.textY + super.dragScroller.scrollOffset;
            int count = this.skills.size();
            if (row >= 0 && (row /= this.rowHeight) < count) {
                GameState.pendingClick = false;
                if (row == super.selectedRow) {
                    super.upgradeButton.activate();
                } else {
                    super.touchActive = false;
                    super.selectedRow = row;
                    this.currentRow();
                }
            } else {
                super.touchActive = false;
                super.selectedRow = -1;
            }
        }

        if (super.buttons != null) {
            for(int i = 0; i < super.buttons.size(); ++i) {
                Button button;
                (button = (Button)super.buttons.get(i)).updateInput();
            }
        }

        this.updateTouch();

    }

    /**
     * Copies quantity and bonus from the Player.skillList entry whose templateId matches slot 0
     * into the first such row here; it stops early when slot 0 is empty or no entry matches.
     */
    public final void reset() {
        if (SkillTable.slots[0] == null) {
            return;
        } else {
            EquipItem source = null;

            int i;
            EquipItem item;
            for(i = 0; i < Player.skillList.size(); ++i) {
                if ((item = (EquipItem)Player.skillList.get(i)).templateId == SkillTable.slots[0].templateId) {
                    source = item;
                    break;
                }
            }

            if (source == null) {
                return;
            }
            for(i = 0; i < this.skills.size(); ++i) {
                if ((item = (EquipItem)this.skills.get(i)).templateId == SkillTable.slots[0].templateId) {
                    item.quantity = source.quantity;
                    item.bonusPercent = source.bonusPercent;
                    return;
                }
            }
        }
    }

    public static void cinitclone() {}

    public static void clears() {
        instance = null;
    }
}
