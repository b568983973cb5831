/*
 * Shows a scrolling list of items inside a host tab, with soft-key buttons whose actions send
 * requests to the server for the selected item. The list arrives later through addTo, which
 * rebuilds the scroller and buttons; until then the panel shows an empty message and one button.
 * Each update ticks item countdowns and the scroller, while handleInput or handleTouch move the
 * selection. selectCurrent then fixes the selected item, its comparison labels and, for type 3,
 * the buttons its state allows. After five updates on one row, showTooltip opens that item's
 * detail box, which paint draws in mode 1.
 */
package game8;

public final class InventoryPanel extends ActionBar {
    /**
     * The list being shown; null until addTo supplies one, which paint and the input handlers
     * treat as an empty panel.
     */
    private ObjectList items;
    private DragScroller scroll;
    /**
     * Item of the lit row, whose detail and buttons are shown; update reselects by index when this
     * item becomes hidden.
     */
    private MainItem selected;
    /**
     * Buttons drawn in mode 1 and given taps; rebuilt by buildButtons and, for type 3, narrowed by
     * updateButtons.
     */
    private ObjectList widgets = new ObjectList();
    /**
     * Comparison labels drawn in the detail box, from MainItem.diffLabels or, after the level
     * button is pressed, diffLabelsAt.
     */
    private ObjectList details = new ObjectList();
    private Button buyButton;
    private Button buyManyButton;
    private Button infoButton;
    private Button useButton;
    private Button singleButton;
    private Button sellButton;
    /**
     * Level (compare) button whose action 8 toggles the detail between the worn item's enhance
     * level and the selected one's.
     */
    private Button tooltip;
    private TabScreen host;

    public InventoryPanel(String name, ObjectList itemList, TabScreen host, byte type) {
        this.host = host;
        super.title = name;
        items = null;
        this.type = type;
        // Each type from 0 to 6 picks its icon; any other type leaves iconIndex as it was.
        if(this.type == 0) {
            iconIndex = 9;
        } else if(this.type == 1) {
            iconIndex = 10;
        } else if(this.type == 2) {
            iconIndex = 11;
        } else if(this.type == 3) {
            iconIndex = 7;
        } else if(this.type == 4) {
            iconIndex = 0;
        } else if(this.type == 5) {
            iconIndex = 12;
        } else if(this.type == 6) {
            iconIndex = 13;
        }
        slotSize = 28;
        if(this.large)
            slotSize = 32;
        cellHeight = 44;
        int listHeight = 0;
        if(items != null)
            listHeight = items.size();
        // Extent given to the scroller: the rows' total height less the visible panel, plus three
        // header heights. With no list yet this is negative; in addTo, 10 rows at cellHeight 44,
        // panelHeight 200 and headerHeight 20 give 440 - 200 + 60 = 300.
        listHeight = listHeight * cellHeight - panelHeight + headerHeight * 3;
        scroll = new DragScroller(panelX, panelY, panelWidth, panelHeight, 0, 0, listHeight, true);
        // panelX is set after the scroller is built, so the scroller keeps the old x until setItems
        // creates a new one.
        panelX = host.baseX + barWidth / 2 - panelWidth / 2 + 10;
        refresh();
        buildButtons();
    }

    private void buildButtons() {
        tooltip = new Button(Strings.price, 8, this);
        // Kept off screen until showTooltip places it for a row that offers it.
        hideTooltip();
        // Cleared first because refresh and addTo call this again; without it buttons would pile
        // up in the list.
        widgets.clear();
        // With no list only one button (action 2) is offered, and both vertical focus links point
        // to it.
        if(items == null) {
            singleButton = new Button(Strings.primary, 2, this);
            Widget.placeButton(singleButton, 0);
            widgets.add(singleButton);
            upFocus = singleButton;
            downFocus = singleButton;
            return;
        }
        // Type 3 buttons are created here but not added to widgets; updateButtons picks among them
        // by the item's state.
        if(type == 3) {
            useButton = new Button(Strings.secondary, 3, this);
            Widget.placeButton(useButton, 0);
            infoButton = new Button(Strings.third, 6, this);
            Widget.placeButton(infoButton, 1);
            sellButton = new Button(Strings.fourth, 5, this);
            Widget.placeButton(sellButton, 1);
        } else {
            buyButton = new Button(Strings.sixth, 0, this);
            Widget.placeButton(buyButton, 0);
            buyManyButton = new Button(Strings.seventh, 1, this);
            Widget.placeButton(buyManyButton, 1);
            widgets.add(buyButton);
            widgets.add(buyManyButton);
            leftFocus = buyManyButton;
            upFocus = buyButton;
            rightFocus = buyManyButton;
            downFocus = buyButton;
        }
    }

    public final void handleAction(int action, int param) {
        switch(action) {
        default:
            break;

        // Actions 0 and 3 to 6 need a selected item and return without sending when none is lit.
        // Action 0 sends the item's templateId, the others its itemId.
        case 0:
            if(selected == null)
                return;
            Network.getInstance().sendAction((byte)0, type, selected.templateId, selected.category, (short)1);
            break;

        case 8:
            if(selected == null)
                return;
            // Looks up the item the player wears in the selected item's slot; without one there is
            // nothing to compare. param chooses which enhance level to preview, and actionParam
            // is flipped so the next press toggles back.
            MainItem mainitem = (MainItem)GameScreen2.game.equipment.get(new StringBuffer().append(selected.uid).toString());
            if(mainitem == null)
                return;
            if(param == 0) {
                InventoryTab.bonusValue = mainitem.enhance;
                details = MainItem.diffLabelsAt(selected, InventoryTab.bonusValue);
                tooltip.label = new StringBuffer().append("  +").append(selected.enhance).toString();
                tooltip.actionParam = 1;
                break;
            }
            if(param == 1) {
                InventoryTab.bonusValue = 0;
                details = MainItem.diffLabels(selected);
                tooltip.label = new StringBuffer().append("  +").append(mainitem.enhance).toString();
                tooltip.actionParam = 0;
            }
            break;

        // Actions 1 and 2 need no selected item: they send a request for the panel type with item
        // 0 and count 1.
        case 1:
            Network.getInstance().sendAction((byte)8, type, (short)0, (byte)0, (short)1);
            break;

        case 2:
            Network.getInstance().sendAction((byte)9, type, (short)0, (byte)0, (short)1);
            break;

        case 3:
            if(selected == null)
                return;
            Network.getInstance().sendAction((byte)5, type, selected.itemId, selected.category, (short)1);
            break;

        case 4:
            if(selected == null)
                return;
            Network.getInstance().sendAction((byte)7, type, selected.itemId, selected.category, (short)1);
            break;

        case 5:
            if(selected == null)
                return;
            Network.getInstance().sendAction((byte)6, type, selected.itemId, selected.category, (short)1);
            break;

        // Only category 3 items can take this request; any other shows an error message instead of
        // sending.
        case 6:
            if(selected == null)
                return;
            if(selected.category == 3)
                Network.getInstance().sendAction((byte)11, type, selected.itemId, selected.category, (short)1);
            else
                GameState.showMessage(Strings.errorMessage);
            break;
        }
    }

    public final void activate() {
        refresh();
    }

    /**
     * In key mode the first row is lit and selected at once; by touch nothing is lit (selection
     * -1) until a row is tapped.
     */
    public final void refresh() {
        buildButtons();
        if(GameState.isKeyMode()) {
            selection = 0;
            selectCurrent();
        } else {
            selection = -1;
        }
    }

    public final void paint(GfxContext g) {
        GameState.resetClip(g);
        Widget.drawFrame(g, panelX, panelY, panelWidth, panelHeight - headerHeight, (byte)0, 4);
        int headerOffset = headerHeight;
        // Buttons are drawn only while the tab has focus (mode 1), matching handleTouch, which
        // gives them taps only then.
        if(widgets != null && GameState.isReady() && GameScreen.isModeActive((byte)1)) {
            for(int widx = 0; widx < widgets.size(); widx++) {
                Button button = (Button)widgets.get(widx);
                button.drawAt(g, button.posX, button.posY);
            }
        }
        if(items != null) {
            GameState.resetClip(g);
            // Clips to the inside of the frame, then shifts drawing by the scroll offset so rows
            // are placed in list coordinates.
            g.setClip(this.panelX + 2, this.panelY + 1, this.panelWidth - 4, (this.panelHeight - 1 - this.headerHeight) - 1);
            g.translate(this.panelX, this.panelY);
            g.translate(0, -this.scroll.scrollOffset);
            // Only rows near the view are drawn: one above it and a few below. With scrollOffset
            // 100, cellHeight 44 and panelHeight 200, firstItem is 100 / 44 - 1 = 1 and lastItem
            // is 1 + 4 + 3 = 8, so rows 1 to 7 are tried; indexes outside the list are skipped but
            // still advance cellY.
            int firstItem = scroll.scrollOffset / cellHeight - 1;
            int lastItem = ((panelHeight / cellHeight) + 3) + firstItem;
            int cellY = headerOffset + cellHeight * firstItem;
            for(int idx = firstItem; idx < lastItem; idx++) {
                if(idx >= 0 && idx < items.size()) {
                    g.setColor(0xffd6c7b8);
                    g.drawRect(2, cellY + 1, panelWidth - 5, cellHeight - 2);
                    if(selection == idx && GameScreen.isModeActive((byte)1)) {
                        g.setColor(0xffffffff);
                        g.drawRect(3, cellY + 2, panelWidth - 7, cellHeight - 4);
                    }
                    MainItem item = (MainItem)items.get(idx);
                    // The icon is centred in a slotSize square at the row's left edge, one pixel
                    // below the row top.
                    item.drawIcon(g, 2 + slotSize / 2, cellY + slotSize / 2 + 1, slotSize);
                    String label;
                    // Category 3 rows show only the name; others prefix the quantity, with an M
                    // after it for category 4 template 0.
                    if(item.category == 3) {
                        Widget.fontFor(item.iconRow).drawString(g, item.label, 2 + slotSize + 2, cellY + slotSize / 2 - 3, 0);
                    } else {
                        label = new StringBuffer().append("").append(item.quantity).toString();
                        if(item.category == 4 && item.templateId == 0)
                            label = new StringBuffer().append(label).append("M").toString();
                        Widget.fontFor(item.iconRow).drawString(g, new StringBuffer().append(label).append(" x ").append(item.label).toString(), 2 + slotSize + 2, cellY + slotSize / 2 - 3, 0);
                    }
                    label = new StringBuffer().append(Strings.price).append(" ").append(Widget.formatNumber(item.listPrice)).toString();
                    Fonts.smallFont.drawString(g, label, 2 + headerHeight, cellY + slotSize, 0);
                    // Type 3 rows not in state 1 show a state label when listState indexes
                    // flagLabels; every other row draws its countdown instead.
                    if(type == 3 && item.listState != 1) {
                        if(item.listState >= 0 && item.listState < Strings.flagLabels.length)
                            Fonts.smallFont.drawString(g, Strings.flagLabels[item.listState], (2 + panelWidth) - 6, cellY + slotSize, 1);
                    } else {
                        item.marquee.drawCountdown(g, Fonts.numberFont, (2 + panelWidth) - 32, cellY + slotSize, 0);
                    }
                }
                cellY += cellHeight;
            }

            GameState.resetClip(g);
            // The detail box and level button appear only after showTooltip has run for the
            // selected row.
            if(tooltipShown && GameScreen.isModeActive((byte)1) && selected != null) {
                drawDetail(g, selected, details, (byte)0, detailX, detailY, false, null, InventoryTab.bonusValue);
                if(tooltip != null)
                    tooltip.draw(g, tooltip.posX, tooltip.posY);
            }
        } else {
            // With no list, a centred empty message replaces the rows.
            Fonts.bigFont.drawString(g, Strings.emptyMessage, 2 + panelWidth / 2, headerOffset + slotSize + 2, 2);
            GameState.resetClip(g);
        }
        Cursor.draw(g, GameCanvas.centerX - Cursor.titleWidth / 2, 0 + Unit.scrollOffset, false, 0);
    }

    public final void update() {
        if(items != null) {
            for(int idx = 0; idx < items.size(); idx++) {
                MainItem item = (MainItem)items.get(idx);
                item.marquee.tick();
                // A state 1 row whose countdown has run out moves to state 3, which changes its
                // right-hand label and the buttons updateButtons offers when it is next selected.
                if(item.marquee.secondsLeft <= 0 && item.listState == 1)
                    item.listState = 3;
            }

        }
        scroll.step();
        if(selected != null) {
            tick();
            // When the selected item is hidden, the row at the same index is selected again, and
            // selectCurrent clamps that index to the list.
            if(selected.hidden) {
                selected = null;
                selectCurrent();
            }
        }
    }

    public final void tick() {
        // Counts updates since the selection changed; on the fifth the detail opens. Once it is
        // shown the count is held at zero, so the next selection change counts from zero again.
        if(!tooltipShown) {
            idleTicks++;
            if(idleTicks >= 5) {
                tooltipShown = true;
                showTooltip();
            }
        } else {
            idleTicks = 0;
        }
    }

    public final void handleInput() {
        // Keys 0 and 2 hand focus back to the strip (mode 0).
        if(GameState.isKeyDown(0) || GameState.isKeyDown(2)) {
            GameScreen.setModeStatus((byte)0);
            GameState.clearKey(0);
            GameState.clearKey(2);
        }
        boolean refresh = false;
        int oldSelect = selection;
        if(GameState.isKeyDown(1)) {
            selection--;
            GameState.clearKey(1);
            refresh = true;
        } else if(GameState.isKeyDown(3)) {
            selection++;
            GameState.clearKey(3);
            refresh = true;
        }
        // The new index is clamped to the list; only a real change of selection scrolls, reselects
        // and closes the detail.
        if(items == null)
            selection = -1;
        else if(refresh) {
            selection = Widget.clamp(selection, items.size() - 1, false);
            if(oldSelect != selection && selection >= 0) {
                if(GameState.isKeyMode()) {
                    // Centres the row in the panel: with cellHeight 44 and panelHeight 200, row 3
                    // targets 132 - 100 + 22 = 54, while row 0 gets no half cell and targets -100.
                    int itemTop = selection * cellHeight - panelHeight / 2;
                    if(selection > 0)
                        itemTop += cellHeight / 2;
                    scroll.setTarget(itemTop);
                }
                selectCurrent();
                tooltipShown = false;
            }
        }
        // The soft keys are laid out for the lit row first: a key ends touch mode in this frame.
        layoutBar();
        super.handleInput();
    }

    public final void handleTouch() {
        scroll.trackPointerY();
        if(GameState.pointerPressed && items != null && items.size() > 0 && GameState.isPointerIn(panelX, panelY, panelWidth, panelHeight)) {
            int index;
            // Row index from the pointer in list coordinates: pointerY 150, panelY 40,
            // headerHeight 20 and scrollOffset 44 give (150 - 40 - 20 + 44) / 44 = 3. Tapping the
            // lit row again keeps its detail open; another row goes through selectCurrent, which
            // clamps the index.
            if((index = (GameState.pointerY - panelY - headerHeight + scroll.scrollOffset) / cellHeight) == selection) {
                selection = index;
            } else {
                selection = index;
                selectCurrent();
            }
            // A tapped row is lit inside the tab (mode 1), as a tapped strip icon or shop cell is.
            if(!GameScreen.isModeActive((byte)1))
                GameScreen.setModeStatus((byte)1);
            GameState.pointerPressed = false;
        }
        // On the strip (mode 0) paint draws none of the buttons below, and the host's Back lies over the
        // right soft key: they take no tap there.
        if(!GameScreen.isModeActive((byte)1))
            return;
        if(widgets != null) {
            for(int idx = 0; idx < widgets.size(); idx++) {
                Button button = (Button)widgets.get(idx);
                button.updateInput();
            }

        }
        if(tooltipShown && tooltip != null)
            tooltip.updateInput();
        super.handleTouch();
    }

    public final void showTooltip() {
        // The detail box is placed detailOffset from the panel's left edge and 2 pixels below its
        // top.
        showItemAt(selected, panelX + ActionBar.detailOffset, panelY + 2);
        // By keys the level button is not offered: it is moved off screen, as below.
        if(!GameState.touchMode) {
            hideTooltip();
            return;
        }
        // Each newly opened detail starts from the bonus level 0 comparison.
        InventoryTab.bonusValue = 0;
        // The level button is offered only in touch mode, for kind 3 items of the player's class or
        // of no class (ownerId 0 or less). In every other case it is moved off screen.
        if(this.selected == null || this.selected.category != 3 || this.selected.ownerId != GameScreen2.game.classId && this.selected.ownerId > 0) {
            hideTooltip();
            return;
        }
        MainItem old = (MainItem)GameScreen2.game.equipment.get(new StringBuffer().append(this.selected.uid).toString());
        // When the selected item's enhance level differs from the worn one's, a fresh button
        // shows the worn level.
        if(old != null && this.selected.enhance != old.enhance) {
            this.tooltip = new Button(Strings.price, 8, 0, this);
            // The button sits 10 pixels in from the right and bottom edges of the detail box, its
            // bottom taken after the item's own scroll.
            int boxBottom = this.selected.boxHeight - this.selected.scrollOffset;
            this.tooltip.setPlacement(this.selected.wrapWidth + this.detailX - 10, boxBottom + this.detailY + -10, Widget.alignDefault, new StringBuffer().append("  +").append(old.enhance).toString());
        } else {
            hideTooltip();
        }
    }

    /** Moves the level (compare) button off screen, where paint's drawing of it shows nothing and no tap reaches it. */
    private void hideTooltip() {
        if(tooltip != null)
            tooltip.setPlacement(-50, -50, Widget.alignDefault, "");
    }

    public final void selectItem() {
        if(items == null)
            return;
        MainItem newSelected;
        // Switches only when a row was already selected and the new one differs; with nothing
        // selected yet this does nothing, leaving the first selection to selectCurrent.
        if((newSelected = (MainItem)items.get(selection)) != null && selected != null && newSelected != selected) {
            selected = newSelected;
            tooltipShown = false;
        }
    }

    private void selectCurrent() {
        if(items == null)
            return;
        tooltipShown = false;
        // Clamped against the last index before use, since update and handleTouch may pass an
        // index past the end of the list.
        selection = Widget.clamp(selection, items.size() - 1, false);
        selected = (MainItem)items.get(selection);
        if(type == 3)
            updateButtons();
        // Details start as the plain comparison; action 8 may later switch them to a level
        // preview.
        details = MainItem.diffLabels(selected);
    }

    private void updateButtons() {
        if(type != 3)
            return;
        // Only the buttons valid for the item's state are kept, and the focus links name them in
        // either mode, so a key after a tapped row runs that row's buttons.
        widgets.clear();
        upFocus = null;
        leftFocus = null;
        rightFocus = null;
        downFocus = null;
        extraButton = null;
        if(selected == null)
            return;
        // At most one state branch matches: state 1 offers sell alone, states 0, 3 and 4 offer use
        // plus info for category 3, and state 2 offers use alone. Any other state leaves no
        // buttons.
        if(selected.listState == 1) {
            widgets.add(sellButton);
            leftFocus = sellButton;
            rightFocus = sellButton;
        }
        if(selected.listState == 0 || selected.listState == 3 || selected.listState == 4) {
            widgets.add(useButton);
            if(selected.category == 3) {
                widgets.add(infoButton);
                leftFocus = infoButton;
                rightFocus = infoButton;
            }
            upFocus = useButton;
            downFocus = useButton;
        }
        if(selected.listState == 2) {
            widgets.add(useButton);
            upFocus = useButton;
            downFocus = useButton;
        }
    }

    public final void addTo(ObjectList itemList) {
        // The scroller is rebuilt for the new list's height at the current panelX.
        items = itemList;
        int listHeight = 0;
        if(items != null)
            listHeight = items.size();
        listHeight = listHeight * cellHeight - panelHeight + headerHeight * 3;
        scroll = new DragScroller(panelX, panelY, panelWidth, panelHeight, 0, 0, listHeight, true);
        buildButtons();
        // Only the tab the host is showing reselects at once; other tabs keep their old selection
        // until refresh runs through activate.
        if(this == host.currentTab) {
            refresh();
            updateButtons();
        }
    }

}
