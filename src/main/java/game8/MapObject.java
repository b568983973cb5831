/*
 * A map entry item that draws itself as a tile through Unit.drawTile and offers a sell or a
 * confirm option, depending on its price fields. Category 103 draws with variant 5; every other
 * category uses variant 0.
 */
package game8;

public final class MapObject extends MainItem
{
  private byte variant = 0;
  private short tileY;

  public MapObject(short itemId, short tileY, String displayName, byte className)
  {
    this.itemId = itemId;
    this.tileY = tileY;
    this.category = className;
    this.description = (this.label = displayName);
    if (className == 103) {
      this.variant = 5;
    }
    else {
      this.variant = 0;
    }

  }

  public final void draw(GfxContext gc, int x, int y, int scaleX)
  {
    // A tileY of -1 is drawn as tile 0.
    this.reserved = this.tileY;
    if (this.tileY == -1) {
      this.reserved = 0;
    }
    Unit.drawTile(gc, this.reserved, this.variant, x, y, 2);
  }

  public final ObjectList getOptions(byte category)
  {
    ObjectList entries = new ObjectList();

    // Only an entry with both prices (tag, durability) zero offers sellButton; a priced one confirmButton.
    if ((this.tag == 0) && (this.durability == 0))
      entries.add(ActionMenu.sellButton);
    else {
      entries.add(ActionMenu.confirmButton);
    }
    return entries;
  }
}
