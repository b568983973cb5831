/*
 * Cuts numbered frames out of one sheet image, either given directly or loaded by id from
 * Display's small or large sheet set. The constructors set frame size, stride and frame count from
 * the arguments and the image's pixel size. drawFrame reads frames from one vertical strip, while
 * drawFrameIndexed and drawFrameOffset read columns of stride frames each, left to right. When the
 * image is null, the first draw call loads it, fills in the derived sizes and draws nothing, and
 * later calls draw.
 */
package game10;

public final class SpriteSheet {

    public int frameWidth;
    public int frameHeight;
    /**
     * Frames the sheet holds; draw calls with an index outside 0 to frameCount - 1 draw nothing.
     */
    public int frameCount = 1;
    /**
     * Frames per column in column layouts; the single-strip constructors set it equal to
     * frameCount.
     */
    public int stride = 1;
    /**
     * Columns skipped by drawFrameOffset.
     */
    private int frameOffset = 0;
    public Image image;
    private int imageId = -1;
    /**
     * Chooses the large sheet set and its frame size when GameState2.largeScreen is set.
     */
    private boolean useLargeSheet = false;
    /**
     * Set by the id-and-count constructor: frame size is then worked out from the frame count when
     * a deferred load finishes.
     */
    private boolean lazyLoad = false;

    /**
     * One vertical strip: a 64-pixel-tall image with 16-pixel frames gives 4 frames.
     */
    public SpriteSheet(Image _image, int _frameWidth, int _frameHeight) {
        image = _image;
        frameWidth = _frameWidth;
        frameHeight = _frameHeight;
        frameCount = Image.getHeight(image.handle) / _frameHeight;
        stride = frameCount;
    }

    /**
     * Columns of five frames: a 100-pixel-wide image with 20-pixel frames gives 5 columns and 25
     * frames.
     */
    public SpriteSheet(Image _image, int _frameWidth, int _frameHeight, int _stride) {
        image = _image;
        frameWidth = _frameWidth;
        frameHeight = _frameHeight;
        stride = 5;
        frameCount = Image.getWidth(image.handle) / _frameWidth * 5;
    }

    public SpriteSheet(int _imageId, int _frameWidth, int _frameHeight) {
        imageId = _imageId;
        frameWidth = _frameWidth;
        frameHeight = _frameHeight;
        // If loading fails, frameCount keeps its default of 1 and the image's height is never
        // read.
        image = loadImage();
        if (image == null || image.handle == null) {
            return;
        }
        frameCount = Image.getHeight(image.handle) / _frameHeight;
        stride = frameCount;
    }

    /**
     * The whole image width is one frame and the height is split evenly: 96 pixels over 3 frames
     * gives 32-pixel frames.
     */
    public SpriteSheet(Image _image, int _totalFrames) {
        image = _image;
        frameCount = _totalFrames;
        stride = frameCount;
        frameWidth = Image.getWidth(image.handle);
        frameHeight = Image.getHeight(image.handle) / _totalFrames;
    }

    public SpriteSheet(int _imageId, int _totalFrames) {
        imageId = _imageId;
        frameCount = _totalFrames;
        stride = frameCount;
        image = loadImage();
        lazyLoad = true;
        if (image == null || image.handle == null) {
            return;
        }
        frameWidth = Image.getWidth(image.handle);
        frameHeight = Image.getHeight(image.handle) / _totalFrames;
    }

    /**
     * Both frame sizes are passed in and one is picked by screen size before loading, so loadImage
     * reads from the matching sheet set.
     */
    public SpriteSheet(int _imageId, int _frameWidth, int _frameHeight, int _largeFrameWidth, int _largeFrameHeight) {
        imageId = _imageId;
        if (GameState2.largeScreen) {
            frameWidth = _largeFrameWidth;
            frameHeight = _largeFrameHeight;
            useLargeSheet = true;
        } else {
            frameWidth = _frameWidth;
            frameHeight = _frameHeight;
        }
        image = loadImage();
        if (image == null || image.handle == null) {
            return;
        }
        frameCount = Image.getHeight(image.handle) / frameHeight;
        stride = frameCount;
    }

    public SpriteSheet(int _imageId, int _frameWidth, int _frameHeight, int _stride) {
        setup(_imageId, _frameWidth, _frameHeight, _stride);
    }

    /**
     * A single horizontal row: stride 1 puts each frame in its own column, and frameCount is width
     * / frameWidth.
     */
    public SpriteSheet(Image _image, int _imageId, int _frameWidth, int _frameHeight, int _unused) {
        imageId = _imageId;
        frameWidth = _frameWidth;
        frameHeight = _frameHeight;
        stride = 1;
        image = _image;
        if (image == null || image.handle == null) {
            return;
        }
        frameCount = Image.getWidth(image.handle) / _frameWidth;
    }

    /**
     * The offset must be set before setup, since drawFrameOffset reads it on every call.
     */
    public SpriteSheet(int _imageId, int _frameWidth, int _frameHeight, byte _stride, byte _offset) {
        frameOffset = _offset;
        setup(_imageId, _frameWidth, _frameHeight, _stride);
    }

    private void setup(int _imageId, int _frameWidth, int _frameHeight, int _stride) {
        imageId = _imageId;
        frameWidth = _frameWidth;
        frameHeight = _frameHeight;
        stride = _stride;
        image = loadImage();
        if (image == null || image.handle == null) {
            return;
        }
        // Example: a 120-pixel-wide image, 30-pixel frames and stride 4 give 4 * 4 = 16 frames.
        frameCount = Image.getWidth(image.handle) / _frameWidth * _stride;
    }

    public SpriteSheet(int _imageId, int _frameWidth, int _frameHeight, int _largeFrameWidth, int _largeFrameHeight, int _stride) {
        imageId = _imageId;
        if (GameState2.largeScreen) {
            frameWidth = _largeFrameWidth;
            frameHeight = _largeFrameHeight;
            useLargeSheet = true;
        } else {
            frameWidth = _frameWidth;
            frameHeight = _frameHeight;
        }
        stride = _stride;
        image = loadImage();
        if (image == null || image.handle == null) {
            return;
        }
        frameCount = Image.getWidth(image.handle) / frameWidth * _stride;
    }

    /**
     * Single-strip layout: frame n starts at y = n * frameHeight in column 0.
     */
    public final void drawFrame(int _frameIndex, int _x, int _y, int _transform, int _anchor, Painter _painter) {
        if (image == null) {
            image = loadImage();
            if (image == null || image.handle == null) {
                return;
            }
            // After a deferred load, this sheet recomputes frame size from the count, and other
            // sheets recompute the count from the height.
            if (lazyLoad) {
                frameWidth = Image.getWidth(image.handle);
                frameHeight = Image.getHeight(image.handle) / frameCount;
                return;
            }
            frameCount = Image.getHeight(image.handle) / frameHeight;
            stride = frameCount;
            return;
        }
        if (_frameIndex < 0 || _frameIndex >= frameCount) {
            return;
        }
        _painter.drawRegion(image, 0, _frameIndex * frameHeight, frameWidth, frameHeight, _transform, _x, _y, _anchor);
    }

    public final void drawFrameOffset(int _frameIndex, int _x, int _y, int _transform, int _anchor, Painter _painter) {
        // Frames are laid out in columns of 'stride' frames; the offset skips whole columns
        int _effectiveFrame = _frameIndex + frameOffset * stride;
        if (image == null) {
            image = loadImage();
            if (image == null || image.handle == null) {
                return;
            }
            if (lazyLoad) {
                frameWidth = Image.getWidth(image.handle);
                frameHeight = Image.getHeight(image.handle) / frameCount;
                return;
            }
            // After a deferred load the count is recomputed for the column layout, and nothing is
            // drawn on this call.
            frameCount = Image.getWidth(image.handle) / frameWidth * stride;
        } else if (_effectiveFrame >= 0 && _effectiveFrame < frameCount) {
            _painter.drawRegion(image, (_effectiveFrame / stride) * frameWidth, (_effectiveFrame % stride) * frameHeight, frameWidth, frameHeight, _transform, _x, _y, _anchor);
        }
    }

    public final void drawFrameIndexed(int _frameIndex, int _x, int _y, int _transform, int _anchor, Painter _painter) {
        if (image == null) {
            image = loadImage();
            if (image == null || image.handle == null) {
                return;
            }
            if (lazyLoad) {
                frameWidth = Image.getWidth(image.handle);
                frameHeight = Image.getHeight(image.handle) / frameCount;
                return;
            }
            frameCount = Image.getWidth(image.handle) / frameWidth * stride;
            return;
        }
        if (_frameIndex < 0 || _frameIndex >= frameCount) {
            return;
        }
        // Column layout: index 7 with stride 3 is read from column 2, row 1.
        _painter.drawRegion(image, (_frameIndex / stride) * frameWidth, (_frameIndex % stride) * frameHeight, frameWidth, frameHeight, _transform, _x, _y, _anchor);
    }

    /**
     * Loads on demand and keeps the result in image, so later calls return the same image.
     */
    public final Image getImage() {
        if (image != null) {
            return image;
        }
        if (useLargeSheet) {
            image = Display.load((short) imageId, Display.largeSheets, (short) 25000).image;
        } else {
            image = Display.load((short) imageId, Display.smallSheets, (short) 24000).image;
        }
        return image;
    }

    /**
     * Loads from the set that useLargeSheet chooses, without storing the result; callers assign
     * it.
     */
    private Image loadImage() {
        if (useLargeSheet) {
            return Display.load((short) imageId, Display.largeSheets, (short) 25000).image;
        }
        return Display.load((short) imageId, Display.smallSheets, (short) 24000).image;
    }
}
