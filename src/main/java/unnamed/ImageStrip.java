/*
 * Cuts a sprite sheet into equal frames and draws one frame by index. A strip either wraps a given
 * GameImage or loads one by imageId from ImageCache, reading largeCache when altSource was set
 * from game.useAlt and smallCache otherwise. Constructors work out frameCount, or frameWidth and
 * frameHeight, from the source size. When the image is not yet loaded, each draw method loads it,
 * recomputes the layout and returns without drawing, so frames appear from the next call on. draw
 * reads frames stacked in a single column, while drawStrided and drawGrid read them column by
 * column.
 */
package unnamed;

public final class ImageStrip
{

	/**
	 * Frame size in source pixels. Both are divisors in the frame-count formulas, so a zero value
	 * throws ArithmeticException wherever the count is computed.
	 */
	public int frameWidth;
	public int frameHeight;
	/**
	 * Number of drawable frames; every draw method ignores indices below 0 or at or above it. It
	 * stays 1 when an id-based constructor gets no image.
	 */
	public int frameCount;
	/**
	 * For drawStrided and drawGrid, the number of frames in each source column. The index divided
	 * by it picks the column, and the remainder picks the row.
	 */
	public int columns;
	/**
	 * Whole columns skipped by drawStrided, which advances the index by offset * columns.
	 */
	private int offset;
	public GameImage image;
	private int imageId;
	/**
	 * Set when game.useAlt chose the alternate frame size; loading then reads
	 * ImageCache.largeCache instead of smallCache.
	 */
	private boolean altSource;
	/**
	 * When true, a lazy load keeps frameCount and derives frameWidth and frameHeight from it,
	 * instead of recomputing frameCount.
	 */
	private boolean autoSize;

	public ImageStrip(GameImage image, int frameWidth, int frameHeight)
	{
		frameCount = 1;
		columns = 1;
		offset = 0;
		imageId = -1;
		altSource = false;
		autoSize = false;
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		// Frames are stacked vertically: a 64-pixel-high source with frameHeight 16 gives 4
		// frames.
		frameCount = GameImage.heightOf(this.image.source) / frameHeight;
	}

	public ImageStrip(GameImage image, int frameWidth, int frameHeight, int columns)
	{
		frameCount = 1;
		this.columns = 1;
		offset = 0;
		imageId = -1;
		altSource = false;
		autoSize = false;
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		// Five frames per source column: a 100-pixel-wide source with frameWidth 20 has 5 columns,
		// giving 25 frames.
		this.columns = 5;
		frameCount = GameImage.widthOf(this.image.source) / frameWidth * 5;
	}

	public ImageStrip(int imageId, int frameWidth, int frameHeight)
	{
		frameCount = 1;
		columns = 1;
		offset = 0;
		this.imageId = -1;
		altSource = false;
		autoSize = false;
		this.imageId = imageId;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		// If loadImage returns null, frameCount stays 1 and image stays null, so the first draw
		// call retries the load.
		image = loadImage();
		if(image == null || image.source == null)
		{
			return;
		} else
		{
			frameCount = GameImage.heightOf(image.source) / frameHeight;
			columns = frameCount;
			return;
		}
	}

	public ImageStrip(GameImage image, int frameCount)
	{
		this.frameCount = 1;
		columns = 1;
		offset = 0;
		imageId = -1;
		altSource = false;
		autoSize = false;
		this.image = image;
		this.frameCount = frameCount;
		columns = this.frameCount;
		frameWidth = GameImage.widthOf(this.image.source);
		frameHeight = GameImage.heightOf(this.image.source) / frameCount;
	}

	public ImageStrip(int imageId, int frameCount)
	{
		this.frameCount = 1;
		columns = 1;
		offset = 0;
		this.imageId = -1;
		altSource = false;
		autoSize = false;
		this.imageId = imageId;
		this.frameCount = frameCount;
		columns = this.frameCount;
		image = loadImage();
		// With autoSize set, a load that failed here can size the frames later from the fixed
		// count.
		autoSize = true;
		if(image == null || image.source == null)
		{
			return;
		} else
		{
			frameWidth = GameImage.widthOf(image.source);
			frameHeight = GameImage.heightOf(image.source) / frameCount;
			return;
		}
	}

	public ImageStrip(int imageId, int frameWidth, int frameHeight, int altWidth, int altHeight)
	{
		frameCount = 1;
		columns = 1;
		offset = 0;
		this.imageId = -1;
		altSource = false;
		autoSize = false;
		this.imageId = imageId;
		// altSource must be decided before loadImage, because it selects which cache is read.
		if(game.useAlt)
		{
			this.frameWidth = altWidth;
			this.frameHeight = altHeight;
			altSource = true;
		} else
		{
			this.frameWidth = frameWidth;
			this.frameHeight = frameHeight;
		}
		image = loadImage();
		if(image == null || image.source == null)
		{
			return;
		} else
		{
			frameCount = GameImage.heightOf(image.source) / this.frameHeight;
			columns = frameCount;
			return;
		}
	}

	public ImageStrip(int x, int y, int w, int h)
	{
		frameCount = 1;
		columns = 1;
		offset = 0;
		imageId = -1;
		altSource = false;
		autoSize = false;
		// The four arguments reach configure as imageId, frameWidth, frameHeight and columns.
		configure(x, y, w, h);
	}

	public ImageStrip(GameImage image, int imageId, int frameWidth, int frameHeight, int columns)
	{
		frameCount = 1;
		this.columns = 1;
		offset = 0;
		this.imageId = -1;
		altSource = false;
		autoSize = false;
		this.imageId = imageId;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.columns = 1;
		this.image = image;
		if(this.image == null || this.image.source == null)
		{
			return;
		} else
		{
			frameCount = GameImage.widthOf(this.image.source) / frameWidth;
			return;
		}
	}

	public ImageStrip(int imageId, int frameWidth, int frameHeight, byte columns, byte offset)
	{
		frameCount = 1;
		this.columns = 1;
		this.offset = 0;
		this.imageId = -1;
		altSource = false;
		autoSize = false;
		// Stored before configure, which does not touch offset.
		this.offset = offset;
		configure(imageId, frameWidth, frameHeight, columns);
	}

	private void configure(int imageId, int frameWidth, int frameHeight, int columns)
	{
		this.imageId = imageId;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.columns = columns;
		image = loadImage();
		if(image == null || image.source == null)
		{
			return;
		} else
		{
			// A 60-pixel-wide source with frameWidth 20 and columns 4 gives 3 * 4 = 12 frames.
			frameCount = GameImage.widthOf(image.source) / frameWidth * columns;
			return;
		}
	}

	public ImageStrip(int imageId, int frameWidth, int frameHeight, int altWidth, int altHeight, int columns)
	{
		frameCount = 1;
		this.columns = 1;
		offset = 0;
		this.imageId = -1;
		altSource = false;
		autoSize = false;
		this.imageId = imageId;
		if(game.useAlt)
		{
			this.frameWidth = altWidth;
			this.frameHeight = altHeight;
			altSource = true;
		} else
		{
			this.frameWidth = frameWidth;
			this.frameHeight = frameHeight;
		}
		this.columns = columns;
		image = loadImage();
		if(image == null || image.source == null)
		{
			return;
		} else
		{
			frameCount = GameImage.widthOf(image.source) / this.frameWidth * columns;
			return;
		}
	}

	public final void draw(int x, int y, int w, int h, int frame, ScreenGraphics g)
	{
		if(image == null)
		{
			// After a successful load this call only recomputes the layout and returns, so nothing
			// is drawn until the next call.
			image = loadImage();
			if(image == null || image.source == null)
			{
				return;
			} else
			{
				if(autoSize)
				{
					frameWidth = GameImage.widthOf(image.source);
					frameHeight = GameImage.heightOf(image.source) / frameCount;
					return;
				}
				// Vertical-strip layout, unlike the column layout that drawStrided and drawGrid
				// recompute.
				frameCount = GameImage.heightOf(image.source) / frameHeight;
				columns = frameCount;
				return;
			}
		}
		if(x < 0 || x >= frameCount)
			return;
		else
		{
			// The source rectangle is column 0, row x: frame 3 with frameHeight 16 starts at y 48.
			g.drawRegion(image, 0, x * frameHeight, frameWidth, frameHeight, h, y, w, frame);
			return;
		}
	}

	/**
	 * Stores the loaded image in the field so that later calls and draws reuse it.
	 */
	public final GameImage getImage()
	{
		if(image != null)
			return image;
		if(altSource)
			image = ImageCache.get((short)imageId, ImageCache.largeCache, (short)25000).source;
		else
			image = ImageCache.get((short)imageId, ImageCache.smallCache, (short)24000).source;
		return image;
	}

	private GameImage loadImage()
	{
		if(altSource)
			return ImageCache.get((short)imageId, ImageCache.largeCache, (short)25000).source;
		else
			return ImageCache.get((short)imageId, ImageCache.smallCache, (short)24000).source;
	}

	public final void drawStrided(int x, int y, int w, int h, int frame, ScreenGraphics g)
	{
		// With offset 2 and columns 5, index 1 becomes 11.
		x += offset * columns;
		if(image == null)
		{
			image = loadImage();
			if(image == null || image.source == null)
			{
				return;
			} else
			{
				if(autoSize)
				{
					frameWidth = GameImage.widthOf(image.source);
					frameHeight = GameImage.heightOf(image.source) / frameCount;
					return;
				}
				frameCount = GameImage.widthOf(image.source) / frameWidth * columns;
				return;
			}
		}
		if(x < 0 || x >= frameCount)
			return;
		else
		{
			// Index 7 with columns 5, frameWidth 20 and frameHeight 16: column 7 / 5 = 1 gives x
			// 20, and row 7 % 5 = 2 gives y 32.
			g.drawRegion(image, x / columns * frameWidth, x % columns * frameHeight, frameWidth, frameHeight, h, y, w, frame);
			return;
		}
	}

	public final void drawGrid(int x, int y, int w, int h, int frame, ScreenGraphics g)
	{
		if(image == null)
		{
			image = loadImage();
			if(image == null || image.source == null)
			{
				return;
			} else
			{
				if(autoSize)
				{
					frameWidth = GameImage.widthOf(image.source);
					frameHeight = GameImage.heightOf(image.source) / frameCount;
					return;
				}
				frameCount = GameImage.widthOf(image.source) / frameWidth * columns;
				return;
			}
		}
		if(x < 0 || x >= frameCount)
		{
			return;
		} else
		{
			// Same column-major lookup as drawStrided, without the offset shift.
			g.drawRegion(image, (x / columns) * frameWidth, (x % columns) * frameHeight, frameWidth, frameHeight, h, y, w, frame);
			return;
		}
	}
}
