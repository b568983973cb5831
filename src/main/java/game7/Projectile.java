/*
 * Mutable record for a moving object; each advance call adds the velocity to the position and
 * counts one step of age, while the other fields are set and read by callers.
 */
package game7;

public final class Projectile
{
	public boolean visible = false;

	public byte kind;

	public int x;

	public int y;

	public int fromX;

	public int fromY;

	public int age;

	public int lifetime;

	public int velocityX;

	public int velocityY;

	public int frame;

	public int maxFrames;

	public int power;

	public int level;

	public int mass;

	public int width;

	public int height;

	public Actor owner = null;

	public Projectile(int X, int Y)
	{
		x = X;

		y = Y;
	}

	public Projectile()
	{
	}

	public void advance()
	{
		age++;

		x += velocityX;

		y += velocityY;
	}
}
