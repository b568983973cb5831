/*
 * Decodes server packets read through Packet.input() and applies them to client state: actors
 * found with Actor2.find, static tables in Config and other classes, the player's item list, and
 * data blobs stored with Account.save. Each handler reads its fields in a fixed order, so every
 * read must match the sender's layout; one skipped or extra read shifts every later field. Most
 * handlers catch all exceptions, so a short packet keeps the fields already applied and drops the
 * rest. handleDataPacket2 dispatches on a leading type byte. Its blob cases read all remaining
 * bytes, parse them from a new stream, then save the same bytes under a fixed key.
 */
package game10;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * The binary, update, data and unit-list handlers are instance methods and need an instance. The
 * others are static and can be called through the class.
 */
public final class PacketHandler extends Assets {
    private short[][] frameIds = { { 180, 181, 182 }, { 183, 184, 185 }, { 186, 187, 188 }, { 189, 190, 191 }, {
            192, 193, 194 } };

    public Packet reader = null;

    /**
     * Packet layout is a type byte, a short id, then the payload, which is all remaining bytes. An
     * image is decoded for every type, but only type 7 is stored in Display.imageTable.
     */
    public final void handleBinaryMessage(Packet packet) {
        try {
            byte type = packet.input().readByte();
            short id = packet.input().readShort();
            // The payload size is whatever is left after the 3 header bytes (1 type byte plus 2
            // for the short id), so the payload must be the last thing in the packet.
            byte[] data = new byte[packet.input().available()];
            packet.input().read(data);
            // The raw payload is queued before decoding, so it is still queued when Image.create
            // throws.
            if (Display.isCaching()) {
                Connection.dataQueue.add(new DataPacket(id, data));
            }
            Image img = Image.create(data);
            switch (type) {
                case 7: {
                    // The key is the decimal text of the id, so id 42 is stored under "42".
                    Display.imageTable.put(id + "", new LoadResult(img));
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads a short id and a byte type and looks up the actor. When no actor matches, nothing more
     * is read and the packet is ignored. The field order below is the wire layout. Kinds 2 and 3
     * carry a different tail from other kinds.
     */
    public final void handleObjectUpdate(Packet reader) {
        try {
            short id = reader.input().readShort();
            byte type = reader.input().readByte();
            Actor2 my = Actor2.find(id, type);
            if (my != null) {
                // The stream sends kind before facing. It is held in rGroup and assigned to kind a
                // few lines below.
                byte rGroup = reader.input().readByte();
                my.facing = reader.input().readByte();
                my.rank = reader.input().readByte();
                // playType is held until setPlayType near the end, because kinds 2 and 3 may first
                // rewrite it to -1.
                byte playType = reader.input().readByte();
                my.team = reader.input().readByte();
                my.name = reader.input().readUTF();
                my.kind = rGroup;
                my.level = reader.input().readShort();
                my.maxHp = reader.input().readInt();
                my.hp = reader.input().readInt();
                my.grade = reader.input().readShort();
                my.exp = reader.input().readInt();
                my.status = reader.input().readByte();
                if (my.kind == 1) {
                    my.bodySize = 4;
                }
                // A non-positive hp runs onKilled with no attacker and then sets the dead flag. A
                // living actor has its action reset to 0 instead.
                if (my.hp <= 0) {
                    my.onKilled((Actor2) null);
                    my.dead = true;
                }
                else {
                    my.action = 0;
                }
                // Kinds 2 and 3 carry templateId, phase, appearance and a second facing. bodySize
                // becomes 4 for kind 2 and 2 for kind 3, which overrides the kind-1 rule above.
                if ((my.kind == 2) || (my.kind == 3)) {
                    if (playType == 3) {
                        playType = -1;
                    }
                    my.bodySize = 4;
                    if (my.kind == 3) {
                    	my.bodySize = 2;
                    }
                    my.templateId  = reader.input().readShort();
                    final byte phase = reader.input().readByte();
                    final short appearanceId = reader.input().readShort();
                    // This facing byte replaces the one read earlier in the packet. It is applied
                    // after setAnimation.
                    final byte facing = reader.input().readByte();
                    my.setAnimation(2, 2);
                    my.facing = facing;
                    my.appearance = appearanceId;
                    my.setPhase(phase);
                    // In game mode 4 the actor's current position and direction become its spawn
                    // point, and it switches to move mode 4.
                    if (Config.gameMode == 4) {
                        my.spawnPoint = new Spawn(my.id, my.x, my.y, 0, (byte) my.direction);
                        my.moveMode = 4;
                    }
                }
                else {
                    // Other kinds pick an animation and frame delay by game mode, and read
                    // classType, one byte that is not used, and for type 2 a clan name and title.
                    if (Config.gameMode == 4) {
                        my.spawnPoint = new Spawn(my.id, my.x, my.y, 0, (byte) my.direction);
                        my.setAnimation(4, 3);
                        my.frameDelay = 100;
                        my.moveMode = 4;
                    }
                    else {
                        my.spawnPoint = null;
                        my.setAnimation(7, 7);
                        my.frameDelay = 26;
                    }
                    my.classType = reader.input().readByte();
                    // This byte is consumed only to keep the following reads aligned.
                    reader.input().readByte();
                    if (type == 2) {
                        my.clanName = reader.input().readUTF();
                        my.title = reader.input().readUTF();
                    }
                    // extraInfo is optional and is read only when bytes remain. When absent, the
                    // field keeps its previous value.
                    if (reader.input().available() > 0) {
                        my.extraInfo = reader.input().readByte();
                    }
                    // In game mode 3 the actor is registered with Network.watchActor and notified
                    // through onTracked.
                    if (Config.gameMode == 3) {
                        Network.getInstance().watchActor(id);
                        my.onTracked();
                    }
                    // Renumbers teamIndex for every listed actor, counting team 1 and team 2
                    // separately. For actors with teams [1,2,1,0,2] the indexes become 0,0,1,
                    // unchanged, 1.
                    if (GameScreen.battleMode == 1) {
                        byte team1Index = 0;
                        byte team2Index = 0;
                        for (int i = 0; i < GameScreen.actors.size(); ++i) {
                            Actor2 other = (Actor2)GameScreen.actors.get(i);
                            if (other.team == 1) {
                                other.teamIndex = team1Index;
                                ++team1Index;
                            }
                            else if (other.team == 2) {
                                other.teamIndex = team2Index;
                                ++team2Index;
                            }
                        }
                        // With auto-target on and no focus yet, this actor becomes the focus. This
                        // only happens for kinds other than 2 and 3 in battle mode 1.
                        if (GameScreen.autoTarget) {
                            if (GameScreen.focusTarget == null) {
                                GameScreen.focusTarget = my;
                            }
                        }
                    }
                }
                // initialized is set only after every required field is read, so an exception
                // earlier leaves it false.
                my.initialized = true;
                my.setPlayType(playType);
                my.updateNameLabel();
                // Trailing fields are optional; a missing one stays -1
                short buffId = -1;
                // Each optional read has its own try. Once the stream ends, every later read fails
                // too. A packet that ends right after buffId therefore gives -1 for both debuff
                // and effect, and all three setters still run.
                try {
                    buffId = reader.input().readShort();
                }
                catch (Exception ex) {
                }
                my.setBuff(buffId);
                short debuffId = -1;
                try {
                    debuffId = reader.input().readShort();
                }
                catch (Exception ex) {
                }
                my.setDebuff(debuffId);
                short miscFx = -1;
                try {
                    miscFx = reader.input().readShort();
                }
                catch (Exception ex) {
                }
                my.setEffect(miscFx);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles an actor of type 0 leaving. An id with nothing after it is ignored. The local player
     * is never handled here. The reason byte chooses how the exit is shown.
     */
    public static void handleObjectAction(Packet packet) {
        try {
            final short actorId = packet.input().readShort();
            if (packet.input().available() == 0) {
                return;
            }
            final byte reason = packet.input().readByte();
            if (actorId == ((Actor2) GameScreen.player).id) {
                return;
            }
            final Actor2 my = Actor2.find(actorId, (byte)0);
            if (my == null || my.removed) {
                return;
            }
            // removed is set before any branch, so a repeated packet for the same actor stops at
            // the check above.
            my.removed = true;
            // In low-detail mode the actor is removed at once, with no exit action or effect.
            if (GameState2.lowDetail) {
                GameScreen.removeActor(actorId, (byte)0);
                return;
            }
            switch (reason) {
                case 1: {
                    // Reason 1 sets pending action 8 and spawns effect 31 only when effects are
                    // enabled.
                    my.pendingAction = 8;
                    if (GameScreen.effectsEnabled) {
                        GameScreen.spawnEffect((short)31, 0, my.x, my.y, (byte)my.direction, null);
                        break;
                    }
                    break;
                }
                case 2: {
                    // Reason 2: an actor within 100 units of the left or right map edge gets
                    // pending action 10 toward that edge. With map width 1000 and x 950, targetX
                    // becomes 1000. Otherwise effect 80 spawns at mid-height.
                    if (my.x < 100) {
                        my.pendingAction = 10;
                        my.targetX = 0;
                        break;
                    }
                    if (my.x > GameState2.currentMap.width - 100) {
                        my.pendingAction = 10;
                        my.targetX = GameState2.currentMap.width;
                        break;
                    }
                    GameScreen.spawnEffect((short)80, 0, my.x, my.y - my.height / 2, (byte)my.direction, null);
                    break;
                }
                case 3: {
                    // Reason 3: kinds 2 and 3 get pending action 80 with no effect. Other actors
                    // look for a spawn with the same id.
                    if (my.kind == 2 || my.kind == 3) {
                        my.pendingAction = 80;
                        break;
                    }
                    for (int i2 = 0; i2 < GameScreen.spawns.size(); ++i2) {
                        final Actor2 spawn = (Spawn)GameScreen.spawns.get(i2);
                        if (spawn.id == my.id) {
                            // Uses the first gate row whose column 0 equals the current map id. It
                            // passes column 2 minus 1 and column 4 to moveTo, then returns without
                            // an effect. If no row matches, the break leaves the spawn loop and
                            // effect 80 spawns.
                            for (int i3 = 0; i3 < Config.gateTable.length; ++i3) {
                                if (Config.gateTable[i3][0] == GameState2.currentMap.id) {
                                    my.pendingAction = 80;
                                    my.moveTo((byte)(Config.gateTable[i3][2] - 1), spawn.x, Config.gateTable[i3][4]);
                                    return;
                                }
                            }
                            break;
                        }
                    }
                    GameScreen.spawnEffect((short)80, 0, my.x, my.y - my.height / 2, (byte)my.direction, null);
                    break;
                }
                default: {
                    GameScreen.spawnEffect((short)80, 0, my.x, my.y - my.height / 2, (byte)my.direction, null);
                    break;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads one type byte and dispatches on it. Unknown types are ignored. Any exception that
     * escapes a case is swallowed without a trace. Count-prefixed tables use a signed byte count,
     * so counts range from 0 to 127.
     */
    public final void handleDataPacket2(final Packet reader) {
        try {
            final byte type = reader.input().readByte();
            switch (type) {
            	case 2: {
                    try {
                    	final byte[] data = new byte[reader.input().available()];
                        reader.input().read(data);
                        // Saving happens only after parsing succeeds, because both calls are in
                        // the same try.
                        Item.loadDefinitions(new DataInputStream(new ByteArrayInputStream(data)), true);
                        Account.save(data, "dataAttri");
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
            	}
                case 3: {
                    this.loadPlayerUnits(reader);
                    break;
                }
                case 6: {
                    try {
                        final byte[] data = new byte[reader.input().available()];
                        reader.input().read(data);
                        Config.loadNameMap(new DataInputStream(new ByteArrayInputStream(data)), true);
                        Account.save(data, "dataNameMap");
                    }
                    catch (Exception ex) {
                    }
                    break;
                }
                case 5:
                // Types 5 and 23 share the same character-data loader and save key.
                case 23: {
                    loadCharData(reader);
                    break;
                }
                case 12: {
                    try {
                        final byte[] data = new byte[reader.input().available()];
                        reader.input().read(data);
                        UpgradeData.load(new DataInputStream(new ByteArrayInputStream(data)), true);
                        Account.save(data, "dataUpgradeSave");
                    }
                    catch (Exception ex) {
                    }
                    break;
                }
                case 8: {
                    InventoryTab.sellPrice = reader.input().readShort();
                    InventoryTab.maxPrice = reader.input().readShort();
                    InventoryTab.priceStep = reader.input().readShort();
                    break;
                }
                case 7: {
                    try {
                        final byte[] data = new byte[reader.input().available()];
                        reader.input().read(data);
                        Quest.load(new DataInputStream(new ByteArrayInputStream(data)), true);
                        Account.save(data, "dataNamePotionquest");
                    }
                    catch (Exception ex) {
                    }
                    break;
                }
                case 9: {
                    try {
                        final byte[] data = new byte[reader.input().available()];
                        reader.input().read(data);
                        Config.loadItemMap(new DataInputStream(new ByteArrayInputStream(data)), true);
                        Account.save(data, "dataItemMap");
                    }
                    catch (Exception ex) {
                    }
                    break;
                }
                case 4: {
                    // Replaces the table with a new one sized by the count byte, then reads one
                    // byte per entry.
                    Config.byteTable = new byte[(int)reader.input().readByte()];
                    for (int l = 0; l < Config.byteTable.length; ++l) {
                        Config.byteTable[l] = reader.input().readByte();
                    }
                    break;
                }
                case 10: {
                    Config.shortTable = new short[(int)reader.input().readByte()];
                    for (int j = 0; j < Config.shortTable.length; ++j) {
                        Config.shortTable[j] = reader.input().readShort();
                    }
                    break;
                }
                case 13: {
                    // Each row is 6 shorts, so a count of 3 reads 36 bytes. handleObjectAction
                    // reads columns 0, 2 and 4 of these rows.
                    Config.gateTable = new short[(int)reader.input().readByte()][];
                    for (int i = 0; i < Config.gateTable.length; ++i) {
                        Config.gateTable[i] = new short[6];
                        for (int j = 0; j < Config.gateTable[i].length; ++j) {
                            Config.gateTable[i][j] = reader.input().readShort();
                        }
                    }
                    break;
                }
                case 11: {
                    final int count = (int)reader.input().readByte();
                    for (int i = 0; i < count; ++i) {
                        // Java evaluates arguments left to right, which gives the stream order
                        // byte, UTF, byte, byte, int, short, byte. Each item is stored in
                        // Item.stateB under its id as text.
                        final Item item = new NamedItem(reader.input().readByte(), reader.input().readUTF(), reader.input().readByte(), reader.input().readByte(), reader.input().readInt(), reader.input().readShort(), reader.input().readByte());
                        Item.stateB.put(item.id + "", item);
                    }
                    // Set only after the whole loop, so a failed read leaves itemsLoaded
                    // unchanged.
                    Network.itemsLoaded = true;
                    break;
                }
                case 28:
                case 29: {
                    // Types 28 and 29 both load potion data as kind 4 through loadPotionDataStd.
                    loadPotionDataStd(reader, (byte)4);
                    break;
                }
                case 18: {
                    // Type 18 loads kind 8, which is saved as the clan potion blob. Type 25 loads
                    // kind 4.
                    loadPotionData(reader, (byte)8);
                    break;
                }
                case 25: {
                    loadPotionData(reader, (byte)4);
                    break;
                }
                case 17: {
                    // The offset is server time minus the local start time: syncTime 5000 with
                    // startTime 1200 gives 3800.
                    final long syncTime = reader.input().readLong();
                    GameState2.timeOffset = syncTime - GameState2.startTime;
                    break;
                }
                case 22: {
                    // Codes 1, 0 and 2 each set one screen flag. Any other code changes nothing.
                    // None of these flags is cleared here.
                    final byte resultCode = reader.input().readByte();
                    if (resultCode == 1) {
                        GameScreen.spectateActive = true;
                        break;
                    }
                    if (resultCode == 0) {
                        GameScreen.effectsEnabled = false;
                        break;
                    }
                    if (resultCode == 2) {
                        GameScreen.noSpectate = true;
                        break;
                    }
                    break;
                }
                case 15: {
                    try {
                        final byte[] data = new byte[reader.input().available()];
                        reader.input().read(data);
                        ChatLog.load(new DataInputStream(new ByteArrayInputStream(data)), true);
                        // Unlike the other blob cases, a failure here prints its stack trace.
                        Account.save(data, "dataMon");
                        break;
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        break;
                    }
                }
                case 19: {
                    // Two arrays are sent back to back, each with its own count byte.
                    BaseWindow.x = new short[(int)reader.input().readByte()];
                    for (int i = 0; i < BaseWindow.x.length; ++i) {
                        BaseWindow.x[i] = reader.input().readShort();
                    }
                    BaseWindow.y = new short[(int)reader.input().readByte()];
                    for (int i = 0; i < BaseWindow.y.length; ++i) {
                        BaseWindow.y[i] = reader.input().readShort();
                    }
                    break;
                }
                case 21: {
                    // Setting 0 gives a HUD offset of 0; any other value gives 12. The chat height
                    // is updated after the offset changes, and then the panel is laid out again.
                    final byte hudSetting = reader.input().readByte();
                    if (hudSetting == 0) {
                        GameScreen.hudOffsetY = 0;
                        ChatPanel2.updateHeight();
                    }
                    else {
                        GameScreen.hudOffsetY = 12;
                        ChatPanel2.updateHeight();
                    }
                    ChatPanel2.relayout();
                    break;
                }
                case 26: {
                    // textsLoaded is set before reading, so it stays true even if a read fails
                    // partway. Texts are stored under the keys "0" up to count minus 1.
                    Network.textsLoaded = true;
                    final byte maxIndex = reader.input().readByte();
                    for (int i = 0; i < maxIndex; ++i) {
                        final String text = reader.input().readUTF();
                        Item.textCache.put(new StringBuffer().append(i).toString(), text);
                    }
                    break;
                }
                case 30: {
                    Strings.extraTexts = new String[(int)reader.input().readByte()];
                    for (int i = 0; i < Strings.extraTexts.length; ++i) {
                        Strings.extraTexts[i] = reader.input().readUTF();
                    }
                    break;
                }
                case 27: {
                    final byte pathSetting = reader.input().readByte();
                    // Only the value 1 turns path mode on; every other value turns it off.
                    if (pathSetting == 1) {
                        GameScreen.pathMode = true;
                    }
                    else {
                        GameScreen.pathMode = false;
                    }
                    break;
                }
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Parses character data as version data with argument 1, then saves the bytes under
     * "dataCharPart". A parse failure skips the save and is silent.
     */
    private static void loadCharData(final Packet packet) {
        try {
            final byte[] data = new byte[packet.input().available()];
            packet.input().read(data);
            CacheUtil.loadVersionData(new DataInputStream(new ByteArrayInputStream(data)), 1);
            Account.save(data, "dataCharPart");
        }
        catch (Exception ex) {
        }
    }

    /**
     * The kind selects the save key: 4 saves as dataPotion and 8 as dataPotionClan. Any other kind
     * is parsed but not saved.
     */
    private static void loadPotionData(Packet packet, byte kind) {
        try {
            final byte[] data = new byte[packet.input().available()];
            packet.input().read(data);
            PotionData.load(new DataInputStream(new ByteArrayInputStream(data)), true, kind);
            if (kind == 4) {
                Account.save(data, "dataPotion");
            }
            else if (kind == 8) {
                Account.save(data, "dataPotionClan");
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Always parses as kind 4 and saves under the dataPotion key.
     */
    private static void loadPotionDataStd(Packet packet, byte kind) {
        try {
            final byte[] data = new byte[packet.input().available()];
            packet.input().read(data);
            PotionData.load(new DataInputStream(new ByteArrayInputStream(data)), true, (byte)4);
            Account.save(data, "dataPotion");
        }
        catch (Exception ex) {
        }
    }

    public static byte mode3 = 0;
    /**
     * Counts accepted units while loadPlayerUnits runs, and is reset to 0 at its start.
     */
    private static short lastSlot = 0;
    public static Image[] messageBuffers;
    public static int countdown;
    public static byte mode = 0;

    /**
     * Rebuilds Player.skills from a count byte and one unit record per entry. Each accepted unit
     * gets its arrival index in attackPower before the list is sorted, so attackPower keeps the
     * receive order, not the list position.
     */
    private void loadPlayerUnits(Packet packet) {
        try {
            PacketHandler.lastSlot = 0;
            Player.skills.clear();
            int count = (int)packet.input().readByte();
            for (int i = 0; i < count; ++i) {
                final Item skill = readUnit(packet);
                // readUnit returns null only when the constructor's reads fail. A failure later in
                // the record returns the partly filled item, which is still added.
                if (skill != null) {
                    skill.attackPower = PacketHandler.lastSlot;
                    Player.skills.add(skill);
                    ++PacketHandler.lastSlot;
                }
            }
            Player.skills = Item.sortItems(Player.skills);
            Network.getInstance().reloadList((byte)0, (byte)0, null);
            Player.chatOpen = false;
            for (int j = 0; j < Player.skills.size(); ++j) {
                final EquipItem equipItem = (EquipItem)Player.skills.get(j);
                // chatOpen becomes true for the first item with slot -1. Items of type 3 or 6
                // count only when MaxPrice.value is below Player.tradeState. For example, a type-3
                // item with value 5 and tradeState 3 does not count.
                if (equipItem.slot == -1 && (equipItem.type != 3 || MaxPrice.value < Player.tradeState) && (equipItem.type != 6 || MaxPrice.value < Player.tradeState)) {
                    Player.chatOpen = true;
                    break;
                }
            }
            // updateSkills runs after sorting and the chatOpen check, so it sees the final list.
            Player.updateSkills();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Record layout: three shorts, two bytes, a UTF string and two shorts for the constructor,
     * whose last argument is fixed at 0. Then come the stats fields, a count-prefixed list of
     * (byte, short) attributes, a sortOrder byte, then the upgrade level and rarity.
     */
    private static EquipItem readUnit(final Packet packet) {
        EquipItem equipItem = null;
        try {
            equipItem = new EquipItem(packet.input().readShort(), packet.input().readShort(), packet.input().readShort(), packet.input().readByte(), packet.input().readByte(), packet.input().readUTF(), packet.input().readShort(), packet.input().readShort(), (short)0);
            final byte stats = packet.input().readByte();
            equipItem.setStats(stats, packet.input().readShort(), packet.input().readInt(), packet.input().readShort(), packet.input().readInt(), packet.input().readByte(), packet.input().readUTF(), packet.input().readByte(), packet.input().readShort(), packet.input().readByte());
            // Attributes are cleared before refilling, so only the attributes from this record
            // remain.
            equipItem.attributes.clear();
            for (int attrCount = packet.input().readByte(), i = 0; i < attrCount; ++i) {
                equipItem.attributes.add(new SkillEntry2(packet.input().readByte(), packet.input().readShort()));
            }
            equipItem.sortOrder = packet.input().readByte();
            // A positive sortOrder is followed by two shorts (4 bytes) that are read only to keep
            // the stream aligned.
            if (equipItem.sortOrder > 0) {
                packet.input().readShort();
                packet.input().readShort();
            }
            equipItem.upgradeLevel = packet.input().readByte();
            equipItem.rarity = packet.input().readByte();
            return equipItem;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return equipItem;
        }
    }

    /**
     * Ignored unless the world screen is active. The first short is the id used to find an
     * existing type-1 actor. The packet carries a template id, two shorts passed to create, then
     * level, hp, maxHp, a bearer id, linkedId, mobType and an optional grade.
     */
    public static void handleObjectCreate(Packet packet) {
        try {
            if (!WorldScreen.active) {
                return;
            }
            final short monsterTypeId = packet.input().readShort();
            final short templateId = packet.input().readShort();
            Actor2 my = Actor2.find(monsterTypeId, (byte)1);
            if (my != null) {
                // An existing actor with the same id is marked removed before its replacement is
                // created.
                my.removed = true;
            }
            final Actor2 monster = MonsterRegistry.create(monsterTypeId, packet.input().readShort(), packet.input().readShort(), templateId);
            // When create returns null, the rest of the packet is not read.
            if (monster == null) {
                return;
            }
            monster.level = packet.input().readShort();
            monster.hp = packet.input().readInt();
            monster.maxHp = packet.input().readInt();
            final short bearerId = packet.input().readShort();
            monster.pendingRequest = new ActionRequest((short)(-1), bearerId);
            monster.linkedId = packet.input().readShort();
            monster.mobType = packet.input().readByte();
            monster.initialized = true;
            if (packet.input().available() > 0) {
                monster.grade = packet.input().readByte();
                if (monster.grade > 0) {
                    // A positive grade is added to the name after Strings.levelSeparator. For
                    // grade 3, "Name" becomes "Name" plus the separator plus "3".
                    monster.name = new StringBuffer(String.valueOf(monster.name)).append(Strings.levelSeparator).append(monster.grade).toString();
                    monster.updateNameLabel();
                }
            }
            // The monster is added to the screen before the effect and death checks, so a dead
            // monster is still shown.
            GameScreen.addActor(monster);
            if (monster.effectId > 0) {
                GameScreen.spawnOwnedEffect((short)32, 0, monster.x, monster.y, monster.id, monster.ownerId, (byte)monster.layer, null);
            }
            // A killable monster that arrives with no hp starts out dead, with deathTime 0.
            if (monster.isKillable() && monster.hp <= 0) {
                monster.dead = true;
                monster.deathTime = 0L;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Queues the packet for later processing, but only while the world is active. In low-detail
     * mode, a list of more than 20 loses its element at index 1 before the add, so element 0 is
     * kept. A size of 21 drops to 20 and returns to 21.
     */
    public static void enqueuePacket(Packet packet) {
        try {
            if (!WorldScreen.active) {
                return;
            }
            if (GameState2.lowDetail && GameScreen.fireObjects.size() > 20) {
                GameScreen.fireObjects.remove(1);
            }
            packet.flags = 1;
            GameScreen.fireObjects.add(packet);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up a type-1 actor and casts it to MonsterRegistry. Actors that are missing or gone are
     * ignored. For action 4, a negative linkedId stops here and any other value refreshes the
     * actor. Then the escort is released, if any, and movement and target are cleared. A failed
     * cast is swallowed silently.
     */
    public static void handleObjectRemove(Packet packet) {
        try {
            final short actorId = packet.input().readShort();
            final MonsterRegistry monsterRegistry = (MonsterRegistry)Actor2.find(actorId, (byte)1);
            if (monsterRegistry == null) {
                return;
            }
            if (monsterRegistry.isGone()) {
                return;
            }
            if (monsterRegistry.action == 4) {
                if (monsterRegistry.linkedId < 0) {
                    return;
                }
                monsterRegistry.refresh();
            }
            if (monsterRegistry.escort != null) {
                monsterRegistry.releaseEscort();
            }
            monsterRegistry.moving = false;
            monsterRegistry.moveTarget = null;
            ((Actor2) monsterRegistry).target = null;
        }
        catch (Exception ex) {
        }
    }

    public static void handleObjectTransfer(Packet packet) {
        try {
            // All five fields are read before any lookup, so the whole record is consumed even
            // when neither actor exists.
            final short attackerId = packet.input().readShort();
            final byte attackerType = packet.input().readByte();
            final short targetId = packet.input().readShort();
            final byte targetType = packet.input().readByte();
            final short reward = packet.input().readShort();
            final Actor2 target = Actor2.find(targetId, targetType);
            final Actor2 attacker = Actor2.find(attackerId, attackerType);
            // killReward is set only for a type-0 attacker that exists and is not gone.
            if (attackerType == 0 && attacker != null && !attacker.isGone()) {
                attacker.killReward = reward;
            }
            if (target == null || target.isGone()) {
                return;
            }
            // A target with no hp left is skipped, so onKilled runs once per death even when
            // packets repeat.
            if (target.hp <= 0) {
                return;
            }
            target.hp = 0;
            target.onKilled(attacker);
            if (target != GameScreen.player && (target.ownerId != 0 || MathUtil.random(3) != 0)) {
                return;
            }
            if (target.classType == 4) {
                return;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The arguments run left to right, so the short id is read before the type byte. maxHp and mp
     * are then read in that order, and refresh runs after both are set.
     */
    public static void handleObjectStats(Packet packet) {
        try {
            final Actor2 my = Actor2.find(packet.input().readShort(), packet.input().readByte());
            if (my == null) {
                return;
            }
            if (my.isGone()) {
                return;
            }
            my.maxHp = packet.input().readInt();
            my.mp = packet.input().readInt();
            my.refresh();
        }
        catch (Exception ex) {}
    }
}
