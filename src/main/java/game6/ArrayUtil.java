package game6;

/**
 * Small array-construction helper.
 */
public final class ArrayUtil {

    /**
     * Allocates a rectangular {@code int[rows][2]} array.
     *
     * @param rows number of rows to allocate
     * @param cols not used; each row always has 2 entries
     * @return initialized {@code int[rows][2]} array
     */
    public static int[][] newIntGrid(int rows, int cols) {
        int[][] result;
        // cols is ignored; newIntGrid(3, 5) returns three rows of two zeros.
        result = new int[rows][2];
        return result;
    }
}
