/*
 * Shows the player's skills as a scrolling list with a title row and two group header rows, and
 * turns button actions into skill-upgrade requests and shortcut assignments. refresh recounts the
 * groups from Player.skills into static counters. draw, handleKeys and handleTouch all use those
 * counters to convert between skill indices and on-screen rows. Picking a row by key or pointer
 * goes through selectCurrent, which stores the skill and loads its option buttons through
 * setOptions; onAction then acts on that stored skill. update drives scrolling and the name
 * marquee each tick, and clears resets the static state.
 */
package game6;

public final class SkillMenu extends Actor3 {

    /**
     * Skill that options and actions apply to; null when nothing is selected or the selected row
     * is locked (level -1).
     */
    private Skill selectedItem;
    /**
     * Option buttons drawn and given pointer events while non-null; in touch mode setOptions makes
     * this the very list it was passed.
     */
    private ObjectList pendingOptions;
    /**
     * Shortcut button built in the constructor with action 3; being static, it belongs to the most
     * recently constructed menu until clears drops it.
     */
    public static ActionButton panel;
    /**
     * Amount prompt opened by action 0 when more than one skill point is left; action 1 with
     * argument 0 reads its text field.
     */
    private InputDialog dialog;
    /**
     * Vertical scroll state, rebuilt by refresh; its offset shifts the drawing origin in
     * drawClipFrame and enters the touch row calculation.
     */
    private ScrollArea scrollbar;
    /**
     * Marquee for the selected skill's name, sized to the space right of the icon and ticked in
     * update.
     */
    private MarqueeText viewport;
    /**
     * Scroll indicator beside the panel, placed in refresh and moved to the scroll offset each
     * update.
     */
    private ScrollIndicator background;
    /**
     * Number of leading skills of type 1, 2 or 4; the first group header is drawn after the row at
     * index firstGroupSize - 1.
     */
    private static int firstGroupSize;
    /**
     * First-group skills plus type-3 skills, so this is the index just past the second group
     * rather than that group's own size; the second header follows row secondGroupSize - 1.
     */
    private static int secondGroupSize;
    /**
     * Type-3 skills with level at least 0 and state 0, shown against Player.skillLimit in the
     * first group header.
     */
    public static int readyCount;

    static {
        // Registers the class under id 83 before the static counters are reset.
        Static.regClass(83);
        cinitclone();
    }

    /**
     * Resets only firstGroupSize; the other static counters start at zero by default.
     */
    public static void cinitclone() {
        firstGroupSize = 0;
    }

    /**
     * Builds an empty list that needs refresh before use. The row height is 32, or 36 with
     * tallRows. The marquee gets the panel width minus an icon-sized square, two paddings and 3
     * pixels: width 240, rowHeight 32 and padding 4 give 240 - 43 = 197.
     */
    public SkillMenu(String title) {
        pendingOptions = new ObjectList();
        viewport = new MarqueeText(0);
        background = new ScrollIndicator();
        this.title = title;
        SkillMenu menu = this;
        new ActionButton(Strings.confirm, 0, menu);
        panel = new ActionButton(Strings.shortcutTitle, 3, menu);
        scrollbar = new ScrollArea();
        super.style = 3;
        rowHeight = 32;
        if (tallRows) {
            rowHeight = 36;
        }
        viewport = new MarqueeText(width - (rowHeight + (padding << 1) + 3));
    }

    /**
     * Call after Player.skills changes: it rebuilds the scroll area, recounts the groups and
     * resets the selection.
     */
    public final void refresh() {
        selectedItem = null;
        // Content height beyond the visible panel: one row per skill plus the title row, two
        // header rows and three paddings, minus the panel height. For example, 10 skills,
        // rowHeight 32, height 200 and padding 4 give 352 - 200 + 12 + 64 = 228.
        int contentHeight = ((Player.skills.size() + 1) * rowHeight - height) + padding * 3 + (rowHeight << 1);
        scrollbar = new ScrollArea(left, top, width, height, 0, 0, contentHeight, true);
        // The indicator sits one padding to the right of the panel and spans the panel height less
        // two paddings.
        background.setBounds(left + width + padding, top + padding / 2, height - (padding << 1), -7967666);
        firstGroupSize = 0;
        secondGroupSize = 0;
        readyCount = 0;
        // First-group types fall through so they also count toward secondGroupSize. Type 3 counts
        // only there, and in readyCount when usable. Any other type is skipped by continue and
        // counted in neither. Headers are placed by index, so they only line up when the list
        // holds the first group first, then type 3.
        for (int index = 0; index < Player.skills.size(); index++) {
            Skill skill;
            if ((skill = (Skill) Player.skills.get(index)).type == 1
                    || skill.type == 4 || skill.type == 2) {
                firstGroupSize++;
            } else if (skill.type != 3) {
                continue;
            } else if (skill.level >= 0 && skill.state == 0) {
                readyCount++;
            }
            secondGroupSize++;
        }
        infoVisible = false;
        // In keyboard mode the first row is preselected so the keys have a target; otherwise
        // nothing is selected and the option buttons are cleared until the pointer picks a row.
        if (Game.isKeyboardMode()) {
            selected = 0;
            selectCurrent();
        } else {
            selected = -1;
            setOptions((ObjectList) null);
        }
    }

    /**
     * Button actions: 0 confirm, 1 send upgrade, 2 one-point confirm, 3 shortcut menu, 4 assign a
     * slot, 5 save the skill. Every case except 2 does nothing without a selected skill.
     */
    public final void onAction(int action, int argument) {
        switch (action) {
            case 0:
                if (selectedItem != null) {
                    // A maxed skill can't be upgraded; its options are reloaded into
                    // pendingOptions instead.
                    if (Player.skillLevels[selectedItem.id]
                            >= Skill.maxLevel) {
                        Game.showMessage(Strings.maxLevelMessage);
                        pendingOptions = selectedItem.getOptions();
                    } else if (Player.skillPoints > 1) {
                        dialog = (Game.showInputDialog(Strings.amountPrompt,
                                new ActionButton(Strings.acceptLabel, 1, 0, this),
                                true,
                                Strings.confirm));
                        Game.activeDialog = dialog;
                    } else if (Player.skillPoints == 1) {
                        onAction(2, 0);
                    }
                }
                break;
            case 1:
                if (selectedItem != null) {
                    if (argument == 0) {
                        int amount = 0;
                        try {
                            // Negative or unparsable input falls back to one point; zero passes
                            // through as typed.
                            amount = Integer.parseInt(dialog.field.getText());
                            if (amount < 0) {
                                amount = 1;
                            }
                        } catch (Exception exception) {
                            amount = 1;
                        }
                        Network.getInstance().requestSkillUpgrade(selectedItem.id,
                                (short) amount);
                        Game.closeDialog();
                    } else {
                        // Argument 1 comes from the one-point confirm, so exactly one point is
                        // requested.
                        Network.getInstance().requestSkillUpgrade(selectedItem.id,
                                (short) 1);
                        Game.closeDialog();
                    }
                }
                break;
            case 2:
                Game.showConfirmDialog(Strings.confirmUpgrade,
                        new ActionButton(Strings.confirm, 1, 1, this),
                        true);
                break;
            case 3:
                // Shortcuts need a learned skill (level above 0); game mode 4 rejects type-1
                // skills and every other mode rejects type-4 skills.
                if (selectedItem != null
                        && selectedItem.level > 0) {
                    if (selectedItem != null
                            && (Config.gameMode == 4
                            && selectedItem.type == 1 || (Config.gameMode != 4
                            && selectedItem.type == 4))) {
                        Game.showMessage(Strings.unavailableMessage);
                        break;
                    }
                    ObjectList options = new ObjectList();
                    options.add(new ActionButton("SAVE SKILL", 5, this));
                    // Slot 5 is offered only in touch mode, so touch lists six slots and other
                    // modes five; each button carries action 4 with i as its slot argument.
                    for (int i = 0; i < 6; i++) {
                        if (i != 99
                                && (Game.touchMode || i != 5)) {
                            Object object = null;
                            // Touch labels count 1 to 6 and named slots use Strings.slotNames[i].
                            // Otherwise labels are odd numbers: i = 0..4 gives 1, 3, 5, 7, 9.
                            if (Game.touchMode) {
                                object = new ActionButton(
                                        new StringBuffer(String.valueOf(Strings.slotLabel))
                                                .append(" ")
                                                .append(i + 1).toString(),
                                        4, i, this);
                            } else if (Settings.namedSlots) {
                                object = new ActionButton(
                                        new StringBuffer(String.valueOf(Strings.slotLabel))
                                                .append(" ")
                                                .append(Strings.slotNames[i]).toString(),
                                        4, i, this);
                            } else {
                                object = new ActionButton(
                                        new StringBuffer(String.valueOf(Strings.slotLabel))
                                                .append(" ")
                                                .append((i << 1) + 1).toString(),
                                        4, i, this);
                            }
                            options.add((ActionButton) object);
                        }
                    }
                    Game.popupMenu.open(options, 2, Strings.shortcutTitle);
                }
                break;
            case 4:
                // The shortcut records the skill's icon, id and variant, and flags type-2 skills
                // as alternate; shortcutTimer is set to 100 as in action 5.
                if (selectedItem != null) {
                    Owner shortcut;
                    (shortcut = new Owner(selectedItem.iconId, (short) -1))
                            .skillId = selectedItem.id;
                    shortcut.variant = selectedItem.variant;
                    shortcut.alternate = (selectedItem.type == 2);
                    Player.setShortcut(argument, shortcut, null);
                    ClientState.shortcutTimer = 100;
                }
                break;
            case 5:
                // Same shortcut as action 4 but always in slot 2, and its fields are also copied
                // into SessionState.
                if (selectedItem != null) {
                    Owner shortcut;
                    (shortcut = new Owner(selectedItem.iconId, (short) -1))
                            .skillId = selectedItem.id;
                    shortcut.variant = selectedItem.variant;
                    shortcut.alternate = (selectedItem.type == 2);
                    Player.setShortcut(2, shortcut, null);
                    ClientState.shortcutTimer = 100;
                    SessionState.lastIconId = selectedItem.iconId;
                    SessionState.lastSkillId = selectedItem.id;
                    SessionState.lastVariant = selectedItem.variant;
                    SessionState.lastAlternate = (selectedItem.type == 2);
                }
                break;
        }
    }

    /**
     * Draws in list coordinates set up by drawClipFrame. Row 0 is the title, each skill takes one
     * row, and a header row follows the last skill of each group. sy holds the current row top and
     * must advance for every row, drawn or not.
     */
    public final void draw(PaintContext context) {
        Game.resetClip(context);
        BaseScreen.drawPanel(context, left, top, width,
                height - padding, (byte) 0, 4);
        drawClipFrame(context);
        int sx = padding;
        int sy = 0;
        BaseScreen.drawHeader(context, Strings.listHeader,
                sx, sy + rowHeight / 2 - 2, 0);
        sy += rowHeight;
        // highlight frame around the selected row, shifted past the group headers
        if (selected >= 0 && selected < Player.skills.size()
                && BaseScreen2.hasFocus((byte) 1)) {
            PaintContext frameContext = context;
            Actor3 screen = this;
            // The frame starts below the title row and moves down one row per header above the
            // selection. For example, selected 3 with firstGroupSize 2, secondGroupSize 5 and
            // rowHeight 32 gives 64 + 3 * 32 = 160.
            int frameTop = rowHeight;
            if (selected >= firstGroupSize) {
                frameTop += rowHeight;
            }
            if (selected >= secondGroupSize) {
                frameTop += rowHeight;
            }
            // Four 1-pixel lines: left and right edges, then one just above and one just below the
            // row.
            frameContext.setColor(-330796);
            frameContext.fillRect(padding / 2,
                    frameTop + (screen.selected * rowHeight),
                    1, rowHeight);
            frameContext.fillRect(screen.width - padding / 2 - 1,
                    frameTop + (screen.selected * screen.rowHeight),
                    1, screen.rowHeight);
            frameContext.fillRect(padding / 2 + 1,
                    frameTop + (selected * rowHeight) - 1, width - padding - 1,
                    1);
            frameContext.fillRect(padding / 2 + 1,
                    frameTop + (selected * rowHeight) + rowHeight, width - padding - 1,
                    1);
        }
        int firstVisible = 0;
        int lastVisible = 0;
        // An empty group still has its header row, drawn before any skill, as the frame, touch
        // mapping and scroll all count it.
        if (firstGroupSize == 0) {
            BaseScreen.drawHeader(context,
                    new StringBuffer(String.valueOf(Strings.firstGroupHeader))
                            .append(": ").append(readyCount)
                            .append("/")
                            .append(Player.skillLimit)
                            .toString(),
                    sx, sy + rowHeight / 2 - 6, 0);
            sy += rowHeight;
        }
        if (secondGroupSize == 0) {
            BaseScreen.drawHeader(context,
                    Strings.secondGroupHeader, sx, sy + rowHeight / 2 - 6, 0);
            sy += rowHeight;
        }
        // Three rows of slack before the first visible row cover the title and header rows that
        // shift skills downward. Rows outside this range still advance sy so the headers stay
        // aligned.
        firstVisible = scrollbar.offset / rowHeight - 3;
        lastVisible = height / rowHeight + 2 + firstVisible;
        for (int row = 0; row < Player.skills.size(); row++) {
            if (row >= firstVisible && row <= lastVisible) {
                Skill skill;
                String label = (skill = (Skill) Player.skills.get(row)).name;
                // Locked skills (level -1) get a generic icon frame and the locked name; a skill
                // at exactly max level gets the suffix appended to its own name.
                if (skill.level == -1) {
                    BaseScreen.iconFrames.drawFrame(3,
                            sx + rowHeight / 2,
                            sy + rowHeight / 2,
                            0, 3, context);
                    label = Strings.lockedName;
                } else {
                    skill.drawIcon(context, sx + rowHeight / 2, sy + rowHeight / 2);
                }
                if (skill.level == Skill.maxLevel) {
                    label = new StringBuffer(String.valueOf(skill.name)).append(Strings.maxSuffix).toString();
                }
                if (skill.level < 0) {
                    Fonts.grayFont.drawString(context, label, sx + rowHeight + padding,
                            sy + padding / 2 + 1, 0);
                } else if (selected == row && BaseScreen2.hasFocus((byte) 1)
                        && viewport.scrolling) {
                    // Only the focused, selected row whose name is scrolling draws through a clip
                    // narrowed to the marquee width and shifted by its offset; drawClipFrame then
                    // restores the list clip.
                    context.setClip(sx + rowHeight + padding, sy, viewport.width - 1, rowHeight);
                    Fonts.normalFont.drawString(context, label,
                            sx + rowHeight + padding - viewport.offset,
                            sy + padding / 2 + 1, 0);
                    drawClipFrame(context);
                } else {
                    Fonts.normalFont.drawString(context, label,
                            sx + rowHeight + padding,
                            sy + padding / 2 + 1, 0);
                }
                if (skill.level == -1) {
                    Fonts.hintFont.drawString(context, Strings.lockedHint,
                            sx + rowHeight + padding, sy + padding / 2 + Game.lineHeight + 1,
                            0);
                } else {
                    // The second line shows, by priority: a status text when state is 1, level
                    // with suffix for types 2 and 3, the max label, level plus formatted
                    // experience in detail mode, or else the level with an experience bar out of
                    // 100.
                    if (skill.state == 1) {
                        Object statusText = null;
                        statusText = (skill.type == 1 ? Strings.primaryStatus
                                : (skill.type == 3 ? Strings.secondaryStatus : Strings.defaultStatus));
                        Fonts.smallFont.drawString(context, (String) statusText,
                                sx + rowHeight + padding,
                                sy + padding / 2 + Game.lineHeight + 1, 0);
                    } else if (skill.type == 3 || skill.type == 2) {
                        Fonts.smallFont.drawString(context,
                                new StringBuffer(String.valueOf(Strings.levelLabel)).append(": ")
                                        .append(skill.level).append(" ")
                                        .append(skill.getLevelSuffix())
                                        .toString(),
                                sx + rowHeight + padding,
                                sy + padding / 2 + Game.lineHeight + 1, 0);
                    } else if (skill.level >= Skill.maxLevel) {
                        Fonts.smallFont.drawString(context, Strings.maxLevelLabel,
                                sx + rowHeight + padding,
                                sy + padding / 2 + Game.lineHeight + 1, 0);
                    } else if (Game.detailMode) {
                        Fonts.smallFont.drawString(context,
                                new StringBuffer(String.valueOf(Strings.levelLabel)).append(": ")
                                        .append(skill.level).append("+")
                                        .append(Item.formatNumber(skill.experience, (byte) 1))
                                        .toString(),
                                sx + rowHeight + padding,
                                sy + padding / 2 + Game.lineHeight + 1, 0);
                    } else {
                        Fonts.smallFont.drawString(context,
                                new StringBuffer(String.valueOf(Strings.levelLabel)).append(": ")
                                        .append(skill.level).toString(),
                                sx + rowHeight + padding,
                                sy + padding / 2 + Game.lineHeight + 1, 0);
                        ClientState.drawBar(context, (byte) 3,
                                skill.experience, 100,
                                sx + (rowHeight << 1),
                                sy + padding / 2 + Game.lineHeight + 1, 0, padding << 1,
                                width / 2, 1, false, 0, false, 0);
                    }
                    if (skill.cooldown > 0) {
                        // Maps the cooldown to 1 to 22 pixels of the 22-pixel overlay, cut from
                        // the image bottom: cooldown 1 gives 1, 50 gives 11, 99 gives 20, and 100
                        // or more gives 22.
                        int fill = skill.cooldown / 5;
                        if (fill < 20) {
                            fill++;
                        } else if (fill == 20) {
                            fill += 2;
                        } else {
                            fill = 22;
                        }
                        context.drawRegion(BaseScreen.cooldownImage, 0,
                                22 - fill, 22, fill, 0, sx + rowHeight / 2,
                                sy + rowHeight / 2 + 11, 33);
                    }
                }
            }
            sy += rowHeight;
            // The header after the last first-group row; an empty group never reaches row -1,
            // which is why it is drawn before the loop.
            if (row == firstGroupSize - 1) {
                BaseScreen.drawHeader(context,
                        new StringBuffer(String.valueOf(Strings.firstGroupHeader))
                                .append(": ").append(readyCount)
                                .append("/")
                                .append(Player.skillLimit)
                                .toString(),
                        sx, sy + rowHeight / 2 - 6, 0);
                sy += rowHeight;
            }
            if (row == secondGroupSize - 1) {
                BaseScreen.drawHeader(context,
                        Strings.secondGroupHeader, sx, sy + rowHeight / 2 - 6, 0);
                sy += rowHeight;
            }
        }
        Game.resetClip(context);
        // Overlays are drawn with the clip reset and only while this panel holds focus 1; the
        // indicator appears only when there is something to scroll.
        if (BaseScreen2.hasFocus((byte) 1)) {
            if (scrollbar.range > 0) {
                background.draw(context);
            }
            if (infoVisible && selectedItem != null) {
                boolean firstGroup = false;
                // Types 1 and 4 are flagged as first-group for the info popup; type 2 is not,
                // although it counts in that group.
                if (selectedItem.type == 1
                        || selectedItem.type == 4) {
                    firstGroup = true;
                }
                drawInfo(context, selectedItem,
                        null, (byte) 0,
                        itemX, super.scrollX, firstGroup, null, 0);
            }
            if (pendingOptions != null && Game.showsOptionButtons()) {
                for (int index = 0;
                     index < pendingOptions.size();
                     index++) {
                    ActionButton button = ((ActionButton) pendingOptions.get(index));
                    button.draw(context, button.posX, button.posY);
                }
            }
            super.draw(context);
        }
    }

    /**
     * Clips to the panel interior, leaving out the bottom padding. Moves the origin to the panel's
     * top-left, raised by the scroll offset, so rows draw at their list y.
     */
    private void drawClipFrame(PaintContext context) {
        Game.resetClip(context);
        context.setClip(left + 2, top + 1, width - 4, height - 1 - padding - 1);
        context.translate(left, top);
        context.translate(0, -scrollbar.offset);
    }

    /**
     * Scrolling or dragging hides the info popup; while the list is still, the selected skill's
     * info is refreshed through updateSelection.
     */
    public final void update() {
        int previousOffset = scrollbar.offset;
        scrollbar.update();
        background.setPosition(scrollbar.offset, scrollbar.range);
        if (scrollbar.offset != previousOffset || scrollbar.dragging) {
            infoVisible = false;
        } else if (selectedItem != null) {
            updateSelection();
        }
        viewport.tick();
    }

    /**
     * Keys 1 and 3 move the selection and keys 0 and 2 hand focus to area 0; onBuild runs after
     * the base class has seen the keys.
     */
    public final void handleKeys() {
        boolean moved = false;
        if (Game.isKeyPressed(1)) {
            selected--;
            Game.releaseKey(1);
            moved = true;
        } else if (Game.isKeyPressed(3)) {
            selected++;
            Game.releaseKey(3);
            moved = true;
        }
        if (Game.isKeyPressed(0) || Game.isKeyPressed(2)) {
            BaseScreen2.changeFocus((byte) 0);
            Game.releaseKey(0);
            Game.releaseKey(2);
        }
        if (moved) {
            // The index is clamped against the last skill index; a negative result drops the
            // selection.
            selected = BaseScreen.clampIndex(selected, Player.skills.size() - 1, false);
            if (selected >= 0) {
                if (Game.isKeyboardMode()) {
                    // Scroll target near mid-panel that counts the title row and any headers
                    // above. For example, selected 3, rowHeight 32, height 200, firstGroupSize 2
                    // and secondGroupSize 5 give 5 * 32 - 100 + 32 = 92.
                    int target = (selected + 2) * rowHeight - height / 2;
                    if (selected >= firstGroupSize) {
                        target += rowHeight;
                    }
                    if (selected >= secondGroupSize) {
                        target += rowHeight;
                    }
                    scrollbar.scrollTo(target);
                }
                selectCurrent();
                infoVisible = false;
            } else {
                selectedItem = null;
            }
        }
        super.handleKeys();
        onBuild();
    }

    /**
     * A press inside the panel is always consumed, even when it lands on a header row.
     */
    public final void handleTouch() {
        scrollbar.handlePointer();
        if (Game.pointerPressed && Player.skills.size() > 0
                && Game.isPointerIn(left, top, width, height)) {
            int row;
            // header rows are not selectable; map the rest back to skill indices
            if ((row = ((Game.pointerY - top) + scrollbar.offset) / rowHeight) != 0
                    && row != firstGroupSize + 1
                    && row != secondGroupSize + 2) {
                // Subtracts the title and headers above the row. With firstGroupSize 2 and
                // secondGroupSize 5, rows 3 and 7 are headers, row 4 maps to skill 2 and row 8 to
                // skill 5.
                if (row > secondGroupSize + 2) {
                    row -= 3;
                } else if (row > firstGroupSize) {
                    row -= 2;
                } else {
                    row--;
                }
                // Tapping the current row again does nothing, so its options aren't rebuilt.
                if (row != selected && row >= 0 && row < Player.skills.size()) {
                    selected = row;
                    selectCurrent();
                }
            }
            Game.pointerPressed = false;
        }
        if (pendingOptions != null) {
            for (int index = 0;
                 index < pendingOptions.size();
                 index++) {
                ((ActionButton) pendingOptions.get(index)).handlePointer();
            }
        }
        super.handleTouch();
    }

    /**
     * Locked rows clear selectedItem but leave the previous option buttons; reselecting the same
     * skill skips rebuilding options and the marquee.
     */
    private void selectCurrent() {
        if (selected >= 0 && selected < Player.skills.size()) {
            Skill skill;
            if ((skill = (Skill) Player.skills.get(selected)).level == -1) {
                selectedItem = null;
            } else {
                if (selectedItem == null || selectedItem != skill) {
                    selectedItem = skill;
                    if (selectedItem != null) {
                        setOptions(selectedItem.getOptions());
                    }
                    viewport.setText(skill.name, Fonts.marqueeFont);
                }
            }
        }
    }

    /**
     * Locked skills show no info. Otherwise the info is prepared in the skill's current mode and
     * placed (selected + 1) rows below the top, less the scroll offset, plus one pixel and two
     * paddings.
     */
    public final void drawSelected() {
        if (selectedItem.level == -1) {
            return;
        }
        if (selectedItem != null) {
            selectedItem.prepareInfo(selectedItem.infoMode);
        }
        placeInfo(selectedItem, left + offsetX,
                this.top
                        + (selected + 1)
                        * rowHeight
                        - scrollbar.offset
                        + 1 + (padding << 1));
    }

    /**
     * Soft keys are cleared first, so a null list leaves no buttons. Touch mode keeps the list
     * itself as pendingOptions and keeps soft buttons for the first two options. Other modes map
     * option 0 to the right key and option 1 to the left key. Further options get no key.
     */
    private void setOptions(ObjectList options) {
        leftButton = (rightButton = null);
        pendingOptions.clear();
        if (options == null) {
            return;
        }
        if (Game.touchMode) {
            pendingOptions = options;
            for (int i = 0; i < pendingOptions.size(); i++) {
                ActionButton option;
                ActionButton softButton = BaseScreen.createSoftButton(
                        option = (ActionButton) pendingOptions.get(i), i);
                if (i == 0) {
                    firstButton = softButton;
                }
                if (i == 1) {
                    secondButton = softButton;
                }
            }
        } else {
            for (int i = 0; i < options.size(); i++) {
                ActionButton option = (ActionButton) options.get(i);
                if (i == 0) {
                    rightButton = option;
                }
                if (i == 1) {
                    leftButton = option;
                }
            }
        }
    }

    /**
     * Resets the static state shared by all instances and drops the shared shortcut button.
     */
    public static void clears() {
        panel = null;
        firstGroupSize = 0;
        secondGroupSize = 0;
        readyCount = 0;
    }
}
