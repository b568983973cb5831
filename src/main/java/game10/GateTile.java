/*
 * Draws one map tile that can act as a gate. It first draws an optional flashing overlay chosen by
 * animState. It then draws either the shared closed-gate picture, for tile ids 259 and 263 while
 * GameScreen.gatesOpen is false, or the tile's own image looked up from Display.tileSet.
 */
package game10;

public final class GateTile extends GameObject
{
    public byte animState;
    private SpriteSheet flashImage;
    private static Image gateImage;
    private byte flashPhase;
    
    public GateTile(final short tile, final short variant, final int x, final int y, final int[][] map, final byte layer) {
        super(tile, variant, x, y, map, layer);
        // -1 means no overlay, 0 draws it steadily and 1 blinks it.
        this.animState = -1;
        this.flashPhase = 0;
        super.kind = 0;
    }
    
    public final void setPosition(final int posX, final int posY) {
        super.posX = posX;
        super.posY = posY;
        // Keeps sortY equal to posY, so ordering by sortY follows the vertical position.
        super.sortY = posY;
    }
    
    public final void draw(final Painter c) {
        final LoadResult tileInfo = this.getTileInfo();
        if (this.animState >= 0) {
            switch (this.animState) {
                case 0: {
                    if (this.flashImage == null) {
                        // The sheet is created on the first frame that needs it, and that frame
                        // draws no overlay.
                        this.flashImage = new SpriteSheet(391, 28, 13);
                        break;
                    }
                    this.flashImage.drawFrame(0, super.posX + super.offsetX + 11, super.posY + super.offsetY + 14, 0, 3, c);
                    break;
                }
                case 1: {
                    if (this.flashImage == null) {
                        this.flashImage = new SpriteSheet(391, 28, 13);
                        break;
                    }
                    // steady for part of the 200-frame cycle, then two short blinks
                    if (this.flashPhase == 0) {
                        this.flashImage.drawFrame(0, super.posX + super.offsetX + 11, super.posY + super.offsetY + 14, 0, 3, c);
                        // With frameCount modulo 200, phase 0 draws on every frame until 140.
                        // Phase 1 then draws only on 190 and 195 and returns to phase 0 at 199.
                        if (GameState2.frameCount % 200 == 140) {
                            this.flashPhase = 1;
                        }
                        break;
                    }
                    if (GameState2.frameCount % 200 == 190 || GameState2.frameCount % 200 == 195) {
                        this.flashImage.drawFrame(0, super.posX + super.offsetX + 11, super.posY + super.offsetY + 14, 0, 3, c);
                    }
                    if (GameState2.frameCount % 200 == 199) {
                        this.flashPhase = 0;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // The closed gate replaces the tile image entirely; the early return skips the normal tile
        // draw.
        if (!GameScreen.gatesOpen && (super.tileId == 259 || super.tileId == 263)) {
            // Loaded once and shared by all gate tiles until clears drops it.
            if (GateTile.gateImage == null) {
                GateTile.gateImage = Image.load("/bg/gate.png");
            }
            c.drawImage(GateTile.gateImage, super.posX + super.offsetX, super.posY + super.offsetY, 0);
            return;
        }
        if (tileInfo.image != null) {
            c.drawImage(tileInfo.image, super.posX + super.offsetX, super.posY + super.offsetY, 0);
        }
    }
    
    public final LoadResult getTileInfo() {
        return Display.lookup(super.tileId, Display.tileSet, (short)0);
    }
    
    public static void clears() {
        GateTile.gateImage = null;
    }

    public static void cinitclone() {
    }
    
    static {
        Static.regClass(97);
        cinitclone();
    }
}
