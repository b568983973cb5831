/*
 * Keeps a scrolling chat log in the inherited details list. Each message is a header ChatLine
 * whose lineCount covers its wrapped pieces plus one trailing timer line. addMessage appends those
 * lines, paint draws only a window around the scroll position, and key moves (update) or clicks
 * (onHide) select the nearest header through lastIndex. Under the conditions each path checks, a
 * kind-1 header's sender becomes selectedTarget, which onButton uses to open an options dialog or
 * send commands 7 and 16. trimEntries bounds the log to the newest 31 messages.
 */
package game10;

public final class ChatPanel extends ChatBubble {
    /**
     * Key selection gives this button focus; clicking a kind-1 message activates it.
     */
    MenuButton pendingButton;
    MenuButton titleLabel;
    MenuButton bodyLabel;
    MenuButton actionButton;
    private Combatant selectedTarget;
    private ChatLine selectedEntry;
    /**
     * Bounds of the line range drawn in the last paint.
     */
    private int firstVisible;
    private int lastVisible;

    /**
     * The style argument is not passed on; the superclass always receives 3.
     */
    public ChatPanel(String title, byte style) {
        super(title, (byte) 3);
    }

    public final void onButton(int button, int action) {
        switch (button) {
            case 0:
                // Button 0 opens a dialog titled with the target's name plus a suffix, offering
                // titleLabel and bodyLabel, and does nothing without a target.
                if (selectedTarget != null) {
                    ObjectList options = new ObjectList();
                    options.add(titleLabel);
                    options.add(bodyLabel);
                    GameState2.openDialog(new StringBuffer(String.valueOf(selectedTarget.name)).append(Strings.suffix).toString(), options, true);
                    return;
                }
                break;
            case 1:
                // Buttons 1 and 2 close the menu first, then send command 7 or 16 with the
                // target's name and its rank cast to short. With no target they only close the
                // menu.
                GameState2.closeMenu();
                if (selectedTarget != null) {
                    Dispatcher.getInstance().sendCommand((byte) 7, selectedTarget.name, (short) selectedTarget.rank, (byte) 0);
                    return;
                }
                break;
            case 2:
                GameState2.closeMenu();
                if (selectedTarget != null) {
                    Dispatcher.getInstance().sendCommand((byte) 16, selectedTarget.name, (short) selectedTarget.rank, (byte) 0);
                    return;
                }
                break;
            case 3:
                flushInput();
                break;
            default:
                break;
        }
    }

    public final void onClose() {
        // Selects the newest header line. If there is none, lastIndex stays at size - 1, which is
        // -1 for an empty log.
        lastIndex = super.details.size() - 1;
        for (int i = lastIndex; i >= 0; i--) {
            ChatLine line = (ChatLine) super.details.get(i);
            if (line.lineCount > 0) {
                lastIndex = i;
                break;
            }
        }
        trimEntries();
        updateScroll();
        tickEntries();
    }

    public final void paint(Painter painter) {
        if (inputField != null) {
            inputField.paint(painter);
        }
        // Status strip along the bubble's bottom edge; a value of 0 or below shows a placeholder
        // instead of the styled number.
        Assets.drawFrame(painter, originX, originY + bubbleHeight - Settings.borderSize(), 60 - shadowOffset, Settings.borderSize() + 1, (byte) 0, 1);
        if (GameState2.compact) {
            painter.drawImage(Assets.statusIcon, originX + 30 - shadowOffset / 2, originY + bubbleHeight - Settings.borderSize() + 2 + 7, 3);
            if (Component.textRenderer.value <= 0) {
                Fonts.font.drawText(painter, Strings.noValue, originX + 30 - shadowOffset / 2, originY + bubbleHeight - Settings.borderSize() + 17, 2);
            } else {
                Component.textRenderer.drawStyled(painter, Fonts.font, originX + 18 - shadowOffset / 2, originY + bubbleHeight - Settings.borderSize() + 17, 0);
            }
        } else if (Component.textRenderer.value <= 0) {
            painter.drawImage(Assets.statusIcon, originX + 10 - shadowOffset / 2, originY + bubbleHeight - Settings.borderSize() + 2 + 10, 3);
            Fonts.font.drawText(painter, Strings.noValue, originX + 37 - shadowOffset / 2, originY + bubbleHeight - Settings.borderSize() + 17 - 12, 2);
        } else {
            painter.drawImage(Assets.statusIcon, originX + 16 - shadowOffset / 2, originY + bubbleHeight - Settings.borderSize() + 2 + 10, 3);
            Component.textRenderer.drawStyled(painter, Fonts.font, originX + 39 - shadowOffset / 2, originY + bubbleHeight - Settings.borderSize() + 17 - 11, 0);
        }
        // With an input field its height is taken off the clip; without one the clip grows by
        // shadowOffset.
        painter.setClip(originX - shadowOffset, originY - 2, bubbleWidth + (shadowOffset << 1), bubbleHeight - (inputField != null ? inputField.height : -shadowOffset) + 2);
        painter.translate(0, -scrollBar.position);
        // Starts four lines above the scroll line, so a multi-line bubble whose header is above
        // the view still draws. Scroll 100 with lineHeight 20 gives 5 - 4 = 1.
        firstVisible = scrollBar.position / GameState2.lineHeight - 4;
        if (firstVisible < 0) {
            firstVisible = 0;
        }
        lastVisible = firstVisible + firstIndex;
        // Indices past the list end are skipped, so lastVisible may overshoot safely.
        for (int i = firstVisible; i <= lastVisible; i++) {
            if (i >= super.details.size() || i < 0) {
                continue;
            }
            ChatLine entry = (ChatLine) super.details.get(i);
            if (entry.lineCount > 0) {
                // The bubble spans all lineCount lines minus 2 pixels, and is highlighted only
                // when this header is lastIndex.
                drawBubble(painter, entry.type, entry.style, shadowOffset, GameState2.lineHeight * entry.lineCount - 2, originY + (i * GameState2.lineHeight), i == lastIndex);
                if (entry.type == 2) {
                    Assets.getFont(entry.icon).drawText(painter, entry.label, originX + shadowOffset + 2, originY + (i * GameState2.lineHeight), 0);
                } else {
                    Assets.drawIconLabel(painter, entry.label, originX + shadowOffset + 2, originY + (i * GameState2.lineHeight) + 1, 0, entry.icon, 7);
                }
                if (entry.kind > -1 && Clan.isValidMode()) {
                    // The lock badge sits on the bubble's last line.
                    Assets.drawFrame(painter, originX + shadowOffset + 2, originY + (i * GameState2.lineHeight) + ((entry.lineCount - 1) * GameState2.lineHeight) - 2, 30, GameState2.lineHeight - 5, (byte) 3, 1);
                    Fonts.font.drawText(painter, Strings.lockLabel, originX + shadowOffset + 2 + 15, originY + (i * GameState2.lineHeight) + ((entry.lineCount - 1) * GameState2.lineHeight) - 2, 2);
                }
            } else if (entry.timer > -1) {
                Fonts.smallFont.drawIcon(painter, entry.iconId, originX - shadowOffset + bubbleWidth, originY + (i * GameState2.lineHeight) - 2, 1);
            } else {
                Assets.getFont(entry.icon).drawText(painter, entry.label, originX + shadowOffset + 2, originY + (i * GameState2.lineHeight), 0);
            }
            // Right-aligned tag; addMessage puts the caller's label here on headers.
            if (entry.text.length() > 0) {
                Fonts.font.drawText(painter, entry.text, originX + bubbleWidth - shadowOffset, originY + (i * GameState2.lineHeight) + 1, 1);
            }
        }
        super.paint(painter);
    }

    public final void onShow() {
        scrollBar.tick();
        if (inputField != null) {
            inputField.onShow();
        }
        // Every 500 frames timers advance. Trimming happens only while the view sits at the bottom
        // (position equals maxOffset).
        if (GameState2.frameCounter % 500 == 0) {
            tickEntries();
            if (scrollBar.position == scrollBar.maxOffset) {
                trimEntries();
            }
        }
    }

    private void tickEntries() {
        for (int i = 0; i < super.details.size(); i++) {
            ChatLine entry = (ChatLine) super.details.get(i);
            // Only lines with a positive timer are ticked.
            if (entry.timer > 0L) {
                entry.tick();
            }
        }
    }

    public final void update() {
        int newIndex = lastIndex;
        // Key 2 steps back and key 8 steps forward by one line, then the scan below moves on to
        // the nearest header in that direction.
        if (GameState2.keys[2]) {
            GameState2.consumeKey(2);
            if (newIndex > 0) {
                newIndex--;
            }
        } else if (GameState2.keys[8]) {
            GameState2.consumeKey(8);
            if (newIndex < super.details.size() - 1) {
                newIndex++;
            }
        }
        if (newIndex != lastIndex) {
            ChatLine chosenLine = null;
            if (newIndex < lastIndex) {
                // Example: headers at 2 and 6 with lastIndex 6; key 2 gives 5, and the scan of 5,
                // 4, 3, 2 stops at 2. If no header is found, lastIndex stays put while chosenLine
                // holds the last line scanned.
                for (int i = newIndex; i >= 0; i--) {
                    chosenLine = (ChatLine) super.details.get(i);
                    if (chosenLine.lineCount > 0) {
                        lastIndex = i;
                        break;
                    }
                }
            } else {
                for (int i = newIndex; i < super.details.size(); i++) {
                    chosenLine = (ChatLine) super.details.get(i);
                    if (chosenLine.lineCount > 0) {
                        lastIndex = i;
                        break;
                    }
                }
            }
            selectedEntry = chosenLine;
            focusButton = null;
            // lastIndex is normally a header, so the backward scan stops on it at once. Kind 1
            // makes its sender the target and focuses pendingButton; other kinds leave focus null.
            if (Clan.isValidMode()) {
                if (lastIndex >= 0 && lastIndex < super.details.size()) {
                    for (int i = lastIndex; i >= 0; i--) {
                        ChatLine cur = (ChatLine) super.details.get(i);
                        if (cur.lineCount > 0) {
                            if (cur.kind < 0) {
                                break;
                            }
                            if (cur.kind == 1) {
                                selectedTarget = new Combatant(cur.playerId);
                                selectedTarget.name = cur.sender;
                                selectedTarget.rank = cur.rank;
                                focusButton = pendingButton;
                            }
                            break;
                        }
                    }
                }
            }
            updateScroll();
        }
        super.update();
    }

    private void updateScroll() {
        // Aims the selected message's end a quarter bubble below the top. lastIndex 10, lineCount
        // 3, lineHeight 20 and bubbleHeight 160 give 260 - 40 = 220.
        int index = lastIndex;
        if (selectedEntry != null) {
            index += selectedEntry.lineCount;
        }
        int targetScroll = (index * GameState2.lineHeight) - (bubbleHeight / 4);
        scrollBar.setOffset(targetScroll);
    }

    public final void onHide() {
        scrollBar.updateY();
        if (inputField != null) {
            inputField.onHide();
        }
        if (GameState2.mouseClicked && super.details.size() > 0) {
            if (GameState2.contains(originX, originY, bubbleWidth, bubbleHeight)) {
                // Any click inside the bubble is consumed, even when the row falls outside the
                // list.
                GameState2.mouseClicked = false;
                // Same row formula as paint: (mouseY - originY + scroll) / lineHeight. The loop
                // below walks back to the header that owns that row.
                int newIndex = (GameState2.mouseY - originY + scrollBar.position) / GameState2.lineHeight;
                if (newIndex >= 0 && newIndex < super.details.size()) {
                    lastIndex = newIndex;
                    if (lastIndex >= 0 && lastIndex < super.details.size()) {
                        for (int i = lastIndex; i >= 0; i--) {
                            ChatLine cur = (ChatLine) super.details.get(i);
                            if (cur.lineCount > 0) {
                                lastIndex = i;
                                if (cur.kind < 0) {
                                    break;
                                }
                                // Activation also requires maxSkillPoints to be 0, 1 or 2.
                                if (cur.kind == 1 && Clan.isValidMode() && (Player.maxSkillPoints == 0 || Player.maxSkillPoints == 1 || Player.maxSkillPoints == 2)) {
                                    selectedTarget = new Combatant(cur.playerId);
                                    selectedTarget.name = cur.sender;
                                    selectedTarget.rank = cur.rank;
                                    pendingButton.activate();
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

    public final void addMessage(short rank, String text, String sender, String label, byte type, byte kind, short playerId, long timer) {
        // Empty text adds nothing and skips the layout update.
        if (text.length() > 0) {
            Object maybe = null;
            String renderText;
            // Types other than 2 put the sender on its own line above the text; type 2 keeps both
            // on one line.
            if (type != 2) {
                renderText = new StringBuffer(String.valueOf(sender)).append("\n").append(text).toString();
            } else {
                renderText = new StringBuffer(String.valueOf(sender)).append(" ").append(text).toString();
            }
            // Wrapped 12 pixels narrower than the layout width.
            String[] wrapped = Fonts.wrapper.wrap(renderText, GameState2.layout.width - 12);
            ChatLine[] lines = ChatBubble.createTextPieces(wrapped, (byte) 0);
            if (lines != null) {
                for (int i = 0; i < lines.length; i++) {
                    if (i == 0) {
                        if (type != 2) {
                            lines[0].text = label;
                            if (type == 1) {
                                lines[0].style = 1;
                            } else if (type == 0) {
                                lines[0].style = 2;
                            }
                        }
                        // Counts the pieces plus the spacer. Two wrapped pieces give 3, so the
                        // bubble also covers the timer line.
                        lines[0].lineCount = (byte) (lines.length + 1);
                        lines[0].type = type;
                        lines[0].kind = kind;
                        lines[0].sender = sender;
                        lines[0].playerId = playerId;
                        // When the first piece's label equals the local player's name, it is
                        // replaced by the "you" label with icon 4.
                        if (lines[0].label.compareTo(GameScreen.world.localName) == 0) {
                            lines[0].label = Strings.youLabel;
                            lines[0].icon = 4;
                        }
                    }
                    // Every piece, and the spacer, carries the rank.
                    lines[i].rank = rank;
                    super.details.add(lines[i]);
                }
                // trailing line that carries the message timer
                ChatLine spacer = new ChatLine("", (byte) 0);
                spacer.timer = timer;
                spacer.tick();
                spacer.rank = rank;
                super.details.add(spacer);
            }
            // Layout is updated even when no pieces were made. Scrolling happens only when text
            // overflows the bubble.
            updateLayout();
            if (textOverflow > 0) {
                updateScroll(wrapped.length, (byte) 1);
            }
        }
    }

    private void trimEntries() {
        // keeps only the newest messages, dropping older lines
        int remaining = 0;
        // Walks from the newest line back, counting headers. Once the 31st header is counted,
        // every older line is removed, as is any null line met earlier.
        for (int i = super.details.size() - 1; i >= 0; i--) {
            ChatLine line = (ChatLine) super.details.get(i);
            if (line != null && remaining <= 30) {
                if (line.lineCount > 0) {
                    remaining++;
                }
            } else {
                super.details.remove(i);
            }
        }
        // A count above 30 means the 31st header was reached. Only then are layout and scroll
        // refreshed.
        if (remaining > 30) {
            updateLayout();
            if (textOverflow > 0) {
                updateScroll(0, (byte) 0);
            }
            updateScroll();
        }
    }
}
