/*
 * A clickable menu button holding a label, an optional icon or animated sprite, and an action code
 * that it dispatches when activated. Setters such as setBounds, setSprite, setIcon and loadLines
 * configure its size, icon slot and style. The draw methods are called each frame: they count down
 * the cooldown and pick a pulse frame, then drawLabel places the icon to the left of the text. The
 * input methods (updateInput, updateInputOffset, checkHover) set state and hovered from the
 * pointer and call activate on a tap. The shared default sizes and style values are static fields
 * that cinitclone sets and clears zeros.
 */
package game10;

public final class MenuButton {
	public String text;

	public String[] lines;

	public SpriteSheet sprite;
	private SpriteSheet icon;
	public Item iconObject;
	/**
	 * A value of -1 marks the button as unpositioned: isPositioned needs both x and y to be at
	 * least 0, and only then does drawAt use these fields instead of its arguments.
	 */
	public int x = -1, y = -1, width, iconWidth;
	private int height, iconHeight, offsetY, frameOffset, frameCount;

	/**
	 * cooldown is set to 5 by activate and counts down once per draw call; while it is above zero
	 * the box keeps glowing as if hovered.
	 */
	public int actionCode, actionArg = -1, cooldown;

	private int textWidth;

	public int state;

	/**
	 * These sizes are set by cinitclone and zeroed by clears, and setBounds and drawBox read them,
	 * so after clears a button without an icon gets width and height 0.
	 */
	public static int defaultWidth, defaultHeight, labelHeight;


	public boolean hovered = false;

	private byte style = STYLE_NONE;

	/**
	 * The style values are assigned at run time rather than declared constant, so the style
	 * comparisons in drawLabel and drawBox rely on cinitclone having run; after clears all five
	 * are 0.
	 */
	public static byte STYLE_NONE;
	private static byte STYLE_LABEL, STYLE_ICON, STYLE_SMALL, STYLE_BIG;

	/**
	 * Each step of shrink narrows the drawn box and the hit area by 6 pixels; with width 70 and
	 * shrink 2 the hit area becomes 58 + 10 = 68 pixels wide.
	 */
	public int shrink = 0;

	private boolean blinking = false;

	public boolean highlighted = false, flag = false;

	public boolean pulse = false;

	public Assets listener;

	public Action action;

	private Fonts renderer;

	private short itemId = -1;

	/**
	 * While this countdown has time remaining, drawLabel shows its formatted time instead of text
	 * and ticks it once per label draw.
	 */
	private CountdownTimer scrollText = new CountdownTimer();

	public boolean alt = false;
	
	private int hitX, hitY, hitW, hitH;

	static {
		Static.regClass(107);
		cinitclone();
	}

	public static void cinitclone() {
		defaultWidth = 70;
		defaultHeight = 30;
		labelHeight = 46;

		STYLE_NONE = 0;
		STYLE_LABEL = 1;
		STYLE_ICON = 2;
		STYLE_SMALL = 3;
		STYLE_BIG = 4;
	}

	public MenuButton(String label, Action action) {
		text = label;
		this.action = action;
	}

	public MenuButton(String label, int code) {
		text = label;
		// The byte cast wraps codes outside -128..127, so 200 is stored as -56; the four-argument
		// constructor stores the code without the cast.
		actionCode = (byte) code;
	}

	public MenuButton(String label, int code, Assets listener) {
		text = label;
		actionCode = (byte) code;
		this.listener = listener;
	}

	public MenuButton(String label, int code, int arg, Assets listener) {
		text = label;
		actionCode = code;
		actionArg = arg;
		this.listener = listener;
	}

	/**
	 * Wraps the text to defaultWidth - 4 pixels (66 with the defaults). It must run before any
	 * label draw, because drawLabel reads lines.length in this style. It should also run before
	 * setBounds, which only picks labelHeight when the style is already the label style.
	 */
	public final void loadLines() {
		lines = Fonts.defaultFont.wrapText(text, defaultWidth - 4);
		style = STYLE_LABEL;
	}

	public final void useBigStyle() {
		style = STYLE_BIG;
	}

	public final void useSmallStyle() {
		style = STYLE_SMALL;
	}

	public final void setStyle(byte s) {
		style = s;
	}

	public final void blink(boolean enable) {
		blinking = enable;
	}

	public final void setRenderer(Fonts t) {
		renderer = t;
	}

	public final void setScroll(int maxChars) {
		scrollText.setRemaining(maxChars);
	}

	/**
	 * Reserves a fixed 20x20 icon slot raised 4 pixels, and measures the text in whichever font
	 * drawLabel will use, so that the icon can sit just left of the centered text.
	 */
	public final void setItem(short itemId) {
		this.itemId = itemId;
		iconWidth = 20;
		iconHeight = 20;
		offsetY = 4;
                if(GameState2.useAlternateFonts) textWidth = Fonts.alternateFont.stringWidth(text);
		else textWidth = Fonts.defaultFont.stringWidth(text);
	}

	/**
	 * The width of 20 is provisional: drawLabel replaces it with the real image width once the
	 * item's icon has loaded.
	 */
	public final void setIcon(Item item) {
		iconObject = item;
		iconWidth = 20;
		iconHeight = 20;
		offsetY = 4;
                if(GameState2.useAlternateFonts) textWidth = Fonts.alternateFont.stringWidth(text);
		else textWidth = Fonts.defaultFont.stringWidth(text);
	}

	/**
	 * Switches to the icon style: updateInput then tests only this rectangle for taps, and drawBox
	 * draws nothing.
	 */
	public final void setHitRect(int x, int y, int w, int h) {
		hitX = x;
		hitY = y;
		hitW = w;
		hitH = h;
		style = STYLE_ICON;
	}

	/**
	 * Cycles through every frame of the sheet, starting at frame 0, as animationTick advances.
	 */
	public final void setSprite(SpriteSheet s) {
		sprite = s;
		iconWidth = sprite.frameWidth;
		iconHeight = sprite.frameHeight;
		frameCount = sprite.frameCount;
		frameOffset = 0;
                if(GameState2.useAlternateFonts) textWidth = Fonts.alternateFont.stringWidth(text);
		else textWidth = Fonts.defaultFont.stringWidth(text);
	}

	/**
	 * Restricts the animation to a run of frames; with offset 4, frames 2 and animationTick 7, the
	 * frame drawn is 4 + 7 % 2 = 5.
	 */
	public final void setSpriteFrame(SpriteSheet s, int frames, int offset, int oy) {
		sprite = s;
		iconWidth = sprite.frameWidth;
		iconHeight = sprite.frameHeight;
		offsetY = oy;
		frameCount = frames;
		frameOffset = offset;
                if(GameState2.useAlternateFonts) textWidth = Fonts.alternateFont.stringWidth(text);
		else textWidth = Fonts.defaultFont.stringWidth(text);
	}

	public final void setItemAt(int ax, int ay, Image image, String labelText, int frames) {
		// Splits the image into two frames stacked vertically, each the full width and half the
		// height, which matches the 0/1 values that state and pulse select.
		setBounds(ax, ay, new SpriteSheet(image, Image.getWidth(image.handle), Image.getHeight(image.handle) / 2), labelText);
	}

	/**
	 * With an icon, the size is the frame size raised to at least 28; a 20x40 frame gives 28x40.
	 * Without one it is 70x30, or 70x46 in the label style.
	 */
	public final void setBounds(int i, int j, SpriteSheet spr, String label) {
		text = label;
		x = i;
		y = j;
		icon = spr;
		if(icon != null) {
			width = icon.frameWidth;
			height = icon.frameHeight;
			if(width < 28) {
				width = 28;
			}
			if(height < 28) {
				height = 28;
			}
		} else {
			width = defaultWidth;
			height = defaultHeight;
			if(style == STYLE_LABEL) {
				height = labelHeight;
			}
		}
	}

	public final void setPosition(int i, int j) {
		x = i;
		y = j;
	}

	/**
	 * With an Action object set nothing is dispatched. Otherwise the order is listener, then open
	 * dialog, then the Manager, then a popup, then the current screen. Input state is cleared on
	 * every path except the Manager, popup and screen ones.
	 */
	public final void activate() {
		cooldown = 5;
		if(action == null) {
			if(listener == null) {
				if(GameState2.activeDialog != null) {
					GameState2.activeDialog.handleAction(actionCode, actionArg);
					GameState2.tapPending = false;
					GameState2.resetKeys();
					GameState2.resetPointer();
					return;
				}
				if(Manager.active) {
					Manager.getInstance().handleAction(actionCode, actionArg);
					return;
				}
				if(GameState2.popupScreen != null) {
					GameState2.popupScreen.handleAction(actionCode, actionArg);
					return;
				}
				GameState2.currentScreen.handleAction(actionCode, actionArg);
				return;
			} else {
				listener.onAction(actionCode, actionArg);
			}
			GameState2.tapPending = false;
			GameState2.resetKeys();
			GameState2.resetPointer();
			return;
		}
		GameState2.tapPending = false;
		GameState2.resetKeys();
		GameState2.resetPointer();
	}

	/**
	 * A positioned button ignores ax and ay. With pulse on and state 0, the frame alternates every
	 * 8 ticks; frameCounter 17 gives 17 / 8 % 2 = 0.
	 */
	public final void drawAt(Painter g, int ax, int ay) {
		if(cooldown > 0) {
			cooldown--;
		}
		int anim = state;
		if(pulse) {
			if(state == 0) {
				anim = (GameState2.frameCounter / 8) % 2;
			}
		}
		if(isPositioned()) {
			if(icon != null) {
				icon.drawFrame(anim, x, y, 0, 3, g);
			} else {
				drawBox(g, x, y);
			}
			// The label is drawn 6 pixels above the center of the box or icon.
			drawLabel(g, x, y - 6, 2);
			return;
		}
		if(icon != null) {
			icon.drawFrame(anim, ax, ay, 0, 3, g);
		} else {
			drawBox(g, ax, ay);
		}
		drawLabel(g, ax, ay - 6, 2);
	}

	/**
	 * Always uses x and y. Frame 0 is drawn from icon, so the icon must be set whenever anim can
	 * be 0; other frames draw a fixed 52x20 box centered on the button.
	 */
	public final void draw(Painter g) {
		if(cooldown > 0) {
			cooldown--;
		}
		int anim = state;
		if(pulse) {
			if(state == 0) {
				anim = (GameState2.frameCounter / 8) % 2;
			}
		}
		if(anim == 0) {
			icon.drawFrame(anim, x, y, 0, 3, g);
		} else {
			int glow = 0;
			if(hovered || cooldown > 0) {
				// The glow cycles over 20 frames: remainders 0–3 give 0, 4–7 give 1 and 8–19 give
				// 2, so frameCounter 25 (remainder 5) gives glow 1.
				if(GameState2.frameCounter % 20 < 4) {
					glow = 0;
				} else if(GameState2.frameCounter % 20 < 8) {
					glow = 1;
				} else {
					glow = 2;
				}
			}
			Assets.drawButtonBox(g, x - 26, y - 10, 52, 20, glow);
		}
		drawLabel(g, x, y - 6, 2);
	}

	/**
	 * Like drawAt, but it always draws at ax and ay, even when the button is positioned.
	 */
	public final void drawWithHover(Painter g, int ax, int ay) {
		if(cooldown > 0) {
			cooldown--;
		}
		int anim = state;
		if(pulse) {
			if(state == 0) {
				anim = (GameState2.frameCounter / 8) % 2;
			}
		}
		if(icon != null) {
			icon.drawFrame(anim, ax, ay, 0, 3, g);
		} else {
			drawBox(g, ax, ay);
		}
		drawLabel(g, ax, ay - 6, 2);
	}

	public final void drawText(Painter g, int ax, int ay) {
		drawLabel(g, ax, ay, 2);
	}

	private void drawLabel(Painter g, int ax, int ay, int anchor) {
		// Blinking hides the label on remainders 16–19 of every 20 frames.
		if(blinking) {
			if(GameState2.frameCounter % 20 > 15) {
				return;
			}
		}
		if(style == STYLE_LABEL) {
			int length = lines.length;
			for(int i = 0; i < length; i++) {
				if(length == 3) {
					// With labelHeight 46, three lines step 13 pixels starting 12 above ay (ay-12,
					// ay+1, ay+14). Other counts use a step of 18 starting 9 pixels per extra line
					// above ay, so two lines sit at ay-9 and ay+9.
					Assets.drawText(g, lines[i], ax, ay - (labelHeight / 7) * (length - 1) + (i * ((labelHeight << 1) / 7)), 2, (byte) 0);
				} else {
					Assets.drawText(g, lines[i], ax, ay - (labelHeight / 5) * (length - 1) + (i * ((labelHeight << 1) / 5)), 2, (byte) 0);
				}
			}
			return;
		}
		int iconOffsetX = 0;
		if(sprite != null) {
			// The icon is centered just left of where the centered text begins, and the text is
			// then shifted right by half the icon width plus 1.
			sprite.drawFrame(frameOffset + (GameState2.animationTick % frameCount), ax - textWidth / 2 - 1, (ay + iconHeight / 2 - 1 - offsetY), 0, 3, g);
			iconOffsetX = iconWidth / 2 + 1;
		} else if(iconObject != null) {
			iconObject.drawDefault(g, ax - textWidth / 2 - 1, ay + iconHeight / 2 - 1 - offsetY, 0, 0, (byte) 7);
			// the icon width is only known once the item's image has been loaded
			if(iconWidth == 20 && iconObject.resolveIcon() != null && iconObject.resolveIcon().image != null) {
				iconWidth = Image.getWidth(iconObject.resolveIcon().image.handle);
				// Bumping 20 to 21 makes the width check above false from now on, so the icon is
				// not resolved again on every draw.
				if(iconWidth == 20) {
					iconWidth = 21;
				}
			}
			iconOffsetX = iconWidth / 2 + 1;
		}

		String text_label = text;
		if(scrollText.remaining > 0) {
			text_label = CountdownTimer.formatTime(scrollText.remaining);
			scrollText.tick();
		}

		// The style checks take priority over the alternate-font setting, and the alt flag only
		// matters in the default style; each style passes its own font style byte to
		// Assets.drawText.
		if(style == STYLE_BIG) {
			Assets.drawText(g, text_label, ax + iconOffsetX, ay, 2, (byte) 1);
		} else if(style == STYLE_SMALL) {
			Assets.drawText(g, text_label, ax + iconOffsetX, ay, 2, (byte) 6);
		} else if(style == STYLE_ICON) {
			Assets.drawText(g, text_label, ax + iconOffsetX, ay, 2, (byte) 5);
		} else if(GameState2.useAlternateFonts) {      
			Fonts.alternateFont.drawString(g, text_label, ax + iconOffsetX, ay, 2);
                }else if(alt) {
			Assets.drawText(g, text_label, ax + iconOffsetX, ay, 2, (byte) 5);
		} else {
			Assets.drawText(g, text_label, ax + iconOffsetX, ay, 2, (byte) 0);
		}
	}

	/**
	 * Icon source priority is sprite, then iconObject, then a positive itemId looked up through
	 * PotionData. Anchor 2 puts the icon left of centered text; anchor 0 puts it at ax and moves
	 * the text iconWidth + 6 to the right; any other anchor draws no icon. The alt parameter hides
	 * the field of the same name.
	 */
	public final void drawDecorated(Painter g, int ax, int ay, int anchor, boolean alt) {
		if(text == null) {
			return;
		}
		int iconOffsetX = 0;
		if(sprite != null) {
			if(anchor == 2) {
				sprite.drawFrame(frameOffset + (GameState2.animationTick % frameCount), ax - textWidth / 2 - 1, (ay + iconHeight / 2 - 1 - offsetY), 0, 3, g);
				iconOffsetX = iconWidth / 2 + 1;
			} else if(anchor == 0) {
				sprite.drawFrame(frameOffset + (GameState2.animationTick % frameCount), ax + iconWidth / 2, (ay + iconHeight / 2 - 1 - offsetY), 0, 3, g);
				iconOffsetX = iconWidth + 6;
			}
		} else if(iconObject != null) {
			if(anchor == 2) {
				iconObject.drawDefault(g, ax - textWidth / 2 - 1, (ay + iconHeight / 2 - 1 - offsetY), 0, 0, (byte) 7);
				iconOffsetX = iconWidth / 2 + 1;
			} else if(anchor == 0) {
				iconObject.drawDefault(g, ax + iconWidth / 2, (ay + iconHeight / 2 - 1 - offsetY), 0, 0, (byte) 7);
				iconOffsetX = iconWidth + 6;
			}
		} else if(itemId > 0) {
			LoadResult mi = PotionData.find(itemId);
			if(mi != null && mi.image != null) {
				if(anchor == 2) {
					g.drawImage(mi.image, ax - textWidth / 2 - 1, (ay + iconHeight / 2 - 1 - offsetY), 3);
					iconOffsetX = iconWidth / 2 + 1;
				} else if(anchor == 0) {
					g.drawImage(mi.image, ax + iconWidth / 2, (ay + iconHeight / 2 - 1 - offsetY), 3);
					iconOffsetX = iconWidth + 6;
				}
			}
		}
                if(GameState2.useAlternateFonts) Fonts.alternateTitleFont.drawString(g, text, ax + iconOffsetX, ay - 1, anchor);
		else if(alt) Fonts.titleFont.drawString(g, text, ax + iconOffsetX, ay - 1, anchor);
		else {
			if(renderer != null) {
				renderer.drawString(g, text, ax + iconOffsetX, ay - 1, anchor);
			} else {
				Fonts.TextRenderer.drawString(g, text, ax + iconOffsetX, ay - 1, anchor);
			}
			// The highlight marker shows only when some player is ready. It is visible on 8 of
			// every 10 frames and is placed past the right half of the text width.
			if(highlighted) {
				if(GameScreen.readyPlayerCount > 0) {
					if(GameState2.frameCounter % 10 < 8) {
						int tw = Fonts.TextRenderer.stringWidth(text);
						g.drawImage(ItemPanel.highlightImage, ax + (tw / 2) + 4, ay, 3);
					}
				}
			}
		}
	}

	public final void drawFrame(Painter g, int ax, int ay, byte frame) {
		// The frame argument is wrapped into this button's frame range, the same way animationTick
		// is wrapped in drawLabel.
		sprite.drawFrame(frameOffset + (frame % frameCount), ax, ay, 0, 3, g);
	}

	/**
	 * Does nothing without touch input. The hit box is the button expanded by 5 pixels on each
	 * side: x=100, y=50 and size 70x30 give the box (60, 30, 80, 40). Hover follows the pointer
	 * only while it is pressed or dragged, and with keyboard navigation active, hover set by key
	 * focus is left alone.
	 */
	public final void updateInput() {
		if(GameState2.touchEnabled) {
			if(style == STYLE_ICON) {
				if(GameState2.isTapped(hitX, hitY, hitW, hitH)) {
					activate();
					// activate leaves tapPending set on the Manager, popup and screen paths, so it
					// is cleared here to stop other widgets from handling the same tap.
					GameState2.tapPending = false;
					state = 0;
				}
				return;
			}
			int nw = width;
			if(shrink > 0) {
				nw -= shrink * 6;
			}
			if(GameState2.pointerDown || GameState2.pointerDragged) {
				if(GameState2.isPointerOver(x - nw / 2 - 5, y - height / 2 - 5, nw + 10, height + 10)) {
					state = 1;
					hovered = true;
				} else {
					state = 0;
					hovered = false;
				}
			} else if(!GameState2.isKeyboardActive()) {
				hovered = false;
				state = 0;
			}
			if(GameState2.isTapped(x - nw / 2 - 5, y - height / 2 - 5, nw + 10, height + 10)) {
				activate();
				GameState2.tapPending = false;
				state = 0;
			}
		}
	}

	/**
	 * Same as updateInput, but the hit box moves up by offset for content scrolled by that amount;
	 * an offset of 20 moves the box top from 30 to 10.
	 */
	public final void updateInputOffset(int offset) {
		if(GameState2.touchEnabled) {
			if(style == STYLE_ICON) {
				if(GameState2.isTapped(hitX, hitY, hitW, hitH)) {
					activate();
					GameState2.tapPending = false;
					state = 0;
				}
				return;
			}
			int nw = width;
			if(shrink > 0) {
				nw -= shrink * 6;
			}
			if(GameState2.pointerDown || GameState2.pointerDragged) {
				if(GameState2.isPointerOver(x - nw / 2 - 5, y - offset - height / 2 - 5, nw + 10, height + 10)) {
					state = 1;
					hovered = true;
				} else {
					state = 0;
					hovered = false;
				}
			} else if(!GameState2.isKeyboardActive()) {
				hovered = false;
				state = 0;
			}
			if(GameState2.isTapped(x - nw / 2 - 5, y - offset - height / 2 - 5, nw + 10, height + 10)) {
				activate();
				GameState2.tapPending = false;
				state = 0;
			}
		}
	}

	/**
	 * Uses a fixed 30-pixel-tall box that starts 15 pixels above ay. Hover is set only on a press
	 * without a drag, and a drag clears it.
	 */
	public final void checkHover(int ax, int ay) {
		int nw = width;
		if(shrink > 0) {
			nw -= shrink * 6;
		}
		if(GameState2.pointerDown && !(GameState2.pointerDragged)) {
			if(GameState2.isPointerOver(ax - nw / 2 - 5, ay - 10 - 5, nw + 10, 30)) {
				state = 1;
				hovered = true;
			} else {
				state = 0;
				hovered = false;
			}
		} else if(!GameState2.isKeyboardActive() || GameState2.pointerDragged) {
			hovered = false;
			state = 0;
		}
		if(GameState2.isTapped(ax - nw / 2 - 5, ay - 10 - 5, nw + 10, 30)) {
			activate();
			GameState2.tapPending = false;
			state = 0;
		}
	}

	/**
	 * Uses the stored position with a 3-pixel margin, shifted left by offset. It updates only
	 * state, not hovered, and does nothing for an unpositioned button.
	 */
	public final void checkHoverArea(int offset, int heightOffset) {
		if(isPositioned()) {
			if(GameState2.pointerDown || GameState2.pointerDragged) {
				if(GameState2.isPointerOver(x - width / 2 - 3 - offset, y - height / 2 - 3, width + 6, height + 6)) {
					state = 1;
				} else {
					state = 0;
				}
				return;
			}
			state = 0;
		}
	}

	private void drawBox(Painter g, int ax, int ay) {
		if(style == STYLE_ICON) {
			return;
		}
		// The box is 24 pixels tall, capped at defaultHeight (30 by default, so it stays 24), or
		// labelHeight in the label style. Its width is defaultWidth - 2, so 68 by default.
		int bh = 24;
		int bw = defaultWidth - 2;
		if(shrink > 0) {
			bw -= (6 * shrink);
		}
		if(style == STYLE_LABEL) {
			bh = labelHeight;
		} else {
			if(bh > defaultHeight) {
				bh = defaultHeight;
			}
		}
		int glow = 0;
		if(hovered || cooldown > 0) {
			if(GameState2.frameCounter % 20 < 4) {
				glow = 0;
			} else if(GameState2.frameCounter % 20 < 8) {
				glow = 1;
			} else {
				glow = 2;
			}
		}
		Assets.drawButtonBox(g, ax - bw / 2, ay - bh / 2, bw, bh, glow);
	}
        public final boolean isPositioned() {
		return x >= 0 && y >= 0;
	}

	/**
	 * Zeros every static so that cinitclone can set them again later.
	 */
	public static void clears() {

		defaultWidth = 0;
		defaultHeight = 0;
		labelHeight = 0;

		STYLE_NONE = 0;
		STYLE_LABEL = 0;
		STYLE_ICON = 0;
		STYLE_SMALL = 0;
		STYLE_BIG = 0;
	}
}
