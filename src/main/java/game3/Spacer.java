/*
 * Holds no state; both constructors, including the two-int one, do nothing.
 */
package game3;

public final class Spacer
{
  public Spacer()
  {
  }

  public Spacer(int i, int j)
  {
  }
}
