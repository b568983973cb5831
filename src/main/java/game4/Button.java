/*
 * Implements a clickable on-screen control that holds a label, an optional icon strip, sprite,
 * item image or item id, and a command pair (kind, kindIndex) that it sends when clicked. Each
 * frame the owner calls one of update, updateAt, updateHover or checkHover, which test the pointer
 * against a box centred on the position and set state and hovered; update, updateAt and
 * updateHover also call click when the box is pressed. One of the draw methods then renders a
 * panel or icon frame plus the label. stateValue picks the text mode (wrapped lines, explicit hit
 * rectangle, disabled, highlight). click sends the command to the listener, or else to the first
 * screen found among activeScreen, Manager's current screen, overlayScreen and mainScreen.
 */
package game4;

public final class Button {
	public String label;
	public String[] lines;
	public Action action;
	public Widget listener;
	public int kind;
	/**
	 * Passed as the second argument of onCommand; stays -1 unless the four-argument constructor
	 * sets it.
	 */
	public int kindIndex = -1;
	/**
	 * Written by the update methods; while true, drawBox and drawSelf cycle the panel frame.
	 */
	public boolean hovered = false;
	/**
	 * Each unit narrows both the hit box and the drawn panel by 6 pixels; for example, boxWidth 70
	 * with shrink 2 gives a width of 58.
	 */
	public int shrink = 0;
	/**
	 * The sprite frame drawn is frameOffset + animTick % frameCount, so frameCount must be
	 * non-zero whenever a sprite is drawn.
	 */
	private int frameCount, frameOffset;
	/**
	 * click sets this to 5 and every draw call lowers it by one, so the panel animates for five
	 * frames after a click.
	 */
	public int flashTimer;
	public TileStrip sprite;
	private TileStrip icon;
	public int width;
	private int height, textWidth;
	public int boxWidth;
	private int boxHeight;
	/**
	 * A negative posX or posY means the button is unplaced, and the draw method then uses the
	 * coordinates passed in.
	 */
	public int posX = -1;
	public int posY = -1;
	/**
	 * 0 when idle and 1 while the pointer is over the button; this value is also the frame index
	 * given to icon.draw.
	 */
	public int state;
	public static int defaultWidth;
	public static int defaultHeight;
	public static int lineHeight;
	/**
	 * Holds one of the STATE_ codes and decides how drawText styles the label and whether drawBox
	 * and update use the hit rectangle.
	 */
	private byte stateValue = 0;
	public static byte STATE_IDLE;
	private static byte STATE_LINES;
	private static byte STATE_TARGET;
	private static byte STATE_DISABLED;
	private static byte STATE_HIGHLIGHT;
	private boolean blinking = false;
	public boolean hasBadge = false;
	public boolean locked = false;
	public boolean autoHover = false;
	private Fonts font;
	public Item image;
	/**
	 * drawWithIcon looks this id up only when it is positive.
	 */
	private short itemId = -1;
	/**
	 * Queued numbers that are shown one per draw in place of the label.
	 */
	private Marquee textBuffer = new Marquee();
	public boolean highlighted = false;
	/**
	 * Used instead of the centred box when stateValue is STATE_TARGET.
	 */
	private int hitX, hitY, hitW, hitH;
	/**
	 * Number of pixels the icon is raised above the text baseline.
	 */
	private int iconOffset = 0;

	static {
		// Registers the class with Static and then fills the static sizes, so they are non-zero
		// before any button is laid out.
		Static.regClass(107);
		initStatics();
	}

	/**
	 * Must run again after clearStatics; until then every size is 0 and all state codes share the
	 * same value.
	 */
	public static void initStatics() {
		defaultWidth = 70;
		defaultHeight = 30;
		lineHeight = 46;
		STATE_IDLE = 0;
		STATE_LINES = 1;
		STATE_TARGET = 2;
		STATE_DISABLED = 3;
		STATE_HIGHLIGHT = 4;
	}

	public Button(String label, Action action) {
		this.label = label;
		this.action = action;
	}

	/**
	 * kind is cast to byte, so a value outside -128..127 wraps; for example, 200 becomes -56. The
	 * four-argument constructor keeps the full int.
	 */
	public Button(String label, int kind) {
		this.label = label;
		this.kind = (byte) kind;
	}

	public Button(String label, int kind, Widget listener) {
		this.label = label;
		this.kind = (byte) kind;
		this.listener = listener;
	}
	
	public Button(String label, int kind, int kindIndex, Widget listener) {
		this.label = label;
		this.kind = kind;
		this.kindIndex = kindIndex;
		this.listener = listener;
	}
	
	/**
	 * Wraps the label to defaultWidth - 4 (66 with the default 70) and switches to STATE_LINES.
	 * Call this before place so that place picks the taller lineHeight box.
	 */
	public final void wrapText() {
		lines = Fonts.baseFont.wrap(label, defaultWidth - 4);
		stateValue = STATE_LINES;
	}

	public final void highlight() {
		stateValue = STATE_HIGHLIGHT;
	}

	public final void disable() {
		stateValue = STATE_DISABLED;
	}

	public final void setState(byte value) {
		stateValue = value;
	}

	/**
	 * In blinking mode drawText hides the label while tick % 20 is 16 to 19, which is 4 of every
	 * 20 ticks.
	 */
	public final void setBlinking(boolean enabled) {
		blinking = true;
	}

	public final void setFont(Fonts font) {
		this.font = font;
	}

	/**
	 * While values are pending, drawText shows Marquee.format of the pending value instead of the
	 * label and advances the buffer once per draw.
	 */
	public final void addText(int value) {
		textBuffer.push(value);
	}

	/**
	 * Uses a fixed 20x20 icon box raised 4 pixels. textWidth is measured with the same font
	 * drawText will use, so the icon lines up at the left edge of the centred label.
	 */
	public final void setItem(short itemId) {
		this.itemId = itemId;
		this.width = 20;
		this.height = 20;
		this.iconOffset = 4;
		if (GameState.useAltFont) {
			this.textWidth = Fonts.altFont.width(this.label);
			return;
		}
		this.textWidth = Fonts.baseFont.width(this.label);
	}

	public final void setImage(Item image) {
		this.image = image;
		this.width = 20;
		this.height = 20;
		this.iconOffset = 4;
		if (GameState.useAltFont) {
			this.textWidth = Fonts.altFont.width(this.label);
			return;
		}
		this.textWidth = Fonts.baseFont.width(this.label);
	}

	/**
	 * Switches to STATE_TARGET. From then on, update and updateAt test only this rectangle,
	 * drawBox draws nothing, and the label uses style 5.
	 */
	public final void setHitRect(int x, int y, int w, int h) {
		hitX = x;
		hitY = y;
		hitW = w;
		hitH = h;
		stateValue = STATE_TARGET;
	}

	/**
	 * Animates through every frame of the strip, starting at frame 0.
	 */
	public final void setSprite(TileStrip sprite) {
		this.sprite = sprite;
		this.width = this.sprite.cellWidth;
		this.height = this.sprite.cellHeight;
		this.frameCount = this.sprite.frameCount;
		this.frameOffset = 0;
		if (GameState.useAltFont) {
			this.textWidth = Fonts.altFont.width(this.label);
			return;
		}
		this.textWidth = Fonts.baseFont.width(this.label);
	}

	/**
	 * spiteIndex becomes the number of frames to cycle and frameOffset the first frame; for
	 * example, offset 4 with a count of 2 cycles frames 4 and 5.
	 */
	public final void setSpriteFrame(TileStrip sprite, int spriteIndex, int frameOffset,
			int iconOffset) {
		this.sprite = sprite;
		this.width = this.sprite.cellWidth;
		this.height = this.sprite.cellHeight;
		this.iconOffset = iconOffset;
		this.frameCount = spriteIndex;
		this.frameOffset = frameOffset;
		if (GameState.useAltFont) {
			this.textWidth = Fonts.altFont.width(this.label);
			return;
		}
		this.textWidth = Fonts.baseFont.width(this.label);
	}

	public final void setItemAt(int x, int y, ImageLoader loader,
			String text, int unused) {
		// Wraps the bitmap in a strip whose cells are the full bitmap width and half its height,
		// then places it.
		this.place(x, y, new TileStrip(loader, ImageLoader.width(loader.bitmap),
				ImageLoader.height(loader.bitmap) / 2), text);
	}

	/**
	 * With an icon, the hit box is the cell size raised to at least 28x28, so a 20x16 icon gets a
	 * 28x28 box. Without one it is 70x30, or 70x46 once the text is wrapped.
	 */
	public final void place(int x, int y, TileStrip strip, String text) {
		this.label = text;
		this.posX = x;
		this.posY = y;
		this.icon = strip;
		if (this.icon != null) {
			this.boxWidth = this.icon.cellWidth;
			this.boxHeight = this.icon.cellHeight;
			if (this.boxWidth < 28)
				this.boxWidth = 28;
			if (this.boxHeight < 28)
				this.boxHeight = 28;
		} else {
			this.boxWidth = defaultWidth;
			this.boxHeight = defaultHeight;
			if (this.stateValue == STATE_LINES)
				this.boxHeight = lineHeight;
		}
	}

	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	public final boolean isPositioned() {
		return (posX >= 0) && (posY >= 0);
	}

	/**
	 * Sets the five-frame flash first, so the panel animates whichever route the command takes.
	 */
	public final void click() {
		flashTimer = 5;
		// When an action is set, no command is sent; only the pending click is cleared, the
		// overlay closed and the screen refreshed.
		if (this.action == null) {
			if (this.listener != null) {
				this.listener.onCommand(this.kind, this.kindIndex);
			} else {
				// Only the activeScreen route clears the pending click and refreshes; the later
				// fallbacks return right after dispatching.
				if (GameState.activeScreen != null) {
					GameState.activeScreen.onCommand(this.kind, this.kindIndex);
					GameState.clickPending = false;
					GameState.closeOverlay();
					GameState.refreshScreen();
					return;
				}
				if (Manager.active) {
					Manager.current().onCommand(this.kind, this.kindIndex);
					return;
				}
				if (GameState.overlayScreen != null) {
					GameState.overlayScreen.onCommand(this.kind, this.kindIndex);
					return;
				}
				
				GameState.mainScreen.onCommand(this.kind, this.kindIndex);
				return;
			}
		}
		// Reached when an action is set or after the listener has handled the command.
		GameState.clickPending = false;
		GameState.closeOverlay();
		GameState.refreshScreen();
	}

	public final void draw(ScreenGraphics c, int x, int y) {
		if (flashTimer > 0)
			flashTimer -= 1;
		int i = state;
		// An idle autoHover button alternates frames every 8 ticks: ticks 0 to 7 give 0 and ticks
		// 8 to 15 give 1.
		if ((autoHover) && (state == 0))
			i = GameState.tick / 8 % 2;
		// A placed button ignores x and y. The label is drawn 6 pixels above the box centre.
		if (isPositioned()) {
			if (icon != null)
				icon.draw(i, posX, posY, 0, 3, c);
			else
				drawBox(c, posX, posY);
			drawText(c, posX, posY - 6, 2);
		} else {
			if (icon != null)
				icon.draw(i, x, y, 0, 3, c);
			else
				drawBox(c, x, y);
			drawText(c, x, y - 6, 2);
		}
	}

	/**
	 * State 0 draws the icon, so icon must be set whenever this can be called in that state. Any
	 * other state draws a 52x20 panel centred on the position.
	 */
	public final void drawSelf(ScreenGraphics c) {
		if (flashTimer > 0)
			flashTimer -= 1;
		int i = state;
		if ((autoHover) && (state == 0))
			i = GameState.tick / 8 % 2;
		if (i == 0) {
			icon.draw(i, posX, posY, 0, 3, c);
		} else {
			// panel frame animates while hovered or just clicked
			int frame = 0;
			if ((hovered) || (flashTimer > 0)) {
				if (GameState.tick % 20 < 4)
					frame = 0;
				else if (GameState.tick % 20 < 8)
					frame = 1;
				else
					frame = 2;
			}
			Widget.drawPanel(c, posX - 26, posY - 10, 52, 20, frame);
		}
		drawText(c, posX, posY - 6, 2);
	}

	/**
	 * Always draws at x and y, even when the button has its own position.
	 */
	public final void drawAt(ScreenGraphics c, int x, int y) {
		if (flashTimer > 0)
			flashTimer -= 1;
		int i = state;
		if ((autoHover) && (state == 0))
			i = GameState.tick / 8 % 2;
		if (icon != null)
			icon.draw(i, x, y, 0, 3, c);
		else
			drawBox(c, x, y);
		drawText(c, x, y - 6, 2);
	}

	public final void drawLabel(ScreenGraphics c, int x, int y) {
		drawText(c, x, y, 2);
	}

	private void drawText(ScreenGraphics c, int x, int y, int align) {

		// Blinking shows the text while tick % 20 is 0 to 15.
		if (((!blinking) || (GameState.tick % 20 <= 15))) {
			if (stateValue == STATE_LINES) {
				// With lineHeight 46, three lines use a step of 46*2/7 = 13 and start 46/7*2 = 12
				// above y, giving y-12, y+1 and y+14. Two lines use a step of 18 and start 9
				// above, giving y-9 and y+9.
				final int count = lines.length;
				for (int idx = 0; idx < count; idx++)
					if (count == 3)
						Widget.drawText(c, lines[idx], x, y - lineHeight
								/ 7 * (count - 1) + idx
								* (lineHeight * 2 / 7), 2, (byte) 0);
					else
						Widget.drawText(c, lines[idx], x, y - lineHeight
								/ 5 * (count - 1) + idx
								* (lineHeight * 2 / 5), 2, (byte) 0);
			} else {
				int offset = 0;
				// The sprite sits left of the centred text, and the label moves right by half the
				// icon width plus 1; for example, width 20 gives an offset of 11.
				if (sprite != null) {
					sprite.draw(frameOffset + GameState.animTick % frameCount, x
							- textWidth / 2 - 1, y + height / 2 - 1
							- iconOffset, 0, 3, c);
					offset = width / 2 + 1;
				} else if (image != null) {
					image.drawSimple(c, x - textWidth / 2 - 1, y + height / 2 - 1
							- iconOffset, 0, 0, (byte) 7);
					// Replaces the placeholder width of 20 with the real icon width. A real width
					// of 20 is stored as 21 so this lookup does not repeat on every draw.
					if ((width == 20) && (image.findIcon() != null)
							&& (image.findIcon().image != null)) {
						final ImageLoader iconImage = image.findIcon().image;
						width = ImageLoader.width(iconImage.bitmap);
						if (width == 20)
							width = 21;
					}
					offset = width / 2 + 1;
				}

				String labelText = label;
				if (textBuffer.pending > 0) {
					labelText = Marquee.format(textBuffer.pending);
					textBuffer.advance();
				}

				// The style byte depends on stateValue. The default mode uses the alternate font
				// when enabled, otherwise style 5 when highlighted and style 0 when not.
				if (stateValue == STATE_HIGHLIGHT) {
					Widget.drawText(c, labelText, x + offset, y, 2, (byte) 1);
				} else if (stateValue == STATE_DISABLED) {
					Widget.drawText(c, labelText, x + offset, y, 2, (byte) 6);
				} else if (stateValue == STATE_TARGET) {
					Widget.drawText(c, labelText, x + offset, y, 2, (byte) 5);
				} else {
					if (GameState.useAltFont)
						Fonts.altFont.drawText(c, labelText, x + offset, y, 2);
					else if (highlighted)
						Widget.drawText(c, labelText, x + offset, y, 2, (byte) 5);
					else
						Widget.drawText(c, labelText, x + offset, y, 2, (byte) 0);
				}

			}

		}

	}

	/**
	 * Align 2 puts the icon left of the centred label. Align 0 puts it just after x, and the text
	 * starts width + 6 further right. Any other align draws no icon and uses an offset of 0. The
	 * label is drawn 1 pixel above y.
	 */
	public final void drawWithIcon(ScreenGraphics c, int x, int y, int align, boolean bold) {
		if (label == null)
			return;

		int offset = 0;
		if (sprite != null) {
			if (align == 2) {
				sprite.draw(frameOffset + GameState.animTick % frameCount, x
						- textWidth / 2 - 1, y + height / 2 - 1 - iconOffset, 0,
						3, c);
				offset = width / 2 + 1;
			} else if (align == 0) {
				sprite.draw(frameOffset + GameState.animTick % frameCount, x
						+ width / 2, y + height / 2 - 1 - iconOffset, 0, 3, c);
				offset = width + 6;
			}
		} else if (image != null) {
			if (align == 2) {
				image.drawSimple(c, x - textWidth / 2 - 1, y + height / 2 - 1
						- iconOffset, 0, 0, (byte) 7);
				offset = width / 2 + 1;
			} else if (align == 0) {
				image.drawSimple(c, x + width / 2, y + height / 2 - 1
						- iconOffset, 0, 0, (byte) 7);
				offset = width + 6;
			}
		} else {
			AnimFrames item3;
			// Falls back to an item looked up by id only when the id is positive and the item has
			// an image.
			if (itemId > 0 && (item3 = Item3.findItem(itemId)) != null && item3.image != null) {
				if (align == 2) {
					c.drawImage(item3.image, x - textWidth / 2 - 1,
							y + height / 2 - 1 - iconOffset, 3);
					offset = width / 2 + 1;
				} else if (align == 0) {
					c.drawImage(item3.image, x + width / 2, y
							+ height / 2 - 1 - iconOffset, 3);
					offset = width + 6;
				}
			}
		}
		// Font priority is the alternate shadow font, then bold, then the font set with setFont,
		// then the default renderer. The first two return before the badge is drawn.
		if (GameState.useAltFont) {
			Fonts.shadowFont.drawText(c, label, x + offset, y - 1, align);
			return;
		}
		if (bold) {
			Fonts.boldFont.drawText(c, label, x + offset, y - 1, align);
			return;
		}
		if (font != null) {
			font.drawText(c, label, x + offset, y - 1, align);
		} else {
			Fonts.textRenderer.drawText(c, label, x + offset, y - 1, align);
		}

		// The badge blinks: it shows while tick % 10 is 0 to 7. Its position uses the default
		// renderer's width even when a custom font drew the label.
		if ((hasBadge) && (GameScreen.selectedCount > 0)
				&& (GameState.tick % 10 < 8)) {
			int w = Fonts.textRenderer.width(label);
			c.drawImage(TradePanel.highlightImage, x + w / 2 + 4, y, 3);
		}
	}

	public final void drawFrame(ScreenGraphics c, int x, int y, byte frame) {
		// Requires a sprite; the frame wraps modulo frameCount and is then shifted by frameOffset.
		sprite.draw(this.frameOffset + frame % this.frameCount, x, y, 0, 3, c);
	}
	
	public final void update() {
		// Ignores all input while pointer input is inactive.
		if (!GameState.inputActive) {
			return;
		}
		if (stateValue == STATE_TARGET) {
			if (GameState.pointerPressed(hitX, hitY, hitW, hitH)) {
				click();
				GameState.clickPending = false;
				state = 0;
			}
			return;
		}
		// The hit box is the box padded by 5 pixels on each side. At (100,50) with a 70x30 box it
		// spans x 60 to 140 and y 30 to 70.
		int w = boxWidth;
		if (shrink > 0) {
			w -= shrink * 6;
		}
		// Hover is tracked only while the pointer is down or held and is reset when there is no
		// pointer input; in any other case the previous state is kept.
		if ((GameState.pointerDown) || (GameState.pointerHeld)) {
			
			if (GameState.pointerOver(posX - w / 2 - 5, posY - boxHeight / 2 - 5,
					w + 10, boxHeight + 10)) {
				state = 1;
				hovered = true;
			} else {
				state = 0;
				hovered = false;
			}
		} else if (!GameState.hasPointerInput()) {
			hovered = false;
			state = 0;
		}
		
		// A press inside the box clicks, consumes the pending click and resets the visual state.
		if (GameState.pointerPressed(posX - w / 2 - 5, posY - boxHeight / 2 - 5,
				w + 10, boxHeight + 10)) {
			click();
			GameState.clickPending = false;
			state = 0;
		}
	}

	/**
	 * Same as update, but the box is moved up by offsetY so it matches content that is drawn
	 * scrolled.
	 */
	public final void updateAt(int offsetY) {
		if (!GameState.inputActive)
			return;
		if (stateValue == STATE_TARGET) {
			if (GameState.pointerPressed(hitX, hitY, hitW, hitH)) {
				click();
				GameState.clickPending = false;
				state = 0;
			}
			return;
		}
		int w = boxWidth;
		if (shrink > 0) {
			w -= shrink * 6;
		}
		if ((GameState.pointerDown) || (GameState.pointerHeld)) {
			
			if (GameState.pointerOver(posX - w / 2 - 5, posY - offsetY - boxHeight / 2
					- 5, w + 10, boxHeight + 10)) {
				state = 1;
				hovered = true;
			} else {
				state = 0;
				hovered = false;
			}
		} else if (!GameState.hasPointerInput()) {
			hovered = false;
			state = 0;
		}
		
		if (GameState.pointerPressed(posX - w / 2 - 5, posY - offsetY - boxHeight / 2
				- 5, w + 10, boxHeight + 10)) {
			click();
			GameState.clickPending = false;
			state = 0;
		}
	}

	/**
	 * Uses the given x and y with a fixed height of 30 starting 15 above y. Hover holds only while
	 * the pointer is down but not held; a held pointer resets it.
	 */
	public final void updateHover(int x, int y) {
		int w = boxWidth;
		if (shrink > 0) {
			w -= shrink * 6;
		}
		if ((GameState.pointerDown) && (!GameState.pointerHeld)) {
			
			if (GameState.pointerOver(x - w / 2 - 5, y - 10 - 5, w + 10, 30)) {
				state = 1;
				hovered = true;
			} else {
				state = 0;
				hovered = false;
			}
		} else if ((!GameState.hasPointerInput()) || (GameState.pointerHeld)) {
			hovered = false;
			state = 0;
		}
		
		if (GameState.pointerPressed(x - w / 2 - 5, y - 10 - 5, w + 10, 30)) {
			click();
			GameState.clickPending = false;
			state = 0;
		}
	}

	/**
	 * Uses 3-pixel padding and moves the box left by x. It only sets state: it never clicks and
	 * never touches hovered.
	 */
	public final void checkHover(int x, int y) {
		if (isPositioned()) {
			int w = boxWidth;
			if ((GameState.pointerDown) || (GameState.pointerHeld)) {
				
				if (GameState.pointerOver(posX - w / 2 - 3 - x, posY - boxHeight / 2
						- 3, w + 6, boxHeight + 6)) {
					state = 1;
					return;
				}
				state = 0;
			} else {
				state = 0;
			}
		}
	}

	private void drawBox(ScreenGraphics c, int x, int y) {
		// A target-mode button has no panel of its own.
		if (stateValue == STATE_TARGET)
			return;
		// The panel is defaultWidth - 2 wide (68 by default). Its height is lineHeight for wrapped
		// text, otherwise 24, or defaultHeight when that is smaller than 24.
		int h = 24;
		int w = defaultWidth - 2;
		if (shrink > 0)
			w -= 6 * shrink;
		if (stateValue == STATE_LINES)
			h = lineHeight;
		else if (24 > defaultHeight)
			h = defaultHeight;
		int i = 0;
		// While hovered or flashing, tick % 20 values 0 to 3 give frame 0, 4 to 7 give frame 1,
		// and 8 to 19 give frame 2.
		if ((hovered) || (flashTimer > 0))
			if (GameState.tick % 20 < 4) {
				i = 0;
			} else if (GameState.tick % 20 < 8)
				i = 1;
			else
				i = 2;
		Widget.drawPanel(c, x - w / 2, y - h / 2, w, h, i);
	}
	
	/**
	 * Afterwards every state code equals 0, so the modes cannot be told apart until initStatics
	 * runs again.
	 */
	public static void clearStatics() {
		defaultWidth = 0;
		defaultHeight = 0;
		lineHeight = 0;
		STATE_IDLE = 0;
		STATE_LINES = 0;
		STATE_TARGET = 0;
		STATE_DISABLED = 0;
		STATE_HIGHLIGHT = 0;
	}
}
