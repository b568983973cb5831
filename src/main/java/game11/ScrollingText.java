/*
 * Moves a text's horizontal offset back and forth when it is wider than a given width: startScroll
 * measures the text and resets state, then each tickScroll call advances the offset.
 */
package game11;

public final class ScrollingText {
  public int maxWidth;
  public int scrollOffset;
  public int scrollSpeed = 2;
  public boolean scrolling = false;
  public int pauseTicks;
  public int scrollLimit = 0;
  private boolean reversed = false;

  public ScrollingText(int width) {
    maxWidth = width;
  }

  public final void startScroll(String text, FontSet font) {
    int textWidth = font.measure(text);
    scrollOffset = 0;
    pauseTicks = 0;
    reversed = false;
    if (textWidth > maxWidth) {
      // The range runs 20 pixels past the overflow: a 150-pixel text in 100 pixels scrolls to 70.
      scrollLimit = textWidth - maxWidth + 20;
      scrolling = true;
    } else {
      scrolling = false;
    }
  }

  public final void tickScroll() {
    if (scrolling) {
      ++pauseTicks;
      // pauseTicks resets only in startScroll or when not scrolling, so the 10-tick hold happens
      // once at the start; afterwards the offset moves 2 per tick and turns when above scrollLimit
      // or below -10.
      if (pauseTicks > 10) {
        if (!reversed) {
          scrollOffset += scrollSpeed;
        } else {
          scrollOffset -= scrollSpeed;
        }
      }
      if (scrollOffset > scrollLimit || scrollOffset < -10) {
        reversed = !reversed;
      }
    } else {
      scrollOffset = 0;
      pauseTicks = 0;
    }
  }
}
