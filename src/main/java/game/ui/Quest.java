/*
 * A row of item slots, each 29 px wide with a 3 px gap, shown in a 93 px window of three slots.
 * When the slots are wider than that window, tick() moves a horizontal offset back and forth
 * between 0 and maxOffset, pausing at each end. drawSlots then shifts every slot left by that
 * offset.
 */
package game.ui;

public final class Quest {

    public int id;
    public short count;          // how many items in this row
    public byte level;

    public ObjectList slots = new ObjectList();
    private int offset;
    public boolean scrolling = false;
    private boolean reverse = false;
    private int tick;
    private int speed = 1;
    private int maxOffset = 0;
    private int slotSize = 29;
    private int threshold = 93; // 3 slots * (slotSize + 3) - 3
    private int pause = 20;
    private boolean paused = false;
    private int pauseEnd;

    public Quest(int _id, byte _level, short _count) {
        this.id = _id;
        this.level = _level;
        this.count = _count;

        // For example, count 5 gives 32 * 5 - 3 = 157 px, which exceeds 93, so maxOffset is 64.
        int totalWidth = (slotSize + 3) * this.count - 3;
        this.offset = 0;
        this.tick = 0;
        this.reverse = false;

        if (totalWidth > this.threshold) {
            this.maxOffset = totalWidth - this.threshold;
            this.scrolling = true;
        } else {
            this.scrolling = false;
        }
    }

    public final void drawSlots(ScreenCanvas g, int _x, int _y) {

        // A scrolling row draws all count entries at the offset; otherwise only the first three
        // slots are drawn, and empty ones are skipped.
        if (scrolling && count > 3) {
            for (int i = 0; i < count; ++i) {
                IconTextEntry entry = (IconTextEntry) slots.get(i);
                entry.drawItem(g, _x - offset + (slotSize + 3) * i + slotSize / 2, _y + slotSize / 2, slotSize);
            }
        } else {
            for (int i = 0; i < 3; ++i) {
                IconTextEntry entry = (IconTextEntry) slots.get(i);
                if (entry != null) {
                    entry.drawItem(g, _x + (slotSize + 3) * i + slotSize / 2, _y + slotSize / 2, slotSize);
                }
            }
        }
    }

    /**
     * Advances the scrolling animation.
     */
    public final void tick() {
        if (scrolling) {
            tick++;

            if (paused) {
                if (tick <= pauseEnd) {
                    return;
                }
                paused = false;
            }

            // Movement starts only after the first 10 ticks.
            if (tick > 10) {
                if (!reverse) {
                    offset += speed;
                } else {
                    offset -= speed;
                }
            }

            // The offset reverses only after passing an end by one step; with speed 1 and
            // maxOffset 64 it turns at 65, then holds for 20 ticks.
            if (offset > maxOffset || offset < 0) {
                reverse = !reverse;
                paused = true;
                pauseEnd = tick + pause;
            }
        } else {
            // A row that fits stays at rest, with its animation state reset.
            offset = 0;
            tick = 0;
            paused = false;
        }
    }
}
