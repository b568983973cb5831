/*
 * Keeps a chat log: addMessage wraps each message into TextLine pages and appends them to
 * detailList, followed by a timestamped spacer line. A line with a positive lineCount marks the
 * start of a message. paint draws a window of lines inside a clip shifted by the scroll bar.
 * refresh (keys) and onHide (pointer) move lastLine, the cursor, to a message start and, for
 * members, copy that message's sender into selectedEntry, which handleCommand then uses for player
 * options and requests. update periodically ticks timestamps and trims old messages while the view
 * is at the bottom.
 */
package game6;

public final class MessageList extends ChatMessage {
    /**
     * Focused by refresh and activated by onHide when a mode-1 message is picked.
     */
    ActionButton scrollPanel;
    /**
     * recentItem and archiveItem are the two entries offered in the player options list opened by
     * command 0.
     */
    ActionButton recentItem;
    ActionButton archiveItem;
    ActionButton actionButton;
    /**
     * Sender of the picked message: id holds the sender and level holds the channel, built from
     * the message's msgType.
     */
    private Buff selectedEntry;
    /**
     * Last line inspected by refresh; updateScroll adds its lineCount to the cursor position.
     */
    private TextLine lastEntry;
    private int firstVisible;
    private int lastVisible;

    public MessageList(String title, byte flag) {
        super(title, (byte) 3);
    }

    /**
     * Commands 0 to 2 do nothing until a message has been picked. Command 0 opens a list titled
     * with the sender plus a suffix; commands 1 and 2 close the menu and send request 7 or 16 with
     * the sender and channel.
     */
    public final void handleCommand(int command, int arg) {
        switch (command) {
        case 0:
            if (selectedEntry != null) {
                ObjectList buttons = new ObjectList();
                buttons.add(recentItem);
                buttons.add(archiveItem);
                Game.openListDialog(new StringBuffer().append(selectedEntry.id).append(Strings.playerOptionsSuffix).toString(), buttons, true);
            }
            break;

        case 1:
            Game.closeMenu();
            if (selectedEntry != null) {
                Network.getInstance().sendRequest((byte) 7, selectedEntry.id, (short) selectedEntry.level, (byte) 0);
            }
            break;

        case 2:
            Game.closeMenu();
            if (selectedEntry != null) {
                Network.getInstance().sendRequest((byte) 16, selectedEntry.id, (short) selectedEntry.level, (byte) 0);
            }
            break;

        case 3:
            sendInput();
            break;
        }
    }

    /**
     * Moves the cursor to the last line whose lineCount is positive; if there is none, it stays on
     * the final line. It then trims, scrolls and ticks timestamps.
     */
    public final void onTouch() {
        int last = detailList.count() - 1;
        int index = last;
        // select the last line that starts a message
        do {
            if (index < 0)
                break;
            TextLine line = (TextLine) detailList.get(index);
            if (line.lineCount <= 0) {
                index--;
                continue;
            } else {
                last = index;
                break;
            }
        } while (true);
        lastLine = last;
        trimEntries();
        updateScroll();
        expireEntries();
    }

    public final void paint(Graphics2 g) {
        if (input != null)
            input.render(g);
        // The status strip at the bottom of the bubble shows an icon with the stats, or a zero-HP
        // label; positions differ between touch and key layouts.
        BaseScreen.drawBox(g, baseX, baseY + bubbleHeight - Settings.statusBarHeight(), 60 - shadowOffset,
                Settings.statusBarHeight() + 1, (byte) 0, 1);
        if (Game.touchMode) {
            g.drawImage(BaseScreen.iconSprite,
                    baseX + 30 - shadowOffset / 2,
                    baseY + bubbleHeight - Settings.statusBarHeight() + 2 + 7, 3);
            if (Actor3.stats.hp <= 0) {
                Fonts.smallFont.drawText(g, Strings.zeroHpLabel,
                        baseX + 30 - shadowOffset / 2, baseY + bubbleHeight -
                                Settings.statusBarHeight() + 17, 2);
            } else {
                Actor3.stats.drawWithFont(g, Fonts.smallFont, baseX +
                        18
                        - shadowOffset / 2, baseY + bubbleHeight - Settings.statusBarHeight() + 17, 0);
            }
        } else {
            if (Actor3.stats.hp <= 0) {
                g.drawImage(BaseScreen.iconSprite, baseX + 10 - shadowOffset / 2,
                        baseY + bubbleHeight - Settings.statusBarHeight() + 2 + 10, 3);
                Fonts.smallFont.drawText(g, Strings.zeroHpLabel, baseX + 0
                        + 15 + 15 + 7 - shadowOffset / 2, baseY +
                        bubbleHeight - Settings.statusBarHeight() + 17 - 12, 2);
            } else {
                g.drawImage(BaseScreen.iconSprite, baseX + 16 - shadowOffset / 2,
                        baseY + bubbleHeight - Settings.statusBarHeight() + 2 + 10, 3);
                Actor3.stats.drawWithFont(g, Fonts.smallFont, baseX + 39
                        - shadowOffset / 2, baseY + bubbleHeight - Settings.statusBarHeight() + 17 - 11, 0);
            }
        }
        // The clip covers the bubble widened by shadowOffset on each side. Its height shrinks by
        // the input's height while input is shown, and otherwise grows by shadowOffset.
        g.setClip(baseX - shadowOffset, baseY - 2, bubbleWidth + (shadowOffset << 1),
                bubbleHeight - (input != null ? input.height : -shadowOffset) + 2);
        g.translate(0, -scrollBar.position);
        // Starts four lines above the top of the view and clamps at 0. For example, scroll 100
        // with line height 14 gives 7 - 4 = 3, and lastVisible is that plus firstLine.
        firstVisible =
                ((scrollBar.position / Game.lineHeight)
                        - 4);
        if (firstVisible < 0) {
            firstVisible = 0;
        }
        lastVisible =
                (firstVisible + firstLine);
        for (int lineIndex = firstVisible; lineIndex <= lastVisible; lineIndex++) {
            if ((lineIndex < detailList.count()) &&
                    (lineIndex >= 0)) {
                TextLine entry = (TextLine) detailList.get(lineIndex);
                // A message start draws one bubble covering lineCount lines, minus 2 pixels, and
                // highlights it when it is the cursor line. Kind 2 labels are drawn through an
                // icon sprite; other kinds are drawn as text.
                if (entry.lineCount > 0) {
                    drawBubble(g, entry.kind, entry.align, shadowOffset,
                            Game.lineHeight * entry.lineCount -
                                    2, baseY + lineIndex * Game.lineHeight,
                            lineIndex == lastLine);
                    if (entry.kind == 2) {
                        BaseScreen.iconFor(entry.icon).drawAt(g, entry.label,
                                baseX + shadowOffset + 2, baseY +
                                        lineIndex * Game.lineHeight, 0);
                    } else {
                        BaseScreen.drawText(g, entry.label,
                                baseX + shadowOffset + 2,
                                baseY + lineIndex * Game.lineHeight + 1,
                                0, entry.icon, 7);
                    }
                    // Members see an action box on the last line of any message whose mode is 0 or
                    // more.
                    if ((entry.mode > -1) &&
                            PlayerData.hasMembership()) {
                        BaseScreen.drawBox(g, baseX + shadowOffset +
                                2, baseY
                                + lineIndex * Game.lineHeight + (entry.lineCount
                                -
                                1) * Game.lineHeight - 2, 30, Game.lineHeight - 5, (byte) 3, 1);
                        Fonts.smallFont.drawText(g, Strings.messageActionLabel, baseX +
                                shadowOffset + 2 + 15, baseY +
                                lineIndex * Game.lineHeight + (entry.lineCount - 1) *
                                        Game.lineHeight - 2, 2);
                    }
                } else {
                    // Lines with a timestamp of -1 or more draw iconId right-aligned at the bubble
                    // edge; others draw their label with the icon sprite.
                    if (entry.timestamp > -1L) {
                        Fonts.tinyFont.drawText(g, entry.iconId,
                                baseX - shadowOffset + bubbleWidth, baseY +
                                        lineIndex * Game.lineHeight - 2, 1);
                    } else {
                        BaseScreen.iconFor(entry.icon).drawAt(g, entry.label,
                                baseX + shadowOffset + 2, baseY +
                                        lineIndex * Game.lineHeight, 0);
                    }
                }
                if (entry.text.length() > 0) {
                    Fonts.smallFont.drawText(g, entry.text, baseX + bubbleWidth -
                            shadowOffset, baseY + lineIndex * Game.lineHeight + 1, 1);
                }
            }
        }
        super.paint(g);
    }

    public final void update() {
        scrollBar.updateVertical();
        if (input != null) {
            input.update();
        }
        // Runs every 500th frame tick. Trimming happens only when the scroll bar is at its
        // maximum, so a reader looking at older lines is not shifted.
        if (Game.frameTick % 500 == 0) {
            expireEntries();
            if (scrollBar.position == scrollBar.maxOffset) {
                trimEntries();
            }
        }
    }

    /**
     * Only lines with a positive timestamp, such as the spacers addMessage adds, are ticked.
     */
    private void expireEntries() {
        for (int index = 0; index < detailList.count(); index++) {
            TextLine t = (TextLine) detailList.get(index);
            if (t.timestamp > 0L) {
                t.tick();
            }
        }
    }

    /**
     * Key 2 moves the cursor one line up and key 8 one line down. A search then continues in that
     * direction to the nearest message start. If none is found, lastLine keeps its value but
     * lastEntry still takes the last line checked.
     */
    public final void refresh() {
        int line = lastLine;
        if (Game.keyState[2]) {
            Game.consumeKey(2);
            if (line > 0) {
                line--;
            }
        } else if (Game.keyState[8]) {
            Game.consumeKey(8);
            if (line < detailList.count() - 1) {
                line++;
            }
        }
        if (line != lastLine) {
            TextLine entry = null;
            if (line < lastLine) {
                for (int i = line; i >= 0; i--) {
                    entry = (TextLine) detailList.get(i);
                    if (entry.lineCount > 0) {
                        lastLine = i;
                        break;
                    }
                }
            } else {
                for (int i = line; i < detailList.count();
                        i++) {
                    entry = (TextLine) detailList.get(i);
                    if (entry.lineCount > 0) {
                        lastLine = i;
                        break;
                    }
                }
            }
            lastEntry = entry;
            focusButton = null;
            // Only members can pick a sender. selectedEntry and the panel focus change only when
            // the message start found is mode 1.
            if (PlayerData.hasMembership()) {
                MessageList list = this;
                if ((list.lastLine >= 0) && (list.lastLine < list.detailList.count())) {
                    // This scans upward from the cursor to the first start, the selected one: a
                    // negative mode stops there, and mode 1 sets selectedEntry from it.
                    for (int i = list.lastLine; i >= 0; i--) {
                        TextLine candidate = (TextLine) list.detailList.get(i);
                        if (candidate.lineCount > 0) {
                            if (candidate.mode < 0) {
                                break;
                            }
                            if (candidate.mode == 1) {
                                list.selectedEntry = new Buff(candidate.msgType);
                                list.selectedEntry.id = candidate.sender;
                                list.selectedEntry.level = candidate.channel;
                                list.focusButton = list.scrollPanel;
                            }
                            break;
                        }
                    }
                }
            }
            updateScroll();
        }
        super.refresh();
    }

    /**
     * Scrolls so the end of the current message sits a quarter of the bubble below the top. For
     * example, with lastLine 10, lineCount 3, line height 14 and bubbleHeight 160: 13 * 14 - 40 =
     * 142.
     */
    private void updateScroll() {
        int line = lastLine;
        if (lastEntry != null) {
            line += lastEntry.lineCount;
        }
        int pos = line * Game.lineHeight - bubbleHeight / 4;
        scrollBar.setOffset(pos);
    }

    /**
     * A click inside the bubble on a non-empty log is consumed, and the row under the pointer
     * becomes the cursor. The cursor then snaps up to its message start. A mode-1 start, for a
     * member with maxTabs 0, 1 or 2, sets selectedEntry and activates scrollPanel.
     */
    public final void onHide() {
        scrollBar.animate();
        if (input != null)
            input.onHide();
        if (Game.clicked &&
                detailList.count() > 0 &&
                Game.inArea(baseX, baseY, bubbleWidth, bubbleHeight)) {
            Game.clicked = false;
            int row;
            if (((row = (Game.pointerY - baseY +
                    scrollBar.position) / Game.lineHeight) >= 0) &&
                    (row < detailList.count())) {
                lastLine = row;
                MessageList list = this;
                if ((list.lastLine >= 0) && (list.lastLine < list.detailList.count())) {
                    for (int i = list.lastLine; i >= 0; i--) {
                        TextLine candidate = (TextLine) list.detailList.get(i);
                        if (candidate.lineCount > 0) {
                            list.lastLine = i;
                            if (candidate.mode >= 0) {
                                if ((candidate.mode == 1) &&
                                        PlayerData.hasMembership() &&
                                        ((Player.maxTabs == 0) || (Player.maxTabs == 1) ||
                                        (Player.maxTabs == 2))) {
                                    list.selectedEntry = new Buff(candidate.msgType);
                                    list.selectedEntry.id = candidate.sender;
                                    list.selectedEntry.level = candidate.channel;
                                    list.scrollPanel.activate();
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Empty text adds nothing. Style 2 joins sender and text on one line; other styles put the
     * sender on its own line above. Everything is wrapped to the screen width minus 12.
     */
    public final void addMessage(short channel, String text, String from,
            String myName, byte bubbleStyle, byte mode, short level,
            long timestamp) {
        if (text.length() > 0) {
            TextLine[] pages = null;
            String combined;
            if (bubbleStyle != 2) {
                combined = new StringBuffer().append(from).append("\n").append(text).toString();
            } else {
                combined = new StringBuffer().append(from).append(" ").append(text).toString();
            }
            String[] wrapped = Fonts.wrapper.wrap(combined, Game.metrics.width - 12);
            pages = ChatMessage.makePages(wrapped, (byte) 0);
            if (pages != null) {
                for (int index = 0; index < pages.length; index++) {
                    if (index == 0) {
                        // For styles other than 2, the first page carries myName as right-side
                        // text; align is set to 1 for style 1 and to 2 for style 0.
                        if (bubbleStyle != 2) {
                            pages[0].text = myName;
                            if (bubbleStyle == 1) {
                                pages[0].align = 1;
                            } else if (bubbleStyle == 0) {
                                pages[0].align = 2;
                            }
                        }
                        // lineCount counts the pages plus the spacer line added below, so paint
                        // sizes the bubble to cover both. For example, 3 pages give 4.
                        pages[0].lineCount = (byte) (pages.length + 1);
                        pages[0].kind = bubbleStyle;
                        pages[0].mode = mode;
                        pages[0].sender = from;
                        pages[0].msgType = level;
                        // A first page whose label equals the local player's name is relabelled
                        // with the self label and icon 4.
                        if (pages[0].label.compareTo(GameScreen.gameData.localName) == 0) {
                            pages[0].label = Strings.selfLabel;
                            pages[0].icon = 4;
                        }
                    }
                    pages[index].channel = channel;
                    detailList.add(pages[index]);
                }
                // The spacer carries the message's timestamp and channel and is ticked once
                // straight away.
                TextLine spacer;
                (spacer = new TextLine("", (byte) 0)).timestamp = timestamp;
                spacer.tick();
                spacer.channel = channel;
                detailList.add(spacer);
            }
            updateHeight();
            if (contentHeight > 0) {
                adjustScroll(wrapped.length, (byte) 1);
            }
        }
    }

    // keeps at most 30 messages, dropping the oldest lines
    private void trimEntries() {
        int n = 0;
        // Walks from the newest line backwards, counting message starts. Once the count passes 30,
        // every older line is removed, and null entries are removed at any position.
        for (int index = detailList.count(); index >= 0; index--) {
            TextLine t;
            if (((t = (TextLine) detailList.get(index)) == null) || (n > 30))
                detailList.removeAt(index);
            else if (t.lineCount > 0)
                n++;
        }
        // Height and scroll are recomputed only once the count has passed the limit, keeping the
        // view on the cursor.
        if (n > 30) {
            updateHeight();
            if (contentHeight > 0) {
                adjustScroll(0, (byte) 0);
            }
            updateScroll();
        }
    }

}
