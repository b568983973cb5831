/*
 * A saved equipment set. equip copies the item ids of the eight equipment slots and marks this
 * group as the only dirty one in Player.uniforms. unequip sends each saved item found in the
 * inventory over the network. refreshSets sets each inventory and equipped item's badgeIndex from
 * the sets that contain it.
 */
package game8;

public final class SlotGroup
{
  /**
   * Set index, also used to index Strings.setNames; -1 until equip runs.
   */
  public byte     category = -1;
  public byte     dirty;
  public short[]  itemIds;

  public final void equip(byte setIndex)
  {
    this.category = setIndex;
    // Slot numbers 0 to 7 are looked up under their decimal text; an empty slot is stored as -1.
    this.itemIds = new short[8];
    for (int i = 0; i < this.itemIds.length; i++)
    {
      MainItem item;
      if ((item = (MainItem)GameScreen2.game.equipment.get(new StringBuffer().append(i).toString())) != null)
        this.itemIds[i] = item.itemId;
      else {
        this.itemIds[i] = -1;
      }
    }
    // Clears dirty on every group before setting it on this one, so only the latest equipped set
    // is marked.
    for (int i = 0; i < Player.uniforms.size(); i++)
    {
      ((SlotGroup)Player.uniforms.get(i)).dirty = 0;
    }
    this.dirty = 1;
    // setIndex indexes Strings.setNames, so it must be a valid set category.
    Cursor.showMessage(new StringBuffer(String.valueOf(Strings.setNames[setIndex])).append(Strings.setEquipped).toString(), Fonts.small);
  }

  public final void unequip()
  {
    for (int i = 0; i < this.itemIds.length; i++)
    {
      if (this.itemIds[i] >= 0)
      {
        boolean found = false;
        // The search stops at the first category 3 inventory item with a matching id, so each
        // saved id is sent at most once.
        for (int j = 0; (j < Player.inventory.size()) && (!found); j++)
        {
          MainItem item;
          if (((item = (MainItem)Player.inventory.get(j)).category == 3) && (item.itemId == this.itemIds[i])) {
            Network.getInstance().sendItem(this.itemIds[i], (byte)3);
            found = true;
          }
        }
      }
    }
    this.dirty = 1;
    Cursor.showMessage(new StringBuffer(String.valueOf(Strings.setNames[this.category])).append(Strings.setUnequipped).toString(), Fonts.small);
  }

  // Marks each item with the set it belongs to, or 2 when it is in several sets
  public static void refreshSets(boolean clear)
  {
    // With no sets, a normal refresh does nothing, but clear=true still resets every badge to -1.
    if ((Player.uniforms.size() == 0) && (!clear)) {
      return;
    }
    for (int i = 0; i < Player.inventory.size(); i++)
    {
      MainItem item;
      (item = (MainItem)Player.inventory.get(i)).badgeIndex = -1;
      if ((!clear) && (item.category == 3)) {
        for (int j = 0; j < Player.uniforms.size(); j++)
        {
          SlotGroup group = (SlotGroup)Player.uniforms.get(j);
          for (int k = 0; k < group.itemIds.length; k++)
            if (item.itemId == group.itemIds[k])
            {
              // An item found in two sets, for example in set 0 and set 1, gets badge 2; in one
              // set it gets that set's category.
              if (item.badgeIndex == -1) item.badgeIndex = group.category; else {
                item.badgeIndex = 2;
              }
            }
        }
      }
    }

    // Equipped items are not in the inventory list, so the eight slots are badged separately with
    // the same rule.
    for (int i = 0; i < 8; i++)
    {
      MainItem item;
      if ((item = (MainItem)GameScreen2.game.equipment.get(new StringBuffer().append(i).toString())) != null)
      {
        item.badgeIndex = -1;
        if ((!clear) && (item.category == 3)) {
          for (int j = 0; j < Player.uniforms.size(); j++)
          {
            SlotGroup group = (SlotGroup)Player.uniforms.get(j);
            for (int k = 0; k < group.itemIds.length; k++)
              if (item.itemId == group.itemIds[k])
              {
                if (item.badgeIndex == -1) item.badgeIndex = group.category; else
                  item.badgeIndex = 2;
              }
          }
        }
      }
    }
  }
}
