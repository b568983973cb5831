/*
 * Holds one item's stats and flags, and builds its tooltip as a list of StatusText lines in
 * effects; each added line widens panelWidth if needed and recomputes panelHeight and overflow.
 * The draw methods pick an icon by itemType and play it as an animation when the image is a
 * vertical strip. With no icon image they draw a cycling placeholder, then overlay stack counts,
 * level digits, badges and effect markers. Static helpers format stat values, rescale values
 * between enhancement levels, sort and filter item lists, and build comparison rows against a
 * linked item. Shared static state (caches, digit renderers, growthTable, and itemDefs from
 * loadDefinitions) is built by cinitclone from the static initializer and nulled by clears, so
 * cinitclone must run again before drawing or scaling after clears.
 */
package game10;

import java.io.DataInputStream;

public class Item {
	public short itemId;
	public short iconId = -1;
	public short attackPower;
	public short defense;
	public short intensity;
	public short critRate;
	public short evade;
	public short duration;
	/**
	 * When above zero, drawStack shows "stackCount/maxStack" instead of a bare count.
	 */
	public short maxStack = 0;
	public short rarity;
	public short grade;
	public short[] effectIds;
	public short shortName[];
	public short stackCount = 1;
	public int amount = 1;
	public int cost;
	public String baseName;
	public String displayName = "";
	public String description;
	public String iconPath;
	/**
	 * Tooltip rows in display order; updateHeight derives panelHeight from its size.
	 */
	public ObjectList effects = new ObjectList("MainItem.vecInfo");
	public byte sortKey = 0;
	public byte subType;
	public byte category;
	public byte itemType;
	public byte quality;
	public byte flags;
	public byte usage;
	public byte bindType;
	public byte isRare;
	public byte tier;
	public byte iconType = -1;
	public byte enhanceLevel;
	public byte hasSubtitle;
	public byte extraRows;
	public byte rareMark;
	public byte equipSlot;
	public byte ownerId;
	public byte displayMode;
	public boolean isEquipped = false;
	public boolean isLocked = false;
	public boolean isPreview = false;
	public boolean isVisible = true;
	public static Cache nameCache;
	public static Cache descCache;
	public static Cache iconCache;
	public static Cache textCache;
	public static Image sheet;
	private SpriteSheet animation = null;
	private boolean animReady = false;
	public int mapIndex;
	public byte tradeFlag;
	private static DigitRenderer levelRenderer;
	public static DigitRenderer numberRenderer;
	private static DigitRenderer enhanceRenderer;
	/**
	 * Kept in step with dist by setDist.
	 */
	public CountdownTimer pager = new CountdownTimer();
	public byte linkedId;
	public static short[] levelTable;
	public static short[] expTable;
	/**
	 * Pixels by which panelHeight exceeds the usable screen height, or 0; set only by
	 * updateHeight.
	 */
	public int overflow = 0;
	/**
	 * lastTick and frameIndex are per-instance animation state for drawAnimated, so two items
	 * sharing an icon animate independently.
	 */
	private int lastTick = 0;
	private int frameIndex = 0;
	public int dist;
	public int extra;
	public int bonus;
	/**
	 * Grows only, in addEffectLine, to fit the widest effect line; it never shrinks.
	 */
	public int panelWidth = 140;
	public int panelHeight = 40;
	public static ItemSlot2[] itemDefs;
	public short sellPrice;
	public short soldCount = 0;

	/**
	 * Percent bonus per enhancement level, indexed by level 0 to 16; index 0 stays 0 because it is
	 * never assigned, and levels 10 to 16 all give 150.
	 */
	private static int[] growthTable;

	static {
		Static.regClass(54);
		// Runs at class load, so the caches, renderers and growthTable exist before any instance
		// is drawn.
		cinitclone();
	}

	public final void drawIconOnly(Painter g, int x, int y, int s) {
		// The size argument is not used; only the stack badge is drawn, with no icon.
		drawStack(g, x, y, stackCount);
	}

	public final void addWrappedText(String text) {
		if (text.length() == 0)
			return;
		// Lines are wrapped to the current panelWidth, so effect lines added earlier that widened
		// the panel also give wrapped text more room.
		String[] lines = Fonts.textWrapper.wrap(text, panelWidth);
		for (int i = 0; i < lines.length; i++) {
			addLine(lines[i], (byte) 0);
		}
		// The quantity row is skipped only for a preview of a single item; every non-preview item
		// gets it, even with a stack of 1.
		if (isPreview == true && stackCount <= 1)
			return;
		addLine(new StringBuffer(String.valueOf(Strings.quantityLabel)).append(": ").append(stackCount).toString(),
				(byte) 0);
	}

	public static String describeEffect(short idx, int value, int baseLevel, int currentLevel) {
		String s2 = new StringBuffer(String.valueOf(itemDefs[idx].shortName)).append(" ").toString();
		// Converts the value from currentLevel's bonus to baseLevel's, e.g. value 150 from level 2
		// (20%) to level 4 (45%) gives 181.
		int value2 = scaleByGrowth(value, currentLevel, baseLevel);
		s2 = new StringBuffer(String.valueOf(s2))
				.append(formatValue(value2, itemDefs[idx].valueType)).toString();
		return s2;
	}

	public final void addEffectLine(short idx, int value, byte subType) {
		String s2 = new StringBuffer(String.valueOf(itemDefs[idx].shortName)).append(" ").toString();
		s2 = new StringBuffer(String.valueOf(s2))
				.append(formatValue(value, itemDefs[idx].valueType)).toString();
		// Base width is the text width plus 4, plus 12 for the rare mark, 12 for a bind type and
		// 16 for enhancement digits, so room is kept for the markers drawn beside the text.
		int width = Fonts.TextRenderer.measure(s2) + 4;
		if (isRare == 1) {
			width += 12;
		}
		if (bindType >= 1) {
			width += 12;
		}
		if (enhanceLevel > 0) {
			width += 16;
		}
		if (width > panelWidth) {
			panelWidth = width;
		}
		byte style = itemDefs[idx].defaultStyle;
		// A subType from 0 to 8 overrides the definition's default style; any other value keeps
		// the default.
		if (subType >= 0 && subType <= 8) {
			style = subType;
		}
		effects.add(new StatusText(idx, value, style, subType));
		updateHeight();
	}

	public final void addLine(String text, byte color) {
		effects.add(new StatusText(-1, 0, text, color, (byte) -1));
		updateHeight();
	}

	public void addLineStyled(String text, byte color, byte style) {
		effects.add(new StatusText(-1, 0, text, color, style));
		updateHeight();
	}

	public final void insertLine(String text, byte color) {
		// Puts the line at the top of the tooltip, above everything added before.
		effects.insert(new StatusText(-1, 0, text, color, (byte) -1), 0);
		updateHeight();
	}

	private void updateHeight() {
		// One lineHeight per row plus one spare row, then 22 more for extra rows and 14 for a
		// subtitle; e.g. 3 rows with lineHeight 15 give 60, or 96 with both extras.
		panelHeight = (effects.size() + 1) * GameState2.lineHeight;
		if (extraRows > 0) {
			panelHeight += 22;
		}
		if (hasSubtitle == 1) {
			panelHeight += 14;
		}
		// Integer arithmetic computes margin*3 first and then halves it, so a margin of 5 reserves
		// 7 pixels.
		int maxH = Component.screenHeight - GameState2.margin * 3 / 2;
		if (panelHeight > maxH) {
			overflow = panelHeight - maxH;
		} else {
			overflow = 0;
		}
	}

	public Item() {
	}

	public boolean isStackable() {
		return false;
	}

	public void refresh() {
	}

	public ObjectList getSubItems(byte ctx) {
		return null;
	}

	public ObjectList getDefaultList(byte ctx) {
		ObjectList ret = new ObjectList();
		ret.add(ActionMenu.defaultEntry);
		return ret;
	}

	public ObjectList getChildren() {
		return null;
	}

	public ObjectList getSocketed() {
		return null;
	}

	public ObjectList getOptions() {
		return null;
	}

	public void setDist(int d) {
		// Sets the field and the countdown together so they start from the same distance.
		dist = d;
		pager.setRemaining(d);
	}

	public Item(byte type, short icon, short id) {
		itemType = type;
		iconId = icon;
		itemId = id;
		// Unlike the default of 1, these stacks start at 0.
		stackCount = 0;
	}

	public Item(byte type, short icon, short id, int amount) {
		itemType = type;
		iconId = icon;
		itemId = id;
		this.amount = amount;
		stackCount = 0;
	}

	public Item(byte type, short id, short icon, String name, byte subType) {
		itemType = type;
		itemId = id;
		iconId = icon;
		baseName = name;
		this.subType = subType;
	}

	public Item(byte type, short id, short icon, short stackCount, byte slot, byte level) {
		itemType = type;
		itemId = id;
		iconId = icon;
		this.stackCount = stackCount;
		equipSlot = slot;
		enhanceLevel = level;
		// baseName is still unset here, so the result is "+level" alone (e.g. "+3"); with level 0
		// displayName becomes null.
		if (enhanceLevel > 0) {
			displayName = new StringBuffer(baseName == null ? "" : baseName + " ").append("+")
					.append(enhanceLevel).toString();
		} else {
			displayName = baseName;
		}
	}

	public static ObjectList getOwnedItems() {
		ObjectList owned = new ObjectList();
		if (TradeScreen.instance != null) {
			// With no open trade screen the returned list is empty.
			owned.add(TradeScreen.instance.offerItems);
		}
		return owned;
	}

	public static String describeItem(ItemSlot2 entry) {
		// Returns the literal "null" for a null entry or an index outside itemDefs.
		if (entry != null && entry.index < itemDefs.length) {
			return new StringBuffer(String.valueOf(itemDefs[entry.index].shortName)).append(" ")
					.append(formatValue(entry.value, itemDefs[entry.index].valueType)).toString();
		}
		return "null";
	}

	public static String formatSeconds(int amount) {
		// Treats amount as milliseconds and keeps one decimal digit with a comma separator: 2350
		// gives "2,3s".
		return new StringBuffer(String.valueOf(amount / 1000)).append(",").append(amount % 1000 / 100)
				.append("s").toString();
	}

	public static String formatValue(int value, byte type) {
		String s2 = "";
		// Type 0 is a plain integer, type 1 tenths as a percent (125 gives "12,5%"), type 2
		// hundredths as a percent padded to two digits (1205 gives "12,05%"), and type 10 tenths
		// of seconds (35 gives "3,5s"); any other type gives an empty string.
		if (type == 0) {
			s2 = new StringBuffer(String.valueOf(s2)).append(value).toString();
		} else if (type == 1) {
			s2 = new StringBuffer(String.valueOf(s2)).append(value / 10).append(",")
					.append(GameMath.abs(value) % 10).append("%").toString();
		} else if (type == 2) {
			s2 = new StringBuffer(String.valueOf(s2)).append(value / 100).append(",")
					.append(GameMath.abs(value) % 100 < 10 ? "0" : "").append(GameMath.abs(value) % 100).append("%").toString();
		} else if (type == 10) {
			s2 = new StringBuffer(String.valueOf(s2)).append(value / 10).append(",")
					.append(GameMath.abs(value) % 10).append("s").toString();
		}
		return s2;
	}

	public static void cinitclone() {
		nameCache = new Cache();
		descCache = new Cache();
		iconCache = new Cache();
		textCache = new Cache();
		levelRenderer = new DigitRenderer();
		numberRenderer = new DigitRenderer();
		enhanceRenderer = new DigitRenderer();
		int n = 17;
		growthTable = new int[n];
		growthTable[1] = 10;
		growthTable[2] = 20;
		growthTable[3] = 30;
		growthTable[4] = 45;
		growthTable[5] = 60;
		growthTable[6] = 75;
		growthTable[7] = 90;
		growthTable[8] = 110;
		growthTable[9] = 130;
		growthTable[10] = 150;
		growthTable[11] = 150;
		growthTable[12] = 150;
		growthTable[13] = 150;
		growthTable[14] = 150;
		growthTable[15] = 150;
		growthTable[16] = 150;
	}

	/**
	 * count is used only when maxStack is 0; in the capped case the stackCount field is shown
	 * instead.
	 */
	private void drawStack(Painter g, int posX, int posY, short count) {
		if (maxStack > 0) {
			g.drawImage(Assets.countBadge, (posX + Component.slotSize / 2) - 11,
					(posY + Component.slotSize / 2) - 6, 3);
			int x = posX + Component.slotSize / 2 - 11;
			int y = posY + Component.slotSize / 2 - 9 - 2;
			Fonts font = Fonts.normalFont;
			// A stack below its cap uses the highlight font; a full stack uses the normal font.
			if (maxStack > stackCount) {
				font = Fonts.highlightFont;
			}
			font.drawText(g, new StringBuffer(String.valueOf(stackCount)).append("/").append(maxStack)
					.toString(), x, y, 2);
		} else if (count > 1) {
			g.drawImage(Assets.countBadge, (posX + Component.slotSize / 2) - 11,
					(posY + Component.slotSize / 2) - 6, 3);
			int x = posX + Component.slotSize / 2 - 11;
			int y = posY + Component.slotSize / 2 - 9 - 2;
			Fonts.normalFont.drawText(g, new StringBuffer().append(count).toString(), x, y,
					2);
		}
	}

	public LoadResult getIcon() {
		return resolveIcon();
	}

	public final LoadResult resolveIcon() {
		LoadResult icon = null;
		// Each supported itemType loads from its own display kind with its own numeric argument;
		// any other type gets null, which callers draw as the empty-slot animation.
		if (itemType == 3) {
			icon = Display.loadIcon(iconId, Display.typeE, (short) 3000);
		}
		if (itemType == 7) {
			icon = Display.loadIcon(iconId, Display.typeK, (short) 6500);
		}
		if (itemType == 4) {
			icon = Display.loadIcon(iconId, Display.typeF, (short) 2000);
		}
		if (itemType == 100) {
			icon = Display.loadIcon(iconId, Display.typeO, (short) 9000);
		}
		if (itemType == 104) {
			icon = Display.loadIcon(iconId, Display.typeG, (short) 4000);
		}
		if (itemType == 105) {
			icon = Display.loadIcon(iconId, Display.typeQ, (short) 20000);
		}
		return icon;
	}

	public final void drawEnhanced(Painter g, int posX, int posY, int size, int level) {
		LoadResult icon = null;
		icon = getIcon();
		if (icon == null || icon.image == null) {
			int je = GameState2.frameTick;
			int ke = Assets.emptySlotSheet.frameCount;
			// The placeholder frame advances with the global tick, wrapping by the sheet's frame
			// count.
			Assets.emptySlotSheet.drawFrame(je % ke, posX, posY, 0, 3, g);
		} else {
			drawAnimated(g, icon, posX, posY);
		}
		if (enhanceLevel > 0) {
			enhanceRenderer.draw(posX, posY, enhanceLevel, size - 4, g, 1, true);
		}
	}

	public final void drawWithLevel(Painter g, int posX, int posY, int size, int level) {
		LoadResult icon = null;
		icon = getIcon();
		if (icon == null || icon.image == null) {
			int je = GameState2.frameTick;
			int ke = Assets.emptySlotSheet.frameCount;
			Assets.emptySlotSheet.drawFrame(je % ke, posX, posY, 0, 3, g);
		} else {
			drawAnimated(g, icon, posX, posY);
		}
		drawAttributes(g, posX, posY, size, 1);
	}

	private void drawFull(Painter g, int posX, int posY, int size, int level, byte count,
			short fontIdx, boolean force) {
		LoadResult icon = null;
		icon = resolveIcon();
		if (icon == null || icon.image == null) {
			int je = GameState2.frameTick;
			int ke = Assets.emptySlotSheet.frameCount;
			Assets.emptySlotSheet.drawFrame(je % ke, posX, posY, 0, 3, g);
		} else {
			drawAnimated(g, icon, posX, posY);
		}
		if (itemType == 3) {
			// Items of type 3 show "Lv." with enhanceLevel in the font picked by count, and all
			// other types show the stack badge with the fontIdx count.
			Fonts font = Assets.fontFor(count);
			String text = new StringBuffer("Lv.").append(enhanceLevel).toString();
			int x = posX + Component.slotSize / 2 - 2;
			int y = posY + Component.slotSize / 2 - 9 - 2;
			font.drawText(g, text, x, y, 1);
		} else {
			drawStack(g, posX, posY, fontIdx);
		}
		drawAttributes(g, posX, posY, size, level);
	}

	public final void drawAttributes(Painter g, int posX, int posY, int size, int level) {
		// Only badge frames 0 to 2 exist; -1, the default, draws no badge.
		if (iconType > -1 && iconType <= 2) {
			Assets.badgeSheet.drawFrame(iconType, posX - size / 2 + 2, posY + size / 2 - 2 - 7,
					0, 0, g);
		}
		if (isRare == 1) {
			g.drawImage(Assets.bindMark, (posX + size / 2 - 1) - 8, posY - size / 2 + 2, 0);
		}
		if (enhanceLevel > 0) {
			int val;
			// Display mode 1 shows only the last digit, so level 13 is drawn as 3.
			if (displayMode == 1) {
				val = enhanceLevel % 10;
			} else {
				val = enhanceLevel;
			}
			levelRenderer.draw(posX, posY, val, size - 4, g, level, true);
		}
		if (effectIds != null) {
			for (int i = 0; i < effectIds.length; i++) {
				int offX = 0;
				int offY = 0;
				// Default group is (id - 44) / 6, e.g. 56 gives 2; ids 324 to 326 cycle through
				// groups 0 to 5 every 5 ticks, ids 241 to 270 use (id - 241) / 5 (255 gives 2),
				// and ids 362 to 373 use group 6.
				int idxE = (effectIds[i] - 44) / 6;
				if (effectIds[i] >= 324 && effectIds[i] <= 326) {
					idxE = GameState2.frameTick / 5 % 6;
				} else if (effectIds[i] >= 241 && effectIds[i] <= 270) {
					idxE = (effectIds[i] - 241) / 5;
				} else if ((effectIds[i] >= 368 && effectIds[i] <= 373) || (effectIds[i] >= 362 && effectIds[i] <= 367)) {
					idxE = 6;
				}
				// even entries go to the top-left corner, odd ones to the bottom-right
				offX = (posX - size / 2) + 5 + i / 2 * 9;
				offY = (posY - size / 2) + 5;
				if (i % 2 == 1) {
					offX = (posX + size / 2) - 5 - i / 2 * 9;
					offY = (posY + size / 2) - 5;
				}
				// The frame is checked against the frame count of the sheet it is drawn from. Each group has two
				// frames that alternate every 5 ticks, so the frame is group*2 + 0 or 1.
				if (idxE >= 0 && idxE < Assets.effectSheet.frameCount) {
					if ((effectIds[i] >= 241 && effectIds[i] <= 270) || (effectIds[i] >= 368 && effectIds[i] <= 373)) {
						int frame = (idxE << 1) + GameState2.frameTick / 5 % 2;
						if (frame < Assets.effectSheetLarge.frameCount) {
							Assets.effectSheetLarge.drawFrame(frame, offX, offY, 0, 3, g);
						}
					} else {
						int frame = (idxE << 1) + GameState2.frameTick / 5 % 2;
						if (frame < Assets.effectSheet.frameCount) {
							Assets.effectSheet.drawFrame(frame, offX, offY, 0, 3, g);
						}
					}
				}
			}
		}
	}

	public final void drawAnimated(Painter g, LoadResult loadResult, int posX, int posY) {
		// Frame layout is found once, on the first call with an image; animReady then stays true,
		// so a later different image reuses that decision.
		if (!animReady) {
			if (loadResult != null && loadResult.image != null) {
				int w = Image.widthOf(loadResult.image.handle);
				int h = Image.heightOf(loadResult.image.handle);
				// an image at least twice as tall as wide is a vertical strip of square frames
				if (h / 2 >= w) {
					animation = new SpriteSheet(loadResult.image, w, w);
				}
				animReady = true;
			}
		}
		if (animation != null) {
			int frme = frameIndex;
			int tick = GameState2.frameTick;
			int delay = 3;
			// Frames advance every 3 ticks, but the last frame is held for 15 ticks before the
			// loop restarts.
			if (frameIndex >= animation.frameCount - 1) {
				delay = 15;
			}
			// The absolute difference also advances the frame when the tick counter goes
			// backwards, e.g. after a reset.
			if (GameMath.abs(tick - lastTick) > delay) {
				frameIndex++;
				if (frameIndex >= animation.frameCount) {
					frameIndex = 0;
				}
				lastTick = GameState2.frameTick;
			}
			if (frameIndex > animation.frameCount - 1) {
				frme = 0;
			} else {
				frme = frameIndex;
			}
			animation.drawFrame(frme, posX, posY, 0, 3, g);
		} else {
			// Without an animation this draws loadResult's image directly, so callers pass a
			// result whose image is non-null.
			g.drawImage(loadResult.image, posX, posY, 3);
		}
	}

	public void drawItem(Painter g, int posX, int posY, int size) {
		LoadResult icon = null;
		icon = getIcon();
		if (icon == null || icon.image == null) {
			int je = GameState2.frameTick;
			int ke = Assets.emptySlotSheet.frameCount;
			Assets.emptySlotSheet.drawFrame(je % ke, posX, posY, 0, 3, g);
		} else {
			drawAnimated(g, icon, posX, posY);
		}
		drawAttributes(g, posX, posY, size, 0);
	}

	public void drawSimple(Painter g, int posX, int posY, int size, int level) {
		// Draws through drawDefault with level 0, whatever level is passed.
		drawDefault(g, posX, posY, size, 0, (byte) 5);
	}

	public final void drawDefault(Painter g, int posX, int posY, int size, int level, byte count) {
		drawFull(g, posX, posY, size, 0, count, stackCount, true);
	}

	public final void drawSized(Painter g, int posX, int posY, int size, int level, byte count,
			short fontIdx) {
		drawFull(g, posX, posY, size, 0, count, fontIdx, true);
	}

	public final void drawTypeIcon(Painter g, int posX, int posY, int size) {
		// Each equipSlot uses a 32-pixel row of the sheet; slot 3 starts at y 96 and is drawn only
		// if 96 + size fits the sheet height.
		if ((equipSlot << 5) + size <= Image.heightOf(sheet.handle)) {
			int icon = equipSlot << 5;
			g.drawRegion(sheet, 0, icon, size, size, 0, posX, posY, 3);
		}
	}

	public static void removeByType(byte type, ObjectList list) {
		int i = 0;
		while (i < list.size()) {
			Item ii = (Item) list.get(i);
			if (ii.itemType == type) {
				list.remove(ii);
				// Steps back one so the next check hits the element that moved into the removed
				// slot.
				i = i - 1;
			}
			i = i + 1;
		}
	}

	public static Item findByTypeAndId(byte type, short id, ObjectList list) {
		int i = 0;
		while (i < list.size()) {
			Item item = (Item) list.get(i);
			if (item.itemType == type
					&& item.itemId == id) {
				return item;
			}
			i = i + 1;
		}
		return null;
	}

	/**
	 * Sorts in place and returns the same list: first a selection sort by ascending sortKey, then
	 * a second selection pass that moves an entry forward only when it is type 4 and its itemId is
	 * lower than the current pick, so the order set by sortKey can change.
	 */
	public static ObjectList sortItems(ObjectList objects) {
		int items = objects.size();
		int i = 0;
		while (i < items - 1) {
			int minSort = (int) i;
			int j = (int) i + 1;
			while (j < items) {
				Item data = (Item) objects.get(j);
				Item data1 = (Item) objects.get(minSort);
				if (data.sortKey < data1.sortKey) {
					minSort = (int) j;
				}
				j = j + 1;
			}
			if (minSort != i) {
				swapItems(objects, i, minSort);
			}
			i = i + 1;
		}
		i = 0;
		while (i < items - 1) {
			int minIdA = (int) i;
			int j = (int) i + 1;
			while (j < items) {
				Item itemidc = (Item) objects.get(j);
				Item data1 = (Item) objects.get(minIdA);
				if (itemidc.itemType == 4
						&& itemidc.itemId < data1.itemId) {
					minIdA = (int) j;
				}
				j = j + 1;
			}
			if (minIdA != i) {
				swapItems(objects, i, minIdA);
			}
			i = i + 1;
		}
		return objects;
	}

	private static void swapItems(ObjectList objects, int ids, int id) {
		Object elem = objects.get(id);
		// ObjectList.set takes the element first and then the index.
		objects.set(objects.get(ids), id);
		objects.set(elem, ids);
	}

	public static ObjectList buildMaterialList(Item itemId) {
		ObjectList s2 = new ObjectList();
		// Applies only to type 3 items that are unbound or bound to the local actor's id; the item
		// to compare against is looked up by linkedId as a decimal string key.
		if (itemId != null && (itemId.bindType == ((Actor2) GameScreen.world).localId
				|| itemId.bindType <= 0) && itemId.itemType == 3) {
			Item use = (Item) ((Actor2) GameScreen.world).itemsById.get(new StringBuffer().append(itemId.linkedId)
					.toString());
			if (use != null) {
				int i = 0;
				while (i < itemId.effects.size()) {
					int sub6 = (int) 6;
					boolean flag = false;
					StatusText sub5 = (StatusText) itemId.effects.get(i);
					// Every row of the item yields one output row (a blank one when there is no
					// match), so the result lines up with the item's tooltip rows.
					if (sub5.index >= 0 && sub5.subType == StatusText.kindPos100) {
						int j = 0;
						while (j < use.effects.size()) {
							StatusText sub5b = (StatusText) use.effects.get(j);
							if (sub5.index == sub5b.index) {
								flag = true;
								int i2h = sub5.value - sub5b.value;
								String sub1 = formatValue(i2h, itemDefs[sub5.index].valueType);
								// A gain or tie is colored 1 with a leading "+", e.g. 120 against
								// 100 for type 0 gives "+20"; a loss keeps color 6 and
								// formatValue's minus sign.
								if (i2h >= 0) {
									sub6 = 1;
									sub1 = new StringBuffer("+").append(formatValue(i2h, itemDefs[sub5.index].valueType))
											.toString();
								}
								s2.add(new StatusText(-1, i2h, sub1, (byte) (sub6), (byte) -1));
								break;
							}
							j = j + 1;
						}
					}
					if (!flag) {
						s2.add(new StatusText(-1, 0, "", (byte) 0, (byte) -1));
					}
					i = i + 1;
				}
			}
			// A missing linked item or an item with no rows yields null rather than an empty list.
			if (s2.size() == 0) {
				s2 = null;
			}
			return s2;
		}
		return null;
	}

	public static ObjectList buildMaterialListAt(Item itemId, int level) {
		ObjectList s2 = new ObjectList();
		// Unlike buildMaterialList there is no itemType check, and each value is first rescaled
		// from the item's enhanceLevel to the given level before the difference is taken.
		if (itemId != null && (itemId.bindType == ((Actor2) GameScreen.world).localId
				|| itemId.bindType <= 0)) {
			Item use = (Item) ((Actor2) GameScreen.world).itemsById.get(new StringBuffer().append(itemId.linkedId)
					.toString());
			if (use != null) {
				int i = 0;
				while (i < itemId.effects.size()) {
					int sub6 = (int) 6;
					boolean flag = false;
					StatusText sub5 = (StatusText) itemId.effects.get(i);
					if (sub5.index >= 0 && sub5.subType == StatusText.kindPos100) {
						int j = 0;
						while (j < use.effects.size()) {
							StatusText sub5b = (StatusText) use.effects.get(j);
							if (sub5.index == sub5b.index) {
								flag = true;
								int sub3 = sub5.value;
								sub3 = scaleByGrowth(sub3, itemId.enhanceLevel, level);
								int i2h = sub3 - sub5b.value;
								String sub1 = formatValue(i2h, itemDefs[sub5.index].valueType);
								if (i2h >= 0) {
									sub6 = 1;
									sub1 = new StringBuffer("+").append(formatValue(i2h, itemDefs[sub5.index].valueType))
											.toString();
								}
								s2.add(new StatusText(-1, i2h, sub1, (byte) (sub6), (byte) -1));
								break;
							}
							j = j + 1;
						}
					}
					if (!flag) {
						s2.add(new StatusText(-1, 0, "", (byte) 0, (byte) -1));
					}
					i = i + 1;
				}
			}
			if (s2.size() == 0) {
				s2 = null;
			}
			return s2;
		}
		return null;
	}

	// strips the growth bonus of fromLevel from the value and applies the one of toLevel
	private static int scaleByGrowth(int value, int fromLevel, int toLevel) {
		// Equal levels return early, which also avoids touching growthTable.
		if (toLevel == fromLevel) {
			return value;
		}
		// Integer division truncates at each step, e.g. 150 from level 2 to level 4 gives 125,
		// then 125 + 56 = 181; levels outside 0 to 16 throw.
		value = value * 100 / (growthTable[fromLevel] + 100);
		value += value * growthTable[toLevel] / 100;
		return value;
	}

	/**
	 * A null stream sends code 2 to the dispatcher. A read error sends it as well and keeps the old
	 * itemDefs, which is replaced only once complete. The version short is present only in server
	 * data.
	 */
	public static void loadDefinitions(DataInputStream input, boolean isServer) {
		if (input == null) {
			Dispatcher.getInstance().send((byte) 2);
		} else {
			try {
				short numDefs = input.readShort();
				// Stream layout is a count, then for each definition a UTF name and two bytes,
				// then a version short for server data only.
				ItemSlot2[] defs = new ItemSlot2[numDefs];
				int i = 0;
				while (i < numDefs) {
					// Java evaluates the arguments left to right, so the reads follow the stream
					// order.
					defs[i] = new ItemSlot2(input.readUTF(), input.readByte(),
							input.readByte());
					i = i + 1;
				}
				itemDefs = defs;
				if (isServer) {
					short ver = input.readShort();
					Dispatcher.verdataAttr = ver;
					ResourceLoader.load(ver, "VerdataAttri");
				}
				input.close();
			} catch (Exception e) {
				Dispatcher.getInstance().send((byte) 2);
			}
		}
	}

	public static void clears() {
		// After this, cinitclone must run again before any drawing, caching or growth scaling that
		// uses these statics.
		itemDefs = null;
		nameCache = null;
		descCache = null;
		iconCache = null;
		textCache = null;
		sheet = null;
		levelRenderer = null;
		numberRenderer = null;
		enhanceRenderer = null;
		levelTable = null;
		expTable = null;
		growthTable = null;
	}

	public static String loadCachedText(EquipData ed) {
		Object text = null;
		// Keyed by ownerId as a decimal string; storing "" before requesting means repeated calls
		// do not send the request again.
		if ((text = (String) textCache.get(new StringBuffer().append(ed.ownerId).toString())) == null) {
			textCache.put(new StringBuffer().append(ed.ownerId).toString(), "");
			Dispatcher.getInstance().requestText((byte) 96, ed.ownerId);
			text = "";
		}
		// While the text is still empty, the EquipData is released back to its cache.
		if (((String) text).length() == 0) {
			EquipData.cache.release(ed);
		}
		return (String) text;
	}
	public final boolean loadDescription(short i){
		// A description already set is reused without lookup; otherwise the id is stored in
		// critRate and used as a decimal string key.
		if (description == null || description.length() == 0) {
			critRate = i;
			description = (String) PotionData.descriptions.get(new StringBuffer().append(critRate)
			.toString());
			if (description == null) {
				// Storing "" first stops later calls from requesting again while the reply is
				// pending.
				PotionData.descriptions.put(new StringBuffer().append(critRate).toString(), "");
				Dispatcher.getInstance().requestDescription(critRate);
				description = "";
			}
			if (description.length() == 0) {
				return false;
			}
		}
		// Every successful call appends the wrapped description and the quantity row again.
		addWrappedText(description);
		return true;
	}
}
