/*
 * Shows a two-tab panel. Tab 0 lists the world's stats, each with the summed bonus from equipment
 * and party. Tab 1 lists the player's slot groups, where unspent points (Player.maxTargets) can be
 * added to a slot, up to 80 per slot. Key presses, taps on the tab header and toggleMode change
 * tabIndex and start a horizontal slide: updateScrolls moves currentOffset toward targetOffset
 * each frame, and drawScreen translates by it. Each tab has its own DragScroller and backdrop,
 * built by rebuildLayout and advanced by updateScrolls. The actions raised by the add button and
 * by the dialogs it opens end in onAction, which sends addPoints requests for the selected slot.
 */
package game11;

public final class GroupManager extends Anchor {

    private Button modeButton;
    private DragScroller listScroll;
    private DragScroller detailScroll;
    /**
     * This is the list tab's scroll position, kept here so that rebuildLayout can restore it when
     * it creates a new scroller.
     */
    private int dragOffset;
    private ColorBar listBackdrop;
    private ColorBar detailBackdrop;
    /**
     * This is the horizontal offset the slide is heading for: panelWidth shows the slot tab and 0
     * shows the stat tab.
     */
    private int targetOffset;
    /**
     * This is the horizontal translation used in the current frame. It is moved toward
     * targetOffset by updateScrolls.
     */
    private int currentOffset;
    /**
     * This is the slide step in pixels. It is reset to 20 whenever a slide starts and grows by 10
     * every frame, so the slide speeds up.
     */
    private int scrollSpeed;
    /**
     * This is the height of one slot row, four text lines. rebuildLayout sets it, and the detail
     * scroll range and the tap hit test both depend on it.
     */
    private int rowHeight;
    /**
     * This counts the frames left in which the tapped slot's add button shows its pressed frame. A
     * tap sets it to 5.
     */
    private int hoverTimer;
    /**
     * These are the point amounts offered in the add dialog, before they are capped.
     */
    private int[] rewardSteps;
    /**
     * This is false while setEntries swaps Player.shopSlots, and drawScreen skips the slot rows
     * while it is false.
     */
    private static boolean ready;

    public static void cinitclone() {
        GroupManager.ready = true;
    }

    public GroupManager(final String title) {
        this.dragOffset = 0;
        this.listBackdrop = new ColorBar();
        this.detailBackdrop = new ColorBar();
        this.scrollSpeed = 20;
        this.rewardSteps = new int[] { 1, 2, 10 };
        super.title = title;
        this.rebuildButtons();
        this.listScroll = new DragScroller();
        super.layoutType = 2;
    }

    public final void rebuildLayout() {
        // This is the list tab's scroll range: rows times line height, minus the panel height,
        // plus padding on both sides. For example, 20 rows at 15 px in a 200 px panel with padding
        // 10 give 300 - 200 + 20 = 120. A negative result means the list fits, and the backdrop is
        // then not drawn.
        final int n = ((AiPlayer)GameScreen.world).allInfoList.size() * GameState.lineHeight - super.panelHeight + (super.padding << 1);
        this.listScroll = new DragScroller(super.panelX, super.panelY, super.panelWidth, super.panelHeight, 0, 0, n, true);
        this.listBackdrop.setBounds(super.panelX + super.panelWidth + super.padding, super.panelY + super.padding / 2, super.panelHeight - (super.padding << 1), -7967666);
        // A new scroller starts at zero, so the saved position is copied back into it to keep the
        // list where the user left it.
        this.listScroll.offset = this.dragOffset;
        this.listScroll.position = this.dragOffset;
        // rowHeight must be set before the detail scroller is built, because its range uses it.
        // The range also adds the 1.5-line points header above the rows.
        this.rowHeight = GameState.lineHeight << 2;
        this.detailScroll = new DragScroller(super.panelX, super.panelY, super.panelWidth, super.panelHeight, 0, 0, Player.shopSlots.length * this.rowHeight - super.panelHeight + (super.padding << 1) + GameState.lineHeight * 3 / 2, true);
        this.detailBackdrop.setBounds(super.panelX + super.panelWidth + super.padding, super.panelY + super.padding / 2, super.panelHeight - (super.padding << 1), -7967666);
    }

    public final void onAction(final int n, final int n2) {
        switch (n) {
            case 0: {
                // Adding points works only for a valid selected slot that is still below the cap
                // of 80.
                if (super.selectedIndex >= 0 && super.selectedIndex < Player.shopSlots.length && Player.shopSlots[super.selectedIndex].offsetX < 80) {
                    if (Player.maxTargets > 1) {
                        // offer the step amounts, capped by the available points and the limit of 80
                        final ObjectList list = new ObjectList();
                        int n4 = 0;
                        for (int i = 0; i < this.rewardSteps.length; ++i) {
                            int n3;
                            // For example, with 5 points and a slot at 76: step 1 gives +1, step 2
                            // gives +2, step 10 is capped to 5 and then to the 4 left, and the
                            // loop then stops because 10 >= 5. With the slot at 79, every step
                            // caps to 1, so the comparison with n4 keeps only one button; this
                            // works because the capped amounts never go down.
                            if ((n3 = this.rewardSteps[i]) > Player.maxTargets) {
                                n3 = Player.maxTargets;
                            }
                            if (n3 > 80 - Player.shopSlots[super.selectedIndex].offsetX) {
                                n3 = 80 - Player.shopSlots[super.selectedIndex].offsetX;
                            }
                            // Each button raises action 2 with its amount as n2, which case 2
                            // sends.
                            final Button button = new Button(new StringBuffer("+").append(n3).toString(), 2, n3, this);
                            if (GameState.smallScreen) {
                                button.shrink = 3;
                            }
                            if (n4 != n3) {
                                n4 = n3;
                                list.add(button);
                            }
                            if (this.rewardSteps[i] >= Player.maxTargets) {
                                break;
                            }
                        }
                        GameState.showChoiceDialog(new StringBuffer(String.valueOf(Strings.addPointsPrompt)).append(Strings.slotNames[super.selectedIndex]).append("?").toString(), list, true, Strings.pointsTabLabel);
                        return;
                    }
                    // With exactly one point it is sent at once with no dialog. With zero or fewer
                    // points a message is shown instead.
                    if (Player.maxTargets == 1) {
                        RequestSender.getInstance().addPoints((byte)super.selectedIndex, (short)1);
                        return;
                    }
                    GameState.showMessage(Strings.noPointsMessage);
                }
                return;
            }
            case 1: {
                int amount = 0;
                try {
                    // This reads the amount typed into the active TradeRequest dialog. Text that
                    // cannot be parsed, or a negative number, becomes 1; zero is sent as it is.
                    // The cast to short keeps only the low 16 bits of a larger number.
                    amount = Integer.parseInt(((TradeRequest) GameState.activeDialog).input.getText());
                    if (amount < 0) {
                        amount = 1;
                    }
                }
                catch (Exception ex) {
                    amount = 1;
                }
                RequestSender.getInstance().addPoints((byte)super.selectedIndex, (short)amount);
                GameState.closeDialog();
                return;
            }
            case 2: {
                RequestSender.getInstance().addPoints((byte)super.selectedIndex, (short)n2);
                GameState.closeDialog();
                break;
            }
        }
    }

    private void rebuildButtons() {
        // The confirm button raises action 0 and is placed centred at the bottom of the screen. It
        // becomes the left and focused command only on tab 1 under key navigation. On tab 0 both
        // commands are cleared; on tab 1 without key navigation they are left as they were.
        this.modeButton = new Button(Strings.confirmLabel, 0, this);
        this.modeButton.setLayout(GameCanvas.halfWidth, GameCanvas.screenHeight - Button.defaultHeight / 2, null, this.modeButton.text);
        if (super.tabIndex == 1) {
            if (GameState.isKeyNavigation()) {
                ((BaseHandler)this).leftCommand = this.modeButton;
                ((BaseHandler)this).focusedCommand = ((BaseHandler)this).leftCommand;
            }
        }
        else {
            ((BaseHandler)this).leftCommand = null;
            ((BaseHandler)this).focusedCommand = null;
        }
    }

    public final void drawScreen(final Painter painter) {
        painter.setColor(-2573687);
        byte b = 0;
        // When mode flag 1 is set, a rounded box is drawn behind the active tab's label. b becomes
        // the tab sprite frame: 2 for tab 1, 1 for tab 0, and 0 when the flag is not set.
        if (BaseScreen2.isModeFlagSet((byte)1)) {
            if (super.tabIndex == 1) {
                painter.fillRoundRect(Anchor.frameX + 22 + (Anchor.frameWidth - 22) / 2 - Anchor.frameWidth / 4 * 3 / 2, Anchor.frameY + 7, Anchor.frameWidth / 4 * 3 / 2, 16, 4, 4);
                b = 2;
                BaseHandler.drawStyledText(painter, Strings.pointsTabLabel, Anchor.frameX + 22 + (Anchor.frameWidth - 22) / 2 + 15, Anchor.frameY + 9, 0, 6, 5);
                FontSet.tabFont.drawString(painter, Strings.statsTabLabel, Anchor.frameX + 22 + (Anchor.frameWidth - 22) / 2 - 15, Anchor.frameY + 9, 1);
            }
            else if (super.tabIndex == 0) {
                painter.fillRoundRect(Anchor.frameX + 22 + (Anchor.frameWidth - 22) / 2, Anchor.frameY + 7, Anchor.frameWidth / 4 * 3 / 2, 16, 4, 4);
                b = 1;
                FontSet.tabFont.drawString(painter, Strings.pointsTabLabel, Anchor.frameX + 22 + (Anchor.frameWidth - 22) / 2 + 15, Anchor.frameY + 9, 0);
                BaseHandler.drawStyledText(painter, Strings.statsTabLabel, Anchor.frameX + 22 + (Anchor.frameWidth - 22) / 2 - 15, Anchor.frameY + 9, 1, 6, 5);
            }
        }
        else {
            FontSet.tabFont.drawString(painter, Strings.pointsTabLabel, Anchor.frameX + 22 + (Anchor.frameWidth - 22) / 2 + 15, Anchor.frameY + 9, 0);
            FontSet.tabFont.drawString(painter, Strings.statsTabLabel, Anchor.frameX + 22 + (Anchor.frameWidth - 22) / 2 - 15, Anchor.frameY + 9, 1);
        }
        BaseHandler.tabSprite.drawFrame(b, Anchor.frameX + 22 + (Anchor.frameWidth - 22) / 2, Anchor.frameY + 9 + 6, 0, 3, painter);
        // The icon blinks while unspent points exist: it is drawn on 8 of every 10 ticks.
        if (Player.maxTargets > 0 && GameState.tick % 10 < 8) {
            painter.drawImage(ItemListPanel2.lockedIcon, Anchor.frameX + 22 + (Anchor.frameWidth - 22) / 2 + 9, Anchor.frameY + 9, 3);
        }
        GameState.drawBackground(painter);
        BaseHandler.drawPanel(painter, super.panelX, super.panelY, super.panelWidth, super.panelHeight - super.padding, (byte)0, 4);
        painter.setClipRect(super.panelX - 1, super.panelY + 1, super.panelWidth + 2, super.panelHeight - 1 - super.padding - 1);
        painter.translate(super.panelX, super.panelY);
        if (super.tabIndex == 1) {
            // Slot content is drawn starting at x = panelWidth, one panel width to the right. It
            // comes into view as currentOffset slides up to panelWidth. Stat content starts at x =
            // padding and is in view at offset 0.
            painter.translate(-this.currentOffset, -this.detailScroll.offset);
            if (GameState.isKeyNavigation()) {
                // outline around the selected row
                final int highlightTop = super.padding / 2 + GameState.lineHeight * 3 / 2;
                final int left = super.panelWidth;
                painter.setColor(-330796);
                painter.fillRect(left + super.padding / 2, highlightTop + super.selectedIndex * this.rowHeight, 1, this.rowHeight);
                painter.fillRect(left + super.panelWidth - super.padding / 2 - 1, highlightTop + super.selectedIndex * this.rowHeight, 1, this.rowHeight);
                painter.fillRect(left + super.padding / 2 + 1, highlightTop + super.selectedIndex * this.rowHeight - 1, super.panelWidth - super.padding - 1, 1);
                painter.fillRect(left + super.padding / 2 + 1, highlightTop + super.selectedIndex * this.rowHeight + this.rowHeight, super.panelWidth - super.padding - 1, 1);
            }
            int rowY = super.padding;
            final int left = super.panelWidth;
            FontSet.titleFont.drawString(painter, new StringBuffer(String.valueOf(Strings.pointsLabel)).append(": ").append(Player.maxTargets).toString(), left + super.padding, rowY, 0);
            rowY += GameState.lineHeight + GameState.lineHeight / 2;
            if (GroupManager.ready) {
                for (int i = 0; i < Player.shopSlots.length; ++i) {
                    final Group group = Player.shopSlots[i];
                    FontSet.labelFont.drawString(painter, new StringBuffer(String.valueOf(group.label)).append(": ").append(group.offsetX).toString(), left + super.padding, rowY, 0);
                    // The bonus is placed right after the measured width of "label: value ", so it
                    // follows the text whatever its length.
                    if (group.offsetY > 0) {
                        final int labelWidth = FontSet.labelFont.stringWidth(new StringBuffer(String.valueOf(group.label)).append(": ").append(group.offsetX).append(" ").toString());
                        FontSet.bonusFont.drawString(painter, new StringBuffer("+").append(group.offsetY).toString(), left + super.padding + labelWidth, rowY, 0);
                    }
                    for (int j = 0; j < group.parts.length; ++j) {
                        final String compareString = GameItem.compareWithBase(group.parts[j]);
                        // Each part goes on its own line below the label, spaced lineHeight - 2
                        // apart.
                        FontSet.positiveFont.drawString(painter, compareString, left + (super.padding << 1), rowY + (GameState.lineHeight - 2) * (j + 1), 0);
                    }
                    if (!GameState.compactLayout && !GameState.reducedGraphics) {
                        byte b2 = 0;
                        // Frame 0 is the normal add button. Frame 1 shows for a few frames after
                        // the slot is tapped. Frame 2 shows when no points are left or the slot
                        // has reached 80.
                        if (Player.maxTargets > 0 && Player.shopSlots[i].offsetX < 80) {
                            if (this.hoverTimer > 0 && i == super.selectedIndex) {
                                b2 = 1;
                            }
                        }
                        else {
                            b2 = 2;
                        }
                        BaseHandler.addButtonSprite.drawFrame(b2, left + super.panelWidth - BaseHandler.addButtonSprite.frameWidth / 2 - (GameState.lineHeight * 3 - BaseHandler.addButtonSprite.frameHeight / 2) / 2, rowY + GameState.lineHeight * 3 / 2 - super.padding / 2, 0, 3, painter);
                    }
                    rowY += this.rowHeight;
                }
            }
            if (BaseScreen2.isModeFlagSet((byte)1)) {
                super.drawScreen(painter);
                // The backdrop is drawn only when the content is taller than the panel.
                if (this.detailScroll.maxOffset > 0) {
                    this.detailBackdrop.draw(painter);
                }
            }
        }
        else if (super.tabIndex == 0) {
            painter.translate(-this.currentOffset, -this.listScroll.offset);
            this.drawItemRows(painter);
        }
    }

    private void drawItemRows(final Painter painter) {
        for (int i = 0; i < ((AiPlayer)GameScreen.world).allInfoList.size(); ++i) {
            ItemStack2 itemStack2;
            final String statText = GameItem.describeStat(itemStack2 = (ItemStack2)((AiPlayer)GameScreen.world).allInfoList.get(i));
            // Stat row i is drawn at padding + i * lineHeight, the same spacing that rebuildLayout
            // used for the scroll range.
            FontSet.plainFont.drawString(painter, statText, super.padding, super.padding + i * GameState.lineHeight, 0);
            // The bonus is summed only when some equipment exists, so party bonuses are not shown
            // on their own when the equipment list is empty.
            if (GameScreen.world.equipment.size() > 0) {
                final byte b = itemStack2.statType;
                final int n = super.padding + i * GameState.lineHeight;
                // total bonus for this stat from equipment and party
                int n2 = 0;
                for (int j = 0; j < GameScreen.world.equipment.size(); ++j) {
                    DropItem dropItem;
                    // Only the first bonus of a matching stat type counts for each item, because
                    // of the break. The party list likewise adds only its first match.
                    if ((dropItem = (DropItem)GameScreen.world.equipment.get(j)).bonusStats.size() > 0) {
                        for (int k = 0; k < dropItem.bonusStats.size(); ++k) {
                            ItemStack2 itemStack3;
                            if ((itemStack3 = (ItemStack2)dropItem.bonusStats.get(k)).statType == b) {
                                n2 += itemStack3.value;
                                break;
                            }
                        }
                    }
                }
                for (int l = 0; l < ((AiPlayer)GameScreen.world).partyInfoList.size(); ++l) {
                    ItemStack2 itemStack4;
                    if ((itemStack4 = (ItemStack2)((AiPlayer)GameScreen.world).partyInfoList.get(l)).statType == b) {
                        n2 += itemStack4.value;
                        break;
                    }
                }
                if (n2 != 0) {
                    final int textWidth = FontSet.plainFont.stringWidth(statText);
                    final String text = new StringBuffer().append(GameItem.formatValue(n2, GameItem.statTypes[b].precision)).toString();
                    // A positive total is drawn with a "+" in the positive font. A negative total
                    // is drawn in the negative font with no sign added here. A total of zero draws
                    // nothing.
                    if (n2 > 0) {
                        final String signedText = "+" + GameItem.formatValue(n2, GameItem.statTypes[b].precision);
                        FontSet.positiveFont.drawString(painter, signedText, (super.padding << 1) + textWidth, n, 0);
                        continue;
                    }
                    FontSet.negativeFont.drawString(painter, text, (super.padding << 1) + textWidth, n, 0);
                }
            }
        }
        if (BaseScreen2.isModeFlagSet((byte)1)) {
            super.drawScreen(painter);
            if (this.listScroll.maxOffset > 0) {
                this.listBackdrop.draw(painter);
            }
        }
    }

    /**
     * Only the visible tab's scroller is animated. The slide runs only in the direction that fits
     * the current tab: up toward the slot tab, down toward the stat tab.
     */
    public final void updateScrolls() {
        if (super.tabIndex == 0) {
            this.listScroll.animate();
            this.listBackdrop.update(this.listScroll.offset, this.listScroll.maxOffset);
        }
        else if (super.tabIndex == 1) {
            this.detailScroll.animate();
            this.detailBackdrop.update(this.detailScroll.offset, this.detailScroll.maxOffset);
        }
        if (this.hoverTimer > 0) {
            --this.hoverTimer;
        }
        if (this.currentOffset < this.targetOffset && super.tabIndex == 1) {
            // Starting at speed 20 toward 180, the offset goes 20, 50, 90, 140, and then 200,
            // which is clamped to 180, so the slide takes five frames.
            this.currentOffset += this.scrollSpeed;
            this.scrollSpeed += 10;
            if (this.currentOffset > this.targetOffset) {
                this.currentOffset = this.targetOffset;
            }
        }
        if (this.currentOffset > this.targetOffset && super.tabIndex == 0) {
            this.currentOffset -= this.scrollSpeed;
            this.scrollSpeed += 10;
            if (this.currentOffset < this.targetOffset) {
                this.currentOffset = this.targetOffset;
            }
        }
    }

    public final void handleInput() {
        if (super.tabIndex == 0) {
            // On the stat tab, keys 1 and 3 move the scroll by scrollStep and save the new
            // position in dragOffset. Key 0 sets mode flag 0. Key 2 switches to the slot tab and
            // starts the slide from 0 toward panelWidth.
            if (GameState.isKeyPressed(1)) {
                GameState.clearKey(1);
                this.listScroll.setPosition(this.listScroll.position - Anchor.scrollStep);
                this.dragOffset = this.listScroll.position;
            }
            else if (GameState.isKeyPressed(3)) {
                this.listScroll.setPosition(this.listScroll.position + Anchor.scrollStep);
                this.dragOffset = this.listScroll.position;
                GameState.clearKey(3);
            }
            else if (GameState.isKeyPressed(0)) {
                BaseScreen2.setModeFlag((byte)0);
                GameState.clearKey(0);
            }
            else if (GameState.isKeyPressed(2)) {
                GameState.clearKey(2);
                super.tabIndex = 1;
                this.targetOffset = super.panelWidth;
                this.scrollSpeed = 20;
                this.currentOffset = 0;
                this.rebuildButtons();
            }
        }
        else if (super.tabIndex == 1) {
            boolean b = false;
            if (GameState.isKeyPressed(1)) {
                GameState.clearKey(1);
                --super.selectedIndex;
                b = true;
            }
            else if (GameState.isKeyPressed(3)) {
                GameState.clearKey(3);
                ++super.selectedIndex;
                b = true;
            }
            else if (GameState.isKeyPressed(0)) {
                GameState.clearKey(0);
                this.targetOffset = 0;
                this.scrollSpeed = 20;
                this.currentOffset = super.panelWidth;
                super.tabIndex = 0;
                this.rebuildButtons();
            }
            if (b) {
                // The selection is passed through wrapIndex with the last slot index as the bound.
                // Under key navigation the list then scrolls to put the row near the middle; for
                // example, row 3 with 60 px rows in a 200 px panel gives 240 - 100 = 140.
                super.selectedIndex = BaseHandler.wrapIndex(super.selectedIndex, Player.shopSlots.length - 1, true);
                if (GameState.isKeyNavigation()) {
                    this.detailScroll.setPosition((super.selectedIndex + 1) * this.rowHeight - super.panelHeight / 2);
                }
            }
        }
        super.handleInput();
        this.updateSoftKeys();
    }

    public final void handleTouch() {
        // A tap on the tab header switches tabs, sets up the matching slide, and clears
        // pointerPressed so the same tap is not handled again below.
        if (GameState.isTapped(Anchor.frameX + 22 + (Anchor.frameWidth - 22) / 2 - Anchor.frameWidth / 4 * 3 / 2 - 6, Anchor.frameY + 7, Anchor.frameWidth / 4 * 3 - 20, 28)) {
            GameState.pointerPressed = false;
            if (super.tabIndex == 0) {
                super.tabIndex = 1;
                this.targetOffset = super.panelWidth;
                this.currentOffset = 0;
            }
            else if (super.tabIndex == 1) {
                super.tabIndex = 0;
                this.targetOffset = 0;
                this.currentOffset = super.panelWidth;
            }
            this.scrollSpeed = 20;
            this.rebuildButtons();
        }
        if (super.tabIndex == 0) {
            this.listScroll.updateY();
        }
        else if (super.tabIndex == 1) {
            this.detailScroll.updateY();
            if (GameState.pointerPressed && GameState.isPointerInside(super.panelX, super.panelY, super.panelWidth, super.panelHeight)) {
                int n;
                // The tap is changed into content coordinates by taking away the header position
                // and adding the scroll. For example, a tap at y 150 with panelY 20, padding 10,
                // lineHeight 16 and offset 0 gives 150 - 54 = 96, and 96 / 64 selects row 1. Taps
                // above the first row or below the last row select nothing.
                if ((n = GameState.pointerY - (super.panelY + super.padding + GameState.lineHeight * 3 / 2) + this.detailScroll.offset) >= 0 && (n /= this.rowHeight) < Player.shopSlots.length) {
                    super.selectedIndex = n;
                    this.hoverTimer = 5;
                    if (Player.maxTargets > 0) {
                        // The add button is pressed only while points remain.
                        this.modeButton.press();
                    }
                }
                GameState.pointerPressed = false;
            }
        }
        super.handleTouch();
    }

    public static void setEntries(final Group[] shopSlots) {
        // ready is cleared while the array is swapped, so the slot loop in drawScreen is skipped
        // until the new array is in place.
        GroupManager.ready = false;
        Player.shopSlots = shopSlots;
        GroupManager.ready = true;
    }

    public final void toggleMode() {
        if (super.tabIndex == 0) {
            super.tabIndex = 1;
        }
        else {
            super.tabIndex = 0;
        }
        // Both directions start at offset 0 and aim at panelWidth. When the new tab is 0,
        // updateScrolls only moves the offset down, so it stays at 0 and the stat tab shows at
        // once.
        this.targetOffset = super.panelWidth;
        this.scrollSpeed = 20;
        this.currentOffset = 0;
        this.rebuildButtons();
    }

    public static void clears() {
        GroupManager.ready = false;
    }

    static {
        Static.regClass(46);
        GroupManager.cinitclone();
    }
}
