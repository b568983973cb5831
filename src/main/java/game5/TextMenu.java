/*
 * Plain holder for menu labels, their count and a selection index that starts at -1.
 */
package game5;

public final class TextMenu {

	public String[] labels;
	public int count;
	public int selectedIndex = -1;
}
