/*
 * Runs a receive loop on one Connection: it reads length-prefixed packets from the connection's
 * input stream, handles the key packet itself and hands every other packet to Connection.dispatch.
 * Once the key packet arrives, the connection's encrypted flag is set, and readPacket then passes
 * each later type, length and body byte through Connection.decodeByte. When reading stops because
 * of a disconnect, a short read or an exception, a closed connection either returns to login or
 * shows the pending text dialog again, then handles the closed state.
 */
package game.ui;

public final class PacketReader implements Runnable {
   private Connection connection;

   PacketReader(Connection connection) {
      this.connection = connection;
   }

   public final void run() {
      PacketBuffer packet;
      try {
         // readPacket returns null on a short read or on any read failure, and that ends this
         // loop.
         while(this.connection.isConnected() && (packet = this.readPacket()) != null) {
            try {
               if(packet.type == -27) {
                  // Key packet: read the XOR key, then chain each byte with the previous one.
                  byte keyLength = packet.getDataInput().readByte();
                  this.connection.xorKey = new byte[keyLength];

                  for(int i = 0; i < keyLength; ++i) {
                     this.connection.xorKey[i] = packet.getDataInput().readByte();
                  }

                  // Each key byte becomes the XOR of itself and the already chained byte before
                  // it, so received bytes a, b, c give the key a, a^b, a^b^c.
                  for(int i = 0; i < this.connection.xorKey.length - 1; ++i) {
                     this.connection.xorKey[i + 1] = (byte)(this.connection.xorKey[i + 1] ^ this.connection.xorKey[i]);
                  }

                  this.connection.encrypted = true;
                  continue;
               }

               Connection.dispatch(packet);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      } catch (Exception e) {
         // Stream errors end the loop without output and fall through to the close handling below.
         ;
      }

      if(this.connection.closed) {
         if(Connection.pendingDialog != null) {
            // If more than 500 ms have passed since the connection's lastTime, the pending dialog
            // is dropped and the game returns to login; otherwise the dialog is shown again.
            if(System.currentTimeMillis() - this.connection.lastTime > 500L) {
               TextInputDialog dialog = Connection.pendingDialog;
               GameState.returnToLogin();
            } else {
               Connection.pendingDialog.showTextInput();
            }
         }

         if(Connection.pollPending(this.connection) != null) {
            Connection.handleClosed(this.connection);
         }
      }

   }

   private PacketBuffer readPacket() {
      try {
         Connection.packetCount++;
         byte type;
         if(!this.connection.encrypted) {
            type = this.connection.input.readByte();
         } else {
            byte raw = this.connection.input.readByte();
            type = Connection.decodeByte(this.connection, raw);
         }

         // These four types have their own wire layout, so Connection.readSpecial reads them
         // instead of the length-prefixed body below.
         if(type == -39 || type == -101 || type == -93 || type == 76) {
            return Connection.readSpecial(this.connection, type);
         }

         int length;
         if(!this.connection.encrypted) {
            length = this.connection.input.readUnsignedShort();
         } else {
            byte high = this.connection.input.readByte();
            byte low = this.connection.input.readByte();
            // The 16-bit big-endian length is rebuilt from two decoded bytes, and masking with 255
            // keeps each byte unsigned, so a high byte 1 and a low byte 255 give 511, the same as
            // readUnsignedShort.
            length = (Connection.decodeByte(this.connection, high) & 255) << 8 | Connection.decodeByte(this.connection, low) & 255;
         }

         byte[] data = new byte[length];
         int count = 0;
         int offset = 0;

         // read can return fewer bytes than asked for, so the loop repeats until the body is full
         // or the stream reports its end with -1.
         while(count != -1 && offset < length) {
            if((count = this.connection.input.read(data, offset, length - offset)) > 0) {
               offset += count;
               this.connection.bytesRead += offset + 5;
            }
         }

         // If the stream ends before the full body arrives, no packet is returned, and that stops
         // the run loop.
         if(offset < length) {
            return null;
         }

         if(this.connection.encrypted) {
            for(int i = 0; i < data.length; ++i) {
               data[i] = Connection.decodeByte(this.connection, data[i]);
            }
         }

         return new PacketBuffer(type, data);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }
}
