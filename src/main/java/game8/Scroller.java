package game8;

/**
 * Scroll state for one view: pos is the drawn offset, target is where animate() eases it, max
 * bounds the range with 0 at the low end.
 */
public final class Scroller {
    public int posX = 0;
    public int posY = 0;
    public int targetX = 0;
    public int targetY = 0;
    public int maxX = 0;
    public int maxY = 0;
    /** easing step and fractional remainder (low 4 bits) for each axis */
    private int velocityX = 0;
    private int momentumX = 0;
    private int velocityY = 0;
    private int momentumY = 0;

    /** set scroll bounds and current offset, clamping pos within range */
    public final void setBounds(int max_x, int max_y, int x, int y) {
        maxX = max_x;
        maxY = max_y;
        // Bounds are clamped to zero after they are stored, but x and y below are clamped against
        // the raw arguments, so a negative max still ends with pos at 0.
        if (maxY < 0) {
            maxY = 0;
        }
        if (maxX < 0) {
            maxX = 0;
        }
        if (x > max_x) {
            x = max_x;
        }
        if (x < 0) {
            x = 0;
        }
        if (y > max_y) {
            y = max_y;
        }
        if (y < 0) {
            y = 0;
        }
        // Target is set equal to pos so animate() does nothing until setTarget is called.
        posX = x;
        posY = y;
        targetX = x;
        targetY = y;
    }

    /** move scroll position immediately to (x, y), clamping to bounds and matching target */
    public final void scrollTo(int x, int y, boolean above) {
        if (x < 0) {
            x = 0;
        }
        if (x > maxX) {
            x = maxX;
        }
        if (above) {
            if (y < 0) {
                y = 0;
            }
        }
        // uses -50 for below-bounds check
        else if (y < -50) {
            y = -50;
        }
        if (y > maxY) {
            y = maxY;
        }
        posX = x;
        posY = y;
        targetX = x;
        targetY = y;
    }

    /** set the scroll target position */
    public final void setTarget(int tx, int ty) {
        targetX = tx;
        targetY = ty;
    }

    /** smoothly animate scroll position toward target using doubled-delta easing via momentum */
    public final void animate() {
        if (posX != targetX) {
            // Step is twice the gap in sixteenths, so each tick covers about an eighth of the
            // remaining distance. Example: gap 80 gives 160, shifted right by 4 gives 10 pixels.
            velocityX = targetX - posX << 1;
            momentumX += velocityX;
            posX += momentumX >> 4;
            momentumX &= 0xf;
            if (posX < 0) {
                posX = 0;
            }
            if (posX > maxX) {
                posX = maxX;
            }
        }
        if (posY != targetY) {
            velocityY = targetY - posY << 1;
            momentumY += velocityY;
            posY += momentumY >> 4;
            momentumY &= 0xf;
            // the vertical position is only clamped at the top bound here
            if (posY > maxY) {
                posY = maxY;
            }
        }
    }
}
