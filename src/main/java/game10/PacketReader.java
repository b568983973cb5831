/*
 * Reads framed packets from a connection on its own thread until the stream ends or a read fails.
 * Each packet goes to Connection2.dispatch, except the key-table packet, which the reader consumes
 * itself to switch the connection into decoded mode. Once encrypted is set, readPacket passes the
 * type byte, both length bytes and every payload byte through Connection2.decodeByte, so the key
 * table must arrive before any encoded packet. After the loop, a closing connection sends or drops
 * pending chat and may be retried.
 */
package game10;

public final class PacketReader implements Runnable {
   private Connection2 connection;

   PacketReader(Connection2 connection) {
      this.connection = connection;
   }

   public final void run() {
      try {
         while(this.connection.isOpen()) {
            Packet packet;
            // A null packet means end of stream, a short payload or a read error, and it ends the
            // reader.
            if ((packet = this.readPacket()) == null) {
               break;
            }

            try {
               // packet -27 carries the key table; each byte is chained to the previous one with XOR
               if (packet.type == -27) {
                  byte keyLength = packet.getDataInput().readByte();
                  this.connection.keyTable = new byte[keyLength];

                  for(int i = 0; i < keyLength; ++i) {
                     this.connection.keyTable[i] = packet.getDataInput().readByte();
                  }

                  // This makes a running XOR: received bytes 1, 2, 4 become 1, 3, 7, because each
                  // byte is XORed with the previous byte after that one was already chained.
                  for(int i = 0; i < this.connection.keyTable.length - 1; ++i) {
                     this.connection.keyTable[i + 1] = (byte)(this.connection.keyTable[i + 1] ^ this.connection.keyTable[i]);
                  }

                  this.connection.encrypted = true;
                  continue;
               }

               Connection2.dispatch(packet);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      } catch (Exception e) {
      }

      if (this.connection.closing) {
         if (Connection2.pendingChat != null) {
            // If more than 500 ms have passed since lastTime, pending chat triggers the disconnect
            // handler; newer chat is sent instead.
            if (System.currentTimeMillis() - this.connection.lastTime > 500L) {
               ChatInput chat = Connection2.pendingChat;
               GameState2.handleDisconnect();
            } else {
               Connection2.pendingChat.sendChat();
            }
         }

         if (Connection2.findRetry(this.connection) != null) {
            Connection2.retryConnect(this.connection);
         }
      }

   }

   private Packet readPacket() {
      try {
         ++Connection2.packetCount;
         byte type = this.connection.input.readByte();
         if (this.connection.encrypted) {
            type = Connection2.decodeByte(this.connection, type);
         }

         // These four types have their own framing and are read by Connection2.readSpecialPacket;
         // all other types carry a two-byte big-endian length.
         if (type != -39 && type != -101 && type != -93 && type != 76) {
            int length;
            if (this.connection.encrypted) {
               byte high = this.connection.input.readByte();
               byte low = this.connection.input.readByte();
               high = Connection2.decodeByte(this.connection, high);
               low = Connection2.decodeByte(this.connection, low);
               // For example, decoded high 0x01 and low 0x2C give length 300; masking with 255
               // stops negative bytes from sign-extending.
               length = (high & 255) << 8 | low & 255;
            } else {
               length = this.connection.input.readUnsignedShort();
            }

            byte[] data = new byte[length];
            int count = 0;
            int offset = 0;

            // read may return fewer bytes than asked for, so it repeats until the payload is full
            // or the stream returns -1.
            while(count != -1 && offset < length) {
               if ((count = this.connection.input.read(data, offset, length - offset)) > 0) {
                  offset += count;
                  this.connection.bytesRead += offset + 5;
               }
            }

            // A stream that ends mid-payload yields null rather than a truncated packet.
            if (offset < length) {
               return null;
            }

            if (this.connection.encrypted) {
               for(offset = 0; offset < data.length; ++offset) {
                  data[offset] = Connection2.decodeByte(this.connection, data[offset]);
               }
            }

            return new Packet(type, data);
         } else {
            return Connection2.readSpecialPacket(this.connection, type);
         }
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }
}
