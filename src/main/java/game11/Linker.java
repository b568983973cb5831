/*
 * setLink must run before attach, which sends the stream it holds through the shared Connection.
 */
package game11;

public class Linker {
   private Connection registry = Connection.getInstance();
   protected ByteStream link;

   public final void attach() {
      this.registry.send(this.link);
   }

   public final void setLink(byte type) {
      this.link = new ByteStream(type);
   }
}
