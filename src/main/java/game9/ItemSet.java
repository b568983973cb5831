/*
 * Stores equipment sets, each a snapshot of the hero's eight equipment slots that release can
 * later send item actions for. activate also flags its own set through dirty. refreshAll marks
 * inventory and equipped items with the set that holds them. activate must have run on every set
 * in Player.uniform before release or refreshAll reads its itemIds.
 */
package game9;

public final class ItemSet
{
  public byte setIndex = -1;
  public short[] itemIds;
  public byte dirty;

  public final void activate(byte set)
  {
    this.setIndex = set;
    // Slots are keyed "0" to "7"; an empty slot is stored as -1, which release skips.
    this.itemIds = new short[8];
    for (int i = 0; i < this.itemIds.length; i++)
    {
      Item2 pc = (Item2)((Actor)GameScreen.hero).equipment.get(i+"");
      if (pc != null)
        this.itemIds[i] = pc.kind;
      else {
        this.itemIds[i] = -1;
      }
    }

    // Clears the flag on every stored set, so only this set ends with dirty 1.
    for (int i = 0; i < Player.uniform.size(); i++)
    {
      ItemSet hs = (ItemSet)Player.uniform.elementAt(i);
      hs.dirty = 0;
    }
    this.dirty = 1;

    GameState2.showMessage(Strings.setNames[set] + Strings.setActivated, Fonts.plain);
  }

  public final void release()
  {
    for (int i = 0; i < this.itemIds.length; i++)
    {
      if (this.itemIds[i] >= 0)
      {
        boolean removed = false;
        // removed stops the search after the first matching category-3 item, so each stored id
        // sends at most one action, and an id that is not found sends nothing.
        for (int j = 0; (j < Player.inventory.size()) && (removed == false); j++)
        {
          Item2 pc = (Item2)Player.inventory.elementAt(j);
          if ((pc.category == 3) && (pc.kind == this.itemIds[i])) {
            Network.getInstance().sendItemAction(this.itemIds[i], (byte)3);

            removed = true;
          }
        }
      }
    }
    this.dirty = 1;
    GameState2.showMessage(Strings.setNames[this.setIndex] + Strings.setReleased, Fonts.plain);
  }

  /**
   * With quit true every mark is reset to -1 and none is reassigned. Otherwise a category-3 item
   * found in one set gets that set's index, and any second match gives 2; for example, kind 40 in
   * sets 0 and 1 ends with mark 2.
   */
  public static void refreshAll(boolean quit)
  {
    if ((Player.uniform.size() == 0) && (!quit)) {
      return;
    }
    for (int i = 0; i < Player.inventory.size(); i++)
    {
      Item2 ic = (Item2)Player.inventory.elementAt(i);
      ic.setMark = -1;
      if ((!quit) && (ic.category == 3)) {
        for (int j = 0; j < Player.uniform.size(); j++)
        {
          ItemSet hs = (ItemSet)Player.uniform.elementAt(j);
          for (int k = 0; k < hs.itemIds.length; k++) {
            if (ic.kind == hs.itemIds[k]) {
              if (ic.setMark == -1)
                ic.setMark = hs.setIndex;
              else
                ic.setMark = 2;
            }
          }
        }
      }
    }
    for (int i = 0; i < 8; i++)
    {
      Item2 pc = (Item2)((Actor)GameScreen.hero).equipment.get(i+"");
      if (pc != null) {
        pc.setMark = -1;
        if ((!quit) && (pc.category == 3)) {
          for (int j = 0; j < Player.uniform.size(); j++)
          {
            ItemSet hs = (ItemSet)Player.uniform.elementAt(j);
            for (int k = 0; k < hs.itemIds.length; k++) {
              if (pc.kind == hs.itemIds[k])
                if (pc.setMark == -1)
                  pc.setMark = hs.setIndex;
                else
                  pc.setMark = 2;
            }
          }
        }
      }
    }
  }
}
