package game3;

public final class ButtonWidget {
	public String text;
	public String[] lines;
	public Action target;
	public Widget clickHandler;
	
	public int actionId;
	public int actionArg = -1;
	
	public boolean hovered = false;
	public int shrinkLevel = 0;
	private int iconX;
	private int iconFrameOffset;
	public int flashTimer;
	public AnimatedSprite icon;
	private AnimatedSprite background;
	public int textWidth;
	private int textHeight;
	private int textPixelWidth;
	public int width;
	private int height;
	public int x = -1;
	public int y = -1;
	public int state;
	public static int defaultWidth;
	public static int defaultHeight;
	public static int lineHeight;
	private byte style = 0;
	public static byte STYLE_NONE;
	private static byte STYLE_TEXT;
	private static byte STYLE_REGION;
	private static byte STYLE_DISABLED;
	private static byte STYLE_PRESSED;
	private boolean blinking = false;
	public boolean showsCount = false;
	public boolean visible = false;
	public boolean autoFocus = false;
	private Fonts listener;
	public Item sprite;
	private short itemId = -1;
	private Marquee marquee = new Marquee();
	public boolean highlighted = false;
	
	private int regionX;
	private int regionY;
	private int regionWidth;
	private int regionHeight;
	private int iconPadding = 0;

	static {
		Static.regClass(107);
		initStatics();
	}

	public static void initStatics(){
		defaultWidth = 70;
		defaultHeight = 30;
		lineHeight = 46;
		STYLE_NONE = 0;
		STYLE_TEXT = 1;
		STYLE_REGION = 2;
		STYLE_DISABLED = 3;
		STYLE_PRESSED = 4;
	}

	public ButtonWidget(String text, Action target){
		this.text = text;
		this.target = target;
	}
	public ButtonWidget(String text, int actionId){
		this.text = text;
		// The cast keeps only the low byte, so ids outside -128..127 wrap; the four-argument
		// constructor stores the id unchanged.
		this.actionId = (byte)actionId;
	}

	public ButtonWidget(String text, int actionId, Widget clickHandler) {
		this.text = text;
		this.actionId = (byte)actionId;
		this.clickHandler = clickHandler;
		
	}

	public ButtonWidget(String text, int actionId, int param, Widget clickHandler) {
		this.text = text;
		this.actionId = actionId;
		this.actionArg = param;
		this.clickHandler = clickHandler;
	}

	/**
	 * 
	 * wrapped for multiline text panels
	 */
	public final void wrapText(){
		// Wraps to 4 pixels narrower than the default button width, and switches to the multi-line
		// text style that drawLabel renders from lines.
		lines = Fonts.font.wrap(text, defaultWidth - 4);
		style = STYLE_TEXT;
	}
	
	public final void setPressedStyle(){
		style = STYLE_PRESSED;
	}

	public final void setDisabledStyle(){
		style = STYLE_DISABLED;
	}

	public final void setStyle(byte b){
		style = b;
	}

	public final void setBlinking(boolean blink){
		blinking = blink;
	}

	/**
	 * Set a font listener for custom text rendering
	 * @param fonts the font listener to use for drawing
	 */
	public final void setListener(Fonts fonts){
		listener = fonts;
	}

	/**
	 * Append a value to this button's scrolling text
	 * @param c the value to append
	 */
	public final void appendChar(int c){
		marquee.append(c);
	}

	/**
	 * Set this button to display an item icon by item ID
	 * @param item the item ID
	 */
	public final void bindItem(short item){
		// 20 is the placeholder icon size; drawLabel recognizes 20 as "not yet measured" for
		// sprites.
		itemId = item;
		textWidth = 20;
		textHeight = 20;
		iconPadding = 4;
		if(Game.useAltFont){
			textPixelWidth = Fonts.altFont.stringWidth(text);
		} else {
			textPixelWidth = Fonts.font.stringWidth(text);
		}
	}

	/**
	 * Set this button to display an Item sprite image
	 * @param sprite the Sprite to display as the button icon
	 */
	public final void bindSprite(Item sprite){
		this.sprite = sprite;
		textWidth = 20;
		textHeight = 20;
		iconPadding = 4;
		if(Game.useAltFont){
			textPixelWidth = Fonts.altFont.stringWidth(text);
		} else {
			textPixelWidth = Fonts.font.stringWidth(text);
		}
	}
	
	/**
	 * Set the label position and text from an image loader
	 * @param x Horizontal position
	 * @param y Vertical position
	 * @param ld Image loader containing the label artwork
	 * @param text Label text string
	 * @param offset Unused
	 */
	public final void placeCaption(int x, int y, ImageLoader ld, String text, int offset){
		// The caption sprite uses half the image height per frame, so the image holds two stacked
		// frames.
		int width = ImageLoader.imageWidth(ld.image);
		int height = ImageLoader.imageHeight(ld.image);
		int panelWidth = width;
		
		this.setPositionAndText(x, y, new AnimatedSprite(ld, panelWidth, height/2), text);
	}

	/**
	 * Set the button position, background sprite, and text
	 * @param x Horizontal position
	 * @param y Vertical position
	 * @param on Background sprite to draw
	 * @param text Button label text
	 */
	public final void setPositionAndText(int x, int y, AnimatedSprite on, String text){
		this.text = text;
		this.x = x;
		this.y = y;
		background = on;
		// A background sprite sets the size, but never below 28x28, so small art still gets a
		// usable touch area.
		if (background != null){
			width = background.frameWidth;
			height = background.frameHeight;
			if(width < 28){
				width = 28;
			}
			if(height < 28){
				height = 28;
			}
		} else {
			// Without art the button falls back to the default 70x30, or 70x46 for wrapped text.
			width = defaultWidth;
			height = defaultHeight;
			if(style == STYLE_TEXT){
				height = lineHeight;
			}
		}		
	}

	/**
	 * Move the button to a new position (for scrolling lists)
	 * @param x New absolute X position
	 * @param y New absolute Y position
	 */
	public final void setPosition(int x, int y){
		this.x = x;
		this.y = y;
	}

	/**
	 * Define a clickable region for this button (used for text buttons)
	 * @param x Left edge of the clickable area
	 * @param y Top edge of the clickable area
	 * @param width Width of the clickable area
	 * @param height Height of the clickable area
	 */
	public final void setRegion(int x, int y, int width, int height){
		this.regionX = x;
		this.regionY = y;
		this.regionWidth = width;
		this.regionHeight = height;
		style = STYLE_REGION;
	}
	
	
	/**
	 * Attach an animated icon sprite to the button label
	 * @param i Animated sprite for the icon
	 */
	public final void setIcon(AnimatedSprite i){
		icon = i;
		// The frame count of the icon becomes the animation modulus; a sprite with zero frames
		// would divide by zero when drawn.
		textWidth = icon.frameWidth;
		textHeight = icon.frameHeight;
		iconX = icon.frameCount;
		iconFrameOffset = 0;
		if(Game.useAltFont){
			textPixelWidth = Fonts.altFont.stringWidth(text);
		} else {
			textPixelWidth = Fonts.font.stringWidth(text);
		}
	}

	/**
	 * Set an icon with explicit frame configuration
	 * @param i Animated sprite for the icon
	 * @param frames Number of animation frames
	 * @param offset Frame offset into the sprite sheet
	 * @param padding Vertical icon padding
	 */
	public final void setIconWithFrames(AnimatedSprite i, int frames, int offset, int padding){
		icon = i;
		textWidth = icon.frameWidth;
		textHeight = icon.frameHeight;
		iconPadding = padding;
		iconX = frames;
		iconFrameOffset = offset;
		if(Game.useAltFont){
			textPixelWidth = Fonts.altFont.stringWidth(text);
		} else {
			textPixelWidth = Fonts.font.stringWidth(text);
		}
	}
	
	/**
	 * Draw the button at the specified position
	 * @param g Graphics context for drawing
	 * @param x Horizontal draw position
	 * @param y Vertical draw position
	 */
	public final void draw(Graphics2 g, int x, int y){
		if(flashTimer > 0){
			flashTimer--;
		}
		// With autoFocus, an idle button alternates frames 0 and 1 every 8 ticks to draw
		// attention; a pressed state overrides it.
		int f = state;
		if(autoFocus && state == 0){
			f = Game.frameCounter / 8 % 2;
		}

		// A preset position (both coordinates >= 0) wins over the arguments.
		if(isPositioned() ){
			if(background != null){
				// self referencing positions
				background.drawFrame(f, this.x, this.y, 0, 3, g);
			} else {
				// self referencing positions
				drawBackground(g, this.x, this.y);
			}
			// self referencing positions
			drawLabel(g, this.x, this.y - ((style == STYLE_TEXT ) ? 6 : 6), 2);		
		} else {
			// argument positions
			if(background != null){
				background.drawFrame(f, x, y, 0, 3, g);
			} else {
				drawBackground(g, x, y);
			}
			// argument positions
			drawLabel(g, x, y - ((style == STYLE_TEXT ) ? 6 : 6), 2);		
		}
		
	}

	/**
	 * Draw the button at its preset position with flash effect
	 * @param g Graphics context for drawing
	 */
	public final void drawAt(Graphics2 g){

		if(flashTimer > 0){
			flashTimer--;
		}
		int f = state;
		if(autoFocus && state == 0){
			f = Game.frameCounter / 8 % 2;
		}
		
		// Frame 0 draws the sprite, so this method needs background set. Any other frame draws a
		// 52x20 panel centred on the button.
		if(f == 0){
			background.drawFrame(f, this.x, this.y, 0, 3, g);
		}else {
			int x = this.x;
			int y= this.y;
			int width = 52;
			int r = 0;
			int height = 20;
			
			// Highlight cycles every 20 frames: level 0 for ticks 0-3, 1 for 4-7, 2 for 8-19.
			if(hovered || flashTimer > 0){
				if((Game.frameCounter % 20) < 4){
					r = 0;
				} else if((Game.frameCounter % 20) < 8){
					r = 1;
				} else{
					r = 2;					

				}
			}
			Widget.drawPanel(g, x - width / 2, y - height/2, width, height, r);
		}
		// argument positions
		drawLabel(g, x, y - ((style == STYLE_TEXT ) ? 6 : 6), 2);	
	}

	/**
	 * Draw the button at the given position, ignoring its preset position
	 * @param g Graphics context for drawing
	 * @param x Horizontal draw position
	 * @param y Vertical draw position
	 */
	public final void drawAtPoint(Graphics2 g, int x, int y){
		if(flashTimer > 0){
			flashTimer--;
		}
		int f = state;
		if(autoFocus && state == 0){
			f = Game.frameCounter / 8 % 2;
		}
		if(background != null){
			background.drawFrame(f, x, y, 0, 3, g);
		} else {
			drawBackground(g, x, y);
		}
		drawLabel(g, x, y - 6, 2);
	}
	
	/**
	 * hook for drawing text rows
	 * @param g
	 * @param x
	 * @param y
	 */
	public final void drawText(Graphics2 g, int x, int y){
		// argument positions
		drawLabel(g, x, y, 2);		
	}

	/**
	 * Draw a specific frame of the button icon sprite
	 * @param g Graphics context for drawing
	 * @param pitch Horizontal draw position
	 * @param yaw Vertical draw position
	 * @param yawFrame Frame index to draw from the animated icon
	 */
	public final void drawFrame(Graphics2 g, int pitch, int yaw, byte yawFrame){
		// The frame wraps within the icon's own frame range, offset into a shared sheet. For
		// example, offset 8 with 4 frames and yawFrame 6 gives frame 10.
		icon.drawFrame(iconFrameOffset + yawFrame % iconX, pitch, yaw, 0, 3, g);
		
	}
	
	/**
	 * Draw button text accompanied by its icon
	 * @param g Graphics context for drawing
	 * @param textX Horizontal text position
	 * @param textY Vertical text position
	 * @param textAnchor Text anchor alignment
	 * @param bold Whether to use bold font rendering
	 */
	public final void drawWithIcon(Graphics2 g, int textX, int textY, int textAnchor, boolean bold){
		if(text == null){
			return;
		}
		int offset = 0;
		if(icon != null ){
			// Anchor 2 centres the icon left of the centred text and shifts the text right by half
			// the icon. Anchor 0 puts the icon right of the x position and shifts the text by the
			// full icon width plus 6.
			if(textAnchor == 2 ){
				icon.drawFrame(iconFrameOffset +  Game.animTick % iconX, textX - (textPixelWidth / 2) - 1, 
						(textY + (textHeight / 2) - 1 - iconPadding  ), 0, 3, g);
				offset = textWidth / 2 + 1;
			} else if(textAnchor == 0 ){
				icon.drawFrame(iconFrameOffset +  Game.animTick % iconX, textX + (textWidth / 2) , 
						(textY + (textHeight / 2) - 1 - iconPadding  ), 0, 3, g);
				offset = textWidth + 6;
			}
		} else if(sprite != null){
			if(textAnchor == 2){
				sprite.draw(g, textX - (textPixelWidth / 2) - 1, 
						(textY + (textHeight / 2) - 1 - iconPadding  ), 0, 0, (byte) 7 );
				offset = textWidth / 2 + 1;
			} else if(textAnchor == 0 ){
				sprite.draw(g, textX + (textWidth / 2) , 
						(textY + (textHeight / 2) - 1 - iconPadding  ), 0, 0, (byte) 7 );
				offset = textWidth + 6;
			}
		} else if(itemId > 0){
			IconRef it = Items.findById(itemId);
			if(it != null){
				if(it.image != null){
					if(textAnchor == 2){
					g.drawImage(it.image, textX - (textPixelWidth / 2) - 1, 
							(textY + (textHeight / 2) - 1 - iconPadding  ), 3);
					offset = textWidth / 2 + 1;
					} else if(textAnchor == 0 ){
						g.drawImage(it.image, textX + (textWidth / 2) , 
								(textY + (textHeight / 2) - 1 - iconPadding  ), 3);
						offset = textWidth + 6;
					}
				}
				
			}
		}

		if(Game.useAltFont){
			Fonts.shadowFont.drawString(g, text, textX + offset, textY - 1, textAnchor);			
		} else if(bold){
			Fonts.outlineFont.drawString(g, text, textX + offset, textY - 1, textAnchor);			
		} else {
			if(listener != null){
				listener.drawString(g, text, textX + offset, textY - 1, textAnchor);		
			} else {
				Fonts.TextRenderer.drawString(g, text, textX + offset, textY - 1, textAnchor);	
			}

			// The notification marker blinks, shown 8 of every 10 frames, and sits just right of
			// the centred text.
			if(showsCount == true){
				if(GameWorldScreen.notifyCount > 0){
					if((Game.frameCounter % 10) < 8){
						int nWidth = Fonts.TextRenderer.stringWidth(text);
						g.drawImage(InventoryPanel.selectionImage, textX + (nWidth / 2) + 4, textY, 3);
					}
				}
			}
		}
		
	}

	/**
	 * Internal method to render the button label with styling support
	 * @param g Graphics context for drawing
	 * @param x Horizontal text position
	 * @param y Vertical text position
	 * @param anchor Text anchor alignment
	 */
	private void drawLabel(Graphics2 g, int x, int y, int anchor){
		// Blinking labels are hidden for frames 16-19 of each 20-frame cycle.
		if(blinking){
			if((Game.frameCounter % 20) > 15){
				return;
			}
		}
		if(style == STYLE_TEXT){
			int len = lines.length;
			// Lines are centred on y. With lineHeight 46, three lines step 13 px starting at y-12
			// (y-12, y+1, y+14). Other counts step 18 px starting 9*(len-1) above y, so two lines
			// land at y-9 and y+9.
			for(int i = 0; i < len; i++){
				if(len == 3){
					Widget.drawText(g, lines[i], x, y - (lineHeight / 7 * (len - 1)) + (i * ((lineHeight << 1 ) / 7)), 2, (byte) 0);
				} else {
					Widget.drawText(g, lines[i], x, y - (lineHeight / 5 * (len - 1)) + (i * ((lineHeight << 1 ) / 5)), 2, (byte) 0);					
				}
			}
			return;
		}
		int offset = 0;
		if(icon != null){
			icon.drawFrame(iconFrameOffset + Game.animTick % iconX, x - (textPixelWidth / 2) - 1, 
					(y + (textHeight / 2) - 1 - iconPadding ), 0, 3, g);
			offset = textWidth / 2 + 1;
		} else if(sprite != null){
			sprite.draw(g, x - (textPixelWidth / 2) - 1, 
					(y + (textHeight / 2) - 1 - iconPadding ), 0, 0, (byte) 7 );
			// take the icon width from the sprite image once it is known
			if(textWidth == 20 && sprite.getSpriteForType() != null
					&& sprite.getSpriteForType().ref != null){
				// The real width replaces the 20 placeholder once the image is loaded.
				this.textWidth = ImageLoader.imageWidth(sprite.getSpriteForType().ref.image);
				// A real width of exactly 20 is bumped to 21 so it is not taken for the
				// placeholder and re-measured every frame.
				if(this.textWidth == 20){
					this.textWidth = 21;
				}
			}
			offset = textWidth / 2 + 1;
		}
		String str = text;
		// While the marquee has characters left, it replaces the label and advances once per draw.
		if(marquee.remaining > 0){
			str = Marquee.visibleText(marquee.remaining);
			marquee.advance();
		}
		// Pressed, disabled and region styles each pick a fixed text colour before the font and
		// highlight rules apply.
		if(style == STYLE_PRESSED){
			Widget.drawText(g, str, x + offset, y, 2, (byte) 1);
			return;
		}
		if(style == STYLE_DISABLED){
			Widget.drawText(g, str, x + offset, y, 2, (byte) 6);
			return;
		}

		if(style == STYLE_REGION){
			Widget.drawText(g, str, x + offset, y, 2, (byte) 5);
			return;
		}
		if(Game.useAltFont){
			Fonts.altFont.drawString(g, str, x + offset, y, 2);			
		} else {
			if(highlighted){
				Widget.drawText(g, str, x + offset, y, 2, (byte) 5);
			} else {
				Widget.drawText(g, str, x + offset, y, 2, (byte) 0);	
			}
		}
	}
	
	
	/**
	 * Update button hover and click state for pointer interaction
	 */
	public final void updateHover(){
		if(Game.uiEnabled){
			
			// text regions
			if(style == STYLE_REGION){
				// Region buttons respond only to clicks inside their own rectangle and never set
				// hover.
				if(Game.clickedIn(regionX, regionY, regionWidth, regionHeight) == true){						
					activate();
					Game.clickPending = false;
					this.state = 0;
					return;
				}
				return;
			}
			// Each shrink level narrows the hit area by 6 px. The box is then padded by 5 px on
			// every side, so width 70 at level 2 gives a 68 px wide box starting at x-34.
			int touchWidth = width;
			if(shrinkLevel > 0){
				touchWidth -= shrinkLevel * 6;
			}
			
			if((Game.pointerDown || Game.pointerHeld) ){
				if(Game.pointerInside(x - touchWidth / 2 - 5, y - height / 2 - 5, touchWidth + 10, height + 10) == true){
					this.state = 1;
					hovered = true;
				} else {
					this.state = 0;
					hovered = false;
				}
			} else if(Game.hasPointerFocus() == false){
				hovered = false;
				this.state = 0;
			}
			if(Game.clickedIn(x - touchWidth / 2 - 5, y - height / 2 - 5, touchWidth + 10, height + 10) == true){
				activate();
				// The click is consumed so no other widget handles it in the same frame.
				Game.clickPending = false;
				this.state = 0;
				return;
			}
		}
	}

	/**
	 * Same as updateHover, but the hit box is raised by yOffset, for content scrolled upward.
	 */
	public final void updateHoverOffset(int yOffset){
		if(Game.uiEnabled){
			
			// text regions
			if(style == STYLE_REGION){
				if(Game.clickedIn(regionX, regionY, regionWidth, regionHeight) == true){						
					activate();
					Game.clickPending = false;
					this.state = 0;
					return;
				}
				return;
			}
			int touchWidth = width;
			if(shrinkLevel > 0){
				touchWidth -= shrinkLevel * 6;
			}
			
			if((Game.pointerDown || Game.pointerHeld) ){
				if(Game.pointerInside(x - touchWidth / 2 - 5, y - yOffset - height / 2 - 5, touchWidth + 10, height + 10) == true){
					state = 1;
					hovered = true;
				} else {
					state = 0;
					hovered = false;
				}
			} else if(Game.hasPointerFocus() == false){
				hovered = false;
				state = 0;
			}
			if(Game.clickedIn(x - touchWidth / 2 - 5, y - yOffset - height / 2 - 5, touchWidth + 10, height + 10) == true){
				activate();
				Game.clickPending = false;
				this.state = 0;
				return;
			}
		}
	}
	
	public final void updateHoverAt(int hoverX, int hoverY){
		int touchWidth = width;
		if(shrinkLevel > 0){
			touchWidth -= shrinkLevel * 6;
		}
		
		// Hover only tracks a fresh press, not a held pointer. The hit box here is a fixed 30 px
		// tall (hoverY-15 to hoverY+15), whatever the button height.
		if((Game.pointerDown) && !Game.pointerHeld){						
			if(Game.pointerInside(hoverX - touchWidth / 2 - 5, hoverY - 10 - (5), touchWidth + 10, 10 + 20) == true){
				this.state = 1;
				hovered = true;
			} else {
				this.state = 0;
				hovered = false;
			}
		} else if(Game.hasPointerFocus() == false || Game.pointerHeld){
			hovered = false;
			this.state = 0;
		}
		if(Game.clickedIn(hoverX - touchWidth / 2 - 5, hoverY - 10 - (5), touchWidth + 10, 10 + 20) == true){
			activate();
			Game.clickPending = false;
			this.state = 0;
			return;
		}

	}
	
	/**
	 * Update button hover state based on pointer position
	 * @param touchX Horizontal offset of the button
	 * @param totalTouchDistance Unused
	 */
	public final void checkHover(int touchX, int totalTouchDistance){
		if(isPositioned()){
			if(Game.pointerDown || Game.pointerHeld ){
				// touchX shifts the hit box left for horizontally scrolled content; padding here
				// is 3 px instead of 5.
				if(Game.pointerInside(x - width/ 2 - 3 - touchX, y - height / 2 - 3, width + 6, height + 6) == true){
					state = 1;
					return;
				} else {
					state = 0;
					return;
				}
			} else {
				state = 0;
			}			
		}
	}

	/**
	 * Internal method to draw the button background panel
	 * @param g Graphics context for drawing
	 * @param x Horizontal center position
	 * @param y Vertical center position
	 */
	private void drawBackground(Graphics2 g, int x, int y){
		if(style == STYLE_REGION){
			return;
		}
		// Plain buttons are 24 px tall, limited by defaultHeight; wrapped text uses lineHeight.
		int height = 24;
		int width = defaultWidth - 2;
		if(shrinkLevel > 0){
			width -= 6 * shrinkLevel;
		}
		if(style == STYLE_TEXT ){
			height = lineHeight;
		} else if(height > defaultHeight){
			height = defaultHeight;
		}
		int r = 0;
		if(hovered || flashTimer > 0){
			if((Game.frameCounter % 20) < 4){
				r = 0;
			} else if((Game.frameCounter % 20) < 8){
				r = 1;
			} else{
				r = 2;					

			}
		}
		Widget.drawPanel(g, x - width / 2, y - height/2, width, height, r);

	}
		
	/**
	 * Check if this button has a defined screen position
	 * @return true if x and y are both >= 0
	 */
	public final boolean isPositioned(){
		if(x < 0 || y < 0){
			return false;
		}
		return true;		
	}

	/**
	 * Execute the button's action or click handler
	 */
	public final void activate() {
		// Starts 5 draw calls of highlight pulse, counted down in the draw methods.
		flashTimer = 5;
		// Without a target, a click handler comes first; otherwise the action goes to the first
		// present of: active dialog, Manager, overlay screen, current screen.
		if(target == null){
			if(clickHandler != null){
				clickHandler.handleAction(actionId, actionArg);
			} else {
				// Only the dialog path also hides the overlay and refreshes layout; the other
				// screen paths return before that.
				if(Game.activeDialog != null){
					Game.activeDialog.onAction(actionId, actionArg);
					Game.clickPending = false;
					Game.hideOverlay();
					Game.refreshLayout();
					return;
				} else if(Manager.ready){
					Manager.current().onAction(actionId, actionArg);
					return;
				} else if(Game.overlayScreen != null ){
					Game.overlayScreen.onAction(actionId, actionArg);
					return;
				} else {
					Game.currentScreen.onAction(actionId, actionArg);
					return;
				}
			}
		} 
		Game.clickPending = false;
		Game.hideOverlay();
		Game.refreshLayout();
	}

	/**
	 * Zeroes all statics; initStatics must run again before any layout uses the default sizes.
	 */
	public static void clearStatics() {
		defaultWidth = 0;
		defaultHeight = 0;
		lineHeight = 0;
		STYLE_NONE = 0;
		STYLE_TEXT = 0;
		STYLE_REGION = 0;
		STYLE_DISABLED = 0;
		STYLE_PRESSED = 0;
	}

}
