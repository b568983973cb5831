/*
 * Item holds one item's display data and builds its tooltip as a list of Tooltip lines in effects.
 * Each added line runs updateLayout to recompute height and scrollOffset, and stat lines can also
 * widen width. Drawing methods pick an icon from ImageCache by kind and draw it, animating images
 * that are at least twice as tall as they are wide. They then overlay the corner icon, badge,
 * plus-level digits and effect icons. Static tables (itemTypes from a stream, levelScale and the
 * text caches) are shared by every item; clears() nulls them, so initStatics must run again before
 * reuse.
 */
package game7;

import java.io.DataInputStream;

// Item: 物品、装备与造型等可显示数据对象。
public class Item {
   static {
      Static.regClass(54);
      // Runs once at class load, so the caches, digit renderers and levelScale exist before any
      // instance method or static helper uses them.
      initStatics();
   }

   public static void initStatics() {
      typeCache = new HashTable();
      nameCache = new HashTable();
      effectCache = new HashTable();
      descCache = new HashTable();
      plusDigits = new DigitRenderer();
      countDigits = new DigitRenderer();
      levelDigits = new DigitRenderer();
      // Bonus percent per plus level 0..16; index 0 stays 0, so level 0 is the unscaled base
      // value, and levels 10 to 16 all share 150. scaleLevel indexes it directly, so a level
      // outside 0..16 throws.
      int[] tmp = new int[17];
      tmp[1] = 10;
      tmp[2] = 20;
      tmp[3] = 30;
      tmp[4] = 45;
      tmp[5] = 60;
      tmp[6] = 75;
      tmp[7] = 90;
      tmp[8] = 110;
      tmp[9] = 130;
      tmp[10] = 150;
      tmp[11] = 150;
      tmp[12] = 150;
      tmp[13] = 150;
      tmp[14] = 150;
      tmp[15] = 150;
      tmp[16] = 150;
      levelScale = tmp;
   }

   public boolean consumable = false;
   public boolean selected = false;
   public boolean hideStackLine = false;
   public boolean visible = true;
   public static ItemStat[] itemTypes;
   public static ImageLoader iconSheet;
   private static DigitRenderer plusDigits;
   public static DigitRenderer countDigits;
   private static DigitRenderer levelDigits;
   public static short[] reserveIdsA;
   public static short[] reserveIdsB;
   /**
    * Stays -1 unless a constructor sets it; getEffectBase passes it to ImageCache as the icon key.
    */
   public short iconId = -1;
   public int level = 1;
   public short typeId;
   /**
    * Starts at 1, but the two shortest constructors reset it to 0.
    */
   public short stack = 1;
   /**
    * When above 0, drawCount shows "stack/maxStack" in place of the bare count, in the warning
    * font while stack is below it.
    */
   public short maxStack = 0;
   private TileSheet animSheet = null;
   public int price;
   public int sellPrice;
   public int position;
   public int durability;
   public int expiry;
   public Marquee marquee = new Marquee();
   public short attackBonus;
   public short defenseBonus;
   public short magicBonus;
   public short requirement;
   public short minLevel;
   public short agility;
   public short range;
   /**
    * Minimum tooltip width and the wrap width for addDescription; addStatLine can only enlarge it.
    */
   public int width = 140;
   public int height = 40;
   public byte quality;
   /**
    * Shown as digits on the icon, adds 16 px to stat line width, and is used as the from-level
    * index into levelScale.
    */
   public byte plusLevel;
   public byte tier;
   public byte hasExtraLine;
   /**
    * Any value above 0 adds 22 px to the tooltip height in updateLayout.
    */
   public byte extraFlag;
   public byte rank;
   /**
    * Primary key of the first pass in sortItems, smallest first.
    */
   public byte sortKey = 0;
   /**
    * Only the value 1 adds 14 px to the tooltip height.
    */
   public byte typeFlag;
   /**
    * With value 1, decorate shows only the last digit of plusLevel, so 12 is drawn as 2.
    */
   public byte displayMode;
   public byte hasSpecial;
   public byte slot;
   /**
    * Selects which ImageCache type getEffectBase loads from; drawFull also treats kind 3
    * specially.
    */
   public byte kind;
   public byte flagsB;

   public Item() {
   }

   /**
    * Stack is set to 0 here, so drawCount shows no count until the stack is changed.
    */
   public Item(byte kind, short iconId, short typeId) {
      this.kind = kind;
      this.iconId = iconId;
      this.typeId = typeId;
      this.stack = 0;
   }

   public Item(byte kind, short iconId, short typeId, int level) {
      this.kind = kind;
      this.iconId = iconId;
      this.typeId = typeId;
      this.level = level;
      this.stack = 0;
   }

   /**
    * Stack keeps its default of 1 and displayName stays empty here.
    */
   public Item(byte kind, short typeId, short iconId, String baseName, byte group) {
      this.kind = kind;
      this.typeId = typeId;
      this.iconId = iconId;
      this.baseName = baseName;
      this.group = group;
   }

   public Item(byte kind, short typeId, short iconId, short stack, byte tier, byte plusLevel) {
      this.kind = kind;
      this.typeId = typeId;
      this.iconId = iconId;
      this.stack = stack;
      this.tier = tier;
      this.plusLevel = plusLevel;
      if(this.plusLevel > 0) {
         // baseName has not been set by this constructor yet, so a null name is left out;
         // displayName is not rebuilt later.
         this.displayName = (this.baseName == null ? "" : this.baseName + " ") + "+" + this.plusLevel;
      } else {
         this.displayName = this.baseName;
      }

   }

   public String baseName;
   public String displayName = "";
   public short rarity;
   /**
    * Tooltip lines in display order; its size sets the tooltip height.
    */
   public ObjectList effects = new ObjectList("MainItem.vecInfo");
   public byte group;
   public byte flagsA;
   public byte slotGroup;
   public byte sourceId;
   public String description;
   public String notes;
   public short[] effectIds;
   public short[] extraIds;
   public byte hasBadge;
   /**
    * -1 means no corner icon; only values 0 to 2 are drawn by decorate.
    */
   public byte cornerIcon = -1;
   /**
    * A value of 1 or more adds 12 px to stat line width; buildUpgradeInfo compares it with the
    * player's id.
    */
   public byte ownerId;
   public static HashTable typeCache;
   public static HashTable nameCache;
   public static HashTable effectCache;
   public static HashTable descCache;
   public short partId;
   public short spare = 0;
   /**
    * Set once the icon image has been inspected, so the animation decision is made a single time
    * per instance.
    */
   private boolean animLoaded = false;
   public int scrollOffset = 0;
   /**
    * frameTick value at the last frame advance in drawIcon.
    */
   private int animTime = 0;
   private int animIndex = 0;
   private static int[] levelScale;

   /**
    * Empty text adds nothing, not even the stack line. Otherwise each wrapped line becomes an
    * uncoloured tooltip line, and every addLine call relayouts.
    */
   public final void addDescription(String text) {
      if(text.length() != 0) {
         String[] lines = Fonts.wrapper.wrap(text, this.width);

         for(int i = 0; i < lines.length; ++i) {
            this.addLine(lines[i], (byte)0);
         }

         // The stack line is shown unless hideStackLine is set and the stack is 1 or less.
         if(!this.hideStackLine || this.stack > 1) {
            this.addLine(Strings.stackLabel + ": " + this.stack, (byte)0);
         }

      }
   }

   /**
    * Rescales value from fromLevel to toLevel and formats it after the stat name. For example,
    * value 260 from level 5 to level 8 becomes 340 (see scaleLevel).
    */
   public static String describeItem(short statId, int value, int toLevel, int fromLevel) {
      String text = itemTypes[statId].name + " ";
      int scaled = scaleLevel(value, fromLevel, toLevel);
      text += formatValue(scaled, itemTypes[statId].format);
      return text;
   }

   /**
    * Width is the text width plus 4, plus 12 for a badge, 12 for an owner and 16 for a plus level.
    * For a 120 px text with a badge and plus level, 120+4+12+16 = 152 > 140, so width becomes 152.
    */
   public final void addStatLine(short statId, int value, byte color) {
      String text = itemTypes[statId].name + " ";
      text += formatValue(value, itemTypes[statId].format);
      int lineWidth = Fonts.tooltipFont.width(text) + 4;
      if(this.hasBadge == 1) {
         lineWidth += 12;
      }

      if(this.ownerId >= 1) {
         lineWidth += 12;
      }

      if(this.plusLevel > 0) {
         lineWidth += 16;
      }

      if(lineWidth > this.width) {
         this.width = lineWidth;
      }

      byte statKind = itemTypes[statId].kind;
      // A colour from 0 to 8 replaces the stat type's own kind; any other colour keeps the kind
      // from itemTypes.
      if(color >= 0 && color <= 8) {
         statKind = color;
      }

      this.effects.add(new Tooltip(statId, value, statKind, color));
      this.updateLayout();
   }

   /**
    * Index -1 marks a plain text line with no stat behind it; buildUpgradeInfo skips such lines.
    */
   public final void addLine(String text, byte color) {
      this.effects.add(new Tooltip(-1, 0, text, color, (byte)-1));
      this.updateLayout();
   }

   public void addLine(String text, byte color, byte extra) {
      this.effects.add(new Tooltip(-1, 0, text, color, extra));
      this.updateLayout();
   }

   /**
    * Puts the line at the top of the tooltip, ahead of all lines already added.
    */
   public final void insertLine(String text, byte color) {
      this.effects.insert(new Tooltip(-1, 0, text, color, (byte)-1), 0);
      this.updateLayout();
   }

   /**
    * Height is one line more than the line count, times lineHeight, plus any extras. For example,
    * 10 lines at lineHeight 14 give 154; with screenHeight 160 and padding 20 the limit is 130, so
    * scrollOffset is 24.
    */
   private void updateLayout() {
      this.height = (this.effects.size() + 1) * GameState.lineHeight;
      if(this.extraFlag > 0) {
         this.height += 22;
      }

      if(this.typeFlag == 1) {
         this.height += 14;
      }

      // Limit is the screen height minus one and a half paddings; a tooltip within it needs no
      // scrolling.
      if(this.height > BaseScreen.screenHeight - GameState.padding * 3 / 2) {
         this.scrollOffset = this.height - (BaseScreen.screenHeight - GameState.padding * 3 / 2);
      } else {
         this.scrollOffset = 0;
      }

   }

   /**
    * Format 0 prints the plain integer, and any format not handled below returns an empty string.
    */
   public static String formatValue(int value, byte format) {
      String text = "";
      if(format == 0) {
         text = text + value;
      } else if(format == 1) {
         // Prints value/10 with one decimal digit after a comma and a percent sign, e.g. 125 ->
         // "12,5%". The remainder goes through abs so the negative digit is dropped. A value of -5
         // prints "-0,5%"; the sign is added when value/10 is 0.
         text = text + (value < 0 && value > -10 ? "-" : "") + value / 10 + "," + MathUtil.abs(value) % 10 + "%";
      } else if(format == 2) {
         // Two-digit scale with a zero-padded remainder: 1205 -> "12,05%" while 1250 ->
         // "12,50%".
         int rest = MathUtil.abs(value) % 100;
         text = text + (value < 0 && value > -100 ? "-" : "") + value / 100 + "," + (rest < 10 ? "0" : "") + rest + "%";
      } else if(format == 10) {
         // Same rule as format 1 but with a seconds suffix, so 37 prints "3,7s".
         text = text + (value < 0 && value > -10 ? "-" : "") + value / 10 + "," + MathUtil.abs(value) % 10 + "s";
      }

      return text;
   }

   /**
    * Each tier is a 32 px row of iconSheet (tier << 5), so tier 2 starts at y 64. The row is
    * skipped when it would run past the sheet's height.
    */
   public final void drawTier(Painter g, int x, int y, int size) {
      if((this.tier << 5) + size <= ImageLoader.getHeight(iconSheet.imageId)) {
         g.drawRegion(iconSheet, 0, this.tier << 5, size, size, 0, x, y, 3);
      }

   }

   /**
    * Without a loaded icon image, an empty-slot tile is drawn, cycling with frameTick modulo the
    * tile count.
    */
   public void draw(Painter g, int x, int y, int size) {
      IconRef icon;
      if((icon = this.getIcon()) != null && icon.image != null) {
         this.drawIcon(g, icon, x, y);
      } else {
         Draw.emptySlots.drawTile(GameState.frameTick % Draw.emptySlots.count, x, y, 0, 3, g);
      }

      this.decorate(g, x, y, size, 0);
   }

   /**
    * Badge and text are placed relative to the cell centre. A positive maxStack takes precedence
    * over count, and a count of 1 or less draws nothing.
    */
   private void drawCount(Painter g, int x, int y, short count) {
      if(this.maxStack > 0) {
         g.drawImage(Draw.stackBadge, x + BaseScreen.cellSize / 2 - 11, y + BaseScreen.cellSize / 2 - 6, 3);
         Fonts font = Fonts.normalFont;
         if(this.maxStack > this.stack) {
            font = Fonts.warnFont;
         }

         font.drawText(g, this.stack + "/" + this.maxStack, x + BaseScreen.cellSize / 2 - 11, y + BaseScreen.cellSize / 2 - 9 - 2, 2);
      } else if(count > 1) {
         // Shows the count passed in, which drawFull can supply independently of stack.
         g.drawImage(Draw.stackBadge, x + BaseScreen.cellSize / 2 - 11, y + BaseScreen.cellSize / 2 - 6, 3);
         Fonts.normalFont.drawText(g, "" + count, x + BaseScreen.cellSize / 2 - 11, y + BaseScreen.cellSize / 2 - 9 - 2, 2);
      }

   }

   /**
    * Draws only the count badge, not the icon.
    */
   public final void drawStack(Painter g, int x, int y, int size) {
      this.drawCount(g, x, y, this.stack);
   }

   /**
    * Same as draw except that decorate runs with mode 1, which is passed on to the plus-level
    * digits.
    */
   public final void drawTierWithLabel(Painter g, int x, int y, int size, int mode) {
      IconRef icon;
      if((icon = this.getIcon()) != null && icon.image != null) {
         this.drawIcon(g, icon, x, y);
      } else {
         Draw.emptySlots.drawTile(GameState.frameTick % Draw.emptySlots.count, x, y, 0, 3, g);
      }

      this.decorate(g, x, y, size, 1);
   }

   /**
    * Draws the icon and the full plusLevel with levelDigits only, without corner icon, badge or
    * effect icons.
    */
   public final void drawEnchanted(Painter g, int x, int y, int size, int mode) {
      IconRef icon;
      if((icon = this.getIcon()) != null && icon.image != null) {
         this.drawIcon(g, icon, x, y);
      } else {
         Draw.emptySlots.drawTile(GameState.frameTick % Draw.emptySlots.count, x, y, 0, 3, g);
      }

      if(this.plusLevel > 0) {
         levelDigits.draw(x, y, this.plusLevel, size - 4, g, 1, true);
      }

   }

   /**
    * Overlays, in order: corner icon at bottom-left, badge at top-right, plus-level digits, then
    * one small icon per effect id.
    */
   public final void decorate(Painter g, int x, int y, int size, int mode) {
      if(this.cornerIcon > -1 && this.cornerIcon <= 2) {
         Draw.cornerIcons.drawTile(this.cornerIcon, x - size / 2 + 2, y + size / 2 - 9, 0, 0, g);
      }

      if(this.hasBadge == 1) {
         g.drawImage(Draw.dropIcon, x + size / 2 - 1 - 8, y - size / 2 + 2, 0);
      }

      if(this.plusLevel > 0) {
         int shownLevel = this.plusLevel;
         if(this.displayMode == 1) {
            shownLevel = this.plusLevel % 10;
         }

         plusDigits.draw(x, y, shownLevel, size - 4, g, mode, true);
      }

      if(this.effectIds != null) {
         for(int i = 0; i < this.effectIds.length; ++i) {
            // Default frame is (id - 44) / 6, so id 56 gives frame 2. The ranges below override
            // it.
            int frame = (this.effectIds[i] - 44) / 6;
            // Ids 324 to 326 cycle frames 0 to 5, one step every 5 ticks. Ids 241 to 270 take one
            // frame per group of five, so 255 gives frame 2. Ids 362 to 373 all use frame 6.
            if(this.effectIds[i] >= 324 && this.effectIds[i] <= 326) {
               frame = GameState.frameTick / 5 % 6;
            } else if(this.effectIds[i] >= 241 && this.effectIds[i] <= 270) {
               frame = (this.effectIds[i] - 241) / 5;
            } else if(this.effectIds[i] >= 368 && this.effectIds[i] <= 373 || this.effectIds[i] >= 362 && this.effectIds[i] <= 367) {
               frame = 6;
            }

            // 偶数序号沿左上角排列，奇数序号沿右下角排列
            int iconX = x - size / 2 + 5 + i / 2 * 9;
            // Icons step 9 px per pair of indexes. For index 3, i/2 = 1, so it sits 9 px left of
            // index 1 along the bottom edge.
            int iconY = y - size / 2 + 5;
            if(i % 2 == 1) {
               iconX = x + size / 2 - 5 - i / 2 * 9;
               iconY = y + size / 2 - 5;
            }

            // The bound uses levelIcons.count for both sheets. Tile index is frame*2 plus a blink
            // bit that flips every 5 ticks; ids 241 to 270 and 368 to 373 come from levelIcons2.
            if(frame >= 0 && frame < Draw.levelIcons.count) {
               if(this.effectIds[i] >= 241 && this.effectIds[i] <= 270 || this.effectIds[i] >= 368 && this.effectIds[i] <= 373) {
                  Draw.levelIcons2.drawTile((frame << 1) + GameState.frameTick / 5 % 2, iconX, iconY, 0, 3, g);
               } else {
                  Draw.levelIcons.drawTile((frame << 1) + GameState.frameTick / 5 % 2, iconX, iconY, 0, 3, g);
               }
            }
         }
      }

   }

   /**
    * Kinds 3, 7, 4, 100, 104 and 105 each load from their own cache type with their own short
    * argument. Any other kind returns null, which makes the draw methods fall back to the
    * empty-slot tile.
    */
   public final IconRef getEffectBase() {
      IconRef icon = null;
      if(this.kind == 3) {
         icon = ImageCache.loadIcon(this.iconId, ImageCache.typeA, (short)3000);
      }

      if(this.kind == 7) {
         icon = ImageCache.loadIcon(this.iconId, ImageCache.typeB, (short)6500);
      }

      if(this.kind == 4) {
         icon = ImageCache.loadIcon(this.iconId, ImageCache.typeC, (short)2000);
      }

      if(this.kind == 100) {
         icon = ImageCache.loadIcon(this.iconId, ImageCache.typeD, (short)9000);
      }

      if(this.kind == 104) {
         icon = ImageCache.loadIcon(this.iconId, ImageCache.typeE, (short)4000);
      }

      if(this.kind == 105) {
         icon = ImageCache.loadIcon(this.iconId, ImageCache.typeF, (short)20000);
      }

      return icon;
   }

   /**
    * Uses the item's own stack as the count and always passes mode 0 to drawFull.
    */
   public final void drawMarked(Painter g, int x, int y, int size, int mode, byte fontStyle) {
      this.drawFull(g, x, y, size, 0, fontStyle, this.stack, true);
   }

   public final void drawWithLevel(Painter g, int x, int y, int size, int mode, byte fontStyle, short count) {
      this.drawFull(g, x, y, size, 0, fontStyle, count, true);
   }

   /**
    * Unlike draw, this always uses getEffectBase directly rather than the overridable getIcon.
    */
   private void drawFull(Painter g, int x, int y, int size, int mode, byte fontStyle, short count, boolean flag) {
      IconRef icon;
      if((icon = this.getEffectBase()) != null && icon.image != null) {
         this.drawIcon(g, icon, x, y);
      } else {
         Draw.emptySlots.drawTile(GameState.frameTick % Draw.emptySlots.count, x, y, 0, 3, g);
      }

      // Kind 3 shows "Lv." with plusLevel where other kinds show the stack count.
      if(this.kind == 3) {
         Draw.fontFor(fontStyle).drawText(g, "Lv." + this.plusLevel, x + BaseScreen.cellSize / 2 - 2, y + BaseScreen.cellSize / 2 - 9 - 2, 1);
      } else {
         this.drawCount(g, x, y, count);
      }

      this.decorate(g, x, y, size, mode);
   }

   /**
    * The image is only examined once it is loaded; until then animLoaded stays false and the check
    * repeats on each draw. An image 32 wide and 96 high qualifies, since 48 ≥ 32, and is cut into
    * 32x32 frames. A 32x48 image (24 < 32) is drawn whole.
    */
   public final void drawIcon(Painter g, IconRef icon, int x, int y) {
      IconRef source = icon;
      Item item = this;
      if(!item.animLoaded) {
         if(source != null && source.image != null) {
            // 高度不小于宽度两倍的图标按方形帧切分为动画
            int frameSize = ImageLoader.getWidth(source.image.imageId);
            int imageHeight = ImageLoader.getHeight(source.image.imageId);
            if(imageHeight / 2 >= frameSize) {
               item.animSheet = new TileSheet(source.image, frameSize, frameSize);
            }

            item.animLoaded = true;
         }
      }

      int delay;
      if(item.animSheet != null) {
         // Frames advance after more than 3 ticks, but the last frame holds for more than 15
         // before wrapping to 0.
         if(item.animIndex >= item.animSheet.count - 1) {
            delay = 15;
         } else {
            delay = 3;
         }

         // The absolute difference still advances the frame if frameTick goes backwards.
         if(MathUtil.abs(GameState.frameTick - item.animTime) > delay) {
            ++item.animIndex;
            if(item.animIndex >= item.animSheet.count) {
               item.animIndex = 0;
            }

            item.animTime = GameState.frameTick;
         }

         int frame;
         // Guards against an index left past the sheet's frame count.
         if(item.animIndex > item.animSheet.count - 1) {
            frame = 0;
         } else {
            frame = item.animIndex;
         }

         item.animSheet.drawTile(frame, x, y, 0, 3, g);
      } else {
         g.drawImage(icon.image, x, y, 3);
      }
   }

   public void drawPlain(Painter g, int x, int y, int size, int mode) {
      this.drawMarked(g, x, y, size, 0, (byte)5);
   }

   public IconRef getIcon() {
      return this.getEffectBase();
   }

   /**
    * Casts every element to Item. Decrementing i after a removal rechecks the element that shifted
    * into slot i, so adjacent matches are all removed.
    */
   public static void removeByKind(byte kind, ObjectList list) {
      for(int i = 0; i < list.size(); ++i) {
         Item item;
         if((item = (Item)list.get(i)).kind == kind) {
            list.remove(item);
            --i;
         }
      }

   }

   /**
    * Returns the first match in list order, or null when none matches.
    */
   public static Item findByKindAndId(byte kind, short typeId, ObjectList list) {
      for(int i = 0; i < list.size(); ++i) {
         Item item;
         if((item = (Item)list.get(i)).kind == kind && item.typeId == typeId) {
            return item;
         }
      }

      return null;
   }

   public void clearEffects() {
   }

   public ObjectList getChildren(byte type) {
      return null;
   }

   public ObjectList getMenu(byte type) {
      ObjectList menu = new ObjectList();
      menu.add(ActionMenu.sellButton);
      return menu;
   }

   public ObjectList getSellMenu() {
      return null;
   }

   public ObjectList getExtraMenu() {
      return null;
   }

   public ObjectList getBuyMenu() {
      return null;
   }

   /**
    * Adds the trade screen's tradeItems object as one element; without a trade screen the list is
    * empty.
    */
   public static ObjectList collectInventory() {
      ObjectList list = new ObjectList();
      if(TradeScreen.instance != null) {
         list.add(TradeScreen.instance.tradeItems);
      }

      return list;
   }

   /**
    * Returns the text "null" for a null stat or an index past the table.
    */
   public static String describeType(ItemStat stat) {
      return stat != null && stat.index < itemTypes.length?itemTypes[stat.index].name + " " + formatValue(stat.value, itemTypes[stat.index].format):"null";
   }

   /**
    * Tenths are truncated, so 2350 becomes "2,3s".
    */
   public static String formatSeconds(int millis) {
      return millis / 1000 + "," + millis % 1000 / 100 + "s";
   }

   public static void loadItemTypes(DataInputStream stream, boolean readVersion) {
      // A null stream sends command 2 through Net in place of parsing, so the table is requested
      // and not loaded here. On a parse exception itemTypes keeps its previous table, the table is
      // requested again, and the stream is not closed.
      if(stream == null) {
         Net.getInstance().sendCommand((byte)2);

      } else {
         try {
            short count;
            // Stream layout: a short count, then for each entry a UTF name and two bytes, in
            // ItemStat constructor order.
            ItemStat[] types = new ItemStat[count = stream.readShort()];

            for(int i = 0; i < count; ++i) {
               types[i] = new ItemStat(stream.readUTF(), stream.readByte(), stream.readByte());
            }

            // The table is replaced only after every entry is read, so a failed read leaves the
            // old table in place.
            itemTypes = types;

            // The version short follows the table and is stored in Net.version as well as passed
            // to Messages.
            if(readVersion) {
               Messages.setVersion(Net.version = stream.readShort(), "VerdataAttri");
            }

            stream.close();
         } catch (Exception e) {
            Net.getInstance().sendCommand((byte)2);
         }

      }
   }

   /**
    * Sorts in place and returns the same list, using two selection-sort passes. The first orders
    * all items by sortKey. The second then reorders the list again by typeId.
    */
   public static ObjectList sortItems(ObjectList list) {
      int size = list.size();

      int j;
      int i;
      int minIndex;
      for(i = 0; i < size - 1; ++i) {
         minIndex = i;

         for(j = i + 1; j < size; ++j) {
            if(((Item)list.get(j)).sortKey < ((Item)list.get(minIndex)).sortKey) {
               minIndex = j;
            }
         }

         if(minIndex != i) {
            swapItems(list, i, minIndex);
         }
      }

      minIndex = 0;

      // A candidate must be kind 4 with a typeId below the current minimum's; the current minimum
      // itself may be of any kind.
      for(i = 0; i < size - 1; ++i) {
         minIndex = i;

         for(j = i + 1; j < size; ++j) {
            if(((Item)list.get(j)).kind == 4 && ((Item)list.get(j)).typeId < ((Item)list.get(minIndex)).typeId) {
               minIndex = j;
            }
         }

         if(minIndex != i) {
            swapItems(list, i, minIndex);
         }
      }

      return list;
   }

   /**
    * ObjectList.set takes the value first and the index second.
    */
   private static void swapItems(ObjectList list, int first, int second) {
      Object held = list.get(second);
      list.set(list.get(first), second);
      list.set(held, first);
   }

   /**
    * Only for kind 3 items owned by the player or unowned. The comparison item is looked up in the
    * player's itemIndex under sourceId as a string. Each tooltip line yields exactly one result
    * row, so rows align with the item's tooltip lines.
    */
   public static ObjectList buildUpgradeInfo(Item item) {
      ObjectList result = new ObjectList();
      if(item != null && (item.ownerId == ((Actor)GameScreen2.game).playerId || item.ownerId <= 0) && item.kind == 3) {
         Item equipped;
         if((equipped = (Item)((Actor)GameScreen2.game).itemIndex.get("" + item.sourceId)) != null) {
            for(int i = 0; i < item.effects.size(); ++i) {
               Tooltip line = (Tooltip)item.effects.get(i);
               boolean matched = false;
               // Only stat lines whose slot is KIND_FOURTH are compared, matched by stat index
               // against the equipped item's lines.
               if(line.index >= 0 && line.slot == Tooltip.KIND_FOURTH) {
                  for(int j = 0; j < equipped.effects.size(); ++j) {
                     Tooltip other = (Tooltip)equipped.effects.get(j);
                     if(line.index == other.index) {
                        int diff = line.value - other.value;
                        byte color = 6;
                        String text = formatValue(diff, itemTypes[line.index].format);
                        // A zero or positive difference gets a "+" and colour 1. A negative one
                        // keeps formatValue's minus and colour 6; for example, 120 against 150 in
                        // format 0 gives "-30".
                        if(diff >= 0) {
                           text = "+" + formatValue(diff, itemTypes[line.index].format);
                           color = 1;
                        }

                        result.add(new Tooltip(-1, diff, text, color, (byte)-1));
                        matched = true;
                        break;
                     }
                  }
               }

               // An empty placeholder keeps row positions aligned for unmatched lines.
               if(!matched) {
                  result.add(new Tooltip(-1, 0, "", (byte)0, (byte)-1));
               }
            }
         }

         // Also null when no equipped item is found, since no rows were added.
         if(result.size() == 0) {
            result = null;
         }

         return result;
      } else {
         return null;
      }
   }

   /**
    * Same as buildUpgradeInfo but with no kind check, and each item value is first rescaled to
    * targetLevel.
    */
   public static ObjectList buildUpgradeInfoAt(Item item, int targetLevel) {
      ObjectList result = new ObjectList();
      if(item != null && (item.ownerId == ((Actor)GameScreen2.game).playerId || item.ownerId <= 0)) {
         Item equipped;
         if((equipped = (Item)((Actor)GameScreen2.game).itemIndex.get("" + item.sourceId)) != null) {
            for(int i = 0; i < item.effects.size(); ++i) {
               Tooltip line = (Tooltip)item.effects.get(i);
               boolean matched = false;
               if(line.index >= 0 && line.slot == Tooltip.KIND_FOURTH) {
                  for(int j = 0; j < equipped.effects.size(); ++j) {
                     Tooltip other = (Tooltip)equipped.effects.get(j);
                     if(line.index == other.index) {
                        // Only the item's value is rescaled; the equipped value is compared as
                        // stored.
                        int diff = scaleLevel(line.value, item.plusLevel, targetLevel) - other.value;
                        byte color = 6;
                        String text = formatValue(diff, itemTypes[line.index].format);
                        if(diff >= 0) {
                           text = "+" + formatValue(diff, itemTypes[line.index].format);
                           color = 1;
                        }

                        result.add(new Tooltip(-1, diff, text, color, (byte)-1));
                        matched = true;
                        break;
                     }
                  }
               }

               if(!matched) {
                  result.add(new Tooltip(-1, 0, "", (byte)0, (byte)-1));
               }
            }
         }

         if(result.size() == 0) {
            result = null;
         }

         return result;
      } else {
         return null;
      }
   }

   // 按强化等级加成表把数值从一个等级换算到另一个等级
   private static int scaleLevel(int value, int fromLevel, int toLevel) {
      // Equal levels skip the integer division, so the value is returned exactly.
      if(toLevel == fromLevel) {
         return value;
      } else {
         int base;
         // Divides out the from-level bonus to a base, then adds the to-level bonus. For 260 from
         // level 5 to level 8: base = 26000/160 = 162, and 162 + 162*110/100 = 162 + 178 = 340.
         // Integer division drops remainders at both steps.
         return (base = value * 100 / (levelScale[fromLevel] + 100)) + base * levelScale[toLevel] / 100;
      }
   }

   public boolean isEquipment() {
      return false;
   }

   /**
    * Keeps the marquee's position in step with the item's.
    */
   public void setPosition(int position) {
      this.position = position;
      this.marquee.setPosition(position);
   }

   /**
    * A miss stores an empty placeholder before requesting, so each key is requested only once.
    * While the text is still empty, the slot is released back to ItemSlot.pool on every call.
    */
   public static String getCachedText(ItemSlot itemSlot) {
      String text;
      if((text = (String)descCache.get("" + itemSlot.key)) == null) {
         // The placeholder is written before the request so repeated calls before a reply send no
         // further requests.
         descCache.put("" + itemSlot.key, "");
         Net.getInstance().requestDescription((byte)96, itemSlot.key);
         text = "";
      }

      if(text.length() == 0) {
         ItemSlot.pool.release(itemSlot);
      }

      return text;
   }

   /**
    * Returns false while the text for partId is not yet known. Each successful call appends the
    * description lines again through addDescription.
    */
   public final boolean loadDescription(short partId) {
      if(this.description == null || this.description.length() == 0) {
         this.partId = partId;
         short id = this.partId;
         String text;
         // Uses the same placeholder-then-request pattern as getCachedText, but with Item3.cache
         // and a name request.
         if((text = (String)Item3.cache.get("" + id)) == null) {
            Item3.cache.put("" + id, "");
            Net.getInstance().requestName(id);
            text = "";
         }

         this.description = text;
         if(this.description.length() == 0) {
            return false;
         }
      }

      this.addDescription(this.description);
      return true;
   }

   /**
    * Nulls every shared table. itemTypes must be reloaded, and initStatics run again, before
    * tooltips, scaling or caches are used.
    */
   public static void clears() {
      itemTypes = null;
      typeCache = null;
      nameCache = null;
      effectCache = null;
      descCache = null;
      iconSheet = null;
      plusDigits = null;
      countDigits = null;
      levelDigits = null;
      reserveIdsA = null;
      reserveIdsB = null;
      levelScale = null;
   }
}
