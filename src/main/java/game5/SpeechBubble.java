/*
 * Draws a small bubble centred above an anchor point holding wrapped text, an animated icon strip
 * or an item picture. One of setText, setIcon or setItem picks the mode and sets the size,
 * lifetime and an 8-pixel slide-in. setPosition moves the anchor, paint draws the frame and
 * content while easing the slide, and tick counts the lifetime down and reports when the bubble
 * may be dropped. The two frame images are static and shared by every bubble: cinitclone allocates
 * their array and clears releases it.
 */
package game5;

public final class SpeechBubble extends Assets
{
    private int anchorX = GameCanvas.halfWidth;
    private int anchorY = GameCanvas.halfHeight;
    /**
     * Pixels added to the top edge in paint. The setters set it to 8 and each paint removes 2
     * before drawing, so the bubble is painted 6, 4, 2 and then 0 pixels low.
     */
    private int fadeSteps;
    private int bubbleHeight;
    public int bubbleWidth;
    /**
     * Counted down once per tick call; the setters choose its start value.
     */
    private int lifetime;
    private int offsetY = 0;
    private short iconId;
    private String[] textLines;
    public static Image cornerImages[];

    static
    {
        Static.regClass(15);
        cinitclone();
    }

    public static void cinitclone()
    {
        cornerImages = new Image[2];
    }

    private boolean expires = true;
    /**
     * Selects the paint branch: 0 draws textLines, 1 the iconId strip, 2 itemIcon.
     */
    private byte mode = 0;
    private Item itemIcon;
    /**
     * Index 0 is painted first as the 3-pixel outer border, index 1 as the fill inset by one pixel
     * inside it.
     */
    private int colors[] =
    {
        -13427660, -16788
    };

    /**
     * Width is the measured text clamped to 20..100, so a text measuring 150 pixels is wrapped at
     * 100 and grows downward. The height is one lineHeight per wrapped line.
     */
    public final void setText(String text, boolean expires)
    {
        this.expires = expires;
        mode = 0;

        // Trimmed before measuring so leading or trailing spaces do not widen the bubble.
        String trimmed = text.trim();

        bubbleWidth = Fonts.body.measure(trimmed);
        if(bubbleWidth > 100)
            bubbleWidth = 100;
        else
            if(bubbleWidth < 20)
                bubbleWidth = 20;
        fadeSteps = 8;
        textLines = Fonts.body.wrap(trimmed, bubbleWidth);
        bubbleHeight = textLines.length * Game.lineHeight;
        // Bubbles of up to two lines last 100 ticks, longer ones 160.
        if(textLines.length <= 2)
            lifetime = 100;
        else
            lifetime = 160;
    }

    /**
     * Icon bubbles are a fixed 22 by 22, always expire, and last 200 ticks.
     */
    public final void setIcon(short icon)
    {
        expires = true;
        mode = 1;
        bubbleWidth = 22;
        bubbleHeight = 22;
        fadeSteps = 8;
        iconId = icon;
        lifetime = 200;
    }

    /**
     * Builds a fresh Item with id in both id arguments; the bubble is fixed at 22 by 22 and
     * expires after 100 ticks.
     */
    public final void setItem(short id, byte type, short quality)
    {
        expires = true;
        mode = 2;
        bubbleWidth = 22;
        bubbleHeight = 22;
        fadeSteps = 8;
        itemIcon = new Item(type, id, id);
        itemIcon.quality = quality;
        lifetime = 100;
    }

    public final void paint(Painter g)
    {
        // The slide-in is advanced here rather than in tick, so its speed follows the paint rate.
        if(fadeSteps > 0)fadeSteps -= 2;
        try
        {
            int i, num, num1;
            // num1 is the top of the body and i its left edge, so the bubble is centred
            // horizontally on anchorX with its bottom at anchorY plus the remaining slide.
            num1 = anchorY - bubbleHeight + fadeSteps;
            i = anchorX - bubbleWidth / 2;

            // Two overlapping rectangles of each colour form a plus shape that leaves 3 by 3
            // notches at the corners.
            g.setColor(colors[0]);
            g.fillRect(i - 3, num1, bubbleWidth + 6, bubbleHeight);
            g.fillRect(i, num1 - 3, bubbleWidth, bubbleHeight + 6);
            g.setColor(colors[1]);
            g.fillRect(i, num1 - 2, bubbleWidth, bubbleHeight + 4);
            g.fillRect(i - 2, num1, bubbleWidth + 4, bubbleHeight);
            // Each notch gets a 3 by 3 tile cut from a vertical strip; the strip rows used are 0,
            // 3, 9 and 6 for top-left, top-right, bottom-left and bottom-right.
            g.drawRegion(cornerImages[0], 0, 0, 3, 3, 0, i - 3, num1 - 3, 0);
            g.drawRegion(cornerImages[0], 0, 3, 3, 3, 0, i + bubbleWidth, num1 - 3, 0);
            g.drawRegion(cornerImages[0], 0, 9, 3, 3, 0, i - 3, num1 + bubbleHeight, 0);
            g.drawRegion(cornerImages[0], 0, 6, 3, 3, 0, i + bubbleWidth, num1 + bubbleHeight, 0);
            // The second image is the tail, centred under the bottom edge.
            g.drawImage(cornerImages[1], (i + bubbleWidth / 2) - 3, num1 + bubbleHeight + 2, 0);
            if(mode != 0) {
                if(mode == 1) {
                    ImageData imagedata;
                    // frameCount -1 marks a strip not measured yet; the count is its height
                    // divided by the 24-pixel frame, so a 72-pixel strip gives 3 frames.
                    if((imagedata = ImageLoader.load(iconId, ImageLoader.kind, (short)9000)).image != null && imagedata.frameCount == -1) {
                        // icon strips are made of 24 pixel frames
                        if(imagedata.image != null) {
                            imagedata.imageWidth = (short)Image.widthOf(imagedata.image.handle);
                            imagedata.frameSize = (short)Image.heightOf(imagedata.image.handle);
                            imagedata.frameCount = (short)(imagedata.frameSize / 24);
                        }
                    }
                    // The cycle is one step longer than the frame count, and becomes 1 when
                    // frameCount is still -1. With 3 frames, tick / 8 % 4 gives 0 to 3; step 3 is
                    // clamped to frame 2, so the last frame shows for twice as long.
                    if((num = imagedata.frameCount + 1) == 0)
                        num = 1;
                    int frame;
                    if((frame = Game.tick / 8 % num) >= imagedata.frameCount)
                        frame = imagedata.frameCount - 1;
                    g.drawRegion(imagedata.image, 0, frame * 24, 24, 24, 0, i + bubbleWidth / 2, num1 + bubbleHeight / 2, 3);
                    return;
                }
                if(mode == 2 && itemIcon != null) {
                    itemIcon.drawItem(g, i + bubbleWidth / 2, num1 + bubbleHeight / 2, 22, 0, (byte)0);
                    return;
                }
                return;
            }
            // Each line is centred and placed one lineHeight lower than the previous one, starting
            // 1 pixel below the top.
            if(textLines != null) {
                for(int j1 = 0; j1 < textLines.length; j1++)
                    Fonts.body.drawText(g, textLines[j1], i + bubbleWidth / 2, (num1 + 1) + j1 * Game.lineHeight, 2);
            }
        }
        catch(Exception e)
        {
            // Any failure while painting is printed and the rest of this bubble is skipped rather
            // than thrown to the caller.
            e.printStackTrace();
        }
    }

    public final void setPosition(int x, int y)
    {
        anchorX = x;
        anchorY = y;
    }

    /**
     * Counts down on every call. It reports expiry only for bubbles whose expires flag is set, so
     * setText with false keeps a bubble until it is replaced.
     */
    public final boolean tick()
    {
        lifetime--;
        if(lifetime <= 0 && expires)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * After this, paint fails on the null array until cinitclone runs again.
     */
    public static void clears()
    {
        cornerImages = null;
    }

}
