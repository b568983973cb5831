/*
 * Computes a horizontal scroll offset for text wider than a fixed width. setText measures the
 * string and decides whether to scroll. step, called once per tick, waits 10 ticks and then moves
 * offset by speed, reversing when it passes max or drops below -10.
 */
package game3;

public final class ScrollingText {

    public int offset;
    public int max;
    public int speed;
    public int wait2;
    public boolean scrolling;
    public boolean reverse;

    public ScrollingText(int width) {
        offset = 0;
        max = 0;
        speed = 2;
        wait2 = 0;
        scrolling = false;
        reverse = false;
        this.width = width;
    }

    public final void setText(String s, Fonts font) {
        int w = font.stringWidth(s);
        offset = 0;
        wait2 = 0;
        reverse = false;
        if (w > width) {
            // The limit is the overflow plus 20 pixels, so a 150-pixel string in a 100-pixel width
            // gives max 70.
            max = w - width + 20;
            scrolling = true;
        } else {
            scrolling = false;
        }
    }

    // Scrolls back and forth after a short delay while the text is wider than the area.
    public final void step() {
        if (scrolling) {
            // wait2 is reset only by setText or when scrolling stops, so the delay applies once,
            // not at each reversal.
            wait2++;
            if (wait2 > 10) {
                if (!reverse) {
                    offset += speed;
                } else {
                    offset -= speed;
                }
            }
            if (offset > max || offset < -10) {
                reverse = !reverse;
            }
        } else {
            offset = 0;
            wait2 = 0;
        }
    }
    public int width;
}
