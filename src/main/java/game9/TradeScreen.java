/*
 * Runs the trade view: layout sizes an inventory grid and two rows of four offer slots, builds the
 * buttons and fills the position arrays and offer actors that every draw and input method reads,
 * so layout must run before them. Keyboard and pointer input move a selection between the
 * inventory grid (viewMode 0) and the offer slots (viewMode 1). updateSelection then calls
 * buildMenu and setMenu to rebuild the command list. handleAction turns button ids into network
 * messages or dialogs, and refresh turns pending chat text into tooltips.
 */
package game9;

public final class TradeScreen extends ActionPanel {

    /** Offer data for both traders. */
    public Actor ownOffer;
    /**
     * The other trader's items fill offer slots 4 to 7, and its name and stateKey are drawn in
     * rows 2 and 3 of slotPositions.
     */
    public Actor otherOffer;

    /** Positions of trader names and offer states. */
    private int[][] slotPositions;
    /** Menu buttons. */
    private Widget cancelButton, offerButton, lockButton, chatButton, removeButton, closeButton;
    /** Dialog for quantity input and chat. */
    private OptionDialog dialog;
    /** Top-left corner of offer columns. */
    private int panelX, panelY;

    /**
     * Static reference that clears() resets to null.
     */
    public static TradeScreen instance;

    static {
        // Runs once when the class is initialised, before cinitclone, whose body here is empty.
        Static.regClass(80);
        cinitclone();
    }

    /** Creates a new trade screen. */
    public TradeScreen(byte kind, int sender) {
        super((byte) 6, 1);
    }

    /** Lays out trade controls and item slots. */
    public final void layout(byte mode, int option) {
        // Keeps eight slot widths inside width minus 30. For example, with width 270 and
        // slot_width 40, 320 exceeds 240, so slot_width becomes 240 / 8 = 30.
        if (slot_width << 3 > width - 30) {
            slot_width = (width - 30) / 8;
        }
        // Rounds the inventory width down to whole slots, so 200 becomes 180 with 30-pixel slots
        // and totalGridColumns below divides exactly.
        visibleWidth -= visibleWidth % slot_width;
        // Centres the four-slot offer block, pitch slot_width + 2, in the space right of the
        // inventory; (slot_width+2 << 1) is half that block. With originX 0, visibleWidth 180,
        // width 270 and slot 30: 0 + 180 + 45 - 64 + 5 = 166.
        panelX = originX + visibleWidth + (width - visibleWidth) / 2 - (slot_width+2 << 1) + 5;
        panelY = listY;
            // trader names and offer states
            slotPositions = new int[4][2];
            // Row 0 holds the own name, row 1 the own state under the first slot row, row 2 the
            // other name and row 3 the other state. With panelY 0 and slot 30 these land at y 0,
            // 49, 61 and 111.
            slotPositions[0][0] = panelX;
            slotPositions[0][1] = panelY;
            slotPositions[1][0] = panelX;
            slotPositions[1][1] = panelY + 18 + slot_width+1;
            slotPositions[2][0] = panelX;
            slotPositions[2][1] = panelY + 18 + slot_width+13;
            slotPositions[3][0] = panelX;
            slotPositions[3][1] = panelY + 18 + slot_width+15 + slot_width + 18;
        // trade offer slots
        itemPositions = new int[8][2];
        for (int i = 0; i < itemPositions.length; i++) {
            // Slot i sits in column i % 4 and row i / 4, so slots 0 to 3 form the top row (own
            // offer) and slots 4 to 7 the bottom row (other offer). With slot 30 the rows start at
            // panelY + 15 and panelY + 75.
            itemPositions[i][0] = panelX + i%4 * (slot_width+2);
            itemPositions[i][1] = panelY + 15 + i/4 * (30+slot_width);
        }
        // Must be at least 1, because the next line and the navigation code divide by it; this
        // needs visibleWidth of at least one slot_width.
        totalGridColumns = visibleWidth / slot_width;
        // refresh scrollbar
        int maxY = ((Player.slotCount - 1) / totalGridColumns + 1) * slot_width - listHeight;
        scroller = new DragScroller(listX, listY, visibleWidth, listHeight, 0, 0, maxY, true);
        ownOffer = new Actor();
        ownOffer.name = Hero.current.name;
        // A name longer than 12 characters is cut to its first 8 plus "...", so a 13-character
        // name shows as 11.
        if (ownOffer.name.length() > 12) {
            ownOffer.name = Hero.current.name.substring(0, 8) + "...";
        }
        otherOffer = new Actor();
        dialog = new OptionDialog();
        // The second argument of each widget equals a case of handleAction, which is how a press
        // reaches the matching branch.
        primaryLabel = new Widget(Strings.offerLabel, 0, this);
        offerButton = new Widget(Strings.acceptLabel, 1, this);
        cancelButton = new Widget(Strings.declineLabel, 2, this);
        lockButton = new Widget(Strings.lockLabel, 4, this);
        removeButton = new Widget(Strings.removeLabel, 5, this);
        chatButton = new Widget(Strings.chatLabel, 6, this);
        closeButton = new Widget(Strings.closeLabel, 8, this);
        backLabel = new Widget(Strings.backLabel, -1, this);
        // Layout buttons
        if (GameState.compactLayout) {
            backLabel.setPlacement(originX + width - 15, originY - 15 + 10 + 8, backIcon.image, "");
            offerButton.setPlacement(originX + visibleWidth+(width-visibleWidth)/2-4+Widget.buttonWidth/2+7, originY+height-Widget.buttonHeight/2-5, null, offerButton.text);
            cancelButton.setPlacement(originX + visibleWidth+(width-visibleWidth)/2-Widget.buttonWidth/2+4+7, originY+height-Widget.buttonHeight/2-5, null, cancelButton.text);
            menu.add(offerButton);
            menu.add(cancelButton);
            removeButton.setPlacement(originX + visibleWidth+(width-visibleWidth)/2+Widget.buttonWidth/2-4, originY+height-Widget.buttonHeight/2-5, null, removeButton.text);
            lockButton.setPlacement(originX + visibleWidth+(width-visibleWidth)/2-Widget.buttonWidth/2+4+5, originY+height-Widget.buttonHeight/2-5, null, lockButton.text);
            // chat button beside the own name
            int textWidth = Fonts.textRenderer.measure(ownOffer.name);
            // Places the chat icon just right of the measured own name, on the name row.
            chatButton.setIconText(panelX + textWidth + 11+2, panelY+4, IconSet.icons[1], "", 2);
            menu.add(chatButton);
            refreshSlots();
        }
        // One entry per offer slot, eight in all.
        slots = new Item2[itemPositions.length];
        title = Strings.lockLabel;
        // Only the non-compact layout binds the escape and first labels here; compact layout uses
        // the menu list instead.
        if (!GameState.compactLayout) {
            escapeLabel = backLabel;
            firstLabel = primaryLabel;
        }
        actionLabel = primaryLabel;
        defaultLabel = closeButton;
        initialLabel = backLabel;
    }

    /** Clears animation highlights from menu buttons. */
    private void refreshSlots() {
        // Sets flashTimer to 1 on every widget currently in menu; each method that rebuilds the
        // menu calls this last.
        Widget curWidget;
        for (int i = 0; i < menu.size(); i++) {
            curWidget = (Widget) menu.get(i);
            curWidget.flashTimer = 1;
        }
    }

    /** Handles trade menu button actions. */
    public final void handleAction(int actionId, int buttonId) {
        // Each case number is the id a widget was built with; buttonId is only read by case 3 to
        // tell the two quantity dialogs apart.
        String name;
        int amount;
        switch (actionId) {
            // BACK
            case -1:
                // Returns to the parent screen, handing it the parent's own parent, and then sends
                // the same code-5 message that case 5 sends; case 5 sends first and navigates
                // after.
                if (parentScreen != null) {
                    ((BaseScreen) this).parentScreen.enterFrom(((BaseScreen) parentScreen).parentScreen);
                } else {
                    GameState.currentScreen.enter();
                }
                Network.getInstance().send((byte) 5, (short) 0, (byte) 0, 1, "");
                break;
            // OFFER (selected item)
            case 0:
                // Offering needs a selection, so with nothing selected the press does nothing.
                if (selectedLabel != null) {
                    // dialog to set offered amount
                    if (selectedLabel.category != 3 && !hasItem(selectedLabel)) {
                        // The third widget argument, 1 here and 0 in the decline case, matches the
                        // buttonId branches of case 3.
                        dialog.openInput(Strings.confirmTitle, new Widget(Strings.quantityButton, 3, 1, this), true, Strings.quantityCancel);
                        GameState.activeDialog = dialog;
                        return;
                    }
                    Network.getInstance().send((byte) 1, selectedLabel.itemId, selectedLabel.category, 1, "");
                    return;
                }
                break;
            // ACCEPT
            case 1:
                Network.getInstance().send((byte) 3, (short) 0, (byte) 0, 1, "");
                break;
            // DECLINE
            case 2:
                // Decline also asks for a quantity, and case 3 then sends it with item 0 and
                // category 6.
                dialog.openInput(Strings.quantityTitle, new Widget(Strings.quantityButton, 3, 0, this), true, Strings.declineLabel);
                GameState.activeDialog = dialog;
                break;
            // offered amount entered
            case 3:
                // parse amount from dialog
                amount = 0;
                // Any unparsable text, such as "abc", an empty field or a value beyond int range,
                // gives 0, and negative input such as "-5" is raised to 0, so the amount sent is
                // never negative.
                try {
                    amount = Integer.parseInt(dialog.inputField.getText());
                    if (amount < 0) {
                        amount = 0;
                    }
                } catch (Exception ignored) {
                    amount = 0;
                }
                // send offer update packet
                if (buttonId == 0) {
                    // buttonId 0 comes from the decline dialog and 1 from the offer dialog.
                    Network.getInstance().send((byte) 1, (short) 0, (byte) 6, amount, "");
                } else if (buttonId == 1){
                    Network.getInstance().send((byte) 1, selectedLabel.itemId, selectedLabel.category, amount, "");
                }
                GameState.closeDialog();
                // A fresh dialog replaces the closed one, so the next input starts empty.
                dialog = new OptionDialog();
                break;
            // LOCK
            case 4:
                Network.getInstance().send((byte) 4, (short) 0, (byte) 0, 1, "");
                break;
            // REMOVE
            case 5:
                Network.getInstance().send((byte) 5, (short) 0, (byte) 0, 1, "");
                if (parentScreen != null) {
                    ((BaseScreen) this).parentScreen.enterFrom(((BaseScreen) parentScreen).parentScreen);
                } else {
                    GameState.currentScreen.enter();
                }
                break;
            // CHAT
            case 6:
                // open message input
                dialog.openInput(Strings.removeTitle, new Widget(Strings.sendLabel, 7, this), false, Strings.chatLabel);
                GameState.activeDialog = dialog;
                break;
            // chat message entered
            case 7:
                // Empty chat text is dropped. Otherwise it is sent as the message string and
                // stored as own tooltipText, which refresh turns into a tooltip above the own
                // name.
                name = dialog.inputField.getText();
                if (name != null && name.length() > 0) {
                    Network.getInstance().send((byte) 2, (short) 0, (byte) 0, 1, name);
                    ownOffer.tooltipText = name;
                }
                GameState.closeDialog();
                dialog = new OptionDialog();
                break;
            // MENU / CLOSE
            case 8:
                {
                    // show the trade menu
                    chatButton.text = Strings.chatLabel;
                    // Builds a separate list for the side panel with chat first, then the buttons
                    // allowed by the own state: state 0 adds decline and accept, 1 adds lock and
                    // remove, 2 adds remove, and any other state leaves only chat.
                    ObjectList menu = new ObjectList();
                    menu.add(chatButton);
                    if (ownOffer.state == 0) {
                        menu.add(cancelButton);
                        menu.add(offerButton);
                    } else if (ownOffer.state == 1) {
                        menu.add(lockButton);
                        menu.add(removeButton);
                    } else if (ownOffer.state == 2){
                        menu.add(removeButton);
                    }
                    GameState.sidePanel.showMenu(menu, 2, Strings.tradeMenu);
                    break;
                }
            default:
                break;
        }
    }

    /** Draws labels for trade names. */
    public final void drawContents(Painter painter) {
        // own name
        Fonts.textRenderer.draw(painter, ownOffer.name, slotPositions[0][0], slotPositions[0][1], 0);
        // own status
        BaseHandler.arrow.draw(0, slotPositions[1][0] + BaseHandler.arrow.width/2, slotPositions[1][1] + 5, 0, 3, painter);
        // The state text starts one pixel right of the arrow drawn before it.
        Fonts.bold.draw(painter, BaseHandler.formatState(ownOffer.stateKey), slotPositions[1][0] + BaseHandler.arrow.width+1, slotPositions[1][1], 0);
        // other's name
        Fonts.textRenderer.draw(painter, otherOffer.name, slotPositions[2][0], slotPositions[2][1], 0);
        // other's status
        BaseHandler.arrow.draw(0, slotPositions[3][0] + BaseHandler.arrow.width/2, slotPositions[3][1] + 5, 0, 3, painter);
        Fonts.bold.draw(painter, BaseHandler.formatState(otherOffer.stateKey), slotPositions[3][0] + BaseHandler.arrow.width+1, slotPositions[3][1], 0);
        // own offer border
        if (ownOffer.state > 0) {
            painter.setColor(0xffff0000);
            painter.drawRect(panelX - 2, panelY - 2 + 15,
                    (slot_width+2 << 2) + 4, slot_width + 4);
        }
        if (ownOffer.state == 2) {
            painter.setColor(0xff0000ff);
            painter.drawRect(panelX - 3, panelY - 3 + 15,
                    (slot_width+2 << 2) + 6, slot_width + 6);
        }
        // other's offer border
        if (otherOffer.state > 0) {
            painter.setColor(0xffff0000);
            // panelY + 45 + slot_width is the top of the second slot row, the same as
            // itemPositions row 1 (15 + 30 + slot_width).
            painter.drawRect(panelX - 2, panelY - 2 + 45 + slot_width,
                    (slot_width+2 << 2) + 4, slot_width + 4);
        }
        if (otherOffer.state == 2) {
            painter.setColor(0xff0000ff);
            painter.drawRect(panelX - 3, panelY - 3 + 45 + slot_width,
                    (slot_width+2 << 2) + 6, slot_width + 6);
        }
    }

    /** Draws item slot frames and offered items. */
    public final void drawSlots(Painter painter) {
        // blank slots
        for (int i = 0; i < itemPositions.length; i++) {
            // All eight frames are drawn whether or not a slot holds an item, so empty slots stay
            // visible.
            BaseHandler.drawSlotFrame(painter, itemPositions[i][0], itemPositions[i][1], slot_width, slot_width, (byte) 1, 3);
        }
        // trader 1 offer
        Item2 item;
        // The own offer's list index is its slot index; the other offer is shifted by 4 into the
        // bottom row.
        for (int i = 0; i < ownOffer.items.size(); i++) {
            item = (Item2) ownOffer.items.get(i);
            // Category 3 items get an icon drawn under the item itself.
            if (item.category == 3) {
                item.drawIcon(painter, itemPositions[i][0] + slot_width / 2, itemPositions[i][1] + slot_width / 2, slot_width);
            }
            item.drawItem(painter, itemPositions[i][0] + slot_width / 2, itemPositions[i][1] + slot_width / 2, slot_width);
        }
        // trader 2 offer
        for (int i = 0; i < otherOffer.items.size(); i++) {
            item = (Item2) otherOffer.items.get(i);
            if (item.category == 3) {
                item.drawIcon(painter, itemPositions[i + 4][0] + slot_width / 2, itemPositions[i + 4][1] + slot_width / 2, slot_width);
            }
            item.drawItem(painter, itemPositions[i + 4][0] + slot_width / 2, itemPositions[i + 4][1] + slot_width / 2, slot_width);
        }
        // selection border
        if (viewMode == 1) {
            for (int i = 0; i < itemPositions.length; i++) {
                if (currentGridIndex == i) {
                    painter.setColor(0xffffffff);
                    painter.drawRect(itemPositions[i][0] + 1, itemPositions[i][1] + 1, slot_width - 2, slot_width - 2);
                    if (!GameState.flatStyle) {
                        painter.drawRect(itemPositions[i][0] + 2, itemPositions[i][1] + 2, slot_width - 4, slot_width - 4);
                    }
                }
            }
        }
    }

    /** Draws chat tooltips of both traders. */
    public final void drawItemLabels(Painter painter) {
        // Tooltips exist only between updateCaption creating them and their isDone check clearing
        // them.
        if (ownOffer.tooltip != null) {
            ownOffer.tooltip.draw(painter);
        }
        if (otherOffer.tooltip != null) {
            otherOffer.tooltip.draw(painter);
        }
    }

    /** Draws the trade icon on items that have been offered. */
    public final void drawItemIcon(Painter painter, int x, int y, Item2 item) {
        // Loads the trade icon on first use and returns without drawing, so the icon first appears
        // on a later draw.
        if (hasItem(item)) {
            if (BaseHandler.tradeIcon == null) {
                BaseHandler.tradeIcon = ResourceLoader.load("/interface/icontrade2.png");
                return;
            }
            painter.drawImage(BaseHandler.tradeIcon, x, y, 36);
        }
    }

    /** Updates tooltips and the chat button text. */
    public final void refresh() {
        // Also clears the chat label in compact layout while the side panel is closed; case 8 puts
        // the text back before showing the panel menu.
        super.refresh();
        // update trader tooltips
        updateCaption(ownOffer);
        updateCaption(otherOffer);
        if (GameState.compactLayout && !GameState.sidePanel.sideOpen) {
            if (chatButton.text.length() > 0) {
                chatButton.text = "";
            }
        }
    }

    /** Moves selection by keyboard input. */
    public final void handleInput() {
        // Records whether the selection changed so updateSelection runs at most once per call.
        boolean dirty = false;
        // keyboard navigation
        if (viewMode == 0) {
            // slot selection in inventory
            if (GameState.isPressed(0)) {
                // Can step below 0 here; updateSelection then clamps the index for the inventory.
                currentGridIndex--;
                GameState.consume(0);
                dirty = true;
            } else if (GameState.isPressed(2)) {
                // at the row end move into the offer slots
                if (currentGridIndex % totalGridColumns != totalGridColumns-1 && currentGridIndex < Player.inventory.size()-1) {
                    currentGridIndex++;
                } else {
                    viewMode = 1;
                    currentGridIndex = 0;
                }
                GameState.consume(2);
                dirty = true;
            } else if (GameState.isPressed(1)) {
                if (currentGridIndex >= totalGridColumns) {
                    currentGridIndex -= totalGridColumns;
                }
                GameState.consume(1);
                dirty = true;
            } else if (GameState.isPressed(3)) {
                // Moves down a row only when a full row of items remains below, so the index stays
                // within the inventory.
                if (currentGridIndex < Player.inventory.size()-totalGridColumns) {
                    currentGridIndex += totalGridColumns;
                }
                GameState.consume(3);
                dirty = true;
            }
        } else if (viewMode == 1) {
            // navigation within trade slots
            if (GameState.isPressed(0)) {
                // From column 0 of either offer row (slot 0 or 4), key 0 returns to the first
                // inventory item.
                if (currentGridIndex % 4 == 0) {
                    viewMode = 0;
                    currentGridIndex = 0;
                } else {
                    currentGridIndex--;
                }
                GameState.consume(0);
                dirty = true;
            } else if (GameState.isPressed(2)) {
                // Stops at column 3 and only marks a change when the index moved.
                if (currentGridIndex % 4 < 3) {
                    currentGridIndex++;
                    dirty = true;
                }
                GameState.consume(2);
            } else if (GameState.isPressed(1)) {
                // Keys 1 and 3 switch between the two offer rows by adding or subtracting 4, so
                // the index stays within 0 to 7.
                if (currentGridIndex >= 4) {
                    currentGridIndex -= 4;
                }
                GameState.consume(1);
                dirty = true;
            } else if (GameState.isPressed(3)) {
                if (currentGridIndex < 4) {
                    currentGridIndex += 4;
                }
                GameState.consume(3);
                dirty = true;
            }
        }
        if (dirty) {
            updateSelection();
        }
        // Runs after the local navigation, so the base class and updateLayout see the new index
        // and mode.
        super.handleInput();
        updateLayout();
    }

    /** Selects items from pointer input. */
    public final void handleMouse() {
        // outside the inventory list check the offer slots
        if (!GameState.isInside(listX, listY, visibleWidth, listHeight)) {
            // A pointer outside the inventory list selects the offer slot under it, if any. A
            // pointer outside both keeps the current mode.
            for (int i = 0; i < itemPositions.length; i++) {
                if (GameState.isInside(itemPositions[i][0], itemPositions[i][1], slot_width, slot_width)) {
                    viewMode = 1;
                    currentGridIndex = i;
                    updateSelection();
                    break;
                }
            }
        } else {
            // Inside the list only the mode changes here; the base handler runs after either
            // branch.
            viewMode = 0;
        }
        super.handleMouse();
    }

    /** Clamps and scrolls to the selection and rebuilds the menu. */
    public final void updateSelection() {
        needsRefresh = false;
        // inventory item
        if (viewMode == 0) {
            // Keeps the index within the inventory after key moves. Non-compact layout then
            // scrolls the row to mid-screen: index 13, 6 columns, slot 30 and height 200 give (2 +
            // 1) × 30 - 100 = -10.
            currentGridIndex = BaseHandler.clamp(currentGridIndex, Player.inventory.size() - 1, false);
            if (!GameState.compactLayout) {
                scroller.setOffset((currentGridIndex / totalGridColumns + 1) * slot_width - height / 2);
            }
        }
        // update menu
        if (currentGridIndex >= 0) {
            setMenu(buildMenu());
        }
    }

    /** Picks the selected item and builds its commands menu. */
    public final ObjectList buildMenu() {
        ObjectList newMenu;
        Item2 item;
        newMenu = null;
        // In inventory mode the previous selection is kept when the slot is empty, and the first
        // button reads Offer or Withdraw depending on hasItem.
        if (viewMode == 0) {
            // inventory item
            item = (Item2) Player.inventory.get(currentGridIndex);
            if (item != null) {
                selectedLabel = item;
            }
            if (selectedLabel != null) {
                primaryLabel.text = Strings.offerLabel;
                if (hasItem(selectedLabel)) {
                    primaryLabel.text = Strings.withdrawLabel;
                }
                newMenu = Item2.buildInventory();
            }
        } else if (viewMode == 1) {
            // trader items
            selectedLabel = null;
            if (currentGridIndex < 4) {
                // own offer
                if (currentGridIndex < ownOffer.items.size()) {
                    item = (Item2) ownOffer.items.get(currentGridIndex);
                    if (item != null) {
                        selectedLabel = item;
                    }
                }
            } else if (currentGridIndex < 8) {
                // other trader's offer
                if (currentGridIndex - 4 < otherOffer.items.size()) {
                    item = (Item2) otherOffer.items.get(currentGridIndex-4);
                    if (item != null) {
                        selectedLabel = item;
                    }
                }
            }
        }
        return newMenu;
    }

    /** Selects and adds commands menu. */
    public final void setMenu(ObjectList newList) {
        Widget curLabel;
        firstLabel = null;
        secondLabel = null;
        // The old list is emptied first; compact layout then adopts newList itself, so the buttons
        // added below go into that same list.
        menu.clear();
        if (newList != null) {
            if (GameState.compactLayout) {
                menu = newList;
                for (int i = 0; i < menu.size(); i++) {
                    curLabel = (Widget) menu.get(i);
                    if (i == 0) {
                        // The first two entries are restyled with styles 1 and 2.
                        curLabel = BaseHandler.restyle(curLabel, 1);
                    }
                    if (i == 1) {
                        BaseHandler.restyle(curLabel, 2);
                    }
                }
            } else {
                // item command buttons
                for (int i = 0; i < newList.size(); i++) {
                    curLabel = (Widget) newList.get(i);
                    if (i == 0) {
                        secondLabel = curLabel;
                    }
                    if (i == 1) {
                        firstLabel = curLabel;
                    }
                }
            }
        }
        if (GameState.compactLayout) {
            menu.add(backLabel);
            menu.add(chatButton);

            // Adds the same state buttons as case 8 of handleAction, but with offer before cancel.
            if (ownOffer.state == 0) {
                menu.add(offerButton);
                menu.add(cancelButton);
            } else if (ownOffer.state == 1) {
                menu.add(lockButton);
                menu.add(removeButton);
            } else if (ownOffer.state == 2){
                menu.add(removeButton);
            }
        } else {
            escapeLabel = backLabel;
            // Non-compact layout always ends with back as the escape label and close as the first
            // label.
            firstLabel = closeButton;
        }
        refreshSlots();
    }

    /** Ability panel hook. */
    public final boolean handleSpecial(short kind, byte category) {
        return false;
    }

    /** Resets component visibility. */
    public final void reset() {
        needsRefresh = false;
        updateSelection();
    }

    public final void onPause() {}

    /** Returns true if the item has been offered. */
    private boolean hasItem(Item2 item) {
        // Matches on itemId and category, not on object identity, so an inventory item counts as
        // offered when an equal entry is in the own offer.
        Item2 curItem;
        for (int i = 0; i < ownOffer.items.size(); i++) {
            curItem = (Item2) ownOffer.items.get(i);
            if (curItem.itemId == item.itemId && curItem.category == item.category) {
                return true;
            }
        }
        return false;
    }

    /** Shows the lock and remove buttons. */
    public final void showOfferButtons() {
        Widget curButton;
        for (int i = 0; i < menu.size(); i++) {
            curButton = (Widget) menu.get(i);
            if (curButton == backLabel) {
                continue;
            }
            // The index steps back after each removal so the element that shifts into place is not
            // skipped. Only backLabel survives.
            menu.remove(curButton);
            i--;
        }
        // Lock and remove keep the places set in layout; chat is added only in compact layout, as
        // in setMenu.
        menu.add(lockButton);
        menu.add(removeButton);
        if (GameState.compactLayout) {
            menu.add(chatButton);
        }
        refreshSlots();
    }

    /** Shows only the remove button, centered. */
    public final void showRemoveButtons() {
        Widget curButton;
        for (int i = 0; i < menu.size(); i++) {
            curButton = (Widget) menu.get(i);
            if (curButton == backLabel) {
                continue;
            }
            menu.remove(curButton);
            i--;
        }
        // Moves remove to the middle of the right-hand area, since it is now the only trade
        // button.
        removeButton.setPlacement(originX + visibleWidth+(width-visibleWidth)/2, originY+height-Widget.buttonHeight/2-5, null, removeButton.text);
        menu.add(removeButton);
        if (GameState.compactLayout) {
            menu.add(chatButton);
        }
        refreshSlots();
    }

    /** Shows pending chat text as a tooltip and drops finished tooltips. */
    private void updateCaption(Actor trader) {
        TradeScreen screen;
        String displayStatus;
        Actor actor;
        // tooltipText is pending text: it is copied into the tooltip once and then set to null, so
        // each chat line is shown once.
        if (trader.tooltipText != null) {
            displayStatus = trader.tooltipText;
            actor = trader;
            screen = this;
            if (actor.tooltip == null) {
                actor.tooltip = new Tooltip();
            }
            actor.tooltip.setText(displayStatus, true);
            // place above the trader's name
            if (actor == screen.ownOffer) {
                actor.tooltip.setPosition(screen.panelX + actor.tooltip.width / 2,
                        screen.slotPositions[0][1] - 5);
            } else {
                actor.tooltip.setPosition(screen.panelX + actor.tooltip.width / 2,
                        screen.slotPositions[2][1] - 5);
            }
            trader.tooltipText = null;
        }
        // clear finished tooltip
        if (trader.tooltip != null && trader.tooltip.isDone()) {
            trader.tooltip = null;
        }
    }

    /** Shows details of the selected item beside its slot. */
    public final void positionItemInfo() {
        if (viewMode == 0) {
            // Shows the details under the selected grid row, shifted by the scroll offset.
            showItemInfo(selectedLabel, listX, listY + (currentGridIndex / totalGridColumns + 1) * slot_width - scroller.offset + 4);
            return;
        }
        if (viewMode == 1 && selectedLabel != null) {
            // Right-aligns the details with the inventory's right edge at the selected offer row.
            // For a bottom-row slot with slot 30 the y is listY + 15 + 60 + 4 = listY + 79.
            showItemInfo(selectedLabel, listX + visibleWidth - selectedLabel.infoWidth,
                    listY + 15 + currentGridIndex / 4 * (30 + slot_width) + 4);
        }
    }

    /** Draws the frame of items that have one. */
    public final void drawItemFrame(Painter painter, Item2 selectedItem, int x, int y) {
        // Items with hasFrame 0 get no frame; any other value draws the slot-sized region from the
        // origin of the item sheet.
        if (selectedItem.hasFrame == 0) { return; }
        painter.drawRegion(BaseHandler.itemSheet, 0, 0, slot_width, slot_width, 0, x, y, 3);
    }

    public static void cinitclone() {}

    /**
     * Drops the static reference to the screen.
     */
    public static void clears() {
        instance = null;
    }
}
