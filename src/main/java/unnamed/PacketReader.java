/*
 * Reads packets from a connection on its own thread. A key-setup packet is handled here and turns
 * on byte decoding, and every other packet goes to Connection.dispatch. readPacket reads a channel
 * byte, then usually a two-byte length and that many body bytes, decoding each byte once keyed.
 * After the loop, a connection flagged for reconnect reports the loss or resends chat input, then
 * reconnects if a pending entry is taken.
 */
package unnamed;

public final class PacketReader implements Runnable {

   private Connection connection;

   PacketReader(Connection connection) {
      this.connection = connection;
   }

   public final void run() {
      PacketBuffer packet;
      try {
    	  // Stops when the connection closes or readPacket returns null after end of stream, a
    	  // short body or a read error.
    	  while(connection.isOpen() && (packet = readPacket())!=null) {
    		try{
            // A length byte, then that many key bytes; setting keyed makes every later read
            // decode.
            if(packet.channel == -27) {
               byte keyLength = packet.input().readByte();
               this.connection.key = new byte[keyLength];

               for(int i = 0; i < this.connection.key.length; ++i) {
                  this.connection.key[i] = packet.input().readByte();
               }

               // the key arrives chained; undo the running XOR
               for(int i = 0; i < this.connection.key.length - 1; ++i) {
                  // Must run forward: each byte becomes the XOR of itself and all earlier ones, so
                  // received 1, 2, 4 becomes 1, 3, 7.
                  this.connection.key[i + 1] ^= this.connection.key[i];
               }

               this.connection.keyed = true;
            } else {
               Connection.dispatch(packet);
            }
    		}catch(Exception e) {
    			e.printStackTrace();
    		}
         }
      } catch(Exception e) {
         ;
      }

      if(connection.needsReconnect) {
         if(Connection.chatInput != null) {
            // A packet within the last 500 ms means the chat input is resent instead of reporting
            // the loss.
            if(System.currentTimeMillis() - this.connection.lastPacketTime > 500L) {
               ChatInputState chatInput = Connection.chatInput;
               Game.showConnectionLost();
            } else {
               Connection.chatInput.sendChatInput();
            }
         }

         if(Connection.takePending(this.connection) != null) {
            Connection.reconnect(this.connection);
         }
      }

   }

   private PacketBuffer readPacket() {
      try {
          Connection.readCount += 1;
          byte channel = this.connection.input.readByte();
          if(this.connection.keyed) {
              channel = Connection.decode(this.connection, channel);
          }

          // These four channels skip the length framing and are read whole by readSpecial.
          if(channel == -39 || channel == -101 || channel == -93 || channel == 76) {
              return Connection.readSpecial(this.connection, channel);
          }

          byte high;
          byte low;
         int length;
         if(this.connection.keyed) {
               high = this.connection.input.readByte();
               low = this.connection.input.readByte();
               // Masking with 255 stops sign extension: decoded bytes 0x01 and 0x2C give 256 + 44
               // = 300.
               length = (Connection.decode(this.connection, high) & 255) << 8 | Connection.decode(this.connection, low) & 255;
         } else {
               length = this.connection.input.readUnsignedShort();
         }

         byte[] data = new byte[length];
         int read = 0;
         int offset = 0;

         // read may return fewer bytes than asked, so it repeats until the body is full or the
         // stream returns -1.
         while(read != -1 && offset < length) {
            if((read = this.connection.input.read(data, offset, length - offset)) > 0) {
               offset += read;
               this.connection.bytesRead += offset + 5;
            }
         }

         if(offset < length) {
            return null;
         }

         if(this.connection.keyed) {
            for(int i = 0; i < data.length; ++i) {
               data[i] = Connection.decode(this.connection, data[i]);
            }
         }

             PacketBuffer pb = new PacketBuffer(channel, data);

         return pb;
      } catch(Exception e) {
    	  e.printStackTrace();
         return null;
      }
   }

}
