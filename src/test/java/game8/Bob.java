package game8;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

/** A second player "Bob" on the stand-in over a plain socket, speaking the game's messages. */
final class Bob {
    final Socket s;
    final DataInputStream in;
    final DataOutputStream out;
    byte[] key;
    int readIndex;
    int writeIndex;
    final ByteArrayOutputStream buf = new ByteArrayOutputStream();
    /** The body of the next message; send(type) sends and clears it. */
    final DataOutputStream d = new DataOutputStream(buf);
    /**
     * Filled by the reader thread; every access holds this Vector's monitor.
     */
    final Vector inbox = new Vector(); // Object[]{Byte type, byte[] body}
    short id;

    /** Connects to the test's stand-in, logs in, creates the character Bob and waits until the game shows him. */
    static Bob arrives() throws Exception {
        final Bob bob = new Bob(Play.port);
        bob.enter("bob", "Bob");
        Play.await("Bob on the hero's map", new Play.Condition() {
            public boolean holds() {
                Unit u = Unit.find(bob.id, (byte) 0);
                return u != null && "Bob".equals(u.name);
            }
        });
        return bob;
    }

    Bob(int port) throws IOException {
        s = new Socket(InetAddress.getLoopbackAddress(), port);
        in = new DataInputStream(s.getInputStream());
        out = new DataOutputStream(s.getOutputStream());
        // Sent while key is still null, so it goes out uncoded, and the reply is read uncoded too.
        send(Msg.KEY);
        DataInputStream p = new DataInputStream(new ByteArrayInputStream((byte[]) readRaw()[1]));
        // The first byte is the key length, followed by the key bytes.
        byte[] k = new byte[p.readByte()];
        for (int i = 0; i < k.length; i++) k[i] = p.readByte();
        // A running XOR: each byte takes in all the bytes before it. {1, 2, 4} becomes {1, 3, 7}.
        for (int i = 0; i < k.length - 1; i++) k[i + 1] ^= k[i];
        // Set before the reader thread starts, so every later byte in both directions is coded.
        key = k;
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        Object[] m = readRaw();
                        synchronized (inbox) {
                            inbox.addElement(m);
                            inbox.notifyAll();
                        }
                    }
                } catch (IOException e) {
                }
            }
        });
        // Daemon, so an open socket does not keep the JVM alive. Closing the socket ends the loop
        // through IOException.
        t.setDaemon(true);
        t.start();
    }

    /**
     * Reads and writes keep separate positions, each wrapping at the key length. Every byte must
     * pass through here exactly once, in stream order.
     */
    byte code(byte b, boolean reading) {
        if (key == null) return b;
        if (reading) {
            b ^= key[readIndex++];
            if (readIndex >= key.length) readIndex = 0;
        } else {
            b ^= key[writeIndex++];
            if (writeIndex >= key.length) writeIndex = 0;
        }
        return b;
    }

    /**
     * Synchronized so that two senders cannot interleave bytes or key positions.
     */
    synchronized void send(byte type) throws IOException {
        byte[] body = buf.toByteArray();
        // Reset before writing, so the body is cleared even if the write fails.
        buf.reset();
        out.writeByte(code(type, false));
        // Two-byte big-endian length, so a body can hold at most 65535 bytes: 300 goes as 0x01,
        // 0x2C.
        out.writeByte(code((byte) (body.length >> 8), false));
        out.writeByte(code((byte) body.length, false));
        for (int i = 0; i < body.length; i++) out.writeByte(code(body[i], false));
        out.flush();
    }

    /** Asks the hero to trade, or takes his invite (C_TRADE_INVITE action 6). */
    void trade(short hero) throws IOException {
        d.writeByte(6);
        d.writeShort(hero);
        d.writeInt(0);
        d.writeInt(0);
        d.writeUTF("");
        send(Msg.C_TRADE_INVITE);
    }

    /** Says a line in the local chat (C_CHAT), as the client does; the stand-in takes a line starting with / as a command. */
    void say(String text) throws IOException {
        d.writeByte(0);
        d.writeUTF(text);
        d.writeInt(0);
        d.writeByte(0);
        send(Msg.C_CHAT);
    }

    Object[] readRaw() throws IOException {
        byte type = code(in.readByte(), true);
        // Fixed-length types carry no length bytes; a negative value means the two length bytes
        // follow.
        int length = Msg.fixedLength(type);
        if (length < 0) length = (code(in.readByte(), true) & 255) << 8 | code(in.readByte(), true) & 255;
        byte[] data = new byte[length];
        in.readFully(data);
        for (int i = 0; i < length; i++) data[i] = code(data[i], true);
        return new Object[] {Byte.valueOf(type), data};
    }

    /** Waits for the next message of this type; the others before it are dropped. */
    DataInputStream expect(byte type) throws Exception {
        // One 10-second deadline covers all the waits of this call.
        long end = System.currentTimeMillis() + 10000;
        synchronized (inbox) {
            while (true) {
                while (inbox.size() > 0) {
                    Object[] m = (Object[]) inbox.elementAt(0);
                    // Messages of other types are removed too, so a later expect for them will not
                    // see them.
                    inbox.removeElementAt(0);
                    if (((Byte) m[0]).byteValue() == type) {
                        return new DataInputStream(new ByteArrayInputStream((byte[]) m[1]));
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) throw new AssertionError("Bob got no message " + type);
                // Woken early by the reader's notifyAll when a message arrives.
                inbox.wait(left);
            }
        }
    }

    /** Waits for the message of this type whose first byte is sub. */
    DataInputStream expect(byte type, int sub) throws Exception {
        DataInputStream p;
        // readByte is signed, so a sub above 127 never matches. The returned stream is positioned
        // after the sub byte.
        while ((p = expect(type)).readByte() != sub) {
        }
        return p;
    }

    void enter(String user, String name) throws Exception {
        d.writeUTF(user);
        d.writeUTF("pw");
        d.writeByte(-1);
        send(Msg.C_LOGIN);
        expect(Msg.S_CHAR_LIST);
        d.writeUTF(name);
        d.writeByte(1);
        d.writeShort(0);
        d.writeShort(0);
        send(Msg.C_CHAR_CREATE);
        // The first short of S_CHARACTER is the id that Unit.find looks up.
        id = expect(Msg.S_CHARACTER).readShort();
        // Returning only after this notice ensures the entry into the world has finished.
        expect(Msg.S_HANDLE_REMOTE_NOTICE);
    }
}
