/*
 * A shop-listed item built on Item2 that supplies the menus and child lists its holder shows.
 * getSubItems picks action buttons by a context code, getChildren offers the session player list
 * for special categories, and getList/getExtra give fixed menus. The display name gets a "+n"
 * suffix from the inherited item_ref.
 */
package game9;

public final class ShopItem extends Item2
{
  /**
   * Fixes type to 7 and stack to 1; shopType is not stored. item_ref is not assigned here, so its
   * inherited value decides the suffix. For example, "Sword" with item_ref 3 shows as "Sword +3".
   */
  public ShopItem(byte shopType, byte kind, String name, byte category, byte level, short amount, int price, short id, byte flags) {
    this.type = 7;
    this.kind = kind;
    this.name = name;
    this.category = category;
    this.level = level;
    this.amount = amount;
    this.price = price;
    this.id = id;
    this.flags = flags;
    this.stack = 1;
    if (item_ref > 0) {
      displayName = new StringBuffer(String.valueOf(name)).append(" +").append(item_ref).toString();
    } else {
      displayName = name;
    }
  }
  
  /**
   * Leaves type and stack as inherited. The category indexes Strings.categoryNames, and any value
   * outside the array, such as -1, falls back to the default category text.
   */
  public ShopItem(byte kind, String name, byte category, byte level, int price, short id, byte flags) {
    this.kind = (short)kind;
    this.name = name;
    this.category = category;
    this.level = level;
    this.price = price;
    this.id = id;
    this.flags = flags;
    if (item_ref > 0) {
      displayName = new StringBuffer(String.valueOf(name)).append(" +").append(item_ref).toString();
    } else {
      displayName = name;
    }
    if (this.category >= 0 && this.category < Strings.categoryNames.length) {
      font = Strings.categoryNames[this.category];
    } else {
      font = Strings.defaultCategory;
    }
  }
  
  public final ItemIcon getEffect() {
    ItemIcon effect = null;
    return effect = ItemFactory.get(level, ItemFactory.defaultSet, (short)6500);
  }
  
  /**
   * Codes 0, 1 and 2 give use, remove, and buy plus sell. Code 5 adds confirm for kinds 4 and 10,
   * or for any kind listed in Item2.specialKinds. Other codes give an empty list.
   */
  public final ObjectList getSubItems(byte y) {
    ObjectList buttons = new ObjectList();
    if (y == 0) {
      buttons.add(GameState.itemData.useCommand);
    } else if (y == 1) {
      buttons.add(GameState.itemData.removeCommand);
    } else if (y == 2) {
      buttons.add(GameState.itemData.buyCommand);
      buttons.add(GameState.itemData.sellCommand);
    } else if (y == 5) {
      if (kind != 4 && kind != 10) {
        // Only kinds listed in Item2.specialKinds get the confirm button
        boolean listed = false;
        if (Item2.specialKinds != null) {
          for (int i = 0; i < Item2.specialKinds.length; i++) {
            if (kind == Item2.specialKinds[i]) {
              listed = true;
              break;
            }
          }
        }
        if (!listed)
          return buttons; 
      } 
      buttons.add(GameState.dialogData.confirmButton);
    } 
    return buttons;
  }
  
  /**
   * Returns null for items outside categories 2, 3, 4 and 7. Otherwise the list holds the
   * session's player list, or is empty when there is no session.
   */
  public final ObjectList getChildren() {
    if (!isSpecial() && category != 3 && category != 7)
      return null; 
    ObjectList list = new ObjectList();
    if (Session.instance != null) {
      list.add(Session.instance.playerList);
    }
    return list;
  }
  
  public final ObjectList getList(byte j) {
    ObjectList list;
    (list = new ObjectList()).add(ColorSet.command);
    return list;
  }
  
  public final ObjectList getExtra() {
    ObjectList list;
    (list = new ObjectList()).add(ActionTable.viewCommand);
    list.add(ActionTable.closeCommand);
    return list;
  }
  
  public final void drawItem(Painter g, int i1, int i2, int i3) {
    super.drawItem(g, i1, i2, i3);
    drawBase(g, i1, i2, i3);
  }
  
  public final boolean isSpecial() {
    if (category != 2 && category != 4)
      return false; 
    return true;
  }
}
