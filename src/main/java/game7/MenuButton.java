/*
 * Holds one on-screen button: its label, optional icon or sprite, position and hit box, and the
 * action it runs when clicked or activated by key. Callers set it up with place or setPosition and
 * the icon setters, then each frame call one of the draw methods and one of checkClick,
 * checkClickOffset or updateHoverAt, which update state and hovered and call fire on a click. fire
 * sends actionId and actionArg to the handler, or otherwise to the active overlay, the manager or
 * the current screen, and sets cooldown, which the draw methods count down and use to flash the
 * panel. The mode field chooses how the label is drawn and whether a fixed click area replaces the
 * centred hit box.
 */
package game7;

public final class MenuButton {

    public String text;
    public String[] lines;
    public Action owner;
    public Draw actionHandler;
    public int actionId;
    /**
     * Second value passed with actionId on fire; -1 unless the four-argument constructor sets it.
     */
    public int actionArg = -1;
    public boolean hovered = false;
    /**
     * Each step narrows the drawn box and the hit box by 6 px.
     */
    public int shrinkSteps = 0;
    private int frameCount;
    /**
     * First frame of this button's run inside the icon sheet; frames shown are frameOffset through
     * frameOffset + frameCount - 1.
     */
    private int frameOffset;
    /**
     * Set to 5 by fire and lowered by one on each draw call; while above zero the panel flashes as
     * if hovered.
     */
    public int cooldown;
    public TileSheet icon;
    private TileSheet overlayIcon;
    public int iconWidth;
    private int iconHeight;
    private int textWidth;
    public int width;
    private int height;
    /**
     * -1 means not placed, in which case drawAt uses the coordinates it is given.
     */
    public int posX = -1, posY = -1;
    /**
     * Icon frame index: 1 while pressed inside the hit box, 0 otherwise.
     */
    public int state;
    public static int defaultWidth;
    public static int defaultHeight;
    public static int linesHeight;
    private byte mode = 0;
    public static byte MODE_PLAIN;
    private static byte MODE_LINES;
    private static byte MODE_AREA;
    private static byte MODE_RIGHT;
    private static byte MODE_LEFT;
    private boolean blinking = false;
    public boolean showsBadge = false;
    public boolean selectable = false;
    public boolean animated = false;
    private Fonts listener;
    public Item sprite;
    /**
     * Looked up through Item3.findById by drawLabeled only when no icon or sprite is set; -1 means
     * none.
     */
    private short iconId = -1;
    /**
     * Holds a one-shot label id that replaces text on the next drawText call.
     */
    private Marquee pendingText = new Marquee();
    public boolean dimmed = false;
    private int areaX, areaY, areaWidth, areaHeight;
    private int labelYOffset = 0;

    /**
     * Sets the default box size (70 by 30, 46 high for wrapped text) and the mode ids; the static
     * block runs it on class load.
     */
    public static void cinitclone() {
        defaultWidth = 70;
        defaultHeight = 30;
        linesHeight = 46;
        MODE_PLAIN = 0;
        MODE_LINES = 1;
        MODE_AREA = 2;
        MODE_RIGHT = 3;
        MODE_LEFT = 4;
    }
    static {
        Static.regClass(107);
        cinitclone();
    }

    public MenuButton(String label, Action action) {
        text = label;
        owner = action;
    }

    /**
     * This constructor and the next cast actionId to byte, so values above 127 wrap, for example
     * 200 becomes -56; the four-argument one keeps the full int.
     */
    public MenuButton(String label, int actionId) {
        text = label;
        this.actionId = (byte) actionId;
    }

    public MenuButton(String label, int actionId, Draw handler) {
        text = label;
        this.actionId = (byte) actionId;
        actionHandler = handler;
    }

    public MenuButton(String label, int actionId, int actionArg, Draw handler) {
        text = label;
        this.actionId = actionId;
        this.actionArg = actionArg;
        actionHandler = handler;
    }

    /**
     * Wraps to 66 px with the defaults; call before place so a sheetless button gets the taller 46
     * px box.
     */
    public final void wrapText() {
        lines = Fonts.metrics.wrap(text, defaultWidth - 4);
        mode = MODE_LINES;
    }

    public final void setModeLeft() {
        mode = MODE_LEFT;
    }

    public final void setModeRight() {
        mode = MODE_RIGHT;
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    public final void startBlinking(boolean enable) {
        blinking = true;
    }

    public final void setListener(Fonts listener) {
        this.listener = listener;
    }

    public final void addText(int id) {
        pendingText.add(id);
    }

    /**
     * Uses a fixed 20 by 20 icon size and lifts the icon 4 px; textWidth is measured from the
     * current text with whichever font is active.
     */
    public final void setIconId(short iconId) {
        this.iconId = iconId;
        iconWidth = 20;
        iconHeight = 20;
        labelYOffset = 4;
        if (GameState.altFonts) {
            textWidth = Fonts.altFont.width(text);
        } else {
            textWidth = Fonts.metrics.width(text);
        }
    }

    public final void setSprite(Item item) {
        sprite = item;
        iconWidth = 20;
        iconHeight = 20;
        labelYOffset = 4;
        if (GameState.altFonts) {
            textWidth = Fonts.altFont.width(text);
        } else {
            textWidth = Fonts.metrics.width(text);
        }
    }

    /**
     * In area mode clicks are tested against this rectangle instead of the centred box, and
     * drawBox draws no panel.
     */
    public final void setClickArea(int x, int y, int w, int h) {
        areaX = x;
        areaY = y;
        areaWidth = w;
        areaHeight = h;
        mode = MODE_AREA;
    }

    /**
     * Animates through every frame of the sheet, starting at frame 0.
     */
    public final void setIcon(TileSheet icon) {
        this.icon = icon;
        iconWidth = this.icon.cellWidth;
        iconHeight = this.icon.cellHeight;
        frameCount = this.icon.count;
        frameOffset = 0;
        if (GameState.altFonts) {
            textWidth = Fonts.altFont.width(text);
        } else {
            textWidth = Fonts.metrics.width(text);
        }
    }

    /**
     * Animates only frames offset to offset + frames - 1; for example offset 4 and 3 frames cycle
     * 4, 5, 6.
     */
    public final void setIconAt(TileSheet sheet, int frames, int offset, int labelOffset) {
        icon = sheet;
        iconWidth = this.icon.cellWidth;
        iconHeight = this.icon.cellHeight;
        labelYOffset = labelOffset;
        frameCount = frames;
        frameOffset = offset;
        if (GameState.altFonts) {
            textWidth = Fonts.altFont.width(text);
        } else {
            textWidth = Fonts.metrics.width(text);
        }
    }

    /**
     * Splits the image into two stacked cells of full width and half height, giving frame 0 for
     * idle and frame 1 for pressed.
     */
    public final void setTextIcon(int x, int y, ImageLoader src, String label, int state) {
        place(x, y, new TileSheet(src, ImageLoader.getWidth(src.image), ImageLoader.getHeight(src.image) / 2), label);
    }

    /**
     * With a sheet, the hit box is the cell size but at least 28 by 28 so small icons stay
     * tappable; without one it uses the defaults.
     */
    public final void place(int x, int y, TileSheet sheet, String text) {
        this.text = text;
        posX = x;
        posY = y;
        overlayIcon = sheet;
        if (overlayIcon != null) {
            width = overlayIcon.cellWidth;
            height = overlayIcon.cellHeight;
            if (width < 28) {
                width = 28;
            }
            if (height < 28) {
                height = 28;
            }
        } else {
            width = defaultWidth;
            height = defaultHeight;
            if (mode == MODE_LINES) {
                height = linesHeight;
            }
        }
    }

    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    /**
     * Dispatches the action, with the button's own handler taking priority.
     */
    public final void fire() {
        cooldown = 5;
        // With owner set nothing is dispatched here; the click is consumed and the top screen is
        // popped.
        if (owner == null) {
            // After the handler returns, control falls through to consume the click and pop the
            // top screen.
            if (actionHandler != null) {
                actionHandler.onChange(actionId, actionArg);
            } else {
                // Fallback order is active overlay, then the manager when enabled, then the
                // overlay screen, then the root screen; only the overlay case pops the screen.
                if (GameState.activeOverlay != null) {
                    GameState.activeOverlay.onCommand(actionId, actionArg);
                    GameState.clicked = false;
                    GameState.popScreen();
                    GameState.refreshScreen();
                    return;
                }
                if (Manager.enabled) {
                    Manager.getInstance().onCommand(actionId, actionArg);
                    return;
                }
                if (GameState.overlayScreen != null) {
                    GameState.overlayScreen.onCommand(actionId, actionArg);
                    return;
                }
                GameState.rootScreen.onCommand(actionId, actionArg);
                return;
            }
        }
        GameState.clicked = false;
        GameState.popScreen();
        GameState.refreshScreen();
    }

    /**
     * Each call also ticks cooldown down, so flashing lasts 5 draws after a fire.
     */
    public final void drawAt(Painter g, int x, int y) {
        if (cooldown > 0) {
            cooldown--;
        }
        int frame = state;
        // An idle animated button alternates frames 0 and 1 every 8 ticks.
        if (animated && state == 0) {
            frame = GameState.tick / 8 % 2;
        }
        // A placed button ignores x and y and draws at its stored position.
        if (isPlaced()) {
            if (overlayIcon != null) {
                overlayIcon.drawTile(frame, posX, posY, 0, 3, g);
            } else {
                drawBox(g, posX, posY);
            }
            drawText(g, posX, posY - 6, 2);
        } else {
            if (overlayIcon != null) {
                overlayIcon.drawTile(frame, x, y, 0, 3, g);
            } else {
                drawBox(g, x, y);
            }
            drawText(g, x, y - 6, 2);
        }
    }

    public final void draw(Painter g) {
        if (cooldown > 0) {
            cooldown--;
        }
        int frame = state;
        if (animated && state == 0) {
            frame = GameState.tick / 8 % 2;
        }
        // Frame 0 draws the sheet, so this needs a sheet from place; other frames draw a 52 by 20
        // panel centred on the position.
        if (frame == 0) {
            overlayIcon.drawTile(frame, posX, posY, 0, 3, g);
        } else {
            int panelState = 0;
            if (hovered || cooldown > 0) {
                // The flash cycles every 20 ticks: panel state 0 for 4 ticks, 1 for 4, then 2 for
                // 12; tick 25 gives 5 and so state 1.
                panelState = GameState.tick % 20 < 4 ? 0 : (GameState.tick % 20 < 8 ? 1 : 2);
            }
            Draw.drawPanel(g, posX - 26, posY - 10, 52, 20, panelState);
        }
        drawText(g, posX, posY - 6, 2);
    }

    public final void drawStatic(Painter g, int x, int y) {
        if (cooldown > 0) {
            cooldown--;
        }
        int frame = state;
        if (animated && state == 0) {
            frame = GameState.tick / 8 % 2;
        }
        if (overlayIcon != null) {
            overlayIcon.drawTile(frame, x, y, 0, 3, g);
        } else {
            drawBox(g, x, y);
        }
        drawText(g, x, y - 6, 2);
    }

    public final void drawCentered(Painter g, int x, int y) {
        drawText(g, x, y, 2);
    }

    /**
     * The anchor argument is not read; text is always drawn with anchor 2.
     */
    private void drawText(Painter g, int x, int y, int anchor) {
        int offset = 0;
        // While blinking, the label is hidden during ticks 16 to 19 of every 20.
        if (blinking && GameState.tick % 20 > 15) {
            return;
        }
        if (mode == MODE_LINES) {
            int lineCount = lines.length;
            for (int i = 0; i < lineCount; i++) {
                // Wrapped lines are centred on y; with linesHeight 46 three lines use 13 px
                // spacing at y - 12, y + 1, y + 14, and two lines use 18 px spacing at y - 9 and y
                // + 9.
                if (lineCount == 3) {
                    Draw.drawText(g, lines[i], x, y - linesHeight / 7 * (lineCount - 1) + i * ((linesHeight << 1) / 7), 2, (byte) 0);
                } else {
                    Draw.drawText(g, lines[i], x, y - linesHeight / 5 * (lineCount - 1) + i * ((linesHeight << 1) / 5), 2, (byte) 0);
                }
            }
            return;
        }
        // The icon is drawn left of the centred text and the text is pushed right by half the icon
        // width so the pair stays roughly centred.
        if (icon != null) {
            icon.drawTile(frameOffset + GameState.frameCounter % frameCount, x - textWidth / 2 - 1, y + iconHeight / 2 - 1 - labelYOffset, 0, 3, g);
            offset = iconWidth / 2 + 1;
        } else if (sprite != null) {
            sprite.drawIcon(g, x - textWidth / 2 - 1, y + iconHeight / 2 - 1 - labelYOffset, 0, 0, (byte) 7);
            // Replaces the placeholder width 20 with the effect icon's real width once; a real
            // width of 20 is stored as 21 so the lookup does not repeat.
            if (iconWidth == 20 && sprite.getEffectBase() != null && sprite.getEffectBase().icon != null) {
                iconWidth = ImageLoader.getWidth(sprite.getEffectBase().icon.image);
                if (iconWidth == 20) {
                    iconWidth = 21;
                }
            }
            offset = iconWidth / 2 + 1;
        }
        String label = text;
        // The marquee label is shown for this one draw and then cleared.
        if (pendingText.textId > 0) {
            label = Marquee.textFor(pendingText.textId);
            pendingText.clear();
        }
        if (mode == MODE_LEFT) {
            Draw.drawText(g, label, x + offset, y, 2, (byte) 1);
        } else if (mode == MODE_RIGHT) {
            Draw.drawText(g, label, x + offset, y, 2, (byte) 6);
        } else if (mode == MODE_AREA) {
            Draw.drawText(g, label, x + offset, y, 2, (byte) 5);
        } else if (GameState.altFonts) {
            Fonts.altFont.drawText(g, label, x + offset, y, 2);
        } else if (dimmed) {
            Draw.drawText(g, label, x + offset, y, 2, (byte) 5);
        } else {
            Draw.drawText(g, label, x + offset, y, 2, (byte) 0);
        }
    }

    /**
     * Anchor 2 centres the icon before the text, anchor 0 puts the icon at x with the text 6 px
     * after it; other anchors draw no icon.
     */
    public final void drawLabeled(Painter g, int x, int y, int anchor, boolean highlighted) {
        if (text == null) {
            return;
        }
        int offset = 0;
        if (icon != null) {
            if (anchor == 2) {
                icon.drawTile(frameOffset + GameState.frameCounter % frameCount, x - textWidth / 2 - 1, y + iconHeight / 2 - 1 - labelYOffset, 0, 3, g);
                offset = iconWidth / 2 + 1;
            } else if (anchor == 0) {
                icon.drawTile(frameOffset + GameState.frameCounter % frameCount, x + iconWidth / 2, y + iconHeight / 2 - 1 - labelYOffset, 0, 3, g);
                offset = iconWidth + 6;
            }
        } else if (sprite != null) {
            if (anchor == 2) {
                sprite.drawIcon(g, x - textWidth / 2 - 1, y + iconHeight / 2 - 1 - labelYOffset, 0, 0, (byte) 7);
                offset = iconWidth / 2 + 1;
            } else if (anchor == 0) {
                sprite.drawIcon(g, x + iconWidth / 2, y + iconHeight / 2 - 1 - labelYOffset, 0, 0, (byte) 7);
                offset = iconWidth + 6;
            }
        } else if (iconId > 0) {
            ItemData data = Item3.findById(iconId);
            if (data != null && data.icon != null) {
                if (anchor == 2) {
                    g.drawImage(data.icon, x - textWidth / 2 - 1, y + iconHeight / 2 - 1 - labelYOffset, 3);
                    offset = iconWidth / 2 + 1;
                } else if (anchor == 0) {
                    g.drawImage(data.icon, x + iconWidth / 2, y + iconHeight / 2 - 1 - labelYOffset, 3);
                    offset = iconWidth + 6;
                }
            }
        }
        // The alternate font and highlight styles return early, so the badge below shows only with
        // the listener or default font.
        if (GameState.altFonts) {
            Fonts.titleFont.drawText(g, text, x + offset, y - 1, anchor);
            return;
        }
        if (highlighted) {
            Fonts.boldFont.drawText(g, text, x + offset, y - 1, anchor);
            return;
        }
        if (listener != null) {
            listener.drawText(g, text, x + offset, y - 1, anchor);
        } else {
            Fonts.TextRenderer.drawText(g, text, x + offset, y - 1, anchor);
        }
        // The lock badge sits just right of the centred label and is shown 8 of every 10 ticks
        // while readyCount is above zero.
        if (showsBadge && GameScreen2.readyCount > 0 && GameState.tick % 10 < 8) {
            int halfWidth = Fonts.TextRenderer.width(text);
            g.drawImage(Icons.lockIcon, x + halfWidth / 2 + 4, y, 3);
        }
    }

    /**
     * frameCount comes from setIcon or setIconAt, so one of them must run first.
     */
    public final void drawIcon(Painter g, int x, int y, byte frame) {
        icon.drawTile(frameOffset + frame % frameCount, x, y, 0, 3, g);
    }

    /**
     * Does nothing without pointer input.
     */
    public final void checkClick() {
        if (!GameState.interactive) {
            return;
        }
        if (mode == MODE_AREA) {
            if (GameState.clickedIn(areaX, areaY, areaWidth, areaHeight)) {
                fire();
                GameState.clicked = false;
                state = 0;
            }
        } else {
            // The hit box is the shrunk width and the height, padded by 5 px on every side; width
            // 70 with 2 shrink steps gives a 68 px box starting at posX - 34.
            int displayWidth = width;
            if (shrinkSteps > 0) {
                displayWidth -= shrinkSteps * 6;
            }
            // Pressing or dragging inside shows the pressed frame; with no pointer input the
            // button resets.
            if (GameState.pressed || GameState.dragged) {
                if (GameState.hoveredIn(posX - displayWidth / 2 - 5, posY - height / 2 - 5, displayWidth + 10, height + 10)) {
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
            // A click inside fires and consumes the click so other widgets checked later in the
            // same frame ignore it.
            if (GameState.clickedIn(posX - displayWidth / 2 - 5, posY - height / 2 - 5, displayWidth + 10, height + 10)) {
                fire();
                GameState.clicked = false;
                state = 0;
            }
        }
    }

    /**
     * Same as checkClick but the box is raised by offset, for buttons drawn in scrolled content.
     */
    public final void checkClickOffset(int offset) {
        if (!GameState.interactive) {
            return;
        }
        if (mode == MODE_AREA) {
            if (GameState.clickedIn(areaX, areaY, areaWidth, areaHeight)) {
                fire();
                GameState.clicked = false;
                state = 0;
            }
        } else {
            int displayWidth = width;
            if (shrinkSteps > 0) {
                displayWidth -= shrinkSteps * 6;
            }
            if (GameState.pressed || GameState.dragged) {
                if (GameState.hoveredIn(posX - displayWidth / 2 - 5, posY - offset - height / 2 - 5, displayWidth + 10, height + 10)) {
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
            if (GameState.clickedIn(posX - displayWidth / 2 - 5, posY - offset - height / 2 - 5, displayWidth + 10, height + 10)) {
                fire();
                GameState.clicked = false;
                state = 0;
            }
        }
    }

    /**
     * Tests a 30 px tall box centred 5 px above y; a drag cancels the pressed look, unlike
     * checkClick.
     */
    public final void updateHoverAt(int x, int y) {
        int displayWidth = width;
        if (shrinkSteps > 0) {
            displayWidth -= shrinkSteps * 6;
        }
        if (GameState.pressed && !GameState.dragged) {
            if (GameState.hoveredIn(x - displayWidth / 2 - 5, y - 10 - 5, displayWidth + 10, 30)) {
                state = 1;
                hovered = true;
            } else {
                state = 0;
                hovered = false;
            }
        } else if (!GameState.hasPointerInput() || GameState.dragged) {
            hovered = false;
            state = 0;
        }
        if (GameState.clickedIn(x - displayWidth / 2 - 5, y - 10 - 5, displayWidth + 10, 30)) {
            fire();
            GameState.clicked = false;
            state = 0;
        }
    }

    /**
     * Only updates state, with a 3 px margin and the box shifted left by x; it neither fires nor
     * changes hovered.
     */
    public final void updateHover(int x, int y) {
        if (isPlaced()) {
            if (GameState.pressed || GameState.dragged) {
                if (GameState.hoveredIn(posX - width / 2 - 3 - x, posY - height / 2 - 3, width + 6, height + 6)) {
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
     * Area-mode buttons get no panel.
     */
    private void drawBox(Painter g, int x, int y) {
        int boxHeight;
        if (mode == MODE_AREA) {
            return;
        }
        // One-line buttons are 24 px tall unless defaultHeight is smaller, and wrapped ones use
        // linesHeight.
        boxHeight = 24;
        int boxWidth = defaultWidth - 2;
        if (shrinkSteps > 0) {
            boxWidth -= 6 * shrinkSteps;
        }
        if (mode == MODE_LINES) {
            boxHeight = linesHeight;
        } else if (boxHeight > defaultHeight) {
            boxHeight = defaultHeight;
        }
        int panelState = 0;
        if (hovered || cooldown > 0) {
            panelState = GameState.tick % 20 < 4 ? 0 : (GameState.tick % 20 < 8 ? 1 : 2);
        }
        Draw.drawPanel(g, x - boxWidth / 2, y - boxHeight / 2, boxWidth, boxHeight, panelState);
    }

    /**
     * Both coordinates must be non-negative, so the default -1 counts as unplaced.
     */
    public final boolean isPlaced() {
        if (posX >= 0 && posY >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Zeroes every constant, after which all modes compare equal until cinitclone runs again.
     */
    public static void clears() {
        defaultWidth = 0;
        defaultHeight = 0;
        linesHeight = 0;
        MODE_PLAIN = 0;
        MODE_LINES = 0;
        MODE_AREA = 0;
        MODE_RIGHT = 0;
        MODE_LEFT = 0;
    }
}
