/*
 * Holds one outgoing PacketBuffer: setBufferType replaces it with a new typed buffer, and release
 * passes the current buffer to the shared ConnectionManager.
 */
package game7;

public class BufferedScreen {

   private ConnectionManager manager = ConnectionManager.getInstance();
   protected PacketBuffer buffer;

   public final void release() {
      manager.send(this.buffer);
   }

   public final void setBufferType(byte type) {
      this.buffer = new PacketBuffer(type);
   }
}
