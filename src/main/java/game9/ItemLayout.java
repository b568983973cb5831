/*
 * Keeps a rectangle (origin, width, height) and places lists of button widgets in two columns,
 * either stacked up from the rectangle's bottom edge or along the screen bottom. Each layout
 * clears every button's hover flag and, outside touch mode, hovers the first. startX and gap are
 * shared scratch fields, recomputed by each call.
 */
package game9;

public class ItemLayout extends BaseScreen {
    public byte type;
    public int originX;
    public int originY;
    public int width;
    public int height;
    public int padding;
    private int startX;
    private int gap;

    public ItemLayout(byte type) {
        this.type = type;
    }

    public final void setActiveMode() {
        GameState.menuState = 2;
    }

    /**
     * A single button is centred with no gap. Otherwise the columns straddle the centre 10 pixels
     * apart. For example, originX 0, width 200 and baseWidth 60 give startX = 100 − 5 − 30 = 65,
     * with the second column at 135.
     */
    public void layoutSpaced(int offsetY, ObjectList buttons) {
        if (buttons == null) {
            return;
        }

        if (buttons.size() > 0) {
            Widget button = null;
            int count;

            if ((count = buttons.size()) == 1) {
                this.startX = this.originX + this.width / 2;
                this.gap = 0;
            } else {
                this.gap = 10;
                this.startX = this.originX + this.width / 2 - this.gap / 2 - Widget.baseWidth / 2;
            }

            for (int index = 0; index < count; index++) {
                button = (Widget) buttons.get(index);
                button.hovered = false;

                if (count == 3 && index == 2) {
                    // The (count − 1)/2 term lifts the block so extra rows stack upward from the
                    // bottom; a third button of three is centred on the second row.
                    button.setPlacement(this.originX + this.width / 2, this.originY + this.height - Widget.baseHeight - (count - 1) / 2 * (Widget.baseHeight + 5) + Widget.baseHeight / 2 + 2 + index / 2 * (Widget.baseHeight + 5) + offsetY - 5, null, button.text);
                } else {
                    // index % 2 picks the column and index / 2 the row, with rows baseHeight + 5
                    // apart, all shifted by offsetY.
                    button.setPlacement(this.startX + index % 2 * (Widget.baseWidth + this.gap), this.originY + this.height - Widget.baseHeight / 2 - ((count - 1) / 2 * Widget.baseHeight + 5) + 2 + index / 2 * (Widget.baseHeight + 5) + offsetY - 5, null, button.text);
                }

                if (index == 0 && !GameState.touchMode) {
                    button.hovered = true;
                }
            }
        }
    }

    public final void layoutBottomRow(ObjectList buttons) {
        if (buttons == null) {
            return;
        }

        if (buttons.size() > 0) {
            Widget button = null;
            int count;

            if ((count = buttons.size()) == 1) {
                this.startX = this.originX + this.width / 2;
                this.gap = 0;
            } else {
                this.gap = 10;
                this.startX = this.originX + this.width / 2 - this.gap / 2 - Widget.baseWidth / 2;
            }

            for (int index = 0; index < count; index++) {
                button = (Widget) buttons.get(index);
                button.hovered = false;

                if (count == 3 && index == 2) {
                    // Every button shares one y just above the screen bottom, so the third of
                    // three is centred at the same height as the pair.
                    button.setPlacement(this.originX + this.width / 2, GameCanvas.screenHeight - Widget.baseHeight / 2 + 2, null, button.text);
                } else {
                    button.setPlacement(this.startX + index % 2 * (Widget.baseWidth + this.gap), GameCanvas.screenHeight - Widget.baseHeight / 2 + 2, null, button.text);
                }

                if (index == 0 && !GameState.touchMode) {
                    button.hovered = true;
                }
            }
        }
    }

    public void drawScreen(Painter painter) {
    }

    public void onCommand(int command, int param) {
    }
}
