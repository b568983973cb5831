/*
 * Holds top, bottom and left edge coordinates, set by the constructor and publicly writable.
 */
package game10;

public final class Bounds {
    public int top;
    public int bottom;
    public int left;

    public Bounds(int left, String label, int top, int bottom) {
        this.left = left;
        this.top = top;
        this.bottom = bottom;
    }
}
