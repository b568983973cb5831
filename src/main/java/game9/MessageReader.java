package game9;

/**
 * Reads packets from an open connection.
 */
public final class MessageReader implements Runnable {

    /** Connection to read from. */
    private Connection connection;

    MessageReader(Connection connection) {
        this.connection = connection;
    }

    public final void run() {
        PacketBuffer msg;
        try {
            // read messages until the connection closes or a read fails
            while (connection.isOpen() && (msg = readMessage()) != null) {
                try {
                    if (msg.type == -27) {
                        // read key array length
                        int keyLength = msg.getInputStream().readByte();
                        // read keys
                        connection.keys = new byte[keyLength];
                        for (int i = 0; i < keyLength; i++) {
                            connection.keys[i] = msg.getInputStream().readByte();
                        }
                        // chain keys (xor each with the previous one)
                        for (int i = 0; i < connection.keys.length - 1; i++) {
                            // Chaining runs front to back, so each key becomes the XOR of all raw
                            // keys up to it: raw 1, 2, 4 become 1, 3, 7.
                            connection.keys[i + 1] ^= connection.keys[i];
                        }
                        // decode all following messages
                        connection.encrypted = true;
                    }
                    else
                        // handle network message
                        Connection.dispatch(msg);
                } catch (Exception e) {
                    // A failure while handling one message is only logged, and the loop goes on
                    // with the next message.
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) { }

        if (connection.closed) {
            if (Connection.titleScreen != null) {
                // If more than 500 ms have passed since the last activity, the game returns to the
                // title; otherwise only a status message is shown.
                if (System.currentTimeMillis() - connection.lastActivity >
                        500) {
                    GameState.returnToTitle();
                } else {
                    Connection.titleScreen.showStatusMessage();
                }
            }
            // close game connection
            if (Connection.takeRetry(connection) !=
                    null) {
                Connection.handleClose(connection);
            }
        }
    }

    /** Reads the next message sent by the server. */
    private PacketBuffer readMessage() {
        // header and length bytes
        byte headerByte;
        int length;
        byte[] bout;

        try {
            // count reads
            Connection.readCount++;
            // read message header
            headerByte = connection.input.readByte();

            // The header is decoded before the special-header checks, so those values are compared
            // against decoded bytes.
            if (connection.encrypted ) {
                // decode header byte
                headerByte = Connection.decode(connection, headerByte);
            }
            // custom format messages
            if (headerByte == -39 || headerByte == -101 ||
                    headerByte == -93 || headerByte == 76) {
                // handle special messages
                return Connection.readSpecial(connection, headerByte);
            }
            // Special headers have already returned above, so no length is read for them here.
            if (connection.encrypted) {
                // use encoded length
                byte b1 = connection.input.readByte();
                byte b2 = connection.input.readByte();
                // decode length
                b1 = Connection.decode(connection, b1);
                // The two decoded bytes form a big-endian length from 0 to 65535, the same range
                // as readUnsignedShort; 0x01 then 0x02 gives 258.
                b2 = Connection.decode(connection, b2);
                // combine bytes
                length = (b1&0xff) << 8|b2&0xff;
            } else {
                // parse standard length
                length = connection.input.readUnsignedShort();
            }
            // create byte array
            bout = new byte[length];
            // full read
            int offset = 0;
            int bytesRead = 0;
            // read returns -1 at end of stream. That stops the loop early and makes the check
            // below return null.
            while (bytesRead != -1 && offset < length) {
                bytesRead = connection.input.read(bout, offset, length -
                        offset);
                if (bytesRead > 0) {
                    offset += bytesRead;
                    // add read byte count
                    connection.byteCount += offset + 5;
                }
            }

            if (offset < length) {
                return null;
            }

            if (connection.encrypted) {
                // decode bytes
                for (int i = 0; i < bout.length; i++) {
                    bout[i] = Connection.decode(connection, bout[i]);
                }
            }
            // return message
            return new PacketBuffer(headerByte, bout);

        } catch (Exception ex) {
            // return null on error
            ex.printStackTrace();
            // Any read failure yields null, which ends the loop in run the same way a closed
            // stream does.
            return null;

        }
    }

}
