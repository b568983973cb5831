/*
 * Keeps a scrolling chat history of wrapped message lines and lets the player step through
 * messages by keys or taps, and act on the sender. addMessage wraps each message into TextLine
 * entries: a head line whose lines field counts the whole message, its wrapped lines and a
 * trailing line that shows the time. paint draws only the lines near the scroll position. reset
 * (keys) and tick (taps) move lastLine to a head line. When that line's action is 1 they record
 * the sender as target, so that commands 1 and 2 can send actions for that player. trimHistory
 * bounds the history and runs from onHide and from update once the view is scrolled to the bottom.
 */
package game5;

public final class ChatPanel extends ChatBubble
{
    /**
     * Button offered when the selected message's action is 1; reset puts it in activeButton and
     * tick activates it.
     */
    MenuItem targetButton;
    MenuItem primaryOption;
    MenuItem secondaryOption;
    MenuItem extraButton;
    /**
     * Sender of the last selected message with action 1, built fresh on each selection; commands 0
     * to 2 do nothing without it.
     */
    private PlayerInfo target;
    private TextLine selected;
    /**
     * Range of line indexes that paint drew in its last call.
     */
    private int firstVisible;
    private int lastVisible;
    
    public ChatPanel(final String s, final byte b) {
        super(s, (byte)3);
    }
    
    @Override
    public final void handleCommand(final int command, final int arg) {
        switch (command) {
            // Command 0 opens a menu titled with the target's name, holding the two option
            // buttons.
            case 0: {
                if (this.target != null) {
                    final ObjectList confirmList = new ObjectList();
                    confirmList.add(this.primaryOption);
                    confirmList.add(this.secondaryOption);
                    GameState3.showMenu(new StringBuffer(String.valueOf(this.target.name)).append(Strings.nameSuffix).toString(), confirmList, true);
                    return;
                }
                break;
            }
            // Commands 1 and 2 close the top screen first, then send an action with the target's
            // name and id, differing only in the action code.
            case 1: {
                GameState3.popScreen();
                if (this.target != null) {
                    RequestSender.getInstance().sendAction((byte)7, this.target.name, (short)this.target.id, (byte)0);
                    return;
                }
                break;
            }
            case 2: {
                GameState3.popScreen();
                if (this.target != null) {
                    RequestSender.getInstance().sendAction((byte)16, this.target.name, (short)this.target.id, (byte)0);
                    return;
                }
                break;
            }
            case 3: {
                this.flushText();
                break;
            }
        }
    }
    
    @Override
    public final void onHide() {
        // Starts at the newest line and moves lastLine back to the nearest head line. If there is
        // no head line it stays at size()-1, which is -1 for an empty history.
        this.lastLine = this.textLines.size() - 1;
        for (int i = this.lastLine; i >= 0; --i) {
            final TextLine selected = (TextLine)this.textLines.get(i);
            if (selected.lines > 0) {
                this.lastLine = i;
                break;
            }
        }
        this.trimHistory();
        this.updateScroll();
        this.updateTimers();
    }
    
    @Override
    public final void paint(final Painter painter) {
        if (super.inputField != null) {
            super.inputField.paint(painter);
        }
        // The bar below the messages shows an OK label when nothing is unread and the unread
        // indicator otherwise. Touch and key layouts place the bubble image and text at different
        // offsets.
        Assets.drawPanel(painter, super.bubbleX, super.bubbleY + super.bubbleHeight - InputField.lineHeight(), 60 - super.tailWidth, InputField.lineHeight() + 1, (byte)0, 1);
        if (GameState3.touchMode) {
            painter.drawImage(Assets.bubbleImage, super.bubbleX + 30 - super.tailWidth / 2, super.bubbleY + super.bubbleHeight - InputField.lineHeight() + 2 + 7, 3);
            if (Align.unread.count <= 0) {
                Fonts.normalFont.drawText(painter, Strings.labelOk, super.bubbleX + 30 - super.tailWidth / 2, super.bubbleY + super.bubbleHeight - InputField.lineHeight() + 17, 2);
            } else {
                Align.unread.drawUnread(painter, Fonts.normalFont, super.bubbleX + 18 - super.tailWidth / 2, super.bubbleY + super.bubbleHeight - InputField.lineHeight() + 17, 0);
            }
        } else if (Align.unread.count <= 0) {
            painter.drawImage(Assets.bubbleImage, super.bubbleX + 10 - super.tailWidth / 2, super.bubbleY + super.bubbleHeight - InputField.lineHeight() + 2 + 10, 3);
            Fonts.normalFont.drawText(painter, Strings.labelOk, super.bubbleX + 37 - super.tailWidth / 2, super.bubbleY + super.bubbleHeight - InputField.lineHeight() + 17 - 12, 2);
        } else {
            painter.drawImage(Assets.bubbleImage, super.bubbleX + 16 - super.tailWidth / 2, super.bubbleY + super.bubbleHeight - InputField.lineHeight() + 2 + 10, 3);
            Align.unread.drawUnread(painter, Fonts.normalFont, super.bubbleX + 39 - super.tailWidth / 2, super.bubbleY + super.bubbleHeight - InputField.lineHeight() + 17 - 11, 0);
        }
        // Without an input field the clip is made taller by tailWidth; with one, the field's
        // height is left out of it.
        painter.setClip(super.bubbleX - super.tailWidth, super.bubbleY - 2, super.bubbleWidth + (super.tailWidth << 1), super.bubbleHeight - ((super.inputField != null) ? super.inputField.height : (-super.tailWidth)) + 2);
        painter.translate(0, -this.layout.position);
        // Starts drawing four lines above the first line in view, so a message whose head has
        // scrolled off still draws its bubble. For example, position 200 with lineHeight 20 gives
        // 10 - 4 = 6.
        this.firstVisible = this.layout.position / GameState3.lineHeight - 4;
        if (this.firstVisible < 0) {
            this.firstVisible = 0;
        }
        this.lastVisible = this.firstVisible + super.firstLine;
        for (int i = this.firstVisible; i <= this.lastVisible; ++i) {
            if (i < super.textLines.size() && i >= 0) {
                final TextLine textLine;
                // A head line draws a bubble covering all lines of its message, highlighted when
                // it is the selected line. Other lines draw only their own text, or, for a time
                // line (timer > -1), the time value aligned to the right.
                if ((textLine = (TextLine)this.textLines.get(i)).lines > 0) {
                    this.drawBubble(painter, textLine.msgType, textLine.style, super.tailWidth, GameState3.lineHeight * textLine.lines - 2, super.bubbleY + i * GameState3.lineHeight, i == this.lastLine);
                    if (textLine.msgType == 2) {
                        Assets.getIcon(textLine.icon).drawText(painter, textLine.text, super.bubbleX + super.tailWidth + 2, super.bubbleY + i * GameState3.lineHeight, 0);
                    } else {
                        Assets.drawText(painter, textLine.text, super.bubbleX + super.tailWidth + 2, super.bubbleY + i * GameState3.lineHeight + 1, 0, textLine.icon, 7);
                    }
                    // A message with an action gets a tag on its last line, shown only when
                    // Permission allows.
                    if (textLine.action > -1 && Permission.isAllowed()) {
                        Assets.drawPanel(painter, super.bubbleX + super.tailWidth + 2, super.bubbleY + i * GameState3.lineHeight + (textLine.lines - 1) * GameState3.lineHeight - 2, 30, GameState3.lineHeight - 5, (byte)3, 1);
                        Fonts.normalFont.drawText(painter, Strings.labelTag, super.bubbleX + super.tailWidth + 2 + 15, super.bubbleY + i * GameState3.lineHeight + (textLine.lines - 1) * GameState3.lineHeight - 2, 2);
                    }
                }
                else if (textLine.timer > -1L) {
                    Fonts.numberFont.drawText(painter, textLine.value, super.bubbleX - super.tailWidth + super.bubbleWidth, super.bubbleY + i * GameState3.lineHeight - 2, 1);
                }
                else {
                    Assets.getIcon(textLine.icon).drawText(painter, textLine.text, super.bubbleX + super.tailWidth + 2, super.bubbleY + i * GameState3.lineHeight, 0);
                }
                if (textLine.label.length() > 0) {
                    Fonts.normalFont.drawText(painter, textLine.label, super.bubbleX + super.bubbleWidth - super.tailWidth, super.bubbleY + i * GameState3.lineHeight + 1, 1);
                }
            }
        }
        super.paint(painter);
    }
    
    @Override
    public final void update() {
        this.layout.step();
        if (super.inputField != null) {
            super.inputField.update();
        }
        // Every 500 frames the time lines are refreshed. History is trimmed only while scrolled
        // fully down, so lines do not vanish from under a reader who has scrolled back.
        if (GameState3.frameCounter % 500 == 0) {
            this.updateTimers();
            if (this.layout.position == this.layout.maxOffset) {
                this.trimHistory();
            }
        }
    }
    
    /**
     * Ticks only lines with a positive timer, which are the time lines created in addMessage.
     */
    private void updateTimers() {
        for (int i = 0; i < super.textLines.size(); ++i) {
            final TextLine textLine;
            if ((textLine = (TextLine)this.textLines.get(i)).timer > 0L) {
                textLine.tick();
            }
        }
    }
    
    @Override
    public final void reset() {
        // Key 2 steps the selection one line up and key 8 one line down. The scan below then snaps
        // to the nearest head line in that direction. If no head line is found, lastLine does not
        // change.
        int lastLine = this.lastLine;
        if (GameState3.keyState[2]) {
            GameState3.consumeKey(2);
            if (lastLine > 0) {
                --lastLine;
            }
        } else if (GameState3.keyState[8]) {
            GameState3.consumeKey(8);
            if (lastLine < super.textLines.size() - 1) {
                ++lastLine;
            }
        }
        if (lastLine != this.lastLine) {
            TextLine selected = null;
            if (lastLine < this.lastLine) {
                for (int i = lastLine; i >= 0; --i) {
                    if ((selected = (TextLine)this.textLines.get(i)).lines > 0) {
                        this.lastLine = i;
                        break;
                    }
                }
            }
            else {
                for (int j = lastLine; j < super.textLines.size(); ++j) {
                    if ((selected = (TextLine)this.textLines.get(j)).lines > 0) {
                        this.lastLine = j;
                        break;
                    }
                }
            }
            this.selected = selected;
            super.activeButton = null;
            if (Permission.isAllowed()) {
                final ChatPanel chatPanel = this;
                if (chatPanel.lastLine >= 0 && chatPanel.lastLine < chatPanel.textLines.size()) {
                    // Starting at the selection, this walks back to the first head line and stops
                    // there. The target button is armed only for action 1, and activeButton stays
                    // null otherwise.
                    for (int k = chatPanel.lastLine; k >= 0; --k) {
                        final TextLine textLine;
                        if ((textLine = (TextLine)chatPanel.textLines.get(k)).lines > 0) {
                            if (textLine.action < 0) {
                                break;
                            }
                            if (textLine.action == 1) {
                                chatPanel.target = new PlayerInfo(textLine.senderId);
                                chatPanel.target.name = textLine.sender;
                                chatPanel.target.id = textLine.id;
                                chatPanel.activeButton = chatPanel.targetButton;
                            }
                            break;
                        }
                    }
                }
            }
            // Scrolling follows the new selection only when it changed; super.reset runs in either
            // case.
            this.updateScroll();
        }
        super.reset();
    }
    
    private void updateScroll() {
        // Aims at the line just past the end of the selected message and scrolls it to a quarter
        // of the bubble height from the top. For example, lastLine 10, a 4-line message,
        // lineHeight 20 and bubbleHeight 160 give 280 - 40 = 240.
        int line = this.lastLine;
        if (this.selected != null) {
            line += this.selected.lines;
        }
        final int offset = line * GameState3.lineHeight - super.bubbleHeight / 4;
        this.layout.setOffset(offset);
    }
    
    @Override
    public final void tick() {
        this.layout.updateScrollY();
        if (super.inputField != null) {
            super.inputField.tick();
        }
        // Any press inside the bubble is consumed, even when it maps to no line.
        if (GameState3.pointerPressed && this.textLines.size() > 0 && GameState3.inRect(super.bubbleX, super.bubbleY, super.bubbleWidth, super.bubbleHeight)) {
            GameState3.pointerPressed = false;
            final int row;
            // Maps the tap to a line the same way paint places them; the loop below then moves
            // back to that message's head line.
            if ((row = (GameState3.pointerY - super.bubbleY + this.layout.position) / GameState3.lineHeight) >= 0 && row < this.textLines.size()) {
                this.lastLine = row;
                final ChatPanel chatPanel = this;
                if (chatPanel.lastLine >= 0 && chatPanel.lastLine < chatPanel.textLines.size()) {
                    for (int i = chatPanel.lastLine; i >= 0; --i) {
                        final TextLine textLine;
                        if ((textLine = (TextLine)chatPanel.textLines.get(i)).lines > 0) {
                            chatPanel.lastLine = i;
                            // Unlike key selection, a tap also requires Player.stance to be 0, 1
                            // or 2 before it arms the target. It then activates the button
                            // directly rather than only offering it.
                            if (textLine.action >= 0 && textLine.action == 1 && Permission.isAllowed() && (Player.stance == 0 || Player.stance == 1 || Player.stance == 2)) {
                                chatPanel.target = new PlayerInfo(textLine.senderId);
                                chatPanel.target.name = textLine.sender;
                                chatPanel.target.id = textLine.id;
                                chatPanel.targetButton.activate();
                            }
                            return;
                        }
                    }
                }
                return;
            }
        }
    }
    
    @Override
    public final void addMessage(final short id, final String s, final String sender, final String label, final byte type, final byte action, final short senderId, final long timer) {
        // An empty message is ignored entirely, adding no lines and no relayout.
        if (s.length() > 0) {
            final String text;
            // Type 2 joins sender and text on one line. Other types put the sender on its own line
            // and get the label and a style chosen by type.
            if (type != 2) {
                text = new StringBuffer(String.valueOf(sender)).append("\n").append(s).toString();
            }
            else {
                text = new StringBuffer(String.valueOf(sender)).append(" ").append(s).toString();
            }
            final String[] wrappedText;
            final TextLine[] array;
            if ((array = ChatBubble.createLines(wrappedText = Fonts.textWrapper.wrap(text, GameState3.wrapArea.width - 12), (byte)0)) != null) {
                for (int i = 0; i < array.length; ++i) {
                    if (i == 0) {
                        if (type != 2) {
                            array[0].label = label;
                            if (type == 1) {
                                array[0].style = 1;
                            }
                            else if (type == 0) {
                                array[0].style = 2;
                            }
                        }
                        // The head counts its wrapped lines plus the time line. For example, a
                        // 3-element array gives lines = 4, and four entries are appended in total.
                        array[0].lines = (byte)(array.length + 1);
                        array[0].msgType = type;
                        array[0].action = action;
                        array[0].sender = sender;
                        array[0].senderId = senderId;
                        // When the head's text is exactly the player's own name, the self label
                        // and icon 4 are shown in its place.
                        if (array[0].text.compareTo(World.game.selfName) == 0) {
                            array[0].text = Strings.selfLabel;
                            array[0].icon = 4;
                        }
                    }
                    array[i].id = id;
                    this.textLines.add(array[i]);
                }
                // trailing line that shows the message time
                final TextLine timeLine;
                (timeLine = new TextLine("", (byte)0)).timer = timer;
                // Ticking once right away fills in the time value before the line is first drawn.
                timeLine.tick();
                timeLine.id = id;
                this.textLines.add(timeLine);
            }
            this.updateHeight();
            // The bubble is laid out again only when x is positive.
            if (super.x > 0) {
                this.layoutBubble(wrappedText.length, (byte)1);
            }
        }
    }
    
    // keeps at most 30 messages, dropping the oldest ones
    private void trimHistory() {
        // Walks from the newest line back, counting head lines. Walking backwards keeps removeAt
        // from shifting indexes not yet visited. A message's lines come after its head, so they
        // are counted first; the 31st head from the end raises count to 31, and every older line
        // is then removed. Null entries are dropped wherever they are.
        int count = 0;
        for (int i = this.textLines.size() - 1; i >= 0; --i) {
            final TextLine textLine;
            if ((textLine = (TextLine)this.textLines.get(i)) == null || count > 30) {
                this.textLines.removeAt(i);
            }
            else if (textLine.lines > 0) {
                ++count;
            }
        }
        // Height, bubble layout and scroll are recomputed only after the limit was reached.
        if (count > 30) {
            this.updateHeight();
            if (super.x > 0) {
                this.layoutBubble(0, (byte)0);
            }
            this.updateScroll();
        }
    }
}
