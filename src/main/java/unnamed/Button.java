/*
 * Holds one on-screen button: a label or wrapped lines, an optional icon, item model or item id
 * drawn beside the text, a position, and the code, argument and handler that a press is sent to.
 * The layout setters fix the mode byte, sizes and text width, and the render methods read those
 * values, so the setters must run before drawing. Each frame the owner calls an update method,
 * which turns Game pointer state into the hovered flag and state, and then a render method, which
 * counts flashTimer down and draws a box or icon frame with the text. A click inside the hit box
 * calls activate, which routes the action and sets flashTimer. The mode constants are statics that
 * the static initializer sets through initStatics and that clearStatics zeroes.
 */
package unnamed;

// used to represent buttons (image, color, text) and handling actions
public final class Button {
    public String label;
    /**
     * Filled by loadText and read only when mode is stateWide.
     */
    public String[] lines;

    /**
     * initStatics sets this to 70. Boxes without an animated icon are drawn 2 narrower than this,
     * and loadText wraps text to this width less 4.
     */
    public static int defaultWidth;

    public static int defaultHeight;

    /**
     * Height used for both the box and the hit box of wrapped multi-line buttons, and the basis of
     * the line spacing in drawText.
     */
    public static int wideHeight;

    /**
     * stateIdle is the value written to state. The four private constants below are values for
     * mode.
     */
    public static byte stateIdle;

    private static byte stateWide;

    private static byte stateCounter;

    private static byte stateFlag;

    private static byte stateLit;

    public ActionTarget target;

    public BaseHandler action;

    public int actionCode;

    public int actionArg;

    public boolean hovered;

    /**
     * Each step narrows both the drawn box and the hit box by 6 pixels.
     */
    public int shrinkSteps;

    /**
     * The icon frame drawn is animOffset + Game.animTick % animFrames, so this must be nonzero
     * once an icon is set.
     */
    private int animFrames;

    private int animOffset;

    /**
     * While this is positive, drawBox and renderSimple animate the box as if it were hovered.
     * activate sets it and each render call counts it down.
     */
    public int flashTimer;

    public ImageStrip icon;

    /**
     * animatedIcon takes the place of the box behind the button and is drawn at frame state. icon
     * is drawn next to the text.
     */
    private ImageStrip animatedIcon;

    public int iconWidth;

    private int iconHeight;

    /**
     * Label width in the font that Game.useAltFont selects. It is used to place the icon just left
     * of the centred label.
     */
    private int textWidth;

    /**
     * Set by setBoundsAndText and used as the base size of the hit box in the update methods.
     */
    public int width;

    private int height;

    /**
     * -1 in either coordinate means unplaced, and render then draws at the caller's anchor.
     */
    public int posX;

    public int posY;

    /**
     * 0 is idle and 1 is pressed or hovered. It doubles as the animatedIcon frame index.
     */
    public int state;

    /**
     * Selects layout and style: stateWide draws the wrapped lines, stateCounter uses the area hit
     * box and draws no box, and stateFlag and stateLit pick text styles.
     */
    private byte mode;

    private boolean blinking;
    public boolean highlightNew;

    public boolean enabled;
    public boolean flashOnHover;

    private Fonts renderer;
    public Item model;
    /**
     * -1 means none. drawWithIcon looks up only ids above 0.
     */
    private short itemId;
    /**
     * While its pending count is positive, drawText shows TextBuffer.textFor(pending) in place of
     * the label and advances it once per call.
     */
    private TextBuffer pendingText;

    public boolean useAltStyle;

    /**
     * Hit rectangle that updateClick and updateClickAt test in place of the centred box when mode
     * is stateCounter.
     */
    private int areaX;
    private int areaY;
    private int areaWidth;
    private int areaHeight;
    /**
     * Raises the icon relative to the text baseline in drawText and drawWithIcon.
     */
    private int yOffset;

    /**
     * Creates a button that starts with no position, so it is drawn at the caller's anchor, with
     * the given target.
     */
    public Button(String lbl, ActionTarget handler) {
        actionArg = -1;
        hovered = false;
        shrinkSteps = 0;
        mode = (byte) 0;
        posX = -1;
        posY = -1;
        itemId = (short) -1;
        blinking = false;
        highlightNew = false;
        enabled = false;
        flashOnHover = false;
        pendingText = new TextBuffer();
        useAltStyle = false;
        yOffset = 0;

        // A null label makes drawWithIcon draw nothing.
        label = lbl;
        target = handler;
    }

    public Button(String label, int action) {
        this.actionArg = -1;
        this.hovered = false;
        this.shrinkSteps = 0;
        this.mode = (byte) 0;
        this.posX = -1;
        this.posY = -1;
        this.itemId = (short) -1;
        this.blinking = false;
        this.highlightNew = false;
        this.enabled = false;
        this.flashOnHover = false;
        this.pendingText = new TextBuffer();
        this.useAltStyle = false;
        this.yOffset = 0;
        this.label = label;
        // The code passes through a byte cast, so values outside -128..127 wrap: 200 becomes -56.
        this.actionCode = (byte) action;
    }

    public Button(String label, int action, BaseHandler handler) {
        this.actionArg = -1;
        this.hovered = false;
        this.shrinkSteps = 0;
        this.mode = (byte) 0;
        this.posX = -1;
        this.posY = -1;
        this.itemId = (short) -1;
        this.blinking = false;
        this.highlightNew = false;
        this.enabled = false;
        this.flashOnHover = false;
        this.pendingText = new TextBuffer();
        this.useAltStyle = false;
        this.yOffset = 0;
        this.label = label;
        this.actionCode = (byte) action;
        this.action = handler;
    }

    public Button(String text, int code, int action, BaseHandler handler) {
        this.actionArg = -1;
        this.hovered = false;
        this.shrinkSteps = 0;
        this.mode = (byte) 0;
        this.posX = -1;
        this.posY = -1;
        this.itemId = (short) -1;
        this.blinking = false;
        this.highlightNew = false;
        this.enabled = false;
        this.flashOnHover = false;
        this.pendingText = new TextBuffer();
        this.useAltStyle = false;
        this.yOffset = 0;
        this.label = text;
        // Unlike the two constructors above, this one keeps code as a full int and stores the
        // extra argument as actionArg.
        this.actionCode = code;
        this.actionArg = action;
        this.action = handler;
    }

    // Initialize the static fields
    public static void initStatics() {
        Button.defaultWidth = 70;
        Button.defaultHeight = 30;
        Button.wideHeight = 46;
        Button.stateIdle = (byte) 0;
        Button.stateWide = (byte) 1;
        Button.stateCounter = (byte) 2;
        Button.stateFlag = (byte) 3;
        Button.stateLit = (byte) 4;
    }

    public final void loadText() {
        // The wrap width of 66 keeps each line inside the 68-pixel box. The mode change makes a
        // later setBoundsAndText choose wideHeight, so call this first.
        this.lines = Fonts.wrapFont.wrapText(this.label, Button.defaultWidth - 4);
        this.mode = stateWide;
    }

    public final void setLit() {
        this.mode = Button.stateLit;
    }

    public final void setFlag() {
        this.mode = Button.stateFlag;
    }

    public final void setState(byte b) {
        this.mode = b;
    }

    public final void setBlinking(boolean b) {
        this.blinking = true;
    }

    public final void setRenderer(Fonts r) {
        this.renderer = r;
    }

    public final void appendChar(int charCode) {
        this.pendingText.add(charCode);
    }

    public final void setItem(short id) {
        this.itemId = id;
        // 20 is a placeholder icon size for item and model icons.
        this.iconWidth = (this.iconHeight = 20);
        this.yOffset = 4;
        // Measuring in the same font that drawText uses keeps the icon flush against the left edge
        // of the centred label.
        if (Game.useAltFont) {
            this.textWidth = Fonts.altFont.textWidth(this.label);
        } else {
            this.textWidth = Fonts.wrapFont.textWidth(this.label);
        }
    }

    public final void setModel(Item model) {
        this.model = model;
        this.iconWidth = (this.iconHeight = 20);
        this.yOffset = 4;
        if (Game.useAltFont) {
            this.textWidth = Fonts.altFont.textWidth(this.label);
        } else {
            this.textWidth = Fonts.wrapFont.textWidth(this.label);
        }
    }

    public final void setArea(int x, int y, int w, int h) {
        this.areaX = x;
        this.areaY = y;
        this.areaWidth = w;
        this.areaHeight = h;
        // In stateCounter mode, clicks are tested against this rectangle and drawBox draws
        // nothing.
        this.mode = Button.stateCounter;
    }

    public final void setIcon(ImageStrip icon) {
        this.icon = icon;
        this.iconWidth = this.icon.frameWidth;
        this.iconHeight = this.icon.frameHeight;
        // Cycles the whole strip. setIconAt can limit the cycle to a sub-range.
        this.animFrames = this.icon.frameCount;
        this.animOffset = 0;
        if (Game.useAltFont) {
            this.textWidth = Fonts.altFont.textWidth(this.label);
        } else {
            this.textWidth = Fonts.wrapFont.textWidth(this.label);
        }
    }

    public final void setIconAt(ImageStrip strip, int frames, int frameOffset, int yOff) {
        this.icon = strip;
        this.iconWidth = this.icon.frameWidth;
        this.iconHeight = this.icon.frameHeight;
        this.yOffset = yOff;
        this.animFrames = frames;
        // With frames 4 and frameOffset 8, frames 8 through 11 are cycled.
        this.animOffset = frameOffset;
        if (Game.useAltFont) {
            this.textWidth = Fonts.altFont.textWidth(this.label);
        } else {
            this.textWidth = Fonts.wrapFont.textWidth(this.label);
        }
    }

    public final void setItemAt(int x, int y, GameImage img, String label, int w) {
        // Each strip frame is the full image width and half the image height.
        this.setBoundsAndText(x, y, new ImageStrip(img, GameImage.widthOf(img.data), GameImage.heightOf(img.data) / 2), label);
    }

    public final void setBoundsAndText(int x, int y, ImageStrip strip, String text) {
        this.label = text;
        this.posX = x;
        this.posY = y;
        this.animatedIcon = strip;
        // Icon buttons take the frame size but are at least 28 square, so small icons still get a
        // usable hit box.
        if (this.animatedIcon != null) {
            this.width = this.animatedIcon.frameWidth;
            this.height = this.animatedIcon.frameHeight;
            if (this.width < 28) {
                this.width = 28;
            }
            if (this.height < 28) {
                this.height = 28;
            }
        } else {
            this.width = Button.defaultWidth;
            this.height = Button.defaultHeight;
            // Only a loadText call made before this one makes the button taller here.
            if (this.mode == Button.stateWide) {
                this.height = Button.wideHeight;
            }
        }
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public final void activate() {
        // Keeps the highlight animating for five renders even after the pointer leaves.
        this.flashTimer = 5;
        // With target set, nothing is dispatched and only the input reset and screen pop below
        // run. Otherwise the action goes to the handler, else Game.activeScreen, else the
        // platform's active overlay screen, else Game.overlay, else Game.screen. The last three
        // paths return before the reset and pop.
        if (this.target == null) {
            if (this.action == null) {
                if (Game.activeScreen != null) {
                    Game.activeScreen.performAction(this.actionCode, this.actionArg);
                } else if (Platform.overlayActive) {
                    Platform.getActiveScreen().performAction(this.actionCode, this.actionArg);
                    return;
                } else if (Game.overlay != null) {
                    Game.overlay.performAction(this.actionCode, this.actionArg);
                    return;
                } else {
                    Game.screen.performAction(this.actionCode, this.actionArg);
                    return;
                }
            } else {
                this.action.handleAction(this.actionCode, this.actionArg);
            }
        }
        Game.clickConsumed = false;
        Game.resetInput();
        Game.popScreen();
    }

    public final void render(ScreenGraphics g, int anchorX, int anchorY) {
        int frame;
        if (this.flashTimer > 0) {
            --this.flashTimer;
        }
        frame = this.state;
        // A flashing idle button alternates frames every 8 ticks: ticks 0 to 7 give frame 0 and
        // ticks 8 to 15 give frame 1.
        if (this.flashOnHover && this.state == 0) {
            frame = Game.tick / 8 % 2;
        }
        if (this.hasPosition()) {
            if (this.animatedIcon != null) {
                this.animatedIcon.draw(frame, this.posX, this.posY, 0, 3, g);
            } else {
                this.drawBox(g, this.posX, this.posY);
            }
            // The text is drawn 6 pixels above the button centre.
            this.drawText(g, this.posX, this.posY - 6, 2);
            return;
        } else {
            if (this.animatedIcon != null) {
                this.animatedIcon.draw(frame, anchorX, anchorY, 0, 3, g);
            } else {
                this.drawBox(g, anchorX, anchorY);
            }
            this.drawText(g, anchorX, anchorY - 6, 2);
            return;
        }
    }

    public final void renderSimple(ScreenGraphics g) {
        if (this.flashTimer > 0) {
            --this.flashTimer;
        }
        int frame = this.state;
        if (this.flashOnHover && this.state == 0) {
            frame = Game.tick / 8 % 2;
        }
        // Frame 0 draws animatedIcon, so that must be set. Any other frame draws a 52 by 20 box
        // centred on the button.
        if (frame == 0) {
            this.animatedIcon.draw(frame, this.posX, this.posY, 0, 3, g);
        } else {
            final int selectW = 52;
            final int posY = this.posY;
            final int posX = this.posX;
            int type = 0;
            if (this.hovered || this.flashTimer > 0) {
                // The box type cycles over 20 ticks: ticks 0 to 3 give type 0, ticks 4 to 7 give
                // type 1 and ticks 8 to 19 give type 2.
                if (Game.tick % 20 < 4) {
                    type = 0;
                } else if (Game.tick % 20 < 8) {
                    type = 1;
                } else {
                    type = 2;
                }
            }
            BaseHandler.drawBox(g, posX - selectW / 2, posY - 10, selectW, 20, type);
        }
        this.drawText(g, this.posX, this.posY - 6, 2);
    }

    /**
     * Unlike render, this always draws at the given coordinates and ignores posX and posY.
     */
    public final void renderHover(ScreenGraphics g, int anchorX, int posY) {
        int frame;
        if (this.flashTimer > 0) {
            --this.flashTimer;
        }
        frame = this.state;
        if (this.flashOnHover && this.state == 0) {
            frame = Game.tick / 8 % 2;
        }
        if (this.animatedIcon != null) {
            this.animatedIcon.draw(frame, anchorX, posY, 0, 3, g);
        } else {
            this.drawBox(g, anchorX, posY);
        }
        this.drawText(g, anchorX, posY - 6, 2);
    }

    public final void renderLabel(ScreenGraphics g, int x, int y) {
        this.drawText(g, x, y, 2);
    }

    private void drawText(ScreenGraphics g, int x, int posY, int align) {
        // Blinking hides the text on ticks 16 to 19 of every 20.
        if (this.blinking && Game.tick % 20 > 15) {
            return;
        }
        if (this.mode == Button.stateWide) {
            final int length = this.lines.length;
            for (int i = 0; i < length; ++i) {
                if (length == 3) {
                    // Lines are spread around posY. For three lines the step is 92/7 = 13 and the
                    // first line is 46/7*2 = 12 above, giving offsets -12, 1 and 14. For two lines
                    // the step is 92/5 = 18 and the offsets are -9 and 9.
                    BaseHandler.drawStyledText(g, this.lines[i], x, posY - Button.wideHeight / 7 * (length - 1) + i * (2 * Button.wideHeight / 7), 2, (byte) 0);
                } else {
                    BaseHandler.drawStyledText(g, this.lines[i], x, posY - Button.wideHeight / 5 * (length - 1) + i * (2 * Button.wideHeight / 5), 2, (byte) 0);
                }
            }
            return;
        }
        int iconOffset = 0;
        if (this.icon != null) {
            // The icon is centred just left of where the centred label starts, and the text then
            // moves right by half the icon width, so icon and label stay centred together.
            this.icon.draw(this.animOffset + Game.animTick % this.animFrames, x - this.textWidth / 2 - 1, posY + this.iconHeight / 2 - 1 - this.yOffset, 0, 3, g);
            iconOffset = this.iconWidth / 2 + 1;
        } else if (this.model != null) {
            this.model.draw(g, x - this.textWidth / 2 - 1, posY + this.iconHeight / 2 - 1 - this.yOffset, 0, 0, (byte) 7);
            // replace the placeholder width once the model's image is available
            if (this.iconWidth == 20 && this.model.getSprite() != null && this.model.getSprite().image != null) {
                this.iconWidth = GameImage.widthOf(this.model.getSprite().image.data);
                // Moving off 20 stops the placeholder check above from running again when the real
                // image is exactly 20 wide.
                if (this.iconWidth == 20) {
                    ++this.iconWidth;
                }
            }
            iconOffset = this.iconWidth / 2 + 1;
        }
        String text = this.label;
        if (this.pendingText.pending > 0) {
            text = TextBuffer.textFor(this.pendingText.pending);
            this.pendingText.advance();
        }
        // Style 1 is used for lit, 6 for flag, and 5 for counter or useAltStyle. Otherwise style 0
        // is used, or the alt font when Game.useAltFont is set.
        if (this.mode == Button.stateLit) {
            BaseHandler.drawStyledText(g, text, x + iconOffset, posY, 2, (byte) 1);
        } else if (this.mode == Button.stateFlag) {
            BaseHandler.drawStyledText(g, text, x + iconOffset, posY, 2, (byte) 6);
        } else if (this.mode == Button.stateCounter) {
            BaseHandler.drawStyledText(g, text, x + iconOffset, posY, 2, (byte) 5);
        } else if (Game.useAltFont) {
            Fonts.altFont.drawText(g, text, x + iconOffset, posY, 2);
        } else {
            if (this.useAltStyle) {
                BaseHandler.drawStyledText(g, text, x + iconOffset, posY, 2, (byte) 5);
                return;
            }
            BaseHandler.drawStyledText(g, text, x + iconOffset, posY, 2, (byte) 0);
        }
    }

    /**
     * Anchor 2 centres the label with the icon on its left, as drawText does. Anchor 0 puts the
     * icon at x and the text 6 pixels after it. Other anchors draw no icon but still shift
     * nothing.
     */
    public final void drawWithIcon(ScreenGraphics g, int x, int y, int anchor, boolean useHeaderFont) {
        if (this.label == null) {
            return;
        }
        int iconXOffset = 0;
        if (this.icon != null) {
            if (anchor == 2) {
                this.icon.draw(this.animOffset + Game.animTick % this.animFrames, x - this.textWidth / 2 - 1, y + this.iconHeight / 2 - 1 - this.yOffset, 0, 3, g);
                iconXOffset = this.iconWidth / 2 + 1;
            } else if (anchor == 0) {
                this.icon.draw(this.animOffset + Game.animTick % this.animFrames, x + this.iconWidth / 2, y + this.iconHeight / 2 - 1 - this.yOffset, 0, 3, g);
                iconXOffset = this.iconWidth + 6;
            }
        } else if (this.model != null) {
            if (anchor == 2) {
                this.model.draw(g, x - this.textWidth / 2 - 1, y + this.iconHeight / 2 - 1 - this.yOffset, 0, 0, (byte) 7);
                iconXOffset = this.iconWidth / 2 + 1;
            } else if (anchor == 0) {
                this.model.draw(g, x + this.iconWidth / 2, y + this.iconHeight / 2 - 1 - this.yOffset, 0, 0, (byte) 7);
                iconXOffset = this.iconWidth + 6;
            }
        } else {
            ItemIcon itemIcon;
            if (this.itemId > 0 && (itemIcon = ItemIcons.get(this.itemId)) != null && itemIcon.image != null) {
                if (anchor == 2) {
                    g.drawImage(itemIcon.image, x - this.textWidth / 2 - 1, y + this.iconHeight / 2 - 1 - this.yOffset, 3);
                    iconXOffset = this.iconWidth / 2 + 1;
                } else if (anchor == 0) {
                    g.drawImage(itemIcon.image, x + this.iconWidth / 2, y + this.iconHeight / 2 - 1 - this.yOffset, 3);
                    iconXOffset = this.iconWidth + 6;
                }
            }
        }
        // Font priority: the bold font when useAltFont is set, then the header font when
        // requested, then the button's own renderer, then the default renderer. Only the last two
        // reach the new-item marker.
        if (Game.useAltFont) {
            Fonts.boldFont.drawText(g, this.label, x + iconXOffset, y - 1, anchor);
            return;
        }
        if (useHeaderFont) {
            Fonts.headerFont.drawText(g, this.label, x + iconXOffset, y - 1, anchor);
            return;
        }
        if (this.renderer != null) {
            this.renderer.drawText(g, this.label, x + iconXOffset, y - 1, anchor);
        } else {
            Fonts.TextRenderer.drawText(g, this.label, x + iconXOffset, y - 1, anchor);
        }
        // The marker shows on 8 of every 10 ticks while GameWorldScreen reports ready entries. It
        // is drawn 4 pixels past the right edge of the centred label.
        if (this.highlightNew && GameWorldScreen.readyCount > 0 && Game.tick % 10 < 8) {
            final int w = Fonts.TextRenderer.textWidth(this.label);
            g.drawImage(InventoryScreen.selectionBorder, x + w / 2 + 4, y, 3);
        }
    }

    /**
     * Needs icon set. The caller supplies the animation tick in place of Game.animTick.
     */
    public final void drawIcon(ScreenGraphics g, int x, int y, byte animFrame) {
        this.icon.draw(this.animOffset + animFrame % this.animFrames, x, y, 0, 3, g);
    }

    public final void updateClick() {
        // Pointer handling runs only in touch mode.
        if (!Game.touchMode) {
            return;
        }
        if (this.mode == Button.stateCounter) {
            if (Game.wasClicked(this.areaX, this.areaY, this.areaWidth, this.areaHeight)) {
                this.activate();
                // activate can return before clearing clickConsumed, so it is cleared here in
                // every case.
                Game.clickConsumed = false;
                this.state = Button.stateIdle;
            }
            return;
        }
        int currentWidth = this.width;
        if (this.shrinkSteps > 0) {
            // Width 70 with shrinkSteps 2 tests a 58-wide box, widened by a 5-pixel margin on
            // every side.
            currentWidth -= this.shrinkSteps * 6;
        }
        // With no press or drag, the hover state stays while Game.isHovering is true and is
        // cleared otherwise.
        if (!Game.pointerDown && !Game.pointerDragged) {
            if (!Game.isHovering()) {
                this.hovered = false;
                this.state = Button.stateIdle;
            }
        } else if (Game.isPointerIn(this.posX - currentWidth / 2 - 5, this.posY - this.height / 2 - 5, currentWidth + 10, this.height + 10)) {
            this.state = 1;
            this.hovered = true;
        } else {
            this.state = Button.stateIdle;
            this.hovered = false;
        }
        // The click test runs after the hover update, so a click leaves state idle after activate.
        if (Game.wasClicked(this.posX - currentWidth / 2 - 5, this.posY - this.height / 2 - 5, currentWidth + 10, this.height + 10)) {
            this.activate();
            Game.clickConsumed = false;
            this.state = Button.stateIdle;
        }
    }

    /**
     * Same as updateClick, but the centred box is moved up by scrollOffset to match content drawn
     * under a scroll translation. The stateCounter area is not moved.
     */
    public final void updateClickAt(int scrollOffset) {
        if (!Game.touchMode) {
            return;
        }
        if (this.mode == Button.stateCounter) {
            if (Game.wasClicked(this.areaX, this.areaY, this.areaWidth, this.areaHeight)) {
                this.activate();
                Game.clickConsumed = false;
                this.state = Button.stateIdle;
            }
            return;
        }
        int currentWidth = this.width;
        if (this.shrinkSteps > 0) {
            currentWidth -= this.shrinkSteps * 6;
        }
        if (!Game.pointerDown && !Game.pointerDragged) {
            if (!Game.isHovering()) {
                this.hovered = false;
                this.state = Button.stateIdle;
            }
        } else if (Game.isPointerIn(this.posX - currentWidth / 2 - 5, this.posY - scrollOffset - this.height / 2 - 5, currentWidth + 10, this.height + 10)) {
            this.state = 1;
            this.hovered = true;
        } else {
            this.state = Button.stateIdle;
            this.hovered = false;
        }
        if (Game.wasClicked(this.posX - currentWidth / 2 - 5, this.posY - scrollOffset - this.height / 2 - 5, currentWidth + 10, this.height + 10)) {
            this.activate();
            Game.clickConsumed = false;
            this.state = Button.stateIdle;
        }
    }

    public final void updateHover(int centerX, int centerY) {
        // The hit box is always 30 tall, from centerY - 15 to centerY + 15, whatever height is.
        // Unlike updateClick, a drag clears the hover.
        final int boxHeight = 30;
        int width = this.width;
        if (this.shrinkSteps > 0) {
            width -= this.shrinkSteps * 6;
        }
        if (Game.pointerDown && !Game.pointerDragged) {
            if (Game.isPointerIn(centerX - width / 2 - 5, centerY - 10 - 5, width + 10, boxHeight)) {
                this.state = 1;
                this.hovered = true;
            } else {
                this.state = Button.stateIdle;
                this.hovered = false;
            }
        } else if (!Game.isHovering() || Game.pointerDragged) {
            this.hovered = false;
            this.state = Button.stateIdle;
        }
        if (Game.wasClicked(centerX - width / 2 - 5, centerY - 10 - 5, width + 10, boxHeight)) {
            this.activate();
            Game.clickConsumed = false;
            this.state = Button.stateIdle;
        }
    }

    /**
     * Sets only state, never hovered, and never activates. threshold moves the 3-pixel-margin box
     * left by that many pixels.
     */
    public final void updateDrag(int threshold, int offsetY) {
        if (!this.hasPosition()) {
            return;
        }
        if (Game.pointerDown || Game.pointerDragged) {
            if (Game.isPointerIn(this.posX - this.width / 2 - 3 - threshold, this.posY - this.height / 2 - 3, this.width + 6, this.height + 6)) {
                this.state = 1;
            } else {
                this.state = Button.stateIdle;
            }
        } else {
            this.state = Button.stateIdle;
        }
    }

    private void drawBox(ScreenGraphics g, int posX, int posY) {
        if (this.mode == Button.stateCounter) {
            return;
        }
        int width = Button.defaultWidth - 2;
        // The box is 24 tall, or wideHeight in wide mode. The defaultHeight cap applies only if 24
        // exceeds it.
        int height = 24;
        if (this.shrinkSteps > 0) {
            width -= 6 * this.shrinkSteps;
        }
        if (this.mode == Button.stateWide) {
            height = Button.wideHeight;
        } else if (height > Button.defaultHeight) {
            height = Button.defaultHeight;
        }
        int type = 0;
        if (this.hovered || this.flashTimer > 0) {
            if (Game.tick % 20 < 4) {
                type = 0;
            } else if (Game.tick % 20 < 8) {
                type = 1;
            } else {
                type = 2;
            }
        }
        BaseHandler.drawBox(g, posX - width / 2, posY - height / 2, width, height, type);
    }

    public final boolean hasPosition() {
        return this.posX >= 0 && this.posY >= 0;
    }

    public static void clearStatics() {
        // Afterwards every mode constant equals 0, so initStatics must run again before buttons
        // are laid out or drawn.
        Button.defaultWidth = 0;
        Button.defaultHeight = 0;
        Button.wideHeight = 0;
        Button.stateIdle = 0;
        Button.stateWide = 0;
        Button.stateCounter = 0;
        Button.stateFlag = 0;
        Button.stateLit = 0;
    }

    static {
        // Runs on class load, so the constants are set before any instance is made.
        Static.regClass(107);
        initStatics();
    }
}
