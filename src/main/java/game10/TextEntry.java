/*
 * Holds a string array, a count and a selection index that starts at -1.
 */
package game10;

public final class TextEntry {
    public String[] texts;
    public int length;
    public int selectedIndex = -1;

}
