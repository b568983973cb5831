/*
 * Shows the party list as one shared dialog and turns row choices into popup menus of action
 * buttons. onItemChosen and onConfirm both take the entry at selectedRow and fill a popup from the
 * inherited buttons and this class's own, depending on the current player's kind and
 * Game.restricted. onResize switches on the action ids given to this class's buttons: it sends a
 * network action, opens another screen or passes the call to the parent. onShow also copies live
 * player stats into the party entries every 100 ticks.
 */
package game6;

public final class InventoryScreen2 extends ListDialog {

    /**
     * The second constructor argument of each button is the action id that onResize switches on:
     * 3, 7, 8, 9 and 10.
     */
    private ActionButton equipButton = new ActionButton(Strings.equipLabel, 3, 0, this);
    private ActionButton sellButton = new ActionButton(Strings.sellWord + " " + Strings.itemWord, 7, 0, this);
    private ActionButton useButton = new ActionButton(Strings.useWord + " " + Strings.itemWord, 8, 0, this);
    private ActionButton dropButton = new ActionButton(Strings.dropWord + " " + Strings.itemWord, 9, 0, this);
    private ActionButton detailButton = new ActionButton(Strings.detailLabel, 10, 0, this);
    public static InventoryScreen2 instance;

    static {
        Static.regClass(95);
        cinitclone();
    }

    public static InventoryScreen2 getInstance() {
        // Built on first use over Player.partyList. clears() resets it, so the next call builds a
        // fresh dialog.
        return instance == null ? (instance = new InventoryScreen2((byte) -1, Player.partyList)) : instance;
    }

    private InventoryScreen2(byte mode, ObjectList list) {
        super((byte) -1, list, Strings.title, 180, 180);
        initialFocus = secondButton;
        screenManager = centerCommand;
        parentMenu = rightCommand;
    }

    public void onBuild() {
        if (Game.isTouchEnabled()) {
            cursorIndex = 0;
        }
        // Type 0 matches no case in onResize, so this hands super.items to the parent's handler.
        onResize(0, super.items);
    }

    public void onResize(int type, int arg) {
        switch (type) {
            case 3: // equipment
                // Equipment targets the chosen row's player, while sell and use below target the
                // player held in GameScreen.gameData.
                if (selected != null) {
                    Network.getInstance().sendAction((byte) 2, (short) selected.playerId);
                    return;
                }
                return;
            case 7: // sell
                Network.getInstance().sendAction((byte) 2, ((Actor) GameScreen.gameData).playerId);
                return;
            case 8: // use
                Network.getInstance().sendAction((byte) 3, ((Actor) GameScreen.gameData).playerId);
                return;
            case 9: // drop
                Game.dialogs.showMessage(Strings.itemWord, "", "", (byte) 0, true);
                Game.dialogs.showScreen(getInstance());
                return;
            case 10: // detail
                BaseScreen3 panel = new BaseScreen3();
                // This case casts GameScreen.gameData to Monster2, whereas the other cases cast it
                // to Actor, so it needs that type here.
                panel.enterFrom(((Monster2) GameScreen.gameData).partyInfoPacket);
                Game.openScreen(panel);
                return;
            default:
                super.onResize(type, arg);
                return;
        }
    }

    public void onItemChosen() {
        if (entries.size() == 0) {
            return;
        }

        selected = (Buff) entries.get(selectedRow);
        // No popup opens for the current player's own row.
        if (selected == null || selected.playerId == ((Actor) GameScreen.gameData).playerId) {
            return;
        }

        ObjectList buttons = new ObjectList();
        Buff stats = Buff.find(((Actor)GameScreen.gameData).playerId, Player.partyList);
        // When the current player has no party entry, the kind defaults to 1, which adds the equip
        // button.
        byte kind = stats != null ? stats.kind : 1;

        buttons.add(thirdButton);
        buttons.add(fourthButton);
        buttons.add(fifthButton);
        if (kind == 1) {
            buttons.add(equipButton);
        }
        Game.popupMenu.showPopup(buttons, 2, selected.name);
    }

    public void onConfirm() {
        if (entries.size() == 0) {
            return;
        }

        selected = (Buff) entries.get(selectedRow);
        // Unlike onItemChosen, the player's own row still opens a menu here.
        if (selected != null) {
            ObjectList buttons = new ObjectList();
            buttons.add(sellButton);
            buttons.add(dropButton);
            buttons.add(detailButton);

            Buff stats = Buff.find(((Actor)GameScreen.gameData).playerId, Player.partyList);
            byte kind = stats != null ? stats.kind : 1;

            // Use is offered only for kind 1, and equip also requires Game.restricted to be off.
            if (kind == 1) {
                buttons.add(useButton);
                if (!Game.restricted) {
                    buttons.add(equipButton);
                }
            }

            if (!Game.restricted) {
                buttons.add(thirdButton);
                buttons.add(fourthButton);
                buttons.add(fifthButton);
            }

            Game.popupMenu.showPopup(buttons, 2, selected.name);
        }
    }

    public void drawRow(PaintContext g, Buff item, int x, int y, int alignment, int index) {
        String label = item.name;
        // A non-negative number is appended, so name A with number 3 reads "A - 3". A negative
        // number leaves the name alone.
        if (item.number >= 0) {
            label += " - " + item.number;
        }

        if (alignment == 0) {
            // normal text
            BaseScreen.drawText(g, label, x, y, 0, (byte)0, (byte)7);
        } else {
            // text with font
            Fonts.nameFont.draw(g, label, x, y, 0);
        }

        // draw the entry's bar
        ClientState.drawBar(g, (byte) 1, item.iconX, item.iconY, x, y + 12, 0, 6, 66, -1, false, 0, false, 0);

        // draw price text
        String price = Config.formatAmount(item.amount) + " " + Strings.currency + " " + Config.categoryName((byte) item.category);
        // The price line sits rowInset to the right of the row's left edge and below the bar drawn
        // at y + 12.
        Fonts.detailFont.draw(g, price, x + rowInset, y + 19, 0);
    }

    public void onShow() {
        super.onShow();

        // super.onShow runs on every call, but the stat sync runs only on ticks divisible by 100.
        if (Game.frameTick % 100 != 0) {
            return;
        }

        for (int i = 0; i < GameScreen.playersList.size(); i++) {
            Actor player = (Actor) GameScreen.playersList.get(i);
            for (int j = 0; j < Player.partyList.size(); j++) {
                Buff info = (Buff) Player.partyList.get(j);
                // Every party entry whose playerId matches a live player with spawnDelay 0 takes
                // that player's hp, mp and exp, so duplicate entries are all updated.
                if (info.playerId != player.playerId || player.spawnDelay != 0) {
                    continue;
                }
                info.setStats(player.hp, player.mp, player.exp);
            }
        }
    }

    public static void cinitclone() {}

    public static void clears() {
        instance = null;
    }
}
