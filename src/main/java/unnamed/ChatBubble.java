/*
 * A chat channel that keeps its wrapped lines as ChatLine entries in vecDetail, shows them through
 * a ScrollView, and for type 0 has a TextBox for typing. showText (incoming) and sendMessage
 * (outgoing) both wrap text to the chat panel width and turn the lines into styled ChatLines with
 * createPages. They then recompute maxScroll and, when this channel is the active one on screen,
 * ask Game.chatPanel to scroll. Incoming text on a channel that isn't being viewed marks it unread
 * with a random blink delay. paintBubble draws a coloured rounded box with corner sprites and an
 * optional pointer arrow.
 */
package unnamed;

public class ChatBubble extends BaseHandler
{
    /**
     * paintBubble moves the right-hand corner sprites left by this many pixels.
     */
    public int shadowOffset = 5;
    public int bubbleX;
    public int bubbleY;
    public int bubbleWidth;
    public int bubbleHeight;
    public int maxWidth;
    public int lineCount;
    public int lastLine;
    public ScrollView rideState;
    public ObjectList vecDetail;
    public String text;
    public String shortText;
    public String abbrevText;
    public byte blinkDelay;
    public boolean unread;
    public TextBox menu;
    public byte type;
    public int maxScroll;
    private int toggle;
    private byte styleMode;
    public HeaderBar header;

    public ChatBubble(final String text, final byte type) {
        this.vecDetail = new ObjectList("ChatDetail.vecDetail");
        this.blinkDelay = -1;
        this.unread = false;
        this.type = 0;
        this.maxScroll = 0;
        this.toggle = 0;
        this.styleMode = 0;
        this.header = new HeaderBar();
        this.text = text;
        this.type = type;
        this.shortText = text;
        // For "Hello world" (11 characters), shortText is "Hello" and abbrevText is "Hello
        // wor...". Text under 10 characters stays whole in abbrevText.
        if (text.length() >= 5) {
            this.shortText = text.substring(0, 5);
        }
        this.abbrevText = text;
        if (text.length() >= 10) {
            this.abbrevText = new String(String.valueOf(text.substring(0, 9))) + "...";
        }
        // Only type 0 gets an input box, placed along the bottom of the chat panel. For other
        // types menu is null, so sendMessage sends nothing.
        if (this.type == 0) {
            this.menu = new TextBox(Game.chatPanel.x, ((ChatTabPanel)Game.chatPanel).y + Game.chatPanel.height - TextBox.boxHeight() - ((ChatTabPanel)Game.chatPanel).padding / 2, Game.chatPanel.width);
        }
        else if (this.type == 2) {
            this.text = Strings.infoChannelName;
        }
        // This compares the constructor argument, not this.text, so a type-2 channel is judged by
        // its original name. A styleMode of 1 makes pickStyle alternate colours.
        if (text.compareTo(Strings.systemChannelName) == 0 || text.compareTo(Strings.noticeChannelName) == 0 || text.compareTo(Strings.announceChannelName) == 0) {
            this.styleMode = 1;
        }
        else {
            this.styleMode = 0;
        }
        // The header is placed to the right of the chat panel, offset by twice the panel padding.
        this.header.layout(Game.chatPanel.x + Game.chatPanel.width + (((ChatTabPanel)Game.chatPanel).padding << 1), ((ChatTabPanel)Game.chatPanel).y, Game.chatPanel.height, -7967666);
    }
    
    public final void showText(final String text, final String sender, final int style) {
        if (text.length() > 0) {
            final String[] lines = Fonts.chatFont.wrapText(text, Game.chatPanel.width);
            byte pickStyle;
            // A non-negative style is used as given. A negative one lets pickStyle choose by
            // sender, and it is picked once per message so every wrapped line shares it.
            if (style >= 0) {
                pickStyle = (byte)style;
            }
            else {
                pickStyle = this.pickStyle(sender);
            }
            final ChatLine[] pages;
            if ((pages = createPages(lines, pickStyle)) != null) {
                for (int i = 0; i < pages.length; ++i) {
                    this.vecDetail.add(pages[i]);
                }
            }
            this.updateLayout();
            // The panel scrolls only when the text overflows and the user is looking at this very
            // channel.
            if (this.maxScroll > 0 && Game.currentScreen == Game.chatPanel && Game.chatPanel.activeChat != null && Game.chatPanel.activeChat == this) {
                Game.chatPanel.updateScroll(lines.length, (byte)1);
            }
            // The channel is not marked unread while the chat panel is on screen showing this
            // channel or no channel, and the notice channel is never marked unread.
            if (((Game.chatPanel.activeChat == null || Game.chatPanel.activeChat == this) && Game.currentScreen == Game.chatPanel) || this.text.compareTo(Strings.noticeChannelName) == 0) {
                return;
            }
            this.unread = true;
            this.blinkDelay = (byte)MathUtil.randomInRange(1, 11);
        }
    }
    
    /**
     * The local echo is prefixed with the player's display name, but only the raw message is sent
     * with this.text as the channel. The box is cleared even when it was empty.
     */
    public final void sendMessage(final String sender) {
        String message = "";
        if (this.menu != null) {
            message = this.menu.getText();
        }
        if (message.length() > 0) {
            final String[] lines = Fonts.chatFont.wrapText(String.valueOf(GameWorldScreen.playerData.displayName) + ": " + message, Game.chatPanel.width);
            final ChatLine[] pages;
            if ((pages = createPages(lines, this.pickStyle(sender))) != null) {
                for (int i = 0; i < pages.length; ++i) {
                    this.vecDetail.add(pages[i]);
                }
            }
            this.updateLayout();
            if (Game.currentScreen == Game.chatPanel && Game.chatPanel.activeChat != null && Game.chatPanel.activeChat == this) {
                Game.chatPanel.updateScroll(lines.length, (byte)1);
            }
            Messenger.getInstance().sendChat(this.text, message);
        }
        if (this.menu != null) {
            this.menu.setText("");
        }
    }
    
    public final void updateLayout() {
        // maxScroll is the content height minus the visible height, where type 0 loses the input
        // box plus 2 px. For example, 20 lines at 12 px is 240; a panel 200 high with a 20 px box
        // leaves 178 visible, so maxScroll is 62. The result is floored at 0.
        this.maxScroll = this.vecDetail.size() * Game.lineHeight - (Game.chatPanel.height - ((this.type == 0) ? (TextBox.boxHeight() + 2) : 0));
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
    }
    
    /**
     * Returns null for null or empty input, so callers skip adding. Otherwise there is one
     * ChatLine per wrapped line, all in the same style.
     */
    public static ChatLine[] createPages(final String[] lines, final byte style) {
        if (lines == null || lines.length == 0) {
            return null;
        }
        final ChatLine[] pages = new ChatLine[lines.length];
        for (int i = 0; i < lines.length; ++i) {
            pages[i] = new ChatLine(lines[i], style);
        }
        return pages;
    }
    
    /**
     * In styleMode 1 the sender is ignored. toggle counts calls: even counts give 0, odd counts
     * give 1 or 5 depending on chatColorMode. Otherwise the player's own messages get 5, and
     * others get 1 under chatColorMode 1, else 0.
     */
    private byte pickStyle(final String sender) {
        byte b = 0;
        if (this.styleMode == 1) {
            if (this.toggle % 2 != 0) {
                b = (byte)((Game.chatColorMode == 1) ? 1 : 5);
            }
            ++this.toggle;
        }
        else if (sender.compareTo(GameWorldScreen.playerData.displayName) == 0) {
            b = 5;
        }
        else if (Game.chatColorMode == 1) {
            b = 1;
        }
        return b;
    }
    
    public void paint(final ScreenGraphics screenGraphics) {
        super.paint(screenGraphics);
    }
    
    public void update() {
    }
    
    public void reset() {
    }
    
    public void handleInput() {
        super.handleInput();
    }
    
    public final void updateScroll(final int lines, final byte mode) {
        // The visible height excludes the input box when there is one.
        int viewHeight = this.bubbleHeight;
        if (this.menu != null) {
            viewHeight -= this.menu.height;
        }
        if (mode == 1) {
            int offset = this.rideState.offset;
            int scrollMode = 0;
            // At the top (offset 0) or exactly at the bottom, the view snaps to the new bottom
            // (mode 0). More than bubbleHeight above the bottom, it holds its place (mode 1).
            // Otherwise it moves down by the added lines (mode 2). For example, with maxOffset 300
            // and bubbleHeight 100, offset 150 holds; offset 250 with 2 new 12 px lines scrolls to
            // 274.
            if (offset != 0 && offset != this.rideState.maxOffset) {
                if (offset < this.rideState.maxOffset - this.bubbleHeight) {
                    scrollMode = 1;
                }
                else {
                    scrollMode = 2;
                }
            }
            if (this.rideState == null) {
                this.rideState = new ScrollView(this.bubbleX, this.bubbleY, this.bubbleWidth, viewHeight, 0, 0, this.vecDetail.size() * Game.lineHeight - viewHeight, true);
            }
            else {
                // When the view is reused, only its maximum is refreshed, clamped so a short
                // history never gives a negative limit.
                this.rideState.maxOffset = this.vecDetail.size() * Game.lineHeight - viewHeight;
                if (this.rideState.maxOffset < 0) {
                    this.rideState.maxOffset = 0;
                }
            }
            if (scrollMode == 0) {
                this.rideState.scrollTo(this.rideState.maxOffset);
            }
            else if (scrollMode == 1) {
                this.rideState.scrollTo(offset);
                this.rideState.targetOffset = offset;
            }
            else {
                offset += lines * Game.lineHeight;
                this.rideState.scrollTo(offset);
            }
        }
        else if (mode == 0) {
            // Mode 0 rebuilds the view and jumps to the newest line. lastLine becomes the last
            // index, or -1 when there are no lines.
            this.rideState = new ScrollView(this.bubbleX, this.bubbleY, this.bubbleWidth, viewHeight, 0, 0, this.vecDetail.size() * Game.lineHeight - viewHeight, true);
            this.rideState.scrollTo(this.rideState.maxOffset);
            this.rideState.targetOffset = this.rideState.maxOffset;
            this.lastLine = this.vecDetail.size() - 1;
        }
    }
    
    public final void submit() {
        // Mail is sent only for type 3 with non-empty box text, and the box is cleared only in
        // that case.
        if (this.menu != null && this.menu.getText().length() > 0 && this.type == 3) {
            Messenger.getInstance().sendMail((byte)0, this.menu.getText(), 0, (byte)0);
            this.menu.setText("");
        }
    }
    
    public void close() {
    }
    
    public final void paintBubble(final ScreenGraphics screenGraphics, byte style, final byte arrowSide, final int inset, final int height, final int top, boolean flash) {
        // Turning flashing off globally forces a steady border.
        if (!Game.isFlashEnabled()) {
            flash = false;
        }
        // Out-of-range styles fall back to 4, so corner frame indexes stay within styles 0 to 10.
        if (style < 0 || style > 9) {
            style = 4;
        }
        switch (style) {
            default: {
                screenGraphics.setColor(-4683678);
                break;
            }
            case 0: {
                screenGraphics.setColor(-10250290);
                break;
            }
            case 1: {
                screenGraphics.setColor(-8147265);
                break;
            }
            case 2: {
                screenGraphics.setColor(-1942704);
                break;
            }
            case 3: {
                screenGraphics.setColor(-1930179);
                break;
            }
            case 4: {
                screenGraphics.setColor(-4683678);
                break;
            }
            case 5: {
                screenGraphics.setColor(-8009115);
                break;
            }
            case 6: {
                screenGraphics.setColor(-336031);
                break;
            }
            case 7: {
                screenGraphics.setColor(-2764079);
                break;
            }
            case 8: {
                screenGraphics.setColor(-3704225);
                break;
            }
            case 9: {
                screenGraphics.setColor(-986896);
                break;
            }
        }
        // The box reaches 2 px beyond the bubble on each side, shrunk by inset on both. With
        // bubbleX 10, bubbleWidth 100 and inset 3, left is 11 and width is 98.
        final int left = this.bubbleX - 2 + inset;
        final int rectTop = top - 1;
        final int width = this.bubbleWidth + 4 - (inset << 1);
        final int rectHeight = height;
        screenGraphics.fillRect(left, rectTop, width, rectHeight);
        // blink the border every few frames
        if (flash && Game.frameCount % 12 < 6) {
            // The flash phase is the first 6 of every 12 frames. During it, style 10 supplies both
            // the border colour and the corner frames.
            style = 10;
        }
        switch (style) {
            default: {
                screenGraphics.setColor(-7708871);
                break;
            }
            case 0: {
                screenGraphics.setColor(-14131303);
                break;
            }
            case 1: {
                screenGraphics.setColor(-12750201);
                break;
            }
            case 2: {
                screenGraphics.setColor(-6345178);
                break;
            }
            case 3: {
                screenGraphics.setColor(-6203113);
                break;
            }
            case 4: {
                screenGraphics.setColor(-7708871);
                break;
            }
            case 5: {
                screenGraphics.setColor(-10970049);
                break;
            }
            case 6: {
                screenGraphics.setColor(-2183124);
                break;
            }
            case 7: {
                screenGraphics.setColor(-8027262);
                break;
            }
            case 8: {
                screenGraphics.setColor(-6598604);
                break;
            }
            case 9: {
                screenGraphics.setColor(-5131855);
                break;
            }
            case 10: {
                screenGraphics.setColor(-16777216);
                break;
            }
        }
        // Each style owns four consecutive corner frames starting at style*4, drawn top-left,
        // top-right, bottom-left, bottom-right. The bottom corners sit 4 px above the box's lower
        // edge.
        BaseHandler.cornerSprites.drawFrame(style << 2, left, rectTop, 0, 0, screenGraphics);
        BaseHandler.cornerSprites.drawFrame((style << 2) + 1, left - this.shadowOffset + width + 1, rectTop, 0, 0, screenGraphics);
        BaseHandler.cornerSprites.drawFrame((style << 2) + 2, left, rectTop + rectHeight - 4, 0, 0, screenGraphics);
        BaseHandler.cornerSprites.drawFrame((style << 2) + 3, left - this.shadowOffset + width + 1, rectTop + rectHeight - 4, 0, 0, screenGraphics);
        // The 1 px edge lines are shortened so they meet the corner sprites without overlapping
        // them.
        screenGraphics.fillRect(left, top + 3, 1, rectHeight - 8);
        screenGraphics.fillRect(left - 1 + width, top + 3, 1, rectHeight - 8);
        screenGraphics.fillRect(left + 4, top - 1, width - 8, 1);
        screenGraphics.fillRect(left + 4, top + rectHeight - 2, width - 8, 1);
        // arrowSide 1 draws the lower 7x7 half of arrowImage off the left edge, and 2 draws the
        // upper half off the right edge. Any other value draws no arrow.
        if (arrowSide == 1) {
            screenGraphics.drawRegion(BaseHandler.arrowImage, 0, 7, 7, 7, 0, left - 6, rectTop + 12, 0);
        }
        else if (arrowSide == 2) {
            screenGraphics.drawRegion(BaseHandler.arrowImage, 0, 0, 7, 7, 0, left + width - 1, rectTop + 12, 0);
        }
    }
}
