/*
 * Holds label strings, a row count and a selected index that starts at -1.
 */
package game11;

public final class TextTable {
    public String[] labels;
    public int rowCount;
    public int selectedIndex = -1;
}
