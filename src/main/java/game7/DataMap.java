/*
 * Holds one map record's raw and extra bytes, weight, flags, label and point list, plus a
 * class-wide Cache that the static initializer creates and clears() sets to null.
 */
package game7;

public final class DataMap {

   public static Cache sharedCodec;
   public ObjectList pointMap;
   public byte[] rawBytes;
   public byte[] extraBytes;
   public short weight;
   public byte flags;
   public String label;

   static {
      Static.regClass(84);
      cinitclone();
   }

   public DataMap() {
      this.pointMap = new ObjectList("DataMap.vecPointMap");
   }

   /**
    * Can be called again after clears() to install a fresh Cache; every DataMap shares this one
    * static instance.
    */
   public static void cinitclone() {
      sharedCodec = new Cache();
   }

   public final void setExtraBytes(byte[] bytes) {
      this.extraBytes = bytes;
   }

   public final void setRawBytes(byte[] bytes) {
      this.rawBytes = bytes;
   }

   public static void clears() {
      sharedCodec = null;
   }
}
