/*
 * Reads a shared table of five-number rows from a byte array and draws icons fetched through
 * IconLoader; an instance only holds a frame id, two offsets and flags as shorts.
 */
package game9;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class TableLoader {
   private static int[][] table;
   public short frameId;
   public short offsetX;
   public short offsetY;
   public short flags;

   static {
      Static.regClass(70);
      cinitclone();
   }

   public static void cinitclone() {
   }

   public TableLoader(int unused, int frameId, int offsetX, int offsetY, int flags) {
      this.frameId = (short)frameId;
      this.offsetX = (short)offsetX;
      this.offsetY = (short)offsetY;
      this.flags = (short)flags;
   }

   public TableLoader() {
   }

   public static void loadTable(byte[] data) {
      try {
         DataInputStream stream;
         // Format: a big-endian short count, capped at 600, then for each row one unsigned byte
         // and four signed shorts, 9 bytes in all.
         short count = (stream = new DataInputStream(new ByteArrayInputStream(data))).readShort();
         if(count > 600) {
            count = 600;
         }

         table = new int[count][];

         for(int i = 0; i < count; ++i) {
            table[i] = new int[5];
            table[i][0] = stream.readUnsignedByte();
            table[i][1] = stream.readShort();
            table[i][2] = stream.readShort();
            table[i][3] = stream.readShort();
            table[i][4] = stream.readShort();
         }

      } catch (Exception e) {
         // On a short array the exception is printed and the remaining rows stay null.
         e.printStackTrace();
      }
   }

   public static void drawSprite(Painter painter, int iconId, int x, int y, int transform, int anchor) {
      ImageRef ref;
      // Draws the whole icon, and only when IconLoader returns it with an image.
      if((ref = IconLoader.load((short)iconId, IconLoader.cache, (short)10000)).image != null) {
         painter.drawRegion(ref.image, 0, 0, ref.width, ref.height, transform, x, y, anchor);
      }

   }

   public static void clears() {
      table = null;
   }
}
