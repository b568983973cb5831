package game5;

/*
 * Simple data holder for dimension/size values.
 */
public final class Dimensions {
    public int depth;
    public int width;
    public int height;

    /**
     * Create dimensions.
     *
     * @param size Size value
     * @param tag ignored
     * @param w Width
     * @param h Height
     */
    public Dimensions(int size, String tag, int w, int h) {
        this.depth = size;
        this.width = w;
        this.height = h;
    }
}
