/*
 * Lays out a row of item slots, each 29 pixels wide with 3-pixel gaps. When the row is longer than
 * the 93-pixel window, it scrolls back and forth. advance moves the offset by speed after the
 * first 10 ticks, turns at either end and pauses 20 ticks. drawSlots shifts every slot left by the
 * current offset.
 */
package unnamed;

public final class ScrollingReel {
    public int width;
    public byte kind;
    public short count;
    public ObjectList items;
    private int offset;
    public boolean scrolling;
    private boolean reverse;
    private int ticks;
    private int speed;
    private int maxOffset;
    private int slotSize;
    private int wrapOffset;
    private int pauseTicks;
    private boolean pausing;
    private int pauseUntil;

    public ScrollingReel(int width, byte kind, short itemCount) {
        items = new ObjectList();
        scrolling = false;
        reverse = false;
        speed = 1;
        maxOffset = 0;
        slotSize = 29;
        wrapOffset = 93;
        pauseTicks = 20;
        pausing = false;
        this.width = width;
        this.kind = kind;
        count = itemCount;
        // For example, 4 items span 32 * 4 - 3 = 125 pixels, 32 more than the window, so maxOffset
        // is 32 and scrolling turns on. 3 items span exactly 93 and stay still.
        int reelLength = (slotSize + 3) * count - 3;
        offset = 0;
        ticks = 0;
        reverse = false;

        if (reelLength > wrapOffset) {
            maxOffset = reelLength - wrapOffset;
            scrolling = true;
        } else
            scrolling = false;
    }

    public final void drawSlots(ScreenGraphics g, int x, int y) {
        // A reel that does not scroll draws only the first three slots, skipping empty ones.
        if (scrolling && count > 3) {
            for (int i = 0; i < count; i++) {
                ItemLabel slot = (ItemLabel) items.get(i);
                slot.draw(g, (x - offset) + (slotSize + 3) * i + slotSize / 2, y + slotSize / 2, slotSize);
            }
        } else {
            for (int i = 0; i < 3; i++) {
                ItemLabel item = (ItemLabel) items.get(i);
                if (item != null)
                    item.draw(g, x + (slotSize + 3) * i + slotSize / 2, y + slotSize / 2, slotSize);
            }
        }
    }

    public final void advance() {
        if (scrolling) {
            ticks++;

            if (pausing) {
                // During a pause the offset stays put until ticks passes pauseUntil.
                if (ticks <= pauseUntil)
                    return;

                pausing = false;
            }
            if (ticks > 10) {
                if (!reverse)
                    offset += speed;
                else
                    offset -= speed;
            }
            // The offset overshoots by one step before turning, e.g. it reaches maxOffset + 1 or
            // -1. The next step then brings it back within range.
            if (offset > maxOffset || offset < 0) {
                reverse = !reverse;
                pausing = true;
                pauseUntil = ticks + pauseTicks;
            }
        } else {
            // A reel that does not scroll keeps its offset, tick count and pause state at their
            // start values.
            offset = 0;
            ticks = 0;
            pausing = false;
        }
    }
}
