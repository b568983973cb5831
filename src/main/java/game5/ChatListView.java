/*
 * Shows a scrollable chat list on top of ChatBubble. paint draws only the lines near the current
 * scroll position, with one of three styles per line. reset moves a line cursor with the keys and
 * scrolls to follow it. update advances the scroll layout and makes timed lines decay every 500
 * frames.
 */
package game5;

public final class ChatListView extends ChatBubble {

    private int firstVisible;
    private int lastVisible;

    public ChatListView(String text, byte kind) {
        super(text, (byte)5);
    }

    public final void onHide() {
        // Hiding resets both scroll positions and the cursor line, then makes timed lines decay
        // once.
        layout.scrollPos = 0;
        layout.scrollTarget = 0;
        lastLine = 0;
        refreshItems();
    }

    public final void paint(Painter c) {
        if (inputField != null)
            inputField.paint(c);
        // With an input field, the clip shrinks by that field's height; without one, it grows by
        // tailWidth.
        c.setClip(bubbleX - tailWidth, bubbleY - 2, bubbleWidth + (tailWidth << 1), bubbleHeight - (inputField != null ? inputField.height : -tailWidth) + 2);
        c.translate(0, -layout.scrollPos);
        // Starts eight lines above the top of the scrolled view. For example, scrollPos 200 with
        // lineHeight 20 gives 10 - 8 = 2.
        firstVisible = layout.scrollPos / Game.lineHeight - 8;
        if (firstVisible < 0)
            firstVisible = 0;
        lastVisible = firstVisible + firstLine + 10;
        for (int line = firstVisible; line <= lastVisible; line++) {
            if (line >= textLines.size() || line < 0)
                continue;
            TextLine entry;
            // A line with an indent gets a bubble and icon text. A line with a timeout of at least
            // 0 gets only an icon at the right edge. Any other line is plain text.
            if ((entry = (TextLine)textLines.get(line)).indent > 0) {
                drawBubble(c, entry.bubbleStyle, (byte)-1, 0, entry.indent * Game.lineHeight - 3, bubbleY + line * Game.lineHeight, false);
                Assets.drawTextWithIcon(c, entry.text, bubbleX + tailWidth + 2, bubbleY + line * Game.lineHeight + 1, 0, entry.color, 7);
            } else
            if (entry.timeoutAt > -1L)
                Fonts.iconFont.drawIcon(c, entry.icon, bubbleX - tailWidth + bubbleWidth, bubbleY + line * Game.lineHeight - 2, 1);
            else
                Fonts.textRenderer.drawString(c, entry.text, bubbleX + tailWidth + 2, bubbleY + line * Game.lineHeight, 0);
            if (entry.subtitle.length() > 0)
                Fonts.wrapFont.drawString(c, entry.subtitle, bubbleX + bubbleWidth - tailWidth, bubbleY + line * Game.lineHeight + 1, 1);
        }

    }

    public final void update() {
        layout.update();
        if (inputField != null)
            inputField.update();
        // Timed lines decay only when frameTick is a multiple of 500.
        if (Game.frameTick % 500 == 0) {
            refreshItems();
        }
    }

    private void refreshItems() {
        for (int idx = 0; idx < textLines.size(); idx++)
            if (((TextLine)textLines.get(idx)).timeoutAt > 0L)
                ((TextLine)textLines.get(idx)).decay();

    }

    public final void tick() {
        layout.clampScroll();
        if (inputField != null)
            inputField.handleTouch();
    }

    public final void reset() {
        int prevLast = lastLine;
        if (Game.keyDown[2]) {
            Game.consumeKey(2);
            if (lastLine > 0)
                lastLine--;
        } else
        if (Game.keyDown[8]) {
            Game.consumeKey(8);
            if (lastLine < textLines.size() - 1)
                lastLine++;
        }
        if (prevLast != lastLine) {
            ChatBubble chat = this;
            int scroll;
            // When the cursor's offset passes maxScroll, the cursor is pulled back to maxScroll /
            // lineHeight + 1. For example, with lineHeight 20 and maxScroll 100, cursor 7 becomes
            // 6. The scroll target keeps the value computed before that clamp.
            if ((scroll = lastLine * Game.lineHeight) > chat.layout.maxScroll)
                chat.lastLine = chat.layout.maxScroll / Game.lineHeight + 1;
            chat.layout.scrollTo(scroll);
        }
        super.reset();
    }
}
