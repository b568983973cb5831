/*
 * Lets the player pick a combat mode, choose which qualifying skills are enabled and toggle one
 * flag, then writes the choices into Player and saves. init builds the static items table from
 * Player.listSkill and sizes the panel around it. paint draws the mode row, the grid of skill
 * icons and the flag row. Keys (handleInput, adjustValue) and touches (updateTouch) edit mode,
 * itemIndex, items and flag, with focus selecting the row: 0 mode, 1 skills, 2 flag, 3 apply
 * button. Command 9 from the apply button copies the choices into Player, calls Menu.save and sets
 * applied, after which update calls finish.
 */
package game9;

public final class OptionsPanel extends ActionMenu2{
    /**
     * Index into Strings.modeNames; onCommand turns it into Player attack and move modes.
     */
    private int mode = 0;
    /**
     * Working copy of Player.flagValue, loaded in init and written back on apply.
     */
    private int flag = 0;
    private int rowSpacing;
    // Each entry holds a skill id and its enabled flag (1 = on, 0 = off).
    public static short[][] items;
    private int labelWidth;
    private int valueWidth;
    /**
     * Skill icon under keyboard focus, kept within the items table by adjustValue.
     */
    private int itemIndex = 0;
    private Widget actionButton;

    public final void onCommand (int id, int press) {
        switch (id) {
            case 9:
                // Setting applied makes the next update call finish instead of reading input.
                this.applied = true;
                // Mode 0 sets attackMode 1 and changes moveMode 2 to 1. Mode 1 sets attackMode 2
                // and changes moveMode 1 to 2. Any other mode sets both to -1.
                if (this.mode == 0) {
                    Player.attackMode = 1;
                    if (Player.moveMode == 2) {
                        Player.moveMode = 1;
                    }
                } else if (this.mode == 1) {
                    Player.attackMode = 2;
                    if (Player.moveMode == 1) {
                        Player.moveMode = 2;
                    }
                } else {
                    Player.attackMode = -1;
                    Player.moveMode = -1;
                }
                // hasHelpers becomes 1 if at least one skill is enabled, 0 if all are off, and
                // stays unchanged when there is no table.
                if (OptionsPanel.items != null) {
                    Player.hasHelpers = 0;
                    for (int i = 0; i < OptionsPanel.items.length; i++) {
                        if (OptionsPanel.items[i][1] == 1) {
                            Player.hasHelpers = 1;
                        }
                    }
                }
                Player.flagValue = (byte)this.flag;
                Menu.save();
                break;
            default:
                break;
        }
    }

    public final void init () {
        this.font = Fonts.TextRenderer;
        this.layoutRows();
        this.components = new ObjectList();
        this.actionButton = new Widget(Strings.applyLabel, 9, this);
        this.components.add(this.actionButton);
        // The panel uses the screen width, capped at 180 on wider screens.
        this.panelWidth = GameCanvas.screenWidth;
        if (this.panelWidth > 180) {
            this.panelWidth = 180;
        }
        this.maxWidth = this.panelWidth;
        this.borderWidth = 5;
        this.rowSpacing = 28;
        this.iconSize = 24;
        this.panelHeight = 160;
        int count = 0;
        // One slot per skill, so every matching skill fits.
        final short[] skillIds = new short[Player.listSkill.size()];
        for (int i = 0; i < Player.listSkill.size(); i++) {
            final EquipItem item = (EquipItem) Player.listSkill.get(i);
            // A skill qualifies when requiredLevel is 0 or more and kind2 is 2; count ends as the
            // number of filled slots.
            if (item.requiredLevel >= 0 && item.kind2 == 2) {
                skillIds[count] = item.id;
                ++count;
            }
        }
        // With no matching skills, items is set to null, so no list from an earlier opening stays.
        if (count == 0) {
            OptionsPanel.items = null;
        } else {
            OptionsPanel.items = new short[count][];
            for (int j = 0; j < OptionsPanel.items.length; ++j) {
                OptionsPanel.items[j] = new short[2];
                OptionsPanel.items[j][0] = skillIds[j];
                // Each opening starts with every skill enabled; toggles from an earlier opening
                // are not kept.
                OptionsPanel.items[j][1] = 1;
            }
        }
        // Icons sit three per row, so more than three skills need a second row, and the panel
        // grows by one rowSpacing (28).
        if (count > 3) {
            this.panelHeight += this.rowSpacing;
        }
        this.panelLeft = GameCanvas.halfWidth - this.panelWidth / 2;
        this.panelTop = GameCanvas.halfHeight - this.panelHeight / 2 - 5;
        this.itemIndex = 0;
        this.flag = Player.flagValue;
        // These label widths push the mode value and the skill icons to the right of their labels.
        this.labelWidth = this.font.width(Strings.modeLabel);
        this.valueWidth = this.font.width(Strings.itemsLabel);
        this.setFocusRow(-2, false);
    }

    public final void paint (final Painter painter) {
        GameState.beginFrame(painter);
        int panelTop = this.panelTop;
        int textX = this.panelLeft + 15;
        this.drawFrame(
                painter,
                GameCanvas.halfWidth - this.borderWidth / 2, panelTop,
                this.borderWidth, this.panelHeight, 0
        );
        painter.setClip(GameCanvas.halfWidth - this.borderWidth / 2, 0, this.borderWidth, GameCanvas.screenHeight);
        int rowY = panelTop + 12;
        painter.setColor(-805042);
        painter.fillRoundRect(this.panelLeft + 10, rowY, this.panelWidth - 20, 16, 4, 4);
        rowY += 3;
        BaseHandler.drawText(painter, Strings.optionsTitle, this.panelLeft + this.panelWidth / 2, rowY, 2, 6, 5);
        int extraRows;
        if (OptionsPanel.items == null) {
            extraRows = 0;
        } else {
            // Counts rows beyond the first at three icons per row: 3 skills give 0, 4 give 1, 7
            // give 2.
            extraRows = (OptionsPanel.items.length - 1) / 3;
        }
        int modeY = rowY + this.rowSpacing;
        // The focus highlight shows only while a touch is pressed and focus is not on the button.
        // For focus 1 it spans every skill row; for focus 2 it moves down past the extra rows.
        if (GameState.isTouchPressed() && this.focus < 3) {
            int highlightHeight = this.rowSpacing;
            int highlightY = modeY - this.rowSpacing / 4 - 1 + this.focus * this.rowSpacing;
            if (this.focus == 1) {
                highlightHeight = this.rowSpacing * (extraRows + 1);
            }
            if (this.focus == 2) {
                highlightY = modeY - this.rowSpacing / 4 - 1 + (this.focus + extraRows) * this.rowSpacing;
            }
            this.drawPanel(painter, this.panelLeft, highlightY, this.panelWidth, highlightHeight);
        }
        Fonts.headerFont.drawText(painter, Strings.modeLabel, textX, modeY, 0);
        BaseHandler.drawColoredText(painter, " " + Strings.modeNames[this.mode], textX + this.labelWidth, modeY, 0, (byte) 0, (byte) 7);
        final int itemsY = modeY + this.rowSpacing;
        Fonts.headerFont.drawText(painter, Strings.itemsLabel, textX, itemsY, 0);
        if (OptionsPanel.items != null) {
            for (int i = 0; i < OptionsPanel.items.length; ++i) {
                final Item2 skill = EquipItem.findById(OptionsPanel.items[i][0]);
                // Column is i % 3 and row is i / 3. For example, i = 4 lands in the second column
                // (32 pixels right, with iconSize 24) and the second row (28 pixels down).
                final int iconX = textX + this.valueWidth + this.iconSize / 2 + (this.iconSize + 8) * (i % 3);
                final int iconY = itemsY + this.iconSize / 4 + i / 3 * this.rowSpacing;
                // The keyboard-focused icon gets two nested outlines one pixel apart.
                if (this.focus == 1 && this.itemIndex == i) {
                    painter.setColor(-1);
                    painter.drawBorder(iconX - this.rowSpacing / 2 - 1, iconY - this.rowSpacing / 2 - 1, this.rowSpacing + 1, this.rowSpacing);
                    painter.setColor(0);
                    painter.drawBorder(iconX - this.rowSpacing / 2, iconY - this.rowSpacing / 2, this.rowSpacing - 2 + 1, this.rowSpacing - 2);
                }
                EquipItem.drawIconById(painter, iconX, iconY, skill.iconId, skill.iconFrame);
                // A disabled skill gets the emptyBox overlay drawn over its icon.
                if (OptionsPanel.items[i][1] == 0) {
                    BaseHandler.emptyBox.draw(0, iconX, iconY, 0, 3, painter);
                }
            }
        } else {
            Fonts.bodyFont.drawText(painter, " " + Strings.noItemsLabel, textX + this.valueWidth, itemsY, 0);
        }
        // The flag row sits below every skill row, so it moves down by one rowSpacing per extra
        // row.
        final int flagY = itemsY + this.rowSpacing * (extraRows + 1);
        painter.drawImage(BaseHandler.cursorImage, textX + 5, flagY + 5, 3);
        if (this.flag == 1) {
            BaseHandler.checkMark.draw(2, textX + 5, flagY + 5, 0, 3, painter);
        }
        Fonts.headerFont.drawText(painter, Strings.flagLabel, textX + 15, flagY, 0);
        this.drawSelectedLabel(painter);
        if (this.components != null) {
            for (int k = 0; k < this.components.size(); ++k) {
                final Widget widget = (Widget) this.components.get(k);
                widget.draw(painter, widget.x, widget.y);
            }
        }
    }

    public final void drawPanel (final Painter painter, final int x, final int y, final int width, final int height) {
        // Fills the highlight strip, inset by round on both sides.
        painter.setColor(-2458);
        painter.fillRect(x + this.round, y, width - (this.round << 1), height);
    }

    public final void update () {
        // Until applied, each frame handles touch-down, then keys while a touch is pressed, then
        // touch release. Once applied, it calls only finish.
        this.updateFrame();
        if (!this.applied) {
            this.updateTouchDown();
            if (GameState.isTouchPressed()) {
                this.handleInput();
            }
            this.updateTouch();
            if (GameState.isTouchPressed()) {
                // While a touch is pressed, the apply button shows as hovered only when focus is
                // on it (3).
                if (this.focus == 3) {
                    this.actionButton.hovered = true;
                    return;
                }
                this.actionButton.hovered= false;
            }
        } else {
            this.finish();
        }
    }

    public final void handleInput () {
        // Keys 1 and 3 move focus within 0 to 3, and keys 0 and 2 call adjustValue with -1 and +1.
        // Key 5 toggles the focused skill, or activates the selected component when focus is 3.
        // Each handled key is consumed so it acts once, and refreshFocus runs after any branch.
        if (GameState.isKeyDown(1)) {
            if (this.focus > 0) {
                --this.focus;
            }
            GameState.consumeKey(1);
        } else if (GameState.isKeyDown(3)) {
            if (this.focus < 3) {
                ++this.focus;
            }
            GameState.consumeKey(3);
        } else if (GameState.isKeyDown(0)) {
            this.adjustValue(-1);
            GameState.consumeKey(0);
        } else if (GameState.isKeyDown(2)) {
            this.adjustValue(1);
            GameState.consumeKey(2);
        } else if (GameState.keys[5]) {
            GameState.releaseKey(5);
            if (this.focus == 1) {
                if (OptionsPanel.items != null) {
                    if (OptionsPanel.items[this.itemIndex][1] == 0) {
                        OptionsPanel.items[this.itemIndex][1] = 1;
                    } else {
                        OptionsPanel.items[this.itemIndex][1] = 0;
                    }
                    final Item2 skill = EquipItem.findById(OptionsPanel.items[this.itemIndex][0]);
                    if (skill != null) {
                        // The message index is 3 plus the new state: optionMessages[3] after
                        // disabling, [4] after enabling, followed by the skill name.
                        this.addText(Strings.optionMessages[3 + OptionsPanel.items[this.itemIndex][1]] + skill.displayName);
                    }
                }
            } else if (this.focus == 3 && this.components != null && this.selectedGroup < this.components.size()) {
                ((Widget) this.components.get(this.selectedGroup)).activate();
            }
        }
        this.refreshFocus();
    }

    private void adjustValue (final int delta) {
        // On the mode row, mode is clamped at both ends, while a tap in updateTouch wraps around.
        // On the skill row, itemIndex moves and is clamped. On the flag row, the flag toggles
        // whatever the sign of delta.
        if (this.focus == 0) {
            this.mode += delta;
            if (this.mode < 0) {
                this.mode = 0;
            }
            if (this.mode >= Strings.modeNames.length) {
                this.mode = Strings.modeNames.length - 1;
            }
            String s = Strings.optionMessages[this.mode];
            // The mode 1 message appends the name of the first entry in Player.listSkill.
            if (this.mode == 1) {
                final EquipItem item = (EquipItem) Player.listSkill.get(0);
                if (item != null) {
                    s += item.displayName;
                }
            }
            this.addText(s);
        } else if (this.focus == 1) {
            if (OptionsPanel.items == null) {
                return;
            }
            this.itemIndex += delta;
            if (this.itemIndex < 0) {
                this.itemIndex = 0;
            }
            if (this.itemIndex >= OptionsPanel.items.length) {
                this.itemIndex = OptionsPanel.items.length - 1;
            }
        } else if (this.focus == 2) {
            if (this.flag == 0) {
                this.flag = 1;
            } else {
                this.flag = 0;
            }
            this.addText(Strings.flagChangedMessage);
        }
    }

    public final void updateTouch () {
        final int panelTop = this.panelTop;
        final int textX = this.panelLeft + 15;
        // Top of the mode row's hit area; with iconSize 24 it is panelTop + 15 + 24 - 6 = panelTop
        // + 33. The skill band and the flag row are stacked below it.
        int rowTop = panelTop + (15 + this.iconSize - this.iconSize / 4);
        if (GameState.touchReleased) {
            if (GameState.isTouchIn(textX + 10, rowTop, this.panelWidth, this.rowSpacing)) {
                // Each tap moves to the next mode and wraps to 0 after the last one.
                ++this.mode;
                if (this.mode >= Strings.modeNames.length) {
                    this.mode = 0;
                }
                String s = Strings.optionMessages[this.mode];
                // Clearing touchReleased marks this release as handled.
                GameState.touchReleased = false;
                if (this.mode == 1) {
                    final EquipItem item = (EquipItem) Player.listSkill.get(0);
                    if (item != null) {
                        s += item.displayName;
                    }
                }
                this.addText(s);
            }
            final int index = 0;
            int extraRows;
            if (OptionsPanel.items == null) {
                extraRows = 0;
            } else {
                extraRows = (OptionsPanel.items.length - 1) / 3;
            }
            // Height of the skill band; for example, 4 skills give 2 * 28 = 56.
            final int itemsHeight = (extraRows + 1) * this.rowSpacing;
            if (GameState.isTouchIn(textX + 10, rowTop + this.rowSpacing, this.panelWidth, itemsHeight) && OptionsPanel.items != null) {
                if (OptionsPanel.items != null) {
                    for (int i = 0; i < OptionsPanel.items.length; ++i) {
                        final int iconX = textX + (this.valueWidth + (this.iconSize + 8) * (i % 3));
                        final int iconY = rowTop + (this.rowSpacing - this.iconSize / 4 + i / 3 * this.rowSpacing);
                        // Each icon's hit box starts 4 pixels left of iconX and is rowSpacing + 8
                        // (36) wide, one row tall.
                        if (GameState.isTouchIn(iconX - 4, iconY, this.rowSpacing + 8, this.rowSpacing)) {
                            if (OptionsPanel.items[i][1] == 0) {
                                OptionsPanel.items[i][1] = 1;
                            } else {
                                OptionsPanel.items[i][1] = 0;
                            }
                            final Item2 skill = EquipItem.findById(OptionsPanel.items[i][0]);
                            if (skill != null) {
                                this.addText(Strings.optionMessages[3 + OptionsPanel.items[i][1]] + skill.displayName);
                            }
                        }
                    }
                }
                GameState.touchReleased = false;
            }
            // The flag row's hit area lies directly below the skill band.
            if (GameState.isTouchIn(textX, rowTop + this.rowSpacing + itemsHeight, this.panelWidth, this.rowSpacing)) {
                if (this.flag == 0) {
                    this.flag = 1;
                } else {
                    this.flag = 0;
                }
                this.addText(Strings.flagChangedMessage);
                GameState.touchReleased = false;
            }
        }
        // Base touch handling runs last and sees touchReleased cleared if one of these rows took
        // the release.
        super.updateTouch();
    }

    static {
        // Registers this class under id 10 when the class loads.
        Static.regClass(10);
        cinitclone();
    }

    public static void cinitclone() {}

    /**
     * Drops the static skills table, so it is rebuilt the next time init runs.
     */
    public static void clears() {
        OptionsPanel.items = null;
    }
}
