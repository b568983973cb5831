/*
 * Handles incoming packets and menu actions for the game client: handleAction routes a menu
 * button's action type and index to network requests, menus or icon changes, while the static
 * readers parse the character list, map entry, moving objects and image data from a PacketBuffer
 * into shared static state. onEnterRoom is the entry point for a map change: it either defers to a
 * configured warp, keeping the packet in packet and mode, or calls loadWorld. loadWorld rebuilds
 * the world, player stats, tiles and signs and sets PlayScreen.loading, which readParticles needs
 * before it accepts objects. Several submenu actions build five-button lists whose buttons call
 * handleAction again with a follow-up type, and each reader catches and prints its own exceptions.
 */
package game7;

import java.io.EOFException;

// Packet handler: static tables and state, the action dispatcher, and the handlers that load entities,
// a new map and the layout.
public final class PacketHandler extends Draw {
    /**
     * Five rows of three icon ids; case 16 copies the row picked by the button index into the
     * first three skill entries, so the index must stay within 0 to 4.
     */
    private short[][] levelIconIds = {{33, 35, 37}, {15, 29, 122}, {44, 48, 50}, {51, 53, 55}, {58, 66, 68}};
    /**
     * Same five-by-three shape as levelIconIds, read by case 17 to set the first three skill icons
     * from the chosen row.
     */
    private short[][] levelBadgeIds = {{83, 84, 85}, {86, 87, 123}, {124, 125, 12}, {52, 63, 56}, {126, 127, 69}};
    /**
     * Row table read by case 8, the follow-up of the list opened in case 7.
     */
    private short[][] animationIdsA = {{180, 181, 182}, {183, 184, 185}, {186, 187, 188}, {189, 190, 191}, {192, 193, 194}};
    /**
     * Row table read by case 10, the follow-up of the list opened in case 9.
     */
    private short[][] animationIdsB = {{212, 213, 214}, {215, 216, 217}, {218, 219, 220}, {221, 222, 223}, {224, 225, 226}};
    /**
     * Set by onEnterRoom when a configured warp matches, holding the entry packet that was not
     * passed to loadWorld.
     */
    public PacketBuffer packet = null;
    /**
     * Map id read by onEnterRoom and kept here together with packet when the warp path is taken.
     */
    public short mode = 0;

    static {
        // Runs once when the class loads, registering the class and then putting every static
        // field into its starting state through cinitclone.
        Static.regClass(31);
        cinitclone();
    }

    /**
     * Resets the shared statics to their starting values, with -1 marking no confirmSlot, item,
     * portal, countdown or action yet; it can be called again to clear state between uses.
     */
    public static void cinitclone() {
        phase = 0;
        hasPending = false;
        codeA = 0;
        confirmSlot = -1;
        confirmSlot2 = 0;
        count = 0;
        flags = -1;
        itemId = -1;
        portalId = -1;
        difficulty = 0;
        countdown = -1;
        actionCode = -1;
        lastText = "";
    }

    /**
     * Every MenuButton built here passes this handler, so a button press comes back into this
     * switch with its own type and index; types with no case, such as 2, do nothing.
     */
    public final void handleAction(int type, int index) {
        switch (type) {
            case 0: {
                // Replies to a pending confirmation stored in confirmSlot, sending the chosen
                // button index narrowed to a byte.
                Net.getInstance().sendConfirm(confirmSlot, (byte) index);
                GameState.closeMenu();
                break;
            }
            case 1: {
                // An index of 0 closes the menu without sending a choice to the server.
                if (index != 0) {
                    Net.getInstance().sendSlotChoice((byte) 2, confirmSlot2, (byte) index);
                }
                GameState.closeMenu();
                break;
            }
            case 3: {
                // dialogStep is advanced before the test; once it reaches the last page index,
                // that page is opened with no button list. With three pages, a press moving from 0
                // to 1 shows page 1 with a next button, and the next press moving to 2 shows page
                // 2 alone.
                if (++Actor.dialogStep >= Actor.dialogPages.length - 1) {
                    GameState.menu.open(null, Actor.dialogPages[Actor.dialogPages.length - 1], index, (byte) 2, true, 2, false);
                    break;
                }
                // The next-page button carries type 3 and the same index, so pressing it re-enters
                // this case and moves one page on.
                Cursor zm = new Cursor();
                zm.add(new MenuButton(Strings.nextPage, 3, index, this));
                GameState.menu.open(zm, Actor.dialogPages[Actor.dialogStep], index, (byte) 2, true, 2, false);
                break;
            }
            case 4: {
                Net.getInstance().sendPairRequest((byte) 3, itemId, portalId);
                GameState.closeMenu();
                break;
            }
            case 5: {
                // Each index from 0 to 7 flips one GameScreen2 flag; any other index changes
                // nothing.
                switch (index) {
                    case 0: {
                        GameScreen2.allowMove = !GameScreen2.allowMove;
                        break;
                    }
                    case 1: {
                        GameScreen2.allowFire = !GameScreen2.allowFire;
                        break;
                    }
                    case 2: {
                        GameScreen2.allowTouch = !GameScreen2.allowTouch;
                        break;
                    }
                    case 3: {
                        GameScreen2.allInputBlocked = !GameScreen2.allInputBlocked;
                        break;
                    }
                    case 4: {
                        GameScreen2.isDirty = !GameScreen2.isDirty;
                        break;
                    }
                    case 5: {
                        GameScreen2.isSaving = !GameScreen2.isSaving;
                        break;
                    }
                    case 6: {
                        GameScreen2.isHidden = !GameScreen2.isHidden;
                        break;
                    }
                    case 7: {
                        GameScreen2.hasDeath = !GameScreen2.hasDeath;
                        break;
                    }
                }
                break;
            }
            case 6: {
                // The slot stays -1 unless the bag panel is the active one, in which case its
                // selected row is sent with the request.
                byte b2 = -1;
                if (GameState.activePanel == GameState.bagPanel) {
                    b2 = (byte) GameState.bagPanel.selectedIndex;
                }
                Net.getInstance().sendItemRequest((byte) 1, b2, (short) index, (byte) 0, (short) 1);
                break;
            }
            case 7: {
                Cursor zm = new Cursor();
                // Builds five buttons from optionNames entries 1 to 5 with button indexes 0 to 4,
                // which map to the five rows of animationIdsA when case 8 runs.
                for (int i = 0; i < 5; ++i) {
                    zm.add(new MenuButton(Strings.optionNames[i + 1], 8, i, this));
                }
                GameState.menu.openList(zm, 2, "Ki\u1ec7t 20cm");
                break;
            }
            case 8: {
                int b3 = index;
                // Sets the icon for at most three skills: the loop ends at j equal to 2 or at the
                // end of the list, so a list of two entries sets only two icons.
                for (int j = 0; j < Hero.skillList.size(); ++j) {
                    ((Item3) Hero.skillList.get(j)).iconId2 = animationIdsA[b3][j];
                    if (j == 2) {
                        break;
                    }
                }
                break;
            }
            case 9: {
                Cursor zm = new Cursor();
                // Same five-button list as case 7 but the buttons carry type 10, so the choice is
                // applied from animationIdsB.
                for (int i = 0; i < 5; ++i) {
                    zm.add(new MenuButton(Strings.optionNames[i + 1], 10, i, this));
                }
                GameState.menu.openList(zm, 2, "Ki\u1ec7t 20cm");
                break;
            }
            case 10: {
                int b3 = index;
                // Stops after the third skill entry or at the end of the list, whichever comes
                // first.
                for (int j = 0; j < Hero.skillList.size(); ++j) {
                    ((Item3) Hero.skillList.get(j)).iconId2 = animationIdsB[b3][j];
                    if (j == 2) {
                        break;
                    }
                }
                break;
            }
            case 11: {
                // Forwards the button index as a short option id; the menu is left open here.
                Net.getInstance().sendOptionRequest((byte) 5, (short) index, (byte) 0);
                break;
            }
            case 12: {
                // Index 0 skips the request but still closes the menu.
                if (index != 0) {
                    Net.getInstance().sendSlotCommand((byte) 2, confirmSlot2, (byte) index, (byte) 0);
                }
                GameState.closeMenu();
                break;
            }
            case 13: {
                // Sends the slot command with 0 in both trailing fields, then closes the menu.
                Net.getInstance().sendSlotCommand((byte) 2, confirmSlot2, (byte) 0, (byte) 0);
                GameState.closeMenu();
                break;
            }
            case 14: {
                Cursor zm2 = new Cursor();
                // Buttons carry type 16, so the chosen row is applied from levelIconIds.
                for (int i = 0; i < 5; ++i) {
                    zm2.add(new MenuButton(Strings.optionNames[i + 1], 16, i, this));
                }
                GameState.menu.openList(zm2, 2, "Ki\u1ec7t 20cm");
                break;
            }
            case 15: {
                Cursor zm2 = new Cursor();
                // Buttons carry type 17, so the chosen row is applied from levelBadgeIds.
                for (int i = 0; i < 5; ++i) {
                    zm2.add(new MenuButton(Strings.optionNames[i + 1], 17, i, this));
                }
                GameState.menu.openList(zm2, 2, "Ki\u1ec7t 20cm");
                break;
            }
            case 16: {
                int b3 = index;
                // Copies up to three icon ids from the selected levelIconIds row into the skill
                // entries.
                for (int j = 0; j < Hero.skillList.size(); ++j) {
                    ((Item3) Hero.skillList.get(j)).iconId2 = levelIconIds[b3][j];
                    if (j == 2) {
                        break;
                    }
                }
                break;
            }
            case 17: {
                int b3 = index;
                // Copies up to three icon ids from the selected levelBadgeIds row.
                for (int j = 0; j < Hero.skillList.size(); ++j) {
                    ((Item3) Hero.skillList.get(j)).iconId2 = levelBadgeIds[b3][j];
                    if (j == 2) {
                        break;
                    }
                }
                break;
            }
            case 18: {
                // Uses the alternate slot command with zeros in both trailing fields before
                // closing the menu.
                Net.getInstance().sendSlotCommandAlt((byte) 2, confirmSlot2, (byte) 0, (byte) 0);
                GameState.closeMenu();
                break;
            }
            case 19: {
                Cursor zm = new Cursor();
                for (int i = 0; i < 5; ++i) {
                    // Buttons carry type 20, so the choice is read from CommandMenus.spriteIds.
                    zm.add(new MenuButton(Strings.optionNames[i + 1], 20, i, this));
                }
                GameState.menu.openList(zm, 2, "Ki\u1ec7t 20cm");
                break;
            }
            case 20: {
                int b3 = index;
                // Takes up to three ids from the selected CommandMenus.spriteIds row, stopping
                // early if the skill list is shorter.
                for (int j = 0; j < Hero.skillList.size(); ++j) {
                    ((Item3) Hero.skillList.get(j)).iconId2 = CommandMenus.spriteIds[b3][j];
                    if (j == 2) {
                        break;
                    }
                }
                break;
            }
            case 21: {
                // This case has no break, so control continues into case 22 and applyPresetA runs
                // right after showSecondaryMenu.
                CommandMenus.showSecondaryMenu();
            }
            case 22: {
                CommandMenus.applyPresetA();
                break;
            }
            case 23: {
                CommandMenus.applyPresetB();
                break;
            }
            case 24: {
                CommandMenus.applyPresetC();
                break;
            }
        }
    }

    /**
     * Reads the character list sent after login: a count byte, then one record per character, each
     * turned into a ShipActor and stored in ServerList.entries.
     */
    public static void loadEntities(PacketBuffer packetBuffer) {
        try {
            // The typed login name and password are stored before the packet is parsed, so they
            // are kept even if parsing later fails.
            Storage.saveLogin(GameState.loginScreen.userField.getText(), GameState.loginScreen.passField.getText());
            // The old list is cleared first so that entries from an earlier login do not remain
            // beside the new ones.
            ServerList.entries.clear();
            int i = packetBuffer.getInput().readByte();
            for (int j = 0; j < i; ++j) {
                short n2 = packetBuffer.getInput().readShort();
                String s = packetBuffer.getInput().readUTF();
                Actor actor = new ShipActor(n2, (byte) 0, s, 0, 0);
                actor.kind = packetBuffer.getInput().readByte();
                actor.avatarId = packetBuffer.getInput().readShort();
                actor.setHeadId(packetBuffer.getInput().readShort());
                actor.setBodyId(packetBuffer.getInput().readShort());
                short n3 = (short) packetBuffer.getInput().readShort();
                // A negative effect id means the character has no effect; otherwise a Renderer is
                // made with a delay of 10.
                if (n3 >= 0) {
                    actor.effect = new Renderer();
                    actor.effect.imageId = n3;
                    actor.effect.delay = 10;
                }
                // Equipment slots arrive as a count, then for each slot a presence byte; only a
                // byte of 1 is followed by a short id, so every other slot keeps -1.
                final short[] ax = new short[(byte) packetBuffer.getInput().readByte()];
                for (int k = 0; k < ax.length; ++k) {
                    ax[k] = -1;
                }
                for (int l = 0; l < ax.length; ++l) {
                    final byte b = packetBuffer.getInput().readByte();
                    if (b == 1) {
                        ax[l] = packetBuffer.getInput().readShort();
                    }
                }
                actor.setEquipment(ax);
                actor.extraFlag = packetBuffer.getInput().readByte();
                // The extra int is present on the wire only when the flag byte is nonzero, so it
                // must be read conditionally to keep later fields aligned.
                if (actor.extraFlag != 0) {
                    actor.extraValue = packetBuffer.getInput().readInt();
                }
                ServerList.entries.add(actor);
            }
            // With no characters the creation screen opens over the login screen; otherwise the
            // filled list is shown.
            if (i == 0) {
                CreateCharScreen.getInstance().show(GameState.loginScreen);
                return;
            }
            ServerList.getInstance().show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reset to 0 on every room entry in onEnterRoom.
     */
    public static byte phase;
    /**
     * Cleared when onEnterRoom takes the warp path.
     */
    public static boolean hasPending;
    private static short codeA;
    /**
     * Slot id sent back by action type 0.
     */
    private static short confirmSlot;
    /**
     * Slot id sent with the slot choice and slot commands of action types 1, 12, 13 and 18.
     */
    private static short confirmSlot2;
    private int retries = 0;

    /**
     * The current map id is kept as previousId before the new id is read, because tryWarp matches
     * warps by the map being left.
     */
    public final void onEnterRoom(PacketBuffer packetBuffer) {
        try {
            phase = 0;
            GameState.map.previousId = GameState.map.id;
            final short n = (short) packetBuffer.getInput().readShort();
            // When a warp matches, the rest of the packet is not parsed; the buffer and id stay in
            // packet and mode instead.
            if (tryWarp(n)) {
                this.mode = n;
                this.packet = packetBuffer;
                hasPending = false;
                return;
            }
            this.loadWorld(packetBuffer, n);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each Config.warps row is searched for one whose column 1 equals the new map id and column 0
     * equals the previous map id; the first match warps the session with column 2 minus one,
     * column 3 and column 4. No table, or no match, returns false.
     */
    private static boolean tryWarp(int n) {
        if (Config.warps != null) {
            for (int i = 0; i < Config.warps.length; ++i) {
                if (Config.warps[i][1] == n && Config.warps[i][0] == GameState.map.previousId) {
                    GameScreen2.session.warp((byte) (Config.warps[i][2] - 1), (int) Config.warps[i][3], (int) Config.warps[i][4]);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * The read order below follows the packet layout, so adding or moving a read shifts every
     * field after it.
     */
    public final void loadWorld(PacketBuffer packetBuffer, short n) {
        try {
            GameState.world.reset();
            GameScreen2.resetPlayers();
            DataMap worldData = new DataMap();
            GameState.map.id = n;
            MapView.mapName = "";
            GameState.world.zone = packetBuffer.getInput().readByte();
            final byte b3 = (byte) packetBuffer.getInput().readByte();
            ((Actor) GameScreen2.session).target = null;
            GameScreen2.session.x = packetBuffer.getInput().readShort();
            GameScreen2.session.y = packetBuffer.getInput().readShort();
            // lastX and lastY are set equal to the new spot so the player starts with no pending
            // movement from the old map.
            GameScreen2.session.lastX = GameScreen2.session.x;
            GameScreen2.session.lastY = GameScreen2.session.y;
            GameScreen2.session.hp = packetBuffer.getInput().readInt();
            GameScreen2.session.maxHp = packetBuffer.getInput().readInt();
            GameScreen2.session.mp = packetBuffer.getInput().readInt();
            GameScreen2.session.maxMp = packetBuffer.getInput().readInt();
            byte b4 = (byte) packetBuffer.getInput().readByte();
            // These tests use the map type of the map being left, since the new type is only read
            // afterwards.
            if (Config.mapType == 3) {
                GameScreen2.session.active = false;
            } else if (Config.mapType == 4) {
                Storage.restore(Storage.savedData);
            }
            Config.mapType = (byte) packetBuffer.getInput().readByte();
            // Type 1 on one of the maps listed in isSpecialMap starts the auto timer at 60.
            if (Config.mapType == 1 && isSpecialMap()) {
                GameScreen2.autoTimer = 60;
            }
            // A flag of 1 means the packet carries tile bytes, world bytes and sign points; a flag
            // of 0 means none follow.
            if (b4 == 1) {
                Config.hasSigns = true;
                int n2 = packetBuffer.getInput().readInt();
                byte[] a = null;
                if (n2 > 0) {
                    // Each block length is checked against the bytes left, so a length larger than
                    // the packet throws EOFException and ends in the recover call at the end; a
                    // length of zero or less leaves the array null.
                    if (n2 > packetBuffer.getInput().available()) {
                        throw new EOFException();
                    }
                    a = new byte[n2];
                    packetBuffer.getInput().read(a);
                }
                worldData.setExtraBytes(a);
                GameState.map.loadTiles(a);
                n2 = packetBuffer.getInput().readInt();
                byte[] a2 = null;
                if (n2 > 0) {
                    if (n2 > packetBuffer.getInput().available()) {
                        throw new EOFException();
                    }
                    a2 = new byte[n2];
                    packetBuffer.getInput().read(a2);
                }
                worldData.setRawBytes(a2);
                GameState.world.data = a2;
                Config.signs.clear();
                byte b5 = (byte) packetBuffer.getInput().readByte();
                // Every point read is stored in worldData.pointMap, even those the sign rules
                // below skip.
                worldData.pointMap.clear();
                for (int i = 0; i < b5; ++i) {
                    final Particle particle = new Particle();
                    particle.name = packetBuffer.getInput().readUTF();
                    particle.x = packetBuffer.getInput().readShort();
                    particle.y = packetBuffer.getInput().readShort();
                    worldData.pointMap.add(particle);
                    // On the listed even map ids, a point more than 115 pixels above the bottom
                    // edge is shown as a sign below its point, moved 10 pixels up and facing
                    // upward.
                    if ((GameState.map.id == 158 || GameState.map.id == 160 || GameState.map.id == 162 || GameState.map.id == 164 || GameState.map.id == 166)
                            && particle.y < GameState.map.rows * Config.tileSize - 115) {
                        particle.y -= 10;
                        particle.side = 2;
                        particle.anchor = 2;
                        particle.left = particle.x;
                        particle.top = particle.y + 10;
                        particle.dirY = -1;
                    } else {
                        // These maps skip signs on their odd ids and near the top edge
                        if (GameState.map.id == 157 || GameState.map.id == 159 || GameState.map.id == 161
                                || GameState.map.id == 163 || GameState.map.id == 165
                                || (GameState.map.id >= 167 && GameState.map.id <= 176 || GameState.map.id == 190) && particle.y <= 72) {
                            // Because && binds tighter than ||, ids 157 to 165 skip every point
                            // here, while ids 167 to 176 and 190 skip only points with y at most
                            // 72.
                            continue;
                        }
                        // Points within 115 pixels of the left edge are placed as left-side signs,
                        // 8 pixels left of and 18 above the point.
                        if (particle.x < 115) {
                            particle.side = 0;
                            particle.left = particle.x - 8;
                            particle.top = particle.y - 18;
                            particle.anchor = 0;
                            particle.dirX = -1;
                        } else if (particle.x > GameState.map.cols * Config.tileSize - 115) {
                            particle.side = 1;
                            particle.anchor = 1;
                            particle.left = particle.x + 8;
                            particle.top = particle.y - 18;
                            particle.dirX = 1;
                        } else if (particle.y > GameState.map.rows * Config.tileSize - 115
                                || GameState.map.id == 191) {
                            particle.side = 3;
                            particle.anchor = 2;
                            particle.left = particle.x;
                            particle.top = particle.y - 20;
                            particle.dirY = 1;
                        } else {
                            // Any other point becomes a top sign, moved up 10 pixels and drawn
                            // where the point was.
                            particle.y -= 10;
                            particle.side = 2;
                            particle.anchor = 2;
                            particle.left = particle.x;
                            particle.top = particle.y + 10;
                            particle.dirY = -1;
                        }
                    }
                    Config.signs.add(particle);
                }
            }
            if (b4 == 0) {
                Config.hasSigns = false;
                // Maps without sign data start their own scene by type: 5 builds the
                // side-scrolling layout, 8 starts the event scene and 12 the tutorial.
                if (Config.mapType == 5) {
                    setupLayout(false);
                } else if (Config.mapType == 8) {
                    EventScene.start();
                } else if (Config.mapType == 12) {
                    Tutorial.start();
                }
            }
            PlayScreen.slot = packetBuffer.getInput().readByte();
            PlayScreen.variant = packetBuffer.getInput().readShort();
            worldData.flags = PlayScreen.slot;
            worldData.weight = PlayScreen.variant;
            // Set here so that readParticles accepts moving objects once the world is in place.
            PlayScreen.loading = true;
            if (b4 == 1) {
                GameState.scene.init(b3);
            }
            int n3 = packetBuffer.getInput().readByte();
            byte b6 = packetBuffer.getInput().readByte();
            PlayScreen.mode = packetBuffer.getInput().readByte();
            // A negative effect id, or effects switched off, clears the first effect layer instead
            // of building a Command.
            if (n3 >= 0 && !GameState.effectsDisabled) {
                GameScreen2.effectLayer1 = new Command((byte) n3, b6);
            } else {
                GameScreen2.effectLayer1 = null;
            }
            // Map type 3 carries extra data: a count byte, then two bytes per waypoint, and a
            // message string.
            if (Config.mapType == 3) {
                Net.getInstance().sendStatus((byte) 0);
                Hero.stance = Hero.defaultMode;
                byte b7 = packetBuffer.getInput().readByte();
                Actor.waypoints = GridUtil.newGrid(b7, 2);
                for (int j = 0; j < b7; ++j) {
                    for (int k = 0; k < 2; ++k) {
                        Actor.waypoints[j][k] = packetBuffer.getInput().readByte();
                    }
                }
                Hero.lastMessage = packetBuffer.getInput().readUTF();
            }
            MapView.mapName = packetBuffer.getInput().readUTF();
            worldData.label = MapView.mapName;
            // The parsed map data is stored in the shared codec under the map id as a string, so a
            // later lookup for the same id finds it.
            DataMap.sharedCodec.put(n + "", worldData);
            // Type 4 gives the session a fresh Inventory at its position, sets action 4 and state
            // 4, and adds the second effect layer unless effects are off.
            if (Config.mapType == 4) {
                GameScreen2.session.inventory = new Inventory(((Actor) GameScreen2.session).charId, GameScreen2.session.x, GameScreen2.session.y, 0, (byte) GameScreen2.session.faceDir);
                GameScreen2.session.setAction(4, 3);
                GameScreen2.session.state = 4;
                if (!GameState.effectsDisabled) {
                    GameScreen2.effectLayer2 = new Command((byte) 4, (byte) 0);
                }
            } else if (Config.hasSigns) {
                // Other maps with sign data, except types 5 and 8, clear the inventory and second
                // effect layer and set action 7.
                if (Config.mapType != 5 && Config.mapType != 8) {
                    GameScreen2.session.inventory = null;
                    GameScreen2.session.setAction(7, 7);
                    GameScreen2.effectLayer2 = null;
                }
            }
        } catch (Exception ex) {
            // A failure anywhere in the load asks Net to recover before the trace is printed.
            Net.getInstance().recover();
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only for the seven listed map ids; loadWorld uses it to start the auto timer on
     * type-1 maps.
     */
    private static boolean isSpecialMap() {
        if (GameState.map.id == 58 || GameState.map.id == 59 || GameState.map.id == 109
                || GameState.map.id == 119 || GameState.map.id == 120 || GameState.map.id == 121
                || GameState.map.id == 123) {
            return true;
        }
        return false;
    }

    /**
     * Builds the side-scrolling scene; b true gives the rising variant with a higher ground line
     * and speed 8, b false the level variant with speed 6. With a screen 320 high, groundY is 192
     * for true and 256 for false.
     */
    public static void setupLayout(boolean b) {
        Pet.reset((byte) 0);
        GameState.world.data = null;
        GameScreen.cachedScreen.offsetX = 0;
        GameScreen.cachedScreen.offsetY = 0;
        Pet.startX = GameCanvas.screenWidth / 3;
        if (b) {
            Pet.rising = true;
            Pet.groundY = GameCanvas.screenHeight / 5 * 3;
            Pet.speed = 8;
            // In the rising variant the player starts at the left edge 20 pixels below the ground
            // line; otherwise it starts a third of the way across, on the ground line.
            GameScreen2.session.x = 0;
            GameScreen2.session.y = Pet.groundY + 20;
        } else {
            Pet.rising = false;
            Pet.groundY = GameCanvas.screenHeight / 5 << 2;
            Pet.speed = 6;
            GameScreen2.session.x = Pet.startX;
            GameScreen2.session.y = Pet.groundY;
        }
        GameScreen2.session.moveDir = 2;
        GameScreen2.session.faceDir = 2;
        // The inventory is made after the position and facing are set, since it is built from
        // them.
        GameScreen2.session.inventory = new Inventory(((Actor) GameScreen2.session).charId, GameScreen2.session.x, GameScreen2.session.y, 0, (byte) GameScreen2.session.faceDir);
        GameScreen2.session.inventory.setLook(GameScreen2.session.lookId, ((Actor) GameScreen2.session).lookVariant);
        Hero.turnFlag = false;
        Hero.aiState = 0;
        GameScreen2.session.stepX = 2;
        GameScreen2.session.stepY = 2;
        Pet.scroll = 0;
        // baseY sits 40 pixels above the ground line and bounds how many ground rows are filled
        // below.
        Pet.baseY = Pet.groundY - 40;
        Pet.edgeTiles.clear();
        Pet.groundTiles.clear();
        Pet.items.clear();
        Pet.obstacles.clear();
        Pet.effects.clear();
        // Edge tiles are 24 pixels apart with four extra past the screen width; a 240-wide screen
        // gives 14 tiles, sloping 5 pixels per tile downward when rising and upward otherwise.
        int n = GameCanvas.screenWidth / 24 + 4;
        for (int i = 0; i < n; ++i) {
            final Particle particle = new Particle();
            particle.x = i * 24;
            if (b) {
                particle.y = i * 5;
            } else {
                particle.y = -(i * 5);
            }
            particle.seed = MathUtil.nextIntBelow(7);
            Pet.edgeTiles.add(particle);
        }
        // Ground columns use two extra past the screen width, each filled down to the bottom edge.
        final int n2 = GameCanvas.screenWidth / 24 + 2;
        for (int j = 0; j < n2; ++j) {
            // Rows per column are counted from the gap under baseY, which grows by 10 per column;
            // with height 320 and baseY 216, column 0 gets (320 - 216 + 6) / 24 = 4, so rows 0 to
            // 4.
            for (int k = 0; k <= (GameCanvas.screenHeight - Pet.baseY + j * 10 + 6) / 24; ++k) {
                final Particle particle2 = new Particle();
                particle2.x = j * 24;
                if (b) {
                    particle2.y = j * 5 + 18 - 24 + k * 24;
                } else {
                    particle2.y = -j * 5 - 6 + k * 24;
                }
                particle2.seed = MathUtil.nextIntBelow(7);
                // About one ground tile in ten is drawn flipped, chosen by a random value of 0 out
                // of 10.
                if (MathUtil.nextIntBelow(10) == 0) {
                    particle2.flipped = true;
                }
                Pet.groundTiles.add(particle2);
            }
        }
    }

    /**
     * Ignores the packet until loadWorld has set PlayScreen.loading; then reads records of one
     * byte and three shorts until the buffer is empty.
     */
    public static void readParticles(PacketBuffer packetBuffer) {
        try {
            if (!PlayScreen.loading) {
                return;
            }
            while (packetBuffer.getInput().available() > 0) {
                final byte b = (byte) packetBuffer.getInput().readByte();
                final short n = (short) packetBuffer.getInput().readShort();
                final short n2 = (short) packetBuffer.getInput().readShort();
                final short n3 = (short) packetBuffer.getInput().readShort();
                // A record is still consumed when the list is full, keeping the reads aligned;
                // objects are added while the list holds 50 or fewer, so it can reach 51.
                if (GameScreen2.movingObjects.size() <= 50) {
                    final Projectile obj = new Projectile(b, n, n2, n3);
                    GameScreen2.movingObjects.add(obj);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static int count;
    private static byte[] buffer;
    public static short flags;
    public static ImageLoader[] cachedMessages;
    private static short itemId;
    private static short portalId;

    /**
     * Reads an image id, takes the remaining bytes as image data, optionally logs the raw packet,
     * decodes it and stores it in the ImageCache table chosen by the id.
     */
    public final void dispatchMessage(PacketBuffer packetBuffer) {
        try {
            final short n = (short) packetBuffer.getInput().readShort();
            final byte[] p2 = new byte[packetBuffer.getInput().available()];
            packetBuffer.getInput().read(p2);
            if (ImageCache.isLogging()) {
                DebugLog.packets.add(new DataPacket((short) n, p2));
            }
            short n2 = n;
            byte[] p3 = p2;
            ImageLoader a = ImageLoader.decode(p3);
            final short n3 = n2;
            final ImageLoader imageLoader = a;
            // The id range picks the image table; the range offset is taken off the key
            if (n3 >= 26000) {
                // Ids from 26000 up go into images10000 with 16000 taken off, so 26005 is stored
                // under key 10005, above the keys the 10000 range produces.
                ImageCache.images10000.put((n3 - 26000 + 10000) + "", new ItemData(imageLoader));
                return;
            }
            if (n3 >= 25000) {
                ImageCache.images25000.put((n3 - 25000) + "", new ItemData(imageLoader));
                return;
            }
            if (n3 >= 24000) {
                ImageCache.images24000.put((n3 - 24000) + "", new ItemData(imageLoader));
                return;
            }
            if (n3 >= 23000) {
                ImageCache.images23000.put((n3 - 23000) + "", new ItemData(imageLoader));
                return;
            }
            if (n3 >= 22000) {
                ImageCache.images22000.put((n3 - 22000) + "", new ItemData(imageLoader));
                return;
            }
            if (n3 >= 21000) {
                // Ids from 21000 to 21999 go into images4000 under the full id, so they do not
                // clash with the keys 0 to 499 that the 4000 range produces.
                ImageCache.images4000.put(n3 + "", new ItemData(imageLoader));
                return;
            }
            if (n3 >= 20000) {
                ImageCache.images20000.put((n3 - 20000) + "", new ItemData(imageLoader));
                return;
            }
            if (n3 >= 10000) {
                ImageCache.images10000.put((n3 - 10000) + "", new ItemData(imageLoader));
                return;
            }
            if (n3 >= 9000) {
                ImageCache.images9000.put((n3 - 9000) + "", new ItemData(imageLoader));
                return;
            }
            if (n3 >= 8000) {
                ImageCache.images8000.put((n3 - 8000) + "", new ItemData(imageLoader));
                return;
            }
            if (n3 >= 7000) {
                ImageCache.images7000.put((n3 - 7000) + "", new ItemData(imageLoader));
                return;
            }
            if (n3 >= 6500) {
                ImageCache.images6500.put((n3 - 6500) + "", new ItemData(imageLoader));
                return;
            }
            if (n3 >= 6000) {
                ImageCache.images6000.put((n3 - 6000) + "", new ItemData(imageLoader));
                return;
            }
            if (n3 >= 5000) {
                ImageCache.images5000.put((n3 - 5000) + "", new ItemData(imageLoader));
                return;
            }
            if (n3 >= 4500) {
                ImageCache.images4500.put((n3 - 4500) + "", new ItemData(imageLoader));
                return;
            }
            if (n3 >= 4000) {
                ImageCache.images4000.put((n3 - 4000) + "", new ItemData(imageLoader));
                return;
            }
            if (n3 >= 3000) {
                ImageCache.images3000.put((n3 - 3000) + "", new ItemData(imageLoader));
                return;
            }
            if (n3 >= 2000) {
                ImageCache.images2000.put((n3 - 2000) + "", new ItemData(imageLoader));
                return;
            }
            if (n3 >= 1000) {
                ImageCache.images1000.put((n3 - 1000) + "", new ItemData(imageLoader));
                return;
            }
            // Ids below 1000, and any negative id, are stored in the base table under the id
            // unchanged.
            ImageCache.imagesBase.put(n3 + "", new ItemData(imageLoader));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static byte difficulty;
    public static int countdown;
    public static byte actionCode;
    public static String lastText;
}
