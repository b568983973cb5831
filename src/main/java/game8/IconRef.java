package game8;

/**
 * A cached image with its animation layout: square frames of side frameSize stacked down the
 * image. frameCount is -1 until computeFrames() has run.
 */
public final class IconRef {
    public Bitmap image;
    public short frameCount = -1;
    public short frameSize;
    public short imageWidth;
    public int width;
    public int height;
    /** Last lookup, in ms (Resources.trim). */
    public long lastUse;

    public IconRef(Bitmap image) {
        this.image = image;
        // A null image leaves width and height at 0.
        if (image != null) {
            this.width = Bitmap.widthOf(image.image);
            this.height = Bitmap.heightOf(image.image);
        }
    }

    public final void computeFrames() {
        if (this.image == null) {
            return;
        }
        this.width = Bitmap.widthOf(this.image.image);
        this.height = Bitmap.heightOf(this.image.image);
        this.imageWidth = (short) this.width;
        this.frameSize = (short) this.width;
        // Frames are squares of side width, so an image 32 wide and 128 high has 4; a zero width
        // gives 0, raised to 1 below.
        this.frameCount = (short) (this.width > 0 ? this.height / this.width : 0);
        if (this.frameCount < 1) {
            this.frameCount = 1;
        }
    }
}
