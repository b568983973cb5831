package game3;

/**
 * Speech bubble over an anchor point, showing wrapped text, an animated icon or an item icon.
 */
public final class Bubble extends Widget {

    private int anchorX;
    private int anchorY;
    /** remaining pixels of stretch-in animation */
    private int fadeTicks;
    private int height;
    public int width;
    /** ticks until the bubble expires */
    private int lifeTicks;
    private int counter;
    private short iconId;
    /** wrapped text lines */
    private String[] lines;
    /** bubble decoration frames */
    public static ImageLoader[] frames;
    /** whether the bubble expires once lifeTicks runs out */
    private boolean sticky;
    /** 0=text, 1=icon, 2=item sprite */
    private byte kind;
    /** item model used when kind == 2 (set via setItem) */
    private Item item;
    /** outer and inner border colours */
    private int[] borderColors;

    public Bubble() {
        this.anchorX = GameView.halfWidth;
        this.anchorY = GameView.halfHeight;
        this.counter = 0;
        this.sticky = true;
        this.kind = 0;
        // Default outer and inner border colours as ARGB ints.
        this.borderColors = new int[]{-13427660, -16788};
    }

    /** configures a text bubble, wraps text, sets fade in and life timers */
    public final void setText(String text, boolean sticky) {
        this.sticky = sticky;
        this.kind = 0;
        String s = text.trim();
        this.width = Fonts.defaultFont.measure(s);
        // Wrap width is kept between 20 and 100 pixels, so long text wraps and short text gets a
        // minimum box.
        if (this.width > 100) {
            this.width = 100;
        } else if (this.width < 20) {
            this.width = 20;
        }
        this.fadeTicks = 8;
        this.lines = Fonts.defaultFont.wrap(s, this.width);
        this.height = this.lines.length * Game.lineHeight;
        // One or two lines last 100 ticks; longer text gets 160.
        if (this.lines.length <= 2) {
            this.lifeTicks = 100;
        } else {
            this.lifeTicks = 160;
        }
    }

    /** configures an icon bubble with fixed 22x22 size and animation timer */
    public final void setIcon(short icon_id) {
        this.sticky = true;
        this.kind = 1;
        this.width = 22;
        this.height = 22;
        this.fadeTicks = 8;
        this.iconId = icon_id;
        this.lifeTicks = 200;
    }

    /** configures an item bubble showing the given item with its level */
    public final void setItem(short item_id, byte item_type, short tier) {
        this.sticky = true;
        this.kind = 2;
        this.width = 22;
        this.height = 22;
        this.fadeTicks = 8;
        this.item = new Item(item_type, item_id, item_id);
        this.item.level = tier;
        this.lifeTicks = 100;
    }

    /** updates fade animation, draws frame, then content (text/icon/item) */
    @Override
    public final void render(Graphics2 g) {
        if (this.fadeTicks > 0) this.fadeTicks -= 2;
        try {
            // fadeTicks is subtracted from 8 in steps of 2, so the box rises 8 pixels over four
            // renders.
            int boxTop = this.anchorY - this.height + this.fadeTicks;
            int boxLeft = this.anchorX - this.width / 2;
            // Two overlapping rectangles in each colour form a 3-pixel outer and 2-pixel inner
            // border with open corners, which the 3x3 corner pieces below fill.
            g.setColor(borderColors[0]);
            g.fillRect(boxLeft - 3, boxTop, this.width + 6, this.height);
            g.fillRect(boxLeft, boxTop - 3, this.width, this.height + 6);
            g.setColor(borderColors[1]);
            g.fillRect(boxLeft, boxTop - 2, this.width, this.height + 4);
            g.fillRect(boxLeft - 2, boxTop, this.width + 4, this.height);
            g.drawImageRegion(frames[0], 0, 0, 3, 3, 0, boxLeft - 3, boxTop - 3, 0);
            g.drawImageRegion(frames[0], 0, 3, 3, 3, 0, boxLeft + this.width, boxTop - 3, 0);
            g.drawImageRegion(frames[0], 0, 9, 3, 3, 0, boxLeft - 3, boxTop + this.height, 0);
            g.drawImageRegion(frames[0], 0, 6, 3, 3, 0, boxLeft + this.width, boxTop + this.height, 0);
            // frames[1] is drawn centred under the box as the pointer.
            g.drawImage(frames[1], boxLeft + this.width / 2 - 3, boxTop + this.height + 2, 0);
            if (this.kind == 0) {
                if (this.lines != null) {
                    for (int line = 0; line < this.lines.length; ++line) {
                        Fonts.defaultFont.drawText(g, this.lines[line], boxLeft + this.width / 2,
                                boxTop + 1 + line * Game.lineHeight, 2);
                    }
                    return;
                }
            } else if (this.kind == 1) {
                // Icon frames are 24 pixels wide, and frameCount is width divided by 24 when it is
                // first read.
                Frame frame = Animator.findFrame(this.iconId, Animator.iconGroup, (short) 9000);
                // frame data not measured yet: derive it from the image, 24px per frame
                if (frame.image != null && frame.frameCount == -1) {
                    int frameStep = 24;
                    if (frame.image != null) {
                        frame.width = (short) ImageLoader.widthOf(frame.image.data);
                        frame.frameSize = (short) ImageLoader.heightOf(frame.image.data);
                        frame.frameCount = (short) (frame.width / 24);
                    }
                }
                int frameSlots;
                // A frameCount of -1 would make the slot count 0, which this turns into 1 so the
                // modulo below is valid.
                if ((frameSlots = frame.frameCount + 1) == 0) {
                    frameSlots = 1;
                }
                int frameIndex;
                // With one extra slot in the cycle, the final slot clamps to the last frame, so it
                // is held for two steps of 8 ticks.
                if ((frameIndex = Game.ticks / 8 % frameSlots) >= frame.frameCount) {
                    frameIndex = frame.frameCount - 1;
                }
                g.drawImageRegion(frame.image, 0, frameIndex * 24, 24, 24, 0, boxLeft + this.width / 2,
                        boxTop + this.height / 2, 3);
                return;
            } else if (this.kind == 2 && this.item != null) {
                this.item.drawIconAt(g, boxLeft + this.width / 2, boxTop + this.height / 2, 22, 0,
                        (byte) 0);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** set world position/anchor for this bubble */
    public final void setAnchor(int x, int y) {
        this.anchorX = x;
        this.anchorY = y;
    }

    /** advances lifetime countdown; returns true once the lifetime has run out and sticky is set */
    public final boolean tick() {
        // Returns true on each tick after the count reaches zero while sticky is set.
        --this.lifeTicks;
        if (this.lifeTicks <= 0 && this.sticky) {
            return true;
        }
        return false;
    }

    /** unloads shared bubble frame art */
    public static void clears() {
        frames = null;
    }

    static {
        Static.regClass(15);
        cinitclone();
    }

    public static void cinitclone() {
        frames = new ImageLoader[2];
    }
}
