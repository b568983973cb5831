/*
 * Reads server packets from a PacketBuffer's input stream and applies them to static client state
 * on Game, Config, Account, GameWorldScreen, Player and several screens. Each handler reads fields
 * in a fixed order. A skipped or extra read shifts every later field, so the read sequence must
 * match the packet layout exactly. Handlers catch their own exceptions and either print or ignore
 * them, so a short packet leaves whatever was assigned before the failure in place. Some handlers
 * depend on earlier packets: the CraftPanel, SkillUpgradeScreen, Account and tab-screen updates
 * expect an earlier packet to have opened the matching screen.
 */
package game3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class PacketHandler extends Widget {

	private short[][] hairSprites =
	{ {212, 213, 214}, {215, 216, 217},{218, 219, 220}, {221, 222, 223}, {224, 225, 226}};

	public PacketBuffer connection = null;

	private static short lastRequestId;

	public static ImageLoader[] entries;
	/**
	 * Set to 30 by handleDataStream after a mode-98 config payload loads.
	 */
	public static int count;

	/**
	 * Needs the map already cached in DataMap.sharedState; otherwise it requests the map and
	 * returns before reading anything from buf. When cached, it reads in order: loader index,
	 * screen mode, x, y, hp, maxHp, mp, maxMp, load mode, new state, script id, spawn flag and
	 * play mode. State 3 adds a spawn grid and a message.
	 */
	public final void loadScene(PacketBuffer buf, short mapid) {
		try {
			Game.sceneLoader.reset();

			GameWorldScreen.resetPlayers();
			DataMap localDataMap;
			// The cache key is the decimal string of the id, so map 42 is looked up as "42".
			if ((localDataMap = (DataMap) DataMap.sharedState.get(mapid+"")) == null) {
				// map data not cached yet: ask the server for it
				Network.getInstance().requestMap(mapid);
				return;
			}
			Game.dataMap.sharedState = mapid;

			Images.statusText = "";
			Game.sceneLoader.lastIndex = buf.getInput().readByte();

			byte screenMode = buf.getInput().readByte();

			((Actor2) GameWorldScreen.hero).target = null;

			GameWorldScreen.hero.posX = buf.getInput().readShort();
			GameWorldScreen.hero.posY = buf.getInput().readShort();

			// Copying the new position into lastX/lastY leaves both pairs equal right after the
			// load.
			GameWorldScreen.hero.lastX = GameWorldScreen.hero.posX;
			GameWorldScreen.hero.lastY = GameWorldScreen.hero.posY;

			GameWorldScreen.hero.hp = buf.getInput().readInt();
			GameWorldScreen.hero.maxHp = buf.getInput().readInt();
			GameWorldScreen.hero.mp = buf.getInput().readInt();
			GameWorldScreen.hero.maxMp = buf.getInput().readInt();

			byte loadMode = buf.getInput().readByte();
			// Config.state still holds the previous scene's value here, because the packet
			// overwrites it just below, so these two branches act on the state being left.
			if (Config.state == 3) {
				GameWorldScreen.hero.hidden = false;
			} else if (Config.state == 4) {
				Game2.load(Game2.nextScreen);
			}

			Config.state = buf.getInput().readByte();
			// Only a new state of 1 on a map where isSpecialMapId() holds starts the timer at 60.
			if (Config.state == 1) {
				if (isSpecialMapId()) {
					GameWorldScreen.timer = 60;
				}
			}

			// Load mode 1 marks the session logged in, copies extra data and source name from the
			// cached map, and refills the particle list from its pointMap. Maps 157, 159 and 161
			// keep the list empty after the clear.
			if (loadMode == (byte) 1) {
				Config.loggedIn = true;

				Game.dataMap.setExtraData(localDataMap.extraData);
				Game.sceneLoader.sourceName = localDataMap.rawData;
				Config.particles.clear();
				if (Game.dataMap.sharedState == 157 || Game.dataMap.sharedState == 159 || Game.dataMap.sharedState == 161) {
				}
				else {
					for (int i = 0; i < localDataMap.pointMap.size(); i++) {
						Particle particle = (Particle) localDataMap.pointMap.get(i);
						Config.particles.add(particle);
					}
				}
			}
			// Load mode 0 clears the logged-in flag and finishes the screen tied to state 5, 8 or
			// 12; any other load mode leaves the flag as it was.
			if (loadMode == (byte) 0) {
				Config.loggedIn = false;
				if (Config.state == 5) {
					setupLayout(false);
				} else if (Config.state == 8) {
					EventScene.finish();
				} else if (Config.state == 12) {
					Tutorial.finish();
				}
			}
			PlayScreen.mapId = localDataMap.mode;
			PlayScreen.flags = localDataMap.flags;

			PlayScreen.paused = true;
			if (loadMode == (byte) 1) {
				Game.currentScreen.setMode(screenMode);
			}
			byte scriptId = buf.getInput().readByte();
			byte spawnSpecial = buf.getInput().readByte();
			PlayScreen.mode = buf.getInput().readByte();
			// A negative script id, or offline play, clears the next command; otherwise the script
			// id and spawn flag become it.
			if (scriptId < 0 || Game.offline) {
				GameWorldScreen.nextCommand = null;
			} else {
				GameWorldScreen.nextCommand = new Command(scriptId, spawnSpecial);
			}
			// For state 3 it sends state 0, restores the saved player state, then reads a count n
			// and n byte pairs into an n-by-2 grid before the message string; n = 2 consumes four
			// bytes.
			if (Config.state == 3) {
				Network.getInstance().sendState((byte) 0);
				Player.state = Player.savedState;
				byte i = buf.getInput().readByte();
				Actor2.spawnGrid = GridUtil.newGrid(i, 2);
				for (int j = 0; j < i; j++) {
					for (int k = 0; k < 2; k++) {
						Actor2.spawnGrid[j][k] = buf.getInput().readByte();
					}
				}
				Player.message = buf.getInput().readUTF();
			}

			Images.statusText = localDataMap.label;

			// State 4 places the hero's bounds at the new position and returns early, so the reset
			// at the end never runs for it; online play also queues command (4, 0).
			if (Config.state == 4) {
				GameWorldScreen.hero.bounds = new Bounds(((Actor2) GameWorldScreen.hero).body, GameWorldScreen.hero.posX, GameWorldScreen.hero.posY, 0,
						(byte) GameWorldScreen.hero.facing);
				GameWorldScreen.hero.setAnimation(4, 3);
				GameWorldScreen.hero.state = 4;

				if (!Game.offline) {
					GameWorldScreen.pendingCommand = new Command((byte) 4, (byte) 0);
				}
				return;
			}
			// The closing reset of bounds, animation and pending command runs only when logged in
			// and the state is not 5.
			if (!Config.loggedIn || Config.state == 5) return;

			GameWorldScreen.hero.bounds = null;
			GameWorldScreen.hero.setAnimation(7, 7);
			GameWorldScreen.pendingCommand = null;

		} catch (Exception ex) {
			// Fields assigned before the failure keep their new values.
			ex.printStackTrace();
		}

	}

	/**
	 * Reads one byte as the art set id; any failure is ignored.
	 */
	public static void handleFlag(PacketBuffer packetbuffer) {
		try {
			byte art_id = packetbuffer.getInput().readByte();
			Images.loadSet(art_id);
		} catch (Exception exception) {
		}
	}


	/**
	 * Op 0 reads a title and count, then for each entry two strings, two ints, a short and a byte,
	 * and shows the resulting archive dialog. Op 1 changes one entry's stars. If no archive exists
	 * or the index is out of range, it returns before the stars byte is read.
	 */
	public static void handleInventory(PacketBuffer packetbuffer) {
		try {
			byte op = packetbuffer.getInput().readByte();
			if (op == 0) {
				String s = packetbuffer.getInput().readUTF();
				byte count = packetbuffer.getInput().readByte();
				ObjectList archiItems = new ObjectList();
				for (int i = 0; i < count; i++) {
					archiItems.add(new ArchiItem(packetbuffer.getInput().readUTF(), packetbuffer.getInput().readUTF(), packetbuffer.getInput().readInt(), packetbuffer.getInput().readInt(), packetbuffer.getInput().readShort(), packetbuffer.getInput().readByte()));
				}

				ArchiveDialog archivedialog;
				Game.showScreen((archivedialog = Game.createArchive(s, archiItems)));
				return;
			}
			if (op == 1) {
				byte index = packetbuffer.getInput().readByte();
				if (ArchiveDialog.archive == null) {
					return;
				}
				if (index < 0 || index >= ArchiveDialog.archive.size()) {
					return;
				}
				ArchiItem archiitem;
				(archiitem = (ArchiItem) ArchiveDialog.archive.get((index))).stars = (packetbuffer.getInput().readByte());
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Record type 0 or 2 carries two strings, type 1 carries four, and any other type carries
	 * none. Every record ends with an index byte, so a type-1 record uses one byte, four strings
	 * and one byte.
	 */
	public static void handleListUpdate2(PacketBuffer packetbuffer) {
		try {
			ObjectList items = new ObjectList();
			byte count = packetbuffer.getInput().readByte();
			for (int i = 0; i < count; i++) {
				ItemRecord itemrecord;
				(itemrecord = new ItemRecord()).type = (packetbuffer.getInput().readByte());
				if (itemrecord.type == 0 || itemrecord.type == 2) {
					itemrecord.texts = new String[2];
					itemrecord.texts[0] = (packetbuffer.getInput().readUTF());
					itemrecord.texts[1] = (packetbuffer.getInput().readUTF());
				} else if (itemrecord.type == 1) {
					itemrecord.texts = new String[4];
					itemrecord.texts[0] = (packetbuffer.getInput().readUTF());
					itemrecord.texts[1] = (packetbuffer.getInput().readUTF());
					itemrecord.texts[2] = (packetbuffer.getInput().readUTF());
					itemrecord.texts[3] = (packetbuffer.getInput().readUTF());
				}
				itemrecord.index = packetbuffer.getInput().readByte();
				items.add(itemrecord);
			}
			// One panel is shown after all records are read; a count of zero shows none.
			if (count > 0) {
				ItemPanel itempanel;
				Game.showScreen((itempanel = Game.createPanel(items)));
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Reads one slot triple (short item id, byte count, byte flags) for each element of the
	 * entry's slot array, then stores the entry under the key's decimal string, replacing any
	 * earlier entry with that key.
	 */
	public static void handleSpriteSet(PacketBuffer packetbuffer) {
		try {
			short key = packetbuffer.getInput().readShort();
			byte max = packetbuffer.getInput().readByte();
			CacheEntry itemsavedata = new CacheEntry(max);
			for (int i = 0; i < itemsavedata.slots.length; i++) {
				itemsavedata.slots[i] = new Slot();
				itemsavedata.slots[i].itemId = (packetbuffer.getInput().readShort());
				itemsavedata.slots[i].count = (packetbuffer.getInput().readByte());
				itemsavedata.slots[i].flags = (packetbuffer.getInput().readByte());
			}
			ResourceCache.cache.put(key + "", itemsavedata);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Looks up the actor with kind 0 and resets stance to 0 before reading the seed. Status 1
	 * gives stance 6, 2 or 3 gives 1, and values above 10 keep 0. Every other status, including 0,
	 * negatives and 4 to 10, gives 4.
	 */
	public static void handleUnitState(PacketBuffer packetbuffer) {
		try {

			short actorId = packetbuffer.getInput().readShort();
			Actor2 spawnentity;
			if ((spawnentity = Actor2.findActor(actorId, (byte) 0)) == null) {
				return;
			}
			spawnentity.stance = 0;
			spawnentity.seed = packetbuffer.getInput().readInt();
			byte status;
			if ((status = packetbuffer.getInput().readByte()) == 1) {
				spawnentity.stance = 6;
				return;
			}
			if (status == 2 || status == 3) {
				spawnentity.stance = 1;
				return;
			}
			if (status > 10) {
				return;
			}
			spawnentity.stance = 4;
			return;
		} catch (Exception ex) {
		}
	}

	/**
	 * Type 0 shows the message with the two fixed inventory options. Type 1 builds one Item per
	 * entry, using the loop counter k as its index. Type 2 closes the current screen only when it
	 * differs from the previous one, then shows the message.
	 */
	public static void handleMenu(PacketBuffer packetbuffer) {
		try {
			byte type = packetbuffer.getInput().readByte();
			String s = packetbuffer.getInput().readUTF();
			if (type == 0) {
				ObjectList objs = new ObjectList();
				objs.add(InventoryTab.firstOption);
				objs.add(InventoryTab.secondOption);
				Game.openDialog(s, objs, true);
				return;
			}
			if (type == 1) {
				ObjectList objs = new ObjectList();
				byte count = packetbuffer.getInput().readByte();
				for (int k = 0; k < count; k++) {
					byte itemType = packetbuffer.getInput().readByte();
					String s2 = packetbuffer.getInput().readUTF();
					short itemId = packetbuffer.getInput().readShort();
					Item item;
					(item = new Item(itemType, (short) k, itemId, (short) 0, (byte) 0, (byte) 0)).name = (s2);
					objs.add(item);
				}
				Screen screen;
				(screen = new Screen()).setup(s, objs, null, true);
				Game.showDialog(screen);
				return;
			}
			if (type == 2) {
				if (Game.previousScreen != Game.currentScreen) {
					Game.currentScreen.close();
				}
				Game.showMessage(s);
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The value byte is read before the null check, so the whole packet is consumed even when the
	 * actor is missing.
	 */
	public static void handleUnitAction(PacketBuffer packetbuffer) {
		try {
			short actorId = packetbuffer.getInput().readShort();
			Actor2 spawnentity = Actor2.findActor(actorId, (byte) 2);
			byte value = packetbuffer.getInput().readByte();
			if (spawnentity == null) {
				return;
			}
			spawnentity.appearanceId = value;
			spawnentity.refreshAppearance();
		} catch (Exception ex) {
		}
	}

	/**
	 * Records the current tick with the target so the time of the last change is known.
	 */
	public static void handleUnitTarget(PacketBuffer packetbuffer) {
		try {
			Actor2 spawnentity = Actor2.findActor(packetbuffer.getInput().readShort(), packetbuffer.getInput().readByte());
			short targetId = packetbuffer.getInput().readShort();
			if (spawnentity == null) {
				return;
			}
			spawnentity.targetId = targetId;
			spawnentity.lastTarget = Game.currentTick;
		} catch (Exception ex) {
		}
	}

	/**
	 * The null check comes before reading kind and value, so for a missing actor those bytes stay
	 * unread. Kind 0 applies only when the actor shares the hero's mapId; kind 6 sets the target.
	 */
	public static void handleUnitValue(PacketBuffer packetbuffer) {
		try {

			Actor2 spawnentity = Actor2.findActor(packetbuffer.getInput().readShort(), packetbuffer.getInput().readByte());
			if (spawnentity == null) {
				return;
			}
			byte kind = packetbuffer.getInput().readByte();
			short value = packetbuffer.getInput().readShort();
			if (spawnentity.mapId == GameWorldScreen.hero.mapId && kind == 0) {
				spawnentity.tempValue = value;
			}
			if (kind == 6) {
				spawnentity.setTarget(value);
				return;
			}
		} catch (Exception ex) {
		}
	}


	/**
	 * Event 2 builds the tab screen and its buttons. Events 3 and 9 refill one tab from item
	 * records, and event 8 opens a page menu.
	 */
	public final void handleBattleEvent(PacketBuffer packetbuffer) {
		try {
			byte event;
			if ((event = packetbuffer.getInput().readByte()) == 2) {
				// Centres a panel of width plus 130 on halfWidth and clamps it at 0; with
				// halfWidth 120 and width 150, 120 - 140 = -20 becomes 0.
				int x = GameView.halfWidth - (BasePanel.width + 130) / 2;
				if (x < 0) {
					x = 0;
				}
				Game.tabScreen = new TabScreen(x, (byte) 0);
				ObjectList objects = new ObjectList();
				objects.add(new Button(Strings.titleItems, null, Game.tabScreen, (byte) 0));
				Game.tabScreen.add(objects);
				objects.add(new Button(Strings.titleSkills, null, Game.tabScreen, (byte) 1));
				objects.add(new Button(Strings.titleQuests, null, Game.tabScreen, (byte) 2));
				objects.add(new Button(Strings.titleFriends, null, Game.tabScreen, (byte) 5));
				objects.add(new Button(Strings.titleSettings, null, Game.tabScreen, (byte) 6));
				objects.add(new Button(Strings.titleClose, null, Game.tabScreen, (byte) 3));
				(Game.inventoryTab = new InventoryTab(Strings.titleInventory, Player.inventory, (byte) 5, x)).initButtons();
				objects.add(Game.inventoryTab);
				Game.tabScreen.tabIndex = 0;
				Game.tabScreen.openFrom(Game.currentScreen);
				Game.tabScreen.selectTab();
				return;
			}
			if (event == 3) {
				if (Game.tabScreen == null) {
					return;
				}
				byte tabnumber = packetbuffer.getInput().readByte();
				short count = packetbuffer.getInput().readShort();
				ObjectList objects = new ObjectList();
				// Each item is a definition from readItemDef followed by weight int, exp int and
				// bound byte.
				for (int k = 0; k < count; k++) {
					Item item;
					(item = readItemDef(packetbuffer)).weight = packetbuffer.getInput().readInt();
					item.setExp(packetbuffer.getInput().readInt());
					item.bound = packetbuffer.getInput().readByte();
					objects.add(item);
				}
				Game.tabScreen.updateTab(tabnumber, objects);
				return;
			}
			if (event == 8) {

				byte size = packetbuffer.getInput().readByte();
				byte[] values = new byte[size];
				for (int k = 0; k < size; k++) {
					values[k] = 0;
				}
				PageMenu menu = new PageMenu();
				menu.open(values, (byte) 1);
				Game.showMenu(menu);
				return;
			}
			if (event == 9) {
				if (Game.tabScreen == null) {
					return;
				}
				byte tab = packetbuffer.getInput().readByte();
				short count = packetbuffer.getInput().readShort();
				ObjectList objectlist = new ObjectList();
				for (int i = 0; i < count; i++) {
					byte type = packetbuffer.getInput().readByte();
					Item obj2 = null;
					// Type 3 uses readItemDef; every other type goes through readEntry, which may
					// yield null.
					if (type == 3) {
						obj2 = readItemDef(packetbuffer);
					} else {
						obj2 = readEntry(packetbuffer, type);
					}
					// The trailing int, int and byte are still consumed for a dropped entry, which
					// keeps later entries aligned.
					if (obj2 == null) {
						packetbuffer.getInput().readInt();
						packetbuffer.getInput().readInt();
						packetbuffer.getInput().readByte();
						continue;
					}
					obj2.weight = packetbuffer.getInput().readInt();
					obj2.setExp(packetbuffer.getInput().readInt());
					obj2.bound = packetbuffer.getInput().readByte();
					objectlist.add(obj2);
				}
				Game.tabScreen.updateTab(tab, objectlist);
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Always reads three shorts (owner id, item id, level) before choosing by type. Type 4 builds
	 * from Items.findById and type 7 from Item.registry keyed by the item id string. Other types
	 * return null with the shorts consumed, and any exception also returns null.
	 */
	private static Item readEntry(PacketBuffer packet, byte type) {
		Item mercEntry = null;
		try {
			short mercId = packet.getInput().readShort();
			short itemId = packet.getInput().readShort();
			short posX = packet.getInput().readShort();
			if (type == 4) {
				Items def = Items.findById(itemId);
				mercEntry = new Item(type, def.itemId, itemId);
				mercEntry.ownerId = mercId;
				mercEntry.level = (short) posX;
				mercEntry.name = def.name;
				mercEntry.displayName = def.name;
				// A stackable definition is added to Items.pool only when canStack refuses the
				// blob; a non-stackable one gets the description text instead.
				if (def.stackable) {
					if (mercEntry.canStack(def.blob) == false) {
						Items.pool.add(mercEntry);
					}
				} else {
					mercEntry.addText(def.description);
				}
				return mercEntry;
			}
			if (type == 7) {
				ItemTemplate nameTemplate = (ItemTemplate) Item.registry.get("" + itemId);
				mercEntry = new Item(type, nameTemplate.itemId, itemId);
				mercEntry.ownerId = mercId;
				mercEntry.level = (short) posX;
				mercEntry.name = nameTemplate.name;
				mercEntry.displayName = nameTemplate.name;
				mercEntry.addText(nameTemplate.description);
				return mercEntry;
			}
		} catch (Exception ex) {
			return null;
		}
		return mercEntry;
	}

	/**
	 * Dispatches on the op byte. Op 20 opens a shop Account, ops 21 and 12 and 17 set a title and
	 * stage, ops 14 and 9 fill one Account slot, ops 15 and 10 clear all slots, and ops 16 and 11
	 * show a message.
	 */
	public final void handleEvent(PacketBuffer buf) {
		try {
			byte op = buf.getInput().readByte();
			if (op == 20) {
				PacketBuffer buffer = buf;
				try {
					String name = buffer.getInput().readUTF();
					byte tier = buffer.getInput().readByte();
					// One extra element holds the item built from the trailing fields; tier 3
					// fills indices 0 to 2 in the loop and index 3 afterwards.
					Item[] itemarray = new Item[tier + 1];
					for (int i = 0; i < tier; i++) {
						short posX = buffer.getInput().readShort();
						short worldId = buffer.getInput().readShort();
						byte mapId = buffer.getInput().readByte();
						short recipeCharges = buffer.getInput().readShort();
						Item item = new Item(mapId, recipeCharges, posX);
						item.maxLevel = worldId;
						itemarray[i] = item;
						Item storeEntry;
						// Copies the level from the matching inventory item when the player owns
						// one.
						if ((storeEntry = Item.findItem(mapId, posX, Player.inventory)) != null) {
							item.level = storeEntry.level;
						}

					}

					int tradeId = buffer.getInput().readInt();
					short unk = buffer.getInput().readShort();
					int hp = buffer.getInput().readInt();
					short atk = buffer.getInput().readShort();
					short arm = buffer.getInput().readShort();
					byte galType = buffer.getInput().readByte();
					short buyId = buffer.getInput().readShort();
					byte tier2 = buffer.getInput().readByte();

					Item item = new Item(galType, buyId, atk);
					item.level = arm;

					itemarray[itemarray.length - 1] = item;

					Account account;
					Account.current = account = new Account((byte) 20, tier);
					Account.setup(tier2, tradeId, unk, hp);

					account.setItems(itemarray);
					account.shopName = name;

					account.openFrom(Game.currentScreen);

					return;
				} catch (Exception ex) {
					ex.printStackTrace();
					return;
				}
			}

			if (op == 21) {
				byte mode = buf.getInput().readByte();

				String label = buf.getInput().readUTF();
				// Account.current must have been set by op 20, or the access fails and is caught
				// below.
				Account.current.title = label;

				if (mode == 1) {
					Account.current.stage = 1;
				} else {
					Account.current.stage = 2;
				}
				return;
			}
			if (op == 13) {
				CraftPanel.instance = new CraftPanel((byte) 8, -1);
				CraftPanel.instance.openFrom(Game.currentScreen);

				return;
			}
			if (op == 14) {
				byte mode = buf.getInput().readByte();
				short worldId = buf.getInput().readShort();
				byte storageType = buf.getInput().readByte();
				short recipeCharges = buf.getInput().readShort();
				// The range check runs after all four fields are read, so a bad slot index still
				// consumes the packet.
				if (mode < 0 || mode >= Account.slots.length) {
					return;
				}
				Item item = Item.findItem(storageType, worldId, Player.inventory);
				if (item != null) {
					// The item's tier is kept only for storage type 3; every other type uses 5.
					byte galType = item.tier;
					if (storageType == 3) {
					} else {
						galType = 5;
					}
					Item entry = new Item(storageType, item.kind, item.itemId, recipeCharges, galType, item.plusLevel);
					Account.slots[mode] = entry;
				}
				return;
			}
			if (op == 15) {
				for (int i = 0; i < Account.slots.length; i++) {
					Account.slots[i] = null;
				}
				return;
			}
			if (op == 16) {
				String msg = buf.getInput().readUTF();
				Game.showMessage(msg);
				return;
			}

			if (op == 17) {
				byte mode = buf.getInput().readByte();
				String title = buf.getInput().readUTF();
				// Uses the panel created by op 13.
				CraftPanel.instance.title = title;
				if (mode == 1) {
					CraftPanel.instance.stage = 1;
				} else {
					CraftPanel.instance.stage = 3;
				}
				return;
			}
			if (op == 19) {
				byte value = buf.getInput().readByte();
				CraftPanel.instance.successChance = value;
				return;
			}
			if (op == 8) {
				SkillUpgradeScreen.instance = new SkillUpgradeScreen();
				SkillUpgradeScreen.instance.resetSlots();
				SkillUpgradeScreen.instance.openFrom(Game.currentScreen);
				return;
			}
			if (op == 9) {


				byte mode = buf.getInput().readByte();
				short itemID1 = buf.getInput().readShort();
				byte trufas = buf.getInput().readByte();
				short charges = buf.getInput().readShort();

				if (mode < 0 || mode >= Account.slots.length) {
					return;
				}

				// Type 104 takes its source from Item2.findById rather than the inventory, and
				// uses tier 0.
				if (trufas == 104) {
					Item weapon = Item2.findById(itemID1);
					Item entry = new Item(trufas, weapon.kind, weapon.itemId, charges, (byte) 0, weapon.plusLevel);
					Account.slots[mode] = entry;

					return;
				}

				Item weaponObj = Item.findItem(trufas, itemID1, Player.inventory);

				if (weaponObj != null) {

					byte galType2 = weaponObj.tier;
					if (trufas == 3) {
					} else {
						galType2 = 5;
					}
					Item entry = new Item(trufas, weaponObj.kind, weaponObj.itemId, charges, galType2, weaponObj.plusLevel);
					Account.slots[mode] = entry;
				}

				return;
			}
			if (op == 10) {
				for (int i = 0; i < Account.slots.length; i++) {
					Account.slots[i] = null;
				}
				return;
			}
			if (op == 12) {
				byte mode = buf.getInput().readByte();
				String title = buf.getInput().readUTF();

				SkillUpgradeScreen.instance.title = title;
				if (mode == 1) {
					SkillUpgradeScreen.instance.stage = 1;
				} else {
					SkillUpgradeScreen.instance.stage = 3;
				}
				return;
			}
			if (op == 11) {
				String msg = buf.getInput().readUTF();
				Game.showMessage(msg);
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Action 2 creates and initialises VoiceData only if absent, then reads a length byte and that
	 * many data bytes. Action 3 reinitialises it every time and shows it, and action 1 stops
	 * everything.
	 */
	public static void handleCommandEvent(PacketBuffer packetbuffer) {
		try {

			byte action = packetbuffer.getInput().readByte();
			new StringBuffer(" cmdEvent action = ").append(action).toString();
			if (action == 2) {

				if (Game.voiceData == null) {
					Game.voiceData = new VoiceData();
					Game.voiceData.init();
				}

				byte[] data = new byte[packetbuffer.getInput().readByte()];
				for (int i = 0; i < data.length; i++) {
					data[i] = packetbuffer.getInput().readByte();
				}

				Game.voiceData.setData(data);

				return;
			}
			if (action == 3) {
				if (Game.voiceData == null) {
					Game.voiceData = new VoiceData();
				}
				Game.voiceData.init();
				Game.showScreen(Game.voiceData);
				return;
			}

			if (action == 1) {
				Game.stopAll();
			}

		} catch (Exception exception) {
		}
	}


	/**
	 * Mode 2 creates the grid data with a null grid on first use, then reads count pairs of short
	 * layer and byte parameter. Mode 3 reads a ragged grid and shows it, and mode 1 stops
	 * everything.
	 */
	public static void handleMapUpdate(PacketBuffer packetbuffer) {
		try {
			byte id = packetbuffer.getInput().readByte();
			byte mode = packetbuffer.getInput().readByte();

			if (mode == 2) {
				if (Game.gridData == null) {
					Game.gridData = new GridData(id);
					Game.gridData.setGrid(null);
				}

				byte count = packetbuffer.getInput().readByte();
				short[] layers = new short[count];
				byte[] params = new byte[count];
				for (int i = 0; i < count; i++) {
					layers[i] = packetbuffer.getInput().readShort();
					params[i] = packetbuffer.getInput().readByte();
				}
				Game.gridData.setCells(layers, params);
				return;
			}
			if (mode == 3) {
				if (Game.gridData == null) Game.gridData = new GridData(id);

				short height = packetbuffer.getInput().readShort();
				// Each short takes two bytes, so a height or row width above available()/2 cannot
				// fit; with 10 bytes left at most 5 are allowed, and larger values return without
				// setting the grid.
				if (height < 0 || height > packetbuffer.getInput().available() / 2) {
					return;
				}
				short[][] grid = new short[height][];
				for (int i = 0; i < height; i++) {
					short width = packetbuffer.getInput().readShort();
					if (width < 0 || width > packetbuffer.getInput().available() / 2) {
						return;
					}
					grid[i] = new short[width];
					for (int v = 0; v < width; v++) {
						grid[i][v] = packetbuffer.getInput().readShort();
					}
				}
				Game.gridData.setGrid(grid);
				Game.showScreen(Game.gridData);
				return;
			}

			if (mode == 1) {
				Game.stopAll();
			}

		} catch (Exception ex) {}
	}

	/**
	 * Copies all remaining bytes into a separate stream, so each loader reads only this packet's
	 * payload.
	 */
	public static void handleDataStream(PacketBuffer packetbuffer) {
		try {

			byte mode = packetbuffer.getInput().readByte();

		    byte[] arr = new byte[packetbuffer.getInput().available()];
			packetbuffer.getInput().read(arr);

			ByteArrayInputStream buf = new ByteArrayInputStream(arr);
			DataInputStream bufReader = new DataInputStream(buf);

			if (mode == 4) {
				Items.load(bufReader, (byte) 4);
				Items.refresh();
				return;
			}

			if (mode == 1) {
				ChatLog.load(bufReader);
				return;
			}

			// Mode 98 also sets count to 30 and lowers Config.busy by one after the config loads.
			if (mode == 98) {
				Config.load(bufReader);

				count = 30;

				Config.busy--;
				return;
			}


			if (mode == 97) {
				SequencePlayer.load(bufReader);
				return;
			}

			// Stores the word under the tile byte's decimal string and refreshes item slots so
			// they pick it up.
			if (mode == 96) {
				byte tile = bufReader.readByte();

				String word = bufReader.readUTF();

				Item.strings.put(tile + "", word);

				ItemSlot.refresh();

				return;
			}

		} catch (Exception exception) {}
	}

}
