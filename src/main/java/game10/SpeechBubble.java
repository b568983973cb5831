/*
 * Draws a timed bubble centered above a point in one of three modes: wrapped text (mode 0), an
 * animated icon (mode 1) or an item sprite with a stack count (mode 2). Each setter picks the
 * mode, size and lifetime. paintBubble slides the bubble up 2 px per call from an 8 px offset and
 * draws a two-color box with corner pieces and a tail taken from the static spriteSheet. isExpired
 * counts lifeTicks down on each call.
 */
package game10;

public final class SpeechBubble extends Assets {
   private int centerX;
   private int centerY;
   private int slideOffset;
   private int textHeight;
   public int textWidth;
   private int lifeTicks;
   private int pad;
   private short iconId;
   private String[] lines;
   public static Image[] spriteSheet;
   private boolean persistent;
   private byte mode;
   private Item sprite;
   private int[] colors;

   public SpeechBubble() {
      this.pad = 0;
      this.persistent = true;
      this.mode = 0;
      // Index 0 fills the outer border and index 1 the inner fill, in the order paintBubble draws
      // them.
      this.colors = new int[]{-13427660, -16788};
      this.centerX = GameCanvas.halfWidth;
      this.centerY = GameCanvas.halfHeight;
   }

   /**
    * The width is clamped to 20 to 100 px before wrapping, so a 150 px text wraps at 100. A bubble
    * with two lines or fewer lives 100 ticks, longer ones 160, and a non-persistent bubble never
    * expires.
    */
   public final void setText(String text, boolean persistent) {
      this.persistent = persistent;
      this.mode = 0;
      text = text.trim();
      this.textWidth = Fonts.bodyText.measure(text);
      if (this.textWidth > 100) {
         this.textWidth = 100;
      } else if (this.textWidth < 20) {
         this.textWidth = 20;
      }

      // Starting at 8 and falling by 2 per paint, the slide ends after 4 paints.
      this.slideOffset = 8;
      this.lines = Fonts.bodyText.wrap(text, this.textWidth);
      this.textHeight = this.lines.length * GameState2.lineHeight;
      if (this.lines.length <= 2) {
         this.lifeTicks = 100;
      } else {
         this.lifeTicks = 160;
      }

   }

   public final void setIcon(short iconId) {
      this.persistent = true;
      this.mode = 1;
      this.textWidth = 22;
      this.textHeight = 22;
      this.slideOffset = 8;
      this.iconId = iconId;
      this.lifeTicks = 200;
   }

   public final void setSprite(short itemId, byte type, short count) {
      this.persistent = true;
      this.mode = 2;
      this.textWidth = 22;
      this.textHeight = 22;
      this.slideOffset = 8;
      this.sprite = new Item(type, itemId, itemId);
      this.sprite.stackCount = count;
      this.lifeTicks = 100;
   }

   public final void paintBubble(Painter painter) {
      if (this.slideOffset > 0) {
         this.slideOffset -= 2;
      }

      try {
         // The bubble sits above centerY; its bottom edge is at centerY + slideOffset.
         int top = this.centerY - this.textHeight + this.slideOffset;
         int left = this.centerX - this.textWidth / 2;
         painter.setColor(this.colors[0]);
         // Two overlapping rectangles per color leave the corners notched; 3x3 pieces from
         // spriteSheet[0], cut at y 0, 3, 9 and 6, fill the top-left, top-right, bottom-left and
         // bottom-right corners.
         painter.fillRect(left - 3, top, this.textWidth + 6, this.textHeight);
         painter.fillRect(left, top - 3, this.textWidth, this.textHeight + 6);
         painter.setColor(this.colors[1]);
         painter.fillRect(left, top - 2, this.textWidth, this.textHeight + 4);
         painter.fillRect(left - 2, top, this.textWidth + 4, this.textHeight);
         painter.drawRegion(spriteSheet[0], 0, 0, 3, 3, 0, left - 3, top - 3, 0);
         painter.drawRegion(spriteSheet[0], 0, 3, 3, 3, 0, left + this.textWidth, top - 3, 0);
         painter.drawRegion(spriteSheet[0], 0, 9, 3, 3, 0, left - 3, top + this.textHeight, 0);
         painter.drawRegion(spriteSheet[0], 0, 6, 3, 3, 0, left + this.textWidth, top + this.textHeight, 0);
         painter.drawImage(spriteSheet[1], left + this.textWidth / 2 - 3, top + this.textHeight + 2, 0);
         LoadResult icon;
         int frame;
         if (this.mode != 0) {
            if (this.mode == 1) {
               // The sprite data is filled in only on first use, while frameCount is still -1; the
               // frame count is height divided by 24.
               if ((icon = Display.loadIcon(this.iconId, Display.defaultScale, (short)9000)).image != null && icon.frameCount == -1) {
                  frame = 24;
                  LoadResult loaded;
                  if ((loaded = icon).image != null) {
                     // frames are 24 pixels tall, stacked vertically
                     loaded.imageWidth = (short)Image.width(loaded.image.handle);
                     loaded.frameSize = (short)Image.height(loaded.image.handle);
                     loaded.frameCount = (short)(loaded.frameSize / 24);
                  }
               }

               // frameCount + 1 is the modulus; a frameCount still at -1 would make it 0, so it
               // becomes 1 to avoid dividing by zero. With 3 frames the modulus is 4, and step 3
               // is clamped to frame 2, so the last frame shows for 16 of every 32 ticks.
               if ((frame = icon.frameCount + 1) == 0) {
                  frame = 1;
               }

               frame = GameState2.tickCount / 8 % frame;
               if (frame >= icon.frameCount) {
                  frame = icon.frameCount - 1;
               }

               painter.drawRegion(icon.image, 0, frame * 24, 24, 24, 0, left + this.textWidth / 2, top + this.textHeight / 2, 3);
            } else if (this.mode == 2 && this.sprite != null) {
               this.sprite.drawDefault(painter, left + this.textWidth / 2, top + this.textHeight / 2, 22, 0, (byte)0);
            }
         } else if (this.lines != null) {
            // frame is reused here as the line index.
            for(frame = 0; frame < this.lines.length; ++frame) {
               Fonts.bodyText.draw(painter, this.lines[frame], left + this.textWidth / 2, top + 1 + frame * GameState2.lineHeight, 2);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void setPosition(int x, int y) {
      this.centerX = x;
      this.centerY = y;
   }

   /**
    * Called once per check; for a non-persistent bubble the count goes negative but the bubble
    * never expires.
    */
   public final boolean isExpired() {
      --this.lifeTicks;
      if (this.lifeTicks <= 0 && this.persistent) {
         return true;
      } else {
         return false;
      }
   }

   public static void clears() {
      spriteSheet = null;
   }

   static {
      Static.regClass(15);
      cinitclone();
   }

   public static void cinitclone() {
      // paintBubble reads index 0 for the corner pieces and index 1 for the tail.
      spriteSheet = new Image[2];
   }
}
