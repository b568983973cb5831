/*
 * Shows the inventory as a scrollable panel: the gold total in the header and one 48-pixel box per
 * inventory entry, each paired with a row button. The constructor builds those buttons from
 * Inventory in index order, so row i, rowList.get(i) and Inventory.get(i) all refer to the same
 * entry. handleTouch turns a tap into a row index: the first tap on a row selects it, and a second
 * tap on the same row calls onChoose. onAction then opens an entry screen (action 7) or sends a
 * network item action (actions 8 and 9). layout replaces the drag scroller whose position draw,
 * onUpdate and handleTouch all read.
 */
package game5;

// Inventory screen
public final class ItemListWindow extends ScrollMenu2 {
    /**
     * Gold total passed to the constructor and drawn in the header by renderHeader.
     */
    private int gold = 0;
    /**
     * Row buttons built in inventory order by the constructor; handleTouch and renderItem fetch
     * them by inventory index.
     */
    private ObjectList rowList = new ObjectList();
    /**
     * Keeps the width of the first row button whose width is nonzero; in touch mode renderItem
     * subtracts it to make room for the button beside the entry.
     */
    private int firstItemId = 0;
    private BubbleRenderer scrollIndicator = new BubbleRenderer();
    /**
     * Width in pixels of the entry drawing area, used to centre it and to clip it when
     * highlighted.
     */
    private int labelWidth = 93;
    public static ItemListWindow instance;

    static {
        Static.regClass(60);
        cinitclone();
    }

    public ItemListWindow(ObjectList items, int gold) {
        super((byte)0, items, Strings.title, 200, 180);
        this.gold = gold;
        // Without touch, the panel is at most 160 wide and centred; with halfWidth 120 and width
        // 160, originX is 40.
        if (!Game.touchMode) {
            if (cellWidth > 160) {
                cellWidth = 160;
            }
            originX = GameCanvas.halfWidth - cellWidth / 2;
        }
        listTop = 55;
        super.spacing = 53;
        // The list area starts 55 below the panel top and leaves 10 at the bottom; a cellHeight of
        // 180 gives contentHeight 115.
        contentHeight = cellHeight - listTop - 10;
        buttons.clear();
        // Touch mode gets no bottom-bar buttons; it places the close button inside the panel's
        // top-right corner instead.
        if (!Game.touchMode) {
            buttons.add(confirmButton);
        }
        if (Game.touchMode) {
            closeButton.setLayout(originX + 20 + cellWidth - 36, originY + 16 + 8, Align.defaultLayout, "");
        } else {
            buttons.add(closeButton);
        }
        MenuItem button;
        // An arg of -1 tells onAction case 7 to keep the current selectedIndex, so the dialog
        // button in onChoose acts on the selected row.
        actionButton.actionId = 7;
        actionButton.actionArg = -1;
        for (int i = 0; i < Inventory.size(); i++) {
            final Item2 item = (Item2) Inventory.get(i);
            // The entry's targetList.kind picks the button: kind 0 gives action 7, kind 1 gives
            // action 8 in small style, and any other kind gives action 9 centred; the button's arg
            // is the inventory index.
            if (item.targetList.kind == 0) {
                button = new MenuItem(Strings.labelFirst, 7, i, this);
            } else if (item.targetList.kind == 1) {
                button = new MenuItem(Strings.labelSecond, 8, i, this);
                button.useSmallStyle();
            } else {
                button = new MenuItem(Strings.labelThird, 9, i, this);
                button.useCenterStyle();
            }
            // Button y matches the row's box; for row 2 that is originY + 55 + 106 + 28.
            // handleTouch uses the same formula, minus the scroll position, for hover.
            button.setLayout(originX + 150, originY + listTop + super.spacing * i + 28, Assets.itemLayout, button.text);
            rowList.add(button);
            if (firstItemId == 0) {
                firstItemId = button.width;
            }
        }
        layoutFixed(buttons);
        scrollIndicator.setRect(originX + cellWidth - 20 + padding, originY + listTop - 1, this.contentHeight - padding, -7967666);
    }

    /**
     * Gives the row the same label, action 9 and style as the constructor's last branch.
     */
    public final void activateRow(byte index) {
        final MenuItem button = (MenuItem) rowList.get(index);
        button.text = Strings.labelThird;
        button.actionId = 9;
        button.useCenterStyle();
    }

    public final void onAction(int action,int arg) {
        Item2 item;
        switch (action) {
        // Action 7 selects the row from arg unless arg is -1, then opens an entry screen for that
        // entry.
        case 7:
            if (arg != -1) {
                this.selectedIndex = arg;
            }
            item = (Item2) Inventory.get(this.selectedIndex);
            MenuEntryScreen.current = new MenuEntryScreen(layoutType, item);
            MenuEntryScreen.current.showState(Game.nextState);
            break;
        case 8:
            this.selectedIndex = arg;
            item = (Item2) Inventory.get(this.selectedIndex);
            // Actions 8 and 9 do the same thing: they send item action 1 with the entry id cast to
            // a byte. Every action then goes on to super.onAction.
            Network.getInstance().sendItemAction((byte)1, (byte) item.entryId);
            break;
        case 9:
            this.selectedIndex = arg;
            item = (Item2) Inventory.get(this.selectedIndex);
            Network.getInstance().sendItemAction((byte)1, (byte) item.entryId);
            break;
        }
        super.onAction(action, arg);
    }

    public final void onChoose() {
        // With an empty inventory there is nothing to choose, so no dialog opens.
        if (Inventory.size() == 0) {
            return;
        }
        super.selected = (Item2) Inventory.get(this.selectedIndex);
        if (super.selected != null) {
            ObjectList items;
            (items = new ObjectList()).add(actionButton);
            Game.dialogs.show(items, 2, Strings.chooseText);
        }
    }

    public final void onCancel() {
        final ObjectList items = new ObjectList();
        String backText = Strings.backText;
        // The back dialog always opens. Without touch, it also lists the selected row's button.
        if (Inventory.size() > 0) {
            super.selected = (Item2) Inventory.get(this.selectedIndex);
            if (super.selected != null && !Game.touchMode) {
                items.add((MenuItem) this.rowList.get(this.selectedIndex));
            }
        }
        Game.dialogs.show(items, 2, backText);
    }

    public final void draw(Painter graphics) {
        if (this.previousScreen != null) {
            this.previousScreen.draw(graphics);
        }
        // The previous screen is drawn underneath first; in the main game state nothing of this
        // window is drawn.
        if (Game.state == Game.stateMain) {
            return;
        }
        Game.drawChrome(graphics);
        renderHeader(graphics);
        closeButton.render(graphics, closeButton.posX, closeButton.posY);
        final int x = originX + 20;
        int y = originY + listTop;
        renderBottom(graphics);
        if (!loading) {
            if (selectedIndex >= 0) {
                renderRow(graphics, x, y - 1, cellWidth - 40);
            }
            for (int index = 0; index < Inventory.size(); ++index) {
                // An entry is drawn when its row, widened by one spacing on each side, overlaps
                // the visible list area after scrolling.
                if (y - scroller.position + super.spacing >= listTop + originY && y - scroller.position - super.spacing <= listTop + contentHeight + originY) {
                    renderItem(graphics,(Item2) Inventory.get(index), x, y, index, cellWidth - 40);
                }
                y += super.spacing;
            }
        } else {
            // The spinner advances one frame every 6 ticks and wraps at its frame count.
            final int frame = Game.tick / 6 % MessageBox.spinner.frameCount;
            MessageBox.spinner.drawFrame(frame, this.originX + this.cellWidth / 2, y + super.spacing, 0, 3, graphics);
        }
        // Chrome is drawn again after the rows so that it covers any entry drawn past the list
        // edges.
        Game.drawChrome(graphics);
        if (scroller.maxOffset > 0) {
            scrollIndicator.draw(graphics);
        }
        int index;
        MenuItem button;
        if (this.buttons != null) {
            for (index = 0; index < this.buttons.size(); ++index) {
                button = (MenuItem) this.buttons.get(index);
                button.render(graphics, button.posX, button.posY);
            }
        }
        if (this.rightButton != null) {
            this.rightButton.render(graphics, this.rightButton.posX, this.rightButton.posY);
        }
    }

    public final void renderItem(Painter graphics, Item2 item, int x, int y, int index, int width) {
        if (item == null) {
            return;
        }
        graphics.setColor(-2573687);
        graphics.fillRect(x, y, width, 48);
        graphics.setColor(-5271191);
        graphics.fillRect(x + 2, y + 2, width - 4, 11);
        String text = Strings.typeLabel + " " + ClientState.format(item.targetList.amount) + " " + Strings.goldLabel;
        Assets.drawText(graphics, text, x + width / 2, y + 2, 2, (byte)5);
        MenuItem button;
        if (Game.touchMode) {
            button = (MenuItem) rowList.get(index);
            button.renderLabeled(graphics);
        }
        int textX;
        if (Game.touchMode) {
            // Centres the entry in the box, minus the button width and 5 in touch mode; a negative
            // result is clamped to 0.
            textX = (width - labelWidth - firstItemId - 5) / 2;
        } else {
            textX = (width - labelWidth) / 2;
        }
        if (textX < 0) {
            textX = 0;
        }
        // The highlight is drawn only when the selected entry's 29-pixel band starting 16 below
        // the row top lies inside the list area after scrolling. Otherwise highlighted is reset so
        // the entry draws plain.
        if (this.selectedIndex == index && y - scroller.position + 16 > originY + listTop && y - scroller.position + 16 + 29 < originY + listTop + contentHeight - padding) {
            graphics.setClip(x + textX, y, labelWidth + 1, super.spacing);
            item.targetList.highlighted = true;
            item.targetList.drawAt(graphics, x + textX, y + 2 + 14);
            renderBottom(graphics);
            return;
        }
        item.targetList.highlighted = false;
        item.targetList.drawAt(graphics, x + textX, y + 2 + 14);
    }

    public final void renderRow(Painter graphics, int x, int y, int width) {
        graphics.setColor(-4840926);
        // Outline around the selected row, 49 high to match the 48-pixel box.
        graphics.drawRect(x - 1, y + this.selectedIndex * super.spacing, width + 1, 49);
    }

    public final void renderHeader(Painter graphics) {
        drawPanel(graphics, originX, originY, cellWidth, cellHeight, 0);
        graphics.setColor(-805042);
        graphics.fillRoundedRect(originX + 20, originY + 16, cellWidth - 40, 16, 4, 4);
        Assets.drawText(graphics, header, originX + cellWidth / 2, originY + 18, 2, 6, 5);
        Assets.drawText(graphics, Strings.goldLabel + " :", originX + cellWidth / 2 - 2, originY + 37, 1, 1, 7);
        // The gold value is drawn 2 pixels right of centre, just after the label, which ends 2
        // pixels left of it.
        Fonts.TextRenderer.draw(graphics, ClientState.format(gold), originX + cellWidth / 2 + 2, originY + 38, 0);
    }

    public final void onUpdate() {
        // Every entry's targetList is updated every frame, and the indicator follows the scroller.
        super.onUpdate();
        for (int i = 0; i < Inventory.size(); ++i) {
            final Item2 item = (Item2) Inventory.get(i);
            item.targetList.update();
        }
        this.scrollIndicator.setScroll(scroller.position, scroller.maxOffset);
    }

    public final void handleTouch() {
        scroller.updateScrollY();
        if (Game.touchMode) {
            if (this.leftButton != null) {
                if (this.leftButton.isPositioned()) {
                    this.leftButton.update();
                } else if (Game.hitsArea(0, GameCanvas.screenHeight - Game.barHeight - 5, Game.buttonSize << 1, Game.barHeight + 10)) {
                    this.leftButton.activate();
                }
            }
            if (this.rightButton != null) {
                if (this.rightButton.isPositioned()) {
                    this.rightButton.update();
                } else if (Game.hitsArea(GameCanvas.screenWidth - (Game.buttonSize << 1), GameCanvas.screenHeight - Game.barHeight - 5, Game.buttonSize << 1, Game.barHeight + 10)) {
                    this.rightButton.activate();
                }
            }
            if (this.centerButton != null) {
                if (this.centerButton.isPositioned()) {
                    this.centerButton.update();
                } else if (Game.hitsArea(GameCanvas.halfWidth - Game.buttonSize, GameCanvas.screenHeight - Game.barHeight - 5, Game.buttonSize << 1, Game.barHeight + 10)) {
                    this.centerButton.activate();
                }
            }
        }
        if (this.buttons != null) {
            for (int index = 0; index < this.buttons.size(); ++index) {
                final MenuItem button = (MenuItem) this.buttons.get(index);
                button.update();
            }
        }
        for (int i = 0; i < rowList.size(); ++i) {
            final int rowY = originY + listTop + (super.spacing) * i + 28 - scroller.position;
            final MenuItem button2 = (MenuItem) rowList.get(i);
            button2.updateHover(originX + 150, rowY);
        }
        if (Game.pointerPressed && Inventory.size() > 0 && Game.pointerIn(originX, originY + listTop, cellWidth, contentHeight)) {
            // The press is consumed so it is not handled again.
            Game.pointerPressed = false;
            // Row under the pointer: with the pointer 100 below the list top and scroll 60, the
            // index is 160 / 53 = 3.
            final int index = (Game.pointerY - (originY + listTop) + scroller.position) / (super.spacing);
            if (index >= 0 && index < Inventory.size()) {
                if (this.selectedIndex != index) {
                    this.selectedIndex = index;
                    return;
                }
                this.onChoose();
            }
        }
    }

    public final void layout() {
        // Scroll range is all rows minus the visible height, plus 2; 5 rows and contentHeight 115
        // give 265 - 115 + 2 = 152. With few rows it goes negative.
        int maxScroll = Inventory.size() * (super.spacing) - contentHeight + 2;
        scroller = new DragScroller(originX + 20, originY + Game.barHeight, cellWidth - 40, contentHeight, 0, 0, maxScroll, true);
        // Puts the selected row near the middle: with selectedIndex 2 and contentHeight 115, the
        // offset is 159 - 57 = 102.
        scroller.setOffset((this.selectedIndex + 1) * (super.spacing) - contentHeight / 2);
    }

    public static void cinitclone() {}

    // Resets the static state of this class
    public static void clears() {
        instance = null;
    }
}
