/*
 * Turns menu choices and incoming server packets into client state changes. handleAction switches
 * on an action code: it sends a request through the Network singleton, toggles a World display
 * flag, fills the first three SkillItems of Player.skillList from a preset row, or opens a
 * follow-up list whose items carry another action code of this same switch. handleReply reads a
 * screen id and either hands it to a matching trigger, keeping the id and buffer in nextScreenID
 * and connection, or passes it to readGameState, which parses map, stats, points and mode data and
 * stores a MapData in MapData.cache. readObjects, readEffects and routeMessage parse other packet
 * types into ActorList.actors, World.projectiles and the ItemFactory image tables.
 */
package game5;

import java.io.IOException;

/**
 * The MenuItems built here get this as their last argument, and their action codes (3, 8, 10, 16,
 * 17, 20) are all cases of handleAction.
 */
public final class PacketHandler extends Widget {
	/**
	 * Five rows of three values used by action 16; the row index is the 0-4 value carried by the
	 * items that action 14 builds.
	 */
	private short[][] optionCodesA = new short[][] { { 33, 35, 37 },
			{ 15, 29, 122 }, { 44, 48, 50 }, { 51, 53, 55 }, { 58, 66, 68 } };

	/**
	 * Rows for action 17, which is reached from the list built by action 15.
	 */
	private short[][] optionCodesB = new short[][] { { 83, 84, 85 },
			{ 86, 87, 123 }, { 124, 125, 12 }, { 52, 63, 56 },
			{ 126, 127, 69 } };

	/**
	 * Rows for action 8, which is reached from the list built by action 7.
	 */
	private short[][] effectFrames = new short[][] { { 180, 181, 182 },
			{ 183, 184, 185 }, { 186, 187, 188 }, { 189, 190, 191 },
			{ 192, 193, 194 } };

	/**
	 * Rows for action 10, which is reached from the list built by action 9.
	 */
	private short[][] attackFrames = new short[][] { { 212, 213, 214 },
			{ 215, 216, 217 }, { 218, 219, 220 }, { 221, 222, 223 },
			{ 224, 225, 226 } };

	/**
	 * Set together with nextScreenID only when checkTrigger returns true, so the unread rest of
	 * that reply is kept; null until then.
	 */
	public PacketBuffer connection = null;

	public short nextScreenID = 0;

	/**
	 * Cleared to 0 at the start of every handleReply.
	 */
	public static byte state;

	/**
	 * Set false when a reply is held back for a trigger.
	 */
	public static boolean ready;

	private static short cameraX;

	/**
	 * Sent with the chosen value by action 0; starts at -1 and nothing in this class assigns it
	 * again.
	 */
	private static short cachedId;

	private int pendingCount = 0;

	/**
	 * Passed as the second argument of the commands sent by actions 1, 12, 13 and 18.
	 */
	private static short clientVersion;

	public static int cursorPos;

	private static byte[] buffer;

	public static short lastSelect;

	public static GameImage[] entries;

	private static short mouseY;

	private static short extraSlot;

	public static byte mapId;

	public static int countdown;

	public static byte flags;

	public static String noticeText;

	static {
		// Registers the class first, then sets the statics through cinitclone.
		Static.regClass(31);
		cinitclone();
	}

	/**
	 * Resets the static scalar fields and noticeText to their start values, with -1 marking an
	 * unset id or counter; buffer and entries are left as they are.
	 */
	public static void cinitclone() {
		state = 0;
		ready = false;
		cameraX = 0;
		cachedId = -1;
		clientVersion = 0;
		cursorPos = 0;
		lastSelect = -1;
		mouseY = -1;
		extraSlot = -1;
		mapId = 0;
		countdown = -1;
		flags = -1;
		noticeText = "";
	}

	/**
	 * value is an index or id, depending on the case, and is cut to byte or short when sent. The
	 * preset-filling cases index a five-row table with it, so value must be 0-4 there.
	 */
	public final void handleAction(final int action, final int value) {
		switch (action) {
		case 0:
			// The request goes out before the menu closes, and the other sending cases that close
			// a menu keep this order.
			Network.getInstance().send(cachedId, (byte) value);
			GameState3.closeMenu();
			break;
		case 11:
			Network.getInstance().sendAction((byte) 5, (short) value, (byte) 0);
			break;
		case 17:
			// Only the first three skill items change, since the loop breaks after index 2, and a
			// shorter list changes fewer; for value 2 they get 124, 125 and 12.
			for (int i2 = 0; i2 < Player.skillList.size(); i2++) {
				SkillItem item;
				(item = (SkillItem) Player.skillList.get(i2)).itemId4 = optionCodesB[value][i2];
				if (i2 == 2)
					break;
			}
			break;
		case 16:
			for (int i2 = 0; i2 < Player.skillList.size(); i2++) {
				SkillItem item;
				(item = (SkillItem) Player.skillList.get(i2)).itemId4 = optionCodesA[value][i2];
				if (i2 == 2)
					break;
			}
			break;
		case 8:
			for (int i2 = 0; i2 < Player.skillList.size(); i2++) {
				SkillItem item;
				(item = (SkillItem) Player.skillList.get(i2)).itemId4 = effectFrames[value][i2];
				if (i2 == 2)
					break;
			}
			break;
		case 10:
			for (int i2 = 0; i2 < Player.skillList.size(); i2++) {
				SkillItem item;
				(item = (SkillItem) Player.skillList.get(i2)).itemId4 = attackFrames[value][i2];
				if (i2 == 2)
					break;
			}
			break;
		case 3:
			// Advances the shared Actor.currentIndex. An entry before the second-to-last gets one
			// item with action 3, so each choice steps one entry forward; from the second-to-last
			// on, the last entry is shown with no commands and the chain stops. With four entries
			// and index 0, the calls show entries 1, 2 and then 3.
			if (++Actor.currentIndex >= Actor.list.length - 1) {
				GameState3.menuHost.showMenu(null,
						Actor.list[Actor.list.length - 1], value, (byte) 2,
						true, 2, false);
			} else {
				final ObjectList commandList = new ObjectList();
				commandList
						.add(new MenuItem(Strings.title, 3, value, this));
				GameState3.menuHost.showMenu(commandList,
						Actor.list[Actor.currentIndex], value, (byte) 2, true, 2,
						false);
			}
			break;
		case 5:
			// Values 0-7 flip one flag each; any other value changes nothing.
			switch (value) {
			case 0:
				World.showA = !World.showA;
				break;
			case 1:
				World.showB = !World.showB;
				break;
			case 2:
				World.showC = !World.showC;
				break;
			case 3:
				World.showD = !World.showD;
				break;
			case 4:
				World.showE = !World.showE;
				break;
			case 5:
				World.showF = !World.showF;
				break;
			case 6:
				World.showG = !World.showG;
				break;
			case 7:
				World.showH = !World.showH;
			}
			break;
		case 4:
			// Sends the stored mouseY and extraSlot, which stay -1 unless set elsewhere.
			Network.getInstance().sendValues((byte) 3, mouseY, extraSlot);
			GameState3.closeMenu();
			break;
		case 6:
			// -1 means no slot; the main target's slot goes out only when it is also the active
			// target.
			byte b = -1;
			if (GameState3.activeTarget == GameState3.mainTarget)
				b = (byte) GameState3.mainTarget.slot;
			Network.getInstance().sendItemRequest((byte) 1, b,
					(short) value, (byte) 0, (short) 1);
			break;
		case 7:
			final ObjectList list1 = new ObjectList();
			// Uses labels 1-5 and never label 0; each item carries its index 0-4, so picking the
			// third item runs action 8 with value 2.
			for (int j = 0; j < 5; j++)
				list1.add(new MenuItem(Strings.labels[j + 1],
						8, j, this));
			GameState3.menuHost.showList(list1, 2, "Ki\u1ec7t 20cm");
			break;
		case 9:
			final ObjectList list2 = new ObjectList();
			for (int k = 0; k < 5; k++)
				list2.add(new MenuItem(Strings.labels[k + 1],
						10, k, this));
			GameState3.menuHost.showList(list2, 2, "Ki\u1ec7t 20cm");
			break;
		case 14:
			final ObjectList list3 = new ObjectList();
			for (int l = 0; l < 5; l++)
				list3.add(new MenuItem(Strings.labels[l + 1],
						16, l, this));
			GameState3.menuHost.showList(list3, 2, "Ki\u1ec7t 20cm");
			break;
		case 15:
			final ObjectList list4 = new ObjectList();
			for (int i3 = 0; i3 < 5; i3++)
				list4.add(new MenuItem(Strings.labels[i3 + 1],
						17, i3, this));
			GameState3.menuHost.showList(list4, 2, "Ki\u1ec7t 20cm");
			break;
		case 1:
			// A value of 0 sends nothing, but the menu is still closed.
			if (value != 0)
				Network.getInstance().sendCommand(
						(byte) 2, clientVersion, (byte) value);
			GameState3.closeMenu();
			break;
		case 12:
			if (value != 0)
				Network.getInstance().sendCommandArgs(
						(byte) 2, clientVersion,
						(byte) value, (byte) 0);
			GameState3.closeMenu();
			break;
		case 13:
			// Same command as action 12, but with the value fixed at 0.
			Network.getInstance().sendCommandArgs((byte) 2,
					clientVersion, (byte) 0, (byte) 0);
			GameState3.closeMenu();
			break;
		case 18:
			Network.getInstance().sendSubCommand((byte) 2,
					clientVersion, (byte) 0, (byte) 0);
			GameState3.closeMenu();
			break;
		case 19:
			final ObjectList list5 = new ObjectList();
			for (int j3 = 0; j3 < 5; j3++)
				list5.add(new MenuItem(Strings.labels[j3 + 1],
						20, j3, this));
			GameState3.menuHost.showList(list5, 2, "Ki\u1ec7t 20cm");
			break;
		case 20:
			// Takes its rows from Tutorial.itemIds, reached from the list built by action 19.
			for (int j2 = 0; j2 < Player.skillList.size(); j2++) {
				SkillItem item;
				(item = (SkillItem) Player.skillList.get(j2)).itemId4 = Tutorial.itemIds[value][j2];
				if (j2 == 2)
					break;
			}
			break;
		case 21:
			Tutorial.showEntries();
		case 22:
			Tutorial.applyPresetOne();
			break;
		case 23:
			Tutorial.applyPresetTwo();
			break;
		case 24:
			Tutorial.applyPresetThree();
		}
	}

	/**
	 * Rebuilds ActorList.actors. For each actor, in order: short id, UTF name, byte kind, short
	 * bodyId, short x, short y, and a short container item where a negative value means none. Then
	 * comes a byte slot count with one flag byte per slot, followed by a short only when that flag
	 * is 1, and a byte extra type followed by an int only when it is non-zero. A read failure is
	 * printed, and the actors read so far stay.
	 */
	public static void readObjects(final PacketBuffer packet) {
		try {
			ResourceLoader.load(GameState3.screenA.outStream.getOutputStream(),GameState3.screenA.cursor.getOutputStream());
			// Cleared first so the list holds only the actors of this packet.
			ActorList.actors.clear();
			// Signed byte, so a count above 127 arrives negative and the loop reads nothing.
			final byte count = packet.getInputStream().readByte();
			for (int i = 0; i < count; i++) {
				final short readShort = packet.getInputStream().readShort();
				final String name = packet.getInputStream().readUTF();
				final Actor otherPlayerShip;
				(otherPlayerShip = new OtherPlayerShip(readShort,(byte) 0, name, 0, 0)).kind = packet.getInputStream().readByte();
				otherPlayerShip.bodyId = packet.getInputStream().readShort();
				otherPlayerShip.setX(packet.getInputStream().readShort());
				otherPlayerShip.setY(packet.getInputStream().readShort());
				final short readShort2;
				if ((readShort2 = packet.getInputStream().readShort()) >= 0) {
					otherPlayerShip.container = new Container();
					otherPlayerShip.container.itemId = readShort2;
					otherPlayerShip.container.mode = 10;
				}
				final byte slotCount;
				// Every slot starts at -1, so slots whose flag is not 1 stay empty; three slots
				// flagged 1, 0, 1 give {a, -1, b}.
				final short[] array = new short[slotCount = packet.getInputStream().readByte()];
				for (int j = 0; j < array.length; j++)
					array[j] = -1;
				for (int k = 0; k < slotCount; k++) {
					final byte readByte = packet.getInputStream().readByte();
					if (readByte == 1)
						array[k] = packet.getInputStream().readShort();
				}
				otherPlayerShip.setSlots(array);
				otherPlayerShip.extraType = packet.getInputStream().readByte();
				if (otherPlayerShip.extraType != 0)
					otherPlayerShip.extraValue = packet.getInputStream().readInt();
				ActorList.actors.add(otherPlayerShip);
			}
			// With no actors the client returns to screenA; otherwise ActorList is reset over the
			// new entries.
			if (count == 0)
				ScreenManager.getInstance().show(
						GameState3.screenA);
			else
				ActorList.getInstance().reset();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Resets state and copies currentMap to previousMap before reading, because checkTrigger
	 * matches the new id against previousMap.
	 */
	public final void handleReply(final PacketBuffer connection) {
		try {
			state = 0;
			GameState3.screenB.previousMap = GameState3.screenB.currentMap;
			final short screenId;
			if (checkTrigger(screenId = connection.getInputStream()
					.readShort())) {
				this.nextScreenID = screenId;
				this.connection = connection;
				ready = false;
				return;
			}
			this.readGameState(connection, screenId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Each trigger row is read as {previous map, screen id, column 2, column 3, column 4}. The
	 * first row matching both the previous map and the id runs World.game.runTrigger with column 2
	 * minus 1 and columns 3 and 4, then returns true. A null table or no match gives false.
	 */
	private static boolean checkTrigger(int i) {
		if (Config.triggers != null) {
			for (int j = 0; j < Config.triggers.length; j++)
				if (Config.triggers[j][1] == i
						&& Config.triggers[j][0] == GameState3.screenB.previousMap) {
					World.game
							.runTrigger(
									(byte) (Config.triggers[j][2] - 1),
									Config.triggers[j][3], Config.triggers[j][4]);
					return true;
				}
			return false;
		}
		return false;
	}

	/**
	 * Reads in a fixed order the sender must match: zone byte, layer byte, x, y, hp, maxHp, mp,
	 * maxMp, map flag and mode. Next come the map blocks when the flag is 1, zone kind and level,
	 * three status bytes, mode-3 pair data and the title. On an exception it reports through
	 * Network and prints; fields already applied stay.
	 */
	public final void readGameState(final PacketBuffer dataInput,
			final short nextScreenID) {
		try {
			GameState3.screenC.reset();
			World.clearPlayers();
			final MapData mapData = new MapData();
			GameState3.screenB.currentMap = nextScreenID;
			ClientState.mapTitle = "";
			GameState3.screenC.zoneType = dataInput.getInputStream().readByte();
			final byte mapLayer = dataInput.getInputStream().readByte();
			((Actor) World.game).target = null;
			World.game.posX = dataInput.getInputStream().readShort();
			World.game.posY = dataInput.getInputStream().readShort();
			// The spawn point is the position just read.
			World.game.spawnX = World.game.posX;
			World.game.spawnY = World.game.posY;
			World.game.hp = dataInput.getInputStream().readInt();
			World.game.maxHp = dataInput.getInputStream().readInt();
			World.game.mp = dataInput.getInputStream().readInt();
			World.game.maxMp = dataInput.getInputStream().readInt();
			final byte mapFlag = dataInput.getInputStream().readByte();
			// Config.mapMode still holds the previous map's mode here, so these branches undo that
			// mode before the new one is read.
			if (Config.mapMode == 3) {
				World.game.active = false;
			} else if (Config.mapMode == 4) {
				ResourceLoader.apply(ResourceLoader.defaults);
			}
			Config.mapMode = dataInput.getInputStream().readByte();
			// Starts a 60-step shake only when the new mode is 1 on one of the maps isSpecialLevel
			// accepts.
			if (Config.mapMode == 1 && isSpecialLevel()) {
				World.shakeTimer = 60;
			}
			if (mapFlag == 1) {
				Config.hasMapData = true;
				final int readInt;
				byte[] extraBytes = null;
				if ((readInt = dataInput.getInputStream().readInt()) > 0) {
					// A length above the bytes available throws IOException before any allocation;
					// a zero or negative length leaves the array null, and null is passed on.
					if (readInt > dataInput.getInputStream().available())
						throw new IOException("map extra length " + readInt);
					extraBytes = new byte[readInt];
					dataInput.getInputStream().read(extraBytes);
				}
				mapData.setExtra(extraBytes);
				GameState3.screenB.loadMap(extraBytes);
				byte[] tileBytes = null;
				final int readInt2;
				if ((readInt2 = dataInput.getInputStream().readInt()) > 0) {
					if (readInt2 > dataInput.getInputStream().available())
						throw new IOException("map tile length " + readInt2);
					tileBytes = new byte[readInt2];
					dataInput.getInputStream().read(tileBytes);
				}
				mapData.setData(tileBytes);
				GameState3.screenC.tileData = tileBytes;
				Config.mapPoints.clear();
				final byte pointCount = dataInput.getInputStream().readByte();
				mapData.points.clear();
				for (int i2 = 0; i2 < pointCount; i2++) {
					final Particle point;
					(point = new Particle()).name = dataInput
							.getInputStream().readUTF();
					point.x = dataInput.getInputStream()
							.readShort();
					point.y = dataInput.getInputStream()
							.readShort();
					mapData.points.add(point);
					// place the point at the map edge it is nearest to; some maps keep certain points out of the shown list
					placement: {
						// Points on maps 158, 160, 162, 164 and 166 lying above rows*tileSize-115
						// skip the edge tests and go to top-edge placement.
						if (GameState3.screenB.currentMap != 158
								&& GameState3.screenB.currentMap != 160
								&& GameState3.screenB.currentMap != 162
								&& GameState3.screenB.currentMap != 164
								&& GameState3.screenB.currentMap != 166
								|| point.y >= GameState3.screenB.rows
										* Config.tileSize - 115) {
							// && binds tighter than ||, so maps 157, 159, 161, 163 and 165 drop
							// every point, while maps 167-176 and 190 drop only points with y at
							// most 72. A dropped point stays in mapData.points but is not added to
							// Config.mapPoints.
							if (GameState3.screenB.currentMap == 157
									|| GameState3.screenB.currentMap == 159
									|| GameState3.screenB.currentMap == 161
									|| GameState3.screenB.currentMap == 163
									|| GameState3.screenB.currentMap == 165
									|| (GameState3.screenB.currentMap >= 167
											&& GameState3.screenB.currentMap <= 176 || GameState3.screenB.currentMap == 190)
									&& point.y <= 72) {
								continue;
							}
							// The edges are tested in order: left, right, bottom, with top as the
							// fallback. With cols*tileSize = 800, a point at x = 700 is past 685
							// and goes to the right edge.
							if (point.x < 115) {
								point.edge = 0;
								point.labelX = point.x - 8;
								point.labelY = point.y - 18;
								point.arrow = 0;
								point.stepX = -1;
								break placement;
							}
							if (point.x > GameState3.screenB.cols * Config.tileSize - 115) {
								point.edge = 1;
								point.arrow = 1;
								point.labelX = point.x + 8;
								point.labelY = point.y - 18;
								point.stepX = 1;
								break placement;
							}
							// Map 191 puts every point that reaches this test on the bottom edge.
							if (point.y > GameState3.screenB.rows
									* Config.tileSize - 115
									|| GameState3.screenB.currentMap == 191) {
								point.edge = 3;
								point.arrow = 2;
								point.labelX = point.x;
								point.labelY = point.y - 20;
								point.stepY = 1;
								break placement;
							}
						}
						// Top edge: the point moves up 10 and its label sits at the original y.
						point.y -= 10;
						point.edge = 2;
						point.arrow = 2;
						point.labelX = point.x;
						point.labelY = point.y + 10;
						point.stepY = -1;
					}
					Config.mapPoints.add(point);
				}
			}
			// Scenes for modes 5, 8 and 12 start only when no map data came with the reply.
			if (mapFlag == 0) {
				Config.hasMapData = false;
				if (Config.mapMode == 5) {
					initScene(false);
				} else if (Config.mapMode == 8) {
					EventScene.start();
				} else if (Config.mapMode == 12) {
					SpecialScene.start();
				}
			}
			GameFlags.zoneKind = dataInput.getInputStream().readByte();
			GameFlags.zoneLevel = dataInput.getInputStream()
					.readShort();
			mapData.zoneKind = GameFlags.zoneKind;
			mapData.zoneLevel = GameFlags.zoneLevel;
			// Set after the map is parsed; readEffects ignores packets until then.
			GameFlags.mapLoaded = true;
			if (mapFlag == 1) {
				GameState3.mapScreen.prepare(mapLayer);
			}
			final byte statusType = dataInput.getInputStream()
					.readByte();
			final byte statusValue = dataInput.getInputStream().readByte();
			GameFlags.zoneFlag = dataInput.getInputStream()
					.readByte();
			// A negative status type, or simple mode, clears the active status.
			if (statusType >= 0 && !GameState3.simpleMode) {
				World.activeStatus = new StatusInfo(
						statusType, statusValue);
			} else {
				World.activeStatus = null;
			}
			if (Config.mapMode == 3) {
				Network.getInstance().sendMode((byte) 0);
				Player.selection = Player.defaultSelection;
				final byte pairCount;
				// pairCount rows of two bytes each, read row by row.
				Actor.pairs = PairArrayFactory
						.newPairArray(pairCount = dataInput
								.getInputStream().readByte(), 2);
				for (int n = 0; n < pairCount; n++) {
					for (int l = 0; l < 2; l++)
						Actor.pairs[n][l] = dataInput
								.getInputStream().readByte();
				}
				Player.roomName = dataInput.getInputStream().readUTF();
			}
			ClientState.mapTitle = dataInput.getInputStream()
					.readUTF();
			mapData.title = ClientState.mapTitle;
			// Keyed by the screen id as a decimal string, so screen 42 is stored under "42".
			MapData.cache.put(
					new StringBuffer().append((int) nextScreenID).toString(),
					mapData);
			// Mode 4 builds a fresh Inventory at the player position. Other modes clear the
			// inventory only when map data came and the mode is not 5 or 8, since initScene
			// already built one for mode 5.
			if (Config.mapMode == 4) {
				World.game.inventory = new Inventory(
						((Actor) World.game).skin, World.game.posX,
						World.game.posY, 0, (byte) World.game.faceDir);
				World.game.setAction(4, 3);
				World.game.actionState = 4;
				if (!GameState3.simpleMode) {
					World.modeStatus = new StatusInfo((byte) 4,
							(byte) 0);
				}
			} else if (Config.hasMapData && Config.mapMode != 5 && Config.mapMode != 8) {
				World.game.inventory = null;
				World.game.setAction(7, 7);
				World.modeStatus = null;
			}
		} catch (Exception ex) {
			Network.getInstance().reportError();
			ex.printStackTrace();
		}
	}

	/**
	 * True only when currentMap is one of the seven ids listed.
	 */
	private static boolean isSpecialLevel() {
		if (GameState3.screenB.currentMap != 58 && GameState3.screenB.currentMap != 59
				&& GameState3.screenB.currentMap != 109 && GameState3.screenB.currentMap != 119
				&& GameState3.screenB.currentMap != 120 && GameState3.screenB.currentMap != 121
				&& GameState3.screenB.currentMap != 123)
			return false;
		return true;
	}

	/**
	 * Resets the scene state held in Pet and places World.game. ascending puts the ground at 3/5
	 * of the screen height with speed 8 and starts at x 0; otherwise the ground is at 4/5 with
	 * speed 6 and the start is at width/3. For height 320 that gives 192 or 256.
	 */
	public static void initScene(final boolean ascending) {
		Pet.init((byte) 0);
		GameState3.screenC.tileData = null;
		NavigableScreen.current.scrollX = (NavigableScreen.current.scrollY = 0);
		Pet.startX = GameCanvas.width / 3;
		if (ascending) {
			Pet.ascending = true;
			Pet.groundY = GameCanvas.height / 5 * 3;
			Pet.speed = 8;
			World.game.posX = 0;
			World.game.posY = Pet.groundY + 20;
		} else {
			Pet.ascending = false;
			Pet.groundY = GameCanvas.height / 5 << 2;
			Pet.speed = 6;
			World.game.posX = Pet.startX;
			World.game.posY = Pet.groundY;
		}
		World.game.moveDir = 2;
		World.game.faceDir = 2;
		World.game.inventory = new Inventory(((Actor) World.game).skin,
				World.game.posX, World.game.posY, 0, (byte) World.game.faceDir);
		World.game.inventory.equip(World.game.equipment, ((Actor) World.game).hairId);
		Player.finished = false;
		Player.score = 0;
		World.game.lastMoveState = (World.game.moveState = 2);
		Pet.scroll = 0;
		Pet.topY = Pet.groundY - 40;
		Pet.borderTiles.clear();
		Pet.fillTiles.clear();
		Pet.pickups.clear();
		Pet.obstacles.clear();
		Pet.effects.clear();
		// One row of border tiles 24 pixels apart with four extra to cover scrolling, each
		// stepping 5 pixels down (ascending) or up; a width of 240 gives 14 tiles, the last at x
		// 312.
		int count = GameCanvas.width / 24 + 4;
		for (int i = 0; i < count; ++i) {
			final Particle tile;
			(tile = new Particle()).x = i * 24;
			if (ascending) {
				tile.y = i * 5;
			} else {
				tile.y = -(i * 5);
			}
			tile.frame = GameMath.random(7);
			Pet.borderTiles.add(tile);
		}
		count = GameCanvas.width / 24 + 2;
		for (int j = 0; j < count; ++j) {
			// Fills each column from topY to below the screen. With height 320 and topY 216,
			// column 0 gets (320-216+6)/24 = 4, so k2 runs 0 to 4 and gives five tiles.
			for (int rowCount = (GameCanvas.height - Pet.topY + j
					* 10 + 6)
					/ 24, k2 = 0; k2 <= rowCount; ++k2) {
				final Particle tile;
				(tile = new Particle()).x = j * 24;
				if (ascending) {
					tile.y = j * 5 - 6 + k2 * 24;
				} else {
					tile.y = -j * 5 - 6 + k2 * 24;
				}
				tile.frame = GameMath.random(7);
				// A tile is highlighted when GameMath.random(10) returns 0.
				if (GameMath.random(10) == 0) {
					tile.highlighted = true;
				}
				Pet.fillTiles.add(tile);
			}
		}
	}

	/**
	 * Reads 7-byte records (a byte and three shorts) until the stream is empty. A record becomes a
	 * Projectile only while the list holds 50 or fewer, so the list can reach 51.
	 */
	public static void readEffects(final PacketBuffer dataInput) {
		try {
			if (!GameFlags.mapLoaded) {
				return;
			}
			while (dataInput.getInputStream().available() > 0) {
				final byte readByte = dataInput.getInputStream().readByte();
				final short readShort = dataInput.getInputStream().readShort();
				final short readShort2 = dataInput.getInputStream().readShort();
				final short readShort3 = dataInput.getInputStream().readShort();
				if (World.projectiles.size() <= 50) {
					final Projectile projectile = new Projectile(
							readByte, readShort, readShort2,
							readShort3);
					World.projectiles.add(projectile);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads a short id, treats all remaining bytes as one image, and may log the packet. The image
	 * goes into the ItemFactory table of the highest range the id reaches, keyed by the id minus
	 * that range's base as a decimal string: 6723 goes to images6500 as "223", and 850 goes to
	 * images as "850".
	 */
	public final void routeMessage(final PacketBuffer dataInput) {
		try {
			final short readShort = dataInput.getInputStream().readShort();
			final byte[] array = new byte[dataInput.getInputStream()
					.available()];
			dataInput.getInputStream().read(array);
			// The raw bytes are logged before decoding, so an image that fails to decode is still
			// recorded.
			if (ItemFactory.shouldLog()) {
				DebugLog.packets.add(new DataPacket(
						readShort, array));
			}
			final GameImage image = GameImage.create(array);
			if (readShort >= 26000) {
				ItemFactory.images10000.put(new StringBuffer().append(
						readShort - 26000 + 10000).toString(),
						new ImageData(image));
			} else if (readShort >= 25000) {
				ItemFactory.images25000.put(new StringBuffer().append(
						readShort - 25000).toString(),
						new ImageData(image));
			} else if (readShort >= 24000) {
				ItemFactory.images24000.put(new StringBuffer().append(
						readShort - 24000).toString(),
						new ImageData(image));
			} else if (readShort >= 23000) {
				ItemFactory.images23000.put(new StringBuffer().append(
						readShort - 23000).toString(),
						new ImageData(image));
			} else if (readShort >= 22000) {
				ItemFactory.images22000.put(new StringBuffer().append(
						readShort - 22000).toString(),
						new ImageData(image));
			} else if (readShort >= 21000) {
				ItemFactory.images4000.put(new StringBuffer()
						.append(readShort).toString(),
						new ImageData(image));
			} else if (readShort >= 20000) {
				ItemFactory.images20000.put(new StringBuffer().append(
						readShort - 20000).toString(),
						new ImageData(image));
			} else if (readShort >= 10000) {
				ItemFactory.images10000.put(new StringBuffer().append(
						readShort - 10000).toString(),
						new ImageData(image));
			} else if (readShort >= 9000) {
				ItemFactory.images9000.put(new StringBuffer().append(
						readShort - 9000).toString(),
						new ImageData(image));
			} else if (readShort >= 8000) {
				ItemFactory.images8000.put(new StringBuffer().append(
						readShort - 8000).toString(),
						new ImageData(image));
			} else if (readShort >= 7000) {
				ItemFactory.images7000.put(new StringBuffer().append(
						readShort - 7000).toString(),
						new ImageData(image));
			} else if (readShort >= 6500) {
				ItemFactory.images6500.put(new StringBuffer().append(
						readShort - 6500).toString(),
						new ImageData(image));
			} else if (readShort >= 6000) {
				ItemFactory.images6000.put(new StringBuffer().append(
						readShort - 6000).toString(),
						new ImageData(image));
			} else if (readShort >= 5000) {
				ItemFactory.images5000.put(new StringBuffer().append(
						readShort - 5000).toString(),
						new ImageData(image));
			} else if (readShort >= 4500) {
				ItemFactory.images4500.put(new StringBuffer().append(
						readShort - 4500).toString(),
						new ImageData(image));
			} else if (readShort >= 4000) {
				ItemFactory.images4000.put(new StringBuffer().append(
						readShort - 4000).toString(),
						new ImageData(image));
			} else if (readShort >= 3000) {
				ItemFactory.images3000.put(new StringBuffer().append(
						readShort - 3000).toString(),
						new ImageData(image));
			} else if (readShort >= 2000) {
				ItemFactory.images2000.put(new StringBuffer().append(
						readShort - 2000).toString(),
						new ImageData(image));
			} else if (readShort >= 1000) {
				ItemFactory.images1000.put(new StringBuffer().append(
						readShort - 1000).toString(),
						new ImageData(image));
			} else {
				ItemFactory.images.put(new StringBuffer().append(
						readShort).toString(),
						new ImageData(image));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
