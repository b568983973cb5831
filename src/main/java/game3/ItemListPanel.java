/*
 * Shows a scrollable list of items inside a TabScreen, with action buttons whose set depends on
 * the panel mode and, in mode 3, on the selected item's state. Key and pointer input move
 * selectedIndex, and updateSelection turns that index into the selected item and its detail lines.
 * Button actions become item-action requests through Network, tagged with the panel mode. Each
 * update call steps item stats and the scroller, and counts toward showing the tooltip. setItems
 * replaces the list and rebuilds the scroller and buttons.
 */
package game3;

public final class ItemListPanel extends BasePanel {

    /**
     * Null means the empty view: one button and a text line instead of rows.
     */
    private ObjectList items;
    private DragScroller scroller;

    /**
     * Set by updateSelection from selectedIndex; update clears it when the item becomes locked.
     */
    private Item selected;

    /**
     * Buttons that are drawn and hover-tracked; createSlots fills it, and in mode 3
     * updateSlotLayout refills it.
     */
    private ObjectList slots = new ObjectList();
    /**
     * Lines handed to drawTooltip: plain details, or the upgrade preview built in action 8.
     */
    private ObjectList details = new ObjectList();

    private ButtonWidget left;
    private ButtonWidget right;
    private ButtonWidget extra;
    private ButtonWidget center;
    private ButtonWidget single;
    private ButtonWidget bottom;
    private ButtonWidget upgrade;

    private TabScreen context;

    public ItemListPanel(String title, ObjectList items, TabScreen parent, byte mode) {
        this.context = parent;
        super.title = title;
        this.items = null;
        this.mode = mode;
        // Mode picks kind: 0→9, 1→10, 2→11, 3→7, 4→0, 5→12, 6→13; any other mode leaves kind as it
        // was.
        if (mode == 0) {
            super.kind = 9;
        }
        else if (super.mode == 1) {
            super.kind = 10;
        }
        else if (super.mode == 2) {
            super.kind = 11;
        }
        else if (super.mode == 3) {
            super.kind = 7;
        }
        else if (super.mode == 4) {
            super.kind = 0;
        }
        else if (super.mode == 5) {
            super.kind = 12;
        }
        else if (super.mode == 6) {
            super.kind = 13;
        }
        iconSize = 28;
        if (largeIcons) {
            iconSize = 32;
        }
        rowHeight = 44;
        int listSize = 0;
        if (this.items != null) {
            listSize = this.items.size();
        }
        // With 10 items, rowHeight 44, height 300 and headerHeight 20 this gives 440 - 300 + 60 =
        // 200.
        int maxScroll = listSize * rowHeight - height + headerHeight * 3;
        scroller = new DragScroller(x, y, width, height, 0, 0, maxScroll, true);
        x = this.context.baseY + viewWidth / 2 - width / 2 + 10;
        reset();
        createSlots();
    }

    /**
     * Rebuilds the buttons; upgrade is recreated on every call, and only up/down targets are
     * skipped on touch screens.
     */
    private void createSlots() {
        upgrade = new ButtonWidget(Strings.upgradeText, 8, this);
        slots.clear();
        // An empty list gets just the single button, which sends action 2.
        if (items == null) {
            single = new ButtonWidget(Strings.emptyListButton, 2, this);
            Widget.setAlign(single, 0);
            slots.add(single);
            if (!Game.touchScreen) {
                super.downTarget = single;
            }
            super.focusWest = single;
            return;
        }
        // Mode 3 builds center, extra and bottom without adding them to slots; updateSlotLayout
        // adds the ones the selected item's state allows.
        if (super.mode == 3) {
            this.center = new ButtonWidget(Strings.centerButton, 3, this);
            Widget.setAlign(this.center, 0);
            this.extra = new ButtonWidget(Strings.extraButton, 6, this);
            Widget.setAlign(this.extra, 1);
            this.bottom = new ButtonWidget(Strings.bottomButton, 5, this);
            Widget.setAlign(this.bottom, 1);
        }
        else {
            left = new ButtonWidget(Strings.leftButton, 0, this);
            Widget.setAlign(left, 0);
            right = new ButtonWidget(Strings.rightButton, 1, this);
            Widget.setAlign(right, 1);
            slots.add(left);
            slots.add(right);
            if (!Game.touchScreen) {
                super.upTarget = right;
                super.downTarget = left;
            }
            super.focusEast = right;
            super.focusWest = left;
        }
    }

    /**
     * The numbers given to the buttons in createSlots and showTooltip match these cases; each case
     * sends a different request code, and cases that need an item return early without one.
     */
    public final void handleAction(int action, int subAction) {
        switch (action) {
            case 0: {
                if (selected == null) {
                    return;
                }
                Network.instance().sendItemAction((byte) 0, mode, selected.itemId, selected.type, (short) 1);
                break;
            }
            case 1: {
                // Cases 1 and 2 send zero id and type, so they work with no selection.
                Network.instance().sendItemAction((byte) 8, mode, (short) 0, (byte) 0, (short) 1);
                break;
            }
            case 2: {
                Network.instance().sendItemAction((byte) 9, mode, (short) 0, (byte) 0, (short) 1);
                break;
            }
            case 3: {
                if (selected == null) {
                    return;
                }
                Network.instance().sendItemAction((byte) 5, mode, selected.itemId, selected.type, (short) 1);
                break;
            }
            case 4: {
                if (selected == null) {
                    return;
                }
                Network.instance().sendItemAction((byte) 7, mode, selected.itemId, selected.type, (short) 1);
                break;
            }
            case 5: {
                if (selected == null) {
                    return;
                }
                Network.instance().sendItemAction((byte) 6, mode, selected.itemId, selected.type, (short) 1);
                break;
            }
            case 6: {
                if (selected == null) {
                    return;
                }
                // Request 11 is sent only for type 3 items; other types get a message and nothing
                // is sent.
                if (selected.type == 3) {
                    Network.instance().sendItemAction((byte) 11, mode, selected.itemId, selected.type, (short) 1);
                }
                else {
                    Game.showMessage(Strings.wrongTypeMessage);
                }
                break;
            }
            case 8: {
                if (selected != null) {
                    // The template is looked up by templateId as a string key.
                    Item item = (Item) ((Actor2) World.game).templates.get(selected.templateId + "");
                    // subAction 0 previews the template's plusLevel; the label then shows the
                    // item's own level and actionArg 1 makes the next press run the revert branch,
                    // which swaps both back.
                    if (subAction == 0) {
                        InventoryTab.previewLevel = item.plusLevel;
                        details = Item.buildUpgradeDetails(selected, InventoryTab.previewLevel);
                        upgrade.text = "  +" + selected.plusLevel;
                        upgrade.actionArg = 1;
                    }
                    else if (subAction == 1) {
                        InventoryTab.previewLevel = 0;
                        details = Item.buildDetails(selected);
                        upgrade.text = "  +" + item.plusLevel;
                        upgrade.actionArg = 0;
                    }
                }
                break;
            }
        }
    }

    public final void reset() {
        createSlots();
        // Under key navigation the first row is selected right away; otherwise nothing is selected
        // (-1).
        if (Game.isKeyNavigation()) {
            super.selectedIndex = 0;
            updateSelection();
        }
        else {
            super.selectedIndex = -1;
        }
    }

    public final void draw(Graphics2 g) {
        Game.resetGraphics(g);
        Widget.drawFrame(g, x, y, width, height - headerHeight, (byte) 0, 4);
        int by = headerHeight;
        // Buttons are drawn only when buttons are visible and either mode 1 is active or the
        // device is a touch screen.
        if (slots != null && Game.buttonsVisible() && (BaseScreen.isModeActive((byte) 1) || Game.touchScreen)) {
            for (int i = 0; i < slots.size(); ++i) {
                ButtonWidget button = (ButtonWidget) slots.elementAt(i);
                button.draw(g, button.x, button.y);
            }
        }
        if (items != null) {
            drawItems(g);
            Game.resetGraphics(g);
            // The tooltip waits for tooltipReady, which advanceTimer sets a few update calls after
            // a selection change.
            if (tooltipReady && BaseScreen.isModeActive((byte) 1) && selected != null) {
                drawTooltip(g, selected, details, (byte) 0, anchorX, anchorY, false, null, InventoryTab.previewLevel);
                if (upgrade != null) {
                    upgrade.drawOverlay(g, upgrade.x, upgrade.y);
                }
            }
        }
        else {
            Fonts.medium.drawString(g, Strings.emptyListText, 2 + width / 2, by + iconSize + 2, 2);
            Game.resetGraphics(g);
        }
        // The header is drawn last so it sits above the list and buttons.
        Art.drawHeader(g, Display.centerX - Art.headerWidth / 2, 0 + World.headerOffset, false, 0);
    }

    private void drawItems(Graphics2 g) {
        Game.resetGraphics(g);
        // The clip keeps rows inside the frame; the translates let rows be drawn in list
        // coordinates shifted up by the scroll position.
        g.setClip(x + 2, y + 1, width - 4, height - 1 - headerHeight - 1);
        g.translate(x, y);
        g.translate(0, -scroller.position);
        int ix = 0;
        int iy = 0;
        // only the rows around the visible part of the list are drawn
        int firstIndex = scroller.position / rowHeight - 1;
        int lastIndex = firstIndex + height / rowHeight + 3;
        iy += headerHeight + rowHeight * firstIndex;
        for (int i = firstIndex; i < lastIndex; ++i) {
            // Out-of-range indexes draw nothing but still advance iy so later rows keep their
            // place.
            if (i >= 0 && i < items.size()) {
                g.setColor(-2701384);
                g.fillRect(2, iy + 1, width - 5, rowHeight - 2);
                if (super.selectedIndex == i && BaseScreen.isModeActive((byte) 1)) {
                    g.setColor(-1);
                    g.fillRect(3, iy + 2, width - 7, rowHeight - 4);
                }
                Item item = (Item) items.elementAt(i);
                item.drawIcon(g, 2 + iconSize / 2, iy + iconSize / 2 + 1, iconSize);
                // Type 3 rows show only the name; others show "level x name", with an "M" after
                // the level for type 4 kind 0.
                if (item.type == 3) {
                    Widget.fontFor(item.quality).drawString(g, item.name, 2 + iconSize + 2, iy + iconSize / 2 - 3, 0);
                }
                else {
                    String prefix = item.level + "";
                    if (item.type == 4 && item.kind == 0) {
                        prefix += "M";
                    }
                    Widget.fontFor(item.quality).drawString(g, prefix + " x " + item.name, 2 + iconSize + 2, iy + iconSize / 2 - 3, 0);
                }
                Fonts.small.drawString(g, Strings.weightLabel + " " + Widget.formatNumber((long) item.weight), 2 + headerHeight, iy + iconSize, 0);
                // Outside mode 3, and in mode 3 for state 1 items, the stats are drawn; other mode
                // 3 rows show the state's name when it has one.
                if (super.mode != 3 || item.state == 1) {
                    item.stats.draw(g, Fonts.digits, 2 + width - 32, iy + iconSize, 0);
                }
                else if (item.state >= 0 && item.state < Strings.stateNames.length) {
                    Fonts.small.drawString(g, Strings.stateNames[item.state], 2 + width - 6, iy + iconSize, 1);
                }
            }
            iy += rowHeight;
        }
    }

    public final void update() {
        if (items != null) {
            for (int i = 0; i < items.size(); ++i) {
                Item item = (Item) items.elementAt(i);
                item.stats.update();
                // An item in state 1 whose stats value has run out moves to state 3.
                if (item.stats.value <= 0 && item.state == 1) {
                    item.state = 3;
                }
            }
        }
        scroller.stepScroll();
        if (selected != null) {
            advanceTimer();
            // A locked selection is dropped and updateSelection picks again from selectedIndex.
            if (selected.isLocked) {
                selected = null;
                updateSelection();
            }
        }
    }

    /**
     * Once ready the counter stays at 0, so after a selection change resets tooltipReady it takes
     * exactly five calls (delay 1 to 5) before the tooltip shows.
     */
    public final void advanceTimer() {
        if (tooltipReady) {
            tooltipDelay = 0;
        }
        else {
            ++tooltipDelay;
            if (tooltipDelay >= 5) {
                tooltipReady = true;
                showTooltip();
            }
        }
    }

    public final void handleInput() {
        // Keys 0 and 2 switch to mode 0 and are consumed so they act once.
        if (Game.isKeyDown(0) || Game.isKeyDown(2)) {
            BaseScreen.setMode((byte) 0);
            Game.clearKey(0);
            Game.clearKey(2);
        }
        boolean vert = false;
        int old = super.selectedIndex;
        if (Game.isKeyDown(1)) {
            vert = true;
            --super.selectedIndex;
            Game.clearKey(1);
        }
        else if (Game.isKeyDown(3)) {
            vert = true;
            ++super.selectedIndex;
            Game.clearKey(3);
        }
        if (items == null) {
            super.selectedIndex = -1;
        }
        else if (vert) {
            // The new index is clamped to the list before anything uses it.
            super.selectedIndex = Widget.clampIndex(super.selectedIndex, items.size() - 1, false);
            if (old != super.selectedIndex && super.selectedIndex >= 0) {
                if (Game.isKeyNavigation()) {
                    // keep the selected row near the middle of the view
                    int scrollPos = super.selectedIndex * rowHeight - height / 2;
                    if (super.selectedIndex > 0) {
                        scrollPos += rowHeight / 2;
                    }
                    scroller.setOffset(scrollPos);
                }
                updateSelection();
                // Restarts the tooltip delay for the new row.
                tooltipReady = false;
            }
        }
        super.handleInput();
        updateFocus();
    }

    public final void tick() {
        scroller.updateDragX();
        if (Game.pointerPressed && items != null && items.size() > 0 && Game.pointerIn(x, y, width, height)) {
            // Pointer 120 below the panel top with position 100 and headerHeight 20 gives (120 +
            // 100 - 20) / 44 = 4; the index is clamped later in updateSelection.
            int p = (Game.pointerY - y + scroller.position - headerHeight) / rowHeight;
            // Tapping the row already selected keeps the current details and tooltip state.
            if (p == super.selectedIndex) {
                super.selectedIndex = p;
            }
            else {
                super.selectedIndex = p;
                updateSelection();
            }
            // Consuming the press stops it from reaching other handlers.
            Game.pointerPressed = false;
        }
        if (slots != null) {
            for (int i = 0; i < slots.size(); ++i) {
                ButtonWidget button = (ButtonWidget) slots.elementAt(i);
                button.updateHover();
            }
        }
        if (tooltipReady && upgrade != null) {
            upgrade.updateHover();
        }
        super.tick();
    }

    public final void showTooltip() {
        // Tooltip goes to the right of the list.
        placeTooltip(selected, x + viewWidth + 24, y + 2);
        if (Game.touchScreen) {
            InventoryTab.previewLevel = 0;
            // On touch screens the upgrade button shows only for type 3 items owned by the player
            // or with no owner (ownerId ≤ 0); otherwise it is parked off-screen with empty text.
            if (selected == null || selected.type != 3 || (selected.ownerId != ((Actor2) World.game).playerId && selected.ownerId > 0)) {
                if (upgrade != null) {
                    upgrade.setPositionAndText(-50, -50, Widget.labelFont, "");
                }
                return;
            }
            Item blueprint = (Item) ((Actor2) World.game).templates.get(selected.templateId + "");
            // The button is only offered when the item's plusLevel differs from its template's; it
            // is rebuilt with actionArg 0 so the first press previews.
            if (selected.plusLevel != blueprint.plusLevel) {
                upgrade = new ButtonWidget(Strings.upgradeText, 8, 0, this);
                // Places the button near the tooltip's lower-right corner, using the height left
                // after overflow.
                int ty = selected.tooltipHeight - selected.overflow;
                upgrade.setPositionAndText(anchorX + selected.panelWidth - 10, anchorY + ty - 10, Widget.labelFont, "  +" + blueprint.plusLevel);
            }
            else {
                upgrade.setPositionAndText(-50, -50, Widget.labelFont, "");
            }
        }
    }

    /**
     * Only replaces an existing selection with a different item; it does not rebuild details.
     */
    public final void syncSelection() {
        if (items == null) {
            return;
        }
        Item item = (Item) items.elementAt(super.selectedIndex);
        if (item != null && selected != null && item != selected) {
            selected = item;
            tooltipReady = false;
        }
    }

    /**
     * Clears tooltipReady, clamps selectedIndex, resolves the item, relays out mode 3 buttons and
     * rebuilds plain details.
     */
    private void updateSelection() {
        if (items == null) {
            return;
        }
        tooltipReady = false;
        super.selectedIndex = Widget.clampIndex(super.selectedIndex, items.size() - 1, false);
        selected = (Item) items.elementAt(super.selectedIndex);
        if (super.mode == 3) {
            updateSlotLayout();
        }
        details = Item.buildDetails(selected);
    }

    /**
     * Mode 3 only: state 1 shows bottom; states 0, 3 and 4 show center plus extra for type 3
     * items; state 2 shows center; other states show no buttons.
     */
    private void updateSlotLayout() {
        if (super.mode != 3) {
            return;
        }
        slots.clear();
        if (!Game.touchScreen) {
            super.upTarget = null;
            super.downTarget = null;
            super.focusCenter = null;
        }
        if (selected == null) {
            return;
        }
        if (selected.state == 1) {
            slots.add(bottom);
            if (!Game.touchScreen) {
                super.upTarget = bottom;
            }
            super.focusEast = bottom;
        }
        if (selected.state == 0 || selected.state == 3 || selected.state == 4) {
            slots.add(center);
            if (selected.type == 3) {
                slots.add(extra);
            }
            if (!Game.touchScreen) {
                if (selected.type == 3) {
                    super.upTarget = extra;
                }
                super.downTarget = center;
            }
            if (selected.type == 3) {
                super.focusEast = extra;
            }
            super.focusWest = center;
        }
        if (selected.state == 2) {
            slots.add(center);
            if (!Game.touchScreen) {
                super.downTarget = center;
            }
            super.focusWest = center;
        }
    }

    public final void setItems(ObjectList newItems) {
        items = newItems;
        int listSize = 0;
        if (items != null) {
            listSize = items.size();
        }
        // Same range rule as the constructor, now from the new list's size.
        int maxScroll = listSize * rowHeight - height + headerHeight * 3;
        scroller = new DragScroller(x, y, width, height, 0, 0, maxScroll, true);
        createSlots();
        // Selection and layout are refreshed only when this panel is the context's active one.
        if (this == context.activePanel) {
            reset();
            updateSlotLayout();
        }
    }

}
