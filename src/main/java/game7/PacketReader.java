/*
 * Reads packets from the connection on its own thread until the connection reports it is closed or
 * a read yields no packet. Each packet is framed as a type byte, then, except for four fixed types
 * handed to ConnectionManager.readFixedPacket, a two-byte length and that many payload bytes. A
 * type -27 packet installs an XOR key and turns on decryption for every later byte; every other
 * packet goes to ConnectionManager.dispatch. When the loop ends on an active connection, the
 * loading screen is closed or replaced by a connection-lost screen, and a registered listener is
 * notified.
 */
package game7;

public final class PacketReader implements Runnable {
    private ConnectionManager connection;

    PacketReader(ConnectionManager connection) {
    	this.connection = connection;
    }

    public final void run() {
        PacketBuffer packet;
        try {
            // The loop stops when the connection reports it is closed or readPacket returns null
            // after a short read or an I/O error; a failure while handling one packet is only
            // printed by the inner catch, and reading goes on.
            while (this.connection.isConnected() && (packet = this.readPacket()) != null) {
                try {
                    if (packet.type == -27) {
                        // key packet: length byte, key bytes, then each byte is chained with the previous one
                        byte length = packet.getInput().readByte();
                        // readByte is signed, so a length byte above 127 is negative and new
                        // byte[length] throws; the inner catch prints it and the loop goes on.
                        this.connection.xorKey = new byte[length];
                        for (int i = 0; i < length; i++) {
                            this.connection.xorKey[i] = packet.getInput().readByte();
                        }
                        // Each byte is XORed with the already-updated byte before it, so raw key
                        // [1, 2, 4] becomes [1, 3, 7]: every entry ends up as the XOR of all raw
                        // bytes up to it.
                        for (int i = 0; i < this.connection.xorKey.length - 1; i++) {
                            this.connection.xorKey[i + 1] ^= this.connection.xorKey[i];
                        }
                        // Set only after the key is fully built, so the key packet itself is read
                        // in plain and every byte read after it goes through decrypt.
                        this.connection.encrypted = true;
                    } else {
                        ConnectionManager.dispatch(packet);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }

    	if (this.connection.active) {
            if (ConnectionManager.loadingScreen != null) {
                // A loss within 500 ms of the last recorded activity only closes the loading
                // screen; a longer gap shows the connection-lost screen.
                if (System.currentTimeMillis() - this.connection.lastActivityTime > 500L) {
                    GameState.showConnectionLost();
                } else {
                    ConnectionManager.loadingScreen.close();
                }
            }

            if (ConnectionManager.getListener(this.connection) != null) {
            	ConnectionManager.notifyListener(this.connection);
            }
        }
    }

    private PacketBuffer readPacket() {
    	try {
            int length;
            // Counted before the read, so reads that fail or come up short are counted too.
            ConnectionManager.packetsRead++;
            byte type = this.connection.input.readByte();
            if (this.connection.encrypted) {
                type = ConnectionManager.decrypt(this.connection, type);
            }
            // these packet types have no length header
            if (type == -39 || type == -101 || type == -93 || type == 76) {
                return ConnectionManager.readFixedPacket(this.connection, type);
            }
            // The two length bytes are decrypted one by one in arrival order and then joined high
            // first: decrypted 0x01 and 0x02 give a length of 258.
            if (this.connection.encrypted) {
                byte high = this.connection.input.readByte();
                byte low = this.connection.input.readByte();
                length = ((ConnectionManager.decrypt(this.connection, high) & 0xFF) << 8) | (ConnectionManager.decrypt(this.connection, low) & 0xFF);
            } else {
                length = this.connection.input.readUnsignedShort();
            }
            byte[] data = new byte[length];
            int read = 0, offset = 0;
            // A stream read may return fewer bytes than asked, so the loop keeps reading into the
            // rest of the array until it is full or read returns -1 at end of stream.
            for (; read != -1 && offset < length; ) {
                if ((read = this.connection.input.read(data, offset, length - offset)) > 0) {
                    offset += read;
                    this.connection.bytesReceived += offset + 5;
                }
            }
            // The stream ended before the payload was complete; null stops the loop in run.
            if (offset < length) {
                return null;
            }
            // Payload bytes are decrypted in the order they arrived, after the type and length
            // bytes.
            if (this.connection.encrypted) {
                for (int i = 0; i < data.length; i++) {
                    data[i] = ConnectionManager.decrypt(this.connection, data[i]);
                }
            }
            PacketBuffer packet;
            return (packet = new PacketBuffer(type, data));
        }
        catch (Exception e) {
        	e.printStackTrace();
            return null;
        }
    }
}
