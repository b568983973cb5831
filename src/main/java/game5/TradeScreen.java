/*
 * Drives a trade screen with an inventory grid on the left and an offer panel of eight slots:
 * slots 0 to 3 show the local player's offer and slots 4 to 7 show the other side's. Each side
 * also has a name, a money line and a tradeState frame. layout must run first, because it computes
 * the geometry, creates both offers and creates the buttons. viewMode 0 means selectedIndex points
 * into GameState.items, and viewMode 1 means it points into the eight offer slots. Key, mouse,
 * menu and popup code all read the index that way. onButtonClick turns action codes into Network
 * requests or input dialogs. setMenu and the setup methods rebuild Widgets to match
 * myOffer.tradeState.
 */
package game5;

public final class TradeScreen extends Character {

    /**
     * The local side, named from ClientState.localPlayer; its tradeState chooses which action
     * buttons appear.
     */
    public Player myOffer;
    public Player otherOffer;
    /**
     * These are four anchor points: index 0 and 2 hold the two names, and 1 and 3 the money lines
     * under each slot row.
     */
    private int[][] slotPositions;
    private MenuItem acceptButton;
    private MenuItem offerButton;
    private MenuItem removeButton;
    private MenuItem confirmButton;
    private MenuItem cancelButton;
    private MenuItem closeButton;
    /**
     * One dialog serves the item-amount, trade-amount and message prompts. It is replaced by a new
     * instance after each answer.
     */
    private InputDialog pendingDialog;
    private int panelX;
    private int panelY;
    public static TradeScreen instance;

    public TradeScreen(byte direction, int frame) {
        super((byte) 6, 1);
    }

    @Override
    public final void layout(byte direction, int frame) {
        // Eight slots must fit in screenWidth - 30. With screenWidth 240 and slotSize 30, 240 >
        // 210, so slotSize becomes 26.
        if ((super.slotSize << 3) > screenWidth - 30) {
            super.slotSize = (screenWidth - 30) / 8;
        }
        // Rounds the grid width down to whole slots: width 100 with slotSize 26 becomes 78, which
        // gives 3 columns.
        width -= width % super.slotSize;
        // Centres the four-slot row, 4 * (slotSize + 2) wide, on the middle of the space right of
        // the grid, then moves it 5 px right.
        panelX = left + width + (screenWidth - width) / 2 - ((super.slotSize + 2) << 1) + 5;
        panelY = y;
        slotPositions = PairArrayFactory.newPairArray(4, 2);
        // Each name gets 15 px plus a 3 px gap, then a slot row, then a money line. With slotSize
        // 26 the anchors sit at +0, +45, +57 and +103.
        slotPositions[0][0] = panelX;
        slotPositions[0][1] = panelY;
        slotPositions[1][0] = panelX;
        slotPositions[1][1] = panelY + 15 + 3 + super.slotSize + 1;
        slotPositions[2][0] = panelX;
        slotPositions[2][1] = panelY + 15 + 3 + super.slotSize + 12 + 1;
        slotPositions[3][0] = panelX;
        slotPositions[3][1] = panelY + 15 + 3 + super.slotSize + 12 + 3 + super.slotSize + 15 + 3;
        slotGrid = PairArrayFactory.newPairArray(8, 2);
        for (int i = 0; i < slotGrid.length; i++) {
            // The second row sits 30 + slotSize lower; with slotSize 26, slot 5 lands at panelX +
            // 28, panelY + 71.
            slotGrid[i][0] = panelX + i % 4 * (super.slotSize + 2);
            slotGrid[i][1] = panelY + 15 + i / 4 * (30 + super.slotSize);
        }
        columns = width / super.slotSize;
        // The scroll range is rows times slotSize minus height. With 10 items in 3 columns that is
        // 4 rows, so 104 - height. With 0 items, integer division still gives one row.
        int maxBag = ((GameState.itemCount - 1) / columns + 1) * super.slotSize - height;
        scroller = new DragScroller(x, y, width, height, 0, 0, maxBag, true);
        myOffer = new Player();
        myOffer.text = ClientState.localPlayer.text;
        // A name longer than 12 characters becomes its first 8 characters plus "...".
        if (myOffer.text.length() > 12) {
            myOffer.text = new StringBuffer(String.valueOf(ClientState.localPlayer.text.substring(0, 8))).append("...").toString();
        }
        otherOffer = new Player();
        pendingDialog = new InputDialog();
        // These numbers are the action codes that onButtonClick switches on; backButton2 uses -1.
        primaryButton = new MenuItem(Strings.addItemText, 0, this);
        offerButton = new MenuItem(Strings.offerText, 1, this);
        acceptButton = new MenuItem(Strings.acceptText, 2, this);
        removeButton = new MenuItem(Strings.removeText, 4, this);
        cancelButton = new MenuItem(Strings.cancelText, 5, this);
        confirmButton = new MenuItem(Strings.confirmText, 6, this);
        closeButton = new MenuItem(Strings.closeText, 8, this);
        backButton2 = new MenuItem(Strings.backText, -1, this);
        // Compact mode lines the actions up along the bottom edge. The confirm icon goes just
        // right of the measured name.
        if (GameState3.compact) {
            backButton2.place(left + screenWidth - 15, top - 15 + 10 + 8, titleBar.closeIcon, "");
            offerButton.place(left + width + (screenWidth - width) / 2 - 4 + MenuItem.defaultWidth / 2 + 7, top + screenHeight - MenuItem.defaultHeight / 2 - 5, null, offerButton.text);
            acceptButton.place(left + width + (screenWidth - width) / 2 - MenuItem.defaultWidth / 2 + 4 + 7, top + screenHeight - MenuItem.defaultHeight / 2 - 5, null, acceptButton.text);
            Widgets.add(offerButton);
            Widgets.add(acceptButton);
            cancelButton.place(left + width + (screenWidth - width) / 2 + MenuItem.defaultWidth / 2 - 4, top + screenHeight - MenuItem.defaultHeight / 2 - 5, null, cancelButton.text);
            removeButton.place(left + width + (screenWidth - width) / 2 - MenuItem.defaultWidth / 2 + 4 + 5, top + screenHeight - MenuItem.defaultHeight / 2 - 5, null, removeButton.text);
            int myNameWidth = Fonts.textRenderer.stringWidth(myOffer.text);
            confirmButton.placeAnchored(panelX + myNameWidth + 13, panelY + 4, Images.icons[1], "", 2);
            Widgets.add(confirmButton);
            resetButtonStates();
        }
        Character.menuLabels = new Item[slotGrid.length];
        headerText = Strings.removeText;
        if (!GameState3.compact) {
            focusButton = backButton2;
            hoverButton = primaryButton;
        }
        ((Assets) this).initialButton = primaryButton;
        ((Assets) this).fallbackButton = closeButton;
        defaultButton = backButton2;
    }

    private void resetButtonStates() {
        for (int i = 0; i < Widgets.size(); i++) {
            MenuItem btn = (MenuItem) Widgets.get(i);
            btn.state = 1;
        }
    }

    @Override
    public final void onButtonClick(int action, int param) {
        // Each case handles one action code. param matters only for code 3: 0 comes from the
        // trade-amount prompt and 1 from the item-amount prompt.
        switch (action) {
            case -1: {
                // Navigates back first, then sends request 5, the same request that Cancel sends
                // before it navigates.
                if (previousScreen != null) {
                    previousScreen.show(((NavigableScreen) previousScreen).previousScreen);
                }
                else {
                    GameState3.screenStack.pop();
                }
                Network.getInstance().send((byte) 5, (short) 0, (byte) 0, 1, "");
                break;
            }
            case 0: {
                if (selectedItem != null) {
                    // Category 3 items and items already offered are sent at once with amount 1.
                    // Any other item first opens an amount prompt whose OK button returns code 3
                    // with param 1.
                    if (selectedItem.category == 3 || isInMyOffer(selectedItem)) {
                        Network.getInstance().send((byte) 1, selectedItem.itemId, selectedItem.category, 1, "");
                        break;
                    }
                    pendingDialog.open(Strings.itemAmountTitle, new MenuItem(Strings.okText, 3, 1, this), true, Strings.itemAmountHint);
                    GameState3.dialog = pendingDialog;
                    break;
                }
                break;
            }
            case 1: {
                Network.getInstance().send((byte) 3, (short) 0, (byte) 0, 1, "");
                break;
            }
            case 2: {
                pendingDialog.open(Strings.amountTitle, new MenuItem(Strings.okText, 3, 0, this), true, Strings.acceptText);
                GameState3.dialog = pendingDialog;
                break;
            }
            case 3: {
                int amount;
                try {
                    // Empty or non-numeric input throws and falls back to 0, and negatives are
                    // raised to 0, so "-5" and "abc" both send 0.
                    amount = Integer.parseInt(pendingDialog.input.getText());
                    if (amount < 0) {
                        amount = 0;
                    }
                }
                catch (Exception e) {
                    amount = 0;
                }
                if (param == 0) {
                    // The amount goes out with item id 0 and category 6 instead of a selected
                    // item.
                    Network.getInstance().send((byte) 1, (short) 0, (byte) 6, amount, "");
                }
                else if (param == 1) {
                    Network.getInstance().send((byte) 1, selectedItem.itemId, selectedItem.category, amount, "");
                }
                GameState3.resetState();
                pendingDialog = new InputDialog();
                break;
            }
            case 4: {
                Network.getInstance().send((byte) 4, (short) 0, (byte) 0, 1, "");
                break;
            }
            case 5: {
                Network.getInstance().send((byte) 5, (short) 0, (byte) 0, 1, "");
                if (previousScreen != null) {
                    previousScreen.show(((NavigableScreen) previousScreen).previousScreen);
                }
                else {
                    GameState3.screenStack.pop();
                }
                break;
            }
            case 6: {
                pendingDialog.open(Strings.messageTitle, new MenuItem(Strings.sendText, 7, this), false, Strings.confirmText);
                GameState3.dialog = pendingDialog;
                break;
            }
            case 7: {
                String message;
                // A null or empty message is not sent. A sent message is also stored as
                // pendingChat, so the next update shows it in a bubble.
                if ((message = pendingDialog.input.getText()) != null && message.length() > 0) {
                    Network.getInstance().send((byte) 2, (short) 0, (byte) 0, 1, message);
                    myOffer.pendingChat = message;
                }
                GameState3.resetState();
                pendingDialog = new InputDialog();
                break;
            }
            case 8: {
                // The options menu follows tradeState: 0 adds Accept and Offer, 1 adds Remove and
                // Cancel, 2 adds Cancel. Confirm is always first, and any other state shows only
                // Confirm. update clears the confirm text again once the compact menu closes.
                final TradeScreen showOfferMenu = this;
                ObjectList options = new ObjectList();
                showOfferMenu.confirmButton.text = Strings.confirmText;
                options.add(showOfferMenu.confirmButton);
                if (showOfferMenu.myOffer.tradeState == 0) {
                    options.add(showOfferMenu.acceptButton);
                    options.add(showOfferMenu.offerButton);
                }
                else if (showOfferMenu.myOffer.tradeState == 1) {
                    options.add(showOfferMenu.removeButton);
                    options.add(showOfferMenu.cancelButton);
                }
                else if (showOfferMenu.myOffer.tradeState == 2) {
                    options.add(showOfferMenu.cancelButton);
                }
                GameState3.menuScreen.showMenu(options, 2, Strings.optionsTitle);
                break;
            }
        }
    }

    /**
     * A tradeState above 0 frames that side's slot row, and state 2 adds a second frame one pixel
     * further out. The frame tops, panelY + 15 and panelY + 45 + slotSize, match the two slotGrid
     * rows.
     */
    public final void drawOffers(Painter g) {
        Fonts.textRenderer.drawString(g, myOffer.text, slotPositions[0][0], slotPositions[0][1], 0);
        Assets.arrow.drawFrame(0, slotPositions[1][0] + Assets.arrow.width / 2, slotPositions[1][1] + 5, 0, 3, g);
        Fonts.small.drawString(g, Assets.formatAmount(myOffer.money), slotPositions[1][0] + Assets.arrow.width + 1, slotPositions[1][1], 0);
        Fonts.textRenderer.drawString(g, otherOffer.text, slotPositions[2][0], slotPositions[2][1], 0);
        Assets.arrow.drawFrame(0, slotPositions[3][0] + Assets.arrow.width / 2, slotPositions[3][1] + 5, 0, 3, g);
        Fonts.small.drawString(g, Assets.formatAmount(otherOffer.money), slotPositions[3][0] + Assets.arrow.width + 1, slotPositions[3][1], 0);
        if (myOffer.tradeState > 0) {
            g.setColor(-65536);
            g.drawRect(panelX - 2, panelY - 2 + 15, 4 * (super.slotSize + 2) + 4, super.slotSize + 4);
        }
        if (myOffer.tradeState == 2) {
            g.setColor(-16776961);
            g.drawRect(panelX - 3, panelY - 3 + 15, 4 * (super.slotSize + 2) + 6, super.slotSize + 6);
        }
        if (otherOffer.tradeState > 0) {
            g.setColor(-65536);
            g.drawRect(panelX - 2, panelY - 2 + 30 + 15 + super.slotSize, 4 * (super.slotSize + 2) + 4, super.slotSize + 4);
        }
        if (otherOffer.tradeState == 2) {
            g.setColor(-16776961);
            g.drawRect(panelX - 3, panelY - 3 + 30 + 15 + super.slotSize, 4 * (super.slotSize + 2) + 6, super.slotSize + 6);
        }
    }

    @Override
    public final void drawSlots(Painter g) {
        for (int i = 0; i < slotGrid.length; i++) {
            // The empty slot frames are drawn first so that items and the highlight land on top.
            Assets.drawSlotsForMode(g, slotGrid[i][0], slotGrid[i][1], super.slotSize, super.slotSize, (byte) 1, 3);
        }
        for (int i = 0; i < myOffer.items.size(); i++) {
            Item item = (Item) myOffer.items.get(i);
            // Category 3 items get a background under them; the other side's items are drawn at
            // slot i + 4.
            if (item.category == 3) {
                item.drawBackground(g, slotGrid[i][0] + super.slotSize / 2, slotGrid[i][1] + super.slotSize / 2, super.slotSize);
                item.draw(g, slotGrid[i][0] + super.slotSize / 2, slotGrid[i][1] + super.slotSize / 2, super.slotSize);
            }
            else {
                item.draw(g, slotGrid[i][0] + super.slotSize / 2, slotGrid[i][1] + super.slotSize / 2, super.slotSize);
            }
        }
        for (int i = 0; i < otherOffer.items.size(); i++) {
            Item item = (Item) otherOffer.items.get(i);
            if (item.category == 3) {
                item.drawBackground(g, slotGrid[i + 4][0] + super.slotSize / 2, slotGrid[i + 4][1] + super.slotSize / 2, super.slotSize);
                item.draw(g, slotGrid[i + 4][0] + super.slotSize / 2, slotGrid[i + 4][1] + super.slotSize / 2, super.slotSize);
            }
            else {
                item.draw(g, slotGrid[i + 4][0] + super.slotSize / 2, slotGrid[i + 4][1] + super.slotSize / 2, super.slotSize);
            }
        }
        // The slot highlight shows only in viewMode 1; the inner frame is skipped while the cursor
        // is hidden.
        if (viewMode == 1) {
            for (int i = 0; i < slotGrid.length; i++) {
                if (super.selectedIndex == i) {
                    g.setColor(-1);
                    g.drawRect(slotGrid[i][0] + 1, slotGrid[i][1] + 1, super.slotSize - 2, super.slotSize - 2);
                    if (!GameState3.cursorHidden) {
                        g.drawRect(slotGrid[i][0] + 2, slotGrid[i][1] + 2, super.slotSize - 4, super.slotSize - 4);
                    }
                }
            }
        }
    }

    @Override
    public final void drawNameLabels(Painter g) {
        if (myOffer.chatBubble != null) {
            myOffer.chatBubble.draw(g);
        }
        if (otherOffer.chatBubble != null) {
            otherOffer.chatBubble.draw(g);
        }
    }

    @Override
    public final void drawItemMarker(Painter g, int x, int y, Item item) {
        // The icon loads on first need, and that call draws nothing, so the marker appears from
        // the next frame.
        if (isInMyOffer(item)) {
            if (Assets.tradeIcon == null) {
                Assets.tradeIcon = Image.load("/interface/icontrade2.png");
                return;
            }
            g.drawImage(Assets.tradeIcon, x, y, 36);
        }
    }

    @Override
    public final void update() {
        super.update();
        updateNameLabel(myOffer);
        updateNameLabel(otherOffer);
        // In compact mode the confirm button shows only its icon while the menu is hidden.
        if (GameState3.compact && !GameState3.menuScreen.visible && confirmButton.text.length() > 0) {
            confirmButton.text = "";
        }
    }

    @Override
    public final void handleKeys() {
        // Key 0 steps back one, key 2 forward one, key 1 up one row and key 3 down one row. Any
        // move sets changed, which makes refreshSelection rebuild the menu.
        boolean changed = false;
        if (viewMode == 0) {
            // There is no lower bound here; refreshSelection clamps the index with Assets.clamp.
            if (GameState3.isKeyPressed(0)) {
                super.selectedIndex--;
                GameState3.consumeKey(0);
                changed = true;
            }
            else if (GameState3.isKeyPressed(2)) {
                // Moving forward at the last column or the last item enters the offer panel. With
                // 3 columns, index 2 jumps to slot 0.
                if (super.selectedIndex % columns != columns - 1 && super.selectedIndex < GameState.items.size() - 1) {
                    super.selectedIndex++;
                }
                else {
                    viewMode = 1;
                    super.selectedIndex = 0;
                }
                GameState3.consumeKey(2);
                changed = true;
            }
            else if (GameState3.isKeyPressed(1)) {
                if (super.selectedIndex >= columns) {
                    super.selectedIndex -= columns;
                }
                GameState3.consumeKey(1);
                changed = true;
            }
            else if (GameState3.isKeyPressed(3)) {
                if (super.selectedIndex < GameState.items.size() - columns) {
                    super.selectedIndex += columns;
                }
                GameState3.consumeKey(3);
                changed = true;
            }
        }
        else if (viewMode == 1) {
            if (GameState3.isKeyPressed(0)) {
                // Stepping back from slot 0 or slot 4 returns to the inventory at index 0.
                if (super.selectedIndex % 4 == 0) {
                    viewMode = 0;
                    super.selectedIndex = 0;
                }
                else {
                    super.selectedIndex--;
                }
                GameState3.consumeKey(0);
                changed = true;
            }
            else if (GameState3.isKeyPressed(2)) {
                if (super.selectedIndex % 4 < 3) {
                    super.selectedIndex++;
                    // changed is set only if the index moved, so the menu is not rebuilt at the
                    // row end.
                    changed = true;
                }
                GameState3.consumeKey(2);
            }
            else if (GameState3.isKeyPressed(1)) {
                if (super.selectedIndex >= 4) {
                    super.selectedIndex -= 4;
                }
                GameState3.consumeKey(1);
                changed = true;
            }
            else if (GameState3.isKeyPressed(3)) {
                // Up and down only swap rows, for example slot 1 to slot 5 and back.
                if (super.selectedIndex < 4) {
                    super.selectedIndex += 4;
                }
                GameState3.consumeKey(3);
                changed = true;
            }
        }
        if (changed) {
            refreshSelection();
        }
        // The base handling and onChanged run on every call, even when the selection did not move.
        super.handleKeys();
        onChanged();
    }

    @Override
    public final void handleMouse() {
        // A pointer outside the grid selects the offer slot under it. A pointer inside only resets
        // viewMode and leaves the rest to the base handler.
        if (!GameState3.isInside(x, y, width, height)) {
            for (int y = 0; y < slotGrid.length; y++) {
                if (GameState3.isInside(slotGrid[y][0], slotGrid[y][1], super.slotSize, super.slotSize)) {
                    viewMode = 1;
                    super.selectedIndex = y;
                    refreshSelection();
                    break;
                }
            }
        }
        else {
            viewMode = 0;
        }
        super.handleMouse();
    }

    @Override
    public final void refreshSelection() {
        // Outside compact mode, the selected row scrolls to about mid-screen. Index 14 with 3
        // columns, slotSize 26 and screenHeight 240 gives (4 + 1) * 26 - 120 = 10.
        needsUpdate = false;
        if (viewMode == 0) {
            super.selectedIndex = Assets.clamp(super.selectedIndex, GameState.items.size() - 1, false);
            if (!GameState3.compact) {
                scroller.scrollTo((super.selectedIndex / columns + 1) * super.slotSize - screenHeight / 2);
            }
        }
        if (super.selectedIndex >= 0) {
            setMenu(buildSelectionMenu());
        }
    }

    @Override
    public final ObjectList buildSelectionMenu() {
        // In the inventory, a null entry keeps the previous selectedItem. In the panel,
        // selectedItem is cleared and then taken, bounds-checked, from myOffer or from otherOffer
        // at index - 4. No list is returned in that case, so only the fixed buttons appear.
        ObjectList menu = null;
        if (viewMode == 0) {
            Item item;
            if ((item = (Item) GameState.items.get(super.selectedIndex)) != null) {
                selectedItem = item;
            }
            if (selectedItem != null) {
                primaryButton.text = Strings.addItemText;
                if (isInMyOffer(selectedItem)) {
                    primaryButton.text = Strings.itemAddedText;
                }
                menu = Item.getBagItems();
            }
        }
        else if (viewMode == 1) {
            selectedItem = null;
            if (super.selectedIndex < 4) {
                Item item;
                if (super.selectedIndex < myOffer.items.size() && (item = (Item) myOffer.items.get(super.selectedIndex)) != null) {
                    selectedItem = item;
                }
            }
            else {
                Item item;
                if (super.selectedIndex < 8 && super.selectedIndex - 4 < otherOffer.items.size() && (item = (Item) otherOffer.items.get(super.selectedIndex - 4)) != null) {
                    selectedItem = item;
                }
            }
        }
        return menu;
    }

    @Override
    public final void setMenu(final ObjectList items) {
        hoverButton = null;
        firstButton = null;
        // In compact mode the given list itself becomes Widgets, and its first two buttons are
        // styled. Otherwise those two become firstButton and hoverButton.
        Widgets.clear();
        if (items != null) {
            if (GameState3.compact) {
                Widgets = items;
                for (int i = 0; i < Widgets.size(); i++) {
                    MenuItem btn = (MenuItem) Widgets.get(i);
                    if (i == 0) {
                        btn = Assets.styleButton(btn, 1);
                    }
                    if (i == 1) {
                        Assets.styleButton(btn, 2);
                    }
                }
            }
            else {
                for (int i = 0; i < items.size(); i++) {
                    MenuItem btn = (MenuItem) items.get(i);
                    if (i == 0) {
                        firstButton = btn;
                    }
                    if (i == 1) {
                        hoverButton = btn;
                    }
                }
            }
        }
        // The fixed compact buttons follow tradeState with the same mapping as case 8.
        if (GameState3.compact) {
            Widgets.add(backButton2);
            Widgets.add(confirmButton);
            if (myOffer.tradeState == 0) {
                Widgets.add(offerButton);
                Widgets.add(acceptButton);
            }
            else if (myOffer.tradeState == 1) {
                Widgets.add(removeButton);
                Widgets.add(cancelButton);
            }
            else if (myOffer.tradeState == 2) {
                Widgets.add(cancelButton);
            }
        }
        else {
            focusButton = backButton2;
            hoverButton = closeButton;
        }
        resetButtonStates();
    }

    @Override
    public final boolean onSomething(short itemId, byte category) {
        return false;
    }

    @Override
    public final void onShow() {
        needsUpdate = false;
        refreshSelection();
    }

    @Override
    public final void onHide() {
    }

    /**
     * Matches both itemId and category; an empty offer gives false.
     */
    private boolean isInMyOffer(final Item item) {
        for (int i = 0; i < myOffer.items.size(); i++) {
            final Item offer;
            if ((offer = (Item) myOffer.items.get(i)).itemId == item.itemId && offer.category == item.category) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only backButton2, then adds Remove and Cancel, the set used for tradeState 1.
     */
    public final void setupOfferButtons() {
        MenuItem b;
        for (int i = 0; i < Widgets.size(); i++) {
            if ((b = (MenuItem) Widgets.get(i)) != backButton2) {
                Widgets.remove(b);
                // Each removal shifts later entries down, so the index steps back. With [back, a,
                // b], removing a moves b to index 1, and b is checked next.
                --i;
            }
        }
        Widgets.add(removeButton);
        Widgets.add(cancelButton);
        if (GameState3.compact) {
            Widgets.add(confirmButton);
        }
        resetButtonStates();
    }

    /**
     * Does the same clearing, then adds only a recentred Cancel, matching tradeState 2.
     */
    public final void setupCancelButtons() {
        MenuItem b;
        for (int i = 0; i < Widgets.size(); i++) {
            if ((b = (MenuItem) Widgets.get(i)) != backButton2) {
                Widgets.remove(b);
                --i;
            }
        }
        cancelButton.place(left + width + (screenWidth - width) / 2, top + screenHeight - MenuItem.defaultHeight / 2 - 5, null, cancelButton.text);
        Widgets.add(cancelButton);
        if (GameState3.compact) {
            Widgets.add(confirmButton);
        }
        resetButtonStates();
    }

    /**
     * A pendingChat turns into a bubble once: the Label is created on first use and placed 5 px
     * above that side's name. pendingChat is then cleared. The bubble is dropped once it reports
     * expired.
     */
    private void updateNameLabel(Player offer) {
        if (offer.pendingChat != null) {
            final String text = offer.pendingChat;
            if (offer.chatBubble == null) {
                offer.chatBubble = new Label();
            }
            offer.chatBubble.setText(text, true);
            if (offer == myOffer) {
                offer.chatBubble.setPosition(panelX + offer.chatBubble.width / 2, slotPositions[0][1] - 5);
            }
            else {
                offer.chatBubble.setPosition(panelX + offer.chatBubble.width / 2, slotPositions[2][1] - 5);
            }
            offer.pendingChat = null;
        }
        if (offer.chatBubble != null && offer.chatBubble.isExpired()) {
            offer.chatBubble = null;
        }
    }

    @Override
    public final void drawSelection() {
        // Inventory popups are offset by the scroll position. Offer popups use the slotGrid row
        // height, so slot 5 with slotSize 26 opens at y + 75.
        if (viewMode == 0) {
            showItemInfo(selectedItem, x, y + (super.selectedIndex / columns + 1) * super.slotSize - scroller.offset + 4);
        }
        else if (viewMode == 1 && selectedItem != null) {
            showItemInfo(selectedItem, x + width - selectedItem.popupWidth, y + 15 + super.selectedIndex / 4 * (30 + super.slotSize) + 4);
        }
    }

    @Override
    public final void drawLockIcon(Painter g, Item item, int x, int y) {
        // Items with a non-zero subType get the slotFrame region drawn over them.
        if (item.subType != 0) {
            g.drawRegion(Assets.slotFrame, 0, 0, super.slotSize, super.slotSize, 0, x, y, 3);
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
