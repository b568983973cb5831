/*
 * Item holds an inventory item's identifiers, stats and a list of tooltip rows (infos), draws its
 * icon with badges and overlays, and offers static helpers to format stat values, load the stat
 * template table, sort items and compare an item with the player's owned one. Tooltip rows are
 * appended through addEntry, addLine and related methods, each of which recomputes the panel size
 * through updatePanelSize. The formatting and diff helpers index the static templates table, so
 * they rely on loadTemplates having filled it. Icon drawing picks an image by type in findIcon,
 * then drawImageOrAnim builds an optional frame strip once per item, then drawOverlays adds
 * element, socket, plus level and gem marks. Static caches, renderers and the upgrade table are
 * created by cinitclone and released by clears.
 */
package d;

import java.io.DataInputStream;

public class Item {

	/**
	 * Stat templates indexed by stat id; each gives a label, a value format and a default row
	 * style, and the whole array is replaced at once by loadTemplates.
	 */
	public static SkillEffect2[] templates;
	public boolean hidden = false;
	public String description;
	public String tooltip;
	public boolean equipped = false;
	public boolean silent = false;
	public boolean enabled = true;
	/**
	 * Tooltip panel size: height is recomputed on every row change, while width only ever grows in
	 * addEntry.
	 */
	public int panelHeight = 40;
	public int panelWidth = 140;
	public static ImageLoader spriteSheet;
	/**
	 * Frame strip built at most once by drawImageOrAnim; animReady turns true once an image has
	 * been seen, even if no strip was built, so the size check does not repeat.
	 */
	private TileStrip animation = null;
	private boolean animReady = false;
	private static DigitRenderer numberRenderer;
	public static DigitRenderer badgeRenderer;
	private static DigitRenderer plusRenderer;
	public Marquee slotState;
	/**
	 * Gem ids drawn as small corner marks by drawOverlays.
	 */
	public short[] gemIds;
	public short durability;
	public short cooldownTime;
	public short[] partIds;
	public byte frameIndex;
	public static short[] cacheIds;
	public static short[] cacheTypes;
	/**
	 * How many pixels the tooltip panel exceeds the usable screen height; 0 when it fits.
	 */
	public int scrollOffset;
	/**
	 * Tick at which frameStep last advanced.
	 */
	private int lastTick;
	private int frameStep;
	/**
	 * Percentage bonus per plus level, indexed 0 to 16; scaleUpgradeValue uses it to move values
	 * between levels.
	 */
	private static int[] upgradeTable;
	public int baseValue;
	public byte socketed;
	public byte grade;
	public byte quality;
	public byte element;
	public byte type;
	public short attackBonus;
	public short defenseBonus;
	public byte linkedId;
	public byte tier;
	public int value;
	public int amount;
	public byte rarity;
	public byte plusLevel;
	public byte category;
	public short count;
	public byte marked;
	public short itemId;
	public byte subType;
	public String name;
	public String displayName;
	public int rank;
	public short level;

	public short luk;
	public short mp;
	public short spd;
	public short def;
	public short atk;
	public short hp;
	public byte ownerId;
	
	public byte state;
	public int timer;
	public byte ownerType;
	
	public int score;
	public byte sortKey;
	public byte displayMode; // 1 shows only the last digit of the plus level
	public byte extraRow;
	public byte locked;
	public short maxCount;
	public ObjectList infos;
	
	static {
		Static.regClass(54);
		// Runs at class load; it can be called again after clears to recreate the caches,
		// renderers and upgrade table, but it does not restore templates.
		cinitclone();
	}
	
	public static void cinitclone()
	{
		imageCache = new Codec();
		textCache = new Codec();
		descCache = new Codec();
		nameCache = new Codec();
		numberRenderer = new DigitRenderer();
		badgeRenderer = new DigitRenderer();
		plusRenderer = new DigitRenderer();
		// Level 4 gives a 45 percent bonus; levels 10 through 16 all give 150, and indexes beyond
		// 16 throw.
		Item.upgradeTable = new int[] { 0, 10, 20, 30, 45, 60, 75, 90, 110, 130, 150, 150, 150, 150, 150, 150, 150 };
	}
	
	{ // initialization block
	    // Runs before every constructor body, so these are the defaults any constructor can
	    // override; element -1 keeps the element icon out of drawOverlays, which only draws 0 to
	    // 2.
	    frameStep = 0;
	    scrollOffset = 0;
	    lastTick = 0;
	    slotState = new Marquee();
	    value = 1;
	    count = 1;
	    maxCount = 0;
	    sortKey = 0;
	    infos = new ObjectList("MainItem.vecInfo");
	    level = -1;
	    displayName = "";
	    element = -1;
	  } // end of initialization block
	
	
	/**
	 * Keeps slotState in step with rank; assigning the field directly would skip that.
	 */
	public void setRank(int rank) {
		this.rank = rank;
		this.slotState.setValue(rank);
	}

	public Item() {
	}
	
	/**
	 * Parameter order is type, level, itemId, unlike the five- and six-argument constructors;
	 * count is reset from the default 1 to 0.
	 */
	public Item(byte type, short level, short itemId) {
		this.type = type;
		this.level = level;
		this.itemId = itemId;
		this.count = 0;
	}
	
	public Item(byte type, short itemId, short level, String name, byte tier) {
		this.type = type;
		this.itemId = itemId;
		this.level = level;
		this.name = name;
		this.tier = tier;
	}
	
	public Item(byte type, short itemId, short level, short count, byte frameIndex, byte plusLevel) {
		this.type = type;
		this.itemId = itemId;
		this.level = level;
		this.count = count;
		this.frameIndex = frameIndex;
		this.plusLevel = plusLevel;
		// This constructor never sets name, so with plusLevel 3 displayName becomes "+3", and with
		// plusLevel 0 it takes name's current value.
		if (this.plusLevel > 0) {
			this.displayName = (name == null ? "" : name + " ") + "+" + this.plusLevel;
			return;
		}
		this.displayName = name;
	}
	
	/**
	 * Same order as the three-argument constructor, with value taken from param instead of the
	 * default 1.
	 */
	public Item(byte type, short level, short itemId, int param) {
		this.type = type;
		this.level = level;
		this.itemId = itemId;
		value = param;
		this.count = 0;
	}

	public final void addWrappedText(String text) {
		// Empty text adds no rows at all, not even the count row.
		if (text.length() == 0) {
			return;
		}
		String[] lines = Font.wrapper.wrap(text, panelWidth);
		for (int i = 0; i < lines.length; i++) {
			this.addLine(lines[i], (byte)0);
		}
		// The count row is added unless the item is silent with a count of 1 or less; a silent
		// item with count 3 still shows it.
		if (!silent || count > 1) {
			 addLine(Strings.countLabel + ": " + count, (byte)0);
		}
	}

	/**
	 * Rescales value from plus level bonus to targetLevel before formatting: value 145, bonus 4
	 * (45 percent), target 0 gives 145*100/145 = 100, printed "100" under format 0.
	 */
	public static String formatStatLine(short id, int value, int targetLevel, int bonus) {
		String s = templates[id].label + " ";
		value = scaleUpgradeValue(value, bonus, targetLevel);
		return s + formatValue(value, templates[id].format);
	}

	public final void addEntry(short id, int value, byte renderType) {
		int i = 0;
		String s = templates[id].label + " ";
		s = s + formatValue(value, templates[id].format);
		// Widens the panel to fit the row: text width plus 4, plus 12 for a socket mark, 12 for an
		// owner, 16 for a plus level; it never shrinks.
		i = Font.textRenderer.width(s) + 4;
		if (socketed == 1) {
			i += 12;
		}
		if (ownerId >= 1) {
			i += 12;
		}
		if (plusLevel > 0) {
			i += 16;
		}
		if (i > panelWidth) {
			panelWidth = i;
		}
		byte b = templates[id].defaultStyle;
		// A renderType from 0 to 8 overrides the template's default style; any other value keeps
		// the default, while the raw renderType is still stored on the row.
		if (renderType >= 0 && renderType <= 8) {
			b = renderType;
		}
		this.infos.add(new ItemInfo(id, value, b, renderType));
		this.updatePanelSize();
	}

	public final void addLine(String text, byte style) {
		// Stat id -1 marks a text-only row, which buildUpgradeDiff skips because its index is
		// negative.
		this.infos.add(new ItemInfo((short) -1, 0, text, style, (byte) -1));
		this.updatePanelSize();
	}

	public void addStyledLine(String text, byte style1, byte style2) {
		this.infos.add(new ItemInfo((short) -1, 0, text, style1, style2));
		this.updatePanelSize();
	}

	public final void insertLine(String text, byte style) {
		// Same as addLine but puts the row first.
		infos.insert(new ItemInfo((short) -1, 0, text, style, (byte) -1), 0);
		updatePanelSize();
	}

	private void updatePanelSize() {
		// One line per row plus one; marked adds 22 and extraRow 1 adds 14.
		panelHeight = (infos.size() + 1) * GameState.lineHeight;
		if (marked > 0) {
			panelHeight += 22;
		}
		if (extraRow == 1) {
			panelHeight += 2 * 7;
		}
		// With screenHeight 320 and padding 20 the limit is 320 - 30 = 290, so a 300-pixel panel
		// gets scrollOffset 10.
		if (panelHeight > ActorBase.screenHeight - GameState.padding * 3 / 2) {
			scrollOffset = panelHeight - (ActorBase.screenHeight - GameState.padding * 3 / 2);
			return;
		}
		scrollOffset = 0;
	}

	public static String formatValue(int value, byte format) {
		String s = "";
		// Format 0 prints the integer as is; any format other than 0, 1, 2 and 10 yields an empty
		// string.
		if (format == 0) {
			s = s + value;
		} else if (format == 1) {
			// One implied decimal with a comma: 125 prints "12,5%"; like format 2, values from -9
			// to -1 lose their minus sign.
			s = s + value / 10 + "," + MathUtil.abs(value) % 10 + "%";
		} else if (format == 2) {
			// Two implied decimal places, the remainder zero-padded to two digits: 1205 prints
			// "12,05%". Values between -99 and -1 lose their minus sign.
			s = s + value / 100 + "," + (MathUtil.abs(value) % 100 < 10 ? "0" : "") + MathUtil.abs(value) % 100 + "%";
		} else if (format == 10) {
			// Tenths of a second: 35 prints "3,5s".
			s = s + value / 10 + "," + MathUtil.abs(value) % 10 + "s";
		}
		return s;
	}

	public final void drawFrame(ScreenGraphics g, int x, int y, int w) {
		// The sheet holds 32-pixel rows; the region is drawn only when it fits inside the sheet's
		// height, and w serves as both width and height.
		if (frameIndex * 32 + w <= ImageLoader.getHeight(spriteSheet.id)) {
			g.drawRegion(spriteSheet, 0, frameIndex * 32, w, w, 0, x, y, 3);
		}
	}

	public void draw(ScreenGraphics g, int x, int y, int index) {
		AnimFrames animFrames = null;
		// Goes through getIcon so subclasses can change the image; index is passed to drawOverlays
		// as the slot width with render mode 0.
		animFrames = getIcon();
		if (animFrames != null && animFrames.image != null) {
			drawImageOrAnim(g, animFrames, x, y);
		} else {
			// Without an image, the empty icon animates by the global tick.
			Widget.emptyIcon.draw(GameState.tick % Widget.emptyIcon.frameCount, x, y, 0, 3, g);
		}
		drawOverlays(g, x, y, index, 0);
	}

	private void drawLevelBadge(ScreenGraphics g, int x, int y, short level) {
		Font font;
		// A maxCount above 0 shows "count/maxCount", in the warning font while count is below it;
		// otherwise the level is shown only when above 1.
		if (maxCount > 0) {
			g.drawImage(Widget.badgeIcon, x + ActorBase.tileSize / 2 - 11,
					y + ActorBase.tileSize / 2 - 6, 3);
			font = Font.normalFont;
			if (maxCount > count) {
				font = Font.warnFont;
			}
			font.drawText(g, new StringBuffer().append(count).append("/").append(maxCount).toString(),
					x + ActorBase.tileSize / 2 - 11, y + ActorBase.tileSize / 2 - 9 - 2, 2);
		} else if (level > 1) {
			g.drawImage(Widget.badgeIcon, x + ActorBase.tileSize / 2 - 11,
					y + ActorBase.tileSize / 2 - 6, 3);
			Font.normalFont.drawText(g, new StringBuffer().append(level).toString(), x + ActorBase.tileSize / 2 - 11,
					y + ActorBase.tileSize / 2 - 9 - 2, 2);
		}
	}

	public final void drawCountBadge(ScreenGraphics g, int x, int y, int bgColor) {
		// Passes count into the level slot, so the count is shown when no maxCount is set and it
		// exceeds 1.
		drawLevelBadge(g, x, y, count);
	}

	public final void drawSlot(ScreenGraphics g, int x, int y, int w, int h) {
		AnimFrames animFrames = null;
		animFrames = getIcon();
		if (animFrames != null && animFrames.image != null) {
			drawImageOrAnim(g, animFrames, x, y);
		} else {
			Widget.emptyIcon.draw(GameState.tick % Widget.emptyIcon.frameCount, x, y, 0, 3, g);
		}
		// Same as draw except render mode 1 for the plus level number.
		drawOverlays(g, x, y, w, 1);
	}

	public final void drawPlusLevel(ScreenGraphics g, int x, int y, int w, int h) {
		AnimFrames animFrames = null;
		animFrames = getIcon();
		if (animFrames != null && animFrames.image != null) {
			drawImageOrAnim(g, animFrames, x, y);
		} else {
			Widget.emptyIcon.draw(GameState.tick % Widget.emptyIcon.frameCount, x, y, 0, 3, g);
		}
		// Draws only the plus level, without element, socket or gem marks.
		if (plusLevel > 0) {
			plusRenderer.drawNumber(x, y, plusLevel, w - 4, g, 1, true);
		}
	}

	public final void drawOverlays(ScreenGraphics g, int x, int y, int w, int renderMode) {
		if (element > -1 && element <= 2) {
			Widget.elements.draw(element, x - w / 2 + 2, y + w / 2 - 9, 0, 0, g);
		}
		if (socketed == 1) {
			g.drawImage(Widget.dropIcon, x + w / 2 - 1 - 8, y - w / 2 + 2, 0);
		}
		if (this.plusLevel > 0) {
			int shownLevel = this.plusLevel;
			// With displayMode 1, plus level 12 shows as 2.
			if (displayMode == 1) {
				shownLevel = this.plusLevel % 10;
			}
			numberRenderer.drawNumber(x, y, shownLevel, w - 4, g, renderMode, true);
		}
		if (this.gemIds != null) {
			for (int j = 0; j < this.gemIds.length; j++) {
				// Default gem frame group: id 56 gives (56 - 44) / 6 = 2.
				int i = (this.gemIds[j] - 44) / 6;
				if (this.gemIds[j] >= 324 && this.gemIds[j] <= 326) {
					// Ids 324 to 326 cycle through groups 0 to 5, moving every 5 ticks.
					i = GameState.tick / 5 % 6;
				} else if (this.gemIds[j] >= 241 && this.gemIds[j] <= 270) {
					// Ids 241 to 270 map five per group: 253 gives (253 - 241) / 5 = 2.
					i = (this.gemIds[j] - 241) / 5;
				} else if ((this.gemIds[j] >= 368 && this.gemIds[j] <= 373)
						|| (this.gemIds[j] >= 362 && this.gemIds[j] <= 367)) {
					i = 6;
				}
				// gems alternate between the top-left and bottom-right corners
				int tmpX = x - w / 2 + 5 + j / 2 * 9;
				int tmpY = y - w / 2 + 5;
				// Later gems step inward 9 pixels per pair: j 2 sits 9 right of j 0, and j 3 sits
				// 9 left of j 1.
				if (j % 2 == 1) {
					tmpX = x + w / 2 - 5 - j / 2 * 9;
					tmpY = y + w / 2 - 5;
				}
				// The range check uses Widget.gems' frame count even for gems drawn from gems8.
				if (i < 0 || i >= Widget.gems.frameCount) {
					continue;
				}
				if ((this.gemIds[j] >= 241 && this.gemIds[j] <= 270)
						|| (this.gemIds[j] >= 368 && this.gemIds[j] <= 373)) {
					// Each group has two frames that alternate every 5 ticks.
					Widget.gems8.draw((i << 1) + GameState.tick / 5 % 2, tmpX, tmpY, 0, 3, g);
				} else {
					Widget.gems.draw((i << 1) + GameState.tick / 5 % 2, tmpX, tmpY, 0, 3, g);
				}
			}
		}
	}

	public final AnimFrames findIcon() {
		AnimFrames animFrames = null;
		// The type picks the sheet and a numeric argument, and level is the key passed in; the
		// types are distinct, so at most one branch runs, and any other type gives null, which
		// callers draw as the empty icon.
		if (type == 3) {
			animFrames = ImageCache.loadFrames(level, ImageCache.sheetA, (short) 3000);
		}
		if (type == 7) {
			animFrames = ImageCache.loadFrames(level, ImageCache.sheetB, (short) 6500);
		}
		if (type == 4) {
			animFrames = ImageCache.loadFrames(level, ImageCache.sheetC, (short) 2000);
		}
		if (type == 100) {
			animFrames = ImageCache.loadFrames(level, ImageCache.sheetD, (short) 9000);
		}
		if (type == 104) {
			animFrames = ImageCache.loadFrames(level, ImageCache.sheetE, (short) 4000);
		}
		if (type == 105) {
			animFrames = ImageCache.loadFrames(level, ImageCache.sheetF, (short) 20000);
		}
		return animFrames;
	}

	public final void drawFull(ScreenGraphics g, int x, int y, int w, int h, byte colorIndex, short count) {
		drawCore(g, x, y, w, 0, colorIndex, count, true);
	}

	public final void drawSimple(ScreenGraphics g, int x, int y, int w, int h, byte style) {
		drawCore(g, x, y, w, 0, style, this.count, true);
	}

	private void drawCore(ScreenGraphics g, int x, int y, int w, int renderMode, byte colorIndex, short count,
			boolean showLevel) {
		AnimFrames animFrames = null;
		// Calls findIcon directly, so a subclass override of getIcon does not affect drawFull or
		// drawSimple.
		animFrames = findIcon();
		if (animFrames != null && animFrames.image != null) {
			drawImageOrAnim(g, animFrames, x, y);
		} else {
			Widget.emptyIcon.draw(GameState.tick % Widget.emptyIcon.frameCount, x, y, 0, 3, g);
		}

		// Type 3 shows "Lv." plus the plus level in the font for colorIndex instead of the badge.
		if (type == 3) {
			Widget.fontFor(colorIndex).drawText(g,
					"Lv." + plusLevel, x + ActorBase.tileSize / 2 - 2,
					y + ActorBase.tileSize / 2 - 9 - 2, 1);
		} else {
			drawLevelBadge(g, x, y, count);
		}
		drawOverlays(g, x, y, w, renderMode);
	}

	public final void drawImageOrAnim(ScreenGraphics g, AnimFrames animFrames, int x, int y) {
		if (!this.animReady) {
			AnimFrames animFrames1 = animFrames;
			Item mainItem2 = this;
			if (animFrames1 != null && animFrames1.image != null) {
				int width = ImageLoader.getWidth(animFrames1.image.imageId);
				int height;
				// images at least twice as tall as wide are vertical strips of square frames
				if ((height = ImageLoader.getHeight(animFrames1.image.imageId)) / 2 >= width) {
					mainItem2.animation = new TileStrip(animFrames1.image, width, width);
				}
				mainItem2.animReady = true;
			}
		}
		// The strip stays cached on this item, so later calls with other frames still draw it.
		if (animation != null) {
			int i = 3;
			// A frame lasts over 3 ticks, and the last frame over 15, which holds the end before
			// looping to 0; abs keeps this working if the tick goes backwards.
			if (frameStep >= animation.frameCount - 1) {
				i = 15;
			}
			if (MathUtil.abs(GameState.tick - lastTick) > i) {
				frameStep++;
				if (frameStep >= animation.frameCount) {
					frameStep = 0;
				}
				lastTick = GameState.tick;
			}
			animation.draw(frameStep > animation.frameCount - 1 ? 0 : frameStep, x, y, 0, 3, g);
		} else {
			g.drawImage(animFrames.image, x, y, 3);
		}
	}

	public void drawDefault(ScreenGraphics g, int x, int y, int w, int h) {
		drawSimple(g, x, y, w, 0, (byte) 5);
	}

	/**
	 * Icon hook used by draw, drawSlot and drawPlusLevel; the base just uses the type-based
	 * lookup.
	 */
	public AnimFrames getIcon() {
		return findIcon();
	}

	public static void removeByType(byte type, ObjectList items) {
		for (int i = 0; i < items.size(); i++) {
			Item mainItem;
			if ((mainItem = (Item) items.get(i)).type == type) {
				items.remove(mainItem);
				// Stepping back rechecks the item that shifted into index i after removal.
				i--;
			}
		}
	}

	/**
	 * Returns the first item matching both type and id, or null.
	 */
	public static Item findByTypeAndId(byte type, short itemId, ObjectList items) {
		for (int i = 0; i < items.size(); i++) {
			Item mainItem;
			if ((mainItem = (Item) items.get(i)).type == type && mainItem.itemId == itemId) {
				return mainItem;
			}
		}
		return null;
	}

	public void clearState() {
	}

	public ObjectList getSubItems(byte type) {
		return null;
	}

	public ObjectList getBaseItems(byte type) {
		ObjectList itemList;
		(itemList = new ObjectList()).add(ActionMenu.defaultItem);
		return itemList;
	}

	public ObjectList getAttachments() {
		return null;
	}

	public ObjectList getChildren() {
		return null;
	}

	public ObjectList getLinked() {
		return null;
	}

	public static ObjectList createInventoryList() {
		ObjectList itemList = new ObjectList();
		// Without a trade screen the list is empty.
		if (TradeScreen.instance != null) {
			itemList.add(TradeScreen.instance.items);
		}
		return itemList;
	}

	public static String describeTemplate(SkillEffect2 template) {
		// Only the upper bound of template.id is checked; a null template or an id past the table
		// yields the literal text "null".
		if (template != null && template.id < templates.length) {
			return templates[template.id].label + " " + formatValue(template.value, templates[template.id].format);
		}
		return "null";
	}

	public static String formatTime(int milliseconds) {
		// Tenths are truncated: 1234 gives "1,2s".
		return milliseconds / 1000 + "," + milliseconds % 1000 / 100 + "s";
	}

	/**
	 * A null stream sends code 2 to the network and leaves templates unchanged. A read failure
	 * sends code 2 as well and keeps the previous templates, as the table is set only when complete.
	 */
	public static void loadTemplates(DataInputStream stream, boolean includeVersion) {
		if (stream == null) {
			Network.getInstance().sendCode((byte) 2);
			return;
		}
		try {
			// Count, then per entry a UTF label and two bytes, read in argument order because Java
			// evaluates arguments left to right.
			short count = stream.readShort();
			SkillEffect2[] table = new SkillEffect2[count];
			for (int i = 0; i < count; i++) {
				table[i] = new SkillEffect2(stream.readUTF(), stream.readByte(), stream.readByte());
			}
			// The version is read after the table is installed, so a failure there keeps the new
			// table while still sending code 2.
			templates = table;
			if (includeVersion) {
				short version = stream.readShort();
				Network.serverVersion = version;
				MapLoader.loadResource(version, "VerdataAttri");
			}
			// The stream is closed only on success.
			stream.close();
			return;
		} catch (Exception e) {
			Network.getInstance().sendCode((byte) 2);
			return;
		}
	}

	public static ObjectList sortItems(ObjectList list) {
		int size = list.size();
		// Selection sort by ascending sortKey, in place; items with equal keys may change order.
		for (int i = 0; i < size - 1; i++) {
			int j = i;
			for (int i1 = i + 1; i1 < size; i1++) {
				if (((Item) list.get(i1)).sortKey < ((Item) list.get(j)).sortKey) {
					j = i1;
				}
			}
			if (j != i) {
				swapItems(list, i, j);
			}
		}
		// Each later type 4 item is compared with the item now at k whatever that item's type, so
		// a type 4 item with a lower itemId is moved ahead of it.
		for (int k = 0; k < size - 1; k++) {
			int l = k;
			for (int j1 = k + 1; j1 < size; j1++) {
				if (((Item) list.get(j1)).type == 4 && ((Item) list.get(j1)).itemId < ((Item) list.get(l)).itemId) {
					l = j1;
				}
			}
			if (l != k) {
				swapItems(list, k, l);
			}
		}
		return list;
	}

	private static void swapItems(ObjectList list, int a, int b) {
		Object obj = list.get(b);
		// ObjectList.set takes the object first and the index second.
		list.set(list.get(a), b);
		list.set(obj, a);
	}

	public static ObjectList buildUpgradeDiff(Item item) {
		ObjectList infos = new ObjectList();
		// Returns null for a null item, for an item owned by another player (ownerId above 0 and
		// not the player's id), and below for any type other than 3.
		if (item == null || item.ownerId != ((Actor) GameScreen.mainPlayer).playerId && item.ownerId > 0) {
			return null;
		}
		if (item.type != 3) {
			return null;
		}
		Item mainItem;
		// The owned counterpart is looked up in the player's inventory under linkedId as a string
		// key; if it is absent the result stays empty and becomes null.
		if ((mainItem = (Item) ((Actor) GameScreen.mainPlayer).inventory.get(item.linkedId + "")) != null) {
			for (int j = 0; j < item.infos.size(); j++) {
				int flag = 0;
				ItemInfo itemInfo = (ItemInfo) item.infos.get(j);
				// Only stat rows of KIND_FOUR are compared, against the first owned row with the
				// same stat index.
				if (itemInfo.index >= 0 && itemInfo.subType == ItemInfo.KIND_FOUR) {
					for (int i = 0; i < mainItem.infos.size(); i++) {
						ItemInfo compareInfo = (ItemInfo) mainItem.infos.get(i);
						if (itemInfo.index == compareInfo.index) {
							int diff = itemInfo.value - compareInfo.value;
							byte colorTag = 6;
							String valStr = formatValue(diff, templates[itemInfo.index].format);
							// 120 against 100 under format 0 gives "+20" with tag 1; a drop gives
							// tag 6 and the bare negative number.
							if (diff >= 0) {
								colorTag = 1;
								valStr = "+" + formatValue(diff, templates[itemInfo.index].format);
							}
							infos.add(new ItemInfo((short) -1, diff, valStr, (byte) colorTag, (byte) -1));
							flag = 1;
							break;
						}
					}
				}
				// Rows without a match get a blank placeholder so the result lines up row for row
				// with item.infos.
				if (flag == 0) {
					infos.add(new ItemInfo((short) -1, 0, "", (byte) 0, (byte) -1));
				}
			}
		}
		if (infos.size() == 0) {
			infos = null;
		}
		return infos;
	}

	/**
	 * Like buildUpgradeDiff but with no type check, comparing the item's values as if at plus
	 * level levelOverride.
	 */
	public static ObjectList buildUpgradeDiffAt(Item item, int levelOverride) {
		ObjectList infos = new ObjectList();
		if (item == null || item.ownerId != ((Actor) GameScreen.mainPlayer).playerId && item.ownerId > 0) {
			return null;
		}
		Item ownedItem;
		if ((ownedItem = (Item) ((Actor) GameScreen.mainPlayer).inventory.get(item.linkedId + "")) != null) {
			for (int j = 0; j < item.infos.size(); j++) {
				int flag = 0;
				ItemInfo itemInfo = (ItemInfo) item.infos.get(j);
				if (itemInfo.index >= 0 && itemInfo.subType == ItemInfo.KIND_FOUR) {
					for (int i = 0; i < ownedItem.infos.size(); i++) {
						ItemInfo compareInfo = (ItemInfo) ownedItem.infos.get(i);
						if (itemInfo.index == compareInfo.index) {
							// Value 130 at plus 3 (30 percent) to level 5 (60 percent):
							// 130*100/130 = 100, then 100 + 60 = 160; against owned 150 that shows
							// "+10".
							int scaledValue = scaleUpgradeValue(itemInfo.value, item.plusLevel, levelOverride);
							int diff = scaledValue - compareInfo.value;
							byte colorTag = 6;
							String valStr = formatValue(diff, templates[itemInfo.index].format);
							if (diff >= 0) {
								colorTag = 1;
								valStr = "+" + formatValue(diff, templates[itemInfo.index].format);
							}
							infos.add(new ItemInfo((short) -1, diff, valStr, (byte) colorTag, (byte) -1));
							flag = 1;
							break;
						}
					}
				}
				if (flag == 0) {
					infos.add(new ItemInfo((short) -1, 0, "", (byte) 0, (byte) -1));
				}
			}
		}
		if (infos.size() == 0) {
			infos = null;
		}
		return infos;
	}

	// Rescales a value from the bonus percentage of one upgrade level to that of another.
	private static int scaleUpgradeValue(int baseVal, int curLv, int targetLv) {
		if (targetLv == curLv) {
			return baseVal;
		}
		// Strips the current bonus, then adds the target bonus, truncating at each step: 145 at
		// level 4 to level 2 gives 100, then 120; both levels must be 0 to 16.
		int i = baseVal * 100 / (upgradeTable[curLv] + 100);
		i += i * upgradeTable[targetLv] / 100;
		return i;
	}

	public boolean isEquippable() {
		return false;
	}

	public static String lookupName(ItemSlot requester) {
		String name;
		// The first miss stores "" and sends request 96, so later calls return "" without
		// resending until the cache holds a name.
		if ((name = (String) Item.nameCache.get(new StringBuffer().append(requester.id).toString())) == null) {
			Item.nameCache.put(new StringBuffer().append(requester.id).toString(), "");
			Network.getInstance().requestById((byte) 96, requester.id);
			name = "";
		}
		// While the name is empty the requester is handed to ItemSlot.manager.
		if (name.length() == 0) {
			ItemSlot.manager.handleSlot(requester);
		}
		return name;
	}

	public final boolean loadDescription(short cacheKey) {
		if (description == null || description.length() == 0) {
			// Stores the key in def, the same field used for a defense stat.
			def = cacheKey;
			short key = def;
			String cached;
			String text;
			// A first miss stores "" and requests the text; description is then left empty, so the
			// next call looks it up again.
			if ((cached = (String) TextCache.descriptions.get(new StringBuffer().append(key).toString())) == null) {
				TextCache.descriptions.put(new StringBuffer().append(key).toString(), "");
				Network.getInstance().requestDescription(key);
				text = "";
			} else {
				text = cached;
			}
			description = text;
			if (description.length() == 0) {
				return false;
			}
		}
		// Runs on every successful call, so calling twice adds the wrapped rows and the count row
		// twice.
		addWrappedText(description);
		return true;
	}

	public static void clears() {
		// Clears templates too, so the formatting helpers need loadTemplates again; cinitclone
		// rebuilds everything else here.
		Item.templates = null;
		Item.imageCache = null;
		Item.textCache = null;
		Item.descCache = null;
		Item.nameCache = null;
		spriteSheet = null;
		Item.numberRenderer = null;
		Item.badgeRenderer = null;
		Item.plusRenderer = null;
		Item.cacheIds = null;
		Item.cacheTypes = null;
		Item.upgradeTable = null;
	}

	/**
	 * String-keyed caches created in cinitclone and set to null by clears; nameCache backs
	 * lookupName.
	 */
	public static Codec imageCache;
	public static Codec textCache;
	public static Codec descCache;
	public static Codec nameCache;
}
