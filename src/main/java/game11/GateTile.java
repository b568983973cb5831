/*
 * Draws one map tile per call: first an optional marker frame over the tile, then the tile picture
 * itself. The marker is steady when markerMode is 0 and blinks on a 200-frame cycle when it is 1;
 * any other value draws no marker. The picture is either one gate image, shared by every instance
 * and loaded on first use, or the icon found by getTileInfo for this tile id. clears() drops the
 * shared image, so the next draw that needs it loads it again.
 */
package game11;

public final class GateTile extends BaseSprite {
    private static ImageLoader tallImg;
    private SpriteSheet animFrames;

    public byte markerMode = (byte) -1;
    private byte animClock = 0;

    public GateTile(short id, short status, int x, int y, int z[][], byte e) {
        super(id, status, x, y, z, e);
        this.state = 0;
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
        // sortKey is kept equal to the new y, so any ordering by sortKey sees the updated row.
        this.sortKey = y;
    }

    public final void draw(Painter c) {
        IconImage icon = this.getTileInfo();

        if (this.markerMode >= 0) {
            switch (this.markerMode) {
                case 0: {
                    // The sheet is only built on the first marker draw, so the marker first
                    // appears on the following frame.
                    if (this.animFrames == null) {
                        this.animFrames = new SpriteSheet(391, 28, 13);
                    } else {
                        this.animFrames.drawFrame(0, this.posX + this.offsetX + 11,
                                this.posY + this.offsetY + 14, 0, 3, c);
                    }
                    break;
                }
                case 1: {
                    // Visible for most of each 200-frame cycle, then hidden with two short flashes.
                    if (this.animFrames == null) {
                        this.animFrames = new SpriteSheet(391, 28, 13);
                    } else if (this.animClock == 0) {
                        this.animFrames.drawFrame(0, this.posX + this.offsetX + 11,
                                this.posY + this.offsetY + 14, 0, 3, c);

                        // The switch to the hidden phase needs a draw on the exact frame where
                        // frameCount % 200 is 140; if that frame is not drawn, the marker stays
                        // visible for another full cycle.
                        if (GameState.frameCount % 200 == 140) {
                            this.animClock = 1;
                        }
                    } else {
                        if (GameState.frameCount % 200 == 190 || GameState.frameCount % 200 == 195) {
                            this.animFrames.drawFrame(0, this.posX + this.offsetX + 11,
                                    this.posY + this.offsetY + 14, 0, 3, c);
                        }

                        // Trace for one cycle: drawn up to remainder 140, then drawn only at 190
                        // and 195, and visible again from remainder 0 once the clock is reset at
                        // 199.
                        if (GameState.frameCount % 200 == 199) {
                            this.animClock = 0;
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }

        // Until GameScreen.wasLoaded is set, tile ids 259 and 263 use the shared gate image
        // instead of their icon.
        if (!GameScreen.wasLoaded &&
                (this.tileId == 259 || this.tileId == 263)) {

            if (tallImg == null) {
                tallImg = ImageLoader.load("/bg/gate.png");
            }
            c.drawImage(tallImg, this.posX + this.offsetX, this.posY + this.offsetY, 0);
        } else if (icon.image != null) {
            c.drawImage(icon.image, this.posX + this.offsetX, this.posY + this.offsetY, 0);
        }
    }

    public final IconImage getTileInfo() {
        return Flags.getIcon(this.tileId, Flags.iconTable, (short) 0);
    }

    public static void cinitclone() {

    }

    /**
     * The shared image is released here; the next draw of a gate tile reloads it.
     */
    public static void clears() {
        tallImg = null;
    }

    static {
        Static.regClass(97);
        cinitclone();
    }
}
