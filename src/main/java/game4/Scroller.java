/*
 * Keeps a 2D scroll position inside 0..maxX and up to maxY, and eases it toward a target. setRange
 * and setPositionClamped jump at once and set the target to the same point. setTarget plus one
 * update per frame produces the smooth motion.
 */
package game4;

public final class Scroller {
	public int x;

	public int y;

	public int maxX;

	public int maxY;

	public int targetX;

	public int targetY;

	private int accelX;

	private int velX;

	private int accelY;

	private int velY;

	public final void setRange(int maxX, int maxY, int initX, int initY) {
		this.maxX = maxX;
		this.maxY = maxY;

		if (this.maxY < 0) {
			this.maxY = 0;
		}

		if (this.maxX < 0) {
			this.maxX = 0;
		}

		if (initX > maxX) {
			initX = maxX;
		}

		if (initX < 0) {
			initX = 0;
		}

		if (initY > maxY) {
			initY = maxY;
		}

		if (initY < 0) {
			initY = 0;
		}

		this.targetY = this.y = initY;
		this.targetX = this.x = initX;
	}

	/**
	 * Unlike setRange, y may go as low as -50 when clampZero is false, so content can be pulled
	 * past its top edge.
	 */
	public final void setPositionClamped(int initX, int initY, boolean clampZero) {
		if (initX < 0) {
			initX = 0;
		}

		if (initX > this.maxX) {
			initX = this.maxX;
		}

		if (clampZero) {
			if (initY < 0) {
				initY = 0;
			}
		} else if (initY < -50) {
			initY = -50;
		}

		if (initY > this.maxY) {
			initY = this.maxY;
		}

		this.targetY = this.y = initY;
		this.targetX = this.x = initX;
	}

	public final void setTarget(int x, int y) {
		this.targetX = x;
		this.targetY = y;
	}

	// Eases toward the target; the low 4 bits of the velocity carry the fractional remainder.
	public final void update() {
		if (this.x != this.targetX) {
			// Velocity is kept in sixteenths: from x 0 toward 10, velX becomes 20, x moves 1 and 4
			// is kept; next, 18 is added, giving 22, x moves 1 and 6 is kept, so each step covers
			// about an eighth of the remaining distance.
			this.accelX = (this.targetX - this.x) << 1;
			this.velX += this.accelX;
			this.x += this.velX >> 4;
			this.velX &= 15;
			if (this.x < 0) {
				this.x = 0;
			}

			if (this.x > this.maxX) {
				this.x = this.maxX;
			}
		}

		if (this.y != this.targetY) {
			this.accelY = (this.targetY - this.y) << 1;
			this.velY += this.accelY;
			this.y += this.velY >> 4;
			this.velY &= 15;
			// Only the upper bound applies to y, so a negative y set by setPositionClamped eases
			// back rather than snapping to 0.
			if (this.y > this.maxY) {
				this.y = this.maxY;
			}
		}
	}
}
