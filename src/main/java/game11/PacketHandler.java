/*
 * Handles server packets and menu actions for the game client. dispatchAction turns an action
 * number and parameter into one of four things: a network request, a toggle of a screen flag, a
 * five-button sub-menu, or a rewrite of skill-list codes from a row table. Each sub-menu button
 * carries a follow-up action back to this handler. handleSelect reads a map code and does one of
 * two things with the packet. If a map trigger fires, it keeps the packet for later. Otherwise it
 * passes the packet to readLevelData, which parses the rest in a fixed field order into shared
 * static game state and a DataHolder cached by map id. readLevelData also sets
 * GameScreen2.running, which readParticles needs before it will queue projectiles, while
 * routeResource decodes images and files each one by its id range.
 */
package game11;

import java.io.EOFException;

public final class PacketHandler extends BaseHandler {
    static { Static.regClass(31); }
    /**
     * The four row tables are indexed [param][i]: param is the 0 to 4 button index from a
     * sub-menu, and i is the position in Player.skillList. Only the first three codes of a row are
     * ever copied.
     */
    private short[][] bonusTableA = new short[][] {{0x0021, 0x0023, 0x0025}, {0x000F, 0x001D, 0x007A}, {0x002C, 0x0030, 0x0032}, {0x0033, 0x0035, 0x0037}, {0x003A, 0x0042, 0x0044}};
    private short[][] bonusTableB = new short[][] {{0x0053, 0x0054, 0x0055}, {0x0056, 0x0057, 0x007B}, {0x007C, 0x007D, 0x000C}, {0x0034, 0x003F, 0x0038}, {0x007E, 0x007F, 0x0045}};
    private short[][] bonusTableC = new short[][] {{0x00B4, 0x00B5, 0x00B6}, {0x00B7, 0x00B8, 0x00B9}, {0x00BA, 0x00BB, 0x00BC}, {0x00BD, 0x00BE, 0x00BF}, {0x00C0, 0x00C1, 0x00C2}};
    private short[][] attackFrameIds = new short[][] {{0x00D4, 0x00D5, 0x00D6}, {0x00D7, 0x00D8, 0x00D9}, {0x00DA, 0x00DB, 0x00DC}, {0x00DD, 0x00DE, 0x00DF}, {0x00E0, 0x00E1, 0x00E2}};
    /**
     * These two fields hold the packet and map code that handleSelect deferred because a trigger
     * matched; readLevelData is not called for them at that point.
     */
    public Packet packet = null;
    public short pendingCode = 0;
    public static byte state;
    public static boolean hasPending;
    private static short nextId;
    private static short counter;
    private int reserved = 0;
    private static short itemId;
    public static int currentIndex;
    private static byte[] buffer;
    public static short entityId;
    public static ImageLoader[] slots;
    private static short pageIndex;
    private static short rewardCount;
    public static byte phase;
    public static int lastIndex;
    public static byte level;
    public static String message;

    /**
     * Resets every static field to its starting value; the static block below runs it once when
     * the class loads. Several ids start at -1 rather than 0.
     */
    public static void cinitclone() {
        state = 0;
        hasPending = false;
        nextId = 0;
        counter = -1;
        itemId = 0;
        currentIndex = 0;
        entityId = -1;
        pageIndex = -1;
        rewardCount = -1;
        phase = 0;
        lastIndex = -1;
        level = -1;
        message = "";
    }

    static {
        cinitclone();
    }

    /**
     * The action numbers come from the Button objects built here and elsewhere. Actions 7, 9, 14,
     * 15 and 19 open a menu whose buttons carry 8, 10, 16, 17 and 20 respectively, with the row
     * index as param. An action with no case does nothing.
     */
    public final void dispatchAction(int action, int param) {
        switch (action) {
            case 0:
                // Sends the stored counter together with the chosen param narrowed to a byte, then
                // redraws.
                NetSender.getInstance().sendAction(PacketHandler.counter, (byte) param);
                GameState.refresh();
                break;
            case 1:
                // A zero param sends nothing, but the screen is still refreshed.
                if (param != 0) {
                    NetSender.getInstance().sendCommand((byte) 2, PacketHandler.itemId, (byte) param);
                }
                GameState.refresh();
                break;
            case 3: {
                // The index moves forward before the check. For a spawnList of length 4, indices 1
                // and 2 each show their entry with a further button, and index 3 shows the last
                // entry with no list and returns.
                Enemy.spawnIndex ++;
                // The last entry is shown without a further menu
                if (Enemy.spawnIndex >= Enemy.spawnList.length - 1) {
                    GameState.dialog.showDialog(null, Enemy.spawnList[Enemy.spawnList.length - 1], param, (byte) 2, true, 2, false);
                    return;
                }
                ObjectList list = new ObjectList();
                list.add(new Button(Strings.menuTitle, 3, param, this));
                GameState.dialog.showDialog(list, Enemy.spawnList[Enemy.spawnIndex], param, (byte) 2, true, 2, false);
                break;
            }
            case 4:
                NetSender.getInstance().sendRequest((byte) 3, PacketHandler.pageIndex, PacketHandler.rewardCount);
                GameState.refresh();
                break;
            case 5:
                // Each param from 0 to 7 flips one GameScreen flag; any other param leaves every
                // flag unchanged.
                switch (param) {
                    case 0:
                        GameScreen.allowItems = !GameScreen.allowItems;
                        break;
                    case 1:
                        GameScreen.allowSkills = !GameScreen.allowSkills;
                        break;
                    case 2:
                        GameScreen.allowMoves = !GameScreen.allowMoves;
                        break;
                    case 3:
                        GameScreen.lockAll = !GameScreen.lockAll;
                        break;
                    case 4:
                        GameScreen.allowTrade = !GameScreen.allowTrade;
                        break;
                    case 5:
                        GameScreen.pendingFlag = !GameScreen.pendingFlag;
                        break;
                    case 6:
                        GameScreen.allowSpells = !GameScreen.allowSpells;
                        break;
                    case 7:
                        GameScreen.unusedFlag = !GameScreen.unusedFlag;
                        break;
                }
                break;
            case 6: {
                // The slot stays -1 unless the active-index comparison holds, and -1 is what the
                // request then carries.
                byte slot = -1;
                if (GameState.activeIndex == GameState.activeChar) {
                    slot = (byte) GameState.activeChar.slot;
                }
                NetSender.getInstance().sendRequestEx((byte) 1, slot, (short) param, (byte) 0, (short) 1);
                break;
            }
            case 7: {
                ObjectList list = new ObjectList();
                // Builds five buttons from sizeLabels entries 1 to 5, skipping entry 0. Each
                // button pairs action 8 with its index i, which selects the matching row of
                // bonusTableC.
                for (int i = 0; i < 5; i++) {
                    list.add(new Button(Strings.sizeLabels[i + 1], 8, i, this));
                }
                GameState.dialog.showDialog(list, 2, "Ki\u1ec7t 20cm");
                break;
            }
            case 8:
                // Only the first three entries get a value
                for (int i = 0; i < Player.skillList.size(); i++) {
                    ((Item2) Player.skillList.get(i)).code = bonusTableC[param][i];
                    // Stopping at i == 2 keeps the copy inside the three columns of a row. A skill
                    // list shorter than three gets only as many codes as it has entries.
                    if (i == 2) {
                        break;
                    }
                }
                break;

            case 9: {
                ObjectList list = new ObjectList();
                for (int i = 0; i < 5; i++) {
                    list.add(new Button(Strings.sizeLabels[i + 1], 10, i, this));
                }
                GameState.dialog.showDialog(list, 2, "Ki\u1ec7t 20cm");
                break;
            }
            case 10:
                // With param 1, the first three skill entries get attackFrameIds[1], which is
                // 0x00D7, 0x00D8 and 0x00D9.
                for (int i = 0; i < Player.skillList.size(); i++) {
                    ((Item2) Player.skillList.get(i)).code = attackFrameIds[param][i];
                    if (i == 2) {
                        break;
                    }
                }
                break;

            case 11:
                NetSender.getInstance().sendBytes((byte) 5, (short) param, (byte) 0);
                break;

            case 12:
                // As in case 1, a zero param skips the request, but the screen is refreshed either
                // way.
                if (param != 0) {
                    NetSender.getInstance().sendRequest((byte) 2, PacketHandler.itemId, (byte) param, (byte) 0);
                }

                GameState.refresh();
                break;

            case 13:
                // Sends the item request with both trailing bytes forced to zero, whatever param
                // holds.
                NetSender.getInstance().sendRequest((byte) 2, PacketHandler.itemId, (byte) 0, (byte) 0);
                GameState.refresh();
                break;

            case 14: {
                ObjectList list = new ObjectList();
                for (int i = 0; i < 5; i++) {
                    list.add(new Button(Strings.sizeLabels[i + 1], 16, i, this));
                }
                GameState.dialog.showDialog(list, 2, "Ki\u1ec7t 20cm");
                break;
            }
            case 15: {
                ObjectList list = new ObjectList();
                for (int i = 0; i < 5; i++) {
                    list.add(new Button(Strings.sizeLabels[i + 1], 17, i, this));
                }
                GameState.dialog.showDialog(list, 2, "Ki\u1ec7t 20cm");
                break;
            }
            case 16:
                // With param 1, the first three skill entries take bonusTableA[1], which is
                // 0x000F, 0x001D and 0x007A.
                for (int i = 0; i < Player.skillList.size(); i++) {
                    ((Item2) Player.skillList.get(i)).code = bonusTableA[param][i];
                    if (i == 2) {
                        break;
                    }
                }
                break;

            case 17:
                for (int i = 0; i < Player.skillList.size(); i++) {
                    ((Item2) Player.skillList.get(i)).code = bonusTableB[param][i];
                    if (i == 2) {
                        break;
                    }
                }
                break;

            case 18:
                NetSender.getInstance().sendCommand((byte) 2, PacketHandler.itemId, (byte) 0, (byte) 0);
                GameState.refresh();
                break;

            case 19: {
                ObjectList list = new ObjectList();
                for (int i = 0; i < 5; i++) {
                    list.add(new Button(Strings.sizeLabels[i + 1], 20, i, this));
                }
                GameState.dialog.showDialog(list, 2, "Ki\u1ec7t 20cm");
                break;
            }
            case 20:
                // Same three-entry copy as the other table cases, but the rows come from
                // GameState2.spriteIds instead of this class.
                for (int i = 0; i < Player.skillList.size(); i++) {
                    ((Item2) Player.skillList.get(i)).code = GameState2.spriteIds[param][i];
                    if (i == 2) {
                        break;
                    }
                }
                break;

            case 21:
                GameState2.showAbout();
            case 22:
                GameState2.applyColorA();
                break;

            case 23:
                GameState2.applyColorB();
                break;

            case 24:
                GameState2.applyColorC();
        }

    }

    /**
     * Reads a signed byte count followed by that many records. Each record holds an id, a name, a
     * rank, a bonus, hp, mp, a container slot, a marked id array, and an optional int. Fields must
     * be read in exactly this order because the stream has no field tags. Any exception is printed
     * and the list is left as far as it got.
     */
    public static void readEntityList(Packet packet) {
        try {
            // The login fields are stored before parsing begins, so they are saved even if the
            // packet turns out to be malformed.
            ResourceLoader.saveData(GameState.session.usernameField.getText(), GameState.session.passwordField.getText());
            ActorList.players.clear();
            byte count = packet.getInput().readByte();
            for (int i = 0; i < count; i++) {
                short id = packet.getInput().readShort();
                String name = packet.getInput().readUTF();
                Enemy ship;
                (ship = new PlayerShip(id, (byte) 0, name, 0, 0)).rank = packet.getInput().readByte();
                ship.bonusStat = packet.getInput().readShort();
                ship.setHp(packet.getInput().readShort());
                ship.setMp(packet.getInput().readShort());
                short containerSlot;
                // A negative slot means no container is created. Any slot of zero or more gets a
                // container with capacity 10.
                if ((containerSlot = packet.getInput().readShort()) >= 0) {
                    ship.container = new Container();
                    ship.container.slotId = containerSlot;
                    ship.container.capacity = 10;
                }

                byte idCount;
                // Every id starts at -1, so a slot whose marker byte is not 1 stays -1 after the
                // loop below.
                short[] ids = new short[idCount = packet.getInput().readByte()];
                for (int j = 0; j < ids.length; j++) {
                    ids[j] = -1;
                }

                // Each id is only present when its marker byte is 1
                for (int j = 0; j < idCount; j++) {
                    if (packet.getInput().readByte() == 1) {
                        ids[j] = packet.getInput().readShort();
                    }
                }

                ship.setIds(ids);
                ship.extraFlag = packet.getInput().readByte();
                // The int is present in the stream only when the flag byte is nonzero; reading it
                // unconditionally would shift every later field.
                if (ship.extraFlag != 0) {
                    ship.extraValue = packet.getInput().readInt();
                }
                ActorList.players.add(ship);
            }

            // An empty list sends the user back to the session screen instead of refreshing the
            // list view. A negative count also reads no records but falls through to the refresh.
            if (count == 0) {
                ScreenManager.getInstance().enterFrom(GameState.session);
                return;
            }
            ActorList.getInstance().refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The current map id is copied to prevMapId before the code is read, so matchTrigger compares
     * against the map being left.
     */
    public final void handleSelect(Packet packet) {
        try {
            state = 0;
            GameState.mapData.prevMapId = GameState.mapData.mapId;
            short code = packet.getInput().readShort();
            // On a trigger match the packet is kept unread past its code, and the level data is
            // not parsed now.
            if (matchTrigger(code)) {
                this.pendingCode = code;
                this.packet = packet;
                hasPending = false;
            } else {
                this.readLevelData(packet, code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Starts the scripted action bound to this code on the previous map, if there is one
    private static boolean matchTrigger(int id) {
        // Each trigger row is [previous map, code, action + 1, arg, arg]. The first matching row
        // wins, and its action is passed to setAction after subtracting 1.
        if (Format.triggers != null) {
            for (int i = 0; i < Format.triggers.length; ++i) {
                if (Format.triggers[i][1] == id && Format.triggers[i][0] == GameState.mapData.prevMapId) {
                    GameScreen.world.setAction((byte) (Format.triggers[i][2] - 1), (int) Format.triggers[i][3], (int) Format.triggers[i][4]);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Parses the level packet field by field into world, map and format state, then caches the
     * result under the map id. Any exception disconnects from the server, unlike the other readers
     * here, which only print the error.
     */
    public final void readLevelData(Packet packet, short mapId) {
        try {
            GameState.mapState.reset();
            GameScreen.refresh();
            DataHolder holder = new DataHolder();
            GameState.mapData.mapId = mapId;
            StatusPanel.statusText = "";
            GameState.mapState.mapMode = packet.getInput().readByte();
            byte trackerValue = packet.getInput().readByte();
            ((Enemy) GameScreen.world).target = null;
            GameScreen.world.mapX = packet.getInput().readShort();
            GameScreen.world.mapY = packet.getInput().readShort();
            // The last position starts equal to the freshly read position.
            GameScreen.world.lastMapX = GameScreen.world.mapX;
            GameScreen.world.lastMapY = GameScreen.world.mapY;
            GameScreen.world.statA = packet.getInput().readInt();
            GameScreen.world.statB = packet.getInput().readInt();
            GameScreen.world.statC = packet.getInput().readInt();
            GameScreen.world.statD = packet.getInput().readInt();
            byte hasMap = packet.getInput().readByte();
            // These two checks use the screen state left by the previous packet, because the new
            // value is only read on the next condition.
            if (Format.screenState == 3) {
                GameScreen.world.hidden = false;
            } else if (Format.screenState == 4) {
                ResourceLoader.loadResource(ResourceLoader.mainResource);
            }

            // The assignment happens inside the condition. The timer is set only when the new
            // state is 1 and the map id is one of those listed in isSpecialLevel.
            if ((Format.screenState = packet.getInput().readByte()) == 1 && isSpecialLevel()) {
                GameScreen.targetTimer = 60;
            }

            if (hasMap == 1) {
                Format.hasMapData = true;
                int length = packet.getInput().readInt();
                byte[] mapBuffer = null;
                if (length > 0) {
                    // The length is checked against the bytes still available before allocating,
                    // so an oversized length throws EOFException instead of creating a large
                    // buffer. A length of zero or less leaves the buffer null.
                    if (length > packet.getInput().available()) {
                        throw new EOFException();
                    }
                    mapBuffer = new byte[length];
                    packet.getInput().read(mapBuffer);
                }

                holder.setBuffer(mapBuffer);
                GameState.mapData.loadBytes(mapBuffer);
                int bytesLength = packet.getInput().readInt();
                byte[] mapBytes = null;
                if (bytesLength > 0) {
                    if (bytesLength > packet.getInput().available()) {
                        throw new EOFException();
                    }
                    mapBytes = new byte[bytesLength];
                    packet.getInput().read(mapBytes);
                }

                holder.setBytes(mapBytes);
                GameState.mapState.mapBytes = mapBytes;
                Format.particleList.clear();
                byte pointCount = packet.getInput().readByte();
                holder.pointMap.clear();

                // Each point is added to the holder whatever happens next. The labelled block then
                // either skips it, chooses one of the edge placements, or falls through to the
                // default upward placement below.
                for (int i = 0; i < pointCount; i++) {
                    Particle point;
                    (point = new Particle()).name = packet.getInput().readUTF();
                    point.x = packet.getInput().readShort();
                    point.y = packet.getInput().readShort();
                    holder.pointMap.add(point);
                    placement: {
                        // A point reaches the edge checks unless the map is one of 158 to 166 even
                        // and the point lies above the band 115 pixels from the bottom edge. Those
                        // excepted points go straight to the default placement.
                        if (GameState.mapData.mapId != 158 && GameState.mapData.mapId != 160 && GameState.mapData.mapId != 162
                                && GameState.mapData.mapId != 164 && GameState.mapData.mapId != 166
                                || point.y >= GameState.mapData.mapHeight * Format.tileSize - 115) {
                            // Such points are kept in the holder but not shown
                            if (GameState.mapData.mapId == 157 || GameState.mapData.mapId == 159 || GameState.mapData.mapId == 161
                                    || GameState.mapData.mapId == 163 || GameState.mapData.mapId == 165
                                    || (GameState.mapData.mapId >= 167 && GameState.mapData.mapId <= 176 || GameState.mapData.mapId == 190)
                                    && point.y <= 72) {
                                continue;
                            }
                            // Edge tests run left, then right, then bottom. With a map 720 pixels
                            // wide, a point at x 650 fails x < 115 and passes x > 605, so it gets
                            // type 1 with ex 658.
                            if (point.x < 115) {
                                point.type = 0;
                                point.ex = point.x - 8;
                                point.ey = point.y - 18;
                                point.sub = 0;
                                point.hDir = -1;
                                break placement;
                            }
                            if (point.x > GameState.mapData.mapWidth * Format.tileSize - 115) {
                                point.type = 1;
                                point.sub = 1;
                                point.ex = point.x + 8;
                                point.ey = point.y - 18;
                                point.hDir = 1;
                                break placement;
                            }
                            // Map 191 always uses the bottom placement once the left and right
                            // tests fail.
                            if (point.y > GameState.mapData.mapHeight * Format.tileSize - 115 || GameState.mapData.mapId == 191) {
                                point.type = 3;
                                point.sub = 2;
                                point.ex = point.x;
                                point.ey = point.y - 20;
                                point.vDir = 1;
                                break placement;
                            }
                        }
                        // Default placement: the point is raised 10 pixels, and ey gets back the
                        // original y. A point read at y 200 ends with y 190 and ey 200.
                        point.y -= 10;
                        point.type = 2;
                        point.sub = 2;
                        point.ex = point.x;
                        point.ey = point.y + 10;
                        point.vDir = -1;
                    }

                    Format.particleList.add(point);
                }
            }

            // With no map payload, state 5 builds the scrolling scene, state 8 starts the event
            // scene, and state 12 starts the tutorial. Any other state does nothing here.
            if (hasMap == 0) {
                Format.hasMapData = false;
                if (Format.screenState != 5) {
                    if (Format.screenState == 8) {
                        EventScene.start();
                    } else if (Format.screenState == 12) {
                        Tutorial.start();
                    }
                } else {
                    setupScrolling(false);
                }
            }

            GameScreen2.modeId = packet.getInput().readByte();
            GameScreen2.stage = packet.getInput().readShort();
            holder.flag = GameScreen2.modeId;
            holder.version = GameScreen2.stage;
            GameScreen2.running = true;
            // The tracker byte read near the start of the packet is applied only when map data was
            // present.
            if (hasMap == 1) {
                GameState.tracker.update(trackerValue);
            }

            byte effectId = packet.getInput().readByte();
            byte effectParam = packet.getInput().readByte();
            GameScreen2.phase = packet.getInput().readByte();
            // A negative effect id, or a client ignoring events, clears the effect layer instead
            // of building a Command.
            if (effectId < 0 || GameState.ignoreEvents) {
                GameScreen.effectLayerA = null;
            } else {
                GameScreen.effectLayerA = new Command(effectId, effectParam);
            }

            if (Format.screenState == 3) {
                NetSender.getInstance().sendFlag((byte) 0);
                Player.moveState = Player.targetState;
                byte rows;
                // One row count byte is followed by rows times 2 bytes, filled row by row into the
                // pair table.
                Enemy.tileMap = PairTableFactory.createPairTable(rows = packet.getInput().readByte(), 2);

                for (int i = 0; i < rows; i++) {
                    for (int j = 0; j < 2; j++) {
                        Enemy.tileMap[i][j] = packet.getInput().readByte();
                    }
                }

                Player.lastMessage = packet.getInput().readUTF();
            }

            StatusPanel.statusText = packet.getInput().readUTF();
            holder.label = StatusPanel.statusText;
            // The holder is keyed by the decimal string of the map id.
            DataHolder.sharedStore.put(mapId + "", holder);
            // State 4 places an inventory at the world position and queues effect B. Otherwise, a
            // map-bearing packet outside states 5 and 8 clears both.
            if (Format.screenState == 4) {
                GameScreen.world.inventory = new Inventory(((Enemy) GameScreen.world).ownerId, GameScreen.world.mapX, GameScreen.world.mapY, 0, (byte) GameScreen.world.moveMode);
                GameScreen.world.setAnimation(4, 3);
                GameScreen.world.phase = 4;
                if (!GameState.ignoreEvents) {
                    GameScreen.effectLayerB = new Command((byte) 4, (byte) 0);
                }
            } else if (Format.hasMapData && Format.screenState != 5 && Format.screenState != 8) {
                GameScreen.world.inventory = null;
                GameScreen.world.setAnimation(7, 7);
                GameScreen.effectLayerB = null;
            }
        } catch (Exception e) {
            NetSender.getInstance().disconnect();
            e.printStackTrace();
        }
    }

    private static boolean isSpecialLevel() {
        // Returns true only for the seven listed map ids.
        if (GameState.mapData.mapId != 0x003A && GameState.mapData.mapId != 0x003B && GameState.mapData.mapId != 0x006D
                && GameState.mapData.mapId != 0x0077 && GameState.mapData.mapId != 0x0078 && GameState.mapData.mapId != 0x0079
                && GameState.mapData.mapId != 0x007B) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Positions the panel and the world's start point from the screen size, then rebuilds the tile
     * rows with random seeds. The direction flag mirrors the vertical slope of the tiles.
     */
    public static void setupScrolling(boolean fromLeft) {
        Pet.reset((byte) 0);
        GameState.mapState.mapBytes = null;
        BaseScreen2.cachedState.scrollX = 0;
        BaseScreen2.cachedState.scrollY = 0;
        // Integer division comes before the multiply. On a 320-high screen, panelX is 64 * 3 = 192
        // from the left, or 64 << 2 = 256 otherwise, and startX is 40 less than that.
        Pet.panelWidth = GameCanvas.screenWidth / 3;
        if (fromLeft) {
            Pet.isLeft = true;
            Pet.panelX = GameCanvas.screenHeight / 5 * 3;
            Pet.speed = 8;
            GameScreen.world.mapX = 0;
            GameScreen.world.mapY = Pet.panelX + 20;
        } else {
            Pet.isLeft = false;
            Pet.panelX = GameCanvas.screenHeight / 5 << 2;
            Pet.speed = 6;
            GameScreen.world.mapX = Pet.panelWidth;
            GameScreen.world.mapY = Pet.panelX;
        }

        GameScreen.world.moveSpeed = 2;
        GameScreen.world.moveMode = 2;
        GameScreen.world.inventory = new Inventory(((Enemy) GameScreen.world).ownerId, GameScreen.world.mapX, GameScreen.world.mapY, 0, (byte) GameScreen.world.moveMode);
        GameScreen.world.inventory.setLabel(GameScreen.world.label, ((Enemy) GameScreen.world).labelColor);
        Player.turnPending = false;
        Player.aiStage = 0;
        GameScreen.world.dirY = 2;
        GameScreen.world.dirX = 2;
        Pet.offset = 0;
        Pet.startX = Pet.panelX - 40;
        Pet.rowsA.clear();
        Pet.rowsB.clear();
        Pet.rowsC.clear();
        Pet.rowsD.clear();
        Pet.rowsE.clear();

        Particle tile;
        // Generates screenWidth / 24 + 4 columns, 24 pixels apart; a 240-wide screen gives 14.
        // Each column steps 5 pixels down from the left or up otherwise.
        for (int column = 0; column < GameCanvas.screenWidth / 24 + 4; ++column) {
            tile = new Particle();
            tile.x = column * 24;
            if (fromLeft) {
                tile.y = column * 5;
            } else {
                tile.y = -(column * 5);
            }

            tile.seed = MathUtil.randomBelow(7);
            Pet.rowsA.add(tile);
        }

        for (int column = 0; column < GameCanvas.screenWidth / 24 + 2; ++column) {
            // The row count grows with the column. With screenHeight 320 and startX 152, column 0
            // gets (168 + 6) / 24 + 1 = 8 rows, and column 3 gets (168 + 30 + 6) / 24 + 1 = 9.
            for (int row = 0; row <= (GameCanvas.screenHeight - Pet.startX + column * 10 + 6) / 24; ++row) {
                tile = new Particle();
                tile.x = column * 24;
                if (fromLeft) {
                    tile.y = column * 5 - 6 + row * 24;
                } else {
                    tile.y = -column * 5 - 6 + row * 24;
                }

                tile.seed = MathUtil.randomBelow(7);
                // About one tile in ten is flagged, since randomBelow(10) returns 0 for one of its
                // ten values.
                if (MathUtil.randomBelow(10) == 0) {
                    tile.flagged = true;
                }

                Pet.rowsB.add(tile);
            }
        }

    }

    /**
     * Reads 7-byte records (kind byte, then x, y and extra shorts) until the stream is empty.
     * Nothing is read until readLevelData has set running.
     */
    public static void readParticles(Packet packet) {
        try {
            if (!GameScreen2.running) {
                return;
            }

            while (packet.getInput().available() > 0) {
                byte kind = packet.getInput().readByte();
                short x = packet.getInput().readShort();
                short y = packet.getInput().readShort();
                short extra = packet.getInput().readShort();
                // The size test is made before each add, so the list can reach 51 entries. Records
                // beyond that are still read, which keeps the stream aligned, but they are
                // dropped.
                if (GameScreen.objMoves.size() <= 50) {
                    Projectile projectile = new Projectile(kind, x, y, extra);
                    GameScreen.objMoves.add(projectile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The id range selects the image table; keys are stored relative to the range start
    public final void routeResource(Packet packet) {
        try {
            short resourceId = packet.getInput().readShort();
            // Every byte after the 2-byte id belongs to the image, so the id must be the only
            // header field.
            byte[] data = new byte[packet.getInput().available()];
            packet.getInput().read(data);
            if (Flags.isEnabled()) {
                EventBus.log.add(new RawPacket(resourceId, data));
            }

            ImageLoader image = ImageLoader.decode(data);
            // Ranges are tested from the highest down, so each id falls into the first range it
            // reaches. For example, 25012 is stored in monsterTable as "12", and 26005 is stored
            // in pets as "10005" while 10005 is stored as "5".
            if (resourceId >= 26000) {
                Flags.pets.register(resourceId - 26000 + 10000 + "", new IconImage(image));
            } else if (resourceId >= 25000) {
                Flags.monsterTable.register(resourceId - 25000 + "", new IconImage(image));
            } else if (resourceId >= 24000) {
                Flags.skillTable.register(resourceId - 24000 + "", new IconImage(image));
            } else if (resourceId >= 23000) {
                Flags.questTable.register(resourceId - 23000 + "", new IconImage(image));
            } else if (resourceId >= 22000) {
                Flags.shopTable.register(resourceId - 22000 + "", new IconImage(image));
            } else if (resourceId >= 21000) {
                // This range keeps the full id as its key, unlike ids 4000 to 4499, which go to
                // the same table offset by 4000.
                Flags.statusTable.register(resourceId + "", new IconImage(image));
            } else if (resourceId >= 20000) {
                Flags.portalTable.register(resourceId - 20000 + "", new IconImage(image));
            } else if (resourceId >= 10000) {
                Flags.pets.register(resourceId - 10000 + "", new IconImage(image));
            } else if (resourceId >= 9000) {
                Flags.effectTable.register(resourceId - 9000 + "", new IconImage(image));
            } else if (resourceId >= 8000) {
                Flags.buffTable.register(resourceId - 8000 + "", new IconImage(image));
            } else if (resourceId >= 7000) {
                Flags.npcTable.register(resourceId - 7000 + "", new IconImage(image));
            } else if (resourceId >= 6500) {
                Flags.mapTable.register(resourceId - 6500 + "", new IconImage(image));
            } else if (resourceId >= 6000) {
                Flags.chestTable.register(resourceId - 6000 + "", new IconImage(image));
            } else if (resourceId >= 5000) {
                Flags.bossTable.register(resourceId - 5000 + "", new IconImage(image));
            } else if (resourceId >= 4500) {
                Flags.trapTable.register(resourceId - 4500 + "", new IconImage(image));
            } else if (resourceId >= 4000) {
                Flags.statusTable.register(resourceId - 4000 + "", new IconImage(image));
            } else if (resourceId >= 3000) {
                Flags.petTable.register(resourceId - 3000 + "", new IconImage(image));
            } else if (resourceId >= 2000) {
                Flags.dropTable.register(resourceId - 2000 + "", new IconImage(image));
            } else if (resourceId >= 1000) {
                Flags.itemTable.register(resourceId - 1000 + "", new IconImage(image));
            } else {
                Flags.recipeTable.register(resourceId + "", new IconImage(image));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
