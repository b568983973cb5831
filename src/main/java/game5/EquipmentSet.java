/*
 * Remembers the items worn in the 8 equipment slots as a set tied to a slot id, and can later send
 * an item action for each remembered item. activate takes the snapshot and marks only this set as
 * pending by clearing the flag on every set in GameState.uniformList. deactivate looks up each
 * stored id among category 3 inventory items. refreshStates marks items that belong to any set.
 */
package game5;

public final class EquipmentSet {
  /**
   * Stays -1 until activate; it also indexes Strings.slotNames, so activate must run before
   * deactivate.
   */
  public byte slotId = -1;
  
  public byte pending;
  
  public short[] itemIds;
  
  public final void activate(byte slot) {
    this.slotId = slot;
    // A new 8-entry array, one per equipment slot; -1 marks an empty slot.
    this.itemIds = new short[8];
    // remember what is equipped in each of the 8 slots
    for (int i = 0; i < this.itemIds.length; i++) {
      Item item;
      if ((item = (Item)((Actor)World.game).equipment.get((new StringBuffer()).append(i).toString())) != null) {
        this.itemIds[i] = item.itemId;
      } else {
        this.itemIds[i] = -1;
      } 
    } 
    for (int i = 0; i < GameState.uniformList.size(); i++) {
      EquipmentSet set;
      (set = (EquipmentSet)GameState.uniformList.get(i)).pending = 0;
    } 
    // Set after the loop so that this set stays pending even though it may be in the list that was
    // just cleared.
    this.pending = 1;
    Images.showNotice((new StringBuffer(String.valueOf(Strings.slotNames[slot]))).append(Strings.slotActivated).toString(), Fonts.defaultFont);
  }
  
  public final void deactivate() {
    for (int i = 0; i < this.itemIds.length; i++) {
      if (this.itemIds[i] >= 0) {
        int found = 0;
        // found stops the search at the first category 3 inventory item with the stored id, so
        // each stored slot sends at most one action 3.
        for (int i2 = 0; i2 < GameState.inventory.size() && found == 0; i2++) {
          Item m;
          if ((m = (Item)GameState.inventory.get(i2)).category == 3)
            if (m.itemId == this.itemIds[i]) {
              Network.getInstance().sendItemAction(this.itemIds[i], (byte)3);
              found = 1;
            }  
        } 
      } 
    } 
    this.pending = 1;
    Images.showNotice((new StringBuffer(String.valueOf(Strings.slotNames[this.slotId]))).append(Strings.slotDeactivated).toString(), Fonts.defaultFont);
  }
  
  // Marks items that belong to a set; 2 means the item is in more than one set.
  public static void refreshStates(boolean force) {
    // With no sets there is nothing to mark unless force is set; force clears every mark and adds
    // none.
    if (GameState.uniformList.size() == 0 && !force)
      return; 
    for (int i = 0; i < GameState.inventory.size(); i++) {
      Item m;
      (m = (Item)GameState.inventory.get(i)).iconIndex = -1;
      if (!force)
        if (m.category == 3)
          for (int i1 = 0; i1 < GameState.uniformList.size(); i1++) {
            EquipmentSet set = (EquipmentSet)GameState.uniformList.get(i1);
            for (int i2 = 0; i2 < set.itemIds.length; i2++) {
              if (m.itemId == set.itemIds[i2])
                if (m.iconIndex == -1) {
                  m.iconIndex = set.slotId;
                } else {
                  // Also reached when one set lists the same item in two slots, since each entry
                  // is checked on its own.
                  m.iconIndex = 2;
                }  
            } 
          }  
    } 
    // Equipped items live outside the inventory list, so the 8 slots are marked the same way.
    for (int i = 0; i < 8; i++) {
      Item m;
      if ((m = (Item)((Actor)World.game).equipment.get((new StringBuffer()).append(i).toString())) != null) {
        m.iconIndex = -1;
        if (!force)
          if (m.category == 3)
            for (int i1 = 0; i1 < GameState.uniformList.size(); i1++) {
              EquipmentSet set = (EquipmentSet)GameState.uniformList.get(i1);
              for (int i2 = 0; i2 < set.itemIds.length; i2++) {
                if (m.itemId == set.itemIds[i2])
                  if (m.iconIndex == -1) {
                    m.iconIndex = set.slotId;
                  } else {
                    m.iconIndex = 2;
                  }  
              } 
            }  
      } 
    } 
  }
}
