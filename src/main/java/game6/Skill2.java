/*
 * Holds one skill as an Item subclass: the constructor fills identity, cost and display fields,
 * and setStats() later adds combat values and the grade. buildDescription() turns these plus the
 * attribute list into wrapped info lines, folding a few attribute types into combined condition
 * and chance sentences. Static helpers load icons from the icon archive, draw them with a loading
 * placeholder, and find a skill by id in Player.skillList. clears() and cinitclone() reset the
 * shared static state.
 */
package game6;

public final class Skill2 extends Item {

	/** Skill type */
	public byte type;

	/**
	 * Index into Strings.subtypeNames when type is 2; only the constructor sets it.
	 */
	public byte grade3;

	public byte rank3;

	public short cost2;

	public short skillLevel;

	public byte state = 0;

	public byte hitCount;

	public short mpCost;

	public short duration;

	/** Interval between hits */
	private short interval;

	public short delay;

	/**
	 * Set back to 25 by cinitclone() and to 0 by clears().
	 */
	public static byte defaultLimit = 25;

	/** Time to cast skill */
	public int castTime;

	/** Skill damage */
	private int damage = 0;

	/** Skill attributes */
	public ObjectList attributes = new ObjectList("Skill_Info.vecAtt");

	/**
	 * Only non-null while a constructor runs.
	 */
	private static ScriptPlayer loader;

	static {
		Static.regClass(58);
		cinitclone();
	}

	public static void cinitclone() {
		Skill2.defaultLimit = 25;
	}

	/**
	 * Sorting treats type 4 like type 1, because sortOrder copies type with 4 mapped to 1. A name
	 * wider than 120 px widens maxWidth to its width plus 8, so 130 px gives 138.
	 */
	public Skill2(short slot, short id, short iconIndex, byte type, byte grade3, String name,
			short cost2, short manaCost, short enhanceLook)
	{
		this.skillLevel = slot;
		this.itemId = id;
		this.iconIndex = iconIndex;
		this.type = type;
		this.grade3 = grade3;
		this.baseName = name;
		this.mpCost = manaCost;
		this.cost2 = cost2;

		this.grade = 0;
		// decide order for sorting
		this.sortOrder = this.type;
		if (sortOrder == 4) {
			sortOrder = 1;
		}

		// check length
		int length;
		if ((length = Fonts.TextRenderer.stringWidth(name)) > 120) {
			this.maxWidth = length + 8;
		}

		if (this.grade > 0) {
			if (this.grade == 20)
				displayName = name + " + " + Strings.maxGradeText;
			else displayName = name + " +" + this.enhanceLevel;
		} else displayName = name;

		// A temporary ScriptPlayer looks up the script mapped from cost2 and is released at once,
		// so the static field is empty between constructions.
		loader = new ScriptPlayer();
		loader.findScript(loader.mapOpcode(this.cost2));
		loader = null;
	}

	/**
	 * @param hitCount attack hit count
	 * @param interval delay between hits
	 * @param damage skill damage
	 */
	public final void setStats(byte hitCount, short interval, int damage, short duration,
							  int castTime, byte magicType, String description, byte grade3, short delay, byte rank3)
	{
		this.hitCount = hitCount;
		this.interval = interval;
		this.damage = damage;
		this.duration = duration;
		this.castTime = castTime;
		this.description = description;
		// The grade3 argument goes into grade, which getTargets() and drawIcon() read; the grade3
		// field keeps the constructor's value.
		this.grade = grade3;
		this.delay = delay;
		this.rank3 = rank3;
	}

	/**
	 * Rebuilds infoLines from scratch for the given wrap width: the description, the bonus line,
	 * type lines for type 2, stats for every type except 3 and 6, template lines for ordinary
	 * attributes, then the condition and chance sentences.
	 */
	public final void buildDescription(int width) {
		this.infoLines.clear();

		final String[] lines = Fonts.TextRenderer.wrap(description, width);

		for (int i = 0; i < lines.length; i++)
			addLine(lines[i], (byte) 0);

		// Style 5 marks the bonus line; tag 3 with category 10 gives the bonus prefix followed by
		// "3 + 10%".
		if (this.tag > 0 || this.category > 0) {
			addLine(new StringBuffer(String.valueOf(Strings.bonusPrefix)).append(this.tag).append(
					" + ").append(this.category).append("%").toString(), (byte) 5);
		}

		if (this.type == 2) {
			addLine(new StringBuffer(String.valueOf(Strings.typeLabel)).append(": ").append(
					Strings.typeNames[this.type]).toString(), (byte) 0);
			addLine(new StringBuffer(String.valueOf(Strings.subtypeLabel)).append(": ").append(
					Strings.subtypeNames[this.grade3]).toString(), (byte) 0);
		}

		if (this.type != 3 && this.type != 6) {
			if (this.type != 2) addLine(new StringBuffer(String.valueOf(Strings.damageLabel)).append(": ").append(
					this.damage).toString(), (byte) 0);

			addLine(new StringBuffer(String.valueOf(Strings.durationLabel)).append(": ")
					.append(this.duration).toString(), (byte) 0);

			addLine(new StringBuffer(String.valueOf(Strings.hitCountLabel)).append(": ").append(
					this.hitCount).toString(), (byte) 0);
			// The interval is only listed when the skill hits more than once.
			if (hitCount > 1) {
				addLine(new StringBuffer(String.valueOf(Strings.intervalLabel)).append(": ")
						.append(this.interval).toString(), (byte) 0);
			}
			addLine(new StringBuffer(String.valueOf(Strings.castTimeLabel)).append(": ").append(
					Item.formatSeconds(this.castTime)).toString(), (byte) 0);
		}

		// collect attributes
		int critRateBonus = 0;
		int conditionIndex = 0;
		int conditionValue = 0;
		int bonusRate = 0;
		int bonusMin = 0;

		for (int i = 0; i < attributes.size(); i++) {
			final SlotEntry entry = (SlotEntry) attributes.get(i);

			// Types 28 to 31 and 64 to 65 are collected instead of printed as template lines; type
			// 31 falls in the range but matches no branch, so it adds no line.
			if (entry.type < 28 || entry.type >= 32) {
				if (entry.type >= 64 && entry.type <= 65) {
					if (entry.type == 64) {
						bonusMin = entry.value;
					} else if (entry.type == 65) {
						bonusRate = entry.value;
					}
				} else {
					addTemplateLine(entry.type, entry.value, entry.param);
				}
			} else if (entry.type == 28)
				conditionIndex = entry.value;
			else if (entry.type == 29)
				conditionValue = entry.value;
			else if (entry.type == 30) critRateBonus = entry.value;
		}

		// print conditional bonus
		String condition;
		String buff;

		// The condition sentence needs a positive type 30 value, and an index outside
		// conditionNames prints the word "null". With 28=2, 29=10 and 30=5 it joins
		// formatValue(10, 1), the link text, conditionNames[2], the effect text and formatValue(5,
		// 10).
		if (critRateBonus > 0) {
			condition = "null";
			if (conditionIndex >= 0 && conditionIndex < Strings.conditionNames.length)
				condition = Strings.conditionNames[conditionIndex];

			buff = new StringBuffer(String.valueOf(Item.formatValue(conditionValue, (byte) 1))).append(
					" ").append(Strings.conditionLinkText).append(" ").append(condition).append(
					" ").append(Strings.effectLinkText).append(" ").append(
					formatValue(critRateBonus, (byte) 10)).toString();

			final String[] wrapped = Fonts.TextRenderer.wrap(buff, width);

			for (int i = 0; i < wrapped.length; i++) {
				addLine(wrapped[i], (byte) 0);
			}
		}

		// print chance bonus
		if (bonusMin > 0) {
			// Printed only for a positive type 64 value; a type 65 value alone adds nothing.
			condition = new StringBuffer(String.valueOf(Item.formatValue(bonusRate,
					(byte) 1))).append(" ").append(Strings.chanceLinkText).append(" ").append(
					formatValue(bonusMin, (byte) 1)).toString();

			final String[] wrapped = Fonts.TextRenderer.wrap(condition, width);
			for (int i = 0; i < wrapped.length; i++) {
				addLine(wrapped[i], (byte) 0);
			}
		}
	}

	/**
	 * Any exception from the loader is printed and null is returned, which both draw helpers
	 * handle like an icon that is not loaded yet.
	 */
	public static Frame loadIcon(final short imgIndex) {
		Frame img = null;
		try {
			img = Resources.loadFrame(imgIndex, Resources.iconArchive, (short) 4000);

		} catch (final Exception e) {
			e.printStackTrace();
		}
		return img;
	}

	public final ObjectList getTargets() {
		final ObjectList targets = new ObjectList();

		// A negative grade yields an empty list; otherwise types 1, 2 and 4 get the skill menu
		// panel as their single target.
		if (this.grade < 0)
			return targets;

		if (this.type == 1 || this.type == 2 || this.type == 4) {
			targets.add(SkillMenu.panel);
		}
		return targets;
	}

	/**
	 * Until the frame has an image, the loading sprite is shown, cycling with Game.tick; a loaded
	 * icon whose grade exceeds the game's gradeLimit gets a 20x20 highlight on top.
	 */
	public final void drawIcon(final PaintContext g, final int x, final int y) {
		Frame bottomIcon = null;

		// check if the icon is loaded
		if ((bottomIcon = loadIcon(this.iconIndex)) != null && bottomIcon.image != null) {
			g.drawImage(bottomIcon.image, x, y, 3);

			if (this.grade > GameScreen.gameData.gradeLimit)
				g.drawRegion(BaseScreen.highlightImage, 0, 0, 20, 20, 0, x, y, 3);
		} else {
			// placeholder animation
			BaseScreen.loadingSprite.drawFrame(Game.tick
					% BaseScreen.loadingSprite.frameCount, x, y, 0, 3, g);
		}
		// Tag n draws tag frame n - 1, and is skipped when n is 0 or beyond the sprite's frame
		// count.
		if (this.tag > 0 && this.tag - 1 < BaseScreen.tagSprite.frameCount)
			BaseScreen.tagSprite.drawFrame(this.tag - 1,
					x, y, 0, 3, g);
	}

	/**
	 * Same drawing as drawIcon for any image index, without the grade highlight; floorIndex
	 * chooses the tag frame.
	 */
	public static void drawIconById(final PaintContext g, int x, int y,
			final short imgIndex, final byte floorIndex) {
		Frame bottomIcon = null;

		// check if the icon is loaded
		if ((bottomIcon = loadIcon(imgIndex)) != null && bottomIcon.image != null) {
			g.drawImage(bottomIcon.image, x, y, 3);
		} else {
			// placeholder animation
			BaseScreen.loadingSprite.drawFrame(Game.tick
					% BaseScreen.loadingSprite.frameCount, x, y, 0, 3, g);
		}
		if (floorIndex > 0 && floorIndex - 1 < BaseScreen.tagSprite.frameCount)
			BaseScreen.tagSprite.drawFrame(floorIndex - 1,
					x, y, 0, 3, g);
	}

	/**
	 * Linear search returning the first skill with that itemId. Any exception during the scan,
	 * such as an entry failing the cast, is swallowed and gives null.
	 */
	public static Skill2 findById(final short skillId) {
		try {
			Skill2 s;
			for (int i = 0; i < Player.skillList.size(); i++) {
				s = (Skill2) Player.skillList.get(i);
				if (s.itemId == skillId)
					return s;
			}
		} catch (final Exception e) { }
		return null;
	}

	public final String getTypeName() {
		switch (type) {
		case 1:
			return Strings.attackTypeName;
		case 2:
			return Strings.passiveBuffTypeName;
		case 3:
			return Strings.activeBuffTypeName;
		case 4:
			return Strings.comboTypeName;
		case 6:
			return Strings.passiveActiveTypeName;
		// Types without a case, such as 0 or 5, return an empty string.
		default:
			return "";
		}
	}

	public static void clears() {
		defaultLimit = 0;
		loader = null;
	}
}
