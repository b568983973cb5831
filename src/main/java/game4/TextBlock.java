/*
 * Holds text lines, their count, and a cursor that starts at -1.
 */
package game4;

public final class TextBlock {

   public String[] lines;
   public int lineCount;
   public int cursor = -1;
}
