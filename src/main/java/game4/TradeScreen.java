/*
 * Runs a two-party trade dialog on top of DialogScreen. layout places the inventory area, the name
 * and gold rows and an eight-cell offer grid, and builds every button, so it must run before any
 * drawing or input. update (keys) and onClick (pointer) move a selection between the inventory
 * (focusArea 0) and the offer grid (focusArea 1). updateSelection, createMenu and setButtons then
 * pick the selected item and rebuild the button bar from ownTrade.tradeState. onAction turns
 * button codes into network messages or opens the shared inputDialog, whose confirm button
 * re-enters onAction with code 3 or 7; the draw methods and refresh read ownTrade and
 * partnerTrade.
 */
package game4;

public final class TradeScreen extends DialogScreen {
    public static TradeScreen instance;

    private Button addButton;
    private Button removeButton;
    private Button readyButton;
    private Button acceptButton;
    private Button offerButton;
    public Actor ownTrade;
    public Actor partnerTrade;

    /**
     * Four x,y pairs set by layout: own name, own gold, partner name and partner gold; read by
     * drawTrade and showBubble.
     */
    private int[][] slotPositions;
    /**
     * Top-left of the trade column right of the inventory area; offer cells, status frames and
     * bubbles are all offset from it.
     */
    private int originX, originY;
    /**
     * One dialog serves gold entry, item quantity and chat; after each confirmed entry (cases 3
     * and 7) it is replaced with a new Dialog.
     */
    private Dialog inputDialog;
    private Button cancelButton;

    static{
        Static.regClass(80);
        cinitclone();
    }

    public TradeScreen(byte idx, int pos){
        // idx and pos are ignored; the fields stay null until layout runs.
        super((byte) 6, 1);
    }

    public void layout(byte idx, int pos){
        // Caps the cell size so eight cells fit inside the dialog width less 30, e.g. dialogWidth
        // 190 and cellSize 24 gives 192 > 160, so cellSize becomes 20.
        if(this.cellSize << 3 > this.dialogWidth - 30)
            this.cellSize = (this.dialogWidth - 30) / 8;

        // Trims the area to whole cells, e.g. 130 with cellSize 20 becomes 120, so columns below
        // divides exactly.
        this.areaWidth -= this.areaWidth % this.cellSize;
        int spriteWidth = 2 * (2 + this.cellSize);
        // spriteWidth is two cell pitches, so a four-cell row of width 4*(cellSize+2) is centred
        // in the space right of the area, then shifted 5 pixels right.
        this.originX = this.dialogX + this.areaWidth + (this.dialogWidth - this.areaWidth) / 2 - spriteWidth + 5;
        this.originY = this.areaY;

        // With cellSize 20 the rows fall at originY+0 (own name), +39 (own gold, under own cells
        // at +15..+35), +51 (partner name) and +91 (partner gold, under partner cells at
        // +65..+85).
        this.slotPositions = ArrayUtil.newGrid(4, 2);
        this.slotPositions[0][0] = this.originX;
        this.slotPositions[0][1] = this.originY;
        this.slotPositions[1][0] = this.originX;
        this.slotPositions[1][1] = this.originY + 18 + this.cellSize + 1;
        this.slotPositions[2][0] = this.originX;
        this.slotPositions[2][1] = this.originY + 18 + this.cellSize + 13;
        this.slotPositions[3][0] = this.originX;
        this.slotPositions[3][1] = this.originY + 18 + this.cellSize + 15 + this.cellSize + 18;

        // Cells 0-3 hold the own offer and 4-7 the partner's: i%4 picks the column and i/4 the
        // row, e.g. cellSize 20 and i=5 gives originX+22, originY+65.
        this.itemCells = ArrayUtil.newGrid(8, 2);
        for(int i = 0; i < this.itemCells.length; ++i){
            this.itemCells[i][0] = this.originX + i % 4 * (this.cellSize + 2);
            this.itemCells[i][1] = this.originY + 15 + i / 4 * (30 + this.cellSize);
        }

        this.columns = this.areaWidth / this.cellSize;
        // Scroll range is the height of all inventory rows less the visible height;
        // (capacity-1)/columns+1 rounds rows up, e.g. capacity 30, 6 columns, cellSize 20,
        // areaHeight 80 gives 5*20-80 = 20.
        int sliderPx = ((Inventory.capacity - 1) / this.columns + 1) * this.cellSize - this.areaHeight;
        this.scroller = new ScrollDragger(this.areaX, this.areaY, this.areaWidth, this.areaHeight, 0, 0, sliderPx, true);

        this.ownTrade = new Actor();
        this.ownTrade.name = GameScreen.mainPlayer.name;
        // Names over 12 characters are cut to 8 plus "...", so a 13-character name becomes 11.
        if(this.ownTrade.name.length() > 12)
            this.ownTrade.name = GameScreen.mainPlayer.name.substring(0, 8) + "...";
        this.partnerTrade = new Actor();
        this.inputDialog = new Dialog();

        // The numbers match the cases of onAction; removeButton carries the gold label and code 2,
        // which opens the gold-amount entry.
        this.toggleButton = new Button(Strings.offer, 0, this);
        this.addButton = new Button(Strings.addLabel, 1, this);
        this.removeButton = new Button(Strings.goldLabel, 2, this);
        this.readyButton = new Button(Strings.readyLabel, 4, this);
        this.acceptButton = new Button(Strings.acceptLabel, 5, this);
        this.offerButton = new Button(Strings.chatLabel, 6, this);
        this.cancelButton = new Button(Strings.cancelLabel, 8, this);
        this.closeButton = new Button(Strings.closeLabel, -1, this);

        // In touch mode the buttons get fixed spots on the dialog's bottom edge; accept sits close
        // to add and ready close to remove, and setButtons shows only one of these pairs for a
        // given tradeState.
        if(GameState.touchMode){
            this.closeButton.place(this.dialogX + this.dialogWidth - 15, this.dialogY - 15 + 10 + 8, ActorBase.sprite, "");
            this.addButton.place(this.dialogX + this.areaWidth + (this.dialogWidth - this.areaWidth) / 2 - 4 + Button.defaultWidth / 2 + 7, this.dialogY + this.dialogHeight - Button.defaultHeight / 2 - 5, null, this.addButton.label);
            this.removeButton.place(this.dialogX + this.areaWidth + (this.dialogWidth - this.areaWidth) / 2 - Button.defaultWidth / 2 + 4 + 7, this.dialogY + this.dialogHeight - Button.defaultHeight / 2 - 5, null, this.removeButton.label);
            this.buttons.add(this.addButton);
            this.buttons.add(this.removeButton);
            this.acceptButton.place(this.dialogX + this.areaWidth + (this.dialogWidth - this.areaWidth) / 2 + Button.defaultWidth / 2 - 4, this.dialogY + this.dialogHeight - Button.defaultHeight / 2 - 5, null, this.acceptButton.label);
            this.readyButton.place(this.dialogX + this.areaWidth + (this.dialogWidth - this.areaWidth) / 2 - Button.defaultWidth / 2 + 4 + 5, this.dialogY + this.dialogHeight - Button.defaultHeight / 2 - 5, null, this.readyButton.label);
            int nameWidth = Fonts.TextRenderer.measure(this.ownTrade.name);
            // The chat button becomes an icon just right of the own name, using its measured pixel
            // width plus 13.
            this.offerButton.setItemAt(this.originX + nameWidth + 13, this.originY + 4, ChatManager.icons[1], "", 2);
            this.buttons.add(this.offerButton);
            this.shrinkButtons();
        }

        // slotItems is a static field of DialogScreen, sized here to the eight offer cells.
        DialogScreen.slotItems = new Item[this.itemCells.length];
        this.title = Strings.readyLabel;

        if(!GameState.touchMode){
            this.defaultButton = this.closeButton;
            this.secondButton = this.toggleButton;
        }

        // These three bindings apply in both input modes, unlike the default pair set just above.
        this.leftButton = this.toggleButton;
        this.rightButton = this.cancelButton;
        this.fallbackButton = this.closeButton;
    }

    /**
     * Called after every rebuild of buttons so newly added buttons also get shrink set to 1.
     */
    private void shrinkButtons(){
        for(int i = 0; i < this.buttons.size(); ++i){
            Button scalable;
            (scalable = (Button) this.buttons.get(i)).shrink = 1;
        }
    }

    public void onAction(int act, int arg){
        switch(act){
            case -1:
                if(this.parent != null)
                    this.parent.openFrom(this.parent.parent);
                else
                    GameState.navigator.back();

                // Sends the same message as case 5, but after leaving the screen rather than
                // before.
                Network.getInstance().send((byte) 5, (short) 0, (byte) 0, 1, "");
                break;

            case 0:
                if(this.selectedItem != null){
                    // Type 3 items and items already offered send a single message with quantity
                    // 1; any other item first asks for a quantity, confirmed through code 3 with
                    // arg 1.
                    if(this.selectedItem.type == 3 || this.containsItem(this.selectedItem)){
                        Network.getInstance().send((byte) 1, this.selectedItem.itemId, this.selectedItem.type, 1, "");
                    } else {
                        this.inputDialog.open(Strings.confirmTitle, new Button(Strings.confirmLabel, 3, 1, this), true, Strings.okLabel);
                        GameState.activeDialog = this.inputDialog;
                    }
                }
                break;

            case 1:
                Network.getInstance().send((byte) 3, (short) 0, (byte) 0, 1, "");
                break;

            case 2:
                this.inputDialog.open(Strings.goldTitle, new Button(Strings.confirmLabel, 3, 0, this), true, Strings.goldLabel);
                GameState.activeDialog = this.inputDialog;
                break;

            case 3:
                // Missing, non-numeric or null text leaves qty at 0 because parseInt throws;
                // negatives clamp to 0, e.g. "-5" gives 0 and "12" gives 12.
                int qty = 0;
                try{
                    qty = Integer.parseInt(this.inputDialog.inputField.getText());
                    if(qty < 0)
                        qty = 0;
                } catch(Exception ignored){}

                // arg 0 comes from the gold prompt (case 2) and sends id 0 with type 6; arg 1
                // comes from the item prompt in case 0 and reads selectedItem at confirm time.
                if(arg == 0)
                    Network.getInstance().send((byte) 1, (short) 0, (byte) 6, qty, "");
                else if(arg == 1)
                    Network.getInstance().send((byte) 1, this.selectedItem.itemId, this.selectedItem.type, qty, "");

                GameState.dismissDialog();
                this.inputDialog = new Dialog();
                break;

            case 4:
                Network.getInstance().send((byte) 4, (short) 0, (byte) 0, 1, "");
                break;

            case 5:
                Network.getInstance().send((byte) 5, (short) 0, (byte) 0, 1, "");

                if(this.parent != null)
                    this.parent.openFrom(this.parent.parent);
                else
                    GameState.navigator.back();
                break;

            case 6:
                this.inputDialog.open(Strings.chatTitle, new Button(Strings.chatPrompt, 7, this), false, Strings.chatLabel);
                GameState.activeDialog = this.inputDialog;
                break;

            case 7:
                String message;
                // Empty or null text sends nothing; a sent message is also shown locally once
                // refresh turns bubbleText into a bubble.
                if((message = this.inputDialog.inputField.getText()) != null && message.length() > 0){
                    Network.getInstance().send((byte) 2, (short) 0, (byte) 0, 1, message);
                    this.ownTrade.bubbleText = message;
                }

                GameState.dismissDialog();
                this.inputDialog = new Dialog();
                break;

            case 8:
                TradeScreen self = this;
                ObjectList bar = new ObjectList();

                // refresh blanks this label in touch mode while no popup is open, so it is
                // restored before the button goes into the popup list.
                self.offerButton.label = Strings.chatLabel;
                bar.add(self.offerButton);
                // Same state-to-button mapping as the tail of setButtons: state 0 offers gold and
                // add, state 1 ready and accept, state 2 accept only.
                if(self.ownTrade.tradeState == 0){
                    bar.add(self.removeButton);
                    bar.add(self.addButton);
                } else if(self.ownTrade.tradeState == 1){
                    bar.add(self.readyButton);
                    bar.add(self.acceptButton);
                } else if(self.ownTrade.tradeState == 2){
                    bar.add(self.acceptButton);
                }

                GameState.popupHost.openList(bar, 2, Strings.tradeItemsTitle);
        }
    }

    public void drawTrade(ScreenGraphics g){
        Fonts.TextRenderer.drawText(g, this.ownTrade.name, this.slotPositions[0][0], this.slotPositions[0][1], 0);
        coinIcon.draw(0, this.slotPositions[1][0] + coinIcon.width / 2, this.slotPositions[1][1] + 5, 0, 3, g);
        Fonts.statusFont.drawText(g, Widget.formatText(this.ownTrade.statusText), this.slotPositions[1][0] + coinIcon.width + 1, this.slotPositions[1][1], 0);
        Fonts.TextRenderer.drawText(g, this.partnerTrade.name, this.slotPositions[2][0], this.slotPositions[2][1], 0);
        coinIcon.draw(0, this.slotPositions[3][0] + coinIcon.width / 2, this.slotPositions[3][1] + 5, 0, 3, g);
        Fonts.statusFont.drawText(g, Widget.formatText(this.partnerTrade.statusText), this.slotPositions[3][0] + coinIcon.width + 1, this.slotPositions[3][1], 0);

        // (2 + cellSize << 2) is (2+cellSize)*4 because + binds tighter than <<, so the frame
        // spans four cells plus margin, e.g. cellSize 20 gives 92 pixels.
        if(this.ownTrade.tradeState > 0){
            g.setColor(0xFFFF0000);
            g.drawRect(this.originX - 2, this.originY - 2 + 15, (2 + this.cellSize << 2) + 4, this.cellSize + 4);
        }

        // State 2 adds a second blue frame one pixel further out, so both frames show at once.
        if(this.ownTrade.tradeState == 2){
            g.setColor(0xFF0000FF);
            g.drawRect(this.originX - 3, this.originY - 3 + 15, (2 + this.cellSize << 2) + 6, this.cellSize + 6);
        }

        // 45 + cellSize is the partner row's top (15 + 30 + cellSize), matching itemCells 4-7.
        if(this.partnerTrade.tradeState > 0){
            g.setColor(0xFFFF0000);
            g.drawRect(this.originX - 2, this.originY - 2 + 45 + this.cellSize, (2 + this.cellSize << 2) + 4, this.cellSize + 4);
        }

        if(this.partnerTrade.tradeState == 2){
            g.setColor(0xFF0000FF);
            g.drawRect(this.originX - 3, this.originY - 3 + 45 + this.cellSize, (2 + this.cellSize << 2) + 6, this.cellSize + 6);
        }
    }

    public void drawItems(ScreenGraphics g){
        // Empty slot backgrounds are drawn for all eight cells first so offered items paint over
        // them.
        for(int i = 0; i < this.itemCells.length; ++i)
            Widget.drawSlot(g, this.itemCells[i][0], this.itemCells[i][1], this.cellSize, this.cellSize, (byte) 1, 3);

        for(int i = 0; i < this.ownTrade.offerItems.size(); ++i){
            Item item;
            // Type 3 items get an extra frame drawn beneath the item itself.
            if((item = (Item) this.ownTrade.offerItems.get(i)).type == 3)
                item.drawFrame(g, this.itemCells[i][0] + this.cellSize / 2, this.itemCells[i][1] + this.cellSize / 2, this.cellSize);
            item.draw(g, this.itemCells[i][0] + this.cellSize / 2, this.itemCells[i][1] + this.cellSize / 2, this.cellSize);
        }

        // the partner's offer occupies the second row of cells
        for(int i = 0; i < this.partnerTrade.offerItems.size(); ++i){
            Item item;
            if((item = (Item) this.partnerTrade.offerItems.get(i)).type == 3)
                item.drawFrame(g, this.itemCells[i + 4][0] + this.cellSize / 2, this.itemCells[i + 4][1] + this.cellSize / 2, this.cellSize);
            item.draw(g, this.itemCells[i + 4][0] + this.cellSize / 2, this.itemCells[i + 4][1] + this.cellSize / 2, this.cellSize);
        }

        // The cell highlight shows only while the offer grid has focus; compactFrame limits it to
        // a single outline.
        if(this.focusArea == 1){
            for(int i = 0; i < this.itemCells.length; ++i){
                if(this.selectedIndex == i){
                    g.setColor(0xFFFFFFFF);
                    g.drawRect(this.itemCells[i][0] + 1, this.itemCells[i][1] + 1, this.cellSize - 2, this.cellSize - 2);
                    if(!GameState.compactFrame)
                        g.drawRect(this.itemCells[i][0] + 2, this.itemCells[i][1] + 2, this.cellSize - 4, this.cellSize - 4);
                }
            }
        }
    }

    public void drawBubbles(ScreenGraphics g){
        if(this.ownTrade.bubble != null)
            this.ownTrade.bubble.paint(g);

        if(this.partnerTrade.bubble != null)
            this.partnerTrade.bubble.paint(g);
    }

    public void drawItemMarker(ScreenGraphics g, int x, int y, Item item){
        if(this.containsItem(item)){
            // The icon loads lazily on first use, and that call returns without drawing, so the
            // marker first appears on the next frame.
            if(Widget.tradeIcon == null){
                Widget.tradeIcon = ImageLoader.load("/interface/icontrade2.png");
                return;
            }

            g.drawImage(Widget.tradeIcon, x, y, 36);
        }
    }

    public void refresh(){
        super.refresh();
        this.showBubble(this.ownTrade);
        this.showBubble(this.partnerTrade);

        // Touch mode leaves the chat button as a bare icon while no popup is open; case 8 restores
        // the text.
        if(GameState.touchMode && !GameState.popupHost.isOpen && this.offerButton.label.length() > 0)
            this.offerButton.label = "";
    }

    public void update(){
        boolean changed = false;
        if(this.focusArea == 0){
            // Key 0 steps back one index; a negative index is left for updateSelection to clamp.
            if(GameState.isKeyHeld(0)){
                this.selectedIndex--;
                GameState.consumeKey(0);
                changed = true;
            } else if(GameState.isKeyHeld(2)){
                // Key 2 moves right unless the index is in the last column or on the last item, in
                // which case focus jumps to offer cell 0.
                if(this.selectedIndex % this.columns != this.columns - 1 && this.selectedIndex < Inventory.items.size() - 1)
                    this.selectedIndex++;
                else {
                    this.focusArea = 1;
                    this.selectedIndex = 0;
                }
                GameState.consumeKey(2);
                changed = true;
            } else if(GameState.isKeyHeld(1)){
                if(this.selectedIndex >= this.columns)
                    this.selectedIndex -= this.columns;
                GameState.consumeKey(1);
                changed = true;
            } else if(GameState.isKeyHeld(3)){
                // Key 3 moves down a row only when a full row exists below, e.g. 6 columns and 20
                // items: index 13 goes to 19, index 15 stays.
                if(this.selectedIndex < Inventory.items.size() - this.columns)
                    this.selectedIndex += this.columns;
                GameState.consumeKey(3);
                changed = true;
            }
        } else if(this.focusArea == 1){
            if(GameState.isKeyHeld(0)){
                // In the offer grid, moving left from column 0 returns focus to inventory index 0.
                if(this.selectedIndex % 4 == 0){
                    this.focusArea = 0;
                    this.selectedIndex = 0;
                } else
                    this.selectedIndex--;
                GameState.consumeKey(0);
                changed = true;
            } else if(GameState.isKeyHeld(2)){
                // At column 3 the key is consumed but changed stays false, so the selection is not
                // rebuilt.
                if(this.selectedIndex % 4 < 3){
                    this.selectedIndex++;
                    changed = true;
                }
                GameState.consumeKey(2);
            } else if(GameState.isKeyHeld(1)){
                if(this.selectedIndex >= 4)
                    this.selectedIndex -= 4;
                GameState.consumeKey(1);
                changed = true;
            } else if(GameState.isKeyHeld(3)){
                if(this.selectedIndex < 4)
                    this.selectedIndex += 4;
                GameState.consumeKey(3);
                changed = true;
            }
        }

        // The selection and buttons are rebuilt only after a key actually moved it, before the
        // superclass update and syncState run.
        if(changed)
            this.updateSelection();

        super.update();
        this.syncState();
    }

    public void onClick(){
        // A press inside the inventory area only switches focus; outside it, the first offer cell
        // hit is selected. super.onClick runs in both cases.
        if(!GameState.isInside(this.areaX, this.areaY, this.areaWidth, this.areaHeight)){
            for(int i = 0; i < this.itemCells.length; ++i)
                if(GameState.isInside(this.itemCells[i][0], this.itemCells[i][1], this.cellSize, this.cellSize)){
                    this.focusArea = 1;
                    this.selectedIndex = i;
                    this.updateSelection();
                    break;
                }
        } else
            this.focusArea = 0;

        super.onClick();
    }

    public void updateSelection(){
        this.needsRefresh = false;
        if(this.focusArea == 0){
            // The index is clamped with Widget.clamp against the last inventory index.
            this.selectedIndex = Widget.clamp(this.selectedIndex, Inventory.items.size() - 1, false);
            if(!GameState.touchMode)
                this.scroller.setTargetOffset((this.selectedIndex / this.columns + 1) * this.cellSize - this.dialogHeight / 2);
        }

        if(this.selectedIndex >= 0)
            this.setButtons(this.createMenu());
    }

    public ObjectList createMenu(){
        ObjectList bar = null;
        if(this.focusArea == 0){
            Item item;
            // A null inventory entry keeps the previously selected item.
            if((item = (Item) Inventory.items.get(this.selectedIndex)) != null)
                this.selectedItem = item;

            if(this.selectedItem != null){
                this.toggleButton.label = Strings.offer;
                if(this.containsItem(this.selectedItem))
                    this.toggleButton.label = Strings.withdraw;

                // Only the inventory focus returns a list; the offer grid returns null, so
                // setButtons adds just the fixed buttons.
                bar = Item.createInventoryList();
            }
        } else if(this.focusArea == 1){
            // Cleared first so an empty offer cell leaves no item selected; indexes 4-7 map to
            // partner entries 0-3.
            this.selectedItem = null;
            if(this.selectedIndex < 4){
                Item item;
                if(this.selectedIndex < this.ownTrade.offerItems.size() && (item = (Item) this.ownTrade.offerItems.get(this.selectedIndex)) != null)
                    this.selectedItem = item;
            } else {
                Item item;
                if(this.selectedIndex < 8 && this.selectedIndex - 4 < this.partnerTrade.offerItems.size() && (item = (Item) this.partnerTrade.offerItems.get(this.selectedIndex - 4)) != null)
                    this.selectedItem = item;
            }
        }
        return bar;
    }

    public void setButtons(ObjectList bar){
        this.firstButton = this.secondButton = null;
        this.buttons.clear();
        if(bar != null){
            Button scalable;
            if(GameState.touchMode){
                // Touch mode adopts bar itself as the button list, so the fixed buttons below are
                // appended to that list object.
                this.buttons = bar;
                for(int i = 0; i < this.buttons.size(); ++i){
                    scalable = (Button) this.buttons.get(i);
                    if(i == 0) scalable = Widget.configureButton(scalable, 1);
                    if(i == 1) scalable = Widget.configureButton(scalable, 2);
                }
            } else {
                for(int i = 0; i < bar.size(); ++i){
                    scalable = (Button) bar.get(i);
                    if(i == 0) this.firstButton = scalable;
                    if(i == 1) this.secondButton = scalable;
                }
            }
        }

        if(GameState.touchMode){
            this.buttons.add(this.closeButton);
            this.buttons.add(this.offerButton);
            // Same state-to-button mapping as case 8 of onAction.
            if(this.ownTrade.tradeState == 0){
                this.buttons.add(this.removeButton);
                this.buttons.add(this.addButton);
            } else if(this.ownTrade.tradeState == 1){
                this.buttons.add(this.readyButton);
                this.buttons.add(this.acceptButton);
            } else if(this.ownTrade.tradeState == 2)
                this.buttons.add(this.acceptButton);
        } else {
            // These are set after the loop, so secondButton ends as cancelButton whatever bar
            // held.
            this.defaultButton = this.closeButton;
            this.secondButton = this.cancelButton;
        }
        this.shrinkButtons();
    }

    public boolean onKey(short key, byte idx){
        // Always returns false, leaving every key unhandled here.
        return false;
    }

    public void onShow(){
        this.needsRefresh = false;
        // Selection and buttons are rebuilt each time the screen is shown.
        this.updateSelection();
    }

    public void onHide(){
    }

    private boolean containsItem(Item target){
        for(int i = 0; i < this.ownTrade.offerItems.size(); ++i){
            Item entry;
            // Matches on both itemId and type; drives the offer/withdraw label, the inventory
            // marker and the quantity prompt in case 0.
            if((entry = (Item) this.ownTrade.offerItems.get(i)).itemId == target.itemId && entry.type == target.type)
                return true;
        }
        return false;
    }

    public void resetButtons(){
        for(int i = 0; i < this.buttons.size(); ++i){
            Button scalable;
            if((scalable = (Button) this.buttons.get(i)) != this.closeButton){
                this.buttons.remove(scalable);
                // Stepping i back after each removal keeps the loop from skipping the next
                // element, so only closeButton is left.
                --i;
            }
        }

        this.buttons.add(this.readyButton);
        this.buttons.add(this.acceptButton);
        if(GameState.touchMode)
            this.buttons.add(this.offerButton);
        this.shrinkButtons();
    }

    public void resetLocked(){
        for(int i = 0; i < this.buttons.size(); ++i){
            Button scalable;
            if((scalable = (Button) this.buttons.get(i)) != this.closeButton){
                this.buttons.remove(scalable);
                --i;
            }
        }

        // In the locked layout accept moves to the centre of the right-hand column, since it is
        // the only trade button left.
        this.acceptButton.place(this.dialogX + this.areaWidth + (this.dialogWidth - this.areaWidth) / 2, this.dialogY + this.dialogHeight - Button.defaultHeight / 2 - 5, null, this.acceptButton.label);
        this.buttons.add(this.acceptButton);
        if(GameState.touchMode)
            this.buttons.add(this.offerButton);
        this.shrinkButtons();
    }

    private void showBubble(Actor target){
        // A pending bubbleText is used once: the bubble is created if absent, placed 5 pixels
        // above the matching name row, then the text is cleared so later refreshes do not reset
        // it.
        if(target.bubbleText != null){
            String text = target.bubbleText;
            if(target.bubble == null)
                target.bubble = new SpeechBubble();
            target.bubble.setText(text, true);
            if(target == this.ownTrade)
                target.bubble.moveTo(this.originX + target.bubble.width / 2, this.slotPositions[0][1] - 5);
            else
                target.bubble.moveTo(this.originX + target.bubble.width / 2, this.slotPositions[2][1] - 5);
            target.bubbleText = null;
        }

        // The bubble is dropped once expired, which stops drawBubbles painting it.
        if(target.bubble != null && target.bubble.isExpired())
            target.bubble = null;
    }

    public void drawSelection(){
        if(this.focusArea == 0)
            this.showItemInfo(this.selectedItem, this.areaX, this.areaY + (1 + this.selectedIndex / this.columns) * this.cellSize - this.scroller.offset + 4);
        else if(this.focusArea == 1 && this.selectedItem != null){
            // In the offer grid the panel is right-aligned in the area at the selected cell's row.
            this.showItemInfo(this.selectedItem, this.areaX + this.areaWidth - this.selectedItem.panelWidth, this.areaY + 15 + this.selectedIndex / 4 * (30 + this.cellSize) + 4);
        }
    }

    public void drawItemIcon(ScreenGraphics g, Item item, int x, int y){
        // Only items with a nonzero tier get the slot-sheet overlay.
        if(item.tier != 0)
            g.drawRegion(Widget.slotSheet, 0, 0, this.cellSize, this.cellSize, 0, x, y, 3);
    }

    public static void cinitclone(){
    }

    public static void clears(){
        // Drops the static reference so the next screen starts without it.
        instance = null;
    }

}
