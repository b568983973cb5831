/*
 * Trade screen built on Session. The inventory is a scrolling grid inside the view, and to its
 * right sit two rows of four offer slots, the first for the local side and the second for the
 * remote side, each headed by a name and a coin count. layout must run first, because it computes
 * every coordinate and creates both sides and all the buttons that the draw, input and command
 * methods use. Direction keys and presses switch viewMode between inventory (0) and offer slots
 * (1), then updateSelection and buildMenu choose selectedItem and setMenu rebuilds the buttons.
 * Button commands send trade requests through Network2, and quantity and message input share one
 * InputDialog that is replaced after each confirm.
 */
package game.ui;

public final class TradeWindow extends Session {

    public Enemy localSide;
    public Enemy remoteSide;
    private int[][] slotPositions;
    private Button cancelButton;
    private Button acceptButton;
    private Button removeButton;
    private Button tradeButton;
    private Button lockButton;
    private Button closeButton;
    private InputDialog inputDialog;
    private int originX;
    private int originY;
    public static TradeWindow instance;

    public TradeWindow(byte viewMode, int prevRefresh) {
        super((byte)6, 1);
    }

    /**
     * Derives all geometry from the Session's left, top, width, height and view fields, then
     * builds both sides, the dialog and every button. With hasTradeButtons the buttons are placed
     * on screen; without it they map to the exit and primary soft keys.
     */
    public final void layout(byte mode, int value) {
        // Shrinks slotSize so that eight slots fit in width minus 30. For example, width 190 and
        // slotSize 24 give 192 > 160, so slotSize becomes 20.
        if(this.slotSize << 3 > this.width - 30) {
            this.slotSize = (this.width - 30) / 8;
        }

        // Trims viewWidth down to a whole number of slots, for example 150 with slotSize 20
        // becomes 140, so the column count below divides evenly.
        this.viewWidth -= this.viewWidth % this.slotSize;
        // Centres a four-slot row, 4*(slotSize+2) wide, in the space to the right of the view by
        // subtracting half of that width, then shifts it 5 pixels right.
        this.originX = this.left + this.viewWidth + (this.width - this.viewWidth) / 2 - (this.slotSize + 2 << 1) + 5;
        this.originY = this.viewTop;
        // Rows 0 and 2 hold the y of the local and remote names, rows 1 and 3 the y of their coin
        // counts, all at originX, as drawOffers reads them.
        this.slotPositions = IntPairs.createPairs(4, 2);
        this.slotPositions[0][0] = this.originX;
        this.slotPositions[0][1] = this.originY;
        this.slotPositions[1][0] = this.originX;
        this.slotPositions[1][1] = this.originY + 18 + this.slotSize + 1;
        this.slotPositions[2][0] = this.originX;
        this.slotPositions[2][1] = this.originY + 18 + this.slotSize + 13;
        this.slotPositions[3][0] = this.originX;
        this.slotPositions[3][1] = this.originY + 18 + this.slotSize + 15 + this.slotSize + 18;
        this.itemSlots = IntPairs.createPairs(8, 2);

        // Four slots per row: the first row holds the local offer, the second the remote one.
        for(int i = 0; i < this.itemSlots.length; ++i) {
            this.itemSlots[i][0] = this.originX + i % 4 * (this.slotSize + 2);
            // Row y steps by 30 + slotSize. With slotSize 20 the local slots sit at originY + 15
            // and the remote ones at originY + 65.
            this.itemSlots[i][1] = this.originY + 15 + i / 4 * (30 + this.slotSize);
        }

        this.columns = this.viewWidth / this.slotSize;
        // The scroll range is the height of all inventory rows minus the visible height. For
        // example, 25 slots in 7 columns give (24/7)+1 = 4 rows, so 4*slotSize - viewHeight.
        int scrollRange = ((Player.slotCount - 1) / this.columns + 1) * this.slotSize - this.viewHeight;
        this.scroller = new ScrollController(this.viewLeft, this.viewTop, this.viewWidth, this.viewHeight, 0, 0, scrollRange, true);
        this.localSide = new Enemy();
        this.localSide.name = World.player.name;
        // Names longer than 12 characters become their first 8 characters plus "...", so the trade
        // icon placed after the measured name stays close to it.
        if(this.localSide.name.length() > 12) {
            this.localSide.name = (new StringBuffer(String.valueOf(World.player.name.substring(0, 8)))).append("...").toString();
        }

        this.remoteSide = new Enemy();
        this.inputDialog = new InputDialog();
        // The second Button argument is the command number that onButtonClicked switches on.
        this.offerButton = new Button(Strings.offer, 0, this);
        this.acceptButton = new Button(Strings.accept, 1, this);
        this.cancelButton = new Button(Strings.cancel, 2, this);
        this.removeButton = new Button(Strings.tradeTitle, 4, this);
        this.lockButton = new Button(Strings.lock, 5, this);
        this.tradeButton = new Button(Strings.trade, 6, this);
        this.closeButton = new Button(Strings.close, 8, this);
        this.backButton = new Button(Strings.back, -1, this);
        if(GameState.hasTradeButtons) {
            this.backButton.setPlacement(this.left + this.width - 15, this.top - 15 + 10 + 8, Counters.closeIcon, "");
            this.acceptButton.setPlacement(this.left + this.viewWidth + (this.width - this.viewWidth) / 2 - 4 + Button.DEFAULT_WIDTH / 2 + 7, this.top + this.height - Button.DEFAULT_HEIGHT / 2 - 5, (Bitmap)null, this.acceptButton.label);
            this.cancelButton.setPlacement(this.left + this.viewWidth + (this.width - this.viewWidth) / 2 - Button.DEFAULT_WIDTH / 2 + 4 + 7, this.top + this.height - Button.DEFAULT_HEIGHT / 2 - 5, (Bitmap)null, this.cancelButton.label);
            this.children.add(this.acceptButton);
            this.children.add(this.cancelButton);
            this.lockButton.setPlacement(this.left + this.viewWidth + (this.width - this.viewWidth) / 2 + Button.DEFAULT_WIDTH / 2 - 4, this.top + this.height - Button.DEFAULT_HEIGHT / 2 - 5, (Bitmap)null, this.lockButton.label);
            this.removeButton.setPlacement(this.left + this.viewWidth + (this.width - this.viewWidth) / 2 - Button.DEFAULT_WIDTH / 2 + 4 + 5, this.top + this.height - Button.DEFAULT_HEIGHT / 2 - 5, (Bitmap)null, this.removeButton.label);
            int nameWidth = Fonts.TextRenderer.measure(this.localSide.name);
            // The trade button's x is taken from the measured width of the possibly shortened
            // local name.
            this.tradeButton.attachItemAt(this.originX + nameWidth + 13, this.originY + 4, ChatBox.icons[1], "", 2);
            this.children.add(this.tradeButton);
            this.resetButtonStates();
        }

        this.itemStacks = new GameItem[this.itemSlots.length];
        this.title = Strings.tradeTitle;
        // Without on-screen buttons, back and offer act as the exit and primary buttons.
        if(!GameState.hasTradeButtons) {
            this.exitButton = this.backButton;
            this.primaryButton = this.offerButton;
        }

        this.focusedButton = this.offerButton;
        this.menuButton = this.closeButton;
        this.initialButton = this.backButton;
    }

    /**
     * Sets pressCount to 1 on each child. Every child is cast to Button, so children must hold
     * only Buttons.
     */
    private void resetButtonStates() {
        for(int i = 0; i < this.children.size(); ++i) {
            ((Button)this.children.get(i)).pressCount = 1;
        }
    }

    /**
     * Carries out a button command. param matters only for command 3, where it tells which prompt
     * opened the quantity dialog: 0 from command 2, 1 from command 0.
     */
    public final void onButtonClicked(int command, int param) {
        switch(command) {
        case -1:
            // Command -1 leaves through the parent screen, or through the global screen stack when
            // there is no parent, then sends request 5 as command 5 does.
            if(this.parent != null) {
                this.parent.goBack(this.parent.parent);
            } else {
                GameState.screens.goBack();
            }

            Network2.getInstance().send((byte)5, (short)0, (byte)0, 1, "");
            return;
        case 0:
            if(this.selectedItem != null) {
                // Items of type 3 and items already in the local offer are sent at once with
                // amount 1. Any other item first asks for a quantity, which comes back as command
                // 3 with param 1.
                if(this.selectedItem.itemType != 3 && !this.hasMatchingItem(this.selectedItem)) {
                    this.inputDialog.show(Strings.quantityPrompt, new Button(Strings.confirm, 3, 1, this), true, Strings.dismiss);
                    GameState.dialog = this.inputDialog;
                    return;
                }

                Network2.getInstance().send((byte)1, this.selectedItem.itemId, this.selectedItem.itemType, 1, "");
                return;
            }
            break;
        case 1:
            Network2.getInstance().send((byte)3, (short)0, (byte)0, 1, "");
            return;
        case 2:
            // The confirm button of this prompt returns command 3 with param 0, which sends the
            // amount with item type 6 and no item id.
            this.inputDialog.show(Strings.quantityTitle, new Button(Strings.confirm, 3, 0, this), true, Strings.cancel);
            GameState.dialog = this.inputDialog;
            return;
        case 3:
            int amount = 0;

            // Input that is not a number, or is negative, becomes 0, so the amount sent is never
            // negative.
            try {
                amount = Integer.parseInt(this.inputDialog.textBox.getText());
                if(amount < 0) {
                    amount = 0;
                }
            } catch (Exception e) {
                amount = 0;
            }

            if(param == 0) {
                Network2.getInstance().send((byte)1, (short)0, (byte)6, amount, "");
            } else if(param == 1) {
                // This branch uses selectedItem as it was when the prompt opened, so the selection
                // must not have been cleared in between.
                Network2.getInstance().send((byte)1, this.selectedItem.itemId, this.selectedItem.itemType, amount, "");
            }

            GameState.closeDialog();
            // A new InputDialog replaces the closed one after every confirm here and in command 7.
            this.inputDialog = new InputDialog();
            return;
        case 4:
            Network2.getInstance().send((byte)4, (short)0, (byte)0, 1, "");
            return;
        case 5:
            Network2.getInstance().send((byte)5, (short)0, (byte)0, 1, "");
            if(this.parent != null) {
                this.parent.goBack(this.parent.parent);
                return;
            }

            GameState.screens.goBack();
            return;
        case 6:
            this.inputDialog.show(Strings.messageTitle, new Button(Strings.ok, 7, this), false, Strings.trade);
            GameState.dialog = this.inputDialog;
            return;
        case 7:
            String message;
            // A null or empty message sends nothing. Otherwise the message is sent and queued as
            // the local side's pendingBubble, which showBubble turns into a bubble on the next
            // onOpen.
            if((message = this.inputDialog.textBox.getText()) != null && message.length() > 0) {
                Network2.getInstance().send((byte)2, (short)0, (byte)0, 1, message);
                this.localSide.pendingBubble = message;
            }

            GameState.closeDialog();
            this.inputDialog = new InputDialog();
            return;
        case 8:
            // Builds a popup with the trade button plus the actions allowed by the local
            // readyState: cancel and accept at 0, remove and lock at 1, lock only at 2.
            ObjectList menu = new ObjectList();
            // onOpen can clear this label, so it is restored before the button goes into the popup
            // list.
            this.tradeButton.label = Strings.trade;
            menu.add(this.tradeButton);
            if(this.localSide.readyState == 0) {
                menu.add(this.cancelButton);
                menu.add(this.acceptButton);
            } else if(this.localSide.readyState == 1) {
                menu.add(this.removeButton);
                menu.add(this.lockButton);
            } else if(this.localSide.readyState == 2) {
                menu.add(this.lockButton);
            }

            GameState.popup.show(menu, 2, Strings.menuTitle);
            break;
        default:
        }
    }

    /**
     * Draws each side's name and coin count at slotPositions. A readyState above 0 adds a frame
     * around that side's four-slot row, and readyState 2 adds a second frame one pixel further
     * out.
     */
    public final void drawOffers(ScreenCanvas canvas) {
        Fonts.TextRenderer.drawText(canvas, this.localSide.name, this.slotPositions[0][0], this.slotPositions[0][1], 0);
        statFrame.draw(0, this.slotPositions[1][0] + statFrame.width / 2, this.slotPositions[1][1] + 5, 0, 3, canvas);
        Fonts.labelFont.drawText(canvas, toText(this.localSide.coins), this.slotPositions[1][0] + statFrame.width + 1, this.slotPositions[1][1], 0);
        Fonts.TextRenderer.drawText(canvas, this.remoteSide.name, this.slotPositions[2][0], this.slotPositions[2][1], 0);
        statFrame.draw(0, this.slotPositions[3][0] + statFrame.width / 2, this.slotPositions[3][1] + 5, 0, 3, canvas);
        Fonts.labelFont.drawText(canvas, toText(this.remoteSide.coins), this.slotPositions[3][0] + statFrame.width + 1, this.slotPositions[3][1], 0);
        if(this.localSide.readyState > 0) {
            canvas.setColor(-65536);
            canvas.drawRect(this.originX - 2, this.originY - 2 + 15, (this.slotSize + 2 << 2) + 4, this.slotSize + 4);
        }

        if(this.localSide.readyState == 2) {
            canvas.setColor(-16776961);
            canvas.drawRect(this.originX - 3, this.originY - 3 + 15, (this.slotSize + 2 << 2) + 6, this.slotSize + 6);
        }

        if(this.remoteSide.readyState > 0) {
            canvas.setColor(-65536);
            // The remote frame's y, originY + 15 + 30 + slotSize, matches the second row of
            // itemSlots.
            canvas.drawRect(this.originX - 2, this.originY - 2 + 45 + this.slotSize, (this.slotSize + 2 << 2) + 4, this.slotSize + 4);
        }

        if(this.remoteSide.readyState == 2) {
            canvas.setColor(-16776961);
            canvas.drawRect(this.originX - 3, this.originY - 3 + 45 + this.slotSize, (this.slotSize + 2 << 2) + 6, this.slotSize + 6);
        }

    }

    /**
     * Draws all eight slot frames, then the local offers into slots 0 to 3 and the remote offers
     * into slots 4 to 7 by adding 4 to the index.
     */
    public final void drawSlots(ScreenCanvas canvas) {
        int i;
        for(i = 0; i < this.itemSlots.length; ++i) {
            drawFrame(canvas, this.itemSlots[i][0], this.itemSlots[i][1], this.slotSize, this.slotSize, (byte)1, 3);
        }

        for(i = 0; i < this.localSide.offers.size(); ++i) {
            GameItem item;
            // Items of type 3 get drawIcon before drawItem, so the item is drawn over its icon.
            if((item = (GameItem)this.localSide.offers.get(i)).itemType == 3) {
                item.drawIcon(canvas, this.itemSlots[i][0] + this.slotSize / 2, this.itemSlots[i][1] + this.slotSize / 2, this.slotSize);
            }

            item.drawItem(canvas, this.itemSlots[i][0] + this.slotSize / 2, this.itemSlots[i][1] + this.slotSize / 2, this.slotSize);
        }

        for(i = 0; i < this.remoteSide.offers.size(); ++i) {
            GameItem item;
            if((item = (GameItem)this.remoteSide.offers.get(i)).itemType == 3) {
                item.drawIcon(canvas, this.itemSlots[i + 4][0] + this.slotSize / 2, this.itemSlots[i + 4][1] + this.slotSize / 2, this.slotSize);
            }

            item.drawItem(canvas, this.itemSlots[i + 4][0] + this.slotSize / 2, this.itemSlots[i + 4][1] + this.slotSize / 2, this.slotSize);
        }

        // The selection highlight is drawn only while the offer slots have focus, and
        // flatSelection leaves out the second, inner rectangle.
        if(this.viewMode == 1) {
            for(int slot = 0; slot < this.itemSlots.length; ++slot) {
                if(this.selectedIndex == slot) {
                    canvas.setColor(-1);
                    canvas.drawRect(this.itemSlots[slot][0] + 1, this.itemSlots[slot][1] + 1, this.slotSize - 2, this.slotSize - 2);
                    if(!GameState.flatSelection) {
                        canvas.drawRect(this.itemSlots[slot][0] + 2, this.itemSlots[slot][1] + 2, this.slotSize - 4, this.slotSize - 4);
                    }
                }
            }

        }
    }

    public final void drawOverlays(ScreenCanvas canvas) {
        if(this.localSide.bubble != null) {
            this.localSide.bubble.paint(canvas);
        }

        if(this.remoteSide.bubble != null) {
            this.remoteSide.bubble.paint(canvas);
        }

    }

    /**
     * Marks items already in the local offer. The first call that finds a match only loads the
     * shared tradeIcon and draws nothing; later calls draw it at x, y.
     */
    public final void drawTradeIcon(ScreenCanvas canvas, int x, int y, GameItem item) {
        if(this.hasMatchingItem(item)) {
            if(tradeIcon == null) {
                tradeIcon = Bitmap.load("/interface/icontrade2.png");
                return;
            }

            canvas.drawImage(tradeIcon, x, y, 36);
        }

    }

    public final void onOpen() {
        super.onOpen();
        this.showBubble(this.localSide);
        this.showBubble(this.remoteSide);
        // With on-screen buttons and no popup open, the trade button's label is emptied. Command 8
        // restores it when the popup is built.
        if(GameState.hasTradeButtons && !GameState.popup.active && this.tradeButton.label.length() > 0) {
            this.tradeButton.label = "";
        }

    }

    /**
     * Keys 0 to 3 act as left, up, right and down, judged by how they move the index. Each press
     * moves selectedIndex in the current mode or crosses between modes, and the menu is rebuilt
     * only if moved is set.
     */
    public final void update() {
        boolean moved = false;
        if(this.viewMode == 0) {
            if(GameState.isPressed(0)) {
                --this.selectedIndex;
                GameState.consume(0);
                moved = true;
            } else if(GameState.isPressed(2)) {
                // Right at the last column, or at the last inventory item, moves focus to the
                // first offer slot.
                if(this.selectedIndex % this.columns == this.columns - 1 || this.selectedIndex >= Player.inventory.size() - 1) {
                    this.viewMode = 1;
                    this.selectedIndex = 0;
                } else {
                    ++this.selectedIndex;
                }

                GameState.consume(2);
                moved = true;
            } else if(GameState.isPressed(1)) {
                if(this.selectedIndex >= this.columns) {
                    this.selectedIndex -= this.columns;
                }

                GameState.consume(1);
                moved = true;
            } else if(GameState.isPressed(3)) {
                // Down is ignored when the row below would pass the end of the inventory. For
                // example, with 10 items and 4 columns, index 6 stays because 6 < 10 - 4 is false.
                if(this.selectedIndex < Player.inventory.size() - this.columns) {
                    this.selectedIndex += this.columns;
                }

                GameState.consume(3);
                moved = true;
            }
        } else if(this.viewMode == 1) {
            if(GameState.isPressed(0)) {
                // Left from the first slot of either offer row sends focus back to inventory index
                // 0.
                if(this.selectedIndex % 4 == 0) {
                    this.viewMode = 0;
                    this.selectedIndex = 0;
                } else {
                    --this.selectedIndex;
                }

                GameState.consume(0);
                moved = true;
            } else if(GameState.isPressed(2)) {
                // Right stops at the fourth slot of a row. Here moved is set only when the index
                // actually changes, unlike the other keys.
                if(this.selectedIndex % 4 < 3) {
                    ++this.selectedIndex;
                    moved = true;
                }

                GameState.consume(2);
            } else if(GameState.isPressed(1)) {
                if(this.selectedIndex >= 4) {
                    this.selectedIndex -= 4;
                }

                GameState.consume(1);
                moved = true;
            } else if(GameState.isPressed(3)) {
                // Up and down in offer mode only swap between the rows 0-3 and 4-7, keeping the
                // column.
                if(this.selectedIndex < 4) {
                    this.selectedIndex += 4;
                }

                GameState.consume(3);
                moved = true;
            }
        }

        if(moved) {
            this.updateSelection();
        }

        super.update();
        this.handleInput();
    }

    public final void onPress() {
        // A press inside the inventory view switches to inventory mode. A press on an offer slot
        // selects that slot. A press anywhere else leaves the mode as it is, and then Session
        // handles the press.
        if(!GameState.isInside(this.viewLeft, this.viewTop, this.viewWidth, this.viewHeight)) {
            for(int i = 0; i < this.itemSlots.length; ++i) {
                if(GameState.isInside(this.itemSlots[i][0], this.itemSlots[i][1], this.slotSize, this.slotSize)) {
                    this.viewMode = 1;
                    this.selectedIndex = i;
                    this.updateSelection();
                    break;
                }
            }
        } else {
            this.viewMode = 0;
        }

        super.onPress();
    }

    /**
     * Passes the inventory index through clampIndex with the last inventory index as its bound.
     * Without on-screen buttons it scrolls the selected row toward mid-height: index 9 with 4
     * columns, slotSize 20 and height 200 gives 3*20 - 100 = -40. A negative index skips
     * rebuilding the menu.
     */
    public final void updateSelection() {
        this.needsRefresh = false;
        if(this.viewMode == 0) {
            this.selectedIndex = clampIndex(this.selectedIndex, Player.inventory.size() - 1, false);
            if(!GameState.hasTradeButtons) {
                this.scroller.setOffset((this.selectedIndex / this.columns + 1) * this.slotSize - this.height / 2);
            }
        }

        if(this.selectedIndex >= 0) {
            this.setMenu(this.buildMenu());
        }

    }

    /**
     * In inventory mode selectedItem keeps its old value when the slot is null, and the menu comes
     * from GameItem.getInventoryList. In offer mode selectedItem is cleared and set only for a
     * filled slot, and no menu is returned.
     */
    public final ObjectList buildMenu() {
        ObjectList menu = null;
        GameItem item;
        if(this.viewMode == 0) {
            if((item = (GameItem)Player.inventory.get(this.selectedIndex)) != null) {
                this.selectedItem = item;
            }

            if(this.selectedItem != null) {
                this.offerButton.label = Strings.offer;
                // The offer button's label changes to the cancel-offer text for an item already
                // offered. Command 0 then sends that item at once instead of asking for a
                // quantity.
                if(this.hasMatchingItem(this.selectedItem)) {
                    this.offerButton.label = Strings.cancelOffer;
                }

                menu = GameItem.getInventoryList();
            }
        } else if(this.viewMode == 1) {
            this.selectedItem = null;
            if(this.selectedIndex < 4) {
                if(this.selectedIndex < this.localSide.offers.size() && (item = (GameItem)this.localSide.offers.get(this.selectedIndex)) != null) {
                    this.selectedItem = item;
                }
            } else if(this.selectedIndex < 8 && this.selectedIndex - 4 < this.remoteSide.offers.size() && (item = (GameItem)this.remoteSide.offers.get(this.selectedIndex - 4)) != null) {
                this.selectedItem = item;
            }
        }

        return menu;
    }

    /**
     * Replaces the current buttons. With on-screen buttons the menu list becomes children and its
     * first two entries go through configureButton with 1 and 2; otherwise the first two become
     * secondaryButton and primaryButton. Back, trade and the readyState buttons are added after
     * that.
     */
    public final void setMenu(ObjectList menu) {
        this.primaryButton = null;
        this.secondaryButton = null;
        this.children.clear();
        if(menu != null) {
            if(GameState.hasTradeButtons) {
                // children now refers to the menu list itself, so the buttons added below are
                // added to that same list.
                this.children = menu;

                for(int i = 0; i < this.children.size(); ++i) {
                    Button button = (Button)this.children.get(i);
                    if(i == 0) {
                        button = configureButton(button, 1);
                    }

                    if(i == 1) {
                        configureButton(button, 2);
                    }
                }
            } else {
                for(int i = 0; i < menu.size(); ++i) {
                    Button button = (Button)menu.get(i);
                    if(i == 0) {
                        this.secondaryButton = button;
                    }

                    if(i == 1) {
                        this.primaryButton = button;
                    }
                }
            }
        }

        // The readyState choice here matches the one in the command 8 popup, so both offer the
        // same actions.
        if(GameState.hasTradeButtons) {
            this.children.add(this.backButton);
            this.children.add(this.tradeButton);
            if(this.localSide.readyState == 0) {
                this.children.add(this.cancelButton);
                this.children.add(this.acceptButton);
            } else if(this.localSide.readyState == 1) {
                this.children.add(this.removeButton);
                this.children.add(this.lockButton);
            } else if(this.localSide.readyState == 2) {
                this.children.add(this.lockButton);
            }
        } else {
            this.exitButton = this.backButton;
            this.primaryButton = this.closeButton;
        }

        this.resetButtonStates();
    }

    public final boolean handleKey(short key, byte action) {
        return false;
    }

    static {
        Static.regClass(80);
        cinitclone();
    }

    public final void resetSelection() {
        this.needsRefresh = false;
        this.updateSelection();
    }

    public final void onDetach() {
    }

    /**
     * An item counts as already offered when both its itemId and its itemType match an entry in
     * the local offers.
     */
    private boolean hasMatchingItem(GameItem item) {
        for(int i = 0; i < this.localSide.offers.size(); ++i) {
            GameItem offered;
            if((offered = (GameItem)this.localSide.offers.get(i)).itemId == item.itemId && offered.itemType == item.itemType) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes every child except backButton, stepping i back after each removal so the element
     * that shifts into place is not skipped. Then it adds the remove and lock buttons, and the
     * trade button when buttons are on screen.
     */
    public final void showDefaultButtons() {
        for(int i = 0; i < this.children.size(); ++i) {
            Button button;
            if((button = (Button)this.children.get(i)) != this.backButton) {
                this.children.remove(button);
                --i;
            }
        }

        this.children.add(this.removeButton);
        this.children.add(this.lockButton);
        if(GameState.hasTradeButtons) {
            this.children.add(this.tradeButton);
        }

        this.resetButtonStates();
    }

    public final void showLockedButtons() {
        for(int i = 0; i < this.children.size(); ++i) {
            Button button;
            if((button = (Button)this.children.get(i)) != this.backButton) {
                this.children.remove(button);
                --i;
            }
        }

        // lockButton is moved to the middle of the space to the right of the view, because it is
        // the only action left in this state.
        this.lockButton.setPlacement(this.left + this.viewWidth + (this.width - this.viewWidth) / 2, this.top + this.height - Button.DEFAULT_HEIGHT / 2 - 5, (Bitmap)null, this.lockButton.label);
        this.children.add(this.lockButton);
        if(GameState.hasTradeButtons) {
            this.children.add(this.tradeButton);
        }

        this.resetButtonStates();
    }

    /**
     * Moves a queued pendingBubble into the side's Bubble, creating the Bubble on first use, and
     * places it 5 pixels above that side's name row. The bubble is dropped once tick returns true.
     */
    private void showBubble(Enemy side) {
        if(side.pendingBubble != null) {
            String text = side.pendingBubble;
            if(side.bubble == null) {
                side.bubble = new Bubble();
            }

            side.bubble.setText(text, true);
            if(side == this.localSide) {
                side.bubble.setPosition(this.originX + side.bubble.width / 2, this.slotPositions[0][1] - 5);
            } else {
                side.bubble.setPosition(this.originX + side.bubble.width / 2, this.slotPositions[2][1] - 5);
            }

            side.pendingBubble = null;
        }

        if(side.bubble != null && side.bubble.tick()) {
            side.bubble = null;
        }

    }

    public final void drawSelectedItem() {
        if(this.viewMode == 0) {
            // The info y is the bottom of the selected inventory row minus the scroll position,
            // plus 4.
            showItemInfo(this.selectedItem, this.viewLeft, this.viewTop + (this.selectedIndex / this.columns + 1) * this.slotSize - this.scroller.position + 4);
        } else if(this.viewMode == 1 && this.selectedItem != null) {
            // In offer mode the info is right-aligned to the view by the item's wrapWidth and
            // placed at the top of the selected slot row plus 4.
            showItemInfo(this.selectedItem, this.viewLeft + this.viewWidth - this.selectedItem.wrapWidth, this.viewTop + 15 + this.selectedIndex / 4 * (30 + this.slotSize) + 4);
        }
    }

    public final void drawStackIcon(ScreenCanvas canvas, GameItem item, int x, int y) {
        if(item.infoColor != 0) {
            // The slot sprite is drawn only for items whose infoColor is nonzero.
            canvas.drawImageRegion(slotSprite, 0, 0, this.slotSize, this.slotSize, 0, x, y, 3);
        }

    }

    public static void cinitclone() {
    }

    /**
     * Clears the static instance reference.
     */
    public static void clears() {
        instance = null;
    }
}
