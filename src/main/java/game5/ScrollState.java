/*
 * Runs a marquee for one label: startScroll measures the text against the view width and decides
 * whether it scrolls. tickScroll, called once per update, then moves offset back and forth until
 * the next startScroll.
 */
package game5;

public final class ScrollState
{
    public int scrollRange = 0;
    public int viewWidth;
    public int scrollSpeed = 2;
    public int offset;
    public int pauseTicks;
    public boolean scrolling = false;
    private boolean reverse = false;

    public ScrollState(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public final void startScroll(String text, TextRenderer font) {
        int textWidth = font.measure(text);
        offset = 0;
        pauseTicks = 0;
        reverse = false;
        if(textWidth > viewWidth) {
            // Scrolls 20 pixels past the overflow: 150-pixel text in a 100-pixel view gives a
            // range of 70.
            scrollRange = (textWidth - viewWidth) + 20;
            scrolling = true;
            return;
        } else {
            scrolling = false;
            return;
        }
    }

    // Scrolls an overlong label back and forth after a short pause.
    public final void tickScroll() {
        if(scrolling) {
            pauseTicks++;
            // The 10-tick pause happens only at the start, because pauseTicks keeps growing while
            // scrolling.
            if(pauseTicks > 10) {
                if(!reverse)
                    offset += scrollSpeed;
                else
                    offset -= scrollSpeed;
            }
            // Direction flips once offset passes the range or goes below -10, so the text bounces
            // between those limits.
            if(offset > scrollRange || offset < -10)
                reverse = !reverse;
        } else {
            offset = 0;
            pauseTicks = 0;
        }
    }
}
