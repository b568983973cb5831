package game11;

/**
 * Touch-drag scroller for scrollable lists/grids in the game UI.
 * 
 * Handles press-drag-release scrolling with velocity inertia,
 * rubber-band overscroll at edges, and smooth snap-back.
 * Supports vertical and horizontal scroll modes.
 * 
 * Touch input is read from GameState.pointerDown, GameState.pointerReleased
 * and GameState.tapPending.
 */
public final class DragScroller
{
    /** Viewport X position. */
    private int left;
    
    /** Viewport Y position. */
    private int top;
    
    /** Viewport width. */
    private int width;
    
    /** Viewport height. */
    public int height;
    
    /** Set to -1 once the pointer has moved during a drag. */
    private int lockedMode;
    
    /** Target scroll position (where inertia/snap will settle). */
    public int position;
    
    /** Current displayed scroll offset (interpolates toward position). */
    public int offset;
    
    /** Maximum scrollable offset (content height minus viewport). */
    public int maxOffset;
    
    /** Frame counter since drag started (for hold detection). */
    private int frames;
    
    /** Initial touch position — used to detect tap vs drag. */
    private int anchorX;
    
    /** Last 3 touch positions, newest first, for velocity tracking. */
    private int[] samples;
    
    /** True while the user is actively dragging. */
    public boolean dragging;
    
    /** True if velocity was already non-zero when drag started (inertia continuation). */
    private boolean wasFlinging;
    
    /** Current scroll velocity, scaled by 100 (for inertia). */
    private int velocity;
    
    /** Spring interpolation delta per tick. */
    private int delta;
    
    /** Spring interpolation remainder (subpixel accumulator). */
    private int remainder;
    
    public DragScroller() {
        samples = new int[3];
    }
    
    public DragScroller(final int left, final int top, final int width, final int height, final int lockedMode, final int n, int maxOffset, final boolean b) {
        samples = new int[3];
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.maxOffset = maxOffset;
        if (b && this.maxOffset < 0) {
            this.maxOffset = 0;
        }
    }
    
    // ========================================================
    //  Touch update — call once per tick
    // ========================================================
    
    /**
     * Main update: processes touch input for dragging along the Y axis.
     * Call once per game tick.
     */
    public final void dragVertical() {
        // --- touch down detection ---
        if (GameState.pointerDown) {
            if (!dragging && GameState.isPressedIn(left, top, width, height)) {
                for (int i = 0; i < samples.length; ++i) {
                    samples[i] = GameState.pointerY;
                }
                anchorX = GameState.pointerY;
                dragging = true;
                wasFlinging = (velocity != 0);
                velocity = 0;
            }
            else if (dragging) {
                // --- while dragging ---
                ++frames;
                if (frames > 5 && anchorX == GameState.pointerY && !wasFlinging) {
                    // After more than 5 frames held still, the anchor is moved far away so the
                    // release is no longer treated as a tap.
                    anchorX = -1000;
                }
                
                int delta = GameState.pointerY - samples[0];
                // lockedMode -1 marks that the pointer actually moved during this drag.
                if (delta != 0 && lockedMode != -1) {
                    lockedMode = -1;
                }
                
                for (int i = samples.length - 1; i > 0; --i) {
                    samples[i] = samples[i - 1];
                }
                samples[0] = GameState.pointerY;
                
                // position is clamped to the range 0 to maxOffset, but offset is not, which allows
                // overscroll during the drag.
                position -= delta;
                if (position < 0) {
                    position = 0;
                }
                if (position > maxOffset) {
                    position = maxOffset;
                }
                
                // rubber-band overscroll at edges
                if (offset < 0 || offset > maxOffset) {
                    // Past an edge the finger moves the content at half speed; with integer
                    // division, a 1 pixel move becomes 0.
                    delta /= 2;
                }
                offset -= delta;
            }
        }
        
        // --- touch up / release ---
        if (GameState.pointerReleased && dragging) {
            final int delta = GameState.pointerY - samples[0];
            // The release is consumed here and once more at the end, so no other handler sees it.
            GameState.pointerReleased = false;
            
            // A tap needs under 20 pixels of movement both in the last step and from the anchor,
            // no fling running, and a tap still pending.
            if (MathUtil.abs(delta) < 20
                && MathUtil.abs(GameState.pointerY - anchorX) < 20
                && !wasFlinging
                && GameState.tapPending) {
                // Tap detected — no drag
                velocity = 0;
                scrollTo(offset);
                anchorX = -1000;
                frames = 0;
            }
            else if (lockedMode != -1 && frames > 5) {
                frames = 0;
            }
            else if (lockedMode == -1 && !wasFlinging) {
                // compute release velocity for inertia
                if (offset < 0) {
                    // A release while overscrolled snaps back to the nearer edge instead of
                    // flinging.
                    position = 0;
                }
                else if (offset > maxOffset) {
                    position = maxOffset;
                }
                else {
                    // Sums the last three movement steps, which is the total from samples[2] to
                    // the current point. Only a sum beyond ±10 flings, always at ±1000, meaning 10
                    // pixels per tick.
                    final int v = GameState.pointerY - samples[0]
                                + (samples[0] - samples[1])
                                + (samples[1] - samples[2]);
                    int clamped;
                    if (v > 10) {
                        clamped = 10;
                    }
                    else if (v < -10) {
                        clamped = -10;
                    }
                    else {
                        clamped = 0;
                    }
                    velocity = -clamped * 100;
                }
            }
            
            dragging = false;
            frames = 0;
            GameState.pointerReleased = false;
        }
    }
    
    /**
     * Same as dragVertical(), but tracks the pointer's X position.
     */
    public final void dragHorizontal() {
        if (GameState.pointerDown) {
            if (!dragging && GameState.isPressedIn(left, top, width, height)) {
                for (int i = 0; i < samples.length; ++i) {
                    samples[i] = GameState.pointerX;
                }
                anchorX = GameState.pointerX;
                dragging = true;
                wasFlinging = (velocity != 0);
                velocity = 0;
            }
            else if (dragging) {
                ++frames;
                if (frames > 5 && anchorX == GameState.pointerX && !wasFlinging) {
                    anchorX = -1000;
                }
                
                int delta = GameState.pointerX - samples[0];
                if (delta != 0 && lockedMode != -1) {
                    lockedMode = -1;
                }
                
                for (int i = samples.length - 1; i > 0; --i) {
                    samples[i] = samples[i - 1];
                }
                samples[0] = GameState.pointerX;
                
                position -= delta;
                if (position < 0) {
                    position = 0;
                }
                if (position > maxOffset) {
                    position = maxOffset;
                }
                
                if (offset < 0 || offset > maxOffset) {
                    delta /= 2;
                }
                offset -= delta;
            }
        }
        
        if (GameState.pointerReleased && dragging) {
            final int delta = GameState.pointerX - samples[0];
            GameState.pointerReleased = false;
            
            if (MathUtil.abs(delta) < 20
                && MathUtil.abs(GameState.pointerX - anchorX) < 20
                && !wasFlinging
                && GameState.tapPending) {
                velocity = 0;
                scrollTo(offset);
                anchorX = -1000;
                frames = 0;
            }
            else if (lockedMode != -1 && frames > 5) {
                frames = 0;
            }
            else if (lockedMode == -1 && !wasFlinging) {
                if (offset < 0) {
                    position = 0;
                }
                else if (offset > maxOffset) {
                    position = maxOffset;
                }
                else {
                    final int v = GameState.pointerX - samples[0]
                                + (samples[0] - samples[1])
                                + (samples[1] - samples[2]);
                    int clamped;
                    if (v > 10) {
                        clamped = 10;
                    }
                    else if (v < -10) {
                        clamped = -10;
                    }
                    else {
                        clamped = 0;
                    }
                    velocity = -clamped * 100;
                }
            }
            
            dragging = false;
            frames = 0;
            GameState.pointerReleased = false;
        }
    }
    
    // ========================================================
    //  Inertia + spring-back — call once per tick
    // ========================================================
    
    /**
     * Apply velocity inertia and smooth snap-to-position.
     */
    public final void step() {
        if (velocity != 0 && !dragging) {
            // Velocity 1000 moves 10 pixels; with friction 9/10 it goes 900, 810, and so on, and
            // stops once below 100.
            position += velocity / 100;
            
            if (position < 0) {
                position = 0;
            }
            else if (position > maxOffset) {
                position = maxOffset;
            }
            else {
                // offset follows position directly only while position is in range.
                offset = position;
            }
            
            velocity = velocity * 9 / 10; // friction
            if (velocity < 100 && velocity > -100) {
                velocity = 0;
            }
        }
        
        // Spring interpolation: offset slides toward position
        if (offset != position && !dragging) {
            // Eases offset a quarter of the gap per tick. A gap of 40 gives delta 160, remainder
            // 160, so offset moves 10 and 0 is kept. The low 4 bits carry sub-pixel progress.
            delta = (position - offset << 2);
            remainder += delta;
            offset += remainder >> 4;
            remainder &= 0xF;
        }
    }
    
    /**
     * Set the target scroll position (with bounds clamping).
     * @param n desired scroll position
     */
    public final void scrollTo(int n) {
        if (n < 0) {
            n = 0;
        }
        if (n > maxOffset) {
            n = maxOffset;
        }
        position = n;
    }
    
}
