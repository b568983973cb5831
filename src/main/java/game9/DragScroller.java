/*
 * Tracks a one-axis touch drag over a rectangular view and turns it into a scroll offset with
 * overscroll resistance, fling and easing. While the finger is down, updateY or updateX moves the
 * offset and a clamped target together. On release it either treats the gesture as a tap, snaps
 * back from overscroll, or starts a fling. Each frame, animate applies the fling and eases offset
 * toward targetOffset, and setOffset lets callers pick a clamped target. One instance should use
 * only one of updateY or updateX, because both share the same sample buffer, anchor and frame
 * count.
 */
package game9;

public final class DragScroller
{
  /**
   * The view width.
   */
  private int viewWidth;
  
  /**
   * The view height.
   */
  public int viewHeight;
  
  /**
   * The view X position.
   */
  private int viewX;
  
  /**
   * The view Y position.
   */
  private int viewY;
  
  /**
   * Set to -1 once the drag has moved.
   */
  private int direction;
  
  /**
   * The scroll target.
   */
  public int targetOffset;
  
  /**
   * The scroll offset, eased toward the target.
   */
  public int offset;
  
  /**
   * The max scroll offset.
   */
  public int maxOffset;
  
  /**
   * The frame counter.
   */
  private int frameCount;
  
  /**
   * The touch position where the drag started.
   */
  private int anchor;
  
  /**
   * The drag position history buffer.
   */
  private int[] samples = new int[3];
  
  /**
   * Whether currently dragging.
   */
  public boolean dragging;
  
  /**
   * Whether the touch started during fling.
   */
  private boolean wasFlinging;
  
  /**
   * The fling velocity.
   */
  private int velocity;
  
  /**
   * The correction delta.
   */
  private int delta;
  
  /**
   * The correction remainder.
   */
  private int remainder;
  
  public DragScroller() { }
  
  /**
   * The x2 and y2 arguments are not stored. With clamp set, a negative maxOffset (content shorter
   * than the view) becomes 0, so the content cannot scroll at all.
   */
  public DragScroller(int x, int y, int width, int height, int x2, int y2, int maxOffset, boolean clamp) {
    viewX = x;
    viewY = y;
    viewWidth = width;
    viewHeight = height;
    this.maxOffset = maxOffset;
    if (clamp && this.maxOffset < 0) {
      this.maxOffset = 0;
    }
  }
  
  /**
   * Must run once per input frame. A press inside the view starts a drag, the following frames
   * apply finger deltas, and a release ends the drag with one of three outcomes.
   */
  public final void updateY() {
    if (GameState.touchDown) {
      if (!dragging && GameState.inRect(viewX, viewY, viewWidth, viewHeight)) {
        for (int i = 0; i < samples.length; i++) {
          samples[i] = GameState.touchY;
        }
        anchor = GameState.touchY;
        dragging = true;
        // A touch that lands while a fling is running stops the fling and is marked, so its
        // release is neither a tap nor a new fling.
        wasFlinging = velocity != 0;
        velocity = 0;
      } else if (dragging) {
        frameCount++;
        // After more than five frames held exactly on the anchor, the anchor moves to -1000. The
        // release tap test then fails for any touch above -980, so a long press is not taken as a
        // tap.
        if (frameCount > 5 && anchor == GameState.touchY && !wasFlinging) {
          anchor = -1000;
        }
        int j;
        // j is the movement since the last frame, positive when the finger moves down; direction
        // is only ever set to -1 here.
        if ((j = GameState.touchY - samples[0]) != 0) {
          if (direction != -1) {
            direction = -1;
          }
        }
        for (int i = samples.length - 1; i > 0; i--) {
          samples[i] = samples[i - 1];
        }
        samples[0] = GameState.touchY;
        targetOffset -= j;
        if (targetOffset < 0) {
          targetOffset = 0;
        }
        if (targetOffset > maxOffset) {
          targetOffset = maxOffset;
        }
        // Once the shown offset is already past either bound, only half the finger movement is
        // applied, which gives rubber-band resistance. For example, j = 9 becomes 4. The target
        // stays clamped, so animate pulls the offset back after release.
        if (offset < 0 || offset > maxOffset) {
          j /= 2;
        }
        offset -= j;
      }
    }
    if (GameState.touchReleased && dragging) {
      int i = GameState.touchY - samples[0];
      GameState.touchReleased = false;
      // A release within 20 px of both the last sample and the anchor, with touchConsumed still
      // set, counts as a tap. It stops motion and re-clamps the target to where the offset now
      // sits.
      if (MathUtil.abs(i) < 20 && MathUtil.abs(GameState.touchY - anchor) < 20 && !wasFlinging && GameState.touchConsumed) {
        velocity = 0;
        setOffset(offset);
        anchor = -1000;
        frameCount = 0;
      } else if (direction != -1 && frameCount > 5) {
        frameCount = 0;
      } else if (direction == -1 && !wasFlinging) {
        // A release while overscrolled sets the target to the nearest bound, and animate eases the
        // offset there.
        if (offset < 0) {
          targetOffset = 0;
        } else if (offset > maxOffset) {
          targetOffset = maxOffset;
        } else {
          int velA;
          int velB;
          // The three differences telescope to touchY - samples[2], the travel over the last few
          // frames. A 15 px upward flick gives -15, which is clamped to -10, so velocity becomes
          // +1000 and the content scrolls onward by 10 px per frame.
          if ((velA = GameState.touchY - samples[0] + (samples[0] - samples[1]) + (samples[1] - samples[2])) > 10) {
            velB = 10;
          } else if (velA < -10) {
            velB = -10;
          } else {
            velB = 0;
          }
          velocity = -velB * 100;
        }
      }
      dragging = false;
      frameCount = 0;
      GameState.touchReleased = false;
    }
  }
  
  /**
   * Horizontal twin of updateY, identical except that it reads touchX.
   */
  public final void updateX() {
    if (GameState.touchDown) {
      if (!dragging && GameState.inRect(viewX, viewY, viewWidth, viewHeight)) {
        for (int i = 0; i < samples.length; i++) {
          samples[i] = GameState.touchX;
        }
        anchor = GameState.touchX;
        dragging = true;
        wasFlinging = velocity != 0;
        velocity = 0;
      } else if (dragging) {
        frameCount++;
        if (frameCount > 5 && anchor == GameState.touchX && !wasFlinging) {
          anchor = -1000;
        }
        int j;
        if ((j = GameState.touchX - samples[0]) != 0) {
          if (direction != -1) {
            direction = -1;
          }
        }
        for (int i = samples.length - 1; i > 0; i--) {
          samples[i] = samples[i - 1];
        }
        samples[0] = GameState.touchX;
        targetOffset -= j;
        if (targetOffset < 0) {
          targetOffset = 0;
        }
        if (targetOffset > maxOffset) {
          targetOffset = maxOffset;
        }
        if (offset < 0 || offset > maxOffset) {
          j /= 2;
        }
        offset -= j;
      }
    }
    if (GameState.touchReleased && dragging) {
      int i = GameState.touchX - samples[0];
      GameState.touchReleased = false;
      if (MathUtil.abs(i) < 20 && MathUtil.abs(GameState.touchX - anchor) < 20 && !wasFlinging && GameState.touchConsumed) {
        velocity = 0;
        setOffset(offset);
        anchor = -1000;
        frameCount = 0;
      } else if (direction != -1 && frameCount > 5) {
        frameCount = 0;
      } else if (direction == -1 && !wasFlinging) {
        if (offset < 0) {
          targetOffset = 0;
        } else if (offset > maxOffset) {
          targetOffset = maxOffset;
        } else {
          int velA;
          int velB;
          if ((velA = GameState.touchX - samples[0] + (samples[0] - samples[1]) + (samples[1] - samples[2])) > 10) {
            velB = 10;
          } else if (velA < -10) {
            velB = -10;
          } else {
            velB = 0;
          }
          velocity = -velB * 100;
        }
      }
      dragging = false;
      frameCount = 0;
      GameState.touchReleased = false;
    }
  }
  
  /**
   * Runs every frame after the update call. The fling moves the target by velocity/100 and decays
   * by nine tenths each frame: 1000, 900, 810 and so on, until it drops below 100 and is zeroed.
   * Inside the bounds the offset follows the target directly. When the target hits a bound, the
   * offset is left to the easing step.
   */
  public final void animate() {
    if (velocity != 0 && !dragging) {
      targetOffset += velocity / 100;
      if (targetOffset < 0) {
        targetOffset = 0;
      } else if (targetOffset > maxOffset) {
        targetOffset = maxOffset;
      } else {
        offset = targetOffset;
      }
      velocity = velocity * 9 / 10;
      if (velocity < 100 && velocity > -100) {
        velocity = 0;
      }
    }
    if (offset != targetOffset && !dragging) {
      // Easing in fixed point with 4 fractional bits, where each frame covers a quarter of the
      // gap. With a gap of 10 and a zero remainder, delta is 40, offset advances by 40 >> 4 = 2,
      // and 8 is carried in the remainder for the next frame.
      delta = targetOffset - offset << 2;
      remainder += delta;
      offset += remainder >> 4;
      remainder = (remainder & 0xF);
    }
  }
  
  /**
   * Only sets the target. The visible offset reaches it through animate.
   */
  public final void setOffset(int value) {
    if (value < 0) {
      value = 0;
    }
    if (value > maxOffset) {
      value = maxOffset;
    }
    targetOffset = value;
  }

}
