/*
 * Runs on its own thread, reading packets from a Connection's input until the connection reports
 * it is no longer connected or a read gives back null. Every packet except type -27 is passed to
 * Connection.handlePacket; the -27 packet is consumed here and sets the connection's shared key
 * and encrypted flag. readPacket reads a type byte, then either a two-byte length and that many
 * body bytes, or, for four types, leaves the body to Connection.readFixedPacket. Once encrypted is
 * set, every byte it reads goes through Connection.decrypt. When the loop ends and
 * notifyDisconnect is set, it tells the listener and closes the socket.
 */
package game11;

public final class PacketReader implements Runnable {
    private Connection connection;

    PacketReader(Connection connection) {
        this.connection = connection;
    }

    public final void run() {
        try {
            ByteStream pkt;
            // The loop stops either when the connection drops, checked before each read, or when
            // readPacket gives back null after a short or failed read.
            while(this.connection.isConnected() && (pkt = this.readPacket()) != null) {
                try {
                    if (pkt.type != -27) {
                        Connection.handlePacket(pkt);
                    } else {
                        // key packet: read the key, chain-XOR it and switch decryption on
                        ByteStream stream = pkt;
                        PacketReader reader = this;
                        // The length is a signed byte, so a negative value makes the array
                        // allocation throw; the inner catch prints that and reading goes on with
                        // the next packet.
                        int keyLen = stream.getInput().readByte();
                        reader.connection.key = new byte[keyLen];

                        int i;
                        for(i = 0; i < keyLen; ++i) {
                            reader.connection.key[i] = stream.getInput().readByte();
                        }

                        // Each byte is XORed with the already updated byte before it, so byte i
                        // ends as the XOR of raw bytes 0 to i; raw 1, 2, 4 becomes 1, 3, 7.
                        for(i = 0; i < reader.connection.key.length - 1; ++i) {
                            reader.connection.key[i + 1] ^= reader.connection.key[i];
                        }

                        // The flag is set only after the key is fully stored, so decryption starts
                        // with the type byte of the next packet.
                        reader.connection.encrypted = true;
                    }
                } catch (Exception e) {
                    // A failure while handling one packet is printed and does not end the read
                    // loop.
                    Exception exception = e;
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }

        if (this.connection.notifyDisconnect) {
            if (Connection.listener != null) {
                // A drop more than 500 ms after startTime shows the connection-lost screen; an
                // earlier one only calls onClosed on the listener.
                if (System.currentTimeMillis() - this.connection.startTime > 500L) {
                    Notifier notifier = Connection.listener;
                    GameState.showConnectionLost();
                } else {
                    Connection.listener.onClosed();
                }
            }

            if (Connection.getSocket(this.connection) != null) {
                Connection.close(this.connection);
            }
        }

    }

    /**
     * Returns null when the stream ends before the body is complete or when any exception is
     * thrown, and the run loop treats null as the end of input.
     */
    private ByteStream readPacket() {
        try {
            // The counter goes up before the type byte is read, so failed reads are counted as
            // well.
            Connection.packetCount++;
            byte pktType = this.connection.input.readByte();
            if (this.connection.encrypted) {
                pktType = Connection.decrypt(this.connection, pktType);
            }

            // these packet types carry no length prefix
            if (pktType != -39 && pktType != -101 && pktType != -93 && pktType != 76) {
                int len;
                if (!this.connection.encrypted) {
                    // Unencrypted lengths are read as an unsigned big-endian 16-bit value, from 0
                    // to 65535.
                    len = this.connection.input.readUnsignedShort();
                } else {
                    byte b1 = this.connection.input.readByte();
                    byte b2 = this.connection.input.readByte();
                    b1 = Connection.decrypt(this.connection, b1);
                    b2 = Connection.decrypt(this.connection, b2);
                    // Both length bytes are decrypted in arrival order and then joined big-endian;
                    // 0x01 and 0x2C give 300.
                    len = (b1 & 255) << 8 | b2 & 255;
                }

                byte[] data = new byte[len];
                int read = 0;
                int offset = 0;

                // read returns -1 at end of stream, which ends the loop with offset still short of
                // len.
                while(read != -1 && offset < len) {
                    read = this.connection.input.read(data, offset, len - offset);
                    if (read > 0) {
                        offset += read;
                        // The running offset plus 5 is added after every chunk, so a body that
                        // arrives as 10 and then 20 bytes adds 15 and then 35.
                        this.connection.bytesReceived += offset + 5;
                    }
                }

                // An incomplete body gives back null instead of a truncated packet.
                if (offset < len) {
                    return null;
                }

                // The body is decrypted only after all of it has arrived, byte by byte in order,
                // after the type and length bytes.
                if (this.connection.encrypted) {
                    for(int i = 0; i < data.length; ++i) {
                        data[i] = Connection.decrypt(this.connection, data[i]);
                    }
                }

                ByteStream packet;
                return packet = new ByteStream(pktType, data);
            }

            // For the four types listed above, the already decrypted type is passed to
            // Connection.readFixedPacket, which builds the packet.
            ByteStream stream = Connection.readFixedPacket(this.connection, pktType);
            return stream;
        } catch (Exception ex) {
            Exception e = ex;
            ex.printStackTrace();
            return null;
        }
    }
}
