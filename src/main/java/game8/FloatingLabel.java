/*
 * Shows a bubble above an origin point holding wrapped text, an animated item icon or an item
 * sprite. Each of setText, setItem and setSprite picks the mode, size and lifetime. paint draws
 * the box, which slides up into place over its first frames. isExpired counts the lifetime down by
 * one per call. The static frames array must hold two bitmaps before paint runs, and clears()
 * drops them.
 */
package game8;

public final class FloatingLabel
extends Widget {
    /**
     * The box's bottom edge sits at originY and it is centred on originX. Until setOrigin is
     * called, the origin is the canvas centre.
     */
    private int originX = GameCanvas.centerX;
    private int originY = GameCanvas.centerY;
    /**
     * Vertical offset added to the box's top. Each paint lowers it by 2, from 8 down to 0, so the
     * box rises into place over four frames.
     */
    private int fadeSteps;
    private int height;
    public int width;
    private int timeLeft;
    private int pad = 0;
    private short itemId;
    private String[] lines;
    public static Bitmap[] frames;
    /**
     * isExpired reports true only while this is true, so a label set with setText(..., false)
     * never expires.
     */
    private boolean persistent = true;
    /**
     * 0 draws the text lines, 1 the animated item icon and 2 the sprite.
     */
    private byte mode = 0;
    private MainItem sprite;
    private int[] colors = new int[]{-13427660, -16788};

    static {
        Static.regClass(15);
        cinitclone();
    }

    public static void cinitclone() {
        frames = new Bitmap[2];
    }

    public final void setText(String string, boolean shouldSave) {
        this.persistent = shouldSave;
        this.mode = 0;
        String text = string.trim();
        this.width = Fonts.mainFont.width(text);
        // Width is clamped to 20..100, and longer text wraps. For example, 140 px of text becomes
        // 100 px wide and spans several lines.
        if (this.width > 100) {
            this.width = 100;
        } else if (this.width < 20) {
            this.width = 20;
        }
        this.fadeSteps = 8;
        this.lines = Fonts.mainFont.wrap(text, this.width);
        this.height = this.lines.length * GameState.lineHeight;
        // Text of one or two lines stays for 100 ticks, and longer text for 160.
        if (this.lines.length <= 2) {
            this.timeLeft = 100;
        } else {
            this.timeLeft = 160;
        }
    }

    public final void setItem(short itemId) {
        this.persistent = true;
        this.mode = 1;
        this.width = 22;
        this.height = 22;
        this.fadeSteps = 8;
        this.itemId = itemId;
        this.timeLeft = 200;
    }

    public final void setSprite(short lookId, byte type, short graphicId) {
        this.persistent = true;
        this.mode = 2;
        this.width = 22;
        this.height = 22;
        this.fadeSteps = 8;
        this.sprite = new MainItem(type, lookId, lookId);
        this.sprite.quantity = graphicId;
        this.timeLeft = 100;
    }

    public final void paint(GfxContext gfx) {
        if (this.fadeSteps > 0) {
            this.fadeSteps -= 2;
        }
        try {
            int y = this.originY - this.height + this.fadeSteps;
            int x = this.originX - this.width / 2;
            gfx.setColor(this.colors[0]);
            // The two overlapping rects in each colour form cross shapes. They leave the four 3x3
            // corners empty for the corner pieces cut from frames[0], at source rows 0, 3, 9 and
            // 6.
            gfx.fillRect(x - 3, y, this.width + 6, this.height);
            gfx.fillRect(x, y - 3, this.width, this.height + 6);
            gfx.setColor(this.colors[1]);
            gfx.fillRect(x, y - 2, this.width, this.height + 4);
            gfx.fillRect(x - 2, y, this.width + 4, this.height);
            gfx.drawRegion(FloatingLabel.frames[0], 0, 0, 3, 3, 0, x - 3, y - 3, 0);
            gfx.drawRegion(FloatingLabel.frames[0], 0, 3, 3, 3, 0, x + this.width, y - 3, 0);
            gfx.drawRegion(FloatingLabel.frames[0], 0, 9, 3, 3, 0, x - 3, y + this.height, 0);
            gfx.drawRegion(FloatingLabel.frames[0], 0, 6, 3, 3, 0, x + this.width, y + this.height, 0);
            // frames[1] is drawn centred under the box.
            gfx.drawImage(FloatingLabel.frames[1], x + this.width / 2 - 3, y + this.height + 2, 0);
            if (this.mode != 0) {
                if (this.mode == 1) {
                    IconRef anim;
                    // frames are 24 pixels tall, stacked down the image, counted on first use
                    if ((anim = Resources.load(this.itemId, Resources.defaultTable, (short)9000)).image != null && anim.frameCount == -1) {
                        anim.imageWidth = (short)Bitmap.widthOf(anim.image.image);
                        anim.frameSize = (short)Bitmap.heightOf(anim.image.image);
                        anim.frameCount = (short)(anim.frameSize / 24);
                    }
                    // Each frame shows for 8 ticks over frameCount+1 steps, and the extra step is
                    // clamped to the last frame. With frameCount 3, ticks 0..31 show frames 0, 1,
                    // 2, 2.
                    int cnt = anim.frameCount + 1;
                    if (cnt == 0) {
                        cnt = 1;
                    }
                    int frame = GameState.tick / 8 % cnt;
                    if (frame >= anim.frameCount) {
                        frame = anim.frameCount - 1;
                    }
                    gfx.drawRegion(anim.image, 0, frame * 24, 24, 24, 0, x + this.width / 2, y + this.height / 2, 3);
                } else if (this.mode == 2 && this.sprite != null) {
                    this.sprite.drawItemDefault(gfx, x + this.width / 2, y + this.height / 2, 22, 0, (byte)0);
                }
            } else if (this.lines != null) {
                for (int i = 0; i < this.lines.length; ++i) {
                    Fonts.mainFont.drawString(gfx, this.lines[i], x + this.width / 2, y + 1 + i * GameState.lineHeight, Fonts.CENTER);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setOrigin(int x, int y) {
        this.originX = x;
        this.originY = y;
    }

    public final boolean isExpired() {
        // Each call uses up one tick of lifetime, so it should be called once per tick.
        --this.timeLeft;
        if (this.timeLeft <= 0 && this.persistent) {
            return true;
        }
        return false;
    }

    public static void clears() {
        frames = null;
    }

}
