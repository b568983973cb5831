/*
 * Decodes server packets through each packet's DataInput and applies them to the client's shared
 * static state: scene and player data, dialogs and windows, actor fields, item tabs, crafting
 * slots, and the voice and grid displays. Each handler reads its fields in a fixed wire order, so
 * a skipped or extra read misreads every later field of that packet. Every handler catches
 * Exception, so a short or malformed packet stops the handler early and keeps any state it had
 * already written. Objects such as Game.tabScreen, CraftScreen.current and
 * ItemActionPanel.instance are created by one opcode and changed by later ones, so the creating
 * packet must come first.
 */
package game6;

public final class PacketHandler extends BaseScreen {

	private short[][] frameIdsD = new short[][] { { 212, 213, 214 }, { 215, 216, 217 }, { 218, 219, 220 },
			{ 221, 222, 223 }, { 224, 225, 226 } };

	public Packet connection = null;
	private static short bonus;
	public static Element[] elements;

	/**
	 * Player state and players are reset before the map lookup. If the map is not yet in
	 * DataMap.codec, it is requested and the method returns without reading the rest of the
	 * packet.
	 */
	public final void handleSceneUpdate(Packet packet, short mapId) {
		try {
			Game.playerState.reset();
			GameScreen.resetPlayers();
			DataMap mapData;
			// The codec key is the decimal text of the id, so map 157 is looked up as "157".
			if ((mapData = (DataMap) DataMap.codec.get(new StringBuffer().append(mapId).toString())) == null) {
				Network.get().requestMap(mapId);
				return;
			}
			Game.sceneState.sceneId = mapId;
			ClientState.statusText = "";
			Game.playerState.partyLeaderId = packet.getDataInput().readByte();

			// Read here but applied only further down, and only when transitionMode is 1.
			byte warpCooldown = packet.getDataInput().readByte();
			((Actor) GameScreen.gameData).moveTarget = null;
			GameScreen.gameData.posX = packet.getDataInput().readShort();
			GameScreen.gameData.posY = packet.getDataInput().readShort();
			// The spawn point is set to the position just read from the packet.
			GameScreen.gameData.spawnX = GameScreen.gameData.posX;
			GameScreen.gameData.spawnY = GameScreen.gameData.posY;
			GameScreen.gameData.statA = packet.getDataInput().readInt();
			GameScreen.gameData.statB = packet.getDataInput().readInt();
			GameScreen.gameData.statC = packet.getDataInput().readInt();
			GameScreen.gameData.statD = packet.getDataInput().readInt();
			byte transitionMode = packet.getDataInput().readByte();
			// These two checks still see the previous Config.clientMode. The next statement
			// overwrites it with the packet's byte, and every later check sees the new mode.
			if (Config.clientMode == 3) {
				GameScreen.gameData.visible = false;
			} else if (Config.clientMode == 4) {
				ResourceLoader.load(ResourceLoader.loader);
			}
			// isTeleportTarget is inherited. The 60-tick cooldown is set only when the new mode is
			// 1 and that test passes.
			if ((Config.clientMode = packet.getDataInput().readByte()) == 1 && isTeleportTarget()) {
				GameScreen.cooldownTicks = 60;
			}
			// In transition mode 1, menuList is rebuilt from the map's points. For scenes 157, 159
			// and 161 it is cleared and left empty.
			if (transitionMode == 1) {
				Config.inTransition = true;
				Game.sceneState.setExtra(mapData.extraData);
				Game.playerState.data = mapData.data;
				Config.menuList.clear();
				if (Game.sceneState.sceneId != 157 && Game.sceneState.sceneId != 159
						&& Game.sceneState.sceneId != 161) {
					for (int j = 0; j < mapData.vecPointMap.size(); j++) {
						Particle pointData = (Particle) mapData.vecPointMap.get(j);
						Config.menuList.add(pointData);
					}
				}
			}

			// Mode 0 ends the transition and opens a mode-specific screen for client modes 5, 8
			// and 12. Any other transitionMode leaves Config.inTransition unchanged.
			if (transitionMode == 0) {
				Config.inTransition = false;
				if (Config.clientMode == 5) {
					initMapLayout(false);
				} else if (Config.clientMode == 8) {
					EventScene.show();
				} else if (Config.clientMode == 12) {
					Tutorial.show();
				}
			}
			GameFlags.layoutId = mapData.typeId;
			GameFlags.stage = mapData.flags;
			GameFlags.ready = true;
			if (transitionMode == 1) {
				Game.mainScreen.applyWarpCooldown(warpCooldown);
			}

			byte viewX1 = packet.getDataInput().readByte();
			byte viewY1 = packet.getDataInput().readByte();
			GameFlags.lootCount = packet.getDataInput().readByte();
			// A negative x, or offline play, removes effect layer A, so viewX1 = -1 gives null
			// whatever viewY1 is.
			if (viewX1 < 0 || Game.offline) {
				GameScreen.effectLayerA = null;
			} else {
				GameScreen.effectLayerA = new Trigger(viewX1, viewY1);
			}
			// Only mode 3 carries this tail: a count byte, then two bytes per entry, then a UTF
			// string. For a count of 2, four bytes are read before the string.
			if (Config.clientMode == 3) {
				Network.get().setMode((byte) 0);
				Player.moveMode = Player.defaultMoveMode;
				byte dateCount;
				Actor.tiles = ArrayUtil.create(dateCount = packet.getDataInput().readByte(), 2);
				for (int i = 0; i < dateCount; i++) {
					for (int d = 0; d < 2; d++) {
						Actor.tiles[i][d] = packet.getDataInput().readByte();
					}
				}

				Player.chatLog = packet.getDataInput().readUTF();
			}
			ClientState.statusText = mapData.name;
			// Mode 4 builds a bag at the current position and returns on both paths. Effect layer
			// B is created only when online.
			if (Config.clientMode == 4) {
				GameScreen.gameData.bag = new Inventory(((Actor) GameScreen.gameData).appearance, GameScreen.gameData.posX,
						GameScreen.gameData.posY, 0, (byte) GameScreen.gameData.classId);
				GameScreen.gameData.setState(4, 3);
				GameScreen.gameData.actionMode = 4;
				if (!Game.offline) {
					GameScreen.effectLayerB = new Trigger((byte) 4, (byte) 0);
					return;
				}
				return;
			} else if (Config.inTransition && Config.clientMode != 5) {
				GameScreen.gameData.bag = null;
				GameScreen.gameData.setState(7, 7);
				GameScreen.effectLayerB = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads one byte and passes it to ClientState.setState. A failed read is silently ignored.
	 */
	public static void handleSimpleAction(Packet packet) {
		try {
			ClientState.setState(packet.getDataInput().readByte());
		} catch (Exception ie) {
			return;
		}
	}

	/**
	 * Sub-command 0 opens a daily archive dialog. Sub-command 1 updates one flag of an existing
	 * entry, and any other value is ignored.
	 */
	public static void handleInventoryUpdate2(Packet packet) {
		try {
			byte cmd;
			if ((cmd = packet.getDataInput().readByte()) == 0) {
				String title = packet.getDataInput().readUTF();
				byte daySize = packet.getDataInput().readByte();
				ObjectList itemList = new ObjectList();
				for (int days = 0; days < daySize; days++) {
					// Java evaluates arguments left to right, so the constructor's parameter order
					// is the wire order: two strings, two ints, a short, a byte.
					ArchiveItem ai = new ArchiveItem(packet.getDataInput().readUTF(), packet.getDataInput().readUTF(),
							packet.getDataInput().readInt(), packet.getDataInput().readInt(),
							packet.getDataInput().readShort(), packet.getDataInput().readByte());
					itemList.add(ai);
				}

				ArchiveDailyDialog dailyWindow = Game.open(title, itemList);
				Game.show(dailyWindow);
				return;
			}

			if (cmd != 1) {
				return;
			}
			byte dayPosition = packet.getDataInput().readByte();
			// If the list is missing or the index is out of range, the method returns before the
			// flag byte is read.
			if (ArchiveDailyDialog.vecArchi == null || dayPosition < 0
					|| dayPosition >= ArchiveDailyDialog.vecArchi.size())
				return;
			ArchiveItem item = (ArchiveItem) ArchiveDailyDialog.vecArchi.get(dayPosition);
			item.flag = packet.getDataInput().readByte();

		} catch (Exception ie) {
			ie.printStackTrace();
			return;
		}
	}

	/**
	 * Builds one ItemRecord per entry. How many strings each record carries depends on its kind
	 * byte.
	 */
	public static void handleItemList2(Packet packet) {
		try {
			ObjectList itemList = new ObjectList();

			byte itemCount = packet.getDataInput().readByte();
			for (int c = 0; c < itemCount; c++) {
				ItemRecord itemRecord = new ItemRecord();
				itemRecord.kind = packet.getDataInput().readByte();
				// Kinds 0 and 2 carry two strings and kind 1 carries four. Any other kind reads no
				// strings and leaves texts unset, but every kind is still followed by its level
				// byte.
				if (itemRecord.kind != 0 && itemRecord.kind != 2) {
					if (itemRecord.kind == 1) {
						itemRecord.texts = new String[4];
						itemRecord.texts[0] = packet.getDataInput().readUTF();
						itemRecord.texts[1] = packet.getDataInput().readUTF();
						itemRecord.texts[2] = packet.getDataInput().readUTF();
						itemRecord.texts[3] = packet.getDataInput().readUTF();
					}
				} else {
					itemRecord.texts = new String[2];
					itemRecord.texts[0] = packet.getDataInput().readUTF();
					itemRecord.texts[1] = packet.getDataInput().readUTF();

				}
				itemRecord.level = packet.getDataInput().readByte();
				itemList.add(itemRecord);
			}
			// One window is opened after all records are read; a count of zero opens none.
			if (itemCount > 0) {
				Window itemWindow = Game.open(itemList);
				Game.show(itemWindow);
			}

		} catch (Exception ie) {
			return;
		}
	}

	/**
	 * Each slot reads a short id, a count byte and a flags byte, four bytes per slot.
	 */
	public static void handleStoreData(Packet packet) {
		try {
			short storageKey = packet.getDataInput().readShort();
			byte slotCount = packet.getDataInput().readByte();
			CacheEntry storeData = new CacheEntry(slotCount);
			for (int i = 0; i < storeData.slots.length; i++) {
				storeData.slots[i] = new Slot();
				storeData.slots[i].itemId = packet.getDataInput().readShort();
				storeData.slots[i].count = packet.getDataInput().readByte();
				storeData.slots[i].flags = packet.getDataInput().readByte();

			}

			// The entry is stored under the decimal text of the key only after every slot has been
			// read, so a failed read stores nothing.
			ResourceCache.cache.put(new StringBuffer().append(storageKey).toString(), storeData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up actor type 0. A missing actor ends the handler before the timer is read.
	 */
	public static void handleEntityState(Packet packet) {
		try {
			Actor actor;
			short entityId;
			if ((actor = Actor.find((int) (entityId = packet.getDataInput().readShort()), (byte) 0)) == null) {
				return;
			}
			// The state is reset first, so it stays 0 for type bytes above 10.
			actor.state = 0;
			actor.timer = packet.getDataInput().readInt();
			byte stateType;
			if ((stateType = packet.getDataInput().readByte()) == 1) {
				actor.state = 6;
				return;
			}

			if (stateType == 2 || stateType == 3) {
				actor.state = 1;
				return;
			}

			// Mapping: 1 gives 6, 2 or 3 gives 1, above 10 gives 0, and any other value, including
			// 0, negatives and 4 to 10, gives 4. So 12 gives 0 and 5 gives 4.
			if (stateType > 10) {
				return;
			}

			actor.state = 4;
			return;
		} catch (Exception ie) {
			return;
		}
	}

	/**
	 * The label is read before the display mode is checked. Modes other than 0, 1 and 2 return
	 * after reading it.
	 */
	public static void handleMapLoad(Packet packet) {
		try {
			byte displayMode = packet.getDataInput().readByte();
			String label = packet.getDataInput().readUTF();
			if (displayMode == 0) {
				ObjectList entries = new ObjectList();
				entries.add(InventoryTab.primaryEntry);
				entries.add(InventoryTab.secondaryEntry);
				Game.open(label, entries, true);
				return;
			}
			if (displayMode == 1) {
				ObjectList records = new ObjectList();
				byte recordCount = packet.getDataInput().readByte();
				for (int i = 0; i < recordCount; i++) {
					byte tag = packet.getDataInput().readByte();
					String name = packet.getDataInput().readUTF();
					short value = packet.getDataInput().readShort();
					// Each entry's position in the packet is passed as the item's second argument,
					// so the first record gets 0.
					Item entry = new Item(tag, (short) i, value, (short) 0, (byte) 0, (byte) 0);
					entry.baseName = name;
					records.add(entry);
				}
				Dialog5 dialog = new Dialog5();
				dialog.setup(label, records, null, true);
				Game.open(dialog);
				return;
			}

			if (displayMode != 2) {
				return;
			}
			// Mode 2 switches back to the main screen first, unless it is already current, and
			// then opens the label.
			if (Game.currentScreen != Game.mainScreen) {
				Game.mainScreen.activate();
			}
			Game.open(label);
		} catch (Exception ie) {
			ie.printStackTrace();
			return;
		}
	}

	/**
	 * Looks up actor type 2. The mode byte is read even when the actor is missing.
	 */
	public static void handleEntityMode(Packet packet) {
		try {
			Actor actor;
			short entityId;
			if ((actor = Actor.find((int) (entityId = packet.getDataInput().readShort()), (byte) 2)) == null) {
				byte unusedMode = packet.getDataInput().readByte();
				return;
			}
			byte mode = packet.getDataInput().readByte();
			// The byte is stored as the actor's direction, and refreshState is then called.
			actor.dir = mode;
			actor.refreshState();
			return;
		} catch (Exception ie) {
			return;
		}
	}

	/**
	 * The actor type comes from the packet here. A missing actor still has its value short read.
	 */
	public static void handleEntityAttribute(Packet packet) {
		try {
			short objectId = packet.getDataInput().readShort();
			byte objectType = packet.getDataInput().readByte();
			Actor actor;
			if ((actor = Actor.find((int) objectId, objectType)) == null) {
				short attr = packet.getDataInput().readShort();
				return;
			}
			short hp = packet.getDataInput().readShort();
			actor.hp = hp;
			// The hit-point update is stamped with Game.currentTime.
			actor.lastUpdate = Game.currentTime;
			return;
		} catch (Exception ie) {
			return;
		}
	}

	public static void handleEntityValue(Packet packet) {
		try {
			Actor actor;
			// The id and the type are both read as call arguments. Left-to-right evaluation keeps
			// the short before the byte.
			if ((actor = Actor.find((int) packet.getDataInput().readShort(), packet.getDataInput().readByte())) == null) {
				return;
			}
			byte valueType = packet.getDataInput().readByte();
			short num = packet.getDataInput().readShort();
			// Type 0 sets the value only for actors in the local player's group. Type 6 calls
			// applyEffect. Other types are read and then ignored.
			if (actor.groupId == GameScreen.gameData.groupId && valueType == 0) {
				actor.value = num;
			}
			if (valueType != 6) {
				return;
			}
			actor.applyEffect(num);
			return;
		} catch (Exception ie) {
			return;
		}
	}

	public final void handleWindowPacket(Packet packet) {
		try {
			byte opCode;
			// Opcode 2 builds the tab screen. Opcodes 3 and 9 fill its tabs and do nothing until
			// it exists.
			if ((opCode = packet.getDataInput().readByte()) == 2) {
				int panelX;
				// Centres a panel of width + 130 and clamps it to 0. With halfWidth 120 and width
				// 150: 120 − 140 = −20, so the panel goes at 0.
				if ((panelX = GameCanvas.halfWidth - (Panel4.width + 130) / 2) < 0) {
					panelX = 0;
				}
				Game.tabScreen = new TabScreen(panelX, (byte) 0);
				ObjectList tabs = new ObjectList();
				// Tabs are added in the order 0, 1, 2, 5, 6, 3, then inventory, so a list position
				// is not the same as the byte passed to each tab.
				tabs.add(new ItemListWindow2(Strings.categoryLabel0, null, Game.tabScreen, (byte) 0));
				Game.tabScreen.setTabs(tabs);
				tabs.add(new ItemListWindow2(Strings.categoryLabel1, null, Game.tabScreen, (byte) 1));
				tabs.add(new ItemListWindow2(Strings.categoryLabel2, null, Game.tabScreen, (byte) 2));
				tabs.add(new ItemListWindow2(Strings.categoryLabel5, null, Game.tabScreen, (byte) 5));
				tabs.add(new ItemListWindow2(Strings.categoryLabel6, null, Game.tabScreen, (byte) 6));
				tabs.add(new ItemListWindow2(Strings.categoryLabel3, null, Game.tabScreen, (byte) 3));
				Game.inventoryTab = new InventoryTab(Strings.inventoryLabel, Player.inventory, (byte) 5, panelX);
				Game.inventoryTab.refresh();
				tabs.add(Game.inventoryTab);
				// The first tab is selected before the screen is entered and laid out.
				Game.tabScreen.currentTab = 0;
				Game.tabScreen.enterFrom(Game.mainScreen);
				Game.tabScreen.layout();
				return;
			}

			if (opCode == 3) {
				if (Game.tabScreen == null) {
					return;
				}
				byte tabIndex = packet.getDataInput().readByte();
				short itemCount = packet.getDataInput().readShort();
				ObjectList items = new ObjectList();
				// Each entry is a full item definition followed by an int tier, an int durability
				// and a flags byte.
				for (int i = 0; i < itemCount; i++) {
					Item item = readItemDefinition(packet);
					item.tier = packet.getDataInput().readInt();
					item.setDurability(packet.getDataInput().readInt());
					item.extraFlags = packet.getDataInput().readByte();
					items.add(item);
				}
				Game.tabScreen.setTabItems(tabIndex, items);
				return;
			}

			if (opCode == 8) {
				byte size;
				byte[] readable = new byte[size = packet.getDataInput().readByte()];
				for (int i = 0; i < size; i++) {
					readable[i] = 0;
				}
				ByteBlob window = new ByteBlob();
				window.setData(readable, (byte) 1);
				Game.open(window);
				return;
			}

			if (opCode == 9) {
				if (Game.tabScreen == null) {
					return;
				}
				byte tabIndex = packet.getDataInput().readByte();
				short count = packet.getDataInput().readShort();
				ObjectList inventory = new ObjectList();
				for (int i = 0; i < count; i++) {
					Item it;
					byte type = packet.getDataInput().readByte();
					it = null;
					// Type 3 is a full definition, and every other type goes through the stack
					// reader. That reader returns null for tags other than 4 and 7, or when it
					// fails; such an entry's trailing fields are read past and it is left out.
					if (type == 3) {
						it = readItemDefinition(packet);
					} else {
						it = readItemStack(packet, type);
					}
					if (it == null) {
						packet.getDataInput().readInt();
						packet.getDataInput().readInt();
						packet.getDataInput().readByte();
						continue;
					}
					it.tier = packet.getDataInput().readInt();
					it.setDurability(packet.getDataInput().readInt());
					it.extraFlags = packet.getDataInput().readByte();
					inventory.add(it);
				}
				// Entries that were read past are left out, so the list can be shorter than count.
				Game.tabScreen.setTabItems(tabIndex, inventory);
				return;
			}

		} catch (Exception ie) {
			ie.printStackTrace();
			return;
		}
	}

	/**
	 * Always reads three shorts before checking the tag. Tags 4 and 7 build an item from a lookup,
	 * and other tags return null. Any exception, such as a failed lookup, also returns null after
	 * those six bytes were consumed.
	 */
	private static Item readItemStack(Packet packet, byte tag) {
		try {
			short kind = packet.getDataInput().readShort();
			short itemType = packet.getDataInput().readShort(); // id
			short stack = packet.getDataInput().readShort();
			SpawnedItem spawned;
			Item item = null;
			if (tag == 4) {
				spawned = SpawnedItem.findById(itemType);
				item = new Item(tag, spawned.iconIndex, itemType);
				item.luck = kind;
				item.stack = stack;
				item.baseName = spawned.baseName;
				item.displayName = spawned.baseName;
				// A stackable item goes into the shared pool unless it matches its template. A
				// non-stackable item gets the description text.
				if (spawned.stackable) {
					if (!item.matchesTemplate(spawned.template)) {
						SpawnedItem.pool.add(item);
					}
				} else {
					item.addText(spawned.description);
				}
			} else if (tag == 7) {
				// The shop cache is keyed by the decimal text of the id.
				Item shopItem = (ShopItem) Item.descCache.get(new StringBuffer().append(itemType).toString());
				item = new Item(tag, shopItem.iconIndex, itemType);
				item.luck = kind;
				item.stack = stack;
				item.baseName = shopItem.baseName;
				item.displayName = shopItem.baseName;
				item.addText(shopItem.description);
			}
			return item;
		} catch (Exception ie) {
			return null;
		}
	}

	public final void handleBattleCommand(Packet packet) {
		try {

			String title;
			byte opCode;
			// Opcodes 20 and 21 drive CraftScreen.current. Opcodes 13 to 19 use
			// ItemActionPanel.instance, and 8 to 12 use JobUpgradeScreen.instance. Slot opcodes
			// write CraftScreen.slots.
			if ((opCode = packet.getDataInput().readByte()) == 20) {
				try {
					title = packet.getDataInput().readUTF();
					byte requiredCount;
					// One extra cell holds the result item. With requiredCount 3, indices 0 to 2
					// are requirements and index 3 is the result.
					Item[] requiredItems = new Item[(requiredCount = packet.getDataInput().readByte()) + 1];
					for (int i = 0; i < requiredCount; i++) {
						short itemId = packet.getDataInput().readShort();
						short quantity = packet.getDataInput().readShort();
						byte itemTag = packet.getDataInput().readByte();
						short itemType = packet.getDataInput().readShort();
						Item requiredItem = new Item(itemTag, itemType, itemId);
						requiredItem.maxStack = quantity;
						requiredItems[i] = requiredItem;

						// The owned stack is copied from the player's inventory. If none matches,
						// the stack keeps its default.
						Item playerItem = Item.findByKindAndId(itemTag, itemId, Player.inventory);
						if (playerItem != null) {
							requiredItem.stack = playerItem.stack;
						}
					}

					int chance = packet.getDataInput().readInt();
					short cost = packet.getDataInput().readShort();
					int itemType = packet.getDataInput().readInt();
					short gp = packet.getDataInput().readShort();
					short gk = packet.getDataInput().readShort();
					byte resultTag = packet.getDataInput().readByte();
					short resultItemId = packet.getDataInput().readShort();
					byte requirement = packet.getDataInput().readByte();

					Item resultItem = new Item(resultTag, resultItemId, gp);
					resultItem.stack = gk;
					requiredItems[requiredItems.length - 1] = resultItem;

					CraftScreen.current = new CraftScreen((byte) 20, requiredCount);
					CraftScreen.configure(requirement, chance, cost, itemType);
					CraftScreen.current.setItems(requiredItems);
					CraftScreen.current.title = title;
					CraftScreen.current.enterFrom(Game.mainScreen);
				} catch (Exception ie) {
					ie.printStackTrace();
				}

				return;
			} else if (opCode == 21) {
				byte slotState = packet.getDataInput().readByte();
				title = packet.getDataInput().readUTF();
				// Expects CraftScreen.current from opcode 20. If it is absent, the outer catch
				// ends the handler.
				CraftScreen.current.name = title;
				if (slotState == 1) {
					CraftScreen.current.status = 1;
				} else {
					CraftScreen.current.status = 2;
				}
				return;
			}
			if (opCode == 13) {
				ItemActionPanel.instance = new ItemActionPanel((byte) 8, -1);
				ItemActionPanel.instance.enterFrom(Game.mainScreen);
				return;
			} else if (opCode == 14) {
				byte slot = packet.getDataInput().readByte();
				short itemId = packet.getDataInput().readShort();
				byte kind = packet.getDataInput().readByte();
				short amount = packet.getDataInput().readShort();
				Item item;
				if ((item = Item.findByKindAndId(kind, itemId, Player.inventory)) != null) {
					// Kind 3 keeps the inventory item's rarity, and every other kind uses mode 5.
					byte mode = item.rarity;
					if (kind != 3) {
						mode = 5;
					}
					Item slotItem = new Item(kind, item.itemId, item.iconIndex, amount, mode, item.properties);
					// An out-of-range slot index throws and is caught by the outer catch.
					CraftScreen.slots[slot] = slotItem;
				}
				return;
			} else if (opCode == 15) {
				// Opcodes 15 and 10 clear every crafting slot.
				for (int i = 0; i < CraftScreen.slots.length; i++) {
					CraftScreen.slots[i] = null;
				}
				return;
			} else if (opCode == 16) {
				title = packet.getDataInput().readUTF();
				Game.open(title);
				return;
			} else if (opCode == 17) {
				byte slotState = packet.getDataInput().readByte();
				title = packet.getDataInput().readUTF();
				ItemActionPanel.instance.name = title;
				if (slotState == 1) {
					ItemActionPanel.instance.status = 1;
				} else {
					ItemActionPanel.instance.status = 3;
				}
				return;
			} else if (opCode == 19) {
				byte slotState = packet.getDataInput().readByte();
				ItemActionPanel.instance.chance = slotState;
				return;
			} else if (opCode == 8) {
				JobUpgradeScreen.instance = new JobUpgradeScreen();
				JobUpgradeScreen.instance.resetSlots();
				JobUpgradeScreen.instance.enterFrom(Game.mainScreen);
				return;
			} else if (opCode == 9) {
				byte slot = packet.getDataInput().readByte();
				short eKind = packet.getDataInput().readShort();
				byte kind = packet.getDataInput().readByte();
				short itemId = packet.getDataInput().readShort();
				Item item;
				// Kind 104 is taken from Skill2 without checking the inventory and always uses
				// mode 0.
				if (kind == 104) {
					item = Skill2.findById(eKind);
					Item slotItem = new Item(kind, item.itemId, item.iconIndex, itemId, (byte) 0, item.properties);
					CraftScreen.slots[slot] = slotItem;
				} else {
					if ((item = Item.findByKindAndId(kind, eKind, Player.inventory)) != null) {
						byte mode = item.rarity;
						if (kind != 3) {
							mode = 5;
						}
						Item slotItem = new Item(kind, item.itemId, item.iconIndex, itemId, mode, item.properties);
						CraftScreen.slots[slot] = slotItem;
					}

				}

				return;
			} else if (opCode == 10) {
				for (int i = 0; i < CraftScreen.slots.length; i++) {
					CraftScreen.slots[i] = null;
				}
				return;
			} else if (opCode == 11) {
				title = packet.getDataInput().readUTF();
				Game.open(title);
				return;
			} else if (opCode != 12)
				return;

			// Only opcode 12 reaches this point. Status byte 1 maps to 1, and any other value maps
			// to 3.
			byte status = packet.getDataInput().readByte();
			title = packet.getDataInput().readUTF();
			JobUpgradeScreen.instance.name = title;
			if (status == 1) {
				JobUpgradeScreen.instance.status = 1;
			} else {
				JobUpgradeScreen.instance.status = 3;
			}

		} catch (Exception ie) {
			ie.printStackTrace();
			return;
		}
	}

	public static void handleSoundCommand(Packet packet) {
		try {

			byte action = packet.getDataInput().readByte();

			new StringBuffer(" cmdEvent action = ").append(action).toString();
			// Action 2 creates the voice data if needed and resets it only at creation. It then
			// loads len bytes; a negative length throws, and the catch absorbs it.
			if (action == 2) {

				if (Game.voiceData == null) {
					Game.voiceData = new VoiceData();
					Game.voiceData.reset();
				}
				byte len;
				byte[] data = new byte[len = packet.getDataInput().readByte()];
				for (int i = 0; i < len; i++) {
					data[i] = packet.getDataInput().readByte();
				}
				Game.voiceData.setData(data);
				return;
			} else if (action == 3) {
				// Action 3 always resets the voice data before showing it, creating it first if
				// absent.
				if (Game.voiceData == null) {
					Game.voiceData = new VoiceData();
				}
				Game.voiceData.reset();
				Game.show(Game.voiceData);
				return;
			} else if (action == 1) {
				Game.resetUi();
				return;
			}

		} catch (Exception ie) {
			return;
		}
	}

	public static void handleTileUpdate(Packet packet) {
		try {
			// The grid id is used only when a new GridData is created; an existing grid is kept
			// whatever id arrives.
			byte gridId = packet.getDataInput().readByte();
			byte action;
			if ((action = packet.getDataInput().readByte()) == 2) {
				if (Game.gridData == null) {
					Game.gridData = new GridData(gridId);
					Game.gridData.setRows((short[][]) null);
				}
				byte size;
				// Each cell is a short column followed by a byte value, three bytes per pair.
				short[] columns = new short[size = packet.getDataInput().readByte()];
				byte[] values = new byte[size];
				for (int i = 0; i < size; i++) {
					columns[i] = packet.getDataInput().readShort();
					values[i] = packet.getDataInput().readByte();
				}
				Game.gridData.setCells(columns, values);
				return;
			} else if (action == 3) {
				if (Game.gridData == null) {
					Game.gridData = new GridData(gridId);
				}
				short rowCount;
				// Rows are jagged and each has its own length prefix. For 2 rows of lengths 3 and
				// 1, this reads 2 + (2 + 6) + (2 + 2) = 14 bytes.
				short[][] rows = new short[rowCount = packet.getDataInput().readShort()][];
				for (int i = 0; i < rowCount; i++) {
					short rowLength = packet.getDataInput().readShort();
					rows[i] = new short[rowLength];
					for (int j = 0; j < rowLength; j++) {
						rows[i][j] = packet.getDataInput().readShort();
					}
				}
				Game.gridData.setRows(rows);
				Game.show(Game.gridData);
				return;
			} else if (action == 1) {
				Game.resetUi();
				return;
			}

		} catch (Exception ie) {
			return;
		}
	}

}
