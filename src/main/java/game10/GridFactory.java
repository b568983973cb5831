/*
 * Allocates an int array of n rows, each a zeroed pair.
 */
package game10;

public final class GridFactory
{
    public static int[][] newPairArray(final int n, final int n2) {
        final int[][] array;
        array = new int[n][2];
        return array;
    }
}
