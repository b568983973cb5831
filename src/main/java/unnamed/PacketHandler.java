/*
 * Turns menu actions into network requests or local setting changes, and decodes server buffers
 * for actor lists, room loads, effects and images. handleLoadRequest reads a room id and first
 * asks tryTriggerEvent whether Config.table maps it to a map change. On a match it parks the
 * buffer and id in connection and pendingCode; otherwise readRoomUpdate parses the rest of the
 * same buffer. readRoomUpdate sets GameMapScreen.loaded, which readEffectList requires before it
 * accepts any effect records. Most state is shared through static fields on GameState3,
 * GameWorldScreen, Config and the ImageCache maps, so the order in which the server sends these
 * packets matters.
 */
package unnamed;

import java.io.EOFException;

/**
 * Menus built by handleCommand pass this instance to their buttons, so a picked option comes back
 * here as a new action and value pair.
 */
public final class PacketHandler extends BaseHandler {

    public static byte mode2;
    public static boolean busy;
    /**
     * Each table has five rows, one per menu option 0–4, and three columns, one per skill slot
     * 0–2; cases 16, 17, 8 and 10 copy a row into the first three skills' iconId.
     */
    private short[][] slotIconsA = {{33, 35, 37}, {15, 29, 122}, {44, 48, 50}, {51, 53, 55}, {58, 66, 68}};
    private short[][] slotIconsB = {{83, 84, 85}, {86, 87, 123}, {124, 125, 12}, {52, 63, 56}, {126, 127, 69}};
    private short[][] frameIds = {{180, 181, 182}, {183, 184, 185}, {186, 187, 188}, {189, 190, 191}, {192, 193, 194}};
    private short[][] buffEffectIds = {{212, 213, 214}, {215, 216, 217}, {218, 219, 220}, {221, 222, 223}, {224, 225, 226}};
    /**
     * Set only when handleLoadRequest stops early for a table-driven map change, together with
     * pendingCode, so the unread rest of the room buffer is kept.
     */
    public PacketBuffer connection = null;
    /**
     * Holds the room id whose update was deferred by handleLoadRequest; 0 until then.
     */
    public short pendingCode = 0;
    private static short setAT;
    private static short extraValue;
    private static short currentTargetId;
    public static GameImage[] menuItems;
    private int retryCount = 0;
    private static short heightOffset;
    private static short pendingM;
    public static int count;
    private static byte[] buffer;
    public static byte mode;
    public static short focusIndex;
    public static int cooldown;
    public static byte flags;
    public static String currentTitle;

    static {
        // The class is registered before the static fields are set to their start values.
        Static.regClass(31);
        cinitclone();
    }

    /**
     * Public so the static state can be put back to these start values without reloading the
     * class; currentTargetId, heightOffset and pendingM start at -1 and are sent as they stand by
     * cases 0 and 4 if nothing else sets them first.
     */
    public static void cinitclone() {
        mode2 = 0;
        busy = false;

        setAT = 0;
        currentTargetId = -1;
        extraValue = 0;



        count = 0;


        focusIndex = -1;



        heightOffset = -1;
        pendingM = -1;

        mode = 0;
        cooldown = -1;
        flags = -1;
        currentTitle = "";
    }

    /**
     * Dispatches on action and reads value as its argument: an option index, a toggle selector or
     * an id passed straight to Network. Actions not listed here do nothing.
     */
    public final void handleCommand(int action, int value) {
        switch (action) {
            case 0:
                // The target id and the chosen value are sent together, then the open window
                // closes whatever the server replies.
                Network.getInstance().sendUseItem(currentTargetId, (byte) value);
                GameState3.closeWindow();
                return;
            case 1:
                // A value of 0 sends nothing but still closes the window, so 0 acts as a cancel.
                if (value != 0) {
                    Network.getInstance().sendAction((byte) 2, extraValue, (byte) value);
                }
                GameState3.closeWindow();
                return;
            case 3:
                // Steps through Actor.slots one page per call. With 4 slots, slotIndex 0→1 and 1→2
                // show a page with a "more" button that fires action 3 again, while 2→3 reaches
                // length - 1 and shows the last slot with no button list.
                if (++Actor.slotIndex >= Actor.slots.length - 1) {
                    GameState3.popups.show(null, Actor.slots[Actor.slots.length - 1], value, (byte) 2, true, 2, false);
                } else {
                    ObjectList moreList = new ObjectList();
                    moreList.add(new Button(Strings.moreLabel, 3, value, this));
                    GameState3.popups.show(moreList, Actor.slots[Actor.slotIndex], value, (byte) 2, true, 2, false);
                }
                return;
            case 4:
                Network.getInstance().sendWarp((byte) 3, heightOffset, pendingM);
                GameState3.closeWindow();
                return;
            case 5:
                // Value 0–7 picks which GameWorldScreen flag to flip; any other value changes
                // nothing.
                switch (value) {
                    case 0:
                        GameWorldScreen.allowTeamChat = !GameWorldScreen.allowTeamChat;
                        return;
                    case 1:
                        GameWorldScreen.allowPrivateChat = !GameWorldScreen.allowPrivateChat;
                        return;
                    case 2:
                        GameWorldScreen.allowAllChat = !GameWorldScreen.allowAllChat;
                        return;
                    case 3:
                        GameWorldScreen.forceLock = !GameWorldScreen.forceLock;
                        return;
                    case 4:
                        GameWorldScreen.lowQuality = !GameWorldScreen.lowQuality;
                        return;
                    case 5:
                        GameWorldScreen.showHints = !GameWorldScreen.showHints;
                        return;
                    case 6:
                        GameWorldScreen.showFps = !GameWorldScreen.showFps;
                        return;
                    case 7:
                        GameWorldScreen.inBattle = !GameWorldScreen.inBattle;
                        return;
                }
                return;
            case 6:
                byte actorIndex = -1;
                // The selected actor's index is sent only while it is also the focused actor;
                // otherwise -1 goes out.
                if (GameState3.focusedActor == GameState3.selectedActor) {
                    actorIndex = (byte) GameState3.selectedActor.index;
                }
                Network.getInstance().sendBuy((byte) 1, actorIndex, (short) value, (byte) 0, (short) 1);
                return;
            case 7:
                ObjectList frameMenu = new ObjectList();
                int frameOption = 0;
                // Builds five buttons from kitLabels[1..5], each with follow-up action 8 and its
                // option index 0–4 as value, then shows them with a fixed title.
                while (true) {
                    if (frameOption >= 5) {
                        GameState3.popups.show(frameMenu, 2, "Bao Long");
                        return;
                    }
                    frameMenu.add(new Button(Strings.kitLabels[(frameOption + 1)], 8, frameOption, this));
                    frameOption++;
                }

            case 8:
                int frameSet = value;
                PacketHandler frameHandler = this;
                int frameSlot = 0;
                // Skills past slot 2 are left as they are, because the loop returns right after
                // slot 2; fewer than three skills just updates those present.
                while (frameSlot < LocalPlayer.skillList.size()) {
                    Skill frameSkill = (Skill) LocalPlayer.skillList.get(frameSlot);
                    // frameSet comes from the button built in case 7, so it is always 0–4 when
                    // reached through that menu.
                    frameSkill.iconId = frameHandler.frameIds[frameSet][frameSlot];
                    if (frameSlot == 2) {
                        return;
                    }
                    frameSlot++;
                }

                return;
            case 9:
                ObjectList buffMenu = new ObjectList();

                int buffIndex;
                // Same five-option menu as case 7, but the buttons fire action 10 so the choice
                // lands in buffEffectIds.
                for (buffIndex = 0; buffIndex < 5; ++buffIndex) {
                    buffMenu.add(new Button(Strings.kitLabels[buffIndex + 1], 10, buffIndex, this));
                }

                GameState3.popups.show(buffMenu, 2, "Bao Long");
                return;
            case 10:
                buffIndex = value;
                PacketHandler buffHandler = this;

                for (int buffSlot = 0; buffSlot < LocalPlayer.skillList.size(); ++buffSlot) {
                    Skill buffSkill = (Skill) LocalPlayer.skillList.get(buffSlot);
                    // Row buffIndex of buffEffectIds is written to skills 0, 1 and 2 in order.
                    buffSkill.iconId = buffHandler.buffEffectIds[buffIndex][buffSlot];
                    if (buffSlot == 2) {
                        return;
                    }
                }

                return;

            case 11:
                Network.getInstance().sendClick((byte) 5, (short) value, (byte) 0);
                return;
            case 12:
                if (value != 0) {
                    // Like case 1, value 0 skips the request and only closes the window.
                    Network.getInstance().sendChoice((byte) 2, extraValue, (byte) value, (byte) 0);
                }
                GameState3.closeWindow();
                return;
            case 13:
                // Sends a choice of 0 directly, unlike case 12, which treats 0 as cancel.
                Network.getInstance().sendChoice((byte) 2, extraValue, (byte) 0, (byte) 0);
                GameState3.closeWindow();
                return;
            case 14:
                ObjectList iconMenuA = new ObjectList();
                int iconOptionA = 0;
                // Five options firing action 16, which reads slotIconsA.
                while (true) {
                    if (iconOptionA >= 5) {
                        GameState3.popups.show(iconMenuA, 2, "Bao Long");
                        return;
                    }
                    iconMenuA.add(new Button(Strings.kitLabels[(iconOptionA + 1)], 16, iconOptionA, this));
                    iconOptionA++;
                }

            case 15:
                ObjectList iconMenuB = new ObjectList();

                int iconIndex;
                // Five options firing action 17, which reads slotIconsB.
                for (iconIndex = 0; iconIndex < 5; ++iconIndex) {
                    iconMenuB.add(new Button(Strings.kitLabels[iconIndex + 1], 17, iconIndex, this));
                }

                GameState3.popups.show(iconMenuB, 2, "Bao Long");
                return;
            case 16:
                iconIndex = value;
                PacketHandler iconHandlerA = this;
                int iconSlotA = 0;
                while (iconSlotA < LocalPlayer.skillList.size()) {
                    Skill iconSkillA = (Skill) LocalPlayer.skillList.get(iconSlotA);
                    // Row iconIndex of slotIconsA gives the icon for skill slot iconSlotA.
                    iconSkillA.iconId = iconHandlerA.slotIconsA[iconIndex][iconSlotA];
                    if (iconSlotA == 2) {
                        return;
                    }
                    iconSlotA++;
                }

                return;
            case 17:
                iconIndex = value;
                PacketHandler iconHandlerB = this;
                int iconSlotB = 0;
                while (iconSlotB < LocalPlayer.skillList.size()) {
                    Skill iconSkillB = (Skill) LocalPlayer.skillList.get(iconSlotB);
                    // Row iconIndex of slotIconsB gives the icon for skill slot iconSlotB.
                    iconSkillB.iconId = iconHandlerB.slotIconsB[iconIndex][iconSlotB];
                    if (iconSlotB == 2) {
                        return;
                    }
                    iconSlotB++;
                }

                return;
            case 18:
                Network.getInstance().sendActionFull((byte) 2, extraValue, (byte) 0, (byte) 0);
                GameState3.closeWindow();
                return;
            case 19:
                ObjectList colorMenu = new ObjectList();

                int colorIndex;
                // Five options firing action 20; the icon rows for that action come from
                // ConfigState.colorIds rather than a field of this class.
                for (colorIndex = 0; colorIndex < 5; ++colorIndex) {
                    colorMenu.add(new Button(Strings.kitLabels[colorIndex + 1], 20, colorIndex, this));
                }

                GameState3.popups.show(colorMenu, 2, "Bao Long");
                return;
            case 20:
                colorIndex = value;
                PacketHandler colorHandler = this;

                for (int colorSlot = 0; colorSlot < LocalPlayer.skillList.size(); ++colorSlot) {
                    Skill colorSkill = (Skill) LocalPlayer.skillList.get(colorSlot);
                    // colorIds is read with the same [option][slot] layout as the local tables,
                    // limited to slots 0–2.
                    colorSkill.iconId = ConfigState.colorIds[colorIndex][colorSlot];
                    if (colorSlot == 2) {
                        return;
                    }
                }

                return;

            case 21:
                // Case 21 has no return, so it continues into case 22: help messages are queued
                // and then shortcut ids are loaded.
                ConfigState.queueHelpMessages();

            case 22:
                ConfigState.loadShortcutIds();
                return;
            case 23:
                ConfigState.loadSecondaryIds();
                return;
            case 24:
                ConfigState.loadTertiaryIds();
                return;



        }
    }

    /**
     * Rebuilds ActorList.actors from a count byte followed by one record per actor, read in wire
     * order: id, name, rank, max HP, two stats, a bag item id, a slot block and an optional extra
     * int.
     */
    public static void readObjectList(PacketBuffer buf) {
        try {
            // Resources for the player's current map are prepared from the player's mapName and
            // mapKey text before any actor is built.
            ResourceLoader.prepare(GameState3.player.mapName.getText(), GameState3.player.mapKey.getText());
            // The old list is cleared first, so an exception partway leaves only the actors
            // decoded before it.
            ActorList.actors.clear();

            byte actorCount = buf.input().readByte();


            for (int i = 0; i < actorCount; ++i) {
                short id = buf.input().readShort();
                String name = buf.input().readUTF();

                Actor actor = new PlayerUnit(id, (byte) 0, name, 0, 0);
                actor.rank = buf.input().readByte();


                actor.maxHp = buf.input().readShort();

                actor.setStatA(buf.input().readShort());


                actor.setStatB(buf.input().readShort());

                short bagItemId = buf.input().readShort();
                // A negative item id means no bag; any other id gets a Container with a fixed
                // capacity of 10.
                if (bagItemId >= 0) {
                    actor.bag = new Container();
                    actor.bag.itemId = bagItemId;
                    actor.bag.capacity = 10;
                }


                // The slot count byte sizes the array, and every slot starts at -1 so that absent
                // entries read as empty.
                short[] slots = new short[buf.input().readByte()];

                int j;
                for (j = 0; j < slots.length; ++j) {
                    slots[j] = -1;
                }

                // Each slot has a flag byte, and a short follows only when the flag is 1. Flags
                // 1,0,1 read three flags and two shorts, giving [a, -1, b].
                for (j = 0; j < slots.length; ++j) {
                    byte hasSlot = buf.input().readByte();
                    if (hasSlot == 1) {
                        slots[j] = buf.input().readShort();

                    }
                }

                actor.setSlots(slots);
                actor.hasExtra = buf.input().readByte();
                // The extra int is present on the wire only when the flag byte is nonzero; reading
                // it otherwise would misalign every later actor.
                if (actor.hasExtra != 0) {
                    actor.extraId = buf.input().readInt();

                }

                ActorList.actors.add(actor);
            }

            // An empty list sends the screen back to the player view; any other count refreshes
            // the actor list display.
            if (actorCount == 0) {
                ScreenManager.getInstance().setScreen(GameState3.player);
            } else {
                ActorList.getInstance().refresh();
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * mode2 is cleared and the current scene id is saved as prevId before the new room id is read,
     * because tryTriggerEvent matches against that previous id.
     */
    public final void handleLoadRequest(PacketBuffer buf) {
        try {
            mode2 = 0;
            GameState3.scene.prevId = GameState3.scene.id;
            short roomId;
            // On a table match the buffer is kept unread past the room id and busy is cleared;
            // readRoomUpdate is not called in that case.
            if (tryTriggerEvent(roomId = buf.input().readShort())) {
                pendingCode = roomId;
                connection = buf;
                busy = false;
                return;
            }

            readRoomUpdate(buf, roomId);
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Scans Config.table rows as [previous scene, room id, map number + 1, x, y]. The first row
     * that matches both ids calls changeMap with column 2 minus 1 and returns true; no table or no
     * match returns false.
     */
    private static boolean tryTriggerEvent(int id) {
        if (Config.table != null) {
            int i = 0;
            while (true) {
                if (i >= Config.table.length) {
                    return false;
                }
                if (Config.table[i][1] == id && Config.table[i][0] == GameState3.scene.prevId) {
                    GameWorldScreen.playerData.changeMap((byte) (Config.table[i][2] - 1), (int) Config.table[i][3], (int) Config.table[i][4]);
                    return true;
                }
                i++;
            }
        } else {
            return false;
        }
    }

    /**
     * Parses a full room update in a fixed wire order; every read must stay in this sequence or
     * later fields shift. Any exception goes to Network.handleError.
     */
    public final void readRoomUpdate(PacketBuffer buf, short roomId) {
        try {
            // Map and match state are reset before any field is read, so a failed parse leaves a
            // cleared state rather than the old room.
            GameState3.mapState.reset();
            GameWorldScreen.resetMatch();

            TileData tileData = new TileData();
            // scene.id is set here, before isSpecialScene and the exit-point rules below read it.
            GameState3.scene.id = roomId;
            Images.chatText = "";

            GameState3.mapState.layerIndex = buf.input().readByte();
            byte layer = buf.input().readByte();
            ((Actor) GameWorldScreen.playerData).target = null;
            GameWorldScreen.playerData.x = buf.input().readShort();

            GameWorldScreen.playerData.y = buf.input().readShort();

            // prevX and prevY are set equal to the new position, so the spawn starts from a
            // standing position.
            GameWorldScreen.playerData.prevX = GameWorldScreen.playerData.x;
            GameWorldScreen.playerData.prevY = GameWorldScreen.playerData.y;
            GameWorldScreen.playerData.hpValue = buf.input().readInt();

            GameWorldScreen.playerData.mpValue = buf.input().readInt();

            GameWorldScreen.playerData.xpValue = buf.input().readInt();

            GameWorldScreen.playerData.goldValue = buf.input().readInt();
            byte hasMap = buf.input().readByte();
            // These two checks use the mode from the previous room; the new mode byte is read only
            // on the next statement.
            if (Config.mode == 3) {
                GameWorldScreen.playerData.visible = false;
            } else if (Config.mode == 4) {
                ResourceLoader.load(ResourceLoader.defaultPack);
            }
            // The new mode is stored in Config.mode; mode 1 in one of the scenes listed by
            // isSpecialScene sets timerBuffs to 60.
            if ((Config.mode = buf.input().readByte()) == 1 && isSpecialScene()) {
                GameWorldScreen.timerBuffs = 60;
            }

            if (hasMap == 1) {
                Config.transition = true;
                int size = buf.input().readInt();
                byte[] mapBytes = null;
                // Each block is a length-prefixed byte array; a length of 0 or less yields null,
                // and a length past the remaining input throws EOFException before allocating.
                if (size > 0) {
                    if (size > buf.input().available()) {
                        throw new EOFException();
                    }
                    mapBytes = new byte[size];
                    buf.input().read(mapBytes);
                }
                tileData.setSecondaryBytes(mapBytes);
                // The first block goes both into the tile data and into the scene loader; the
                // second goes into the tile data and mapState.data.
                GameState3.scene.loadData(mapBytes);
                size = buf.input().readInt();
                byte[] tileBytes = null;
                if (size > 0) {
                    if (size > buf.input().available()) {
                        throw new EOFException();
                    }
                    tileBytes = new byte[size];
                    buf.input().read(tileBytes);
                }
                tileData.setPrimaryBytes(tileBytes);
                GameState3.mapState.data = tileBytes;
                Config.particleList.clear();

                // The point count is a single byte, read after particleList and pointMap are
                // cleared so the new room's points replace the old ones.
                size = buf.input().readByte();
                tileData.pointMap.clear();
                int i = 0;
                while (true) {
                    if (i >= size) {
                        break;
                    }
                    Particle point;
                    (point = new Particle()).name = buf.input().readUTF();
                    point.x = buf.input().readShort();

                    point.y = buf.input().readShort();

                    tileData.pointMap.add(point);
                    // Points near the map edges get a direction pointing off the map
                    if ((GameState3.scene.id != 158 && GameState3.scene.id != 160 && GameState3.scene.id != 162 && GameState3.scene.id != 164 && GameState3.scene.id != 166) || point.y >= (GameState3.scene.height * Config.scale) - 115) {
                        // Scenes 157–165 (odd ids) always skip, and scenes 167–176 and 190 skip
                        // points at y 72 or less; a skipped point stays in pointMap but is left
                        // out of particleList.
                        if (GameState3.scene.id != 157 && GameState3.scene.id != 159 && GameState3.scene.id != 161 && GameState3.scene.id != 163 && GameState3.scene.id != 165 && ((GameState3.scene.id < 167 || GameState3.scene.id > 176) && GameState3.scene.id != 190 || point.y > 72)) {
                            // Left and right exits are points within 115 pixels of either side of
                            // width * scale. With a width of 480, x = 400 is past 365, so it gets
                            // pathMode 1 and offsetX 408.
                            if (point.x < 115) {
                                point.pathMode = 0;
                                point.offsetX = point.x - 8;
                                point.offsetY = point.y - 18;
                                point.animMode = 0;
                                point.dirX = -1;
                            } else if (point.x > (GameState3.scene.width * Config.scale) - 115) {
                                point.pathMode = 1;
                                point.animMode = 1;
                                point.offsetX = point.x + 8;
                                point.offsetY = point.y - 18;
                                point.dirX = 1;
                            } else {
                                // A point above the bottom band, except in scene 191, is raised by
                                // 10 and points upward; its offset keeps the original y.
                                if (point.y <= (GameState3.scene.height * Config.scale) - 115 && GameState3.scene.id != 191) {
                                    point.y -= 10;
                                    point.pathMode = 2;
                                    point.animMode = 2;
                                    point.offsetX = point.x;
                                    point.offsetY = point.y + 10;
                                    point.dirY = -1;
                                } else {
                                    // Points in the bottom band point downward, with the offset 20
                                    // above the point.
                                    point.pathMode = 3;
                                    point.animMode = 2;
                                    point.offsetX = point.x;
                                    point.offsetY = point.y - 20;
                                    point.dirY = 1;
                                }
                            }
                        } else {
                            // These points stay in the tile data only
                            i++;
                            continue;
                        }
                    } else {
                        point.y -= 10;
                        point.pathMode = 2;
                        point.animMode = 2;
                        point.offsetX = point.x;
                        point.offsetY = point.y + 10;
                        point.dirY = -1;
                    }
                    Config.particleList.add(point);
                    i++;
                }
            }

            // With no map data, mode 5 sets up the panel layout, mode 8 starts an event scene and
            // mode 12 starts the tutorial.
            if (hasMap == 0) {
                Config.transition = false;
                if (Config.mode == 5) {
                    setupLayout(false);
                } else if (Config.mode == 8) {
                    EventScene.start();
                } else if (Config.mode == 12) {
                    Tutorial.start();
                }
            }
            GameMapScreen.saveSlot = buf.input().readByte();
            GameMapScreen.saveIndex = buf.input().readShort();

            tileData.layer = GameMapScreen.saveSlot;
            tileData.tileId = GameMapScreen.saveIndex;
            GameMapScreen.loaded = true;
            // The layer byte read near the start is applied only when map data came with this
            // update.
            if (hasMap == 1) {
                GameState3.mapView.setLayer(layer);
            }

            byte commandType = buf.input().readByte();

            byte commandArg = buf.input().readByte();
            GameMapScreen.mode = buf.input().readByte();
            // A negative command type, or a locked GameState3, clears lowerLayer; otherwise the
            // type and argument bytes become its command.
            if (commandType < 0 || GameState3.locked) {
                GameWorldScreen.lowerLayer = null;
            } else {
                GameWorldScreen.lowerLayer = new Command(commandType, commandArg);
            }

            // The spawn table and player name are on the wire only in mode 3: a row count, then
            // two bytes per row, then a UTF string.
            if (Config.mode == 3) {
                Network.getInstance().sendSync((byte) 0);
                LocalPlayer.targetMode = LocalPlayer.defaultTargetMode;
                byte spawnCount = buf.input().readByte();
                Actor.spawnTable = PairGrid.newPairArray(spawnCount, 2);


                int row = 0;
                for (row = 0; row < spawnCount; ++row) {
                    for (int col = 0; col < 2; ++col) {
                        Actor.spawnTable[row][col] = buf.input().readByte();

                    }
                }

                LocalPlayer.playerName = buf.input().readUTF();
            }

            Images.chatText = buf.input().readUTF();


            tileData.label = Images.chatText;
            // The tile data is stored under the room id as a decimal string, so room 42 uses key
            // "42" and replaces any earlier entry.
            TileData.shared.put(new StringBuffer().append(roomId).toString(), tileData);
            // Mode 4 builds a grid at the player's position and sets animation 4, 3; upperLayer
            // gets command 4 unless the game is locked.
            if (Config.mode == 4) {
                GameWorldScreen.playerData.grid = new EntryList(((Actor) GameWorldScreen.playerData).mapId, GameWorldScreen.playerData.x, GameWorldScreen.playerData.y, 0, (byte) GameWorldScreen.playerData.renderMode);
                GameWorldScreen.playerData.setAnimation(4, 3);
                GameWorldScreen.playerData.state = 4;
                if (!GameState3.locked) {
                    GameWorldScreen.upperLayer = new Command((byte) 4, (byte) 0);
                }
            } else if (Config.transition && Config.mode != 5 && Config.mode != 8) {
                GameWorldScreen.playerData.grid = null;
                GameWorldScreen.playerData.setAnimation(7, 7);
                GameWorldScreen.upperLayer = null;

            }
        } catch (Exception ex) {
            Network.getInstance().handleError();

            ex.printStackTrace();
        }
    }

    /**
     * True only for the seven scene ids listed.
     */
    private static boolean isSpecialScene() {
        if (GameState3.scene.id != 58 && GameState3.scene.id != 59 && GameState3.scene.id != 109 && GameState3.scene.id != 119 && GameState3.scene.id != 120 && GameState3.scene.id != 121 && GameState3.scene.id != 123) {
            return false;
        }
        return true;
    }

    /**
     * Resets Pet and the map data, places the player at a start point, and fills two particle
     * bands for the panel view; fromLeft picks which direction the layout slopes.
     */
    public static void setupLayout(boolean fromLeft) {
        Pet.reset((byte) 0);
        GameState3.mapState.data = null;
        ModeScreen.sharedData.scrollX = 0;
        ModeScreen.sharedData.scrollY = 0;
        Pet.startX = GameCanvas.screenWidth / 3;
        if (fromLeft) {
            Pet.facingRight = true;
            // With a screen height of 320, fromLeft gives (320 / 5) * 3 = 192 and a player y of
            // 212; otherwise (320 / 5) << 2 = 256, with x at a third of the screen width.
            Pet.panelWidth = (GameCanvas.screenHeight / 5) * 3;
            Pet.spacing = 8;
            GameWorldScreen.playerData.x = 0;
            GameWorldScreen.playerData.y = Pet.panelWidth + 20;
        } else {
            Pet.facingRight = false;
            Pet.panelWidth = (GameCanvas.screenHeight / 5) << 2;
            Pet.spacing = 6;
            GameWorldScreen.playerData.x = Pet.startX;
            GameWorldScreen.playerData.y = Pet.panelWidth;
        }
        GameWorldScreen.playerData.renderSet = 2;
        GameWorldScreen.playerData.renderMode = 2;
        GameWorldScreen.playerData.grid = new EntryList(((Actor) GameWorldScreen.playerData).mapId, GameWorldScreen.playerData.x, GameWorldScreen.playerData.y, 0, (byte) GameWorldScreen.playerData.renderMode);
        GameWorldScreen.playerData.grid.load(GameWorldScreen.playerData.sprite, ((Actor) GameWorldScreen.playerData).tileSet);


        LocalPlayer.turnRequested = false;
        LocalPlayer.patrolState = 0;
        GameWorldScreen.playerData.dirX = 2;
        GameWorldScreen.playerData.dirY = 2;
        Pet.scrollX = 0;
        // limitX is 40 less than the panel width, so it is 152 or 216 for that height, and it sets
        // how many tiles each bottom column gets.
        Pet.limitX = Pet.panelWidth - 40;
        Pet.bandTop.clear();
        Pet.bandBottom.clear();
        Pet.layerMid.clear();
        Pet.sparks.clear();
        Pet.trail.clear();
        // One edge particle per 24 pixels plus four spare, so a width of 240 gives 14. Each step
        // shifts y by 5, down when fromLeft and up otherwise.
        int cols = GameCanvas.screenWidth / 24 + 4;
        for (int row = 0; row < cols; ++row) {
            Particle edge;
            (edge = new Particle()).x = row * 24;
            if (fromLeft) {
                edge.y = row * 5;
            } else {
                edge.y = -(row * 5);
            }
            edge.frame = MathUtil.randomBelow(7);
            Pet.bandTop.add(edge);
        }

        for (int row = 0; row < (GameCanvas.screenWidth / 24) + 2; ++row) {
            // Rows run to width / 24 + 2, and each row gets tiles up to (height - limitX + row *
            // 10 + 6) / 24 inclusive. With height 320 and limitX 216, row 0 gives 110 / 24 = 4, so
            // five tiles.
            for (int col = 0; col <= (GameCanvas.screenHeight - Pet.limitX + row * 10 + 6) / 24; ++col) {
                Particle tile;
                (tile = new Particle()).x = row * 24;
                if (fromLeft) {
                    tile.y = row * 5 - 6 + col * 24;
                } else {
                    tile.y = -row * 5 - 6 + col * 24;
                }
                tile.frame = MathUtil.randomBelow(7);
                // Marks a tile as sparkling only when randomBelow(10) returns 0.
                if (MathUtil.randomBelow(10) == 0) {
                    tile.sparkle = true;
                }
                Pet.bandBottom.add(tile);
            }
        }

    }

    /**
     * Effects are ignored until a room update has set GameMapScreen.loaded.
     */
    public static void readEffectList(PacketBuffer buf) {
        try {
            if (!GameMapScreen.loaded) {
                return;
            }

            // Reads fixed 7-byte records (a type byte and three shorts) until the buffer is empty.
            while (buf.input().available() > 0) {
                byte type = buf.input().readByte();
                short first = buf.input().readShort();

                short second = buf.input().readShort();
                short third = buf.input().readShort();
                // A projectile is added only while movingObjects holds 50 or fewer; records past
                // that are still read, so the buffer stays aligned.
                if (GameWorldScreen.movingObjects.size() <= 50) {
                    Projectile projectile = new Projectile(type, first, second, third);
                    GameWorldScreen.movingObjects.add(projectile);
                }
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    public final void dispatchPacket2(PacketBuffer buf) {
        try {
            // The id short is followed by the image bytes, which take up all remaining input.
            short imageId = buf.input().readShort();
            byte[] data = new byte[buf.input().available()];
            buf.input().read(data);
            // A copy of the id and raw bytes is queued to DebugLog only while
            // ImageCache.isEnabled() returns true.
            if (ImageCache.isEnabled()) {
                DebugLog.queue.add(new DataPacket(imageId, data));
            }

            GameImage img = GameImage.fromBytes(data);


            // The id range picks the cache; the key is the id minus the range start
            if (imageId >= 26000) {
                // Ids from 26000 map to portrait keys 10000 and up (26005 → "10005"), clear of the
                // 0–9999 keys that ids 10000–19999 produce.
                ImageCache.portraitCache.put((new StringBuffer()).append(imageId - 26000 + 10000).toString(), new ImageRef(img));

            } else if (imageId >= 25000) {
                ImageCache.textureCache.put((new StringBuffer()).append(imageId - 25000).toString(), new ImageRef(img));

            } else if (imageId >= 24000) {
                ImageCache.iconCache.put((new StringBuffer()).append(imageId - 24000).toString(), new ImageRef(img));

            } else if (imageId >= 23000) {
                ImageCache.tileCache.put((new StringBuffer()).append(imageId - 23000).toString(), new ImageRef(img));

            } else if (imageId >= 22000) {
                ImageCache.mobCache.put((new StringBuffer()).append(imageId - 22000).toString(), new ImageRef(img));

            } else if (imageId >= 21000) {
                // This range keeps the full id as key, so its entries never collide with the 0–999
                // keys that the 4000–4999 range writes to the same effectCache.
                ImageCache.effectCache.put((new StringBuffer()).append(imageId).toString(), new ImageRef(img));


            } else if (imageId >= 20000) {
                ImageCache.npcCache.put((new StringBuffer()).append(imageId - 20000).toString(), new ImageRef(img));
            } else if (imageId >= 10000) {
                ImageCache.portraitCache.put((new StringBuffer()).append(imageId - 10000).toString(), new ImageRef(img));
            } else if (imageId >= 9000) {
                ImageCache.itemCache.put((new StringBuffer()).append(imageId - 9000).toString(), new ImageRef(img));
            } else if (imageId >= 8000) {
                ImageCache.objectCache.put((new StringBuffer()).append(imageId - 8000).toString(), new ImageRef(img));
            } else if (imageId >= 7000) {
                ImageCache.decorCache.put((new StringBuffer()).append(imageId - 7000).toString(), new ImageRef(img));

            } else if (imageId >= 6500) {
                ImageCache.furnitureCache.put((new StringBuffer()).append(imageId - 6500).toString(), new ImageRef(img));
            } else if (imageId >= 6000) {
                ImageCache.structureCache.put((new StringBuffer()).append(imageId - 6000).toString(), new ImageRef(img));
            } else if (imageId >= 5000) {
                ImageCache.animCache.put((new StringBuffer()).append(imageId - 5000).toString(), new ImageRef(img));
            } else if (imageId >= 4500) {
                ImageCache.bossCache.put((new StringBuffer()).append(imageId - 4500).toString(), new ImageRef(img));
            } else if (imageId >= 4000) {
                ImageCache.effectCache.put((new StringBuffer()).append(imageId - 4000).toString(), new ImageRef(img));
            } else if (imageId >= 3000) {
                ImageCache.weaponCache.put((new StringBuffer()).append(imageId - 3000).toString(), new ImageRef(img));
            } else if (imageId >= 2000) {
                ImageCache.armorCache.put((new StringBuffer()).append(imageId - 2000).toString(), new ImageRef(img));
            } else if (imageId >= 1000) {
                ImageCache.baseCache.put((new StringBuffer()).append(imageId - 1000).toString(), new ImageRef(img));
            } else {
                // Ids below 1000, including negatives, go to defaultCache keyed by the id as it
                // is.
                ImageCache.defaultCache.put((new StringBuffer()).append(imageId).toString(), new ImageRef(img));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
