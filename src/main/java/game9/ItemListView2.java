/*
 * Draws a scrolling list of Line rows, painting only a window of rows around the scroll position.
 * Each row is drawn as icon text, a countdown or plain text. tick advances the scroller and
 * refreshes countdown texts every 500 ticks, while update moves the selection with the arrow keys
 * and scrolls to it.
 */
package game9;

public final class ItemListView2 extends BaseListPanel {
    private int firstVisible;
    private int lastVisible;

    public final void render(Graphics2 g) {
        if (titleBar != null) {
            titleBar.paint(g);
        }

        // The clip widens by padding on each side. Its height shrinks by the title bar's height
        // when one exists and grows by padding when none does.
        g.setClip(x - padding, y - 2, width + (padding << 1), height - (titleBar != null ? titleBar.height : -padding) + 2);
        g.translate(0, -scroller.scrollPos);
        // The window starts 8 rows above the row at the scroll position and spans visibleRows + 10
        // rows. With scrollPos 300 and lineHeight 15 it starts at row 12; rows outside the list
        // are skipped.
        this.firstVisible = scroller.scrollPos / GameState3.lineHeight - 8;
        if (this.firstVisible < 0) {
            this.firstVisible = 0;
        }

        this.lastVisible = this.firstVisible + visibleRows + 10;

        Line line;
        for (int row = this.firstVisible; row <= this.lastVisible; ++row) {
            if (row >= super.rows.size() || row < 0) {
                continue;
            }
            if ((line = (Line) super.rows.elementAt(row)).iconRows > 0) {
                drawIcon(g, line.icon, (byte) -1, 0, line.iconRows * GameState3.lineHeight - 3, y + row * GameState3.lineHeight, false);
                Widget.drawColoredText(g, line.text, x + padding + 2, y + row * GameState3.lineHeight + 1, 0, line.textColor, 7);
            } else if (line.endTime > -1L) {
                Fonts.timer.drawString(g, line.timeText, x - padding + width, y + row * GameState3.lineHeight - 2, 1);
            } else {
                Fonts.normal.drawString(g, line.text, x + padding + 2, y + row * GameState3.lineHeight, 0);
            }

            if (line.rightText.length() > 0) {
                Fonts.small.drawString(g, line.rightText, x + width - padding, y + row * GameState3.lineHeight + 1, 1);
            }
        }

    }

    public final void tick() {
        this.scroller.update();
        if (titleBar != null) {
            titleBar.update();
        }

        if (GameState3.tick % 500 == 0) {
            this.refreshScores();
        }

    }

    private void refreshScores() {
        for (int index = 0; index < super.rows.size(); ++index) {
            Line line;
            // Only rows with a positive endTime get their time text recomputed.
            if ((line = (Line) super.rows.elementAt(index)).endTime > 0L) {
                line.updateTime();
            }
        }

    }

    public final void onRelease() {
        this.scroller.scrollPos = 0;
        this.scroller.scrollSpeed = 0;
        selectedIndex = 0;
        // Resets scroll and selection, then refreshes countdowns at once instead of waiting for
        // the 500-tick cycle.
        this.refreshScores();
    }

    public final void reset() {
        this.scroller.onPointer();
        if (titleBar != null) {
            titleBar.onPointer();
        }

    }

    public final void update() {
        int previous = selectedIndex;
        if (GameState3.keyPressed[2]) {
            GameState3.clearKey(2);
            if (selectedIndex > 0) {
                --selectedIndex;
            }
        } else if (GameState3.keyPressed[8]) {
            GameState3.clearKey(8);
            if (selectedIndex < super.rows.size() - 1) {
                ++selectedIndex;
            }
        }

        if (previous != selectedIndex) {
            BaseListPanel panel = this;
            int target;
            // When the chosen row lies past the scroll limit, the selection is set to the row
            // after maxScroll / lineHeight. Scrolling still targets the originally chosen row.
            if ((target = selectedIndex * GameState3.lineHeight) > this.scroller.maxScroll) {
                panel.selectedIndex = panel.scroller.maxScroll / GameState3.lineHeight + 1;
            }

            panel.scroller.scrollTo(target);
        }

        super.update();
    }

    public ItemListView2(String title, byte type) {
        super(title, (byte) 5);
    }
}
