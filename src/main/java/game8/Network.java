package game8;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The requests the client sends. Each builds a Packet with its own number (Msg.C_*), writes its fields
 * and hands it to the Manager session. Also holds the data-table versions.
 */
public final class Network {
    /**
     * Created on the first getInstance call.
     */
    private static Network instance;
    public static short ID_CHAR_PART = -1;
    public static boolean textLoaded;
    public static boolean itemsLoaded;
    // The versions of the data tables this phone holds; -1 (none stored) asks the server for the table.
    public static short ID_IMAGE = ResourceLoader.loadVersion("VerdataImageSave");
    public static short ID_MON = ResourceLoader.loadVersion("VerdataMon");
    public static short ID_POTION = ResourceLoader.loadVersion("VerdataPotion");
    public static short ID_ATTRI = ResourceLoader.loadVersion("VerdataAttri");
    public static short ID_NAME_MAP = ResourceLoader.loadVersion("VerdataNameMap");
    public static short ID_NAME_POTION_QUEST = ResourceLoader.loadVersion("VerdataNamePotionquest");
    public static short ID_UPGRADE = ResourceLoader.loadVersion("VerdataUpgradeSave");
    public static short ID_POTION_CLAN = ResourceLoader.loadVersion("VerdataPotionClan");

    public static Network getInstance() {
        if (instance == null) instance = new Network();
        return instance;
    }

    /** Queues a request on the session. */
    private static void send(Packet p) {
        Manager.getInstance().send(p);
    }

    public final void disconnect() {
        Manager.getInstance().disconnect();
    }

    private static void writeBytes(DataOutputStream out, byte[] data) throws IOException {
        // Null writes the same zero length as an empty array.
        if (data == null) {
            out.writeShort(0);
            return;
        }
        // The length goes out as a short, so only its low 16 bits are sent, while all the bytes
        // follow.
        out.writeShort(data.length);
        out.write(data);
    }

    private static void writeStrings(DataOutputStream out, String[] data) throws IOException {
        // Null is written as a count of zero.
        if (data == null) {
            out.writeByte(0);
            return;
        }
        // The count is one byte, so only its low 8 bits are sent, while every string is still
        // written.
        out.writeByte(data.length);
        for (int i = 0; i < data.length; i++) {
            // A null entry goes out as an empty string, so the count still matches the entries.
            out.writeUTF(data[i] == null ? "" : data[i]);
        }
    }

    /** count byte, then per unit: short id, byte type (-1, -1 for an entry that is not a unit) */
    private static void writeUnits(DataOutputStream out, ObjectList list) throws IOException {
        // A null list is written as count 0.
        int n = list == null ? 0 : list.size();
        out.writeByte(n);
        for (int i = 0; i < n; i++) {
            Object o = list.get(i);
            if (o instanceof Unit) {
                out.writeShort(((Unit) o).id);
                out.writeByte(((Unit) o).unitType);
            } else {
                // Non-units still take a slot, so the reader gets as many entries as the count
                // says.
                out.writeShort(-1);
                out.writeByte(-1);
            }
        }
    }

    /** count byte, then per item: short itemId, byte category */
    private static void writeItems(DataOutputStream out, ObjectList list) throws IOException {
        int n = list == null ? 0 : list.size();
        out.writeByte(n);
        for (int i = 0; i < n; i++) {
            // Every entry must be an Item2. Any other type throws ClassCastException, which the
            // IOException catch does not take.
            Item2 item = (Item2) list.get(i);
            out.writeShort(item.itemId);
            out.writeByte(item.category);
        }
    }

    /** login; type -1 normal, 1 guest */
    public final void sendLogin(String user, String pass, byte type) {
        Packet p = new Packet(Msg.C_LOGIN);
        // As in every request here, an IOException while writing is printed and the packet is
        // still sent with what was written.
        try {
            DataOutputStream out = p.getOutputStream();
            // user and pass must not be null: writeUTF throws NullPointerException, which this
            // catch does not take. A string over 65535 encoded bytes makes writeUTF throw
            // UTFDataFormatException, an IOException.
            out.writeUTF(user);
            out.writeUTF(pass);
            out.writeByte(type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    /** new account from the login fields */
    public final void connect(String user, String pass) {
        Packet p = new Packet(Msg.C_REGISTER);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeUTF(user);
            out.writeUTF(pass);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void changePassword(String oldPass, String newPass) {
        Packet p = new Packet(Msg.C_CHANGE_PASSWORD);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeUTF(oldPass);
            out.writeUTF(newPass);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    /** asks for one data table (kind as PacketHandler.dispatch reads it) */
    public final void queueRequest(byte kind) {
        // request below sends the same packet.
        Packet p = new Packet(Msg.C_DATA_REQUEST);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(kind);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void request(byte kind) {
        Packet p = new Packet(Msg.C_DATA_REQUEST);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(kind);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void requestMap(short mapId) {
        Packet p = new Packet(Msg.C_MAP_REQUEST);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeShort(mapId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    /** map is loaded */
    public final void flush() {
        // No fields: the packet number alone carries the message.
        send(new Packet(Msg.C_MAP_READY));
    }

    public final void sync() {
        send(new Packet(Msg.C_SYNC));
    }

    public final void refresh() {
        send(new Packet(Msg.C_SERVER_REFRESH));
    }

    public final void reload() {
        send(new Packet(Msg.C_ITEM_RELOAD));
    }

    public final void keepAlive() {
        send(new Packet(Msg.C_KEEP_ALIVE));
    }

    public final void requestUpdate() {
        send(new Packet(Msg.C_UPDATE_REQUEST));
    }

    public final void leaveMap() {
        send(new Packet(Msg.C_LEAVE_MAP));
    }

    public final void leaveSpectate() {
        send(new Packet(Msg.C_LEAVE_SPECTATE));
    }

    public final void sendMenuOpen() {
        send(new Packet(Msg.C_MENU_OPEN));
    }

    /** character name, head type, body, head part */
    public final void send(String name, byte head, int body, int headPart) {
        Packet p = new Packet(Msg.C_CHAR_CREATE);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeUTF(name);
            out.writeByte(head);
            // body and headPart are ints sent as shorts, so only their low 16 bits go.
            out.writeShort(body);
            out.writeShort(headPart);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendMove(short x, short y) {
        Packet p = new Packet(Msg.C_MOVE);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeShort(x);
            out.writeShort(y);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendPosition(short x, short y) {
        Packet p = new Packet(Msg.C_POSITION);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeShort(x);
            out.writeShort(y);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    /**
     * Layout: byte channel, UTF text, int target (4 bytes), byte flag.
     */
    public final void sendChat(byte channel, String text, int target, byte flag) {
        Packet p = new Packet(Msg.C_CHAT);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(channel);
            out.writeUTF(text);
            out.writeInt(target);
            out.writeByte(flag);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendChatMessage(String name, String text) {
        Packet p = new Packet(Msg.C_PRIVATE_CHAT);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeUTF(name);
            out.writeUTF(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    /** asks for a player's profile by name */
    public final void requestPlayerInfo(String name) {
        Packet p = new Packet(Msg.C_PLAYER_INFO_NAME);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeUTF(name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendCommand(String text) {
        Packet p = new Packet(Msg.C_CHAT_COMMAND);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeUTF(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendAttack(short skill, short target, ObjectList path) {
        Packet p = new Packet(Msg.C_ATTACK);
        try {
            DataOutputStream out = p.getOutputStream();
            // Layout: short skill, short target, then the unit list as writeUnits lays it out.
            // sendSkillCast below is the same under C_SKILL_CAST.
            out.writeShort(skill);
            out.writeShort(target);
            writeUnits(out, path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendSkillCast(short skill, short target, ObjectList path) {
        Packet p = new Packet(Msg.C_SKILL_CAST);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeShort(skill);
            out.writeShort(target);
            writeUnits(out, path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void syncPlayers(ObjectList players) {
        Packet p = new Packet(Msg.C_SYNC_PLAYERS);
        try {
            DataOutputStream out = p.getOutputStream();
            writeUnits(out, players);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendInventory(byte kind, ObjectList items) {
        Packet p = new Packet(Msg.C_INVENTORY_ORDER);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(kind);
            writeItems(out, items);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    /** ActionMenu: mode, item, amount, category */
    public final void sendShopBuy(int mode, int itemId, int amount, int category) {
        Packet p = new Packet(Msg.C_SHOP_BUY);
        try {
            DataOutputStream out = p.getOutputStream();
            // The ints are narrowed on the wire: mode and category to one byte, itemId and amount
            // to two. An amount of 70000 arrives as 4464.
            out.writeByte(mode);
            out.writeShort(itemId);
            out.writeShort(amount);
            out.writeByte(category);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendItemUse(int action, int id, int value) {
        Packet p = new Packet(Msg.C_ITEM_USE);
        try {
            DataOutputStream out = p.getOutputStream();
            // The id takes two bytes, action and value one each; the four-argument overload adds
            // an extra byte under C_ITEM_USE4.
            out.writeByte(action);
            out.writeShort(id);
            out.writeByte(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendItemUse(int action, int id, int value, int extra) {
        Packet p = new Packet(Msg.C_ITEM_USE4);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeShort(id);
            out.writeByte(value);
            out.writeByte(extra);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendItemDrop(int itemId, int category) {
        Packet p = new Packet(Msg.C_ITEM_DROP);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeShort(itemId);
            out.writeByte(category);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendShopMode(byte mode) {
        Packet p = new Packet(Msg.C_SHOP_MODE);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(mode);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    /** ResourceCache: char-part entry */
    public final void requestCharPart(short id) {
        Packet p = new Packet(Msg.C_ENTRY_REQUEST);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeShort(id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendGridChoice(byte choice) {
        Packet p = new Packet(Msg.C_GRID_CHOICE);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(choice);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void addStatPoints(byte stat, short amount) {
        Packet p = new Packet(Msg.C_STAT_POINTS);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(stat);
            out.writeShort(amount);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void assignAmount(short skill, short amount) {
        Packet p = new Packet(Msg.C_SKILL_POINTS);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeShort(skill);
            out.writeShort(amount);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void clearEntity(short id) {
        Packet p = new Packet(Msg.C_CLEAR_ENTITY);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeShort(id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void requestAction(byte action, short id, byte value) {
        Packet p = new Packet(Msg.C_LIST_ACTION);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeShort(id);
            out.writeByte(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void requestAction(int id) {
        Packet p = new Packet(Msg.C_NPC_ACTION);
        try {
            DataOutputStream out = p.getOutputStream();
            // Unlike the three-argument requestAction, this writes only the short id, under
            // C_NPC_ACTION.
            out.writeShort(id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void requestAnimation(short id) {
        Packet p = new Packet(Msg.C_ANIMATION_REQUEST);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeShort(id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void requestDungeon(byte action) {
        Packet p = new Packet(Msg.C_DUNGEON);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void requestItem(byte kind, short index) {
        Packet p = new Packet(Msg.C_ITEM_REQUEST);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(kind);
            out.writeShort(index);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void requestList(byte kind, short page) {
        Packet p = new Packet(Msg.C_LIST_REQUEST);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(kind);
            out.writeShort(page);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void requestPlayerInfo(byte kind, short id) {
        Packet p = new Packet(Msg.C_PLAYER_INFO);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(kind);
            out.writeShort(id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void requestRevive(byte kind) {
        Packet p = new Packet(Msg.C_REVIVE);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(kind);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void requestSkillEffect(byte kind, short id) {
        Packet p = new Packet(Msg.C_SKILL_EFFECT_REQUEST);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(kind);
            out.writeShort(id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void requestSync(byte kind, byte value, byte[] data) {
        Packet p = new Packet(Msg.C_SYNC_REQUEST);
        try {
            DataOutputStream out = p.getOutputStream();
            // The kind and value bytes come first, then data as writeBytes lays it out.
            out.writeByte(kind);
            out.writeByte(value);
            writeBytes(out, data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void selectPage(byte page) {
        Packet p = new Packet(Msg.C_SELECT_PAGE);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(page);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void selectTab(byte tab) {
        Packet p = new Packet(Msg.C_SELECT_TAB);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(tab);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    /**
     * Java picks the overload by static type: send((byte) 3) goes as C_ACTION, send(3) as
     * C_UNIT_INFO.
     */
    public final void send(byte action) {
        Packet p = new Packet(Msg.C_ACTION);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    /** asks for a player unit the client does not know */
    public final void send(int id) {
        Packet p = new Packet(Msg.C_UNIT_INFO);
        try {
            DataOutputStream out = p.getOutputStream();
            // The int id is sent as a short: 40000 arrives as -25536 when read as signed.
            out.writeShort(id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void send(byte action, String text) {
        Packet p = new Packet(Msg.C_ACTION_TEXT);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeUTF(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    /**
     * Differs from the next overload only in value's type: an int goes as C_CLAN with 4 bytes, a
     * short as C_CLAN_MEMBER with 2.
     */
    public final void send(byte action, String text, int value, byte flag) {
        Packet p = new Packet(Msg.C_CLAN);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeUTF(text);
            out.writeInt(value);
            out.writeByte(flag);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void send(byte action, String name, short value, byte flag) {
        Packet p = new Packet(Msg.C_CLAN_MEMBER);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeUTF(name);
            out.writeShort(value);
            out.writeByte(flag);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void send(byte action, byte value) {
        Packet p = new Packet(Msg.C_ACTION_BB);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeByte(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void send(byte action, byte value, byte extra) {
        Packet p = new Packet(Msg.C_ACTION_BBB);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeByte(value);
            out.writeByte(extra);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void send(byte action, byte value, byte[] data) {
        Packet p = new Packet(Msg.C_ACTION_DATA);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeByte(value);
            writeBytes(out, data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void send(byte action, byte value, byte extra, String text) {
        Packet p = new Packet(Msg.C_ACTION_BBBU);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeByte(value);
            out.writeByte(extra);
            out.writeUTF(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    /**
     * All fields are ints narrowed on the wire: action, kind and value to one byte, id and amount
     * to two.
     */
    public final void send(int action, int kind, int id, int value, int amount) {
        Packet p = new Packet(Msg.C_COMBINE);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeByte(kind);
            out.writeShort(id);
            out.writeByte(value);
            out.writeShort(amount);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    /**
     * An int value picks this overload (C_ACTION_BI, 4 bytes); a short picks C_ACTION_BS below.
     */
    public final void send(byte action, int value) {
        Packet p = new Packet(Msg.C_ACTION_BI);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeInt(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void send(byte action, short id) {
        Packet p = new Packet(Msg.C_ACTION_BS);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeShort(id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void send(byte action, short id, byte value) {
        Packet p = new Packet(Msg.C_ACTION_BSB);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeShort(id);
            out.writeByte(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void send(byte action, short id, int type, int value, String text) {
        Packet p = new Packet(Msg.C_TRADE_INVITE);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeShort(id);
            // type and value take 4 bytes each here.
            out.writeInt(type);
            out.writeInt(value);
            out.writeUTF(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void send(short action, String[] data) {
        Packet p = new Packet(Msg.C_DIALOG_REPLY);
        try {
            DataOutputStream out = p.getOutputStream();
            // A short action, then the strings as writeStrings lays them out.
            out.writeShort(action);
            writeStrings(out, data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendAction(byte action, String text, short id, byte value) {
        Packet p = new Packet(Msg.C_MARKET_TEXT);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeUTF(text);
            out.writeShort(id);
            out.writeByte(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    /**
     * The ints are narrowed: action, type and kind to one byte, id and amount to two.
     */
    public final void sendAction(int action, int type, int id, int kind, int amount) {
        Packet p = new Packet(Msg.C_MARKET);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeByte(type);
            out.writeShort(id);
            out.writeByte(kind);
            out.writeShort(amount);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendAction(byte action, short id) {
        Packet p = new Packet(Msg.C_MARKET_BS);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeShort(id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendAction(byte action, short id, int amount) {
        Packet p = new Packet(Msg.C_MARKET_BSI);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeShort(id);
            out.writeInt(amount);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendAction(byte action, short id, byte kind, int amount, String text) {
        Packet p = new Packet(Msg.C_MARKET_SELL);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeShort(id);
            out.writeByte(kind);
            out.writeInt(amount);
            out.writeUTF(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendArchive(byte index, byte action) {
        Packet p = new Packet(Msg.C_ARCHIVE);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(index);
            out.writeByte(action);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendBattleAction(byte action) {
        Packet p = new Packet(Msg.C_BATTLE);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendChoice(byte choice) {
        Packet p = new Packet(Msg.C_WHEEL_CHOICE);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(choice);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendCommand(byte action, byte value) {
        Packet p = new Packet(Msg.C_COMMAND_BB);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeByte(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendCommand(byte action, short id, byte value) {
        Packet p = new Packet(Msg.C_COMMAND_BSB);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeShort(id);
            out.writeByte(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendCommandEx(byte action, short id, byte value, byte extra) {
        Packet p = new Packet(Msg.C_COMMAND_EX);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeShort(id);
            out.writeByte(value);
            out.writeByte(extra);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendCommandZero(byte action, short id, byte value, byte extra) {
        Packet p = new Packet(Msg.C_COMMAND_ZERO);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeShort(id);
            out.writeByte(value);
            out.writeByte(extra);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendCraftRequest(int mode, byte action, short id, byte type, short amount) {
        Packet p = new Packet(Msg.C_CRAFT);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(mode);
            out.writeByte(action);
            out.writeShort(id);
            out.writeByte(type);
            out.writeShort(amount);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    /**
     * Same fields as C_CRAFT plus a two-byte bonus. sendCraftWithExtra has the same layout under
     * C_CRAFT_EXTRA.
     */
    public final void sendCraftWithBonus(int mode, int action, int id, int type, int amount, int bonus) {
        Packet p = new Packet(Msg.C_CRAFT_BONUS);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(mode);
            out.writeByte(action);
            out.writeShort(id);
            out.writeByte(type);
            out.writeShort(amount);
            out.writeShort(bonus);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendCraftWithExtra(int mode, int action, int id, int type, int amount, int extra) {
        Packet p = new Packet(Msg.C_CRAFT_EXTRA);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(mode);
            out.writeByte(action);
            out.writeShort(id);
            out.writeByte(type);
            out.writeShort(amount);
            out.writeShort(extra);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendDiscard(byte action, short id, byte type) {
        Packet p = new Packet(Msg.C_DISCARD);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeShort(id);
            out.writeByte(type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendError(byte code) {
        Packet p = new Packet(Msg.C_CLIENT_ERROR);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(code);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendEvent(byte action, byte value) {
        Packet p = new Packet(Msg.C_EVENT);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeByte(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendFriendRequest(byte action, short id, int type) {
        Packet p = new Packet(Msg.C_FRIEND);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeShort(id);
            // type is an int sent as one byte.
            out.writeByte(type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendGhostKey(byte key) {
        Packet p = new Packet(Msg.C_GHOST_KEY);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(key);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendItem(short id, byte action) {
        Packet p = new Packet(Msg.C_UNIFORM_ITEM);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeShort(id);
            out.writeByte(action);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendItemAction(byte action) {
        Packet p = new Packet(Msg.C_CHEST);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendItemAction(byte action, byte value) {
        Packet p = new Packet(Msg.C_CHEST_BB);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeByte(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    /**
     * Layout: byte action, short id, byte slot, int amount.
     */
    public final void sendItemAction(byte action, short id, byte slot, int amount) {
        Packet p = new Packet(Msg.C_CHEST_ITEM);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeShort(id);
            out.writeByte(slot);
            out.writeInt(amount);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendItemAction(int mode, int action, int id, int type, int amount) {
        Packet p = new Packet(Msg.C_CRAFT_ITEM);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(mode);
            out.writeByte(action);
            out.writeShort(id);
            out.writeByte(type);
            out.writeShort(amount);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendItemCommand(int action, int id, int type, int amount) {
        Packet p = new Packet(Msg.C_CRAFT_COMMAND);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeShort(id);
            out.writeByte(type);
            out.writeShort(amount);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendItemPair(int action, int first, int second) {
        Packet p = new Packet(Msg.C_CRAFT_PAIR);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeShort(first);
            out.writeShort(second);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendItemInfo(int action, int id, int category, int count) {
        Packet p = new Packet(Msg.C_ITEM_INFO);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeShort(id);
            out.writeByte(category);
            // count goes as a full 4-byte int.
            out.writeInt(count);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendInspect(int id, int type) {
        Packet p = new Packet(Msg.C_INSPECT);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeShort(id);
            out.writeByte(type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendItemQuery(short key) {
        Packet p = new Packet(Msg.C_ITEM_QUERY);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeShort(key);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendMode(byte mode) {
        Packet p = new Packet(Msg.C_MODE);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(mode);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendMode(byte mode, byte value) {
        Packet p = new Packet(Msg.C_MODE_BB);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(mode);
            out.writeByte(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendModeRequest(byte mode, short id, byte value) {
        Packet p = new Packet(Msg.C_MODE_REQUEST);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(mode);
            out.writeShort(id);
            out.writeByte(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendPickup(int id, int type) {
        Packet p = new Packet(Msg.C_PICKUP);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeShort(id);
            out.writeByte(type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendPing(int value) {
        Packet p = new Packet(Msg.C_PING);
        try {
            DataOutputStream out = p.getOutputStream();
            // value is an int sent as two bytes.
            out.writeShort(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendQuest(byte action, short id) {
        Packet p = new Packet(Msg.C_QUEST);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeShort(id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    /**
     * sendRequest(byte) and sendRequest(int) send different packets: a byte goes as C_REQUEST, an
     * int id as C_MONSTER_INFO.
     */
    public final void sendRequest(byte action) {
        Packet p = new Packet(Msg.C_REQUEST);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    /** asks for a monster the client does not know */
    public final void sendRequest(int id) {
        Packet p = new Packet(Msg.C_MONSTER_INFO);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeShort(id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendRequest(byte action, byte target, short index, byte value, short amount) {
        Packet p = new Packet(Msg.C_REQUEST_SELECT);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeByte(target);
            out.writeShort(index);
            out.writeByte(value);
            out.writeShort(amount);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    /**
     * An int value picks C_REQUEST_BI; a short id picks C_REQUEST_BS below.
     */
    public final void sendRequest(byte action, int value) {
        Packet p = new Packet(Msg.C_REQUEST_BI);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeInt(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendRequest(byte action, short id) {
        Packet p = new Packet(Msg.C_REQUEST_BS);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeShort(id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendRequest(byte action, short id, int amount) {
        Packet p = new Packet(Msg.C_REQUEST_BSI);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeShort(id);
            out.writeInt(amount);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    /**
     * Both ints go as one byte each, so an index over 255 keeps only its low 8 bits.
     */
    public final void sendSelect(int kind, int index) {
        Packet p = new Packet(Msg.C_SELECT);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(kind);
            out.writeByte(index);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendShortcut(byte action, byte value) {
        Packet p = new Packet(Msg.C_SHORTCUT);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeByte(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendSkill(byte action, byte slot, short id, byte value, short amount) {
        Packet p = new Packet(Msg.C_SKILL);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeByte(slot);
            out.writeShort(id);
            out.writeByte(value);
            out.writeShort(amount);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendSkillAction(byte action, byte kind, byte tier) {
        Packet p = new Packet(Msg.C_SKILL_TIER);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeByte(kind);
            out.writeByte(tier);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendSkillUse(byte action, short id, byte value, short amount) {
        Packet p = new Packet(Msg.C_SKILL_UPGRADE);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeShort(id);
            out.writeByte(value);
            out.writeShort(amount);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendSlot(byte action, short value, byte extra) {
        Packet p = new Packet(Msg.C_SLOT);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeShort(value);
            out.writeByte(extra);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendSlotCommand(int action, int id) {
        Packet p = new Packet(Msg.C_CRAFT_SLOT);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeShort(id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendTarget(byte action, short page, short count) {
        Packet p = new Packet(Msg.C_TARGET_PAGE);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeShort(page);
            out.writeShort(count);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void sendTrade(byte action, short id, byte type, int amount, String text) {
        Packet p = new Packet(Msg.C_TRADE);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeShort(id);
            out.writeByte(type);
            out.writeInt(amount);
            out.writeUTF(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    /**
     * This int overload uses C_STORE with no text; the byte/short overload above uses C_TRADE with
     * trailing text.
     */
    public final void sendTrade(int action, int id, int type, int amount) {
        Packet p = new Packet(Msg.C_STORE);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(action);
            out.writeShort(id);
            out.writeByte(type);
            out.writeInt(amount);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void setOption(byte option, byte value) {
        Packet p = new Packet(Msg.C_OPTION);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(option);
            out.writeByte(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void useItem(int id, int slot) {
        Packet p = new Packet(Msg.C_USE_ITEM);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeShort(id);
            // The id takes two bytes, the slot one.
            out.writeByte(slot);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    /**
     * kind takes one byte and id a full 4-byte int, unlike the two-byte ids elsewhere.
     */
    public final void removeEntry(int kind, int id) {
        Packet p = new Packet(Msg.C_REMOVE_ENTRY);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeByte(kind);
            out.writeInt(id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    public final void notifyEntry(int id) {
        Packet p = new Packet(Msg.C_NOTIFY_ENTRY);
        try {
            DataOutputStream out = p.getOutputStream();
            out.writeInt(id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }

    /** Plays the chosen character (for the character select screen, ActorList). */
    public final void selectCharacter(short id) {
        Packet p = new Packet(Msg.C_CHAR_SELECT);
        try {
            p.getOutputStream().writeShort(id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(p);
    }
}
