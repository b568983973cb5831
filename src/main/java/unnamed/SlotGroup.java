/*
 * Records which item kinds make up a team's loadout and tags the player's items with the team they
 * belong to. assign snapshots the kinds in the player's eight equipment slots. release sends an
 * item command for each remembered kind found in the inventory. refreshSlots walks the inventory
 * and equipment and sets each item's slotType from the groups held in LocalPlayer.uniformList.
 */
package unnamed;

public final class SlotGroup {

    /** The id of the team this loadout belongs to. */
    public byte teamId = -1;

    /**
     * The list of attributes, one for each item.
     */
    public short[] slotIds;
    
    /**
     * Set to 1 by assign and release; assign first clears it on every group in
     * LocalPlayer.uniformList, so after assign no other listed group is marked.
     */
    public byte needsRefresh;

    /**
     * Take the player's current worn items and associate them to the target team
     * number.
     *
     * @param targetTeam the target team number
     */
    public void assign(byte targetTeam) {
        this.teamId = targetTeam;

        // Slot i holds the kind of the item under equipment key i, or -1 when that slot is empty;
        // targetTeam also indexes Strings.slotGroupNames for the message.
        slotIds = new short[8];
        for (int i = 0; i < slotIds.length; i++) {
            Item it = (Item) ((Actor) GameWorldScreen.playerData).equipment.get("" + i);
            if (it != null) {
                slotIds[i] = it.kind;
            } else {
                slotIds[i] = -1;
            }
        }
        for (int i = 0; i < LocalPlayer.uniformList.size(); i++) {
        SlotGroup assc = (SlotGroup) LocalPlayer.uniformList.elementAt(i);
            assc.needsRefresh= 0;
          
        }
        needsRefresh = 1;
        Cursor.showMessage(Strings.slotGroupNames[targetTeam]+Strings.assignedText , Fonts.messageStyle);
    }

    /**
     * Remove the associated worn items for this team.
     */
    public void release() {
        // Needs slotIds from an earlier assign. For each remembered kind, only the first category
        // 3 inventory item of that kind triggers a command, and kinds missing from the inventory
        // send nothing.
        for (int i = 0; i < slotIds.length; i++) {
            if (slotIds[i] >= 0) {
                boolean found = false;
                for (int j = 0; j < LocalPlayer.inventory.size() && found==false; j++) {
                    Item it = (Item) LocalPlayer.inventory.elementAt(j);
                    if (it.category == 3 && it.kind == slotIds[i]) {
                        Network.getInstance().sendItemCommand( slotIds[i], (byte) 3);
                        found = true;
                    }
                }
            }
        }
        needsRefresh = 1;
        Cursor.showMessage(Strings.slotGroupNames[teamId]+Strings.releasedText , Fonts.messageStyle);
    }

    /**
     * Re-calculate which slot the player's items are assigned to.
     * @param delete whether to only clear the assignments
     */
    public static void refreshSlots(boolean delete) {
        // With no groups and delete false, it returns without touching any item. With delete true,
        // every inventory item and filled equipment slot gets slotType -1. Otherwise a category 3
        // item gets the teamId of the group listing its kind, or 2 once a second listing is found,
        // even when both listings are slots of the same group.
        if (LocalPlayer.uniformList.size() == 0 && !delete) {
            return;
        }
        for (int i = 0; i < LocalPlayer.inventory.size(); i++) {
            Item it = (Item) LocalPlayer.inventory.elementAt(i);
            it.slotType = -1;
            if (delete) {
                continue;
            }
            if (it.category == 3) {
                for (int l = 0; l < LocalPlayer.uniformList.size(); l++) {
                    SlotGroup assc = (SlotGroup) LocalPlayer.uniformList.elementAt(l);
                    for (int j = 0; j < assc.slotIds.length; j++) {
                        if (it.kind == assc.slotIds[j]) {
                            if (it.slotType == -1) {
                                it.slotType = assc.teamId;
                            } else {
                                it.slotType = 2;
                            }
                        }
                    }
                }
            }
        }
        for (int i = 0; i < 8; i++) {
            Item it = (Item) ((Actor) GameWorldScreen.playerData).equipment.get("" + i);
            if (it == null) {
                continue;
            }
            it.slotType = -1;
            if (delete) {
                continue;
            }
            if (it.category == 3) {
                for (int l = 0; l < LocalPlayer.uniformList.size(); l++) {
                    SlotGroup assc = (SlotGroup) LocalPlayer.uniformList.elementAt(l);
                    for (int j = 0; j < assc.slotIds.length; j++) {
                        if (it.kind == assc.slotIds[j]) {
                            if (it.slotType == -1) {
                                it.slotType = assc.teamId;
                            } else {
                                it.slotType = 2;
                            }
                        }
                    }
                }
            }
        }
    }
}
