/*
 * A single party-list dialog built on ListDialog and bound to Player.party. onSelect opens a menu
 * for the chosen member, and onCancel opens a menu for the party. The buttons in each menu depend
 * on the iconIndex of the local player's own entry and on GameState.restrictedMode. handleAction
 * turns button ids 3 and 7–10 into network messages, party chat or an info window, and passes
 * other ids to the base dialog. onUpdate copies stats from the visible player units into the
 * matching entries every 100 ticks.
 */
package game8;

public final class TradeScreen extends ListDialog {
    private Button removeButton;
    private Button leaveButton;
    private Button disbandButton;
    private Button chatButton;
    private Button detailsButton;
    public static TradeScreen instance;

    /**
     * Built on first use and reused afterwards, including as the screen that party chat returns
     * to. clears forces a fresh build.
     */
    public static TradeScreen getInstance() {
        if (instance == null) {
            // The marker argument is not used by the constructor; the dialog is always bound to
            // Player.party.
            instance = new TradeScreen((byte) -1, Player.party);
            return instance;
        } else {
            return instance;
        }
    }

    private TradeScreen(byte marker, ObjectList list) {
        super((byte) -1, list, Strings.groupTitle, 180, 180);
        // Ids 3, 7, 8, 9 and 10 are the cases handled in handleAction.
        this.removeButton = new Button(Strings.removeLabel, 3, 0, this);
        this.leaveButton = new Button(Strings.leaveLabel + " " + Strings.groupLabel, 7, 0, this);
        this.disbandButton = new Button(Strings.disbandLabel + " " + Strings.groupLabel, 8, 0, this);
        this.chatButton = new Button(Strings.partyChatLabel, 9, 0, this);
        super.menuButton.label = Strings.removeFriendLabel;
        super.okButton.label = Strings.optionsLabel;
        this.detailsButton = new Button(Strings.detailsLabel, 10, 0, this);
        // Same soft targets as the base dialog.
        super.rightCommand = super.cancelButton;
        super.centerCommand = super.closeButton;
        super.leftCommand = super.okButton;
    }

    public final void setup() {
        if (GameState.isKeyMode()) {
            // In key mode, focus starts on the first entry.
            super.focusIndex = 0;
        }

        layoutItemsOffset(0, super.items);
    }

    public final void handleAction(int id, int arg) {
        switch (id) {
            case 3:
                if (super.selectedEntry != null) {
                    // Remove and leave both send message type 2. They differ only in the id: the
                    // selected member's messageId versus the local game id.
                    Network.getInstance().send((byte) 2, (short) super.selectedEntry.messageId);
                }
                break;
            case 7:
                Network.getInstance().send((byte) 2, GameScreen2.game.id);
                break;
            case 8:
                Network.getInstance().send((byte) 3, GameScreen2.game.id);
                break;
            case 9:
                // Party chat tab, with this dialog as the screen to return to.
                GameState.chatScreen.appendMessage(Strings.channelParty, "", "", (byte) 0, true);
                GameState.chatScreen.open(getInstance());
                break;
            case 10:
                // The party bonus lines, one per stat entry.
                MenuWindow menu = new MenuWindow();
                ObjectList info = GameScreen2.game.partyInfo;
                ObjectList lines = new ObjectList();
                for (int i = 0; i < info.size(); i++) {
                    lines.add(MainItem.describeTemplate((ItemEffect) info.get(i)));
                }
                menu.setup(Strings.party, lines, null, true);
                GameState.showWindow(menu);
                break;
            default:
                super.handleAction(id, arg);
        }

    }

    /**
     * Does nothing when the list is empty or the selected entry is the local player. rank comes
     * from the player's own entry and defaults to 1 when that entry is missing; only rank 1 gets
     * the remove button. selectedIndex must be a valid index into entries.
     */
    public final void onSelect() {
        if (super.entries.size() != 0) {
            super.selectedEntry = (Item2) super.entries.get(super.selectedIndex);
            if (super.selectedEntry != null) {
                if (super.selectedEntry.messageId != GameScreen2.game.id) {
                    ObjectList options = new ObjectList();
                    Item2 ownEntry = Item2.findById(GameScreen2.game.id, Player.party);
                    byte rank;
                    if (ownEntry != null) {
                        rank = (byte) ownEntry.iconIndex;
                    } else {
                        rank = 1;
                    }

                    options.add(super.upButton);
                    options.add(super.downButton);
                    options.add(super.menuButton);
                    if (rank == 1) {
                        options.add(this.removeButton);
                    }

                    GameState.menuDialog.open(options, 2, super.selectedEntry.playerName);
                }
            }
        }
    }

    /**
     * Leave, chat and details are always offered. Rank 1 adds disband, and also remove when
     * restrictedMode is off. Reordering and the menu button appear only when restrictedMode is
     * off.
     */
    public final void onCancel() {
        if (super.entries.size() != 0) {
            super.selectedEntry = (Item2) super.entries.get(super.selectedIndex);
            if (super.selectedEntry != null) {
                ObjectList options = new ObjectList();
                options.add(this.leaveButton);
                options.add(this.chatButton);
                options.add(this.detailsButton);
                Item2 ownEntry = Item2.findById(GameScreen2.game.id, Player.party);
                byte rank;
                if (ownEntry != null) {
                    rank = (byte) ownEntry.iconIndex;
                } else {
                    rank = 1;
                }

                if (rank == 1) {
                    options.add(this.disbandButton);
                    if (!GameState.restrictedMode) {
                        options.add(this.removeButton);
                    }
                }

                if (!GameState.restrictedMode) {
                    options.add(super.upButton);
                    options.add(super.downButton);
                    options.add(super.menuButton);
                }

                GameState.menuDialog.open(options, 2, super.selectedEntry.playerName);
            }
        }
    }

    /**
     * The label reads as the name followed by " - " and the level, for example a name plus " -
     * 12". The gauge passes posX as the value and posY as the maximum, in the same argument order
     * the options screen uses for its volume bars.
     */
    public final void drawEntry(GfxContext g, Item2 entry, int x, int y, int highlight, int index) {
        String label = entry.playerName;
        // A negative level means none is shown; zero still prints as " - 0".
        if (entry.itemId >= 0) {
            label = label + " - " + entry.itemId;
        }

        // Highlight 0 uses Widget.drawText; any other value uses the regular font.
        if (highlight == 0) {
            Widget.drawText(g, label, x, y, 0, (byte) 0, (byte) 7);
        } else {
            Fonts.regular.drawString(g, label, x, y, 0);
        }

        Cursor.drawGauge(g, (byte) 1, entry.posX, entry.posY, x, y + 12, 0, 6, 66, -1, false, 0, false, 0);
        Fonts.small.drawString(g, Settings.mapName((short) entry.slotIndex) + " " + Strings.infoSeparator + " " + Settings.categoryName(entry.kind), x + super.labelWidth, y + 19, 0);
    }

    public final void onUpdate() {
        super.onUpdate();
        // Runs only on updates where the tick is a multiple of 100, and costs players × party
        // comparisons. An entry is updated only when its unit matches by id and has stateFlag 0.
        if (GameState.tick % 100 == 0) {
            for (int playerIndex = 0; playerIndex < GameScreen2.players.size(); playerIndex++) {
                Unit player = (Unit) GameScreen2.players.get(playerIndex);

                for (int entryIndex = 0; entryIndex < Player.party.size(); entryIndex++) {
                    Item2 entry;
                    if ((entry = (Item2) Player.party.get(entryIndex)).messageId == player.id && player.stateFlag == 0) {
                        entry.setPosition(player.statA, player.statB, player.statC);
                    }
                }
            }

        }
    }

    public static void cinitclone() {
    }

    /**
     * The next getInstance builds a new dialog.
     */
    public static void clears() {
        instance = null;
    }

    static {
        Static.regClass(95);
        cinitclone();
    }
}
