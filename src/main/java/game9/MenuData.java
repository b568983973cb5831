/*
 * Holds menu labels with a count and a selected index, where -1 means none.
 */
package game9;

public final class MenuData {
	public String[] labels;
	public int count;
	public int selectedIndex = -1;
}
