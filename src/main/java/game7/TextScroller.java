/*
 * Scrolls text that is wider than a fixed view back and forth. startScroll measures the text and
 * resets the state, then each updateScroll call moves scrollOffset by scrollSpeed and turns it at
 * either end.
 */
package game7;

public final class TextScroller
{

    public int scrollRange;

    public int viewWidth;

    public int scrollSpeed;

    public int scrollOffset;

    public int pauseTimer;

    public boolean scrolling;

    private boolean reverse;

    public TextScroller(int width)
    {
        scrollRange = 0;
        scrollSpeed = 2;
        scrolling = false;
        reverse = false;
        viewWidth = width;
    }

    public final void startScroll(String text, Fonts font)
    {
        int newTextWidth = font.measure(text);
        scrollOffset = 0;
        pauseTimer = 0;
        reverse = false;
        if(newTextWidth > viewWidth)
        {
            // Example: text 150 wide in a 100-wide view gives a range of 70, so the offset runs 20
            // past the overflow.
            scrollRange = (newTextWidth - viewWidth) + 20;
            scrolling = true;
        } else
        {
            scrolling = false;
        }
    }

    public final void updateScroll()
    {
        // after a short pause the offset moves back and forth between -10 and scrollRange
        if(scrolling)
        {
            // pauseTimer is reset only by startScroll or when scrolling stops, so the 10-call
            // pause happens once at the start, not at each turn.
            pauseTimer++;
            if(pauseTimer > 10)
                if(!reverse)
                    scrollOffset += scrollSpeed;
                else
                    scrollOffset -= scrollSpeed;
            // The check runs after the move, so the offset can pass a bound by up to scrollSpeed
            // before it turns.
            if(scrollOffset > scrollRange || scrollOffset < -10)
                reverse = !reverse;
        } else
        {
            scrollOffset = 0;
            pauseTimer = 0;
        }
    }
}
