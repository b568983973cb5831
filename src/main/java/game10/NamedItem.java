/*
 * Item built from plain fields in two forms. The first sets the name and a description looked up
 * from Strings.categoryNames by category. The second marks itemType 7 with a stack count and
 * sortKey 1. Both add " +level" to the display name when enhanceLevel is above zero. The other
 * methods supply button lists by menu code, the icon and drawing.
 */
package game10;

public final class NamedItem extends Item {

	public NamedItem(final byte b, final String name, final byte category, final byte b2,
			final int n, final short n2, final byte subtype) {
		this.itemId = (short) b;
		this.baseName = name;
		this.category = category;
		this.iconId = b2;
		this.extra = n;
		this.rarity = n2;
		this.subType = subtype;
		if (this.enhanceLevel > 0) {
			this.displayName = new StringBuffer(String.valueOf(name)).append(" +")
					.append(this.enhanceLevel).toString();
		} else {
			this.displayName = name;
		}
		// Categories outside the table, negative ones included, fall back to
		// Strings.defaultCategory.
		if (this.category >= 0 && this.category < Strings.categoryNames.length) {
			this.description = Strings.categoryNames[this.category];
		} else {
			this.description = Strings.defaultCategory;
		}
	}

	public NamedItem(final byte b, final byte b2, final String name, final byte category,
			final byte b3, final short n, final int n2, final short n3, final byte subtype) {
		this.itemType = 7;
		this.itemId = (short) b2;
		this.baseName = name;
		this.category = category;
		this.iconId = b3;
		this.stackCount = n;
		this.extra = n2;
		this.rarity = n3;
		this.subType = subtype;
		this.sortKey = 1;
		if (this.enhanceLevel > 0) {
			this.displayName = new StringBuffer(String.valueOf(name)).append(" +")
					.append(this.enhanceLevel).toString();
		} else {
			this.displayName = name;
		}
	}

	public final LoadResult getIcon() {
		return Display.loadImage(this.iconId, Display.iconGroup,
				(short) 6500);
	}

	public final ObjectList getSubItems(final byte b) {
		final ObjectList list = new ObjectList();
		if (b == 0) {
			list.add(Game.itemMenu.firstAction);
		} else if (b == 1) {
			list.add(Game.itemMenu.secondAction);
		} else if (b == 2) {
			list.add(Game.itemMenu.thirdAction);
			list.add(Game.itemMenu.fourthAction);
		} else if (b == 5) {
			// Code 5 offers the apply button only for itemId 4 or 10, or for ids listed in
			// Item.expTable. Otherwise, or when the table is null, the list stays empty.
			if (this.itemId != 4 && this.itemId != 10) {
				boolean listed = false;
				if (Item.expTable != null) {
					for (int i = 0; i < Item.expTable.length; ++i) {
						if (this.itemId == Item.expTable[i]) {
							listed = true;
							break;
						}
					}
				}
				if (!listed) {
					return list;
				}
			}
			list.add(Game.boostMenu.applyButton);
		}
		return list;
	}

	public final ObjectList getSubItems() {
		// Returns null rather than an empty list unless the item is stackable or in category 3 or
		// 7; the use button is added only while a window is current.
		if (!this.isStackable() && this.category != 3 && this.category != 7) {
			return null;
		}
		final ObjectList list = new ObjectList();
		if (BaseWindow.current != null) {
			list.add(BaseWindow.current.useButton);
		}
		return list;
	}

	public final ObjectList getDefaultList(final byte b) {
		final ObjectList list = new ObjectList();
		list.add(ActionMenu.defaultButton);
		return list;
	}

	public final ObjectList getChildren() {
		final ObjectList list = new ObjectList();
		list.add(ActionMenu2.firstButton);
		list.add(ActionMenu2.secondButton);
		return list;
	}

	public final void drawItem(final Painter c, final int n, final int n2, final int n3) {
		super.drawItem(c, n, n2, n3);
		this.drawIconOnly(c, n, n2, n3);
	}

	public final boolean isStackable() {
		return this.category == 2 || this.category == 4;
	}
}
