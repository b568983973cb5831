/*
 * Records up to eight equipped item levels as a named slot group and marks inventory items that
 * belong to groups. assignSlot snapshots the world's eight item keys, releaseSlot sends a use
 * request for each recorded item found in the inventory, and refreshSlots recomputes every item's
 * typeIcon from all groups in Player.uniforms.
 */
package game11;

public final class SlotGroup {
  public byte kind = -1;
  public short[] itemIds;
  public byte dirty;

  public final void assignSlot(byte slotId) {
    kind = slotId;
    // Slot i holds the level of the item under key "i" in the world's itemsByKey, or -1 when that
    // key is empty.
    itemIds = new short[8];
    for (int i = 0; i < itemIds.length; i++) {
      GameItem gi = (GameItem)((Enemy)GameScreen.world).itemsByKey.get(String.valueOf(i));
      if (gi != null) {
        itemIds[i] = gi.level;
      } else {
        itemIds[i] = -1;
      }
    }
    // Clears dirty on every listed group, then marks this one, so it is the only group left
    // flagged.
    for (int i = 0; i < Player.uniforms.size(); i++) {
      SlotGroup spec = (SlotGroup)Player.uniforms.get(i);
      spec.dirty = 0;
    }
    dirty = 1;
    Colors.showMessage(new StringBuffer().append(Strings.slotNames[slotId]).append(Strings.slotFilledMsg).toString(), FontSet.smallFont);
  }

  public final void releaseSlot() {
    for (int i = 0; i < itemIds.length; i++) {
      if (itemIds[i] >= 0) {
        boolean unequipped = false;
        // Stops at the first inventory item of type 3 with a matching level, so each recorded
        // level sends at most one request.
        for (int k = 0; k < Player.inventory.size() && !unequipped; k++) {
          GameItem gi = (GameItem)Player.inventory.get(k);
          if (gi.itemType == 3 && gi.level == itemIds[i]) {
            NetSender.getInstance().sendUse(itemIds[i], (byte)3);
            unequipped = true;
          }
        }
      }
    }
    dirty = 1;
    Colors.showMessage(new StringBuffer().append(Strings.slotNames[kind]).append(Strings.slotReleasedMsg).toString(), FontSet.smallFont);
  }

  public static void refreshSlots(boolean clearOnly) {
    // With no groups and clearOnly false, icons are left untouched; with clearOnly true every icon
    // is reset to -1 and no matching runs.
    if (Player.uniforms.size() == 0 && !clearOnly) return;
    for (int i = 0; i < Player.inventory.size(); i++) {
      GameItem gi = (GameItem)Player.inventory.get(i);
      gi.typeIcon = -1;
      if (!clearOnly && gi.itemType == 3) {
        for (int j = 0; j < Player.uniforms.size(); j++) {
          SlotGroup spec = (SlotGroup)Player.uniforms.get(j);
          for (int k = 0; k < spec.itemIds.length; k++) {
            if (gi.level == spec.itemIds[k]) {
              // An item matched once takes that group's kind; a second match, in the same or
              // another group, sets 2.
              if (gi.typeIcon == -1) gi.typeIcon = spec.kind; else gi.typeIcon = 2;
            }
          }
        }
      }
    }
    // Repeats the marking for the items under keys "0" to "7" in the world's itemsByKey.
    for (int i = 0; i < 8; i++) {
      GameItem gi = (GameItem)((Enemy)GameScreen.world).itemsByKey.get(String.valueOf(i));
      if (gi != null) {
        gi.typeIcon = -1;
        if (!clearOnly && gi.itemType == 3) {
          for (int j = 0; j < Player.uniforms.size(); j++) {
            SlotGroup spec = (SlotGroup)Player.uniforms.get(j);
            for (int k = 0; k < spec.itemIds.length; k++) {
              if (gi.level == spec.itemIds[k]) {
                if (gi.typeIcon == -1) gi.typeIcon = spec.kind; else gi.typeIcon = 2;
              }
            }
          }
        }
      }
    }
  }
}
