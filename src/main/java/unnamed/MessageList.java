/*
 * Keeps a scrolling chat history in the inherited vecDetail list. Each message is stored there as
 * a main line, followed by the rest of its wrapped lines and then a spacer entry that carries an
 * expiry label. addMessage appends entries, paint draws the rows in the visible range, and tick
 * refreshes timers every 500 frames and trims old entries while the view rests at its end. The
 * inherited lastLineIndex marks the selected main line: keys move it, pointer presses set it, and
 * updateScroll keeps it in view. When the selected main line has channel 1, selectedInfo is filled
 * from it, and onAction commands 1 and 2 send requests for that player through Messenger.
 */
package unnamed;

public final class MessageList extends ChatBubble
{

    /**
     * updateSelection makes this the active button, and handleClick clicks it, when the selected
     * message has channel 1.
     */
    Button selectedMenu;
    Button openButton;
    Button closeButton;
    Button actionButton;

	/**
	 * Built from the selected channel-1 message (its name and world); onAction reads it for the
	 * options menu and the two send commands, and does nothing while it is null.
	 */
	private Friend selectedInfo; // selected data

    /**
     * Holds the entry last reached by key navigation; updateScroll adds its lineCount to the
     * target row.
     */
    private ChatLine selectedEntry;

    /**
     * Computed in paint four rows before the row at the scroll position, so a message whose main
     * line is up to four rows above the view still has its bubble drawn.
     */
    private int firstVisibleRow; // first line drawn on screen
    private int lastVisibleRow; // last line drawn on screen


    public MessageList(String text, byte dType)
    {
        super(text, (byte) 3);
    }


    /**
	 * Handle interaction.
	 *
	 * @param cmd command ID
	 * @param value command value
	 */
    public final void onAction(int cmd, int value)
    {
		// Command 0 opens a menu titled with the selected id plus Strings.suffix, holding
		// openButton and closeButton. Commands 1 and 2 clear input and send codes 0x07 and 0x10
		// with the selected id and world, and command 3 confirms the selection.
		switch (cmd)
		{
			case 0: // open options menu for the selected entry
				if (selectedInfo != null)
				{
					ObjectList buttons = new ObjectList(); // stores dynamic list of menu actions

					buttons.add(openButton);
					buttons.add(closeButton);

					Game.openMenu(selectedInfo.id + Strings.suffix,
					                     buttons, true);
				}

				break;

			case 1:
				Game.clearInput();

				if (selectedInfo != null)
				{
					Messenger.getInstance().send(
												  (byte) 0x07, selectedInfo.id,
												  (short) selectedInfo.worldId,
												  (byte) 0x00
					);
				}

				break;

			case 2:
				Game.clearInput();

				if (selectedInfo != null)
				{
					Messenger
						.getInstance()
						.send(
							   (byte) 0x10, selectedInfo.id,
							   (short) selectedInfo.worldId, (byte) 0x00
						);
				}

				break;

			case 3:

                confirmSelection();

				break;

			default:
				break;
		}
	}


    public final void resetSelection()
    {
        // Selects the newest main line by starting at the last entry and walking back to the first
        // one with lineCount > 0. If none has one, the index stays at size - 1, which is -1 for an
        // empty list.
        lastLineIndex = super.vecDetail.size() - 1;

        for (int i = lastLineIndex; i >= 0; i--) {
            final ChatLine info = (ChatLine) super.vecDetail.get(i);

            if (info.lineCount > 0) {
                lastLineIndex = i;
                break;
            }
        }

        // Trimming runs before updateScroll, so the offset is computed against the trimmed list
        // and its adjusted lastLineIndex.
        trimEntries();
        updateScroll();

        tickEntries();
    }


	/**
	 * Draw history list.
	 *
	 * @param g the graphics object for drawing the screen
	 */
    public final void paint(ScreenGraphics g)
    {
		// The menu is drawn before everything else in this method.
		if (super.menu != null)
		{
			super.menu.draw(g);
		}

		// draw base background
		BaseHandler.drawBox(g, super.left,
		                            super.top + super.height -
		                            FontInfo.lineHeightOf(),
		                                   60 - super.shadowOffset,
		                            FontInfo.lineHeightOf() + 1, (byte) 0, 1);

		// draw text panel
		if (Game.compactLayout)
		{
			// The compact layout shows the icon, then either the empty-text label while
			// textRenderer.state is zero or below, or the current input text.
			g.drawImage(BaseHandler.iconSheet,
			                       super.left + 30 -
			                       (super.shadowOffset / 2),
			                              super.top + super.height -
			                              FontInfo.lineHeightOf() + 2 + 7, 3);

			if (BaseScreen.textRenderer.state <= 0)
			{
				Fonts.normalFont
				                      .drawText(g, Strings.emptyText,
				                                        super.left +
				                                        30 -
				                                        (super.shadowOffset /
				                                                 2),
				                                          super.top + super.height -
				                                          FontInfo.lineHeightOf() +
				                                          17, 2);
			}
			else
			{
				BaseScreen.textRenderer.drawTextWith(g,
				                                              Fonts
				                                                  .normalFont,
				                                              super.left + 18 -
				                                              (super.shadowOffset /
				                                                       2),
				                                                    super.top + super.height -
				                                                    FontInfo.lineHeightOf() +
				                                                    17, 0);
			}
		}
		else
		{
			// In the full layout the icon shifts from left + 10 to left + 16 once input text is
			// present.
			if (BaseScreen.textRenderer.state <= 0)
			{
				g.drawImage(BaseHandler.iconSheet,
				                       super.left + 10 -
				                       (super.shadowOffset / 2),
				                              super.top + super.height -
				                              FontInfo.lineHeightOf() + 2 + 10, 3);

				Fonts.normalFont
				                      .drawText(g, Strings.emptyText, super.left +
				                                  37 - (super.shadowOffset / 2),
				                                super.top + super.height -
				                                FontInfo.lineHeightOf() + 17 - 12,
				                                2);
			}
			else
			{
				g.drawImage(BaseHandler.iconSheet,
				                       super.left + 16 -
				                       (super.shadowOffset / 2),
				                              super.top + super.height -
				                              FontInfo.lineHeightOf() + 2 + 10, 3);

				BaseScreen.textRenderer.drawTextWith(g,
				                                              Fonts
				                                                  .normalFont,
				                                              super.left + 39 -
				                                              (super.shadowOffset /
				                                                       2),
				                                                    super.top + super.height -
				                                                    FontInfo.lineHeightOf() +
				                                                    17 - 11, 0);
			}
		}

		// setup clip region for scrolling
		g.setClip(super.left - super.shadowOffset, super.top - 2, super.width +
		          (super.shadowOffset << 1),
		          super.height - ((super.menu != null) ? super.menu.height : -super.shadowOffset) +
		          2);

		// The clip above covers the box widened by shadowOffset on each side and ends above the
		// menu when one is open; the translate then shifts every row up by the scroll position.
		g.translate(0, -super.rideState.position);


		// calculate how many lines can be drawn on screen

		firstVisibleRow = super.rideState.position / Game.lineHeight -
		                  4;

		// The four-row lead-in goes below zero near the top of the list, so it is clamped.
		if (firstVisibleRow < 0)
		{
			firstVisibleRow = 0;
		}

		// For example, position 200 and lineHeight 20 give row 10 - 4 = 6; with visibleRows 8,
		// rows 6 to 14 are visited, and indexes past the list end are skipped.
		lastVisibleRow = firstVisibleRow + visibleRows;

		for (int j = firstVisibleRow; j <= lastVisibleRow; j++)
		{
			if ((j >= super.vecDetail.size()) || (j < 0))
			{
				continue;
			}

			// check if line is valid (i.e. not extension of previous line)

			final ChatLine info = (ChatLine) super.vecDetail.get(j);

			// Only main lines get a bubble, sized from lineCount (wrapped lines plus one for the
			// spacer) times lineHeight minus 2; the last argument flags the selected line.
			if (info.lineCount > 0)
			{
				// draw bubble background

				drawBubble(g, info.kind,
				                                 info.speaker,
				                                            super.shadowOffset,
				                                            (info.lineCount *
				                                             Game.lineHeight) -
				                                            2, super.top +
				                                            (j *
				                                             Game.lineHeight),
				                                                j ==
				                                                lastLineIndex);


				// draw text (& icon for emote elements)

				if (info.kind == 2)
				{
					// Kind 2 messages, which addMessage joins as "name text" in one block, are
					// drawn with the template for their icon; the other kinds go through drawLabel
					// with the icon as a parameter.
					BaseHandler
					                         .getTemplate(info.icon)
					                         .drawText(g, info.text,
					                                           super.left +
					                                           super.shadowOffset +
					                                           2, super.top +
					                                           (j *
					                                            Game.lineHeight),
					                                               0);
				}
				else
				{
					BaseHandler
					            .drawLabel(g, info.text,
					                                   super.left +
					                                   super.shadowOffset + 2,
					                                   super.top +
					                                   (j * Game.lineHeight) +
					                                   1, 0, info.icon,
					                                      7);
				}

				// When the message has a channel of 0 or more and Access.isAllowed() holds, a
				// 30-pixel box with Strings.addText is drawn on its last row.
				if ((info.channel > -1) && Access.isAllowed())
				{
					// draw button

					BaseHandler.drawBox(g,
					                                 super.left + super.shadowOffset +
					                                 2,
					                                      (super.top +
					                                       (j * Game.lineHeight)) +
					                                      ((info.lineCount -
					                                        1) *
					                                       Game.lineHeight) - 2,
					                                              30, Game.lineHeight -
					                                              5, (byte) 3,
					                                              1);

					Fonts.normalFont
					                      .drawText(g, Strings.addText,
					                                        (super.left +
					                                         super.shadowOffset +
					                                         2) + 15,
					                                          (super.top +
					                                           (j *
					                                            Game.lineHeight)) +
					                                          ((info.lineCount -
					                                            1) *
					                                           Game.lineHeight) -
					                                          2, 2);
				}

			}
			else
			{
				// Non-main entries with an expiry of 0 or more, such as a spacer added with such
				// an expiry, show their label at the right edge; the rest draw their text with the
				// icon template.
				if (info.expiry > -1) // line is cooldown element
				{
					Fonts.smallFont.drawText(g,
					                                  info.label, super.left -
					                                  super.shadowOffset +
					                                  super.width, super.top +
					                                               (j *
					                                                Game.lineHeight) -
					                                               2, 1);
				}
				else
				{
					BaseHandler
					                         .getTemplate(info.icon)
					                         .drawText(g, info.text,
					                                           super.left +
					                                           super.shadowOffset +
					                                           2, super.top +
					                                           (j *
					                                            Game.lineHeight),
					                                               0);
				}
			}

			// Any entry with a non-empty sender (addMessage sets one on the first line of
			// non-kind-2 messages) gets that name at the right edge.
			if (info.sender.length() > 0) // draw sender name
			{
				Fonts.normalFont
				                      .drawText(g, info.sender, super.left +
				                                          super.width -
				                                          super.shadowOffset,
				                                            super.top +
				                                            (j * Game.lineHeight) +
				                                            1, 1);
			}
		}

		// super.paint runs last, while the list clip and translation set above are still applied.
		super.paint(g);
	}


	/**
	 * Update display.
	 */
    public final void tick()
    {
        // The rideState physics and the open menu advance on every frame.
        super.rideState.applyPhysics();

        if (super.menu != null)
        {
            super.menu.tick();
        }

        // Every 500 frames the timers are refreshed; entries are trimmed only while the view sits
        // at its maximum offset.
        if ((Game.frameCounter % 500) == 0)
        {
            tickEntries();

            if (super.rideState.position == super.rideState.maxPosition)
            {
                trimEntries();
            }
        }
    }

    /**
     * Calls updateTimer on each entry with a positive expiry; entries with an expiry of 0 or below
     * are left alone.
     */
    private void tickEntries()
    {
        for (int i = 0; i < super.vecDetail.size(); i++)
        {
            final ChatLine info = (ChatLine) super.vecDetail.get(i);

            if (info.expiry > 0)
            {
                info.updateTimer();
            }
        }
    }


    public final void handleInput()
    {
        // Keys 2 and 8 move a candidate index by one within the list. The search below then moves
        // it on to the nearest main line in that direction, and if there is none, lastLineIndex
        // keeps its value.
        int last = lastLineIndex;

        if (Game.keyStates[2]) // move up
        {
            Game.consumeKey(2);

            if (last > 0)
            {
                last--;
            }
        }
        else
        if (Game.keyStates[8]) // move down
        {
            Game.consumeKey(8);

            if (last < (super.vecDetail.size() - 1))
            {
                last++;
            }
        }

        if (last != lastLineIndex)
        {
            ChatLine e = null;

            if (last < lastLineIndex)
            {
                for (int i = last; i >= 0; i--)
                {
                    e = (ChatLine) super.vecDetail.get(i);

                    if (e.lineCount > 0)
                    {
                        lastLineIndex = i;

                        break;
                    }
                }
            }
            else
            {
                for (int i = last; i < super.vecDetail.size(); i++)
                {
                    e = (ChatLine) super.vecDetail.get(i);

                    if (e.lineCount > 0)
                    {
                        lastLineIndex = i;

                        break;
                    }
                }
            }

            // Because activeButton is cleared first, only a channel-1 selection, through
            // updateSelection, sets a button again.
            selectedEntry = e;
            super.activeButton = null;

            if (Access.isAllowed())
            {
                updateSelection();
            }

            updateScroll();
        }

        super.handleInput();
    }


    /**
     * Scrolls so the row after the selected message sits a quarter of the height below the top of
     * the view; for example, index 10, lineCount 3, lineHeight 16 and height 200 give 13 * 16 - 50
     * = 158.
     */
    private void updateScroll()
    {
        int y = lastLineIndex;

        if (selectedEntry != null)
        {
            y += selectedEntry.lineCount;
        }

        y = (y * Game.lineHeight) - (super.height / 4);

        super.rideState.setOffset(y);
    }

    private void updateSelection()
    {
        // An index outside the list leaves selectedInfo and activeButton unchanged.
        if ((lastLineIndex < 0) || (lastLineIndex >= super.vecDetail.size()))
        {
            return;
        }

        int i;

        // The loop stops at the first main line at or above the selection, and a main line with
        // a negative channel returns early.
        for (i = lastLineIndex; i >= 0; i--)
        {
            final ChatLine info = (ChatLine) super.vecDetail.get(i);

            if (info.lineCount > 0) // found main line
            {
                if (info.channel < 0)
                {
                    return;
                }

                // Only channel 1 fills selectedInfo and activates selectedMenu; other non-negative
                // channels leave both as they were.
                if (info.channel == 1)
                {
                    selectedInfo = new Friend(
                                                         info.messageId);
                    selectedInfo.id = info.name;
                    selectedInfo.worldId = info.worldId;

                    super.activeButton = selectedMenu;
                }

                break;
            }
        }
    }

    public final void handleClick()
    {
        super.rideState.updateDragX();

        if (super.menu != null)
        {
            super.menu.handleClick();
        }

        // A press inside the box maps to a row as (pointerY - top + scroll position) / lineHeight;
        // for example, pointerY 150, top 50, position 40 and lineHeight 20 give 140 / 20 = 7.
        if (
            Game.pointerPressed &&
            (super.vecDetail.size() > 0) &&
                Game.isInside(super.left, super.top, super.width,
                                         super.height)
        )
        {
            // The press is consumed before the index check, so a press below the last entry is
            // swallowed without selecting anything.
            Game.pointerPressed = false;

            int index = (Game.pointerY - super.top +
                                               super.rideState.position) /
                              Game.lineHeight;

            if ((index < 0) || (index >= super.vecDetail.size()))
            {
                return;
            }

            lastLineIndex = index;

			if (
			     (lastLineIndex < 0) || // make sure selection is valid
			     (lastLineIndex >= super.vecDetail.size())
			)
			{
				return;
			}

			int i;

			// Walks back from the pressed row to its main line and selects that line. A channel-1
			// message acts only when Access.isAllowed() holds and LocalPlayer.chatRange is 0, 1 or
			// 2; in that case selectedInfo is rebuilt and selectedMenu is clicked.
			for (i = lastLineIndex; i >= 0; i--)
			{
				final ChatLine info = (ChatLine) super.vecDetail.get(i); // get selected info

				if (info.lineCount > 0) // found main line
				{
					lastLineIndex = i;

					if (
					                                     (info.channel < 0) ||
					                                     (info.channel != 1) ||
					                                     !Access.isAllowed()
					)
					{
						break;
					}

					if (
					                                     (LocalPlayer.chatRange != 0) &&
					                                     (LocalPlayer.chatRange !=
					                                      1) &&
					                                     (LocalPlayer.chatRange !=
					                                      2)
					)
					{
						break;
					}

					selectedInfo = new Friend(
					                                     info.messageId);
					selectedInfo.id = info.name;
					selectedInfo.worldId = info.worldId;

					selectedMenu.handleClick();

					break;
				}
			}
		}
	}


	/**
	 * Add message to history.
	 *
	 * @param worldId ID of world in which chat event takes place
	 * @param text message to be displayed
	 * @param name name of player that sent message
	 * @param sender label drawn beside the first line
	 * @param speaker refer to {@link ChatLine#kind}
	 * @param channel refer to {@link ChatLine#channel}
	 * @param messageId ID stored with the first line
	 * @param expiry refer to {@link ChatLine#expiry}
	 */
    public final void addMessage(final short worldId,
                                  final String text,
                                  final String name,
                                  final String sender,
                                  final byte speaker,
                                  final byte channel,
                                  final short messageId,
                                  final long expiry)
    {
        // Empty text adds nothing and leaves the layout untouched.
        if (text.length() <= 0)
        {
            return; // exit if message is empty
        }

        ChatLine[] lines = null;

        String[] wrappedText = null;

        String msg = null;

		// Kind 2 puts the name and text on one line separated by a space; other kinds put the name
		// on its own line before the text.
		if (speaker != 2)
		{
			msg = name + "\n" + text;
		}
		else
		{
			msg = name + " " + text;
		}

		// Wraps the text to the screen width less 12 pixels; the lines that createPages builds
		// from it become consecutive entries.
		wrappedText = Fonts.textWrapper.wrap(msg,
		                                                 Game.screenConfig
		                                                     .width - 12);

		lines = ChatBubble.createPages(wrappedText, (byte) 0);

		if (lines != null)
		{
			for (int i = 0; i < lines.length; i++)
			{
				if (i == 0) // first entry
				{
					// For non-kind-2 messages the first line gets the sender label, and speakers 1
					// and 0 are stored as bubble styles 1 and 2; kind keeps the raw speaker.
					if (speaker != 2)
					{
						lines[0].sender = sender;

						if (speaker == 1)
						{
							lines[0].speaker = 1;
						}
						else
                        if (speaker == 0)
						{
							lines[0].speaker = 2;
						}
					}

					// The count covers the wrapped lines plus the spacer added below, so a
					// two-line message reports 3; paint sizes the bubble from it and treats
					// entries with lineCount 0 or below as non-main.
					lines[0].lineCount = (byte) (lines.length + 1);
					lines[0].kind = speaker;
					lines[0].channel = channel;
					lines[0].name = name;
					lines[0].messageId = messageId;

					// When the first line's text equals the local player's name, it is replaced by
					// Strings.unknownPlayer with icon 4.
					if (
					                                        (lines[0].text.compareTo(GameWorldScreen.playerData.playerName)) ==
					                                        0
					)
					{
						lines[0].text = Strings.unknownPlayer;
						lines[0].icon = 4;
					}
				}

				lines[i].worldId = worldId; // set world

				super.vecDetail.add(lines[i]);
			}

			// The spacer takes the message's expiry, computes its timer label at once through
			// updateTimer, and fills the extra row counted in lineCount.
			ChatLine dummy = new ChatLine(
			                                     "",
			                                             (byte) 0);

			dummy.expiry = expiry;

			dummy.updateTimer();

			dummy.worldId = worldId; // set world
			super.vecDetail.add(dummy); // add spacer entry
		}

		// The layout is refreshed after every non-empty message, and any pending scroll is then
		// applied with the number of wrapped lines.
		updateLayout();

		if (super.pendingScroll > 0) // apply deferred scroll
		{
			super.layoutScroll(wrappedText.length, (byte) 1);
		}
	}


    /**
     * Walks from the newest entry backwards, with counter counting main lines. Once counter passes
     * 30 (after the 31st main line from the end), every older entry is removed, as is any null
     * entry. Removing an entry before lastLineIndex shifts the index down by one, so it still
     * names the same line.
     */
    private void trimEntries()
    {
        int counter = 0; // stores line count to control buffer size
        int size = super.vecDetail.size();

        // trim buffer: drop empty slots and everything beyond the first 30 messages

        for (int i = size - 1; i >= 0; i--)
        {
            final ChatLine info = (ChatLine) super.vecDetail.get(i);

            if ((info == null) || (counter > 30))
            {
                super.vecDetail.remove(i);

                if (i < lastLineIndex)
                {
                    lastLineIndex--;
                }
            }
            else
            {
                if (info.lineCount > 0)
                {
                    counter++;
                }
            }
        }

        // reposition if buffer was overgrown


        if (counter > 30)
        {
            // When the count passed 30, the layout is rebuilt, a pending scroll is re-run with 0
            // lines, and updateScroll aims the view at the selection again.
            updateLayout();

            if (super.pendingScroll > 0)
            {
                super.layoutScroll(0, (byte) 0);
            }

            updateScroll();
        }
    }

}
