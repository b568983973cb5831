/*
 * Shows AutoPlayer.skillList as a scrolling list of three sections, each with a heading row, and
 * turns the player's choices into upgrade requests and slot assignments. rebuild must run whenever
 * the list changes. It resets the selection and scroll range and recounts learnedEnd and
 * lockedEnd, the section boundaries that paint, handleInput and updateInput use to convert between
 * a list index and a display row that counts the headings. Keys or pointer taps move index,
 * selectCurrent turns it into selected plus its action buttons, and handleAction receives the ids
 * of the buttons created here. update drives the scroll animation, scroll bar and tooltip each
 * frame, and paint draws the rows in the scrolled coordinates set up by paintFrame.
 */
package game4;

/**
 * Scrollable list of the player's skills, split into sections with headings.
 * Lets the player upgrade the selected skill and assign it to a slot.
 */
public final class SkillPanel extends ActorBase {

    /**
     * Null when nothing is selected or the row holds an unknown skill; the actions in handleAction
     * that use it check for null first.
     */
    private Item2 selected; // selected entry of skillList

    /**
     * In touch layout these are the laid-out buttons that paint draws and updateInput updates;
     * setItems and the max-level branch of action 0 replace its contents.
     */
    private ObjectList pendingItems = new ObjectList(); // actions offered for the selection
    /**
     * Static assign button with action id 3, created by the constructor and set to null by clears.
     */
    public static Button dialog;
    /**
     * Input dialog opened by action 0; action 1 with index 0 reads the typed count from its field,
     * so the dialog must exist before that action arrives.
     */
    private InputDialog menu;
    private ScrollDragger scroller;
    /**
     * Scrolls the selected skill's name sideways inside a viewport whose width the constructor
     * sets.
     */
    private ScrollState cursor = new ScrollState(0);
    /**
     * Scroll bar placed right of the list; paint shows it only when there is something to scroll.
     */
    private Bar header = new Bar();
    /**
     * rebuild computes both from itemType, and every row mapping treats index >= learnedEnd as
     * below the second heading and index >= lockedEnd as below the third.
     */
    private static int learnedEnd, lockedEnd; // row count of the first section, row count of the first two sections
    /**
     * Counts type-3 skills with learnedLevel >= 0 and upgrade 0; the points heading shows it as
     * spentPoints/AutoPlayer.costState.
     */
    public static int spentPoints;

    static {
        Static.regClass(83);
        cinitclone();
    }

    /**
     * Resets only learnedEnd; clears resets all three counters and the dialog button.
     */
    public static void cinitclone() {
        learnedEnd = 0;
    }

    /**
     * Both buttons route back to handleAction with action ids 0 and 3. The name viewport ends 3
     * pixels short of the right edge, because names start at margin + rowHeight + margin; e.g.
     * width 240, rowHeight 32, margin 4 gives 240 - 43 = 197.
     */
    public SkillPanel(String title) {
        this.name = title;

        new Button(Strings.confirmLabel, 0, this);
        dialog = new Button(Strings.assignLabel, 3, this);
        scroller = new ScrollDragger();
        super.layoutMode = 3;
        rowHeight = compact ? 36 : 32;
        this.cursor = new ScrollState(this.width - (rowHeight + (margin << 1) + 3));
    }

    /**
     * Must be called after skillList changes, since the section counts and scroll range are
     * derived here and nowhere else.
     */
    public final void rebuild() {
        this.selected = null;

        // maximum scroll offset: all rows plus the section headings
        int dy = (AutoPlayer.skillList.size() + 1) * rowHeight - this.height + (margin * 3) + (rowHeight << 1);
        // Example: 10 skills, rowHeight 32, height 200, margin 4 give 11*32 - 200 + 12 + 64 = 228
        // pixels of scroll.
        scroller = new ScrollDragger(x, y, width, height, 0, 0, 0, dy, true);
        header.layout(x + width + margin, y + (margin / 2), height - (margin << 1), -7967666);

        learnedEnd = 0;
        lockedEnd = 0;
        spentPoints = 0;
        // The counts become boundaries by position, so the sections match the types only when the
        // list holds types 1, 2 and 4 first, then type 3, then any other type, which counts toward
        // neither boundary.
        for (int i = 0; i < AutoPlayer.skillList.size(); i++) {
            Item2 u = (Item2) AutoPlayer.skillList.get(i);
            if (u.itemType == 1 || u.itemType == 4 || u.itemType == 2) {
                learnedEnd++;
            } else if (u.itemType != 3) {
                continue;
            } else if (u.learnedLevel >= 0 && u.upgrade == 0) {
                spentPoints++;
            }
            lockedEnd++;
        }

        // Key mode always starts on the first row so there is a selection to act on; pointer mode
        // starts with none and clears the action buttons.
        this.showTip = false;
        if (GameState.isKeyMode()) {
            this.index = 0;
            selectCurrent();
        } else {
            this.index = -1;
            setItems(null);
        }
    }

    /**
     * actionId comes from the buttons created in this class; index is the button's extra value, a
     * slot number for action 4 and 0 or 1 for action 1.
     */
    public final void handleAction(int actionId, int index) {
        switch (actionId) {
        case 0:
            if (selected != null) {
                // A slot flag at or above Item2.initialized blocks the upgrade; pendingItems then
                // gets the skill's actions directly, without the layout that setItems applies.
                if (AutoPlayer.slotFlags[selected.index] >= Item2.initialized) {
                    GameState.showMessage(Strings.maxLevelMessage);
                    pendingItems = selected.getActions();
                } else if (AutoPlayer.maxQuantity > 1) {
                    menu = GameState.showInput(Strings.upgradeTitle, new Button(Strings.upgradeLabel, 1, 0, this), true, Strings.confirmLabel);
                    GameState.activeDialog = menu;
                } else if (AutoPlayer.maxQuantity == 1) {
                    handleAction(2, 0);
                }
            }
            break;
        case 1: // upgrade confirmed
            if (selected != null) {
                if (index == 0) {
                    int n;
                    try {
                        // Negative or non-numeric text becomes 1, while 0 is kept and sent as 0.
                        // The short cast keeps only the low 16 bits, so 70000 is sent as 4464.
                        n = Integer.parseInt(menu.field.getText());
                        if (n < 0) {
                            n = 1;
                        }
                    } catch (Exception e) {
                        n = 1;
                    }
                    Network.getInstance().upgradeSkill(selected.index, (short) n);
                    GameState.closeDialog();
                } else {
                    // Index 1 comes from the confirmation of action 2 and always upgrades by one
                    // level.
                    Network.getInstance().upgradeSkill(selected.index, (short) 1);
                    GameState.closeDialog();
                }
            }
            break;
        case 2:
            GameState.showConfirm(Strings.upgradeQuestion, new Button(Strings.confirmLabel, 1, 1, this), true);
            break;

        case 3: // slot menu
            // Only learned skills, level above 0, can be assigned; in Config.mode 4 type 1 is
            // refused, in other modes type 4.
            if (selected != null && selected.learnedLevel > 0) {
                if ((selected != null)
                        && ((Config.mode == 4 && selected.itemType == 1)
                                || (Config.mode != 4 && selected.itemType == 4))) {
                    GameState.showMessage(Strings.wrongTypeMessage);
                    break;
                }
                // The popup lists the save button (action 5) first, then one action-4 button per
                // slot, carrying the slot's line number as its index.
                ObjectList list = new ObjectList();
                list.add(new Button("SAVE SKILL", 5, this));
                for (int line = 0; line < 6; line++) {
                    if (line == 99
                            || !GameState.touchLayout && line == 5) {
                        continue;
                    }
                    String t = null;
                    if (GameState.touchLayout) {
                        t = Strings.slotLabel + " " + (line + 1);
                    } else if (Settings.namedSlots) {
                        t = Strings.slotLabel + " " + Strings.slotNames[line];
                    } else {
                        t = Strings.slotLabel + " " + (1 + (line << 1));
                    }
                    list.add(new Button(t, 4, line, this));
                }
                GameState.popup.show(list, 2, Strings.assignLabel);
            }
            break;
        case 4: // assign to the chosen slot
            if (selected != null) {
                // locked is true only for type-2 skills; UIElements.cooldown is set right after
                // the slot changes.
                ActionSpec action = new ActionSpec(selected.spriteId, (short) 65535);
                action.slot = selected.index;
                action.level = selected.amount;
                action.locked = selected.itemType == 2;
                AutoPlayer.setSlot(index, action, null);
                UIElements.cooldown = 100;
            }
            break;
        // Same as action 4 with slot fixed at 2, and the same values are also copied into
        // GameState2; it then falls into default, which only breaks.
        case 5: // assign to slot 2
            if (selected != null) {
                ActionSpec action = new ActionSpec(selected.spriteId, (short) 65535);
                action.slot = selected.index;
                action.level = selected.amount;
                action.locked = selected.itemType == 2;
                AutoPlayer.setSlot(2, action, null);
                UIElements.cooldown = 100;
                GameState2.itemId = selected.spriteId;
                GameState2.posX = selected.index;
                GameState2.posY = selected.amount;
                GameState2.flagged = selected.itemType == 2;
            }
        default:
            break;
        }
    }

    /**
     * baseY advances one row per skill and per heading, so the second heading lands after row
     * learnedEnd-1 and the third after row lockedEnd-1 in every pass.
     */
    public final void paint(ScreenGraphics brush) {
        GameState.resetGraphics(brush);
        Widget.drawPanel(brush, x, y, width, height - margin, (byte) 0, 4);
        paintFrame(brush);
        // textY serves as the left x of icons, names and headings; baseY is the top of the next
        // row in scrolled coordinates.
        int textY = margin, baseY = 0;

        Widget.drawHeading(brush, Strings.skillsHeading, textY, baseY + (rowHeight / 2) - 2, 0);
        baseY += rowHeight;

        // Selection frame, shifted down by the section headings above it
        if (this.index >= 0 && this.index < AutoPlayer.skillList.size() && NavigableScreen.hasStateFlag((byte) 1)) {
            brush.setColor(-330796);
            int dy = rowHeight;
            if (this.index >= learnedEnd) {
                dy += rowHeight;
            }
            if (this.index >= lockedEnd) {
                dy += rowHeight;
            }
            // Four one-pixel lines: left edge, right edge, top and bottom.
            brush.fillRect(margin / 2, dy + this.index * rowHeight, 1, rowHeight);
            brush.fillRect(this.width - margin / 2 - 1, dy + this.index * rowHeight, 1, rowHeight);
            brush.fillRect(margin / 2 + 1, dy + this.index * rowHeight - 1, this.width - margin - 1, 1);
            brush.fillRect(margin / 2 + 1, dy + this.index * rowHeight + rowHeight, this.width - margin - 1, 1);
        }

        // An empty section still has its heading row, drawn before any skill, as the selection
        // frame, touch mapping and scroll all count it.
        if (learnedEnd == 0) {
            Widget.drawHeading(brush, Strings.pointsHeading + ": " + spentPoints + "/" + AutoPlayer.costState, textY, baseY + rowHeight / 2 - 6, 0);
            baseY += rowHeight;
        }
        if (lockedEnd == 0) {
            Widget.drawHeading(brush, Strings.otherHeading, textY, baseY + rowHeight / 2 - 6, 0);
            baseY += rowHeight;
        }

        // Only rows near the visible area are drawn; a skill past both section headings sits three
        // rows below its index, so the start is three rows early
        int ys = (this.scroller.offset / rowHeight) - 3;
        int ye = ys + (height / rowHeight + 2);
        for (int i = 0; i < AutoPlayer.skillList.size(); i++) {
            // Skipped rows still advance baseY and place their headings, so the rows drawn after
            // them land at the right height.
            if (i < ys || i > ye) {
                baseY += rowHeight;
                if (i == learnedEnd - 1) {
                    Widget.drawHeading(brush, Strings.pointsHeading + ": " + spentPoints + "/" + AutoPlayer.costState, textY, baseY + rowHeight / 2 - 6, 0);
                    baseY += rowHeight;
                }
                if (i == lockedEnd - 1) {
                    Widget.drawHeading(brush, Strings.otherHeading, textY, baseY + rowHeight / 2 - 6, 0);
                    baseY += rowHeight;
                }
                continue;
            }

            Item2 base = (Item2) AutoPlayer.skillList.get(i);
            String name = base.name;
            // learnedLevel -1 marks an unknown skill: fixed icon, placeholder name, dimmed text,
            // and selectCurrent refuses it.
            if (base.learnedLevel == -1) {
                Widget.icons.draw(3, textY + rowHeight / 2, baseY + rowHeight / 2, 0, 3, brush);
                name = Strings.unknownSkillName;
            } else {
                base.drawIcon(brush, textY + rowHeight / 2, baseY + rowHeight / 2);
            }
            if (base.learnedLevel == Item2.initialized) {
                name = base.name + Strings.maxLevelSuffix;
            }

            if (base.learnedLevel < 0) {
                Fonts.dimmed.drawString(brush, name, textY + rowHeight + margin, baseY + margin / 2 + 1, 0);
            } else if (this.index == i && NavigableScreen.hasStateFlag((byte) 1) && this.cursor.scrolling) {
                // selected name scrolls inside its own clip
                brush.setClipRect((textY + rowHeight + margin), baseY, cursor.viewportWidth - 1, rowHeight);
                Fonts.regular.drawString(brush, name, textY + rowHeight + margin - cursor.scrollOffset, baseY + margin / 2 + 1, 0);
                paintFrame(brush);
            } else {
                Fonts.regular.drawString(brush, name, textY + rowHeight + margin, baseY + margin / 2 + 1, 0);
            }

            // Second line of the row
            if (base.learnedLevel == -1) {
                String info = Strings.unknownSkillInfo;
                Fonts.hint.drawString(brush, info, textY + rowHeight + margin, baseY + margin / 2 + GameState.lineHeight + 1, 0);
            } else {
                if (base.upgrade == 1) {
                    String info = null;
                    if (base.itemType == 1) {
                        info = Strings.upgradingSkillInfo;
                    } else if (base.itemType == 3) {
                        info = Strings.upgradingTrapInfo;
                    } else {
                        info = Strings.upgradingInfo;
                    }
                    Fonts.detail.drawString(brush, info, textY + rowHeight + margin, baseY + margin / 2 + GameState.lineHeight + 1, 0);
                } else if (base.itemType == 3 || base.itemType == 2) {
                    String info = Strings.levelLabel + ": " + base.learnedLevel + " " + base.getTypeName();
                    Fonts.detail.drawString(brush, info, textY + rowHeight + margin, baseY + margin / 2 + GameState.lineHeight + 1, 0);
                } else if (base.learnedLevel >= Item2.initialized) {
                    String info = Strings.maxLevelInfo;
                    Fonts.detail.drawString(brush, info, textY + rowHeight + margin, baseY + margin / 2 + GameState.lineHeight + 1, 0);
                } else if (GameState.showExperience) {
                    String info = Strings.levelLabel + ": " + base.learnedLevel + "+" + Item.format(base.extra, (byte) 1);
                    Fonts.detail.drawString(brush, info, textY + rowHeight + margin, baseY + margin / 2 + GameState.lineHeight + 1, 0);
                } else { // level with progress bar
                    String info = Strings.levelLabel + ": " + base.learnedLevel;
                    Fonts.detail.drawString(brush, info, textY + rowHeight + margin, baseY + margin / 2 + GameState.lineHeight + 1, 0);
                    UIElements.drawBar(brush, (byte) 3, base.extra, 100,
                            textY + (rowHeight << 1), baseY + margin / 2 + GameState.lineHeight + 1, 0, margin << 1, this.width / 2, 1,
                            false, 0, false, 0);
                }
                // progress overlay on the icon, up to 22 pixels high
                if (base.progress > 0) {
                    // The overlay height is 1 to 20 pixels, then jumps to the full 22. E.g.
                    // progress 50 gives src 10, then 11, and y1 11, drawing the bottom 11 rows of
                    // the 22-pixel image; progress 100 or more gives 22.
                    int src = base.progress / 5, y1 = 22;
                    if (src < 20) {
                        src++;
                    } else if (src == 20) {
                        src = 20 + 2;
                    } else {
                        src = 22;
                    }
                    y1 = 22 - src;
                    brush.drawRegion(Widget.progressImage, 0, y1, 22, src, 0, textY + (rowHeight / 2), baseY + (rowHeight / 2) + 11, 33);
                }
            }

            baseY += rowHeight;

            // If the type-3 section is empty, learnedEnd equals lockedEnd and both headings are
            // drawn one after the other.
            if (i == learnedEnd - 1) {
                Widget.drawHeading(brush, Strings.pointsHeading + ": " + spentPoints + "/" + AutoPlayer.costState, textY, baseY + rowHeight / 2 - 6, 0);
                baseY += rowHeight;
            }
            if (i == lockedEnd - 1) {
                Widget.drawHeading(brush, Strings.otherHeading, textY, baseY + rowHeight / 2 - 6, 0);
                baseY += rowHeight;
            }
        }

        // Footer
        GameState.resetGraphics(brush);
        // State flag 1 gates the footer, the selection frame and the scrolling name alike.
        if (NavigableScreen.hasStateFlag((byte) 1)) {
            if (this.scroller.maxOffset > 0) {
                this.header.paint(brush);
            }

            // tooltip
            if (this.showTip && selected != null) {
                boolean showStats = false;
                // Only type 1 and type 4 skills show stats in the tooltip.
                if (selected.itemType == 1 || selected.itemType == 4) {
                    showStats = true;
                }
                this.drawTooltip(brush, selected, null, (byte) 0, this.scrollX, this.scrollY, showStats, null, 0);
            }
            if (pendingItems != null && GameState.areButtonsVisible()) {
                for (int i = 0; i < pendingItems.size(); i++) {
                    Button panel = (Button) pendingItems.get(i);
                    panel.draw(brush, panel.x, panel.y);
                }
            }
            super.paint(brush);
        }
    }
    /**
     * Called again after any temporary clip so later drawing uses list coordinates: origin at the
     * panel, shifted up by the scroll offset.
     */
    private void paintFrame(ScreenGraphics brush) {
        // Clip to the list area and apply the scroll offset
        GameState.resetGraphics(brush);
        brush.setClipRect(this.x + 2, this.y + 1, this.width - 4, this.height - 1 - margin - 1);
        brush.translate(this.x, this.y);
        brush.translate(0, -scroller.offset);
    }

    /**
     * Runs once per frame, before painting.
     */
    public final void update() {
        int oldY = this.scroller.offset;
        this.scroller.animateScroll();
        this.header.setProgress(this.scroller.offset, this.scroller.maxOffset);
        // Hide the tooltip while scrolling
        if (this.scroller.offset != oldY || this.scroller.dragging) {
            this.showTip = false;
        } else if (selected != null) {
            refreshTooltip();
        }
        this.cursor.advance();
    }

    /**
     * Keys 1 and 3 move the selection one row; each key is released here so one press moves only
     * once.
     */
    public final void handleInput() {
        boolean selectionChanged = false;
        if (GameState.isKeyPressed(1)) {
            this.index--;
            GameState.releaseKey(1);
            selectionChanged = true;
        } else if (GameState.isKeyPressed(3)) {
            this.index++;
            GameState.releaseKey(3);
            selectionChanged = true;
        }
        // Keys 0 and 2 only set state flag 0 and are consumed.
        if (GameState.isKeyPressed(0) || GameState.isKeyPressed(2)) {
            NavigableScreen.setStateFlag((byte) 0);
            GameState.releaseKey(0);
            GameState.releaseKey(2);
        }

        if (selectionChanged) {
            // A clamped index below 0 clears the selection.
            this.index = Widget.clampIndex(index, AutoPlayer.skillList.size() - 1, false);
            if (this.index >= 0) {
                if (GameState.isKeyMode()) {
                    // scroll so the selected row sits near the middle
                    int py = (this.index + 2) * rowHeight - height / 2;
                    if (this.index >= learnedEnd) {
                        py += rowHeight;
                    }
                    if (this.index >= lockedEnd) {
                        py += rowHeight;
                    }
                    this.scroller.setTargetOffset(py);
                }
                selectCurrent();
                this.showTip = false;
            } else {
                selected = null;
            }
        }

        super.handleInput();
        updateSoftKeys();
    }

    /**
     * A tap inside the panel selects the tapped skill, and the touch action buttons are updated
     * every frame.
     */
    public final void updateInput() {
        this.scroller.updateVerticalDrag();
        if (GameState.pointerPressed && AutoPlayer.skillList.size() > 0 && GameState.isPointerIn(x, y, width, height)) {
            // Turns the pointer y into a display row that includes the heading rows: row 0 is the
            // top heading, and rows learnedEnd+1 and lockedEnd+2 are the section headings.
            int t = (GameState.pointerY - y + this.scroller.offset) / rowHeight;
            if (t == 0 || t == learnedEnd + 1 || t == lockedEnd + 2) {
                // Tapped a heading row
            } else {
                // Map the row to a list index by skipping the headings above it
                if (t > lockedEnd + 1) {
                    // With learnedEnd 3 and lockedEnd 7, rows 1-3 give indexes 0-2, rows 5-8 give
                    // 3-6, and row 10 gives 7.
                    t -= 3;
                } else if (t > learnedEnd) {
                    t -= 2;
                } else {
                    t -= 1;
                }
                // Rows below the last skill are ignored, and tapping the selected row does not
                // reselect it.
                if (t != this.index && t >= 0 && t < AutoPlayer.skillList.size()) {
                    this.index = t;
                    selectCurrent();
                }
            }
            // The press is consumed whenever it falls inside the panel, even on a heading.
            GameState.pointerPressed = false;
        }
        if (pendingItems != null) {
            for (int i = 0; i < pendingItems.size(); i++) {
                Button d = (Button) pendingItems.get(i);
                d.update();
            }
        }
        super.updateInput();
    }

    /**
     * Out-of-range indexes leave the selection unchanged; an unknown skill clears selected but
     * leaves the previous buttons.
     */
    private void selectCurrent() {
        if (this.index >= 0 && this.index < AutoPlayer.skillList.size()) {
            Item2 idata = (Item2) AutoPlayer.skillList.get(index);
            if (idata.learnedLevel == -1) { // unknown skills cannot be selected
                selected = null;
                return;
            }
            // Reselecting the same item keeps its buttons and the name scroll position.
            if (selected == null || (selected != idata)) {
                this.selected = idata;
                if (this.selected != null) {
                    setItems(selected.getActions()); // available actions
                }
                this.cursor.startScroll(idata.name, Fonts.body);
            }
        }
    }

    /**
     * The tooltip goes index+1 rows down, minus the scroll offset, plus two margins, sized by the
     * skill's tipWidth.
     */
    public final void drawHighlight() {
        if (selected.learnedLevel == -1) {
            return;
        }
        Item2 u = this.selected;
        if (u != null) {
            u.setTooltipWidth(u.tipWidth);
        }
        placeTooltip(u, this.x + ActorBase.tooltipOffset, this.y + (this.index + 1) * rowHeight - this.scroller.offset + 1 + (margin << 1));
    }

    /**
     * Empties both soft-key buttons and the touch list first, so a null argument leaves no
     * actions.
     */
    private void setItems(ObjectList pendingItems) {
        secondaryButton = null;
        primaryButton = null;
        this.pendingItems.clear();
        if (pendingItems == null) {
            return;
        }
        // Touch layout keeps the given list and lays out each button by position; the first two
        // also become leftItem and rightItem.
        if (GameState.touchLayout) {
            this.pendingItems = pendingItems;
            for (int j = 0; j < this.pendingItems.size(); j++) {
                Button d = Widget.layoutButton((Button) this.pendingItems.get(j), j);
                if (j == 0) {
                    leftItem = d;
                }
                if (j == 1) {
                    rightItem = d;
                }
            }
        } else {
            // Without touch layout pendingItems stays empty; only the first two buttons are used,
            // as primary and secondary soft keys.
            for (int i = 0; i < pendingItems.size(); i++) {
                Button b = (Button) pendingItems.get(i);
                if (i == 0) {
                    primaryButton = b;
                }
                if (i == 1) {
                    secondaryButton = b;
                }
            }
        }
    }

    /**
     * Resets all static state, including the learnedEnd that cinitclone also resets.
     */
    public static void clears() {
        dialog = null;
        learnedEnd = 0;
        lockedEnd = 0;
        spentPoints = 0;
    }
}
