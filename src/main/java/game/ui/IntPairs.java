/*
 * Returns a new size-by-two int array with all entries zero.
 */
package game.ui;

public final class IntPairs {
  public static int[][] createPairs(int size, int val) {
    final int[][] pairs;
    return pairs = new int[size][2];
  }
}
