/*
 * Models one menu entry: its label text, an optional icon, figure or item image, an optional
 * background sprite, and an action id with an argument that activate() dispatches. Setters such as
 * setLayout, setHitBox, setIcon and wrapText fix size and style before use. Each frame, update,
 * updateScrolled, updateHover or checkHover turns pointer state into the hovered flag and the
 * state frame, and calls activate() when the pointer is released inside the hit area. The render
 * variants then draw the sprite or a pulsing box, then the label through drawLabel. The state and
 * flashTimer fields are shared between input and drawing: state picks the sprite frame, and
 * flashTimer, set by activate(), keeps the box pulsing for a few draws.
 */
package game5;

public final class MenuItem {
    public String text;
    /**
     * Wrapped label lines filled by wrapText; drawLabel reads them only in the large style, so
     * that style needs wrapText to have run first.
     */
    public String[] lines;
    public Action owner;
    /**
     * When set and owner is null, activate() sends actionId and actionArg here before any screen
     * or menu is considered.
     */
    public Assets callback;
    public int actionId;
    /**
     * Stays -1 unless the four-argument constructor supplies an argument.
     */
    public int actionArg = -1;
    public int iconWidth;
    public boolean hovered = false;
    /**
     * Each level narrows both the drawn box and the pointer hit area by 6 pixels.
     */
    public int shrinkLevel = 0;
    private int frameCycle;
    private int frameOffset;
    /**
     * Set to 5 by activate() and lowered by one per render call, so the background box pulses for
     * five draws after a click.
     */
    public int flashTimer;
    public TiledImage icon;
    private TiledImage sprite;
    private int iconHeight;
    private int textWidth;
    public int width;
    private int height;
    /**
     * posX and posY of -1 mean not yet positioned; isPositioned() needs both to be at least 0, and
     * until then render uses the coordinates passed by the caller.
     */
    public int posX = -1;
    public int posY = -1;
    /**
     * 1 while the pointer is pressed over the item, 0 otherwise; used as the sprite frame index
     * when drawing.
     */
    public int state;
    public static int defaultWidth = 70;
    public static int defaultHeight = 30;
    /**
     * Box height used instead of defaultHeight when the style is large (multi-line).
     */
    public static int multiLineHeight = 46;
    /**
     * Compared against the static style codes below; defaults to the normal style.
     */
    private byte style = 0;
    public static byte styleNormal = 0;
    private static byte styleLarge = 1;
    private static byte styleButton = 2;
    private static byte styleSmall = 3;
    private static byte styleCenter = 4;
    private boolean blinking = false;
    public boolean highlighted = false;
    public boolean enabled = false;
    public boolean blinkSelected = false;
    private Fonts font;
    public Item figure;
    /**
     * -1 means no item; renderWithFont looks up a definition only for ids above 0.
     */
    private short itemId = -1;
    private Marquee textScroll = new Marquee();
    public boolean useAltStyle = false;
    /**
     * Hit rectangle used in place of the centered box only in button style; set by setHitBox.
     */
    private int hitX;
    private int hitY;
    private int hitWidth;
    private int hitHeight;
    /**
     * Raises the icon this many pixels relative to the label baseline.
     */
    private int labelOffset = 0;

    static {
        Static.regClass(107);
        // Restores the static sizes and style codes; clears() zeroes them and cinitclone() puts
        // the defaults back.
        cinitclone();
    }

    public static void cinitclone() {
        defaultWidth = 70;
        defaultHeight = 30;
        multiLineHeight = 46;
        styleNormal = 0;
        styleLarge = 1;
        styleButton = 2;
        styleSmall = 3;
        styleCenter = 4;
    }


    public MenuItem(String text, Action owner) {
        this.text = text;
        this.owner = owner;
    }

    /**
     * The action is narrowed to a byte here and in the next constructor, so ids outside -128..127
     * wrap (200 becomes -56); the four-argument constructor keeps the full int.
     */
    public MenuItem(String text, int action) {
        this.text = text;
        this.actionId = (byte) action;
    }

    public MenuItem(String text, int action, Assets callback) {
        this.text = text;
        this.actionId = (byte) action;
        this.callback = callback;
    }

    public MenuItem(String text, int action, int arg, Assets callback) {
        this.text = text;
        this.actionId = action;
        this.actionArg = arg;
        this.callback = callback;
    }


    public final void wrapText() {
        // Wraps to defaultWidth - 4 (66 pixels by default) and switches to the large style, which
        // drawLabel and setLayout then read.
        this.lines = Fonts.wrapFont.wrap(this.text, defaultWidth - 4);
        this.style = styleLarge;
    }

    public final void useCenterStyle() {
        this.style = styleCenter;
    }

    public final void useSmallStyle() {
        this.style = styleSmall;
    }

    public final void setStyle(byte style) {
        this.style = style;
    }

    /**
     * Once set, drawLabel hides the label whenever tick % 20 is 16 to 19, so it disappears for 4
     * of every 20 ticks; nothing in this class clears it.
     */
    public final void startBlink(boolean enable) {
        blinking = true;
    }

    public final void setFont(Fonts font) {
        this.font = font;
    }

    public final void setTextState(int value) {
        this.textScroll.setState(value);
    }

    /**
     * Gives the item a fixed 20x20 icon slot with a 4-pixel lift; text must already be set,
     * because its width is measured here to center the icon.
     */
    public final void setItem(short itemId) {
        this.itemId = itemId;

        {
            this.iconWidth = 20;
            this.iconHeight = 20;
            this.labelOffset = 4;
            // Measures with the same font family that drawLabel uses for the normal style, so the
            // icon lines up with the drawn text.
            if (Game.useAltFont) {
                this.textWidth = Fonts.altFont.measure(this.text);
            } else {
                this.textWidth = Fonts.wrapFont.measure(this.text);
            }
        }
    }

    public final void setFigure(Item figure) {
        this.figure = figure;

        {
                // 20 is also the value drawLabel looks for to replace this width with the figure's
                // real image width on first draw.
                this.iconWidth = 20;
                this.iconHeight = 20;
                this.labelOffset = 4;
            if (Game.useAltFont) {
                this.textWidth = Fonts.altFont.measure(this.text);
            } else {
                this.textWidth = Fonts.wrapFont.measure(this.text);
            }
        }
    }

    public final void setHitBox(int x, int y, int width, int height) {
        this.hitX = x;
        this.hitY = y;
        this.hitWidth = width;
        this.hitHeight = height;
        this.style = styleButton;
    }

    public final void setIcon(TiledImage icon) {
        this.icon = icon;
        // Icon size comes from one frame, and the animation loops over every frame of the icon.
        this.iconWidth = this.icon.frameWidth;
        this.iconHeight = this.icon.frameHeight;
        this.frameCycle = this.icon.frameCount;
        this.frameOffset = 0;


        if (Game.useAltFont) {
            this.textWidth = Fonts.altFont.measure(this.text);
        } else {
            this.textWidth = Fonts.wrapFont.measure(this.text);
        }
    }

    /**
     * Animates only a slice of the icon's frames: with offset 4 and frames 2 it shows frames 4 and
     * 5 in turn.
     */
    public final void setIconWithFrames(TiledImage icon, int frames, int offset, int labelOffset) {
        this.icon = icon;
        this.iconWidth = this.icon.frameWidth;
        this.iconHeight = this.icon.frameHeight;
        this.labelOffset = labelOffset;
        this.frameCycle = frames;
        this.frameOffset = offset;

       
        if (Game.useAltFont) {
            this.textWidth = Fonts.altFont.measure(this.text);
        } else {
            this.textWidth = Fonts.wrapFont.measure(this.text);
        }
    }

    public final void setImageLabel(int x, int y, Image image, String label, int extra) {
        // Splits the image into two frames of half its height stacked vertically, so state 0 and 1
        // pick the top and bottom half.
        this.setLayout(x, y, new TiledImage(image, Image.widthOf(image.id), Image.heightOf(image.id) / 2), label);
    }

    public final void setLayout(int x, int y, TiledImage sprite, String label) {
        this.text = label;
        this.posX = x;
        this.posY = y;
        this.sprite = sprite;
        // With a sprite, the item takes the sprite's frame size but never less than 28x28 pixels.
        if (this.sprite != null) {
            this.width = this.sprite.frameWidth;
            this.height = this.sprite.frameHeight;
            if (this.width < 28) {
                this.width = 28;
            }

            if (this.height < 28) {
                this.height = 28;
            }
        } else {
            // Without a sprite, the size is 70x30 by default, or 70x46 if the style is already
            // large, so wrapText must run before this for the taller box.
            this.width = defaultWidth;
            this.height = defaultHeight;
            if (this.style == styleLarge) {
                this.height = multiLineHeight;
            }
        }

    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public final void activate() {
        // Starts the post-click pulse that render and drawBackground count down.
        this.flashTimer = 5;
        // Dispatch order: callback, then an open popup menu, then the overlay manager, then the
        // boss menu, then the current screen. The popup path and the callback path also clear
        // clickPending and close menus; the other three return without doing so.
        if (this.owner == null) {
            if (this.callback == null) {
                if (Game.popupMenu != null) {
                    Game.popupMenu.onAction(this.actionId, this.actionArg);
                    Game.clickPending = false;
                    Game.closeMenus();
                    Game.resetInput();
                    return;
                }

                if (Manager.overlayOpen) {
                    Manager.getInstance().onAction(this.actionId, this.actionArg);
                    return;
                }

                if (Game.bossMenu != null) {
                    Game.bossMenu.onAction(this.actionId, this.actionArg);
                    return;
                }

                Game.currentScreen.onAction(this.actionId, this.actionArg);
                return;
            }

            this.callback.onAction(this.actionId, this.actionArg);
        }

        // Reached after a callback and also when owner is set, in which case nothing is dispatched
        // and only the menus are closed.
        Game.clickPending = false;
        Game.closeMenus();
        Game.resetInput();
    }

    public final void render(Painter painter, int x, int y) {
        if (this.flashTimer > 0) {
            this.flashTimer--;
        }

        int frame = this.state;
        // An unpressed item with blinkSelected alternates frames every 8 ticks: ticks 0-7 give
        // frame 0, 8-15 give frame 1.
        if (this.blinkSelected && this.state == 0) {
            frame = Game.tick / 8 % 2;
        }

        // A positioned item ignores the x and y arguments and draws at posX, posY.
        if (this.isPositioned()) {
            if (this.sprite != null) {
                this.sprite.drawFrame(frame, this.posX, this.posY, 0, 3, painter);
            } else {
                this.drawBackground(painter, this.posX, this.posY);
            }

            // The label is centered (anchor 2) 6 pixels above the item's center.
            this.drawLabel(painter, this.posX, this.posY - 6, 2);
        } else {
            if (this.sprite != null) {
                this.sprite.drawFrame(frame, x, y, 0, 3, painter);
            } else {
                this.drawBackground(painter, x, y);
            }

            this.drawLabel(painter, x, y - 6, 2);
        }
    }

    /**
     * Needs a sprite and a position: in frame 0 it draws the sprite; in any other frame it draws a
     * 52x20 box centered on posX, posY instead.
     */
    public final void renderLabeled(Painter painter) {
        if (this.flashTimer > 0) {
            this.flashTimer--;
        }

        int frame = this.state;
        if (this.blinkSelected && this.state == 0) {
            frame = Game.tick / 8 % 2;
        }

        if (frame == 0) {
            this.sprite.drawFrame(frame, this.posX, this.posY, 0, 3, painter);
        } else {
            int centerX = this.posX;
            int centerY = this.posY;
            int boxX = centerX;
            Painter target = painter;
            MenuItem item = this;
            int boxFrame = 0;
            if (boxFrame == 0) {
                // Hovered or just-clicked boxes cycle frames by tick % 20: 0-3 give frame 0, 4-7
                // frame 1, 8-19 frame 2.
                if (item.hovered || item.flashTimer > 0) {
                    if (Game.tick % 20 < 4) {
                        boxFrame = 0;
                    } else if (Game.tick % 20 < 8) {
                        boxFrame = 1;
                    } else {
                        boxFrame = 2;
                    }
                }
            }

            // The box spans posX-26 to posX+26 and posY-10 to posY+10.
            Assets.drawBox(target, boxX - 26, centerY - 10, 52, 20, boxFrame);
        }

        this.drawLabel(painter, this.posX, this.posY - 6, 2);
    }

    /**
     * Same as render but always uses the caller's coordinates, even if the item is positioned.
     */
    public final void renderRelative(Painter painter, int x, int y) {
        if (this.flashTimer > 0) {
            this.flashTimer--;
        }

        int frame = this.state;
        if (this.blinkSelected && this.state == 0) {
            frame = Game.tick / 8 % 2;
        }

        if (this.sprite != null) {
            this.sprite.drawFrame(frame, x, y, 0, 3, painter);
        } else {
            this.drawBackground(painter, x, y);
        }

        this.drawLabel(painter, x, y - 6, 2);
    }

    public final void renderCentered(Painter painter, int x, int y) {
        this.drawLabel(painter, x, y, 2);
    }

    public final void renderIconFrame(Painter painter, int x, int y, byte frame) {
        // The modulo binds before the addition: with offset 2, cycle 3 and frame 5 this draws
        // frame 2 + 5 % 3 = 4.
        this.icon.drawFrame(this.frameOffset + frame % this.frameCycle, x, y, 0, 3, painter);
    }

    /**
     * Draws the optional icon, figure or item image, then the text with a chosen font; a null text
     * draws nothing at all.
     */
    public final void renderWithFont(Painter painter, int x, int y, int anchor, boolean useTitleFont) {
        if (this.text == null) {
            return;
        }

        int offset = 0;
        ImageData def;
        if (this.icon != null) {
            // Anchor 2 centers the text on x: the icon sits just left of the centered text's left
            // edge, and the text shifts right by iconWidth/2 + 1 (11 pixels for a 20-pixel icon).
            if (anchor == 2) {
                this.icon.drawFrame(this.frameOffset + Game.animTick % this.frameCycle, x - this.textWidth / 2 - 1, y + this.iconHeight / 2 - 1 - this.labelOffset, 0, 3, painter);
                offset = this.iconWidth / 2 + 1;
            } else if (anchor == 0) {
                this.icon.drawFrame(this.frameOffset + Game.animTick % this.frameCycle, x + this.iconWidth / 2, y + this.iconHeight / 2 - 1 - this.labelOffset, 0, 3, painter);
                offset = this.iconWidth + 6;
            }
        } else if (this.figure != null) {
            if (anchor == 2) {
                this.figure.drawItem(painter, x - this.textWidth / 2 - 1, y + this.iconHeight / 2 - 1 - this.labelOffset, 0, 0, (byte) 7);
                offset = this.iconWidth / 2 + 1;
            } else if (anchor == 0) {
                this.figure.drawItem(painter, x + this.iconWidth / 2, y + this.iconHeight / 2 - 1 - this.labelOffset, 0, 0, (byte) 7);
                offset = this.iconWidth + 6;
            }
        } else if (this.itemId > 0 && (def = ItemDef.findDef(this.itemId)) != null && def.image != null) {
            if (anchor == 2) {
                painter.drawImage(def.image, x - this.textWidth / 2 - 1, y + this.iconHeight / 2 - 1 - this.labelOffset, 3);
                offset = this.iconWidth / 2 + 1;
            } else if (anchor == 0) {
                painter.drawImage(def.image, x + this.iconWidth / 2, y + this.iconHeight / 2 - 1 - this.labelOffset, 3);
                offset = this.iconWidth + 6;
            }
        }

        // Font priority: alt-font mode, then the title font, then the item's own font, then the
        // default renderer. The first two return early, so the selection marker below is only
        // drawn in the last two cases.
        if (Game.useAltFont) {
            Fonts.bigFont.drawText(painter, this.text, x + offset, y - 1, anchor);
            return;
        }

        if (useTitleFont) {
            Fonts.titleFont.drawText(painter, this.text, x + offset, y - 1, anchor);
            return;
        }

        if (this.font != null) {
            this.font.drawText(painter, this.text, x + offset, y - 1, anchor);
        } else {
            Fonts.TextRenderer.drawText(painter, this.text, x + offset, y - 1, anchor);
        }

        // The marker shows for 8 of every 10 ticks and sits 4 pixels past half the text width, to
        // the right of x, matching centered text.
        if (highlighted && GameScreen.selectedCount > 0 ) {
            if((Game.tick % 10) < 8) {
                int wid = Fonts.TextRenderer.measure(this.text);
                painter.drawImage(EntityListScreen.markerImage, x + (wid / 2) + 4, y, 3);
            }
        }

    }

    /**
     * Draws the label at the given anchor point; the large style stacks the wrapped lines, while
     * other styles draw one line with an optional icon or figure to its left.
     */
    private void drawLabel(Painter painter, int x, int y, int anchor) {
        if (this.blinking) {
            if (Game.tick % 20 > 15) {
                return;
            }
        }

        String label;
        int i;
        if (this.style == styleLarge) {
            // Lines are spread evenly around y. With 3 lines the half-gap is 46/7 = 6 and the step
            // is 92/7 = 13, giving y-12, y+1 and y+14. Otherwise the half-gap is 46/5 = 9 and the
            // step is 18, so 2 lines land at y-9 and y+9 and 1 line at y.
            int lineCount = this.lines.length;
            int lineIndex = 0;

            for (i = 0; i < lineCount; ++i) {
                label = this.lines[lineIndex];
                if (lineCount == 3) {
                    Assets.drawStyledText(painter, label, x, y - multiLineHeight / 7 * (lineCount - 1) + lineIndex * (multiLineHeight * 2 / 7), 2, (byte) 0);
                } else {
                    Assets.drawStyledText(painter, label, x, y - multiLineHeight / 5 * (lineCount - 1) + lineIndex * (multiLineHeight * 2 / 5), 2, (byte) 0);
                }

                ++lineIndex;
            }

        } else {
            int offset = 0;
            if (this.icon != null) {
                this.icon.drawFrame(this.frameOffset + Game.animTick % this.frameCycle, x - this.textWidth / 2 - 1, y + this.iconHeight / 2 - 1 - this.labelOffset, 0, 3, painter);
                offset = this.iconWidth / 2 + 1;
            } else if (this.figure != null) {
                this.figure.drawItem(painter, x - this.textWidth / 2 - 1, y + this.iconHeight / 2 - 1 - this.labelOffset, 0, 0, (byte) 7);
                // A width still at 20 is replaced once by the figure image's real width.
                if (this.iconWidth == 20) {
                    if (this.figure.findImage() != null) {
                        if (this.figure.findImage().image != null) {
                            this.iconWidth = Image.widthOf(this.figure.findImage().image.id);
                            // A real width of exactly 20 is stored as 21, so the lookup above does
                            // not repeat on every draw.
                            if (this.iconWidth == 20) {
                                this.iconWidth = 21;
                            }

                        }
                    }
                }

                offset = this.iconWidth / 2 + 1;
            }

            label = this.text;

            // While the marquee has a frame above 0, its text replaces the label and it advances
            // once per draw.
            if (this.textScroll.frame > 0) {
                label = Marquee.textFor(this.textScroll.frame);
                this.textScroll.advance();
            }

            // Each style maps to a drawStyledText variant: center 1, small 6, button 5, normal 0
            // (or 5 with useAltStyle). Alt-font mode affects only the normal style.
            if (this.style == styleCenter) {
                Assets.drawStyledText(painter, label, x + offset, y, 2, (byte) 1);
            } else if (this.style == styleSmall) {
                Assets.drawStyledText(painter, label, x + offset, y, 2, (byte) 6);
            } else if (this.style == styleButton ) {
                Assets.drawStyledText(painter, label, x + offset, y, 2, (byte) 5);
            } else {
                if (Game.useAltFont) {
                    Fonts.altFont.drawText(painter, label, x + offset, y, 2);
                } else {
                    if(this.useAltStyle) {
                        Assets.drawStyledText(painter, label, x + offset, y, 2, (byte) 5);
                    }else {
                        Assets.drawStyledText(painter, label, x + offset, y, 2, (byte) 0);
                    }
                }
            }

        }
    }


    /**
     * Per-frame touch handling for an item centered on posX, posY; it does nothing while input is
     * disabled.
     */
    public final void update() {

        if (Game.inputEnabled) {

            // Button style only checks for a release inside the explicit hit rectangle and never
            // sets hovered.
            if (this.style == styleButton) {
                if (Game.releasedIn(this.hitX, this.hitY, this.hitWidth, this.hitHeight)) {
                    this.activate();
                    Game.clickPending = false;
                    this.state = 0;
                    return;
                }
            } else {
                int hitW = this.width;
                // With width 70 and shrinkLevel 2, hitW is 58 and the box after padding is 68
                // wide, from posX-34.
                if (this.shrinkLevel > 0) {
                    hitW -= this.shrinkLevel * 6;
                }

                // With the pointer up, hover is cleared only when isPointerOver() is false;
                // otherwise the previous state is kept.
                if (!Game.pointerDown && !Game.pointerHeld) {
                    if (!Game.isPointerOver()) {
                        this.hovered = false;
                        this.state = 0;
                    }
                } else if (Game.hoveredIn(this.posX - hitW / 2 - 5, this.posY - this.height / 2 - 5, hitW + 10, this.height + 10)) {
                    this.state = 1;
                    this.hovered = true;
                } else {
                    this.state = 0;
                    this.hovered = false;
                }

                // Resetting state after activating makes the next draw show the unpressed frame.
                if (Game.releasedIn(this.posX - hitW / 2 - 5, this.posY - this.height / 2 - 5, hitW + 10, this.height + 10)) {
                    this.activate();
                    Game.clickPending = false;
                    this.state = 0;
                    return;
                }
            }
        }
    }

    /**
     * Like update, but the hit box is moved up by scrollY to follow content drawn with a vertical
     * translation of -scrollY.
     */
    public final void updateScrolled(int scrollY) {
        if (Game.inputEnabled) {
            if (this.style == styleButton) {
                if (Game.releasedIn(this.hitX, this.hitY, this.hitWidth, this.hitHeight)) {
                    this.activate();
                    Game.clickPending = false;
                    this.state = 0;
                    return;
                }
            } else {
                int hitW = this.width;
                if (this.shrinkLevel > 0) {
                    hitW -= this.shrinkLevel * 6;
                }

                if (!Game.pointerDown && !Game.pointerHeld) {
                    if (!Game.isPointerOver()) {
                        this.hovered = false;
                        this.state = 0;
                    }
                } else if (Game.hoveredIn(this.posX - hitW / 2 - 5, this.posY - scrollY - this.height / 2 - 5, hitW + 10, this.height + 10)) {
                    this.state = 1;
                    this.hovered = true;
                } else {
                    this.state = 0;
                    this.hovered = false;
                }

                if (Game.releasedIn(this.posX - hitW / 2 - 5, this.posY - scrollY - this.height / 2 - 5, hitW + 10, this.height + 10)) {
                    this.activate();
                    Game.clickPending = false;
                    this.state = 0;
                    return;
                }

            }
        }
    }

    /**
     * Tests a box centered on the caller's x with a fixed 30-pixel height from y-15 to y+15. Hover
     * is set only when the pointer is down and not held; a held pointer clears it.
     */
    public final void updateHover(int x, int y) {
        int hitW = this.width;
        if (this.shrinkLevel > 0) {
            hitW -= this.shrinkLevel * 6;
        }

        if (Game.pointerDown && !Game.pointerHeld) {
            if (Game.hoveredIn(x - hitW / 2 - 5, y - 10 - 5, hitW + 10, 30)) {
                this.state = 1;
                this.hovered = true;
            } else {
                this.state = 0;
                this.hovered = false;
            }
        } else if (!Game.isPointerOver() || Game.pointerHeld) {
            this.hovered = false;
            this.state = 0;
        }

        if (Game.releasedIn(x - hitW / 2 - 5, y - 10 - 5, hitW + 10, 30)) {
            this.activate();
            Game.clickPending = false;
            this.state = 0;
        }

    }

    /**
     * Only updates state, not hovered, and only for positioned items; the box has a 3-pixel margin
     * and is shifted left by offsetX.
     */
    public final void checkHover(int offsetX, int offsetY) {
        if (this.isPositioned()) {
            if (Game.pointerDown || Game.pointerHeld) {
                if (Game.hoveredIn(this.posX - this.width / 2 - 3 - offsetX, this.posY - this.height / 2 - 3, this.width + 6, this.height + 6)) {
                    this.state = 1;
                    return;
                }

                this.state = 0;
            } else {
                this.state = 0;
            }
        }

    }

    private void drawBackground(Painter painter, int x, int y) {
        // Button-style items draw no background box.
        if (this.style == styleButton) {
            return;
        }

        // Height 24 is capped at defaultHeight; the large style uses multiLineHeight (46) instead.
        int boxHeight = 24;
        int boxWidth = defaultWidth - 2;

        // By default the box is 68 pixels wide, minus 6 per shrink level (56 at level 2).
        if (this.shrinkLevel > 0) {
            boxWidth -= 6 * this.shrinkLevel;
        }

        if (this.style == styleLarge) {
            boxHeight = multiLineHeight;
        } else if (boxHeight > defaultHeight) {
            boxHeight = defaultHeight;
        }

        int frame = 0;

        // pulse the box while hovered or just clicked
        if (this.hovered || this.flashTimer > 0) {
            if (Game.tick % 20 < 4) {
                frame = 0;
            } else if (Game.tick % 20 < 8) {
                frame = 1;
            } else {
                frame = 2;
            }
        }

        // The box is centered on x, y.
        Assets.drawBox(painter, x - boxWidth / 2, y - boxHeight / 2, boxWidth, boxHeight, frame);

    }

    public final boolean isPositioned() {
        return this.posX >= 0 && this.posY >= 0;
    }

    /**
     * Zeroes every static size and style code; cinitclone() restores them.
     */
    public static void clears() {
        defaultWidth = 0;
        defaultHeight = 0;
        multiLineHeight = 0;
        styleNormal = 0;
        styleLarge = 0;
        styleButton = 0;
        styleSmall = 0;
        styleCenter = 0;
    }
}
