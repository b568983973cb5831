/*
 * Draws a map tile that can carry an overlay strip and can swap its own graphic for one shared
 * gate image. draw handles the overlay chosen by frameMode first and then the tile image. The
 * overlay strip is created on the first draw and is only shown from the next call on. The gate
 * image is loaded once for all instances and is set back to null by clearStatics.
 */
package game4;

public final class GateTile extends Animation
{

	 public final void setPosition(int i, int j)
	{
		posX = i;
		posY = j;
		baseY = j;
	}

	 public final void draw(final ScreenGraphics c)
	{
		final AnimFrames orientedGrap = getGraphic();
		// A frameMode below zero (the default, -1) draws no overlay. A value of 0 draws it on
		// every frame, and 1 makes it blink.
		if (frameMode >= 0) {
			if (frameMode == 0) {
				if (effectSprite == null) {
					effectSprite = new TileStrip(391, 28, 13);
				} else {
					effectSprite.draw(0, posX + offsetX + 11, posY + offsetY + 14, 0, 3, c);
				}
			}
			else if (frameMode == 1) {
				if (effectSprite == null) {
					effectSprite = new TileStrip(391, 28, 13);
				} else {
					// In phase 0 the strip is drawn on every frame until tick % 200 reaches 140,
					// for example tick 340. Phase 1 then shows it only at 190 and 195, and at 199
					// the phase goes back to 0.
					if (blinkPhase == 0) {
						effectSprite.draw(0, posX + offsetX + 11, posY + offsetY + 14, 0, 3, c);
						if (GameState.tick % 200 == 140) {
							blinkPhase = 1;
						}
					}
					else if (GameState.tick % 200 == 190 || GameState.tick % 200 == 195) {
						effectSprite.draw(0, posX + offsetX + 11, posY + offsetY + 14, 0, 3, c);
					}
					if (GameState.tick % 200 == 199) {
						blinkPhase = 0;
					}
				}
			}
		}
		// Types 259 and 263 use the shared gate image unless the screen is dimmed. Every other
		// type, and any type while dimmed, uses its cached graphic, which is skipped when it has
		// no image.
		if (GameScreen.dimmed || (this.typeId != 259 && this.typeId != 263)) {
			if (orientedGrap.image != null) {
				c.drawImage(orientedGrap.image, posX + offsetX, posY + offsetY, 0);
			}
		}
		else {
		    if (gateImage == null) {
		    	gateImage = ImageLoader.load("/bg/gate.png");
	        }
	        c.drawImage(gateImage, this.posX + this.offsetX, this.posY + this.offsetY, 0);
	    }
    }
	
     public final AnimFrames getGraphic()
	{
		return ImageCache.get(typeId, ImageCache.currentSet, (short) 0);
	}

	 public GateTile(short word0, short word1, int i, int j, 
			int ai[][], byte byte0)
	{
		super(word0, word1, i, j, ai, byte0);
		this.frame = 0;
	}
	
 ////////////////////////////////////////////

   public static void initStatics()
   {
   }
   
   static
   {
          Static.regClass(97);
          initStatics();
   }
   
   public static void clearStatics()
   {
          gateImage = null;
   }

 ////////////////////////////////////////////

 public byte frameMode = -1;
 private byte blinkPhase = 0;
 private TileStrip effectSprite;
 
 private static ImageLoader gateImage;
	
}
