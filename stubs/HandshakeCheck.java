/*
 * Check for the STAND-IN server (no JUnit): starts GameServer on a free loopback port and talks to it
 * the way game8's client does (ConnectTask sends an empty -27; PacketReader XOR-chains the key and then
 * decodes type, length and body; Manager.sendPacket encodes with the same key), then runs one check per
 * job, reading each answer in the order game8's PacketHandler reads it. Exits 1 on a failure.
 *   javac -d /tmp/stubs stubs/*.java src/main/java/game8/Msg.java && java -cp /tmp/stubs HandshakeCheck
 */

import game8.Msg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class HandshakeCheck {
    static int port;

    /** One client connection. */
    static class Client {
        Socket s;
        DataInputStream in;
        DataOutputStream out;
        byte[] key;
        boolean encrypted;
        int readIndex;
        int writeIndex;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(buf);
        int others; // players already on map 1

        Client() throws IOException {
            s = new Socket(InetAddress.getLoopbackAddress(), port);
            s.setSoTimeout(5000);
            in = new DataInputStream(s.getInputStream());
            out = new DataOutputStream(s.getOutputStream());
            send(Msg.KEY);
            DataInputStream p = read(Msg.KEY);
            key = new byte[p.readByte()];
            for (int i = 0; i < key.length; i++) {
                key[i] = p.readByte();
            }
            for (int i = 0; i < key.length - 1; i++) {
                key[i + 1] ^= key[i];
            }
            encrypted = true;
        }

        byte code(byte b, boolean reading) {
            if (!encrypted) {
                return b;
            }
            byte r;
            if (reading) {
                r = (byte) (b ^ key[readIndex++]);
                if (readIndex >= key.length) readIndex = 0;
            } else {
                r = (byte) (b ^ key[writeIndex++]);
                if (writeIndex >= key.length) writeIndex = 0;
            }
            return r;
        }

        /** Sends what was written to d since the last send. */
        void send(byte type) throws IOException {
            byte[] body = buf.toByteArray();
            buf.reset();
            out.writeByte(code(type, false));
            out.writeByte(code((byte) (body.length >> 8), false));
            out.writeByte(code((byte) body.length, false));
            for (int i = 0; i < body.length; i++) {
                out.writeByte(code(body[i], false));
            }
            out.flush();
        }

        /** As PacketReader.readPacket / Manager.readFixedPacket. */
        DataInputStream read(byte expected) throws IOException {
            byte type = code(in.readByte(), true);
            int length = Msg.fixedLength(type);
            if (length < 0) {
                length = (code(in.readByte(), true) & 255) << 8 | code(in.readByte(), true) & 255;
            }
            byte[] data = new byte[length];
            in.readFully(data);
            for (int i = 0; i < length; i++) {
                data[i] = code(data[i], true);
            }
            if (type != expected) {
                check(false, "message " + type + " (expected " + expected + "), " + length + " bytes");
            }
            return new DataInputStream(new ByteArrayInputStream(data));
        }

        void login(String user, String pass) throws IOException {
            d.writeUTF(user);
            d.writeUTF(pass);
            d.writeByte(-1);
            send(Msg.C_LOGIN);
        }

        /** Creates a character and reads the world entry: character, skill list, map, NPCs and their images, monsters, notices. */
        void create(String name) throws IOException {
            d.writeUTF(name);
            d.writeByte(1);
            d.writeShort(0);
            d.writeShort(0);
            send(Msg.C_CHAR_CREATE);
            DataInputStream p = read(Msg.S_CHARACTER);
            p.readShort();
            check(p.readUTF().equals(name), "character " + name + " created");
            p = read(Msg.S_DATA);
            check(p.readByte() == 3 && p.readByte() == 2, "skill list (data kind 3)");
            p = read(Msg.S_MAP);
            check(p.readShort() == 1, "entered map 1");
            p = read(Msg.S_HANDLE_RESET_STATE);
            p.readByte();
            p.readByte();
            check(p.readShort() > 0, "position on the map");
            p = read(Msg.S_LOAD_MAP_ENTITIES);
            int npcs = p.readByte();
            for (int i = 0; i < npcs; i++) {
                p = read(Msg.S_DISPATCH_RESOURCE);
                check(p.readShort() == 22001 + i && p.readInt() == 0x89504e47, "NPC image " + (22001 + i) + " (PNG)");
            }
            for (int i = 0; i < 3; i++) {
                check(read(Msg.S_SPAWN_MONSTER_UNIT).readShort() == 1000 + i, "monster " + (1000 + i));
            }
            for (int i = 0; i < others; i++) {
                p = read(Msg.S_READ_PARTICLES);
                check(p.readByte() == 0 && p.readShort() == 120 && p.readShort() == 120 && p.readShort() == i + 1, "player " + (i + 1) + " on the map");
            }
            p = read(Msg.S_HANDLE_SYSTEM_NOTICE);
            p.readByte();
            p.readShort();
            check(p.readUTF().indexOf(name) >= 0, "system notice");
            p = read(Msg.S_HANDLE_REMOTE_NOTICE);
            check(p.readShort() == 1 && p.readUTF().endsWith("online"), "remote notice");
        }

        /** The hit result (queuePacket) of the hero's one target: the stream is left at that target's short id. */
        DataInputStream hit() throws IOException {
            DataInputStream p = read(Msg.S_QUEUE_PACKET);
            p.readShort();
            p.readByte();
            p.readInt();
            p.readInt();
            p.readShort();
            check(p.readByte() == 1, "one target hit");
            return p;
        }

        /** onPlayerUpdate op 3: long gold ... */
        long money() throws IOException {
            DataInputStream p = read(Msg.S_ON_PLAYER_UPDATE);
            check(p.readByte() == 3, "money update");
            p.readByte();
            return p.readLong();
        }

        /** onPlayerUpdate op 1: short id, short qty. */
        void stack(int id, int qty) throws IOException {
            DataInputStream p = read(Msg.S_ON_PLAYER_UPDATE);
            check(p.readByte() == 1 && p.readByte() == 4 && p.readShort() == id && p.readShort() == qty, "item " + id + " now " + qty);
        }

        void image(int id) throws IOException {
            check(read(Msg.S_DISPATCH_RESOURCE).readShort() == id, "image " + id);
        }

        /** onRemoveItem: short id, short quantity left. */
        void left(int id, int qty) throws IOException {
            DataInputStream p = read(Msg.S_ON_REMOVE_ITEM);
            check(p.readShort() == id && p.readShort() == qty, "item " + id + " left " + qty);
        }
    }

    public static void main(String[] args) throws Exception {
        final ServerSocket server = GameServer.listen(0);
        port = server.getLocalPort();
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    GameServer.serve(server);
                } catch (IOException e) {
                }
            }
        });
        t.setDaemon(true);
        t.start();

        Client a = new Client();
        System.out.println("key received, " + a.key.length + " bytes");
        DataOutputStream d = a.d;
        a.login("", "");
        DataInputStream p = a.read(Msg.S_LOGIN_RESULT);
        check(p.readByte() == 0, "empty fields refused: " + p.readUTF());

        a.login("tester", "secret");
        a.read(Msg.S_DATA_VERSIONS);
        p = a.read(Msg.S_CHAR_LIST);
        check(p.readByte() == 0, "new account has no characters");

        d.writeByte(17);
        a.send(Msg.C_DATA_REQUEST);
        p = a.read(Msg.S_DATA);
        check(p.readByte() == 17 && p.readLong() > 0, "data kind 17 (server time)");

        a.create("Hero");
        final short aId = 1; // the first character of this server run

        d.writeByte(0);
        d.writeUTF("hello");
        d.writeInt(0);
        d.writeByte(0);
        a.send(Msg.C_CHAT);
        p = a.read(Msg.S_SAY);
        p.readShort();
        p.readByte();
        check(p.readUTF().equals("hello"), "chat said back");

        // a stand-in chat command: a status notice instead of the line said back
        d.writeByte(0);
        d.writeUTF("/notice");
        d.writeInt(0);
        d.writeByte(0);
        a.send(Msg.C_CHAT);
        p = a.read(Msg.S_HANDLE_STATUS_MESSAGE);
        check(p.readByte() == 2 && p.readUTF().startsWith("Notice"), "notice command");

        // what loadCharacter asks for: inventory, money, quests
        d.writeByte(0);
        d.writeByte(1);
        d.writeShort(0);
        a.send(Msg.C_ACTION_DATA);
        p = a.read(Msg.S_ON_PLAYER_UPDATE);
        check(p.readByte() == 0 && p.readByte() == 4 && p.readByte() == 2 && p.readShort() == 1 && p.readShort() == 3, "inventory list");
        a.image(10001);
        a.image(10005);
        d.writeByte(0);
        d.writeByte(3);
        d.writeShort(0);
        a.send(Msg.C_ACTION_DATA);
        check(a.money() == 1000, "gold 1000");
        d.writeByte(0);
        d.writeByte(4);
        d.writeShort(0);
        a.send(Msg.C_ACTION_DATA);
        p = a.read(Msg.S_ON_ITEM_LIST_UPDATE);
        check(p.readByte() == 0 && p.readByte() == 2, "quest list: two offered");

        // item use
        d.writeShort(1);
        d.writeByte(0);
        a.send(Msg.C_USE_ITEM);
        a.left(1, 2);
        p = a.read(Msg.S_HANDLE_RESOURCE_UPDATE);
        check(p.readByte() == 0 && p.readInt() == 100, "potion used, hp 100");
        p = a.read(Msg.S_ON_MONSTER_STATUS);
        check(p.readShort() == aId && p.readByte() == 0 && p.readInt() == 100, "own hp 100");

        // NPC shop: list, buy, sell (shop open), sell (inventory tab), drop, sort
        d.writeShort(2);
        a.send(Msg.C_NPC_ACTION);
        p = a.read(Msg.S_HANDLE_ITEM_BATCH);
        check(p.readByte() == 100 && p.readUTF().equals("Shop") && p.readByte() == 4 && p.readShort() == 5, "shop list, 5 items");
        a.image(10002);
        a.image(10003);
        a.image(10004);
        d.writeByte(100);
        d.writeShort(3);
        d.writeShort(1);
        d.writeByte(4);
        a.send(Msg.C_SHOP_BUY);
        a.stack(3, 1);
        check(a.money() == 900, "bought a sword for 100");
        d.writeShort(5);
        d.writeByte(4);
        a.send(Msg.C_ITEM_DROP);
        a.left(5, 1);
        check(a.money() == 905, "sold a herb to the shop at the unit price");
        d.writeByte(0);
        d.writeShort(5);
        d.writeByte(4);
        d.writeInt(1);
        a.send(Msg.C_STORE);
        a.left(5, 0);
        check(a.money() == 910, "sold the last herb");
        d.writeByte(1);
        d.writeShort(3);
        d.writeByte(0);
        a.send(Msg.C_DISCARD);
        p = a.read(Msg.S_ON_PLAYER_UPDATE);
        check(p.readByte() == 2 && p.readByte() == 4 && p.readShort() == 3, "sword dropped");
        d.writeByte(100);
        d.writeShort(2);
        d.writeShort(2);
        d.writeByte(4);
        a.send(Msg.C_SHOP_BUY);
        a.stack(2, 2);
        check(a.money() == 860, "bought two elixirs");
        d.writeByte(4);
        d.writeByte(1);
        d.writeShort(2);
        d.writeByte(4);
        a.send(Msg.C_INVENTORY_ORDER);
        p = a.read(Msg.S_ON_PLAYER_UPDATE);
        check(p.readByte() == 0 && p.readByte() == 4 && p.readByte() == 2 && p.readShort() == 2, "sorted: elixirs first");

        // quest taken, then attacks until the monster dies
        d.writeByte(1);
        d.writeShort(1);
        a.send(Msg.C_QUEST);
        p = a.read(Msg.S_ON_ITEM_LIST_UPDATE);
        check(p.readByte() == 1 && p.readByte() == 1 && p.readShort() == 1, "quest 1 taken");
        int hp = 30;
        while (hp > 0) {
            d.writeShort(0);
            d.writeShort(1000);
            d.writeByte(0);
            a.send(Msg.C_ATTACK);
            p = a.hit();
            check(p.readShort() == 1000 && p.readByte() == 1, "monster hit");
            int damage = p.readInt();
            hp = p.readInt();
            check(damage == 7, "7 damage, hp " + hp);
        }
        p = a.read(Msg.S_HANDLE_DEATH);
        check(p.readShort() == 1000, "monster died");
        p = a.read(Msg.S_HANDLE_XP);
        check(p.readShort() == aId && p.readShort() == 1 && p.readInt() == 5, "5 xp");
        check(a.money() == 863, "3 gold from the monster");
        p = a.read(Msg.S_ON_ITEM_LIST_UPDATE);
        check(p.readByte() == 1 && p.readByte() == 2 && p.readShort() == 1, "quest 1 done");
        check(a.read(Msg.S_SPAWN_MONSTER_UNIT).readShort() == 1000, "monster back");
        d.writeByte(4);
        d.writeShort(1);
        a.send(Msg.C_QUEST);
        p = a.read(Msg.S_ON_ITEM_LIST_UPDATE);
        check(p.readByte() == 2 && p.readShort() == 1, "quest 1 handed in");
        check(a.money() == 913, "50 gold reward");

        // skill cast, stat points, skill upgrade
        d.writeShort(1);
        d.writeShort(1001);
        d.writeByte(0);
        a.send(Msg.C_SKILL_CAST);
        p = a.read(Msg.S_HANDLE_RESOURCE_UPDATE);
        check(p.readByte() == 1 && p.readInt() == 45, "skill costs 5 mp");
        p = a.read(Msg.S_HANDLE_SKILL_CAST);
        check(p.readByte() == 1 && p.readShort() == 1 && p.readShort() == aId, "skill cast shown");
        p = a.hit();
        check(p.readShort() == 1001 && p.readByte() == 1 && p.readInt() == 12 && p.readInt() == 18, "skill hit for 12");
        d.writeByte(0);
        d.writeShort(2);
        a.send(Msg.C_STAT_POINTS);
        p = a.read(Msg.S_HANDLE_STATUS_UPDATE2);
        check(p.readByte() == 4 && p.readInt() == 3, "2 stat points spent, 3 left");
        a.read(Msg.S_CHARACTER);
        d.writeShort(5);
        a.send(Msg.C_NPC_ACTION);
        check(a.read(Msg.S_HANDLE_SCRIPT_COMMAND).readByte() == 8, "trainer opens the skill upgrade");
        d.writeByte(9);
        d.writeShort(1);
        d.writeByte(104);
        d.writeShort(0);
        a.send(Msg.C_SKILL_UPGRADE);
        p = a.read(Msg.S_HANDLE_SCRIPT_COMMAND);
        check(p.readByte() == 9 && p.readByte() == 0 && p.readShort() == 1 && p.readByte() == 104 && p.readShort() == 1, "skill 1 placed");
        d.writeByte(12);
        d.writeShort(1);
        d.writeByte(0);
        d.writeShort(0);
        a.send(Msg.C_SKILL_UPGRADE);
        p = a.read(Msg.S_HANDLE_SCRIPT_COMMAND);
        check(p.readByte() == 12 && p.readByte() == 1, "skill upgraded: " + p.readUTF());
        check(a.money() == 813, "for 100 gold");

        // crafting
        d.writeShort(4);
        a.send(Msg.C_NPC_ACTION);
        check(a.read(Msg.S_HANDLE_SCRIPT_COMMAND).readByte() == 13, "crafter opens the craft panel");
        d.writeByte(8);
        d.writeByte(1);
        d.writeShort(1);
        d.writeByte(4);
        d.writeShort(0);
        a.send(Msg.C_CRAFT);
        p = a.read(Msg.S_HANDLE_SCRIPT_COMMAND);
        check(p.readByte() == 14 && p.readByte() == 0 && p.readShort() == 1, "potion placed");
        d.writeByte(8);
        d.writeByte(7);
        d.writeShort(1);
        d.writeByte(4);
        d.writeShort(1);
        a.send(Msg.C_CRAFT);
        a.left(1, 1);
        a.stack(2, 3);
        p = a.read(Msg.S_HANDLE_SCRIPT_COMMAND);
        check(p.readByte() == 17 && p.readByte() == 1, "crafted: " + p.readUTF());
        check(a.read(Msg.S_HANDLE_SCRIPT_COMMAND).readByte() == 15, "craft table cleared");

        // upgrade
        d.writeShort(3);
        a.send(Msg.C_NPC_ACTION);
        p = a.read(Msg.S_HANDLE_TRADE_MESSAGE);
        check(p.readByte() == 0 && p.readByte() == 3, "smith opens the upgrade panel");
        d.writeByte(0);
        d.writeByte(0);
        d.writeShort(2);
        d.writeByte(4);
        d.writeShort(1);
        a.send(Msg.C_CRAFT_ITEM);
        p = a.read(Msg.S_HANDLE_TRADE_MESSAGE);
        check(p.readByte() == 0 && p.readByte() == 0 && p.readShort() == 2, "elixir placed");
        d.writeByte(0);
        d.writeByte(1);
        d.writeShort(2);
        d.writeByte(4);
        d.writeShort(1);
        a.send(Msg.C_CRAFT_ITEM);
        p = a.read(Msg.S_HANDLE_TRADE_MESSAGE);
        check(p.readByte() == 0 && p.readByte() == 1, "upgraded: " + p.readUTF());
        check(a.money() == 763, "for 50 gold");

        // lucky wheel
        d.writeShort(6);
        a.send(Msg.C_NPC_ACTION);
        p = a.read(Msg.S_HANDLE_TASK_LIST);
        check(p.readByte() == 0, "wheel opens: " + p.readUTF());
        d.writeByte(1);
        a.send(Msg.C_SELECT_PAGE);
        p = a.read(Msg.S_HANDLE_TASK_LIST);
        check(p.readByte() == 1 && p.readByte() == 8, "wheel items");
        d.writeByte(4);
        a.send(Msg.C_WHEEL_CHOICE);
        p = a.read(Msg.S_HANDLE_TASK_LIST);
        check(p.readByte() == 2, "wheel stops at slot " + p.readByte());
        p = a.read(Msg.S_ON_PLAYER_UPDATE);
        check(p.readByte() == 1, "prize item");
        p.readByte();
        check(p.readShort() > 0, "(its image was sent with the shop list)");
        check(a.money() == 663, "for 100 gold");

        // daily archive
        d.writeShort(7);
        a.send(Msg.C_NPC_ACTION);
        p = a.read(Msg.S_UPDATE_ITEM_LIST);
        check(p.readByte() == 0 && p.readUTF().length() > 0 && p.readByte() == 3, "archive list");
        d.writeByte(1);
        d.writeByte(1);
        a.send(Msg.C_ARCHIVE);
        p = a.read(Msg.S_ON_PLAYER_UPDATE);
        check(p.readByte() == 1 && p.readByte() == 4 && p.readShort() == 1, "archive reward: a potion");
        p = a.read(Msg.S_UPDATE_ITEM_LIST);
        check(p.readByte() == 1 && p.readByte() == 1 && p.readByte() == 1, "archive entry claimed");

        // a second player
        Client b = new Client();
        DataOutputStream e = b.d;
        b.login("other", "pw");
        b.read(Msg.S_DATA_VERSIONS);
        b.read(Msg.S_CHAR_LIST);
        b.others = 1;
        b.create("Bob");
        final short bId = 2;
        p = a.read(Msg.S_READ_PARTICLES);
        check(p.readByte() == 0 && p.readShort() == 120 && p.readShort() == 120 && p.readShort() == bId, "Hero sees Bob on the map");
        d.writeShort(bId);
        a.send(Msg.C_UNIT_INFO);
        p = a.read(Msg.S_UPDATE_ENTITY);
        check(p.readShort() == bId && p.readByte() == 0 && p.skipBytes(5) == 5 && p.readUTF().equals("Bob"), "Bob's unit data");

        // friends: request, accept by asking back, list, remove
        d.writeByte(1);
        d.writeShort(bId);
        d.writeByte(0);
        a.send(Msg.C_FRIEND);
        p = b.read(Msg.S_ON_DIALOG_UPDATE);
        check(p.readByte() == 0 && p.readShort() == aId && p.readUTF().equals("Hero"), "friend request reaches Bob");
        e.writeByte(1);
        e.writeShort(aId);
        e.writeByte(0);
        b.send(Msg.C_FRIEND);
        p = b.read(Msg.S_ON_DIALOG_UPDATE);
        check(p.readByte() == 3 && p.readInt() == aId, "Bob adds Hero");
        p = a.read(Msg.S_ON_DIALOG_UPDATE);
        check(p.readByte() == 3 && p.readInt() == bId && p.readUTF().equals("Bob"), "Hero adds Bob");
        d.writeByte(2);
        d.writeInt(0);
        a.send(Msg.C_REQUEST_BI);
        p = a.read(Msg.S_ON_DIALOG_UPDATE);
        check(p.readByte() == 2 && p.readByte() == 1 && p.readInt() == bId, "friend list");
        d.writeByte(0);
        d.writeInt(bId);
        a.send(Msg.C_REMOVE_ENTRY);
        p = a.read(Msg.S_ON_DIALOG_UPDATE);
        check(p.readByte() == 1 && p.readInt() == bId, "friend removed");
        p = b.read(Msg.S_ON_DIALOG_UPDATE);
        check(p.readByte() == 1 && p.readInt() == aId, "Bob sees it");

        // party: invite, join by inviting back, list, leave
        d.writeByte(0);
        d.writeShort(bId);
        a.send(Msg.C_ACTION_BS);
        p = b.read(Msg.S_ON_FRIEND_LIST_UPDATE);
        check(p.readByte() == 0 && p.readShort() == aId, "party invite reaches Bob");
        e.writeByte(0);
        e.writeShort(aId);
        b.send(Msg.C_ACTION_BS);
        p = a.read(Msg.S_ON_FRIEND_LIST_UPDATE);
        check(p.readByte() == 5 && p.readByte() == 2 && p.readShort() == aId, "party of two, Hero leads");
        p = b.read(Msg.S_ON_FRIEND_LIST_UPDATE);
        check(p.readByte() == 5 && p.readByte() == 2, "Bob sees the party");
        d.writeByte(0);
        d.writeByte(5);
        d.writeShort(0);
        a.send(Msg.C_ACTION_DATA);
        p = a.read(Msg.S_ON_FRIEND_LIST_UPDATE);
        check(p.readByte() == 5 && p.readByte() == 2, "party list");
        e.writeByte(2);
        e.writeShort(bId);
        b.send(Msg.C_ACTION_BS);
        check(b.read(Msg.S_ON_FRIEND_LIST_UPDATE).readByte() == 3, "Bob left the party");
        check(a.read(Msg.S_ON_FRIEND_LIST_UPDATE).readByte() == 3, "party of one closed");

        // trade: invite, open by inviting back, gold offer, lock, confirm both, exchange
        d.writeByte(6);
        d.writeShort(bId);
        d.writeInt(0);
        d.writeInt(0);
        d.writeUTF("");
        a.send(Msg.C_TRADE_INVITE);
        p = b.read(Msg.S_HANDLE_ROOM_MESSAGE);
        check(p.readByte() == 6 && p.readByte() == 0 && p.readShort() == aId, "trade invite reaches Bob");
        e.writeByte(6);
        e.writeShort(aId);
        e.writeInt(0);
        e.writeInt(0);
        e.writeUTF("");
        b.send(Msg.C_TRADE_INVITE);
        p = b.read(Msg.S_HANDLE_ROOM_MESSAGE);
        check(p.readByte() == 0 && p.readByte() == 0 && p.readUTF().equals("Hero"), "Bob's trade window");
        p = a.read(Msg.S_HANDLE_ROOM_MESSAGE);
        check(p.readByte() == 0 && p.readByte() == 0 && p.readUTF().equals("Bob"), "Hero's trade window");
        d.writeByte(1);
        d.writeShort(0);
        d.writeByte(6);
        d.writeInt(57);
        d.writeUTF("");
        a.send(Msg.C_TRADE);
        p = a.read(Msg.S_HANDLE_ROOM_MESSAGE);
        check(p.readByte() == 1 && p.readByte() == 0 && p.readByte() == 6 && p.readInt() == 57, "Hero offers 57 gold");
        p = b.read(Msg.S_HANDLE_ROOM_MESSAGE);
        check(p.readByte() == 1 && p.readByte() == 1 && p.readByte() == 6 && p.readInt() == 57, "Bob sees the offer");
        for (int i = 3; i <= 4; i++) {
            for (int side = 0; side < 2; side++) {
                Client c = side == 0 ? a : b;
                c.d.writeByte(i);
                c.d.writeShort(0);
                c.d.writeByte(0);
                c.d.writeInt(1);
                c.d.writeUTF("");
                c.send(Msg.C_TRADE);
                p = c.read(Msg.S_HANDLE_ROOM_MESSAGE);
                check(p.readByte() == i && p.readByte() == 0, (i == 3 ? "locked" : "confirmed") + " (own side)");
                p = (side == 0 ? b : a).read(Msg.S_HANDLE_ROOM_MESSAGE);
                check(p.readByte() == i && p.readByte() == 1, (i == 3 ? "locked" : "confirmed") + " (other side)");
            }
        }
        check(a.money() == 606, "Hero paid 57 gold");
        check(b.money() == 1057, "Bob got 57 gold");
        p = a.read(Msg.S_HANDLE_ROOM_MESSAGE);
        check(p.readByte() == 5 && p.readByte() == 0, "trade closed: " + p.readUTF());
        check(b.read(Msg.S_HANDLE_ROOM_MESSAGE).readByte() == 5, "trade closed for Bob");

        // clan: create, invite, join, leave
        d.writeByte(5);
        d.writeUTF("Crew");
        d.writeInt(0);
        d.writeByte(0);
        a.send(Msg.C_CLAN);
        p = a.read(Msg.S_HANDLE_DATA_UPDATE);
        check(p.readByte() == 0 && p.readShort() == 1 && p.readUTF().equals("Crew"), "clan Crew created");
        p = a.read(Msg.S_HANDLE_DATA_UPDATE);
        check(p.readByte() == 2 && p.readShort() == 1 && p.readUTF().equals("Hero") && p.readShort() == 1, "clan info");
        p = a.read(Msg.S_HANDLE_DATA_UPDATE);
        check(p.readByte() == 3 && p.readByte() == 1 && p.readShort() == aId, "clan members");
        d.writeByte(10);
        d.writeUTF("");
        d.writeInt(bId);
        d.writeByte(0);
        a.send(Msg.C_CLAN);
        p = b.read(Msg.S_HANDLE_DATA_UPDATE);
        check(p.readByte() == 7 && p.readInt() == 1 && p.readUTF().equals("Crew"), "clan invite reaches Bob");
        e.writeByte(11);
        e.writeUTF("");
        e.writeInt(1);
        e.writeByte(0);
        b.send(Msg.C_CLAN);
        for (int side = 0; side < 2; side++) {
            Client c = side == 0 ? a : b;
            check(c.read(Msg.S_HANDLE_DATA_UPDATE).readByte() == 0, "clan id");
            p = c.read(Msg.S_HANDLE_DATA_UPDATE);
            p.readByte();
            p.readShort();
            p.readUTF();
            check(p.readShort() == 2, "clan of two");
            p = c.read(Msg.S_HANDLE_DATA_UPDATE);
            check(p.readByte() == 3 && p.readByte() == 2, "two members");
        }
        e.writeByte(13);
        e.writeUTF("");
        e.writeInt(0);
        e.writeByte(0);
        b.send(Msg.C_CLAN);
        p = b.read(Msg.S_HANDLE_DATA_UPDATE);
        check(p.readByte() == 10 && p.readShort() == bId, "Bob left the clan");
        p = a.read(Msg.S_HANDLE_DATA_UPDATE);
        check(p.readByte() == 10 && p.readShort() == bId, "Hero sees it");
        a.read(Msg.S_HANDLE_DATA_UPDATE);
        a.read(Msg.S_HANDLE_DATA_UPDATE);
        p = a.read(Msg.S_HANDLE_DATA_UPDATE);
        check(p.readByte() == 3 && p.readByte() == 1, "one member left");

        // dungeon group
        d.writeShort(8);
        a.send(Msg.C_NPC_ACTION);
        p = a.read(Msg.S_HANDLE_BUDDY_LIST);
        check(p.readByte() == 0 && p.readShort() == 8 && p.readUTF().length() > 0 && p.readByte() == 0, "dungeon list, empty");
        d.writeByte(1);
        a.send(Msg.C_DUNGEON);
        p = a.read(Msg.S_HANDLE_BUDDY_LIST);
        p.readByte();
        p.readShort();
        p.readUTF();
        check(p.readByte() == 1 && p.readShort() == aId, "Hero joined the group");
        e.writeByte(1);
        b.send(Msg.C_DUNGEON);
        for (int side = 0; side < 2; side++) {
            p = (side == 0 ? a : b).read(Msg.S_HANDLE_BUDDY_LIST);
            p.readByte();
            p.readShort();
            p.readUTF();
            check(p.readByte() == 2, "group of two");
        }
        e.writeByte(2);
        b.send(Msg.C_DUNGEON);
        p = b.read(Msg.S_HANDLE_BUDDY_LIST);
        check(p.readByte() == 2 && p.readShort() == 8, "Bob left: " + p.readUTF());
        p = a.read(Msg.S_HANDLE_BUDDY_LIST);
        p.readByte();
        p.readShort();
        p.readUTF();
        check(p.readByte() == 1, "group of one");

        // battle queue
        d.writeByte(1);
        a.send(Msg.C_BATTLE);
        p = a.read(Msg.S_HANDLE_GROUP_STATE);
        check(p.readByte() == 1, "Hero searches in the queue");
        e.writeByte(1);
        b.send(Msg.C_BATTLE);
        p = b.read(Msg.S_HANDLE_GROUP_STATE);
        check(p.readByte() == 3 && p.readUTF().equals("Hero"), "Bob meets Hero");
        p = a.read(Msg.S_HANDLE_GROUP_STATE);
        check(p.readByte() == 3 && p.readUTF().equals("Bob"), "Hero meets Bob");
        d.writeByte(4);
        a.send(Msg.C_BATTLE);
        p = a.read(Msg.S_HANDLE_GROUP_STATE);
        check(p.readByte() == 4 && p.readByte() == 0, "Hero ready");
        p = b.read(Msg.S_HANDLE_GROUP_STATE);
        check(p.readByte() == 4 && p.readByte() == 1, "Bob sees Hero ready");
        e.writeByte(5);
        b.send(Msg.C_BATTLE);
        p = a.read(Msg.S_HANDLE_GROUP_STATE);
        check(p.readByte() == 6, p.readUTF());
        p = b.read(Msg.S_HANDLE_GROUP_STATE);
        check(p.readByte() == 6, p.readUTF());
        b.s.close();
        a.s.close();

        // a third session: same user, wrong password
        Client c = new Client();
        c.login("tester", "wrong");
        p = c.read(Msg.S_LOGIN_RESULT);
        check(p.readByte() == 0, "wrong password refused: " + p.readUTF());
        c.s.close();
        System.out.println("OK");
        System.exit(0);
    }

    static void check(boolean ok, String what) {
        System.out.println((ok ? "ok   " : "FAIL ") + what);
        if (!ok) {
            System.exit(1);
        }
    }
}
