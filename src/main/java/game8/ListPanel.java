/*
 * Shows a scrolling tab of menu buttons, one per row, inside the panel area inherited from
 * ActionBar. The constructor sizes a ListState to that panel, and activate refills it from the
 * main screen's menu each time the tab is shown. paint draws the background, separators, the
 * highlight and only the rows near the visible area. In touch mode no row is selected at the start
 * (-1); with keys row 0 is selected.
 */
package game8;

public final class ListPanel extends ActionBar
{
  private ListState list = new ListState();

  public ListPanel(String caption, ObjectList items)
  {
    this.caption = caption;
    this.lineHeight = GameState.lineHeight;
    if (GameState.touchMode) {
      // Touch mode uses 32-pixel rows so the rows are easier to tap.
      this.lineHeight = 32;
    }
    list.x = panelX;
    list.width = panelWidth;
    // Leaves three paddings of the panel height below the list.
    list.listHeight = (panelHeight - padding * 3);
    list.rowHeight = lineHeight;
    list.y = panelY;
    list.scrollY = list.y;
    list.setItems(items);
    if (GameState.touchMode) {
      list.selectedIndex = -1;
    }
    else {
      list.selectedIndex = 0;
    }
    gap = 6;
  }

  /** Each time the tab is shown, the rows are built again from the player's state (party, clan). */
  public final void activate()
  {
    if (GameState.touchMode) {
      list.selectedIndex = -1;
    }
    else {
      list.selectedIndex = 0;
    }
    list.scrollIndex = 0;
    list.scrollOffset = 0;
    list.setItems(GameState.mainScreen.buildMainMenu());
  }

  public final void paint(GfxContext gc)
  {
    GameState.drawBackground(gc);
    Widget.drawPanel(gc, panelX, panelY, panelWidth, panelHeight - padding, (byte) 0, 4);

    gc.setClip(panelX - 1, panelY + 1, panelWidth + 2, panelHeight - 1 - padding - 1);

    // Shifts drawing up by the scroll offset, so rows can be drawn at their list coordinates.
    gc.translate(0, -list.scrollOffset);

    // Separator lines between rows
    for (int i = 0; i < list.items.size() - 1; i++)
    {
      // Each separator is two overlapping bars, a thin full-width one and a taller one inset by
      // one pixel, placed at the bottom of each row except the last.
      gc.setColor(Widget.colors[4]);
      gc.fillRect(list.x + 8, list.y + 3 + list.rowHeight + i * list.rowHeight - 1, list.width - 16, 2);
      gc.fillRect(list.x + 8 + 1, list.y + 3 + list.rowHeight + i * list.rowHeight - 2, list.width - 16 - 2, 4);
    }

    // Only the rows around the visible area are drawn
    int startRow;
    // Starts one row above the first visible row. With rowHeight 32 and scrollOffset 100, startRow
    // is 2; with visibleRows 5, endRow is 9. With only 8 items, endRow becomes 8 and startRow 1.
    if ((startRow = list.scrollOffset / list.rowHeight - 1) < 0) {
      startRow = 0;
    }
    int endRow;
    if ((endRow = startRow + list.visibleRows + 2) > list.items.size())
      if ((startRow = (endRow = list.items.size()) - list.visibleRows - 2) < 0) {
        startRow = 0;
      }
    // The highlight is drawn only while mode 1 is active and, in touch mode, only after a press.
    if ((GameScreen.isModeActive((byte)1)) && (list.selectedIndex > -1) && ((!GameState.touchMode) || (list.pressCount > 0)))
    {
      drawHighlight(gc, list.x + 10, list.y + 7 + list.selectedIndex * list.rowHeight, list.width - 20, list.rowHeight - 8);
    }
    for (int i = startRow; i < endRow; i++)
    {
      Button item;
      (item = (Button)list.items.get(i)).drawWithAlign(gc, list.x + list.width / 2, list.y + 4 + list.rowHeight / 4 + i * list.rowHeight, 2, false);
    }
    super.paint(gc);
  }

  public final void onHide()
  {
    list.endInput();
    super.onHide();
  }

  public final void handleInput()
  {
    // Either key switches the mode status to 0 and is cleared, so it is not handled again.
    if ((GameState.isKeyDown(0)) || (GameState.isKeyDown(2)))
    {
      GameScreen.setModeStatus((byte)0);
      GameState.clearKey(0);
      GameState.clearKey(2);
    }
    list.reset();
    super.handleInput();
  }

  public final void refresh()
  {
    super.refresh();
  }
}
