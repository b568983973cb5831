/*
 * An item placed on the map. It draws through Actor.drawIcon, using typeId as the icon (with -1
 * drawn as 0) and frame mode 5 for category 103 or 0 otherwise. Its action menu offers split when
 * extraSlots and weight are both 0, and equip otherwise.
 */
package game5;

public final class MapObject extends Item {
  private byte frameMode = 0;
  
  public MapObject(short itemId, short typeId, String name, byte category) {
    this.itemId = itemId;
    this.typeId = typeId;
    this.category = category;
    this.baseName = name;
    this.displayName = name;
    if (category == 103) {
      this.frameMode = 5;
      return;
    } 
    this.frameMode = 0;
  }
  
  public final void draw(Painter gfx, int x, int y, int extra) {
    // levelBonus is overwritten with the icon id each time the object is drawn.
    this.levelBonus = this.typeId;
    if (this.typeId == -1)
      this.levelBonus = 0; 
    Actor.drawIcon(gfx, this.levelBonus, this.frameMode, x, y, 2);
  }
  
  public final ObjectList getSubItemsCopy(byte kind) {
    ObjectList list = new ObjectList();
    if (this.extraSlots == 0 && this.weight == 0) {
      list.add(ItemActionMenu.splitButton);
    } else {
      list.add(ItemActionMenu.equipButton);
    } 
    return list;
  }
}
