/*
 * Places a list of Buttons in a centred two-column grid, either inside the box given by originX,
 * originY, itemWidth and itemHeight or along the bottom of the scaled canvas. Callers set those
 * public fields first. Each layout method then computes firstX and columnGap and positions every
 * button, hovering the first one unless simple mode is on. onPointer and paint are empty here, so
 * subclasses supply input and drawing.
 */
package game4;

public class ItemLayout extends NavigableScreen {

    // ───────────────────── instance fields ─────────────────────
    public byte style;
    public int originX;
    public int originY;
    public int itemWidth;
    public int itemHeight;
    public int extraGap;
    /**
     * Scratch values that each layout call recomputes before placing any button.
     */
    private int firstX;
    private int columnGap;

    // ───────────────────── constructor ─────────────────────
    public ItemLayout(byte style) {
        this.style = style;
    }

    // ───────────────────── methods ─────────────────────
    public final void setBusy() {
        GameState.busyState = 2;
    }

    /**
     * A null or empty list is left alone. Buttons fill rows of two, with the right column one
     * button width plus the gap further over. When there are exactly three buttons, the third is
     * centred on its own row.
     */
    public void layoutItems(int yOffset, ObjectList items) {
        if (items == null) {
            return;
        }
        if (items.size() > 0) {
            int count = items.size();
            // A single button is centred with no gap. Otherwise the column pair is centred:
            // originX 0, itemWidth 200 and defaultWidth 60 give firstX 100 - 5 - 30 = 65, and the
            // right column sits at 65 + 70 = 135.
            if (count == 1) {
                firstX = originX + itemWidth / 2;
                columnGap = 0;
            } else {
                columnGap = 10;
                firstX = originX + itemWidth / 2 - columnGap / 2 - Button.defaultWidth / 2;
            }
            for (int i = 0; i < count; i++) {
                Button button = (Button) items.get(i);
                button.hovered = false;
                if (count == 3 && i == 2) {
                    button.place(originX + itemWidth / 2,
                        originY + itemHeight - Button.defaultHeight - (count - 1) / 2 * (Button.defaultHeight + 5) + Button.defaultHeight / 2 + 2 + i / 2 * (Button.defaultHeight + 5) + yOffset - 5,
                        null, button.label);
                } else {
                    // Each further row, i / 2, moves down by defaultHeight + 5. The block is first
                    // lifted according to (count - 1) / 2, so more buttons start higher, and
                    // yOffset then shifts it.
                    button.place(firstX + i % 2 * (Button.defaultWidth + columnGap),
                        originY + itemHeight - Button.defaultHeight / 2 - ((count - 1) / 2 * Button.defaultHeight + 5) + 2 + i / 2 * (Button.defaultHeight + 5) + yOffset - 5,
                        null, button.label);
                }
                // Every button is un-hovered above, and only the first is hovered again, and only
                // outside simple mode.
                if (i == 0 && !GameState.simpleMode) {
                    button.hovered = true;
                }
            }
            return;
        }
    }

    /**
     * Uses the same column choice as layoutItems, but every button shares one y, half a button
     * height above the bottom of GameCanvas.scaledHeight plus 2.
     */
    public final void layoutBottomItems(ObjectList items) {
        if (items == null) {
            return;
        }
        if (items.size() > 0) {
            int count = items.size();
            if (count == 1) {
                firstX = originX + itemWidth / 2;
                columnGap = 0;
            } else {
                columnGap = 10;
                firstX = originX + itemWidth / 2 - columnGap / 2 - Button.defaultWidth / 2;
            }
            for (int i = 0; i < count; i++) {
                Button button = (Button) items.get(i);
                button.hovered = false;
                if (count == 3 && i == 2) {
                    button.place(originX + itemWidth / 2,
                        GameCanvas.scaledHeight - Button.defaultHeight / 2 + 2,
                        null, button.label);
                } else {
                    button.place(firstX + i % 2 * (Button.defaultWidth + columnGap),
                        GameCanvas.scaledHeight - Button.defaultHeight / 2 + 2,
                        null, button.label);
                }
                if (i == 0 && !GameState.simpleMode) {
                    button.hovered = true;
                }
            }
            return;
        }
    }

    public void onPointer(int x, int y) {
        return;
    }

    public void paint(ScreenGraphics g) {
        return;
    }
}
