/*
 * Holds one item's stats and tooltip lines, draws its icon with count, enchant and socket
 * overlays, and provides static helpers for formatting stat values, loading the stat type table,
 * sorting item lists and comparing stats against a base item. Tooltip text goes into infoList
 * through addLine, addTypeLine, addWrapped and insertLine, and each of them reruns updateHeight so
 * that rowHeight and overflow follow the line count. Drawing resolves a sprite by itemType in
 * findSprite and animates it in drawAnimated, falling back to an animated placeholder when no
 * image is found; drawOverlays then paints the badges on top. All instances share the static
 * state: typeTable must be filled by loadTypes before any type-indexed label is built, and
 * cinitclone builds the caches, digit renderers and growth table that clears sets back to null.
 */
package game11;

import java.io.DataInputStream;

public class GameItem {
    public int count = 1;
    public int weightType;
    public int extraFlag;
    public int tier;
    public int column;
    public int rank;
    public short index;
    /**
     * -1 by default; findSprite passes it to Flags.lookupIcon for the category chosen by itemType.
     */
    public short itemId = -1;
    public short attack;
    public short defense;
    public short stack = 1;
    public short shopId;
    public short bonus;
    public short extraValue;
    public short cooldown;
    public short price;
    public short weight;
    /**
     * When above zero, drawCountBadge shows "stack/maxStack" in place of a plain count.
     */
    public short maxStack = 0;
    /**
     * Primary key for the first pass of sortItems; lower values come first.
     */
    public byte sortKey = 0;
    public byte tierLevel;
    public byte enchant;
    public byte lockState;
    public byte badge;
    public byte hasFrame;
    public byte special;
    public byte bindType;
    public byte quality;
    /**
     * -1 draws no type icon; only 0, 1 and 2 are drawn by drawOverlays.
     */
    public byte typeIcon = -1;
    public byte extraLine;
    public byte grade;
    public byte displayMode;
    public short[] socketIds;
    public short[] cells;
    public String name;
    public String displayName = "";
    public String extraText;
    /**
     * Tooltip rows as TextTag entries; its size drives rowHeight, and compareWithBase and
     * compareWithLevel return one row per entry.
     */
    public ObjectList infoList = new ObjectList("MainItem.vecInfo");
    public byte level;
    public byte requirement;
    public byte color;
    public byte refId;
    /**
     * Serves as the wrap width in addWrapped; addTypeLine only ever widens it to fit a measured
     * line.
     */
    public int height = 140;
    public int rowHeight = 40;
    public short rowHeightPx;
    public short cooldownBase = 0;
    public byte iconRow;
    public byte itemType;
    public byte subType;
    public static ItemStack2[] typeTable;
    public static FrameCache tipCache;
    public static FrameCache bmpCache;
    public static FrameCache textCache;
    public static FrameCache nameCache;
    public boolean canEquip = false;
    public boolean isBound = false;
    public boolean isInfo = false;
    public boolean visible = true;
    public static ImageLoader iconSheet;
    /**
     * Built once by drawAnimated from the first icon that has an image, and reused for every later
     * draw of this item.
     */
    private SpriteSheet animSprite = null;
    private boolean inited = false;
    private static DigitRenderer levelSprites;
    public static DigitRenderer numberSprites;
    private static DigitRenderer levelNums;
    public Marquee statList = new Marquee();
    public static short[] levelRanges;
    public static short[] iconRanges;
    /**
     * Pixels by which rowHeight exceeds the panel limit, or 0; set only by updateHeight.
     */
    public int overflow = 0;
    /**
     * Tick of the last frame change and the current frame index of animSprite, both advanced by
     * drawAnimated.
     */
    private int frameTime = 0;
    private int frameNum = 0;
    /**
     * Percentage growth per enchant level, indexed 0 to 16; scaleByLevel reads it, so any level
     * passed there must stay in that range.
     */
    private static int[] levelGrowth;

    public GameItem() {
    }

    public GameItem(final byte type, final short itemId, final short index, final int count) {
        this.itemType = type;
        this.itemId = itemId;
        this.index = index;
        this.count = count;
        // Starts the stack at 0, overriding the field default of 1, so addWrapped prints "0"
        // unless a stack is set later.
        this.stack = 0;
    }

    public GameItem(final byte type, final short itemId, final short index) {
        this.itemType = type;
        this.itemId = itemId;
        this.index = index;
        this.stack = 0;
    }

    /**
     * Leaves stack at its default of 1.
     */
    public GameItem(final byte type, final short index, final short itemId, final String name, final byte level) {
        this.itemType = type;
        this.index = index;
        this.itemId = itemId;
        this.name = name;
        this.level = level;
    }

    public boolean canUpgrade() {
        return false;
    }
    
    public GameItem(final byte type, final short index, final short itemId, final short stack, final byte iconRow, final byte enchant) {
        this.itemType = type;
        this.index = index;
        this.itemId = itemId;
        this.stack = stack;
        this.iconRow = iconRow;
        this.enchant = enchant;
        // name is still null in this constructor, so a null name is left out of the +N label.
        if (this.enchant > 0) {
            this.displayName = (this.name == null ? "" : this.name + " ") + "+" + this.enchant;
        }
        else {
            this.displayName = this.name;
        }
    }
    
    public void setTier(final int tier) {
        this.tier = tier;
        // Passes the tier on to statList as well, so the two stay in step.
        this.statList.setTier(tier);
    }
    
    public final void addWrapped(final String str) {
        // An empty string adds nothing, not even the count line below.
        if (str.length() == 0) {
            return;
        }
        final String[] wrap = FontSet.wrapper.wrap(str, this.height);
        for (int i = 0; i < wrap.length; ++i) {
            this.addLine(wrap[i], (byte)0);
        }
        // The count line is skipped only for info items with a stack of 1 or less; a non-info item
        // with stack 0 still gets ": 0".
        if (!this.isInfo || this.stack > 1) {
            this.addLine(Strings.countLabel + ": " + this.stack, (byte)0);
        }
    }
    
    public static String typeLabel(final short typeIndex, final int value, final int toLevel, final int fromLevel) {
        // The two levels reach scaleByLevel in swapped order. Example: value 100, fromLevel 0,
        // toLevel 5 gives 100*100/100 = 100, then 100 + 100*60/100 = 160.
        return GameItem.typeTable[typeIndex].label + " " + formatValue(scaleByLevel(value, fromLevel, toLevel), GameItem.typeTable[typeIndex].formatKind);
    }
    
    public final void addTypeLine(final short n, final int value, final byte b2) {
        final String str = GameItem.typeTable[n].label + " ";
        // Width is the measured label and value plus 4 pixels; the fixed additions below make room
        // for the frame mark, requirement and enchant digits. Example: a measured width of 100
        // with hasFrame 1 and enchant 3 gives 132, so the default height of 140 stays.
        int n2 = FontSet.small.measure(str + formatValue(value, GameItem.typeTable[n].formatKind)) + 4;

        if (this.hasFrame == 1) {
            n2 += 12;
        }
        if (this.requirement >= 1) {
            n2 += 12;
        }
        if (this.enchant > 0) {
            n2 += 16;
        }
        if (n2 > this.height) {
            this.height = n2;
        }
        byte b3 = GameItem.typeTable[n].defaultKind;
        // A style of 0 to 8 overrides the type's default kind; any other value keeps the default
        // but is still stored as the tag's last field.
        if (b2 >= 0 && b2 <= 8) {
            b3 = b2;
        }
        this.infoList.add(new TextTag(n, value, b3, b2));
        this.updateHeight();
    }
    
    public final void addLine(final String value, final byte flagValue) { 
        // Id -1 marks plain text, so the stat comparisons, which need an id of 0 or more, give
        // such rows an empty placeholder.
        this.infoList.add(new TextTag(-1, 0, value, flagValue, (byte)-1));
        this.updateHeight();
    }
    
    public void addLineStyled(final String s, final byte b, final byte flagValue) {
        // Same as addLine except that the caller chooses the last byte instead of -1.
        TextTag e = new TextTag(-1, 0, s, b, flagValue);
        infoList.add(e);
        updateHeight();
    }

    
    public final void insertLine(final String s, final byte b) {
      // Inserts at position 0, so the line appears above every existing row.
      this.infoList.insert(new TextTag(-1, 0, s, b, (byte)-1), 0);
      this.updateHeight();
  }
    
    private void updateHeight() {
        // One more row than there are lines. Example: 5 lines at a line height of 20 give 120, or
        // 142 with a badge.
        this.rowHeight = (this.infoList.size() + 1) * GameState.lineHeight;
        if (this.badge > 0) {
            this.rowHeight += 22;
        }
        if (this.extraLine == 1) {
            this.rowHeight += 14;
        }
        // The limit is the panel height less one and a half paddings; if that limit were 130, the
        // 142 above would leave overflow at 12.
        if (this.rowHeight > Anchor.panelHeight - GameState.padding * 3 / 2) {
            this.overflow = this.rowHeight - (Anchor.panelHeight - GameState.padding * 3 / 2);
        }
        else {
            this.overflow = 0;
        }
    }
    
    public static String formatValue(int n, final byte b) {
        String str = "";
        // Kind 0 is a plain integer and kind 1 has one implied decimal with a comma, so 125 prints
        // "12,5%"; any kind not handled here returns an empty string.
        if (b == 0) {
            str = str + n;
        }
        else if (b == 1) {
            str = str + n / 10 + "," + MathUtil.abs(n) % 10 + "%";
        }
        else if (b == 2) {
            // Two implied decimals. The remainder is zero-padded to two digits, so 105 prints "1,05%".
            str = str + n / 100 + "," + (MathUtil.abs(n) % 100 < 10 ? "0" : "") + MathUtil.abs(n) % 100 + "%";
        }
        else if (b == 10) {
            // Kind 10 prints tenths of a second: 35 prints "3,5s".
            str = str + n / 10 + "," + MathUtil.abs(n) % 10 + "s";
        }
        return str;
    }
    
    public final void drawBorder(final Painter painter, final int n, final int n2, final int n3) {
        // Icon rows are 32 pixels apart in the sheet; a row is drawn only when its top plus the
        // size n3 fits inside the sheet's height.
        if (this.iconRow * 32 + n3 <= ImageLoader.getHeight(GameItem.iconSheet.image)) {
            painter.drawRegion(GameItem.iconSheet, 0, this.iconRow * 32, n3, n3, 0, n, n2, 3);
        }
    }
    
    public void drawIcon(final Painter painter, final int n, final int n2, final int n3) {
        ItemIcon currentSprite = null;
        // The placeholder frame comes from the global tick modulo its frame count, so it animates
        // without any state on the item.
        if ((currentSprite = this.currentSprite()) != null && currentSprite.image != null) {
            this.drawAnimated(painter, currentSprite, n, n2);
        }
        else {
            BaseHandler.placeholder.drawFrame(GameState.tick % BaseHandler.placeholder.frameCount, n, n2, 0, 3, painter);
        }
        // Passes 0 as the last argument, where drawSelected passes 1, to the enchant digit
        // renderer.
        drawOverlays(painter, n, n2, n3, 0);
    }
    
    private void drawCountBadge(final Painter painter, final int n, final int n2, final short count) {
        // With a maximum set, the count argument is ignored and the item's own stack is shown; the
        // highlight font marks a stack below the maximum, such as "3/5".
        if (this.maxStack > 0) {
            painter.drawImage(BaseHandler.countBadge, n + Anchor.cellSize / 2 - 11, n2 + Anchor.cellSize / 2 - 6, 3);
            FontSet fontSet = FontSet.normal;
            if (this.maxStack > this.stack) {
                fontSet = FontSet.highlight;
            }
            fontSet.drawText(painter, this.stack + "/" + this.maxStack, n + Anchor.cellSize / 2 - 11, n2 + Anchor.cellSize / 2 - 9 - 2, 2);
        }
        else if (count > 1) {
            painter.drawImage(BaseHandler.countBadge, n + Anchor.cellSize / 2 - 11, n2 + Anchor.cellSize / 2 - 6, 3);
            FontSet.normal.drawText(painter, "" + count, n + Anchor.cellSize / 2 - 11, n2 + Anchor.cellSize / 2 - 9 - 2, 2);
        }
    }
    
    public final void drawSmall(final Painter painter, final int n, final int n2, final int n3) {
        // Draws only the count badge, with no icon or overlays.
        drawCountBadge(painter, n, n2, this.stack);
    }
    
    public final void drawSelected(final Painter painter, final int n, final int n2, final int n3, final int n4) {
        ItemIcon currentSprite = null;
        if ((currentSprite = this.currentSprite()) != null && currentSprite.image != null) {
            this.drawAnimated(painter, currentSprite, n, n2);
        }
        else {
            BaseHandler.placeholder.drawFrame(GameState.tick % BaseHandler.placeholder.frameCount, n, n2, 0, 3, painter);
        }
        drawOverlays(painter, n, n2, n3, 1);
    }

    public final void drawWithLevel(final Painter painter, final int n, final int n2, final int n3, final int n4) {
        ItemIcon currentSprite = null;
        if ((currentSprite = this.currentSprite()) != null && currentSprite.image != null) {
            this.drawAnimated(painter, currentSprite, n, n2);
        }
        else {
            BaseHandler.placeholder.drawFrame(GameState.tick % BaseHandler.placeholder.frameCount, n, n2, 0, 3, painter);
        }
        // Unlike drawIcon, draws no overlays and takes the enchant digits from levelNums rather
        // than levelSprites.
        if (this.enchant > 0) {
            GameItem.levelNums.drawNumber(n, n2, this.enchant, n3 - 4, painter, 1, true);
        }
    }
    
    public final void drawOverlays(final Painter painter, final int n, final int n2, final int n3, final int n4) {
        if (this.typeIcon > -1 && this.typeIcon <= 2) {
            // The type icon sits in the lower-left corner and the equip mark below in the
            // upper-right.
            BaseHandler.typeIcons.drawFrame(this.typeIcon, n - n3 / 2 + 2, n2 + n3 / 2 - 9, 0, 0, painter);
        }
        if (this.hasFrame == 1) {
            painter.drawImage(BaseHandler.equipMark, n + n3 / 2 - 1 - 8, n2 - n3 / 2 + 2, 0);
        }
        if (this.enchant > 0) {
            int enchant = this.enchant;
            // Display mode 1 shows only the last digit: enchant 13 draws 3.
            if (this.displayMode == 1) {
                enchant = this.enchant % 10;
            }
            GameItem.levelSprites.drawNumber(n, n2, enchant, n3 - 4, painter, n4, true);
        }
        if (this.socketIds != null) {
            for (int i = 0; i < this.socketIds.length; ++i) {
                // Default frame group is (id - 44) / 6, so id 56 gives 2. Ids 324 to 326 cycle
                // through groups 0 to 5 every 5 ticks, ids 241 to 270 use (id - 241) / 5 (250
                // gives 1), and ids 362 to 373 use group 6.
                int forType = (this.socketIds[i] - 44) / 6;
                if (this.socketIds[i] >= 324 && this.socketIds[i] <= 326) {
                    forType = GameState.tick / 5 % 6;
                }
                else if (this.socketIds[i] >= 241 && this.socketIds[i] <= 270) {
                    forType = (this.socketIds[i] - 241) / 5;
                }
                else if ((this.socketIds[i] >= 368 && this.socketIds[i] <= 373) || (this.socketIds[i] >= 362 && this.socketIds[i] <= 367)) {
                    forType = 6;
                }
                // Even sockets run along the top from the left and odd ones along the bottom from
                // the right, 9 pixels per pair: socket 0 is top-left, 1 bottom-right, 2 top-left
                // plus 9.
                int n5 = n - n3 / 2 + 5 + i / 2 * 9;
                int n6 = n2 - n3 / 2 + 5;
                if (i % 2 == 1) {
                    n5 = n + n3 / 2 - 5 - i / 2 * 9;
                    n6 = n2 + n3 / 2 - 5;
                }
                // The frame drawn is group times 2 plus a blink phase that flips every 5 ticks;
                // ids 241 to 270 and 368 to 373 draw from extraIcons, all others from itemIcons.
                if (forType >= 0 && forType < BaseHandler.itemIcons.frameCount) {
                    if ((this.socketIds[i] >= 241 && this.socketIds[i] <= 270) || (this.socketIds[i] >= 368 && this.socketIds[i] <= 373)) {
                        BaseHandler.extraIcons.drawFrame((forType << 1) + GameState.tick / 5 % 2, n5, n6, 0, 3, painter);
                    }
                    else {
                        BaseHandler.itemIcons.drawFrame((forType << 1) + GameState.tick / 5 % 2, n5, n6, 0, 3, painter);
                    }
                }
            }
        }
    }
    
    public final ItemIcon findSprite() {
        ItemIcon itemIcon = null;
        // Each handled itemType has its own category and number for Flags.lookupIcon; any other
        // type leaves null, and the draw methods then show the placeholder.
        if (this.itemType == 3) {
            itemIcon =  Flags.lookupIcon(this.itemId, Flags.catA, (short)3000);
        }
        if (this.itemType == 7) {
        	itemIcon = Flags.lookupIcon(this.itemId, Flags.catB, (short)6500);
        }
        if (this.itemType == 4) {
        	 itemIcon = Flags.lookupIcon(this.itemId, Flags.catC, (short)2000);
        	 }
        if(itemType == 100 ){
        	 itemIcon = Flags.lookupIcon(this.itemId, Flags.catD, (short)9000);
        	 }
        if (this.itemType == 104) {
        	itemIcon = Flags.lookupIcon(this.itemId, Flags.catE, (short)4000);
        	 }
        if(itemType == 105  ){
        	itemIcon = Flags.lookupIcon(this.itemId, Flags.catF, (short)20000);
        	 }
        return itemIcon;
      }

    
    public final void drawBasic(final Painter painter, final int n, final int n2, final int n3, final int n4, final byte b, final short n5) {
        // Uses the caller's count n5 rather than the item's stack, and always passes 0 to the
        // overlay digits.
        drawDetailed(painter, n, n2, n3, 0, b, n5, true);
    }
    
    public final void drawFull(final Painter painter, final int n, final int n2, final int n3, final int n4, final byte b) {
  	  drawDetailed( painter,  n,  n2,  n3,  0, b,  this.stack, true);
    }
    
    private void drawDetailed(final Painter painter, final int n, final int n2, final int n3, final int n4, final byte b, final short n5,
                boolean flag) {
    	  ItemIcon itemIcon;

		// Calls findSprite directly, not currentSprite, so an override of currentSprite has no
		// effect here.
		if ((itemIcon = findSprite())!= null && (itemIcon.image != null)){    
    		drawAnimated(painter, itemIcon, n, n2);

		} else {
			BaseHandler.placeholder.drawFrame(GameState.tick
					% BaseHandler.placeholder.frameCount, n, n2, 0,
					3, painter); 
        }
    
        
      // Items of type 3 show "Lv." plus the enchant in the font chosen by b instead of a count
      // badge.
      if(itemType == 3)
    	  BaseHandler.forType(b).drawText(painter, "Lv." + enchant, n + Anchor.cellSize / 2 - 2, n2 + Anchor.cellSize / 2 - 9 - 2, 1);
      else
    	this.drawCountBadge(painter, n, n2, n5);
      
        this.drawOverlays(painter, n, n2, n3, n4);
    }
    
    public final void drawAnimated(final Painter painter, final ItemIcon itemIcon, final int n, final int n2) {
        // inited becomes true only once an image is present, so calls made before the icon loads
        // try again later.
        if (!this.inited) {
            if (itemIcon != null && itemIcon.image != null) {
                final int width = ImageLoader.getWidth(itemIcon.image.image);
                final int height = ImageLoader.getHeight(itemIcon.image.image);
                // an image at least twice as tall as wide is split into square animation frames
                if (height / 2 >= width) {
                    this.animSprite = new SpriteSheet(itemIcon.image, width, width);
                }
                this.inited = true;
            }
        }
        if (this.animSprite != null) {
            int n3;
            // Frames advance once more than 3 ticks have passed, and the last frame is held for
            // more than 15 before wrapping to 0.
            if (this.frameNum >= this.animSprite.frameCount - 1) {
                n3 = 15;
            }
            else {
                n3 = 3;
            }
            // The absolute difference still advances frames if the global tick moves backwards.
            if (MathUtil.abs(GameState.tick - this.frameTime) > n3) {
                ++this.frameNum;
                if (this.frameNum >= this.animSprite.frameCount) {
                    this.frameNum = 0;
                }
                this.frameTime = GameState.tick;
            }
            this.animSprite.drawFrame((this.frameNum > this.animSprite.frameCount - 1) ? 0 : this.frameNum, n, n2, 0, 3, painter);
        }
        else {
            // Callers check that itemIcon and its image are present before calling, and this
            // branch relies on that.
            painter.drawImage(itemIcon.image, n, n2, 3);
        }
    }
    
    public void drawDefault(final Painter painter, final int n, final int n2, final int n3, final int n4) {
        // Style 5 picks the font for the type-3 level label in drawDetailed.
        this.drawFull(painter, n, n2, n3, 0, (byte)5);
    }
    
    public ItemIcon currentSprite() {
        // Returns findSprite's result; drawIcon, drawSelected and drawWithLevel draw whatever it
        // returns.
        return this.findSprite();
    }
    
    public static void removeByType(final byte b, final ObjectList list) {
        for (int i = 0; i < list.size(); ++i) {
            final GameItem gameItem = (GameItem)list.get(i);
            if (gameItem.itemType == b) {
                list.remove(gameItem);
                // Steps i back after a removal so the element that moves into slot i is not
                // skipped.
                --i;
            }
        }
    }
    
    public static GameItem findByTypeAndCode(final byte b, final short n, final ObjectList list) {
        for (int i = 0; i < list.size(); ++i) {
            final GameItem gameItem = (GameItem)list.get(i);
            // Matches on the index field, not itemId, and returns the first match or null.
            if (gameItem.itemType == b && gameItem.index == n) {
                return gameItem;
            }
        }
        return null;
    }
    
    public void reset() {
    }
    
    public ObjectList getSubItems(final byte b) {
        return null;
    }
    
    public ObjectList getMenuItems(final byte b) {
        // Returns a new list holding just the buy button each time.
        final ObjectList list = new ObjectList();
        list.add(ActionMenu.buyButton);
        return list;
    }
    
    public ObjectList getChildren() {
        return null;
    }
    
    public ObjectList getExtras() {
        return null;
    }
    
    public ObjectList getBonusList() {
        return null;
    }
    
    public static ObjectList loadInventory() {
        final ObjectList list = new ObjectList();
        // Holds the trade screen's inventory as its single entry, or is empty when there is no
        // trade screen.
        if (TradeScreen.instance != null) {
            list.add(TradeScreen.instance.inventory);
        }
        return list;
    }
    
    public static String describeType(final ItemStack2 itemStack2) {
        // A null entry or an index past the table yields the literal text "null".
        if (itemStack2 != null && itemStack2.index < GameItem.typeTable.length) {
            return GameItem.typeTable[itemStack2.index].label + " " + formatValue(itemStack2.value, GameItem.typeTable[itemStack2.index].formatKind);
        }
        return "null";
    }
    
    public static String formatSeconds(final int n) {
        // Milliseconds shown to a tenth of a second, truncated: 2350 prints "2,3s".
        return new StringBuffer().append(n / 1000).append(",").append(n % 1000 / 100).append("s").toString();
    }

    public static void loadTypes(final DataInputStream dataInputStream, final boolean b) {
        if (dataInputStream == null) {
            // A missing stream sends request 2 instead of reading.
            NetSender.getInstance().send((byte)2);
            return;
        }
        try {
            // Record layout: a short count, then label, format kind and default kind for each
            // entry, then a version short when b is set. A read failure keeps the old table and
            // sends the request as for a missing stream.
            final ItemStack2[] table = new ItemStack2[dataInputStream.readShort()];
            for (int i = 0; i < table.length; ++i) {
                table[i] = new ItemStack2(dataInputStream.readUTF(), dataInputStream.readByte(), dataInputStream.readByte());
            }
            // The table is replaced before the version is read, so a failure on the version short
            // still leaves the new table in place.
            GameItem.typeTable = table;
            if (b) {
                NetSender.version = dataInputStream.readShort();
                Log.write(NetSender.version, "VerdataAttri");
            }
            dataInputStream.close();
        }
        catch (Exception ex) {
            NetSender.getInstance().send((byte)2);
        }
    }

    // selection sort by sortKey, then a second pass ordering items of type 4 by index
    public static ObjectList sortItems(final ObjectList list) {
        final int size = list.size();
        // First pass: a selection sort on sortKey, done in place on the given list, which is also
        // returned.
        for (int i = 0; i < size - 1; ++i) {
            int min = i;
            for (int j = i + 1; j < size; ++j) {
                if (((GameItem)list.get(j)).sortKey < ((GameItem)list.get(min)).sortKey) {
                    min = j;
                }
            }
            if (min != i) {
                swap(list, i, min);
            }
        }
        // The search starts from the item at i whatever its type, so any later type-4 item with a
        // smaller index moves ahead. Example: [A type 1 index 5, B type 4 index 2] becomes [B, A].
        for (int i = 0; i < size - 1; ++i) {
            int min = i;
            for (int j = i + 1; j < size; ++j) {
                if (((GameItem)list.get(j)).itemType == 4 && ((GameItem)list.get(j)).index < ((GameItem)list.get(min)).index) {
                    min = j;
                }
            }
            if (min != i) {
                swap(list, i, min);
            }
        }
        return list;
    }

    private static void swap(final ObjectList list, final int i, final int j) {
        final Object o = list.get(j);
        // ObjectList.set takes the object first and the position second.
        list.set(list.get(i), j);
        list.set(o, i);
    }

	public static ObjectList compareWithBase(GameItem item) {
		boolean matched = false;

		if (item == null)
			return null;
		// Requirement 0 or below fits any class; otherwise it must equal the world's player class.
		if (item.requirement != (((Enemy) GameScreen.world).playerClass)
				&& item.requirement > 0) // 职业不符
			return null;
		if (item.itemType != 3)
			return null;
		
		// The base item is looked up by refId turned into a string key.
		GameItem base = (GameItem) (((Enemy) GameScreen.world).itemTable
				.get(item.refId + ""));
		if (base == null)
			return null;
		ObjectList result = new ObjectList();

		for (int i = 0; i < item.infoList.size(); i++) {
			TextTag tag = (TextTag) item.infoList.get(i);
			matched = false;
			// Only stat rows with a type id are compared, each against the first base row with the
			// same id; every other row gets an empty placeholder, so result rows line up with
			// item.infoList.
			if (tag.id >= 0 && tag.flagValue == TextTag.FLAG_STAT) {// 表示属性
				for (int j = 0; j < base.infoList.size(); j++) {
					TextTag baseTag = (TextTag) base.infoList.get(j);
					if (tag.id == baseTag.id) {
						// Example with kind 0: item 120 against base 100 gives "+20" in color 1;
						// 90 gives "-10" in color 6.
						int diff = tag.value - baseTag.value;
						byte color = 6;
						String text = formatValue(diff, typeTable[tag.id].formatKind);
						if (diff >= 0) {
							text = "+"
									+ formatValue(diff,
											typeTable[tag.id].formatKind);
							color = 1;
						}

						result.add(new TextTag(-1, diff, text, color, (byte) -1));
						matched = true;
						break;
					}

				}
			}
			if (!matched)
				result.add(new TextTag(-1, 0, "", (byte) 0, (byte) -1));
		}

		// Empty only when the item has no info rows.
		if (0 == result.size()) {
			result = null;
		}
		return result;

	}

	public static ObjectList compareWithLevel(GameItem item, int toLevel) {
		boolean matched = false;

		if (item == null)
			return null;
		if (item.requirement != (((Enemy) GameScreen.world).playerClass)
				&& item.requirement > 0) // 职业不符
			return null;
		// Unlike compareWithBase, there is no itemType check here.
		GameItem base = (GameItem) (((Enemy) GameScreen.world).itemTable
				.get(item.refId + ""));
		if (base == null)
			return null;
		ObjectList result = new ObjectList();

		for (int i = 0; i < item.infoList.size(); i++) {
			TextTag tag = (TextTag) item.infoList.get(i);
			matched = false;
			if (tag.id >= 0 && tag.flagValue == TextTag.FLAG_STAT) {// 表示属性
				for (int j = 0; j < base.infoList.size(); j++) {
					TextTag baseTag = (TextTag) base.infoList.get(j);
					if (tag.id == baseTag.id) {
						int diff = tag.value;
						// The item's value moves from its enchant level to toLevel before the base
						// value is subtracted. Example: 160 at enchant 5 scaled to level 0 gives
						// 160*100/160 = 100, and against a base of 100 shows "+0".
						diff = scaleByLevel(diff, item.enchant, toLevel);
						diff -= baseTag.value;

						byte color = 6;
						String text = formatValue(diff, typeTable[tag.id].formatKind);
						if (diff >= 0) {
							text = "+"
									+ formatValue(diff,
											typeTable[tag.id].formatKind);
							color = 1;
						}

						result.add(new TextTag(-1, diff, text, color, (byte) -1));
						matched = true;
						break;
					}

				}
			}
			if (!matched)
				result.add(new TextTag(-1, 0, "", (byte) 0, (byte) -1));
		}

		if (0 == result.size()) {
			return null;
		}
		return result;

	}

    // converts a value from one level's growth percentage to another's
    private static int scaleByLevel(int val, int fromLevel, int toLevel) {
    	if (toLevel == fromLevel) {
    		return val;
    	}
    	
    	// Divides out fromLevel's growth and then applies toLevel's, truncating at each step: 100
    	// from level 1 to level 0 gives 100*100/110 = 90.
    	val = val * 100 / (GameItem.levelGrowth[fromLevel] + 100);
    	val = (val + val * GameItem.levelGrowth[toLevel] / 100);

    	return val;
	}

    public boolean canUpgradeLevel() {
        return false;
    }

	public static void clears() {
        // Once this runs, typeLabel, the comparisons, scaleByLevel, resolveName and the digit
        // drawing need cinitclone and loadTypes again before use.
        GameItem.typeTable = null;
        GameItem.tipCache = null;
        GameItem.bmpCache = null;
        GameItem.textCache = null;
        GameItem.nameCache = null;
        GameItem.iconSheet = null;
        GameItem.levelNums = (GameItem.levelSprites = (GameItem.numberSprites = null));
        GameItem.levelRanges = null;
        GameItem.iconRanges = null;
        GameItem.levelGrowth = null;
    }
    
    public static String resolveName(ItemSlot itemSlot) {
        String s = null;
        if ((s = (String) GameItem.nameCache.get("" + itemSlot.slotId)) == null) {
            // A miss stores "" right away, so only one request 96 goes out per slotId while the
            // name is pending.
            GameItem.nameCache.put("" + itemSlot.slotId, "");
            NetSender.getInstance().request((byte)96, itemSlot.slotId);
            s = "";
        }
        if (s.length() == 0) {
            // Whenever the result is empty, including on the first call, the slot is handed back
            // to ItemSlot.pool.
            ItemSlot.pool.release(itemSlot);
        }
        return s;
    }
    public String description;
    public final boolean loadDescription(final short cooldown) {
        // Looks up text only while none is held; the argument is stored in cooldown and used as
        // the PotionTable.cache key.
        if (this.description == null || this.description.length() == 0) {
            this.cooldown = cooldown;
            final String s = (this.description = (String) PotionTable.cache.get("" + this.cooldown)) ;
            if (s == null) {
                // An empty placeholder keeps repeated calls from sending more requests; the method
                // returns false until the text arrives.
                PotionTable.cache.put("" + this.cooldown, "");
                NetSender.getInstance().requestDescription(this.cooldown);
                this.description = "";
            }
            if (this.description.length() == 0) {
                return false;
            }
        }
        // Every call that returns true appends the wrapped text again, along with addWrapped's
        // count line.
        this.addWrapped(this.description);
        return true;
    }

    static {
        // Registers class id 54, then builds the shared caches and tables.
        Static.regClass(54);
        cinitclone();
    }

    public static void cinitclone() {
        GameItem.tipCache = new FrameCache();
        GameItem.bmpCache = new FrameCache();
        GameItem.textCache = new FrameCache();
        GameItem.nameCache = new FrameCache();
        GameItem.levelSprites = new DigitRenderer();
        GameItem.numberSprites = new DigitRenderer();
        GameItem.levelNums = new DigitRenderer();
        // Growth percentage by enchant level: 0 at level 0, rising to 150 at level 10 and flat
        // from there through level 16.
        final int[] levelGrowth2 = new int[17];
        levelGrowth2[1] = 10;
        levelGrowth2[2] = 20;
        levelGrowth2[3] = 30;
        levelGrowth2[4] = 45;
        levelGrowth2[5] = 60;
        levelGrowth2[6] = 75;
        levelGrowth2[7] = 90;
        levelGrowth2[8] = 110;
        levelGrowth2[9] = 130;
        levelGrowth2[10] = 150;
        levelGrowth2[11] = 150;
        levelGrowth2[12] = 150;
        levelGrowth2[13] = 150;
        levelGrowth2[14] = 150;
        levelGrowth2[15] = 150;
        levelGrowth2[16] = 150;
        GameItem.levelGrowth = levelGrowth2;
    }

}
