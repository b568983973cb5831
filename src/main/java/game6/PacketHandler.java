/*
 * Reacts to numbered menu and button actions and parses server packets for the character list, map
 * changes, effects and resources. handleAction sends network requests, toggles display flags, or
 * opens five-entry submenus whose choice copies one row of a frame table into the first three
 * skills' cost2. readSceneChange either defers a map change to a configured event, keeping the
 * packet and id in connection and pendingId, or passes the packet to readRoomData. readRoomData
 * fills player state, tiles, waypoints and effects, then caches a DataMap under the map id. Each
 * reader consumes its DataInput strictly in sequence, so the field order must match what the
 * server writes.
 */
package game6;

import java.io.IOException;

public final class PacketHandler extends BaseScreen {

	/**
	 * Rows are picked by submenu choice 0–4; action 16 copies the three values of a row into the
	 * first three skills' cost2.
	 */
	private short[][] frameIdsA = {
			{33, 35, 37},
			{15, 29, 122},
			{44, 48, 50},
			{51, 53, 55},
			{58, 66, 68}
	};
	/**
	 * Row table used the same way by action 17.
	 */
	private short[][] frameIdsB = {
			{83, 84, 85},
			{86, 87, 123},
			{124, 125, 12},
			{52, 63, 56},
			{126, 127, 69}
	};
	/**
	 * Row table used the same way by action 8.
	 */
	private short[][] frameIds = {
			{180, 181, 182},
			{183, 184, 185},
			{186, 187, 188},
			{189, 190, 191},
			{192, 193, 194}
	};
	/**
	 * Row table used the same way by action 10.
	 */
	private short[][] frameIdsD = {
			{212, 213, 214},
			{215, 216, 217},
			{218, 219, 220},
			{221, 222, 223},
			{224, 225, 226}
	};

	/**
	 * Holds the scene-change packet that readSceneChange set aside when a map event started,
	 * together with pendingId.
	 */
	public PacketBuffer connection = null;

	public short pendingId = 0;

	public static byte stage;
	/**
	 * Cleared when a scene change is deferred to an event.
	 */
	public static boolean busy;

	private static short auxA;
	/**
	 * Menu id sent with the chosen value by action 0; starts at -1 after resetStatics.
	 */
	private static short auxB;

	private int pendingCount = 0;

	/**
	 * Sent as the second argument by actions 1, 12, 13 and 18.
	 */
	private static short bonus;
	public static int currentMode;

	private static byte[] buffer;

	public static short lastSelected;
	public static Resources2[] itemSlots;

	/**
	 * lastAck and reqLevel are the pair sent by action 4; both start at -1.
	 */
	private static short lastAck;

	private static short reqLevel;

	public static byte dialogFlag;

	public static int lastAction;

	public static byte lastTab;

	public static String lastText;

	static {
		// Registration with Static runs once at class load, before resetStatics sets the defaults.
		Static.regClass(31);
		resetStatics();
	}

	/**
	 * Restores every static field declared here to its start value; the id fields start at -1 and
	 * lastText becomes an empty string.
	 */
	public static void resetStatics() {
		stage = 0;
		busy = false;
		auxA = 0;
		auxB = -1;
		bonus = 0;
		currentMode = 0;
		lastSelected = -1;
		lastAck = -1;
		reqLevel = -1;
		dialogFlag = 0;
		lastAction = -1;
		lastTab = -1;
		lastText = "";
	}

	/**
	 * action selects the case and value is its argument. Submenu buttons are built with this
	 * handler, a follow-up action number and a row index from 0 to 4.
	 */
	public final void handleAction(int action, int value) {
		switch (action) {
			case 0:
				Network.getInstance().sendMenuChoice(auxB, (byte) value);
				Game.closeMenu();
				return;

			case 1:
				// A value of 0 sends nothing and only closes the menu.
				if (value != 0) {
					Network.getInstance().sendItemAction((byte) 2, bonus, (byte) value);
				}
				Game.closeMenu();
				return;

			case 3: {
				// The index is incremented before the test, so it advances on every call. With 4
				// hints and hintIndex 2, it becomes 3, which is ≥ 3, so the last hint is shown
				// without a Next button and the sequence ends there.
				if (++Actor.hintIndex >= Actor.hints.length - 1) {
					Game.menuDialog.showMessage(null, Actor.hints[Actor.hints.length - 1], value, (byte) 2, true, 2, false);
					return;
				}
				ObjectList buttons = new ObjectList();
				// The Next button re-enters case 3 with the same value, so each press moves
				// forward by one hint.
				buttons.add(new ActionButton(Strings.nextLabel, 3, value, this));

				Game.menuDialog.showMessage(buttons, Actor.hints[Actor.hintIndex], value, (byte) 2, true, 2, false);
				return;
			}

			case 4:
				Network.getInstance().sendPairAction((byte) 3, lastAck, reqLevel);
				Game.closeMenu();
				return;

			case 5:
				// Values 0–7 each flip one display flag; any other value changes nothing.
				switch (value) {
					case 0:
						GameScreen.showPlayers = !GameScreen.showPlayers;
						return;
					case 1:
						GameScreen.showMonsters = !GameScreen.showMonsters;
						return;
					case 2:
						GameScreen.showEffects = !GameScreen.showEffects;
						return;
					case 3:
						GameScreen.showNames = !GameScreen.showNames;
						return;
					case 4:
						GameScreen.showHpBars = !GameScreen.showHpBars;
						return;
					case 5:
						GameScreen.showChat = !GameScreen.showChat;
						return;
					case 6:
						GameScreen.playSound = !GameScreen.playSound;
						return;
					case 7:
						GameScreen.playMusic = !GameScreen.playMusic;
						break;
					default:
						break;
				}
				return;

			case 6: {
				// The tab stays -1 unless the shop screen is the active screen.
				byte tab = -1;
				if (Game.activeScreen == Game.shopScreen) {
					tab = (byte) Game.shopScreen.selectedTab;
				}
				Network.getInstance().sendShopRequest((byte) 1, tab, (short) value, (byte) 0, (short) 1);
				return;
			}

			case 7: {
				ObjectList menu = new ObjectList();

				// Five entries labelled optionLabels[1..5]; entry i carries row index i for action
				// 8.
				for (int i = 0; i < 5; ++i) {
					menu.add(new ActionButton(Strings.optionLabels[i + 1], 8, i, this));
				}

				Game.menuDialog.showMenu(menu, 2, "Minh 20cm");
				return;
			}

			case 8:
				// Copies frameIds[value] into cost2 of the first skills in order. The break at i
				// == 2 stops after the third, and with fewer skills fewer values are written. A
				// value outside 0–4 would index past the table.
				for (int i = 0; i < Player.skillList.size(); ++i) {
					Skill2 skill;
					(skill = (Skill2) Player.skillList.get(i)).cost2 = frameIds[value][i];
					if (i == 2) {
						break;
					}
				}
				return;

			case 9: {
				ObjectList menu = new ObjectList();

				// Same five-entry submenu, leading to action 10 and frameIdsD.
				for (int i = 0; i < 5; ++i) {
					menu.add(new ActionButton(Strings.optionLabels[i + 1], 10, i, this));
				}

				Game.menuDialog.showMenu(menu, 2, "Minh 20cm");
				return;
			}

			case 10:
				for (int i = 0; i < Player.skillList.size(); ++i) {
					Skill2 skill;
					(skill = (Skill2) Player.skillList.get(i)).cost2 = frameIdsD[value][i];
					if (i == 2) {
						break;
					}
				}
				return;

			case 11:
				Network.getInstance().sendItemQuery((byte) 5, (short) value, (byte) 0);
				return;

			case 12:
				// A value of 0 skips the confirm and only closes the menu.
				if (value != 0) {
					Network.getInstance().sendConfirm((byte) 2, bonus, (byte) value, (byte) 0);
				}
				Game.closeMenu();
				return;

			case 13:
				Network.getInstance().sendConfirm((byte) 2, bonus, (byte) 0, (byte) 0);
				Game.closeMenu();
				return;

			case 14: {
				ObjectList menu = new ObjectList();

				for (int i = 0; i < 5; ++i) {
					// Same five-entry submenu, leading to action 16 and frameIdsA.
					menu.add(new ActionButton(Strings.optionLabels[i + 1], 16, i, this));
				}

				Game.menuDialog.showMenu(menu, 2, "Minh 20cm");
				return;
			}

			case 15: {
				ObjectList menu = new ObjectList();

				for (int i = 0; i < 5; ++i) {
					// Same five-entry submenu, leading to action 17 and frameIdsB.
					menu.add(new ActionButton(Strings.optionLabels[i + 1], 17, i, this));
				}

				Game.menuDialog.showMenu(menu, 2, "Minh 20cm");
				return;
			}

			case 16:
				for (int i = 0; i < Player.skillList.size(); ++i) {
					Skill2 skill;
					(skill = (Skill2) Player.skillList.get(i)).cost2 = frameIdsA[value][i];
					if (i == 2) {
						break;
					}
				}
				return;

			case 17:
				for (int i = 0; i < Player.skillList.size(); ++i) {
					Skill2 skill;
					(skill = (Skill2) Player.skillList.get(i)).cost2 = frameIdsB[value][i];
					if (i == 2) {
						break;
					}
				}
				break;

			case 18:
				Network.getInstance().sendCancel((byte) 2, bonus, (byte) 0, (byte) 0);
				Game.closeMenu();
				return;

			case 19: {
				ObjectList menu = new ObjectList();

				for (int i = 0; i < 5; ++i) {
					// Same five-entry submenu, leading to action 20.
					menu.add(new ActionButton(Strings.optionLabels[i + 1], 20, i, this));
				}

				Game.menuDialog.showMenu(menu, 2, "Minh 20cm");
				return;
			}

			case 20:
				for (int i = 0; i < Player.skillList.size(); ++i) {
					Skill2 skill;
					(skill = (Skill2) Player.skillList.get(i)).cost2 = SessionState.iconIds[value][i];
					if (i == 2) {
						break;
					}
				}
				return;

			case 21:
				// No return, so action 21 also applies preset one after building the info menu.
				SessionState.buildInfoMenu();
				// falls through
			case 22:
				SessionState.applyPresetOne();
				return;

			case 23:
				SessionState.applyPresetTwo();
				return;

			case 24:
				SessionState.applyPresetThree();
				return;

			default:
				break;
		}
	}

	/**
	 * The login fields are handed to Refresh before the packet is read. ActorList is then rebuilt
	 * from a count followed by one record per actor.
	 */
	public static void readObjectList(PacketBuffer packet) {
		try {
			Refresh.update(Game.loginForm.userField.getText(), Game.loginForm.passField.getText());

			ActorList.entries.clear();
			byte count = packet.getDataInput().readByte();

			for (int i = 0; i < count; ++i) {
				short actorId = packet.getDataInput().readShort();
				String playerName = packet.getDataInput().readUTF();

				Actor actor;
				((Actor) (actor = new PlayerShip(actorId, (byte) 0, playerName, 0, 0))).classType = packet.getDataInput().readByte();
				actor.level = packet.getDataInput().readShort();
				actor.setHead(packet.getDataInput().readShort());
				actor.setBody(packet.getDataInput().readShort());

				short badgeId;
				// A negative badge id means no badge. Otherwise a badge is created with duration
				// 10.
				if ((badgeId = packet.getDataInput().readShort()) >= 0) {
					actor.badge = new PlayerData();
					actor.badge.iconId = badgeId;
					actor.badge.duration = 10;
				}

				byte slotCount;
				// Slots are prefilled with -1 so that unflagged slots stay empty. For example, 3
				// slots with flags 0, 1, 0 give [-1, id, -1].
				short[] slots = new short[slotCount = packet.getDataInput().readByte()];

				for (int slot = 0; slot < slots.length; ++slot) {
					slots[slot] = -1;
				}

				// only slots flagged with 1 carry an item id
				for (int slot = 0; slot < slotCount; ++slot) {
					if (packet.getDataInput().readByte() == 1) {
						slots[slot] = packet.getDataInput().readShort();
					}
				}

				actor.setEquipment(slots);

				actor.clanRole = packet.getDataInput().readByte();
				// clanId is present only when the role is non-zero; reading it in any other case
				// would misalign the next actor.
				if (actor.clanRole != 0) {
					actor.clanId = packet.getDataInput().readInt();
				}

				ActorList.entries.add(actor);
			}

			// With zero actors the client returns to the login form. A negative count byte also
			// skips the loop, but it still opens the empty list.
			if (count == 0) {
				ScreenManager.getInstance().show(Game.loginForm);
				return;
			}

			ActorList.getInstance().open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void readSceneChange(PacketBuffer packet) {
		try {
			stage = 0;

			// The old id is saved before the new one is read, because tryTriggerEvent compares
			// against previousMapId.
			Game.tileMap.previousMapId = Game.tileMap.mapId;

			short mapId;
			// When an event matches, the rest of the packet is left unread and is kept with the id
			// for later.
			if (tryTriggerEvent(mapId = packet.getDataInput().readShort())) {
				pendingId = mapId;
				connection = packet;
				busy = false;
				return;
			}

			readRoomData(packet, mapId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Column 0 of each mapEvents row is compared with the previous map and column 1 with the new
	 * one. The first matching row starts an event with column 2 minus one, column 3 and column 4.
	 * A null table returns false.
	 */
	private static boolean tryTriggerEvent(int mapId) {
		if (Config.mapEvents != null) {
			for (int i = 0; i < Config.mapEvents.length; ++i) {
				if (Config.mapEvents[i][1] == mapId && Config.mapEvents[i][0] == Game.tileMap.previousMapId) {
					GameScreen.gameData.startEvent((byte) (Config.mapEvents[i][2] - 1), (int) Config.mapEvents[i][3], (int) Config.mapEvents[i][4]);
					return true;
				}
			}

			return false;
		} else {
			return false;
		}
	}

	/**
	 * Clears the map layer and players, then reads the packet in a fixed order into player state,
	 * Config, Session and a new DataMap. That DataMap is cached at the end.
	 */
	public final void readRoomData(PacketBuffer packet, short mapId) {
		try {
			Game.mapLayer.clear();
			GameScreen.resetPlayers();

			DataMap mapData = new DataMap();

			Game.tileMap.mapId = mapId;
			ClientState.mapName = "";

			Game.mapLayer.value_1 = packet.getDataInput().readByte();

			// Applied to the background only when tile data follows (see hasMapData == 1 below).
			byte areaIndex = packet.getDataInput().readByte();
			((Actor) GameScreen.gameData).target = null;

			GameScreen.gameData.posX = packet.getDataInput().readShort();
			GameScreen.gameData.posY = packet.getDataInput().readShort();
			// Setting the last position equal to the new one prevents any apparent movement after
			// the change.
			GameScreen.gameData.lastX = GameScreen.gameData.posX;
			GameScreen.gameData.lastY = GameScreen.gameData.posY;
			GameScreen.gameData.hp = packet.getDataInput().readInt();
			GameScreen.gameData.maxHp = packet.getDataInput().readInt();
			GameScreen.gameData.mp = packet.getDataInput().readInt();
			GameScreen.gameData.maxMp = packet.getDataInput().readInt();

			byte hasMapData = packet.getDataInput().readByte();

			// These checks still see the previous map's type, because the new type is only read on
			// the next statement.
			if (Config.mapType == 3) {
				GameScreen.gameData.active = false;
			} else if (Config.mapType == 4) {
				Refresh.apply(Refresh.current);
			}

			// The new type is stored here. Type 1 on one of the listed maps sets teleportDelay to
			// 60.
			if ((Config.mapType = packet.getDataInput().readByte()) == 1 && isTeleportTarget()) {
				GameScreen.teleportDelay = 60;
			}

			if (hasMapData == 1) {
				Config.hasTiles = true;

				int extraLength = packet.getDataInput().readInt();
				// Each length is checked against the bytes remaining. A length of 0 or less leaves
				// the array null, and null is what reaches setExtraData and loadTiles.
				if (extraLength > packet.getDataInput().available()) {
					throw new IOException("map data length exceeds packet");
				}

				byte[] extraData = null;

				if (extraLength > 0) {
					extraData = new byte[extraLength];
					packet.getDataInput().read(extraData);
				}

				mapData.setExtraData(extraData);
				Game.tileMap.loadTiles(extraData);

				int layerLength = packet.getDataInput().readInt();
				if (layerLength > packet.getDataInput().available()) {
					throw new IOException("layer data length exceeds packet");
				}
				byte[] layerData = null;

				if (layerLength > 0) {
					layerData = new byte[layerLength];
					packet.getDataInput().read(layerData);
				}

				mapData.setData(layerData);
				Game.mapLayer.data = layerData;

				Config.waypoints.clear();

				byte waypointCount = packet.getDataInput().readByte();

				mapData.vecPointMap.clear();

				for (int i = 0; i < waypointCount; ++i) {
					Particle waypoint;
					(waypoint = new Particle()).name = packet.getDataInput().readUTF();
					waypoint.posX = packet.getDataInput().readShort();
					waypoint.posY = packet.getDataInput().readShort();
					mapData.vecPointMap.add(waypoint);

					// place the label and arrow by the map edge the waypoint lies on
					placement: {
						// On maps 158, 160, 162, 164 and 166, a waypoint above the bottom
						// 115-pixel band goes straight to top placement. All other cases test the
						// edges.
						if (Game.tileMap.mapId != 158 && Game.tileMap.mapId != 160 && Game.tileMap.mapId != 162 && Game.tileMap.mapId != 164 && Game.tileMap.mapId != 166
								|| waypoint.posY >= Game.tileMap.rows * Config.tileSize - 115) {
							// Waypoints on maps 157, 159, 161, 163 and 165 are always dropped. On
							// maps 167–176 and 190 they are dropped only when posY ≤ 72.
							if (Game.tileMap.mapId == 157 || Game.tileMap.mapId == 159 || Game.tileMap.mapId == 161 || Game.tileMap.mapId == 163
									|| Game.tileMap.mapId == 165
									|| (Game.tileMap.mapId >= 167 && Game.tileMap.mapId <= 176 || Game.tileMap.mapId == 190) && waypoint.posY <= 72) {
								continue;
							}

							// Within 115 px of the left edge: label 8 px left and 18 px up, so
							// posX 100 gives labelX 92.
							if (waypoint.posX < 115) {
								waypoint.side = 0;
								waypoint.labelX = waypoint.posX - 8;
								waypoint.labelY = waypoint.posY - 18;
								waypoint.arrowFrame = 0;
								waypoint.dirX = -1;
								break placement;
							}

							// The right band starts 115 px before the map width. For example, if
							// columns × tileSize is 960, any posX above 845 counts.
							if (waypoint.posX > Game.tileMap.columns * Config.tileSize - 115) {
								waypoint.side = 1;
								waypoint.arrowFrame = 1;
								waypoint.labelX = waypoint.posX + 8;
								waypoint.labelY = waypoint.posY - 18;
								waypoint.dirX = 1;
								break placement;
							}

							// The bottom band, or any waypoint on map 191, gets a label 20 px
							// above.
							if (waypoint.posY > Game.tileMap.rows * Config.tileSize - 115 || Game.tileMap.mapId == 191) {
								waypoint.side = 3;
								waypoint.arrowFrame = 2;
								waypoint.labelX = waypoint.posX;
								waypoint.labelY = waypoint.posY - 20;
								waypoint.dirY = 1;
								break placement;
							}
						}

						// Default top edge: the point moves up 10 px while the label stays at the
						// original y.
						waypoint.posY -= 10;
						waypoint.side = 2;
						waypoint.arrowFrame = 2;
						waypoint.labelX = waypoint.posX;
						waypoint.labelY = waypoint.posY + 10;
						waypoint.dirY = -1;
					}

					Config.waypoints.add(waypoint);
				}
			} else if (hasMapData == 0) {
				Config.hasTiles = false;
				if (Config.mapType == 5) {
					initMapLayout(false);
				} else if (Config.mapType == 8) {
					EventScene.start();
				} else if (Config.mapType == 12) {
					Tutorial.start();
				}
			}

			Session.mapKind = packet.getDataInput().readByte();
			Session.mapFlags = packet.getDataInput().readShort();

			mapData.typeId = Session.mapKind;
			mapData.flags = Session.mapFlags;
			Session.mapLoaded = true;

			if (hasMapData == 1) {
				Game.background.setArea(areaIndex);
			}

			byte effectId = packet.getDataInput().readByte();
			byte effectParam = packet.getDataInput().readByte();
			Session.weatherType = packet.getDataInput().readByte();
			// Both effect bytes are read even when no effect is made, which keeps the stream
			// aligned. A negative id or low graphics gives no effect.
			if (effectId >= 0 && !Game.lowGraphics) {
				GameScreen.mapEffect = new Trigger(effectId, effectParam);
			} else {
				GameScreen.mapEffect = null;
			}

			if (Config.mapType == 3) {
				Network.getInstance().sendStatus((byte) 0);
				Player.moveMode = Player.defaultMoveMode;

				byte slotCount;
				// A count byte followed by count × 2 bytes, then the chat string.
				Actor.teamSlots = ArrayUtil.createMatrix(slotCount = packet.getDataInput().readByte(), 2);

				for (int i = 0; i < slotCount; ++i) {
					for (int j = 0; j < 2; ++j) {
						Actor.teamSlots[i][j] = packet.getDataInput().readByte();
					}
				}

				Player.chatLog = packet.getDataInput().readUTF();
			}

			ClientState.mapName = packet.getDataInput().readUTF();
			mapData.name = ClientState.mapName;

			// The key is the decimal text of the id, so map 42 is cached under "42".
			DataMap.codec.put(new StringBuffer().append(mapId).toString(), mapData);

			if (Config.mapType == 4) {
				GameScreen.gameData.inventory = new Inventory(((Actor) GameScreen.gameData).ownerId, GameScreen.gameData.posX, GameScreen.gameData.posY, 0, (byte) GameScreen.gameData.direction);
				GameScreen.gameData.setAction(4, 3);
				GameScreen.gameData.actionType = 4;
				if (!Game.lowGraphics) {
					GameScreen.playerEffect = new Trigger((byte) 4, (byte) 0);
				}
			} else if (Config.hasTiles && Config.mapType != 5 && Config.mapType != 8) {
				GameScreen.gameData.inventory = null;
				GameScreen.gameData.setAction(7, 7);
				GameScreen.playerEffect = null;
			}
		} catch (Exception e) {
			// Unlike the other readers, a failure here also resets the network.
			Network.getInstance().reset();
			e.printStackTrace();
		}
	}

	/**
	 * Runs after mapId has been set to the new map, so it tests the destination against the seven
	 * listed ids.
	 */
	private static boolean isTeleportTarget() {
		if (Game.tileMap.mapId != 58 && Game.tileMap.mapId != 59 && Game.tileMap.mapId != 109 && Game.tileMap.mapId != 119 && Game.tileMap.mapId != 120 && Game.tileMap.mapId != 121 && Game.tileMap.mapId != 123) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Builds the side-scrolling ground. With a 320-pixel screen height, uphill gives groundY 192
	 * and speed 8, with the player at x 0 and 20 px below ground. Otherwise groundY is 256 and
	 * speed 6, with the player a third of the way across.
	 */
	public static void initMapLayout(boolean uphill) {
		Pet.reset((byte) 0);
		Game.mapLayer.data = null;

		BaseScreen2.currentScreen.cameraX = 0;
		BaseScreen2.currentScreen.cameraY = 0;

		Pet.startX = GameCanvas.screenWidth / 3;

		if (uphill) {
			Pet.uphill = true;

			Pet.groundY = GameCanvas.screenHeight / 5 * 3;

			Pet.speed = 8;

			GameScreen.gameData.posX = 0;
			GameScreen.gameData.posY = Pet.groundY + 20;
		} else {
			Pet.uphill = false;

			// The shift by 2 multiplies by 4, giving four fifths of the height.
			Pet.groundY = (GameCanvas.screenHeight / 5) << 2;

			Pet.speed = 6;

			GameScreen.gameData.posX = Pet.startX;
			GameScreen.gameData.posY = Pet.groundY;
		}

		GameScreen.gameData.moveDir = 2;
		GameScreen.gameData.direction = 2;

		GameScreen.gameData.inventory = new Inventory(((Actor) GameScreen.gameData).ownerId, GameScreen.gameData.posX, GameScreen.gameData.posY, 0, (byte) GameScreen.gameData.direction);
		GameScreen.gameData.inventory.attach(GameScreen.gameData.parts, ((Actor) GameScreen.gameData).skinId);

		Player.forceTurn = false;
		Player.guardState = 0;

		GameScreen.gameData.animState = 2;
		GameScreen.gameData.lastAnimState = 2;

		Pet.scroll = 0;

		Pet.horizonY = Pet.groundY - 40;

		Pet.edgeTiles.clear();
		Pet.groundTiles.clear();
		Pet.obstacles.clear();
		Pet.pickups.clear();
		Pet.effects.clear();

		Particle tile;
		int column;
		int rowCount;

		// Edge tiles are 24 px apart, four more than fit the width. With a width of 240 that is 14
		// tiles, each stepping 5 px per column, downward when uphill and upward otherwise.
		int edgeCount = GameCanvas.screenWidth / 24 + 4;
		for (column = 0; column < edgeCount; ++column) {
			(tile = new Particle()).posX = column * 24;
			if (uphill) {
				tile.posY = column * 5;
			} else {
				tile.posY = -(column * 5);
			}

			tile.variant = MathUtil.nextInt(7);
			Pet.edgeTiles.add(tile);
		}

		for (column = 0; column < GameCanvas.screenWidth / 24 + 2; ++column) {
			// Row counts grow with the column to cover the slope. With height 320 and horizonY
			// 216, column 0 gives (104 + 6) / 24 = 4, so rows 0–4 make five tiles.
			rowCount = (GameCanvas.screenHeight - Pet.horizonY + (column * 10) + 6) / 24;

			for (int row = 0; row <= rowCount; ++row) {
				(tile = new Particle()).posX = column * 24;
				if (uphill) {
					tile.posY = (column * 5) - 6 + row * 24;
				} else {
					tile.posY = -(column * 5) - 6 + row * 24;
				}

				tile.variant = MathUtil.nextInt(7);
				// A tile is highlighted when nextInt(10) returns 0.
				if (MathUtil.nextInt(10) == 0) {
					tile.highlighted = true;
				}

				Pet.groundTiles.add(tile);
			}
		}
	}

	/**
	 * Ignored until a map has loaded. Otherwise 7-byte records (kind, x, y, value) are read until
	 * the packet is empty.
	 */
	public static void readEffects(PacketBuffer packet) {
		try {
			if (!Session.mapLoaded) {
				return;
			}

			while (packet.getDataInput().available() > 0) {
				byte kind = packet.getDataInput().readByte();
				short posX = packet.getDataInput().readShort();
				short posY = packet.getDataInput().readShort();
				short value = packet.getDataInput().readShort();

				// Records past the limit are still read to keep the stream aligned, but they are
				// discarded. The ≤ 50 test lets the list reach 51.
				if (GameScreen.effects.size() <= 50) {
					Projectile projectile = new Projectile(kind, posX, posY, value);
					GameScreen.effects.add(projectile);
				}
			}

			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void readItemInfo(PacketBuffer packet) {
		try {
			short resourceId = packet.getDataInput().readShort();

			// Everything after the id is the encoded resource.
			byte[] data = new byte[packet.getDataInput().available()];
			packet.getDataInput().read(data);

			if (Resources.isDebug()) {
				DebugLog.packets.add(new DataPacket(resourceId, data));
			}

			Resources2 image = Resources2.decode(data);

			// the id range selects the cache the decoded resource goes to
			if (resourceId >= 26000) {
				Resources.cache10000.put(new StringBuffer().append(resourceId - 26000 + 10000).toString(), new ResourceEntry(image));
				return;
			}
			if (resourceId >= 25000) {
				Resources.cache25000.put(new StringBuffer().append(resourceId - 25000).toString(), new ResourceEntry(image));
				return;
			}
			if (resourceId >= 24000) {
				Resources.cache24000.put(new StringBuffer().append(resourceId - 24000).toString(), new ResourceEntry(image));
				return;
			}
			if (resourceId >= 23000) {
				Resources.cache23000.put(new StringBuffer().append(resourceId - 23000).toString(), new ResourceEntry(image));
				return;
			}
			if (resourceId >= 22000) {
				Resources.cache22000.put(new StringBuffer().append(resourceId - 22000).toString(), new ResourceEntry(image));
				return;
			}
			if (resourceId >= 21000) {
				Resources.cache4000.put(new StringBuffer().append(resourceId).toString(), new ResourceEntry(image));
				return;
			}
			if (resourceId >= 20000) {
				Resources.cache20000.put(new StringBuffer().append(resourceId - 20000).toString(), new ResourceEntry(image));
				return;
			}
			if (resourceId >= 10000) {
				Resources.cache10000.put(new StringBuffer().append(resourceId - 10000).toString(), new ResourceEntry(image));
				return;
			}
			if (resourceId >= 9000) {
				Resources.cache9000.put(new StringBuffer().append(resourceId - 9000).toString(), new ResourceEntry(image));
				return;
			}
			if (resourceId >= 8000) {
				Resources.cache8000.put(new StringBuffer().append(resourceId - 8000).toString(), new ResourceEntry(image));
				return;
			}
			if (resourceId >= 7000) {
				Resources.cache7000.put(new StringBuffer().append(resourceId - 7000).toString(), new ResourceEntry(image));
				return;
			}
			if (resourceId >= 6500) {
				Resources.cache6500.put(new StringBuffer().append(resourceId - 6500).toString(), new ResourceEntry(image));
				return;
			}
			if (resourceId >= 6000) {
				Resources.cache6000.put(new StringBuffer().append(resourceId - 6000).toString(), new ResourceEntry(image));
				return;
			}
			if (resourceId >= 5000) {
				Resources.cache5000.put(new StringBuffer().append(resourceId - 5000).toString(), new ResourceEntry(image));
				return;
			}
			if (resourceId >= 4500) {
				Resources.cache4500.put(new StringBuffer().append(resourceId - 4500).toString(), new ResourceEntry(image));
				return;
			}
			if (resourceId >= 4000) {
				Resources.cache4000.put(new StringBuffer().append(resourceId - 4000).toString(), new ResourceEntry(image));
				return;
			}
			if (resourceId >= 3000) {
				Resources.cache3000.put(new StringBuffer().append(resourceId - 3000).toString(), new ResourceEntry(image));
				return;
			}
			if (resourceId >= 2000) {
				Resources.cache2000.put(new StringBuffer().append(resourceId - 2000).toString(), new ResourceEntry(image));
				return;
			}
			if (resourceId >= 1000) {
				Resources.cache1000.put(new StringBuffer().append(resourceId - 1000).toString(), new ResourceEntry(image));
				return;
			}
			// Ids below 1000, negative ones included, are stored under the id unchanged.
			Resources.baseCache.put(new StringBuffer().append(resourceId).toString(), new ResourceEntry(image));
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
