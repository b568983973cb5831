/*
 * Handles server packets and menu choices for the client. onMenuAction sends a menu code and value
 * on to network requests, option toggles or follow-up lists. The static readers parse the
 * character list, particle bursts and downloaded images. readPageRequest and readSceneState parse
 * a map change: the trigger table is checked against the map just left, and the packet is either
 * parked in connection and pendingCode or parsed at once as a full scene. Parsing writes shared
 * static state in GameState, GameScreen, Constants and DebugLog, and readParticles does nothing
 * until a scene parse has set DebugLog.ready.
 */
package game9;

import java.io.EOFException;

public final class PacketHandler extends BaseHandler {
    /**
     * Holds the map-change packet that readPageRequest parks when a trigger matched, so the scene
     * fields after the map id are still unread in it.
     */
    public PacketBuffer connection;
    /**
     * Map id parked together with connection when readPageRequest finds a matching trigger.
     */
    public short pendingCode;

    public static byte stage;
    public static boolean active;
    private static short cursorX;
    private static short cursorY;
    private int counter;
    private static short pendingId;
    public static int pageIndex;
    private static byte[] cachedBytes;
    public static short cooldown;
    public static ResourceLoader[] loadedImages;
    private static short lastMsgId;
    private static short lastCode;
    public static byte mode;
    public static int retryCount;
    public static byte cachedState;
    public static String lastMessage;

    static {
        Static.regClass(31);
        cinitclone();
    }

    public static void cinitclone() {
        stage = 0;
        active = false;
        cursorX = 0;
        // cursorY starts at -1 and is the value that case 0 of onMenuAction sends with
        // requestAction.
        cursorY = -1;
        // pendingId is the id that menu cases 1, 12, 13 and 18 send with their network requests.
        pendingId = 0;
        pageIndex = 0;
        cooldown = -1;
        // lastMsgId and lastCode start at -1 and are sent as a pair by menu case 4.
        lastMsgId = -1;
        lastCode = -1;
        mode = 0;
        retryCount = -1;
        cachedState = -1;
        lastMessage = "";
    }

    /**
     * Five rows of three codes. Menu case 16 copies row b into the value of up to the first three
     * entries of Player.listSkill.
     */
    private short[][] shopCodesA = {
            {33, 35, 37},
            {15, 29, 122},
            {44, 48, 50},
            {51, 53, 55},
            {58, 66, 68}};

    /**
     * Same shape as shopCodesA and read the same way, by menu case 17.
     */
    private short[][] shopCodesB = {
            {83, 84, 85},
            {86, 87, 123},
            {124, 125, 12},
            {52, 63, 56},
            {126, 127, 69}};

    /**
     * Five rows of three ids that menu case 8 copies into the first three skill entries.
     */
    private short[][] iconIds = {{180, 181, 182}, {183, 184, 185}, {186, 187, 188}, {189, 190, 191}, {192, 193, 194}};

    /**
     * Five rows of three ids that menu case 10 copies into the first three skill entries.
     */
    private short[][] idleAnimIds = {{212, 213, 214}, {215, 216, 217}, {218, 219, 220}, {221, 222, 223}, {224, 225, 226}};

    public PacketHandler() {
        this.connection = null;
        this.pendingCode = (short) 0;
        this.counter = 0;
    }

    /**
     * Acts on menu code a with value b. Several codes come in pairs: one builds a list whose
     * widgets carry the partner code and a row index, and the partner code then uses b as that
     * row. Codes with no case simply return.
     */
    public final void onMenuAction(int a, int b) {
        switch(a) {
            case 0: {
                // Sends the static cursorY, which is -1 unless something else has set it, with the
                // chosen value as a byte.
                Network.getInstance().requestAction(cursorY, (byte) b);
                GameState.closeMenu();
                return;
            }

            case 1: {
                // A value of 0 closes the menu without sending the item command.
                if(b != 0) {
                    Network.getInstance().requestItemCommand((byte) 2, pendingId, (byte) b);
                }

                GameState.closeMenu();
                return;
            }

            case 3: {
                // Advances through Actor.stepTexts before choosing what to show. For example, with
                // four texts the index moves to 1 and then 2, each shown with a Continue widget
                // carrying code 3. When it reaches 3, the final text is shown with no list.
                Actor.stepIndex++;

                if(Actor.stepIndex >= Actor.stepTexts.length - 1) {
                    // The last text gets a null list, so there is no Continue widget and no
                    // further code 3 from this dialog.
                    GameState.menuDialog.showInput(null, Actor.stepTexts[Actor.stepTexts.length - 1], b, (byte) 2, true, 2, false);
                } else {
                    ObjectList list = new ObjectList();

                    list.add(new Widget(Strings.continueLabel, 3, b, this));

                    GameState.menuDialog.showInput(list, Actor.stepTexts[Actor.stepIndex], b, (byte) 2, true, 2, false);
                }
                return;
            }

            case 4: {
                Network.getInstance().requestPairCommand((byte) 3, lastMsgId, lastCode);
                GameState.closeMenu();
                return;
            }

            case 5: {
                // Each value from 0 to 7 flips one GameScreen display or sound flag. Any other
                // value changes nothing.
                switch(b) {
                    case 0: {
                        GameScreen.showNames = ! GameScreen.showNames;
                        return;
                    }

                    case 1: {
                        GameScreen.showHpBars = ! GameScreen.showHpBars;
                        return;
                    }

                    case 2: {
                        GameScreen.showEffects = ! GameScreen.showEffects;
                        return;
                    }

                    case 3: {
                        GameScreen.showShadows = ! GameScreen.showShadows;
                        return;
                    }

                    case 4: {
                        GameScreen.playMusic = ! GameScreen.playMusic;
                        return;
                    }

                    case 5: {
                        GameScreen.playSound = ! GameScreen.playSound;
                        return;
                    }

                    case 6: {
                        GameScreen.vibrate = ! GameScreen.vibrate;
                        return;
                    }

                    case 7: {
                        GameScreen.autoAttack = ! GameScreen.autoAttack;
                        return;
                    }

                    default:
                        return;
                }
            }

            case 6: {
                byte ident;

                // The selected row is only sent when the item screen is the current screen.
                // Otherwise -1 goes as the slot byte.
                if(GameState.currentScreen == GameState.itemScreen) {
                    ident = (byte) GameState.itemScreen.selectedIndex;
                } else {
                    ident = -1;
                }

                Network.getInstance().requestSlotCommand((byte) 1, ident, (short) b, (byte) 0, (short) 1);

                return;
            }

            case 7: {
                ObjectList list = new ObjectList();

                // Builds five options from labels 1 to 5 of Strings.optionLabels. Each carries
                // code 8 and its row u from 0 to 4, so case 8 gets b as a valid row of iconIds.
                for(int u = 0; u < 5; u++) {
                    list.add(new Widget(Strings.optionLabels[u + 1], 8, u, this));
                }

                GameState.menuDialog.showList(list, 2, "Ki\u1ec7t 20cm");
                return;
            }

            case 8: {
                // The break at i == 2 limits this to the first three skill entries, matching the
                // three columns of each row. With fewer entries, only those present are set.
                for(int i = 0; i < Player.listSkill.size(); i++) {
                    EquipItem l = (EquipItem) Player.listSkill.elementAt(i);
                    l.value = iconIds[b][i];

                    if(i == 2) {
                        break;
                    }
                }
                return;
            }

            case 9: {
                ObjectList list = new ObjectList();

                // Same five-option list as case 7, but each widget carries code 10 for the
                // idleAnimIds rows.
                for(int u = 0; u < 5; u++) {
                    list.add(new Widget(Strings.optionLabels[u + 1], 10, u, this));
                }

                GameState.menuDialog.showList(list, 2, "Ki\u1ec7t 20cm");
                return;
            }

            case 10: {
                for(int i = 0; i < Player.listSkill.size(); i++) {
                    EquipItem l = (EquipItem) Player.listSkill.elementAt(i);
                    // Row b from idleAnimIds. As in case 8, the break stops after the third entry.
                    l.value = idleAnimIds[b][i];

                    if(i == 2) {
                        break;
                    }
                }
                return;
            }

            case 11: {
                Network.getInstance().requestShortCommand((byte) 5, (short) b, (byte) 0);
                return;
            }

            case 12: {
                // As in case 1, a value of 0 skips the request but still closes the menu.
                if(b != 0) {
                    Network.getInstance().requestCommand((byte) 2, pendingId, (byte) b, (byte) 0);
                }
                GameState.closeMenu();
                return;
            }

            case 13: {
                // Always sends 0 as the value, unlike case 12, which sends the chosen one.
                Network.getInstance().requestCommand((byte) 2, pendingId, (byte) 0, (byte) 0);
                GameState.closeMenu();
                return;
            }

            case 14: {
                ObjectList list = new ObjectList();

                // Five options carrying code 16, which selects a row of shopCodesA.
                for(int u = 0; u < 5; u++) {
                    list.add(new Widget(Strings.optionLabels[u + 1], 16, u, this));
                }

                GameState.menuDialog.showList(list, 2, "Ki\u1ec7t 20cm");
                return;
            }

            case 15: {
                ObjectList list = new ObjectList();

                // Five options carrying code 17, which selects a row of shopCodesB.
                for(int u = 0; u < 5; u++) {
                    list.add(new Widget(Strings.optionLabels[u + 1], 17, u, this));
                }

                GameState.menuDialog.showList(list, 2, "Ki\u1ec7t 20cm");
                return;
            }

            case 16: {
                for(int i = 0; i < Player.listSkill.size(); i++) {
                    EquipItem l = (EquipItem) Player.listSkill.elementAt(i);

                    // b comes from the code 16 widgets built in case 14, so it lies in the five
                    // rows of shopCodesA.
                    l.value = shopCodesA[b][i];

                    if(i == 2) {
                        break;
                    }
                }
                return;
            }

            case 17: {
                for(int i = 0; i < Player.listSkill.size(); i++) {
                    EquipItem l = (EquipItem) Player.listSkill.elementAt(i);
                    // b comes from the code 17 widgets built in case 15 and picks a row of
                    // shopCodesB.
                    l.value = shopCodesB[b][i];

                    if(i == 2) {
                        break;
                    }
                }
                return;
            }

            case 18: {
                Network.getInstance().requestSecondaryCommand((byte) 2, pendingId, (byte) 0, (byte) 0);
                GameState.closeMenu();
                return;
            }

            case 19: {
                ObjectList list = new ObjectList();

                // Five options carrying code 20, whose rows come from GameState3.presetCodes.
                for(int u = 0; u < 5; u++) {
                    list.add(new Widget(Strings.optionLabels[u + 1], 20, u, this));
                }

                GameState.menuDialog.showList(list, 2, "Ki\u1ec7t 20cm");
                return;
            }

            case 20: {
                for(int i = 0; i < Player.listSkill.size(); i++) {
                    EquipItem l = (EquipItem) Player.listSkill.elementAt(i);

                    // Reads row b of GameState3.presetCodes, again for at most three entries.
                    l.value = GameState3.presetCodes[b][i];

                    if(i == 2) {
                        break;
                    }
                }
                return;
            }

            case 21: {
                GameState3.showWelcome();
                // continues into case 22
            }

            case 22: {
                GameState3.showNotice();
                return;
            }

            case 23: {
                GameState3.showGuide();
                return;
            }

            case 24: {
                GameState3.showEvents();
                return;
            }

            default: {
                return;
            }
        }
    }

    /**
     * Reads the character list sent after login. It first saves the login form's name and
     * password, then rebuilds ActorList.characters from the packet.
     */
    public static void loadEntities2(PacketBuffer packet) {
        try {
            Menu.saveAccount(GameState.loginForm.nameField.getValue(), GameState.loginForm.passwordField.getValue());
            // The list is cleared before parsing. If a read fails part way, the characters already
            // added stay in it.
            ActorList.characters.clear();

            // One byte gives the character count. The fields below must be read in this exact
            // order, because that is how they arrive on the wire.
            int total = (int) packet.getInputStream().readByte();

            for(int i = 0; i < total; i++) {
                short id = packet.getInputStream().readShort();
                String name = packet.getInputStream().readUTF();

                Actor e = new ShipSprite(id, (byte) 0, name, 0, 0);
                e.type = packet.getInputStream().readByte();
                e.level = packet.getInputStream().readShort();
                e.setAppearance((short) packet.getInputStream().readShort());
                e.setOutfit((short) packet.getInputStream().readShort());
                
                short tmpClanId = packet.getInputStream().readShort();
                // A negative clan value means no clan. Otherwise a ClanData is made with that icon
                // id and a timer of 10.
                if(tmpClanId >= 0) {
                    e.clan = new ClanData();
                    e.clan.iconId = tmpClanId;
                    e.clan.timer = 10;
                }
                
                byte equipCount = (byte) packet.getInputStream().readByte();
                short[] temp = new short[equipCount];

                // Slots start at -1 so that a slot whose flag byte is not 1 stays empty.
                for(int j = 0; j < temp.length; j++)
                    temp[j] = -1;

                for(int j = 0; j < equipCount; j++) {
                    byte hasData = packet.getInputStream().readByte();
                    // Only a flag of 1 is followed by a short code. Any other flag byte leaves the
                    // slot at -1 and reads nothing more.
                    if(hasData == 1) {
                        short code = packet.getInputStream().readShort();
                        temp[j] = code;
                    }
                }

                e.setEquipment(temp);
                e.extraType = packet.getInputStream().readByte();

                // The int extraValue is on the wire only when extraType is non-zero.
                if(e.extraType != 0) {
                    e.extraValue = packet.getInputStream().readInt();
                }

                ActorList.characters.add(e);
            }

            // With no characters, the login form is opened again instead of refreshing the
            // character list.
            if(total == 0) {
                BaseScreen.getInstance().open(GameState.loginForm);
            } else {
                ActorList.getInstance().refresh();
            }

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts a map change. The new map id is read, then the trigger table decides whether the rest
     * is parsed now by readSceneState or the packet is parked.
     */
    public final void readPageRequest(PacketBuffer data) {
        try {
            stage = 0;

            // The current id must be copied into previousId before matchTrigger runs, because
            // matchTrigger matches triggers against previousId.
            GameState.map.previousId = GameState.map.id;

            short newMapId = data.getInputStream().readShort();
            boolean sameMap = matchTrigger(newMapId);

            // On a trigger match, matchTrigger has already called player.moveTo. The packet is
            // kept in connection with its scene fields unread, and active is cleared.
            if(sameMap) {
                pendingCode = newMapId;
                connection = data;
                active = false;
            } else {
                readSceneState(data, newMapId);
            }

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Receives the new map id from readPageRequest. It looks for a trigger row whose column 1 is
     * that id and whose column 0 is the map being left. Columns 2 to 4 give the moveTo arguments,
     * and column 2 is stored one-based, so 3 becomes 2. A null table or no match gives false.
     */
    private static boolean matchTrigger(int npcId) {
        if(Constants.triggers != null) {
            for(int k = 0; k < Constants.triggers.length; k++) {
                if(Constants.triggers[k][1] == npcId && Constants.triggers[k][0] == GameState.map.previousId) {
                    GameScreen.player.moveTo((byte) (Constants.triggers[k][2] - 1), (int) Constants.triggers[k][3], (int) Constants.triggers[k][4]);

                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Parses the full scene that follows the map id. The reads below follow the packet layout, so
     * their order must not change. If any read fails, including the size checks on the map blocks,
     * the catch resets the network.
     */
    public final void readSceneState(PacketBuffer packet, short newMapId) {
        try {
            GameState.sceneData.reset();
            GameScreen.clearScene();

            DataMap map = new DataMap();
            // The map id is set before isSpecialScene and the gate rules run, so both see the new
            // map.
            GameState.map.id = newMapId;
            GameState2.mapName = "";
            GameState.sceneData.type = packet.getInputStream().readByte();
            // route is kept until the map data has loaded and is then passed to the transition.
            byte route = (byte) packet.getInputStream().readByte();
            ((Actor) GameScreen.player).target = null;
            GameScreen.player.x = packet.getInputStream().readShort();
            GameScreen.player.y = packet.getInputStream().readShort();
            // Targets are set equal to the new position so the player does not walk from old
            // targets.
            GameScreen.player.targetX = GameScreen.player.x;
            GameScreen.player.targetY = GameScreen.player.y;
            GameScreen.player.curHp = packet.getInputStream().readInt();
            GameScreen.player.maxHp = packet.getInputStream().readInt();
            GameScreen.player.curMp = packet.getInputStream().readInt();
            GameScreen.player.maxMp = packet.getInputStream().readInt();
            byte hasMap = (byte) packet.getInputStream().readByte();

            // This still tests the previous scene's type, before the new type is read two lines
            // below: leaving type 3 clears busy, and leaving type 4 reopens the current menu.
            if(Constants.sceneType == 3) {
                GameScreen.player.busy = false;
            } else if(Constants.sceneType == 4) {
                Menu.open(Menu.current);
            }

            Constants.sceneType = packet.getInputStream().readByte();

            // Type 1 on one of the maps listed in isSpecialScene starts GameScreen.effectTimer at
            // 60.
            if((Constants.sceneType == 1) && isSpecialScene()) {
                GameScreen.effectTimer = 60;
            }

            if(hasMap == 1) {
                Constants.mapLoaded = true;
                int mapsize = packet.getInputStream().readInt();
                byte[] mapData = null;
                // A declared size larger than the bytes left in the stream throws EOFException and
                // aborts the whole scene parse. A size of 0 leaves mapData null.
                if(mapsize > packet.getInputStream().available()) {
                    throw new EOFException();
                }
                if(mapsize > 0) {
                    mapData = new byte[mapsize];
                    packet.getInputStream().read(mapData);
                }

                map.setData(mapData);
                GameState.map.load(mapData);
                // A second size-prefixed block follows with the same checks. It is stored both as
                // the DataMap overlay and in sceneData.overlayData.
                mapsize = packet.getInputStream().readInt();

                byte[] preMap = null;
                if(mapsize > packet.getInputStream().available()) {
                    throw new EOFException();
                }
                if(mapsize > 0) {
                    preMap = new byte[mapsize];
                    packet.getInputStream().read(preMap);
                }
                map.setOverlay(preMap);
                GameState.sceneData.overlayData = preMap;

                // Gates are rebuilt from the point list. Every point goes into map.pointMap, but
                // only the points not skipped below become gates.
                Constants.gates.clear();
                byte inst = (byte) packet.getInputStream().readByte();
                map.pointMap.clear();

                for(int i = 0; i < inst; i++) {
                    Particle p = new Particle();

                    p.text = packet.getInputStream().readUTF();
                    p.x = packet.getInputStream().readShort();
                    p.y = packet.getInputStream().readShort();

                    map.pointMap.add(p);

                    // On maps 158, 160, 162, 164 and 166, every point above the bottom 115-pixel
                    // band becomes a top gate: it is moved up 10 pixels, its label sits at its
                    // original y, and dirY is -1.
                    if((GameState.map.id == 158) || (GameState.map.id == 160) || (GameState.map.id == 162) ||
                            (GameState.map.id == 164) || (GameState.map.id == 166)) {
                        if(p.y < GameState.map.height * Constants.tileSize - 115) {
                            p.y -= 10;
                            p.side = 2;
                            p.arrowType = 2;
                            p.labelX = p.x;
                            p.labelY = p.y + 10;
                            p.dirY = -1;
                            Constants.gates.add(p);

                            continue;
                        }
                    }
                    // Because && binds tighter than ||, every point on maps 157, 159, 161, 163 and
                    // 165 is skipped. On maps 167 to 176 and 190, only points with y at most 72
                    // are skipped.
                    if(((GameState.map.id == 157) || (GameState.map.id == 159) || (GameState.map.id == 161) ||
                            (GameState.map.id == 163) || (GameState.map.id == 165)) ||
                            (((GameState.map.id >= 167) && (GameState.map.id <= 176)) || GameState.map.id == 190) &&
                                    (p.y <= 72)) {
                        continue;
                    }
                    // The side is chosen by a 115-pixel margin, checked left, right, then bottom,
                    // with top as the fallback. For example, x = 100 is a left gate with its label
                    // at x - 8 and y - 18. Map 191 turns every point that is not a left or right
                    // gate into a bottom gate.
                    if(p.x < 115) {
                        p.side = 0;
                        p.labelX = p.x - 8;
                        p.labelY = p.y - 18;
                        p.arrowType = 0;
                        p.dirX = -1;
                    } else if(p.x > GameState.map.width * Constants.tileSize - 115) {
                        p.side = 1;
                        p.arrowType = 1;
                        p.labelX = p.x + 8;
                        p.labelY = p.y - 18;
                        p.dirX = 1;
                    } else if((p.y > GameState.map.height * Constants.tileSize - 115) || (GameState.map.id == 191)) {
                        p.side = 3;
                        p.arrowType = 2;
                        p.labelX = p.x;
                        p.labelY = p.y - 20;
                        p.dirY = 1;
                    } else {
                        p.y -= 10;
                        p.side = 2;
                        p.arrowType = 2;
                        p.labelX = p.x;
                        p.labelY = p.y + 10;
                        p.dirY = -1;
                    }

                    Constants.gates.add(p);
                }

            }

            // Without map data, the special scene types build their own layout: 5 is a scroll
            // scene laid out backward, 8 is an event scene and 12 is the tutorial.
            if(hasMap == 0) {
                Constants.mapLoaded = false;

                if(Constants.sceneType == 5) {
                    initScrollLayout(false);

                } else if(Constants.sceneType == 8) {
                    EventScene.init();
                } else if(Constants.sceneType == 12) {
                    Tutorial.init();
                }
            }

            DebugLog.kind = packet.getInputStream().readByte();
            DebugLog.version = packet.getInputStream().readShort();
            map.kind = DebugLog.kind;
            map.version = DebugLog.version;
            // Setting ready here is what lets readParticles accept particle packets.
            DebugLog.ready = true;

            if(hasMap == 1) {
                // The transition only starts when map data was part of the packet.
                GameState.transition.start(route);
            }

            byte actionX = (byte) packet.getInputStream().readByte();
            byte actionY = (byte) packet.getInputStream().readByte();
            DebugLog.mode = packet.getInputStream().readByte();

            // A negative actionX, or simple mode, clears the action hint.
            if((actionX >= 0) && (! GameState.simpleMode)) {
                GameScreen.actionHint = new ActionData(actionX, actionY);
            } else {
                GameScreen.actionHint = null;
            }

            // Type 3 requests state and switches Player.mode to trade mode. It then reads a count
            // byte followed by count pairs of bytes, and then a title string.
            if(Constants.sceneType == 3) {
                Network.getInstance().requestState((byte) 0);
                Player.mode = Player.tradeMode;

                byte count = packet.getInputStream().readByte();

                Actor.tradePairs = IntMatrixFactory.newIntPairs(count, 2);

                for(int k = 0; k < count; k++) {
                    for(int l = 0; l < 2; l++) {
                        Actor.tradePairs[k][l] = packet.getInputStream().readByte();
                    }
                }

                Player.tradeTitle = packet.getInputStream().readUTF();
            }

            GameState2.mapName = packet.getInputStream().readUTF();
            map.label = GameState2.mapName;
            // The parsed DataMap is cached under the decimal string of the new map id, for example
            // "158".
            DataMap.cache.put(newMapId + "", map);

            // Type 4 puts the player on a mount at the current position, with action (4, 3) and
            // state 4.
            if(Constants.sceneType == 4) {
                GameScreen.player.mount = new Item(((Actor) GameScreen.player).characterId, GameScreen.player.x, GameScreen.player.y, 0, (byte) GameScreen.player.faceDir);
                GameScreen.player.setAction(4, 3);
                GameScreen.player.state = 4;

                if(! GameState.simpleMode) {
                    GameScreen.secondaryHint = new ActionData((byte) 4, (byte) 0);
                }

            } else {
                // In other scenes with loaded map data, except types 5 and 8, the mount and the
                // secondary hint are cleared and action (7, 7) is set.
                if(Constants.mapLoaded) {
                    if(! (Constants.sceneType == 5)) {
                        if(! (Constants.sceneType == 8)) {
                            GameScreen.player.mount = null;
                            GameScreen.player.setAction(7, 7);
                            GameScreen.secondaryHint = null;
                        }
                    }
                }
            }

        } catch(Exception ex) {
            Network.getInstance().reset();
            ex.printStackTrace();
        }
    }

    private static boolean isSpecialScene() {
        if((GameState.map.id == 58) ||
                (GameState.map.id == 59) || (GameState.map.id == 109) || (GameState.map.id == 119) ||
                (GameState.map.id == 120) || (GameState.map.id == 121) || (GameState.map.id == 123)) {
            return true;
        }

        return false;
    }

    /**
     * Sets up the side-scrolling scene. Forward uses a ground line at 3/5 of the screen height,
     * speed 8, and the player starting at x 0, 20 pixels below the ground. Backward uses 4/5,
     * speed 6, and starts the player at a third of the screen width on the ground line.
     */
    public static void initScrollLayout(boolean isforward) {
        ScrollScene.setState((byte) 0);
        GameState.sceneData.overlayData = null;
        Weapon.instance.offsetX = 0;
        Weapon.instance.rubberBand = 0;
        ScrollScene.startX = GameCanvas.screenWidth / 3;

        if(isforward) {
            ScrollScene.forward = true;
            // The division comes first in integer maths. A height of 322 gives 322 / 5 = 64, then
            // 64 * 3 = 192.
            ScrollScene.groundY = GameCanvas.screenHeight / 5 * 3;
            ScrollScene.speed = 8;
            GameScreen.player.x = 0;
            GameScreen.player.y = ScrollScene.groundY + 20;
        } else {
            ScrollScene.forward = false;
            ScrollScene.groundY = GameCanvas.screenHeight / 5 * 4;
            ScrollScene.speed = 6;
            GameScreen.player.x = ScrollScene.startX;
            GameScreen.player.y = ScrollScene.groundY;
        }

        GameScreen.player.moveDir = 2;
        GameScreen.player.faceDir = 2;
        // The mount is made after x, y and faceDir are set, so it starts at the player's new
        // position facing direction 2.
        GameScreen.player.mount = new Item(((Actor) GameScreen.player).characterId, GameScreen.player.x, GameScreen.player.y, 0, (byte) GameScreen.player.faceDir);
        GameScreen.player.mount.setup(GameScreen.player.skin, ((Actor) GameScreen.player).facing);
        Player.finished = false;
        Player.distance = 0;
        GameScreen.player.stepX = 2;
        GameScreen.player.stepY = 2;
        ScrollScene.offset = 0;
        ScrollScene.topY = ScrollScene.groundY - 40;
        ScrollScene.tiles.clear();
        ScrollScene.groundTiles.clear();
        ScrollScene.obstacles.clear();
        ScrollScene.items.clear();
        // All five scroll lists are emptied before the tiles are laid out again.
        ScrollScene.effects.clear();

        // One row of 24-pixel tiles covers the width with four spare. A 240-pixel screen gives 240
        // / 24 + 4 = 14 tiles, each 5 pixels lower than the last going forward or 5 pixels higher
        // going backward.
        int a = GameCanvas.screenWidth / 24 + 4;

        for(int i = 0; i < a; i++) {
            Particle p = new Particle();

            p.x = i * 24;

            if(isforward) {
                p.y = i * 5;
            } else {
                p.y = - (i * 5);
            }

            p.frame = MathUtil.randomBelow(7);
            ScrollScene.tiles.add(p);
        }

        for(int i = 0; i < GameCanvas.screenWidth / 24 + 2; i++) {
            // Each ground column gets enough 24-pixel rows to reach the screen bottom. For
            // example, height 320 going backward gives groundY 256 and topY 216, so column 0 gets
            // (320 - 216 + 6) / 24 = 4, meaning rows 0 to 4 inclusive.
            for(int j = 0; j <= (GameCanvas.screenHeight - ScrollScene.topY + i * 10 + 6) / 24; j++) {
                Particle p = new Particle();

                p.x = i * 24;

                if(isforward) {
                    p.y = i * 5 - 6 + j * 24;
                } else {
                    p.y = - (i * 5) - 6 + j * 24;
                }

                p.frame = MathUtil.randomBelow(7);

                // A tile is marked special when randomBelow(10) returns 0.
                if(MathUtil.randomBelow(10) == 0) {
                    p.special = true;
                }

                ScrollScene.groundTiles.add(p);
            }
        }
    }

    /**
     * Reads records of one byte and three shorts until the stream is empty. The packet is ignored
     * until a scene parse has set DebugLog.ready.
     */
    public static void readParticles(PacketBuffer packet) {
        try {
            if(! DebugLog.ready) {
                return;
            }

            while(packet.getInputStream().available() > 0) {
                byte b = packet.getInputStream().readByte();
                short x = packet.getInputStream().readShort();
                short y = packet.getInputStream().readShort();
                short z = packet.getInputStream().readShort();

                // entries beyond the limit are read and dropped
                if(GameScreen.projectiles.size() <= 50) {
                    Projectile projectile = new Projectile(b, x, y, z);
                    GameScreen.projectiles.add(projectile);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads a short resource id and treats the rest of the packet as image bytes. The image is
     * stored in a Resource table chosen by the id's range and keyed by the decimal string of an
     * offset id. When recording is on, the id and bytes are also saved as a DataPacket.
     */
    public final void routeNetMessage(PacketBuffer packet) {
        try {
            short id = packet.getInputStream().readShort();
            byte buff[] = new byte[packet.getInputStream().available()];
            packet.getInputStream().read(buff);

            if(Resource.isRecording()) {
                PacketRecorder.packets.add(new DataPacket(id, buff));
            }

            short messageId = id;

            // Ranges are tested from highest to lowest, so each id goes to the first band whose
            // lower bound it meets. For example, 6723 fails the 7000 test, passes 6500, and is
            // stored in images6500 as "223".
            if(messageId >= 26000) {
                ImageRef img = new ImageRef(ResourceLoader.createImage(buff));
                // Ids from 26000 up share the images10000 table, keyed id - 16000, so 26005 is
                // stored as "10005".
                Resource.images10000.put((10000 + messageId - 26000) + "", img);
            } else if(messageId >= 25000) {
                ImageRef img = new ImageRef(ResourceLoader.createImage(buff));
                Resource.images25000.put((messageId - 25000) + "", img);
            } else if(messageId >= 24000) {
                ImageRef img = new ImageRef(ResourceLoader.createImage(buff));
                Resource.images24000.put((messageId - 24000) + "", img);
            } else if(messageId >= 23000) {
                ImageRef img = new ImageRef(ResourceLoader.createImage(buff));
                Resource.images23000.put((messageId - 23000) + "", img);
            } else if(messageId >= 22000) {
                ImageRef img = new ImageRef(ResourceLoader.createImage(buff));
                Resource.images22000.put((messageId - 22000) + "", img);
            } else if(messageId >= 21000) {
                ImageRef img = new ImageRef(ResourceLoader.createImage(buff));
                // Ids from 21000 to 21999 go into images4000 under the full id, so 21005 is stored
                // as "21005".
                Resource.images4000.put(messageId + "", img);
            } else if(messageId >= 20000) {
                ImageRef img = new ImageRef(ResourceLoader.createImage(buff));
                Resource.images20000.put((messageId - 20000) + "", img);

            } else if(messageId >= 10000) {
                ImageRef img = new ImageRef(ResourceLoader.createImage(buff));
                Resource.images10000.put((messageId - 10000) + "", img);
            } else if(messageId >= 9000) {
                ImageRef img = new ImageRef(ResourceLoader.createImage(buff));
                Resource.images9000.put((messageId - 9000) + "", img);
            } else if(messageId >= 8000) {
                ImageRef img = new ImageRef(ResourceLoader.createImage(buff));
                Resource.images8000.put((messageId - 8000) + "", img);
            } else if(messageId >= 7000) {
                ImageRef img = new ImageRef(ResourceLoader.createImage(buff));
                Resource.images7000.put((messageId - 7000) + "", img);
            } else if(messageId >= 6500) {
                ImageRef img = new ImageRef(ResourceLoader.createImage(buff));
                Resource.images6500.put((messageId - 6500) + "", img);
            } else if(messageId >= 6000) {
                ImageRef img = new ImageRef(ResourceLoader.createImage(buff));
                Resource.images6000.put((messageId - 6000) + "", img);
            } else if(messageId >= 5000) {
                ImageRef img = new ImageRef(ResourceLoader.createImage(buff));
                Resource.images5000.put((messageId - 5000) + "", img);
            } else if(messageId >= 4500) {
                ImageRef img = new ImageRef(ResourceLoader.createImage(buff));
                Resource.images4500.put((messageId - 4500) + "", img);
            } else if(messageId >= 4000) {
                ImageRef img = new ImageRef(ResourceLoader.createImage(buff));
                Resource.images4000.put((messageId - 4000) + "", img);
            } else if(messageId >= 3000) {
                ImageRef img = new ImageRef(ResourceLoader.createImage(buff));
                Resource.images3000.put((messageId - 3000) + "", img);
            } else if(messageId >= 2000) {
                ImageRef img = new ImageRef(ResourceLoader.createImage(buff));
                Resource.images2000.put((messageId - 2000) + "", img);
            } else if(messageId >= 1000) {
                ImageRef img = new ImageRef(ResourceLoader.createImage(buff));
                Resource.images1000.put((messageId - 1000) + "", img);
            } else {
                ImageRef img = new ImageRef(ResourceLoader.createImage(buff));
                // Ids below 1000, including negative ones, are stored in images0 under their own
                // value.
                Resource.images0.put(messageId + "", img);
            }

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
