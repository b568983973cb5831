/*
 * Holds an array of text lines, their count and a selectedIndex starting at -1.
 */
package game3;

public final class TextHolder {

    public String[] lines;

    public int lineCount;

    public int selectedIndex = -1;
}
