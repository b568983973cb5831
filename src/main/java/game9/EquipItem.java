/*
 * Holds one equipment or skill entry, built in two steps. The constructor sets identity, name,
 * value and durability and preloads the animation frames for the value; setDetails then fills the
 * stats that buildTooltip turns into wrapped text lines. buildTooltip folds attribute codes 28 to
 * 30 into one element line and codes 64 and 65 into one proc line, and passes every other code to
 * addUnitLine. The static helpers load icons through IconLoader's cache and draw them with a
 * fallback animation and an optional badge; findById searches Player.listSkill.
 */
package game9;

public final class EquipItem extends Item2 {
    public byte kind2;
    public byte subKind;
    public byte tier;
    public short value;
    public short baseId;
    public byte bonus = 0;
    public byte level3;
    public short durability;
    public short weight;
    private short defense;
    public short cooldown;
    /**
     * Static; set to 25 by cinitclone at class load and to 0 by clears.
     */
    public static byte maxSlots;
    public int optionBits;
    private int requiredLevel = 0;
    /**
     * Attribute entries, read as UnitEffect by buildTooltip.
     */
    public ObjectList attrList = new ObjectList("Skill_Info.vecAtt");
    /**
     * Non-null only while the constructor loads frames; it is set back to null right after.
     */
    private static FrameAnimator loader;

    static { Static.regClass(58); cinitclone(); }

    public static void cinitclone() {
        maxSlots = 25;
    }

    public EquipItem(short baseId, short kind, short itemId, byte kind2, byte subKind, String name, short value, short durability, short reserved) {
        this.baseId = baseId;
        this.kind = kind;
        this.itemId = itemId;
        this.kind2 = kind2;
        this.subKind = subKind;
        this.itemName = name;
        this.durability = durability;
        this.value = value;
        this.enhanceLevel = 0;
        // category copies kind2, except that kind2 4 is grouped with 1.
        this.category = this.kind2;
        if (this.category == 4) {
            this.category = 1;
        }

        int nameWidth;
        // Names wider than 120 pixels in the info font set height to the width plus 8; for
        // example, a 130-pixel name gives 138.
        if ((nameWidth = Fonts.infoFont.getWidth(name)) > 120) {
            this.height = nameWidth + 8;
        }

        if (this.enhanceLevel > 0) {
            if (this.enhanceLevel == 20) {
                this.description = (new StringBuffer()).append(name).append(" + ").append(Strings.plusTwentySuffix).toString();
            } else {
                this.description = (new StringBuffer()).append(name).append(" +").append(this.bonusValue).toString();
            }
        } else {
            this.description = name;
        }

        // Frames for this item's value are loaded once, through a temporary FrameAnimator held in
        // the static field only for this call.
        loader = new FrameAnimator();
        FrameAnimator.loadFrames(loader.mapFrame(this.value));
        loader = null;
    }

    /**
     * Second construction step, and buildTooltip's level, weight, slot, defense and option lines
     * read the values it stores. Until it runs, requiredLevel is 0 and defense, weight and
     * optionBits keep Java's default 0.
     */
    public final void setDetails(byte level3, short defense, int requiredLevel, short weight, int optionBits, byte flag, String effectText, byte enhanceLevel, short cooldown, byte tier) {
        this.level3 = level3;
        this.defense = defense;
        this.requiredLevel = requiredLevel;
        this.weight = weight;
        this.optionBits = optionBits;
        this.effectText = effectText;
        this.enhanceLevel = enhanceLevel;
        this.cooldown = cooldown;
        this.tier = tier;
    }

    public final void buildTooltip(int maxWidth) {
        // Lines are rebuilt from scratch on each call, so calling again with a new maxWidth does
        // not duplicate them.
        super.lines.clear();
        String[] wrapped = Fonts.infoFont.splitToWidth(this.effectText, maxWidth);

        for(int i = 0; i < wrapped.length; ++i) {
            this.addLine(wrapped[i], (byte)0);
        }

        // The bonus line uses style 5; every other line here uses style 0.
        if (this.bonusPercent > 0 || this.bonusRate > 0) {
            this.addLine((new StringBuffer()).append(Strings.bonusChanceLabel).append(this.bonusPercent).append(" + ").append(this.bonusRate).append("%").toString(), (byte)5);
        }

        // Only kind2 2 shows type and subtype names, indexed by kind2 and subKind.
        if (this.kind2 == 2) {
            this.addLine((new StringBuffer()).append(Strings.typeLabel).append(": ").append(Strings.typeNames[this.kind2]).toString(), (byte)0);
            this.addLine((new StringBuffer()).append(Strings.subTypeLabel).append(": ").append(Strings.subTypeNames[this.subKind]).toString(), (byte)0);
        }

        // kind2 3 and 6 get no stat lines; kind2 2 gets stats but no level line, and defense
        // appears only when level3 is above 1.
        if (this.kind2 != 3 && this.kind2 != 6) {
            if (this.kind2 != 2) {
                this.addLine((new StringBuffer()).append(Strings.levelLabel).append(": ").append(this.requiredLevel).toString(), (byte)0);
            }

            this.addLine((new StringBuffer()).append(Strings.weightLabel).append(": ").append(this.weight).toString(), (byte)0);
            this.addLine((new StringBuffer()).append(Strings.slotLabel).append(": ").append(this.level3).toString(), (byte)0);
            if (this.level3 > 1) {
                this.addLine((new StringBuffer()).append(Strings.defenseLabel).append(": ").append(this.defense).toString(), (byte)0);
            }

            this.addLine((new StringBuffer()).append(Strings.optionLabel).append(": ").append(Item2.formatTime(this.optionBits)).toString(), (byte)0);
        }

        int elementDamage = 0;
        int elementChance = 0;
        int elementType = 0;
        int procRate = 0;
        int procAmount = 0;

        // codes 28-31 and 64-65 are collected into combined lines below
        for(int i = 0; i < this.attrList.size(); ++i) {
            UnitEffect effect;
            if ((effect = (UnitEffect)this.attrList.get(i)).code >= 28 && effect.code < 32) {
                // Each collected code keeps only its last amount, since a repeated code overwrites
                // the variable.
                if (effect.code == 28) {
                    elementType = effect.amount;
                } else if (effect.code == 29) {
                    elementChance = effect.amount;
                } else if (effect.code == 30) {
                    elementDamage = effect.amount;
                }
            } else if (effect.code >= 64 && effect.code <= 65) {
                if (effect.code == 64) {
                    procAmount = effect.amount;
                } else if (effect.code == 65) {
                    procRate = effect.amount;
                }
            } else {
                this.addUnitLine(effect.code, effect.amount, effect.extra);
            }
        }

        // The element line needs a positive damage value; chance and type alone print nothing. A
        // type outside elementNames prints the literal text "null".
        if (elementDamage > 0) {
            String elementName = "null";
            if (elementType >= 0 && elementType < Strings.elementNames.length) {
                elementName = Strings.elementNames[elementType];
            }

            // Chance is formatted with mode 1 and damage with mode 10, and the line is then
            // wrapped to maxWidth like the effect text.
            String elementLine = (new StringBuffer()).append(Item2.formatValue(elementChance, (byte)1)).append(" ").append(Strings.elementPrefix).append(" ").append(elementName).append(" ").append(Strings.elementSuffix).append(" ").append(Item2.formatValue(elementDamage, (byte)10)).toString();
            wrapped = Fonts.infoFont.splitToWidth(elementLine, maxWidth);

            for(int i = 0; i < wrapped.length; ++i) {
                this.addLine(wrapped[i], (byte)0);
            }
        }

        // The proc line appears only when its amount is positive; rate and amount are both
        // formatted with mode 1.
        if (procAmount > 0) {
            wrapped = Fonts.infoFont.splitToWidth((new StringBuffer()).append(Item2.formatValue(procRate, (byte)1)).append(" ").append(Strings.procWord).append(" ").append(Item2.formatValue(procAmount, (byte)1)).toString(), maxWidth);

            for(int i = 0; i < wrapped.length; ++i) {
                this.addLine(wrapped[i], (byte)0);
            }
        }

    }

    /**
     * Fetches through IconLoader's shared cache. If loading throws, the stack trace is printed and
     * null is returned, so the callers fall back to the default animation.
     */
    public static ImageRef loadIcon(short iconId) {
        ImageRef icon = null;

        try {
            icon = IconLoader.load(iconId, IconLoader.cache, (short)4000);
        } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
        }

        return icon;
    }

    public final ObjectList buildEffectList() {
        ObjectList effects = new ObjectList();
        // Adds the shared Clock.timerEntry only for kind2 1, 2 or 4 with a non-negative
        // enhanceLevel; otherwise the returned list is empty.
        if (this.enhanceLevel >= 0 && (this.kind2 == 1 || this.kind2 == 2 || this.kind2 == 4)) {
            effects.add(Clock.timerEntry);
        }

        return effects;
    }

    public final void drawIcon(Painter g, int x, int y) {
        ImageRef icon = null;
        if ((icon = loadIcon(this.itemId)) != null && icon.image != null) {
            g.drawImage(icon.image, x, y, 3);
            // The overlay marks items enhanced beyond the hero's enhanceCap.
            if (this.enhanceLevel > GameScreen.hero.enhanceCap) {
                g.drawRegion(BaseHandler.overlayImage, 0, 0, 20, 20, 0, x, y, 3);
            }
        } else {
            // With no icon, the fallback animation picks its frame from animTick modulo the frame
            // count.
            BaseHandler.defaultIcons.drawFrame(GameState.animTick % BaseHandler.defaultIcons.frameCount, x, y, 0, 3, g);
        }

        // The badge frame is bonusPercent - 1 and is drawn only if that frame exists; for example,
        // bonusPercent 3 needs at least 3 frames and draws frame 2.
        if (this.bonusPercent > 0 && this.bonusPercent - 1 < BaseHandler.badgeIcons.frameCount) {
            BaseHandler.badgeIcons.drawFrame(this.bonusPercent - 1, x, y, 0, 3, g);
        }

    }

    /**
     * Draws like drawIcon for any icon id but without the enhance overlay; flip picks the badge
     * frame the way bonusPercent does there.
     */
    public static void drawIconById(Painter g, int x, int y, short anim, byte flip) {
        Object none = null;
        ImageRef icon = null;
        if ((icon = loadIcon(anim)) != null && icon.image != null) {
            g.drawImage(icon.image, x, y, 3);
        } else {
            BaseHandler.defaultIcons.drawFrame(GameState.animTick % BaseHandler.defaultIcons.frameCount, x, y, 0, 3, g);
        }

        if (flip > 0 && flip - 1 < BaseHandler.badgeIcons.frameCount) {
            BaseHandler.badgeIcons.drawFrame(flip - 1, x, y, 0, 3, g);
        }

    }

    /**
     * Linear search of Player.listSkill for the first entry with a matching kind. Any exception
     * during the walk, such as a ClassCastException from an entry that is not an EquipItem, ends
     * the search with null.
     */
    public static EquipItem findById(short kind) {
        try {
            EquipItem skill;
            for(int i = 0; i < Player.listSkill.size(); ++i) {
                if ((skill = (EquipItem)Player.listSkill.get(i)).kind == kind) {
                    return skill;
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    public final String getTypeName() {
        switch (this.kind2) {
            case 1:
                return Strings.kindName1;
            case 2:
                return Strings.kindName2;
            case 3:
                return Strings.kindName3;
            case 4:
                return Strings.kindName4;
            case 5:
            // kind2 5 and any unlisted value give an empty name.
            default:
                return "";
            case 6:
                return Strings.kindName6;
        }
    }

    /**
     * Resets the static slot count to 0 and drops the loader.
     */
    public static void clears() {
        maxSlots = 0;
        loader = null;
    }
}
