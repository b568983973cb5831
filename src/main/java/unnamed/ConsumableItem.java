/*
 * Models an item whose description, usability and menus come from a few byte codes. typeT picks
 * the description text and decides usability, kind decides whether the price-table menu applies,
 * and index picks the icon. The first constructor sets the description from the type-name table.
 * The second fixes category 7 and quality 1 and records a rank instead. Each list method builds a
 * new ObjectList on every call from shared GameState3, Session and menu objects.
 */
package unnamed;

public final class ConsumableItem extends Item {
	public ConsumableItem(final byte b, final String name, final byte typeT, final byte index, final int extra, final short flagF, final byte kindJ) {
		this.kind = b;
		this.name = name;
		this.typeT = typeT;
		this.index = index;
		this.extra = extra;
		this.flagF = flagF;
		this.kindJ = kindJ;
		// plus is not assigned in this constructor, so the suffix appears only if the field
		// already holds a positive value; plus 3 turns name into name + " +3".
		if (this.plus > 0) {
			this.displayName = name + " +" + this.plus;
		} else {
			this.displayName = name;
		}
		// Type codes outside the table, negatives included, fall back to the unknown-type text
		// instead of indexing past the array.
		if (this.typeT >= 0 && this.typeT < Strings.typeNames.length) {
			this.description = Strings.typeNames[this.typeT];
		} else {
			this.description = Strings.unknownType;
		}
	}

	public ConsumableItem(final byte b, final byte b2, final String name, final byte typeT, final byte index, final short n, final int n2, final short flagF, final byte kindJ) {
		// The second layout fixes category 7 and quality 1 and sets no description, unlike the
		// first constructor.
		this.category = 7;
		this.kind = b2;
		this.name = name;
		this.typeT = typeT;
		this.index = index;
		this.rank = n;
		this.extra = n2;
		this.flagF = flagF;
		this.kindJ = kindJ;
		this.quality = 1;
		if (this.plus > 0) {
			this.displayName = name + " +" + this.plus;
		} else {
			this.displayName = name;
		}
	}

	@Override
	public final ImageRef getImage() {
		return ItemFactory.createIcon(this.index, ItemFactory.iconSet, (short) 6500);
	}

	@Override
	public final ObjectList getChildren(final byte b) {
		// b selects the source: 0 and 1 add one reward entry, 2 adds two, 5 adds the item-set
		// entries when the kind qualifies, and any other value returns an empty list.
		final ObjectList list = new ObjectList();
		if (b == 0) {
			list.add(GameState3.rewardSet.first);
		} else if (b == 1) {
			list.add(GameState3.rewardSet.second);
		} else if (b == 2) {
			list.add(GameState3.rewardSet.third);
			list.add(GameState3.rewardSet.fourth);
		} else if (b == 5) {
			// kinds 4 and 10 always qualify, others only when listed in the price table
			if (this.kind != 4 && this.kind != 10) {
				// A null price table finds no match, so only kinds 4 and 10 get entries then.
				boolean b2 = false;
				if (Item.priceTable != null) {
					for (int i = 0; i < Item.priceTable.length; ++i) {
						if (this.kind == Item.priceTable[i]) {
							b2 = true;
							break;
						}
					}
				}
				if (!b2) {
					return list;
				}
			}
			list.add(GameState3.itemSet.entries);
		}
		return list;
	}

	@Override
	public final ObjectList getSubItems() {
		// Usable types 2 and 4, plus types 3 and 7, get a list with the current session's
		// sub-items, which stays empty when there is no session; every other type returns null, so
		// callers must check for it.
		if (this.isUsable() || this.typeT == 3 || this.typeT == 7) {
			final ObjectList list = new ObjectList();
			if (Session.current != null) {
				list.add(Session.current.subItems);
			}
			return list;
		}
		return null;
	}

	@Override
	public final ObjectList createList(final byte b) {
		final ObjectList list = new ObjectList();
		list.add(UnitActionMenu.moveButton);
		return list;
	}

	@Override
	public final ObjectList getList() {
		final ObjectList objectList = new ObjectList();
		objectList.add(ActionMenu.primaryAction);
		objectList.add(ActionMenu.secondaryAction);
		return objectList;
	}

	@Override
	public final void draw(final ScreenGraphics screenGraphics, final int n, final int n2, final int n3) {
		super.draw(screenGraphics, n, n2, n3);
		drawBase(screenGraphics, n, n2, n3);
	}

	@Override
	public final boolean isUsable() {
		// Only type codes 2 and 4 count as usable, which also opens getSubItems for them.
		return this.typeT == 2 || this.typeT == 4;
	}
}
