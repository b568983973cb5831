/*
 * Base screen that places a list of MenuItem buttons two per row, centred on a cell. layoutRow
 * puts them near the bottom of the cell plus an offset, and layoutFixed puts them at the bottom of
 * the screen. onAction and draw do nothing here, so subclasses override them.
 */
package game5;

public class ListPanel extends NavigableScreen
{
    public byte layoutType;
    /**
     * The cell rectangle is read by both layout methods but set by neither.
     */
    public int originX;
    public int originY;
    public int cellWidth;
    public int cellHeight;
    public int spacing;
    /**
     * Scratch values rewritten by each layout call.
     */
    private int startX;
    private int buttonGap;
    
    public ListPanel(final byte layoutType) {
        this.layoutType = layoutType;
    }
    
    public final void setDefaultState() {
        Game.screenMode = 2;
    }
    
    /**
     * A null or empty list does nothing. With 2 or more buttons, a cellWidth of 200 and a
     * defaultWidth of 60, startX = 100 - 5 - 30 = 65 and the right column sits at 65 + 70 = 135,
     * so both are symmetric about the centre at 100.
     */
    public void layoutRow(final int yOffset, final ObjectList items) {
        if (items == null) {
        	return;
        }
        if (items.size() > 0) {
            final int count;
            if ((count = items.size()) == 1) {
                this.startX = this.originX + this.cellWidth / 2;
                this.buttonGap = 0;
            }
            else {
                this.buttonGap = 10;
                this.startX = this.originX + this.cellWidth / 2 - this.buttonGap / 2 - MenuItem.defaultWidth / 2;
            }
            for (int i = 0; i < count; ++i) {
                final MenuItem btn = (MenuItem)items.get(i);
                btn.hovered = false;
                // Only the x differs here: the third of three buttons is centred alone on the
                // second row, which ends up at the same y as the general formula would give.
                if (count == 3 && i == 2) {
                    btn.setLayout(this.originX + this.cellWidth / 2, this.originY + this.cellHeight - MenuItem.defaultHeight - (count - 1) / 2 * (MenuItem.defaultHeight + 5) + MenuItem.defaultHeight / 2 + 2 + i / 2 * (MenuItem.defaultHeight + 5) + yOffset - 5, null, btn.text);
                }
                else {
                    btn.setLayout(this.startX + i % 2 * (MenuItem.defaultWidth + this.buttonGap), this.originY + this.cellHeight - MenuItem.defaultHeight / 2 - ((count - 1) / 2 * MenuItem.defaultHeight + 5) + 2 + i / 2 * (MenuItem.defaultHeight + 5) + yOffset - 5, null, btn.text);
                }
                // The first button starts highlighted unless numbered mode is on.
                if (i == 0 && !Game.numbered) {
                    btn.hovered = true;
                }
            }
        }
    }
    
    /**
     * Uses the same column placement as layoutRow, but every button gets the y of the screen's
     * bottom edge.
     */
    public final void layoutFixed(final ObjectList items) {
        if (items == null) {
        	return;
        }
        if (items.size() > 0) {
            final int count;
            if ((count = items.size()) == 1) {
                this.startX = this.originX + this.cellWidth / 2;
                this.buttonGap = 0;
            }
            else {
                this.buttonGap = 10;
                this.startX = this.originX + this.cellWidth / 2 - this.buttonGap / 2 - MenuItem.defaultWidth / 2;
            }
            for (int i = 0; i < count; ++i) {
                final MenuItem btn = (MenuItem)items.get(i);
                btn.hovered = false;
                if (count == 3 && i == 2) {
                    btn.setLayout(this.originX + this.cellWidth / 2, GameCanvas.screenHeight - MenuItem.defaultHeight / 2 + 2, null, btn.text);
                }
                else {
                    btn.setLayout(this.startX + i % 2 * (MenuItem.defaultWidth + this.buttonGap), GameCanvas.screenHeight - MenuItem.defaultHeight / 2 + 2, null, btn.text);
                }
                if (i == 0 && !Game.numbered) {
                    btn.hovered = true;
                }
            }
        }
    }
    
    public void onAction(final int action, final int actionArg) {
    }
    
    public void draw(final Painter painter) {
    }
}
