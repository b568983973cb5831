/*
 * Lays out a horizontal row of icon labels, each itemSize wide with 3-pixel gaps, and bounces the
 * row back and forth when it is wider than the visible span. The constructor works out from count
 * how far the row overflows. tick(), called once per frame, moves offset between 0 and that
 * overflow and pauses at each end. drawItems() places each label using that offset. When the row
 * fits, tick keeps offset at zero and drawItems draws only the first three slots, unshifted.
 */
package game11;

public final class BounceStrip {
    public int width;
    public byte kind;
    public ObjectList items = new ObjectList();
    private int offset;
    public boolean overflowing = false;
    private boolean reversed = false;
    private int tick;
    private int speed = 1;
    private int overflow = 0;
    private int itemSize = 29;
    private int visibleSpan = 93;
    private int pauseTicks = 20;
    private boolean pausing = false;
    private int pauseUntil;
    public short count;

    public BounceStrip(int width, byte kind, short count) {
        this.width = width;
        this.kind = kind;
        this.count = count;
        BounceStrip self = this;
        // Row width is count items plus the gaps between them; e.g. 4 items give 32*4-3 = 125,
        // which is 32 more than 93, so overflow is 32.
        int total = (itemSize + 3) * self.count - 3;
        self.offset = 0;
        self.tick = 0;
        self.reversed = false;
        if (total > self.visibleSpan) {
            self.overflow = total - self.visibleSpan;
            self.overflowing = true;
        } else {
            self.overflowing = false;
        }
    }

    public final void drawItems(Painter painter, int x, int y) {
        // Scrolled layout is used only with more than three items; otherwise slots 0..2 are drawn
        // and empty slots are skipped, since items.get returns null for an index past the end.
        if (overflowing && count > 3) {
            for (int idx = 0; idx < count; ++idx) {
                LabelWidget label = (LabelWidget) items.get(idx);
                label.drawIcon(painter,
                    x - offset + (itemSize + 3) * idx + itemSize / 2,
                    y + itemSize / 2, itemSize);
            }
        } else {
            for (int idx = 0; idx < 3; ++idx) {
                LabelWidget label = (LabelWidget) items.get(idx);
                if (label != null) {
                    label.drawIcon(painter,
                        x + (itemSize + 3) * idx + itemSize / 2,
                        y + itemSize / 2, itemSize);
                }
            }
        }
    }

    public final void tick() {
        if (overflowing) {
            ++tick;
            if (pausing) {
                if (tick > pauseUntil) {
                    pausing = false;
                } else {
                    return;
                }
            }
            // Movement starts only after the first ten ticks, which holds the strip still at
            // first.
            if (tick > 10) {
                if (!reversed) {
                    offset += speed;
                } else {
                    offset -= speed;
                }
            }
            // turn around at either end and wait a moment
            if (offset > overflow || offset < 0) {
                reversed = !reversed;
                pausing = true;
                pauseUntil = tick + pauseTicks;
            }
        } else {
            // A strip that fits stays parked at its start with a fresh tick count.
            offset = 0;
            tick = 0;
            pausing = false;
        }
    }
}
