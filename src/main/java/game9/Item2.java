/*
 * Describes one inventory entry and draws it: an icon chosen by category and id, a stack count or
 * level label, and corner overlays for badge, mark, refine level and status effects. Tooltip text
 * is built as MenuItem rows in lines, and width, minHeight and overflow are updated as each row is
 * added. A shared attribute table loaded from the network supplies each stat's name, number format
 * and color. The static helpers use that table to format values, rescale them between refine
 * levels and build per-row differences against the hero's equipped piece. clears releases the
 * static caches, digit renderers and refine table; cinitclone rebuilds them but not the attribute
 * table or icon.
 */
package game9;

import java.io.DataInputStream;

public class Item2 {

    static {
        // Runs once when the class loads: registration first, then the static caches, digit
        // renderers and refine table are created.
        Static.regClass(54);
        cinitclone();
    }

    /**
     * Creates fresh caches, digit renderers and the refine bonus table. clears nulls these, so
     * this must run again before any of them is used after a clear. It leaves infos, icon and the
     * spare arrays untouched.
     */
    public static void cinitclone() {
        cacheA = new KeyedStore();
        cacheB = new KeyedStore();
        cacheC = new KeyedStore();
        nameCache = new KeyedStore();
        digitsA = new DigitRenderer();
        digitsB = new DigitRenderer();
        digitsC = new DigitRenderer();
        // 各精煉等級對應的加成百分比
        levelTable = new int[] { 0, 10, 20, 30, 45, 60, 75, 90, 110, 130, 150, 150, 150, 150, 150, 150, 150 };
    }

    public int level = 1;
    public int slot;
    public int stack;
    public int pos;
    public int lastTick;
    public int flags;
    public short kind;
    /**
     * Stays -1 until an id is assigned; findEffectInfo passes it to the icon loader.
     */
    public short itemId = -1;
    public short auxF;
    public short auxG;
    /**
     * Defaults to 1, but the category-and-id constructors reset it to 0.
     */
    public short quantity = 1;
    public short auxA;
    public short auxB;
    public short auxI;
    public short descId;
    public short auxE;
    public short auxD;
    public short maxCount = 0; // 技能的堆疊數
    public byte sortOrder = 0;
    public byte auxT2;
    public byte enhance;
    public byte auxV;
    public byte subRows;
    public byte markedFlag;
    public byte auxL;
    public byte auxA2;
    public byte auxR;
    /**
     * -1 hides the badge; drawOverlays paints only ids 0 to 2.
     */
    public byte badgeId = -1;
    public byte extraLine;
    public byte auxO;
    /**
     * When 1, the refine overlay shows only the last digit of enhance.
     */
    public byte useModulo;
    public short[] states; // 狀態
    public short[] childIds;
    public String baseName; // 基本名稱
    public String displayName = ""; // 顯示名稱(包含+等級)
    public String descText; // 敘述的文字
    public String altName;
    public ObjectList lines = new ObjectList("MainItem.vecInfo"); // 所有顯示行(MenuItem)的集合
    public byte textKind;
    public byte owner;
    public byte group;
    public byte parentId;
    /**
     * Tooltip width in pixels. addUnitLine only ever widens it, and addText wraps text to whatever
     * the current value is.
     */
    public int width = 140;
    /**
     * Recomputed by updateHeight from the row count; stays 40 until the first row is added.
     */
    public int minHeight = 40;
    public short auxT3;
    public short auxU2 = 0;
    public byte spriteRow; // 圖片在長條圖的第幾行
    public byte category;
    public byte tier;
    /**
     * Attribute table indexed by stat id and filled by loadInfos. Every formatting helper reads
     * name, format and color from it, so it must be loaded before any of them runs.
     */
    public static UnitEffect[] infos;
    public static KeyedStore cacheA;
    public static KeyedStore cacheB;
    public static KeyedStore cacheC;
    public static KeyedStore nameCache;
    public boolean flagS = false;
    public boolean flagT = false;
    public boolean hideCount = false;
    public boolean flagO = true;
    public static ResourceLoader icon;
    /**
     * Built once by drawAnimated from the first ready image; spriteLoaded stops the strip check
     * from running again.
     */
    private Sprite animSprite = null;
    private boolean spriteLoaded = false;
    private static DigitRenderer digitsA;
    public static DigitRenderer digitsB;
    private static DigitRenderer digitsC;
    /**
     * Countdown started by setDuration.
     */
    public CountdownTimer graphics = new CountdownTimer();
    public static short[] spareA;
    public static short[] spareB;
    /**
     * Pixels by which minHeight exceeds the usable screen height, or 0 when the box fits.
     */
    public int overflow = 0;
    /**
     * Tick of the last frame advance, paired with animStep, the current frame of animSprite.
     */
    private int animTick = 0;
    private int animStep = 0;
    private static int[] levelTable;

    public Item2() {
    }

    /**
     * Quantity starts at 0 here instead of the field default of 1.
     */
    public Item2(byte category, short itemId, short kind, int level) {
        this.category = category;
        this.itemId = itemId;
        this.kind = kind;
        this.level = level;
        this.quantity = 0;
    }

    public Item2(byte category, short itemId, short kind) {
        this.category = category;
        this.itemId = itemId;
        this.kind = kind;
        this.quantity = 0;
    }

    /**
     * Keeps the default quantity of 1 and stores the text as baseName.
     */
    public Item2(byte category, short kind, short itemId, String text, byte textKind) {
        this.category = category;
        this.kind = kind;
        this.itemId = itemId;
        this.baseName = text;
        this.textKind = textKind;
    }

    public Item2(byte category, short kind, short itemId, short count, byte row, byte enhance) {
        this.category = category;
        this.kind = kind;
        this.itemId = itemId;
        this.quantity = count;
        this.spriteRow = row;
        this.enhance = enhance;
        // baseName is not yet set in this constructor, so with enhance 3 displayName is just "+3".
        if (this.enhance > 0) {
            this.displayName = (this.baseName == null ? "" : this.baseName+" ")+"+"+this.enhance;
        } else {
            this.displayName = this.baseName;
        }
    }

    /**
     * Wraps the text to the current width with the text font and adds each piece as a style-0 row.
     * It then adds a count row unless hideCount is set and quantity is 1 or less. Empty text adds
     * nothing, not even the count.
     */
    public final void addText(String text) {
        if (text.length() != 0) {
            String[] textArray = null;
            textArray = Fonts.textFont.split(text, this.width);
            for (int i = 0; i < textArray.length; ++i) {
                this.addLine(textArray[i], (byte) 0);
            }

            if (this.hideCount && this.quantity <= 1) {
                return;
            }

            this.addLine(Strings.countLabel + ": " + this.quantity, (byte) 0);
        }
    }

    // 將屬性的單位與數值的顯示轉成字串
    public static String describeUnit(short id, int value, int toLevel, int fromLevel) {
        String result = infos[id].name + " ";
        // Rescales from fromLevel to toLevel before formatting; equal levels keep the value as is.
        // Both levels must be valid indexes of levelTable, 0 to 16.
        int scaled = scaleLevel(value, fromLevel, toLevel);
        result = result + formatValue(scaled, infos[id].format);
        return result;
    }

    // 設置該行顯示的字串
    public final void addUnitLine(short id, int value, byte style) {
        // 設置該行的文字
        String lineText = infos[id].name + " ";
        // 顯示數值/百分比
        lineText = lineText + formatValue(value, infos[id].format);
        // Width is measured on the label plus 4 pixels of padding; the corner mark, the ownership
        // marker and the refine digits each need extra room.
        int calculatedWidth = Fonts.lineFont.width(lineText) + 4;
        // 右上角的標記
        if (this.markedFlag == 1) {
            calculatedWidth += 12;
        }
        if (this.owner >= 1) {
            calculatedWidth += 12;
        }
        // 精練字串所以要加上16px
        if (this.enhance > 0) {
            calculatedWidth += 16;
        }
        // The tooltip only grows, so one wide row widens the whole box.
        if (calculatedWidth > this.width) {
            this.width = calculatedWidth;
        }

        byte color = infos[id].color;
        // Styles 0 to 8 override the attribute's own color; any other style keeps it.
        if (style >= 0 && style <= 8) {
            color = style;
        }

        this.lines.add(new MenuItem(id, value, color, style));
        this.updateHeight();
    }

    public final void addLine(String text, byte style) {
        this.lines.add(new MenuItem(-1, 0, text, style, (byte) -1));
        this.updateHeight();
    }

    public void addLineWithFlag(String text, byte style, byte flag) {
        this.lines.add(new MenuItem(-1, 0, text, style, flag));
        this.updateHeight();
    }

    public final void insertLine(String text, byte style) {
        this.lines.insert(new MenuItem(-1, 0, text, style, (byte) -1), 0);
        this.updateHeight();
    }

    /**
     * Allows one line height per row plus one more, then 22 pixels for sub rows and 14 for the
     * extra line. For example, 4 rows at a line height of 15 give 75. Overflow is the excess over
     * the screen height minus one and a half bars, so 300 against a limit of 260 gives 40.
     */
    private void updateHeight() {
        this.minHeight = (this.lines.size() + 1) * GameState.lineHeight;
        if (this.subRows > 0) {
            this.minHeight += 22;
        }

        if (this.extraLine == 1) {
            this.minHeight += 14;
        }

        if (this.minHeight > Colors.screenHeight - GameState.barHeight * 3 / 2) {
            this.overflow = this.minHeight - (Colors.screenHeight - GameState.barHeight * 3 / 2);
        } else {
            this.overflow = 0;
        }

    }

    // style: 0 整數，1 千分比轉百分比，2 萬分比轉百分比，10 十分之一秒
    public static String formatValue(int value, byte style) {
        String result = "";
        if (style == 0) {
            result = result + value;
        } else if (style == 1) {
            // The integer part keeps the sign and the digit uses the absolute value: 125 becomes
            // "12,5%" and -125 becomes "-12,5%".
            result = result + value / 10 + "," + MathUtil.abs(value) % 10 + "%";
        } else if (style == 2) {
            // Two decimal digits, padded with a leading zero: 1505 becomes "15,05%".
            result = result + value / 100 + "," + (MathUtil.abs(value) % 100 < 10 ? "0" : "") + MathUtil.abs(value) % 100 + "%";
        } else if (style == 10) {
            // Tenths of a second: 35 becomes "3,5s".
            result = result + value / 10 + "," + (MathUtil.abs(value) % 10) + "s";
        }

        // Styles not handled above return an empty string.
        return result;
    }

    /**
     * icon is a vertical strip of 32-pixel rows, and spriteRow picks the row. Nothing is drawn
     * when the row plus size would run past the bottom of the image.
     */
    public final void drawIcon(Painter graphics, int x, int y, int size) {
        if (this.spriteRow * 32 + size <= ResourceLoader.getHeight(icon.image)) {
            graphics.drawRegion(icon, 0, this.spriteRow * 32, size, size, 0, x, y, 3);
        }
    }

    /**
     * getEffect may be overridden. Until it yields a loaded image, the shared loading animation
     * plays, with its frame chosen by the global tick.
     */
    public void drawItem(Painter graphics, int x, int y, int size) {
        ImageRef effect = null;
        if (((effect = this.getEffect()) == null || effect.image == null)) {
            BaseHandler.loadingIcon.paint(GameState.tick % BaseHandler.loadingIcon.frameCount, x, y, 0,
                    3, graphics);
        } else {
            this.drawAnimated(graphics, effect, x, y);
        }

        // Overlays are drawn in mode 0; drawItemFrame follows the same path in mode 1.
        this.drawOverlays(graphics, x, y, size, 0);
    }

    /**
     * When maxCount is set, the label reads quantity/maxCount, taken from the quantity field
     * rather than count. It uses the warning font while quantity is below maxCount. Other items
     * show count only when it exceeds 1, so a single item shows no number.
     */
    private void drawStackCount(Painter graphics, int x, int y, short count) {
        Fonts font;
        if (this.maxCount > 0) {
            graphics.drawImage(BaseHandler.countBox, x + Colors.cellSize / 2 - 11, y + Colors.cellSize / 2 - 6, 3);
            font = Fonts.normal;
            if (this.maxCount > this.quantity) {
                font = Fonts.warning;
            }

            font.draw(graphics, this.quantity + "/" + this.maxCount,
                    x + Colors.cellSize / 2 - 11, y + Colors.cellSize / 2 - 9 - 2,
                    2);
        } else {
            if (count > 1) {
                graphics.drawImage(BaseHandler.countBox, x + Colors.cellSize / 2 - 11, y + Colors.cellSize / 2 - 6, 3);
                font = Fonts.normal;
                font.draw(graphics, "" + count, x + Colors.cellSize / 2 - 11, y + Colors.cellSize / 2 - 9 - 2, 2);
            }
        }

    }

    public final void drawBase(Painter graphics, int x, int y, int size) {
        this.drawStackCount(graphics, x, y, this.quantity);
    }

    public final void drawItemFrame(Painter graphics, int x, int y, int size, int mode) {
        Object effect = null;
        if (((effect = this.getEffect()) == null
                || ((ImageRef) effect).image == null)) {
            BaseHandler.loadingIcon.paint(GameState.tick % BaseHandler.loadingIcon.frameCount, x, y, 0,
                    3, graphics);
        } else {
            this.drawAnimated(graphics, (ImageRef) effect, x, y);
        }

        this.drawOverlays(graphics, x, y, size, 1);
    }

    /**
     * Same icon path as drawItem, but the refine digits come from digitsC and no badge, mark or
     * status overlays are drawn.
     */
    public final void drawLevelBadge(Painter graphics, int x, int y, int size, int mode) {
        Object spriteInfo = null;
        ImageRef spriteReason = null;
        if ((spriteReason = this.getEffect()) == null
                || ((ImageRef) spriteReason).image == null) {
            BaseHandler.loadingIcon.paint(GameState.tick % BaseHandler.loadingIcon.frameCount, x, y, 0,
                    3, graphics);
        } else {
            this.drawAnimated(graphics, (ImageRef) spriteReason, x, y);
        }

        if (this.enhance > 0) {
            digitsC.draw(x, y, this.enhance, size - 4, graphics, 1, true);
        }

    }

    /**
     * Draws, in order, the badge at bottom-left for ids 0 to 2, the mark icon at top-right, the
     * refine digits, then one icon per status entry.
     */
    public final void drawOverlays(Painter graphics, int x, int y, int size, int mode) {
        if (this.badgeId > -1 && this.badgeId <= 2) {
            BaseHandler.badges.paint(this.badgeId, x - size / 2 + 2,
                    y + size / 2 - 9, 0, 0, graphics);
        }

        if (this.markedFlag == 1) {
            graphics.drawImage(BaseHandler.markIcon, x + size / 2 - 1 - 8, y - size / 2 + 2,
                    0);
        }

        if (this.enhance > 0) {
            int enhanceValue = this.enhance;
            if (this.useModulo == 1) {
                // With useModulo set, a refine level of 13 is shown as 3.
                enhanceValue = this.enhance % 10;
            }

            digitsA.draw(x, y, enhanceValue, size - 4, graphics, mode, true);
        }

        if (this.states != null) {
            for (int i = 0; i < this.states.length; ++i) {
                // By default each block of six state ids maps to one frame, e.g. 56 gives
                // (56-44)/6 = 2. The ranges below override this: 324 to 326 cycle six frames with
                // the tick, 241 to 270 use blocks of five starting at 241 (250 gives 1), and 362
                // to 373 all use frame 6.
                int frame = (this.states[i] - 44) / 6;
                if (this.states[i] >= 324
                        && this.states[i] <= 326) {
                    frame = GameState.tick / 5 % 6;
                } else if (this.states[i] >= 241
                        && this.states[i] <= 270) {
                    frame = (this.states[i] - 241) / 5;
                } else if (this.states[i] >= 368 && this.states[i] <= 373
                        || this.states[i] >= 362 && this.states[i] <= 367) {
                    frame = 6;
                }

                // 狀態圖示交替放在左上與右下兩角
                int iconX = x - size / 2 + 5 + i / 2 * 9;
                int iconY = y - size / 2 + 5;
                // Even indexes go to the top-left corner moving right and odd ones to the
                // bottom-right moving left. Each pair sits 9 pixels further in, so index 2 is 9
                // pixels right of index 0.
                if (i % 2 == 1) {
                    iconX = x + size / 2 - 5 - i / 2 * 9;
                    iconY = y + size / 2 - 5;
                }

                // Frames outside the sheet are skipped, which drops any state id that maps below 0
                // or past the last frame.
                if (frame >= 0 && frame < BaseHandler.stateIcons.frameCount) {
                    // States 241 to 270 and 368 to 373 use the alternate sheet. The painted cell
                    // is frame*2 plus a toggle that flips every 5 ticks, so each icon blinks
                    // between two cells.
                    if ((this.states[i] < 241 || this.states[i] > 270)
                            && (this.states[i] < 368 || this.states[i] > 373)) {
                        BaseHandler.stateIcons.paint(frame * 2 + GameState.tick / 5 % 2,
                                iconX, iconY, 0, 3, graphics);
                    } else {
                        BaseHandler.stateIconsAlt.paint(frame * 2 + GameState.tick / 5 % 2,
                                iconX, iconY, 0, 3, graphics);
                    }
                }
            }
        }
    }

    /**
     * Each handled category picks its own icon table and a per-category number passed to the
     * loader. Any other category gives null, which the draw methods treat as not yet loaded.
     */
    public final ImageRef findEffectInfo() {
        ImageRef effect = null;
        if (this.category == 3) {
            effect = IconLoader.load(this.itemId,
                    IconLoader.category3Icons, (short) 3000);
        }

        if (this.category == 7) {
            effect = IconLoader.load(this.itemId,
                    IconLoader.category7Icons, (short) 6500);
        }

        if (this.category == 4) {
            effect = IconLoader.load(this.itemId,
                    IconLoader.category4Icons, (short) 2000);
        }

        if (this.category == 100) {
            effect = IconLoader.load(this.itemId,
                    IconLoader.category100Icons, (short) 9000);
        }

        if (this.category == 104) {
            effect = IconLoader.load(this.itemId,
                    IconLoader.category104Icons, (short) 4000);
        }

        if (this.category == 105) {
            effect = IconLoader.load(this.itemId,
                    IconLoader.category105Icons, (short) 20000);
        }

        return effect;
    }

    /**
     * Both wrappers force mode 0; this one draws with the given count and drawWithLevel with the
     * item's own quantity.
     */
    public final void drawSimpleWithLevel(Painter graphics, int x, int y, int size, int mode, byte style,
                                          short count) {
        this.drawWithLevelAndFlag(graphics, x, y, size, 0, style, count, true);
    }

    public final void drawWithLevel(Painter graphics, int x, int y, int size, int mode, byte style) {
        this.drawWithLevelAndFlag(graphics, x, y, size, 0, style, this.quantity, true);
    }

    /**
     * Calls findEffectInfo directly, so a subclass override of getEffect does not change this
     * path. Category 3 shows "Lv." and the refine level in place of a stack count.
     */
    private void drawWithLevelAndFlag(Painter graphics, int x, int y, int size, int mode, byte style, short count,
            boolean flag) {
        ImageRef effect = null;
        if ((effect = this.findEffectInfo()) == null
                || effect.image == null) {
            BaseHandler.loadingIcon.paint(GameState.tick % BaseHandler.loadingIcon.frameCount, x, y, 0, 3, graphics);
        } else {
            this.drawAnimated(graphics, effect, x, y);
        }

        if (this.category == 3) {
            BaseHandler.font(style).draw(graphics, "Lv." + this.enhance, x + Colors.cellSize / 2 - 2,
                    y + Colors.cellSize / 2 - 9 - 2,
                    1);
        } else {
            this.drawStackCount(graphics, x, y, count);
        }

        this.drawOverlays(graphics, x, y, size, mode);
    }

    /**
     * On the first call with a ready image, an image at least twice as tall as it is wide becomes
     * a vertical strip of square frames. spriteLoaded is set only once an image is present, so the
     * check is retried on each call until then.
     */
    public final void drawAnimated(Painter graphics, ImageRef effect, int x, int y) {
        if (!this.spriteLoaded) {
            ImageRef ref = effect;
            Item2 item = this;
            if (effect != null && ref.image != null) {
                int frameWidth = ResourceLoader.getWidth(ref.image.image);
                int imageHeight = ResourceLoader.getHeight(ref.image.image);
                // 高度至少為寬度兩倍時視為直向排列的動畫條
                if (imageHeight / 2 >= frameWidth) {
                    item.animSprite = new Sprite(ref.image, frameWidth,
                            frameWidth);
                }

                item.spriteLoaded = true;
            }
        }

        // Once built, animSprite is reused for this item whatever effect later calls pass.
        if (this.animSprite != null) {
            // The frame advances once more than delay ticks have passed: 3 ticks normally and 15
            // on the last frame, so the animation pauses before looping. abs lets a tick counter
            // that went backwards still trigger an advance.
            int delay = 3;
            if (this.animStep >= this.animSprite.frameCount - 1) {
                delay = 15;
            }

            if (MathUtil.abs(GameState.tick - this.animTick) > delay) {
                ++this.animStep;
                if (this.animStep >= this.animSprite.frameCount) {
                    this.animStep = 0;
                }

                this.animTick = GameState.tick;
            }

            this.animSprite.paint(this.animStep > this.animSprite.frameCount - 1 ? 0 : this.animStep, x, y, 0, 3, graphics);
        } else {
            // Without a strip the whole image is drawn, so effect must carry an image here; the
            // draw methods check this before calling.
            graphics.drawImage(effect.image, x, y, 3);
        }

    }

    public void drawSimple(Painter graphics, int x, int y, int size, int mode) {
        this.drawWithLevel(graphics, x, y, size, 0, (byte) 5);
    }

    public ImageRef getEffect() {
        return this.findEffectInfo();
    }

    // 刪除清單中特定類別的所有物件
    public static void removeByKind(byte kind, ObjectList list) {
        // Matches on category. Stepping i back after a removal rechecks the slot the next element
        // shifted into, so adjacent matches are all removed.
        for (int i = 0; i < list.size(); ++i) {
            Item2 object = null;
            if ((object = (Item2) list.get(i)).category == kind) {
                list.remove(object);
                --i;
            }
        }

    }

    // 依據類別與ID，來尋找其物件
    public static Item2 findByKind(byte kind, short itemId, ObjectList list) {
        // Matches category against kind and the kind field against the itemId argument, returning
        // the first hit or null.
        for (int i = 0; i < list.size(); ++i) {
            Item2 object = null;
            if ((object = (Item2) list.get(i)).category == kind
                    && object.kind == itemId) {
                return object;
            }
        }

        return null;
    }

    public void reset() {
    }

    /**
     * The base versions of these hooks have no sub items, extras, children or parts.
     */
    public ObjectList getSubItems(byte kind) {
        return null;
    }

    /**
     * Always a fresh list holding only the default action entry.
     */
    public ObjectList getList(byte kind) {
        ObjectList list = new ObjectList();
        list.add(ActionScreen.defaultEntry);
        return list;
    }

    public ObjectList getExtra() {
        return null;
    }

    public ObjectList getChildren() {
        return null;
    }

    public ObjectList getParts() {
        return null;
    }

    /**
     * Returns an empty list when no trade screen is open.
     */
    public static ObjectList buildInventory() {
        ObjectList list = new ObjectList();
        if (TradeScreen.instance != null) {
            list.add(TradeScreen.instance.items);
        }

        return list;
    }

    /**
     * Returns the literal text "null" for a missing effect or an id past the table end, instead of
     * throwing.
     */
    public static String describeInfo(UnitEffect effect) {
        if (effect != null && effect.id < infos.length) {
            String text = infos[effect.id].name + " ";
            text = text + formatValue(effect.value, infos[effect.id].format);
            return text;
        } else {
            return "null";
        }
    }

    /**
     * Seconds and tenths: 2500 gives "2,5s", and hundredths and below are dropped.
     */
    public static String formatTime(int millis) {
        String text = millis / 1000 + ",";
        text = text + millis % 1000 / 100 + "s";
        return text;
    }

    // 讀取屬性資料表
    public static void loadInfos(DataInputStream stream, boolean flag) {
        if (stream == null) {
            // With no stream, the table is requested from the server instead.
            Network.getInstance().requestData((byte) 2);
        } else {
            try {
                short count = stream.readShort();
                // The table is replaced only once it is filled. If reading fails partway, the old
                // table is kept and the table is requested again.
                UnitEffect[] table = new UnitEffect[count];

                for (int i = 0; i < count; ++i) {
                    // Each entry is read as a UTF name followed by two bytes, in the order the
                    // constructor takes them.
                    table[i] = new UnitEffect(stream.readUTF(), stream.readByte(), stream.readByte());
                }

                Item2.infos = table;

                // A version number follows the table only when flag is set; it is saved under the
                // VerdataAttri key.
                if (flag) {
                    Network.attrVersion = stream.readShort();
                    VersionStore.save(Network.attrVersion, "VerdataAttri");
                }

                stream.close();
            } catch (Exception e) {
                // Any read error, including a short stream, keeps the old table and asks again.
                // The stream is closed only on success.
                Network.getInstance().requestData((byte) 2);
            }
        }

    }

    // 整理背包內容的排序呼叫
    public static ObjectList sortItems(ObjectList list) {
        // Makes two selection passes. The first sorts by sortOrder ascending. In the second, each
        // position takes the later category-4 item with the smallest kind below the current item's
        // kind, if there is one. Sorts in place and returns the same list.
        int count = list.size();
        int unused = 0;

        int i;
        for (i = 0; i < count - 1; ++i) {
            int j = i;

            int k;
            for (k = i + 1; k < count; ++k) {
                if (((Item2) list.get(k)).sortOrder < ((Item2) list.get(j)).sortOrder) {
                    j = k;
                }
            }

            if (j != i) {
                swapItems(list, i, j);
            }
        }

        unused = 0;

        for (i = 0; i < count - 1; ++i) {
            int minIndex = i;

            int k;
            for (k = i + 1; k < count; ++k) {
                if (((Item2) list.get(k)).category == 4
                        && ((Item2) list.get(k)).kind < ((Item2) list
                        .get(minIndex)).kind) {
                    minIndex = k;
                }
            }

            if (minIndex != i) {
                swapItems(list, i, minIndex);
            }
        }

        return list;
    }

    /**
     * ObjectList.set takes the value first and the index second.
     */
    private static void swapItems(ObjectList list, int first, int second) {
        Object obj = list.get(second);
        list.set(list.get(first), second);
        list.set(obj, first);
    }

    // 與目前裝備屬性的差異，僅裝備有效
    public static ObjectList buildDetails(Item2 item) {
        ObjectList list = new ObjectList();
        // Only category 3 items that the hero owns, or that have no owner (owner 0 or below), are
        // compared; anything else gives null.
        if (item != null && (item.owner == ((Actor) GameScreen.hero).ownerId || item.owner <= 0)
                && item.category == 3) {
            Item2 equippedBase;
            // The equipped piece in the same slot is looked up with parentId as a string key. With
            // nothing equipped the list stays empty and null is returned.
            if ((equippedBase = (Item2) ((Actor) GameScreen.hero).equipment.get(item.parentId + "")) != null) {
                int count = item.lines.size();

                for (int lineIndex = 0; lineIndex < count; ++lineIndex) {
                    MenuItem currentLine = (MenuItem) item.lines.get(lineIndex);
                    boolean updated = false;
                    // Only stat rows of rank KIND_HIGH with a valid attribute index are compared,
                    // each against the equipped row with the same index.
                    if (currentLine.listIndex >= 0 && currentLine.rank == MenuItem.KIND_HIGH) {
                        int equippedCount = equippedBase.lines.size();
                        for (int j = 0; j < equippedCount; ++j) {
                            MenuItem equippedLine = (MenuItem) equippedBase.lines.get(j);
                            if (currentLine.listIndex == equippedLine.listIndex) {
                                // MenuItem's itemId holds the stat value here. 120 against 100 in
                                // format 0 gives "+20" in color 1; a drop gives color 6 with the
                                // minus sign from formatValue.
                                int diff = currentLine.itemId - equippedLine.itemId;
                                byte color = 6;
                                String text = formatValue(diff,
                                        infos[currentLine.listIndex].format);
                                if (diff >= 0) {
                                    color = 1;
                                    text = "+" + formatValue(diff,
                                            infos[currentLine.listIndex].format);
                                }

                                list.add(new MenuItem(-1, diff, text, color, (byte) -1));
                                updated = true;
                                break;
                            }
                        }
                    }

                    if (!updated) {
                        // An empty row keeps the result aligned row for row with the item's own
                        // rows.
                        list.add(new MenuItem(-1, 0, "", (byte) 0, (byte) -1));
                    }
                }
            }

            if (list.size() == 0) {
                list = null;
            }

            return list;
        } else {
            return null;
        }
    }

    // 換算到指定等級後，與目前裝備屬性的差異
    public static ObjectList buildDetailsAt(Item2 item, int level) {
        ObjectList list = new ObjectList();
        // Unlike buildDetails, items of any category are accepted.
        if (item != null && (item.owner == ((Actor) GameScreen.hero).ownerId || item.owner <= 0)) {
            Item2 equippedBase;
            if ((equippedBase = (Item2) ((Actor) GameScreen.hero).equipment.get(item.parentId + "")) != null) {
                int count = item.lines.size();

                for (int lineIndex = 0; lineIndex < count; ++lineIndex) {
                    MenuItem currentLine = (MenuItem) item.lines.get(lineIndex);
                    boolean updated = false;
                    if (currentLine.listIndex >= 0 && currentLine.rank == MenuItem.KIND_HIGH) {
                        int equippedCount = equippedBase.lines.size();
                        for (int j = 0; j < equippedCount; ++j) {
                            MenuItem equippedLine = (MenuItem) equippedBase.lines.get(j);
                            if (currentLine.listIndex == equippedLine.listIndex) {
                                // The item's value is first rescaled from its own refine level to
                                // the requested level, and then the equipped value is subtracted.
                                int diff = scaleLevel(currentLine.itemId, item.enhance, level) - equippedLine.itemId;
                                byte color = 6;
                                String text = formatValue(diff,
                                        infos[currentLine.listIndex].format);
                                if (diff >= 0) {
                                    color = 1;
                                    text = "+" + formatValue(diff,
                                            infos[currentLine.listIndex].format);
                                }

                                list.add(new MenuItem(-1, diff, text, color, (byte) -1));
                                updated = true;
                                break;
                            }
                        }
                    }

                    if (!updated) {
                        list.add(new MenuItem(-1, 0, "", (byte) 0, (byte) -1));
                    }
                }
            }

            if (list.size() == 0) {
                list = null;
            }

            return list;
        } else {
            return null;
        }
    }

    // 將數值從一個精煉等級換算到另一個精煉等級
    private static int scaleLevel(int value, int fromLevel, int toLevel) {
        // Removes the fromLevel bonus, then adds the toLevel bonus, with integer division at each
        // step. For example, 130 from level 3 (30%) to level 5 (60%) gives 130*100/130 = 100, then
        // 100 + 100*60/100 = 160. Levels outside 0 to 16 throw.
        if (toLevel == fromLevel) {
            return value;
        } else {
            int baseValue = value * 100 / (levelTable[fromLevel] + 100);
            baseValue += baseValue * levelTable[toLevel] / 100;
            return baseValue;
        }
    }

    public boolean isSpecial() {
        return false;
    }

    /**
     * Stores the duration in pos and starts the countdown with the same number of seconds.
     */
    public void setDuration(int duration) {
        this.pos = duration;
        this.graphics.setSeconds(duration);
    }

    /**
     * On a cache miss, an empty placeholder is stored before request 96 is sent, so later calls
     * wait instead of sending again. While the name is still empty, info is added to
     * ServerInfo.pending on every call.
     */
    public static String getNameFor(ServerInfo info) {
        String name = null;
        if ((name = (String) nameCache.get(info.id + "")) == null) {
            nameCache.put(info.id + "", "");
            Network.getInstance().sendRequest((byte) 96, info.id);
            name = "";
        }

        if (name.length() == 0) {
            ServerInfo.pending.add(info);
        }

        return name;
    }

    /**
     * Fetches the description only when none is held yet. A cache miss stores an empty placeholder
     * and asks the server, and the method returns false until the text arrives. Once text is
     * present, each call appends it through addText and returns true.
     */
    public final boolean loadDescription(short key) {
        if (this.descText == null || this.descText.length() == 0) {
            this.descId = key;
            // 尚未快取時先放入空字串並向伺服器請求
            String cached;
            if ((cached = (String) ImageCache.texts.get(this.descId + "")) == null) {
                ImageCache.texts.put(this.descId + "", "");
                Network.getInstance().requestText(this.descId);
                cached = "";
            }

            this.descText = cached;
            if (this.descText.length() == 0) {
                return false;
            }
        }

        this.addText(this.descText);
        return true;
    }

    /**
     * Nulls every static reference, including infos and icon, which cinitclone does not rebuild;
     * infos comes back only through loadInfos.
     */
    public static void clears() {
        infos = null;
        cacheA = null;
        cacheB = null;
        cacheC = null;
        nameCache = null;
        icon = null;
        digitsA = null;
        digitsB = null;
        digitsC = null;
        spareA = null;
        spareB = null;
        levelTable = null;
    }
}
