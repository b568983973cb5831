/*
 * Allocates a zero-filled int array of n rows, each with two columns.
 */
package game5;

public final class PairArrayFactory {
  public static int[][] newPairArray(int n, int m){
    int[][] r = new int[n][2];
    return r;
  }
}
