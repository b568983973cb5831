/*
 * Decodes server packets and applies them to shared static game state. Handlers read fields in a
 * fixed order from the packet's DataInput, so the order of the reads is the wire format; one read
 * out of place misaligns every later field. Entity handlers find existing Enemy objects through
 * Enemy.findEnemy and update them in place. handleDataPacket3 dispatches on a leading index byte
 * to loaders that fill Config, GameItem, PotionData and other tables, and several also pass the
 * raw bytes to Logger.save. Nearly every handler catches all exceptions, so a truncated packet
 * leaves state partly applied instead of failing the caller.
 */
package game.ui;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Handles incoming server messages.
 */
public final class PacketHandler extends BasePacketHandler {

	// Frame ids, grouped in rows of three
	private short[][] animationIds = new short[][]{
		{180, 181, 182},
		{183, 184, 185},
		{186, 187, 188},
		{189, 190, 191},
		{192, 193, 194}
	};

	public PacketBuffer currentPacket = null;
	public static byte mode = 0;

	/**
	 * Running counter that loadNpcList resets to 0 and gives to each parsed item as attackBonus,
	 * so items get 0, 1, 2… in arrival order, before sorting.
	 */
	private static short mapId;
	public static Bitmap[] sprites;
	public static int counter = 0;
	public static byte statusCode = 0;


	/**
	 * Reads a type byte, a stream id, then treats every remaining byte as image data. The bitmap
	 * is decoded for any type but stored only for type 7, under the id's decimal string, so id 42
	 * becomes key "42".
	 */
	public final void handleMessage(final PacketBuffer msg) {
		try {
			byte type = msg.getDataInput().readByte();
			short streamId = msg.getDataInput().readShort();
			byte data[] = new byte[msg.getDataInput().available()];
			msg.getDataInput().read(data);
			// The logger gets the raw payload before decoding, so a payload that later fails in
			// Bitmap.fromBytes is still logged.
			if (TileTable.isLogging()) {
				Network.logger.add(new Message(streamId, data));
			}
			Bitmap bitmap = Bitmap.fromBytes(data);
			switch (type) {
				case 7:
					TileTable.imageCache.put(streamId + "", new ImageHolder(bitmap));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When no entity matches the id and type, the rest of the body is left unread. Otherwise a
	 * fixed block is read, then a block chosen by kind: kinds 2 and 3 carry target data, and other
	 * kinds carry flags, optional text and an optional extra byte. Three optional trailing shorts
	 * follow.
	 */
	public final void handleEntityUpdate(PacketBuffer msg) {
		try {

			short streamId = msg.getDataInput().readShort();
			byte type = msg.getDataInput().readByte();
			Enemy p = Enemy.findEnemy(streamId, type);
			if (p != null) {
				byte classId = msg.getDataInput().readByte();
				p.variant = msg.getDataInput().readByte();
				p.facing = msg.getDataInput().readByte();
				// This local, not the static field of the same name, is what setMode receives at
				// the end.
				byte mode = msg.getDataInput().readByte();
				p.team = msg.getDataInput().readByte();
				p.name = msg.getDataInput().readUTF();
				// kind is set here, before the checks below that depend on it.
				p.kind = classId;
				p.speed = msg.getDataInput().readShort();
				p.exp = msg.getDataInput().readInt();
				p.hp = msg.getDataInput().readInt();
				p.rank = msg.getDataInput().readShort();
				p.gold = msg.getDataInput().readInt();
				p.dir = msg.getDataInput().readByte();
				if (p.kind == 1) {
					p.animState = 4;
				}
				// A zero or negative hp clears the target and marks the entity dead; otherwise
				// stage goes back to 0.
				if (p.hp <= 0) {
					p.setTarget((Enemy) null);
					p.dead = true;
				} else {
					p.stage = 0;
				}
				if (p.kind == 2 || p.kind == 3) {
					// Only for kinds 2 and 3 is a mode of 3 passed on to setMode as -1.
					if (mode == 3) {
						mode = -1;
					}
					p.animState = 4;
					if (p.kind == 3) {
						p.animState = 2;
					}

					// The sender must include this target block only for kinds 2 and 3, or the
					// later reads fall out of step.
					p.targetId = msg.getDataInput().readShort();
					byte dir = msg.getDataInput().readByte();
					short targetPos = msg.getDataInput().readShort();
					byte variant = msg.getDataInput().readByte();
					p.setAnimation(2, 2);
					// Replaces the variant read earlier with the one from the target block.
					p.variant = variant;
					p.targetPos = targetPos;
					p.setFacing(dir);
					if (Config.clientType == 4) {
						p.bounds = new Bounds(p.id, p.x, p.y, 0, (byte) p.tile);
						p.phase = 4;
					}
				} else {
					if (Config.clientType == 4) {
						p.bounds = new Bounds(p.id, p.x, p.y, 0, (byte) p.tile);
						p.setAnimation(4, 3);
						p.timer = 100;
						p.phase = 4;
					} else {
						p.bounds = null;
						p.setAnimation(7, 7);
						p.timer = 26;
					}
					p.flags = msg.getDataInput().readByte();
					// This byte is read and discarded so the optional fields after it stay
					// aligned.
					msg.getDataInput().readByte();
					if (type == 2) {
						p.titleText = msg.getDataInput().readUTF();
						p.subtitleText = msg.getDataInput().readUTF();
					}
					// The extra byte is optional and is read only if bytes remain.
					if (msg.getDataInput().available() > 0) {
						p.extra = msg.getDataInput().readByte();
					}
					if (Config.clientType == 3) {
						Network2.get().removeEntity(streamId);
						p.resetState();
					}
					// Renumbers teamIndex within each team in list order. For teams [1, 2, 1] the
					// indexes become 0, 0, 1. Players on other teams keep their index.
					if (GameScreen.gameMode == 1) {
						byte r = 0;
						byte b = 0;
						for (int i = 0; i < GameScreen.players.size(); i++) {
							Enemy player = (Enemy) GameScreen.players.get(i);
							if (player.team == 1) {
								player.teamIndex = r;
								r++;
							} else if (player.team == 2) {
								player.teamIndex = b;
								b++;
							}
						}
						if (GameScreen.autoTarget && GameScreen.targetPlayer == null) {
							GameScreen.targetPlayer = p;
						}
					}
				}
				p.spawned = true;
				p.setMode(mode);
				p.updateLabel();

				// Each trailing short is optional. A read past the end throws, is caught, and
				// leaves -1. With only two bytes left, the skill is read and the counter and index
				// stay -1.
				short skillId = -1;
				try {
					skillId = msg.getDataInput().readShort();
				} catch (Exception e) {
					;
				}
				p.setSkill(skillId);
				short counter = -1;
				try {
					counter = msg.getDataInput().readShort();
				} catch (Exception e) {
					;
				}
				p.setCounter(counter);
				short index = -1;
				try {
					index = msg.getDataInput().readShort();
				} catch (Exception e) {
					;
				}
				p.setIndex(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Returns when no command byte follows the id. Packets for the focus player, unknown monsters,
	 * or monsters already marked handled are ignored. Setting handled first makes later packets
	 * for the same monster drop out. When offline, the command is routed to GameScreen.onCommand
	 * instead of the switch.
	 */
	public static void handleMonsterAction(final PacketBuffer msg) {
		try {
			short id = msg.getDataInput().readShort();
			if (msg.getDataInput().available() == 0) {
				return;
			}
			byte cmd = msg.getDataInput().readByte();
			if (id == ((Enemy) GameScreen.focusPlayer).id) {
				return;
			} else {
				Enemy monster = Enemy.findEnemy(id, (byte) 0);
				if (monster == null || monster.handled) {
					return;
				}

				monster.handled = true;
				if (GameState.offline) {
					GameScreen.onCommand(id, (byte) 0);
					return;
				}

				switch (cmd) {
					// With pauseFlag set, effect 31 is also spawned at the monster's position.
					case 1:
						monster.command = 8;
						if (GameScreen.pauseFlag) {
							GameScreen.spawnEffect((short) 31, 0, monster.x, monster.y, (byte) monster.tile, null);
							return;
						}
						break;
					// Within 100 of either level edge, the monster gets command 10 toward that
					// edge. Otherwise an effect appears at its mid-height. With width 1000: x 50
					// targets 0, x 950 targets 1000, and x 500 spawns the effect.
					case 2:
						if (monster.x < 100) {
							monster.command = 10;
							monster.targetX = 0;
							return;
						} else if (monster.x > (GameState.level.width - 100)) {
							monster.command = 10;
							monster.targetX = GameState.level.width;
							return;
						} else {
							GameScreen.spawnEffect((short) 80, 0, monster.x, monster.y - (monster.height / 2), (byte) monster.tile, null);
							return;
						}
					// Kinds 2 and 3 only get command 80. Other kinds need a boat with the same id
					// and a Config.entries row whose column 0 equals the level id. If either is
					// absent, the break or the loop end leads to the effect below.
					case 3:
						if (monster.kind != 2 && monster.kind != 3) {
							for (int i = 0; i < GameScreen.boats.size(); i++) {
								Enemy boat = (Bounds) GameScreen.boats.get(i);
								if (boat.id == monster.id) {
									for (int j = 0; j < Config.entries.length; j++) {
										if (Config.entries[j][0] == GameState.level.id) {
											monster.command = 80;
											// Moves using column 2 minus 1, the boat's x, and
											// column 4 of the matched row.
											monster.moveTo((byte) (Config.entries[j][2] - 1), boat.x, Config.entries[j][4]);
											return;
										}
									}
									break;
								}
							}
							GameScreen.spawnEffect((short) 80, 0, monster.x, monster.y - (monster.height / 2), (byte) monster.tile, null);
							return;
						} else {
							monster.command = 80;
							return;
						}
					default:
						GameScreen.spawnEffect((short) 80, 0, monster.x, monster.y - (monster.height / 2), (byte) monster.tile, null);
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blob cases copy the rest of the packet, parse it from a fresh DataInputStream, then save it.
	 * The save follows the parse, so a failed parse saves nothing. Table cases read a count byte
	 * and then the entries. Unlisted indexes do nothing, and the outer catch discards every error
	 * silently.
	 */
	public final void handleDataPacket3(final PacketBuffer msg) {
		try {
			byte dataIndex = msg.getDataInput().readByte();
			ByteArrayInputStream bais;
			DataInputStream dis;
			byte data[];
			switch (dataIndex) {
				case 2:
					try {
						data = new byte[msg.getDataInput().available()];
						msg.getDataInput().read(data);
						bais = new ByteArrayInputStream(data);
						dis = new DataInputStream(bais);
						GameItem.loadItemTypes(dis, true);
						Logger.save(data, "dataAttri");
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 3:
					loadNpcList(msg);
					break;
				case 4:
					// The count is one signed byte, so a table holds at most 127 entries. This
					// applies to every count-prefixed case here.
					Config.byteTable = new byte[msg.getDataInput().readByte()];
					for (int i = 0; i < Config.byteTable.length; i++) {
						Config.byteTable[i] = msg.getDataInput().readByte();
					}
					break;
				case 5:
					loadCharPart(msg);
					break;
				case 6:
					try {
						data = new byte[msg.getDataInput().available()];
						msg.getDataInput().read(data);
						bais = new ByteArrayInputStream(data);
						dis = new DataInputStream(bais);
						Config.loadNameMap(dis, true);
						Logger.save(data, "dataNameMap");
					} catch (Exception e) {
					}
					break;
				case 7:
					try {
						data = new byte[msg.getDataInput().available()];
						msg.getDataInput().read(data);
						bais = new ByteArrayInputStream(data);
						dis = new DataInputStream(bais);
						PotionQuest.loadNames(dis, true);
						Logger.save(data, "dataNamePotionquest");
					} catch (Exception e) {
					}
					break;
				case 8:
					InventoryTab.slotWidth = msg.getDataInput().readShort();
					InventoryTab.maxSellPrice = msg.getDataInput().readShort();
					InventoryTab.unitSellPrice = msg.getDataInput().readShort();
					break;
				case 9:
					try {
						data = new byte[msg.getDataInput().available()];
						msg.getDataInput().read(data);
						bais = new ByteArrayInputStream(data);
						dis = new DataInputStream(bais);
						Config.loadItemMap(dis, true);
						Logger.save(data, "dataItemMap");
					} catch (Exception e) {
					}
					break;
				case 10:
					Config.shortTable = new short[msg.getDataInput().readByte()];
					for (int i = 0; i < Config.shortTable.length; i++) {
						Config.shortTable[i] = msg.getDataInput().readShort();
					}
					break;
				case 11:
					short len3 = msg.getDataInput().readByte();
					for (int i = 0; i < len3; i++) {
						// Java evaluates arguments left to right, so the reads happen in the order
						// the constructor lists them. Items are keyed by the decimal string of
						// itemId.
						GameItem item = new ShopItem(msg.getDataInput().readByte(), msg.getDataInput().readUTF(), msg.getDataInput().readByte(), msg.getDataInput().readByte(), msg.getDataInput().readInt(), msg.getDataInput().readShort(), msg.getDataInput().readByte());
						GameItem.levelCache.put(item.itemId + "", item);
					}
					// loaded is set only after every item was read without error.
					Network2.loaded = true;
					break;
				case 12:
					try {
						data = new byte[msg.getDataInput().available()];
						msg.getDataInput().read(data);
						bais = new ByteArrayInputStream(data);
						dis = new DataInputStream(bais);
						UpgradeData.load(dis, true);
						Logger.save(data, "dataUpgradeSave");
					} catch (Exception e) {
					}
					break;
				case 13:
					// Each row is exactly six shorts. handleMonsterAction reads columns 0, 2 and
					// 4.
					Config.entries = new short[msg.getDataInput().readByte()][];
					for (int i = 0; i < Config.entries.length; i++) {
						Config.entries[i] = new short[6];
						for (int j = 0; j < Config.entries[i].length; j++) {
							Config.entries[i][j] = msg.getDataInput().readShort();
						}
					}
					break;
				case 15:
					try {
						data = new byte[msg.getDataInput().available()];
						msg.getDataInput().read(data);
						bais = new ByteArrayInputStream(data);
						dis = new DataInputStream(bais);
						MonsterData.load(dis, true);
						Logger.save(data, "dataMon");
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 17:
					long serverTime = msg.getDataInput().readLong();
					// The offset is server time minus client time. For example, 10000 from the
					// server against a client time of 9400 gives 600.
					GameState.serverOffset = serverTime - GameState.clientTime;
					break;
				case 18:
					loadPotionData(msg, (byte) 8);
					break;
				case 19:
					// x and y each have their own count byte, so their lengths may differ.
					Effect.x = new short[msg.getDataInput().readByte()];
					for (int i = 0; i < Effect.x.length; i++) {
						Effect.x[i] = msg.getDataInput().readShort();
					}
					Effect.y = new short[msg.getDataInput().readByte()];
					for (int i = 0; i < Effect.y.length; i++) {
						Effect.y[i] = msg.getDataInput().readShort();
					}
					break;
				case 21:
					byte b = msg.getDataInput().readByte();
					// 0 selects screen mode 0, and any other value selects 12. Refresh runs in
					// both cases.
					if (b == 0) {
						GameScreen.screenMode = 0;
						ChatBox.reload();
					} else {
						GameScreen.screenMode = 12;
						ChatBox.reload();
					}
					ChatBox.refresh();
					break;
				case 22:
					// b and len3 were declared in earlier cases. A switch body is one scope, so
					// later cases reuse them by assignment.
					b = msg.getDataInput().readByte();
					if (b == 1) {
						// 1 shows the overlay, 0 clears pauseFlag, 2 sets the banner, and any
						// other value changes nothing.
						GameScreen.showOverlay = true;
					} else if (b == 0) {
						GameScreen.pauseFlag = false;
					} else if (b == 2) {
						GameScreen.hasBanner = true;
					}
					break;
				case 23:
					loadCharPart(msg);
					break;
				case 25:
					loadPotionData(msg, (byte) 4);
					break;
				case 26:
					// The flag is set before the names are read, so a failed read leaves it true
					// with a partial cache. Names are keyed by position, as "0", "1", and so on.
					Network2.namesLoaded = true;
					len3 = msg.getDataInput().readByte();
					for (int i = 0; i < len3; i++) {
						String name = msg.getDataInput().readUTF();
						GameItem.descCache.put(i + "", name);
					}
					break;
				case 27:
					b = msg.getDataInput().readByte();
					// Only 1 hides the HUD, and any other value shows it.
					if (b == 1) {
						GameScreen.hideHud = true;
					} else {
						GameScreen.hideHud = false;
					}
					break;
				case 28:
					loadPotionAlt(msg, (byte) 4);
					break;
				case 29:
					loadPotionAlt(msg, (byte) 4);
					break;
				case 30:
					Strings.strings = new String[msg.getDataInput().readByte()];
					for (int i = 0; i < Strings.strings.length; i++) {
						Strings.strings[i] = msg.getDataInput().readUTF();
					}
					break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Used by cases 5 and 23. It parses the rest of the packet with CacheManager.loadVersion(…,
	 * 1), then saves it as "dataCharPart". Errors are swallowed.
	 */
	private static void loadCharPart(final PacketBuffer msg) {
		try {
			byte[] data = new byte[msg.getDataInput().available()];
			msg.getDataInput().read(data);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			CacheManager.loadVersion(dis, 1);
			Logger.save(data, "dataCharPart");
		} catch (Exception e) {
		}
	}

	/**
	 * The mode goes to PotionData.load and also picks the save name: 4 saves as "dataPotion", 8 as
	 * "dataPotionClan", and other values are parsed without saving.
	 */
	private static void loadPotionData(final PacketBuffer msg, byte mode) {
		try {
			byte[] data = new byte[msg.getDataInput().available()];
			msg.getDataInput().read(data);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			PotionData.load(dis, true, mode);
			if (mode == 4) {
				Logger.save(data, "dataPotion");
			}
			if (mode == 8) {
				Logger.save(data, "dataPotionClan");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Always parses with mode 4 and saves as "dataPotion", whatever mode it receives.
	 */
	private static void loadPotionAlt(final PacketBuffer msg, byte mode) {
		try {
			byte[] data = new byte[msg.getDataInput().available()];
			msg.getDataInput().read(data);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			PotionData.load(dis, true, (byte) 4);
			Logger.save(data, "dataPotion");
		} catch (Exception e) {
		}
	}

	/**
	 * Rebuilds Player.skillList from a count byte and the items read by readNpc. The list is
	 * sorted before the request is sent and before hasUnfinished and the skill slots are computed.
	 */
	private void loadNpcList(final PacketBuffer msg) {
		try {
			mapId = 0;
			Player.skillList.clear();
			byte len = msg.getDataInput().readByte();
			for (int i = 0; i < len; i++) {
				GameItem item;
				// readNpc can return a partly filled item after a failed read, and such items are
				// still added. A null return, from a failure inside the constructor reads, does
				// not advance mapId.
				if ((item = readNpc(msg)) != null) {
					item.attackBonus = mapId;
					Player.skillList.add(item);
					mapId++;
				}
			}
			Player.skillList = GameItem.sortItems(Player.skillList);
			Network2.get().request((byte) 0, (byte) 0, null);
			Player.hasUnfinished = false;
			for (int i = 0; i < Player.skillList.size(); i++) {
				EquipItem item = (EquipItem) Player.skillList.get(i);
				// True for an unslotted item whose kind is neither 3 nor 6, or for any unslotted
				// item while totalCount is below minLevel. For example: slot -1, kind 3,
				// totalCount 2, minLevel 5 gives true.
				if (item.slot == -1 && (item.kind != 3 && item.kind != 6 || SkillMenu.totalCount < Player.minLevel)) {
					Player.hasUnfinished = true;
					break;
				}
			}
			Player.rebuildSkillSlots();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the constructor fields, the stats, then a count of (byte, short) attribute pairs into
	 * a cleared list, then stack, gem and color bytes. On error it returns what was built so far,
	 * which is null only if a constructor read failed.
	 */
	private static EquipItem readNpc(final PacketBuffer msg) {
		EquipItem item = null;
		try {
			item = new EquipItem(msg.getDataInput().readShort(), msg.getDataInput().readShort(), msg.getDataInput().readShort(), msg.getDataInput().readByte(), msg.getDataInput().readByte(), msg.getDataInput().readUTF(), msg.getDataInput().readShort(), msg.getDataInput().readShort(), (short) 0);
			item.setStats(msg.getDataInput().readByte(), msg.getDataInput().readShort(), msg.getDataInput().readInt(), msg.getDataInput().readShort(), msg.getDataInput().readInt(), msg.getDataInput().readByte(), msg.getDataInput().readUTF(), msg.getDataInput().readByte(), msg.getDataInput().readShort(), msg.getDataInput().readByte());
			item.attributes.clear();
			byte len = msg.getDataInput().readByte();
			for (int k = 0; k < len; k++) {
				InventoryEntry entry = new InventoryEntry(msg.getDataInput().readByte(), msg.getDataInput().readShort());
				item.attributes.add(entry);
			}
			item.stackCount = msg.getDataInput().readByte();
			// Two shorts follow only when stackCount is positive. They are read and discarded to
			// keep alignment.
			if (item.stackCount > 0) {
				msg.getDataInput().readShort();
				msg.getDataInput().readShort();
			}
			item.gemSlots = msg.getDataInput().readByte();
			item.colorVariant = msg.getDataInput().readByte();
			return item;
		} catch (Exception e) {
			e.printStackTrace();
			return item;
		}
	}

	/**
	 * Ignored until GameScreen2.ready. An existing type-1 entity with this uid is marked handled
	 * before the spawn. The spawn call reads its two middle shorts in argument order, between uid
	 * and sid.
	 */
	public static void handleEntityStats(final PacketBuffer msg) {
		try {
			if (!GameScreen2.ready) {
				return;
			}
			short uid = msg.getDataInput().readShort();
			short sid = msg.getDataInput().readShort();
			Enemy ghost = Enemy.findEnemy(uid, (byte) 1);
			if (ghost != null) {
				ghost.handled = true;
			}
			Enemy p;
			if ((p = ItemData2.spawn(uid, msg.getDataInput().readShort(), msg.getDataInput().readShort(), sid)) != null) {
				p.speed = msg.getDataInput().readShort();
				p.hp = msg.getDataInput().readInt();
				p.exp = msg.getDataInput().readInt();
				short itemId = msg.getDataInput().readShort();
				p.item = new Effect2((short) -1, itemId);
				p.spawnIndex = msg.getDataInput().readShort();
				p.mode2 = msg.getDataInput().readByte();
				p.spawned = true;
				if (msg.getDataInput().available() > 0) {
					p.rank = msg.getDataInput().readByte();
					// A name "Wolf" with rank 3 becomes "Wolf", the separator, then "3".
					if (p.rank > 0) {
						p.name = p.name + Strings.levelSeparator + p.rank;
						p.updateLabel();
					}
				}
				GameScreen.addEnemy(p);
				if (p.effectCount > 0) {
					GameScreen.spawnLinkedEffect((short) 32, 0, p.x, p.y, p.id, p.subtype, (byte) p.tileAlt, null);
				}
				// An entity that reports alive with hp at or below zero is marked dead and given
				// lastSeen 0.
				if (p.isAlive() && p.hp <= 0) {
					p.dead = true;
					p.lastSeen = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ignored until ready. When offline, a queue larger than 20 loses index 1, keeping element 0,
	 * before the append, so its size stays at most 21. Online, nothing is removed.
	 */
	public static void queuePacket(final PacketBuffer msg) {
		try {
			if (!GameScreen2.ready) {
				return;
			} else {
				if (GameState.offline) {
					if (GameScreen.objFires.size() > 20) {
						GameScreen.objFires.removeAt(1);
					}
				}
				msg.flag = 1;
				GameScreen.objFires.add(msg);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The entity is cast to ItemData2, and a failed cast is swallowed by the catch. At stage 4, a
	 * negative spawnIndex returns before any deactivation; otherwise stats are refreshed first.
	 */
	public static void handleRemoveEntity(final PacketBuffer msg) {
		try {
			short x = msg.getDataInput().readShort();
			ItemData2 p;
			if ((p = (ItemData2) Enemy.findEnemy(x, (byte) 1)) == null) {
				return;
			} else if (p.isDead()) {
				return;
			} else {
				if (p.stage == 4) {
					if (p.spawnIndex < 0) {
						return;
					}
					p.refreshStats();
				}
				if (p.image != null) {
					p.releaseImage();
				}
				p.active = false;
				p.extraData = null;
				((Enemy) p).linked = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads a target id and type, an entity id and type, and a short value. The target's bonus is
	 * set before the entity checks, so it applies even when the entity is missing.
	 */
	public static void handleItemMove(final PacketBuffer msg) {
		try {
			short xt = msg.getDataInput().readShort();
			byte kt = msg.getDataInput().readByte();
			short xe = msg.getDataInput().readShort();
			byte ke = msg.getDataInput().readByte();
			short xm = msg.getDataInput().readShort();
			Enemy pm = Enemy.findEnemy(xe, ke);
			Enemy pt = Enemy.findEnemy(xt, kt);
			if (kt == 0 && pt != null && !pt.isDead()) {
				pt.bonus = xm;
			}
			if (pm == null || pm.isDead()) {
				return;
			} else if (pm.hp <= 0) {
				return;
			} else {
				// A live entity with positive hp drops to 0 hp and targets pt, which may be null.
				pm.hp = 0;
				pm.setTarget(pt);
				if (pm == GameScreen.focusPlayer || (pm.subtype == 0 && (MathUtil.randomBelow(3) == 0))) {
					if (pm.flags == 4) {
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * findEnemy's arguments read the id and then the type. Missing or dead entities are skipped,
	 * and errors are swallowed.
	 */
	public static void handleEntityStatsAlt(final PacketBuffer msg) {
		try {
			Enemy p;
			if ((p = Enemy.findEnemy(msg.getDataInput().readShort(), msg.getDataInput().readByte())) == null) {
				return;
			} else if (p.isDead()) {
				return;
			} else {
				p.exp = msg.getDataInput().readInt();
				p.bonusExp = msg.getDataInput().readInt();
				p.refreshStats();
			}
		} catch (Exception e) {
		}
	}
}
