/*
 * Positions a list of MenuButtons in up to two columns, either at the bottom of a slot area or
 * along the screen's bottom edge. The first button is marked hovered unless touch mode is on.
 * originX, originY, slotWidth and slotHeight must be set by the caller before either layout method
 * runs; updateState only moves input focus.
 */
package game7;

public class ItemLayout extends GameScreen 
{

    /**
     * The alignment is stored but not read by this code.
     */
    public ItemLayout(final byte align) {
        this.alignment = align;
    }
    
    @Override
    public final void updateState() {
        GameState3.inputFocus = 2;
    }
    
    /**
     * paramInt shifts every button vertically. A single button is centred with no gap. Otherwise
     * buttons fill two columns 10 px apart, row by row. For example, with originX 0, slotWidth 200
     * and width 60, startX is 100 - 5 - 30 = 65 and the second column is at 135. In a list of
     * three, the third button is centred on its own row.
     */
    public void layoutItemsAt(final int paramInt, final ObjectList vec) {
        if (vec == null) {
            return;
        }
        if (vec.size() > 0) {
            int size = 0;
            size = vec.size();
            if (size == 1) {
                this.startX = this.originX + this.slotWidth / 2;
                this.itemGap = 0;
            }
            else {
                this.itemGap = 10;
                this.startX = this.originX + this.slotWidth / 2 - this.itemGap / 2 - MenuButton.defaultWidth / 2;
            }
        for (int i = 0; i < size; ++i) {
            final MenuButton btn = (MenuButton)vec.get(i);
            btn.hovered = false;
            if (size == 3 && i == 2) {
                btn.place(this.originX + this.slotWidth / 2, this.originY + this.slotHeight - MenuButton.defaultHeight - (size - 1) / 2 * (MenuButton.defaultHeight + 5) + MenuButton.defaultHeight / 2 + 2 + i / 2 * (MenuButton.defaultHeight + 5) + paramInt - 5, null, btn.text);
            }
            else {
                btn.place(this.startX + i % 2 * (MenuButton.defaultWidth + this.itemGap), this.originY + this.slotHeight - MenuButton.defaultHeight / 2 - ((size - 1) / 2 * MenuButton.defaultHeight + 5) + 2 + i / 2 * (MenuButton.defaultHeight + 5) + paramInt - 5, null, btn.text);
            }
            if (i == 0 && !GameState3.touchMode) {
                btn.hovered = true;
            }
        }
            return;
        }
    }
    
    /**
     * Uses the same column rule, but every button sits on one line just above the screen's bottom
     * edge; a third of three is centred on that same line.
     */
    public final void layoutItemsCentered(final ObjectList vec) {
        if (vec == null) {
            return;
        }
        if (vec.size() > 0) {
            int size = 0;
            size = vec.size();
            if (size == 1) {
                this.startX = this.originX + this.slotWidth / 2;
                this.itemGap = 0;
            }
            else {
                this.itemGap = 10;
                this.startX = this.originX + this.slotWidth / 2 - this.itemGap / 2 - MenuButton.defaultWidth / 2;
            }
        for (int i = 0; i < size; ++i) {
            final MenuButton btn = (MenuButton)vec.get(i);
            btn.hovered = false;
            if (size == 3 && i == 2) {
                btn.place(this.originX + this.slotWidth / 2, ScreenInfo.height - MenuButton.defaultHeight / 2 + 2, null, btn.text);
            }
            else {
                btn.place(this.startX + i % 2 * (MenuButton.defaultWidth + this.itemGap), ScreenInfo.height - MenuButton.defaultHeight / 2 + 2, null, btn.text);
            }
            if (i == 0 && !GameState3.touchMode) {
                btn.hovered = true;
            }
        }
            return;
        }
    }
    
    public void onChange(final int n, final int n2) {
    }
    
    public void drawScreen(final Painter painter) {
    }
    
    public byte alignment;
    public int originX;
    public int originY;
    public int slotWidth;
    public int slotHeight;
    public int rowGap;
    private int startX;
    private int itemGap;
}
