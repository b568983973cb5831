/*
 * Slices a sprite-sheet image into equal frames and draws one frame per call. Constructors take an
 * image or load one by id from the main pack, or from the alternate pack when Game.highRes picks
 * the alternate size. Each then derives the frame count, or the frame size from a given count,
 * from the image dimensions. drawFrame reads a single vertical strip, while drawOffsetFrame and
 * drawGridFrame read a grid stored column by column. When the image is null, a draw call reloads
 * it and recomputes the sizes but draws nothing on that call.
 */
package game6;

public final class SpriteFrames {

    public int frameWidth;
    public int frameHeight;
    /**
     * Upper bound on the frame index the draw methods accept; stays 1 when a load fails.
     */
    public int frameCount;
    /**
     * Frames stacked in one vertical column of the sheet, the divisor in the grid draws; equal to
     * frameCount for single-strip sheets.
     */
    public int columns;
    /**
     * Whole columns that drawOffsetFrame skips before the requested frame.
     */
    private int frameOffset;
    public Resources2 image;
    /**
     * Resource id used by loadImage; -1 unless a constructor received an id.
     */
    private int imageId;
    /**
     * Set only when Game.highRes chose the alternate dimensions; makes loads use the alternate
     * pack.
     */
    private boolean useAltSheet;
    /**
     * True only when a frame count was given by id, so reloads derive the frame size from the
     * count instead of the count from the size.
     */
    private boolean fixedSize;

    /**
     * Vertical strip: a 96-pixel-high image with 32-pixel frames gives 3 frames.
     */
    public SpriteFrames(Resources2 image,
                        int frameWidth, int frameHeight) {
        this.frameCount = 1;
        this.columns = 1;
        this.frameOffset = 0;
        this.imageId = -1;
        this.useAltSheet = false;
        this.fixedSize = false;
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.frameCount
                = (Resources2.heightOf(this.image.data) / frameHeight);
        this.columns = this.frameCount;
    }

    /**
     * Grid with five frames per column: width 80 and frameWidth 16 give 5 * 5 = 25 frames; layout
     * is not read.
     */
    public SpriteFrames(Resources2 image,
                        int frameWidth, int frameHeight, int layout) {
        this.frameCount = 1;
        this.columns = 1;
        this.frameOffset = 0;
        this.imageId = -1;
        this.useAltSheet = false;
        this.fixedSize = false;
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.columns = 5;
        this.frameCount = 5 * (Resources2.widthOf(this.image.data) / frameWidth);
    }

    /**
     * If the image or its data is missing, the count stays 1 and the draw methods retry the load.
     */
    public SpriteFrames(int imageId, int frameWidth, int frameHeight) {
        this.frameCount = 1;
        this.columns = 1;
        this.frameOffset = 0;
        this.imageId = -1;
        this.useAltSheet = false;
        this.fixedSize = false;
        this.imageId = imageId;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.image = loadImage();
        if (this.image == null
                || this.image.data == null) {
            return;
        }
        this.frameCount
                = (Resources2.heightOf(this.image.data) / frameHeight);
        this.columns = this.frameCount;
    }

    /**
     * Count given: each frame spans the full width and height / count pixels.
     */
    public SpriteFrames(Resources2 image,
                        int frameCount) {
        this.frameCount = 1;
        this.columns = 1;
        this.frameOffset = 0;
        this.imageId = -1;
        this.useAltSheet = false;
        this.fixedSize = false;
        this.image = image;
        this.frameCount = frameCount;
        this.columns = this.frameCount;
        this.frameWidth
                = Resources2.widthOf(this.image.data);
        this.frameHeight = (Resources2.heightOf(this.image.data)
                / this.frameCount);
    }

    public SpriteFrames(int imageId, int frameCount) {
        this.frameCount = 1;
        this.columns = 1;
        this.frameOffset = 0;
        this.imageId = -1;
        this.useAltSheet = false;
        this.fixedSize = false;
        this.imageId = imageId;
        this.frameCount = frameCount;
        this.columns = this.frameCount;
        this.image = loadImage();
        this.fixedSize = true;
        if (this.image == null
                || this.image.data == null) {
            return;
        }
        this.frameWidth
                = Resources2.widthOf(this.image.data);
        this.frameHeight = (Resources2.heightOf(this.image.data)
                / this.frameCount);
    }

    /**
     * High-res switches both the frame size and the pack the image is loaded from.
     */
    public SpriteFrames(int imageId, int frameWidth, int frameHeight,
                        int altFrameWidth, int altFrameHeight) {
        this.frameCount = 1;
        this.columns = 1;
        this.frameOffset = 0;
        this.imageId = -1;
        this.useAltSheet = false;
        this.fixedSize = false;
        this.imageId = imageId;
        if (Game.highRes) {
            this.frameWidth = altFrameWidth;
            this.frameHeight = altFrameHeight;
            this.useAltSheet = true;
        } else {
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
        }
        this.image = loadImage();
        if (this.image == null
                || this.image.data == null) {
            return;
        }
        this.frameCount = (Resources2
                .heightOf(this.image.data)
                / this.frameHeight);
        this.columns = this.frameCount;
    }

    /**
     * Single horizontal row: with columns 1, drawGridFrame steps frames along x. A null image
     * leaves the count at 1; layout is not read.
     */
    public SpriteFrames(final Resources2 image, final int imageId,
                        final int frameWidth, final int frameHeight, final int layout) {
        this.frameCount = 1;
        this.columns = 1;
        this.frameOffset = 0;
        this.imageId = -1;
        this.useAltSheet = false;
        this.fixedSize = false;
        this.imageId = imageId;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.columns = 1;
        this.image = image;
        if (this.image == null || this.image.data == null) {
            return;
        }
        this.frameCount = Resources2.widthOf(this.image.data) / frameWidth;
    }

    public SpriteFrames(int imageId, int frameWidth, int frameHeight, int columns) {
        this.frameCount = 1;
        this.columns = 1;
        this.frameOffset = 0;
        this.imageId = -1;
        this.useAltSheet = false;
        this.fixedSize = false;
        setup(imageId, frameWidth, frameHeight, columns);
    }

    /**
     * The byte parameters select this overload over the int one; frameOffset must be set before
     * setup so drawOffsetFrame sees it.
     */
    public SpriteFrames(int imageId, int frameWidth, int frameHeight, byte columns, byte frameOffset) {
        this.frameCount = 1;
        this.columns = 1;
        this.frameOffset = 0;
        this.imageId = -1;
        this.useAltSheet = false;
        this.fixedSize = false;
        this.frameOffset = frameOffset;
        setup(imageId, frameWidth, frameHeight, columns);
    }

    /**
     * The count is whole columns across the width times frames per column: width 64, frameWidth 16
     * and columns 4 give 16.
     */
    private void setup(int imageId, int frameWidth, int frameHeight, int columns) {
        this.imageId = imageId;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.columns = columns;
        this.image = loadImage();
        if (this.image == null
                || this.image.data == null) {
            return;
        }
        this.frameCount = (Resources2
                .widthOf(this.image.data)
                / frameWidth * columns);
    }

    /**
     * Same grid as setup, but high-res picks the alternate frame size and pack.
     */
    public SpriteFrames(int imageId, int frameWidth, int frameHeight,
                        int altFrameWidth, int altFrameHeight, int columns) {
        this.frameCount = 1;
        this.columns = 1;
        this.frameOffset = 0;
        this.imageId = -1;
        this.useAltSheet = false;
        this.fixedSize = false;
        this.imageId = imageId;
        if (Game.highRes) {
            this.frameWidth = altFrameWidth;
            this.frameHeight = altFrameHeight;
            this.useAltSheet = true;
        } else {
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
        }
        this.columns = columns;
        this.image = loadImage();
        if (this.image == null
                || this.image.data == null) {
            return;
        }
        this.frameCount = (Resources2
                .widthOf(this.image.data)
                / this.frameWidth * columns);
    }

    /**
     * Takes the source rectangle at x 0 and y frame * frameHeight; out-of-range frames draw
     * nothing.
     */
    public final void drawFrame(int frame, int x, int y,
                                int transform, int anchor,
                                PaintContext context) {
        if (this.image == null) {
            this.image = loadImage();
            if (this.image == null
                    || this.image.data == null) {
                return;
            }
            if (this.fixedSize) {
                this.frameWidth = Resources2
                        .widthOf(this.image.data);
                this.frameHeight
                        = (Resources2
                        .heightOf(this.image.data)
                        / this.frameCount);
            } else {
                // A non-fixed reload here treats the sheet as a vertical strip and resets columns,
                // whichever constructor built the object.
                this.frameCount
                        = (Resources2
                        .heightOf(this.image.data)
                        / this.frameHeight);
                this.columns = this.frameCount;
            }
        } else if (frame >= 0
                && frame < this.frameCount) {
            context.drawRegion(this.image, 0, frame
                            * this.frameHeight,
                    this.frameWidth,
                    this.frameHeight, transform, x,
                    y, anchor);
        }
    }

    /**
     * Stores the loaded image for later calls; loadImage returns the load result without storing
     * it.
     */
    public final Resources2 getImage() {
        if (this.image != null) {
            return this.image;
        }
        if (this.useAltSheet) {
            this.image
                    = (ResourceLoader.load
                    ((short) this.imageId,
                            ResourceLoader.altPack,
                            (short) 25000).image);
        } else {
            this.image
                    = (ResourceLoader.load
                    ((short) this.imageId,
                            ResourceLoader.mainPack,
                            (short) 24000).image);
        }
        return this.image;
    }

    private Resources2 loadImage() {
        if (this.useAltSheet) {
            return (ResourceLoader.load
                    ((short) this.imageId,
                            ResourceLoader.altPack,
                            (short) 25000).image);
        }
        return (ResourceLoader.load
                ((short) this.imageId,
                        ResourceLoader.mainPack,
                        (short) 24000).image);
    }

    /**
     * Index example: frame 1 with frameOffset 2 and columns 4 is index 9, read at x = 9 / 4 *
     * frameWidth = 2 frame widths and y = 9 % 4 * frameHeight = 1 frame height.
     */
    public final void drawOffsetFrame(int frame, int x,
                                      int y, int transform,
                                      int anchor,
                                      PaintContext context) {
        int index
                = frame + this.frameOffset * this.columns;
        if (this.image == null) {
            this.image = loadImage();
            if (this.image == null
                    || this.image.data == null) {
                return;
            }
            if (this.fixedSize) {
                this.frameWidth = (Resources2
                        .widthOf(this.image.data));
                this.frameHeight
                        = (Resources2
                        .heightOf(this.image.data)
                        / this.frameCount);
            } else {
                // Unlike drawFrame, a reload here counts the frames as a grid of width /
                // frameWidth columns.
                this.frameCount
                        = (Resources2
                        .widthOf(this.image.data)
                        / this.frameWidth * this.columns);
            }
        } else if (index >= 0
                && index < this.frameCount) {
            context.drawRegion(this.image, index
                            / this.columns
                            * this.frameWidth,
                    index % this.columns * this.frameHeight,
                    this.frameWidth,
                    this.frameHeight, transform, x,
                    y, anchor);
        }
    }

    /**
     * Same grid lookup as drawOffsetFrame without the column offset; with columns 1, frame n is
     * read at x = n * frameWidth, y 0.
     */
    public final void drawGridFrame(int frame, int x,
                                    int y, int transform,
                                    int anchor,
                                    PaintContext context) {
        if (this.image == null) {
            this.image = loadImage();
            if (this.image == null
                    || this.image.data == null) {
                return;
            }
            if (this.fixedSize) {
                this.frameWidth = Resources2
                        .widthOf(this.image.data);
                this.frameHeight
                        = (Resources2
                        .heightOf(this.image.data)
                        / this.frameCount);
            } else {
                this.frameCount
                        = (Resources2
                        .widthOf(this.image.data)
                        / this.frameWidth * this.columns);
            }
        } else if (frame >= 0
                && frame < this.frameCount) {
            context.drawRegion(this.image, frame
                            / this.columns
                            * this.frameWidth,
                    frame % this.columns * this.frameHeight,
                    this.frameWidth,
                    this.frameHeight, transform, x,
                    y, anchor);
        }
    }
}
