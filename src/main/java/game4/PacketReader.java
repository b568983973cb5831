/*
 * Reads packets from a connection in a loop and passes each to Connection.handlePacket until the
 * connection closes or a read fails. Opcode -27 instead installs a session key and sets the
 * encrypted flag, after which every later opcode, length and body byte goes through
 * Connection.decode. Once the loop ends on a closed connection, the title screen either retries or
 * GameState handles the disconnect, and a pending connection is reconnected.
 */
package game4;

public final class PacketReader implements Runnable {
    private Connection connection;

    PacketReader(Connection target){
        this.connection = target;
    }

    public void run(){
        try{
            PacketBuffer packet;
            // The loop also stops when readPacket returns null, which happens on a truncated body
            // or any read exception.
            while(this.connection.isOpen() && (packet = this.readPacket()) != null){
                try{
                    // opcode -27 carries the session key; each byte is chained with the previous one
                    if(packet.type == -27){
                        int keyLength;
                        this.connection.key = new byte[keyLength = packet.getDataIn().readByte()];
                        for(int i = 0; i < keyLength; ++i)
                            this.connection.key[i] = packet.getDataIn().readByte();

                        // Example: key bytes 1, 2, 4 become 1, 3 (2^1), 7 (4^3).
                        for(int i = 0; i < this.connection.key.length - 1; ++i)
                            this.connection.key[i + 1] ^= this.connection.key[i];
                        this.connection.encrypted = true;

                    } else Connection.handlePacket(packet);
                } catch(Exception error){
                    // A failure while handling one packet is printed and the loop goes on to the
                    // next packet.
                    error.printStackTrace();
                }
            }
        } catch(Exception ignored){
        }

        if(this.connection.closed){
            if(Connection.titleScreen != null){
                // A close within 500 ms of disconnectTime retries from the title screen instead of
                // handling the disconnect.
                if(System.currentTimeMillis() - this.connection.disconnectTime > 500L)
                    GameState.handleDisconnect();
                else
                    Connection.titleScreen.retry();
            }

            if(Connection.findPending(this.connection) != null)
                Connection.reconnect(this.connection);
        }
    }

    private PacketBuffer readPacket(){
        try{
            ++Connection.readCount;
            byte opcode = this.connection.input.readByte();
            if(this.connection.encrypted)
                opcode = Connection.decode(this.connection, opcode);

            // these opcodes are read with their own framing
            if(opcode == -39 || opcode == -101 || opcode == -93 || opcode == 76)
                return Connection.readSpecial(this.connection, opcode);

            int length;
            if(this.connection.encrypted){
                byte hi = this.connection.input.readByte();
                byte lo = this.connection.input.readByte();
                // The two decoded bytes form a big-endian unsigned length, e.g. hi 1 and lo 2 give
                // 258.
                length = (Connection.decode(this.connection, hi) & 255) << 8 | Connection.decode(this.connection, lo) & 255;
            } else
                length = this.connection.input.readUnsignedShort();

            byte[] data = new byte[length];
            int n = 0;
            int i = 0;

            // The read returns -1 at end of stream, which ends the loop; a return of 0 leaves i
            // unchanged.
            while(n != -1 && i < length){
                if((n = this.connection.input.read(data, i, length - i)) > 0){
                    i += n;
                    this.connection.bytesRead += i + 5;
                }
            }

            // The stream ended before the full body arrived.
            if(i < length)
                return null;

            if(this.connection.encrypted){
                for(int j = 0; j < data.length; ++j)
                    data[j] = Connection.decode(this.connection, data[j]);
            }

            PacketBuffer packet;
            return packet = new PacketBuffer(opcode, data);
        } catch(Exception error){
            error.printStackTrace();
            return null;
        }
    }
}
