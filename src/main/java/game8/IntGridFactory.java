package game8;

public final class IntGridFactory {

    public static int[][] newIntGrid(int i, int j) {
        // The second argument is not used; every row has two columns.
        return new int[i][2];
    }
}
