/*
 * Keeps, per equipment slot, the item kinds that sat in the hero's eight numbered positions, and
 * links inventory items back to those saved slots. setSlot snapshots the hero's itemMap into
 * itemIds and then marks this slot; claimItems reads that snapshot, so setSlot must run first.
 * resetSlots recomputes ownerSlot on every item from all entries of Player.uniform.
 */
package game3;

public final class ItemSlot2
{
   public byte slot = -1;
   public byte state;
   public short[] itemIds;
   

public final void setSlot(byte slot)
  {
    this.slot = slot;
    // Positions are looked up under the keys "0" to "7"; an empty position is stored as -1 so
    // later matching can skip it.
    this.itemIds = new short[8];
    Item item;
    for (int a = 0; a < this.itemIds.length; a++)
    { item = (Item)GameWorldScreen.hero.itemMap.get(""+a) ;
      if (item != null) itemIds[a] = item.kind;
      else itemIds[a] = -1;
    }
    for (int i = 0; i < Player.uniform.size(); i++)
    { ItemSlot2 s = (ItemSlot2)Player.uniform.get(i);
      s.state = 0;
    }
    // Set after the loop so it survives even when this slot is itself one of the Player.uniform
    // entries just zeroed.
    this.state = 1;
    Art.showMessage(Strings.slotNames[slot]+Strings.addedSuffix,
       Fonts.font);

  }

public final void claimItems()
{
  for (int a = 0; a < this.itemIds.length; a++)
  { if (itemIds[a] >= 0)
    { boolean processed = false;
      // The flag ends the search at the first type-3 inventory item of that kind, so each saved
      // kind is claimed at most once.
      for (int i = 0; i < Player.inventory.size() && !processed; i++)
      {
        Item item = (Item)Player.inventory.get(i);
        if (item.type == 3 && item.kind == itemIds[a])
        { Network.current().claim(itemIds[a], (byte) 3);
          processed = true;
        }
      }
    }
  }
  this.state = 1;
  Art.showMessage(Strings.slotNames[slot]+Strings.removedSuffix,
     Fonts.font);

}

public static void resetSlots(boolean all)
{
  // With all false and no saved slots there is nothing to match against, so existing ownerSlot
  // values are left untouched.
  if (Player.uniform.size() == 0 && !all) return;
  for (int i = 0; i < Player.inventory.size(); i++)
  {
    Item item = (Item)Player.inventory.get(i);
    item.ownerSlot = -1;
    if (!all && item.type == 3)
    { for (int j = 0; j < Player.uniform.size(); j++)
      { ItemSlot2 itemSlot = (ItemSlot2)Player.uniform.get(j);
        for (int a = 0; a < itemSlot.itemIds.length; a++)
        { if (item.kind == itemSlot.itemIds[a])
          { if (item.ownerSlot == -1)
              item.ownerSlot = itemSlot.slot;
            else
              item.ownerSlot = 2;
          }
        }
      }
    }
  }
  for (int i = 0; i < 8; i++)
  {
    Item heroItem = (Item)GameWorldScreen.hero.itemMap.get(""+i) ;
    if (heroItem != null)
    {
      heroItem.ownerSlot = -1;
      if (!all && heroItem.type == 3)
      { for (int j = 0; j < Player.uniform.size(); j++)
        { ItemSlot2 itemSlot = (ItemSlot2)Player.uniform.get(j);
          for (int a = 0; a < itemSlot.itemIds.length; a++)
          { if (heroItem.kind == itemSlot.itemIds[a])
            { if (heroItem.ownerSlot == -1)
                heroItem.ownerSlot = itemSlot.slot;
              else
                heroItem.ownerSlot = 2;
            }
          }
        }
      }
    }
  }
}

}
