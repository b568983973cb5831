/*
 * A scrolling list of Player.members, kept as one shared instance, that opens a popup of actions
 * for the chosen member. Those actions become network requests, an input form or a details dialog.
 * confirm and cancel build the popup lists, and the buttons carry the action codes that onAction
 * dispatches. drawRow paints each entry with its name, level, health bar and value, and onClose
 * also resyncs member positions periodically.
 */
package game10;

public final class TradeMenu extends ScrollMenu
{
    /**
     * Action codes 3, 7, 8, 9 and 10 given to these buttons are the cases that onAction handles.
     */
    private MenuButton stopButton = new MenuButton(Strings.stopLabel, 3, 0, this);
    private MenuButton buyButton = new MenuButton(Strings.buyLabel + " " + Strings.suffixLabel, 7, 0, this);
    private MenuButton sellButton = new MenuButton(Strings.sellLabel + " " + Strings.suffixLabel, 8, 0, this);
    private MenuButton useButton = new MenuButton(Strings.useLabel + " " + Strings.suffixLabel, 9, 0, this);
    private MenuButton detailsButton = new MenuButton(Strings.detailsLabel, 10, 0, this);
    public static TradeMenu instance;

    static {
        Static.regClass(95);
        cinitclone();
    }

    /**
     * Built on first use over Player.members; after clears the next call builds a new instance.
     */
    public static TradeMenu getInstance() {
        if (TradeMenu.instance == null) {
            return TradeMenu.instance = new TradeMenu((byte)(-1), Player.members);
        }
        return TradeMenu.instance;
    }
    
    private TradeMenu(final byte mode, final ObjectList members) {
        super((byte)(-1), members, Strings.tradeTitle, 180, 180);
        // The confirm, exit and close slots point at the inherited buttons.
        super.confirmSlot = super.confirmButton;
        super.exitSlot = super.exitButton;
        super.closeSlot = super.closeButton;
    }
    
    public final void layoutButtons() {
        if (GameState2.isKeypadMode()) {
            super.focusIndex = 0;
        }
        // Action 0 matches no case here, so it goes to the inherited handler with items.
        this.onAction(0, super.items);
    }
    
    public final void onAction(int action, int arg) {
        switch (action) {
            case 3:
                // Nothing is sent unless a row is selected.
                if (super.selectedItem != null) {
                    Network.getInstance().sendRequest((byte)2, (short)super.selectedItem.actorId);
                }
                return;
            case 7:
                // Requests 2 and 3 here carry the player's own object id, while action 3 sends
                // request 2 with the selected member's id.
                Network.getInstance().sendRequest((byte)2, ((Actor2)GameScreen.world).objectId);
                return;
            case 8:
                Network.getInstance().sendRequest((byte)3, ((Actor2)GameScreen.world).objectId);
                return;
            case 9:
                GameState2.inputForm.open(Strings.suffixLabel, "", "", (byte)0, true);
                GameState2.inputForm.setOwner(getInstance());
                return;
            case 10:
                final Dialog5 dialog = new Dialog5();
                dialog.setContent(((Monster2)GameScreen.world).partyPlayerInfo);
                GameState2.showDialog(dialog);
                return;
            default:
                super.onAction(action, arg);
                return;
        }
    }
    
    /**
     * Nothing opens for an empty list, or when the selected row is the player.
     */
    public final void confirm() {
        if (Spawn.size() == 0) {
            return;
        }
        super.selectedItem = (Combatant)Spawn.elementAt(super.selectedIndex);
        if (super.selectedItem != null && super.selectedItem.actorId != ((Actor2)GameScreen.world).objectId) {
            final ObjectList list = new ObjectList();
            final Combatant own = Combatant.find(((Actor2)GameScreen.world).objectId, Player.members);
            // Defaults to 1 when the player has no entry in Player.members, so the stop action is
            // still offered.
            byte role = 1;
            if (own != null) {
                role = own.role;
            }
            list.addElement(super.infoButton);
            list.addElement(super.deleteButton);
            list.addElement(super.moveButton);
            if (role == 1) {
                list.addElement(this.stopButton);
            }
            GameState2.popupMenu.open(list, 2, super.selectedItem.name);
        }
    }
    
    public final void cancel() {
        if (Spawn.size() == 0) {
            return;
        }
        super.selectedItem = (Combatant)Spawn.elementAt(super.selectedIndex);
        if (super.selectedItem != null) {
            final ObjectList list = new ObjectList();
            list.addElement(this.buyButton);
            list.addElement(this.useButton);
            list.addElement(this.detailsButton);
            final Combatant own = Combatant.find(((Actor2)GameScreen.world).objectId, Player.members);
            byte role = 1;
            if (own != null) {
                role = own.role;
            }
            // Sell needs role 1. Limited mode leaves out stop, info, delete and move, so only buy,
            // use, details and possibly sell remain.
            if (role == 1) {
                list.addElement(this.sellButton);
                if (!GameState2.limitedMode) {
                    list.addElement(this.stopButton);
                }
            }
            if (!GameState2.limitedMode) {
                list.addElement(super.infoButton);
                list.addElement(super.deleteButton);
                list.addElement(super.moveButton);
            }
            GameState2.popupMenu.open(list, 2, super.selectedItem.name);
        }
    }
    
    public final void drawRow(final Painter c, final Combatant combatant, int x, final int y, final int state, final int row) {
        String label = combatant.name;
        // A negative level shows the name alone; otherwise the label reads like Name - 12.
        if (combatant.level >= 0) {
            label = label + " - " + combatant.level;
        }
        if (state == 0) {
            Assets.drawShadowText(c, label, x, y, 0, (byte)0, (byte)7);
        }
        else {
            Fonts.boldFont.drawString(c, label, x, y, 0);
        }
        Images.drawBar(c, (byte)1, combatant.hp, combatant.maxHp, x, y + 12, 0, 6, 66, -1, false, 0, false, 0);
        Fonts.smallFont.drawString(c, Config.formatValue(combatant.value) + " " + Strings.separatorLabel + " " + Config.typeName((byte)combatant.type), x + super.padding, y + 19, 0);
    }
    
    public static void clears() {
        TradeMenu.instance = null;
    }
    
    public final void onClose() {
        super.onClose();
        // refresh the members' status from the visible actors every 100 frames
        if (GameState2.frameCount % 100 == 0) {
            // Only actors in state 0 update a member, matched by actorId against objectId; every
            // actor is checked against every member.
            for (int i = 0; i < GameScreen.players.size(); ++i) {
                final Actor2 actor = (Actor2)GameScreen.players.elementAt(i);
                for (int j = 0; j < Player.members.size(); ++j) {
                    final Combatant member = (Combatant)Player.members.elementAt(j);
                    if (member.actorId == actor.objectId && actor.state == 0) {
                        member.setStatus(actor.tileX, actor.tileY, actor.mapId);
                    }
                }
            }
        }
    }

    public static void cinitclone() {
    }
}
