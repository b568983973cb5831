/*
 * Allocates a zero-filled int matrix of count rows with two columns each.
 */
package game9;

public final class IntMatrixFactory
{

    public static int[][] newIntPairs(int count, int width) {
        int[][] pairs = new int[count][2];

        return pairs;
    }

    public IntMatrixFactory() {
    }
}
