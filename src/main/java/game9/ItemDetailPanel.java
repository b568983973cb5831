/*
 * Shows a centered overlay panel for one entry of a list at a time, drawn on top of the screen
 * that opened it. Left/right keys, or releases on the left or right half of the screen, step the
 * index within the list. The frame style passed to drawFrame is chosen from the index position.
 * Update and draw both forward to the parent first, so the screen underneath keeps running and
 * shows through. The close command returns control to the parent's own parent.
 */
package game9;

public final class ItemDetailPanel extends BaseScreen
{
  private ObjectList items = new ObjectList();
  
  private int panelWidth;
  
  private int panelHeight;
  
  private int panelX;
  
  private int panelY;
  
  private int index;
  
  private Widget closeButton;
  
  public static ItemDetailPanel instance;
  
  public ItemDetailPanel() { }
  
  /**
   * The panel uses the default size and is centered on the screen. The close widget is wrapped and
   * made the back command, so back and close both raise action -1.
   */
  public ItemDetailPanel(ObjectList items, byte i, byte j) {
    this.items = items;
    panelWidth = BaseHandler.defaultWidth;
    panelHeight = BaseHandler.defaultHeight;
    panelX = Screen.halfWidth - panelWidth / 2;
    panelY = Screen.halfHeight - panelHeight / 2;
    closeButton = new Widget(Strings.close, -1, this);
    closeButton = BaseHandler.wrap(closeButton, 2);
    backCommand = closeButton;
  }
  
  /**
   * Action -1 re-enters the parent screen, passing the parent's parent as where it came from.
   */
  public final void onAction(int action, int k) {
    switch (action) {
      case -1:
        if (super.parent != null) {
          super.parent.enterFrom(((BaseScreen)super.parent).parent);
        }
    }
  }
  
  public final void draw(Painter g) {
    if (super.parent != null) {
      super.parent.draw(g);
    }
    GameState.resetClip(g);
    // The frame mode depends on where the index sits: 3 for a single item, 1 at the first, 0 at
    // the last, and 2 in between. With four items, indexes 0, 1 and 3 give 1, 2 and 0. An empty
    // list also gets 1, and the bounds check below then skips the item drawing.
    int mode = 2;
    if (items.size() == 1) {
      mode = 3;
    } else {
      if (index != 0) {
        if (index == items.size() - 1) {
          mode = 0;
        }
      } else {
        mode = 1;
      }
    }
    BaseHandler.drawFrame(g, panelX, panelY, panelWidth, panelHeight, mode);
    if (index >= 0 && index < items.size()) {
      drawItemInfo(g, (Player)items.get(index), panelX, panelY, panelWidth);
    }
    super.drawCommands(g);
  }
  
  /**
   * Draws the name label, and only when info is present, the info graphic and its numeric value,
   * all centered horizontally on the given width.
   */
  public static void drawItemInfo(Painter c, Player player, int offsetX, int offsetY, int width) {
    if (player == null)
      return; 
    BaseHandler.drawLabel(c, player.name, offsetX + width / 2, offsetY + 102, 2, 0, 8);
    if (player.info == null)
      return; 
    player.info.draw(c, offsetX + width / 2, offsetY + 80, false);
    NumberFont.drawNumber(c, player.info.name, offsetX + width / 2 + 4, offsetY + 130);
  }
  
  public final void update() {
    if (super.parent != null) {
      super.parent.update();
    }
    super.update();
  }
  
  /**
   * Steps are clamped to the list ends and the key is consumed even when the index cannot move.
   */
  public final void handleInput() {
    if (GameState.wasPressed(0)) {
      if (index > 0) {
        index--;
      }
      GameState.consume(0);
    } else if (GameState.wasPressed(2)) {
      if (index < items.size() - 1) {
        index++;
      }
      GameState.consume(2);
    }
    super.handleInput();
  }
  
  /**
   * Each half of the screen takes only a release that the base handler left unconsumed, and clears
   * the flag. That way one release moves the index by at most one.
   */
  public final void handleTouch() {
    super.handleTouch();
    if (GameState.touchConsumed && GameState.releasedIn(0, 0, Screen.halfWidth, Screen.height)) {
      GameState.touchConsumed = false;
      if (index > 0) {
        index--;
      }
    }
    if (GameState.touchConsumed && GameState.releasedIn(Screen.halfWidth, 0, Screen.halfWidth, Screen.height)) {
      GameState.touchConsumed = false;
      if (index < items.size() - 1) {
        index++;
      }
    }
  }
  
  static {
    Static.regClass(35);
    cinitclone();
  }

  public static void cinitclone() {
  }

  public static void clears() {
    ItemDetailPanel.instance = null;
    return;
  }

}
