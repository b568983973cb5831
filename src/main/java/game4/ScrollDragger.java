/*
 * Turns touch drags inside a rectangle into a scroll position along one axis, with rubber-band
 * overscroll, flings and a spring that eases the shown position toward a resting target. offset is
 * the position that gets drawn and targetOffset is the resting one, which the code keeps between 0
 * and maxOffset. One of the two drag methods runs on each touch update and animateScroll runs once
 * per frame. Both drag methods read and clear shared GameState touch flags.
 */
package game4;

public final class ScrollDragger {
	private int areaWidth;
	public int areaHeight;
	private int areaX;
	private int areaY;
	/**
	 * Starts at 0 and becomes -1 on the first nonzero movement of a drag; a release can start a
	 * fling only after that.
	 */
	private int axisLock;
	public int targetOffset;
	public int offset;
	public int maxOffset;
	private int idleTicks;
	/**
	 * Holds the position where the drag began; it is set to -1000 once the finger has rested for
	 * more than five updates, so the later release lies too far from it to count as a tap.
	 */
	private int lastTouchPos;
	/**
	 * Holds the last three samples on the drag axis, with the newest at index 0.
	 */
	private int[] touchHistory = new int[3];
	public boolean dragging;
	private boolean wasFlinging;
	private int flingVelocity;
	private int springForce;
	private int springVelocity;

	public ScrollDragger() {
	}

	public ScrollDragger(int areaX, int areaY, int areaWidth, int areaHeight,
			int unusedA, int unusedB, int maxOffset, boolean clampStart) {
		this.areaX = areaX;
		this.areaY = areaY;
		this.areaWidth = areaWidth;
		this.areaHeight = areaHeight;
		this.maxOffset = maxOffset;

		// When the content fits the area, maxOffset arrives negative; clampStart turns it into 0
		// so nothing scrolls.
		if (clampStart && this.maxOffset < 0) {
			this.maxOffset = 0;
		}
	}

	public final void updateVerticalDrag() {
		if (GameState.touchEnabled) {
			if (!dragging
					&& GameState.touchInRect(areaX, areaY,
							areaWidth, areaHeight)) {
				for (int idx = 0; idx < touchHistory.length; idx++) {
					touchHistory[idx] = GameState.touchY;
				}

				lastTouchPos = GameState.touchY;
				dragging = true;
				// A touch that catches a running fling stops it and marks the drag, so its release
				// neither counts as a tap nor starts a new fling.
				wasFlinging = flingVelocity != 0;
				flingVelocity = 0;
			} else if (dragging) {
				idleTicks++;
				if (idleTicks > 5
						&& lastTouchPos == GameState.touchY
						&& !wasFlinging) {
					lastTouchPos = -1000;
				}
				int delta;
				if ((delta = GameState.touchY
						- touchHistory[0]) != 0
								&& axisLock != -1) {
					axisLock = -1;
				}
				for (int n = touchHistory.length
						- 1; n > 0; n--) {
					touchHistory[n] = touchHistory[n - 1];
				}

				touchHistory[0] = GameState.touchY;
				targetOffset -= delta;
				if (targetOffset < 0) {
					targetOffset = 0;
				}
				if (targetOffset > maxOffset) {
					targetOffset = maxOffset;
				}
				// Past either end the finger's motion is halved: at offset -10, a move of 8
				// becomes 4 and offset goes to -14, while targetOffset stays clamped.
				if (offset < 0
						|| offset > maxOffset) {
					delta /= 2;
				}

				offset -= delta;
			}
		}

		if (GameState.touchReleased && dragging) {
			int delta = GameState.touchY - touchHistory[0];
			GameState.touchReleased = false;
			// Less than 20 px of movement on a pending tap stops the scroll where it is.
			if (MathUtil.abs(delta) < 20
					&& MathUtil.abs(GameState.touchY
							- lastTouchPos) < 20
							&& !wasFlinging && GameState.tapConsumed) {
				flingVelocity = 0;
				setTargetOffset(offset);
				lastTouchPos = -1000;
				idleTicks = 0;
			} else if (axisLock != -1 && idleTicks > 5) {
				idleTicks = 0;
			} else if (axisLock == -1 && !wasFlinging) {
				if (offset < 0) {
					targetOffset = 0;
				} else if (offset > maxOffset) {
					targetOffset = maxOffset;
				} else {
					// The three differences add up to touchY - touchHistory[2]; a sum of 25 gives
					// step 10 and flingVelocity -1000, which continues the drag's scroll direction
					// at 10 px per frame.
					int sum;
					int step;
					if ((sum = GameState.touchY
							- touchHistory[0] + (touchHistory[0]
									- touchHistory[1]) + (touchHistory[1]
											- touchHistory[2])) > 10) {
						step = 10;
					} else if (sum < -10) {
						step = -10;
					} else {
						step = 0;
					}

					flingVelocity = -step * 100;
				}
			}

			dragging = false;
			idleTicks = 0;
			GameState.touchReleased = false;
		}
	}

	/**
	 * Works like updateVerticalDrag, but on the x axis.
	 */
	public final void updateHorizontalDrag() {
		if (GameState.touchEnabled) {
			if (!dragging && GameState.touchInRect(areaX, areaY, areaWidth, areaHeight)) {
				for (int idx = 0; idx < touchHistory.length; idx++) {
					touchHistory[idx] = GameState.touchX;
				}

				lastTouchPos = GameState.touchX;
				dragging = true;
				wasFlinging = flingVelocity != 0;
				flingVelocity = 0;
			} else if (dragging) {
				idleTicks++;
				if (idleTicks > 5 && lastTouchPos == GameState.touchX && !wasFlinging) {
					lastTouchPos = -1000;
				}
				int delta;
				if ((delta = GameState.touchX
						- touchHistory[0]) != 0
								&& axisLock != -1) {
					axisLock = -1;
				}
				for (int n = touchHistory.length
						- 1; n > 0; n--) {
					touchHistory[n] = touchHistory[n - 1];
				}

				touchHistory[0] = GameState.touchX;
				targetOffset -= delta;

				if (targetOffset < 0) {
					targetOffset = 0;
				}
				if (targetOffset > maxOffset) {
					targetOffset = maxOffset;
				}

				if (offset < 0
						|| offset > maxOffset) {
					delta /= 2;
				}

				offset -= delta;
			}
		}

		if (GameState.touchReleased && dragging) {
			int delta = GameState.touchX - touchHistory[0];
			GameState.touchReleased = false;
			if (MathUtil.abs(delta) < 20
					&& MathUtil.abs(GameState.touchX
							- lastTouchPos) < 20
							&& !wasFlinging && GameState.tapConsumed) {
				flingVelocity = 0;
				setTargetOffset(offset);
				lastTouchPos = -1000;
				idleTicks = 0;
			} else if (axisLock != -1 && idleTicks > 5) {
				idleTicks = 0;
			} else if (axisLock == -1 && !wasFlinging) {
				if (offset < 0) {
					targetOffset = 0;
				} else if (offset > maxOffset) {
					targetOffset = maxOffset;
				} else {
					int sum;
					int step;
					if ((sum = GameState.touchX
							- touchHistory[0] + (touchHistory[0]
									- touchHistory[1]) + (touchHistory[1]
											- touchHistory[2])) > 10) {
						step = 10;
					} else if (sum < -10) {
						step = -10;
					} else {
						step = 0;
					}

					flingVelocity = -step * 100;
				}
			}

			dragging = false;
			idleTicks = 0;
			GameState.touchReleased = false;
		}
	}

	public final void animateScroll() {
		if (flingVelocity != 0 && !dragging) {
			// Velocity is stored times 100; -1000 moves the target by -10, then -9, then -8 as it
			// loses a tenth each frame, and it stops once its size drops below 100.
			targetOffset += flingVelocity / 100;
			if (targetOffset < 0) {
				targetOffset = 0;
			} else if (targetOffset > maxOffset) {
				targetOffset = maxOffset;
			} else {
				// Inside the range, offset jumps straight to the target; at an end, the target is
				// clamped and the spring below pulls offset back.
				offset = targetOffset;
			}
			flingVelocity = (flingVelocity * 9) / 10;
			if (flingVelocity < 100 && flingVelocity > -100) {
				flingVelocity = 0;
			}
		}

		if (offset != targetOffset && !dragging) {
			// Each frame adds four times the gap to springVelocity and moves offset by velocity /
			// 16; the mask carries only the remainder below 16 into the next frame. Going from
			// offset 0 to target 100 moves +25, and then 300 gives +18 with a carry of 12.
			springForce = (targetOffset - offset) << 2;
			springVelocity += springForce;
			offset += springVelocity >> 4;
			springVelocity &= 15;
		}
	}

	/**
	 * maxOffset is applied last, so when maxOffset is negative the result is maxOffset.
	 */
	public final void setTargetOffset(int value) {
		if (value < 0) {
			value = 0;
		}

		if (value > maxOffset) {
			value = maxOffset;
		}

		this.targetOffset = value;
	}
}
