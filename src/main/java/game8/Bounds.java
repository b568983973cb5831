/*
 * Holds a left and top position plus a width as public mutable fields.
 */
package game8;

public final class Bounds
{
   public int left;
   public int top;
   public int width;

   public Bounds(int width, String label, int left, int top)
   {
      this.width = width;
      this.left = left;
      this.top = top;
   }
}
