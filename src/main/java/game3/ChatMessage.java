/*
 * Holds one chat conversation: its title, the wrapped lines received so far (pieces), unread
 * state, scroll state and the drawing of its bubble. showMessage and showNameMessage wrap text to
 * the chat screen width, turn the lines into ChatEntry objects through createPieces, append them,
 * recompute textWidth, and scroll Game.chatScreen when this chat is the visible active one.
 * showNameMessage also sends the text typed into owner, which only kind 0 creates. layoutBubble
 * builds or updates the DragScroller from the piece count, and drawBubble paints fill, corners,
 * edges and an optional arrow. The constructor reads Game.chatScreen geometry, so that screen must
 * exist first.
 */
package game3;

public class ChatMessage extends Widget {

    /**
     * Pulled back from the right-hand corner positions in drawBubble.
     */
    public int shadowOffset;
    public int left;
    public int top;
    public int width;
    public int height;
    public int scrollPos;
    public int firstPiece;
    public int lastPiece;
    public DragScroller scrollBar;
    public ObjectList pieces;
    /**
     * Used as the channel name when sending, and compared with the quiet channel name to suppress
     * unread marking.
     */
    public String fullText;
    public String shortText;
    public String abbrevText;
    /**
     * Stays -1 until the chat is marked unread, then gets a random value from
     * MathUtil.randomBetween(1, 11).
     */
    public byte colorIndex;
    public boolean hasNew = false;
    /**
     * Text input; created only for messageKind 0, so other kinds never send from showNameMessage.
     */
    public Skin owner;
    public byte messageKind;
    /**
     * Holds how many pixels of lines exceed the visible area, not a text width; 0 when everything
     * fits.
     */
    public int textWidth;
    /**
     * Counts lines coloured on system channels so that the colours alternate.
     */
    private int colorToggle;
    private byte isSystemMessage;
    public Backdrop bubbleShape;

    /**
     * For a 12-character msg, shortText keeps the first 5 characters and abbrevText the first 9
     * plus "...". A 5-character msg keeps all five in shortText, and abbrevText stays whole below
     * 10 characters.
     */
    public ChatMessage(String msg, byte b) {
        this.shadowOffset = 5;
        this.pieces = new ObjectList( "ChatDetail.vecDetail" );
        this.colorIndex = (byte)-1;
        this.messageKind = b;
        this.fullText = msg;
        this.shortText = msg;
        if (msg.length() >= 5) {
            this.shortText = msg.substring(0, 5);
        }
        this.abbrevText = msg;
        if (msg.length() >= 10) {
            this.abbrevText = new StringBuffer(String.valueOf(msg.substring(0, 9))).append("...").toString();
        }
        this.textWidth = 0;
        this.colorToggle = 0;
        this.isSystemMessage = 0;
        this.bubbleShape = new Backdrop();
        if (this.messageKind == 0) {
            // Places the input at the bottom of the chat screen: top + height - preferredHeight -
            // padding / 2.
            this.owner = new Skin(Game.chatScreen.left, (((Inventory) Game.chatScreen).top + Game.chatScreen.height) - Skin.preferredHeight() - (((Inventory)Game.chatScreen).padding / 2), Game.chatScreen.width);
        }
        else if (this.messageKind == 2) {
            // Kind 2 replaces only the title; shortText and abbrevText are already cut from msg.
            this.fullText = Strings.kindTwoChatTitle;
        }
        // The system test uses the original msg, so a kind-2 chat is still judged by the name it
        // was created with.
        if (msg.compareTo(Strings.systemChatName) == 0 || msg.compareTo(Strings.quietChatName) == 0 || msg.compareTo(Strings.noticeChatName) == 0) {
            this.isSystemMessage = 1;
        }
        else {
            this.isSystemMessage = 0;
        }
        // The backdrop starts to the right of the chat screen, twice the padding past its right
        // edge.
        this.bubbleShape.setup(Game.chatScreen.left + Game.chatScreen.width + (((Inventory)Game.chatScreen).padding << 1), ((Inventory)Game.chatScreen).top, Game.chatScreen.height, -7967666);
    }

    /**
     * Empty text does nothing. A non-negative n is used directly as the colour index; a negative n
     * lets pickColor choose from the sender name.
     */
    public final void showMessage(String msg, String user, int n) {
        if (msg.length() > 0) {
            String[] lines = Fonts.chatFont.wrapText(msg, Game.chatScreen.width);
            byte colorByte;
            if (n >= 0) {
                colorByte = (byte)n;
            }
            else {
                colorByte = this.pickColor(user);
            }
            final ChatEntry[] run;
            if ((run = createPieces(lines, colorByte)) != null) {
                for (int i = 0; i < run.length; ++i) {
                    this.pieces.add(run[i]);
                }
            }
            this.updateTextWidth();
            // Scrolling only happens once lines overflow the view.
            if (this.textWidth > 0 && Game.currentScreen == Game.chatScreen && Game.chatScreen.activeChat != null && Game.chatScreen.activeChat == this) {
                Game.chatScreen.scrollLines(lines.length, (byte)1);
            }
            // Mark as unread unless this chat is the one on screen; the quiet channel is never marked
            if ((Game.chatScreen.activeChat != null && Game.chatScreen.activeChat != this || Game.currentScreen != Game.chatScreen) && this.fullText.compareTo(Strings.quietChatName) != 0) {
                this.hasNew = true;
                this.colorIndex = (byte)MathUtil.randomBetween(1, 11);
            }
        }
    }

    /**
     * msg only picks the colour; the line shown is the hero's name, ": " and the typed text, while
     * the network gets fullText and the typed text without the prefix. The input is cleared even
     * when it was empty.
     */
    public final void showNameMessage(String msg) {
        String www = "";
        if (this.owner != null) {
            www = this.owner.getText();
        }
        if (www.length() > 0) {
            final String[] split = Fonts.chatFont.wrapText(String.valueOf(String.valueOf(GameWorldScreen.hero.displayName)) + ": " + www, Game.chatScreen.width);
            final ChatEntry[] array = createPieces(split, this.pickColor(msg));
            if (array != null) {
                for (int i = 0; i < array.length; ++i) {
                    this.pieces.add(array[i]);
                }
            }
            this.updateTextWidth();
            if (Game.currentScreen == Game.chatScreen && Game.chatScreen.activeChat != null && Game.chatScreen.activeChat == this) {
                Game.chatScreen.scrollLines(split.length, (byte)1);
            }
            Network.getInstance().sendChat(this.fullText, www);
        }
        if (this.owner != null) {
            this.owner.setText("");
        }
    }

    public final void updateTextWidth() {
        // Example: 10 pieces at lineHeight 12, screen height 100, kind 0 with preferredHeight 20
        // gives 120 - (100 - 22) = 42. A result below zero becomes 0.
        this.textWidth = this.pieces.size() * Game.lineHeight - (Game.chatScreen.height - ((this.messageKind == 0) ? (Skin.preferredHeight() + 2) : 0));
        if (this.textWidth < 0) {
            this.textWidth = 0;
        }
    }

    /**
     * Returns null for a null or empty array; otherwise one entry per line, all with the same
     * colour.
     */
    public static ChatEntry[] createPieces(final String[] array, final byte b) {
        if (array == null || array.length == 0) {
            return null;
        }
        final ChatEntry[] array2 = new ChatEntry[array.length];
        for (int i = 0; i < array.length; ++i) {
            array2[i] = new ChatEntry(array[i], b);
        }
        return array2;
    }

    /**
     * On system channels even counts give 0 and odd counts give 1 or 5 depending on colorScheme.
     * Lines from the hero's own name get 5, and others get 1 under colorScheme 1, otherwise 0.
     */
    private byte pickColor(final String s) {
        int n;
        if (this.isSystemMessage == 1) {
            // System channels alternate line colours
            n = ((this.colorToggle % 2 == 0) ? 0 : ((Game.colorScheme == 1) ? 1 : 5));
            ++this.colorToggle;
            return (byte)n;
        }
        if (s.compareTo(GameWorldScreen.hero.displayName) == 0) {
            return 5;
        }
        if (Game.colorScheme == 1) {
            return 1;
        }
        return 0;
    }

    public void paint(final Graphics2 c) {
        super.paint(c);
    }

    public void update() {
    }

    public void reset() {
    }

    public void hide() {
        super.hide();
    }

    /**
     * n is the number of lines just added. b == 1 keeps the scroll position sensible after
     * appending, and b == 0 rebuilds the scroller at the bottom. The visible height excludes the
     * input's height.
     */
    public final void layoutBubble(final int n, final byte b) {
        int n2 = this.height;
        if (this.owner != null) {
            n2 -= this.owner.height;
        }
        if (b == 1) {
            final int f = this.scrollBar.position;
            int n3 = 0;
            // 0: stick to the bottom, 1: keep the current position, 2: follow the added lines
            if (f == 0 || f == this.scrollBar.maxPosition) {
                n3 = 0;
            }
            else if (f < this.scrollBar.maxPosition - this.height) {
                n3 = 1;
            }
            else {
                n3 = 2;
            }
            if (this.scrollBar == null) {
                this.scrollBar = new DragScroller(this.left, this.top, this.width, n2, 0, 0, this.pieces.size() * Game.lineHeight - n2, true);
            }
            else {
                this.scrollBar.maxPosition = this.pieces.size() * Game.lineHeight - n2;
                // A chat shorter than the view would give a negative limit, so it is held at 0.
                if (this.scrollBar.maxPosition < 0) {
                    this.scrollBar.maxPosition = 0;
                }
            }
            if (n3 == 0) {
                this.scrollBar.scrollTo(this.scrollBar.maxPosition);
            }
            else if (n3 == 1) {
                this.scrollBar.scrollTo(f);
                // Storing the resting position keeps the scroller at the reader's spot instead of
                // moving back.
                this.scrollBar.restingPosition = f;
            }
            else {
                this.scrollBar.scrollTo(f + n * Game.lineHeight);
            }
        }
        else if (b == 0) {
            this.scrollBar = new DragScroller(this.left, this.top, this.width, n2, 0, 0, this.pieces.size() * Game.lineHeight - n2, true);
            this.scrollBar.scrollTo(this.scrollBar.maxPosition);
            this.scrollBar.restingPosition = this.scrollBar.maxPosition;
            // A fresh layout treats every piece up to the last as shown.
            this.lastPiece = this.pieces.size() - 1;
        }
    }

    /**
     * Only kind 3 chats with typed text send on exit, through the channel message call; the input
     * is then cleared.
     */
    public final void sendOnExit() {
        if (this.owner != null && this.owner.getText().length() > 0 && this.messageKind == 3) {
            Network.getInstance().sendChannelMessage((byte)0, this.owner.getText(), 0, (byte)0);
            this.owner.setText("");
        }
    }

    public void onTap() {
    }

    /**
     * index chooses the colour pair and the corner sprite set, b chooses the arrow side, n insets
     * the box on both sides, n2 is its height and y its top.
     */
    public final void drawBubble(final Graphics2 graphics2, byte index, final byte b, final int n, final int n2, final int y, boolean b2) {
        if (!Game.isBlinkEnabled()) {
            b2 = false;
        }
        // Indexes outside 0..9 fall back to 4.
        if (index < 0 || index > 9) {
            index = 4;
        }
        int n3;
        switch (index) {
            default: {
                n3 = -4683678;
                break;
            }
            case 9: {
                n3 = -986896;
                break;
            }
            case 8: {
                n3 = -3704225;
                break;
            }
            case 7: {
                n3 = -2764079;
                break;
            }
            case 6: {
                n3 = -336031;
                break;
            }
            case 5: {
                n3 = -8009115;
                break;
            }
            case 4: {
                n3 = -4683678;
                break;
            }
            case 3: {
                n3 = -1930179;
                break;
            }
            case 2: {
                n3 = -1942704;
                break;
            }
            case 1: {
                n3 = -8147265;
                break;
            }
            case 0: {
                n3 = -10250290;
                break;
            }
        }
        graphics2.setColor(n3);
        // Box width is width + 4 - 2n; for width 100 and n 3 that is 98, starting at left + 1.
        graphics2.fillRect(this.left - 2 + n, y - 1, this.width + 4 - (n << 1), n2);
        // Blinking bubbles switch to the black border every few frames
        if (b2 && Game.frameCounter % 12 < 6) {
            index = 10;
        }
        switch (index) {
            case 10: {
                n3 = -16777216;
                break;
            }
            default: {
                n3 = -7708871;
                break;
            }
            case 9: {
                n3 = -5131855;
                break;
            }
            case 8: {
                n3 = -6598604;
                break;
            }
            case 7: {
                n3 = -8027262;
                break;
            }
            case 6: {
                n3 = -2183124;
                break;
            }
            case 5: {
                n3 = -10970049;
                break;
            }
            case 4: {
                n3 = -7708871;
                break;
            }
            case 3: {
                n3 = -6203113;
                break;
            }
            case 2: {
                n3 = -6345178;
                break;
            }
            case 1: {
                n3 = -12750201;
                break;
            }
            case 0: {
                n3 = -14131303;
                break;
            }
        }
        graphics2.setColor(n3);
        final int n4 = this.left - 2 + n;
        final int y2 = y - 1;
        // Each index owns four corner frames, index * 4 through index * 4 + 3: top-left,
        // top-right, bottom-left, bottom-right.
        Widget.cornerSprites.drawFrame(index << 2, n4, y2, 0, 0, graphics2);
        Widget.cornerSprites.drawFrame((index << 2) + 1, n4 - this.shadowOffset + (this.width + 4 - (n << 1)) + 1, y2, 0, 0, graphics2);
        Widget.cornerSprites.drawFrame((index << 2) + 2, n4, y2 + n2 - 4, 0, 0, graphics2);
        Widget.cornerSprites.drawFrame((index << 2) + 3, n4 - this.shadowOffset + (this.width + 4 - (n << 1)) + 1, y2 + n2 - 4, 0, 0, graphics2);
        // The side and top/bottom edges are 1-pixel lines that start 4 pixels in from the corners.
        graphics2.fillRect(n4, y + 3, 1, n2 - 8);
        graphics2.fillRect(n4 - 1 + (this.width + 4 - (n << 1)), y + 3, 1, n2 - 8);
        graphics2.fillRect(this.left - 2 + n + 4, y - 1, this.width + 4 - (n << 1) - 8, 1);
        graphics2.fillRect(this.left - 2 + n + 4, y - 1 + n2 - 1, this.width + 4 - (n << 1) - 8, 1);
        // 1 draws the arrow on the left side, 2 on the right side; any other value draws none.
        switch (b) {
            case 1: {
                graphics2.drawRegion(Widget.arrowImage, 0, 7, 7, 7, 0, n4 - 6, y2 + 12, 0);
                break;
            }
            case 2: {
                graphics2.drawRegion(Widget.arrowImage, 0, 0, 7, 7, 0, n4 + (this.width + 4 - (n << 1)) - 1, y2 + 12, 0);
                break;
            }
        }
    }

}
