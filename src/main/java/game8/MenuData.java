/*
 * Menu item strings with a selected index and an anchor, default -1.
 */
package game8;

public final class MenuData {
    public String[] items;
    public int selectedIndex;
    public int anchor = -1;
}
