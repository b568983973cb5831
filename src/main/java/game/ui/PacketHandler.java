/*
 * Turns menu selections into network commands or local display and skill-visual changes, and
 * decodes server packets into shared game state: the character list, map entry, projectiles and
 * images. Map entry runs through handleServerPacket, which records the map being left, asks
 * matchTransition for a matching table row and either parks the packet in packet and pendingId or
 * hands it straight to readLevelEnter. readLevelEnter sets GameScreen2.ready, which readParticles
 * requires before it adds projectiles. Most state lives in static fields of other classes, so each
 * reader must consume fields in exactly the order the server writes them.
 */
package game.ui;

// Interprets incoming server packets
public final class PacketHandler extends BasePacketHandler {
	/**
	 * Each of these four tables has five rows of three ids; onMenuAction picks a row by menu
	 * payload 0 to 4 and copies its three values into the price2 field of the first entries in
	 * Player.skillList.
	 */
	private short[][] iconIdsLeft = new short[][] { { 33, 35, 37 }, { 15, 29, 122 }, { 44, 48, 50 }, { 51, 53, 55 }, { 58, 66, 68 } };
    private short[][] iconIdsRight = new short[][] { { 83, 84, 85 }, { 86, 87, 123 }, { 124, 125, 12 }, { 52, 63, 56 }, { 126, 127, 69 } };
    private short[][] animationIds = { { 180, 181, 182 }, { 183, 184, 185 }, { 186, 187, 188 }, { 189, 190, 191 }, { 192, 193, 194 } };
    private short[][] effectIds = { { 212, 213, 214 }, { 215, 216, 217 }, { 218, 219, 220 }, { 221, 222, 223 }, { 224, 225, 226 } };
	public static byte mode;
	public static boolean busy;
	private static short mapId;
	/**
	 * Packet held back when matchTransition starts a transition, with its reader already past the
	 * map id; pendingId keeps that id.
	 */
	public PacketBuffer packet = null;
	public short pendingId = 0;
    private static short cooldown;
	private static short itemId;
	public static int currentTarget;
	public static short lastSelection;
	private static short lastSlotIndex;
	private static short levelId;
	public static byte difficulty;
	public static int counter;
	public static byte statusCode;
	public static String statusText;
	private static byte[] buffer;
	public static Bitmap[] sprites;
	private int lastTick = 0;

	static {
		// Registers the class and then sets the static fields to their start values through
		// cinitclone, so first load and later resets share the same values.
		Static.regClass(31);
		cinitclone();
	}

	/*
	 * Sets the static state back to its start values.
	 */
	public static void cinitclone() {
		mode = 0;
		busy = false;
		mapId = 0;
		cooldown = -1;
		itemId = 0;
		currentTarget = 0;
		lastSelection = -1;
		lastSlotIndex = -1;
		levelId = -1;
		difficulty = 0;
		counter = -1;
		statusCode = -1;
		statusText = "";
	}

    /*
     * Handles a user menu action by mapping the selected row to a server command or a local setting.
     * @param selectedRow The row selected in the menu.
     * @param payload Optional value attached to the selected row.
     */
	public final void onMenuAction(int selectedRow, int payload) {
        // Row numbers act as action codes; several rows build menus whose buttons carry a later
        // row number (8, 10, 16, 17 or 20), a payload from 0 to 4 and this handler. Row 2 and rows
        // above 24 have no case and do nothing.
        switch (selectedRow) {
        case 0:
            Network2.instance().sendSelect(cooldown, (byte) payload);
            GameState.close();
            break;
        case 1:
            // A zero payload sends nothing but still closes the window.
            if(payload != 0) Network2.instance().sendDrop((byte)2,itemId,(byte)payload);
            GameState.close();
            break;        
        case 3:
        {
            // The index is advanced before the check, so each call moves one entry on; at the last
            // entry the dialog shows it with no button, otherwise a row 3 button lets the user
            // advance again. Example: four entries and index 1 give index 2, which is below 3, so
            // entry 2 shows with the button.
            if(++Enemy.selectedIndex >= Enemy.entries.length-1) GameState.dialog.show(null, Enemy.entries[Enemy.entries.length-1], payload, (byte)2, true, 2, false);
            else {
                Widget widgetContainer = new Widget();
                widgetContainer.add(new Button(Strings.pickTitle, 3, payload, this));
                GameState.dialog.show(widgetContainer, Enemy.entries[Enemy.selectedIndex], payload, (byte) 2, true, 2, false);
            } 
            break;
        }
        case 4:
            Network2.instance().sendLevel((byte) 3, lastSlotIndex, levelId);
            GameState.close();
            break;
        case 5: 
        {
	        // Payloads 0 to 7 each flip one display flag; any other payload changes nothing.
	        switch (payload) {
	        case 0:
	             GameScreen.showHp = !GameScreen.showHp;
	            break;
	        case 1:
	            GameScreen.showMp = !GameScreen.showMp;
	            break;
	        case 2:
	            GameScreen.showGrid = !GameScreen.showGrid;
	            break;
	        case 3:
	            GameScreen.showPath = !GameScreen.showPath;
	            break;
	        case 4:
	            GameScreen.showLabels = !GameScreen.showLabels;
	            break;
	        case 5:
	            GameScreen.showShadows = !GameScreen.showShadows;
	            break;
	        case 6:
	            GameScreen.showFps = !GameScreen.showFps;
	            break;
	        case 7:
	            GameScreen.showDebug = !GameScreen.showDebug;
	            break;
	        }
            break;
        }
        case 6:
        {
        	// The slot is sent as -1 unless the main window is the current one.
        	byte slotIndex = -1;
        	if(GameState.currentWindow == GameState.mainWindow) slotIndex = (byte)GameState.mainWindow.index;
        	Network2.instance().sendItemUse((byte) 1, slotIndex, (short) payload, (byte) 0, (short) 1);
            break;
        }
        case 7:
        {
            Widget widgetContainer = new Widget();
            // Option names are read from index 1, so optionNames needs at least six entries;
            // button i carries row 8 and payload i.
            for (int i = 0; i < 5; i++) {
                widgetContainer.add(new Button(Strings.optionNames[i + 1], 8, i, this));
            }
            GameState.dialog.showMenu(widgetContainer, 2, "Ki\u1ec7t 20cm");
            break;
        }  
        case 8:
        	// At most three skills are updated: the loop stops after index 2 or at the end of a
        	// shorter list. Example: payload 2 with four skills sets price2 of skills 0, 1 and 2
        	// to 186, 187 and 188.
        	for(int i = 0; i < Player.skillList.size(); i++) {
        		EquipItem equipItem = (EquipItem)Player.skillList.get(i);
        		equipItem.price2 = animationIds[payload][i];
        		if(i == 2) break;
        	}
            break;
        case 9:
        {
            Widget widgetContainer = new Widget();
            for (int i = 0; i < 5; i++) {
                widgetContainer.add(new Button(Strings.optionNames[i + 1], 10, i, this));
            }
            GameState.dialog.showMenu(widgetContainer, 2, "Ki\u1ec7t 20cm");
            break;
        }
        case 10:
        	// Same three-entry copy as row 8, taken from effectIds instead.
        	for(int i = 0; i < Player.skillList.size(); i++) {
        		EquipItem equipItem = (EquipItem)Player.skillList.get(i);
        		equipItem.price2 = effectIds[payload][i];
        		if(i == 2) break;
        	}
            break;
        case 11:
            Network2.instance().sendMove((byte) 5, (short) payload, (byte) 0);
            break;
        case 12:
            // As in row 1, a zero payload sends nothing before closing.
            if(payload != 0) Network2.instance().sendUse((byte)2,itemId,(byte)payload,(byte)0);
            GameState.close();
            break;
        case 13:
            Network2.instance().sendUse((byte)2,itemId,(byte)0,(byte)0);
            GameState.close();
            break;
        case 14:
        {
            // Rows 14, 15 and 19 build the same five-option menu as row 7 but point their buttons
            // at rows 16, 17 and 20.
            Widget widgetContainer = new Widget();
            for (int i = 0; i < 5; i++) {
                widgetContainer.add(new Button(Strings.optionNames[i + 1], 16, i, this));
            }
            GameState.dialog.showMenu(widgetContainer, 2, "Ki\u1ec7t 20cm");
            break;
        }
        case 15:
        {
            Widget widgetContainer = new Widget();
            for (int i = 0; i < 5; i++) {
                widgetContainer.add(new Button(Strings.optionNames[i + 1], 17, i, this));
            }
            GameState.dialog.showMenu(widgetContainer, 2, "Ki\u1ec7t 20cm");
            break;
        }
        case 16:
        	for(int i = 0; i < Player.skillList.size(); i++) {
        		EquipItem equipItem = (EquipItem)Player.skillList.get(i);
        		equipItem.price2 = iconIdsLeft[payload][i];
        		if(i == 2) break;
        	}
            break;
        case 17:
        	for(int i = 0; i < Player.skillList.size(); i++) {
        		EquipItem equipItem = (EquipItem)Player.skillList.get(i);
        		equipItem.price2 = iconIdsRight[payload][i];
        		if(i == 2) break;
        	}
            break;
        case 18:
            Network2.instance().sendRemove((byte) 2, itemId, (byte) 0, (byte) 0);
            GameState.close();
            break;
        case 19:
        {
            Widget widgetContainer = new Widget();
            for (int i = 0; i < 5; i++) {
                widgetContainer.add(new Button(Strings.optionNames[i + 1], 20, i, this));
            }
            GameState.dialog.showMenu(widgetContainer, 2, "Ki\u1ec7t 20cm");
            break;
        }
        case 20:
        	for(int i = 0; i < Player.skillList.size(); i++) {
        		EquipItem equipItem = (EquipItem)Player.skillList.get(i);
        		// Dashboard.itemIds is indexed like the tables above, so it needs at least five
        		// rows of three for payloads 0 to 4.
        		equipItem.price2 = Dashboard.itemIds[payload][i];
        		if(i == 2) break;
        	}
            break;     
        case 21:
        	Dashboard.showAbout();
            break;
        case 22:
        	Dashboard.applyColorA();
            break;
        case 23:
        	Dashboard.applyColorB();
            break;
        case 24:
        	Dashboard.applyColorC();
            break;
        }
    }
	
    /*
     * Reads the list of characters sent by the server; with none, the character creation screen opens.
     * @param packetData The current packet buffer.
     */
    public static void readWorldSnapshot(PacketBuffer packetData) {
        try {
            // The current map's name and description texts are saved before the list is rebuilt.
            Logger.save(GameState.currentMap.nameText.getText(), GameState.currentMap.descText.getText());
            Sprites.entries.clear();            
        	// The count is a signed byte, so at most 127 records; a negative value skips the loop
        	// and is treated as non-empty below.
        	byte totalRecords = packetData.reader().readByte();
			for (int j = 0; j < totalRecords; j++) {
				// Each record is id, name, kind, level, x, y, weapon id, parts and aura, read in
				// this order to stay aligned with the next record.
				short id = packetData.reader().readShort();
			    String playerName =  packetData.reader().readUTF();  
				Enemy enemy = new PlayerShip(id, (byte)0, playerName, 0, 0);  
				enemy.kind = packetData.reader().readByte();
				enemy.level = packetData.reader().readShort();
			    enemy.setX(packetData.reader().readShort());
			    enemy.setY(packetData.reader().readShort());
			    
			    short weaponId = packetData.reader().readShort();
			    // A negative weapon id means no equipment is attached.
			    if(weaponId >= 0) {
			    	ItemInfo weapon = new ItemInfo();
					weapon.itemId = weaponId;	
					weapon.amount = 10;
					enemy.equipment = weapon;
				}	
			     
			    byte numParts = packetData.reader().readByte();
				// Parts default to -1 and a short follows only when the flag byte is 1, so record
				// length varies. Example: flags 1, 0, 1 with shorts 7 and 9 give ids {7, -1, 9}.
				short[] ids = new short[numParts];
				for(int i = 0;i < ids.length;i++){
					ids[i] = -1;
				}
				for (int k = 0; k < numParts; k++) {  
					byte dataCheck = packetData.reader().readByte();
					if (dataCheck == 1) {
						short data = packetData.reader().readShort();
						ids[k] = data;
					}
				}    
				enemy.setIds(ids);
				enemy.auraType = packetData.reader().readByte();
				// The aura id is present in the stream only when the aura type is nonzero.
				if(enemy.auraType != 0) enemy.auraId = packetData.reader().readInt();
				Sprites.entries.add(enemy);
			}
			// An empty list opens character creation over the current map; otherwise the sprite
			// view is cleared.
			if(totalRecords == 0) CharCreateScreen.getInstance().enterWithParent(GameState.currentMap);   
			else Sprites.getInstance().clear();
        } catch (Exception ex) {
            // A read failure leaves the records read so far in Sprites.entries.
            ex.printStackTrace();
        }
    }
    
    /*
     * Reads the target map id; if a transition starts, the packet is kept for later, otherwise the level is entered now.
     * @param packetData The current packet buffer.
     */
    public final void handleServerPacket(PacketBuffer packetData) {
        try {
        	mode = 0;
        	// The map being left is copied to previousId before the new id is read, because
        	// matchTransition matches table rows against previousId.
        	GameState.mapData.previousId = GameState.mapData.currentId;
			short id = packetData.reader().readShort();
			boolean isTransition = matchTransition(id);
			if(isTransition) {
				// The reader stays just after the id, which is where readLevelEnter expects to
				// start reading.
				pendingId = id;
				packet = packetData;
				// On the map-entry path, busy is cleared only when the packet is deferred.
				busy = false;
				return;
			}
			readLevelEnter(packetData, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /*
     * Finds a transition between the current and target map ids.
     * @param id The target map id.
     * @return true if the requested map pair was found.
     */
    private static boolean matchTransition(int id) {
        // Each table row holds from id, to id, a value passed minus one as a byte, and two ints
        // for startMap; only the first matching row starts a transition, and a null table means no
        // transition.
        if(Config.table != null) {
			boolean hadchuyen = false;
			for (int i = 0; i < Config.table.length; i++) {
				if (Config.table[i][1] == id && Config.table[i][0] == GameState.mapData.previousId) {
					GameScreen.gameState.startMap((byte)(Config.table[i][2]-1), (int) Config.table[i][3], (int) Config.table[i][4]);
					hadchuyen = true;
					break;
				}
			}
			return hadchuyen;
		}
        return false;
    }

	/*
	 * Reads the map payload sent when the player enters a level.
	 * @param packetData The current packet buffer.
	 * @param id The target level id.
	 */
	public final void readLevelEnter(PacketBuffer packetData, short id) {
		try {
			// Scene, screen and last text are reset before any read, so a failure part way leaves
			// a cleared scene rather than the previous one.
			GameState.sceneData.reset();
			GameScreen.reset();
            DataMap datamap = new DataMap();
			GameState.mapData.currentId = id;
			Images.lastText = "";
			// Fields come in a fixed order: busy, sound, position, hp and mp pairs, rotate, mode,
			// then the blocks chosen by rotate and mode.
			GameState.sceneData.busy = packetData.reader().readByte();
			byte sound = packetData.reader().readByte();
			((Enemy)GameScreen.gameState).target = null;
			GameScreen.gameState.x = packetData.reader().readShort();
			GameScreen.gameState.y = packetData.reader().readShort();
			GameScreen.gameState.prevX = GameScreen.gameState.x;
			GameScreen.gameState.prevY = GameScreen.gameState.y;
			GameScreen.gameState.maxHp = packetData.reader().readInt();
			GameScreen.gameState.hp = packetData.reader().readInt();
			GameScreen.gameState.maxMp = packetData.reader().readInt();
			GameScreen.gameState.mp = packetData.reader().readInt();
			byte rotate = packetData.reader().readByte();
			// These checks use the previous map's mode, since the new mode overwrites it on the
			// next read.
			if(Config.mode == 3) GameScreen.gameState.visible = false;
			else if(Config.mode == 4) Logger.restore(Logger.saved);
			Config.mode = packetData.reader().readByte();
			if(Config.mode == 1) {
				// The pulse is set only when the new mode is 1 and the map is in isBossStage's
				// list.
				if(isBossStage()) GameScreen.pulseTicks = 60;
			}
			// rotate 1 marks a battle map carrying map blobs and points; rotate 0 clears the
			// battle flag; any other value leaves the flag unchanged.
			if(rotate == 1) {
				Config.inBattle = true;
				int dataLength = packetData.reader().readInt();
				byte[] datarender = null;
				// Each blob is an int length then that many bytes; a length above what remains
				// throws EOFException, which the catch turns into a network reset, and a zero or
				// negative length passes null on.
				if (dataLength > 0) {
					if (dataLength > packetData.reader().available()) throw new java.io.EOFException();
					datarender = new byte[dataLength];
					packetData.reader().read(datarender);
				}
				datamap.setHeader(datarender);
				GameState.mapData.loadFrom(datarender);
				dataLength = packetData.reader().readInt();
				byte[] dataobject = null;
				if (dataLength > 0) {
					if (dataLength > packetData.reader().available()) throw new java.io.EOFException();
					dataobject = new byte[dataLength];
					packetData.reader().read(dataobject);
				}
				datamap.setPayload(dataobject);
				GameState.sceneData.extra = dataobject;
				Config.objects.clear();
				byte quests = packetData.reader().readByte();
				datamap.vecPointMap.clear();
				// The point count is a signed byte. Every point goes into vecPointMap, but only
				// points not skipped below reach Config.objects.
				for (int i = 0; i < quests; i++) {
					Particle p = new Particle();
					p.name = packetData.reader().readUTF();
					p.x = packetData.reader().readShort();
					p.y = packetData.reader().readShort();
					datamap.vecPointMap.add(p);
					// Points that match no edge case get the default raised layout
					layout: {
						// The edge rules run unless the map is one of these even ids and the point
						// lies above the band 115 pixels from the bottom; such points go straight
						// to the default layout.
						if((GameState.mapData.currentId != 158 && GameState.mapData.currentId != 160 && GameState.mapData.currentId != 162 && GameState.mapData.currentId != 164 && GameState.mapData.currentId != 166)
								|| p.y >= GameState.mapData.mapHeight * Config.tileSize - 115) {
							// Because && binds tighter than ||, the odd ids listed are skipped at
							// any height, while ids 167 to 176 and 190 are skipped only when y is
							// at most 72; continue skips the add to Config.objects.
							if(GameState.mapData.currentId == 157 || GameState.mapData.currentId == 159 || GameState.mapData.currentId == 161 || GameState.mapData.currentId == 163 || GameState.mapData.currentId == 165
									|| ((GameState.mapData.currentId >= 167 && GameState.mapData.currentId <= 176) || GameState.mapData.currentId == 190) && p.y <= 72) {
								continue;
							}
							// Left, right and bottom bands are tested in that order, so a point in
							// two bands takes the first.
							if(p.x < 115){
								p.pose = 0;
								p.anchorX = p.x - 8;
								p.anchorY = p.y - 18;
								p.anchorType = 0;
								p.dirSign = -1;
								break layout;
							}
							// Example: with mapWidth times tileSize equal to 480, the right band
							// starts past x 365, so a point at (400, 200) gets pose 1 and anchor
							// (408, 182).
							if(p.x > GameState.mapData.mapWidth * Config.tileSize - 115){
								p.pose = 1;
								p.anchorType = 1;
								p.anchorX = p.x + 8;
								p.anchorY = p.y - 18;
								p.dirSign = 1;
								break layout;
							}
							// Map 191 takes the bottom layout at any height.
							if(p.y > GameState.mapData.mapHeight * Config.tileSize - 115 || GameState.mapData.currentId == 191){
								p.pose = 3;
								p.anchorType = 2;
								p.anchorX = p.x;
								p.anchorY = p.y - 20;
								p.dirY = 1;
								break layout;
							}
						}
						// The point is raised 10 pixels while its anchor keeps the original y.
						p.y -= 10;
						p.pose = 2;
						p.anchorType = 2;
						p.anchorX = p.x;
						p.anchorY = p.y + 10;
						p.dirY = -1;
					}
					Config.objects.add(p);
				}
			}
			if(rotate == 0) {
				Config.inBattle = false;  
				// Outside battle, modes 5, 8 and 12 start their own layout, sound or music.
				if(Config.mode == 5) resetLayout(false);
				else if(Config.mode == 8) SoundPlayer.start();
				else if(Config.mode == 12) MusicPlayer.start();
			}
			// These two fields are read for every map, whatever rotate was.
			GameScreen2.dataKind = packetData.reader().readByte();
			GameScreen2.dataCount = packetData.reader().readShort();
			datamap.kind = GameScreen2.dataKind;
			datamap.flags = GameScreen2.dataCount;
			GameScreen2.ready = true;
			// The sound byte read earlier is played only on battle maps.
			if(rotate == 1) GameState.sound.play(sound);
			byte effect = packetData.reader().readByte();
			byte param = packetData.reader().readByte();
			GameScreen2.mode = packetData.reader().readByte();
			// A negative effect or a locked state leaves no pending command, but param is read
			// either way.
			if(effect >= 0 && !GameState.locked) GameScreen.pendingCommand = new Event(effect,param);
			else GameScreen.pendingCommand = null;
			// Mode 3 carries extra data: a count of byte pairs for party positions, then a party
			// code string.
			if (Config.mode == 3) {
				Network2.instance().sendMode((byte) 0);
				Player.state = Player.ready;
				byte vsize = packetData.reader().readByte();
				Enemy.partyPositions = IntPairs.createPairs(vsize, 2);	
				for (int i = 0; i < vsize; i++) {
					for (int j = 0; j < 2; j++) {
						Enemy.partyPositions[i][j] = packetData.reader().readByte();	
					}
				}
				Player.partyCode = packetData.reader().readUTF();
			}
			Images.lastText = packetData.reader().readUTF();
			datamap.label = Images.lastText;
			// The finished DataMap is stored under the map id as a string, replacing any earlier
			// entry for that id.
			DataMap.shared.put(id+"", datamap);  
			// Mode 4 places the player with fresh bounds and, if not locked, queues event 4;
			// battle maps outside modes 5 and 8 drop bounds and the next event.
			if (Config.mode == 4) {
				GameScreen.gameState.bounds = new Bounds(((Enemy)GameScreen.gameState).sprite, GameScreen.gameState.x, GameScreen.gameState.y, 0, (byte)GameScreen.gameState.facing);
				GameScreen.gameState.setAction(4, 3);
				GameScreen.gameState.stage = 4;
				if(!GameState.locked) GameScreen.nextEvent = new Event((byte)4, (byte)0); 
			} else if(Config.inBattle) {
				if(Config.mode != 5 && Config.mode != 8) {
					GameScreen.gameState.bounds = null;
					GameScreen.gameState.setAction(7, 7);
					GameScreen.nextEvent = null;
				}
			} 
		} catch (Exception e) {
			// Any failure, such as a short blob, resets the Network2 instance.
			Network2.instance().reset();
			e.printStackTrace();
		}
	}
	
	/*
	 * Checks whether the current map id is one of the fixed stages that set the pulse ticks.
	 * @return true for those map ids.
	 */
	private static boolean isBossStage() {
		return GameState.mapData.currentId == 58 || GameState.mapData.currentId == 59 || GameState.mapData.currentId == 109 || 
		GameState.mapData.currentId == 119 || GameState.mapData.currentId == 120 || GameState.mapData.currentId == 121 || GameState.mapData.currentId == 123 ;
	}

    /*
     * Rebuilds particle stripes and player anchors for the scrolling layout.
     * @param isOrange Whether the rising layout variant is used.
     */
	public static void resetLayout(boolean isOrange) {
		ResourceLoader.reset((byte)0);
		GameState.sceneData.extra = null;
		Screen2.sharedCache.offsetX = 0;
		Screen2.sharedCache.offsetY = 0;
		// centerX is a third of the screen width.
		ResourceLoader.centerX = GameView.screenWidth / 3;
		// The variants differ in panel height, stripe count and start position. Example: with
		// screenHeight 320, one fifth is 64; true gives panelWidth 192 and player y 212, false
		// gives 256 (shift by 2 multiplies by 4) with x at centerX.
		if(isOrange) {
			ResourceLoader.isRight = true;
			ResourceLoader.panelWidth = (GameView.screenHeight / 5) * 3;
			ResourceLoader.stripeCount = 8;
			GameScreen.gameState.x = 0;
			GameScreen.gameState.y = ResourceLoader.panelWidth + 20;
		} else {
			ResourceLoader.isRight = false;
			ResourceLoader.panelWidth = (GameView.screenHeight / 5) << 2;
			ResourceLoader.stripeCount = 6;
			GameScreen.gameState.x = ResourceLoader.centerX;
			GameScreen.gameState.y = ResourceLoader.panelWidth;
		}
		GameScreen.gameState.bounds2 = 2;
		GameScreen.gameState.facing = 2;
		// Bounds are rebuilt from the new position before attach, which works on them.
		GameScreen.gameState.bounds = new Bounds(((Enemy)GameScreen.gameState).sprite, GameScreen.gameState.x, GameScreen.gameState.y, 0, (byte)GameScreen.gameState.facing);
		GameScreen.gameState.bounds.attach(GameScreen.gameState.widgetTarget, ((Enemy)GameScreen.gameState).speed);
		Player.moving = false;
		Player.moveTimer = 0;
		GameScreen.gameState.lastDir = 2;
		GameScreen.gameState.dir = 2;
		ResourceLoader.scroll = 0;
		// startX sits 40 pixels above the panel line and sets how many front-layer rows fit below.
		ResourceLoader.startX = ResourceLoader.panelWidth - 40;
		// Layers are cleared first so repeated calls do not stack particles.
		ResourceLoader.backLayer.clear();
		ResourceLoader.frontLayer.clear();
		ResourceLoader.sparkLayer.clear();
		ResourceLoader.dustLayer.clear();
		ResourceLoader.cloudLayer.clear();
		// The back layer has one particle per 24 pixels of width plus four; its 5-pixel step per
		// column rises for the orange variant and falls otherwise. Example: width 240 gives 14
		// particles.
		for(int j = 0; j < GameView.screenWidth / 24 + 4; j++) {
			Particle star = new Particle();
			star.x = j * 24;
			if(isOrange) star.y = j * 5;
			else star.y = -(j * 5);
			star.seed = MathUtil.randomRange(7);
			ResourceLoader.backLayer.add(star);
		}
		for(int j = 0; j < GameView.screenWidth / 24 + 2; j++) {
			// Each front column holds rows 0 to (screenHeight - startX + j*10 + 6)/24 inclusive.
			// Example: height 320, non-orange startX 216, column 0 gives 110/24 = 4, so 5 dots.
			for(int k = 0; k <= (GameView.screenHeight - ResourceLoader.startX + j * 10 + 6) / 24; k++) {
				Particle dot = new Particle();
				dot.x = j * 24;
				if(isOrange) dot.y = j * 5 - 6 + k * 24;
				else dot.y = -j * 5 - 6 + k * 24;
				dot.seed = MathUtil.randomRange(7);
				// A dot sparkles when randomRange(10) returns 0.
				if(MathUtil.randomRange(10) == 0) dot.sparkle = true;
				ResourceLoader.frontLayer.add(dot);
			}
		}
	}
	
	/*
	 * Reads visual projectiles pushed by the server.
	 * @param packetData The current packet buffer.
	 */
	public static void readParticles(PacketBuffer packetData) {
		try{
			// Projectiles are ignored until readLevelEnter has set ready.
			if(!GameScreen2.ready) return;		
			// Records are 7 bytes each, a byte id and three shorts, read until the buffer is
			// empty.
			while (packetData.reader().available() > 0) {
				byte id = packetData.reader().readByte();
				short x = packetData.reader().readShort();
				short y = packetData.reader().readShort();
                short value = packetData.reader().readShort();
                // Records past the cap are still read so the stream stays aligned; since the check
                // is <= 50 the list can reach 51 entries.
                if(GameScreen.objMoves.size()<=50) {
                	Projectile p = new Projectile(id,x,y,value);						
    				GameScreen.objMoves.add(p);
                }
			}		
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/*
	 * Decodes an image sent by the server and stores it in the table for its id range.
	 * @param packetData The current packet buffer.
	 */
	public final void routeChannelMessage(PacketBuffer packetData) {
		try {
			short id = packetData.reader().readShort();
			// Everything after the id is image data.
			byte[] datarender = new byte[packetData.reader().available()];
			packetData.reader().read(datarender);
			Bitmap bitmap = null;
			// When the tile table is ready, the raw bytes are also queued to DebugLog.sink with
			// their id.
			if(TileTable.isReady()) DebugLog.sink.add(new DataPacket(id, datarender));
			bitmap = Bitmap.decode(datarender);
			// Ranges are tested from highest to lowest, so the first bound met wins and the id is
			// stored less its range base; ids below 1000, negatives included, go to maps0
			// unchanged. Example: 23015 goes to maps23k under key 15.
			if(id >= 26000) {
				// Ids from 26000 share maps10k with the 10000 range but become keys from 10000 up,
				// apart from that range's keys 0 to 9999. Example: 26003 becomes key 10003.
				TileTable.maps10k.put((10000 + (id - 26000)) + "", new ImageHolder(bitmap));
			} else if(id >= 25000) {
				TileTable.maps25k.put(((id - 25000)) + "", new ImageHolder(bitmap)); 
			} else if(id >= 24000) {
				TileTable.maps24k.put(((id - 24000)) + "", new ImageHolder(bitmap));
			} else if(id >= 23000) {
				TileTable.maps23k.put(((id - 23000)) + "", new ImageHolder(bitmap));
			} else if(id >= 22000) {
				TileTable.maps22k.put(((id - 22000)) + "", new ImageHolder(bitmap));
			} else if(id >= 21000) {
				// The 21000 range keeps its full id as key, while ids 4000 to 4499 enter the same
				// table less 4000, so the two key sets do not overlap.
				TileTable.tiles21k.put((id) + "", new ImageHolder(bitmap));
			} else if(id >= 20000) {
				TileTable.maps20k.put(((id - 20000)) + "", new ImageHolder(bitmap));
			} else if(id >= 10000) {
				TileTable.maps10k.put(((id - 10000)) + "", new ImageHolder(bitmap));
			} else if(id >= 9000) {
				TileTable.maps9k.put(((id - 9000)) + "", new ImageHolder(bitmap));
			} else if(id >= 8000) {
				TileTable.maps8k.put(((id - 8000)) + "", new ImageHolder(bitmap));
			} else if(id >= 7000) {
				TileTable.maps7k.put(((id - 7000)) + "", new ImageHolder(bitmap));
			} else if(id >= 6500) {
				TileTable.maps6500.put((((id - 6500))) + "", new ImageHolder(bitmap));
			} else if(id >= 6000) {
				TileTable.maps6k.put(((id - 6000)) + "", new ImageHolder(bitmap));
			} else if(id >= 5000) {
				TileTable.maps5k.put((((id - 5000))) + "", new ImageHolder(bitmap));
			} else if(id >= 4500) {
				TileTable.maps4500.put((((id - 4500))) + "", new ImageHolder(bitmap));
			} else if(id >= 4000) {
				TileTable.tiles21k.put(((id- 4000)) + "", new ImageHolder(bitmap));
			} else if(id >= 3000) {
				TileTable.maps3k.put(((id - 3000)) + "", new ImageHolder(bitmap)); 
			} else if(id >= 2000) {
				TileTable.maps2k.put(((id - 2000)) + "", new ImageHolder(bitmap)); 
			} else if(id >= 1000) {
				TileTable.maps1k.put(((id - 1000)) + "", new ImageHolder(bitmap)); 
			} else TileTable.maps0.put((id) + "", new ImageHolder(bitmap));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
