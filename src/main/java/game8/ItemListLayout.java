/*
 * Positions lists of action buttons in rows of two, centred in the box given by originX and width,
 * and marks the first button hovered unless simpleLabels is on. layoutItemsOffset stacks rows
 * upward from the bottom of the box, while layoutItems puts every button on one line at the bottom
 * of the canvas. startX and gap are scratch fields rewritten by each call.
 */
package game8;

public class ItemListLayout extends GameScreen {
  public byte kind;
  public int originX;
  public int originY;
  public int width;
  public int height;
  public int spacing;
  private int startX;
  private int gap;

  public ItemListLayout(byte kind) {
    this.kind = kind;
  }

  /**
   * Only sets the shared GameState.redrawState flag to 2; nothing is drawn here.
   */
  public final void requestRedraw() {
    GameState.redrawState = 2;
  }

  /**
   * Places buttons in a two-column grid rising from the bottom of this layout, shifted by yOffset. A
   * single button is centred with no gap; otherwise columns sit 10px apart around the centre line.
   */
  public void layoutItemsOffset(final int yOffset, final ObjectList list) {
    if (list == null) {
      return;
    }
    if (list.size() > 0) {
      final int size = list.size();
      if (size == 1) {
        // Example with originX 0, width 240 and buttons 80 wide: the two columns start at 120 - 5
        // - 40 = 75 and 75 + 90 = 165, each the same distance from the centre line at 120.
        this.startX = this.originX + this.width / 2;
        this.gap = 0;
      } else {
        this.gap = 10;
        this.startX = this.originX + this.width / 2 - this.gap / 2 - Button.defaultWidth / 2;
      }
      for (int i = 0; i < size; ++i) {
        final Button btn = (Button) list.get(i);
        btn.hovered = false;
        // With three buttons, the third sits alone on the second row, centred instead of placed in
        // the left column.
        if (size == 3 && i == 2) {
          btn.setPlacement(this.originX + this.width / 2, this.originY + this.height - Button.defaultHeight - (size - 1) / 2 * (Button.defaultHeight + 5) + Button.defaultHeight / 2 + 2 + i / 2 * (Button.defaultHeight + 5) + yOffset - 5, null, btn.label);
        } else {
          btn.setPlacement(this.startX + i % 2 * (Button.defaultWidth + this.gap), this.originY + this.height - Button.defaultHeight / 2 - ((size - 1) / 2 * Button.defaultHeight + 5) + 2 + i / 2 * (Button.defaultHeight + 5) + yOffset - 5, null, btn.label);
        }
        if (i == 0 && !GameState.simpleLabels) {
          btn.hovered = true;
        }
      }
    }
  }

  public final void layoutItems(final ObjectList list) {
    if (list == null) {
      return;
    }
    if (list.size() > 0) {
      final int size = list.size();
      if (size == 1) {
        this.startX = this.originX + this.width / 2;
        this.gap = 0;
      } else {
        this.gap = 10;
        this.startX = this.originX + this.width / 2 - this.gap / 2 - Button.defaultWidth / 2;
      }
      for (int i = 0; i < size; ++i) {
        final Button btn = (Button) list.get(i);
        btn.hovered = false;
        if (size == 3 && i == 2) {
          // Unlike the offset version, y is the same for every index, so rows do not stack.
          btn.setPlacement(this.originX + this.width / 2, GameCanvas.canvasHeight - Button.defaultHeight / 2 + 2, null, btn.label);
        } else {
          btn.setPlacement(this.startX + i % 2 * (Button.defaultWidth + this.gap), GameCanvas.canvasHeight - Button.defaultHeight / 2 + 2, null, btn.label);
        }
        if (i == 0 && !GameState.simpleLabels) {
          btn.hovered = true;
        }
      }
    }
  }

  /**
   * Left empty in this class.
   */
  public void onPointer(final int action, final int value) {
  }

  public void paint(final GfxContext gfxContext) {
  }
}
