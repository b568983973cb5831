/*
 * Decodes three kinds of server packets from a ByteStream's input and turns them into client state
 * and screen events. handleActionPacket reads a fixed header, looks up the Enemy it names and
 * dispatches on a type byte, mostly to GameScreen.triggerEvent. loadObjectDefs builds Monster
 * definitions from a counted list. handleItemList parses entries whose layout depends on a list
 * type, adds status lines to each, then rebuilds GameState.tabScreen around them. Fields must be
 * read in exactly the wire order, and each method catches every exception and prints it, so a bad
 * packet stops its own parsing and nothing else.
 */
package game11;

public final class PacketHandler extends BaseHandler {
	public ByteStream stream = null;

	/**
	 * Reads a 6-byte header, then, for some types, extra fields; the type byte chooses the event
	 * code and which values are passed as the event's frame and team arguments.
	 */
	public final void handleActionPacket(ByteStream cb1) {
		try {
			byte typeId = cb1.getInput().readByte();
			short id1 = cb1.getInput().readShort();
			byte actionId = cb1.getInput().readByte();
			short time = cb1.getInput().readShort();
			// The short id is widened to int; the lookup needs both the id and the action byte to
			// match.
			Enemy enemy = Enemy.findEnemy((int)id1, actionId);
			// A missing or inactive object ends handling, except for types 16 to 18, which work on
			// GameScreen.players and never touch this object.
			if (enemy == null || enemy.isInactive()) {
				if (typeId < 16 || typeId > 18) {
					return;
				}
			}
			
			switch (typeId) {
				case 0:
					// Extra work happens only when the object found is GameScreen.world itself.
					// Round state 13 takes priority over map 0x14.
					if (enemy == GameScreen.world) {
						if (GameScreen.roundState == 13) {
							GameScreen.queueCommand(13, 0);
						} else if (GameScreen.world.mapId == 0x14) {
							GameScreen.queueCommand(19, 0);
						}
						
						// Marks active info entries with kind 4 on type-3 inventory items whose
						// weight equals the current map id.
						for (int i = 0; i < Player.inventory.size(); ++i) {
							GameItem item = (GameItem)Player.inventory.get(i);
							if (item.itemType == 3 && item.weight == GameScreen.world.mapId) {
								for (int j = 0; j < item.infoList.size(); ++j) {
									TextTag entry = (TextTag)item.infoList.get(j);
									if (entry.flagValue == TextTag.FLAG_ACTIVE) {
										entry.kind = 4;
									}
								}
							}
						}
					}
					
					// Event 28 fires for every type 0 packet, whether or not the world branch
					// above ran.
					GameScreen.triggerEvent((short)28, 0, enemy.posX, enemy.posY, 
										enemy.frameIndex, enemy.team, (byte)enemy.facing, enemy);
					break;
				case 1:
					if (enemy == GameScreen.world && (GameState.currentScreen == GameState.lobbyScreen 
							|| GameState.currentScreen == GameState.tabScreen)) {
						GameState.baseScreen.enter();
					}
					enemy.applyEffect((byte)3, (short)165, (short)0);
					break;
				
				// The position of default inside the switch does not matter: unknown types just
				// break and do nothing.
				default:
					break;
				case 2: { // teleport/displace
					// Grid coordinates are scaled by 24 into pixels, e.g. 10 becomes 240. Above
					// 1365 the product passes 32767 and wraps in the short cast.
					short x = (short)(cb1.getInput().readShort() * 24);
					short y = (short)(cb1.getInput().readShort() * 24);
					enemy.posX = x;
					enemy.posY = y;
					enemy.applyEffect((byte)3, (short)0x11, time);
					break; }
				
				case 3:
					if (enemy != null) GameScreen.triggerEvent((short)46, 0, enemy.posX, enemy.posY, 
														enemy.frameIndex, enemy.team, (byte)enemy.facing, enemy);
					break;
				
				case 4: {
					// Types 4 and 5 take their frame and loop mode from the packet, not from the
					// object, and also pass the header time.
					short frameIndex = cb1.getInput().readShort();
					byte loopMode = cb1.getInput().readByte();
					GameScreen.triggerEvent((short)96, 0, enemy.posX, enemy.posY, 
							frameIndex, loopMode, (byte)enemy.facing, enemy, time);
					break; }
					
				case 5: {
					short frameIndex = cb1.getInput().readShort();
					byte loopMode = cb1.getInput().readByte();
					GameScreen.triggerEvent((short)97, 0, enemy.posX, enemy.posY, 
							frameIndex, loopMode, (byte)enemy.facing, enemy, time);
					break; }
					
				case 6: {
					// A second id and action pair names a target; the event is placed at the
					// target but owned by the first object. clearTarget runs whether or not the
					// target was found.
					short id2 = cb1.getInput().readShort();
					byte actionId2 = cb1.getInput().readByte();
					Enemy target = Enemy.findEnemy((int)id2, actionId2);
					if (target != null) {
						GameScreen.triggerEvent((short)101, 0, target.posX, target.posY, 
							target.frameIndex, target.team, (byte)0, enemy);
					}
					enemy.clearTarget();
					break; }
					
				case 7:
					GameScreen.triggerEvent((short)101, 0, enemy.posX, enemy.posY, 
							enemy.frameIndex, enemy.team, (byte)0, enemy);
					break;
					
				case 8:
					// Types 8 and 9 pass one extra packet byte as the event's second argument.
					GameScreen.triggerEvent((short)104, cb1.getInput().readByte(), enemy.posX, 
							enemy.posY, enemy.frameIndex, enemy.team, (byte)0, enemy);
					break;
					
				case 9:
					GameScreen.triggerEvent((short)105, cb1.getInput().readByte(), enemy.posX, 
							enemy.posY, enemy.frameIndex, enemy.team, (byte)0, enemy);
					break;
					
				case 10:
					GameScreen.triggerEvent((short)106, 0, enemy.posX, enemy.posY, 
							enemy.frameIndex, enemy.team, (byte)0, enemy);
					break;
					
				case 11:
					GameScreen.triggerEvent((short)115, 0, enemy.posX, enemy.posY, 0, (byte)0, enemy);
					break;
					
				case 12: {
					// Seven item ids map to skin indexes 0 to 6, e.g. 193 gives 3. Any other id
					// keeps the default 0.
					short flags = cb1.getInput().readShort();
					byte count = cb1.getInput().readByte();
					short itemId = cb1.getInput().readShort();
					int skinIndex = 0;
					if (itemId == 180) skinIndex = 0;
					else if (itemId == 181) skinIndex = 1;
					else if (itemId == 182) skinIndex = 2;
					else if (itemId == 193) skinIndex = 3;
					else if (itemId == 233) skinIndex = 4;
					else if (itemId == 234) skinIndex = 5;
					else if (itemId == 235) skinIndex = 6;
					GameScreen.triggerEvent((short)127, skinIndex, enemy.posX, enemy.posY, 
							flags, count, (byte)0, enemy);
					break; }
					
				case 13: {
					short flags = cb1.getInput().readShort();
					byte count = cb1.getInput().readByte();
					short itemId = cb1.getInput().readShort();
					// Same mapping as type 12 but offset by 10, e.g. 193 gives 13; unknown ids
					// give 10.
					int skinIndex = 10;
					if (itemId == 180) skinIndex = 10;
					else if (itemId == 181) skinIndex = 11;
					else if (itemId == 182) skinIndex = 12;
					else if (itemId == 193) skinIndex = 13;
					else if (itemId == 233) skinIndex = 14;
					else if (itemId == 234) skinIndex = 15;
					else if (itemId == 235) skinIndex = 16;
					GameScreen.triggerEvent((short)127, skinIndex, enemy.posX, enemy.posY, 
							flags, count, (byte)0, enemy);
					break; }
				
				case 14:
					// Types 14 and 15 pass the header id and action where other types pass frame
					// and team.
					GameScreen.triggerEvent((short)130, 0, enemy.posX, enemy.posY, id1, actionId, (byte)0, enemy, time);
					break;
					
				case 15:
					GameScreen.triggerEvent((short)131, 0, enemy.posX, enemy.posY, id1, actionId, (byte)0, enemy, time);
					break;
					
				case 16: {
					// Every team-0 player whose target is absent or is not heroId gets effect 1
					// and event 0x95.
					short heroId = cb1.getInput().readShort();
					for (int i = 0; i < GameScreen.players.size(); ++i) {
						Enemy bot = (Enemy)GameScreen.players.get(i);
						if (bot.team == 0 && (bot.target == null || heroId != bot.target.id)) {
							bot.applyEffect((short)1, time);
							GameScreen.triggerEvent((short)0x95, 0, bot.posX, bot.posY, 
									bot.frameIndex, bot.team, (byte)0, bot, time);
						}
					}
					break; }
				case 17: {
					short heroId = cb1.getInput().readShort();
					// Same selection as type 16; the second event gets a tenth of the time, e.g.
					// 250 becomes 25 by integer division.
					for (int i = 0; i < GameScreen.players.size(); ++i) {
						Enemy bot = (Enemy)GameScreen.players.get(i);
						if (bot.team == 0 && (bot.target == null || bot.target.id != heroId)) {
							GameScreen.triggerEvent((short)0x97, 0, bot.posX, bot.posY, 
									bot.frameIndex, bot.team, (byte)0, bot, time);
							GameScreen.triggerEvent((short)0x96, 0, bot.posX, bot.posY, 
									bot.frameIndex, bot.team, (byte)0, bot, time / 10);
						}
					}
					break; }
				case 18: {
					short heroId = cb1.getInput().readShort();
					// The reverse selection: only team-0 players currently targeting heroId get
					// event 0x97 with argument 1 and effect 11.
					for (int i = 0; i < GameScreen.players.size(); ++i) {
						Enemy bot = (Enemy)GameScreen.players.get(i);
						if (bot.team == 0 && bot.target != null && bot.target.id == heroId) {
							GameScreen.triggerEvent((short)0x97, 1, bot.posX, bot.posY, 
									bot.frameIndex, bot.team, (byte)0, bot, time);
							bot.applyEffect((short)11, time);
						}
					}
					break; }
					
				case 19:
					// Event 80 is raised at half the object's height above its base, e.g. posY 200
					// and heightPx 52 give 174.
					GameScreen.triggerEvent((short)80, 0, enemy.posX, enemy.posY - (enemy.heightPx / 2), (byte)0, null);
					GameScreen.triggerEvent((short)0x98, 0, enemy.posX, enemy.posY, 
							id1, actionId, (byte)0, enemy, time / 10);
					break;
	
				case 20:
					// Types 20 and 23 first return from the lobby or tab screen to the base
					// screen.
					if (GameState.currentScreen == GameState.lobbyScreen 
							|| GameState.currentScreen == GameState.tabScreen) {
						GameState.baseScreen.enter();
					}
					GameScreen.triggerEvent((short)0x99, 0, enemy.posX, enemy.posY, 
								enemy.frameIndex, enemy.team, (byte)0, enemy);
					break;
					
				case 21:
					GameScreen.triggerEvent((short)0x9c, 0, enemy.posX, enemy.posY, 
							enemy.frameIndex, enemy.team, (byte)0, enemy, time);
					break;
					
				case 22:
					GameScreen.triggerEvent((short)0x9f, 0, enemy.posX, enemy.posY, 
							enemy.frameIndex, enemy.team, (byte)enemy.facing, enemy);
					break;
					
				case 23:
					if (GameState.currentScreen == GameState.lobbyScreen 
							|| GameState.currentScreen == GameState.tabScreen) {
						GameState.baseScreen.enter();
					}
					GameScreen.triggerEvent((short)0x9e, 0, enemy.posX, enemy.posY, 
							enemy.frameIndex, enemy.team, (byte)0, enemy);
					break;
					
				case 24:
					// The event is raised 2 pixels above the object's position.
					GameScreen.triggerEvent((short)0xa2, 0, enemy.posX, enemy.posY - 2, 
							enemy.frameIndex, enemy.team, (byte)0, enemy);
					break;
			}
		} catch (Exception e) {
			// A short read or any failure in a handler lands here. The rest of that packet is
			// dropped.
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs removeDeadPlayers before parsing. The count is a signed byte, so a value above 127
	 * reads as negative and the loop does not run.
	 */
	public static void loadObjectDefs(ByteStream cb1) {
		GameScreen.removeDeadPlayers();
		try {
			byte count = cb1.getInput().readByte();
			boolean cacheDone = false;
			for (int i = 0; i < count; ++i) {
				// Each record starts with an id, three UTF strings, hp and mp shorts, then five
				// bytes. The last byte decides which tail follows.
				short objectId = cb1.getInput().readShort();
				String name = cb1.getInput().readUTF();
				String tag = cb1.getInput().readUTF();
				String description = cb1.getInput().readUTF();
				short hp = cb1.getInput().readShort();
				short mp = cb1.getInput().readShort();
				byte maxDirs = cb1.getInput().readByte();
				byte spawnMode = cb1.getInput().readByte();
				byte spawnX = cb1.getInput().readByte();
				byte spawnY = cb1.getInput().readByte();
				byte spriteCount = cb1.getInput().readByte();
				Monster object = 
						new Monster(name, tag, objectId, hp, mp, spawnX, spawnY, spriteCount);
				object.kind = maxDirs;
				object.label = description;
				object.spawnMode = spawnMode;
				// A nonzero sprite count is followed by two sprite ids, a map length, and per slot
				// a flag byte. Only flag 1 is followed by a short.
				if (spriteCount != 0) {
					short baseSpriteId = cb1.getInput().readShort();
					short displayId = cb1.getInput().readShort();
					object.setSpriteId(baseSpriteId);
					object.setSpriteSet(displayId);
					// Default box is 26 by 52 pixels; layout 4 widens it to 100.
					object.heightPx = 52;
					object.widthPx = 26;
					if (Format.layout == 4) object.widthPx = 100;
					
					byte spriteCountMore = cb1.getInput().readByte();
					short[] spriteMap = new short[spriteCountMore];
					// Slots whose flag is not 1 stay -1, e.g. flags 1,0,1 give [a,-1,b]. A
					// negative length throws here and is caught below.
					for (int j = 0; j < spriteMap.length; ++j) spriteMap[j] = -1;
					for (int j = 0; j < spriteCountMore; ++j) {
						byte temp = cb1.getInput().readByte();
						if (temp == 1) spriteMap[j] = cb1.getInput().readShort(); 
					}
					object.setAttackFrames(spriteMap);
				} else {
					// With no sprites the tail is just an action index and a reliability byte.
					byte actionIndex = cb1.getInput().readByte();
					byte reliability = cb1.getInput().readByte();
					object.setAction(actionIndex, reliability);
				}
				object.active = false;
				object.visible = true;
				GameScreen.removeObject(object);
				object.init();
				// Only the first definition with kind 98 in a packet flushes NetSender; cacheDone
				// blocks later flushes for the same packet.
				if (maxDirs == 98 && !cacheDone) {
					NetSender.instance().flush();
					cacheDone = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The header is a command byte, a title, a list type and a short count. Unknown list types
	 * leave the list empty but still build the screens.
	 */
	public final void handleItemList(ByteStream cb1) {
		try {
			byte onlyOneCommand = cb1.getInput().readByte();
			String title = cb1.getInput().readUTF();
			byte listType = cb1.getInput().readByte();
			short count = cb1.getInput().readShort();
			
			GameItem item;
			ObjectList items = new ObjectList();
			if (listType == 4 || listType == 8) {
				for (int i = 0; i < count; ++i) {
					// For most list types a positive rank adds a gain line, or else a positive
					// rowSpan adds a loss line, each at style 5, e.g. rank 5 gives prefix, 5 and
					// the gain suffix joined by spaces.
					item = readSpriteEntry(cb1, true, listType);
					if (item != null) {
						if (item.rank > 0) {
							item.insertLine(Strings.prefix + " " + item.rank + " "
									+ Strings.suffixGain, (byte)5);
						} else if (item.rowSpan > 0) {
							item.insertLine(Strings.prefix + " " + item.rowSpan + " "
									+ Strings.suffixLoss, (byte)5);
						}
						items.add(item);
					}
				}
			} else if (listType == 3) {
				for (int i = 0; i < count; ++i) {
					item = readComplexObject(cb1);
					// In list type 3 each entry is followed by a talent byte and an int amount.
					// Talent 0 means gain and any other value means loss.
					byte talentType = cb1.getInput().readByte();
					int amount = cb1.getInput().readInt();
					if (item != null) {
						item.rank = amount;
						item.insertLine(Strings.prefix + " " + 
								item.rank + " " + (talentType == 0 ? Strings.suffixGain : Strings.suffixLoss), (byte)5);
						items.add(item);
					}
				}
			} else if (listType == 7) {
				for (int i = 0; i < count; ++i) {
					item = readSpawnEntry(cb1, true);
					if (item != null) {
						if (item.rank > 0) {
							item.insertLine(Strings.prefix + " " + item.rank + " "
									+ Strings.suffixGain, (byte)5);
						} else {
							// Unlike other types, list 7 writes a loss line whenever rank is not
							// positive, even when rowSpan is 0.
							item.insertLine(Strings.prefix + " " + item.rowSpan + " "
									+ Strings.suffixLoss, (byte)5);
						}
						items.add(item);
					}
				}
			} else if (listType == 102) {
				for (int i = 0; i < count; ++i) {
					item = readItemDef(cb1);
					// In list 102 an int rank and a short rowSpan follow each definition.
					item.rank = cb1.getInput().readInt();
					item.rowSpan = cb1.getInput().readShort();
					if (item != null) {
						if (item.rank > 0) {
							item.insertLine(Strings.prefix + " " + item.rank + " "
									+ Strings.suffixGain, (byte)5);
						} else if (item.rowSpan > 0) {
							item.insertLine(Strings.prefix + " " + item.rowSpan + " "
									+ Strings.suffixLoss, (byte)5);
						} else {
							boolean equipped = false;
							if (GameScreen.world.equipIds != null) {
								for (int j = 0; j < GameScreen.world.equipIds.length; ++j) {
									// An item counts as equipped when its upgrade value is a slot
									// index and its bonus equals the world's equip id in that
									// slot.
									if (j == item.upgrade && item.bonus == GameScreen.world.equipIds[j]) {
										item.insertLine(Strings.tagReady, (byte)4);
										item.iconRow = 1;
										equipped = true;
									}
								}
							}
							if (!equipped) {
								item.insertLine(Strings.tagNoUse, (byte)1);
								item.iconRow = 1;
							}
						}
						items.add(item);
					}
				}
				// List 102 ends with a refresh request after all entries are read.
				NetSender.instance().refreshRequest();
			} else if (listType == 103 || listType == 108) {
				for (int i = 0; i < count; ++i) {
					// List 103 compares against the world's default weapon, list 108 against its
					// current weaponId.
					short equippedId = GameScreen.world.defaultWeaponId;
					if (listType == 108) equippedId = ((Enemy)GameScreen.world).weaponId;
					item = readNpcDef(cb1, listType);
					// Item id 0x304 is flagged as info and gets the new tag.
					if (item.itemId == 0x304) {
						item.isInfo = true;
						item.addWrapped(Strings.tagNew);
					}
					item.rank = cb1.getInput().readInt();
					item.rowSpan = cb1.getInput().readShort();
					if (item != null) {
						if (item.rank > 0) {
							item.insertLine(Strings.prefix + " " + item.rank + " "
									+ Strings.suffixGain, (byte)5);
						} else if (item.rowSpan > 0) {
							item.insertLine(Strings.prefix + " " + item.rowSpan + " "
									+ Strings.suffixLoss, (byte)5);
						} else {
							if (item.itemId == equippedId) {
								item.insertLine(Strings.tagReady, (byte)4);
								item.iconRow = 4;
							} else {
								item.insertLine(Strings.tagNoUse, (byte)1);
								item.iconRow = 1;
							}
						}
						items.add(item);
					}
				}
			} else if (listType == 105) {
				for (int i = 0; i < count; ++i) {
					item = readSkillDef(cb1);
					item.rank = cb1.getInput().readInt();
					item.rowSpan = cb1.getInput().readShort();
					if (item != null) {
						if (item.rank > 0) {
							item.insertLine(Strings.prefix + " " + item.rank + " "
									+ Strings.suffixGain, (byte)5);
						} else if (item.rowSpan > 0) {
							item.insertLine(Strings.prefix + " " + item.rowSpan + " "
									+ Strings.suffixLoss, (byte)5);
						} else {
							// With no gain or loss, rank -2 means sealed and -1 means locked.
							// Otherwise an item is shown ready only if its level is
							// Player.selectedIndex and the command is not 114.
							if (item.rank == -2) {
								item.insertLine(Strings.tagSealed, (byte)5);
							} else if (item.rank == -1){
								item.insertLine(Strings.tagLocked, (byte)6);
								item.iconRow = 6;
							} else {
								if (item.level == Player.selectedIndex && onlyOneCommand != 114) {
									item.insertLine(Strings.tagReady, (byte)4);
									item.iconRow = 4;
								} else {
									item.insertLine(Strings.tagNoUse, (byte)1);
									item.iconRow = 1;
								}
							}
						}
						items.add(item);
					}
				}
			} else if (listType == 107) {
				for (int i = 0; i < count; ++i) {
					short slotFrame = cb1.getInput().readShort();
					short amount = cb1.getInput().readShort();
					String category = cb1.getInput().readUTF();
					String tag = cb1.getInput().readUTF();
					short useRank = cb1.getInput().readShort();
					// List 107 entries carry their fields inline. The status lines come from
					// whatever rank and rowSpan the PotionTable constructor sets.
					item = new PotionTable(slotFrame, amount, category, tag, useRank);
					if (item.rank > 0) {
						item.insertLine(Strings.prefix + " " + item.rank + " "
								+ Strings.suffixGain, (byte)5);
					} else if (item.rowSpan > 0) {
						item.insertLine(Strings.prefix + " " + item.rowSpan + " "
								+ Strings.suffixLoss, (byte)5);
					}
					items.add(item);
				}
			} else if (listType == 11) {
				for (int i = 0; i < count; ++i) {
					// List 11 entries are built inline as plain info items, with no status line.
					item = new GameItem();
					item.level = cb1.getInput().readShort();
					item.itemType = cb1.getInput().readByte();
					item.displayName = cb1.getInput().readUTF();
					item.itemId = cb1.getInput().readShort();
					String info = cb1.getInput().readUTF();
					item.isInfo = true;
					item.addWrapped(info);
					items.add(item);
				}
			}

			ActionMenu menu = null;
			// A new TabScreen replaces the previous one each time a list arrives.
			GameState.tabScreen = new TabScreen(Anchor.rootPanel, (byte)0);
			ObjectList tabs = new ObjectList();
			// Command 110 puts a sell tab over the clan inventory first. Otherwise the main screen
			// goes first, except for list 107, which has no leading tab.
			if (onlyOneCommand == 110) {
				GameState.tabScreen.highlighted = true;
				GameState.sellScreen = new SellInventoryScreen(Strings.titleSell, 
						Player.clanInventory, (byte)4, Anchor.rootPanel);
				GameState.sellScreen.createButtons();
				tabs.add(GameState.sellScreen);
			} else {
				if (listType != 107) {
					tabs.add(GameState.mainScreen);
				} else {
					GameState.tabScreen.highlighted = true;
				}
			}
			
			if (onlyOneCommand == 99) {
				GameState.mainScreen.setModeFlag((byte)2);
				// Command 99 shows a PlayerMenu over the chest items instead of an ActionMenu. The
				// buttons register on that menu, and most are kept in PlayerMenu's static fields.
				PlayerMenu inventoryScreen = new PlayerMenu(title, Player.chestItems, Anchor.rootPanel);
				new Button(Strings.labelMenu, 2, inventoryScreen);
				PlayerMenu.cmdOk = new Button(Strings.labelConfirm, 4, inventoryScreen);
				PlayerMenu.cmdSend = new Button(Strings.labelConfirm, 11, inventoryScreen);
				PlayerMenu.cmdCopy = new Button(Strings.labelCopy, 7, inventoryScreen);
				PlayerMenu.cmdClose = new Button(Strings.labelClose, 9, inventoryScreen);
				inventoryScreen.topEntry = new Button(Strings.labelSend, 10, inventoryScreen);
				PlayerMenu.cmdDelete = new Button(Strings.labelDelete, 13, inventoryScreen);
				
				tabs.add(inventoryScreen);
			} else {
				GameState.mainScreen.setModeFlag((byte)1);
				menu = new ActionMenu(title, items, onlyOneCommand, Anchor.rootPanel);
				tabs.add(menu);
			}
			
			GameState.tabScreen.setTabs(tabs);
			// Index 1 picks the tab after the leading one. For list 107, without command 110, the
			// menu is the only tab, so 0 selects it.
			if (listType != 107) {
				GameState.tabScreen.selectedIndex = 1;
			} else {
				GameState.tabScreen.selectedIndex = 0;
			}
			// The screen is entered from the base screen before its mode is set and the tab is
			// selected.
			GameState.tabScreen.enterFrom(GameState.baseScreen);
			if (onlyOneCommand == 99) {
				GameState.tabScreen.mode = 0;
			} else {
				GameState.tabScreen.mode = 1;
			}
			GameState.tabScreen.selectTab();
			
			// Only command 101 rebuilds the ActionMenu's items. Since 101 is not 99, menu is
			// always set in that case.
			if (!(onlyOneCommand != 101 || menu == null)) {
				menu.rebuildItems();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
