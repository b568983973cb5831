/*
 * Decodes server packets read through a PacketBuffer's DataInput and applies them to client state
 * kept in static fields of Actor, GameScreen, Config, Player, Network and several table loaders.
 * Each handler reads its fields in a fixed wire order, so one read out of place shifts every later
 * value. Most handlers catch any exception and print or drop it, keeping whatever state they had
 * already written. handleDataPacket picks a table loader by a leading subtype byte; many loaders
 * copy the rest of the packet into a byte array, parse it through a DataInputStream and pass the
 * same bytes to Refresh.record under a name. Actor handlers look actors up with Actor.findActor by
 * id and a type byte and return quietly when none is found.
 */
package game6;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class PacketHandler extends BaseScreen
{
	private short[][] frameIds = { { 180, 181, 182 }, { 183, 184, 185 }, { 186, 187, 188 }, { 189, 190, 191 }, { 192, 193, 194 } };
	public PacketBuffer connection = null;
	/**
	 * Running index that loadItemList resets to 0 and bumps once for each item it accepts.
	 */
	private static short frameId;
	public static Resources2[] resourceTable;
	public static int status;
	public static byte statusFlag;
	
	/**
	 * Reads a type byte, a short id and then the whole remaining payload. The payload is parsed
	 * for every type, but only type 7 stores a Frame under the id's decimal string in
	 * Resources.dispatcher.
	 */
	public final void handleObjectPacket(final PacketBuffer packetBuffer) {
		try {
			final byte byte1 = packetBuffer.getDataInput().readByte();
			final short short1 = packetBuffer.getDataInput().readShort();
			// available() is taken after the two header reads, so the array holds only the
			// payload.
			final byte[] array = new byte[packetBuffer.getDataInput().available()];
			packetBuffer.getDataInput().read(array);
			if (Resources.isLogging()) {
				// Logging runs before the type check, so packets that are dropped are still
				// logged.
				DebugLog.loader.dispatch(new DataPacket(short1, array));
			}
			final Resources2 resources = Resources2.parse(array);
			if (byte1 != 7) {
				return;
			}
			Resources.dispatcher.put(new StringBuffer().append(short1).toString(), new Frame(resources));
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public final void handleCharacterUpdate(PacketBuffer pb) {
		try {
			final short short1 = pb.getDataInput().readShort();
			final byte byte2 = pb.getDataInput().readByte();
			final Actor character;
			// An unknown actor ends the handler before the rest of the packet is read.
			if ((character = Actor.findActor(short1, byte2)) == null) {
				return;
			}
			// kind must be read here to keep wire order, even though it is assigned only after
			// displayName.
			final byte kind = pb.getDataInput().readByte();
			character.facing = pb.getDataInput().readByte();
			character.stance = pb.getDataInput().readByte();
			byte subCode = pb.getDataInput().readByte();
			character.team = pb.getDataInput().readByte();
			character.displayName = pb.getDataInput().readUTF();
			character.kind = kind;
			character.level = pb.getDataInput().readShort();
			character.exp = pb.getDataInput().readInt();
			character.hp = pb.getDataInput().readInt();
			character.stack = pb.getDataInput().readShort();
			character.cooldown = pb.getDataInput().readInt();
			character.pose = pb.getDataInput().readByte();
			if (character.kind == 1) {
				character.bodyType = 4;
			}
			// Zero or negative hp clears the owner and marks the actor dead; otherwise state is
			// reset to 0.
			if (character.hp <= 0) {
				character.setOwner(null);
				character.dead = true;
			}
			else {
				character.state = 0;
			}
			// Kinds 2 and 3 read a different tail (party id, facing byte, target id, angle). Every
			// other kind reads mode, one skipped byte, two strings when the type byte is 2, and an
			// optional subType.
			if (character.kind != 2 && character.kind != 3) {
				if (Config.gameMode == 4) {
					character.boat = new Boat(character.id, character.posX, character.posY, 0, (byte)character.layer);
					character.setState(4, 3);
					character.frameTimer = 100;
					character.animState = 4;
				}
				else {
					character.boat = null;
					character.setState(7, 7);
					character.frameTimer = 26;
				}
				character.mode = pb.getDataInput().readByte();
				// Read and discarded to keep the following fields aligned.
				pb.getDataInput().readByte();
				if (byte2 == 2) {
					character.titleText = pb.getDataInput().readUTF();
					character.subtitle = pb.getDataInput().readUTF();
				}
				// subType is optional and is read only when bytes remain.
				if (pb.getDataInput().available() > 0) {
					character.subType = pb.getDataInput().readByte();
				}
				if (Config.gameMode == 3) {
					Network.instance().sendMapEnter(short1);
					character.reloadStats();
				}
				if (GameScreen.viewState == 1) {
					// number the players of each team in list order
					byte byte3 = 0;
					byte byte4 = 0;
					// Numbers each team separately in list order; for example teams 1, 2, 1 get
					// sideIndex 0, 0, 1. Players on other teams keep their value.
					for (int i = 0; i < GameScreen.playersList.size(); ++i) {
						final Actor other;
						if ((other = (Actor)GameScreen.playersList.get(i)).team == 1) {
							other.sideIndex = byte3;
							++byte3;
						}
						else if (other.team == 2) {
							other.sideIndex = byte4;
							++byte4;
						}
					}
					// With touch input active, the first updated actor becomes the point target if
					// none is set.
					if (GameScreen.touchActive && GameScreen.pointTarget == null) {
						GameScreen.pointTarget = character;
					}
				}
			}
			else {
				// In this branch a sub code of 3 is passed on to setSubCode as -1.
				if (subCode == 3) {
					subCode = -1;
				}
				// Kind 2 ends with bodyType 4 and kind 3 with bodyType 2.
				character.bodyType = 4;
				if (character.kind == 3) {
					character.bodyType = 2;
				}
				character.partyId = pb.getDataInput().readShort();
				final byte byte5 = pb.getDataInput().readByte();
				final short short2 = pb.getDataInput().readShort();
				final byte angle = pb.getDataInput().readByte();
				character.setState(2, 2);
				character.facing = angle;
				character.targetId = short2;
				character.setFacing(byte5);
				if (Config.gameMode == 4) {
					character.boat = new Boat(character.id, character.posX, character.posY, 0, (byte)character.layer);
					character.animState = 4;
				}
			}
			// Runs for both branches, after all required fields have been read.
			character.loaded = true;
			character.setSubCode(subCode);
			character.refreshLabel();
			// optional trailing values; -1 when the packet ends early
			short statA;
			// Each read has its own try. Once the stream runs out, this read and every later one
			// fail, so all remaining stats become -1.
			try {
				statA = pb.getDataInput().readShort();
			}
			catch (Exception ex2) {
				statA = -1;
			}
			character.setStatA(statA);
			short statB;
			try {
				statB = pb.getDataInput().readShort();
			}
			catch (Exception ex3) {
				statB = -1;
			}
			character.setStatB(statB);
			short statC;
			try {
				statC = pb.getDataInput().readShort();
			}
			catch (Exception ex4) {
				statC = -1;
			}
			character.setStatC(statC);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reads a target id and a mode byte, then picks a reaction by mode for a type-0 actor other
	 * than the local player.
	 */
	public static void handleMonsterAction(final PacketBuffer packetBuffer) {
		try {
			final short aggroTarget = packetBuffer.getDataInput().readShort();
			// A packet carrying only the id is ignored.
			if (packetBuffer.getDataInput().available() == 0) {
				return;
			}
			final byte mapIndex = packetBuffer.getDataInput().readByte();
			if (aggroTarget == ((Actor)GameScreen.game).id) {
				return;
			}
			Actor target;
			// The processed flag lets each actor be handled once; later packets for it are skipped
			// while the flag stays true.
			if ((target = Actor.findActor(aggroTarget, (byte)0)) == null || target.processed) {
				return;
			}
			target.processed = true;
			// In remote play only the effect is played and the mode is not applied.
			if (Game.remote) {
				GameScreen.playEffect(aggroTarget, (byte)0);
				return;
			}
			switch (mapIndex) {
				case 1: {
					target.delay = 8;
					if (GameScreen.hasPvp) {
						GameScreen.spawnEffect((short)31, 0, target.posX, target.posY, (byte)target.layer, null);
					}
					return;
				}
				case 2: {
					// Within 100 units of either map edge the actor is delayed and aimed at that
					// edge. For example, width 800 and posX 750 gives 750 > 700, so lastTargetX
					// becomes 800.
					if (target.posX < 100) {
						target.delay = 10;
						target.lastTargetX = 0;
						return;
					}
					if (target.posX > Game.currentMap.width - 100) {
						target.delay = 10;
						target.lastTargetX = Game.currentMap.width;
						return;
					}
					GameScreen.spawnEffect((short)80, 0, target.posX, target.posY - target.bodyHeight / 2, (byte)target.layer, null);
					return;
				}
				case 3: {
					if (target.kind == 2 || target.kind == 3) {
						target.delay = 80;
						return;
					}
					// Finds the boat with the same id, then the first Config.rewards row whose
					// column 0 equals the current map id; columns 2 (minus one) and 4 feed
					// setWaypoint. If the boat is found but no row matches, break leads to the
					// effect below.
					for (int j = 0; j < GameScreen.boatList.size(); ++j) {
						final Actor actor2;
						if ((actor2 = (Boat)GameScreen.boatList.get(j)).id == target.id) {
							for (int i = 0; i < Config.rewards.length; ++i) {
								if (Config.rewards[i][0] == Game.currentMap.mapId) {
									target.delay = 80;
									target.setWaypoint((byte)(Config.rewards[i][2] - 1), actor2.posX, Config.rewards[i][4]);
									return;
								}
							}
							break;
						}
					}
					GameScreen.spawnEffect((short)80, 0, target.posX, target.posY - target.bodyHeight / 2, (byte)target.layer, null);
					return;
				}
				default: {
					GameScreen.spawnEffect((short)80, 0, target.posX, target.posY - target.bodyHeight / 2, (byte)target.layer, null);
					break;
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// Loads the data tables the server sends, selected by the leading subtype byte.
	public final void handleDataPacket(final PacketBuffer packetBuffer) {
		// i first holds the subtype, then is reused as a loop index.
		int i = 0;
		int count;
		try {
			// readByte is signed, so wire values above 127 arrive negative and reach default.
			switch (i = packetBuffer.getDataInput().readByte()) {
				case 3: {
					this.loadItemList(packetBuffer);
					return;
				}
				case 2: {
					try {
						final byte[] array = new byte[packetBuffer.getDataInput().available()];
						packetBuffer.getDataInput().read(array);
						Item.loadTemplates(new DataInputStream(new ByteArrayInputStream(array)), true);
						Refresh.record(array, "dataAttri");
						break;
					}
					catch (Exception ex) {
						ex.printStackTrace();
						return;
					}
				}
				case 7: {
					try {
						final byte[] array = new byte[packetBuffer.getDataInput().available()];
						packetBuffer.getDataInput().read(array);
						Quest.readNames(new DataInputStream(new ByteArrayInputStream(array)), true);
						Refresh.record(array, "dataNamePotionquest");
						return;
					}
					catch (Exception ex) {
						return;
					}
				}
				case 6: {
					try {
						final byte[] array = new byte[packetBuffer.getDataInput().available()];
						packetBuffer.getDataInput().read(array);
						Config.loadNameMap(new DataInputStream(new ByteArrayInputStream(array)), true);
						Refresh.record(array, "dataNameMap");
						return;
					}
					catch (Exception ex) {
						return;
					}
				}
				// Subtypes 23 and 5 share one loader.
				case 23:
				case 5: {
					loadCharPartData(packetBuffer);
					return;
				}
				case 4: {
					// Counts are signed bytes, so tables hold at most 127 entries; a negative
					// count makes the allocation throw, and the outer catch swallows it.
					Config.extraBytes = new byte[count = packetBuffer.getDataInput().readByte()];
					for (i = 0; i < count; ++i) {
						Config.extraBytes[i] = packetBuffer.getDataInput().readByte();
					}
					return;
				}
				case 10: {
					Config.shortTable = new short[count = packetBuffer.getDataInput().readByte()];
					for (i = 0; i < count; ++i) {
						Config.shortTable[i] = packetBuffer.getDataInput().readShort();
					}
					return;
				}
				case 15: {
					final PacketBuffer packetBuffer2 = packetBuffer;
					try {
						final byte[] array = new byte[packetBuffer2.getDataInput().available()];
						packetBuffer2.getDataInput().read(array);
						final byte[] array2 = array;
						final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(array2));
						SpawnInfo.loadMonsters(dis, true);
						Refresh.record(array, "dataMon");
					}
					catch (Exception ex2) {
						ex2.printStackTrace();
					}
					return;
				}
				case 9: {
					try {
						final byte[] array = new byte[packetBuffer.getDataInput().available()];
						packetBuffer.getDataInput().read(array);
						Config.loadItemMap(new DataInputStream(new ByteArrayInputStream(array)), true);
						Refresh.record(array, "dataItemMap");
						return;
					}
					catch (Exception ex) {
						return;
					}
				}
				// Subtypes 25 and 18 load the same parser with kind 4 or 8; the kind decides the
				// name the bytes are recorded under.
				case 25: {
					loadPotionData(packetBuffer, (byte)4);
					return;
				}
				case 18: {
					loadPotionData(packetBuffer, (byte)8);
					return;
				}
				case 29:
				case 28: {
					loadPotionDataBasic(packetBuffer, (byte)4);
					return;
				}
				case 30: {
					Strings.stringList = new String[count = packetBuffer.getDataInput().readByte()];
					for (i = 0; i < count; ++i) {
						Strings.stringList[i] = packetBuffer.getDataInput().readUTF();
					}
					return;
				}
				case 8: {
					// Three shorts in fixed order: unit price, maximum price, price step.
					InventoryTab.unitPrice = packetBuffer.getDataInput().readShort();
					InventoryTab.maxPrice = packetBuffer.getDataInput().readShort();
					InventoryTab.priceStep = packetBuffer.getDataInput().readShort();
					return;
				}
				case 11: {
					final byte b = packetBuffer.getDataInput().readByte();
					for (i = 0; i < b; ++i) {
						final Item shopItem;
						// Java evaluates arguments left to right, so the seven fields are read in
						// constructor order. Each item is cached under its itemId as a decimal
						// string.
						Item.descCache.put(new StringBuffer().append((shopItem = new ShopItem(packetBuffer.getDataInput().readByte(), packetBuffer.getDataInput().readUTF(), packetBuffer.getDataInput().readByte(), packetBuffer.getDataInput().readByte(), packetBuffer.getDataInput().readInt(), packetBuffer.getDataInput().readShort(), packetBuffer.getDataInput().readByte())).itemId).toString(), shopItem);
					}
					Network.itemsLoaded = true;
					return;
				}
				case 22: {
					final byte byte1;
					// 1 turns the minimap on, 0 turns PvP off and 2 locks the view; other values
					// change nothing.
					if ((byte1 = packetBuffer.getDataInput().readByte()) == 1) {
						GameScreen.minimapOn = true;
					}
					else if (byte1 == 0) {
						GameScreen.hasPvp = false;
					}
					else if (byte1 == 2) {
						GameScreen.lockedView = true;
					}
					break;
				}
				case 12: {
					try {
						final byte[] array = new byte[packetBuffer.getDataInput().available()];
						packetBuffer.getDataInput().read(array);
						UpgradeDataLoader.loadUpgrades(new DataInputStream(new ByteArrayInputStream(array)), true);
						Refresh.record(array, "dataUpgradeSave");
						return;
					}
					catch (Exception ex) {
						return;
					}
				}
				case 26: {
					Network.namesLoaded = true;
					count = packetBuffer.getDataInput().readByte();
					// Strings are keyed by their position: "0", "1" and so on.
					for (i = 0; i < count; ++i) {
						final String utf = packetBuffer.getDataInput().readUTF();
						Item.rawInfoCache.put(new StringBuffer().append(i).toString(), utf);
					}
					return;
				}
				case 21: {
					// 0 sets menuOffset to 0 and any other value sets 12; the view is refreshed
					// before the commit.
					final byte byte2 = packetBuffer.getDataInput().readByte();
					if (byte2 == 0) {
						GameScreen.menuOffset = 0;
						ClientState.refreshView();
					}
					else {
						GameScreen.menuOffset = 12;
						ClientState.refreshView();
					}
					ClientState.commit();
					break;
				}
				case 13: {
					// Each row holds exactly six shorts, so the packet carries count × 6 shorts.
					Config.rewards = new short[count = packetBuffer.getDataInput().readByte()][];
					for (i = 0; i < count; ++i) {
						Config.rewards[i] = new short[6];
						for (int j = 0; j < Config.rewards[i].length; ++j) {
							Config.rewards[i][j] = packetBuffer.getDataInput().readShort();
						}
					}
					return;
				}
				case 19: {
					// Two count-prefixed short arrays follow each other; the second count is read
					// only after the first array is full.
					Inventory.slotsA = new short[count = packetBuffer.getDataInput().readByte()];
					for (i = 0; i < count; ++i) {
						Inventory.slotsA[i] = packetBuffer.getDataInput().readShort();
					}
					Inventory.slotsB = new short[count = packetBuffer.getDataInput().readByte()];
					for (i = 0; i < count; ++i) {
						Inventory.slotsB[i] = packetBuffer.getDataInput().readShort();
					}
					return;
				}
				case 17: {
					// Stores server time minus the local clock base; for example, a server value
					// of 10000 with clockBase 9400 gives an offset of 600.
					Game.serverOffset = packetBuffer.getDataInput().readLong() - Game.clockBase;
					return;
				}
				case 27: {
					final byte byte3;
					// Only 1 shows labels; every other value hides them.
					if ((byte3 = packetBuffer.getDataInput().readByte()) == 1) {
						GameScreen.showLabels = true;
						return;
					}
					GameScreen.showLabels = false;
					return;
				}
				default: {
					return;
				}
			}
		}
		catch (Exception ex3) {}
	}
	
	/**
	 * Parses the rest of the packet as character part resources with mode 1 and records it as
	 * dataCharPart. Failures are ignored silently.
	 */
	private static void loadCharPartData(final PacketBuffer packetBuffer) {
		try {
			final byte[] array = new byte[packetBuffer.getDataInput().available()];
			packetBuffer.getDataInput().read(array);
			ResourceCache.loadResources(new DataInputStream(new ByteArrayInputStream(array)), 1);
			Refresh.record(array, "dataCharPart");
		}
		catch (Exception ex) {}
	}
	
	/**
	 * Kind 4 is recorded as dataPotion and kind 8 as dataPotionClan; other kinds are parsed but
	 * not recorded.
	 */
	private static void loadPotionData(final PacketBuffer packetBuffer, final byte b) {
		try {
			final byte[] array = new byte[packetBuffer.getDataInput().available()];
			packetBuffer.getDataInput().read(array);
			SpawnedItem.loadPotions(new DataInputStream(new ByteArrayInputStream(array)), true, b);
			if (b == 4) {
				Refresh.record(array, "dataPotion");
			}
			if (b != 8) {
				return;
			}
			Refresh.record(array, "dataPotionClan");
		}
		catch (Exception ex) {}
	}
	
	/**
	 * Parses the rest as potions with kind 4 and records the bytes as dataPotion.
	 */
	private static void loadPotionDataBasic(final PacketBuffer packetBuffer, final byte b) {
		try {
			final byte[] array = new byte[packetBuffer.getDataInput().available()];
			packetBuffer.getDataInput().read(array);
			SpawnedItem.loadPotions(new DataInputStream(new ByteArrayInputStream(array)), true, (byte)4);
			Refresh.record(array, "dataPotion");
		}
		catch (Exception ex) {}
	}
	
	/**
	 * Rebuilds Player.skillList from a count-prefixed list, sorts it, sends action (0, 0), sets
	 * chatDirty and rebuilds the quick slots.
	 */
	private void loadItemList(final PacketBuffer pb) {
		try {
			frameId = 0;
			Player.skillList.clear();
			for (int quantity = pb.getDataInput().readByte(), i = 0; i < quantity; ++i) {
				final Item knockItem;
				// readItemStack returns null only when construction fails. A stack that fails
				// later is still added, partly filled.
				if ((knockItem = readItemStack(pb)) != null) {
					// armor keeps the item's read position (the third accepted item gets 2), so it
					// survives the sort below.
					knockItem.armor = frameId;
					Player.skillList.add(knockItem);
					++frameId;
				}
			}
			Player.skillList = Item.sortItems(Player.skillList);
			Network.instance().sendAction((byte)0, (byte)0, null);
			Player.chatDirty = false;
			for (int j = 0; j < Player.skillList.size(); ++j) {
				final Skill2 skill;
				// chatDirty is set by the first unslotted item whose type is not 3 or 6, or by any
				// unslotted item while readyCount is below selectedTab.
				if ((skill = (Skill2)Player.skillList.get(j)).slot == -1 && (skill.type != 3 && skill.type != 6 || SkillMenu.readyCount < Player.selectedTab)) {
					Player.chatDirty = true;
					break;
				}
			}
			Player.rebuildQuickSlots();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reads one stack in wire order: constructor fields, stats, a count-prefixed list of (byte,
	 * short) attributes, a state byte, then grade and category.
	 */
	private static Skill2 readItemStack(final PacketBuffer packetBuffer) {
		Skill2 skill2 = null;
		try {
			skill2 = new Skill2(packetBuffer.getDataInput().readShort(), packetBuffer.getDataInput().readShort(), packetBuffer.getDataInput().readShort(), packetBuffer.getDataInput().readByte(), packetBuffer.getDataInput().readByte(), packetBuffer.getDataInput().readUTF(), packetBuffer.getDataInput().readShort(), packetBuffer.getDataInput().readShort(), (short)0);
			skill2.setStats(packetBuffer.getDataInput().readByte(), packetBuffer.getDataInput().readShort(), packetBuffer.getDataInput().readInt(), packetBuffer.getDataInput().readShort(), packetBuffer.getDataInput().readInt(), packetBuffer.getDataInput().readByte(), packetBuffer.getDataInput().readUTF(), packetBuffer.getDataInput().readByte(), packetBuffer.getDataInput().readShort(), packetBuffer.getDataInput().readByte());
			skill2.attributes.clear();
			for (int quantity = packetBuffer.getDataInput().readByte(), i = 0; i < quantity; ++i) {
				final SlotEntry slotEntry = new SlotEntry(packetBuffer.getDataInput().readByte(), packetBuffer.getDataInput().readShort());
				skill2.attributes.add(slotEntry);
			}
			skill2.state = packetBuffer.getDataInput().readByte();
			// A positive state is followed by two shorts that are skipped to keep alignment.
			if (skill2.state > 0) {
				packetBuffer.getDataInput().readShort();
				packetBuffer.getDataInput().readShort();
			}
			skill2.grade = packetBuffer.getDataInput().readByte();
			skill2.category = packetBuffer.getDataInput().readByte();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return skill2;
	}
	
	public static void handleEntitySpawn(final PacketBuffer packetBuffer) {
		try {
			// Spawn packets are ignored while the session is disconnected.
			if (!Session.connected) {
				return;
			}
			final short short1 = packetBuffer.getDataInput().readShort();
			final short short2 = packetBuffer.getDataInput().readShort();
			// Any existing type-1 actor with this id is marked processed before the new one is
			// spawned.
			final Actor character = Actor.findActor(short1, (byte)1);
			if (character != null) {
				character.processed = true;
			}
			Actor caronte;
			// Arguments are read left to right, so the two position shorts come after short2,
			// which was read earlier.
			if ((caronte = Actor2.spawn(short1, packetBuffer.getDataInput().readShort(), packetBuffer.getDataInput().readShort(), short2)) == null) {
				return;
			}
			caronte.level = packetBuffer.getDataInput().readShort();
			caronte.hp = packetBuffer.getDataInput().readInt();
			caronte.exp = packetBuffer.getDataInput().readInt();
			final short short3 = packetBuffer.getDataInput().readShort();
			caronte.owner = new Owner((short)(-1), short3);
			caronte.index = packetBuffer.getDataInput().readShort();
			caronte.flag = packetBuffer.getDataInput().readByte();
			caronte.loaded = true;
			// The stack byte is optional. A positive value is appended to the name after
			// Strings.separator; for example, stack 3 gives name, separator, "3".
			if (packetBuffer.getDataInput().available() > 0) {
				if ((caronte.stack = packetBuffer.getDataInput().readByte()) > 0) {
					caronte.displayName = new StringBuffer(String.valueOf(caronte.displayName)).append(Strings.separator).append(caronte.stack).toString();
					caronte.refreshLabel();
				}
			}
			GameScreen.addPlayer(caronte);
			if (caronte.effectCount > 0) {
				GameScreen.spawnEffect((short)32, 0, caronte.posX, caronte.posY, caronte.id, caronte.angle, (byte)caronte.sector, null);
			}
			// A living actor with hp 0 or less is marked dead and its lastSeen is reset to 0.
			if (caronte.isAlive() && caronte.hp <= 0) {
				caronte.dead = true;
				caronte.lastSeen = 0L;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void queuePacket(final PacketBuffer obj) {
		try {
			if (!Session.connected) {
				return;
			}
			// In remote play, once the list exceeds 20 entries, index 1 is dropped (index 0 is
			// kept) before appending, so the list stays at 21 or fewer entries.
			if (Game.remote && GameScreen.fireObjList.size() > 20) {
				GameScreen.fireObjList.removeAt(1);
			}
			obj.flags = 1;
			GameScreen.fireObjList.add(obj);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void handleEntityRemove(final PacketBuffer packetBuffer) {
		try {
			final Actor2 entity;
			// Looks up a type-1 actor; a missing or already removed one is ignored.
			if ((entity = (Actor2)Actor.findActor(packetBuffer.getDataInput().readShort(), (byte)1)) == null || entity.isRemoved()) {
				return;
			}
			// In state 4, a negative index leaves the entity untouched; otherwise its effects are
			// removed first.
			if (entity.state == 4) {
				if (entity.index < 0) {
					return;
				}
				entity.removeEffects();
			}
			if (entity.sprite != null) {
				entity.dispose();
			}
			entity.visible = false;
			entity.tooltip = null;
			((Actor)entity).renderer = null;
		}
		catch (Exception ex) {}
	}
	
	public static void handleEntityUpdate(final PacketBuffer packetBuffer) {
		try {
			// Reads attacker id and type, victim id and type, then a target id.
			final short short1 = packetBuffer.getDataInput().readShort();
			final byte byte1 = packetBuffer.getDataInput().readByte();
			final short short2 = packetBuffer.getDataInput().readShort();
			final byte byte2 = packetBuffer.getDataInput().readByte();
			final short short3 = packetBuffer.getDataInput().readShort();
			final Actor character = Actor.findActor(short2, byte2);
			final Actor character2 = Actor.findActor(short1, byte1);
			// Only a type-0 attacker takes the new target.
			if (byte1 == 0 && character2 != null && !character2.isRemoved()) {
				character2.target = short3;
			}
			if (character == null || character.isRemoved()) {
				return;
			}
			// A victim that is already at zero hp is left alone, so a repeated packet does not
			// reassign the owner.
			if (character.hp <= 0) {
				return;
			}
			character.hp = 0;
			// The owner becomes the attacker, which may be null when the attacker was not found.
			character.setOwner(character2);
			if ((character == GameScreen.game || character.angle != 0 || MathUtil.nextInt(3) != 0) && character.mode != 4) {
				return;
			}
			return;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
	}
	
	public static void handleEntityStats(final PacketBuffer packetBuffer) {
		try {
			final Actor actor;
			// The id is read before the type byte because arguments are evaluated left to right.
			if ((actor = Actor.findActor(packetBuffer.getDataInput().readShort(), packetBuffer.getDataInput().readByte())) == null || actor.isRemoved()) {
				return;
			}
			actor.exp = packetBuffer.getDataInput().readInt();
			actor.mpCurrent = packetBuffer.getDataInput().readInt();
			actor.removeEffects();
		}
		catch (Exception ex) {}
	}
}
