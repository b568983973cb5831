/*
 * Allocates a grid with the given number of rows, each row an int pair.
 */
package game4;

public final class ArrayUtil {
   public static int[][] newGrid(int rows, int reserved) {
      int[][] grid;
      return grid = new int[rows][2];
   }
}
