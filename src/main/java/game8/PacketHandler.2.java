package game8;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Reads incoming server messages and applies them to the game state.
 */
public final class PacketHandler extends Widget {

	/**
	 * Five rows of three consecutive ids, 180 to 194.
	 */
	private short frameIds[][] = { { 180, 181, 182 }, { 183, 184, 185 }, { 186, 187, 188 }, { 189, 190, 191 },
			{ 192, 193, 194 } };
	public Packet connection = null;
	public static byte mode = 0;
	private static short lastId;
	public static int count;

	public static byte direction;

	public final void onMessage(Packet packet) {
		try {
			// Header order is fixed: type byte, then entity id; everything left in the packet is
			// the payload.
			byte messageType = packet.reader().readByte();
			short entityId = packet.reader().readShort();
			byte[] messageData = new byte[packet.reader().available()];
			packet.reader().read(messageData);
			if (Resources.isDebug())
				DebugLog.sink.write(new DataPacket(entityId, messageData));
			// The loader is built for every message type, but only type 7 keeps it.
			ImageLoader loader = ImageLoader.fromBytes(messageData);
			// type 7 carries an image, cached under the entity id
			if (messageType == 7) {
				Resources.imageCache.put(String.valueOf(entityId), new ImageEntry(loader));
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Fields are read in exact wire order, so adding or moving a read shifts every field after it.
	 */
	public final void updateEntity(Packet playerlistdata) {
		try {
			short entityId = playerlistdata.reader().readShort();
			byte monsterId = playerlistdata.reader().readByte();
			Unit unit = Unit.findUnit(entityId, monsterId);
			if (unit != null) {
				byte unitState = playerlistdata.reader().readByte();
				unit.facing = playerlistdata.reader().readByte();
				unit.action = playerlistdata.reader().readByte();
				byte monsterType = playerlistdata.reader().readByte();
				unit.team = playerlistdata.reader().readByte();
				unit.name = playerlistdata.reader().readUTF();
				// Category is taken from the third byte but assigned here, after the name and the
				// other fields are read.
				unit.category = unitState;
				unit.level = playerlistdata.reader().readShort();
				unit.exp = playerlistdata.reader().readInt();
				unit.hp = playerlistdata.reader().readInt();
				unit.stat = playerlistdata.reader().readShort();
				unit.mp = playerlistdata.reader().readInt();
				unit.state = playerlistdata.reader().readByte();
				// Category 1 sets frame 4 here; categories 2 and 3 set their own frame further
				// down.
				if (unit.category == 1) {
					unit.animFrame = 4;
				}
				// A unit arriving with zero or negative hp is marked dead and loses its target;
				// any positive hp resets stage to 0.
				if (unit.hp <= 0) {
					unit.setTarget((Unit) null);
					unit.dead = true;
				} else {
					unit.stage = 0;
				}
				if (unit.category == 2 || unit.category == 3) {
					// For categories 2 and 3 an appearance of 3 becomes -1 before setAppearance
					// below.
					if (monsterType == 3) {
						monsterType = -1;
					}
					unit.animFrame = 4;
					if (unit.category == 3) {
						unit.animFrame = 2;
					}
					// These four fields exist only in the category 2 and 3 layout; other
					// categories read subType and a skipped byte instead.
					unit.spawnX = playerlistdata.reader().readShort();
					byte unitTypeIndex = playerlistdata.reader().readByte();
					short textureId = playerlistdata.reader().readShort();
					byte direction = playerlistdata.reader().readByte();
					unit.setAnim(2, 2);
					// The direction byte from this block overrides the facing read at the start.
					unit.facing = direction;
					unit.extraId = textureId;
					unit.setDirection(unitTypeIndex);
					if (Settings.playerMode == 4) {
						unit.pet = new Pet(unit.id, unit.posX, unit.posY, 0, (byte) unit.heading);
						unit.animType = 4;
					}
				} else {
					if (Settings.playerMode == 4) {
						unit.pet = new Pet(unit.id, unit.posX, unit.posY, 0, (byte) unit.heading);
						unit.setAnim(4, 3);
						unit.animLength = 100;
						unit.animType = 4;
					} else {
						unit.pet = null;
						unit.setAnim(7, 7);
						unit.animLength = 26;
					}
					unit.subType = playerlistdata.reader().readByte();
					// This byte is consumed only to keep the stream aligned; its value is dropped.
					playerlistdata.reader().readByte();
					// The two label strings are present only when the second header byte is 2.
					if (monsterId == 2) {
						unit.label1 = playerlistdata.reader().readUTF();
						unit.label2 = playerlistdata.reader().readUTF();
					}
					// The trailing byte is optional; older or shorter packets leave extraByte
					// unchanged.
					if (playerlistdata.reader().available() > 0) {
						unit.extraByte = playerlistdata.reader().readByte();
					}
					if (Settings.playerMode == 3) {
						Network.getInstance().clearEntity(entityId);
						unit.refreshView();
					}
					// Seat numbers are recounted over the whole player list: team 1 and team 2
					// each count from 0 in list order, e.g. teams [1,2,1] get seats 0,0,1. Players
					// of other teams keep their seat.
					if (GameScreen2.screenState == 1) {
						int sentryCount = 0;
						int observerCount = 0;
						for (int i = 0; i < GameScreen2.players.size(); i++) {
							Unit other = (Unit) GameScreen2.players.get(i);
							if (other.team == 1) {
								other.seatIndex = (byte) sentryCount;
								sentryCount++;
							} else if (other.team == 2) {
								other.seatIndex = (byte) observerCount;
								observerCount++;
							}
						}
						if (GameScreen2.autoTarget && GameScreen2.focusTarget == null) {
							GameScreen2.focusTarget = unit;
						}
					}
				}
				unit.spawned = true;
				unit.setAppearance(monsterType);
				unit.refreshLabel();
				short unitStatus = -1;
				// The three trailing shorts are optional. When the stream runs out, the read
				// throws, the exception is swallowed and -1 is passed on, so each setter always
				// runs.
				try {
					unitStatus = playerlistdata.reader().readShort();
				} catch (Exception ignored) {
				}
				unit.setParam1(unitStatus);
				unitStatus = -1;
				try {
					unitStatus = playerlistdata.reader().readShort();
				} catch (Exception ignored) {
				}
				unit.setParam2(unitStatus);
				unitStatus = -1;
				try {
					unitStatus = playerlistdata.reader().readShort();
				} catch (Exception ignored) {
				}
				unit.setParam3(unitStatus);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Packets for the local player, unknown units and units already handled are ignored; each unit
	 * reacts at most once.
	 */
	public static void applyAction(Packet playerlistdata) {
		try {
			short entityId = playerlistdata.reader().readShort();
			// A packet holding only the id carries no action and is dropped.
			if (playerlistdata.reader().available() == 0) {
				return;
			}
			byte actionIndex = playerlistdata.reader().readByte();
			if (entityId == ((Unit) GameScreen2.player).id) {
				return;
			}
			Unit unit = Unit.findUnit(entityId, (byte) 0);
			if (unit == null) {
				return;
			}
			if (unit.handled) {
				return;
			}
			unit.handled = true;
			// While fast-forwarding the actor is removed at once instead of animated.
			if (GameState.fastForward) {
				GameScreen2.removeActor(entityId, (byte) 0);
			} else {
				switch (actionIndex) {
				case 1: {
					unit.actionTimer = 8;
					if (GameScreen2.flagAt) {
						GameScreen2.spawnEffect((short) 31, 0, unit.posX, unit.posY, (byte) unit.heading, null);
					}
					break;
				}
				case 2: {
					// Within 100 units of either map edge the unit heads for that edge, e.g. with
					// width 1000, x 950 targets 1000; elsewhere only an effect is shown.
					if (unit.posX < 100) {
						unit.actionTimer = 10;
						unit.targetX = 0;
					} else if (unit.posX > GameState.player.mapWidth - 100) {
						unit.actionTimer = 10;
						unit.targetX = GameState.player.mapWidth;
					} else {
						GameScreen2.spawnEffect((short) 80, 0, unit.posX, unit.posY - unit.height / 2,
								(byte) unit.heading, null);
					}
					break;
				}
				case 3: {
					if (unit.category == 2 || unit.category == 3) {
						unit.actionTimer = 80;
					} else {
						for (int i = 0; i < GameScreen2.boats.size(); i++) {
							Unit unitMob = (Pet) GameScreen2.boats.get(i);
							if (unitMob.id == unit.id) {
								// The first action table row whose column 0 equals the current map
								// id wins; the return skips the effect below.
								for (int i1 = 0; i1 < Settings.actionTable.length; i1++) {
									if (Settings.actionTable[i1][0] == GameState.player.mapId) {
										unit.actionTimer = 80;
										unit.setMove((byte) (Settings.actionTable[i1][2] - 1), unitMob.posX,
												Settings.actionTable[i1][4]);
										return;
									}
								}
								// A matching boat with no table row for this map falls through to
								// the effect.
								break;
							}
						}
						GameScreen2.spawnEffect((short) 80, 0, unit.posX, unit.posY - unit.height / 2, (byte) unit.heading,
								null);
					}
					break;
				}
				default:
					GameScreen2.spawnEffect((short) 80, 0, unit.posX, unit.posY - unit.height / 2, (byte) unit.heading,
							null);
					break;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void dispatch(Packet playerlistdata) {
		try {
			// One kind byte selects the payload; unknown kinds are ignored and any read failure
			// abandons the rest silently.
			byte messageKind = playerlistdata.reader().readByte();
			switch (messageKind) {
			case 17: {
				long l = playerlistdata.reader().readLong();
				// Offset between server and local time, e.g. server 5000 and base 3000 give 2000.
				GameState.timeOffset = l - GameState.localBase;
				break;
			}
			case 13: {
				// Length bytes are signed, so a table holds at most 127 entries; a negative length
				// throws and is swallowed.
				byte length = playerlistdata.reader().readByte();
				Settings.actionTable = new short[length][];
				for (int i = 0; i < length; i++) {
					// Every action table row holds exactly six shorts.
					Settings.actionTable[i] = new short[6];
					for (int u = 0; u < Settings.actionTable[i].length; u++) {
						Settings.actionTable[i][u] = playerlistdata.reader().readShort();
					}
				}
				break;
			}
			case 7: {
				try {
					// The blob cases consume the whole rest of the packet, parse it, and store the
					// raw bytes only if parsing did not throw, so the stored copy is one that
					// loaded.
					byte[] ps_data = new byte[playerlistdata.reader().available()];
					playerlistdata.reader().read(ps_data);
					ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(ps_data);
					DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
					Quest.load(datainputstream, true);
					ResourceLoader.store(ps_data, "dataNamePotionquest");
				} catch (Exception e) {
				}
				break;
			}
			case 9: {
				try {
					byte[] data = new byte[playerlistdata.reader().available()];
					playerlistdata.reader().read(data);
					ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
					DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
					Settings.loadItemMap(datainputstream, true);
					ResourceLoader.store(data, "dataItemMap");
				} catch (Exception e) {
				}
				break;
			}
			case 8: {
				InventoryTab.sellMultiplier = playerlistdata.reader().readShort();
				InventoryTab.sellMaxPrice = playerlistdata.reader().readShort();
				InventoryTab.sellUnitPrice = playerlistdata.reader().readShort();
				break;
			}
			case 22: {
				byte messageByte1 = playerlistdata.reader().readByte();
				if (messageByte1 == 1) {
					// Kind 22 maps 1 and 2 to flags A and B; 0 clears flagAt.
					GameScreen2.flagA = true;
				} else if (messageByte1 == 0) {
					GameScreen2.flagAt = false;
				} else if (messageByte1 == 2) {
					GameScreen2.flagB = true;
				}
				break;
			}
			case 12: {
				try {
					byte[] data = new byte[playerlistdata.reader().available()];
					playerlistdata.reader().read(data);
					ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
					DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
					UpgradeDataLoader.load(datainputstream, true);
					ResourceLoader.store(data, "dataUpgradeSave");
				} catch (Exception e) {
				}
				break;
			}
			case 4: {
				byte length = playerlistdata.reader().readByte();
				Settings.byteTable = new byte[length];
				for (int i = 0; i < length; i++) {
					Settings.byteTable[i] = playerlistdata.reader().readByte();
				}
				break;
			}
			case 10: {
				byte length = playerlistdata.reader().readByte();
				Settings.shortTable = new short[length];
				for (int i = 0; i < length; i++) {
					Settings.shortTable[i] = playerlistdata.reader().readShort();
				}
				break;
			}
			case 18: {
				loadPotionData(playerlistdata, (byte) 8);
				break;
			}
			case 27: {
				byte messageByte1 = playerlistdata.reader().readByte();
				if (messageByte1 == 1) {
					GameScreen2.flagC = true;
				} else {
					GameScreen2.flagC = false;
				}
				break;
			}
			case 30: {
				byte length = playerlistdata.reader().readByte();
				Strings.lines = new String[length];
				for (int i = 0; i < length; i++) {
					Strings.lines[i] = playerlistdata.reader().readUTF();
				}
				break;
			}
			case 26: {
				Network.textLoaded = true;
				byte length = playerlistdata.reader().readByte();
				for (int i = 0; i < length; i++) {
					String obj = playerlistdata.reader().readUTF();
					// Strings are keyed by their position as text, "0", "1" and so on.
					MainItem.textRegistry.put(String.valueOf(i), obj);
				}
				break;
			}
			case 6: {
				try {
					byte[] data = new byte[playerlistdata.reader().available()];
					playerlistdata.reader().read(data);
					ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
					DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
					Settings.loadNameMap(datainputstream, true);
					ResourceLoader.store(data, "dataNameMap");
				} catch (Exception e) {
				}
				break;
			}
			case 3: {
				loadItemList(playerlistdata);
				break;
			}
			case 11: {
				byte size = playerlistdata.reader().readByte();
				for (int i = 0; i < size; i++) {
					// Java evaluates arguments left to right, so the constructor's parameter order
					// is the wire order.
					MainItem shopItem = new ShopItem(playerlistdata.reader().readByte(),
							playerlistdata.reader().readUTF(), playerlistdata.reader().readByte(),
							playerlistdata.reader().readByte(), playerlistdata.reader().readInt(),
							playerlistdata.reader().readShort(), playerlistdata.reader().readByte());
					MainItem.itemRegistry.put(String.valueOf(shopItem.id), shopItem);
				}
				// Set only after every item is read; a failed read leaves it unchanged.
				Network.itemsLoaded = true;
				break;
			}
			case 28: {
				loadPotionDataFixed(playerlistdata, (byte) 4);
				break;
			}
			case 29: {
				loadPotionDataFixed(playerlistdata, (byte) 4);
				break;
			}
			case 5:
			case 23: {
				loadCharPart(playerlistdata);
				break;
			}
			case 2: {
				try {
					byte[] data = new byte[playerlistdata.reader().available()];
					playerlistdata.reader().read(data);
					ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
					DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
					MainItem.load(datainputstream, true);
					ResourceLoader.store(data, "dataAttri");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case 25: {
				loadPotionData(playerlistdata, (byte) 4);
				break;
			}
			case 15: {
				try {
					byte[] data = new byte[playerlistdata.reader().available()];
					playerlistdata.reader().read(data);
					ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
					DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
					ChatLog.load(datainputstream, true);
					ResourceLoader.store(data, "dataMon");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case 19: {
				byte length = playerlistdata.reader().readByte();
				SkillTable.skillsA = new short[length];
				for (int i = 0; i < length; i++) {
					short index = playerlistdata.reader().readShort();
					SkillTable.skillsA[i] = index;
				}
				length = playerlistdata.reader().readByte();
				SkillTable.skillsB = new short[length];
				for (int u = 0; u < length; u++) {
					short index = playerlistdata.reader().readShort();
					SkillTable.skillsB[u] = index;
				}
				break;
			}
			case 21: {
				byte messageByte1 = playerlistdata.reader().readByte();
				if (messageByte1 == 0) {
					GameScreen2.scrollOffset = 0;
					Cursor.reset();
				} else {
					// Offset is 0 for value 0 and 12 for anything else; the cursor is reset and
					// refreshed either way.
					GameScreen2.scrollOffset = 12;
					Cursor.reset();
				}
				Cursor.refresh();
				break;
			}
			}
		} catch (Exception e) {
		}
	}

	private static void loadCharPart(Packet playerlistdata) {
		try {
			byte[] data = new byte[playerlistdata.reader().available()];
			playerlistdata.reader().read(data);
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
			DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
			ResourceCache.loadVersionData(datainputstream, 1);
			ResourceLoader.store(data, "dataCharPart");
		} catch (Exception e) {
		}
	}

	/**
	 * Mode 4 stores under dataPotion and 8 under dataPotionClan; other modes are parsed but not
	 * stored.
	 */
	private static void loadPotionData(Packet playerlistdata, byte b) {
		try {
			byte[] data = new byte[playerlistdata.reader().available()];
			playerlistdata.reader().read(data);
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
			DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
			Item.loadPotions(datainputstream, true, b);
			if (b == 4)
				ResourceLoader.store(data, "dataPotion");
			else if (b == 8)
				ResourceLoader.store(data, "dataPotionClan");
		} catch (Exception e) {
		}
	}

	/**
	 * Always parses and stores as mode 4, whatever b is.
	 */
	private static void loadPotionDataFixed(Packet playerlistdata, byte b) {
		try {
			byte[] data = new byte[playerlistdata.reader().available()];
			playerlistdata.reader().read(data);
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
			DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
			Item.loadPotions(datainputstream, true, (byte) 4);
			ResourceLoader.store(data, "dataPotion");
		} catch (Exception e) {

		}
	}

	private void loadItemList(Packet p) {
		try {
			// Indices restart at 0 on each list and are given only to items that were read, before
			// sorting, so an index keeps arrival order.
			lastId = 0;
			GameState.items.clear();
			byte itemCount = p.reader().readByte();
			for (int m = 0; m < itemCount; m++) {
				MainItem equip = readUnit(p);
				if (equip != null) {
					equip.index = lastId;
					GameState.items.add(equip);
					lastId++;
				}
			}
			GameState.items = MainItem.sortItems(GameState.items);
			// A sync request follows every item list, whether or not items changed.
			Network.getInstance().requestSync((byte) 0, (byte) 0, null);
			GameState.needsRefresh = false;
			for (int m = 0; m < GameState.items.size(); m++) {
				EquipItem eq = (EquipItem) GameState.items.get(m);
				// A refresh is flagged by the first unequipped item (slot -1) whose type is
				// neither 3 nor 6, or by any unequipped item while availableCount is below
				// minTime.
				if (eq.slot == -1 && (eq.type != 3 && eq.type != 6
						|| SkillMenu2.availableCount < GameState.minTime)) {
					GameState.needsRefresh = true;
					break;
				}
			}
			GameState.rebuildItems();
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Returns null if the header fails to read; a failure later returns the item with the fields
	 * read so far.
	 */
	private static EquipItem readUnit(Packet p) {
		EquipItem equip = null;
		try {
			short flags = p.reader().readShort();
			short slotId = p.reader().readShort();
			short count = p.reader().readShort();
			byte type = p.reader().readByte();
			byte rarity = p.reader().readByte();
			String name = p.reader().readUTF();
			short spriteId = p.reader().readShort();
			short value = p.reader().readShort();
			equip = new EquipItem(flags, slotId, count, type, rarity, name, spriteId, value, (short) 0);
			// Ten stat values are read left to right in argument order.
			equip.setStats(p.reader().readByte(), p.reader().readShort(), p.reader().readInt(),
					p.reader().readShort(), p.reader().readInt(), p.reader().readByte(), p.reader().readUTF(),
					p.reader().readByte(), p.reader().readShort(), p.reader().readByte());
			equip.attributes.clear();
			byte count2 = p.reader().readByte();
			for (int i = 0; i < count2; i++) {
				ItemSlot item = new ItemSlot(p.reader().readByte(), p.reader().readShort());
				equip.attributes.add(item);
			}
			equip.extraCount = p.reader().readByte();
			if (equip.extraCount > 0) {
				// two values follow that are not used
				p.reader().readShort();
				p.reader().readShort();
			}
			equip.bonus = p.reader().readByte();
			equip.bonusValue = p.reader().readByte();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return equip;
	}

	public static void spawnEntity(Packet playerlistdata) {
		try {
			if (!GameFlags.connected) {
				return;
			}
			short x = playerlistdata.reader().readShort();
			short y = playerlistdata.reader().readShort();
			// An existing unit with this id is marked handled before a new one is spawned for the
			// same id.
			Unit unit = Unit.findUnit(x, (byte) 1);
			if (unit != null) {
				unit.handled = true;
			}
			unit = Catalog.spawn(x, playerlistdata.reader().readShort(), playerlistdata.reader().readShort(), y);
			if (unit == null) {
				return;
			}
			unit.level = playerlistdata.reader().readShort();
			unit.hp = playerlistdata.reader().readInt();
			unit.exp = playerlistdata.reader().readInt();
			short equipId = playerlistdata.reader().readShort();
			unit.equip = new ItemStack((short) -1, equipId);
			unit.cooldown = playerlistdata.reader().readShort();
			unit.variant = playerlistdata.reader().readByte();
			unit.spawned = true;
			if (playerlistdata.reader().available() > 0) {
				unit.stat = playerlistdata.reader().readByte();
				if (unit.stat > 0) {
					// The level suffix is added only for a positive value, e.g. 3 appends the
					// prefix and "3".
					unit.name = unit.name + Strings.levelPrefix + unit.stat;
					unit.refreshLabel();
				}
			}
			GameScreen2.addActor(unit);
			if (unit.effectCount > 0)
				GameScreen2.spawnEffectFull((short) 32, 0, unit.posX, unit.posY, unit.id, unit.rotation,
						(byte) unit.sizeClass, null);
			// A visible unit spawned with no hp dies at once and expires immediately.
			if (unit.isVisible() && unit.hp <= 0) {
				unit.dead = true;
				unit.expireTime = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void queuePacket(Packet packet) {
		try {
			if (!GameFlags.connected) {
				return;
			}
			// While fast-forwarding, the queue is held near 21 entries by dropping the second
			// entry; the first is always kept.
			if (GameState.fastForward && GameScreen2.objFires.size() > 20) {
				GameScreen2.objFires.remove(1);
			}
			packet.status = 1;
			GameScreen2.objFires.add(packet);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void removeEntity(Packet playerlistdata) {
		try {
			short x = playerlistdata.reader().readShort();
			Catalog unit = (Catalog) Unit.findUnit(x, (byte) 1);
			if ((unit) == null || unit.isDead()) {
				return;
			}
			// A stage 4 unit with negative cooldown is left as it is.
			if (unit.stage == 4) {
				if (unit.cooldown < 0) {
					return;
				}
				unit.updateStatus();
			}
			if (unit.pendingEffect != null) {
				unit.releaseResources();
			}
			unit.active = false;
			unit.pendingTarget = null;
			((Unit) unit).owner = null;
		} catch (Exception e) {
		}
	}

	public static void applyEntityStatus(Packet playerlistdata) {
		try {

			short hitterId = playerlistdata.reader().readShort();
			byte hitterType = playerlistdata.reader().readByte();
			short targetId = playerlistdata.reader().readShort();
			byte targetType = playerlistdata.reader().readByte();
			short hitValue = playerlistdata.reader().readShort();
			Unit unit = Unit.findUnit(targetId, targetType);
			Unit lastHitter = Unit.findUnit(hitterId, hitterType);
			// The hit value is recorded on a live player-type hitter even when the target is
			// missing.
			if (hitterType == 0 && lastHitter != null && !lastHitter.isDead())
				lastHitter.lastHit = hitValue;
			if (unit == null || unit.isDead()) {
				return;
			}
			// Hp is zeroed only once; repeats for a unit already at zero do nothing.
			if (unit.hp <= 0) {
				return;
			}
			unit.hp = 0;
			unit.setTarget(lastHitter);
			if (unit != GameScreen2.player && (unit.rotation != 0 || MathUtils.randomBelow(3) != 0)
					|| unit.subType == 4) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setEntityTimes(Packet playerlistdata) {
		try {
			short entityId = playerlistdata.reader().readShort();
			byte entityType = playerlistdata.reader().readByte();
			Unit unit = Unit.findUnit(entityId, entityType);
			if (unit == null || unit.isDead()) {
				return;
			}
			// Both values are replaced together before the status is updated.
			unit.exp = playerlistdata.reader().readInt();
			unit.maxExp = playerlistdata.reader().readInt();
			unit.updateStatus();
		} catch (Exception e) {
		}
	}

}
