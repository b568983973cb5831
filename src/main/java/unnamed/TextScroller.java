/*
 * Holds horizontal marquee state for one line of text. setText measures the text and decides
 * whether it is wider than viewWidth. updateScroll, called once per tick, moves scrollOffset back
 * and forth while it overflows. Callers clip to viewWidth and draw shifted left by scrollOffset.
 */
package unnamed;

public final class TextScroller {

    public int scrollLimit;
    public int viewWidth;
    public int scrollSpeed;
    public int scrollOffset;
    public int pauseTicks;
    public boolean overflowing;
    private boolean reverse;


    public TextScroller(final int viewWidth) {
        this.scrollLimit = 0;
        this.scrollSpeed = 2;
        this.viewWidth = viewWidth;
    }

    public final void setText(final String text, final Fonts font) {
        final int width = font.stringWidth(text);
        this.scrollOffset = 0;
        this.pauseTicks = 0;
        this.reverse = false;
        if(width > viewWidth) {
            // Lets the text scroll 20 pixels past its end. For example, a width of 150 in a 101
            // view gives a limit of 69.
            scrollLimit = width - viewWidth + 20;
            overflowing = true;
            return;
        }
        overflowing = false;
    }

    public final void updateScroll() {
        if(overflowing) {
            // Movement starts after 11 ticks. pauseTicks is not reset while overflowing, so the
            // pause happens only after setText.
            pauseTicks += 1;
            if(pauseTicks > 10) {
                if(reverse == false) {
                    scrollOffset += scrollSpeed;
                }else{
                    scrollOffset -= scrollSpeed;
                }
            }
            // Direction flips once the offset passes the limit or goes below -10. With limit 69
            // and speed 2, it swings between 70 and -12.
            if(scrollOffset > scrollLimit || scrollOffset < -10) {
                reverse = !reverse;
                return;
            }
        }else{
            scrollOffset = 0;
            pauseTicks = 0;
        }
    }

}
