/*
 * Runs a two-party trade window beside the inventory grid: the local player's offer fills slots
 * 0-3 and the other party's offer fills slots 4-7, with each side's name, currency text and trade
 * state painted around those rows. setupLayout must run first, because it builds the slot
 * coordinates, scroller, traders, dialog and buttons that every draw and input method reads. Keys
 * and clicks move a cursor between the inventory grid (focusArea 0) and the trade slots (focusArea
 * 1). updateCursor then calls buildMenu to choose selectedItem and setWidgets to rebuild the
 * buttons from the local tradeState. Button presses reach handleAction, which opens amount or
 * message dialogs and sends trade messages through Network.
 */
package game10;

public final class TradeScreen extends BaseWindow {
    public Actor2 localTrader;
    public Actor2 remoteTrader;
    /**
     * Four anchor points in the order drawTradeItems uses them: local name, local currency, remote
     * name, remote currency.
     */
    private int[][] slotPositions;
    private MenuButton confirmButton;
    private MenuButton offerButton;
    private MenuButton removeButton;
    private MenuButton lockButton;
    private MenuButton cancelButton;
    private MenuButton closeButton;
    /**
     * After each amount or message is submitted, this is replaced by a fresh ChoiceDialog.
     */
    private ChoiceDialog dialog;
    private int originX;
    private int originY;

    public static TradeScreen instance;

    public TradeScreen(byte type, int flags) {
        super((byte) 6, 1);
    }

    public final void setupLayout(byte type, int flags) {
        // Slots shrink so that eight fit in the window less a 30-pixel margin; for example, width
        // 230 with slotSize 30 gives 240 > 200, so slotSize becomes 25.
        if (this.slotSize << 3 > this.windowWidth - 30) {
            this.slotSize = (this.windowWidth - 30) / 8;
        }

        // The grid is trimmed to whole columns; for example, 170 with slotSize 25 becomes 150.
        this.gridWidth -= this.gridWidth % this.slotSize;
        // Centres a four-slot row, each slot slotSize+2 wide, in the space right of the grid, then
        // shifts it 5 pixels right; the shift binds after the addition, so this subtracts
        // 2*(slotSize+2).
        this.originX = this.windowX + this.gridWidth + (this.windowWidth - this.gridWidth) / 2 - (this.slotSize + 2 << 1) + 5;
        this.originY = this.panelY;
        this.slotPositions = GridFactory.newPairArray(4, 2);
        this.slotPositions[0][0] = this.originX;
        this.slotPositions[0][1] = this.originY;
        this.slotPositions[1][0] = this.originX;
        // The local currency line sits just below the local slot row, the remote name sits between
        // the two rows, and the remote currency sits below the remote row.
        this.slotPositions[1][1] = this.originY + 18 + this.slotSize + 1;
        this.slotPositions[2][0] = this.originX;
        this.slotPositions[2][1] = this.originY + 18 + this.slotSize + 13;
        this.slotPositions[3][0] = this.originX;
        this.slotPositions[3][1] = this.originY + 18 + this.slotSize + 15 + this.slotSize + 18;
        this.itemSlots = GridFactory.newPairArray(8, 2);

        // first row holds the local offer, second row the remote offer
        for (int slot = 0; slot < this.itemSlots.length; ++slot) {
            // For example, slot 5 is column 1, row 1: x = originX + slotSize + 2 and y = originY +
            // 45 + slotSize, which is the same y the remote highlight frame uses.
            this.itemSlots[slot][0] = this.originX + slot % 4 * (this.slotSize + 2);
            this.itemSlots[slot][1] = this.originY + 15 + slot / 4 * (30 + this.slotSize);
        }

        this.columns = this.gridWidth / this.slotSize;
        // Ceiling division gives the row count for Player.maxMana entries; for example, 20 entries
        // in 6 columns give 4 rows, so with slotSize 25 the scroll range is 100 minus gridHeight.
        int scrollHeight = ((Player.maxMana - 1) / this.columns + 1) * this.slotSize - this.gridHeight;
        this.scroller = new DragScroller(this.panelX, this.panelY, this.gridWidth, this.gridHeight, 0, 0, scrollHeight, true);
        this.localTrader = new Actor2();
        this.localTrader.playerName = GameScreen.world.playerName;
        // Names over 12 characters become their first 8 characters plus "...", so a 14-character
        // name shows as 11 characters.
        if (this.localTrader.playerName.length() > 12) {
            this.localTrader.playerName = (new StringBuffer(String.valueOf(GameScreen.world.playerName.substring(0, 8)))).append("...").toString();
        }

        this.remoteTrader = new Actor2();
        this.dialog = new ChoiceDialog();
        // The second argument is the command handleAction receives; confirmButton's 2 opens the
        // currency prompt and lockButton's 6 opens the chat prompt.
        this.actionButton = new MenuButton(Strings.addItemLabel, 0, this);
        this.offerButton = new MenuButton(Strings.offerLabel, 1, this);
        this.confirmButton = new MenuButton(Strings.currencyLabel, 2, this);
        this.removeButton = new MenuButton(Strings.removeLabel, 4, this);
        this.cancelButton = new MenuButton(Strings.cancelLabel, 5, this);
        this.lockButton = new MenuButton(Strings.chatLabel, 6, this);
        this.closeButton = new MenuButton(Strings.closeLabel, 8, this);
        this.backButton = new MenuButton(Strings.backLabel, -1, this);
        // In trade mode the buttons sit along the window bottom. Only offer, confirm and lock are
        // added here; remove and cancel join later through setWidgets, according to tradeState.
        if (GameState2.tradeMode) {
            this.backButton.setBounds(this.windowX + this.windowWidth - 15, this.windowY - 15 + 10 + 8, Component.icon, "");
            this.offerButton.setBounds(this.windowX + this.gridWidth + (this.windowWidth - this.gridWidth) / 2 - 4 + MenuButton.defaultWidth / 2 + 7, this.windowY + this.height - MenuButton.defaultHeight / 2 - 5, (Image)null, this.offerButton.text);
            this.confirmButton.setBounds(this.windowX + this.gridWidth + (this.windowWidth - this.gridWidth) / 2 - MenuButton.defaultWidth / 2 + 4 + 7, this.windowY + this.height - MenuButton.defaultHeight / 2 - 5, (Image)null, this.confirmButton.text);
            this.widgets.add(this.offerButton);
            this.widgets.add(this.confirmButton);
            this.cancelButton.setBounds(this.windowX + this.gridWidth + (this.windowWidth - this.gridWidth) / 2 + MenuButton.defaultWidth / 2 - 4, this.windowY + this.height - MenuButton.defaultHeight / 2 - 5, (Image)null, this.cancelButton.text);
            this.removeButton.setBounds(this.windowX + this.gridWidth + (this.windowWidth - this.gridWidth) / 2 - MenuButton.defaultWidth / 2 + 4 + 5, this.windowY + this.height - MenuButton.defaultHeight / 2 - 5, (Image)null, this.removeButton.text);
            int nameWidth = Fonts.textRenderer.width(this.localTrader.playerName);
            // The lock button is placed just right of the local name's rendered width.
            this.lockButton.setItemAt(this.originX + nameWidth + 13, this.originY + 4, Images.icons[1], "", 2);
            this.widgets.add(this.lockButton);
            this.resetWidgetStates();
        }

        // The shared slot array is sized to the eight trade slots.
        BaseWindow.slots = new Item[this.itemSlots.length];
        this.selectedLabel = Strings.removeLabel;
        if (!GameState2.tradeMode) {
            this.defaultFocus = this.backButton;
            this.defaultButton = this.actionButton;
        }

        this.focusedWidget = this.actionButton;
        this.menuWidget = this.closeButton;
        this.initialWidget = this.backButton;
    }

    private void resetWidgetStates() {
        // Every widget is cast to MenuButton, so the list must hold nothing else.
        for(int i = 0; i < this.widgets.size(); ++i) {
            MenuButton currentButton = (MenuButton)this.widgets.get(i);
            currentButton.shrink = 1;
        }

    }

    public final void handleAction(int command, int option) {
        int amount;
        ObjectList menu;
        switch(command) {
            case -1:
                // Back goes to the parent's parent, or reopens the current screen when there is no
                // parent, and then sends the same type-5 message as cancel; cancel sends before
                // navigating.
                if (this.parent != null) {
                    this.parent.enter(this.parent.parent);
                } else {
                    GameState2.currentScreen.open();
                }

                Network.getInstance().send((byte)5, (short)0, (byte)0, 1, "");
                return;
            case 0:
                if (this.selectedItem != null) {
                    // items of type 3 and items already offered go without asking for an amount
                    if (this.selectedItem.itemType == 3 || this.containsItem(this.selectedItem)) {
                        Network.getInstance().send((byte)1, this.selectedItem.itemId, this.selectedItem.itemType, 1, "");
                        return;
                    }

                    this.dialog.showText(Strings.itemAmountPrompt, new MenuButton(Strings.amountOkLabel, 3, 1, this), true, Strings.itemAmountTitle);
                    GameState2.activeChoice = this.dialog;
                    return;
                }
                // With nothing selected, command 0 does nothing.
                break;
            case 1:
                Network.getInstance().send((byte)3, (short)0, (byte)0, 1, "");
                return;
            case 2:
                // Currency uses the same amount dialog, but its OK button returns option 0.
                this.dialog.showText(Strings.currencyPrompt, new MenuButton(Strings.amountOkLabel, 3, 0, this), true, Strings.currencyLabel);
                GameState2.activeChoice = this.dialog;
                return;
            case 3:
                amount = 0;

                try {
                    // Text that is not a number, and any negative number, becomes 0; for example,
                    // "-5" and "abc" both send 0.
                    amount = Integer.parseInt(this.dialog.input.getText());
                    if (amount < 0) {
                        amount = 0;
                    }
                } catch (Exception e) {
                    amount = 0;
                }

                if (option == 0) {
                    // Currency is sent as item id 0 with type 6, not as a selected item.
                    Network.getInstance().send((byte)1, (short)0, (byte)6, amount, "");
                } else if (option == 1) {
                    Network.getInstance().send((byte)1, this.selectedItem.itemId, this.selectedItem.itemType, amount, "");
                }

                GameState2.resetDialog();
                // The used dialog is dropped so that the next prompt gets a new ChoiceDialog.
                this.dialog = new ChoiceDialog();
                return;
            case 4:
                Network.getInstance().send((byte)4, (short)0, (byte)0, 1, "");
                return;
            case 5:
                Network.getInstance().send((byte)5, (short)0, (byte)0, 1, "");
                if (this.parent != null) {
                    this.parent.enter(this.parent.parent);
                    return;
                }

                GameState2.currentScreen.open();
                return;
            case 6:
                this.dialog.showText(Strings.messagePrompt, new MenuButton(Strings.sendLabel, 7, this), false, Strings.chatLabel);
                GameState2.activeChoice = this.dialog;
                return;
            case 7:
                String message;
                if ((message = this.dialog.input.getText()) != null && message.length() > 0) {
                    Network.getInstance().send((byte)2, (short)0, (byte)0, 1, message);
                    // The sent text is queued as the local speech bubble, which showSpeechBubble
                    // displays on the next onEnter.
                    this.localTrader.pendingBubble = message;
                }

                GameState2.resetDialog();
                this.dialog = new ChoiceDialog();
                return;
            case 8:
                menu = new ObjectList();
                // onEnter clears this label in trade mode while no popup is open, so the label is
                // restored before the button goes into the popup.
                this.lockButton.text = Strings.chatLabel;
                menu.add(this.lockButton);
                // The popup lists chat plus the buttons valid in the current state: state 0 adds
                // confirm and offer, state 1 adds remove and cancel, and state 2 adds cancel
                // alone.
                if (this.localTrader.tradeState == 0) {
                    menu.add(this.confirmButton);
                    menu.add(this.offerButton);
                } else if (this.localTrader.tradeState == 1) {
                    menu.add(this.removeButton);
                    menu.add(this.cancelButton);
                } else if (this.localTrader.tradeState == 2) {
                    menu.add(this.cancelButton);
                }

                GameState2.popupHost.showWidgets(menu, 2, Strings.menuTitle);
            default:
                break;
        }

    }

    public final void drawTradeItems(Painter painter) {
        Fonts.textRenderer.draw(painter, this.localTrader.playerName, this.slotPositions[0][0], this.slotPositions[0][1], 0);
        Assets.currencyIcon.draw(0, this.slotPositions[1][0] + Assets.currencyIcon.width / 2, this.slotPositions[1][1] + 5, 0, 3, painter);
        Fonts.labelFont.draw(painter, Assets.iconText(this.localTrader.iconCode), this.slotPositions[1][0] + Assets.currencyIcon.width + 1, this.slotPositions[1][1], 0);
        Fonts.textRenderer.draw(painter, this.remoteTrader.playerName, this.slotPositions[2][0], this.slotPositions[2][1], 0);
        Assets.currencyIcon.draw(0, this.slotPositions[3][0] + Assets.currencyIcon.width / 2, this.slotPositions[3][1] + 5, 0, 3, painter);
        Fonts.labelFont.draw(painter, Assets.iconText(this.remoteTrader.iconCode), this.slotPositions[3][0] + Assets.currencyIcon.width + 1, this.slotPositions[3][1], 0);
        // Any nonzero local state draws a frame (slotSize + 2 << 2), that is 4*(slotSize+2) plus
        // 4, wide around the local row. State 2 adds a second frame one pixel further out in
        // another colour.
        if (this.localTrader.tradeState > 0) {
            painter.setColor(0xFFFF0000);
            painter.drawRect(this.originX - 2, this.originY - 2 + 15, (this.slotSize + 2 << 2) + 4, this.slotSize + 4);
        }

        if (this.localTrader.tradeState == 2) {
            painter.setColor(-16776961);
            painter.drawRect(this.originX - 3, this.originY - 3 + 15, (this.slotSize + 2 << 2) + 6, this.slotSize + 6);
        }

        if (this.remoteTrader.tradeState > 0) {
            painter.setColor(0xFFFF0000);
            painter.drawRect(this.originX - 2, this.originY - 2 + 45 + this.slotSize, (this.slotSize + 2 << 2) + 4, this.slotSize + 4);
        }

        if (this.remoteTrader.tradeState == 2) {
            painter.setColor(-16776961);
            painter.drawRect(this.originX - 3, this.originY - 3 + 45 + this.slotSize, (this.slotSize + 2 << 2) + 6, this.slotSize + 6);
        }

    }

    public final void drawSlots(Painter painter) {
        int i;
        // Empty frames are drawn for all eight slots before any item, so items are painted on top
        // of them.
        for(i = 0; i < this.itemSlots.length; ++i) {
            Assets.drawFrame(painter, this.itemSlots[i][0], this.itemSlots[i][1], this.slotSize, this.slotSize, (byte)1, 3);
        }

        Item item;
        for(i = 0; i < this.localTrader.offer.size(); ++i) {
            item = (Item)this.localTrader.offer.get(i);
            // Type-3 items get their type icon drawn beneath the item image.
            if (item.itemType == 3) {
                item.drawTypeIcon(painter, this.itemSlots[i][0] + this.slotSize / 2, this.itemSlots[i][1] + this.slotSize / 2, this.slotSize);
            }

            item.drawItem(painter, this.itemSlots[i][0] + this.slotSize / 2, this.itemSlots[i][1] + this.slotSize / 2, this.slotSize);
        }

        for(i = 0; i < this.remoteTrader.offer.size(); ++i) {
            item = (Item)this.remoteTrader.offer.get(i);
            if (item.itemType == 3) {
                // Remote offer items are shifted by 4 into the second row of slots.
                item.drawTypeIcon(painter, this.itemSlots[i + 4][0] + this.slotSize / 2, this.itemSlots[i + 4][1] + this.slotSize / 2, this.slotSize);
            }

            item.drawItem(painter, this.itemSlots[i + 4][0] + this.slotSize / 2, this.itemSlots[i + 4][1] + this.slotSize / 2, this.slotSize);
        }

        // The trade-slot cursor is drawn only while focus is in the trade area, and its inner
        // second frame is left out while the cursor is hidden.
        if (this.focusArea == 1) {
            for(i = 0; i < this.itemSlots.length; ++i) {
                if (this.selectedIndex == i) {
                    painter.setColor(-1);
                    painter.drawRect(this.itemSlots[i][0] + 1, this.itemSlots[i][1] + 1, this.slotSize - 2, this.slotSize - 2);
                    if (!GameState2.hideCursor) {
                        painter.drawRect(this.itemSlots[i][0] + 2, this.itemSlots[i][1] + 2, this.slotSize - 4, this.slotSize - 4);
                    }
                }
            }
        }

    }

    public final void drawBubbles(Painter painter) {
        if (this.localTrader.speechBubble != null) {
            this.localTrader.speechBubble.paintBubble(painter);
        }

        if (this.remoteTrader.speechBubble != null) {
            this.remoteTrader.speechBubble.paintBubble(painter);
        }

    }

    public final void drawTradeMark(Painter painter, int x, int y, Item item) {
        if (this.containsItem(item)) {
            // The icon is loaded on first use, and that call returns without drawing, so the mark
            // appears from the next paint.
            if (Assets.tradeIcon == null) {
                Assets.tradeIcon = Image.load("/interface/icontrade2.png");
                return;
            }

            painter.drawImage(Assets.tradeIcon, x, y, 36);
        }
    }

    public final void onEnter() {
        super.onEnter();
        this.showSpeechBubble(this.localTrader);
        this.showSpeechBubble(this.remoteTrader);
        // In trade mode the lock button shows only its icon while no popup is visible.
        if (GameState2.tradeMode && !GameState2.popupHost.visible && this.lockButton.text.length() > 0) {
            this.lockButton.text = "";
        }

    }

    public final void handleInput() {
        boolean moved = false;
        // Key 0 steps back one, key 2 forward one, key 1 up a row and key 3 down a row; a row is
        // columns wide in the inventory and 4 wide in the trade area.
        if (this.focusArea == 0) {
            if (GameState2.isPressed(0)) {
                --this.selectedIndex;
                GameState2.consumeKey(0);
                moved = true;
            } else if (GameState2.isPressed(2)) {
                // Moving right past the last column, or past the last inventory item, jumps into
                // the trade slots at slot 0.
                if (this.selectedIndex % this.columns != this.columns - 1 && this.selectedIndex < Player.inventory.size() - 1) {
                    ++this.selectedIndex;
                } else {
                    this.focusArea = 1;
                    this.selectedIndex = 0;
                }

                GameState2.consumeKey(2);
                moved = true;
            } else if (GameState2.isPressed(1)) {
                if (this.selectedIndex >= this.columns) {
                    this.selectedIndex -= this.columns;
                }

                GameState2.consumeKey(1);
                moved = true;
            } else if (GameState2.isPressed(3)) {
                // Down moves only if a whole row lies below; for example, 10 items in 4 columns
                // let index 5 go to 9 but keep index 6 where it is.
                if (this.selectedIndex < Player.inventory.size() - this.columns) {
                    this.selectedIndex += this.columns;
                }

                GameState2.consumeKey(3);
                moved = true;
            }
        } else if (this.focusArea == 1) {
            if (GameState2.isPressed(0)) {
                // Left from the first slot of either trade row (slot 0 or 4) returns focus to the
                // inventory at index 0.
                if (this.selectedIndex % 4 == 0) {
                    this.focusArea = 0;
                    this.selectedIndex = 0;
                } else {
                    --this.selectedIndex;
                }

                GameState2.consumeKey(0);
                moved = true;
            } else if (GameState2.isPressed(2)) {
                // Right stops at the fourth slot of a row, and only an actual move counts as
                // moved.
                if (this.selectedIndex % 4 < 3) {
                    ++this.selectedIndex;
                    moved = true;
                }

                GameState2.consumeKey(2);
            } else if (GameState2.isPressed(1)) {
                // Up and down switch between the local row (0-3) and the remote row (4-7) in the
                // same column.
                if (this.selectedIndex >= 4) {
                    this.selectedIndex -= 4;
                }

                GameState2.consumeKey(1);
                moved = true;
            } else if (GameState2.isPressed(3)) {
                if (this.selectedIndex < 4) {
                    this.selectedIndex += 4;
                }

                GameState2.consumeKey(3);
                moved = true;
            }
        }

        // Only a cursor move rebuilds the selection and widgets; the base handler and the layout
        // refresh run every time.
        if (moved) {
            this.updateCursor();
        }

        super.handleInput();
        this.refreshLayout();
    }

    public final void handleClick() {
        // A click inside the inventory panel only moves focus there; otherwise the first trade
        // slot under the pointer takes focus.
        if (!GameState2.isHovered(this.panelX, this.panelY, this.gridWidth, this.gridHeight)) {
            for(int i = 0; i < this.itemSlots.length; ++i) {
                if (GameState2.isHovered(this.itemSlots[i][0], this.itemSlots[i][1], this.slotSize, this.slotSize)) {
                    this.focusArea = 1;
                    this.selectedIndex = i;
                    this.updateCursor();
                    break;
                }
            }
        } else {
            this.focusArea = 0;
        }

        super.handleClick();
    }

    public final void updateCursor() {
        this.dirty = false;
        if (this.focusArea == 0) {
            // The inventory index is clamped against the last item index before it is used.
            this.selectedIndex = Assets.clampIndex(this.selectedIndex, Player.inventory.size() - 1, false);
            if (!GameState2.tradeMode) {
                // Outside trade mode the list scrolls so the selected row's bottom sits half a
                // window height down; for example, row 3 with slotSize 25 and height 200 gives
                // offset 0.
                this.scroller.setOffset((this.selectedIndex / this.columns + 1) * this.slotSize - this.height / 2);
            }
        }

        // A negative index skips rebuilding the widget list.
        if (this.selectedIndex >= 0) {
            this.setWidgets(this.buildMenu());
        }

    }

    public final ObjectList buildMenu() {
        ObjectList menu = null;
        Item item;
        if (this.focusArea == 0) {
            // A null inventory entry keeps the previous selectedItem.
            if ((item = (Item)Player.inventory.get(this.selectedIndex)) != null) {
                this.selectedItem = item;
            }

            if (this.selectedItem != null) {
                // The action label shows whether the chosen item is already in the local offer.
                this.actionButton.text = Strings.addItemLabel;
                if (this.containsItem(this.selectedItem)) {
                    this.actionButton.text = Strings.addedItemLabel;
                }

                menu = Item.getOwnedItems();
            }
        } else if (this.focusArea == 1) {
            // In the trade area selectedItem is cleared and set only if the slot holds an offer
            // item; empty slots leave it null, and the menu stays null.
            this.selectedItem = null;
            if (this.selectedIndex < 4) {
                if (this.selectedIndex < this.localTrader.offer.size() && (item = (Item)this.localTrader.offer.get(this.selectedIndex)) != null) {
                    this.selectedItem = item;
                }
            } else if (this.selectedIndex < 8 && this.selectedIndex - 4 < this.remoteTrader.offer.size() && (item = (Item)this.remoteTrader.offer.get(this.selectedIndex - 4)) != null) {
                this.selectedItem = item;
            }
        }

        return menu;
    }

    public final void setWidgets(ObjectList menu) {
        this.defaultButton = null;
        this.firstButton = null;
        this.widgets.clear();
        int i;
        if (menu != null) {
            if (GameState2.tradeMode) {
                // In trade mode the returned menu list itself becomes widgets, and the fixed
                // buttons are appended to it; its first two entries get styles 1 and 2.
                this.widgets = menu;

                for(i = 0; i < this.widgets.size(); ++i) {
                    MenuButton button = (MenuButton)this.widgets.get(i);
                    if (i == 0) {
                        button = Assets.applyStyle(button, 1);
                    }

                    if (i == 1) {
                        Assets.applyStyle(button, 2);
                    }
                }
            } else {
                // Outside trade mode the menu's first and second buttons are recorded, and the
                // branch below then sets defaultButton to closeButton.
                for(i = 0; i < menu.size(); ++i) {
                    MenuButton button = (MenuButton)menu.get(i);
                    if (i == 0) {
                        this.firstButton = button;
                    }

                    if (i == 1) {
                        this.defaultButton = button;
                    }
                }
            }
        }

        if (GameState2.tradeMode) {
            this.widgets.add(this.backButton);
            this.widgets.add(this.lockButton);
            // This follows the same state rule as the popup in handleAction: state 0 adds offer
            // and confirm, state 1 adds remove and cancel, and state 2 adds cancel only.
            if (this.localTrader.tradeState == 0) {
                this.widgets.add(this.offerButton);
                this.widgets.add(this.confirmButton);
            } else if (this.localTrader.tradeState == 1) {
                this.widgets.add(this.removeButton);
                this.widgets.add(this.cancelButton);
            } else if (this.localTrader.tradeState == 2) {
                this.widgets.add(this.cancelButton);
            }
        } else {
            this.defaultFocus = this.backButton;
            this.defaultButton = this.closeButton;
        }

        this.resetWidgetStates();
    }

    public final boolean acceptsInput(short id, byte type) {
        return false;
    }

    public final void reset() {
        this.dirty = false;
        this.updateCursor();
    }

    public final void onPause() {
    }

    private boolean containsItem(Item item) {
        // Items match by id and type together, so equal ids with different types count as
        // different items.
        for(int i = 0; i < this.localTrader.offer.size(); ++i) {
            Item offered;
            if ((offered = (Item)this.localTrader.offer.get(i)).itemId == item.itemId && offered.itemType == item.itemType) {
                return true;
            }
        }

        return false;
    }

    public final void showTradeButtons() {
        int i;
        MenuButton button;
        for(i = 0; i < this.widgets.size(); ++i) {
            button = (MenuButton)this.widgets.get(i);
            // Stepping i back after a removal keeps the next element from being skipped; only
            // backButton stays.
            if (button != this.backButton) {
                this.widgets.remove(button);
                --i;
            }
        }

        this.widgets.add(this.removeButton);
        this.widgets.add(this.cancelButton);
        if (GameState2.tradeMode) {
            this.widgets.add(this.lockButton);
        }

        this.resetWidgetStates();
    }

    public final void showOfferOnly() {
        int i;
        MenuButton button;
        for(i = 0; i < this.widgets.size(); ++i) {
            button = (MenuButton)this.widgets.get(i);
            if (button != this.backButton) {
                this.widgets.remove(button);
                --i;
            }
        }

        // Cancel is recentred because it is the only action button left.
        this.cancelButton.setBounds(this.windowX + this.gridWidth + (this.windowWidth - this.gridWidth) / 2, this.windowY + this.height - MenuButton.defaultHeight / 2 - 5, (Image)null, this.cancelButton.text);
        this.widgets.add(this.cancelButton);
        if (GameState2.tradeMode) {
            this.widgets.add(this.lockButton);
        }

        this.resetWidgetStates();
    }

    private void showSpeechBubble(Actor2 trader) {
        // Pending text moves into the bubble once and is then cleared, so later calls do not set
        // it again.
        if (trader.pendingBubble != null) {
            String text = trader.pendingBubble;
            if (trader.speechBubble == null) {
                trader.speechBubble = new SpeechBubble();
            }

            trader.speechBubble.setText(text, true);
            if (trader == this.localTrader) {
                // Local bubbles sit 5 pixels above the local name and remote bubbles above the
                // remote name, both shifted right by half the text width.
                trader.speechBubble.setPosition(this.originX + trader.speechBubble.textWidth / 2, this.slotPositions[0][1] - 5);
            } else {
                trader.speechBubble.setPosition(this.originX + trader.speechBubble.textWidth / 2, this.slotPositions[2][1] - 5);
            }

            trader.pendingBubble = null;
        }

        // Expired bubbles are dropped so that drawBubbles stops painting them.
        if (trader.speechBubble != null && trader.speechBubble.isExpired()) {
            trader.speechBubble = null;
        }

    }

    public final void drawSelection() {
        if (this.focusArea == 0) {
            // The inventory item's detail is drawn below its row, corrected for the scroll
            // position.
            this.drawItemAt(this.selectedItem, this.panelX, this.panelY + (this.selectedIndex / this.columns + 1) * this.slotSize - this.scroller.position + 4);
        } else if (this.focusArea == 1 && this.selectedItem != null) {
            // A trade-slot item's panel is right-aligned to the grid at its slot row's height; for
            // example, slot 5 uses y = panelY + 49 + slotSize.
            this.drawItemAt(this.selectedItem, this.panelX + this.gridWidth - this.selectedItem.panelWidth, this.panelY + 15 + this.selectedIndex / 4 * (30 + this.slotSize) + 4);
        }

    }

    public final void drawItemIcon(Painter painter, Item item, int x, int y) {
        // Only items with a nonzero subType get the slot-sheet background.
        if (item.subType != 0) {
            painter.drawRegion(Assets.slotSheet, 0, 0, this.slotSize, this.slotSize, 0, x, y, 3);
        }

    }

    public static void cinitclone() {
    }

    public static void clears() {
        instance = null;
    }

    static {
        Static.regClass(80);
        cinitclone();
    }
}
