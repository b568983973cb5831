/*
 * Runs a two-mode panel that slides sideways between its modes. Mode 0 lists the world's stat
 * entries, each with the bonus summed from skill states and party info. Mode 1 lists
 * Player.findMinion rows, each with an add button that spends points through addStatPoints. Each
 * mode has its own DragScroller and Divider, and currentOffset moves toward targetOffset in
 * updateAnim to animate the switch. The constructor creates only leftScroll, so buildLayouts must
 * run before drawing or handling input in mode 1.
 */
package game10;

public final class DungeonTabScreen extends Component {

    /**
     * Action-0 button; in key mode on mode 1 it becomes the action and focus button, and tapping a
     * row while points remain activates it.
     */
    private MenuButton tabButton;
    private DragScroller leftScroll;
    /**
     * Created only by buildLayouts; draw, updateAnim and input in mode 1 all read it.
     */
    private DragScroller rightScroll;
    /**
     * Last key-scrolled offset of the mode-0 list, copied back into the new leftScroll when
     * buildLayouts rebuilds it.
     */
    private int scrollOffset = 0;
    private Divider leftBar = new Divider();
    private Divider rightBar = new Divider();
    /**
     * Slide goal: contentWidth when entering mode 1, 0 when returning to mode 0.
     */
    private int targetOffset;
    private int currentOffset;
    /**
     * Per-frame slide distance, reset to 20 on each mode change and raised by 10 every frame, so
     * the slide speeds up: 20, 30, 40 and so on.
     */
    private int scrollStep = 20;
    /**
     * Four line heights, set in buildLayouts; used for drawing, scrolling and pointer hit tests in
     * mode 1.
     */
    private int rowHeight;
    /**
     * Frames for which the tapped row's add button shows frame 1; set to 5 by a tap and counted
     * down in updateAnim.
     */
    private int highlightTimer;
    /**
     * Point steps offered in the add menu, in ascending order; onAction clamps each one to the
     * points left and to the headroom below 80.
     */
    private int[] amounts = new int[]{1, 2, 10};
    /**
     * False while setSlots swaps the array and after clears; while it is false, draw skips the
     * mode-1 rows.
     */
    private static boolean dataReady;

    static {
        Static.regClass(46);
        cinitclone();
    }

    public static void cinitclone() {
        dataReady = true;
    }

    public DungeonTabScreen(String title) {
        super.title = title;
        setupTabs();
        this.leftScroll = new DragScroller();
        super.style = 2;
    }

    public final void buildLayouts() {
        int contentSize;
        // Scroll range is the full list height minus the visible height plus a margin at top and
        // bottom; e.g. 20 rows of 12 px in a 200 px area with margin 4 gives 240 - 200 + 8 = 48.
        contentSize = ((Monster2) GameScreen.world).allPlayerInfo.size() * GameState2.lineHeight - super.contentHeight + (super.margin << 1);
        this.leftScroll = new DragScroller(super.contentX, super.contentY, super.contentWidth, super.contentHeight, 0, 0, contentSize, true);
        this.leftBar.setup(super.contentX + super.contentWidth + super.margin, super.contentY + super.margin / 2, super.contentHeight - (super.margin << 1), -7967666);
        this.leftScroll.position = this.scrollOffset;
        this.leftScroll.offset = this.scrollOffset;
        this.rowHeight = GameState2.lineHeight << 2;
        // The mode-1 range also adds one and a half lines for the points header drawn above the
        // rows.
        contentSize = Player.findMinion.length * this.rowHeight - super.contentHeight + (super.margin << 1) + GameState2.lineHeight * 3 / 2;
        this.rightScroll = new DragScroller(super.contentX, super.contentY, super.contentWidth, super.contentHeight, 0, 0, contentSize, true);
        this.rightBar.setup(super.contentX + super.contentWidth + super.margin, super.contentY + super.margin / 2, super.contentHeight - (super.margin << 1), -7967666);
    }

    public final void onAction(int action, int value) {
        switch (action) {
            case 0:
                // Acts only when the selection is a real row and that row's value is still below
                // the cap of 80.
                if (super.selected >= 0 && super.selected < Player.findMinion.length && Player.findMinion[super.selected].offsetX < 80) {
                    if (Player.maxLevel > 1) {
                        ObjectList choices = new ObjectList();
                        int lastAmount = 0;

                        // One button per step; e.g. with 5 points and a value of 76, the steps 1,
                        // 2, 10 become +1, +2 and +4, because 10 is clamped to 5 and then to 80 -
                        // 76.
                        for (int index = 0; index < this.amounts.length; ++index) {
                            int amount = this.amounts[index];
                            if (amount > Player.maxLevel) {
                                amount = Player.maxLevel;
                            }

                            if (amount > 80 - Player.findMinion[super.selected].offsetX) {
                                amount = 80 - Player.findMinion[super.selected].offsetX;
                            }

                            MenuButton button = new MenuButton(new StringBuffer("+").append(amount).toString(), 2, amount, this);
                            if (GameState2.smallScreen) {
                                button.shrink = 3;
                            }

                            // Skips a button whose amount equals the one just added, which
                            // clamping can produce; e.g. with value 79 every step clamps to 1, so
                            // only one +1 button is shown.
                            if (lastAmount != amount) {
                                lastAmount = amount;
                                choices.add(button);
                            }

                            // Stops after the first step that reaches the points left, since every
                            // later step would clamp to the same amount.
                            if (this.amounts[index] >= Player.maxLevel) {
                                break;
                            }
                        }

                        GameState2.showMenu(new StringBuffer(String.valueOf(Strings.addPointsPrompt)).append(Strings.statNames[super.selected]).append("?").toString(), choices, true, Strings.pointsTitle);
                        return;
                    }

                    // With exactly one point there is no menu; the point is spent at once.
                    if (Player.maxLevel == 1) {
                        Dispatcher.getInstance().addStatPoints((byte) super.selected, (short) 1);
                        return;
                    }

                    // Reached when maxLevel is zero or below.
                    GameState2.showMessage(Strings.noPointsMessage);
                    return;
                }

                return;
            case 1: {
                int count;

                // an unreadable or negative input counts as one point
                try {
                    count = Integer.parseInt(((ChoiceDialog) GameState2.activeDialog).input.getText());
                    if (count < 0) {
                        count = 1;
                    }
                } catch (Exception e) {
                    count = 1;
                }

                Dispatcher.getInstance().addStatPoints((byte) super.selected, (short) count);
                GameState2.closeDialog();
                return;
            }
            // Action 2 comes from the step buttons built in case 0, which carry the clamped amount
            // as their value.
            case 2:
                Dispatcher.getInstance().addStatPoints((byte) super.selected, (short) value);
                GameState2.closeDialog();
            default:
        }
    }

    /**
     * Places the button at the bottom centre. In mode 1 under key mode it becomes the action and
     * focus button, mode 1 without key mode leaves both as they were, and any other mode clears
     * them.
     */
    private void setupTabs() {
        this.tabButton = new MenuButton(Strings.tabButtonLabel, 0, this);
        this.tabButton.setBounds(GameCanvas.halfWidth, GameCanvas.screenHeight - MenuButton.defaultHeight / 2, null, this.tabButton.text);

        if (super.mode == 1) {
            if (GameState2.isKeyMode()) {
                ((Assets) this).actionButton = this.tabButton;
                ((Assets) this).focusButton = ((Assets) this).actionButton;
            }
        } else {
            ((Assets) this).actionButton = null;
            ((Assets) this).focusButton = null;
        }
    }

    /**
     * Header tabs come first: in state 1 a rounded fill sits behind the active tab and that title
     * is drawn through Assets.drawText, and tabFrame becomes 2 or 1. Otherwise both titles use the
     * plain renderer and frame 0.
     */
    public final void draw(Painter painter) {
        int tabFrame = 0;
        painter.setColor(-2573687);
        if (MenuScreen2.isStateActive((byte) 1)) {
            if (super.mode == 1) {
                painter.fillRoundRect(Component.headerX + 22 + (Component.headerWidth - 22) / 2 - Component.headerWidth / 4 * 3 / 2, Component.headerY + 7, Component.headerWidth / 4 * 3 / 2, 16, 4, 4);
                tabFrame = 2;
                Assets.drawText(painter, Strings.pointsTitle, Component.headerX + 22 + (Component.headerWidth - 22) / 2 + 15, Component.headerY + 9, 0, (byte) 6, (byte) 5);
                Fonts.TextRenderer.drawString(painter, Strings.statsTitle, Component.headerX + 22 + (Component.headerWidth - 22) / 2 - 15, Component.headerY + 9, 1);
            } else if (super.mode == 0) {
                painter.fillRoundRect(Component.headerX + 22 + (Component.headerWidth - 22) / 2, Component.headerY + 7, Component.headerWidth / 4 * 3 / 2, 16, 4, 4);
                tabFrame = 1;
                Fonts.TextRenderer.drawString(painter, Strings.pointsTitle, Component.headerX + 22 + (Component.headerWidth - 22) / 2 + 15, Component.headerY + 9, 0);
                Assets.drawText(painter, Strings.statsTitle, Component.headerX + 22 + (Component.headerWidth - 22) / 2 - 15, Component.headerY + 9, 1, (byte) 6, (byte) 5);
            }
        } else {
            Fonts.TextRenderer.drawString(painter, Strings.pointsTitle, Component.headerX + 22 + (Component.headerWidth - 22) / 2 + 15, Component.headerY + 9, 0);
            Fonts.TextRenderer.drawString(painter, Strings.statsTitle, Component.headerX + 22 + (Component.headerWidth - 22) / 2 - 15, Component.headerY + 9, 1);
        }

        Assets.tabSprite.drawFrame(tabFrame, Component.headerX + 22 + (Component.headerWidth - 22) / 2, Component.headerY + 9 + 6, 0, 3, painter);
        // Blinks the highlight while points remain: it is shown on 8 of every 10 ticks.
        if (Player.maxLevel > 0 && GameState2.tick % 10 < 8) {
            painter.drawImage(ItemPanel.highlightImage, Component.headerX + 22 + (Component.headerWidth - 22) / 2 + 9, Component.headerY + 9, 3);
        }

        GameState2.drawBackground(painter);
        Assets.drawPanel(painter, super.contentX, super.contentY, super.contentWidth, super.contentHeight - super.margin, (byte) 0, (byte) 4);
        // Clips to the content panel and moves the origin to its corner, so the rows below are
        // drawn in local coordinates.
        painter.setClip(super.contentX - 1, super.contentY + 1, super.contentWidth + 2, super.contentHeight - 1 - super.margin - 1);
        painter.translate(super.contentX, super.contentY);
        if (super.mode == 1) {
            // Mode-1 content is laid out one contentWidth to the right, so as currentOffset climbs
            // from 0 to contentWidth the rows slide into view; the scroll position shifts them
            // vertically.
            painter.translate(-this.currentOffset, -this.rightScroll.position);
            if (GameState2.isKeyMode()) {
                // In key mode, draws a one-pixel frame around the selected row, below the header
                // of one and a half lines.
                int top = super.margin / 2 + GameState2.lineHeight * 3 / 2;
                int left = super.contentWidth;
                painter.setColor(-330796);
                painter.fillRect(left + super.margin / 2, top + super.selected * this.rowHeight, 1, this.rowHeight);
                painter.fillRect(left + super.contentWidth - super.margin / 2 - 1, top + super.selected * this.rowHeight, 1, this.rowHeight);
                painter.fillRect(left + super.margin / 2 + 1, top + super.selected * this.rowHeight - 1, super.contentWidth - super.margin - 1, 1);
                painter.fillRect(left + super.margin / 2 + 1, top + super.selected * this.rowHeight + this.rowHeight, super.contentWidth - super.margin - 1, 1);
            }

            int rowTop = super.margin;
            int left = super.contentWidth;
            Fonts.titleFont.drawString(painter, new StringBuffer(String.valueOf(Strings.pointsLabel)).append(": ").append(Player.maxLevel).toString(), left + super.margin, rowTop, 0);
            int rowY = rowTop + (GameState2.lineHeight + GameState2.lineHeight / 2);
            if (dataReady) {
                for (int index = 0; index < Player.findMinion.length; ++index) {
                    ItemEntry entry = Player.findMinion[index];
                    Fonts.bodyFont.drawString(painter, new StringBuffer(String.valueOf(entry.label)).append(": ").append(entry.offsetX).toString(), left + super.margin, rowY, 0);
                    if (entry.offsetY > 0) {
                        // The bonus is placed after the width of the label, value and a trailing
                        // space, so it follows the value on the same line.
                        int labelWidth = Fonts.bodyFont.stringWidth(new StringBuffer(String.valueOf(entry.label)).append(": ").append(entry.offsetX).append(" ").toString());
                        Fonts.bonusFont.drawString(painter, new StringBuffer("+").append(entry.offsetY).toString(), left + super.margin + labelWidth, rowY, 0);
                    }

                    for (int part = 0; part < entry.parts.length; ++part) {
                        String partText = Item.describeStat(entry.parts[part]);
                        // Each part goes on its own line under the row label, spaced by lineHeight
                        // - 2 and indented by two margins.
                        Fonts.positiveFont.drawString(painter, partText, left + (super.margin << 1), rowY + (GameState2.lineHeight - 2) * (part + 1), 0);
                    }

                    if (!GameState2.hideButtons && !GameState2.hideOverlays) {
                        // Frame 2 when no points remain or the value has reached 80; frame 1 for a
                        // few frames after this row is tapped; frame 0 otherwise.
                        int buttonFrame = 0;
                        if (Player.maxLevel > 0 && Player.findMinion[index].offsetX < 80) {
                            if (this.highlightTimer > 0 && index == super.selected) {
                                buttonFrame = 1;
                            }
                        } else {
                            buttonFrame = 2;
                        }

                        Assets.addButtonSprite.drawFrame(buttonFrame, left + super.contentWidth - Assets.addButtonSprite.frameWidth / 2 - (GameState2.lineHeight * 3 - Assets.addButtonSprite.frameHeight / 2) / 2, rowY + GameState2.lineHeight * 3 / 2 - super.margin / 2, 0, 3, painter);
                    }

                    rowY += this.rowHeight;
                }
            }

            // The superclass draw and the scroll bar appear only when state 1 is active, and the
            // bar is left out when the list fits without scrolling.
            if (MenuScreen2.isStateActive((byte) 1)) {
                super.draw(painter);
                if (this.rightScroll.maxOffset > 0) {
                    this.rightBar.draw(painter);
                }
            }
        } else if (super.mode == 0) {
            // Going back to mode 0 moves currentOffset from contentWidth down to 0, which slides
            // this list back in from the left.
            painter.translate(-this.currentOffset, -this.leftScroll.position);
            this.drawEntries(painter);
        }
    }

    /**
     * Draws each mode-0 stat line and, when any skill state or party entry exists, adds the summed
     * bonus for that stat after the text.
     */
    private void drawEntries(Painter painter) {
        for (int index = 0; index < ((Monster2) GameScreen.world).allPlayerInfo.size(); ++index) {
            SkillEntry2 entry = (SkillEntry2) ((Monster2) GameScreen.world).allPlayerInfo.get(index);
            String text = Item.describeStat(entry);
            Fonts.listFont.drawString(painter, text, super.margin, super.margin + index * GameState2.lineHeight, 0);
            if (GameScreen.world.skillStates.size() > 0 || ((Monster2) GameScreen.world).partyPlayerInfo.size() > 0) {
                byte statId = entry.statId;
                int rowY = super.margin + index * GameState2.lineHeight;
                int total = 0;

                for (int stateIndex = 0; stateIndex < GameScreen.world.skillStates.size(); ++stateIndex) {
                    SkillState state;
                    // Each skill state adds only its first bonus whose statId matches.
                    if ((state = (SkillState) GameScreen.world.skillStates.get(stateIndex)).bonuses.size() > 0) {
                        for (int bonusIndex = 0; bonusIndex < state.bonuses.size(); ++bonusIndex) {
                            SkillEntry2 bonus;
                            if ((bonus = (SkillEntry2) state.bonuses.get(bonusIndex)).statId == statId) {
                                total += bonus.amount;
                                break;
                            }
                        }
                    }
                }

                // Party info adds only its first match and then stops.
                for (int partyIndex = 0; partyIndex < ((Monster2) GameScreen.world).partyPlayerInfo.size(); ++partyIndex) {
                    SkillEntry2 bonus;
                    if ((bonus = (SkillEntry2) ((Monster2) GameScreen.world).partyPlayerInfo.get(partyIndex)).statId == statId) {
                        total += bonus.amount;
                        break;
                    }
                }

                // A zero total draws nothing; a positive total gets a plus sign and the positive
                // font; a negative total is drawn as formatted, in the negative font.
                if (total != 0) {
                    int textWidth = Fonts.listFont.stringWidth(text);
                    String valueText = new StringBuffer().append(Item.formatValue(total, Item.itemDefs[statId].valueFormat)).toString();
                    if (total > 0) {
                        valueText = new StringBuffer("+").append(Item.formatValue(total, Item.itemDefs[statId].valueFormat)).toString();
                        Fonts.positiveFont.drawString(painter, valueText, (super.margin << 1) + textWidth, rowY, 0);
                    } else {
                        Fonts.negativeFont.drawString(painter, valueText, (super.margin << 1) + textWidth, rowY, 0);
                    }
                }
            }
        }

        if (MenuScreen2.isStateActive((byte) 1)) {
            super.draw(painter);
            if (this.leftScroll.maxOffset > 0) {
                this.leftBar.draw(painter);
            }
        }

    }

    /**
     * Ticks the scroller of the current mode, counts the highlight down and advances the slide.
     */
    public final void updateAnim() {
        if (super.mode == 0) {
            this.leftScroll.tick();
            this.leftBar.update(this.leftScroll.position, this.leftScroll.maxOffset);
        } else if (super.mode == 1) {
            this.rightScroll.tick();
            this.rightBar.update(this.rightScroll.position, this.rightScroll.maxOffset);
        }

        if (this.highlightTimer > 0) {
            --this.highlightTimer;
        }

        // Moves right only in mode 1 and left only in mode 0; e.g. with contentWidth 150 the
        // offset goes 20, 50, 90, 140, then 200, which is clamped to 150.
        if (this.currentOffset < this.targetOffset && super.mode == 1) {
            this.currentOffset += this.scrollStep;
            this.scrollStep += 10;
            if (this.currentOffset > this.targetOffset) {
                this.currentOffset = this.targetOffset;
            }
        }

        if (this.currentOffset > this.targetOffset && super.mode == 0) {
            this.currentOffset -= this.scrollStep;
            this.scrollStep += 10;
            if (this.currentOffset < this.targetOffset) {
                this.currentOffset = this.targetOffset;
            }
        }
    }

    /**
     * In mode 0, keys 1 and 3 page the list, key 0 sets the state value to 0 and key 2 switches to
     * mode 1. In mode 1, keys 1 and 3 move the selection and key 0 returns to mode 0.
     */
    public final void handleInput() {
        if (super.mode == 0) {
            if (GameState2.isKeyPressed(1)) {
                GameState2.clearKey(1);
                this.leftScroll.setOffset(this.leftScroll.offset - Component.pageScroll);
                // Keeps the offset so that buildLayouts can restore it after a rebuild.
                this.scrollOffset = this.leftScroll.offset;
            } else if (GameState2.isKeyPressed(3)) {
                this.leftScroll.setOffset(this.leftScroll.offset + Component.pageScroll);
                this.scrollOffset = this.leftScroll.offset;
                GameState2.clearKey(3);
            } else if (GameState2.isKeyPressed(0)) {
                MenuScreen2.setStateValue((byte) 0);
                GameState2.clearKey(0);
            } else if (GameState2.isKeyPressed(2)) {
                GameState2.clearKey(2);
                super.mode = 1;
                this.targetOffset = super.contentWidth;
                this.scrollStep = 20;
                this.currentOffset = 0;
                this.setupTabs();
            }
        } else if (super.mode == 1) {
            int moved = 0;
            if (GameState2.isKeyPressed(1)) {
                GameState2.clearKey(1);
                --super.selected;
                moved = 1;
            } else if (GameState2.isKeyPressed(3)) {
                GameState2.clearKey(3);
                ++super.selected;
                moved = 1;
            } else if (GameState2.isKeyPressed(0)) {
                GameState2.clearKey(0);
                this.targetOffset = 0;
                this.scrollStep = 20;
                this.currentOffset = super.contentWidth;
                super.mode = 0;
                this.setupTabs();
            }

            if (moved != 0) {
                // Passes the moved selection and the last row index to Assets.wrapIndex; in key
                // mode the list then scrolls so the row's bottom edge sits half a view below the
                // top.
                super.selected = Assets.wrapIndex(super.selected, Player.findMinion.length - 1, true);
                if (GameState2.isKeyMode()) {
                    this.rightScroll.setOffset((super.selected + 1) * this.rowHeight - super.contentHeight / 2);
                }
            }
        }

        // The superclass input and refreshButtons run on every call, after the mode-specific keys.
        super.handleInput();
        refreshButtons();
    }

    public final void handlePointer() {
        // A tap on the header tab strip flips the mode and restarts the slide; clearing
        // pointerDown stops the row check below from also taking the same press.
        if (GameState2.isTapped(Component.headerX + 22 + (Component.headerWidth - 22) / 2 - Component.headerWidth / 4 * 3 / 2 - 6, Component.headerY + 7, Component.headerWidth / 4 * 3 - 20, 28)) {
            GameState2.pointerDown = false;
            if (super.mode == 0) {
                super.mode = 1;
                this.targetOffset = super.contentWidth;
                this.currentOffset = 0;
            } else if (super.mode == 1) {
                super.mode = 0;
                this.targetOffset = 0;
                this.currentOffset = super.contentWidth;
            }

            this.scrollStep = 20;
            setupTabs();
        }

        if (super.mode == 0) {
            this.leftScroll.updateY();
        } else if (super.mode == 1) {
            this.rightScroll.updateY();
            if (GameState2.pointerDown && GameState2.isPointerIn(super.contentX, super.contentY, super.contentWidth, super.contentHeight)) {
                int row;
                // Turns the pointer Y into a row by subtracting the first row's top, adding the
                // scroll and dividing by rowHeight; e.g. 60 px into the list with rowHeight 48 is
                // row 1. Negative values are rejected before the division, because dividing would
                // round them to row 0.
                if ((row = GameState2.pointerY - (super.contentY + super.margin + GameState2.lineHeight * 3 / 2) + this.rightScroll.position) >= 0 && (row /= this.rowHeight) < Player.findMinion.length) {
                    super.selected = row;
                    this.highlightTimer = 5;
                    if (Player.maxLevel > 0) {
                        this.tabButton.activate();
                    }
                }

                // The press is consumed whether or not it landed on a row.
                GameState2.pointerDown = false;
            }
        }

        super.handlePointer();
    }

    /**
     * dataReady is false while Player.findMinion is replaced, so draw skips the rows during the
     * swap.
     */
    public static void setSlots(ItemEntry[] slots) {
        dataReady = false;
        Player.findMinion = slots;
        dataReady = true;
    }

    /**
     * Flips the mode and always slides from 0 toward contentWidth; when the flip lands in mode 0
     * the offset stays at 0, because updateAnim moves right only in mode 1.
     */
    public final void toggleMode() {
        if (super.mode == 0) {
            super.mode = 1;
        } else {
            super.mode = 0;
        }

        this.targetOffset = super.contentWidth;
        this.scrollStep = 20;
        this.currentOffset = 0;
        this.setupTabs();
    }

    public static void clears() {
        dataReady = false;
    }
}
