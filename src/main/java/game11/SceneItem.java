/*
 * Inventory item drawn as an Enemy sprite, whose menu offers either equip or upgrade.
 */
package game11;

public final class SceneItem extends GameItem {
  private byte animType = 0;

  public SceneItem(short level, short itemId, String name, byte itemType) {
    this.level = level;
    this.itemId = itemId;
    this.itemType = itemType;
    baseName = name;
    displayName = name;
    // Type 103 uses animation 5; every other type uses 0.
    if (itemType == 103) {
      animType = 5;
    } else {
      animType = 0;
    }
  }

  public final void drawIcon(Painter c, int x, int y, int highlight) {
    int tmpItemId = itemId;
    cooldownBase = tmpItemId;
    // An id of -1 draws sprite 0.
    if (itemId == -1) cooldownBase = 0;
    Enemy.drawSprite(c, cooldownBase, animType, x, y, 2);
  }

  public final ObjectList getMenuItems(byte context) {
    ObjectList menu = new ObjectList();
    // Equip is offered only when rank and rowSpan are both 0; anything else gets upgrade.
    if(rank == 0 && rowSpan == 0 )
      menu.add(ActionMenu.equipButton);
    else
      menu.add(ActionMenu.upgradeButton);
    return menu;
  }
}
