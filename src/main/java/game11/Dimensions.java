/*
 * Holds an indexed width and height pair that the constructor sets once.
 */
package game11;

public final class Dimensions {
	public int width;
    public int height;
    public int index;

	public Dimensions(int index, String label, int width, int height) {
		this.index = index;
		this.width = width;
		this.height = height;
	}
}
