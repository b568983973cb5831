/*
 * Produces a back-and-forth marquee offset for text wider than its view. startScroll measures the
 * text and resets the state, and updateScroll, called every tick, moves the offset after a 10-tick
 * pause.
 */
package game9;

public final class ScrollState {
	public int maxScroll;
	public int viewHeight;
	public int scrollSpeed;
	public int scrollOffset;
	public int pauseTicks;
	public boolean scrolling;
	private boolean reverse;

	public ScrollState(int viewWidth) {
		maxScroll = 0;
		scrollSpeed = 2;
		scrolling = false;
		reverse = false;
		// Holds the constructor's width, which startScroll compares against the text's pixel
		// width.
		viewHeight = viewWidth;
	}

	public final void startScroll(String text, Fonts font) {
		int textWidth = font.stringWidth(text);
		scrollOffset = 0;
		pauseTicks = 0;
		reverse = false;
		if (textWidth > viewHeight) {
			// Text 150 wide in a 100-pixel view gives maxScroll 70.
			maxScroll = textWidth - viewHeight + 20;
			scrolling = true;
		} else {
			scrolling = false;
		}
	}

	public final void updateScroll() {
		if (scrolling) {
			++pauseTicks;
			if (pauseTicks > 10) {
				if (!reverse) {
					scrollOffset += scrollSpeed;
				} else {
					scrollOffset -= scrollSpeed;
				}
			}
			// Direction flips past maxScroll or below -10. pauseTicks is not reset here, so the
			// pause happens only at the start.
			if (scrollOffset > maxScroll || scrollOffset < -10) {
				reverse =  !reverse;
			}
		} else {
			scrollOffset = 0;
			pauseTicks = 0;
		}
	}
}
