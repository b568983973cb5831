/*
 * Turns the shared pointer state in Game into one-axis drag scrolling over the rectangle given to
 * the constructor. While the pointer is held, updateScrollY or updateScrollX moves two values. One
 * is a target offset, always clamped to 0..maxOffset. The other is a drawn position, which may
 * overshoot the ends at half speed. On release a short movement counts as a tap; otherwise the
 * last three samples may start a fling. step must then run every frame to slow the fling and ease
 * position towards offset, and setOffset clamps any new target.
 */
package game5;

public final class DragScroller {
    private int rectW;
    public int rectH;
    private int rectX;
    private int rectY;
    /**
     * Starts at 0, is only compared with -1, and is set to -1 once a held pointer moves.
     */
    private int lockAxis;
    /**
     * Target scroll amount; each writer in this class clamps it to 0..maxOffset.
     */
    public int offset;
    /**
     * Drawn scroll amount; it may leave 0..maxOffset during a drag, and step eases it back.
     */
    public int position;
    public int maxOffset;
    /**
     * Frames the current press has lasted; release resets it to 0.
     */
    private int idleFrames;
    /**
     * Pointer coordinate at the press (x in updateScrollX). Setting it to -1000 makes the release
     * tap test fail.
     */
    private int anchorY;
    /**
     * Last three pointer samples, newest at index 0; they give the per-frame travel and the
     * release velocity.
     */
    private int[] history = new int[3];
    public boolean dragging;
    /**
     * True when the press stopped a running fling; such a press is never a tap and never starts a
     * new fling.
     */
    private boolean wasFlinging;
    /**
     * Fling speed in hundredths of a pixel per frame; a release sets it to 1000, -1000 or 0.
     */
    private int flingSpeed;
    private int delta;
    /**
     * Remainder below 16 carried from one easing step to the next.
     */
    private int fraction;

    public DragScroller() {
    }

    /**
     * reserved1 and reserved2 are ignored. With clamp set, a negative maxOffset (content shorter
     * than the view) becomes 0, so nothing scrolls.
     */
    public DragScroller(int rectX, int rectY, int rectW, int rectH, int reserved1, int reserved2, int maxOffset, boolean clamp) {
        this.rectX = rectX;
        this.rectY = rectY;
        this.rectW = rectW;
        this.rectH = rectH;
        this.maxOffset = maxOffset;
        if (clamp && this.maxOffset < 0) {
            this.maxOffset = 0;
        }

    }

    public final void updateScrollY() {
        int travel;
        if (Game.pointerDown) {
            // A drag starts only on a press inside the rectangle; filling history with the press
            // point makes the first travel measure from there.
            if (!dragging && Game.pressedIn(rectX, rectY, rectW, rectH)) {
                for(travel = 0; travel < history.length; ++travel) {
                    history[travel] = Game.pointerY;
                }

                anchorY = Game.pointerY;
                dragging = true;
                wasFlinging = flingSpeed != 0;
                flingSpeed = 0;
            } else if (dragging) {
                ++idleFrames;
                // A pointer resting on its press point for more than five frames cancels tap
                // detection, so a long hold is not taken as a tap.
                if (idleFrames > 5 && anchorY == Game.pointerY && !wasFlinging) {
                    anchorY = -1000;
                }

                // travel is the movement since the last frame; a pointer going from 300 to 288
                // gives -12, which raises offset by 12.
                if ((travel = Game.pointerY - history[0]) != 0 && lockAxis != -1) {
                    lockAxis = -1;
                }

                for(int slot = history.length - 1; slot > 0; --slot) {
                    history[slot] = history[slot - 1];
                }

                history[0] = Game.pointerY;
                // offset follows the finger but is clamped, while position takes the same travel.
                // Past an end the travel is halved toward zero: at position -10 a travel of 9
                // becomes 4, giving -14.
                offset -= travel;
                if (offset < 0) {
                    offset = 0;
                }

                if (offset > maxOffset) {
                    offset = maxOffset;
                }

                // dragging past either end moves at half speed
                if (position < 0 || position > maxOffset) {
                    travel /= 2;
                }

                position -= travel;
            }
        }

        if (Game.pointerReleased && dragging) {
            // travel here is only the movement of the final frame before release.
            travel = Game.pointerY - history[0];
            Game.pointerReleased = false;
            // A tap means under 20 moved in the last frame and from the anchor, no fling
            // interrupted, and Game.tapPending still set. The target is then set to the current
            // position, so the view settles where it is.
            if (MathUtil.abs(travel) < 20 && MathUtil.abs(Game.pointerY - anchorY) < 20 && !wasFlinging && Game.tapPending) {
                flingSpeed = 0;
                setOffset(position);
                anchorY = -1000;
                idleFrames = 0;
            } else if (lockAxis != -1 && idleFrames > 5) {
                idleFrames = 0;
            } else if (lockAxis == -1 && !wasFlinging) {
                if (position < 0) {
                    offset = 0;
                } else if (position > maxOffset) {
                    offset = maxOffset;
                } else {
                    int step;
                    int velocity;
                    // The sum equals pointerY minus history[2], the movement over three frames. A
                    // finger moving up 15 gives -15, so step is -10 and flingSpeed 1000, and
                    // offset first grows by 10 per frame.
                    if ((velocity = Game.pointerY - history[0] + (history[0] - history[1]) + (history[1] - history[2])) > 10) {
                        step = 10;
                    } else if (velocity < -10) {
                        step = -10;
                    } else {
                        step = 0;
                    }

                    // The sign is flipped because moving the finger up increases offset.
                    flingSpeed = -step * 100;
                }
            }

            dragging = false;
            idleFrames = 0;
            Game.pointerReleased = false;
        }

    }

    /**
     * Mirrors updateScrollY using pointerX; anchorY holds an x coordinate here, and both methods
     * must be changed together.
     */
    public final void updateScrollX() {
        int travel;
        if (Game.pointerDown) {
            if (!dragging && Game.pressedIn(rectX, rectY, rectW, rectH)) {
                for(travel = 0; travel < history.length; ++travel) {
                    history[travel] = Game.pointerX;
                }

                anchorY = Game.pointerX;
                dragging = true;
                wasFlinging = flingSpeed != 0;
                flingSpeed = 0;
            } else if (dragging) {
                ++idleFrames;
                if (idleFrames > 5 && anchorY == Game.pointerX && !wasFlinging) {
                    anchorY = -1000;
                }

                if ((travel = Game.pointerX - history[0]) != 0 && lockAxis != -1) {
                    lockAxis = -1;
                }

                for(int slot = history.length - 1; slot > 0; --slot) {
                    history[slot] = history[slot - 1];
                }

                history[0] = Game.pointerX;
                offset -= travel;
                if (offset < 0) {
                    offset = 0;
                }

                if (offset > maxOffset) {
                    offset = maxOffset;
                }

                // dragging past either end moves at half speed
                if (position < 0 || position > maxOffset) {
                    travel /= 2;
                }

                position -= travel;
            }
        }

        if (Game.pointerReleased && dragging) {
            travel = Game.pointerX - history[0];
            Game.pointerReleased = false;
            if (MathUtil.abs(travel) < 20 && MathUtil.abs(Game.pointerX - anchorY) < 20 && !wasFlinging && Game.tapPending) {
                flingSpeed = 0;
                setOffset(position);
                anchorY = -1000;
                idleFrames = 0;
            } else if (lockAxis != -1 && idleFrames > 5) {
                idleFrames = 0;
            } else if (lockAxis == -1 && !wasFlinging) {
                if (position < 0) {
                    offset = 0;
                } else if (position > maxOffset) {
                    offset = maxOffset;
                } else {
                    int step;
                    int velocity;
                    if ((velocity = Game.pointerX - history[0] + (history[0] - history[1]) + (history[1] - history[2])) > 10) {
                        step = 10;
                    } else if (velocity < -10) {
                        step = -10;
                    } else {
                        step = 0;
                    }

                    flingSpeed = -step * 100;
                }
            }

            dragging = false;
            idleFrames = 0;
            Game.pointerReleased = false;
        }

    }

    public final void step() {
        if (flingSpeed != 0 && !dragging) {
            // The fling moves flingSpeed/100 pixels per frame and keeps 9/10 of its speed each
            // frame, so 1000 gives 10, 9, 8, 7... It stops once the speed is under 100, about 21
            // frames later.
            offset += flingSpeed / 100;
            if (offset < 0) {
                offset = 0;
            } else if (offset > maxOffset) {
                offset = maxOffset;
            } else {
                // Inside the range, position jumps straight to offset; when clamped at an end it
                // is left for the easing below.
                position = offset;
            }

            flingSpeed = flingSpeed * 9 / 10;
            if (flingSpeed < 100 && flingSpeed > -100) {
                flingSpeed = 0;
            }
        }

        // ease the drawn position towards the target offset in 1/16 steps
        if (position != offset && !dragging) {
            // delta is four times the gap, so position moves about a quarter of the gap per frame.
            // A gap of 40 adds 160 to fraction, moves position by 10 and leaves fraction 0. For a
            // negative gap the arithmetic shift floors and the mask keeps fraction at 0..15.
            delta = offset - position << 2;
            fraction += delta;
            position += fraction >> 4;
            fraction &= 15;
        }

    }

    /**
     * Only the target changes; step eases position towards it. If maxOffset is negative, the
     * second check wins and offset ends at maxOffset.
     */
    public final void setOffset(int offset) {
        if (offset < 0) {
            offset = 0;
        }

        if (offset > maxOffset) {
            offset = maxOffset;
        }

        this.offset = offset;
    }
}
