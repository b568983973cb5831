/*
 * Holds one inventory item, builds its tooltip, and draws it in a slot. Tooltip rows are added
 * through addEntry, addLine, insertLine and addMessage, and each of these calls updateLayout to
 * recompute the panel height and how far it runs past the screen. The drawing methods first load
 * an icon by category (loadIcon or getIcon) and draw it, animated when the image is a vertical
 * strip. They then draw a count or level badge and the overlays: mark, gem badge, enhance digits
 * and affix icons. Static state is shared by all items: the attribute type table filled by load,
 * the caches, the digit drawers and enhanceTable. cinitclone builds that state and clears nulls
 * it.
 */
package game5;

import java.io.DataInputStream;

public class Item extends Object {
    /**
     * Defaults to 1; only the quantity constructor sets it.
     */
    public int count = 1;
    public int price;
    public int level;
    public int facing;
    public int stackCount;
    public int extraSlots;
    public short itemId;
    /**
     * -1 until a constructor supplies an icon id; loadIcon passes it to IconLoader.
     */
    public short iconId = -1;
    public short attackBonus;
    public short defenseBonus;
    /**
     * Defaults to 1, but the id-based constructors reset it to 0. Its value is the amount drawn by
     * drawQuantity and drawWithFont and the amount line printed by addMessage.
     */
    public short quality = 1;
    public short speed;
    public short extraValue;
    public short weight;
    public short attrKey;
    public short sellPrice;
    public short maxSlots;
    /**
     * When above 0, drawCount shows "quality/maxQuality" in place of a plain amount. It switches
     * to the alert font while quality is below this maximum.
     */
    public short maxQuality = 0;
    /**
     * Key for the first pass of sortItems; lower values come first.
     */
    public byte sortOrder = 0;
    public byte displayMode;
    /**
     * Indexes enhanceTable in scaleEnhance, so only 0 to 16 are valid there. When above 0 it is
     * drawn as digits, and category 3 items show it as a "Lv." label.
     */
    public byte enhanceLevel;
    public byte lockState;
    public byte hasBonus;
    public byte hasGem;
    public byte kindTag;
    public byte specialFlag;
    public byte extraFlag;
    /**
     * -1 means no mark; 0 to 2 pick a frame of Resources.markIcons, and any other value draws
     * nothing.
     */
    public byte markType = -1;
    public byte uniqueFlag;
    public byte socketCount;
    /**
     * When 1, the overlay digits show only the last digit of enhanceLevel.
     */
    public byte enhanceMode;
    /**
     * Each id is mapped to an affix icon frame in drawOverlays; null draws no affix icons.
     */
    public short[] affixIds;
    public short[] gemIds;
    public String baseName;
    public String displayName = "";
    public String description;
    public String tooltip;
    /**
     * Tooltip rows as ItemDescription objects. updateLayout derives panelHeight from their count,
     * and the upgrade diff methods compare them row by row.
     */
    public ObjectList entries = new ObjectList("MainItem.vecInfo");
    public byte bindType;
    public byte rank;
    public byte extraBonus;
    public byte ownerSerial;
    /**
     * Minimum tooltip width; addEntry only ever raises it, and addMessage wraps text to it.
     */
    public int panelWidth = 140;
    public int panelHeight = 40;
    public short timeLeft;
    public short levelBonus = 0;
    public byte iconFrame;
    public byte category;
    public byte subType;
    /**
     * Attribute type table indexed by an entry's typeIndex, giving name, number format and default
     * color. It stays null until load reads it.
     */
    public static Attribute[] itemTypes;
    public static Cache nameCache;
    public static Cache iconCache;
    public static Cache bitmapCache;
    public static Cache textCache;
    public boolean isDirty = false;
    public boolean canSell = false;
    public boolean hideQuality = false;
    public boolean isActive = true;
    public static Image spriteSheet;
    /**
     * Set at most once by drawIconImage when the icon turns out to be a frame strip.
     */
    private TiledImage animation = null;
    /**
     * Set only after an icon with an image has been seen, so an item drawn before its icon loads
     * checks again later.
     */
    private boolean animationChecked = false;
    private static DigitRenderer enhanceDrawer;
    public static DigitRenderer gemDrawer;
    private static DigitRenderer plainEnhanceDrawer;
    public Marquee stats = new Marquee();
    public static short[] sortedIds;
    public static short[] sortedKeys;
    /**
     * How many pixels the tooltip is taller than the space available; 0 when it fits.
     */
    public int overflowPx = 0;
    /**
     * Game.tick at the last frame advance; per instance, so each Item object animates on its own
     * clock.
     */
    private int lastFrameTick = 0;
    private int frameIndex = 0;
    /**
     * Percentage bonus per enhance level, used by scaleEnhance.
     */
    private static int[] enhanceTable;

    static {
        Static.regClass(54);
        // Runs when the class is first loaded. Calling it again after clears rebuilds the caches,
        // drawers and enhanceTable, but not itemTypes, which needs load.
        cinitclone();
    }

    public static void cinitclone() {
        Item.nameCache = new Cache();
        Item.iconCache = new Cache();
        Item.bitmapCache = new Cache();
        Item.textCache = new Cache();
        Item.enhanceDrawer = new DigitRenderer();
        Item.gemDrawer = new DigitRenderer();
        Item.plainEnhanceDrawer = new DigitRenderer();
        // Levels 10 to 16 all give 150%; a level above 16 would index past the end in
        // scaleEnhance.
        Item.enhanceTable = new int[]{0, 10, 20, 30, 45, 60, 75, 90, 110, 130, 150, 150, 150, 150, 150, 150, 150};
    }

    public Item() {
    }

    /**
     * quality is set to 0 here, overriding its default of 1.
     */
    public Item(byte category, short iconId, short itemId, int count) {
        this.category = category;
        this.iconId = iconId;
        this.itemId = itemId;
        this.count = count;
        this.quality = 0;
    }

    public Item(byte category, short iconId, short itemId) {
        this.category = category;
        this.iconId = iconId;
        this.itemId = itemId;
        this.quality = 0;
    }

    public Item(byte category, short itemId, short iconId, String baseName, byte bindType) {
        this.category = category;
        this.itemId = itemId;
        this.iconId = iconId;
        this.baseName = baseName;
        this.bindType = bindType;
    }

    /**
     * baseName is not assigned in this constructor, so it is still null here. enhanceLevel 5
     * therefore yields "+5", and level 0 leaves displayName null.
     */
    public Item(byte category, short itemId, short iconId, short quality, byte iconFrame, byte enhanceLevel) {
        this.category = category;
        this.itemId = itemId;
        this.iconId = iconId;
        this.quality = quality;
        this.iconFrame = iconFrame;
        this.enhanceLevel = enhanceLevel;
        if (this.enhanceLevel > 0) {
            this.displayName = (this.baseName == null ? "" : this.baseName + " ") + "+" + this.enhanceLevel;
            return;
        }
        this.displayName = this.baseName;
    }

    /**
     * Wraps text to panelWidth with the text font, adds each line as a color 0 row, then appends
     * the amount line. Empty text returns before anything is added, including the amount line.
     */
    public final void addMessage(String text) {
        if (text.length() == 0) {
            return;
        }
        String[] lines = null;
        lines = GameFont.textFont.splitLines(text, this.panelWidth);

        for (int index = 0; index < lines.length; ++index) {
            this.addLine(lines[index], (byte) 0);
        }

        // The amount line is hidden only when hideQuality is set and quality is 0 or 1.
        if (!this.hideQuality || this.quality > 1) {
            this.addLine(Strings.amountLabel + ": " + this.quality, (byte) 0);
        }
    }

    /**
     * The third argument is the target level and the fourth the current one; scaleEnhance takes
     * them in the opposite order. Example: value 100 at level 0 shown for level 2 gives 120,
     * printed with the type's format.
     */
    public static String describeItem(short typeIndex, int value, int toLevel, int fromLevel) {
        String prefix = itemTypes[typeIndex].name + " ";
        int scaled = scaleEnhance(value, fromLevel, toLevel);
        return prefix + formatValue(scaled, itemTypes[typeIndex].format);
    }

    /**
     * Estimates the row width from the title font plus 4, and reserves space for badges: 12 for a
     * gem, 12 for a rank and 16 for enhance digits. Only a wider result grows panelWidth.
     */
    public final void addEntry(short typeIndex, int value, byte colorOverride) {
        String text = itemTypes[typeIndex].name + " ";
        text += formatValue(value, itemTypes[typeIndex].format);
        int width = GameFont.titleFont.stringWidth(text) + 4;
        if (this.hasGem == 1) {
            width += 12;
        }

        if (this.rank >= 1) {
            width += 12;
        }

        if (this.enhanceLevel > 0) {
            width += 16;
        }

        if (width > this.panelWidth) {
            this.panelWidth = width;
        }

        byte color = itemTypes[typeIndex].color;
        // Only overrides from 0 to 8 replace the table color; -1 or any other value keeps the
        // type's color. The raw override is still stored in the row.
        if (colorOverride >= 0 && colorOverride <= 8) {
            color = colorOverride;
        }

        this.entries.addElement(new ItemDescription(typeIndex, value, color, colorOverride));
        this.updateLayout();
    }

    public final void addLine(String text, byte color) {
        // itemIndex -1 marks a plain text row, which the upgrade diffs never match against an
        // attribute.
        this.entries.addElement(new ItemDescription(-1, 0, text, color, (byte) -1));
        this.updateLayout();
    }

    public void addLine(String text, byte color, byte extra) {
        this.entries.addElement(new ItemDescription(-1, 0, text, color, extra));
        this.updateLayout();
    }

    public final void insertLine(String text, byte color) {
        // Puts the row first, above all existing entries.
        this.entries.insertElementAt(new ItemDescription(-1, 0, text, color, (byte) -1), 0);
        this.updateLayout();
    }

    /**
     * Height is (rows + 1) × lineHeight, plus 22 when hasBonus > 0 and 14 when uniqueFlag is 1.
     * The limit is screenHeight minus 1.5 bar heights. Example: 10 rows at lineHeight 14 give 154;
     * with a bonus, 176; against a limit of 160, overflowPx becomes 16.
     */
    private void updateLayout() {
        this.panelHeight = (this.entries.size() + 1) * Game.lineHeight;
        if (this.hasBonus > 0) {
            this.panelHeight += 22;
        }

        if (this.uniqueFlag == 1) {
            this.panelHeight += 14;
        }

        if (this.panelHeight > Panel4.screenHeight - Game.barHeight * 3 / 2) {
            this.overflowPx = this.panelHeight - (Panel4.screenHeight - Game.barHeight * 3 / 2);
            return;
        }
        this.overflowPx = 0;
    }

    /**
     * Format 0 prints the integer. Format 1 prints tenths with a comma and "%": 125 gives "12,5%".
     * Format 2 prints hundredths padded to two digits: 305 gives "3,05%". Format 10 prints tenths
     * with "s": 25 gives "2,5s". Any other format yields an empty string.
     */
    public static String formatValue(int value, byte format) {
        String text = "";
        if (format == 0) {
            text = text + value;
        } else if (format == 1) {
            // The sign is written separately and the digits come from the absolute value, so -7
            // gives "-0,7%" rather than "0,-7%".
            text = text + (value < 0 ? "-" : "") + (GameMath.abs(value) / 10) + "," + GameMath.abs(value) % 10 + "%";
        } else if (format == 2) {
            text = text + (value < 0 ? "-" : "") + (GameMath.abs(value) / 100) + "," + (GameMath.abs(value) % 100 < 10 ? "0" : "") + GameMath.abs(value) % 100 + "%";
        } else if (format == 10) {
            text = text + (value < 0 ? "-" : "") + (GameMath.abs(value) / 10) + "," + GameMath.abs(value) % 10 + "s";
        }

        return text;
    }

    public final void drawSheetIcon(Painter painter, int x, int y, int size) {
        // Sheet frames are 32-pixel rows stacked vertically (iconFrame << 5 is iconFrame × 32);
        // iconFrame 3 starts at y 96. The region is drawn only if it fits inside the sheet height.
        if ((this.iconFrame << 5) + size <= Image.getHeight(spriteSheet.nativeImage)) {
            painter.drawRegion(spriteSheet, 0, this.iconFrame << 5, size, size, 0, x, y, 3);
        }
    }

    public void drawSlot(Painter painter, int x, int y, int size) {
        ItemIcon icon;
        // Falls back to the loading animation while the icon or its image is missing, then draws
        // overlays with style 0.
        if ((icon = this.getIcon()) != null && icon.image != null) {
            this.drawIconImage(painter, icon, x, y);
        } else {
            // The loading frame advances one step per game tick and wraps at frameCount.
            Resources.loadingIcon.drawFrame(Game.tick % Resources.loadingIcon.frameCount, x, y, 0, 3, painter);
        }
        this.drawOverlays(painter, x, y, size, 0);
    }

    /**
     * The badge sits at the lower right of the cell, offset from the centre by half the cell size.
     * maxQuality > 0 takes priority over amount; otherwise an amount of 1 or less draws nothing.
     */
    private void drawCount(Painter painter, int x, int y, short amount) {
        if (this.maxQuality > 0) {
            painter.drawImage(Resources.countBadge, x + Panel4.cellSize / 2 - 11, y + Panel4.cellSize / 2 - 6, 3);
            GameFont font = GameFont.normalFont;
            if (this.maxQuality > this.quality) {
                font = GameFont.alertFont;
            }
            font.drawString(painter, this.quality + "/" + this.maxQuality, x + Panel4.cellSize / 2 - 11,
                    y + Panel4.cellSize / 2 - 9 - 2, 2);
            return;
        }
        if (amount > 1) {
            painter.drawImage(Resources.countBadge, x + Panel4.cellSize / 2 - 11, y + Panel4.cellSize / 2 - 6, 3);
            GameFont.normalFont.drawString(painter, "" + amount, x + Panel4.cellSize / 2 - 11,
                    y + Panel4.cellSize / 2 - 9 - 2, 2);
        }
    }

    public final void drawQuantity(Painter painter, int x, int y, int size) {
        // Passes quality as the amount, so the badge shows quality rather than count.
        this.drawCount(painter, x, y, this.quality);
    }

    public final void drawSlotHighlighted(Painter painter, int x, int y, int size, int unused) {
        ItemIcon icon;
        if ((icon = this.getIcon()) != null && icon.image != null) {
            this.drawIconImage(painter, icon, x, y);
        } else {
            Resources.loadingIcon.drawFrame(Game.tick % Resources.loadingIcon.frameCount, x, y, 0, 3, painter);
        }
        // Same as drawSlot except that the enhance digits use style 1.
        this.drawOverlays(painter, x, y, size, 1);
    }

    public final void drawWithEnhance(Painter painter, int x, int y, int size, int unused) {
        ItemIcon icon;
        if ((icon = this.getIcon()) != null && icon.image != null) {
            this.drawIconImage(painter, icon, x, y);
        } else {
            Resources.loadingIcon.drawFrame(Game.tick % Resources.loadingIcon.frameCount, x, y, 0, 3, painter);
        }
        // Draws no count, mark, gem or affix overlays, only the enhance digits, with the separate
        // plain drawer.
        if (this.enhanceLevel > 0) {
            plainEnhanceDrawer.draw(x, y, this.enhanceLevel, size - 4, painter, 1, true);
        }
    }

    public final void drawOverlays(Painter painter, int x, int y, int size, int style) {
        // The mark goes at the lower left of the cell and the gem badge at the upper right.
        if (this.markType > -1 && this.markType <= 2) {
            Resources.markIcons.drawFrame(this.markType, x - size / 2 + 2, y + size / 2 - 9, 0, 0, painter);
        }
        if (this.hasGem == 1) {
            painter.drawImage(Resources.gemBadge, x + size / 2 - 1 - 8, y - size / 2 + 2, 0);
        }
        if (this.enhanceLevel > 0) {
            int shown = this.enhanceLevel;
            if (this.enhanceMode == 1) {
                // Example: enhanceLevel 13 shows 3.
                shown = this.enhanceLevel % 10;
            }
            enhanceDrawer.draw(x, y, shown, size - 4, painter, style, true);
        }
        if (this.affixIds != null) {
            for (int index = 0; index < this.affixIds.length; index++) {
                // The default frame is (id - 44) / 6; id 62 gives frame 3. Java division truncates
                // toward zero, so ids 39 to 43 still give frame 0, and only ids 38 and below go
                // negative and are skipped. The ranges below override this default.
                int frame = (this.affixIds[index] - 44) / 6;
                if (this.affixIds[index] >= 324 && this.affixIds[index] <= 326) {
                    // Ids 324 to 326 cycle through frames 0 to 5, one step every 5 ticks.
                    frame = Game.tick / 5 % 6;
                } else if (this.affixIds[index] >= 241 && this.affixIds[index] <= 270) {
                    // Ids 241 to 270 map five ids per frame, giving frames 0 to 5.
                    frame = (this.affixIds[index] - 241) / 5;
                } else if (this.affixIds[index] >= 368 && this.affixIds[index] <= 373
                        || this.affixIds[index] >= 362 && this.affixIds[index] <= 367) {
                    frame = 6;
                }
                // Even entries go along the top-left corner, odd ones along the bottom-right corner.
                int px = x - size / 2 + 5 + index / 2 * 9;
                // Example: index 2 is the second icon in the top-left row, 9 pixels right of index
                // 0; index 3 sits 9 pixels left of index 1 in the bottom-right row.
                int py = y - size / 2 + 5;
                if (index % 2 == 1) {
                    px = x + size / 2 - 5 - index / 2 * 9;
                    py = y + size / 2 - 5;
                }
                // The bound is checked against affixIcons even when the special sheet is drawn.
                // Each logical frame owns two images that alternate every 5 ticks, so frame 3
                // shows images 6 and 7.
                if (frame >= 0 && frame < Resources.affixIcons.frameCount) {
                    // Ids 241 to 270 and 368 to 373 draw from the special sheet; 362 to 367 use
                    // frame 6 of the normal sheet.
                    if (this.affixIds[index] >= 241 && this.affixIds[index] <= 270
                            || this.affixIds[index] >= 368 && this.affixIds[index] <= 373) {
                        Resources.specialAffixIcons.drawFrame((frame << 1) + Game.tick / 5 % 2, px, py, 0, 3, painter);
                    } else {
                        Resources.affixIcons.drawFrame((frame << 1) + Game.tick / 5 % 2, px, py, 0, 3, painter);
                    }
                }
            }
        }
    }

    /**
     * The category selects the icon table and the number passed to IconLoader. Any category other
     * than 3, 4, 7, 100, 104 and 105 returns null, and callers then draw the loading animation.
     */
    public final ItemIcon loadIcon() {
        ItemIcon icon = null;
        if (this.category == 3) {
            icon = IconLoader.load(this.iconId, IconLoader.iconsType3, (short) 3000);
        }
        if (this.category == 7) {
            icon = IconLoader.load(this.iconId, IconLoader.iconsType7, (short) 6500);
        }
        if (this.category == 4) {
            icon = IconLoader.load(this.iconId, IconLoader.iconsType4, (short) 2000);
        }
        if (this.category == 100) {
            icon = IconLoader.load(this.iconId, IconLoader.iconsType100, (short) 9000);
        }
        if (this.category == 104) {
            icon = IconLoader.load(this.iconId, IconLoader.iconsType104, (short) 4000);
        }
        if (this.category == 105) {
            icon = IconLoader.load(this.iconId, IconLoader.iconsType105, (short) 20000);
        }
        return icon;
    }

    public final void drawWithCount(Painter painter, int x, int y, int size, int style, byte font, short amount) {
        // Draws with the given amount instead of quality; overlays are drawn with style 0.
        this.drawFull(painter, x, y, size, 0, font, amount, true);
    }

    public final void drawWithFont(Painter painter, int x, int y, int size, int style, byte font) {
        this.drawFull(painter, x, y, size, 0, font, this.quality, true);
    }

    /**
     * Calls loadIcon directly, so an override of getIcon does not affect this path. Category 3
     * items show "Lv." and enhanceLevel where other items show the count badge.
     */
    private void drawFull(Painter painter, int x, int y, int size, int style, byte font, short amount, boolean unused) {
        ItemIcon icon;
        if ((icon = this.loadIcon()) != null && icon.image != null) {
            this.drawIconImage(painter, icon, x, y);
        } else {
            Resources.loadingIcon.drawFrame(Game.tick % Resources.loadingIcon.frameCount, x, y, 0, 3, painter);
        }
        if (this.category == 3) {
            Resources.getFont(font).drawString(painter, "Lv." + this.enhanceLevel, x + Panel4.cellSize / 2 - 2,
                    y + Panel4.cellSize / 2 - 9 - 2, 1);
        } else {
            this.drawCount(painter, x, y, amount);
        }
        this.drawOverlays(painter, x, y, size, style);
    }

    /**
     * Shape detection runs only once an image exists. A strip becomes a TiledImage of square width
     * × width frames, so a 32 × 128 icon yields 4 frames. Without a strip the image is drawn
     * directly, so callers must pass an icon whose image is not null.
     */
    public final void drawIconImage(Painter painter, ItemIcon icon, int x, int y) {
        if (!this.animationChecked) {
            if (icon != null && icon.image != null) {
                int width = Image.getWidth(icon.image.nativeImage);
                int height;
                // An icon at least twice as tall as wide is a strip of square animation frames.
                if ((height = Image.getHeight(icon.image.nativeImage)) / 2 >= width) {
                    this.animation = new TiledImage(icon.image, width, width);
                }
                this.animationChecked = true;
            }
        }
        if (this.animation != null) {
            int delay;
            // Each frame is held for more than 3 ticks, and the last frame for more than 15,
            // before wrapping to frame 0.
            if (this.frameIndex >= this.animation.frameCount - 1) {
                delay = 15;
            } else {
                delay = 3;
            }
            // abs keeps frames advancing if Game.tick is reset below lastFrameTick.
            if (GameMath.abs(Game.tick - this.lastFrameTick) > delay) {
                this.frameIndex++;
                if (this.frameIndex >= this.animation.frameCount) {
                    this.frameIndex = 0;
                }
                this.lastFrameTick = Game.tick;
            }
            this.animation.drawFrame(this.frameIndex > this.animation.frameCount - 1 ? 0 : this.frameIndex, x, y, 0, 3, painter);
            return;
        }
        painter.drawImage(icon.image, x, y, 3);
    }

    public void draw(Painter painter, int x, int y, int size, int style) {
        // Uses font 5 and quality as the amount.
        this.drawWithFont(painter, x, y, size, 0, (byte) 5);
    }

    public ItemIcon getIcon() {
        // Non-final so subclasses can supply another icon; drawSlot, drawSlotHighlighted and
        // drawWithEnhance use this, while drawFull calls loadIcon.
        return this.loadIcon();
    }

    public static void removeByCategory(byte category, ObjectList items) {
        for (int i = 0; i < items.size(); i++) {
            Item item;
            if ((item = (Item) items.elementAt(i)).category == category) {
                items.removeElement(item);
                // Steps back because removal shifts the next element into index i, which must be
                // checked too.
                i--;
            }
        }
    }

    /**
     * Returns the first item matching both category and itemId, or null when none matches.
     */
    public static Item findItem(byte category, short itemId, ObjectList items) {
        for (int i = 0; i < items.size(); i++) {
            Item item;
            if ((item = (Item) items.elementAt(i)).category == category && item.itemId == itemId) {
                return item;
            }
        }
        return null;
    }

    public void refresh() {
    }

    public ObjectList getSubItems(byte mode) {
        // The base item has no sub items; this returns null.
        return null;
    }

    public ObjectList getSubItemsCopy(byte mode) {
        ObjectList list;
        (list = new ObjectList()).addElement(ItemActionMenu.defaultAction);
        return list;
    }

    public ObjectList getSockets() {
        return null;
    }

    public ObjectList getGems() {
        return null;
    }

    public ObjectList getEffects() {
        return null;
    }

    public static ObjectList getBagItems() {
        ObjectList list = new ObjectList();
        // Adds the current trade screen's items object as a single element; the list is empty when
        // no trade screen is open.
        if (TradeScreen.current != null) {
            list.addElement(TradeScreen.current.items);
        }
        return list;
    }

    public static String describeType(Attribute attr) {
        // Returns the text "null" when attr is null or its typeIndex is past the end of the table.
        if (attr != null && attr.typeIndex < Item.itemTypes.length) {
            return Item.itemTypes[attr.typeIndex].name + " " + Item.formatValue(attr.value, Item.itemTypes[attr.typeIndex].format);
        }
        return "null";
    }

    public static String formatTime(int millis) {
        // Keeps only the tenths digit, so 2500 and 2599 both give "2,5s".
        return millis / 1000 + "," + millis % 1000 / 100 + "s";
    }

    /**
     * A null stream only sends a request for data of type 2. The table is filled when it arrives
     * later. A read error keeps the old table and sends the same request.
     */
    public static void load(DataInputStream stream, boolean storeVersion) {
        if (stream == null) {
            Network.getInstance().requestData((byte) 2);
            return;
        }
        try {
            short total;
            // Stream layout: a short count, then for each type a UTF name and two bytes handed to
            // Attribute, then an optional short version. The new table replaces the old one only
            // after every record has been read.
            Attribute[] types = new Attribute[total = stream.readShort()];

            for (int index = 0; index < total; ++index) {
                types[index] = new Attribute(stream.readUTF(), stream.readByte(), stream.readByte());
            }

            Item.itemTypes = types;

            if (storeVersion) {
                // The version is read only when storeVersion is true; it is kept in
                // Network.attributeVersion and stored under the "VerdataAttri" key.
                Refresher.storeVersion(Network.attributeVersion = stream.readShort(), "VerdataAttri");
            }

            stream.close();
        } catch (Exception e) {
            Network.getInstance().requestData((byte) 2);
            return;
        }
    }

    /**
     * Sorts in place and returns the same list. The first selection pass orders by sortOrder. The
     * second pass pulls a category 4 item forward whenever its itemId is smaller than the one at
     * the current slot, whatever that slot holds. Example: [cat 1 id 50, cat 4 id 10] becomes [cat
     * 4 id 10, cat 1 id 50] even when sortOrder put them the other way.
     */
    public static ObjectList sortItems(ObjectList list) {
        int size = list.size();

        for (int i = 0; i < size - 1; ++i) {
            int smallest = i;

            for (int j = i + 1; j < size; ++j) {
                if (((Item) list.elementAt(j)).sortOrder < ((Item) list.elementAt(smallest)).sortOrder) {
                    smallest = j;
                }
            }

            if (smallest != i) {
                swap(list, i, smallest);
            }
        }

        for (int i = 0; i < size - 1; ++i) {
            int smallest = i;

            for (int j = i + 1; j < size; ++j) {
                if (((Item) list.elementAt(j)).category == 4 && ((Item) list.elementAt(j)).itemId < ((Item) list.elementAt(smallest)).itemId) {
                    smallest = j;
                }
            }

            if (smallest != i) {
                swap(list, i, smallest);
            }
        }

        return list;
    }

    /**
     * Swaps through setElementAt so the list length never changes.
     */
    private static void swap(ObjectList list, int first, int second) {
        Object saved = list.elementAt(second);
        list.setElementAt(list.elementAt(first), second);
        list.setElementAt(saved, first);
    }

    /**
     * Compares a category 3 item with the one the player has equipped under the same ownerSerial
     * key. Only items whose rank matches the player's, or is 0 or below, qualify. The result has
     * one row per tooltip row, blank where there is no match, so diff rows line up with the
     * tooltip. It returns null when nothing is equipped there, when the item has no rows, or when
     * the item does not qualify.
     */
    public static ObjectList buildUpgradeDiff(Item item) {
        ObjectList diff = new ObjectList();
        if (item != null && (item.rank == ((Player) GameScreen.gameState).rank || item.rank <= 0) && item.category == 3) {
            Item equipped;
            if ((equipped = (Item) ((Player) GameScreen.gameState).equipped.get("" + item.ownerSerial)) != null) {
                for (int i = 0; i < item.entries.size(); ++i) {
                    ItemDescription entry = (ItemDescription) item.entries.elementAt(i);
                    boolean matched = false;
                    if (entry.itemIndex >= 0 && entry.quality == ItemDescription.QUALITY_ATTRIBUTE) {
                        for (int j = 0; j < equipped.entries.size(); ++j) {
                            ItemDescription other = (ItemDescription) equipped.entries.elementAt(j);
                            if (entry.itemIndex == other.itemIndex) {
                                // Only the first equipped row with the same itemIndex is compared.
                                // Example: 120 against 100 in format 0 gives "+20" in color 1; a
                                // negative delta uses color 6.
                                int delta = entry.amount - other.amount;
                                int color = 6;
                                String text;
                                if (delta >= 0) {
                                    text = "+" + formatValue(delta, itemTypes[entry.itemIndex].format);
                                    color = 1;
                                } else {
                                    text = formatValue(delta, itemTypes[entry.itemIndex].format);
                                }

                                diff.addElement(new ItemDescription(-1, delta, text, (byte) color, (byte) -1));
                                matched = true;
                                break;
                            }
                        }
                    }

                    if (!matched) {
                        diff.addElement(new ItemDescription(-1, 0, "", (byte) 0, (byte) -1));
                    }
                }
            }

            if (diff.size() == 0) {
                diff = null;
            }
            return diff;
        }

        return null;
    }

    /**
     * Same as buildUpgradeDiff, but with no category check; the item's values are first rescaled
     * from its enhanceLevel to targetLevel.
     */
    public static ObjectList buildUpgradeDiffAt(Item item, int targetLevel) {
        ObjectList diff = new ObjectList();
        if (item != null && (item.rank == ((Player) GameScreen.gameState).rank || item.rank <= 0)) {
            Item equipped;
            if ((equipped = (Item) ((Player) GameScreen.gameState).equipped.get("" + item.ownerSerial)) != null) {
                for (int i = 0; i < item.entries.size(); ++i) {
                    ItemDescription entry = (ItemDescription) item.entries.elementAt(i);
                    boolean matched = false;
                    if (entry.itemIndex >= 0 && entry.quality == ItemDescription.QUALITY_ATTRIBUTE) {
                        for (int j = 0; j < equipped.entries.size(); ++j) {
                            ItemDescription other = (ItemDescription) equipped.entries.elementAt(j);
                            if (entry.itemIndex == other.itemIndex) {
                                // Example: amount 120 at level 3 (30%) shown at level 5 (60%):
                                // base = 12000 / 130 = 92, giving 92 + 55 = 147. Against an
                                // equipped 100 the row shows "+47".
                                int delta = scaleEnhance(entry.amount, item.enhanceLevel, targetLevel) - other.amount;
                                int color = 6;
                                String text;
                                if (delta >= 0) {
                                    text = "+" + formatValue(delta, itemTypes[entry.itemIndex].format);
                                    color = 1;
                                } else {
                                    text = formatValue(delta, itemTypes[entry.itemIndex].format);
                                }

                                diff.addElement(new ItemDescription(-1, delta, text, (byte) color, (byte) -1));
                                matched = true;
                                break;
                            }
                        }
                    }

                    if (!matched) {
                        diff.addElement(new ItemDescription(-1, 0, "", (byte) 0, (byte) -1));
                    }
                }
            }

            if (diff.size() == 0) {
                diff = null;
            }
            return diff;
        }

        return null;
    }

    // Removes the bonus of the current enhance level and applies the bonus of the target level.
    private static int scaleEnhance(int value, int fromLevel, int toLevel) {
        if (toLevel == fromLevel) {
            return value;
        }
        int base;
        // Both divisions truncate. Example: value 120 from level 0 to level 4 gives base 120, then
        // 120 + 120 × 45 / 100 = 174.
        return (base = value * 100 / (enhanceTable[fromLevel] + 100)) + base * enhanceTable[toLevel] / 100;
    }

    public boolean canUse() {
        return false;
    }

    public void setFacing(int facing) {
        this.facing = facing;
        // Also pushes the value into the stats marquee, keeping the two in step.
        this.stats.setValue(facing);
    }

    public static String getSkillText(SkillInfo skill) {
        String text;
        // The first miss stores an empty placeholder so text type 96 is requested only once per
        // skill id.
        if ((text = (String) Item.textCache.get("" + skill.id)) == null) {
            Item.textCache.put("" + skill.id, "");
            Network.getInstance().requestText((byte) 96, skill.id);
            text = "";
        }

        if (text.length() == 0) {
            // Every call made while the text is still empty appends the skill again, so the
            // pending list can hold duplicates.
            SkillInfo.pendingTexts.addElement(skill);
        }

        return text;
    }

    /**
     * Returns false while the text has not arrived, so the caller can retry later. The first
     * lookup caches an empty placeholder and sends a single request; attrKey is updated only while
     * the description is empty. Each call that returns true appends the description rows again
     * through addMessage.
     */
    public final boolean loadDescription(short key) {
        if (this.description == null || this.description.length() == 0) {
            this.attrKey = key;
            short requested = this.attrKey;
            String cached;
            String text;
            if ((cached = (String) ItemDef.descriptions.get("" + requested)) == null) {
                ItemDef.descriptions.put("" + requested, "");
                Network.getInstance().requestItemText(requested);
                text = "";
            } else {
                text = cached;
            }

            this.description = text;
            if (this.description.length() == 0) {
                return false;
            }
        }

        this.addMessage(this.description);
        return true;
    }

    /**
     * After this, anything that uses the caches, itemTypes, enhanceTable or the digit drawers
     * throws NullPointerException until cinitclone and load run again.
     */
    public static void clears() {
        Item.itemTypes = null;
        Item.nameCache = null;
        Item.iconCache = null;
        Item.bitmapCache = null;
        Item.textCache = null;
        Item.spriteSheet = null;
        Item.enhanceDrawer = null;
        Item.gemDrawer = null;
        Item.plainEnhanceDrawer = null;
        Item.sortedIds = null;
        Item.sortedKeys = null;
        Item.enhanceTable = null;
    }
}
