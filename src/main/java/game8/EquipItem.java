/*
 * Holds one item's data and turns it into display text and icons. The constructor takes identity,
 * price and name. setStats fills the numbers later, and buildDescription turns those numbers and
 * the attributes list into wrapped info lines through addLine and addLabel. Static helpers load
 * and draw icons by id, falling back to an animated placeholder when no image loads, and findById
 * searches Player.skillList by templateId. The static fields maxStack and loader are set by
 * cinitclone from the static block and reset by clears.
 */
package game8;

public final class EquipItem extends MainItem {

	/**
	 * Kind code; the shown code acts on values 1, 2, 3, 4 and 6, and getTypeName returns an empty
	 * string for any other.
	 */
	public byte type;

	public short price;

	/**
	 * Used as an index into Strings.gradeNames when type is 2, so it must be a valid index for
	 * those items.
	 */
	public byte grade;

	public short id;

	public short power;

	public short sellPrice;

	/**
	 * Holds ItemEffect entries read by buildDescription, where ids 28 to 30 and 64 to 65 feed
	 * summary lines instead of single labels.
	 */
	public ObjectList attributes;

	public short graphicId;

	/**
	 * Besides its own line, a count above 1 also adds the durability line in buildDescription.
	 */
	public byte socketCount;

	public short durability;

	/**
	 * Set to 25 by cinitclone and zeroed by clears.
	 */
	public static byte maxStack;

	public int stats;

	public byte rank;

	/**
	 * Held only while the constructor runs and set back to null right after its one use.
	 */
	private static Animator loader;

	public int defense;

	public byte bonusPercent;

	public byte spare;

	static {
		// Registration runs before cinitclone, so maxStack is 25 once the class is initialised.
		Static.regClass(58);
		cinitclone();
	}

	public static void cinitclone() {

		maxStack = 25;
	}

	public EquipItem(final short id, final short itemTemplateId, final short iconId, final byte type,
			final byte grade, final String name, final short graphicId, final short price,
			final short extra) {
		// Save given fields
		this.id = id;
		this.templateId = itemTemplateId;
		this.itemId = iconId;
		this.type = type;
		this.grade = grade;
		this.baseName = name;
		this.price = price;
		this.graphicId = graphicId;
		this.spare = 0;
		this.defense = 0;
		this.attributes = new ObjectList("Skill_Info.vecAtt");
		this.quantity = 0;
		// category copies type, except that type 4 folds into 1; for example type 4 gives category
		// 1 and type 6 stays 6.
		this.category = this.type;

		if (this.category == 4) {
			this.category = 1;
		}

		final int textWidth;
		// Names wider than 120 pixels set wrapWidth to the text width plus 8, so a width of 150
		// gives 158; narrower names leave the inherited value.
		if ((textWidth = Fonts.TextRenderer.width(name)) > 120) {
			this.wrapWidth = textWidth + 8;
		}

		// quantity 20 would add the max-upgrade mark and other positive values a +enhance suffix,
		// but quantity was set to 0 above, so the constructor takes the plain-name branch.
		if (this.quantity > 0) {
			if (this.quantity == 20) {
				this.label = new StringBuffer(String.valueOf(name)).append(" + ")
						.append(Strings.maxUpgradeMark).toString();
			} else if (this.quantity > 0) {
				this.label = new StringBuffer(String.valueOf(name)).append(" +")
						.append(this.enhance).toString();
			}
		} else {
			this.label = name;
		}

		// The lookup runs on graphicId mapped through a fresh Animator held in the static loader
		// field; its result is discarded and the field is cleared on the next line.
		Animator.lookup((EquipItem.loader = new Animator()).mapCode(this.graphicId));
		EquipItem.loader = null;

	}

	/**
	 * Fills the numbers that buildDescription prints. inUpgrade lands in quantity, which getSkills
	 * and drawIcon read; the label built in the constructor is not rebuilt.
	 */
	public final void setStats(final byte inSocketCount, final short inDurability,
			final int inDefense, final short inPower, final int inStats,
			final byte inSpare, final String inDescription, final byte inUpgrade,
			final short inSellPrice, final byte inRank) {
		this.socketCount = inSocketCount;
		this.durability = inDurability;
		this.defense = inDefense;
		this.power = inPower;
		this.stats = inStats;
		this.description = inDescription;
		this.quantity = inUpgrade;
		this.sellPrice = inSellPrice;
		this.rank = inRank;
	}

	/**
	 * Clears infoLines first, so calling it again does not duplicate lines. Order: wrapped
	 * description, bonus line, kind and grade for type 2, the stat block for all types except 3
	 * and 6, per-attribute labels, then the set and extra summaries.
	 */
	public final void buildDescription(final int maxWidth) {
		// Clean from given description sequence
		super.infoLines.clear();

		// Split description to fit screen and size
		final String[] descLines = Fonts.TextRenderer.wrap(this.description, maxWidth);

		int lineIndex;
		for (lineIndex = 0; lineIndex < descLines.length; ++lineIndex) {
			this.addLine(descLines[lineIndex], (byte) 0);
		}

		// If target has bonus stats
		if (this.bonus > 0 || this.bonusPercent > 0) {
			// Example: bonus 3 and bonusPercent 10 print bonusLabel followed by 3 + 10%, passed to
			// addLine with 5 instead of 0.
			this.addLine(new StringBuffer(String.valueOf(Strings.bonusLabel)).append(this.bonus)
					.append(" + ").append(this.bonusPercent).append("%").toString(), (byte) 5);
		}

		// kindNames is indexed by type, which is always 2 on this path.
		if (this.type == 2) {
			this.addLine(new StringBuffer(String.valueOf(Strings.kindLabel)).append(": ")
					.append(Strings.kindNames[this.type]).toString(), (byte) 0);
			this.addLine(new StringBuffer(String.valueOf(Strings.gradeLabel)).append(": ")
					.append(Strings.gradeNames[this.grade]).toString(), (byte) 0);
		}

		// Types 3 and 6 get no stat block; type 2 gets it without the defense line.
		if (this.type != 3 && this.type != 6) {

			if (this.type != 2) {
				this.addLine(new StringBuffer(String.valueOf(Strings.defenseLabel)).append(": ")
						.append(this.defense).toString(), (byte) 0);
			}

			// Show power
			this.addLine(new StringBuffer(String.valueOf(Strings.powerLabel)).append(": ")
					.append(this.power).toString(), (byte) 0);
			// Show socket count
			this.addLine(
					new StringBuffer(String.valueOf(Strings.socketLabel)).append(": ")
							.append(this.socketCount).toString(),
					(byte) 0);
			// Durability of given item
			if (this.socketCount > 1) {
				this.addLine(new StringBuffer(String.valueOf(Strings.durabilityLabel)).append(": ")
						.append(this.durability).toString(), (byte) 0);
			}
			// Additional stats for the item
			this.addLine(new StringBuffer(String.valueOf(Strings.statsLabel)).append(": ")
					.append(MainItem.formatTime(this.stats)).toString(),
					(byte) 0);
		}

		// Collected from the attribute loop below; when an id repeats, the last entry wins because
		// each match overwrites.
		int extraValue = 0;
		int extraCount = 0;
		int setValue = 0;
		int setCount = 0;
		int setIndex = 0;

		for (int index = 0; index < this.attributes.size(); ++index) {
			final ItemEffect effect = (ItemEffect) this
					.attributes.get(index);

			// Attributes 28-31 and 64-65 are combined into summary lines below
			if (effect.attrId >= 28 && effect.attrId < 32) {
				// Id 31 falls in this range but is dropped: it neither sets a value nor reaches
				// addLabel.
				if (effect.attrId == 28) {
					setIndex = effect.attrValue;
				} else if (effect.attrId == 29) {
					setValue = effect.attrValue;
				} else if (effect.attrId == 30) {
					setCount = effect.attrValue;
				}
			} else if (effect.attrId >= 64 && effect.attrId <= 65) {
				if (effect.attrId == 64) {
					extraCount = effect.attrValue;
				} else if (effect.attrId == 65) {
					extraValue = effect.attrValue;
				}
			} else {
				// Every other id is labelled on its own, with attrExtra narrowed to a byte.
				this.addLabel((short) effect.attrId, effect.attrValue, (byte) effect.attrExtra);
			}
		}

		// Example: attributes 28=2, 29=5, 30=3 give formatValue(5,1), linkWord1, setNames[2],
		// linkWord2 and formatValue(3,10) joined by spaces and wrapped to maxWidth. Without a
		// positive id-30 value no set line is printed.
		if (setCount > 0) {
			// An out-of-range setIndex leaves the literal text null in the line.
			String setName = "null";

			if (setIndex >= 0 && setIndex < Strings.setNames.length) {
				setName = Strings.setNames[setIndex];
			}

			final String setText = new StringBuffer(
					String.valueOf(MainItem.formatValue(setValue, (byte) 1))).append(" ")
							.append(Strings.linkWord1).append(" ").append(setName).append(" ")
							.append(Strings.linkWord2).append(" ")
							.append(MainItem.formatValue(setCount, (byte) 10)).toString();
			final String[] wrapped = Fonts.TextRenderer.wrap(setText, maxWidth);

			for (int line = 0; line < wrapped.length; ++line) {
				this.addLine(wrapped[line], (byte) 0);
			}
		}

		// Needs a positive id-64 value; an id-65 entry alone prints nothing.
		if (extraCount > 0) {
			final String extraText = new StringBuffer(
					String.valueOf(MainItem.formatValue(extraValue, (byte) 1))).append(" ")
							.append(Strings.phraseWord).append(" ")
							.append(MainItem.formatValue(extraCount, (byte) 1)).toString();
			final String[] wrapped = Fonts.TextRenderer.wrap(extraText, maxWidth);

			for (int line = 0; line < wrapped.length; ++line) {
				this.addLine(wrapped[line], (byte) 0);
			}
		}
	}

	/**
	 * Any exception from Resources.load is printed and becomes a null return, so callers check for
	 * null.
	 */
	public static IconRef loadIcon(final short iconId) {
		IconRef icon = null;

		try {
			icon = Resources.load(iconId, Resources.source, (short) 4000);
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return icon;
	}

	public final ObjectList getSkills() {
		final ObjectList skills = new ObjectList();

		// Only types 1, 2 and 4 with a non-negative upgrade get the add-points and hotkey entries.
		if (this.quantity >= 0 && (this.type == 1 || this.type == 2 || this.type == 4)) {
			skills.add(SkillMenu2.okButton);
			skills.add(SkillMenu2.slotButton);
		}

		return skills;
	}

	/**
	 * Draws the icon, or, when the icon or its image is missing, a placeholder frame chosen by
	 * GameState.tick modulo frameCount, so the placeholder animates. The upgrade badge appears
	 * only when quantity exceeds the game's upgradeCap.
	 */
	public final void drawIcon(final GfxContext gfxContext, final int inX, final int inY) {

		final IconRef icon;
		if ((icon = loadIcon(this.itemId)) != null && icon.image != null) {
			gfxContext.drawImage(icon.image, inX, inY, 3);

			if (this.quantity > GameScreen2.game.upgradeCap) {
				gfxContext.drawRegion(Widget.upgradeIcon, 0, 0, 20, 20,
						0, inX, inY, 3);
			}
		} else {
			Widget.placeholderIcons.drawFrame(GameState.tick %
					Widget.placeholderIcons.frameCount, inX, inY, 0, 3, gfxContext);
		}

		// bonus selects overlay frame bonus - 1, so bonus 3 draws frame 2; values past the last
		// frame draw nothing.
		if (this.bonus > 0 && this.bonus - 1 < Widget.overlayIcons.frameCount) {
			Widget.overlayIcons.drawFrame(this.bonus - 1, inX,
					inY, 0, 3, gfxContext);
		}

	}

	/**
	 * Same drawing as drawIcon for any icon id, but without the upgrade badge, since no quantity
	 * is at hand.
	 */
	public static final void drawIconById(final GfxContext gfxContext, final int inX, final int inY, final short inIconId,
			final byte inBonusAmount) {

		final IconRef icon;
		if ((icon = loadIcon(inIconId)) != null && icon.image != null) {
			gfxContext.drawImage(icon.image, inX, inY, 3);
		} else {
			Widget.placeholderIcons.drawFrame(GameState.tick %
					Widget.placeholderIcons.frameCount, inX, inY, 0, 3, gfxContext);
		}

		if (inBonusAmount > 0
				&& inBonusAmount - 1 < Widget.overlayIcons.frameCount) {
			Widget.overlayIcons.drawFrame(inBonusAmount - 1, inX,
					inY, 0, 3, gfxContext);
		}

	}

	/**
	 * Compares templateId, not the id field, and returns the first match. No match, an empty list
	 * or any exception while reading the list, such as a ClassCastException from a non-EquipItem
	 * entry, gives null.
	 */
	public static EquipItem findById(final int id) {

		try {
			for (int i = 0; i < Player.skillList.size(); ++i) {
				final EquipItem item;
				if ((item = (EquipItem) Player.skillList.get(i)).templateId == id) {
					return item;
				}
			}

			return null;
		} catch (final Exception e) {
			return null;
		}
	}

	public final String getTypeName() {
		switch (this.type) {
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
		}

		return "";
	}

	/**
	 * maxStack stays 0 after this until cinitclone runs again.
	 */
	public static void clears() {
		maxStack = 0;
		loader = null;
	}
}
