package unnamed;

public final class PairGrid
{
  // Each row holds two ints; the second argument is not used
  public static int[][] newPairArray(int rows, int columns)
  {
    int[][] pairs = new int[rows][2];
    return pairs;
  }
}
