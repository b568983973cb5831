/*
 * MainItem for shop entries, built from item list records that carry a price in two currencies.
 * Both constructors build the label, adding " +N" when enhance is positive; the template form also
 * sets the category name as description. The list methods return the buttons that menus show for
 * the item in each slot, taken from shared menu instances.
 */
package game8;

public final class ShopItem extends MainItem {
  // Index into Strings.categoryNames; 2 and 4 are consumables.
  public byte shopCategory;

  // Template (item list case 11): price in the primary currency (tag) and in the secondary one (durability).
  public ShopItem(byte index, String name, byte shopCategory, byte iconId, int price, short altPrice, byte typeCode) {
    templateId= index;
    this.baseName= name;
    this.shopCategory= shopCategory;
    this.itemId= iconId;
    this.tag= price;
    this.durability= altPrice;
    this.typeCode= typeCode;
    // enhance is never assigned in this constructor, so it holds whatever the superclass set.
    if (enhance > 0) {
      label= new StringBuffer(String.valueOf(name)).append(" +").append(enhance).toString();
    } else {
      label= name;
    }
    // Categories outside Strings.categoryNames, including negative bytes, show
    // Strings.otherCategory.
    if (this.shopCategory >= 0 && this.shopCategory < Strings.categoryNames.length) {
      description= Strings.categoryNames[this.shopCategory];
    } else {
      description= Strings.otherCategory;
    }
  }

  public ShopItem(byte magical, byte index, String name, byte shopCategory, byte iconId, short quantity, int price, short altPrice, byte typeCode){
    // Type 7 entries carry a stack count and sort order 1.
    category= 7;
    templateId= index;
    this.baseName= name;
    this.shopCategory= shopCategory;
    this.itemId= iconId;
    this.quantity= quantity;
    this.tag= price;
    this.durability= altPrice;
    this.typeCode= typeCode;
    sortOrder= 1;
    if (enhance > 0) {
      label= new StringBuffer(String.valueOf(name)).append(" +").append(enhance).toString();
    } else {
      label= name;
    }
  }
  
  public final IconRef getIcon(){
    // Loads the icon for itemId from the item set.
    return Resources.load(itemId, Resources.itemSet, (short)6500);
  }
  
  /**
   * Slot 0 offers use, 1 equip, 2 store and drop, and 5 upgrade where allowed; any other slot gets
   * an empty list, never null.
   */
  public final ObjectList getSubItems(byte slot){
    ObjectList vector= new ObjectList();
    if (slot == 0) {
      vector.add(GameState.itemMenu.useButton);
    } else if (slot == 1) {
      vector.add(GameState.itemMenu.equipButton);
    } else if (slot == 2) {
      vector.add(GameState.itemMenu.storeButton);
      vector.add(GameState.itemMenu.dropButton);
    } else if (slot == 5){
      // Upgrade is offered for templateIds 4 and 10, and for any id in MainItem.bonusTable. All other ids
      // get an empty list.
      if (templateId != 4 && templateId != 10) {
        boolean upgradable= false;
        if (MainItem.bonusTable != null)
          for (int i= 0; i < MainItem.bonusTable.length; i++) {
            if (templateId == MainItem.bonusTable[i]) {
              upgradable= true;
              break;
            }
          }
        if (!upgradable)
          return vector;
      }
      vector.add(GameState.upgradeMenu.upgradeButton);
    }
    return vector;
  }
  
  public final ObjectList getAltList(){
    // Returns null, not an empty list, unless the item is consumable or in category 3 or 7. In
    // those cases the list holds the skill table's action button when a skill table exists.
    if (!isConsumable())
      if (shopCategory != 3)
        if (shopCategory != 7)
          return null;
    ObjectList vector= new ObjectList();
    if (SkillTable.instance != null)
      vector.add(SkillTable.instance.actionButton);
    return vector;
  }
  
  /**
   * The slot is ignored; the list only ever holds Back.
   */
  public final ObjectList getOptions(byte slot){
    ObjectList vector= new ObjectList();
    vector.add(ActionMenu.backButton);
    return vector;
  }
  
  public final ObjectList getSocketList(){
    ObjectList vector= new ObjectList();
    vector.add(FriendMenu.addButton);
    vector.add(FriendMenu.blockButton);
    return vector;
  }

  public final void draw(GfxContext g, int x, int y, int size) {
    // The quantity is drawn after the superclass art, so it sits on top.
    super.draw(g, x, y, size);
    drawQuantity(g, x, y, size);
  }

  public final boolean isConsumable(){
    if (shopCategory == 2)
      return true;
    if (shopCategory == 4)
      return true;
    return false;
  }
}
