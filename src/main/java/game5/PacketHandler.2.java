/*
 * Decodes server messages held in a PacketBuffer and applies them to client state. Each handler
 * reads fields from the buffer's input stream in a fixed order, so that order is the wire format:
 * moving one read shifts every field after it. Handlers find actors with Actor.find by id and
 * team, change them in place, and write static state in GameScene, GameData and the loaders.
 * Tables that handleDataPacket stores, such as the six-short rows of type 13, are read later by
 * handleEntityAction3. Every method catches all exceptions, so a short or malformed packet stops
 * at the failing read and keeps whatever it had already written.
 */
package game5;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class PacketHandler extends Assets {

    private short[][] effectFrames = { { 180, 181, 182 }, { 183, 184, 185 }, { 186, 187, 188 }, { 189, 190, 191 },
            { 192, 193, 194 } };   //에펙2
    public PacketBuffer currentPacket = null;
    public static byte mode;
    public static Image[] images;
    public static byte subState;

    /**
     * Reads a type byte and an asset id, then takes every remaining byte as image data. The bytes
     * are decoded for every type, but the image is cached only for type 7. When AssetCache is
     * enabled, the raw bytes are also logged before decoding, so a payload that fails to decode is
     * still recorded.
     */
    public final void handleMessage(PacketBuffer packet) {
        try {
            byte msgType = packet.getInputStream().readByte();
            short assetId = packet.getInputStream().readShort();
            // available() on this stream gives the bytes left after the header, so the array is
            // sized to the rest of the packet.
            byte[] data = new byte[packet.getInputStream().available()];
            packet.getInputStream().read(data);
            if (AssetCache.enabled()) {
                DebugLog.packets.add(new DataPacket(assetId, data));
            }
            Image img = Image.fromBytes(data);
            if (msgType == 7) {
                // The cache key is the asset id written in decimal, for example id 105 becomes
                // "105". A later type-7 packet with the same id replaces the entry.
                AssetCache.imageCache.put(new StringBuffer().append(assetId).toString(), new ImageData(img));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates an existing actor, found by its id and team, from a full state record. If no actor
     * matches, the method reads nothing past the team byte and changes nothing. Kinds 2 and 3
     * carry a movement tail. Other kinds carry mood, optional tags and an optional subtype, and
     * also trigger the seat recount. Both layouts end with three optional part ids.
     */
    public final void handleEntityUpdate(PacketBuffer packet) {
        try {
            short entId = packet.getInputStream().readShort();
            byte _team = packet.getInputStream().readByte();
            Actor unit = null;
            if ((unit = Actor.find((int) entId, _team)) != null) {
                byte _kind = packet.getInputStream().readByte();
                unit.dir = packet.getInputStream().readByte();
                unit.frame = packet.getInputStream().readByte();
                // This local hides the static field of the same name, so setMode below receives
                // the packet's value (or -1) and the static field is left unchanged.
                byte mode = packet.getInputStream().readByte();
                unit.team = packet.getInputStream().readByte();
                unit.displayName = packet.getInputStream().readUTF();
                // The kind is assigned only here, after the earlier reads, but the branches below
                // test unit.kind, so they use the value from this packet.
                unit.kind = _kind;
                unit.level = packet.getInputStream().readShort();
                unit.xp = packet.getInputStream().readInt();
                unit.hp = packet.getInputStream().readInt();
                unit.rank = packet.getInputStream().readShort();
                unit.gold = packet.getInputStream().readInt();
                unit.stance = packet.getInputStream().readByte();
                if (unit.kind == 1) {
                    unit.anim = 4;
                }
                // A dead unit loses its target and is marked dead. A live one has its phase reset
                // to 0, which clears any earlier death phase when hp comes back above zero.
                if (unit.hp <= 0) {
                    unit.setTarget((Actor) null);
                    unit.dead = true;
                } else {
                    unit.phase = 0;
                }
                // The two branches read different tails, so the kind picks how the rest of the
                // packet is parsed as well as how the unit is shown.
                if (unit.kind != 2 && unit.kind != 3) {
                    if (GameData.platform == 4) {
                        unit.inventory = new Inventory(unit.uid, unit.x, unit.y, 0, (byte) unit.layer);
                        unit.setAnim(4, 3);
                        unit.actionDelay = 100;
                        unit.sprite = 4;
                    } else {
                        unit.inventory = null;
                        unit.setAnim(7, 7);
                        unit.actionDelay = 26;
                    }
                    unit.mood = packet.getInputStream().readByte();
                    // This byte is read and discarded only so the stream stays aligned with the
                    // next field.
                    packet.getInputStream().readByte();
                    // The test uses the team passed to the lookup, not the unit.team value just
                    // read, so the tag strings are present only when the packet was addressed to
                    // team 2.
                    if (_team == 2) {
                        unit.tagA = packet.getInputStream().readUTF();
                        unit.tagB = packet.getInputStream().readUTF();
                    }
                    // The subtype is optional. It is read only when bytes remain, so older,
                    // shorter records still parse.
                    if (packet.getInputStream().available() > 0) {
                        unit.subtype = packet.getInputStream().readByte();
                    }
                    if (GameData.platform == 3) {
                        Network.instance().forgetEntity(entId);
                        unit.refreshSprite();
                    }
                    // Seat indices are renumbered from scratch in list order, separately for each
                    // team. For example, teams [1, 2, 1] get seats 0, 0 and 1. Units with other
                    // team values keep their old seat.
                    if (GameScene.viewMode == 1) {
                        byte redBattle = 0;
                        byte blueBattle = 0;
                        for (int index = 0; index < GameScene.vecPlayers.size(); index++) {
                            Actor player = (Actor) GameScene.vecPlayers.get(index);
                            if (player.team == 1) {
                                player.seatIndex = redBattle;
                                redBattle++;
                            } else if (player.team == 2) {
                                player.seatIndex = blueBattle;
                                blueBattle++;
                            }
                        }
                        // The first unit updated while hasMode is set and nothing has focus
                        // becomes the focus. Later updates leave it unchanged.
                        if (GameScene.hasMode && GameScene.focusActor == null) {
                            GameScene.focusActor = unit;
                        }
                    }
                } else {
                    // Mode 3 is replaced by -1 before setMode runs, so kinds 2 and 3 never receive
                    // mode 3.
                    if (mode == 3) {
                        mode = -1;
                    }
                    unit.anim = 4;
                    if (unit.kind == 3) {
                        unit.anim = 2;
                    }
                    // The movement tail has four fields: target id (short), layer (byte), a short
                    // stored as moveTarget and a byte stored as dir. That dir replaces the
                    // direction read near the top of the record.
                    unit.targetId = packet.getInputStream().readShort();
                    byte layer = packet.getInputStream().readByte();
                    short deltaX = packet.getInputStream().readShort();
                    byte deltaY = packet.getInputStream().readByte();
                    unit.setAnim(2, 2);
                    unit.dir = deltaY;
                    unit.moveTarget = deltaX;
                    unit.setDirection(layer);
                    if (GameData.platform == 4) {
                        unit.inventory = new Inventory(unit.uid, unit.x, unit.y, 0, (byte) unit.layer);
                        unit.sprite = 4;
                    }
                }
                // The flag is set only after every required field was read. A packet that fails
                // earlier leaves loaded at its previous value.
                unit.loaded = true;
                unit.setMode(mode);
                unit.updateSprite();
                // The trailing part ids are optional; a missing one is sent on as -1.
                short head;
                try {
                    head = packet.getInputStream().readShort();
                } catch (Exception e) {
                    head = -1;
                }
                unit.setHead(head);
                short body;
                try {
                    body = packet.getInputStream().readShort();
                } catch (Exception e) {
                    body = -1;
                }
                unit.setBody(body);
                short legs;
                try {
                    legs = packet.getInputStream().readShort();
                } catch (Exception e) {
                    legs = -1;
                }
                unit.setLegs(legs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a leave or exit event for a team-0 actor other than the local player. The
     * pendingRemove flag makes it run once per actor: a repeat packet for the same uid returns at
     * the lookup. While connected, the actor is removed at once. Otherwise the mode byte chooses
     * an exit animation or effect.
     */
    public static void handleEntityAction3(PacketBuffer packet) {
        try {
            short entId = packet.getInputStream().readShort();
            // A packet holding only the id carries no mode and is ignored.
            if (packet.getInputStream().available() == 0) {
                return;
            }
            byte mode = packet.getInputStream().readByte();
            if (entId == ((Actor) GameScene.gameState).uid) {
                return;
            }
            Actor unit = null;
            // The flag is set before any branch, so even the branches that only add an effect mark
            // the actor for removal.
            if ((unit = Actor.find((int) entId, (byte) 0)) == null || unit.pendingRemove) {
                return;
            }
            unit.pendingRemove = true;
            if (GameClient.connected) {
                GameScene.removeUnit(entId, (byte) 0);
                return;
            }
            switch (mode) {
                case 1:
                    unit.actionState = 8;
                    if (GameScene.showLabels) {
                        GameScene.addEffect((short) 31, 0, unit.x, unit.y, (byte) unit.layer, null);
                        return;
                    }
                    return;
                case 2:
                    // Units within 100 of either map edge exit toward that edge. For example, with
                    // width 1000, x = 950 is above 900, so edgeX becomes 1000. Units in between
                    // get effect 80 at half their height instead.
                    if (unit.x < 100) {
                        unit.actionState = 10;
                        unit.edgeX = 0;
                        return;
                    }
                    if (unit.x > GameClient.mapData.width - 100) {
                        unit.actionState = 10;
                        unit.edgeX = GameClient.mapData.width;
                        return;
                    }
                    GameScene.addEffect((short) 80, 0, unit.x, unit.y - unit.height / 2, (byte) unit.layer, null);
                    return;
                case 3:
                    // For kinds other than 2 and 3, the unit needs a matching entry in vecBoat and
                    // a tableData row whose first column equals the current map id. The boat exit
                    // then uses column 2 minus 1 and column 4 of that row. If the boat is found
                    // but no row matches, the break drops through to effect 80, and the same
                    // happens when no boat matches.
                    if (unit.kind != 2 && unit.kind != 3) {
                        for (int index = 0; index < GameScene.vecBoat.size(); index++) {
                            Actor boat;
                            if ((boat = (Inventory) GameScene.vecBoat.get(index)).uid == unit.uid) {
                                for (int i = 0; i < GameData.tableData.length; i++) {
                                    if (GameData.tableData[i][0] == GameClient.mapData.mapId) {
                                        unit.actionState = 80;
                                        unit.applyEffect((byte) (GameData.tableData[i][2] - 1), boat.x, GameData.tableData[i][4]);
                                        return;
                                    }
                                }
                                break;
                            }
                        }
                        GameScene.addEffect((short) 80, 0, unit.x, unit.y - unit.height / 2, (byte) unit.layer, null);
                        return;
                    }
                    unit.actionState = 80;
                    return;
                default:
                    GameScene.addEffect((short) 80, 0, unit.x, unit.y - unit.height / 2, (byte) unit.layer, null);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads reference data chosen by the first byte. Blob types copy every remaining byte, parse
     * them from the copy and then save the same bytes under a fixed name. The save runs only after
     * the parse returns normally, so a payload that fails to parse is never stored. Count-prefixed
     * types replace their whole static array. Unlisted type values are ignored, and any read
     * failure is swallowed by the outer catch.
     */
    public final void handleDataPacket(PacketBuffer packet) {
        try {
            byte dataType;
            switch (dataType = packet.getInputStream().readByte()) {
                case 2: {
                    try {
                        byte[] data = new byte[packet.getInputStream().available()];
                        packet.getInputStream().read(data);
                        // The copy is parsed from a new stream so the exact bytes can still be
                        // passed to ResourceLoader.save afterwards.
                        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                        DataInputStream dataStream = new DataInputStream(byteStream);
                        Item.load(dataStream, true);
                        ResourceLoader.save(data, "dataAttri");
                        // break and return both end the method here, because nothing follows the
                        // switch inside the try.
                        break;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return;
                    }
                }
                case 3:
                    loadUnits(packet);
                    return;
                case 4: {
                    // Counts are read as signed bytes, so a list holds at most 127 entries. A
                    // negative count throws when the array is created, and the outer catch drops
                    // the packet.
                    byte c = packet.getInputStream().readByte();
                    GameData.dataBytes = new byte[c];
                    for (int l = 0; l < c; l++) {
                        GameData.dataBytes[l] = packet.getInputStream().readByte();
                    }
                    return;
                }
                case 5:
                    loadCharPart(packet);
                    return;
                case 6: {
                    try {
                        byte[] data = new byte[packet.getInputStream().available()];
                        packet.getInputStream().read(data);
                        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                        DataInputStream dataStream = new DataInputStream(byteStream);
                        GameData.loadNameMap(dataStream, true);
                        ResourceLoader.save(data, "dataNameMap");
                        break;
                    } catch (Exception e) {
                        return;
                    }
                }
                case 7: {
                    try {
                        byte[] data = new byte[packet.getInputStream().available()];
                        packet.getInputStream().read(data);
                        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                        DataInputStream dataStream = new DataInputStream(byteStream);
                        Quest.readNames(dataStream, true);
                        ResourceLoader.save(data, "dataNamePotionquest");
                        break;
                    } catch (Exception e) {
                        return;
                    }
                }
                case 8:
                    // The order of the three shorts is the wire order: unit price, maximum price,
                    // price per unit.
                    ShopConfig.unitPrice = packet.getInputStream().readShort();
                    ShopConfig.maxPrice = packet.getInputStream().readShort();
                    ShopConfig.pricePerUnit = packet.getInputStream().readShort();
                    return;
                case 9: {
                    try {
                        byte[] data = new byte[packet.getInputStream().available()];
                        packet.getInputStream().read(data);
                        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                        DataInputStream dataStream = new DataInputStream(byteStream);
                        GameData.loadItemMap(dataStream, true);
                        ResourceLoader.save(data, "dataItemMap");
                        break;
                    } catch (Exception e) {
                        return;
                    }
                }
                case 10: {
                    byte count = packet.getInputStream().readByte();
                    GameData.dataShorts = new short[count];
                    for (int index = 0; index < count; index++) {
                        GameData.dataShorts[index] = packet.getInputStream().readShort();
                    }
                    return;
                }
                case 11: {
                    byte count = packet.getInputStream().readByte();
                    for (int xIndex = 0; xIndex < count; xIndex++) {
                        // The constructor arguments are read from left to right as Java evaluates
                        // them, so their order here is the field order on the wire.
                        Item item = new ShopItem(
                                packet.getInputStream().readByte(),
                                packet.getInputStream().readUTF(),
                                packet.getInputStream().readByte(),
                                packet.getInputStream().readByte(),
                                packet.getInputStream().readInt(),
                                packet.getInputStream().readShort(),
                                packet.getInputStream().readByte());
                        // Entries are keyed by the item id in decimal, so a repeated id replaces
                        // the earlier item.
                        Item.bitmapCache.put(new StringBuffer().append(item.itemId).toString(), item);
                    }
                    // Network.loaded is set only after the whole list was read. A failure midway
                    // leaves it unset while the entries read so far stay cached.
                    Network.loaded = true;
                    return;
                }
                case 12: {
                    try {
                        byte[] data = new byte[packet.getInputStream().available()];
                        packet.getInputStream().read(data);
                        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                        DataInputStream dataStream = new DataInputStream(byteStream);
                        UpgradeDataLoader.load(dataStream, true);
                        ResourceLoader.save(data, "dataUpgradeSave");
                        break;
                    } catch (Exception e) {
                        return;
                    }
                }
                case 13: {
                    byte h = packet.getInputStream().readByte();
                    // Each row holds exactly six shorts. handleEntityAction3 matches column 0
                    // against the map id and uses columns 2 and 4.
                    GameData.tableData = new short[h][];
                    for (int l = 0; l < h; l++) {
                        GameData.tableData[l] = new short[6];
                        for (int x = 0; x < GameData.tableData[l].length; x++) {
                            GameData.tableData[l][x] = packet.getInputStream().readShort();
                        }
                    }
                    return;
                }
                case 15: {
                    try {
                        byte[] data = new byte[packet.getInputStream().available()];
                        packet.getInputStream().read(data);
                        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                        DataInputStream dataStream = new DataInputStream(byteStream);
                        SpawnData.load(dataStream, true);
                        ResourceLoader.save(data, "dataMon");
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                case 17: {
                    long time;
                    // The offset is the server time minus the local clock base. For example, a
                    // server time of 5000 with clockBase 3000 gives 2000.
                    GameClient.serverTimeOffset = (time = packet.getInputStream().readLong()) - GameClient.clockBase;
                    return;
                }
                case 18:
                    loadPotionData(packet, (byte) 8);
                    return;
                case 19: {
                    // The two arrays have separate length prefixes, so they may differ in length.
                    byte xLen = packet.getInputStream().readByte();
                    Character.x = new short[xLen];
                    for (int index = 0; index < xLen; index++) {
                        Character.x[index] = packet.getInputStream().readShort();
                    }
                    byte yLen = packet.getInputStream().readByte();
                    Character.y = new short[yLen];
                    for (int index = 0; index < yLen; index++) {
                        Character.y[index] = packet.getInputStream().readShort();
                    }
                    return;
                }
                case 21: {
                    byte l = packet.getInputStream().readByte();
                    // Zero selects a cursor offset of 0, and any other value selects 12. The view
                    // is refreshed in both cases, then the layout.
                    if (l == 0) {
                        GameScene.cursorOffset = 0;
                        ClientState.refreshView();
                    } else {
                        GameScene.cursorOffset = 12;
                        ClientState.refreshView();
                    }
                    ClientState.refreshLayout();
                    return;
                }
                case 22: {
                    // Each value sets only its own field, and this message never clears any of
                    // them. Values other than 0, 1 and 2 change nothing.
                    byte flag = packet.getInputStream().readByte();
                    if (flag == 1) {
                        GameScene.autoMoveOn = true;
                        return;
                    }
                    if (flag == 0) {
                        GameScene.showLabels = false;
                        return;
                    }
                    if (flag == 2) {
                        GameScene.inputFrozen = true;
                        return;
                    }
                    break;
                }
                case 23:
                    loadCharPart(packet);
                    return;
                case 25:
                    loadPotionData(packet, (byte) 4);
                    return;
                case 26: {
                    // hasExtra is set before the strings are read, so it stays true even if
                    // reading them fails.
                    Network.hasExtra = true;
                    byte n = packet.getInputStream().readByte();
                    for (int l = 0; l < n; l++) {
                        String s = packet.getInputStream().readUTF();
                        // Strings are keyed by their position as text ("0", "1", ...), so each
                        // batch overwrites the keys of earlier ones from 0 upward.
                        Item.textCache.put(new StringBuffer().append(l).toString(), s);
                    }
                    return;
                }
                case 27: {
                    byte b = packet.getInputStream().readByte();
                    // Only the value 1 sets pendingCancel. Every other value clears it.
                    if (b == 1) {
                        GameScene.pendingCancel = true;
                        return;
                    }
                    GameScene.pendingCancel = false;
                    return;
                }
                case 28:
                    loadPotion(packet, (byte) 4);
                    return;
                case 29:
                    loadPotion(packet, (byte) 4);
                    return;
                case 30: {
                    byte count = packet.getInputStream().readByte();
                    Strings.labels = new String[count];
                    for (int l = 0; l < count; l++) {
                        Strings.labels[l] = packet.getInputStream().readUTF();
                    }
                    return;
                }
                default:
                    return;
            }
        } catch (Exception e) {}
    }

    /**
     * Parses the rest of the packet as character-part data with version 1, then saves the raw
     * bytes as "dataCharPart". Types 5 and 23 both end here.
     */
    private static void loadCharPart(PacketBuffer packet) {
        try {
            byte[] data = new byte[packet.getInputStream().available()];
            packet.getInputStream().read(data);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream dataStream = new DataInputStream(byteStream);
            CacheLoader.readVersionData(dataStream, 1);
            ResourceLoader.save(data, "dataCharPart");
        } catch (Exception e) {}
    }

    /**
     * The version is passed to the parser and also chooses the save name: 4 saves as "dataPotion"
     * and 8 as "dataPotionClan". Any other version is parsed but not saved.
     */
    private static void loadPotionData(PacketBuffer packet, byte version) {
        try {
            byte[] data = new byte[packet.getInputStream().available()];
            packet.getInputStream().read(data);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream dataStream = new DataInputStream(byteStream);
            ItemDef.load(dataStream, true, version);
            if (version == 4)
                ResourceLoader.save(data, "dataPotion");
            if (version != 8) return;
            ResourceLoader.save(data, "dataPotionClan");
        } catch (Exception e) {}
    }

    /**
     * Always parses with version 4 and saves as "dataPotion", the same as loadPotionData with
     * version 4. Types 28 and 29 both use it.
     */
    private static void loadPotion(PacketBuffer packet, byte version) {
        try {
            byte[] data = new byte[packet.getInputStream().available()];
            packet.getInputStream().read(data);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream dataStream = new DataInputStream(byteStream);
            ItemDef.load(dataStream, true, (byte) 4);
            ResourceLoader.save(data, "dataPotion");
        } catch (Exception e) {}
    }

    /**
     * Running index given to each skill in arrival order. It is reset at the start of every skill
     * list.
     */
    private static short skillCount = 0;

    /**
     * Rebuilds the player's skill list from a count-prefixed record list. Each record that returns
     * non-null gets its arrival index in attributeValue before the list is sorted, so the original
     * order can still be read after sorting. The method then sends request (0, 0), recomputes
     * hasLearnable and reloads the skill slots.
     */
    private void loadUnits(PacketBuffer packet) {
        try {
            skillCount = 0;
            Player.skillList.clear();
            byte count = packet.getInputStream().readByte();
            for (int index = 0; index < count; index++) {
                Item item = null;
                // readUnit returns null only when its constructor reads fail. A failure in a later
                // read returns the partly filled item, which is still added here while the stream
                // stays misaligned for the next record.
                if ((item = readUnit(packet)) != null) {
                    item.attributeValue = skillCount;
                    Player.skillList.add(item);
                    skillCount = (short) (skillCount + 1);
                }
            }
            Player.skillList = Item.sortItems(Player.skillList);
            Network.instance().sendRequest((byte) 0, (byte) 0, null);
            Player.hasLearnable = false;
            // An unassigned skill counts as learnable unless it is of kind 3 or 6 and the count is already reached.
            for (int index = 0; index < Player.skillList.size(); index++) {
                SkillItem item = (SkillItem) Player.skillList.get(index);
                if (item.slot == -1) {
                    if ((item.kind != 3) && (item.kind != 6)) {
                        Player.hasLearnable = true;
                        break;
                    }
                    // For kinds 3 and 6 the item is learnable only while learnableCount is below
                    // minLevel. For example, a count of 2 with minLevel 3 counts as learnable, and
                    // a count of 3 does not.
                    if (SkillScreen.learnableCount < Player.minLevel) {
                        Player.hasLearnable = true;
                        break;
                    }
                }
            }
            Player.loadSkillSlots();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one skill record. The record has eight constructor fields, a fixed 0, then ten stats
     * fields, a count-prefixed list of attribute pairs (a byte and a short), count3, and two
     * shorts when count3 is above zero. It ends with the extra and tier bytes.
     */
    private static SkillItem readUnit(PacketBuffer packet) {
        SkillItem item = null;
        try {
            item = new SkillItem(
                    packet.getInputStream().readShort(),
                    packet.getInputStream().readShort(),
                    packet.getInputStream().readShort(),
                    packet.getInputStream().readByte(),
                    packet.getInputStream().readByte(),
                    packet.getInputStream().readUTF(),
                    packet.getInputStream().readShort(),
                    packet.getInputStream().readShort(),
                    (short) 0);
            item.setStats(
                    packet.getInputStream().readByte(),
                    packet.getInputStream().readShort(),
                    packet.getInputStream().readInt(),
                    packet.getInputStream().readShort(),
                    packet.getInputStream().readInt(),
                    packet.getInputStream().readByte(),
                    packet.getInputStream().readUTF(),
                    packet.getInputStream().readByte(),
                    packet.getInputStream().readShort(),
                    packet.getInputStream().readByte());
            // The list is cleared before it is filled, so it holds only this record's pairs.
            item.attributes.clear();
            byte count = packet.getInputStream().readByte();
            for (int index = 0; index < count; index++) {
                Attribute attribute = new Attribute(packet.getInputStream().readByte(), packet.getInputStream().readShort());
                item.attributes.add(attribute);
            }
            item.count3 = packet.getInputStream().readByte();
            // When count3 is positive, two shorts follow. They are read only to keep the stream
            // aligned and are not stored.
            if (item.count3 > 0) {
                packet.getInputStream().readShort();
                packet.getInputStream().readShort();
            }
            item.extra = packet.getInputStream().readByte();
            item.tier = packet.getInputStream().readByte();
            return item;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Spawns a team-1 creature once the level is ready. Otherwise the packet is dropped unread.
     * Any creature already using the uid is marked pendingRemove first. If Creature.spawn returns
     * null, the rest of the record is left unread.
     */
    public static void handleSpawn2(PacketBuffer packet) {
        try {
            if (!LevelScreen.ready)
                return;
            Actor creature;
            short uid = packet.getInputStream().readShort();
            short typeId = packet.getInputStream().readShort();
            Actor old = Actor.find((int) uid, (byte) 1);
            if (old != null) {
                old.pendingRemove = true;
            }
            // The two shorts read between the type id and the level go straight to Creature.spawn,
            // along with the uid and type id.
            if ((creature = Creature.spawn(uid,
                    packet.getInputStream().readShort(),
                    packet.getInputStream().readShort(), typeId)) == null)
                return;
            creature.level = packet.getInputStream().readShort();
            creature.hp = packet.getInputStream().readInt();
            creature.xp = packet.getInputStream().readInt();
            short itemId = packet.getInputStream().readShort();
            // The held item is always built with -1 as its first argument and the id from the
            // packet as its second.
            creature.heldItem = new GameWorld((short) -1, itemId);
            creature.spawnId = packet.getInputStream().readShort();
            creature.modeByte = packet.getInputStream().readByte();
            creature.loaded = true;
            // The rank byte is optional. A positive rank adds the separator and the number to the
            // name, for example the name, then Strings.separator, then "3", and the sprite is
            // updated to match.
            if (packet.getInputStream().available() > 0) {
                creature.rank = packet.getInputStream().readByte();
                if (creature.rank > 0) {
                    creature.displayName = new StringBuffer().append(creature.displayName).append(Strings.separator).append(creature.rank).toString();
                    creature.updateSprite();
                }
            }
            GameScene.addPlayer(creature);
            if (creature.pendingFx > 0) {
                GameScene.addEffectEx((short) 32, 0, creature.x, creature.y, creature.uid, creature.altitude, (byte) creature.fx, null);
            }
            // Only a creature that reports itself alive while its hp is zero or less is switched
            // to dead here. Its lastTickMs is set to 0.
            if ((!creature.isAlive()) || (creature.hp > 0))
                return;
            creature.dead = true;
            creature.lastTickMs = 0L;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a packet on vecObjFire, marked with flags 1, while the level is ready. While
     * connected, a queue over 20 first loses its entry at index 1 (index 0 is kept). For example,
     * 21 entries drop to 20, and the add brings the count back to 21.
     */
    public static void queuePacket(PacketBuffer packet) {
        try {
            if (!LevelScreen.ready)
                return;
            if ((GameClient.connected) && (GameScene.vecObjFire.size() > 20)) {
                GameScene.vecObjFire.removeAt(1);
            }
            packet.flags = 1;
            GameScene.vecObjFire.add(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches a team-1 creature. A creature in phase 4 with a negative spawnId is left untouched.
     * Other phase-4 creatures are ticked once first. A pending action is released before the
     * creature's spawned flag, owner and target are cleared.
     */
    public static void handleRemove(PacketBuffer packet) {
        try {
            short uid = packet.getInputStream().readShort();
            Creature creature;
            if (((creature = (Creature) Actor.find((int) uid, (byte) 1)) == null) || (creature.isRemoved()))
                return;
            if (creature.phase == 4) {
                if (creature.spawnId < 0)
                    return;
                creature.tick();
            }
            if (creature.pendingAction != null) {
                creature.release();
            }
            creature.spawned = false;
            creature.owner = null;
            ((Actor) creature).target = null;
        } catch (Exception e) {}
    }

    /**
     * Records a hit from a source to a target. The source's hitTarget is set only for source type
     * 0 when the source exists and is not removed. A target that exists, is not removed and still
     * has hp above zero then has its hp forced to 0 and its target set to the source, which may be
     * null.
     */
    public static void handleLink(PacketBuffer packet) {
        try {
            short sourceId = packet.getInputStream().readShort();
            byte sourceType = packet.getInputStream().readByte();
            short targetId = packet.getInputStream().readShort();
            byte targetType = packet.getInputStream().readByte();
            short flag = packet.getInputStream().readShort();
            Actor targetUnit = Actor.find((int) targetId, targetType);
            Actor sourceUnit = Actor.find((int) sourceId, sourceType);
            if ((sourceType == 0) && (sourceUnit != null) && (!sourceUnit.isRemoved()))
                sourceUnit.hitTarget = flag;
            if ((targetUnit == null) || (targetUnit.isRemoved()))
                return;
            if (targetUnit.hp <= 0)
                return;
            targetUnit.hp = 0;
            targetUnit.setTarget(sourceUnit);
            if (((targetUnit != GameScene.gameState) && ((targetUnit.altitude != 0) || (RandomUtil.randomBelow(3) != 0))) || (targetUnit.mood == 4))
                return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Java evaluates the arguments from left to right, so the id short is read before the team
     * byte. A missing or removed unit ends the method before xp and score are read. Otherwise xp
     * and score are overwritten and the unit is ticked once.
     */
    public static void handleUpdateStats(PacketBuffer packet) {
        try {
            Actor unit = Actor.find((int) packet.getInputStream().readShort(), packet.getInputStream().readByte());
            if ((unit == null) || (unit.isRemoved()))
                return;
            unit.xp = packet.getInputStream().readInt();
            unit.score = packet.getInputStream().readInt();
            unit.tick();
        } catch (Exception e) {}
    }
}
