/*
 * Represents one chat channel: it stores wrapped message lines, tracks how far they overflow the
 * chat panel, scrolls, sends typed text and draws message bubbles. Incoming text goes through
 * appendText and the player's own text through addSelfMessage. Both wrap the text to the chat
 * panel width, pick a style with pickSide, turn each line into a ListEntry with toPieces and
 * append it to messages. They then call updateHeight and, if this entry is the one shown, ask the
 * chat panel to scroll. All positions and sizes come from the shared GameState.chatPanel, so it
 * must exist before an entry is built.
 */
package game.ui;

public class ChatEntry extends BasePacketHandler {

	public int shadowOffset = 5;

	public int x;

	public int y;

	public int width;

	public int height;

	public int maxWidth;

	public int firstIndex;

	public int lastIndex;

	public ScrollController scrollBar;

	public ObjectList messages;

	public String fullText;

	public String shortText;

	public String previewText;

	public byte pendingFlag;

	public boolean dirty;

	public TextBox balloon;

	public byte kind;

	public int contentHeight;

	private int toggleCount;

	private byte isSystem;

	public Backdrop background;

	/**
	 * Derives three labels: shortText is the first 5 characters and previewText is the first 9
	 * plus "..." (an 11-character label "abcdefghijk" gives "abcdefghi..."; labels of 9 or fewer
	 * characters stay whole). Kind 0 gets an input box pinned to the bottom of the chat panel.
	 * Kind 2 shows the system title as its full text.
	 */
	public ChatEntry(String label, byte entryKind) {
		messages = new ObjectList("ChatDetail.vecDetail");
		pendingFlag = -1;
		dirty = false;
		kind = 0;
		contentHeight = 0;
		toggleCount = 0;
		isSystem = 0;
		background = new Backdrop();
		fullText = label;
		kind = entryKind;
		shortText = label;
		if (label.length() >= 5) {
			shortText = label.substring(0,5);
		}
		previewText = label;
		if (label.length() >= 10) {
			previewText = new StringBuffer(String.valueOf(label.substring(0,9))).append("...").toString();
		}
		if (kind == 0) {
			balloon = new TextBox(GameState.chatPanel.x, GameState.chatPanel.y + GameState.chatPanel.height - TextBox.defaultHeight() - ((BasePanel) GameState.chatPanel).padding / 2, GameState.chatPanel.width);
		} else 	if (kind == 2) {
			fullText = Strings.systemTitle;
		}
		// Any of the three fixed channel names switches pickSide to its alternating style.
		if ((label.compareTo(Strings.channelWorld) == 0 || label.compareTo(Strings.channelSystem) == 0) || label.compareTo(Strings.channelParty) == 0) {
			isSystem = 1;
		} else {
			isSystem = 0;
		}
		// The backdrop starts to the right of the chat panel, past twice the panel padding.
		background.setup(GameState.chatPanel.x + GameState.chatPanel.width + (((BasePanel) GameState.chatPanel).padding << 1), GameState.chatPanel.y, GameState.chatPanel.height, -7967666);
	}

	/**
	 * An empty message adds nothing. A forcedSide of 0 or more overrides pickSide, so the
	 * alternation counter only advances when no side is forced.
	 */
	public final void appendText(String message, String sender, int forcedSide) {
		if (message.length() > 0) {
			String[] wrapped = Fonts.chatFont.wrap(message, GameState.chatPanel.width);
			byte side = 0;
			if (forcedSide >= 0) {
				side = (byte) forcedSide;
			} else {
				side = pickSide(sender);
			}
			ListEntry[] pieces = toPieces(wrapped, side);
			if (pieces != null) {
				for (int i1 = 0; i1 < pieces.length; i1++) {
					messages.add(pieces[i1]);
				}
			}
			updateHeight();
			// Scrolls only when this entry is the active tab of a visible chat panel and the lines
			// overflow the view.
			if (contentHeight > 0 && GameState.activePanel == GameState.chatPanel && GameState.chatPanel.activePanel != null && GameState.chatPanel.activePanel == this) {
				GameState.chatPanel.updateScroll(wrapped.length,(byte) 1);
			}
			// Marks unread when this entry is not being viewed, except on the system channel;
			// pendingFlag gets a random value from MathUtil.randomRange(1,11).
			if ((GameState.chatPanel.activePanel != null && GameState.chatPanel.activePanel != this || GameState.activePanel != GameState.chatPanel) && fullText.compareTo(Strings.channelSystem) != 0) {
				dirty = true;
				pendingFlag = (byte) MathUtil.randomRange(1,11);
			}
		}
	}

	/**
	 * Sends the input box text as the player's own message, shown locally as "name: text". The raw
	 * text goes to the server under this channel's fullText. The box is cleared even when it was
	 * empty.
	 */
	public final void addSelfMessage(String targetName) {
		String typed = "";
		if (balloon != null) {
			typed = balloon.getText();
		}
		if (typed.length() > 0) {
			String full = new StringBuffer(String.valueOf(World.game.playerName)).append(": ").append(typed).toString();
			String[] wrapped = Fonts.chatFont.wrap(full, GameState.chatPanel.width);
			ListEntry[] pieces = toPieces(wrapped,pickSide(targetName));
			if (pieces != null) {
				for (int i1 = 0; i1 < pieces.length; i1++) {
					messages.add(pieces[i1]);
				}
			}
			updateHeight();
			// Unlike appendText, this scrolls whenever the entry is shown, even if nothing
			// overflows yet.
			if (GameState.activePanel == GameState.chatPanel && GameState.chatPanel.activePanel != null && GameState.chatPanel.activePanel == this) {
				GameState.chatPanel.updateScroll(wrapped.length, (byte) 1);
			}
			Network.getInstance().sendChat(fullText, typed);
		}
		if (balloon != null) {
			balloon.setText("");
		}
	}

	/**
	 * Overflow in pixels is all lines times lineHeight minus the visible height, and kind 0 loses
	 * the input box height plus 2. Example: 20 lines at 12 px is 240; a 200 px panel with a 20 px
	 * box leaves 178, giving 62. Anything that fits gives 0.
	 */
	public final void updateHeight() {
		contentHeight = messages.size() * GameState.lineHeight - (GameState.chatPanel.height - (kind == 0 ? TextBox.defaultHeight() + 2 : 0));
		if (contentHeight < 0) {
			contentHeight = 0;
		}
	}

	/**
	 * Returns null rather than an empty array for null or empty input, so callers must check
	 * before looping.
	 */
	public static ListEntry[] toPieces(String[] lines, byte side) {
		if (lines == null || lines.length == 0) {
			return null;
		}
		ListEntry[] pieces = new ListEntry[lines.length];
		for (int i1 = 0; i1 < lines.length; i1++) {
			pieces[i1] = new ListEntry(lines[i1], side);
		}
		return pieces;
	}

	/**
	 * On system channels the style depends only on toggleCount, which is shared by incoming and
	 * own messages. Elsewhere the player's own name gets style 5 and others get 1 or 0, depending
	 * on colorMode.
	 */
	private byte pickSide(String targetName) {
		byte side = 0;
		if (isSystem == 1) {
			// system channels alternate the style of consecutive lines
			if (toggleCount % 2 == 0) {
				side = 0;
			} else {
				if (GameState.colorMode == 1) {
					side = 1;
				} else {
					side = 5;
				}

			}
			toggleCount++;
		} else if (targetName.compareTo(World.game.playerName) == 0) {
			side = 5;
		} else if (GameState.colorMode == 1) {
			side = 1;
		} else {
			side = 0;
		}
		return side;
	}

	public void render(ScreenCanvas ctx) {
		super.render(ctx);
	}

	public void tick() {
	}

	public void reset() {
	}

	public void onClick() {
	}

	public void onResize() {
		super.onResize();
	}

	/**
	 * The view height excludes the input box. Mode 1 adjusts after new lines, mode 0 rebuilds the
	 * bar at the newest line, and any other mode does nothing.
	 */
	public final void updateScroll(int lines, byte mode) {
		int viewHeight = height;
		if (balloon != null) {
			viewHeight -= balloon.height;
		}
		if (mode == 1) {
			// A missing bar counts as offset 0, so mode 1 builds it and jumps to the newest line.
			int offset = scrollBar != null ? scrollBar.offset : 0;
			// 0: jump to the newest line, 1: keep the position, 2: follow the added lines
			int anchor;
			if (offset != 0 && offset != scrollBar.maxOffset) {
				// Example: with maxOffset 300 and height 100, offset 150 is below 200 and stays
				// put. Offset 250 counts as near the end and moves down by lines × lineHeight.
				if (offset < scrollBar.maxOffset - height) {
					anchor = 1;
				} else {
					anchor = 2;
				}
			} else {
				anchor = 0;
			}
			if (scrollBar == null) {
				scrollBar = new ScrollController(x, y, width, viewHeight, 0, 0, messages.size() * GameState.lineHeight - viewHeight, true);
			} else {
				// An existing bar only has its limit recomputed from the current line count,
				// clamped at 0 when everything fits.
				scrollBar.maxOffset = messages.size() * GameState.lineHeight - viewHeight;
				if (scrollBar.maxOffset < 0) {
					scrollBar.maxOffset = 0;
				}
			}
			if (anchor == 0) {
				scrollBar.scrollTo(scrollBar.maxOffset);
				return;
			}
			if (anchor == 1) {
				scrollBar.scrollTo(offset);
				// Setting targetOffset as well stops any pending scroll animation from moving the
				// bar away.
				scrollBar.targetOffset = offset;
				return;
			}
			scrollBar.scrollTo(offset + lines * GameState.lineHeight);
			return;
		}
		if (mode == 0) {
			scrollBar = new ScrollController(x, y, width, viewHeight, 0, 0, messages.size() * GameState.lineHeight - viewHeight, true);
			scrollBar.scrollTo(scrollBar.maxOffset);
			scrollBar.targetOffset = scrollBar.maxOffset;
			// lastIndex points at the newest line after a rebuild.
			lastIndex = messages.size() - 1;
		}
	}

	/**
	 * Only kind 3 entries send their input as channel chat; the box is cleared after sending.
	 */
	public final void submitInput() {
		if (balloon != null && balloon.getText().length() > 0 && kind == 3) {
			Network.getInstance().sendChannelChat((byte) 0, balloon.getText(), 0, (byte) 0);
			balloon.setText("");
		}
	}

	/**
	 * Draws a rounded bubble behind a message. startDrawY insets it equally on both sides: x 10,
	 * width 100 and startDrawY 3 give left 11 and w 98. Style indices outside 0 to 9 fall back to
	 * 4.
	 */
	public final void drawBubble(ScreenCanvas ctx, byte colorIndex, byte arrowSide, int startDrawY, int height, int startLineY, boolean blinkInput) {
		boolean blinkInput1 = blinkInput;
		if (!GameState.supportsColor()) {
			blinkInput1 = false;
		}
		byte a1 = colorIndex;
		if (a1 < 0 || a1 > 9) {
			a1 = 4;
		}
		int fillColor;
		switch (a1) {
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
		ctx.setColor(fillColor);
		int left = x - 2 + startDrawY;
		int top = startLineY - 1;
		int w = width + 4 - (startDrawY << 1);
		int h = height;
		ctx.fillRect(left, top, w, h);
		byte a2 = a1;
		// The blink needs colour support; for 6 of every 12 ticks, style 10 replaces the border
		// colour and corner frames.
		if (blinkInput1 && GameState.tick % 12 < 6) {
			a2 = 10;
		}
		int borderColor;
		switch (a2) {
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
		ctx.setColor(borderColor);
		// Each style owns four consecutive corner frames starting at style × 4, in the order
		// top-left, top-right, bottom-left, bottom-right; the edge strokes below fill the gaps
		// between the corners.
		BasePacketHandler.cornerSprite.drawFrame(a2 << 2, left, top,0,0,ctx);
		BasePacketHandler.cornerSprite.drawFrame((a2 << 2) + 1, left - shadowOffset + w + 1, top,0,0,ctx);
		BasePacketHandler.cornerSprite.drawFrame((a2 << 2) + 2, left, top + h - 4,0,0,ctx);
		BasePacketHandler.cornerSprite.drawFrame((a2 << 2) + 3, left - shadowOffset + w + 1, top + h - 4,0,0,ctx);
		ctx.fillRect(left, startLineY + 3, 1, h - 8);
		ctx.fillRect(left - 1 + w, startLineY + 3, 1, h - 8);
		ctx.fillRect(left + 4, startLineY - 1, w - 8, 1);
		ctx.fillRect(left + 4, startLineY + h - 2, w - 8, 1);
		// Side 1 draws a left-pointing tail from the lower half of the arrow image outside the
		// left edge. Side 2 uses the upper half on the right edge, and any other value draws no
		// tail.
		if (arrowSide == 1) {
			ctx.drawImageRegion(BasePacketHandler.arrowImage,0,7,7,7,0,left - 6, top + 12,0);
			return;
		}
		if (arrowSide == 2) {
			ctx.drawImageRegion(BasePacketHandler.arrowImage,0,0,7,7,0,left + w - 1, top + 12,0);
		}
	}
}
