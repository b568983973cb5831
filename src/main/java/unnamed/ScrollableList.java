/*
 * Shows a scrolling list of ChatLine rows inside a ChatBubble, using the base class's rideState
 * for scroll offset and velocity and selectedRow as the key cursor. paint draws only a window of
 * rows around the current offset. update advances scrolling and refreshes expiring lines every 500
 * ticks, and handleInput moves the cursor and scrolls to it.
 */
package unnamed;

public final class ScrollableList extends ChatBubble
{
  private int scrollRow;

  private int lastVisible;

  public ScrollableList(String title, byte style)
  {
    // The style argument is not passed on; the base class always receives 5.
    super(title, (byte)5);
  }

  public final void reset()
  {
    rideState.offset = 0;
    rideState.velocity = 0;
    selectedRow = 0;
    refreshCooldowns();
  }

  public final void paint(ScreenGraphics g)
  {
    if (menu != null)
      menu.draw(g);
    g.setClip(left - inset, top - 2, rowWidth + (inset << 1), bottom - (menu != null ? menu.height : -inset) + 2);
    g.translate(0, -rideState.offset);
    // The window starts 8 rows above the offset and ends 10 rows past the visible count. With
    // offset 240, tileSize 24 and visibleRows 6 it covers rows 2 to 18, and indices outside items
    // are skipped.
    this.scrollRow = (rideState.offset / Game.tileSize - 8);
    if (this.scrollRow < 0)
      this.scrollRow = 0;
    this.lastVisible = (this.scrollRow + visibleRows + 10);
    for (int i = this.scrollRow; i <= this.lastVisible; i++)
    {
      ChatLine line;
      if ((i >= items.size()) || (i < 0))
        continue;
      // Rows with icons draw a label bar iconCount tiles wide. Otherwise an expireAt of 0 or more
      // draws the icon string right-aligned, and anything else draws plain text.
      if ((line = (ChatLine)items.get(i)).iconCount > 0)
      {
        drawLine(g, line.label, (byte)-1, 0, line.iconCount * Game.tileSize - 3, top + i * Game.tileSize, false);
        BaseHandler.drawTextLine(g, line.text, left + inset + 2, top + i * Game.tileSize + 1, 0, line.textColor, 7);
      }
      else if (line.expireAt > -1L)
      {
        Fonts.iconRenderer.drawString(g, line.iconImage, left - inset + rowWidth, top + i * Game.tileSize - 2, 1);
      }
      else
      {
        Fonts.normalFont.drawString(g, line.text, left + inset + 2, top + i * Game.tileSize, 0);
      }
      if (line.subText.length() > 0)
        Fonts.smallFont.drawString(g, line.subText, left + rowWidth - inset, top + i * Game.tileSize + 1, 1);
    }
  }

  public final void update()
  {
    rideState.update();
    if (menu != null)
      menu.update();
    if (Game.frameTick % 500 == 0)
      refreshCooldowns();
  }

  private void refreshCooldowns()
  {
    for (int i = 0; i < items.size(); i++)
    {
      ChatLine line;
      // Only lines with expireAt above 0 are refreshed.
      if ((line = (ChatLine)items.get(i)).expireAt > 0L)
        line.refresh();
    }
  }

  public final void stop()
  {
    rideState.trackPointer();
    if (menu != null)
      menu.stop();
  }

  public final void handleInput()
  {
    int previous = selectedRow;
    if (Game.keys[2])
    {
      Game.consumeKey(2);
      if (selectedRow > 0)
        selectedRow -= 1;
    }
    else if (Game.keys[8])
    {
      Game.consumeKey(8);
      if (selectedRow < items.size() - 1)
        selectedRow += 1;
    }
    if (previous != selectedRow)
    {
      ChatBubble list;
      int target;
      // If the row's offset passes maxOffset, the cursor moves to maxOffset / tileSize + 1, but
      // the scroll still targets the original offset.
      if ((target = (list = this).selectedRow * Game.tileSize) > list.rideState.maxOffset)
        list.selectedRow = (list.rideState.maxOffset / Game.tileSize + 1);
      list.rideState.scrollTo(target);
    }
    super.handleInput();
  }
}
