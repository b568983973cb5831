/*
 * Holds one entry built in two steps: the constructor sets its identity, kind, grade and display
 * name, and setDetails later fills the stats that buildTooltip turns into wrapped info lines for a
 * given width. draw and the static drawIcon both get their picture through loadIcon, fall back to
 * a looping loading animation when no image is ready, and then overlay a rarity frame. findById
 * looks entries up in Player.skillList. The static fields are set by cinitclone from the static
 * block and reset by clears.
 */
package game11;

public final class Item2
        extends GameItem {
    /**
     * Set to 25 by cinitclone and to 0 by clears.
     */
    public static byte maxLevel;
    /**
     * Non-null only during the constructor's frame-player load; it is cleared right after, and
     * again by clears.
     */
    private static FramePlayer cache;
    public byte grade;
    public byte tier2;
    public byte stars;
    public byte kind;
    public byte slot2 = 0;
    public short typeId;
    public short code;
    public short weight2;
    public short stock;
    public short attack2;
    private short durability;
    public int rarity2;
    public ObjectList attributes = new ObjectList("Skill_Info.vecAtt");
    private int power = 0;

    static {
        Static.regClass(58);
        cinitclone();
    }

    public Item2(short paramShort1, short paramShort2, short paramShort3, byte paramByte1, byte paramByte2, String paramString, short paramShort4, short paramShort5, short paramShort6) {
        this.typeId = paramShort1;
        this.level = paramShort2;
        this.itemId = paramShort3;
        this.kind = paramByte1;
        this.grade = paramByte2;
        this.baseName = paramString;
        this.weight2 = paramShort5;
        this.code = paramShort4;
        this.weight = 0;
        // Kind 4 sorts together with kind 1; every other kind sorts under its own number.
        this.sortKey = this.kind;
        if (this.sortKey == 4) {
            this.sortKey = 1;
        }
        int i;
        // A name wider than 120 pixels makes the entry taller: a 150-pixel name gives height 158.
        if ((i = FontSet.TextRenderer.textWidth(paramString)) > 120) {
            this.height = i + 8;
        }
        if (this.weight > 0) {
            if (this.weight == 20) {
                this.displayName = paramString + " + " + Strings.maxLevelSuffix;
            } else {
                this.displayName = paramString + " +" + this.enchant;
            }
        } else {
            this.displayName = paramString;
        }
        // The frame player for this entry's code is loaded and passed to FramePlayer.store, and
        // then the static reference is dropped.
        FramePlayer.store((cache = new FramePlayer()).load(this.code));
        cache = null;
    }

    public static void cinitclone() {
        maxLevel = 25;
    }

    /**
     * Second setup step. weight, set here from the seventh argument, drives the enchant overlay in
     * draw and the check in getEffects. rarity2 is the seconds value shown as the time line of the
     * tooltip.
     */
    public final void setDetails(byte paramByte1, short paramShort1, int paramInt1, short paramShort2, int paramInt2, byte paramByte2, String paramString, byte paramByte3, short paramShort3, byte paramByte4) {
        this.stars = paramByte1;
        this.durability = paramShort1;
        this.power = paramInt1;
        this.attack2 = paramShort2;
        this.rarity2 = paramInt2;
        this.descText = paramString;
        this.weight = paramByte3;
        this.stock = paramShort3;
        this.tier2 = paramByte4;
    }

    public final void buildTooltip(int paramInt) {
        // Clearing first lets the tooltip be rebuilt, for instance at a new width, without old
        // lines piling up.
        this.infoList.clearAll();
        String[] arrayOfString;
        int i = (arrayOfString = FontSet.TextRenderer.wrap(this.descText, paramInt)).length;
        int j = 0;
        
        while (j < i) {
            addLine(arrayOfString[j], (byte) 0);
            j++;
        }
        // Style 5 marks the bonus line; every other line here uses style 0.
        if ((this.rarity > 0) || (this.reserved > 0)) {
            addLine(Strings.bonusLabel + this.rarity + " + " + this.reserved + "%", (byte) 5);
        }
        if (this.kind == 2) {
            // kindNames and gradeNames are indexed directly by kind and grade, so those values
            // must fall within the arrays.
            addLine(Strings.kindLabel + ": " + Strings.kindNames[this.kind], (byte) 0);
            addLine(Strings.gradeLabel + ": " + Strings.gradeNames[this.grade], (byte) 0);
        }
        // Kinds 3 and 6 show no stat block. Kind 2 shows the block without the power line, and
        // durability appears only with more than one star.
        if ((this.kind != 3) && (this.kind != 6)) {
            if (this.kind != 2) {
                addLine(Strings.powerLabel + ": " + this.power, (byte) 0);
            }
            addLine(Strings.attackLabel + ": " + this.attack2, (byte) 0);
            addLine(Strings.starsLabel + ": " + this.stars, (byte) 0);
            if (this.stars > 1) {
                addLine(Strings.durabilityLabel + ": " + this.durability, (byte) 0);
            }
            addLine(Strings.timeLabel + ": " + GameItem.formatSeconds(this.rarity2), (byte) 0);
        }
        // Summary values default to 0, and if an attribute type appears more than once the last
        // entry wins. i2 holds type 30, i3 type 28, i4 type 29, i5 type 64 and i6 type 65.
        int i2 = 0;
        int i3 = 0;
        int i4 = 0;
        int i5 = 0;
        int i6 = 0;
        // attribute types 28-31 and 64-65 are combined into summary lines below
        for (int k = 0; k < this.attributes.count(); k++) {
            ItemSlot2 localItemSlot2 = (ItemSlot2) this.attributes.itemAt(k);
            // Type 31 falls in the held-back range but matches no branch below, so it yields no
            // line at all.
            if ((localItemSlot2.type < 28) || (localItemSlot2.type >= 32)) {
                if ((localItemSlot2.type < 64) || (localItemSlot2.type > 65)) {
                    addTypeLine(localItemSlot2.type, localItemSlot2.value, localItemSlot2.extra);
                } else if (localItemSlot2.type == 64) {
                    i5 = localItemSlot2.value;
                } else if (localItemSlot2.type == 65) {
                    i6 = localItemSlot2.value;
                }
            } else if (localItemSlot2.type == 28) {
                i3 = localItemSlot2.value;
            } else if (localItemSlot2.type == 29) {
                i4 = localItemSlot2.value;
            } else if (localItemSlot2.type == 30) {
                i2 = localItemSlot2.value;
            }
        }
        // The combined line appears only when type 30 is positive. Type 28 picks the attribute
        // name, and an out-of-range index prints the literal text "null". For example, 29=5, 28=2
        // and 30=40 give formatValue(5,1), the first join word, attributeNames[2], the second join
        // word, then formatValue(40,10).
        if (i2 > 0) {
            String str = "null";
            if ((i3 >= 0) && (i3 < Strings.attributeNames.length)) {
                str = Strings.attributeNames[i3];
            }
            String str1 = GameItem.formatValue(i4, (byte) 1) + " " + Strings.attributeJoinFirst + " " + str + " " + Strings.attributeJoinSecond + " " + GameItem.formatValue(i2, (byte) 10);
            arrayOfString = FontSet.TextRenderer.wrap(str1, paramInt);
            int m = 0;
            
            while (m < arrayOfString.length) {
                addLine(arrayOfString[m], (byte) 0);
                m++;
            }
        }
        // A positive type 64 adds a range line with type 65 first: 64=50 and 65=10 give
        // formatValue(10,1), rangeJoin, formatValue(50,1).
        if (i5 > 0) {
            String str = GameItem.formatValue(i6, (byte) 1) + " " + Strings.rangeJoin + " " + GameItem.formatValue(i5, (byte) 1);
            arrayOfString = FontSet.TextRenderer.wrap(str, paramInt);
            int m = 0;
            
            while (m < arrayOfString.length) {
                addLine(arrayOfString[m], (byte) 0);
                m++;
            }
        }
    }

    /**
     * Any exception from fetchIcon is printed and yields null, which the callers treat like a
     * missing image.
     */
    public static IconImage loadIcon(short paramShort) {
        IconImage localIconImage = null;
        try {
            localIconImage = Flags.fetchIcon(paramShort, Flags.iconPack, (short) 4000);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return localIconImage;
    }

    public final ObjectList getEffects() {
        ObjectList objList = new ObjectList();
        // Returns a fresh list on each call. It holds SkillMenu.activeDialog only for kinds 1, 2
        // and 4 with a non-negative weight, and is empty otherwise.
        if ((this.weight >= 0) && ((this.kind == 1) || (this.kind == 2) || (this.kind == 4))) {
            objList.append(SkillMenu.activeDialog);
        }
        return objList;
    }

    public final void draw(Painter g, int i, int j) {
        Object localObject = null;
        IconImage localIconImage;
        // Anchor 3 is used for every draw here, so the icon, the loading frame and the rarity
        // frame share the same point.
        if (((localIconImage = loadIcon(this.itemId)) != null) && (localIconImage.image != null)) {
            g.drawImage(localIconImage.image, i, j, 3);
            // The overlay marks entries whose weight is above the world's enchant cap.
            if (this.weight > GameScreen.world.enchantCap) {
                g.drawRegion(BaseHandler.overlayIcon, 0, 0, 20, 20, 0, i, j, 3);
            }
        } else {
            // Without a ready image, the loading frame is the global frame counter modulo the
            // frame count, so the animation loops.
            BaseHandler.loadingFrames.drawFrame(GameState.frameCounter % BaseHandler.loadingFrames.frameCount, i, j, 0, 3, g);
        }
        // Rarity 1 maps to frame 0; rarities beyond the available frames are not drawn.
        if ((this.rarity > 0) && (this.rarity - 1 < BaseHandler.rarityFrames.frameCount)) {
            BaseHandler.rarityFrames.drawFrame(this.rarity - 1, i, j, 0, 3, g);
        }
    }

    /**
     * Same as draw, but for any icon code and rarity byte, and without the enchant overlay.
     */
    public static void drawIcon(Painter g, int i, int j, short code, byte paramByte) {
        Object localObject = null;
        IconImage localIconImage;
        if (((localIconImage = loadIcon(code)) != null) && (localIconImage.image != null)) {
            g.drawImage(localIconImage.image, i, j, 3);
        } else {
            BaseHandler.loadingFrames.drawFrame(GameState.frameCounter % BaseHandler.loadingFrames.frameCount, i, j, 0, 3, g);
        }
        if ((paramByte > 0) && (paramByte - 1 < BaseHandler.rarityFrames.frameCount)) {
            BaseHandler.rarityFrames.drawFrame(paramByte - 1, i, j, 0, 3, g);
        }
    }

    /**
     * Matches on the level field, not itemId, and returns the first hit. Any exception during the
     * scan, such as an entry that is not an Item2, ends the search with null.
     */
    public static Item2 findById(short paramShort) {
        try {
            int i = 0;
            for (;i < Player.skillList.count(); i++) {
                Item2 localSkill = (Item2) Player.skillList.itemAt(i);
                if (localSkill.level == paramShort) {
                    return localSkill;
                }
            }
        } catch (Exception localExce) {}
        return null;
    }

    public final String getKindName() {
        // Kind 5, and any kind outside 1–4 and 6, gives an empty string.
        switch (this.kind) {
            case 1: 
                return Strings.kindName1;
            case 2: 
                return Strings.kindName2;
            case 3: 
                return Strings.kindName3;
            case 4: 
                return Strings.kindName4;
            case 6:
                return Strings.kindName6;
        }
        return "";
    }

    public static void clears() {
        maxLevel = 0;
        cache = null;
    }
}
