/*
 * Empty class; neither constructor does anything.
 */
package game4;

public final class Placeholder {
  public Placeholder() {
  }

  public Placeholder(int first, int second) {
  }
}
