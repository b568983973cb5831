package game10;

/**
 * One chat channel tab: its name, wrapped message lines, unread state, optional input box and the
 * scroll state used to draw it.
 */
public class ChatBubble extends Assets {
    public int shadowOffset;
    public int originX;
    public int originY;
    public int bubbleWidth;
    public int bubbleHeight;
    public int drawCount;
    public int firstIndex;
    public int lastIndex;
    public DragScroller scrollBar;
    public ObjectList details;
    public String fullText;
    public String shortText;
    public String displayText;
    public byte iconIndex;
    public boolean unread;
    public TextBox inputField;
    public byte bubbleType;
    public int textOverflow;
    private int colorCounter;
    private byte isSpecial;
    public Backdrop background;

    public ChatBubble(String s, byte byte0) {
        shadowOffset = 5;
        details = new ObjectList("ChatDetail.vecDetail");
        iconIndex = -1;
        unread = false;
        bubbleType = 0;
        textOverflow = 0;
        colorCounter = 0;
        isSpecial = 0;
        background = new Backdrop();
        fullText = s;
        bubbleType = byte0;
        shortText = s;
        // The short label is the first 5 characters, or the whole name if it is shorter.
        if (s.length() >= 5)
            shortText = s.substring(0, 5);
        displayText = s;
        // Names of 10 or more characters are cut to 9 and given "...", so "Adventurers" becomes
        // "Adventure...".
        if (s.length() >= 10)
            displayText = (new StringBuffer()).append(s.substring(0, 9)).append("...").toString();
        // Only type 0 gets an input box, placed at the bottom of the chat area and raised by half
        // the padding; other types have a null inputField.
        if (bubbleType == 0)
            inputField = new TextBox(GameState2.chatTab.innerX, ((ChatTabScreen) GameState2.chatTab).innerY + GameState2.chatTab.innerHeight - TextBox.inputHeight() - ((ChatTabScreen) GameState2.chatTab).padding / 2, GameState2.chatTab.innerWidth);
        else if (bubbleType == 2)
            fullText = Strings.systemChannel;
        // Party, guild and whisper channels alternate line colours in chooseColorCode instead of
        // colouring by sender.
        if (s.compareTo(Strings.partyChannel) == 0 || s.compareTo(Strings.guildChannel) == 0 || s.compareTo(Strings.whisperChannel) == 0)
            isSpecial = 1;
        else
            isSpecial = 0;
        background.setBounds(GameState2.chatTab.innerX + GameState2.chatTab.innerWidth + (((ChatTabScreen) GameState2.chatTab).padding << 1), ((ChatTabScreen) GameState2.chatTab).innerY, GameState2.chatTab.innerHeight, -7967666);
    }

    /**
     * Wraps text to the chat width, stores one ChatLine per wrapped line and marks the tab unread
     * unless it is being viewed. An empty message changes nothing.
     */
    public final void appendMessage(String s, String s1, int i) {
        if (s.length() > 0) {
            String as[] = TextTools.textWrapper.wrap(s, GameState2.chatTab.innerWidth);
            byte byte0;
            // A colour code of zero or more is used as given; a negative one lets the sender and
            // channel pick the colour.
            if (i >= 0)
                byte0 = (byte) i;
            else
                byte0 = chooseColorCode(s1);
            ChatLine linedetail[];
            if ((linedetail = createTextPieces(as, byte0)) != null) {
                for (int j = 0; j < linedetail.length; j++)
                    details.add(linedetail[j]);

            }
            updateLayout();
            // The scroll only follows new lines when this tab is the one on screen and its text no
            // longer fits.
            if (textOverflow > 0 && GameState2.currentScreen == GameState2.chatTab && GameState2.chatTab.activeTab != null && GameState2.chatTab.activeTab == this)
                GameState2.chatTab.updateScroll(as.length, (byte) 1);
            // A tab being viewed, and the guild channel at any time, never get the unread flag or
            // icon.
            if ((GameState2.chatTab.activeTab == null || GameState2.chatTab.activeTab == this) && GameState2.currentScreen == GameState2.chatTab || fullText.compareTo(Strings.guildChannel) == 0) {
                return;
            } else {
                unread = true;
                // The unread icon is picked at random in the range 1 to 11.
                iconIndex = (byte) GameMath.nextRandomInRange(1, 11);
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Sends the typed text on this channel and echoes it locally as "name: text". An empty box
     * sends nothing, but the box is always cleared.
     */
    public final void sendChat(String s) {
        String s1 = "";
        if (inputField != null)
            s1 = inputField.getText();
        if (s1.length() > 0) {
            String as[] = TextTools.textWrapper.wrap((new StringBuffer()).append(GameScreen.world.playerName).append(": ").append(s1).toString(), GameState2.chatTab.innerWidth);
            ChatLine linedetail[];
            if ((linedetail = createTextPieces(as, chooseColorCode(s))) != null) {
                for (int j = 0; j < linedetail.length; j++)
                    details.add(linedetail[j]);

            }
            updateLayout();
            if (GameState2.currentScreen == GameState2.chatTab && GameState2.chatTab.activeTab != null && GameState2.chatTab.activeTab == this)
                GameState2.chatTab.updateScroll(as.length, (byte) 1);
            Dispatcher.instance().send(fullText, s1);
        }
        if (inputField != null)
            inputField.setText("");
    }

    public final void updateLayout() {
        // Pixels of text beyond the visible height; type 0 also gives up the input box height plus
        // 2. With 12 lines of 10 px in a 100 px area that is 20.
        textOverflow = details.size() * GameState2.lineHeight - (GameState2.chatTab.innerHeight - (bubbleType == 0 ? TextBox.inputHeight() + 2 : 0));
        // Never negative, so a value above zero always means the text overflows.
        if (textOverflow < 0)
            textOverflow = 0;
    }

    /**
     * Returns null for a null or empty array, so callers must check before adding lines.
     */
    public static ChatLine[] createTextPieces(String as[], byte byte0) {
        if (as == null || as.length == 0)
            return null;
        ChatLine linedetail[] = new ChatLine[as.length];
        for (int i = 0; i < as.length; i++)
            linedetail[i] = new ChatLine(as[i], byte0);

        return linedetail;
    }

    private byte chooseColorCode(String s) {
        byte byte0;
        if (isSpecial == 1) {
            // Special channels alternate 0, then 1 or 5 depending on chatMode; the counter moves
            // on with each line coloured.
            byte0 = (byte) (colorCounter % 2 != 0 ? GameState2.chatMode != 1 ? 5 : 1 : 0);
            colorCounter++;
        } else
        if (s.compareTo(GameScreen.world.playerName) == 0)
            byte0 = 5;
        else
        if (GameState2.chatMode == 1)
            byte0 = 1;
        else
            byte0 = 0;
        return byte0;
    }

    public void paint(Painter c) {
        super.paint(c);
    }

    public void onShow() {

    }

    public void onHide() {

    }

    public void update() {
        super.update();
    }

    /**
     * Mode 1 keeps the scroll position after new lines come in; mode 0 rebuilds the scroller and
     * jumps to the end.
     */
    public final void updateScroll(int i, byte byte0) {
        int j = bubbleHeight;
        if (inputField != null)
            j -= inputField.inputOffset;
        if (byte0 == 1) {
            // scrollBar is read here before the null check below, so mode 1 needs a scroller
            // already built by mode 0.
            int offset = scrollBar.position;
            // Position 0 or already at the end: follow the end. Within bubbleHeight of the end:
            // move down by the new lines. Anywhere else: stay put.
            byte byte1 = (byte) (offset != 0 && offset != scrollBar.maxOffset ? ((byte) (offset >= scrollBar.maxOffset - bubbleHeight ? 2 : 1)) : 0);
            if (scrollBar == null)
                scrollBar = new DragScroller(originX, originY, bubbleWidth, j, 0, 0, details.size() * GameState2.lineHeight - j, true);
            else {
                scrollBar.maxOffset = details.size() * GameState2.lineHeight - j;
                // When the content is shorter than the view the maximum is held at 0.
                if (scrollBar.maxOffset < 0)
                    scrollBar.maxOffset = 0;
            }
            if (byte1 == 0) {
                scrollBar.setOffset(scrollBar.maxOffset);
            } else
            if (byte1 == 1) {
                scrollBar.setOffset(offset);
                scrollBar.targetOffset = offset;
            } else {
                // Moves down by the number of new lines times the line height, so text that is
                // already visible stays in place.
                scrollBar.setOffset(offset + i * GameState2.lineHeight);
            }
        } else
        if (byte0 == 0) {
            scrollBar = new DragScroller(originX, originY, bubbleWidth, j, 0, 0, details.size() * GameState2.lineHeight - j, true);
            scrollBar.setOffset(scrollBar.maxOffset);
            scrollBar.targetOffset = scrollBar.maxOffset;
            lastIndex = details.size() - 1;
        }
    }

    public final void flushInput() {
        // Only type 3 bubbles send their input this way, and only when some text was typed.
        if (inputField != null && inputField.getText().length() > 0 && bubbleType == 3) {
            Dispatcher.instance().sendChat((byte) 0, inputField.getText(), 0, (byte) 0);
            inputField.setText("");
        }
    }

    public void onClose() {

    }

    /**
     * Draws a rounded bubble. The first byte is the style (0-9, anything else becomes 4), the
     * second byte picks the pointer side, i insets both sides, j is the height and k the top.
     */
    public final void drawBubble(Painter c, byte byte0, byte byte1, int i, int j, int k, boolean flag) {
        if (!GameState2.isHighlightEnabled())
            flag = false;
        if (byte0 < 0 || byte0 > 9)
            byte0 = 4;
        // fill colour for each bubble style
        int fillColor;
        switch (byte0) {
            case 0:
                fillColor = -10250290;
                break;
            case 1:
                fillColor = -8147265;
                break;
            case 2:
                fillColor = -1942704;
                break;
            case 3:
                fillColor = -1930179;
                break;
            case 4:
                fillColor = -4683678;
                break;
            case 5:
                fillColor = -8009115;
                break;
            case 6:
                fillColor = -336031;
                break;
            case 7:
                fillColor = -2764079;
                break;
            case 8:
                fillColor = -3704225;
                break;
            case 9:
                fillColor = -986896;
                break;
            default:
                fillColor = -4683678;
                break;
        }
        c.setColor(fillColor);
        c.fillRect((originX - 2) + i, k - 1, bubbleWidth + 4 - (i << 1), j);
        // With highlighting on, the border blinks: style 10 is used for 6 ticks out of every 12.
        if (flag && GameState2.blinkTick % 12 < 6)
            byte0 = 10;
        // border colour; style 10 is the blinking highlight
        int borderColor;
        switch (byte0) {
            case 0:
                borderColor = -14131303;
                break;
            case 1:
                borderColor = -12750201;
                break;
            case 2:
                borderColor = -6345178;
                break;
            case 3:
                borderColor = -6203113;
                break;
            case 4:
                borderColor = -7708871;
                break;
            case 5:
                borderColor = -10970049;
                break;
            case 6:
                borderColor = -2183124;
                break;
            case 7:
                borderColor = -8027262;
                break;
            case 8:
                borderColor = -6598604;
                break;
            case 9:
                borderColor = -5131855;
                break;
            case 10:
                borderColor = -16777216;
                break;
            default:
                borderColor = -7708871;
                break;
        }
        c.setColor(borderColor);
        // Each style has four corner frames in the sheet at style*4 to style*4+3: top-left,
        // top-right, bottom-left, bottom-right.
        Assets.bubbleSheet.drawFrame(byte0 << 2, (originX - 2) + i, k - 1, 0, 0, c);
        Assets.bubbleSheet.drawFrame((byte0 << 2) + 1, ((originX - 2) + i - shadowOffset) + (bubbleWidth + 4 - (i << 1)) + 1, k - 1, 0, 0, c);
        Assets.bubbleSheet.drawFrame((byte0 << 2) + 2, (originX - 2) + i, (k - 1) + j - 4, 0, 0, c);
        Assets.bubbleSheet.drawFrame((byte0 << 2) + 3, ((originX - 2) + i - shadowOffset) + (bubbleWidth + 4 - (i << 1)) + 1, (k - 1) + j - 4, 0, 0, c);
        // Straight edges fill the space between the corners, leaving 4 px at each end.
        c.fillRect((originX - 2) + i, k + 3, 1, j - 8);
        c.fillRect(((originX - 2) + i - 1) + (bubbleWidth + 4 - (i << 1)), k + 3, 1, j - 8);
        c.fillRect((originX - 2) + i + 4, k - 1, bubbleWidth + 4 - (i << 1) - 8, 1);
        c.fillRect((originX - 2) + i + 4, (k - 1) + j - 1, bubbleWidth + 4 - (i << 1) - 8, 1);
        // Style 1 puts the pointer 6 px left of the bubble and style 2 on the right edge, both 12
        // px below the top.
        if (byte1 == 1)
            c.drawRegion(Assets.bubbleImage, 0, 7, 7, 7, 0, ((originX - 2) + i) - 6, k - 1 + 12, 0);
        else
        if (byte1 == 2)
            c.drawRegion(Assets.bubbleImage, 0, 0, 7, 7, 0, ((originX - 2) + i + (bubbleWidth + 4 - (i << 1))) - 1, k - 1 + 12, 0);
    }
}
