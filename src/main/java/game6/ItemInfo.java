/*
 * Holds names with a count and a selection index starting at -1.
 */
package game6;

public final class ItemInfo {
	   public String[] names;
	   public int count;
	   public int selectedIndex = -1;

	   public ItemInfo() {}
}
