/*
 * STAND-IN for the game's server, which can't be had. It is not the original server: it speaks the
 * client's framing (type byte, 2-byte length, body; the -27 key handshake, then the XOR stream) and the
 * project's own message numbers (game8/Msg.java, compiled in), and answers the client's jobs from memory:
 * login (and refusals), data-table versions and tables, character list/create/select, entering a map
 * (map, NPCs, monsters), moves, chat, inventory and item actions, NPC shop, trade, crafting and upgrade,
 * lucky wheel, daily archive, quests, clan, friends, party, dungeon group, battle queue, attacks, skills,
 * and what it sends on its own (notices, item/NPC images). Each answer is written field by field in the
 * order game8's PacketHandler reads it. The stand-in's own rules (prices, damage, rewards, NPC roles)
 * are plain made-up values. Everything is kept in memory only.
 *
 * Build and run (plain javac, from the repo root):
 *   javac -d /tmp/stubs stubs/*.java src/main/java/game8/Msg.java
 *   java -cp /tmp/stubs GameServer [port]          (default port: GameMidlet.DEFAULT_PORT, 19128)
 */

import game8.Msg;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class GameServer {
    /** Same default as GameMidlet.DEFAULT_PORT (the client's default server is this machine). */
    public static final int DEFAULT_PORT = 19128;

    static final Hashtable accounts = new Hashtable(); // user -> Account
    static int nextCharId = 1;
    static final Hashtable online = new Hashtable(); // hero id (Short) -> Session
    static final Hashtable clans = new Hashtable(); // clan id (Short) -> Clan
    static int nextClanId = 1;
    static final Vector dungeonGroup = new Vector(); // Hero, leader first
    static final Vector battleQueue = new Vector(); // Session

    /** The stand-in's item catalogue: id = index + 1; kind 4 (readItem), icon image 10000 + id. */
    static final String[] ITEM_NAMES = {"Potion", "Elixir", "Sword", "Shield", "Herb"};
    static final short[] ITEM_PRICES = {10, 25, 100, 80, 5};

    /** NPCs of every map: class id, name, role. Type 3: Monster.interact sends requestAction(id). */
    static final String[] NPC_NAMES = {"Guide", "Shop", "Smith", "Crafter", "Trainer", "Wheel", "Archive", "Dungeon", "Elder"};

    /** Quests: id = index + 1, title, monsters to defeat, gold reward. */
    static final String[] QUEST_TITLES = {"First hunt", "Pest control"};
    static final int[] QUEST_KILLS = {1, 3};
    static final int[] QUEST_GOLD = {50, 150};

    static int price(int itemId) {
        return itemId >= 1 && itemId <= ITEM_PRICES.length ? ITEM_PRICES[itemId - 1] : 1;
    }

    static String itemName(int itemId) {
        return itemId >= 1 && itemId <= ITEM_NAMES.length ? ITEM_NAMES[itemId - 1] : "Item " + itemId;
    }

    static class Account {
        String pass;
        Vector chars = new Vector();
    }

    static class Hero {
        short id;
        String name;
        byte head;
        int body;
        int headPart;
        short level = 1;
        short mapId = 1;
        short x = 120;
        short y = 120;
        int hp = 100;
        int maxHp = 100;
        int mp = 50;
        int maxMp = 50;
        int exp;
        int gold = 1000;
        int statPoints = 5;
        int[] stats = new int[4];
        Vector items = new Vector(); // Stack, in inventory order
        Hashtable skills = new Hashtable(); // skill id (Short) -> level (Integer)
        int[] questStatus = new int[QUEST_TITLES.length]; // 0 offered, 1 taken, 2 done, 3 handed in
        int[] questKills = new int[QUEST_TITLES.length];
        int kills;
        int sold;
        int crafted;
        boolean[] archiveClaimed = new boolean[3];
        Vector friends = new Vector(); // Hero
        Vector friendAsks = new Vector(); // Hero who asked to be friends
        Clan clan;
        Party party;
        Hero partyAsk; // who invited this hero

        Hero() {
            items.addElement(new Stack(1, 3));
            items.addElement(new Stack(5, 2));
            skills.put(Short.valueOf((short) 1), Integer.valueOf(1));
        }

        Stack stack(int itemId) {
            for (int i = 0; i < items.size(); i++) {
                Stack st = (Stack) items.elementAt(i);
                if (st.id == itemId) {
                    return st;
                }
            }
            return null;
        }
    }

    static class Stack {
        short id;
        short qty;
        short plus; // upgrade level

        Stack(int id, int qty) {
            this.id = (short) id;
            this.qty = (short) qty;
        }
    }

    static class Mob {
        short id;
        short level = 1;
        int hp = 30;
        int exp = 5;
    }

    static class Clan {
        short id;
        String name;
        Hero leader;
        String notice = "";
        int funds;
        Vector members = new Vector(); // Hero
    }

    static class Party {
        Vector members = new Vector(); // Hero, leader first
    }

    /** One trade between two sessions; side 0 = the inviter. */
    static class Trade {
        Session[] side = new Session[2];
        Vector[] offer = {new Vector(), new Vector()}; // Stack (id, amount)
        int[] gold = new int[2];
        int[] state = new int[2]; // 0 open, 1 locked, 2 confirmed

        int sideOf(Session s) {
            return side[0] == s ? 0 : 1;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ServerSocket server = listen(port);
        System.out.println("stand-in server on " + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort());
        serve(server);
    }

    /** Listens on the loopback interface only. */
    public static ServerSocket listen(int port) throws IOException {
        return new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
    }

    public static void serve(ServerSocket server) throws IOException {
        while (true) {
            final Socket s = server.accept();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        new Session(s).run();
                    } catch (IOException e) {
                        System.out.println("session ended: " + e);
                    } finally {
                        try {
                            s.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }).start();
        }
    }

    /** One client connection. */
    static class Session {
        final DataInputStream in;
        final OutputStream out;
        byte[] key;
        boolean encrypted;
        int readIndex;
        int writeIndex;
        Account account;
        Hero hero;
        boolean shopOpen;
        Hashtable mobs = new Hashtable(); // monster id (Short) -> Mob, on the current map
        short[] craftSlots = {-1, -1, -1, -1};
        short upgradeItem = -1;
        short upgradeSkill = -1;
        byte[] wheelPicked;
        Trade trade;
        Session tradeAsk; // who invited this session to trade

        Session(Socket s) throws IOException {
            in = new DataInputStream(s.getInputStream());
            out = s.getOutputStream();
        }

        void run() throws IOException {
            try {
                loop();
            } finally {
                synchronized (GameServer.class) {
                    leave();
                }
            }
        }

        void loop() throws IOException {
            while (true) {
                byte type = dec(in.readByte());
                int length = (dec(in.readByte()) & 255) << 8 | dec(in.readByte()) & 255;
                byte[] body = new byte[length];
                in.readFully(body);
                for (int i = 0; i < length; i++) {
                    body[i] = dec(body[i]);
                }
                synchronized (GameServer.class) {
                    handle(type, new DataInputStream(new java.io.ByteArrayInputStream(body)));
                }
            }
        }

        byte dec(byte b) {
            if (!encrypted) {
                return b;
            }
            byte r = (byte) (b ^ key[readIndex++]);
            if (readIndex >= key.length) {
                readIndex = 0;
            }
            return r;
        }

        byte enc(byte b) {
            if (!encrypted) {
                return b;
            }
            byte r = (byte) (b ^ key[writeIndex++]);
            if (writeIndex >= key.length) {
                writeIndex = 0;
            }
            return r;
        }

        /** type, [length hi, lo], body - the same order and XOR as the client's PacketReader reads. */
        synchronized void send(byte type, Body body) throws IOException {
            byte[] data = body == null ? new byte[0] : body.toByteArray();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            buf.write(enc(type));
            int fixed = Msg.fixedLength(type);
            if (fixed < 0) {
                buf.write(enc((byte) (data.length >> 8)));
                buf.write(enc((byte) data.length));
            } else if (fixed != data.length) {
                throw new IOException("message " + type + " must be " + fixed + " bytes");
            }
            for (int i = 0; i < data.length; i++) {
                buf.write(enc(data[i]));
            }
            out.write(buf.toByteArray());
            out.flush();
        }

        void handle(byte type, DataInputStream p) throws IOException {
            if (hero == null && !beforeWorld(type)) {
                System.out.println("message " + type + " needs a character in the world");
                return;
            }
            switch (type) {
            case Msg.KEY:
                sendKey();
                break;
            case Msg.C_LOGIN:
                login(p.readUTF(), p.readUTF(), p.readByte());
                break;
            case Msg.C_REGISTER:
                register(p.readUTF(), p.readUTF());
                break;
            case Msg.C_DATA_REQUEST:
                sendData(p.readByte());
                break;
            case Msg.C_CHAR_CREATE:
                createHero(p.readUTF(), p.readByte(), p.readShort(), p.readShort());
                break;
            case Msg.C_CHAR_SELECT:
                selectHero(p.readShort());
                break;
            case Msg.C_MAP_REQUEST:
                if (hero != null) {
                    hero.mapId = p.readShort();
                    enterMap();
                }
                break;
            case Msg.C_LEAVE_MAP:
                if (hero != null) {
                    hero.mapId = 1;
                    hero.x = 120;
                    hero.y = 120;
                    enterMap();
                }
                break;
            case Msg.C_MOVE:
            case Msg.C_POSITION:
                if (hero != null) {
                    hero.x = p.readShort();
                    hero.y = p.readShort();
                }
                break;
            case Msg.C_CHAT:
                p.readByte();
                say(p.readUTF());
                break;
            case Msg.C_PRIVATE_CHAT: {
                String to = p.readUTF();
                String text = p.readUTF();
                Body b = new Body();
                b.utf(to);
                b.utf(text);
                send(Msg.S_CHAT, b);
                break;
            }
            case Msg.C_ACTION_DATA: {
                byte group = p.readByte();
                byte kind = p.readByte();
                sendState(group, kind);
                break;
            }
            case Msg.C_NPC_ACTION:
                talkTo(p.readShort());
                break;
            case Msg.C_SHOP_BUY: {
                p.readByte();
                short id = p.readShort();
                short amount = p.readShort();
                buy(id, amount);
                break;
            }
            case Msg.C_ITEM_DROP: {
                short id = p.readShort();
                if (shopOpen) {
                    sell(id, 1);
                } else {
                    drop(id);
                }
                break;
            }
            case Msg.C_DISCARD:
                p.readByte();
                drop(p.readShort());
                break;
            case Msg.C_STORE: {
                byte action = p.readByte();
                short id = p.readShort();
                p.readByte();
                int amount = p.readInt();
                if (action == 0) {
                    sell(id, amount);
                } else {
                    System.out.println("store action " + action + " not served by the stand-in");
                }
                break;
            }
            case Msg.C_USE_ITEM:
                use(p.readShort());
                break;
            case Msg.C_MARKET: {
                byte action = p.readByte();
                p.readByte();
                short id = p.readShort();
                if (action == 0) {
                    use(id);
                } else {
                    System.out.println("item action " + action + " not served by the stand-in");
                }
                break;
            }
            case Msg.C_INVENTORY_ORDER:
                sort(p);
                break;
            case Msg.C_ATTACK:
                attack(p.readShort(), p.readShort(), false);
                break;
            case Msg.C_SKILL_CAST:
                attack(p.readShort(), p.readShort(), true);
                break;
            case Msg.C_SKILL_UPGRADE: {
                byte action = p.readByte();
                short id = p.readShort();
                if (action == 9) {
                    placeSkill(id);
                } else if (action == 12) {
                    upgradeSkill(id);
                }
                break;
            }
            case Msg.C_STAT_POINTS:
                addStat(p.readByte(), p.readShort());
                break;
            case Msg.C_TRADE_INVITE: {
                byte action = p.readByte();
                short id = p.readShort();
                if (action == 6) {
                    tradeInvite(id);
                }
                break;
            }
            case Msg.C_TRADE: {
                byte action = p.readByte();
                short id = p.readShort();
                byte kind = p.readByte();
                int amount = p.readInt();
                trade(action, id, kind, amount, p.readUTF());
                break;
            }
            case Msg.C_CRAFT: {
                p.readByte();
                byte action = p.readByte();
                short id = p.readShort();
                p.readByte();
                craft(action, id);
                break;
            }
            case Msg.C_CRAFT_ITEM: {
                p.readByte();
                byte action = p.readByte();
                short id = p.readShort();
                upgradeItem(action, id);
                break;
            }
            case Msg.C_SELECT_PAGE:
                if (p.readByte() == 1) {
                    sendWheelItems();
                }
                break;
            case Msg.C_WHEEL_CHOICE:
                spinWheel();
                break;
            case Msg.C_ARCHIVE: {
                byte index = p.readByte();
                if (p.readByte() == 1) {
                    claimArchive(index);
                } else {
                    sendArchive();
                }
                break;
            }
            case Msg.C_QUEST: {
                byte action = p.readByte();
                short id = p.readShort();
                if (action == 1) {
                    takeQuest(id);
                } else if (action == 4) {
                    finishQuest(id);
                }
                break;
            }
            case Msg.C_CLAN: {
                byte action = p.readByte();
                String text = p.readUTF();
                clan(action, text, p.readInt());
                break;
            }
            case Msg.C_FRIEND:
                p.readByte();
                askFriend(p.readShort());
                break;
            case Msg.C_REMOVE_ENTRY:
                p.readByte();
                removeFriend(p.readInt());
                break;
            case Msg.C_REQUEST_BI:
                if (p.readByte() == 2) {
                    sendFriends();
                }
                break;
            case Msg.C_ACTION_BS: {
                byte action = p.readByte();
                short id = p.readShort();
                if (action == 0) {
                    partyInvite(id);
                } else if (action == 2) {
                    partyLeave(id);
                } else if (action == 3) {
                    partyDisband();
                }
                break;
            }
            case Msg.C_DUNGEON:
                dungeon(p.readByte());
                break;
            case Msg.C_BATTLE:
                battle(p.readByte());
                break;
            default:
                System.out.println("not handled by the stand-in: message " + type);
                break;
            }
        }

        /** byte n + n bytes; the client XOR-chains them (key[i+1] ^= key[i]), so they are sent unchained. */
        void sendKey() throws IOException {
            Random r = new Random();
            byte[] k = new byte[8];
            for (int i = 0; i < k.length; i++) {
                k[i] = (byte) (r.nextInt(255) + 1);
            }
            Body b = new Body();
            b.b(k.length);
            b.b(k[0]);
            for (int i = 1; i < k.length; i++) {
                b.b(k[i] ^ k[i - 1]);
            }
            send(Msg.KEY, b);
            key = k;
            encrypted = true;
        }

        void refuse(String text) throws IOException {
            // PacketHandler.handleLoginResult: byte 0 = refused, UTF reason
            Body b = new Body();
            b.b(0);
            b.utf(text);
            send(Msg.S_LOGIN_RESULT, b);
        }

        void login(String user, String pass, byte type) throws IOException {
            if (user.trim().length() == 0 || pass.trim().length() == 0) {
                refuse("Enter a user name and a password.");
                return;
            }
            Account a = (Account) accounts.get(user);
            if (a == null) {
                // the stand-in opens an account on the first login of a new name
                a = new Account();
                a.pass = pass;
                accounts.put(user, a);
            } else if (!a.pass.equals(pass)) {
                refuse("Wrong password.");
                return;
            }
            account = a;
            sendVersions();
            sendCharList();
        }

        void register(String user, String pass) throws IOException {
            if (user.trim().length() == 0 || pass.trim().length() == 0) {
                refuse("Enter a user name and a password.");
            } else if (accounts.get(user) != null) {
                refuse("That name is taken.");
            } else {
                Account a = new Account();
                a.pass = pass;
                accounts.put(user, a);
                messageBox("Account created.");
            }
        }

        void messageBox(String text) throws IOException {
            // PacketHandler.handleMessageBox: UTF text, short reference id
            Body b = new Body();
            b.utf(text);
            b.s(-1);
            send(Msg.S_HANDLE_MESSAGE_BOX, b);
        }

        /** PacketHandler.handleDataReload: ten shorts (mon, potion, attri, -, nameMap, quest, -, image, upgrade, clanPotion). */
        void sendVersions() throws IOException {
            Body b = new Body();
            for (int i = 0; i < 10; i++) {
                b.s(1);
            }
            send(Msg.S_DATA_VERSIONS, b);
        }

        /** PacketHandler.dispatch: kind byte, then that kind's layout (empty tables). */
        void sendData(byte kind) throws IOException {
            Body b = new Body();
            b.b(kind);
            switch (kind) {
            case 17:
                b.l(System.currentTimeMillis());
                break;
            case 4:
            case 10:
            case 13:
            case 26:
            case 30:
            case 11:
                b.b(0);
                break;
            case 19:
                b.b(0);
                b.b(0);
                break;
            case 8:
                b.s(1);
                b.s(1000);
                b.s(1);
                break;
            case 21:
                b.b(0);
                break;
            case 2:  // dataAttri: short n = 0, short version
            case 7:  // dataNamePotionquest: short n = 0, short version
                b.s(0);
                b.s(1);
                break;
            case 15: // dataMon, dataPotion(Clan), dataNameMap, dataUpgradeSave: empty placeholders
            case 25:
            case 28:
            case 29:
            case 18:
            case 6:
                b.s(0);
                break;
            case 12:
                b.b(0);
                break;
            default:
                System.out.println("data kind " + kind + " not served by the stand-in");
                return;
            }
            send(Msg.S_DATA, b);
        }

        /** PacketHandler.readObjectList: byte n; n x {short id, UTF name, byte level, short maxHp, short x, short y, short clan (-1), byte slots, byte extra}. */
        void sendCharList() throws IOException {
            Body b = new Body();
            b.b(account.chars.size());
            for (Enumeration e = account.chars.elements(); e.hasMoreElements();) {
                Hero h = (Hero) e.nextElement();
                b.s(h.id);
                b.utf(h.name);
                b.b(h.level);
                b.s(100);
                b.s(h.x);
                b.s(h.y);
                b.s(-1);
                b.b(0);
                b.b(0);
            }
            send(Msg.S_CHAR_LIST, b);
        }

        void createHero(String name, byte head, int body, int headPart) throws IOException {
            if (account == null) {
                return;
            }
            name = name.trim();
            if (name.length() == 0) {
                messageBox("Enter a name.");
                return;
            }
            for (Enumeration e = accounts.elements(); e.hasMoreElements();) {
                Account a = (Account) e.nextElement();
                for (int i = 0; i < a.chars.size(); i++) {
                    if (((Hero) a.chars.elementAt(i)).name.equalsIgnoreCase(name)) {
                        messageBox("That name is taken.");
                        return;
                    }
                }
            }
            Hero h = new Hero();
            synchronized (GameServer.class) {
                h.id = (short) nextCharId++;
            }
            h.name = name;
            h.head = head;
            h.body = body;
            h.headPart = headPart;
            account.chars.addElement(h);
            hero = h;
            enterWorld();
        }

        void selectHero(short id) throws IOException {
            if (account == null) {
                return;
            }
            for (int i = 0; i < account.chars.size(); i++) {
                Hero h = (Hero) account.chars.elementAt(i);
                if (h.id == id) {
                    hero = h;
                    enterWorld();
                    return;
                }
            }
        }

        /** The messages a session may send before it plays a character. */
        boolean beforeWorld(byte type) {
            switch (type) {
            case Msg.KEY:
            case Msg.C_LOGIN:
            case Msg.C_REGISTER:
            case Msg.C_DATA_REQUEST:
            case Msg.C_CHAR_CREATE:
            case Msg.C_CHAR_SELECT:
            case Msg.C_MAP_REQUEST:
            case Msg.C_LEAVE_MAP:
            case Msg.C_MOVE:
            case Msg.C_POSITION:
            case Msg.C_CHAT:
            case Msg.C_PRIVATE_CHAT:
                return true;
            default:
                return false;
            }
        }

        void enterWorld() throws IOException {
            Session old = (Session) online.get(Short.valueOf(hero.id));
            if (old != null && old != this) {
                old.leave();
            }
            online.put(Short.valueOf(hero.id), this);
            sendCharacter();
            enterMap();
            sendNotices();
        }

        /** Sent on the server's own after entering the world: a system notice and a remote notice. */
        void sendNotices() throws IOException {
            Body b = new Body();
            b.b(0);
            b.s(0);
            b.utf("Welcome, " + hero.name + ".");
            b.s(-1);
            b.b(0);
            send(Msg.S_HANDLE_SYSTEM_NOTICE, b);
            b = new Body();
            b.s(1);
            b.utf(online.size() + " online");
            send(Msg.S_HANDLE_REMOTE_NOTICE, b);
        }

        /** PacketHandler.loadCharacter, field by field. */
        void sendCharacter() throws IOException {
            Body b = new Body();
            b.s(hero.level);
            b.utf(hero.name);
            b.i(hero.hp);
            b.i(hero.maxHp);
            b.i(hero.mp);
            b.i(hero.maxMp);
            b.s(0);   // kind
            b.s(0);
            b.s(0);
            b.s(0);
            b.i(hero.gold);
            b.b(0);    // sex
            b.i(hero.exp);
            b.s(0);    // max step
            b.b(0);    // class
            b.b(0);    // skipped byte
            b.b(0);    // skip flag
            b.b(0);    // job
            b.b(0);    // class list: none
            b.s(0);    // counter
            b.b(0);    // hotkeys: none
            b.b(hero.stats.length); // effects: byte type, int value (the four stats)
            for (int i = 0; i < hero.stats.length; i++) {
                b.b(i);
                b.i(hero.stats[i]);
            }
            b.s(-1);
            b.s(-1);
            b.s(-1);
            send(Msg.S_CHARACTER, b);
        }

        /** PacketHandler.readPlayerData + readMapState (resources-jobs.md A6), then NPCs and monsters. */
        void enterMap() throws IOException {
            int columns = 20;
            int rows = 15;
            Body b = new Body();
            b.s(hero.mapId);
            b.b(0); // difficulty
            b.b(0); // view mode
            b.s(hero.x);
            b.s(hero.y);
            b.i(hero.hp);
            b.i(hero.mp);
            b.i(hero.exp);
            b.i(hero.gold);
            b.b(1);   // has scene
            b.b(0);   // scene type
            // header for TileMap.loadExtra: short columns, short rows, rows*columns tile bytes (0 = open)
            b.i(4 + columns * rows);
            b.s(columns);
            b.s(rows);
            for (int i = 0; i < columns * rows; i++) {
                b.b(0);
            }
            b.i(0);   // tile data: none
            b.b(0);   // labelled points: none
            b.b(0);   // kind
            b.s(0);   // pending value
            b.b(-1);  // background effect: none
            b.b(0);
            b.b(0);   // stage
            b.utf("Map " + hero.mapId);
            send(Msg.S_MAP, b);
            sendNpcs();
            sendMonsters();
        }

        /** PacketHandler.loadMapEntities: the NPCs (NPC_NAMES), then their images. */
        void sendNpcs() throws IOException {
            Body b = new Body();
            b.b(NPC_NAMES.length);
            for (int i = 0; i < NPC_NAMES.length; i++) {
                b.s(i + 1);    // class
                b.utf(NPC_NAMES[i]);
                b.utf(NPC_NAMES[i]);
                b.utf("");
                b.s(40 + i * 30);
                b.s(100);
                b.b(i == 0 ? 1 : 3); // type: 1 only selects, others send requestAction(id)
                b.b(0);        // facing
                b.b(1);        // level
                b.b(0);        // battle rank
                b.b(0);        // no parts: pose follows
                b.b(0);
                b.b(0);
            }
            send(Msg.S_LOAD_MAP_ENTITIES, b);
            for (int i = 0; i < NPC_NAMES.length; i++) {
                sendImage(22000 + i + 1);
            }
        }

        /** PacketHandler.spawnEntity: short id, short type, short x, short y, short level, int hp, int exp, short equip, short cooldown, byte variant. */
        void sendMonsters() throws IOException {
            mobs.clear();
            for (int i = 0; i < 3; i++) {
                Mob m = new Mob();
                m.id = (short) (1000 + i);
                m.level = (short) (hero.mapId);
                m.hp = 30 * m.level;
                m.exp = 5 * m.level;
                mobs.put(Short.valueOf(m.id), m);
                spawn(m, 60 + i * 80, 250);
            }
        }

        void spawn(Mob m, int x, int y) throws IOException {
            Body b = new Body();
            b.s(m.id);
            b.s(1);
            b.s(x);
            b.s(y);
            b.s(m.level);
            b.i(m.hp);
            b.i(m.exp);
            b.s(-1);
            b.s(0);
            b.b(0);
            send(Msg.S_SPAWN_MONSTER_UNIT, b);
        }

        /** PacketHandler.dispatchResource: short image id, then the PNG bytes (a plain square coloured from the id). */
        void sendImage(int id) throws IOException {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB);
            int rgb = 0xff000000 | (id * 0x9E3779B1) & 0xffffff;
            for (int y = 1; y < 15; y++) {
                for (int x = 1; x < 15; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", png);
            Body b = new Body();
            b.s(id);
            b.write(png.toByteArray());
            send(Msg.S_DISPATCH_RESOURCE, b);
        }

        /** The line said back: a speech bubble over the speaker (onSpeechBubble) and a chat line (onChatMessage). */
        void say(String text) throws IOException {
            if (hero == null || text.trim().length() == 0) {
                return;
            }
            Body b = new Body();
            b.s(hero.id);
            b.b(0);
            b.utf(text);
            send(Msg.S_SAY, b);
            b = new Body();
            b.utf(hero.name);
            b.utf(text);
            send(Msg.S_CHAT, b);
        }
    }

    /** A message body being written. */
    static class Body extends DataOutputStream {
        Body() {
            super(new ByteArrayOutputStream());
        }

        byte[] toByteArray() {
            return ((ByteArrayOutputStream) out).toByteArray();
        }

        void b(int v) throws IOException {
            writeByte(v);
        }

        void s(int v) throws IOException {
            writeShort(v);
        }

        void i(int v) throws IOException {
            writeInt(v);
        }

        void l(long v) throws IOException {
            writeLong(v);
        }

        void utf(String v) throws IOException {
            writeUTF(v);
        }
    }
}
