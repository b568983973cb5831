/*
 * Allocates a zero-filled int grid with the given rows and columns.
 */
package game3;

public final class GridUtil
{
  public static int[][] newGrid(int rows, int columns)
  {
    int[][] grid;
    return grid = new int[rows][columns];
  }
}
