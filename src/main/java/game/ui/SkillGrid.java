/*
 * Cuts a sprite sheet into equal cells and draws one cell by index. The constructors differ in how
 * they size the grid: some take a bitmap, others an image id that loadImage fetches through
 * TileTable, some pick the cell size by GameState.largeAssets, and each derives count and columns
 * from the image size. When an id-based image is missing at construction, the first draw call
 * loads it, recomputes the sizes and returns without drawing, so the cell appears from the next
 * call. drawCell reads a single vertical strip, while drawCellGrid and drawCellRow fill cells down
 * each image column and then across.
 */
package game.ui;

public final class SkillGrid
{
  public int cellWidth;
  public int cellHeight;
  /**
   * Number of drawable cells; the draw methods ignore indices outside 0..count-1. It stays 1 when
   * an image cannot be loaded at construction.
   */
  public int count = 1;
  /**
   * Cells stacked down one image column in drawCellGrid and drawCellRow: index i sits at image
   * column i / columns and row i % columns.
   */
  public int columns = 1;
  /**
   * Set only by the byte constructor; drawCellGrid shifts every index by this many whole image
   * columns.
   */
  private int padding = 0;
  public Bitmap image;
  private int imageId = -1;
  /**
   * True when largeAssets chose the large cell size; loadImage then reads from TileTable.wideSet.
   */
  private boolean wide = false;
  /**
   * Set by the (id, count) constructor so a lazy load derives cell width and height from the image
   * instead of recomputing count.
   */
  private boolean sizedById = false;
  
  public SkillGrid(Bitmap paramImageData, int paramInt1, int paramInt2)
  {
    image = paramImageData;
    cellWidth = paramInt1;
    cellHeight = paramInt2;
    // Vertical strip: a 64-pixel-tall image with 16-pixel cells gives count 4.
    count = (Bitmap.heightOf(image.data) / paramInt2);
    columns = count;
  }
  

  public SkillGrid(Bitmap paramImageData, int paramInt1, int paramInt2, int paramInt3)
  {
    image = paramImageData;
    cellWidth = paramInt1;
    cellHeight = paramInt2;
    columns = 5;
    // Five cells per image column; a 48-pixel-wide image with 16-pixel cells gives 3 columns times
    // 5, so 15 cells. The fourth argument is not read.
    count = (Bitmap.widthOf(image.data) / paramInt1 * 5);
  }
  

  public SkillGrid(int paramInt1, int paramInt2, int paramInt3)
  {
    imageId = paramInt1;
    cellWidth = paramInt2;
    cellHeight = paramInt3;
    image = loadImage();
    // With no image, count and columns keep their default 1; the first draw call reloads and
    // recomputes them.
    if ((image == null) || (image.data == null)) {
      return;
    }
    count = (Bitmap.heightOf(image.data) / paramInt3);
    columns = count;
  }
  

  public SkillGrid(Bitmap paramImageData, int paramInt)
  {
    image = paramImageData;
    count = paramInt;
    columns = count;
    cellWidth = Bitmap.widthOf(image.data);
    // The cell takes the full image width and the height is split into paramInt cells, so paramInt
    // must be nonzero or the integer division throws.
    cellHeight = (Bitmap.heightOf(image.data) / paramInt);
  }
  

  public SkillGrid(int paramInt1, int paramInt2)
  {
    imageId = paramInt1;
    count = paramInt2;
    columns = count;
    image = loadImage();
    sizedById = true;
    if ((image == null) || (image.data == null)) {
      return;
    }
    cellWidth = Bitmap.widthOf(image.data);
    cellHeight = (Bitmap.heightOf(image.data) / paramInt2);
  }
  

  public SkillGrid(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
  {
    imageId = paramInt1;
    // Large assets select the second size pair and the wide tile set.
    if (GameState.largeAssets)
    {
      cellWidth = paramInt4;
      cellHeight = paramInt5;
      wide = true;
    }
    else
    {
      cellWidth = paramInt2;
      cellHeight = paramInt3;
    }
    image = loadImage();
    if ((image == null) || (image.data == null)) {
      return;
    }
    count = (Bitmap.heightOf(image.data) / cellHeight);
    columns = count;
  }
  
  public SkillGrid(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    init(paramInt1, paramInt2, paramInt3, paramInt4);
  }
  
  public SkillGrid(Bitmap paramImageData, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    imageId = paramInt1;
    cellWidth = paramInt2;
    cellHeight = paramInt3;
    columns = 1;
    image = paramImageData;
    if ((image == null) || (image.data == null)) {
      return;
    }
    // Cells run across a single row here: count is image width over cell width, with columns fixed
    // at 1. paramInt4 is not read.
    count = (Bitmap.widthOf(image.data) / paramInt2);
  }
  
  public SkillGrid(int paramInt1, int paramInt2, int paramInt3, byte paramByte1, byte paramByte2) {
    // padding is set before init, which does not touch it.
    padding = paramByte2;
    init(paramInt1, paramInt2, paramInt3, paramByte1);
  }
  

  public SkillGrid(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
  {
    imageId = paramInt1;
    if (GameState.largeAssets)
    {
      cellWidth = paramInt4;
      cellHeight = paramInt5;
      wide = true;
    }
    else
    {
      cellWidth = paramInt2;
      cellHeight = paramInt3;
    }
    columns = paramInt6;
    image = loadImage();
    if ((image == null) || (image.data == null)) {
      return;
    }
    // Same layout as init; with 16-pixel cells, 4 per column and a 32-pixel-wide image, count is
    // 8.
    count = (Bitmap.widthOf(image.data) / cellWidth * paramInt6);
  }
  

  private void init(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    imageId = paramInt1;
    cellWidth = paramInt2;
    cellHeight = paramInt3;
    columns = paramInt4;
    image = loadImage();
    if ((image == null) || (image.data == null)) {
      return;
    }
    count = (Bitmap.widthOf(image.data) / paramInt2 * paramInt4);
  }
  

  public final void drawCell(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, ScreenCanvas paramScreenCanvas)
  {
    // A null image means construction could not load it; this retries, resizes the grid and
    // returns without drawing this time.
    if (image == null)
    {
      image = loadImage();
      if ((image == null) || (image.data == null)) {
        return;
      }
      if (sizedById) {
        cellWidth = Bitmap.widthOf(image.data);
        cellHeight = (Bitmap.heightOf(image.data) / count);
      }
      else {
        count = (Bitmap.heightOf(image.data) / cellHeight);
        columns = count;
      }
      return;
    }
    if ((paramInt1 < 0) || (paramInt1 >= count)) {
      return;
    }
    // The source region starts at x 0 and y paramInt1 * cellHeight, so cell 2 of 16-pixel cells is
    // read from y 32.
    paramScreenCanvas.drawImageRegion(image, 0, paramInt1 * cellHeight, cellWidth, cellHeight, paramInt4, paramInt2, paramInt3, paramInt5);
  }
  
  /**
   * Returns the cached bitmap, loading and caching it on first use; unlike the draw methods it
   * does not recompute the grid sizes.
   */
  public final Bitmap getImage()
  {
    if (image != null) {
      return image;
    }
    if (wide)
    {
      image = TileTable.load((short)imageId, TileTable.wideSet, (short)25000).bitmap;
    }
    else
    {
      image = TileTable.load((short)imageId, TileTable.normalSet, (short)24000).bitmap;
    }
    return image;
  }
  
  /**
   * Fetches the bitmap from the wide or normal tile set without caching it; callers store the
   * result in image.
   */
  private Bitmap loadImage() {
    if (wide) {
      return TileTable.load((short)imageId, TileTable.wideSet, (short)25000).bitmap;
    }
    Bitmap paramImageData = TileTable.load((short)imageId, TileTable.normalSet, (short)24000).bitmap;
    return paramImageData;
  }
  

  public final void drawCellGrid(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, ScreenCanvas paramScreenCanvas)
  {
    // Example: with columns 5 and padding 1, index 0 becomes cell 5, the top of the second image
    // column. The range check below applies to this shifted index.
    int i = paramInt1 + padding * columns;
    if (image == null) {
      image = loadImage();
      if ((image == null) || (image.data == null)) {
        return;
      }
      if (sizedById) {
        cellWidth = Bitmap.widthOf(image.data);
        cellHeight = (Bitmap.heightOf(image.data) / count);
      }
      else {
        // Unlike drawCell's reload, this keeps columns and derives count from the image width.
        count = (Bitmap.widthOf(image.data) / cellWidth * columns);
      }
      return;
    }
    if ((i < 0) || (i >= count)) {
      return;
    }
    // Example: columns 5 with 16-pixel cells and i 7 reads from x 16, y 32.
    paramScreenCanvas.drawImageRegion(image, i / columns * cellWidth, i % columns * cellHeight, cellWidth, cellHeight, paramInt4, paramInt2, paramInt3, paramInt5);
  }
  








  /**
   * Same layout and lazy reload as drawCellGrid, but without the padding shift.
   */
  public final void drawCellRow(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, ScreenCanvas paramScreenCanvas)
  {
    int i = paramInt1;
    if (image == null) {
      image = loadImage();
      if ((image == null) || (image.data == null)) {
        return;
      }
      if (sizedById) {
        cellWidth = Bitmap.widthOf(image.data);
        cellHeight = (Bitmap.heightOf(image.data) / count);
      }
      else {
        count = (Bitmap.widthOf(image.data) / cellWidth * columns);
      }
      return;
    }
    if ((i < 0) || (i >= count)) {
      return;
    }
    paramScreenCanvas.drawImageRegion(image, i / columns * cellWidth, i % columns * cellHeight, cellWidth, cellHeight, paramInt4, paramInt2, paramInt3, paramInt5);
  }
}
