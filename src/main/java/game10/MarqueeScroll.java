/*
 * Scrolls a line of text back and forth when it is wider than visibleWidth. startScroll measures
 * the text, resets the state and decides whether scrolling is needed. tickScroll is then called
 * once per frame to move scrollOffset, which callers subtract from the text's x position.
 */
package game10;

public final class MarqueeScroll {
    public int scrollOffset;
    public int scrollLimit = 0;
    public int visibleWidth;
    public int scrollSpeed = 2;
    
    public int pauseTicks;
    public boolean needsScroll = false;
    private boolean reverse = false;

    public MarqueeScroll(int maxWidth) {
        this.visibleWidth = maxWidth;
    }

    public final void startScroll(String text, Fonts font) {
        int textWidth = font.measure(text);
        this.scrollOffset = 0;
        this.pauseTicks = 0;
        this.reverse = false;
        if (textWidth > this.visibleWidth) {
            // The limit is the overflow plus 20 pixels. For example, text 150 wide in a 100-wide
            // box gives a limit of 70.
            this.scrollLimit = textWidth - this.visibleWidth + 20;
            this.needsScroll = true;
        } else {
            this.needsScroll = false;
        }
    }

    public final void tickScroll() {
        if (this.needsScroll) {
            // pauseTicks keeps counting after startScroll, so movement begins on the 11th tick and
            // then continues every tick.
            this.pauseTicks++;
            // start moving only after a short pause
            if (this.pauseTicks > 10) {
                if (!this.reverse) {
                    this.scrollOffset += this.scrollSpeed;
                } else {
                    this.scrollOffset -= this.scrollSpeed;
                }
            }
            // The test runs after the step, so the offset overshoots before turning. With speed 2
            // and limit 70 it turns at 72, then runs back down to -12 and turns again.
            if (this.scrollOffset > this.scrollLimit || this.scrollOffset < -10) {
                this.reverse = !this.reverse;
            }
        } else {
            // Text that fits stays pinned at offset 0 with the pause counter cleared.
            this.scrollOffset = 0;
            this.pauseTicks = 0;
        }
    }
}
