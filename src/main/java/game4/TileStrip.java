/*
 * Cuts frames out of one sprite sheet and draws them, loading the image through ItemFactory if the
 * constructor did not get a handle. draw reads frames from a single column, frameCount = image
 * height / cellHeight. drawAt and drawAnimated read a grid in which framesPerRow frames run down
 * each column and columns follow left to right. Constructors fill the cell size and frame counts
 * from their arguments or from the image. When the image is not available yet, the first draw call
 * loads it, derives the missing numbers and returns without drawing; frames outside 0 to
 * frameCount-1 are ignored.
 */
package game4;

// Sprite sheet split into equally sized cells; the image can be loaded lazily by its id.
public final class TileStrip {

    public ImageLoader image;
    public int cellWidth, cellHeight;
    public int frameCount = 1, framesPerRow = 1;
    /**
     * Number of columns drawAnimated skips; only the constructor taking a byte speed sets it.
     */
    private int frameOffset = 0;
    /**
     * Stays -1 for strips built only from an ImageLoader.
     */
    private int imageId = -1;
    /**
     * Selects the alternate loader set and its cell sizes.
     */
    private boolean alternate = false;
    /**
     * When set, a late load derives the cell size from the image and the given frameCount, not
     * frameCount from the cell size.
     */
    private boolean autoSize = false;

    /**
     * Single column: frameCount is the number of cells that fit in the image height.
     */
    public TileStrip(ImageLoader sourceImage, int tileWidth, int vertSize) {
        image = sourceImage;
        cellWidth = tileWidth;
        cellHeight = vertSize;
        frameCount = ImageLoader.getHeight(image.handle) / vertSize;
        framesPerRow = frameCount;
    }

    /**
     * Grid with 5 frames per column; the last argument is not read.
     */
    public TileStrip(ImageLoader sourceImage, int tileWidth, int vertSize, int unused) {
        image = sourceImage;
        cellWidth = tileWidth;
        cellHeight = vertSize;
        framesPerRow = 5;
        frameCount = ImageLoader.getWidth(image.handle) / tileWidth * 5;
    }

    /**
     * If the image has no handle yet, frameCount stays 1 until the first draw call loads it.
     */
    public TileStrip(int assetId, int tileWidth, int tileHeight) {
        imageId = assetId;
        cellWidth = tileWidth;
        cellHeight = tileHeight;
        image = loadImage();
        if (image == null || image.handle == null) {
            return;
        }
        frameCount = ImageLoader.getHeight(image.handle) / tileHeight;
        framesPerRow = frameCount;
    }

    /**
     * The second argument is used as the frame count; cells take the full width and an equal share
     * of the height, e.g. height 96 and 4 give cellHeight 24.
     */
    public TileStrip(ImageLoader sourceImage, int assetId) {
        image = sourceImage;
        frameCount = assetId;
        framesPerRow = frameCount;
        cellWidth = ImageLoader.getWidth(image.handle);
        cellHeight = ImageLoader.getHeight(image.handle) / assetId;
    }

    /**
     * Like the previous constructor but loaded by id; autoSize lets a late load compute the cell
     * size.
     */
    public TileStrip(int assetId, int animationKey) {
        imageId = assetId;
        frameCount = animationKey;
        framesPerRow = frameCount;
        image = loadImage();
        autoSize = true;
        if (image == null || image.handle == null) {
            return;
        } // not loaded yet
        cellWidth = ImageLoader.getWidth(image.handle);
        cellHeight = ImageLoader.getHeight(image.handle) / animationKey;
    }

    /**
     * GameState.useAltSprites at construction picks which width and height pair is used and which
     * loader set loadImage reads.
     */
    public TileStrip(int assetId, int maleWidth, int maleHeight, int femaleWidth, int femaleHeight) {
        imageId = assetId;
        if (GameState.useAltSprites) {
            cellWidth = femaleWidth;
            cellHeight = femaleHeight;
            alternate = true;
        } else {
            cellWidth = maleWidth;
            cellHeight = maleHeight;
        }
        image = loadImage();
        if (image == null || image.handle == null) {
            return;
        }
        frameCount = ImageLoader.getHeight(image.handle) / cellHeight;
        framesPerRow = frameCount;
    }

    public TileStrip(int assetId, int tileWidth, int vertSize, int frames) {
        setup(assetId, tileWidth, vertSize, frames);
    }

    /**
     * One frame per column; the image is not loaded here, so a null handle leaves frameCount at 1
     * until a draw call loads it by id.
     */
    public TileStrip(ImageLoader preloadedImage, int assetId, int tileWidth, int vertSize, int unused) {
        imageId = assetId;
        cellWidth = tileWidth;
        cellHeight = vertSize;
        framesPerRow = 1;
        image = preloadedImage;
        if (image == null || image.handle == null) {
            return;
        }
        frameCount = ImageLoader.getWidth(image.handle) / tileWidth;
    }

    public TileStrip(int assetId, int tileWidth, int vertSize, byte frames, byte speed) {
        frameOffset = (byte) speed;
        setup(assetId, tileWidth, vertSize, (byte) frames);
    }
    /**
     * Example: width 128, tileWidth 32 and 4 frames per column give 4 columns and frameCount 16.
     */
    private void setup(int assetId, int tileWidth, int vertSize, int vertFrameCount) {
        imageId = assetId;
        cellWidth = tileWidth;
        cellHeight = vertSize;
        framesPerRow = vertFrameCount;
        image = loadImage();
        if (image == null || image.handle == null) {
            return;
        }
        frameCount = ImageLoader.getWidth(image.handle) / tileWidth * vertFrameCount;
    }

    /**
     * Grid variant of the alternate-size constructor, with frames per column given.
     */
    public TileStrip(int assetId, int maleWidth, int maleHeight, int femaleWidth, int femaleHeight, int frames) {
        imageId = assetId;
        if (GameState.useAltSprites) {
            cellWidth = femaleWidth;
            cellHeight = femaleHeight;
            alternate = true;
        } else {
            cellWidth = maleWidth;
            cellHeight = maleHeight;
        }

        framesPerRow = frames;
        image = loadImage();
        if (image == null || image.handle == null) {
            return;
        }
        frameCount = ImageLoader.getWidth(image.handle) / cellWidth * frames;
    }

    // Draws a frame from a single vertical column; the first call only loads the image
    public final void draw(int frame, int x, int y, int align, int anchor, ScreenGraphics brush) {
        if (image == null || image.handle == null) {
            image = loadImage();
            if (image == null || image.handle == null) {
                return;
            } // not loaded yet
            if (autoSize) {
                cellWidth = ImageLoader.getWidth(image.handle);
                cellHeight = ImageLoader.getHeight(image.handle) / frameCount;
            } else {
                // A late load here always recounts frames as a single column, whatever layout the
                // constructor set.
                frameCount = ImageLoader.getHeight(image.handle) / cellHeight;
                framesPerRow = frameCount;
            }
            return;
        }
        if (frame < 0 || frame >= frameCount) {
            return;
        }
        // The source is always the first column, at frame times cellHeight.
        int iy = frame * cellHeight;
        brush.drawRegion(image, 0, iy, cellWidth, cellHeight, align, x, y, anchor);
    }

    /**
     * Returns the cached image even if its handle is null, and otherwise loads and caches it.
     */
    public final ImageLoader getImage() {
        if (image != null) {
            return image;
        } else if (alternate) {
            image = ItemFactory.load((short) imageId, ItemFactory.altSprites, (short) 25000).image;
        } else {
            image = ItemFactory.load((short) imageId, ItemFactory.defaultSprites, (short) 24000).image;
        }
        return image;
    }

    /**
     * Fresh load on every call; callers store the result in image.
     */
    private ImageLoader loadImage() {
        if (alternate) {
            return ItemFactory.load((short) imageId, ItemFactory.altSprites, (short) 25000).image;
        }
        return ItemFactory.load((short) imageId, ItemFactory.defaultSprites, (short) 24000).image;
    }

    // Like drawAt, with the frame shifted by frameOffset columns
    public final void drawAnimated(int frame, int x, int y, int align, int anchor, ScreenGraphics brush) {
        // Example: framesPerRow 4, frameOffset 2 and frame 1 give frame 9, drawn from column 2,
        // row 1.
        frame += frameOffset * framesPerRow;

        if (image == null || image.handle == null) {
            image = loadImage();
            if (image == null || image.handle == null) {
                return;
            } // not loaded yet
            if (autoSize) {
                cellWidth = ImageLoader.getWidth(image.handle);
                cellHeight = ImageLoader.getHeight(image.handle) / frameCount;
            } else {
                frameCount = ImageLoader.getWidth(image.handle) / cellWidth * framesPerRow;
            }
            return;
        }
        if (frame < 0 || frame >= frameCount) {
            return;
        }
        // Integer division picks the column and the remainder the row within it.
        int ix = frame / framesPerRow * cellWidth;
        int iy = frame % framesPerRow * cellHeight;
        brush.drawRegion(image, ix, iy, cellWidth, cellHeight, align, x, y, anchor);
    }

    // Frames run down each column, framesPerRow per column; the first call only loads the image
    public final void drawAt(int frame, int x, int y, int align, int anchor, ScreenGraphics brush) {
        if (image == null || image.handle == null) {
            image = loadImage();
            if (image == null || image.handle == null) {
                return;
            } // not loaded yet
            if (autoSize) {
                cellWidth = ImageLoader.getWidth(image.handle);
                cellHeight = ImageLoader.getHeight(image.handle) / frameCount;
            } else {
                // A late load recounts the grid: columns that fit in the width times framesPerRow.
                frameCount = ImageLoader.getWidth(image.handle) / cellWidth * framesPerRow;
            }
            return;
        }
        if (frame < 0 || frame >= frameCount) {
            return;
        }
        // Example: framesPerRow 4 and frame 6 give column 1, row 2.
        int ix = frame / framesPerRow * cellWidth;
        int iy = frame % framesPerRow * cellHeight;
        brush.drawRegion(image, ix, iy, cellWidth, cellHeight, align, x, y, anchor);
    }
}
