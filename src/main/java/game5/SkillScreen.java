/*
 * Shows the player's skills as a scrolling panel split into three groups with header rows, and
 * handles learning skills and binding them to shortcut slots. refreshList counts the groups into
 * static counters, and draw, handleInput and handleTouch all use those counters to convert between
 * list indices and screen rows, adding one row for each header passed. Key and touch selection
 * both go through selectItem, which fills the buttons or soft commands and starts the name
 * marquee. update advances the scroller and hides the details popup while it moves. handleCommand
 * chains commands: 0 learns through a prompt or a confirm that both lead to 1, and 3 opens a slot
 * menu whose entries issue 4 or 5.
 */
package game5;

public final class SkillScreen extends Align {
    /**
     * Skill whose commands are shown; null while nothing is selected or the selected row is locked
     * (level -1).
     */
    private SkillItem selectedUnit;
    /**
     * Buttons drawn and updated in touch mode; setMenuItems replaces it with the selected skill's
     * effect list.
     */
    private ObjectList menuItems = new ObjectList();
    /**
     * Command 3 (shortcut) item created by the constructor and cleared again by clears.
     */
    public static MenuItem cursorHolder;
    /**
     * Amount dialog opened by command 0; command 1 with param 0 reads its text field.
     */
    private InputDialog prompt;
    private DragScroller scroller;
    /**
     * Marquee for the selected name, sized in the constructor to the text area right of the icon.
     */
    private ScrollState cursor = new ScrollState(0);
    private BubbleRenderer scrollBar = new BubbleRenderer();
    /**
     * Count of skills of kind 1, 4 or 2; the first group header is drawn after this many rows.
     */
    private static int specialCount = 0;
    // Number of list entries up to the end of the second group
    private static int secondGroupEnd = 0;
    /**
     * Skills of kind 3 with level 0 or more and rarity 0, shown in the second header against
     * Player.limitedSkillMax.
     */
    public static int learnableCount;
    
    /**
     * The two MenuItems made here carry commands 0 (learn) and 3 (shortcut) back to handleCommand.
     */
    public SkillScreen(String title) {
        this.title = title;
        new MenuItem(Strings.learn, 0, this);
        cursorHolder = new MenuItem(Strings.shortcut, 3, this);
        scroller = new DragScroller();
        super.style = 3;
        rowHeight = 32;
        if (largeLayout) {
            rowHeight = 36;
        }
        // Marquee width is the panel width minus the icon cell, two paddings and 3 pixels, so only
        // the name area scrolls.
        cursor = new ScrollState(width - (rowHeight + (padding << 1) + 3));
    }
    
    /**
     * Must run before draw and input whenever Player.skills changes, since the header positions
     * depend on the counters rebuilt here.
     */
    public final void refreshList() {
        selectedUnit = null;
        // Scroll range covers every skill row, the top header (the +1) and the two group headers
        // (rowHeight << 1), plus padding, minus the view height; e.g. 10 skills, rowHeight 32,
        // height 300, padding 8 give 352 - 300 + 24 + 64 = 140.
        int contentHeight = (Player.skills.size() + 1) * rowHeight - height + padding * 3 + (rowHeight << 1);
        scroller = new DragScroller(left, top, width, height, 0, 0, contentHeight, true);
        scrollBar.setBounds(left + width + padding, top + padding / 2, height - (padding << 1), -7967666);
        // Counters are reset before recounting so repeated refreshes do not accumulate.
        specialCount = 0;
        secondGroupEnd = 0;
        learnableCount = 0;
        
        for (int index = 0; index < Player.skills.size(); ++index) {
            SkillItem skill;
            // Headers are later placed purely by these counts, not by each skill's own kind, so
            // rows land under the right header only if the list holds these kinds first and kind 3
            // next.
            if ((skill = (SkillItem) Player.skills.get(index)).kind == 1 || skill.kind == 4 || skill.kind == 2) {
                specialCount++;
                secondGroupEnd++;
            } else if (skill.kind == 3) {
                if (skill.level >= 0 && skill.rarity == 0) {
                    learnableCount++;
                }
                secondGroupEnd++;
            }
        }
        
        detailsVisible = false;
        
        // Key mode needs a current row to move from, so the first skill is selected; touch mode
        // starts with none and no commands.
        if (Game.isKeyMode()) {
            selectedIndex = 0;
            selectItem();
        } else {
            selectedIndex = -1;
            setMenuItems(null);
        }
    }
    
    /**
     * command picks the action and param carries the dialog path or slot number; unknown commands
     * do nothing.
     */
    public final void handleCommand(int command, int param) {
        switch (command) {
            case 0:
                if (selectedUnit != null) {
                    // At max level the dialog is never shown; the effect list is reassigned
                    // directly here, without rebuilding buttons through setMenuItems.
                    if (Player.skillLevels[selectedUnit.skillId] >= SkillItem.maxLevel) {
                        Game.showMessage(Strings.maxLevelReached);
                        menuItems = selectedUnit.getEffects2();
                        return;
                    }
                    
                    // With several points the player types an amount; with exactly one the confirm
                    // shortcut is used; with none nothing happens.
                    if (Player.skillPoints > 1) {
                        prompt = Game.showInputDialog(Strings.enterAmount, new MenuItem(Strings.ok, 1, 0, this), true, Strings.learn);
                        Game.activeDialog = prompt;
                        return;
                    }
                    
                    if (Player.skillPoints == 1) {
                        handleCommand(2, 0);
                        return;
                    }
                }
                break;
                
            // Reached from the amount dialog (param 0) or the confirm dialog (param 1); both send
            // the request and close the dialog.
            case 1:
                if (selectedUnit != null) {
                    if (param == 0) {
                        int amount;
                        try {
                            // A negative or unparsable amount becomes 1, while 0 is sent as typed;
                            // values above 32767 wrap when cast to short, e.g. 70000 becomes 4464.
                            if ((amount = Integer.parseInt(prompt.field.getText())) < 0) {
                                amount = 1;
                            }
                        } catch (Exception e) {
                            amount = 1;
                        }
                        
                        Network.instance().sendLearnSkill(selectedUnit.skillId, (short)amount);
                        Game.closeDialog();
                    } else {
                        Network.instance().sendLearnSkill(selectedUnit.skillId, (short)1);
                        Game.closeDialog();
                    }
                }
                break;
                
            // The confirm's OK issues command 1 with param 1, which learns exactly one level.
            case 2:
                Game.showConfirm(Strings.confirmLearn, new MenuItem(Strings.learn, 1, 1, this), true);
                return;
                
            // Only learned skills (level above 0) can be bound; locked and level-0 skills open no
            // menu.
            case 3:
                if (selectedUnit != null && selectedUnit.level > 0) {
                    // Class 4 may not bind kind 1 skills and every other class may not bind kind 4
                    // skills.
                    if (selectedUnit != null && (Config.playerClass == 4 && selectedUnit.kind == 1 || Config.playerClass != 4 && selectedUnit.kind == 4)) {
                        Game.showMessage(Strings.skillNotUsable);
                        return;
                    }
                    
                    ObjectList slotMenu = new ObjectList();
                    slotMenu.add(new MenuItem("SAVE SKILL", 5, this));
                    
                    // Slot 5 is offered only in touch mode, so key mode lists five slots.
                    for (int slot = 0; slot < 6; ++slot) {
                        if (slot != 99 && (Game.touchMode || slot != 5)) {
                            String label = null;
                            if (Game.touchMode) {
                                label = Strings.slot + " " + (slot + 1);
                            } else if (InputField.useKeyNames) {
                                label = Strings.slot + " " + Strings.slotKeys[slot];
                            } else {
                                // Without touch or key names the labels are odd numbers: slots 0
                                // to 4 read 1, 3, 5, 7, 9, e.g. slot 2 gives (2 << 1) + 1 = 5.
                                label = Strings.slot + " " + ((slot << 1) + 1);
                            }
                            
                            slotMenu.add(new MenuItem(label, 4, slot, this));
                        }
                    }
                    
                    Game.popupMenu.show(slotMenu, 2, Strings.shortcut);
                }
                return;
                
            // param is the slot chosen in the menu built by command 3.
            case 4:
                if (selectedUnit != null) {
                    GameWorld entry;
                    (entry = new GameWorld(selectedUnit.itemId, (short)-1)).skillId = selectedUnit.skillId;
                    entry.variant = selectedUnit.variant;
                    // Kind 2 skills are stored with the alternate flag so the shortcut keeps that
                    // distinction.
                    entry.alternate = selectedUnit.kind == 2;
                    Player.setShortcut(param, entry, null);
                    ClientState.refreshTimer = 100;
                }
                break;
                
            // Same binding as command 4 but always to slot 2, and it also copies the skill into
            // the Tutorial fields.
            case 5:
                if (selectedUnit != null) {
                    GameWorld entry;
                    (entry = new GameWorld(selectedUnit.itemId, (short)-1)).skillId = selectedUnit.skillId;
                    entry.variant = selectedUnit.variant;
                    entry.alternate = selectedUnit.kind == 2;
                    Player.setShortcut(2, entry, null);
                    ClientState.refreshTimer = 100;
                    Tutorial.targetId = selectedUnit.itemId;
                    Tutorial.posX = selectedUnit.skillId;
                    Tutorial.posY = selectedUnit.variant;
                    Tutorial.flagged = selectedUnit.kind == 2;
                }
        }
    }
    
    /**
     * Rows are drawn in content coordinates after drawFrame has clipped and shifted by the scroll
     * position; rowY walks down one rowHeight per skill and per header.
     */
    public final void draw(Painter painter) {
        Game.resetGraphics(painter);
        Assets.drawPanel(painter, left, top, width, height - padding, (byte)0, 4);
        drawFrame(painter);
        int rowX = padding;
        int rowY = 0;
        Assets.drawHeader(painter, Strings.skillsHeader, rowX, rowY + rowHeight / 2 - 2, 0);
        rowY += rowHeight;
        // The selection outline is drawn only for a valid index and while mode flag 1 is set, the
        // same flag that gates the popup and buttons below.
        if (selectedIndex >= 0 && selectedIndex < Player.skills.size() && NavigableScreen.isModeFlagSet((byte) 1)) {
            Painter outline = painter;
            Align screen = this;
            // Outline top is rowHeight for the top header plus one row per group header passed;
            // e.g. specialCount 2, secondGroupEnd 5, index 3, rowHeight 32 gives 64 + 96 = 160,
            // the same y the loop reaches for that row.
            int outlineY = rowHeight;
            // Skip the group headers above the selected row
            if (screen.selectedIndex >= specialCount) {
                outlineY += screen.rowHeight;
            }
            
            if (screen.selectedIndex >= secondGroupEnd) {
                outlineY += screen.rowHeight;
            }
            
            // Four one-pixel lines form the left, right, top and bottom edges of the row.
            outline.setColor(-330796);
            outline.fillRect(screen.padding / 2, outlineY + screen.selectedIndex * screen.rowHeight, 1, screen.rowHeight);
            outline.fillRect(screen.width - screen.padding / 2 - 1, outlineY + screen.selectedIndex * screen.rowHeight, 1, screen.rowHeight);
            outline.fillRect(screen.padding / 2 + 1, outlineY + screen.selectedIndex * screen.rowHeight - 1, screen.width - screen.padding - 1, 1);
            outline.fillRect(screen.padding / 2 + 1, outlineY + screen.selectedIndex * screen.rowHeight + screen.rowHeight, screen.width - screen.padding - 1, 1);
        }
        
        // Drawing culls rows outside a window three rows above the scroll position to one row past
        // the view; a skill past both headers sits three rows below its index.
        int firstVisible = scroller.position / rowHeight - 3;
        int lastVisible = height / rowHeight + 2 + firstVisible;
        // An empty group never matches index == count - 1 inside the loop, so its header is drawn
        // up front instead.
        if (specialCount == 0) {
            Assets.drawHeader(painter, Strings.limitedSkillsHeader + ": " + learnableCount + "/" + Player.limitedSkillMax, rowX, rowY + rowHeight / 2 - 6, 0);
            rowY += rowHeight;
        }
        
        if (secondGroupEnd == 0) {
            Assets.drawHeader(painter, Strings.otherSkillsHeader, rowX, rowY + rowHeight / 2 - 6, 0);
            rowY += rowHeight;
        }
        
        for (int index = 0; index < Player.skills.size(); ++index) {
            if (index >= firstVisible && index <= lastVisible) {
                SkillItem skill;
                String name = (skill = (SkillItem) Player.skills.get(index)).baseName;
                // Locked skills get a fixed placeholder icon and name instead of their own.
                if (skill.level == -1) {
                    Assets.icons.drawFrame(3, rowX + rowHeight / 2, rowY + rowHeight / 2, 0, 3, painter);
                    name = Strings.lockedName;
                } else {
                    skill.drawIcon(painter, rowX + rowHeight / 2, rowY + rowHeight / 2);
                }
                
                if (skill.level == SkillItem.maxLevel) {
                    name = skill.baseName + Strings.maxSuffix;
                }
                
                if (skill.level < 0) {
                    Fonts.disabled.drawString(painter, name, rowX + rowHeight + padding, rowY + padding / 2 + 1, 0);
                } else if (selectedIndex == index && NavigableScreen.isModeFlagSet((byte) 1) && cursor.scrolling) {
                    painter.setClip(rowX + rowHeight + padding, rowY, cursor.viewWidth - 1, rowHeight);
                    Fonts.normal.drawString(painter, name, rowX + rowHeight + padding - cursor.offset, rowY + padding / 2 + 1, 0);
                    // Re-applies the panel clip and scroll translation replaced by the narrow name
                    // clip above.
                    drawFrame(painter);
                } else {
                    Fonts.normal.drawString(painter, name, rowX + rowHeight + padding, rowY + padding / 2 + 1, 0);
                }
                
                if (skill.level == -1) {
                    Fonts.hint.drawString(painter, Strings.lockedHint, rowX + rowHeight + padding, rowY + padding / 2 + Game.lineHeight + 1, 0);
                } else {
                    // Second text line: locked hint, a kind label for rarity 1, a level line, or
                    // level plus type name for kinds 3 and 2.
                    if (skill.rarity == 1) {
                        name = null;
                        if (skill.kind == 1) {
                            name = Strings.statusKind1;
                        } else if (skill.kind == 3) {
                            name = Strings.statusKind3;
                        } else {
                            name = Strings.statusOther;
                        }
                        
                        Fonts.small.drawString(painter, name, rowX + rowHeight + padding, rowY + padding / 2 + Game.lineHeight + 1, 0);
                    } else if (skill.kind != 3 && skill.kind != 2) {
                        if (skill.level >= SkillItem.maxLevel) {
                            Fonts.small.drawString(painter, Strings.maxLevelText, rowX + rowHeight + padding, rowY + padding / 2 + Game.lineHeight + 1, 0);
                        } else if (Game.detailedStats) {
                            Fonts.small.drawString(painter, Strings.level + ": " + skill.level + "+" + Item.formatValue(skill.magic, (byte)1), rowX + rowHeight + padding, rowY + padding / 2 + Game.lineHeight + 1, 0);
                        } else {
                            Fonts.small.drawString(painter, Strings.level + ": " + skill.level, rowX + rowHeight + padding, rowY + padding / 2 + Game.lineHeight + 1, 0);
                            // magic is drawn as a bar against a maximum of 100 next to the plain
                            // level text.
                            ClientState.drawBar(painter, (byte)3, skill.magic, 100, rowX + (rowHeight << 1), rowY + padding / 2 + Game.lineHeight + 1, 0, padding << 1, width / 2, 1, false, 0, false, 0);
                        }
                    } else {
                        Fonts.small.drawString(painter, Strings.level + ": " + skill.level + " " + skill.getTypeName(), rowX + rowHeight + padding, rowY + padding / 2 + Game.lineHeight + 1, 0);
                    }
                    
                    // Overlay height steps with progress: fill = progress / 5, plus 1 below 20,
                    // else 22; e.g. 50 gives 11 pixels, 4 gives 1, and 100 or more gives the full
                    // 22.
                    if (skill.progress > 0) {
                        int fill;
                        if ((fill = skill.progress / 5) < 20) {
                            fill++;
                        } else if (fill == 20) {
                            fill += 2;
                        } else {
                            fill = 22;
                        }
                        
                        // Copies the bottom fill rows of the 22-pixel overlay onto the icon.
                        painter.drawRegion(Assets.progressOverlay, 0, 22 - fill, 22, fill, 0, rowX + rowHeight / 2, rowY + rowHeight / 2 + 11, 33);
                    }
                }
            }
            
            rowY += rowHeight;
            // Group headers follow the last row of each group and push every later row down by one
            // row.
            if (index == specialCount - 1) {
                Assets.drawHeader(painter, Strings.limitedSkillsHeader + ": " + learnableCount + "/" + Player.limitedSkillMax, rowX, rowY + rowHeight / 2 - 6, 0);
                rowY += rowHeight;
            }
            
            if (index == secondGroupEnd - 1) {
                Assets.drawHeader(painter, Strings.otherSkillsHeader, rowX, rowY + rowHeight / 2 - 6, 0);
                rowY += rowHeight;
            }
        }
        
        Game.resetGraphics(painter);
        // Scroll bar, details, buttons and the base class's drawing are only shown while mode flag
        // 1 is set.
        if (NavigableScreen.isModeFlagSet((byte) 1)) {
            if (scroller.maxOffset > 0) {
                scrollBar.draw(painter);
            }
            
            if (detailsVisible && selectedUnit != null) {
                boolean activeKind = false;
                if (selectedUnit.kind == 1 || selectedUnit.kind == 4) {
                    activeKind = true;
                }
                
                drawDetails(painter, selectedUnit, null, (byte)0, detailX, super.detailY, activeKind, null, 0);
            }
            
            // Buttons are rendered at their own stored positions, outside the scrolled and clipped
            // rows.
            if (menuItems != null && Game.showsButtons()) {
                for (int i = 0; i < menuItems.size(); ++i) {
                    MenuItem item;
                    (item = (MenuItem) menuItems.get(i)).render(painter, item.posX, item.posY);
                }
            }
            
            super.draw(painter);
        }
    }
    
    /**
     * Leaves the painter clipped to the panel interior and translated so y = 0 is the top of the
     * content scrolled by scroller.position.
     */
    private void drawFrame(Painter painter) {
        Game.resetGraphics(painter);
        painter.setClip(left + 2, top + 1, width - 4, height - 1 - padding - 1);
        painter.translate(left, top);
        painter.translate(0, -scroller.position);
    }
    
    /**
     * Runs once per tick: moves the scroller, syncs the scroll bar, handles the details popup and
     * advances the marquee.
     */
    public final void update() {
        int previousPosition = scroller.position;
        scroller.step();
        scrollBar.setPosition(scroller.position, scroller.maxOffset);
        // Details are hidden while the list moves and only refreshed once it has stopped.
        if (scroller.position != previousPosition || scroller.dragging) {
            detailsVisible = false;
        } else if (selectedUnit != null) {
            updateDetails();
        }
        
        cursor.tickScroll();
    }
    
    /**
     * Up and down keys are released after reading, so each press moves the selection by exactly
     * one row.
     */
    public final void handleInput() {
        boolean moved = false;
        if (Game.isKeyPressed(1)) {
            selectedIndex--;
            Game.releaseKey(1);
            moved = true;
        } else if (Game.isKeyPressed(3)) {
            selectedIndex++;
            Game.releaseKey(3);
            moved = true;
        }
        
        // Keys 0 and 2 are consumed here and only change the mode flag, without moving the
        // selection.
        if (Game.isKeyPressed(0) || Game.isKeyPressed(2)) {
            NavigableScreen.setModeFlag((byte)0);
            Game.releaseKey(0);
            Game.releaseKey(2);
        }
        
        if (moved) {
            // The index is bounded by the last skill through Assets.limitIndex before anything
            // reads the list.
            selectedIndex = Assets.limitIndex(selectedIndex, Player.skills.size() - 1, false);
            if (selectedIndex >= 0) {
                if (Game.isKeyMode()) {
                    // Places the lower edge of the selected row at mid-view, counting the top
                    // header and any group headers passed; e.g. index 3, rowHeight 32, height 300,
                    // specialCount 2 gives 5 * 32 - 150 + 32 = 42.
                    int targetOffset = (selectedIndex + 2) * rowHeight - height / 2;
                    if (selectedIndex >= specialCount) {
                        targetOffset += rowHeight;
                    }
                    
                    if (selectedIndex >= secondGroupEnd) {
                        targetOffset += rowHeight;
                    }
                    
                    scroller.setOffset(targetOffset);
                }
                
                selectItem();
                detailsVisible = false;
            } else {
                selectedUnit = null;
            }
        }
        
        super.handleInput();
        updateCommands();
    }
    
    /**
     * Maps a tap to a skill by converting the screen y to a content row and subtracting the header
     * rows above it.
     */
    public final void handleTouch() {
        scroller.trackTouch();
        int row;
        if (Game.touchPending && Player.skills.size() > 0 && Game.isTouchIn(left, top, width, height)) {
            // Adding scroller.position turns the screen y into a content y, so the result counts
            // header rows as well as skills.
            row = (Game.touchY - top + scroller.position) / rowHeight;
            // Header rows sit at 0, specialCount + 1 and secondGroupEnd + 2
            if (row != 0 && row != specialCount + 1 && row != secondGroupEnd + 2) {
                // With specialCount 2 and secondGroupEnd 5, headers are rows 0, 3 and 7: row 2
                // becomes index 1, row 4 becomes index 2 and row 8 becomes index 5.
                if (row > secondGroupEnd + 1) {
                    row -= 3;
                } else if (row > specialCount) {
                    row -= 2;
                } else {
                    row--;
                }
                
                if (row != selectedIndex && row >= 0 && row < Player.skills.size()) {
                    selectedIndex = row;
                    selectItem();
                }
            }
            
            // The touch is consumed even when it lands on a header or outside the list.
            Game.touchPending = false;
        }
        
        if (menuItems != null) {
            for (row = 0; row < menuItems.size(); ++row) {
                ((MenuItem) menuItems.get(row)).update();
            }
        }
        
        super.handleTouch();
    }
    
    /**
     * Selecting a locked row clears selectedUnit but keeps the previous commands; reselecting the
     * same skill neither rebuilds commands nor restarts the marquee.
     */
    private void selectItem() {
        if (selectedIndex >= 0 && selectedIndex < Player.skills.size()) {
            SkillItem skill;
            if ((skill = (SkillItem) Player.skills.get(selectedIndex)).level == -1) {
                selectedUnit = null;
            } else if (selectedUnit == null || selectedUnit != skill) {
                selectedUnit = skill;
                if (selectedUnit != null) {
                    setMenuItems(selectedUnit.getEffects2());
                }
                
                cursor.startScroll(skill.baseName, Fonts.TextRenderer);
            }
        }
    }
    
    public final void drawSelectedInfo() {
        if (selectedUnit.level != -1) {
            if (selectedUnit != null) {
                selectedUnit.buildTooltip(selectedUnit.description);
            }
            
            // Popup y is the row position for selectedIndex minus the scroll position, offset by
            // padding.
            openDetails(selectedUnit, left + Align.popupOffset, top + (selectedIndex + 1) * rowHeight - scroller.position + 1 + (padding << 1));
        }
    }
    
    /**
     * Touch mode adopts the list and builds buttons from it; key mode maps only the first two
     * items to soft commands. null just clears everything.
     */
    private void setMenuItems(ObjectList items) {
        ((Assets) this).secondCommand = null;
        ((Assets) this).firstCommand = null;
        menuItems.clear();
        if (items == null) {
            return;
        }
        
        // makeButton runs for every item but only the first two buttons are kept in firstButton
        // and secondButton.
        if (Game.touchMode) {
            menuItems = items;
            
            for (int i = 0; i < menuItems.size(); ++i) {
                MenuItem button = Assets.makeButton((MenuItem) menuItems.get(i), i);
                if (i == 0) {
                    ((Assets) this).firstButton = button;
                }
                
                if (i == 1) {
                    ((Assets) this).secondButton = button;
                }
            }
        } else {
            for (int i = 0; i < items.size(); ++i) {
                MenuItem item = (MenuItem) items.get(i);
                if (i == 0) {
                    ((Assets) this).firstCommand = item;
                }
                
                if (i == 1) {
                    ((Assets) this).secondCommand = item;
                }
            }
        }
    }
    
    /**
     * Resets all the static state so a new screen starts with no counts and no shortcut item.
     */
    public static void clears() {
        cursorHolder = null;
        specialCount = 0;
        secondGroupEnd = 0;
        learnableCount = 0;
    }
    
    static {
        // The static initializer registers the class with id 83 and resets specialCount.
        Static.regClass(83);
        cinitclone();
    }

    public static void cinitclone() {
        specialCount = 0;
    }
}
