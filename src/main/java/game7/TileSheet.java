/*
 * Cuts one image into equal cells and draws them by index. Each constructor takes an image
 * directly or loads one from ImageCache by id, using the alternate group and cell size when
 * GameState.highRes is set, and derives the cell count, or for the lazy form the cell size, from
 * the image's size. When the image is missing, the first draw call loads it, fills in the sizes
 * and returns without drawing. drawTile reads cells as one vertical strip, while drawOffset and
 * drawGrid read a grid filled down each column, and drawOffset first skips offset columns.
 */
package game7;

public final class TileSheet
{
	public int cellWidth;
	public int cellHeight;
	/**
	 * count and columns stay 1 when loading fails in a constructor.
	 */
	public int count = 1;
	public int columns = 1;
	private int offset = 0;
	public ImageLoader bitmap;
	private int sheetId = -1;
	private boolean useAlt = false;
	private boolean lazy = false;

	public TileSheet(ImageLoader image, int tw, int th)
	{
		bitmap = image;
		cellWidth = tw;
		cellHeight = th;
		// A vertical strip: e.g. a 96 pixel tall image with th 16 gives 6 cells.
		count = ImageLoader.getHeight(bitmap.handle) / th;
		columns = count;
	}

	public TileSheet(ImageLoader image, int tw, int th, int cols)
	{
		bitmap = image;
		cellWidth = tw;
		cellHeight = th;
		columns = cols;
		// e.g. a 64 pixel wide image, tw 16 and cols 3 gives 4 * 3 = 12 cells.
		count = ImageLoader.getWidth(bitmap.handle) / tw * cols;
	}

	public TileSheet(int tileId, int tw, int th)
	{
		sheetId = tileId;
		cellWidth = tw;
		cellHeight = th;
		bitmap = loadBitmap();

		if (bitmap == null || bitmap.handle == null)
			return;

		count = ImageLoader.getHeight(bitmap.handle) / th;
		columns = count;
	}

	public TileSheet(ImageLoader image, int len)
	{
		bitmap = image;
		count = len;
		columns = count;
		cellWidth = ImageLoader.getWidth(bitmap.handle);
		// Cell height is the image height split into len rows; e.g. 96 and len 4 gives 24.
		cellHeight = ImageLoader.getHeight(bitmap.handle) / len;
	}

	public TileSheet(int tileId, int len)
	{
		sheetId = tileId;
		count = len;
		columns = count;
		bitmap = loadBitmap();
		// Marks that a deferred load must derive cell size from count, not count from cell size.
		lazy = true;

		if (bitmap == null || bitmap.handle == null)
			return;

		cellWidth = ImageLoader.getWidth(bitmap.handle);
		cellHeight = ImageLoader.getHeight(bitmap.handle) / len;
	}

	public TileSheet(int tileId, int tw, int th, int tw_alt, int th_alt)
	{
		sheetId = tileId;

		if (GameState.highRes)
		{
			cellWidth = tw_alt;
			cellHeight = th_alt;
			useAlt = true;
		}
		else
		{
			cellWidth = tw;
			cellHeight = th;
		}

		bitmap = loadBitmap();

		if (bitmap == null || bitmap.handle == null)
			return;

		count = ImageLoader.getHeight(bitmap.handle) / cellHeight;
		columns = count;
	}

	public TileSheet(int tileId, int tw, int th, int cols)
	{
		init(tileId, tw, th, cols);
	}

	public TileSheet(ImageLoader imgLoader, int id, int tw, int th, int cols)
	{
		sheetId = id;
		cellWidth = tw;
		cellHeight = th;
		// cols is not read; columns is 1 and count is the image width over tw.
		columns = 1;
		bitmap = imgLoader;

		if (bitmap == null || bitmap.handle == null)
			return;

		count = ImageLoader.getWidth(bitmap.handle) / tw;
	}

	public TileSheet(int tileId, int tw, int th, byte cols, byte off)
	{
		// offset is counted in whole columns of cells and only drawOffset applies it.
		offset = off;
		init(tileId, tw, th, cols);
	}

	private void init(int tileId, int tw, int th, int cols)
	{
		sheetId = tileId;
		cellWidth = tw;
		cellHeight = th;
		columns = cols;
		bitmap = loadBitmap();

		if (bitmap == null || bitmap.handle == null)
			return;

		count = ImageLoader.getWidth(bitmap.handle) / tw * cols;
	}

	public TileSheet(int tileId, int tw, int th, int tw_alt, int th_alt, int cols)
	{
		sheetId = tileId;

		if (GameState.highRes)
		{
			cellWidth = tw_alt;
			cellHeight = th_alt;
			useAlt = true;
		}
		else
		{
			cellWidth = tw;
			cellHeight = th;
		}

		columns = cols;
		bitmap = loadBitmap();

		if (bitmap == null || bitmap.handle == null)
			return;

		count = ImageLoader.getWidth(bitmap.handle) / cellWidth * cols;
	}

	public final void drawTile(int i, int x, int y, int flip, int anchor, Painter g)
	{
		// a call made before the sheet is loaded only loads it and draws nothing
		if (bitmap == null)
		{
			bitmap = loadBitmap();

			if (bitmap == null || bitmap.handle == null)
				return;

			if (lazy)
			{
				cellWidth = ImageLoader.getWidth(bitmap.handle);
				cellHeight = ImageLoader.getHeight(bitmap.handle) / count;
				return;
			}

			// A non-lazy sheet is treated as a vertical strip here, while drawOffset and drawGrid
			// count width times columns.
			count = ImageLoader.getHeight(bitmap.handle) / cellHeight;
			columns = count;
			return;
		}

		if (i < 0 || i >= count)
			return;

		// Source y is the index times cell height; e.g. index 2 with 16 pixel cells starts at y
		// 32.
		g.drawRegion(bitmap, 0, i * cellHeight, cellWidth, cellHeight, flip, x, y, anchor);
	}

	public final ImageLoader getBitmap()
	{
		// Unlike loadBitmap, the loaded image is kept for later calls.
		if (bitmap != null)
			return bitmap;

		if (useAlt)
			bitmap = ImageCache.load((short) sheetId, ImageCache.altGroup, (short) 25000).image;
		else
			bitmap = ImageCache.load((short) sheetId, ImageCache.mainGroup, (short) 24000).image;

		return bitmap;
	}

	private ImageLoader loadBitmap()
	{
		if (useAlt)
			return ImageCache.load((short) sheetId, ImageCache.altGroup, (short) 25000).image;

		return ImageCache.load((short) sheetId, ImageCache.mainGroup, (short) 24000).image;
	}

	public final void drawOffset(int i, int x, int y, int flip, int anchor, Painter g)
	{
		// The offset is applied before the range check; e.g. offset 1 and columns 3 turn index 1
		// into 4.
		i += offset * columns;

		if (bitmap == null)
		{
			bitmap = loadBitmap();

			if (bitmap == null || bitmap.handle == null)
				return;

			if (lazy)
			{
				cellWidth = ImageLoader.getWidth(bitmap.handle);
				cellHeight = ImageLoader.getHeight(bitmap.handle) / count;
				return;
			}

			count = ImageLoader.getWidth(bitmap.handle) / cellWidth * columns;
			return;
		}

		if (i < 0 || i >= count)
			return;

		// Cells fill each column first: x is index / columns and y is index % columns, so with
		// columns 3 index 4 is at one cell across and one down.
		g.drawRegion(bitmap, i / columns * cellWidth, i % columns * cellHeight, cellWidth, cellHeight, flip, x, y, anchor);
	}

	public final void drawGrid(int i, int x, int y, int flip, int anchor, Painter g)
	{
		if (bitmap == null)
		{
			bitmap = loadBitmap();

			if (bitmap == null || bitmap.handle == null)
				return;

			if (lazy)
			{
				cellWidth = ImageLoader.getWidth(bitmap.handle);
				cellHeight = ImageLoader.getHeight(bitmap.handle) / count;
				return;
			}

			count = ImageLoader.getWidth(bitmap.handle) / cellWidth * columns;
			return;
		}

		if (i < 0 || i >= count)
			return;

		// Same column-first layout as drawOffset with no offset.
		g.drawRegion(bitmap, i / columns * cellWidth, i % columns * cellHeight, cellWidth, cellHeight, flip, x, y, anchor);
	}
}
