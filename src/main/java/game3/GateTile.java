/*
 * Draws one gate tile on the map. The tile may get a blinking sprite overlay, and gate tiles can
 * be swapped for a single shared picture. drawGate first handles the overlay, which animState
 * selects: -1 means none, 0 means steady and 1 means blinking. It then draws either the shared
 * gate image or the tile's animation frame on top, so that image covers the overlay where the two
 * overlap.
 */
package game3;

public final class GateTile extends MapObject {
    /**
     * Shared by every GateTile and loaded on first use; clears() drops it, so the next draw loads
     * it again.
     */
    private static ImageLoader gateImage;
    private AnimatedSprite animSprite;

    public byte animState = -1;
    private byte animTick = 0;

    static {
        Static.regClass(97);
        cinitclone();
    }

    public GateTile(short gridX, short gridY, int width, int height, int[][] shape, byte kind) {
        super(gridX, gridY, width, height, shape, kind);
        animDelay = 0;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        // Priority follows y, so ordering objects by priority follows their screen row.
        priority = y;
    }

    public final void drawGate(Graphics2 g) {
        Frame frame = getFrame();
        if (animState >= 0) {
            Graphics2 gfx = g;
            GateTile gate = this;
            switch (gate.animState) {
                case 0:
                    // The sprite is created lazily, and the call that creates it draws no overlay.
                    if (gate.animSprite == null) {
                        gate.animSprite = new AnimatedSprite(391, 28, 13);
                        break;
                    } else {
                        gate.animSprite.drawFrame(0, gate.x + gate.offsetX + 11, gate.y + gate.offsetY + 14, 0, 3, gfx);
                        break;
                    }
                case 1:
                    if (gate.animSprite == null) {
                        gate.animSprite = new AnimatedSprite(391, 28, 13);
                        break;
                    } else if (gate.animTick == 0) {
                        gate.animSprite.drawFrame(0, gate.x + gate.offsetX + 11, gate.y + gate.offsetY + 14, 0, 3, gfx);
                        if (Game.frameCounter % 200 == 140) {
                            gate.animTick = 1;
                            break;
                        }
                    } else {
                        if (Game.frameCounter % 200 == 190 || Game.frameCounter % 200 == 195) {
                            gate.animSprite.drawFrame(0, gate.x + gate.offsetX + 11, gate.y + gate.offsetY + 14, 0, 3, gfx);
                        }
                        if (Game.frameCounter % 200 == 199) {
                            gate.animTick = 0;
                            break;
                        }
                    }
                    break;
            }
        }
        // With showGates off, tiles 259 and 263 show the shared gate image and skip the frame
        // image.
        if (!GameWorldScreen.showGates && (this.tileId == 259 || this.tileId == 263)) {
            if (gateImage == null) {
                gateImage = ImageLoader.load("/bg/gate.png");
            }
            g.drawImage(gateImage, x + offsetX, y + offsetY, 0);
            return;
        }
        if (frame.image != null) {
            g.drawImage(frame.image, x + offsetX, y + offsetY, 0);
        }
    }

    public final Frame getFrame() {
        return Animator.createFrame(tileId, Animator.defaultAnim, (short) 0);
    }

    public static void cinitclone() {}

    public static void clears() {
        gateImage = null;
    }
}
