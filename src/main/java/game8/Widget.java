package game8;

/**
 * Base of screens, dialogs and handlers: soft-key commands, focus buttons, the shared UI images,
 * draw helpers, button placement, clamp helpers and the input/paint hooks.
 */
public class Widget {

    // soft-key commands: left, centre (fire), right
    public Button leftCommand;
    public Button centerCommand;
    public Button rightCommand;
    public Button hoverButton;
    public Button focusedButton;
    public Button defaultButton;
    public Button focusButton;
    public Button backButton;
    public Button primaryButton;
    public Button secondaryButton;

    // ---- input hooks --------------------------------------------------------------------------

    /** Called by Button.activate for buttons whose listener is this widget. */
    public void handleAction(int id, int param) {
        onCommand(id, param);
    }

    public void onCommand(int id, int param) {
    }

    /** The same entry point under the name GameState's handlers use. */
    public void dispatch(int id, int param) {
        handleAction(id, param);
    }

    public void paint(GfxContext g) {
        paintSoftKeys(g);
    }

    public void update() {
        updateInput();
    }

    /** A screen without soft-key commands takes its active button on the left key and its default button on the right. */
    private Button leftSoftKey() {
        // Without a left command the active button takes the left soft key; it may be null, in
        // which case the key does nothing.
        return leftCommand != null ? leftCommand : activeButton;
    }

    private Button rightSoftKey() {
        return rightCommand != null ? rightCommand : defaultButton;
    }

    /** Soft-key buttons take touch input; the fire key runs the centre command. */
    public void updateInput() {
        // Uses the same fallbacks as handleSoftKeys and paintSoftKeys, so a fallback button is
        // drawn, touched and keyed alike.
        Button left = leftSoftKey();
        Button right = rightSoftKey();
        if (left != null) left.updateInput();
        if (centerCommand != null) centerCommand.updateInput();
        if (right != null) right.updateInput();
    }

    public void handleInput() {
        handleKeys();
    }

    /**
     * Left/right soft keys and fire run the matching command. A screen without soft-key commands
     * takes its active button on the left key and its default button on the right key.
     */
    public void handleKeys() {
        handleSoftKeys();
    }

    /** The soft keys alone, for screens whose handleKeys also takes other keys. */
    public void handleSoftKeys() {
        Button left = leftSoftKey();
        Button right = rightSoftKey();
        // Only one key is handled per call: left beats right, and right beats fire. Each key is
        // cleared before activate, so the press is not handled again by anything that reads the
        // key state afterwards.
        if (left != null && GameState.keys[GameState.KEY_SOFT_LEFT]) {
            GameState.clearKey(GameState.KEY_SOFT_LEFT);
            left.activate();
        } else if (right != null && GameState.keys[GameState.KEY_SOFT_RIGHT]) {
            GameState.clearKey(GameState.KEY_SOFT_RIGHT);
            right.activate();
        } else if (centerCommand != null && GameState.keys[5]) {
            GameState.clearKey(5);
            centerCommand.activate();
        }
    }

    /** The pointer hook stands under three names (handlePointer, handleTouch, handleClick); each runs the next. */
    public void handleTouch() {
        // The pointer names run in a chain, so overriding one of them changes what callers of the
        // outer names get.
        handleClick();
    }

    public void handlePointer() {
        handleTouch();
    }

    public void handleClick() {
        updateInput();
    }

    public void processInput() {
        handleInput();
    }

    public void finishInput() {
    }

    public void applyInput() {
    }

    public void onEnter() {
    }

    public void onHide() {
    }

    public void reset() {
    }

    /** Draws the soft-key commands along the bottom edge. */
    public void paintSoftKeys(GfxContext g) {
        Button left = leftSoftKey();
        Button right = rightSoftKey();
        // Left, centre and right use the same coordinates as placeButton slots 0, 2 and 1. For
        // example, with defaultHeight 20 and canvasHeight 320, y is 320 - 10 - 2 = 308.
        if (left != null) left.draw(g, Button.defaultWidth / 2 + 2, GameCanvas.canvasHeight - Button.defaultHeight / 2 - 2);
        if (centerCommand != null) centerCommand.draw(g, GameCanvas.centerX, GameCanvas.canvasHeight - Button.defaultHeight / 2 - 2);
        if (right != null) right.draw(g, GameCanvas.canvasWidth - Button.defaultWidth / 2 - 2, GameCanvas.canvasHeight - Button.defaultHeight / 2 - 2);
    }

    public void paintButtons(GfxContext g) {
        paintSoftKeys(g);
    }

    public void drawSoftKeys(GfxContext g) {
        paintSoftKeys(g);
    }

    public void drawStatus(GfxContext g) {
    }

    // ---- button placement ----------------------------------------------------------------------

    /**
     * Places a button on a soft-key slot along the bottom edge: 0 left, 1 right, 2 centre.
     * Returns the same button so callers can chain the assignment.
     */
    public static Button placeButton(Button b, int slot) {
        // A null button gives null, so a chained assignment just stores null.
        if (b == null) return null;
        int y = GameCanvas.canvasHeight - Button.defaultHeight / 2 - 2;
        int x;
        // Any slot other than 0 or 1 lands in the centre.
        if (slot == 0) x = Button.defaultWidth / 2 + 2;
        else if (slot == 1) x = GameCanvas.canvasWidth - Button.defaultWidth / 2 - 2;
        else x = GameCanvas.centerX;
        // Passes the button's own label back, so only the position changes.
        b.setPlacement(x, y, null, b.label);
        return b;
    }


    // ---- clamp helpers -------------------------------------------------------------------------

    /** Keeps value in 0..max; with wrap, stepping past one end goes to the other. */
    public static int clamp(int value, int max, boolean wrap) {
        // A negative max means an empty range, and the result is 0 whatever the value or wrap.
        if (max < 0) return 0;
        // Wrap sends any value past an end to the other end, not only a single step. With max 4,
        // -1 gives 4 and 9 gives 0; without wrap they give 0 and 4.
        if (value < 0) return wrap ? max : 0;
        if (value > max) return wrap ? 0 : max;
        return value;
    }

    public static int clamp(byte value, int max, boolean wrap) { return clamp((int) value, max, wrap); }

    // ---- text ----------------------------------------------------------------------------------

    /** Font for a text style: 0 plain, 1 highlight, 5 highlighted label, 6 link/title. */
    public static Fonts fontFor(byte style) {
        // Style 0 and every unlisted value fall to the default renderer.
        switch (style) {
            case 1: return Fonts.headingFont;
            case 5: return Fonts.plainFont;
            case 6: return Fonts.titleFont;
            default: return Fonts.TextRenderer;
        }
    }

    /**
     * The int is narrowed to a byte first, so 257 becomes style 1.
     */
    public static Fonts getFont(int style) { return fontFor((byte) style); }
    public static Fonts getIconFont(int style) { return fontFor((byte) style); }
    public static byte styleOf(byte flag) { return flag; }

    public static void drawText(GfxContext g, String text, int x, int y, int align, byte style) {
        if (text == null) return;
        // With native text the style is ignored and the native font draws every style.
        if (GameState.nativeText) Fonts.nativeFont.drawString(g, text, x, y, align);
        else fontFor(style).drawString(g, text, x, y, align);
    }

    /** The second style is the fallback used with native text. */
    public static void drawText(GfxContext g, String text, int x, int y, int align, byte style, byte nativeStyle) {
        // The chosen style still goes through the byte overload, which ignores it again under
        // native text.
        drawText(g, text, x, y, align, GameState.nativeText ? nativeStyle : style);
    }

    public static void drawText(GfxContext g, String text, int x, int y, int align, int style, int nativeStyle) {
        drawText(g, text, x, y, align, (byte) style, (byte) nativeStyle);
    }

    public static void drawStyledText(GfxContext g, String text, int x, int y, int align, byte style, byte nativeStyle) {
        drawText(g, text, x, y, align, style, nativeStyle);
    }

    /** Draws text clipped to width, scrolling it sideways when it is wider. */
    public static void drawScrolling(GfxContext g, String text, int x, int y, int width, int align, int style) {
        if (text == null) return;
        Fonts f = fontFor((byte) style);
        int w = f.width(text);
        if (w <= width) {
            f.drawString(g, text, x, y, align);
            return;
        }
        // The extra 20 gives a 10-pixel lead at each end. At the largest offset the text's right
        // end sits 10 pixels inside the clip.
        int range = w - width + 20;
        // The offset rises by 2 per tick up to range, then falls back, a back-and-forth sweep. For
        // example, text 100 wide in width 60 gives range 60, and off goes 0..60..0 every 60 ticks.
        int off = (GameState.tick * 2) % (range * 2);
        if (off > range) off = range * 2 - off;
        // Align 2 takes x as the centre; every other align takes x as the left edge, and the text
        // is then drawn left-aligned.
        int left = align == 2 ? x - width / 2 : x;
        // The clip is 2 pixels taller than a line at top and bottom, so glyphs aren't cut; it is
        // reset right after drawing.
        g.setClip(left, y - 2, width, GameState.lineHeight + 4);
        f.drawString(g, text, left + 10 - off, y, 0);
        GameState.resetClip(g);
    }

    public static String formatNumber(long value) {
        // The sign is taken off here and put back at the end, so the separators count digits only.
        String s = String.valueOf(value < 0 ? -value : value);
        StringBuffer sb = new StringBuffer();
        int n = s.length();
        for (int i = 0; i < n; i++) {
            // A dot goes before each group of three digits counted from the right. For example,
            // 1234567 gives "1.234.567", and -1234 gives "-1.234".
            if (i > 0 && (n - i) % 3 == 0) sb.append('.');
            sb.append(s.charAt(i));
        }
        return value < 0 ? "-" + sb.toString() : sb.toString();
    }

    // ---- frames and panels ---------------------------------------------------------------------

    /** Rounded panel: style 0 plain, 1 dark, other values the light variant. */
    public static void drawPanel(GfxContext g, int x, int y, int w, int h, byte style, int border) {
        int fill = style == 0 ? 0xFF3A2A1A : (style == 1 ? 0xFF1E1E2A : 0xFFF3E3B4);
        g.setColor(0xFF000000);
        // The black rectangle extends border pixels past each side and the fill is painted over
        // it, so only a border-wide rim stays black. Border 0 leaves no rim.
        g.fillRoundRect(x - border, y - border, w + border * 2, h + border * 2, 4, 4);
        g.setColor(fill);
        g.fillRoundRect(x, y, w, h, 4, 4);
    }

    public static void drawPanel(GfxContext g, int x, int y, int w, int h) { drawPanel(g, x, y, w, h, (byte) 0, 1); }
    public static void drawPanel(GfxContext g, int x, int y, int w, int h, int style) { drawPanel(g, x, y, w, h, (byte) style, 1); }

    public static void drawFrame(GfxContext g, int x, int y, int w, int h, byte style, int border) {
        drawPanel(g, x, y, w, h, style, border);
        g.setColor(0xFFF3B74E);
        // Drawn inside the panel's own w by h box, over the fill, not over the black rim.
        g.drawRect(x, y, w - 1, h - 1);
    }

    public static void drawFrame(GfxContext g, int x, int y, int w, int h, int style) { drawFrame(g, x, y, w, h, (byte) style, 1); }
    public static void drawBox(GfxContext g, int x, int y, int w, int h, int style) { drawFrame(g, x, y, w, h, (byte) style, 1); }
    /**
     * Same as drawBox but with a 2-pixel rim.
     */
    public static void drawWindow(GfxContext g, int x, int y, int w, int h, int style) { drawFrame(g, x, y, w, h, (byte) style, 2); }

    public static void fillRoundRect(GfxContext g, int x, int y, int w, int h, int color) {
        // Colour 0 means the plain panel brown, so a value of 0 can never be drawn as such.
        g.setColor(color == 0 ? 0xFF3A2A1A : color);
        g.fillRoundRect(x, y, w, h, 4, 4);
    }

    /** Button box; frame 0 idle, 1 and 2 the pressed/flash steps. */
    public static void drawButtonFrame(GfxContext g, int x, int y, int w, int h, int frame) {
        g.setColor(frame == 0 ? 0xFF8B5A2B : (frame == 1 ? 0xFFB07A3B : 0xFFD8A04E));
        g.fillRoundRect(x, y, w, h, 4, 4);
        g.setColor(0xFF000000);
        g.drawRect(x, y, w - 1, h - 1);
    }

    public static void paintFrame(GfxContext g, int x, int y, int w, int h, byte style, int border) {
        drawFrame(g, x, y, w, h, style, border);
    }

    public static void paintFrame(GfxContext g, int x, int y, int w, int h) {
        drawFrame(g, x, y, w, h, (byte) 0, 1);
    }

    /** Page dots for a carousel: mode is the current page. */
    public static void drawPager(GfxContext g, int x, int y, int w, int h, int mode) {
        drawPanel(g, x - w / 2, y - h / 2, w, h, (byte) 1, 1);
    }

    /** Fills the background of an item cell. */
    public static void fillBox(GfxContext g, int x, int y, int w, int h) {
        g.setColor(0xFF2A1E12);
        g.fillRect(x, y, w, h);
    }

    /** Images of the roll (dice) dialog, loaded on first use. */
    public static void loadRollImages() {
        // Loads only once; later calls keep the same six images.
        if (rollImages != null) return;
        rollImages = new Bitmap[6];
        for (int i = 0; i < rollImages.length; i++) {
            // The image names are roll0.png through roll5.png, one per array slot.
            rollImages[i] = Bitmap.load("/interface/roll" + i + ".png");
        }
    }

    /** Soft-key status (1 = a mode screen is active), read through GameScreen.isModeActive. */
    public byte status;


    /** Item cell background (ItemGridDialog's cells), outlined when style > 0. */
    public static void drawItemCell(GfxContext g, int x, int y, int w, int h, int style) {
        drawItemBackground(g, x, y, w, h);
        // Styles 0 and below give an unoutlined cell.
        if (style > 0) {
            g.setColor(0xFFF3B74E);
            g.drawRect(x, y, w - 1, h - 1);
        }
    }

    public static void drawItemBackground(GfxContext g, int x, int y, int w, int h) {
        g.setColor(0xFF2A1E12);
        g.fillRoundRect(x, y, w, h, 4, 4);
    }

    public static void drawLabel(GfxContext g, String text, int x, int y, int align, int style, int nativeStyle) {
        drawText(g, text, x, y, align, (byte) style, (byte) nativeStyle);
    }

    public static void drawSlot(GfxContext g, int x, int y, int w, int h, byte style, int border) {
        drawFrame(g, x, y, w, h, style, border);
    }

    public static void drawSlotFrame(GfxContext g, int x, int y, int w, int h, byte style, int border) {
        drawFrame(g, x, y, w, h, style, border);
    }

    /** Font used for chat lines of an icon/colour id. */
    public static Fonts lookupIcon(int id) {
        return fontFor((byte) id);
    }

    public static SpriteSheet levelUpImage;

    public static void drawBorderedText(GfxContext g, String text, int x, int y, int align, int style, int nativeStyle) {
        drawText(g, text, x, y, align, (byte) style, (byte) nativeStyle);
    }

    public static void drawCentered(GfxContext g, String text, int x, int y, int align, int style, int nativeStyle) {
        drawText(g, text, x, y, align, (byte) style, (byte) nativeStyle);
    }

    public static void drawOutlinedText(GfxContext g, String text, int x, int y, int align, int style, int nativeStyle) {
        drawText(g, text, x, y, align, (byte) style, (byte) nativeStyle);
    }

    public static void drawHeader(GfxContext g, String text, int x, int y, int align) {
        // Style 6 is the title font unless native text is on.
        drawText(g, text, x, y, align, (byte) 6);
    }

    /** Plain text in the default style. */
    public static void drawText(GfxContext g, String text, int x, int y, int align) {
        drawText(g, text, x, y, align, (byte) 0);
    }

    public static void drawText(GfxContext g, String text, int x, int y, int align, int style) {
        drawText(g, text, x, y, align, (byte) style);
    }

    public static void drawStyledText(GfxContext g, String text, int x, int y, int align, int style, int nativeStyle) {
        drawText(g, text, x, y, align, (byte) style, (byte) nativeStyle);
    }

    public void draw(GfxContext g) {
    }

    public static void drawCell(GfxContext g, int x, int y, int w, int h, int style) {
        drawItemCell(g, x, y, w, h, style);
    }


    public static int ANCHOR;
    public static SpriteSheet DEFAULT_STYLE;
    public static SpriteSheet TYPE_ICON;
    public Button activeButton;
    public Button activeTab;
    public static SpriteSheet alignDefault;
    public static SpriteSheet arrowBtns;
    public static Bitmap arrowIcon;
    public static Bitmap arrowImage;
    public static SpriteSheet arrowSprite;
    public static SpriteSheet avatarSprites;
    public static Bitmap background;
    public static Bitmap badgeImage;
    public static SpriteSheet badgeSheet;
    public static Bitmap bannerIcon;
    public static Bitmap bar;
    public static SpriteSheet barSprite;
    public static SpriteSheet border;
    public int boxHeight;
    public int boxWidth;
    public int boxX;
    public int boxY;
    public static Bitmap bubbleImage;
    public static Bitmap bubbleTail;
    public static Bitmap buttonSheet;
    public static Bitmap checkBoxImage;
    public static SpriteSheet checkIcons;
    public static SpriteSheet checkMarkSprite;
    public static Bitmap checkboxImage;
    public static SpriteSheet clanLevelUpImage;
    public static SpriteSheet coinSprite;
    /** UI palette; 4 is the row separator (the frame brown of drawFrame). */
    public static int[] colors = {0xFF000000, 0xFFFFFFFF, 0xFF3A2A1A, 0xFFF3B74E, 0xFF8B5A2B};
    public static Widget combatMenu;
    public static Widget combatPanel;
    public Object content;
    public ObjectList controls;
    public static Bitmap[] cornerIcons;
    public static Bitmap countBadge;
    public static Bitmap cursorIcon;
    public static Bitmap cursorImage;
    public static SpriteSheet defaultFont;
    public static SpriteSheet defaultIcon;
    public static SpriteSheet disabledMarkSprite;
    public static Bitmap dungeonIcon;
    public static SpriteSheet dungeonStateSprite;
    public static SpriteSheet effectSheetA;
    public static SpriteSheet effectSheetB;
    public static Bitmap emptyCellImage;
    public static Widget focusedWidget;
    public static Bitmap frame;
    public static Bitmap gaugeImage;
    public static SpriteSheet ghostSprite;
    public Bitmap handIcon;
    public String heading;
    public static SpriteSheet hitSprites;
    public static SpriteSheet icon;
    public static SpriteSheet iconBack;
    public static Bitmap iconFrame;
    public static SpriteSheet iconLogin;
    public static SpriteSheet iconRenderer;
    public static SpriteSheet iconServer;
    public static Bitmap iconSheet;
    public static SpriteSheet iconSprite;
    public static SpriteSheet iconSprites;
    public static SpriteSheet iconTop;
    public static SpriteSheet icons;
    public int labelWidth;
    public int left;
    public int listHeight;
    public int listTop;
    public static Bitmap markerImage;
    public static SpriteSheet markers;
    public static Bitmap nameSprite;
    public static SpriteSheet overlay;
    public static SpriteSheet overlayIcons;
    public static Bitmap[] overlayImages;
    public Object owner;
    public static int panelColor;
    public int panelHeight;
    public Object parent;
    public boolean paused;
    public static Widget pendingWidget;
    public static SpriteSheet placeholderIcons;
    public static SpriteSheet placeholderSprite;
    public static SpriteSheet pointerSprite;
    public static int popupHeight;
    public static int popupWidth;
    public static Bitmap readyIcon;
    public static Bitmap[] rollImages;
    public int rowHeight;
    public static SpriteSheet rowStateSprite;
    public Button secondButton;
    public Button selectButton;
    public Button selectedButton;
    public static Bitmap selectionImage;
    public static Bitmap selectionMark;
    public static SpriteSheet selectorSprite;
    public static Bitmap shadowImage;
    public static Bitmap shadowSprite;
    public static SpriteSheet sideArrows;
    public static SpriteSheet slotIcons;
    public static SpriteSheet slotSprite;
    public static Bitmap socketIcon;
    public static SpriteSheet sparkle;
    public static SpriteSheet spriteSheet;
    public static SpriteSheet statIcons;
    public static SpriteSheet statusIcons;
    public static Bitmap tabA;
    public static SpriteSheet tabSprite;
    public static int[] tiles;
    public static Bitmap tooltipBackground;
    public int top;
    public static Bitmap tradeIcon;
    public static Bitmap upgradeIcon;
    public static SpriteSheet valueIconSprite;

    public void handleFocus() {
    }

    public void layout(int a0, ObjectList a1) {
    }

    public void performAction(int group, int choice) {
    }

    public void updateCommands() {
    }

    public void updateCursor() {
    }

    public void updateFocus() {
    }

    public void updateLayout() {
    }
}
