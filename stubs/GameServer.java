/*
 * STAND-IN for the game's server, which can't be had. It is not the original server: it speaks the
 * client's framing (type byte, 2-byte length, body; the -27 key handshake, then the XOR stream) and the
 * project's own message numbers (game8/Msg.java, compiled in), and answers a few jobs from memory:
 * login (and refusals), data-table versions and tables, character list/create/select, entering a map
 * (map, NPCs, monsters), moves and chat. Everything is kept in memory only.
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

        Session(Socket s) throws IOException {
            in = new DataInputStream(s.getInputStream());
            out = s.getOutputStream();
        }

        void run() throws IOException {
            while (true) {
                byte type = dec(in.readByte());
                int length = (dec(in.readByte()) & 255) << 8 | dec(in.readByte()) & 255;
                byte[] body = new byte[length];
                in.readFully(body);
                for (int i = 0; i < length; i++) {
                    body[i] = dec(body[i]);
                }
                handle(type, new DataInputStream(new java.io.ByteArrayInputStream(body)));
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

        void enterWorld() throws IOException {
            sendCharacter();
            enterMap();
        }

        /** PacketHandler.loadCharacter, field by field. */
        void sendCharacter() throws IOException {
            Body b = new Body();
            b.s(hero.level);
            b.utf(hero.name);
            b.i(100); // hp
            b.i(100); // max hp
            b.i(50);  // mp
            b.i(50);  // max mp
            b.s(0);   // kind
            b.s(0);
            b.s(0);
            b.s(0);
            b.i(1000); // gold
            b.b(0);    // sex
            b.i(0);    // exp
            b.s(0);    // max step
            b.b(0);    // class
            b.b(0);    // skipped byte
            b.b(0);    // skip flag
            b.b(0);    // job
            b.b(0);    // class list: none
            b.s(0);    // counter
            b.b(0);    // hotkeys: none
            b.b(0);    // effects: none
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
            b.i(100); // hp
            b.i(50);  // mp
            b.i(0);   // exp
            b.i(1000); // gold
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

        /** PacketHandler.loadMapEntities: one NPC. */
        void sendNpcs() throws IOException {
            Body b = new Body();
            b.b(1);
            b.s(1);        // class
            b.utf("Guide");
            b.utf("Guide");
            b.utf("");
            b.s(180);
            b.s(100);
            b.b(1);        // type
            b.b(0);        // facing
            b.b(1);        // level
            b.b(0);        // battle rank
            b.b(0);        // no parts: pose follows
            b.b(0);
            b.b(0);
            send(Msg.S_LOAD_MAP_ENTITIES, b);
        }

        /** PacketHandler.spawnEntity: short id, short type, short x, short y, short level, int hp, int exp, short equip, short cooldown, byte variant. */
        void sendMonsters() throws IOException {
            for (int i = 0; i < 3; i++) {
                Body b = new Body();
                b.s(1000 + i);
                b.s(1);
                b.s(60 + i * 80);
                b.s(250);
                b.s(1);
                b.i(30);
                b.i(5);
                b.s(-1);
                b.s(0);
                b.b(0);
                send(Msg.S_SPAWN_MONSTER_UNIT, b);
            }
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
