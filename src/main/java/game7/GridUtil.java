/*
 * Allocates an int array of w rows, each holding two ints.
 */
package game7;

public final class GridUtil {
	
	public static int[][] newGrid(int w, int h) {
		int[][] np;
		return np = new int[w][2];
	}
	
}
