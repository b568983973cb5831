/*
 * A clickable, labelled control that keeps a label, an optional decoration (an icon grid, a widget
 * item or an item id), a position and a hit box. It draws itself in one of several styles, tests
 * pointer input against its box, and dispatches through fire(). The constructor chooses the
 * dispatch target: an Action, a BasePacketHandler, or neither, in which case the command goes to
 * the active popup or screen. Callers set geometry with the attach* methods or setPlacement first.
 * Then, each frame, they run one update* method for input and one draw* method for output. The
 * static sizes and style codes come from cinitclone() in the static initializer.
 */
package game.ui;

public final class Button {
	
	/**
	 * Shared box sizes in pixels. cinitclone sets them to 70, 30 and 46; clears sets them to 0.
	 */
	public static int DEFAULT_WIDTH;
	public static int DEFAULT_HEIGHT;
	public static int LIST_BOX_HEIGHT;
	
	/**
	 * Style codes compared against the style field. They hold the distinct values 0 to 4 only
	 * after cinitclone; after clears all are 0 and every style test matches.
	 */
	public static byte STYLE_PLAIN;
	private static byte STYLE_LIST;
	private static byte STYLE_ACTION;
	private static byte STYLE_PRESSED;
	private static byte STYLE_DISABLED;
	
	/**
	 * Frames left of the click flash. fire sets it to 5, and each draw call that sees it positive
	 * lowers it by one. While it is positive, drawBox and drawSelf animate the frame as if
	 * hovered.
	 */
	public int pulse;
	public String label, lines[];
	
	/**
	 * Frame index given to iconTexture.drawFrame. The update methods set it to 1 while the pointer
	 * is held inside the box and to 0 otherwise.
	 */
	public int state;
	public boolean hovered;
	private byte style = STYLE_PLAIN;
	
	/**
	 * boxWidth and boxHeight form the hit box set by setPlacement. width and height are the
	 * decoration size used to shift the label.
	 */
	public int boxWidth, width;
	private int height, boxHeight;
	
	/**
	 * textWidth is the label width measured when a decoration is attached. offsetX is the number
	 * of icon frames, used as a modulus. offsetY is the first icon frame.
	 */
	private int textWidth, offsetX, offsetY;
	
	public SkillGrid icon;
	private SkillGrid iconTexture;
	
	/**
	 * The value -1 marks an unplaced button; isPlaced requires both coordinates to be
	 * non-negative.
	 */
	public int posX = -1, posY = -1;
	/**
	 * kind and value are the two arguments fire passes to onCommand or onAction.
	 */
	public int kind;
	public int value = -1;
	public Action action;
	public BasePacketHandler handler;
	
	// when set, the label blinks
	private boolean locked;
	public boolean flagged, visible;
	public boolean animated;
	private Fonts listener;
	
	/**
	 * The value -1 means no item. drawLabelAligned draws the potion icon only when the id is
	 * positive.
	 */
	private short itemId = -1;
	public GameItem widgetTarget;
	
	/**
	 * Each press step narrows the hit box and the drawn box by 6 px. For example, 2 turns a 70 px
	 * hit box into 58 px.
	 */
	public int pressCount = 0;
	
	/**
	 * Holds keycodes from pressKey. When one is pending, drawLabel shows its text once in place of
	 * the label.
	 */
	private Marquee textBuffer;
	
	public Button(String label, Action action)
	{
		textBuffer = new Marquee();
		
		this.hovered = false;
		
		this.label = label;
		this.action = action;
	}
	
	/**
	 * The byte cast wraps kinds outside -128..127; for example, 200 is stored as -56.
	 */
	public Button(String label, int kind)
	{
		textBuffer = new Marquee();
		
		this.hovered = false;
		
		this.label = label;
		this.kind = (byte) kind;
	}
	
	/**
	 * The same byte cast applies to kind here. The four-argument constructor stores kind
	 * unchanged.
	 */
	public Button(String label, int kind, BasePacketHandler h)
	{
		textBuffer = new Marquee();
		
		this.hovered = false;
		
		this.label = label;
		this.kind = (byte) kind;
		this.handler = h;
	}
	
	/**
	 * Menu-style button: fire sends kind and value to h.onAction.
	 */
	public Button(String label, int kind, int value, BasePacketHandler h)
	{
		textBuffer = new Marquee();
		
		this.hovered = false;
		
		this.label = label;
		this.kind = kind;
		this.value = value;
		this.handler = h;
	}
	
	/**
	 * Wraps the label into lines no wider than DEFAULT_WIDTH - 4 (66 px at defaults) and switches
	 * to list style. Call it before setPlacement so the taller list box applies. In list style
	 * drawLabel reads lines, so this must run before any draw.
	 */
	public final void loadLines()
	{
		this.lines = Fonts.small.wrap(label, DEFAULT_WIDTH - 4);
		style = STYLE_LIST;
	}
	
	public final void setPressedStyle()
	{
		style = STYLE_DISABLED;
	}
	
	public final void setDisabledStyle()
	{
		style = STYLE_PRESSED;
	}
	
	public final void setStyle(byte style)
	{
		this.style = style;
	}
	
	public final void setLocked(boolean locked)
	{
		this.locked = true;
	}
	
	public final void setListener(Fonts listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Queues a keycode; the next drawLabel shows it instead of the label and then resets the
	 * buffer.
	 */
	public final void pressKey(int keycode)
	{
		textBuffer.add(keycode);
	}
	
	/**
	 * Sets a 20x20 decoration with a 4 px pad for the potion icon drawn by drawLabelAligned.
	 * textWidth uses the font chosen at call time.
	 */
	public final void attachItem(short id)
	{
		itemId = id;
		
		width = 20;
		height = 20;
		
		iconPad = 4;
		
		if (GameState.useAltFont)
		{
			textWidth = Fonts.smallAlt.getWidth(label);
		}
		else
		{
			textWidth = Fonts.small.getWidth(label);
		}
	}
	
	/**
	 * A width of exactly 20 marks the widget size as unknown. On its first draw drawLabel swaps in
	 * the icon bitmap width, turning 20 into 21 so the swap runs once.
	 */
	public final void attachWidget(GameItem item)
	{
		widgetTarget = item;
		
		width = 20;
		height = 20;
		
		iconPad = 4;
		
		if (GameState.useAltFont)
		{
			textWidth = Fonts.smallAlt.getWidth(label);
		}
		else
		{
			textWidth = Fonts.small.getWidth(label);
		}
	}
	
	private int actionX, actionY, actionW, actionH;
	
	/**
	 * In action style, input tests only this rectangle, drawBox draws nothing, and drawLabel uses
	 * text colour 5.
	 */
	public final void setActionBounds(int x, int y, int width, int height)
	{
		actionX = x;
		actionY = y;
		actionW = width;
		actionH = height;
		
		style = STYLE_ACTION;
	}
	
	private int iconPad = 0;
	
	/**
	 * i.count becomes the modulus for the animated frame, so it must be positive.
	 */
	public final void attachIcon(SkillGrid i)
	{
		icon = i;
		width = icon.cellWidth;
		height = icon.cellHeight;
		offsetX = i.count;
		offsetY = 0;
		
		if (GameState.useAltFont)
		{
			textWidth = Fonts.smallAlt.getWidth(label);
		}
		else
		{
			textWidth = Fonts.small.getWidth(label);
		}
	}
	
	/**
	 * The frame drawn is offsetY + animTick % offsetX. For example, offsets 3 and 4 at animTick 10
	 * give frame 4 + 10 % 3 = 5.
	 */
	public final void attachIconOffset(SkillGrid i, int offsetX, int offsetY, int iconPad)
	{
		icon = i;
		width = icon.cellWidth;
		height = icon.cellHeight;
		
		this.iconPad = iconPad;
		
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		
		if (GameState.useAltFont)
		{
			textWidth = Fonts.smallAlt.getWidth(label);
		}
		else
		{
			textWidth = Fonts.small.getWidth(label);
		}
	}
	
	/**
	 * Builds a grid whose cells are the full image width and half its height, then places the
	 * button with it.
	 */
	public final void attachItemAt(int x, int y, Bitmap bitmap, String text, int iconPad) {
		SkillGrid i = new SkillGrid(bitmap, 
				Bitmap.getWidth(bitmap.image),
				Bitmap.getHeight(bitmap.image) / 2);
		
		this.setPlacement(x, y, i, text);
	}
	
	/**
	 * With an icon, the hit box follows the cell size, raised to at least 28x28; a 20x40 cell
	 * gives 28x40. Without one it is 70x30, or 70x46 in list style.
	 */
	public final void setPlacement(int x, int y, SkillGrid i, String text)
	{
		label = text;
		
		posX = x;
		posY = y;
		
		iconTexture = i;
		if (iconTexture != null)
		{
			boxWidth = iconTexture.cellWidth;
			boxHeight = iconTexture.cellHeight;
			
			if (boxWidth < (28))
			{
				boxWidth = (28);
			}
			
			if (boxHeight < (28))
			{
				boxHeight = (28);
			}
		}
		else
		{
			boxWidth = DEFAULT_WIDTH;
			boxHeight = DEFAULT_HEIGHT;
			
			if (style == STYLE_LIST)
			{
				boxHeight = LIST_BOX_HEIGHT;
			}
		}
	}
	
	public final void setPosition(int x, int y)
	{
		posX = x;
		posY = y;
	}
	
	public final boolean isPlaced()
	{
		return posX >= 0 && posY >= 0;
	}
	
	/**
	 * With neither an action nor a handler, the command goes to the first that exists: popup,
	 * active Manager, overlay, current screen. Only the popup branch clears pointer and keys
	 * before returning. With a handler, onAction runs and then the click flag, pointer and keys
	 * are cleared so the same tap is not handled twice.
	 */
	public final void fire()
	{
		this.pulse = 5;
		
		if (this.action == null)
		{
			if (this.handler == null)
			{
				if (GameState.popup != null)
				{
					GameState.popup.onCommand(this.kind, this.value);
					
					GameState.pointerClicked = false;
					
					GameState.releasePointer();
					GameState.clearKeys();
					
					return;
				}
				else if (Manager.active)
				{
					Manager.getInstance().onCommand(this.kind, this.value);
					
					return;
				}
				else if (GameState.overlay != null)
				{
					GameState.overlay.onCommand(this.kind, this.value);
					
					return;
				}
				GameState.currentScreen.onCommand(this.kind, this.value);
				
				return;
			}
			else
			{
				handler.onAction(this.kind, this.value);
			}
		}
			
		GameState.pointerClicked = false;
		
		GameState.releasePointer();
		GameState.clearKeys();
	}
	
	/**
	 * A placed button ignores x and y and draws at posX/posY. An animated idle button alternates
	 * frames every 8 ticks; tick 17 gives 17 / 8 % 2 = 0. The label goes 6 px above the anchor,
	 * centred.
	 */
	public final void drawAt(ScreenCanvas g, int x, int y)
	{
		if (pulse > 0)
		{
			pulse--;
		}
		
		int st = state;
		
		if (animated && state == 0)
		{
			st = (GameState.tick / 8) % 2;
		}
		
		if (isPlaced())
		{
			if (iconTexture != null)
			{
				iconTexture.drawFrame(st, posX, posY, 0, 3, g);
				
			} else {
				drawBox(g, posX, posY);
			}
			
			drawLabel(g, posX, posY - 6, 2);
			
			return;
		}
		
		if (iconTexture != null)
		{
			iconTexture.drawFrame(st, x, y, 0, 3, g);
			
		} else {
			drawBox(g, x, y);
		}
		
		
		drawLabel(g, x, y - 6, 2);
	}
	
	/**
	 * Draws at the placed position: the icon while idle, a frame box otherwise.
	 * @param g
	 */
	public final void drawSelf(ScreenCanvas g)
	{
		if (pulse > 0)
		{
			pulse--;
		}
		
		int st = state;
		
		if (animated && state == 0)
		{
			st = (GameState.tick / 8) % 2;
		}
		
		// State 0 needs iconTexture; any other state draws a 52x20 frame centred on the position.
		if (st == 0)
		{
			iconTexture.drawFrame(st, posX, posY, 0, 3, g);
		}
		else
		{
			// When hovered or pulsing, the frame style cycles each 20 ticks: 0 for ticks 0-3, 1
			// for ticks 4-7, 2 for ticks 8-19.
			BasePacketHandler.drawButtonFrame(g,
					posX - (52 >> 1),
					posY - (20 >> 1),
					52,
					20, hovered || pulse > 0 ? GameState.tick % 20 < 4 ? 0 : (GameState.tick % 20 < 8 ? 1 : 2) : 0);
		}
		
		drawLabel(g, posX, posY - 6, 2);
	}
	
	/**
	 * Same as the unplaced path of drawAt, always drawn at x and y.
	 */
	public final void drawWithBox(ScreenCanvas g, int x, int y)
	{
		if (pulse > 0)
		{
			pulse--;
		}
		
		int st = state;
		
		if (animated && state == 0)
		{
			st = (GameState.tick / 8) % 2;
		}
		
		if (iconTexture != null)
		{
			iconTexture.drawFrame(st, x, y, 0, 3, g);
			
		} else {
			drawBox(g, x, y);
		}
		
		drawLabel(g, x, y - 6, 2);
	}
	
	public final void drawText(ScreenCanvas g, int x, int y)
	{
		drawLabel(g, x, y, 2);
	}
	
	/**
	 * With the default font, plain-style text uses colour 5 instead of 0.
	 */
	public boolean highlighted = false;
	
	private void drawLabel(ScreenCanvas g, int x, int y, int align)
	{
		// A locked label is hidden on ticks 16-19 of every 20.
		if (!locked || GameState.tick % 20 <= 15)
		{
			if (style == STYLE_LIST)
			{
				int c = lines.length;
				for (int l = 0; l < c; l++)
				{
					// The lines are centred on y. With the default height 46 and two lines, the
					// step is 92 / 5 = 18 and the start is y - 9, giving y - 9 and y + 9. Three
					// lines use sevenths instead: y - 12, y + 1 and y + 14.
					if (c == 3)
					{
						BasePacketHandler.drawText(g, lines[l], x,
								y - (LIST_BOX_HEIGHT / 7) * (c - 1) + l * ((LIST_BOX_HEIGHT << 1) / 7),
								2, (byte)0);
					}
					else
					{
						BasePacketHandler.drawText(g, lines[l], x,
								y - (LIST_BOX_HEIGHT / 5) * (c - 1) + l * ((LIST_BOX_HEIGHT << 1) / 5),
								2, (byte)0);
					}
				}
			}
			else
			{
				int cs = 0;
				
				// The decoration is drawn half a text width left of x, and cs pushes the text
				// right by half the decoration plus 1 so the two sit side by side.
				if (this.icon != null)
				{
					this.icon.drawFrame(this.offsetY + GameState.animTick % this.offsetX,
							(x - (this.textWidth / 2)) - 1,
							(y + (this.height / 2)) - 1 - this.iconPad,
							0, 3, g);
					
					cs = (this.width / 2) + 1;
				}
				else if (this.widgetTarget != null)
				{
					this.widgetTarget.draw(g, (x - (this.textWidth / 2)) - 1,
							(y + (this.height / 2)) - 1 - this.iconPad,
							0, 0, (byte) 7);
					
					if (this.width == 20 && this.widgetTarget.getIcon() != null &&
							this.widgetTarget.getIcon().bitmap != null)
					{
						this.width = Bitmap.getWidth(this.widgetTarget.getIcon().bitmap.image);
						if (this.width == 20)
						{
							this.width = 21;
						}
					}
					
					cs = (this.width / 2) + 1;
				}
				
				String lab = label;
				if (this.textBuffer.pending > 0)
				{
					lab = Marquee.toText(this.textBuffer.pending);
					this.textBuffer.reset();
				}
				
				// The text colour code comes from the style: 1, 6 and 5 for the three special
				// styles. Otherwise the text uses the alternate font, or colour 5 or 0 depending
				// on highlighted.
				if (style == STYLE_DISABLED)
				{
					BasePacketHandler.drawText(g, lab, x + cs, y, align, (byte)1);
				}
				else if (style == STYLE_PRESSED)
				{
					BasePacketHandler.drawText(g, lab, x + cs, y, align, (byte)6);
				}
				else if (style == STYLE_ACTION)
				{
					BasePacketHandler.drawText(g, lab, x + cs, y, align, (byte)5);
				}
				else
				{
					if (GameState.useAltFont)
					{
						Fonts.smallAlt.draw(g, lab, x + cs, y, align);
					}
					else
					{
						if (this.highlighted)
						{
							BasePacketHandler.drawText(g, lab, x + cs, y, align, (byte)5);
						} else {
							BasePacketHandler.drawText(g, lab, x + cs, y, align, (byte)0);
						}
					}
				}
			}
		}
	}	
	
	/**
	 * The decoration is tried in order: icon, widget, then item icon. Only align 2 (centred) and 0
	 * (left) place a decoration and shift the text. For left alignment the decoration is centred
	 * at x + width / 2 and the text starts width + 6 px right of x.
	 */
	public final void drawLabelAligned(ScreenCanvas g, int x, int y, int align, boolean large)
	{
		if (label == null)
		{
			return;
		}
		
		int cs = 0;
		
		if (this.icon != null) {
			if (align == 2)
			{
				this.icon.drawFrame(this.offsetY + GameState.animTick % this.offsetX,
						(x - (this.textWidth / 2)) - 1,
						(y + (this.height / 2)) - 1 - this.iconPad,
						0, 3, g);
				
				cs = (this.width / 2) + 1;
			}
			else if (align == 0)
			{
				this.icon.drawFrame(this.offsetY + GameState.animTick % this.offsetX,
						(x + (this.width / 2)),
						(y + (this.height / 2)) - 1 - this.iconPad,
						0, 3, g);
				
				cs = (this.width) + 6;
			}
			
		} else if (widgetTarget != null) {
			if (align == 2)
			{
				widgetTarget.draw(g, (x - (this.textWidth / 2)) - 1,
						(y + (this.height / 2)) - 1 - this.iconPad,
						0, 0, (byte) 7);
				
				cs = (this.width / 2) + 1;
			}
			else if (align == 0)
			{
				widgetTarget.draw(g, (x + (this.width / 2)),
						(y + (this.height / 2)) - 1 - this.iconPad,
						0, 0, (byte) 7);
				
				cs = (this.width) + 6;
			}
		} else if (itemId > 0) {
			ImageHolder itemIcon = PotionData.getIcon(itemId);
			if (itemIcon != null && itemIcon.image != null) {
				if (align == 2)
				{
					g.drawImage(itemIcon.image,
							(x - (this.textWidth / 2)) - 1,
							(y + (this.height / 2)) - 1 - this.iconPad,
							3);
					
					cs = (this.width / 2) + 1;
				}
				else if (align == 0)
				{
					g.drawImage(itemIcon.image,
							(x + (this.width / 2)),
							(y + (this.height / 2)) - 1 - this.iconPad,
							3);
					
					cs = (this.width) + 6;
				}
			}
		}
		
		if (GameState.useAltFont)
		{
			Fonts.mediumAlt.draw(g, label, x + cs, y - 1, align);
		}
		else
		{
			if (large)
			{
				Fonts.large.draw(g, label,
						x + cs, y - 1, align);
			}
			else
			{
				if (listener != null) {
					listener.draw(g, label,
							x + cs, y - 1, align);
				} else {
					Fonts.TextRenderer.draw(g, label,
							x + cs, y - 1, align);
				}
				
				// The badge shows for 8 of every 10 ticks, 4 px right of the label's right edge
				// measured in the TextRenderer font.
				if (flagged && GameScreen.selectedCount > 0) {
					if (GameState.tick % 10 < 8) {
						g.drawImage(Icons.badgeImage,
								x + (Fonts.TextRenderer.getWidth(label) / 2) + 4,
								y, 3);
					}
				}
			}
		}
	}
	
	public final void drawIcon(ScreenCanvas g, int x, int y, byte yOff)
	{
		// yOff is a frame counter reduced modulo offsetX.
		icon.drawFrame(offsetY + yOff % offsetX, x, y, 0, 3, g);
	}

	/**
	 * Handles pointer input at the placed position.
	 */
	public final void updateInput()
	{
		if (GameState.touchEnabled)
		{
			// In action style only the setActionBounds rectangle is tested, and press state is not
			// tracked.
			if (style == STYLE_ACTION)
			{
				if (GameState.isTapped(actionX, actionY, actionW, actionH))
				{
					fire();
					
					GameState.pointerClicked = false;
					state = 0;
				}
				
				return;
			}
			
			// The hit box is centred on posX/posY and widened by 5 px on each side. At 70x30 that
			// is 80x40, starting 40 px left of and 20 px above the centre.
			int bw = boxWidth;
			
			if (pressCount > 0)
			{
				bw -= 6 * pressCount;
			}
			
			if (GameState.pointerDown || GameState.dragging)
			{
				if (GameState.isPointerIn(posX - (bw / 2) - (5), posY - (boxHeight / 2) - (5),
						bw + (5 << 1), boxHeight + (5 << 1)))
				{
					state = 1; // pressed
					
					hovered = true;
				}
				else
				{
					state = 0;
					hovered = false;
				}
			}
			else if (!GameState.hasKeyFocus())
			{
				hovered = false;
				state = 0;
			}
			
			// A tap fires the button and consumes pointerClicked, so later buttons in the same
			// frame do not react to it.
			if (GameState.isTapped(posX - (bw / 2) - (5), posY - (boxHeight / 2) - (5),
					bw + (5 << 1), boxHeight + (5 << 1)))
			{
				fire();
				
				GameState.pointerClicked = false;
				state = 0;
			}
		}
	}
	
	/**
	 * Same as updateInput, with the hit box moved up by addY.
	 */
	public final void updateInputOffset(int addY)
	{
		if (GameState.touchEnabled)
		{
			if (style == STYLE_ACTION)
			{
				if (GameState.isTapped(actionX, actionY, actionW, actionH))
				{
					fire();
					
					GameState.pointerClicked = false;
					state = 0;
				}
				
				return;
			}
			
			int bw = boxWidth;
			
			if (pressCount > 0)
			{
				bw -= 6 * pressCount;
			}
			
			if (GameState.pointerDown || GameState.dragging)
			{
				if (GameState.isPointerIn(posX - (bw / 2) - (5), posY - addY - (boxHeight / 2) - (5),
						bw + (5 << 1), boxHeight + (5 << 1)))
				{
					state = 1; // pressed
					
					hovered = true;
				}
				else
				{
					state = 0;
					hovered = false;
				}
			}
			else if (!GameState.hasKeyFocus())
			{
				hovered = false;
				state = 0;
			}
			
			if (GameState.isTapped(posX - (bw / 2) - (5), posY - addY - (boxHeight / 2) - (5),
					bw + (5 << 1), boxHeight + (5 << 1)))
			{
				fire();
				
				GameState.pointerClicked = false;
				state = 0;
			}
		}
	}
	
	/**
	 * The hit box is centred on the given point with a fixed height of 20 px plus the 5 px
	 * margins, ignoring boxHeight. Dragging clears press and hover.
	 */
	public final void updateHover(int x, int y)
	{
		int bw = boxWidth;
		
		if (pressCount > 0)
		{
			bw -= 6 * pressCount;
		}
		
		if (GameState.pointerDown && !GameState.dragging)
		{	
			if (GameState.isPointerIn(x - (bw / 2) - (5), y - (10) - (5),
					bw + (5 << 1), ((10 << 1)) + (5 << 1)))
			{
				state = 1; // pressed
				
				hovered = true;
			}
			else
			{
				state = 0;
				hovered = false;
			}
		}
		else if (!GameState.hasKeyFocus() || GameState.dragging)
		{
			hovered = false;
			state = 0;
		}
		
		if (GameState.isTapped(x - (bw / 2) - (5), y - (10) - (5),
				bw + (5 << 1), ((10 << 1)) + (5 << 1)))
		{
			fire();
			
			GameState.pointerClicked = false;
			state = 0;
		}
	}
	
	/**
	 * Tracks only press state, with 3 px margins and the box moved left by offsetX. It never
	 * fires, and unplaced buttons are left unchanged.
	 */
	public final void updateHoverOffset(int offsetX, int offsetY)
	{
		if (isPlaced())
		{
			if (!GameState.pointerDown && !GameState.dragging)
			{
				state = 0;
				return;
			}
			
			if (GameState.isPointerIn(posX - (boxWidth / 2) - 3 - offsetX,
					posY - (boxHeight / 2) - 3,
					boxWidth + (3 << 1), boxHeight + (3 << 1)))
			{
				state = 1;
			}
			else
			{
				state = 0;
			}
		}
	}
	
	/**
	 * The width is DEFAULT_WIDTH - 2 less 6 px per press step. The height is 24 capped at
	 * DEFAULT_HEIGHT, or LIST_BOX_HEIGHT in list style. At defaults this gives a 68x24 frame.
	 */
	private void drawBox(ScreenCanvas g, int x, int y)
	{
		if (style == STYLE_ACTION) {
			return;
		}
		
		int bw = DEFAULT_WIDTH - 2;
		
		if (pressCount > 0)
		{
			bw -= 6 * pressCount;
		}
		
		int bh = 24;
		
		if (style == STYLE_LIST)
		{
			bh = LIST_BOX_HEIGHT;
		}
		else if (bh > DEFAULT_HEIGHT)
		{
			bh = DEFAULT_HEIGHT;
		}
		
		BasePacketHandler.drawButtonFrame(g,
				x - (bw / 2),
				y - (bh / 2),
				bw,
				bh, hovered || pulse > 0 ? GameState.tick % 20 < 4 ? 0 : (GameState.tick % 20 < 8 ? 1 : 2) : 0);
	}

	/**
	 * Zeroes all static configuration; cinitclone must run again before sizes and styles mean
	 * anything.
	 */
	public static void clears()
	{
		DEFAULT_WIDTH = 0;
		DEFAULT_HEIGHT = 0;
		LIST_BOX_HEIGHT = 0;

		STYLE_PLAIN = 0;
		STYLE_LIST = 0;
		STYLE_ACTION = 0;
		STYLE_PRESSED = 0;
		STYLE_DISABLED = 0;
	}

	public static void cinitclone()
	{
		DEFAULT_WIDTH = 70;
		DEFAULT_HEIGHT = 30;
		LIST_BOX_HEIGHT = 46;

		STYLE_PLAIN = 0;
		STYLE_LIST = 1;
		STYLE_ACTION = 2;
		STYLE_PRESSED = 3;
		STYLE_DISABLED = 4;
	}

	static {
		Static.regClass(107);
		Button.cinitclone();
	}
}
