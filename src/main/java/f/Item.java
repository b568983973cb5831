/*
 * Item holds one item's identity, type, stack counts, level digit (selected), gem ids and a list
 * of tooltip lines kept in vecInfo. The text methods add SkillLabel lines to vecInfo, and each
 * call recomputes height and overflow so the tooltip box tracks its contents. The draw methods
 * choose an icon frame by itemType through IconCache, show a loading animation while that frame
 * has no image, and then draw stack counts, level digits, the bind mark and gems on top. The
 * static members share a stat template table read from a stream, text caches that fetch missing
 * entries over the network, and helpers that diff stat lines against the player's equipped item
 * using the levelBonus table.
 */
package f;

import java.io.DataInputStream;

public class Item {
    /**
     * amount and stack default to 1, but the three- and four-argument constructors set stack to 0.
     */
    public int amount = 1;
    public int price;
    public int cost;
    public int durability;
    public int rate;
    public int flags;
    public short itemId;
    public short iconIndex = -1;
    public short slotX;
    public short slotY;
    public short stack = 1;
    public short minLevel;
    public short maxLevel;
    public short grade;
    public short equipType;
    public short typeId;
    public short subTypeId;
    /**
     * When above 0, drawStackCount shows "stack/maxStack" and switches to the warning font while
     * stack is below maxStack.
     */
    public short maxStack = 0;
    public byte sortOrder = 0;
    public byte color;
    /**
     * Drawn as level digits, appended as "+n" to displayName by the six-argument constructor,
     * shown as "Lv." for itemType 3 in drawFull, and used as the fromLevel index into levelBonus
     * by compareEnhancementsAt.
     */
    public byte selected;
    public byte variant;
    public byte buttonMode;
    public byte isSpecial;
    public byte bindState;
    public byte tradeState;
    public byte rarity;
    public byte bindIcon = -1;
    public byte hasFooter;
    public byte origin;
    /**
     * A value of 1 makes drawOverlays show only the last digit of selected.
     */
    public byte enhanceMode;
    public short[] vecSpecies;
    public short[] extraIds;
    public String name;
    public String displayName = "";
    public String description;
    public String note;
    /**
     * Each entry is a SkillLabel line, and updateHeight derives the box height from the number of
     * entries.
     */
    public ObjectList vecInfo = new ObjectList("MainItem.vecInfo");
    public byte itemInfo;
    public byte reqLevel;
    public byte refType;
    public byte refId;
    /**
     * Serves as the wrap width in addText, and addTemplateLine only ever widens it.
     */
    public int width = 140;
    public int height = 40;
    public short slot;
    public short position = 0;
    public byte iconRow;
    public byte itemType;
    public byte subType;
    /**
     * Indexed by template index; each entry supplies the name, value format and default color for
     * a stat line. loadTemplates replaces the whole array.
     */
    public static SlotEntry[] itemTemplates;
    public static Codec tradeRequests;
    public static Codec iconDescriptions;
    public static Codec ruleDescs;
    public static Codec itemDescriptionCache;
    public boolean equipped = false;
    public boolean compact = false;
    public boolean debugMode = false;
    public boolean visible = true;
    public static Resources2 animIcons;
    /**
     * Built once by drawTypeIcon when the image is a vertical strip; stays null for single images.
     */
    private SpriteFrames icon = null;
    private boolean hasIcon = false;
    private static DigitRenderer digitRenderer;
    public static DigitRenderer digitRendererSmall;
    private static DigitRenderer plainDigitRenderer;
    public Marquee stats = new Marquee();
    public static short[] idTable;
    public static short[] iconTable;
    /**
     * Number of pixels by which height exceeds the space available on screen; 0 when the box fits.
     */
    public int overflow = 0;
    private int refreshTick = 0;
    private int iconFrame = 0;
    /**
     * Percentage bonus per level index from 0 to 16, used by scaleByLevel; index 0 stays 0.
     */
    private static int[] levelBonus;

    static {
        Static.regClass(54);
        cinitclone();
    }

    /**
     * Recreates the caches, the three digit renderers and levelBonus, and runs from the static
     * initializer. It does not restore itemTemplates, animIcons, idTable or iconTable, which
     * clears() also sets to null.
     */
    public static void cinitclone() {
        tradeRequests = new Codec();
        iconDescriptions = new Codec();
        ruleDescs = new Codec();
        itemDescriptionCache = new Codec();
        digitRenderer = new DigitRenderer();
        digitRendererSmall = new DigitRenderer();
        plainDigitRenderer = new DigitRenderer();
        // Indices 10 through 16 all hold 150, so levels above 10 add no further bonus.
        int[] bonus = new int[17];
        bonus[1] = 10;
        bonus[2] = 20;
        bonus[3] = 30;
        bonus[4] = 45;
        bonus[5] = 60;
        bonus[6] = 75;
        bonus[7] = 90;
        bonus[8] = 110;
        bonus[9] = 130;
        bonus[10] = 150;
        bonus[11] = 150;
        bonus[12] = 150;
        bonus[13] = 150;
        bonus[14] = 150;
        bonus[15] = 150;
        bonus[16] = 150;
        levelBonus = bonus;
    }

    public Item() {
    }

    /**
     * Setting stack to 0 means drawStackCount draws no count for these items unless maxStack is
     * above 0.
     */
    public Item(byte itemType, short iconIndex, short itemId, int amount) {
        this.itemType = itemType;
        this.iconIndex = iconIndex;
        this.itemId = itemId;
        this.amount = amount;
        this.stack = 0;
    }

    public Item(byte itemType, short iconIndex, short itemId) {
        this.itemType = itemType;
        this.iconIndex = iconIndex;
        this.itemId = itemId;
        this.stack = 0;
    }

    public Item(byte itemType, short itemId, short iconIndex, String name, byte itemInfo) {
        this.itemType = itemType;
        this.itemId = itemId;
        this.iconIndex = iconIndex;
        this.name = name;
        this.itemInfo = itemInfo;
    }

    /**
     * If selected is above 0, displayName gets a "+n" suffix.
     */
    public Item(byte itemType, short itemId, short iconIndex, short stack,
                byte iconRow, byte selected) {
        this.itemType = itemType;
        this.itemId = itemId;
        this.iconIndex = iconIndex;
        this.stack = stack;
        this.iconRow = iconRow;
        this.selected = selected;
        if (this.selected > 0) {
            // name has not been assigned in this constructor, so a null name is left out of
            // displayName.
            this.displayName = (name == null ? "" : name + " ") + "+" + this.selected;
            return;
        }
        this.displayName = name;
    }

    /**
     * Wraps text to the current width, adds each line with color 0, and then adds a "countLabel:
     * stack" line. Empty text returns before anything is added, including the count line.
     */
    public final void addText(String text) {
        if (text.length() == 0) {
            return;
        }
        String[] lines = Fonts.textFont.splitLines(text, this.width);
        for (int i = 0;
             i < lines.length;
             i++) {
            this.readByte(lines[i], (byte) 0);
        }

        // The count line is always added outside debug mode; in debug mode it is added only when
        // stack is above 1.
        if (!this.debugMode || this.stack > 1) {
            this.readByte(Strings.countLabel + ": " + this.stack, (byte) 0);
        }
    }

    /**
     * The value is rescaled from fromLevel to toLevel before formatting. For example, value 110
     * from level 1 (bonus 10) to level 2 (bonus 20) gives base 100 and then 120, so the text is
     * the name plus "120" for format 0.
     */
    public static String describeTemplate(short templateIndex, int value, int toLevel, int fromLevel) {
        String prefix = itemTemplates[templateIndex].name + " ";
        int scaled = scaleByLevel(value, fromLevel, toLevel);
        return prefix + formatValue(scaled, itemTemplates[templateIndex].format);
    }

    /**
     * The needed width is the text width plus 4, plus 12 for the special mark, plus 12 when
     * reqLevel is at least 1, and plus 16 for level digits. width is raised to it but never
     * lowered.
     */
    public final void addTemplateLine(short templateIndex, int value, byte lineColor) {
        String text = itemTemplates[templateIndex].name + " " + formatValue(value, itemTemplates[templateIndex].format);
        int i = Fonts.measureFont.stringWidth(text) + 4;
        if (this.isSpecial == 1) {
            i += 12;
        }
        if (this.reqLevel >= 1) {
            i += 12;
        }
        if (this.selected > 0) {
            i += 16;
        }
        if (i > this.width) {
            this.width = i;
        }
        byte flag = itemTemplates[templateIndex].color;
        // A lineColor outside 0 to 8, such as -1, keeps the template's own color.
        if (lineColor >= 0 && lineColor <= 8) {
            flag = lineColor;
        }
        this.vecInfo.add(new SkillLabel(templateIndex, value, flag, lineColor));
        updateHeight();
    }

    /**
     * Adds a free-text line with template index -1 and style -1, then refreshes height.
     */
    public final void readByte(String string, byte lineColor) {
        this.vecInfo.add(new SkillLabel(-1, 0, string, lineColor, (byte) -1));
        updateHeight();
    }

    public void readByte(String string, byte lineColor, byte style) {
        this.vecInfo.add(new SkillLabel(-1, 0, string, lineColor, style));
        updateHeight();
    }

    /**
     * Puts the line at position 0, above all existing lines.
     */
    public final void insertLine(String string, byte lineColor) {
        this.vecInfo.insert(new SkillLabel(-1, 0, string, lineColor, (byte) -1), 0);
        updateHeight();
    }

    /**
     * Allows one line per entry plus one spare, 22 pixels for buttons and 14 for a footer. For
     * example, 5 entries with lineHeight 16 give 96. The limit is screenHeight minus one and a
     * half bar heights, so a height of 320 against a limit of 300 gives overflow 20.
     */
    private void updateHeight() {
        this.height = (this.vecInfo.size() + 1) * Screen.lineHeight;
        if (this.buttonMode > 0) {
            this.height += 22;
        }

        if (this.hasFooter == 1) {
            this.height += 14;
        }

        if (this.height > Layout.screenHeight - Screen.barHeight * 3 / 2) {
            this.overflow = this.height - (Layout.screenHeight - Screen.barHeight * 3 / 2);
        } else {
            this.overflow = 0;
        }

    }

    /**
     * A comma is the decimal separator. Format 0 is a plain integer, format 1 has one decimal and
     * a "%", format 2 has two zero-padded decimals and a "%", and format 10 has one decimal and an
     * "s". Any other format returns "". For example, 125 with format 1 gives "12,5%", 7 with
     * format 2 gives "0,07%", and -15 with format 1 gives "-1,5%".
     */
    public static String formatValue(int value, byte format) {
        String text = "";
        if (format == 0) {
            text = text + value;
        } else if (format == 1) {
            text = text + value / 10 + "," + Tools.abs(value) % 10 + "%";
        } else if (format == 2) {
            text = text + value / 100 + "," + (Tools.abs(value) % 100 < 10 ? "0" : "") + Tools.abs(value) % 100 + "%";
        } else if (format == 10) {
            text = text + value / 10 + "," + Tools.abs(value) % 10 + "s";
        }

        return text;
    }

    /**
     * Rows are 32 pixels tall (iconRow shifted left by 5). A row is drawn only when it ends within
     * the image height.
     */
    public final void drawIconRow(GameGraphics g, int x, int y, int size) {
        if ((this.iconRow << 5) + size <= Resources2.getHeight(animIcons.image)) {
            g.drawRegion(animIcons, 0, this.iconRow << 5, size, size, 0, x, y, 3);
        }

    }

    /**
     * getInfo supplies the frame, and the loading animation cycles with Screen.tick. Overlays use
     * style 0.
     */
    public void drawItem(GameGraphics g, int x, int y, int size) {
        Frame frame;
        if ((frame = this.getInfo()) != null && frame.image != null) {
            this.drawTypeIcon(g, frame, x, y);
        } else {
            Assets.loadingFrames.drawFrame(Screen.tick % Assets.loadingFrames.frameCount, x, y, 0, 3, g);
        }

        this.drawOverlays(g, x, y, size, 0);
    }

    /**
     * In maxStack mode the ratio uses this.stack rather than the stack argument. Otherwise the
     * given stack is drawn only when it is above 1.
     */
    private void drawStackCount(GameGraphics g, int x, int y, short stack) {
        if (this.maxStack > 0) {
            g.drawImage(Assets.countBackground, x + Layout.cellSize / 2 - 11, y + Layout.cellSize / 2 - 6, 3);
            Fonts font = Fonts.normal;
            if (this.maxStack > this.stack) {
                font = Fonts.warning;
            }

            font.drawString(g, this.stack + "/" + this.maxStack, x + Layout.cellSize / 2 - 11, y + Layout.cellSize / 2 - 9 - 2, 2);
            return;
        }
        if (stack > 1) {
            g.drawImage(Assets.countBackground, x + Layout.cellSize / 2 - 11, y + Layout.cellSize / 2 - 6, 3);
            Fonts.normal.drawString(g, "" + stack, x + Layout.cellSize / 2 - 11, y + Layout.cellSize / 2 - 9 - 2, 2);
        }

    }

    public final void drawStack(GameGraphics g, int x, int y, int size) {
        this.drawStackCount(g, x, y, this.stack);
    }

    /**
     * Same as drawItem except that overlays use style 1.
     */
    public final void drawItemSmall(GameGraphics g, int x, int y, int size, int unused) {
        Frame frame;
        if ((frame = this.getInfo()) != null && frame.image != null) {
            this.drawTypeIcon(g, frame, x, y);
        } else {
            Assets.loadingFrames.drawFrame(Screen.tick % Assets.loadingFrames.frameCount, x, y, 0, 3, g);
        }

        this.drawOverlays(g, x, y, size, 1);
    }

    /**
     * Draws the icon and level digits with the plain renderer only, with no bind mark, special
     * mark or gems.
     */
    public final void drawWithDigits(GameGraphics g, int x, int y, int size, int unused) {
        Frame frame;
        if ((frame = this.getInfo()) != null && frame.image != null) {
            this.drawTypeIcon(g, frame, x, y);
        } else {
            Assets.loadingFrames.drawFrame(Screen.tick % Assets.loadingFrames.frameCount, x, y, 0, 3, g);
        }

        if (this.selected > 0) {
            plainDigitRenderer.draw(x, y, this.selected, size - 4, g, 1, true);
        }

    }

    /**
     * Draws a bind icon for bindIcon 0 to 2 at the bottom-left, the special mark at the top-right,
     * the level digits, and then one animated icon per vecSpecies entry.
     */
    public final void drawOverlays(GameGraphics g, int x, int y, int size, int style) {
        if (this.bindIcon > -1 && this.bindIcon <= 2) {
            Assets.bindIcons.drawFrame(this.bindIcon, x - size / 2 + 2, y + size / 2 - 9, 0, 0, g);
        }

        if (this.isSpecial == 1) {
            g.drawImage(Assets.specialMark, x + size / 2 - 1 - 8, y - size / 2 + 2, 0);
        }

        if (this.selected > 0) {
            int level = this.selected;
            // With enhanceMode 1, a selected value of 23 is drawn as 3.
            if (this.enhanceMode == 1) {
                level = this.selected % 10;
            }

            digitRenderer.draw(x, y, level, size - 4, g, style, true);
        }

        if (this.vecSpecies != null) {
            for (int i = 0;
                 i < this.vecSpecies.length;
                 i++) {
                // The id sets a default frame index, and the range checks below override it for
                // particular id ranges.
                int frameIndex = (this.vecSpecies[i] - 44) / 6;
                if (this.vecSpecies[i] >= 324 && this.vecSpecies[i] <= 326) {
                    frameIndex = Screen.tick / 5 % 6;
                } else if (this.vecSpecies[i] >= 241 && this.vecSpecies[i] <= 270) {
                    frameIndex = (this.vecSpecies[i] - 241) / 5;
                } else if (this.vecSpecies[i] >= 368 && this.vecSpecies[i] <= 373 || this.vecSpecies[i] >= 362 && this.vecSpecies[i] <= 367) {
                    frameIndex = 6;
                }

                // even slots run along the top-left edge, odd ones along the bottom-right
                int gemX = x - size / 2 + 5 + i / 2 * 9;
                int gemY = y - size / 2 + 5;
                if (i % 2 == 1) {
                    gemX = x + size / 2 - 5 - i / 2 * 9;
                    gemY = y + size / 2 - 5;
                }

                // The bound is checked against gemIcons.frameCount even when gemIconsAlt draws.
                // Each frame index maps to a pair of frames that alternate every 5 ticks.
                if (frameIndex >= 0 && frameIndex < Assets.gemIcons.frameCount) {
                    if (this.vecSpecies[i] >= 241 && this.vecSpecies[i] <= 270 || this.vecSpecies[i] >= 368 && this.vecSpecies[i] <= 373) {
                        Assets.gemIconsAlt.drawFrame((frameIndex << 1) + Screen.tick / 5 % 2, gemX, gemY, 0, 3, g);
                    } else {
                        Assets.gemIcons.drawFrame((frameIndex << 1) + Screen.tick / 5 % 2, gemX, gemY, 0, 3, g);
                    }
                }
            }
        }

    }

    /**
     * Each listed itemType has its own IconCache table and number passed to IconCache.get. Any
     * other type returns null, and callers then draw the loading animation.
     */
    public final Frame getTypeInfo() {
        Frame frame = null;
        if (this.itemType == 3) {
            frame = IconCache.get(this.iconIndex, IconCache.equipIcons, (short) 3000);
        }

        if (this.itemType == 7) {
            frame = IconCache.get(this.iconIndex, IconCache.type7Icons, (short) 6500);
        }

        if (this.itemType == 4) {
            frame = IconCache.get(this.iconIndex, IconCache.type4Icons, (short) 2000);
        }

        if (this.itemType == 100) {
            frame = IconCache.get(this.iconIndex, IconCache.type100Icons, (short) 9000);
        }

        if (this.itemType == 104) {
            frame = IconCache.get(this.iconIndex, IconCache.type104Icons, (short) 4000);
        }

        if (this.itemType == 105) {
            frame = IconCache.get(this.iconIndex, IconCache.type105Icons, (short) 20000);
        }

        return frame;
    }

    /**
     * Uses the stack argument in place of this.stack for the count.
     */
    public final void drawWithCount(GameGraphics g, int x, int y, int size,
                                    int unused, byte fontId, short stack) {
        this.drawFull(g, x, y, size, 0, fontId, stack, true);
    }

    public final void drawAt(GameGraphics g, int x, int y, int size,
                             int unused, byte fontId) {
        this.drawFull(g, x, y, size, 0, fontId, this.stack, true);
    }

    /**
     * Calls getTypeInfo directly rather than getInfo. Type 3 items show "Lv." plus selected
     * instead of a stack count.
     */
    private void drawFull(GameGraphics g, int x, int y, int size,
                          int style, byte fontId, short stack, boolean unusedFlag) {
        Frame frame;
        if ((frame = this.getTypeInfo()) != null && frame.image != null) {
            this.drawTypeIcon(g, frame, x, y);
        } else {
            Assets.loadingFrames.drawFrame(Screen.tick % Assets.loadingFrames.frameCount, x, y, 0, 3, g);
        }

        if (this.itemType == 3) {
            Assets.font(fontId).drawString(g, "Lv." + this.selected, x + Layout.cellSize / 2 - 2, y + Layout.cellSize / 2 - 9 - 2, 1);
        } else {
            this.drawStackCount(g, x, y, stack);
        }

        this.drawOverlays(g, x, y, size, style);
    }

    /**
     * The first call that receives an image decides once whether to slice it. The image is sliced
     * into square frames as wide as the image when its height is at least twice its width, as with
     * a 32x128 image.
     */
    public final void drawTypeIcon(GameGraphics g, Frame frame, int x, int y) {
        if (!this.hasIcon) {
            if (frame != null && frame.image != null) {
                int frameWidth = Resources2.getWidth(frame.image.image);
                int imageHeight;
                // a tall image is a vertical strip of square animation frames
                if ((imageHeight = Resources2.getHeight(frame.image.image)) / 2 >= frameWidth) {
                    this.icon = new SpriteFrames(frame.image, frameWidth, frameWidth);
                }

                this.hasIcon = true;
            }
        }

        if (this.icon != null) {
            int delay;
            // Frames advance after more than 3 ticks, but the last frame is held for more than 15
            // ticks before the animation wraps to frame 0.
            if (this.iconFrame >= this.icon.frameCount - 1) {
                delay = 15;
            } else {
                delay = 3;
            }

            // Tools.abs lets a tick counter that jumps backwards still trigger an advance.
            if (Tools.abs(Screen.tick - this.refreshTick) > delay) {
                ++this.iconFrame;
                if (this.iconFrame >= this.icon.frameCount) {
                    this.iconFrame = 0;
                }

                this.refreshTick = Screen.tick;
            }

            this.icon.drawFrame(this.iconFrame > this.icon.frameCount - 1 ? 0 : this.iconFrame, x, y, 0, 3, g);
        } else {
            // This branch draws frame.image directly, so it depends on the caller passing a frame
            // whose image is set, as every caller shown here does.
            g.drawImage(frame.image, x, y, 3);
        }

    }

    /**
     * Uses font id 5 for the "Lv." text.
     */
    public void drawAt(GameGraphics g, int x, int y, int size,
                       int unused) {
        this.drawAt(g, x, y, size, 0, (byte) 5);
    }

    /**
     * drawItem, drawItemSmall and drawWithDigits fetch their frame through this method.
     */
    public Frame getInfo() {
        return this.getTypeInfo();
    }


    /**
     * Decrementing i after a removal makes the next pass check slot i again, so an item that moves
     * into that slot is not skipped.
     */
    public static void removeByKind(byte kind, ObjectList list) {
        int i = 0;
        while (i < list.size()) {
            Item itemtem = ((Item) list.get(i));
            if (itemtem.itemType == kind) {
                list.remove(itemtem);
                i--;
            }
            i++;
        }

    }

    /**
     * Returns the first item whose type and id both match, or null.
     */
    public static Item findByKindAndId(byte kind, short id, ObjectList list) {
        for (int i = 0; i < list.size(); ++i) {
            Item entry = (Item) list.get(i);
            if (entry.itemType == kind && entry.itemId == id) {
                return entry;
            }
        }

        return null;
    }

    public void reset() {
    }

    public ObjectList getSubItems(byte type) {
        return null;
    }

    /**
     * Builds a new list on every call, holding only ActionMenu.defaultEntry.
     */
    public ObjectList getDefaultList(byte type) {
        ObjectList vec = new ObjectList();
        vec.add(ActionMenu.defaultEntry);
        return vec;
    }

    public ObjectList getAttached() {
        return null;
    }

    public ObjectList getRequirements() {
        return null;
    }

    public ObjectList getOptions() {
        return null;
    }

    /**
     * Holds the current inventory's focusItem, or is empty when there is no current inventory.
     */
    public static ObjectList getSelectableItems() {
        ObjectList vec = new ObjectList();
        if (Inventory.current != null) {
            vec.add(Inventory.current.focusItem);
        }

        return vec;
    }


    /**
     * Returns the text "null" when the entry is null or its index is not below the table length.
     */
    public static String describeTemplate(SlotEntry slotEntry) {
        return slotEntry != null && slotEntry.index < itemTemplates.length ? itemTemplates[slotEntry.index].name + " " + formatValue(slotEntry.value, itemTemplates[slotEntry.index].format) : "null";
    }

    /**
     * The value is divided by 1000 and one truncated decimal is kept; for example, 2350 gives
     * "2,3s".
     */
    public static String formatSeconds(int value) {
        return value / 1000 + "," + value % 1000 / 100 + "s";
    }

    /**
     * A null stream asks the network for request 2 instead. Otherwise the method reads a short
     * count and then, for each entry, a UTF name and two bytes. Any exception sends the same
     * request again.
     */
    public static void loadTemplates(DataInputStream stream, boolean readVersion) {
        if (stream == null) {
            Network.getInstance().request((byte) 2);
        } else {
            try {
                SlotEntry[] table = new SlotEntry[stream.readShort()];

                for (int i = 0; i < table.length; ++i) {
                    table[i] = new SlotEntry(stream.readUTF(), stream.readByte(), stream.readByte());
                }

                // Set only once complete: a read failure keeps the old templates and asks again.
                itemTemplates = table;

                // The data version follows the table in the stream and is stored both in
                // Network.dataVersion and under the key "VerdataAttri".
                if (readVersion) {
                    Refresh.saveVersion(Network.dataVersion = stream.readShort(), "VerdataAttri");
                }

                stream.close();
            } catch (Exception e) {
                Network.getInstance().request((byte) 2);
            }

        }
    }

    /**
     * Sorts the list in place with two selection passes and returns the same list. The first pass
     * orders items by ascending sortOrder. The second moves type-4 items ahead of any item with a
     * larger itemId. For example, A (type 4, id 5, order 0) followed by B (type 4, id 3, order 1)
     * ends as B, A, so itemId outranks sortOrder for type-4 items.
     */
    public static ObjectList sortItems(ObjectList list) {
        int count = list.size();

        for (int i = 0; i < count - 1; ++i) {
            int min = i;

            for (int j = i + 1; j < count; ++j) {
                if (((Item) list.get(j)).sortOrder < ((Item) list.get(min)).sortOrder) {
                    min = j;
                }
            }

            if (min != i) {
                swap(list, i, min);
            }
        }

        for (int i = 0; i < count - 1; ++i) {
            int min = i;

            for (int j = i + 1; j < count; ++j) {
                Item candidate = (Item) list.get(j);
                if (candidate.itemType == 4 && ((Item) list.get(j)).itemId < ((Item) list.get(min)).itemId) {
                    min = j;
                }
            }

            if (min != i) {
                swap(list, i, min);
            }
        }

        return list;
    }

    /**
     * ObjectList.set takes the value first and the index second.
     */
    private static void swap(ObjectList list, int first, int second) {
        Object held = list.get(second);
        list.set(list.get(first), second);
        list.set(held, first);
    }

    /**
     * Returns null for a null item, an item that is not type 3, or an item whose reqLevel is above
     * 0 and differs from the player's level. The equipped item is looked up by refId as a string
     * key. The method yields one row per line in the item's vecInfo, so rows line up with its
     * tooltip. A difference appears only for KIND_TOP stat lines that the equipped item also has;
     * every other row is empty. For example, 120 against 100 with format 1 gives "+2,0%" in color
     * 1, and a zero difference still shows "+0".
     */
    public static ObjectList compareEnhancements(Item item) {
        ObjectList vec = new ObjectList();
        if (item == null
                || item.reqLevel != ((Actor) World.player).level
                && item.reqLevel > 0 || item.itemType != 3) {
            return null;
        } else {
            Item tool = (Item) ((Actor) World.player).equipment.get("" + item.refId);
            if (tool != null) {


                for (int i = 0;
                     i < item.vecInfo.size();
                     i++) {
                    SkillLabel label = (SkillLabel) item.vecInfo.get(i);
                    boolean matched = false;
                    if (label.index >= 0
                            && label.rank == SkillLabel.KIND_TOP) {
                        for (int j = 0;
                             j < tool.vecInfo.size();
                             j++) {
                            SkillLabel other = (SkillLabel) tool.vecInfo.get(j);
                            if (label.index == other.index) {
                                int diff = label.value - other.value;
                                String text = formatValue(diff, itemTemplates[label.index].format);
                                int lineColor;
                                if (diff >= 0) {
                                    text =
                                            "+" + formatValue(diff,
                                                    itemTemplates[label.index].format);
                                    lineColor = 1;
                                } else {
                                    lineColor = 6;
                                }

                                vec.add(new SkillLabel(-1,
                                        diff, text,
                                        (byte) lineColor, (byte) -1));
                                matched = true;
                                break;
                            }
                        }
                    }


                    if (!matched) {
                        vec.add(new SkillLabel(-1, 0, "",
                                (byte) 0, (byte) -1));
                    }
                }

            }

            // An empty result, such as when nothing is equipped in that slot, becomes null.
            if (vec.size() == 0) {
                vec = null;
            }

            return vec;
        }
    }

    /**
     * Works like compareEnhancements but accepts any itemType. The item's value is first rescaled
     * from its own selected level to the given level, while the equipped value is used unchanged.
     */
    public static ObjectList compareEnhancementsAt(Item item, int level) {
        ObjectList vec = new ObjectList();
        if (item == null
                || item.reqLevel != ((Actor) World.player).level
                && item.reqLevel > 0) {
            return null;
        } else {
            Item tool =
                    (Item) ((Actor) World.player).equipment.get("" +
                            item.refId);
            if (tool != null) {

                for (int i = 0;
                     i < item.vecInfo.size();
                     i++) {
                    SkillLabel label = (SkillLabel) item.vecInfo.get(i);
                    boolean matched = false;
                    if (label.index >= 0
                            && label.rank == SkillLabel.KIND_TOP) {
                        for (int j = 0;
                             j < tool.vecInfo.size();
                             j++) {
                            SkillLabel other = (SkillLabel) tool.vecInfo.get(j);
                            if (label.index == other.index) {
                                // For example, a value of 130 at level 3 (bonus 30) rescaled to
                                // level 5 (bonus 60) gives base 100 and then 160, which is then
                                // reduced by the equipped value.
                                int diff = scaleByLevel(label.value, item.selected, level) - other.value;
                                String text = formatValue(diff, itemTemplates[label.index].format);
                                int lineColor;
                                if (diff >= 0) {
                                    text =
                                            "+" + formatValue(diff,
                                                    itemTemplates[label.index].format);
                                    lineColor = 1;
                                } else {
                                    lineColor = 6;
                                }

                                vec.add(new SkillLabel(-1, diff, text, (byte) lineColor, (byte) -1));
                                matched = true;
                                break;
                            }
                        }
                    }


                    if (!matched) {
                        vec.add(new SkillLabel(-1, 0, "", (byte) 0, (byte) -1));
                    }
                }

            }

            if (vec.size() == 0) {
                vec = null;
            }

            return vec;
        }
    }

    // Rescales a value from one enhancement level's percentage bonus to another's.
    private static int scaleByLevel(int value, int fromLevel, int toLevel) {
        if (toLevel == fromLevel) {
            return value;
        } else {
            // Integer division truncates. For example, 100 from level 1 (bonus 10) gives base 90,
            // and moving to level 2 (bonus 20) gives 108 rather than 109. Both levels must be
            // between 0 and 16.
            int base = value * 100 / (levelBonus[fromLevel] + 100);
            return base + base * levelBonus[toLevel] / 100;
        }
    }

    public boolean canUse() {
        return false;
    }

    /**
     * Also passes the value to the stats marquee so that it shows the new durability.
     */
    public void setDurability(int durability) {
        this.durability = durability;
        this.stats.setValue(durability);
    }


    /**
     * On a cache miss the method stores "" before sending request 96, so later calls do not repeat
     * the request. Each call that still finds empty text adds the definition to
     * ItemDefinition.pending again.
     */
    public static String getCachedInfo(ItemDefinition definition) {
        String text;
        if ((text = (String) itemDescriptionCache.get("" + definition.id)) == null) {
            itemDescriptionCache.put("" + definition.id, "");
            Network.getInstance().requestData((byte) 96, definition.id);
            text = "";
        }

        if (text.length() == 0) {
            ItemDefinition.pending.add(definition);
        }

        return text;
    }

    /**
     * When no description is set, the method records descriptionId in equipType and reads the
     * shared text cache. On a miss it stores a "" placeholder, requests the text, and returns
     * false until text arrives. Once text exists, each call appends it through addText, so
     * repeated calls add the lines again.
     */
    public final boolean loadDescription(short descriptionId) {
        if (this.description == null || this.description.length() == 0) {
            this.equipType = descriptionId;
            short id = this.equipType;
            String cached;
            String text;
            if ((cached = (String) ItemTexts.descriptions.get("" + id)) == null) {
                ItemTexts.descriptions.put("" + id, "");
                Network.getInstance().requestDescription(id);
                text = "";
            } else {
                text = cached;
            }
            this.description = text;
            if (this.description.length() == 0) {
                return false;
            }
        }

        this.addText(this.description);
        return true;
    }


    /**
     * Sets every shared static to null, including the template table; cinitclone rebuilds only the
     * caches, renderers and levelBonus.
     */
    public static void clears() {
        itemTemplates = null;
        tradeRequests = null;
        iconDescriptions = null;
        ruleDescs = null;
        itemDescriptionCache = null;
        animIcons = null;
        digitRenderer = null;
        digitRendererSmall = null;
        plainDigitRenderer = null;
        idTable = null;
        iconTable = null;
        levelBonus = null;
    }
}
