/*
 * Tracks a one-axis scroll with drag, fling and easing. updateDragX follows touchY and updateDragY
 * follows touchX. While dragging, both move position directly and keep dragOffset, the target,
 * within 0..maxPosition. On release, a short tap freezes the target, otherwise the recent motion
 * becomes a fling velocity. applyPhysics, called each frame, moves the target by the velocity with
 * decay and eases position toward it, so overscroll past an end springs back.
 */
package unnamed;

public final class Scroller {
	private int viewWidth;
	public int viewHeight;
	private int viewX;
	private int viewY;
	/**
	 * Set to -1 on the first nonzero movement of a drag; release considers a fling only when it is
	 * -1.
	 */
	private int lockAxis;
	public int dragOffset;
	public int position;
	public int maxPosition;
	/**
	 * Counts the frames of the current drag; reset on release.
	 */
	private int idleFrames;
	/**
	 * Start coordinate of the drag on the tracked axis; -1000 marks it spent, so the tap test on
	 * release fails.
	 */
	private int dragStartY;
	/**
	 * The last three sampled coordinates, newest at index 0; their differences give the release
	 * speed.
	 */
	private int[] touchHistory;
	public boolean dragging;
	private boolean wasFlicked;
	// fling speed in hundredths of a pixel per frame
	private int velocity;
	private int delta;
	private int subPixel;

	public Scroller() {
		this.touchHistory = new int[3];
	}

	/**
	 * n and n2 are unused; with b true, a negative maxPosition, meaning content shorter than the
	 * view, is raised to 0.
	 */
	public Scroller(final int viewX, final int viewY, final int viewWidth, final int viewHeight, final int n, final int n2, final int maxPosition, final boolean b) {
		this.touchHistory = new int[3];
		this.viewX = viewX;
		this.viewY = viewY;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.maxPosition = maxPosition;
		if (b && this.maxPosition < 0) {
			this.maxPosition = 0;
		}
	}

	public final void updateDragX() {
		if (GameState3.pointerDown) {
			// A press inside the view starts a drag with the history filled by the start point. A
			// running fling is stopped and recorded in wasFlicked, so this release is neither a
			// tap nor a new fling.
			if (!this.dragging && GameState3.isTouchInside(this.viewX, this.viewY, this.viewWidth, this.viewHeight)) {
				for (int i = 0; i < this.touchHistory.length; ++i) {
					this.touchHistory[i] = GameState3.touchY;
				}
				this.dragStartY = GameState3.touchY;
				this.dragging = true;
				this.wasFlicked = (this.velocity != 0);
				this.velocity = 0;
			} else if (this.dragging) {
				++this.idleFrames;
				// After more than 5 frames still at the start point, the start is invalidated, so
				// a long press is not taken as a tap.
				if (this.idleFrames > 5 && this.dragStartY == GameState3.touchY && !this.wasFlicked) {
					this.dragStartY = -1000;
				}
				int i = GameState3.touchY - this.touchHistory[0];
				if (i != 0 && this.lockAxis != -1) {
					this.lockAxis = -1;
				}
				for (int j = this.touchHistory.length - 1; j > 0; --j) {
					this.touchHistory[j] = this.touchHistory[j - 1];
				}
				this.touchHistory[0] = GameState3.touchY;
				this.dragOffset -= i;
				if (this.dragOffset < 0) {
					this.dragOffset = 0;
				}
				if (this.dragOffset > this.maxPosition) {
					this.dragOffset = this.maxPosition;
				}
				// dragging past either end moves at half speed
				if (this.position < 0 || this.position > this.maxPosition) {
					// Past either end, movement is halved by integer division: 10 becomes 5 and -3
					// becomes -1.
					i /= 2;
				}
				this.position -= i;
			}
		}
		if (GameState3.pointerReleased && this.dragging) {
			final int n = GameState3.touchY - this.touchHistory[0];
			GameState3.pointerReleased = false;
			// A tap means under 20 px from both the last sample and the start, no prior fling, and
			// tapped set; the target then freezes at the current position.
			if (MathUtil.abs(n) < 20 && MathUtil.abs(GameState3.touchY - this.dragStartY) < 20 && !this.wasFlicked && GameState3.tapped) {
				this.velocity = 0;
				this.dragOffset = this.position;
				this.dragStartY = -1000;
				this.idleFrames = 0;
			} else if (this.lockAxis != -1 && this.idleFrames > 5) {
				this.idleFrames = 0;
			} else if (this.lockAxis == -1 && !this.wasFlicked) {
				// An overscrolled release targets the nearest end, so easing pulls position back.
				if (this.position < 0) {
					this.dragOffset = 0;
				} else if (this.position > this.maxPosition) {
					this.dragOffset = this.maxPosition;
				} else {
					// The three differences telescope to touch minus history[2], clamped to ±10; a
					// 15 px upward move gives -10 and velocity 1000, that is 10 px per frame,
					// while moves within ±10 give no fling.
					final int n2 = GameState3.touchY - this.touchHistory[0] + (this.touchHistory[0] - this.touchHistory[1]) + (this.touchHistory[1] - this.touchHistory[2]);
					int n3;
					if (n2 > 10) {
						n3 = 10;
					} else if (n2 < -10) {
						n3 = -10;
					} else {
						n3 = 0;
					}
					this.velocity = -n3 * 100;
				}
			}
			this.dragging = false;
			this.idleFrames = 0;
			GameState3.pointerReleased = false;
		}
	}

	public final void updateDragY() {
		if (GameState3.pointerDown) {
			if (!this.dragging && GameState3.isTouchInside(this.viewX, this.viewY, this.viewWidth, this.viewHeight)) {
				for (int i = 0; i < this.touchHistory.length; ++i) {
					this.touchHistory[i] = GameState3.touchX;
				}
				this.dragStartY = GameState3.touchX;
				this.dragging = true;
				this.wasFlicked = (this.velocity != 0);
				this.velocity = 0;
			} else if (this.dragging) {
				++this.idleFrames;
				if (this.idleFrames > 5 && this.dragStartY == GameState3.touchX && !this.wasFlicked) {
					this.dragStartY = -1000;
				}
				final int n = GameState3.touchX - this.touchHistory[0];
				if (n != 0 && this.lockAxis != -1) {
					this.lockAxis = -1;
				}
				for (int i = this.touchHistory.length - 1; i > 0; --i) {
					this.touchHistory[i] = this.touchHistory[i - 1];
				}
				this.touchHistory[0] = GameState3.touchX;
				this.dragOffset -= n;
				if (this.dragOffset < 0) {
					this.dragOffset = 0;
				}
				if (this.dragOffset > this.maxPosition) {
					this.dragOffset = this.maxPosition;
				}
				int n2 = n;
				if (this.position < 0 || this.position > this.maxPosition) {
					n2 = n / 2;
				}
				this.position -= n2;
			}
		}
		if (GameState3.pointerReleased && this.dragging) {
			final int n3 = GameState3.touchX - this.touchHistory[0];
			GameState3.pointerReleased = false;
			if (MathUtil.abs(n3) < 20 && MathUtil.abs(GameState3.touchX - this.dragStartY) < 20 && !this.wasFlicked && GameState3.tapped) {
				this.velocity = 0;
				this.dragOffset = this.position;
				this.dragStartY = -1000;
				this.idleFrames = 0;
			} else if (this.lockAxis != -1 && this.idleFrames > 5) {
				this.idleFrames = 0;
			} else if (this.lockAxis == -1 && !this.wasFlicked) {
				if (this.position < 0) {
					this.dragOffset = 0;
				} else if (this.position > this.maxPosition) {
					this.dragOffset = this.maxPosition;
				} else {
					final int n4 = GameState3.touchX - this.touchHistory[0] + (this.touchHistory[0] - this.touchHistory[1]) + (this.touchHistory[1] - this.touchHistory[2]);
					int n5;
					if (n4 > 10) {
						n5 = 10;
					} else if (n4 < -10) {
						n5 = -10;
					} else {
						n5 = 0;
					}
					this.velocity = -n5 * 100;
				}
			}
			this.dragging = false;
			this.idleFrames = 0;
			GameState3.pointerReleased = false;
		}
	}

	public final void applyPhysics() {
		if (this.velocity != 0 && !this.dragging) {
			// Moves velocity/100 px per frame and keeps 9/10 of the speed each frame: 1000, 900,
			// 810 and so on, stopping once under 100. At a clamped end, position is left for the
			// easing step.
			this.dragOffset += this.velocity / 100;
			if (this.dragOffset < 0) {
				this.dragOffset = 0;
			} else if (this.dragOffset > this.maxPosition) {
				this.dragOffset = this.maxPosition;
			} else {
				this.position = this.dragOffset;
			}
			this.velocity = this.velocity * 9 / 10;
			if (this.velocity < 100 && this.velocity > -100) {
				this.velocity = 0;
			}
		}
		// ease the position towards the target, keeping the fractional remainder in 1/16 pixels
		if (this.position != this.dragOffset && !this.dragging) {
			// A quarter of the gap is added in sixteenths: a gap of 20 gives delta 80, so position
			// moves 5 with remainder 0. The arithmetic shift floors, and the mask keeps 0..15 for
			// negative gaps too.
			this.delta = this.dragOffset - this.position << 2;
			this.subPixel += this.delta;
			this.position += this.subPixel >> 4;
			this.subPixel &= 0xF;
		}
	}

	/**
	 * Clamps the target only; applyPhysics then eases position there.
	 */
	public final void setOffset(int dragOffset) {
		if (dragOffset < 0) {
			dragOffset = 0;
		}
		if (dragOffset > this.maxPosition) {
			dragOffset = this.maxPosition;
		}
		this.dragOffset = dragOffset;
	}
}
