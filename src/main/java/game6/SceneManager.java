/*
 * Shows a scrollable dialog of buffs, each row with its own action button whose label, style and
 * action id depend on the buff's item kind. The constructor builds `rows3` in the same order as
 * `buffs`, so `setRowState`, `drawRow`, `onConfirm` and `activateSelection` all look up a row's
 * button by the buff's index. `activateSelection` turns taps into a selection: a first tap selects
 * a row and a second tap on it calls `onItemChosen`. Action ids 7, 8 and 9 reach `onResize`, which
 * either opens an `InventoryPanel2` or sends a network action. `draw` paints the background, the
 * visible rows (or a spinner), the scrollbar and the shared buttons on each frame.
 */
package game6;

public final class SceneManager extends ListDialog {

    public static SceneManager instance;
    /**
     * One `ActionButton` per buff, built by the constructor at the same index as the buff in
     * `buffs`.
     */
    private ObjectList rows3 = new ObjectList();
    private int total = 0;
    /**
     * Holds the box width of the first row button whose width is nonzero; compact layout subtracts
     * it so a row's contents leave room for the button.
     */
    private int firstRowId = 0;
    private Background scrollBar = new Background();
    /**
     * Fixed width of a row's content area, used both to centre it and as the clip width when
     * highlighted.
     */
    private int labelWidth = 93;
    
    public static void cinitclone() {
    }
    
    public static void clears(){
      instance=null;
    }

    static {
        Static.regClass(60);
        
        cinitclone();
    }

    public SceneManager(final ObjectList inventory, final int total) {
        super((byte)0, inventory, Strings.TITLE, 200, 180);
        this.total = total;
        if (!Game.compact) {
            // Outside compact mode the dialog is capped at 160 wide and re-centred; with
            // `halfWidth` 120 and width 160, x becomes 40.
            if (this.width > 160) {
                this.width = 160;
            }
            this.x = GameCanvas.halfWidth - this.width / 2;
        }
        this.listTop = 55;
        super.rowHeight = 53;
        // The list fills the space between its 55-pixel top offset and a 10-pixel bottom margin;
        // with height 180 that gives 115.
        this.listHeight = this.height - this.listTop - 10;
        // Clearing first keeps earlier dialogs' buttons out of the shared list that `draw` and
        // `activateSelection` walk.
        Document.items.clear();
        if (!Game.compact) {
            Document.items.add(this.firstButton);
        }
        if (Game.compact) {
            // In compact mode the second button is placed near the top-right corner of the panel
            // instead of being added to the shared list.
            this.secondButton.setPlacement(this.x + 20 + this.width - 36, y + 16 + 8, Actor3.defaultPlacement, "");
        }
        else {
            Document.items.add(this.secondButton);
        }
        // Arg -1 makes case 7 of `onResize` keep the current `selectedRow` instead of overwriting
        // it.
        this.thirdButton.actionId = 7;
        this.thirdButton.actionArg = -1;
        for (int i = 0; i < buffs.size(); ++i) {
            final Buff item = (Buff)buffs.get(i);
            ActionButton ab;
            // Kind 0 maps to action 7, kind 1 to action 8 with the accent style, and any other
            // kind to action 9 with the plain style.
            if (item.itemData.kind == 0) {
                ab = new ActionButton(Strings.ACTION_A, 7, i, this);
            }
            else if (item.itemData.kind == 1) {
                ab = new ActionButton(Strings.ACTION_B, 8, i, this);
                ab.setAccentStyle();
            }
            else {
                ab = new ActionButton(Strings.ACTION_C, 9, i, this);
                ab.setPlainStyle();
            }
            // The y position ignores scrolling: for row 2 it is y + 55 + 106 + 28 = y + 189.
            // `activateSelection` subtracts the scroll position again on each update.
            ab.setPlacement(this.x + 150, y + this.listTop + super.rowHeight * i + 28, BaseScreen.placementDefault, ab.label);
            this.rows3.add(ab);
            if (this.firstRowId == 0) {
                this.firstRowId = ab.boxWidth;
            }
        }
        layoutItemsAt(Document.items);
        this.scrollBar.setBounds(this.x + this.width - 20 + rowInset, y + this.listTop - 1, this.listHeight - rowInset, -7967666);
    }

    /**
     * Turns the button at index `magic` into the kind-2 form (label C, action 9, plain style).
     */
    public final void setRowState(final byte magic) {
        final ActionButton btn = (ActionButton)this.rows3.get(magic);
        btn.label = Strings.ACTION_C;
        btn.actionId = 9;
        btn.setPlainStyle();
    }

    public final void onResize(final int actionId, final int actionArg) {
        // Case 7 opens the inventory panel for the row; cases 8 and 9 send the same request
        // carrying the buff's `uniqueId` cast to a byte. `super.onResize` runs after every case.
        switch (actionId) {
            case 7: {
                if (actionArg != -1) {
                    this.selectedRow = actionArg;
                }
                final Buff item = (Buff)buffs.get(this.selectedRow);
                (InventoryPanel2.instance = new InventoryPanel2(this.owner, item)).show(Game.mode);
                break;
            }
            case 8: {
                this.selectedRow = actionArg;
                final Buff item = (Buff)buffs.get(this.selectedRow);
                Network.instance().sendAction((byte)1, (byte)item.uniqueId);
                break;
            }
            case 9: {
                this.selectedRow = actionArg;
                final Buff item = (Buff)buffs.get(this.selectedRow);
                Network.instance().sendAction((byte)1, (byte)item.uniqueId);
                break;
            }
        }
        super.onResize(actionId, actionArg);
    }

    /**
     * With a non-empty list, this shows a navigator list holding only `thirdButton` under the hint
     * text.
     */
    public final void onItemChosen() {
        if (buffs.size() == 0) {
            return;
        }
        super.selected = (Buff)buffs.get(this.selectedRow);
        if (super.selected != null) {
            final ObjectList btnList = new ObjectList();
            btnList.add(this.thirdButton);
            Game.navigator.showList(btnList, 2, Strings.HINT);
        }
    }

    /**
     * Outside compact mode the list holds the selected row's own button; otherwise an empty list
     * is still shown under the header.
     */
    public final void onConfirm() {
        final ObjectList returnList = new ObjectList();
        final String title = Strings.HEADER;
        if (buffs.size() > 0) {
            super.selected = (Buff)buffs.get(this.selectedRow);
            if (super.selected != null && !Game.compact) {
                returnList.add((ActionButton)this.rows3.get(this.selectedRow));
            }
        }
        Game.navigator.showList(returnList, 2, title);
    }

    public final void draw(final PaintContext g) {
        if (this.parentScreen != null) {
            this.parentScreen.draw(g);
        }
        if (Game.state == Game.STATE_HIDDEN) {
            return;
        }

        Game.drawHud(g);
        this.drawBackground(g);
        this.secondButton.render(g, this.secondButton.posX, this.secondButton.posY);

        // `itemY` holds the rows' left x, and `rowHeight` is the running top y of each row,
        // advanced by one row height per buff.
        int itemY = this.x + 20; //panel padding
        int rowHeight = y + this.listTop;
        drawStatic(g);
        if (!showingSpinner) {
            if (this.selectedRow >= 0) {
                this.drawSelectionBar(g, itemY, rowHeight - 1, this.width - 40);
            }
            for (int i = 0; i < buffs.size(); ++i) {
                // A row is drawn when its scrolled extent, widened by one row height on each side,
                // overlaps the list area.
                if (rowHeight - scroller.position + super.rowHeight >= this.listTop + y && rowHeight - scroller.position - super.rowHeight <= this.listTop + this.listHeight + y) {
                    this.drawRow(g, (Buff)buffs.get(i), itemY, rowHeight, i, this.width - 40);
                }
                rowHeight += super.rowHeight;
            }
        }
        else {
            // The spinner advances one frame every 6 animation ticks and wraps at its frame count.
            spinner.frames.drawFrame(Game.animTick / 6 % spinner.frames.frameCount, this.x + this.width / 2, rowHeight + super.rowHeight, 0, 3, g);
        }
        Game.drawHud(g);
        // The scrollbar appears only when the content can scroll.
        if (scroller.maxOffset > 0) {
            this.scrollBar.draw(g);
        }
        if (Document.items != null) {
            for (int i = 0; i < Document.items.size(); ++i) {
                final ActionButton item = (ActionButton)Document.items.get(i);
                item.render(g, item.posX, item.posY);
            }
        }
        if (Document.secondaryButton != null) {
            Document.secondaryButton.render(g, Document.secondaryButton.posX, Document.secondaryButton.posY);
        }
    }

    /**
     * Draws a 48-pixel row box with an 11-pixel title strip showing the rarity, then the item
     * contents centred horizontally.
     */
    public final void drawRow(final PaintContext g, final Buff i, final int x, final int y, final int n, final int rowWidth) {
        if (i == null) {
            return;
        }
        
        g.setColor(-2573687);
        g.fillRect(x, y, rowWidth, 48);
        g.setColor(-5271191);
        g.fillRect(x + 2, y + 2, rowWidth - 4, 11);
        BaseScreen.drawText(g, new StringBuffer(String.valueOf(Strings.LABEL_PREFIX)).append(" ").append(ClientState.format(i.itemData.rarity)).append(" ").append(Strings.COUNT_LABEL).toString(), x + rowWidth / 2, y + 2, 2, (byte)5);

        if (Game.compact) {
            ((ActionButton)this.rows3.get(n)).renderAtPosition(g);
        }
        int off;
        // Example with rowWidth 120, labelWidth 93 and firstRowId 20: compact gives
        // (120-93-20-5)/2 = 1, otherwise (120-93)/2 = 13. A negative result is clamped to 0.
        if (Game.compact) {
            off = (rowWidth - this.labelWidth - this.firstRowId - 5) / 2;
        }
        else {
            off = (rowWidth - this.labelWidth) / 2;
        }
        if (off < 0) {
            off = 0;
        }
        // The selected row is highlighted only while its content band, 16 to 45 pixels below the
        // row top after scrolling, lies strictly inside the list viewport; it is then clipped to
        // the label width.
        if (this.selectedRow == n && y - scroller.position + 13 + 3 > this.listTop + this.y && y - scroller.position + 13 + 3 + 29 < this.listTop + this.listHeight + this.y - rowInset) {
            g.setClip(x + off, y, this.labelWidth + 1, super.rowHeight);
            i.itemData.highlighted = true;
            i.itemData.drawContents(g, x + off, y + 2 + 14);
            drawStatic(g);
        }
        else {
            i.itemData.highlighted = false;
            i.itemData.drawContents(g, x + off, y + 2 + 14); //draws label
        }
    }

    /**
     * The caller passes the list top minus 1, so the 49-high rectangle frames the 48-pixel box of
     * the selected row.
     */
    public final void drawSelectionBar(final PaintContext g, final int x, final int y, final int rowWidth) {
        g.setColor(-4840926);
        g.drawRect(x - 1, y + this.selectedRow * super.rowHeight, rowWidth + 1, 49);
    }

    /**
     * Paints the panel and header strip, then the subtitle and the "count :" label, with `total`
     * drawn just right of centre.
     */
    public final void drawBackground(final PaintContext g) {
        drawPanel(g, this.x, y, this.width, this.height, 0);
        g.setColor(-805042);
        g.fillRoundRect(this.x + 20, y + 16, this.width - 40, 16, 1 + 3, 1 + 3);
        BaseScreen.drawText(g, subtitle, this.x + this.width / 2, y + 16 + 2, 2, 6, 5);
        BaseScreen.drawText(g, new StringBuffer(String.valueOf(Strings.COUNT_LABEL)).append(" :").toString(), this.x + this.width / 2 - 2, y + 16 + 21, 1, 1, 7);
        Fonts.textRenderer.drawText(g, ClientState.format(this.total), this.x + this.width / 2 + 2, y + 16 + 22, 0);
    }

    /**
     * Refreshes every buff's item data and syncs the scrollbar with the current scroll state.
     */
    public final void onShow() {
        super.onShow();
        for (int i = 0; i < buffs.size(); ++i) {
            ((Buff)buffs.get(i)).itemData.refresh();
        }
        this.scrollBar.update(scroller.position, scroller.maxOffset);
    }

    public final void activateSelection() {
        scroller.updateVertical();
        // In compact mode an unpositioned cancel, secondary or tertiary button is activated by a
        // tap in the left, right or centre bottom strip, each twice the button width.
        if (Game.compact) {
            if (super.cancelButton != null) {
                if (super.cancelButton.isPositioned()) {
                    super.cancelButton.updateInput();
                }
                else if (Game.inRect(0, GameCanvas.fullHeight - Game.buttonHeight - 5, Game.buttonWidth << 1, Game.buttonHeight + 10)) {
                    super.cancelButton.activate();
                }
            }
            if (secondaryButton != null) {
                if (secondaryButton.isPositioned()) {
                    secondaryButton.updateInput();
                }
                else if (Game.inRect(GameCanvas.fullWidth - (Game.buttonWidth << 1), GameCanvas.fullHeight - Game.buttonHeight - 5, Game.buttonWidth << 1, Game.buttonHeight + 10)) {
                    secondaryButton.activate();
                }
            }
            if (tertiaryButton != null) {
                if (tertiaryButton.isPositioned()) {
                    tertiaryButton.updateInput();
                }
                else if (Game.inRect(GameCanvas.halfWidth - Game.buttonWidth, GameCanvas.fullHeight - Game.buttonHeight - 5, Game.buttonWidth << 1, Game.buttonHeight + 10)) {
                    tertiaryButton.activate();
                }
            }
        }
        if (Document.items != null) {
            for (int i = 0; i < Document.items.size(); ++i) {
                final ActionButton item = (ActionButton)Document.items.get(i);
                item.updateInput();
            }
        }
        // Hover is tested at each row button's position minus the scroll offset, matching the
        // layout used in the constructor.
        for (int i = 0; i < this.rows3.size(); ++i) {
            final int nx = this.x + 150;
            final int ny = y + this.listTop + super.rowHeight * i + 28 - scroller.position;
            final ActionButton btn = (ActionButton)this.rows3.get(i);
            btn.updateHover(nx, ny);
        }
        // The press is consumed only inside the list. Example: a tap 120 pixels below the list top
        // with scroll 0 gives 120/53 = row 2, which is selected or, if already selected, chosen.
        if (Game.pointerPressed && buffs.size() > 0 && Game.inBounds(this.x, y + this.listTop, this.width, this.listHeight)) {
            Game.pointerPressed = false;
            final int item2 = (Game.pointerY - (y + this.listTop) + scroller.position) / super.rowHeight;
            if (item2 >= 0 && item2 < buffs.size()) {
                if (this.selectedRow != item2) {
                    this.selectedRow = item2;
                }
                else {
                    this.onItemChosen();
                }
            }
        }
    }
    public final void resetScroller() {
        // With 5 buffs and listHeight 115 this gives 265 - 115 + 2 = 152. With 2 buffs the value
        // is negative (-7).
        final int maxScroll = buffs.size() * super.rowHeight - this.listHeight + 3 - 1;
        scroller = new ScrollController(this.x + 20, y + Game.buttonHeight, this.width - 40, this.listHeight, 0, 0, maxScroll, true);
        // Centres the selected row: for row 3 the offset is 4*53 - 57 = 155.
        scroller.setOffset((this.selectedRow + 1) * super.rowHeight - this.listHeight / 2);
    }

}
