/*
 * Describes one skill as an Item. The constructor fixes its identity, name and rank, setStats
 * fills in the numbers shown later, and buildTooltip turns the description, stats and attributes
 * into wrapped tooltip lines. Static helpers load icons on each call, draw them with level
 * warnings and bonus badges, and look skills up in GameState.skillList by itemId. maxLevel and
 * itemCache are static state that cinitclone sets and clears resets.
 */
package game5;

public final class SkillItem extends Item
{

    public short index;
    public short itemId4;
    public short cost;
    public byte kind;
    public byte subKind;
    public byte level2;
    public short attack;
    private short defense;
    public short magic;
    public byte rarity;
    /**
     * Set to 25 by cinitclone and to 0 by clears.
     */
    public static byte maxLevel;
    public byte status;
    public int range;
    private int power;
    public ObjectList attributes;
    /**
     * Temporary holder used only inside the constructor and nulled straight after.
     */
    private static AiBrain itemCache;

    public static void cinitclone() {
        SkillItem.maxLevel = 25;
    }

    /**
     * Stores the given identifiers. rank copies kind, except that kind 4 maps to rank 1, and
     * sellPrice starts at 0 until setStats supplies a value.
     */
    public SkillItem(final short index, final short itemId, final short typeId, final byte kind, final byte subKind, final String baseName, final short cost, final short itemId4, final short extra) {
        this.status = 0;
        this.power = 0;
        this.attributes = new ObjectList("Skill_Info.vecAtt");
        this.index = index;
        this.itemId = itemId;
        this.typeId = typeId;
        this.kind = kind;
        this.subKind = subKind;
        this.baseName = baseName;
        this.cost = cost;
        this.itemId4 = itemId4;
        this.sellPrice = 0;
        this.rank = this.kind;
        if (this.rank == 4) {
            this.rank = 1;
        }
        final int simple_measure;
        // A name wider than 120 pixels widens the panel to the text width plus 8.
        if ((simple_measure = Fonts.TextRenderer.measure(baseName)) > 120) {
            this.panelWidth = simple_measure + 8;
        }
        if (this.sellPrice > 0) {
            if (this.sellPrice == 20) {
                this.displayName = new StringBuffer(String.valueOf(baseName)).append(" + ").append(Strings.maxLevelText).toString();
            }
            else {
                this.displayName = new StringBuffer(String.valueOf(baseName)).append(" +").append(this.enhanceLevel).toString();
            }
        }
        else {
            this.displayName = baseName;
        }
        // Loads the icon for cost through a fresh AiBrain, then clears the static so nothing is
        // kept between items.
        AiBrain.load((SkillItem.itemCache = new AiBrain()).getIcon(this.cost));
        SkillItem.itemCache = null;
    }

    /**
     * Fields are filled by position, not by parameter name: facing goes to level2, cost to
     * defense, range to magic, count to range and level to sellPrice. drawIcon later compares
     * sellPrice with the player's level.
     */
    public final void setStats(final byte facing, final short cost, final int power, final short range, final int count, final byte kind, final String desc, final byte level, final short attack, final byte rarity) {
        this.level2 = facing;
        this.defense = cost;
        this.power = power;
        this.magic = range;
        this.range = count;
        this.description = desc;
        this.sellPrice = level;
        this.attack = attack;
        this.rarity = rarity;
    }

    /**
     * Rebuilds the entries from scratch at the given wrap width. It adds the description lines, an
     * optional bonus line in style 5, the kind-specific stats, then the attribute lines.
     */
    public final void buildTooltip(final int width) {
        super.entries.clear();
        final String[] wrap = Fonts.TextRenderer.wrap(this.description, width);
        for (int i = 0; i < wrap.length; ++i) {
            this.addLine(wrap[i], (byte)0);
        }
        if (this.attackBonus > 0 || this.tier > 0) {
            this.addLine(new StringBuffer(String.valueOf(Strings.bonusLabel)).append(this.attackBonus).append(" + ").append(this.tier).append("%").toString(), (byte)5);
        }
        // Kind 2 adds its kind and subkind names and later leaves out the power line; kinds 3 and
        // 6 show none of the stat lines.
        if (this.kind == 2) {
            this.addLine(new StringBuffer(String.valueOf(Strings.kindLabel)).append(": ").append(Strings.kindNames[this.kind]).toString(), (byte)0);
            this.addLine(new StringBuffer(String.valueOf(Strings.subKindLabel)).append(": ").append(Strings.subKindNames[this.subKind]).toString(), (byte)0);
        }
        if (this.kind != 3 && this.kind != 6) {
            if (this.kind != 2) {
                this.addLine(new StringBuffer(String.valueOf(Strings.powerLabel)).append(": ").append(power).toString(), (byte)0);
            }
            this.addLine(new StringBuffer(String.valueOf(Strings.magicLabel)).append(": ").append(this.magic).toString(), (byte)0);
            this.addLine(new StringBuffer(String.valueOf(Strings.levelLabel)).append(": ").append(this.level2).toString(), (byte)0);
            // Defense appears only above level 1, and range is formatted as a time.
            if (this.level2 > 1) {
                this.addLine(new StringBuffer(String.valueOf(Strings.defenseLabel)).append(": ").append(this.defense).toString(), (byte)0);
            }
            this.addLine(new StringBuffer(String.valueOf(Strings.rangeLabel)).append(": ").append(Item.formatTime(this.range)).toString(), (byte)0);
        }
        int effectAmount = 0;
        int effectRate = 0;
        int effectType = 0;
        int value = 0;
        int value2 = 0;
        // attribute types 28-30 and 64-65 are gathered into the combined lines below
        for (int j = 0; j < this.attributes.size(); ++j) {
            final Attribute attribute;
            // Types 28, 29 and 30 give the effect type, amount and rate, and type 31 is dropped.
            // Types 64 and 65 give the two parts of the value line. A later attribute of the same
            // type overwrites an earlier one, and every other type becomes a normal entry.
            if ((attribute = (Attribute) this.attributes.get(j)).type >= 28 && attribute.type < 32) {
                if (attribute.type == 28) {
                    effectType = attribute.value;
                }
                else if (attribute.type == 29) {
                    effectAmount = attribute.value;
                }
                else {
                    if (attribute.type != 30) {
                        continue;
                    }
                    effectRate = attribute.value;
                }
            }
            else if (attribute.type >= 64 && attribute.type <= 65) {
                if (attribute.type == 64) {
                    value2 = attribute.value;
                }
                else {
                    if (attribute.type != 65) {
                        continue;
                    }
                    value = attribute.value;
                }
            }
            else {
                this.addEntry(attribute.type, attribute.value, attribute.param);
            }
        }
        String string;
        // The effect line needs a positive rate. An effect type outside the names array, such as
        // -1, prints the literal "null".
        if (effectRate > 0) {
            if (effectType >= 0 && effectType < Strings.effectTypeNames.length) {
                string = Strings.effectTypeNames[effectType];
            }
            else {
                string = "null";
            }
            final String[] wrap1 = Fonts.TextRenderer.wrap(String.valueOf(Item.formatValue(effectAmount, (byte)1)) + " " + Strings.effectInfix + " " + string + " " + Strings.rateInfix + " " + Item.formatValue(effectRate, (byte)10), width);
            for (int l = 0; l < wrap1.length; ++l) {
                this.addLine(wrap1[l], (byte)0);
            }
        }
        // The value line depends on type 64 being positive, though it prints the type 65 value
        // first.
        if (value2 > 0) {
            final String[] wrap2 = Fonts.TextRenderer.wrap(String.valueOf(Item.formatValue(value, (byte)1)) + " " + Strings.valueInfix + " " + Item.formatValue(value2, (byte)1), width);
            for (int n = 0; n < wrap2.length; ++n) {
                this.addLine(wrap2[n], (byte)0);
            }
        }
    }

    /**
     * Builds the icon for id from ItemFactory.iconPack on every call. A failure is printed and
     * returns null, which the draw methods treat like a missing image.
     */
    public static IconRef loadIcon(final short id) {
        IconRef icon = null;
        try {
            icon = ItemFactory.createIcon(id, ItemFactory.iconPack, (short)4000);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return icon;
    }

    /**
     * Returns a fresh list, never null. It holds Clock.defaultEntry only for kinds 1, 2 and 4 with
     * a non-negative sellPrice.
     */
    public final ObjectList getEffects2() {
        final ObjectList list = new ObjectList();
        if (this.sellPrice >= 0 && (this.kind == 1 || this.kind == 2 || this.kind == 4)) {
            list.add(Clock.defaultEntry);
        }
        return list;
    }

    /**
     * Without a loaded image, an animated placeholder cycles by tick. With one, a 20-pixel warning
     * is drawn on top when sellPrice exceeds the player's level.
     */
    public final void drawIcon(final Graphics2 graphics2, final int x, final int y) {
        final IconRef icon;
        if ((icon = loadIcon(this.typeId)) != null && icon.image != null) {
            graphics2.drawImage(icon.image, x, y, 3);
            if (this.sellPrice > World.player.level) {
                graphics2.drawRegion(Widget.warningIcon, 0, 0, 20, 20, 0, x, y, 3);
            }
        }
        else {
            Widget.placeholderFrames.paint(GameState3.tick % Widget.placeholderFrames.frameCount, x, y, 0, 3, graphics2);
        }
        // The badge frame is attackBonus minus 1, so bonus 3 draws frame 2; a bonus beyond the
        // frame count draws no badge.
        if (this.attackBonus > 0 && this.attackBonus - 1 < Widget.bonusBadges.frameCount) {
            Widget.bonusBadges.paint(this.attackBonus - 1, x, y, 0, 3, graphics2);
        }
    }

    /**
     * Draws the same way as drawIcon for a bare type id and bonus, but without the level warning.
     */
    public static void drawItemIcon(final Graphics2 graphics2, final int x, final int y, final short typeId, final byte bonus) {
        final IconRef icon;
        if ((icon = loadIcon(typeId)) != null && icon.image != null) {
            graphics2.drawImage(icon.image, x, y, 3);
        }
        else {
            Widget.placeholderFrames.paint(GameState3.tick % Widget.placeholderFrames.frameCount, x, y, 0, 3, graphics2);
        }
        if (bonus > 0 && bonus - 1 < Widget.bonusBadges.frameCount) {
            Widget.bonusBadges.paint(bonus - 1, x, y, 0, 3, graphics2);
        }
    }

    /**
     * Scans the list in order by itemId and returns the first match. No match, or any exception
     * such as an entry failing the SkillItem cast, gives null.
     */
    public static SkillItem findById(final short id) {
        try {
            for (int i = 0; i < GameState.skillList.size(); ++i) {
                final SkillItem skillItem;
                if ((skillItem = (SkillItem)GameState.skillList.get(i)).itemId == id) {
                    return skillItem;
                }
            }
            return null;
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Kind 5 and any unlisted kind give an empty string.
     */
    public final String getTypeName() {
        switch (this.kind) {
            case 1: {
                return Strings.kindType1;
            }
            case 2: {
                return Strings.kindType2;
            }
            case 3: {
                return Strings.kindType3;
            }
            case 4: {
                return Strings.kindType4;
            }
            case 6: {
                return Strings.kindType6;
            }
            default: {
                return "";
            }
        }
    }

    /**
     * Resets the static state; maxLevel stays 0 until cinitclone runs again.
     */
    public static void clears() {
        SkillItem.maxLevel = 0;
        SkillItem.itemCache = null;
    }

    static {
        // Registers class id 58 and sets maxLevel through cinitclone.
        Static.regClass(58);
        cinitclone();
    }
}
