/*
 * An equipment item with combat stats and a list of attribute entries, built in two steps: the
 * constructor sets identity, name, price and weight, and setStats fills in the stats afterwards.
 * buildTooltip turns the stats and attributes into info lines for a given width, folding some
 * attribute types into combined sentences. Static helpers load icons by id, falling back to a
 * loading sprite, and find items in Player.skillList.
 */
package game.ui;

public final class EquipItem
  extends GameItem
{
  public short itemId2;
  public short price2;
  public byte stackCount = 0;
  public byte kind;
  public byte tier;
  public byte quality;
  public byte reinforce;
  public short weight;
  public short attack;
  private short defense;
  public short speed;
  public int bonus;
  /**
   * InventoryEntry values read by buildTooltip; types 28 to 31 and 64 to 65 are folded into
   * combined lines, and all others go through addAttribute.
   */
  public ObjectList attributes;
  private int baseValue;

  public static byte cachedLimit;
  private static Anchor2 sharedPool;
  
  /**
   * Only identity, price and weight are set here, and reqLevel starts at 0 until setStats is
   * called. Kind 4 sorts with kind 1. A name wider than 120 pixels widens wrapWidth to the text
   * width plus 8, so 130 gives 138.
   */
  public EquipItem
  (
    short itemId2, 
    short itemId, 
    short subId, 
    byte kind,
    byte tier, 
    String name, 
    short price2, 
    short weight, 
    short extra 
  )
  {
    this.attributes = new ObjectList("Skill_Info.vecAtt");
    baseValue = 0;
    this.itemId2 = itemId2;
    this.itemId = itemId;
    this.subId = subId;
    this.kind = kind;
    this.tier = tier;
    this.name = name;
    this.weight = weight;
    this.price2 = price2;
    
    reqLevel = 0;
    sortOrder = kind;
    if (sortOrder == 4) {
      sortOrder = 1;
    }
    int width2;
    if ((width2 = Fonts.TextRenderer.stringWidth(name)) > 120) {
      wrapWidth = (width2 + 8);
    }
    if (reqLevel > 0) {
      if (reqLevel == 20) {
        displayName = (name + " + " + Strings.maxLevelSuffix);
      } else {
        displayName = (name + " +" + plusLevel);
      }
    } else {
      displayName = name;
    }
    // The price is registered through a new Anchor2, and the static reference is cleared at once,
    // so sharedPool holds nothing between constructions.
    Anchor2.register((sharedPool = new Anchor2()).setPrice(this.price2));
    sharedPool = null;
  }
  

  /**
   * The first argument becomes reinforce, and description and reqLevel are replaced, so later
   * tooltips, targets and lock overlays use these values.
   */
  public final void setStats
  (
    byte extra, 
    short defense, 
    int baseValue, 
    short attack, 
    int bonus, 
    byte unused4, 
    String description, 
    byte reqLevel, 
    short speed, 
    byte quality
  )
  {
    reinforce = extra;
    this.defense = defense;
    this.baseValue = baseValue;
    this.attack = attack;
    this.bonus = bonus;
    this.description = description;
    this.reqLevel = reqLevel;
    this.speed = speed;
    this.quality = quality;
  }
  
  /**
   * Rebuilds infoList from scratch, so repeated calls don't duplicate lines. Kinds 3 and 6 skip
   * the stat block, and kind 2 shows kind and tier names instead of the base value. Defense
   * appears only when reinforce is above 1, and bonus is formatted as a time.
   */
  public final void buildTooltip(int width)
  {
    super.infoList.removeAllElements();
    String[] arrayOfString = Fonts.TextRenderer.wrapText(description, width);
    for (int i = 0; i < arrayOfString.length; i++) {
      addInfoLine(arrayOfString[i], (byte)0);
    }
    if ((auxAttr > 0) || (rarity > 0)) {
      addInfoLine(Strings.auxAttrLabel + "" + auxAttr + " + " + rarity + "%", (byte)5);
    }
    if (kind == 2) {
      addInfoLine(Strings.kindLabel + ": " + Strings.kindNames[kind], (byte)0);
      addInfoLine(Strings.tierLabel + ": " + Strings.tierNames[tier], (byte)0);
    }
    if ((kind != 3) && (kind != 6))
    {
      if (kind != 2) {
        addInfoLine(Strings.baseValueLabel + ": " + baseValue, (byte)0);
      }
      addInfoLine(Strings.attackLabel + ": " + attack, (byte)0);
      addInfoLine(Strings.reinforceLabel + ": " + reinforce, (byte)0);
      if (reinforce > 1) {
        addInfoLine(Strings.defenseLabel + ": " + defense, (byte)0);
      }
      addInfoLine(Strings.bonusLabel + ": " + GameItem.formatTime(bonus), (byte)0);
    }
    // j, k, m, n and i1 hold the values of attribute types 65, 30, 29, 28 and 64; 0 means the type
    // is absent, and a later duplicate of a type overwrites an earlier one.
    int j = 0;
    int k = 0;
    int m = 0;
    int n = 0;
    int i1 = 0;
    // attribute types 28-31 and 64-65 are collected and shown as combined lines below
    for (int i2 = 0; i2 < attributes.size(); i2++)
    {
      InventoryEntry localF1;
      if (
        ((localF1 = (InventoryEntry)attributes
          .elementAt(i2)).type >= 28) && 
        (localF1.type < 32))
      {
        if (localF1.type == 28) {
          n = localF1.value;
        } else if (localF1.type == 29) {
          m = localF1.value;
        } else if (localF1.type == 30) {
          k = localF1.value;
        }
      }
      else if ((localF1.type >= 64) && (localF1.type <= 65))
      {
        if (localF1.type == 64) {
          i1 = localF1.value;
        } else if (localF1.type == 65) {
          j = localF1.value;
        }
      }
      else {
        addAttribute(localF1.type, localF1.value, localF1.extra);
      }
    }
    // The effect sentence needs type 30 above 0. Type 28 picks the name from Strings.attrNames,
    // and an index outside that array prints the literal text "null".
    if (k > 0)
    {
      String str = "null";
      if ((n >= 0) && (n < Strings.attrNames.length)) {
        str = Strings.attrNames[n];
      }
      String str2;
      arrayOfString = Fonts.TextRenderer.wrapText(str2 = GameItem.formatNumber(m, (byte)1) + " " + Strings.effectTargetText + " " + str + " " + Strings.effectAmountText + " " + GameItem.formatNumber(k, (byte)10), width);
      for (int i3 = 0; i3 < arrayOfString.length; i3++) {
        addInfoLine(arrayOfString[i3], (byte)0);
      }
    }
    // The range sentence needs type 64 above 0 and prints type 65's value before it.
    if (i1 > 0)
    {
      String str3;
      arrayOfString = Fonts.TextRenderer.wrapText(str3 = GameItem.formatNumber(j, (byte)1) + " " + Strings.effectRangeText + " " + GameItem.formatNumber(i1, (byte)1), width);
      for (int i4 = 0; i4 < arrayOfString.length; i4++) {
        addInfoLine(arrayOfString[i4], (byte)0);
      }
    }
  }
  
  /**
   * Any exception from the tile table is printed and turned into a null result, which callers
   * treat like an icon that is not yet loaded.
   */
  public static ImageHolder loadIcon(short itemId)
  {
    ImageHolder localIh = null;
    try
    {
      localIh = TileTable.loadImage(itemId, TileTable.itemIcons, (short)4000);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return localIh;
  }
  
  /**
   * Returns a new list on each call; it holds SkillMenu.confirm only for kinds 1, 2 and 4 with a
   * non-negative reqLevel, and is empty otherwise.
   */
  public final ObjectList getTargets()
  {
    ObjectList localVec = new ObjectList();
    if ((reqLevel >= 0) && ((kind == 1) || (kind == 2) || (kind == 4))) {
      localVec.addElement(SkillMenu.confirm);
    }
    return localVec;
  }
  
  /**
   * Draws the icon for subId centred at x, y; while the image is missing, it draws the
   * loading-sprite frame chosen by GameState.tick instead.
   */
  public final void drawIcon(ScreenCanvas graphics, int x, int y)
  {
    ImageHolder localIh = null;
    if (((localIh = loadIcon(subId)) != null) && (localIh.image != null))
    {
      graphics.drawImage(localIh.image, x, y, 3);
      // overlay when the level requirement is above the player's level
      if (reqLevel > GameScreen.gameState.level)
      {
        graphics.drawImageRegion(
          BasePacketHandler.lockImage, 0, 0, 20, 20, 0, x, y, 3);
      }
    }
    else
    {
      BasePacketHandler.loadingSprite.drawFrame(
        GameState.tick % BasePacketHandler.loadingSprite.frameCount, x, y, 0, 3, graphics);
    }
    // auxAttr selects frame auxAttr - 1, so 1 draws frame 0; values beyond the sprite's frame
    // count draw no badge.
    if ((auxAttr > 0) && (auxAttr - 1 < BasePacketHandler.auxAttrSprite.frameCount)) {
      BasePacketHandler.auxAttrSprite.drawFrame(auxAttr - 1, x, y, 0, 3, graphics);
    }
  }
  
  /**
   * Works like drawIcon for any id, without the lock overlay, with power choosing the badge frame.
   */
  public static void drawIconAt(
    ScreenCanvas graphics, int x, int y, short itemId2, byte power)
  {
    ImageHolder localIh = null;
    if (((localIh = loadIcon(itemId2)) != null) && (localIh.image != null)) {
      graphics.drawImage(localIh.image, x, y, 3);
    } else {
      BasePacketHandler.loadingSprite.drawFrame(
        GameState.tick % BasePacketHandler.loadingSprite.frameCount, x, y, 0, 3, graphics);
    }
    if ((power > 0) && (power - 1 < BasePacketHandler.auxAttrSprite.frameCount)) {
      BasePacketHandler.auxAttrSprite.drawFrame(power - 1, x, y, 0, 3, graphics);
    }
  }
  
  /**
   * Returns the first element of Player.skillList whose itemId matches. An element that is not an
   * EquipItem throws ClassCastException, which ends the search with null, the same result as no
   * match.
   */
  public static EquipItem findById(short itemId)
  {
    try
    {
      for (int i = 0; i < Player.skillList.size(); i++)
      {
        EquipItem gi2;
        if ((gi2 = (EquipItem)Player.skillList.elementAt(i)).itemId == itemId) {
          return gi2;
        }
      }
    }
    catch (Exception localException) {}
    return null;
  }
  
  /**
   * Any kind other than 1, 2, 3, 4 and 6 gives an empty string.
   */
  public final String getTypeName()
  {
    switch (kind)
    {
    case 1: 
      return Strings.kindOneName;
    case 2: 
      return Strings.kindTwoName;
    case 3: 
      return Strings.kindThreeName;
    case 4: 
      return Strings.kindFourName;
    case 6: 
      return Strings.kindSixName;
    }
    return "";
  }
  
  /**
   * Run by the static block when the class loads, setting cachedLimit to 25; clears() sets it back
   * to 0.
   */
  public static void cinitclone()
  {
    cachedLimit = 25;
  }

  static { Static.regClass(58); cinitclone();}

    public static void clears()
    {
        cachedLimit = 0;
        sharedPool = null;
    }

}
