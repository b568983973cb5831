/*
 * Tracks drag scrolling on one axis, with fling and easing, for a rectangle of the screen. Each
 * frame the owner calls updateDragY or updateDragX to read the GameState pointer, then
 * applyMomentum to move target by the fling velocity and ease position toward target. Owners draw
 * using position, which may overshoot the range [0, maxOffset] during a drag, while target is
 * always clamped to that range. setOffset jumps target to a clamped value, and position eases
 * there on later frames.
 */
package game.ui;

public final class ScrollController {

    private int width;

    public int height;

    private int x;

    private int y;

    private int tapState;

    public int target;

    public int position;

    public int maxOffset;

    private int holdFrames;

    private int pressCoord;

    /**
     * The last three pointer coordinates, newest at index 0.
     */
    private int[] history = new int[3];

    public boolean dragging;

    private boolean wasFlinging;

    private int velocity;

    private int step;

    private int remainder;

    public ScrollController() {
    }

    /**
     * When b is set, a negative maxOffset (content smaller than the view) becomes 0, so for
     * example -40 becomes 0 and nothing scrolls.
     */
    public ScrollController(final int x, final int y, final int width, final int height, final int n, final int n2, final int maxOffset, final boolean b) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.maxOffset = maxOffset;
        if (b && this.maxOffset < 0) {
            this.maxOffset = 0;
        }
    }

    public final void updateDragY() {
        if (GameState.pointerDown) {
            if (!this.dragging && GameState.isPressedIn(this.x, this.y, this.width, this.height)) {
                // The history is seeded with the press point, so the first movement delta is
                // measured from where the finger went down.
                for (int i = 0; i < this.history.length; ++i) {
                    this.history[i] = GameState.pointerY;
                }
                this.pressCoord = GameState.pointerY;
                this.dragging = true;
                // A press made during a fling stops it, and wasFlinging keeps that press from
                // being treated as a tap on release.
                this.wasFlinging = (this.velocity != 0);
                this.velocity = 0;
            } else if (this.dragging) {
                ++this.holdFrames;
                // If the pointer stays still for more than 5 frames, pressCoord is set to -1000,
                // so the release's distance-from-press test fails and no tap is reported.
                if (this.holdFrames > 5 && this.pressCoord == GameState.pointerY && !this.wasFlinging) {
                    this.pressCoord = -1000;
                }
                final int n;
                // n is the movement since the last frame. Moving the pointer down 6 lowers target
                // by 6, and any movement marks tapState as -1.
                if ((n = GameState.pointerY - this.history[0]) != 0 && this.tapState != -1) {
                    this.tapState = -1;
                }
                for (int j = this.history.length - 1; j > 0; --j) {
                    this.history[j] = this.history[j - 1];
                }
                this.history[0] = GameState.pointerY;
                this.target -= n;
                if (this.target < 0) {
                    this.target = 0;
                }
                if (this.target > this.maxOffset) {
                    this.target = this.maxOffset;
                }
                // past either end the content follows at half speed
                if (this.position < 0 || this.position > this.maxOffset) {
                    // Integer halving: a delta of 7 moves the position only 3 while it is outside
                    // the range.
                    this.position -= n / 2;
                } else {
                    this.position -= n;
                }
            }
        }
        if (GameState.pointerReleased && this.dragging) {
            final int n2 = GameState.pointerY - this.history[0];
            GameState.pointerReleased = false;
            // This counts as a tap when the last-frame movement and the total movement are both
            // under 20, no fling was interrupted and a tap is still pending. The scroll then
            // freezes at the current position, clamped into range.
            if (MathUtil.abs(n2) < 20 && MathUtil.abs(GameState.pointerY - this.pressCoord) < 20 && !this.wasFlinging && GameState.tapPending) {
                this.velocity = 0;
                this.setOffset(this.position);
                this.pressCoord = -1000;
                this.holdFrames = 0;
            } else if (this.tapState != -1 && this.holdFrames > 5) {
                this.holdFrames = 0;
            } else if (this.tapState == -1 && !this.wasFlinging) {
                // After an overscroll, target is set to the nearest edge, and applyMomentum eases
                // position back to it.
                if (this.position < 0) {
                    this.target = 0;
                } else if (this.position > this.maxOffset) {
                    this.target = this.maxOffset;
                } else {
                    // The three terms add up to pointer - history[2], the movement over the last
                    // three frames. This is clamped to ±10 and scaled by -100. For example, moving
                    // the pointer up 15 gives -15, then -10, so velocity is 1000 and the content
                    // moves forward.
                    final int recent = GameState.pointerY - this.history[0] + (this.history[0] - this.history[1]) + (this.history[1] - this.history[2]);
                    int n3;
                    if (recent > 10) {
                        n3 = 10;
                    } else if (recent < -10) {
                        n3 = -10;
                    } else {
                        n3 = 0;
                    }
                    this.velocity = -n3 * 100;
                }
            }
            this.dragging = false;
            this.holdFrames = 0;
            GameState.pointerReleased = false;
        }
    }

    /**
     * The same logic as updateDragY, applied to pointerX for horizontal scrolling.
     */
    public final void updateDragX() {
        if (GameState.pointerDown) {
            if (!this.dragging && GameState.isPressedIn(this.x, this.y, this.width, this.height)) {
                for (int i = 0; i < this.history.length; ++i) {
                    this.history[i] = GameState.pointerX;
                }
                this.pressCoord = GameState.pointerX;
                this.dragging = true;
                this.wasFlinging = (this.velocity != 0);
                this.velocity = 0;
            } else if (this.dragging) {
                ++this.holdFrames;
                if (this.holdFrames > 5 && this.pressCoord == GameState.pointerX && !this.wasFlinging) {
                    this.pressCoord = -1000;
                }
                final int n;
                if ((n = GameState.pointerX - this.history[0]) != 0 && this.tapState != -1) {
                    this.tapState = -1;
                }
                for (int j = this.history.length - 1; j > 0; --j) {
                    this.history[j] = this.history[j - 1];
                }
                this.history[0] = GameState.pointerX;
                this.target -= n;
                if (this.target < 0) {
                    this.target = 0;
                }
                if (this.target > this.maxOffset) {
                    this.target = this.maxOffset;
                }
                if (this.position < 0 || this.position > this.maxOffset) {
                    this.position -= n / 2;
                } else {
                    this.position -= n;
                }
            }
        }
        if (GameState.pointerReleased && this.dragging) {
            final int n2 = GameState.pointerX - this.history[0];
            GameState.pointerReleased = false;
            if (MathUtil.abs(n2) < 20 && MathUtil.abs(GameState.pointerX - this.pressCoord) < 20 && !this.wasFlinging && GameState.tapPending) {
                this.velocity = 0;
                this.setOffset(this.position);
                this.pressCoord = -1000;
                this.holdFrames = 0;
            } else if (this.tapState != -1 && this.holdFrames > 5) {
                this.holdFrames = 0;
            } else if (this.tapState == -1 && !this.wasFlinging) {
                if (this.position < 0) {
                    this.target = 0;
                } else if (this.position > this.maxOffset) {
                    this.target = this.maxOffset;
                } else {
                    final int recent = GameState.pointerX - this.history[0] + (this.history[0] - this.history[1]) + (this.history[1] - this.history[2]);
                    int n3;
                    if (recent > 10) {
                        n3 = 10;
                    } else if (recent < -10) {
                        n3 = -10;
                    } else {
                        n3 = 0;
                    }
                    this.velocity = -n3 * 100;
                }
            }
            this.dragging = false;
            this.holdFrames = 0;
            GameState.pointerReleased = false;
        }
    }

    public final void applyMomentum() {
        if (this.velocity != 0 && !this.dragging) {
            // velocity is stored times 100, so 1000 moves target by 10 per frame. When target is
            // clamped at an edge, position is left for the easing step below.
            this.target += this.velocity / 100;
            if (this.target < 0) {
                this.target = 0;
            } else if (this.target > this.maxOffset) {
                this.target = this.maxOffset;
            } else {
                this.position = this.target;
            }
            // Each frame keeps 9/10 of the velocity, so 1000 becomes 900 and then 810, and the
            // fling stops once the value falls below 100.
            this.velocity = this.velocity * 9 / 10;
            if (this.velocity < 100 && this.velocity > -100) {
                this.velocity = 0;
            }
        }
        // ease the position towards the target in 1/16 steps
        if (this.position != this.target && !this.dragging) {
            // The gap is multiplied by 4 and added to a carried remainder, and the position moves
            // by remainder/16, which is a quarter of the gap. A gap of 20 moves 5. A gap of 1
            // builds up 4 per frame and moves 1 on the fourth frame, with the low 4 bits carried
            // over.
            this.step = this.target - this.position << 2;
            this.remainder += this.step;
            this.position += this.remainder >> 4;
            this.remainder &= 0xF;
        }
    }

    /**
     * Only target is clamped and set; position follows through applyMomentum.
     */
    public final void setOffset(int n) {
        if (n < 0) {
            n = 0;
        }
        if (n > this.maxOffset) {
            n = this.maxOffset;
        }
        this.target = n;
    }
}
