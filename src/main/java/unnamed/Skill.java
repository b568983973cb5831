/*
 * Holds a skill as an Item. The constructor copies identity fields and derives quality and line
 * width, setValues fills in the numbers, and buildDescription turns them and the vecAtt attribute
 * slots into wrapped text lines. Icons come from the item-icon loader, with an animated loading
 * sprite as fallback and a plus badge on top. Static helpers draw an icon by id and look a skill
 * up in SkillBook.skills, while clears and cinitclone reset the static state.
 */
package unnamed;

public final class Skill extends Item {
	
	public byte kind3;
	
	public byte grade;
	
	public byte rank4;
	
	public short iconId;
	
	public short id;
	
	public byte flag = 0;
	
	public byte level;

	public short extra2;

	public short minValue;

	private short maxValue;

	public short cost;

	/**
	 * Reset to 25 by cinitclone and to 0 by clears.
	 */
	public static byte maxCount = 25;

	public int	power;
	
	private int duration3;
	
	/**
	 * Attribute slots that buildDescription turns into text.
	 */
	public ObjectList vecAtt;

	static
	{
		Static.regClass(58);
		cinitclone();
	}

	public static void cinitclone()
	{
		maxCount = 25;
	}

	private static CommandCursor cache;

	public Skill(short itemId, short kind, short index, byte kind3, byte grade, String name, short iconId, short extra2, short cost)
	{
		duration3 = 0;
		vecAtt = new ObjectList("Skill_Info.vecAtt");
		id = itemId;
		super.kind = kind;
		super.index = index;
		this.kind3 = kind3;
		this.grade = grade;
		super.name = name;
		this.extra2 = extra2;
		this.iconId = iconId;
		super.flagG = 0;
		// quality copies kind3, except that kind 4 maps to quality 1.
		super.quality = this.kind3;
		if(super.quality == 4)
			super.quality = 1;
		int i;
		// Names wider than 120 pixels widen lineWidth to the name's width plus 8.
		if((i = Fonts.TextRenderer.stringWidth(name)) > 120)
			super.lineWidth = i + 8;
		if(super.flagG > 0)
		{
			if(super.flagG == 20)
				super.displayName = (new StringBuffer(String.valueOf(name))).append(" + ").append(Strings.maxPlusSuffix).toString();
			else
				super.displayName = (new StringBuffer(String.valueOf(name))).append(" +").append(super.plus).toString();
		} else
		{
			super.displayName = name;
		}
		// The static cache holds the cursor only while its sequence is looked up, then is
		// released.
		CommandCursor.getSequence((cache = new CommandCursor()).mapOpcode(iconId));
		cache = null;
	}

	/**
	 * Fills the stats shown by buildDescription; the flagG set here replaces the 0 from the
	 * constructor and is what getTags and drawIcon compare.
	 */
	public final void setValues(byte level, short maxValue, int duration, short minValue, int power, byte flag, String description, byte flagG, short cost, byte rank4)
	{
		this.level = level;
		this.maxValue = maxValue;
		duration3 = duration;
		this.minValue = minValue;
		this.power = power;
		super.description = description;
		super.flagG = flagG;
		this.cost = cost;
		this.rank4 = rank4;
	}

	/**
	 * Clears the log first, so repeated calls don't stack lines; width is the wrap width for the
	 * text renderer.
	 */
	public final void buildDescription(int width)
	{
		super.log.clear();
		String as[] = Fonts.TextRenderer.wrap(super.description, width);
		for(int i = 0; i < as.length; i++)
			addLine(as[i], (byte)0);

		// The bonus line uses style 5; every other line uses style 0.
		if(super.attrA > 0 || super.rarity > 0)
			addLine((new StringBuffer(String.valueOf(Strings.bonusPrefix))).append(super.attrA).append(" + ").append(super.rarity).append("%").toString(), (byte)5);
		if(kind3 == 2)
		{
			addLine((new StringBuffer(String.valueOf(Strings.kindLabel))).append(": ").append(Strings.kindNames[kind3]).toString(), (byte)0);
			addLine((new StringBuffer(String.valueOf(Strings.gradeLabel))).append(": ").append(Strings.gradeNames[grade]).toString(), (byte)0);
		}
		// Kinds 3 and 6 get no stat block; kind 2 gets it without duration, and maxValue appears
		// only above level 1.
		if(kind3 != 3 && kind3 != 6)
		{
			if(kind3 != 2)
				addLine((new StringBuffer(String.valueOf(Strings.durationLabel))).append(": ").append(duration3).toString(), (byte)0);
			addLine((new StringBuffer(String.valueOf(Strings.minValueLabel))).append(": ").append(minValue).toString(), (byte)0);
			addLine((new StringBuffer(String.valueOf(Strings.levelLabel))).append(": ").append(level).toString(), (byte)0);
			if(level > 1)
				addLine((new StringBuffer(String.valueOf(Strings.maxValueLabel))).append(": ").append(maxValue).toString(), (byte)0);
			addLine((new StringBuffer(String.valueOf(Strings.powerLabel))).append(": ").append(Item.formatTime(power)).toString(), (byte)0);
		}
		int s = 0;
		int word1 = 0;
		int word2 = 0;
		int word3 = 0;
		int word4 = 0;
		// Types 28–30 and 64–65 are collected for combined lines; other types below 28 or from 32
		// up are written at once. Type 31 matches no case and adds nothing. If a type repeats, its
		// last value wins.
		for(int j = 0; j < vecAtt.size(); j++)
		{
			ItemSlot2 attSlot;
			if((attSlot = (ItemSlot2)vecAtt.get(j)).type < 28 || attSlot.type >= 32)
			{
				if(attSlot.type >= 64 && attSlot.type <= 65)
				{
					if(attSlot.type == 64)
						word1 = attSlot.value;
					else
					if(attSlot.type == 65)
						word2 = attSlot.value;
				} else
				{
					addAttributeLine(attSlot.type, attSlot.value, attSlot.param);
				}
				continue;
			}
			if(attSlot.type == 28)
				word3 = attSlot.value;
			else
			if(attSlot.type == 29)
				s = attSlot.value;
			else
			if(attSlot.type == 30)
				word4 = attSlot.value;
		}

		// The combined line needs a positive type-30 value; a type-28 value outside attributeNames
		// prints the literal text null.
		if(word4 > 0)
		{
			String s1 = "null";
			if(word3 >= 0 && word3 < Strings.attributeNames.length)
				s1 = Strings.attributeNames[word3];
			String s2 = (new StringBuffer(String.valueOf(Item.formatValue(s, (byte)1)))).append(" ").append(Strings.attributeJoinText).append(" ").append(s1).append(" ").append(Strings.attributeValueText).append(" ").append(Item.formatValue(word4, (byte)10)).toString();
			String as1[] = Fonts.TextRenderer.wrap(s2, width);
			for(int k = 0; k < as1.length; k++)
				addLine(as1[k], (byte)0);

		}
		// The range line needs a positive type-64 value, and the type-65 value comes first: types
		// 65=5 and 64=10 give formatValue(5), the join text, then formatValue(10).
		if(word1 > 0)
		{
			String s3 = (new StringBuffer(String.valueOf(Item.formatValue(word2, (byte)1)))).append(" ").append(Strings.rangeJoinText).append(" ").append(Item.formatValue(word1, (byte)1)).toString();
			String as2[] = Fonts.TextRenderer.wrap(s3, width);
			for(int l = 0; l < as2.length; l++)
				addLine(as2[l], (byte)0);

		}
	}

	/**
	 * A load failure is printed and returns null, which the draw methods treat like an image not
	 * yet loaded.
	 */
	public static ImageRef loadItemInfo(short index)
	{
		ImageRef imageRef = null;
		try
		{
			imageRef = ImageLoader.load(index, ImageLoader.itemIcons, (short)4000);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return imageRef;
	}

	public final ObjectList getTags()
	{
		ObjectList objectList = new ObjectList();
		// The use action is offered only for kinds 1, 2 and 4 with a non-negative flagG.
		if(super.flagG >= 0 && (kind3 == 1 || kind3 == 2 || kind3 == 4))
			objectList.add(SkillMenu.useAction);
		return objectList;
	}

	public final void drawIcon(ScreenGraphics c, int x, int y)
	{
		Object obj = null;
		ImageRef imageRef;
		if((imageRef = loadItemInfo(index)) != null && imageRef.image != null)
		{
			c.drawImage(imageRef.image, x, y, 3);
			// A lock overlay marks skills whose flagG exceeds the player's level.
			if(super.flagG > GameWorldScreen.player.level)
				c.drawRegion(BaseHandler.lockIcon, 0, 0, 20, 20, 0, x, y, 3);
		} else
		{
			// Until the icon loads, the loading sprite animates by frame counter.
			BaseHandler.loadingSprite.drawFrame(Game.frameCounter % BaseHandler.loadingSprite.frameCount, x, y, 0, 3, c);
		}
		// attrA value n selects plus-badge frame n-1, drawn only when that frame exists.
		if(super.attrA > 0 && super.attrA - 1 < BaseHandler.plusSprite.frameCount)
			BaseHandler.plusSprite.drawFrame(super.attrA - 1, x, y, 0, 3, c);
	}

	/**
	 * Works like drawIcon for a bare id, without the lock check; flag picks the badge frame.
	 */
	public static void drawIconById(ScreenGraphics c, int x, int y, short id, byte flag)
	{
		Object obj = null;
		ImageRef imageRef;
		if((imageRef = loadItemInfo(id)) != null && imageRef.image != null)
			c.drawImage(imageRef.image, x, y, 3);
		else
			BaseHandler.loadingSprite.drawFrame(Game.frameCounter % BaseHandler.loadingSprite.frameCount, x, y, 0, 3, c);
		if(flag > 0 && flag - 1 < BaseHandler.plusSprite.frameCount)
			BaseHandler.plusSprite.drawFrame(flag - 1, x, y, 0, 3, c);
	}

	/**
	 * Kind 5 and any unlisted kind give an empty string.
	 */
	public final String getTypeName()
	{
		switch(kind3)
		{
		case 1: // '\001'
			return Strings.kind1Name;

		case 2: // '\002'
			return Strings.kind2Name;

		case 3: // '\003'
			return Strings.kind3Name;

		case 4: // '\004'
			return Strings.kind4Name;

		case 6: // '\006'
			return Strings.kind6Name;
		}
		return "";
	}

	public static void clears()
	{
		maxCount = 0;
		cache = null;
	}

	/**
	 * Returns the first entry in SkillBook.skills whose inherited kind equals the argument,
	 * comparing kind rather than id. No match, or any exception during the scan, gives null.
	 */
	public static Skill findById(short id)
	{
		try
		{
			for(int i = 0; i < SkillBook.skills.size(); i++)
			{
				Skill skill;
				if((skill = (Skill)SkillBook.skills.get(i)).kind == id)
					return skill;
			}

		}
		catch(Exception _ex) { }
	
		return null;
	}
}
