/*
 * Models one item for slots and detail cards: it holds the item's identity, stats and display
 * state, builds a list of info lines for a tooltip, and draws the item's picture with animated
 * frames, plus-level digits, a star badge and small attachment icons. A static table read from a
 * stream gives each attribute type a name and number format, and formatNumber and the two diff
 * helpers use it to compare an item with the one the player has equipped under the same base id.
 * Static caches and digit renderers are built by cinitclone from the class initializer and
 * released by clears, so cinitclone has to run again before drawing after a clear. Description
 * text is fetched lazily: a cache miss stores an empty placeholder and sends one network request.
 */
package game.ui;

import java.io.DataInputStream;

public class GameItem {
    public byte itemType;
    public short itemId;
    /**
     * Defaults to -1 when the no-argument constructor is used; getItemTemplate passes it to the
     * sheet lookup.
     */
    public short subId = -1;
    public int quantity;
    public short reqLevel;
    public short maxLevel;
    /**
     * Starts at 1, so no star badge is drawn (drawStars needs more than 1) and addInfoText's level
     * line is left out when hideHeader is set; some constructors set it to 0 instead.
     */
    public short stars = 1;
    public byte rarity;
    public short maxStars = 0;
    public String name;
    public String displayName = "";
    public byte ownerId;
    public short descId;
    public String description;
    public byte plusLevel;
    public int durability;
    public short iconId;
    public short upgradeCost;
    public int price;
    public short attackBonus;
    public short defenseBonus;
    public short speedBonus;
    public byte mpBonus;
    public byte hpBonus;
    public byte unlockLevel;
    public boolean isSelectable = false;
    public boolean isStackable = false;
    /**
     * Holds ChatMessage lines for the detail card; every add goes through a method that calls
     * updateLayout, which keeps contentHeight and scrollOffset in step with its size.
     */
    public ObjectList infoList = new ObjectList("MainItem.vecInfo");
    public short upgradeCount = 0;
    public byte rank;
    public int slotIndex = 1;
    public byte slotGroup;
    public boolean hideHeader = false;
    public boolean showInfo = true;
    public static Bitmap iconSheet;
    public byte hasSubtitle;
    public String subtitle;
    public byte infoColor;
    public short[] equipIds;
    public byte requiredClass;
    /**
     * Built at most once by drawAnimated when the template image is a vertical frame strip; it
     * stays null for single images.
     */
    private SkillGrid animGrid = null;
    private boolean animLoaded = false;
    private static DigitRenderer plusDigitsLeft;
    public static DigitRenderer spareRenderer;
    private static DigitRenderer plusDigitsAlt;
    public ValueHolder durabilityHolder = new ValueHolder();
    public static InventoryEntry[] itemTypes;
    public static ResourceCache unlockCache;
    public static ResourceCache levelCache;
    public static ResourceCache iconCache;
    public static ResourceCache descCache;
    public byte sortOrder = 0;
    public byte auxAttr;
    public static short[] tableA;
    public static short[] tableB;
    public byte baseId;
    /**
     * -1 draws no badge; only 0, 1 and 2 are drawn by drawAttachments, as cells of the number
     * grid.
     */
    public byte badgeId = -1;
    /**
     * Width used to wrap description text; addAttribute only ever raises it, never lowers it.
     */
    public int wrapWidth = 140;
    public int contentHeight = 40;
    /**
     * Number of pixels by which the info card is taller than the space available; 0 when it fits.
     */
    public int scrollOffset = 0;
    public int level;
    public int experience;
    public byte lockState;
    public short itemIndex;
    private int animTick = 0;
    private int animFrame = 0;
    /**
     * When 1, drawAttachments shows only the last digit of plusLevel, so 13 is drawn as 3.
     */
    public byte plusDisplayMode;
    /**
     * Percent bonus for each plus level 0 to 16, filled in by cinitclone and used by scaleValue.
     */
    private static int[] levelScaleTable;
    public short[] altIds;
    public byte extraFlag;
    public byte isEquipped;
    static {
        Static.regClass(54);
        cinitclone();
    }
    public GameItem() {
    }
    /**
     * Takes subId before itemId, the reverse of the five- and six-argument constructors, and sets
     * stars to 0 so no star badge is drawn.
     */
    public GameItem(byte itemType, short subId, short itemId, int slotIndex) {
        this.itemType = itemType;
        this.subId = subId;
        this.itemId = itemId;
        this.slotIndex = slotIndex;
        stars = 0;
    }
    public GameItem(byte itemType, short subId, short itemId) {
        this.itemType = itemType;
        this.subId = subId;
        this.itemId = itemId;
        stars = 0;
    }
    /**
     * Keeps the default stars of 1, and displayName stays empty.
     */
    public GameItem(byte itemType, short itemId, short subId, String name, byte infoColor) {
        this.itemType = itemType;
        this.itemId = itemId;
        this.subId = subId;
        this.name = name;
        this.infoColor = infoColor;
    }
    /**
     * slotGroup picks the 32-pixel row that drawIcon cuts from iconSheet.
     */
    public GameItem(byte itemType, short itemId, short subId, short stars, byte slotGroup, byte plusLevel) {
        this.itemType = itemType;
        this.itemId = itemId;
        this.subId = subId;
        this.stars = stars;
        this.slotGroup = slotGroup;
        this.plusLevel = plusLevel;
        // name is still null in this constructor, so it is left out of the plus-level name,
        // and the display name is null when plusLevel is 0.
        if (this.plusLevel > 0) {
            this.displayName = new StringBuffer(name == null ? "" : name + " ").append("+").append(this.plusLevel).toString();
        } else {
            this.displayName = name;
        }
    }
    /**
     * Empty text adds nothing, not even the level line; otherwise the text is split at wrapWidth
     * and each piece becomes a plain line.
     */
    public final void addInfoText(String text) {
        if (text.length() == 0) {
            return;
        }
        String s = null;
        String as[] = Fonts.wrapper.split(text, wrapWidth);
        for (int i = 0; i < as.length; i++)
            addInfoLine(as[i], (byte)0);
        // The level line is added unless hideHeader is set and stars is 1 or less; with hideHeader
        // set and stars 3 it still reads as the level label followed by ": 3".
        if (!hideHeader || stars > 1)
            addInfoLine(new StringBuffer(String.valueOf(Strings.levelLabel)).append(": ").append(stars).toString(), (byte)0);
    }
    /**
     * Rescales value from plus level bonus to plus level level before formatting; for example
     * value 100, bonus 0, level 4 gives 100 * 100 / 100 = 100, then 100 + 100 * 45 / 100 = 145,
     * shown as the type name, a space and "145" under format 0.
     */
    public static String formatItemName(short typeIndex, int value, int level, int bonus) {
        String s = new StringBuffer(String.valueOf(itemTypes[typeIndex].name)).append(" ").toString();
        value = scaleValue(value, bonus, level);
        return new StringBuffer(String.valueOf(s)).append(formatNumber(value, itemTypes[typeIndex].format)).toString();
    }
    /**
     * Stores the type index and raw value rather than the text, but measures the text to widen the
     * card; for example a text width of 120 gives 124, equipped adds 12 for 136, a plus level adds
     * 16 for 152, which exceeds 140, so wrapWidth becomes 152.
     */
    public final void addAttribute(short typeIndex, int value, byte colorMode) {
        String s = new StringBuffer(String.valueOf(itemTypes[typeIndex].name)).append(" ").toString();
        s = new StringBuffer(String.valueOf(s)).append(formatNumber(value, itemTypes[typeIndex].format)).toString();
        int w = Fonts.TextRenderer.measure(s) + 4;
        if (isEquipped == 1)
            w += 12;
        if (requiredClass >= 1)
            w += 12;
        if (plusLevel > 0)
            w += 16;
        if (w > wrapWidth)
            wrapWidth = w;
        byte colorLevel = itemTypes[typeIndex].defaultLevel;
        // A colorMode from 0 to 8 overrides the type's default level; any other value, such as -1,
        // keeps the default.
        if (colorMode >= 0 && colorMode <= 8)
            colorLevel = colorMode;
        infoList.add(new ChatMessage(typeIndex, value, colorLevel, colorMode));
        updateLayout();
    }
    /**
     * Plain text lines carry template index -1, which the diff helpers skip because they only
     * match lines with an index of 0 or more.
     */
    public final void addInfoLine(String text, byte color) {
        infoList.add(new ChatMessage(-1, 0, text, color, (byte)-1));
        updateLayout();
    }
    public void addInfoLineColored(String text, byte color, byte colorMode) {
        infoList.add(new ChatMessage(-1, 0, text, color, colorMode));
        updateLayout();
    }
    /**
     * Puts the line at the top of the card instead of the bottom.
     */
    public final void insertInfoLine(String text, byte color) {
        infoList.insert(new ChatMessage(-1, 0, text, color, (byte)-1), 0);
        updateLayout();
    }
    /**
     * Height is one line per entry plus one extra line, plus 22 for a subtitle and 14 for the
     * extra flag; for example 5 entries at a line height of 12 give 72, or 94 with a subtitle.
     */
    private void updateLayout() {
        contentHeight = (infoList.size() + 1) * GameState.lineHeight;
        if (hasSubtitle > 0)
            contentHeight = contentHeight + 22;
        if (extraFlag == 1)
            contentHeight = contentHeight + 14;
        // The limit is Panel4.panelWidth minus one and a half times the padding, using integer
        // math; with a limit of 80 and a height of 94, scrollOffset becomes 14.
        if (contentHeight > Panel4.panelWidth - GameState.padding * 3 / 2) {
            scrollOffset = contentHeight - (Panel4.panelWidth - GameState.padding * 3 / 2);
            return;
        } else {
            scrollOffset = 0;
            return;
        }
    }
    /**
     * Format 0 prints the integer; 1 shows tenths with a comma and a percent sign, so 125 becomes
     * "12,5%"; 2 shows hundredths padded to two digits, so 1205 becomes "12,05%"; 10 shows tenths
     * of a second, so 35 becomes "3,5s". Any other format returns an empty string.
     */
    public static String formatNumber(int value, byte format) {
        String s = "";
        if (format == 0)
            s = new StringBuffer(String.valueOf(s)).append(value).toString();
        else
            if (format == 1)
                s = new StringBuffer(String.valueOf(s)).append(value / 10).append(",").append(MathUtil.abs(value) % 10).append("%").toString();
            else
                if (format == 2)
                    s = new StringBuffer(String.valueOf(s)).append(value / 100).append(",").append(MathUtil.abs(value) % 100 < 10 ? "0" : "").append(MathUtil.abs(value) % 100).append("%").toString();
                else
                    if (format == 10)
                        s = new StringBuffer(String.valueOf(s)).append(value / 10).append(",").append(MathUtil.abs(value) % 10).append("s").toString();
        return s;
    }
    public final void drawIcon(ScreenCanvas g, int x, int y, int size) {
        // Each slotGroup has a 32-pixel row, and nothing is drawn if that row would run past the
        // sheet; slotGroup 3 with size 32 needs a sheet at least 128 pixels tall.
        if ((slotGroup << 5) + size > Bitmap.getHeight(iconSheet.image))
            return;
        g.drawImageRegion(iconSheet, 0, slotGroup << 5, size, size, 0, x, y, 3);
    }
    /**
     * When there is no template or its bitmap is not loaded, a frame of the default grid chosen by
     * the tick count is drawn instead, so the placeholder animates; attachments use colour index
     * 0.
     */
    public void drawItem(ScreenCanvas g, int x, int y, int size) {
        ImageHolder img = null;
        if ((img = findTemplate()) != null && img.bitmap != null)
            drawAnimated(g, img, x, y);
        else
            BasePacketHandler.defaultGrid.drawCell(GameState.tickCount % BasePacketHandler.defaultGrid.count, x, y, 0, 3, g);
        drawAttachments(g, x, y, size, 0);
    }
    /**
     * With maxStars set, the badge shows the field stars against maxStars and ignores the
     * argument, using the highlight font while the item is below its maximum; otherwise the
     * argument is drawn only when it is above 1.
     */
    private void drawStars(ScreenCanvas g, int x, int y, short stars) {
        if (maxStars > 0) {
            g.drawImage(BasePacketHandler.badgeImage, x + Panel4.slotSize / 2 - 11, y + Panel4.slotSize / 2 - 6, 3);
            Fonts fontColor = Fonts.normalFont;
            if (maxStars > this.stars)
                fontColor = Fonts.highlightFont;
            fontColor.draw(g, new StringBuffer(String.valueOf(this.stars)).append("/").append(maxStars).toString(), x + Panel4.slotSize / 2 - 11, y + Panel4.slotSize / 2 - 9 - 2, 2);
        } else
            if (stars > 1) {
                g.drawImage(BasePacketHandler.badgeImage, x + Panel4.slotSize / 2 - 11, y + Panel4.slotSize / 2 - 6, 3);
                Fonts.normalFont.draw(g, (new StringBuffer()).append(stars).toString(), x + Panel4.slotSize / 2 - 11, y + Panel4.slotSize / 2 - 9 - 2, 2);
            }
    }
    /**
     * Draws only the star badge at the given position; size is not used.
     */
    public final void drawIconOnly(ScreenCanvas g, int x, int y, int size) {
        drawStars(g, x, y, stars);
    }
    /**
     * Same as drawItem except that the plus-level digits use colour index 1.
     */
    public final void drawItemHighlighted(ScreenCanvas g, int x, int y, int size, int unused) {
        ImageHolder img = null;
        if ((img = findTemplate()) != null && img.bitmap != null)
            drawAnimated(g, img, x, y);
        else
            BasePacketHandler.defaultGrid.drawCell(GameState.tickCount % BasePacketHandler.defaultGrid.count, x, y, 0, 3, g);
        drawAttachments(g, x, y, size, 1);
    }
    /**
     * Draws the picture and the full plus level with the alternate digit renderer;
     * plusDisplayMode, badges and equip icons are not applied here.
     */
    public final void drawUpgradeLevel(ScreenCanvas g, int x, int y, int size, int unused) {
        ImageHolder img = null;
        if ((img = findTemplate()) != null && img.bitmap != null)
            drawAnimated(g, img, x, y);
        else
            BasePacketHandler.defaultGrid.drawCell(GameState.tickCount % BasePacketHandler.defaultGrid.count, x, y, 0, 3, g);
        if (plusLevel > 0)
            plusDigitsAlt.draw(x, y, plusLevel, size - 4, g, 1, true);
    }
    public final void drawAttachments(ScreenCanvas g, int x, int y, int size, int colorIndex) {
        if (badgeId > -1 && badgeId <= 2) {
            // The number cell is placed near the bottom-left corner of the slot.
            BasePacketHandler.numberGrid.drawCell(badgeId, x - size / 2 + 2, y + size / 2 - 9, 0, 0, g);
        }
        if (isEquipped == 1) {
            g.drawImage(BasePacketHandler.equipBadge, x + size / 2 - 1 - 8, y - size / 2 + 2, 0);
        }
        if (plusLevel > 0) {
            int levelValue = plusLevel;
            if (plusDisplayMode == 1)
                levelValue = plusLevel % 10;
            plusDigitsLeft.draw(x, y, levelValue, size - 4, g, colorIndex, true);
        }
        if (equipIds != null) {
            for (int i = 0; i < equipIds.length; i++) {
                // The default icon index groups ids in sixes starting at 44, so id 56 gives 2; the
                // ranges below replace it.
                int iconIndex = (equipIds[i] - 44) / 6;
                if (equipIds[i] >= 324 && equipIds[i] <= 326) {
                    // Ids 324 to 326 cycle through indices 0 to 5, moving one step every 5 ticks.
                    iconIndex = GameState.tickCount / 5 % 6;
                } else {
                    if (equipIds[i] >= 241 && equipIds[i] <= 270) {
                        // Ids 241 to 270 group in fives, so 255 gives index 2.
                        iconIndex = (equipIds[i] - 241) / 5;
                    } else {
                        if ((equipIds[i] >= 368 && equipIds[i] <= 373) || (equipIds[i] >= 362 && equipIds[i] <= 367))
                            iconIndex = 6;
                    }
                }
                // Even positions fill the top-left corner going right and odd positions fill the
                // bottom-right corner going left, 9 pixels per pair; i 0 and 2 sit at the top, i 1
                // and 3 at the bottom.
                int cx = x - size / 2 + 5 + i / 2 * 9;
                int cy = y - size / 2 + 5;
                if (i % 2 == 1) {
                    cx = x + size / 2 - 5 - i / 2 * 9;
                    cy = y + size / 2 - 5;
                }
                // The bounds check uses iconGrid's count even when the cell comes from plusGrid;
                // each icon has two cells, and the tick count picks one of them every 5 ticks to
                // make the icon blink.
                if (iconIndex >= 0 && iconIndex < BasePacketHandler.iconGrid.count) {
                    // Ids 241 to 270 and 368 to 373 come from plusGrid; every other id, including
                    // 362 to 367, comes from iconGrid.
                    if (equipIds[i] >= 241 && equipIds[i] <= 270 || equipIds[i] >= 368 && equipIds[i] <= 373) {
                        BasePacketHandler.plusGrid.drawCell((iconIndex << 1) + GameState.tickCount / 5 % 2, cx, cy, 0, 3, g);
                    } else {
                        BasePacketHandler.iconGrid.drawCell((iconIndex << 1) + GameState.tickCount / 5 % 2, cx, cy, 0, 3, g);
                    }
                }
            }
        }
    }
    /**
     * Each supported itemType looks up subId in its own sheet with its own constant; any other
     * type returns null, which makes callers draw the default grid.
     */
    public final ImageHolder getItemTemplate() {
        ImageHolder img = null;
        if (itemType == 3)
            img = TileTable.lookup(subId, TileTable.weaponSheet, (short)3000);
        if (itemType == 7)
            img = TileTable.lookup(subId, TileTable.armorSheet, (short)6500);
        if (itemType == 4)
            img = TileTable.lookup(subId, TileTable.shieldSheet, (short)2000);
        if (itemType == 100)
            img = TileTable.lookup(subId, TileTable.helmetSheet, (short)9000);
        if (itemType == 104)
            img = TileTable.lookup(subId, TileTable.bootsSheet, (short)4000);
        if (itemType == 105)
            img = TileTable.lookup(subId, TileTable.ringSheet, (short)20000);
        return img;
    }
    public final void drawInfoCardDefault(ScreenCanvas g, int x, int y, int size, int unused, byte colorIdx) {
        drawInfoCard(g, x, y, size, 0, colorIdx, stars, true);
    }
    /**
     * The stars argument only matters when maxStars is 0, because drawStars otherwise uses the
     * field.
     */
    public final void drawInfoCard(ScreenCanvas g, int x, int y, int size, int unused, byte colorIdx, short stars) {
        drawInfoCard(g, x, y, size, 0, colorIdx, stars, true);
    }
    /**
     * Calls getItemTemplate directly rather than findTemplate, so an override of findTemplate does
     * not change the info card.
     */
    private void drawInfoCard(ScreenCanvas g, int x, int y, int size, int attachColorIndex, byte colorIdx, short stars, boolean unused2) {
        ImageHolder img = null;
        if ((img = getItemTemplate()) != null && img.bitmap != null)
            drawAnimated(g, img, x, y);
        else
            BasePacketHandler.defaultGrid.drawCell(GameState.tickCount % BasePacketHandler.defaultGrid.count, x, y, 0, 3, g);
        // Type 3 shows "Lv." followed by plusLevel in place of the star badge.
        if (itemType == 3)
            BasePacketHandler.getFont(colorIdx).draw(g, new StringBuffer("Lv.").append(plusLevel).toString(), x + Panel4.slotSize / 2 - 2, y + Panel4.slotSize / 2 - 9 - 2, 1);
        else
            drawStars(g, x, y, stars);
        drawAttachments(g, x, y, size, attachColorIndex);
    }
    public final void drawAnimated(ScreenCanvas g, ImageHolder img, int x, int y) {
        // The first call that finds a loaded bitmap decides once whether it is a frame strip; if
        // the bitmap is still missing, animLoaded stays false and the check runs again on the next
        // call.
        if (!animLoaded) {
            ImageHolder imgHolder = img;
            GameItem item = this;
            if (imgHolder != null && imgHolder.bitmap != null) {
                int imgW = Bitmap.getWidth(imgHolder.bitmap.image);
                int imgH = Bitmap.getHeight(imgHolder.bitmap.image);
                // frames are stacked vertically as squares of the image width
                if (imgH / 2 >= imgW)
                    item.animGrid = new SkillGrid(imgHolder.bitmap, imgW, imgW);
                item.animLoaded = true;
            }
        }
        if (animGrid != null) {
            // A frame advances after more than 3 ticks, and the last frame holds for more than 15
            // before wrapping; with 4 frames, frames 0 to 2 each last about 4 ticks and frame 3
            // about 16.
            int delay = 3;
            if (animFrame >= animGrid.count - 1)
                delay = 15;
            // The absolute difference lets frames keep advancing even if the tick count moves
            // backwards.
            if (MathUtil.abs(GameState.tickCount - animTick) > delay) {
                animFrame++;
                if (animFrame >= animGrid.count)
                    animFrame = 0;
                animTick = GameState.tickCount;
            }
            animGrid.drawCell(animFrame > animGrid.count - 1 ? 0 : animFrame, x, y, 0, 3, g);
        } else {
            // Non-strip images are drawn whole, so img must not be null here; every caller checks
            // it first.
            g.drawImage(img.bitmap, x, y, 3);
        }
    }
    public void drawAt(ScreenCanvas g, int x, int y, int size, int unused) {
        drawInfoCardDefault(g, x, y, size, 0, (byte)5);
    }
    /**
     * Hook used by drawItem, drawItemHighlighted and drawUpgradeLevel to pick the picture; the
     * base version uses the type sheets.
     */
    public ImageHolder findTemplate() {
        return getItemTemplate();
    }
    /**
     * Every element is cast to GameItem, and after a removal the index steps back so that the
     * element shifted into slot i is checked too.
     */
    public static void removeByType(byte itemType, ObjectList list) {
        for (int i = 0; i < list.size(); i++) {
            GameItem item = (GameItem)list.get(i);
            if (item.itemType == itemType) {
                list.remove(item);
                i--;
            }
        }
    }
    /**
     * Returns the first item matching both type and id, or null.
     */
    public static GameItem findByTypeAndId(byte itemType, short itemId, ObjectList list) {
        for (int i = 0; i < list.size(); i++) {
            GameItem item = (GameItem)list.get(i);
            if (item.itemType == itemType && item.itemId == itemId)
                return item;
        }
        return null;
    }
    public void reset()
    {
    }
    public ObjectList getSubItems(byte filter)
    {
        return null;
    }
    /**
     * Returns a list whose single element is ActionMenu2.defaultItems itself, not its contents.
     */
    public ObjectList createEmptyList(byte filter) {
        ObjectList vec = new ObjectList();
        vec.add(ActionMenu2.defaultItems);
        return vec;
    }
    public ObjectList getChildren() {
        return null;
    }
    public ObjectList getAttachments() {
        return null;
    }
    public ObjectList getLinks() {
        return null;
    }
    /**
     * Returns the trade window's item list as a single element while a trade window exists, and an
     * empty list otherwise.
     */
    public static ObjectList getInventoryList() {
        ObjectList vec = new ObjectList();
        if (TradeWindow.instance != null) {
            vec.add(TradeWindow.instance.tradeItems);
        }
        return vec;
    }
    /**
     * Returns the literal text "null" for a null entry or a type index past the end of the table.
     */
    public static String describeItemType(InventoryEntry de) {
        if (de != null && de.typeIndex < itemTypes.length) {
            return new StringBuffer(String.valueOf(itemTypes[de.typeIndex].name)).append(" ").append(formatNumber(de.value, itemTypes[de.typeIndex].format)).toString();
        }
        return "null";
    }
    /**
     * Truncates to tenths, so 3450 milliseconds becomes "3,4s".
     */
    public static String formatTime(int millis) {
        return new StringBuffer(String.valueOf(millis / 1000)).append(",").append(millis % 1000 / 100).append("s").toString();
    }
    /**
     * Reads a short entry count, then for each entry a UTF name and two bytes, and, when hasFooter
     * is set, a trailing short saved as the attribute version; a null stream is reported as load
     * error 2.
     */
    public static void loadItemTypes(DataInputStream dis, boolean hasFooter) {
        if (dis == null) {
            Network2.getInstance().handleLoadError((byte)2);
            return;
        }
        try {
            // The entry count is a signed short, so a negative value makes the array allocation
            // throw. Any read failure is reported as a load error; itemTypes keeps its old table,
            // as it is set only once complete, and the stream is not closed on that path.
            int count = dis.readShort();
            InventoryEntry[] types = new InventoryEntry[count];
            for (int i = 0; i < count; i++) {
                types[i] = new InventoryEntry(dis.readUTF(), dis.readByte(), dis.readByte());
            }
            itemTypes = types;
            // The footer is read after itemTypes has been replaced, so a failure here reports an
            // error even though the new table is already in use.
            if (hasFooter) {
                Network2.attrVersion = dis.readShort();
                Logger.record(Network2.attrVersion, "VerdataAttri");
            }
            dis.close();
        } catch (Exception e) {
            Network2.getInstance().handleLoadError((byte)2);
        }
    }
    /**
     * Sorts the list in place and returns it; the first pass is a selection sort by sortOrder,
     * ascending, and its swaps can change the order of items with equal keys.
     */
    public static ObjectList sortItems(ObjectList list) {
        int n = list.size();
        for (int i = 0; i < n - 1; i++) {
            int minIndex = i;
            for (int j = i + 1; j < n; j++) {
                if (((GameItem)list.get(j)).sortOrder < ((GameItem)list.get(minIndex)).sortOrder)
                    minIndex = j;
            }
            if (minIndex != i)
                swapItems(list, i, minIndex);
        }
        // In the second pass a later item replaces the current minimum only when it is type 4 with
        // a smaller itemId, so type-4 items move forward by id, while other items move only when
        // they are swapped out.
        for (int i = 0; i < n - 1; i++) {
            int minIndex = i;
            for (int j = i + 1; j < n; j++) {
                if (((GameItem)list.get(j)).itemType == 4 && ((GameItem)list.get(j)).itemId < ((GameItem)list.get(minIndex)).itemId)
                    minIndex = j;
            }
            if (minIndex != i)
                swapItems(list, i, minIndex);
        }
        return list;
    }
    /**
     * ObjectList.set takes the value first and the index second.
     */
    private static void swapItems(ObjectList list, int i, int j) {
        Object tmp = list.get(j);
        list.set(list.get(i), j);
        list.set(tmp, i);
    }
    /**
     * Only for type-3 items whose class requirement is 0 or less or matches the player's class;
     * the equipped item is looked up under baseId as a string.
     */
    public static ObjectList diffStats(GameItem item) {
        int i, j;
        ObjectList result = new ObjectList();
        if (item == null || (item.requiredClass != ((Enemy)GameScreen.gameState).classId && item.requiredClass > 0) || item.itemType != 3)
            return null;
        GameItem equipped = (GameItem)((Enemy)GameScreen.gameState).equippedItems.get(new StringBuffer().append(item.baseId).toString());
        if (equipped != null) {
            // Emits one line for every info line of the item, either a diff or an empty
            // placeholder, so the result lines up row by row with item.infoList.
            for (i = 0; i < item.infoList.size(); i++) {
                ChatMessage info = (ChatMessage)item.infoList.get(i);
                boolean found = false;
                if (info.templateIndex >= 0 && info.tier == ChatMessage.KIND_TOP) {
                    for (j = 0; j < equipped.infoList.size(); j++) {
                        ChatMessage otherInfo = (ChatMessage)equipped.infoList.get(j);
                        if (info.templateIndex != otherInfo.templateIndex)
                            continue;
                        found = true;
                        // For example, a new value of 150 against an equipped 120 under format 0
                        // gives "+30" in colour 1, and 100 against 120 gives "-20" in colour 6;
                        // zero counts as a gain and shows "+0".
                        int diff = info.value - otherInfo.value;
                        int color = 6;
                        String text = formatNumber(diff, itemTypes[info.templateIndex].format);
                        if (diff >= 0) {
                            text = new StringBuffer("+").append(formatNumber(diff, itemTypes[info.templateIndex].format)).toString();
                            color = 1;
                        }
                        result.add(new ChatMessage(-1, diff, text, (byte)color, (byte)-1));
                        break;
                    }
                }
                if (!found)
                    result.add(new ChatMessage(-1, 0, "", (byte)0, (byte)-1));
            }
        }
        // Null means there is nothing to compare: no equipped item, or an item with no info lines.
        if (result.size() == 0)
            result = null;
        return result;
    }
    /**
     * Unlike diffStats, this accepts any itemType, and it rescales only the new item's value to
     * the given plus level before comparing; the equipped value is used as stored.
     */
    public static ObjectList diffStatsAtLevel(GameItem item, int level) {
        ObjectList result = new ObjectList();
        if (item == null || (item.requiredClass != ((Enemy)GameScreen.gameState).classId && item.requiredClass > 0))
            return null;
        GameItem equipped = (GameItem)((Enemy)GameScreen.gameState).equippedItems.get(new StringBuffer().append(item.baseId).toString());
        if (equipped != null) {
            for (int i = 0; i < item.infoList.size(); i++) {
                ChatMessage info = (ChatMessage)item.infoList.get(i);
                boolean found = false;
                if (info.templateIndex >= 0 && info.tier == ChatMessage.KIND_TOP) {
                    for (int j = 0; j < equipped.infoList.size(); j++) {
                        ChatMessage otherInfo = (ChatMessage)equipped.infoList.get(j);
                        if (info.templateIndex != otherInfo.templateIndex)
                            continue;
                        found = true;
                        int newVal = scaleValue(info.value, item.plusLevel, level);
                        int diff = newVal - otherInfo.value;
                        int color = 6;
                        String text = formatNumber(diff, itemTypes[info.templateIndex].format);
                        if (diff >= 0) {
                            text = new StringBuffer("+").append(formatNumber(diff, itemTypes[info.templateIndex].format)).toString();
                            color = 1;
                        }
                        result.add(new ChatMessage(-1, diff, text, (byte)color, (byte)-1));
                        break;
                    }
                }
                if (!found)
                    result.add(new ChatMessage(-1, 0, "", (byte)0, (byte)-1));
            }
        }
        if (result.size() == 0)
            result = null;
        return result;
    }
    /**
     * Strips the bonus of fromLevel and then applies that of toLevel; for example 290 at level 4
     * (45) gives 290 * 100 / 145 = 200, and at level 10 (150) 200 + 300 = 500. Integer division
     * can lose a unit, and both levels must be 0 to 16.
     */
    private static int scaleValue(int value, int fromLevel, int toLevel) {
        if (toLevel == fromLevel)
            return value;
        
        value = (value * 100) / (levelScaleTable[fromLevel] + 100);
        value += (value * levelScaleTable[toLevel]) / 100;
        
        return value;
    }
    public boolean canStack() {
        return false;
    }
    /**
     * Keeps the field and the holder in step, which only happens when durability is set through
     * this method.
     */
    public void setDurability(int durability) {
        this.durability = durability;
        durabilityHolder.set(durability);
    }
    /**
     * A miss stores an empty placeholder so the request for that id is sent only once; any call
     * that still sees empty text adds itemData to ItemData.pending again.
     */
    public static String getDescription(ItemData itemData) {
        String name = null;
        name = (String) descCache.get(new StringBuffer().append(itemData.id).toString());
        if (name == null) {
            descCache.put(new StringBuffer().append(itemData.id).toString(), "");
            Network2.getInstance().sendRequest((byte) 96, itemData.id);
            name = "";
        }
        if (name.length() == 0)
            ItemData.pending.add(itemData);
        return name;
    }
    /**
     * Uses the potion text cache rather than descCache, and returns false without adding lines
     * while the text is still pending.
     */
    public final boolean loadDescription(short itemDescId) {
        if (this.description == null || this.description.length() == 0) {
            this.descId = itemDescId;
            short descId = this.descId;
            String str2;
            if ((str2 = (String) PotionData.cache.get(new StringBuffer().append(descId).toString())) == null) {
                PotionData.cache.put(new StringBuffer().append(descId).toString(), "");
                Network2.getInstance().requestItemText(descId);
                str2 = "";
            }
            this.description = str2;
            if (this.description.length() == 0)
                return false;
        }
        // Runs on every successful call, including when description was already set, so each call
        // adds the text lines again.
        addInfoText(this.description);
        return true;
    }
    /**
     * After this, drawing a plus level or rescaling a value fails until cinitclone runs again.
     */
    public static void clears() {
        itemTypes = null;
        unlockCache = null;
        levelCache = null;
        iconCache = null;
        descCache = null;
        iconSheet = null;
        plusDigitsLeft = null;
        spareRenderer = null;
        plusDigitsAlt = null;
        tableA = null;
        tableB = null;
        levelScaleTable = null;
    }
    public static void cinitclone() {
        unlockCache = new ResourceCache();
        levelCache = new ResourceCache();
        iconCache = new ResourceCache();
        descCache = new ResourceCache();
        plusDigitsLeft = new DigitRenderer();
        spareRenderer = new DigitRenderer();
        plusDigitsAlt = new DigitRenderer();
        // Index 0 stays 0, so level 0 has no bonus; the bonus rises to 150 at level 10 and stays
        // there through 16.
        levelScaleTable = (new int[] {
        	0, 
        	0, 
        	0, 
        	0, 
        	0, 
        	0, 
        	0, 
        	0, 
        	0, 
        	0, 
        	0, 
        	0, 
        	0, 
        	0, 
        	0, 
        	0, 
        	0
        });
        levelScaleTable[1] = 10;
        levelScaleTable[2] = 20;
        levelScaleTable[3] = 30;
        levelScaleTable[4] = 45;
        levelScaleTable[5] = 60;
        levelScaleTable[6] = 75;
        levelScaleTable[7] = 90;
        levelScaleTable[8] = 110;
        levelScaleTable[9] = 130;
        levelScaleTable[10] = 150;
        levelScaleTable[11] = 150;
        levelScaleTable[12] = 150;
        levelScaleTable[13] = 150;
        levelScaleTable[14] = 150;
        levelScaleTable[15] = 150;
        levelScaleTable[16] = 150;
    }
}
