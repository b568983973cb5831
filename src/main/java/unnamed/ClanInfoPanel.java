/*
 * Draws a clan panel of four stacked sections, covering name, leader and icon, statistics, skill
 * bars, and notice text, in one scrolling area. paint() lays them out top to bottom with a running
 * y shifted by scroller.offset, and handlePointer() rebuilds the section tops in lineHeight units
 * to hit-test them. handleKeys() moves focusIndex through 0 to 3, scrolls with scrollToFocus() and
 * picks the active button. performAction() handles ids 1 to 4, and id 4 is the one given to the
 * notice dialog's OK button.
 */
package unnamed;

public final class ClanInfoPanel extends ChatBubble {

    /**
     * Per-row x offset of the value column, indexed by the same row numbers as
     * Strings.clanFieldLabels.
     */
    int[] columnOffsets;
    static Fonts labelFont;
    static Fonts valueFont;
    public Access clan;
    public String[] noticeLines;
    public Button noticeButton;
    public Button skillButton;
    public Button levelUpButton;
    /**
     * Index into Strings.skillNames chosen with the keys and sent by action 1. It is kept when
     * focus leaves the skill section.
     */
    private int selectedSkill;
    private Dialog inputDialog;
    /**
     * Lines reserved for the notice frame and its pointer area, while paint() draws every wrapped
     * notice line.
     */
    int noticeLineCount;
    /**
     * Tick of the last frame change of the animated clan icon, paired with iconFrame, the frame
     * now shown.
     */
    private int lastFrameTick;
    private int iconFrame;
    private int[] sectionRows;
    static {Static.regClass(37);cinitclone(); }

    public ClanInfoPanel(String title, byte style, Access clan) {
        super(title, (byte) 5);
        selectedSkill = 0;
        noticeLineCount = 2;
        lastFrameTick = 0;
        iconFrame = 0;
        // first line of each section, used to scroll the focused section into view
        sectionRows = new int[]{
            0,
            4,
            8,
            16,
            20,
            20
        };
        // paint() and handleKeys() read this object, while handlePointer() and the button choice
        // read GameWorldScreen.instance.clan.
        this.clan = clan;
    }

    /**
     * Action 1 sends kind 6 with value 1 and the selected skill, and 3 sends kind 13. Action 2
     * opens a text dialog whose OK button carries action 4. Action 4 sends the typed text as kind
     * 5 only if it is non-empty and closes the dialog either way, so it relies on inputDialog from
     * an earlier action 2.
     */
    public final void performAction(int actionId, int value) {
        switch (actionId) {
            case 1:
                Messenger.getInstance().send((byte) 6, "", 1, (byte) selectedSkill);
                return;
            case 2:
                inputDialog = new Dialog();
                inputDialog.showMessage(Strings.noticeDialogTitle, new Button(Strings.okLabel, 4, this), false, Strings.noticeDialogHint);
                Game.showDialog(inputDialog);
                return;
            case 3:
                Messenger.getInstance().send((byte) 13, "", 0, (byte) 0);
                return;
            case 4:
                String text = inputDialog.input.getText();
                if (text.length() > 0) {
                    Messenger.getInstance().send((byte) 5, text, 0, (byte) 0);
                }

                Game.closeDialog();
                break;
            default:
                break;
        }

    }

    /**
     * Wraps the notice with valueFont to the given pixel width, and paint() draws the resulting
     * lines as they are.
     */
    public final void setNotice(String value, int width) {
        noticeLines = valueFont.wrapText(value, width);
    }

    public final void paint(ScreenGraphics g) {
        // The clip widens by margin on both sides and by 2 pixels above. After the translate, all
        // later y values are content positions scrolled by scroller.offset.
        g.setClip(x - margin, y - 2, width + (margin << 1), height + 2);
        g.translate(0, -scroller.offset);
        int top = y;
        int left = x + 2;
        drawPanelFrame(g, (byte) 3, (byte) -1, 0, lineHeight << 2, top, focusIndex == 0);
        // Each header is two 51-by-20 regions meeting at the centre, and the source y of 0, 20 or
        // 40 picks the header style.
        g.drawRegion(BaseHandler.sectionHeaderImage, 0, 0, 51, 20, 0, x + width / 2 - 51, top + 1, 0);
        g.drawRegion(BaseHandler.sectionHeaderImage, 0, 0, 51, 20, 2, x + width / 2, top + 1, 0);
        Fonts.headerFont.drawString(g, Strings.clanInfoHeader, left + width / 2, top + 3, 2);
        int rowY = top + (lineHeight + 2);
        for (int row = 0; row < 3; row++) {
            labelFont.drawString(g, Strings.clanFieldLabels[row], left, rowY, 0);
            if (row == 0) {
                valueFont.drawString(g, clan.name, left + columnOffsets[row], rowY, 0);
            }
            else if (row == 1) {
                valueFont.drawString(g, clan.leaderName, left + columnOffsets[row], rowY, 0);
            }
            else {
                ImageRef image;
                // Frames are square tiles of frameSize stacked vertically, and initFrames() runs
                // only while frameCount is still -1.
                if (row == 2 && (image = ItemRegistry.getIcon(clan.iconId)) != null && image.image != null) {
                    if (image.frameCount == -1) {
                        image.initFrames();
                    }

                    if (image.frameCount <= 1) {
                        g.drawImage(image.image, left + columnOffsets[row] + 11, rowY + 4, 3);
                    }
                    else {
                        // hold the last frame longer before the animation restarts
                        int delay = iconFrame >= image.frameCount - 1 ? 15 : 3;
                        // With 4 frames, frames 0 to 2 advance once more than 3 ticks pass, and
                        // frame 3 waits more than 15 before wrapping to 0.
                        if (MathUtil.abs(Game.tick - lastFrameTick) > delay) {
                            ++iconFrame;
                            if (iconFrame >= image.frameCount) {
                                iconFrame = 0;
                            }

                            lastFrameTick = Game.tick;
                        }

                        g.drawRegion(image.image, 0, iconFrame * image.frameSize, image.frameSize, image.frameSize, 0, left + columnOffsets[row] + 11, rowY + 4, 3);
                    }
                }
            }

            rowY += lineHeight;
        }

        drawPanelFrame(g, (byte) 0, (byte) -1, 0, lineHeight * 5, rowY, focusIndex == 1);
        g.drawRegion(BaseHandler.sectionHeaderImage, 0, 20, 51, 20, 0, x + width / 2 - 51, rowY + 1, 0);
        g.drawRegion(BaseHandler.sectionHeaderImage, 0, 20, 51, 20, 2, x + width / 2, rowY + 1, 0);
        Fonts.headerFont.drawString(g, Strings.clanStatsHeader, left + width / 2, rowY + 3, 2);
        int statY = rowY + (lineHeight + 2);
        // Loaded once into a shared BaseHandler field, the animation steps one frame every 3
        // ticks, and only while levelUpState is positive and chatRange is 0.
        if (clan.levelUpState > 0 && LocalPlayer.chatRange == 0) {
            if (BaseHandler.levelUpAnimation == null) {
                BaseHandler.levelUpAnimation = ImageLoader.load("/interface/clanlevelup.png", 12, 12);
            }

            BaseHandler.levelUpAnimation.drawFrame(Game.tick / 3 % BaseHandler.levelUpAnimation.frameCount, left + (width / 5 << 1) - 8, statY + 5, 0, 3, g);
        }

        // The second pair in each row starts at (width / 5) << 1, two fifths of the width, so with
        // width 200 it sits 80 pixels right of left.
        for (int row = 3; row < 7; row++) {
            labelFont.drawString(g, Strings.clanFieldLabels[row], left, statY, 0);
            if (row == 3) {
                if (clan.levelUpState == 2 && LocalPlayer.chatRange == 0) {
                    valueFont.drawString(g, Strings.levelUpReadyText, left + (width / 5 << 1), statY, 0);
                }
                else {
                    labelFont.drawString(g, Strings.experienceLabel, left + (width / 5 << 1), statY, 0);
                    int labelWidth = labelFont.stringWidth(Strings.experienceLabel);
                    valueFont.drawString(g, new StringBuffer(String.valueOf(clan.experience)).append("/").append(clan.maxExperience).toString(), left + (width / 5 << 1) + labelWidth, statY, 0);
                }

                valueFont.drawString(g, new StringBuffer().append(clan.level).toString(), left + columnOffsets[row], statY, 0);
            }
            else if (row == 4) {
                valueFont.drawString(g, new StringBuffer(String.valueOf(clan.memberCount)).append("/").append(clan.maxMembers).toString(), left + columnOffsets[row], statY, 0);
                labelFont.drawString(g, Strings.onlineLabel, left + (width / 5 << 1), statY, 0);
                int labelWidth = labelFont.stringWidth(Strings.onlineLabel);
                valueFont.drawString(g, new StringBuffer(String.valueOf(clan.onlineCount)).toString(), left + (width / 5 << 1) + labelWidth, statY, 0);
            }
            else if (row == 5) {
                labelFont.drawString(g, Strings.contributionLabel, left + (width / 5 << 1), statY, 0);
                int labelWidth = labelFont.stringWidth(Strings.contributionLabel);
                valueFont.drawString(g, new StringBuffer(String.valueOf(clan.contribution)).toString(), left + (width / 5 << 1) + labelWidth, statY, 0);
                valueFont.drawString(g, new StringBuffer().append(clan.gold).toString(), left + columnOffsets[row], statY, 0);
            }
            else if (row == 6) {
                valueFont.drawString(g, new StringBuffer(String.valueOf(clan.ranking)).toString(), left + columnOffsets[row], statY, 0);
                labelFont.drawString(g, new StringBuffer(String.valueOf(Strings.honorLabel)).append(": ").toString(), left + (width / 5 << 1), statY, 0);
                int labelWidth = labelFont.stringWidth(new StringBuffer(String.valueOf(Strings.honorLabel)).append(": ").toString());
                valueFont.drawString(g, new StringBuffer(String.valueOf(clan.honor)).toString(), left + (width / 5 << 1) + labelWidth, statY, 0);
            }

            statY += lineHeight;
        }

        // The frame is one header line plus one line per skill. Positive skill points add a "+"
        // count and switch the side buttons to source frame 1.
        drawPanelFrame(g, (byte) 0, (byte) -1, 0, lineHeight * (Strings.skillNames.length + 1), statY, focusIndex == 2);
        g.drawRegion(BaseHandler.sectionHeaderImage, 0, 20, 51, 20, 0, x + width / 2 - 51, statY + 1, 0);
        g.drawRegion(BaseHandler.sectionHeaderImage, 0, 20, 51, 20, 2, x + width / 2, statY + 1, 0);
        Fonts.headerFont.drawString(g, Strings.skillsHeader, left + width / 2, statY + 3, 2);
        int buttonFrame = 0;
        if (clan.skillPoints > 0) {
            Fonts.highlightFont.drawString(g, new StringBuffer("+").append(clan.skillPoints).toString(), left + width - 2, statY + 3, 1);
            buttonFrame = 1;
        }

        int skillY = statY + (lineHeight + 2);

        for (int skill = 0; skill < Strings.skillNames.length; ++skill) {
            labelFont.drawString(g, Strings.skillNames[skill], left + 55, skillY, 1);
            Cursor.drawBar(g, (byte) 103, clan.skillLevels[skill], clan.maxSkillLevel, left + 59, skillY + 1, 0, 10, width - 80, 0, false, 0, false, 0);
            if (LocalPlayer.chatRange == 0) {
                g.drawRegion(BaseHandler.skillButtonImage, 0, buttonFrame * 12, 12, 12, 0, left + width - 10, skillY + 6, 3);
                // The focused skill's button is overdrawn with frame 0 when Game.tick mod 10 is 7,
                // 8 or 9, which makes it blink 3 of every 10 ticks.
                if (focusIndex == 2 && Game.tick % 10 > 6 && skill == selectedSkill) {
                    g.drawRegion(BaseHandler.skillButtonImage, 0, 0, 12, 12, 0, left + width - 10, skillY + 6, 3);
                }
            }

            skillY += lineHeight;
        }

        drawPanelFrame(g, (byte) 1, (byte) -1, 0, lineHeight * (noticeLineCount + 1), skillY, focusIndex == 3);
        g.drawRegion(BaseHandler.sectionHeaderImage, 0, 40, 51, 20, 0, x + width / 2 - 51, skillY + 1, 0);
        g.drawRegion(BaseHandler.sectionHeaderImage, 0, 40, 51, 20, 2, x + width / 2, skillY + 1, 0);
        Fonts.headerFont.drawString(g, Strings.clanFieldLabels[7], left + width / 2, skillY + 3, 2);
        int noticeY = skillY + (lineHeight + 3);
        if (noticeLines != null) {
            int line = 0;
            while (line < noticeLines.length) {
                valueFont.drawString(g, noticeLines[line], left + 2, noticeY, 0);
                noticeY += lineHeight;
                ++line;
            }
        }

        super.paint(g);
    }

    public final void onOpen() {
        scroller.reset();
    }

    /**
     * Hit areas move into screen space by y minus scroller.offset, and each hit clears
     * pointerPressed. With lineHeight 16, a tap 40 pixels below the skills top gives 40 / 16 =
     * skill 2, which is sent directly without changing selectedSkill.
     */
    public final void handlePointer() {
        scroller.update();
        if (Game.pointerPressed && Game.isPointerOver(x, y, width, height)) {
            int noticeTop = (Strings.clanFieldLabels.length + 1 + Strings.skillNames.length + 1) * lineHeight;
            // The notice area works when chatRange is 0 or 1, while level-up and skills need
            // chatRange 0.
            if (Game.isPointerIn(x, noticeTop - scroller.offset + y, width, (noticeLineCount + 1) * lineHeight) && (LocalPlayer.chatRange == 0 || LocalPlayer.chatRange == 1)) {
                noticeButton.press();
                Game.pointerPressed = false;
            }

            int statsTop = 4 * lineHeight;
            if (Game.isPointerIn(x, statsTop - scroller.offset + y, width, 5 * lineHeight) && LocalPlayer.chatRange == 0 && GameWorldScreen.instance.clan.levelUpState > 0) {
                levelUpButton.press();
                Game.pointerPressed = false;
            }

            int skillsTop = (Strings.clanFieldLabels.length + 2) * lineHeight;
            if (Game.isPointerIn(x, skillsTop - scroller.offset + y, width, Strings.skillNames.length * lineHeight) && GameWorldScreen.instance.clan.skillPoints > 0 && LocalPlayer.chatRange == 0) {
                int skill;
                if ((skill = (Game.pointerY - (skillsTop - scroller.offset + y)) / lineHeight) >= 0 && skill < Strings.skillNames.length) {
                    Messenger.getInstance().send((byte) 6, "", 1, (byte) skill);
                }

                Game.pointerPressed = false;
            }
        }

    }

    /**
     * In the skill section, when there are skill points and chatRange is 0, keys 2 and 8 move
     * selectedSkill and leave the section only past the first or last skill. Elsewhere they move
     * focusIndex within 0 to 3.
     */
    public final void handleKeys() {
        int previousFocus = focusIndex;
        if (focusIndex == 2 && LocalPlayer.chatRange == 0 && clan.skillPoints > 0) {
            // inside the skill list the keys move between skills before leaving the section
            if (Game.keyPressed[2]) {
                Game.clearKey(2);
                if (selectedSkill > 0) {
                    selectedSkill = selectedSkill - 1;
                }
                else {
                    --focusIndex;
                    scrollToFocus();
                }
            }
            else if (Game.keyPressed[8]) {
                Game.clearKey(8);
                if (selectedSkill < Strings.skillNames.length - 1) {
                    ++selectedSkill;
                }
                else {
                    ++focusIndex;
                    scrollToFocus();
                }
            }
        }
        else {
            if (Game.keyPressed[2]) {
                Game.clearKey(2);
                if (focusIndex > 0) {
                    --focusIndex;
                }
            }
            else if (Game.keyPressed[8]) {
                Game.clearKey(8);
                if (focusIndex < 3) {
                    ++focusIndex;
                }
            }

            if (previousFocus != focusIndex) {
                scrollToFocus();
            }
        }

        // On any focus change, activeButton is cleared and then set to the new section's button
        // only if that section's condition holds, before the superclass handles the keys.
        if (previousFocus != focusIndex) {
            activeButton = null;
            if (focusIndex == 2 && GameWorldScreen.instance.clan.skillPoints > 0 && LocalPlayer.chatRange == 0) {
                activeButton = skillButton;
            }
            else if (focusIndex == 1 && GameWorldScreen.instance.clan.levelUpState > 0 && LocalPlayer.chatRange == 0) {
                activeButton = levelUpButton;
            }
            else if (focusIndex == 3 && (LocalPlayer.chatRange == 0 || LocalPlayer.chatRange == 1)) {
                activeButton = noticeButton;
            }
        }

        super.handleKeys();
    }

    /**
     * Puts the section's first row a quarter of the height below the top: focus 2 with lineHeight
     * 16 and height 160 gives 8 * 16 - 40 = 88. Focus 0 forces 0 and focus 3 forces maxOffset,
     * overriding the table.
     */
    private void scrollToFocus() {
        int offset = 0;
        if (focusIndex >= 0 && focusIndex < sectionRows.length) {
            offset = (sectionRows[focusIndex] * lineHeight) - (height / 4);
        }

        if (focusIndex == 0) {
            offset = 0;
        }

        if (focusIndex == 3) {
            offset = scroller.maxOffset;
        }

        scroller.scrollTo(offset);
    }

    public static void cinitclone() {
    }

    /**
     * Drops the shared fonts, which paint() and setNotice() both use, so they must be set again
     * before either runs.
     */
    public static void clears() {
        labelFont = null;
        valueFont = null;
    }

}
