/*
 * Cuts a bitmap into equally sized cells and draws one cell by index. Constructors fix the cell
 * size and frame count either from the sizes given or from the bitmap's dimensions, loading the
 * bitmap through Resources by id when none is passed. drawFrame reads a single vertical strip,
 * while drawOffset and drawAt read a grid of columns holding framesPerRow cells each, going left
 * to right. When the image is still null at draw time, the first draw call loads it and fills in
 * the derived sizes.
 */
package game8;

public final class SpriteSheet {
    /**
     * Width in pixels of one cell; the frame-count constructors set it to the whole bitmap width.
     */
    public int cellWidth;

    public int cellHeight;

    public Bitmap image;

    /**
     * Number of valid frame indexes; every draw method returns without drawing for an index
     * outside 0 to frameCount - 1, and it stays 1 when a guarded load finds no image.
     */
    public int frameCount = 1;

    /**
     * Cells stacked in each column by the grid draws; the single-strip constructors set it equal
     * to frameCount.
     */
    public int framesPerRow = 1;

    /**
     * Column shift used only by drawOffset, where each unit adds framesPerRow to the frame index,
     * one whole column.
     */
    private int offset = 0;

    private int imageId = -1;

    /**
     * Set when the high-resolution cell size was chosen; loadImage and getImage then load from the
     * large pack.
     */
    private boolean scaled = false;

    /**
     * Marks a sheet built from a frame count, so a late load in a draw call derives the cell size
     * from the bitmap instead of the frame count from the cell size.
     */
    private boolean fixedSize = false;

    public SpriteSheet(Bitmap image, int width, int height) {
        this.image = image;
        this.cellWidth = width;
        this.cellHeight = height;
        // Frames are stacked vertically: a bitmap 96 high with cells 32 high gives 3 frames, and
        // integer division drops any partial cell.
        this.frameCount = Bitmap.heightOf(image.image) / height;
        this.framesPerRow = this.frameCount;
    }

    // always lays out five frames per column
    public SpriteSheet(Bitmap image, int width, int height, int extraFrames) {
        this.image = image;
        this.cellWidth = width;
        this.cellHeight = height;
        this.framesPerRow = 5;
        this.frameCount = Bitmap.widthOf(this.image.image) / width * 5;
    }

    public SpriteSheet(int resourceId, int width, int height) {
        this.imageId = resourceId;
        this.cellWidth = width;
        this.cellHeight = height;
        this.image = loadImage();
        if (this.image != null && this.image.image != null) {
            this.frameCount = Bitmap.heightOf(this.image.image) / height;
            this.framesPerRow = this.frameCount;
        }
    }

    public SpriteSheet(Bitmap image, int frameCount) {
        this.image = image;
        this.frameCount = frameCount;
        this.framesPerRow = this.frameCount;
        // Each frame spans the full bitmap width and an equal share of its height, so a bitmap 120
        // high with 4 frames gives cells 30 high.
        this.cellWidth = Bitmap.widthOf(image.image);
        this.cellHeight = Bitmap.heightOf(image.image) / frameCount;
    }

    public SpriteSheet(int resourceId, int frameCount) {
        this.imageId = resourceId;
        this.frameCount = frameCount;
        this.framesPerRow = this.frameCount;
        this.image = loadImage();
        this.fixedSize = true;
        if (this.image != null && this.image.image != null) {
            this.cellWidth = Bitmap.widthOf(this.image.image);
            this.cellHeight = Bitmap.heightOf(this.image.image) / frameCount;
        }
    }

    public SpriteSheet(int resourceId, int normalWidth, int normalHeight, int largeWidth, int largeHeight) {
        this.imageId = resourceId;
        // The high-resolution flag picks the large cell size and sets scaled, which loadImage
        // reads right after.
        if (GameState.highResolution) {
            this.cellWidth = largeWidth;
            this.cellHeight = largeHeight;
            this.scaled = true;
        } else {
            this.cellWidth = normalWidth;
            this.cellHeight = normalHeight;
        }
        this.image = loadImage();
        if (this.image != null && this.image.image != null) {
            this.frameCount = Bitmap.heightOf(this.image.image) / this.cellHeight;
            this.framesPerRow = this.frameCount;
        }
    }

    public SpriteSheet(int resourceId, int frameWidth, int frameHeight, int framesPerRow) {
        setup(resourceId, frameWidth, frameHeight, framesPerRow);
    }

    public SpriteSheet(int resourceId, int frameWidth, int frameHeight, byte framesPerRow, byte startOffset) {
        this.offset = startOffset;
        setup(resourceId, frameWidth, frameHeight, framesPerRow);
    }

    private void setup(int resourceId, int frameWidth, int frameHeight, int framesPerRow) {
        this.imageId = resourceId;
        this.cellWidth = frameWidth;
        this.cellHeight = frameHeight;
        this.framesPerRow = framesPerRow;
        this.image = loadImage();
        if (this.image != null && this.image.image != null) {
            // Columns times cells per column: width 80, frameWidth 16 and framesPerRow 4 give 20
            // frames.
            this.frameCount = Bitmap.widthOf(this.image.image) / frameWidth * framesPerRow;
        }
    }

    public SpriteSheet(int resourceId, int frameWidth, int frameHeight, int largeWidth, int largeHeight, int framesPerRow) {
        this.imageId = resourceId;
        if (GameState.highResolution) {
            this.cellWidth = largeWidth;
            this.cellHeight = largeHeight;
            this.scaled = true;
        } else {
            this.cellWidth = frameWidth;
            this.cellHeight = frameHeight;
        }
        this.framesPerRow = framesPerRow;
        this.image = loadImage();
        if (this.image != null && this.image.image != null) {
            this.frameCount = Bitmap.widthOf(this.image.image) / this.cellWidth * framesPerRow;
        }
    }

    public SpriteSheet(Bitmap image, int resourceId, int width, int height, int extraFrames) {
        this.imageId = resourceId;
        this.cellWidth = width;
        this.cellHeight = height;
        this.framesPerRow = 1;
        this.image = image;
        if (this.image != null && this.image.image != null) {
            // Frames sit in one row here, so the count is the bitmap width divided by the cell
            // width.
            this.frameCount = Bitmap.widthOf(this.image.image) / width;
        }
    }

    /**
     * Returns the cached bitmap and loads it only when null; unlike the draw methods it leaves the
     * cell sizes and frame count unchanged.
     */
    public final Bitmap getImage() {
        if (image != null) {
            return image;
        }
        if (scaled) {
            image = Resources.load((short) imageId, Resources.largePack, (short) 25000).image;
        } else {
            image = Resources.load((short) imageId, Resources.defaultPack, (short) 24000).image;
        }
        return image;
    }

    private Bitmap loadImage() {
        if (scaled) {
            return Resources.load((short) imageId, Resources.largePack, (short) 25000).image;
        }
        return Resources.load((short) imageId, Resources.defaultPack, (short) 24000).image;
    }

    // a missing image is loaded on the first call; nothing is drawn until the next one
    public final void drawFrame(int frameIndex, int x, int y, int transform, int anchor, GfxContext gfx) {
        if (image == null) {
            image = loadImage();
            if (image != null && image.image != null) {
                if (fixedSize) {
                    cellWidth = Bitmap.widthOf(image.image);
                    cellHeight = Bitmap.heightOf(image.image) / frameCount;
                } else {
                    // A late load here counts frames as a vertical strip of the current
                    // cellHeight, whatever the sheet was built as.
                    frameCount = Bitmap.heightOf(image.image) / cellHeight;
                    framesPerRow = frameCount;
                }
            }
        } else {
            if (frameIndex < 0 || frameIndex >= frameCount) {
                return;
            }
            gfx.drawRegion(image, 0, frameIndex * cellHeight, cellWidth, cellHeight, transform, x, y,
                    anchor);
        }
    }

    public final void drawOffset(int baseFrame, int x, int y, int transform, int anchor, GfxContext gfx) {
        // Example: baseFrame 2, offset 1 and framesPerRow 5 give frame 7.
        int frameIndex = baseFrame + offset * framesPerRow;
        if (image == null) {
            image = loadImage();
            if (image != null && image.image != null) {
                if (fixedSize) {
                    cellWidth = Bitmap.widthOf(image.image);
                    cellHeight = Bitmap.heightOf(image.image) / frameCount;
                } else {
                    // A late load for the grid draws counts columns times cells per column,
                    // keeping framesPerRow unchanged.
                    frameCount = Bitmap.widthOf(image.image) / cellWidth * framesPerRow;
                }
            }
        } else {
            if (frameIndex < 0 || frameIndex >= frameCount) {
                return;
            }
            // Division picks the column and the remainder the row: frame 7 with 5 per column is
            // column 1, row 2, read from x = cellWidth, y = 2 * cellHeight.
            gfx.drawRegion(image, frameIndex / framesPerRow * cellWidth, frameIndex %
                    framesPerRow * cellHeight, cellWidth, cellHeight, transform, x, y, anchor);
        }
    }

    /**
     * Same grid lookup as drawOffset but with no column shift, so frameIndex is used as given.
     */
    public final void drawAt(int frameIndex, int x, int y, int transform, int anchor, GfxContext gfx) {
        if (image == null) {
            image = loadImage();
            if (image != null && image.image != null) {
                if (fixedSize) {
                    cellWidth = Bitmap.widthOf(image.image);
                    cellHeight = Bitmap.heightOf(image.image) / frameCount;
                } else {
                    frameCount = Bitmap.widthOf(image.image) / cellWidth * framesPerRow;
                }
            }
        } else {
            if (frameIndex < 0 || frameIndex >= frameCount) {
                return;
            }
            gfx.drawRegion(image, frameIndex / framesPerRow * cellWidth, frameIndex %
                    framesPerRow * cellHeight, cellWidth, cellHeight, transform, x, y, anchor);
        }
    }
}
