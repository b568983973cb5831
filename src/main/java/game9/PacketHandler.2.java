/*
 * Decodes incoming server packets and applies them to actors, world flags, configuration tables,
 * item lists and cached resources. Each handler reads its fields from the packet's input stream in
 * a fixed wire order, so reads must stay in the sequence the sender writes them. Several blob
 * subtypes copy every remaining byte into an array, parse it through a new DataInputStream and
 * then store the same bytes with ResourceLoader.saveRecord under a record name. Every handler
 * catches its own exceptions and either prints or swallows them, so a truncated packet can leave
 * an update half applied.
 */
package game9;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class PacketHandler extends BaseHandler {
    private short[][] iconIds = {{180, 181, 182}, {183, 184, 185}, {186, 187, 188}, {189, 190, 191}, {192, 193, 194}};
    public Packet on = null;
    public static byte flag;
    /**
     * Running index given to each parsed unit as its sortIndex in readUnitList; it is reset to
     * zero at the start of every list, so indices restart at 0 for each packet.
     */
    private static short unitCounter;
    public static ImageLoader[] images;
    public static int packetCount;
    public static byte sceneState;

    /**
     * Reads a type byte and a short id, then treats all remaining bytes as image data. The image
     * is decoded for every type, but only type 7 stores it in ItemFactory.icons, keyed by the id's
     * decimal text, so id 42 is stored under "42".
     */
    public final void readEntityAction(Packet packet) {
        try {
            ImageLoader image;
            byte readByte = packet.getInputStream().readByte();
            short readShort = packet.getInputStream().readShort();
            // The buffer is sized from available(), so the image must be the tail of the packet;
            // the bytes are taken with a single read call.
            byte[] data = new byte[packet.getInputStream().available()];
            packet.getInputStream().read(data);
            // The raw bytes are logged before decoding, so data that later fails to decode is
            // still recorded with its id.
            if (ItemFactory.isLogging()) {
                DebugLog.entries.add(new DataPacket(readShort, data));
            }
            image = ImageLoader.fromBytes(data);
            if (readByte == 7) {
                ItemFactory.icons.put(new StringBuffer().append(readShort).toString(), new IconRef(image));
                return;
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The leading short and byte select the actor through Actor.find; if no actor matches, the
     * rest of the packet is ignored. Otherwise fields are read in wire order and applied, with a
     * kind-specific block in the middle and three optional trailing shorts.
     */
    public final void readEntityUpdate(Packet packet) {
        try {
            short readShort = packet.getInputStream().readShort();
            byte readByte = packet.getInputStream().readByte();
            Actor actor = Actor.find((int) readShort, readByte);
            if (actor != null) {
                // The kind byte is held and assigned only after the name is read, and readByte3 is
                // held until setBehavior near the end, where it may have been remapped.
                byte readByte2 = packet.getInputStream().readByte();
                actor.facing = packet.getInputStream().readByte();
                actor.state = packet.getInputStream().readByte();
                byte readByte3 = packet.getInputStream().readByte();
                actor.team = packet.getInputStream().readByte();
                actor.displayName = packet.getInputStream().readUTF();
                actor.kind = readByte2;
                actor.level = packet.getInputStream().readShort();
                actor.mp = packet.getInputStream().readInt();
                actor.hp = packet.getInputStream().readInt();
                actor.rank = packet.getInputStream().readShort();
                actor.exp = packet.getInputStream().readInt();
                actor.flags2 = packet.getInputStream().readByte();
                if (actor.kind == 1) {
                    actor.animState = 4;
                }
                // A non-positive hp starts death with no killer and sets dying; any other hp
                // resets lifeState to 0, so an actor that was dead leaves that state.
                if (actor.hp <= 0) {
                    actor.die((Actor) null);
                    actor.dying = true;
                } else {
                    actor.lifeState = 0;
                }
                // Kinds 2 and 3 carry a target and mode block. A behaviour value of 3 becomes -1
                // before setBehavior, and kind 3 overrides animState 4 with 2.
                if (actor.kind == 2 || actor.kind == 3) {
                    if (readByte3 == 3) {
                        readByte3 = -1;
                    }
                    actor.animState = 4;
                    if (actor.kind == 3) {
                        actor.animState = 2;
                    }
                    // Field order here is target id short, mode byte, x short, facing byte; this
                    // facing replaces the one read near the start of the packet.
                    actor.targetId = packet.getInputStream().readShort();
                    byte readByte4 = packet.getInputStream().readByte();
                    short readShort2 = packet.getInputStream().readShort();
                    byte readByte5 = packet.getInputStream().readByte();
                    actor.setAnimation(2, 2);
                    actor.facing = readByte5;
                    actor.targetX = readShort2;
                    actor.setMode(readByte4);
                    // In Config.mode 4 a new Inventory is attached at the actor's position, using
                    // dir2 as its direction byte.
                    if (Config.mode == 4) {
                        actor.boat = new Inventory(actor.id, actor.x, actor.y, 0, (byte) actor.dir2);
                        actor.animIndex = 4;
                    }
                } else {
                    // For other kinds, mode 4 attaches an Inventory with animation (4, 3) at speed
                    // 100; any other mode clears the boat and uses animation (7, 7) at speed 26.
                    if (Config.mode == 4) {
                        actor.boat = new Inventory(actor.id, actor.x, actor.y, 0, (byte) actor.dir2);
                        actor.setAnimation(4, 3);
                        actor.animSpeed = 100;
                        actor.animIndex = 4;
                    } else {
                        actor.boat = null;
                        actor.setAnimation(7, 7);
                        actor.animSpeed = 26;
                    }
                    // The action byte is followed by one byte that is read and discarded to keep
                    // the stream aligned.
                    actor.action = packet.getInputStream().readByte();
                    packet.getInputStream().readByte();
                    // When the second header byte is 2, two extra strings follow, title first and
                    // then subtitle.
                    if (readByte == 2) {
                        actor.title = packet.getInputStream().readUTF();
                        actor.subtitle = packet.getInputStream().readUTF();
                    }
                    // The extra byte is optional and is read only while bytes remain.
                    if (packet.getInputStream().available() > 0) {
                        actor.extra = packet.getInputStream().readByte();
                    }
                    // In Config.mode 3 the network layer is told about the actor's id before the
                    // spawn is prepared.
                    if (Config.mode == 3) {
                        Network.instance().onActorAdded(readShort);
                        actor.prepareSpawn();
                    }
                    // In gameMode 1 every player on team 1 or 2 is renumbered in list order within
                    // its team: teams [1, 2, 1] receive shapes 0, 0, 1. Players on any other team
                    // keep their shape.
                    if (World.gameMode == 1) {
                        byte teamTwoIndex = 0;
                        byte teamOneIndex = 0;
                        for (int i = 0; i < World.playerList.size(); i++) {
                            Actor member = (Actor) World.playerList.get(i);
                            if (member.team == 1) {
                                member.shape = teamOneIndex;
                                teamOneIndex++;
                            } else if (member.team == 2) {
                                member.shape = teamTwoIndex;
                                teamTwoIndex++;
                            }
                        }
                        // While World.hasPending is set, the first actor updated with no spectator
                        // present becomes the spectator.
                        if (World.hasPending && World.spectator == null) {
                            World.spectator = actor;
                        }
                    }
                }
                // Visibility, behaviour and the name label are applied after either branch, so
                // they use the branch-specific fields.
                actor.visible = true;
                actor.setBehavior(readByte3);
                actor.updateNameLabel();
                // Trailing fields may be absent; missing ones default to -1
                short targetValue;
                // Each trailing short is read in its own try so the setter still runs. Once the
                // stream is exhausted every later read fails too, so a packet that carries only
                // the target gives owner -1 and leader -1.
                try {
                    targetValue = packet.getInputStream().readShort();
                } catch (Exception e) {
                    targetValue = -1;
                }
                actor.setTarget(targetValue);
                short ownerValue;
                try {
                    ownerValue = packet.getInputStream().readShort();
                } catch (Exception e2) {
                    ownerValue = -1;
                }
                actor.setOwner(ownerValue);
                short leaderValue;
                try {
                    leaderValue = packet.getInputStream().readShort();
                } catch (Exception e3) {
                    leaderValue = -1;
                }
                actor.setLeader(leaderValue);
            }
        } catch (Exception e4) {
            e4.printStackTrace();
        }
    }

    /**
     * Reads an actor id and returns at once when no reason byte follows. The local player's own id
     * is ignored, and a type-0 actor is handled only once: it is flagged removed first, so
     * repeated packets for it do nothing.
     */
    public static void handleEntityAction(Packet packet) {
        try {
            short readShort = packet.getInputStream().readShort();
            if (packet.getInputStream().available() == 0) {
                return;
            }
            byte readByte = packet.getInputStream().readByte();
            if (readShort != ((Actor) World.game).id) {
                Actor actor = Actor.find((int) readShort, (byte) 0);
                if (actor != null && !actor.removed) {
                    actor.removed = true;
                    // In low-detail mode the actor is removed from the world at once, skipping
                    // every exit effect below.
                    if (GameState3.lowDetail) {
                        World.removeActorById(readShort, (byte) 0);
                        return;
                    }
                    switch (readByte) {
                        // Reason 1 sets a delay of 8 and plays effect 31 only when
                        // World.hasOverlay is set.
                        case 1:
                            actor.delay = 8;
                            if (World.hasOverlay) {
                                World.spawnEffect((short) 31, 0, actor.x, actor.y, (byte) actor.dir2, null);
                                return;
                            }
                            return;
                        // Reason 2 checks the map edges with a 100-unit margin. With mapWidth
                        // 1000, x 50 sets targetHp 0 and x 950 sets targetHp 1000, each with delay
                        // 10; x 500 plays effect 80 half the actor's height above its y.
                        case 2:
                            if (actor.x < 100) {
                                actor.delay = 10;
                                actor.targetHp = 0;
                                return;
                            } else if (actor.x > GameState3.mapData.mapWidth - 100) {
                                actor.delay = 10;
                                actor.targetHp = GameState3.mapData.mapWidth;
                                return;
                            } else {
                                World.spawnEffect((short) 80, 0, actor.x, actor.y - (actor.height / 2), (byte) actor.dir2, null);
                                return;
                            }
                        // Reason 3 for kinds other than 2 and 3 looks for the actor's boat by id,
                        // then for the boatTable row whose column 0 equals the current tile. A
                        // match sets delay 80 and calls setSpeed with column 2 minus 1, the boat's
                        // x and column 4; no boat or no row falls through to effect 80.
                        case 3:
                            if (actor.kind != 2 && actor.kind != 3) {
                                for (int i = 0; i < World.boatList.size(); i++) {
                                    Inventory inventory = (Inventory) World.boatList.get(i);
                                    if (inventory.id == actor.id) {
                                        // Find the boat entry for the current tile
                                        for (int i2 = 0; i2 < Config.boatTable.length; i2++) {
                                            if (Config.boatTable[i2][0] == GameState3.mapData.currentTile) {
                                                actor.delay = 80;
                                                actor.setSpeed((byte) (Config.boatTable[i2][2] - 1), inventory.x, Config.boatTable[i2][4]);
                                                return;
                                            }
                                        }
                                        // The search stops at the first boat with the actor's id
                                        // even when no table row matched, and control then reaches
                                        // the effect below.
                                        break;
                                    }
                                }
                                World.spawnEffect((short) 80, 0, actor.x, actor.y - (actor.height / 2), (byte) actor.dir2, null);
                                return;
                            }
                            // Kinds 2 and 3 only receive a delay of 80 for reason 3.
                            actor.delay = 80;
                            return;
                        // Any other reason plays effect 80 above the actor.
                        default:
                            World.spawnEffect((short) 80, 0, actor.x, actor.y - (actor.height / 2), (byte) actor.dir2, null);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first byte picks a subtype. Blob subtypes 2, 6, 7, 9, 12 and 15 consume the rest of the
     * packet, parse it with the second argument true, and save it only if parsing did not throw.
     * Unknown subtypes are ignored, and the outer catch hides any read failure.
     */
    public final void readDataBlock(Packet packet) {
        try {
            byte readByte = packet.getInputStream().readByte();
            switch (readByte) {
                case 2:
                    try {
                        byte[] data = new byte[packet.getInputStream().available()];
                        packet.getInputStream().read(data);
                        Item2.loadInfos(new DataInputStream(new ByteArrayInputStream(data)), true);
                        ResourceLoader.saveRecord(data, "dataAttri");
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                case 3:
                    readUnitList(packet);
                    return;
                case 4:
                    // The count is a signed byte, so lists hold at most 127 entries. A negative
                    // count makes the array allocation throw, and the outer catch swallows it.
                    Config.attrBytes = new byte[packet.getInputStream().readByte()];
                    for (int i = 0; i < Config.attrBytes.length; i++) {
                        Config.attrBytes[i] = packet.getInputStream().readByte();
                    }
                    return;
                case 5:
                    loadCharPartData(packet);
                    return;
                case 6:
                    try {
                        byte[] data = new byte[packet.getInputStream().available()];
                        packet.getInputStream().read(data);
                        Config.loadNameMap(new DataInputStream(new ByteArrayInputStream(data)), true);
                        ResourceLoader.saveRecord(data, "dataNameMap");
                        break;
                    } catch (Exception e) {
                        return;
                    }
                case 7:
                    try {
                        byte[] data = new byte[packet.getInputStream().available()];
                        packet.getInputStream().read(data);
                        Quest.loadNames(new DataInputStream(new ByteArrayInputStream(data)), true);
                        ResourceLoader.saveRecord(data, "dataNamePotionquest");
                        break;
                    } catch (Exception e) {
                        return;
                    }
                case 8:
                    // Three shorts in order: unit cost, maximum cost and cost factor.
                    InventoryTab.unitCost = packet.getInputStream().readShort();
                    InventoryTab.maxCost = packet.getInputStream().readShort();
                    InventoryTab.costFactor = packet.getInputStream().readShort();
                    return;
                case 9:
                    try {
                        byte[] data = new byte[packet.getInputStream().available()];
                        packet.getInputStream().read(data);
                        Config.loadItemMap(new DataInputStream(new ByteArrayInputStream(data)), true);
                        ResourceLoader.saveRecord(data, "dataItemMap");
                        break;
                    } catch (Exception e) {
                        return;
                    }
                case 10:
                    Config.itemIds = new short[packet.getInputStream().readByte()];
                    for (int i2 = 0; i2 < Config.itemIds.length; i2++) {
                        Config.itemIds[i2] = packet.getInputStream().readShort();
                    }
                    return;
                case 11:
                    // Each shop record is byte, UTF, byte, byte, int, short, byte, read in
                    // argument order because Java evaluates arguments left to right. Records with
                    // the same itemId replace one another in nameCache. shopLoaded is set only
                    // after the last record has been read.
                    byte readByte2 = packet.getInputStream().readByte();
                    for (int i3 = 0; i3 < readByte2; i3++) {
                        Item2 shopItem = new ShopItem(packet.getInputStream().readByte(), packet.getInputStream().readUTF(), packet.getInputStream().readByte(), packet.getInputStream().readByte(), packet.getInputStream().readInt(), packet.getInputStream().readShort(), packet.getInputStream().readByte());
                        Item2.nameCache.put(new StringBuffer().append(shopItem.itemId).toString(), shopItem);
                    }
                    Network.shopLoaded = true;
                    return;
                case 12:
                    try {
                        byte[] data = new byte[packet.getInputStream().available()];
                        packet.getInputStream().read(data);
                        UpgradeDataLoader.load(new DataInputStream(new ByteArrayInputStream(data)), true);
                        ResourceLoader.saveRecord(data, "dataUpgradeSave");
                        break;
                    } catch (Exception e) {
                        return;
                    }
                case 13:
                    // Each table row holds exactly six shorts; handleEntityAction uses columns 0,
                    // 2 and 4.
                    Config.boatTable = new short[packet.getInputStream().readByte()][];
                    for (int i4 = 0; i4 < Config.boatTable.length; i4++) {
                        Config.boatTable[i4] = new short[6];
                        for (int i5 = 0; i5 < Config.boatTable[i4].length; i5++) {
                            Config.boatTable[i4][i5] = packet.getInputStream().readShort();
                        }
                    }
                    return;
                case 15:
                    try {
                        byte[] data = new byte[packet.getInputStream().available()];
                        packet.getInputStream().read(data);
                        ChatLog.load(new DataInputStream(new ByteArrayInputStream(data)), true);
                        ResourceLoader.saveRecord(data, "dataMon");
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                case 17:
                    // The offset is the server's long minus the local serverTime, so 10500 against
                    // 10000 gives 500.
                    GameState3.timeOffset = packet.getInputStream().readLong() - GameState3.serverTime;
                    return;
                case 18:
                    // Subtype 18 loads potions with category 8, saved as the clan record; subtype
                    // 25 uses category 4.
                    loadPotionData(packet, (byte) 8);
                    return;
                case 19:
                    // Two independent length-prefixed short arrays follow, x first and then y.
                    Session.x = new short[packet.getInputStream().readByte()];
                    for (int i6 = 0; i6 < Session.x.length; i6++) {
                        Session.x[i6] = packet.getInputStream().readShort();
                    }
                    Session.y = new short[packet.getInputStream().readByte()];
                    for (int i7 = 0; i7 < Session.y.length; i7++) {
                        Session.y[i7] = packet.getInputStream().readShort();
                    }
                    return;
                case 21:
                    byte readByte3 = packet.getInputStream().readByte();
                    // Zero clears the weather to type 0, and any other value sets type 12; both
                    // paths reset and then refresh the images.
                    if (readByte3 == 0) {
                        World.weatherType = 0;
                        Images.resetWeather();
                    } else {
                        World.weatherType = 12;
                        Images.resetWeather();
                    }
                    Images.refresh();
                    return;
                case 22:
                    byte readByte4 = packet.getInputStream().readByte();
                    // Value 1 shows the map, 0 clears the overlay and 2 shows the HUD; other
                    // values change nothing, and none of these undoes another.
                    if (readByte4 == 1) {
                        World.showMap = true;
                        return;
                    } else if (readByte4 == 0) {
                        World.hasOverlay = false;
                        return;
                    } else if (readByte4 == 2) {
                        World.showHud = true;
                        return;
                    } else {
                        return;
                    }
                case 23:
                    // Subtype 23 shares the parser used by subtype 5.
                    loadCharPartData(packet);
                    return;
                case 25:
                    loadPotionData(packet, (byte) 4);
                    return;
                case 26:
                    // namesLoaded is set before reading, so it stays true even if reading fails.
                    // Strings are keyed by their index as text: "0", "1", and so on.
                    Network.namesLoaded = true;
                    byte readByte5 = packet.getInputStream().readByte();
                    for (int i8 = 0; i8 < readByte5; i8++) {
                        Item2.wobbleCache.put(new StringBuffer().append(i8).toString(), packet.getInputStream().readUTF());
                    }
                    return;
                case 27:
                    byte readByte6 = packet.getInputStream().readByte();
                    // Only value 1 turns names on; every other value turns them off.
                    if (readByte6 == 1) {
                        World.showNames = true;
                        return;
                    } else {
                        World.showNames = false;
                        return;
                    }
                case 28:
                // Subtypes 28 and 29 are handled identically.
                case 29:
                    loadPotionDefaultData(packet, (byte) 4);
                    return;
                case 30:
                    // The whole string table is replaced, with its length taken from a leading
                    // byte.
                    Strings.lines = new String[packet.getInputStream().readByte()];
                    for (int i9 = 0; i9 < Strings.lines.length; i9++) {
                        Strings.lines[i9] = packet.getInputStream().readUTF();
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Parses the rest of the packet with version argument 1 and then saves it as "dataCharPart"; a
     * parse failure skips the save and is swallowed.
     */
    private static void loadCharPartData(Packet packet) {
        try {
            byte[] data = new byte[packet.getInputStream().available()];
            packet.getInputStream().read(data);
            CharPart.readVersion(new DataInputStream(new ByteArrayInputStream(data)), 1);
            ResourceLoader.saveRecord(data, "dataCharPart");
        } catch (Exception e) {
        }
    }

    /**
     * b is passed as the potion category and also picks the record name: 4 saves "dataPotion", 8
     * saves "dataPotionClan", and any other value parses without saving.
     */
    private static void loadPotionData(Packet packet, byte b) {
        try {
            byte[] data = new byte[packet.getInputStream().available()];
            packet.getInputStream().read(data);
            Item3.loadPotions(new DataInputStream(new ByteArrayInputStream(data)), true, b);
            if (b == 4) {
                ResourceLoader.saveRecord(data, "dataPotion");
            }
            if (b == 8) {
                ResourceLoader.saveRecord(data, "dataPotionClan");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Parses with category 4 and saves as "dataPotion" whatever value b holds.
     */
    private static void loadPotionDefaultData(Packet packet, byte b) {
        try {
            byte[] data = new byte[packet.getInputStream().available()];
            packet.getInputStream().read(data);
            Item3.loadPotions(new DataInputStream(new ByteArrayInputStream(data)), true, (byte) 4);
            ResourceLoader.saveRecord(data, "dataPotion");
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds GameState.items from a count byte followed by unit records. Null units are skipped
     * without advancing the counter, so sortIndex values stay contiguous. The list is then sorted,
     * the network list is refreshed, needsRefresh is recomputed and the state is reloaded.
     */
    private void readUnitList(Packet packet) {
        try {
            unitCounter = 0;
            GameState.items.clear();
            byte readByte = packet.getInputStream().readByte();
            for (int i = 0; i < readByte; i++) {
                // readUnit returns null only when its constructor reads fail; a later failure
                // returns the partly filled item, which is still added.
                Item2 unit = readUnit(packet);
                if (unit != null) {
                    unit.sortIndex = unitCounter;
                    GameState.items.add(unit);
                    unitCounter = (short) (unitCounter + 1);
                }
            }
            // The sort result replaces the list reference instead of sorting it in place.
            GameState.items = Item2.sort(GameState.items);
            Network.instance().refreshList((byte) 0, (byte) 0, null);
            GameState.needsRefresh = false;
            int i2 = 0;
            while (true) {
                if (i2 >= GameState.items.size()) {
                    break;
                }
                // The cast depends on every entry coming from readUnit, which builds only
                // EquipItem objects.
                EquipItem equipItem = (EquipItem) GameState.items.get(i2);
                // An unslotted item triggers a refresh when its kind2 is neither 3 nor 6, or when
                // Clock.time is below GameState.minLevel. An unslotted kind2 3 item at a time at
                // or above minLevel does not.
                if (equipItem.slotIdx == -1 && (equipItem.kind2 != 3 && equipItem.kind2 != 6 || Clock.time < GameState.minLevel)) {
                    GameState.needsRefresh = true;
                    break;
                }
                i2++;
            }
            GameState.reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wire order: nine constructor fields, ten detail fields, a count-prefixed list of (byte,
     * short) attributes, bonus, then rarity and quality. Each argument list is read left to right.
     */
    private static EquipItem readUnit(Packet packet) {
        EquipItem equipItem = null;
        try {
            EquipItem equipItem2 = new EquipItem(packet.getInputStream().readShort(), packet.getInputStream().readShort(), packet.getInputStream().readShort(), packet.getInputStream().readByte(), packet.getInputStream().readByte(), packet.getInputStream().readUTF(), packet.getInputStream().readShort(), packet.getInputStream().readShort(), (short) 0);
            equipItem = equipItem2;
            equipItem.setDetails(packet.getInputStream().readByte(), packet.getInputStream().readShort(), packet.getInputStream().readInt(), packet.getInputStream().readShort(), packet.getInputStream().readInt(), packet.getInputStream().readByte(), packet.getInputStream().readUTF(), packet.getInputStream().readByte(), packet.getInputStream().readShort(), packet.getInputStream().readByte());
            // The attribute list is cleared so that only this packet's entries remain.
            equipItem.attrList.clear();
            byte readByte = packet.getInputStream().readByte();
            for (int i = 0; i < readByte; i++) {
                UnitEffect effect = new UnitEffect(packet.getInputStream().readByte(), packet.getInputStream().readShort());
                equipItem.attrList.add(effect);
            }
            equipItem.bonus = packet.getInputStream().readByte();
            // A positive bonus is followed by two shorts that are read and discarded to keep the
            // stream aligned.
            if (equipItem.bonus > 0) {
                packet.getInputStream().readShort();
                packet.getInputStream().readShort();
            }
            equipItem.rarity = packet.getInputStream().readByte();
            equipItem.quality = packet.getInputStream().readByte();
            return equipItem;
        } catch (Exception e) {
            e.printStackTrace();
            return equipItem;
        }
    }

    /**
     * Acts only while GameFlags.paused is set. A type-1 actor with the same id is flagged removed
     * before its replacement is created from the id, two further shorts and the second header
     * short. A null result drops the rest of the packet.
     */
    public static void readSpawnEntity(Packet packet) {
        try {
            if (!GameFlags.paused) {
                return;
            }
            short readShort = packet.getInputStream().readShort();
            short readShort2 = packet.getInputStream().readShort();
            Actor existing = Actor.find((int) readShort, (byte) 1);
            if (existing != null) {
                existing.removed = true;
            }
            Actor create = Catalog.create(readShort, packet.getInputStream().readShort(), packet.getInputStream().readShort(), readShort2);
            if (create == null) {
                return;
            }
            create.level = packet.getInputStream().readShort();
            create.hp = packet.getInputStream().readInt();
            create.mp = packet.getInputStream().readInt();
            short readShort3 = packet.getInputStream().readShort();
            // The held item is built with -1 as its first value and the short just read.
            create.heldItem = new ItemInstance((short) -1, readShort3);
            create.count = packet.getInputStream().readShort();
            create.counter = packet.getInputStream().readByte();
            create.visible = true;
            // The rank byte is optional; a positive rank is appended to the name after
            // Strings.separator, so rank 3 gives name, separator, "3".
            if (packet.getInputStream().available() > 0) {
                create.rank = packet.getInputStream().readByte();
                if (create.rank > 0) {
                    create.displayName = new StringBuffer(String.valueOf(create.displayName)).append(Strings.separator).append(create.rank).toString();
                    create.updateNameLabel();
                }
            }
            // The actor is added to the world before the attached effect and the death check, so
            // both act on an actor already listed.
            World.addActor(create);
            if (create.effectCount > 0) {
                // Effect 32 is attached to the actor's id, so it follows the new actor.
                World.spawnAttachedEffect((short) 32, 0, create.x, create.y, create.id, create.faction, (byte) create.dir, null);
            }
            // An actor that reports itself alive but arrives with hp at or below zero is marked
            // dying with its timer reset to 0.
            if (create.isAlive() && create.hp <= 0) {
                create.dying = true;
                create.timer = 0L;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the packet itself in World.fireList with flags set to 1, leaving its stream unread
     * for later processing. In low-detail mode, once the queue holds more than 20 entries, the
     * entry at index 1 is dropped so that index 0 is kept.
     */
    public static void readEntityFlag(Packet packet) {
        try {
            if (!GameFlags.paused) {
                return;
            }
            if (GameState3.lowDetail && World.fireList.size() > 20) {
                World.fireList.remove(1);
            }
            packet.flags = 1;
            World.fireList.add(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a type-1 actor and casts it to Catalog. An actor of any other class throws, and the
     * silent catch hides it. An actor in lifeState 4 with a negative count is left untouched.
     * Otherwise its state is updated, its task is cancelled, and its movement, destination and
     * attacker are cleared.
     */
    public static void removeEntity(Packet packet) {
        try {
            short readShort = packet.getInputStream().readShort();
            Catalog entity = (Catalog) Actor.find((int) readShort, (byte) 1);
            if (entity != null && !entity.isRemoved()) {
                if (entity.lifeState == 4) {
                    if (entity.count < 0) {
                        return;
                    }
                    entity.updateState();
                }
                if (entity.task != null) {
                    entity.cancelTask();
                }
                entity.moving = false;
                entity.destination = null;
                ((Actor) entity).attacker = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads killer id and type, victim id and type, and a score. The score goes to the killer only
     * when the killer's type is 0. A live victim has its hp forced to 0 and dies with the killer,
     * which may be null; a victim already at hp 0 or below is left as it is.
     */
    public static void updateEntityLink(Packet packet) {
        try {
            short readShort = packet.getInputStream().readShort();
            byte readByte = packet.getInputStream().readByte();
            short readShort2 = packet.getInputStream().readShort();
            byte readByte2 = packet.getInputStream().readByte();
            short readShort3 = packet.getInputStream().readShort();
            Actor victim = Actor.find((int) readShort2, readByte2);
            Actor killer = Actor.find((int) readShort, readByte);
            if (readByte == 0 && killer != null && !killer.isRemoved()) {
                killer.score = readShort3;
            }
            if (victim != null && !victim.isRemoved()) {
                if (victim.hp <= 0) {
                    return;
                }
                victim.hp = 0;
                victim.die(killer);
                if ((victim != World.game && (victim.faction != 0 || MathUtil.randomBelow(3) != 0)) || victim.action == 4) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The id short and type byte are read as call arguments, left to right. mp and maxMp are read
     * only when a live actor is found, and updateState then runs with the new values.
     */
    public static void updateEntityStats(Packet packet) {
        try {
            Actor actor = Actor.find((int) packet.getInputStream().readShort(), packet.getInputStream().readByte());
            if (actor != null && !actor.isRemoved()) {
                actor.mp = packet.getInputStream().readInt();
                actor.maxMp = packet.getInputStream().readInt();
                actor.updateState();
            }
        } catch (Exception e) {
        }
    }
}
