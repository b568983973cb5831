/*
 * Draws a vertically scrolling panel of four stacked sections (general, stats, talents, info) for
 * the record held in player, and turns key presses, pointer taps and button callbacks into section
 * focus changes or Network messages. lastLineIndex (0 to 3) is the focused section and
 * selectedIndex the focused talent row; both drive drawing highlights, scrolling and focusButton.
 * drawItem lays sections out top to bottom by accumulating currentY in multiples of mark, and
 * reset rebuilds the same section positions from row counts to hit-test taps. The static fonts
 * must be assigned before setChatLines or drawItem runs.
 */
package game4;

public final class ClanPanel extends ChatEntry {


    /**
     * Per-row x offsets of the value column, indexed by the row number used in Strings.rowLabels
     * (0 to 6).
     */
    int[]
            rowOffsets;
    /**
     * Shared by every instance; clears() nulls both, so they must be set again before the next
     * draw or wrap.
     */
    static Fonts imageDrawer, textDrawer;
    public Effect player;
    public String[]
            chatLines;
    public Button
            exitButton,
            skillButton,
            memberButton;
    private int selectedIndex = 0; // selected talent row
    private Dialog subMenu;
    /**
     * The info bubble is rowCount + 1 rows tall (header plus rows), and reset uses the same height
     * for its tap area.
     */
    int rowCount = 2;
    private int lastTick = 0; // game tick of last frame change
    /**
     * Current frame of the animated icon in row 2, advanced only while drawing.
     */
    private int frame = 0;
    /**
     * Indexed by lastLineIndex in updateScroll; for example section 2 scrolls toward 16 * mark -
     * boxHeight / 4.
     */
    private int[] rowHeights = {0, 4, 8, 16, 20, 20}; // y start of each section, in text rows



    /**
     * The type argument is not passed on; the superclass always receives 5.
     */
    public ClanPanel(final String name, final byte type, final Effect player) {
        super(name, (byte) 5);

        this.player = player;
    }

    /**
     * Code 2 builds a dialog whose confirm button calls back here with code 4, so case 4 relies on
     * subMenu having been created by case 2.
     */
    public final void onButton(final int type, final int data) {
        switch (type) {
            case 1:
                Network.instance().send((byte) 6, "", 1, (byte) selectedIndex);
                break;
            case 2:
                subMenu = new Dialog();
                subMenu.initSingleInput(Strings.inputTitle, new Button(Strings.confirmLabel, 4, this), false, Strings.inputHint);
                GameState.showDialog(subMenu);
                break;
            case 3:
                Network.instance().send((byte) 13, "", 0, (byte) 0);
                break;
            case 4:
                final String text;
                // Empty input sends nothing, but the dialog is closed either way.
                if ((text = subMenu.input.getText()).length() > 0) {
                    Network.instance().send((byte) 5, text, 0, (byte) 0);
                }

                GameState.closeDialog();
                break;
        }
    }

    public final void setChatLines(final String text, final int width) {
        this.chatLines = textDrawer.wrapText(text, width);
    }

    /**
     * The clip is widened by shadowWidth on both sides and 2 pixels above so bubble shadows show,
     * and the translate lets everything below be drawn in unscrolled content coordinates.
     */
    public final void drawItem(final ScreenGraphics c) {
        c.setClipRect(left - shadowWidth, top - 2, width + shadowWidth * 2, boxHeight + 2);
        c.translate(0, -scrollBar.offset);

        // GENERAL

        int
                currentY = top;
        final int
                bgHeight = 0,
                ix = left + 2;

        // mark << 2 equals mark * 4; the bubble is highlighted only while this section has focus.
        drawBubble(c, (byte) 3, (byte) -1, bgHeight, mark << 2, currentY, lastLineIndex == 0);

        // Two copies of the same 51x20 region, the second with transform 2, sit on either side of
        // the centre line to form one 102-pixel header.
        c.drawRegion(Widget.headerImage, 0, 0, 51, 20, 0, left + (width / 2) - 51, currentY + 1, 0);
        c.drawRegion(Widget.headerImage, 0, 0, 51, 20, 2, left + (width / 2), currentY + 1, 0);

        Fonts.headerFont.drawString(c, Strings.statsHeader, ix + (width / 2), currentY + 3, 2);
        currentY += mark + 2;

        for (int i = 0; i < 3; i++) {
            imageDrawer.drawString(c, Strings.rowLabels[i], ix, currentY, 0);

            if (i == 0) {
                textDrawer.drawString(c, player.name, ix + rowOffsets[i], currentY, 0);
            } else if (i == 1) {
                textDrawer.drawString(c, player.title, ix + rowOffsets[i], currentY, 0);
            } else if (i == 2) {
                final IconRef ref;
                if ((ref = Item3.getIcon(player.iconId)) != null && ref.image != null) {
                    // A frameCount of -1 triggers a lazy load before the icon is measured.
                    if (ref.frameCount == -1)
                        ref.load();

                    if (ref.frameCount <= 1) {
                        c.drawImage(ref.image, ix + rowOffsets[i] + 11, currentY + 4, 3);
                    } else {
                        // draw correct frame
                        final int delay = (frame >= (ref.frameCount - 1)) ? 15 : 3;
                        // increase frame if its animation time
                        if (MathUtil.abs(GameState.tick - lastTick) > delay) {
                            frame++;
                            if (frame >= ref.frameCount)
                                frame = 0;
                            lastTick = GameState.tick;
                        }

                        // Frames are square and stacked vertically, so frame n starts at y = n *
                        // frameSize.
                        c.drawRegion(ref.image, 0, frame * ref.frameSize, ref.frameSize, ref.frameSize, 0, ix + rowOffsets[i] + 11, currentY + 4, 3);
                    }
                }
            }
            currentY += mark;
        }


        // STATS

        drawBubble(c, (byte) 0, (byte) -1, bgHeight, mark * 5, currentY, lastLineIndex == 1);

        c.drawRegion(Widget.headerImage, 0, 20, 51, 20, 0, left + (width / 2) - 51, currentY + 1, 0);
        c.drawRegion(Widget.headerImage, 0, 20, 51, 20, 2, left + (width / 2), currentY + 1, 0);

        Fonts.headerFont.drawString(c, Strings.clanHeader, ix + (width / 2), currentY + 3, 2);
        currentY += mark + 2;

        // level-up indicator
        if (player.levelUpState > 0 && AutoPlayer.maxCost == 0) {
            if (Widget.levelUpSprite == null)
                Widget.levelUpSprite = ImageLoader2.loadSprite("/interface/clanlevelup.png", 12, 12);
            final int frame = ((GameState.tick / 3) % Widget.levelUpSprite.frameCount);
            // width / 5 << 1 parses as (width / 5) * 2, so with width 200 the second column starts
            // at ix + 80.
            Widget.levelUpSprite.drawFrame(frame, ix + (width / 5 << 1) - 8, currentY + 5, 0, 3, c);
        }

        for (int i = 3; i < 7; i++) {
            imageDrawer.drawString(c, Strings.rowLabels[i], ix, currentY, 0);

            if (i == 3) {
                // State 2 replaces the exp/expMax progress text with maxLevelText.
                if (player.levelUpState == 2 && AutoPlayer.maxCost == 0) {
                    textDrawer.drawString(c, Strings.maxLevelText, ix + (width / 5 << 1), currentY, 0);
                } else {
                    // progress label
                    imageDrawer.drawString(c, Strings.progressLabel, ix + (width / 5 << 1), currentY, 0);

                    // progress value
                    final int w = imageDrawer.stringWidth(Strings.progressLabel);
                    textDrawer.drawString(c, player.exp + "/" + player.expMax, ix + (width / 5 << 1) + w, currentY, 0);
                }
                textDrawer.drawString(c, player.level + "", ix + rowOffsets[i], currentY, 0);
            } else if (i == 4) {
                textDrawer.drawString(c, player.members + "/" + player.maxMembers, ix + rowOffsets[i], currentY, 0);

                imageDrawer.drawString(c, Strings.countLabel, ix + (width / 5 << 1), currentY, 0);

                final int w = imageDrawer.stringWidth(Strings.countLabel);
                textDrawer.drawString(c, player.contribution + "", ix + (width / 5 << 1) + w, currentY, 0);
            } else if (i == 5) {
                imageDrawer.drawString(c, Strings.levelLabel, ix + (width / 5 << 1), currentY, 0);

                final int w = imageDrawer.stringWidth(Strings.levelLabel); // label width
                textDrawer.drawString(c, player.nextLevel + "", ix + (width / 5 << 1) + w, currentY, 0);

                textDrawer.drawString(c, player.funds + "", ix + rowOffsets[i], currentY, 0);
            } else if (i == 6) {
                textDrawer.drawString(c, player.points + "", ix + rowOffsets[i], currentY, 0);
                imageDrawer.drawString(c, Strings.rankLabel + ": ", ix + (width / 5 << 1), currentY, 0);

                final int w = imageDrawer.stringWidth(Strings.rankLabel + ": "); // label width
                textDrawer.drawString(c, player.requiredRank + "", ix + (width / 5 << 1) + w, currentY, 0);
            }
            currentY += mark;
        }


        // TALENTS

        drawBubble(c, (byte) 0, (byte) -1, bgHeight, mark * (Strings.talentNames.length + 1), currentY, lastLineIndex == 2);

        c.drawRegion(Widget.headerImage, 0, 20, 51, 20, 0, left + (width / 2) - 51, currentY + 1, 0);
        c.drawRegion(Widget.headerImage, 0, 20, 51, 20, 2, left + (width / 2), currentY + 1, 0);

        Fonts.headerFont.drawString(c, Strings.talentsHeader, ix + (width / 2), currentY + 3, 2);


        // available talent points
        final int skillFrame;
        // skillFrame picks the 12-pixel row of plusImage, row 1 when points are available and row
        // 0 otherwise.
        if (player.talentPoints > 0) {
            skillFrame = 1;
            Fonts.smallFont.drawString(c, "+" + player.talentPoints, ix + width - 2, currentY + 3, 1);
        } else {
            skillFrame = 0;
        }

        currentY += mark + 2;
        for (int i = 0; i < Strings.talentNames.length; i++) {
            imageDrawer.drawString(c, Strings.talentNames[i], ix + 55, currentY, 1);
            ChatManager.drawBar(c, (byte) 103, player.talentLevels[i], player.maxTalentLevel, ix + 59, currentY + 1, 0, 10, width - 80, 0, false, 0, false, 0);
            if (AutoPlayer.maxCost == 0) {
                c.drawRegion(Widget.plusImage, 0, skillFrame * 12, 12, 12, 0, ix + width - 10, currentY + 6, 3);
                // Blinks the selected row: frame 0 is redrawn on top when tick % 10 is 7, 8 or 9,
                // so 3 ticks in every 10.
                if (lastLineIndex == 2 && (GameState.tick % 10) > 6 && i == selectedIndex) {
                    c.drawRegion(Widget.plusImage, 0, 0, 12, 12, 0, ix + width - 10, currentY + 6, 3);
                }
            }

            currentY += mark;
        }


        // INFOS
        drawBubble(c, (byte) 1, (byte) -1, bgHeight, mark * (rowCount + 1), currentY, lastLineIndex == 3);

        c.drawRegion(Widget.headerImage, 0, 40, 51, 20, 0, left + (width / 2) - 51, currentY + 1, 0);
        c.drawRegion(Widget.headerImage, 0, 40, 51, 20, 2, left + (width / 2), currentY + 1, 0);

        Fonts.headerFont.drawString(c, Strings.rowLabels[7], ix + (width / 2), currentY + 3, 2);

        // The info header is given one pixel more than the other headers.
        currentY += (mark + 3);

        if (chatLines != null)
            for (int i = 0; i < chatLines.length; i++) {
                textDrawer.drawString(c, chatLines[i], ix + 2, currentY, 0);
                currentY += mark;
            }

        // The superclass draws after the content so its parts end up on top.
        super.drawItem(c);
    }

    public final void updateState() {
        scrollBar.update();
    }

    public final void reset() {
        scrollBar.step();

        // Hit areas are content offsets converted to screen y by subtracting scrollBar.offset and
        // adding top.
        if (GameState.pointerPressed && GameState.pointerOver(left, top, width, boxHeight)) {
            // info section
            final int clanY = (Strings.rowLabels.length + 1 + Strings.talentNames.length + 1) * mark;
            // The info area accepts maxCost 0 or 1, while the other two areas require 0.
            if (GameState.pointerHit(left, clanY - scrollBar.offset + top, width, (rowCount + 1) * mark) && (AutoPlayer.maxCost == 0 || AutoPlayer.maxCost == 1)) {
                exitButton.click();
                GameState.pointerPressed = false;
            }
            // member list
            final int memberY = 4 * mark;
            if (GameState.pointerHit(left, memberY - scrollBar.offset + top, width, mark * 5) && AutoPlayer.maxCost == 0 && GameScreen.mainPlayer.clan.levelUpState > 0) {
                memberButton.click();
                GameState.pointerPressed = false;
            }
            // talent list
            final int skillY = (Strings.rowLabels.length + 2) * mark;
            if (GameState.pointerHit(left, skillY - scrollBar.offset + top, width, Strings.talentNames.length * mark) && GameScreen.mainPlayer.clan.talentPoints > 0 && AutoPlayer.maxCost == 0) {
                final int row;
                // The tapped row is the pixel distance from the section top divided by mark, and
                // it sends the same message as onButton code 1.
                if (((row = (GameState.pointerY - (skillY - scrollBar.offset + top)) / mark)) >= 0 && row < Strings.talentNames.length) {
                    Network.instance().send((byte) 6, "", 1, (byte) row);
                }

                GameState.pointerPressed = false;
            }
        }
    }

    /**
     * Keys 2 and 8 act as up and down; each press is released at once so it moves focus only one
     * step.
     */
    public final void onShow() {
        final int prev = lastLineIndex;

        // inside the talent section up/down moves between talent rows
        if (lastLineIndex == 2 && AutoPlayer.maxCost == 0 && player.talentPoints > 0) {
            if (GameState.keys[2]) {
                GameState.releaseKey(2);
                if (selectedIndex > 0) {
                    selectedIndex--;
                } else {
                    lastLineIndex--;
                    updateScroll();
                }
            } else if (GameState.keys[8]) {
                GameState.releaseKey(8);
                if (selectedIndex < (Strings.talentNames.length - 1)) {
                    selectedIndex++;
                } else {
                    lastLineIndex++;
                    updateScroll();
                }
            }
        } else {
            if (GameState.keys[2]) {
                GameState.releaseKey(2);
                if (lastLineIndex > 0) {
                    lastLineIndex--;
                }
            } else if (GameState.keys[8]) {
                GameState.releaseKey(8);
                // Outside that case focus is clamped to sections 0 to 3.
                if (lastLineIndex < 3) {
                    lastLineIndex++;
                }
            }

            if (prev != lastLineIndex) updateScroll();
        }

        // On a section change focusButton is cleared and then set only when that section's
        // condition holds.
        if (prev != lastLineIndex) {
            super.focusButton = null;

            if (lastLineIndex == 2 && GameScreen.mainPlayer.clan.talentPoints > 0 && AutoPlayer.maxCost == 0) {
                super.focusButton = skillButton;
            } else if (lastLineIndex == 1 && GameScreen.mainPlayer.clan.levelUpState > 0 && AutoPlayer.maxCost == 0) {
                super.focusButton = memberButton;
            } else if (lastLineIndex == 3 && (AutoPlayer.maxCost == 0 || AutoPlayer.maxCost == 1)) {
                super.focusButton = exitButton;
            }
        }

        super.onShow();
    }

    /**
     * Helper method that updates the scrollbar based on the current selection
     */
    private void updateScroll() {
        // The target puts the section start a quarter of the box height below the top; with mark
        // 15 and boxHeight 200, section 1 gives 4 * 15 - 50 = 10.
        int clanHeight = 0;
        if (lastLineIndex >= 0 && lastLineIndex < rowHeights.length)
            clanHeight = rowHeights[lastLineIndex] * mark - boxHeight / 4;

        // The first section pins to the top and the last to the bottom, overriding the table
        // value.
        if (lastLineIndex == 0) clanHeight = 0;
        if (lastLineIndex == 3) clanHeight = scrollBar.maxOffset;

        scrollBar.scrollTo(clanHeight);
    }

    public static void clears() {
        imageDrawer = null;
        textDrawer = null;
    }

    public static void cinitclone() {
    }

    static {
        // Registers the class with id 37 before running cinitclone.
        Static.regClass(37);
        cinitclone();
    }
}
