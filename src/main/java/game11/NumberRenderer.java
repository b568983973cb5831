/*
 * Draws numbers as rows of digit sprites, using sprite sheets picked by an integer type code and
 * loaded only when first needed. Each sheet lives in a static field. When a draw call finds its
 * sheet missing, it loads the sheet and returns without drawing, so the number first shows on a
 * later call. Digits are pulled out of the value from the lowest one up and drawn right to left,
 * with optional minus signs, group separators and animated icons. clearStatics drops every sheet
 * so that the next use loads it again.
 */
package game11;

public final class NumberRenderer
{
    private static SpriteSheet goldFont;
    private static SpriteSheet silverFont;
    private static SpriteSheet bronzeFont;
    private static SpriteSheet levelFont;
    private static SpriteSheet pointsFont;
    private static SpriteSheet timeFont;
    private static SpriteSheet wantedFont;
    private static SpriteSheet expFont;
    private static SpriteSheet hpFont;
    private static SpriteSheet mpFont;
    private static SpriteSheet lifeFont;
    private static SpriteSheet rankFont;
    /**
     * Animated sheet drawn to the left of type 25 numbers; it is loaded together with hpFont.
     */
    private static SpriteSheet badgeImage;
    
    static {
        // Registration runs once, when the class is first initialised, before initStatics.
        Static.regClass(110);
        initStatics();
    }
    
    /**
     * Types 16 and 25 move the row 16 pixels right and use a 12-pixel digit step, type 23 uses 15,
     * and every other type uses 8.
     */
    public static void drawNumber(final Painter painter, int value, int posX, int posY, final int type) {
        SpriteSheet spriteSheet;
        // A missing sheet is loaded and this frame's number is skipped.
        if ((spriteSheet = getFontById(type)) == null) {
            loadFont(type);
            return;
        }
        // Digits come from the magnitude; a negative value gets its minus sign drawn separately
        // after the digits.
        final int magnitude = MathUtil.abs(value);
        final byte countDigits = countDigits(magnitude);
        int step = 8;
        int offset = 0;
        if (type == 16 || type == 25) {
            offset += 16;
            step = 12;
        } else if (type == 23) {
            step = 15;
        }
        int divisor = 10;
        // posX is moved to the rightmost digit so that the row is centred on posX plus offset. For
        // example, 345 with step 8 moves it by 2 * 4 = 8, so the digits land at posX + 8, posX and
        // posX - 8.
        posX += offset + (countDigits - 1) * (step / 2);
        if (value < 0) {
            // Moves the row 5 pixels right to leave room for the minus sign on the left.
            posX += 5;
        }
        // digits are drawn right to left
        for (int i = 0; i < countDigits; ++i) {
            final int remainder = magnitude % divisor;
            // divisor holds 10^(i+1), so the remainder divided by 10^i gives digit i. For 345 at i
            // = 1, 345 % 100 = 45 and 45 / 10 = 4.
            final byte digit = (byte)(remainder / (divisor / 10));
            divisor *= 10;
            spriteSheet.drawIndexed(digit, posX, posY, 0, 3, painter);
            posX -= step;
            // Type 23 adds a 2-pixel gap after every third digit, which groups thousands.
            if (type == 23 && i % 3 == 2) {
                posX -= 2;
            }
        }
        if (value < 0) {
            // Frame 11 of the same sheet is the minus sign, placed just left of the highest digit.
            spriteSheet.drawIndexed(11, posX - 2, posY, 0, 3, painter);
        }
        if (type == 16) {
            posX -= 10;
            // timeFont is loaded by the same loadFont(16) call that loads levelFont, but it is
            // checked on its own because the digits may already be drawn.
            if (timeFont == null) {
                loadFont(type);
                return;
            }
            // The icon frame advances once every 3 ticks of the frame counter and wraps at the
            // sheet's frame count.
            timeFont.drawFrame(GameState.frameCounter / 3 % timeFont.frameCount, posX, posY, 0, 3, painter);
        } else if (type == 25) {
            posX -= 28;
            if (NumberRenderer.badgeImage == null) {
                loadFont(type);
                return;
            }
            // The badge frame advances once every 4 ticks and sits 28 pixels left of the last
            // digit position.
            NumberRenderer.badgeImage.drawFrame(GameState.frameCounter / 4 % NumberRenderer.badgeImage.frameCount, posX, posY, 0, 3, painter);
        }
    }
    
    /**
     * Draws the value times 100 in the wanted font, with a separator after every third digit. For
     * example, 1234 is drawn as 123400 with a separator between 123 and 400.
     */
    public static void drawLongNumber(final Painter painter, final int value, int posX, final int posY) {
        final SpriteSheet spriteSheet;
        if ((spriteSheet = getFontById(18)) == null) {
            loadFont(18);
            return;
        }
        // The multiplication is done in long, so values near the int limit do not wrap before
        // digits are counted.
        long number = value * 100L;
        final byte countDigits = countDigits(number);
        long divisor = 10L;
        // Moves posX right by half a digit step for each extra digit plus 3 pixels for each
        // separator. For example, 6 digits give 5 * 4 + 1 * 3 = 23.
        posX += (countDigits - 1 << 2) + (countDigits - 1) / 3 * 3;
        for (int i = 0; i < countDigits; ++i) {
            final long remainder = number % divisor;
            final int digit = (int)(remainder / (divisor / 10L));
            divisor *= 10L;
            spriteSheet.drawIndexed(digit, posX, posY, 0, 3, painter);
            // group separator after every third digit
            if (i % 3 == 2 && i < countDigits - 1) {
                posX -= 3;
                spriteSheet.drawIndexed(10, posX, posY, 0, 3, painter);
            }
            posX -= 8;
        }
    }
    
    /**
     * Only type 17 draws anything, namely frame 0 of the points sheet; any other type does
     * nothing.
     */
    public static void drawIcon(final Painter painter, final int posX, final int posY, final int type) {
        switch (type) {
            case 17: {
                if (NumberRenderer.pointsFont == null) {
                    loadFont(type);
                    return;
                }
                NumberRenderer.pointsFont.drawIndexed(0, posX, posY, 0, 3, painter);
                break;
            }
        }
    }
    
    /**
     * Types 20 and 25 share hpFont. Any type without a case gives null, and callers treat null as
     * "not loaded yet".
     */
    private static SpriteSheet getFontById(final int type) {
        if (type == 13) {
            return NumberRenderer.goldFont;
        }
        if (type == 14) {
            return NumberRenderer.silverFont;
        }
        if (type == 15) {
            return NumberRenderer.bronzeFont;
        }
        if (type == 19) {
            return NumberRenderer.expFont;
        }
        if (type == 20) {
            return NumberRenderer.hpFont;
        }
        if (type == 22) {
            return NumberRenderer.lifeFont;
        }
        if (type == 21) {
            return NumberRenderer.mpFont;
        }
        if (type == 16) {
            return NumberRenderer.levelFont;
        }
        if (type == 23) {
            return NumberRenderer.rankFont;
        }
        if (type == 18) {
            return NumberRenderer.wantedFont;
        }
        if (type == 25) {
            return NumberRenderer.hpFont;
        }
        return null;
    }
    
    /**
     * Counts decimal digits by comparing against powers of ten. Anything below 10, including
     * negatives, counts as 1, and anything at or above 10^10 counts as 11.
     */
    private static byte countDigits(final long n) {
        if (n < 10L) {
            return 1;
        }
        if (n < 100L) {
            return 2;
        }
        if (n < 1000L) {
            return 3;
        }
        if (n < 10000L) {
            return 4;
        }
        if (n < 100000L) {
            return 5;
        }
        if (n < 1000000L) {
            return 6;
        }
        if (n < 10000000L) {
            return 7;
        }
        if (n < 100000000L) {
            return 8;
        }
        if (n < 1000000000L) {
            return 9;
        }
        if (n < 10000000000L) {
            return 10;
        }
        return 11;
    }
    
    /**
     * Each type creates only its own sheets. Types 16 and 23 both create the rank, level and time
     * sheets together, and type 25 recreates hpFont along with the badge.
     */
    private static void loadFont(final int type) {
        if (type == 13) {
            NumberRenderer.goldFont = new SpriteSheet(237, 12, 12, 5);
        }
        if (type == 14) {
            NumberRenderer.silverFont = new SpriteSheet(235, 12, 12, 5);
        }
        if (type == 15) {
            NumberRenderer.bronzeFont = new SpriteSheet(236, 12, 12, 5);
        }
        if (type == 17) {
            NumberRenderer.pointsFont = new SpriteSheet(232, 47, 14);
        }
        if (type == 19) {
            NumberRenderer.expFont = new SpriteSheet(234, 12, 12, 5);
        }
        if (type == 20) {
            NumberRenderer.hpFont = new SpriteSheet(228, 12, 12, 5);
        }
        if (type == 22) {
            NumberRenderer.lifeFont = new SpriteSheet(229, 12, 12, 5);
        }
        if (type == 21) {
            NumberRenderer.mpFont = new SpriteSheet(230, 12, 12, 5);
        }
        if (type == 16 || type == 23) {
            NumberRenderer.rankFont = new SpriteSheet(390, 22, 22, 5);
        }
        if (type == 16 || type == 23) {
            NumberRenderer.levelFont = new SpriteSheet(231, 16, 16, 5);
        }
        if (type == 16 || type == 23) {
            NumberRenderer.timeFont = new SpriteSheet(233, 32, 14);
        }
        if (type == 18) {
            NumberRenderer.wantedFont = new SpriteSheet(ImageLoader.load("/interface/numwanted.png"), 7, 11, 5);
        }
        if (type == 25) {
            NumberRenderer.hpFont = new SpriteSheet(228, 12, 12, 5);
            NumberRenderer.badgeImage = new SpriteSheet(399, 61, 16);
        }
    }
    
    /**
     * Works like drawLongNumber but without the times-100 step, and every digit and separator is
     * drawn at y 128 whatever posY holds.
     */
    public static void drawSmallNumber(final Painter painter, final int value, int posX, final int posY) {
        final SpriteSheet spriteSheet;
        if ((spriteSheet = getFontById(18)) == null) {
            loadFont(18);
            return;
        }
        long number = value;
        final byte countDigits = countDigits(number);
        long divisor = 10L;
        posX += (countDigits - 1 << 2) + (countDigits - 1) / 3 * 3;
        for (int i = 0; i < countDigits; ++i) {
            final int digit = (int)(number % divisor / (divisor / 10L));
            divisor *= 10L;
            spriteSheet.drawIndexed(digit, posX, 128, 0, 3, painter);
            if (i % 3 == 2 && i < countDigits - 1) {
                posX -= 3;
                spriteSheet.drawIndexed(10, posX, 128, 0, 3, painter);
            }
            posX -= 8;
        }
    }
    
    /**
     * Has nothing to set up, because every sheet is loaded lazily by loadFont.
     */
    public static void initStatics() {
    }
    
    /**
     * After this call, each draw method reloads its sheet on first use and skips drawing on that
     * call.
     */
    public static void clearStatics() {
        NumberRenderer.goldFont = null;
        NumberRenderer.silverFont = null;
        NumberRenderer.bronzeFont = null;
        NumberRenderer.levelFont = null;
        NumberRenderer.pointsFont = null;
        NumberRenderer.timeFont = null;
        NumberRenderer.wantedFont = null;
        NumberRenderer.expFont = null;
        NumberRenderer.hpFont = null;
        NumberRenderer.mpFont = null;
        NumberRenderer.lifeFont = null;
        NumberRenderer.rankFont = null;
        NumberRenderer.badgeImage = null;
    }
}
