/*
 * Row of MultiLineButton items 29 pixels wide with 3-pixel gaps. When the row is wider than 93
 * pixels, update moves it back and forth horizontally, pausing at each end. draw reads the offset
 * that update produces.
 */
package game10;

public final class SkillBlock {
    public int slotHeight;
    public byte kind;
    public short itemCount;
    public ObjectList items = new ObjectList();
    private int offset;
    public boolean animated = false;
    private boolean reverse = false;
    private int frame;
    private int speed = 1;
    private int range = 0;
    private int cellSize = 29;
    private int threshold = 93;
    private int pause = 20;
    private boolean paused = false;
    private int pauseUntil;

    public SkillBlock(int height, byte type, short count)
    {
        slotHeight = height;
        kind = type;
        itemCount = count;
        // Total width is (29 + 3) * count - 3: four items give 125, over 93, so the scroll range
        // is 32; three items give exactly 93 and stay still.
        int totalWidth = (cellSize + 3) * itemCount - 3;
        offset = 0;
        frame = 0;
        reverse = false;
        if(totalWidth > threshold) {
            range = totalWidth - threshold;
            animated = true;
        } else {
            animated = false;
        }
    }

    public final void draw(Painter g, int baseX, int baseY)
    {
        // Scrolled drawing needs more than three items; otherwise only the first three slots are
        // drawn, and empty slots are skipped.
        if(animated && itemCount > 3)
        {
            for(int i = 0; i < itemCount; i++)
            {
                MultiLineButton item = (MultiLineButton)items.get(i);
                // Each item is centred in its cell: x = baseX - offset + 32 * i + 14.
                item.drawItem(g, baseX - offset + (cellSize + 3) * i + cellSize / 2, baseY + cellSize / 2, cellSize);
            }
        } else
        {
            for(int i = 0; i < 3; i++)
            {
                MultiLineButton item = (MultiLineButton)items.get(i);
                if(item != null) {
                    item.drawItem(g, baseX + (cellSize + 3) * i + cellSize / 2, baseY + cellSize / 2, cellSize);
                }
            }
        }
    }

    /**
     * Movement starts once frame passes 10. When offset leaves 0..range, direction flips and a
     * 20-frame pause begins. Offset overshoots by one step first: with range 32 and speed 1 it
     * reaches 33, pauses, then returns to 32.
     */
    public final void update()
    {
        if(animated)
        {
            frame++;
            if(paused)
            {
                if(frame > pauseUntil) {
                    paused = false;
                } else {
                    return;
                }
            }
            if(frame > 10)
            {
                if(!reverse) {
                    offset += speed;
                } else {
                    offset -= speed;
                }
            }
            if(offset > range || offset < 0)
            {
                reverse = !reverse;
                paused = true;
                pauseUntil = frame + pause;
            }
        } else
        {
            // A non-animated block keeps its movement state at rest, so a later switch to animated
            // starts from zero.
            offset = 0;
            frame = 0;
            paused = false;
        }
    }
}
