/*
 * Keeps an eight-slot snapshot of equipped item type ids under a kind and uses it to tag or act on
 * matching items. assignKind takes the snapshot and moves the needsSave flag to this combo.
 * consumeItems sends item actions for the snapshot's items, and refreshSlots tags items with the
 * kinds of the combos in Hero.uniformList. itemIds is allocated in assignKind, so the other
 * methods expect it to have run on each combo they read.
 */
package game7;

public final class ItemCombo {
	public ItemCombo() {
		// -1 marks a combo with no kind yet; itemIds stays null until assignKind runs.
		this.kind = -1;
	}

	public final void assignKind(byte kind) {
		this.kind = kind;
		// Each call replaces the array, so no slot contents from an earlier assignment are kept.
		this.itemIds = new short[8];

		// Remember the items in the eight equipment slots
		for(int slot = 0; slot < this.itemIds.length; ++slot) {
			Item item;
			// Slots are looked up by their number as a string key, "0" to "7". An empty slot
			// stores -1, which consumeItems and refreshSlots never match.
			if ((item = (Item)((Actor)GameScreen2.session).inventoryMap.get(slot + "")) != null) {
				this.itemIds[slot] = item.typeId;
			} else {
				this.itemIds[slot] = -1;
			}
		}

		// needsSave is cleared on every stored combo first and set on this one last, so this combo
		// ends flagged even when it is in the list.
		for(int i = 0; i < Hero.uniformList.size(); ++i) {
			ItemCombo combo = (ItemCombo)Hero.uniformList.elementAt(i);
			combo.needsSave = 0;
		}

		this.needsSave = 1;
		Cursor.showMessage(Strings.kindNames[kind] + Strings.assignedSuffix, Fonts.defaultFont);
	}

	public final void consumeItems() {
		int slot;
		for(slot = 0; slot < this.itemIds.length; ++slot) {
			if (this.itemIds[slot] >= 0) {
				boolean found = false;

				// The search stops at the first kind-3 inventory item with the slot's type id, so
				// each filled slot sends at most one action; two slots with the same id send two.
				for(int i = 0; i < Hero.inventoryList.size() && !found; ++i) {
					Item item;
					if ((item = (Item)Hero.inventoryList.elementAt(i)).kind == 3 && item.typeId == this.itemIds[slot]) {
						Network network;
						(network = Network.getInstance()).sendItemAction(this.itemIds[slot], (byte) 3);
						found = true;
					}
				}
			}
		}

		this.needsSave = 1;
		Cursor.showMessage(Strings.kindNames[this.kind] + Strings.releasedSuffix, Fonts.defaultFont);
	}

	public static void refreshSlots(boolean clear) {
		// Does nothing when there are no combos, unless clear is set.
		if (Hero.uniformList.size() != 0 || clear) {
			int i;
			for(i = 0; i < Hero.inventoryList.size(); ++i) {
				((Item)Hero.inventoryList.elementAt(i)).bonusState = -1;
			}

			int comboIndex;
			Item item;
			ItemCombo combo;
			int slot;
			if (!clear) {
				i = 0;

				while(true) {
					if (i >= Hero.inventoryList.size()) {
						break;
					}

					if ((item = (Item)Hero.inventoryList.elementAt(i)).kind == 3) {
						for(comboIndex = 0; comboIndex < Hero.uniformList.size(); ++comboIndex) {
							combo = (ItemCombo)Hero.uniformList.elementAt(comboIndex);

							for(slot = 0; slot < combo.itemIds.length; ++slot) {
								if (item.typeId == combo.itemIds[slot]) {
									// The first match gives the item that combo's kind, and any
									// further match gives 2. Example: a match in a kind-0 combo,
									// then one in a kind-1 combo, gives 0 and then 2; two slots of
									// one combo also give 2.
									if (item.bonusState == -1) {
										item.bonusState = combo.kind;
									} else {
										item.bonusState = 2;
									}
								}
							}
						}
					}

					++i;
				}
			}

			// The eight equipped items are reset and tagged the same way. With clear set, they and
			// the inventory items are only reset to -1.
			for(i = 0; i < 8; ++i) {
				if ((item = (Item)((Actor)GameScreen2.session).inventoryMap.get(i + "")) != null) {
					item.bonusState = -1;
					if (!clear && item.kind == 3) {
						for(comboIndex = 0; comboIndex < Hero.uniformList.size(); ++comboIndex) {
							combo = (ItemCombo)Hero.uniformList.elementAt(comboIndex);

							for(slot = 0; slot < combo.itemIds.length; ++slot) {
								if (item.typeId == combo.itemIds[slot]) {
									if (item.bonusState == -1) {
										item.bonusState = combo.kind;
									} else {
										item.bonusState = 2;
									}
								}
							}
						}
					}
				}
			}

		}
	}

	public byte kind;
	public short[] itemIds;
	public byte needsSave;
}
