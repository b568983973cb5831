package game8;

import java.io.DataInputStream;
import java.util.Hashtable;

/**
 * A row of the potion tables (record "dataPotion", kind 4; "dataPotionClan", kind 8) and the
 * potions built from a row (PacketHandler.readItem: bag and shop entries of kind 4 and 8).
 * The table layout is the project's own (stubs/GameServer.java writes the same).
 */
public final class PotionTemplate extends MainItem {
	/** Kind 4 rows by Short id. Kind 8 rows go to MainItem.bonusCache under the decimal id. */
	public static Hashtable table = new Hashtable();
	/** Items whose description text (ItemRegistry.stringCache) is still on its way. */
	public static ObjectList pendingItems = new ObjectList();
	/** Potions read before their row was there; rebuildIndex fills them. */
	public static ObjectList awaitingRow = new ObjectList();

	/** The row came from the table (a stub potion has only its id and quantity). */
	public boolean loaded;
	/** Key of the description in the shared text table, or -1 when the row carries it. */
	public short textId = -1;
	/** May be shown as a menu picture (PacketHandler menu mode 3). */
	public boolean sellable;

	/** A table row. */
	public PotionTemplate(byte kind, short id) {
		// Only kind and id are set here; load fills in the rest of the row.
		category = kind;
		templateId = id;
	}

	/** A potion that copies a row: templateId is the potion id, itemId the icon. */
	public PotionTemplate(byte kind, short id, short iconId, String name, byte rarity) {
		super(kind, id, iconId, name, rarity);
		label = name;
	}

	/** A potion whose row has not arrived yet. */
	public PotionTemplate(byte kind, short id, short quantity, boolean quiet) {
		category = kind;
		templateId = id;
		this.quantity = quantity;
		this.quiet = quiet;
	}

	/** A list entry (item list type 107): ids, name, text and amount, no price. */
	public PotionTemplate(short id, short iconId, String name, String info, short amount) {
		category = 4;
		templateId = id;
		itemId = iconId;
		baseName = name;
		label = name;
		quantity = amount;
		setInfoText(info);
	}

	/** The kind 4 row with this id, or null. */
	public static PotionTemplate get(short id) {
		// The key is a Short, which matches by value, so any lookup with the same id finds the
		// row.
		return (PotionTemplate) table.get(new Short(id));
	}

	/**
	 * Layout: short n; n x {short id, short iconId, UTF name, UTF description, short textId,
	 * byte potionType (1 hp, 2 mp), int value (amount restored), int price, short price2,
	 * boolean sellable}; then, only when fresh from the server, short version (saved as
	 * VerdataPotion or VerdataPotionClan).
	 */
	public static void load(DataInputStream in, boolean fromServer, byte kind) {
		if (in == null) {
			return;
		}
		try {
			// A zero or negative count reads no rows but still reads the version.
			short count = in.readShort();
			for (int i = 0; i < count; i++) {
				PotionTemplate t = new PotionTemplate(kind, in.readShort());
				t.itemId = in.readShort();
				t.baseName = in.readUTF();
				t.label = t.baseName;
				t.description = in.readUTF();
				t.textId = in.readShort();
				t.potionType = in.readByte();
				t.value = in.readInt();
				// Per the layout, tag receives the int price and durability the short price2.
				t.tag = in.readInt();
				t.durability = in.readShort();
				t.sellable = in.readBoolean();
				t.loaded = true;
				if (kind == 8) {
					// Kind 8 rows are keyed by the decimal id, e.g. 12 becomes "12"; rebuildIndex
					// looks them up the same way.
					MainItem.bonusCache.put("" + t.templateId, t);
				} else {
					table.put(new Short(t.templateId), t);
				}
			}
			if (fromServer) {
				if (kind == 8) {
					// The version is read only after every row. The assignment updates Network's
					// id before it is saved.
					ResourceLoader.saveVersion(Network.ID_POTION_CLAN = in.readShort(), "VerdataPotionClan");
				} else {
					ResourceLoader.saveVersion(Network.ID_POTION = in.readShort(), "VerdataPotion");
				}
			}
			// Any read error ends loading quietly. Rows read before it stay in the table, no
			// version is saved and the stream is not closed.
			in.close();
		} catch (Exception e) {
		}
	}

	/** Copies what a potion shows and uses (prices, restore type and amount) from its row. */
	public void copyFrom(PotionTemplate row) {
		tag = row.tag;
		durability = row.durability;
		potionType = row.potionType;
		value = row.value;
		sellable = row.sellable;
		textId = row.textId;
		loaded = true;
	}

	/** Sets the description from the row: inline, or from the text table (false while it is on its way). */
	public boolean applyText(PotionTemplate row) {
		if (row.textId < 0) {
			setInfoText(row.description);
			return true;
		}
		return loadInfo(row.textId);
	}

	/** InventoryTab command 0 on a potion: drink it. */
	public void onRemoved() {
		use();
	}

	/**
	 * The bag's buttons for a potion by the bag's mode (InventoryTab): 0 the menu's bag (use, hotkey,
	 * sort, discard), 1 beside a shop (sell), 2 beside the chest (store), 4 the clan bag, 5 a trade (offer).
	 */
	public ObjectList getSubItems(byte mode) {
		// Any other mode (3, or above 5) gets an empty list.
		ObjectList buttons = new ObjectList();
		if (mode == 0) {
			buttons.add(GameState.sidePanel.useItemButton);
			buttons.add(GameState.sidePanel.stackButton);
			buttons.add(GameState.sidePanel.sortMenuButton);
			buttons.add(GameState.sidePanel.discardButton);
		} else if (mode == 1) {
			buttons.add(GameState.sidePanel.splitSingleButton);
		} else if (mode == 2) {
			buttons.add(GameState.sidePanel.storeButton);
		} else if (mode == 4) {
			buttons.add(GameState.inventoryTab.useItemButton);
		} else if (mode == 5) {
			buttons.add(GameState.inventoryTab.offerButton);
		}
		return buttons;
	}

	/** The chest's buttons for a potion (FriendMenu), as for the other stacks (ShopItem): take out, and the chest's menu. */
	public ObjectList getSocketList() {
		ObjectList buttons = new ObjectList();
		buttons.add(FriendMenu.addButton);
		buttons.add(FriendMenu.blockButton);
		return buttons;
	}

	/** Fills potions read before their row arrived (after a kind 4 table block). */
	public static void rebuildIndex() {
		// Walks backwards so that removeAt(i) does not skip the next entry.
		for (int i = awaitingRow.size() - 1; i >= 0; i--) {
			PotionTemplate p = (PotionTemplate) awaitingRow.get(i);
			// Category 8 rows come from bonusCache under the decimal id; all others come from the
			// kind 4 table.
			PotionTemplate row = p.category == 8 ? (PotionTemplate) MainItem.bonusCache.get("" + p.templateId) : get(p.templateId);
			if (row != null) {
				awaitingRow.removeAt(i);
				p.itemId = row.itemId;
				p.baseName = row.baseName;
				p.label = row.baseName;
				p.copyFrom(row);
				// A description still on its way puts the potion in pendingItems, for updateNotice
				// to finish.
				if (!p.applyText(row)) {
					pendingItems.add(p);
				}
			}
		}
	}

	/** Gives a text that has arrived to the items waiting for it. */
	public static void updateNotice(short id, String text) {
		// Walks backwards for the same removeAt reason. The text argument is not used; each item
		// reloads its text by id.
		for (int i = pendingItems.size() - 1; i >= 0; i--) {
			MainItem item = (MainItem) pendingItems.get(i);
			// An item leaves the list only when its key matches and loadInfo now succeeds;
			// otherwise it keeps waiting.
			if (item.lookupKey == id && item.loadInfo(id)) {
				pendingItems.removeAt(i);
			}
		}
	}
}
