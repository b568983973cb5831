package game8;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The network session: connects (ConnectTask), writes packets (EventPump -> handlePacket), reads them
 * (PacketReader) and hands each server message to its PacketHandler method (dispatch). Message numbers: Msg.
 */
public final class Manager {
    /** Called when the connection cannot be opened. */
    public interface FailureListener {
        void fire();
    }

    /** Refreshed when a connection attempt times out. */
    public interface StatusView {
        void refresh();
    }

    /**
     * One session per process, made on the first getInstance.
     */
    private static Manager instance;
    /**
     * Made on the first dispatch and kept for all later messages.
     */
    private static PacketHandler handler;

    public static boolean cancelled;
    public static boolean timedOut;
    public static int readCount;
    public static DialogScreen loadingDialog;
    public static FailureListener failureListener;
    public static StatusView statusView;

    public DataInputStream input;
    /**
     * XOR key for both directions; null until the server sends it and again after disconnect.
     */
    public byte[] key;
    /**
     * True once the key is in place; it gates both the XOR and the writer's release of held
     * packets.
     */
    public boolean encrypted;
    public boolean active;
    public boolean opening;
    public boolean running;
    public boolean ready;
    public Thread reader;
    public long startTime;
    /**
     * Time of the last successful write, in ms.
     */
    public long lastTime;
    /**
     * Counts the type byte and body of each fixed-length message read.
     */
    public int bytesReceived;

    private SocketClient socket;
    private DataOutputStream output;
    private EventPump writer;
    /** Packets queued and not yet written (send to handlePacket); disconnect lets them go out first. */
    private int unsent;
    /**
     * Position in the key for the next incoming byte; writeIndex does the same for outgoing bytes,
     * so the two directions walk the key apart.
     */
    private int readIndex;
    private int writeIndex;
    private String host;
    private int port;

    public static Manager getInstance() {
        if (instance == null) {
            instance = new Manager();
        }
        return instance;
    }

    /** Opens a session to host:port on a new thread; requests sent meanwhile wait for the key. */
    public final void connect(String host, int port) {
        // A repeat call for the session already open does nothing; another target closes the old
        // session first.
        if (active && host.equals(this.host) && port == this.port) {
            return;
        }
        if (active) {
            disconnect();
        }
        this.host = host;
        this.port = port;
        // The new session waits for a fresh key, and both key positions restart at its first byte.
        key = null;
        encrypted = false;
        readIndex = 0;
        writeIndex = 0;
        unsent = 0;
        timedOut = false;
        running = true;
        ready = true;
        active = true;
        opening = true;
        // Marks when this attempt began.
        startTime = System.currentTimeMillis();
        loadingDialog = DialogScreen.getInstance();
        // Each session gets its own writer; the old one's queue was emptied by disconnect.
        writer = new EventPump(this);
        // Returns at once; ConnectTask opens the socket on its own thread.
        new Thread(new ConnectTask(this, host, port)).start();
    }

    /** Waits up to timeout ms for the key; true when the session is ready for requests. */
    public final boolean awaitKey(long timeout) {
        long end = System.currentTimeMillis() + timeout;
        // Polls every 20 ms and stops early if the session is closed; a timeout of 1000 gives
        // about 50 checks.
        while (active && !encrypted && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
            }
        }
        // False on timeout as well as on a closed session.
        return active && encrypted;
    }

    public final boolean isConnected() {
        return active;
    }

    public final void disconnect() {
        // what was queued before the close still goes out (once the key has come); what comes in meanwhile is not handled
        active = false;
        long end = System.currentTimeMillis() + 2000L;
        // Waits only with a key in place, since without one handlePacket holds every packet and
        // the count cannot fall; gives up after 2 s.
        while (encrypted && unsent > 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
            }
        }
        cancelled = true;
        opening = false;
        // running false lets writer calls still waiting in handlePacket leave without writing.
        running = false;
        ready = false;
        encrypted = false;
        key = null;
        if (writer != null) {
            // Whatever is still queued is dropped.
            writer.pending.removeAllElements();
        }
        if (socket != null) {
            socket.close();
            socket = null;
        }
        output = null;
        input = null;
    }

    /** Queues a packet for the writer thread. */
    public final void send(Packet packet) {
        // Without a writer or on a closed session the packet is dropped, not queued.
        if (writer != null && active) {
            // Counted before queuing, so the decrement after its write can never come first and
            // let unsent fall below the real queue size.
            count(1);
            writer.pending.addElement(packet);
        }
    }

    /** Writes one packet: type byte, 2-byte length, body; after the key has come all three are XORed. */
    public static synchronized void sendPacket(Manager m, Packet packet) {
        // Synchronized on the class, so one packet's bytes never mix with another's and writeIndex
        // advances in write order.
        DataOutputStream out = m.output;
        if (out == null) {
            return;
        }
        try {
            byte[] body = packet.toBytes();
            // Every byte, header included, takes the next key byte, so a packet moves writeIndex
            // by 3 + body length.
            if (m.encrypted) {
                out.writeByte(encode(m, packet.type));
                // Length goes high byte first, as writeShort does below: 300 is sent as 0x01 then
                // 0x2C. The body must fit in 16 bits.
                out.writeByte(encode(m, (byte) (body.length >> 8)));
                out.writeByte(encode(m, (byte) body.length));
                for (int i = 0; i < body.length; i++) {
                    out.writeByte(encode(m, body[i]));
                }
            } else {
                out.writeByte(packet.type);
                out.writeShort(body.length);
                out.write(body);
            }
            out.flush();
            m.lastTime = System.currentTimeMillis();
        } catch (IOException e) {
            // On a write error the packet is lost and lastTime keeps its old value.
            e.printStackTrace();
        }
    }

    /** The writer thread's write; holds the packet until the key has come. */
    public static void handlePacket(Manager m, Packet packet) {
        // Checks every 10 ms until the key comes or the session stops.
        while (!m.encrypted && m.running) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
            }
        }
        if (m.running) {
            sendPacket(m, packet);
        }
        // Runs even when nothing was written, balancing the count(1) in send.
        m.count(-1);
    }

    /**
     * Synchronized so send and the writer thread never lose an update to unsent.
     */
    private synchronized void count(int n) {
        unsent += n;
    }

    public static byte decode(Manager m, byte b) {
        // The key must hold at least one byte. E.g. key length 4, readIndex 3: key[3] is used,
        // then readIndex wraps to 0.
        byte r = (byte) (b ^ m.key[m.readIndex++]);
        if (m.readIndex >= m.key.length) {
            m.readIndex = 0;
        }
        return r;
    }

    private static byte encode(Manager m, byte b) {
        // Same walk as decode, over writeIndex.
        byte r = (byte) (b ^ m.key[m.writeIndex++]);
        if (m.writeIndex >= m.key.length) {
            m.writeIndex = 0;
        }
        return r;
    }

    /** Server messages without a length header: the body length is fixed per type (Msg.fixedLength). */
    public static Packet readFixedPacket(Manager m, byte type, DataInputStream input) throws IOException {
        int length = Msg.fixedLength(type);
        // A negative length is read as an empty body.
        if (length < 0) {
            length = 0;
        }
        byte[] data = new byte[length];
        // readFully blocks until every byte has come and throws EOFException if the stream ends
        // first.
        input.readFully(data);
        // The +1 counts the type byte the caller has already read.
        m.bytesReceived += length + 1;
        // Only the body is decoded here.
        if (m.encrypted) {
            for (int i = 0; i < length; i++) {
                data[i] = decode(m, data[i]);
            }
        }
        return new Packet(type, data);
    }

    static SocketClient getSocket(Manager m) {
        return m.socket;
    }

    static void setSocket(Manager m, SocketClient s) {
        m.socket = s;
    }

    static void setOutput(Manager m, DataOutputStream out) {
        m.output = out;
    }

    static EventPump getWriter(Manager m) {
        return m.writer;
    }

    /** The socket left behind when the reader stops while the session is still active. */
    static SocketClient getStaleSocket(Manager m) {
        return m.socket;
    }

    /** Closes what is left of a session whose reader has stopped. */
    static void closeStaleSession(Manager m) {
        // disconnect may wait up to 2 s for queued packets to go out.
        m.disconnect();
    }

    /** Hands one server message to its PacketHandler method; unknown numbers are dropped. */
    public static void dispatch(Packet packet) {
        if (handler == null) {
            handler = new PacketHandler();
        }
        // Handlers run on the calling thread. Every Msg value here must be a distinct compile-time
        // constant, or the switch does not compile.
        switch (packet.type) {
            case Msg.S_CHAR_LIST: PacketHandler.readObjectList(packet); break;
            case Msg.S_MAP: handler.readPlayerData(packet); break;
            case Msg.S_READ_PARTICLES: PacketHandler.readParticles(packet); break;
            case Msg.S_DISPATCH_RESOURCE: handler.dispatchResource(packet); break;
            case Msg.S_ON_MESSAGE: handler.onMessage(packet); break;
            case Msg.S_UPDATE_ENTITY: handler.updateEntity(packet); break;
            case Msg.S_APPLY_ACTION: PacketHandler.applyAction(packet); break;
            case Msg.S_DATA: handler.dispatch(packet); break;
            case Msg.S_SPAWN_MONSTER_UNIT: PacketHandler.spawnEntity(packet); break;
            case Msg.S_QUEUE_PACKET: PacketHandler.queuePacket(packet); break;
            case Msg.S_REMOVE_ENTITY: PacketHandler.removeEntity(packet); break;
            case Msg.S_APPLY_ENTITY_STATUS: PacketHandler.applyEntityStatus(packet); break;
            case Msg.S_SET_ENTITY_TIMES: PacketHandler.setEntityTimes(packet); break;
            case Msg.S_HANDLE_XP: PacketHandler.handleXp(packet); break;
            case Msg.S_HANDLE_SKILL_XP: PacketHandler.handleSkillXp(packet); break;
            case Msg.S_READ_STATS: PacketHandler.readStats(packet); break;
            case Msg.S_CHARACTER: handler.loadCharacter(packet); break;
            case Msg.S_READ_CLASS_LIST: PacketHandler.readClassList(packet); break;
            case Msg.S_HANDLE_DIALOG2: handler.handleDialog2(packet); break;
            case Msg.S_HANDLE_DROPS: PacketHandler.handleDrops(packet); break;
            case Msg.S_HANDLE_ATTACK: PacketHandler.handleAttack(packet); break;
            case Msg.S_HANDLE_PICKUP: PacketHandler.handlePickup(packet); break;
            case Msg.S_HANDLE_DEATH: PacketHandler.handleDeath(packet); break;
            case Msg.S_ON_PLAYER_UPDATE: handler.onPlayerUpdate(packet); break;
            case Msg.S_ON_NPC_UPDATE: handler.onNpcUpdate(packet); break;
            case Msg.S_ON_REMOVE_ITEM: PacketHandler.onRemoveItem(packet); break;
            case Msg.S_ON_MONSTER_STATUS: handler.onMonsterStatus(packet); break;
            case Msg.S_ON_OBJECT_STATE: PacketHandler.onObjectState(packet); break;
            case Msg.S_ON_EQUIP_LIST: PacketHandler.onEquipList(packet); break;
            case Msg.S_APPLY_PLAYER_ACTION: handler.applyPlayerAction(packet); break;
            case Msg.S_LOAD_MAP_ENTITIES: PacketHandler.loadMapEntities(packet); break;
            case Msg.S_HANDLE_ITEM_BATCH: handler.handleItemBatch(packet); break;
            case Msg.S_ON_INVENTORY_UPDATE: handler.onInventoryUpdate(packet); break;
            case Msg.S_ON_ITEM_LIST_UPDATE: handler.onItemListUpdate(packet); break;
            case Msg.S_ON_MONSTER_STATUS_FIXED: PacketHandler.onMonsterStatusFixed(packet); break;
            case Msg.S_ON_FRIEND_LIST_UPDATE: PacketHandler.onFriendListUpdate(packet); break;
            case Msg.S_SAY: PacketHandler.onSpeechBubble(packet); break;
            case Msg.S_CHAT: PacketHandler.onChatMessage(packet); break;
            case Msg.S_ON_CHARACTER_APPEARANCE: handler.onCharacterAppearance(packet); break;
            case Msg.S_ON_RAW_DATA: PacketHandler.onRawData(packet); break;
            case Msg.S_ON_MAP_OBJECT_UPDATE: handler.onMapObjectUpdate(packet); break;
            case Msg.S_ON_DIALOG_UPDATE: handler.onDialogUpdate(packet); break;
            case Msg.S_ON_BUDDY_UPDATE: handler.onBuddyUpdate(packet); break;
            case Msg.S_HANDLE_SERVER_INFO: PacketHandler.handleServerInfo(packet); break;
            case Msg.S_DATA_VERSIONS: PacketHandler.handleDataReload(packet); break;
            case Msg.S_HANDLE_SHOP_LIST: PacketHandler.handleShopList(packet); break;
            case Msg.S_HANDLE_SYSTEM_NOTICE: PacketHandler.handleSystemNotice(packet); break;
            case Msg.S_HANDLE_SKILL_CAST: PacketHandler.handleSkillCast(packet); break;
            case Msg.S_HANDLE_RESET_STATE: PacketHandler.handleResetState(packet); break;
            case Msg.S_HANDLE_EQUIP_SLOTS: PacketHandler.handleEquipSlots(packet); break;
            case Msg.S_HANDLE_BYTE_BLOB: PacketHandler.handleByteBlob(packet); break;
            case Msg.S_LOGIN_RESULT: PacketHandler.handleLoginResult(packet); break;
            case Msg.S_HANDLE_UPDATE_STATES: PacketHandler.handleUpdateStates(packet); break;
            case Msg.S_HANDLE_REMOVE_TARGET: PacketHandler.handleRemoveTarget(packet); break;
            case Msg.S_HANDLE_DAMAGE_MESSAGE: PacketHandler.handleQuestProgress(packet); break;
            case Msg.S_HANDLE_HIT_EFFECT: PacketHandler.handleHitEffect(packet); break;
            case Msg.S_HANDLE_SKILL_EFFECT: PacketHandler.handleSkillEffect(packet); break;
            case Msg.S_HANDLE_HP_UPDATE: PacketHandler.handleHpUpdate(packet); break;
            case Msg.S_HANDLE_MAIL_DATA: PacketHandler.handleMailData(packet); break;
            case Msg.S_HANDLE_SUCCESS_MESSAGE: PacketHandler.handleSuccessMessage(packet); break;
            case Msg.S_HANDLE_TARGET_LIST: PacketHandler.handleTargetList(packet); break;
            case Msg.S_READ_CHARACTER: handler.readCharacter(packet); break;
            case Msg.S_HANDLE_MAP_DATA: PacketHandler.handleMapData(packet); break;
            case Msg.S_HANDLE_SET_MAX_HP: PacketHandler.handleSetMaxHp(packet); break;
            case Msg.S_HANDLE_GAME_STATE: PacketHandler.handleGameState(packet); break;
            case Msg.S_HANDLE_ITEM_UPDATE: handler.handleItemUpdate(packet); break;
            case Msg.S_HANDLE_ITEM_UPGRADE: handler.handleItemUpgrade(packet); break;
            case Msg.S_HANDLE_UPGRADE_DIALOG: handler.handleUpgradeDialog(packet); break;
            case Msg.S_HANDLE_TRADE_MESSAGE: handler.handleTradeMessage(packet); break;
            case Msg.S_HANDLE_ROOM_MESSAGE: handler.handleRoomMessage(packet); break;
            case Msg.S_HANDLE_STATUS_MESSAGE: PacketHandler.handleStatusMessage(packet); break;
            case Msg.S_HANDLE_DIALOG_OPEN: handler.handleDialogOpen(packet); break;
            case Msg.S_HANDLE_SCENE_ENTER: PacketHandler.handleSceneEnter(packet); break;
            case Msg.S_HANDLE_SPAWN_ENTITIES: PacketHandler.handleSpawnEntities(packet); break;
            case Msg.S_READ_PAYLOAD_BYTES: PacketHandler.readPayloadBytes(packet); break;
            case Msg.S_SAVE_LOGIN_CREDENTIALS: PacketHandler.saveLoginCredentials(packet); break;
            case Msg.S_HANDLE_OPTION_LIST: PacketHandler.handleOptionList(packet); break;
            case Msg.S_SHOW_LOGIN_MESSAGE: PacketHandler.showLoginMessage(packet); break;
            case Msg.S_DISPATCH_EVENT: PacketHandler.dispatchEvent(packet); break;
            case Msg.S_HANDLE_RESOURCE_UPDATE: PacketHandler.handleResourceUpdate(packet); break;
            case Msg.S_HANDLE_ENTITY_UPDATE: PacketHandler.handleEntityUpdate(packet); break;
            case Msg.S_HANDLE_GROUP_STATE: PacketHandler.handleGroupState(packet); break;
            case Msg.S_HANDLE_OPEN_DIALOG_NAME: PacketHandler.handleOpenDialogName(packet); break;
            case Msg.S_HANDLE_OPEN_DIALOG: PacketHandler.handleOpenDialog(packet); break;
            case Msg.S_REFRESH_ITEM_LIST: PacketHandler.refreshItemList(packet); break;
            case Msg.S_UPDATE_STATS_BASE: PacketHandler.updateStatsBase(packet); break;
            case Msg.S_HANDLE_QUEST_UPDATE: PacketHandler.handleQuestUpdate(packet); break;
            case Msg.S_HANDLE_MESSAGE_BOX: PacketHandler.handleMessageBox(packet); break;
            case Msg.S_SET_MAP_OFFSET: PacketHandler.setMapOffset(packet); break;
            case Msg.S_HANDLE_EXP_UPDATE: PacketHandler.handleExpUpdate(packet); break;
            case Msg.S_HANDLE_BUDDY_LIST: PacketHandler.handleBuddyList(packet); break;
            case Msg.S_HANDLE_DATA_LOAD: PacketHandler.handleDataLoad(packet); break;
            case Msg.S_APPLY_STATUS_UPDATE: PacketHandler.applyStatusUpdate(packet); break;
            case Msg.S_APPLY_SERVER_STATE: PacketHandler.applyServerState(packet); break;
            case Msg.S_HANDLE_DATA_UPDATE: handler.handleDataUpdate(packet); break;
            case Msg.S_HANDLE_DIALOG: handler.handleDialog(packet); break;
            case Msg.S_HANDLE_EFFECT_UPDATE: PacketHandler.handleEffectUpdate(packet); break;
            case Msg.S_HANDLE_SPAWN: PacketHandler.handleSpawn(packet); break;
            case Msg.S_HANDLE_TEXT_LIST: PacketHandler.handleTextList(packet); break;
            case Msg.S_OPEN_MENU: PacketHandler.openMenu(packet); break;
            case Msg.S_HANDLE_SEQUENCE: handler.handleSequence(packet); break;
            case Msg.S_APPLY_FLAG: PacketHandler.applyFlag(packet); break;
            case Msg.S_UPDATE_ITEM_LIST: PacketHandler.updateItemList(packet); break;
            case Msg.S_READ_SHOP_ENTRIES: PacketHandler.readShopEntries(packet); break;
            case Msg.S_STORE_TABLE: PacketHandler.storeTable(packet); break;
            case Msg.S_APPLY_UNIT_STATE: PacketHandler.applyUnitState(packet); break;
            case Msg.S_APPLY_MAP_UPDATE: PacketHandler.applyMapUpdate(packet); break;
            case Msg.S_SET_UNIT_FACING: PacketHandler.setUnitFacing(packet); break;
            case Msg.S_SET_UNIT_LEVEL: PacketHandler.setUnitLevel(packet); break;
            case Msg.S_SET_UNIT_VALUE: PacketHandler.setUnitValue(packet); break;
            case Msg.S_HANDLE_BATTLE_COMMAND: handler.handleBattleCommand(packet); break;
            case Msg.S_HANDLE_SCRIPT_COMMAND: handler.handleScriptCommand(packet); break;
            case Msg.S_HANDLE_MESSAGE_COMMAND: PacketHandler.handleMessageCommand(packet); break;
            case Msg.S_HANDLE_TILE_COMMAND: PacketHandler.handleTileCommand(packet); break;
            case Msg.S_APPLY_DATA_BLOCK: PacketHandler.applyDataBlock(packet); break;
            case Msg.S_HANDLE_SERVER_NAME: PacketHandler.handleServerName(packet); break;
            case Msg.S_HANDLE_INVENTORY_UPDATE: PacketHandler.handleInventoryUpdate(packet); break;
            case Msg.S_HANDLE_STATUS_UPDATE2: PacketHandler.handleStatusUpdate2(packet); break;
            case Msg.S_HANDLE_SKILL_SLOT: PacketHandler.handleSkillSlot(packet); break;
            case Msg.S_HANDLE_MAP_UPDATE: PacketHandler.handleMapUpdate(packet); break;
            case Msg.S_FORWARD_TO_CHAT: PacketHandler.forwardToChat(packet); break;
            case Msg.S_HANDLE_CHARACTER_TITLE: PacketHandler.handleCharacterTitle(packet); break;
            case Msg.S_HANDLE_REMOTE_NOTICE: PacketHandler.handleRemoteNotice(packet); break;
            case Msg.S_HANDLE_STAT_BONUS: PacketHandler.handleStatBonus(packet); break;
            case Msg.S_HANDLE_HP_CHANGE: handler.handleHpChange(packet); break;
            case Msg.S_HANDLE_COMBAT_ACTION: PacketHandler.handleCombatAction(packet); break;
            case Msg.S_HANDLE_SPAWN_MONSTER: PacketHandler.handleSpawnMonster(packet); break;
            case Msg.S_HANDLE_VERSION_INFO: PacketHandler.handleVersionInfo(packet); break;
            case Msg.S_HANDLE_SHOP_DATA: PacketHandler.handleShopData(packet); break;
            case Msg.S_HANDLE_SKILL_TREE: PacketHandler.handleSkillTree(packet); break;
            case Msg.S_HANDLE_TASK_LIST: PacketHandler.handleTaskList(packet); break;
            case Msg.S_HANDLE_FRIEND_LIST: handler.handleFriendList(packet); break;
            case Msg.S_HANDLE_SHOP_LIST2: PacketHandler.handleShopList2(packet); break;
            case Msg.S_HANDLE_QUEST_SHOP_LIST: PacketHandler.handleQuestShopList(packet); break;
            case Msg.S_HANDLE_FRIEND_LIST2: PacketHandler.handleFriendList2(packet); break;
            case Msg.S_HANDLE_PLAYER_INFO: PacketHandler.handlePlayerInfo(packet); break;
            case Msg.S_HANDLE_OBJECT_STATE: PacketHandler.handleObjectState(packet); break;
            case Msg.S_HANDLE_OBJECT_UPDATES: PacketHandler.handleObjectUpdates(packet); break;
            case Msg.S_SKIP_STRING: PacketHandler.skipString(packet); break;
            case Msg.S_SKIP_BYTE: PacketHandler.skipByte(packet); break;
            case Msg.S_HANDLE_SCENE_OBJECTS: PacketHandler.handleSceneObjects(packet); break;
            case Msg.S_HANDLE_BATTLE_INFO: PacketHandler.handleBattleInfo(packet); break;
            case Msg.S_HANDLE_ACTION_RESULT: handler.handleActionResult(packet); break;
            case Msg.S_HANDLE_STATUS_UPDATE: PacketHandler.handleStatusUpdate(packet); break;
            case Msg.S_HANDLE_AREA_INFO: PacketHandler.handleAreaInfo(packet); break;
            case Msg.S_HANDLE_DATA_UPDATE2: PacketHandler.handleDataUpdate2(packet); break;
            // This message passes no packet to its handler.
            case Msg.S_QUIT_GAME: PacketHandler.quitGame(); break;
            default: break;
        }
    }
}
