/*
 * Draws a small bubble over a screen point holding wrapped text, an animated emote icon or an item
 * sprite. setText, setIcon or setItem chooses the content, size and lifetime, and setPosition
 * moves the anchor. render draws the bubble each frame while sliding it up into place, and
 * isExpired counts the lifetime down by one on each call.
 */
package game11;

// =============================================================================
// Speech Bubble
// =============================================================================

public final class SpeechBubble extends BaseHandler {

    // ---- field declarations ----
    private int screenWidth = SpriteManager.screenHalfW;
    private int screenHeight = SpriteManager.screenHalfH;
    /**
     * Starts at 8 and drops by 2 per render, so the bubble rises into place over 4 frames.
     */
    private int topPadding;
    private int textHeight;
    public int bubbleWidth;
    private int lifetime;
    private int offset = 0;
    private short iconId;
    private String[] lines;
    /**
     * Index 0 is a strip of 3x3 corner pieces and index 1 is the tail; both must be loaded before
     * render.
     */
    public static ImageLoader[] frameSprites;
    /**
     * isExpired can report true only while this is set, so a setText(..., false) bubble never
     * expires.
     */
    private boolean persistent = true;
    /**
     * 0 draws text, 1 an emote icon and 2 an item sprite.
     */
    private byte kind = 0;
    private GameItem sprite;
    private int[] colors = {-13427660, -16788};

    static {
        Static.regClass(15);
        cinitclone();
    }

    public static void cinitclone() {
        frameSprites = new ImageLoader[2];
    }

    public final void setText(String text, boolean persistent) {
        this.persistent = persistent;
        kind = 0;

        String trimmed = text.trim();
        bubbleWidth = FontSet.regular.stringWidth(trimmed);

        // Width is clamped to 20..100: a 150 px string wraps at 100, and an 8 px one gets a 20 px
        // bubble.
        if (bubbleWidth > 100) {
            bubbleWidth = 100;
        } else if (bubbleWidth < 20) {
            bubbleWidth = 20;
        }

        topPadding = 8;
        lines = FontSet.regular.wrap(trimmed, bubbleWidth);
        textHeight = lines.length * GameState.lineHeight;

        // Bubbles of one or two lines last 100 calls of isExpired; longer ones last 160.
        if (lines.length <= 2) {
            lifetime = 100;
        } else {
            lifetime = 160;
        }
    }

    public final void setIcon(short icon) {
        persistent = true;
        kind = 1;
        bubbleWidth = 22;
        textHeight = 22;
        topPadding = 8;
        iconId = icon;
        lifetime = 200;
    }

    public final void setItem(short item, byte type, short count) {
        persistent = true;
        kind = 2;
        bubbleWidth = 22;
        textHeight = 22;
        topPadding = 8;
        sprite = new GameItem(type, item, item);
        sprite.stack = count;
        lifetime = 100;
    }

    public final void render(Painter painter) {
        if (topPadding > 0) {
            topPadding -= 2;
        }

        try {
            // The bubble's bottom edge sits at the anchor plus topPadding, and it grows upward by
            // textHeight.
            int y = screenHeight - textHeight + topPadding;
            int x = screenWidth - bubbleWidth / 2;

            // Border (dark)
            painter.setColor(colors[0]);
            // Two overlapping rectangles form a cross that leaves the 3 px corners empty for the
            // corner sprites.
            painter.fillRect(x - 3, y, bubbleWidth + 6, textHeight);
            painter.fillRect(x, y - 3, bubbleWidth, textHeight + 6);

            // Inner (light)
            painter.setColor(colors[1]);
            painter.fillRect(x, y - 2, bubbleWidth, textHeight + 4);
            painter.fillRect(x - 2, y, bubbleWidth + 4, textHeight);

            // Corner sprites
            painter.drawRegion(frameSprites[0], 0, 0, 3, 3, 0, x - 3, y - 3, 0);
            painter.drawRegion(frameSprites[0], 0, 3, 3, 3, 0, x + bubbleWidth, y - 3, 0);
            painter.drawRegion(frameSprites[0], 0, 9, 3, 3, 0, x - 3, y + textHeight, 0);
            painter.drawRegion(frameSprites[0], 0, 6, 3, 3, 0, x + bubbleWidth, y + textHeight, 0);

            // Tail
            painter.drawImage(frameSprites[1], x + bubbleWidth / 2 - 3, y + textHeight + 2, 0);

            if (kind == 0) {
                // Text
                if (lines != null) {
                    for (int i = 0; i < lines.length; i++) {
                        FontSet.regular.drawString(painter, lines[i], x + bubbleWidth / 2,
                                y + 1 + i * GameState.lineHeight, 2);
                    }
                }
            } else if (kind == 1) {
                // Icon, an animation of 24x24 frames stacked vertically
                IconImage info;
                // The first time the icon is seen unmeasured, frames are 24 px tall, so frameCount
                // becomes image height / 24.
                if ((info = Flags.loadIcon(iconId, Flags.emotes, (short) 9000)).image != null
                        && info.frameCount == -1) {
                    int frameSize = 24;
                    IconImage img = info;
                    if (info.image != null) {
                        img.height = (short) ImageLoader.getHeight(img.image.image);
                        img.frameSize = (short) ImageLoader.getWidth(img.image.image);
                        img.frameCount = (short) (img.height / 24);
                    }
                }

                int totalFrames;
                // One extra step is added so the last frame shows for two periods: frameCount 3
                // gives frames 0, 1, 2, 2 of 8 ticks each. frameCount -1 gives 0, which is forced
                // to 1.
                if ((totalFrames = info.frameCount + 1) == 0) {
                    totalFrames = 1;
                }

                int frame = GameState.tick / 8 % totalFrames;
                if (frame >= info.frameCount) {
                    frame = info.frameCount - 1;
                }

                painter.drawRegion(info.image, 0, frame * 24, 24, 24, 0,
                        x + bubbleWidth / 2, y + textHeight / 2, 3);

            } else if (kind == 2 && sprite != null) {
                // Item sprite
                sprite.drawBasic(painter, x + bubbleWidth / 2, y + textHeight / 2, 22, 0, (byte) 0);
            }

        } catch (Exception ex) {
            // Any drawing failure is printed and the frame is skipped.
            ex.printStackTrace();
        }
    }

    public final void setPosition(int x, int y) {
        screenWidth = x;
        screenHeight = y;
    }

    public final boolean isExpired() {
        // Each call uses up one tick of lifetime, whether or not the bubble is persistent.
        lifetime--;
        return lifetime <= 0 && persistent;
    }

    public static void clears() {
        frameSprites = null;
    }
}
