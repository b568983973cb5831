/*
 * Keeps a chat-style message list in the inherited detailVector. Each message is stored as a head
 * entry, its wrapped continuation lines and a trailing time entry. addMessage() appends those
 * entries, updateState() refreshes the time text and trims old messages, and drawItem() paints
 * only the rows near the scroll offset. The selection lives in lastLineIndex and is moved by key
 * in onShow or by tap in reset. A selected head whose action is 1 becomes selectedTarget, which
 * onAction then uses to open a menu or send a network action.
 */
package game4;

public final class MessageListPanel extends ChatEntry  {
	Button detailPanel;
	Button replyMenu;
	Button deleteMenu;
	Button backButton;
	/**
	 * Built from the selected head's senderCode, sender and messageId. It stays null until a head
	 * with action 1 is selected.
	 */
	private Group selectedTarget;
	private ListEntry highlightedEntry;
	/**
	 * The range of detailVector rows painted in the last drawItem call.
	 */
	private int firstRow;
	private int lastRow;

	public MessageListPanel(final String title, final byte kind) {
		// The kind argument is not used; the superclass always receives 3.
		super(title, (byte)3);
	}

	public final void onAction(final int action, final int arg) {
		switch (action) {
        // Action 0 opens a menu of replyMenu and deleteMenu titled with the target's name. Actions
        // 1 and 2 close the window first and then send action 7 or 16 for that target.
        case 0: {
            if (this.selectedTarget != null) {
                final ObjectList list = new ObjectList();
                list.add(this.replyMenu);
                list.add(this.deleteMenu);
                GameState.showMenu(String.valueOf(this.selectedTarget.name) + Strings.menuTitleSuffix, list, true);
                break;
            }
            break;
        }
        case 1: {
            GameState.closeWindow();
            if (this.selectedTarget != null) {
                Network.getInstance().sendAction((byte)7, this.selectedTarget.name, (short)this.selectedTarget.id, (byte)0);
                break;
            }
            break;
        }
        case 2: {
            GameState.closeWindow();
            if (this.selectedTarget != null) {
                Network.getInstance().sendAction((byte)16, this.selectedTarget.name, (short)this.selectedTarget.id, (byte)0);
                break;
            }
            break;
        }
        case 3: {
            this.toggleExpanded();
            break;
        }
    }
	}

	public final void onClose() {
		// Selects the last head entry, searching backwards past trailing time and continuation
		// rows. If there is no head, the index stays at size - 1 (which is -1 when the list is
		// empty).
		this.lastLineIndex = super.detailVector.size() - 1;
		for (int i = this.lastLineIndex; i >= 0; --i) {
			final ListEntry entry = (ListEntry)super.detailVector.get(i);
			if (entry.lineCount > 0) {
				this.lastLineIndex = i;
				break;
			}
		}
		// Trimming comes before scrolling because it can shift lastLineIndex, and
		// scrollToSelection reads it.
		this.trimOldEntries();
		this.scrollToSelection();
		this.tickEntries();
	}

	@Override
	public final void drawItem(final ScreenGraphics screenGraphics) {
		if (super.popup != null) {
			super.popup.draw(screenGraphics);
		}
		// The input bar at the bottom shows the hint text when chatInput is empty and the typed
		// text otherwise, with different offsets for touch and key layouts.
		Widget.drawBox(screenGraphics, super.left, super.top + super.boxHeight - Settings.inputBarHeight(), 60 - super.shadowWidth, Settings.inputBarHeight() + 1, (byte)0, 1);
		if (GameState.touchMode) {
			screenGraphics.drawImage(Widget.chatIcon, super.left + 30 - super.shadowWidth / 2, super.top + super.boxHeight - Settings.inputBarHeight() + 2 + 7, 3);
			if (ActorBase.chatInput.length <= 0) {
				Fonts.small.drawString(screenGraphics, Strings.inputHint, super.left + 30 - super.shadowWidth / 2, super.top + super.boxHeight - Settings.inputBarHeight() + 17, 2);
			}
			else {
				ActorBase.chatInput.draw(screenGraphics, Fonts.small, super.left + 18 - super.shadowWidth / 2, super.top + super.boxHeight - Settings.inputBarHeight() + 17, 0);
			}
		}
		else if (ActorBase.chatInput.length <= 0) {
			screenGraphics.drawImage(Widget.chatIcon, super.left + 10 - super.shadowWidth / 2, super.top + super.boxHeight - Settings.inputBarHeight() + 2 + 10, 3);
			Fonts.small.drawString(screenGraphics, Strings.inputHint, super.left + 37 - super.shadowWidth / 2, super.top + super.boxHeight - Settings.inputBarHeight() + 17 - 12, 2);
		}
		else {
			screenGraphics.drawImage(Widget.chatIcon, super.left + 16 - super.shadowWidth / 2, super.top + super.boxHeight - Settings.inputBarHeight() + 2 + 10, 3);
			ActorBase.chatInput.draw(screenGraphics, Fonts.small, super.left + 39 - super.shadowWidth / 2, super.top + super.boxHeight - Settings.inputBarHeight() + 17 - 11, 0);
		}
		// The clip stops above the popup when one is open; otherwise it extends shadowWidth below
		// the box.
		screenGraphics.setClipRect(super.left - super.shadowWidth, super.top - 2, super.width + (super.shadowWidth << 1), super.boxHeight - ((super.popup != null) ? super.popup.height : (-super.shadowWidth)) + 2);
		screenGraphics.translate(0, -super.scrollBar.offset);
		// Starts drawing four rows above the first visible one. Example: offset 120 with
		// lineHeight 15 gives 8 - 4 = 4, and rows 4 to 4 + firstLine are drawn.
		this.firstRow = super.scrollBar.offset / GameState.lineHeight - 4;
		if (this.firstRow < 0) {
			this.firstRow = 0;
		}
		this.lastRow = this.firstRow + super.firstLine;
		for (int i = this.firstRow; i <= this.lastRow; ++i) {
			if (i < super.detailVector.size() && i >= 0) {
				final ListEntry entry = (ListEntry)super.detailVector.get(i);
				// A positive lineCount marks a message head. A row with timestamp > -1 is a time
				// row drawn right-aligned, and any other row is a continuation line.
				if (entry.lineCount > 0) {
					// The bubble height covers lineCount rows, which include the trailing time
					// row.
					this.drawBubble(screenGraphics, entry.type, entry.bubbleStyle, super.shadowWidth, GameState.lineHeight * entry.lineCount - 2, super.top + i * GameState.lineHeight, i == this.lastLineIndex);
					if (entry.type == 2) {
						Widget.fontFor(entry.colorIndex).drawString(screenGraphics, entry.text, super.left + super.shadowWidth + 2, super.top + i * GameState.lineHeight, 0);
					}
					else {
						Widget.drawText(screenGraphics, entry.text, super.left + super.shadowWidth + 2, super.top + i * GameState.lineHeight + 1, 0, entry.colorIndex, 7);
					}
					if (entry.action > -1 && Effect.isEnabled()) {
						Widget.drawBox(screenGraphics, super.left + super.shadowWidth + 2, super.top + i * GameState.lineHeight + (entry.lineCount - 1) * GameState.lineHeight - 2, 30, GameState.lineHeight - 5, (byte)3, 1);
						Fonts.small.drawString(screenGraphics, Strings.actionLabel, super.left + super.shadowWidth + 2 + 15, super.top + i * GameState.lineHeight + (entry.lineCount - 1) * GameState.lineHeight - 2, 2);
					}
				}
				else if (entry.timestamp > -1L) {
					Fonts.tiny.drawString(screenGraphics, entry.timeText, super.left - super.shadowWidth + super.width, super.top + i * GameState.lineHeight - 2, 1);
				}
				else {
					Widget.fontFor(entry.colorIndex).drawString(screenGraphics, entry.text, super.left + super.shadowWidth + 2, super.top + i * GameState.lineHeight, 0);
				}
				if (entry.label.length() > 0) {
					Fonts.small.drawString(screenGraphics, entry.label, super.left + super.width - super.shadowWidth, super.top + i * GameState.lineHeight + 1, 1);
				}
			}
		}
		super.drawItem(screenGraphics);
	}

	@Override
	public final void updateState() {
		super.scrollBar.animateScroll();
		if (super.popup != null) {
			super.popup.update();
		}
		// Every 500 frames the time text is refreshed. Old messages are trimmed only while the
		// view sits at its maximum offset.
		if (GameState.frameCount % 500 == 0) {
			this.tickEntries();
			if (super.scrollBar.offset == super.scrollBar.maxOffset) {
				this.trimOldEntries();
			}
		}
	}

	private void tickEntries() {
		for (int i = 0; i < super.detailVector.size(); ++i) {
			final ListEntry entry = (ListEntry)super.detailVector.get(i);
			if (entry.timestamp > 0L) {
				entry.updateTime();
			}
		}
	}

	@Override
	public final void onShow() {
		// Keys 2 and 8 move the selection one row up or down. The loops below then search in the
		// same direction for the nearest head entry.
		int target = this.lastLineIndex;
		if (GameState.keyDown[2]) {
			GameState.releaseKey(2);
			if (target > 0) {
				--target;
			}
		}
		else if (GameState.keyDown[8]) {
			GameState.releaseKey(8);
			if (target < super.detailVector.size() - 1) {
				++target;
			}
		}
		if (target != this.lastLineIndex) {
			ListEntry entry = null;
			if (target < this.lastLineIndex) {
				for (int index = target; index >= 0; --index) {
					entry = (ListEntry)super.detailVector.get(index);
					if (entry.lineCount > 0) {
						this.lastLineIndex = index;
						break;
					}
				}
			}
			else {
				for (int index = target; index < super.detailVector.size(); ++index) {
					entry = (ListEntry)super.detailVector.get(index);
					if (entry.lineCount > 0) {
						this.lastLineIndex = index;
						break;
					}
				}
			}
			// highlightedEntry is the last entry the search examined. It is the found head only if
			// a head was found.
			this.highlightedEntry = entry;
			super.focusButton = null;
			if (Effect.isEnabled()) {
				final MessageListPanel panel = this;
				if (panel.lastLineIndex >= 0 && panel.lastLineIndex < ((ChatEntry)panel).detailVector.size()) {
					// use the nearest message head at or above the selection
					for (int index = panel.lastLineIndex; index >= 0; --index) {
						final ListEntry head = (ListEntry)((ChatEntry)panel).detailVector.get(index);
						if (head.lineCount > 0) {
							// A head with a negative action stops the search and leaves the
							// previous selectedTarget in place.
							if (head.action < 0) {
								break;
							}
							if (head.action == 1) {
								panel.selectedTarget = new Group(head.senderCode);
								panel.selectedTarget.name = head.sender;
								panel.selectedTarget.id = head.messageId;
								panel.focusButton = panel.detailPanel;
							}
							break;
						}
					}
				}
			}
			this.scrollToSelection();
		}
		super.onShow();
	}

	/**
	 * Scrolls so that the end of the highlighted message sits a quarter of the box height from the
	 * top. Example: index 10, lineCount 4, lineHeight 15 and boxHeight 200 give 210 - 50 = 160.
	 */
	private void scrollToSelection() {
		int line = this.lastLineIndex;
		if (this.highlightedEntry != null) {
			line += this.highlightedEntry.lineCount;
		}
		final int offset = line * GameState.lineHeight - super.boxHeight / 4;
		super.scrollBar.setTargetOffset(offset);
	}

	@Override
	public final void reset() {
		super.scrollBar.updateVerticalDrag();
		if (super.popup != null) {
			super.popup.handlePointer();
		}
		if (GameState.pointerPressed && super.detailVector.size() > 0) {
			if (GameState.isPointerIn(super.left, super.top, super.width, super.boxHeight)) {
				GameState.pointerPressed = false;
				// Converts the tap into a row index, then walks up to the head that owns that row.
				final int row = (GameState.pointerY - super.top + super.scrollBar.offset) / GameState.lineHeight;
				if (row >= 0 && row < super.detailVector.size()) {
					this.lastLineIndex = row;
					final MessageListPanel panel = this;
					if (panel.lastLineIndex >= 0 && panel.lastLineIndex < ((ChatEntry)panel).detailVector.size()) {
						for (int index = panel.lastLineIndex; index >= 0; --index) {
							final ListEntry entry = (ListEntry)((ChatEntry)panel).detailVector.get(index);
							if (entry.lineCount > 0) {
								panel.lastLineIndex = index;
								if (entry.action >= 0) {
									// A tap opens the detail panel only for action-1 heads, and
									// only when Effect is enabled and AutoPlayer.maxCost is 0, 1
									// or 2.
									if (entry.action == 1 && Effect.isEnabled() && (AutoPlayer.maxCost == 0 || AutoPlayer.maxCost == 1 || AutoPlayer.maxCost == 2)) {
										panel.selectedTarget = new Group(entry.senderCode);
										panel.selectedTarget.name = entry.sender;
										panel.selectedTarget.id = entry.messageId;
										panel.detailPanel.press();
									}
								}
								break;
							}
						}
					}
				}
			}
		}
	}

	public final void addMessage(final short messageId, final String text, final String sender, final String label, final byte type, final byte action, final short senderCode, final long timestamp) {
		// Empty text adds nothing and leaves the scroll range unchanged.
		if (text.length() > 0) {
			ListEntry[] array = null;
			String fullText;
			// For types other than 2 the sender gets its own first line, above the text. Type 2
			// puts the sender and text on one line.
			if (type != 2) {
				fullText = String.valueOf(sender) + "\n" + text;
			}
			else {
				fullText = String.valueOf(sender) + " " + text;
			}
			final String[] lines = Fonts.body.wrap(fullText, GameState.chatArea.contentWidth - 12);
			if ((array = createLines(lines, (byte)0)) != null) {
				for (int i = 0; i < array.length; ++i) {
					if (i == 0) {
						if (type != 2) {
							array[0].label = label;
							if (type == 1) {
								array[0].bubbleStyle = 1;
							}
							else if (type == 0) {
								array[0].bubbleStyle = 2;
							}
						}
						// Counts the time entry too. Example: 3 wrapped lines give lineCount 4,
						// and 4 entries are appended.
						array[0].lineCount = (byte)(array.length + 1);
						array[0].type = type;
						array[0].action = action;
						array[0].sender = sender;
						array[0].senderCode = senderCode;
						// When that first line equals the player's name, it is replaced by
						// selfName and drawn with colour 4.
						if (array[0].text.compareTo(GameScreen.mainPlayer.name) == 0) {
							array[0].text = Strings.selfName;
							array[0].colorIndex = 4;
						}
					}
					array[i].messageId = messageId;
					super.detailVector.add(array[i]);
				}
				// Each message ends with a time entry that has lineCount 0 and the same messageId.
				final ListEntry timeEntry;
				(timeEntry = new ListEntry("", (byte)0)).timestamp = timestamp;
				timeEntry.updateTime();
				timeEntry.messageId = messageId;
				super.detailVector.add(timeEntry);
			}
			this.updateScrollRange();
			if (super.x > 0) {
				this.layoutScroll(lines.length, (byte)1);
			}
		}
	}

	// keeps the newest 30 messages and drops the older entries
	private void trimOldEntries() {
		// Walks back from the newest entry, counting heads. The count is checked before a head is
		// counted, so the head that raises it to 31 is kept, and only the entries above it are
		// removed.
		int count = 0;
		for (int i = super.detailVector.size() - 1; i >= 0; --i) {
			final ListEntry listEntry = (ListEntry)super.detailVector.get(i);
			if (listEntry == null || count > 30) {
				super.detailVector.remove(i);
				// Removed rows sit above the selection, so the index moves up to stay on the same
				// entry.
				if (i < this.lastLineIndex) {
					--this.lastLineIndex;
				}
			}
			else if (listEntry.lineCount > 0) {
				++count;
			}
		}
		// The scroll range and position are recomputed only once the head count has passed 30.
		if (count > 30) {
			this.updateScrollRange();
			if (super.x > 0) {
				this.layoutScroll(0, (byte)0);
			}
			this.scrollToSelection();
		}
	}

}
