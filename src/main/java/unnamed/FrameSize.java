/*
 * Plain mutable holder for a frame's index together with its pixel width and height.
 */
package unnamed;

public final class FrameSize
{
    public int width;
    public int height;
    public int index;
    
    public FrameSize(final int index, final String label, final int width, final int height) {
        this.index = index;
        this.width = width;
        this.height = height;
    }
}
