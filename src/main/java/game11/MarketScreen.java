/*
 * Shows a market list in which each entry row carries a price banner, the entry owner's own
 * drawing and an action button whose label and action depend on the owner's kind, plus the
 * player's gold in the header. The constructor lays out the panel and builds `cellList` in step
 * with `entries`, so row i and button i share an index; `refreshCell`, `onClose`, `drawEntry` and
 * `handleClick` all rely on that pairing. `handleClick` routes pointer input to the soft keys, the
 * panel buttons and the row buttons, and turns taps into selection or confirmation. `onAction`
 * opens a detail panel or sends a market action over `NetSender`. `layoutScroll` builds the
 * `DragScroller` whose offset `paint` and `handleClick` read.
 */
package game11;

public final class MarketScreen extends ListPanel {
    /**
     * Single shared reference to the screen, set to null again by `clears`.
     */
    public static MarketScreen sInstance = null;
    private int gold;
    /**
     * Row action buttons, one per entry at construction time, indexed the same way as `entries`.
     */
    private ObjectList cellList;
    /**
     * Holds the width of the first row button with a nonzero width, not an id; `drawEntry` uses it
     * in touch mode to leave room for the button when centering the owner drawing.
     */
    private int firstCellId;
    private ColorBar scrollBar;
    /**
     * Width reserved for the owner drawing, used both for centering and as the clip width of the
     * selected row.
     */
    private int nameWidth;

    static {
        Static.regClass(60);
        cinitclone();
    }

    public MarketScreen(ObjectList items, int gold) {
        super((byte) 0, items, Strings.marketTitle, 200, 180);
        this.gold = 0;
        this.cellList = new ObjectList();
        this.firstCellId = 0;
        this.scrollBar = new ColorBar();
        this.nameWidth = 93;
        this.gold = gold;
        if (!GameState.touchMode) {
            // Without touch input the panel is capped at 160 wide and centered horizontally again.
            if (width > 160) {
                width = 160;
            }
            originX = (GameCanvas.halfWidth - width / 2);
        }
        listTop = 55;
        // This gives rows 53 pixels apart, which leaves a small gap below the 48-pixel row box
        // drawn by `drawEntry`.
        rowHeight = listTop - 2;
        listHeight = height - listTop - 10;
        buttons.clear();
        if (!GameState.touchMode) {
            buttons.add(confirmButton);
        }
        if (GameState.touchMode) {
            // In touch mode the cancel button sits at the right end of the header bar instead of
            // in the bottom button row, and no confirm button is added.
            cancelButton.setLayout(originX + 20 + width - 36, originY + 16 + 8,
                    Anchor.RIGHT, "");
        } else {
            buttons.add(cancelButton);
        }
        // The -1 argument lets case 7 of `onAction` keep the current selection when this button is
        // chosen from the `onConfirm` menu.
        extraButton.actionId = 7;
        extraButton.actionArg = -1;
        Item3 item;
        // one action button per entry, its label and style chosen by the entry's kind
        for (int i = 0; i < entries.size(); ++i) {
            final Button button;
            if ((item = (Item3) entries.get(i)).owner.kind == 0) {
                button = new Button(Strings.detailsLabel, 7, i, this);
            } else if (item.owner.kind == 1) {
                button = new Button(Strings.actionLabel, 8, i, this);
                button.useDisabledStyle();
            } else {
                button = new Button(Strings.doneLabel, 9, i, this);
                button.useHighlightStyle();
            }
            // The button is placed 150 to the right and 28 down inside its row; for i = 1 that is
            // originY + 55 + 53 + 28 = originY + 136. `handleClick` repeats this position minus
            // the scroll offset.
            button.setLayout(originX + 150, originY + listTop + rowHeight * i + 28, BaseHandler.buttonAnchor,
                    button.text);
            this.cellList.add(button);
            // Only the first nonzero button width is kept; while widths stay 0, later buttons are
            // tried in turn.
            if (this.firstCellId == 0) {
                this.firstCellId = button.width;
            }
        }
        layoutItemsBottom(buttons);
        this.scrollBar.setBounds(originX + width - 20 + margin,
                originY + listTop - 1, listHeight - margin, -7967666);
    }

    /**
     * Switches one row's button to the done label, action 9 and highlight style.
     */
    public final void refreshCell(final byte index) {
        final Button button;
        (button = (Button) this.cellList.get(index)).text = Strings.doneLabel;
        button.actionId = 9;
        button.useHighlightStyle();
    }

    public final void onAction(final int action, final int selectedIndex) {
        Item3 item;
        switch (action) {
            default: {
                break;
            }
            case 7: {
                // A -1 index, as sent by `extraButton`, keeps the existing selection.
                if (selectedIndex != -1) {
                    this.selectedIndex = selectedIndex;
                }
                item = (Item3) this.entries.get(this.selectedIndex);
                (ItemListPanel3.instance =
                        new ItemListPanel3(kind, item))
                        .show(GameState.rootScreen);
                break;
            }
            case 8: {
                this.selectedIndex = selectedIndex;
                item = (Item3) this.entries.get(this.selectedIndex);
                // `item.id` is narrowed to a byte, so only its low 8 bits are sent.
                NetSender.getInstance()
                        .sendMarketAction((byte) 1, (byte) item.id);
                break;
            }
            case 9: {
                this.selectedIndex = selectedIndex;
                item = (Item3) this.entries.get(this.selectedIndex);
                NetSender.getInstance()
                        .sendMarketAction((byte) 1, (byte) item.id);
                break;
            }
        }
        // Every action, the unmatched ones included, is also passed on to the base panel.
        super.onAction(action, selectedIndex);
    }

    public final void onConfirm() {
        // Returns early so the `get` below never runs on an empty list.
        if (this.entries.size() == 0) {
            return;
        }
        this.selected = (Item3) this.entries.get(this.selectedIndex);
        if (this.selected != null) {
            ObjectList list;
            (list = new ObjectList()).add(extraButton);
            GameState.screens.showMenu(list, 2,
                    Strings.optionsTitle);
        }
    }

    public final void onClose() {
        ObjectList list = new ObjectList();
        final String title = Strings.closeMenuTitle;
        // Without touch input the selected row's button is offered in the close menu; in touch
        // mode the menu is shown with no buttons.
        if (this.entries.size() > 0) {
            this.selected = (Item3) this.entries.get(this.selectedIndex);
            if (this.selected != null && !GameState.touchMode) {
                list.add((Button) this.cellList.get(this.selectedIndex));
            }
        }
        GameState.screens.showMenu(list, 2, title);
    }

    public final void paint(final Painter painter) {
        // The parent is painted first so this panel overlays it; in the hidden state only the
        // parent is drawn.
        if (this.parent != null) {
            this.parent.paint(painter);
        }
        if (GameState.currentState == GameState.hiddenState) {
            return;
        }
        GameState.resetClip(painter);
        drawBackground(painter);
        this.cancelButton.renderAt(painter,
                this.cancelButton.posX, this.cancelButton.posY);
        int x = originX + 20;
        int y = originY + listTop;
        drawFooter(painter);
        if (!this.loading) {
            if (this.selectedIndex >= 0) {
                drawSelection(painter, x, y - 1, width - 40);
            }
            // only rows inside the visible scroll area are drawn
            for (int i = 0; i < this.entries.size(); ++i) {
                // A row is drawn when it comes within one `rowHeight` of the visible band between
                // `listTop` and `listTop + listHeight`, with the scroll offset applied.
                if (y - this.scroll.offset + rowHeight >= listTop + originY &&
                        y - this.scroll.offset - rowHeight <=
                                listTop + listHeight + originY) {
                    drawEntry(painter, (Item3) this.entries.get(i), x, y, i, width - 40);
                }
                y += rowHeight;
            }
        } else {
            // The spinner advances one frame every 6 ticks and wraps at the sprite's frame count.
            Dialog.loadingSprite.drawFrame(GameState.frameCounter / 6 %
                    Dialog.loadingSprite.frameCount, originX + width / 2, y + rowHeight, 0, 3, painter);
        }
        // Resets the clip that `drawEntry` may have narrowed for the selected row.
        GameState.resetClip(painter);
        if (this.scroll.maxOffset > 0) {
            this.scrollBar.draw(painter);
        }
        if (this.buttons != null) {
            for (int j = 0; j < this.buttons.size(); ++j) {
                final Button button;
                (button = (Button) this.buttons.get(j)).renderAt(painter, button.posX, button.posY);
            }
        }
        if (this.rightButton != null) {
            this.rightButton.renderAt(painter,
                    this.rightButton.posX, this.rightButton.posY);
        }
    }

    public final void drawEntry(final Painter painter, final Item3 item3, final int x,
                                final int y, final int index, final int rowWidth) {
        if (item3 == null) {
            return;
        }
        painter.setColor(-2573687);
        painter.fillRect(x, y, rowWidth, 48);
        painter.setColor(-5271191);
        painter.fillRect(x + 2, y + 2, rowWidth - 4, 11);
        BaseHandler.drawLabel(painter,
                Strings.pricePrefix + " " + Colors.formatNumber(item3.owner.price) + " " + Strings.currencyName,
                x + rowWidth / 2, y + 2, 2, (byte) 5);
        if (GameState.touchMode) {
            final Button button;
            (button = (Button) this.cellList.get(index)).render(painter);
        }
        // For example, with a width of 160 the row width is 120, so outside touch mode offsetX =
        // (120 - 93) / 2 = 13; touch mode also subtracts the button width and 5, and a negative
        // result is clamped to 0.
        int offsetX =
                GameState.touchMode ? ((rowWidth - this.nameWidth - this.firstCellId - 5) / 2) : ((rowWidth -
                        this.nameWidth) / 2);
        if (offsetX < 0) {
            offsetX = 0;
        }
        // The selected row gets the clipped, dragging drawing only when its owner area (y + 16 to
        // y + 45 after scrolling) lies fully inside the list band.
        if (this.selectedIndex == index &&
                y - this.scroll.offset + 16 > originY + listTop &&
                y - this.scroll.offset + 16 + 29 <
                        originY + listTop + listHeight - margin) {
            painter.setClipRect(x + offsetX, y, this.nameWidth + 1, rowHeight);
            item3.owner.dragging = true;
            item3.owner.draw(painter, x + offsetX, y + 2 + 14);
            // The footer is drawn again after the clipped owner drawing so it stays on top.
            drawFooter(painter);
            return;
        }
        item3.owner.dragging = false;
        item3.owner.draw(painter, x + offsetX, y + 2 + 14);
    }

    public final void drawSelection(final Painter painter, final int x, final int y,
                                    final int rowWidth) {
        painter.setColor(-4840926);
        // The 49-pixel rectangle frames the 48-pixel row box one pixel outside it.
        painter.drawRect(x - 1, y + this.selectedIndex * rowHeight, rowWidth + 1, 49);
    }

    public final void drawBackground(final Painter painter) {
        drawPanel(painter,
                originX, originY, width, height,
                0);
        painter.setColor(-805042);
        painter.fillRoundRect(originX + 20, originY + 16, width - 40, 16,
                4, 4);
        BaseHandler.drawShadowText(painter, this.header,
                originX + width / 2, originY + 18, 2, 6, 5);
        // The currency label ends just left of center and the gold amount starts just right of it.
        BaseHandler.drawShadowText(painter, Strings.currencyName + " :",
                originX + width / 2 - 2, originY + 37, 1, 1, 7);
        FontSet.TextRenderer.drawString(painter,
                Colors.formatNumber(this.gold),
                originX + width / 2 + 2, originY + 38, 0);
    }

    public final void onLeave() {
        super.onLeave();
        // Resets each entry's owner and then syncs the scroll bar to the current offset.
        for (int i = 0; i < this.entries.size(); ++i) {
            ((Item3) this.entries.get(i)).owner.reset();
        }
        this.scrollBar.update(this.scroll.offset, this.scroll.maxOffset);
    }

    public final void handleClick() {
        // The scroll position is updated first so the hover and tap mapping below use the current
        // offset.
        this.scroll.updateY();
        if (GameState.touchMode) {
            if (super.leftButton != null) {
                if (super.leftButton.isPositioned()) {
                    super.leftButton.updateClick();
                } else if (GameState.isPressedIn(0,
                        GameCanvas.screenHeight - GameState.softkeyHeight -
                                5, GameState.softkeyWidth <<
                                1, GameState.softkeyHeight + 10)) {
                    super.leftButton.press();
                }
            }
            if (this.rightButton != null) {
                if (this.rightButton.isPositioned()) {
                    this.rightButton.updateClick();
                } else if (GameState.isPressedIn(GameCanvas.screenWidth -
                                (GameState.softkeyWidth << 1),
                        GameCanvas.screenHeight - GameState.softkeyHeight -
                                5, GameState.softkeyWidth <<
                                1, GameState.softkeyHeight + 10)) {
                    this.rightButton.press();
                }
            }
            if (this.centerButton != null) {
                if (this.centerButton.isPositioned()) {
                    this.centerButton.updateClick();
                } else if (GameState.isPressedIn(GameCanvas.halfWidth - GameState
                        .softkeyWidth,
                        GameCanvas.screenHeight - GameState.softkeyHeight -
                                5, GameState.softkeyWidth <<
                                1, GameState.softkeyHeight + 10)) {
                    this.centerButton.press();
                }
            }
        }
        if (this.buttons != null) {
            Button button;
            for (int i = 0; i < this.buttons.size(); ++i) {
                (button = (Button) this.buttons.get(i)).updateClick();
            }
        }
        for (int j = 0; j < this.cellList.size(); ++j) {
            final Button button2;
            (button2 = (Button) this.cellList.get(j)).updateHover(originX +
                    150, originY + listTop + rowHeight * j + 28 - this.scroll.offset);
        }
        // first tap on a row selects it, a second tap on the same row confirms
        if (GameState.pointerReleased && this.entries.size() > 0) {
            if (GameState.isReleasedIn(originX, originY + listTop, width,
                    listHeight)) {
                // The release is consumed so no other handler acts on the same tap.
                GameState.pointerReleased = false;
                int selectedIndex;
                // The row index comes from the tap's distance into the list plus the scroll
                // offset; with a tap 60 pixels below the list top and offset 0, 60 / 53 gives row
                // 1.
                if ((selectedIndex =
                        (GameState.pointerY - (originY + listTop) + this.scroll.offset) /
                                rowHeight) >= 0 &&
                        selectedIndex < this.entries.size()) {
                    if (this.selectedIndex != selectedIndex) {
                        this.selectedIndex = selectedIndex;
                        return;
                    }
                    this.onConfirm();
                }
            }
        }
    }

    public final void layoutScroll() {
        // For example, 5 entries with `listHeight` 105 give 5 × 53 − 105 + 2 = 162; with few
        // entries the result can be zero or negative.
        final int maxScroll =
                this.entries.size() * rowHeight -
                        listHeight + 2;
        this.scroll = new DragScroller(originX + 20,
                originY + listTop, width - 40, listHeight, 0, 0,
                maxScroll, true);
        // Starts the scroll so the selected row's lower edge sits mid-list.
        this.scroll.setPosition((this.selectedIndex + 1) *
                rowHeight - listHeight / 2);
    }

    /**
     * Called from the static initializer; it has no body.
     */
    public static void cinitclone() {}

    public static void clears() {
        MarketScreen.sInstance = null;
    }
}
