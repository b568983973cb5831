package game11;

public final class TradeDialog extends BaseScreen {

    public static TradeDialog instance;

    public short selectedId = -1;

    // support item shown in the extra slot above the first slot
    private GameItem hoverItem;
    private boolean highlighted = false;

    private TradeRequest amountInput;

    public int tick = 0;

    public byte percent = 0;

    public ObjectList options = new ObjectList();

    public short lastItem = -1;
    public String label = "";

    static {
        Static.regClass(2);
        cinitclone();
    }

    public TradeDialog(byte pageType, int itemIndex) {
        super(pageType, -1);
    }

    public final void initLayout(byte pageType, int itemIndex) {
        this.mode = pageType;

        int padX = originX + margin + (width - buttonWidth * 3 - margin) / 6 + 4;
        int padY = originY + height / 2 - rowHeight / 2;

        this.hoverItem = null;
        highlighted = false;

        // item slot positions
        if (this.mode == 21) {
            this.slotPos = PairTableFactory.createPairTable(1, 2);

            slotPos[0][0] = padX + rowHeight * 3 / 2;
            slotPos[0][1] = padY + (rowHeight * 2) / 3;

        } else {
            this.slotPos = PairTableFactory.createPairTable(2, 2);

            this.slotPos[0][0] = padX;
            this.slotPos[0][1] = padY;

            this.slotPos[1][0] = padX + ((width - 3 * buttonWidth - margin) / 6) * 4;
            this.slotPos[1][1] = padY;

            // mode 19 moves the first slot down to make room for the extra slot
            if (this.mode == 19) {
                slotPos[0][1] = padY + rowHeight - 5;
            }
        }

        // scrollable item list
        int defaultHeight = margin;

        this.columnCount = defaultHeight / rowHeight;
        final int rowCount = (Inventory.itemCount - 1) / this.columnCount;

        final int maxHeight = (rowCount + 1) * rowHeight - viewHeight;
        final int minScroll = 0;

        this.scroller = new DragScroller(resources, textX, defaultHeight, viewHeight, 0, minScroll, maxHeight, true);

        this.cancelBtn = new Button(Strings.chooseLabel, 0, this);

        this.mainButton = new Button(Strings.tradeLabel, 1, this);
        this.closeButton = new Button(Strings.functionsLabel, 10, this);

        this.titleText = Strings.tradeTitle;

        if (this.mode == 1) {
            this.slotCount = 2;

            this.mainButton = new Button(Strings.startLabel, 2, this);

            this.titleText = Strings.mode1Title;

        } else if (this.mode == 21) {
            this.slotCount = 1;

            this.mainButton = new Button(Strings.startLabel, 22, this);

            this.titleText = Strings.mode1Title;

        } else if (this.mode == 2) {
            this.slotCount = 4;

            this.mainButton = new Button(Strings.upgradeLabel, 3, this);
            this.titleText = Strings.upgradeTitle;

        } else if (this.mode == 3) {
            this.slotCount = 2;

            this.mainButton = new Button(Strings.confirmLabel, 4, this);
            this.titleText = Strings.mode3Title;

        } else if (this.mode == 4) {
            this.slotCount = 1;

            this.mainButton = new Button(Strings.mode4Label, 5, this);
            this.extraButton = new Button(Strings.allLabel, 8, this);
            this.titleText = Strings.mode4Title;

        } else if (this.mode == 7) {

            this.slotCount = 3;

            this.mainButton = new Button(Strings.mode7Label, 7, this);
            this.titleText = Strings.mode7Title;

        } else if (this.mode == 8) {
            this.mainButton = new Button(Strings.mode8Label, 12, this);
            this.titleText = Strings.mode8Title;

        } else if (this.mode == 10) {
            this.slotCount = 2;
            this.mainButton = new Button(Strings.mode10Label, 13, this);
            this.titleText = Strings.mode10Title;

        } else if (this.mode == 11) {

            this.slotCount = 2;

            this.mainButton = new Button(Strings.mode11Label, 14, this);
            this.titleText = Strings.mode11Title;

        }  else if(this.mode == 12) {
            this.slotCount = 3;
            this.mainButton = new Button(Strings.mode12Label, 15, this);
            this.titleText = Strings.mode12Title;

            // single centered slot
            this.slotPos = PairTableFactory.createPairTable(1, 2);

            this.slotPos[0][0] = originX + margin + (width - 3 * buttonWidth - margin) / 2;
            this.slotPos[0][1] = padY;
        }
        else if(this.mode == 13) {
            this.slotCount = 1;
            this.mainButton = new Button(Strings.mode12Label, 18, this);
            this.titleText = Strings.mode13Title;

        }
        else if(this.mode == 14) {
            this.mainButton = new Button(Strings.mode14Label, 19, this);
            this.titleText = Strings.mode14Title;

        }
        else if(this.mode == 15) {
            this.slotCount = 5;
            this.mainButton = new Button(Strings.upgradeLabel, 20, this);
            this.titleText = Strings.upgradeTitle;
        }
        else if(this.mode == 19) {
            this.slotCount = 5;
            this.mainButton = new Button(Strings.upgradeLabel, 3, this);
            this.titleText = Strings.upgradeTitle;
            this.highlighted = true;
        }


        BaseHandler.setCommand(this.closeButton, 2);

        if (this.mode != 19 && this.mode != 21) {
            GameObject.register(this.closeButton);
        }

        if (GameState.touchScreen){
            int x = this.originX + margin + (this.width - 3 * buttonWidth - margin) / 2 + rowHeight * 3 / 4;
            int y = this.originY + this.height - Button.defaultHeight / 2 - 10;

            this.mainButton.setBounds(x, y, null, this.mainButton.text);

            GameObject.register(this.mainButton);

        }

        // one entry per slot
        BaseScreen.slots = new GameItem[this.slotPos.length];

        if (!GameState.touchScreen) {
            BaseHandler.setCommand(mainButton, 1);

            this.titleButton.text = Strings.titleFirst + " " + Strings.titleSecond;

            if (this.mode != 19 && this.mode != 21) {
                this.firstButton = this.closeButton;
            }
            this.focusButton = this.mainButton;
        }

        if (GameState.isTablet()) {
            this.titleRef = this.titleButton;
            this.focus = this.mainButton;
        }

        if (this.pendingIndex >= 0 && this.mode != 21) {
            this.refreshList();
        }
    }

    public final void onAction(int context, int param2) {
        switch (context) {
            case -1:
                // back
                if (this.parent != null) {
                    this.parent.enterFrom(parent.parent);
                } else {
                    GameState.mainPanel.activate();
                }
                break;

            case 0:
                if (selectedItem != null) {
                    if (this.mode == 21) {
                        slots[0] = selectedItem;
                    } else if (this.mode == 0) {
                        Network.getInstance().sendExchange((byte) 0, (byte) 0, selectedItem.itemId, selectedItem.type, (short) 1);
                    } else if (this.mode == 4) {
                        if (this.extraButton == null) {
                            this.extraButton = new Button(Strings.allLabel, 8, this);
                        }

                        ObjectList menu = new ObjectList();
                        menu.add(this.extraButton);

                        menu.add(new Button(Strings.enterAmountLabel, 9, this));
                        GameState.showMenu(Strings.amountTitle, menu, true);
                    } else if (this.mode == 7) {
                        Network.getInstance().sendItemPair((byte) 1, selectedItem.itemId, (short) 0);
                    } else if (this.mode == 8) {
                        Network.getInstance().sendItemRequest((byte) 14, selectedItem.itemId, selectedItem.type, (short) 1);
                    } else if (this.mode == 13) {

                        ObjectList options = new ObjectList();

                        Button leftBnt = new Button(Strings.firstChoiceLabel, 17, 28, this);
                        options.add(leftBnt);

                        Button rightBnt = new Button(Strings.secondChoiceLabel, 17, 29, this);
                        options.add(rightBnt);

                        GameState.gameStateDialogs.showList(options, 2, Strings.mode13Title);
                    } else if (this.mode == 2) {

                        if (selectedItem.type == 3) {
                            Network.getInstance().sendUpgrade(this.mode, (byte) 1, selectedItem.itemId, selectedItem.type, (short) param2);
                        }

                        // support items toggle the extra slot
                        else if(selectedItem.type == 4){
                            if (this.hoverItem != null && selectedItem.itemId == this.hoverItem.itemId) {
                                this.hoverItem = null;
                            }
                            else if (selectedItem.itemId == 323 || selectedItem.itemId == 339) {
                                this.hoverItem = selectedItem;
                            }
                        }
                    }
                    else if (this.mode == 19) {

                        if (selectedItem.type == 3) {
                            Network.getInstance().sendUpgrade(this.mode, (byte) 1, selectedItem.itemId, selectedItem.type, (short) param2);
                        }

                        else if(selectedItem.type == 4){
                            if (this.hoverItem != null && selectedItem.itemId == this.hoverItem.itemId) {
                                this.hoverItem = null;
                            }
                            else if (selectedItem.itemId == 457) {
                                this.hoverItem = selectedItem;
                            }
                        }
                    }
                    else if(this.mode ==  15){

                        if (selectedItem.type == 3) {
                            Network.getInstance().sendUpgrade(this.mode, (byte) 1, selectedItem.itemId, selectedItem.type, (short) param2);
                        }

                        else if(selectedItem.type == -8){
                            if (this.hoverItem != null && selectedItem.itemId == this.hoverItem.itemId) {
                                this.hoverItem = null;
                            }
                            else {
                                this.hoverItem = selectedItem;
                            }
                        }
                    }
                    else {
                        Network.getInstance().sendUpgrade(this.mode, (byte) 1, selectedItem.itemId, selectedItem.type, (short) param2);

                        if (this.mode == 2 || this.mode == 3 || this.mode == 4 || this.mode == 15) {
                            if (BaseScreen.slots[1] != null) {
                                BaseScreen.slots[1] = null;
                            }
                        }
                    }
                }
                break;

            case 1:
                if (BaseScreen.slots[0] == null) {
                    GameState.showMessage(Strings.noTradeItemMessage);
                } else {
                    Network.getInstance().sendExchange((byte) 0, (byte) 1, BaseScreen.slots[0].itemId, BaseScreen.slots[0].type, (short) 1);

                }
                break;
            case 2:
                if (BaseScreen.slots[0] == null) {
                    GameState.showMessage(Strings.noItemMessage);
                }
                else if (BaseScreen.slots[1] == null) {
                    GameState.showMessage(Strings.noSecondItemMessage);
                } else {
                    Network.getInstance().sendUpgrade(this.mode, (byte) 4, (short) 0, (byte) 0, (short) 0);
                }

                break;
            case 3:
                if (BaseScreen.slots[0] == null) {
                    GameState.showMessage(Strings.noItemMessage);
                } else {
                    if (BaseScreen.slots[1] != null) {
                        BaseScreen.slots[1] = null;
                    }

                    if(this.hoverItem != null){

                        if(hoverItem.itemId == 339){
                            Network.getInstance().sendUpgrade(this.mode, (byte) 33, BaseScreen.slots[0].itemId, BaseScreen.slots[0].type, (short) 1);
                            break;

                        }
                        else if(hoverItem.itemId == 323){
                            Network.getInstance().sendUpgrade(this.mode, (byte) 34, BaseScreen.slots[0].itemId, BaseScreen.slots[0].type, (short) 1);

                            break;
                        }
                        else if (this.mode == 19){
                            new StringBuffer(" potionBua id = ").append(this.hoverItem.itemId).toString();
                            Network.getInstance().sendPotionUpgrade(this.mode, (byte) 7, BaseScreen.slots[0].itemId, BaseScreen.slots[0].type, (short) 1, this.hoverItem.itemId);
                            break;
                        }
                        // any other support item sends nothing
                        break;
                    }

                    Network.getInstance().sendUpgrade(this.mode, (byte) 7, BaseScreen.slots[0].itemId, BaseScreen.slots[0].type, (short) 1);

                }

                break;
            case 4:
                if (BaseScreen.slots[0] == null) {
                    GameState.showMessage(Strings.noItemMessage);
                } else {
                    if (BaseScreen.slots[1] != null) {
                        BaseScreen.slots[1] = null;
                    }

                    Network.getInstance().sendUpgrade(this.mode, (byte) 6, BaseScreen.slots[0].itemId, BaseScreen.slots[0].type, (short) 1);
                }

                break;
            case 5:
                if (BaseScreen.slots[0] == null) {
                    GameState.showMessage(Strings.noItemMessage);
                } else {
                    if (BaseScreen.slots[1] != null) {
                        BaseScreen.slots[1] = null;
                    }
                    
                    Network.getInstance().sendUpgrade(this.mode, (byte) 5, BaseScreen.slots[0].itemId, BaseScreen.slots[0].type, BaseScreen.slots[0].quantity);
                }

                break;
            case 6:
                // amount typed in the input dialog, 1 when invalid or negative
                int amount = 1;
                try {
                    amount = Integer.parseInt(this.amountInput.inputField.getText());
                    if (amount < 0) {
                        amount = 1;
                    }
                } catch (Exception e) {
                    amount = 1;
                }
                applyAmount(amount);
                GameState.closeDialog();
                break;
            case 7:
                if (slots[0] != null && this.slots[1] != null) {
                    Network.getInstance().sendItemPair((byte) 2, slots[0].itemId, slots[1].itemId);

                    break;
                }
                break;
            case 8:
                // use the whole stack
                if (selectedItem != null) {
                    applyAmount(selectedItem.quantity);
                }

                GameState.closeDialog();
                break;

            case 9:
                GameState.closeDialog();
                amountInput = GameState.showInput(Strings.amountTitle, new Button(Strings.okLabel, 6, 0, this), true, Strings.mode4Title);
                GameState.activeDialog = amountInput;

                break;

            case 10:
                // list of the other screens
                ObjectList buttons = new ObjectList();
                if (!GameState.touchScreen) {
                    buttons.add(this.titleButton);
                }

                if (this.mode != 1) {
                    buttons.add(new Button(Strings.mode1Title, 11, 9, this));
                }

                if (this.mode != 4) {
                    buttons.add(new Button(Strings.mode4Title, 11, 12, this));
                }

                if (this.mode != 2 && this.mode != 19 && this.mode != 15) {
                    buttons.add(new Button(Strings.upgradeTitle, 11, 10, this));
                }
                if (this.mode != 3) {
                    buttons.add(new Button(Strings.mode3Title, 11, 13, this));
                }

                if (this.mode != 6) {
                    buttons.add(new Button(Strings.mode6Title, 11, 11, this));
                }

                GameState.gameStateDialogs.showList(buttons, 2, Strings.functionsLabel);
                break;

            case 11:
                Network.getInstance().sendOpenScreen((byte) param2, (short) 0, (byte) 0);
                break;
            case 12:
                if (slots[0] != null && slots[1] != null) {
                    Network.getInstance().sendItemRequest((byte) 17, slots[0].itemId, slots[0].type, slots[0].quantity);

                    break;
                }
                break;
            case 13:
                if (slots[0] == null) {
                    GameState.showMessage(Strings.noItemMessage);
                } else if (slots[1] == null) {
                    GameState.showMessage(Strings.noMaterialMessage);
                } else {
                    Network.getInstance().sendUpgrade(this.mode, (byte) 20, (short) 0, (byte) 0, (short) 0);

                }
                break;
            case 14:
                if (slots[0] == null) {
                    GameState.showMessage(Strings.noItemMessage);
                } else if (slots[1] == null) {
                    GameState.showMessage(Strings.noMaterialMessage);
                } else {
                    Network.getInstance().sendUpgrade(this.mode, (byte) 22, (short) 0, (byte) 0, (short) 0);

                }
                break;
            case 15:
                if (slots[0] == null) {
                    GameState.showMessage(Strings.noItemMessage);
                } else {
                    Network.getInstance().sendUpgrade(this.mode, (byte) 24, (short) 0, (byte) 0, (short) 0);

                }
                break;
            case 16:
                if (slots[0] == null) {
                    GameState.showMessage(Strings.noItemMessage);
                } else {
                    Network.getInstance().sendUpgrade(this.mode, (byte) 26, (short) 0, (byte) 0, (short) 0);

                }
                break;

            case 17:
                // param2 is the chosen action
                if (selectedItem != null) {
                    Network.getInstance().sendUpgrade(this.mode, (byte) param2, selectedItem.itemId, selectedItem.type, (short) 0);
                }

                break;

            case 18:
                if (slots[0] != null && slots[1] != null) {
                    Network.getInstance().sendUpgrade(this.mode, (byte) 26, (short) 0, (byte) 0, (short) 0);
                } else {
                    GameState.showMessage(Strings.missingItemsMessage);
                }
                break;

            case 19:
                if (slots[0] == null) {
                    GameState.showMessage(Strings.missingItemsMessage);
                } else {
                    if(slots[1] != null){
                        slots[1].locked = true;
                    }
                    Network.getInstance().sendUpgrade(this.mode, (byte) 31, (short) 0, (byte) 0, (short) 0);

                }
                break;

            case 20:
                if (slots[0] == null) {
                    GameState.showMessage(Strings.noItemMessage);
                } else {

                    if (BaseScreen.slots[1] != null) {
                        BaseScreen.slots[1] = null;
                    }

                    // -1 when no support item is used
                    if(this.hoverItem != null){
                        Network.getInstance().sendUpgradeWithItem(this.mode, (byte) 7, slots[0].itemId, slots[0].type, (short) 1, this.hoverItem.itemId);

                    }
                    else {
                        Network.getInstance().sendUpgradeWithItem(this.mode, (byte) 7, slots[0].itemId, slots[0].type, (short) 1, (short) -1);
                    }


                }

                break;

            case 22:
                if (slots[0] == null) {
                    GameState.showMessage(Strings.noItemMessage);
                } else {

                    if (this.mode == 21){
                        Network.getInstance().sendTradeItem((byte) 2, slots[0].itemId);

                        this.onButton((short) 53, 0, this.slotPos[0][0] + this.rowHeight / 2
                                , this.slotPos[0][1] + this.rowHeight / 2
                                , this.slotPos[0][0] + this.rowHeight / 2
                                , this.slotPos[0][1] + this.rowHeight / 2);
                    }

                }

                break;

            case 23:
                if (slots[0] != null) {
                    if (this.mode == 21){
                        Network.getInstance().sendTradeItem((byte) 3, slots[0].itemId);

                    }
                }

                break;

            default:
                break;
        }
    }

    private void applyAmount(int var1) {
        GameItem var2;
        if ((var2 = GameItem.find(this.selectedItem.type, this.selectedItem.itemId, this.itemList)) != null) {
            // never more than the stack holds
            if (var1 > var2.quantity) {
                var1 = var2.quantity;
            }

            if (this.selectedItem != null) {
                byte type = (byte) 1;
                int amount = var1;

                Network.getInstance().sendUpgrade(this.mode, type, this.selectedItem.itemId, this.selectedItem.type, (short) amount);
            }
        }
    }

    public final void drawOverlay(Painter painter) {
        if (this.mode == 4) {
            if (BaseScreen.slots[0] != null) {

                // rate index repeats every six item ids
                int ind = (BaseScreen.slots[0].itemId - 44) % 6;
                if(BaseScreen.slots[0].itemId >= 221){
                    ind = (BaseScreen.slots[0].itemId - 221) % 6;
                }
                if(ind + 1 < BaseScreen.rates.length){
                    TextRenderer.defaultFont.drawString(painter, Strings.ratePrefix + BaseScreen.rates[ind + 1] + "%",this.textY ,this.textX ,0);
                }


            }
        }

        else if (this.mode == 7 ){
            if(this.state == 0){
                if (BaseHandler.arrowImage == null) {
                    BaseHandler.arrowImage = ImageLoader.load("/interface/muiten.png");
                }
                else {
                    painter.drawRegion(BaseHandler.arrowImage, 20, 0, 33, 14, 0, this.originX + this.margin + (this.width - this.margin) / 2 - 2, this.slotPos[0][1] + this.rowHeight, '!');
                }

            }
        }
        
        else if (this.mode == 8) {
            if ( BaseScreen.slots[0] != null) {

                TextRenderer.defaultFont.drawString(painter, Strings.ratePrefix + this.percent + "%",this.textY ,this.textX ,0);
            }
        }
        else if (this.mode == 8 ){
            if ( BaseScreen.slots[0] != null) {

                TextRenderer.defaultFont.drawString(painter, Strings.ratePrefix + this.percent + "%",this.textY ,this.textX ,0);
            }

        }
        else if (this.mode == 11 || this.mode == 10) {
            if ( BaseScreen.slots[1] != null) {
                // item 226 gives a fixed rate
                String value =  "< 5";
                if(BaseScreen.slots[1].itemId == 226){
                    value =  "25";
                }

                TextRenderer.defaultFont.drawString(painter, Strings.ratePrefix + value + "%",this.textY ,this.textX ,0);

                if(BaseScreen.slots[1].itemId >= 221 && BaseScreen.slots[1].itemId <= 226){

                    int ind = BaseScreen.slots[1].itemId - 221;

                    TextRenderer.defaultFont.drawString(painter, Strings.effectPrefix + Strings.stoneEffects[ind],this.textY ,this.textX + GameState.lineHeight ,0);

                }

            }

        }
        else if (this.mode == 13){
            if ( BaseScreen.slots[0] != null && BaseScreen.slots[1] != null) {

                TextRenderer.defaultFont.drawString(painter, Strings.ratePrefix + this.percent + "%",this.textY ,this.textX ,0);
            }

        }

    }

    public final void drawCursor(Painter p) {
        int x = 0;
        int y = 0;

        if (this.mode == 19) {
            x = this.slotPos[0][0];
            y = this.slotPos[0][1] - 2 * this.rowHeight + 5;

            BaseHandler.drawFrame(p, x, y, this.rowHeight, this.rowHeight, (byte) 1, '\u0003');

            if (this.hoverItem != null) {
                x += this.rowHeight / 2;
                y += this.rowHeight / 2;

                this.hoverItem.draw(p, x, y, this.rowHeight, 0, this.hoverItem.grade, (short) 1);
            }
        } else if (this.highlighted) {
            x = this.slotPos[0][0];
            y = this.slotPos[0][1] - this.rowHeight - 3;

            BaseHandler.drawFrame(p, x, y, this.rowHeight, this.rowHeight, (byte) 1, '\u0003');

            if (this.hoverItem != null) {
                x += this.rowHeight / 2;
                y += this.rowHeight / 2;

                this.hoverItem.draw(p, x, y, this.rowHeight, 0, this.hoverItem.grade, (short) 1);
            }
        }
    }

    public final void drawHighlight(Painter p, int x, int y, GameItem item) {
        // mark the list entry that sits in the first slot
        if (BaseScreen.slots[0] != null) {
            if (BaseScreen.slots[0].itemId == item.itemId && BaseScreen.slots[0].type == item.type) {
                p.drawImage(BaseHandler.selectIcon, x, y - this.rowHeight / 2 + 2, 36);
            }
        }
    }

    public final boolean consumeInput(short code, byte index) {
        return false;
    }

    public final void reset() {
        this.dirty = false;
        this.refreshList();
    }

    public final ObjectList pickItem() {
        GameItem picked;
        ObjectList options = null;
        if ((picked = (GameItem) this.itemList.elementAt(this.pendingIndex)) != null) {
            this.selectedItem = picked;

            this.cancelBtn.text = Strings.chooseLabel;
            this.cancelBtn.param = 1;

            short itemId = this.selectedItem.itemId;
            byte type = this.selectedItem.type;
            short shownId = itemId;
            TradeDialog dialog = this;

        }

        if (this.selectedItem != null) {
            options = this.selectedItem.getOptions();
        }

        return options;
    }

    public final void update() {
        if (this.mode == 0) {

            if (this.state == 1) {
                ++this.frame;
                if (this.frame % 5 == 0) {
                    if (this.holdUntil == 0) {

                        // move effect from the first slot to the second
                        this.onButton((short) 75, 0, slotPos[0][0] + rowHeight / 2, 
                                slotPos[0][1] + rowHeight / 2, 
                                slotPos[1][0] + rowHeight / 2,
                                slotPos[1][1] + rowHeight / 2);
                        BaseScreen.slots[0].locked = true;

                        this.holdUntil = this.frame + 11 + ((((width -  3 * this.buttonWidth - margin) / 6) * 4 / 5)) ;
                    } else if (this.frame >= this.holdUntil) {
                        this.onButton((short) 53, 0,slotPos[1][0] + rowHeight / 2, 
                                slotPos[1][1] + rowHeight / 2, 
                                slotPos[1][0] + rowHeight / 2,
                                slotPos[1][1] + rowHeight / 2);

                        this.state = 0;
                        this.frame = 0;
                        this.holdUntil = 0;

                        BaseScreen.slots[0] = null;
                        if (BaseScreen.slots[1] != null) {
                            BaseScreen.slots[1].locked = false;
                        }
                    }
                }
            }
        } 
        else if (this.mode == 1 || this.mode == 10 || this.mode == 11 || this.mode == 13 || this.mode == 8 || this.mode == 21) {
            updateIdle();
        }
        else if (this.mode == 2 || this.mode == 19 || this.mode == 3 || this.mode == 4 || this.mode == 7 || this.mode == 14 || this.mode == 15) {
            if (this.state == 1) {
                ++this.frame;
                if (this.holdUntil == 0) {

                    // mode 7 draws the effect slightly offset
                    int add = 0;

                    if (this.mode == 7) {
                         add = rowHeight / 4;

                         BaseScreen.slots[0].effect = 0;
                    } else {
                        BaseScreen.slots[0].locked = true;
                    }
                    this.onButton((short) 75, 0, slotPos[0][0] + rowHeight / 2 + add, 
                            slotPos[0][1] + rowHeight / 2 + add,
                            slotPos[1][0] + rowHeight / 2 + add, 
                            slotPos[1][1] + rowHeight / 2 + add );

                    // the support item moves too
                    if(this.hoverItem != null){
                        this.onButton((short) 75, 0, slotPos[0][0] + rowHeight / 2 + add,
                                slotPos[0][1] + rowHeight / 2 + add - this.rowHeight - 2,
                                slotPos[1][0] + rowHeight / 2 + add,
                                slotPos[1][1] + rowHeight / 2 + add);
                        this.hoverItem = null;
                    }

                    this.holdUntil = this.frame + 11 + ((((width -  3 * add - margin) / 6) * 4 / 5)) ;
                } else if (this.frame >= this.holdUntil) {

                    int add = 0;

                    if (this.mode == 7) {
                        add = rowHeight / 4;
                    }
                    this.onButton((short) 53, 0,slotPos[1][0] + rowHeight / 2 + add, 
                            slotPos[1][1] + rowHeight / 2 + add,
                            slotPos[1][0] + rowHeight / 2 + add,
                            slotPos[1][1] + rowHeight / 2 + add);

                    this.state = 2;
                    this.frame = 0;
                    this.holdUntil = 0;

                    if (BaseScreen.slots[0] != null) {

                        if (this.mode == 7) {
                            BaseScreen.slots[1].effect = Options.phase;
                        }
                        else {
                            if (this.mode != 4) {
                                BaseScreen.slots[1] = BaseScreen.slots[0];
                            }

                            if (BaseScreen.slots[1] != null) {
                                BaseScreen.slots[1].locked = false;
                            }

                            BaseScreen.slots[0] = null;
                            this.hoverItem = null;
                        }

                    }
                    
                    // show the resulting item in the second slot
                    if(this.mode == 14){
                        for(int i =0; i < this.itemList.size(); ++i){
                            GameItem s;
                            if ((s = (GameItem) this.itemList.elementAt(i)).type == 3
                                    && s.itemId == this.selectedId) {
                             
                                GameItem item = new GameItem((byte) 3, s.itemId, s.icon, (short) 0, s.grade, s.effect);
                                BaseScreen.slots[1] = item;
                            }
                            
                        }
                    }
                }
            } else if (this.state == 2) {
                ++this.frame;
                if (this.frame >= 20) {
                    this.state = 0;
                    this.frame = 0;
                    this.holdUntil = 0;
                    GameState.showResult(this.resultMenu);
                }
            }

        }
        else if (this.mode == 12) {
              if (this.state == 1) {
                ++this.frame;
                if (this.frame == 2) {

                    this.onButton((short) 76, 0, slotPos[0][0] + rowHeight / 2,
                            slotPos[0][1] + rowHeight / 2,
                            slotPos[0][0] + rowHeight / 2,
                            slotPos[0][1] + rowHeight / 2);

                    this.onButton((short) 53, 0, slotPos[0][0] + rowHeight / 2,
                                    slotPos[0][1] + rowHeight / 2,
                                    slotPos[0][0] + rowHeight / 2,
                                    slotPos[0][1] + rowHeight / 2);
                }
                if (this.frame >= 30) {
                    this.state = 0;
                    this.frame = 0;
                    GameState.showResult(this.resultMenu);
                }
            }
        }
    }

    public final void refreshState() {
        if (this.mode == 2) {
            // the extra slot is only offered from level 4 on
            this.highlighted = false;
            if (slots[0] != null){
                if (slots[0].level >= 4) {
                    this.highlighted = true;
                } else {
                    this.hoverItem = null;
                }
            }
        } else if(this.mode == 19){
            this.highlighted = false;
            if (slots[0] != null){
                this.highlighted = true;
                
            }
            
        } else if(this.mode == 15){
            
            this.highlighted = false;
            if (slots[0] != null){
                this.highlighted = true;
                
            }
            
        }
    }

    public final Button getButton() {
        if (this.mode == 19 || this.mode == 21) {
            return null;
        }
        return this.closeButton;
    }

    public final void removeItem(short id) {
        GameItem s;
        for (int i = 0; i < this.itemList.size(); ++i) {
            if ((s = (GameItem) this.itemList.elementAt(i)).itemId == id) {
                this.itemList.removeAt(i);
                break;
            }
        }
    }

    public final void refreshButton() {
        if (BaseScreen.slots[0] == null) {
            mainButton.text = Strings.startLabel;
            mainButton.actionId = 22;
            
        } else {
            mainButton.text = Strings.confirmLabel;
            mainButton.actionId = 23;
        }
    }

    public static void cinitclone() {
    }

    public static void clears() {
        instance = null;
    }
}
