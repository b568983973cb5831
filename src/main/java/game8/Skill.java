/*
 * The constructor decides from count whether the row needs scrolling. tick moves the offset once
 * per call, and draw places each TooltipPanel cell using that offset.
 */
package game8;

// Row of icons that scrolls back and forth when it is wider than the visible area
public final class Skill {
    public int size;
    public byte kind;
    public short count;
    public ObjectList items = new ObjectList();
    private int offset;
    public boolean scrolling = false;
    /** Set by ScreenManager while this row is the highlighted one. */
    public boolean selected;
    private boolean reversed = false;
    private int tick;
    private int speed = 1;
    private int range = 0;
    private int cellSize = 29;
    private int maxOffset = 93;
    private int pauseTicks = 20;
    private boolean paused = false;
    private int resumeTick;

    public Skill(int size, byte kind, short count) {
        this.size = size;
        this.kind = kind;
        this.count = count;
        // Width is count cells of 29 with 3-pixel gaps, minus the trailing gap; e.g. count 4 gives
        // 32·4 − 3 = 125, which exceeds 93, so range is 32.
        int total = (cellSize + 3) * this.count - 3;
        offset = 0;
        tick = 0;
        reversed = false;
        if (total > maxOffset) {
            range = total - maxOffset;
            scrolling = true;
        } else {
            scrolling = false;
        }
    }

    public final void draw(GfxContext g, int x, int y) {
        int i;
        TooltipPanel item;
        // Rows that fit, or have at most three items, draw only the first three slots without
        // shifting and skip empty ones.
        if (scrolling && count > 3) {
            for (i = 0; i < count; i++) {
                item = (TooltipPanel) items.get(i);
                item.draw(g, x - offset + (cellSize + 3) * i + cellSize / 2, y + cellSize / 2, cellSize);
            }
        } else {
            for (i = 0; i < 3; i++) {
                item = (TooltipPanel) items.get(i);
                if (item != null) {
                    item.draw(g, x + (cellSize + 3) * i + cellSize / 2, y + cellSize / 2, cellSize);
                }
            }
        }
    }

    public final void tick() {
        if (scrolling) {
            tick++;
            if (paused) {
                if (tick <= resumeTick) {
                    return;
                }
                paused = false;
            }
            // Movement starts only after 10 ticks. On passing 0 or range, the direction flips and
            // the row rests for 20 ticks before moving again.
            if (tick > 10) {
                if (!reversed) {
                    offset = offset + speed;
                } else {
                    offset -= speed;
                }
            }
            if (offset > range || offset < 0) {
                reversed = !reversed;
                paused = true;
                resumeTick = tick + pauseTicks;
                return;
            }
            return;
        }
        // A row that does not scroll is held at its start.
        offset = 0;
        tick = 0;
        paused = false;
    }
}
