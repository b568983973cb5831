/*
 * Decodes server packets and applies them to the client's shared static game state: the map view,
 * screens, windows, actors, quick-item slots and data caches. Each handler reads fields from the
 * packet's data input in a fixed order, so every read must match the sender's layout byte for
 * byte. A handler that returns early leaves the rest of that packet unread. Each handler catches
 * its own exceptions, printing or silently dropping them, so a bad packet can leave state only
 * partly updated.
 */
package game10;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

// Reads incoming packets and applies their data to the game state.
public final class PacketHandler extends Assets {
	/**
	 * Five rows of three consecutive ids each, running from 212 through 226.
	 */
	private short[][] frameIds = { { 212, 213, 214 }, { 215, 216, 217 }, { 218, 219, 220 }, { 221, 222, 223 },
			{ 224, 225, 226 } };
	public Packet reader = null;
	private static short activeSlot;
	public static Element[] elements;
	/**
	 * Set to 30 each time a type-98 config block is loaded in onBinaryPacket.
	 */
	public static int countdown;

	// Loads the map with the given id and applies the position, bounds and
	// screen mode read from the packet.
	public final void applyMapUpdate(Packet packet, short mapId) {
		try {
			// The player and world are reset before the map lookup, so they are cleared even when
			// the map is missing and has to be requested.
			GameState2.player.reset();
			GameScreen.resetWorld();
			DataMap map;
			// The registry is keyed by the id's decimal string, so map 42 is looked up as "42". On
			// a miss the map is requested and no packet bytes are read.
			if ((map = (DataMap) DataMap.registry.get(new StringBuffer().append(mapId).toString())) == null) {
				Network.instance().requestMap(mapId);
				return;
			}

			GameState2.mapScreen.mapId = mapId;
			Images.pendingText = "";
			// Read order is: entry byte, mode-flag byte, two tile shorts, four bound ints,
			// open-flag byte, screen-mode byte, trigger type, trigger value and stage bytes. Mode
			// 3 adds a point list and a UTF string.
			GameState2.player.entryType = packet.getDataInput().readByte();
			byte screenModeFlag = packet.getDataInput().readByte();
			((Actor2) GameScreen.game).target = null;
			GameScreen.game.tileX = packet.getDataInput().readShort();
			GameScreen.game.tileY = packet.getDataInput().readShort();
			// The previous tile starts equal to the new tile.
			GameScreen.game.prevTileX = GameScreen.game.tileX;
			GameScreen.game.prevTileY = GameScreen.game.tileY;
			GameScreen.game.boundLeft = packet.getDataInput().readInt();
			GameScreen.game.boundTop = packet.getDataInput().readInt();
			GameScreen.game.boundRight = packet.getDataInput().readInt();
			GameScreen.game.boundBottom = packet.getDataInput().readInt();
			byte mapOpenFlag = packet.getDataInput().readByte();
			// These checks use the screen mode held before this packet; the new mode is only read
			// on the next statement.
			if (Config.screenMode == 3) {
				GameScreen.game.moving = false;
			} else if (Config.screenMode == 4) {
				Account.handle(Account.current);
			}

			// The new mode is stored first. The focus timer starts only when that new mode is 1
			// and isSpecialMap holds.
			if ((Config.screenMode = packet.getDataInput().readByte()) == 1 && isSpecialMap()) {
				GameScreen.focusTimer = 60;
			}

			// Layers are cleared before they are refilled, so layers from the previous map do not
			// remain.
			if (mapOpenFlag == 1) {
				Config.mapOpen = true;
				GameState2.mapScreen.setPoints(map.pointData);
				GameState2.player.map = map.mapData;
				Config.layers.clear();
				// These maps get no layers from the map data
				if (GameState2.mapScreen.mapId != 157 && GameState2.mapScreen.mapId != 159
						&& GameState2.mapScreen.mapId != 161) {
					for (int i = 0; i < map.vecPointMap.size(); ++i) {
						Particle particle = (Particle) map.vecPointMap.get(i);
						Config.layers.add(particle);
					}
				}
			}

			// A closed map can start a layout, intro or credits for modes 5, 8 and 12. Open-flag
			// values other than 0 and 1 do neither branch.
			if (mapOpenFlag == 0) {
				Config.mapOpen = false;
				if (Config.screenMode == 5) {
					buildLayout(false);
				} else if (Config.screenMode == 8) {
					Intro.start();
				} else if (Config.screenMode == 12) {
					Credits.start();
				}
			}

			WorldScreen.slotA = map.kind;
			WorldScreen.zone = map.index;
			WorldScreen.active = true;
			if (mapOpenFlag == 1) {
				GameState2.mainScreen.setMode(screenModeFlag);
			}

			// A negative trigger type, or debug mode, clears the top layer instead of creating a
			// Trigger.
			byte triggerType = packet.getDataInput().readByte();
			byte triggerValue = packet.getDataInput().readByte();
			WorldScreen.stage = packet.getDataInput().readByte();
			if (triggerType >= 0 && !GameState2.debugMode) {
				GameScreen.topLayer = new Trigger(triggerType, triggerValue);
			} else {
				GameScreen.topLayer = null;
			}

			if (Config.screenMode == 3) {
				Network.instance().sendStatus((byte) 0);
				Player.state = Player.defaultState;
				byte pointCount;
				// The point bytes are present only in mode 3. A count of 2 reads four bytes into a
				// 2x2 grid.
				Actor2.pointGrid = GridFactory.newPairArray(pointCount = packet.getDataInput().readByte(), 2);

				for (int i = 0; i < pointCount; ++i) {
					for (int j = 0; j < 2; ++j) {
						Actor2.pointGrid[i][j] = packet.getDataInput().readByte();
					}
				}

				Player.statusText = packet.getDataInput().readUTF();
			}

			// The label replaces the empty text set near the start of the method.
			Images.pendingText = map.label;
			// Mode 4 puts a spawn at the current tile and facing, then returns early, so the
			// spawn-clearing step below never runs for it.
			if (Config.screenMode == 4) {
				GameScreen.game.spawn = new Spawn(((Actor2) GameScreen.game).name, GameScreen.game.tileX,
						GameScreen.game.tileY, 0, (byte) GameScreen.game.facing);
				GameScreen.game.setAction(4, 3);
				GameScreen.game.state = 4;
				if (!GameState2.debugMode) {
					GameScreen.bottomLayer = new Trigger((byte) 4, (byte) 0);
				}

				return;
			}

			// Only an open map outside mode 5 clears the spawn and bottom layer.
			if (Config.mapOpen && Config.screenMode != 5) {
				GameScreen.game.spawn = null;
				GameScreen.game.setAction(7, 7);
				GameScreen.bottomLayer = null;
			}
		} catch (Exception e) {
			// A failed read stops processing mid-way; the fields already assigned keep their new
			// values.
			e.printStackTrace();
		}
	}

	// Applies a palette setting read from the packet.
	public static void applySetting(Packet packet) {
		try {
			// A read failure is ignored and the palette is left unchanged.
			Images.setPalette(packet.getDataInput().readByte());
		} catch (Exception e) {
			return;
		}
	}

	// Opens an archive menu (action 0) or updates the level of one archive
	// entry (action 1).
	public static void onItemUpdate(Packet packet) {
		try {
			byte action;
			// Other action values fall to the else branch, where anything but 1 is ignored.
			if ((action = packet.getDataInput().readByte()) == 0) {
				String title = packet.getDataInput().readUTF();
				byte count = packet.getDataInput().readByte();
				ObjectList entries = new ObjectList();

				for (int i = 0; i < count; ++i) {
					// Java evaluates arguments left to right, so the reads follow the wire order:
					// two UTF strings, two ints, a short, then a byte.
					entries.add(new ArchiveItem(packet.getDataInput().readUTF(), packet.getDataInput().readUTF(),
							packet.getDataInput().readInt(), packet.getDataInput().readInt(),
							packet.getDataInput().readShort(), packet.getDataInput().readByte()));
				}

				ArchiveDialog dialog;
				GameState2.openWindow(dialog = GameState2.makeMenu(title, entries));
			} else {
				if (action != 1) {
					return;
				}

				byte index = packet.getDataInput().readByte();
				// A null archive or an index outside it drops the update before the level byte is
				// read. For example, index 5 is rejected when the archive has 5 entries.
				if (ArchiveDialog.archive == null || index < 0 || index >= ArchiveDialog.archive.size()) {
					return;
				}

				ArchiveItem entry;
				(entry = (ArchiveItem) ArchiveDialog.archive.get(index)).level = packet.getDataInput().readByte();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Reads text entries and opens a list window for them.
	public static void onShopList(Packet packet) {
		try {
			ObjectList entries = new ObjectList();
			byte count = packet.getDataInput().readByte();

			for (int i = 0; i < count; ++i) {
				TextEntry entry;
				(entry = new TextEntry()).kindCode = packet.getDataInput().readByte();
				// Kinds 0 and 2 carry two strings and kind 1 carries four. Any other kind reads no
				// strings, so its texts field stays unset.
				if (entry.kindCode != 0 && entry.kindCode != 2) {
					if (entry.kindCode == 1) {
						entry.texts = new String[4];
						entry.texts[0] = packet.getDataInput().readUTF();
						entry.texts[1] = packet.getDataInput().readUTF();
						entry.texts[2] = packet.getDataInput().readUTF();
						entry.texts[3] = packet.getDataInput().readUTF();
					}
				} else {
					entry.texts = new String[2];
					entry.texts[0] = packet.getDataInput().readUTF();
					entry.texts[1] = packet.getDataInput().readUTF();
				}

				// Every entry ends with a selection byte. A kind-1 entry therefore consumes four
				// UTF strings and two bytes in all.
				entry.selectedIndex = packet.getDataInput().readByte();
				entries.add(entry);
			}

			ItemPanel panel;
			GameState2.openWindow(panel = GameState2.makeList(entries));

		} catch (Exception e) {
		}
	}

	// Reads a slot group and stores it in the cache under its id.
	public static void onMonsterData(Packet packet) {
		try {
			short id = packet.getDataInput().readShort();
			byte slotCount = packet.getDataInput().readByte();
			SlotGroup group = new SlotGroup(slotCount);

			// Each slot takes four bytes: a short id, a count byte and a flags byte. The loop is
			// bounded by the group's own slot array.
			for (int i = 0; i < group.slots.length; ++i) {
				group.slots[i] = new Slot();
				group.slots[i].id = packet.getDataInput().readShort();
				group.slots[i].count = packet.getDataInput().readByte();
				group.slots[i].flags = packet.getDataInput().readByte();
			}

			// The cache key is the decimal string of the id, so a later group with the same id
			// replaces this one.
			CacheUtil.cache.put(new StringBuffer().append(id).toString(), group);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Updates the status of a monster or character.
	public static void onStatusChange(Packet packet) {
		try {
			short id;
			Actor2 actor;
			// Lookup uses kind 0. A missing actor returns before the timer is read.
			if ((actor = Actor2.find((int) (id = packet.getDataInput().readShort()), (byte) 0)) == null) {
				return;
			}

			// Status is reset to 0, then mapped from the kind byte: 1 gives 6, 2 or 3 give 1,
			// above 10 keeps 0, and anything else, negatives included, gives 4. Kind 5 gives 4;
			// kind 12 gives 0.
			actor.status = 0;
			actor.timer = packet.getDataInput().readInt();
			byte kind;
			if ((kind = packet.getDataInput().readByte()) == 1) {
				actor.status = 6;
			} else if (kind == 2 || kind == 3) {
				actor.status = 1;
			} else if (kind > 10) {
				;
			} else {
				actor.status = 4;
			}
		} catch (Exception e) {
		}
	}

	// Opens a menu (action 0), an item screen (action 1) or shows a title on
	// the main screen (action 2).
	public static void onGroupUpdate(Packet packet) {
		try {
			// The title is read before branching, so it is consumed even for action values that
			// are then ignored.
			byte action = packet.getDataInput().readByte();
			String title = packet.getDataInput().readUTF();
			if (action == 0) {
				ObjectList buttons;
				(buttons = new ObjectList()).add(InventoryTab.sellButtonsA);
				buttons.add(InventoryTab.sellButtonsB);
				GameState2.openMenu(title, buttons, true);
			} else if (action == 1) {
				ObjectList items = new ObjectList();
				byte count = packet.getDataInput().readByte();

				for (int i = 0; i < count; ++i) {
					byte type = packet.getDataInput().readByte();
					String name = packet.getDataInput().readUTF();
					short itemId = packet.getDataInput().readShort();
					Item item;
					(item = new Item(type, (short) i, itemId, (short) 0, (byte) 0, (byte) 0)).baseName = name;
					items.add(item);
				}

				Widget2 widget;
				(widget = new Widget2()).setup(title, items, null, true);
				GameState2.showScreen(widget);
			} else {
				if (action != 2) {
					return;
				}

				// The main screen is opened first when another screen is current, then the title
				// is shown.
				if (GameState2.currentScreen != GameState2.mainScreen) {
					GameState2.mainScreen.open();
				}

				GameState2.showTitle(title);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Sets an actor's level and refreshes its stats.
	public static void onEquipChange(Packet packet) {
		try {
			short id;
			// Lookup uses kind 2. The level byte is read before the null check, so the whole
			// record is consumed even when the actor is absent.
			Actor2 actor = Actor2.find((int) (id = packet.getDataInput().readShort()), (byte) 2);
			byte level = packet.getDataInput().readByte();
			if (actor == null) {
				return;
			}

			actor.level = level;
			actor.refreshStats();
		} catch (Exception e) {
		}
	}

	// Reads an actor's hp value and writes it back into the actor.
	public static void onPlayerStat(Packet packet) {
		try {
			// The id short is read before the kind byte because arguments are evaluated left to
			// right.
			Actor2 actor = Actor2.find((int) packet.getDataInput().readShort(), packet.getDataInput().readByte());
			short hp = packet.getDataInput().readShort();
			if (actor == null) {
				return;
			}

			actor.hp = hp;
			actor.hpMax = GameState2.serverTick;
		} catch (Exception e) {
		}
	}

	// Applies runtime effect flags to an actor.
	public static void onPlayerFlag(Packet packet) {
		try {
			short value;
			Actor2 actor;
			// A missing actor returns before the kind and value are read.
			if ((actor = Actor2.find((int) packet.getDataInput().readShort(), packet.getDataInput().readByte())) == null) {
				return;
			}

			byte kind = packet.getDataInput().readByte();
			value = packet.getDataInput().readShort();
			// Stance changes only for kind 0, and only when the actor's ownerId equals the game's.
			if (actor.ownerId == GameScreen.game.ownerId && kind == 0) {
				actor.stance = value;
			}

			// Only kind 6 sets a flag. Other kinds, apart from the stance case above, have no
			// effect.
			if (kind != 6) {
				;
			} else {
				actor.setFlag(value);
			}
		} catch (Exception e) {
		}
	}

	// Builds the tab screen and fills its tabs with the items read from the
	// packet.
	public final void onTradeUpdate(Packet packet) {
		try {
			byte action;
			byte tab;
			short count;
			ObjectList items;
			if ((action = packet.getDataInput().readByte()) == 2) {
				int left;
				// This centres a panel of width panelHeight + 130 on the canvas, clamped at 0. For
				// example, halfWidth 120 and panelHeight 150 give 120 - 140 = -20, which becomes
				// 0.
				if ((left = GameCanvas.halfWidth
						- (Component.panelHeight + 130) / 2) < 0) {
					left = 0;
				}

				GameState2.tabScreen = new TabScreen(left, (byte) 0);
				(items = new ObjectList()).add(
						new ItemSelectPanel(Strings.labelTab0, null, GameState2.tabScreen, (byte) 0));
				GameState2.tabScreen.setTabs(items);
				items.add(new ItemSelectPanel(Strings.labelTab1, null, GameState2.tabScreen, (byte) 1));
				items.add(new ItemSelectPanel(Strings.labelTab2, null, GameState2.tabScreen, (byte) 2));
				items.add(new ItemSelectPanel(Strings.labelTab5, null, GameState2.tabScreen, (byte) 5));
				items.add(new ItemSelectPanel(Strings.labelTab6, null, GameState2.tabScreen, (byte) 6));
				items.add(new ItemSelectPanel(Strings.labelTab3, null, GameState2.tabScreen, (byte) 3));
				(GameState2.inventoryTab = new InventoryTab(Strings.inventoryTitle, Player.activePlayer, (byte) 5,
						left)).buildButtons();
				items.add(GameState2.inventoryTab);
				// The tabs hold ids 0, 1, 2, 5, 6 and 3, then the inventory tab. Tab 0 is selected
				// before the screen is attached and the selection is applied.
				GameState2.tabScreen.selectedTab = 0;
				GameState2.tabScreen.attach(GameState2.mainScreen);
				GameState2.tabScreen.selectTab();
			} else if (action == 3) {
				// With no tab screen, action 3 returns before reading anything further.
				if (GameState2.tabScreen == null) {
					return;
				}

				tab = packet.getDataInput().readByte();
				count = packet.getDataInput().readShort();
				items = new ObjectList();

				for (int i = 0; i < count; ++i) {
					Item item;
					(item = readEquipment(packet)).mapIndex = packet.getDataInput().readInt();
					item.setDist(packet.getDataInput().readInt());
					item.rareMark = packet.getDataInput().readByte();
					items.add(item);
				}

				GameState2.tabScreen.refreshTab(tab, items);
			} else if (action == 8) {
				byte length = packet.getDataInput().readByte();
				byte[] data = new byte[length];

				for (int i = 0; i < length; ++i) {
					data[i] = 0;
				}

				ByteDecoder decoder;
				(decoder = new ByteDecoder()).load(data, (byte) 1);
				GameState2.showDecoder(decoder);
			} else if (action == 9) {
				if (GameState2.tabScreen == null) {
					return;
				}

				tab = packet.getDataInput().readByte();
				count = packet.getDataInput().readShort();
				items = new ObjectList();

				for (int i = 0; i < count; ++i) {
					byte type = packet.getDataInput().readByte();
					Item item;
					// Type 3 entries use the equipment reader; every other type goes to readItem.
					if (type == 3) {
						item = readEquipment(packet);
					} else {
						item = readItem(packet, type);
					}

					// A null item still has its trailing int, int and byte read, so the next entry
					// starts at the right offset.
					if (item == null) {
						packet.getDataInput().readInt();
						packet.getDataInput().readInt();
						packet.getDataInput().readByte();
						continue;
					}

					item.mapIndex = packet.getDataInput().readInt();
					item.setDist(packet.getDataInput().readInt());
					item.rareMark = packet.getDataInput().readByte();
					items.add(item);
				}

				GameState2.tabScreen.refreshTab(tab, items);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Deserializes an item based on inventory category.
	private static Item readItem(Packet packet, byte itemType) {
		try {
			// All three shorts are read before the type is checked, so any type other than 4 or 7
			// consumes six bytes and returns null.
			short duration = packet.getDataInput().readShort();
			short itemId = packet.getDataInput().readShort();
			short stackCount = packet.getDataInput().readShort();
			Item item = null;
			if (itemType == 4) {
				PotionData potion = PotionData.findItem(itemId);
				(item = new Item(itemType, potion.iconId, itemId)).duration = duration;
				item.stackCount = stackCount;
				item.baseName = potion.baseName;
				item.displayName = potion.baseName;
				// A stackable potion that fails canStack is added to the pool. A non-stackable
				// potion gets its description wrapped instead.
				if (potion.stackable) {
					if (!item.canStack(potion.baseStack)) {
						PotionData.pool.add(item);
					}
				} else {
					item.addWrappedText(potion.description);
				}
			} else if (itemType == 7) {
				// The key is the decimal string of the id. If the lookup yields null, the field
				// access throws and the catch returns null.
				Item named = (NamedItem) Item.namedItemCache.get(new StringBuffer().append(itemId).toString());
				(item = new Item(itemType, named.iconId, itemId)).duration = duration;
				item.stackCount = stackCount;
				item.baseName = named.baseName;
				item.displayName = named.baseName;
				item.addWrappedText(named.description);
			}

			return item;
		} catch (Exception e) {
			return null;
		}
	}

	// Handles the actions of the item window, the alchemy panel and the skill
	// upgrade screen.
	public final void onBattleEvent(Packet packet) {
		try {
			byte action;
			if ((action = packet.getDataInput().readByte()) == 20) {
				Packet source = packet;

				try {
					String title = source.getDataInput().readUTF();
					byte count;
					// The array has one slot more than the count. With count 3, indices 0 to 2
					// hold inputs and index 3 holds the result.
					Item[] items = new Item[(count = source.getDataInput().readByte()) + 1];

					for (int i = 0; i < count; ++i) {
						short itemId = source.getDataInput().readShort();
						short maxStack = source.getDataInput().readShort();
						byte type = source.getDataInput().readByte();
						short iconId = source.getDataInput().readShort();
						Item item;
						(item = new Item(type, iconId, itemId)).maxStack = maxStack;
						items[i] = item;
						Item owned;
						// The stack count is copied from the player's own item of the same type
						// and id when one exists.
						if ((owned = Item.findByTypeAndId(type, itemId, Player.activePlayer)) != null) {
							item.stackCount = owned.stackCount;
						}
					}

					// Three values and a config byte follow the inputs, with the result item's id,
					// count, type and icon in between.
					int firstValue = source.getDataInput().readInt();
					short secondValue = source.getDataInput().readShort();
					int thirdValue = source.getDataInput().readInt();
					short resultId = source.getDataInput().readShort();
					short resultCount = source.getDataInput().readShort();
					byte resultType = source.getDataInput().readByte();
					short resultIcon = source.getDataInput().readShort();
					byte configType = source.getDataInput().readByte();
					Item result;
					(result = new Item(resultType, resultIcon, resultId)).stackCount = resultCount;
					// The last slot holds the result item
					items[items.length - 1] = result;
					BaseWindow.activeWindow = new BaseWindow((byte) 20, count);
					// The static configuration is applied before the items are set on the new
					// window.
					BaseWindow.configure(configType, firstValue, secondValue, thirdValue);
					BaseWindow.activeWindow.setItems(items);
					BaseWindow.activeWindow.title = title;
					BaseWindow.activeWindow.show(GameState2.mainScreen);
					return;
				} catch (Exception e) {
					// This inner catch returns, so a failure in action 20 never reaches the outer
					// handler.
					e.printStackTrace();
					return;
				}
			} else if (action == 21) {
				byte success = packet.getDataInput().readByte();
				String text = packet.getDataInput().readUTF();
				BaseWindow.activeWindow.label = text;
				if (success == 1) {
					// Success stores 1; any other byte stores 2.
					BaseWindow.activeWindow.result = 1;
				} else {
					BaseWindow.activeWindow.result = 2;
				}
			} else if (action == 13) {
				(AlchemyPanel.instance = new AlchemyPanel((byte) 8, -1)).show(GameState2.mainScreen);
			} else if (action == 14) {
				byte slot = packet.getDataInput().readByte();
				short itemId = packet.getDataInput().readShort();
				byte type = packet.getDataInput().readByte();
				short amount = packet.getDataInput().readShort();
				// All four fields are read before this check, so an out-of-range slot still
				// consumes the full record.
				if (slot < 0 || slot >= BaseWindow.quickItems.length) {
					return;
				}

				Item found;
				// A slot is filled only when the player owns the item. Equipment (type 3) keeps
				// its own slot; other types use 5.
				if ((found = Item.findByTypeAndId(type, itemId, Player.activePlayer)) != null) {
					byte equipSlot;
					if (type == 3) {
						equipSlot = found.equipSlot;
					} else {
						equipSlot = 5;
					}

					Item item = new Item(type, found.itemId, found.iconId, amount, equipSlot, found.enhanceLevel);
					BaseWindow.quickItems[slot] = item;
				}
			} else if (action == 15) {
				for (int i = 0; i < BaseWindow.quickItems.length; ++i) {
					BaseWindow.quickItems[i] = null;
				}
			} else if (action == 16) {
				String title = packet.getDataInput().readUTF();
				GameState2.showTitle(title);
			} else if (action == 17) {
				byte success = packet.getDataInput().readByte();
				String text = packet.getDataInput().readUTF();
				AlchemyPanel.instance.label = text;
				if (success == 1) {
					AlchemyPanel.instance.result = 1;
				} else {
					// Failure here stores 3, not 2 as for the item window.
					AlchemyPanel.instance.result = 3;
				}
			} else if (action == 19) {
				byte chance = packet.getDataInput().readByte();
				AlchemyPanel.instance.chancePercent = chance;
			} else if (action == 8) {
				(UpgradeSkillScreen.instance = new UpgradeSkillScreen()).resetSkillArray();
				UpgradeSkillScreen.instance.show(GameState2.mainScreen);
			} else if (action == 9) {
				byte slot = packet.getDataInput().readByte();
				short itemId = packet.getDataInput().readShort();
				byte type = packet.getDataInput().readByte();
				short amount = packet.getDataInput().readShort();
				if (slot < 0 || slot >= BaseWindow.quickItems.length) {
					return;
				}

				Item found;
				// Type 104 is looked up with EquipItem.findItem rather than among the player's
				// items, and it gets equip slot 0.
				if (type == 104) {
					Item equip = EquipItem.findItem(itemId);
					Item item = new Item(type, equip.itemId, equip.iconId, amount, (byte) 0, equip.enhanceLevel);
					BaseWindow.quickItems[slot] = item;
				} else if ((found = Item.findByTypeAndId(type, itemId, Player.activePlayer)) != null) {
					byte equipSlot;
					if (type == 3) {
						equipSlot = found.equipSlot;
					} else {
						equipSlot = 5;
					}

					Item item = new Item(type, found.itemId, found.iconId, amount, equipSlot, found.enhanceLevel);
					BaseWindow.quickItems[slot] = item;
				}
			} else if (action == 10) {
				for (int i = 0; i < BaseWindow.quickItems.length; ++i) {
					BaseWindow.quickItems[i] = null;
				}
			} else if (action == 11) {
				String title = packet.getDataInput().readUTF();
				GameState2.showTitle(title);
			} else {
				// Action values not handled above are ignored.
				if (action != 12) {
					return;
				}

				byte success = packet.getDataInput().readByte();
				String text = packet.getDataInput().readUTF();
				UpgradeSkillScreen.instance.label = text;
				if (success == 1) {
					UpgradeSkillScreen.instance.result = 1;
				} else {
					// As with the alchemy panel, failure stores 3.
					UpgradeSkillScreen.instance.result = 3;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Fills and opens the voice window, or closes all windows.
	public static void onChatCommand(Packet ev) {
		try {
			byte action = ev.getDataInput().readByte();
			new StringBuffer(" cmdEvent action = ").append(action).toString();
			if (action == 2) {
				// On action 2, init runs only when the voice window is created here. An existing
				// window is played into without re-init.
				if (GameState2.voice == null) {
					GameState2.voice = new VoiceData();
					GameState2.voice.init();
				}

				// A count byte is followed by that many data bytes, so a count of 4 reads four
				// bytes.
				byte count = ev.getDataInput().readByte();
				byte[] data = new byte[count];

				for (int i = 0; i < count; ++i) {
					data[i] = ev.getDataInput().readByte();
				}

				GameState2.voice.play(data);
			} else {
				if (action == 3) {
					if (GameState2.voice == null) {
						GameState2.voice = new VoiceData();
					}

					// Action 3 re-initialises an existing voice window before opening it.
					GameState2.voice.init();
					GameState2.openWindow(GameState2.voice);
					return;
				}

				if (action != 1) {
					return;
				}

				GameState2.closeAll();
			}
		} catch (Exception e) {
		}
	}

	// Fills and opens the grid window, or closes all windows.
	public static void onTileUpdate(Packet pkt) {
		try {
			// The grid id is used only when a new GridData is created; an existing grid keeps its
			// id.
			byte gridId = pkt.getDataInput().readByte();
			byte stage = pkt.getDataInput().readByte();
			int cellRow;
			if (stage != 2) {
				if (stage == 3) {
					if (GameState2.gridData == null) {
						GameState2.gridData = new GridData(gridId);
					}

					// Stage 3 reads a short row count, then for each row a short length and that
					// many shorts. Two rows of lengths 3 and 1 read four cell values.
					cellRow = pkt.getDataInput().readShort();
					short[][] rowData = new short[cellRow][];

					for (int rowIdx = 0; rowIdx < cellRow; ++rowIdx) {
						short rowLen = pkt.getDataInput().readShort();
						rowData[rowIdx] = new short[rowLen];

						for (int colIdx = 0; colIdx < rowLen; ++colIdx) {
							rowData[rowIdx][colIdx] = pkt.getDataInput().readShort();
						}
					}

					GameState2.gridData.setRows(rowData);
					GameState2.openWindow(GameState2.gridData);
					return;
				}

				// Stage 1 closes all windows; any stage other than 1, 2 or 3 is ignored.
				if (stage != 1) {
					return;
				}

				GameState2.closeAll();
				return;
			}

			// Stage 2 may arrive before stage 3, so a grid is created with null rows before cells
			// are set.
			if (GameState2.gridData == null) {
				GameState2.gridData = new GridData(gridId);
				GameState2.gridData.setRows((short[][]) null);
			}

			// Each cell is a short value followed by a type byte, so a count of 5 reads fifteen
			// bytes.
			cellRow = pkt.getDataInput().readByte();
			short[] tileData = new short[cellRow];
			byte[] tileType = new byte[cellRow];

			for (int tileIdx = 0; tileIdx < cellRow; ++tileIdx) {
				tileData[tileIdx] = pkt.getDataInput().readShort();
				tileType[tileIdx] = pkt.getDataInput().readByte();
			}

			GameState2.gridData.setCells(tileData, tileType);
		} catch (Exception e) {
		}
	}

	// Passes the rest of the packet to the data loader selected by the type
	// byte.
	public static void onBinaryPacket(Packet pkt) {
		try {
			byte type = pkt.getDataInput().readByte();
			// Every byte that available() reports after the type byte is copied out, so each
			// loader reads from its own stream.
			byte[] payload = new byte[pkt.getDataInput().available()];
			pkt.getDataInput().read(payload);
			ByteArrayInputStream byteStream = new ByteArrayInputStream(payload);
			DataInputStream dataStream = new DataInputStream(byteStream);
			if (type == 4) {
				PotionData.loadDefinitions(dataStream, (byte) 4);
				PotionData.reload();
			} else if (type == 1) {
				MonsterData.load(dataStream);
			} else if (type == 98) {
				Config.load(dataStream);
				// A config load also decrements the pending counter.
				countdown = 30;
				Config.pending--;
			} else if (type == 97) {
				FrameSequence.readEntry(dataStream);
			} else {
				if (type != 96) {
					return;
				}

				byte slot = dataStream.readByte();
				String text = dataStream.readUTF();
				// The text is cached under the slot's decimal string, and then the height is
				// updated.
				Item.textCache.put(new StringBuffer().append(slot).toString(), text);

				// Any type other than 4, 1, 98, 97 or 96 is ignored.
				EquipData.updateHeight();
			}
		} catch (Exception e) {
		}
	}
}
