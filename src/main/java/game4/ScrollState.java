/*
 * Scrolls a line of text back and forth when it is wider than its view: startScroll measures the
 * text and turns scrolling on or off, and each later call to advance moves scrollOffset after a
 * short pause and turns it around at either end.
 */
package game4;

public final class ScrollState {
    public int scrollRange;
    public int viewWidth;
    public int scrollSpeed;
    public int scrollOffset;
    public int tick;
    public boolean scrolling;
    private boolean reverse;

    public ScrollState(int viewWidth) {
        scrollRange = 0;
        scrollSpeed = 2;
        scrolling = false;
        reverse = false;
        this.viewWidth = viewWidth;
    }

    public void startScroll(String text, Fonts font) {
        int textWidth = font.measure(text);
        scrollOffset = 0;
        tick = 0;
        reverse = false;
        if (textWidth > viewWidth) {
            // Text 150 wide in a view of 100 gives a range of 70.
            scrollRange = textWidth - viewWidth + 20;
            scrolling = true;
        } else {
            scrolling = false;
        }

    }

    public void advance() {
        if (scrolling) {
            ++tick;
            // wait a few ticks before the text starts moving
            if (tick > 10) {
                if (!reverse) {
                    scrollOffset += scrollSpeed;
                } else {
                    scrollOffset -= scrollSpeed;
                }
            }

            // The check comes after the move, so the offset can pass either bound by up to
            // scrollSpeed before it turns.
            if (scrollOffset > scrollRange || scrollOffset < -10) {
                reverse = !reverse;
            }

        } else {
            scrollOffset = 0;
            tick = 0;
        }
    }
}
