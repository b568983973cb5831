/*
 * Popup that pages through a list of Item2 entries one at a time, painted on top of its parent
 * screen. Left/right keys and taps on either half of the canvas move index, which stays inside the
 * list. The Back button sends action -1, which reopens the parent screen's own parent. paint picks
 * a pager mode from the position and draws the current entry's name, unit and power.
 */
package game8;

public final class PageCarousel extends GameScreen {
  private Button closeButton;
  private int posX;
  private int posY;
  private int itemWidth;
  private int itemHeight;
  private int index;
  private ObjectList items= new ObjectList();

  public PageCarousel(ObjectList list, byte style, byte flags) {
    items= list;
    itemWidth= Widget.popupWidth;
    itemHeight= Widget.popupHeight;
    // Centers the popup on the canvas.
    posX= GameCanvas.centerX - itemWidth / 2;
    posY= GameCanvas.centerY - itemHeight / 2;

    closeButton= new Button(Strings.backLabel, -1, this);
    closeButton= Widget.placeButton(closeButton, 1);
    rightCommand= closeButton;
  }

  public final void handleAction(int id, int param) {
    switch (id) {
      case -1:
        if (super.parentScreen != null)
          super.parentScreen.open(super.parentScreen.parentScreen);
        return;
    }
  }

  public final void paint(GfxContext g) {
    if (super.parentScreen != null) {
      super.parentScreen.paint(g);
    }
    GameState.resetClip(g);
    int mode= 2;
    // A single entry takes mode 3, although it is both first and last; mode 1 is used on the first
    // entry, 0 on the last and 2 in between.
    if (items.size() == 1) {
      mode= 3;
    } else if (index == 0) {
      mode= 1;
    } else if (index == items.size() - 1) {
      mode= 0;
    }
    Widget.drawPager(g, posX, posY, itemWidth, itemHeight, mode);
    if (index >= 0 && index < items.size()) {
      drawItemInfo(g, (Item2) items.get(index), posX, posY, itemWidth);
    }
    super.paintButtons(g);
  }

  public static void drawItemInfo(GfxContext g, Item2 item, int x, int y, int width){
    // The name is drawn even without a target; the target and its power are drawn only when one is
    // set.
    if (item == null) return;
    Widget.drawText(g, item.playerName, x + width / 2, y + 102, 2, 0, 8);
    if (item.target == null) return;
    item.target.drawAt(g, x + width / 2, y + 80, false);
    NumberRenderer.drawLongNumber(g, item.target.power, x + width / 2 + 4, y + 130);
  }

  public final void update() {
    if (super.parentScreen != null) {
      super.parentScreen.update();
    }
    super.update();
  }

  public final void handleKeys() {
    if (GameState.isKeyPressed(0)) {
      if (index > 0) --index;
      GameState.clearKey(0);
    } else if (GameState.isKeyPressed(2)) {
      if (index < items.size() - 1) ++index;
      GameState.clearKey(2);
    }
    super.handleKeys();
  }

  public final void handleTouch() {
    super.handleTouch();
    // The left-half check clears pendingClick, so one tap moves at most one page.
    if (GameState.pendingClick && GameState.isPointerIn(0, 0, GameCanvas.centerX, GameCanvas.canvasHeight)) {
      GameState.pendingClick= false;
      if (index > 0) --index;
    }
    if (GameState.pendingClick && GameState.isPointerIn(GameCanvas.centerX, 0, GameCanvas.centerX, GameCanvas.canvasHeight)) {
      GameState.pendingClick= false;
      if (index < items.size() - 1) ++index;
    }
  }

  public static void clears(){
    instance= null;
  }
  
  static {
    Static.regClass(35);
    cinitclone();
  }

  public static void cinitclone(){ }

  public PageCarousel(){ }

  public static PageCarousel instance;
}
