/*
 * Represents one clickable menu entry drawn as a sprite frame, an animated framed box, a multiline
 * text box or an invisible hit region, which sends an action when clicked. Setup calls such as
 * setPlacement, setPosition, splitLines, setIconId, setPicture, setAnimation and setRegion fix the
 * style and box size that the draw and update methods then share. Each frame the caller runs one
 * of updateInput, updateInputOffset or updateHover, which read GameState pointer data, set state
 * and hovered, and call activate on a click. A draw method then uses state as the sprite frame,
 * and hovered or flashTimer to animate the box. activate sends actionId and actionParam to the
 * listener, or else to the first of the open dialog, chat input, window screen or current screen.
 */
package game8;

// Menu button with sprite, icon, and click action
public final class Button {

    public String label;
    public String[] lines;
    public Action callback;
    public Widget listener;
    public int actionId;
    /**
     * Stays -1 unless the four-argument constructor sets it; it is passed with actionId on every
     * dispatch.
     */
    public int actionParam = -1;
    public boolean hovered = false;  // mouse hover
    public int pressDepth = 0;       // narrows the box by 6 per step
    /**
     * Holds STATE_ACTIVE or STATE_HOVERED, and the draw methods use it directly as the sprite
     * frame index, so the sheet's first row is the normal look and the second the hovered look.
     */
    public int state;
    static final int STATE_ACTIVE = 0;
    static final int STATE_HOVERED = 1;
    public int width;
    private int height;
    private int textWidth;
    public int boxWidth;
    private int boxHeight;
    public int posX = -1;
    public int posY = -1;
    public int flashTimer;    // flash after click
    public SpriteSheet animation;
    public SpriteSheet sprite;
    /**
     * First frame of the animation cycle; drawContent shows frameOffset plus tick modulo
     * frameCount.
     */
    private int frameOffset;
    private int frameCount;

    static {
        Static.regClass(107);
        cinitclone();
    }

    // Default dimensions
    public static int defaultWidth;
    public static int defaultHeight;
    public static int multilineHeight;

    /**
     * Runs from the static block at class load, so the sizes and style codes hold their values
     * before any button exists.
     */
    public static void cinitclone() {
        defaultWidth = 70;
        defaultHeight = 30;
        multilineHeight = 46;
        styleNormal = 0;
        styleMultiline = 1;
        styleRegion = 2;    // fixed hit rectangle, no box drawn
        styleLink = 3;
        styleHighlight = 4;
    }
    /**
     * Zeroes every size and style code; until cinitclone runs again all styles compare equal and
     * the default box is 0 by 0.
     */
    public static void clears() { defaultWidth = 0; defaultHeight = 0; multilineHeight = 0; styleNormal = 0; styleMultiline = 0; styleRegion = 0; styleLink = 0; styleHighlight = 0; }

    /**
     * Set from the static code at construction; splitLines, setRegion and the style setters change
     * it later.
     */
    private byte style = styleNormal;
    public static byte styleNormal;
    private static byte styleMultiline;
    private static byte styleRegion;
    private static byte styleLink;
    private static byte styleHighlight;

    private boolean blinking = false;
    public boolean showBadge = false;
    public boolean dimmed = false;
    public boolean flashing = false;

    private Fonts font;
    public MainItem picture;
    private short iconId = -1;
    private Marquee messageQueue = new Marquee();
    public boolean highlighted = false;  // label drawn in text style 5
    public boolean checked = false;      // option toggled on (GameScreen2 option menu)
    /**
     * Used only in region style, where the update methods test this rectangle instead of the box
     * around posX and posY.
     */
    private int hitX, hitY, hitW, hitH;
    /**
     * Pixels the icon or animation is raised above the text baseline.
     */
    private int labelOffset = 0;

    /**
     * The callback argument is stored, so activate does not fall through to the listener or global
     * handlers.
     */
    public Button(String label, Action callback) { this.label = label; this.callback = callback; }

    /**
     * The byte cast wraps ids outside -128..127, so 200 becomes -56; the four-argument constructor
     * keeps the full int, so an id of 100 arrives unchanged.
     */
    public Button(String label, int id) {
        this.label = label;
        actionId = (byte) id;
    }

    public Button(String label, int id, Widget listener) {
        this.label = label;
        actionId = (byte) id;
        this.listener = listener;
    }

    public Button(String label, int id, int param, Widget listener) {
        this.label = label;
        actionId = id;
        actionParam = param;
        this.listener = listener;
    }

    public final void splitLines() {
        // Wraps at defaultWidth minus 4, which is 66 px with the defaults. Call it before
        // setPlacement so the box gets multilineHeight, and before any draw, since multiline style
        // reads lines without a null check.
        lines = Fonts.plainFont.wrap(label, defaultWidth - 4);
        style = styleMultiline;
    }

    public final void setHighlightStyle() { style = styleHighlight; }
    public final void setLinkStyle() { style = styleLink; }
    public final void setStyle(byte s) { style = s; }
    public final void startBlinking(boolean startOn) { blinking = true; }
    public final void setFont(Fonts f) { font = f; }
    public final void pushMessage(int index) { messageQueue.push(index); }

    /**
     * Gives a 20 by 20 icon slot lifted 4 px, and measures the label with the font drawContent
     * will use, so the icon can sit at the left edge of the centred text; label must already be
     * set.
     */
    public final void setIconId(short resId) {
        iconId = resId;
        width = 20;
        height = 20;
        labelOffset = 4;
        if (GameState.nativeText) textWidth = Fonts.nativeFont.width(label);
        else textWidth = Fonts.plainFont.width(label);
    }

    /**
     * The 20 px width is a placeholder that drawContent replaces with the bitmap's width once the
     * picture's image is loaded.
     */
    public final void setPicture(MainItem pic) {
        picture = pic;
        width = 20;
        height = 20;
        labelOffset = 4;
        if (GameState.nativeText) textWidth = Fonts.nativeFont.width(label);
        else textWidth = Fonts.plainFont.width(label);
    }

    /**
     * In region style drawBox draws nothing and a click is tested only against this rectangle,
     * ignoring posX, posY and pressDepth.
     */
    public final void setRegion(int x, int y, int w, int h) {
        hitX = x; hitY = y; hitW = w; hitH = h;
        style = styleRegion;
    }

    /**
     * Cycles through the whole sheet from frame 0, with no lift above the text.
     */
    public final void setAnimation(SpriteSheet anim) {
        animation = anim;
        width = animation.cellWidth;
        height = animation.cellHeight;
        frameCount = animation.frameCount;
        frameOffset = 0;
        if (GameState.nativeText) textWidth = Fonts.nativeFont.width(label);
        else textWidth = Fonts.plainFont.width(label);
    }

    /**
     * Cycles count frames starting at frame offset, and lifts the animation by yOff.
     */
    public final void setAnimationFrames(SpriteSheet anim, int count, int offset, int yOff) {
        animation = anim;
        width = animation.cellWidth;
        height = animation.cellHeight;
        labelOffset = yOff;
        frameCount = count;
        frameOffset = offset;
        if (GameState.nativeText) textWidth = Fonts.nativeFont.width(label);
        else textWidth = Fonts.plainFont.width(label);
    }

    /**
     * A 40 by 60 bitmap becomes two 40 by 30 cells, frame 0 for the normal state and frame 1 for
     * the hovered one.
     */
    public final void setPlacementWithIcon(int x, int y, Bitmap img, String lbl, int pad) {
        // two-row sprite sheet cut from the bitmap
        setPlacement(x, y, new SpriteSheet(img, Bitmap.widthOf(img.image), Bitmap.heightOf(img.image) / 2), lbl);
    }

    /**
     * With a sprite the box is the cell size but never below 28 px, so a 20 by 20 sprite still
     * gets a 28 by 28 hit box; without one it is 70 by 30, or 70 by 46 in multiline style.
     */
    public final void setPlacement(int x, int y, SpriteSheet spr, String lbl) {
        label = lbl;
        posX = x;
        posY = y;
        sprite = spr;
        if (sprite != null) {
            boxWidth = sprite.cellWidth;
            boxHeight = sprite.cellHeight;
            if (boxWidth < 28) boxWidth = 28;
            if (boxHeight < 28) boxHeight = 28;
        } else {
            boxWidth = defaultWidth;
            boxHeight = defaultHeight;
            if (style == styleMultiline) boxHeight = multilineHeight;
        }
    }

    public final void setPosition(int x, int y) { posX = x; posY = y; }

    /**
     * Five draws of the hover animation follow a click, because each draw method counts flashTimer
     * down by one.
     */
    public final void activate() {
        flashTimer = 5;
        if (callback != null) {
            // a set callback skips dispatching
        } else if (listener != null) {
            listener.handleAction(actionId, actionParam);
        } else if (GameState.activeDialog != null) {
            GameState.activeDialog.dispatch(actionId, actionParam);
            GameState.pendingClick = false;
            GameState.clearKeys();
            GameState.refreshLayout();
            // Returns early because this branch already cleared the click and the keys itself.
            return;
        } else if (ChatInput.active) {
            ChatInput.getInstance().dispatch(actionId, actionParam);
            return;
        } else if (GameState.windowScreen != null) {
            GameState.windowScreen.dispatch(actionId, actionParam);
            return;
        } else {
            GameState.currentScreen.dispatch(actionId, actionParam);
            return;
        }
        // Reached only from the callback and listener branches; the dispatch branches below return
        // before it and do not clear pendingClick or the keys.
        GameState.pendingClick = false;
        GameState.clearKeys();
        GameState.refreshLayout();
    }

    /**
     * Draws at posX and posY once the button is placed, and at the given point otherwise.
     */
    public final void draw(GfxContext g, int x, int y) {
        if (flashTimer > 0) flashTimer--;
        int currentState = state;
        // A flashing button swaps between frames 0 and 1 every 8 ticks, e.g. ticks 0 to 7 give 0
        // and ticks 8 to 15 give 1.
        if (flashing && state == STATE_ACTIVE) currentState = (GameState.tick / 8) % 2;
        if (isPositioned()) {
            if (sprite != null) sprite.drawFrame(currentState, posX, posY, 0, 3, g);
            else drawBox(g, posX, posY);
            // The text sits 6 px above the box centre and is drawn with anchor 2.
            drawContent(g, posX, posY - 6, 2);
        } else {
            if (sprite != null) sprite.drawFrame(currentState, x, y, 0, 3, g);
            else drawBox(g, x, y);
            drawContent(g, x, y - 6, 2);
        }
    }

    /**
     * Only the placed position is used, and sprite must be set because the normal state draws a
     * sprite frame; the hovered state draws a 52 by 20 frame centred on posX and posY.
     */
    public final void drawAtPosition(GfxContext g) {
        if (flashTimer > 0) flashTimer--;
        int currentState = state;
        if (flashing && state == STATE_ACTIVE) currentState = (GameState.tick / 8) % 2;
        if (currentState == STATE_ACTIVE) {
            sprite.drawFrame(currentState, posX, posY, 0, 3, g);
        } else {
            int frame = 0;
            if (hovered || flashTimer > 0) {
                // The frame steps through the 20-tick cycle, e.g. tick 45 gives 45 % 20 = 5, which
                // is frame 1.
                if (GameState.tick % 20 < 4) frame = 0;
                else if (GameState.tick % 20 < 8) frame = 1;
                else frame = 2;
            }
            Widget.drawButtonFrame(g, posX-26, posY-10, 52, 20, frame);
        }
        drawContent(g, posX, posY - 6, 2);
    }

    /**
     * Ignores posX and posY, so a placed button can still be drawn elsewhere, such as in a
     * scrolled list.
     */
    public final void drawAt(GfxContext g, int x, int y) {
        if (flashTimer > 0) flashTimer--;
        int currentState = state;
        if (flashing && state == STATE_ACTIVE) currentState = (GameState.tick / 8) % 2;
        if (sprite != null) sprite.drawFrame(currentState, x, y, 0, 3, g);
        else drawBox(g, x, y);
        drawContent(g, x, y - 6, 2);
    }

    /**
     * Draws only the text and icon at the exact point, without the 6 px lift.
     */
    public final void drawLabel(GfxContext g, int x, int y) {
        drawContent(g, x, y, 2);
    }

    private void drawContent(GfxContext g, int x, int y, int anchor) {
        if (blinking) {
            // The text is hidden for ticks 16 to 19 of every 20, four ticks in twenty.
            if ((GameState.tick % 20) > 15) return;
        }
        if (style == styleMultiline) {
            int n = lines.length;
            for (int i = 0; i < n; i++) {
                if (n == 3) {
                    // For three lines the step is 92 / 7 = 13 and the first offset (46 / 7) * 2 =
                    // 12, so the lines land at y - 12, y + 1 and y + 14.
                    Widget.drawText(g, lines[i], x, y - (multilineHeight / 7) * (n - 1) + i * ((multilineHeight << 1) / 7), 2, (byte)0);
                } else {
                    // For other counts the step is 92 / 5 = 18, so two lines land at y - 9 and y +
                    // 9.
                    Widget.drawText(g, lines[i], x, y - (multilineHeight / 5) * (n - 1) + i * ((multilineHeight << 1) / 5), 2, (byte)0);
                }
            }
        } else {
            int txOff = 0;
            if (animation != null) {
                // The animation is centred at the left edge of the centred text, and txOff then
                // moves the text right by half the icon width plus 1; frameCount comes from
                // setAnimation or setAnimationFrames.
                animation.drawFrame(frameOffset + (GameState.tick % frameCount), x-textWidth/2-1, y+height/2-1-labelOffset, 0, 3, g);
                txOff = width/2 + 1;
            } else if (picture != null) {
                picture.drawItemDefault(g, x-textWidth/2-1, y+height/2-1-labelOffset, 0, 0, (byte)7);
                // take the icon's real width once it is loaded
                if (width == 20 && picture.getIcon() != null && picture.getIcon().image != null) {
                    width = Bitmap.widthOf(picture.getIcon().image.image);
                    // A loaded width of exactly 20 is bumped to 21 so the check above does not run
                    // again on every draw.
                    if (width == 20) width++;
                }
                txOff = width/2 + 1;
            }
            String displayText = label;
            // A queued message index replaces the label for this draw, and advance moves the queue
            // on.
            if (messageQueue.pending > 0) {
                displayText = Marquee.textFor(messageQueue.pending);
                messageQueue.advance();
            }
            // The first match picks the text style: highlight, link, region, native font,
            // highlighted flag, then plain.
            if (style == styleHighlight) Widget.drawText(g, displayText, x+txOff, y, 2, (byte)1);
            else if (style == styleLink) Widget.drawText(g, displayText, x+txOff, y, 2, (byte)6);
            else if (style == styleRegion) Widget.drawText(g, displayText, x+txOff, y, 2, (byte)5);
            else if (GameState.nativeText) Fonts.nativeFont.drawString(g, displayText, x+txOff, y, 2);
            else if (highlighted) Widget.drawText(g, displayText, x+txOff, y, 2, (byte)5);
            else Widget.drawText(g, displayText, x+txOff, y, 2, (byte)0);
        }
    }

    /**
     * Align 2 puts the icon left of centred text; align 0 centres the icon at x + width / 2 and
     * starts the text at x + width + 6; other aligns draw no icon and leave txOff at 0.
     */
    public final void drawWithAlign(GfxContext g, int x, int y, int align, boolean cycle) {
        if (label == null) return;
        int txOff = 0;
        if (animation != null) {
            if (align == 2) {
                animation.drawFrame(frameOffset + (GameState.tick % frameCount), x-textWidth/2-1, y+height/2-1-labelOffset, 0, 3, g);
                txOff = width/2 + 1;
            } else if (align == 0) {
                animation.drawFrame(frameOffset + (GameState.tick % frameCount), x+width/2, y+height/2-1-labelOffset, 0, 3, g);
                txOff = width + 6;
            }
        } else if (picture != null) {
            if (align == 2) {
                picture.drawItemDefault(g, x-textWidth/2-1, y+height/2-1-labelOffset, 0, 0, (byte)7);
                txOff = width/2 + 1;
            } else if (align == 0) {
                picture.drawItemDefault(g, x+width/2, y+height/2-1-labelOffset, 0, 0, (byte)7);
                txOff = width + 6;
            }
        } else if (iconId > 0) {
            // Only ids above 0 are looked up; an icon whose image is not loaded yet is skipped and
            // the text keeps offset 0.
            IconRef icon = ItemRegistry.find(iconId);
            if (icon != null && icon.image != null) {
                if (align == 2) {
                    g.drawImage(icon.image, x-textWidth/2-1, y+height/2-1-labelOffset, 3);
                    txOff = width/2 + 1;
                } else if (align == 0) {
                    g.drawImage(icon.image, x+width/2, y+height/2-1-labelOffset, 3);
                    txOff = width + 6;
                }
            }
        }
        // Native text always uses the title font; otherwise cycle picks the heading font, and only
        // the remaining path can show the badge.
        if (GameState.nativeText) Fonts.titleFont.drawString(g, label, x+txOff, y-1, align);
        else if (cycle) Fonts.headingFont.drawString(g, label, x+txOff, y-1, align);
        else {
            if (font != null) font.drawString(g, label, x+txOff, y-1, align);
            else Fonts.TextRenderer.drawString(g, label, x+txOff, y-1, align);
            // The badge shows 8 of every 10 ticks while showBadge is set and GameScreen2 reports a
            // count above 0, just right of the label's half width.
            if (showBadge && GameScreen2.activeCount > 0 && (GameState.tick % 10) < 8) {
                int labelWidth = Fonts.TextRenderer.width(label);
                g.drawImage(InventoryPanel2.selectionImage, x+labelWidth/2+4, y, 3);
            }
        }
    }

    public final void drawSprite(GfxContext g, int x, int y, byte frameIndex) {
        // The given index wraps by frameCount, so any byte value picks a frame from offset to
        // offset + count - 1.
        animation.drawFrame(frameOffset + (frameIndex % frameCount), x, y, 0, 3, g);
    }

    public final void updateInput() {
        // While input is off, state and hovered keep their last values.
        if (!GameState.inputEnabled) return;
        if (style == styleRegion) {
            if (GameState.wasClicked(hitX, hitY, hitW, hitH)) {
                activate();
                GameState.pendingClick = false;
                state = STATE_ACTIVE;
            }
            return;
        }
        // The hit box is the box grown 5 px on each side and narrowed 6 px per press level, e.g.
        // boxWidth 70 with pressDepth 2 gives 58 and a 68 px wide box from posX - 34.
        int effectiveWidth = boxWidth;
        if (pressDepth > 0) effectiveWidth -= pressDepth * 6;
        if (GameState.pointerDown || GameState.dragging) {
            if (GameState.isPointerIn(posX - effectiveWidth/2 - 5, posY - boxHeight/2 - 5, effectiveWidth + 10, boxHeight + 10)) {
                state = STATE_HOVERED;
                hovered = true;
            } else {
                state = STATE_ACTIVE;
                hovered = false;
            }
        } else if (!GameState.isTouchMode()) {
            hovered = false;
            state = STATE_ACTIVE;
        }
        // pendingClick is cleared after activate because some dispatch branches return without
        // clearing it, so one click never reaches a second button.
        if (GameState.wasClicked(posX-effectiveWidth/2-5, posY-boxHeight/2-5, effectiveWidth+10, boxHeight+10)) {
            activate();
            GameState.pendingClick = false;
            state = STATE_ACTIVE;
        }
    }

    /**
     * Works like updateInput with the box moved up by yOffset, for content drawn with a vertical
     * shift.
     */
    public final void updateInputOffset(int yOffset) {
        if (!GameState.inputEnabled) return;
        if (style == styleRegion) {
            if (GameState.wasClicked(hitX, hitY, hitW, hitH)) {
                activate();
                GameState.pendingClick = false;
                state = STATE_ACTIVE;
            }
            return;
        }
        int effectiveWidth = boxWidth;
        if (pressDepth > 0) effectiveWidth -= pressDepth * 6;
        if (GameState.pointerDown || GameState.dragging) {
            if (GameState.isPointerIn(posX - effectiveWidth/2 - 5, posY - yOffset - boxHeight/2 - 5, effectiveWidth + 10, boxHeight + 10)) {
                state = STATE_HOVERED;
                hovered = true;
            } else {
                state = STATE_ACTIVE;
                hovered = false;
            }
        } else if (!GameState.isTouchMode()) {
            hovered = false;
            state = STATE_ACTIVE;
        }
        if (GameState.wasClicked(posX-effectiveWidth/2-5, posY-yOffset-boxHeight/2-5, effectiveWidth+10, boxHeight+10)) {
            activate();
            GameState.pendingClick = false;
            state = STATE_ACTIVE;
        }
    }

    /**
     * The hit box has a fixed height of 30 px from centerY - 15, whatever boxHeight is, and it
     * uses the given centre instead of posX and posY.
     */
    public final void updateHover(int centerX, int centerY) {
        int effectiveWidth = boxWidth;
        if (pressDepth > 0) effectiveWidth -= pressDepth * 6;
        if (GameState.pointerDown && !GameState.dragging) {
            if (GameState.isPointerIn(centerX - effectiveWidth/2 - 5, centerY - 10 - 5, effectiveWidth + 10, 30)) {
                state = STATE_HOVERED;
                hovered = true;
            } else {
                state = STATE_ACTIVE;
                hovered = false;
            }
        } else if (!GameState.isTouchMode() || GameState.dragging) {
            hovered = false;
            state = STATE_ACTIVE;
        }
        if (GameState.wasClicked(centerX-effectiveWidth/2-5, centerY-10-5, effectiveWidth+10, 30)) {
            activate();
            GameState.pendingClick = false;
            state = STATE_ACTIVE;
        }
    }

    private void drawBox(GfxContext g, int x, int y) {
        if (style == styleRegion) return;
        // more depth = narrower button
        int h = 24;
        int w = defaultWidth - 2;
        if (pressDepth > 0) w -= pressDepth * 6;
        if (style == styleMultiline) h = multilineHeight;
        else if (h > defaultHeight) h = defaultHeight;
        int frame = 0;
        if (hovered || flashTimer > 0) {
            if (GameState.tick % 20 < 4) frame = 0;
            else if (GameState.tick % 20 < 8) frame = 1;
            else frame = 2;
        }
        Widget.drawButtonFrame(g, x-w/2, y-h/2, w, h, frame);
    }

    /**
     * Uses a 3 px margin and shifts the box left by centerX; it sets only state, not hovered, so
     * drawBox's animation is unaffected.
     */
    public final void checkHover(int centerX, int centerY) {
        if (!isPositioned()) return;
        if (GameState.pointerDown || GameState.dragging) {
            if (GameState.isPointerIn(posX-boxWidth/2-3-centerX, posY-boxHeight/2-3, boxWidth+6, boxHeight+6)) {
                state = STATE_HOVERED;
            } else {
                state = STATE_ACTIVE;
            }
        } else {
            state = STATE_ACTIVE;
        }
    }

    public final boolean isPositioned() {
        // Both coordinates start at -1, so a button stays unplaced until setPlacement or
        // setPosition gives it non-negative values.
        return posX >= 0 && posY >= 0;
    }
}
