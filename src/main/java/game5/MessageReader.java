/*
 * Runs the receive loop for one Connection: readPacket reads a frame and, once
 * connection.encrypted is set, decrypts every byte of it through Connection.decrypt. A type -27
 * frame installs a new key and turns encryption on. Every other frame goes to Connection.dispatch.
 * When the loop ends on a closing connection, the reader either disconnects or flushes chat, then
 * sends anything pending.
 */
package game5;

public final class MessageReader implements Runnable {

    private Connection connection;

    MessageReader(Connection connection) {
        this.connection = connection;
    }

    @Override
    public final void run() {
        try {
            PacketBuffer data;
            // The loop ends when the connection closes or readPacket returns null, which covers
            // both a stream error and a body cut short by end of stream.
            while (connection.isOpen() && (data = readPacket()) != null) {
                try {
                    if (data.type == -27) {
                        // Packet -27 carries the stream key; each byte is chained with the previous one.
                        connection.key = new byte[data.getInputStream().readByte()];
                        for (int i = 0; i < connection.key.length; ++i) {
                            connection.key[i] = data.getInputStream().readByte();
                        }
                        // Each byte is XORed with the already-updated byte before it, giving a
                        // running XOR: received [3, 5, 6] becomes [3, 6, 0].
                        for (int i = 0; i < connection.key.length - 1; ++i) {
                            connection.key[i + 1] = (byte) (connection.key[i + 1] ^ connection.key[i]);
                        }
                        // The flag is set only after the whole key is in place, so type, length
                        // and body are decrypted from the next readPacket call on.
                        connection.encrypted = true;
                    }
                    else {
                        Connection.dispatch(data);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception ex) {}
        if (connection.closing) {
            if (Connection.chatSender != null) {
                // After more than 500 ms since lastSeen the game disconnects; otherwise the
                // pending chat message is flushed.
                if (System.currentTimeMillis() - connection.lastSeen > 500L) {
                    GameState3.disconnect();
                }
                else {
                    Connection.chatSender.flushPendingMessage();
                }
            }
            if (Connection.pendingSend(connection) != null) {
                Connection.sendPending(connection);
            }
        }
    }

    private PacketBuffer readPacket() {
        try {
            ++Connection.readCount;
            byte type = connection.inStream.readByte();
            if (connection.encrypted) {
                type = Connection.decrypt(connection, type);
            }
            // These four types are read by readSpecialPacket instead of the length-prefixed path
            // below.
            if (type == -39 || type == -101 || type == -93 || type == 76) {
                return Connection.readSpecialPacket(connection, type);
            }

            int length;

            if (connection.encrypted) {
                byte b_A = connection.inStream.readByte();
                byte b_B = connection.inStream.readByte();
                // This is a big-endian length. The 0xFF masks stop sign extension, so bytes 0x01,
                // 0x2C give 300.
                length = ((Connection.decrypt(connection, b_A) & 0xFF) << 8) | (Connection.decrypt(connection, b_B) & 0xFF);
            }
            else {
                length = connection.inStream.readUnsignedShort();
            }

            byte[] buffer = new byte[length];
            int read = 0;
            int readBytes = 0;
            // read may return fewer bytes than asked, so it repeats until the buffer is full or
            // read returns -1. A length of 0 yields an empty body.
            while (read != -1 && readBytes < buffer.length) {
                read = connection.inStream.read(buffer, readBytes, buffer.length - readBytes);
                if (read > 0) {
                    readBytes += read;
                    connection.bytesReceived += readBytes + 5;
                }
            }

            if (readBytes < buffer.length) {
                return null;
            }

            if (connection.encrypted) {
                for (int b = 0; b < buffer.length; ++b) {
                    buffer[b] = Connection.decrypt(connection, buffer[b]);
                }
            }

            return new PacketBuffer(type, buffer);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
