/*
 * Holds two byte arrays, a point list and header fields (version, flag, label), plus a static
 * FrameCache that is created when the class loads and can be dropped again with clears.
 */
package game11;

public final class DataHolder {

   public byte[] bytes;
   public byte[] buffer;
   public ObjectList pointMap = new ObjectList("DataMap.vecPointMap");
   public short version;
   public byte flag;
   public String label;
   public static FrameCache sharedStore;

   public static void cinitclone() {
      sharedStore = new FrameCache();
   }

   public final void setBuffer(byte[] data) {
      this.buffer = data;
   }

   public final void setBytes(byte[] data) {
      this.bytes = data;
   }

   public static void clears() {
      sharedStore = null;
   }

   static {
      Static.regClass(84);
      cinitclone();
   }

}
