/*
 * A map tile that can draw a blinking overlay from a sprite sheet and then draws either a shared
 * gate bitmap or its own icon. draw handles the overlay first, then the base image. The base image
 * is drawn after the overlay, so it covers the overlay wherever they overlap. Mode 0 of animMode
 * draws overlay frame 0 on every call. Mode 1 blinks, with timing taken from GameState.tick modulo
 * 200. The gate bitmap is a static field loaded on first use and dropped by clears().
 */
package game8;

public final class GateTile extends Renderable {

    private static Bitmap gateImage;
    /**
     * -1 turns the overlay off, 0 shows it steadily and 1 blinks it; any other value matches no
     * case and draws nothing.
     */
    public byte animMode = -1;

    private SpriteSheet animFrames;
    /**
     * Used only in mode 1: 0 is the steady phase and 1 is the blink phase.
     */
    private byte animPhase = 0;

    public GateTile(short id, short frame, int col, int row, int[][] data, byte layer) {
        super(id, frame, col, row, data, layer);
        super.flags = 0;
    }

    public final void setPosition(int x, int y) {
        super.x = x;
        super.y = y;
        super.lastY = y;
    }

    public final void draw(GfxContext g) {
        IconRef sprite = this.getSprite();
        if (this.animMode >= 0) {
            GateTile tile = this;
            GfxContext target = g;

            switch (this.animMode) {
                case 0:
                    if (tile.animFrames == null) {
                        // The sheet is created on the first draw, and that call leaves the switch
                        // without drawing the overlay, so the overlay first appears on the next
                        // call.
                        tile.animFrames = new SpriteSheet(391, 28, 13);
                        break;
                    }

                    tile.animFrames.drawFrame(0, tile.x + tile.offsetX + 11, tile.y + tile.offsetY + 14, 0, 3, target);
                    break;
                case 1:
                    if (tile.animFrames == null) {
                        tile.animFrames = new SpriteSheet(391, 28, 13);
                        break;
                    }

                    // Trace: phase 0 draws every call until tick%200 is 140, then switches. Phase
                    // 1 draws only when tick%200 is 190 or 195, and returns to phase 0 at 199. If
                    // no call happens on a tick where tick%200 is 140 or 199, the phase does not
                    // change.
                    if (tile.animPhase == 0) {
                        tile.animFrames.drawFrame(0, tile.x + tile.offsetX + 11, tile.y + tile.offsetY + 14, 0, 3, target);
                        if (GameState.tick % 200 == 140) {
                            tile.animPhase = 1;
                        }
                    } else {
                        if (GameState.tick % 200 == 190 || GameState.tick % 200 == 195) {
                            tile.animFrames.drawFrame(0, tile.x + tile.offsetX + 11, tile.y + tile.offsetY + 14, 0, 3, target);
                        }

                        if (GameState.tick % 200 == 199) {
                            tile.animPhase = 0;
                        }
                    }
            }
        }

        // Tiles 259 and 263 draw a shared, lazily loaded gate image unless GameScreen2.eventFlag is
        // set.
        if (!GameScreen2.eventFlag && (super.tileId == 259 || super.tileId == 263)) {
            if (gateImage == null) {
                gateImage = Bitmap.load("/bg/gate.png");
            }

            g.drawImage(gateImage, this.x + this.offsetX, this.y + this.offsetY, 0);
        } else if (sprite.image != null) {
            g.drawImage(sprite.image, this.x + this.offsetX, this.y + this.offsetY, 0);
        }

    }

    public final IconRef getSprite() {
        // The icon is looked up again on every call, keyed by tileId in the default set.
        return Resources.load(super.tileId, Resources.defaultSet, (short) 0);
    }

    public static void cinitclone() {
    }

    public static void clears() {
        // The next draw of a gate tile then loads the bitmap again.
        gateImage = null;
    }

    static {
        Static.regClass(97);
        cinitclone();
    }
}
