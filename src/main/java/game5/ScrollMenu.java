/*
 * A titled, scrollable list of menu items inside an Align frame. ListState holds the items, the
 * selection and the scroll position. paint draws separators, the selection box and only the rows
 * near the viewport. onClose handles keys, and resetLayout reloads the items from
 * GameState3.menuSource.
 */
package game5;

public final class ScrollMenu extends Align {
  private ListState list;
  
  public ScrollMenu(String title, ObjectList args) {
    this.list = new ListState();
    this.title = title;
    this.rowHeight = GameState3.rowHeight;
    // Touch screens use fixed 32-pixel rows.
    if (GameState3.touchScreen)
      this.rowHeight = 32; 
    ((ListState)this.list).left = this.left;
    ((ListState)this.list).width = ((Align)this).width;
    ((ListState)this.list).height = ((Align)this).height - ((Align)this).footerHeight * 3;
    ((ListState)this.list).rowHeight = this.rowHeight;
    ((ListState)this.list).top = this.top;
    // Records the list's first top position before any scrolling changes top.
    this.list.originTop = this.list.top;
    this.list.setItems(args);
    // no preselected row on touch screens
    if (GameState3.touchScreen) {
      this.list.selectedIndex = -1;
    } else {
      this.list.selectedIndex = 0;
    } 
    ((Align)this).style = 6;
  }
  
  public final void resetLayout() {
    if (GameState3.touchScreen) {
      this.list.selectedIndex = -1;
    } else {
      this.list.selectedIndex = 0;
    } 
    this.list.scrollOffset = 0;
    ((ListState)this.list).scrollY = 0;
    // Items are taken again from GameState3.menuSource, not from the list passed to the
    // constructor.
    this.list.setItems(GameState3.menuSource.getItems());
  }
  
  public final void paint(Painter painter) {
    GameState3.drawBackground(painter);
    painter.setClip(this.left - 1, this.top + 1, ((Align)this).width + 2, ((Align)this).height - 1 - ((Align)this).footerHeight - 1);
    // Shifting the drawing by scrollY lets rows use unscrolled coordinates, where row i sits at
    // top + i * rowHeight.
    painter.translate(0, -((ListState)this.list).scrollY);
    // separators between rows
    for (int i = 0; i < ((ListState)this.list).items.size() - 1; i++) {
      int row = i;
      Painter painter1 = painter;
      ScrollMenu self = this;
      painter1.setColor(Assets.colors[4]);
      painter1.fillRect(self.list.left + 8, self.list.top + 3 + self.list.rowHeight + row * self.list.rowHeight - 1, ((ListState)self.list).width - 16, 2);
      painter1.fillRect(self.list.left + 8 + 1, self.list.top + 3 + self.list.rowHeight + row * self.list.rowHeight - 2, ((ListState)self.list).width - 16 - 2, 4);
    } 
    // only the rows around the visible area are drawn
    int first;
    // Draws one row above and one below the visible rows. With rowHeight 32, scrollY 100 and 5
    // visible rows, first is 2 and last is 9; with only 7 items, last becomes 7 and first becomes
    // 0.
    if ((first = ((ListState)this.list).scrollY / this.list.rowHeight - 1) < 0)
      first = 0; 
    int last;
    if ((last = first + ((ListState)this.list).visibleRows + 2) > ((ListState)this.list).items.size())
      if ((first = (last = ((ListState)this.list).items.size()) - ((ListState)this.list).visibleRows - 2) < 0)
        first = 0;  
    // The selection box is drawn only when mode flag 1 is set; on touch screens it also needs an
    // active touch.
    if (NavigableScreen.isModeFlagSet((byte)1) && this.list.selectedIndex > -1)
      if (!GameState3.touchScreen || this.list.touchState > 0)
        drawSelection(painter, this.list.left + 10, this.list.top + 7 + this.list.selectedIndex * this.list.rowHeight, ((ListState)this.list).width - 20, this.list.rowHeight - 8);  
    for (int i = first; i < last; i++) {
      MenuItem item;
      (item = (MenuItem)((ListState)this.list).items.get(i)).renderWithFont(painter, this.list.left + ((ListState)this.list).width / 2, this.list.top + 4 + this.list.rowHeight / 4 + i * this.list.rowHeight, 2, false);
    } 
    super.paint(painter);
  }
  
  public final void onHide() {
    this.list.reset();
    super.onHide();
  }
  
  public final void onClose() {
    // When key 0 or 2 is down, mode flag 0 is set and both keys are cleared before the list reads
    // the keys.
    if (GameState3.isKeyDown(0) || GameState3.isKeyDown(2)) {
      NavigableScreen.setModeFlag((byte)0);
      GameState3.clearKey(0);
      GameState3.clearKey(2);
    } 
    this.list.handleKeys();
    super.onClose();
  }
  
  public final void onUpdate() {
    super.onUpdate();
  }
}
