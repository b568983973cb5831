/*
 * Holds one item's data in two steps: the constructor fixes identity, name, type and sort key, and
 * setStats adds refine, durability, rank, attack, flags and description. buildTooltip turns those
 * fields and the SkillEffect2 entries in skillVectors into wrapped info lines, so setStats and
 * skillVectors should be filled before it runs. The static drawing helpers fetch icons through
 * ImageCache and overlay a rarity frame, and findById looks items up in AutoPlayer.skillList.
 */
package game4;

public final class Item2 extends Item{
	
	public byte itemType;
	
	public byte subType2;
	
	public byte upgrade;

	public short itemId3;
	public byte grade2 = 0;
	public byte refine;
	public short requiredLevel;
	public short attack;
	public short value2;
	private short durability3;
	public short extra;
	/**
	 * Every element must be a SkillEffect2, since buildTooltip casts each entry without a check.
	 */
	public ObjectList skillVectors;

	public Item2 (short itemId3, short itemId, short level, byte itemType, byte subType, String name, short requiredLevel, short value, short packCount) {
		this.skillVectors = new ObjectList("Skill_Info.vecAtt");
		this.itemId3 = itemId3;
		this.itemId = itemId;
		this.value2 = value;
		this.name = name;
		this.subType2 = subType;
		this.itemType = itemType;
		this.level = level;
		this.requiredLevel = requiredLevel;
		this.defenseBonus = 0;
		// Types 1 and 4 share sort key 1, so they sort together; every other type sorts by its own
		// number.
		this.sortKey = this.itemType;
		if (this.sortKey == 4) {
			this.sortKey = 1;
		}
		// The panel is widened only for names wider than 120 px, to the text width plus 8 (a 150
		// px name gives 158).
		int textWidth = Fonts.metrics.stringWidth(name);
		if (textWidth > 120) {
			this.panelWidth = textWidth + 8;
		}
		
		// A defenseBonus of exactly 20 gets the max suffix, any other positive value gets "+" and
		// plusLevel, and zero or negative leaves the bare name.
		if (this.defenseBonus > 0) {
			if (this.defenseBonus == 20) {
				this.displayName = name + " + " + Strings.upgradeMaxSuffix;
			}
			else {
				this.displayName = name + " +" + this.plusLevel;
			}
		}
		
		else {
			this.displayName = name;
		}
		
		// A throwaway FrameSequence maps requiredLevel to a frame code, that sequence is loaded,
		// and the static reference is cleared again.
		Item2.tempCache = new FrameSequence();
		FrameSequence.loadSequence(Item2.tempCache.mapFrameCode(this.requiredLevel));
		Item2.tempCache = null;
	}
	
	/**
	 * The ignored byte is not stored; every other argument overwrites its field, including
	 * defenseBonus, which the constructor had set to 0.
	 */
	public final void setStats(byte refine, short durability, int rank, short attack, int flags, byte ignored, String description, byte defenseBonus, short extra, byte upgrade) {
		this.refine = refine;
		this.durability3 = durability;
		this.rank2 = rank;
		this.attack = attack;
		this.flags = flags;
		this.description = description;
		this.defenseBonus = defenseBonus;
		this.extra = extra;
		this.upgrade = upgrade;
	}
	
	public final void buildTooltip(int maxLineWidth) {
		// The info list is cleared first, so repeated calls rebuild the tooltip rather than append
		// to it.
		super.infos.clear();
		String[] array = Fonts.metrics.wrap(this.description, maxLineWidth);
		
		for (int i = 0; i < array.length; ++i) {
			this.addLine(array[i], (byte)0);
		}
		
		// Rarity and quality share one line in style 5, shown when either is positive.
		if (this.rarity > 0 || this.quality > 0) {
			this.addLine(Strings.rarityLabel + this.rarity + " + " + this.quality + "%", (byte)5);
		}
		
		// itemType and subType2 index the name arrays directly, so both must lie inside those
		// arrays.
		if (this.itemType == 2) {
			this.addLine(Strings.typeLabel + ": " + Strings.itemTypeNames[this.itemType], (byte)0);
			this.addLine(Strings.subTypeLabel + ": " + Strings.subTypeNames[this.subType2], (byte)0);
		}
		// Types 3 and 6 skip the whole stat block, and type 2 shows it without the rank line.
		if (this.itemType != 3 && this.itemType != 6) {
			if (this.itemType != 2) {
				this.addLine(Strings.rankLabel + ": " + this.rank2, (byte)0);
			}
			this.addLine(Strings.attackLabel + ": " + this.attack, (byte)0);
			this.addLine(Strings.refineLabel + ": " + this.refine, (byte)0);
			// Durability is listed only when refine is above 1.
			if (this.refine > 1) {
				this.addLine(Strings.durabilityLabel + ": " + this.durability3, (byte)0);
			}
			this.addLine(Strings.durationLabel + ": " + formatTime(this.flags), (byte)0);
		}
		
		// effect types 28-30 and 64-65 are collected and shown as combined lines below
		int MINROF3 = 0;
		int MAXROF3 = 0;
		int MINROF2 = 0;
		int MAXROF2 = 0;
		int MINROF = 0;
		// Types 28–31 and 64–65 are held in locals and printed afterwards; every other effect goes
		// straight to addEntry in list order.
		for (int j = 0; j < this.skillVectors.size(); ++j) {
			final SkillEffect2 skillEffect = (SkillEffect2)this.skillVectors.get(j);
			if (skillEffect.type >= 28 && skillEffect.type < 32) {
				if (skillEffect.type == 28) {
					MINROF3 = skillEffect.value;
				}
				else if (skillEffect.type == 29) {
					MAXROF3 = skillEffect.value;
				}
				else if (skillEffect.type == 30) {
					MINROF2 = skillEffect.value;
				}
			}
			else if (skillEffect.type >= 64 && skillEffect.type <= 65) {
				if (skillEffect.type == 64) {
					MINROF = skillEffect.value;
				}
				else if (skillEffect.type == 65) {
					MAXROF2 = skillEffect.value;
				}
			}
			else {
				this.addEntry(skillEffect.type, skillEffect.value, skillEffect.extra);
			}
		}
		// The combined line appears only when a type-30 value is positive; a type-28 value outside
		// statNames prints the literal text "null" in place of the stat name.
		if (MINROF2 > 0) {
			String s = "null";
			if (MINROF3 >= 0 && MINROF3 < Strings.statNames.length) {
				s = Strings.statNames[MINROF3];
			}
			final String s2 = Item.formatValue(MAXROF3, (byte)1) + " " + Strings.statLinkText + " " + s + " " + Strings.statAmountText + " " + Item.formatValue(MINROF2, (byte)10);
			final String[] array2 = Fonts.metrics.wrap(s2, maxLineWidth);
			for (int j = 0; j < array2.length; ++j) {
				this.addLine(array2[j], (byte)0);
			}
		}
		// The pair line needs a positive type-64 value; a missing type 65 prints as formatValue(0,
		// 1).
		if (MINROF > 0) {
			final String string = Item.formatValue(MAXROF2, (byte)1) + " " + Strings.pairLinkText + " " + Item.formatValue(MINROF, (byte)1);
			final String[] array3 = Fonts.metrics.wrap(string, maxLineWidth);
			for (int j = 0; j < array3.length; ++j) {
				this.addLine(array3[j], (byte)0);
			}
		}
	}
	
	/**
	 * Any exception from the cache is printed and turns into a null result, which callers treat as
	 * "still loading".
	 */
	public static AnimFrames loadIcon(short iconId) {
		AnimFrames frames = null;
		try {
			frames = ImageCache.load(iconId, ImageCache.itemIconTable, (short)4000);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return frames;
	}
	
	/**
	 * Returns a list holding only SkillPanel.dialog for types 1, 2 and 4 with a non-negative
	 * defenseBonus, and an empty list otherwise.
	 */
	public final ObjectList getEquipClasses() {
		final ObjectList list = new ObjectList();
		if (this.defenseBonus >= 0 && (this.itemType == 1 || this.itemType == 2 || this.itemType == 4)) {
			list.add(SkillPanel.dialog);
		}
		return list;
	}
	
	public final void drawIcon(final ScreenGraphics g, final int n, final int n2) {
		// The icon id is the item's level field, and anchor 3 is passed to centre on the given
		// point.
		final AnimFrames loadIcon = loadIcon(this.level);
		if (loadIcon != null && loadIcon.image != null) {
			g.drawImage(loadIcon.image, n, n2, 3);
			// The unusable mark is drawn only when defenseBonus exceeds the main player's level.
			if (this.defenseBonus > GameScreen.mainPlayer.level) {
				g.drawRegion(Widget.unusableMark, 0, 0, 20, 20, 0, n, n2, 3);
			}
		}
		else {
			// While the icon is missing, the loading sprite cycles through its frames on the
			// global frame counter.
			Widget.loadingSprite.drawFrame(GameState.frameCounter % Widget.loadingSprite.frameCount, n, n2, 0, 3, g);
		}
		if (this.rarity > 0) {
			// Rarity 1 uses frame 0; a rarity past the sprite's frame count draws no overlay.
			if (this.rarity - 1 < Widget.raritySprite.frameCount) {
				Widget.raritySprite.drawFrame(this.rarity - 1, n, n2, 0, 3, g);
			}
		}
	}
	
	/**
	 * Draws the same way as drawIcon, but for an icon id and rarity passed in, and without the
	 * level check.
	 */
	public final static void drawIconAt(final ScreenGraphics g, final int x, final int y, final short n, final byte rarity) {
		final AnimFrames loadIcon = loadIcon(n);
		if (loadIcon != null && loadIcon.image != null) {
			
			g.drawImage(loadIcon.image, x, y, 3);
		}
		else {
			
			Widget.loadingSprite.drawFrame(GameState.frameCounter % Widget.loadingSprite.frameCount, x, y, 0, 3, g);
		}
		if (rarity > 0) {
			if (rarity - 1 < Widget.raritySprite.frameCount) {
				
				Widget.raritySprite.drawFrame(rarity - 1, x, y, 0, 3, g);
			}
		}
	}
	
	/**
	 * Returns the first entry whose itemId matches; any exception during the scan, such as a
	 * failed cast, also yields null.
	 */
	public final static Item2 findById(final short n) {
		try {
			for (int i = 0; i < AutoPlayer.skillList.size(); ++i) {
				final Item2 item2 = (Item2)AutoPlayer.skillList.get(i);
				if (item2.itemId == n) {
					return item2;
				}
			}
			return null;
		}
		catch (Exception ex) {
			return null;
		}
	}
	
	public final String getTypeName() {
		switch (this.itemType) {
		
		case 1:
			return Strings.typeName1;
		case 2:
			return Strings.typeName2;
		case 3:
			return Strings.typeName3;
		case 4:
			return Strings.typeName4;
		case 6:
			return Strings.typeName6;
		// Type 5 and all unlisted types give an empty name.
		default:
			return "";
		}
	}
	
	private int rank2 = 0;
	public int flags;
	public static byte initialized;
	private static FrameSequence tempCache;
	static {
		Static.regClass(58);
		cinitclone();
	}

	public static void cinitclone() {
		initialized = 25;
	}

	public static void clears() {
		initialized = 0;
		tempCache = null;
	}
}
