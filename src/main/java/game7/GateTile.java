/*
 * Draws one map tile, either as a shared gate image or as the image of its table appearance, with
 * an optional animated sprite drawn first underneath. The gate image is a static loaded on first
 * use and shared by every tile; clears drops it and the next draw loads it again. animState picks
 * the sprite mode, and draw moves the blink state on as ticks pass.
 */
package game7;

// GateTile — map tile drawn as a gate image or as its table appearance
public final class GateTile extends MapObject {

    // Static gate image
    private static ImageLoader gateImage;

    /**
     * Created lazily by draw the first time an animated state is seen; that call only creates it,
     * so the sprite first shows on the following draw.
     */
    private TileSheet animSprite;

    // Animation state
    public byte animState = -1; // -1=static
    private byte animFrameFlag = 0;

    static {
        Static.regClass(97);
        cinitclone();
    }

    public GateTile(short kind, short decoType, int x, int y,
                   int[][] rects, byte flags) {
        super(kind, decoType, x, y, rects, flags);
        this.layer = 0;
    }

    // Position setter
    public final void setPosition(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
        // depth follows posY, so moving the tile also changes its draw-order value.
        this.depth = posY;
    }

    public final void draw(Painter g) {
        ItemInfo appearance = getAppearance();

        if (animState >= 0) {
            switch (animState) {
            case 0:
                if (this.animSprite == null) {
                    this.animSprite = new TileSheet(391, 28, 13);
                    break;
                }
                this.animSprite.drawFrame(0, this.posX + this.offsetX + 11, this.posY + this.offsetY + 14, 0, 3, g);
                break;
            case 1:
                if (this.animSprite == null) {
                    this.animSprite = new TileSheet(391, 28, 13);
                    break;
                }
                // Steady frame, then a short blink in each 200-tick cycle
                if (this.animFrameFlag == 0) {
                    this.animSprite.drawFrame(0, this.posX + this.offsetX + 11, this.posY + this.offsetY + 14, 0, 3, g);
                    if (GameCanvas.tick % 200 == 140) {
                        this.animFrameFlag = 1;
                    }
                    break;
                }
                if (GameCanvas.tick % 200 == 190 || GameCanvas.tick % 200 == 195) {
                    this.animSprite.drawFrame(0, this.posX + this.offsetX + 11, this.posY + this.offsetY + 14, 0, 3, g);
                }
                if (GameCanvas.tick % 200 == 199) {
                    this.animFrameFlag = 0;
                }
                break;
            default:
                break;
            }
        }

        // Kinds 259 and 263 use the static gate image
        if (!GameScreen2.wasPaused && (this.kind == 259 || this.kind == 263)) {
            if (gateImage == null) {
                gateImage = ImageLoader.load("/bg/gate.png");
            }
            g.drawImage(gateImage, posX + offsetX, posY + offsetY, 0);
            return;
        }

        if (appearance.image != null) {
            g.drawImage(appearance.image, posX + offsetX, posY + offsetY, 0);
        }
    }

    public final ItemInfo getAppearance() {
        return ImageCache.get(kind, ImageCache.defaultKey, (short) 0);
    }

    public static void cinitclone() {
    }

    public static void clears() {
        gateImage = null;
    }
}
