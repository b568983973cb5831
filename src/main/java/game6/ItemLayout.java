/*
 * Base for panels that own a box (x, y, width, height) and arrange a list of ActionButtons in it
 * as two columns centred on the box, with the third of exactly three buttons centred alone.
 * layoutItems stacks rows inside the box and shifts them by offsetY, while layoutItemsAt puts
 * every button on one line near the bottom of the screen. Both clear hover on every button and
 * mark the first one hovered unless Game.altLabels is set.
 */
package game6;

public class ItemLayout extends BaseScreen2 {
    public byte kind;
    public int x;
    public int y;
    public int width;
    public int height;
    public int padding;
    /**
     * Horizontal anchor and gap, recomputed at the start of each layout call.
     */
    private int firstX;
    private int spacing;

    public ItemLayout(byte kind) {
        this.kind = kind;
    }

    public final void requestRedraw() {
        Game.redrawMode = 2;
    }

    /**
     * i / 2 picks the row and i % 2 the column, and each row sits DEFAULT_HEIGHT + 5 below the
     * previous one. Example with three buttons and H = DEFAULT_HEIGHT: the first two sit at y +
     * height - 3H/2 - 8 + offsetY, and the third, centred, at y + height - H/2 - 3 + offsetY,
     * exactly H + 5 lower.
     */
    public void layoutItems(int offsetY, ObjectList buttons) {
        if (buttons == null) {
            return;
        }

        int count;
        if ((count = buttons.size()) > 0) {
            // One button goes at the box centre. With two or more, the two column x values are the
            // centre minus and plus DEFAULT_WIDTH / 2 + 5, so they lie DEFAULT_WIDTH + 10 apart.
            if (count == 1) {
                this.firstX = this.x + this.width / 2;
                spacing = 0;
            } else {
                spacing = 10;
                firstX = x + width / 2 - spacing / 2 - ActionButton.DEFAULT_WIDTH / 2;
            }

            for (int i = 0; i < count; ++i) {
                ActionButton button;
                (button = (ActionButton) buttons.get(i)).hovered = false;
                if (count == 3 && i == 2) {
                    button.setPlacement(x + width / 2,
                            y + height - ActionButton.DEFAULT_HEIGHT - (count - 1) / 2 * (ActionButton.DEFAULT_HEIGHT + 5) + ActionButton.DEFAULT_HEIGHT / 2 + 2
                                    + i / 2 * (ActionButton.DEFAULT_HEIGHT + 5) + offsetY - 5,
                            null, button.label);
                } else {
                    button.setPlacement(this.firstX + i % 2 * (ActionButton.DEFAULT_WIDTH + this.spacing),
                            this.y + this.height - ActionButton.DEFAULT_HEIGHT / 2 - ((count - 1) / 2 * ActionButton.DEFAULT_HEIGHT + 5) + 2
                                    + i / 2 * (ActionButton.DEFAULT_HEIGHT + 5) + offsetY - 5,
                            null, button.label);
                }

                if (i == 0 && !Game.altLabels) {
                    button.hovered = true;
                }
            }
        }
    }

    /**
     * Uses the same columns as layoutItems but no rows: every button gets y =
     * GameCanvas.screenHeight - DEFAULT_HEIGHT / 2 + 2, whatever the box's y and height.
     */
    public final void layoutItemsAt(ObjectList buttons) {
        if (buttons == null) {
            return;
        }

        int count;
        if ((count = buttons.size()) > 0) {
            if (count == 1) {
                this.firstX = this.x + this.width / 2;
                spacing = 0;
            } else {
                spacing = 10;
                firstX = x + width / 2 - spacing / 2 - ActionButton.DEFAULT_WIDTH / 2;
            }

            for (int i = 0; i < count; ++i) {
                ActionButton button;
                (button = (ActionButton) buttons.get(i)).hovered = false;
                if (count == 3 && i == 2) {
                    button.setPlacement(this.x + this.width / 2,
                            GameCanvas.screenHeight - ActionButton.DEFAULT_HEIGHT / 2 + 2,
                            null, button.label);
                } else {
                    button.setPlacement(this.firstX + i % 2 * (ActionButton.DEFAULT_WIDTH + this.spacing),
                            GameCanvas.screenHeight - ActionButton.DEFAULT_HEIGHT / 2 + 2,
                            null, button.label);
                }

                if (i == 0 && !Game.altLabels) {
                    button.hovered = true;
                }
            }
        }
    }

    /**
     * Empty hooks that subclasses may override.
     */
    public void handleAction(int action, int arg) {
    }

    public void draw(PaintContext g) {
    }
}
