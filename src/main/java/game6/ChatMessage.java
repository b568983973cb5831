/*
 * Models one chat channel: it keeps the wrapped message lines in detailList, tracks unread state
 * and draws rounded message bubbles. Incoming text enters through appendLines and the player's own
 * typed text through appendMessage. Both wrap the text to the panel width, turn each line into a
 * styled TextLine via makePages, recompute contentHeight with updateHeight and, when this channel
 * is the visible panel, tell Game.panel how many lines arrived. adjustScroll then resizes or
 * rebuilds the ScrollController from the same line count, so updateHeight and adjustScroll both
 * count each line as Game.charWidth pixels.
 */
package game6;

public class ChatMessage extends BaseScreen {

    /**
     * Pulls the right-hand corner sprites left in drawBubble so they sit inside the bubble's right
     * edge.
     */
    public int shadowOffset;
    public int baseX;
    public int baseY;
    public int bubbleWidth;
    public int bubbleHeight;
    public int lineCount;
    
    public int firstLine;
    /**
     * Index of the last stored line; adjustScroll sets it when it rebuilds the scroll bar.
     */
    public int lastLine;
    
    public ScrollController scrollBar;
    public ObjectList detailList;
    public String text;
    public String shortText;
    public String previewText;
    /**
     * Stays -1 until an unseen message arrives; appendLines then sets it to a value from
     * MathUtil.randomRange(1, 11).
     */
    public byte flashTimer;
    public boolean unread;
    public TextBox input;
    public byte kind;
    public int contentHeight;
    /**
     * Counts chooseStyle calls on highlighted channels, so their lines alternate between two
     * styles.
     */
    private int toggle;
    /**
     * Set to 1 when the channel was created with the world, system or notice channel name; this
     * switches chooseStyle to alternating styles.
     */
    private byte highlight;
    public Backdrop background;

    /**
     * Derives two shortened labels from msg. For the 11-character "HelloWorld!", shortText becomes
     * "Hello" (the first 5 chars) and previewText "HelloWorl..." (the first 9 chars plus an
     * ellipsis); shorter messages keep the full text.
     */
    public ChatMessage(String msg, byte kind) {
        this.shadowOffset = 5;
        this.detailList = new ObjectList("ChatDetail.vecDetail");
        this.flashTimer = -1;
        this.unread = false;
        this.kind = 0;
        this.contentHeight = 0;
        this.toggle = 0;
        this.highlight = 0;
        this.background = new Backdrop();
        this.text = msg;
        this.kind = kind;
        this.shortText = msg;
        if (msg.length() >= 5) {
            this.shortText = msg.substring(0, 5);
        }
        this.previewText = msg;
        if (msg.length() >= 10) {
            this.previewText = String.valueOf(new StringBuffer(String.valueOf(msg.substring(0, 9))).append("...").toString());
        }
        // Only kind 0 gets an input box, docked along the bottom of the panel and as wide as it;
        // updateHeight and adjustScroll subtract its height from the visible area.
        if (this.kind == 0) {
            this.input = new TextBox(Game.panel.x, ((ViewConfig)Game.panel).y + Game.panel.height - TextBox.defaultHeight() - ((ViewConfig)Game.panel).margin / 2, Game.panel.width);
        }
        else if (this.kind == 2) {
            this.text = Strings.partyChannel;
        }
        if (msg.compareTo(Strings.worldChannel) == 0 || msg.compareTo(Strings.systemChannel) == 0 || msg.compareTo(Strings.noticeChannel) == 0) {
            this.highlight = 1;
        }
        // The backdrop sits to the right of the panel, offset by twice the panel margin, and spans
        // the panel's height.
        this.background.setup(Game.panel.x + Game.panel.width + (((ViewConfig)Game.panel).margin << 1), ((ViewConfig)Game.panel).y, Game.panel.height, -7967666);
    }

    /**
     * s is the incoming text and s2 the sender name used to pick a style; a non-negative n forces
     * that style byte instead. An empty s changes nothing.
     */
    public final void appendLines(final String s, final String s2, final int n) {
        if (s.length() > 0) {
            final String[] lines = Fonts.chatFont.splitLines(s, Game.panel.width);
            byte style;
            if (n >= 0) {
                style = (byte)n;
            }
            else {
                style = this.chooseStyle(s2);
            }
            final TextLine[] pages;
            if ((pages = makePages(lines, style)) != null) {
                for (int i = 0; i < pages.length; ++i) {
                    this.detailList.add(pages[i]);
                }
            }
            this.updateHeight();
            // Reports new lines only when there is overflow to scroll and this chat is the active
            // panel on the visible screen.
            if (this.contentHeight > 0 && Game.activeScreen == Game.panel && Game.panel.activePanel != null && Game.panel.activePanel == this) {
                Game.panel.onLinesAdded(lines.length, (byte)1);
            }
            // Messages arriving while this chat is not shown are flagged as unread
            if (((Game.panel.activePanel == null || Game.panel.activePanel == this) && Game.activeScreen == Game.panel) || this.text.compareTo(Strings.systemChannel) == 0) {
                return;
            }
            // The system channel never becomes unread. No chat does either while the panel screen
            // is shown with this chat, or no chat, active.
            this.unread = true;
            this.flashTimer = (byte)MathUtil.randomRange(1, 11);
        }
    }
    
    /**
     * Sends the text typed in the input box, not s. The text is shown locally as "displayName:
     * text", styled by comparing s with the player's own name, then sent over the network with
     * this.text as the channel. The input box is cleared even when it was empty.
     */
    public final void appendMessage(final String s) {
        String message = "";
        if (this.input != null) {
            message = this.input.getText();
        }
        if (message.length() > 0) {
            final String[] lines = Fonts.chatFont.splitLines(new StringBuffer(String.valueOf(World.game.displayName)).append(": ").append(message).toString(), Game.panel.width);
            final TextLine[] pages;
            if ((pages = makePages(lines, this.chooseStyle(s))) != null) {
                for (int i = 0; i < pages.length; ++i) {
                    this.detailList.add(pages[i]);
                }
            }
            this.updateHeight();
            // Unlike appendLines, this notifies the panel even when contentHeight is 0.
            if (Game.activeScreen == Game.panel && Game.panel.activePanel != null && Game.panel.activePanel == this) {
                Game.panel.onLinesAdded(lines.length, (byte)1);
            }
            Network.getInstance().sendChat(this.text, message);
        }
        if (this.input != null) {
            this.input.setText("");
        }
    }

    /**
     * contentHeight is how far the lines overflow the visible area. For example, 20 lines at a
     * charWidth of 12 take 240 px; with a 200 px panel and a 20 px input box the visible part is
     * 200 - 22 = 178, giving 62. A kind without an input box uses the full panel height, and a
     * result below 0 becomes 0.
     */
    public final void updateHeight() {
        this.contentHeight = this.detailList.size() * Game.charWidth - (Game.panel.height - ((this.kind == 0) ? (TextBox.defaultHeight() + 2) : 0));
        if (this.contentHeight < 0) {
            this.contentHeight = 0;
        }
    }

    /**
     * Wraps each line in a TextLine carrying the same style byte. Null or empty input returns null
     * rather than an empty array, so callers must null-check.
     */
    public static TextLine[] makePages(final String[] array, final byte flags) {
        if (array == null || array.length == 0) {
            return null;
        }
        final TextLine[] array2 = new TextLine[array.length];
        for (int i = 0; i < array.length; ++i) {
            array2[i] = new TextLine(array[i], flags);
        }
        return array2;
    }

    /**
     * Highlighted channels ignore s and alternate: even toggle counts give style 0, and odd ones
     * give 1 in styleMode 1 or 5 otherwise. On other channels the player's own name gets 5, and
     * other senders get 1 in styleMode 1 or 0 otherwise.
     */
    private byte chooseStyle(final String s) {
        int n = 0;
        if (this.highlight == 1) {
            if (this.toggle % 2 == 0) {
                n = 0;
            }
            else {
                n = ((Game.styleMode == 1) ? 1 : 5);
            }
            ++this.toggle;
        }
        else if (s.compareTo(World.game.displayName) == 0) {
            n = 5;
        }
        else if (Game.styleMode == 1) {
            return 1;
        }
        return (byte)n;
    }

    public void paint(final PaintContext paintContext) {
        super.paint(paintContext);
    }

    public void update() {
    }

    public void onHide() {
    }

    public void refresh() {
        super.refresh();
    }
    
    /**
     * b == 1 updates the existing bar after lines were added and keeps the reader's position; b ==
     * 0 builds a new bar and jumps to the bottom; any other b does nothing. The local bubbleHeight
     * excludes the input box, while the position test below uses the full field value.
     */
    public final void adjustScroll(final int firstline, final byte b) {
        int bubbleHeight = this.bubbleHeight;
        if (this.input != null) {
            bubbleHeight -= this.input.height;
        }
        if (b == 1) {
            final int offset = this.scrollBar.offset;
            int n = 0;
            // Classifies the current offset. At the top or bottom (case 0) the view follows the
            // newest line; more than a bubble's height above the bottom (case 1) it stays put;
            // otherwise (case 2) it moves down with the added lines. With maxOffset 300 and
            // bubbleHeight 100, offset 150 gives case 1 and offset 250 gives case 2.
            if (offset == 0 || offset == this.scrollBar.maxOffset) {
                n = 0;
            }
            else if (offset < this.scrollBar.maxOffset - this.bubbleHeight) {
                n = 1;
            }
            else {
                n = 2;
            }
            if (this.scrollBar == null) {
                this.scrollBar = new ScrollController(this.baseX, this.baseY, this.bubbleWidth, bubbleHeight, 0, 0, this.detailList.size() * Game.charWidth - bubbleHeight, true);
            }
            else {
                // maxOffset is recomputed from the new line count and clamped to 0 when all lines
                // fit.
                this.scrollBar.maxOffset = this.detailList.size() * Game.charWidth - bubbleHeight;
                if (this.scrollBar.maxOffset < 0) {
                    this.scrollBar.maxOffset = 0;
                }
            }
            if (n == 0) {
                this.scrollBar.scrollTo(this.scrollBar.maxOffset);
            }
            else if (n == 1) {
                this.scrollBar.scrollTo(offset);
                this.scrollBar.targetOffset = offset;
            }
            else {
                // Moves the view down by firstline lines of Game.charWidth pixels each.
                this.scrollBar.scrollTo(offset + firstline * Game.charWidth);
            }
        }
        else if (b == 0) {
            this.scrollBar = new ScrollController(this.baseX, this.baseY, this.bubbleWidth, bubbleHeight, 0, 0, this.detailList.size() * Game.charWidth - bubbleHeight, true);
            this.scrollBar.scrollTo(this.scrollBar.maxOffset);
            this.scrollBar.targetOffset = this.scrollBar.maxOffset;
            // lastLine is set only on a rebuild; the b == 1 path leaves it unchanged.
            this.lastLine = this.detailList.size() - 1;
        }
    }
    
    /**
     * Only kind 3 sends here, through sendMessage rather than sendChat, and only with non-empty
     * input; the box is cleared after sending.
     */
    public final void sendInput() {
        if (this.input != null && this.input.getText().length() > 0 && this.kind == 3) {
            Network.getInstance().sendMessage((byte)0, this.input.getText(), 0, (byte)0);
            this.input.setText("");
        }
    }

    public void onTouch() {
    }

    /**
     * b picks one of ten color styles, and b2 places a pointer arrow (1 for left, 2 for right,
     * anything else for none). inset shrinks the bubble equally on both sides, and b3 asks for
     * blinking, which is dropped while chat is disabled.
     */
    public final void drawBubble(final PaintContext paintContext, byte b, final byte b2, final int inset, final int height, final int top, final boolean b3) {
        boolean b4 = b3;
        if (!Game.isChatEnabled()) {
            b4 = false;
        }
        byte b5;
        // Styles outside 0..9 fall back to style 4, which shares its colors with the default
        // branch.
        if (b < 0 || b > 9) {
            b5 = 4;
        }
        else {
            b5 = b;
        }
        switch (b = b5) {
        	case 4:
        	default:
        		paintContext.setColor(-4683678);
        		break;
        	case 5:
        		paintContext.setColor(-8009115);
        		break;
        	case 6:
        		paintContext.setColor(-336031);
        		break;
        	case 7:
        		paintContext.setColor(-2764079);
        		break;
        	case 3:
        		paintContext.setColor(-1930179);
        		break;
        	case 2:
        		paintContext.setColor(-1942704);
        		break;
        	case 8:
        		paintContext.setColor(-3704225);
        		break;
        	case 9:
        		paintContext.setColor(-986896);
        		break;
        	case 0:
        		paintContext.setColor(-10250290);
        		break;
        	case 1:
        		paintContext.setColor(-8147265);
        		break;
        }
        // The bubble rectangle starts 2 px left of baseX plus inset and 1 px above top, and is
        // bubbleWidth + 4 - 2 * inset wide; with bubbleWidth 100 and inset 3 that gives 98 px.
        final int n4 = this.baseX - 2 + inset;
        final int n5 = top - 1;
        final int n6 = this.bubbleWidth + 4 - (inset << 1);
        final int n7 = height;
        paintContext.fillRect(n4, n5, n6, n7);
        // Blinking bubbles alternate to the black border every few frames
        if (b4 && Game.frameTick % 12 < 6) {
            // Style 10 exists only in the border switch, so the fill drawn above keeps its normal
            // color, and the corners come from frames 40 to 43.
            b = 10;
        }
        switch (b) {
        	case 5:
        		paintContext.setColor(-10970049);
        		break;
        	case 4:
        	default:
        		paintContext.setColor(-7708871);
        		break;
        	case 6:
        		paintContext.setColor(-2183124);
        		break;
        	case 7:
        		paintContext.setColor(-8027262);
        		break;
        	case 3:
        		paintContext.setColor(-6203113);
        		break;
        	case 2:
        		paintContext.setColor(-6345178);
        		break;
        	case 8:
        		paintContext.setColor(-6598604);
        		break;
        	case 9:
        		paintContext.setColor(-5131855);
        		break;
        	case 0:
        		paintContext.setColor(-14131303);
        		break;
        	case 1:
        		paintContext.setColor(-12750201);
        		break;
        	case 10:
        		paintContext.setColor(-16777216);
        		break;
        }
        // cornerSprites holds four frames per style, in the order top-left, top-right,
        // bottom-left, bottom-right; style 3 uses frames 12 to 15.
        BaseScreen.cornerSprites.drawFrame(b << 2, n4, n5, 0, 0, paintContext);
        BaseScreen.cornerSprites.drawFrame((b << 2) + 1, n4 - this.shadowOffset + n6 + 1, n5, 0, 0, paintContext);
        BaseScreen.cornerSprites.drawFrame((b << 2) + 2, n4, n5 + n7 - 4, 0, 0, paintContext);
        BaseScreen.cornerSprites.drawFrame((b << 2) + 3, n4 - this.shadowOffset + n6 + 1, n5 + n7 - 4, 0, 0, paintContext);
        
        // Straight 1 px edges join the corners in the border color set above. The side edges start
        // 3 px below top, and the top and bottom edges are inset 4 px from each end.
        paintContext.fillRect(n4, top + 3, 1, n7 - 8);
        paintContext.fillRect(n4 - 1 + n6, top + 3, 1, n7 - 8);
        paintContext.fillRect(n4 + 4, top - 1, n6 - 8, 1);
        paintContext.fillRect(n4 + 4, top + n7 - 2, n6 - 8, 1);
        // The arrow comes from the 7x7 region at y 7 of arrowImage for the left side and at y 0
        // for the right side.
        if (b2 == 1) {
            paintContext.drawRegion(BaseScreen.arrowImage, 0, 7, 7, 7, 0, n4 - 6, n5 + 12, 0);
        }
        else if (b2 == 2) {
            paintContext.drawRegion(BaseScreen.arrowImage, 0, 0, 7, 7, 0, n4 + n6 - 1, n5 + 12, 0);
        }
    }
}
