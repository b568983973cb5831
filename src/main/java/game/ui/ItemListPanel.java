/*
 * Keeps a selected index and a selected item in step over an item list that setItems supplies.
 * Keys (handleInput) and pointer taps (updateFrame) move the index, and selectItem clamps it,
 * picks the item, builds its level-0 stat diff into actions and, in mode 3, lays out the
 * buy/sell/use buttons. While an item stays selected, each update tick advances the blink counter,
 * and after five ticks showPopup places the info popup that paint then draws. Button commands
 * arrive in handleAction, which sends a Network2 request or toggles the comparison level held in
 * the shared InventoryTab.diffLevel.
 */
package game.ui;

/**
 * Scrollable list of GameItems with slot selection, mode-dependent action
 * buttons and a stat-comparison popup for the selected item.
 *
 * 可滚动的物品列表, 支持格子选择, 随模式变化的操作按钮, 以及选中物品的
 * 属性对比弹层.
 */
public final class ItemListPanel extends Panel4 {
    /* The displayed item collection. 显示的物品集合. */
    private ObjectList items;
    /* Scroll controller for the list. 列表的滚动控制器. */
    private ScrollController scroll;
    /* Currently selected item. 当前选中的物品. */
    private GameItem selected;
    /* Action buttons for the selected slot. 选中格子的操作按钮. */
    private ObjectList widgets;
    /* Stat rows shown in the comparison popup. 对比弹层中展示的属性行. */
    private ObjectList actions;
    /* Generic action buttons. 通用操作按钮. */
    private Button leftButton;
    private Button rightButton;
    private Button sellButton;
    private Button buyButton;
    private Button emptyButton;
    private Button useButton;
    /* Popup button toggled over the comparison panel. 叠加在对比面板上的弹层按钮. */
    private Button popup;
    /* Owning tab screen. 所属标签屏幕. */
    private TabScreen owner;

    public ItemListPanel(String title, ObjectList itemList, TabScreen owner, byte iconMode) {
        widgets = new ObjectList();
        actions = new ObjectList();
        this.owner = owner;
        this.name = title;
        this.items = null;
        this.mode = iconMode;
        // Modes 0 to 6 map to icon indices 9, 10, 11, 7, 0, 12, 13, so mode 3 gets icon 7; any
        // other mode keeps the inherited iconIndex.
        this.iconIndex = this.mode == 0 ? 9 : this.mode == 1 ? 10 : this.mode == 2 ? 11 : this.mode == 3 ? 7 : this.mode == 4 ? 0 : this.mode == 5 ? 12 : this.mode == 6 ? 13 : this.iconIndex;
        slotSize = 28;
        if (this.largeSlots) {
            slotSize = 32;
        }
        rowHeight = 44;
        // items was set to null just above, so this is 0 * rowHeight - height + 3 * inset; with
        // height 200 and inset 8 that is -176, and setItems recomputes the range once a list
        // arrives.
        int contentHeight = (items == null ? 0 : items.size()) * rowHeight - this.height + inset * 3;
        // The controller takes x as it stands before the recentring below; setItems later builds a
        // fresh controller from the updated x.
        this.scroll = new ScrollController(this.x, this.y, this.width, this.height, 0, 0, contentHeight, true);
        // Centres the panel in the owner's view, 10 px to the right: originX 0, viewWidth 240,
        // width 200 gives 0 + 120 - 100 + 10 = 30.
        this.x = owner.originX + viewWidth / 2 - this.width / 2 + 10;
        refresh();
        buildWidgets();
    }

    /** Build the top-level action buttons (rebuilt on data updates). 构建顶层操作按钮(数据更新时重建). */
    private void buildWidgets() {
        // The popup button carries command 8, so pressing it runs the level toggle in
        // handleAction.
        popup = new Button(Strings.labelPopup, 8, this);
        widgets.clear();
        // With no list, the only button is Empty (command 2), and it becomes the sole navigation
        // target.
        if (items == null) {
            emptyButton = new Button(Strings.labelEmpty, 2, this);
            placeWidget(emptyButton, 0);
            widgets.add(emptyButton);
            if (!GameState.keyboardMode)
                navFirst = emptyButton;
            navLast = emptyButton;
            return;
        }
        // Mode 3 creates buy (3), sell (6) and use (5) but adds none to widgets; layoutButtons
        // adds them once an item is selected, and sell and use share placement slot 1.
        if (this.mode == 3) {
            buyButton = new Button(Strings.labelBuy, 3, this);
            placeWidget(buyButton, 0);
            sellButton = new Button(Strings.labelSell, 6, this);
            placeWidget(sellButton, 1);
            useButton = new Button(Strings.labelUse, 5, this);
            placeWidget(useButton, 1);
            return;
        }
        leftButton = new Button(Strings.labelLeft, 0, this);
        placeWidget(leftButton, 0);
        rightButton = new Button(Strings.labelRight, 1, this);
        placeWidget(rightButton, 1);
        widgets.add(leftButton);
        widgets.add(rightButton);
        if (!GameState.keyboardMode) {
            navLeft = rightButton;
            navFirst = leftButton;
        }
        navRight = rightButton;
        navLast = leftButton;
    }

    /**
     * Dispatch a button command. Command 8 switches the stat comparison
     * between the template's level and level 0.
     *
     * 派发按钮命令. 命令 8 在模板等级与 0 级之间切换属性对比.
     */
    public final void handleAction(int code, int data) {
        // Maps commands to request opcodes: 0 to 0, 1 to 8, 2 to 9, 3 to 5, 4 to 7, 5 to 6, and 6
        // to 11 for type-3 items only. Commands that need a selected item do nothing when none is
        // selected, and commands 1 and 2 send zero for id and type.
        switch (code) {
            case 0:
                if (selected == null)
                    break;
                Network2.getInstance().send((byte) 0, this.mode, this.selected.iconId, this.selected.itemType, (short) 1);
                break;
            case 1:
                Network2.getInstance().send((byte) 8, this.mode, (short) 0, (byte) 0, (short) 1);
                break;
            case 2:
                Network2.getInstance().send((byte) 9, this.mode, (short) 0, (byte) 0, (short) 1);
                break;
            case 3:
                if (this.selected == null)
                    break;
                Network2.getInstance().send((byte) 5, this.mode, this.selected.iconId, this.selected.itemType, (short) 1);
                break;
            case 4:
                if (this.selected == null)
                    break;
                Network2.getInstance().send((byte) 7, this.mode, this.selected.iconId, this.selected.itemType, (short) 1);
                break;
            case 5:
                if (this.selected == null)
                    break;
                Network2.getInstance().send((byte) 6, this.mode, this.selected.iconId, this.selected.itemType, (short) 1);
                break;
            case 6:
                if (this.selected == null)
                    break;
                if (this.selected.itemType == 3) {
                    Network2.getInstance().send((byte) 11, this.mode, this.selected.iconId, this.selected.itemType, (short) 1);
                    break;
                }
                GameState.showMessage(Strings.messageNotUpgradable);
                break;
            case 8:
                if (selected != null) {
                    // The template is looked up by baseId as a string key and dereferenced without
                    // a check, so the table must hold an entry for it.
                    GameItem template = (GameItem) ((Enemy) GameScreen.gameState).itemTable.get(String.valueOf(selected.baseId));
                    // With the selected item at +2 and the template at +5, data 0 compares at
                    // level 5 and relabels the button "  +2" with value 1; data 1 returns to level
                    // 0 and shows "  +5" with value 0.
                    if (data == 0) {
                        InventoryTab.diffLevel = template.plusLevel;
                        actions = GameItem.diffStatsAtLevel(selected, InventoryTab.diffLevel);
                        popup.label = "  +" + selected.plusLevel;
                        popup.value = 1;
                    } else if (data == 1) {
                        InventoryTab.diffLevel = 0;
                        actions = GameItem.diffStats(selected);
                        popup.label = "  +" + template.plusLevel;
                        popup.value = 0;
                    }
                }
                break;
        }
    }

    /** Rebuild widgets and (in touch mode) auto-select the first slot. 重建按钮, 触摸模式下自动选中首格. */
    public final void refresh() {
        buildWidgets();
        if (GameState.isTouchMode()) {
            selectedIndex = 0;
            selectItem();
        } else {
            // -1 matches no row, so paint draws no highlight, while selected keeps its earlier
            // item.
            selectedIndex = -1;
        }
    }

    /**
     * Render the panel: frame, the slot rows (icon, name, quantity, weight,
     * rarity/durability), the selection box, and the stat-comparison popup.
     * A null item list renders the empty-state message instead.
     *
     * 渲染部件：边框, 格子行(图标, 名称, 数量, 重量, 稀有度/耐久), 选中框,
     * 以及属性对比弹层. 物品列表为 null 时改为渲染空状态提示.
     */
    public final void paint(ScreenCanvas canvas) {
        GameState.resetCanvas(canvas);
        drawFrame(canvas, x, y, width, (height - inset), (byte) 0, 4);
        int padding = inset;
        // Buttons are drawn only while the game is active and either sub index 1 is set or
        // keyboard mode is on.
        if (widgets != null && GameState.isActive() && (BaseScreen.isSubIndexOne((byte) 1) || GameState.keyboardMode)) {
            for (int w = 0; w < widgets.size(); ++w) {
                ((Button) widgets.get(w)).drawAt(canvas, ((Button) widgets.get(w)).posX, ((Button) widgets.get(w)).posY);
            }
        }
        if (items != null) {
            GameState.resetCanvas(canvas);
            canvas.setClipRect(x + 2, y + 1, width - 4, (height - 1) - inset - 1);
            canvas.translate(x, y);
            // Shifting by -scroll.position lets the rows be drawn at content coordinates.
            canvas.translate(0, -scroll.position);
            // Draws only a window of rows, from one above the first visible row to three past a
            // screenful: position 100, rowHeight 44 and height 200 give first 1 and last 8.
            // Out-of-range rows are skipped, but rowY still advances for them.
            int first = scroll.position / rowHeight - 1;
            int last = (height / rowHeight) + 3 + first;
            int rowY = padding + rowHeight * first;
            for (int row = first; row < last; ++row) {
                if (row >= 0 && row < this.items.size()) {
                    canvas.setColor(-2701384);
                    canvas.drawRect(2, rowY + 1, (width - 5), rowHeight - 2);
                    if (this.selectedIndex == row && BaseScreen.isSubIndexOne((byte) 1)) {
                        canvas.setColor(-1);
                        canvas.drawRect(3, (rowY + 2), (width - 7), rowHeight - 4);
                    }
                    GameItem item = (GameItem) this.items.get(row);
                    item.drawItem(canvas, 2 + slotSize / 2, (rowY + slotSize / 2 + 1), slotSize);
                    // Type-3 items show only their name; others show "stars x name", and type 4
                    // with itemId 0 adds "M" to the count.
                    if (item.itemType == 3) {
                        BasePacketHandler.fontFor(item.slotGroup).draw(canvas, item.name, 2 + slotSize + 2, rowY + slotSize / 2 - 3, 0);
                    } else {
                        String count = String.valueOf(item.stars);
                        if (item.itemType == 4 && item.itemId == 0) {
                            count = new StringBuffer().append(count).append("M").toString();
                        }
                        BasePacketHandler.fontFor(item.slotGroup).draw(canvas, new StringBuffer().append(count).append(" x ").append(item.name).toString(), 2 + slotSize + 2, rowY + slotSize / 2 - 3, 0);
                    }
                    StringBuffer sb = new StringBuffer(String.valueOf(Strings.labelWeight)).append(" ");
                    long weight = (long) item.rank;
                    Fonts.textFont.draw(canvas, sb.append(BasePacketHandler.formatLong(weight)).toString(), 2 + inset, rowY + slotSize, 0);
                    // Outside mode 3, or for flag 1, the durability status is drawn; otherwise
                    // extraFlag indexes rarityNames, and an out-of-range flag draws nothing.
                    if (this.mode != 3 || item.extraFlag == 1) {
                        item.durabilityState.drawStatus(canvas, Fonts.smallFont, 2 + width - 32, rowY + slotSize, 0);
                    } else if (item.extraFlag >= 0 && item.extraFlag < Strings.rarityNames.length) {
                        Fonts.textFont.draw(canvas, Strings.rarityNames[item.extraFlag], 2 + width - 6, rowY + slotSize, 1);
                    }
                }
                rowY += rowHeight;
            }
            GameState.resetCanvas(canvas);
            // Drawn after the reset, so the info panel uses screen coordinates, and only once the
            // blink delay has marked the popup ready.
            if (popupReady && BaseScreen.isSubIndexOne((byte) 1) && selected != null) {
                drawInfoPanel(canvas, selected, actions, (byte) 0, this.posX, this.posY, false, null, InventoryTab.diffLevel);
                if (popup != null) {
                    popup.drawWithBox(canvas, this.popup.posX, this.popup.posY);
                }
            }
        } else {
            Fonts.emptyFont.draw(canvas, Strings.labelNoItems, 2 + width / 2, padding + slotSize + 2, 2);
            GameState.resetCanvas(canvas);
        }
        // The chat box is drawn whether or not a list exists.
        ChatBox.draw(canvas, GameView.halfWidth - ChatBox.frameWidth / 2, 0 + GameScreen.footerOffset, false, 0);
    }

    /** Advance durability animation and blink/popup timers. 推进耐久动画与闪烁/弹层计时. */
    public final void update() {
        if (items != null)
            for (int i = 0; i < items.size(); ++i) {
                ((GameItem) items.get(i)).durabilityState.updateDragY();
                // Once an item with flag 1 has its durability status height down to 0, its flag
                // becomes 3, which mode 3 draws as rarity and lays out with buy.
                if (((GameItem) items.get(i)).durabilityState.height <= 0 && ((GameItem) items.get(i)).extraFlag == 1)
                    ((GameItem) items.get(i)).extraFlag = 3;
            }

        scroll.applyMomentum();
        if (selected != null) {
            tickBlink();
            // An item that turns selectable is dropped and reselected from the current index,
            // which rebuilds its stat diff and buttons.
            if (selected.isSelectable) {
                selected = null;
                selectItem();
            }
        }
    }

    public final void tickBlink() {
        // The counter is cleared on every tick while the popup shows, so after popupReady is reset
        // the popup returns five ticks later.
        if (!popupReady) {
            blinkTicks++;
            if (blinkTicks >= 5) {
                popupReady = true;
                showPopup();
            }
        } else {
            blinkTicks = 0;
        }
    }

    /**
     * Key input: keys 0 and 2 reset the sub-focus; keys 1 and 3 move the
     * selection and select the new slot.
     *
     * 按键输入：0 和 2 键重置子焦点; 1 和 3 键移动选择并选定新格子.
     */
    public final void handleInput() {
        if (GameState.isKeyDown(0) || GameState.isKeyDown(2)) {
            BaseScreen.setSubIndex((byte) 0);
            GameState.consumeKey(0);
            GameState.consumeKey(2);
        }
        boolean navigated = false;
        int lastSelected = selectedIndex;
        // Only one move is taken per call, and key 1 wins over key 3.
        if (GameState.isKeyDown(1)) {
            --selectedIndex;
            GameState.consumeKey(1);
            navigated = true;
        } else if (GameState.isKeyDown(3)) {
            ++selectedIndex;
            GameState.consumeKey(3);
            navigated = true;
        }
        if (items == null) {
            selectedIndex = -1;
        } else if (navigated) {
            // If clamping brings the index back to its previous value, nothing is reselected.
            selectedIndex = clampIndex(selectedIndex, items.size() - 1, false);
            if (lastSelected != selectedIndex && selectedIndex >= 0) {
                if (GameState.isTouchMode()) {
                    // Scrolls the selected row to about mid-view: index 3, rowHeight 44 and height
                    // 200 give 132 - 100 + 22 = 54; index 0 gets no half-row added.
                    int scrollTo = selectedIndex * rowHeight - height / 2;
                    if (selectedIndex > 0) {
                        scrollTo += rowHeight / 2;
                    }
                    scroll.setOffset(scrollTo);
                }
                selectItem();
                popupReady = false;
            }
        }
        super.handleInput();
        refreshLayout();
    }

    /** Handle scroll drag, slot taps and button input. 处理滚动拖动, 点选格子与按钮输入. */
    public final void updateFrame() {
        scroll.updateDragY();
        if (GameState.pointerPressed && items != null && items.size() > 0 && GameState.isPointerIn(x, y, width, height)) {
            // Maps the pointer to a row: pointerY 150, y 40, inset 8 and scroll 44 give (150 - 40
            // - 8 + 44) / 44 = 3. Tapping the selected row again only reassigns the index, so the
            // popup timer is not restarted.
            int clickedIndex = (GameState.pointerY - y - inset + scroll.position) / rowHeight;
            if (clickedIndex == selectedIndex) {
                selectedIndex = clickedIndex;
            } else {
                selectedIndex = clickedIndex;
                selectItem();
            }
            // The press is cleared after a row hit, before the buttons below run their own input.
            GameState.pointerPressed = false;
        }
        if (widgets != null) {
            for (int w = 0; w < widgets.size(); ++w) {
                ((Button) widgets.get(w)).updateInput();
            }
        }
        // The popup button takes input only once the popup is shown.
        if (popupReady && popup != null) {
            popup.updateInput();
        }
        super.updateFrame();
    }

    /**
     * Show the item-info popup next to the panel. In keyboard mode, also
     * place the +N level button when the selected item is of type 3, fits
     * the current class and its level differs from the template's;
     * otherwise move the button off screen.
     *
     * 在面板旁显示物品信息弹层. 键盘模式下, 若所选物品类型为 3, 适合当前
     * 职业且等级与模板不同, 则放置 +N 按钮; 否则将其移出屏幕.
     */
    public final void showPopup() {
        showInfoAt(selected, x + viewWidth + 24, y + 2);
        if (!GameState.keyboardMode) {
            return;
        }
        // Each time the popup opens in keyboard mode, the comparison level returns to 0, matching
        // the level-0 diff that selectItem built.
        InventoryTab.diffLevel = 0;
        // The class check applies only when requiredClass is above 0, so an item with 0 fits any
        // class.
        if (selected == null || selected.itemType != 3 || selected.requiredClass != ((Enemy) GameScreen.gameState).playerClass && selected.requiredClass > 0) {
            if (popup != null) {
                popup.setPlacement(-50, -50, BasePacketHandler.defaultPlacement, "");
            }
            return;
        }
        GameItem midObj = (GameItem) ((Enemy) GameScreen.gameState).itemTable.get(String.valueOf(selected.baseId));
        if (selected.plusLevel != midObj.plusLevel) {
            popup = new Button(Strings.labelPopup, 8, 0, this);
            // The button sits at the right edge of the item's text, 10 px in, at the text's
            // visible bottom (contentHeight - scrollOffset) below posY.
            int py = selected.contentHeight - selected.scrollOffset;
            popup.setPlacement((posX + selected.wrapWidth) - 10, posY + py - 10, BasePacketHandler.defaultPlacement, new StringBuffer().append("  +").append(midObj.plusLevel).toString());
        } else {
            popup.setPlacement(-50, -50, BasePacketHandler.defaultPlacement, "");
        }
    }

    public final void syncSelection() {
        if (items == null) {
            return;
        }
        GameItem newSelected = (GameItem) items.get(selectedIndex);
        // Swaps the item only when one is already selected and the index now holds a different
        // object, restarting the popup delay; with nothing selected it changes nothing.
        if (newSelected != null && selected != null && newSelected != selected) {
            selected = newSelected;
            popupReady = false;
        }
    }

    private void selectItem() {
        if (items == null) {
            return;
        }
        popupReady = false;
        // The index is clamped before the lookup, so out-of-range key or tap indices still select
        // a list entry.
        selectedIndex = clampIndex(selectedIndex, items.size() - 1, false);
        selected = (GameItem) items.get(selectedIndex);
        if (mode == 3) {
            layoutButtons();
        }
        actions = GameItem.diffStats(selected);
    }

    /** Lay out the buy/sell/use buttons for mode 3 by the selected item's state. 模式 3 下按所选物品状态排布购买/出售/使用按钮. */
    private void layoutButtons() {
        if (mode != 3) {
            return;
        }
        // Widgets are rebuilt on each selection. Only navFirst, navLeft and navCenter are cleared,
        // so navRight and navLast keep earlier values when the flag does not set them.
        widgets.clear();
        if (!GameState.keyboardMode) {
            navFirst = null;
            navLeft = null;
            navCenter = null;
        }
        if (selected == null) {
            return;
        }
        // Flag 1 shows use; 0, 3 and 4 show buy, plus sell for type 3; 2 shows buy; any other flag
        // leaves no buttons.
        if (selected.extraFlag == 1) {
            widgets.add(useButton);
            if (!GameState.keyboardMode) {
                navLeft = useButton;
            }
            navRight = useButton;
        }
        if (selected.extraFlag == 0 || selected.extraFlag == 3 || selected.extraFlag == 4) {
            widgets.add(buyButton);
            if (selected.itemType == 3) {
                widgets.add(sellButton);
            }
            if (!GameState.keyboardMode) {
                if (selected.itemType == 3) {
                    navLeft = sellButton;
                }
                navFirst = buyButton;
            }
            if (selected.itemType == 3) {
                navRight = sellButton;
            }
            navLast = buyButton;
        }
        if (selected.extraFlag == 2) {
            widgets.add(buyButton);
            if (!GameState.keyboardMode) {
                navFirst = buyButton;
            }
            navLast = buyButton;
        }
    }

    /** Replace the item collection, recompute scroll range, and rebuild widgets. 替换物品集合, 重算滚动范围并重建按钮. */
    public final void setItems(ObjectList itemList) {
        items = itemList;
        // With 10 items, rowHeight 44, height 200 and inset 8, the scroll range is 440 - 200 + 24
        // = 264.
        int contentHeight = (items == null ? 0 : items.size()) * rowHeight - height + inset * 3;
        scroll = new ScrollController(x, y, width, height, 0, 0, contentHeight, true);
        buildWidgets();
        // Selection and button layout are redone only when this panel is the owner's current tab.
        if (this == owner.selectedTab) {
            refresh();
            layoutButtons();
        }
    }
}
