/*
 * Places lists of buttons in two centred columns inside the area given by posX, posY, itemWidth
 * and itemHeight, either stacked in rows above that area's bottom edge or on one line near the
 * bottom of the game view. firstX and gap are set at the start of each layout call and read only
 * within it. When there is no touch screen, the first button is marked hovered; draw and
 * handleAction are empty here.
 */
package game3;

public class ItemLayoutPanel extends BaseScreen {
    public byte kind;
    public int posX;
    public int posY;
    public int itemWidth;
    public int itemHeight;
    public int rowOffset;
    private int firstX;
    private int gap;

    public ItemLayoutPanel(byte kind) {
        this.kind = kind;
    }

    public final void applyMode() {
        Game.screenMode = 2;
    }

    /**
     * offsetY moves the whole block vertically; a null or empty list leaves every button
     * untouched.
     */
    public void layoutItemsAt(int offsetY, ObjectList items) {
        if (items == null) {
            return;
        }
        if (items.size() > 0) {
            int count;
            if ((count = items.size()) == 1) {
                // A single button is centred on the area's middle.
                this.firstX = this.posX + this.itemWidth / 2;
                this.gap = 0;
            } else {
                // Column centres sit gap / 2 + defaultWidth / 2 either side of the middle. Example
                // with posX 0, itemWidth 200 and defaultWidth 60: firstX = 100 - 5 - 30 = 65, and
                // the second column is at 65 + 70 = 135.
                this.gap = 10;
                this.firstX = this.posX + this.itemWidth / 2
                        - this.gap / 2
                        - ButtonWidget.defaultWidth / 2;
            }
            for (int index = 0; index < count; index++) {
                ButtonWidget button;
                (button = (ButtonWidget) items.get(index)).hovered = false;
                int x;
                int y;
                // The third of three buttons gets its own row, centred under the first two.
                if (count == 3 && index == 2) {
                    x = this.posX + this.itemWidth / 2;
                    y = this.posY + this.itemHeight
                            - ButtonWidget.defaultHeight
                            - ((count - 1) / 2)
                            * (ButtonWidget.defaultHeight + 5)
                            + ButtonWidget.defaultHeight / 2 + 2
                            + (index / 2)
                            * (ButtonWidget.defaultHeight + 5)
                            + offsetY - 5;
                } else {
                    // index % 2 picks the column and index / 2 the row, each row defaultHeight + 5
                    // lower than the one before.
                    x = this.firstX
                            + (index % 2)
                            * (ButtonWidget.defaultWidth + this.gap);
                    y = this.posY
                            + this.itemHeight
                            - ButtonWidget.defaultHeight / 2
                            - (((count - 1) / 2)
                            * ButtonWidget.defaultHeight + 5) + 2
                            + (index / 2)
                            * (ButtonWidget.defaultHeight + 5)
                            + offsetY - 5;
                }
                button.setPositionAndText(x, y, null, button.text);
                if (index == 0 && !Game.touchScreen) {
                    button.hovered = true;
                }
            }
            return;
        }
    }

    /**
     * Uses the same columns, but every button, including a lone third one, gets the same y near
     * the bottom of GameView.
     */
    public final void layoutItemsAtBottom(ObjectList items) {
        if (items == null) {
            return;
        }
        if (items.size() > 0) {
            int count;
            if ((count = items.size()) == 1) {
                this.firstX = this.posX + this.itemWidth / 2;
                this.gap = 0;
            } else {
                this.gap = 10;
                this.firstX = this.posX + this.itemWidth / 2
                        - this.gap / 2
                        - ButtonWidget.defaultWidth / 2;
            }
            for (int index = 0; index < count; index++) {
                ButtonWidget button;
                (button = (ButtonWidget) items.get(index)).hovered = false;
                int x;
                int y;
                if (count == 3 && index == 2) {
                    x = this.posX + this.itemWidth / 2;
                    y = GameView.viewHeight
                            - ButtonWidget.defaultHeight / 2 + 2;
                } else {
                    x = this.firstX
                            + (index % 2)
                            * (ButtonWidget.defaultWidth + this.gap);
                    y = GameView.viewHeight
                            - ButtonWidget.defaultHeight / 2 + 2;
                }
                button.setPositionAndText(x, y, null, button.text);
                if (index == 0 && !Game.touchScreen) {
                    button.hovered = true;
                }
            }
            return;
        }
    }

    public void handleAction(int action, int arg) {
    }

    public void draw(Graphics2 graphics) {
    }
}
