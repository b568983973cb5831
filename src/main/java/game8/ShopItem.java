package game8;

public final class ShopItem extends MainItem {
  public ShopItem(byte index, String name, byte category, byte level, int price, short spriteId, byte count) {
    templateId= index;
    this.baseName= name;
    this.category= category;
    this.itemId= level;
    this.price= price;
    this.spriteId= spriteId;
    this.count= count;
    // upgradeLevel is never assigned in this constructor, so it holds whatever the superclass set.
    if (enhance > 0) {
      label= new StringBuffer(String.valueOf(name)).append(" +").append(enhance).toString();
    } else {
      label= name;
    }
    // A category outside the name table falls back to the generic label.
    if (this.category >= 0 && this.category < Strings.categoryNames.length) {
      categoryName= Strings.categoryNames[this.category];
    } else {
      categoryName= Strings.otherCategory;
    }
  }

  public ShopItem(byte magical, byte index, String name, byte category, byte level, short iconRef, int price, short spriteId, byte count){
    // kind 7 marks this second constructor's items, which start with a quantity of 1.
    kind= 7;
    templateId= index;
    this.baseName= name;
    this.category= category;
    this.itemId= level;
    this.iconRef= iconRef;
    this.price= price;
    this.spriteId= spriteId;
    this.count= count;
    quantity= 1;
    if (enhance > 0) {
      label= new StringBuffer(String.valueOf(name)).append(" +").append(enhance).toString();
    } else {
      label= name;
    }
  }
  
  public final IconRef getSprite(){
    return Resources.load(itemId, Resources.itemSet, (short)6500);
  }
  
  public final ObjectList buildOptions(byte slot){
    ObjectList vector= new ObjectList();
    if (slot == 0) {
      vector.add(GameState.itemMenu.useButton);
    } else if (slot == 1) {
      vector.add(GameState.itemMenu.equipButton);
    } else if (slot == 2) {
      vector.add(GameState.itemMenu.storeButton);
      vector.add(GameState.itemMenu.dropButton);
    } else if (slot == 5){
      // Upgrade is offered for templateIds 4 and 10, and for any id in specialIds. All other ids
      // get an empty list.
      if (templateId != 4 && templateId != 10) {
        boolean bool= false;
        if (MainItem.bonusTable != null)
          for (int i= 0; i < MainItem.bonusTable.length; i++) {
            if (templateId == MainItem.bonusTable[i]) {
              bool= true;
              break;
            }
          }
        if (!bool)
          return vector;
      }
      vector.add(GameState.upgradeMenu.upgradeButton);
    }
    return vector;
  }
  
  public final ObjectList getExtraOptions(){
    // Only consumables (categories 2 and 4) and categories 3 and 7 get extra options; the rest
    // return null, not an empty list.
    if (!isConsumable())
      if (category != 3)
        if (category != 7)
          return null;
    ObjectList vector= new ObjectList();
    if (SkillTable.active != null)
      vector.add(SkillTable.active.learnButton);
    return vector;
  }
  
  public final ObjectList getDropOptions(byte slot){
    ObjectList vector= new ObjectList();
    vector.add(ActionMenu.actionButton);
    return vector;
  }
  
  public final ObjectList getUseOptions(){
    ObjectList vector= new ObjectList();
    vector.add(FriendMenu.profileButton);
    vector.add(FriendMenu.messageButton);
    return vector;
  }

  public final void draw(GfxContext g, int x, int y, int size) {
    super.draw(g, x, y, size);
    drawQuantity(g, x, y, size);
  }

  public final boolean isConsumable(){
    if (category == 2)
      return true;
    if (category == 4)
      return true;
    return false;
  }
}
