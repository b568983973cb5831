/*
 * Keeps a scrolling chat history in the inherited vecDetail list. Each message becomes a head
 * entry, its wrapped continuation rows and a trailing timestamp entry, and the head's lineCount
 * spans all of them. addMessage appends those entries, trimOld cuts the history down to the newest
 * 31 heads, and paint draws one bubble per head from a row window derived from the scroll offset.
 * The selected head is held in lastIndex and is moved by keys in reset and by taps in onHide. Both
 * record the sender of an action-1 message in pendingTarget, which handleAction later uses for a
 * menu or a network request.
 */
package game8;

public final class ChatLog extends ChatBubble
{
    Button actionButton;
    Button primaryButton;
    Button secondaryButton;
    Button extraButton;
    /**
     * Sender of the selected message, built from its senderId, sender and channel by reset or
     * onHide; handleAction reads playerName and level from it and skips its work while it is null.
     */
    private Item2 pendingTarget;
    /**
     * Last entry examined when reset moved the selection; updateScroll adds its lineCount so the
     * scroll target covers the whole selected bubble.
     */
    private ChatLine highlighted;
    /**
     * First and last row indices painted in the most recent paint, derived from the scroll offset.
     */
    private int firstRow;
    private int lastRow;

    public ChatLog(String tabName, byte tabType)
    {
        super(tabName, (byte)3);
    }

    /**
     * Dispatches by id: 0 opens a menu titled with the pending target's name that offers the
     * primary and secondary buttons, 1 and 2 send a request naming that target with codes 7 and
     * 16, and 3 commits.
     */
    public final void handleAction(int id, int param)
    {
        switch(id)
        {
            case 0:
                if(pendingTarget != null)
                {
                    ObjectList options;
                    (options = new ObjectList()).add(this.primaryButton);
                    options.add(this.secondaryButton);
                    GameState.showMenu((new StringBuffer(String.valueOf(pendingTarget.playerName))).append(Strings.privateTitle).toString(), options, true);
                }

                break;

            case 1:
                GameState.clearKeys();
                if(pendingTarget != null)
                {
                    // The target's level holds the channel of the chosen message, narrowed to
                    // short; keys are cleared before this whether or not a target exists.
                    Network.getInstance().send((byte)7, pendingTarget.playerName, (short)pendingTarget.level, (byte)0);
                }

                break;

            case 2:
                GameState.clearKeys();
                if(pendingTarget != null)
                {
                    Network.getInstance().send((byte)16, pendingTarget.playerName, (short)pendingTarget.level, (byte)0);
                }

                break;

            case 3:
                this.commit();
        }
    }

    /**
     * Trims the history, then selects the newest message by scanning back from the last entry to
     * the nearest head, scrolls to it and refreshes the timestamp entries.
     */
    public final void onClick()
    {
        this.trimOld();
        // If no entry has lineCount above zero, lastIndex stays at size - 1, which is -1 for an
        // empty list.
        this.lastIndex = super.vecDetail.size() - 1;

        for(int index = this.lastIndex; index >= 0; --index)
        {
            ChatLine line;
            if((line = (ChatLine)super.vecDetail.get(index)).lineCount > 0)
            {
                this.lastIndex = index;
                break;
            }
        }

        this.updateScroll();
        this.refreshTimestamps();
    }

    public final void paint(GfxContext g)
    {
        if(this.inputBox != null)
        {
            this.inputBox.paint(g);
        }

        // Draws the send strip along the bottom edge. The touch layout centres the tail icon with
        // the send label or countdown below it, and the key layout puts the icon on the left with
        // the text beside it. The countdown replaces the label while countLabel.secondsLeft is
        // above zero.
        Widget.drawPanel(g, this.baseX, this.baseY + this.height - TextBox.getRowOffset(), 60 - this.shadowOffset, TextBox.getRowOffset() + 1, (byte)0, 1);
        if(GameState.touchMode)
        {
            g.drawImage(Widget.bubbleTail, this.baseX + 30 - this.shadowOffset / 2, this.baseY + this.height - TextBox.getRowOffset() + 2 + 7,3);
            if(ActionBar.countLabel.secondsLeft <= 0)
            {
                Fonts.smallFont.drawString(g, Strings.sendLabel, this.baseX + 30 - this.shadowOffset / 2, this.baseY + this.height - TextBox.getRowOffset() + 17,Fonts.CENTER);
            }
            else
            {
                ActionBar.countLabel.drawCountdown(g, Fonts.smallFont, this.baseX + 18 - this.shadowOffset / 2, this.baseY + this.height - TextBox.getRowOffset() + 17, 0);
            }
        }
        else if(ActionBar.countLabel.secondsLeft <= 0)
        {
            g.drawImage(Widget.bubbleTail, this.baseX + 10 - this.shadowOffset / 2, this.baseY + this.height - TextBox.getRowOffset() + 2 + 10,3);
            Fonts.smallFont.drawString(g, Strings.sendLabel, this.baseX + 37 - this.shadowOffset / 2, this.baseY + this.height - TextBox.getRowOffset() + 17 - 12,Fonts.CENTER);
        }
        else
        {
            g.drawImage(Widget.bubbleTail, this.baseX + 16 - this.shadowOffset / 2, this.baseY + this.height - TextBox.getRowOffset() + 2 + 10,3);
            ActionBar.countLabel.drawCountdown(g, Fonts.smallFont, this.baseX + 39 - this.shadowOffset / 2, this.baseY + this.height - TextBox.getRowOffset() + 17 - 11, 0);
        }

        // Clips to the message area: with an input box its menuHeight is taken off the bottom,
        // otherwise the clip grows by shadowOffset; the translate then makes row * lineHeight a
        // content coordinate.
        g.setClip(this.baseX - this.shadowOffset, this.baseY - 2, this.width + (this.shadowOffset << 1), this.height - (this.inputBox != null?this.inputBox.menuHeight:-this.shadowOffset) + 2);
        g.translate(0, -this.scrollBar.scrollOffset);
        // Each bubble is painted only from its head row, so starting four rows above the first
        // visible row lets a bubble whose head has just scrolled off the top still be drawn.
        // Example: scrollOffset 90 with lineHeight 15 gives firstRow 2.
        this.firstRow = this.scrollBar.scrollOffset / GameState.lineHeight - 4;
        if(this.firstRow < 0)
        {
            this.firstRow = 0;
        }

        // rowsShown is the number of rows drawn after firstRow.
        this.lastRow = this.firstRow + this.rowsShown;

        for(int row = this.firstRow; row <= this.lastRow; ++row)
        {
            // The bound check is needed because lastRow can run past the end of vecDetail.
            if(row < super.vecDetail.size() && row >= 0)
            {
                ChatLine line;
                // A head draws its bubble over lineCount rows, lineHeight * lineCount - 2 pixels
                // high, and marks it as selected when the row is lastIndex.
                if((line = (ChatLine)super.vecDetail.get(row)).lineCount > 0)
                {
                    this.drawBubble(g, line.type, (byte) line.colorIndex, this.shadowOffset, GameState.lineHeight * line.lineCount - 2, this.baseY + row * GameState.lineHeight, row == this.lastIndex);
                    // Type 2 heads draw their text in the line's icon font; other types go through
                    // Widget.drawText with iconId.
                    if(line.type == 2)
                    {
                        Widget.lookupIcon(line.iconId).drawString(g, line.text, this.baseX + this.shadowOffset + 2, this.baseY + row * GameState.lineHeight, Fonts.LEFT);
                    }
                    else
                    {
                        Widget.drawText(g, line.text, this.baseX + this.shadowOffset + 2, this.baseY + row * GameState.lineHeight + 1, 0, line.iconId, 7);
                    }

                    // The invite panel sits on the bubble's last row, (lineCount - 1) rows below
                    // the head; for messages from addMessage that row is the timestamp entry.
                    if(line.action > -1 && ActorData.isReady())
                    {
                        Widget.drawPanel(g, this.baseX + this.shadowOffset + 2, this.baseY + row * GameState.lineHeight + (line.lineCount - 1) * GameState.lineHeight - 2, 30, GameState.lineHeight - 5, (byte)3, 1);
                        Fonts.smallFont.drawString(g, Strings.inviteLabel, this.baseX + this.shadowOffset + 2 + 15, this.baseY + row * GameState.lineHeight + (line.lineCount - 1) * GameState.lineHeight - 2,Fonts.CENTER);
                    }
                }
                else if(line.expireTime > -1L)
                {
                    Fonts.bodyFont.drawString(g, line.label, this.baseX - this.shadowOffset + this.width, this.baseY + row * GameState.lineHeight - 2,Fonts.RIGHT);
                }
                else
                {
                    Widget.lookupIcon(line.iconId).drawString(g, line.text, this.baseX + this.shadowOffset + 2, this.baseY + row * GameState.lineHeight, Fonts.LEFT);
                }

                if(line.subtext.length() > 0)
                {
                    Fonts.smallFont.drawString(g, line.subtext, this.baseX + this.width - this.shadowOffset, this.baseY + row * GameState.lineHeight + 1, Fonts.RIGHT);
                }
            }
        }

        // ChatBubble paints last, while the clip and translation set above are still in place.
        super.paint(g);
    }

    /**
     * Runs each frame. On every 500th tick it refreshes timestamps, and it trims only when the
     * view sits at maxOffset, so entries are not removed while an older part of the history is on
     * screen.
     */
    public final void update()
    {
        this.scrollBar.step();
        if(this.inputBox != null)
        {
            this.inputBox.update();
        }

        if(GameState.tick % 500 == 0)
        {
            this.refreshTimestamps();
            if(this.scrollBar.scrollOffset == this.scrollBar.maxOffset)
            {
                this.trimOld();
            }
        }

    }

    /**
     * Refreshes only entries whose expireTime is above zero, such as the trailing entries created
     * by addMessage.
     */
    private void refreshTimestamps()
    {
        for(int index = 0; index < super.vecDetail.size(); ++index)
        {
            ChatLine line;
            if((line = (ChatLine)super.vecDetail.get(index)).expireTime > 0L)
            {
                line.refresh();
            }
        }
    }

    /**
     * Moves the selection by one message, toward index 0 with key 2 and toward the end with key 8,
     * and clears the key it used; super.reset runs whether or not the selection moved.
     */
    public final void reset()
    {
        int target = this.lastIndex;
        if(GameState.keys[2])
        {
            GameState.clearKey(2);
            if(target > 0)
            {
                --target;
            }
        }
        else if(GameState.keys[8])
        {
            GameState.clearKey(8);
            if(target < super.vecDetail.size() - 1)
            {
                ++target;
            }
        }

        // Stepping one index and then scanning to the nearest head skips continuation rows.
        // Example: head at 10 with lineCount 4 and lastIndex 10; key 8 gives target 11, and the
        // scan passes 11 to 13 and selects the head at 14. Key 2 from there gives target 13, and
        // the scan back lands on 10.
        if(target != this.lastIndex)
        {
            ChatLine line = null;
            if(target < this.lastIndex)
            {
                for(int index = target; index >= 0; --index)
                {
                    if((line = (ChatLine)super.vecDetail.get(index)).lineCount > 0)
                    {
                        this.lastIndex = index;
                        break;
                    }
                }
            }
            else
            {
                for(int index = target; index < super.vecDetail.size(); ++index)
                {
                    if((line = (ChatLine)super.vecDetail.get(index)).lineCount > 0)
                    {
                        this.lastIndex = index;
                        break;
                    }
                }
            }

            this.highlighted = line;
            this.focusButton = null;
            // This scan stops at the first head at or before lastIndex. Only action 1 sets
            // pendingTarget and focuses actionButton; otherwise focusButton stays null.
            if(ActorData.isReady())
            {
                ChatLine candidate;
                if(this.lastIndex >= 0 && this.lastIndex < this.vecDetail.size())
                {
                    for(int index = this.lastIndex; index >= 0; --index)
                    {
                        if((candidate = (ChatLine)this.vecDetail.get(index)).lineCount > 0)
                        {
                            if(candidate.action < 0)
                            {
                                break;
                            }

                            if(candidate.action == 1)
                            {
                                this.pendingTarget = new Item2(candidate.senderId);
                                this.pendingTarget.playerName = candidate.sender;
                                this.pendingTarget.level = candidate.channel;
                                this.focusButton = this.actionButton;
                            }
                            break;
                        }
                    }
                }
            }

            this.updateScroll();
        }

        super.reset();
    }

    /**
     * Aims the scroll so the end of the selected bubble sits a quarter of the height below the
     * top. Example: lastIndex 10, highlighted lineCount 4, lineHeight 15 and height 120 give (10 +
     * 4) * 15 - 30 = 180.
     */
    private void updateScroll()
    {
        int offset = this.lastIndex;
        if(this.highlighted != null)
        {
            offset += this.highlighted.lineCount;
        }

        offset = offset * GameState.lineHeight - this.height / 4;
        this.scrollBar.setTarget(offset);
    }

    /**
     * Handles pointer input: a press inside the log is consumed and selects the message that owns
     * the tapped row.
     */
    public final void onHide()
    {
        this.scrollBar.trackPointerY();
        if(this.inputBox != null)
        {
            this.inputBox.onHide();
        }

        if(GameState.pointerPressed)
        {
            if(super.vecDetail.size() > 0)
            {
                if(GameState.isPointerIn(this.baseX, this.baseY, this.width, this.height))
                {
                    GameState.pointerPressed = false;
                    int row;
                    // Row from the pointer in content space. Example: pointerY 130, baseY 40,
                    // scrollOffset 60 and lineHeight 15 give 150 / 15 = 10; the scan below then
                    // moves back to the head of that message.
                    if((row = (GameState.pointerY - this.baseY + this.scrollBar.scrollOffset) / GameState.lineHeight) >= 0 && row < super.vecDetail.size())
                    {
                        this.lastIndex = row;
                        ChatLine line;
                        if(this.lastIndex >= 0 && this.lastIndex < this.vecDetail.size())
                        {
                            for(int index = this.lastIndex; index >= 0; --index)
                            {
                                if((line = (ChatLine)this.vecDetail.get(index)).lineCount > 0)
                                {
                                    this.lastIndex = index;
                                    // An action-1 message becomes the target only when
                                    // Player.maxClass is 0, 1 or 2. Any other value returns with
                                    // the press already consumed and lastIndex moved to the head.
                                    if(line.action >= 0 && line.action == 1 && ActorData.isReady())
                                    {
                                        if(Player.maxClass != 0 && Player.maxClass != 1 && Player.maxClass != 2)
                                        {
                                            return;
                                        }

                                        this.pendingTarget = new Item2(line.senderId);
                                        this.pendingTarget.playerName = line.sender;
                                        this.pendingTarget.level = line.channel;
                                        this.actionButton.activate();
                                        return;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Empty messages add nothing. Types other than 2 put a newline between sender and message,
     * type 2 joins them with a space, and the result is wrapped to chatScreen width minus 12.
     */
    public final void addMessage(short channel, String message, String sender, String subtext, byte type, byte action, short senderId, long expireTime)
    {
        if(message.length() > 0)
        {
            Object unused = null;
            String combined;
            if(type != 2)
            {
                combined = (new StringBuffer(String.valueOf(sender))).append("\n").append(message).toString();
            }
            else
            {
                combined = (new StringBuffer(String.valueOf(sender))).append(" ").append(message).toString();
            }

            String[] wrapped = Fonts.textWrapper.wrap(combined, GameState.chatScreen.width - 12);
            ChatLine[] lines;
            // When createLines returns null nothing is added, but the height is still recomputed
            // below.
            if((lines = ChatBubble.createLines(wrapped, (byte)0)) != null)
            {
                for(int index = 0; index < lines.length; ++index)
                {
                    if(index == 0)
                    {
                        // Type 2 heads get no subtext or colour; type 1 uses colour 1 and type 0
                        // uses colour 2.
                        if(type != 2)
                        {
                            lines[0].subtext = subtext;
                            if(type == 1)
                            {
                                lines[0].colorIndex = 1;
                            }
                            else if(type == 0)
                            {
                                lines[0].colorIndex = 2;
                            }
                        }

                        // The head spans its wrapped lines plus the timestamp entry added after
                        // the loop; three wrapped lines give lineCount 4, stored in a byte.
                        lines[0].lineCount = (byte)(lines.length + 1);
                        lines[0].type = type;
                        lines[0].action = action;
                        lines[0].sender = sender;
                        lines[0].senderId = senderId;
                        // A head whose text is the player's own name is shown as the self name
                        // with icon 4.
                        if(lines[0].text.compareTo(GameScreen2.game.name) == 0)
                        {
                            lines[0].text = Strings.selfName;
                            lines[0].iconId = 4;
                        }
                    }

                    // Every entry carries the channel; when the message is picked, the head's copy
                    // is what ends up in pendingTarget.level.
                    lines[index].channel = channel;
                    super.vecDetail.add(lines[index]);
                }

                // Trailing entry that carries the timestamp of the message
                ChatLine stampLine;
                (stampLine = new ChatLine("", (byte)0)).expireTime = expireTime;
                // Refreshed at once; refreshTimestamps repeats this later for entries whose
                // expireTime is above zero.
                stampLine.refresh();
                stampLine.channel = channel;
                super.vecDetail.add(stampLine);
            }

            this.updateHeight();
            // layout runs only once the content has height, taking the wrapped line count as its
            // first argument.
            if(this.totalHeight > 0)
            {
                this.layout(wrapped.length, (byte)1);
            }

        }
    }

    /**
     * Keeps the newest 31 messages. Walking back from the end, the 31st head raises count to 31,
     * and every older entry is removed, as are null entries met before that. Removing by index
     * while walking downward leaves the indices still to visit unchanged.
     */
    private void trimOld()
    {
        int count = 0;

        // Walks back from the end and drops entries once the message limit is passed
        for(int index = super.vecDetail.size() - 1; index >= 0; --index)
        {
            ChatLine line;
            if((line = (ChatLine)super.vecDetail.get(index)) != null && count <= 30)
            {
                if(line.lineCount > 0)
                {
                    ++count;
                }
            }
            else
            {
                super.vecDetail.remove(index);
            }
        }

        // Height, layout and scroll are redone whenever 31 heads were counted, even if nothing was
        // removed.
        if(count > 30)
        {
            this.updateHeight();
            if(this.totalHeight > 0)
            {
                this.layout(0, (byte)0);
            }

            this.updateScroll();
        }
    }
}
