/*
 * Models one game item and the tooltip shown for it, and draws its icon with count, level and
 * effect overlays. Constructors fill the identity fields (category, kind, index, rank, plus), and
 * addLine, addLines and addEntry append Label rows to log; every append recomputes height and
 * overflow. Drawing goes through drawImage, which turns tall icons into frame animations, then
 * drawCount or a level label, then drawEffects. The static entries table of attribute names and
 * formats must be filled by load before addEntry, formatEntry, describe or the diff builders run.
 * cinitclone sets up the shared caches and renderers, and clears releases them.
 */
package unnamed;

import java.io.DataInputStream;

public class Item {

    /**
     * Item count; only the four-argument constructor sets it, and every other constructor leaves
     * 1.
     */
    public int amount = 1;
    /**
     * Draws the plus value in drawEffects.
     */
    private static DigitRenderer nameRenderer;
    /**
     * Key used by findIcon to look up the icon in the cache chosen by category; -1 until a
     * constructor sets it.
     */
    public short index = -1;
    public short kind;

    /**
     * Vertical strip of 32-pixel-tall slot cells, indexed by slotT in drawSlot.
     */
    public static GameImage sprite;

    public static DigitRenderer levelRenderer;

    public Item() {
    }

    public boolean isLocked = false;
    public boolean isHidden = false;
    /**
     * When set, addLines leaves out the quantity line for items whose rank is at most 1.
     */
    public boolean isPlain = false;
    public boolean isEnabled = true;
    public byte category;
    /**
     * Game.frame value at the last animation step; together with frameIndex it paces the frames in
     * drawImage.
     */
    private int lastFrame = 0;
    private int frameIndex = 0;

    public Item(byte category, short index, short kind, int amount) {
        this(category, index, kind);
        this.amount = amount;
    }

    /**
     * Sets rank to 0, replacing the field default of 1, so drawBase shows no count badge unless
     * rank is set later.
     */
    public Item(byte category, short index, short kind) {
        this();
        this.category = category;
        this.index = index;
        this.kind = kind;
        this.rank = 0;
    }

    /**
     * This overload takes kind before index, the reverse of the other constructors.
     */
    public Item(byte category, short kind, short index, String text, byte b) {
        this();
        this.category = category;
        this.kind = kind;
        this.index = index;
        this.name = text;
        kindJ = b;
    }

    /**
     * The parameters map as id to kind, rank to index and level to rank, so callers pass the
     * item's level as its displayed count.
     */
    public Item(byte category, short id, short rank, short level, byte type, byte plus) {
        this();
        this.category = category;
        this.kind = id;
        this.index = rank;
        this.rank = level;
        this.slotT = type;
        this.plus = plus;
        if (this.plus > 0) {
            // name has not been set by this constructor yet, so a null name is left out here.
            displayName = new StringBuffer(name == null ? "" : name + " ").append("+").append(this.plus).toString();
        } else {
            displayName = name;
        }
    }

    /**
     * Percentage bonus per upgrade level, indexed 0 to 16 and used by scaleValue.
     */
    private static int[] levelScale;

    public static SharedData cacheT;
    public static SharedData cacheU;
    public static SharedData cacheV;
    /**
     * Maps a slot id, as a string, to its text; an empty string marks a request still waiting for
     * a reply.
     */
    public static SharedData textCache;

    public String displayName = "";
    public short flagF;
    public short flagG;
    public short attackA;
    public short attackB;
    public byte plus;

    public short levelI;
    public byte hasExtra;
    public byte slotType = -1;

    public TextBuffer stats = new TextBuffer();

    public String name;
    public String description;
    public int bonus;
    public int value;
    public int jump;
    /**
     * Pixels by which height exceeds the usable screen height; updateHeight sets it and keeps it
     * at 0 when the tooltip fits.
     */
    public int overflow = 0;
    public int extra;
    public int duration;
    public short typeT;


    /**
     * Creates every shared cache, renderer and the level table. It runs from the static
     * initializer, and it must run again after clears before any drawing or scaling.
     */
    public static void cinitclone() {
        cacheT = new SharedData();
        cacheU = new SharedData();
        cacheV = new SharedData();
        textCache = new SharedData();
        nameRenderer = new DigitRenderer();
        levelRenderer = new DigitRenderer();
        countRenderer = new DigitRenderer();
        // Index 0 keeps Java's default 0, so level 0 means no bonus; levels 10 to 16 all stay at
        // 150 percent.
        int[] levels = new int[17];
        levels[1] = 10;
        levels[2] = 20;
        levels[3] = 30;
        levels[4] = 45;
        levels[5] = 60;
        levels[6] = 75;
        levels[7] = 90;
        levels[8] = 110;
        levels[9] = 130;
        levels[10] = 150;
        levels[11] = 150;
        levels[12] = 150;
        levels[13] = 150;
        levels[14] = 150;
        levels[15] = 150;
        levels[16] = 150;
        levelScale = levels;
    }

    /**
     * Set once a loaded icon has been measured, so the strip check runs once per item; it stays
     * false while the image is missing.
     */
    private boolean animReady = false;

    static {
        Static.regClass(54);
        cinitclone();
    }

    public short codeC;
    public short effectE;

    public short rank = 1;
    public short effectD;
    /**
     * When positive, drawCount shows "rank/maxHits" instead of the plain count.
     */
    public short maxHits = 0;
    public byte quality = 0;
    public byte usesMod;
    public byte owner;
    public byte attrA;
    public byte levelL;
    public byte rarity;

    public byte flagR;

    public byte hasSpecial;

    /**
     * Effect codes drawn as small overlay icons by drawEffects; the code ranges pick the strip and
     * frame.
     */
    public short[] effectIds;
    public short[] effectNames;

    public byte slotT;
    public byte typeT_original;
    public int height = 40;
    /**
     * Wrap width for addLines; addEntry only ever widens it to fit a measured entry line.
     */
    public int lineWidth = 140;
    public byte visible;
    /**
     * Tooltip rows as Label objects; its size drives height, and getDiffs matches rows by
     * position.
     */
    public ObjectList log = new ObjectList("MainItem.vecInfo");
    public String iconName;
    public byte kindJ;

    /**
     * Splits text into lines no wider than lineWidth with wrapFont and adds each one as a plain
     * row. Empty text returns before the quantity line is added.
     */
    public final void addLines(String text) {
        if (text.length() == 0) {
            return;
        }
        Object placeholder = null;
        String[] lines = Fonts.wrapFont.splitLines(text, lineWidth);
        for (int i = 0; i < lines.length; i++) {
            addLine(lines[i], (byte) 0);
        }
        // The quantity line is added unless the item is plain and its rank is 1 or less.
        if (!isPlain || rank > 1) {
            addLine(new StringBuffer(String.valueOf(Strings.quantityLabel)).append(": ").append(rank).toString(), (byte) 0);
        }
    }

    /**
     * Keeps the duration on the item and writes it into stats.
     */
    public void setDuration(int duration) {
        this.duration = duration;
        stats.set(duration);
    }

    public void reset() {
    }

    /**
     * Index -1 marks a text row rather than an attribute row, so getDiffs gives it an empty diff
     * row.
     */
    public final void addLine(String text, byte b) {
        log.add(new Label(-1, 0, text, b, (byte) -1));
        updateHeight();
    }

    public void addStyledLine(String text, byte b, byte e) {
        log.add(new Label(-1, 0, text, b, e));
        updateHeight();
    }

    /**
     * Adds the row at the front of the tooltip instead of appending it.
     */
    public final void insertLine(String text, byte b) {
        log.insertAt(new Label(-1, 0, text, b, (byte) -1), 0);
        updateHeight();
    }

    public boolean isUsable() {
        return false;
    }

    /**
     * Falls back to the loading strip while no icon image is available, picking the frame from
     * Game.frame modulo frameCount so the strip keeps cycling.
     */
    public void draw(ScreenGraphics g, int x, int y, int size) {
        Object placeholder = null;
        ImageRef icon;
        if ((icon = getImage()) != null && icon.image != null) {
            drawImage(g, icon, x, y);
        } else {
            BaseHandler.loadingStrip.draw(Game.frame % BaseHandler.loadingStrip.frameCount, x, y, 0, 3, g);
        }
        drawEffects(g, x, y, size, 0);
    }

    /**
     * The b argument is not passed on; the count shown is rank and the font style is 5.
     */
    public void drawFull(ScreenGraphics g, int x, int y, int size, int b) {
        drawLevelDefault(g, x, y, size, 0, (byte) 5);
    }

    /**
     * Each slot cell starts at slotT*32 pixels down the sprite. The draw is skipped if the
     * requested square would run past the image; for example, slotT 2 with size 32 needs a sprite
     * at least 96 pixels tall.
     */
    public final void drawSlot(ScreenGraphics g, int x, int y, int size) {
        if ((slotT << 5) + size <= GameImage.getHeight(sprite.image)) {
            g.drawRegion(sprite, 0, slotT << 5, size, size, 0, x, y, 3);
        }
    }

    /**
     * The scrollableHeight argument is ignored and 0 is passed on.
     */
    public final void drawLevel(ScreenGraphics g, int x, int y, int size, int scrollableHeight, byte b, short levelOrRank) {
        drawItem(g, x, y, size, 0, b, levelOrRank, true);
    }

    public final void drawLevelDefault(ScreenGraphics g, int x, int y, int size, int scrollableHeight, byte b) {
        drawItem(g, x, y, size, 0, b, this.rank, true);
    }

    public final void drawWithIcon(ScreenGraphics g, int x, int y, int size, int b) {
        Object placeholder = null;
        ImageRef icon;
        if ((icon = getImage()) != null && icon.image != null) {
            drawImage(g, icon, x, y);
        } else {
            BaseHandler.loadingStrip.draw(Game.frame % BaseHandler.loadingStrip.frameCount, x, y, 0, 3, g);
        }
        drawEffects(g, x, y, size, 1);
    }

    /**
     * Shows only the icon and the plus number drawn by countRenderer, with no slot, double or
     * effect overlays.
     */
    public final void drawWithBar(ScreenGraphics g, int x, int y, int size, int b) {
        Object placeholder = null;
        ImageRef icon;
        if ((icon = getImage()) != null && icon.image != null) {
            drawImage(g, icon, x, y);
        } else {
            BaseHandler.loadingStrip.draw(Game.frame % BaseHandler.loadingStrip.frameCount, x, y, 0, 3, g);
        }
        if (plus > 0) {
            countRenderer.draw(x, y, plus, size - 4, g, 1, true);
        }
    }

    /**
     * One line height per row plus one spare, then fixed extra space for the extra and special
     * rows; for example, 5 rows at lineHeight 12 give 72, or 94 when hasExtra is positive.
     */
    private void updateHeight() {
        height = (log.size() + 1) * Game.lineHeight;
        if (hasExtra > 0) {
            height += 22;
        }
        if (hasSpecial == 1) {
            height += 14;
        }
        // The usable height is screenHeight minus one and a half header heights; with 320 and 20
        // the limit is 290, so a height of 300 gives an overflow of 10.
        if (height > GameWorldScreen.screenHeight - Game.headerHeight * 3 / 2) {
            overflow = height - (GameWorldScreen.screenHeight - Game.headerHeight * 3 / 2);
        } else {
            overflow = 0;
        }
    }

    public ObjectList getChildren(byte a) {
        return null;
    }

    /**
     * Returns a new list whose only entry is the move button.
     */
    public ObjectList createList(byte a) {
        ObjectList list;
        (list = new ObjectList()).add(UnitActionMenu.moveButton);
        return list;
    }

    public ObjectList getList() {
        return null;
    }

    public ObjectList getOptions() {
        return null;
    }

    public static ItemSlot2[] entries;
    public byte levelM;

    /**
     * Every element must be an Item. After a removal, i is stepped back so the element that moved
     * into that position is checked too.
     */
    public static void removeByCategory(byte category, ObjectList list) {
        for (int i = 0; i < list.size(); i++) {
            Item item;
            if ((item = (Item) list.get(i)).category == category) {
                list.remove(item);
                i--;
            }
        }
    }

    /**
     * Returns the first item whose category and kind both match, or null.
     */
    public static Item findByCategory(byte category, short kind, ObjectList list) {
        for (int i = 0; i < list.size(); i++) {
            Item item;
            if ((item = (Item) list.get(i)).category == category && item.kind == kind) {
                return item;
            }
        }
        return null;
    }

    /**
     * Empty when no trade window instance exists.
     */
    public static ObjectList getInventoryItems() {
        ObjectList list = new ObjectList();
        if (TradeWindow.instance != null) {
            list.add(TradeWindow.instance.items);
        }
        return list;
    }

    /**
     * On the first call with a loaded image, it decides whether the icon is animated. A 32 by 96
     * icon gives 96/2 = 48, which is at least 32, so it becomes a strip of 32 by 32 frames; a 32
     * by 32 icon stays static.
     */
    public final void drawImage(ScreenGraphics g, ImageRef icon, int x, int y) {
        if (!animReady) {
            ImageRef icon2 = icon;
            Item target = this;
            if (icon2 != null && icon2.image != null) {
                int size = GameImage.getWidth(icon2.image.image);
                int total;
                // icons at least twice as tall as wide are vertical strips of square frames
                if ((total = GameImage.getHeight(icon2.image.image)) / 2 >= size) {
                    target.animation = new ImageStrip(icon2.image, size, size);
                }
                target.animReady = true;
            }
        }
        if (this.animation != null) {
            int limit;
            // the last frame is held longer than the others
            if (this.frameIndex >= this.animation.frameCount - 1) {
                limit = 15;
            } else {
                limit = 3;
            }
            // The absolute difference still triggers a step if Game.frame has moved backwards
            // since lastFrame.
            if (MathUtil.abs(Game.frame - this.lastFrame) > limit) {
                this.frameIndex++;
                if (this.frameIndex >= this.animation.frameCount) {
                    this.frameIndex = 0;
                }
                this.lastFrame = Game.frame;
            }
            // Falls back to frame 0 if frameIndex is out of range for the strip.
            this.animation.draw(this.frameIndex > this.animation.frameCount - 1 ? 0 : this.frameIndex, x, y, 0, 3, g);
            return;
        }
        g.drawImage(icon.image, x, y, 3);
    }

    public final void drawBase(ScreenGraphics g, int x, int y, int size) {
        drawCount(g, x, y, rank);
    }

    /**
     * With maxHits set, the count argument is ignored and rank/maxHits is shown, in the warning
     * font while rank is below maxHits. Otherwise a badge appears only for counts above 1.
     */
    private void drawCount(ScreenGraphics g, int x, int y, short count) {
        if (maxHits > 0) {
            g.drawImage(BaseHandler.countBackground, x + GameWorldScreen.cellSize / 2 - 11, y + GameWorldScreen.cellSize / 2 - 6, 3);
            Fonts font = Fonts.normal;
            if (maxHits > rank) {
                font = Fonts.warning;
            }
            font.drawString(g, new StringBuffer(String.valueOf(rank)).append("/").append(maxHits).toString(), x + GameWorldScreen.cellSize / 2 - 11, y + GameWorldScreen.cellSize / 2 - 9 - 2, 2);
        } else if (count > 1) {
            g.drawImage(BaseHandler.countBackground, x + GameWorldScreen.cellSize / 2 - 11, y + GameWorldScreen.cellSize / 2 - 6, 3);
            Fonts.normal.drawString(g, new StringBuffer().append(count).toString(), x + GameWorldScreen.cellSize / 2 - 11, y + GameWorldScreen.cellSize / 2 - 9 - 2, 2);
        }
    }

    public static short[] levelTable;
    public static short[] priceTable;

    public short effectDelta = 0;

    public byte baseId;

    private static DigitRenderer countRenderer;

    /**
     * Uses findIcon directly, so an override of getImage does not change the icon drawn here.
     * Category 3 items show "Lv." with the plus value in place of a count.
     */
    private void drawItem(ScreenGraphics g, int x, int y, int size, int b, byte b2, short level, boolean showCount) {
        ImageRef icon;
        if ((icon = findIcon()) != null && icon.image != null) {
            drawImage(g, icon, x, y);
        } else {
            BaseHandler.loadingStrip.draw(Game.frame % BaseHandler.loadingStrip.frameCount, x, y, 0, 3, g);
        }
        if (this.category == 3) {
            BaseHandler.getFont(b2).drawString(g, new StringBuffer("Lv.").append(this.plus).toString(), x + GameWorldScreen.cellSize / 2 - 2, y + GameWorldScreen.cellSize / 2 - 9 - 2, 1);
        } else {
            drawCount(g, x, y, level);
        }
        drawEffects(g, x, y, size, b);
    }

    // rescales a value from one upgrade level to another using the level percentage table
    private static int scaleValue(int value, int from, int to) {
        if (to == from) {
            return value;
        }
        // Strips the bonus of the from level, then applies the bonus of the to level, with integer
        // truncation. For example, 150 at level 2 (20%) gives t = 15000/120 = 125, and at level 5
        // (60%) this gives 125 + 75 = 200. Both levels must be from 0 to 16.
        int t;
        return (t = value * 100 / (levelScale[from] + 100)) + t * levelScale[to] / 100;
    }

    /**
     * Builds "name value" for an attribute. The value is scaled with toLevel passed as the from
     * level and fromLevel as the to level, in that order.
     */
    public static String formatEntry(short index, int value, int fromLevel, int toLevel) {
        String s1 = new StringBuffer(String.valueOf(entries[index].name)).append(" ").toString();
        int adjusted = scaleValue(value, toLevel, fromLevel);
        String s2;
        return s2 = new StringBuffer(String.valueOf(s1)).append(formatValue(adjusted, entries[index].format)).toString();
    }

    /**
     * Estimates the width of the entry line and widens lineWidth to fit it: 4 pixels of padding,
     * plus 12 for the double marker, 12 for a level requirement and 16 for a plus badge.
     */
    public final void addEntry(short index, int value, byte level) {
        String s1 = new StringBuffer(String.valueOf(entries[index].name)).append(" ").toString();
        String s2 = new StringBuffer(String.valueOf(s1)).append(formatValue(value, entries[index].format)).toString();
        int width = Fonts.measureFont.stringWidth(s2) + 4;
        if (this.isDouble == 1) {
            width += 12;
        }
        if (this.reqLevel >= 1) {
            width += 12;
        }
        if (this.plus > 0) {
            width += 16;
        }
        if (width > this.lineWidth) {
            this.lineWidth = width;
        }
        byte effect = entries[index].style;
        if (level >= 0 && level <= 8) {
            effect = level;
        }
        // The row keeps the attribute index and raw value, which lets getDiffs and getDiffsAt
        // match it against the equipped item.
        this.log.add(new Label(index, value, effect, level));
        updateHeight();
    }

    public byte isDouble;

    private ImageStrip animation = null;

    /**
     * Draws the overlays in this order: the slot marker at the bottom left for slotType 0 to 2,
     * the double icon at the top right, the plus number, then the effect icons.
     */
    public final void drawEffects(ScreenGraphics g, int x, int y, int size, int b) {
        if (slotType > -1 && slotType <= 2) {
            BaseHandler.slotStrip.draw(slotType, x - size / 2 + 2, y + size / 2 - 9, 0, 0, g);
        }
        if (isDouble == 1) {
            g.drawImage(BaseHandler.doubleIcon, x + size / 2 - 1 - 8, y - size / 2 + 2, 0);
        }
        if (this.plus > 0) {
            int shown = this.plus;
            // With usesMod set, only the last digit is shown, so a plus of 13 appears as 3.
            if (this.usesMod == 1) {
                shown = this.plus % 10;
            }

            nameRenderer.draw(x, y, shown, size - 4, g, b, true);
        }
        if (this.effectIds != null) {
            for (int idx = 0; idx < this.effectIds.length; idx++) {
                // By default every 6 codes share an icon starting at 44; for example, code 56
                // gives icon 2. Codes 324 to 326 cycle through icons 0 to 5, changing every 5
                // frames.
                int iconIndex = (this.effectIds[idx] - 44) / 6;
                if (this.effectIds[idx] >= 324 && this.effectIds[idx] <= 326) {
                    iconIndex = Game.frame / 5 % 6;
                } else if(this.effectIds[idx] >= 241 && this.effectIds[idx] <= 270) {
                    // Codes 241 to 270 use groups of 5 in the alternate strip, so 255 gives icon
                    // 2. Codes 362 to 373 all use icon 6.
                    iconIndex = (this.effectIds[idx] - 241) / 5;
                } else if((this.effectIds[idx] >= 368 && this.effectIds[idx] <= 373) || (this.effectIds[idx] >= 362 && this.effectIds[idx] <= 367)) {
                    iconIndex = 6;
                }
                // even entries go along the top-left corner, odd ones along the bottom-right
                int px = x - size / 2 + 5 + idx / 2 * 9;
                int py = y - size / 2 + 5;
                if (idx % 2 == 1) {
                    px = x + size / 2 - 5 - idx / 2 * 9;
                    py = y + size / 2 - 5;
                }
                // The bound is taken from effectStrip even when the alternate strip draws. Each
                // icon has two frames, and the one shown alternates every 5 game frames.
                if (iconIndex >= 0 && iconIndex < BaseHandler.effectStrip.frameCount) {
                    if((this.effectIds[idx] >= 241 && this.effectIds[idx] <= 270) || (this.effectIds[idx] >= 368 && this.effectIds[idx] <= 373)){
                        BaseHandler.effectStripAlt.draw((iconIndex << 1) + Game.frame / 5 % 2, px, py, 0, 3, g);
                    }else {
                        BaseHandler.effectStrip.draw((iconIndex << 1) + Game.frame / 5 % 2, px, py, 0, 3, g);
                    }
                }
            }
        }
    }

    /**
     * Each category reads from its own icon cache with its own base number. Any other category
     * returns null, so callers draw the loading strip instead.
     */
    public final ImageRef findIcon() {
        ImageRef icon = null;
        if (this.category == 3) {
            icon = ImageCache.get(this.index, ImageCache.icons3000, (short) 3000);
        }
        if (this.category == 7) {
            icon = ImageCache.get(this.index, ImageCache.icons6500, (short) 6500);
        }
        if (this.category == 4) {
            icon = ImageCache.get(this.index, ImageCache.icons2000, (short) 2000);
        }
        if (this.category == 100) {
            icon = ImageCache.get(this.index, ImageCache.icons9000, (short) 9000);
        }
        if (this.category == 104) {
            icon = ImageCache.get(this.index, ImageCache.icons4000, (short) 4000);
        }
        if (this.category == 105) {
            icon = ImageCache.get(this.index, ImageCache.icons20000, (short) 20000);
        }
        return icon;
    }

    public ImageRef getImage() {
        return findIcon();
    }

    /**
     * A null stream asks the network for the table again instead of reading. The stream is closed
     * only after a complete read.
     */
    public static void load(DataInputStream stream, boolean withVersion) {
        if (stream == null) {
            Network.getInstance().sendRequest((byte) 2);
            return;
        }
        try {
            short readShort;
            // Format: a count as a short, then that many records of (UTF name, format byte, style
            // byte), then an optional version short. entries is replaced only once complete; a read
            // error keeps the old table and requests it again.
            ItemSlot2[] table = new ItemSlot2[readShort = stream.readShort()];
            int i = 0;
            while (true) {
                if (i >= readShort) {
                    entries = table;
                    if (withVersion) {
                        ResourceLoader.storeVersion(Network.dataVersion = stream.readShort(), "VerdataAttri");
                    }
                    stream.close();
                    return;
                }
                table[i] = new ItemSlot2(stream.readUTF(), stream.readByte(), stream.readByte());
                i++;
            }
        } catch (Exception e) {
            Network.getInstance().sendRequest((byte) 2);
            return;
        }
    }

    /**
     * Sorts in place and returns the same list. The first pass is a selection sort by ascending
     * quality. The second pass, at each position, moves forward a later category-4 item whose kind
     * is below that of the current best.
     */
    public static ObjectList sortItems(ObjectList list) {
        int size = list.size();
        for (int i = 0; i < size - 1; i++) {
            int best = i;
            for (int j = i + 1; j < size; j++) {
                if (((Item) list.get(j)).quality < ((Item) list.get(best)).quality) {
                    best = j;
                }
            }
            if (best != i) {
                swap(list, i, best);
            }
        }
        int i = 0;
        for (int pos = 0; pos < size - 1; pos++) {
            int best = pos;
            for (int j = pos + 1; j < size; j++) {
                Item item;
                if ((item = (Item) list.get(j)).category == 4 && ((Item) list.get(j)).kind < ((Item) list.get(best)).kind) {
                    best = j;
                }
            }
            if (best != pos) {
                swap(list, pos, best);
            }
        }
        return list;
    }

    /**
     * ObjectList.set takes the value first and the index second.
     */
    private static void swap(ObjectList list, int first, int second) {
        Object temp = list.get(second);
        list.set(list.get(first), second);
        list.set(temp, first);
    }

    /**
     * Returns the text "null" when the entry is null or its index is past the end of the table.
     */
    public static String describe(ItemSlot2 entry) {
        if (entry != null && entry.attrIndex < entries.length) {
            return new StringBuffer(String.valueOf(entries[entry.attrIndex].name)).append(" ").append(formatValue(entry.value, entries[entry.attrIndex].format)).toString();
        }
        return "null";
    }

    /**
     * Uses a comma as the decimal sign. Mode 0 is a plain number, and mode 10 is tenths of a
     * second, so 25 gives "2,5s". Any other mode gives an empty string.
     */
    public static String formatValue(int value, byte mode) {
        String text = "";
        if (mode == 0) {
            text = new StringBuffer(String.valueOf(text)).append(value).toString();
        } else if (mode == 1) {
            // The sign is kept only on the integer part; e.g. -15 in mode 1 gives "-1,5%", but -5
            // gives "0,5%" and loses the sign. In mode 2 the fraction is zero-padded to two digits,
            // so 105 gives "1,05%".
            text = new StringBuffer(String.valueOf(text)).append(value / 10).append(",").append(MathUtil.abs(value) % 10).append("%")
                    .toString();
        } else if (mode == 2) {
            text = new StringBuffer(String.valueOf(text)).append(value / 100).append(",").append(MathUtil.abs(value) % 100 < 10 ? "0" : "").append(MathUtil.abs(value) % 100).append("%")
                    .toString();
        } else if (mode == 10) {
            text = new StringBuffer(String.valueOf(text)).append(value / 10).append(",").append(MathUtil.abs(value) % 10).append("s")
                    .toString();
        }
        return text;
    }

    /**
     * Converts milliseconds to seconds, truncated to one decimal; for example, 2750 gives "2,7s".
     */
    public static String formatTime(int time) {
        return new StringBuffer(String.valueOf(time / 1000)).append(",").append(time % 1000 / 100).append("s").toString();
    }

    public ObjectList getSubItems() {
        return null;
    }

    /**
     * Works only for category 3 items whose required level equals the player's level or is at most
     * 0. The equipped item is looked up under the item's baseId as a string. It returns one row
     * per tooltip row, so the diffs line up with log, or null when there is nothing to compare.
     */
    public static ObjectList getDiffs(Item item) {
        ObjectList diffs = new ObjectList();
        if (item != null && (item.reqLevel == ((Actor) GameSession.player).level || item.reqLevel <= 0) && item.category == 3) {
            Item equipped;
            if ((equipped = (Item) ((Actor) GameSession.player).equipped.get(new StringBuffer().append(item.baseId).toString())) != null) {
                for (int i = 0; i < item.log.size(); i++) {
                    Label current = (Label) item.log.get(i);
                    int found = 0;
                    if (current.index >= 0 && current.layer == Label.kindD) {
                        for (int j = 0; j < equipped.log.size(); j++) {
                            Label baseLabel = (Label) equipped.log.get(j);
                            if (current.index == baseLabel.index) {
                                // With 120 on this item and 100 on the equipped one in format 0,
                                // the row reads "+20" with style 1. Negative diffs keep the minus
                                // sign from formatValue and use style 6.
                                int diff = current.param - baseLabel.param;
                                int type = 6;
                                String text = formatValue(diff, entries[current.index].format);
                                if (diff >= 0) {
                                    text = new StringBuffer("+").append(formatValue(diff, entries[current.index].format)).toString();
                                    type = 1;
                                }
                                diffs.add(new Label(-1, diff, text, (byte) type, (byte) -1));
                                found = 1;
                                break;
                            }
                        }
                    }
                    // Rows with no matching attribute still get an empty row, which keeps the
                    // positions aligned.
                    if (found == 0) {
                        diffs.add(new Label(-1, 0, "", (byte) 0, (byte) -1));
                    }
                }
            }
            if (diffs.size() == 0) {
                diffs = null;
            }
            return diffs;
        }
        return null;
    }

    /**
     * Works like getDiffs but for any category. It first rescales each value from the item's plus
     * level to the given level; for example, 150 at plus 2 compared at level 5 becomes 200 before
     * the equipped value is subtracted.
     */
    public static ObjectList getDiffsAt(Item item, int level) {
        ObjectList diffs = new ObjectList();
        if (item != null && (item.reqLevel == ((Actor) GameSession.player).level || item.reqLevel <= 0)) {
            Item equipped;
            if ((equipped = (Item) ((Actor) GameSession.player).equipped.get(new StringBuffer().append(item.baseId).toString())) != null) {
                for (int i1 = 0; i1 < item.log.size(); i1++) {
                    Label current = (Label) item.log.get(i1);
                    int found = 0;
                    if (current.index >= 0 && current.layer == Label.kindD) {
                        for (int j = 0; j < equipped.log.size(); j++) {
                            Label baseLabel = (Label) equipped.log.get(j);
                            if (current.index == baseLabel.index) {
                                int diff = scaleValue(current.param, item.plus, level) - baseLabel.param;
                                int type = 6;
                                String text = formatValue(diff, entries[current.index].format);
                                if (diff >= 0) {
                                    text = new StringBuffer("+").append(formatValue(diff, entries[current.index].format)).toString();
                                    type = 1;
                                }
                                diffs.add(new Label(-1, diff, text, (byte) type, (byte) -1));
                                found = 1;
                                break;
                            }
                        }
                    }
                    if (found == 0) {
                        diffs.add(new Label(-1, 0, "", (byte) 0, (byte) -1));
                    }
                }
            }
            if (diffs.size() == 0) {
                diffs = null;
            }
            return diffs;
        }
        return null;
    }


    public byte reqLevel;

    /**
     * The first miss stores an empty string before requesting the text, so repeated calls send no
     * further requests. Every call that still sees an empty text adds the slot to ItemSlot.queue
     * again.
     */
    public static String getText(ItemSlot slot) {
        Object placeholder = null;
        String s;
        if ((s = (String) textCache.get(new StringBuffer().append(slot.id).toString())) == null) {
            textCache.put(new StringBuffer().append(slot.id).toString(), "");
            Network.getInstance().requestText((byte) 96, slot.id);
            s = "";
        }
        if (s.length() == 0) {
            ItemSlot.queue.add(slot);
        }
        return s;
    }

    /**
     * Returns false, adding no rows, while the description is still being fetched; a miss stores
     * an empty string in ItemRegistry.texts so the request is sent once. Each call that succeeds
     * appends the description lines to log again.
     */
    public final boolean loadText(short code) {
        if (description == null || description.length() == 0) {
            codeC = code;
            short key = this.codeC;
            String cached;
            String loaded;
            if ((cached = (String) ItemRegistry.texts.get(new StringBuffer().append(key).toString())) == null) {
                ItemRegistry.texts.put(new StringBuffer().append(key).toString(), "");
                Network.getInstance().requestDescription(key);
                loaded = "";
            } else {
                loaded = cached;
            }
            description = loaded;
            if (description.length() == 0) {
                return false;
            }
        }
        addLines(description);
        return true;
    }

    /**
     * Nulls every static this class sets up. Until cinitclone and load run again, drawing, scaling
     * and the entry formatting methods cannot run.
     */
    public static void clears() {
        entries = null;
        cacheT = null;
        cacheU = null;
        cacheV = null;
        textCache = null;
        sprite = null;
        nameRenderer = null;
        levelRenderer = null;
        countRenderer = null;
        levelTable = null;
        priceTable = null;
        levelScale = null;
    }
}
