/*
 * Panel showing a scrollable list of widgets whose geometry and selection live in a ListModel. The
 * constructor sizes the list and refreshItems reloads it from GameState3.listProvider. paint draws
 * separators, a selection box and only the rows near the viewport, and onExit and onClose pass
 * teardown to the model before the panel.
 */
package game9;

public final class ScrollListView extends Panel4
{
  private ListModel listState = new ListModel();

  public ScrollListView(String title, ObjectList listData)
  {
    this.title = title;
    this.rowHeight = GameState3.defaultRowHeight;
    if (GameState3.touchMode) {
      this.rowHeight = 32;
    }
    this.listState.x = this.left;
    this.listState.width = this.width;
    // The list area leaves room for three button heights.
    this.listState.height = (this.height - this.buttonHeight * 3);
    this.listState.rowHeight = this.rowHeight;
    this.listState.y = this.top;
    this.listState.originY = this.listState.y;

    this.listState.setItems(listData);

    // Touch mode starts with no selection, while key mode selects the first row.
    if (GameState3.touchMode) {
      this.listState.selectedIndex = -1;
    } else {
      this.listState.selectedIndex = 0;
    }
    this.panelType = 6;
  }
  
  public final void refreshItems()
  {
    if (GameState3.touchMode) {
      this.listState.selectedIndex = -1;
    } else {
      this.listState.selectedIndex = 0;
    }
    this.listState.scrollTarget = 0;
    this.listState.scrollY = 0;
    this.listState.setItems(GameState3.listProvider.getItems());
  }

  public final void paint(Painter g)
  {
    GameState3.drawBackground(g);

    g.setClip(this.left - 1, this.top + 1, this.width + 2, this.height - 1 - this.buttonHeight - 1);

    g.translate(0, -this.listState.scrollY);

    // One separator per gap, so n rows get n - 1 lines.
    for (int i = 0; i < this.listState.items.size() - 1; i++)
    {
    	int ii=i;
    	Painter 	mg = g;
    	ScrollListView me = this;
        mg.setColor(BaseHandler.palette[4]);
        mg.fillRect(me.listState.x + 8, me.listState.y + 3 + me.listState.rowHeight + ii * me.listState.rowHeight - 1, me.listState.width - 16, 2);

        mg.fillRect(me.listState.x + 8 + 1, me.listState.y + 3 + me.listState.rowHeight + ii * me.listState.rowHeight - 2, me.listState.width - 16 - 2, 4);
      
    }

    // Draws from one row above the view, visibleRows + 2 rows in all, clamped to the list. For
    // example, scrollY 100, rowHeight 20 and visibleRows 5 give rows 4 to 10; with 9 items the
    // window shifts to rows 2 to 8.
    int i = this.listState.scrollY / this.listState.rowHeight - 1;
    if (i < 0) {
      i = 0;
    }
    int j = i + this.listState.visibleRows + 2;
    if (j > this.listState.items.size())
    {
      j = this.listState.items.size();
      i = j - this.listState.visibleRows - 2;

      if (i < 0) {
        i = 0;
      }

    }

    // In touch mode the highlight shows only while touchHold is positive.
    if ((BaseScreen.hasState((byte)1)) && (this.listState.selectedIndex > -1) && ((!GameState3.touchMode) || (this.listState.touchHold > 0))) {
      drawSelection(g, this.listState.x + 10, this.listState.y + 7 + this.listState.selectedIndex * this.listState.rowHeight, this.listState.width - 20, this.listState.rowHeight - 8);
    }

    for (int k = i; k < j; k++)
    {
      Widget widget = (Widget)this.listState.items.elementAt(k);

      widget.drawLabel(g, this.listState.x + this.listState.width / 2, this.listState.y + 4 + this.listState.rowHeight / 4 + k * this.listState.rowHeight, 2, false);
    }

    super.paint(g);
  }

  public final void onExit()
  {
    this.listState.dispose();
    super.onExit();
  }

  public final void onClose()
  {
    // If key 0 or 2 is still down, the state code is reset and both keys are released before the
    // model closes.
    if ((GameState3.isKeyDown(0)) || (GameState3.isKeyDown(2))) {
      BaseScreen.setStateCode((byte)0);
      GameState3.releaseKey(0);
      GameState3.releaseKey(2);
    }
    this.listState.close();
    super.onClose();
  }
  
  public final void update()
  {
    super.update();
  }
}
