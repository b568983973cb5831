/*
 * Shows one player's clan data as a scrollable panel of four stacked sections, each a bubble with
 * a header strip: info rows, stats rows, one bar per perk, and wrapped notice text. Row height is
 * maxWidth, and lastIndex, which onShow keeps between 0 and 3, names the section that is
 * highlighted and has keyboard focus. onShow moves lastIndex (and selectedRow inside the perk
 * section), scrolls through scrollToSection and picks focusedButton. onHide turns pointer presses
 * into button presses or a perk request, and activate handles the button ids. Most actions are
 * offered only while Player.hpRegen is 0.
 */
package game11;

public final class ClanPanel extends ChatItem
{
    /**
     * Source of every value painted; onHide and onShow test GameScreen.world.playerData instead
     * for their conditions.
     */
    public PlayerData player;
    /**
     * Lines of the notice section, set by setWrappedText; while null the section shows only its
     * header.
     */
    public String[] wrappedLines;
    public Button leaveButton;
    public Button equipButton;
    public Button upgradeButton;
    /**
     * Perk row picked by the keys; it is kept when focus leaves the section, so coming back
     * resumes on the same row.
     */
    private int selectedRow;
    /**
     * Input dialog created by activate id 2 and read by id 4.
     */
    private TradeRequest dialog;
    /**
     * X offset of the value column for each row index; paint reads indices 0 to 6, so it needs at
     * least seven entries.
     */
    int[] columnOffsets;
    /**
     * The notice section is drawn and hit-tested as lastRow + 1 rows, header included.
     */
    int lastRow;
    /**
     * GameState.tick at which the badge animation last changed frame.
     */
    private int blinkStart;
    private int frameIndex;
    private int[] scrollOffsets;
    /**
     * Shared by all panels; clears nulls them, so they must be set again before any panel paints.
     */
    static FontSet titleFont;
    static FontSet textFont;
    
    public ClanPanel(final String text, final byte b, final PlayerData player) {
        super(text, (byte)5);
        this.selectedRow = 0;
        this.lastRow = 2;
        this.blinkStart = 0;
        this.frameIndex = 0;
        // Rows from the content top for each section index, multiplied by maxWidth in
        // scrollToSection; entries 0 and 3 are overridden there, so only 4 and 8 take effect while
        // lastIndex stays within 0 to 3.
        final int[] scrollOffsets = new int[6];
        scrollOffsets[1] = 4;
        scrollOffsets[2] = 8;
        scrollOffsets[3] = 16;
        scrollOffsets[4] = 20;
        scrollOffsets[5] = 20;
        this.scrollOffsets = scrollOffsets;
        this.player = player;
    }
    
    @Override
    public final void activate(final int n, final int n2) {
        // n is the id a Button was built with; n2 is not read.
        switch (n) {
            // Id 4 is the confirm button made in case 2, so the dialog exists by then; empty input
            // sends nothing but still closes the dialog.
            case 4: {
                String text;
                if ((text = this.dialog.input.getText()).length() > 0) {
                    NetSender.getInstance().send((byte)5, text, 0, (byte)0);
                }
                GameState.closeDialog();
                break;
            }
            case 1: {
                // Sends the keyboard-selected perk row with message code 6, the same request
                // onHide sends for a tapped row.
                NetSender.getInstance().send((byte)6, "", 1, (byte)this.selectedRow);
                break;
            }
            case 2: {
                // A fresh dialog each time, whose confirm button calls back into this panel with
                // id 4.
                this.dialog = new TradeRequest();
                this.dialog.showInput(Strings.inputTitle, new Button(Strings.confirmLabel, 4, this), false, Strings.inputHint);
                GameState.showDialog(this.dialog);
                break;
            }
            case 3: {
                NetSender.getInstance().send((byte)13, "", 0, (byte)0);
                break;
            }
        }
    }
    
    public final void setWrappedText(final String s, final int n) {
        // n is the wrap width passed to textFont.wrap; the lines are drawn at the end of paint.
        this.wrappedLines = ClanPanel.textFont.wrap(s, n);
    }
    
    @Override
    public final void paint(final Painter painter) {
        // The clip covers the panel plus shadowOffset on each side and 2 pixels above; drawing is
        // then shifted up by the scroll offset, so every y below is in unscrolled content
        // coordinates.
        painter.setClipRect(this.posX - this.shadowOffset, this.posY - 2, this.width + (this.shadowOffset << 1), super.bubbleHeight + 2);
        painter.translate(0, -super.scrollBar.offset);
        final int posY = this.posY;
        final int textX = this.posX + 2;
        // The info bubble is four rows tall, header plus three; each section is highlighted when
        // lastIndex equals its index, 0 to 3.
        this.drawBubble(painter, (byte)3, (byte)(-1), 0, this.maxWidth << 2, posY, this.lastIndex == 0);
        // Each header strip is one 51x20 region of buttonImage drawn left of centre and again with
        // transform 2 to its right; source y 0, 20 or 40 picks the strip per section.
        painter.drawRegion(BaseHandler.buttonImage, 0, 0, 51, 20, 0, this.posX + this.width / 2 - 51, posY + 1, 0);
        painter.drawRegion(BaseHandler.buttonImage, 0, 0, 51, 20, 2, this.posX + this.width / 2, posY + 1, 0);
        FontSet.headerFont.draw(painter, Strings.headerTitle, textX + this.width / 2, posY + 3, 2);
        // Rows start 2 pixels below the header row; with posY 0 and maxWidth 14 they sit at 16, 30
        // and 44, and infoY ends at 58, where the stats bubble begins.
        int infoY = posY + this.maxWidth + 2;
        for (int i = 0; i < 3; ++i) {
            ClanPanel.titleFont.draw(painter, Strings.sectionTitles[i], textX, infoY, 0);
            if (i == 0) {
                ClanPanel.textFont.draw(painter, this.player.ownerName, textX + this.columnOffsets[i], infoY, 0);
            }
            else if (i == 1) {
                ClanPanel.textFont.draw(painter, this.player.description, textX + this.columnOffsets[i], infoY, 0);
            }
            else if (i == 2) {
                final IconImage findIcon;
                if ((findIcon = PotionTable.findIcon(this.player.badgeId)) != null && findIcon.image != null) {
                    // frameCount -1 marks an icon whose frames are not loaded yet, so load runs
                    // before the count is read.
                    if (findIcon.frameCount == -1) {
                        findIcon.load();
                    }
                    if (findIcon.frameCount <= 1) {
                        painter.drawImage(findIcon.image, textX + this.columnOffsets[i] + 11, infoY + 4, 3);
                    }
                    else {
                        // The last frame of the badge animation is held longer
                        int frameDelay = 3;
                        if (this.frameIndex >= findIcon.frameCount - 1) {
                            frameDelay = 15;
                        }
                        // Frames are square cells of frameSize stacked down the image. With four
                        // frames, frames 0 to 2 each advance once more than 3 ticks have passed,
                        // frame 3 waits more than 15, and then the index wraps to 0; abs allows
                        // tick to be behind blinkStart.
                        if (MathUtil.abs(GameState.tick - this.blinkStart) > frameDelay) {
                            ++this.frameIndex;
                            if (this.frameIndex >= findIcon.frameCount) {
                                this.frameIndex = 0;
                            }
                            this.blinkStart = GameState.tick;
                        }
                        painter.drawRegion(findIcon.image, 0, this.frameIndex * findIcon.frameSize, findIcon.frameSize, findIcon.frameSize, 0, textX + this.columnOffsets[i] + 11, infoY + 4, 3);
                    }
                }
            }
            infoY += this.maxWidth;
        }
        this.drawBubble(painter, (byte)0, (byte)(-1), 0, this.maxWidth * 5, infoY, this.lastIndex == 1);
        painter.drawRegion(BaseHandler.buttonImage, 0, 20, 51, 20, 0, this.posX + this.width / 2 - 51, infoY + 1, 0);
        painter.drawRegion(BaseHandler.buttonImage, 0, 20, 51, 20, 2, this.posX + this.width / 2, infoY + 1, 0);
        FontSet.headerFont.draw(painter, Strings.footerTitle, textX + this.width / 2, infoY + 3, 2);
        int statsY = infoY + (this.maxWidth + 2);
        // The level-up icon is loaded once into a field shared through BaseHandler and cycles one
        // frame every 3 ticks, placed 8 pixels left of the right column at two fifths of the
        // width.
        if (this.player.clanLevel > 0 && Player.hpRegen == 0) {
            if (BaseHandler.levelUpImage == null) {
                BaseHandler.levelUpImage = ImageLoader2.load("/interface/clanlevelup.png", 12, 12);
            }
            BaseHandler.levelUpImage.drawFrame(GameState.tick / 3 % BaseHandler.levelUpImage.frameCount, textX + (this.width / 5 << 1) - 8, statsY + 5, 0, 3, painter);
        }
        // Stats rows use sectionTitles 3 to 6, with values at columnOffsets and a second label and
        // value in the right column at width / 5 << 1, the value placed after the measured label.
        for (int j = 3; j < 7; ++j) {
            ClanPanel.titleFont.draw(painter, Strings.sectionTitles[j], textX, statsY, 0);
            if (j == 3) {
                // At clanLevel 2 with hpRegen 0 the right column shows noUpgradeText in place of
                // memberCount/memberMax.
                if (this.player.clanLevel == 2 && Player.hpRegen == 0) {
                    ClanPanel.textFont.draw(painter, Strings.noUpgradeText, textX + (this.width / 5 << 1), statsY, 0);
                }
                else {
                    ClanPanel.titleFont.draw(painter, Strings.levelLabel, textX + (this.width / 5 << 1), statsY, 0);
                    ClanPanel.textFont.draw(painter, new StringBuffer().append(this.player.memberCount).append("/").append(this.player.memberMax).toString(), textX + (this.width / 5 << 1) + ClanPanel.titleFont.measure(Strings.levelLabel), statsY, 0);
                }
                ClanPanel.textFont.draw(painter, new StringBuffer().append(this.player.rank).toString(), textX + this.columnOffsets[j], statsY, 0);
            }
            else if (j == 4) {
                ClanPanel.textFont.draw(painter, new StringBuffer().append(this.player.warsWon).append("/").append(this.player.warsTotal).toString(), textX + this.columnOffsets[j], statsY, 0);
                ClanPanel.titleFont.draw(painter, Strings.goldLabel, textX + (this.width / 5 << 1), statsY, 0);
                ClanPanel.textFont.draw(painter, new StringBuffer().append(this.player.warScore).toString(), textX + (this.width / 5 << 1) + ClanPanel.titleFont.measure(Strings.goldLabel), statsY, 0);
            }
            else if (j == 5) {
                ClanPanel.titleFont.draw(painter, Strings.maxLabel, textX + (this.width / 5 << 1), statsY, 0);
                ClanPanel.textFont.draw(painter, new StringBuffer().append(this.player.treasure).toString(), textX + (this.width / 5 << 1) + ClanPanel.titleFont.measure(Strings.maxLabel), statsY, 0);
                ClanPanel.textFont.draw(painter, new StringBuffer().append(this.player.prestige).toString(), textX + this.columnOffsets[j], statsY, 0);
            }
            else if (j == 6) {
                ClanPanel.textFont.draw(painter, new StringBuffer().append(this.player.tokens).toString(), textX + this.columnOffsets[j], statsY, 0);
                ClanPanel.titleFont.draw(painter, new StringBuffer().append(Strings.rankLabel).append(": ").toString(), textX + (this.width / 5 << 1), statsY, 0);
                ClanPanel.textFont.draw(painter, new StringBuffer().append(this.player.tokenCap).toString(), textX + (this.width / 5 << 1) + ClanPanel.titleFont.measure(new StringBuffer().append(Strings.rankLabel).append(": ").toString()), statsY, 0);
            }
            statsY += this.maxWidth;
        }
        // The perk bubble holds a header row plus one row per perk name; perkLevels needs an entry
        // for each name.
        this.drawBubble(painter, (byte)0, (byte)(-1), 0, this.maxWidth * (Strings.perkNames.length + 1), statsY, this.lastIndex == 2);
        painter.drawRegion(BaseHandler.buttonImage, 0, 20, 51, 20, 0, this.posX + this.width / 2 - 51, statsY + 1, 0);
        painter.drawRegion(BaseHandler.buttonImage, 0, 20, 51, 20, 2, this.posX + this.width / 2, statsY + 1, 0);
        FontSet.headerFont.draw(painter, Strings.memberHeader, textX + this.width / 2, statsY + 3, 2);
        int arrowFrame = 0;
        // Unspent perk points show as +N at the right edge and switch every row arrow to its
        // second 12-pixel frame.
        if (this.player.perkPoints > 0) {
            FontSet.bonusFont.draw(painter, new StringBuffer("+").append(this.player.perkPoints).toString(), textX + this.width - 2, statsY + 3, 1);
            arrowFrame = 1;
        }
        int perkY = statsY + (this.maxWidth + 2);
        for (int k = 0; k < Strings.perkNames.length; ++k) {
            ClanPanel.titleFont.draw(painter, Strings.perkNames[k], textX + 55, perkY, 1);
            Colors.drawBar(painter, (byte)103, this.player.perkLevels[k], this.player.perkMax, textX + 59, perkY + 1, 0, 10, this.width - 80, 0, false, 0, false, 0);
            if (Player.hpRegen == 0) {
                painter.drawRegion(BaseHandler.arrowImage, 0, arrowFrame * 12, 12, 12, 0, textX + this.width - 10, perkY + 6, 3);
                // The selected row's arrow flips back to frame 0 on ticks where tick % 10 is 7, 8
                // or 9, a blink shown only while the perk section has focus.
                if (this.lastIndex == 2 && GameState.tick % 10 > 6 && k == this.selectedRow) {
                    painter.drawRegion(BaseHandler.arrowImage, 0, 0, 12, 12, 0, textX + this.width - 10, perkY + 6, 3);
                }
            }
            perkY += this.maxWidth;
        }
        // The notice header uses sectionTitles[7], so that array needs at least eight entries.
        this.drawBubble(painter, (byte)1, (byte)(-1), 0, this.maxWidth * (this.lastRow + 1), perkY, this.lastIndex == 3);
        painter.drawRegion(BaseHandler.buttonImage, 0, 40, 51, 20, 0, this.posX + this.width / 2 - 51, perkY + 1, 0);
        painter.drawRegion(BaseHandler.buttonImage, 0, 40, 51, 20, 2, this.posX + this.width / 2, perkY + 1, 0);
        FontSet.headerFont.draw(painter, Strings.sectionTitles[7], textX + this.width / 2, perkY + 3, 2);
        // Notice lines start 3 pixels below the header row, one row per wrapped line.
        int noticeY = perkY + (this.maxWidth + 3);
        if (this.wrappedLines != null) {
            for (int l = 0; l < this.wrappedLines.length; ++l) {
                ClanPanel.textFont.draw(painter, this.wrappedLines[l], textX + 2, noticeY, 0);
                noticeY += this.maxWidth;
            }
        }
        super.paint(painter);
    }
    
    @Override
    public final void update() {
        super.scrollBar.update();
    }
    
    @Override
    public final void onHide() {
        // Each tap region is worked out in content rows, then moved to screen space by adding posY
        // and subtracting the scroll offset, matching the translate in paint.
        super.scrollBar.step();
        if (GameState.pointerDown && GameState.contains(this.posX, this.posY, this.width, super.bubbleHeight)) {
            // Notice section below the info, stats and perk sections
            final int noticeTop = (Strings.sectionTitles.length + 1 + Strings.perkNames.length + 1) * this.maxWidth;
            // With eight section titles and P perk names the notice starts at P + 10 rows, the 4 +
            // 5 + P + 1 rows painted above it; this region accepts hpRegen 0 or 1, while the
            // others need 0.
            if (GameState.wasClicked(this.posX, noticeTop - super.scrollBar.offset + this.posY, this.width, (this.lastRow + 1) * this.maxWidth) && (Player.hpRegen == 0 || Player.hpRegen == 1)) {
                this.leaveButton.press();
                // Clearing pointerDown consumes the press, since the outer test needs it set.
                GameState.pointerDown = false;
            }
            // The stats section spans the five rows below the four info rows.
            final int statsTop = 4 * this.maxWidth;
            // These tests read GameScreen.world.playerData rather than the panel's player.
            if (GameState.wasClicked(this.posX, statsTop - super.scrollBar.offset + this.posY, this.width, 5 * this.maxWidth) && Player.hpRegen == 0 && GameScreen.world.playerData.clanLevel > 0) {
                this.upgradeButton.press();
                GameState.pointerDown = false;
            }
            // Perk rows start below 4 info rows, 5 stats rows and the perk header, which is 10
            // rows with eight titles.
            final int perksTop = (Strings.sectionTitles.length + 2) * this.maxWidth;
            if (GameState.wasClicked(this.posX, perksTop - super.scrollBar.offset + this.posY, this.width, Strings.perkNames.length * this.maxWidth) && GameScreen.world.playerData.perkPoints > 0 && Player.hpRegen == 0) {
                final int row;
                // The row is the pointer's distance below the first perk row divided by row
                // height: with maxWidth 14 and mouseY 30 pixels below it, row is 2, sent with
                // message code 6. The bounds check drops taps outside the rows.
                if ((row = (GameState.mouseY - (perksTop - super.scrollBar.offset + this.posY)) / this.maxWidth) >= 0 && row < Strings.perkNames.length) {
                    NetSender.getInstance().send((byte)6, "", 1, (byte)row);
                }
                GameState.pointerDown = false;
            }
        }
    }
    
    @Override
    public final void onShow() {
        // previousIndex lets the code below react only when the focused section changed.
        final int previousIndex = this.lastIndex;
        // In the perk section with points to spend, the keys move selectedRow first, and stepping
        // past the first or last row moves to the section above or below; with four perks and
        // selectedRow 3, key 8 moves focus to section 3.
        if (this.lastIndex == 2 && Player.hpRegen == 0 && this.player.perkPoints > 0) {
            if (GameState.keyDown[2]) {
                GameState.consumeKey(2);
                if (this.selectedRow > 0) {
                    --this.selectedRow;
                }
                else {
                    --this.lastIndex;
                    this.scrollToSection();
                }
            }
            else if (GameState.keyDown[8]) {
                GameState.consumeKey(8);
                if (this.selectedRow < Strings.perkNames.length - 1) {
                    ++this.selectedRow;
                }
                else {
                    ++this.lastIndex;
                    this.scrollToSection();
                }
            }
        }
        else {
            // Otherwise key 2 and key 8 step lastIndex by one, clamped to 0 to 3.
            if (GameState.keyDown[2]) {
                GameState.consumeKey(2);
                if (this.lastIndex > 0) {
                    --this.lastIndex;
                }
            }
            else if (GameState.keyDown[8]) {
                GameState.consumeKey(8);
                if (this.lastIndex < 3) {
                    ++this.lastIndex;
                }
            }
            if (previousIndex != this.lastIndex) {
                this.scrollToSection();
            }
        }
        if (previousIndex != this.lastIndex) {
            // The focused button is rebuilt for the new section: section 0 never gets one, and
            // each other section gets one only under the same conditions onHide uses for taps
            // there.
            this.focusedButton = null;
            if (this.lastIndex == 2 && GameScreen.world.playerData.perkPoints > 0 && Player.hpRegen == 0) {
                this.focusedButton = this.equipButton;
            }
            else if (this.lastIndex == 1 && GameScreen.world.playerData.clanLevel > 0 && Player.hpRegen == 0) {
                this.focusedButton = this.upgradeButton;
            }
            else if (this.lastIndex == 3 && (Player.hpRegen == 0 || Player.hpRegen == 1)) {
                this.focusedButton = this.leaveButton;
            }
        }
        super.onShow();
    }
    
    // Scrolls so that the selected section sits near the top of the view
    private void scrollToSection() {
        int offset = 0;
        if (this.lastIndex >= 0 && this.lastIndex < this.scrollOffsets.length) {
            // Sections 1 and 2 scroll to their row count times row height less a quarter of
            // bubbleHeight; section 1 with maxWidth 14 and bubbleHeight 200 gives 56 - 50 = 6.
            // Section 0 goes to the top and section 3, the last, to maxOffset.
            offset = this.scrollOffsets[this.lastIndex] * this.maxWidth - super.bubbleHeight / 4;
        }
        if (this.lastIndex == 0) {
            offset = 0;
        }
        if (this.lastIndex == 3) {
            offset = super.scrollBar.maxOffset;
        }
        super.scrollBar.scrollTo(offset);
    }
    
    public static void cinitclone() {
    }
    
    public static void clears() {
        ClanPanel.titleFont = null;
        ClanPanel.textFont = null;
    }
    
    static {
        Static.regClass(37);
        cinitclone();
    }
}
