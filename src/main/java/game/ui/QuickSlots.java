/*
 * Holds one equipment preset of eight item ids and keeps item badges in step with all presets.
 * load copies the item id in each of the eight equipment slots of the current scene object into
 * itemIds and marks this preset as the only dirty one among player.uniforms. save asks the server
 * to act on each stored id it finds as a type-3 inventory item. The static refresh recomputes
 * badgeId on inventory and equipped items from every preset in player.uniforms. itemIds stays null
 * until load runs, so save needs load first.
 */
package game.ui;

public final class QuickSlots
{
  /**
   * Preset number, -1 until load assigns one; refresh copies it into an item's badgeId.
   */
  public byte preset;
  /**
   * Set to 1 by load and save; load first clears it to 0 on every preset in player.uniforms, so
   * afterwards only this preset keeps 1 if it is in that list.
   */
  public byte dirty;
  public short[] itemIds;
  
  public QuickSlots()
  {
    preset = -1;
  }
  
  
  public final void load(byte pos)
  {
    preset = pos;
    // Slots are looked up by their index as a string key, "0" to "7"; an empty slot stores -1.
    itemIds = new short[8];
    for (int i = 0; i < itemIds.length; i++)
    {
      GameItem localItem;
      if ((localItem = (GameItem)((Enemy)Scene.current).equipment.lookup(new StringBuffer().append(i).toString())) != null) {
        itemIds[i] = localItem.itemId;
      } else {
        itemIds[i] = -1;
      }
    }
    for (int i = 0; i < player.uniforms.size(); i++)
    {
      QuickSlots localQuickSlots;
      (
        
        localQuickSlots = (QuickSlots)player.uniforms.get(i)).
        dirty = 0;
    }
    dirty = 1;
    Images.showNotice(new StringBuffer(String.valueOf(Strings.presetNames[pos])).append(Strings.presetLoadedText).toString(), Fonts.noticeFont);
  }
  




  public final void save()
  {
    for (int i = 0; i < itemIds.length; i++) {
      if (itemIds[i] >= 0)
      {
        int j = 0;
        // j is a found flag: the search stops at the first matching inventory item, so each slot
        // sends at most one request.
        for (int k = 0; (k < player.inventory.size()) && (j == 0); k++)
        {
          GameItem localItem;
          if (((localItem = (GameItem)player.inventory.get(k)).itemType == 3) && 
            (localItem.itemId == itemIds[i]))
          {
            network2.getInstance().sendItemAction(itemIds[i], (byte)3);
            j = 1;
          }
        }
      }
    }
    dirty = 1;
    Images.showNotice(new StringBuffer(String.valueOf(Strings.presetNames[preset])).append(Strings.presetSavedText).toString(), Fonts.noticeFont);
  }
  






  // badge: the preset holding the item, or 2 when several presets hold it
  public static void refresh(boolean paramBoolean)
  {
    // With no presets and paramBoolean false it returns before touching any badge; paramBoolean
    // true clears every badge to -1 and skips the matching.
    if ((player.uniforms.size() == 0) && (!paramBoolean)) {
      return;
    }
    for (int i = 0; i < player.inventory.size(); i++)
    {
      GameItem localItem;
      (
      
        localItem = (GameItem)player.inventory.get(i)).
        badgeId = -1;
      if ((!paramBoolean) && (localItem.itemType == 3))
      {
        for (int j = 0; j < player.uniforms.size(); j++)
        {
          QuickSlots localQuickSlots = (QuickSlots)player.uniforms.get(j);
          for (int k = 0; k < localQuickSlots.itemIds.length; k++) {
            if (localItem.itemId == localQuickSlots.itemIds[k])
            {
              // Any second match sets the badge to 2, whether it comes from another preset or from
              // another slot of the same preset.
              if (localItem.badgeId == -1) {
                localItem.badgeId = localQuickSlots.preset;
              } else {
                localItem.badgeId = 2;
              }
            }
          }
        }
      }
    }
    // Items in the eight equipped slots get the same reset and matching as inventory items.
    for (int i = 0; i < 8; i++)
    {
      GameItem localItem;
      if ((localItem = (GameItem)((Enemy)Scene.current).equipment.lookup(new StringBuffer().append(i).toString())) != null)
      {
        localItem.badgeId = -1;
        if ((!paramBoolean) && (localItem.itemType == 3))
        {
          for (int j = 0; j < player.uniforms.size(); j++)
          {
            QuickSlots localQuickSlots = (QuickSlots)player.uniforms.get(j);
            for (int k = 0; k < localQuickSlots.itemIds.length; k++) {
              if (localItem.itemId == localQuickSlots.itemIds[k])
              {
                if (localItem.badgeId == -1) {
                  localItem.badgeId = localQuickSlots.preset;
                } else {
                  localItem.badgeId = 2;
                }
              }
            }
          }
        }
      }
    }
  }
}
