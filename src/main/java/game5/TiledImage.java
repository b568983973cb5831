package game5;

/**
 * Image split into frames of equal size.
 * Frames are stacked top to bottom; for the grid constructors the index
 * continues in the next column after {@code columns} frames.
 */
public final class TiledImage {

    public Image image;
    public int frameWidth;
    public int frameHeight;
    public int frameCount = 1;
    /** Frames per column of the grid. */
    public int columns = 1;

    private int imageId;
    private boolean altBank;
    private boolean fixedSize;
    /** Number of whole columns skipped by drawOffset. */
    private int offset = 0;

    /**
     * Frames of the given size stacked vertically in the image.
     * @param img source image
     * @param w frame width
     * @param h frame height
     */
    public TiledImage(Image img, int w, int h) {
        this.imageId = -1;
        this.altBank = false;
        this.fixedSize = false;
        this.image = img;
        this.frameWidth = w;
        this.frameHeight = h;
        // The frame count is whole frames only; any leftover height is ignored.
        this.frameCount = Image.heightOf(this.image.handle) / h;
        this.columns = this.frameCount;
    }

    /**
     * Grid with five frames per column; the number of columns follows from the image width.
     * The last argument is not used.
     */
    public TiledImage(Image img, int w, int h, int i) {
        this.imageId = -1;
        this.altBank = false;
        this.fixedSize = false;
        this.image = img;
        this.frameWidth = w;
        this.frameHeight = h;
        this.columns = 5;
        // Example: an image 120 pixels wide with w 24 gives 5 columns of 5 frames, so 25 frames.
        this.frameCount = Image.widthOf(this.image.handle) / w * 5;
    }

    /**
     * Loads the image by id; frames of the given size stacked vertically.
     * @param id resource image ID
     * @param w frame width
     * @param h frame height
     */
    public TiledImage(int id, int w, int h) {
        this.imageId = -1;
        this.altBank = false;
        this.fixedSize = false;
        this.imageId = id;
        this.frameWidth = w;
        this.frameHeight = h;
        this.image = this.loadImage();
        if (this.image != null && this.image.handle != null) {
            this.frameCount = Image.heightOf(this.image.handle) / h;
            // In a single column, columns equals the frame count, so grid indexing in drawIndexed
            // reads the same frames as drawFrame.
            this.columns = this.frameCount;
        }

    }

    /**
     * Splits the image vertically into full-width frames.
     * @param img source image
     * @param c number of frames
     */
    public TiledImage(Image img, int c) {
        this.imageId = -1;
        this.altBank = false;
        this.fixedSize = false;
        this.image = img;
        this.frameCount = c;
        this.columns = this.frameCount;
        this.frameWidth = Image.widthOf(this.image.handle);
        this.frameHeight = Image.heightOf(this.image.handle) / c;
    }

    /**
     * Loads the image by id and splits it vertically into full-width frames.
     * @param id resource image ID
     * @param c number of frames
     */
    public TiledImage(int id, int c) {
        this.imageId = -1;
        this.altBank = false;
        this.fixedSize = false;
        this.imageId = id;
        this.frameCount = c;
        this.columns = this.frameCount;
        this.image = this.loadImage();
        // fixedSize makes a late load recompute the frame size from the image while keeping the
        // frame count.
        this.fixedSize = true;
        if (this.image != null && this.image.handle != null) {
            this.frameWidth = Image.widthOf(this.image.handle);
            this.frameHeight = Image.heightOf(this.image.handle) / c;
        }

    }

    /**
     * Loads the image by id; frames stacked vertically.
     * Uses lW/lH and the alternative bank if Game.useAltGraphics, otherwise nW/nH.
     */
    public TiledImage(int id, int nW, int nH, int lW, int lH) {
        this.imageId = -1;
        this.altBank = false;
        this.fixedSize = false;
        this.imageId = id;
        if (Game.useAltGraphics) {
            this.frameWidth = lW;
            this.frameHeight = lH;
            this.altBank = true;
        } else {
            this.frameWidth = nW;
            this.frameHeight = nH;
        }

        this.image = this.loadImage();
        if (this.image != null && this.image.handle != null) {
            this.frameCount = Image.heightOf(this.image.handle) / this.frameHeight;
            this.columns = this.frameCount;
        }

    }

    /**
     * Loads the image by id as a grid with {@code c} frames per column.
     * Uses lW/lH and the alternative bank if Game.useAltGraphics, otherwise nW/nH.
     */
    public TiledImage(int id, int nW, int nH, int lW, final int lH, final int c) {
        this.imageId = -1;
        this.altBank = false;
        this.fixedSize = false;
        this.imageId = id;
        if (Game.useAltGraphics) {
            this.frameWidth = lW;
            this.frameHeight = lH;
            this.altBank = true;
        } else {
            this.frameWidth = nW;
            this.frameHeight = nH;
        }

        this.columns = c;
        this.image = this.loadImage();
        if (this.image != null && this.image.handle != null) {
            // If the image does not load, frameCount stays 1 and the draw methods load it on their
            // first call.
            this.frameCount = Image.widthOf(this.image.handle) / this.frameWidth * c;
        }

    }

    /** Uses the given image with one frame per column; the frame count follows from the image width. */
    public TiledImage(Image img, int imgId, int w, int h, int count) {
        this.imageId = -1;
        this.altBank = false;
        this.fixedSize = false;
        this.imageId = imgId;
        this.frameWidth = w;
        this.frameHeight = h;
        this.image = img;
        this.columns = 1;
        if (this.image != null && this.image.handle != null) {
            this.frameCount = Image.widthOf(this.image.handle) / w;
        }

    }

    /**
     * Loads the image by id as a grid.
     * @param id resource image ID
     * @param w frame width
     * @param h frame height
     * @param count frames per column
     */
    public TiledImage(int id, int w, int h, int count) {
        this.imageId = -1;
        this.altBank = false;
        this.fixedSize = false;
        this.init(id, w, h, count);
    }

    /**
     * Loads the image by id as a grid whose drawOffset skips whole columns.
     * @param id resource image ID
     * @param w frame width
     * @param h frame height
     * @param c frames per column
     * @param r number of columns skipped by drawOffset
     */
    public TiledImage(int id, int w, int h, byte c, byte r) {
        this.imageId = -1;
        this.altBank = false;
        this.fixedSize = false;
        this.offset = r;
        this.init(id, w, h, c);
    }

    private void init(int id, int w, int h, int c) {
        this.imageId = id;
        this.frameWidth = w;
        this.frameHeight = h;
        this.columns = c;
        this.image = this.loadImage();
        if (this.image != null && this.image.handle != null) {
            this.frameCount = Image.widthOf(this.image.handle) / w * c;
        }

    }

    /** Draws a frame from the first column. If the image is not loaded yet, only loads it. */
    public final void drawFrame(int idx, int x, int y, int tr, int ang, Painter painter) {
        if (this.image == null) {
            this.image = this.loadImage();
            if (this.image != null && this.image.handle != null) {
                if (this.fixedSize) {
                    this.frameWidth = Image.widthOf(this.image.handle);
                    this.frameHeight = Image.heightOf(this.image.handle) / this.frameCount;
                } else {
                    this.frameCount = Image.heightOf(this.image.handle) / this.frameHeight;
                    this.columns = this.frameCount;
                }
            }

        } else {
            if (idx >= 0 && idx < this.frameCount) {
                painter.drawRegion(this.image, 0, idx * this.frameHeight, this.frameWidth, this.frameHeight, tr, x, y, ang);
            }

        }
    }

    /**
     * Unlike the draw methods, this loads the image without updating the frame size or count.
     */
    public final Image getImage() {
        if (this.image != null) {
            return this.image;
        } else {
            if (this.altBank) {
                this.image = ImageLoader.load((short)this.imageId, ImageLoader.altBank, (short)25000).image;
            } else {
                this.image = ImageLoader.load((short)this.imageId, ImageLoader.mainBank, (short)24000).image;
            }

            return this.image;
        }
    }

    private Image loadImage() {
        // The alternative bank is used only when chosen at construction from Game.useAltGraphics.
        return this.altBank ? ImageLoader.load((short)this.imageId, ImageLoader.altBank, (short)25000).image : ImageLoader.load((short)this.imageId, ImageLoader.mainBank, (short)24000).image;
    }

    /** Draws a grid frame after skipping {@code offset} columns. If the image is not loaded yet, only loads it. */
    public final void drawOffset(int idx, int x, int y, int tr, int ang, Painter painter) {
        // Skipping columns: with 5 frames per column and offset 2, index 3 becomes 13, which lands
        // in the third column.
        idx += this.offset * this.columns;
        if (this.image == null) {
            this.image = this.loadImage();
            if (this.image != null && this.image.handle != null) {
                if (this.fixedSize) {
                    this.frameWidth = Image.widthOf(this.image.handle);
                    this.frameHeight = Image.heightOf(this.image.handle) / this.frameCount;
                } else {
                    this.frameCount = Image.widthOf(this.image.handle) / this.frameWidth * this.columns;
                }
            }

        } else {
            if (idx >= 0 && idx < this.frameCount) {
                // Frames run down a column first: column idx / columns, row idx % columns.
                painter.drawRegion(this.image, idx / this.columns * this.frameWidth, idx % this.columns * this.frameHeight, this.frameWidth, this.frameHeight, tr, x, y, ang);
            }

        }
    }

    /** Draws a grid frame. If the image is not loaded yet, only loads it. */
    public final void drawIndexed(int idx, int x, int y, int tr, int ang, Painter painter) {
        if (this.image == null) {
            this.image = this.loadImage();
            if (this.image != null && this.image.handle != null) {
                if (this.fixedSize) {
                    this.frameWidth = Image.widthOf(this.image.handle);
                    this.frameHeight = Image.heightOf(this.image.handle) / this.frameCount;
                } else {
                    this.frameCount = Image.widthOf(this.image.handle) / this.frameWidth * this.columns;
                }
            }

        } else {
            if (idx >= 0 && idx < this.frameCount) {
                painter.drawRegion(this.image, idx / this.columns * this.frameWidth, idx % this.columns * this.frameHeight, this.frameWidth, this.frameHeight, tr, x, y, ang);
            }

        }
    }
}
