/*
 * Describes one item or skill entry. It holds ids, type, rank and stat values, builds its wrapped
 * tooltip lines, and draws its icon with an optional enhancement overlay and badge. The
 * constructor fixes identity and display name, and setStats fills the numbers afterward.
 * buildDescription reads both of these plus the attributes list, so it should run after setStats.
 * Icons come through loadItemData, which absorbs load failures so drawing falls back to an
 * animated placeholder. The static block sets up the shared static state and clears resets it.
 */
package game7;

public final class Item3 extends Item {

    public byte type;
    public byte rank;
    public byte tier;
    public short iconId2;
    public short typeId2;
    public byte flag = 0;
    public byte quality;
    public short cost;
    public short attack;
    private short defense;
    public short reqLevel;
    public static byte maxStack2;
    public int price;
    private int attackPower = 0;
    /**
     * ItemStat entries read by buildDescription in list order; when one of the combined stat types
     * repeats, the later entry's value is the one shown.
     */
    public ObjectList attributes = new ObjectList("Skill_Info.vecAtt");
    /**
     * Non-null only during the constructor's sprite lookup; clears also sets it to null.
     */
    private static SpriteAnimator spriteCache;









    static {
        Static.regClass(58);
        cinitclone();
    }

    /**
     * Called from the static block; maxStack2 stays 25 until clears sets it to 0.
     */
    public static void cinitclone() {
        maxStack2 = 25;
    }

    public Item3(short id2, short typeId, short iconId, byte type, byte rank, String name, short icon2, short costValue, short reqLevel) {
        int textWidth;
        this.typeId2 = id2;
        this.typeId = typeId;
        this.iconId = iconId;
        this.type = type;
        this.rank = rank;
        this.baseName = name;
        this.cost = costValue;
        this.iconId2 = icon2;
        this.enhanceLevel = 0;
        // Category mirrors type, except that type 4 is grouped with type 1.
        this.category = this.type;
        if (this.category == 4) {
            this.category = 1;
        }
        // Only names measuring over 120 widen the entry, to the text width plus 8: a name 130 wide
        // gives width 138, while narrower names keep the inherited width.
        if ((textWidth = Fonts.TextRenderer.measureWidth(name)) > 120) {
            this.width = textWidth + 8;
        }
        if (this.enhanceLevel > 0) {
            if (this.enhanceLevel == 20) {
                this.displayName = new StringBuffer(String.valueOf(name)).append(" + ").append(Strings.maxLevelSuffix).toString();
            } else {
                this.displayName = new StringBuffer(String.valueOf(name)).append(" +").append(this.plusLevel).toString();
            }
        } else {
            this.displayName = name;
        }
        // The animator exists only to map iconId2 to a frame code and fetch that sequence; the
        // static reference is set back to null right away.
        spriteCache = new SpriteAnimator();
        SpriteAnimator.getSequence(spriteCache.mapFrameCode(this.iconId2));
        spriteCache = null;
}

       /**
        * Fills the values that buildDescription and drawIcon read, including enhanceLevel, which
        * the constructor left at 0.
        */
       public final void setStats(byte qualityValue, short defenseValue, int attackPowerValue, short attackValue, int priceValue, byte extra, String descriptionText, byte enhanceValue, short reqLevelValue, byte tierValue) {
        this.quality = qualityValue;
        this.defense = defenseValue;
        this.attackPower = attackPowerValue;
        this.attack = attackValue;
        this.price = priceValue;
        this.description = descriptionText;
        this.enhanceLevel = enhanceValue;
        this.reqLevel = reqLevelValue;
        this.tier = tierValue;
    }

    public final void buildDescription(int maxWidth) {
        int idx;
        int damage;
        int elementId;
        int index;
        int count;
        ItemStat stat;
        String elementName;
        String text;
        int rateValue;
        String[] lines;
        // Starts from an empty effects list, so repeated calls rebuild the tooltip rather than
        // append to it.
        this.effects.clear();
        // The description is wrapped to maxWidth, and each wrapped piece becomes a style-0 line.
        lines = Fonts.TextRenderer.wrapText(this.description, maxWidth);
        for (idx = 0; idx < lines.length; ++idx) {
            this.addLine(lines[idx], (byte) 0);
        }
        // A style-5 bonus line appears when either bonus is positive; bonusFlat 3 and bonusPercent
        // 10 produce the label followed by "3 + 10%".
        if (this.bonusFlat > 0 || this.bonusPercent > 0) {
            text = new StringBuffer(String.valueOf(Strings.bonusLabel)).append(this.bonusFlat).append(" + ").append(this.bonusPercent).append("%").toString();
            this.addLine(text, (byte) 5);
        }
        // Type 2 shows its type and class names, indexed by type and rank, so rank must be a valid
        // index into classNames.
        if (this.type == 2) {
            this.addLine(new StringBuffer(String.valueOf(Strings.typeLabel)).append(": ").append(Strings.typeNames[this.type]).toString(), (byte) 0);
            this.addLine(new StringBuffer(String.valueOf(Strings.classLabel)).append(": ").append(Strings.classNames[this.rank]).toString(), (byte) 0);
        }
        // Types 3 and 6 get no stat block; type 2 gets the block without the power line, and
        // defense is listed only when quality is above 1.
        if (this.type != 3 && this.type != 6) {
            if (this.type != 2) {
                this.addLine(new StringBuffer(String.valueOf(Strings.powerLabel)).append(": ").append(this.attackPower).toString(), (byte) 0);
            }
            this.addLine(new StringBuffer(String.valueOf(Strings.attackLabel)).append(": ").append(this.attack).toString(), (byte) 0);
            this.addLine(new StringBuffer(String.valueOf(Strings.qualityLabel)).append(": ").append(this.quality).toString(), (byte) 0);
            if (this.quality > 1) {
                this.addLine(new StringBuffer(String.valueOf(Strings.defenseLabel)).append(": ").append(this.defense).toString(), (byte) 0);
            }
            // The price goes through formatSeconds rather than being appended as a plain number.
            this.addLine(new StringBuffer(String.valueOf(Strings.priceLabel)).append(": ").append(Item.formatSeconds(this.price)).toString(), (byte) 0);
        }
        damage = 0;
        int minVal = 0;
        elementId = 0;
        rateValue = 0;
        index = 0;
        // stat types 28..31 and 64..65 are collected and shown as combined lines below
        for (count = 0; count < this.attributes.size(); ++count) {
            stat = (ItemStat) this.attributes.get(count);
            // Type 28 sets the element, 29 the first value and 30 the damage; type 31 falls inside
            // this range but matches none of them, so it is consumed without output.
            if (stat.statType >= 28 && stat.statType < 32) {
                if (stat.statType == 28) {
                    elementId = stat.statValue;
                    continue;
                }
                if (stat.statType == 29) {
                    minVal = stat.statValue;
                    continue;
                }
                if (stat.statType != 30) continue;
                damage = stat.statValue;
                continue;
            }
            // Type 64 sets the per-value and 65 the rate; every stat outside both ranges goes to
            // scaleLevel with its value and extra.
            if (stat.statType >= 64 && stat.statType <= 65) {
                if (stat.statType == 64) {
                    index = stat.statValue;
                    continue;
                }
                if (stat.statType != 65) continue;
                rateValue = stat.statValue;
                continue;
            }
            this.scaleLevel(stat.statType, stat.statValue, stat.statExtra);
        }
        // The element line needs damage above 0, and an element id outside elementNames shows the
        // word "null". For example, element 2, first value 5 and damage 40 give formatValue(5,1),
        // the on word, elementNames[2], the for word and formatValue(40,10), wrapped to maxWidth.
        if (damage > 0) {
            elementName = "null";
            if (elementId >= 0 && elementId < Strings.elementNames.length) {
                elementName = Strings.elementNames[elementId];
            }
            text = new StringBuffer(String.valueOf(Item.formatValue(minVal, (byte) 1))).append(" ").append(Strings.onWord).append(" ").append(elementName).append(" ").append(Strings.forWord).append(" ").append(Item.formatValue(damage, (byte) 10)).toString();
            lines = Fonts.TextRenderer.wrapText(text, maxWidth);
            for (int j = 0; j < lines.length; ++j) {
                this.addLine(lines[j], (byte) 0);
            }
        }
        // The rate line needs a positive type-64 value; a rate without one prints nothing.
        if (index > 0) {
            text = new StringBuffer(String.valueOf(Item.formatValue(rateValue, (byte) 1))).append(" ").append(Strings.perWord).append(" ").append(Item.formatValue(index, (byte) 1)).toString();
            lines = Fonts.TextRenderer.wrapText(text, maxWidth);
            for (idx = 0; idx < lines.length; ++idx) {
                this.addLine(lines[idx], (byte) 0);
            }
        }
    }

    /**
     * Any exception from ItemFactory.load is printed and null is returned; both drawIcon methods
     * treat null like a missing image.
     */
    public static ItemData loadItemData(short typeId) {
        ItemData itemData = null;
        try {
            itemData = ItemFactory.load(typeId, ItemFactory.loadTimeout, (short) 4000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemData;
    }

    public final ObjectList getSkillList() {
        ObjectList result = new ObjectList();
        // Only types 1, 2 and 4 with a non-negative enhanceLevel get the active skill menu; every
        // other entry gets an empty list.
        if (this.enhanceLevel >= 0 && (this.type == 1 || this.type == 2 || this.type == 4)) {
            result.add(SkillScreen.activeMenu);
        }
        return result;
    }

    public final void drawIcon(Painter painter, int x, int y) {
        ItemData data = Item3.loadItemData(this.iconId);
        if (data != null && data.image != null) {
            painter.drawImage(data.image, x, y, 3);
            // The 20x20 overlay is added only when enhanceLevel exceeds the session's
            // enhanceThreshold.
            if (this.enhanceLevel > GameScreen2.session.enhanceThreshold) {
                painter.drawRegion(Draw.overlay, 0, 0, 20, 20, 0, x, y, 3);
            }
        } else {
            // Without an image, the placeholder cycles through its frames using the global frame
            // counter.
            Draw.placeholders.drawFrame(GameState.frameCounter % Draw.placeholders.frameCount, x, y, 0, 3, painter);
        }
        // Badge frames are 1-based in bonusFlat: a value of 1 draws frame 0, and values past
        // frameCount draw nothing.
        if (this.bonusFlat > 0 && this.bonusFlat - 1 < Draw.badges.frameCount) {
            Draw.badges.drawFrame(this.bonusFlat - 1, x, y, 0, 3, painter);
        }
    }

    /**
     * Same drawing as the instance method, but for any typeId, with the badge index passed in and
     * no enhancement overlay.
     */
    public static void drawIcon(Painter painter, int x, int y, short typeId, byte badgeIndex) {
        ItemData data = Item3.loadItemData(typeId);
        if (data != null && data.image != null) {
            painter.drawImage(data.image, x, y, 3);
        } else {
            Draw.placeholders.drawFrame(GameState.frameCounter % Draw.placeholders.frameCount, x, y, 0, 3, painter);
        }
        if (badgeIndex > 0 && badgeIndex - 1 < Draw.badges.frameCount) {
            Draw.badges.drawFrame(badgeIndex - 1, x, y, 0, 3, painter);
        }
    }

    /**
     * Returns the first entry in Hero.skillList with this typeId, or null; any exception during
     * the scan, such as an entry that is not an Item3, also yields null.
     */
    public static Item3 findById(short typeId) {
        try {
            for (int i = 0; i < Hero.skillList.size(); ++i) {
                Item3 skill = (Item3) Hero.skillList.get(i);
                if (skill.typeId != typeId) continue;
                return skill;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public final String getTypeName() {
        // Only types 1, 2, 3, 4 and 6 have names; any other type gives an empty string.
        switch (this.type) {
            case 1: {
                return Strings.typeName1;
            }
            case 2: {
                return Strings.typeName2;
            }
            case 3: {
                return Strings.typeName3;
            }
            case 4: {
                return Strings.typeName4;
            }
            case 6: {
                return Strings.typeName6;
            }
        }
        return "";
    }

    public static void clears() {
        maxStack2 = 0;
        Item3.spriteCache = null;
    }
}
