/*
 * Holds string entries, a count and a selection index that starts at -1.
 */
package game7;

public final class Slot
{
	public String[] entries;

	public int count;

	public int selectedIndex = -1;
}
