/*
 * Holds a slot's id, width and height, fixed at construction.
 */
package game9;

public final class SlotInfo {
    public int width;
    public int height;
    public int id;
    public SlotInfo(final int id, final String label, final int width, final int height) {
        this.id = id;
        this.width = width;
        this.height = height;
    }
}
