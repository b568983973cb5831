/*
 * Shows a two-party trade screen: the player's inventory grid, and two rows of four offer slots,
 * each with a name and gold total, for the player's side and the partner's side. setup lays
 * everything out and must run before drawing or input; it builds the slot rectangles, the
 * scroller, the sides and the action buttons. Key input and pointer hover move a selection between
 * the inventory (focusArea 0) and the offer slots (focusArea 1), and refreshSelection then
 * rebuilds the buttons and the info box. Actions go out through Network.sendTrade, using a prompt
 * Dialog for quantities, gold and chat text. Each side's tradeState picks the buttons offered and
 * the frames drawn around its row.
 */
package game8;

public final class TradeWindow extends SkillTable {
    /**
     * Holds the player's offered items, gold, tradeState and queued chat text; otherSide holds the
     * same for the partner. Both are recreated by each setup.
     */
    public Unit ownSide;
    public Unit otherSide;
    /**
     * Four (x, y) anchors: own name, own gold, other name, other gold. setup fills them;
     * drawOffers and flushSideText read them.
     */
    private int[][] slotPositions;
    private Button goldButton;
    private Button lockButton;
    private Button confirmTradeButton;
    private Button chatButton;
    private Button cancelTradeButton;
    private Button optionsButton;
    private Dialog promptDialog;
    /**
     * Top-left of the offer area, shared by the slots, the state frames and the chat popups.
     */
    private int baseX;
    private int baseY;
    public static TradeWindow instance;

    static {
        Static.regClass(80);
        cinitclone();
    }

    public TradeWindow(byte kind, int mode) {
        super((byte)6, 1);
    }

    public final void setup(byte kind, int mode) {
        // Caps cellSize so eight cells fit in width minus 30. With width 270 and cellSize 34, 272
        // > 240, so cellSize becomes 30.
        if(super.cellSize * 8 > super.width - 30) {
            super.cellSize = (super.width - 30) / 8;
        }

        // Trims listWidth to whole cells, e.g. 100 with cellSize 30 becomes 90, so the column
        // count below divides evenly.
        super.listWidth -= super.listWidth % super.cellSize;
        // Centers a four-slot row in the space right of the list, using (cellSize + 2) << 1 as
        // half the row's width, then shifts it 5 pixels right.
        this.baseX = super.x + super.listWidth + (super.width - super.listWidth) / 2 - (super.cellSize + 2 << 1) + 5;
        this.baseY = super.listY;
        this.slotPositions = IntGridFactory.newIntGrid(4, 2);
        this.slotPositions[0][0] = this.baseX;
        this.slotPositions[0][1] = this.baseY;
        this.slotPositions[1][0] = this.baseX;
        // Each gold row sits below its name row and slot row, so the gold figure appears under the
        // items.
        this.slotPositions[1][1] = this.baseY + 18 + super.cellSize + 1;
        this.slotPositions[2][0] = this.baseX;
        this.slotPositions[2][1] = this.baseY + 18 + super.cellSize + 13;
        this.slotPositions[3][0] = this.baseX;
        this.slotPositions[3][1] = this.baseY + 18 + super.cellSize + 15 + super.cellSize + 18;
        super.slotCells = IntGridFactory.newIntGrid(8, 2);

        // two rows of four slots: own offer on top, other side's offer below
        for(int slot = 0; slot < super.slotCells.length; ++slot) {
            // slot % 4 picks the column and slot / 4 the row. With cellSize 30, slot 5 lands at
            // baseX + 32, baseY + 15 + 60.
            super.slotCells[slot][0] = this.baseX + slot % 4 * (super.cellSize + 2);
            super.slotCells[slot][1] = this.baseY + 15 + slot / 4 * (30 + super.cellSize);
        }

        super.columns = super.listWidth / super.cellSize;
        // The scroll range is the inventory capacity in rows minus the visible height. With
        // spawnLimit 20, 3 columns and cellSize 30, (19 / 3 + 1) * 30 = 210, less listHeight.
        int scrollHeight = ((Player.spawnLimit - 1) / super.columns + 1) * super.cellSize - super.listHeight;
        super.scroller = new DragScroller(super.listX, super.listY, super.listWidth, super.listHeight, 0, 0, scrollHeight, true);
        this.ownSide = new Unit();
        this.ownSide.name = GameScreen2.game.name;
        // Names over 12 characters are cut to their first 8 plus three dots.
        if(this.ownSide.name.length() > 12) {
            this.ownSide.name = new StringBuffer(String.valueOf(GameScreen2.game.name.substring(0, 8))).append("...").toString();
        }

        this.otherSide = new Unit();
        this.promptDialog = new Dialog();
        // Each button's number is the action handleAction receives when it is pressed.
        super.selectButton = new Button(Strings.giveItemLabel, 0, this);
        this.lockButton = new Button(Strings.lockLabel, 1, this);
        this.goldButton = new Button(Strings.goldOfferLabel, 2, this);
        this.confirmTradeButton = new Button(Strings.confirmLabel, 4, this);
        this.cancelTradeButton = new Button(Strings.cancelLabel, 5, this);
        this.chatButton = new Button(Strings.chatLabel, 6, this);
        this.optionsButton = new Button(Strings.optionsLabel, 8, this);
        super.backButton = new Button(Strings.backLabel, -1, this);
        // laid out for touch: its touch buttons are placed here, or for keys: its soft keys are placed (setButtons)
        super.touchActive = GameState.touchMode;
        if(GameState.touchMode) {
            super.backButton.setPlacement(super.x + super.width - 15, super.y - 15 + 10 + 8, ActionBar.closeIcon, "");
            this.lockButton.setPlacement(super.x + super.listWidth + (super.width - super.listWidth) / 2 - 4 + Button.defaultWidth / 2 + 7, super.y + super.height - Button.defaultHeight / 2 - 5, null, this.lockButton.label);
            this.goldButton.setPlacement(super.x + super.listWidth + (super.width - super.listWidth) / 2 - Button.defaultWidth / 2 + 4 + 7, super.y + super.height - Button.defaultHeight / 2 - 5, null, this.goldButton.label);
            super.buttons.add(this.lockButton);
            super.buttons.add(this.goldButton);
            this.cancelTradeButton.setPlacement(super.x + super.listWidth + (super.width - super.listWidth) / 2 + Button.defaultWidth / 2 - 4, super.y + super.height - Button.defaultHeight / 2 - 5, null, this.cancelTradeButton.label);
            this.confirmTradeButton.setPlacement(super.x + super.listWidth + (super.width - super.listWidth) / 2 - Button.defaultWidth / 2 + 4 + 5, super.y + super.height - Button.defaultHeight / 2 - 5, null, this.confirmTradeButton.label);
            int nameWidth = Fonts.TextRenderer.width(this.ownSide.name);
            this.chatButton.setPlacementWithIcon(this.baseX + nameWidth + 13, this.baseY + 4, Cursor.icons[1], "", 2);
            super.buttons.add(this.chatButton);
            this.refreshButtons();
        }

        // Holds one entry per offer cell, in the static array shared through SkillTable.
        SkillTable.slotItems = new MainItem[super.slotCells.length];
        super.caption = Strings.itemLabel;
        if(!GameState.touchMode) {
            // In key mode, back goes on the right soft key and give on the left.
            super.rightCommand = Widget.placeButton(super.backButton, 1);
            super.leftCommand = super.selectButton;
        }

        this.primaryButton = super.selectButton;
        this.secondaryButton = this.optionsButton;
        super.cancelCommand = super.backButton;
    }

    /**
     * Sets pressDepth to 1 on every button in the current list; it runs after each rebuild of that
     * list.
     */
    private void refreshButtons() {
        for(int index = 0; index < super.buttons.size(); ++index) {
            ((Button)super.buttons.get(index)).pressDepth = 1;
        }

    }

    public final void handleAction(int action, int param) {
        switch(action) {
        // Back leaves to the parent's parent, or to the main screen, and then sends the same code
        // 5 that Cancel sends.
        case -1:
            if(super.parentScreen != null) {
                super.parentScreen.open(super.parentScreen.parentScreen);
            } else {
                GameState.mainScreen.enter();
            }

            Network.getInstance().sendTrade((byte)5, (short)0, (byte)0, 1, "");
            return;
        case 0:
            if(super.selectedItem != null) {
                // Items of category 3, and items already in the own offer, are sent with amount 1
                // and no prompt. Other items first ask for a quantity, which comes back as action
                // 3 with param 1.
                if(super.selectedItem.category != 3 && !this.containsItem(super.selectedItem)) {
                    this.promptDialog.openInput(Strings.quantityPrompt, new Button(Strings.okLabel, 3, 1, this), true, Strings.quantityTitle);
                    GameState.activeDialog = this.promptDialog;
                    return;
                }

                Network.getInstance().sendTrade((byte)1, super.selectedItem.templateId, super.selectedItem.category, 1, "");
            }
            break;
        case 1:
            Network.getInstance().sendTrade((byte)3, (short)0, (byte)0, 1, "");
            return;
        case 2:
            // The typed amount comes back as action 3 with param 0.
            this.promptDialog.openInput(Strings.amountPrompt, new Button(Strings.okLabel, 3, 0, this), true, Strings.goldOfferLabel);
            GameState.activeDialog = this.promptDialog;
            return;
        case 3:
            int amount;
            try {
                // Negative or unparseable input is sent as 0.
                if((amount = Integer.parseInt(this.promptDialog.inputField.getText())) < 0) {
                    amount = 0;
                }
            } catch (Exception e) {
                amount = 0;
            }

            // param 0 offers gold as template 0, category 6; param 1 offers the selected item in
            // the typed quantity.
            if(param == 0) {
                Network.getInstance().sendTrade((byte)1, (short)0, (byte)6, amount, "");
            } else if(param == 1) {
                Network.getInstance().sendTrade((byte)1, super.selectedItem.templateId, super.selectedItem.category, amount, "");
            }

            GameState.closeDialog();
            // After closing, the prompt is replaced by a new Dialog for the next input.
            this.promptDialog = new Dialog();
            return;
        case 4:
            Network.getInstance().sendTrade((byte)4, (short)0, (byte)0, 1, "");
            return;
        case 5:
            Network.getInstance().sendTrade((byte)5, (short)0, (byte)0, 1, "");
            if(super.parentScreen != null) {
                super.parentScreen.open(super.parentScreen.parentScreen);
            } else {
                GameState.mainScreen.enter();
            }
            break;
        case 6:
            this.promptDialog.openInput(Strings.messagePrompt, new Button(Strings.sendLabel, 7, this), false, Strings.chatLabel);
            GameState.activeDialog = this.promptDialog;
            return;
        case 7:
            String message;
            // Null or empty text sends nothing. Sent text is also queued in ownSide.pendingText,
            // which flushSideText shows above the own name on the next refreshSides.
            if((message = this.promptDialog.inputField.getText()) != null && message.length() > 0) {
                Network.getInstance().sendTrade((byte)2, (short)0, (byte)0, 1, message);
                this.ownSide.pendingText = message;
            }

            GameState.closeDialog();
            this.promptDialog = new Dialog();
            return;
        case 8:
            ObjectList menu = new ObjectList();
            // The label is restored here because refreshSides empties it in touch mode while no
            // popup menu is visible.
            this.chatButton.label = Strings.chatLabel;
            menu.add(this.chatButton);
            // tradeState 0 offers gold and lock, 1 offers confirm and cancel, and 2 offers only
            // cancel; any other state leaves just chat.
            if(this.ownSide.tradeState == 0) {
                menu.add(this.goldButton);
                menu.add(this.lockButton);
            } else if(this.ownSide.tradeState == 1) {
                menu.add(this.confirmTradeButton);
                menu.add(this.cancelTradeButton);
            } else if(this.ownSide.tradeState == 2) {
                menu.add(this.cancelTradeButton);
            }

            GameState.popupMenu.show(menu, 2, Strings.optionsTitle);
        }

    }

    public final void drawOffers(GfxContext g) {
        Fonts.TextRenderer.drawString(g, this.ownSide.name, this.slotPositions[0][0], this.slotPositions[0][1], 0);
        Widget.coinSprite.drawFrame(0, this.slotPositions[1][0] + Widget.coinSprite.cellWidth / 2, this.slotPositions[1][1] + 5, 0, 3, g);
        Fonts.numberFont.drawString(g, Widget.formatNumber(this.ownSide.gold), this.slotPositions[1][0] + Widget.coinSprite.cellWidth + 1, this.slotPositions[1][1], 0);
        Fonts.TextRenderer.drawString(g, this.otherSide.name, this.slotPositions[2][0], this.slotPositions[2][1], 0);
        Widget.coinSprite.drawFrame(0, this.slotPositions[3][0] + Widget.coinSprite.cellWidth / 2, this.slotPositions[3][1] + 5, 0, 3, g);
        Fonts.numberFont.drawString(g, Widget.formatNumber(this.otherSide.gold), this.slotPositions[3][0] + Widget.coinSprite.cellWidth + 1, this.slotPositions[3][1], 0);
        if(this.ownSide.tradeState > 0) {
            // A first frame marks a side whose tradeState is above 0, and state 2 adds a second
            // frame one pixel further out. The width spans four slots: with cellSize 30, 4 * 32 +
            // 4 = 132.
            g.setColor(-65536);
            g.drawRect(this.baseX - 2, this.baseY - 2 + 15, (super.cellSize + 2 << 2) + 4, super.cellSize + 4);
        }

        if(this.ownSide.tradeState == 2) {
            g.setColor(-16776961);
            g.drawRect(this.baseX - 3, this.baseY - 3 + 15, (super.cellSize + 2 << 2) + 6, super.cellSize + 6);
        }

        if(this.otherSide.tradeState > 0) {
            g.setColor(-65536);
            // baseY + 45 + cellSize is the partner's slot row, 15 + (30 + cellSize) below baseY,
            // as in setup.
            g.drawRect(this.baseX - 2, this.baseY - 2 + 45 + super.cellSize, (super.cellSize + 2 << 2) + 4, super.cellSize + 4);
        }

        if(this.otherSide.tradeState == 2) {
            g.setColor(-16776961);
            g.drawRect(this.baseX - 3, this.baseY - 3 + 45 + super.cellSize, (super.cellSize + 2 << 2) + 6, super.cellSize + 6);
        }

    }

    public final void drawSlots(GfxContext g) {
        for(int slot = 0; slot < super.slotCells.length; ++slot) {
            // Empty frames for all eight cells come first, so the items paint over them.
            Widget.drawSlot(g, super.slotCells[slot][0], super.slotCells[slot][1], super.cellSize, super.cellSize, (byte)1, 3);
        }

        int index;
        MainItem item;
        for(index = 0; index < this.ownSide.items.size(); ++index) {
            item = (MainItem)this.ownSide.items.get(index);
            // Category 3 items also get drawIcon before the normal draw.
            if(item.category == 3) {
                item.drawIcon(g, super.slotCells[index][0] + super.cellSize / 2, super.slotCells[index][1] + super.cellSize / 2, super.cellSize);
            }

            item.draw(g, super.slotCells[index][0] + super.cellSize / 2, super.slotCells[index][1] + super.cellSize / 2, super.cellSize);
        }

        for(index = 0; index < this.otherSide.items.size(); ++index) {
            item = (MainItem)this.otherSide.items.get(index);
            if(item.category == 3) {
                // The partner's items start at cell 4, the second row.
                item.drawIcon(g, super.slotCells[index + 4][0] + super.cellSize / 2, super.slotCells[index + 4][1] + super.cellSize / 2, super.cellSize);
            }

            item.draw(g, super.slotCells[index + 4][0] + super.cellSize / 2, super.slotCells[index + 4][1] + super.cellSize / 2, super.cellSize);
        }

        // The selection frame is drawn only while focus is on the offer slots; thinHighlight keeps
        // it one pixel thick.
        if(super.focusArea == 1) {
            for(index = 0; index < super.slotCells.length; ++index) {
                if(super.selectedIndex == index) {
                    g.setColor(-1);
                    g.drawRect(super.slotCells[index][0] + 1, super.slotCells[index][1] + 1, super.cellSize - 2, super.cellSize - 2);
                    if(!GameState.thinHighlight) {
                        g.drawRect(super.slotCells[index][0] + 2, super.slotCells[index][1] + 2, super.cellSize - 4, super.cellSize - 4);
                    }
                }
            }

        }
    }

    public final void drawPopups(GfxContext g) {
        if(this.ownSide.popup != null) {
            this.ownSide.popup.draw(g);
        }

        if(this.otherSide.popup != null) {
            this.otherSide.popup.draw(g);
        }

    }

    public final void drawHighlight(GfxContext g, int x, int y, MainItem item) {
        // Only items in the own offer are marked. The first call only loads the icon and returns,
        // so the mark shows from the next draw on.
        if(this.containsItem(item)) {
            if(Widget.tradeIcon == null) {
                Widget.tradeIcon = Bitmap.load("/interface/icontrade2.png");
                return;
            }

            g.drawImage(Widget.tradeIcon, x, y, 36);
        }

    }

    public final void refreshSides() {
        super.refreshSides();
        this.flushSideText(this.ownSide);
        this.flushSideText(this.otherSide);
        // In touch mode the chat button shows only its icon, except while a popup menu is open.
        if(GameState.touchMode && !GameState.popupMenu.visible && this.chatButton.label.length() > 0) {
            this.chatButton.label = "";
        }

    }

    public final void updateInput() {
        boolean moved = false;
        if(super.focusArea == 0) {
            // Key 0 moves left, 2 moves right, 1 moves up a row and 3 moves down a row.
            if(GameState.isKeyPressed(0)) {
                // No lower bound is applied here; refreshSelection passes the index through
                // Widget.clamp.
                --super.selectedIndex;
                GameState.clearKey(0);
                moved = true;
            } else if(GameState.isKeyPressed(2)) {
                // Right from the last column, or from the last item, moves focus to offer slot 0.
                // With 3 columns, index 2 gives 2 % 3 == 2, so focus moves.
                if(super.selectedIndex % super.columns != super.columns - 1 && super.selectedIndex < Player.inventory.size() - 1) {
                    ++super.selectedIndex;
                } else {
                    super.focusArea = 1;
                    super.selectedIndex = 0;
                }

                GameState.clearKey(2);
                moved = true;
            } else if(GameState.isKeyPressed(1)) {
                if(super.selectedIndex >= super.columns) {
                    super.selectedIndex -= super.columns;
                }

                GameState.clearKey(1);
                moved = true;
            } else if(GameState.isKeyPressed(3)) {
                if(super.selectedIndex < Player.inventory.size() - super.columns) {
                    super.selectedIndex += super.columns;
                }

                GameState.clearKey(3);
                moved = true;
            }
        } else if(super.focusArea == 1) {
            if(GameState.isKeyPressed(0)) {
                // Left from the first slot of either row returns focus to inventory index 0.
                if(super.selectedIndex % 4 == 0) {
                    super.focusArea = 0;
                    super.selectedIndex = 0;
                } else {
                    --super.selectedIndex;
                }

                GameState.clearKey(0);
                moved = true;
            } else if(GameState.isKeyPressed(2)) {
                // Right stops at the fourth slot of a row, and only an actual move triggers
                // refreshSelection.
                if(super.selectedIndex % 4 < 3) {
                    ++super.selectedIndex;
                    moved = true;
                }

                GameState.clearKey(2);
            } else if(GameState.isKeyPressed(1)) {
                // Up and down only switch between slots 0-3 and 4-7.
                if(super.selectedIndex >= 4) {
                    super.selectedIndex -= 4;
                }

                GameState.clearKey(1);
                moved = true;
            } else if(GameState.isKeyPressed(3)) {
                if(super.selectedIndex < 4) {
                    super.selectedIndex += 4;
                }

                GameState.clearKey(3);
                moved = true;
            }
        }

        if(moved) {
            this.refreshSelection();
        }

        // The base class handles input after the selection has moved.
        super.updateInput();
        this.postUpdate();
    }

    public final void updateHover() {
        // laid out for keys, its touch buttons have no places (setup): a tap leaves the key layout as it is
        if(!super.touchActive) {
            return;
        }

        // A pointer inside the list gives focus to the inventory. Elsewhere, the first offer cell
        // under the pointer takes focus.
        if(!GameState.isPointerIn(super.listX, super.listY, super.listWidth, super.listHeight)) {
            for(int slot = 0; slot < super.slotCells.length; ++slot) {
                if(GameState.isPointerIn(super.slotCells[slot][0], super.slotCells[slot][1], super.cellSize, super.cellSize)) {
                    super.focusArea = 1;
                    super.selectedIndex = slot;
                    this.refreshSelection();
                    break;
                }
            }
        } else {
            super.focusArea = 0;
        }

        super.updateHover();
    }

    public final void refreshSelection() {
        this.refreshPending = false;
        if(super.focusArea == 0) {
            // Keeps an inventory index within the last item index.
            super.selectedIndex = Widget.clamp(super.selectedIndex, Player.inventory.size() - 1, false);
            if(!GameState.touchMode) {
                // In key mode, scrolls so the selected row sits near mid-height. For index 7, 3
                // columns, cellSize 30 and height 200: (2 + 1) * 30 - 100 = -10.
                super.scroller.setTarget((super.selectedIndex / super.columns + 1) * super.cellSize - super.height / 2);
            }
        }

        // A negative index keeps the current buttons.
        if(super.selectedIndex >= 0) {
            this.setButtons(this.createActionMenu());
        }
        this.drawSelection();
    }

    public final ObjectList createActionMenu() {
        ObjectList menu = null;
        MainItem item;
        if(super.focusArea == 0) {
            // A null inventory entry leaves the previous selectedItem in place.
            if((item = (MainItem)Player.inventory.get(super.selectedIndex)) != null) {
                super.selectedItem = item;
            }

            if(super.selectedItem != null) {
                super.selectButton.label = Strings.giveItemLabel;
                if(this.containsItem(super.selectedItem)) {
                    super.selectButton.label = Strings.itemOfferedLabel;
                }

                // The inventory menu comes from MainItem.getInventoryItems. The offer slots get no
                // menu, so setButtons shows only the fixed buttons there.
                menu = MainItem.getInventoryItems();
            }
        } else if(super.focusArea == 1) {
            // selectedItem is cleared first, so an empty slot leaves it null and drawSelection
            // shows no box.
            super.selectedItem = null;
            if(super.selectedIndex < 4) {
                if(super.selectedIndex < this.ownSide.items.size() && (item = (MainItem)this.ownSide.items.get(super.selectedIndex)) != null) {
                    super.selectedItem = item;
                }
            } else if(super.selectedIndex < 8 && super.selectedIndex - 4 < this.otherSide.items.size() && (item = (MainItem)this.otherSide.items.get(super.selectedIndex - 4)) != null) {
                super.selectedItem = item;
            }
        }

        return menu;
    }

    public final void setButtons(ObjectList menu) {
        // Commands and the button list are cleared before the menu is placed.
        super.leftCommand = null;
        super.centerSoftKey = null;
        super.buttons.clear();
        if(menu != null) {
            if(GameState.touchMode) {
                // In touch mode the menu list itself becomes the button list; its first entry is
                // placed at position 1 and its second at position 2.
                super.buttons = menu;

                for(int index = 0; index < super.buttons.size(); ++index) {
                    Button button = (Button)super.buttons.get(index);
                    if(index == 0) {
                        button = Widget.placeButton(button, 1);
                    }

                    if(index == 1) {
                        Widget.placeButton(button, 2);
                    }
                }
            } else {
                // With keys, the first menu entry becomes the center soft key and the only menu
                // entry in the list; the second becomes the left command.
                for(int index = 0; index < menu.size(); ++index) {
                    Button button = (Button)menu.get(index);
                    if(index == 0) {
                        super.buttons.add(super.centerSoftKey = Widget.placeButton(button, 2));
                    }

                    if(index == 1) {
                        super.leftCommand = button;
                    }
                }
            }
        }

        // Touch buttons are added only for a touch layout, following ownSide.tradeState as the
        // options menu does.
        if(GameState.touchMode && super.touchActive) {
            super.buttons.add(super.backButton);
            super.buttons.add(this.chatButton);
            if(this.ownSide.tradeState == 0) {
                super.buttons.add(this.lockButton);
                super.buttons.add(this.goldButton);
            } else if(this.ownSide.tradeState == 1) {
                super.buttons.add(this.confirmTradeButton);
                super.buttons.add(this.cancelTradeButton);
            } else if(this.ownSide.tradeState == 2) {
                super.buttons.add(this.cancelTradeButton);
            }
        } else {
            super.rightCommand = super.backButton;
            super.leftCommand = Widget.placeButton(this.optionsButton, 0);
            // once a tap puts the game in touch mode, the soft keys are the buttons paint draws and taps reach
            super.buttons.add(super.backButton);
            super.buttons.add(this.optionsButton);
        }

        this.refreshButtons();
    }

    /**
     * No item is blocked in this table.
     */
    public final boolean isBlocked(short id, byte category) {
        return false;
    }

    public final void onResume() {
        this.refreshPending = false;
        this.refreshSelection();
    }

    public final void onPause() {
    }

    /**
     * Matches by templateId and category, not by instance, and checks only the own offer.
     */
    private boolean containsItem(MainItem item) {
        for(int index = 0; index < this.ownSide.items.size(); ++index) {
            MainItem offered;
            if((offered = (MainItem)this.ownSide.items.get(index)).templateId == item.templateId && offered.category == item.category) {
                return true;
            }
        }

        return false;
    }

    public final void showMainButtons() {
        // laid out for keys, the soft keys stay its buttons (setButtons): its touch buttons have no places
        if(!super.touchActive) {
            return;
        }

        // Removes every button except back. index steps back after each removal so the button that
        // moved into this index is not skipped.
        for(int index = 0; index < super.buttons.size(); ++index) {
            Button button;
            if((button = (Button)super.buttons.get(index)) != super.backButton) {
                super.buttons.remove(button);
                --index;
            }
        }

        super.buttons.add(this.confirmTradeButton);
        super.buttons.add(this.cancelTradeButton);
        if(GameState.touchMode) {
            super.buttons.add(this.chatButton);
        }

        this.refreshButtons();
    }

    public final void showConfirmButtons() {
        // laid out for keys, the soft keys stay its buttons (setButtons): its touch buttons have no places
        if(!super.touchActive) {
            return;
        }

        for(int index = 0; index < super.buttons.size(); ++index) {
            Button button;
            if((button = (Button)super.buttons.get(index)) != super.backButton) {
                super.buttons.remove(button);
                --index;
            }
        }

        // Cancel is re-centered, since it is now the only trade button.
        this.cancelTradeButton.setPlacement(super.x + super.listWidth + (super.width - super.listWidth) / 2, super.y + super.height - Button.defaultHeight / 2 - 5, null, this.cancelTradeButton.label);
        super.buttons.add(this.cancelTradeButton);
        if(GameState.touchMode) {
            super.buttons.add(this.chatButton);
        }

        this.refreshButtons();
    }

    private void flushSideText(Unit side) {
        // Queued text is shown once: the popup is created or reused, placed 5 pixels above the
        // side's name row, shifted right by half its width, and then the queue is cleared.
        if(side.pendingText != null) {
            String text = side.pendingText;
            if(side.popup == null) {
                side.popup = new FloatingLabel();
            }

            side.popup.setText(text, true);
            if(side == this.ownSide) {
                side.popup.setOrigin(this.baseX + side.popup.width / 2, this.slotPositions[0][1] - 5);
            } else {
                side.popup.setOrigin(this.baseX + side.popup.width / 2, this.slotPositions[2][1] - 5);
            }

            side.pendingText = null;
        }

        // An expired popup is dropped so that drawPopups stops drawing it.
        if(side.popup != null && side.popup.isExpired()) {
            side.popup = null;
        }

    }

    public final void drawSelection() {
        if(super.focusArea == 0) {
            // For the inventory, the box goes just under the selected row, corrected by the scroll
            // offset.
            this.showItemInfo(super.selectedItem, super.listX, super.listY + (super.selectedIndex / super.columns + 1) * super.cellSize - super.scroller.scrollOffset + 4);
        } else if(super.selectedItem == null) {
            this.showItemInfo(null, 0, 0); // an empty offer slot: no box
        } else if(super.focusArea == 1) {
            // For an offer slot, the box is right-aligned to the list's right edge (never left of
            // 0) and placed 4 pixels below the top of the slot row.
            this.showItemInfo(super.selectedItem, Math.max(super.listX + super.listWidth - super.selectedItem.wrapWidth, 0), super.listY + 15 + super.selectedIndex / 4 * (30 + super.cellSize) + 4);
        }
    }

    public final void drawItemBadge(GfxContext g, MainItem sI, int xOff, int yOff) {
        // Only items with a nonzero typeCode get the badge.
        if(sI.typeCode != 0) {
            g.drawRegion(Widget.badgeImage, 0, 0, super.cellSize, super.cellSize, 0, xOff, yOff, 3);
        }

    }

    public static void cinitclone() {
    }

    public static void clears() {
        // Drops the static reference to the window.
        instance = null;
    }
}
