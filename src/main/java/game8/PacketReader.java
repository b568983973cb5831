/*
 * Runs as the receive thread for one connection session. It reads packets from the session's
 * stream. A key packet becomes the connection's XOR-chained key and switches on decoding; every
 * other packet goes to Manager.dispatch. readPacket decodes bytes with Manager.decode once the
 * connection is encrypted, and reads a two-byte length and body for most types. The loop ends when
 * the connection drops, a read fails or comes up short, or the captured socket is no longer
 * current; the loss is then handled only for that same socket.
 */
package game8;

import java.io.DataInputStream;

 final class PacketReader implements Runnable {
   private Manager connection;
   /** This session's stream: a new login's session gets a stream of its own, which this thread must not read. */
   private DataInputStream input;

   PacketReader(Manager connection) {
      this.connection = connection;
   }

   public final void run() {
      Packet packet;
      // A new login may open the next session before this thread ends; only its own session's loss is reported.
      SocketClient socket = Manager.getSocket(this.connection);
      this.input = this.connection.input;
      try {
         // The connection is checked again after the blocking read, along with the socket
         // identity, so a packet that arrives after a disconnect or a session change is not
         // handled.
         while(this.connection.isConnected() && (packet = this.readPacket()) != null && this.connection.isConnected() && Manager.getSocket(this.connection) == socket) {
            try {
               if(packet.type == Msg.KEY) {
                  // key packet: each key byte is chained by XOR with the one before it
                  byte keyLength = packet.getInputStream().readByte();
                  this.connection.key = new byte[keyLength];

                  for(int i = 0; i < keyLength; ++i) {
                     this.connection.key[i] = packet.getInputStream().readByte();
                  }

                  for(int i = 0; i < this.connection.key.length - 1; ++i) {
                     // Each step uses the already chained byte before it: read bytes 3, 5, 6
                     // become 3, 3^5 = 6, 6^6 = 0.
                     this.connection.key[i + 1] ^= this.connection.key[i];
                  }

                  // This is set only after the whole key is built, so decoding starts with the
                  // next packet.
                  this.connection.encrypted = true;
               } else {
                  Manager.dispatch(packet);
               }
            } catch (Exception e) {
               // A failing packet is logged and skipped, and the loop goes on.
               e.printStackTrace();
            }
         }
      } catch (Exception e) {
      }

      if(this.connection.active && Manager.getSocket(this.connection) == socket) {
         if(Manager.loadingDialog != null) {
            // Within 500 ms of startTime the loading dialog is shown instead of the
            // lost-connection path.
            if(System.currentTimeMillis() - this.connection.startTime > 500L) {
               GameState.onConnectionLost();
            } else {
               Manager.loadingDialog.showDialog();
            }
         }

         if(Manager.getStaleSocket(this.connection) != null) {
            Manager.closeStaleSession(this.connection);
         }
      }

   }

   private Packet readPacket() {
      try {
         ++Manager.readCount;
         byte type = this.input.readByte();
         if(this.connection.encrypted) {
            type = Manager.decode(this.connection, type);
         }

         // these packet types have no length header
         if(type != Msg.S_REMOVE_ENTITY && type != Msg.S_SET_UNIT_FACING && type != Msg.S_HANDLE_REMOVE_TARGET && type != Msg.S_HANDLE_DEATH) {
            int length;
            if(this.connection.encrypted) {
               byte high = this.input.readByte();
               byte low = this.input.readByte();
               // A decoded high byte of 1 and low byte of 44 give 1 << 8 | 44 = 300. The & 255
               // stops a negative byte from sign-extending into the length.
               length = (Manager.decode(this.connection, high) & 255) << 8 | Manager.decode(this.connection, low) & 255;
            } else {
               length = this.input.readUnsignedShort();
            }

            byte[] data = new byte[length];
            int read = 0;
            int offset = 0;

            // read returns -1 at end of stream, which ends the loop with offset below length; a
            // zero return just retries.
            while(read != -1 && offset < length) {
               if((read = this.input.read(data, offset, length - offset)) > 0) {
                  offset += read;
                  this.connection.bytesReceived += offset + 5;
               }
            }

            // A short body yields null, which ends the loop in run.
            if(offset < length) {
               return null;
            }

            if(this.connection.encrypted) {
               for(int i = 0; i < data.length; ++i) {
                  data[i] = Manager.decode(this.connection, data[i]);
               }
            }

            return new Packet(type, data);
         } else {
            return Manager.readFixedPacket(this.connection, type, this.input);
         }
      } catch (Exception e) {
         e.printStackTrace();
         // Any read error also yields null and stops receiving.
         return null;
      }
   }
}
