/*
 * A list dialog of Item2 entries, each drawn with an icon, a player name and a message line.
 * Buttons carry command ids 15 to 25, which handleAction maps to actions on the selected entry.
 * Most of these send a network action or request with the entry's item id, then remove the entry
 * locally and refresh the scroll and UI. onEntryClick marks an entry read, removes a matching chat
 * tab for message type 2 and drops the entry. The static slot size, icon sprite sheet and mark
 * image are loaded when the class initialises and are shared by drawSlot and drawEntry.
 */
package game8;

public final class InventoryPanel2 extends ListDialog {

    private Button infoButton;
    public Button dropButton;
    public Button discardButton;
    public Button equipButton;
    public Button lockButton;
    public Button destroyButton;
    public Button inspectButton;
    public Button tradeButton;
    public Button whisperButton;
    public Button moveUpButton;
    public Button moveDownButton;
    public static Button sellButton;
    public static SpriteSheet itemIconRenderer;
    public static Bitmap selectionImage;
    public static int slotWidth;

    public static int slotHeight;

    static {
        Static.regClass(112);
        initStatics();
    }

    public InventoryPanel2(byte mode, ObjectList items) {
        super((byte) -3, items, Strings.title, 180, 180);
        // The list area is the height minus the title, a 10 px margin and, outside compact mode, a
        // button row. For example, with a height of 180, a title height of 20 and a button height
        // of 24, the list gets 180-20-10-24 = 126 px. In compact mode it gets 150 px.
        listHeight = height - GameState.titleHeight - 10 - (GameState.compact ? 0 : Button.defaultHeight);
        this.layoutScroll();
        // Each button's number is the command id that reaches handleAction. whisperButton and
        // moveDownButton both use 25 and are told apart by the extra index, 0 or 1. sellButton is
        // static, so every new panel replaces it.
        infoButton =        new Button(Strings.primaryLabel, 15, this);
        dropButton =        new Button(Strings.dropLabel, 16, this);
        discardButton =     new Button(Strings.secondaryLabel, 17, this);
        equipButton =       new Button(Strings.removeLabel, 18, this);
        sellButton =        new Button(Strings.secondaryLabel, 19, this);
        lockButton =        new Button(Strings.secondaryLabel, 20, this);
        destroyButton =     new Button(Strings.secondaryLabel, 21, this);
        inspectButton =     new Button(Strings.inspectLabel, 22, this);
        tradeButton =       new Button(Strings.chatLabel, 23, this);
        moveUpButton =      new Button(Strings.secondaryLabel, 24, this);
        whisperButton =     new Button(Strings.secondaryLabel, 25, 0, this);
        moveDownButton =     new Button(Strings.moveDownLabel, 25, 1, this);
        // Every button is created, but after this reset only the info button (outside compact
        // mode) and the cancel button are placed in the layout.
        this.items.clear();
        if (GameState.compact == false) {
            this.items.add(infoButton);
        }
        if (GameState.compact == true) {
            // In compact mode cancel is not listed and becomes the hover button instead. It is the
            // right soft command in both modes.
            hoverButton = cancelButton;
        } else {
            this.items.add(cancelButton);
        }
        rightCommand = cancelButton;
        defaultButton = infoButton;
        focusIndex = 0;
        clickSelectsEntry = true;
        layoutItemsOffset(0, this.items);
    }

    /**
     * The focus returns to the first item only outside compact mode. The layout is rebuilt every
     * time.
     */
    public final void setup() {
        if (GameState.compact == false) {
            focusIndex = 0;
        }
        layoutItemsOffset(0, items);
    }

    /**
     * Cases that return skip super.handleAction. Commands 22, 24, 25 and every unlisted command
     * reach it.
     */
    public final void handleAction(int cmd, int index) {
        switch (cmd) {
            // Going back reopens the parent and passes the parent's own parent, so the chain of
            // back steps stays intact. With no parent, the main screen is entered instead.
            case 2:
                GameScreen2.updateActiveCount();
                if (this.parentScreen != null) {
                    this.parentScreen.open(this.parentScreen.parentScreen);
                    return;
                }
                GameState.mainScreen.enter();
                return;

            case 15:
                // selectedEntry is re-read only when selectedIndex is in range. Otherwise the
                // previously selected entry is used.
                if (selectedIndex >= 0 && selectedIndex < entries.size()) {
                    selectedEntry = (Item2) entries.get(selectedIndex);
                }
                if (selectedEntry != null) {          
                    selectedEntry.openMessage();
                }
                return;

            case 16:
                // Commands 16, 17, 19, 20 and 21 follow the same pattern: send one message to the
                // server, then remove the entry from the local list without waiting for a reply.
                if (selectedEntry != null) {         
                    Network.getInstance().sendAction((byte) 3, selectedEntry.itemId);
                    entries.remove(selectedEntry);
                    refreshScroll();
                    GameState.refreshUi();
                }
                return;

            case 17:
                if (selectedEntry != null) {                      
                    Network.getInstance().sendRequest((byte) 4, selectedEntry.itemId);
                    entries.remove(selectedEntry);
                    refreshScroll();
                    GameState.refreshUi();
                }
                return;

            case 18:
                // onEntryClick does nothing on null, so no guard is needed here.
                onEntryClick(selectedEntry);
                GameState.refreshUi();
                return;

            case 19:
                if (selectedEntry != null) { 
                    Network.getInstance().sendAction((byte) 1, selectedEntry.itemId, selectedEntry.quantity);
                    entries.remove(selectedEntry);
                    refreshScroll();
                    GameState.refreshUi();
                }
                return;

            case 20:
                if (selectedEntry != null) {
                    Network.getInstance().sendAction((byte) 6, selectedEntry.itemId, (byte) 0, 1, "");
                    entries.remove(selectedEntry);
                    refreshScroll();
                    GameState.refreshUi();
                }
                return;

            case 21:
                if (selectedEntry != null) {
                    Network.getInstance().sendRequest((byte) 6, selectedEntry.itemId);
                    entries.remove(selectedEntry);
                    refreshScroll();
                    GameState.refreshUi();
                }
                return;

            case 22:
                if (selectedEntry != null) {
                    // The entry is also stored in ItemSlotPanel.selected, where code outside this
                    // class can pick it up after the info request.
                    GameScreen2.requestInfoByName(selectedEntry.playerName);
                    ItemSlotPanel.selected = selectedEntry;
                }
                // Unlike the cases that return, 22, 24 and 25 also fall through to
                // super.handleAction.
                break;

            case 23: // open chat window
                // Only opens the chat when it is not already showing. The current screen is passed
                // as the parent so that closing the chat comes back here.
                if (selectedEntry != null && GameState.currentScreen != GameState.chatScreen) {
                    GameState.chatScreen.appendMessage(selectedEntry.playerName, "", "", (byte) 0, true);
                    GameState.chatScreen.open(GameState.currentScreen);
                }
                return; 

            case 24:
                if (selectedEntry != null) {
                    Network.getInstance().sendAction((byte) 12, "", selectedEntry.itemId, (byte) 0);
                }
                break;

            case 25:
                if (selectedEntry != null) {
                    // Index 0, the whisper button, sends request type 1. Any other index, the
                    // move-down button, sends type 2.
                    Network.getInstance().sendRequest(index == 0 ? (byte) 1 : (byte) 2, selectedEntry.itemId, selectedEntry.quantity);
                    GameState.refreshUi();
                }
                break;

            default:
                break;
        }
        super.handleAction(cmd, index);
    }

    public final void onSelect() {
        infoButton.activate();
    }

    /**
     * Opens a popup menu for the selected entry. It does nothing on an empty list, an out-of-range
     * index or an entry whose item id equals GameScreen2.game.id. The equip button is left out for
     * the first row.
     */
    public final void onCancel() {
        if (entries.size() == 0) {
            return;
        }
        if (selectedIndex >= 0 && selectedIndex < entries.size()) {
            selectedEntry = (Item2) entries.get(selectedIndex);
            if (selectedEntry != null && selectedEntry.itemId != GameScreen2.game.id) {
                ObjectList mainButtons = new ObjectList();
                mainButtons.add(infoButton);
                if (selectedIndex != 0) {
                    mainButtons.add(equipButton);
                }
                GameState.popupMenu.show(mainButtons, 2, selectedEntry.playerName);
            }
        }
    }

    /**
     * The panel is centred horizontally on x. With slotWidth 120 its left edge is x-60, and the
     * icon is drawn at left+15, y+20. The text offsets use integer division: with a lineHeight of
     * 13 the name sits at y+6 and the message at y+18.
     */
    public static void drawSlot(GfxContext g, int x, int y, Item2 selectedItem) {
        if (selectedItem == null) {
            return;
        }
        int panelLeft = x - slotWidth / 2;
        Widget.drawPanel(g, panelLeft, y, slotWidth, slotHeight, (byte) 1, 2);
        itemIconRenderer.drawFrame(selectedItem.itemId, panelLeft + 15, y + slotHeight / 2, 0, 3, g);
        Fonts.main.drawString(g, selectedItem.playerName, panelLeft + 30, y + GameState.lineHeight / 2, 0);
        Fonts.detail.drawString(g, selectedItem.message, panelLeft + 35, y + GameState.lineHeight / 2 * 3, 0);
    }

    /**
     * The name is drawn at x+25 and the message one line lower at x+30. The icon is centred at
     * x+10, halfway down the row spacing. The unread mark sits 8 px right of and 8 px above the
     * icon's centre.
     */
    public final void drawEntry(GfxContext gfx, Item2 item, int x, int y, int i, int width) {
        if (item != null) {
            String name = item.playerName;
            Fonts.main.drawString(gfx, name, x + 25, y, 0);
            Fonts.detail.drawString(gfx, item.message, x + 30, y + GameState.lineHeight, 0);
            itemIconRenderer.drawFrame(item.itemId, x + 10, y + spacing / 2, 0, 3, gfx);
            if (item.unread) {
                gfx.drawImage(selectionImage, x + 10 + 8, y + spacing / 2 - 8, 3);
            }
            // Rows are not separated after the last one. The two fills make a 2 px bar at
            // y+spacing-4, plus a 4 px bar one pixel narrower on each side starting at
            // y+spacing-5.
            if (i < entries.size() - 1) {
                // separator line below the row
                gfx.setColor(Widget.colors[4]);
                gfx.fillRect(x + 4, y - 6 + 3 + spacing - 1, width - 8, 2);
                gfx.fillRect(x + 4 + 1, y - 6 + 3 + spacing - 2, width - 8 - 2, 4);
            }
            // In compact mode every row except the first shows an arrow at the right edge.
            if (i != 0 && GameState.compact) {
                gfx.drawImage(arrowIcon, x + width, y + spacing / 2, 3);
            }
        }
    }

    public final void onEntryClick(Item2 entry) {
        if (entry != null) {
            if (entry.unread) {
                entry.unread = false;
            }
            // For message type 2, the first chat tab whose name exactly equals the entry's player
            // name is closed. The tab selection is then clamped against the shortened list.
            if (entry.msgType == 2) {
                ChatTabScreen tabs = GameState.chatScreen;
                String tabName = entry.playerName;
                ChatBubble win;

                for (int j = 0; j < tabs.tabs.size(); j++) {
                    win = ((ChatBubble) tabs.tabs.get(j));
                    if (win.name.compareTo(tabName) == 0) {
                        tabs.tabs.removeAt(j);
                        break;
                    }
                }
                tabs.selectedIndex = clamp(tabs.selectedIndex, tabs.tabs.size() - 1, false);
            }
            entries.remove(entry);
            refreshScroll();
            // The selection is clamped only when GameState.isKeyMode() is true.
            if (GameState.isKeyMode()) {
                // When the last entry has been removed, the bound passed here is -1.
                selectedIndex = clamp(selectedIndex, entries.size() - 1, false);
            }
            GameScreen2.updateActiveCount();
        }
    }

    /**
     * After this call initStatics must run again before drawSlot or drawEntry is used, because
     * both read the sprite sheet and the slot sizes.
     */
    public static void clearStatics() {
        sellButton = null;
        itemIconRenderer = null;
        selectionImage = null;
        slotWidth = 0;
        slotHeight = 0;
    }

    /**
     * Slots are 120 by 40 px, and the icon sheet is cut into 16 by 16 frames addressed by item id.
     */
    public static void initStatics() {
        slotWidth = 120;
        slotHeight = 40;
        // Both images in src/main/resources/interface are blank.
        itemIconRenderer = ErrorHandler.loadSprite("/interface/event_icons.png", 16, 16);
        selectionImage = Bitmap.load("/interface/new_mark.png");
    }

}
