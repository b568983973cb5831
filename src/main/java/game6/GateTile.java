/*
 * Draws one map tile, optionally with an animated overlay on top, and shows a shared gate image in
 * place of the tile's own frame for two tile ids while GameScreen.gatesOpen is false. The gate
 * image is loaded on first need into a static field that clears() drops.
 */
package game6;

public final class GateTile extends GameObject {

    private static Resources2 gateImage;
    private SpriteFrames animImage;
    /**
     * A negative value turns the overlay off. A value of 0 draws it on every frame, and 1 makes it
     * blink on a 200-tick cycle driven by Game.frameTick.
     */
    public byte animState = -1;
    /**
     * Blink phase for animState 1: 0 while the overlay shows, 1 while it is hidden.
     */
    private byte animFrame = 0;

    static {
        Static.regClass(97);
        cinitclone();
    }

    public GateTile(short id, short classId, int x, int y, int[][] objData, byte animIndex) {
        super(id, classId, x, y, objData, animIndex);
        layer = 0;
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
        lastY = y;
    }

    public void render(PaintContext c) {
        Frame frame = getSprite();
        if (animState >= 0) {
            GateTile tile = this;
            PaintContext draw = c;
            switch (tile.animState) {
                case 0:
                    // The first call only builds the sprite strip, so drawing starts on the next
                    // call.
                    if (tile.animImage == null) {
                        tile.animImage = new SpriteFrames(391, 28, 13);
                    } else {
                        tile.animImage.drawFrame(0, tile.posX + tile.offsetX + 11, tile.posY + tile.offsetY + 14, 0, 3, draw);
                    }
                    break;
                case 1:
                    if (tile.animImage == null) {
                        tile.animImage = new SpriteFrames(391, 28, 13);
                    } else if (tile.animFrame == 0) {
                        tile.animImage.drawFrame(0, tile.posX + tile.offsetX + 11, tile.posY + tile.offsetY + 14, 0, 3, draw);
                        // The overlay shows on every tick until the tick count mod 200 reaches
                        // 140. In phase 1 it shows only on ticks 190 and 195 and switches back at
                        // 199, so if render never sees one of those ticks, the phase does not
                        // change.
                        if (Game.frameTick % 200 == 140) {
                            tile.animFrame = 1;
                        }
                    } else {
                        if (Game.frameTick % 200 == 190 || Game.frameTick % 200 == 195) {
                            tile.animImage.drawFrame(0, tile.posX + tile.offsetX + 11, tile.posY + tile.offsetY + 14, 0, 3, draw);
                        }
                        if (Game.frameTick % 200 == 199) {
                            tile.animFrame = 0;
                        }
                    }
                    break;
            }
        }

        // These two ids skip their normal sprite entirely while gates are closed.
        if (!GameScreen.gatesOpen && (tileId == 259 || tileId == 263)) {
            if (gateImage == null) {
                gateImage = Resources2.loadImage("/bg/gate.png");
            }
            c.drawImage(gateImage, posX + offsetX, posY + offsetY, 0);
            return;
        }

        if (frame.image != null) {
            c.drawImage(frame.image, posX + offsetX, posY + offsetY, 0);
        }
    }

    public Frame getSprite() {
        return Resources.loadFrame(tileId, Resources.defaultTable, (short) 0);
    }

    public static void cinitclone() {}

    public static void clears() {
        gateImage = null;
    }
}
