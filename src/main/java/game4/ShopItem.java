/*
 * Builds shop items from a name, level, score, attack bonus and tier, and answers an item's popup
 * queries: which sub-item sets, child lists, buttons and commands belong to it. The first
 * constructor also picks a description by flag1; the second makes the item type 7 with a count and
 * sort key 1. draw adds a count badge over the base drawing.
 */
package game4;

/**
 * Shop item entry.
 */
public final class ShopItem extends Item {
	public ShopItem(byte itemId, String name, byte flag1, byte level, int score, short attackBonus, byte tier) {
		this.itemId = (short) itemId;
		this.name = name;
		this.flag1 = flag1;
		this.level = level;
		this.score = score;
		this.attackBonus = attackBonus;
		this.tier = tier;
		// Neither constructor assigns plusLevel, so the " +N" suffix depends on the value it has
		// from Item; with plusLevel 2, a name N shows as "N +2".
		if (plusLevel > 0) {
			this.displayName = new StringBuffer(String.valueOf(name)).append(" +")
					.append(plusLevel).toString();
		} else {
			this.displayName = name;
		}
		// flag1 also serves as an index into Strings.descriptions; a negative or too-large value
		// takes the default text.
		if (this.flag1 >= 0 && this.flag1 < Strings.descriptions.length) {
			this.description = Strings.descriptions[this.flag1];
		} else {
			this.description = Strings.defaultDescription;
		}
	}

	public ShopItem(byte unused, byte itemId, String name, byte flag1, byte level, short count, int score,
			short attackBonus, byte tier) {
		// Unlike the first constructor, this one sets no description.
		this.type = 7;
		this.itemId = (short) itemId;
		this.name = name;
		this.flag1 = flag1;
		this.level = level;
		this.count = count;
		this.score = score;
		this.attackBonus = attackBonus;
		this.tier = tier;
		this.sortKey = 1;
		if (plusLevel > 0) {
			this.displayName = new StringBuffer(String.valueOf(name)).append(" +")
					.append(plusLevel).toString();
		} else {
			this.displayName = name;
		}
	}

	/**
	 * Icon lookup by level with the fixed id 6500.
	 */
	public final IconRef getIcon() {
		IconRef o1;
		o1 = ImageCache.get(this.level, ImageCache.cacheType, (short) 6500);

		return o1;
	}

	/**
	 * Get sub-items for the given mode.
	 */
	public final ObjectList getSubItems(byte mode) {
		ObjectList list = new ObjectList();

		// Modes other than 0, 1, 2 and 5 return an empty list; mode 2 adds two sets, upper before
		// lower.
		if (mode == 0) {
			list.add(GameState.itemSets.basicSet);
		} else if (mode == 1) {
			list.add(GameState.itemSets.extraSet);
		} else if (mode == 2) {
			list.add(GameState.itemSets.upperSet);
			list.add(GameState.itemSets.lowerSet);
		} else if (mode == 5) {
			// Items other than ids 4 and 10 must be listed in cacheTypes
			if (this.itemId != 4 && this.itemId != 10) {
				Item itemRef = this;
				boolean found = false;
				// With no cacheTypes array, no id counts as listed, so only ids 4 and 10 get the
				// extra entries.
				if (Item.cacheTypes != null) {
					for (int i = 0; i < Item.cacheTypes.length; i++) {
						if (itemRef.itemId == Item.cacheTypes[i]) {
							found = true;
							break;
						}
					}
				}
				if (!found) {
					return list;
				}
			}
			list.add(GameState.extraSets.entries);
		}

		return list;
	}

	/**
	 * Get child items: only for equippable items and flag types 3 and 7.
	 */
	public final ObjectList getChildren() {
		// Other items get null rather than an empty list, so callers must test for null; when no
		// dialog is active, the list is empty.
		if (!this.isEquippable() && this.flag1 != 3 && this.flag1 != 7) {
			return null;
		} else {
			ObjectList list = new ObjectList();

			if (DialogScreen.activeDialog != null) {
				list.add(DialogScreen.activeDialog.members);
			}

			return list;
		}
	}

	/**
	 * Base items for the popup.
	 */
	public final ObjectList getBaseItems(byte mode) {
		// The mode is ignored, and the list always holds only the cancel button.
		ObjectList list;
		(list = new ObjectList()).add(ActionMenu.cancelButton);
		return list;
	}

	/**
	 * Popup attachments.
	 */
	public final ObjectList getAttachments() {
		ObjectList list;
		(list = new ObjectList()).add(DetailMenu.cancelCommand);

		list.add(DetailMenu.helpCommand);

		return list;
	}

	/**
	 * Draw shop item with count badge.
	 */
	public final void draw(ScreenGraphics g, int x, int y, int size) {
		// The base drawing comes first, so the badge lies on top of it.
		super.draw(g, x, y, size);
		this.drawCountBadge(g, x, y, size);
	}

	/**
	 * Check if item can be equipped (flag type 2 or 4).
	 */
	public final boolean isEquippable() {
		return this.flag1 == 2 || this.flag1 == 4;
	}
}
