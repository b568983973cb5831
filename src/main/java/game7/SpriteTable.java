/*
 * Parses a table of sprite entries from bytes into a static array and draws whole sprite images
 * loaded through ItemFactory. Instances only hold an offset and size as shorts.
 */
package game7;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SpriteTable {
   private static int[][] entries;
   public short offsetX;
   public short offsetY;
   public short sizeW;
   public short sizeH;

   static {
      Static.regClass(70);
      cinitclone();
   }

   public static void cinitclone() {
   }

   public SpriteTable(int id, int offsetX, int offsetY, int sizeW, int sizeH) {
      this.offsetX = (short)offsetX;
      this.offsetY = (short)offsetY;
      this.sizeW = (short)sizeW;
      this.sizeH = (short)sizeH;
   }

   public SpriteTable() {
   }

   public static void loadEntries(byte[] data) {
      try {
         DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
         // The count is capped at 600; each entry reads one unsigned byte and four signed shorts,
         // 9 bytes in all.
         short count = stream.readShort();
         if(count > 600) {
            count = 600;
         }

         // The array is stored before the rows are read, so a read failure, which is only printed,
         // leaves the later rows null.
         entries = new int[count][];

         for(int i = 0; i < count; ++i) {
            entries[i] = new int[5];
            entries[i][0] = stream.readUnsignedByte();
            entries[i][1] = stream.readShort();
            entries[i][2] = stream.readShort();
            entries[i][3] = stream.readShort();
            entries[i][4] = stream.readShort();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static void drawFrame(Painter painter, int spriteId, int x, int y, int transform, int anchor) {
      ItemData sprite;
      // The full image is drawn only when loading produced a non-null image.
      if((sprite = ItemFactory.load((short)spriteId, ItemFactory.pool, (short)10000)).image != null) {
         painter.drawRegion(sprite.image, 0, 0, sprite.width, sprite.height, transform, x, y, anchor);
      }

   }

   public static void clears() {
      entries = null;
   }
}
