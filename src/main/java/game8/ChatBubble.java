/*
 * Keeps one chat tab's message lines and draws the colored bubble frames used for chat. Incoming
 * text (addText) and the player's own typed text (sendMessage) are wrapped to the chat screen's
 * inner width and stored as ChatLine entries in vecDetail. Each is followed by updateHeight so
 * totalHeight reflects the overflow, and the chat screen is asked to update its history scroll
 * when this tab is on show. A tab that receives text while not on show is flagged dirty with a
 * blink timer instead. layout builds or refreshes the DragScroller from the line count, and a mode
 * 1 call reads the scroller made by an earlier mode 0 call.
 */
package game8;

// 聊天频道内容 保存消息行并绘制消息气泡
public class ChatBubble extends Widget {
    private static final byte TYPE_FIGHT = 2;
    private static final byte TYPE_NORMAL = 0;


    /**
     * Pixels by which the right-hand corner frames in drawBubble are pulled left.
     */
    public int shadowOffset = 5;

    public int baseX;

    public int baseY;

    public int width;

    public int height;

    public int pending;

    public int rowsShown;

    /**
     * Index of the newest line, set when layout rebuilds the scroller in mode 0.
     */
    public int lastIndex;

    public DragScroller scrollBar;

    /**
     * Wrapped lines in arrival order; its size times GameState.lineHeight gives the content height
     * used by updateHeight and layout.
     */
    public ObjectList vecDetail = new ObjectList("ChatDetail.vecDetail");

    public String name;

    public String shortName;

    public String displayName;

    /**
     * Set to a random value when text arrives on a tab that is not on show; -1 until then.
     */
    public byte blinkTimer = -1;

    /**
     * True once text has arrived while the tab was not on show; trade chat never sets it.
     */
    public boolean dirty = false;

    /**
     * Only tabs of type 0 get an input box; sendMessage and commit do nothing with text on the
     * others.
     */
    public TextBox inputBox;

    public byte type = 0;

    /**
     * Pixels by which the lines exceed the visible chat area, never below 0.
     */
    public int totalHeight = 0;

    /**
     * Counts colored messages on a shared channel so that successive ones alternate color.
     */
    private int toggle = 0;

    /**
     * 1 for the all, trade and whisper channels, whose messages alternate colors, 0 otherwise.
     */
    private byte sharedChannel = 0;

    public Banner scrollBanner = new Banner();


    /**
     * Builds the tab's short and display labels from the tab name. For a 12-character name,
     * shortName is its first 5 characters and displayName its first 9 plus "...", while a
     * 4-character name is used unchanged for both.
     */
    public ChatBubble(String tabName, byte tabType) {
        name = tabName;

        type = tabType;

        shortName = tabName;
        if (tabName.length() >= 5) {
            shortName = tabName.substring(0, 5);
        }


        displayName = tabName;

        if (tabName.length() >= 10) {
            displayName = tabName.substring(0, 9) + "...";
        }


        // The input box spans the chat area's inner width and sits one text line plus half the
        // padding above the bottom of that area.
        if (this.type == ChatBubble.TYPE_NORMAL) {
            inputBox = new TextBox(GameState.chatScreen.innerX, GameState.chatScreen.innerY + GameState.chatScreen.innerHeight -
                    TextBox.lineHeight() - GameState.chatScreen.padding / 2, GameState.chatScreen.innerWidth);
        } else if (this.type == ChatBubble.TYPE_FIGHT) {
            // The fight tab takes the system chat name; shortName and displayName keep the name
            // that was passed in, since they were set above.
            name = Strings.systemChat;
        }
        // compareTo returning 0 is an exact string match, so only these three names count as
        // shared channels.
        if (tabName.compareTo(Strings.allChat) == 0 || tabName.compareTo(Strings.tradeChat) == 0 || tabName.compareTo(Strings.whisperChat) == 0) {
            sharedChannel = 1;
        } else {
            sharedChannel = 0;
        }

        // The scroll bar sits to the right of the chat area, past it by twice the padding, and is as
        // tall as the chat area.
        scrollBanner.set(GameState.chatScreen.innerX + GameState.chatScreen.innerWidth + (GameState.chatScreen.padding << 1), GameState.chatScreen.innerY, GameState.chatScreen.innerHeight, -7967666);
    }


    /**
     * Wraps text to the chat width and appends the lines; an empty text does nothing. A
     * non-negative colorOverride is used as the color, otherwise sender is used to pick it.
     */
    public final void addText(String text, String sender, int colorOverride) {
        String[] parts;
        if (text.length() > 0) {
            int index = 0;


            // Each element of parts becomes one chat line, so parts.length is also the count of
            // added lines passed to updateHistoryScroll.
            parts = Fonts.wrapper.wrap(text, GameState.chatScreen.innerWidth);


            byte color;
            // getChatColor is only called when no override is given, so an override leaves the
            // shared-channel color alternation where it was.
            if (colorOverride >= 0) {
                color = (byte) colorOverride;
            } else {
                color = getChatColor(sender);
            }

            ChatLine[] lines;
            if ((lines = createLines(parts, color)) != null) {
                while (index < lines.length) {
                    vecDetail.add(lines[index]);
                    index++;
                }
            }

            updateHeight();

            // The scroll is only updated when the lines overflow the view and this tab is the one
            // on show in the chat screen.
            if (totalHeight > 0 && GameState.currentScreen == GameState.chatScreen && GameState.chatScreen.currentTab != null &&
                    GameState.chatScreen.currentTab == this) {
                GameState.chatScreen.updateHistoryScroll(parts.length,
                        (byte) 1);
            }

            // A tab already on show, or any tab while the chat screen has no current tab, needs no
            // unread marker.
            if ((GameState.chatScreen.currentTab == null || GameState.chatScreen.currentTab == this) && GameState.currentScreen == GameState.chatScreen) {
                return;
            }


            // Trade chat never gets the unread blink.
            if (name.compareTo(Strings.tradeChat) != 0) {
                dirty = true;
                blinkTimer = (byte) MathUtils.randomRange(1, 11);
            }
        }
    }


    /**
     * Sends the input box text on this tab's channel. The local copy is prefixed with the player's
     * name, as in "Name: hi", but only the bare text goes to the network. The box is cleared
     * afterwards even when it was empty, and a tab without an input box sends nothing.
     */
    public final void sendMessage(String sender) {
        String text = "";
        if (inputBox != null) {
            text = inputBox.getText();
        }

        if (text.length() > 0) {
            String[] parts;
            parts = Fonts.wrapper.wrap(GameScreen2.game.name + ": " + text, GameState.chatScreen
                    .innerWidth);


            ChatLine[] lines;
            // The color is chosen from the sender argument, not from the player's name used in the
            // prefix.
            if ((lines = createLines(parts, getChatColor(sender))) != null) {
                int i = 0;
                while (i < lines.length) {
                    vecDetail.add(lines[i]);
                    i++;
                }
            }


            updateHeight();


            // Unlike addText, this scroll update does not wait for the lines to overflow the view.
            if (GameState.currentScreen == GameState.chatScreen && GameState.chatScreen.currentTab != null &&
                    GameState.chatScreen.currentTab == this) {
                GameState.chatScreen.updateHistoryScroll(parts.length,
                        (byte) 1);
            }


            Network.getInstance().sendChatMessage(name, text);
        }


        if (inputBox != null) {
            inputBox.setText("");
        }
    }


    /**
     * Example: 10 lines at a lineHeight of 12 make 120 pixels. With an innerHeight of 100 and a
     * text line height of 14, a type 0 tab sees 100 - 16 = 84 pixels, so totalHeight is 36, while
     * other types see all 100 and get 20.
     */
    public final void updateHeight() {
        totalHeight = vecDetail.size() * GameState.lineHeight - (GameState.chatScreen.innerHeight - (type ==
                ChatBubble.TYPE_NORMAL ? TextBox.lineHeight() + 2 : 0));


        // Content shorter than the view gives a negative difference, clamped so that 0 means
        // nothing to scroll.
        if (totalHeight < 0) {
            totalHeight = 0;
        }
    }


    /**
     * Returns null for a null or empty array, and callers then add nothing; otherwise one ChatLine
     * per part, all with the same type byte.
     */
    public static ChatLine[] createLines(String[] parts, byte type) {
        ChatLine[] result = null;

        if (parts != null && parts.length != 0) {
            result = new ChatLine[parts.length];

            for (int i = 0; i < parts.length; i++) {
                result[i] = new ChatLine(parts[i], type);
            }
        }
        return result;
    }


    /**
     * Picks a color index from channel and sender. On a shared channel successive calls alternate
     * whatever the sender: the first gives 0, the second 1 in chat mode 1 or 5 otherwise.
     * Elsewhere the player's own name gives 5 and anyone else 1 in chat mode 1 or 0 otherwise.
     */
    private byte getChatColor(String sender) {
        byte color = 0;
        if (sharedChannel == 1) {
            // 公共频道中交替使用两种颜色
            color = (byte) (toggle % 2 == 0 ? 0 : (GameState.chatMode == 1 ? 1 : 5));
            toggle++;
        } else {

            if (sender.compareTo(GameScreen2.game.name) == 0) {
                color = 5;
            } else {

                if (GameState.chatMode == 1) {
                    return 1;
                }
                color = 0;
            }
        }
        return color;
    }


    public void reset() {
        super.reset();
    }


    /**
     * mode 0 rebuilds the scroller and jumps to the bottom. mode 1 keeps the reader's place where
     * it can, and addedLines is the number of lines just added.
     */
    public final void layout(int addedLines, byte mode) {
        // The visible height is reduced by the input box's scroll offset.
        int maxY = height;
        if (inputBox != null) {
            maxY -= inputBox.scrollOffset;
        }

        if (mode == 1) {
            int oldOffset = scrollBar.scrollTarget;

            // 0 滚到底部 1 保持原位置 2 随新行下移
            byte state = 0;
            // The state is judged against the old maxOffset, before it is recomputed below.
            // Example with maxOffset 200 and height 100: a target of 50 stays put, 150 moves down
            // with the new lines, and 0 or 200 jumps to the new bottom.
            if (oldOffset != 0 && oldOffset != scrollBar.maxOffset) {
                if (oldOffset < scrollBar.maxOffset - height) {
                    state = 1;
                } else {
                    state = 2;
                }
            }

            if (scrollBar == null) {
                scrollBar = new DragScroller(baseX, baseY, width, maxY, 0, 0, vecDetail
                        .size() * GameState.lineHeight - maxY, true);
            } else {
                // Content shorter than the view would give a negative range, so it is clamped to
                // 0.
                scrollBar.maxOffset = vecDetail.size() * GameState.lineHeight - maxY;
                if (scrollBar.maxOffset < 0) {
                    scrollBar.maxOffset = 0;
                }
            }

            if (state == 0) {
                scrollBar.setTarget(scrollBar.maxOffset);
            } else if (state == 1) {
                scrollBar.setTarget(oldOffset);
                // Setting the current offset as well as the target keeps the view where the reader
                // left it.
                scrollBar.scrollOffset = oldOffset;
            } else {
                // Example: a target of 150 with 2 new lines at lineHeight 12 becomes 174.
                scrollBar.setTarget(oldOffset + addedLines * GameState.lineHeight);
            }
        } else if (mode == 0) {
            // Mode 0 always replaces the scroller, so any earlier scroll position is dropped.
            scrollBar = new DragScroller(baseX, baseY, width, maxY, 0, 0, vecDetail
                    .size() * GameState.lineHeight - maxY, true);
            scrollBar.setTarget(scrollBar.maxOffset);
            scrollBar.scrollOffset = scrollBar.maxOffset;
            // lastIndex is -1 when there are no lines.
            lastIndex = vecDetail.size() - 1;
        }
    }


    public final void commit() {
        // Only a tab of type 3 sends, as clan action 0; the box is cleared only after a send.
        if (inputBox != null && inputBox.getText().length() > 0 && type == 3) {
            Network.getInstance().send((byte) 0, inputBox.getText(), 0,
                    (byte) 0);


            inputBox.setText("");
        }
    }


    public void onClick() {
    }


    public void onHide() {
    }


    public void update() {
    }


    public void paint(GfxContext g) {
        super.paint(g);
    }


    /**
     * Draws one bubble frame at vertical position offset with height size. lineOffset insets both
     * sides, so the outer width is width + 4 - 2 * lineOffset; for example, width 100 and
     * lineOffset 3 give a 98-pixel box starting at baseX + 1. corner 1 or 2 adds a 7x7 tail on the
     * left or right edge, and any other value adds none.
     */
    public final void drawBubble(GfxContext g, byte colorIndex, byte corner, int lineOffset, int size, int offset, boolean highlight) {
        if (!GameState.isShadowOn()) {
            highlight = false;
        }
        // Out-of-range indexes fall back to 4, which has the same colors as the default cases
        // below.
        if (colorIndex < 0 || colorIndex > 9) {
            colorIndex = 4;
        }


        int borderColor;

        switch (colorIndex) {
            case 0:
                borderColor = -10250290;
                break;

            case 1:
                borderColor = -8147265;
                break;

            case 2:
                borderColor = -1942704;
                break;

            case 3:
                borderColor = -1930179;
                break;

            case 4:
                borderColor = -4683678;
                break;

            case 5:
                borderColor = -8009115;
                break;

            case 6:
                borderColor = -336031;
                break;

            case 7:
                borderColor = -2764079;
                break;

            case 8:
                borderColor = -3704225;
                break;

            case 9:
                borderColor = -986896;
                break;

            default:
                borderColor = -4683678;
                break;
        }


        g.setColor(borderColor);

        // The border color first fills the whole box; the corner frames and 1-pixel edges drawn
        // later go on top of it.
        g.fillRect(baseX - 2 + lineOffset, offset - 1, width + 4 - (lineOffset << 1), size);


        // A highlighted bubble switches to index 10 for 6 ticks out of every 12, so it blinks;
        // index 10 also selects icon frames 40 to 43.
        if (highlight && GameState.tick % 12 < 6) {
            colorIndex = 10;
        }

        int fillColor;

        switch (colorIndex) {
            case 0:
                fillColor = -14131303;
                break;

            case 1:
                fillColor = -12750201;
                break;

            case 2:
                fillColor = -6345178;
                break;

            case 3:
                fillColor = -6203113;
                break;

            case 4:
                fillColor = -7708871;
                break;

            case 5:
                fillColor = -10970049;
                break;

            case 6:
                fillColor = -2183124;
                break;

            case 7:
                fillColor = -8027262;
                break;

            case 8:
                fillColor = -6598604;
                break;

            case 9:
                fillColor = -5131855;
                break;

            case 10:
                fillColor = -16777216;
                break;

            default:
                fillColor = -7708871;
                break;
        }


        g.setColor(fillColor);

        // Each color index owns four consecutive icon frames, index * 4 plus 0 to 3, drawn at the
        // top-left, top-right, bottom-left and bottom-right; the bottom pair sits 4 pixels above
        // the box's bottom edge.
        Widget.icons.drawFrame(colorIndex << 2, baseX - 2 + lineOffset, offset - 1, 0, 0, g);
        Widget.icons.drawFrame((colorIndex << 2) + 1, baseX - 2 + lineOffset - shadowOffset + (width + 4 - (lineOffset << 1)) + 1, offset - 1, 0, 0, g);
        Widget.icons.drawFrame((colorIndex << 2) + 2, baseX - 2 + lineOffset, offset - 1 + size - 4, 0, 0, g);
        Widget.icons.drawFrame((colorIndex << 2) + 3, baseX - 2 + lineOffset - shadowOffset + (width + 4 - (lineOffset << 1)) + 1, offset - 1 + size - 4, 0, 0, g);


        // The left and right edges leave 4 pixels at each end for the corner frames, and the top
        // and bottom edges are inset by 4 at each side.
        g.fillRect(baseX - 2 + lineOffset, offset + 3, 1, size - 8);
        g.fillRect(baseX - 2 + lineOffset - 1 + (width + 4 - (lineOffset << 1)), offset + 3, 1, size - 8);
        g.fillRect(baseX - 2 + lineOffset + 4, offset - 1, width + 4 - (lineOffset << 1) - 8, 1);
        g.fillRect(baseX - 2 + lineOffset + 4, offset + size - 2, width + 4 - (lineOffset << 1) - 8, 1);

        if (corner == 1) {
            // The tail is drawn 12 pixels below the box's top edge, just outside the left side for
            // corner 1 and on the right edge for corner 2, each from a different 7x7 cell of
            // Widget.frame.
            g.drawRegion(Widget.frame, 0, 7, 7, 7, 0, baseX - 2 + lineOffset - 6, offset - 1 + 12, 0);
        } else if (corner == 2) {
            g.drawRegion(Widget.frame, 0, 0, 7, 7, 0, baseX - 2 + lineOffset + (width + 4 - (lineOffset << 1)) - 1, offset - 1 + 12, 0);
        }
    }
}
