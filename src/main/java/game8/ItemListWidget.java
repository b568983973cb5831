/*
 * Shows a scrolling list of ChatLine rows from the inherited vecDetail, one tileSize-high row per
 * index, with an optional input box. Keys 2 and 8 move lastIndex and scroll to it. update steps
 * the scroll bar and refreshes timed lines every 500th tick. paint draws only the rows near the
 * visible window.
 */
package game8;

public final class ItemListWidget extends ChatBubble {

    private int firstVisible;
    private int lastVisible;

    public ItemListWidget(String title, byte type) {
        // The superclass always receives type 5.
        super(title, (byte) 5);
    }

    public final void onClick() {
        // Jumps to the top and the first row, and refreshes timed lines at once instead of waiting
        // for the next 500th tick.
        scrollBar.scrollOffset = 0;
        scrollBar.scrollTarget = 0;
        lastIndex = 0;
        tickTimers();
    }

    public final void paint(GfxContext g) {
        if (inputBox != null) {
            inputBox.paint(g);
        }

        // The clip spans the box plus the shadow on both sides; its height leaves room below for
        // the input box, or grows by shadowOffset without one.
        g.setClip(baseX - shadowOffset, baseY - 2, width + (shadowOffset << 1), height - (inputBox != null ? inputBox.extent : -shadowOffset) + 2);
        g.translate(0, -scrollBar.scrollOffset);

        // Rows are drawn from 8 above the scroll position to 10 past the rows shown, e.g. tileSize
        // 12, offset 240 and 6 rows shown give rows 12 to 28; indexes past the list end are
        // skipped.
        firstVisible = scrollBar.scrollOffset / GameState.tileSize - 8;
        if (firstVisible < 0) {
            firstVisible = 0;
        }
        lastVisible = firstVisible + rowsShown + 10;
        for (int index = firstVisible; index <= lastVisible; index++) {
            if (!(index >= super.vecDetail.size() || index < 0)) {
                ChatLine line = (ChatLine) super.vecDetail.get(index);
                // A row with a height gets a bubble and text; otherwise a line with a timer of 0
                // or more draws its suffix in the icon font, and any other line draws its text.
                if (line.rows > 0) {
                    drawBubble(g, line.style, (byte) -1, 0,   line.rows * GameState.tileSize - 3, baseY + index * GameState.tileSize, false);
                    Widget.drawText(g, line.text, baseX + shadowOffset + 2, baseY + index * GameState.tileSize + 1, 0, line.color, 7);
                } else if (line.timer > -1L) {
                    Fonts.iconRenderer.drawString(g, line.suffix, baseX - shadowOffset + this.width, baseY + index * GameState.tileSize - 2, 1);
                } else {

                    Fonts.textRenderer.drawString(g, line.text, baseX + shadowOffset + 2, baseY + index * GameState.tileSize, 0);
                }
                if (line.suffix.length() > 0) {
                    Fonts.labelRenderer.drawString(g, line.suffix, baseX + shadowOffset * 0 + this.width - shadowOffset, baseY + index * GameState.tileSize + 1, 1);
                }
            }
        }
    }

    public final void update() {
        scrollBar.step();
        if (inputBox != null) {
            inputBox.update();
        }
        // Timed lines are ticked once every 500 ticks.
        if (GameState.tick % 500 == 0) {
            tickTimers();
        }
    }

    private void tickTimers() {
        for (int i = 0; i < vecDetail.size(); i++) {
            ChatLine line = (ChatLine) vecDetail.get(i);
            // Only lines with a positive timer are ticked.
            if (line.timer > 0L) {
                line.tick();
            }
        }
    }

    public final void onHide() {
        scrollBar.reset();
        if (inputBox != null) {
            inputBox.onHide();
        }
    }

    public final void reset() {
        int tempIndex = lastIndex;
        // Key 2 moves up and key 8 down, stopping at the first and last line.
        if (GameState.keys[2]) {
            GameState.clearKey(2);
            if (lastIndex > 0) {
                lastIndex--;
            }
        } else if (GameState.keys[8]) {
            GameState.clearKey(8);
            if (lastIndex < vecDetail.size() - 1) {
                lastIndex++;
            }
        }


        if (tempIndex != lastIndex) {
            ChatBubble bubble = this;
            int newScroll;
            // When the new scroll passes maxOffset, lastIndex becomes maxOffset / tileSize + 1
            // while the target stays newScroll, e.g. tileSize 12, maxOffset 100 and index 9 give a
            // target of 108 and lastIndex 9.
            if ((newScroll = lastIndex * GameState.tileSize) > bubble.scrollBar.maxOffset) {
                bubble.lastIndex = bubble.scrollBar.maxOffset / GameState.tileSize + 1;
            }
            bubble.scrollBar.setTarget(newScroll);
        }
        super.reset();
    }
}
