/*
 * Draws a scrollable clan panel of four stacked sections (info, stats, skills, notice text) for
 * the Renderer given at construction, and turns key and pointer input into network requests.
 * lastLineIndex (0 to 3) marks the focused section. reset moves it, updateScroll scrolls the
 * layout to that section, and activeButton is set to the upgrade, donate or close button according
 * to section and player state. onIdle hit-tests pointer releases against the same section
 * positions. handleAction sends the actual messages. columnX, the two static fonts and the three
 * buttons must be set before draw, and wrapText must run to show notice lines.
 */
package game7;

public final class ClanPanel extends ChatBubble
{
    public MenuButton upgradeButton;
    public MenuButton donateButton;
    public MenuButton closeButton;
    /**
     * Selected skill row while the skills section is focused, kept between 0 and skillNames.length
     * - 1 by reset; sent with message type 6 and used for the blinking plus icon.
     */
    private int scrollRow = 0;
    public Renderer player;
    private Dialog dialog;
    /**
     * Per-field x offset of the value column, indexed by the same index as clanFieldLabels (0 to 6
     * are read in draw).
     */
    int[] columnX;
    /**
     * Notice lines produced by wrapText; while null the notice section is drawn empty.
     */
    public String[] wrappedLines;
    /**
     * Body rows of the notice section; draw and the onIdle hit box both use extraRows + 1 lines,
     * so both change together.
     */
    int extraRows = 2;
    /**
     * Frame counter value at the last icon frame change, compared in draw to pace the animation.
     */
    private int lastFrameTick = 0;
    private int frameIndex = 0;

    static 
    {
        // Registers the class, then runs cinitclone, whose body is empty.
        Static.regClass(37);
        cinitclone();
    }

    static Fonts labelFont;
    static Fonts valueFont;
    // scroll target of each section, in lines
    private int[] scrollPositions = new int[] {0, 4, 8, 16, 20, 20};

    /**
     * The bubble is always built with type 5 and the title; hero is the Renderer whose fields draw
     * reads each frame.
     */
    public ClanPanel(String title, byte type, Renderer hero)
    {
        super(title, (byte)5);
        player = hero;
    }

    /**
     * Action 1 sends message type 6 with scrollRow, the same request onIdle sends for a tapped
     * skill row. Action 2 opens a text dialog whose confirm button carries action 4. Action 3
     * sends type 13. Action 4 sends the typed text.
     */
    public final void handleAction(int action, int param)
    {
        switch(action)
        {
        case 1: // '\001'
            Net.getInstance().send((byte)6, "", 1, (byte)scrollRow);
            break;

        case 2: // '\002'
            // Kept in a field because action 4 reads its input field later, so action 4 needs
            // action 2 to have run first.
            dialog = new Dialog();
            dialog.showInput(Strings.noticeDialogTitle, new MenuButton(Strings.confirmLabel, 4, this), false, Strings.noticeDialogHint);
            GameState.showDialog(dialog);
            break;

        case 3: // '\003'
            Net.getInstance().send((byte)13, "", 0, (byte)0);
            break;

        case 4: // '\004'
            String s = dialog.inputField.getText();
            // Empty input sends nothing, but the dialog is still closed.
            if(s.length() > 0)
                Net.getInstance().send((byte)5, s, 0, (byte)0);
            GameState.closeDialog();
            break;
        }
    }

    /**
     * Splits with valueFont, so valueFont must be set before this is called.
     */
    public final void wrapText(String text, int maxWidth)
    {
        wrappedLines = valueFont.splitLines(text, maxWidth);
    }

    /**
     * Each section is a bubble followed by a mirrored header and rows advanced by lineCount.
     * Bubble heights are 4 lines for info (header plus 3 rows), 5 for stats, skillNames.length + 1
     * for skills and extraRows + 1 for notice. The flag lastLineIndex == n highlights the focused
     * one.
     */
    public final void draw(Painter g)
    {
        int x = baseX;
        int y = baseY;
        int offset = 2;
        // The clip widens by shadowOffset on both sides and starts 2 pixels above baseY so bubble
        // shadows and edges are not cut off.
        g.setClip(x - shadowOffset, y - offset, width + (shadowOffset << 1), bubbleWidth + offset);
        // All content below is drawn in unscrolled coordinates; this shift by scrollY applies the
        // scroll.
        g.translate(0, -layout.scrollY);
        y = baseY;
        x = baseX + offset;
        drawBubble(g, (byte)3, (byte)-1, 0, lineCount << 2, y, lastLineIndex == 0);
        // The same 51x20 header region is drawn left of centre and, with transform 2, right of
        // centre, forming a 102-pixel header.
        g.drawRegion(Draw.headerImage, 0, 0, 51, 20, 0, baseX + width / 2 - 51, y + 1, 0);
        g.drawRegion(Draw.headerImage, 0, 0, 51, 20, 2, baseX + width / 2, y + 1, 0);
        Fonts.TextRenderer.drawString(g, Strings.clanInfoTitle, x + width / 2, y + 3, 2);
        y += lineCount + 2;
        for(int i = 0; i < 3; i++)
        {
            labelFont.drawString(g, Strings.clanFieldLabels[i], x, y, 0);
            if(i == 0)
                valueFont.drawString(g, player.name, x + columnX[i], y, 0);
            else
            if(i == 1)
            {
                valueFont.drawString(g, player.leaderName, x + columnX[i], y, 0);
            } else
            {
                IconRef icon;
                // The icon is drawn only when found and its image exists; a frameCount of -1
                // triggers load first.
                if(i == 2 && (icon = Item3.getIcon(player.iconId)) != null && icon.image != null)
                {
                    if(icon.frameCount == -1)
                        icon.load();
                    if(icon.frameCount <= 1)
                    {
                        g.drawImage(icon.image, x + columnX[i] + 11, y + 4, 3);
                    } else
                    {
                        // the last frame is held longer than the others
                        int delay = frameIndex < icon.frameCount - 1 ? 3 : 15;
                        // Example with 4 frames: frames 0 to 2 advance once more than 3 ticks have
                        // passed, frame 3 waits more than 15, then wraps to 0. Frames are stacked
                        // vertically, frame k starting at k * frameSize.
                        if(MathUtil.abs(GameState.frameCounter - lastFrameTick) > delay)
                        {
                            frameIndex++;
                            if(frameIndex >= icon.frameCount)
                                frameIndex = 0;
                            lastFrameTick = GameState.frameCounter;
                        }
                        g.drawRegion(icon.image, 0, frameIndex * icon.frameSize, icon.frameSize, icon.frameSize, 0, x + columnX[i] + 11, y + 4, 3);
                    }
                }
            }
            y += lineCount;
        }

        drawBubble(g, (byte)0, (byte)-1, 0, lineCount * 5, y, lastLineIndex == 1);
        g.drawRegion(Draw.headerImage, 0, 20, 51, 20, 0, baseX + width / 2 - 51, y + 1, 0);
        g.drawRegion(Draw.headerImage, 0, 20, 51, 20, 2, baseX + width / 2, y + 1, 0);
        Fonts.TextRenderer.drawString(g, Strings.clanStatsTitle, x + width / 2, y + 3, 2);
        y += lineCount + 2;
        // Shown only when a level-up is pending and Hero.maxLevel is 0; the sprite is loaded once
        // into the shared Draw field and changes frame every 3 ticks.
        if(player.levelUpStatus > 0 && Hero.maxLevel == 0)
        {
            if(Draw.levelUpSprite == null)
                Draw.levelUpSprite = Loader.loadSprite("/interface/clanlevelup.png", 12, 12);
            Draw.levelUpSprite.drawFrame(GameState.frameCounter / 3 % Draw.levelUpSprite.frameCount, (x + ((width / 5) << 1)) - 8, y + 5, 0, 3, g);
        }
        // Rows 3 to 6 put their main value at columnX[i] and a second label/value pair at two
        // fifths of the width, the value placed right after the measured label width.
        for(int i = 3; i < 7; i++)
        {
            labelFont.drawString(g, Strings.clanFieldLabels[i], x, y, 0);
            if(i == 3)
            {
                // Status 2 replaces the experience progress with the ready text; the level value
                // is drawn in either case.
                if(player.levelUpStatus == 2 && Hero.maxLevel == 0)
                    valueFont.drawString(g, Strings.levelUpReadyText, x + ((width / 5) << 1), y, 0);
                else
                {
                    labelFont.drawString(g, Strings.progressLabel, x + ((width / 5) << 1), y, 0);
                    int labelWidth = labelFont.stringWidth(Strings.progressLabel);
                    // For experience 120 and 300 needed this draws "120/300" just after the
                    // progress label.
                    valueFont.drawString(g, (new StringBuffer()).append(player.experience).append("/").append(player.experienceNeeded).toString(), x + ((width / 5) << 1) + labelWidth, y, 0);
                }
                valueFont.drawString(g, (new StringBuffer()).append(player.level).toString(), x + columnX[i], y, 0);
            } else
            if(i == 4)
            {
                valueFont.drawString(g, (new StringBuffer()).append(player.memberCount).append("/").append(player.maxMembers).toString(), x + columnX[i], y, 0);
                labelFont.drawString(g, Strings.contributionLabel, x + ((width / 5) << 1), y, 0);
                int labelWidth = labelFont.stringWidth(Strings.contributionLabel);
                valueFont.drawString(g, (new StringBuffer()).append(player.contribution).toString(), x + ((width / 5) << 1) + labelWidth, y, 0);
            } else
            if(i == 5)
            {
                labelFont.drawString(g, Strings.pointsLabel, x + ((width / 5) << 1), y, 0);
                int labelWidth = labelFont.stringWidth(Strings.pointsLabel);
                valueFont.drawString(g, (new StringBuffer()).append(player.points).toString(), x + ((width / 5) << 1) + labelWidth, y, 0);
                valueFont.drawString(g, (new StringBuffer()).append(player.ranking).toString(), x + columnX[i], y, 0);
            } else
            if(i == 6)
            {
                valueFont.drawString(g, (new StringBuffer()).append(player.reputation).toString(), x + columnX[i], y, 0);
                labelFont.drawString(g, (new StringBuffer()).append(Strings.scoreLabel).append(": ").toString(), x + ((width / 5) << 1), y, 0);
                int labelWidth = labelFont.stringWidth((new StringBuffer()).append(Strings.scoreLabel).append(": ").toString());
                valueFont.drawString(g, (new StringBuffer()).append(player.score).toString(), x + ((width / 5) << 1) + labelWidth, y, 0);
            }
            y += lineCount;
        }

        drawBubble(g, (byte)0, (byte)-1, 0, lineCount * (Strings.skillNames.length + 1), y, lastLineIndex == 2);
        g.drawRegion(Draw.headerImage, 0, 20, 51, 20, 0, baseX + width / 2 - 51, y + 1, 0);
        g.drawRegion(Draw.headerImage, 0, 20, 51, 20, 2, baseX + width / 2, y + 1, 0);
        Fonts.TextRenderer.drawString(g, Strings.clanSkillsTitle, x + width / 2, y + 3, 2);
        int iconRow = 0;
        // With free points the "+n" count is right-aligned in the header and the plus icons use
        // the second 12-pixel row of plusIcon.
        if(player.freePoints > 0)
        {
            Fonts.highlightFont.drawString(g, (new StringBuffer()).append("+").append(player.freePoints).toString(), x + width - 2, y + 3, 1);
            iconRow = 1;
        }
        y += lineCount + 2;
        for(int i = 0; i < Strings.skillNames.length; i++)
        {
            labelFont.drawString(g, Strings.skillNames[i], x + 55, y, 1);
            // Bar length is proportional to skill level over maxSkillLevel across width - 80
            // pixels.
            Cursor.drawBar(g, (byte)103, player.skillLevels[i], player.maxSkillLevel, x + 59, y + 1, 0, 10, width - 80, 0, false, 0, false, 0);
            if(Hero.maxLevel == 0)
            {
                g.drawRegion(Draw.plusIcon, 0, iconRow * 12, 12, 12, 0, x + width - 10, y + 6, 3);
                // For 3 of every 10 frames (counter mod 10 being 7, 8 or 9), the first icon row is
                // drawn over the selected skill's icon, making it blink.
                if(lastLineIndex == 2 && GameState.frameCounter % 10 > 6 && i == scrollRow)
                    g.drawRegion(Draw.plusIcon, 0, 0, 12, 12, 0, x + width - 10, y + 6, 3);
            }
            y += lineCount;
        }

        drawBubble(g, (byte)1, (byte)-1, 0, lineCount * (extraRows + 1), y, lastLineIndex == 3);
        g.drawRegion(Draw.headerImage, 0, 40, 51, 20, 0, baseX + width / 2 - 51, y + 1, 0);
        g.drawRegion(Draw.headerImage, 0, 40, 51, 20, 2, baseX + width / 2, y + 1, 0);
        Fonts.TextRenderer.drawString(g, Strings.clanFieldLabels[7], x + width / 2, y + 3, 2);
        y += lineCount + 3;
        if(wrappedLines != null)
        {
            for(int i = 0; i < wrappedLines.length; i++)
            {
                valueFont.drawString(g, wrappedLines[i], x + 2, y, 0);
                y += lineCount;
            }

        }
        // The bubble's own drawing runs after the section content.
        super.draw(g);
    }

    public final void update()
    {
        layout.onDrag();
    }

    /**
     * Section tops are computed in content lines, then shifted by baseY - scrollY into screen
     * space. A hit fires the matching button, and each hit clears pointerReleased so the release
     * counts as handled.
     */
    public final void onIdle()
    {
        layout.tick();
        if(GameState.pointerReleased && GameState.isPointerOver(baseX, baseY, width, bubbleWidth))
        {
            int y = (Strings.clanFieldLabels.length + 1 + Strings.skillNames.length + 1) * lineCount;
            if(GameState.isPointerIn(baseX, (y - layout.scrollY) + baseY, width, (extraRows + 1) * lineCount) && (Hero.maxLevel == 0 || Hero.maxLevel == 1))
            {
                closeButton.fire();
                GameState.pointerReleased = false;
            }
            y = 4 * lineCount;
            // The tappable stats area starts 4 lines down and is 5 lines tall, matching the stats
            // bubble height.
            if(GameState.isPointerIn(baseX, (y - layout.scrollY) + baseY, width, 5 * lineCount) && Hero.maxLevel == 0 && GameScreen2.session.player.levelUpStatus > 0)
            {
                donateButton.fire();
                GameState.pointerReleased = false;
            }
            y = (Strings.clanFieldLabels.length + 2) * lineCount;
            if(GameState.isPointerIn(baseX, (y - layout.scrollY) + baseY, width, Strings.skillNames.length * lineCount) && GameScreen2.session.player.freePoints > 0 && Hero.maxLevel == 0)
            {
                // Example: with lineCount 20, a pointer 45 pixels below the skills top gives row
                // 2; out-of-range rows send nothing.
                int row = (GameState.pointerY - ((y - layout.scrollY) + baseY)) / lineCount;
                if(row >= 0 && row < Strings.skillNames.length)
                    Net.getInstance().send((byte)6, "", 1, (byte)row);
                GameState.pointerReleased = false;
            }
        }
    }

    /**
     * keyPressed[2] moves focus toward section 0 and keyPressed[8] toward section 3; each key is
     * released so one press moves one step. In the skills section with free points, keys move
     * scrollRow first and leave the section only past the first or last row.
     */
    public final void reset()
    {
        int previous = lastLineIndex;
        if(lastLineIndex == 2 && Hero.maxLevel == 0 && player.freePoints > 0)
        {
            if(GameState.keyPressed[2])
            {
                GameState.releaseKey(2);
                if(scrollRow > 0)
                {
                    scrollRow--;
                } else
                {
                    lastLineIndex--;
                    updateScroll();
                }
            } else
            if(GameState.keyPressed[8])
            {
                GameState.releaseKey(8);
                if(scrollRow < Strings.skillNames.length - 1)
                {
                    scrollRow++;
                } else
                {
                    lastLineIndex++;
                    updateScroll();
                }
            }
        } else
        {
            if(GameState.keyPressed[2])
            {
                GameState.releaseKey(2);
                if(lastLineIndex > 0)
                    lastLineIndex--;
            } else
            if(GameState.keyPressed[8])
            {
                GameState.releaseKey(8);
                if(lastLineIndex < 3)
                    lastLineIndex++;
            }
            if(previous != lastLineIndex)
                updateScroll();
        }
        // activeButton is rechosen only when the section changed and stays null when no condition
        // holds.
        if(previous != lastLineIndex)
        {
            activeButton = null;
            if(lastLineIndex == 2 && GameScreen2.session.player.freePoints > 0 && Hero.maxLevel == 0)
                activeButton = upgradeButton;
            else
            if(lastLineIndex == 1 && GameScreen2.session.player.levelUpStatus > 0 && Hero.maxLevel == 0)
                activeButton = donateButton;
            else
            if(lastLineIndex == 3 && (Hero.maxLevel == 0 || Hero.maxLevel == 1))
                activeButton = closeButton;
        }
        super.reset();
    }

    /**
     * Scrolls so the section sits a quarter of the view height below the top. For example, index
     * 2, lineCount 20 and bubbleWidth 160 give 8 * 20 - 40 = 120. Section 0 always scrolls to 0
     * and section 3 to layout.maxScroll.
     */
    private void updateScroll()
    {
        int target = 0;
        if(lastLineIndex >= 0 && lastLineIndex < scrollPositions.length)
            target = scrollPositions[lastLineIndex] * lineCount - bubbleWidth / 4;
        if(lastLineIndex == 0)
            target = 0;
        if(lastLineIndex == 3)
            target = layout.maxScroll;
        layout.scrollTo(target);
    }

    public static void cinitclone()
    {
    }

    /**
     * After this the fonts are null, so they must be set again before draw or wrapText.
     */
    public static void clears()
    {
        labelFont = null;
        valueFont = null;
    }

}
