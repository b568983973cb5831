/*
 * Turns pointer drags over a rectangle into scrolling along one axis, with fling and easing.
 * updateY or updateX runs each frame and reads Game's pointer state. During a drag it moves both
 * offset, the target kept in [0, maxOffset], and position, the shown value, which may overshoot
 * either end. On release it chooses a tap, a snap back or a fling. tick then decays any fling
 * velocity into offset and eases position toward offset, so it is meant to run every frame after
 * the update call.
 */
package game10;

public final class DragScroller {

	private int width;

	public int height;

	private int x;

	private int y;

	private int lockId;

	public int offset;

	public int position;

	public int maxOffset;

	private int holdFrames;

	private int lastPosition;

	/**
	 * Last three pointer samples, newest first; on release the code sums their steps to get the
	 * fling speed.
	 */
	private int[] history = new int[3];

	public boolean dragging;

	/**
	 * True when a press began while a fling was still moving; such a press never counts as a tap
	 * and never starts a new fling.
	 */
	private boolean flingAllowed;

	/**
	 * Fling speed in hundredths of a pixel per tick; tick adds velocity / 100 to offset.
	 */
	private int velocity;

	private int delta;

	/**
	 * Low four bits of the easing sum, carried between ticks so that small gaps still close.
	 */
	private int fraction;

	public DragScroller() {
	}

	public DragScroller(final int x, final int y, final int width, final int height, final int maxOffset, final int center,
			int maxOffset2, final boolean centered) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		// The limit comes from maxOffset2. With centered set, a negative limit becomes 0, so
		// nothing scrolls.
		this.maxOffset = maxOffset2;
		if (centered && this.maxOffset < 0) {
			this.maxOffset = 0;
		}
	}

	public final void updateY() {
		if (Game.pointerHeld) {
			// A press inside the rectangle starts a drag; every history slot gets the press
			// coordinate, so the first deltas are measured from it.
			if (!this.dragging && Game.pointerPressedIn(this.x, this.y, this.width, this.height)) {
				for (int i = 0; i < this.history.length; ++i) {
					this.history[i] = Game.pointerY;
				}
				this.lastPosition = Game.pointerY;
				this.dragging = true;
				this.flingAllowed = (this.velocity != 0);
				this.velocity = 0;
			} else if (this.dragging) {
				++this.holdFrames;
				// After five frames held at the press point, lastPosition moves far away so the
				// release tap test fails and a long press is not taken as a tap.
				if (this.holdFrames > 5 && this.lastPosition == Game.pointerY && !this.flingAllowed) {
					this.lastPosition = -1000;
				}
				int delta = Game.pointerY - this.history[0];
				if (delta != 0) {
					// Any movement sets lockId to -1, which the release code needs before it
					// allows a fling.
					if (this.lockId != -1) {
						this.lockId = -1;
					}
				}
				for (int i = this.history.length - 1; i > 0; --i) {
					this.history[i] = this.history[i - 1];
				}
				this.history[0] = Game.pointerY;
				// offset follows the finger but stays within bounds, while position takes the raw
				// movement, halved past the ends.
				this.offset -= delta;
				if (this.offset < 0) {
					this.offset = 0;
				}
				if (this.offset > this.maxOffset) {
					this.offset = this.maxOffset;
				}
				// dragging past either end moves at half speed
				if (this.position < 0 || this.position > this.maxOffset) {
					delta /= 2;
				}
				this.position -= delta;
			}
		}
		if (Game.pointerReleased && this.dragging) {
			final int delta = Game.pointerY - this.history[0];
			// Cleared at once so that no later handler acts on this release.
			Game.pointerReleased = false;
			// A tap means under 20 pixels since the last frame and since the press, no caught
			// fling, and a pending click. Scrolling then stops and offset is set to the current
			// position, clamped.
			if (GameMath.abs(delta) < 20 && GameMath.abs(Game.pointerY - this.lastPosition) < 20 && !this.flingAllowed
					&& Game.clickPending) {
				this.velocity = 0;
				this.offset = Math.min(Math.max(this.position, 0), this.maxOffset);
				this.lastPosition = -1000;
				this.holdFrames = 0;
			} else if (this.lockId != -1 && this.holdFrames > 5) {
				this.holdFrames = 0;
			} else if (this.lockId == -1 && !this.flingAllowed) {
				// Released past an end: offset snaps to that end and tick eases position back.
				if (this.position < 0) {
					this.offset = 0;
				} else if (this.position > this.maxOffset) {
					this.offset = this.maxOffset;
				} else {
					// The three steps add up to pointerY - history[2], the movement over the last
					// three frames. Only the sign counts once it passes 10: history 200, 190, 180
					// with pointer 205 gives 25, time 10 and velocity -1000, so tick moves offset
					// by -10, then -9, then -8.
					final int speed = Game.pointerY - this.history[0] + (this.history[0] - this.history[1])
							+ (this.history[1] - this.history[2]);
					int time;
					if (speed > 10) {
						time = 10;
					} else if (speed < -10) {
						time = -10;
					} else {
						time = 0;
					}
					this.velocity = -time * 100;
				}
			}
			this.dragging = false;
			this.holdFrames = 0;
			Game.pointerReleased = false;
		}
	}

	/**
	 * Same as updateY, on the x axis, using pointerX.
	 */
	public final void updateX() {
		if (Game.pointerHeld) {
			if (!this.dragging && Game.pointerPressedIn(this.x, this.y, this.width, this.height)) {
				for (int i = 0; i < this.history.length; ++i) {
					this.history[i] = Game.pointerX;
				}
				this.lastPosition = Game.pointerX;
				this.dragging = true;
				this.flingAllowed = (this.velocity != 0);
				this.velocity = 0;
			} else if (this.dragging) {
				++this.holdFrames;
				if (this.holdFrames > 5 && this.lastPosition == Game.pointerX && !this.flingAllowed) {
					this.lastPosition = -1000;
				}
				int delta = Game.pointerX - this.history[0];
				if (delta != 0) {
					if (this.lockId != -1) {
						this.lockId = -1;
					}
				}
				for (int i = this.history.length - 1; i > 0; --i) {
					this.history[i] = this.history[i - 1];
				}
				this.history[0] = Game.pointerX;
				this.offset -= delta;
				if (this.offset < 0) {
					this.offset = 0;
				}
				if (this.offset > this.maxOffset) {
					this.offset = this.maxOffset;
				}
				if (this.position < 0 || this.position > this.maxOffset) {
					delta /= 2;
				}
				this.position -= delta;
			}
		}
		if (Game.pointerReleased && this.dragging) {
			final int delta = Game.pointerX - this.history[0];
			Game.pointerReleased = false;
			if (GameMath.abs(delta) < 20 && GameMath.abs(Game.pointerX - this.lastPosition) < 20 && !this.flingAllowed
					&& Game.clickPending) {
				this.velocity = 0;
				this.offset = Math.min(Math.max(this.position, 0), this.maxOffset);
				this.lastPosition = -1000;
				this.holdFrames = 0;
			} else if (this.lockId != -1 && this.holdFrames > 5) {
				this.holdFrames = 0;
			} else if (this.lockId == -1 && !this.flingAllowed) {
				if (this.position < 0) {
					this.offset = 0;
				} else if (this.position > this.maxOffset) {
					this.offset = this.maxOffset;
				} else {
					final int speed = Game.pointerX - this.history[0] + (this.history[0] - this.history[1])
							+ (this.history[1] - this.history[2]);
					int time;
					if (speed > 10) {
						time = 10;
					} else if (speed < -10) {
						time = -10;
					} else {
						time = 0;
					}
					this.velocity = -time * 100;
				}
			}
			this.dragging = false;
			this.holdFrames = 0;
			Game.pointerReleased = false;
		}
	}

	public final void tick() {
		if (this.velocity != 0 && !this.dragging) {
			this.offset += this.velocity / 100;
			if (this.offset < 0) {
				this.offset = 0;
			} else if (this.offset > this.maxOffset) {
				this.offset = this.maxOffset;
			} else {
				// position is synced only while offset is in range; at a bound it is left to the
				// easing below.
				this.position = this.offset;
			}
			// Velocity loses a tenth each tick and stops below 100, where velocity / 100 would
			// round to 0.
			this.velocity = this.velocity * 9 / 10;
			if (this.velocity < 100 && this.velocity > -100) {
				this.velocity = 0;
			}
		}
		// ease position towards the target offset in 1/16 steps
		if (this.position != this.offset && !this.dragging) {
			// The step is a quarter of the gap: offset 100 and position 0 give delta 400, position
			// 25 and fraction 0; the next tick gives 300, position 43 and fraction 12.
			this.delta = this.offset - this.position << 2;
			this.fraction += this.delta;
			this.position += this.fraction >> 4;
			this.fraction &= 0xF;
		}
	}

	/**
	 * Sets only the target, clamped to [0, maxOffset]; position catches up in tick.
	 */
	public final void setOffset(int offset) {
		if (offset < 0) {
			offset = 0;
		}
		if (offset > this.maxOffset) {
			offset = this.maxOffset;
		}
		this.offset = offset;
	}
}
