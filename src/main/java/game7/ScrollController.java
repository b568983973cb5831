/*
 * Turns pointer drags over a view rectangle into a scroll offset. updateVertical tracks pointerY
 * and updateHorizontal tracks pointerX; each is called once per touch frame, and applyMomentum is
 * called per tick to move offset toward targetOffset. While dragging, targetOffset is clamped to
 * 0..maxOffset, but offset may overshoot, moving at half speed outside that range. On release, a
 * tap settles the offset in place, an overscroll snaps back to the nearer end, and a swipe sets a
 * velocity that applyMomentum reduces by a tenth on each call.
 */
package game7;

/**
 * Handles smooth scrolling for scrollable lists/grids.
 * Tracks touch input to create natural scrolling behavior,
 * handles momentum/fling, and clamps to valid range.
 */
public final class ScrollController {
    private int viewX;
    private int viewY;
    private int viewWidth;
    public int viewHeight;
    public int offset;
    public int targetOffset;
    public int maxOffset;
    /**
     * Velocity is in hundredths of a unit per applyMomentum call; -1000 moves targetOffset by -10.
     */
    private int velocity;
    private int delta;
    /**
     * Holds the fractional part of the easing step, in sixteenths, between calls.
     */
    private int momentum;
    public boolean dragging;
    private boolean wasFlinging;
    /**
     * Counts frames of the current drag; more than 5 marks a press as held.
     */
    private int idleFrames;
    /**
     * The press position. -1000 marks it as spent, so the release can no longer pass the under-20
     * tap test.
     */
    private int lastTouch;
    /**
     * The three most recent pointer positions, newest at index 0, used for frame deltas and the
     * swipe sum.
     */
    private int touchHistory[] = new int[3];
    /**
     * Starts at 0 and becomes -1 once the pointer moves during a drag; only -1 allows a release to
     * start a fling.
     */
    private int flingLock;

    public ScrollController() {
    }

    public ScrollController(int x, int y, int width, int height, 
                            int minOff, int maxOff, int contentH, boolean clampMax) {
        viewX = x;
        viewY = y;
        viewWidth = width;
        viewHeight = height;
        // maxOffset is the content length beyond the view. With clampMax, content shorter than the
        // view gives 0 instead of a negative range.
        maxOffset = contentH;
        
        if (clampMax && maxOffset < 0) {
            maxOffset = 0;
        }
    }

    public final void updateVertical() {
        if (GameState.pointerDown) {
            // A press inside the view starts a drag. The history is filled with the current
            // position so the first delta is 0. If a fling was running, wasFlinging is set, so
            // this press only stops the fling and is not taken as a tap.
            if (!dragging && GameState.isPressIn(viewX, viewY, viewWidth, viewHeight)) {
                for (int i = 0; i < touchHistory.length; i++) {
                    touchHistory[i] = GameState.pointerY;
                }
                lastTouch = GameState.pointerY;
                dragging = true;
                wasFlinging = (velocity != 0);
                velocity = 0;
            } else if (dragging) {
                idleFrames++;
                // If the pointer is still at the press position after 5 drag frames, the press is
                // marked spent, so a long hold is not reported as a tap.
                if (idleFrames > 5 && lastTouch == GameState.pointerY && !wasFlinging) {
                    lastTouch = -1000;
                }
                int deltaY = GameState.pointerY - touchHistory[0];
                if (deltaY != 0 && flingLock != -1) {
                    flingLock = -1;
                }
                for (int i = touchHistory.length - 1; i > 0; i--) {
                    touchHistory[i] = touchHistory[i - 1];
                }
                touchHistory[0] = GameState.pointerY;
                // The target moves against the finger: dragging down by 10 lowers targetOffset by
                // 10, which scrolls toward the start.
                targetOffset -= deltaY;
                if (targetOffset < 0) targetOffset = 0;
                if (targetOffset > maxOffset) targetOffset = maxOffset;
                // Overscroll resistance: outside 0..maxOffset a delta of 10 moves offset by only
                // 5.
                if (offset < 0 || offset > maxOffset) {
                    deltaY = deltaY / 2;
                }
                offset -= deltaY;
            }
        }
        if (GameState.pointerReleased && dragging) {
            int deltaY = GameState.pointerY - touchHistory[0];
            GameState.pointerReleased = false;
            // A tap means under 20 units of movement both since the last frame and since the
            // press, with no fling interrupted. The target is set to the clamped current offset.
            if (MathUtil.abs(deltaY) < 20 && MathUtil.abs(GameState.pointerY - lastTouch) < 20 && !wasFlinging && GameState.tapAvailable) {
                velocity = 0;
                setOffset(offset);
                lastTouch = -1000;
                idleFrames = 0;
            } else if (flingLock != -1 && idleFrames > 5) {
                idleFrames = 0;
            } else if (flingLock == -1 && !wasFlinging) {
                // An overscrolled release snaps the target to the nearer end, and applyMomentum
                // eases offset back.
                if (offset < 0) {
                    targetOffset = 0;
                } else if (offset > maxOffset) {
                    targetOffset = maxOffset;
                } else {
                    // The sum telescopes to pointerY - touchHistory[2], the movement over the last
                    // three frames. A swipe of +25 is clamped to 10, giving velocity -1000.
                    int swipeSum = GameState.pointerY - touchHistory[0] 
                                 + (touchHistory[0] - touchHistory[1]) 
                                 + (touchHistory[1] - touchHistory[2]);
                    int clamped;
                    if (swipeSum > 10) {
                        clamped = 10;
                    } else if (swipeSum < -10) {
                        clamped = -10;
                    } else {
                        clamped = 0;
                    }
                    velocity = -clamped * 100;
                }
            }
            dragging = false;
            idleFrames = 0;
            GameState.pointerReleased = false;
        }
    }

    /**
     * Same logic as updateVertical, applied to pointerX.
     */
    public final void updateHorizontal() {
        if (GameState.pointerDown) {
            if (!dragging && GameState.isPressIn(viewX, viewY, viewWidth, viewHeight)) {
                for (int i = 0; i < touchHistory.length; i++) {
                    touchHistory[i] = GameState.pointerX;
                }
                lastTouch = GameState.pointerX;
                dragging = true;
                wasFlinging = (velocity != 0);
                velocity = 0;
            } else if (dragging) {
                idleFrames++;
                if (idleFrames > 5 && lastTouch == GameState.pointerX && !wasFlinging) {
                    lastTouch = -1000;
                }
                int deltaX = GameState.pointerX - touchHistory[0];
                if (deltaX != 0 && flingLock != -1) {
                    flingLock = -1;
                }
                for (int i = touchHistory.length - 1; i > 0; i--) {
                    touchHistory[i] = touchHistory[i - 1];
                }
                touchHistory[0] = GameState.pointerX;
                targetOffset -= deltaX;
                if (targetOffset < 0) targetOffset = 0;
                if (targetOffset > maxOffset) targetOffset = maxOffset;
                if (offset < 0 || offset > maxOffset) {
                    deltaX = deltaX / 2;
                }
                offset -= deltaX;
            }
        }
        if (GameState.pointerReleased && dragging) {
            int deltaX = GameState.pointerX - touchHistory[0];
            GameState.pointerReleased = false;
            if (MathUtil.abs(deltaX) < 20 && MathUtil.abs(GameState.pointerX - lastTouch) < 20 && !wasFlinging && GameState.tapAvailable) {
                velocity = 0;
                setOffset(offset);
                lastTouch = -1000;
                idleFrames = 0;
            } else if (flingLock != -1 && idleFrames > 5) {
                idleFrames = 0;
            } else if (flingLock == -1 && !wasFlinging) {
                if (offset < 0) {
                    targetOffset = 0;
                } else if (offset > maxOffset) {
                    targetOffset = maxOffset;
                } else {
                    int swipeSum = GameState.pointerX - touchHistory[0] 
                                 + (touchHistory[0] - touchHistory[1]) 
                                 + (touchHistory[1] - touchHistory[2]);
                    int clamped;
                    if (swipeSum > 10) {
                        clamped = 10;
                    } else if (swipeSum < -10) {
                        clamped = -10;
                    } else {
                        clamped = 0;
                    }
                    velocity = -clamped * 100;
                }
            }
            dragging = false;
            idleFrames = 0;
            GameState.pointerReleased = false;
        }
    }

    public final void applyMomentum() {
        if (velocity != 0 && !dragging) {
            // Each call moves the target by velocity / 100. Decaying by nine tenths, 1000 falls
            // through 900, 810, 729 and so on, and stops once it is below 100 in size.
            targetOffset += velocity / 100;
            // At either end only the target is clamped, and the easing step below brings offset
            // there. Inside the range offset jumps straight to the target.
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
        // Ease the offset toward the target, carrying the fraction in 1/16 steps
        if (offset != targetOffset && !dragging) {
            // Each call moves about a quarter of the remaining distance: a gap of 40 gives delta
            // 160, so offset moves 10 and momentum keeps 0.
            delta = (targetOffset - offset) << 2;
            momentum += delta;
            offset += momentum >> 4;
            momentum &= 0xF;
        }
    }

    /**
     * Only the target is set, clamped to 0..maxOffset; offset follows through applyMomentum.
     */
    public final void setOffset(int value) {
        if (value < 0) value = 0;
        if (value > maxOffset) value = maxOffset;
        targetOffset = value;
    }
}
