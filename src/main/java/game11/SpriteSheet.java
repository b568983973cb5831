/*
 * Cuts an image into equal cells and draws one cell per call. Frames run down a column: drawFrame
 * uses only the first column, while drawOffset and drawIndexed put frame f in column f / stride
 * and row f % stride. Each constructor sets the cell size, stride and frameCount from its
 * arguments and the image size, and loads the image by id through Flags.load when none is given.
 * If the image is missing at draw time, the draw methods try to load it and recompute the layout,
 * and that call draws nothing.
 */
package game11;

public final class SpriteSheet {
    public int cellWidth;
    public int cellHeight;
    /**
     * Number of drawable frames; a draw with a frame outside 0..frameCount-1 is skipped.
     */
    public int frameCount = 1;
    /**
     * Rows per column in grid layouts; frame f sits in column f / stride, row f % stride.
     */
    public int stride = 1;
    /**
     * Columns to skip in drawOffset, added there as offset * stride frames.
     */
    private int offset = 0;
    public ImageLoader image;
    private int imageId = -1;
    /**
     * Set when altLayout chose the alternate cell size, so loads use Flags.altSource.
     */
    private boolean useAltSource = false;
    /**
     * Set for sheets sized by frame count, so a late load recomputes the cell size instead of
     * frameCount.
     */
    private boolean autoSize = false;

    public SpriteSheet(ImageLoader image, int cellWidth, int cellHeight) {
        this.image = image;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        // Single column with frames stacked vertically: a 256-pixel-tall image with 32-pixel cells
        // has 8 frames.
        this.frameCount = ImageLoader.imageHeight(this.image.raw) / cellHeight;
        this.stride = this.frameCount;
    }

    public SpriteSheet(ImageLoader image, int cellWidth, int cellHeight, int extra) {
        this.image = image;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        // Fixed five rows per column; frameCount is the number of columns times five.
        this.stride = 5;
        this.frameCount = ImageLoader.imageWidth(this.image.raw) / cellWidth * 5;
    }

    public SpriteSheet(int imageId, int cellWidth, int cellHeight) {
        this.imageId = imageId;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.image = this.loadImage();
        // If loading fails, frameCount stays 1 and the draw methods retry the load later.
        if (this.image != null && this.image.raw != null) {
            this.frameCount = ImageLoader.imageHeight(this.image.raw) / cellHeight;
            this.stride = this.frameCount;
            return;
        }
    }

    /**
     * Each cell is the full image width and an equal share of its height: 64x256 with 4 frames
     * gives 64x64 cells.
     */
    public SpriteSheet(ImageLoader image, int frames) {
        this.image = image;
        this.stride = this.frameCount = frames;
        this.cellWidth = ImageLoader.imageWidth(this.image.raw);
        this.cellHeight = ImageLoader.imageHeight(this.image.raw) / frames;
    }

    public SpriteSheet(int imageId, int frames) {
        this.imageId = imageId;
        this.stride = this.frameCount = frames;
        this.image = this.loadImage();
        this.autoSize = true;
        if (this.image != null && this.image.raw != null) {
            this.cellWidth = ImageLoader.imageWidth(this.image.raw);
            this.cellHeight = ImageLoader.imageHeight(this.image.raw) / frames;
            return;
        }
    }

    public SpriteSheet(int imageId, int cellWidth, int cellHeight, int altWidth, int altHeight) {
        this.imageId = imageId;
        // GameState.altLayout chooses between the two cell sizes and the matching image source,
        // and the choice is fixed at construction.
        if (GameState.altLayout) {
            this.cellWidth = altWidth;
            this.cellHeight = altHeight;
            this.useAltSource = true;
        } else {
            this.cellWidth = cellWidth;
            this.cellHeight = cellHeight;
        }
        this.image = this.loadImage();
        if (this.image != null && this.image.raw != null) {
            this.frameCount = ImageLoader.imageHeight(this.image.raw) / this.cellHeight;
            this.stride = this.frameCount;
            return;
        }
    }

    public SpriteSheet(int imageId, int cellWidth, int cellHeight, int stride) {
        this.configure(imageId, cellWidth, cellHeight, stride);
    }

    public SpriteSheet(ImageLoader image, int imageId, int cellWidth, int cellHeight, int extra) {
        this.imageId = imageId;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.stride = 1;
        // Stride 1 gives one row per column, so drawIndexed walks a horizontal strip with one
        // frame per column.
        if ((this.image = image) != null && this.image.raw != null) {
            this.frameCount = ImageLoader.imageWidth(this.image.raw) / cellWidth;
            return;
        }
    }

    public SpriteSheet(int imageId, int cellWidth, int cellHeight, byte stride, byte offset) {
        // Offset is read only by drawOffset.
        this.offset = offset;
        this.configure(imageId, cellWidth, cellHeight, stride);
    }

    private void configure(int imageId, int cellWidth, int cellHeight, int stride) {
        this.imageId = imageId;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.stride = stride;
        this.image = this.loadImage();
        if (this.image != null && this.image.raw != null) {
            // Grid layout: a 96-pixel width, 32-pixel cells and stride 4 give 3 columns of 4, so
            // 12 frames.
            this.frameCount = ImageLoader.imageWidth(this.image.raw) / cellWidth * stride;
            return;
        }
    }

    public SpriteSheet(int imageId, int cellWidth, int cellHeight, int altWidth, int altHeight, int stride) {
        this.imageId = imageId;
        if (GameState.altLayout) {
            this.cellWidth = altWidth;
            this.cellHeight = altHeight;
            this.useAltSource = true;
        } else {
            this.cellWidth = cellWidth;
            this.cellHeight = cellHeight;
        }
        this.stride = stride;
        this.image = this.loadImage();
        if (this.image != null && this.image.raw != null) {
            this.frameCount = ImageLoader.imageWidth(this.image.raw) / this.cellWidth * stride;
            return;
        }
    }

    /**
     * Draws a frame from the first column at y = frame * cellHeight.
     */
    public final void drawFrame(int frame, int x, int y, int transform, int anchor, Painter painter) {
        if (this.image == null) {
            this.image = this.loadImage();
            if (this.image != null && this.image.raw != null) {
                if (this.autoSize) {
                    this.cellWidth = ImageLoader.imageWidth(this.image.raw);
                    this.cellHeight = ImageLoader.imageHeight(this.image.raw) / this.frameCount;
                    return;
                }
                // A late load recomputes frames as a single vertical strip, whatever stride was
                // set.
                this.frameCount = ImageLoader.imageHeight(this.image.raw) / this.cellHeight;
                this.stride = this.frameCount;
                return;
            }
            return;
        }
        if (frame >= 0 && frame < this.frameCount) {
            painter.drawRegion(this.image, 0, frame * this.cellHeight, this.cellWidth, this.cellHeight, transform, x, y, anchor);
        }
    }

    /**
     * Unlike loadImage, this stores the loaded image in the field.
     */
    public final ImageLoader getImage() {
        if (this.image != null) {
            return this.image;
        }
        if (this.useAltSource) {
            this.image = Flags.load((short) this.imageId, Flags.altSource, (short) '\u61a8').image;
        } else {
            this.image = Flags.load((short) this.imageId, Flags.defaultSource, (short) '\u5dc0').image;
        }
        return this.image;
    }

    private ImageLoader loadImage() {
        if (this.useAltSource) {
            return Flags.load((short) this.imageId, Flags.altSource, (short) '\u61a8').image;
        }
        return Flags.load((short) this.imageId, Flags.defaultSource, (short) '\u5dc0').image;
    }

    public final void drawOffset(int frame, int x, int y, int transform, int anchor, Painter painter) {
        // Offset is added before the range check: with offset 2 and stride 4, frame 1 becomes 9,
        // which is column 2, row 1.
        frame += this.offset * this.stride;
        if (this.image == null) {
            this.image = this.loadImage();
            if (this.image != null && this.image.raw != null) {
                if (this.autoSize) {
                    this.cellWidth = ImageLoader.imageWidth(this.image.raw);
                    this.cellHeight = ImageLoader.imageHeight(this.image.raw) / this.frameCount;
                    return;
                }
                // A late load recomputes frameCount as columns times stride, matching the grid
                // lookup below.
                this.frameCount = ImageLoader.imageWidth(this.image.raw) / this.cellWidth * this.stride;
                return;
            }
            return;
        }
        if (frame >= 0 && frame < this.frameCount) {
            painter.drawRegion(this.image, frame / this.stride * this.cellWidth, frame % this.stride * this.cellHeight, this.cellWidth, this.cellHeight, transform, x, y, anchor);
        }
    }

    /**
     * Uses the same grid lookup as drawOffset, without the offset shift.
     */
    public final void drawIndexed(int frame, int x, int y, int transform, int anchor, Painter painter) {
        if (this.image == null) {
            this.image = this.loadImage();
            if (this.image != null && this.image.raw != null) {
                if (this.autoSize) {
                    this.cellWidth = ImageLoader.imageWidth(this.image.raw);
                    this.cellHeight = ImageLoader.imageHeight(this.image.raw) / this.frameCount;
                    return;
                }
                this.frameCount = ImageLoader.imageWidth(this.image.raw) / this.cellWidth * this.stride;
                return;
            }
            return;
        }
        if (frame >= 0 && frame < this.frameCount) {
            painter.drawRegion(this.image, frame / this.stride * this.cellWidth, frame % this.stride * this.cellHeight, this.cellWidth, this.cellHeight, transform, x, y, anchor);
        }
    }
}
