/*
 * Turns pointer drags into a scroll position for one list, vertical or horizontal, and animates it
 * from frame to frame. A track method runs each frame on touch input. It moves scrollOffset with
 * the finger and lets it pass either end at half speed. On release it decides between a tap, a
 * fling and a spring-back. step() then runs each frame: it applies fling velocity to scrollTarget
 * and eases scrollOffset toward it.
 */
package game8;

public final class DragScroller {
  private int viewWidth;
  public int viewHeight;
  private int originX;
  private int originY;
  
  /**
   * Set to -1 on the first drag frame in which the pointer moves; the release logic branches on
   * whether that has happened.
   */
  private int lockState;
  /**
   * Where step() eases scrollOffset to; drags, flings and setTarget keep it within 0..maxOffset.
   */
  public int scrollTarget;
  /**
   * Drawn position; during a drag it follows the finger and may pass either end.
   */
  public int scrollOffset;
  public int maxOffset;
  private int dragFrames;
  
  /**
   * Pointer coordinate at the press, or -1000 once the press has been held still too long to count
   * as a tap.
   */
  private int dragStartPos;
  /**
   * Last three pointer coordinates, newest at index 0; they give the per-frame movement and the
   * fling speed.
   */
  private int[] touchSamples = new int[3];
  public boolean dragging;
  /**
   * True when the press landed while a fling was moving; such a drag never becomes a tap or a new
   * fling.
   */
  private boolean wasFling;
  /**
   * Fling speed in hundredths of a pixel per frame; step() adds velocity/100 to scrollTarget.
   */
  private int velocity;
  private int delta;
  /**
   * Sub-pixel remainder of the easing, in sixteenths (0..15), carried between frames.
   */
  private int fraction;


  public DragScroller(){ }

  /**
   * marginX and marginY are not stored. With clamp set, a negative maxScroll (content shorter than
   * the view) becomes 0, so the list cannot scroll.
   */
  public DragScroller(int x, int y, int width, int height, int marginX, int marginY, int maxScroll, boolean clamp){
    originX= x;
    originY= y;
    viewWidth= width;
    viewHeight= height;
    maxOffset= maxScroll;
    if (clamp && maxOffset < 0)
      maxOffset= 0;
  }

  public final void trackPointerY() {
    if (GameState.pointerDown) {
      // A drag starts only from a press inside the view rectangle; every sample is primed with the
      // press position, so the first movement is measured from it.
      if (!dragging && GameState.isPressedIn(originX, originY, viewWidth, viewHeight)) {
        for (int i= 0; i < touchSamples.length; ++i)
          touchSamples[i] = GameState.pointerY;
        dragStartPos= GameState.pointerY;
        dragging= true;
        wasFling= (velocity != 0);
        velocity= 0;
      } else if (dragging) {
        ++dragFrames;
        // After five frames still on the press point, the start moves to -1000; the release is
        // then never within 20 px of it and cannot count as a tap.
        if (dragFrames > 5 && dragStartPos == GameState.pointerY && !wasFling)
          dragStartPos = -1000;
        int moved = GameState.pointerY - touchSamples[0];
        if (moved != 0 && lockState != -1)
          lockState= -1;
        for (int i= touchSamples.length - 1; i > 0; --i)
          touchSamples[i]= touchSamples[i - 1];
        touchSamples[0]= GameState.pointerY;
        // The target moves the full distance and is clamped. The drawn offset moves half as far
        // once it is already past an end, so 10 px of drag beyond the top moves it 5 px.
        scrollTarget -= moved;
        if (scrollTarget < 0) scrollTarget = 0;
        if (scrollTarget > maxOffset) scrollTarget = maxOffset;
        if (scrollOffset < 0 || scrollOffset > maxOffset)
          moved /= 2;
        scrollOffset -= moved;
      }
    }
    if (GameState.pointerReleased && dragging) {
      int moved = GameState.pointerY - touchSamples[0];
      GameState.pointerReleased= false;
      // A release that moved less than 20 px overall, with a click pending, counts as a tap:
      // scrolling stops where it is, or springs back when it was dragged past an end.
      if (MathUtils.abs(moved) < 20 && MathUtils.abs(GameState.pointerY - dragStartPos) < 20 && !wasFling && GameState.pendingClick) {
        velocity= 0;
        setTarget(scrollOffset);
        dragStartPos= -1000;
        dragFrames= 0;
      } else if (lockState != -1 && dragFrames > 5) {
        dragFrames= 0;
      } else if (lockState == -1 && !wasFling) {
        // A drag left past an end springs back: the target becomes that end, and step() eases the
        // offset there.
        if (scrollOffset < 0) {
          scrollTarget= 0;
        } else if (scrollOffset > maxOffset) {
          scrollTarget= maxOffset;
        } else {
          // Sums the last three moves. Only a flick of more than 10 px becomes a fling, always at
          // ±1000. Samples 275, 290, 300 (newest first) and a release at 260 give -40, clamped to
          // -10, so velocity is 1000.
          int delta= GameState.pointerY - touchSamples[0] + (touchSamples[0] - touchSamples[1]) + (touchSamples[1] - touchSamples[2]);
          if (delta > 10) {
            delta= 10;
          } else if (delta < -10) {
            delta= -10;
          } else {
            delta= 0;
          }
          velocity= -delta * 100;
        }
      }
      dragging= false;
      dragFrames= 0;
      GameState.pointerReleased= false;
    }
  }
  
  /**
   * This is the same as trackPointerY but tracks pointerX, for horizontal lists.
   */
  public final void trackPointerX() {
    if (GameState.pointerDown) {
      if (!dragging && GameState.isPressedIn(originX, originY, viewWidth, viewHeight)) {
        for (int i= 0; i < touchSamples.length; ++i)
          touchSamples[i] = GameState.pointerX;
        dragStartPos= GameState.pointerX;
        dragging= true;
        wasFling= (velocity != 0);
        velocity= 0;
      } else if (dragging) {
        ++dragFrames;
        if (dragFrames > 5 && dragStartPos == GameState.pointerX && !wasFling)
          dragStartPos = -1000;
        int moved = GameState.pointerX - touchSamples[0];
        if (moved != 0 && lockState != -1)
          lockState= -1;
        for (int i= touchSamples.length - 1; i > 0; --i)
          touchSamples[i]= touchSamples[i - 1];
        touchSamples[0]= GameState.pointerX;
        scrollTarget -= moved;
        if (scrollTarget < 0) scrollTarget = 0;
        if (scrollTarget > maxOffset) scrollTarget = maxOffset;
        if (scrollOffset < 0 || scrollOffset > maxOffset)
          moved /= 2;
        scrollOffset -= moved;
      }
    }
    if (GameState.pointerReleased && dragging) {
      int moved = GameState.pointerX - touchSamples[0];
      GameState.pointerReleased= false;
      if (MathUtils.abs(moved) < 20 && MathUtils.abs(GameState.pointerX - dragStartPos) < 20 && !wasFling && GameState.pendingClick) {
        velocity= 0;
        setTarget(scrollOffset);
        dragStartPos= -1000;
        dragFrames= 0;
      } else if (lockState != -1 && dragFrames > 5) {
        dragFrames= 0;
      } else if (lockState == -1 && !wasFling) {
        if (scrollOffset < 0) {
          scrollTarget= 0;
        } else if (scrollOffset > maxOffset) {
          scrollTarget= maxOffset;
        } else {
          int delta= GameState.pointerX - touchSamples[0] + (touchSamples[0] - touchSamples[1]) + (touchSamples[1] - touchSamples[2]);
          if (delta > 10) {
            delta= 10;
          } else if (delta < -10) {
            delta= -10;
          } else {
            delta= 0;
          }
          velocity= -delta * 100;
        }
      }
      dragging= false;
      dragFrames= 0;
      GameState.pointerReleased= false;
    }
  }

  /** Drops a drag or fling in progress (the list is hidden). */
  public final void reset() {
    dragging= false;
    dragFrames= 0;
    velocity= 0;
    // Setting the target to the current offset stops the easing in step(), so the list stays where
    // it is drawn.
    scrollTarget= scrollOffset;
  }

  /**
   * Called once per frame. A fling of 1000 moves the target 10, 9, 8, 7 ... px and stops once the
   * speed falls below 100. While the target stays in range, the offset jumps with it instead of
   * easing.
   */
  public final void step() {
    if (velocity != 0 && !dragging) {
      scrollTarget += velocity / 100;
      if (scrollTarget < 0) {
        scrollTarget= 0;
      } else if (scrollTarget > maxOffset) {
        scrollTarget= maxOffset;
      } else {
        scrollOffset= scrollTarget;
      }
      velocity= velocity * 9 / 10;
      if (velocity < 100 && velocity > -100)
        velocity= 0;
    }
    if (scrollOffset != scrollTarget && !dragging) {
      // The offset moves a quarter of the gap, counted in sixteenths, and the remainder is kept. A
      // gap of 100 from 0 gives delta 400, offset +25, remainder 0. A gap of 75 then gives delta
      // 300, offset +18, remainder 12.
      delta= scrollTarget - scrollOffset << 2;
      fraction += delta;
      scrollOffset += fraction >> 4;
      fraction &= 0xf;
    }
  }

  /**
   * Clamps the request to 0..maxOffset; step() then eases toward it.
   */
  public final void setTarget(int offset) {
    if (offset < 0) {
      offset= 0;
    }
    if (offset > maxOffset) {
      offset= maxOffset;
    }
    scrollTarget= offset;
  }
}
