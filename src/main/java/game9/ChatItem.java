/*
 * One chat tab: it keeps the wrapped lines of its conversation, an input box for kind 0, a
 * scroller, and an unread flag with a tint. Incoming text enters through addLines and the player's
 * own text through sendChat. Both wrap to the chat screen width, turn rows into Line objects with
 * toPieces and a tint from pickTint, and recompute the overflow with updateHeight. When this tab
 * is on show, both then pass the new line count to the chat screen's syncActiveItem. syncWithSlot
 * builds or adjusts the scroller, and drawBubble paints a tinted frame.
 */
package game9;

import game9.ChatTabScreen;
import game9.GameState;
import game9.Network;
import game9.Line;
import game9.TextBox;
import game9.ObjectList;
import game9.DragScroller;
import game9.ProgressBar2;
import game9.BaseHandler;

public class ChatItem extends BaseHandler {

    /**
     * baseX, baseY and bubbleWidth place the scroller that syncWithSlot creates, and bubbleHeight
     * is the height it starts from.
     */
    public int baseX;
    public int baseY;
    public int bubbleWidth;
    public int topBar;
    public int bubbleHeight;
    public int tailWidth;
    public int scrollPos;
    public int lastDetailIndex;
    public DragScroller scroller;
    public ObjectList details;
    public String text;
    public String shortText;
    public String abbreviatedText;
    public byte tint;
    public boolean unread;
    public TextBox menu;
    public byte kind;
    /**
     * Pixels by which the lines overflow the visible area; 0 when they all fit.
     */
    public int textHeight;
    /**
     * Counts pickTint calls on alternating tabs; its parity picks the tint.
     */
    private int phase;
    /**
     * 1 for the three tab names tested in the constructor, whose lines alternate tints.
     */
    private byte alternating;
    public ProgressBar2 bubbleBox;

    public ChatItem(String text, byte kind) {
        this.tailWidth = 5;
        this.details = new ObjectList("ChatDetail.vecDetail");
        this.tint = -1;
        this.unread = false;
        this.kind = 0;
        this.textHeight = 0;
        this.phase = 0;
        this.alternating = 0;
        this.bubbleBox = new ProgressBar2();
        this.text = text;
        this.kind = kind;
        this.shortText = text;
        // shortText keeps at most 5 characters; abbreviatedText cuts texts of 10 or more
        // characters to 9 plus an ellipsis, e.g. "Hello world" becomes "Hello wor...".
        if (text.length() >= 5) {
            this.shortText = text.substring(0, 5);
        }
        this.abbreviatedText = text;
        if (text.length() >= 10) {
            this.abbreviatedText = String.valueOf(text.substring(0, 9)) + "...";
        }
        if (this.kind == 0) {
            // Only kind 0 gets an input box, set along the bottom of the chat screen with half the
            // padding below it.
            this.menu = new TextBox(GameState.chatScreen.x, ((ChatTabScreen) GameState.chatScreen).contentY + GameState.chatScreen.height - TextBox.boxHeight() - ((ChatTabScreen) GameState.chatScreen).padding / 2, GameState.chatScreen.width);
        }
        else if (this.kind == 2) {
            // Kind 2 shows a fixed title, but the short forms above and the alternating test below
            // still use the passed text.
            this.text = Strings.fixedTabTitle;
        }
        if (text.compareTo(Strings.alternatingTabFirst) == 0 || text.compareTo(Strings.alternatingTabQuiet) == 0 || text.compareTo(Strings.alternatingTabLast) == 0) {
            this.alternating = 1;
        }
        else {
            this.alternating = 0;
        }
        this.bubbleBox.configure(GameState.chatScreen.x + GameState.chatScreen.width + (((ChatTabScreen) GameState.chatScreen).padding << 1), ((ChatTabScreen) GameState.chatScreen).contentY, GameState.chatScreen.height, -7967666);
    }

    /**
     * s2 is the message and s3 the name handed to pickTint when n is negative; an empty message
     * changes nothing.
     */
    public final void addLines(String s2, String s3, int n) {
        if (s2.length() > 0) {
            final String[] wrap = Fonts.wrapper.wrap(s2, GameState.chatScreen.width);
            byte pickTint;
            if (n >= 0) {
                pickTint = (byte)n;
            }
            else {
                pickTint = this.pickTint(s3);
            }
            final Line[] pieces;
            if ((pieces = toPieces(wrap, pickTint)) != null) {
                for (int i = 0; i < pieces.length; ++i) {
                    this.details.add(pieces[i]);
                }
            }
            this.updateHeight();
            // Only a tab that overflows and is the active one on the visible chat screen resyncs
            // its scroll.
            if (this.textHeight > 0 && GameState.currentScreen == GameState.chatScreen && GameState.chatScreen.activeItem != null && GameState.chatScreen.activeItem == this) {
                GameState.chatScreen.syncActiveItem(wrap.length, (byte)1);
            }
            // Lines that arrive while this tab is being looked at, or while the chat screen has no
            // active tab, stay read.
            if ((GameState.chatScreen.activeItem == null || GameState.chatScreen.activeItem == this) && GameState.currentScreen == GameState.chatScreen) {
                return;
            }
            // The quiet tab never turns unread; other tabs get a random tint from
            // MathUtil.randomRange(1, 11).
            if (this.text.compareTo(Strings.alternatingTabQuiet) != 0) {
                this.unread = true;
                this.tint = (byte)MathUtil.randomRange(1, 11);
            }
        }
    }

    /**
     * Sends whatever is in the input box; the text argument only chooses the tint through
     * pickTint. The message is echoed locally as the hero name, a colon and the text, and then the
     * tab title and message go to the network. The box is emptied even when it was blank.
     */
    public final void sendChat(String text) {
        String a = "";
        if (this.menu != null) {
            a = this.menu.getText();
        }
        if (a.length() > 0) {
            final String[] wrap = Fonts.wrapper.wrap(String.valueOf(GameScreen.hero.name) + ": " + a, GameState.chatScreen.width);
            final Line[] pieces;
            if ((pieces = toPieces(wrap, this.pickTint(text))) != null) {
                for (int i = 0; i < pieces.length; ++i) {
                    this.details.add(pieces[i]);
                }
            }
            this.updateHeight();
            if (GameState.currentScreen == GameState.chatScreen && GameState.chatScreen.activeItem != null && GameState.chatScreen.activeItem == this) {
                GameState.chatScreen.syncActiveItem(wrap.length, (byte)1);
            }
            Network.instance().sendChat(this.text, a);
        }
        if (this.menu != null) {
            this.menu.setText("");
        }
    }

    public final void updateHeight() {
        // The visible height is the screen height, minus the input box and 2 for kind 0. E.g. 20
        // lines of 12 px against a 200 px screen and a 20 px box gives 240 - 178 = 62.
        this.textHeight = this.details.size() * GameState.lineHeight - (GameState.chatScreen.height - ((this.kind == 0) ? (TextBox.boxHeight() + 2) : 0));
        if (this.textHeight < 0) {
            this.textHeight = 0;
        }
    }

    public static Line[] toPieces(final String[] array, final byte b) {
        if (array == null || array.length == 0) {
            return null;
        }
        final Line[] array2 = new Line[array.length];
        for (int i = 0; i < array.length; ++i) {
            array2[i] = new Line(array[i], b);
        }
        return array2;
    }

    private final byte pickTint(String name) {
        byte n;
        // Alternating tabs ignore the name and flip on each call, so every line, sent or received,
        // advances the phase.
        if (this.alternating == 1) {
            if (this.phase % 2 == 0) {
                n = 0;
            }
            else {
                n = (byte) ((GameState.lang == 1) ? 1 : 5);
            }
            ++this.phase;
        }
        else if (name.compareTo(GameScreen.hero.name) == 0) {
            n = 5;
        }
        else if (GameState.lang == 1) {
            n = 1;
        }
        else {
            n = 0;
        }
        return n;
    }

    public void render(final Painter painter) {
        super.render(painter);
    }

    public void tick() {
    }

    public void reset() {
    }

    public void update() {
        super.update();
    }

    /**
     * n is the visible height: bubbleHeight minus the input box's y when there is a box. b 1 keeps
     * the view in step after lines were added, and b 0 rebuilds it scrolled to the newest line.
     */
    public final void syncWithSlot(final int index, final byte b) {
        int n = this.bubbleHeight;
        if (this.menu != null) {
            n -= this.menu.y;
        }
        if (b == 1) {
            int n2 = 0;
            final int offset = (this.scroller == null) ? 0 : this.scroller.offset;
            // The position is classed against the old maxOffset, before it is recomputed. At
            // either end the view follows the tail, e.g. offset 100 of 100 plus two 12 px lines
            // jumps to 124. Well above the bottom the view stays put, and within bubbleHeight of
            // the bottom it moves down by index lines. With no scroller, offset is 0, so the first
            // test matches and maxOffset is never read.
            if (offset == 0 || offset == this.scroller.maxOffset) {
                n2 = 0;
            }
            else if (offset < this.scroller.maxOffset - this.bubbleHeight) {
                n2 = 1;
            }
            else {
                n2 = 2;
            }
            if (this.scroller == null) {
                this.scroller = new DragScroller(this.baseX, this.baseY, this.bubbleWidth, n, 0, 0, this.details.size() * GameState.lineHeight - n, true);
            }
            else {
                this.scroller.maxOffset = this.details.size() * GameState.lineHeight - n;
                if (this.scroller.maxOffset < 0) {
                    this.scroller.maxOffset = 0;
                }
            }
            if (n2 == 0) {
                this.scroller.setOffset(this.scroller.maxOffset);
            }
            else if (n2 == 1) {
                this.scroller.setOffset(offset);
                this.scroller.targetOffset = offset;
            }
            else {
                this.scroller.setOffset(offset + index * GameState.lineHeight);
            }
        }
        else if (b == 0) {
            this.scroller = new DragScroller(this.baseX, this.baseY, this.bubbleWidth, n, 0, 0, this.details.size() * GameState.lineHeight - n, true);
            this.scroller.setOffset(this.scroller.maxOffset);
            this.scroller.targetOffset = this.scroller.maxOffset;
            this.lastDetailIndex = this.details.size() - 1;
        }
    }

    public final void sendAndClear() {
        // Only kind 3 tabs send from here, and only from a non-empty box, which is then emptied;
        // nothing is added to the tab's lines.
        if (this.menu != null && this.menu.getText().length() > 0 && this.kind == 3) {
            Network.instance().send((byte)0, this.menu.getText(), 0, (byte)0);
            this.menu.setText("");
        }
    }

    public void onRelease() {
    }

    /**
     * b is the tint (0 to 9; anything else is treated as 4), b2 picks a side marker, x insets both
     * sides, y is the height and y2 is one below the top. The b3 blink only happens on wide
     * screens.
     */
    public final void drawBubble(final Painter painter, byte b, final byte b2, final int x, final int y, final int y2, boolean b3) {
        if (!GameState.isWide()) {
            b3 = false;
        }
        if (b < 0 || b > 9) {
            b = 4;
        }
        final byte b4 = b;
        int color = 0;
        switch (b) {
            case 0: {
                color = -10250290;
                break;
            }
            case 1: {
                color = -8147265;
                break;
            }
            case 2: {
                color = -1942704;
                break;
            }
            case 3: {
                color = -1930179;
                break;
            }
            case 4: {
                color = -4683678;
                break;
            }
            case 6: {
                color = -336031;
                break;
            }
            case 5: {
                color = -8009115;
                break;
            }
            case 7: {
                color = -2764079;
                break;
            }
            case 8: {
                color = -3704225;
                break;
            }
            case 9: {
                color = -986896;
                break;
            }
        }
        // The fill spans bubbleWidth + 4 - 2x pixels from baseX - 2 + x, e.g. width 100 and x 3
        // gives 98 pixels starting at baseX + 1.
        painter.setColor(color);
        final int n = this.baseX - 2 + x;
        final int n2 = y2 - 1;
        final int n3 = this.bubbleWidth + 4 - (x << 1);
        final int n4 = y;
        painter.fillRect(n, n2, n3, n4);
        // While blinking, the outline uses the case 10 colour and corner frames for 6 of every 12
        // ticks.
        if (b3 && GameState.blinkTick % 12 < 6) {
            b = 10;
        }
        switch (b) {
            case 0: {
                color = -14131303;
                break;
            }
            case 1: {
                color = -12750201;
                break;
            }
            case 2: {
                color = -6345178;
                break;
            }
            case 3: {
                color = -6203113;
                break;
            }
            case 4: {
                color = -7708871;
                break;
            }
            case 6: {
                color = -2183124;
                break;
            }
            case 5: {
                color = -10970049;
                break;
            }
            case 7: {
                color = -8027262;
                break;
            }
            case 9: {
                color = -5131855;
                break;
            }
            case 8: {
                color = -6598604;
                break;
            }
            case 10: {
                color = -16777216;
                break;
            }
        }
        painter.setColor(color);
        // Each tint owns four corner frames starting at 4*b, drawn top-left, top-right,
        // bottom-left, bottom-right; tint 2 uses frames 8 to 11. The 1 px edges below fill the
        // gaps between the corners.
        ChatItem.icons.drawFrame(b << 2, n, n2, 0, 0, painter);
        ChatItem.icons.drawFrame(1 + (b << 2), n - this.tailWidth + n3 + 1, n2, 0, 0, painter);
        ChatItem.icons.drawFrame(2 + (b << 2), n, n2 + y - 4, 0, 0, painter);
        ChatItem.icons.drawFrame(3 + (b << 2), n - this.tailWidth + n3 + 1, n2 + y - 4, 0, 0, painter);
        painter.fillRect(n, y2 + 3, 1, y - 8);
        painter.fillRect(n - 1 + n3, y2 + 3, 1, y - 8);
        painter.fillRect(n + 4, y2 - 1, n3 - 8, 1);
        painter.fillRect(n + 4, y2 + y - 2, n3 - 8, 1);
        // b2 1 draws a 7x7 marker just left of the bubble, and b2 2 draws one at its right edge.
        if (b2 == 1) {
            painter.drawRegion(BaseHandler.sheet, 0, 7, 7, 7, 0, n - 6, n2 + 13 - 1, 0);
        }
        else if (b2 == 2) {
            painter.drawRegion(BaseHandler.sheet, 0, 0, 7, 7, 0, n + n3 - 1, n2 + 13 - 1, 0);
        }
    }
}
