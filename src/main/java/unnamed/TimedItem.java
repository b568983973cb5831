/*
 * Models an item that may carry a countdown or a fixed time value, and builds its detail text and
 * action lists. applyState copies the item's state and derives its display name. printItems then
 * writes the detail lines, including an upgrade block for levels 11 to 15 and an optional divider
 * among the listed entries. drawEntry shows the item's picture or an animated placeholder,
 * followed by a live countdown, an empty marker, or an hours-and-minutes value. A static list
 * holds items whose difference text is still empty, pruned by updateHeight.
 */
package unnamed;

public final class TimedItem extends Item {
	public static ObjectList checkInfos;
	
	
	private ItemSlot2[] pendingEntries = null;

	public TimedItem(byte category, short index, short typeIndex, String name, byte rarity) {
		// This constructor stores category 3 whatever category is passed, and sets quality to 3.
		super((byte) 3, index, typeIndex, name, rarity);
		quality = 3;
	}

	public TimedItem(byte category, short index, short typeIndex, String name, short duration, short price, short enchant) {
		super(category, index, typeIndex, name, (byte) 0);
		this.duration = duration;
		// duration is multiplied by 60 before setDuration, so 5 becomes 300.
		if (duration > 0) setDuration(duration * 60);
		levelI = price;
		flagF = enchant;
	}

	public final void applyState(short infoState, byte position, byte kind, int duration,
								 byte equipIndex, byte plus, byte count, short[] effectIds, short EffectIds, byte uses, byte newLine) {
		flagG = infoState;
		reqLevel = position;
		slotT = kind;
		this.duration = duration;
		baseId = equipIndex;
		this.plus = plus;
		// Plus 12 gives "name +12", while plus 0 or less keeps the bare name.
		if (this.plus > 0) {
		    displayName	= new StringBuffer().append(name).append(" +").append(this.plus).toString();
		} else {
		    displayName = name;
		}
		hasExtra = count;
		this.effectIds = effectIds;
		effectE = EffectIds;
		hasSpecial = uses;
		this.owner = newLine;
		// item 242 without a slot takes its slot from the plus level
		if (index == 242) {
		    // Plus 23 gives slot 2. usesMod 1 then hides the level line and the upgrade block in
		    // printItems.
		    if (kind == 0) {
		    	slotT = (byte) (this.plus / 10);
		    	usesMod = 1;
		    }
		}
	}

	public final void printItems(ItemSlot2[] entries, int filter) {

		// The window is cleared first, so the lines below replace any earlier content.
		ItemListWindow.clear();
		
		if (owner >= 0) {
			String diffs = Item.getDiffs(this);
			String[] explodedString = Fonts.wrapFont.wrapText(diffs, lineWidth);
			for (int i = 0; i < explodedString.length; i++) {
				addLine(explodedString[i], (byte) 2);
			}
		}
		
		addStyledLine(Strings.EQUIP_TITLE_STYLE, (byte) 5, Label.kindB);
		if (baseId != 10 && usesMod != 1) {
			// The level uses style 4 when the player's max level reaches it, and style 3
			// otherwise.
			addStyledLine(Strings.ITEM_LEVEL + ": " + flagG, flagG <= GameWorldScreen.playerData.maxLevel ? (byte) 4 : (byte) 3, Label.kindA);
		}
		
		addLine(Strings.ENCHANT_EFFECT_STYLE + effectE, (byte) 0);
		
		if (kindJ == 2) {
			addLine(Strings.ITEM_SPECIAL, (byte) 3);
		}
	
		if (plus >= 11 && plus <= 15 && usesMod != 1) {
			addStyledLine(Strings.TANGIE_UPGRADE, (byte) 5, Label.kindB);
			
			addStyledLine(Strings.CURRENT_UPGRADE_LEVEL + plus, (byte) 7, (byte) (90 + plus));
			// Adds one rank line per level above 10, coloured from 101 upward and capped at 105.
			// Plus 13 adds ranks 0 to 2 in colours 101 to 103. Plus 15 also adds rank 5 after rank
			// 4, so enchantRanks needs six entries.
			for (int i = 0; i < plus - 10; i++) {
				byte color = (byte) (i + 101);
				if (color > 105) color = 105;
				addStyledLine(Strings.enchantRanks[i], (byte) 7, color);
				if (i == 4) {
					addStyledLine(Strings.enchantRanks[i + 1], (byte) 7, color);
				}
			}
		}
		
		addStyledLine(Strings.SUB_TITLE_STYLE, (byte) 5, Label.kindC);
		
		for (int i = 0; i < entries.length; i++) {
			addEntry(entries[i].itemType, entries[i].count, entries[i].flag);
			// The sell title goes after entry filter - 1 when more entries follow. Filter 2 with 4
			// entries puts it after the second entry; filter 0, or a filter at least the entry
			// count, adds none.
			if (i == filter - 1 && filter < entries.length) {
				addStyledLine(Strings.SELL_TITLE_STYLE, (byte) 5, Label.kindB);
			}
		}
		pendingEntries = null;
	}

	/**
	 * Panel codes other than 0, 1, 2 and 5 give an empty list.
	 */
	public final ObjectList getChildren(byte panel) {
		ObjectList result = new ObjectList();
		if (panel == 0) {
			result.add(Game.actionMenu.useAction);
			result.add(Game.actionMenu.examineAction);
		} else if (panel == 1) {
			result.add(Game.actionMenu.dropAction);
			result.add(Game.actionMenu.equipAction);
		} else if (panel == 2) {
			result.add(Game.actionMenu.destroyAction);
		} else if (panel == 5) {
			result.add(Game.buttonMenu.closeAction);
		}
		return result;
	}

	public final ObjectList createList(byte panel) {
		ObjectList result = new ObjectList();
		result.add(UnitActionMenu.infoButton);
		return result;
	}
 
	public final ObjectList getList() {
		ObjectList result = new ObjectList();
		result.add(ActionMenu.menuItemA);
		result.add(ActionMenu.menuItemB);
		return result;
	}

	public final ObjectList getSubItems() {
		ObjectList result = new ObjectList();
		if (ListItem.selected != null) {
			result.add(ListItem.selected.subItems);
		}
		return result;
	}

	public final ObjectList getOptions() {
		ObjectList result = new ObjectList();
		if (ItemActionPanel.instance != null) {
			result.add(ItemActionPanel.instance.subItems);
		}
		return result;
	}

	public final ImageRef getImage() {
		ImageRef bestImageRef = null;
		return bestImageRef = ImageCache.fetch(index, ImageCache.secondaryKind, (short) 3000);
	}

	public final void draw(ScreenGraphics canvas, int x, int y, int anchor) {
		super.draw(canvas, x, y, anchor);
	}

	public final void drawEntry(ScreenGraphics canvas, int x, int y, int anchor) {
		ImageRef bestImageRef = null;
		Item builtItem = this;
		bestImageRef = null;
		Object trimImage = null;

		ImageRef baseRef = ImageCache.fetch(builtItem.index, ImageCache.primaryKind, (short) 23000);
		trimImage = baseRef;
		ImageRef bestRef = baseRef != null ? baseRef : null;
		bestImageRef = bestRef;
		
		if (bestRef != null && bestImageRef.bitmap != null) {
			canvas.drawImage(bestImageRef.bitmap, x, y, 3);
		} else {
			BaseHandler.tiles.drawTile(Game.animTick % BaseHandler.tiles.tileCount, x, y, 0, 3, canvas);
		}
		if (!Game.lowQuality) {
			canvas.drawImage(BaseHandler.frames[3], x, y - anchor / 2, 3);
		}
		// A positive duration shows the countdown through stats, and zero shows the empty marker.
		// Only a negative duration falls through to the time text.
		if (duration > 0) {
			if (!Game.lowQuality) {
				canvas.drawRegion(BaseHandler.frames[2], 0, Game.animTick / 12 % 4 * 11, 11, 11, 0, x - 22, y - anchor / 2, 3);
			}
			stats.drawValue(canvas, Fonts.counterFont, x - 6, y - anchor / 2 - 5, 0);
			return;
		} else if (duration == 0) {
			Fonts.normalFont.drawText(canvas, Strings.EMPTY_STYLE, x, y - anchor / 2 - 5, 2);
			return;
		}
	
		// create string of value to format a time string "2h30'" etc.
		String result = new StringBuffer().append(levelI / 60).append("h").toString();
		// levelI 150 gives "2h30'", and 120 gives just "2h".
		if (levelI % 60 != 0) {
			result = new StringBuffer().append(result).append(levelI % 60).append("'").toString();
		}
		Fonts.boldFont.drawText(canvas, result, x, y - anchor / 2 - 5, 2);
	}

	/**
	 * Keeps duration and the displayed counter in step.
	 */
	public final void setDuration(int seconds) {
		duration = seconds;
		stats.setValue(seconds);
	}

	public static void updateHeight() {
		// Drops every waiting item whose difference text is no longer empty.
		for (int i = 0; i < checkInfos.size(); i++) {
			TimedItem checkInfo;
			String newDiffs = Item.getDiffs(checkInfo = (TimedItem) checkInfos.get(i));
			if (newDiffs.length() > 0) {
				 checkInfos.remove(checkInfo);
				// Stepping back after a removal keeps the next item from being skipped.
				i--;
			}
		}
	}

	static {
		Static.regClass(44);
		cinitclone();
	}

	public static void cinitclone() {
		 TimedItem.checkInfos = new ObjectList("Item.vecItemKichAnCheckInfo");
	}

	public static void clears() {
		 TimedItem.checkInfos = null;
	}
}
