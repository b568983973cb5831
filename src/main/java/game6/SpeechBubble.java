/*
 * Draws a bubble with a pointer below it, centred horizontally on the point given to setPosition,
 * with its bottom edge resting on that point. The bubble holds wrapped text, an animated item
 * frame strip or an item sprite. setText, setItem and setSprite choose the mode, size and
 * lifetime; render draws the chosen content while sliding in, and isExpired counts the lifetime
 * down on each call.
 */
package game6;

/**
 * Speech bubble drawn at a given position.
 *
 * It can show plain text, an animated item frame or an item sprite,
 * and expires after a set lifetime.
 */
public final class SpeechBubble extends BaseScreen {

    /**
     * Index 0 holds the four 3x3 corner pieces stacked vertically; index 1 is the pointer drawn
     * under the bubble.
     */
    public static Resources2 frameImages[];

    private int counter = 0;

    private int xx = GameCanvas.halfWidth, yy = GameCanvas.halfHeight;
    private int offsetY;
    public int width;
    private int height;
    private String[] lines;
    private boolean dismissable = true;
    private byte mode = 0;  // 0 text, 1 animated item frame, 2 sprite
    private short itemId;
    private int lifetime;
    private Item itemSprite;
    private int colors[] = {-13427660, -16788};

    static {
        Static.regClass(15);
        cinitclone();
    }

    public static void cinitclone() {
        frameImages = new Resources2[2];
    }

    public final void setText(String text, boolean dismissable) {
        this.dismissable = dismissable;
        mode = 0;
        text = text.trim();
        width = Fonts.body.measure(text);
        // Text width is clamped to 20–100 px, and longer text wraps onto more lines at that width.
        if (width > 100) {
            width = 100;
        } else if (width < 20) {
            width = 20;
        }
        offsetY = 8;
        lines = Fonts.body.wrap(text, width);
        height = lines.length * Game.lineHeight;
        // One or two lines last 100 isExpired calls; more lines last 160.
        if (lines.length <= 2) {
            lifetime = 100;
        } else {
            lifetime = 160;
        }
    }

    public final void setItem(short pid) {
        dismissable = true;
        mode = 1;
        width = 22;
        height = 22;
        offsetY = 8;
        this.itemId = pid;
        lifetime = 200;
    }

    public final void setSprite(short sid, byte color, short frames) {
        dismissable = true;
        mode = 2;
        width = 22;
        height = 22;
        offsetY = 8;
        // The sprite stores the frame count in its stack field.
        itemSprite = new Item(color, sid, sid);
        itemSprite.stack = frames;
        lifetime = 100;
    }

    public final void render(PaintContext g) {

        // offsetY starts at 8 and drops by 2 on every render, so the bubble rises into place over
        // four frames, first drawn at 6, then 4, 2 and 0.
        if (offsetY > 0) {
            offsetY -= 2;
        }

        try {
            int y = yy - height + offsetY;
            int x = xx - width / 2;

            // border
            g.setColor(colors[0]);
            g.fillRect(x - 3, y, width + 6, height);
            g.fillRect(x, y - 3, width, height + 6);

            // bg
            g.setColor(colors[1]);
            g.fillRect(x, y - 2, width, height + 4);
            g.fillRect(x - 2, y, width + 4, height);

            // angles
            g.drawRegion(frameImages[0], 0, 0, 3, 3, 0, x - 3, y - 3, 0);
            g.drawRegion(frameImages[0], 0, 3, 3, 3, 0, x + width, y - 3, 0);
            g.drawRegion(frameImages[0], 0, 9, 3, 3, 0, x - 3, y + height, 0);
            g.drawRegion(frameImages[0], 0, 6, 3, 3, 0, x + width, y + height, 0);

            // arrow
            g.drawImage(frameImages[1], x + width / 2 - 3, y + height + 2, 0);
            if (mode != 0) {
                if (mode == 1) {

                    Frame eFrame = ItemFactory.getFrame(itemId, ItemFactory.defaultPool, (short) 9000);
                    // frame sizes not computed yet: derive them from the image
                    if (eFrame.image != null && eFrame.frameCount == -1) {
                        int trueImageWidth = 24;
                        eFrame.totalHeight = (short) Resources2.getHeight(eFrame.image.handle);
                        eFrame.frameSize = (short) Resources2.getWidth(eFrame.image.handle);
                        eFrame.frameCount = (short) (eFrame.totalHeight / trueImageWidth);
                    }

                    // While frameCount is still -1, loops would be 0, so it is forced to 1 to
                    // avoid a modulo by zero.
                    int loops = eFrame.frameCount + 1;
                    if (loops == 0) {
                        loops = 1;
                    }

                    // A new frame every 8 ticks over frameCount + 1 steps; the extra step is
                    // clamped to the last frame, so the last frame is held twice as long.
                    int frame = Game.tick / 8 % loops;
                    if (frame >= eFrame.frameCount ) frame = eFrame.frameCount - 1;
                    g.drawRegion(eFrame.image, 0, frame * 24, 24, 24, 0, x + width / 2, y + height / 2, 3);

                } else if (mode == 2 && itemSprite != null) {
                    // disegna sprite
                    itemSprite.drawDefault(g, x + width / 2, y + height / 2,22, 0,(byte)0);
                }

            } else {
                if (lines != null) {
                    // draw strings
                    for (int i = 0; i < lines.length; i++) {
                        Fonts.body.drawText(g,
                                lines[i],
                                x + width / 2,
                                y + 1 + i * Game.lineHeight,
                                2);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setPosition(int x, int y) {
        xx = x;
        yy = y;
    }

    public final boolean isExpired() {
        // Counts down on every call; a bubble that is not dismissable never reports expiry.
        lifetime--;
        if (lifetime <= 0 && dismissable) {
            return true;
        }
        return false;
    }

    public static void clears() {
        frameImages = null;
    }
}
