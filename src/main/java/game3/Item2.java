/*
 * Holds one item definition and turns it into tooltip entries and icon drawings. The constructor
 * fills the identity, cost and layout fields, and setStats adds the combat values and description.
 * describe reads both, plus the attributes list, to rebuild the inherited entries list, so it
 * belongs after setStats and after attributes are filled. draw and drawIcon share loadIcon and
 * fall back to an animated slot box when no image loads, while findById searches the shared
 * GameState.itemList; clears resets the static cloneTag and attributeCache.
 */
package game3;

public final class Item2 extends Item {
	public byte type2;
	public byte grade;
	public byte rank;
	public short cost;
	public short code;
	public byte extraFlag = 0;
	public byte tier;
	public short durability2;
	public short attack;
	private short defense;
	public short extra;
	public static byte cloneTag;
	public int element;
	private int stat = 0;
	/**
	 * Attribute objects whose id and value drive describe's extra lines; ids outside 28..31 and
	 * 64..65 each get their own line through addItemLine.
	 */
	public ObjectList attributes = new ObjectList("Skill_Info.vecAtt");
	private static SequencePlayer attributeCache;

	static {
		Static.regClass(58);
		cinitclone();
	}

	public static void cinitclone() {
		cloneTag = (byte) 25;
	}

	public Item2(short code, short itemId, short kind, byte itemType, byte grade, String itemName, short cost,
			short durability, short tier) {
		this.code = code;
		this.kind = itemId;
		this.itemId = kind;
		this.type2 = itemType;
		this.grade = grade;
		this.name = itemName;
		this.durability2 = durability;
		this.cost = cost;

		this.stats = 0;

		// Items of type2 4 take sort key 1, so they sort together with type 1 items; every other
		// type sorts by its own number.
		this.sortKey = this.type2;
		if (this.sortKey == 4) {
			this.sortKey = 1;
		}

		// Names wider than 120 pixels widen the panel to the text width plus 8, so a 150-pixel
		// name gives 158; narrower names keep the inherited width.
		int textWidth = Fonts.TextRenderer.measureWidth(itemName);
		if (textWidth > 120) {
			this.panelWidth = textWidth + 8;
		}

		if (this.stats > 0) {
			if (this.stats == 20) {
				this.displayName = itemName + " + " + Strings.maxSuffix;
			} else {
				this.displayName = itemName + " +" + this.plusLevel;
			}
		} else {
			this.displayName = itemName;
		}

		attributeCache = new SequencePlayer();
		SequencePlayer.loadSequence(attributeCache.mapCode(this.cost));
		attributeCache = null;
	}

	public final void setStats(byte tier, short defense, int stat, short attack, int element, byte extraByte,
			String description, byte stats, short extra, byte rank) {
		this.tier = tier;
		this.defense = defense;
		this.stat = stat;
		this.attack = attack;
		this.element = element;
		this.description = description;
		this.stats = stats;
		this.extra = extra;
		this.rank = rank;
	}

	/**
	 * Clears and refills the entries list in this order: wrapped description lines, the bonus
	 * line, type and grade for type 2, the stat block, per-attribute lines, then the combined
	 * attribute and drop lines. maxWidth goes to the text wrapper, so long text becomes several
	 * entries.
	 */
	public final void describe(int maxWidth) {
		super.entries.clear();
		int i;
		String[] lines = Fonts.TextRenderer.wrapText(this.description, maxWidth);

		for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
			addEntry(lines[lineIndex], (byte) 0);
		}

		if (this.bonusFlat > 0 || this.bonusPercent > 0) {
			addEntry(Strings.bonusLabel + this.bonusFlat + " + " + this.bonusPercent + "%", (byte) 5);
		}

		if (this.type2 == 2) {
			i = this.type2;
			// typeNames is indexed by type2 itself, which is always 2 here, and gradeNames by
			// grade, so grade has to be a valid index into gradeNames.
			addEntry(Strings.typeLabel + ": " + Strings.typeNames[i], (byte) 0);

			i = this.grade;
			addEntry(Strings.gradeLabel + ": " + Strings.gradeNames[i], (byte) 0);
		}

		// Types 3 and 6 show no stat block; type 2 skips only the stat line, and the defense line
		// appears only when tier is above 1.
		if (this.type2 != 3 && this.type2 != 6) {
			if (this.type2 != 2) {
				addEntry(Strings.statLabel + ": " + this.stat, (byte) 0);
			}

			addEntry(Strings.attackLabel + ": " + this.attack, (byte) 0);
			addEntry(Strings.tierLabel + ": " + this.tier, (byte) 0);

			if (this.tier > 1) {
				addEntry(Strings.defenseLabel + ": " + this.defense, (byte) 0);
			}

			addEntry(Strings.elementLabel + ": " + formatValue(this.element), (byte) 0);
		}

		int attrEffect = 0;

		int level = 0;
		int attrType = 0;
		int dropType = 0;
		int dropRate = 0;

		// ids 28..31 and 64..65 are collected here and shown as combined lines below
		for (int attrIndex = 0; attrIndex < this.attributes.size(); attrIndex++) {
			Attribute attr = (Attribute) this.attributes.get(attrIndex);
			if (attr.id < 28 || attr.id >= 32) {
				if (attr.id < 64 || attr.id > 65) {
					addItemLine(attr.id, attr.value, attr.level);
				} else {
					if (attr.id == 64) {
						dropRate = attr.value;
					} else if (attr.id == 65) {
						dropType = attr.value;
					}

				}
			} else {
				if (attr.id == 28) {
					level = attr.value;
				} else if (attr.id == 29) {
					attrType = attr.value;
				} else if (attr.id == 30) {
					attrEffect = attr.value;
				}
			}
		}
		String attrName;
		String line;
		// The combined line appears only when id 30 gave a positive value. Id 28 picks the name
		// from attributeNames, and an out-of-range index such as -1 or the array length prints the
		// literal text null. For example, ids 28=2, 29=5 and 30=40 give the formatted 5,
		// connectorA, attributeNames[2], connectorB, then the formatted 40.
		if (attrEffect > 0) {
			attrName = "null";
			if (level < 0 || level >= Strings.attributeNames.length) {
				attrName = "null";
			} else {
				attrName = Strings.attributeNames[level];
			}

			line = formatValue(attrType, (byte) 1) + " " + Strings.connectorA + " " + attrName + " "
					+ Strings.connectorB + " " + formatValue(attrEffect, (byte) 10);

			String[] lineParts = Fonts.TextRenderer.wrapText(line, maxWidth);

			for (int partIndex = 0; partIndex < lineParts.length; partIndex++) {
				addEntry(lineParts[partIndex], (byte) 0);
			}

		}
		// Id 64 has to be positive for the drop line to appear; id 65 supplies the other value,
		// which stays 0 when absent.
		if (dropRate > 0) {
			line = formatValue(dropType, (byte) 1) + " " + Strings.connectorC + " " + formatValue(dropRate, (byte) 1);

			String[] lineParts = Fonts.TextRenderer.wrapText(line, maxWidth);

			for (int partIndex = 0; partIndex < lineParts.length; partIndex++) {
				addEntry(lineParts[partIndex], (byte) 0);
			}

		}
	}

	/**
	 * Any exception while loading is printed and turned into a null return, which draw and
	 * drawIcon treat as a missing image.
	 */
	public static Frame loadIcon(short itemId) {
		Frame frame = null;
		try {
			frame = ItemFactory.loadFrame(itemId, ItemFactory.path, (short) 4000);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return frame;
	}

	/**
	 * Returns a fresh list holding Clock.defaultEffect for types 1, 2 and 4 with non-negative
	 * stats, and an empty list otherwise.
	 */
	public final ObjectList getEffectList() {
		ObjectList effects = new ObjectList();
		if (this.stats >= 0 && (this.type2 == 1 || this.type2 == 2 || this.type2 == 4)) {
			effects.add(Clock.defaultEffect);
		}
		return effects;
	}

	public final void draw(Graphics2 g, int x, int y) {
		Object overlay = null;
		Frame frame;
		if ((frame = loadIcon(itemId)) != null && frame.image != null) {
			g.drawImage(frame.image, x, y, 3);

			// Items whose stats exceed the game's maxTier get the top-left 20x20 region of
			// Widget.frameImage drawn over the icon.
			if (this.stats > World.game.maxTier) {
				g.drawRegion(Widget.frameImage, 0, 0, 20, 20, 0, x, y, 3);
			}
		} else {
			Widget.slotBox.drawFrame(GameState3.animTick % Widget.slotBox.frameCount, x, y, 0, 3, g);
		}

		// bonusFlat n selects overlay frame n-1, but only when that frame exists: with 4 frames,
		// bonusFlat 4 uses frame 3 and bonusFlat 5 draws nothing.
		if (this.bonusFlat > 0 && this.bonusFlat - 1 < Widget.overlayBox.frameCount) {
			Widget.overlayBox.drawFrame(this.bonusFlat - 1, x, y, 0, 3, g);
		}
	}

	/**
	 * Follows the same path as draw but for any item id, with iconType choosing the overlay frame
	 * and no maxTier marker.
	 */
	public static void drawIcon(Graphics2 g, int x, int y, short itemId, byte iconType) {
		Object overlay = null;
		Frame frame;
		if ((frame = loadIcon(itemId)) != null && frame.image != null) {
			g.drawImage(frame.image, x, y, 3);
		} else {
			Widget.slotBox.drawFrame(GameState3.animTick % Widget.slotBox.frameCount, x, y, 0, 3, g);
		}

		if (iconType > 0 && iconType - 1 < Widget.overlayBox.frameCount) {
			Widget.overlayBox.drawFrame(iconType - 1, x, y, 0, 3, g);
		}
	}

	/**
	 * Scans the list in order and matches on the kind field; no match, or any exception such as an
	 * entry that is not an Item2, returns null.
	 */
	public static Item2 findById(short id) {
		try {
			for (int index = 0; index < GameState.itemList.size(); index++) {
				Item2 item;
				if ((item = (Item2) GameState.itemList.get(index)).kind == id) {
					return item;
				}
			}

			return null;
		} catch (Exception ex) {
			return null;
		}
	}

	public final String getTypeName() {
		switch (this.type2) {
		case 1:
			return Strings.typeNameOne;
		case 2:
			return Strings.typeNameTwo;
		case 3:
			return Strings.typeNameThree;
		case 4:
			return Strings.typeNameFour;
		case 5:
		// Type 5 and any unlisted type share the empty-string result.
		default:
			return "";
		case 6:
			return Strings.typeNameSix;
		}
	}

	public static void clears() {
		cloneTag = 0;
		attributeCache = null;
	}
}
