/*
 * Draws a map object on layer 0. An indicator sprite is chosen by state: -1 shows none, 0 shows it
 * steadily, and 1 shows it in a 200-frame blink cycle. The body is a shared gate image for types
 * 259 and 263 outside build mode; otherwise it is the IconLoader frame for the object's type.
 */
package game9;

public final class GateObject extends MapObject {
   /**
    * Loaded on first use and shared by every gate; clears() drops it so it is reloaded later.
    */
   private static ResourceLoader gateImage;
   private Sprite flashSprite;
   public byte state = -1;
   private byte flashPhase = 0;

   public GateObject(short type, short variant, int x, int y, int[][] shape, byte flags) {
      super(type, variant, x, y, shape, flags);
      super.layer = 0;
   }

   public final void setPosition(int x, int y) {
      super.posX = x;
      super.posY = y;
      // sortY follows posY so the gate keeps its draw order after a move.
      super.sortY = y;
   }

   public final void draw(Painter painter) {
      ImageRef frame = this.getFrame();
      if (this.state >= 0) {
         switch(this.state) {
            case 0:
               // The sprite is created on the first draw, and the indicator appears from the
               // following frame.
               if (this.flashSprite == null) {
                  this.flashSprite = new Sprite(391, 28, 13);
               } else {
                  this.flashSprite.draw(0, super.posX + super.offsetX + 11, super.posY + super.offsetY + 14, 0, 3, painter);
               }
               break;
            case 1:
               // blinking: shown steadily, then flashes briefly near the end of each 200-frame cycle
               if (this.flashSprite == null) {
                  this.flashSprite = new Sprite(391, 28, 13);
               } else if (this.flashPhase == 0) {
                  this.flashSprite.draw(0, super.posX + super.offsetX + 11, super.posY + super.offsetY + 14, 0, 3, painter);
                  // Phase 0 draws every frame until frame 140 of the cycle. Phase 1 draws only on
                  // frames 190 and 195, then switches back to phase 0 at frame 199.
                  if (GameState.frameCount % 200 == 140) {
                     this.flashPhase = 1;
                  }
               } else {
                  if (GameState.frameCount % 200 == 190 || GameState.frameCount % 200 == 195) {
                     this.flashSprite.draw(0, super.posX + super.offsetX + 11, super.posY + super.offsetY + 14, 0, 3, painter);
                  }

                  if (GameState.frameCount % 200 == 199) {
                     this.flashPhase = 0;
                  }
               }
         }
      }

      // The fixed gate image replaces the type frame only outside build mode.
      if (!GameScreen.inBuildMode && (super.type == 259 || super.type == 263)) {
         if (gateImage == null) {
            gateImage = ResourceLoader.loadImage("/bg/gate.png");
         }

         painter.drawImage(gateImage, super.posX + super.offsetX, super.posY + super.offsetY, 0);
      } else if (frame.image != null) {
         painter.drawImage(frame.image, super.posX + super.offsetX, super.posY + super.offsetY, 0);
      }

   }

   public final ImageRef getFrame() {
      return IconLoader.frameOf(super.type, IconLoader.defaultFrame, (short)0);
   }

    static
    {
        Static.regClass(97);
        cinitclone();
    }

 public static void cinitclone(){}public static void clears()
 {
 gateImage=null;}}
