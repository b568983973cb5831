/*
 * Trade screen that shows the player's inventory grid beside a trade column with eight slots,
 * names, money and lock frames for both traders. buildLayout works out all geometry and creates
 * the sides and buttons, so it has to run before any drawing or input uses slotPositions,
 * slotCells, mySide or partnerSide. Key and touch handlers move focusArea (0 inventory, 1 trade
 * slots) and selectedIndex, then refreshSelection rebuilds selectedItem and the button set from
 * them. onAction turns button actions into Network.sendTrade calls, opening the shared
 * TradeRequest dialog when an amount, money value or chat message is needed. Each side's
 * tradeState (0, 1 or 2) decides which trade buttons appear and which frames are drawn.
 */
package game11;

public final class TradeScreen extends BaseScreen {
    /**
     * The local player's side: its name, money, offered items, tradeState, pending chat text and
     * speech bubble are all read from here.
     */
    public Enemy mySide;
    public Enemy partnerSide;
    /**
     * Four x,y anchors, in this order: own name, own money, partner name, partner money.
     */
    private int[][] slotPositions;
    private Button requestButton;
    private Button offerButton;
    private Button removeButton;
    private Button moneyButton;
    private Button addButton;
    private Button closeButton;
    /**
     * Shared input dialog for amounts, money and chat; a fresh one replaces it after each submit.
     */
    private TradeRequest dialog;
    /**
     * Left and top edge of the trade column, set in buildLayout and used for slots, frames and
     * bubbles.
     */
    private int originX;
    private int originY;
    public static TradeScreen instance;

    public TradeScreen(byte kind, int option) {
        super((byte)6, 1);
    }

    public final void buildLayout(byte kind, int option) {
        // Shrinks slotSize so eight slots fit in the panel less 30 pixels; with panelWidth 270 and
        // slotSize 32, 256 is over 240, so slotSize becomes 30.
        if (super.slotSize << 3 > panelWidth - 30) {
            super.slotSize = (panelWidth - 30) / 8;
        }

        // Trims the list width to whole slots, for example 100 becomes 90 with slotSize 30.
        listWidth -= listWidth % super.slotSize;
        // Centres a four-slot row in the space right of the list: the midpoint minus
        // 2*(slotSize+2), which is half of four slots with 2-pixel gaps, then 5 pixels right.
        this.originX = panelX + this.listWidth + (panelWidth - this.listWidth) / 2 - (super.slotSize + 2 << 1) + 5;
        this.originY = listY;
        this.slotPositions = PairTableFactory.createPairTable(4, 2);
        this.slotPositions[0][0] = this.originX;
        this.slotPositions[0][1] = this.originY;
        this.slotPositions[1][0] = this.originX;
        // The money line sits below the own slot row; the partner's name follows 12 pixels lower,
        // and the partner's money comes after the partner slot row.
        this.slotPositions[1][1] = this.originY + 18 + super.slotSize + 1;
        this.slotPositions[2][0] = this.originX;
        this.slotPositions[2][1] = this.originY + 18 + super.slotSize + 13;
        this.slotPositions[3][0] = this.originX;
        this.slotPositions[3][1] = this.originY + 18 + super.slotSize + 15 + super.slotSize + 18;
        slotCells = PairTableFactory.createPairTable(8, 2);

        // first row holds our four offered items, second row the partner's
        for(int i = 0; i < slotCells.length; ++i) {
            // i%4 gives the column and i/4 the row; the second row starts 30+slotSize lower, so
            // slot 5 is at originX+(slotSize+2), originY+45+slotSize.
            slotCells[i][0] = this.originX + i % 4 * (super.slotSize + 2);
            slotCells[i][1] = this.originY + 15 + i / 4 * (30 + super.slotSize);
        }

        columns = listWidth / super.slotSize;
        // Rounds up to whole rows; 10 items in 3 columns give 9/3+1 = 4 rows, and 0 items still
        // give one row because -1/3 is 0.
        int rows = (Inventory.slotCount - 1) / columns + 1;
        int contentHeight = rows * super.slotSize;
        // The scroll range is content height minus the visible height, which is negative when
        // everything fits.
        contentHeight -= listHeight;
        scroller = new DragScroller(listX, listY, listWidth, listHeight, 0, 0, contentHeight, true);
        this.mySide = new Enemy();
        this.mySide.name = GameScreen.world.name;
        // Names longer than 12 characters are cut to 8 plus "...", so a 15-character name shows as
        // 11.
        if (this.mySide.name.length() > 12) {
            this.mySide.name = GameScreen.world.name.substring(0, 8) + "...";
        }

        this.partnerSide = new Enemy();
        this.dialog = new TradeRequest();
        // The second argument is the action number onAction gets: 0 adds or removes an item, 1
        // sends trade type 3, 2 asks for money, 4 sends type 4, 5 cancels, 6 opens chat, 8 opens
        // the options menu, -1 goes back.
        itemButton = new Button(Strings.addToTrade, 0, this);
        this.offerButton = new Button(Strings.lockTrade, 1, this);
        this.requestButton = new Button(Strings.tradeMoney, 2, this);
        this.removeButton = new Button(Strings.acceptTrade, 4, this);
        this.addButton = new Button(Strings.cancelTrade, 5, this);
        this.moneyButton = new Button(Strings.tradeChat, 6, this);
        this.closeButton = new Button(Strings.menu, 8, this);
        backButton = new Button(Strings.back, -1, this);
        // In touch mode the buttons are placed along the bottom of the panel; only 1, 2 and the
        // chat button are added now, while 4 and 5 are added later by setButtonList or
        // showTradeButtons.
        if (GameState.touchMode) {
            backButton.place(panelX + panelWidth - 15, panelY - 15 + 10 + 8, Panel4.closeImage, "");
            this.offerButton.place(panelX + this.listWidth + (panelWidth - this.listWidth) / 2 - 4 + Button.defaultWidth / 2 + 7, panelY + super.panelHeight - Button.defaultHeight / 2 - 5, null, this.offerButton.text);
            this.requestButton.place(panelX + this.listWidth + (panelWidth - this.listWidth) / 2 - Button.defaultWidth / 2 + 4 + 7, panelY + super.panelHeight - Button.defaultHeight / 2 - 5, null, this.requestButton.text);
            buttons.add(this.offerButton);
            buttons.add(this.requestButton);
            this.addButton.place(panelX + this.listWidth + (panelWidth - this.listWidth) / 2 + Button.defaultWidth / 2 - 4, panelY + super.panelHeight - Button.defaultHeight / 2 - 5, null, this.addButton.text);
            this.removeButton.place(panelX + this.listWidth + (panelWidth - this.listWidth) / 2 - Button.defaultWidth / 2 + 4 + 5, panelY + super.panelHeight - Button.defaultHeight / 2 - 5, null, this.removeButton.text);
            int nameWidth = Fonts.TextRenderer.stringWidth(this.mySide.name);
            // The chat button becomes an icon placed just right of the drawn width of the own
            // name.
            this.moneyButton.placeIcon(this.originX + nameWidth + 13, this.originY + 4, Images.buttonIcons[1], "", 2);
            buttons.add(this.moneyButton);
            this.resetButtonFlags();
        }

        // One item slot per trade cell, so eight.
        BaseScreen.slotItems = new GameItem[slotCells.length];
        caption = Strings.acceptTrade;
        // Without touch, back and add-to-trade go on the right and left soft keys.
        if (!GameState.touchMode) {
            rightSoftKey = backButton;
            leftSoftKey = itemButton;
        }

        ((BaseHandler)this).primaryButton = itemButton;
        ((BaseHandler)this).secondaryButton = this.closeButton;
        escapeButton = backButton;
    }

    /**
     * Sets shrink to 1 on every button in the current list; each method that rebuilds the list
     * calls it at the end.
     */
    private void resetButtonFlags() {
        for(int i = 0; i < buttons.size(); ++i) {
            Button button = (Button)buttons.get(i);
            button.shrink = 1;
        }

    }

    /**
     * The option argument is the third constructor value of the OK buttons built in cases 0 and 2:
     * 1 means an item amount, 0 a money amount.
     */
    public final void onAction(int action, int option) {
        switch (action) {
            case -1:
                if (this.parent != null) {
                    this.parent.show(((BaseScreen2)this.parent).parent);
                } else {
                    GameState.navigator.goBack();
                }

                // Leaving the screen sends the same type 5 message as the cancel action, after
                // navigating back.
                Network.getInstance().sendTrade((byte)5, (short)0, (byte)0, 1, "");
                return;
            case 0:
                if (selectedItem != null) {
                    // Items of type 3 and items already offered, whose button then reads remove
                    // from trade, skip the dialog and send type 1 with amount 1.
                    if (selectedItem.itemType != 3 && !this.isOffered(selectedItem)) {
                        this.dialog.open(Strings.enterAmount, new Button(Strings.ok, 3, 1, this), true, Strings.itemAmount);
                        GameState.activeDialog = this.dialog;
                    } else {
                        Network.getInstance().sendTrade((byte)1, selectedItem.level, selectedItem.itemType, 1, "");
                    }
                    break;
                }
                break;
            case 3:
                short moneyId = 0;

                int amount;
                // Text that is empty or not a number gives 0, and negative values are raised to 0;
                // "12" sends 12 and "-5" sends 0.
                try {
                    amount = Integer.parseInt(this.dialog.input.getText());
                    if (amount < 0) {
                        amount = 0;
                    }
                } catch (Exception e) {
                    amount = 0;
                }

                // Money goes out with id 0 and item type 6; an item amount uses the selected
                // item's level and type.
                if (option == 0) {
                    Network.getInstance().sendTrade((byte)1, moneyId, (byte)6, amount, "");
                } else if (option == 1) {
                    Network.getInstance().sendTrade((byte)1, selectedItem.level, selectedItem.itemType, amount, "");
                }

                GameState.closeDialog();
                // The closed dialog is dropped and a new TradeRequest is ready for the next open.
                this.dialog = new TradeRequest();
                break;
            case 1:
                Network.getInstance().sendTrade((byte)3, (short)0, (byte)0, 1, "");
                break;
            case 2:
                this.dialog.open(Strings.enterMoney, new Button(Strings.ok, 3, 0, this), true, Strings.tradeMoney);
                GameState.activeDialog = this.dialog;
                break;
            case 4:
                Network.getInstance().sendTrade((byte)4, (short)0, (byte)0, 1, "");
                break;
            case 5:
                Network.getInstance().sendTrade((byte)5, (short)0, (byte)0, 1, "");
                if (this.parent != null) {
                    this.parent.show(((BaseScreen2)this.parent).parent);
                } else {
                    GameState.navigator.goBack();
                }
                break;
            case 6:
                this.dialog.open(Strings.enterMessage, new Button(Strings.send, 7, this), false, Strings.tradeChat);
                GameState.activeDialog = this.dialog;
                break;
            case 7:
                String message = this.dialog.input.getText();
                // Empty or null chat text is not sent, but the dialog still closes.
                if (message != null && message.length() > 0) {
                    Network.getInstance().sendTrade((byte)2, (short)0, (byte)0, 1, message);
                    // The own message is also queued so that showSideNote puts it in a bubble on
                    // the next onShow.
                    this.mySide.pendingMessage = message;
                }

                GameState.closeDialog();
                this.dialog = new TradeRequest();
                break;
            case 8:
                TradeScreen screen = this;
                ObjectList menu = new ObjectList();
                // The label is restored because onShow blanks it in touch mode; chat comes first,
                // then the buttons that match own tradeState: 0 money and lock, 1 accept and
                // cancel, 2 only cancel.
                this.moneyButton.text = Strings.tradeChat;
                menu.add(this.moneyButton);
                if (screen.mySide.tradeState == 0) {
                    menu.add(this.requestButton);
                    menu.add(this.offerButton);
                } else if (screen.mySide.tradeState == 1) {
                    menu.add(this.removeButton);
                    menu.add(this.addButton);
                } else if (screen.mySide.tradeState == 2) {
                    menu.add(this.addButton);
                }

                GameState.popupMenu.show(menu, 2, Strings.tradeOptions);
        }

    }

    /**
     * Draws each name at its anchor, a coin half a frame right of the money anchor, and the amount
     * just after the coin.
     */
    public final void drawSides(Painter g) {
        Fonts.TextRenderer.drawString(g, this.mySide.name, this.slotPositions[0][0], this.slotPositions[0][1], 0);
        BaseHandler.coinSprite.drawFrame(0, this.slotPositions[1][0] + BaseHandler.coinSprite.frameWidth / 2, this.slotPositions[1][1] + 5, 0, 3, g);
        Fonts.numberFont.drawString(g, BaseHandler.formatMoney(this.mySide.money), this.slotPositions[1][0] + BaseHandler.coinSprite.frameWidth + 1, this.slotPositions[1][1], 0);
        Fonts.TextRenderer.drawString(g, this.partnerSide.name, this.slotPositions[2][0], this.slotPositions[2][1], 0);
        BaseHandler.coinSprite.drawFrame(0, this.slotPositions[3][0] + BaseHandler.coinSprite.frameWidth / 2, this.slotPositions[3][1] + 5, 0, 3, g);
        Fonts.numberFont.drawString(g, BaseHandler.formatMoney(this.partnerSide.money), this.slotPositions[3][0] + BaseHandler.coinSprite.frameWidth + 1, this.slotPositions[3][1], 0);
        // A red frame wraps a side's slot row once its tradeState is above 0, and a blue one a
        // pixel further out at state 2; the width 4*(slotSize+2)+4 covers four slots plus 2 pixels
        // each side.
        if (this.mySide.tradeState > 0) {
            g.setColor(-65536);
            g.drawRect(this.originX - 2, this.originY - 2 + 15, (super.slotSize + 2 << 2) + 2 * 2, super.slotSize + 2 * 2);
        }

        if (this.mySide.tradeState == 2) {
            g.setColor(-16776961);
            g.drawRect(this.originX - 2 - 1, this.originY - 2 + 15 - 1, (super.slotSize + 2 << 2) + 2 * 2 + 2, super.slotSize + 2 * 2 + 2);
        }

        if (this.partnerSide.tradeState > 0) {
            g.setColor(-65536);
            // 45+slotSize equals 15 plus the 30+slotSize row step, the y of the second slot row.
            g.drawRect(this.originX - 2, this.originY - 2 + 45 + super.slotSize, (super.slotSize + 2 << 2) + 2 * 2, super.slotSize + 2 * 2);
        }

        if (this.partnerSide.tradeState == 2) {
            g.setColor(-16776961);
            g.drawRect(this.originX - 2 - 1, this.originY - 2 + 45 + super.slotSize - 1, (super.slotSize + 2 << 2) + 2 * 2 + 2, super.slotSize + 2 * 2 + 2);
        }

    }

    public final void drawCardSlots(Painter g) {
        int i;
        for(i = 0; i < slotCells.length; ++i) {
            // All eight empty cells are drawn first, and offered items are painted over them.
            BaseHandler.drawSlot(g, slotCells[i][0], slotCells[i][1], super.slotSize, super.slotSize, (byte)1, 3);
        }

        // Own items fill cells 0 to 3 in list order and partner items cells 4 to 7; items of type
        // 3 also get a border under the icon.
        for(i = 0; i < this.mySide.items.size(); ++i) {
            GameItem item = (GameItem)this.mySide.items.get(i);
            if (item.itemType == 3) {
                item.drawBorder(g, slotCells[i][0] + super.slotSize / 2, slotCells[i][1] + super.slotSize / 2, super.slotSize);
            }

            item.drawIcon(g, slotCells[i][0] + super.slotSize / 2, slotCells[i][1] + super.slotSize / 2, super.slotSize);
        }

        for(i = 0; i < this.partnerSide.items.size(); ++i) {
            GameItem item = (GameItem)this.partnerSide.items.get(i);
            if (item.itemType == 3) {
                item.drawBorder(g, slotCells[i + 4][0] + super.slotSize / 2, slotCells[i + 4][1] + super.slotSize / 2, super.slotSize);
            }

            item.drawIcon(g, slotCells[i + 4][0] + super.slotSize / 2, slotCells[i + 4][1] + super.slotSize / 2, super.slotSize);
        }

        // Only in the slot area is the selected cell outlined in white, with a second inner
        // outline unless the screen is small.
        if (focusArea == 1) {
            for(i = 0; i < slotCells.length; ++i) {
                if (super.selectedIndex == i) {
                    g.setColor(-1);
                    g.drawRect(slotCells[i][0] + 1, slotCells[i][1] + 1, super.slotSize - 2, super.slotSize - 2);
                    if (!GameState.smallScreen) {
                        g.drawRect(slotCells[i][0] + 2, slotCells[i][1] + 2, super.slotSize - 4, super.slotSize - 4);
                    }
                }
            }
        }

    }

    public final void drawTooltips(Painter g) {
        if (this.mySide.bubble != null) {
            this.mySide.bubble.render(g);
        }

        if (this.partnerSide.bubble != null) {
            this.partnerSide.bubble.render(g);
        }

    }

    /**
     * Marks inventory items that are already offered; the first call with no icon loaded only
     * loads it, so the mark appears from the next frame.
     */
    public final void drawLockIcon(Painter g, int x, int y, GameItem item) {
        if (this.isOffered(item)) {
            if (BaseHandler.tradeIcon == null) {
                BaseHandler.tradeIcon = ImageLoader.load("/interface/icontrade2.png");
                return;
            }

            g.drawImage(BaseHandler.tradeIcon, x, y, 36);
        }

    }

    /**
     * Each show turns queued chat into bubbles and drops expired ones; in touch mode, with no
     * popup open, the chat button shows as an icon only.
     */
    public final void onShow() {
        super.onShow();
        this.showSideNote(this.mySide);
        this.showSideNote(this.partnerSide);
        if (GameState.touchMode && !GameState.popupMenu.visible) {
            if (this.moneyButton.text.length() > 0) {
                this.moneyButton.text = "";
            }
        }

    }

    // focusArea 0 is the inventory grid, 1 the trade slots
    public final void handleKeys() {
        // Key 0 moves one back, 2 one forward, 1 up a row and 3 down a row; each pressed key is
        // released so it acts once.
        boolean moved = false;
        if (focusArea == 0) {
            if (GameState.isKeyPressed(0)) {
                --super.selectedIndex;
                GameState.releaseKey(0);
                moved = true;
            } else if (GameState.isKeyPressed(2)) {
                // Moving right from the last column or last item jumps to trade slot 0; with 5
                // columns, index 9 is in the last column.
                if (super.selectedIndex % columns == columns - 1 || super.selectedIndex >= Inventory.items.size() - 1) {
                    focusArea = 1;
                    super.selectedIndex = 0;
                } else {
                    ++super.selectedIndex;
                }

                GameState.releaseKey(2);
                moved = true;
            } else if (GameState.isKeyPressed(1)) {
                if (super.selectedIndex >= columns) {
                    super.selectedIndex -= columns;
                }

                GameState.releaseKey(1);
                moved = true;
            } else if (GameState.isKeyPressed(3)) {
                // Down needs a full row below; with 12 items and 5 columns, index 6 goes to 11 but
                // index 7 stays.
                if (super.selectedIndex < Inventory.items.size() - columns) {
                    super.selectedIndex += columns;
                }

                GameState.releaseKey(3);
                moved = true;
            }
        } else if (focusArea == 1) {
            if (GameState.isKeyPressed(0)) {
                // Left from the first column of either slot row goes back to inventory index 0.
                if (super.selectedIndex % 4 == 0) {
                    focusArea = 0;
                    super.selectedIndex = 0;
                } else {
                    --super.selectedIndex;
                }

                GameState.releaseKey(0);
                moved = true;
            } else if (GameState.isKeyPressed(2)) {
                // Right stops at column 3, and moved stays false there, so the selection is not
                // rebuilt.
                if (super.selectedIndex % 4 < 3) {
                    ++super.selectedIndex;
                    moved = true;
                }

                GameState.releaseKey(2);
            } else if (GameState.isKeyPressed(1)) {
                // Up and down switch between the two slot rows and keep the column.
                if (super.selectedIndex >= 4) {
                    super.selectedIndex -= 4;
                }

                GameState.releaseKey(1);
                moved = true;
            } else if (GameState.isKeyPressed(3)) {
                if (super.selectedIndex < 4) {
                    super.selectedIndex += 4;
                }

                GameState.releaseKey(3);
                moved = true;
            }
        }

        // Selection is rebuilt only after a move, before the base key handling and the scroll
        // update.
        if (moved) {
            this.refreshSelection();
        }

        super.handleKeys();
        updateScroll();
    }

    public final void handleTouch() {
        // A touch outside the list tests the eight cells and selects the first hit; a touch inside
        // the list only returns focus to the inventory here.
        if (!GameState.isTouched(listX, listY, listWidth, listHeight)) {
            for(int i = 0; i < slotCells.length; ++i) {
                if (GameState.isTouched(slotCells[i][0], slotCells[i][1], super.slotSize, super.slotSize)) {
                    focusArea = 1;
                    super.selectedIndex = i;
                    this.refreshSelection();
                    break;
                }
            }
        } else {
            focusArea = 0;
        }

        super.handleTouch();
    }

    /**
     * Clears the info view and, in the inventory, clamps the index to the last item, then rebuilds
     * selectedItem and the buttons.
     */
    public final void refreshSelection() {
        infoVisible = false;
        if (focusArea == 0) {
            super.selectedIndex = BaseHandler.clampIndex(super.selectedIndex, Inventory.items.size() - 1, false);
            if (!GameState.touchMode) {
                // Without touch, the list scrolls so the selected row's bottom sits half a panel
                // from the top; index 7, 3 columns, slotSize 30 and panelHeight 200 give 3*30-100
                // = -10.
                scroller.setPosition((super.selectedIndex / columns + 1) * super.slotSize - super.panelHeight / 2);
            }
        }

        // A negative index leaves the current buttons unchanged.
        if (super.selectedIndex >= 0) {
            this.setButtonList(this.buildMenu());
        }

    }

    /**
     * In the inventory, a null entry keeps the previous selectedItem, and the add button's label
     * switches to remove when that item is offered. In the slot area the menu stays null, so
     * setButtonList keeps only the fixed buttons.
     */
    public final ObjectList buildMenu() {
        ObjectList menu = null;
        if (focusArea == 0) {
            GameItem item = (GameItem)Inventory.items.get(super.selectedIndex);
            if (item != null) {
                selectedItem = item;
            }

            if (selectedItem != null) {
                itemButton.text = Strings.addToTrade;
                if (this.isOffered(selectedItem)) {
                    itemButton.text = Strings.removeFromTrade;
                }

                menu = GameItem.loadInventory();
            }
        } else if (focusArea == 1) {
            // selectedItem is cleared first, so an empty cell leaves nothing selected; indexes 0
            // to 3 read own items and 4 to 7 read partner items at index minus 4.
            selectedItem = null;
            GameItem item;
            if (super.selectedIndex < 4) {
                if (super.selectedIndex < this.mySide.items.size()) {
                    item = (GameItem)this.mySide.items.get(super.selectedIndex);
                    if (item != null) {
                        selectedItem = item;
                    }
                }
            } else if (super.selectedIndex < 8 && super.selectedIndex - 4 < this.partnerSide.items.size()) {
                item = (GameItem)this.partnerSide.items.get(super.selectedIndex - 4);
                if (item != null) {
                    selectedItem = item;
                }
            }
        }

        return menu;
    }

    /**
     * Clears the soft keys and button list, then fills them from the given list and the fixed
     * buttons for own tradeState.
     */
    public final void setButtonList(ObjectList list) {
        leftSoftKey = null;
        centerSoftKey = null;
        buttons.clear();
        int i;
        Button button;
        if (list != null) {
            // Without touch, the first list button becomes the center soft key and the second the
            // left one, which closeButton then replaces below.
            if (!GameState.touchMode) {
                for(i = 0; i < list.size(); ++i) {
                    button = (Button)list.get(i);
                    if (i == 0) {
                        centerSoftKey = button;
                    }

                    if (i == 1) {
                        leftSoftKey = button;
                    }
                }
            } else {
                // In touch mode the given list becomes the button list itself, so the fixed
                // buttons added below are added to that same object.
                buttons = list;

                for(i = 0; i < buttons.size(); ++i) {
                    button = (Button)buttons.get(i);
                    if (i == 0) {
                        button = BaseHandler.bindSoftKey(button, 1);
                    }

                    if (i == 1) {
                        button = BaseHandler.bindSoftKey(button, 2);
                    }
                }
            }
        }

        // Touch mode adds back, chat and the buttons for own tradeState, in the same groups as the
        // options menu in onAction.
        if (GameState.touchMode) {
            buttons.add(backButton);
            buttons.add(this.moneyButton);
            if (this.mySide.tradeState == 0) {
                buttons.add(this.offerButton);
                buttons.add(this.requestButton);
            } else if (this.mySide.tradeState == 1) {
                buttons.add(this.removeButton);
                buttons.add(this.addButton);
            } else if (this.mySide.tradeState == 2) {
                buttons.add(this.addButton);
            }
        } else {
            rightSoftKey = backButton;
            leftSoftKey = this.closeButton;
        }

        this.resetButtonFlags();
    }

    /**
     * This screen never accepts the given input code.
     */
    public final boolean acceptsInput(short code, byte kind) {
        return false;
    }

    /**
     * Gaining focus clears the info view and rebuilds the selection and buttons.
     */
    public final void onFocus() {
        infoVisible = false;
        this.refreshSelection();
    }

    public final void onHide() {
    }

    /**
     * An item counts as offered when any own offered item has the same level and itemType, so two
     * inventory entries that share both count as offered together.
     */
    private boolean isOffered(GameItem item) {
        for(int i = 0; i < this.mySide.items.size(); ++i) {
            GameItem offered = (GameItem)this.mySide.items.get(i);
            if (offered.level == item.level && offered.itemType == item.itemType) {
                return true;
            }
        }

        return false;
    }

    public final void showTradeButtons() {
        int i;
        Button button;
        // Removes every button but back; i is stepped back after each removal so the next button,
        // now at the same index, is still checked.
        for(i = 0; i < buttons.size(); ++i) {
            button = (Button)buttons.get(i);
            if (button != backButton) {
                buttons.remove(button);
                --i;
            }
        }

        // Then only the accept and cancel buttons are added, with chat as well in touch mode.
        buttons.add(this.removeButton);
        buttons.add(this.addButton);
        if (GameState.touchMode) {
            buttons.add(this.moneyButton);
        }

        this.resetButtonFlags();
    }

    public final void showAddButton() {
        int i;
        Button button;
        for(i = 0; i < buttons.size(); ++i) {
            button = (Button)buttons.get(i);
            if (button != backButton) {
                buttons.remove(button);
                --i;
            }
        }

        // Only cancel is kept, moved to the middle of the trade column along the bottom of the
        // panel.
        this.addButton.place(panelX + this.listWidth + (panelWidth - this.listWidth) / 2, panelY + super.panelHeight - Button.defaultHeight / 2 - 5, null, this.addButton.text);
        buttons.add(this.addButton);
        if (GameState.touchMode) {
            buttons.add(this.moneyButton);
        }

        this.resetButtonFlags();
    }

    // shows a pending chat message above the side's name and drops the bubble once it expires
    private void showSideNote(Enemy side) {
        // A queued message reuses the side's bubble or makes one, places it 5 pixels above that
        // side's name row, and is cleared so it is shown once.
        if (side.pendingMessage != null) {
            String text = side.pendingMessage;
            Enemy target = side;
            String message = text;
            TradeScreen screen = this;
            if (target.bubble == null) {
                target.bubble = new SpeechBubble();
            }

            target.bubble.setText(message, true);
            if (target == screen.mySide) {
                target.bubble.setPosition(screen.originX + target.bubble.bubbleWidth / 2, screen.slotPositions[0][1] - 5);
            } else {
                target.bubble.setPosition(screen.originX + target.bubble.bubbleWidth / 2, screen.slotPositions[2][1] - 5);
            }

            side.pendingMessage = null;
        }

        // An expired bubble is dropped in the same call, and drawTooltips then skips it.
        if (side.bubble != null && side.bubble.isExpired()) {
            side.bubble = null;
        }

    }

    /**
     * Shows item info below the selected row, minus the scroll offset, in the inventory; in the
     * slot area it shows info at the selected slot row, shifted left from the list's right edge by
     * the item's height.
     */
    public final void drawSelection() {
        if (focusArea == 0) {
            this.showItemInfo(selectedItem, listX, listY + (super.selectedIndex / columns + 1) * super.slotSize - scroller.offset + 4);
        } else if (focusArea == 1 && selectedItem != null) {
            this.showItemInfo(selectedItem, listX + listWidth - selectedItem.height, listY + 15 + super.selectedIndex / 4 * (30 + super.slotSize) + 4);
        }

    }

    /**
     * Items with a non-zero weightType get the badge drawn over a full slot at x, y.
     */
    public final void drawCardBadge(Painter g, GameItem item, int x, int y) {
        if (item.weightType != 0) {
            g.drawRegion(BaseHandler.badgeImage, 0, 0, super.slotSize, super.slotSize, 0, x, y, 3);
        }

    }

    /**
     * Drops the shared instance reference.
     */
    public static void clears() {
        instance = null;
    }

    static {
        Static.regClass(80);
        cinitclone();
    }

    public static void cinitclone() {
    }
}
