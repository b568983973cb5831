/*
 * Holds a row of icons and, when they are too wide for the view, slides them back and forth. The
 * constructor decides whether scrolling is needed. advance() is called each tick to move the
 * offset and pause at each end, and drawItems() draws the icons with that offset.
 */
package game3;

public final class SlideBounce {

    public int startX;

    public byte mode;

    public short itemCount;

    public ObjectList items = new ObjectList();

    private int offset;

    public boolean scrolling = false;

    private boolean reversed = false;

    private int timer;

    private int step = 1;

    private int maxOffset = 0;

    private int itemSize = 29;

    private int threshold = 93;

    private int pause = 20;

    private boolean pausing = false;

    private int pauseUntil;

    public SlideBounce(int startX, byte mode, short itemCount) {
        this.startX = startX;
        this.mode = mode;
        this.itemCount = itemCount;
        // Items are itemSize wide with 3-pixel gaps: 4 items give 32*4 - 3 = 125, past the 93
        // threshold, so maxOffset is 32.
        int totalWidth = (itemSize + 3) * itemCount - 3;
        offset = 0;
        timer = 0;
        reversed = false;
        if (totalWidth > threshold) {
            maxOffset = totalWidth - threshold;
            scrolling = true;
        } else {
            scrolling = false;
        }
    }

    public final void drawItems(Graphics2 g, int x, int y) {
        if (scrolling && itemCount > 3) {
            for (int i = 0; i < itemCount; i++) {
                MultiLineLabel item = (MultiLineLabel) items.get(i);
                item.drawHighlighted(g, x - offset + (itemSize + 3) * i + itemSize / 2, y + itemSize / 2, itemSize);
            }
        } else {
            // Without scrolling, only the first three slots are drawn, and empty ones are skipped.
            for (int i = 0; i < 3; i++) {
                MultiLineLabel item = (MultiLineLabel) items.get(i);
                if (item != null) {
                    item.drawHighlighted(g, x + (itemSize + 3) * i + itemSize / 2, y + itemSize / 2, itemSize);
                }
            }
        }
    }

    public final void advance() {
        if (scrolling) {
            timer++;
            if (pausing) {
                if (timer > pauseUntil) {
                    pausing = false;
                } else {
                    return;
                }
            }
            // After the first 10 ticks the offset moves one step per tick.
            if (timer > 10) {
                if (!reversed) offset += step; else offset -= step;
            }
            // The turn is detected one step past either end (offset maxOffset + 1 or -1); the
            // direction flips and motion holds for pause ticks.
            if (offset > maxOffset || offset < 0) {
                reversed = !reversed;
                pausing = true;
                pauseUntil = timer + pause;
            }
        } else {
            offset = 0;
            timer = 0;
            pausing = false;
        }
    }
}
