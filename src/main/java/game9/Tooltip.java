/*
 * Draws a small timed pop-up box that shows either wrapped text, an animated icon strip or an
 * item, centered on posX with its bottom edge resting at posY. One of setText, setIcon or setItem
 * picks the mode and sets the box size and lifetime, and each call to paint draws the box, raising
 * it 2 pixels per paint for its first four paints. isDone takes one unit off the lifetime per call
 * and reports when an auto-closing tooltip has run out. The static frames array holds the two
 * border images that paint draws from.
 */
package game9;

public final class Tooltip extends BaseHandler {

    /**
     * Width of the tooltip box
     */
    public int width;

    /**
     * Number of isDone calls left before an auto-closing tooltip reports it is finished; it keeps
     * going below zero when autoClose is false.
     */
    private int lifetime;
    private boolean autoClose = true;

    private int posX = GameCanvas.halfWidth;
    private int posY = GameCanvas.halfHeight;

    /**
     * Inner height of the box in pixels: the line count times the line height for text, 22 for the
     * icon and item modes.
     */
    private int delay = 0;
    private int slideOffset;
    /**
     * Slide-in offset added to the box top; the setters put it at 8 and paint takes 2 off each
     * call until it reaches 0.
     */
    private int height;

    private byte mode = 0; // 0 = text lines, 1 = animated icon, 2 = item

    private String[] lines;
    private short iconId;
    private Item2 item;

    /**
     * Index 0 is the border colour and index 1 the fill colour used by paint.
     */
    private int[] colors = new int[]{-13427660, -16788};

    /**
     * frames[0] is read as 3x3 corner pieces at y offsets 0, 3, 6 and 9, and frames[1] is drawn
     * just under the middle of the box.
     */
    public static ResourceLoader[] frames;

    static {
        Static.regClass(15);
        cinitclone();
    }

    public static void cinitclone() {
        frames = new ResourceLoader[2];
    }

    /**
     * Set the tooltip to display text content
     */
    public final void setText(String text, boolean autoClose) {
        this.autoClose = autoClose;
        this.mode = 0;

        // Width is measured after trimming and held to 20..100. A text measuring 150 becomes 100
        // wide and wraps onto several lines, while one measuring 12 still gets a 20-pixel box.
        text = text.trim();
        this.width = Fonts.textWrapper.measure(text);
        if (this.width > 100) {
            this.width = 100; // Cap maximum width
        } else if (this.width < 20) {
            this.width = 20; // Minimum width
        }

        this.height = 8;
        this.lines = Fonts.textWrapper.wrap(text, this.width);
        this.delay = this.lines.length * GameState.lineHeight;

        // Text of one or two lines stays for 100 isDone calls, longer text for 160.
        if (this.lines.length <= 2) {
            this.lifetime = 100;
        } else {
            this.lifetime = 160;
        }
    }

    /**
     * Set the tooltip to display an icon
     */
    public final void setIcon(short iconId) {
        this.autoClose = true;
        this.mode = 1;
        this.width = 22;
        this.delay = 22;
        this.height = 8;

        this.iconId = iconId;
        this.lifetime = 200;
    }

    /**
     * Set the tooltip to display an item
     */
    public final void setItem(short itemId, byte type, short count) {
        this.autoClose = true;
        this.mode = 2;
        this.width = 22;
        this.delay = 22;
        this.height = 8;

        // The item is built with the same id passed twice, and its count is set afterwards for
        // drawing.
        this.item = new Item2(type, itemId, itemId);
        this.item.count = count;
        this.lifetime = 100;
    }

    public final void paint(Painter painter) {
        if (this.height > 0) {
            this.height -= 2;
        }

        Painter target = painter;
        Tooltip tooltip = this;
        try {
            // As height goes 8, 6, 4, 2, 0 over successive paints, the box rises 8 pixels and
            // comes to rest with its bottom edge at posY.
            int top = tooltip.posY - tooltip.delay + tooltip.height; // Y offset for animation
            int left = tooltip.posX - tooltip.width / 2; // X offset
            // Two border-colour rectangles, each 3 pixels wider in one direction, then two fill
            // rectangles 2 pixels wider, leave a 1-pixel border with notched corners that the 3x3
            // corner pieces then cover.
            target.setColor(tooltip.colors[0]);
            target.fillRect(left - 3, top, tooltip.width + 6, tooltip.delay);
            target.fillRect(left, top - 3, tooltip.width, tooltip.delay + 6);
            target.setColor(tooltip.colors[1]);
            target.fillRect(left, top - 2, tooltip.width, tooltip.delay + 4);
            target.fillRect(left - 2, top, tooltip.width + 4, tooltip.delay);
            target.drawRegion(frames[0], 0, 0, 3, 3, 0, left - 3, top - 3, 0);
            target.drawRegion(frames[0], 0, 3, 3, 3, 0, left + tooltip.width, top - 3, 0);
            target.drawRegion(frames[0], 0, 9, 3, 3, 0, left - 3, top + tooltip.delay, 0);
            target.drawRegion(frames[0], 0, 6, 3, 3, 0, left + tooltip.width, top + tooltip.delay, 0);
            target.drawImage(frames[1], left + tooltip.width / 2 - 3, top + tooltip.delay + 2, 0);
            ImageRef icon;
            if (tooltip.mode != 0) {
                if (tooltip.mode == 1) {
                    // A frameCount of -1 marks an icon whose frame count is not yet known. It is
                    // set once from the image width in 24-pixel frames, so a 96-pixel strip gives
                    // 4.
                    if ((icon = IconLoader.load(tooltip.iconId, IconLoader.defaultSheet, (short) 9000)).image != null && icon.frameCount == -1) {
                        int frameSize = 24;
                        ImageRef ref = icon;
                        if (icon.image != null) {
                            ref.width = (short) ResourceLoader.imageWidth(ref.image.data);
                            ref.height = (short) ResourceLoader.imageHeight(ref.image.data);
                            ref.frameCount = (short) (ref.width / frameSize);
                        }
                    }

                    // Cycling over frameCount + 1 steps and clamping the extra step shows the last
                    // frame twice as long: with 3 frames, ticks / 8 runs 0, 1, 2, 3 and draws
                    // frames 0, 1, 2, 2. A span of 0 is raised to 1 so the modulo never divides by
                    // zero.
                    int frameSpan = icon.frameCount + 1;
                    if (frameSpan == 0) {
                        frameSpan = 1;
                    }

                    int frame;
                    if ((frame = GameState.frameTick / 8 % frameSpan) >= icon.frameCount) {
                        frame = icon.frameCount - 1;
                    }
                    target.drawRegion(icon.image, 0, frame * 24, 24, 24, 0, left + tooltip.width / 2, top + tooltip.delay / 2, 3);
                    return;
                }

                if (tooltip.mode == 2 && tooltip.item != null) {
                    tooltip.item.draw(target, left + tooltip.width / 2, top + tooltip.delay / 2, 22, 0, (byte) 0);
                }

                return;
            }

            // Each wrapped line is drawn centered on the box, one line height apart, starting 1
            // pixel below the top.
            if (tooltip.lines != null) {
                for (int i = 0; i < tooltip.lines.length; ++i) {
                    Fonts.textWrapper.drawText(target, tooltip.lines[i], left + tooltip.width / 2, top + 1 + i * GameState.lineHeight, 2);
                }
            }

            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set tooltip position on screen
     */
    public final void setPosition(int left, int top) {
        this.posX = left;
        this.posY = top;
    }

    /**
     * Update state. Returns true if tooltip has finished and should be removed.
     */
    public final boolean isDone() {
        // Each call uses up one unit of lifetime, even when autoClose is false.
        --this.lifetime;
        if (this.lifetime <= 0 && this.autoClose) {
            return true;
        } else {
            return false;
        }
    }

    public static void clears() {
        // Drops the border images; cinitclone only puts back an empty two-slot array.
        frames = null;
    }
}
