/*
 * Scrolling list panel on top of ChatBubble that draws its ChatLine entries one per row, painting
 * only the rows near the scroll offset. Keys 2 and 8 move lastIndex through the entries and scroll
 * to keep it in view. onShow advances the scroll bar and input field, and refreshItems ticks timed
 * lines on every 500th frame and on close. The constructor always passes style 5 to ChatBubble.
 */
package game10;

public final class ItemListPanel2 extends ChatBubble
{
    private int firstVisible;
    private int lastVisible;
    
    public ItemListPanel2(final String s, final byte b) {
        super(s, (byte)5);
    }
    
    public final void onClose() {
        // Closing puts the list back at the top and on the first entry, then ticks timed lines
        // once.
        scrollBar.offset = 0;
        scrollBar.target = 0;
        lastIndex = 0;
        this.refreshItems();
    }
    
    public final void paint(final Painter painter) {
        if (inputField != null) {
            inputField.paint(painter);
        }
        // The clip covers the bubble plus its shadow on both sides; its height loses the input
        // field's height when there is one, and grows by shadowOffset otherwise.
        painter.setClip(originX - shadowOffset, originY - 2, bubbleWidth + (shadowOffset << 1), bubbleHeight - ((inputField != null) ? inputField.height : (-shadowOffset)) + 2);
        painter.translate(0, -scrollBar.offset);
        // Drawing starts eight rows above the first row in view, clamped at 0, and runs firstIndex
        // + 10 rows further; an offset of 300 with rowHeight 15 starts at row 12.
        firstVisible = scrollBar.offset / GameState2.rowHeight - 8;
        if (firstVisible < 0) {
            firstVisible = 0;
        }
        lastVisible = firstVisible + firstIndex + 10;
        for (int i = firstVisible; i <= lastVisible; ++i) {
            if (i < details.size()) {
                if (i >= 0) {
                    final ChatLine chatLine;
                    // A line with lineCount above 0 gets a bubble lineCount rows tall plus an
                    // icon; otherwise a timer above -1 draws only an icon at the right edge, and
                    // anything else draws plain label text.
                    if ((chatLine = (ChatLine)details.get(i)).lineCount > 0) {
                        this.drawBubbleLine(painter, chatLine.title, (byte)(-1), 0, chatLine.lineCount * GameState2.rowHeight - 3, originY + i * GameState2.rowHeight, false);
                        Assets.drawIcon(painter, chatLine.label, originX + shadowOffset + 2, originY + i * GameState2.rowHeight + 1, 0, chatLine.iconIdx, 7);
                    }
                    else if (chatLine.timer > -1L) {
                        Fonts.iconFont.drawIconAt(painter, chatLine.iconId, originX - shadowOffset + bubbleWidth, originY + i * GameState2.rowHeight - 2, 1);
                    }
                    else {
                        Fonts.textRenderer.draw(painter, chatLine.label, originX + shadowOffset + 2, originY + i * GameState2.rowHeight, 0);
                    }
                    if (chatLine.subtext.length() > 0) {
                        Fonts.smallFont.draw(painter, chatLine.subtext, originX + bubbleWidth - shadowOffset, originY + i * GameState2.rowHeight + 1, 1);
                    }
                }
            }
        }
    }
    
    public final void onShow() {
        scrollBar.update();
        if (inputField != null) {
            inputField.onShow();
        }
        if (GameState2.frame % 500 == 0) {
            this.refreshItems();
        }
    }
    
    public final void onHide() {
        scrollBar.clear();
        if (inputField != null) {
            inputField.onHide();
        }
    }
    
    public final void update() {
        final int lastIndex = this.lastIndex;
        if (GameState2.keys[2]) {
            GameState2.consume(2);
            if (this.lastIndex > 0) {
                --this.lastIndex;
            }
        }
        else if (GameState2.keys[8]) {
            GameState2.consume(8);
            if (this.lastIndex < details.size() - 1) {
                ++this.lastIndex;
            }
        }
        // The list scrolls to lastIndex*rowHeight; past maxOffset, lastIndex drops to
        // maxOffset/rowHeight + 1 while the offset keeps the full value, so rowHeight 15,
        // maxOffset 100 and lastIndex 8 give offset 120 and lastIndex 7.
        if (lastIndex != this.lastIndex) {
            final ChatBubble chatBubble = this;
            final int n;
            if ((n = this.lastIndex * GameState2.rowHeight) > chatBubble.scrollBar.maxOffset) {
                this.lastIndex = chatBubble.scrollBar.maxOffset / GameState2.rowHeight + 1;
            }
            chatBubble.scrollBar.setOffset(n);
        }
        super.update();
    }
    
    // lines with a running timer are advanced
    private void refreshItems() {
        // Only timers above 0 are ticked; lines at 0 or below are skipped.
        for (int i = 0; i < details.size(); ++i) {
            final ChatLine chatLine;
            if ((chatLine = (ChatLine)details.get(i)).timer > 0L) {
                chatLine.tick();
            }
        }
    }
}
