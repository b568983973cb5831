/*
 * Applies binary server packets to shared static game state by reading fields from each packet's
 * input stream in exactly the order the sender wrote them. handleDataUpdate dispatches on a
 * leading key byte, either reading small tables inline or copying every remaining byte into a
 * buffer that a table loader parses before the raw bytes are logged. The other handlers look up an
 * Enemy by id and type and then overwrite its stats, animation and targets, or spawn, queue,
 * remove or retarget entities. Nearly every handler catches its own exceptions and either prints
 * or discards them, so a short or malformed packet leaves any fields already read applied.
 */
package game11;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

// Handlers that read incoming server packets and update game state: data tables,
// item lists, monsters, and creature and enemy updates.
public final class PacketHandler extends BaseHandler {

	private short[][] bonusTableC = { { 180, 181, 182 }, { 183, 184, 185 }, { 186, 187, 188 }, { 189, 190, 191 }, { 192, 193, 194 } };

	/**
	 * Every method below takes its own parameter named packet, which shadows this field.
	 */
	public ByteStream packet = null;

	public static byte state;

	/**
	 * Reset to 0 by loadUnitList and incremented once per unit it keeps, so it is shared across
	 * calls on any instance.
	 */
	private static short nextId;
	public static ImageLoader[] slots;


	public static int lastIndex;

	public static byte level;

	// Reads an image packet; type 7 images are stored in the icon cache under their id.
	public final void handleVariant(ByteStream packet) {
		try {
			byte type = packet.getInput().readByte();
			short id = packet.getInput().readShort();
			// The buffer takes every byte left after the type and id, so the image data must be
			// the last thing in the packet.
			byte[] variant = new byte[packet.getInput().available()];
			packet.getInput().read(variant);
			if (Flags.isDebug()) {
				EventBus.log.add(new RawPacket(id, variant));
			}
			ImageLoader image = ImageLoader.load(variant);
			// Only type 7 is stored; an image of any other type is decoded and then dropped.
			switch (type) {
				case 7:
					// The cache key is the id written as a decimal string, e.g. id 42 becomes
					// "42", so a later image with the same id replaces the earlier one.
					Flags.iconCache.put(new StringBuffer().append(id).toString(), new IconImage(image));
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads a creature update into an existing Enemy found by id and type; when none is found it
	 * returns with the rest of the packet unread. Kinds 2 and 3 read target, animation and weapon
	 * fields, other kinds read action state, optional names and an optional extra byte, and every
	 * path ends with three optional trailing shorts.
	 */
	public final void updateCreature(ByteStream packet) {
		try {
			short playerId = packet.getInput().readShort();
			byte playerType = packet.getInput().readByte();
			Enemy player = Enemy.findEnemy(playerId, playerType);
			if (player == null) {
				return;
			}
			// kind is read here to follow wire order but stored only after the label, so the reads
			// of moveMode, stance, b and team must stay between.
			byte kind = packet.getInput().readByte();
			player.moveMode = packet.getInput().readByte();
			player.stance = packet.getInput().readByte();
			// b is held until setMode at the end; for kinds 2 and 3 a value of 3 is changed to -1
			// first.
			byte b = packet.getInput().readByte();
			player.team = packet.getInput().readByte();
			player.label = packet.getInput().readUTF();
			player.kind = kind;
			player.power = packet.getInput().readShort();
			player.xp = packet.getInput().readInt();
			player.hp = packet.getInput().readInt();
			player.rank = packet.getInput().readShort();
			player.speed = packet.getInput().readInt();
			player.flag = packet.getInput().readByte();

			if (player.kind == 1) {
				player.spriteRow = 4;
			}
			// A creature with hp of zero or below loses its target and is marked dead; a live one
			// has its deathTimer cleared.
			if (player.hp <= 0) {
				player.setTarget((Enemy) null);
				player.dead = true;
			}
			else {
				player.deathTimer = 0;
			}

			if (player.kind == 2 || player.kind == 3) {
				if (b == 3) {
					b = -1;
				}
				// Kind 3 ends on sprite row 2, kind 2 on row 4; kind 1 got row 4 above and goes to
				// the other branch.
				player.spriteRow = 4;
				if (player.kind == 3) {
					player.spriteRow = 2;
				}
				player.targetId = packet.getInput().readShort();
				byte animMode = packet.getInput().readByte();

				short weaponId = packet.getInput().readShort();
				byte moveMode = packet.getInput().readByte();

				player.setAnim(2, 2);
				// This second moveMode overwrites the one read earlier in the packet, after
				// setAnim has run.
				player.moveMode = moveMode;
				player.weaponId = weaponId;
				player.setAnimMode(animMode);
				if (Config.phase == 4) {
					// In phase 4 a fresh Behavior is built at the creature's current position and
					// layer in both branches.
					player.behavior = new Behavior(player.id, player.posX, player.posY, 0, (byte) player.layer);
					player.animState = 4;
				}
			} else {
				if (Config.phase == 4) {
					player.behavior = new Behavior(player.id, player.posX, player.posY, 0, (byte) player.layer);
					player.setAnim(4, 3);
					player.animTime = 100;
					player.animState = 4;
				}
				else {
					player.behavior = null;
					player.setAnim(7, 7);
					player.animTime = 26;
				}

				player.actionState = packet.getInput().readByte();
				// This byte is read only to keep the stream aligned for the fields that follow.
				packet.getInput().readByte();
				
				if (playerType == 2) {
					player.nameA = packet.getInput().readUTF();
					player.nameB = packet.getInput().readUTF();
				}

				// The extra byte is taken whenever any bytes remain at this point.
				if (packet.getInput().available() > 0) {
					player.extra = packet.getInput().readByte();
				}

				if (Config.phase == 3) {
					// In phase 3 the creature is selected through NetSender before refresh, so the
					// selection request carries this playerId.
					NetSender.get().select(playerId);
					player.refresh();

				}
				if (GameScreen.mode == 1) {
					// number the players of each team in order
					byte s1 = 0;
					byte s2 = 0;
					// Renumbers slotIndex per team in list order, e.g. players on teams 1, 2, 1
					// get slots 0, 0, 1; players on other teams keep their old slot.
					for (int i = 0; i < GameScreen.players.size(); i++) {
						Enemy other = (Enemy) GameScreen.players.get(i);
						if (other.team == 1) {
							other.slotIndex = s1;
							s1++;
						}
						else if (other.team == 2) {
							other.slotIndex = s2;
							s2++;
						}
					}
					// The updated player becomes the hover target only when hovering was on and
					// nothing is hovered yet.
					if (GameScreen.wasHovering && GameScreen.hoverPlayer == null) {
						GameScreen.hoverPlayer = player;
					}

				}
			}
			player.loaded = true;
			player.setMode(b);
			player.refreshSprite();
			short frame;
			// Each of the three trailing shorts is optional: a failed read at the end of a shorter
			// packet gives -1 instead of aborting the update.
			try {
				frame = packet.getInput().readShort();
			}
			catch (Exception ex) {
				frame = -1;
			}
			player.setFrame(frame);
			short step;
			try {
				step = packet.getInput().readShort();
			}
			catch (Exception ex) {
				step = -1;
			}
			player.setStep(step);
			short delay;
			try {
				delay = packet.getInput().readShort();
			}
			catch (Exception ex) {
				delay = -1;
			}
			player.setDelay(delay);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Handles a one-byte event for a creature of type 0. A packet with no event byte, the local
	 * world entity, an unknown creature or one already marked processed is ignored. The processed
	 * flag is set before acting, so a second event for the same creature is dropped while the flag
	 * stays set.
	 */
	public static void handleCreatureEvent(ByteStream packet) {
		try {
			short playerId = packet.getInput().readShort();

			if (packet.getInput().available() == 0) {
				return;
			}
			byte effectType = packet.getInput().readByte();
			if (playerId == ((Enemy) GameScreen.world).id) {
				return;
			}
			Enemy player = Enemy.findEnemy(playerId, (byte) 0);
			if (player == null || player.processed) {
				return;
			}
			player.processed = true;
			// During a replay the event is passed to dispatchEvent and none of the effect cases
			// run.
			if (GameState.replaying) {
				GameScreen.dispatchEvent(playerId, (byte) 0);
				return;
			}

			switch (effectType) {
			case 1:
				// Event 1 sets an 8-tick action timer and shows effect 31 only while the banner is
				// on; otherwise nothing more happens.
				player.actionTimer = 8;
				if (GameScreen.bannerOn) {
					GameScreen.spawnEffect((short) 31, 0, player.posX, player.posY, (byte) player.layer, null);
					return;
				}
				break;
			case 2:
				// Event 2 within 100 units of either map edge sends the creature to that edge,
				// e.g. mapWidth 1000 and posX 950 gives moveTarget 1000; anywhere else it shows
				// effect 80 at half the creature's height.
				if (player.posX < 100) {
					player.actionTimer = 10;
					player.moveTarget = 0;
					return;
				}
				else if (player.posX > GameState.mapInfo.mapWidth - 100) {
					player.actionTimer = 10;
					player.moveTarget = GameState.mapInfo.mapWidth;
					return;
				}
				GameScreen.spawnEffect((short) 80, 0, player.posX, player.posY - player.height / 2, (byte) player.layer, null);
				return;
			case 3:
				if (player.kind != 2 && player.kind != 3) {
					// For kinds other than 2 and 3 it looks for a boat with this creature's id and
					// then for the first Config.ranges row whose column 0 is the current map id;
					// column 2 minus one and column 4 feed startAction. A boat with no matching
					// row breaks out of the search and falls through to effect 80.
					for (int i = 0; i < GameScreen.boats.size(); i++) {
						Behavior boat = (Behavior) GameScreen.boats.get(i);
						if (boat.id == player.id) {
							for (int j = 0; j < Config.ranges.length; j++) {
								if (Config.ranges[j][0] == GameState.mapInfo.mapId) {
									player.actionTimer = 80;
									player.startAction((byte) (Config.ranges[j][2] - 1), boat.posX, Config.ranges[j][4]);
									return;
								}
							}
							break;
						}
					}
					GameScreen.spawnEffect((short) 80, 0, player.posX, player.posY - player.height / 2, (byte) player.layer, null);
					return;
				}
				// Kinds 2 and 3 only get the 80-tick timer, with no effect and no action started.
				player.actionTimer = 80;
				return;
			default:
				GameScreen.spawnEffect((short) 80, 0, player.posX, player.posY - player.height / 2, (byte) player.layer, null);
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Reads a data table or setting selected by the leading type byte.
	public final void handleDataUpdate(ByteStream packet) {
		try {
			byte key = 0;
			// Keys with no case are ignored, and the outer catch discards any failure silently.
			switch (key = packet.getInput().readByte()) {
			case 2:
				try {
					// In each buffered case the loader runs before Log.write, so bytes that fail
					// to parse are not logged under their name.
					byte[] bmpBuffer = new byte[packet.getInput().available()];
					packet.getInput().read(bmpBuffer);
					ByteArrayInputStream bais = new ByteArrayInputStream(bmpBuffer);
					DataInputStream dis = new DataInputStream(bais);
					GameItem.loadTypes(dis, true);
					Log.write(bmpBuffer, "dataAttri");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case 3:
				loadUnitList(packet);
				break;
			case 4:
				// The length prefix is a signed byte, so inline tables like this one hold at most
				// 127 entries.
				Config.levelBytes = new byte[packet.getInput().readByte()];
				for (int i = 0; i < Config.levelBytes.length; i++) {
					Config.levelBytes[i] = packet.getInput().readByte();
				}
				break;
			case 5:
				loadCharPartData(packet);
				break;
			case 6:
				try {
					byte[] bmpBuffer = new byte[packet.getInput().available()];
					packet.getInput().read(bmpBuffer);
					ByteArrayInputStream bais = new ByteArrayInputStream(bmpBuffer);
					DataInputStream dis = new DataInputStream(bais);
					Config.loadNameMap(dis, true);
					Log.write(bmpBuffer, "dataNameMap");
				} catch (Exception ex) {
				}
				break;
			case 7:
				try {
					byte[] bmpBuffer = new byte[packet.getInput().available()];
					packet.getInput().read(bmpBuffer);
					ByteArrayInputStream bais = new ByteArrayInputStream(bmpBuffer);
					DataInputStream dis = new DataInputStream(bais);
					QuestEntry.readStrings(dis, true);
					Log.write(bmpBuffer, "dataNamePotionquest");
				} catch (Exception ex) {
				}
				break;
			case 8:
				// Three shorts in fixed order; a short packet leaves the ones already read set.
				ServerParams.primary = packet.getInput().readShort();
				ServerParams.secondary = packet.getInput().readShort();
				ServerParams.tertiary = packet.getInput().readShort();
				break;
			case 9:
				try {
					byte[] bmpBuffer = new byte[packet.getInput().available()];
					packet.getInput().read(bmpBuffer);
					ByteArrayInputStream bais = new ByteArrayInputStream(bmpBuffer);
					DataInputStream dis = new DataInputStream(bais);
					Config.loadItemMap(dis, true);
					Log.write(bmpBuffer, "dataItemMap");
				} catch (Exception ex) {
				}
				break;
			case 10:
				Config.itemCodes = new short[packet.getInput().readByte()];
				for (int i = 0; i < Config.itemCodes.length; i++) {
					Config.itemCodes[i] = packet.getInput().readShort();
				}
				break;
			case 11:
				// Items are keyed by their level as a string, so two items with the same level
				// leave only the later one; itemsReady is set only if the whole list is read.
				byte itemCount = packet.getInput().readByte();
				for (int i = 0; i < itemCount; i++) {
					GameItem potion = new ShopItem(packet.getInput().readByte(), packet.getInput().readUTF(), packet.getInput().readByte(), packet.getInput().readByte(), packet.getInput().readInt(), packet.getInput().readShort(),
							packet.getInput().readByte());
					GameItem.bmpCache.put(new StringBuffer().append(potion.level).toString(), potion);
				}
				NetSender.itemsReady = true;
				break;
			case 12:
				try {
					byte[] bmpBuffer = new byte[packet.getInput().available()];
					packet.getInput().read(bmpBuffer);
					ByteArrayInputStream bais = new ByteArrayInputStream(bmpBuffer);
					DataInputStream dis = new DataInputStream(bais);
					UpgradeSave.load(dis, true);
					Log.write(bmpBuffer, "dataUpgradeSave");
				} catch (Exception ex) {
				}
				break;
			case 13:
				// Each row is exactly six shorts; handleCreatureEvent reads columns 0, 2 and 4
				// when matching the current map.
				Config.ranges = new short[packet.getInput().readByte()][];
				for (int i = 0; i < Config.ranges.length; i++) {
					Config.ranges[i] = new short[6];
					for (int j = 0; j < Config.ranges[i].length; j++) {
						Config.ranges[i][j] = packet.getInput().readShort();
					}
				}
				break;
			case 15:
				try {
					byte[] bmpBuffer = new byte[packet.getInput().available()];
					packet.getInput().read(bmpBuffer);
					ByteArrayInputStream bais = new ByteArrayInputStream(bmpBuffer);
					DataInputStream dis = new DataInputStream(bais);
					MonTable.load(dis, true);
					Log.write(bmpBuffer, "dataMon");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case 17:
				long time = packet.getInput().readLong();
				// The offset is server time minus the local base, e.g. 5000 - 4200 = 800.
				GameState.clockOffset = time - GameState.clockBase;
				break;
			case 18:
				// Key 18 loads potion table type 8 (logged as dataPotionClan); key 25 loads type
				// 4.
				loadPotionData(packet, (byte) 8);
				break;
			case 19:
				// Two tables arrive back to back, each with its own byte count.
				BaseScreen.tableA = new short[packet.getInput().readByte()];
				for (int i = 0; i < BaseScreen.tableA.length; i++) {
					BaseScreen.tableA[i] = packet.getInput().readShort();
				}
				BaseScreen.tableB = new short[packet.getInput().readByte()];
				for (int i = 0; i < BaseScreen.tableB.length; i++) {
					BaseScreen.tableB[i] = packet.getInput().readShort();
				}
				break;
			case 21:
				byte bannerIndex = packet.getInput().readByte();
				// Index 0 gives a banner offset of 0 and any other value 12; colours are refreshed
				// and then applied either way.
				if (bannerIndex == 0) {
					GameScreen.bannerOffset = 0;
					Colors.refresh();
				}
				else {
					GameScreen.bannerOffset = 12;
					Colors.refresh();
				}
				Colors.apply();
				break;
			case 22:
				byte canvasIndex = packet.getInput().readByte();
				// Value 1 sets sparkOn, 0 clears bannerOn, 2 sets refreshPending; any other value
				// changes nothing.
				if (canvasIndex == 1) {
					GameScreen.sparkOn = true;
				}
				else if (canvasIndex == 0) {
					GameScreen.bannerOn = false;
				}
				else if (canvasIndex == 2) {
					GameScreen.refreshPending = true;
				}
				break;
			case 23:
				loadCharPartData(packet);
				break;
			case 25:
				loadPotionData(packet, (byte) 4);
				break;
			case 26:
				// namesReady is set before the names are read, so it stays true even if the list
				// is cut short.
				NetSender.namesReady = true;
				byte nameCount = packet.getInput().readByte();
				for (int i = 0; i < nameCount; i++) {
					String n = packet.getInput().readUTF();
					// Names are keyed by their position as a string, "0", "1" and so on, replacing
					// any earlier name at that position.
					GameItem.nameCache.put(new StringBuffer().append(i).toString(), n);
				}
				break;
			case 27:
				byte loadFlag = packet.getInput().readByte();
				// wasLoaded is true only for value 1; every other value clears it.
				if (loadFlag == 1) {
					GameScreen.wasLoaded = true;
				}
				else {
					GameScreen.wasLoaded = false;
				}
				break;
			case 28:
				// Keys 28 and 29 both load potion table type 4.
				loadPotionDataFixed(packet, (byte) 4);
				break;
			case 29:
				loadPotionDataFixed(packet, (byte) 4);
				break;
			case 30:
				// The whole string table is replaced, so earlier strings are dropped even when the
				// new count is smaller.
				Strings.stringTable = new String[packet.getInput().readByte()];
				for (int i = 0; i < Strings.stringTable.length; i++) {
					Strings.stringTable[i] = packet.getInput().readUTF();
				}
				break;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Passes every remaining byte to readVersionData with argument 1 and then logs it as
	 * dataCharPart; keys 5 and 23 both come here, and errors are discarded.
	 */
	private static void loadCharPartData(ByteStream packet) {
		try {
			byte[] bmpBuffer = new byte[packet.getInput().available()];
			packet.getInput().read(bmpBuffer);
			ByteArrayInputStream bais = new ByteArrayInputStream(bmpBuffer);
			DataInputStream dis = new DataInputStream(bais);
			CacheHelper.readVersionData(dis, 1);
			Log.write(bmpBuffer, "dataCharPart");
		} catch (Exception ex) {
		}
	}

	/**
	 * The type goes both to PotionTable.load and to the choice of log name: 4 logs as dataPotion,
	 * 8 as dataPotionClan, and any other type is loaded but not logged.
	 */
	private static void loadPotionData(ByteStream packet, byte type) {
		try {
			byte[] bmpBuffer = new byte[packet.getInput().available()];
			packet.getInput().read(bmpBuffer);
			ByteArrayInputStream bais = new ByteArrayInputStream(bmpBuffer);
			DataInputStream dis = new DataInputStream(bais);
			PotionTable.load(dis, true, type);
			if (type == 4) {
				Log.write(bmpBuffer, "dataPotion");
			}
			else if (type == 8) {
				Log.write(bmpBuffer, "dataPotionClan");
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Loads the remaining bytes as potion table type 4 and logs them as dataPotion; keys 28 and 29
	 * come here.
	 */
	private static void loadPotionDataFixed(ByteStream packet, byte type) {
		try {
			byte[] bmpBuffer = new byte[packet.getInput().available()];
			packet.getInput().read(bmpBuffer);
			ByteArrayInputStream bais = new ByteArrayInputStream(bmpBuffer);
			DataInputStream dis = new DataInputStream(bais);
			PotionTable.load(dis, true, (byte) 4);
			Log.write(bmpBuffer, "dataPotion");
		} catch (Exception ex) {
		}
	}

	/**
	 * Rebuilds Player.skillList from a counted list of units. Each kept unit gets its position
	 * among kept units in attack before sorting, e.g. units read as ok, null, ok get 0 and 1.
	 * After sorting it sends action 0 and sets loggedIn when any unit has timeLeft -1 and is not a
	 * kind 3 or 6 unit while availableCount is at least mapMode.
	 */
	private void loadUnitList(ByteStream packet) {
		try {
			nextId = 0;
			Player.skillList.clear();
			byte unitCount = packet.getInput().readByte();

			for (int k = 0; k < unitCount; k++) {
				Item2 unit = readUnit(packet);
				if (unit == null) {
					continue;
				}
				unit.attack = nextId;
				Player.skillList.add(unit);
				nextId++;
			}
			Player.skillList = GameItem.sortItems(Player.skillList);
			NetSender.get().sendAction((byte) 0, (byte) 0, null);
			Player.loggedIn = false;
			for (int k = 0; k < Player.skillList.size(); k++) {
				Item2 unit = (Item2) Player.skillList.get(k);
				if (unit.timeLeft != -1 || (unit.kind == 3 || unit.kind == 6) && Inventory.availableCount >= Player.mapMode) {
					continue;
				}
				Player.loggedIn = true;
				break;
			}
			Player.refreshQuickSlots();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads one unit in fixed order: constructor fields, details, counted attributes, slot2,
	 * quality and extra byte. It returns null only if construction fails; a later failure returns
	 * the unit with the fields read so far.
	 */
	private static Item2 readUnit(ByteStream packet) {
		Item2 u = null;
		try {
			u = new Item2(packet.getInput().readShort(), packet.getInput().readShort(), packet.getInput().readShort(), packet.getInput().readByte(), packet.getInput().readByte(), packet.getInput().readUTF(), packet.getInput().readShort(),
					packet.getInput().readShort(), (short) 0);
			u.setDetails(packet.getInput().readByte(), packet.getInput().readShort(), packet.getInput().readInt(), packet.getInput().readShort(), packet.getInput().readInt(), packet.getInput().readByte(), packet.getInput().readUTF(),
					packet.getInput().readByte(),
					packet.getInput().readShort(), packet.getInput().readByte());
			u.attributes.clear();
			byte attributeCount = packet.getInput().readByte();
			for (int l = 0; l < attributeCount; l++) {
				ItemSlot2 slot = new ItemSlot2(packet.getInput().readByte(), packet.getInput().readShort());
				u.attributes.add(slot);
			}
			u.slot2 = packet.getInput().readByte();
			// When slot2 is positive two more shorts follow, and they are read and dropped to keep
			// the stream aligned.
			if (u.slot2 > 0) {
				packet.getInput().readShort();
				packet.getInput().readShort();
			}
			u.quality = packet.getInput().readByte();
			u.extraByte = packet.getInput().readByte();
			return u;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return u;
	}

	/**
	 * Spawns a monster only while GameScreen2 is running. An existing type 1 entity with the same
	 * index is marked processed before Monster3.spawn replaces it, and a null result stops the
	 * handler. Stats, a drop code and the spawn index follow; an optional rank above zero is
	 * appended to the label after the separator, e.g. rank 3 adds the separator and "3".
	 */
	public static void handleMonsterSpawn(ByteStream packet) {
		try {
			if (!GameScreen2.running) {
				return;
			}
			short playerIndex = packet.getInput().readShort();
			short monsterId = packet.getInput().readShort();
			Enemy player = Enemy.findEnemy(playerIndex, (byte) 1);
			if (player != null) {
				player.processed = true;
			}
			if ((player = Monster3.spawn(playerIndex, packet.getInput().readShort(), packet.getInput().readShort(), monsterId)) == null) {
				return;
			}

			player.power = packet.getInput().readShort();
			player.hp = packet.getInput().readInt();
			player.xp = packet.getInput().readInt();
			short dropCode = packet.getInput().readShort();
			player.heldItem = new ItemStack((short) -1, dropCode);
			player.spawnIndex = packet.getInput().readShort();
			player.spawnFlag = packet.getInput().readByte();
			player.loaded = true;
			if (packet.getInput().available() > 0) {
				player.rank = packet.getInput().readByte();
				if (player.rank > 0) {
					player.label = new StringBuffer(String.valueOf(player.label)).append(Strings.separator).append(player.rank).toString();
					player.refreshSprite();
				}
			}
			GameScreen.addPlayer(player);

			// A monster with a bonus timer gets effect 32 tied to its id, variant and colour.
			if (player.bonusTimer > 0) {
				GameScreen.spawnEffectWithOwner((short) 32, 0, player.posX, player.posY, player.id, player.variant, (byte) player.colorIndex, null);
			}
			// An active monster spawned with no hp is marked dead at once with its timestamp
			// cleared.
			if (player.isActive() && player.hp <= 0) {
				player.dead = true;
				player.timestamp = 0;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Flags the packet with 1 and appends it to objFires while GameScreen2 runs. During a replay,
	 * when more than 20 are queued, the element at index 1 is removed first, so index 0 stays and
	 * the queue stays near 21.
	 */
	public static void enqueuePacket(ByteStream flag) {
		try {
			if (!GameScreen2.running) {
				return;
			}
			if (GameState.replaying) {
				if (GameScreen.objFires.size() > 20) {
					GameScreen.objFires.removeAt(1);
				}
			}
			flag.flags = 1;
			GameScreen.objFires.add(flag);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	
	/**
	 * Hides a live type 1 entity that is a Monster3; a cast failure or any other error is
	 * discarded. With deathTimer 4 a negative spawnIndex leaves it untouched, otherwise it is
	 * released before any attachment is detached and its visibility, shadow and owner are cleared.
	 */
	public static void removeMonster(ByteStream packet) {
		try {
			short playerIndex = packet.getInput().readShort();
			Monster3 entity = (Monster3) Enemy.findEnemy(playerIndex, (byte) 1);
			if (entity == null) {
				return;
			}
			if (entity.isDead()) {
				return;
			}
			if (entity.deathTimer == 4) {
				if (entity.spawnIndex < 0) {
					return;
				}
				entity.release();
			}
			if (entity.attachment != null) {
				entity.detach();
			}
			entity.visible = false;
			entity.shadow = null;
			((Enemy) entity).owner = null;
		} catch (Exception ex) {
		}
	}

	/**
	 * Reads a source and a target; a live source of kind 0 gets targetX from the packet. A live
	 * target with hp above zero has hp set to 0 and targets the source; the checks after that
	 * return on every path and change nothing further.
	 */
	public static void handleTargetUpdate2(ByteStream packet) {
		try {
			short playerIndex = packet.getInput().readShort();
			byte kind = packet.getInput().readByte();
			short targetIndex = packet.getInput().readShort();
			byte lightFlag = packet.getInput().readByte();
			short velX = packet.getInput().readShort();
			Enemy player2 = Enemy.findEnemy(targetIndex, lightFlag);
			Enemy player1 = Enemy.findEnemy(playerIndex, kind);
			if (kind == 0 && player1 != null && !player1.isDead()) {
				player1.targetX = velX;
			}
			if (player2 == null || player2.isDead()) {
				return;
			}
			if (player2.hp <= 0) {
				return;
			}
			player2.hp = 0;
			player2.setTarget(player1);
			if (player2 != GameScreen.world && (player2.variant != 0 || MathUtil.randomBelow(3) != 0)) {
				return;
			}
			if (player2.actionState == 4) {
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void updateEntityStats(ByteStream packet) {
		try {
			// Java evaluates arguments left to right, so the short id is read before the type
			// byte, matching the wire order.
			Enemy entity = Enemy.findEnemy(packet.getInput().readShort(), packet.getInput().readByte());
			if (entity == null) {
				return;
			}
			if (entity.isDead()) {
				return;
			}
			int xp = packet.getInput().readInt();
			int maxXp = packet.getInput().readInt();
			entity.xp = xp;
			entity.maxXp = maxXp;
			// xp and maxXp are stored before release runs, and only for an entity that is not
			// dead.
			entity.release();
		} catch (Exception ex) {
		}
	}
}
