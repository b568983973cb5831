/*
 * Scrolls text wider than visibleWidth back and forth: startScroll measures the text and sets how
 * far it may move, and advanceScroll, called once per frame, moves the offset after a 10-frame
 * pause and turns around at either end.
 */
package game8;

public final class TextScroller {
    public int extraScroll = 0;
    public int visibleWidth;
    public int scrollStep = 2;
    public int scrollOffset;
    public int frameCounter;
    public boolean scrolling = false;
    private boolean reversing = false;

    public TextScroller(int visibleWidth) {
        this.visibleWidth = visibleWidth;
    }

    public final void startScroll(String text, Fonts font) {
        int textWidth = font.width(text);
        this.scrollOffset = 0;
        this.frameCounter = 0;
        this.reversing = false;
        if (textWidth > this.visibleWidth) {
            // The far turning point is the overflow plus 20 pixels: a 150-pixel name in a
            // 101-pixel column gives 69.
            this.extraScroll = textWidth - this.visibleWidth + 20;
            this.scrolling = true;
        } else {
            this.scrolling = false;
        }
    }

    public final void advanceScroll() {
        if (this.scrolling) {
            ++this.frameCounter;
            if (this.frameCounter > 10) {
                if (!this.reversing) {
                    this.scrollOffset += this.scrollStep;
                } else {
                    this.scrollOffset -= this.scrollStep;
                }
            }

            // Direction flips past extraScroll or below -10; frameCounter keeps counting, so only
            // the first pass waits.
            if (this.scrollOffset > this.extraScroll || this.scrollOffset < -10) {
                this.reversing = !this.reversing;
            }
        } else {
            this.scrollOffset = 0;
            this.frameCounter = 0;
        }

    }
}
