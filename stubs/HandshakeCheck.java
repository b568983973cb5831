/*
 * Check for the STAND-IN server (no JUnit): starts GameServer on a free loopback port and talks to it
 * the way game8's client does (ConnectTask sends an empty -27; PacketReader XOR-chains the key and then
 * decodes type, length and body; Manager.sendPacket encodes with the same key). Exits 1 on a failure.
 *   javac -d /tmp/stubs stubs/*.java src/main/java/game8/Msg.java && java -cp /tmp/stubs HandshakeCheck
 */

import game8.Msg;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class HandshakeCheck {
    static DataInputStream in;
    static DataOutputStream out;
    static byte[] key;
    static boolean encrypted;
    static int readIndex;
    static int writeIndex;

    public static void main(String[] args) throws Exception {
        final ServerSocket server = GameServer.listen(0);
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
        Socket s = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        s.setSoTimeout(5000);
        in = new DataInputStream(s.getInputStream());
        out = new DataOutputStream(s.getOutputStream());

        send(Msg.KEY, new byte[0]);
        DataInputStream p = read(Msg.KEY);
        key = new byte[p.readByte()];
        for (int i = 0; i < key.length; i++) {
            key[i] = p.readByte();
        }
        for (int i = 0; i < key.length - 1; i++) {
            key[i + 1] ^= key[i];
        }
        encrypted = true;
        System.out.println("key received, " + key.length + " bytes");

        send(Msg.C_LOGIN, body("", "", (byte) -1));
        p = read(Msg.S_LOGIN_RESULT);
        check(p.readByte() == 0, "empty fields refused: " + p.readUTF());

        send(Msg.C_LOGIN, body("tester", "secret", (byte) -1));
        read(Msg.S_DATA_VERSIONS);
        p = read(Msg.S_CHAR_LIST);
        check(p.readByte() == 0, "new account has no characters");

        send(Msg.C_DATA_REQUEST, new byte[] {17});
        p = read(Msg.S_DATA);
        check(p.readByte() == 17 && p.readLong() > 0, "data kind 17 (server time)");

        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeUTF("Hero");
        d.writeByte(1);
        d.writeShort(0);
        d.writeShort(0);
        send(Msg.C_CHAR_CREATE, b.toByteArray());
        p = read(Msg.S_CHARACTER);
        p.readShort();
        check(p.readUTF().equals("Hero"), "character created");
        p = read(Msg.S_MAP);
        check(p.readShort() == 1, "entered map 1");
        read(Msg.S_LOAD_MAP_ENTITIES);
        for (int i = 0; i < 3; i++) {
            read(Msg.S_SPAWN_MONSTER_UNIT);
        }

        b.reset();
        d.writeByte(0);
        d.writeUTF("hello");
        d.writeInt(0);
        d.writeByte(0);
        send(Msg.C_CHAT, b.toByteArray());
        p = read(Msg.S_SAY);
        p.readShort();
        p.readByte();
        check(p.readUTF().equals("hello"), "chat said back");
        read(Msg.S_CHAT);
        s.close();

        // a second session: same user, wrong password
        s = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        s.setSoTimeout(5000);
        in = new DataInputStream(s.getInputStream());
        out = new DataOutputStream(s.getOutputStream());
        encrypted = false;
        readIndex = 0;
        writeIndex = 0;
        send(Msg.KEY, new byte[0]);
        p = read(Msg.KEY);
        key = new byte[p.readByte()];
        for (int i = 0; i < key.length; i++) {
            key[i] = p.readByte();
        }
        for (int i = 0; i < key.length - 1; i++) {
            key[i + 1] ^= key[i];
        }
        encrypted = true;
        send(Msg.C_LOGIN, body("tester", "wrong", (byte) -1));
        p = read(Msg.S_LOGIN_RESULT);
        check(p.readByte() == 0, "wrong password refused: " + p.readUTF());
        s.close();
        System.out.println("OK");
        System.exit(0);
    }

    static byte[] body(String user, String pass, byte type) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeUTF(user);
        d.writeUTF(pass);
        d.writeByte(type);
        return b.toByteArray();
    }

    static void check(boolean ok, String what) {
        System.out.println((ok ? "ok   " : "FAIL ") + what);
        if (!ok) {
            System.exit(1);
        }
    }

    static byte code(byte b, boolean reading) {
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

    static void send(byte type, byte[] body) throws IOException {
        out.writeByte(code(type, false));
        out.writeByte(code((byte) (body.length >> 8), false));
        out.writeByte(code((byte) body.length, false));
        for (int i = 0; i < body.length; i++) {
            out.writeByte(code(body[i], false));
        }
        out.flush();
    }

    /** As PacketReader.readPacket / Manager.readFixedPacket. */
    static DataInputStream read(byte expected) throws IOException {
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
        check(type == expected, "message " + type + " (expected " + expected + "), " + length + " bytes");
        return new DataInputStream(new java.io.ByteArrayInputStream(data));
    }
}
