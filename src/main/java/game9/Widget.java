/*
 * A button or label that holds text, an optional icon (a sprite strip, an Item2 picture or a
 * cached image looked up by id), a drawing style and, once placed, a position and hit box. The
 * draw methods paint the box or button sprite and then drawContent, where state selects the sprite
 * frame and highlighted or tick selects the animated box style. The updateClick and updateHover
 * methods set state and highlighted from the pointer and call activate on a click inside the
 * padded hit box, and activate sends actionID and actionParam to the eventWindow or the first
 * global receiver found. Layout sizes and style codes are static fields filled by initConstants at
 * class load and zeroed by resetConstants.
 */
package game9;

public final class Widget
{
   // Assigned in initConstants()
   public static int baseW;
   public static int baseH;
   public static int multiLineH;
   /**
    * After resetConstants all style codes are 0 and the base sizes are 0, so boxes and hit areas
    * computed before initConstants runs again are zero-sized.
    */
   public static byte STATE_IDLE;
   private static byte STATE_MULTILINE;
   private static byte STATE_REGION;
   private static byte STATE_CAPTION;
   private static byte STATE_TEXT;

   /**
    * The constructors that take only commandID cast it to byte, so IDs outside -128..127 wrap (200
    * becomes -56); the four-argument one keeps the full int.
    */
   public int actionID;
   public int actionParam = -1;

   /**
    * 0 when idle and 1 while the pointer is over the widget; draw uses it as the button sprite
    * frame.
    */
   public int state;

   public boolean highlighted = false;

   // makes the content blink
   private boolean disabled = false;
   // draws a blinking marker beside the label
   public boolean showAlert = false;
   public boolean scaleWithItem = false;

   /**
    * string title of the widget, e.g. "The Apple"
    */
   public String text;

   /**
    * strings for multiline title
    */
   public String[] textLines;

   /**
    * drawing style, one of the STATE_ constants
    */
   private byte style = 0;

   /**
    * frame count and first frame of the icon animation
    */
   private int animationLength;
   private int spriteStart;

   /**
    * steps by which the box is drawn narrower
    */
   public int shrink = 0;

   /**
    * duration of selection animation
    */
   public int tick;
   /**
    * icon sprite drawn beside the text
    */
   public Sprite iconSprite;
   /**
    * sprite that is the decoration for the rectangular button
    */
   private Sprite buttonSprite;
   /**
    * image (not sprite) used to display an item in a button
    */
   public Item2 item;
   /**
    * variables used when style=REGION
    */
   private int regionX;
   private int regionY;
   private int regionWidth;
   private int regionHeight;

   /**
    * icon size
    */
   public int width;
   private int height;
   public int x = -1;
   public int y = -1;

   /**
    * Measured text width; the icon is drawn textWidth/2 + 1 left of the anchor so it sits beside
    * centred text.
    */
   private int textWidth;
   /**
    * hit area of a placed widget
    */
   public int fullWidth;
   private int fullHeight;
   // vertical offset of the icon
   private int textYOffset = 0;
   /**
    * font used instead of the default TextRenderer
    */
   private Fonts font;
   /**
    * action event
    */
   public ActionListener listener;
   /**
    * event handler
    */
   public BaseHandler eventWindow;

   /**
    * Image id for drawLabel's cache lookup, used only when above 0.
    */
   private short iconItemId = -1;

   public static void initConstants()
   {
      baseW = 70;
      baseH = 30;
      multiLineH = 46;
      STATE_IDLE = 0;
      STATE_MULTILINE = 1;
      STATE_REGION = 2;
      STATE_CAPTION = 3;
      STATE_TEXT = 4;
   }

   /**
    * Runs at class load so the sizes and style codes are set before any widget is built.
    */
   static
   {
      Static.regClass(107);
      initConstants();
   }

   /**
    * While secondsLeft is above 0, drawContent shows the formatted countdown instead of text and
    * ticks the timer once per draw.
    */
   private CountdownTimer timer = new CountdownTimer();
   /**
    * With state 0, the drawn frame alternates between 0 and 1 every 8 ticks.
    */
   public boolean togglePulsing = false;

   /**
    * when true, the text is drawn with style 5
    */
   public boolean useRedText = false;

   public Widget(String text, ActionListener listener)
   {
      this.text = text;
      this.listener = listener;
   }

   public Widget(String text, int commandID)
   {
      this.text = text;
      this.actionID = (byte) commandID;
   }

   public Widget(String text, int commandID, BaseHandler eventWindow)
   {
      this.text = text;
      this.actionID = (byte) commandID;
      this.eventWindow = eventWindow;
   }

   public Widget(String text, int commandID, int param, BaseHandler eventWindow)
   {
      this.text = text;
      this.actionID = commandID;
      this.actionParam = param;
      this.eventWindow = eventWindow;
   }

   /**
    * Wraps the text to baseW - 4 = 66 px. drawContent reads textLines in multiline style, and
    * setPlacement uses the taller multiLineH box only if this ran first.
    */
   public final void loadLines()
   {
      this.textLines = Fonts.plain.splitLines(this.text, baseW - 4);
      this.style = STATE_MULTILINE;
   }

   public final void setStateText()
   {
      this.style = STATE_TEXT;
   }

   public final void setStateCaption()
   {
      this.style = STATE_CAPTION;
   }

   public final void setStyle(byte style)
   {
      this.style = style;
   }

   public final void setBlinkOff(boolean lock)
   {
      this.disabled = true;
   }

   public final void setFont(Fonts font)
   {
      this.font = font;
   }

   public final void setScroll(int seconds)
   {
      this.timer.setSeconds(seconds);
   }
   
   /**
    * The icon box is fixed at 20 x 20 with a 4 px lift, and the text is measured in whichever
    * plain font is active.
    */
   public final void setItem(short id)
   {
      this.iconItemId = id;
      this.width = 20;
      this.height = 20;
      this.textYOffset = 4;
      if (GameState.altFonts)
      {
         this.textWidth = Fonts.plainAlt.stringWidth(this.text);
      }
      else
      {
         this.textWidth = Fonts.plain.stringWidth(this.text);
      }
   }

   public final void setPicture(Item2 item)
   {
      // Same fixed 20 x 20 box; drawContent later replaces the width with the picture's real
      // width.
      this.item = item;
      this.width = 20;
      this.height = 20;
      this.textYOffset = 4;
      if (GameState.altFonts)
      {
         this.textWidth = Fonts.plainAlt.stringWidth(this.text);
      }
      else
      {
         this.textWidth = Fonts.plain.stringWidth(this.text);
      }
   }

   public final void setRegion(int x, int y, int w, int h)
   {
      // In region style the hit test uses this rectangle instead of the position, and drawBox
      // draws nothing.
      this.regionX = x;
      this.regionY = y;
      this.regionWidth = w;
      this.regionHeight = h;
      this.style = STATE_REGION;
   }

   public final void setSprite(Sprite sprite)
   {
      // Cycles through every frame of the sprite starting at frame 0.
      this.iconSprite = sprite;
      this.width = sprite.width;
      this.height = sprite.height;
      this.animationLength = sprite.frameCount;
      this.spriteStart = 0;
      if (GameState.altFonts)
      {
         this.textWidth = Fonts.plainAlt.stringWidth(this.text);
      }
      else
      {
         this.textWidth = Fonts.plain.stringWidth(this.text);
      }
   }

   /**
    * starts at the specified frame in image strip 
    */
   public final void setSpriteAnim(Sprite sprite, int animationLength, int spriteStart, int yOffset)
   {
      this.iconSprite = sprite;
      this.width = sprite.width;
      this.height = sprite.height;
      this.textYOffset = yOffset;

      // Frames spriteStart .. spriteStart + animationLength - 1 are cycled by animTicks; the
      // drawing methods take animTicks modulo animationLength, so it must be positive.
      this.animationLength = animationLength;
      this.spriteStart = spriteStart;
      if (GameState.altFonts)
      {
         this.textWidth = Fonts.plainAlt.stringWidth(this.text);
      }
      else
      {
         this.textWidth = Fonts.plain.stringWidth(this.text);
      }
   }

   public final void setIconText(int x, int y, ResourceLoader img, String text, int w)
   {
      // Each frame of the sprite is the full image width and half its height, so the image holds
      // two frames stacked vertically, one for each state.
      setPlacement(x, y, 
            new Sprite(img, ResourceLoader.getWidth(img.image), (ResourceLoader.getHeight(img.image) / 2)),
            text);
   }

   public final void setPlacement(int x, int y, Sprite decor, String text)
   {
      this.text = text;
      this.x = x;
      this.y = y;
      this.buttonSprite = decor;

      // Sprite hit boxes are at least 28 x 28: a 20 x 40 sprite gives 28 x 40.
      if (this.buttonSprite != null)
      {
         this.fullWidth = this.buttonSprite.width;
         this.fullHeight = this.buttonSprite.height;
         if (this.fullWidth < 28)
         {
            this.fullWidth = 28;
         }
         if (this.fullHeight < 28)
         {
            this.fullHeight = 28;
         }
      }

      else
      {
         // Without a sprite the box is baseW x baseH (70 x 30), or 70 x 46 when multiline style is
         // already set.
         this.fullWidth = baseW;
         this.fullHeight = baseH;
         if (this.style == STATE_MULTILINE)
         {
            this.fullHeight = multiLineH;
         }
      }
   }

   public final void setPosition(int x, int y)
   {
      this.x = x;
      this.y = y;
   }

   /**
    * With a listener set nothing is sent. Otherwise the command goes to the first receiver found,
    * in order: eventWindow, active dialog, session, overlay, current screen. tick = 5 keeps the
    * pressed highlight on for 5 draws.
    */
   public final void activate()
   {
      this.tick = 5;

      if (this.listener == null)
      {
         if (this.eventWindow == null)
         {
            if (GameState.activeDialog != null)
            {
               GameState.activeDialog.dispatchCommand(this.actionID, this.actionParam);
               GameState.pointerPending = false;
               GameState.releasePointer();
               GameState.resetInput();
               return;
            }
            else if (Session.active)
            {
               Session.getInstance().dispatchCommand(this.actionID, this.actionParam);
               return;
            }
            else if (GameState.overlayScreen != null)
            {
               GameState.overlayScreen.dispatchCommand(this.actionID, this.actionParam);
               return;
            }
            else
            {
               GameState.currentScreen.dispatchCommand(this.actionID, this.actionParam);
               return;
            }
         }
         else
         {
            this.eventWindow.onCommand(this.actionID, this.actionParam);
         }
      }
      // Reached only through the listener or eventWindow paths; clearing the pending pointer stops
      // the same release from being handled again, e.g. by ListScreen's row test.
      GameState.pointerPending = false;
      GameState.releasePointer();
      GameState.resetInput();
   }

   public final void draw(Painter painter, int x, int y)
   {
      // tick counts down once per draw, so the pressed look from activate lasts 5 frames.
      if (this.tick > 0)
      {
         this.tick--;
      }
      int frame = state;
      if (this.togglePulsing && state == 0)
      {
         frame = (GameState.ticks / 8) % 2;
      }
      // A placed widget draws at its own x and y and ignores the arguments; the content is drawn 6
      // px above the centre.
      if (this.isPositioned())
      {
         if (this.buttonSprite != null)
         {
            buttonSprite.drawFrame(frame, this.x, this.y, 0, 3, painter);
         }
         else
         {
            drawBox(painter, this.x, this.y);
         }
         this.drawContent(painter, this.x, this.y - 6, 2);
         return;
      }
      if (this.buttonSprite != null)
      {
         this.buttonSprite.drawFrame(frame, x, y, 0, 3, painter);
      }
      else
      {
         this.drawBox(painter, x, y);
      }
      this.drawContent(painter, x, y - 6, 2);
   }

   /**
    * Draws at the widget's own position; frame 0 needs buttonSprite set, and other frames get a 52
    * x 20 box centred on the position.
    */
   public final void drawAt(Painter painter)
   {
      if (this.tick > 0)
      {
         this.tick--;
      }
      int frame = state;
      if (this.togglePulsing && state == 0)
      {
         frame = (GameState.ticks / 8) % 2;
      }
      if (frame == 0)
      {
         this.buttonSprite.drawFrame(frame, this.x, this.y, 0, 3, painter);
      }
      else
      {
         int posX = this.x;
         int posY = this.y;
         int boxX = posX;
			Painter target = painter;
			int boxStyle = 0;
			Widget widget = this;
			// Highlighted or pressed boxes cycle styles over 20 ticks: ticks % 20 of 0-3 give 0,
			// 4-7 give 1, and 8-19 give 2.
			if (widget.highlighted || widget.tick > 0) {
				// cycle the box style over time
				if ((GameState.ticks % 20) < 4) {
					boxStyle = 0;
				} else if ((GameState.ticks % 20) < 8) {
					boxStyle = 1;
				} else {
					boxStyle = 2;
				}
			}
			BaseHandler.drawButtonBox(target, (boxX + (-26)), (posY + (-10)), 52, 20, boxStyle);
		}
		this.drawContent(painter, this.x, this.y - 6, 2);
	}

   /**
    * Like draw, but always at the given coordinates.
    */
   public final void drawSelected(Painter painter, int x, int y)
   {
      if (this.tick > 0)
      {
         this.tick--;
      }
      int frame = state;
      if (this.togglePulsing && state == 0)
      {
         frame = (GameState.ticks / 8) % 2;
      }
      if (this.buttonSprite != null)
      {
         this.buttonSprite.drawFrame(frame, x, y, 0, 3, painter);
      }
      else
      {
         this.drawBox(painter, x, y);
      }
      this.drawContent(painter, x, y - 6, 2);
   }

   public final void drawPlain(Painter painter, int x, int y)
   {
      // Content only, not shifted up.
      this.drawContent(painter, x, y, 2);
   }

   private void drawContent(Painter painter, int x, int y, int anchor)
   {
      // For widgets set to BLINK
      if (disabled && (GameState.ticks % 20) > 15)
      {
         // Hidden during ticks % 20 of 16 to 19, i.e. 4 of every 20 ticks.
         return;
      }

      if (style == STATE_MULTILINE)
      {
         // Lines are centred on y: three lines step 92/7 = 13 px from y - 12 (y - 12, y + 1, y +
         // 14); other counts step 92/5 = 18 px, so two lines sit at y - 9 and y + 9.
         int linesTot = this.textLines.length;

         for (int i = 0; i < linesTot; i++)
         {
            if (linesTot == 3)
            {
               BaseHandler.drawText(
                     painter,
                     this.textLines[i],
                     x,
                     y - (multiLineH / 7) * (linesTot - 1) + ((multiLineH << 1) / 7) * i,
                     2, (byte) 0);
            }

            else
            {
               BaseHandler.drawText(
                     painter,
                     this.textLines[i],
                     x,
                     y - (multiLineH / 5) * (linesTot - 1) + ((multiLineH << 1) / 5) * i,
                     2, (byte) 0);
            }
         }
         return;
      }

      else
      {
         int itemWidth = 0;

         if (iconSprite != null)
         {
            // The icon sits left of the centred text, and the text moves right by half the icon
            // width + 1 so the pair stays near the centre.
            iconSprite.drawFrame(spriteStart + (GameState.animTicks % animationLength),
                  x - this.textWidth / 2 - 1,
                  y + this.height / 2 - 1 - this.textYOffset,
                  0, 3, painter);
            itemWidth = this.width / 2 + 1;
         }

         else

         if (item != null)
         {
            item.drawWithLevel(painter, x - this.textWidth / 2 - 1, y + this.height / 2 - 1 - this.textYOffset, 0, 0, (byte) 7);

            // width still at its default: take it from the item's icon
            if ((this.width == 20) && (item.getIcon() != null))
            {
               if (item.getIcon().source != null)
               {
                  this.width = ResourceLoader.getWidth(item.getIcon().source.image);
                  // A measured width of exactly 20 becomes 21 so this lookup does not repeat on
                  // every draw.
                  if (this.width == 20)
                  {
                     this.width = 21;
                  }
               }
            }

            itemWidth = this.width / 2 + 1;
         }

         // a running countdown replaces the text
         String title = this.text;
         if (timer.secondsLeft > 0)
         {
            title = CountdownTimer.formatTime(timer.secondsLeft);
            timer.tick();
         }

         // Style decides first: text, caption and region use drawText styles 1, 6 and 5. Otherwise
         // alternate fonts take priority over useRedText.
         if (this.style == STATE_TEXT)
         {
            BaseHandler.drawText(painter, title, x + itemWidth, y, 2, (byte) 1);
         }

         else if (this.style == STATE_CAPTION)
         {
            BaseHandler.drawText(painter, title, x + itemWidth, y, 2, (byte) 6);
         }

         else if (this.style == STATE_REGION)
         {
            BaseHandler.drawText(painter, title, x + itemWidth, y, 2, (byte) 5);
         }

         else

         if (GameState.altFonts)
         {
            Fonts.plainAlt.drawString(painter, title, x + itemWidth, y, 2);
         }
         else

         if (this.useRedText)
         {
            BaseHandler.drawText(painter, title, x + itemWidth, y, 2, (byte) 5);
         }

         else
         {
            BaseHandler.drawText(painter, title, x + itemWidth, y, 2, (byte) 0);
         }
      }
   }

   /**
    * automatic support for TextRenderer anchor
    * 0 = LEFT
    * 2 = CENTER
    */
   public final void drawLabel(Painter painter, int x, int y, int anchor, boolean isUsingBigFont)
   {
      // Anchor 2 puts the icon left of centred text; anchor 0 puts it at x and starts the text
      // width + 6 px later. Other anchors draw no icon. The sprite is used first, then the item,
      // then the cached image.
      if (this.text == null)
      {
         return;
      }
      int itemOffset = 0;

      if (iconSprite != null)
      {
         if (anchor == 2)
         {
            iconSprite.drawFrame(spriteStart + (GameState.animTicks % animationLength),
                  x - this.textWidth / 2 - 1,
                  y + this.height / 2 - 1 - this.textYOffset,
                  0, 3, painter);
            itemOffset = this.width / 2 + 1;
         }
         else if (anchor == 0)
         {
            iconSprite.drawFrame(spriteStart + (GameState.animTicks % animationLength),
                  x + this.width / 2,
                  y + this.height / 2 - 1 - this.textYOffset,
                  0, 3, painter);
            itemOffset = this.width + 6;
         }
      }
      else if (item != null)
      {
         if (anchor == 2)
         {
            // center anchor
            item.drawWithLevel(painter, x - this.textWidth / 2 - 1, y + this.height / 2 - 1 - this.textYOffset, 0, 0, (byte) 7);
            itemOffset = this.width / 2 + 1;
         }
         else if (anchor == 0)
         {
            // left anchor
            item.drawWithLevel(painter, x + this.width / 2, y + this.height / 2 - 1 - this.textYOffset, 0, 0, (byte) 7);
            itemOffset = this.width + 6;
         }
      }
      else // Caption by itself
      {
         // The cached image is drawn only when its lookup returns an image.
         ImageRef uiSprite;

         if (iconItemId > 0)
         {
            uiSprite = ImageCache.get(this.iconItemId);
           
            if ( uiSprite != null
               && uiSprite.image != null)
            {
               // center anchor
               if (anchor == 2)
               {
                  painter.drawImage(uiSprite.image, x - this.textWidth / 2 - 1, y + this.height / 2 - 1 - this.textYOffset, 3);
                  itemOffset = this.width / 2 + 1;
               }
               else if (anchor == 0)
               {
                  // left anchor
                  painter.drawImage(uiSprite.image, x + this.width / 2, y + this.height / 2 - 1 - this.textYOffset, 3);
                  itemOffset = this.width + 6;
               }
            }
         }
      }

      // Font order: alternate fonts use medium, then the big font if asked for, then setFont's
      // font, else TextRenderer. The alert marker appears only on the last path.
      if (GameState.altFonts)
      {
         Fonts.medium.drawString(painter, this.text, x + itemOffset, y - 1, anchor);
      }

      else
      {
         if (isUsingBigFont)
         {
            Fonts.big.drawString(painter, this.text, x + itemOffset, y - 1, anchor);
         }
         else
         {
            if (this.font != null)
            {
               // provided by setFont
               this.font.drawString(painter, this.text, x + itemOffset, y - 1, anchor);
            }
            else
            {
               Fonts.TextRenderer.drawString(painter, this.text, x + itemOffset, y - 1, anchor);
            }

            // blinking marker while chat messages are pending
            if (this.showAlert && (GameScreen.chatThreads > 0) && ((GameState.ticks % 10) < 8))
            {
               // Shown 8 of every 10 ticks, 4 px past the end of text centred on x.
               int strLength = Fonts.TextRenderer.stringWidth(this.text);
               painter.drawImage(PartyPanel.markerImage, x + strLength / 2 + 4, y, 3);
            }
         }
      }
   }

   public final void drawSprite(Painter painter, int offset, int y, byte someByte)
   {
      // The caller's byte picks the frame instead of animTicks.
      iconSprite.drawFrame(spriteStart + (someByte % animationLength), offset, y, 0, 3, painter);
   }

   public final void updateClick()
   {
      // Acts only in touch mode. A region widget activates on any click inside its rectangle.
      if (GameState.touchMode)
      {
         // Touching the REGION will automatically cause a click
         // Does nothing if the area isn't active
         if (this.style == STATE_REGION)
         {
            if (GameState.isClickIn(this.regionX, this.regionY,
                  this.regionWidth, this.regionHeight))
            {
               this.activate();
               GameState.pointerPending = false;
               this.state = 0;
               return;
            }
         }

         else
         {
            // The hit box narrows 6 px per shrink step and is padded 5 px on every side: fullWidth
            // 70 with shrink 2 gives 58, so the box is 68 px wide starting at x - 34.
            int w = this.fullWidth;
            if (this.shrink > 0)
            {
               w -= this.shrink * 6;
            }

            // Hover updates only while the pointer moves or drags; with neither and nothing held,
            // the highlight clears.
            if (!GameState.pointerMoved && !GameState.pointerDragged)
            {
               if (!GameState.isPointerHeld())
               {
                  this.highlighted = false;
                  this.state = 0;
               }
            }
            else
            {
               // Pointer inside widget
               if (GameState.isPointerIn(
                  (this.x - w / 2) - 5, (this.y - this.fullHeight / 2) - 5, w + 10, this.fullHeight + 10))
               {
                  this.state = 1;
                  highlighted = true;
               }
               else
               {
                  this.state = 0;
                  highlighted = false;
               }
            }

            // Clicked inside widget
            if (GameState.isClickIn((this.x - (w / 2)) - 5, (this.y - (this.fullHeight / 2)) - 5, w + 10, this.fullHeight + 10))
            {
               this.activate();
               GameState.pointerPending = false;
               this.state = 0;
            }
         }
      }
   }

   /**
    * Same test as updateClick with the hit box moved up by yOffset, for content drawn shifted by
    * that amount.
    */
   public final void updateClickOffset(int yOffset)
   {
      if (GameState.touchMode)
      {
         // Touching the REGION will automatically cause a click
         // Does nothing if the area isn't active
         if (this.style == Widget.STATE_REGION)
         {
            if (GameState.isClickIn(this.regionX, this.regionY,
                  this.regionWidth, this.regionHeight))
            {
               this.activate();
               GameState.pointerPending = false;
               this.state = 0;
               return;
            }
         }

         else
         {
            int w = this.fullWidth;
            if (this.shrink > 0)
            {
               w -= this.shrink * 6;
            }

            if (!GameState.pointerMoved && !GameState.pointerDragged)
            {
               if (!GameState.isPointerHeld())
               {
                  this.highlighted = false;
                  this.state = 0;
               }
            }

            else if (GameState.isPointerIn(
                    (this.x - w / 2) - 5, (this.y - yOffset - this.fullHeight / 2) - 5, w + 10, this.fullHeight + 10))
            {
               this.state = 1;
               highlighted = true;
            }
            else
            {
               this.state = 0;
               highlighted = false;
            }

            if (GameState.isClickIn((this.x - (w / 2)) - 5, (this.y - yOffset - (this.fullHeight / 2)) - 5, w + 10, this.fullHeight + 10))
            {
               this.activate();
               GameState.pointerPending = false;
               this.state = 0;
            }
         }
      }
   }

   /**
    * Pointer detection for custom layouts
    */
   public final void updateHover(int x, int y)
   {
      // Uses the given position with a fixed 30 px high box from y - 15 and works in any input
      // mode.
      int w = this.fullWidth;
      if (this.shrink > 0)
      {
         w -= this.shrink * 6;
      }

      // Hover follows pointer moves; a drag or a released pointer clears the highlight.
      if (GameState.pointerMoved && !GameState.pointerDragged)
      {
         if (GameState.isPointerIn((x - w / 2) - 5, y - 10 - 5, w + 10, 30))
         {
            this.state = 1;
            highlighted = true;
         }

         else
         {
            this.state = 0;
            highlighted = false;
         }
      }
      else if (!GameState.isPointerHeld() || GameState.pointerDragged)
      {
         highlighted = false;
         this.state = 0;
      }

      if (GameState.isClickIn((x - (w / 2)) - 5, (y - 10) - 5, w + 10, 30))
      {
         this.activate();
         GameState.pointerPending = false;
         this.state = 0;
      }
   }

   /**
    * Hover detection for directly positioned widgets
    */
   public final void updateHoverAt(int scrollX, int scrollY)
   {
      // Only for placed widgets; the box is shifted left by scrollX, padded 3 px, and only state
      // changes, not highlighted.
      if (this.isPositioned())
      {
         if (GameState.pointerMoved || GameState.pointerDragged)
         {
            if (GameState.isPointerIn(
               this.x - this.fullWidth / 2 - 3 - scrollX,
               this.y - this.fullHeight / 2 - 3,
               this.fullWidth + 6, this.fullHeight + 6))
            {
               this.state = 1;
            }
            else
            {
               this.state = 0;
            }
         }
         else
         {
            this.state = 0;
         }
      }
   }

   private void drawBox(Painter painter, int x, int y)
   {
      if (this.style == STATE_REGION)
      {
         return;
      }

      // Box width is baseW - 2 = 68 minus 6 per shrink step; multiline boxes are multiLineH high.
      int h = 24;
      int w = baseW - 2;

      // narrow the box by the shrink steps
      if (this.shrink > 0)
      {
         w -= 6 * this.shrink;
      }

      if (this.style == STATE_MULTILINE)
      {
         // if multiline is set, add extra pixels
         h = Widget.multiLineH;
      }
      else if (h > baseH)
      {
         // Caps the height at baseH; with baseH 30 the default 24 is unchanged.
         h = baseH;
      }

      int boxStyle = 0;
      Widget widget = this;
      if (widget.highlighted || widget.tick > 0)
      {
         if ((GameState.ticks % 20) < 4)
         {
            boxStyle = 0;
         }
         else if ((GameState.ticks % 20) < 8)
         {
            boxStyle = 1;
         }
         else
         {
            boxStyle = 2;
         }
      }
      BaseHandler.drawButtonBox(painter, x - w / 2, y - h / 2, w, h, boxStyle);
   }

   public final boolean isPositioned()
   {
      // x and y start at -1, so a widget counts as placed once both are 0 or more.
      if (this.x >= 0 && this.y >= 0)
      {
         return true;
      }
      else
      {
         return false;
      }
   }

   public static void resetConstants()
   {
      // Leaves every size and style code at 0.
      Widget.baseW = 0;
      Widget.baseH = 0;
      Widget.multiLineH = 0;
      Widget.STATE_IDLE = 0;
      Widget.STATE_MULTILINE = 0;
      Widget.STATE_REGION = 0;
      Widget.STATE_CAPTION = 0;
      Widget.STATE_TEXT = 0;
   }
}
