/*
 * Models one game item: its stat fields, an info panel kept as a list of ItemLabel lines, and how
 * it draws in an inventory cell. Text reaches the panel through addText, addAttribute and the
 * addEntry/insertEntry methods, and each of them recomputes panelHeight and overflow through
 * updateHeight. Drawing picks an icon by type, animates tall image strips in drawImage, and then
 * adds badge, flag, plus digits and overlay codes. The static state is shared by every item: the
 * attributes table filled by load, the caches, the digit renderers and expTable. The compare
 * builders put an item's attribute lines against those of the hero's item stored under the same
 * templateKey.
 */
package game3;

import java.io.DataInputStream;

public class Item {
  public static HashTable nameCache;
  public static HashTable iconCache;
  public static HashTable descCache;
  // id -> label text, filled on demand by getLabel
  public static HashTable labelCache;
  // Scroll offset when the info panel is taller than the screen.
  public int overflow = 0;
  public int rarity;
  public int grade;
  public int exp;
  public int power;
  public int durability;
  /**
   * Turned into a decimal string and used as the key into the hero's items map by buildCompare and
   * buildCompareAt.
   */
  public byte templateKey;
  /**
   * Only the first pass of sortItems reads this key; lower values move toward the front.
   */
  public byte sortKey = 0;
  public short kind;
  public short itemId = (short)-1;
  public short bonus;
  public short armor;
  /**
   * Defaults to 1, but the three- and four-argument constructors reset it to 0. drawSlot and
   * drawLevelCount draw it as the count, and addText adds a level line when the item is hidden but
   * this is above 1.
   */
  public short level = 1;
  public short attack;
  public short rangeMin, rangeMax;
  public short lookupId;
  public short speed;
  public short weight;
  public short extra = 0;
  /**
   * When above 0, drawCount shows "level/maxLevel" in place of a plain count.
   */
  public short maxLevel = 0;
  public byte frameIndex;
  public byte hitRate;

  public int quantity = 1;
  // Icon frame selector.
  public byte tier, plusLevel;
  public byte flags;
  public byte type;

  public byte sortOrder;
  /**
   * Each owned item (1 or above) widens attribute lines by 12. The compare builders accept only
   * items owned by the hero's playerId or with an id of 0 or below.
   */
  public byte ownerId;
  /**
   * Any positive value adds a fixed 22 to panelHeight, whatever the count.
   */
  public byte extraRows;
  /**
   * Only 0 to 2 pick a badge frame; -1 and any other value draw no badge.
   */
  public byte badge = -1;
  /**
   * Value 1 draws the flag image and widens attribute lines by 12.
   */
  public byte flagged;
  public byte color;
  // 1 = only the last digit of plusLevel is drawn
  public byte useMod;
  public byte spare;
  /**
   * Value 1 adds 14 to panelHeight.
   */
  public byte wide;
  public byte slot;
  public byte group;

  public byte subtype;
  /**
   * Shared table that ItemLabel and Attribute indexes point into; each entry supplies name, format
   * and color. It is replaced as a whole by load.
   */
  public static Attribute[] attributes;

  public String name;

  // Text lines of the info panel.
  public ObjectList entries = new ObjectList("MainItem.vecInfo");
  /**
   * Codes drawn as small animated corner marks by drawOverlays, alternating between the top-left
   * and bottom-right corners.
   */
  public short[] overlayCodes;
  public short[] codes;
  public String description;
  public String tooltip;
  public String displayName = "";
  public boolean isLocked = false;
  public boolean isSelected = false;

  public boolean isHidden = false;
  public boolean isVisible = true;

  /**
   * Wrap width for addText. addAttribute only ever widens it, so attribute lines added first make
   * later wrapped text wider.
   */
  public int panelWidth = 140;
  public int panelHeight = 40;
  public short price;
  public short extraValue = 0;
  /**
   * Built once by drawImage when the first loaded icon is a vertical strip; it stays null for
   * still icons.
   */
  private Sprite animation = null;
  private boolean animReady = false;
  public static ImageLoader sheet;
  /**
   * Bonus percentage per upgrade level, read by scaleExp; only levels 0 to 16 have an entry.
   */
  private static int[] expTable;
  private static DigitRenderer levelDigits;
  public static DigitRenderer countDigits;
  private static DigitRenderer plusDigits;
  public Marquee stats = new Marquee();
  /**
   * Tick of the last frame change, compared with Game.tick to pace the animation.
   */
  private int lastTick = 0;
  private int animFrame = 0;

  public static short[] kindIndex;
  public static short[] rankIndex;

  /**
   * Recreates the caches, the digit renderers and expTable, so statics dropped by clears can be
   * rebuilt. It leaves attributes and sheet untouched.
   */
  public static void cinitclone() {
    nameCache = new HashTable();
    iconCache = new HashTable();
    descCache = new HashTable();
    labelCache = new HashTable();
    levelDigits = new DigitRenderer();
    countDigits = new DigitRenderer();
    plusDigits = new DigitRenderer();
    expTable = new int[]{0, 10, 20, 30, 45, 60, 75, 90, 110, 130, 150, 150, 150, 150, 150, 150, 150};
  }

  static {
    Static.regClass(54);
    cinitclone();
  }

  public Item() {
  }

  /**
   * The third argument is stored in kind, and level is set to 0 in place of the default 1.
   */
  public Item(byte itemType, short itemId, short itemLevel, int qty) {
    this.type = itemType;
    this.itemId = itemId;
    this.kind = itemLevel;
    this.quantity = qty;
    this.level = 0;
  }

  public Item(byte itemType, short itemId, short itemKind) {
    this.type = itemType;
    this.itemId = itemId;
    this.kind = itemKind;
    this.level = 0;
  }

  public Item(byte itemType, short itemKind, short itemId, String itemName, byte slotId) {
    this.type = itemType;
    this.kind = itemKind;
    this.itemId = itemId;
    this.name = itemName;
    this.slot = slotId;
  }

  /**
   * With a plus level, displayName becomes the name plus "+N"; without one it copies name, which
   * this constructor leaves unset.
   */
  public Item(byte itemType, short itemKind, short itemId, short itemLevel, byte itemTier, byte plus) {
    this.type = itemType;
    this.kind = itemKind;
    this.itemId = itemId;
    this.level = itemLevel;
    this.tier = itemTier;
    this.plusLevel = plus;
    if (this.plusLevel > 0) {
      // name is not set by this constructor, so a null name is left out.
      this.displayName = new StringBuffer(this.name == null ? "" : this.name + " ").append("+").append(this.plusLevel).toString();
      return;
    }
    this.displayName = this.name;
  }

  /**
   * An empty string adds nothing, not even the level line. Otherwise the text is wrapped to
   * panelWidth, each wrapped line becomes an entry, and a "level: N" line is added after it when
   * the item is visible or its level is above 1.
   */
  public final void addText(String s) {
    if (s.length() == 0) {
      return;
    }
    String[] lines = Fonts.textWrapper.wrap(s, this.panelWidth);

    for (int i = 0; i < lines.length; ++i) {
      this.addEntry(lines[i], (byte) 0);
    }
    if (!this.isHidden || this.level > 1) {
      this.addEntry(new StringBuffer(String.valueOf(Strings.levelLabel)).append(": ").append(this.level).toString(), (byte) 0);
    }
  }

  /**
   * Scales value from sourceLevel to targetLevel through expTable and prefixes the attribute's
   * name. For example, with format 0, value 130 going from level 1 to level 4 shows 171.
   */
  public static String formatItemName(short index, int value, int targetLevel, int sourceLevel) {
    String name = new StringBuffer(String.valueOf(attributes[index].name)).append(" ").toString();
    int scaled = scaleExp(value, sourceLevel, targetLevel);
    String result = new StringBuffer(String.valueOf(name)).append(formatValue(scaled, attributes[index].format)).toString();
    return result;
  }

  /**
   * The width is measured from the text and then grows by the space of the flag, owner and plus
   * marks. Only a larger result raises panelWidth, so the panel fits its widest attribute line.
   */
  public final void addAttribute(short index, int value, byte textColor) {
    String label = new StringBuffer(String.valueOf(attributes[index].name)).append(" ").toString();
    String text = new StringBuffer(String.valueOf(label)).append(formatValue(value, attributes[index].format)).toString();
    int width = Fonts.defaultFont.stringWidth(text) + 4;
    if (this.flagged == 1) {
      width += 12;
    }
    if (this.ownerId >= 1) {
      width += 12;
    }
    if (this.plusLevel > 0) {
      width += 16;
    }
    if (width > this.panelWidth) {
      this.panelWidth = width;
    }
    byte lineColor = attributes[index].color;
    // Colors outside 0 to 8, such as -1, keep the attribute's own color.
    if (textColor >= 0 && textColor <= 8) {
      lineColor = textColor;
    }
    this.entries.add(new ItemLabel(index, value, lineColor, textColor));
    updateHeight();
  }

  public final void addEntry(String text, byte textColor) {
    this.entries.add(new ItemLabel(-1, 0, text, textColor, (byte) -1));
    updateHeight();
  }

  public void addEntry(String text, byte textColor, byte icon) {
    this.entries.add(new ItemLabel(-1, 0, text, textColor, icon));
    updateHeight();
  }

  public final void insertEntry(String text, byte textColor) {
    this.entries.insert(new ItemLabel(-1, 0, text, textColor, (byte) -1), 0);
    updateHeight();
  }

  /**
   * Height is one line per entry plus one more. For example, 5 entries at lineHeight 14 give 84,
   * plus 22 if extraRows is set. Anything above the screen height minus 1.5 bars is stored in
   * overflow for scrolling; otherwise overflow is reset to 0.
   */
  private void updateHeight() {
    this.panelHeight = (this.entries.size() + 1) * Game.lineHeight;
    if (this.extraRows > 0) {
      this.panelHeight += 22;
    }
    if (this.wide == 1) {
      this.panelHeight += 14;
    }
    if (this.panelHeight > Screen.height - Game.barHeight * 3 / 2) {
      this.overflow = this.panelHeight - (Screen.height - Game.barHeight * 3 / 2);
      return;
    }
    this.overflow = 0;
  }

  /**
   * Format 0 prints the plain number, 1 prints tenths as a percent (125 gives "12,5%"), and 10
   * prints tenths as seconds (125 gives "12,5s"). Any other format gives an empty string.
   */
  public static String formatValue(int value, byte format) {
    String text = "";
    if (format == 0) {
      text = new StringBuffer(String.valueOf(text)).append(value).toString();
    } else if (format == 1) {
      text = new StringBuffer(String.valueOf(text)).append(value / 10).append(",").append(MathUtil.abs(value) % 10).append("%").toString();
    } else if (format == 2) {
      // Format 2 is hundredths, and the fraction is zero-padded to two digits: 1205 gives "12,05%".
      text = new StringBuffer(String.valueOf(text)).append(value / 100).append(",").append(MathUtil.abs(value) % 100 < 10 ? "0" : "").append(MathUtil.abs(value) % 100).append("%").toString();
    } else if (format == 10) {
      text = new StringBuffer(String.valueOf(text)).append(value / 10).append(",").append(MathUtil.abs(value) % 10).append("s").toString();
    }

    return text;
  }

  // Draws the tier frame from the shared sheet, one 32px row per tier.
  public final void drawTierIcon(Graphics2 g, int x, int y, int size) {
    // Drawing is skipped when the tier's row would run past the bottom of the sheet.
    if ((this.tier << 5) + size <= ImageLoader.getHeight(sheet.id)) {
      // Tier 2, for example, reads the square at y = 64.
      g.drawRegion(sheet, 0, this.tier << 5, size, size, 0, x, y, 3);
    }
  }

  /**
   * Shows the animated loading icon until the image arrives, then draws overlays in mode 0;
   * drawIconWithOverlay is the same but uses mode 1.
   */
  public void drawIcon(Graphics2 g, int x, int y, int size) {
    Frame frame;
    if ((frame = getIcon()) != null && frame.image != null) {
      drawImage(g, frame, x, y);
    } else {
      Assets.loadingIcon.drawFrame(Game.tick % Assets.loadingIcon.frameCount, x, y, 0, 3, g);
    }
    drawOverlays(g, x, y, size, 0);
  }

  /**
   * In the maxLevel branch the count argument is ignored and the alert font marks items still
   * below maxLevel. Otherwise a count of 0 or 1 draws nothing.
   */
  private void drawCount(Graphics2 g, int x, int y, short count) {
    if (this.maxLevel > 0) {
      g.drawImage(Assets.countBackground, x + Screen.cellSize / 2 - 11, y + Screen.cellSize / 2 - 6, 3);
      Fonts font = Fonts.countFont;
      if (this.maxLevel > this.level) {
        font = Fonts.alertFont;
      }
      font.drawString(g, new StringBuffer(String.valueOf(this.level)).append("/").append(this.maxLevel).toString(),
          x + Screen.cellSize / 2 - 11, y + Screen.cellSize / 2 - 9 - 2, 2);
      return;
    }
    if (count > 1) {
      g.drawImage(Assets.countBackground, x + Screen.cellSize / 2 - 11, y + Screen.cellSize / 2 - 6, 3);
      Fonts.countFont.drawString(g, new StringBuffer().append(count).toString(), x + Screen.cellSize / 2 - 11,
          y + Screen.cellSize / 2 - 9 - 2, 2);
    }
  }

  /**
   * Passes level as the count, so a plain count is shown only for levels above 1.
   */
  public final void drawLevelCount(Graphics2 g, int x, int y, int size) {
    drawCount(g, x, y, this.level);
  }

  public final void drawIconWithOverlay(Graphics2 g, int x, int y, int size, int mode) {
    Frame frame;
    if ((frame = getIcon()) != null && frame.image != null) {
      drawImage(g, frame, x, y);
    } else {
      Assets.loadingIcon.drawFrame(Game.tick % Assets.loadingIcon.frameCount, x, y, 0, 3, g);
    }
    drawOverlays(g, x, y, size, 1);
  }

  /**
   * Draws only the icon and plus digits, using plusDigits, without badge, flag or overlay codes.
   */
  public final void drawIconWithPlus(Graphics2 g, int x, int y, int size, int mode) {
    Frame frame;
    if ((frame = getIcon()) != null && frame.image != null) {
      drawImage(g, frame, x, y);
    } else {
      Assets.loadingIcon.drawFrame(Game.tick % Assets.loadingIcon.frameCount, x, y, 0, 3, g);
    }
    if (this.plusLevel > 0) {
      plusDigits.draw(x, y, this.plusLevel, size - 4, g, 1, true);
    }
  }

  /**
   * Draws badge, flag, plus digits and overlay codes on top of an already drawn icon; mode is
   * handed to the level digit renderer.
   */
  public final void drawOverlays(Graphics2 g, int x, int y, int size, int mode) {
    if (this.badge > -1 && this.badge <= 2) {
      Assets.badgeSprite.drawFrame(this.badge, x - size / 2 + 2, y + size / 2 - 9, 0, 0, g);
    }
    if (this.flagged == 1) {
      g.drawImage(Assets.flagImage, x + size / 2 - 1 - 8, y - size / 2 + 2, 0);
    }
    if (this.plusLevel > 0) {
      int plus = this.plusLevel;
      // With useMod 1, +13 is drawn as 3.
      if (this.useMod == 1) {
        plus = this.plusLevel % 10;
      }
      levelDigits.draw(x, y, plus, size - 4, g, mode, true);
    }
    if (this.overlayCodes != null) {
      for (int i = 0; i < this.overlayCodes.length; i++) {
        // Default row: code 50 gives row 1. The branches below override it: 324 to 326 cycle rows
        // with the tick, 241 to 270 use groups of five (255 gives row 2), and 362 to 373 use row
        // 6.
        int frameRow = (this.overlayCodes[i] - 44) / 6;
        if (this.overlayCodes[i] >= 324 && this.overlayCodes[i] <= 326) {
          frameRow = Game.tick / 5 % 6;
        } else if (this.overlayCodes[i] >= 241 && this.overlayCodes[i] <= 270) {
          frameRow = (this.overlayCodes[i] - 241) / 5;
        } else if (this.overlayCodes[i] >= 368 && this.overlayCodes[i] <= 373 || this.overlayCodes[i] >= 362 && this.overlayCodes[i] <= 367) {
          frameRow = 6;
        }
        // Even overlays go to the top-left corner, odd ones to the bottom-right.
        int overlayX = x - size / 2 + 5 + i / 2 * 9;
        int overlayY = y - size / 2 + 5;
        if (i % 2 == 1) {
          overlayX = x + size / 2 - 5 - i / 2 * 9;
          overlayY = y + size / 2 - 5;
        }
        // The row is checked against overlaySprite's frame count even when overlayAltSprite draws
        // it. Each row holds two frames that alternate every 5 ticks.
        if (frameRow >= 0 && frameRow < Assets.overlaySprite.frameCount) {
          if (this.overlayCodes[i] >= 241 && this.overlayCodes[i] <= 270 || this.overlayCodes[i] >= 368 && this.overlayCodes[i] <= 373) {
            Assets.overlayAltSprite.drawFrame((frameRow << 1) + Game.tick / 5 % 2, overlayX, overlayY, 0, 3, g);
          } else {
            Assets.overlaySprite.drawFrame((frameRow << 1) + Game.tick / 5 % 2, overlayX, overlayY, 0, 3, g);
          }
        }
      }
    }
  }

  /**
   * Each handled type looks up itemId in its own icon table. Any other type returns null, so
   * callers show the loading icon.
   */
  public final Frame getSpriteForType() {
    Frame frame = null;
    if (this.type == 3) {
      frame = Icons.get(this.itemId, Icons.type3Table, (short) 3000);
    }
    if (this.type == 7) {
      frame = Icons.get(this.itemId, Icons.type7Table, (short) 6500);
    }
    if (this.type == 4) {
      frame = Icons.get(this.itemId, Icons.type4Table, (short) 2000);
    }
    if (this.type == 100) {
      frame = Icons.get(this.itemId, Icons.type100Table, (short) 9000);
    }
    if (this.type == 104) {
      frame = Icons.get(this.itemId, Icons.type104Table, (short) 4000);
    }
    if (this.type == 105) {
      frame = Icons.get(this.itemId, Icons.type105Table, (short) 20000);
    }
    return frame;
  }

  /**
   * Same as drawSlot, but the given count replaces level in the count badge.
   */
  public final void drawSlotWithCount(Graphics2 g, int x, int y, int size, int mode, byte fontId, short count) {
    drawSlotFull(g, x, y, size, 0, fontId, count, true);
  }

  public final void drawSlot(Graphics2 g, int x, int y, int size, int mode, byte fontId) {
    drawSlotFull(g, x, y, size, 0, fontId, this.level, true);
  }

  /**
   * Type 3 items show "Lv." with plusLevel in the given font in place of the count badge.
   */
  private void drawSlotFull(Graphics2 g, int x, int y, int size, int mode, byte fontId, short count, boolean flag) {
    Frame frame;
    if ((frame = getSpriteForType()) != null && frame.image != null) {
      drawImage(g, frame, x, y);
    } else {
      Assets.loadingIcon.drawFrame(Game.tick % Assets.loadingIcon.frameCount, x, y, 0, 3, g);
    }
    if (this.type == 3) {
      Assets.getFont(fontId).drawString(g, new StringBuffer("Lv.").append(this.plusLevel).toString(),
          x + Screen.cellSize / 2 - 2, y + Screen.cellSize / 2 - 9 - 2, 1);
    } else {
      drawCount(g, x, y, count);
    }
    drawOverlays(g, x, y, size, mode);
  }

  /**
   * The first call that gets a loaded image decides, once, whether this item animates; until then
   * animReady stays false and each call tries again. A 32x96 strip, for example, has 96/2 >= 32
   * and becomes three 32x32 frames, while a 32x32 image is drawn still.
   */
  public final void drawImage(Graphics2 g, Frame frame, int x, int y) {
    if (!this.animReady) {
      // A strip at least twice as tall as wide is treated as square animation frames.
      if (frame != null && frame.image != null) {
        int width = ImageLoader.getWidth(frame.image.id);
        int h;
        if ((h = ImageLoader.getHeight(frame.image.id)) / 2 >= width) {
          this.animation = new Sprite(frame.image, width, width);
        }

        this.animReady = true;
      }
    }
    if (animation != null) {
      int delay;
      // Frames advance after 3 ticks, but the last frame holds for 15 before looping to 0. Because
      // the tick difference is taken as an absolute value, a tick counter that goes backwards
      // still moves the animation.
      if (animFrame >= animation.frameCount - 1) {
        delay = 15;
      } else {
        delay = 3;
      }

      if (MathUtil.abs(Game.tick - lastTick) > delay) {
        ++animFrame;
        if (animFrame >= animation.frameCount) {
          animFrame = 0;
        }

        lastTick = Game.tick;
      }

      animation.drawFrame(animFrame > animation.frameCount - 1 ? 0 : animFrame, x, y, 0, 3, g);
      return;
    }
    g.drawImage(frame.image, x, y, 3);
  }

  /**
   * Default painting is the slot view with font 5.
   */
  public void paint(Graphics2 g, int x, int y, int size, int mode) {
    drawSlot(g, x, y, size, 0, (byte) 5);
  }

  public Frame getIcon() {
    return this.getSpriteForType();
  }

  /**
   * Casts every element to Item. After a removal, the index is stepped back so the element that
   * shifted into the freed slot is still checked.
   */
  public static void removeType(byte itemType, ObjectList list) {
    for (int i = 0; i < list.size(); ++i) {
      Item item;
      if ((item = (Item) list.get(i)).type == itemType) {
        list.remove(item);
        --i;
      }
    }
  }

  /**
   * Returns the first item matching both type and kind, or null.
   */
  public static Item findItem(byte itemType, short itemKind, ObjectList list) {
    for (int i = 0; i < list.size(); ++i) {
      Item item;
      if ((item = (Item) list.get(i)).type == itemType && item.kind == itemKind) {
        return item;
      }
    }

    return null;
  }

  public void reset() {
  }

  /**
   * The base item has no child list and returns null, so callers must handle null.
   */
  public ObjectList getChildren(byte mode) {
    return null;
  }

  /**
   * Builds a new list on every call, holding only the default action.
   */
  public ObjectList getMenuItems(byte mode) {
    ObjectList actions = new ObjectList();
    actions.add(ActionMenu.defaultAction);
    return actions;
  }

  public ObjectList getSellItems() {
    return null;
  }

  public ObjectList c_3() {
    return null;
  }

  public ObjectList getBuyItems() {
    return null;
  }

  /**
   * The list holds the trade window's inventory object as its single element, or nothing when no
   * trade window exists.
   */
  public static ObjectList getInventory() {
    ObjectList list = new ObjectList();
    if (TradeWindow.instance != null) {
      list.add(TradeWindow.instance.inventory);
    }

    return list;
  }

  /**
   * Returns the text "null" for a null attribute or an index past the end of the table.
   */
  public static String describeAttribute(Attribute attribute) {
    if (attribute != null && attribute.index < attributes.length) {
      return new StringBuffer(String.valueOf(attributes[attribute.index].name)).append(" ")
          .append(formatValue(attribute.value, attributes[attribute.index].format)).toString();
    }
    return "null";
  }

  /**
   * 1500 gives "1,5s"; hundredths and smaller are dropped, so 2050 gives "2,0s".
   */
  public static String formatTime(int millis) {
    return new StringBuffer(String.valueOf(millis / 1000)).append(",").append(millis % 1000 / 100).append("s").toString();
  }

  /**
   * Reads a short count, then one UTF string and two bytes per entry. With reset, a trailing short
   * is read as the new Network.version and recorded under the attribute data key.
   */
  public static void load(DataInputStream stream, boolean reset) {
    if (stream == null) {
      Network.getInstance().send((byte) 2);
      return;
    }

    try {
      short count;
      // attributes is replaced only once every entry is read. If reading fails, the old table is
      // kept and request 2 is sent, as for a null stream.
      Attribute[] table = new Attribute[count = stream.readShort()];

      for (int i = 0; i < count; ++i) {
        table[i] = new Attribute(stream.readUTF(), stream.readByte(), stream.readByte());
      }

      attributes = table;

      if (reset) {
        Network.version = stream.readShort();
        ResourceLoader.setVersion(Network.version, "VerdataAttri");
      }

      stream.close();
    } catch (Exception e) {
      Network.getInstance().send((byte) 2);
      return;
    }
  }

  // Orders by sortKey, then moves type-4 items forward by kind.
  public static ObjectList sortItems(ObjectList list) {
    int count = list.size();
    for (int i = 0; i < count - 1; i++) {
      int minIndex = i;
      for (int j = i + 1; j < count; j++) {
        if (((Item) list.get(j)).sortKey < ((Item) list.get(minIndex)).sortKey) {
          minIndex = j;
        }
      }
      if (minIndex != i) {
        swap(list, i, minIndex);
      }
    }

    for (int i = 0; i < count - 1; i++) {
      int minIndex = i;
      for (int j = i + 1; j < count; j++) {
        Item item;
        if ((item = (Item) list.get(j)).type == 4 && ((Item) list.get(j)).kind < ((Item) list.get(minIndex)).kind) {
          minIndex = j;
        }
      }
      if (minIndex != i) {
        swap(list, i, minIndex);
      }
    }

    return list;
  }

  /**
   * ObjectList.set takes the value first and the index second.
   */
  private static void swap(ObjectList list, int i, int j) {
    Object temp = list.get(j);
    list.set(list.get(i), j);
    list.set(temp, i);
  }

  /**
   * Only type 3 items take part. The result has one line per entry of item, in the same order:
   * attribute lines at LEVEL_MAX that match an equipped line by index show the difference, and all
   * other lines are blank. It is null when nothing is equipped under templateKey or item has no
   * entries.
   */
  public static ObjectList buildCompare(Item item) {
    ObjectList result = new ObjectList();
    if (item != null && (item.ownerId == ((Actor2) GameWorldScreen.hero).playerId || item.ownerId <= 0) && item.type == 3) {
      Item equipped;
      if ((equipped = (Item) ((Actor2) GameWorldScreen.hero).items.get(new StringBuffer().append(item.templateKey).toString())) != null) {

        for (int i = 0; i < item.entries.size(); ++i) {
          ItemLabel cgc = (ItemLabel) item.entries.get(i);

          boolean found = false;
          if (cgc.index >= 0 && cgc.level == ItemLabel.LEVEL_MAX) {
            for (int i1 = 0; i1 < equipped.entries.size(); ++i1) {
              ItemLabel cgc1 = (ItemLabel) equipped.entries.get(i1);
              // Stops at the first equipped line with the same attribute index.
              if (cgc.index == cgc1.index) {
                int eqp = cgc.amount - cgc1.amount;
                byte color = 6;
                String label = formatValue(eqp, attributes[cgc.index].format);
                // A gain or no change shows "+" in color 1 (120 against 100 gives "+20"), and a
                // loss shows color 6 (80 against 100 gives "-20").
                if (eqp >= 0) {
                  label = new StringBuffer("+").append(formatValue(eqp, attributes[cgc.index].format)).toString();
                  color = 1;
                }
                result.add(new ItemLabel(-1, eqp, label, color, (byte) -1));
                found = true;
                break;
              }
            }
          }

          if (!found) {
            result.add(new ItemLabel(-1, 0, "", (byte) 0, (byte) -1));
          }
        }
      }

      if (result.size() == 0) {
        result = null;
      }

      return result;
    } else {
      return null;
    }
  }

  /**
   * Works like buildCompare for any item type, but first rescales the item's amount from its
   * plusLevel to targetLevel; the equipped amount is left unscaled.
   */
  public static ObjectList buildCompareAt(Item item, int targetLevel) {
    ObjectList vector = new ObjectList();
    if (item != null && (item.ownerId == ((Actor2) GameWorldScreen.hero).playerId || item.ownerId <= 0)) {
      Item equipped;
      if ((equipped = (Item) ((Actor2) GameWorldScreen.hero).items.get(new StringBuffer().append(item.templateKey).toString())) != null) {

        for (int j = 0; j < item.entries.size(); ++j) {
          ItemLabel cgc = (ItemLabel) item.entries.get(j);

          boolean found = false;
          if (cgc.index >= 0 && cgc.level == ItemLabel.LEVEL_MAX) {
            for (int i = 0; i < equipped.entries.size(); ++i) {
              ItemLabel eqp = (ItemLabel) equipped.entries.get(i);

              if (cgc.index == eqp.index) {
                int diff = scaleExp(cgc.amount, item.plusLevel, targetLevel) - eqp.amount;
                byte color = 6;
                String label = formatValue(diff, attributes[cgc.index].format);
                if (diff >= 0) {
                  label = new StringBuffer("+").append(formatValue(diff, attributes[cgc.index].format)).toString();
                  color = 1;
                }
                vector.add(new ItemLabel(-1, diff, label, color, (byte) -1));
                found = true;
                break;
              }
            }
          }

          if (!found) {
            vector.add(new ItemLabel(-1, 0, "", (byte) 0, (byte) -1));
          }
        }
      }

      if (vector.size() == 0) {
        vector = null;
      }

      return vector;
    } else {
      return null;
    }
  }

  // Rescales a value from one upgrade level's bonus percentage to another's.
  private static int scaleExp(int value, int fromLevel, int toLevel) {
    if (toLevel == fromLevel) {
      return value;
    }
    int base;
    return (base = value * 100 / (expTable[fromLevel] + 100)) + base * expTable[toLevel] / 100;
  }

  public boolean isEquippable() {
    return false;
  }

  /**
   * Sets exp and the Marquee together so they match.
   */
  public void setExp(int value) {
    this.exp = value;
    this.stats.set(value);
  }

  /**
   * On the first lookup an empty placeholder is cached and one request is sent, so later calls do
   * not send it again. While the label is still empty, every call adds the slot to Slot.pending.
   */
  public static String getLabel(Slot slot) {
    String label;
    if ((label = (String) labelCache.get(new StringBuffer().append(slot.id).toString())) == null) {
      labelCache.put(new StringBuffer().append(slot.id).toString(), "");
      Network.getInstance().requestLabel((byte) 96, slot.id);
      label = "";
    }
    if (label.length() == 0) {
      Slot.pending.add(slot);
    }
    return label;
  }

  // Returns false while the description is still being requested.
  public final boolean loadDescription(short id) {
    // A description already held skips the lookup. Every call that returns true appends the text
    // and level line again.
    if (this.description == null || this.description.length() == 0) {
      this.lookupId = id;
      short key = this.lookupId;
      String cached;
      String text;
      // An empty placeholder marks the id as requested, so only the first call for it goes to the
      // network.
      if ((cached = (String) ItemText.descriptions.get(new StringBuffer().append(key).toString())) == null) {
        ItemText.descriptions.put(new StringBuffer().append(key).toString(), "");
        Network.getInstance().requestDescription(key);
        text = "";
      } else {
        text = cached;
      }
      this.description = text;
      if (this.description.length() == 0) {
        return false;
      }
    }
    addText(this.description);
    return true;
  }

  /**
   * Drops all static state. cinitclone brings back the caches, renderers and expTable, but
   * attributes and sheet stay null until they are loaded or set again.
   */
  public static void clears() {
    attributes = null;
    nameCache = null;
    iconCache = null;
    descCache = null;
    labelCache = null;
    sheet = null;
    levelDigits = null;
    countDigits = null;
    plusDigits = null;
    kindIndex = null;
    rankIndex = null;
    expTable = null;
  }

}
