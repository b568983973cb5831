/*
 * Shows a scrollable list of button captions under a title, drawing only the rows near the visible
 * window plus a highlight on the selected row. The ListState panel holds the entries, scroll and
 * selection; resetList refills it from GameState.menuSource and onClose commits it.
 */
package game11;

public final class ListScreen2 extends Anchor {
  private ListState panel = new ListState();

  public ListScreen2(String title, ObjectList entries) {
    this.title = title;
    rowHeight = GameState.listRowHeight;
    // Compact layout uses a fixed row height of 32 and starts with no row selected (-1).
    if(GameState.compactLayout) rowHeight=32;
    panel.x = x;
    panel.width = width;
    // Leaves room for three footer heights below the list.
    panel.height = screenHeight - footerHeight*3;
    panel.rowHeight = rowHeight;
    panel.y = y;
    panel.anchorY  = panel.y;
    panel.setEntries(entries);
    if(GameState.compactLayout)
       panel.selectedRow = -1;
    else
       panel.selectedRow = 0;
    viewType = 6;
  }
  public final void resetList() {
    if(GameState.compactLayout)
       panel.selectedRow = -1;
    else{
      panel.selectedRow = 0;
    }
    panel.dragOffset = 0;
    panel.scrollOffset = 0;
    panel.setEntries( GameState.menuSource.build());
}
  public final void drawList(Painter c) {
    GameState.prepareDraw(c);
    c.setClipRect(x-1,y+1,width+2,screenHeight-1-footerHeight-1);
    // Rows are laid out at their unscrolled positions; shifting the canvas up by the scroll offset
    // brings the right ones into view.
    c.translate(0,-panel.scrollOffset);
    // draw separator lines first, then text/controls
    for(int i = 0; i < panel.entries.size()-1; ++i) {
      c.setImage(BaseHandler.icons[4]);
      c.fillRect(panel.x + 8, panel.y + 3 + panel.rowHeight + i * panel.rowHeight - 1, panel.width - 16, 2);
      c.fillRect(panel.x + 8 + 1, panel.y + 3 + panel.rowHeight + i * panel.rowHeight - 2, panel.width - 16 - 2, 4);
    }
    // Draws one extra row above and below the visible rows. With rowHeight 40, scrollOffset 200
    // and visibleRows 6, rows 4 to 11 are drawn; with only 10 entries the range is pulled back to
    // rows 2 to 9.
    int from = (panel.scrollOffset / panel.rowHeight) - 1;
    if (from < 0) {
      from = 0;
    }
    int to = from + panel.visibleRows + 2;
    if (to > panel.entries.size()) {
      to = panel.entries.size();
      from = to - panel.visibleRows - 2;
      if (from < 0) {
        from = 0;
      }
    }
    // In compact layout the highlight also needs a hover row above 0.
    if(BaseScreen2.isModeFlagSet((byte) 1) && panel.selectedRow>-1 && (!GameState.compactLayout || panel.hoverRow>0))
    drawHighlight(c, panel.x + 10, panel.y + 7 + panel.selectedRow * panel.rowHeight, panel.width - 20, panel.rowHeight - 8);
    for (int i = from; i < to; ++i) {
      Button entry = (Button) panel.entries.get(i);
      entry.drawCaption(c, panel.x + panel.width / 2, panel.y + 4 + panel.rowHeight/4 + i * panel.rowHeight, 2, false);
    }
    super.drawList(c);
  }
  public final void onOpen() {
    panel.clear();
    super.onOpen();
  }
  public final void onClose() {
    // When key 0 or 2 is held, a mode flag is cleared and both keys are consumed before the panel
    // commits.
    if(GameState.isPressed(0) || GameState.isPressed(2)){
       BaseScreen2.setModeFlag((byte)0);
       GameState.consume(0);
       GameState.consume(2);
    }
    panel.commit();
    super.onClose();
  }
  public final void onUpdate() {
    super.onUpdate();
  }
}
