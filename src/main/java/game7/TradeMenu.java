/*
 * Lists the entries of GameState.friends through one shared ListScreen instance and gives each
 * entry a context menu of actions that send network requests or open other screens. getInstance
 * builds the screen once; onAccept and onCancel take the entry at selectedIndex and build a menu
 * whose contents depend on the local player's tier and the read-only flag, and the chosen button
 * comes back through handleButton by its id. onTick also copies live player positions onto
 * matching entries every 100 ticks.
 */
package game7;

// List screen over the friends list, with per-entry action menus
public final class TradeMenu extends ListScreen {

    private MenuButton sellButton;
    private MenuButton buyButton;
    private MenuButton upgradeButton;
    private MenuButton repairButton;
    private MenuButton closeButton;

    /**
     * Set by getInstance and dropped by clears; the next getInstance after clears builds a new
     * screen over whatever friends list GameState holds then.
     */
    public static TradeMenu instance;

    static {
        Static.regClass(95);
        cinitclone();
    }

    // Get or create the shared instance (lazy init)
    public static TradeMenu getInstance() {
        if (instance == null) {
            return instance = new TradeMenu((byte) -1, GameState.friends);
        }
        return instance;
    }

    private TradeMenu(byte mode, ObjectList itemList) {
        super((byte) -1, itemList,
              Texts.tradeTitle, 180, 180);
        // The number after each label is the id handleButton switches on: 3 sell, 7 buy, 8
        // upgrade, 9 repair, 10 close.
        sellButton = new MenuButton(Texts.sell, 3, 0, this);
        buyButton = new MenuButton(Texts.buy + " " + Texts.itemWord, 7, 0, this);
        upgradeButton = new MenuButton(Texts.upgrade + " " + Texts.itemWord, 8, 0, this);
        repairButton = new MenuButton(Texts.repair + " " + Texts.itemWord, 9, 0, this);
        closeButton = new MenuButton(Texts.close, 10, 0, this);
        // The inherited button slots are reassigned, so the base class's focus, action and ok
        // roles use its cancel, back and select buttons.
        this.focusButton = this.cancelButton;
        this.actionButton = this.backButton;
        this.okButton = this.selectButton;
    }

    // Override: layout — reset the cursor in key mode
    public final void layoutContent() {
        if (GameCanvas.isKeyMode()) {
            this.cursorIndex = 0;
        }
        this.setButtons(0, this.buttons);
    }

    // Override: button actions
    public final void handleButton(int index, int direction) {
        switch (index) {
        case 3:
            if (this.selectedItem != null) {
                // Cases 3 and 7 send the same request type 2 and differ only in whose id goes with
                // it: the selected entry's player or the local session's actor.
                Net.getInstance().send((byte) 2, (short) this.selectedItem.playerId);
            }
            return;
        case 7:
            Net.getInstance().send((byte) 2, ((Actor) GameScreen2.session).id);
            return;
        case 8:
            Net.getInstance().send((byte) 3, ((Actor) GameScreen2.session).id);
            return;
        case 9: // Info popup
            GameCanvas.dialogStack.open(Texts.itemWord, "", "", (byte) 0, true);
            GameCanvas.dialogStack.setOwner(getInstance());
            return;
        case 10: {
            // Open an options screen with the party list
            Options options = new Options();
            options.setContent(((MonsterController) GameScreen2.session).partyInfoList);
            GameCanvas.setScreen(options);
            return;
        }
        default:
            super.handleButton(index, direction);
            return;
        }
    }

    // Override: onAccept — context menu for another player's entry
    public final void onAccept() {
        if (itemList.size() == 0) {
            return;
        }
        this.selectedItem = (Friend) itemList.get(this.selectedIndex);
        // The menu is only built for other players, so choosing one's own entry does nothing here;
        // a local player missing from the friends list counts as tier 1.
        if (this.selectedItem != null && this.selectedItem.playerId != ((Actor) GameScreen2.session).id) {
            ObjectList menu = new ObjectList();
            Friend friend = Friend.get(((Actor) GameScreen2.session).id, GameState.friends);
            byte tier = 1;
            if (friend != null) {
                tier = friend.tier;
            }
            menu.add(this.extraButton);
            menu.add(this.optionButton);
            menu.add(this.helpButton);
            if (tier == 1) {
                menu.add(this.sellButton);
            }
            GameCanvas.contextMenu.show(menu, 2, this.selectedItem.name);
        }
    }

    // Override: onCancel — full action menu
    public final void onCancel() {
        if (itemList.size() == 0) {
            return;
        }
        this.selectedItem = (Friend) itemList.get(this.selectedIndex);
        if (this.selectedItem != null) {
            ObjectList menu = new ObjectList();
            menu.add(this.buyButton);
            menu.add(this.repairButton);
            menu.add(this.closeButton);
            Friend friend = Friend.get(((Actor) GameScreen2.session).id, GameState.friends);
            byte tier = 1;
            if (friend != null) {
                tier = friend.tier;
            }
            // Upgrade needs tier 1, and sell needs tier 1 plus write access; the extra, option and
            // help buttons need write access too, while buy, repair and close are always offered.
            if (tier == 1) {
                menu.add(this.upgradeButton);
                if (!GameCanvas.readOnly) {
                    menu.add(this.sellButton);
                }
            }
            if (!GameCanvas.readOnly) {
                menu.add(this.extraButton);
                menu.add(this.optionButton);
                menu.add(this.helpButton);
            }
            GameCanvas.contextMenu.show(menu, 2, this.selectedItem.name);
        }
    }

    // Override: draw item
    public final void drawItem(Painter g, Friend friend, int x, int y, int selected, int extra) {
        String label = friend.name;
        // A negative count hides the number: count 3 shows as the name followed by " - 3", while
        // -1 shows just the name.
        if (friend.count >= 0) {
            label = label + " - " + friend.count;
        }
        if (selected == 0) {
            Draw.drawLabel(g, label, x, y, 0, (byte) 0, (byte) 7);
        } else {
            Fonts.highlight.drawString(g, label, x, y, 0);
        }
        Cursor.drawBar(g, (byte) 1, friend.iconX, friend.iconY, x, y + 12, 0, 6, 66, -1, false, 0, false, 0);
        Fonts.small.drawString(g, Config.formatNumber(friend.price) + " " + Texts.priceSeparator + " " + Config.currencyName((byte) friend.currencyType), x + this.itemPadding, y + 19, 0);
    }

    // Override: periodic update — every 100 ticks copy actor positions to matching entries
    public final void onTick() {
        super.onTick();
        // Every 100 ticks each player is matched by id against every entry, a
        // players-times-friends scan, and only players whose idleTicks is 0 push their position.
        if (GameCanvas.tick % 100 == 0) {
            for (int i = 0; i < GameScreen2.players.size(); i++) {
                Actor actor = (Actor) GameScreen2.players.get(i);
                for (int j = 0; j < GameState.friends.size(); j++) {
                    Friend friend = (Friend) GameState.friends.get(j);
                    if (friend.playerId == actor.id && actor.idleTicks == 0) {
                        friend.update(actor.x, actor.y, actor.z);
                    }
                }
            }
        }
    }

    public static void cinitclone() {
    }

    public static void clears() {
        instance = null;
    }
}
