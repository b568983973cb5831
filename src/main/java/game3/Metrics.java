package game3;

/**
 * Holds three integer values; the text argument of the constructor is not stored.
 */
public final class Metrics {
   public int width;
   public int height;
   public int count;

   /**
    * The text argument is dropped. Note that count comes first while width and height come last.
    */
   public Metrics(int count, String text, int width, int height) {
      this.count = count;
      this.width = width;
      this.height = height;
   }
}
