/*
 * STAND-IN for the game's server, which can't be had. It is not the original server: it speaks the
 * client's framing (type byte, 2-byte length, body; the -27 key handshake, then the XOR stream) and the
 * project's own message numbers (game8/Msg.java, compiled in), and answers the client's jobs from memory:
 * login (and refusals), data-table versions and tables, character list/create/select, entering a map
 * (map, NPCs, monsters), moves, chat, inventory and item actions, NPC shop, trade, crafting and upgrade, enhance roll, fusion,
 * lucky wheel, daily archive, quests, clan, friends, party, dungeon group, battle queue, attacks, skills,
 * and what it sends on its own (notices, item/NPC images). Each answer is written field by field in the
 * order game8's PacketHandler reads it. The stand-in's own rules (prices, damage, rewards, NPC roles)
 * are plain made-up values. Everything is kept in memory only.
 *
 * Chat commands (a chat line the stand-in takes instead of saying it), for what the server starts on its own:
 *   /notice, /notice0, /notice1   status message of level 2 (default), 0 or 1
 *   /success, /box, /remote       success line in chat, message box, remote notice 2 (the Herb's text, also sent when asked)
 *   /quit                         the server-forced quit (Msg.S_QUIT_GAME)
 *   /npcsay                       the Guide (an NPC, unit type 2) says a line over its head (onSpeechBubble)
 *   /die                          the player's hp drops to 0 (going home with C_LEAVE_MAP heals; so does C_REVIVE, with the pick-up box on;
 *                                 on PHRASE_MAP, whose dead get no Menu, he is up at home after REVIVE_WAIT)
 *   /hit                          a hit of 30 hp on the player, at least 1 hp left (handleHpUpdate), as from a monster: a Potion then restores
 *   /level20 (any number)         the hero's level (setUnitLevel) and the level-up (applyPlayerAction 0); 20 shows tutorial step 19
 *   /board, /board1 ... /board5   image board (handleDataLoad) of mode 0 (3 images), 1, 2, 3, 4, 5
 *   /market                       player market tabs (handleBattleCommand 2; its lists answer C_MARKET 8/9)
 *   /pets, /petskills             companion list (handleActionResult 0, 3: InventoryScreen)
 *   /battleinfo, /party           battle info list (handleBattleInfo 0), party list (handleSceneObjects 0)
 *   /carousel, /maxattr           companion pages (onBuddyUpdate type 9), max-level attributes (handleInventoryUpdate 0, 2)
 *   /reward                       grid reward screen (handleSkillTree 0; its entries answer C_SELECT_TAB 3)
 *   /watch                        spectator view of this map (handleSequence, view 1, its heroes on team 1; C_LEAVE_SPECTATE ends it)
 *   /minimap, /voice, /grid       list of maps with a number each (handleShopData 4), quick-chat phrases (handleMessageCommand 3, 2),
 *                                 tile grid (handleTileCommand 3, 2)
 *   /wear                         the hero wears a Sword (onCharacterAppearance, slot 0) and gets a stronger Shield for that slot (onPlayerUpdate, kind 3)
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
    static int nextGuest = 1;
    static final Vector market = new Vector(); // Listing, the player market's offers
    static final Vector dungeonGroup = new Vector(); // Hero, leader first
    static final Vector battleQueue = new Vector(); // Session

    /** The stand-in's item catalogue: id = index + 1; kind 4 (readItem), icon image 10000 + id. */
    static final String[] ITEM_NAMES = {"Potion", "Elixir", "Sword", "Shield", "Herb"};
    static final short[] ITEM_PRICES = {10, 25, 100, 80, 5};
    static final int SELL_UNIT_PRICE = 5;
    static final int INN_PRICE = 20;

    /** NPCs of every map: class id, name, role. Type 3: Monster.interact sends requestAction(id). */
    static final String[] NPC_NAMES = {"Guide", "Shop", "Smith", "Crafter", "Trainer", "Wheel", "Archive", "Dungeon", "Elder", "Arena", "Enchanter", "Alchemist", "Innkeeper", "Banker", "Clan"};

    /** The Alchemist's fusion (id, quantity): the result first, then what it takes. */
    static final short[][] FUSION = {{2, 1}, {1, 2}, {5, 1}};

    /** Quests: id = index + 1, title, monsters to defeat, gold reward. */
    static final String[] QUEST_TITLES = {"First hunt", "Pest control"};
    static final int[] QUEST_KILLS = {1, 3};
    static final int[] QUEST_GOLD = {50, 150};

    /** Skills (data kind 3): id = index + 1, name, type (1 strikes the target, 2 is cast on oneself). */
    static final String[] SKILL_NAMES = {"Strike", "Focus", "Slash"};
    static final byte[] SKILL_TYPES = {1, 2, 1};
    /** Names of the four stats (hero.stats), shown by the stat screen. */
    static final String[] STAT_NAMES = {"Power", "Guard", "Speed", "Spirit"};

    /** Monster table (dataMon, kind 15): id = index + 1, name; the other columns are made-up values. */
    static final String[] MON_NAMES = {"Slime", "Bat", "Wolf"};

    /** Name map (dataNameMap, kind 6): map id = index + 1, name. */
    static final String[] MAP_NAMES = {"Harbor", "Meadow", "Cave", "Arena"};

    /** Titles a hero may take (the client's title menu sends the text as a command); the index goes to handleCharacterTitle. */
    static final String[] TITLES = {"Rookie", "Sailor", "Pirate", "Captain", "Admiral"};

    /** Gates, sent as the map's labelled points (label = the map it leads to): map, x, y, leads to map, arrival x, y. */
    static final short[][] GATES = {{1, 468, 120, 2, 60, 120}, {2, 12, 120, 1, 420, 120}, {2, 468, 120, 3, 60, 120}, {3, 12, 120, 2, 420, 120}};

    /** The map whose scene type is 10 (its quick chat menu shows the phrases, GameScreen2 command 49); the others are 0. */
    static final short PHRASE_MAP = 3;

    /** How long a hero dead on PHRASE_MAP, where the client offers him no Menu (Player.refreshSoftKeys), lies there before he goes home as C_LEAVE_MAP takes him (ms). */
    static final int REVIVE_WAIT = 3000;

    /** The battle queue's match: the map the two fight on (no gates, NPCs or monsters), and how long it lasts at most (ms). */
    static final short ARENA_MAP = 4;
    static final int MATCH_TIME = 120000;

    static int price(int itemId) {
        return itemId >= 1 && itemId <= ITEM_PRICES.length ? ITEM_PRICES[itemId - 1] : 1;
    }

    static String itemName(int itemId) {
        int i = itemOf(itemId);
        return i >= 1 && i <= ITEM_NAMES.length ? ITEM_NAMES[i - 1] : "Item " + itemId;
    }

    /** The item of a piece of equipment's number (item id + 100 x n, each piece its own: armor's first short); any other id is its own item. */
    static int itemOf(int id) {
        return id % 100;
    }

    /** One market offer: category tab (3 equipment, 0 the rest), item id (a piece's number), quantity, price, seller (null: the stand-in's own). */
    static class Listing {
        byte category;
        short id;
        short qty;
        int price;
        Hero seller;

        Listing(int category, int id, int qty, int price, Hero seller) {
            this.category = (byte) category;
            this.id = (short) id;
            this.qty = (short) qty;
            this.price = price;
            this.seller = seller;
        }
    }

    static {
        for (int i = 0; i < ITEM_NAMES.length; i++) {
            market.addElement(new Listing(0, i + 1, 1 + i, 2 * ITEM_PRICES[i], null));
        }
        market.addElement(new Listing(3, 3, 1, 2 * ITEM_PRICES[2], null));
        market.addElement(new Listing(3, 4, 1, 2 * ITEM_PRICES[3], null));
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
        int skillPoints = 3;
        int[] stats = new int[4];
        Vector items = new Vector(); // Stack, in inventory order
        Vector gear = new Vector(); // equipment (kind 3) in the bag: the pieces' numbers (Short), see itemOf
        Vector gearLevels = new Vector(); // Stack per piece given to the Smith (by its number, as the client names it): plus is its level
        short worn; // the piece worn in slot 0 (0: none)
        Vector chest = new Vector(); // Stack, what the Banker keeps
        boolean[] rewardClaimed = new boolean[9]; // the reward grid's cells, in the order sent
        Hashtable skills = new Hashtable(); // skill id (Short) -> level (Integer)
        int[] questStatus = new int[QUEST_TITLES.length]; // 0 offered, 1 taken, 2 done, 3 handed in
        int[] questKills = new int[QUEST_TITLES.length];
        int kills;
        int sold;
        int crafted;
        int charm; // level of the item the Enchanter's roll raises (RollDialog: equipment slot 7)
        boolean[] archiveClaimed = new boolean[3];
        Vector friends = new Vector(); // Hero
        Vector friendAsks = new Vector(); // Hero who asked to be friends
        Clan clan;
        Party party;
        Hero partyAsk; // who invited this hero
        byte mode; // onObjectState's mode: 0 PK, 3..8 an emote, -1 neither (the client's units start at 0)

        Hero() {
            items.addElement(new Stack(1, 3));
            items.addElement(new Stack(5, 2));
            skills.put(Short.valueOf((short) 1), Integer.valueOf(1));
            skills.put(Short.valueOf((short) 2), Integer.valueOf(1));
        }

        Stack stack(int itemId) {
            return stack(items, itemId);
        }

        /** The stack of that item in a list of stacks (the bag, the chest), or null. */
        static Stack stack(Vector list, int itemId) {
            for (int i = 0; i < list.size(); i++) {
                Stack st = (Stack) list.elementAt(i);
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
        short gem; // of a piece: the item socketed into it by the Smith (0: none)

        Stack(int id, int qty) {
            this.id = (short) id;
            this.qty = (short) qty;
        }
    }

    static class Mob {
        short id;
        short template = 1; // row of MON_NAMES, id = index + 1
        short level = 1;
        int hp = 30;
        int exp = 5;
        int x; // where it was spawned
        int y;
    }

    static class Clan {
        short id;
        String name;
        Hero leader;
        String notice = "";
        int funds;
        int chats;
        Vector members = new Vector(); // Hero
        Vector items = new Vector(); // Stack, the clan's bag (clan potions, kind 8)
    }

    static class Party {
        Vector members = new Vector(); // Hero, leader first
    }

    /** One trade between two sessions; side 0 = the inviter. */
    static class Trade {
        Session[] side = new Session[2];
        Vector[] offer = {new Vector(), new Vector()}; // Stack (id, amount; a piece: its number, 1)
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
        boolean rewardShown; // the reward grid was opened last (C_WHEEL_CHOICE claims its cells)
        String guest; // the guest account play now gave this session
        Hashtable mobs = new Hashtable(); // monster id (Short) -> Mob, on the current map
        short[] craftSlots = {-1, -1}; // the two slots of CraftPanel mode 8
        byte[] craftKinds = new byte[2]; // what lies in each: 4 an item, 3 a piece of equipment
        short upgradeItem = -1;
        byte upgradeKind; // of the upgrade's item: 4 a stack, 3 a piece of equipment
        short upgradeSkill = -1;
        byte smithPanel; // the Smith's panel the Mode menu opened: 4 Socket, 2 Enhance, 6 Remove gem (0: the Upgrade's or none)
        short smithPiece = -1; // the piece of equipment placed on it
        int fused; // fused items waiting for ItemChoiceDialog's reward button
        byte[] wheelPicked;
        Trade trade;
        Session tradeAsk; // who invited this session to trade
        short shownMap; // the map the others see this hero on (0: none)
        boolean mapLoading; // from S_MAP until the client's C_MAP_READY: a move meanwhile was made on the map before
        int view; // the view sent last (sendView): 1 the spectator view, whose heroes it shows as fighters of team 1
        boolean closed;

        Session(Socket s) throws IOException {
            in = new DataInputStream(s.getInputStream());
            out = s.getOutputStream();
        }

        void run() throws IOException {
            try {
                loop();
            } finally {
                synchronized (GameServer.class) {
                    closed = true;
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
            if (closed) {
                return;
            }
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
            try {
                out.write(buf.toByteArray());
                out.flush();
            } catch (IOException e) {
                closed = true; // its reader ends the session; the sender's session goes on
            }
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
                    goHome();
                }
                break;
            case Msg.C_MENU_OPEN: // the menu (Player.handleKey) takes its bag out of the shop's mode: a drop from it drops
                shopOpen = false;
                break;
            case Msg.C_MAP_READY:
                mapLoading = false;
                break;
            case Msg.C_MOVE:
            case Msg.C_POSITION:
                if (hero != null && !mapLoading) {
                    hero.x = p.readShort();
                    hero.y = p.readShort();
                    showMove();
                    passGate();
                }
                break;
            case Msg.C_CHAT:
                p.readByte();
                say(p.readUTF());
                break;
            case Msg.C_PRIVATE_CHAT: {
                String to = p.readUTF();
                String text = p.readUTF();
                if (to.equals("Party")) { // the party tab's line (Strings.channelParty): to the other members, who read it under the sender's name
                    if (hero.party == null) {
                        messageBox("You are not in a party.");
                        break;
                    }
                    Body line = new Body();
                    line.utf(to);
                    line.utf(hero.name + ": " + text);
                    for (int i = 0; i < hero.party.members.size(); i++) {
                        Session s = sessionOf((Hero) hero.party.members.elementAt(i));
                        if (s != null && s != this) {
                            s.send(Msg.S_CHAT, line);
                        }
                    }
                    break;
                }
                Session other = sessionNamed(to);
                if (other == null) {
                    messageBox("That player is not online.");
                    break;
                }
                // onChatMessage: UTF channel (the sender's name opens a private tab), UTF text
                Body b = new Body();
                b.utf(hero.name);
                b.utf(text);
                other.send(Msg.S_CHAT, b);
                break;
            }
            case Msg.C_PLAYER_INFO_NAME: { // a player's profile by name (target menu, friend list)
                Session other = sessionNamed(p.readUTF());
                if (other == null) {
                    messageBox("That player is not online.");
                } else {
                    sendProfile(other.hero.id);
                }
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
                byte tab = p.readByte();
                short id = p.readShort();
                short amount = p.readShort();
                buy(id, amount, tab == 110 && hero.clan != null);
                break;
            }
            case Msg.C_ITEM_DROP: { // short id, byte kind (3: a piece of equipment)
                short id = p.readShort();
                if (shopOpen) {
                    sell(id, 1);
                } else if (p.readByte() != 3 || !discardGear(id)) {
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
                } else if (action == 1) {
                    store(id, amount);
                } else {
                    System.out.println("store action " + action + " not served by the stand-in");
                }
                break;
            }
            case Msg.C_CHEST_ITEM: { // the chest's buttons (FriendMenu): byte action, short id, byte kind, int amount
                byte action = p.readByte();
                short id = p.readShort();
                p.readByte();
                int amount = p.readInt();
                if (action == 2) {
                    takeOut(id, amount);
                } else if (action == 5) { // the More menu's "Take out all": no item
                    Object[] kept = hero.chest.toArray();
                    for (int i = 0; i < kept.length; i++) {
                        takeOut(((Stack) kept[i]).id, ((Stack) kept[i]).qty);
                    }
                } else {
                    System.out.println("chest action " + action + " not served by the stand-in");
                }
                break;
            }
            case Msg.C_UNIFORM_ITEM: // an outfit's piece (SlotGroup.unequip: its item id, byte 3), as here
            case Msg.C_USE_ITEM: { // short id, byte kind: 3 puts the piece on, 8 takes it from the clan's bag
                short id = p.readShort();
                byte kind = p.readByte();
                if (kind == 3) {
                    equip(piece(id));
                } else {
                    use(id, kind);
                }
                break;
            }
            case Msg.C_MARKET: {
                byte action = p.readByte();
                byte category = p.readByte();
                short id = p.readShort();
                byte kind = p.readByte();
                short amount = p.readShort();
                if (action == 0) {
                    buyListing(category, id);
                } else if (action == 10) {
                    putUp(id, kind, amount);
                } else if (action == 8 || action == 9) {
                    sendMarket(category);
                } else {
                    System.out.println("item action " + action + " not served by the stand-in");
                }
                break;
            }
            case Msg.C_ITEM_QUERY: // MainItem.loadInfo: short text id
                remoteNotice(p.readShort());
                break;
            case Msg.C_REVIVE: // a dead hero with the pick-up box on (byte 1)
                p.readByte();
                revive();
                break;
            case Msg.C_INVENTORY_ORDER:
                sort(p);
                break;
            case Msg.C_ATTACK: { // a skill on a target (MonsterAi, which takes its mp on the client too): a known skill as a cast
                short skill = p.readShort();
                attack(skill, p.readShort(), skillLevel(skill) > 0);
                break;
            }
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
            case Msg.C_SKILL_POINTS:
                addSkillPoints(p.readShort(), p.readShort());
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
                byte mode = p.readByte();
                byte action = p.readByte();
                short id = p.readShort();
                if (mode == 4 || mode == 2 || mode == 6) {
                    smith(action, id, p.readByte());
                } else {
                    craft(action, id, p.readByte());
                }
                break;
            }
            case Msg.C_CRAFT_COMMAND: { // the crafting table (CraftPanel mode 8): 14 places, 17 makes
                byte action = p.readByte();
                craft(action == 14 ? 1 : action == 17 ? 5 : action, p.readShort(), p.readByte());
                break;
            }
            case Msg.C_CRAFT_ITEM: {
                p.readByte();
                byte action = p.readByte();
                short id = p.readShort();
                if (smithPanel == 6 && action == 1) { // Remove gem's Go: panel 6 keeps CraftPanel's default button, which sends this
                    smith((byte) 8, id, p.readByte());
                } else {
                    upgradeItem(action, id, p.readByte());
                }
                break;
            }
            case Msg.C_MODE_REQUEST: { // the craft panel's Mode menu (byte mode, short 0, byte 0): its panel as the talk to that NPC opens it
                byte mode = p.readByte();
                if (mode == 9 || mode == 13) {
                    talkTo((short) (mode == 9 ? 3 : 4)); // Upgrade: the Smith; Combine: the Crafter
                } else if (mode == 12 || mode == 10 || mode == 11) {
                    openSmith(mode == 12 ? 4 : mode == 10 ? 2 : 6); // Socket, Enhance, Remove gem: the panel on which the menu leaves that entry out
                } else {
                    System.out.println("mode " + mode + " not served by the stand-in");
                }
                break;
            }
            case Msg.C_COMBINE: { // ItemChoiceDialog: byte 1, byte action, short id, byte kind, short times
                p.readByte();
                byte action = p.readByte();
                short id = p.readShort();
                p.readByte();
                fuse(action, id, p.readShort());
                break;
            }
            case Msg.C_SELECT: { // a server menu's option (onCommand 0): byte slot, byte command
                byte slot = p.readByte();
                byte command = p.readByte();
                if (slot == 13 && command == 1) {
                    if (hero.gold < INN_PRICE) {
                        messageBox("Not enough gold.");
                    } else {
                        hero.gold -= INN_PRICE;
                        hero.hp = hero.maxHp;
                        sendMoney();
                        messageBox("You rest at the inn.");
                    }
                }
                break;
            }
            case Msg.C_SELECT_PAGE:
                if (p.readByte() == 1) {
                    sendWheelItems();
                }
                break;
            case Msg.C_WHEEL_CHOICE: // the Zone screens' choice: the wheel's spin, or the reward grid's cell
                if (rewardShown) {
                    claimReward(p.readByte());
                } else {
                    spinWheel();
                }
                break;
            case Msg.C_SHORTCUT: // the main menu's lucky wheel (command 59): byte -91, byte 0
                if (p.readByte() == -91) {
                    openWheel();
                }
                break;
            case Msg.C_REQUEST: // the attack menu (GameScreen2 command 2): 1 strikes, 0 (confirmed) turns the hero's PK mode off for all
                if (p.readByte() == 1) {
                    strikeNearest();
                    break;
                }
                hero.mode = -1;
                toMap(Msg.S_ON_OBJECT_STATE, stateOf(hero), true);
                break;
            case Msg.C_DIALOG_REPLY: { // a server input list (handleOptionList): short action, byte n, n x UTF; action 1 names a new clan
                short action = p.readShort();
                if (action == 1 && p.readByte() > 0) {
                    clan((byte) 5, p.readUTF(), 0);
                }
                break;
            }
            case Msg.C_SELECT_TAB:
                if (p.readByte() == 3) {
                    sendRewardGrid();
                }
                break;
            case Msg.C_LEAVE_SPECTATE:
                sendView(0);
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
            case Msg.C_CLAN_MEMBER: { // the same with a short: 10 invites a unit
                byte action = p.readByte();
                String text = p.readUTF();
                clan(action, text, p.readShort());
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
            case Msg.C_REQUEST_BI: {
                // ItemInfoPanel: action 1 removes the friend with this id, 2 asks for the list
                byte action = p.readByte();
                int id = p.readInt();
                if (action == 1) {
                    removeFriend(id);
                } else if (action == 2) {
                    sendFriends();
                }
                break;
            }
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
            case Msg.C_REQUEST_BS: { // Animator.lookup: action 97 asks for a caster's frame sequence
                byte action = p.readByte();
                short id = p.readShort();
                if (action == 97) {
                    sendSequence(id);
                } else {
                    System.out.println("request " + action + " not served by the stand-in");
                }
                break;
            }
            case Msg.C_UNIT_INFO:
                sendUnit(p.readShort());
                break;
            case Msg.C_PLAYER_INFO:
                p.readByte();
                sendProfile(p.readShort());
                break;
            case Msg.C_ACTION_TEXT: { // the search (command 34): action 0, a name; found online, that player's profile
                byte action = p.readByte();
                Session o = sessionNamed(p.readUTF());
                if (action != 0) {
                    System.out.println("text action " + action + " not served by the stand-in");
                } else if (o == null) {
                    messageBox("That player is not online.");
                } else {
                    sendProfile(o.hero.id);
                }
                break;
            }
            case Msg.C_ACTION_BBB: { // the ranking (command 22): action 2, list 2, page
                byte action = p.readByte();
                byte list = p.readByte();
                byte page = p.readByte();
                if (action == 2 && list == 2) {
                    sendRanking(page);
                } else {
                    System.out.println("list " + action + "/" + list + " not served by the stand-in");
                }
                break;
            }
            case Msg.C_ACTION_BSB: { // ItemSlotPanel's link (action 1, an event entry's id): stand-in guess, answers that player's request
                byte action = p.readByte();
                short id = p.readShort();
                Session o = (Session) online.get(Short.valueOf(id));
                if (action == 15) { // RollDialog's spin
                    rollEnhance();
                } else if (action != 1 || o == null) {
                    System.out.println("entry action " + action + " not served by the stand-in");
                } else if (hero.friendAsks.contains(o.hero)) {
                    askFriend(id);
                } else if (hero.partyAsk == o.hero) {
                    partyInvite(id);
                } else if (tradeAsk == o) {
                    tradeInvite(id);
                }
                break;
            }
            case Msg.C_PING: { // short id: a player the client lost sight of (0: a keep-alive)
                Session o = (Session) online.get(Short.valueOf(p.readShort()));
                if (o != null && nearby().contains(o)) {
                    send(Msg.S_READ_PARTICLES, moveOf(o.hero));
                }
                break;
            }
            case Msg.C_SYNC_PLAYERS: { // byte n, n x {short id, byte unit type}: players no longer here are removed
                int n = p.readByte();
                for (int i = 0; i < n; i++) {
                    short id = p.readShort();
                    Session o = (Session) online.get(Short.valueOf(id));
                    if (p.readByte() == 0 && id != hero.id && (o == null || !nearby().contains(o))) {
                        Body b = new Body();
                        b.s(id);
                        b.b(0);
                        send(Msg.S_HANDLE_DEATH, b);
                    }
                }
                break;
            }
            case Msg.C_DUNGEON:
                dungeon(p.readByte());
                break;
            case Msg.C_ACTION_BB: // emote (3..8, -1 none) and PK (0 on, -1 off): one mode per hero
                hero.mode = p.readByte();
                toMap(Msg.S_ON_OBJECT_STATE, stateOf(hero), true);
                break;
            case Msg.C_ACTION_BBBU: { // quick chat: byte 2, byte phrase, byte channel, UTF name
                byte action = p.readByte();
                byte phrase = p.readByte();
                byte channel = p.readByte();
                if (action == 2) {
                    // handleMapUpdate 2: byte phrase, byte channel, UTF name; the sender shows its own line
                    Body b = new Body();
                    b.b(2);
                    b.b(phrase);
                    b.b(channel);
                    b.utf(hero.name);
                    toMap(Msg.S_HANDLE_MAP_UPDATE, b, false);
                }
                break;
            }
            case Msg.C_CHAT_COMMAND: {
                String text = p.readUTF();
                int t = TITLES.length - 1;
                while (t >= 0 && !TITLES[t].equals(text)) {
                    t--;
                }
                if (t < 0) {
                    System.out.println("command " + text + " not served by the stand-in");
                    break;
                }
                // handleCharacterTitle: short id, byte unit type 0, byte title index
                Body b = new Body();
                b.s(hero.id);
                b.b(0);
                b.b(t);
                toMap(Msg.S_HANDLE_CHARACTER_TITLE, b, true);
                break;
            }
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
            if (type == 1 && user.trim().length() == 0) {
                // play now: a new guest account (a login again keeps it); its character list comes before the versions,
                // so the client is past its login screen and does not log in again with the empty fields; then the
                // account's record (saveLoginCredentials: UTF user) and its user and password (showLoginMessage: UTF
                // user, UTF pass), which the client shows and saves for the next login
                boolean created = guest == null;
                if (created) {
                    guest = "guest" + nextGuest++;
                    Account a = new Account();
                    a.pass = String.valueOf(1000 + new Random().nextInt(9000));
                    accounts.put(guest, a);
                }
                account = (Account) accounts.get(guest);
                sendCharList();
                sendVersions();
                if (created) {
                    Body b = new Body();
                    b.utf(guest);
                    send(Msg.S_SAVE_LOGIN_CREDENTIALS, b);
                    b = new Body();
                    b.utf(guest);
                    b.utf(account.pass);
                    send(Msg.S_SHOW_LOGIN_MESSAGE, b);
                }
                return;
            }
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
            } else if (account == a) {
                // the client logs in again once the versions (below) have reloaded its data: answered once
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
                b.s(i == 2 || i == 4 ? 2 : 1);
            }
            send(Msg.S_DATA_VERSIONS, b);
        }

        /** PacketHandler.dispatch: kind byte, then that kind's layout (empty tables). */
        void sendData(byte kind) throws IOException {
            Body b = new Body();
            b.b(kind == 29 ? 18 : kind); // the clan potions are asked as 29 (handleDataReload) and read as kind 18 (table kind 8)
            switch (kind) {
            case 17:
                b.l(System.currentTimeMillis());
                break;
            case 4:
            case 10:
            case 13:
            case 26:
            case 30:
                b.b(0);
                break;
            case 11: // the kind-7 item templates (ShopItem): byte n, n x {byte id, UTF name, byte category, byte icon, int price, short price2, byte type}
                b.b(ITEM_NAMES.length);
                for (int i = 0; i < ITEM_NAMES.length; i++) {
                    b.b(i + 1);
                    b.utf(ITEM_NAMES[i]);
                    b.b(0);
                    b.b(20 + i + 1); // icon
                    b.i(ITEM_PRICES[i]);
                    b.s(0);
                    b.b(0);
                }
                break;
            case 19:
                b.b(0);
                b.b(0);
                break;
            case 8: // InventoryTab's sell rates: equipment multiplier, equipment max, the unit price of anything else
                b.s(1);
                b.s(1000);
                b.s(SELL_UNIT_PRICE);
                break;
            case 21:
                b.b(0);
                break;
            case 2:  // dataAttri: short n, n x {UTF name, byte, byte} (the stat names: ListScreen's rows), short version
                b.s(STAT_NAMES.length);
                for (int i = 0; i < STAT_NAMES.length; i++) {
                    b.utf(STAT_NAMES[i]);
                    b.b(0);
                    b.b(0);
                }
                b.s(2);
                break;
            case 7:  // dataNamePotionquest: short n = 0, short version
                b.s(0);
                b.s(1);
                break;
            case 15: // dataMon: QuestData.load layout, then the version
                b.s(MON_NAMES.length);
                for (int i = 0; i < MON_NAMES.length; i++) {
                    b.s(i + 1);         // id
                    b.utf(MON_NAMES[i]);
                    b.s(2);             // speed
                    b.s(i + 1);         // spriteId
                    b.i(30 * (i + 1));  // hp
                    b.s(5 * (i + 1));   // attackDamage
                    b.s(2 * (i + 1));   // attackSpeed
                    b.i(5 * (i + 1));   // exp
                    b.s(20);            // roamDistance
                    b.b(0);             // stats
                    b.b(0);             // drops
                    b.b(0);             // attributes
                }
                b.s(1);
                break;
            case 25: // dataPotion (table kind 4): PotionTemplate.load layout, then the version
            case 28:
            case 29: // dataPotionClan (table kind 8): the same rows, the clan store's
                b.s(ITEM_NAMES.length);
                for (int i = 0; i < ITEM_NAMES.length; i++) {
                    b.s(i + 1);           // id
                    b.s(1000 + i + 1);    // iconId (image 9000 + icon)
                    b.utf(ITEM_NAMES[i]);
                    b.utf("");            // description
                    b.s(i == 4 ? 2 : -1); // textId: remote notice 2 for the Herb (/remote, C_ITEM_QUERY), else none
                    b.b(i < 2 ? i + 1 : 0); // potionType: Potion 1 hp, Elixir 2 mp
                    b.i(i < 2 ? 30 : 0);  // value restored (use() gives 30)
                    b.i(ITEM_PRICES[i]);  // price
                    b.s(0);               // price2
                    b.b(1);               // sellable
                }
                b.s(1);
                break;
            case 6:  // dataNameMap: Settings.loadNameMap layout, then the version
                b.s(MAP_NAMES.length);
                for (int i = 0; i < MAP_NAMES.length; i++) {
                    b.s(i + 1);
                    b.utf(MAP_NAMES[i]);
                }
                b.s(2);
                break;
            case 9:  // dataItemMap: Settings.loadItemMap layout (no bytes), then the version
            case 12: // dataUpgradeSave: UpgradeDataLoader.load layout (no bytes), then the version
                b.s(0);
                b.s(1);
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
            sendSkills();
            enterMap();
            sendNotices();
        }

        /** Sent on the server's own after entering the world: a remote notice. */
        void sendNotices() throws IOException {
            Body b = new Body();
            b.s(1);
            b.utf(online.size() + " online");
            send(Msg.S_HANDLE_REMOTE_NOTICE, b);
        }

        /**
         * PacketHandler.dispatch kind 3 (loadItemList): byte n, n x readUnit: short id, short template id, short icon,
         * byte type (1 strikes the target, 2 is cast on oneself), byte grade, UTF name, short graphic, short mp cost,
         * byte max targets, short durability, int range, short power, int hits, byte spare, UTF description,
         * byte level, short sell price, byte rank, byte n effects, byte spare, byte bonus, byte bonus percent.
         */
        void sendSkills() throws IOException {
            Body b = new Body();
            b.b(3);
            b.b(SKILL_NAMES.length);
            for (int i = 0; i < SKILL_NAMES.length; i++) {
                writeSkill(b, i);
            }
            send(Msg.S_DATA, b);
        }

        /** One skill's row (readUnit); level -1: not learned yet (an empty slot). */
        void writeSkill(Body b, int i) throws IOException {
            b.s(i + 1);
            b.s(i + 1);
            b.s(i);
            b.b(SKILL_TYPES[i]);
            b.b(SKILL_TYPES[i] == 2 ? 1 : 0); // grade 1: a self cast
            b.utf(SKILL_NAMES[i]);
            b.s(i + 1);
            b.s(5);
            b.b(1);
            b.s(0);
            b.i(60);
            b.s(10);
            b.i(1);
            b.b(0);
            b.utf("");
            b.b(skillLevel((short) (i + 1)) > 0 ? skillLevel((short) (i + 1)) : -1);
            b.s(0);
            b.b(0);
            b.b(0);
            b.b(0);
            b.b(0);
            b.b(0);
        }

        /** The Trainer teaches the first skill the hero lacks, for 100 gold (onMapObjectUpdate 1: its row), before its upgrade screen. */
        void teachSkill() throws IOException {
            for (int i = 0; i < SKILL_NAMES.length; i++) {
                if (skillLevel((short) (i + 1)) == 0 && hero.gold >= 100) {
                    hero.gold -= 100;
                    hero.skills.put(Short.valueOf((short) (i + 1)), Integer.valueOf(1));
                    Body b = new Body();
                    b.b(1);
                    writeSkill(b, i);
                    send(Msg.S_ON_MAP_OBJECT_UPDATE, b);
                    sendMoney();
                    return;
                }
            }
        }

        /** PacketHandler.loadCharacter, field by field. */
        void sendCharacter() throws IOException {
            Body b = new Body();
            b.s(hero.id);
            b.utf(hero.name);
            b.i(hero.hp);
            b.i(hero.maxHp);
            b.i(hero.mp);
            b.i(hero.maxMp);
            b.s(0);   // kind
            b.s(hero.level); // the level (handleXp writes it too)
            b.s(0);
            b.s(0);
            b.i(hero.gold);
            b.b(0);    // sex
            b.i(hero.exp);
            b.s(hero.statPoints); // stat points left (Player.maxStep)
            b.b(0);    // class
            b.b(0);    // skipped byte
            b.b(0);    // skip flag
            b.b(0);    // job
            b.b(hero.stats.length); // stat rows (SkillUpgradeScreen2): UTF name, short value, short spare, byte n dependencies
            for (int i = 0; i < hero.stats.length; i++) {
                b.utf(STAT_NAMES[i]);
                b.s(hero.stats[i]);
                b.s(0);
                b.b(0);
            }
            b.s(hero.skillPoints); // skill points left (Player.amountLimit)
            b.b(SKILL_NAMES.length); // per skill (by its icon index, SkillMenu2): level, then a flag byte each
            for (int i = 0; i < SKILL_NAMES.length; i++) {
                b.b(skillLevel((short) (i + 1)));
            }
            for (int i = 0; i < SKILL_NAMES.length; i++) {
                b.b(0);
            }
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
            hideFromOthers();
            shownMap = hero.mapId;
            mapLoading = true;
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
            b.b(hero.mapId == PHRASE_MAP ? 10 : 0); // scene type
            // header for TileMap.loadExtra: short columns, short rows, rows*columns tile bytes (0 = open)
            b.i(4 + columns * rows);
            b.s(columns);
            b.s(rows);
            for (int i = 0; i < columns * rows; i++) {
                b.b(0);
            }
            b.i(0);   // tile data: none
            int gates = 0;
            for (int i = 0; i < GATES.length; i++) {
                gates += GATES[i][0] == hero.mapId ? 1 : 0;
            }
            b.b(gates); // labelled points: UTF label, short x, short y
            for (int i = 0; i < GATES.length; i++) {
                if (GATES[i][0] == hero.mapId) {
                    b.utf(MAP_NAMES[GATES[i][3] - 1]);
                    b.s(GATES[i][1]);
                    b.s(GATES[i][2]);
                }
            }
            b.b(0);   // kind
            b.s(0);   // pending value
            b.b(-1);  // background effect: none
            b.b(0);
            b.b(0);   // stage
            b.utf("Map " + hero.mapId);
            send(Msg.S_MAP, b);
            sendUnits();
        }

        /** Everything on the hero's map after the map itself (the client cleared its units). */
        void sendUnits() throws IOException {
            sendPosition();
            if (hero.mapId != ARENA_MAP) {
                sendNpcs();
                sendMonsters();
            }
            Vector others = nearby();
            for (int i = 0; i < others.size(); i++) {
                Session o = (Session) others.elementAt(i);
                send(Msg.S_READ_PARTICLES, moveOf(o.hero));
                o.send(Msg.S_READ_PARTICLES, moveOf(hero));
            }
        }

        /** The other heroes on the map this hero is shown on. */
        Vector nearby() {
            Vector v = new Vector();
            for (Enumeration e = online.elements(); e.hasMoreElements();) {
                Session o = (Session) e.nextElement();
                if (o != this && o.hero != null && shownMap != 0 && o.shownMap == shownMap) {
                    v.addElement(o);
                }
            }
            return v;
        }

        /** One message to the other heroes on this map, and to this one too if self. */
        void toMap(byte type, Body b, boolean self) throws IOException {
            Vector others = nearby();
            for (int i = 0; i < others.size(); i++) {
                ((Session) others.elementAt(i)).send(type, b);
            }
            if (self) {
                send(type, b);
            }
        }

        /** PacketHandler.onObjectState: short id, byte mode, byte sub mode, byte sub timer, short (dropped), byte direction (2, as a unit starts), byte stance. */
        static Body stateOf(Hero h) throws IOException {
            Body b = new Body();
            b.s(h.id);
            b.b(h.mode);
            b.b(0);
            b.b(0);
            b.s(0);
            b.b(2);
            b.b(0);
            return b;
        }

        /** PacketHandler.handleHpUpdate: short id, byte type 0, int hp, int max hp, short effect -1, short tile. */
        static Body hpOf(Hero h) throws IOException {
            Body b = new Body();
            b.s(h.id);
            b.b(0);
            b.i(h.hp);
            b.i(h.maxHp);
            b.s(-1);
            b.s(0);
            return b;
        }

        /** PacketHandler.readParticles: byte unit type (0 a player), short x, short y, short id; an unknown id makes the client ask C_UNIT_INFO. */
        static Body moveOf(Hero h) throws IOException {
            Body b = new Body();
            b.b(0);
            b.s(h.x);
            b.s(h.y);
            b.s(h.id);
            return b;
        }

        /** Both ways: the client forgets a player it has had off screen for 1000 updates (GameScreen2.onUpdate), so the mover is told again where the others stand. */
        void showMove() throws IOException {
            Vector others = nearby();
            for (int i = 0; i < others.size(); i++) {
                ((Session) others.elementAt(i)).send(Msg.S_READ_PARTICLES, moveOf(hero));
                send(Msg.S_READ_PARTICLES, moveOf(((Session) others.elementAt(i)).hero));
            }
        }

        /** The others on the old map lose this hero (handleDeath: short id, byte unit type 0). */
        void hideFromOthers() throws IOException {
            Vector others = nearby();
            for (int i = 0; i < others.size(); i++) {
                Body b = new Body();
                b.s(hero.id);
                b.b(0);
                ((Session) others.elementAt(i)).send(Msg.S_HANDLE_DEATH, b);
            }
            shownMap = 0;
        }

        /**
         * PacketHandler.readCharacter (ItemSlotPanel): UTF name, int maxHp, int maxMp, int hp, int mp, short level,
         * short exp in tenths of a percent, short x, short y, short clan id (-1: none; else short rank, UTF clan name), byte 0 worn slots,
         * byte weapon flag 1 (none), short weapon, byte set bonus.
         */
        void sendProfile(short id) throws IOException {
            Session o = (Session) online.get(Short.valueOf(id));
            if (o == null) {
                messageBox("That player is not online.");
                return;
            }
            Hero h = o.hero;
            Body b = new Body();
            b.utf(h.name);
            b.i(h.maxHp);
            b.i(h.maxMp);
            b.i(h.hp);
            b.i(h.mp);
            b.s(h.level);
            b.s(0);
            b.s(h.x);
            b.s(h.y);
            if (h.clan == null) {
                b.s(-1);
            } else {
                b.s(h.clan.id);
                b.s(h.clan.leader == h ? 1 : 0);
                b.utf(h.clan.name);
            }
            b.b(0);
            b.b(1);
            b.s(-1);
            b.b(0);
            send(Msg.S_READ_CHARACTER, b);
        }

        /**
         * PacketHandler.updateEntity for a player (unit type 0): short id, byte type, byte category, byte facing, byte action,
         * byte appearance, byte team (1 in the spectator view: the heroes there can be watched), UTF name, short level, int exp,
         * int hp, short stat, int mp, byte state, byte sub type, byte skipped.
         */
        void sendUnit(short id) throws IOException {
            Session o = (Session) online.get(Short.valueOf(id));
            if (o == null || o.shownMap != shownMap) {
                return;
            }
            Body b = new Body();
            b.s(id);
            b.b(0);
            b.b(0);
            b.b(0);
            b.b(0);
            b.b(0);
            b.b(view);
            b.utf(o.hero.name);
            b.s(o.hero.level);
            b.i(o.hero.exp);
            b.i(o.hero.hp);
            b.s(0);
            b.i(o.hero.mp);
            b.b(0);
            b.b(0);
            b.b(0);
            send(Msg.S_UPDATE_ENTITY, b);
            send(Msg.S_HANDLE_HP_UPDATE, hpOf(o.hero)); // its max hp, for the hp bars
            if (o.hero.mode != 0) {
                send(Msg.S_ON_OBJECT_STATE, stateOf(o.hero));
            }
        }

        /** A hero within a tile of a gate of its map goes through it: the map it leads to is sent. */
        void passGate() throws IOException {
            for (int i = 0; i < GATES.length; i++) {
                short[] g = GATES[i];
                if (g[0] == hero.mapId && Math.abs(hero.x - g[1]) < 24 && Math.abs(hero.y - g[2]) < 48) {
                    hero.mapId = g[3];
                    hero.x = g[4];
                    hero.y = g[5];
                    enterMap();
                    return;
                }
            }
        }

        /** Full hp again, which gets a dead hero up (handleHpChange: short id, byte type, byte 1 hp only, int hp, int change, int change shown). */
        void revive() throws IOException {
            Body b = new Body();
            b.s(hero.id);
            b.b(0);
            b.b(1);
            b.i(hero.maxHp);
            b.i(hero.maxHp - hero.hp);
            b.i(hero.maxHp - hero.hp);
            hero.hp = hero.maxHp;
            send(Msg.S_HANDLE_HP_CHANGE, b);
        }

        /** C_LEAVE_MAP (the dead hero's Menu), and the dead on PHRASE_MAP after REVIVE_WAIT (revived first): home, at full hp. */
        void goHome() throws IOException {
            hero.hp = hero.maxHp;
            hero.mapId = 1;
            hero.x = 120;
            hero.y = 120;
            enterMap();
        }

        /** PacketHandler.handleResetState: byte map index, byte view mode, short x, short y, int maxHp, int hp, int maxMp, int mp, byte kind, short mode. */
        void sendPosition() throws IOException {
            Body b = new Body();
            b.b(0);
            b.b(0);
            b.s(hero.x);
            b.s(hero.y);
            b.i(hero.maxHp);
            b.i(hero.hp);
            b.i(hero.maxMp);
            b.i(hero.mp);
            b.b(0);
            b.s(0);
            send(Msg.S_HANDLE_RESET_STATE, b);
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

        /** PacketHandler.spawnEntity: short id, short template (MON_NAMES), short x, short y, short level, int hp, int exp, short equip, short cooldown, byte variant. */
        void sendMonsters() throws IOException {
            mobs.clear();
            for (int i = 0; i < 3; i++) {
                Mob m = new Mob();
                m.id = (short) (1000 + i);
                m.template = (short) (i + 1);
                m.level = (short) (hero.mapId);
                m.hp = 30 * m.level;
                m.exp = 5 * m.level;
                mobs.put(Short.valueOf(m.id), m);
                spawn(m, 60 + i * 80, 250);
            }
        }

        void spawn(Mob m, int x, int y) throws IOException {
            m.x = x;
            m.y = y;
            Body b = new Body();
            b.s(m.id);
            b.s(m.template);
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
            Body b = new Body();
            b.s(id);
            b.write(png(id));
            send(Msg.S_DISPATCH_RESOURCE, b);
        }

        static byte[] png(int id) throws IOException {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB);
            int rgb = 0xff000000 | (id * 0x9E3779B1) & 0xffffff;
            for (int y = 1; y < 15; y++) {
                for (int x = 1; x < 15; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", png);
            return png.toByteArray();
        }

        // ---- session end ----

        /** Drops this session from everything it takes part in. */
        void leave() {
            if (hero == null) {
                return;
            }
            try {
                if (online.get(Short.valueOf(hero.id)) == this) {
                    hideFromOthers();
                    online.remove(Short.valueOf(hero.id));
                }
                if (trade != null) {
                    trade(5, (short) 0, (byte) 0, 0, "");
                }
                if (hero.party != null) {
                    partyLeave(hero.id);
                }
                if (dungeonGroup.contains(hero)) {
                    dungeon((byte) 2);
                }
                battle((byte) 5);
            } catch (IOException e) {
                System.out.println("while leaving: " + e);
            }
        }

        static Session sessionOf(Hero h) {
            return h == null ? null : (Session) online.get(Short.valueOf(h.id));
        }

        /** What loadCharacter asks for (group 0): 1 inventory, 2 chest, 3 money, 4 quests, 5 party (the stand-in's numbering). */
        void sendState(byte group, byte kind) throws IOException {
            if (group != 0) {
                System.out.println("state group " + group + " kind " + kind + " not served by the stand-in");
                return;
            }
            switch (kind) {
            case 1:
                sendInventory();
                break;
            case 2:
                sendChest();
                break;
            case 3:
                sendMoney();
                break;
            case 4:
                sendQuests();
                break;
            case 5:
                sendParty(hero.party);
                break;
            default:
                System.out.println("state kind " + kind + " not served by the stand-in");
                break;
            }
        }

        /** handleDialog2, kind 0 (a menu): short slot, byte kind, UTF body, UTF title, byte n, n x {UTF text, byte command, byte icon}. */
        void openInn(short npc) throws IOException {
            Body b = new Body();
            b.s(npc);
            b.b(0);
            b.utf("");
            b.utf("Inn");
            b.b(2);
            b.utf("Rest (" + INN_PRICE + " gold)");
            b.b(1);
            b.b(-1);
            b.utf("Leave");
            b.b(0);
            b.b(-1);
            send(Msg.S_HANDLE_DIALOG2, b);
        }

        /** The NPC's job (NPC_NAMES order). */
        void talkTo(short npc) throws IOException {
            shopOpen = npc == 2;
            switch (npc) {
            case 2:
                openShop(100, "Shop");
                break;
            case 3:
                openUpgrade();
                break;
            case 4:
                openCraft();
                break;
            case 5:
                teachSkill();
                openSkills();
                break;
            case 6:
                openWheel();
                break;
            case 7:
                sendArchive();
                break;
            case 8:
                sendDungeonList(npc);
                break;
            case 9:
                talkToElder();
                break;
            case 10: // the battle queue window (handleGroupState 0: short level)
                Body b = new Body();
                b.b(0);
                b.s(hero.level);
                send(Msg.S_HANDLE_GROUP_STATE, b);
                break;
            case 11:
                openEnhance();
                break;
            case 12:
                openFusion();
                break;
            case 13:
                openInn(npc);
                break;
            case 14: // the chest: handleItemBatch tab 99 (the bag beside the chest, Player.chest), then its content
                Body chest = new Body();
                chest.b(99);
                chest.utf("Chest");
                chest.b(4);
                chest.s(0);
                send(Msg.S_HANDLE_ITEM_BATCH, chest);
                sendChest();
                break;
            case 15:
                if (hero.clan == null) { // a name to found one (handleOptionList: short action 1, UTF title, byte n, n x UTF field)
                    Body name = new Body();
                    name.s(1);
                    name.utf("Found a clan");
                    name.b(1);
                    name.utf("Clan name");
                    send(Msg.S_HANDLE_OPTION_LIST, name);
                } else {
                    openShop(110, "Clan store"); // tab 110: the clan's bag and its store
                    Body bag = new Body(); // the clan's bag (handleDataUpdate 19: applyUpdate, as the bag's op 0 of kind 8)
                    bag.b(19);
                    bag.write(stacks(hero.clan.items, 8).toByteArray());
                    send(Msg.S_HANDLE_DATA_UPDATE, bag);
                }
                break;
            default:
                messageBox("Hello, " + hero.name + ".");
                break;
            }
        }

        // ---- inventory: onPlayerUpdate (applyUpdate on Player.inventory, domain kind 4) ----

        /** op 0: byte 0, byte kind 4, byte n, n x {short id, short qty}; then the item images. */
        void sendInventory() throws IOException {
            send(Msg.S_ON_PLAYER_UPDATE, stacks(hero.items, 4));
            for (int i = 0; i < hero.items.size(); i++) {
                sendItemImage(((Stack) hero.items.elementAt(i)).id);
            }
        }

        Hashtable imagesSent = new Hashtable();

        void sendItemImage(int itemId) throws IOException {
            if (imagesSent.put(Integer.valueOf(itemId), Boolean.TRUE) == null) {
                sendImage(10000 + itemId);
            }
        }

        /** op 1: byte 1, byte 4, short id, short qty (adds or replaces). */
        void sendStack(Stack st) throws IOException {
            Body b = new Body();
            b.b(1);
            b.b(4);
            b.s(st.id);
            b.s(st.qty);
            send(Msg.S_ON_PLAYER_UPDATE, b);
            sendItemImage(st.id);
        }

        /** op 2: byte 2, byte 4, short id (removes). */
        void sendGone(short id) throws IOException {
            Body b = new Body();
            b.b(2);
            b.b(4);
            b.s(id);
            send(Msg.S_ON_PLAYER_UPDATE, b);
        }

        /** op 3: long gold, int exp, short hp, short max hp, byte mode, byte timer, byte sub mode, byte timer, int cash, int points, int bonus. */
        void sendMoney() throws IOException {
            Body b = new Body();
            b.b(3);
            b.b(4);
            b.l(hero.gold);
            b.i(hero.exp);
            b.s(hero.hp);
            b.s(hero.maxHp);
            b.b(0);
            b.b(0);
            b.b(0);
            b.b(0);
            b.i(0);
            b.i(0);
            b.i(0);
            send(Msg.S_ON_PLAYER_UPDATE, b);
        }

        void addItem(int id, int n) throws IOException {
            Stack st = hero.stack(id);
            if (st == null) {
                st = new Stack(id, 0);
                hero.items.addElement(st);
            }
            st.qty += n;
            sendStack(st);
        }

        /** Takes n of an item; onRemoveItem (short id, short quantity left; 0 removes it). */
        boolean takeItem(int id, int n) throws IOException {
            Stack st = hero.stack(id);
            if (st == null || n <= 0 || st.qty < n) {
                return false;
            }
            st.qty -= n;
            if (st.qty == 0) {
                hero.items.removeElement(st);
            }
            Body b = new Body();
            b.s(id);
            b.s(st.qty);
            send(Msg.S_ON_REMOVE_ITEM, b);
            return true;
        }

        /** A Potion gives 30 hp, an Elixir 30 mp; one that would restore nothing is not taken, and its answer says the hp and mp as they are. */
        void use(short id, byte kind) throws IOException {
            boolean full = id == 1 ? hero.hp == hero.maxHp : id == 2 && hero.mp == hero.maxMp;
            if (!full && (kind == 8 ? !clanItem(id, -1) : !takeItem(id, 1))) {
                messageBox("You have no " + itemName(id) + ".");
                return;
            }
            int hpGain = 0;
            int mpGain = 0;
            if (id == 2) {
                mpGain = Math.min(hero.maxMp, hero.mp + 30) - hero.mp;
                hero.mp += mpGain;
            } else if (id == 1) {
                hpGain = Math.min(hero.maxHp, hero.hp + 30) - hero.hp;
                hero.hp += hpGain;
            }
            // the hero's own hp and mp (onMonsterStatus, type 0): short id, byte 0, int hp, int value, int change, int mp, int value, int change
            Body b = new Body();
            b.s(hero.id);
            b.b(0);
            b.i(hero.hp);
            b.i(hero.hp);
            b.i(hpGain);
            b.i(hero.mp);
            b.i(hero.mp);
            b.i(mpGain);
            send(Msg.S_ON_MONSTER_STATUS, b);
        }

        void drop(short id) throws IOException {
            Stack st = hero.stack(id);
            if (st == null) {
                return;
            }
            hero.items.removeElement(st);
            sendGone(id);
        }

        /** Sold at the unit price the client was told (dispatch kind 8), as its prompt shows; a piece of equipment as one of a stack. */
        void sell(short id, int n) throws IOException {
            boolean piece = hero.gear.contains(Short.valueOf(id));
            Stack st = piece ? new Stack(id, 1) : hero.stack(id);
            if (st == null) {
                messageBox("You have no " + itemName(id) + ".");
                return;
            }
            n = Math.max(1, Math.min(n, st.qty));
            if (piece) {
                discardGear(id);
            } else {
                takeItem(id, n);
            }
            hero.gold += SELL_UNIT_PRICE * n;
            hero.sold += n;
            sendMoney();
        }

        /** The chest (onNpcUpdate, as the bag's op 0): byte 0, byte kind 4, byte n, n x {short id, short qty}. */
        void sendChest() throws IOException {
            send(Msg.S_ON_NPC_UPDATE, stacks(hero.chest, 4));
        }

        /** A whole list of stacks: byte 0, byte kind, byte n, n x {short id, short qty}. */
        Body stacks(Vector list, int kind) throws IOException {
            Body b = new Body();
            b.b(0);
            b.b(kind);
            b.b(list.size());
            for (int i = 0; i < list.size(); i++) {
                Stack st = (Stack) list.elementAt(i);
                b.s(st.id);
                b.s(st.qty);
            }
            return b;
        }

        /** Puts n of an item from the bag into the chest (onNpcUpdate op 1: byte 1, byte 4, short id, short qty). */
        void store(short id, int n) throws IOException {
            Stack st = hero.stack(id);
            n = st == null ? 0 : Math.min(n, st.qty);
            if (!takeItem(id, n)) {
                messageBox("You have no " + itemName(id) + ".");
                return;
            }
            Stack kept = Hero.stack(hero.chest, id);
            if (kept == null) {
                kept = new Stack(id, 0);
                hero.chest.addElement(kept);
            }
            kept.qty += n;
            Body b = new Body();
            b.b(1);
            b.b(4);
            b.s(kept.id);
            b.s(kept.qty);
            send(Msg.S_ON_NPC_UPDATE, b);
        }

        /** Takes n of an item out of the chest into the bag (onNpcUpdate op 1, or op 2 once none is left; then the bag's stack). */
        void takeOut(short id, int n) throws IOException {
            Stack kept = Hero.stack(hero.chest, id);
            if (kept == null) {
                messageBox("The chest has no " + itemName(id) + ".");
                return;
            }
            n = Math.max(1, Math.min(n, kept.qty));
            kept.qty -= n;
            Body b = new Body();
            b.b(kept.qty == 0 ? 2 : 1);
            b.b(4);
            b.s(kept.id);
            if (kept.qty == 0) {
                hero.chest.removeElement(kept);
            } else {
                b.s(kept.qty);
            }
            send(Msg.S_ON_NPC_UPDATE, b);
            addItem(id, n);
        }

        // ---- equipment: slot 0 is worn (onCharacterAppearance), the bag's pieces are onPlayerUpdate kind 3 ----

        /** The made-up power of a piece (its one effect, of kind 0): the Sword 10, the Shield 15. */
        static int power(int id) {
            return 5 * itemOf(id) - 5;
        }

        /** onCharacterAppearance: short id, byte type, short body, short head, byte n, n x {byte 1, readItemData, short look}. */
        void sendWorn() throws IOException {
            sendWorn(0);
        }

        /** The worn piece in the given equipment slot, the slots before it empty. */
        void sendWorn(int slot) throws IOException {
            Body b = new Body();
            b.s(hero.id);
            b.b(0);
            b.s(0);
            b.s(0);
            b.b(slot + 1);
            for (int i = 0; i < slot; i++) {
                b.b(0);
                b.s(-1);
            }
            b.b(1);
            armor(b, hero, hero.worn, power(hero.worn), 0);
            b.s(-1);
            send(Msg.S_ON_CHARACTER_APPEARANCE, b);
        }

        /** A piece comes into the bag, under its number or the next one of its item no other piece in the bag has (returned): onPlayerUpdate op 1, kind 3 (readItemData). */
        short addGear(short id) throws IOException {
            while (hero.gear.contains(Short.valueOf(id)) || id == hero.worn || listed(id)) {
                id += 100;
            }
            hero.gear.addElement(Short.valueOf(id));
            sendGear(id);
            return id;
        }

        /** A bag piece as it is now, with its level: onPlayerUpdate op 1, kind 3 (readItemData), which replaces the client's piece of that number. */
        void sendGear(short id) throws IOException {
            Body b = new Body();
            b.b(1);
            b.b(3);
            armor(b, hero, id, power(id), price(itemOf(id)));
            send(Msg.S_ON_PLAYER_UPDATE, b);
        }

        /** Whether the hero's piece of this number is put up in the market (it keeps its number there). */
        boolean listed(short id) {
            for (int i = 0; i < market.size(); i++) {
                Listing l = (Listing) market.elementAt(i);
                if (l.seller == hero && l.category == 3 && l.id == id) {
                    return true;
                }
            }
            return false;
        }

        /** A piece leaves the bag: onPlayerUpdate op 2, kind 3, short id; false if the hero has none. */
        boolean takeGear(short id) throws IOException {
            if (!hero.gear.removeElement(Short.valueOf(id))) {
                return false;
            }
            Body b = new Body();
            b.b(2);
            b.b(3);
            b.s(id);
            send(Msg.S_ON_PLAYER_UPDATE, b);
            return true;
        }

        /** A piece sold or dropped leaves the bag for good, and its level record with it (a piece worn or put up keeps its level). */
        boolean discardGear(short id) throws IOException {
            if (!takeGear(id)) {
                return false;
            }
            hero.gearLevels.removeElement(Hero.stack(hero.gearLevels, id));
            return true;
        }

        /** The bag's piece the client names: by its number, or, as an outfit does, by its item id: the first piece of that item. */
        short piece(short id) {
            if (hero.gear.contains(Short.valueOf(id))) {
                return id;
            }
            for (int i = 0; i < hero.gear.size(); i++) {
                if (itemOf(((Short) hero.gear.elementAt(i)).shortValue()) == id) {
                    return ((Short) hero.gear.elementAt(i)).shortValue();
                }
            }
            return id;
        }

        /** A piece from the bag is worn; the one worn before goes into the bag (op 2 kind 3 removes, op 1 adds). */
        void equip(short id) throws IOException {
            if (!takeGear(id)) {
                messageBox("You have no " + itemName(id) + ".");
                return;
            }
            short old = hero.worn;
            hero.worn = id;
            sendWorn();
            if (old != 0) {
                addGear(old);
            }
        }

        /** Sort: byte kind, byte n, n x {short id, byte category} is the new order (the client has sorted its bag already); the rest keeps its place after it. */
        void sort(DataInputStream p) throws IOException {
            p.readByte();
            int n = p.readByte();
            Vector sorted = new Vector();
            for (int i = 0; i < n; i++) {
                short id = p.readShort();
                Stack st = p.readByte() == 4 ? hero.stack(id) : null;
                if (st != null && !sorted.contains(st)) {
                    sorted.addElement(st);
                }
            }
            for (int i = 0; i < hero.items.size(); i++) {
                if (!sorted.contains(hero.items.elementAt(i))) {
                    sorted.addElement(hero.items.elementAt(i));
                }
            }
            hero.items = sorted;
        }

        // ---- NPC shop: handleItemBatch (tab 100 = ActionMenu) ----

        /** byte tab, UTF title, byte item kind (4; 8 in the clan store, tab 110), short n, n x {short id, short quantity}: one each, at the item table's price. */
        void openShop(int tab, String title) throws IOException {
            Body b = new Body();
            b.b(tab);
            b.utf(title);
            b.b(tab == 110 ? 8 : 4);
            b.s(ITEM_NAMES.length);
            for (int i = 0; i < ITEM_NAMES.length; i++) {
                b.s(i + 1);
                b.s(1);
            }
            send(Msg.S_HANDLE_ITEM_BATCH, b);
            for (int i = 0; i < ITEM_NAMES.length; i++) {
                sendItemImage(i + 1);
            }
        }

        /** Paid with the hero's gold; a clan store buy goes into the clan's bag. */
        void buy(short id, int n, boolean clan) throws IOException {
            if (id < 1 || id > ITEM_NAMES.length) {
                messageBox("That is not sold here.");
                return;
            }
            n = Math.max(1, n);
            int cost = price(id) * n;
            if (hero.gold < cost) {
                messageBox("You need " + cost + " gold.");
                return;
            }
            hero.gold -= cost;
            if (clan) {
                clanItem(id, n);
            } else {
                give(id, n);
            }
            sendMoney();
        }

        /** Into the bag: the Sword and the Shield are equipment, a piece each; the rest a stack. */
        void give(int id, int n) throws IOException {
            if (id == 3 || id == 4) {
                for (int i = 0; i < n; i++) {
                    addGear((short) id);
                }
            } else {
                addItem(id, n);
            }
        }

        // ---- attacks and skills ----

        int skillLevel(short skill) {
            Integer l = (Integer) hero.skills.get(Short.valueOf(skill));
            return l == null ? 0 : l.intValue();
        }

        /**
         * The hit result (queuePacket); at 0 hp handleDeath (short id, byte type),
         * handleXp and the money update. A skill costs 5 mp and is shown with handleSkillCast first.
         */
        void attack(short skill, short target, boolean cast) throws IOException {
            if (cast && target == hero.id) {
                selfCast(skill);
                return;
            }
            if (home != null && target == opponent.hero.id) {
                strike(skill);
                return;
            }
            Mob m = (Mob) mobs.get(Short.valueOf(target));
            if (m == null || m.hp <= 0) {
                return;
            }
            int damage = 5 + hero.level * 2 + hero.stats[0];
            if (cast) {
                if (skillLevel(skill) == 0) {
                    messageBox("You don't know that skill.");
                    return;
                }
                if (hero.mp < 5) {
                    messageBox("Not enough mana.");
                    return;
                }
                hero.mp -= 5;
                damage += 5 * skillLevel(skill);
                // handleSkillCast: byte cat, short effect, short actor, byte actor cat, short owner, short value,
                // int amount, byte target cat, byte n, n x short target (monsters: no options), byte mode
                Body b = new Body();
                b.b(1);
                b.s(skill);
                b.s(hero.id);
                b.b(0);
                b.s(hero.id);
                b.s(skillLevel(skill));
                b.i(damage);
                b.b(1);
                b.b(1);
                b.s(m.id);
                b.b(0);
                send(Msg.S_HANDLE_SKILL_CAST, b);
            }
            m.hp = Math.max(0, m.hp - damage);
            sendHit(skill, m.id, 1, damage, m.hp);
            if (m.hp == 0) {
                kill(m);
            }
        }

        /** The request names no target: the stand-in strikes the opponent in a match, else the monster nearest the hero where he stands now (they stand where they were spawned). */
        void strikeNearest() throws IOException {
            if (home != null) {
                strike((short) 1);
                return;
            }
            Mob near = null;
            for (Enumeration e = mobs.elements(); e.hasMoreElements();) {
                Mob m = (Mob) e.nextElement();
                if (near == null || Math.abs(hero.x - m.x) + Math.abs(hero.y - m.y) < Math.abs(hero.x - near.x) + Math.abs(hero.y - near.y)) {
                    near = m;
                }
            }
            if (near != null) {
                attack((short) 1, near.id, false);
            }
        }

        /**
         * applyDataBlock kind 97 (Animator.loadSequences): short id, byte n, n x byte frame. The stand-in's made-up
         * sequence for every id: 12 frames, long enough to pass any trigger frame (at most 10).
         */
        void sendSequence(short id) throws IOException {
            Body b = new Body();
            b.b(97);
            b.s(id);
            b.b(12);
            for (int i = 0; i < 12; i++) {
                b.b(i / 2);
            }
            send(Msg.S_APPLY_DATA_BLOCK, b);
        }

        /**
         * A skill cast on oneself: a buff. handleSkillCast with the hero as the one target (target category 0), so its
         * option block follows: byte n, n x (byte stat type, short bonus); the amount is the buff time in ms.
         */
        void selfCast(short skill) throws IOException {
            if (skillLevel(skill) == 0) {
                messageBox("You don't know that skill.");
                return;
            }
            if (hero.mp < 5) {
                messageBox("Not enough mana.");
                return;
            }
            hero.mp -= 5;
            Body b = new Body();
            b.b(1);
            b.s(skill);
            b.s(hero.id);
            b.b(0);
            b.s(hero.id);
            b.s(skillLevel(skill));
            b.i(10000);
            b.b(0);
            b.b(1);
            b.s(hero.id);
            b.b(1);
            b.b(0);
            b.s(2 * skillLevel(skill));
            b.b(0);
            send(Msg.S_HANDLE_SKILL_CAST, b);
        }

        void kill(Mob m) throws IOException {
            Body b = new Body();
            b.s(m.id);
            b.b(1);
            send(Msg.S_HANDLE_DEATH, b);
            hero.exp += m.exp;
            hero.gold += 3 * m.level;
            hero.kills++;
            int level = Math.max(hero.level, 1 + hero.exp / 100);
            b = new Body();
            b.s(hero.id);
            b.s(level);
            b.i(m.exp);
            send(Msg.S_HANDLE_XP, b);
            sendMoney();
            if (level != hero.level) {
                hero.level = (short) level;
                hero.statPoints += 2;
                hero.skillPoints++;
                sendCharacter();
            }
            for (int q = 0; q < QUEST_TITLES.length; q++) {
                if (hero.questStatus[q] == 1) {
                    hero.questKills[q]++;
                    if (hero.questKills[q] >= QUEST_KILLS[q]) {
                        hero.questStatus[q] = 2;
                    }
                    sendQuestUpdate(q);
                }
            }
            // the monster comes back at once, at full strength
            m.hp = 30 * m.level;
            spawn(m, m.x, 250);
        }

        /** Skill upgrade screen: handleScriptCommand 8 opens it. */
        void openSkills() throws IOException {
            upgradeSkill = -1;
            Body b = new Body();
            b.b(8);
            send(Msg.S_HANDLE_SCRIPT_COMMAND, b);
        }

        /** handleScriptCommand 9: byte slot, short id, byte kind 104 (skill), short level. */
        void placeSkill(short id) throws IOException {
            Body b = new Body();
            if (skillLevel(id) == 0) {
                b.b(11);
                b.utf("You don't know that skill.");
            } else {
                upgradeSkill = id;
                b.b(9);
                b.b(0);
                b.s(id);
                b.b(104);
                b.s(skillLevel(id));
            }
            send(Msg.S_HANDLE_SCRIPT_COMMAND, b);
        }

        /** handleScriptCommand 12: byte success, UTF text; costs 100 gold per level. */
        void upgradeSkill(short id) throws IOException {
            int level = skillLevel(id);
            Body b = new Body();
            b.b(12);
            if (level == 0) {
                b.b(0);
                b.utf("You don't know that skill.");
            } else if (hero.gold < 100 * level) {
                b.b(0);
                b.utf("You need " + 100 * level + " gold.");
            } else {
                hero.gold -= 100 * level;
                hero.skills.put(Short.valueOf(id), Integer.valueOf(level + 1));
                b.b(1);
                b.utf("Skill " + id + " is now level " + (level + 1) + ".");
            }
            send(Msg.S_HANDLE_SCRIPT_COMMAND, b);
            sendMoney();
            if (level > 0 && skillLevel(id) > level) { // the skill list and the character with the new level
                sendSkills();
                sendCharacter();
            }
        }

        /** Skill points put into the skill with this icon index (SkillMenu2 sends EquipItem.itemId): the skill list and the character again. */
        void addSkillPoints(short index, short amount) throws IOException {
            short skill = (short) (index + 1);
            if (skillLevel(skill) > 0 && amount > 0 && amount <= hero.skillPoints) {
                hero.skillPoints -= amount;
                hero.skills.put(Short.valueOf(skill), Integer.valueOf(skillLevel(skill) + amount));
            }
            sendSkills();
            sendCharacter();
        }

        /** handleStatusUpdate2 4: int points left; then the character again (its effects carry the stats). */
        void addStat(byte stat, short amount) throws IOException {
            if (stat >= 0 && stat < hero.stats.length && amount > 0 && amount <= hero.statPoints) {
                hero.statPoints -= amount;
                hero.stats[stat] += amount;
            }
            Body b = new Body();
            b.b(4);
            b.i(hero.statPoints);
            send(Msg.S_HANDLE_STATUS_UPDATE2, b);
            sendCharacter();
        }

        // ---- trade: handleRoomMessage (byte kind, byte from 0 = own side / 1 = other side, ...) ----

        /** An invite shows as kind 6 (short id, UTF name); inviting back the one who invited opens the trade (kind 0, UTF other name). */
        void tradeInvite(short id) throws IOException {
            Session other = (Session) online.get(Short.valueOf(id));
            if (other == null || other == this) {
                messageBox("That player can't trade.");
                return;
            }
            if (trade != null || other.trade != null) {
                messageBox(other.hero.name + " is busy.");
                return;
            }
            if (tradeAsk == other) {
                tradeAsk = null;
                Trade t = new Trade();
                t.side[0] = other;
                t.side[1] = this;
                trade = t;
                other.trade = t;
                Body b = room(0, 0);
                b.utf(other.hero.name);
                send(Msg.S_HANDLE_ROOM_MESSAGE, b);
                b = room(0, 0);
                b.utf(hero.name);
                other.send(Msg.S_HANDLE_ROOM_MESSAGE, b);
                return;
            }
            other.tradeAsk = this;
            Body b = room(6, 0);
            b.s(hero.id);
            b.utf(hero.name);
            other.send(Msg.S_HANDLE_ROOM_MESSAGE, b);
        }

        static Body room(int kind, int from) throws IOException {
            Body b = new Body();
            b.b(kind);
            b.b(from);
            return b;
        }

        /** 1 offer (kind 6 = gold), 2 say, 3 lock, 4 confirm (both confirmed: exchange), 5 cancel. */
        void trade(int action, short id, byte kind, int amount, String text) throws IOException {
            Trade t = trade;
            if (t == null) {
                return;
            }
            int me = t.sideOf(this);
            Session other = t.side[1 - me];
            switch (action) {
            case 1:
                if (kind == 6) {
                    if (amount < 0 || amount > hero.gold) {
                        messageBox("You don't have that much gold.");
                        return;
                    }
                    t.gold[me] = amount;
                    for (int from = 0; from < 2; from++) {
                        Session to = from == 0 ? this : other;
                        Body b = room(1, from);
                        b.b(6);
                        b.i(amount);
                        to.send(Msg.S_HANDLE_ROOM_MESSAGE, b);
                    }
                } else {
                    boolean piece = has(id, (byte) 3);
                    Stack st = piece ? new Stack(id, 1) : hero.stack(id);
                    if (st == null || amount <= 0) {
                        return;
                    }
                    amount = Math.min(amount, st.qty);
                    Stack offer = null;
                    for (int i = 0; i < t.offer[me].size(); i++) {
                        if (((Stack) t.offer[me].elementAt(i)).id == id) {
                            offer = (Stack) t.offer[me].elementAt(i);
                        }
                    }
                    if (offer == null) {
                        offer = new Stack(id, 0);
                        t.offer[me].addElement(offer);
                    }
                    offer.qty = (short) amount;
                    for (int from = 0; from < 2; from++) {
                        Session to = from == 0 ? this : other;
                        Body b = room(1, from);
                        b.b(piece ? 3 : 4); // item kind
                        b.b(1);     // offered (readItem: short id, short quantity; a piece readItemData)
                        if (piece) {
                            armor(b, hero, id, power(id), 0);
                        } else {
                            b.s(id);
                            b.s(amount);
                        }
                        to.send(Msg.S_HANDLE_ROOM_MESSAGE, b);
                    }
                }
                t.state[0] = 0;
                t.state[1] = 0;
                break;
            case 2:
                for (int from = 0; from < 2; from++) {
                    Body b = room(2, from);
                    b.utf(text);
                    (from == 0 ? this : other).send(Msg.S_HANDLE_ROOM_MESSAGE, b);
                }
                break;
            case 3:
            case 4:
                t.state[me] = action - 2;
                send(Msg.S_HANDLE_ROOM_MESSAGE, room(action, 0));
                other.send(Msg.S_HANDLE_ROOM_MESSAGE, room(action, 1));
                if (t.state[0] == 2 && t.state[1] == 2) {
                    exchange(t);
                }
                break;
            case 5:
                endTrade(t, hero.name + " cancelled the trade.");
                break;
            default:
                System.out.println("trade action " + action + " not served by the stand-in");
                break;
            }
        }

        static void exchange(Trade t) throws IOException {
            for (int s = 0; s < 2; s++) {
                Hero h = t.side[s].hero;
                if (h.gold < t.gold[s]) {
                    endTrade(t, h.name + " lacks the gold.");
                    return;
                }
                for (int i = 0; i < t.offer[s].size(); i++) {
                    Stack o = (Stack) t.offer[s].elementAt(i);
                    Stack st = h.gear.contains(Short.valueOf(o.id)) ? o : h.stack(o.id);
                    if (st == null || st.qty < o.qty) {
                        endTrade(t, h.name + " lacks the items.");
                        return;
                    }
                }
            }
            for (int s = 0; s < 2; s++) {
                Session giver = t.side[s];
                Session taker = t.side[1 - s];
                for (int i = 0; i < t.offer[s].size(); i++) {
                    Stack o = (Stack) t.offer[s].elementAt(i);
                    Stack lv = giver.upgradable(o.id, (byte) 3); // a piece's level and gem (null: a stack)
                    if (lv == null) {
                        giver.takeItem(o.id, o.qty);
                        taker.addItem(o.id, o.qty);
                    } else {
                        giver.takeGear(o.id);
                        giver.hero.gearLevels.removeElement(lv);
                        lv.id = taker.addGear(o.id);
                        taker.hero.gearLevels.insertElementAt(lv, 0); // first, before a level left by a piece of that number gone before
                        taker.sendGear(lv.id); // again, now with its level
                    }
                }
                giver.hero.gold -= t.gold[s];
                taker.hero.gold += t.gold[s];
            }
            t.side[0].sendMoney();
            t.side[1].sendMoney();
            endTrade(t, "Trade done.");
        }

        /** kind 5: UTF reason; closes the window on both sides. */
        static void endTrade(Trade t, String reason) throws IOException {
            for (int s = 0; s < 2; s++) {
                t.side[s].trade = null;
                Body b = room(5, 0);
                b.utf(reason);
                t.side[s].send(Msg.S_HANDLE_ROOM_MESSAGE, b);
            }
        }

        // ---- crafting: handleScriptCommand 13 opens, 14 places, 15 clears, 16 says, 17 result ----

        void openCraft() throws IOException {
            for (int i = 0; i < craftSlots.length; i++) {
                craftSlots[i] = -1;
            }
            Body b = new Body();
            b.b(13);
            send(Msg.S_HANDLE_SCRIPT_COMMAND, b);
        }

        void scriptText(int action, String text) throws IOException {
            Body b = new Body();
            b.b(action);
            b.utf(text);
            send(Msg.S_HANDLE_SCRIPT_COMMAND, b);
        }

        /** The hero has one of that item (kind 4) or that piece of equipment (kind 3). */
        boolean has(short id, byte kind) {
            return kind == 3 ? hero.gear.contains(Short.valueOf(id)) : hero.stack(id) != null;
        }

        /** 1 places an item or a piece (14: byte slot, short id, byte kind, short quantity; then 19: byte success rate), 4 clears, 5/6/7/33/34 make. */
        void craft(byte action, short id, byte kind) throws IOException {
            Body b = new Body();
            switch (action) {
            case 1: {
                Stack st = hero.stack(id);
                if (!has(id, kind)) {
                    scriptText(16, "You have no " + itemName(id) + ".");
                    return;
                }
                int slot = -1;
                for (int i = craftSlots.length - 1; i >= 0; i--) {
                    if (craftSlots[i] == id || craftSlots[i] < 0 && (slot < 0 || craftSlots[slot] != id)) {
                        slot = i;
                    }
                }
                if (slot < 0) {
                    scriptText(16, "The table is full.");
                    return;
                }
                craftSlots[slot] = id;
                craftKinds[slot] = kind;
                b.b(14);
                b.b(slot);
                b.s(id);
                b.b(kind);
                b.s(kind == 3 ? 1 : st.qty);
                send(Msg.S_HANDLE_SCRIPT_COMMAND, b);
                b = new Body();
                b.b(19); // the success rate: making never fails here
                b.b(100);
                send(Msg.S_HANDLE_SCRIPT_COMMAND, b);
                break;
            }
            case 4:
                for (int i = 0; i < craftSlots.length; i++) {
                    craftSlots[i] = -1;
                }
                b.b(15);
                send(Msg.S_HANDLE_SCRIPT_COMMAND, b);
                break;
            case 5:
            case 6:
            case 7:
            case 33:
            case 34: {
                // the result is item (sum of the material ids) mod catalogue size + 1
                int sum = 0;
                int n = 0;
                for (int i = 0; i < craftSlots.length; i++) {
                    if (craftSlots[i] >= 0) {
                        if (!has(craftSlots[i], craftKinds[i])) {
                            scriptText(16, "You no longer have " + itemName(craftSlots[i]) + ".");
                            return;
                        }
                        sum += craftSlots[i];
                        n++;
                    }
                }
                if (n == 0) {
                    scriptText(16, "Place something first.");
                    return;
                }
                for (int i = 0; i < craftSlots.length; i++) {
                    if (craftSlots[i] >= 0) {
                        if (craftKinds[i] == 3) {
                            discardGear(craftSlots[i]);
                        } else {
                            takeItem(craftSlots[i], 1);
                        }
                        craftSlots[i] = -1;
                    }
                }
                int made = sum % ITEM_NAMES.length + 1;
                give(made, 1);
                hero.crafted++;
                b.b(17);
                b.b(1);
                b.utf("You made a " + itemName(made) + ".");
                send(Msg.S_HANDLE_SCRIPT_COMMAND, b);
                b = new Body();
                b.b(15);
                send(Msg.S_HANDLE_SCRIPT_COMMAND, b);
                break;
            }
            default:
                System.out.println("craft action " + action + " not served by the stand-in");
                break;
            }
        }

        // ---- upgrade: handleTradeMessage 0 (byte 0, byte sub: 3 opens, 0 places, 1 result, 2 says) ----

        void openUpgrade() throws IOException {
            upgradeItem = -1;
            smithPanel = 0;
            Body b = new Body();
            b.b(0);
            b.b(3);
            send(Msg.S_HANDLE_TRADE_MESSAGE, b);
        }

        /** 0 places (short id, byte kind, short quantity), 1 upgrades for 50 gold x next level (UTF text, short id, byte kind, short quantity). */
        void upgradeItem(byte action, short id, byte kind) throws IOException {
            Body b = new Body();
            b.b(0);
            if (action == 0) {
                Stack st = upgradable(id, kind);
                if (st == null) {
                    b.b(2);
                    b.utf("You have no " + itemName(id) + ".");
                } else {
                    upgradeItem = id;
                    upgradeKind = kind;
                    b.b(0);
                    b.s(id);
                    b.b(kind);
                    b.s(st.qty); // the client reads the quantity here; the level comes from its own inventory item
                }
            } else if (action == 1) {
                Stack st = upgradable(upgradeItem, upgradeKind);
                int cost = st == null ? 0 : 50 * (st.plus + 1);
                if (st == null) {
                    b.b(2);
                    b.utf("Place an item first.");
                } else if (hero.gold < cost) {
                    b.b(2);
                    b.utf("You need " + cost + " gold.");
                } else {
                    hero.gold -= cost;
                    st.plus++;
                    if (upgradeKind == 3) {
                        sendGear(st.id);
                    }
                    b.b(1);
                    b.utf(itemName(st.id) + " is now +" + st.plus + ".");
                    b.s(st.id);
                    b.b(upgradeKind);
                    b.s(st.qty);
                }
            } else {
                System.out.println("upgrade action " + action + " not served by the stand-in");
                return;
            }
            send(Msg.S_HANDLE_TRADE_MESSAGE, b);
            if (action == 1) {
                sendMoney();
            }
        }

        /** The stack, or for a piece of equipment the hero has, its level (plus, quantity 1), kept by its number (as the client names it). */
        Stack upgradable(short id, byte kind) {
            if (kind != 3) {
                return hero.stack(id);
            }
            if (!has(id, kind)) {
                return null;
            }
            Stack st = Hero.stack(hero.gearLevels, id);
            if (st == null) {
                st = new Stack(id, 1);
                hero.gearLevels.addElement(st);
            }
            return st;
        }

        // ---- the Smith's Socket, Enhance and Remove gem: handleQuestUpdate (byte sub: 0 opens a panel mode, 1 places, 3 says, 5 and 7 results) ----

        void openSmith(int panel) throws IOException {
            smithPanel = (byte) panel;
            smithPiece = -1;
            Body b = new Body();
            b.b(0);
            b.b(panel);
            send(Msg.S_HANDLE_QUEST_UPDATE, b);
        }

        /** 3: UTF text in a message box. */
        void smithSays(String text) throws IOException {
            Body b = new Body();
            b.b(3);
            b.utf(text);
            send(Msg.S_HANDLE_QUEST_UPDATE, b);
        }

        /**
         * 1 places (1: short id, byte kind, short quantity): a piece of equipment is the one worked on, an item on the Socket panel the gem for it;
         * 5 sockets the gem into the piece (5: UTF text, short, short id, short quantity, byte kind: the piece as the result),
         * 7 enhances the piece for 100 gold x next level (7: UTF text), 8 (Remove gem's Go) puts the piece's gem back into the bag.
         * A refusal, and Remove gem's result, are said (3); 5 and 7 carry their result's text.
         */
        void smith(byte action, short id, byte kind) throws IOException {
            Body b = new Body();
            Stack st = upgradable(action == 5 ? smithPiece : id, action == 5 ? 3 : kind);
            String text;
            if (action == 1) {
                if (!has(id, kind)) {
                    smithSays("You have no " + itemName(id) + ".");
                    return;
                }
                if (kind == 3) {
                    smithPiece = id;
                }
                b.b(1);
                b.s(id);
                b.b(kind);
                b.s(1);
            } else if (action == 5) {
                if (st == null) {
                    smithSays("Place a piece of equipment first.");
                    return;
                }
                if (st.gem != 0) {
                    smithSays(itemName(st.id) + " holds a " + itemName(st.gem) + " already.");
                    return;
                }
                if (kind == 3 || !takeItem(id, 1)) {
                    smithSays("Place a gem for the " + itemName(st.id) + ".");
                    return;
                }
                st.gem = id;
                text = itemName(id) + " socketed into the " + itemName(st.id) + ".";
                b.b(5);
                b.utf(text);
                b.s(0);
                b.s(st.id);
                b.s(1);
                b.b(3);
                send(Msg.S_HANDLE_QUEST_UPDATE, b);
                return;
            } else if (action == 7) {
                if (st == null) {
                    smithSays("You have no " + itemName(id) + ".");
                    return;
                }
                int cost = 100 * (st.plus + 1);
                if (hero.gold < cost) {
                    smithSays("You need " + cost + " gold.");
                    return;
                }
                hero.gold -= cost;
                st.plus++;
                sendGear(st.id);
                text = itemName(st.id) + " is now +" + st.plus + ".";
                b.b(7);
                b.utf(text);
                send(Msg.S_HANDLE_QUEST_UPDATE, b);
                sendMoney();
                return;
            } else if (action == 8) {
                if (st == null || st.gem == 0) {
                    smithSays(itemName(id) + " holds no gem.");
                    return;
                }
                give(st.gem, 1);
                smithSays(itemName(st.gem) + " is back in your bag.");
                st.gem = 0;
                return;
            } else {
                System.out.println("smith action " + action + " not served by the stand-in");
                return;
            }
            send(Msg.S_HANDLE_QUEST_UPDATE, b);
        }

        // ---- enhance roll: handleItemUpdate (15 opens RollDialog; its spin is C_ACTION_BSB 15; 16 success, 17 failure, 0 says: UTF text) ----

        void openEnhance() throws IOException {
            Body b = new Body();
            b.b(15);
            send(Msg.S_HANDLE_ITEM_UPDATE, b);
        }

        /** A spin costs 100 gold and raises the charm a level with a chance of 60 - 10 x its level percent (at least 10). */
        void rollEnhance() throws IOException {
            Body b = new Body();
            if (hero.gold < 100) {
                b.b(0);
                b.utf("A spin costs 100 gold.");
                send(Msg.S_HANDLE_ITEM_UPDATE, b);
                return;
            }
            hero.gold -= 100;
            boolean up = new Random().nextInt(100) < Math.max(10, 60 - 10 * hero.charm);
            if (up) {
                hero.charm++;
            }
            b.b(up ? 16 : 17);
            b.utf(up ? "Success: your charm is now +" + hero.charm + "." : "The charm stays +" + hero.charm + ".");
            send(Msg.S_HANDLE_ITEM_UPDATE, b);
            sendMoney();
        }

        // ---- fusion: handleTradeMessage 1 (byte 1, byte sub: 0 opens, 1 result, 2 says); C_COMBINE 1 fuses, 4 collects ----

        /** 0: UTF text, byte n, n x {short id, byte kind 7 (the data kind 11 templates), short quantity}: FUSION, the result first. */
        void openFusion() throws IOException {
            Body b = new Body();
            b.b(1);
            b.b(0);
            b.utf("Fuse " + FUSION[1][1] + " " + itemName(FUSION[1][0]) + " and " + FUSION[2][1] + " " + itemName(FUSION[2][0])
                    + " into an " + itemName(FUSION[0][0]) + ".");
            b.b(FUSION.length);
            for (int i = 0; i < FUSION.length; i++) {
                b.s(FUSION[i][0]);
                b.b(7);
                b.s(FUSION[i][1]);
            }
            send(Msg.S_HANDLE_TRADE_MESSAGE, b);
        }

        /** 1 takes the inputs (times over) and answers 1: UTF text, short id, byte 7, short quantity; 4 hands the result over (2: UTF text). */
        void fuse(byte action, short id, short times) throws IOException {
            Body b = new Body();
            b.b(1);
            if (action == 1) {
                String missing = null;
                for (int i = 1; i < FUSION.length; i++) {
                    Stack st = hero.stack(FUSION[i][0]);
                    if (st == null || st.qty < FUSION[i][1] * times) {
                        missing = itemName(FUSION[i][0]);
                    }
                }
                if (id != FUSION[0][0] || times <= 0) {
                    b.b(2);
                    b.utf("There is no such fusion.");
                } else if (missing != null) {
                    b.b(2);
                    b.utf("You need more " + missing + ".");
                } else {
                    for (int i = 1; i < FUSION.length; i++) {
                        takeItem(FUSION[i][0], FUSION[i][1] * times);
                    }
                    fused += FUSION[0][1] * times;
                    b.b(1);
                    b.utf("Fused.");
                    b.s(id);
                    b.b(7);
                    b.s(fused);
                }
            } else if (action == 4) {
                b.b(2);
                if (fused == 0) {
                    b.utf("There is nothing to collect.");
                } else {
                    addItem(FUSION[0][0], fused);
                    b.utf("You receive " + fused + " " + itemName(FUSION[0][0]) + ".");
                    fused = 0;
                }
            } else {
                System.out.println("fusion action " + action + " not served by the stand-in");
                return;
            }
            send(Msg.S_HANDLE_TRADE_MESSAGE, b);
        }

        // ---- lucky wheel: handleTaskList (0 opens: UTF title; 1 items; 2 result: byte slot) ----

        void openWheel() throws IOException {
            rewardShown = false;
            if (wheelPicked == null) {
                wheelPicked = new byte[8];
            }
            Body b = new Body();
            b.b(0);
            b.utf("Lucky wheel (100 gold a spin)");
            send(Msg.S_HANDLE_TASK_LIST, b);
        }

        /** 1: byte n, n x {byte slot, byte grade, short item, int value, byte picked}. */
        void sendWheelItems() throws IOException {
            if (wheelPicked == null) {
                wheelPicked = new byte[8];
            }
            Body b = new Body();
            b.b(1);
            b.b(wheelPicked.length);
            for (int i = 0; i < wheelPicked.length; i++) {
                b.b(i);
                b.b(i % 3);
                b.s(wheelItem(i));
                b.i(price(wheelItem(i)));
                b.b(wheelPicked[i]);
            }
            send(Msg.S_HANDLE_TASK_LIST, b);
        }

        static int wheelItem(int slot) {
            return slot % ITEM_NAMES.length + 1;
        }

        /** A spin picks one of the slots not yet won (all again once every slot was won) and gives its item. */
        void spinWheel() throws IOException {
            if (wheelPicked == null) {
                return;
            }
            if (hero.gold < 100) {
                messageBox("A spin costs 100 gold.");
                return;
            }
            int left = 0;
            for (int i = 0; i < wheelPicked.length; i++) {
                left += wheelPicked[i] == 0 ? 1 : 0;
            }
            if (left == 0) {
                wheelPicked = new byte[wheelPicked.length];
                left = wheelPicked.length;
            }
            int k = new Random().nextInt(left);
            int slot = 0;
            for (int i = 0; i < wheelPicked.length; i++) {
                if (wheelPicked[i] == 0 && k-- == 0) {
                    slot = i;
                    break;
                }
            }
            wheelPicked[slot] = 1;
            hero.gold -= 100;
            Body b = new Body();
            b.b(2);
            b.b(slot);
            send(Msg.S_HANDLE_TASK_LIST, b);
            give(wheelItem(slot), 1);
            sendMoney();
        }

        // ---- daily archive: updateItemList (0 list, 1 update: byte index, byte state) ----

        static final String[] ARCHIVE_NAMES = {"Hunter", "Trader", "Crafter"};
        static final String[] ARCHIVE_TEXTS = {"Defeat 3 monsters.", "Sell an item.", "Craft an item."};
        static final int[] ARCHIVE_GOALS = {3, 1, 1};
        static final short[] ARCHIVE_REWARDS = {2, 1, 4};

        int archiveCount(int i) {
            return Math.min(ARCHIVE_GOALS[i], i == 0 ? hero.kills : i == 1 ? hero.sold : hero.crafted);
        }

        /** 0: UTF title, byte n, n x {UTF name, UTF text, int count, int goal, short reward item, byte state (ArchiveItem: 0 claimable, 1 claimed, 2 locked, other: going)}. */
        void sendArchive() throws IOException {
            Body b = new Body();
            b.b(0);
            b.utf("Daily archive");
            b.b(ARCHIVE_NAMES.length);
            for (int i = 0; i < ARCHIVE_NAMES.length; i++) {
                b.utf(ARCHIVE_NAMES[i]);
                b.utf(ARCHIVE_TEXTS[i]);
                b.i(archiveCount(i));
                b.i(ARCHIVE_GOALS[i]);
                b.s(ARCHIVE_REWARDS[i]);
                b.b(hero.archiveClaimed[i] ? 1 : archiveCount(i) >= ARCHIVE_GOALS[i] ? 0 : 3);
            }
            send(Msg.S_UPDATE_ITEM_LIST, b);
        }

        void claimArchive(byte i) throws IOException {
            if (i < 0 || i >= ARCHIVE_NAMES.length) {
                return;
            }
            if (hero.archiveClaimed[i]) {
                messageBox("Already claimed.");
                return;
            }
            if (archiveCount(i) < ARCHIVE_GOALS[i]) {
                messageBox(ARCHIVE_TEXTS[i] + " " + archiveCount(i) + "/" + ARCHIVE_GOALS[i]);
                return;
            }
            hero.archiveClaimed[i] = true;
            give(ARCHIVE_REWARDS[i], 1);
            Body b = new Body();
            b.b(1);
            b.b(i);
            b.b(1); // the row's new state: claimed
            send(Msg.S_UPDATE_ITEM_LIST, b);
        }

        // ---- quests: onItemListUpdate (0 list by status, 1 one quest, 2 removed, 5 show) ----

        /** The fields of readTypeZeroItem / readTypeOneItem / readTypeTwoItem for status 0 / 1 / 2. */
        void writeQuest(Body b, int q) throws IOException {
            int status = hero.questStatus[q];
            String goal = "Defeat " + QUEST_KILLS[q] + " monsters.";
            b.s(q + 1);
            b.b(1); // type: side quest
            b.b(0);
            b.utf(QUEST_TITLES[q]);
            b.s(9); // the Elder
            if (status == 0) {
                b.utf("1" + goal); // talk pages split on '>', each led by its speaker (0 the player, else the NPC)
                b.b(2);         // target kind: named key
                b.utf(goal);
                b.utf("Reward: " + QUEST_GOLD[q] + " gold");
                b.s(1);         // lowest level
            } else if (status == 1) {
                b.utf("Come back when it is done.");
                b.utf(goal);
                b.b(1);
                b.b(1);         // target kind 1 (a monster template): short index, short goal, short count
                b.s(1);
                b.s(QUEST_KILLS[q]);
                b.s(hero.questKills[q]);
                b.utf("Reward: " + QUEST_GOLD[q] + " gold");
                b.s(0);         // no time limit
            } else {
                b.s(1);         // level limit
                b.utf("1" + goal);
                b.b(2);
                b.utf(goal);
                b.utf("Reward: " + QUEST_GOLD[q] + " gold");
                b.utf("Well done.");
            }
        }

        void sendQuests() throws IOException {
            Body b = new Body();
            b.b(0);
            for (int status = 0; status < 3; status++) {
                int n = 0;
                for (int q = 0; q < QUEST_TITLES.length; q++) {
                    n += hero.questStatus[q] == status ? 1 : 0;
                }
                b.b(n);
                for (int q = 0; q < QUEST_TITLES.length; q++) {
                    if (hero.questStatus[q] == status) {
                        writeQuest(b, q);
                    }
                }
            }
            send(Msg.S_ON_ITEM_LIST_UPDATE, b);
        }

        /** 1: byte status, then that status's quest fields. */
        void sendQuestUpdate(int q) throws IOException {
            Body b = new Body();
            b.b(1);
            b.b(hero.questStatus[q]);
            writeQuest(b, q);
            send(Msg.S_ON_ITEM_LIST_UPDATE, b);
        }

        /** The Elder: the list, then 5 (short id) shows the first quest to take or hand in. */
        void talkToElder() throws IOException {
            sendQuests();
            for (int q = 0; q < QUEST_TITLES.length; q++) {
                if (hero.questStatus[q] == 0 || hero.questStatus[q] == 2) {
                    Body b = new Body();
                    b.b(5);
                    b.s(q + 1);
                    send(Msg.S_ON_ITEM_LIST_UPDATE, b);
                    return;
                }
            }
            messageBox("I have no more tasks for you.");
        }

        void takeQuest(short id) throws IOException {
            int q = id - 1;
            if (q < 0 || q >= QUEST_TITLES.length || hero.questStatus[q] != 0) {
                messageBox("You can't take that task.");
                return;
            }
            hero.questStatus[q] = 1;
            hero.questKills[q] = 0;
            sendQuestUpdate(q);
        }

        /** Hands in a done quest: 2 (short id) removes it, then the gold. */
        void finishQuest(short id) throws IOException {
            int q = id - 1;
            if (q < 0 || q >= QUEST_TITLES.length || hero.questStatus[q] != 2) {
                messageBox("That task is not done yet.");
                return;
            }
            hero.questStatus[q] = 3;
            hero.gold += QUEST_GOLD[q];
            Body b = new Body();
            b.b(2);
            b.s(id);
            send(Msg.S_ON_ITEM_LIST_UPDATE, b);
            sendMoney();
        }

        // ---- clan: handleDataUpdate (0 id+name, 2 info, 3 members, 7 invite, 10 someone left, 21 text) ----

        void clanText(String text) throws IOException {
            Body b = new Body();
            b.b(21);
            b.utf(text);
            send(Msg.S_HANDLE_DATA_UPDATE, b);
        }

        /**
         * Adds n (takes -n) of an item in the clan's bag, for each member online (handleDataUpdate 19: applyUpdate op 1,
         * kind 8, short id, short qty; op 2, kind 8, short id once none is left); false if the clan lacks them.
         */
        boolean clanItem(int id, int n) throws IOException {
            Clan c = hero.clan;
            Stack st = c == null ? null : Hero.stack(c.items, id);
            if (c == null || n < 0 && (st == null || st.qty < -n)) {
                return false;
            }
            if (st == null) {
                st = new Stack(id, 0);
                c.items.addElement(st);
            }
            st.qty += n;
            Body b = new Body();
            b.b(19);
            b.b(st.qty == 0 ? 2 : 1);
            b.b(8);
            b.s(id);
            if (st.qty == 0) {
                c.items.removeElement(st);
            } else {
                b.s(st.qty);
            }
            for (int i = 0; i < c.members.size(); i++) {
                Session s = sessionOf((Hero) c.members.elementAt(i));
                if (s != null) {
                    s.send(Msg.S_HANDLE_DATA_UPDATE, b);
                }
            }
            return true;
        }

        /** 9 info, 5 create (or set the notice, for the leader), 10 invite unit id, 11 join clan id, 13 leave. */
        void clan(byte action, String text, int value) throws IOException {
            Clan c = hero.clan;
            switch (action) {
            case 0: // clan chat: handleChat line (byte -1, short number, short sender, UTF name, UTF text, long time)
                if (c == null) {
                    clanText("You are not in a clan.");
                    return;
                }
                c.chats++;
                Body chat = new Body();
                chat.b(8);
                chat.b(-1);
                chat.s(c.chats);
                chat.s(hero.id);
                chat.utf(hero.name);
                chat.utf(text);
                chat.l(System.currentTimeMillis());
                for (int i = 0; i < c.members.size(); i++) {
                    Session s = sessionOf((Hero) c.members.elementAt(i));
                    if (s != null) {
                        s.send(Msg.S_HANDLE_DATA_UPDATE, chat);
                    }
                }
                break;
            case 9:
                if (c == null) {
                    clanText("You are not in a clan.");
                } else {
                    sendClan();
                }
                break;
            case 5:
                text = text.trim();
                if (c == null) {
                    for (Enumeration e = clans.elements(); e.hasMoreElements();) {
                        if (((Clan) e.nextElement()).name.equalsIgnoreCase(text)) {
                            clanText("That name is taken.");
                            return;
                        }
                    }
                    if (text.length() == 0) {
                        clanText("Enter a clan name.");
                        return;
                    }
                    c = new Clan();
                    c.id = (short) nextClanId++;
                    c.name = text;
                    c.leader = hero;
                    c.members.addElement(hero);
                    clans.put(Short.valueOf(c.id), c);
                    hero.clan = c;
                    sendClan();
                    clanText("The clan " + text + " is founded.");
                } else if (c.leader == hero) {
                    c.notice = text;
                    for (int i = 0; i < c.members.size(); i++) {
                        Session s = sessionOf((Hero) c.members.elementAt(i));
                        if (s != null) {
                            s.sendClan();
                        }
                    }
                } else {
                    clanText("Only the leader can do that.");
                }
                break;
            case 10: {
                Session other = (Session) online.get(Short.valueOf((short) value));
                if (c == null) {
                    clanText("You are not in a clan.");
                } else if (other == null || other == this) {
                    clanText("That player is not online.");
                } else if (other.hero.clan != null) {
                    clanText(other.hero.name + " is in a clan already.");
                } else {
                    Body b = new Body();
                    b.b(7);
                    b.i(c.id);
                    b.utf(c.name);
                    other.send(Msg.S_HANDLE_DATA_UPDATE, b);
                }
                break;
            }
            case 11: {
                Clan join = (Clan) clans.get(Short.valueOf((short) value));
                if (c != null) {
                    clanText("You are in a clan already.");
                } else if (join == null) {
                    clanText("There is no such clan.");
                } else {
                    join.members.addElement(hero);
                    hero.clan = join;
                    for (int i = 0; i < join.members.size(); i++) {
                        Session s = sessionOf((Hero) join.members.elementAt(i));
                        if (s != null) {
                            s.sendClan();
                        }
                    }
                }
                break;
            }
            case 13:
                if (c == null) {
                    clanText("You are not in a clan.");
                    return;
                }
                hero.clan = null;
                c.members.removeElement(hero);
                if (c.members.isEmpty()) {
                    clans.remove(Short.valueOf(c.id));
                } else if (c.leader == hero) {
                    c.leader = (Hero) c.members.elementAt(0);
                }
                Body b = new Body();
                b.b(10);
                b.s(hero.id);
                send(Msg.S_HANDLE_DATA_UPDATE, b);
                for (int i = 0; i < c.members.size(); i++) {
                    Session s = sessionOf((Hero) c.members.elementAt(i));
                    if (s != null) {
                        s.send(Msg.S_HANDLE_DATA_UPDATE, b);
                        s.sendClan();
                    }
                }
                break;
            default:
                System.out.println("clan action " + action + " not served by the stand-in");
                break;
            }
        }

        /**
         * 0: short id, UTF name; 2: short level, UTF leader, short members, int funds, int exp, byte status, byte sub
         * status, int score, UTF notice, byte permission, int contribution; 3: byte n, n x member (readItemEntry).
         */
        void sendClan() throws IOException {
            Clan c = hero.clan;
            Body b = new Body();
            b.b(0);
            b.s(c.id);
            b.utf(c.name);
            send(Msg.S_HANDLE_DATA_UPDATE, b);
            b = new Body();
            b.b(2);
            b.s(1);
            b.utf(c.leader.name);
            b.s(c.members.size());
            b.i(c.funds);
            b.i(0);
            b.b(0);
            b.b(0);
            b.i(10 * c.members.size());
            b.utf(c.notice);
            b.b(c.leader == hero ? 1 : 0);
            b.i(0);
            send(Msg.S_HANDLE_DATA_UPDATE, b);
            b = new Body();
            b.b(3);
            b.b(c.members.size());
            for (int i = 0; i < c.members.size(); i++) {
                Hero m = (Hero) c.members.elementAt(i);
                b.s(m.id);
                b.utf(m.name);
                b.s(m.level);
                b.b(c.leader == m ? 0 : 3); // rank: 0 the leader, 3 a member (Item2.typeName)
                b.s(0);
                b.s(0);
                b.s(0);
                b.s(m.stats[0]);
                b.s(m.stats[1]);
                b.s(m.hp);
                b.b(sessionOf(m) != null ? 1 : 0);
            }
            send(Msg.S_HANDLE_DATA_UPDATE, b);
        }

        // ---- friends: onDialogUpdate (0 request: short id, UTF name; 1 removed: int id; 2 list; 3 added) ----

        /** readUserEntry: int id, UTF name, short level, short hp, short max hp, short mp, byte online, UTF clan, short code. */
        static void writeFriend(Body b, Hero f) throws IOException {
            b.i(f.id);
            b.utf(f.name);
            b.s(f.level);
            b.s(f.hp);
            b.s(f.maxHp);
            b.s(f.mp);
            b.b(sessionOf(f) != null ? 1 : 0);
            b.utf(f.clan == null ? "" : f.clan.name);
            b.s(0);
        }

        /** Asking one who already asked you makes you friends (3 on both sides); else they get the request (0). */
        void askFriend(short id) throws IOException {
            Session other = (Session) online.get(Short.valueOf(id));
            if (other == null || other == this) {
                messageBox("That player is not online.");
                return;
            }
            if (hero.friends.contains(other.hero)) {
                messageBox(other.hero.name + " is your friend already.");
                return;
            }
            if (hero.friendAsks.removeElement(other.hero)) {
                hero.friends.addElement(other.hero);
                other.hero.friends.addElement(hero);
                Body b = new Body();
                b.b(3);
                writeFriend(b, other.hero);
                send(Msg.S_ON_DIALOG_UPDATE, b);
                b = new Body();
                b.b(3);
                writeFriend(b, hero);
                other.send(Msg.S_ON_DIALOG_UPDATE, b);
                return;
            }
            if (!other.hero.friendAsks.contains(hero)) {
                other.hero.friendAsks.addElement(hero);
            }
            Body b = new Body();
            b.b(0);
            b.s(hero.id);
            b.utf(hero.name);
            other.send(Msg.S_ON_DIALOG_UPDATE, b);
        }

        void removeFriend(int id) throws IOException {
            for (int i = 0; i < hero.friends.size(); i++) {
                Hero f = (Hero) hero.friends.elementAt(i);
                if (f.id == id) {
                    hero.friends.removeElement(f);
                    f.friends.removeElement(hero);
                    Body b = new Body();
                    b.b(1);
                    b.i(f.id);
                    send(Msg.S_ON_DIALOG_UPDATE, b);
                    Session s = sessionOf(f);
                    if (s != null) {
                        b = new Body();
                        b.b(1);
                        b.i(hero.id);
                        s.send(Msg.S_ON_DIALOG_UPDATE, b);
                    }
                    return;
                }
            }
        }

        void sendFriends() throws IOException {
            Body b = new Body();
            b.b(2);
            b.b(hero.friends.size());
            for (int i = 0; i < hero.friends.size(); i++) {
                writeFriend(b, (Hero) hero.friends.elementAt(i));
            }
            send(Msg.S_ON_DIALOG_UPDATE, b);
        }

        /** onBuddyUpdate list 2 (SellDialog): byte 2, UTF title, byte page, byte n, n x readUserEntry; the online heroes, highest level first. */
        void sendRanking(byte page) throws IOException {
            Vector v = new Vector();
            for (Enumeration e = online.elements(); e.hasMoreElements();) {
                Hero h = ((Session) e.nextElement()).hero;
                int at = 0;
                while (at < v.size() && ((Hero) v.elementAt(at)).level >= h.level) {
                    at++;
                }
                v.insertElementAt(h, at);
            }
            Body b = new Body();
            b.b(2);
            b.utf("Ranking");
            b.b(page);
            b.b(v.size());
            for (int i = 0; i < v.size(); i++) {
                writeFriend(b, (Hero) v.elementAt(i));
            }
            send(Msg.S_ON_BUDDY_UPDATE, b);
        }

        // ---- party: onFriendListUpdate (0 invite: short id, UTF name; 2 gone: short id; 3 cleared; 5 list) ----

        /** 5: byte n, n x {short id, UTF name, short level, byte kind, byte online}. */
        void sendParty(Party pt) throws IOException {
            Body b = new Body();
            b.b(5);
            int n = pt == null ? 0 : pt.members.size();
            b.b(n);
            for (int i = 0; i < n; i++) {
                Hero m = (Hero) pt.members.elementAt(i);
                b.s(m.id);
                b.utf(m.name);
                b.s(m.level);
                b.b(0);
                b.b(sessionOf(m) != null ? 1 : 0);
            }
            send(Msg.S_ON_FRIEND_LIST_UPDATE, b);
        }

        static void sendPartyToAll(Party pt) throws IOException {
            for (int i = 0; i < pt.members.size(); i++) {
                Session s = sessionOf((Hero) pt.members.elementAt(i));
                if (s != null) {
                    s.sendParty(pt);
                }
            }
        }

        /** Inviting back the one who invited you joins their party; else they get the invite. */
        void partyInvite(short id) throws IOException {
            Session other = (Session) online.get(Short.valueOf(id));
            if (other == null || other == this) {
                messageBox("That player is not online.");
                return;
            }
            if (hero.party != null && hero.party == other.hero.party) {
                messageBox(other.hero.name + " is in your party already.");
                return;
            }
            if (hero.partyAsk == other.hero) {
                hero.partyAsk = null;
                if (hero.party != null) {
                    partyLeave(hero.id);
                }
                Party pt = other.hero.party;
                if (pt == null) {
                    pt = new Party();
                    pt.members.addElement(other.hero);
                    other.hero.party = pt;
                }
                pt.members.addElement(hero);
                hero.party = pt;
                sendPartyToAll(pt);
                return;
            }
            other.hero.partyAsk = hero;
            Body b = new Body();
            b.b(0);
            b.s(hero.id);
            b.utf(hero.name);
            other.send(Msg.S_ON_FRIEND_LIST_UPDATE, b);
        }

        /** Leaves (own id) or, for the leader, removes a member; a party of one is closed. */
        void partyLeave(short id) throws IOException {
            Party pt = hero.party;
            if (pt == null || id != hero.id && pt.members.elementAt(0) != hero) {
                return;
            }
            Hero gone = null;
            for (int i = 0; i < pt.members.size(); i++) {
                if (((Hero) pt.members.elementAt(i)).id == id) {
                    gone = (Hero) pt.members.elementAt(i);
                }
            }
            if (gone == null) {
                return;
            }
            pt.members.removeElement(gone);
            gone.party = null;
            Body cleared = new Body();
            cleared.b(3);
            Session s = sessionOf(gone);
            if (s != null) {
                s.send(Msg.S_ON_FRIEND_LIST_UPDATE, cleared);
            }
            if (pt.members.size() < 2) {
                for (int i = 0; i < pt.members.size(); i++) {
                    Hero m = (Hero) pt.members.elementAt(i);
                    m.party = null;
                    if ((s = sessionOf(m)) != null) {
                        s.send(Msg.S_ON_FRIEND_LIST_UPDATE, cleared);
                    }
                }
                return;
            }
            Body b = new Body();
            b.b(2);
            b.s(gone.id);
            for (int i = 0; i < pt.members.size(); i++) {
                if ((s = sessionOf((Hero) pt.members.elementAt(i))) != null) {
                    s.send(Msg.S_ON_FRIEND_LIST_UPDATE, b);
                }
            }
        }

        void partyDisband() throws IOException {
            Party pt = hero.party;
            if (pt == null) {
                return;
            }
            if (pt.members.elementAt(0) != hero) {
                partyLeave(hero.id);
                return;
            }
            while (hero.party != null && pt.members.size() > 1) {
                partyLeave(((Hero) pt.members.elementAt(pt.members.size() - 1)).id);
            }
        }

        // ---- dungeon group: handleBuddyList (byte mode, short npc; 0 list: UTF title, byte n, n x {short id, UTF name, short day}; 2 text) ----

        void sendDungeonList(short npc) throws IOException {
            Body b = new Body();
            b.b(0);
            b.s(npc);
            b.utf("Dungeon group (" + dungeonGroup.size() + ")");
            b.b(dungeonGroup.size());
            for (int i = 0; i < dungeonGroup.size(); i++) {
                Hero h = (Hero) dungeonGroup.elementAt(i);
                b.s(h.id);
                b.utf(h.name);
                b.s((int) (System.currentTimeMillis() / 86400000L)); // the day (days since 1970): today
            }
            send(Msg.S_HANDLE_BUDDY_LIST, b);
        }

        /** 1 joins the group, 2 leaves it; the others get the new list. */
        void dungeon(byte action) throws IOException {
            if (action == 1) {
                if (!dungeonGroup.contains(hero)) {
                    dungeonGroup.addElement(hero);
                }
            } else if (action == 2) {
                if (!dungeonGroup.removeElement(hero)) {
                    return;
                }
                Body b = new Body();
                b.b(2);
                b.s(8);
                b.utf("You left the dungeon group.");
                send(Msg.S_HANDLE_BUDDY_LIST, b);
            } else {
                System.out.println("dungeon action " + action + " not served by the stand-in");
                return;
            }
            for (int i = 0; i < dungeonGroup.size(); i++) {
                Session s = sessionOf((Hero) dungeonGroup.elementAt(i));
                if (s != null) {
                    s.sendDungeonList((short) 8);
                }
            }
        }

        // ---- battle queue: handleGroupState (byte state; 0 the window: short level; 1 searching; 2 stopped; 3 matched: UTF name, byte type; 4 ready: byte side; 6 text) ----

        Session opponent;
        boolean ready;
        short[] home; // in a match: the map, x and y the hero goes back to

        void groupState(int state, String text) throws IOException {
            Body b = new Body();
            b.b(state);
            b.utf(text);
            send(Msg.S_HANDLE_GROUP_STATE, b);
        }

        /** 1 queues (two queued sessions are matched), 5 leaves (a match: the other wins), 4 is ready (both: the match starts), 2 stops searching. */
        void battle(byte action) throws IOException {
            switch (action) {
            case 1: {
                if (opponent != null) {
                    return;
                }
                battleQueue.removeElement(this);
                if (!battleQueue.isEmpty()) {
                    Session other = (Session) battleQueue.elementAt(0);
                    battleQueue.removeElement(other);
                    opponent = other;
                    other.opponent = this;
                    Body b = new Body();
                    b.b(3);
                    b.utf(other.hero.name);
                    b.b(1);
                    send(Msg.S_HANDLE_GROUP_STATE, b);
                    b = new Body();
                    b.b(3);
                    b.utf(hero.name);
                    b.b(1);
                    other.send(Msg.S_HANDLE_GROUP_STATE, b);
                    return;
                }
                battleQueue.addElement(this);
                Body b = new Body();
                b.b(1); // searching
                send(Msg.S_HANDLE_GROUP_STATE, b);
                break;
            }
            case 4:
                if (opponent != null) {
                    Body b = new Body();
                    b.b(4);
                    b.b(0);
                    send(Msg.S_HANDLE_GROUP_STATE, b);
                    b = new Body();
                    b.b(4);
                    b.b(1);
                    opponent.send(Msg.S_HANDLE_GROUP_STATE, b);
                    ready = true;
                    if (opponent.ready) {
                        startMatch();
                    }
                }
                break;
            case 2:
                if (battleQueue.removeElement(this)) {
                    Body b = new Body();
                    b.b(2); // search stopped
                    send(Msg.S_HANDLE_GROUP_STATE, b);
                }
                break;
            case 5:
                if (battleQueue.removeElement(this)) {
                    groupState(6, "You left the queue.");
                }
                if (home != null) {
                    endMatch(opponent);
                } else if (opponent != null) {
                    opponent.groupState(6, hero.name + " left the battle.");
                    opponent.opponent = null;
                    opponent.ready = false;
                    opponent = null;
                    ready = false;
                    groupState(6, "You left the battle.");
                }
                break;
            default:
                System.out.println("battle action " + action + " not served by the stand-in");
                break;
            }
        }

        /**
         * Both are ready: the two go to the arena at full hp, side 0 (this one) on the left, and fight there until one
         * falls or MATCH_TIME ends it (a draw); the battle mode (applyStatusUpdate 5: short opponent, byte kind, byte sub,
         * byte cursor mode) shows each one's foe.
         */
        void startMatch() throws IOException {
            Session[] both = {this, opponent};
            for (int i = 0; i < 2; i++) {
                Session s = both[i];
                s.home = new short[] {s.hero.mapId, s.hero.x, s.hero.y};
                s.hero.mapId = ARENA_MAP;
                s.hero.x = (short) (i == 0 ? 180 : 300);
                s.hero.y = 120;
                s.hero.hp = s.hero.maxHp;
                s.enterMap();
                Body b = new Body();
                b.b(5);
                b.s(s.opponent.hero.id);
                b.b(0);
                b.b(0);
                b.b(0);
                s.send(Msg.S_APPLY_STATUS_UPDATE, b);
            }
            final short[] match = home;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(MATCH_TIME);
                        synchronized (GameServer.class) {
                            if (home == match) {
                                endMatch(null);
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("match: " + e);
                    }
                }
            }).start();
        }

        /**
         * The hit result (queuePacket, drained by GameScreen2): short attacker, byte type, int hp, int mp, short skill,
         * byte n, n x (short target, byte type, int damage, int hp left, byte n effects)
         */
        void sendHit(short skill, short target, int type, int damage, int hpLeft) throws IOException {
            Body b = new Body();
            b.s(hero.id);
            b.b(0);
            b.i(hero.hp);
            b.i(hero.mp);
            b.s(skill);
            b.b(1);
            b.s(target);
            b.b(type);
            b.i(damage);
            b.i(hpLeft);
            b.b(0);
            send(Msg.S_QUEUE_PACKET, b);
        }

        /** A hit on the opponent in the match: the hit result as attack sends it, and the foe's hp (handleHpUpdate) to both (the client takes the hit result's hp only when lower, and a Potion may have raised it); at 0 hp this one wins. */
        void strike(short skill) throws IOException {
            Hero foe = opponent.hero;
            int damage = 5 + hero.level * 2 + hero.stats[0];
            foe.hp = Math.max(0, foe.hp - damage);
            sendHit(skill, foe.id, 0, damage, foe.hp);
            Body hp = hpOf(foe);
            send(Msg.S_HANDLE_HP_UPDATE, hp);
            opponent.send(Msg.S_HANDLE_HP_UPDATE, hp);
            if (foe.hp == 0) {
                endMatch(this);
            }
        }

        /** The match ends: both go back where they stood, at full hp, and the result is a line in their chat (handleSuccessMessage: UTF text, short focus; winner null: a draw). */
        void endMatch(Session winner) throws IOException {
            Session[] both = {this, opponent};
            for (int i = 0; i < 2; i++) {
                Session s = both[i];
                String foe = both[1 - i].hero.name;
                s.hero.mapId = s.home[0];
                s.hero.x = s.home[1];
                s.hero.y = s.home[2];
                s.hero.hp = s.hero.maxHp;
                s.home = null;
                s.ready = false;
                s.opponent = null;
                if (!s.closed) {
                    s.enterMap();
                    Body b = new Body();
                    b.utf(winner == null ? "The match against " + foe + " is a draw." : winner == s ? "You won the match against " + foe + "." : "You lost the match against " + foe + ".");
                    b.s(0);
                    s.send(Msg.S_HANDLE_SUCCESS_MESSAGE, b);
                }
            }
        }

        /** The line as a speech bubble over the speaker, for everyone on the map (onSpeechBubble, which also puts it in the local tab). */
        void say(String text) throws IOException {
            if (hero == null || text.trim().length() == 0 || text.startsWith("/") && command(text.substring(1))) {
                return;
            }
            Body b = new Body();
            b.s(hero.id);
            b.b(0);
            b.utf(text);
            toMap(Msg.S_SAY, b, true);
        }

        /** The stand-in's chat commands (see the top of this file): jobs the server starts on its own. */
        boolean command(String cmd) throws IOException {
            Body b = new Body();
            if (cmd.startsWith("notice")) { // handleStatusMessage: byte level, UTF text, level 0: short item id
                int level = cmd.length() > 6 ? cmd.charAt(6) - '0' : 2;
                b.b(level);
                b.utf("Notice (level " + level + ") from the stand-in.");
                if (level == 0) {
                    b.s(1);
                }
                send(Msg.S_HANDLE_STATUS_MESSAGE, b);
            } else if (cmd.equals("success")) { // handleSuccessMessage: UTF text, short focus
                b.utf("Done.");
                b.s(0);
                send(Msg.S_HANDLE_SUCCESS_MESSAGE, b);
            } else if (cmd.equals("box")) {
                messageBox("A message from the stand-in.");
            } else if (cmd.equals("remote")) {
                remoteNotice((short) 2);
            } else if (cmd.equals("quit")) {
                send(Msg.S_QUIT_GAME, b);
            } else if (cmd.equals("npcsay")) { // onSpeechBubble: short id, byte unit type, UTF text
                b.s(1);
                b.b(2);
                b.utf("Fair winds!");
                send(Msg.S_SAY, b);
            } else if (cmd.startsWith("level") && cmd.length() > 5) { // setUnitLevel: short id, byte type, short level; then the level-up, applyPlayerAction 0: byte action, short id, byte type, short value
                hero.level = Short.parseShort(cmd.substring(5));
                b.s(hero.id);
                b.b(0);
                b.s(hero.level);
                send(Msg.S_SET_UNIT_LEVEL, b);
                b = new Body();
                b.b(0);
                b.s(hero.id);
                b.b(0);
                b.s(0);
                send(Msg.S_APPLY_PLAYER_ACTION, b);
            } else if (cmd.equals("hit")) {
                hero.hp = Math.max(1, hero.hp - 30);
                send(Msg.S_HANDLE_HP_UPDATE, hpOf(hero));
            } else if (cmd.equals("die")) { // applyEntityStatus: short hitter, byte type, short target, byte type, short hit
                hero.hp = 0;
                b.s(-1);
                b.b(1);
                b.s(hero.id);
                b.b(0);
                b.s(hero.maxHp);
                send(Msg.S_APPLY_ENTITY_STATUS, b);
                if (hero.mapId == PHRASE_MAP) { // no Menu there to go home by (C_LEAVE_MAP): the stand-in takes him home after a while
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(REVIVE_WAIT);
                                synchronized (GameServer.class) {
                                    if (hero.hp == 0 && !closed) {
                                        revive();
                                        goHome();
                                    }
                                }
                            } catch (Exception e) {
                                System.out.println("revive: " + e);
                            }
                        }
                    }).start();
                }
            } else if (cmd.startsWith("board")) { // handleDataLoad: byte mode; 0: byte n, n x (int length, PNG), int total
                int mode = cmd.length() > 5 ? cmd.charAt(5) - '0' : 0;
                b.b(mode);
                if (mode == 0 || mode == 3) {
                    b.b(3);
                    for (int i = 0; i < 3; i++) {
                        byte[] png = png(100 + i);
                        b.i(png.length);
                        b.write(png);
                    }
                    b.i(3);
                }
                send(Msg.S_HANDLE_DATA_LOAD, b);
            } else if (cmd.equals("market")) { // handleBattleCommand 2: the market's category tabs
                b.b(2);
                send(Msg.S_HANDLE_BATTLE_COMMAND, b);
            } else if (cmd.equals("pets") || cmd.equals("petskills")) { // handleActionResult 0 / 3: short n, n x readEntry + byte status (3: UTF remark, byte status, byte rank)
                boolean skills = cmd.equals("petskills");
                b.b(skills ? 3 : 0);
                b.s(MON_NAMES.length);
                for (int i = 0; i < MON_NAMES.length; i++) {
                    b.s(i + 1);
                    b.utf(hero.name); // owner
                    b.i(100 * i); // exp
                    b.utf(MON_NAMES[i]);
                    b.s(i + 1); // level
                    b.s(0);
                    b.s(0);
                    b.s(0); // head, body, weapon sprites
                    if (skills) {
                        b.utf("A " + MON_NAMES[i] + ".");
                    }
                    b.b(i % 2); // status
                    if (skills) {
                        b.b(i); // rank
                    }
                }
                send(Msg.S_HANDLE_ACTION_RESULT, b);
            } else if (cmd.equals("battleinfo")) { // handleBattleInfo 0: int id, byte n, n x {byte id, int value, byte damage, short m, m x {UTF, byte, short, short, byte}}
                b.b(0);
                b.i(1);
                b.b(MON_NAMES.length);
                for (int i = 0; i < MON_NAMES.length; i++) {
                    b.b(i + 1);
                    b.i(10 * (i + 1));
                    b.b(i + 1);
                    b.s(1);
                    b.utf(MON_NAMES[i]);
                    b.b(0);
                    b.s(0);
                    b.s(0);
                    b.b(0);
                }
                send(Msg.S_HANDLE_BATTLE_INFO, b);
            } else if (cmd.equals("party")) { // handleSceneObjects 0: byte n, n x {byte id, int x, y, z, byte level, UTF, short sprite, short frame, byte attribute, byte flags}
                b.b(0);
                b.b(MON_NAMES.length);
                for (int i = 0; i < MON_NAMES.length; i++) {
                    b.b(i + 1);
                    b.i(10 * i);
                    b.i(20 * i);
                    b.i(30 * i);
                    b.b(i + 1);
                    b.utf(MON_NAMES[i]);
                    b.s(0);
                    b.s(0);
                    b.b(0);
                    b.b(0);
                }
                send(Msg.S_HANDLE_SCENE_OBJECTS, b);
            } else if (cmd.equals("carousel")) { // onBuddyUpdate list type 9: UTF, byte max, byte n, n x {int key, UTF name, 6 shorts, int exp, int gold}
                b.b(9);
                b.utf("Companions");
                b.b(MON_NAMES.length);
                b.b(MON_NAMES.length);
                for (int i = 0; i < MON_NAMES.length; i++) {
                    b.i(i + 1);
                    b.utf(MON_NAMES[i]);
                    for (int k = 0; k < 6; k++) {
                        b.s(k + i);
                    }
                    b.i(100 * i);
                    b.i(10 * i);
                }
                send(Msg.S_ON_BUDDY_UPDATE, b);
            } else if (cmd.equals("reward")) { // handleSkillTree 0: opens the grid
                b.b(0);
                send(Msg.S_HANDLE_SKILL_TREE, b);
            } else if (cmd.equals("watch")) {
                sendView(1);
            } else if (cmd.equals("maxattr")) { // handleInventoryUpdate 0: byte mode, short offset, byte n, n x {short id, UTF, short type, short value}; then 2 opens the list
                b.b(0);
                b.s(0);
                b.b(STAT_NAMES.length);
                for (int i = 0; i < STAT_NAMES.length; i++) {
                    b.s(i);
                    b.utf(STAT_NAMES[i]);
                    b.s(i);
                    b.s(10 + hero.stats[i]);
                }
                send(Msg.S_HANDLE_INVENTORY_UPDATE, b);
                b = new Body();
                b.b(2);
                b.s(0);
                send(Msg.S_HANDLE_INVENTORY_UPDATE, b);
            } else if (cmd.equals("wear") || cmd.equals("wear9")) { // the Sword worn (wear9: in slot 9, the second extra slot), a Shield for the same slot in the bag
                hero.worn = 3;
                sendWorn(cmd.equals("wear9") ? 9 : 0);
                if (!hero.gear.contains(Short.valueOf((short) 4))) {
                    addGear((short) 4);
                }
            } else if (cmd.equals("minimap")) { // handleShopData 4: UTF title, byte n, n x {UTF name, short number}: the maps and the heroes on each
                b.b(4);
                b.utf("Players on maps");
                b.b(MAP_NAMES.length);
                for (int i = 0; i < MAP_NAMES.length; i++) {
                    int n = 0;
                    for (Enumeration e = online.elements(); e.hasMoreElements();) {
                        if (((Session) e.nextElement()).hero.mapId == i + 1) {
                            n++;
                        }
                    }
                    b.utf(MAP_NAMES[i]);
                    b.s(n);
                }
                send(Msg.S_HANDLE_SHOP_DATA, b);
            } else if (cmd.equals("voice")) { // handleMessageCommand 3 shows the window, 2: byte n, n x byte phrase index
                b.b(3);
                send(Msg.S_HANDLE_MESSAGE_COMMAND, b);
                b = new Body();
                b.b(2);
                b.b(3);
                b.b(0);
                b.b(2);
                b.b(5);
                send(Msg.S_HANDLE_MESSAGE_COMMAND, b);
            } else if (cmd.equals("grid")) { // handleTileCommand (byte dim, byte action) 3: short n, n x {short m, m x short tile} shows it; 2: byte n, n x {short tile, byte value}
                b.b(4);
                b.b(3);
                b.s(2);
                b.s(2);
                b.s(0);
                b.s(1);
                b.s(2);
                b.s(14);
                b.s(15);
                send(Msg.S_HANDLE_TILE_COMMAND, b);
                b = new Body();
                b.b(4);
                b.b(2);
                b.b(2);
                b.s(5);
                b.b(7);
                b.s(10);
                b.b(9);
                send(Msg.S_HANDLE_TILE_COMMAND, b);
            } else {
                return false;
            }
            return true;
        }

        /** handleRemoteNotice: short id, UTF text (an item's text, PotionTemplate.textId). */
        void remoteNotice(short id) throws IOException {
            Body b = new Body();
            b.s(id);
            b.utf("Remote notice from the stand-in.");
            send(Msg.S_HANDLE_REMOTE_NOTICE, b);
        }

        /** handleSkillTree 1 (2 after a claim): byte n (9: the 3x3 grid), n x {byte count, UTF text, short item, int value, byte state 1 claimed}; 3: byte n, n x {byte kind, short id}. */
        void sendRewardGrid() throws IOException {
            rewardShown = true;
            sendRewardCells(1);
            Body b = new Body();
            b.b(3);
            b.b(ITEM_NAMES.length);
            for (int i = 0; i < ITEM_NAMES.length; i++) {
                b.b(4);
                b.s(i + 1);
            }
            send(Msg.S_HANDLE_SKILL_TREE, b);
        }

        /** handleSequence (applyScreen) on the map the client has: short map, byte layer, byte view (1 spectator, 0 back), short x, y, int hp, mp, exp, gold, byte source 1 (its cached map), byte state, 3 bytes. */
        void sendView(int view) throws IOException {
            this.view = view;
            Body b = new Body();
            b.s(hero.mapId);
            b.b(0);
            b.b(view);
            b.s(hero.x);
            b.s(hero.y);
            b.i(hero.hp);
            b.i(hero.mp);
            b.i(hero.exp);
            b.i(hero.gold);
            b.b(1);
            b.b(0);
            b.b(-1);
            b.b(0);
            b.b(0);
            send(Msg.S_HANDLE_SEQUENCE, b);
            sendUnits();
        }

        void sendRewardCells(int op) throws IOException {
            Body b = new Body();
            b.b(op);
            b.b(9);
            for (int i = 0; i < 9; i++) {
                b.b(1);
                b.utf(hero.rewardClaimed[i] ? "Claimed" : "Day " + (9 - i)); // the client fills the grid from the last cell
                b.s(wheelItem(i));
                b.i(10 * (9 - i));
                b.b(hero.rewardClaimed[i] ? 1 : 0);
            }
            send(Msg.S_HANDLE_SKILL_TREE, b);
        }

        /** The grid's cell (the client's index: the last record sent is cell 0): its item and its value in gold, once. */
        void claimReward(byte cell) throws IOException {
            int i = 8 - cell;
            if (i < 0 || i > 8 || hero.rewardClaimed[i]) {
                messageBox("Already claimed.");
                return;
            }
            hero.rewardClaimed[i] = true;
            hero.gold += 10 * (9 - i);
            give(wheelItem(i), 1);
            sendMoney();
            sendRewardCells(2);
        }

        /** readItemData: a piece's number (templateId, by which the client names it) for slot 0, at its holder's level (null: none), with one effect of kind 0 (STAT_NAMES[0]) of this value, or none for 0; price: see extraRow below. */
        static void armor(Body b, Hero holder, int id, int value, int price) throws IOException {
            Stack lv = holder == null ? null : Hero.stack(holder.gearLevels, id);
            b.s(id);
            b.utf(itemName(id));
            b.b(0);
            b.b(0);
            b.s(itemOf(id)); // its item id (MainItem.itemId: its icon, and by it SlotGroup's outfits name it)
            b.s(0);
            b.b(lv == null ? 0 : lv.plus); // rank: the client names the piece "Sword +N"
            for (int k = 0; k < 4; k++) {
                b.b(0);
            }
            b.i(0);
            b.s(0);
            b.b(price); // ArmorItem.extraRow: a bag piece's price (InventoryTab.priceOf)
            b.b(0);
            if (value > 0) {
                b.b(1); // fixed effects
                b.b(0);
                b.s(value);
            } else {
                b.b(0);
            }
            b.b(0);
            b.b(0);
            b.b(0);
        }

        /** The market's list of one category (InventoryPanel sends C_MARKET 8 or 9): category 3 as handleBattleCommand 3 (readItemData), the others as 9 (kind 4, readItem). */
        void sendMarket(int type) throws IOException {
            Vector offers = new Vector();
            for (int i = 0; i < market.size(); i++) {
                if (((Listing) market.elementAt(i)).category == (type == 3 ? 3 : 0)) {
                    offers.addElement(market.elementAt(i));
                }
            }
            Body b = new Body();
            b.b(type == 3 ? 3 : 9);
            b.b(type);
            b.s(offers.size());
            for (int i = 0; i < offers.size(); i++) {
                Listing l = (Listing) offers.elementAt(i);
                if (type == 3) {
                    armor(b, l.seller, l.id, power(l.id), 0);
                } else { // byte kind 4, short index, short id, short quantity
                    b.b(4);
                    b.s(i);
                    b.s(l.id);
                    b.s(l.qty);
                }
                b.i(l.price);
                b.i(3600); // seconds left
                b.b(i % 3); // state
            }
            send(Msg.S_HANDLE_BATTLE_COMMAND, b);
        }

        /** C_MARKET 0: buys the first offer of this item in the category; its seller gets the gold. */
        void buyListing(byte category, short id) throws IOException {
            Listing l = null;
            for (int i = market.size() - 1; i >= 0; i--) {
                Listing o = (Listing) market.elementAt(i);
                if (o.category == (category == 3 ? 3 : 0) && o.id == id && o.seller != hero) {
                    l = o;
                }
            }
            if (l == null) {
                messageBox("That offer is gone.");
                return;
            }
            if (hero.gold < l.price) {
                messageBox("You need " + l.price + " gold.");
                return;
            }
            market.removeElement(l);
            hero.gold -= l.price;
            if (l.category == 3) {
                addGear(l.id);
            } else {
                give(l.id, l.qty);
            }
            sendMoney();
            if (l.seller != null) {
                l.seller.gold += l.price;
                Session s = sessionOf(l.seller);
                if (s != null) {
                    s.sendMoney();
                    s.messageBox(hero.name + " bought your " + itemName(l.id) + " for " + l.price + " gold.");
                }
            }
            messageBox("You bought " + l.qty + " " + itemName(l.id) + " for " + l.price + " gold.");
            sendMarket(category);
        }

        /** C_MARKET 10 (the market's bag): n of an item, or a piece (kind 3), offered at twice the catalogue price. */
        void putUp(short id, byte kind, int n) throws IOException {
            if (kind == 3) {
                if (!takeGear(id)) {
                    messageBox("You have no " + itemName(id) + ".");
                    return;
                }
                n = 1;
            } else {
                Stack st = hero.stack(id);
                n = st == null ? 0 : Math.max(1, Math.min(n, st.qty));
                if (!takeItem(id, n)) {
                    messageBox("You have no " + itemName(id) + ".");
                    return;
                }
            }
            Listing l = new Listing(kind == 3 ? 3 : 0, id, n, 2 * price(itemOf(id)) * n, hero);
            market.addElement(l);
            messageBox("Your " + n + " " + itemName(id) + " are offered for " + l.price + " gold.");
        }

        static Session sessionNamed(String name) {
            for (Enumeration e = online.elements(); e.hasMoreElements();) {
                Session s = (Session) e.nextElement();
                if (s.hero != null && s.hero.name.equalsIgnoreCase(name)) {
                    return s;
                }
            }
            return null;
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
