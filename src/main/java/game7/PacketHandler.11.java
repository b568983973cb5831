/*
 * Decodes server packets and applies them to the game's shared static state, which spans the
 * session, the current map, the open screens, the action panels and the caches. Each handler reads
 * fields from the buffer's input one after another, so the order of reads must match the sender's
 * layout exactly. A misread shifts every later field. Several handlers first read a type or mode
 * byte and then branch, and the later reads depend on that branch. Each handler catches any
 * Exception and returns, so a short or malformed packet can leave state partly updated with no
 * error reaching the caller.
 */
package game7;

public final class PacketHandler extends Draw {
    private short[][] iconIdRows = {{212, 213, 214}, {215, 216, 217}, {218, 219, 220}, {221, 222, 223}, {224, 225, 226}};
    public PacketBuffer packet = null;
    private static short savedValue;
    public static Entry[] entries;

    public final void onSceneUpdate(PacketBuffer buffer, short sceneId) {
		try {
			// Screen state and players are reset before the cached map is looked up, so they are
			// cleared even when the map is missing and the method returns early.
			GameState.screenState.reset();
			GameScreen2.resetPlayers();

			// The map cache is keyed by the decimal text of the scene id, so scene 42 is looked up
			// as "42".
			DataMap map = (DataMap) DataMap.sharedCodec.get(new StringBuffer().append(sceneId).toString());
			// When the map is not cached yet, a request is sent and the rest of the packet is left
			// unread, so nothing after the scene id is applied.
			if (map == null) {
				Net.get().requestMap(sceneId);
				return;
			}
			GameState.currentMap.mapId = sceneId;
			Cursor.statusText = "";

			GameState.screenState.tab = buffer.getInput().readByte();
			// The second tab byte is only applied at the setMode call below, and only when the
			// phase byte is 1.
			byte screenTab = buffer.getInput().readByte();
			((Actor) GameScreen2.session).currentTarget = null;
			GameScreen2.session.posX = buffer.getInput().readShort();
			GameScreen2.session.posY = buffer.getInput().readShort();
			GameScreen2.session.startX = GameScreen2.session.posX;
			GameScreen2.session.startY = GameScreen2.session.posY;
			GameScreen2.session.exp = buffer.getInput().readInt();
			GameScreen2.session.level = buffer.getInput().readInt();
			GameScreen2.session.gold = buffer.getInput().readInt();
			GameScreen2.session.energy = buffer.getInput().readInt();
			byte ph = buffer.getInput().readByte();

			// These branches test the mode from before this packet, because Config.mode is only
			// overwritten a few lines later. Leaving mode 3 hides the session, and leaving mode 4
			// leaves the current stage.
			if (Config.mode == 3) {
				GameScreen2.session.visible = false;
			} else if (Config.mode == 4) {
				Stage.leave(Stage.current);
			}

			Config.mode = buffer.getInput().readByte();
			if (Config.mode == 1 && isSpecialMap()) {
				GameScreen2.autoTimer = 60;
			}

			// Phase 1 enters the game: it copies the map's byte data and refills the message list
			// from the map's points. For map ids 157, 159 and 161 the list stays empty after the
			// reset.
			if (ph == 1) {
				Config.inGame = true;
				GameState.currentMap.setExtraBytes(map.extraBytes);
				GameState.screenState.mapBytes = map.rawBytes;
				Config.messageList.reset();

				if (GameState.currentMap.mapId != 157 && GameState.currentMap.mapId != 159 && GameState.currentMap.mapId != 161) {
					int i = 0;
					for (; i < map.pointMap.size(); i++) {
						Particle particle = (Particle) map.pointMap.get(i);
						Config.messageList.add(particle);
					}
				}
			}

			// Phase 0 leaves the game. Modes 5, 8 and 12 each start their own layout, event scene
			// or tutorial, and other modes start nothing here.
			if (ph == 0) {
				Config.inGame = false;
				if (Config.mode == 5) {
					setupLayout(false);
				} else if (Config.mode == 8) {
					EventScene.start();
				} else if (Config.mode == 12) {
					Tutorial.begin();
				}
			}

			PlayScreen.slot = map.flags;
			PlayScreen.variant = map.weight;
			PlayScreen.loading = true;

			if (ph == 1) {
				GameState.currentScreen.setMode(screenTab);
			}

			byte b3 = buffer.getInput().readByte();
			byte b4 = buffer.getInput().readByte();
			PlayScreen.mode = buffer.getInput().readByte();
			// A negative first byte, or a locked game state, clears the first effect layer instead
			// of building a command from the two bytes.
			if (b3 >= 0 && !GameState.locked) {
				GameScreen2.effectLayer1 = new Command(b3, b4);
			} else {
				GameScreen2.effectLayer1 = null;
			}

			// Mode 3 carries an extra payload: a row count, then two bytes per row into
			// Actor.grid, then a UTF string. For example, rows = 3 reads 6 grid bytes.
			if (Config.mode == 3) {
				Net.get().setMode((byte) 0);
				Hero.stance = Hero.defaultMode;

				byte rows = buffer.getInput().readByte();
				Actor.grid = GridUtil.newGrid(rows, 2);
				for (int i = 0; i < rows; i++) {
					for (int j = 0; j < 2; j++) {
						Actor.grid[i][j] = buffer.getInput().readByte();
					}
				}

				Hero.lastMessage = buffer.getInput().readUTF();
			}

			Cursor.statusText = map.label;
			// Mode 4 places an inventory at the session's position and sets pose (4, 3) and state
			// 4. Out of game, the method returns with no more changes. In game, any mode but 5
			// clears the inventory and the second effect layer and sets pose (7, 7).
			if (Config.mode == 4) {
				GameScreen2.session.inventory = new Inventory(((Actor) GameScreen2.session).items, GameScreen2.session.posX, GameScreen2.session.posY, 0, (byte) GameScreen2.session.direction);
				GameScreen2.session.setPose(4, 3);
				GameScreen2.session.state = 4;
				if (!GameState.locked) {
					GameScreen2.effectLayer2 = new Command((byte) 4, (byte) 0);
				}
				return;
			} else if (!Config.inGame) {
				return;
			} else {
				if (Config.mode != 5) {
					GameScreen2.session.inventory = null;
					GameScreen2.session.setPose(7, 7);
					GameScreen2.effectLayer2 = null;
				}
				return;
			}
		} catch (Exception e) {
			Exception err = e;
			e.printStackTrace();
			return;
		}
	}

    /**
     * Reads one byte and passes it to Cursor.setIcon. Any read error is ignored without a trace.
     */
    public static void handleFlag(PacketBuffer buffer) {
		try {
			byte side = buffer.getInput().readByte();
			Cursor.setIcon(side);
		} catch (Exception e) {
		}
	}

    public static void handleItemUpdate2(PacketBuffer buffer) {
		try {
			byte type = buffer.getInput().readByte();
			// Type 0 builds a new archive list and shows it. Type 1 changes the flag of one entry
			// in the list that is already open.
			if (type == 0) {
				String title = buffer.getInput().readUTF();
				byte count = buffer.getInput().readByte();
				ObjectList items = new ObjectList();
				for (int i = 0; i < count; i++) {
					// Java evaluates arguments left to right, so the constructor's argument order
					// is the wire order: two strings, two ints, a short and a byte.
					items.add(new ArchiveItem(buffer.getInput().readUTF(), buffer.getInput().readUTF(), buffer.getInput().readInt(), buffer.getInput().readInt(),
							buffer.getInput().readShort(), buffer.getInput().readByte()));
				}

				ArchiveDialog archive;
				GameState.show(archive = GameState.createArchive(title, items));
				return;
			} else if (type == 1) {
				byte index = buffer.getInput().readByte();
				// With no open archive, or an index outside it, the method returns before reading
				// the flag byte.
				if (ArchiveDialog.archive == null || index < 0 || index >= ArchiveDialog.archive.size()) {
					return;
				}
				ArchiveItem at = (ArchiveItem) ArchiveDialog.archive.get(index);
				at.flag = buffer.getInput().readByte();
			}
		} catch (Exception e) {
			Exception err = e;
			e.printStackTrace();
			return;
		}
	}

    public static void handleOptionList(PacketBuffer buffer) {
		try {
			ObjectList optionList = new ObjectList();
			byte count = buffer.getInput().readByte();
			for (int i = 0; i < count; i++) {
				ItemRecord item = new ItemRecord();
				item.type = buffer.getInput().readByte();
				// Types 0 and 2 carry two strings and type 1 carries four. Any other type reads no
				// strings before its flags byte.
				if (item.type == 0 || item.type == 2) {
					item.texts = new String[2];
					item.texts[0] = buffer.getInput().readUTF();
					item.texts[1] = buffer.getInput().readUTF();

				} else if (item.type == 1) {
					item.texts = new String[4];
					item.texts[0] = buffer.getInput().readUTF();
					item.texts[1] = buffer.getInput().readUTF();
					item.texts[2] = buffer.getInput().readUTF();
					item.texts[3] = buffer.getInput().readUTF();
				}
				item.flags = buffer.getInput().readByte();
				optionList.add(item);
			}

			// One dialog is shown after all entries are read; a count of zero shows none.
			if (count > 0) {
				Dialog dialog;
				GameState.show(dialog = GameState.createDialog(optionList));
			}
		} catch (Exception e) {
			return;
		}
	}

    public static void handleBlockUpdate(PacketBuffer buffer) {
		try {
			short blockIndex = buffer.getInput().readShort();
			byte count = buffer.getInput().readByte();
			// Each slot takes a short item id and two bytes for count and level. The whole set is
			// stored under the decimal text of the block index.
			SlotSet slotSet = new SlotSet(count);
			for (int i = 0; i < slotSet.slots.length; i++) {
				slotSet.slots[i] = new Slot();
				slotSet.slots[i].itemId = buffer.getInput().readShort();
				slotSet.slots[i].count = buffer.getInput().readByte();
				slotSet.slots[i].level = buffer.getInput().readByte();
			}
			CacheManager.cache.put(new StringBuffer().append(blockIndex).toString(), slotSet);
		} catch (Exception e) {
			Exception err = e;
			e.printStackTrace();
		}
	}

    public static void handleUnitState(PacketBuffer buffer) {
		try {
			Actor session;
			short actorId = buffer.getInput().readShort();
			// Only actors found with lookup kind 0 are updated. An unknown id returns before the
			// rest of the packet is read.
			if ((session = Actor.findActor(actorId, (byte) 0)) == null) {
				return;
			}

			// The state is reset to 0 before the value is read, so a return or a failure further
			// down leaves 0 in place.
			session.actionState = 0;
			session.actionValue = buffer.getInput().readInt();
			byte b2 = buffer.getInput().readByte();
			// Code 1 maps to state 6, and codes 2 and 3 map to state 1. Codes above 10 keep 0, and
			// any other code, including 0 and negative ones, maps to 4.
			if (b2 == 1) {
				session.actionState = 6;
			} else if (b2 == 2 || b2 == 3) {
				session.actionState = 1;
			} else if (b2 > 10) {
				return;
			} else {
				session.actionState = 4;
			}
		} catch (Exception ex) {
			return;
		}
	}

    public static void handleMenuOpen(PacketBuffer buffer) {
		try {
			byte menuType = buffer.getInput().readByte();
			String title = buffer.getInput().readUTF();
			// The title is read for every menu type. Type 0 offers the two fixed inventory
			// options, type 1 builds a list from the packet, and type 2 opens a screen by title.
			if (menuType == 0) {

				ObjectList menuEntries;
				(menuEntries = new ObjectList()).add(InventoryTab.firstOption);
				menuEntries.add(InventoryTab.secondOption);

				GameState.openScreen(title, menuEntries, true);
				return;
			} else if (menuType == 1) {
				ObjectList entries = new ObjectList();
				byte totalItems = buffer.getInput().readByte();
				for (int idx = 0; idx < totalItems; idx++) {
					byte kind = buffer.getInput().readByte();
					String itemName = buffer.getInput().readUTF();
					short artId = buffer.getInput().readShort();
					// Each entry's position in the packet becomes its id, so the first entry gets
					// id 0.
					Item itm = new Item(kind, (short) idx, artId, (short) 0, (byte) 0, (byte) 0);
					itm.baseName = itemName;
					entries.add(itm);
				}

				Options opts;
				(opts = new Options()).setup(title, entries, null, true);
				GameState.openScreen(opts);
				return;
			} else if (menuType == 2) {
				// The current screen is closed only when a different screen is active.
				if (GameState.activeScreen != GameState.currentScreen) {
					GameState.currentScreen.close();
				}
				GameState.openScreen(title);
				return;
			}
		} catch (Exception ex) {
			Exception err = ex;
			ex.printStackTrace();
			return;
		}
	}

    public static void handleUnitFlag(PacketBuffer buffer) {
		try {
			short id = buffer.getInput().readShort();
			Actor actor = Actor.findActor(id, (byte) 2);
			// The flag byte is read before the null check, so the whole packet is consumed even
			// when the actor is unknown.
			byte mirror = buffer.getInput().readByte();

			if (actor == null) {
				return;
			}

			actor.unitFlag = mirror;
			actor.refresh();
		} catch (Exception e) {
			return;
		}
	}

    public static void handleUnitValue(PacketBuffer buffer) {
		try {
			short actorId = buffer.getInput().readShort();
			// The lookup kind is the byte that follows the id, and it is read as the call's second
			// argument.
			Actor session = Actor.findActor(actorId, buffer.getInput().readByte());
			short sVal = buffer.getInput().readShort();

			if (session == null) {
				return;
			}

			session.displayValue = sVal;
			// The time stamp records when the value arrived.
			session.valueTime = GameState.timeStamp;
		} catch (Exception ex) {
			return;
		}
	}

    public static void handleUnitTimer(PacketBuffer buffer) {
		try {
			Actor session;
			// Arguments are read left to right, so the short id comes first and then the lookup
			// kind byte.
			if ((session = Actor.findActor(buffer.getInput().readShort(), buffer.getInput().readByte())) == null) {
				return;
			}

			byte timerType = buffer.getInput().readByte();
			short value = buffer.getInput().readShort();
			// Timer type 0 sets the stat value only on the player's own character. Type 6 applies
			// an effect to whichever actor was found.
			if (session.charId == GameScreen2.session.charId && timerType == 0) {
				session.statValue = value;
			}

			if (timerType == 6) {
				session.applyEffect(value);
			}
		} catch (Exception e) {
			return;
		}
	}

    public final void handleWindow(PacketBuffer buffer) {
		try {

			byte type = buffer.getInput().readByte();

			if (type == 2) {
				int tabPosition;
				// The tab screen is centered on half the canvas width and clamped at 0. For
				// example, halfWidth 120 and height 200 give 120 - 165 = -45, which becomes 0.
				if ((tabPosition = GameCanvas.halfWidth - (BaseScreen.height + 130) / 2) < 0) {
					tabPosition = 0;
				}
				GameState.activeScene = new TabScreen(tabPosition, (byte) 0);

				ObjectList tabsList = new ObjectList();
				// Panels are added in the order of codes 0, 1, 2, 5, 6 and 3, followed by the
				// inventory tab.
				tabsList.add(new InventoryPanel(Strings.firstTab, null, GameState.activeScene, (byte) 0));
				GameState.activeScene.setTabs(tabsList);

				tabsList.add(new InventoryPanel(Strings.secondTab, null, GameState.activeScene, (byte) 1));
				tabsList.add(new InventoryPanel(Strings.thirdTab, null, GameState.activeScene, (byte) 2));
				tabsList.add(new InventoryPanel(Strings.fourthTab, null, GameState.activeScene, (byte) 5));
				tabsList.add(new InventoryPanel(Strings.fifthTab, null, GameState.activeScene, (byte) 6));
				tabsList.add(new InventoryPanel(Strings.sixthTab, null, GameState.activeScene, (byte) 3));

				(GameState.inventoryTab = new InventoryTab(Strings.inventoryTitle, Hero.inventoryList, (byte) 5, tabPosition)).buildButtons();
				tabsList.add(GameState.inventoryTab);

				GameState.activeScene.activeIndex = 0;
				GameState.activeScene.enter(GameState.currentScreen);
				GameState.activeScene.selectTab();

				return;
			} else if (type == 3) {
				// Type 3 needs an open tab screen. Without one, it returns before reading the tab
				// data.
				if (GameState.activeScene == null) {
					return;
				}
				byte tabIndex = buffer.getInput().readByte();
				short tabSize = buffer.getInput().readShort();
				ObjectList tabList = new ObjectList();
				for (int idx = 0; idx < tabSize; idx++) {
					Item tab = readEntry(buffer);
					// Every entry is followed by an int value, an int position and a rarity byte.
					tab.value = buffer.getInput().readInt();
					tab.setPosition(buffer.getInput().readInt());
					tab.rarity = buffer.getInput().readByte();
					tabList.add(tab);
				}
				GameState.activeScene.updateTab(tabIndex, tabList);
				return;
			} else if (type == 8) {
				byte size = buffer.getInput().readByte();
				byte[] data = new byte[size];
				for (int i = 0; i < size; i++) {
					data[i] = 0;
				}
				ByteBlob blob;
				(blob = new ByteBlob()).setData(data, (byte) 1);
				GameState.openBlob(blob);
				return;
			} else if (type == 9) {
				if (GameState.activeScene == null) {
					return;
				}
				byte ptype = buffer.getInput().readByte();
				short pcount = buffer.getInput().readShort();
				ObjectList pitems = new ObjectList();
				for (int i = 0; i < pcount; i++) {
					byte kind = buffer.getInput().readByte();
					Item item = null;
					// Kind 3 is read by readEntry, and other kinds are read by readEntryOfKind,
					// which can return null.
					if (kind == 3) {
						item = readEntry(buffer);
					} else {
						item = readEntryOfKind(buffer, kind);
					}
					// For an entry that was not built, its value, position and rarity are still
					// read, so the next entry starts at the right place.
					if (item == null) {
						buffer.getInput().readInt();
						buffer.getInput().readInt();
						buffer.getInput().readByte();
						continue;
					}
					item.value = buffer.getInput().readInt();
					item.setPosition(buffer.getInput().readInt());
					item.rarity = buffer.getInput().readByte();
					pitems.add(item);
				}
				GameState.activeScene.updateTab(ptype, pitems);
				return;
			}
		} catch (Exception ex) {
			Exception err = ex;
			ex.printStackTrace();
			return;
		}
	}

    private static Item readEntryOfKind(PacketBuffer buffer, byte kind) {
		try {
			// All three shorts are read before the kind is checked, so every kind consumes the
			// same six bytes.
			short rid = buffer.getInput().readShort();
			short iconId = buffer.getInput().readShort();
			short stack = buffer.getInput().readShort();
			Item entry = null;

			// Only kinds 4 and 7 build an entry; any other kind returns null, and the caller then
			// reads past that entry's value, position and rarity and leaves it out.
			if (kind == 4) {
				// For kind 4, the definition is found by the icon id. When the definition's
				// reqLevel is set, the entry goes into the bag only if it is not compatible with
				// the definition's type. Otherwise the definition's description is attached.
				Item3 def = Item3.findById(iconId);
				entry = new Item(kind, def.iconId, iconId);
				entry.serverId = rid;
				entry.stack = stack;
				entry.baseName = def.baseName;
				entry.displayName = def.baseName;
				if (def.reqLevel) {
					if (!entry.isCompatible(def.type)) {
						Item3.bag.add(entry);
					}
				} else {
					entry.addDescription(def.description);
				}
			} else if (kind == 7) {
				// For kind 7, the template is looked up by the decimal text of the icon id.
				Item def2 = (ShopItem) Item.templates.get(new StringBuffer().append(iconId).toString());
				entry = new Item(kind, def2.iconId, iconId);
				entry.serverId = rid;
				entry.stack = stack;
				entry.baseName = def2.baseName;
				entry.displayName = def2.baseName;
				entry.addDescription(def2.description);
			}
			return entry;
		} catch (Exception err) {
			return null;
		}
	}

    public final void handleCommandEvent(PacketBuffer buffer) {
		try {

			byte action = buffer.getInput().readByte();
			if (action == 20) {

				try {
					PacketBuffer pbuffer = buffer;
					String title = pbuffer.getInput().readUTF();
					byte totalCount = pbuffer.getInput().readByte();
					// One extra slot holds the result item that is built after the loop.
					Item[] items = new Item[totalCount + 1];
					for (int i = 0; i < totalCount; i++) {
						short rid = pbuffer.getInput().readShort();
						short stack = pbuffer.getInput().readShort();
						byte kind = pbuffer.getInput().readByte();
						short iconId = pbuffer.getInput().readShort();
						Item item = new Item(kind, iconId, rid);
						item.maxStack = stack;
						items[i] = item;

						Item item2;
						// When the hero already holds a matching item, its stack is shown in place
						// of zero.
						if ((item2 = Item.findByKindAndId(kind, rid, Hero.inventoryList)) != null) {
							item.stack = item2.stack;
						}
					}

					// The eight trailing fields are read in this fixed order. The last slot is
					// built from preKind, postCount and postId with nextCount as its stack, and
					// postKind goes to ActionPanel.setup.
					int preGold = pbuffer.getInput().readInt();
					short preId = pbuffer.getInput().readShort();
					int postGold = pbuffer.getInput().readInt();
					short postId = pbuffer.getInput().readShort();
					short nextCount = pbuffer.getInput().readShort();
					byte preKind = pbuffer.getInput().readByte();
					short postCount = pbuffer.getInput().readShort();
					byte postKind = pbuffer.getInput().readByte();
					Item item = new Item(preKind, postCount, postId);
					item.stack = nextCount;
					items[items.length - 1] = item;

					ActionPanel.current = new ActionPanel((byte) 20, totalCount);
					ActionPanel.setup(postKind, preGold, preId, postGold);
					ActionPanel.current.setItems(items);
					ActionPanel.current.title = title;
					ActionPanel.current.enter(GameState.currentScreen);

				} catch (Exception ex) {
					Exception err = ex;
					ex.printStackTrace();
				}
				return;
			} else if (action == 21) {
				byte state = buffer.getInput().readByte();
				String msg = buffer.getInput().readUTF();
				// Action 21 expects an action panel to be open already. State 1 stays 1, and any
				// other value becomes 2.
				ActionPanel.current.message = msg;
				if (state == 1) {
					ActionPanel.current.state = 1;
				} else {
					ActionPanel.current.state = 2;
				}
				return;
			} else if (action == 13) {

				(ItemActionPanel.instance = new ItemActionPanel((byte) 8, -1)).enter(GameState.currentScreen);
				return;
			} else if (action == 14) {
				byte slotId = buffer.getInput().readByte();
				short rid = buffer.getInput().readShort();
				byte kind = buffer.getInput().readByte();
				short stack = buffer.getInput().readShort();
				Item item;
				// When the hero holds no matching item, the slot is left unchanged. Kinds other
				// than 3 use slot type 5.
				if ((item = Item.findByKindAndId(kind, rid, Hero.inventoryList)) != null) {

					byte type = item.slot;
					if (kind != 3) {
						type = 5;
					}
					Item item2 = new Item(kind, item.typeId, item.iconId, stack, type, item.plusLevel);

					// An out-of-range slot id throws, and the outer catch handles it.
					ActionPanel.slots[slotId] = item2;
				}

				return;
			} else if (action == 15) {

				// Clears every slot in the shared action panel array.
				for (int i = 0; i < ActionPanel.slots.length; i++) {
					ActionPanel.slots[i] = null;

				}
				return;
			} else if (action == 16) {
				String sid;
				GameState.openScreen(sid = buffer.getInput().readUTF());
				return;
			} else if (action == 17) {
				byte state = buffer.getInput().readByte();
				String msg = buffer.getInput().readUTF();
				// State 1 stays 1, and any other value becomes 3.
				ItemActionPanel.instance.message = msg;
				if (state == 1) {
					ItemActionPanel.instance.state = 1;
				} else {
					ItemActionPanel.instance.state = 3;
				}
				return;
			} else if (action == 19) {
				byte p = buffer.getInput().readByte();
				ItemActionPanel.instance.percent = p;
				return;
			} else if (action == 8) {
				(SkillUpgradeScreen.instance = new SkillUpgradeScreen()).resetSlots();
				SkillUpgradeScreen.instance.enter(GameState.currentScreen);
				return;
			} else if (action == 9) {
				byte slotId = buffer.getInput().readByte();
				short rid = buffer.getInput().readShort();
				byte kind = buffer.getInput().readByte();
				short stack = buffer.getInput().readShort();

				// Kind 104 is looked up in the item catalog instead of the inventory and always
				// uses slot type 0.
				if (kind == 104) {

					Item item3 = ItemCatalog.findById(rid);
					Item item4 = new Item(kind, item3.typeId, item3.iconId, stack, (byte) 0, item3.plusLevel);
					ActionPanel.slots[slotId] = item4;
					return;
				}
				Item item;
				if ((item = Item.findByKindAndId(kind, rid, Hero.inventoryList)) != null) {

					byte type = item.slot;
					if (kind != 3) {
						type = 5;
					}
					Item item2 = new Item(kind, item.typeId, item.iconId, stack, type, item.plusLevel);

					ActionPanel.slots[slotId] = item2;
				}

				return;
			} else if (action == 10) {

				// Clears every action panel slot, as action 15 does.
				for (int i = 0; i < ActionPanel.slots.length; i++) {
					ActionPanel.slots[i] = null;

				}
				return;
			} else if (action == 11) {
				String sid;
				GameState.openScreen(sid = buffer.getInput().readUTF());
				return;
			} else if (action == 12) {
				byte state = buffer.getInput().readByte();
				String msg = buffer.getInput().readUTF();
				// State 1 stays 1, and any other value becomes 3.
				SkillUpgradeScreen.instance.message = msg;
				if (state == 1) {
					SkillUpgradeScreen.instance.state = 1;
				} else {
					SkillUpgradeScreen.instance.state = 3;
				}
				return;
			}
		} catch (Exception ex) {
			Exception err = ex;
			ex.printStackTrace();
			return;
		}
	}

    public static void handleChatCommand(PacketBuffer buffer) {
		try {
			byte commandMode = buffer.getInput().readByte();
			(new StringBuffer(" cmdEvent action = ")).append(commandMode).toString();
			if (commandMode == 2) {

				// Mode 2 creates and initializes the voice data only the first time, then loads a
				// byte array prefixed by its length.
				if (GameState.voice == null) {
					(GameState.voice = new VoiceData()).init();
				}
				byte length = buffer.getInput().readByte();
				byte[] data = new byte[length];
				for (int i = 0; i < data.length; i++) {
					data[i] = buffer.getInput().readByte();
				}
				GameState.voice.setData(data);

				return;
			} else if (commandMode == 3) {

				// Mode 3 initializes the voice data again on every call, whether it is new or not,
				// and then shows it.
				if (GameState.voice == null) {
					GameState.voice = new VoiceData();
				}
				GameState.voice.init();
				GameState.show(GameState.voice);
				return;
			} else if (commandMode == 1) {

				GameState.closeAll();
				return;
			}
		} catch (Exception ex) {
			return;
		}
	}

    public static void handleGridUpdate(PacketBuffer buffer) {
		try {
			// The grid id is used only when a new grid is created. An existing grid keeps its own
			// id.
			byte gridId = buffer.getInput().readByte();

			byte mode = buffer.getInput().readByte();
			if (mode == 2) {
				// Mode 2 reads one short and one byte per region into two parallel arrays.
				if (GameState.gridData == null) {
					(GameState.gridData = new GridData(gridId)).setTiles((short[][]) null);
				}
				byte regionCount = buffer.getInput().readByte();
				short[] layer1 = new short[regionCount];
				byte[] layer2 = new byte[regionCount];
				for (int i = 0; i < regionCount; i++) {
					layer1[i] = buffer.getInput().readShort();
					layer2[i] = buffer.getInput().readByte();
				}
				GameState.gridData.setTiles(layer1, layer2);
				return;
			} else if (mode == 3) {

				if (GameState.gridData == null) {
					GameState.gridData = new GridData(gridId);
				}

				short rowCount = buffer.getInput().readShort();

				// Each row carries its own column count, so rows can differ in length. For
				// example, two rows with counts 3 and 1 read 2 + 4 shorts in all.
				short[][] tileData = new short[rowCount][];
				for (int i = 0; i < rowCount; i++) {
					short colCount = buffer.getInput().readShort();
					tileData[i] = new short[colCount];
					for (int j = 0; j < colCount; j++) {
						tileData[i][j] = buffer.getInput().readShort();
					}
				}
				GameState.gridData.setTiles(tileData);
				GameState.show(GameState.gridData);
				return;
			} else if (mode == 1) {

				// Mode 1 closes all open screens and reads nothing more.
				GameState.closeAll();
				return;
			}
		} catch (Exception ex) {
			return;
		}
	}
}
