/*
 * A map object that first draws an optional marker sprite chosen by gateState. It then draws
 * either a fixed gate image for object types 259 and 263 or its own tile sprite. The marker and
 * gate image load lazily, and the marker first appears on the second draw, since the first call
 * only creates it.
 */
package game5;

public final class GateObject extends GameObject
{
    private static Image gateImage;
    private TiledImage animSprite;
    public byte gateState = -1;
    private byte blinkPhase = 0;

    public GateObject(short posX, short posY, int i, int j, int grid[][], byte mode)
    {
        super(posX, posY, i, j, grid, mode);
        state = 0;
    }

    public final void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
        // Depth sorting follows the y position, so the key is kept in step whenever the object
        // moves.
        sortKey = posY;
    }

    public final void draw(Painter painter)
    {
        ImageData imagedata = getTileSprite();
        // A gateState of -1, the starting value, or any value other than 0 and 1 draws no marker.
        if (gateState >= 0)
            switch (gateState)
            {
            default:
                break;
            case 1:
                if (animSprite == null)
                    animSprite = new TiledImage(391, 28,13);
                else{
                    // steady until tick 140 of each 200-tick cycle, then flashes at 190 and 195
	                if (blinkPhase == 0)
	                {
	                    animSprite.drawFrame(0, posX + offsetX + 11, posY + offsetY + 14, 0, 3, painter);
	                    if (Game.frameTick % 200 == 140) {
	                        blinkPhase = 1;
	                    }
	                } else{
	                    if (Game.frameTick % 200 == 190 || Game.frameTick % 200 == 195) {
	                    	animSprite.drawFrame(0, posX + offsetX + 11, posY + offsetY + 14, 0, 3, painter);
	                    }
	                    if (Game.frameTick % 200 == 199) {
	                        blinkPhase = 0;
	                    }
	                }
                }
                break;

            case 0:
                if (animSprite == null)
                    animSprite = new TiledImage(391, 28,13);
                else
                	animSprite.drawFrame(0, posX + offsetX + 11, posY + offsetY + 14, 0, 3, painter);
                break;
            }
        // The gate image takes the place of the tile sprite rather than layering on it, hence the
        // early return.
        if (!GameScreen.pendingCancel && (objectType == 259||objectType == 263))
        {
            // One image is shared by all gates; clearStatics frees it and it is loaded again when
            // next needed.
            if (gateImage == null)
                gateImage = Image.load("/bg/gate.png");
            painter.drawImage(gateImage, posX + offsetX, posY + offsetY, 0);
            
            return;
        }
        if (imagedata.image != null)
            painter.drawImage(imagedata.image, posX + offsetX, posY + offsetY, 0);
    }

    public final ImageData getTileSprite()
    {
        return ImageLoader.loadTile(super.objectType, ImageLoader.tileSet, (short)0);
    }

    public static void initStatics()
    {
    }

    public static void clearStatics()
    {
        gateImage = null;
    }

    static 
    {
        Static.regClass(97);
        initStatics();
    }
}
