/*
 * Draws one map tile object with an optional glow behind it, either steady or blinking on a
 * 200-frame cycle of GameState.frameCount. Tiles 259 and 263 use a shared gate bitmap in place of
 * their table image unless GameScreen.skipGateImage is set.
 */
package game.ui;

public final class GateTile extends MapObject
{
	private static Bitmap gateImage;			//Standard gate image.
	private SkillGrid effectSprite;		//Glow effect.
	public byte effectType = -1;		//Effect to draw, none when negative.
	private byte blinkPhase = 0;		//Blink state for effect type 1.
	
	public GateTile(short ID, short mi, int left, int top, int[][] data, byte b)
	{
		super(ID, mi, left, top, data, b);
		this.direction = 0;
	}
	
	public final void setPosition(int value, int y)
	{
		posX = value;
		posY = y;
		sortY = y;
	}
	
	public final void render(ScreenCanvas g)
	{
		ImageHolder frame = getFrame();
		
		//Draw the glow or blinking effect.
		if (effectType >= 0)
		{
			// On the first frame with an effect, the sprite is only created; drawing starts on the
			// next frame.
			switch (effectType)
			{
				case 0:
					//Steady glow.
					if (effectSprite == null)
						effectSprite = new SkillGrid(391, 28, 13);
					else
						effectSprite.drawCell(0, posX + offsetX + 11, 
								posY + offsetY + 14, 0, 3, g);
				
					break;
		
				case 1:
					//Blinking glow.
					if (effectSprite == null)
						effectSprite = new SkillGrid(391, 28, 13);
					else
					{
						// Phase 0 draws every frame until cycle frame 140 and then switches to
						// phase 1. Phase 1 draws only on frames 190 and 195 and goes back to phase
						// 0 at 199. Each switch needs render to run on that exact count, or the
						// current phase lasts another cycle.
						if (blinkPhase == 0)
						{
							effectSprite.drawCell(0, posX + offsetX + 11, 
									posY + offsetY + 14, 0, 3, g);
						
							//Start blinking.
							if (GameState.frameCount % 200 == 140)
								blinkPhase = 1;
						}
						else
						{
							if (GameState.frameCount % 200 == 190 || GameState.frameCount % 200 == 195)
								effectSprite.drawCell(0, posX + offsetX + 11, 
										posY + offsetY + 14, 0, 3, g);
						
							if (GameState.frameCount % 200 == 199)
								blinkPhase = 0;
						}
					}
					
					break;
					
				default:
					break;
			}
		}
		
		// The glow was drawn first, so the tile image covers it.
		if (GameScreen.skipGateImage)
		{
			if (frame.bmpData != null)
				g.drawImage(frame.bmpData, posX + offsetX, posY + offsetY, 0);
		}
		else
		{
			//Hardcoded gate image for tiles 259 and 263.
			if (tileId == 259 || tileId == 263)
			{
				// Loaded once and shared by every gate tile; clearStatics drops it.
				if (gateImage == null)
					gateImage = Bitmap.load("/bg/gate.png");
				
				g.drawImage(gateImage, posX + offsetX, posY + offsetY, 0);
			}
			else if (frame.bmpData != null)
				g.drawImage(frame.bmpData, posX + offsetX, posY + offsetY, 0);
		}	
	}
	
	public final ImageHolder getFrame()
	{
		return TileTable.getImage(tileId, TileTable.cache, (short) 0);
	}
	
	public static void initStatics() {
	}

	public static void clearStatics() {
		gateImage = null;
	}

	static {
		Static.regClass(97);
		GateTile.initStatics();
	}
}
