package game8;

import javax.microedition.lcdui.Image;

/**
 * Wraps one lcdui Image: files from the JAR and PNG bytes sent by the server.
 */
public final class Bitmap {
    public Image image;

    public Bitmap(Image image) {
        this.image = image;
    }

    /** Loads a PNG from the JAR; null if it is missing or unreadable. */
    public static Bitmap load(String path) {
        // Any exception, not only a missing file, gives null; callers must check.
        try {
            return new Bitmap(Image.createImage(path));
        } catch (Exception e) {
            return null;
        }
    }

    /** Decodes PNG bytes; null if they are not an image. */
    public static Bitmap fromBytes(byte[] bytes) {
        try {
            // Null bytes also give null, since the exception is caught.
            return new Bitmap(Image.createImage(bytes, 0, bytes.length));
        } catch (Exception e) {
            return null;
        }
    }

    public static int widthOf(Image image) {
        return image == null ? 0 : image.getWidth();
    }

    public static int heightOf(Image image) {
        return image == null ? 0 : image.getHeight();
    }

    /** Size of the image, set by prepare(). */
    public int width;
    public int height;

    /**
     * Until this is called, width and height are 0; a null image also gives 0.
     */
    public void prepare() {
        width = widthOf(image);
        height = heightOf(image);
    }
}
