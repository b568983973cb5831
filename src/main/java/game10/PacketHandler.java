/*
 * Turns server packets and menu choices into client state for a game. runCommand maps a menu
 * button's command and value to an outgoing request, an option toggle, a paging step or a copy of
 * a price row. handlePlayerList builds the character list from a login reply. handleRoomEnter
 * either defers a map change to a scripted event or hands the packet to handleWorldLoad, which
 * reads map, waypoint and scene fields in a fixed order. handleEffects queues effect records, and
 * handleDataPacket files image bytes into caches chosen by key range. Shared state lives in static
 * fields that cinitclone resets when the class loads.
 */
package game10;

import java.io.EOFException;

// Holds the packet handler's state fields and its routines for command dispatch, player lists,
// world loading, layout setup, effects and raw data packets.
public final class PacketHandler
    extends Assets
{
    /**
     * Five rows of three values. Command 16 copies the row picked from a five-entry menu (value
     * 0–4) into the price of the first skills in Player.skills.
     */
    private short[][] optionCodesA = {
        {
            33, 35, 37
        }, {
            15, 29, 122
        }, {
            44, 48, 50
        }, {
            51, 53, 55
        }, {
            58, 66, 68
        }
    };
    /**
     * Row table for command 17, read the same way as optionCodesA.
     */
    private short[][] optionCodesB = {
        {
            83, 84, 85
        }, {
            86, 87, 123
        }, {
            124, 125, 12
        }, {
            52, 63, 56
        }, {
            126, 127, 69
        }
    };
    /**
     * Row table for command 8, read the same way as optionCodesA.
     */
    private short[][] frameIds = {
        {
            180, 181, 182
        }, {
            183, 184, 185
        }, {
            186, 187, 188
        }, {
            189, 190, 191
        }, {
            192, 193, 194
        }
    };
    /**
     * Row table for command 10, read the same way as optionCodesA.
     */
    private short[][] frameIds2 = {
        {
            212, 213, 214
        }, {
            215, 216, 217
        }, {
            218, 219, 220
        }, {
            221, 222, 223
        }, {
            224, 225, 226
        }
    };
    /**
     * Set together with pendingId when handleRoomEnter defers a map load for a triggered event, so
     * the packet stays reachable after that method returns. Its stream is left just past the map
     * id, with the rest of the world fields still unread.
     */
    public Packet reader = null;
    /**
     * Map id read by handleRoomEnter when the load is deferred; pairs with reader.
     */
    public short pendingId = 0;
    public static byte mode3;
    /**
     * Cleared by handleRoomEnter when a map change is deferred to a triggered event.
     */
    public static boolean awaitingReply;
    private static short lastSlot;
    /**
     * First argument of the choice sent by command 0; cinitclone sets it to -1.
     */
    private static short counter;
    private int slotIndex = 0;
    /**
     * Slot sent with the slot requests of commands 1, 12, 13 and 18.
     */
    private static short activeSlot;
    public static int lastSlot2;
    private static byte[] buffer;
    public static short bonusA;
    public static Image[] messageBuffers;
    /**
     * With slot1Id, the pair sent by command 4; both start at -1.
     */
    private static short equipSlot;
    private static short slot1Id;
    public static byte mode2;

    public static int countdown;
    public static byte mode;
    public static String pendingName;

    /**
     * Puts the static fields back to their starting values: slots, ids and counters to 0 or -1,
     * the mode bytes to 0 or -1, and the pending name to an empty string. The static initializer
     * calls it once at class load.
     */
    public static void cinitclone()
    {
        mode3 = 0;
        awaitingReply = false;
        lastSlot = 0;
        counter = -1;
        activeSlot = 0;
        lastSlot2 = 0;
        bonusA = -1;
        equipSlot = -1;
        slot1Id = -1;
        mode2 = 0;
        countdown = -1;
        mode = -1;
        pendingName = "";
    }

    /**
     * command picks the action and value carries the chosen index or amount. Commands 7, 9, 14, 15
     * and 19 build five-button menus whose buttons call back with commands 8, 10, 16, 17 and 20,
     * each carrying its row 0–4. Command 2 and any command outside 0–24 fall through the switch
     * and do nothing.
     */
    public final void runCommand(int command, int value)
    {
        switch (command)
        {

        case 0: 
            // The choice value is narrowed to a byte before sending; the open menu is closed
            // afterwards either way.
            Dispatcher.getInstance().sendChoice(counter, (byte)value);
            GameState2.closeMenu();
            return;

        case 1: 
            // A value of 0 sends nothing, but the menu still closes.
            if (value != 0)
            {
                Dispatcher.getInstance().sendSlotAction((byte)2, activeSlot, (byte)value);
            }
            GameState2.closeMenu();
            return;

        case 3: 
            // Pre-increments the page index and compares it with the last index. Example with
            // three pages starting at index 0: the first call moves to 1 (1 < 2) and shows page 1
            // with a more button that issues command 3 again. The next call moves to 2 and shows
            // the last page with no buttons.
            if (++Actor2.pageIndex >= Actor2.pages.length - 1)
            {
                GameState2.dialog.showPaged(null, Actor2.pages[Actor2.pages.length - 1], value, (byte)2, true, 2, false);
                return;
            }

            // Each intermediate page carries a single button that re-enters this case with the
            // same value.
            ObjectList pageItems = new ObjectList();
            pageItems.add(new MenuButton(Strings.moreLabel, 3, value, this));
            GameState2.dialog.showPaged(pageItems, Actor2.pages[Actor2.pageIndex], value, (byte)2, true, 2, false);
            return;

        case 4: 
            Dispatcher.getInstance().sendSlotPair((byte)3, equipSlot, slot1Id);
            GameState2.closeMenu();
            return;

        case 5: 
            // Each value flips one display flag in GameScreen; values above 7 change nothing.
            switch (value)
            {
            case 0:
                GameScreen.firstOptionOn = !GameScreen.firstOptionOn;
                return;

            case 1:
                GameScreen.secondOptionOn = !GameScreen.secondOptionOn;
                return;

            case 2:
                GameScreen.thirdOptionOn = !GameScreen.thirdOptionOn;
                return;

            case 3:
                GameScreen.fourthOptionOn = !GameScreen.fourthOptionOn;
                return;

            case 4:
                GameScreen.fifthOptionOn = !GameScreen.fifthOptionOn;
                return;

            case 5:
                GameScreen.sixthOptionOn = !GameScreen.sixthOptionOn;
                return;

            case 6:
                GameScreen.seventhOptionOn = !GameScreen.seventhOptionOn;
                return;

            case 7:
                GameScreen.noFocus = !GameScreen.noFocus;
                return;
            }
            return;

        case 6: 
            // Sends -1 as the target unless the target panel is the active one, in which case its
            // selected row is sent.
            byte target = -1;
            if (GameState2.activePanel == GameState2.targetPanel)
            {
                target = (byte)GameState2.targetPanel.selectedIndex;
            }
            Dispatcher.getInstance().sendTargetedAction((byte)1, target, (short)value, (byte)0, (short)1);
            return;

        case 7: 
            ObjectList items = new ObjectList();
            // Labels come from optionLabels[1] to [5], skipping entry 0. Button a carries command
            // 8 and row a.
            for (int a = 0; a < 5; a++)
            {
                items.add(new MenuButton(Strings.optionLabels[a + 1], 8, a, this));
            }

            GameState2.dialog.showList(items, 2, "Tester 20cm");
            return;

        case 8: 
            int row = value;
            PacketHandler outerThis = this;
            // Copies the chosen frameIds row into the price of the first skills. The loop ends
            // after column 2 or at the end of the list, so with one skill only that skill changes.
            // value must be 0–4 to index the five rows.
            for (int n = 0; n < Player.skills.size(); n++)
            {
                ((EquipItem)Player.skills.get(n)).price = outerThis.frameIds[row][n];
                if (n == 2)
                {
                    break;
                }
            }

            return;

        case 9: 
            // Same menu as command 7, but the buttons issue command 10.
            items = new ObjectList();
            for (int a = 0; a < 5; a++)
            {
                items.add(new MenuButton(Strings.optionLabels[a + 1], 10, a, this));
            }

            GameState2.dialog.showList(items, 2, "Tester 20cm");
            return;

        case 10: 
            int row1 = value;
            PacketHandler outerThis1 = this;
            // Same copy as command 8, taking the row from frameIds2.
            for (int col = 0; col < Player.skills.size(); col++)
            {
                ((EquipItem)Player.skills.get(col)).price = outerThis1.frameIds2[row1][col];
                if (col == 2)
                {
                    break;
                }
            }

            return;

        case 11: 
            // Forwards value narrowed to a short, together with fixed byte arguments 5 and 0.
            Dispatcher.getInstance().sendOption((byte)5, (short)value, (byte)0);
            return;

        case 12: 
            // Like command 1 but with the slot-update request; a 0 value only closes the menu.
            if (value != 0)
            {
                Dispatcher.getInstance().sendSlotUpdate((byte)2, activeSlot, (byte)value, (byte)0);
            }
            GameState2.closeMenu();
            return;

        case 13: 
            // Sends the slot update with a 0 amount, then closes the menu.
            Dispatcher.getInstance().sendSlotUpdate((byte)2, activeSlot, (byte)0, (byte)0);
            GameState2.closeMenu();
            return;

        case 14: 
            // Five-button menu whose buttons issue command 16 with rows 0–4.
            items = new ObjectList();
            for (int a = 0; a < 5; a++)
            {
                items.add(new MenuButton(Strings.optionLabels[a + 1], 16, a, this));
            }

            GameState2.dialog.showList(items, 2, "Tester 20cm");
            return;

        case 15: 
            // Five-button menu whose buttons issue command 17 with rows 0–4.
            items = new ObjectList();
            for (int a = 0; a < 5; a++)
            {
                items.add(new MenuButton(Strings.optionLabels[a + 1], 17, a, this));
            }

            GameState2.dialog.showList(items, 2, "Tester 20cm");
            return;

        case 16: 
            int row2 = value;
            PacketHandler outerThis2 = this;
            // Same row copy as command 8, taking its values from optionCodesA.
            for (int col = 0; col < Player.skills.size(); col++)
            {
                EquipItem item;
                (item = (EquipItem)Player.skills.get(col)).price = outerThis2.optionCodesA[row2][col];
                if (col == 2)
                {
                    break;
                }
            }

            return;

        case 17: 
            int row3 = value;
            PacketHandler outerThis3 = this;
            // Same row copy as command 8, taking its values from optionCodesB.
            for (int col = 0; col < Player.skills.size(); col++)
            {
                ((EquipItem)Player.skills.get(col)).price = outerThis3.optionCodesB[row3][col];
                if (col == 2)
                {
                    break;
                }
            }

            return;

        case 18: 
            // Sends the slot change with zero bytes for both extra arguments, then closes the
            // menu.
            Dispatcher.getInstance().sendSlotChange((byte)2, activeSlot, (byte)0, (byte)0);
            GameState2.closeMenu();
            return;

        case 19: 
            // Five-button menu whose buttons issue command 20 with rows 0–4.
            items = new ObjectList();
            for (int a = 0; a < 5; a++)
            {
                items.add(new MenuButton(Strings.optionLabels[a + 1], 20, a, this));
            }

            GameState2.dialog.showList(items, 2, "Tester 20cm");
            return;

        case 20: 
            int row5 = value;
            PacketHandler outerThis5 = this;
            // Same row copy as command 8, but the rows come from CommandActions.itemIds rather
            // than this class's tables.
            for (int col = 0; col < Player.skills.size(); col++)
            {
                ((EquipItem)Player.skills.get(col)).price = CommandActions.itemIds[row5][col];
                if (col == 2)
                {
                    break;
                }
            }

            return;

        case 21: 
            // Command 21 shows the info menu and then also applies preset one.
            CommandActions.showInfoMenu();
            // falls through

        case 22: 
            CommandActions.setPresetOne();
            return;

        case 23: 
            CommandActions.setPresetTwo();
            return;

        case 24: 
            CommandActions.setPresetThree();
            return;
        }
    }

    /**
     * Reads a login reply in this order: a byte count, then per character an id, a name, a kind
     * byte, a level, head and body shorts, a clan reference, a slot count with per-slot flag
     * bytes, and a status byte. Each field advances the shared stream, so the reads must stay in
     * this order. On an exception the trace is printed, and the characters added before the
     * failure stay in the list.
     */
    public static void handlePlayerList(Packet packet)
    {
        try
        {
            // The entered login is saved before any parsing, so it is stored even if the packet
            // turns out malformed.
            Account.saveLogin(GameState2.loginScreen.userField.getText(), GameState2.loginScreen.passwordField.getText());
            // Cleared first, so the list holds only this reply's characters.
            ActorList.characters.clear();
            byte count = packet.getDataInput().readByte();
            for (int a = 0; a < count; a++)
            {
                short actorId = packet.getDataInput().readShort();
                String actorName = packet.getDataInput().readUTF();

                Actor2 actor2;
                ((Actor2) (actor2 = new ShipActor(actorId, (byte)0, actorName, 0, 0))).kind = packet.getDataInput().readByte();
                actor2.level = packet.getDataInput().readShort();
                actor2.setHead(packet.getDataInput().readShort());
                actor2.setBody(packet.getDataInput().readShort());
                short clanRef;
                // A negative reference means no clan. Otherwise a Clan is created whose ownerId
                // comes from the packet and whose clanId is fixed at 10.
                if ((clanRef = packet.getDataInput().readShort()) >= 0)
                {
                    actor2.clan = new Clan();
                    actor2.clan.ownerId = clanRef;
                    actor2.clan.clanId = 10;
                }
                byte slotCount;
                short[] slotIds = new short[slotCount = packet.getDataInput().readByte()];
                // Slots default to -1, because a slot whose flag is not 1 carries no short in the
                // stream and stays empty.
                for (int b = 0; b < slotIds.length; b++)
                {
                    slotIds[b] = -1;
                }

                for (int c = 0; c < slotCount; c++)
                {
                    byte flag;
                    // Only a flag of exactly 1 is followed by a slot id; any other flag consumes
                    // just the flag byte.
                    if ((flag = packet.getDataInput().readByte()) == 1)
                    {
                        slotIds[c] = packet.getDataInput().readShort();
                    }
                }

                actor2.setEquipment(slotIds);

                actor2.status = packet.getDataInput().readByte();
                // The int value is present in the stream only when the status byte is nonzero.
                if (actor2.status != 0)
                {
                    actor2.statusValue = packet.getDataInput().readInt();
                }
                ActorList.characters.add(actor2);
            }

            // Only a count of exactly 0 opens character creation. A negative byte skips the loop
            // but still shows the empty list screen.
            if (count == 0)
            {
                CharCreateScreen.getInstance().enter(GameState2.loginScreen);
                return;
            } else
            {
                ActorList.getInstance().show();
                return;
            }
        }
        catch (Exception err)
        {
            Exception err2;
            (err2 = err).printStackTrace();
        }
    }

    /**
     * Handles a map change. The current id is copied to previousId before the new id is read, so
     * tryTriggerEvent compares against the map being left. Exceptions are printed and the change
     * is dropped.
     */
    public final void handleRoomEnter(Packet packet)
    {
        try
        {
            short mapId;
            mode3 = 0;

            GameState2.map.previousId = GameState2.map.id;
            // When a trigger matches, the rest of the packet is left unread and parked in reader
            // and pendingId instead of being loaded now.
            if (tryTriggerEvent(mapId = packet.getDataInput().readShort()))
            {
                pendingId = mapId;
                reader = packet;
                awaitingReply = false;
                return;
            } else
            {
                handleWorldLoad(packet, mapId);
                return;
            }
        }
        catch (Exception err)
        {
            Exception err2;
            (err2 = err).printStackTrace();
            return;
        }
    }

    /**
     * Scans Config.mapTriggers rows as columns: 0 the map being left, 1 the map entered, 2 an
     * event index stored plus one, 3 and 4 two event arguments. The first matching row starts its
     * event and returns true; a null table or no match returns false. Example: row {12, 30, 2, 5,
     * 6} matches leaving map 12 for 30 and starts event 1 with 5 and 6.
     */
    private static boolean tryTriggerEvent(int code)
    {
        if (Config.mapTriggers != null)
        {
            for (int a = 0; a < Config.mapTriggers.length; a++)
            {
                if (Config.mapTriggers[a][1] != code || Config.mapTriggers[a][0] != GameState2.map.previousId)
                {
                    continue;
                }
                GameScreen.world.startEvent((byte)(Config.mapTriggers[a][2] - 1), (int)Config.mapTriggers[a][3], (int)Config.mapTriggers[a][4]);
                return true;
            }

            return false;
        } else
        {
            return false;
        }
    }

    /**
     * Reads the world body after the map id. The fields are, in order: a layer byte, a background
     * style byte, position, health and mana, a map-data flag, the map type, and, when the flag is
     * 1, the tile blocks and waypoints. After these come slot values, a trigger pair, the stage,
     * extra fields for type 3, and the map name. Any exception, including a short block, goes to
     * Dispatcher.handleError.
     */
    public final void handleWorldLoad(Packet packet, short mapId)
    {
        byte b1;
        try
        {
            // The view and world are reset before anything is read, so a failed read leaves a
            // cleared world rather than the old map.
            GameState2.mapView.reset();
            GameScreen.resetWorld();
            DataMap data = new DataMap();
            GameState2.map.id = mapId;
            ChatPanel2.mapName = "";
            GameState2.mapView.layer = packet.getDataInput().readByte();
            byte b = packet.getDataInput().readByte();
            ((Actor2) GameScreen.world).target = null;
            GameScreen.world.x = packet.getDataInput().readShort();
            GameScreen.world.y = packet.getDataInput().readShort();
            // The entry position is kept apart from x and y, which change as the actor moves.
            GameScreen.world.startX = GameScreen.world.x;
            GameScreen.world.startY = GameScreen.world.y;
            GameScreen.world.health = packet.getDataInput().readInt();
            GameScreen.world.maxHealth = packet.getDataInput().readInt();
            GameScreen.world.mana = packet.getDataInput().readInt();
            GameScreen.world.maxMana = packet.getDataInput().readInt();
            b1 = packet.getDataInput().readByte();
            // Checks the previous map's type before it is overwritten: leaving type 3 hides the
            // world actor, and leaving type 4 restores the saved account state.
            if (Config.mapType == 3)
            {
                GameScreen.world.visible = false;
            } else
            if (Config.mapType == 4)
            {
                Account.restore(Account.saved);
            }
            // Stores the new map type. A type-1 map whose id is on the isSpecialMap list also sets
            // the focus timer to 60.
            if ((Config.mapType = packet.getDataInput().readByte()) == 1 && isSpecialMap())
            {
                GameScreen.focusTimer = 60;
            }
            if (b1 == 1)
            {
                Config.hasMapData = true;
                int len = packet.getDataInput().readInt();
                byte ptData[] = null;
                // Blocks are length-prefixed. A length of 0 or less yields a null array, and a
                // length larger than the remaining bytes throws EOFException, which the catch
                // below reports through handleError.
                if (len > 0)
                {
                    if (len > packet.getDataInput().available())
                    {
                        throw new EOFException();
                    }
                    ptData = new byte[len];
                    packet.getDataInput().read(ptData);
                }
                data.setPointData(ptData);
                GameState2.map.loadTiles(ptData);
                len = packet.getDataInput().readInt();
                byte mapData[] = null;
                if (len > 0)
                {
                    if (len > packet.getDataInput().available())
                    {
                        throw new EOFException();
                    }
                    mapData = new byte[len];
                    packet.getDataInput().read(mapData);
                }
                data.setMapData(mapData);
                // The map view shares the same array that was stored in the DataMap.
                GameState2.mapView.tileData = mapData;
                Config.waypoints.clear();
                // A byte count of waypoints follows, each one a UTF name and an x and y short.
                byte count = packet.getDataInput().readByte();
                data.vecPointMap.clear();
                for (int c = 0; c < count; c++)
                {
                    Particle event;
                    (event = new Particle()).name = packet.getDataInput().readUTF();
                    event.x = packet.getDataInput().readShort();
                    event.y = packet.getDataInput().readShort();
                    data.vecPointMap.add(event);

                    // Places the label and arrow of each exit point by the map edge it lies on.
placement:
                    {
                        // Chooses a side for each exit from its pixel position. Waypoints on the
                        // first id list that lie more than 115 px above the bottom go straight to
                        // the default placement. Otherwise the checks run in order: left margin (x
                        // < 115), right margin, bottom margin or map 191, then the default.
                        // Example with a 640 px wide map: x = 600 exceeds 525, so side 1 with the
                        // label at (608, y-18).
                        if (GameState2.map.id != 158 && GameState2.map.id != 160 && GameState2.map.id != 162 && GameState2.map.id != 164 && GameState2.map.id != 166
                                || event.y >= GameState2.map.heightTiles * Config.tileSize - 115)
                        {
                            if (GameState2.map.id == 157 || GameState2.map.id == 159 || GameState2.map.id == 161 || GameState2.map.id == 163
                                    || GameState2.map.id == 165
                                    || (GameState2.map.id >= 167 && GameState2.map.id <= 176 || GameState2.map.id == 190) && event.y <= 72)
                            {
                                // A waypoint skipped here stays in data.vecPointMap but is not
                                // added to Config.waypoints.
                                continue;
                            }
                            if (event.x < 115)
                            {
                                event.side = 0;
                                event.labelX = event.x - 8;
                                event.labelY = event.y - 18;
                                event.arrowType = 0;
                                event.offsetX = -1;
                                break placement;
                            }
                            if (event.x > GameState2.map.widthTiles * Config.tileSize - 115)
                            {
                                event.side = 1;
                                event.arrowType = 1;
                                event.labelX = event.x + 8;
                                event.labelY = event.y - 18;
                                event.offsetX = 1;
                                break placement;
                            }
                            if (event.y > GameState2.map.heightTiles * Config.tileSize - 115 || GameState2.map.id == 191)
                            {
                                event.side = 3;
                                event.arrowType = 2;
                                event.labelX = event.x;
                                event.labelY = event.y - 20;
                                event.offsetY = 1;
                                break placement;
                            }
                        }
                        // The default case moves the point up 10 px and puts the label 10 px below
                        // it, which is the point's original y.
                        event.y -= 10;
                        event.side = 2;
                        event.arrowType = 2;
                        event.labelX = event.x;
                        event.labelY = event.y + 10;
                        event.offsetY = -1;
                    }
                    Config.waypoints.add(event);
                }

            }
            // Without map data, type 5 builds the scrolling layout (not mirrored), type 8 starts
            // the intro and type 12 the credits; other types do nothing here.
            if (b1 == 0)
            {
                Config.hasMapData = false;
                if (Config.mapType == 5)
                {
                    buildLayout(false);
                } else
                if (Config.mapType == 8)
                {
                    Intro.start();
                } else
                if (Config.mapType == 12)
                {
                    Credits.start();
                }
            }
            // Read for both flag values, so the stream stays aligned whether or not map blocks
            // were present.
            WorldScreen.slotA = packet.getDataInput().readByte();
            WorldScreen.slotB = packet.getDataInput().readShort();
            data.kind = WorldScreen.slotA;
            data.index = WorldScreen.slotB;
            WorldScreen.active = true;
            if (b1 == 1)
            {
                // The style byte read near the top takes effect only when map data came with the
                // packet.
                GameState2.background.setStyle(b);
            }
            byte q = packet.getDataInput().readByte();
            byte r = packet.getDataInput().readByte();
            WorldScreen.stage = packet.getDataInput().readByte();
            // r is read even when no top layer is built, so the following stage byte stays
            // aligned.
            if (q >= 0 && !GameState2.simpleMode)
            {
                GameScreen.topLayer = new Trigger(q, r);
            } else
            {
                GameScreen.topLayer = null;
            }
            // Type-3 maps carry extra fields: a pair count byte, count × 2 bytes, then a status
            // string. A state request is sent before they are read.
            if (Config.mapType == 3)
            {
                Dispatcher.getInstance().sendStateRequest((byte)0);
                Player.state = Player.defaultState;
                byte count;
                Actor2.pairTable = GridFactory.newPairArray(count = packet.getDataInput().readByte(), 2);
                for (int loop = 0; loop < count; loop++)
                {
                    for (int loop2 = 0; loop2 < 2; loop2++)
                    {
                        Actor2.pairTable[loop][loop2] = packet.getDataInput().readByte();
                    }

                }

                Player.statusText = packet.getDataInput().readUTF();
            }
            // The map name is the last field for every type. The DataMap is registered under the
            // map id as a decimal string, e.g. "42".
            ChatPanel2.mapName = packet.getDataInput().readUTF();
            data.label = ChatPanel2.mapName;
            DataMap.registry.put((new StringBuffer()).append(mapId).toString(), data);
            // Type 4 spawns at the current position with action (4, 3), plus a bottom-layer
            // trigger unless simple mode is on. Loaded maps of other types except 5 and 8 clear
            // the spawn and the bottom layer.
            if (Config.mapType == 4)
            {
                GameScreen.world.spawn = new Spawn(((Actor2) GameScreen.world).bodyId, GameScreen.world.x, GameScreen.world.y, 0, (byte)GameScreen.world.faceDirection);
                GameScreen.world.setAction(4, 3);
                GameScreen.world.actionState = 4;
                if (!GameState2.simpleMode)
                {
                    GameScreen.bottomLayer = new Trigger((byte)4, (byte)0);
                }
            } else
            if (Config.hasMapData && Config.mapType != 5 && Config.mapType != 8)
            {
                GameScreen.world.spawn = null;
                GameScreen.world.setAction(7, 7);
                GameScreen.bottomLayer = null;
            }
        }
        catch (Exception err)
        {
            Dispatcher.getInstance().handleError();
            err.printStackTrace();
        }
    }

    /**
     * The fixed id list that gives type-1 maps the focus timer in handleWorldLoad.
     */
    private static boolean isSpecialMap()
    {
        return GameState2.map.id == 58 || GameState2.map.id == 59 || GameState2.map.id == 109 || GameState2.map.id == 119 || GameState2.map.id == 120 || GameState2.map.id == 121 || GameState2.map.id == 123;
    }

    /**
     * Sets up the side-scrolling scene. leftSide mirrors it, puts the ground at 3/5 of the screen
     * height, uses speed 8 and starts the player at x 0, 20 px below the ground. Otherwise the
     * ground sits at 4/5, the speed is 6 and the player starts a third of the way across, on the
     * ground. It then refills the tile lists with randomized columns.
     */
    public static void buildLayout(boolean leftSide)
    {
        ScrollView.init((byte)0);
        GameState2.mapView.tileData = null;
        MenuScreen2.overlay.offsetX = 0;
        MenuScreen2.overlay.offsetY = 0;
        ScrollView.startX = GameCanvas.screenWidth / 3;
        if (leftSide)
        {
            ScrollView.mirrored = true;
            ScrollView.groundY = GameCanvas.screenHeight / 5 * 3;
            ScrollView.speed = 8;
            GameScreen.world.x = 0;
            GameScreen.world.y = ScrollView.groundY + 20;
        } else
        {
            ScrollView.mirrored = false;
            // The division runs before the shift, so this is (h/5)*4. Example: h = 321 gives 64 *
            // 4 = 256.
            ScrollView.groundY = GameCanvas.screenHeight / 5 << 2;
            ScrollView.speed = 6;
            GameScreen.world.x = ScrollView.startX;
            GameScreen.world.y = ScrollView.groundY;
        }
        GameScreen.world.moveDirection = 2;
        GameScreen.world.faceDirection = 2;
        // The spawn is built after the position and facing are set, so it starts where the player
        // stands.
        GameScreen.world.spawn = new Spawn(((Actor2) GameScreen.world).bodyId, GameScreen.world.x, GameScreen.world.y, 0, (byte)GameScreen.world.faceDirection);
        GameScreen.world.spawn.setAppearance(GameScreen.world.outfit, ((Actor2) GameScreen.world).palette);
        Player.turnRequested = false;
        Player.aiState = 0;
        GameScreen.world.nextAnim = 2;
        GameScreen.world.currentAnim = 2;
        ScrollView.offset = 0;
        // The horizon is 40 px above the ground and sets how far down the ground tile rows reach
        // below.
        ScrollView.horizonY = ScrollView.groundY - 40;
        // All five lists are cleared, so repeated calls do not stack tiles.
        ScrollView.tiles.clear();
        ScrollView.groundTiles.clear();
        ScrollView.decorations.clear();
        ScrollView.clouds.clear();
        ScrollView.props.clear();
        // One surface tile per 24 px column plus four spare. Each column steps 5 px in y, downward
        // when mirrored and upward otherwise. Example: width 240 gives 14 tiles, spanning x 0 to
        // 312.
        int count = GameCanvas.screenWidth / 24 + 4;
        for (int a = 0; a < count; a++)
        {
            Particle event;
            (event = new Particle()).x = a * 24;
            if (leftSide)
            {
                event.y = a * 5;
            } else
            {
                event.y = -(a * 5);
            }
            event.variant = GameMath.nextRandom(7);
            ScrollView.tiles.add(event);
        }

        // Fills each column (width/24 + 2 of them) with 24 px rows from its slope offset down past
        // the screen bottom. The row limit grows by 10 px per column. Example: h = 320, horizon
        // 216: column 0 gets rows 0–4, since (104 + 6) / 24 = 4.
        for (int ix = 0; ix < GameCanvas.screenWidth / 24 + 2; ix++)
        {
            for (int jy = 0; jy <= (GameCanvas.screenHeight - ScrollView.horizonY + ix * 10 + 6) / 24; jy++)
            {
                Particle event;
                (event = new Particle()).x = ix * 24;
                if (leftSide)
                {
                    event.y = ix * 5 - 6 + jy * 24;
                } else
                {
                    event.y = -ix * 5 - 6 + jy * 24;
                }
                event.variant = GameMath.nextRandom(7);
                // A tile is marked highlighted when nextRandom(10) returns 0.
                if (GameMath.nextRandom(10) == 0)
                {
                    event.highlighted = true;
                }
                ScrollView.groundTiles.add(event);
            }

        }

    }

    /**
     * Does nothing, without reading the packet, while the world screen is inactive. Otherwise it
     * reads 7-byte records (a kind byte and three shorts) until no bytes remain. A truncated last
     * record throws; the trace is printed, and effects added before it stay queued.
     */
    public static void handleEffects(Packet packet)
    {
        try
        {
            if (!WorldScreen.active)
            {
                return;
            }
            // The size check allows one more add at exactly 50, so the list can reach 51 before
            // records are dropped.
            while (packet.getDataInput().available() > 0)
            {
                byte kind = packet.getDataInput().readByte();
                short posX = packet.getDataInput().readShort();
                short posY = packet.getDataInput().readShort();
                short param = packet.getDataInput().readShort();
                // Entries beyond the list's limit are read and dropped.
                if (GameScreen.movingObjects.size() <= 50)
                {
                    Effect effect = new Effect(kind, posX, posY, param);
                    GameScreen.movingObjects.add(effect);
                }
            }

            return;
        }
        catch (Exception err)
        {
            Exception err2;
            (err2 = err).printStackTrace();
            return;
        }
    }

    /**
     * Reads a short key and treats every remaining byte as one image. The image is filed in the
     * Display map whose range contains the key, under the key minus that range's base as a decimal
     * string. Example: key 4720 falls in 4500–4999 and is stored in imagesFrom4500 as "220".
     */
    public final void handleDataPacket(Packet packet)
    {
        try
        {
            short key = packet.getDataInput().readShort();
            // Sized from available(), so the whole rest of the packet is taken in a single read.
            byte data[] = new byte[packet.getDataInput().available()];
            packet.getDataInput().read(data);
            // The raw bytes are queued with their key before decoding, so they are kept even if
            // the decode below throws.
            if (Display.isCaching())
            {
                Connection.pending.add(new NamedData(key, data));
            }

            Image image;
            Image image2 = image = Image.fromBytes(data);
            short mark = key;
            Image imagew = image2;

            // Nested thresholds check the upper bounds from 26000 down. Keys below 1000, including
            // negative ones, land in imagesFrom0 unshifted.
            if (mark < 26000)
            {
                if (mark < 25000)
                {
                    if (mark < 24000)
                    {
                        if (mark < 23000)
                        {
                            if (mark < 22000)
                            {
                                if (mark < 21000)
                                {
                                    if (mark < 20000)
                                    {
                                        if (mark < 10000)
                                        {
                                            if (mark < 9000)
                                            {
                                                if (mark < 8000)
                                                {
                                                    if (mark < 7000)
                                                    {
                                                        if (mark < 6500)
                                                        {
                                                            if (mark < 6000)
                                                            {
                                                                if (mark < 5000)
                                                                {
                                                                    if (mark < 4500)
                                                                    {
                                                                        if (mark < 4000)
                                                                        {
                                                                            if (mark < 3000)
                                                                            {
                                                                                if (mark < 2000)
                                                                                {
                                                                                    if (mark < 1000)
                                                                                    {
                                                                                        Display.imagesFrom0.put((new StringBuffer()).append(mark).toString(), new LoadResult(imagew));
                                                                                    } else
                                                                                    {
                                                                                        Display.imagesFrom1000.put((new StringBuffer()).append(mark - 1000).toString(), new LoadResult(imagew));
                                                                                    }
                                                                                } else
                                                                                {
                                                                                    Display.imagesFrom2000.put((new StringBuffer()).append(mark - 2000).toString(), new LoadResult(imagew));
                                                                                }
                                                                            } else
                                                                            {
                                                                                Display.imagesFrom3000.put((new StringBuffer()).append(mark - 3000).toString(), new LoadResult(imagew));
                                                                            }
                                                                        } else
                                                                        {
                                                                            Display.imagesFrom4000.put((new StringBuffer()).append(mark - 4000).toString(), new LoadResult(imagew));
                                                                        }
                                                                    } else
                                                                    {
                                                                        Display.imagesFrom4500.put((new StringBuffer()).append(mark - 4500).toString(), new LoadResult(imagew));
                                                                    }
                                                                } else
                                                                {
                                                                    Display.imagesFrom5000.put((new StringBuffer()).append(mark - 5000).toString(), new LoadResult(imagew));
                                                                }
                                                            } else
                                                            {
                                                                Display.imagesFrom6000.put((new StringBuffer()).append(mark - 6000).toString(), new LoadResult(imagew));
                                                            }
                                                        } else
                                                        {
                                                            Display.imagesFrom6500.put((new StringBuffer()).append(mark - 6500).toString(), new LoadResult(imagew));
                                                        }
                                                    } else
                                                    {
                                                        Display.imagesFrom7000.put((new StringBuffer()).append(mark - 7000).toString(), new LoadResult(imagew));
                                                    }
                                                } else
                                                {
                                                    Display.imagesFrom8000.put((new StringBuffer()).append(mark - 8000).toString(), new LoadResult(imagew));
                                                }
                                            } else
                                            {
                                                Display.imagesFrom9000.put((new StringBuffer()).append(mark - 9000).toString(), new LoadResult(imagew));
                                            }
                                        } else
                                        {
                                            Display.imagesFrom10000.put((new StringBuffer()).append(mark - 10000).toString(), new LoadResult(imagew));
                                        }
                                    } else
                                    {
                                        Display.imagesFrom20000.put((new StringBuffer()).append(mark - 20000).toString(), new LoadResult(imagew));
                                    }
                                } else
                                {
                                    // Keys 21000–21999 go into imagesFrom4000 under the full key,
                                    // e.g. 21005 as "21005".
                                    Display.imagesFrom4000.put((new StringBuffer()).append(mark).toString(), new LoadResult(imagew));
                                }
                            } else
                            {
                                Display.imagesFrom22000.put((new StringBuffer()).append(mark - 22000).toString(), new LoadResult(imagew));
                            }
                        } else
                        {
                            Display.imagesFrom23000.put((new StringBuffer()).append(mark - 23000).toString(), new LoadResult(imagew));
                        }
                    } else
                    {
                        Display.imagesFrom24000.put((new StringBuffer()).append(mark - 24000).toString(), new LoadResult(imagew));
                    }
                } else
                {
                    Display.imagesFrom25000.put((new StringBuffer()).append(mark - 25000).toString(), new LoadResult(imagew));
                }
            } else
            {
                // Keys from 26000 up are shifted to start at 10000 in imagesFrom10000, e.g. 26005
                // as "10005". These sit above the 0–9999 names used by keys 10000–19999.
                Display.imagesFrom10000.put((new StringBuffer()).append(mark - 26000 + 10000).toString(), new LoadResult(imagew));
            }
        }
        catch (Exception err)
        {
            Exception err5;
            (err5 = err).printStackTrace();
        }
    }

    /**
     * Registers the class under id 31 with Static.regClass, then resets the static fields through
     * cinitclone.
     */
    static
    {
        Static.regClass(31);
        cinitclone();
    }
}
