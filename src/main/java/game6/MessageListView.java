package game6;

/**
 * Read-only scrollable message log panel.
 *
 * <p>Displays {@link TextLine} items from {@link ChatMessage#detailList}
 * with optional inline icons and sender names.</p>
 *
 * <p>Keyboard: UP/DOWN scroll by one line.</p>
 */
public final class MessageListView extends ChatMessage {
    /** First visible line index in {@link #detailList}. */
    private int scrollStart;
    /** Last visible line index in {@link #detailList}. */
    private int scrollEnd;

    /**
     * Creates a MessageListView with the given title.
     *
     * @param str  panel title string
     * @param forceW  not used; the panel always passes 5
     */
    public MessageListView(final String str, final byte forceW) {
        // forceW is ignored, and 5 is always passed on.
        super(str, (byte) 5);
    }

    //------------------------ ChatMessage overrides -----------------------
    //------------------------------------------------------------------------

    /**
     * Resets scroll position to the top and refreshes timed lines.
     */
    @Override
    public void onTouch() {
        scrollBar.position = 0;
        scrollBar.extent = 0;
        lastLine = 0;
        tickItems();
    }

    /**
     * Paints all visible message lines.
     *
     * <p>Each {@link TextLine} may contain an inline icon, a text segment
     * and a right-aligned sender string.</p>
     *
     * @param g  graphics context
     */
    @Override
    public void paint(final PaintContext g) {
        if (input != null) {
            input.draw(g);
        }
        
        // set clip based on padding area with some extra lines
        g.setClip(baseX - shadowOffset, baseY - 2, this.bubbleWidth + (shadowOffset << 1), bubbleHeight - (input != null ? input.height : -shadowOffset) + 2);
        // translate render up based on scroll position
        g.translate(0, -scrollBar.position);
        
        // calculate the bounds of that scroll position to know which line to start from (only render view area, not full list)
        // plus some lines above to handle smooth scrolling
        scrollStart = scrollBar.position / Game.lineHeight - 8;
        
        // fix up start and end points
        if (scrollStart < 0) {
            scrollStart = 0;
        }
        // The end may pass the list size; the loop bounds-checks each index.
        scrollEnd = scrollStart + firstLine + 10;
        
        // display that range
        for (int i = scrollStart; i <= scrollEnd; i++) {
            if (i < detailList.size() && i >= 0) {
                TextLine listItem = (TextLine) detailList.get(i);
                // only if we have an icon should we render one
                if (listItem.indent > 0) {
                    drawBubble(g, listItem.icon, (byte) -1, 0, (listItem.indent * Game.lineHeight) - 3, baseY + (i * Game.lineHeight), false);
                    BaseScreen.drawText(g, listItem.text, baseX + shadowOffset + 2, baseY + (i * Game.lineHeight) + 1, 0, listItem.color, 7);
                } else {
                    // A line with a timeStamp of 0 or more draws its icon in place of its text.
                    if (listItem.timeStamp > -1) {
                        Fonts.icons.drawString(g, listItem.iconId, baseX - shadowOffset + this.bubbleWidth, baseY + (i * Game.lineHeight) - 2, 1);
                    } else {
                        Fonts.text.drawString(g, listItem.text, baseX + shadowOffset + 2, baseY + (i * Game.lineHeight), 0);
                    }
                }
                // draw sender name on the same line
                if (listItem.sender.length() > 0) {
                    Fonts.outline.drawString(g, listItem.sender, baseX + this.bubbleWidth - shadowOffset, baseY + (i * Game.lineHeight) + 1, 1);
                }
            }
        }
    }

    /**
     * Updates scrolling and periodically refreshes timed lines.
     */
    @Override
    public void update() {
        //update base scroll
        scrollBar.update();
        // if editing check for input events
        if (input != null) {
            input.update();
        }
        // refresh timed lines every 500 frames
        if (Game.frame % 500 == 0) {
            tickItems();
        }
    }

    /**
     * Refreshes every line that has a timestamp.
     */
    private void tickItems() {
        // for every line in the list
        for (int i = 0; i < detailList.size(); i++) {
            TextLine listItem = (TextLine) detailList.get(i);
            // A timeStamp of 0 is drawn as an icon but never expired here.
            if (listItem.timeStamp > 0) {
                listItem.expire();
            }
        }
    }

    /**
     * Stops scrolling and passes the call on to the input field.
     */
    @Override
    public void onHide() {
        scrollBar.stop();
        if (input != null) {
            input.onHide();
        }
    }

    /**
     * Handles keyboard scroll input.
     *
     * <p>Key 2 (up) decrements {@link #lastLine}, key 8 (down) increments it.
     * The scrollbar then scrolls to the new line's offset, taken before
     * {@link #lastLine} is clamped.</p>
     */
    @Override
    public void handleKeys() {
        // navigation keys
        int l = lastLine;
        if (Game.keys[2]) {
            Game.consume(2);
            if (lastLine > 0) {
                lastLine--;
            }
        } else if (Game.keys[8]) {
            Game.consume(8);
            if (lastLine < (detailList.size() - 1)) {
                lastLine++;
            }
        }
        if (l != lastLine) {
            int target = lastLine * Game.lineHeight;
            if (target > scrollBar.max) {
                // Because target is taken first, with lineHeight 20 and max 100, lastLine 6 still
                // scrolls to 120 and then lastLine is set to 6.
                lastLine = (scrollBar.max / Game.lineHeight + 1);
            }
            scrollBar.scrollTo(target);
        }
        super.handleKeys();
    }
}
