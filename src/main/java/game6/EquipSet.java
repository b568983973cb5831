/*
 * Saves the player's eight equipment slots as a set of item ids, re-equips them later, and marks
 * inventory and worn items with the set they belong to. equip takes the snapshot and makes this
 * set the only one in Player.uniformList with state 1. consume later sends an item action for each
 * saved item found in the inventory. refreshItems recomputes the badge of each item from all sets
 * in that list.
 */
package game6;

public final class EquipSet {
    /**
     * Set number, also used to index Strings.setNames; it stays -1 until equip runs.
     */
    public byte group;
    public byte state;
    public short[] itemIds;

    public EquipSet() {
        super();
        this.group = -1;
    }

    public final void equip(final byte group) {
        this.group = group;
        // Slots are looked up by their index as a decimal string, "0" to "7". An empty slot is
        // stored as -1, so consume skips it.
        this.itemIds = new short[8];
        for (int i = 0; i < this.itemIds.length; ++i) {
            Item item;
            if ((item = (Item) ((Actor)GameScreen.gameData).equipment.get(new StringBuffer().append(i).toString())) != null) {
                this.itemIds[i] = item.itemId;
            }
            else {
                this.itemIds[i] = -1;
            }
        }
        // Every listed set is reset to state 0 before this one is marked, so after the call this
        // is the only set in the list with state 1.
        for (int j = 0; j < Player.uniformList.size(); ++j) {
            final EquipSet set;
            (set = (EquipSet)Player.uniformList.elementAt(j)).state = 0;
        }
        this.state = 1;
        ClientState.showMessage(new StringBuffer().append(Strings.setNames[group]).append(Strings.savedSuffix).toString(), Fonts.regular);
    }

    /**
     * Needs equip to have run first, because it reads itemIds. Each saved id is matched against
     * inventory items of kind 3. The first match sends item action 3 for that id, and the flag n
     * stops the scan, so each slot sends at most one request. An id with no match in the inventory
     * sends nothing.
     */
    public final void consume() {
        for (int i = 0; i < this.itemIds.length; ++i) {
            if (this.itemIds[i] >= 0) {
                int n = 0;
                for (int j = 0; j < Player.inventory.size() && n == 0; ++j) {
                    final Item item;
                    if ((item = (Item) Player.inventory.elementAt(j)).kind == 3 && item.itemId == this.itemIds[i]) {
                        Network.getInstance().sendItemAction(this.itemIds[i], (byte) 3);
                        n = 1;
                    }
                }
            }
        }
        this.state = 1;
        ClientState.showMessage(new StringBuffer().append(Strings.setNames[this.group]).append(Strings.equippedSuffix).toString(), Fonts.regular);
    }

    /**
     * With b true every badge is cleared and none is set. With b false and an empty set list,
     * nothing is touched. Example: an item of kind 3 listed in sets with group 0 and group 1 gets
     * badge 0 from the first match, then 2 from the second.
     */
    public static void refreshItems(final boolean b) {
        if (Player.uniformList.size() == 0 && !b) {
            return;
        }
        for (int i = 0; i < Player.inventory.size(); ++i) {
            final Item item;
            (item = (Item) Player.inventory.elementAt(i)).badge = -1;
            if (!b && item.kind == 3) {
                for (int j = 0; j < Player.uniformList.size(); ++j) {
                    final EquipSet set = (EquipSet)Player.uniformList.elementAt(j);
                    for (int k = 0; k < set.itemIds.length; ++k) {
                        if (item.itemId == set.itemIds[k]) {
                            // an item in more than one set gets badge 2
                            if (item.badge == -1) {
                                item.badge = set.group;
                            }
                            else {
                                item.badge = 2;
                            }
                        }
                    }
                }
            }
        }
        // The eight worn slots are badged here by the same rule as the inventory above.
        for (int l = 0; l < 8; ++l) {
            Item item2;
            if ((item2 = (Item) ((Actor)GameScreen.gameData).equipment.get(new StringBuffer().append(l).toString())) != null) {
                item2.badge = -1;
                if (!b && item2.kind == 3) {
                    for (int n = 0; n < Player.uniformList.size(); ++n) {
                        final EquipSet set2 = (EquipSet)Player.uniformList.elementAt(n);
                        for (int n2 = 0; n2 < set2.itemIds.length; ++n2) {
                            if (item2.itemId == set2.itemIds[n2]) {
                                if (item2.badge == -1) {
                                    item2.badge = set2.group;
                                }
                                else {
                                    item2.badge = 2;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
