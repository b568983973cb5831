/*
 * Holds one equipment entry's catalog data and stats and turns them into display text and icons.
 * The constructor fills identity fields and the display name, setStats adds numeric stats, and
 * buildDescription combines both with the attributes list into wrapped description lines for a
 * given width. Static helpers load icons through Display, fall back to an animated placeholder
 * sprite, and look items up by id in Player.skills.
 */
package game10;

public final class EquipItem extends Item {
    public byte type;
    public byte subType3;
    public byte rank;
    public short price;
    public short itemCode;
    public byte sortOrder = 0;
    public byte grade4;
    public short durability;

    static {
        Static.regClass(58);
        initStatics();
    }
    public short power;
    private short bonus2;
      public short weight;
      public static byte initFlag;
    /**
     * SkillEntry2 records that buildDescription either turns into effect lines or folds into
     * summary lines.
     */
    public ObjectList attributes = new ObjectList("Skill_Info.vecAtt");
    /**
     * Shown through formatSeconds in the description's evade line.
     */
    public int attrMask;
    private int baseValue = 0;

    private static FrameSequence loader;

    public static void initStatics() {
        initFlag = 25;
    }

    /**
     * The reserved argument is not stored; grade starts at 0 until setStats supplies it.
     */
    public EquipItem(short itemCode, short itemId, short iconId, byte type, byte subType, String name, short price, short durability, short reserved) {
        this.itemCode = itemCode;
        this.itemId = itemId;
        this.iconId = iconId;
        this.type = type;
        this.subType3 = subType;
        this.baseName = name;
        this.durability = durability;
        this.price = price;
        this.grade = 0;
        // Type 4 is given the same sort key as type 1, so both sort together.
        this.sortKey = this.type;
        if(this.sortKey == 4) {
            this.sortKey = 1;
        }

        int nameWidth;
        // Widens the info panel for long names, for example a 130-pixel name gives panelWidth 138.
        if((nameWidth = Fonts.TextRenderer.measureWidth(name)) > 120) {
            this.panelWidth = nameWidth + 8;
        }

        if(this.grade > 0) {
            if(this.grade == 20) {
                this.displayName = new StringBuffer(String.valueOf(name)).append(" + ").append(Strings.grade20Suffix).toString();
            } else {
                this.displayName = new StringBuffer(String.valueOf(name)).append(" +").append(this.enhanceLevel).toString();
            }
        } else {
            this.displayName = name;
        }

        // Builds a frame sequence keyed by price, applies it, then clears the static loader.
        FrameSequence.apply((loader = new FrameSequence()).setFrameType(this.price));
        loader = null;
    }

    /**
     * Overwrites the stats given at construction; description and grade here are the values that
     * buildDescription and the icon star later read.
     */
    public final void setStats(byte grade4, short bonus, int baseValue, short power, int attrMask, byte reserved, String description, byte grade, short weight, byte rank) {
        this.grade4 = grade4;
        this.bonus2 = bonus;
        this.baseValue = baseValue;
        this.power = power;
        this.attrMask = attrMask;
        this.description = description;
        this.grade = grade;
        this.weight = weight;
        this.rank = rank;
    }

    /**
     * Rebuilds the list from empty on every call, so calling it again with a new width replaces
     * the lines rather than adding to them.
     */
    public final void buildDescription(int width) {
        super.effects.clear();
        String[] lines = Fonts.TextRenderer.wrapText(this.description, width);

        for(int i = 0; i < lines.length; ++i) {
            this.addLine(lines[i], (byte)0);
        }

        // For example usage 3 and flags 10 give the usage label followed by "3 + 10%", in style 5.
        if(this.usage > 0 || this.flags > 0) {
            this.addLine(new StringBuffer(String.valueOf(Strings.usageLabel)).append(this.usage).append(" + ").append(this.flags).append("%").toString(), (byte)5);
        }

        // The type and grade names index their tables by type and subType3, so those values must
        // lie within the tables.
        if(this.type == 2) {
            this.addLine(new StringBuffer(String.valueOf(Strings.typeLabel)).append(": ").append(Strings.typeNames[this.type]).toString(), (byte)0);
            this.addLine(new StringBuffer(String.valueOf(Strings.gradeLabel)).append(": ").append(Strings.gradeNames[this.subType3]).toString(), (byte)0);
        }

        // Types 3 and 6 get no stat lines; type 2 gets stats but no level line; the defense line
        // appears only when grade4 is above 1.
        if(this.type != 3 && this.type != 6) {
            if(this.type != 2) {
                this.addLine(new StringBuffer(String.valueOf(Strings.levelLabel)).append(": ").append(this.baseValue).toString(), (byte)0);
            }

            this.addLine(new StringBuffer(String.valueOf(Strings.powerLabel)).append(": ").append(this.power).toString(), (byte)0);
            this.addLine(new StringBuffer(String.valueOf(Strings.armorLabel)).append(": ").append(this.grade4).toString(), (byte)0);
            if(this.grade4 > 1) {
                this.addLine(new StringBuffer(String.valueOf(Strings.defenseLabel)).append(": ").append(this.bonus2).toString(), (byte)0);
            }

            this.addLine(new StringBuffer(String.valueOf(Strings.evadeLabel)).append(": ").append(formatSeconds(this.attrMask)).toString(), (byte)0);
        }

        int levelValue = 0;
        int bonusValue = 0;
        int slotIndex = 0;
        int enhanceValue = 0;
        int enhanceCount = 0;

        // attribute types 28..31 and 64..65 are combined into summary lines below
        for(int i = 0; i < this.attributes.size(); ++i) {
            SkillEntry2 entry;
            // Type 31 is inside this range but matches no branch, so it adds no line.
            if((entry = (SkillEntry2)this.attributes.get(i)).type >= 28 && entry.type < 32) {
                if(entry.type == 28) {
                    slotIndex = entry.amount;
                } else if(entry.type == 29) {
                    bonusValue = entry.amount;
                } else if(entry.type == 30) {
                    levelValue = entry.amount;
                }
            } else if(entry.type >= 64 && entry.type <= 65) {
                if(entry.type == 64) {
                    enhanceCount = entry.amount;
                } else if(entry.type == 65) {
                    enhanceValue = entry.amount;
                }
            } else {
                this.addEffectLine(entry.type, entry.amount, entry.extra);
            }
        }

        // The slot line appears only when the level attribute is positive; slot 0 and bonus 0 are
        // used when their attributes are absent.
        if(levelValue > 0) {
            // The literal text "null" is used when slotIndex falls outside slotNames.
            String slotName = "null";
            if(slotIndex >= 0 && slotIndex < Strings.slotNames.length) {
                slotName = Strings.slotNames[slotIndex];
            }

            String text = new StringBuffer(String.valueOf(formatValue(bonusValue, (byte)1))).append(" ").append(Strings.withLabel).append(" ").append(slotName).append(" ").append(Strings.atLevelLabel).append(" ").append(formatValue(levelValue, (byte)10)).toString();
            String[] textLines = Fonts.TextRenderer.wrapText(text, width);

            for(int i = 0; i < textLines.length; ++i) {
                this.addLine(textLines[i], (byte)0);
            }
        }

        // The enhance summary line needs a positive type-64 count; the type-65 value defaults to
        // 0.
        if(enhanceCount > 0) {
            String text = new StringBuffer(String.valueOf(formatValue(enhanceValue, (byte)1))).append(" ").append(Strings.enhanceLabel).append(" ").append(formatValue(enhanceCount, (byte)1)).toString();
            String[] textLines = Fonts.TextRenderer.wrapText(text, width);

            for(int i = 0; i < textLines.length; ++i) {
                this.addLine(textLines[i], (byte)0);
            }
        }

    }

    /**
     * Returns null when Display.load throws, after printing the trace; callers treat null like an
     * icon without an image.
     */
    public static LoadResult loadIcon(short iconId) {
        LoadResult result = null;

        try {
            result = Display.load(iconId, Display.pool, (short)4000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns a new list in all cases, empty unless grade is non-negative and type is 1, 2 or 4.
     */
    public final ObjectList getLinkedSkills() {
        ObjectList list = new ObjectList();
        if(this.grade >= 0 && (this.type == 1 || this.type == 2 || this.type == 4)) {
            list.add(SkillMenu2.skillMenuItem);
        }

        return list;
    }

    public final void drawItem(Painter painter, int x, int y) {
        LoadResult icon;
        if((icon = loadIcon(this.iconId)) != null && icon.image != null) {
            painter.drawImage(icon.image, x, y, 3);
            // Adds the star overlay when the grade is above the world's grade cap.
            if(this.grade > GameScreen.world.gradeCap) {
                painter.drawRegion(Assets.gradeStar, 0, 0, 20, 20, 0, x, y, 3);
            }
        } else {
            // A missing icon shows the placeholder animation, which cycles its frames by
            // tickCounter.
            Assets.emptySlotSprite.draw(GameState2.tickCounter % Assets.emptySlotSprite.frameCount, x, y, 0, 3, painter);
        }

        // usage is a 1-based overlay index, so usage 2 draws overlay frame 1; 0 or a value past
        // the frame count draws nothing.
        if(this.usage > 0 && this.usage - 1 < Assets.overlaySprites.frameCount) {
            Assets.overlaySprites.draw(this.usage - 1, x, y, 0, 3, painter);
        }

    }

    /**
     * Same icon and overlay logic as drawItem, for callers that have only an icon id, with no
     * grade star.
     */
    public static void drawItemIcon(Painter painter, int x, int y, short iconId, byte overlay) {
        LoadResult icon;
        if((icon = loadIcon(iconId)) != null && icon.image != null) {
            painter.drawImage(icon.image, x, y, 3);
        } else {
            Assets.emptySlotSprite.draw(GameState2.tickCounter % Assets.emptySlotSprite.frameCount, x, y, 0, 3, painter);
        }

        if(overlay > 0 && overlay - 1 < Assets.overlaySprites.frameCount) {
            Assets.overlaySprites.draw(overlay - 1, x, y, 0, 3, painter);
        }

    }

    /**
     * Linear scan that returns the first entry with a matching itemId.
     */
    public static EquipItem findItem(short itemId) {
        try {
            for(int i = 0; i < Player.skills.size(); ++i) {
                EquipItem item;
                if((item = (EquipItem)Player.skills.get(i)).itemId == itemId) {
                    return item;
                }
            }

            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Type 5 and any unlisted type return an empty string.
     */
    public final String getTypeName() {
        switch(this.type) {
            case 1:
                return Strings.typeName1;
            case 2:
                return Strings.typeName2;
            case 3:
                return Strings.typeName3;
            case 4:
                return Strings.typeName4;
            case 5:
            default:
                return "";
            case 6:
                return Strings.typeName6;
        }
    }

    /**
     * Resets both statics; initStatics sets initFlag back to 25.
     */
    public static void clearStatics() {
        initFlag = 0;
        loader = null;
    }
}
