/*
 * Allocates an int grid with the given number of rows, each two ints wide.
 */
package game8;

public final class IntGridFactory {

    public static int[][] newIntGrid(int rows, int columnCount) {
        return new int[rows][2];
    }
}
