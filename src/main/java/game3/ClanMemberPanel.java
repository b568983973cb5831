/*
 * Draws and drives a scrollable clan information panel in four stacked sections: basic info,
 * progress, attributes and a wrapped description. Rows are spaced by scrollPos pixels. paint, the
 * touch handler reset and scrollToSection all derive section positions from the same row counts,
 * so resizing one section means changing all three. The key handler hide moves lastPiece between
 * sections (and selectedIndex between attributes), scrolls to the section and points focusedButton
 * at that section's button. handleAction turns those buttons' actions into network packets or a
 * text input dialog.
 */
package game3;

public final class ClanMemberPanel extends ChatMessage {
    /**
     * Row offset of each section's top, indexed by lastPiece and read by scrollToSection; only
     * sections 1 and 2 use it, because sections 0 and 3 are pinned to the top and bottom.
     */
    private int[] rowHeights = new int[]{0, 4, 8, 16, 20, 20};
    public ButtonWidget confirmButton;
    private InputDialog dialog;
    public ButtonWidget recruitButton;
    public ButtonWidget upgradeButton;
    /**
     * Shared by every panel; clears sets it and valueFont to null, so both must be assigned again
     * before the next paint or setDescription.
     */
    static Fonts labelFont;
    public Perms member;
    public String[] descriptionLines;
    /**
     * Number of rows that the description section frame and its tap area span, not counting the
     * header row.
     */
    int rowCount;
    static Fonts valueFont;
    /**
     * Attribute row highlighted in section 2 and sent by action 1; keys change it only while
     * section 2 has free points to spend.
     */
    private int selectedIndex;
    /**
     * Per-row x offset of the value column for field rows 0 to 6; it is not set here, so it must
     * be filled before paint runs.
     */
    int[] columnOffsets;
    /**
     * Animation state for the clan icon: the Game.tick at which the frame last advanced, and the
     * frame currently shown.
     */
    private int lastTick;
    private int frameIndex;

    static {
        Static.regClass(37);
        cinitclone();
    }

    /**
     * Dispatches button actions. Action 1 sends packet 6 with the selected attribute, 2 opens the
     * text dialog, 3 sends packet 13, and 4 is the dialog's OK button; any other action is
     * ignored.
     */
    public final void handleAction(int action, int arg) {
        switch (action) {
            case 1:
                Network.getInstance().send((byte) 6, "", 1, (byte) this.selectedIndex);
                return;
            case 2:
                this.dialog = new InputDialog();
                // The OK button carries action 4 and this panel as its handler, so pressing it
                // calls back into case 4 with this same dialog.
                this.dialog.openText(Strings.editDialogTitle, new ButtonWidget(Strings.okLabel, 4, this), false, Strings.editDialogHint);
                Game.openDialog(this.dialog);
                return;
            case 3:
                Network.getInstance().send((byte) 13, "", 0, (byte) 0);
                return;
            case 4:
                String input;
                // Empty input sends nothing, but the dialog is closed either way; this case relies
                // on case 2 having created the dialog.
                if ((input = this.dialog.input.getText()).length() > 0) {
                    Network.getInstance().send((byte) 5, input, 0, (byte) 0);
                }
                Game.closeDialog();
                return;
            default:
                return;
        }
    }

    public ClanMemberPanel(String title, byte state, Perms member) {
        super(title, (byte) 5);
        // The description section starts two rows tall until rowCount is changed.
        this.rowCount = 2;
        this.frameIndex = 0;
        this.lastTick = 0;
        this.selectedIndex = 0;
        this.member = member;
    }

    public final void setDescription(String description, int maxWidth) {
        // Splits the text into lines no wider than maxWidth using valueFont, which must already be
        // set; paint draws one line per scrollPos step.
        this.descriptionLines = valueFont.wrapText(description, maxWidth);
    }

    public final void paint(Graphics2 g) {
        // The clip extends shadowOffset past each side and 2 pixels above the panel. The translate
        // shifts content up by the scroll position, so every y value below is in unscrolled
        // content coordinates.
        g.setClip(this.left - this.shadowOffset, this.top - 2, this.width + (this.shadowOffset << 1), this.height + 2);
        g.translate(0, -this.scrollBar.position);
        int y = this.top;
        int x = this.left + 2;

        // section 0: basic clan info
        drawSectionFrame(g, (byte) 3, (byte) -1, 0, this.scrollPos << 2, y, this.lastPiece == 0);
        // The header band is 51 pixels on each side of the centre: the left half is drawn plainly
        // and the right half with transform 2. Source y 0 picks this section's header style, while
        // sections 1 and 2 use 20 and section 3 uses 40. The frame above spans 4 rows: the header
        // plus three fields.
        g.drawRegion(Widget.sectionHeaderImage, 0, 0, 51, 20, 0, this.left + this.width / 2 - 51, y + 1, 0);
        g.drawRegion(Widget.sectionHeaderImage, 0, 0, 51, 20, 2, this.left + this.width / 2, y + 1, 0);
        Fonts.titleFont.drawString(g, Strings.infoHeader, x + this.width / 2, y + 3, 2);
        // Field rows start one row plus 2 pixels below the section top and advance by scrollPos.
        int rowY = y + (this.scrollPos + 2);
        for (int row = 0; row < 3; row++) {
            labelFont.drawString(g, Strings.clanFieldLabels[row], x, rowY, 0);
            if (row == 0) {
                valueFont.drawString(g, this.member.name, x + this.columnOffsets[row], rowY, 0);
            } else if (row == 1) {
                valueFont.drawString(g, this.member.leaderName, x + this.columnOffsets[row], rowY, 0);
            } else {
                Frame icon;
                // Row 2 shows the clan icon; nothing is drawn when the icon or its image is
                // missing.
                if (row == 2 && (icon = Items.getIcon(this.member.iconId)) != null && icon.image != null) {
                    // A frameCount of -1 marks an icon whose frame data has not been loaded yet.
                    if (icon.frameCount == -1) {
                        icon.load();
                    }
                    if (icon.frameCount <= 1) {
                        g.drawImage(icon.image, x + this.columnOffsets[row] + 11, rowY + 4, 3);
                    } else {
                        // the last frame is held longer than the others
                        int delay;
                        // With frameCount 4, frames 0 to 2 each advance after more than 3 ticks,
                        // and frame 3 after more than 15, then the animation wraps to 0. The tick
                        // difference uses abs, so a counter that jumps backwards still advances
                        // the animation.
                        if (this.frameIndex >= icon.frameCount - 1) {
                            delay = 15;
                        } else {
                            delay = 3;
                        }
                        if (MathUtil.abs(Game.tick - this.lastTick) > delay) {
                            this.frameIndex++;
                            if (this.frameIndex >= icon.frameCount) {
                                this.frameIndex = 0;
                            }
                            this.lastTick = Game.tick;
                        }
                        // Frames are stacked vertically as squares of frameSize, so frame n starts
                        // at y = n * frameSize.
                        g.drawRegion(icon.image, 0, this.frameIndex * icon.frameSize, icon.frameSize, icon.frameSize, 0, x + this.columnOffsets[row] + 11, rowY + 4, 3);
                    }
                }
            }
            rowY += this.scrollPos;
        }

        // section 1: progress
        drawSectionFrame(g, (byte) 0, (byte) -1, 0, this.scrollPos * 5, rowY, this.lastPiece == 1);
        // The progress frame spans 5 rows: the header plus field rows 3 to 6.
        g.drawRegion(Widget.sectionHeaderImage, 0, 20, 51, 20, 0, this.left + this.width / 2 - 51, rowY + 1, 0);
        g.drawRegion(Widget.sectionHeaderImage, 0, 20, 51, 20, 2, this.left + this.width / 2, rowY + 1, 0);
        Fonts.titleFont.drawString(g, Strings.progressHeader, x + this.width / 2, rowY + 3, 2);
        int progressY = rowY + (this.scrollPos + 2);
        // The level-up icon shows only when a level up is pending and clanViewMode is 0; it is
        // loaded on first use and advances one frame every 3 ticks.
        if (this.member.levelUpState > 0 && Player.clanViewMode == 0) {
            if (Widget.levelUpIcon == null) {
                Widget.levelUpIcon = Loader.loadSprite("/interface/clanlevelup.png", 12, 12);
            }
            Widget.levelUpIcon.drawFrame(Game.tick / 3 % Widget.levelUpIcon.frameCount, x + (this.width / 5 << 1) - 8, progressY + 5, 0, 3, g);
        }
        // The second column starts at two fifths of the width; a width of 200 puts it at x + 80.
        // Each value in that column is drawn just after its label, whose width is measured with
        // stringWidth.
        for (int row = 3; row < 7; row++) {
            labelFont.drawString(g, Strings.clanFieldLabels[row], x, progressY, 0);
            if (row == 3) {
                // A levelUpState of 2 replaces the experience figures with the max level text.
                if (this.member.levelUpState == 2 && Player.clanViewMode == 0) {
                    valueFont.drawString(g, Strings.maxLevelText, x + (this.width / 5 << 1), progressY, 0);
                } else {
                    labelFont.drawString(g, Strings.experienceLabel, x + (this.width / 5 << 1), progressY, 0);
                    int labelWidth = labelFont.stringWidth(Strings.experienceLabel);
                    valueFont.drawString(g, new StringBuffer(String.valueOf(this.member.experience)).append("/").append(this.member.experienceNeeded).toString(),
                            x + (this.width / 5 << 1) + labelWidth, progressY, 0);
                }
                valueFont.drawString(g, new StringBuffer().append(this.member.level).toString(), x + this.columnOffsets[row], progressY, 0);
            } else if (row == 4) {
                valueFont.drawString(g, new StringBuffer(String.valueOf(this.member.memberCount)).append("/").append(this.member.memberLimit).toString(), x + this.columnOffsets[row], progressY, 0);
                labelFont.drawString(g, Strings.capacityLabel, x + (this.width / 5 << 1), progressY, 0);
                int labelWidth = labelFont.stringWidth(Strings.capacityLabel);
                valueFont.drawString(g, new StringBuffer(String.valueOf(this.member.capacity)).toString(), x + (this.width / 5 << 1) + labelWidth, progressY, 0);
            } else if (row == 5) {
                labelFont.drawString(g, Strings.pointsLabel, x + (this.width / 5 << 1), progressY, 0);
                int labelWidth = labelFont.stringWidth(Strings.pointsLabel);
                valueFont.drawString(g, new StringBuffer(String.valueOf(this.member.points)).toString(), x + (this.width / 5 << 1) + labelWidth, progressY, 0);
                valueFont.drawString(g, new StringBuffer().append(this.member.ranking).toString(), x + this.columnOffsets[row], progressY, 0);
            } else if (row == 6) {
                valueFont.drawString(g, new StringBuffer(String.valueOf(this.member.reputation)).toString(), x + this.columnOffsets[row], progressY, 0);
                // The score label gets ": " appended, and the same string is rebuilt to measure
                // its width.
                labelFont.drawString(g, new StringBuffer(String.valueOf(Strings.scoreLabel)).append(": ").toString(), x + (this.width / 5 << 1), progressY, 0);
                int labelWidth = labelFont.stringWidth(new StringBuffer(String.valueOf(Strings.scoreLabel)).append(": ").toString());
                valueFont.drawString(g, new StringBuffer(String.valueOf(this.member.score)).toString(), x + (this.width / 5 << 1) + labelWidth, progressY, 0);
            }
            progressY += this.scrollPos;
        }

        // section 2: attributes
        drawSectionFrame(g, (byte) 0, (byte) -1, 0, this.scrollPos * (Strings.attributeNames.length + 1), progressY, this.lastPiece == 2);
        // The attribute frame spans one row per attribute name plus the header.
        g.drawRegion(Widget.sectionHeaderImage, 0, 20, 51, 20, 0, this.left + this.width / 2 - 51, progressY + 1, 0);
        g.drawRegion(Widget.sectionHeaderImage, 0, 20, 51, 20, 2, this.left + this.width / 2, progressY + 1, 0);
        Fonts.titleFont.drawString(g, Strings.attributesHeader, x + this.width / 2, progressY + 3, 2);
        int plusFrame = 0;
        // With free points, the count is drawn as "+n" at the right edge, and plusFrame 1 selects
        // the second 12-pixel frame of the point button on every row.
        if (this.member.freePoints > 0) {
            Fonts.bonusFont.drawString(g, new StringBuffer("+").append(this.member.freePoints).toString(), x + this.width - 2, progressY + 3, 1);
            plusFrame = 1;
        }
        int attributeY = progressY + (this.scrollPos + 2);
        for (int row = 0; row < Strings.attributeNames.length; row++) {
            labelFont.drawString(g, Strings.attributeNames[row], x + 55, attributeY, 1);
            // The bar scales attributeValues[row] against the shared attributeMax, so
            // attributeValues needs at least as many entries as attributeNames.
            Art.drawBar(g, (byte) 103, this.member.attributeValues[row], this.member.attributeMax, x + 59, attributeY + 1, 0, 10, this.width - 80, 0, false, 0, false, 0);
            if (Player.clanViewMode == 0) {
                g.drawRegion(Widget.pointButtonImage, 0, plusFrame * 12, 12, 12, 0, x + this.width - 10, attributeY + 6, 3);
                // While section 2 is focused, the selected row's button switches to frame 0 on
                // ticks 7 to 9 of every 10, which makes it blink.
                if (this.lastPiece == 2 && Game.tick % 10 > 6 && row == this.selectedIndex) {
                    g.drawRegion(Widget.pointButtonImage, 0, 0, 12, 12, 0, x + this.width - 10, attributeY + 6, 3);
                }
            }
            attributeY += this.scrollPos;
        }

        // section 3: description
        drawSectionFrame(g, (byte) 1, (byte) -1, 0, this.scrollPos * (this.rowCount + 1), attributeY, this.lastPiece == 3);
        // The description frame height comes from rowCount plus the header, not from the number of
        // wrapped lines.
        g.drawRegion(Widget.sectionHeaderImage, 0, 40, 51, 20, 0, this.left + this.width / 2 - 51, attributeY + 1, 0);
        g.drawRegion(Widget.sectionHeaderImage, 0, 40, 51, 20, 2, this.left + this.width / 2, attributeY + 1, 0);
        Fonts.titleFont.drawString(g, Strings.clanFieldLabels[7], x + this.width / 2, attributeY + 3, 2);
        int lineY = attributeY + (this.scrollPos + 3);
        // If setDescription has not run yet, there are no lines and the section stays empty.
        if (this.descriptionLines != null) {
            for (int line = 0; line < this.descriptionLines.length; line++) {
                valueFont.drawString(g, this.descriptionLines[line], x + 2, lineY, 0);
                lineY += this.scrollPos;
            }
        }
        // The superclass paint runs last, over the sections.
        super.paint(g);
    }

    public final void update() {
        this.scrollBar.tick();
    }

    /**
     * Handles a pointer press inside the panel by testing three tap zones. Each zone is laid out
     * in content rows and shifted by top minus the scroll position, to match what paint drew. Any
     * zone that matches clears Game.pointerPressed, so the press is consumed.
     */
    public final void reset() {
        this.scrollBar.handleTouch();
        if (Game.pointerPressed && Game.isPointerInside(this.left, this.top, this.width, this.height)) {
            // With eight field labels and n attributes, this is n + 10 rows, the 4 + 5 + (n + 1)
            // rows of the first three sections, so the zone starts at the description section.
            int descriptionY = (Strings.clanFieldLabels.length + 1 + Strings.attributeNames.length + 1) * this.scrollPos;
            // Description taps work in view modes 0 and 1 and activate confirmButton.
            if (Game.isTapInside(this.left, descriptionY - this.scrollBar.position + this.top, this.width, (this.rowCount + 1) * this.scrollPos) && (Player.clanViewMode == 0 || Player.clanViewMode == 1)) {
                this.confirmButton.activate();
                Game.pointerPressed = false;
            }
            // The progress section starts after the 4 rows of section 0 and spans 5 rows.
            int progressY = 4 * this.scrollPos;
            // The level-up condition reads the hero's own clan, GameWorldScreen.hero.clan, as does
            // the free-points check below.
            if (Game.isTapInside(this.left, progressY - this.scrollBar.position + this.top, this.width, 5 * this.scrollPos) && Player.clanViewMode == 0 && GameWorldScreen.hero.clan.levelUpState > 0) {
                this.upgradeButton.activate();
                Game.pointerPressed = false;
            }
            // With eight field labels, this is 10 rows down, past section 0, section 1 and the
            // attribute header, so the zone covers only the attribute rows.
            int attributesY = (Strings.clanFieldLabels.length + 2) * this.scrollPos;
            if (Game.isTapInside(this.left, attributesY - this.scrollBar.position + this.top, this.width, Strings.attributeNames.length * this.scrollPos) && GameWorldScreen.hero.clan.freePoints > 0 && Player.clanViewMode == 0) {
                int row;
                // The row is the tap's distance below the zone top divided by the row height. For
                // example, scrollPos 20 and a tap 45 pixels down give row 2, which is sent as
                // packet 6, just as action 1 sends it.
                if ((row = (Game.pointerY - (attributesY - this.scrollBar.position + this.top)) / this.scrollPos) >= 0 && row < Strings.attributeNames.length) {
                    Network.getInstance().send((byte) 6, "", 1, (byte) row);
                }
                // The press is consumed even when the row check fails.
                Game.pointerPressed = false;
            }
        }
    }

    /**
     * Handles key navigation: key 2 moves back and key 8 moves forward, and each key is released
     * after use so that one press makes one step. When the section changes, focusedButton becomes
     * that section's button if its condition holds, or null otherwise, before the superclass runs.
     */
    public final void hide() {
        // Kept so that a section change can be detected after the keys are handled.
        int previous = this.lastPiece;
        if (this.lastPiece == 2 && Player.clanViewMode == 0 && this.member.freePoints > 0) {
            // inside the attribute list the keys move between attributes first
            if (Game.keys[2]) {
                Game.releaseKey(2);
                // At the first attribute, going back leaves for section 1, and past the last
                // attribute, going forward leaves for section 3. These paths scroll right here,
                // because the scroll check in the other branch is skipped.
                if (this.selectedIndex > 0) {
                    this.selectedIndex--;
                } else {
                    this.lastPiece--;
                    scrollToSection();
                }
            } else if (Game.keys[8]) {
                Game.releaseKey(8);
                if (this.selectedIndex < Strings.attributeNames.length - 1) {
                    this.selectedIndex++;
                } else {
                    this.lastPiece++;
                    scrollToSection();
                }
            }
        } else {
            if (Game.keys[2]) {
                Game.releaseKey(2);
                // Outside the attribute list, the section index is clamped to the range 0 to 3.
                if (this.lastPiece > 0) {
                    this.lastPiece--;
                }
            } else if (Game.keys[8]) {
                Game.releaseKey(8);
                if (this.lastPiece < 3) {
                    this.lastPiece++;
                }
            }
            if (previous != this.lastPiece) {
                scrollToSection();
            }
        }
        if (previous != this.lastPiece) {
            this.focusedButton = null;
            // The button choice uses the hero's clan state. Section 0, or any section whose
            // condition fails, leaves focusedButton null.
            if (this.lastPiece == 2 && GameWorldScreen.hero.clan.freePoints > 0 && Player.clanViewMode == 0) {
                this.focusedButton = this.recruitButton;
            } else if (this.lastPiece == 1 && GameWorldScreen.hero.clan.levelUpState > 0 && Player.clanViewMode == 0) {
                this.focusedButton = this.upgradeButton;
            } else if (this.lastPiece == 3 && (Player.clanViewMode == 0 || Player.clanViewMode == 1)) {
                this.focusedButton = this.confirmButton;
            }
        }
        super.hide();
    }

    /**
     * Scrolls so that the current section's starting row sits a quarter of the panel height below
     * the top. For example, section 1 with rowHeights 4, scrollPos 20 and height 200 gives 4 * 20
     * - 50 = 30. Section 0 always scrolls to 0 and section 3 to maxPosition, overriding the table.
     */
    private void scrollToSection() {
        int offset = 0;
        if (this.lastPiece >= 0 && this.lastPiece < this.rowHeights.length) {
            offset = this.rowHeights[this.lastPiece] * this.scrollPos - this.height / 4;
        }
        if (this.lastPiece == 0) {
            offset = 0;
        }
        if (this.lastPiece == 3) {
            offset = this.scrollBar.maxPosition;
        }
        this.scrollBar.scrollTo(offset);
    }

    public static void cinitclone() {}

    /**
     * Drops the shared fonts; paint and setDescription need them assigned again before use.
     */
    public static void clears() {
        labelFont = null;
        valueFont = null;
    }
}
