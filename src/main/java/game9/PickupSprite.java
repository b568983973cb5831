/*
 * Item entry that draws its icon from itemId and offers either a sell or an upgrade button; tag
 * 103 selects icon variant 5 instead of 0.
 */
package game9;

public final class PickupSprite extends Item2
{
  private byte variant = 0;

  public PickupSprite(short kind, short itemId, String caption, byte tag)
  {
    this.kind = kind;
    this.itemId = itemId;
    category = tag;
    name = caption;
    label = caption;
    if (tag == 103)
      this.variant = 5;
    else
      this.variant = 0;
  }

  public final void drawItem(Painter g, int x, int y, int z)
  {
    this.iconId = this.itemId;
    // An itemId of -1 draws icon 0.
    if (this.itemId == -1) {
      this.iconId = 0;
    }
    Actor.drawIcon(g, this.iconId, this.variant, x, y, 2);
  }

  public final ObjectList getList(byte type)
  {
    ObjectList list = new ObjectList();
    // The sell button appears only when both lastTick and upgradeLevel are 0.
    if ((this.lastTick == 0) && (this.upgradeLevel == 0))
    {
          list.add(ActionScreen.sellButton);
    }
    else {
      list.add(ActionScreen.upgradeButton);
    }return list;
  }
}
