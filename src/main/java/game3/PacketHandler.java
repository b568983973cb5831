/*
 * Handles numbered UI actions and reads several kinds of incoming server packets. The actions send
 * choices to the server, toggle world display flags, open five-choice menus, and copy sprite ids
 * from fixed tables onto the first three appearance items. The packet readers fill shared world
 * state: the character list, map changes (which can be deferred by a trigger move), full map data
 * with exits, effect records, and decoded images filed by id range. Static ids such as
 * lastRequestId are read by the action handlers when building outgoing messages. readEffects drops
 * packets until GameFlags.mapReady is true, and readMapUpdate sets that flag.
 */
package game3;

public final class PacketHandler extends Widget
{
    /**
     * Five rows of three sprite ids. Action 16 copies row `value` onto the appearance items, and
     * the menu built by action 14 supplies row values 0 to 4.
     */
    private short[][] iconIdsA = { { 33, 35, 37 }, { 15, 29, 122 }, { 44, 48, 50 }, { 51, 53, 55 }, { 58, 66, 68 } };
    /**
     * Rows for action 17, which is reached through the five-choice menu of action 15. Each row
     * holds one sprite id for each of the first three appearance items.
     */
    private short[][] iconIdsB = { { 83, 84, 85 }, { 86, 87, 123 }, { 124, 125, 12 }, { 52, 63, 56 }, { 126, 127, 69 } };
    /**
     * Rows for action 8, whose row index comes from the menu of action 7.
     */
    private short[][] faceSprites = { { 180, 181, 182 }, { 183, 184, 185 }, { 186, 187, 188 }, { 189, 190, 191 }, { 192, 193, 194 } };
    /**
     * Rows for action 10, whose row index comes from the menu of action 9.
     */
    private short[][] hairSprites = { { 212, 213, 214 }, { 215, 216, 217 }, { 218, 219, 220 }, { 221, 222, 223 }, { 224, 225, 226 } };
    /**
     * When handleStateUpdate defers reading a map because a trigger move has started, the unread
     * packet is kept here and its map id goes in pendingId.
     */
    public Packet connection = null;
    public short pendingId = 0;
    /**
     * Set back to 0 both by cinitclone and at the start of each handleStateUpdate.
     */
    public static byte state;
    public static boolean hasPending;
    private static short itemIndex;
    /**
     * Sent as the id together with the chosen option by action 0. It starts at -1.
     */
    private static short lastId;
    private int pendingRetries = 0;
    /**
     * The request id shared by actions 1, 12, 13 and 18 when they answer the server.
     */
    private static short lastRequestId;
    public static int counter;
    private static byte[] rawData;
    public static short currentSourceId;
    public static ImageLoader[] loadedImages;
    /**
     * Sent together with pendingCount as a pair by action 4.
     */
    private static short lastResponseId;
    private static short pendingCount;
    public static byte kind;
    public static int count;
    public static byte flag;
    public static String playerName;
    
    static {
        // Registers the class first, then sets the static fields to their starting values through
        // cinitclone.
        Static.regClass(31);
        cinitclone();
    }
    
    /**
     * Puts the static counters, ids and flags back to their starting values; several ids start at
     * -1 rather than 0. Calling it again later resets the same fields.
     */
    public static void cinitclone() {
        PacketHandler.state = 0;
        PacketHandler.hasPending = false;
        PacketHandler.itemIndex = 0;
        PacketHandler.lastId = -1;
        PacketHandler.lastRequestId = 0;
        PacketHandler.counter = 0;
        PacketHandler.currentSourceId = -1;
        PacketHandler.lastResponseId = -1;
        PacketHandler.pendingCount = -1;
        PacketHandler.kind = 0;
        PacketHandler.count = -1;
        PacketHandler.flag = -1;
        PacketHandler.playerName = "";
    }
    
    /**
     * Dispatches on the action code that a button passes back. The Button2 objects built here
     * carry an action code, a value and this handler, so a menu created by one case calls back
     * into another case (for example 7 opens a menu whose buttons call 8). The meaning of `value`
     * depends on the action: an option byte, a flag index, a table row or an id. Action codes not
     * listed, such as 2, do nothing.
     */
    public final void handleAction(final int action, final int value) {
        switch (action) {
            case 0: {
                // Sends the chosen option byte under lastId, then closes the dialog whatever the
                // server replies.
                Network.getInstance().sendOption(PacketHandler.lastId, (byte)value);
                GameState3.closeDialog();
                break;
            }
            case 1: {
                // A value of 0 closes the dialog without sending anything; any other value is sent
                // as the choice.
                if (value != 0) {
                	Network.getInstance().sendChoice((byte)2, PacketHandler.lastRequestId, (byte)value);
                }
                GameState3.closeDialog();
                break;
            }
            case 3: {
                // Pages through Actor.dialogTexts. The index is advanced before the check. Example
                // with 3 texts: index 0 becomes 1, and 1 is less than 2, so text 1 is shown with a
                // next button that comes back to this case with the same value. The next press
                // makes it 2, and the last text is shown with a null button list, which ends the
                // chain.
                if (++Actor.dialogIndex >= Actor.dialogTexts.length - 1) {
                    GameState3.dialog.show(null, Actor.dialogTexts[Actor.dialogTexts.length - 1], value, (byte)2, true, 2, false);
                    break;
                }
                final ObjectList list;
                (list = new ObjectList()).add(new Button2(Strings.nextLabel, 3, value, this));
                GameState3.dialog.show(list, Actor.dialogTexts[Actor.dialogIndex], value, (byte)2, true, 2, false);
                break;
            }
            case 4: {
				Network.getInstance().sendPair((byte)3, PacketHandler.lastResponseId, PacketHandler.pendingCount);
                GameState3.closeDialog();
                break;
            }
            case 5: {
                // Flips one World display or sound flag chosen by value 0 to 7. Any other value
                // changes nothing.
                switch (value) {
                    case 0: {
                        World.hidePlayers = !World.hidePlayers;
                        break;
                    }
                    case 1: {
                        World.hideNames = !World.hideNames;
                        break;
                    }
                    case 2: {
                        World.hideEffects = !World.hideEffects;
                        break;
                    }
                    case 3: {
                        World.hidePets = !World.hidePets;
                        break;
                    }
                    case 4: {
                        World.hideChat = !World.hideChat;
                        break;
                    }
                    case 5: {
                        World.hideHpBars = !World.hideHpBars;
                        break;
                    }
                    case 6: {
                        World.hideTitles = !World.hideTitles;
                        break;
                    }
                    case 7: {
                        World.muteSound = !World.muteSound;
                        break;
                    }
                }
                break;
            }
            case 6: {
                // The slot is -1 unless the item screen is the current screen. In that case the
                // selected slot is sent, cast to a byte.
                byte slot = -1;
                if (GameState3.currentScreen == GameState3.itemScreen) {
                    slot = (byte)GameState3.itemScreen.selectedSlot;
                }
				Network.getInstance().sendUseItem((byte)1, slot, (short)value, (byte)0, (short)1);
                return;
            }
            case 7: {
                final ObjectList list2;
                (list2 = new ObjectList()).add(new Button2(Strings.choiceLabels[1], 8, 0, this));
                list2.add(new Button2(Strings.choiceLabels[2], 8, 1, this));
                list2.add(new Button2(Strings.choiceLabels[3], 8, 2, this));
                list2.add(new Button2(Strings.choiceLabels[4], 8, 3, this));
                list2.add(new Button2(Strings.choiceLabels[5], 8, 4, this));
                GameState3.dialog.showMenu(list2, 2, "Nam 20cm");
                break;
            }
            case 8: {
                // Copies row `value` onto at most the first three appearance items. The break at
                // index 2 stops the loop at the row length of three. If fewer than three items
                // exist, fewer sprite ids are copied.
                for (int i = 0; i < GameState.appearanceItems.size(); ++i) {
                    ((Item2) GameState.appearanceItems.get(i)).spriteId = this.faceSprites[value][i];
                    if (i == 2) {
                        break;
                    }
                }
                break;
            }
            case 9: {
                final ObjectList list3;
                (list3 = new ObjectList()).add(new Button2(Strings.choiceLabels[1], 10, 0, this));
                list3.add(new Button2(Strings.choiceLabels[2], 10, 1, this));
                list3.add(new Button2(Strings.choiceLabels[3], 10, 2, this));
                list3.add(new Button2(Strings.choiceLabels[4], 10, 3, this));
                list3.add(new Button2(Strings.choiceLabels[5], 10, 4, this));
                GameState3.dialog.showMenu(list3, 2, "Nam 20cm");
                break;
            }
            case 10: {
                for (int j = 0; j < GameState.appearanceItems.size(); ++j) {
                    ((Item2) GameState.appearanceItems.get(j)).spriteId = this.hairSprites[value][j];
                    if (j == 2) {
                        break;
                    }
                }
                break;
            }
            case 11: {
				// Sends command 5 with the value cast to a short. Unlike the neighbouring cases,
				// it leaves the dialog open.
				Network.getInstance().sendCommand((byte)5, (short)value, (byte)0);
                break;
            }
            case 12: {
                // Behaves like action 1, but goes through sendConfirm with an extra trailing zero
                // byte. Zero closes the dialog without sending.
                if (value != 0) {
                	Network.getInstance().sendConfirm((byte)2, PacketHandler.lastRequestId, (byte)value, (byte)0);
                }
                GameState3.closeDialog();
                break;
            }
            case 13: {
				// Always sends a zero choice for lastRequestId, then closes the dialog.
				Network.getInstance().sendConfirm((byte)2, PacketHandler.lastRequestId, (byte)0, (byte)0);
                GameState3.closeDialog();
                break;
            }
            case 14: {
                final ObjectList list4;
                (list4 = new ObjectList()).add(new Button2(Strings.choiceLabels[1], 16, 0, this));
                list4.add(new Button2(Strings.choiceLabels[2], 16, 1, this));
                list4.add(new Button2(Strings.choiceLabels[3], 16, 2, this));
                list4.add(new Button2(Strings.choiceLabels[4], 16, 3, this));
                list4.add(new Button2(Strings.choiceLabels[5], 16, 4, this));
                GameState3.dialog.showMenu(list4, 2, "Nam 20cm");
                break;
            }
            case 15: {
                final ObjectList list5;
                (list5 = new ObjectList()).add(new Button2(Strings.choiceLabels[1], 17, 0, this));
                list5.add(new Button2(Strings.choiceLabels[2], 17, 1, this));
                list5.add(new Button2(Strings.choiceLabels[3], 17, 2, this));
                list5.add(new Button2(Strings.choiceLabels[4], 17, 3, this));
                list5.add(new Button2(Strings.choiceLabels[5], 17, 4, this));
                GameState3.dialog.showMenu(list5, 2, "Nam 20cm");
                break;
            }
            case 16: {
                for (int k = 0; k < GameState.appearanceItems.size(); ++k) {
                    ((Item2) GameState.appearanceItems.get(k)).spriteId = this.iconIdsA[value][k];
                    if (k == 2) {
                        break;
                    }
                }
                break;
            }
            case 17: {
                for (int l = 0; l < GameState.appearanceItems.size(); ++l) {
                    ((Item2) GameState.appearanceItems.get(l)).spriteId = this.iconIdsB[value][l];
                    if (l == 2) {
                        break;
                    }
                }
                break;
            }
            case 18: {
				// Sends the decline message for lastRequestId with zero bytes, then closes the
				// dialog.
				Network.getInstance().sendDecline((byte)2, PacketHandler.lastRequestId, (byte)0, (byte)0);
                GameState3.closeDialog();
                break;
            }
            case 19: {
                final ObjectList list6;
                (list6 = new ObjectList()).add(new Button2(Strings.choiceLabels[1], 20, 0, this));
                list6.add(new Button2(Strings.choiceLabels[2], 20, 1, this));
                list6.add(new Button2(Strings.choiceLabels[3], 20, 2, this));
                list6.add(new Button2(Strings.choiceLabels[4], 20, 3, this));
                list6.add(new Button2(Strings.choiceLabels[5], 20, 4, this));
                GameState3.dialog.showMenu(list6, 2, "Nam 20cm");
                break;
            }
            case 20: {
                for (int m = 0; m < GameState.appearanceItems.size(); ++m) {
                    ((Item2) GameState.appearanceItems.get(m)).spriteId = Dashboard.paletteSprites[value][m];
                    if (m == 2) {
                        break;
                    }
                }
                break;
            }
            case 21: {
                // Actions 21 to 24 hand straight over to Dashboard with no value.
                Dashboard.showAbout();
                break;
            }
            case 22: {
                Dashboard.applyColorA();
                break;
            }
            case 23: {
                Dashboard.applyColorB();
                break;
            }
            case 24: {
                Dashboard.applyColorC();
                break;
            }
        }
    }
    
    /**
     * Reads the character list packet. It first saves the login fields, then replaces
     * ActorList.actors. Per actor the fields are: short id, UTF name, byte class, short level,
     * short head, short body, short mount, byte slot count, then a flag byte for each slot
     * followed by a short only when the flag is 1, then a title byte followed by an int only when
     * that byte is non-zero. An empty list returns to the login screen. If an exception occurs,
     * the actors read up to that point stay in the list.
     */
    public static void readEntityList(final Packet packet) {
        try {
            ResourceLoader.saveAccount(GameState3.loginScreen.accountField.getValue(), GameState3.loginScreen.passwordField.getValue());
            ActorList.actors.clear();
            final byte total = packet.input().readByte();
            for (byte n = 0; n < total; ++n) {
                final short actorId = packet.input().readShort();
                final String name = packet.input().readUTF();
                final Actor actor;
                (actor = new Avatar(actorId, (byte)0, name, 0, 0)).charClass = packet.input().readByte();
                actor.level = packet.input().readShort();
                actor.setHead(packet.input().readShort());
                actor.setBody(packet.input().readShort());
                final short mountId;
                // A negative mount id means no mount is created. Otherwise a Container holding
                // that template is attached, with frameDelay 10.
                if ((mountId = packet.input().readShort()) >= 0) {
                    actor.mount = new Container();
                    actor.mount.templateId = mountId;
                    actor.mount.frameDelay = 10;
                }
                // Every slot starts at -1, so a slot whose flag byte is not 1 stays empty.
                // Example: 3 slots with flags 1, 0, 1 give {a, -1, b}.
                final short[] equipment = new short[packet.input().readByte()];
                for (int j = 0; j < equipment.length; ++j) {
                    equipment[j] = -1;
                }
                for (int k = 0; k < equipment.length; ++k) {
                    if (packet.input().readByte() == 1) {
                        equipment[k] = packet.input().readShort();
                    }
                }
                actor.setEquipment(equipment);
                actor.titleType = packet.input().readByte();
                // The title value is present in the stream only for a non-zero title type. Reading
                // it in any other case would shift every later field.
                if (actor.titleType != 0) {
                    actor.titleValue = packet.input().readInt();
                }
                ActorList.actors.add(actor);
            }
            if (total == 0) {
                ScreenManager.getInstance().show(GameState3.loginScreen);
            }
            else {
                ActorList.getInstance().show();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Saves the current map id as previousId before reading the new one, because tryTrigger
     * compares against previousId. If a trigger matches, the packet is stored for later and not
     * read now. Otherwise the map body is read at once from the same stream.
     */
    public final void handleStateUpdate(final Packet connection) {
        try {
            state = 0;
            GameState3.map.previousId = GameState3.map.id;
            final int mapId;
            if (tryTrigger((mapId = connection.input().readShort()))) {
                this.pendingId = (short)mapId;
                this.connection = connection;
                hasPending = false;
            }
            else {
                this.readMapUpdate(connection, (short)mapId);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Each row of Config.triggers is compared by its source map (index 0) and target map (index
     * 1). The first match moves the player using entry 2 minus one and entries 3 and 4. A null
     * table, or no matching row, returns false.
     */
    private static boolean tryTrigger(final int mapId) {
        if (Config.triggers != null) {
            for (int i = 0; i < Config.triggers.length; ++i) {
                if (Config.triggers[i][1] == mapId && Config.triggers[i][0] == GameState3.map.previousId) {
                    World.player.moveTo((byte)(Config.triggers[i][2] - 1), (int)Config.triggers[i][3], (int)Config.triggers[i][4]);
                    return true;
                }
            }
            return false;
        }
        return false;
    }
    
    /**
     * Reads a map change, and the fields must stay in this order: byte layer, byte zone, short x,
     * short y, four ints for hp and mp, byte hasData, byte map type, then only when hasData is 1
     * the tiles, overlay and exits. After that come byte region type, short region id, command
     * type and argument bytes, pvp byte, the party block when the type is 3, and finally the UTF
     * map name.
     */
    public final void readMapUpdate(final Packet packet, final short mapId) {
        try {
            GameState3.mapView.reset();
            World.clearEntities();
            final MapTemplate mapTemplate = new MapTemplate();
            GameState3.map.id = mapId;
            Images.mapName = "";
            GameState3.mapView.layer = packet.input().readByte();
            final byte zone = packet.input().readByte();
            ((Actor)World.player).path = null;
            World.player.x = packet.input().readShort();
            World.player.y = packet.input().readShort();
            // The destination is set to the new position so the player does not walk on from the
            // old map's coordinates.
            World.player.destX = World.player.x;
            World.player.destY = World.player.y;
            World.player.hp = packet.input().readInt();
            World.player.maxHp = packet.input().readInt();
            World.player.mp = packet.input().readInt();
            World.player.maxMp = packet.input().readInt();
            final byte hasData = packet.input().readByte();
            // Config.mapType still holds the previous map's type here, because the new type is
            // read at 363. Leaving a type 3 map hides the player, and leaving a type 4 map unloads
            // the current resource.
            if (Config.mapType == 3) {
                World.player.visible = false;
            }
            else if (Config.mapType == 4) {
                ResourceLoader.unload(ResourceLoader.current);
            }
            // Stores the new map type. Type 1 on one of the ids accepted by isSpecialMapId sets
            // World.introTimer to 60.
            if ((Config.mapType = packet.input().readByte()) == 1 && isSpecialMapId()) {
                World.introTimer = 60;
            }
            if (hasData == 1) {
                Config.hasMapData = true;
                final int tileLength;
                byte[] tiles;
                // A length of zero or less gives null tiles, and that null is passed to both the
                // template and the live map.
                if ((tileLength = packet.input().readInt()) > 0) {
                    final byte[] buffer = new byte[tileLength];
                    packet.input().read(buffer);
                    tiles = buffer;
                }
                else {
                    tiles = null;
                }
                mapTemplate.setTiles(tiles);
                GameState3.map.loadTiles(tiles);
                final int overlayLength;
                byte[] overlay;
                // The overlay uses the same length-prefixed layout as the tiles, and null again
                // stands for no overlay.
                if ((overlayLength = packet.input().readInt()) > 0) {
                    final byte[] buffer = new byte[overlayLength];
                    packet.input().read(buffer);
                    overlay = buffer;
                }
                else {
                    overlay = null;
                }
                mapTemplate.setOverlay(overlay);
                GameState3.mapView.overlay = overlay;
                // Both exit lists are cleared before refilling, so exits from the previous map do
                // not carry over.
                Config.exits.clear();
                final byte exitCount = packet.input().readByte();
                mapTemplate.exits.clear();
                for (byte i = 0; i < exitCount; ++i) {
                    final Particle particle;
                    (particle = new Particle()).label = packet.input().readUTF();
                    particle.x = packet.input().readShort();
                    particle.y = packet.input().readShort();
                    mapTemplate.exits.add(particle);
                    // Puts the exit's label beside the map edge the exit lies on
                    placeLabel: {
                        // Decides where the exit's label goes. On maps 158, 160, 162, 164 and 166,
                        // an exit above the bottom 115 pixels goes straight to the top-edge
                        // placement. Otherwise the checks run in order: skip, left edge (x < 115),
                        // right edge, bottom edge (or map 191), and finally the top-edge fallback.
                        // Example: 20 columns of 24 px give a width of 480, so x = 400 is greater
                        // than 365 and the exit takes the right side, with its label 8 px to the
                        // right and 18 px up.
                        if (GameState3.map.id != 158 && GameState3.map.id != 160 && GameState3.map.id != 162 && GameState3.map.id != 164 && GameState3.map.id != 166
                                || particle.y >= GameState3.map.rows * Config.tileSize - 115) {
                            if (GameState3.map.id == 157 || GameState3.map.id == 159 || GameState3.map.id == 161 || GameState3.map.id == 163
                                    || GameState3.map.id == 165
                                    || (GameState3.map.id >= 167 && GameState3.map.id <= 176 || GameState3.map.id == 190) && particle.y <= 72) {
                                // Skipping here leaves the exit out of Config.exits, but it has
                                // already been added to the cached template's exits.
                                continue;
                            }
                            if (particle.x < 115) {
                                particle.side = 0;
                                particle.labelX = particle.x - 8;
                                particle.labelY = particle.y - 18;
                                particle.arrowType = 0;
                                particle.stepX = -1;
                                break placeLabel;
                            }
                            if (particle.x > GameState3.map.columns * Config.tileSize - 115) {
                                particle.side = 1;
                                particle.arrowType = 1;
                                particle.labelX = particle.x + 8;
                                particle.labelY = particle.y - 18;
                                particle.stepX = 1;
                                break placeLabel;
                            }
                            if (particle.y > GameState3.map.rows * Config.tileSize - 115 || GameState3.map.id == 191) {
                                particle.side = 3;
                                particle.arrowType = 2;
                                particle.labelX = particle.x;
                                particle.labelY = particle.y - 20;
                                particle.stepY = 1;
                                break placeLabel;
                            }
                        }
                        // Top-edge fallback: the exit moves up 10 px, and the label stays at the
                        // exit's original y.
                        particle.y -= 10;
                        particle.side = 2;
                        particle.arrowType = 2;
                        particle.labelX = particle.x;
                        particle.labelY = particle.y + 10;
                        particle.stepY = -1;
                    }
                    Config.exits.add(particle);
                }
            }
            // Without map data, map types 5, 8 and 12 start their own scenes. Type 5 builds the
            // flat (not uphill) layout.
            if (hasData == 0) {
                Config.hasMapData = false;
                if (Config.mapType == 5) {
                    setupLayout(false);
                }
                else if (Config.mapType == 8) {
                    EventScene.start();
                }
				else if (Config.mapType == 12) {
					Tutorial.start();
				}
            }
            // The region fields are read whether or not map data was sent, so this read must stay
            // outside the hasData branches.
            GameFlags.regionType = packet.input().readByte();
            GameFlags.regionId = packet.input().readShort();
            mapTemplate.regionType = GameFlags.regionType;
            mapTemplate.regionId = GameFlags.regionId;
            GameFlags.mapReady = true;
            if (hasData == 1) {
                // The zone byte was read earlier for every packet, but it is applied only when
                // full map data arrived.
                GameState3.zoneBar.setZone(zone);
            }
            final byte commandType = packet.input().readByte();
            final byte commandArg = packet.input().readByte();
            GameFlags.pvpMode = packet.input().readByte();
            // A negative command type, or hidden commands, removes the left command.
            if (commandType >= 0 && !GameState3.hideCommands) {
                World.leftCommand = new Command(commandType, commandArg);
            }
            else {
                World.leftCommand = null;
            }
            // For type 3 maps, tells the server the map is ready, then reads the party block: a
            // count byte, two bytes per member, and a UTF name.
            if (Config.mapType == 3) {
				Network.getInstance().sendMapReady((byte)0);
                GameState.mode = GameState.defaultMode;
                final byte partySize;
                Actor.partyData = Grid2.newGrid(partySize = packet.input().readByte(), 2);
                for (int n4 = 0; n4 < partySize; ++n4) {
                    for (int n5 = 0; n5 < 2; ++n5) {
                        Actor.partyData[n4][n5] = packet.input().readByte();
                    }
                }
                GameState.partyName = packet.input().readUTF();
            }
            Images.mapName = packet.input().readUTF();
            mapTemplate.name = Images.mapName;
            // Caches the template under the map id written as a decimal string, for example "42".
            // A repeat visit replaces the entry.
            MapTemplate.cache.put(new StringBuffer().append(mapId).toString(), mapTemplate);
            // Type 4 gives the player a follower at its own position and sets a right command
            // unless commands are hidden. Other maps with data, apart from types 5 and 8, remove
            // the follower and the right command.
            if (Config.mapType == 4) {
                World.player.follower = new Inventory(((Actor)World.player).actorId, World.player.x, World.player.y, 0, (byte)World.player.facingDir);
                World.player.setAction(4, 3);
                World.player.actionState = 4;
                if (!GameState3.hideCommands) {
                    World.rightCommand = new Command((byte)4, (byte)0);
                }
            }
            else if (Config.hasMapData && Config.mapType != 5 && Config.mapType != 8) {
                World.player.follower = null;
                World.player.setAction(7, 7);
                World.rightCommand = null;
            }
        }
        catch (Exception ex) {
        	// A failed read is reported to the server before the stack trace is printed.
        	Network.getInstance().reportError();
            ex.printStackTrace();
        }
    }
    
    /**
     * True only for map ids 58, 59, 109, 119, 120, 121 and 123.
     */
    private static boolean isSpecialMapId() {
        if (GameState3.map.id != 58 && GameState3.map.id != 59 && GameState3.map.id != 109 && GameState3.map.id != 119 && GameState3.map.id != 120 && GameState3.map.id != 121 && GameState3.map.id != 123) {
            return false;
        }
        return true;
    }
    
    /**
     * Resets the side-scrolling scene and places the player on it. Uphill puts the ground at 3/5
     * of the screen height with speed 8, and the player starts at x 0, 20 px below the ground.
     * Flat puts the ground at 4/5 (height / 5 shifted left by 2) with speed 6, and the player
     * starts at startX. Example: a height of 320 gives groundY 192 uphill and 256 flat. topY is
     * always 40 px above the ground.
     */
    public static void setupLayout(final boolean uphill) {
        Pet.reset((byte)0);
        GameState3.mapView.overlay = null;
        Screen2.camera.x = 0;
        Screen2.camera.y = 0;
        Pet.startX = Screen.width / 3;
        if (uphill) {
            Pet.uphill = true;
            Pet.groundY = Screen.height / 5 * 3;
            Pet.speed = 8;
            World.player.x = 0;
            World.player.y = Pet.groundY + 20;
        }
        else {
            Pet.uphill = false;
            Pet.groundY = Screen.height / 5 << 2;
            Pet.speed = 6;
            World.player.x = Pet.startX;
            World.player.y = Pet.groundY;
        }
        World.player.stance = 2;
        World.player.facingDir = 2;
        World.player.follower = new Inventory(((Actor)World.player).actorId, World.player.x, World.player.y, 0, (byte)World.player.facingDir);
        World.player.follower.follow(World.player.speed, ((Actor)World.player).facing);
        GameState.scrolling = false;
        GameState.scrollOffset = 0;
        World.player.frameRow = 2;
        World.player.frameCol = 2;
        Pet.scroll = 0;
        Pet.topY = Pet.groundY - 40;
        Pet.groundTiles.clear();
        Pet.fillTiles.clear();
        Pet.obstacles.clear();
        Pet.pickups.clear();
        Pet.decorations.clear();
        // Lays width / 24 + 4 ground tiles, each 24 px wide, whose y steps by 5 per tile: downward
        // when uphill, upward when flat. Example: width 240 gives 14 tiles covering 336 px, more
        // than the screen width.
        for (int columns = Screen.width / 24 + 4, n = 0; n < columns; ++n) {
            final Particle particle;
            (particle = new Particle()).x = n * 24;
            if (uphill) {
                particle.y = n * 5;
            }
            else {
                particle.y = -(n * 5);
            }
            particle.variant = MathUtil.random(7);
            Pet.groundTiles.add(particle);
        }
        for (int n3 = 0; n3 < Screen.width / 24 + 2; ++n3) {
            // Stacks 24 px fill tiles in each column, enough to reach the bottom of the screen
            // below that column's ground offset. Example: height 320, flat layout (topY 216),
            // column 0: (104 + 6) / 24 = 4, so rows 0 to 4 give five tiles. Roughly one tile in
            // ten is marked to sparkle.
            for (int j = 0; j <= (Screen.height - Pet.topY + n3 * 10 + 6) / 24; ++j) {
                final Particle particle2;
                (particle2 = new Particle()).x = n3 * 24;
                if (uphill) {
                    particle2.y = n3 * 5 - 6 + j * 24;
                }
                else {
                    particle2.y = -n3 * 5 - 6 + j * 24;
                }
                particle2.variant = MathUtil.random(7);
                if (MathUtil.random(10) == 0) {
                    particle2.sparkle = true;
                }
                Pet.fillTiles.add(particle2);
            }
        }
    }
    
    /**
     * Ignores the whole packet until a map has been read. Otherwise it reads 7-byte records (a
     * type byte and three shorts) until the stream is empty. A record is added only while the list
     * holds 50 or fewer effects, so the list stops at 51. Later records are still read, which
     * drains the stream.
     */
    public static void readEffects(final Packet packet) {
        try {
            if (!GameFlags.mapReady) {
                return;
            }
            while (packet.input().available() > 0) {
                final byte effectType = packet.input().readByte();
                final short first = packet.input().readShort();
                final short second = packet.input().readShort();
                final short third = packet.input().readShort();
                if (World.effects.size() <= 50) {
                    final Projectile projectile = new Projectile(effectType, first, second, third);
                    World.effects.add(projectile);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    // The id range picks the image cache; the range start is taken off the key
    public final void routeResource(final Packet packet) {
        // The first short is the resource id, and all remaining bytes are the image data. While
        // recording is on, the raw data is also kept in DebugLog.packets.
        try {
            final short resourceId = packet.input().readShort();
            final byte[] data = new byte[packet.input().available()];
            packet.input().read(data);
            if (ItemFactory.isRecording()) {
                DebugLog.packets.add(new DataPacket(resourceId, data));
            }
            final IconRef icon = new IconRef(ImageLoader.decode(data));
            // The checks run from the highest bound downward, so each id lands in the first range
            // it reaches. Ids from 26000 up share images10000 with the 10000 range, but are keyed
            // from 10000 upward: 26005 becomes "10005", while the 10000 range gives keys 0 to
            // 9999.
            if (resourceId >= 26000) {
                ItemFactory.images10000.put(new StringBuffer().append(resourceId - 26000 + 10000).toString(), icon);
                return;
            }
            if (resourceId >= 25000) {
                ItemFactory.images25000.put(new StringBuffer().append(resourceId - 25000).toString(), icon);
                return;
            }
            if (resourceId >= 24000) {
                ItemFactory.images24000.put(new StringBuffer().append(resourceId - 24000).toString(), icon);
                return;
            }
            if (resourceId >= 23000) {
                ItemFactory.images23000.put(new StringBuffer().append(resourceId - 23000).toString(), icon);
                return;
            }
            if (resourceId >= 22000) {
                ItemFactory.images22000.put(new StringBuffer().append(resourceId - 22000).toString(), icon);
                return;
            }
            if (resourceId >= 21000) {
                // Ids from 21000 to 21999 go into images4000 keyed by the full id (for example
                // "21007"), so they do not collide with the 4000 range, whose keys run from 0 to
                // 499.
                ItemFactory.images4000.put(new StringBuffer().append(resourceId).toString(), icon);
            }
            else if (resourceId >= 20000) {
                ItemFactory.images20000.put(new StringBuffer().append(resourceId - 20000).toString(), icon);
            }
            else if (resourceId >= 10000) {
                ItemFactory.images10000.put(new StringBuffer().append(resourceId - 10000).toString(), icon);
            }
            else if (resourceId >= 9000) {
                ItemFactory.images9000.put(new StringBuffer().append(resourceId - 9000).toString(), icon);
            }
            else if (resourceId >= 8000) {
                ItemFactory.images8000.put(new StringBuffer().append(resourceId - 8000).toString(), icon);
            }
            else if (resourceId >= 7000) {
                ItemFactory.images7000.put(new StringBuffer().append(resourceId - 7000).toString(), icon);
            }
            else if (resourceId >= 6500) {
                // 6500 is a separate bound, so 6000 to 6499 go to images6000 and 6500 to 6999 go
                // to images6500.
                ItemFactory.images6500.put(new StringBuffer().append(resourceId - 6500).toString(), icon);
            }
            else if (resourceId >= 6000) {
                ItemFactory.images6000.put(new StringBuffer().append(resourceId - 6000).toString(), icon);
            }
            else if (resourceId >= 5000) {
                ItemFactory.images5000.put(new StringBuffer().append(resourceId - 5000).toString(), icon);
            }
            else if (resourceId >= 4500) {
                ItemFactory.images4500.put(new StringBuffer().append(resourceId - 4500).toString(), icon);
            }
            else if (resourceId >= 4000) {
                ItemFactory.images4000.put(new StringBuffer().append(resourceId - 4000).toString(), icon);
            }
            else if (resourceId >= 3000) {
                ItemFactory.images3000.put(new StringBuffer().append(resourceId - 3000).toString(), icon);
            }
            else if (resourceId >= 2000) {
                ItemFactory.images2000.put(new StringBuffer().append(resourceId - 2000).toString(), icon);
            }
            else if (resourceId >= 1000) {
                ItemFactory.images1000.put(new StringBuffer().append(resourceId - 1000).toString(), icon);
            }
            else {
                // Ids below 1000, including negative ones, go into the base cache keyed by the id
                // itself, for example "-5".
                ItemFactory.imagesBase.put(new StringBuffer().append(resourceId).toString(), icon);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
