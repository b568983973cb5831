/*
 * Records, under a slot type, the item ids found in entries "0" to "7" of the world actor's
 * itemTable, sends a use request for each recorded id still in the player's equipment, and marks
 * items with the slot type that lists them. refreshBindings walks both the equipment list and
 * those eight table entries, resetting each iconType to -1 and, unless refreshAll is set, giving
 * type-3 items the matching slot's type, or 2 when more than one listing matches.
 */
package game10;

public final class QuickSlot {
	public byte type = -1;
	public byte needsRefresh;
	public short[] itemIds;

	public final void assignType(byte slotType) {
		this.type = slotType;
		// Empty table entries store -1, which consumeItems skips.
		this.itemIds = new short[8];
		for (int i = 0; i < this.itemIds.length; i++) {
			Item itemEntry;
			if ((itemEntry = (Item) ((Actor2) GameScreen.world).itemTable.get(new StringBuffer().append(i).toString())) != null) {
				this.itemIds[i] = itemEntry.itemId;
			} else
				this.itemIds[i] = -1;
		}
		// Clears the flag on every slot in Player.uniforms before setting this one, so if this
		// slot is listed it ends up the only one flagged.
		for (int i = 0; i < Player.uniforms.size(); i++) {
			QuickSlot qs;
			(qs = (QuickSlot) Player.uniforms.get(i)).needsRefresh = 0;
		}
		this.needsRefresh = 1;
		ChatPanel2.show(new StringBuffer(String.valueOf(Strings.slotNames[slotType])).append(Strings.assignedSuffix).toString(), Fonts.small);
	}

	/**
	 * itemIds must have been filled by assignType first. For each recorded id, at most one use
	 * request with code 3 is sent, and only if an equipped item of type 3 carries that id; the
	 * local flag stops the scan at the first match.
	 */
	public final void consumeItems() {
		for (int i = 0; i < this.itemIds.length; i++) {
			if (this.itemIds[i] >= 0) {
				boolean needsRefresh = false;
				for (int b = 0; b < Player.equipItem.size() && !needsRefresh; b++) {
					Item itemEntry;
					if ((itemEntry = (Item) Player.equipItem.get(b)).itemType == 3) {
						if (itemEntry.itemId == this.itemIds[i]) {
							Dispatcher.get().sendItemUse(this.itemIds[i], (byte) 3);
							needsRefresh = true;
						}
					}
				}
			}
		}
		this.needsRefresh = 1;
		ChatPanel2.show(new StringBuffer(String.valueOf(Strings.slotNames[this.type])).append(Strings.clearedSuffix).toString(), Fonts.small);
	}

	/**
	 * Example with refreshAll false: an item of type 3 with id 12 listed in slots of type 0 and
	 * type 1 gets 0 from the first match and 2 from the second. With refreshAll true every mark is
	 * reset to -1 and no slot is consulted.
	 */
	public static void refreshBindings(boolean refreshAll) {
		if (Player.uniforms.size() == 0 && !refreshAll)
			return;
		int i;
		int a;

		for (i = 0; i < Player.equipItem.size(); i++) {
			Item itemEntry;
			(itemEntry = (Item) Player.equipItem.get(i)).iconType = -1;
			if (!refreshAll && itemEntry.itemType == 3) {
				for (int b = 0; b < Player.uniforms.size(); b++) {
					QuickSlot slot;
					slot = (QuickSlot) Player.uniforms.get(b);

					for (int c = 0; c < slot.itemIds.length; c++) {
						if (itemEntry.itemId == slot.itemIds[c]) {
							if (itemEntry.iconType == -1)
								itemEntry.iconType = slot.type;
							else
								itemEntry.iconType = 2;
						}
					}
				}
			}
		}
		for (i = 0; i < 8; i++) {
			Item itemEntry;
			if ((itemEntry = (Item) ((Actor2) GameScreen.world).itemTable.get(new StringBuffer().append(i).toString())) != null) {
				itemEntry.iconType = -1;
				if (!refreshAll && itemEntry.itemType == 3)
					for (a = 0; a < Player.uniforms.size(); a++) {
						QuickSlot slot = (QuickSlot) Player.uniforms.get(a);
						for (int b = 0; b < slot.itemIds.length; b++) {
							if (itemEntry.itemId == slot.itemIds[b])
								if (itemEntry.iconType == -1) {
									itemEntry.iconType = slot.type;
								} else
									itemEntry.iconType = 2;
						}
					}
			}
		}
	}
}
