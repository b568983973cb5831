/*
 * Draws a scrolling list of ChatEntry pieces, each one line height apart, but only the rows in a
 * window around the scroll position. Entries with lines get a bubble and bordered text, timed
 * entries get a right-aligned time, and the rest are drawn as plain text. update refreshes the
 * time texts every 500 ticks. hide moves a key-driven position, lastPiece, and scrolls to it
 * before the base handling.
 */
package game3;

public final class ListPanel extends BaseListPanel
{
  /**
   * Both are recomputed on each paint and bound the rows drawn.
   */
  private int firstVisible;
  private int lastVisible;
  
  public ListPanel(String title, byte type)
  {
    super(title, (byte)5);
  }
  
  public final void onTap()
  {
    // Returns to the top with no scroll momentum, resets the key position to the first piece and
    // refreshes the time texts.
    this.scrollBar.scrollY = 0;
    this.scrollBar.velocity = 0;
    this.lastPiece = 0;
    refreshItems();
  }
  
  public final void paint(Graphics2 g)
  {
    if (this.owner != null) {
      this.owner.draw(g);
    }
    // Without an owner the clip height grows by shadowOffset; with one it shrinks by the owner's
    // header height. Both sides widen by shadowOffset for the shadow.
    g.setClip(this.left - this.shadowOffset, this.top - 2, this.width + (this.shadowOffset << 1), this.height - (this.owner != null ? this.owner.headerHeight : -this.shadowOffset) + 2);
    

    // After this shift rows are drawn at their full-list positions, top + i*lineHeight, and the
    // scroll offset moves them on screen.
    g.translate(0, -this.scrollBar.scrollY);
    // The window starts 8 rows above the scroll row. For example, lineHeight 15 and scrollY 300
    // give 20 - 8 = 12, and it ends firstPiece + 10 rows later.
    this.firstVisible = (this.scrollBar.scrollY / GameState3.lineHeight - 8);
    if (this.firstVisible < 0) {
      this.firstVisible = 0;
    }
    this.lastVisible = (this.firstVisible + this.firstPiece + 10);
    for (int i = this.firstVisible; i <= this.lastVisible; i++) {
      if ((i < this.pieces.size()) && (i >= 0))
      {
        ChatEntry entry;
        if ((entry = (ChatEntry)this.pieces.elementAt(i)).lineCount > 0)
        {
          drawBubble(g, entry.bubbleStyle, (byte)-1, 0, entry.lineCount * GameState3.lineHeight - 3, this.top + i * GameState3.lineHeight, false);
          

          Widget.drawBorderedText(g, entry.text, this.left + this.shadowOffset + 2, this.top + i * GameState3.lineHeight + 1, 0, entry.textColor, 7);
        }
        else if (entry.timestamp > -1L)
        {
          Fonts.timeFont.drawString(g, entry.timeText, this.left - this.shadowOffset + this.width, this.top + i * GameState3.lineHeight - 2, 1);
        }
        else
        {
          Fonts.normalFont.drawString(g, entry.text, this.left + this.shadowOffset + 2, this.top + i * GameState3.lineHeight, 0);
        }
        if (entry.tag.length() > 0) {
          Fonts.smallFont.drawString(g, entry.tag, this.left + this.width - this.shadowOffset, 
            this.top + i * GameState3.lineHeight + 1, 1);
        }
      }
    }
  }
  
  public final void update()
  {
    this.scrollBar.update();
    if (this.owner != null) {
      this.owner.update();
    }
    // Also true at tick 0.
    if (GameState3.tick % 500 == 0) {
      refreshItems();
    }
  }
  
  private void refreshItems()
  {
    for (int i = 0; i < this.pieces.size(); i++)
    {
      ChatEntry entry;
      // Only positive timestamps are refreshed, so an entry stamped 0 keeps its time text.
      if ((entry = (ChatEntry)this.pieces.elementAt(i)).timestamp > 0L) {
        entry.updateTimeText();
      }
    }
  }
  
  public final void reset()
  {
    // Hands touch input to the scroll bar and then to the owner.
    this.scrollBar.handleTouch();
    if (this.owner != null) {
      this.owner.handleTouch();
    }
  }
  
  public final void hide()
  {
    // Key 2 moves up and key 8 moves down, kept within 0 to size - 1; the scroll moves only if the
    // position changed.
    int i = this.lastPiece;
    if (GameState3.keyPressed[2])
    {
      GameState3.releaseKey(2);
      if (this.lastPiece > 0) {
        this.lastPiece -= 1;
      }
    }
    else if (GameState3.keyPressed[8])
    {
      GameState3.releaseKey(8);
      if (this.lastPiece < this.pieces.size() - 1) {
        this.lastPiece += 1;
      }
    }
    if (i != this.lastPiece)
    {
      int j;
      // Past the scroll limit, lastPiece is pulled back while scrollTo still gets the full offset.
      // For example, lineHeight 15, maxScroll 100 and lastPiece 8 give j = 120, lastPiece becomes
      // 100/15 + 1 = 7, and scrollTo(120) is called.
      if ((j = this.lastPiece * GameState3.lineHeight) > this.scrollBar.maxScroll)
      {
        this.lastPiece = (this.scrollBar.maxScroll / GameState3.lineHeight + 1);
      }
      this.scrollBar.scrollTo(j);
    }
    super.hide();
  }
}
