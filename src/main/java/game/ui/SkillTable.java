/*
 * A two-mode screen on Counters. Mode 0 lists each info entry with totals summed from drop objects
 * and party info. Mode 1 lists Player.skills with their levels and lets points be spent.
 * layoutLists sizes a ScrollController and gauge for each mode. update runs momentum, the
 * highlight timer and a slide from currentPos toward targetPos. handleInput and handleTouch switch
 * modes and move the selection. Spending goes through onSelect: case 0 offers "+amount" buttons or
 * sends one point directly, and cases 1 and 2 call requestSkill with a count. The static ready
 * flag gates drawing of the skill rows.
 */
package game.ui;

public final class SkillTable extends Counters {
    /**
     * Rebuilt by initTabs on every mode change. handleTouch fires it after a row tap while skill
     * points remain.
     */
    private Button toggleButton;
    private ScrollController listScroll;
    private ScrollController pointScroll;
    /**
     * Holds the mode-0 scroll position across layoutLists calls, which rebuild listScroll and
     * restore it from here.
     */
    private int scrollOffset = 0;
    private Backdrop gaugeLeft = new Backdrop();
    private Backdrop gaugeRight = new Backdrop();
    /**
     * targetPos, currentPos and speed drive the horizontal slide between modes. speed restarts at
     * 20 and grows by 10 each update.
     */
    private int targetPos;
    private int currentPos;
    private int speed = 20;
    private int rowHeight;
    /**
     * Set to 5 by a row tap and decremented once per update. While it is positive, the selected
     * row draws cursor frame 1.
     */
    private int highlightTimer;
    /**
     * The step sizes offered as "+amount" choices, before clamping to available points and to the
     * cap of 80.
     */
    private int[] purchaseAmounts = {1, 2, 10};

    /**
     * Lowered while setSkills replaces Player.skills and by clears. draw skips the skill rows
     * while it is false.
     */
    private static boolean ready;

    static {
        Static.regClass(46);
        cinitclone();
    }

    public static void cinitclone() {
        ready = true;
    }

    public SkillTable(String title) {
        this.title = title;
        initTabs();
        listScroll = new ScrollController();
        columns = 2;
    }

    public final void layoutLists() {
        // The maximum scroll is content height minus visible height plus two margins. For example,
        // 20 entries at lineHeight 15 with areaHeight 200 and margin 10 give 300 - 200 + 20 = 120.
        int i = (((NpcActor) GameScreen.gameState).allInfoPacket.size() *  GameState.lineHeight - areaHeight) + (margin << 1);
        listScroll = new ScrollController(left, top, areaWidth, areaHeight, 0, 0, i, true);
        gaugeLeft.setGauge(left + areaWidth + margin, top + margin / 2, areaHeight - (margin << 1), -7967666);
        listScroll.position = scrollOffset;
        listScroll.offset = scrollOffset;
        // Each skill row is four lines tall. The skill list's extent also adds a header of one and
        // a half lines.
        rowHeight = GameState.lineHeight << 2;
        int j = (Player.skills.length * rowHeight - areaHeight) + (margin << 1) + ((GameState.lineHeight * 3) / 2);
        pointScroll = new ScrollController(left, top, areaWidth, areaHeight, 0, 0, j, true);
        gaugeRight.setGauge(left + areaWidth + margin, top + margin / 2, areaHeight - (margin << 1), -7967666);
    }

    public final void onSelect(int i, int j) {
        switch (i) {
        case 0:
            // Purchase is possible only for a valid selection whose column is still below the cap
            // of 80.
            if ((selected >= 0) && (selected < Player.skills.length) && (Player.skills[selected].column < 80)) {
                if (Player.skillPoints > 1) {
                    ObjectList choices = new ObjectList();
                    int temp = 0;

                    // Each step is clamped to the available points and to the room left under 80.
                    // temp drops a step equal to the previous one. For example, 12 points at
                    // column 75 offer +1, +2 and +5, while column 79 offers only +1. The loop
                    // stops once a raw step reaches the point count.
                    for (int i1 = 0; i1 < purchaseAmounts.length; i1++) {
                        int amount;

                        if ((amount = purchaseAmounts[i1]) > Player.skillPoints) {
                            amount = Player.skillPoints;
                        }

                        if (amount > (80 - Player.skills[selected].column)) {
                            amount = 80 - Player.skills[selected].column;
                        }

                        Button choice = new Button(new StringBuffer("+").append(amount).toString(), 2, amount, this);

                        if (GameState.compact) {
                            choice.pressCount = 3;
                        }

                        if (temp != amount) {
                            temp = amount;
                            choices.add(choice);
                        }

                        if (purchaseAmounts[i1] >= Player.skillPoints) {
                            break;
                        }
                    }

                    GameState.openDialog(new StringBuffer(String.valueOf(Strings.purchaseQuestion)).append(Strings.skillNames[selected]).append("?").toString(), choices, true, Strings.yesLabel);
                } else if (Player.skillPoints == 1) {
                    // With exactly one point the request is sent directly, without a choice
                    // dialog.
                    Network2.getInstance().requestSkill((byte) selected, (short)1);
                } else {
                    GameState.openDialog(Strings.noPointsText);
                }
            }

            break;

        case 1:
            int count;

            // the count is read from the open input menu; without one, or on unparsable text, it is 1
            try {
                if ((count = Integer.parseInt(((ChoiceMenu) GameState.activeMenu).input.getText())) < 0) {
                    count = 1;
                }
            } catch (Exception exception) {
                count = 1;
            }

            // Only negative input is replaced, so a parsed zero is sent as it is.
            Network2.getInstance().requestSkill((byte) selected, (short) count);
            GameState.refresh();
            break;

        case 2:
            // Here j is the count itself, as set on the "+amount" buttons built in case 0.
            Network2.getInstance().requestSkill((byte) selected, (short) j);
            GameState.refresh();
            break;
        }
    }

    /**
     * The toggle button is placed at the bottom centre. In mode 1 with an active pointer it
     * becomes both the focus and the selected button. Any mode other than 1 clears both, and mode
     * 1 without a pointer leaves them as they were.
     */
    private void initTabs() {
        toggleButton = new Button(Strings.toggleLabel, 0, this);
        toggleButton.setPlacement(GameView.halfWidth, GameView.screenHeight - Button.DEFAULT_HEIGHT / 2, null, toggleButton.label);

        if (mode == 1) {
            if (GameState.isPointerActive()) {
                focusButton = toggleButton;
                selectedButton = focusButton;
            }
        } else {
            focusButton = null;
            selectedButton = null;
        }
    }

    public final void draw(ScreenCanvas canvas) {
        canvas.setColor(-2573687);
        int cursorIndex = 0;

        // With sub index 1 active, a rounded highlight covers the current mode's half of the
        // header. cursorIndex picks the arrow frame: 2 for mode 1, 1 for mode 0 and 0 otherwise.
        if (BaseScreen.isSubIndexOne((byte) 1)) {
            if (mode == 1) {
                canvas.fillRoundRect(contentX + 22 + (contentWidth - 22) / 2 - (contentWidth / 4 * 3) / 2, contentY + 7, (contentWidth / 4 * 3) / 2, 16, 4, 4);
                cursorIndex = 2;
                BasePacketHandler.drawText(canvas, Strings.yesLabel, contentX + 22 + (contentWidth - 22) / 2 + 15, contentY + 9, 0, 6, 5);
                Fonts.textRenderer.draw(canvas, Strings.cancelLabel, contentX + 22 + (contentWidth - 22) / 2 - 15, contentY + 9, 1);
            } else if (mode == 0) {
                canvas.fillRoundRect(contentX + 22 + (contentWidth - 22) / 2, contentY + 7, (contentWidth / 4 * 3) / 2, 16, 4, 4);
                cursorIndex = 1;
                Fonts.textRenderer.draw(canvas, Strings.yesLabel, contentX + 22 + (contentWidth - 22) / 2 + 15, contentY + 9, 0);
                BasePacketHandler.drawText(canvas, Strings.cancelLabel, contentX + 22 + (contentWidth - 22) / 2 - 15, contentY + 9, 1, 6, 5);
            }
        } else {
            Fonts.textRenderer.draw(canvas, Strings.yesLabel, contentX + 22 + (contentWidth - 22) / 2 + 15, contentY + 9, 0);
            Fonts.textRenderer.draw(canvas, Strings.cancelLabel, contentX + 22 + (contentWidth - 22) / 2 - 15, contentY + 9, 1);
        }

        BasePacketHandler.arrows.drawFrame(cursorIndex, contentX + 22 + (contentWidth - 22) / 2, contentY + 9 + 6, 0, 3, canvas);

        // The badge blinks, showing on 8 of every 10 ticks while points remain.
        if ((Player.skillPoints > 0) && ((GameState.tick % 10) < 8)) {
            canvas.drawImage(ItemPanel.badgeImage, contentX + 22 + (contentWidth - 22) / 2 + 9, contentY + 9, 3);
        }

        GameState.drawHud(canvas);
        BasePacketHandler.drawPanel(canvas, left, top, areaWidth, areaHeight - margin, (byte) 0, 4);
        // The drawing is clipped to the panel interior and translated, so all list coordinates
        // below are panel-relative.
        canvas.setClipRect(left - 1, top + 1, areaWidth + 2, (areaHeight - 1) - margin - 1);
        canvas.translate(left, top);

        if (mode == 1) {
            // The skill column is drawn at x = areaWidth and shifted left by currentPos. As update
            // slides currentPos from 0 to areaWidth, the column moves into view.
            canvas.translate(-currentPos, -pointScroll.position);
            ScreenCanvas listCanvas = canvas;
            SkillTable table = this;

            // This draws a one-pixel outline around the selected row, offset below the
            // one-and-a-half-line header.
            if (GameState.isPointerActive()) {
                ScreenCanvas outlineCanvas = listCanvas;
                int rowTop = table.margin / 2 + ((GameState.lineHeight * 3) / 2);
                int rowLeft = table.areaWidth;
                outlineCanvas.setColor(-330796);
                outlineCanvas.fillRect(rowLeft + (table.margin / 2), rowTop + table.selected * table.rowHeight, 1, table.rowHeight);
                outlineCanvas.fillRect((rowLeft + table.areaWidth) - table.margin / 2 - 1, rowTop + table.selected * table.rowHeight, 1, table.rowHeight);
                outlineCanvas.fillRect(rowLeft + (table.margin / 2) + 1, (rowTop + table.selected * table.rowHeight) - 1, table.areaWidth - table.margin - 1, 1);
                outlineCanvas.fillRect(rowLeft + (table.margin / 2) + 1, (rowTop + table.selected * table.rowHeight) + table.rowHeight, table.areaWidth - table.margin - 1, 1);
            }

            int headerY = table.margin;
            int columnX = table.areaWidth;
            Fonts.titleFont.draw(listCanvas, (new StringBuffer(String.valueOf(Strings.skillPointsLabel))).append(": ").append(Player.skillPoints).toString(), columnX + table.margin, headerY, 0);
            int rowY = headerY + (GameState.lineHeight + GameState.lineHeight / 2);

            if (ready) {
                for (int i3 = 0; i3 < Player.skills.length; i3++) {
                    SkillInfo skill = Player.skills[i3];
                    Fonts.bodyFont.draw(listCanvas, (new StringBuffer(String.valueOf(skill.label))).append(": ").append(skill.column).toString(), columnX + table.margin, rowY, 0);

                    // A positive row value is drawn as "+row" after the label, placed using the
                    // label's width measured with a trailing space.
                    if (skill.row > 0) {
                        int textWidth = Fonts.bodyFont.measure((new StringBuffer(String.valueOf(skill.label))).append(": ").append(skill.column).append(" ").toString());
                        Fonts.captionFont.draw(listCanvas, (new StringBuffer("+")).append(skill.row).toString(), columnX + table.margin + textWidth, rowY, 0);
                    }

                    // Each option sits on its own line below the skill, indented by two margins.
                    for (int i4 = 0; i4 < skill.options.length; i4++) {
                        String text = GameItem.formatTime(skill.options[i4]);
                        Fonts.highlightFont.draw(listCanvas, text, columnX + (table.margin << 1), rowY + (GameState.lineHeight - 2) * (i4 + 1), 0);
                    }

                    if (!GameState.hideMarkers && !GameState.paused) {
                        int frame = 0;

                        // Frame 2 marks a skill that cannot take points, because none remain or it
                        // is at 80. Frame 1 flashes on the selected row just after a tap.
                        // Otherwise frame 0 is drawn.
                        if ((Player.skillPoints > 0) && (Player.skills[i3].column < 80)) {
                            if ((table.highlightTimer > 0) && (i3 == table.selected)) {
                                frame = 1;
                            }
                        } else {
                            frame = 2;
                        }

                        BasePacketHandler.cursorSprites.drawFrame(frame, columnX + table.areaWidth - BasePacketHandler.cursorSprites.frameWidth / 2 - (GameState.lineHeight * 3 - BasePacketHandler.cursorSprites.frameHeight / 2) / 2, rowY + (GameState.lineHeight * 3) / 2 - table.margin / 2, 0, 3, listCanvas);
                    }

                    rowY += table.rowHeight;
                }
            }

            if (BaseScreen.isSubIndexOne((byte) 1)) {
                super.draw(listCanvas);

                if (table.pointScroll.maxOffset > 0) {
                    table.gaugeRight.draw(listCanvas);
                }
            }
        } else if (mode == 0) {
            // Mode 0 content starts at x 0, so it slides back into view as currentPos returns to
            // 0.
            canvas.translate(-currentPos, -listScroll.position);
            drawItems(canvas);
        }
    }

    private void drawItems(ScreenCanvas canvas) {
        for (int i = 0; i < ((NpcActor) GameScreen.gameState).allInfoPacket.size(); i++) {
            InventoryEntry entry;
            String name = GameItem.describeItemType(entry = (InventoryEntry) ((NpcActor) GameScreen.gameState).allInfoPacket.get(i));
            Fonts.labelFont.draw(canvas, name, margin, margin + i * GameState.lineHeight, 0);

            // Totals are computed only when at least one drop object exists.
            if (GameScreen.gameState.dropObjects.size() > 0) {
                byte type = entry.type;
                int y = margin + i * GameState.lineHeight;
                byte kind = type;
                String name1 = name;
                ScreenCanvas rowCanvas = canvas;
                Counters self = this;
                int total = 0;

                // Each drop object contributes the amount of its first entry of the matching type.
                // partyInfoPacket then adds its own first match. For example, 3, -1 and a party
                // amount of 2 give a total of 4.
                for (int i3 = 0; i3 < GameScreen.gameState.dropObjects.size(); i3++) {
                    ObjectRecord record;

                    if ((record = (ObjectRecord) GameScreen.gameState.dropObjects.get(i3)).entries.size() > 0) {
                        for (int i4 = 0; i4 < record.entries.size(); i4++) {
                            InventoryEntry entry1;

                            if ((entry1 = (InventoryEntry) record.entries.get(i4)).type == kind) {
                                total += entry1.amount;
                                break;
                            }
                        }
                    }
                }

                for (int i3 = 0; i3 < ((NpcActor) GameScreen.gameState).partyInfoPacket.size(); i3++) {
                    InventoryEntry entry1;

                    if ((entry1 = (InventoryEntry) ((NpcActor) GameScreen.gameState).partyInfoPacket.get(i3)).type == kind) {
                        total += entry1.amount;
                        break;
                    }
                }

                if (total != 0) {
                    int width = Fonts.labelFont.measure(name1);
                    String amountText = (new StringBuffer()).append(GameItem.formatNumber(total, GameItem.itemTypes[kind].formatKind)).toString();

                    // A positive total is drawn with a leading "+" in highlightFont, and continue
                    // skips the plain draw. A negative total uses emphasisFont, and zero draws
                    // nothing.
                    if (total > 0) {
                        String bonusText = (new StringBuffer("+")).append(GameItem.formatNumber(total, GameItem.itemTypes[kind].formatKind)).toString();
                        Fonts.highlightFont.draw(rowCanvas, bonusText, (self.margin << 1) + width, y, 0);
                        continue;
                    }

                    Fonts.emphasisFont.draw(rowCanvas, amountText, (self.margin << 1) + width, y, 0);
                }
            }
        }

        if (BaseScreen.isSubIndexOne((byte) 1)) {
            super.draw(canvas);

            if (listScroll.maxOffset > 0) {
                gaugeLeft.draw(canvas);
            }
        }
    }

    public final void update() {
        // Only the active mode's scroller gets momentum, and only its gauge follows.
        if (mode == 0) {
            listScroll.applyMomentum();
            gaugeLeft.setLevel(listScroll.position, listScroll.maxOffset);
        } else if (mode == 1) {
            pointScroll.applyMomentum();
            gaugeRight.setLevel(pointScroll.position, pointScroll.maxOffset);
        }

        if (highlightTimer > 0) {
            --highlightTimer;
        }

        // The slide accelerates and is clamped at the target. With areaWidth 200, currentPos goes
        // 20, 50, 90, 140, 200.
        if ((currentPos < targetPos) && (mode == 1)) {
            currentPos += speed;
            speed += 10;

            if (currentPos > targetPos) {
                currentPos = targetPos;
            }
        }

        if ((currentPos > targetPos) && (mode == 0)) {
            currentPos -= speed;
            speed += 10;

            if (currentPos < targetPos) {
                currentPos = targetPos;
            }
        }
    }

    public final void handleInput() {
        if (mode == 0) {
            if (GameState.isPressed(1)) {
                GameState.consume(1);
                // The new offset is copied to scrollOffset so a later layoutLists restores it.
                listScroll.setOffset(listScroll.offset - Counters.listStep);
                scrollOffset = listScroll.offset;
            } else if (GameState.isPressed(3)) {
                listScroll.setOffset(listScroll.offset + Counters.listStep);
                scrollOffset = listScroll.offset;
                GameState.consume(3);
            } else if (GameState.isPressed(0)) {
                BaseScreen.setSubIndex((byte)0);
                GameState.consume(0);
            } else if (GameState.isPressed(2)) {
                // Key 2 opens mode 1 and starts the slide from 0 toward areaWidth.
                GameState.consume(2);
                mode = 1;
                targetPos = areaWidth;
                speed = 20;
                currentPos = 0;
                initTabs();
            }
        } else if (mode == 1) {
            int i = 0;

            if (GameState.isPressed(1)) {
                GameState.consume(1);
                --selected;
                i = 1;
            } else if (GameState.isPressed(3)) {
                GameState.consume(3);
                selected++;
                i = 1;
            } else if (GameState.isPressed(0)) {
                // Key 0 returns to mode 0 with the reverse slide, from areaWidth back to 0.
                GameState.consume(0);
                targetPos = 0;
                speed = 20;
                currentPos = areaWidth;
                mode = 0;
                initTabs();
            }

            if (i != 0) {
                // The selection is passed through clamp with the last skill index.
                selected = BasePacketHandler.clamp(selected, Player.skills.length - 1, true);

                if (GameState.isPointerActive()) {
                    // With a pointer active, the list scrolls so the selected row sits near the
                    // middle. For example, selected 2, rowHeight 60 and areaHeight 200 give an
                    // offset of 80.
                    pointScroll.setOffset((selected + 1) * rowHeight - areaHeight / 2);
                }
            }
        }

        // Base input handling and updateSelection run in every mode, after the mode keys.
        super.handleInput();
        updateSelection();
    }

    public final void handleTouch() {
        // A tap on the header toggles the mode and restarts the slide. Clearing touchHeld keeps
        // the same tap from also counting as a row tap below.
        if (GameState.isTapped(contentX + 22 + (contentWidth - 22) / 2 - (contentWidth / 4 * 3) / 2 - 6, contentY + 7, contentWidth / 4 * 3 - 20, 28)) {
            GameState.touchHeld = false;

            if (mode == 0) {
                mode = 1;
                targetPos = areaWidth;
                currentPos = 0;
            } else if (mode == 1) {
                mode = 0;
                targetPos = 0;
                currentPos = areaWidth;
            }

            speed = 20;
            initTabs();
        }

        if (mode == 0) {
            listScroll.updateDragY();
        } else if (mode == 1) {
            pointScroll.updateDragY();

            if (GameState.touchHeld && GameState.isInside(left, top, areaWidth, areaHeight)) {
                int i;

                // The row index is touchY measured from below the margin and the
                // one-and-a-half-line header, plus the scroll position, divided by rowHeight. For
                // example, 130 with position 0 and rowHeight 60 gives row 2. Negative results and
                // rows past the last skill are ignored.
                if (((i = GameState.touchY - (top + margin + (GameState.lineHeight * 3) / 2) + pointScroll.position) >= 0) && ((i /= rowHeight) < Player.skills.length)) {
                    selected = i;
                    highlightTimer = 5;

                    if (Player.skillPoints > 0) {
                        toggleButton.fire();
                    }
                }

                // touchHeld is cleared for any touch inside the area, whether or not it hit a row.
                GameState.touchHeld = false;
            }
        }

        super.handleTouch();
    }

    public static void setSkills(SkillInfo[] skills) {
        ready = false;
        Player.skills = skills;
        ready = true;
    }

    /**
     * Unlike handleTouch, both directions start the same slide, from 0 toward areaWidth.
     */
    public final void toggleMode() {
        if (mode == 0) {
            mode = 1;
        } else {
            mode = 0;
        }

        targetPos = areaWidth;
        speed = 20;
        currentPos = 0;
        initTabs();
    }

    /**
     * draw skips the skill rows until cinitclone or setSkills sets ready again.
     */
    public static void clears() {
        ready = false;
    }
}
