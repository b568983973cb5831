/*
 * Shows a scrollable clan panel inside the inherited bubble as four stacked sections: a details
 * block, a status block, a block of stat bars and a footer of wrapped text. The inherited lastLine
 * names the focused section, from 0 to 3. paint lays the sections out top to bottom with a running
 * y. tick maps taps to the same sections by counting whole lines from the bubble top, and reset
 * moves focus with keys and scrolls through scrollToTab. Each focus change picks which MenuItem
 * becomes the soft key, and onAction turns menu actions into CommandSender messages or an input
 * dialog.
 */
package game5;

public final class ClanPanel extends ChatBubble
{
    /**
     * Source of every value drawn; paint reads its fields on each call, so changes show on the
     * next paint.
     */
    public Container clanData;
    /**
     * Activated by taps on the status section and made the soft key when section 1 is focused, in
     * both cases only for role 0 and a clan levelUpState above 0.
     */
    public MenuItem donatePage;
    /**
     * Soft key for section 2 when the clan has free points and role is 0; tick never activates it
     * directly.
     */
    public MenuItem rosterPage;
    /**
     * Activated by taps on the footer and made the soft key for section 3, in both cases only for
     * role 0 or 1.
     */
    public MenuItem settingsPage;
    /**
     * Both fonts must be set before paint or setWrappedLines runs; clears sets them to null.
     */
    static Fonts iconDrawer;
    static Fonts textDrawer;
    /**
     * Footer text rows, one per lineCount below the last header; null draws none.
     */
    public String[] lines;
    /**
     * X offset of the value column for each label index; paint reads indices 0 to 6, so it needs
     * at least seven entries before the first paint.
     */
    int[] columnOffsets;
    /**
     * Stat row chosen by keys; action 1 sends it, paint blinks its icon, and reset keeps it from 0
     * to statNames.length - 1.
     */
    private int selectedRow;
    /**
     * Created by action 2 and read by action 4, so action 4 relies on action 2 having run first.
     */
    private OptionDialog confirmDialog;
    /**
     * Footer height in lines, not counting its header; paint and tick's footer hit area both use
     * it.
     */
    int footerRows;
    /**
     * Game.frameCount at the last icon frame change; animFrame below holds the frame currently
     * shown.
     */
    private int lastFrameTick;
    private int animFrame;
    // line at which each section starts, used to scroll to the selected section
    private int[] scrollOffsets;
    
    public ClanPanel(final String title, final byte r, final Container clanData) {
        super(title, (byte)5);
        this.selectedRow = 0;
        // Fonts and columnOffsets are not set here and must be assigned before painting.
        this.footerRows = 2;
        this.lastFrameTick = 0;
        this.animFrame = 0;
        this.scrollOffsets = new int[] { 0, 4, 8, 16, 20, 20 };
        this.clanData = clanData;
    }
    
    @Override
    public final void onAction(final int n, final int n2) {
        // Action 1 sends command 6 with selectedRow, the same message tick sends for a tapped stat
        // row. Action 2 opens an input dialog whose OK item sends action 4 back to this panel.
        // Action 3 sends command 13.
        switch (n) {
            case 1: {
                CommandSender.getInstance().send((byte)6, "", 1, (byte)this.selectedRow);
                break;
            }
            case 2: {
                (this.confirmDialog = new OptionDialog()).showInput(Strings.inputTitle, new MenuItem(Strings.okLabel, 4, this), false, Strings.inputHint);
                Game.showDialog(this.confirmDialog);
                break;
            }
            case 3: {
                CommandSender.getInstance().send((byte)13, "", 0, (byte)0);
                break;
            }
            case 4: {
                final String text;
                // Empty input sends nothing, but the dialog still closes.
                if ((text = this.confirmDialog.inputField.getText()).length() > 0) {
                    CommandSender.getInstance().send((byte)5, text, 0, (byte)0);
                }
                Game.closeDialog();
                break;
            }
        }
    }
    
    public final void setWrappedLines(final String s, final int n) {
        // footerRows is not changed here, so the footer bubble height does not follow
        // lines.length.
        this.lines = ClanPanel.textDrawer.wrap(s, n);
    }
    
    @Override
    public final void paint(final Painter painter) {
        // Clips to the bubble widened by tailWidth on each side and 2 pixels above, so scrolled
        // content cannot draw outside it.
        painter.setClip(this.bubbleX - this.tailWidth, this.bubbleY - 2, this.bubbleWidth + (this.tailWidth << 1), this.bubbleHeight + 2);
        // All later coordinates are content positions, shifted up by scrollY.
        painter.translate(0, -this.layout.scrollY);
        // Running y of the next row: one lineCount per row, plus 2 extra pixels under most headers
        // and 3 under the footer header.
        int n = this.bubbleY;
        final int n2 = this.bubbleX + 2;
        // Section 0 is four lines tall, a header plus three rows, and is highlighted when focused.
        this.drawBubble(painter, (byte)3, (byte)(-1), 0, ClanPanel.lineCount << 2, n, this.lastLine == 0);
        // The header is two 51-pixel halves meeting at the centre, the right one drawn with
        // transform 2. The source y (0, 20 or 40) picks the header look for each section.
        painter.drawRegion(Assets.headerSprite, 0, 0, 51, 20, 0, this.bubbleX + this.bubbleWidth / 2 - 51, n + 1, 0);
        painter.drawRegion(Assets.headerSprite, 0, 0, 51, 20, 2, this.bubbleX + this.bubbleWidth / 2, n + 1, 0);
        Fonts.TextRenderer.drawString(painter, Strings.infoHeader, n2 + this.bubbleWidth / 2, n + 3, 2);
        n += ClanPanel.lineCount + 2;
        for (int i = 0; i < 3; ++i) {
            ClanPanel.iconDrawer.drawString(painter, Strings.infoLabels[i], n2, n, 0);
            if (i == 0) {
                ClanPanel.textDrawer.drawString(painter, this.clanData.name, n2 + this.columnOffsets[i], n, 0);
            }
            else if (i == 1) {
                ClanPanel.textDrawer.drawString(painter, this.clanData.leader, n2 + this.columnOffsets[i], n, 0);
            }
            else {
                if (i == 2) {
                    final ImageData icon;
                    // A missing icon or image leaves the cell empty. A frames value of -1 triggers
                    // load() before frames is read again.
                    if ((icon = ItemDef.getIcon(this.clanData.iconId)) != null && icon.image != null) {
                        if (icon.frames == -1) {
                            icon.load();
                        }
                        // Single-frame icons are drawn whole; others are a vertical strip of
                        // frameSize squares, and the frame at animFrame * frameSize is drawn.
                        if (icon.frames <= 1) {
                            painter.drawImage(icon.image, n2 + this.columnOffsets[i] + 11, n + 4, 3);
                        }
                        else {
                            // the last frame is held longer before the animation restarts
                            int n3;
                            if (this.animFrame >= icon.frames - 1) {
                                n3 = 15;
                            }
                            else {
                                n3 = 3;
                            }
                            // A frame advances after more than 3 ticks, the last frame after more
                            // than 15. With 4 frames, frames 0 to 2 each show for about 4 ticks
                            // and frame 3 for about 16 before wrapping to 0. The absolute
                            // difference also advances when frameCount is below lastFrameTick.
                            if (MathUtil.abs(Game.frameCount - this.lastFrameTick) > n3) {
                                ++this.animFrame;
                                if (this.animFrame >= icon.frames) {
                                    this.animFrame = 0;
                                }
                                this.lastFrameTick = Game.frameCount;
                            }
                            painter.drawRegion(icon.image, 0, this.animFrame * icon.frameSize, icon.frameSize, icon.frameSize, 0, n2 + this.columnOffsets[i] + 11, n + 4, 3);
                        }
                    }
                }
            }
            n += ClanPanel.lineCount;
        }
        // Status section spans five lines, a header and four rows.
        this.drawBubble(painter, (byte)0, (byte)(-1), 0, ClanPanel.lineCount * 5, n, this.lastLine == 1);
        painter.drawRegion(Assets.headerSprite, 0, 20, 51, 20, 0, this.bubbleX + this.bubbleWidth / 2 - 51, n + 1, 0);
        painter.drawRegion(Assets.headerSprite, 0, 20, 51, 20, 2, this.bubbleX + this.bubbleWidth / 2, n + 1, 0);
        Fonts.TextRenderer.drawString(painter, Strings.statusHeader, n2 + this.bubbleWidth / 2, n + 3, 2);
        n += ClanPanel.lineCount + 2;
        // Shown only for role 0 with a positive levelUpState; the icon loads once on first need
        // and then moves one frame every 3 ticks.
        if (this.clanData.levelUpState > 0 && Player.role == 0) {
            if (Assets.clanLevelUpIcon == null) {
                Assets.clanLevelUpIcon = ErrorHandler.loadAnimation("/interface/clanlevelup.png", 12, 12);
            }
            Assets.clanLevelUpIcon.draw(Game.frameCount / 3 % Assets.clanLevelUpIcon.frameCount, n2 + (this.bubbleWidth / 5 << 1) - 8, n + 5, 0, 3, painter);
        }
        // Rows 3 to 6 put a second label and value at two fifths of the width, (bubbleWidth / 5)
        // << 1; for a 200-pixel bubble that is n2 + 80.
        for (int j = 3; j < 7; ++j) {
            ClanPanel.iconDrawer.drawString(painter, Strings.infoLabels[j], n2, n, 0);
            if (j == 3) {
                // State 2 replaces the exp counter with the ready text, for role 0 only.
                if (this.clanData.levelUpState == 2 && Player.role == 0) {
                    ClanPanel.textDrawer.drawString(painter, Strings.levelUpReadyText, n2 + (this.bubbleWidth / 5 << 1), n, 0);
                }
                else {
                    ClanPanel.iconDrawer.drawString(painter, Strings.expLabel, n2 + (this.bubbleWidth / 5 << 1), n, 0);
                    ClanPanel.textDrawer.drawString(painter, new StringBuffer(String.valueOf(this.clanData.exp)).append("/").append(this.clanData.expNeeded).toString(), n2 + (this.bubbleWidth / 5 << 1) + ClanPanel.iconDrawer.stringWidth(Strings.expLabel), n, 0);
                }
                ClanPanel.textDrawer.drawString(painter, new StringBuffer().append(this.clanData.level).toString(), n2 + this.columnOffsets[j], n, 0);
            }
            else if (j == 4) {
                ClanPanel.textDrawer.drawString(painter, new StringBuffer(String.valueOf(this.clanData.memberCount)).append("/").append(this.clanData.memberLimit).toString(), n2 + this.columnOffsets[j], n, 0);
                ClanPanel.iconDrawer.drawString(painter, Strings.rankLabel, n2 + (this.bubbleWidth / 5 << 1), n, 0);
                ClanPanel.textDrawer.drawString(painter, new StringBuffer(String.valueOf(this.clanData.rank)).toString(), n2 + (this.bubbleWidth / 5 << 1) + ClanPanel.iconDrawer.stringWidth(Strings.rankLabel), n, 0);
            }
            else if (j == 5) {
                ClanPanel.iconDrawer.drawString(painter, Strings.scoreLabel, n2 + (this.bubbleWidth / 5 << 1), n, 0);
                ClanPanel.textDrawer.drawString(painter, new StringBuffer(String.valueOf(this.clanData.score)).toString(), n2 + (this.bubbleWidth / 5 << 1) + ClanPanel.iconDrawer.stringWidth(Strings.scoreLabel), n, 0);
                ClanPanel.textDrawer.drawString(painter, new StringBuffer().append(this.clanData.points).toString(), n2 + this.columnOffsets[j], n, 0);
            }
            else if (j == 6) {
                ClanPanel.textDrawer.drawString(painter, new StringBuffer(String.valueOf(this.clanData.gold)).toString(), n2 + this.columnOffsets[j], n, 0);
                ClanPanel.iconDrawer.drawString(painter, new StringBuffer(String.valueOf(Strings.fundsLabel)).append(": ").toString(), n2 + (this.bubbleWidth / 5 << 1), n, 0);
                ClanPanel.textDrawer.drawString(painter, new StringBuffer(String.valueOf(this.clanData.funds)).toString(), n2 + (this.bubbleWidth / 5 << 1) + ClanPanel.iconDrawer.stringWidth(new StringBuffer(String.valueOf(Strings.fundsLabel)).append(": ").toString()), n, 0);
            }
            n += ClanPanel.lineCount;
        }
        // Section height grows with statNames.length, plus one line for its header.
        this.drawBubble(painter, (byte)0, (byte)(-1), 0, ClanPanel.lineCount * (Strings.statNames.length + 1), n, this.lastLine == 2);
        painter.drawRegion(Assets.headerSprite, 0, 20, 51, 20, 0, this.bubbleX + this.bubbleWidth / 2 - 51, n + 1, 0);
        painter.drawRegion(Assets.headerSprite, 0, 20, 51, 20, 2, this.bubbleX + this.bubbleWidth / 2, n + 1, 0);
        Fonts.TextRenderer.drawString(painter, Strings.statsHeader, n2 + this.bubbleWidth / 2, n + 3, 2);
        n += ClanPanel.lineCount + 2;
        // Chooses the plus-icon row: 12 pixels down while free points remain, so the icon shows
        // whether points can be spent.
        int n4 = 0;
        if (this.clanData.freePoints > 0) {
            Fonts.accentFont.drawString(painter, new StringBuffer("+").append(this.clanData.freePoints).toString(), n2 + this.bubbleWidth - 2, n + 3, 1);
            n4 = 1;
        }
        for (int k = 0; k < Strings.statNames.length; ++k) {
            ClanPanel.iconDrawer.drawString(painter, Strings.statNames[k], n2 + 55, n, 1);
            ClientState.drawBar(painter, (byte)103, this.clanData.stats[k], this.clanData.statMax, n2 + 59, n + 1, 0, 10, this.bubbleWidth - 80, 0, false, 0, false, 0);
            if (Player.role == 0) {
                painter.drawRegion(Assets.plusIcons, 0, n4 * 12, 12, 12, 0, n2 + this.bubbleWidth - 10, n + 6, 3);
                // When this section is focused, the selected row's icon is redrawn from row 0
                // while frameCount % 10 is 7, 8 or 9, giving a blink 3 frames in 10.
                if (this.lastLine == 2 && Game.frameCount % 10 > 6 && k == this.selectedRow) {
                    painter.drawRegion(Assets.plusIcons, 0, 0, 12, 12, 0, n2 + this.bubbleWidth - 10, n + 6, 3);
                }
            }
            n += ClanPanel.lineCount;
        }
        // Footer height is footerRows plus its header line, whatever the number of wrapped lines
        // drawn.
        this.drawBubble(painter, (byte)1, (byte)(-1), 0, ClanPanel.lineCount * (this.footerRows + 1), n, this.lastLine == 3);
        painter.drawRegion(Assets.headerSprite, 0, 40, 51, 20, 0, this.bubbleX + this.bubbleWidth / 2 - 51, n + 1, 0);
        painter.drawRegion(Assets.headerSprite, 0, 40, 51, 20, 2, this.bubbleX + this.bubbleWidth / 2, n + 1, 0);
        Fonts.TextRenderer.drawString(painter, Strings.infoLabels[7], n2 + this.bubbleWidth / 2, n + 3, 2);
        n += ClanPanel.lineCount + 3;
        if (this.lines != null) {
            for (int l = 0; l < this.lines.length; ++l) {
                ClanPanel.textDrawer.drawString(painter, this.lines[l], n2 + 2, n, 0);
                n += ClanPanel.lineCount;
            }
        }
        // The parent's paint runs after the sections, so anything it draws lies on top.
        super.paint(painter);
    }
    
    @Override
    public final void update() {
        super.layout.refresh();
    }
    
    @Override
    public final void tick() {
        // Scroll animation advances before hit testing, so tap areas use the current scrollY.
        super.layout.animate();
        if (Game.pointerPressed && Game.isPointerInRect(super.bubbleX, this.bubbleY, this.bubbleWidth, super.bubbleHeight)) {
            final int n = (Strings.infoLabels.length + 1 + Strings.statNames.length + 1) * ClanPanel.lineCount;
            if (Game.isPointerInArea(super.bubbleX, n - this.layout.scrollY + this.bubbleY, this.bubbleWidth, (this.footerRows + 1) * ClanPanel.lineCount) && (Player.role == 0 || Player.role == 1)) {
                this.settingsPage.activate();
                // Clearing pointerPressed marks the tap as consumed.
                Game.pointerPressed = false;
            }
            final int n2 = 4 * ClanPanel.lineCount;
            if (Game.isPointerInArea(super.bubbleX, n2 - this.layout.scrollY + this.bubbleY, this.bubbleWidth, 5 * ClanPanel.lineCount) && Player.role == 0 && GameScreen.player.clan.levelUpState > 0) {
                this.donatePage.activate();
                Game.pointerPressed = false;
            }
            final int n3 = (Strings.infoLabels.length + 2) * ClanPanel.lineCount;
            if (Game.isPointerInArea(super.bubbleX, n3 - this.layout.scrollY + this.bubbleY, this.bubbleWidth, Strings.statNames.length * ClanPanel.lineCount) && GameScreen.player.clan.freePoints > 0 && Player.role == 0) {
                final int n4;
                // Row index is the tap's distance below the top of the stat rows divided by
                // lineCount, so a tap 2.5 lines down picks row 2. A result out of range sends
                // nothing but still consumes the tap.
                if ((n4 = (Game.pointerY - (n3 - this.layout.scrollY + this.bubbleY)) / ClanPanel.lineCount) >= 0 && n4 < Strings.statNames.length) {
                    CommandSender.getInstance().send((byte)6, "", 1, (byte)n4);
                }
                Game.pointerPressed = false;
            }
        }
    }
    
    @Override
    public final void reset() {
        // Saves the prior focus so a change can trigger scrolling and a new soft key.
        final int lastLine = this.lastLine;
        // With the stats section focused, role 0 and free points, keys 2 and 8 first step through
        // stat rows and leave the section only when moving past the first or last row.
        if (this.lastLine == 2 && Player.role == 0 && this.clanData.freePoints > 0) {
            if (Game.keys[2]) {
                Game.releaseKey(2);
                if (this.selectedRow > 0) {
                    --this.selectedRow;
                }
                else {
                    --this.lastLine;
                    this.scrollToTab();
                }
            }
            else if (Game.keys[8]) {
                Game.releaseKey(8);
                if (this.selectedRow < Strings.statNames.length - 1) {
                    ++this.selectedRow;
                }
                else {
                    ++this.lastLine;
                    this.scrollToTab();
                }
            }
        }
        else {
            // Otherwise the keys move between sections 0 and 3 and stop at either end.
            if (Game.keys[2]) {
                Game.releaseKey(2);
                if (this.lastLine > 0) {
                    --this.lastLine;
                }
            }
            else if (Game.keys[8]) {
                Game.releaseKey(8);
                if (this.lastLine < 3) {
                    ++this.lastLine;
                }
            }
            // Scrolls only when focus really moved, so pressing past an end does nothing.
            if (lastLine != this.lastLine) {
                this.scrollToTab();
            }
        }
        // The soft key is rebuilt on each focus change and stays null when the section's condition
        // fails.
        if (lastLine != this.lastLine) {
            this.softKey = null;
            if (this.lastLine == 2 && GameScreen.player.clan.freePoints > 0 && Player.role == 0) {
                this.softKey = this.rosterPage;
            }
            else if (this.lastLine == 1 && GameScreen.player.clan.levelUpState > 0 && Player.role == 0) {
                this.softKey = this.donatePage;
            }
            else if (this.lastLine == 3 && (Player.role == 0 || Player.role == 1)) {
                this.softKey = this.settingsPage;
            }
        }
        super.reset();
    }
    
    /**
     * Puts the focused section's start line a quarter of the bubble height below the top. With
     * lineCount 20 and bubbleHeight 160, section 2 scrolls to 8 × 20 − 40 = 120. Section 0 always
     * scrolls to 0 and section 3 to maxScroll.
     */
    private void scrollToTab() {
        int n = 0;
        if (this.lastLine >= 0 && this.lastLine < this.scrollOffsets.length) {
            n = this.scrollOffsets[this.lastLine] * ClanPanel.lineCount - super.bubbleHeight / 4;
        }
        if (this.lastLine == 0) {
            n = 0;
        }
        if (this.lastLine == 3) {
            n = super.layout.maxScroll;
        }
        super.layout.scrollTo(n);
    }
    
    static {
        Static.regClass(37);
        cinitclone();
    }
    
    public static void cinitclone() {
    }
    
    /**
     * Drops both fonts; they must be assigned again before the next paint or setWrappedLines.
     */
    public static void clears() {
        ClanPanel.iconDrawer = null;
        ClanPanel.textDrawer = null;
    }
}
