/*
 * Decodes server packets for dialog, upgrade, item-action and trade screens and writes the results
 * into shared static UI state. Each handler reads a leading command byte from the packet's data
 * input, then reads that command's fields in a fixed order, so every read has to match the
 * server's layout or later fields shift. The dialog handlers share Inventory.instance and the
 * static Inventory.equipped slot array, handleItemList drives ItemActionPanel and Upgrade, and
 * handleSlotUpdate drives TradeScreen.instance. Exceptions are caught inside each handler, so a
 * malformed packet ends only that handler.
 */
package game6;

public final class PacketHandler extends BaseScreen{

	public PacketBuffer currentPacket = null;
	/**
	 * Overwritten by the command 1 branches of all three dialog handlers with the short that
	 * follows the amounts or text.
	 */
	private static short bonus ;

	/**
	 * Returns without reading anything while Game.loading or GameFlags.sceneChanged is set. Value
	 * 9 sets sceneChanged itself, so after it every call returns early until the flag is cleared.
	 * Any exception is swallowed silently.
	 */
	public static void handleServerCommand(PacketBuffer packet) {
		if(Game.loading || GameFlags.sceneChanged){
			return;
		}
		try {
			byte value = packet.getDataInput().readByte();
			byte action = packet.getDataInput().readByte();
			// A negative value clears the effect layer and stops before the screen branches; any
			// other value replaces effectLayerA with a new Trigger holding both bytes.
			if(value<0){
				GameScreen.effectLayerA = null;
				return;
			}else{
				GameScreen.effectLayerA = new Trigger(value, action);
			}
			if(value== 9){
				Game.screen.open();
				GameFlags.sceneChanged = true;
			}
			else if(value == 8){
				if(Game.screen != null)
					Game.screen.close();
			}
			else if(value== 1){
				if(Game.screen != null)
					Game.screen.reset();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds an Inventory of type 5 on first use for every command except 7, which always replaces
	 * it. Commands 15 to 17 work on RollWindow instead of the inventory.
	 */
	public final void handleDialog(PacketBuffer packet) {
		try {
			String str, str1;
			byte command = packet.getDataInput().readByte();
			// This lazy creation lets branches 2 to 6 write to Inventory.instance without a null
			// check.
			if(command!= 7 && Inventory.instance == null){
				Inventory.instance = new Inventory((byte) 5, -1);
			}
			if (command == 0) {
				str = packet.getDataInput().readUTF();
				Game.showMessage(str);
			} else if (command == 1) {
				// Command 1 layout: UTF text, int money, short exp, short bonus. A button is added
				// only for a positive amount, so with money 0 and exp 50 the dialog gets two
				// buttons: the exp amount and close.
				str = packet.getDataInput().readUTF();
				int money = packet.getDataInput().readInt();
				short exp = packet.getDataInput().readShort();
				bonus = packet.getDataInput().readShort();
				ObjectList actions = new ObjectList();
				if(money>0){
					ActionButton money2 = new ActionButton(String.valueOf(money), 1, 1, this);
					// The third placeAt argument puts money on row 0 and exp on row 1.
					money2.placeAt(BaseScreen.ANCHOR_LEFT, 1, 0, 0);
					actions.add(money2);
				}
				if(exp>0){
					ActionButton exp2 = new ActionButton(String.valueOf(exp), 1, 2, this);
					exp2.placeAt(BaseScreen.ANCHOR_LEFT, 1, 1, 0);
					actions.add(exp2);
				}
				actions.add(new ActionButton(Strings.closeButtonText, 1, 0, this));
				Game.showDialog(str, actions, false);
			} else if (command == 2) {
				str = packet.getDataInput().readUTF();
				Inventory.instance.message = str;
				Inventory.instance.mode = 1;
			} else if (command == 3) {
				str1 = packet.getDataInput().readUTF();
				Inventory.instance.message = str1;
				Inventory.instance.mode = 2;
			}else if(command == 4){
				// Slot 0 gets a copy of the kind-3 table item with its stack forced to 1.
				Item item = Item.find((byte) 3, packet.getDataInput().readShort(), GameState.itemTable);
				if(item != null){
					item = new Item((byte) 3, item.itemId, item.iconIndex, (short)1, item.iconRow, item.enhanceLevel);
					Inventory.equipped[0] = item;
					Inventory.instance.rebuild();
				}
				// Refresh runs even when the id is not in the table, so slot 0 keeps its previous
				// item.
				Inventory.instance.refresh();
			}else if(command == 5){
				// The id is always read, even when type is 0, which keeps the stream aligned. Type
				// 0 empties slot 1 and resets rank to 1. Quality 4 gives rank 10, quality 2 gives
				// rank 20, and any other quality leaves rank as it was.
				byte type = packet.getDataInput().readByte();
				short id = packet.getDataInput().readShort();
				if(type==0){
					Inventory.equipped[1] = null;
					Inventory.rank = 1;
				}else{
					Item item = Item.find((byte) 7, id, GameState.itemTable);
					if(item != null){
						if(item.quality == 4){
							Inventory.rank = 10;
						}else if(item.quality == 2){
							Inventory.rank = 20;
						}
						item = new Item((byte) 7, item.itemId, item.iconIndex, (short)1, item.iconRow, item.enhanceLevel);
						Inventory.equipped[1] = item;
					}
				}
				Inventory.instance.refresh();
			}else if(command == 6){
				// Same layout as command 5, but for slot 2 and without any rank change.
				byte type = packet.getDataInput().readByte();
				short id = packet.getDataInput().readShort();
				if(type==0){
					Inventory.equipped[2] = null;
				}else{
					Item item = Item.find((byte) 7, id, GameState.itemTable);
					if(item != null){
						item = new Item((byte) 7, item.itemId, item.iconIndex, (short)1, item.iconRow, item.enhanceLevel);
						Inventory.equipped[2] = item;
					}
				}
				Inventory.instance.refresh();
			} else if(command == 7){
				Inventory.instance = new Inventory((byte) 5, -1);
				Inventory.instance.show(Game.ui);
			}else if(command == 15){
				// One RollWindow is created and then reused by commands 15, 16 and 17.
				if(RollWindow.instance==null){
					RollWindow.instance = new RollWindow();
				}
				RollWindow.instance.show(Game.ui);
			}else if(command == 16 || command == 17){
				// Passes the command number itself (16 or 17) to start. RollWindow.instance must
				// already exist from command 15; otherwise the NullPointerException is caught and
				// printed.
				str = packet.getDataInput().readUTF();
				RollWindow.instance.start(command, str);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Follows handleDialog but uses Inventory type 15 and button group 12. It has no RollWindow
	 * commands, command 14 fills slot 3, command 4 also fills slots 4 and 5, and command 6 carries
	 * a stack byte.
	 */
	public final void handleDialogExtended(PacketBuffer packet) {
		try {
			String str, str1;
			byte command = packet.getDataInput().readByte();
			if(command!= 7 && Inventory.instance == null){
				Inventory.instance = new Inventory((byte) 15, -1);
			}
			if (command == 0) {
				str = packet.getDataInput().readUTF();
				Game.showMessage(str);
			} else if (command == 1) {
				str = packet.getDataInput().readUTF();
				int money = packet.getDataInput().readInt();
				short exp = packet.getDataInput().readShort();
				bonus = packet.getDataInput().readShort();
				ObjectList actions = new ObjectList();
				if(money>0){
					ActionButton money2 = new ActionButton(String.valueOf(money), 12, 1, this);
					money2.placeAt(BaseScreen.ANCHOR_LEFT, 1, 0, 0);
					actions.add(money2);
				}
				if(exp>0){
					ActionButton exp2 = new ActionButton(String.valueOf(exp), 12, 2, this);
					exp2.placeAt(BaseScreen.ANCHOR_LEFT, 1, 1, 0);
					actions.add(exp2);
				}
				actions.add(new ActionButton(Strings.closeButtonText, 1, 0, this));
				Game.showDialog(str, actions, false);
			} else if (command == 2) {
				str = packet.getDataInput().readUTF();
				Inventory.instance.message = str;
				Inventory.instance.mode = 1;
			} else if (command == 3) {
				str1 = packet.getDataInput().readUTF();
				Inventory.instance.message = str1;
				Inventory.instance.mode = 2;
			}else if(command == 4){
				Item item = Item.find((byte) 3, packet.getDataInput().readShort(), GameState.itemTable);
				if(item != null){
					item = new Item((byte) 3, item.itemId, item.iconIndex, (short)1, item.iconRow, item.enhanceLevel);
					Inventory.equipped[0] = item;
				}
				// two extra slots, each sent as item id and stack size
				short id1 = packet.getDataInput().readShort();
				// These four shorts are read whether or not slot 0 was found, so this layout is
				// fixed. The id is looked up in descCache as its decimal string, and the result is
				// cast to ShopItem.
				short no1 = packet.getDataInput().readShort();
				Item item1 = (ShopItem) Item.descCache.lookup( "" + id1);
				item = new Item((byte) 7, item1.iconIndex, id1);
				item.stack = no1;
				Inventory.equipped[4] = item;
				short id2 = packet.getDataInput().readShort();
				short no2 = packet.getDataInput().readShort();
				item1 = (ShopItem) Item.descCache.lookup(""+id2);
				item = new Item((byte) 7, item1.iconIndex, id2);
				item.stack = no2;
				Inventory.equipped[5] = item;
			}else if(command == 5){
				byte type = packet.getDataInput().readByte();
				short id = packet.getDataInput().readShort();
				if(type==0){
					Inventory.equipped[1] = null;
					Inventory.rank = 1;
				}else{
					Item item = Item.find((byte) 7, id, GameState.itemTable);
					if(item != null){
						if(item.quality == 4){
							Inventory.rank = 10;
						}else if(item.quality == 2){
							Inventory.rank = 20;
						}
						item = new Item((byte) 7, item.itemId, item.iconIndex, (short)1, item.iconRow, item.enhanceLevel);
						Inventory.equipped[1] = item;
					}
				}
				Inventory.instance.refresh();
			}else if(command == 6){
				byte type = packet.getDataInput().readByte();
				short id = packet.getDataInput().readShort();
				// The stack byte is read even when type is 0, so the next packet field starts in
				// the right place.
				byte no = packet.getDataInput().readByte();
				if(type==0){
					Inventory.equipped[2] = null;
				}else{
					Item item = Item.find((byte) 7, id, GameState.itemTable);
					if(item != null){
						item = new Item((byte) 7, item.itemId, item.iconIndex, (short)1, item.iconRow, item.enhanceLevel);
						item.stack = no;
						Inventory.equipped[2] = item;
					}
				}
				Inventory.instance.refresh();
			}else if(command == 14){
				// Command 14 is command 6's plain layout applied to slot 3.
				byte type = packet.getDataInput().readByte();
				short id = packet.getDataInput().readShort();
				if(type==0){
					Inventory.equipped[3] = null;
				}else{
					Item item = Item.find((byte) 7, id, GameState.itemTable);
					if(item != null){
						item = new Item((byte) 7, item.itemId, item.iconIndex, (short)1, item.iconRow, item.enhanceLevel);
						Inventory.equipped[3] = item;
					}
				}
				Inventory.instance.refresh();
			} else if(command == 7){
				Inventory.instance = new Inventory((byte) 15, -1);
				Inventory.instance.show(Game.ui);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Dialog handler for Inventory type 18. Here command 4 carries a variable item list and reward
	 * values, command 5 and command 6 carry a stack byte plus one trailing byte, and command 1
	 * offers an upgrade button.
	 */
	public final  void handleUpgradeDial(PacketBuffer packet) {
		try {
			String str, str1;
			byte command = packet.getDataInput().readByte();
			new StringBuffer("nhan type upgrade dial =").append(command).toString();
			if (command != 7 && Inventory.instance == null) {
				Inventory.instance = new Inventory((byte) 18, -1);
			}
			if (command == 0) {
				str = packet.getDataInput().readUTF();
				Game.showMessage(str);
			}else if (command == 7) {
				Inventory.instance = new Inventory((byte) 18, -1);
				Inventory.instance.show(Game.ui);
			} else if (command == 4) {
				Item item = Item.find((byte) 3, packet.getDataInput().readShort(), GameState.itemTable);
				if (item != null) {
					item = new Item((byte) 3, item.itemId, item.iconIndex, (short) 1, item.iconRow, item.enhanceLevel);
					Inventory.equipped[0] = item;
				}
				// extra items fill the slots from the end of the array
				byte num = packet.getDataInput().readByte();
				// Item i goes to index length - i. For example, with num 2 and a six-slot array,
				// slots 5 and 4 are filled. A num of 0 or less skips the loop.
				for (int i = 1; i <= num; i++) {
					short id1 = packet.getDataInput().readShort();
					short no1 = packet.getDataInput().readShort();
					Item item1 = (ShopItem) Item.descCache.lookup("" + id1);
					item = new Item((byte) 7, item1.iconIndex, id1);
					item.stack = no1;
					Inventory.equipped[Inventory.equipped.length - i] = item;
				}
				// After the item list come three ints, then a byte that selects the inventory tab
				// and is also passed to showReward.
				int xu = packet.getDataInput().readInt();
				int gold = packet.getDataInput().readInt();
				int silk = packet.getDataInput().readInt();
				byte type = packet.getDataInput().readByte();
				Inventory.instance.selectedTab = type;
				// Insurance restarts at 0 on each command 4; command 6 sets it from its trailing
				// byte.
				Inventory.instance.insurance = 0;
				Inventory.showReward(type, xu, gold, silk);
				Inventory.instance.refresh();
			} else if (command == 1) {
				str = packet.getDataInput().readUTF();
				bonus = packet.getDataInput().readShort();
				ObjectList actions = new ObjectList();
				// Command 1 reads only text and bonus, with no money or exp, and adds the upgrade
				// button of group 18 before close.
				actions.add(new ActionButton(Strings.upgradeButtonText, 18, 0, this));
				actions.add(new ActionButton(Strings.closeButtonText, 1, 0, this));
				Game.showDialog(str, actions, false);
			} else if (command == 2) {
				str = packet.getDataInput().readUTF();
				Inventory.instance.message = str;
				Inventory.instance.mode = 1;
			} else if (command == 3) {
				str1 = packet.getDataInput().readUTF();
				Inventory.instance.message = str1;
				Inventory.instance.mode = 2;
			} else if (command == 5) {
				byte type = packet.getDataInput().readByte();
				short id = packet.getDataInput().readShort();
				byte stack = packet.getDataInput().readByte();
				if (type == 0) {
					Inventory.equipped[1] = null;
					Inventory.rank = 1;
				} else {
					Item item = Item.find((byte) 7, id, GameState.itemTable);
					if (item != null) {
						item = new Item((byte) 7, item.itemId,
								item.iconIndex, (short) 1, item.iconRow,
								item.enhanceLevel);
						item.stack = stack;
						Inventory.equipped[1] = item;
					}
				}
				// Trailing byte of command 5, read and dropped to keep the stream aligned.
				packet.getDataInput().readByte();
				Inventory.instance.refresh();
			} else if (command == 6) {
				byte type = packet.getDataInput().readByte();
				short id = packet.getDataInput().readShort();
				byte stack = packet.getDataInput().readByte();
				if (type == 0) {
					Inventory.equipped[2] = null;
				} else {
					Item item = Item.find((byte) 7, id, GameState.itemTable);
					if (item != null) {
						item = new Item((byte) 7, item.itemId,
								item.iconIndex, (short) 1, item.iconRow,
								item.enhanceLevel);
						item.stack = stack;
						Inventory.equipped[2] = item;
					}
				}
				// Command 6's trailing byte becomes the insurance value before the refresh.
				Inventory.instance.insurance = packet.getDataInput().readByte();
				Inventory.instance.refresh();
				new StringBuffer(" valueBaoHiem = ").append(Inventory.instance.insurance).toString();
			} else if (command == 14) {
				byte type = packet.getDataInput().readByte();
				short id = packet.getDataInput().readShort();
				if (type == 0) {
					Inventory.equipped[3] = null;
				} else {
					Item item = Item.find((byte) 7, id, GameState.itemTable);
					if (item != null) {
						item = new Item((byte) 7, item.itemId,
								item.iconIndex, (short) 1, item.iconRow,
								item.enhanceLevel);
						Inventory.equipped[3] = item;
					}
				}
				Inventory.instance.refresh();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Top command 0 drives ItemActionPanel subcommands and command 1 drives Upgrade; any other
	 * value returns. Each group has its own try: errors in group 0 are swallowed silently, errors
	 * in group 1 are printed.
	 */
	public final  void handleItemList(PacketBuffer packet) {
		try {
			byte command = packet.getDataInput().readByte();
			if (command == 0) {
				try {
					byte command1 = packet.getDataInput().readByte();
					// Subcommand 3 always builds a fresh panel and shows it; every other
					// subcommand creates one only if none exists.
					if (command1 != 3
							&& ItemActionPanel.instance == null) {
						ItemActionPanel.instance = new ItemActionPanel((byte) 0, -1);
					}
					if (command1 == 0) {
						// Layout: short id, byte type, short stack. The item is looked up by the
						// type read, and its icon row becomes 5 unless type is 3. Slot 0 gets the
						// item and slot 1 is emptied.
						short itemId = packet.getDataInput().readShort();
						byte type = packet.getDataInput().readByte();
						short stack = packet.getDataInput().readShort();
						Item item = Item.find(type, itemId, GameState.itemTable);
						if (item != null) {
							byte iconRow = item.iconRow;
							if (type != 3) {
								iconRow = 5;
							}
							item = new Item(type, item.itemId, item.iconIndex, stack,
									iconRow, item.enhanceLevel);
							Inventory.equipped[0] = item;
							Inventory.equipped[1] = null;
						}
					} else if (command1 == 1) {
						String name = packet.getDataInput().readUTF();
						// The message is stored before the lookup, so it is set even if the item
						// is not found.
						ItemActionPanel.instance.message = name;
						short itemId = packet.getDataInput().readShort();
						byte type = packet.getDataInput().readByte();
						short stack = packet.getDataInput().readShort();
						Item item = Item.find(type, itemId, GameState.itemTable);
						if (item != null) {
							byte iconRow = item.iconRow;
							if (type != 3) {
								iconRow = 5;
							}
							// Uses the found item's own kind rather than the type byte, marks slot
							// 1 as selected and sets panel mode 1.
							item = new Item(item.kind, item.itemId,item.iconIndex, stack, iconRow, item.enhanceLevel);
							Inventory.equipped[1] = item;
							Inventory.equipped[1].selected = true;
							ItemActionPanel.instance.mode = 1;
						}
					} else if (command1 == 3) {
						ItemActionPanel.instance = new ItemActionPanel((byte) 0, -1);
						ItemActionPanel.instance.show(Game.ui);
					} else if (command1 == 2) {
						String name = packet.getDataInput().readUTF();
						Game.showMessage(name);
					}
				} catch (Exception ex) {
				}
				return;
			}
			if (command != 1) {
				return;
			}
			try {
				byte command1 = packet.getDataInput().readByte();
				if (command1 == 0) {
					String name = packet.getDataInput().readUTF();
					byte len = packet.getDataInput().readByte();
					// A negative length throws, and the exception is printed. Each entry starts as
					// an empty Item, so the array holds no nulls. Only type 7 entries are resolved
					// through descCache; all others stay empty.
					Item[] items = new Item[len];
					for (int i = 0; i < len; i++) {
						items[i] = new Item();
						short itemId = packet.getDataInput().readShort();
						byte type = packet.getDataInput().readByte();
						short stack = packet.getDataInput().readShort();
						Item item = null;
						if (type == 7) {
							item = (ShopItem) Item.descCache.lookup("" + itemId);
						}
						if (item != null) {
							byte iconRow = item.iconRow;
							if (type != 3) {
								iconRow = 5;
							}
							items[i] = new Item(type, item.itemId, item.iconIndex, stack, iconRow, item.enhanceLevel);
						}
					}
					if (Upgrade.instance == null) {
						Upgrade.instance = new Upgrade();
					}
					Upgrade.instance.open(name, items);
					Upgrade.instance.show(Game.ui);
				} else if (command1 == 1) {
					Game.clearScreen();
					// Clears the screen, then skips the UTF string. isBaoHiem becomes 1 only for
					// type 7 with id 8.
					int isBaoHiem = 0;
					packet.getDataInput().readUTF();
					short itemId = packet.getDataInput().readShort();
					byte type = packet.getDataInput().readByte();
					if(type == 7 && itemId == 8){
						isBaoHiem = 1;
					}
					short stack = packet.getDataInput().readShort();
					Item item = null;
					Item selected = null;
					if (type == 7) {
						item = (ShopItem) Item.descCache.lookup("" + itemId);
					}
					if (item != null) {
						byte iconRow = item.iconRow;
						if (type != 3) {
							iconRow = 5;
						}
						selected = new Item(type, item.itemId, item.iconIndex, stack, iconRow, item.enhanceLevel);
					}
					if (Upgrade.instance == null) {
						Upgrade.instance = new Upgrade();
					}
					// setItem runs only when a type 7 item resolved from descCache; otherwise
					// Upgrade is created if needed and left unchanged.
					if (selected != null ) {
						Upgrade.instance.setItem(selected, (byte)isBaoHiem);
					}
				} else if (command1 == 2) {
					String name = packet.getDataInput().readUTF();
					Game.showMessage(name);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Every packet starts with a command byte, then a side byte. Commands other than 0 create a
	 * TradeScreen if none exists, while command 0 always builds a new one.
	 */
	public final void handleSlotUpdate(PacketBuffer packet) {
		try {
			byte command = packet.getDataInput().readByte();
			// 0 = my offer, 1 = partner offer
			byte type = packet.getDataInput().readByte();
			if (command != 0 && TradeScreen.instance == null) {
			    TradeScreen.instance = new TradeScreen((byte)6, 1);
			}
			if (command == 0) { // show
				String str = packet.getDataInput().readUTF();
				TradeScreen screen = new TradeScreen((byte)6, 1);
				TradeScreen.instance = screen;
				screen.partnerOffer.title = str;
				screen.cursor = 0;
				// In keypad mode focus starts at index 0 and setFocus is applied; otherwise focus
				// is -1 and the setFocus call is skipped.
				if (Game.isKeypadMode()) {
					((Inventory) screen).focusIndex = 0;
				} else {
					((Inventory) screen).focusIndex = -1;
				}
				if (((Inventory) screen).focusIndex >= 0) {
					screen.setFocus(screen.refresh());
				}
				TradeScreen.instance.show(Game.ui);
			} else if (command == 1) {
				byte type_ = packet.getDataInput().readByte();
				int xu = -1;
				Item item = null;
				// Kind 6 carries only an int amount for the chosen side and returns before any
				// action byte is read.
				if(type_ == 6){
					xu = packet.getDataInput().readInt();
					if(type==0){// my offer
						TradeScreen.instance.myOffer.amount = xu;
					} else if(type==1){ // partner offer
						TradeScreen.instance.partnerOffer.amount = xu;
					}
					return;
				}
				// Action 1 parses an item with the reader for its kind (3, 7 or 4). Action 0 reads
				// a short id and builds a placeholder Item used only for matching. For any other
				// kind or action the item stays null and nothing changes.
				byte action = packet.getDataInput().readByte();
				if (action == 1) { // add item
					if (type_ == 3) {
						item = handleItemDefinition(packet);
					}if (type_ == 7) {
						item = readRelatedItem(packet, false);
					}if (type_ == 4) {
						item = readObjectEntry(packet, false, type_);
					}
				} else if(action==0) { // remove item
					short removeItem = packet.getDataInput().readShort();
					item = new Item(type_, removeItem, (short)0, (short)1, (byte)0, (byte)0);
				}
				if(item != null){
					TradeScreen screen = TradeScreen.instance;
					TradeOffer offer;
					if (type == 0) {
						offer = screen.myOffer;
					} else {
						offer = screen.partnerOffer;
					}
					if (action == 0) {
						// Removes every entry with the same id and kind. The i-- stops the loop
						// from skipping the entry that shifts into the freed index: with [A, A,
						// B], both copies of A are removed.
						for (int i = 0; i < offer.items.size(); i++) {
							Item listed;
							if ((listed = (Item) offer.items.get(i)).itemId == item.itemId && listed.kind == item.kind) {
								offer.items.remove(listed);
								i--;
							}
						}
					} else if (action == 1) {
						offer.items.add(item);
					}
					// Only changes to one's own offer trigger onMyOfferChanged.
					if (type == 0) {
						screen.onMyOfferChanged();
					}
				}

			} else if (command == 3) {
				// State 1 is set by command 3 and state 2 by command 4. On one's own side these
				// also switch the buttons, to the base set or to cancel only.
				if(type==0){// my offer
					TradeScreen.instance.myOffer.state = 1;
					TradeScreen.instance.showBaseButtons();
				} else if(type==1){ // partner offer
					TradeScreen.instance.partnerOffer.state = 1;
				}
			} else if (command == 4) {
				if(type==0){
					TradeScreen.instance.myOffer.state = 2;
					TradeScreen.instance.showCancelOnly();
				}else if(type==1){ // partner offer
					TradeScreen.instance.partnerOffer.state = 2;
				}
			} else if (command == 2) {
				String name = packet.getDataInput().readUTF();
				if(type==0){
					TradeScreen.instance.myOffer.text = name;
				}else if(type==1){
					TradeScreen.instance.partnerOffer.text = name;
				}
			} else if (command == 5) {
				// Resets the UI before showing the server's text, so the trade screen is dismissed
				// first.
				String confirm = packet.getDataInput().readUTF();
				Game.ui.reset();
	            Game.showMessage(confirm);
			} else if (command == 6) {
				// Java evaluates the arguments left to right, so the short is read before the UTF
				// string, which matches the packet order.
				Buff.display(packet.getDataInput().readShort(), (byte) 4, packet.getDataInput().readUTF(), Strings.noticeTitle, 0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
