/*
 * Shared list dialog over Player.entryList, built once by getInstance and dropped by clears().
 * Choosing an entry opens a context menu whose buttons depend on the hero's own entry kind and on
 * Game.locked. Button actions 3, 7 and 8 send network requests, action 9 opens a dialog and
 * re-pushes this screen, and action 10 pushes a screen built from the hero's party data. Other
 * actions go to ListDialog. Every 100 frames update copies player positions onto the entries that
 * belong to those players.
 */
package game3;

public final class ShopScreen extends ListDialog {
    /**
     * Each button is built with the action code handleAction switches on: 3, 7, 8, 9 and 10.
     */
    private ButtonWidget useButton = new ButtonWidget(Strings.labelUse, 3, 0, this);
    private ButtonWidget buyButton = new ButtonWidget(new StringBuffer(String.valueOf(Strings.labelBuy)).append(" ").append(Strings.labelGold).toString(), 7, 0, this);
    private ButtonWidget sellButton = new ButtonWidget(new StringBuffer(String.valueOf(Strings.labelSell)).append(" ").append(Strings.labelGold).toString(), 8, 0, this);
    private ButtonWidget detailsButton = new ButtonWidget(new StringBuffer(String.valueOf(Strings.labelDetails)).append(" ").append(Strings.labelGold).toString(), 9, 0, this);
    private ButtonWidget inventoryButton = new ButtonWidget(Strings.labelInventory, 10, 0, this);

    public static ShopScreen instance;

    static {
        Static.regClass(95);
        cinitclone();
    }

    public static ShopScreen getInstance() {
        if (instance == null) {
            // Lazily built over Player.entryList, so later changes to that list show up without a
            // rebuild.
            instance = new ShopScreen((byte) -1, Player.entryList);
        }
        return instance;
    }

    private ShopScreen(byte mode, ObjectList items) {
        super((byte) -1, items, Strings.titleShop, 180, 180);
        rightKey = rightButton;
        backKey = cancelButton;
        leftKey = leftButton;
    }

    public final void onLayout() {
        if (Game.isKeyboardMode()) {
            focusIndex = 0;
        }
        // Action 0 is not a case below, so it reaches ListDialog.handleAction.
        handleAction(0, super.buttons);
    }

    public final void handleAction(int action, int tabIndex) {
        switch (action) {
            case 3:
                // Does nothing when no entry is selected.
                if (selectedItem != null) {
                    Network.getInstance().sendRequest((byte) 2, (short) selectedItem.actorId);
                    return;
                }
                return;
            case 7:
                Network.getInstance().sendRequest((byte) 2, ((Actor2) GameWorldScreen.hero).actorId);
                return;
            case 8:
                Network.getInstance().sendRequest((byte) 3, ((Actor2) GameWorldScreen.hero).actorId);
                return;
            case 9:
                // Pushes the same shared instance back after the dialog.
                Game.screenManager.openDialog(Strings.labelGold, "", "", (byte) 0, true);
                Game.screenManager.push(getInstance());
                return;
            case 10:
                Screen screen = new Screen();
                screen.setData(((Companion) GameWorldScreen.hero).partyInfoPacket);
                Game.pushScreen(screen);
                return;
            default:
                super.handleAction(action, tabIndex);
                return;
        }
    }

    /**
     * Does nothing on an empty list or when the selected entry is the hero's own. The hero's kind
     * defaults to 1 when the hero has no entry, and only kind 1 adds the use button.
     */
    public final void onSelect() {
        if (Player.entryList.size() == 0) {
            return;
        }
        selectedItem = (Item3) Player.entryList.get(selectedIndex);
        if (selectedItem != null && selectedItem.actorId != ((Actor2) GameWorldScreen.hero).actorId) {
            ObjectList menuItems = new ObjectList();
            Item3 item = Item3.findById(((Actor2) GameWorldScreen.hero).actorId, Player.entryList);
            byte heroType = (byte) 1;
            if (item != null) {
                heroType = item.kind;
            }
            menuItems.add(topButton);
            menuItems.add(middleButton);
            menuItems.add(bottomButton);
            if (heroType == 1) {
                menuItems.add(useButton);
            }
            Game.menuManager.openMenu(menuItems, 2, selectedItem.label);
        }
    }

    public final void onConfirm() {
        if (Player.entryList.size() == 0) {
            return;
        }
        selectedItem = (Item3) Player.entryList.get(selectedIndex);
        if (selectedItem != null) {
            ObjectList menuItems = new ObjectList();
            menuItems.add(buyButton);
            menuItems.add(detailsButton);
            menuItems.add(inventoryButton);
            // Kind 1 adds sell, plus use when Game.locked is off. The three list buttons also need
            // Game.locked off, while buy, details and inventory always appear.
            Item3 item = Item3.findById(((Actor2) GameWorldScreen.hero).actorId, Player.entryList);
            byte heroType = (byte) 1;
            if (item != null) {
                heroType = item.kind;
            }
            if (heroType == 1) {
                menuItems.add(sellButton);
                if (!Game.locked) {
                    menuItems.add(useButton);
                }
            }
            if (!Game.locked) {
                menuItems.add(topButton);
                menuItems.add(middleButton);
                menuItems.add(bottomButton);
            }
            Game.menuManager.openMenu(menuItems, 2, selectedItem.label);
        }
    }

    public final void drawItem(Graphics2 g, Item3 item, int x, int y, int index, int viewWidth) {
        String label = item.label;
        // A negative quantity leaves the count off the label.
        if (item.quantity >= 0) {
            label = new StringBuffer(String.valueOf(label)).append(" - ").append(item.quantity).toString();
        }
        // The first row uses the label style, and every other row uses the bold font.
        if (index == 0) {
            Widget.drawLabel(g, label, x, y, 0, (byte) 0, (byte) 7);
        } else {
            Fonts.boldFont.drawText(g, label, x, y, 0);
        }
        Art.drawSprite(g, (byte) 1, item.iconX, item.iconY, x, y + 12, 0, 6, 66, -1, false, 0, false, 0);
        Fonts.smallFont.drawText(g, new StringBuffer(String.valueOf(Config.formatNumber(item.price))).append(" ").append(Strings.labelPerUnit).append(" ").append(Config.getTypeName((byte) item.type)).toString(), x + padding, y + 19, 0);
    }

    public final void update() {
        super.update();
        // Runs on one frame in 100. It checks each player against each entry, which takes players
        // × entries steps. An entry takes a player's position only when their actorIds match and
        // the player's state is 0.
        if (Game.frameCounter % 100 == 0) {
            for (int i = 0; i < GameWorldScreen.players.size(); i++) {
                Actor2 player = (Actor2) GameWorldScreen.players.get(i);
                for (int j = 0; j < Player.entryList.size(); j++) {
                    Item3 item = (Item3) Player.entryList.get(j);
                    if (item.actorId == player.actorId && player.state == 0) {
                        item.setPosition(player.posX, player.posY, player.posZ);
                    }
                }
            }
        }
    }

    public static void cinitclone() {}

    public static void clears() {
        instance = null;
    }
}
