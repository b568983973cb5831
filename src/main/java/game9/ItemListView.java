/*
 * Shows a scrolling list of Item2 rows with action buttons for a SkillTabScreen, turns button
 * commands into Network requests about the selected item, and shows a details panel once the
 * selection has stayed put for a while. The constructor and setItems build a DragScroller sized to
 * the row count, then call buildButtons and refresh. refresh picks the first row through
 * updateSelection, which sets selected and detailSlots and, in mode 3, rebuilds the visible
 * buttons from the item's equipState. Each frame, update ticks item timers and the hint delay,
 * handleInput and tick move the selection by key or pointer, and draw paints only the rows near
 * the scroll window.
 */
package game9;

public final class ItemListView extends Colors {

    /**
     * Rows shown; when null the view offers only the empty button and draws the empty message.
     */
    private ObjectList items;
    private DragScroller scroll;
    /**
     * Item at selectedIndex after updateSelection; most commands in handleAction act on it.
     */
    private Item2 selected;
    /**
     * Buttons currently drawn and click-checked; buildButtons and updateSlots rebuild it.
     */
    private ObjectList slots = new ObjectList();
    /**
     * Detail lines for the selected item, drawn in the hint panel.
     */
    private ObjectList detailSlots = new ObjectList();
    private Widget topButton, bottomButton, extraButton, actionButton, emptyButton, infoButton, hintLabel;
    private SkillTabScreen parent;

    public ItemListView(String name, ObjectList items, SkillTabScreen parent, byte mode) {
        this.parent = parent;
        this.name = name;
        this.items = null;
        this.mode = mode;
        // mode only picks the inherited iconIndex; a mode outside 0 to 6 leaves iconIndex as it
        // was.
        if (this.mode == 0) {
            iconIndex = 9;
        } else if (this.mode == 1) {
            iconIndex = 10;
        } else if (this.mode == 2) {
            iconIndex = 11;
        } else if (this.mode == 3) {
            iconIndex = 7;
        } else if (this.mode == 4) {
            iconIndex = 0;
        } else if (this.mode == 5) {
            iconIndex = 12;
        } else if (this.mode == 6) {
            iconIndex = 13;
        }
        // The icon cell is 28 px, or 32 with largeSlots; every row is 44 px tall.
        slotSize = 28;
        if (largeSlots) {
            slotSize = 32;
        }
        rowHeight = 44;
        int count = 0;
        if (this.items != null) {
            count = this.items.size();
        }
        // Maximum scroll offset is the list height minus the view height plus three paddings, e.g.
        // 5 rows, height 150, padding 4 gives 220 - 150 + 12 = 82.
        int bottom = count * rowHeight - height + padding * 3;
        scroll = new DragScroller(x, y, width, height, 0, 0, bottom, true);
        // Centres the view horizontally within the parent's viewWidth, shifted 10 px right.
        x = parent.x + viewWidth / 2 - width / 2 + 10;
        refresh();
        buildButtons();
    }

    private void buildButtons() {
        // The hint label is recreated on every call, so text set by command 8 is replaced on
        // rebuild.
        hintLabel = new Widget(Strings.hintText, 8, this);
        slots.clear();
        // With no items only the empty button is offered and takes the down focus, plus the up
        // focus when not in touch mode.
        if (items == null) {
            emptyButton = new Widget(Strings.emptyText,  2, this);
            addToGroup(emptyButton, 0);
            slots.add(emptyButton);
            if (!GameState.touchMode) {
                upFocus = emptyButton;
            }
            downFocus = emptyButton;
            return;
        }
        // Mode 3 creates its three buttons but leaves slots empty; updateSlots fills it from the
        // selected item's equipState.
        if (mode == 3) {
            actionButton = new Widget(Strings.actionText, 3, this);
            addToGroup(actionButton, 0);
            extraButton = new Widget(Strings.extraText,  6, this);
            addToGroup(extraButton, 1);
            infoButton = new Widget(Strings.infoText, 5, this);
            addToGroup(infoButton, 1);
            return;
        } else {
            topButton = new Widget(Strings.topText, 0, this);
            addToGroup(topButton, 0);
            bottomButton = new Widget(Strings.bottomText,  1, this);
            addToGroup(bottomButton, 1);
        }
        // Other modes always show the top and bottom buttons, with focus links for key navigation.
        slots.add(topButton);
        slots.add(bottomButton);
        if (!GameState.touchMode) {
            rightFocus = bottomButton;
            upFocus = topButton;
        }
        leftFocus = bottomButton;
        downFocus = topButton;
    }

    @Override
    public final void handleAction(int cmd, int index) {
        // Each case sends one Network request tagged with this view's mode; commands that act on
        // an item do nothing while there is no selection.
        switch (cmd) {
            case 0: {
                if (selected == null) {
                    return;
                }
                Network.getInstance().send((byte) 0, mode, selected.id, selected.type, (short) 1);
                break;
            }
            case 1: {
                // Commands 1 and 2 ignore the selection and send id 0 and type 0.
                Network.getInstance().send((byte) 8, mode, (short) 0, (byte) 0, (short) 1);
                break;
            }
            case 2: {
                Network.getInstance().send((byte) 9, mode, (short) 0, (byte) 0, (short) 1);
                break;
            }
            case 3: {
                if (selected == null) {
                    return;
                }
                Network.getInstance().send((byte) 5, mode, selected.id, selected.type, (short) 1);
                break;
            }
            case 4: {
                if (selected == null) {
                    return;
                }
                Network.getInstance().send((byte) 7, mode, selected.id, selected.type, (short) 1);
                break;
            }
            case 5: {
                if (selected == null) {
                    return;
                }
                Network.getInstance().send((byte) 6, mode, selected.id, selected.type, (short) 1);
                break;
            }
            case 6: {
                if (selected == null) {
                    return;
                }
                // Only type 3 items get this request; any other type shows a message instead.
                if (selected.type == 3) {
                    Network.getInstance().send((byte) 11, mode, selected.id, selected.type, (short) 1);
                } else {
                    GameState.showMessage(Strings.noExtraMessage);
                }
                break;
            }
            case 8: {
                if (selected != null) {
                    // The owned copy is looked up in the hero's inventory by the selected item's
                    // key as a string.
                    Item2 existingItem = (Item2) ((Player) GameScreen.hero).inventory.get(selected.key + "");
                    // Index 0 shows details at the owned copy's price and labels the selected
                    // price; index 1 shows the base details and labels the owned price.
                    // actionParam is set to the other index each time.
                    if (index == 0) {
                        InventoryTab.quantity = existingItem.price;
                        detailSlots = Item2.buildDetailsAt(selected, InventoryTab.quantity);
                        hintLabel.text = "  +" + selected.price;
                        hintLabel.actionParam = 1;
                    } else if (index == 1) {
                        InventoryTab.quantity = 0;
                        detailSlots = Item2.buildDetails(selected);
                        hintLabel.text = "  +" + existingItem.price;
                        hintLabel.actionParam = 0;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    public final void refresh() {
        buildButtons();
        // When GameState allows selection the first row is chosen; otherwise -1 leaves no
        // highlighted row.
        if (GameState.isSelectable()) {
            selectedIndex = 0;
            updateSelection();
        } else {
            selectedIndex = -1;
        }
    }

    public final void draw(Painter g) {
        GameState.reset(g);
        BaseHandler.drawFrame(g, x, y, width, height - padding, (byte) 0, 4);
        int slotY = padding;
        // Buttons are drawn only while the game is active and either state code 1 holds or touch
        // mode is on.
        if (!(slots == null || !GameState.isActive()) && (BaseScreen.isStateCode((byte) 1) || GameState.touchMode)) {
            for (int i = 0; i < slots.size(); i++) {
                Widget slot = (Widget) slots.get(i);
                slot.draw(g, slot.x, slot.y);
            }
        }
        if (items != null) {
            GameState.reset(g);
            // Clips to the frame interior, then translates so rows are drawn in list coordinates
            // shifted up by the scroll offset.
            g.setClip(x + 2, y + 1, width - 4, height - 1 - padding - 1);
            g.translate(x, y);
            g.translate(0, -scroll.offset);
            int alpha = 0;
            int j = 0;
            // only the rows around the visible scroll window are drawn
            int startIndex = scroll.offset / rowHeight - 1;
            // Example: offset 100, rowHeight 44, height 150 gives startIndex 100/44 - 1 = 1 and
            // endIndex 3 + 3 + 1 = 7, so rows 1 to 6 are painted; indexes outside the list only
            // advance itemY.
            int endIndex = height / rowHeight + 3 + startIndex;
            int itemY = slotY + rowHeight * startIndex;
            for (int i = startIndex; i < endIndex; i++) {
                if (i < 0 || i >= items.size()) {
                    itemY += rowHeight;
                    continue;
                }
                g.setColor(0xffd6c7b8);
                g.drawRect(2, itemY + 1, width - 5, rowHeight - 2);
                if (selectedIndex == i && BaseScreen.isStateCode((byte) 1)) {
                    g.setColor(0xffffffff);
                    g.drawRect(3, itemY + 2, width - 7, rowHeight - 4);
                }
                Item2 item = (Item2) items.get(i);
                item.draw(g, 2 + slotSize / 2, itemY + slotSize / 2 + 1, slotSize);
                String text = "";
                // Type 3 rows show just the amount; other rows show count and amount, with an M
                // suffix for type 4 items of subKind 0.
                if (item.type == 3) {
                    BaseHandler.imageFor(item.imageId).draw(g, item.amount, 2 + slotSize + 2, itemY + slotSize / 2 - 3, 0);
                } else {
                    text = item.count + "";
                    if (item.type == 4 && item.subKind == 0) {
                        text += "M";
                    }
                    BaseHandler.imageFor(item.imageId).draw(g, text + " x " + item.amount, 2 + slotSize + 2, itemY + slotSize / 2 - 3, 0);
                }
                Fonts.body.drawText(g, Strings.gold + " " + BaseHandler.formatLong(item.cost), 2 + padding, itemY + slotSize, 0);
                // In mode 3 a row whose equipState is not 1 shows its state label if the index
                // fits stateLabels; every other row shows its timer.
                if (mode == 3 && item.equipState != 1) {
                    if (item.equipState >= 0 && item.equipState < Strings.stateLabels.length) {
                        Fonts.body.drawText(g, Strings.stateLabels[item.equipState], 2 + width - 6, itemY + slotSize, 1);
                    }
                } else {
                    item.timer.draw(g, Fonts.iconSet, 2 + width - 32, itemY + slotSize, 0);
                }
                itemY += rowHeight;
            }
            GameState.reset(g);
            // The details panel and hint label appear only after advanceTimer has set hintShown
            // for the current selection.
            if (hintShown && BaseScreen.isStateCode((byte) 1) && selected != null) {
                drawItemDetails(g, selected, detailSlots, (byte) 0, super.originX, originY, false, null, InventoryTab.quantity);
                if (hintLabel != null) {
                    hintLabel.drawOverlay(g, hintLabel.x, hintLabel.y);
                }
            }
        } else {
            Fonts.header.drawText(g, Strings.emptyMessage, 2 + width / 2, slotY + slotSize + 2, 2);
            GameState.reset(g);
        }
        // Drawn last, so it sits above the list, centred at the top of the camera view.
        GameState2.drawAt(g, GameCanvas.halfWidth - GameState2.iconWidth / 2, 0 + GameScreen.cameraY, false, 0);
    }

    @Override
    public final void update() {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                Item2 item = (Item2) items.get(i);
                item.timer.update();
                // An item in equipState 1 whose timer has run to zero or below moves to state 3.
                if (item.timer.remaining <= 0 && item.equipState == 1) {
                    item.equipState = 3;
                }
            }
        }
        scroll.animate();
        if (selected != null) {
            advanceTimer();
            // A selection flagged done is dropped, and updateSelection takes the item now at the
            // clamped selectedIndex.
            if (selected.done) {
                selected = null;
                updateSelection();
            }
        }
    }

    @Override
    public final void advanceTimer() {
        // the hint appears after five ticks on the same selection
        if (!hintShown) {
            hintTimer++;
            if (hintTimer >= 5) {
                hintShown = true;
                showHint();
            }
        } else {
            // While the hint is shown the counter stays at 0, so when hintShown is cleared the
            // five-tick count starts again.
            hintTimer = 0;
        }
    }

    @Override
    public final void handleInput() {
        // Keys 0 and 2 set state code 0 and are consumed.
        if (GameState.isHeld(0) || GameState.isHeld(2)) {
            BaseScreen.setStateCode((byte) 0);
            GameState.clearKey(0);
            GameState.clearKey(2);
        }
        boolean handled = false;
        int prev = selectedIndex;
        // Key 1 moves up and key 3 moves down one row; each key is cleared so one press moves
        // once.
        if (GameState.isHeld(1)) {
            selectedIndex--;
            GameState.clearKey(1);
            handled = true;
        } else if (GameState.isHeld(3)) {
            selectedIndex++;
            GameState.clearKey(3);
            handled = true;
        }
        if (items == null) {
            selectedIndex = -1;
        } else if (handled) {
            // The new index is clamped against the last row before it is used.
            selectedIndex = BaseHandler.clamp(selectedIndex, items.size() - 1, false);
            if (prev != selectedIndex && selectedIndex >= 0) {
                if (GameState.isSelectable()) {
                    // Centres the chosen row, e.g. index 4, rowHeight 44, height 150 gives 176 -
                    // 75 + 22 = 123.
                    int offset = selectedIndex * rowHeight - height / 2;
                    if (selectedIndex > 0) {
                        offset += rowHeight / 2;
                    }
                    scroll.setOffset(offset);
                }
                updateSelection();
                // Moving to another row hides the details until the hint delay passes again.
                hintShown = false;
            }
        }
        super.handleInput();
        updateLayout();
    }

    @Override
    public final void tick() {
        scroll.updateY();
        if (GameState.pointerPressed && items != null && items.size() > 0 && GameState.isPointerIn(x, y, width, height)) {
            int tapped;
            // Row under the pointer in content space, below the top padding: pointer 30 px below
            // y + padding with scroll offset 100 gives (30+100)/44 = row 2. Tapping the row
            // already selected does not rebuild the selection.
            if ((tapped = (GameState.pointerY - y - padding + scroll.offset) / rowHeight) == selectedIndex) {
                // Tapping the selected row again keeps the selection as it is.
                selectedIndex = tapped;
            } else {
                // A different row goes through updateSelection, which clamps a tap past the last
                // row to the last row.
                selectedIndex = tapped;
                updateSelection();
            }
            // pointerPressed is cleared so the same press is not handled again.
            GameState.pointerPressed = false;
        }
        if (slots != null) {
            for (int i = 0; i < slots.size(); i++) {
                Widget slot = (Widget) slots.get(i);
                slot.updateClick();
            }
        }
        if (hintShown && hintLabel != null) {
            hintLabel.updateClick();
        }
        super.tick();
    }

    @Override
    public final void showHint() {
        // Lays out the details panel to the right of the list, 24 px past viewWidth.
        layoutDetails(selected, x + viewWidth + 24, y + 2);
        // In touch mode the price hint is moved off-screen unless the selection is a type 3 item
        // owned by the hero or with ownerId 0 or below.
        if (GameState.touchMode) {
            InventoryTab.quantity = 0;
            if (selected == null || selected.type != 3 || (selected.ownerId != ((Player) GameScreen.hero).playerId && selected.ownerId > 0)) {
                if (hintLabel != null) {
                    hintLabel.setPlacement(-50, -50, BaseHandler.hintAnchor, "");
                }
                return;
            }
            Item2 existingItem = (Item2) ((Player) GameScreen.hero).inventory.get(selected.key + "");
            // When prices differ, a fresh hint label offering the owned copy's price is placed
            // from the item's height and from minHeight minus overflow.
            if (selected.price != existingItem.price) {
                hintLabel = new Widget(Strings.hintText, 8, 0, this);
                int yOff = selected.minHeight - selected.overflow;
                hintLabel.setPlacement(super.originX + selected.height - 10, originY + yOff - 10, BaseHandler.hintAnchor, "  +" + existingItem.price);
            } else {
                hintLabel.setPlacement(-50, -50, BaseHandler.hintAnchor, "");
            }
        }
    }

    @Override
    public final void syncSelection() {
        // Copies the row at selectedIndex into selected only when a selection already exists and
        // the row holds a different item, then clears hintShown so the details wait for the delay
        // again.
        if (this.items == null) {
            return;
        }
        Item2 item = (Item2) items.get(selectedIndex);
        if (item != null) {
            if (selected == null || item == selected) {
                return;
            }
            selected = item;
            hintShown = false;
        }
    }

    private void updateSelection() {
        if (items == null) {
            return;
        }
        hintShown = false;
        // Clamping first pulls a stale index back into the list; in mode 3 the buttons are rebuilt
        // for the new item before its details are built.
        selectedIndex = BaseHandler.clamp(selectedIndex, items.size() - 1, false);
        selected = (Item2) items.get(selectedIndex);
        if (mode == 3) {
            updateSlots();
        }
        detailSlots = Item2.buildDetails(selected);
    }

    private void updateSlots() {
        if (mode != 3) {
            return;
        }
        slots.clear();
        // Without touch mode the focus links are cleared first, so they point only at buttons
        // added below.
        if (!GameState.touchMode) {
            upFocus = null;
            rightFocus = null;
            lastButton = null;
        }
        if (selected == null) {
            return;
        }
        // equipState 1 offers only the info button; 0, 3 and 4 offer the action button plus the
        // extra button for type 3 items; 2 offers only the action button. Any other state leaves
        // slots empty.
        if (selected.equipState == 1) {
            slots.add(infoButton);
            if (!GameState.touchMode) {
                rightFocus = infoButton;
            }
            leftFocus = infoButton;
        }
        if (selected.equipState == 0 || selected.equipState == 3 || selected.equipState == 4) {
            slots.add(actionButton);
            if (selected.type == 3) {
                slots.add(extraButton);
            }
            if (!GameState.touchMode) {
                if (selected.type == 3) {
                    rightFocus = extraButton;
                }
                upFocus = actionButton;
            }
            if (selected.type == 3) {
                leftFocus = extraButton;
            }
            downFocus = actionButton;
        }
        if (selected.equipState == 2) {
            slots.add(actionButton);
            if (!GameState.touchMode) {
                upFocus = actionButton;
            }
            downFocus = actionButton;
        }
    }

    public final void setItems(ObjectList items) {
        this.items = items;
        int count = 0;
        if (this.items != null) {
            count = this.items.size();
        }
        // Rebuilds the scroller for the new row count, using the same bottom formula as the
        // constructor.
        int bottom = count * rowHeight - height + padding * 3;
        scroll = new DragScroller(x, y, width, height, 0, 0, bottom, true);
        buildButtons();
        // Only the parent's active view reselects its first row; updateSlots runs too, so the mode
        // 3 buttons match the selection even when refresh selected nothing.
        if (this == parent.activeView) {
            refresh();
            updateSlots();
        }
    }
}
