/*
 * Shows a ChatBubble's messages as a scrolling list. draw paints only a window of rows near the
 * scroll offset. update ticks the layout, and every 500th frame it ticks the row timers. reset
 * moves a line cursor with keys 2 and 8 and scrolls the layout to follow it.
 */
package game7;

public final class ScrollList extends ChatBubble {

	private int firstRow;
	private int lastRow;

	public ScrollList(String text, byte width) {
		super(text, (byte)5); 
	}
	
	public final void onAction() {
		layout.offsetY = 0;
		layout.offsetX = 0;
		lastLineIndex = 0;
		refreshTimers();
	}
	
	public final void draw(Painter c) {
		if (nameTag != null) {
			nameTag.paint(c);
		}
		c.setClip(baseX - shadowOffset, baseY - 2, width + (shadowOffset << 1), 
				bubbleWidth - (nameTag != null ? nameTag.anchorY : -shadowOffset) + 2);
		c.translate(0, -layout.offsetY);
		// The window starts 8 rows above the first visible row. With offsetY 240 and lineHeight
		// 12, firstRow is 12 and lastRow is 22 plus pendingCount. Indices past the list are
		// skipped.
		firstRow = layout.offsetY / GameState.lineHeight - 8;
		if (firstRow < 0) {
			firstRow = 0;
		}
		lastRow = firstRow + pendingCount + 10;
		for (int i = firstRow; i <= lastRow; i++) {
			if (i >= super.messages.size() || i < 0) {
				continue;
			}
			MessageRow st = (MessageRow)super.messages.get(i);
			if (st.lineCount > 0) {
				drawRow(c, st.text, (byte)-1, 0, 
						st.lineCount * GameState.lineHeight - 3, baseY + i * GameState.lineHeight, false);
				Draw.drawIcon(c, st.label, baseX + shadowOffset + 2, baseY + i * GameState.lineHeight + 1, 0, st.iconFrame, 7);
			} else {
				// For single-line rows, an expiry of -1 or less shows the label text; otherwise
				// the icon is drawn at the right edge.
				if (st.expiry > -1) {
					Fonts.sprites.draw(c, st.iconImage, baseX - shadowOffset + width, baseY + i * GameState.lineHeight - 2, 1);
				} else {
					Fonts.textRenderer.draw(c, st.label, baseX + shadowOffset + 2, baseY + i * GameState.lineHeight, 0);
				}
			}
			if (st.subtitle.length() > 0) {
				Fonts.small.draw(c, st.subtitle, baseX + width - shadowOffset, baseY + i * GameState.lineHeight + 1, 1);
			}
		} 
	}

	public final void update() {
		layout.tick();
		if (nameTag != null) {
			nameTag.update();
		}
		if (GameState.frame % 500 == 0) {
			refreshTimers();
		}
	}
	
	private void refreshTimers() {
		MessageRow st;
		for (int i = 0; i < super.messages.size(); i++) {
			if ((st = (MessageRow)super.messages.get(i)).expiry > 0) {
				st.tick();
			}
		}
	}
	
	public final void onIdle() {
		layout.stop();
		if (nameTag != null) {
			nameTag.onIdle();
		}
	}

	public final void reset() {
		int lastIdx = lastLineIndex;
		if (GameState.keys[2]) {
			GameState.consumeKey(2);
			if (lastLineIndex > 0) {
				lastLineIndex--;
			}
		} else if (GameState.keys[8]) {
			GameState.consumeKey(8);
			if (lastLineIndex < super.messages.size() - 1) {
				lastLineIndex++;
			}
		} 
		// Scrolls only when the cursor moved, to index times lineHeight: index 5 with lineHeight
		// 12 scrolls to 60.
		if (lastIdx != lastLineIndex) {
			int p_y = lastLineIndex * GameState.lineHeight;
			if (p_y > layout.maxOffset) {
				lastLineIndex = layout.maxOffset / GameState.lineHeight + 1;
			}
			layout.scrollTo(p_y);
		}
		super.reset();
	}

}
