/*
 * Models a clickable on-screen button that draws either a placement sprite or a drawn box, an
 * optional icon, and a styled label, and routes a tap to a handler. Setup calls such as
 * setPlacement, setFrame, setIcon, setItemId, setArea and loadLines fill the size, icon and style
 * fields that the draw and hit-test methods later read. A screen calls one of the update methods
 * to turn pointer state into hoverState and hovered, and on a click into activate(), which routes
 * to the callback or to the current global screen. One of the render methods then draws with that
 * hover state. flashTimer, set by activate and counted down by the renders, keeps the highlight
 * pulsing for a few draws after a press.
 */
package game6;

// Interactive UI button with icons, animations, item display, and text styling
public final class ActionButton
{
    /**
     * Text drawn on the button; setPlacement replaces it, so a label passed to a constructor is
     * lost once setPlacement runs.
     */
    public String label;
    /**
     * Wrapped label lines, filled only by loadLines and read by drawLabel in title style.
     */
    public String[] lines;
    /**
     * When non-null, activate skips all routing and only releases the click, closes the menu and
     * refreshes.
     */
    public Action owner;
    public BaseScreen callback;
    /**
     * Command id passed to onCommand/onAction; the two- and three-argument constructors narrow it
     * to a byte.
     */
    public int actionId;
    /**
     * Extra argument sent with actionId; stays -1 unless the four-argument constructor sets it.
     */
    public int actionArg;
    public boolean hovered;
    /**
     * Each level narrows both the hit box and the drawn background by 6 px.
     */
    public int shrinkLevel;
    private int frameCount;
    private int frameIndex;
    /**
     * Set to 5 by activate and decremented once per render call; while positive the background
     * pulses as if hovered.
     */
    public int flashTimer;
    public SpriteFrames frames;
    /**
     * Sprite whose frame is chosen by hover state (0 or 1); when null a drawn box stands in.
     */
    private SpriteFrames placement;
    /**
     * Set to 20 by the item setters; drawLabel may later replace it with the item image's real
     * width.
     */
    public int iconWidth;
    private int iconHeight;
    private int textWidth;
    /**
     * Hit-box size set by setPlacement and read by the update methods.
     */
    public int boxWidth;
    private int boxHeight;
    /**
     * -1 marks an unpositioned button (see isPositioned); otherwise the button's centre.
     */
    public int posX;
    public int posY;
    /**
     * 0 or 1; picks the placement frame, and autoHover only animates while it is 0.
     */
    public int hoverState;
    public static int DEFAULT_WIDTH;
    public static int DEFAULT_HEIGHT;
    public static int TITLE_HEIGHT;
    /**
     * One of the STYLE_ constants; selects the label drawing path, and STYLE_AREA also switches
     * hit-testing to the area rectangle.
     */
    private byte style;
    public static byte STYLE_NONE;
    private static byte STYLE_TITLE;
    private static byte STYLE_AREA;
    private static byte STYLE_ACCENT;
    private static byte STYLE_PLAIN;
    private boolean blinking;
    public boolean highlighted;
    public boolean disabled;
    /**
     * When true and not hovered, renders alternate frames 0 and 1 every 8 ticks.
     */
    public boolean autoHover;
    private Fonts font;
    public Item itemIcon;
    /**
     * -1 means no item; drawCaption draws the looked-up image only when it is positive.
     */
    private short itemId;
    /**
     * When its value is positive, drawLabel shows that formatted value instead of the label and
     * then resets it.
     */
    private Marquee textBuffer;
    public boolean wrapText;
    /**
     * Rectangle used for hit-testing only in STYLE_AREA.
     */
    private int areaX;
    private int areaY;
    private int areaWidth;
    private int areaHeight;
    /**
     * Pixels the icon is lifted above the text baseline.
     */
    private int iconGap;

    
    /**
     * Registers the class with Static and fills the constants before any instance exists, since
     * constructors and setters read them.
     */
    static
    {
        Static.regClass(107);
        initConstants();
    }

    /*
     * Initializes static style constants
     */
    public static void initConstants()
    {
        // DEFAULT_WIDTH also drives the title wrap width (66 px) and the drawn box width (68 px).
        DEFAULT_WIDTH = 70;
        DEFAULT_HEIGHT = 30;
        TITLE_HEIGHT = 46;
        STYLE_NONE = 0;
        STYLE_TITLE = 1;
        STYLE_AREA = 2;
        STYLE_ACCENT = 3;
        STYLE_PLAIN = 4;
    }

    /*
     * Creates button with label and owner
     */
    public ActionButton(final String label, final Action owner)
    {
        // Every constructor repeats these defaults: unpositioned (-1), no item, no argument, plain
        // style 0.
        this.style = 0;
        this.actionArg = -1;
        this.posX = -1;
        this.posY = -1;
        this.blinking = false;
        this.highlighted = false;
        this.disabled = false;
        this.autoHover = false;
        this.itemId = -1;
        this.textBuffer = new Marquee();
        this.wrapText = false;
        this.iconGap = 0;
        this.label = label;
        this.owner = owner;
    }

    /*
     * Creates button with label and action ID
     */
    public ActionButton(final String label, final int actionId)
    {
        this.style = 0;
        this.actionArg = -1;
        this.posX = -1;
        this.posY = -1;
        this.blinking = false;
        this.highlighted = false;
        this.disabled = false;
        this.autoHover = false;
        this.itemId = -1;
        this.textBuffer = new Marquee();
        this.wrapText = false;
        this.iconGap = 0;
        this.label = label;
        // The byte cast keeps only the low 8 bits, so an id of 200 is stored as -56; the
        // four-argument constructor keeps the full int.
        this.actionId = (byte)actionId;
    }

    /*
     * Creates button with label, action ID, and screen callback
     */
    public ActionButton(final String label, final int actionId, final BaseScreen callback)
    {
        this.style = 0;
        this.actionArg = -1;
        this.posX = -1;
        this.posY = -1;
        this.blinking = false;
        this.highlighted = false;
        this.disabled = false;
        this.autoHover = false;
        this.itemId = -1;
        this.textBuffer = new Marquee();
        this.wrapText = false;
        this.iconGap = 0;
        this.label = label;
        this.actionId = (byte)actionId;
        this.callback = callback;
    }

    /*
     * Creates button with action ID and argument
     */
    public ActionButton(final String label, final int actionId, final int actionArg, final BaseScreen callback)
    {
        this.style = 0;
        this.actionArg = -1;
        this.posX = -1;
        this.posY = -1;
        this.blinking = false;
        this.highlighted = false;
        this.disabled = false;
        this.autoHover = false;
        this.itemId = -1;
        this.textBuffer = new Marquee();
        this.wrapText = false;
        this.iconGap = 0;
        this.label = label;
        this.actionId = actionId;
        this.actionArg = actionArg;
        this.callback = callback;
    }

    /*
     * Wraps label text into multiple lines for title style
     */
    public final void loadLines()
    {
        // Wraps to DEFAULT_WIDTH - 4 = 66 px; call it before setPlacement so the box takes
        // TITLE_HEIGHT, and before any draw, since title drawing reads lines.
        this.lines = Fonts.defaultFont.wrap(this.label, ActionButton.DEFAULT_WIDTH - 4);
        this.style = ActionButton.STYLE_TITLE;
    }

    /*
     * Applies plain text style
     */
    public final void setPlainStyle()
    {
        this.style = ActionButton.STYLE_PLAIN;
    }

    /*
     * Applies accent text style
     */
    public final void setAccentStyle()
    {
        this.style = ActionButton.STYLE_ACCENT;
    }

    /*
     * Sets text rendering style
     */
    public final void setStyle(final byte style)
    {
        this.style = style;
    }

    /*
     * Enables label blinking
     */
    public final void setBlinking(final boolean blinking)
    {
        // Once set, drawLabel skips the label on ticks 16–19 of every 20-tick cycle.
        this.blinking = true;
    }

    /*
     * Sets custom font for button label
     */
    public final void setFont(final Fonts font)
    {
        this.font = font;
    }

    /*
     * Passes a value to the text buffer
     */
    public final void appendChars(final int n)
    {
        // The value is shown on the next drawLabel call only, because that call resets the buffer
        // right after formatting it.
        this.textBuffer.append(n);
    }

    /*
     * Assigns item type ID for icon display
     */
    public final void setItemId(final short itemId)
    {
        // Icon gets a fixed 20x20 box and a 4 px lift; textWidth caches the label width in the
        // font drawing will use, so set the label before calling this.
        this.itemId = itemId;
        this.iconWidth = 20;
        this.iconHeight = 20;
        this.iconGap = 4;
        if (Game.useAltFont) {
            this.textWidth = Fonts.altFont.width(this.label);
        }
        else {
            this.textWidth = Fonts.defaultFont.width(this.label);
        }
    }

    /*
     * Sets item instance icon
     */
    public final void setIcon(final Item itemIcon)
    {
        // Same sizing as setItemId; drawLabel may later widen iconWidth to the item's own icon
        // image.
        this.itemIcon = itemIcon;
        this.iconWidth = 20;
        this.iconHeight = 20;
        this.iconGap = 4;
        if (Game.useAltFont) {
            this.textWidth = Fonts.altFont.width(this.label);
        }
        else {
            this.textWidth = Fonts.defaultFont.width(this.label);
        }
    }

    /*
     * Sets clickable area for tap detection
     */
    public final void setArea(final int areaX, final int areaY, final int areaWidth, final int areaHeight)
    {
        // Switches to STYLE_AREA: hit-testing uses only this rectangle, drawBackground draws
        // nothing, and the label uses text style 5.
        this.areaX = areaX;
        this.areaY = areaY;
        this.areaWidth = areaWidth;
        this.areaHeight = areaHeight;
        this.style = ActionButton.STYLE_AREA;
    }

    /*
     * Assigns sprite frames for button icon
     */
    public final void setFrame(final SpriteFrames frames)
    {
        // Animates over every frame of the sprite from 0; frameCount must be non-zero because
        // draws take the animation counter modulo it.
        this.frames = frames;
        this.iconWidth = this.frames.frameWidth;
        this.iconHeight = this.frames.frameHeight;
        this.frameCount = this.frames.frameCount;
        this.frameIndex = 0;
        if (Game.useAltFont) {
            this.textWidth = Fonts.altFont.width(this.label);
        }
        else {
            this.textWidth = Fonts.defaultFont.width(this.label);
        }
    }

    /*
     * Sets icon frames with frame range and gap
     */
    public final void setFrameWithOffsets(final SpriteFrames frames, final int frameCount, final int frameIndex, final int iconGap)
    {
        // Draw index is frameIndex + animFrame % frameCount, so frameIndex 4 with frameCount 2
        // cycles frames 4 and 5.
        this.frames = frames;
        this.iconWidth = this.frames.frameWidth;
        this.iconHeight = this.frames.frameHeight;
        this.iconGap = iconGap;
        this.frameCount = frameCount;
        this.frameIndex = frameIndex;
        if (Game.useAltFont) {
            this.textWidth = Fonts.altFont.width(this.label);
        }
        else {
            this.textWidth = Fonts.defaultFont.width(this.label);
        }
    }

    /*
     * Uses an image split into two rows as placement sprite
     */
    public final void placeItem(final int n, final int n2, final ImageLoader imageLoader, final String s, final int n3)
    {
        // Cuts the image into full-width, half-height frames, e.g. 80x60 gives two 80x30 frames
        // that render picks by hoverState 0 or 1.
        this.setPlacement(n, n2, new SpriteFrames(imageLoader, ImageLoader.widthOf(imageLoader.image), ImageLoader.heightOf(imageLoader.image) / 2), s);
    }

    /*
     * Configures button visual and hit box area
     */
    public final void setPlacement(final int n, final int n2, final SpriteFrames placement, final String label)
    {
        // The point given is the button's centre, and the label is replaced.
        this.label = label;
        this.posX = n;
        this.posY = n2;
        this.placement = placement;
        if (this.placement != null) {
            this.boxWidth = this.placement.frameWidth;
            this.boxHeight = this.placement.frameHeight;
            // Small sprites still get a 28x28 hit box: a 20x16 frame yields 28x28, a 40x16 frame
            // 40x28.
            if (this.boxWidth < 28) {
                this.boxWidth = 28;
            }
            if (this.boxHeight < 28) {
                this.boxHeight = 28;
            }
        }
        else {
            this.boxWidth = ActionButton.DEFAULT_WIDTH;
            this.boxHeight = ActionButton.DEFAULT_HEIGHT;
            // Title buttons are 46 px tall; this relies on loadLines having set STYLE_TITLE first.
            if (this.style == ActionButton.STYLE_TITLE) {
                this.boxHeight = ActionButton.TITLE_HEIGHT;
            }
        }
    }

    /*
     * Overrides button draw position
     */
    public final void setPosition(final int posX, final int posY)
    {
        this.posX = posX;
        this.posY = posY;
    }

    /*
     * Dispatches the button action to its handler
     */
    public final void activate()
    {
        // Starts a 5-draw pulse on the background.
        this.flashTimer = 5;
        // With no owner and no callback, routing tries the overlay screen, then Manager, then the
        // secondary screen, then the primary; only the overlay branch also releases the click,
        // closes the menu and refreshes.
        if (this.owner == null) {
            if (this.callback == null) {
                if (Game.overlayScreen != null) {
                    Game.overlayScreen.onAction(this.actionId, this.actionArg);
                    Game.clickConsumed = false;
                    Game.closeMenu();
                    Game.refreshScreen();
                    return;
                }
                if (Manager.active) {
                    Manager.get().onAction(this.actionId, this.actionArg);
                    return;
                }
                if (Game.secondaryScreen != null) {
                    Game.secondaryScreen.onAction(this.actionId, this.actionArg);
                    return;
                }
                Game.primaryScreen.onAction(this.actionId, this.actionArg);
                return;
            }
            else {
                // After the callback runs, control falls through to the shared click-release, menu
                // close and refresh below.
                this.callback.onCommand(this.actionId, this.actionArg);
            }
        }
        Game.clickConsumed = false;
        Game.closeMenu();
        Game.refreshScreen();
    }

    /*
     * Draws button at coordinates with hover animation and effects
     */
    public final void render(final GameGraphics bc, final int n, final int n2)
    {
        if (this.flashTimer > 0) {
            --this.flashTimer;
        }
        int hoverState = this.hoverState;
        // Frame alternates every 8 ticks: ticks 0–7 give frame 0, ticks 8–15 frame 1.
        if (this.autoHover && this.hoverState == 0) {
            hoverState = Game.tick / 8 % 2;
        }
        // A positioned button ignores the passed coordinates and draws at posX/posY.
        if (this.isPositioned()) {
            if (this.placement != null) {
                this.placement.drawFrame(hoverState, this.posX, this.posY, 0, 3, bc);
            }
            else {
                this.drawBackground(bc, this.posX, this.posY);
            }
            // The label sits 6 px above the centre, drawn with alignment 2.
            this.drawLabel(bc, this.posX, this.posY - 6, 2);
            return;
        }
        if (this.placement != null) {
            this.placement.drawFrame(hoverState, n, n2, 0, 3, bc);
        }
        else {
            this.drawBackground(bc, n, n2);
        }
        this.drawLabel(bc, n, n2 - 6, 2);
    }

    /*
     * Draws button at internal position with blink pulse
     */
    public final void renderAtPosition(final GameGraphics bc)
    {
        // Needs placement when hoverState is 0; when hovered it draws a fixed 52x20 box centred on
        // posX/posY instead of the sprite.
        if (this.flashTimer > 0) {
            --this.flashTimer;
        }
        int hoverState = this.hoverState;
        if (this.autoHover && this.hoverState == 0) {
            hoverState = Game.tick / 8 % 2;
        }
        if (hoverState == 0) {
            this.placement.drawFrame(hoverState, this.posX, this.posY, 0, 3, bc);
        }
        else {
            final int posX = this.posX;
            final int posY = this.posY;
            int b = 0;
            // Shade steps through each 20-tick cycle: ticks 0–3 give 0, 4–7 give 1, 8–19 give 2;
            // without hover or flash it stays 0.
            if (this.hovered || this.flashTimer > 0) {
                if (Game.tick % 20 < 4) {
                    b = 0;
                }
                else if (Game.tick % 20 < 8) {
                    b = 1;
                }
                else {
                    b = 2;
                }
            }
            BaseScreen.drawBox(bc, posX - 26, posY - 10, 52, 20, b);
        }
        this.drawLabel(bc, this.posX, this.posY - 6, 2);
    }

    /*
     * Draws button at specified coordinates with label
     */
    public final void renderAt(final GameGraphics bc, final int n, final int n2)
    {
        // Like render, but draws at the given coordinates even when the button is positioned.
        if (this.flashTimer > 0) {
            --this.flashTimer;
        }
        int hoverState = this.hoverState;
        if (this.autoHover && this.hoverState == 0) {
            hoverState = Game.tick / 8 % 2;
        }
        if (this.placement != null) {
            this.placement.drawFrame(hoverState, n, n2, 0, 3, bc);
        }
        else {
            this.drawBackground(bc, n, n2);
        }
        this.drawLabel(bc, n, n2 - 6, 2);
    }

    /*
     * Renders button label centered at coordinates
     */
    public final void renderText(final GameGraphics bc, final int n, final int n2)
    {
        this.drawLabel(bc, n, n2, 2);
    }

    /*
     * Draws button text with blinking or icon support
     */
    private void drawLabel(final GameGraphics bc, int n, final int n2, final int n3)
    {
        // Blinking hides the whole label, icon included, for 4 of every 20 ticks.
        if (this.blinking && Game.tick % 20 > 15) {
            return;
        }
        // Three lines are spaced 2*46/7 = 13 px, any other count 2*46/5 = 18 px, shifted up to
        // centre on n2: two lines land at -9 and +9, three at -12, +1 and +14.
        if (this.style == ActionButton.STYLE_TITLE) {
            final int length = this.lines.length;
            for (int i = 0; i < length; ++i) {
                if (length == 3) {
                    BaseScreen.drawStyledText(bc, this.lines[i], n, n2 - ActionButton.TITLE_HEIGHT / 7 * (length - 1) + i * ((ActionButton.TITLE_HEIGHT << 1) / 7), 2, (byte)0);
                }
                else {
                    BaseScreen.drawStyledText(bc, this.lines[i], n, n2 - ActionButton.TITLE_HEIGHT / 5 * (length - 1) + i * ((ActionButton.TITLE_HEIGHT << 1) / 5), 2, (byte)0);
                }
            }
            return;
        }
        int n4 = 0;
        if (this.frames != null) {
            // Icon goes left of the centred text at n - textWidth/2 - 1, and the text shifts right
            // by iconWidth/2 + 1; e.g. textWidth 40 and iconWidth 20 put the icon at n-21 and the
            // text centre at n+11.
            this.frames.drawFrame(this.frameIndex + Game.animFrame % this.frameCount, n - this.textWidth / 2 - 1, n2 + this.iconHeight / 2 - 1 - this.iconGap, 0, 3, bc);
            n4 = this.iconWidth / 2 + 1;
        }
        else if (this.itemIcon != null) {
            this.itemIcon.draw(bc, n - this.textWidth / 2 - 1, n2 + this.iconHeight / 2 - 1 - this.iconGap, 0, 0, (byte)7);
            // The placeholder width 20 is replaced by the item image's real width; a real width of
            // 20 is stored as 21 so this lookup is not repeated on later draws.
            if (this.iconWidth == 20 && this.itemIcon.getTypeInfo() != null && this.itemIcon.getTypeInfo().icon != null) {
                this.iconWidth = ImageLoader.widthOf(this.itemIcon.getTypeInfo().icon.image);
                if (this.iconWidth == 20) {
                    this.iconWidth = 21;
                }
            }
            n4 = this.iconWidth / 2 + 1;
        }
        String text = this.label;
        // A pending buffer value replaces the label for this draw only.
        if (this.textBuffer.value > 0) {
            text = Marquee.format(this.textBuffer.value);
            this.textBuffer.reset();
        }
        // Plain uses text style 1, accent 6 and area 5; other styles use the alt font, or style 5
        // when wrapText is set, else style 0.
        if (this.style == ActionButton.STYLE_PLAIN) {
            BaseScreen.drawStyledText(bc, text, n + n4, n2, 2, (byte)1);
            return;
        }
        if (this.style == ActionButton.STYLE_ACCENT) {
            BaseScreen.drawStyledText(bc, text, n + n4, n2, 2, (byte)6);
            return;
        }
        if (this.style == ActionButton.STYLE_AREA) {
            BaseScreen.drawStyledText(bc, text, n + n4, n2, 2, (byte)5);
            return;
        }
        if (Game.useAltFont) {
            Fonts.altFont.drawText(bc, text, n + n4, n2, 2);
        }
        else if (this.wrapText) {
            BaseScreen.drawStyledText(bc, text, n + n4, n2, 2, (byte)5);
        }
        else {
            BaseScreen.drawStyledText(bc, text, n + n4, n2, 2, (byte)0);
        }
    }

    /*
     * Draws sprite frame at position with animation index
     */
    public final void drawFrame(final GameGraphics bc, final int n, final int n2, final byte b)
    {
        // b is the animation counter; % binds tighter than +, so the index is frameIndex + (b %
        // frameCount).
        this.frames.drawFrame(this.frameIndex + b % this.frameCount, n, n2, 0, 3, bc);
    }

    /*
     * Draws caption with optional icon and chosen font
     */
    public final void drawCaption(final GameGraphics bc, int n, final int n2, final int n3, final boolean b)
    {
        // Alignment n3 = 2 puts the icon left of centred text as drawLabel does, n3 = 0 puts it at
        // n and shifts the text right by iconWidth + 6; other values draw no icon.
        if (this.label == null) {
            return;
        }
        int n4 = 0;
        if (this.frames != null) {
            if (n3 == 2) {
                this.frames.drawFrame(this.frameIndex + Game.animFrame % this.frameCount, n - this.textWidth / 2 - 1, n2 + this.iconHeight / 2 - 1 - this.iconGap, 0, 3, bc);
                n4 = this.iconWidth / 2 + 1;
            }
            else if (n3 == 0) {
                this.frames.drawFrame(this.frameIndex + Game.animFrame % this.frameCount, n + this.iconWidth / 2, n2 + this.iconHeight / 2 - 1 - this.iconGap, 0, 3, bc);
                n4 = this.iconWidth + 6;
            }
        }
        else if (this.itemIcon != null) {
            if (n3 == 2) {
                this.itemIcon.draw(bc, n - this.textWidth / 2 - 1, n2 + this.iconHeight / 2 - 1 - this.iconGap, 0, 0, (byte)7);
                n4 = this.iconWidth / 2 + 1;
            }
            else if (n3 == 0) {
                this.itemIcon.draw(bc, n + this.iconWidth / 2, n2 + this.iconHeight / 2 - 1 - this.iconGap, 0, 0, (byte)7);
                n4 = this.iconWidth + 6;
            }
        }
        else {
            Frame frame;
            // Falls back to the item image looked up by itemId, drawn only when the id is positive
            // and the lookup has an image.
            if (this.itemId > 0 && (frame = SpawnedItem.lookup(this.itemId)) != null && frame.image != null) {
                if (n3 == 2) {
                    bc.drawImage(frame.image, n - this.textWidth / 2 - 1, n2 + this.iconHeight / 2 - 1 - this.iconGap, 3);
                    n4 = this.iconWidth / 2 + 1;
                }
                else if (n3 == 0) {
                    bc.drawImage(frame.image, n + this.iconWidth / 2, n2 + this.iconHeight / 2 - 1 - this.iconGap, 3);
                    n4 = this.iconWidth + 6;
                }
            }
        }
        // Font precedence: alt font, then shadow font when b is set, then the custom font, then
        // the default renderer; text sits 1 px above n2.
        if (Game.useAltFont) {
            Fonts.outlineFont.drawText(bc, this.label, n + n4, n2 - 1, n3);
            return;
        }
        if (b) {
            Fonts.shadowFont.drawText(bc, this.label, n + n4, n2 - 1, n3);
            return;
        }
        if (this.font != null) {
            this.font.drawText(bc, this.label, n + n4, n2 - 1, n3);
        }
        else {
            Fonts.TextRenderer.drawText(bc, this.label, n + n4, n2 - 1, n3);
        }
        // The marker is only reached on the custom and default font paths; it shows for 8 of every
        // 10 ticks while readyPlayerCount is positive, right of the label's centred width.
        if (this.highlighted && GameScreen.readyPlayerCount > 0 && Game.tick % 10 < 8) {
            final int width = Fonts.TextRenderer.width(this.label);
            bc.drawImage(InventoryScreen.frameImage, n + width / 2 + 4, n2, 3);
        }
    }

    /*
     * Processes hover and click input
     */
    public final void updateInput()
    {
        // Does nothing unless pointer input is active.
        if (!Game.pointerActive) {
            return;
        }
        if (this.style == ActionButton.STYLE_AREA) {
            if (Game.wasClicked(this.areaX, this.areaY, this.areaWidth, this.areaHeight)) {
                this.activate();
                Game.clickConsumed = false;
                this.hoverState = 0;
            }
        }
        else {
            int n = this.boxWidth;
            // e.g. boxWidth 70 with shrinkLevel 2 gives a 58 px wide test box.
            if (this.shrinkLevel > 0) {
                n -= this.shrinkLevel * 6;
            }
            if (Game.pressed || Game.held) {
                // Hit box is the button box padded 5 px per side around posX/posY: a 70x30 button
                // at (100,50) spans x 60–140 and y 30–70.
                if (Game.isHovered(this.posX - n / 2 - 5, this.posY - this.boxHeight / 2 - 5, n + 10, this.boxHeight + 10)) {
                    this.hoverState = 1;
                    this.hovered = true;
                }
                else {
                    this.hoverState = 0;
                    this.hovered = false;
                }
            }
            else if (!Game.hasPointer()) {
                this.hovered = false;
                this.hoverState = 0;
            }
            // Clearing clickConsumed again covers the activate paths that return early without
            // doing it, and hover resets so the pressed look ends.
            if (Game.wasClicked(this.posX - n / 2 - 5, this.posY - this.boxHeight / 2 - 5, n + 10, this.boxHeight + 10)) {
                this.activate();
                Game.clickConsumed = false;
                this.hoverState = 0;
            }
        }
    }

    /*
     * Processes click input with vertical offset
     */
    public final void updateInputOffset(int n)
    {
        // Same as updateInput, with the whole hit box moved up by n pixels.
        if (!Game.pointerActive) {
            return;
        }
        if (this.style == ActionButton.STYLE_AREA) {
            if (Game.wasClicked(this.areaX, this.areaY, this.areaWidth, this.areaHeight)) {
                this.activate();
                Game.clickConsumed = false;
                this.hoverState = 0;
            }
        }
        else {
            int n2 = this.boxWidth;
            if (this.shrinkLevel > 0) {
                n2 -= this.shrinkLevel * 6;
            }
            if (Game.pressed || Game.held) {
                if (Game.isHovered(this.posX - n2 / 2 - 5, this.posY - n - this.boxHeight / 2 - 5, n2 + 10, this.boxHeight + 10)) {
                    this.hoverState = 1;
                    this.hovered = true;
                }
                else {
                    this.hoverState = 0;
                    this.hovered = false;
                }
            }
            else if (!Game.hasPointer()) {
                this.hovered = false;
                this.hoverState = 0;
            }
            if (Game.wasClicked(this.posX - n2 / 2 - 5, this.posY - n - this.boxHeight / 2 - 5, n2 + 10, this.boxHeight + 10)) {
                this.activate();
                Game.clickConsumed = false;
                this.hoverState = 0;
            }
        }
    }

    /*
     * Updates hover state and processes click action
     */
    public final void updateHover(final int n, final int n2)
    {
        // Uses the given centre and a fixed 30 px height instead of posX/posY and boxHeight: y
        // runs from n2-15 to n2+15.
        int n3 = this.boxWidth;
        if (this.shrinkLevel > 0) {
            n3 -= this.shrinkLevel * 6;
        }
        // Hover is set only on a fresh press (pressed, not held); a held pointer clears it.
        if (Game.pressed && !Game.held) {
            if (Game.isHovered(n - n3 / 2 - 5, n2 - 10 - 5, n3 + 10, 30)) {
                this.hoverState = 1;
                this.hovered = true;
            }
            else {
                this.hoverState = 0;
                this.hovered = false;
            }
        }
        else if (!Game.hasPointer() || Game.held) {
            this.hovered = false;
            this.hoverState = 0;
        }
        if (Game.wasClicked(n - n3 / 2 - 5, n2 - 10 - 5, n3 + 10, 30)) {
            this.activate();
            Game.clickConsumed = false;
            this.hoverState = 0;
        }
    }

    /*
     * Updates hover state for positioned button
     */
    public final void updateHoverArea(final int n, final int n2)
    {
        // Only sets hoverState, never hovered, and never activates; the box is padded 3 px per
        // side and shifted left by n.
        if (this.isPositioned()) {
            if (Game.pressed || Game.held) {
                if (Game.isHovered(this.posX - this.boxWidth / 2 - 3 - n, this.posY - this.boxHeight / 2 - 3, this.boxWidth + 6, this.boxHeight + 6)) {
                    this.hoverState = 1;
                }
                else {
                    this.hoverState = 0;
                }
            }
            else {
                this.hoverState = 0;
            }
        }
    }

    /*
     * Renders button background with highlight effects
     */
    private void drawBackground(final GameGraphics bc, final int n, final int n2)
    {
        // Area buttons have no background.
        if (this.style == ActionButton.STYLE_AREA) {
            return;
        }
        // Box is DEFAULT_WIDTH - 2 = 68 px wide, minus 6 per shrink level, and 24 px tall, or 46
        // in title style; DEFAULT_HEIGHT replaces 24 only when it is smaller.
        int b2 = 24;
        int n4 = ActionButton.DEFAULT_WIDTH - 2;
        if (this.shrinkLevel > 0) {
            n4 -= 6 * this.shrinkLevel;
        }
        if (this.style == ActionButton.STYLE_TITLE) {
            b2 = ActionButton.TITLE_HEIGHT;
        }
        else if (24 > ActionButton.DEFAULT_HEIGHT) {
            b2 = ActionButton.DEFAULT_HEIGHT;
        }
        int b3 = 0;
        // Same 20-tick shade pulse as renderAtPosition while hovered or flashing.
        if (this.hovered || this.flashTimer > 0) {
            if (Game.tick % 20 < 4) {
                b3 = 0;
            }
            else if (Game.tick % 20 < 8) {
                b3 = 1;
            }
            else {
                b3 = 2;
            }
        }
        BaseScreen.drawBox(bc, n - n4 / 2, n2 - b2 / 2, n4, b2, b3);
    }

    /*
     * Returns true if button has valid display position
     */
    public final boolean isPositioned()
    {
        // Constructors set -1, so only setPlacement or setPosition with non-negative values make
        // this true.
        if (this.posX >= 0 && this.posY >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Zeroes every constant; default boxes have zero size and all styles compare equal until
     * initConstants runs again.
     */
    public static void resetConstants() {
        DEFAULT_WIDTH = 0;
        DEFAULT_HEIGHT = 0;
        TITLE_HEIGHT = 0;
        STYLE_NONE = 0;
        STYLE_TITLE = 0;
        STYLE_AREA = 0;
        STYLE_ACCENT = 0;
        STYLE_PLAIN = 0;
    }
}
