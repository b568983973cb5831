/*
 * Holds one on-screen control: its label, an optional sprite, item icon or backdrop, a position,
 * and the action id and argument that press() hands on. Each frame, one of the update methods
 * turns pointer state into state and hovered, and calls press() when the pointer is released
 * inside the hit rectangle. A render method then draws the backdrop or a framed box plus the
 * label, and ticks flashTimer down. The setters must run before drawing: setLayout fixes width and
 * height for hit tests, and setSprite, setIcon or setItem fill labelWidth, spriteWidth and
 * spriteHeight, which place the graphic. The default sizes and style codes are static and shared
 * by every button; cinitclone sets them and clears zeroes them.
 */
package game11;

public final class Button {

    /**
     * Label shown by drawLabel and drawCaption; setLayout overwrites it.
     */
    public String text;
    /**
     * Filled only by wrapText; drawLabel reads it only while style is the multiline code.
     */
    public String[] lines;
    /**
     * When non-null, press() skips all dispatch and only clears input state.
     */
    public Action owner;
    public BaseHandler callback;
    public int actionId;
    /**
     * Stays -1 unless the four-argument constructor sets it.
     */
    public int actionArg = -1;
    public boolean hovered = false;
    /**
     * Each unit narrows both the drawn box and the touch rectangle by 6 pixels.
     */
    public int shrink = 0;
    /**
     * Modulus for the animation frame; a sprite drawn while this is 0 throws ArithmeticException
     * from the % operation.
     */
    private int animPeriod;
    private int animOffset;
    /**
     * Set to 5 by press() and lowered by one on each render call; while positive the box frame
     * blinks as if hovered.
     */
    public int flashTimer;
    public SpriteSheet sprite;
    private SpriteSheet backdrop;
    public int spriteWidth;
    private int spriteHeight;
    private int labelWidth;
    public int width;
    private int height;
    /**
     * A negative posX or posY means unpositioned (see isPositioned), and then renderAt draws at
     * the coordinates it is given.
     */
    public int posX = -1;
    public int posY = -1;
    /**
     * 0 when idle, 1 while the pointer is down on the button; the render methods also use it as
     * the backdrop frame index.
     */
    public int state;
    public static int defaultWidth;
    public static int defaultHeight;
    public static int multilineHeight;
    private byte style = 0;
    public static byte STYLE_NONE;
    private static byte STYLE_MULTILINE;
    private static byte STYLE_SLIDER;
    private static byte STYLE_DISABLED;
    private static byte STYLE_HIGHLIGHT;
    private boolean blinking = false;
    public boolean hasBadge = false;
    public boolean enabled = false;
    public boolean animatedWhenIdle = false;
    /**
     * When set, drawCaption draws with this font instead of FontSet.TextRenderer, unless alt fonts
     * or the small font take over first.
     */
    private FontSet renderer;
    public GameItem icon;
    /**
     * Read only by drawCaption, which draws the PotionTable image when this is above 0.
     */
    private short itemId = -1;
    private Marquee textQueue = new Marquee();
    public boolean highlighted = false;
    /**
     * Touch rectangle used instead of the position-based one once setHitArea switches to the
     * slider style.
     */
    private int hitX, hitY, hitW, hitH;
    /**
     * Subtracted from the graphic's y so it sits higher than the text baseline.
     */
    private int textOffset = 0;

    public Button(String text, Action action) {
        this.text = text;
        owner = action;
    }

    /**
     * The id goes through a byte cast, so only values -128..127 arrive unchanged; the
     * four-argument constructor stores the int as given.
     */
    public Button(String text, int id) {
        this.text = text;
        actionId = (byte) id;
    }

    public Button(String text, int id, BaseHandler callback) {
        this.text = text;
        actionId = (byte) id;
        this.callback = callback;
    }

    public Button(String text, int actionId, int actionArg, BaseHandler callback) {
        this.text = text;
        this.actionId = actionId;
        this.actionArg = actionArg;
        this.callback = callback;
    }

    /**
     * Wraps to defaultWidth - 4 (66 with the defaults). Call this before setLayout, because
     * setLayout picks multilineHeight only if the style is already multiline.
     */
    public final void wrapText() {
        lines = FontSet.defaultFont.wrap(text, defaultWidth - 4);
        style = STYLE_MULTILINE;
    }

    public final void useHighlightStyle() {
        style = STYLE_HIGHLIGHT;
    }

    public final void useDisabledStyle() {
        style = STYLE_DISABLED;
    }

    public final void setStyle(byte by) {
        style = by;
    }

    /**
     * Turns blinking on; drawLabel then hides the label whenever tick % 20 is 16..19, so for 4 of
     * every 20 ticks.
     */
    public final void startBlink(boolean flag) {
        blinking = true;
    }

    public final void setRenderer(FontSet renderer) {
        this.renderer = renderer;
    }

    public final void setTextId(int textId) {
        textQueue.start(textId);
    }

    /**
     * Fixes the graphic to 20x20 with a 4-pixel lift and measures labelWidth from the current
     * text; a later text change through setLayout leaves labelWidth as it was.
     */
    public final void setItem(short itemId) {
        this.itemId = itemId;
        spriteWidth = 20;
        spriteHeight = 20;
        textOffset = 4;
        if (GameState.useAltFonts) {
            labelWidth = FontSet.altFont.stringWidth(text);
        } else {
            labelWidth = FontSet.defaultFont.stringWidth(text);
        }
    }

    public final void setIcon(GameItem icon) {
        this.icon = icon;
        spriteWidth = 20;
        spriteHeight = 20;
        textOffset = 4;
        if (GameState.useAltFonts) {
            labelWidth = FontSet.altFont.stringWidth(text);
        } else {
            labelWidth = FontSet.defaultFont.stringWidth(text);
        }
    }

    /**
     * Switches to the slider style, in which updateClick tests only this rectangle and drawBox
     * draws nothing.
     */
    public final void setHitArea(int x, int y, int w, int h) {
        hitX = x;
        hitY = y;
        hitW = w;
        hitH = h;
        style = STYLE_SLIDER;
    }

    /**
     * Animates through every frame of the sheet, starting at frame 0.
     */
    public final void setSprite(SpriteSheet sprite) {
        this.sprite = sprite;
        spriteWidth = this.sprite.cellWidth;
        spriteHeight = this.sprite.cellHeight;
        animPeriod = this.sprite.frameCount;
        animOffset = 0;
        if (GameState.useAltFonts) {
            labelWidth = FontSet.altFont.stringWidth(text);
        } else {
            labelWidth = FontSet.defaultFont.stringWidth(text);
        }
    }

    /**
     * Loops frames offset .. offset + period - 1; for example offset 4 and period 2 alternate
     * frames 4 and 5.
     */
    public final void setSpriteAnimated(SpriteSheet sprite, int period, int offset, int textOffset) {
        this.sprite = sprite;
        spriteWidth = this.sprite.cellWidth;
        spriteHeight = this.sprite.cellHeight;
        this.textOffset = textOffset;
        animPeriod = period;
        animOffset = offset;
        if (GameState.useAltFonts) {
            labelWidth = FontSet.altFont.stringWidth(text);
        } else {
            labelWidth = FontSet.defaultFont.stringWidth(text);
        }
    }

    /**
     * Builds a backdrop whose cells have the full image width and half its height, so state 0 and
     * 1 select the two halves.
     */
    public final void setItemSlot(int x, int y, ImageLoader loader, String label, int slot) {
        SpriteSheet spriteSheet = new SpriteSheet(loader,
                ImageLoader.getWidth(loader.image),
                ImageLoader.getHeight(loader.image) / 2);
        setLayout(x, y, spriteSheet, label);
    }

    /**
     * With a backdrop, the size is its cell size raised to at least 28 per side (a 20x40 cell
     * gives 28x40). Without one, it is defaultWidth by defaultHeight, or by multilineHeight when
     * already wrapped.
     */
    public final void setLayout(int posX, int posY, SpriteSheet backdrop, String text) {
        this.text = text;
        this.posX = posX;
        this.posY = posY;
        this.backdrop = backdrop;

        if (this.backdrop != null) {
            width = this.backdrop.cellWidth;
            height = this.backdrop.cellHeight;

            if (width < 28) {
                width = 28;
            }

            if (height < 28) {
                height = 28;
            }
        } else {
            width = defaultWidth;
            height = defaultHeight;
            if (style == STYLE_MULTILINE) {
                height = multilineHeight;
            }
        }
    }

    /**
     * Moves the button without touching width or height.
     */
    public final void setPosition(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * With an owner set nothing is dispatched. Otherwise the order is callback, then popup,
     * Manager, overlay and finally the current screen; the first present one takes the action.
     */
    public final void press() {
        // Gives the next five render calls the blinking pressed frame.
        flashTimer = 5;
        if (owner == null) {
            if (callback == null) {
                // Only the popup branch clears click and key state before returning; the Manager,
                // overlay and screen branches return with it untouched, which is why callers clear
                // clickPending again.
                if (GameState.popup != null) {
                    GameState.popup.performAction(actionId, actionArg);
                    GameState.clickPending = false;
                    GameState.resetPointer();
                    GameState.resetKeys();
                    return;
                }
                if (Manager.active) {
                    Manager.getInstance().performAction(actionId, actionArg);
                    return;
                }
                if (GameState.overlay != null) {
                    GameState.overlay.performAction(actionId, actionArg);
                    return;
                }
                GameState.currentScreen.performAction(actionId, actionArg);
                return;
            }
            callback.onAction(actionId, actionArg);
        }
        // Reached after a callback dispatch or when owner is set.
        GameState.clickPending = false;
        GameState.resetPointer();
        GameState.resetKeys();
    }

    /**
     * A positioned button ignores x and y and draws at posX and posY; in both cases the label sits
     * 6 pixels above the centre.
     */
    public final void renderAt(Painter painter, int x, int y) {
        if (flashTimer > 0) {
            flashTimer--;
        }

        int frame = state;
        // Frame alternates every 8 ticks: ticks 0-7 give 0, 8-15 give 1, and so on.
        if (animatedWhenIdle && state == 0) {
            frame = (GameState.tick / 8) % 2;
        }

        if (isPositioned()) {
            if (backdrop != null) {
                backdrop.drawFrame(frame, posX, posY, 0, 3, painter);
            } else {
                drawBox(painter, posX, posY);
            }
            drawLabel(painter, posX, posY - 6, 2);
            return;
        }

        if (backdrop != null) {
            backdrop.drawFrame(frame, x, y, 0, 3, painter);
        } else {
            drawBox(painter, x, y);
        }
        drawLabel(painter, x, y - 6, 2);
    }

    /**
     * Draws the backdrop for frame 0, so a backdrop is required whenever the frame is 0. Other
     * frames draw a 52x20 button frame whose top-left corner is 26 left and 10 up from the
     * position.
     */
    public final void render(Painter painter) {
        if (flashTimer > 0) {
            flashTimer--;
        }

        int frame = state;
        if (animatedWhenIdle && state == 0) {
            frame = (GameState.tick / 8) % 2;
        }

        if (frame == 0) {
            backdrop.drawFrame(frame, posX, posY, 0, 3, painter);
        } else {
            int left = posX - 26;
            int top = posY - 10;
            int index;
            // While hovered or flashing, the frame index cycles over 20 ticks: 0-3 give 0, 4-7
            // give 1, 8-19 give 2.
            if (!hovered && flashTimer <= 0) {
                index = 0;
            } else if (GameState.tick % 20 < 4) {
                index = 0;
            } else if (GameState.tick % 20 < 8) {
                index = 1;
            } else {
                index = 2;
            }
            BaseHandler.drawButtonFrame(painter, left, top, 52, 20, index);
        }
        drawLabel(painter, posX, posY - 6, 2);
    }

    /**
     * Same as renderAt but always draws at the given x and y, even if a position is set.
     */
    public final void renderWithoutHover(Painter painter, int x, int y) {
        if (flashTimer > 0) {
            flashTimer--;
        }

        int frame = state;
        if (animatedWhenIdle && state == 0) {
            frame = (GameState.tick / 8) % 2;
        }

        if (backdrop != null) {
            backdrop.drawFrame(frame, x, y, 0, 3, painter);
        } else {
            drawBox(painter, x, y);
        }
        drawLabel(painter, x, y - 6, 2);
    }

    public final void renderLabelAt(Painter painter, int x, int y) {
        drawLabel(painter, x, y, 2);
    }

    /**
     * The blink check comes first, so a hidden frame draws neither graphic nor text.
     */
    private void drawLabel(Painter painter, int x, int y, int align) {
        if (blinking && (GameState.tick % 20 > 15)) {
            return;
        }
        if (style == STYLE_MULTILINE) {
            int lineCount = lines.length;
            for (int i = 0; i < lineCount; i++) {
                // Three lines use sevenths of multilineHeight, other counts use fifths. With 46
                // and three lines the step is 92/7 = 13 and the first line sits at y - 12, giving
                // y - 12, y + 1 and y + 14. With two lines the step is 18 and the lines sit at y -
                // 9 and y + 9.
                if (lineCount == 3) {
                    BaseHandler.drawStyledText(painter, lines[i], x,
                            y - (multilineHeight / 7) * (lineCount - 1) + i * ((multilineHeight << 1) / 7),
                            2, (byte) 0);
                } else {
                    BaseHandler.drawStyledText(painter, lines[i], x,
                            y - (multilineHeight / 5) * (lineCount - 1) + i * ((multilineHeight << 1) / 5),
                            2, (byte) 0);
                }
            }
            return;
        }

        int textStart = 0;

        // The graphic sits left of centre at x - labelWidth/2 - 1, and the text shifts right by
        // spriteWidth/2 + 1 (11 for a 20-pixel sprite).
        if (sprite != null) {
            sprite.drawFrame(animOffset + (GameState.animTick % animPeriod),
                    x - labelWidth / 2 - 1,
                    y + spriteHeight / 2 - 1 - textOffset,
                    0, 3, painter);
            textStart = spriteWidth / 2 + 1;
        } else if (icon != null) {
            icon.draw(painter,
                    x - labelWidth / 2 - 1,
                    y + spriteHeight / 2 - 1 - textOffset,
                    0, 0, (byte) 7);
            // The real icon width is read once, on the first draw. A width of exactly 20 is stored
            // as 21 so that this test, which looks for 20, does not repeat.
            if (spriteWidth == 20 &&
                    icon.getIcon() != null &&
                    icon.getIcon().loader != null) {
                spriteWidth = ImageLoader.getWidth(icon.getIcon().loader.image);
                if (spriteWidth == 20) {
                    spriteWidth = 21;
                }
            }
            textStart = spriteWidth / 2 + 1;
        }

        // A queued text id replaces the label for this frame
        String label = text;
        if (textQueue.textId > 0) {
            label = Marquee.getText(textQueue.textId);
            textQueue.advance();
        }

        // Style codes win over the alt font and the highlighted flag, and highlighted is only
        // consulted when alt fonts are off.
        if (style == STYLE_HIGHLIGHT) {
            BaseHandler.drawStyledText(painter, label, x + textStart, y, 2, (byte) 1);
        } else if (style == STYLE_DISABLED) {
            BaseHandler.drawStyledText(painter, label, x + textStart, y, 2, (byte) 6);
        } else if (style == STYLE_SLIDER) {
            BaseHandler.drawStyledText(painter, label, x + textStart, y, 2, (byte) 5);
        } else if (GameState.useAltFonts) {
            FontSet.altFont.drawString(painter, label, x + textStart, y, 2);
        } else if (highlighted) {
            BaseHandler.drawStyledText(painter, label, x + textStart, y, 2, (byte) 5);
        } else {
            BaseHandler.drawStyledText(painter, label, x + textStart, y, 2, (byte) 0);
        }
    }

    /**
     * Only align 2 (centred) and align 0 (left) place a graphic; any other align draws no graphic
     * and leaves textStart at 0. For align 0 and a 20-pixel sprite, the graphic is at x + 10 and
     * the text at x + 26.
     */
    public final void drawCaption(Painter painter, int x, int y, int align, boolean smallFont) {
        if (text == null) {
            return;
        }

        int textStart = 0;

        if (sprite != null) {
            if (align == 2) {
                sprite.drawFrame(animOffset + (GameState.animTick % animPeriod),
                        x - labelWidth / 2 - 1,
                        y + spriteHeight / 2 - 1 - textOffset,
                        0, 3, painter);
                textStart = spriteWidth / 2 + 1;
            } else if (align == 0) {
                sprite.drawFrame(animOffset + (GameState.animTick % animPeriod),
                        x + spriteWidth / 2,
                        y + spriteHeight / 2 - 1 - textOffset,
                        0, 3, painter);
                textStart = spriteWidth + 6;
            }
        } else if (icon != null) {
            if (align == 2) {
                icon.draw(painter,
                        x - labelWidth / 2 - 1,
                        y + spriteHeight / 2 - 1 - textOffset,
                        0, 0, (byte) 7);
                textStart = spriteWidth / 2 + 1;
            } else if (align == 0) {
                icon.draw(painter,
                        x + spriteWidth / 2,
                        y + spriteHeight / 2 - 1 - textOffset,
                        0, 0, (byte) 7);
                textStart = spriteWidth + 6;
            }
        } else if (itemId > 0) {
            IconImage iconImage = PotionTable.get(itemId);
            if (iconImage != null &&
                    iconImage.image != null) {
                if (align == 2) {
                    painter.drawImage(iconImage.image,
                            x - labelWidth / 2 - 1,
                            y + spriteHeight / 2 - 1 - textOffset,
                            3);
                    textStart = spriteWidth / 2 + 1;
                } else if (align == 0) {
                    painter.drawImage(iconImage.image,
                            x + spriteWidth / 2,
                            y + spriteHeight / 2 - 1 - textOffset,
                            3);
                    textStart = spriteWidth + 6;
                }
            }
        }

        // The alt-font and small-font paths return early, so the badge below is drawn only with
        // the default or custom renderer.
        if (GameState.useAltFonts) {
            FontSet.altCaptionFont.drawString(painter, text, x + textStart, y - 1, align);
            return;
        }
        if (smallFont) {
            FontSet.smallFont.drawString(painter, text, x + textStart, y - 1, align);
            return;
        }
        if (renderer != null) {
            renderer.drawString(painter, text, x + textStart, y - 1, align);
        } else {
            FontSet.TextRenderer.drawString(painter, text, x + textStart, y - 1, align);
        }

        // The badge shows for 8 of every 10 ticks, right of the text centre by half its
        // FontSet.TextRenderer width plus 4.
        if (hasBadge &&
                GameScreen.readyCount > 0) {
            if (GameState.tick % 10 < 8) {
                int textWidth = FontSet.TextRenderer.stringWidth(text);
                painter.drawImage(ItemListPanel2.lockedIcon,
                        x + textWidth / 2 + 4,
                        y, 3);
            }
        }
    }

    /**
     * Uses the caller's timer instead of GameState.animTick to pick the frame within the period.
     */
    public final void drawSprite(Painter painter, int x, int y, byte timer) {
        sprite.drawFrame(animOffset + (timer % animPeriod), x, y, 0, 3, painter);
    }

    /**
     * Does nothing outside touch mode. The rectangle is centred on posX/posY and padded by 5 on
     * each side. For width 70, shrink 1 and height 30 it spans posX-37 .. posX+37 and posY-20 ..
     * posY+20.
     */
    public final void updateClick() {
        if (!GameState.touchMode) {
            return;
        }

        if (style == STYLE_SLIDER) {
            if (GameState.isReleasedIn(hitX, hitY, hitW, hitH)) {
                press();
                GameState.clickPending = false;
                state = 0;
                return;
            }
        } else {
            int drawWidth = width;
            if (shrink > 0) {
                drawWidth -= shrink * 6;
            }
            if (GameState.pointerPressed || GameState.pointerDragged) {
                if (GameState.isPointerIn(posX - drawWidth / 2 - 5,
                        posY - height / 2 - 5,
                        drawWidth + 10,
                        height + 10)) {
                    state = 1;
                    hovered = true;
                } else {
                    state = 0;
                    hovered = false;
                }
            } else if (!GameState.hasKeyFocus()) {
                hovered = false;
                state = 0;
            }

            if (GameState.isReleasedIn(posX - drawWidth / 2 - 5,
                    posY - height / 2 - 5,
                    drawWidth + 10,
                    height + 10)) {
                press();
                // Cleared again because several press() branches return without clearing it.
                GameState.clickPending = false;
                state = 0;
            }
        }
    }

    /**
     * Same as updateClick, but the rectangle is moved up by offsetY to match content drawn with
     * that shift.
     */
    public final void updateClickOffset(int offsetY) {
        if (!GameState.touchMode) {
            return;
        }

        if (style == STYLE_SLIDER) {
            if (GameState.isReleasedIn(hitX, hitY, hitW, hitH)) {
                press();
                GameState.clickPending = false;
                state = 0;
                return;
            }
        } else {
            int drawWidth = width;
            if (shrink > 0) {
                drawWidth -= shrink * 6;
            }
            if (GameState.pointerPressed || GameState.pointerDragged) {
                if (GameState.isPointerIn(posX - drawWidth / 2 - 5,
                        posY - offsetY - height / 2 - 5,
                        drawWidth + 10,
                        height + 10)) {
                    state = 1;
                    hovered = true;
                } else {
                    state = 0;
                    hovered = false;
                }
            } else if (!GameState.hasKeyFocus()) {
                hovered = false;
                state = 0;
            }

            if (GameState.isReleasedIn(posX - drawWidth / 2 - 5,
                    posY - offsetY - height / 2 - 5,
                    drawWidth + 10,
                    height + 10)) {
                press();
                GameState.clickPending = false;
                state = 0;
            }
        }
    }

    /**
     * Tests around the given x and y, not the stored position, with a fixed 30-pixel height from
     * y-15. Only a press without drag sets hover, and any drag clears it.
     */
    public final void updateHover(int x, int y) {
        int drawWidth = width;
        if (shrink > 0) {
            drawWidth -= shrink * 6;
        }
        if (GameState.pointerPressed && !GameState.pointerDragged) {
            if (GameState.isPointerIn(x - drawWidth / 2 - 5,
                    y - 10 - 5,
                    drawWidth + 10,
                    30)) {
                state = 1;
                hovered = true;
            } else {
                state = 0;
                hovered = false;
            }
        } else if (!GameState.hasKeyFocus() || GameState.pointerDragged) {
            hovered = false;
            state = 0;
        }

        if (GameState.isReleasedIn(x - drawWidth / 2 - 5,
                y - 10 - 5,
                drawWidth + 10,
                30)) {
            press();
            GameState.clickPending = false;
            state = 0;
        }
    }

    /**
     * Only updates state, never hovered, and never presses. The rectangle is padded by 3, shifted
     * left by offsetX, and skipped for unpositioned buttons.
     */
    public final void updateHoverOffset(int offsetX, int offsetY) {
        if (isPositioned()) {
            if (GameState.pointerPressed || GameState.pointerDragged) {
                if (GameState.isPointerIn(posX - width / 2 - 3 - offsetX,
                        posY - height / 2 - 3,
                        width + 6,
                        height + 6)) {
                    state = 1;
                } else {
                    state = 0;
                }
            } else {
                state = 0;
            }
        }
    }

    /**
     * Height is 24 capped at defaultHeight, or multilineHeight when wrapped. Width is defaultWidth
     * - 2 (68) less 6 per shrink unit.
     */
    private void drawBox(Painter painter, int x, int y) {
        if (style == STYLE_SLIDER) {
            return;
        }

        int boxHeight = 24;
        int boxWidth = defaultWidth - 2;

        if (shrink > 0) {
            boxWidth -= 6 * shrink;
        }

        if (style == STYLE_MULTILINE) {
            boxHeight = multilineHeight;
        } else if (boxHeight > defaultHeight) {
            boxHeight = defaultHeight;
        }

        int index;
        if (!hovered && flashTimer <= 0) {
            index = 0;
        } else if (GameState.tick % 20 < 4) {
            index = 0;
        } else if (GameState.tick % 20 < 8) {
            index = 1;
        } else {
            index = 2;
        }
        BaseHandler.drawButtonFrame(painter, x - boxWidth / 2, y - boxHeight / 2, boxWidth, boxHeight, index);
    }

    public final boolean isPositioned() {
        return posX >= 0 && posY >= 0;
    }

    /**
     * After this, every style code is 0 and so equal to the others until cinitclone runs again.
     */
    public static void clears() {
        defaultWidth = 0;
        defaultHeight = 0;
        multilineHeight = 0;
        STYLE_NONE = 0;
        STYLE_MULTILINE = 0;
        STYLE_SLIDER = 0;
        STYLE_DISABLED = 0;
        STYLE_HIGHLIGHT = 0;
    }

    static {
        // Registers the class with Static, then cinitclone sets the shared defaults.
        Static.regClass(107);
        cinitclone();
    }

    /**
     * Restores the default sizes and the distinct style codes 0..4 that clears zeroed.
     */
    public static void cinitclone() {
        defaultWidth = 70;
        defaultHeight = 30;
        multilineHeight = 46;
        STYLE_NONE = 0;
        STYLE_MULTILINE = 1;
        STYLE_SLIDER = 2;
        STYLE_DISABLED = 3;
        STYLE_HIGHLIGHT = 4;
    }
}
