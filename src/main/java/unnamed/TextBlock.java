/*
 * Holds a set of text lines with a current index and a selected index that starts at -1.
 */
package unnamed;

public final class TextBlock {
    public String[] lines;
    public int index;
    public int selectedIndex;

    public TextBlock() {
        selectedIndex = -1;
    }
}
