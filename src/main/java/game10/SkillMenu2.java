/*
 * Shows the player's skill list as a scrolling panel with section headers, and lets the player
 * upgrade a skill or assign it to a slot. refresh counts the skills into sections and resets the
 * scroller. paint, handleInput and updateScroll all place rows from the shared learnedEnd and
 * listEnd counters, so every skill row below a header shifts down by one row. A selection goes
 * through selectCurrent, which loads the skill's linked buttons into the soft keys or touch
 * buttons. handleAction receives button codes 0 to 5 from those buttons, dialogs and the slot
 * popup, and passes the requests to Dispatcher and Player.
 */
package game10;

public final class SkillMenu2 extends Component {

    /**
     * Skill under the cursor; it stays null while nothing or a locked skill (grade -1) is
     * selected, and most actions then do nothing.
     */
    private EquipItem selectedSkill;
    /**
     * Buttons drawn and polled in touch mode; setItems empties it in key mode, so nothing is drawn
     * there.
     */
    private ObjectList menuItems = new ObjectList();
    public static MenuButton skillMenuItem;
    private ChoiceDialog inputDialog;
    private DragScroller scrollPane;
    /**
     * Scrolls the selected skill's name sideways when it is wider than the text column.
     */
    private MarqueeScroll textInput = new MarqueeScroll(0);
    private Divider skillBar = new Divider();
    /**
     * Count of type 1, 2 and 4 skills; paint draws the unlocked header after row learnedEnd - 1.
     */
    private static int learnedEnd = 0;
    /**
     * Count of type 1 to 4 skills; the other-skills header follows row listEnd - 1.
     */
    private static int listEnd = 0;
    /**
     * Type 3 skills with grade >= 0 and rank 0, shown as the numerator of the unlocked header.
     */
    public static int unlockedCount;

    /**
     * The accept button is built for its code 0 and kept by no field here; the assign button (code
     * 3) is kept in skillMenuItem.
     */
    public SkillMenu2(String _description) {
        description = _description;
        new MenuButton(Strings.acceptLabel, 0, this);
        skillMenuItem = new MenuButton(Strings.assignLabel, 3, this);
        scrollPane = new DragScroller();
        super.layoutMode = 3;
        rowHeight = 32;
        if (largeLayout) {
            rowHeight = 36;
        }
        // The marquee width is the list width less the icon column, two paddings and 3 pixels,
        // which matches the text start at rowHeight + padding.
        textInput = new MarqueeScroll(areaWidth - (rowHeight + (padding * 2) + 3));
    }

    /**
     * Must run whenever Player.skills changes, because the section counters and the scroll range
     * come from its size and contents.
     */
    public final void refresh() {
        selectedSkill = null;
        // Content height covers one row per skill plus three header rows, less one screen, plus
        // padding; with 10 skills, rowHeight 32, areaHeight 200 and padding 4 this gives 11*32 -
        // 200 + 12 + 64 = 228.
        int _totalContentHeight = (Player.skills.size() + 1) * rowHeight - areaHeight + (padding * 3) + rowHeight * 2;
        scrollPane = new DragScroller(areaX, areaY, areaWidth, areaHeight, 0, 0, _totalContentHeight, true);
        // The scroll bar sits one padding to the right of the list and is as tall as the area less
        // two paddings.
        skillBar.setBounds(areaX + areaWidth + padding, areaY + padding / 2, areaHeight - padding * 2, -7967666);
        learnedEnd = 0;
        listEnd = 0;
        unlockedCount = 0;
        for (int _i = 0; _i < Player.skills.size(); _i++) {
            EquipItem _currentSkill;
            // Types 1, 4 and 2 count toward both counters, type 3 only toward listEnd, and any
            // other type toward neither.
            if ((_currentSkill = (EquipItem) Player.skills.get(_i)).type != 1 && _currentSkill.type != 4 && _currentSkill.type != 2) {
                if (_currentSkill.type == 3) {
                    if (_currentSkill.grade >= 0 && _currentSkill.rank == 0) {
                        unlockedCount++;
                    }
                } else {
                    continue;
                }
            } else {
                learnedEnd++;
            }
            listEnd++;
        }
        infoVisible = false;
        // Key mode always keeps a row selected, starting at the first; pointer mode starts with no
        // selection and no buttons.
        if (GameState2.isKeyMode()) {
            selectedIndex = 0;
            selectCurrent();
        } else {
            selectedIndex = -1;
            setItems((ObjectList) null);
        }
    }

    /**
     * Codes: 0 upgrade request, 1 send the upgrade, 2 ask to confirm a single upgrade, 3 open the
     * slot popup, 4 assign to a slot, 5 save the skill to slot 2.
     */
    public final void handleAction(int _action, int _value) {
        switch (_action) {
            case 0:
                if (selectedSkill == null) {
                    break;
                }
                // The skill's attackPower indexes Player.uniformSlots; once that slot is at
                // EquipItem.maxStack3 the upgrade is refused and the linked buttons are reloaded.
                if (Player.uniformSlots[selectedSkill.attackPower] >= EquipItem.maxStack3) {
                    GameState2.showMessage(Strings.maxLevelMessage);
                    menuItems = selectedSkill.getLinkedSkills();
                    break;
                } else if (Player.attackDamage > 1) {
                    inputDialog = GameState2.showInputDialog(Strings.amountPrompt, new MenuButton(Strings.submitLabel, 1, 0, this), true, Strings.acceptLabel);
                    GameState2.activeDialog = inputDialog;
                    break;
                } else if (Player.attackDamage == 1) {
                    handleAction(2, 0);
                    break;
                } else {
                    break;
                }
            case 1:
                if (selectedSkill == null) {
                    break;
                }
                // Value 0 comes from the amount dialog and value 1 from the confirm dialog, which
                // always sends 1.
                if (_value == 0) {
                    int _skillCount = 0;
                    try {
                        _skillCount = Integer.parseInt(inputDialog.input.getText());
                        // Negative or unparsable text becomes 1 while 0 passes through: "-3" and
                        // "abc" both send 1, "0" sends 0.
                        if (_skillCount < 0) {
                            _skillCount = 1;
                        }
                    } catch (Exception e01) {
                        _skillCount = 1;
                    }
                    // The cast to short keeps only the low 16 bits, so 70000 is sent as 4464.
                    Dispatcher.getInstance().requestUpgrade(selectedSkill.attackPower, (short) _skillCount);
                    GameState2.closeDialog();
                    break;
                } else {
                    Dispatcher.getInstance().requestUpgrade(selectedSkill.attackPower, (short) 1);
                    GameState2.closeDialog();
                    break;
                }
            case 2:
                // The accept button sends code 1 with value 1, which takes the single-upgrade
                // branch.
                GameState2.showConfirm(Strings.learnConfirmMessage, new MenuButton(Strings.acceptLabel, 1, 1, this), true);
                break;
            case 3:
                // Only skills with grade above 0 can be assigned.
                if (selectedSkill == null || selectedSkill.grade <= 0) {
                    break;
                }
                // Class 4 may not assign type 1 skills, and every other class may not assign type
                // 4 skills.
                if (selectedSkill != null && ((Config.characterClass == 4 && selectedSkill.type == 1) || (Config.characterClass != 4 && selectedSkill.type == 4))) {
                    GameState2.showMessage(Strings.wrongClassMessage);
                    break;
                } else {
                    ObjectList _skillSlotList = new ObjectList();
                    _skillSlotList.add(new MenuButton("SAVE SKILL", 5, this));
                    // Slots 0 to 4 are always offered, and slot 5 only in touch mode; each slot
                    // button sends code 4 with the slot number as its value.
                    for (int _slotNumber = 0; _slotNumber < 6; _slotNumber++) {
                        if (_slotNumber != 99 && (GameState2.touchMode || _slotNumber != 5)) {
                            Object _slotLabel = null;
                            if (GameState2.touchMode) {
                                _slotLabel = new MenuButton(new StringBuffer(String.valueOf(Strings.slotLabel)).append(" ").append(_slotNumber + 1).toString(), 4, _slotNumber, this);
                            } else if (Settings.showKeyNames) {
                                _slotLabel = new MenuButton(new StringBuffer(String.valueOf(Strings.slotLabel)).append(" ").append(Strings.slotKeyNames[_slotNumber]).toString(), 4, _slotNumber, this);
                            } else {
                                // Without key names the label uses the odd numbers 2n + 1, so
                                // slots 0 to 4 read 1, 3, 5, 7 and 9.
                                _slotLabel = new MenuButton(new StringBuffer(String.valueOf(Strings.slotLabel)).append(" ").append((_slotNumber << 1) + 1).toString(), 4, _slotNumber, this);
                            }
                            _skillSlotList.add((MenuButton) _slotLabel);
                        }
                    }
                    GameState2.popupMenu.open(_skillSlotList, 2, Strings.assignLabel);
                    break;
                }
            case 4:
                if (selectedSkill == null) {
                    break;
                }
                // The request carries the skill's id, attackPower, icon and whether it is type 2,
                // and -1 takes the short argument.
                ActionRequest _skillAction = new ActionRequest(selectedSkill.itemId, (short) -1);
                _skillAction.attackPower = selectedSkill.attackPower;
                _skillAction.iconId = selectedSkill.iconId;
                _skillAction.typeTwo = selectedSkill.type == 2;
                Player.equipItem(_value, _skillAction, null);
                // Sets ChatPanel2's cooldown to 100 after equipping.
                ChatPanel2.cooldown = 100;
                break;
            // Same request as code 4 but always to slot 2; it also copies the skill into
            // CommandActions' target fields.
            case 5:
                if (selectedSkill == null) {
                    break;
                }
                ActionRequest _actionRequest = new ActionRequest(selectedSkill.itemId, (short) -1);
                _actionRequest.attackPower = selectedSkill.attackPower;
                _actionRequest.iconId = selectedSkill.iconId;
                _actionRequest.typeTwo = selectedSkill.type == 2;
                Player.equipItem(2, _actionRequest, null);
                ChatPanel2.cooldown = 100;
                CommandActions.targetType = selectedSkill.itemId;
                CommandActions.targetX = selectedSkill.attackPower;
                CommandActions.targetY = selectedSkill.iconId;
                CommandActions.highlighted = selectedSkill.type == 2;
                break;
        }
    }

    /**
     * Rows are drawn in content coordinates through clipToList; the scroll bar, info popup,
     * buttons and the base class are drawn afterwards in screen space, and only while menu state 1
     * is active.
     */
    public final void paint(Painter _painter) {
        GameState2.resetGraphics(_painter);
        Assets.drawPanel(_painter, areaX, areaY, areaWidth, areaHeight - padding, (byte) 0, 4);
        clipToList(_painter);
        int _listX = padding;
        int _listY = 0 + 0;
        Assets.drawHeader(_painter, Strings.skillsHeader, _listX, _listY + rowHeight / 2 - 2, 0);
        _listY += rowHeight;
        // The selection outline is drawn before the headers and rows, as four one-pixel lines
        // around the selected row.
        if (selectedIndex >= 0 && selectedIndex < Player.skills.size() && MenuScreen2.isStateActive((byte) 1)) {
            Painter _outlinePainter = _painter;
            Component _outlineComponent = this;
            // Rows below each section header are shifted by one header row
            int _totalOutlineY = rowHeight;
            // Example: rowHeight 32, learnedEnd 3, listEnd 8, selectedIndex 5 puts the top at 32 +
            // 32 + 5*32 = 224.
            if (_outlineComponent.selectedIndex >= learnedEnd) {
                _totalOutlineY += _outlineComponent.rowHeight;
            }
            if (_outlineComponent.selectedIndex >= listEnd) {
                _totalOutlineY += _outlineComponent.rowHeight;
            }
            _outlinePainter.setColor(-330796);
            _outlinePainter.fillRect(_outlineComponent.padding / 2, _totalOutlineY + (_outlineComponent.selectedIndex * _outlineComponent.rowHeight), 1, _outlineComponent.rowHeight);
            _outlinePainter.fillRect((_outlineComponent.areaWidth - _outlineComponent.padding / 2) - 1, _totalOutlineY + (_outlineComponent.selectedIndex * _outlineComponent.rowHeight), 1, _outlineComponent.rowHeight);
            _outlinePainter.fillRect(_outlineComponent.padding / 2 + 1, (_totalOutlineY + (_outlineComponent.selectedIndex * _outlineComponent.rowHeight)) - 1, _outlineComponent.areaWidth - _outlineComponent.padding - 1, 1);
            _outlinePainter.fillRect(_outlineComponent.padding / 2 + 1, _totalOutlineY + (_outlineComponent.selectedIndex * _outlineComponent.rowHeight) + _outlineComponent.rowHeight, _outlineComponent.areaWidth - _outlineComponent.padding - 1, 1);
        }
        // With no skills in the first section the loop never reaches index learnedEnd - 1, so the
        // header is drawn here before any row; the same holds for listEnd below.
        if (learnedEnd == 0) {
            Assets.drawHeader(_painter, new StringBuffer(String.valueOf(Strings.unlockedHeader)).append(": ").append(unlockedCount).append("/").append(Player.tradeState).toString(), _listX, (_listY + rowHeight / 2) - 6, 0);
            _listY += rowHeight;
        }
        if (listEnd == 0) {
            Assets.drawHeader(_painter, Strings.otherSkillsHeader, _listX, (_listY + rowHeight / 2) - 6, 0);
            _listY += rowHeight;
        }
        String _skillName;
        int _skillIndex = 0;
        // Rows from three above the scroll row up to one past a screenful are drawn; the others only
        // advance _listY, so headers still land in place.
        int _firstVisible = scrollPane.position / rowHeight - 3;
        // Example: scroll position 320, rowHeight 32 and areaHeight 200 draw rows 7 through 7 + 2
        // + 6 = 15.
        int _lastVisible = _firstVisible + 2 + areaHeight / rowHeight;
        for (_skillIndex = 0; _skillIndex < Player.skills.size(); _skillIndex++) {
            if (_skillIndex >= _firstVisible && _skillIndex <= _lastVisible) {
                EquipItem _skillItem;
                _skillName = (_skillItem = (EquipItem) Player.skills.get(_skillIndex)).baseName;
                // Locked skills show a lock icon and a generic name instead of the skill's own
                // icon and name.
                if (_skillItem.grade == -1) {
                    Assets.lockIcon.drawFrame(3, _listX + rowHeight / 2, _listY + rowHeight / 2, 0, 3, _painter);
                    _skillName = Strings.lockedSkillName;
                } else {
                    _skillItem.drawItem(_painter, _listX + rowHeight / 2, _listY + rowHeight / 2);
                }
                // The max suffix is added to the skill's own name, so it is only reached by skills
                // that are not locked.
                if (_skillItem.grade == EquipItem.maxStack3) {
                    _skillName = new StringBuffer(String.valueOf(_skillItem.baseName)).append(Strings.maxSuffix).toString();
                }
                if (_skillItem.grade < 0) {
                    Fonts.dimFont.drawString(_painter, _skillName, _listX + rowHeight + padding, _listY + padding / 2 + 1, 0);
                } else if (selectedIndex == _skillIndex && MenuScreen2.isStateActive((byte) 1) && textInput.needsScroll) {
                    _painter.setClip(_listX + rowHeight + padding, _listY, textInput.visibleWidth - 1, rowHeight);
                    Fonts.normalFont.drawString(_painter, _skillName, (_listX + rowHeight + padding) - textInput.scrollOffset, _listY + padding / 2 + 1, 0);
                    clipToList(_painter);
                } else {
                    Fonts.normalFont.drawString(_painter, _skillName, _listX + rowHeight + padding, _listY + padding / 2 + 1, 0);
                }
                if (_skillItem.grade == -1) {
                    Fonts.hintFont.drawString(_painter, Strings.lockedSkillHint, _listX + rowHeight + padding, _listY + padding / 2 + GameState2.lineHeight + 1, 0);
                } else {
                    // The second line shows a rank label when rank is 1, else a level line for
                    // types 3 and 2, else a max text, numeric progress or a progress bar.
                    if (_skillItem.rank == 1) {
                        Object _rankLabel = null;
                        if (_skillItem.type == 1) {
                            _rankLabel = Strings.rankTextType1;
                        } else if (_skillItem.type == 3) {
                            _rankLabel = Strings.rankTextType3;
                        } else {
                            _rankLabel = Strings.rankTextOther;
                        }
                        Fonts.detailFont.drawString(_painter, (String) _rankLabel, _listX + rowHeight + padding, _listY + padding / 2 + GameState2.lineHeight + 1, 0);
                    } else if (_skillItem.type == 3 || _skillItem.type == 2) {
                        Fonts.detailFont.drawString(_painter, new StringBuffer(String.valueOf(Strings.levelLabel)).append(": ").append(_skillItem.grade).append(" ").append(_skillItem.getTypeName()).toString(), _listX + rowHeight + padding, _listY + padding / 2 + GameState2.lineHeight + 1, 0);
                    } else if (_skillItem.grade >= EquipItem.maxStack3) {
                        Fonts.detailFont.drawString(_painter, Strings.maxLevelText, _listX + rowHeight + padding, _listY + padding / 2 + GameState2.lineHeight + 1, 0);
                    } else if (GameState2.numericProgress) {
                        Fonts.detailFont.drawString(_painter, new StringBuffer(String.valueOf(Strings.levelLabel)).append(": ").append(_skillItem.grade).append("+").append(Item.formatValue(_skillItem.weight, (byte) 1)).toString(), _listX + rowHeight + padding, _listY + padding / 2 + GameState2.lineHeight + 1, 0);
                    } else {
                        Fonts.detailFont.drawString(_painter, new StringBuffer(String.valueOf(Strings.levelLabel)).append(": ").append(_skillItem.grade).toString(), _listX + rowHeight + padding, _listY + padding / 2 + GameState2.lineHeight + 1, 0);
                        // The weight is drawn as a bar out of 100 next to the level text.
                        ChatPanel2.drawProgressBar(_painter, (byte) 3, _skillItem.weight, 100, _listX + (rowHeight << 1), _listY + padding / 2 + GameState2.lineHeight + 1, 0, padding << 1, areaWidth / 2, 1, false, 0, false, 0);
                    }
                    // A positive flags value draws a partial overlay on the icon whose height
                    // grows with flags, up to the 22-pixel overlay.
                    if (_skillItem.flags > 0) {
                        int _flagHeight;
                        // flags / 5 below 20 gets +1, exactly 20 becomes 22, and above 20 is
                        // clamped to 22: flags 37 gives 8 rows, flags 100 gives 22.
                        if ((_flagHeight = _skillItem.flags / 5) < 20) {
                            _flagHeight++;
                        } else if (_flagHeight == 20) {
                            _flagHeight += 2;
                        } else {
                            _flagHeight = 22;
                        }
                        // The overlay is cut from its bottom (source y = 22 - height) so it fills
                        // upward from a fixed base under the icon.
                        _painter.drawRegion(Assets.progressOverlay, 0, 22 - _flagHeight, 22, _flagHeight, 0, _listX + rowHeight / 2, _listY + (rowHeight / 2) + 11, 33);
                    }
                }
            }
            _listY += rowHeight;
            // Rows outside the visible range still reach these checks, so headers keep their place
            // even when their rows are skipped.
            if (_skillIndex == learnedEnd - 1) {
                Assets.drawHeader(_painter, new StringBuffer(String.valueOf(Strings.unlockedHeader)).append(": ").append(unlockedCount).append("/").append(Player.tradeState).toString(), _listX, (_listY + rowHeight / 2) - 6, 0);
                _listY += rowHeight;
            }
            if (_skillIndex == listEnd - 1) {
                Assets.drawHeader(_painter, Strings.otherSkillsHeader, _listX, (_listY + rowHeight / 2) - 6, 0);
                _listY += rowHeight;
            }
        }
        GameState2.resetGraphics(_painter);
        // Drawn only while this menu's state is active; otherwise the base class paint is not
        // called either.
        if (MenuScreen2.isStateActive((byte) 1)) {
            if (scrollPane.maxOffset > 0) {
                skillBar.draw(_painter);
            }
            if (infoVisible && selectedSkill != null) {
                boolean _twoColumn = false;
                // Type 1 and 4 skills pass true to drawItemInfo.
                if (selectedSkill.type == 1 || selectedSkill.type == 4) {
                    _twoColumn = true;
                }
                drawItemInfo(_painter, selectedSkill, null, (byte) 0, infoX, super.infoY, _twoColumn, null, 0);
            }
            if (menuItems != null && GameState2.buttonsVisible()) {
                for (int _i = 0; _i < menuItems.size(); _i++) {
                    MenuButton _button;
                    (_button = (MenuButton) menuItems.get(_i)).drawAt(_painter, _button.x, _button.y);
                }
            }
            super.paint(_painter);
        }
    }

    /**
     * Clips to the panel interior and moves the origin to the list top less the scroll position,
     * so rows are drawn in content coordinates.
     */
    private void clipToList(Painter _painter) {
        GameState2.resetGraphics(_painter);
        _painter.setClip(areaX + 2, areaY + 1, areaWidth - 4, (areaHeight - 1) - padding - 1);
        _painter.translate(areaX, areaY);
        _painter.translate(0, -scrollPane.position);
    }

    /**
     * Runs every frame: advances the scroller, feeds its position to the scroll bar and steps the
     * name marquee.
     */
    public final void update() {
        int _oldScrollPosition = scrollPane.position;
        scrollPane.tick();
        skillBar.setScroll(scrollPane.position, scrollPane.maxOffset);
        // Info is hidden while the list moves or is dragged, and is rescheduled once it is still
        // with a skill selected.
        if (scrollPane.position != _oldScrollPosition || scrollPane.dragging) {
            infoVisible = false;
        } else if (selectedSkill != null) {
            scheduleInfo();
        }
        textInput.tickScroll();
    }

    /**
     * Keys 1 and 3 move the selection back and forward; keys 0 and 2 switch the menu to state 0.
     */
    public final void handleInput() {
        boolean _selectionChanged = false;
        if (GameState2.isKeyDown(1)) {
            selectedIndex--;
            GameState2.releaseKey(1);
            _selectionChanged = true;
        } else if (GameState2.isKeyDown(3)) {
            selectedIndex++;
            GameState2.releaseKey(3);
            _selectionChanged = true;
        }
        if (GameState2.isKeyDown(0) || GameState2.isKeyDown(2)) {
            MenuScreen2.setStateValue((byte) 0);
            GameState2.releaseKey(0);
            GameState2.releaseKey(2);
        }
        if (_selectionChanged) {
            // wrapIndex gets size - 1 as the highest index; a negative result clears the selected
            // skill.
            selectedIndex = Assets.wrapIndex(selectedIndex, Player.skills.size() - 1, false);
            if (selectedIndex >= 0) {
                if (GameState2.isKeyMode()) {
                    // Key mode centres the selected row: index 5, rowHeight 32, areaHeight 200 and
                    // learnedEnd 3 gives 7*32 - 100 + 32 = 156.
                    int _scrollTarget = (selectedIndex + 2) * rowHeight - areaHeight / 2;
                    if (selectedIndex >= learnedEnd) {
                        _scrollTarget += rowHeight;
                    }
                    if (selectedIndex >= listEnd) {
                        _scrollTarget += rowHeight;
                    }
                    scrollPane.setOffset(_scrollTarget);
                }
                selectCurrent();
                infoVisible = false;
            } else {
                selectedSkill = null;
            }
        }
        super.handleInput();
        updateSoftKeys();
    }

    /**
     * Maps a pointer click inside the list to a skill row; clicks on header rows are used up
     * without changing the selection.
     */
    public final void updateScroll() {
        scrollPane.updateY();
        if (GameState2.pointerClicked && Player.skills.size() > 0 && GameState2.isPointerInside(areaX, areaY, areaWidth, areaHeight)) {
            int _fullScrollTest;
            // Rows 0, learnedEnd + 1 and listEnd + 2 are section headers
            if ((_fullScrollTest = (GameState2.pointerY - areaY + scrollPane.position) / rowHeight) != 0 && _fullScrollTest != learnedEnd + 1 && _fullScrollTest != listEnd + 2) {
                // Row numbers past each header are shifted back by the headers above them: with
                // learnedEnd 3 and listEnd 8, row 5 becomes index 3 and row 11 becomes index 8.
                if (_fullScrollTest > listEnd + 1) {
                    _fullScrollTest -= 3;
                } else if (_fullScrollTest > learnedEnd) {
                    _fullScrollTest -= 2;
                } else {
                    _fullScrollTest--;
                }
                // Clicking the already selected row or a row past the last skill changes nothing.
                if (_fullScrollTest != selectedIndex && _fullScrollTest >= 0 && _fullScrollTest < Player.skills.size()) {
                    selectedIndex = _fullScrollTest;
                    selectCurrent();
                }
            }
            // The click is consumed whenever it lands inside the list, header row or not.
            GameState2.pointerClicked = false;
        }
        if (menuItems != null) {
            for (int _i = 0; _i < menuItems.size(); _i++) {
                MenuButton _button;
                (_button = (MenuButton) menuItems.get(_i)).updateInput();
            }
        }
        super.updateScroll();
    }

    /**
     * Shared by refresh, key navigation and pointer clicks to turn selectedIndex into
     * selectedSkill.
     */
    private void selectCurrent() {
        if (selectedIndex >= 0 && selectedIndex < Player.skills.size()) {
            EquipItem _skillToSelect;
            // A locked skill leaves nothing selected, and its buttons are not loaded.
            if ((_skillToSelect = (EquipItem) Player.skills.get(selectedIndex)).grade == -1) {
                selectedSkill = null;
                return;
            }
            // Buttons and marquee restart only when the selection actually changes, so clicking
            // the same row again keeps the marquee position.
            if (selectedSkill == null || selectedSkill != _skillToSelect) {
                selectedSkill = _skillToSelect;
                if (selectedSkill != null) {
                    setItems(selectedSkill.getLinkedSkills());
                }
                textInput.startScroll(_skillToSelect.baseName, Fonts.TextRenderer);
            }
        }
    }

    /**
     * Builds the description at the skill's panel width and shows it next to the selected row.
     */
    public final void drawSelectedInfo() {
        if (selectedSkill.grade == -1) {
            return;
        }
        if (selectedSkill != null) {
            selectedSkill.buildDescription(selectedSkill.panelWidth);
        }
        // The y offset counts only the top header row before the selected row, then subtracts the
        // scroll position and adds two paddings.
        showItemInfo(selectedSkill, areaX + Component.popupMarginX, areaY + ((selectedIndex + 1) * rowHeight - scrollPane.position + 1) + (padding << 1));
    }

    /**
     * Passing null clears both soft keys and all buttons.
     */
    private void setItems(ObjectList _menuItems) {
        ((Assets) this).rightSoftKey = null;
        ((Assets) this).leftSoftKey = null;
        // The old list is cleared before anything is installed.
        menuItems.clear();
        if (_menuItems == null) {
            return;
        }
        // Touch mode adopts the given list and lays out each button; the first two also become the
        // left and right buttons.
        if (GameState2.touchMode) {
            menuItems = _menuItems;
            for (int _i = 0; _i < menuItems.size(); _i++) {
                MenuButton _item;
                MenuButton _button = Assets.layoutButton(_item = (MenuButton) menuItems.get(_i), _i);
                if (_i == 0) {
                    ((Assets) this).leftButton = _button;
                }
                if (_i == 1) {
                    ((Assets) this).rightButton = _button;
                }
            }
        } else {
            // Key mode maps only the first two items to the soft keys and keeps none of them in
            // menuItems.
            for (int _i = 0; _i < _menuItems.size(); _i++) {
                MenuButton _item = (MenuButton) _menuItems.get(_i);
                if (_i == 0) {
                    ((Assets) this).leftSoftKey = _item;
                }
                if (_i == 1) {
                    ((Assets) this).rightSoftKey = _item;
                }
            }
        }
    }

    /**
     * Resets the static fields shared across instances, including the section counters read by
     * paint and the input handlers.
     */
    public static void clears() {
        skillMenuItem = null;
        learnedEnd = 0;
        listEnd = 0;
        unlockedCount = 0;
    }

    static {
        // Registers the class under id 83 before resetting its static state.
        Static.regClass(83);
        cinitclone();
    }

    public static void cinitclone() {
        learnedEnd = 0;
    }
}
