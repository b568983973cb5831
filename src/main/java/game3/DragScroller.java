/*
 * Turns pointer drags inside a rectangle into a scroll offset along one axis, with fling momentum
 * and eased drawing. offset is the target, clamped to 0..maxOffset. position is the drawn value:
 * it follows the finger during a drag, at half speed once past either end, and afterwards eases
 * toward offset. Each frame a caller runs updateDragX (which tracks pointerY) or updateDragY
 * (which tracks pointerX) for press, move and release, then stepScroll for momentum and easing.
 * Pointer state is read from, and partly cleared in, GameState3 statics.
 */
package game3;

public final class DragScroller {
    /**
     * The last three pointer samples, newest at index 0; they give the per-frame move and the
     * fling speed on release.
     */
    private int[] positionHistory;
    private int width;
    public int height;
    private int left;
    private int top;
    /**
     * Becomes -1 once a drag moves the pointer; a release starts a fling only when it is -1.
     */
    private int axisLock;
    public int offset;
    public int position;
    public int maxOffset;
    private int idleFrames;
    /**
     * Pointer coordinate at press; set to -1000 once the press has stayed still for more than five
     * frames, so the release no longer counts as a tap.
     */
    private int lastTapPos;
    public boolean dragging;
    private boolean wasFlinging;
    /**
     * Fling speed in hundredths of a pixel per frame; e.g. -1000 moves offset by -10 on the next
     * stepScroll.
     */
    private int velocity;
    private int delta;
    private int fraction;

    public DragScroller() {
        positionHistory = new int[3];
    }

    public DragScroller(int left, int top, int width, int height, int direction, int axisLock, int maxOffset, boolean clampMax) {
        positionHistory = new int[3];
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.maxOffset = maxOffset;
        // With clampMax, a negative maximum (content shorter than the view) becomes 0, so nothing
        // scrolls.
        if (clampMax && this.maxOffset < 0) {
            this.maxOffset = 0;
        }
    }

    public final void updateDragX() {
        if (GameState3.pointerDown) {
            // A drag starts only from a press inside the rectangle. The history is filled with the
            // current coordinate, so the first move delta is zero.
            if (!dragging && GameState3.isPressedIn(left, top, width, height)) {
                int i = 0;
                while (i < positionHistory.length) {
                    positionHistory[i] = GameState3.pointerY;
                    ++i;
                }
                lastTapPos = GameState3.pointerY;
                dragging = true;
                // A press during a fling stops it, and the flag keeps this gesture's release from
                // counting as a tap or starting a new fling.
                wasFlinging = (velocity != 0);
                velocity = 0;
            } else if (dragging) {
                ++idleFrames;
                if (idleFrames > 5 && lastTapPos == GameState3.pointerY && !wasFlinging) {
                    lastTapPos = -1000;
                }
                int i;
                // i is the movement since the last frame; moving the finger toward larger
                // coordinates lowers offset.
                if ((i = GameState3.pointerY - positionHistory[0]) != 0 && axisLock != -1) {
                    axisLock = -1;
                }
                for (int j = positionHistory.length - 1; j > 0; --j) {
                    positionHistory[j] = positionHistory[j - 1];
                }
                positionHistory[0] = GameState3.pointerY;
                offset -= i;
                if (offset < 0) {
                    offset = 0;
                }
                if (offset > maxOffset) {
                    offset = maxOffset;
                }
                // Past either end the drawn position moves at half rate; e.g. a 9 px move becomes
                // 4.
                if (position < 0 || position > maxOffset) {
                    i /= 2;
                }
                position -= i;
            }
        }
        if (GameState3.pointerReleased && dragging) {
            int lastMove = GameState3.pointerY - positionHistory[0];
            GameState3.pointerReleased = false;
            // The release is a tap when the last frame's move and the distance from the press are
            // both under 20, no fling was interrupted and a tap is still pending; offset then
            // snaps to the current position.
            if (MathUtil.abs(lastMove) < 20
                    && MathUtil.abs(GameState3.pointerY - lastTapPos) < 20
                    && !wasFlinging && GameState3.tapPending) {
                velocity = 0;
                setOffset(position);
                lastTapPos = -1000;
                idleFrames = 0;
            } else if (axisLock != -1 && idleFrames > 5) {
                idleFrames = 0;
            } else if (axisLock == -1 && !wasFlinging) {
                // A release past either end sets offset to that end, so stepScroll eases position
                // back.
                if (position < 0) {
                    offset = 0;
                } else if (position > maxOffset) {
                    offset = maxOffset;
                } else {
                    // Sum of the last three frame moves. Beyond ±10 it gives a fixed fling of 10
                    // px per frame against the finger; anything smaller gives none. E.g. 15 px
                    // toward larger coordinates gives step 10 and velocity -1000.
                    int recentMove = GameState3.pointerY - positionHistory[0]
                            + (positionHistory[0] - positionHistory[1])
                            + (positionHistory[1] - positionHistory[2]);
                    int step = (recentMove > 10) ? 10 : ((recentMove < -10) ? -10 : 0);
                    velocity = -step * 100;
                }
            }
            dragging = false;
            idleFrames = 0;
            GameState3.pointerReleased = false;
        }
    }

    /**
     * Mirrors updateDragX step for step but follows pointerX.
     */
    public final void updateDragY() {
        if (GameState3.pointerDown) {
            if (!dragging && GameState3.isPressedIn(left, top, width, height)) {
                int j = 0;
                while (j < positionHistory.length) {
                    positionHistory[j] = GameState3.pointerX;
                    ++j;
                }
                lastTapPos = GameState3.pointerX;
                dragging = true;
                wasFlinging = (velocity != 0);
                velocity = 0;
            } else if (dragging) {
                ++idleFrames;
                if (idleFrames > 5 && lastTapPos == GameState3.pointerX && !wasFlinging) {
                    lastTapPos = -1000;
                }
                int i;
                if ((i = GameState3.pointerX - positionHistory[0]) != 0 && axisLock != -1) {
                    axisLock = -1;
                }
                for (int j = positionHistory.length - 1; j > 0; --j) {
                    positionHistory[j] = positionHistory[j - 1];
                }
                positionHistory[0] = GameState3.pointerX;
                offset -= i;
                if (offset < 0) {
                    offset = 0;
                }
                if (offset > maxOffset) {
                    offset = maxOffset;
                }
                if (position < 0 || position > maxOffset) {
                    i /= 2;
                }
                position -= i;
            }
        }
        if (GameState3.pointerReleased && dragging) {
            int lastMove = GameState3.pointerX - positionHistory[0];
            GameState3.pointerReleased = false;
            if (MathUtil.abs(lastMove) < 20
                    && MathUtil.abs(GameState3.pointerX - lastTapPos) < 20
                    && !wasFlinging && GameState3.tapPending) {
                velocity = 0;
                setOffset(position);
                lastTapPos = -1000;
                idleFrames = 0;
            } else if (axisLock != -1 && idleFrames > 5) {
                idleFrames = 0;
            } else if (axisLock == -1 && !wasFlinging) {
                if (position < 0) {
                    offset = 0;
                } else if (position > maxOffset) {
                    offset = maxOffset;
                } else {
                    int recentMove = GameState3.pointerX - positionHistory[0]
                            + (positionHistory[0] - positionHistory[1])
                            + (positionHistory[1] - positionHistory[2]);
                    int step = (recentMove > 10) ? 10 : ((recentMove < -10) ? -10 : 0);
                    velocity = -step * 100;
                }
            }
            dragging = false;
            idleFrames = 0;
            GameState3.pointerReleased = false;
        }
    }

    public final void stepScroll() {
        if (velocity != 0 && !dragging) {
            // Velocity decays by a tenth each frame and stops once under 100 in size: -1000, -900,
            // -810 and so on. At a clamped end, position is left to the easing step below.
            offset += velocity / 100;
            if (offset < 0) {
                offset = 0;
            } else if (offset > maxOffset) {
                offset = maxOffset;
            } else {
                position = offset;
            }
            velocity = velocity * 9 / 10;
            if (velocity < 100 && velocity > -100) {
                velocity = 0;
            }
        }
        // ease the drawn position toward the target offset, keeping the remainder in fraction
        if (position != offset && !dragging) {
            // Adds four times the gap to fraction and moves position by fraction/16, keeping the
            // 0..15 remainder. That is about a quarter of the gap per frame; e.g. a gap of 40
            // gives delta 160 and a step of 10. For negative gaps, >> floors and & keeps a
            // non-negative remainder.
            delta = offset - position << 2;
            fraction += delta;
            position += fraction >> 4;
            fraction &= 0xF;
        }
    }

    /**
     * Clamps to 0..maxOffset; position catches up through stepScroll.
     */
    public final void setOffset(int value) {
        if (value < 0) {
            value = 0;
        }
        if (value > maxOffset) {
            value = maxOffset;
        }
        offset = value;
    }
}
