/*
 * Runs one shared list panel over Player.itemList, where each row shows a name, an optional level,
 * an hp bar and a type and zone line. Confirming or closing on a row reads the chosen entry from
 * Behavior and opens a menu bar of action buttons. Pressing one of those buttons comes back
 * through onAction, which sends a network command or opens a dialog; any other code goes to the
 * parent panel. onLeave copies live player positions onto the matching entries every 100 frames.
 */
package game11;

public final class ItemMenuScreen extends ListPanel {
    /**
     * Their numbers 3, 7, 8, 9 and 10 are the codes handled in onAction.
     */
    private Button buyButton = new Button(Strings.buyText, 3, 0, this);
    private Button sellButton = new Button(Strings.sellText + " " + Strings.groupLabel, 7, 0, this);
    private Button useButton = new Button(Strings.useText + " " + Strings.groupLabel, 8, 0, this);
    private Button dropButton = new Button(Strings.dropText + " " + Strings.groupLabel, 9, 0, this);
    private Button backButton2 = new Button(Strings.backText, 10, 0, this);
    public static ItemMenuScreen instance;

    /**
     * The instance is created on first use and bound to whatever Player.itemList is at that
     * moment; after clears() the next call builds a new one.
     */
    public static ItemMenuScreen getInstance() {
        if (instance == null) {
            instance = new ItemMenuScreen((byte) -1, Player.itemList);
        }
        return instance;
    }

    private ItemMenuScreen(byte flag, ObjectList list) {
        super((byte) -1, list, Strings.itemMenuTitle, 180, 180);
        this.cancelSlot = this.cancelButton;
        this.screenMgr = defaultScreenMgr;
        this.objectScreen = defaultObjectScreen;
    }

    public final void onBuild() {
        if (GameState.isKeypadMode()) {
            // In keypad mode focus goes back to the first slot each time the panel is built.
            this.focusIndex = 0;
        }
        this.setItem(0, super.backButton);
    }

    public final void onAction(int action, int arg) {
        switch (action) {
            // Needs a selection made in onConfirm or onClose first; it sends command 2 with the
            // selected entry's ownerId, narrowed to a short.
            case 3: {
                if (this.selected != null) {
                    NetSender.getInstance().sendCommand((byte) 2, (short) this.selected.ownerId);
                }
                return;
            }
            case 8: {
                // Uses the world's own ownerId, not the selected entry's; GameScreen.world must be
                // an Enemy here, or the cast throws.
                NetSender.getInstance().sendCommand((byte) 3, ((Enemy) GameScreen.world).ownerId);
                return;
            }
            case 7: {
                Enemy player = (Enemy) GameScreen.world;
                // Same command number as case 3, but it takes the id from the world instead of the
                // selection.
                NetSender.getInstance().sendCommand((byte) 2, player.ownerId);
                return;
            }
            case 9: {
                GameState.screenStack.showDialog(Strings.groupLabel, "", "", (byte) 0, true);
                // Shows the dialog first, then pushes this same singleton back on the screen
                // stack.
                GameState.screenStack.push(ItemMenuScreen.getInstance());
                return;
            }
            case 10: {
                Dialog dialog = new Dialog();
                // Here GameScreen.world is cast to AiPlayer, so this action only works when the
                // world is one.
                dialog.setContent(((AiPlayer) GameScreen.world).partyInfoList);
                GameState.openDialog(dialog);
                return;
            }
            default: {
                super.onAction(action, arg);
            }
        }
    }

    @Override
    public final void onConfirm() {

        // An empty Behavior list means there is no entry to act on, so no menu opens.
        if (Behavior.count() == 0) {
            return;
        }

        this.selected = (Item3) Behavior.get(this.selectedIndex);

        if (this.selected == null) {
            return;
        }
        // No menu opens for the entry that belongs to the world's own ownerId.
        if (this.selected.ownerId == ((Enemy) GameScreen.world).ownerId) {
            return;
        }

        ObjectList menu = new ObjectList();
        Item3 m = Item3.findByOwner(((Enemy) GameScreen.world).ownerId, Player.itemList);
        // Kind defaults to 1 when no entry has the world's ownerId. For example, with no such
        // entry the menu gets the three entry buttons plus buy; with an entry of kind 2 it gets
        // only the three.
        byte kind = 1;

        if (m != null) {
            kind = m.kind;
        }

        menu.addElement(this.entryButton);
        menu.addElement(this.entryActionButton);
        menu.addElement(this.entryOptionButton);

        if (kind == 1) {
            menu.addElement(this.buyButton);
        }

        GameState.menuBar.show(menu, 2, this.selected.name);
    }

    @Override
    public final void onClose() {
        if (Behavior.count() == 0) {
            return;
        }

        // Unlike onConfirm, this menu also opens on the world's own entry.
        this.selected = (Item3) Behavior.get(this.selectedIndex);

        if (this.selected != null) {
            ObjectList menu = new ObjectList();
            menu.addElement(this.sellButton);
            menu.addElement(this.dropButton);
            menu.addElement(this.backButton2);

            Item3 m = Item3.findByOwner(((Enemy) GameScreen.world).ownerId, Player.itemList);
            byte kind = 1;

            if (m != null) {
                kind = m.kind;
            }

            // Use, and buy unless restrictedMode is set, are offered only at kind 1; sell, drop
            // and back are always offered.
            if (kind == 1) {
                menu.addElement(this.useButton);

                if (!GameState.restrictedMode) {
                    menu.addElement(this.buyButton);
                }
            }
            if (!GameState.restrictedMode) {
                menu.addElement(this.entryButton);
                menu.addElement(this.entryActionButton);
                menu.addElement(this.entryOptionButton);
            }

            GameState.menuBar.show(menu, 2, this.selected.name);
        }
    }

    @Override
    public final void drawEntry(Painter g, Item3 item, int x, int y, int index, int selectedFlag) {

        String name = item.name;

        // A negative level hides the suffix; a name "Guard" at level 3 is shown as "Guard - 3".
        if (item.level >= 0) {
            name = name + " - " + item.level;
        }

        // The first row is drawn through BaseHandler.drawText and the other rows in the normal
        // font.
        if (index == 0) {
            BaseHandler.drawText(g, name, x, y, 0, (byte) 0, (byte) 7);
        } else {
            FontSet.normalFont.drawString(g, name, x, y, 0);
        }

        // The hp bar is drawn against maxHp, 12 pixels below the name.
        Colors.drawBar(g, (byte) 1, item.hp, item.maxHp, x, y + 12, 0, 6, 66, -1, false, 0, false, 0);

        // The third line, in the small font, sits 19 pixels below the name.
        FontSet.smallFont.drawString(g, Format.typeName(item.typeId) + " " + Strings.entrySeparator + " "
                + Format.zoneName((byte) item.zoneId), x + margin, y + 19, 0);
    }

    @Override
    public final void onLeave() {
        super.onLeave();

        // Every 100 frames, copy the players' positions onto their list entries.
        if (GameState.frameCount % 100 == 0) {
            // Each player is checked against every entry, so the work grows with players times
            // entries; players whose status is not 0 leave their entries unchanged.
            for (int m = 0; m < GameScreen.players.size(); m++) {
                Enemy player = (Enemy) GameScreen.players.elementAt(m);

                for (int n = 0; n < Player.itemList.size(); n++) {
                    Item3 item = (Item3) Player.itemList.elementAt(n);

                    if (item.ownerId != player.ownerId) {
                        continue;
                    }
                    if (player.status != 0) {
                        continue;
                    }

                    item.updatePosition(player.tileX, player.tileY, player.mapId);
                }
            }
        }
    }

    public static void cinitclone() {

    }

    public static void clears() {
        instance = null;
    }

    static {
        Static.regClass(95);
        cinitclone();
    }
}
