/*
 * Places a list of buttons in a grid of two columns, either centred in the rectangle given by
 * originX, originY, width and height and shifted by a base y, or in one row just above the bottom
 * of the screen. Both layout methods reset the hover flag on every button and then set it only on
 * the first one, unless compact mode is on. startX and spacing are worked out again on each call,
 * so the last call decides their values.
 */
package game11;

public class ItemListLayout extends BaseScreen2
{
    public byte kind;
    public int originX, originY, width, height, padding;
    /**
     * Column start and gap shared by the two layout methods; each call sets both before its loop
     * reads them.
     */
    private int startX, spacing;
    
    public ItemListLayout(final byte kind) {
        this.kind = kind;
    }
    
    public final void setGameMode() {
        GameState.gameMode = 2;
    }
    
    public void layoutItemsAt(final int baseY, final ObjectList list) {
        if (list == null) {
            return;
        }
        if (list.size() > 0) {
            final int size;
            // A single button is centred on the middle of the rectangle with no gap.
            if ((size = list.size()) == 1) {
                startX = originX + width / 2;
                spacing = 0;
            } else {
                spacing = 10;
                // With two or more buttons, the left column sits half a gap and half a button
                // width left of centre. For example, originX 0, width 240 and button width 80 give
                // startX 120 - 5 - 40 = 75, and the right column at 75 + 90 = 165.
                startX = originX + width / 2 - spacing / 2 - Button.defaultWidth / 2;
            }
            for (int i = 0; i < size; ++i) {
                final Button button;
                (button = (Button)list.get(i)).hovered = false;
                // With exactly three buttons, the third sits alone on the second row and is
                // centred, not placed in the left column.
                if (size == 3 && i == 2) {
                    button.setLayout(originX + width / 2, originY + height - Button.defaultHeight - (size - 1) / 2 * (Button.defaultHeight + 5) + Button.defaultHeight / 2 + 2 + i / 2 * (Button.defaultHeight + 5) + baseY - 5, null, button.text);
                } else {
                    // i % 2 picks the column and i / 2 picks the row, and rows are one button
                    // height plus 5 apart. The whole block is moved up by (size - 1) / 2 rows from
                    // the bottom of the rectangle and then shifted by baseY.
                    button.setLayout(startX + i % 2 * (Button.defaultWidth + spacing), originY + height - Button.defaultHeight / 2 - ((size - 1) / 2 * Button.defaultHeight + 5) + 2 + i / 2 * (Button.defaultHeight + 5) + baseY - 5, null, button.text);
                }
                if (i == 0 && !GameState.compactMode) {
                    button.hovered = true;
                }
            }
        }
    }
    
    public final void layoutItemsBottom(final ObjectList list) {
        if (list == null) {
            return;
        }
        if (list.size() > 0) {
            final int size;
            if ((size = list.size()) == 1) {
                startX = originX + width / 2;
                spacing = 0;
            } else {
                spacing = 10;
                startX = originX + width / 2 - spacing / 2 - Button.defaultWidth / 2;
            }
            for (int i = 0; i < size; ++i) {
                final Button button;
                (button = (Button)list.get(i)).hovered = false;
                if (size == 3 && i == 2) {
                    // Every button gets the same y, half a button height above the screen bottom
                    // plus 2, so rows are not stacked here.
                    button.setLayout(originX + width / 2, GameCanvas.screenHeight - Button.defaultHeight / 2 + 2, null, button.text);
                } else {
                    button.setLayout(startX + i % 2 * (Button.defaultWidth + spacing), GameCanvas.screenHeight - Button.defaultHeight / 2 + 2, null, button.text);
                }
                if (i == 0 && !GameState.compactMode) {
                    button.hovered = true;
                }
            }
        }
    }
    
    public void onAction(final int action, final int param) {
    }
    
    public void paint(final Painter painter) {
    }
}
