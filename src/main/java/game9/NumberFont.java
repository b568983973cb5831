package game9;

/**
 * Number/symbol renderer using sprite-sheet fonts.
 */
public final class NumberFont {

    private static Sprite digitsSmallA;     // 12x12 font (sprite 237)
    private static Sprite digitsSmallB;     // 12x12 font (sprite 235)
    private static Sprite digitsSmallC;     // 12x12 font (sprite 236)
    private static Sprite symbolFont;       // 47x14 symbol sheet (sprite 232)
    private static Sprite digitsWide;       // 32x14 sheet (sprite 233)
    private static Sprite digitsMedium;     // 16x16 font (sprite 231)
    private static Sprite digitsTiny;       // 7x11 font (loaded from file)
    private static Sprite digitsGreen;      // 12x12 font (sprite 234)
    private static Sprite digitsRed;        // 12x12 font (sprite 228)
    private static Sprite digitsBlue;       // 12x12 font (sprite 230)
    private static Sprite digitsOrange;     // 12x12 font (sprite 229)
    private static Sprite digitsLarge;      // 22x22 font (sprite 390)
    private static Sprite bigFont;          // 61x16 sheet (sprite 399)

    /**
     * Draws a number using the sprite-sheet font selected by fontType.
     * If the font is not loaded yet, it is loaded and nothing is drawn.
     *
     * Font type selection:
     *   13, 14, 15, 19, 20, 21, 22 -> 12x12 fonts
     *   16  -> 16x16 font plus an animated 32x14 sprite
     *   18  -> 7x11 font
     *   23  -> 22x22 font
     *   25  -> 12x12 font (sprite 228) plus an animated 61x16 sprite
     *
     * @param p        painter
     * @param value    number to draw (negative values get a minus sign)
     * @param originX  base X position
     * @param baseY    Y position
     * @param fontType font identifier
     */
    public static void drawNumber(Painter p, int value, int originX, int baseY, int fontType) {
        Sprite font = fontFor(fontType);

        if (font == null) {
            loadFont(fontType);
            return;
        }

        // An Integer.MIN_VALUE input stays negative after abs unless MathUtil handles it, which
        // would give negative digits.
        int absValue = MathUtil.abs(value);
        byte digits = digitCount(absValue);

        // Per-font digit spacing
        int spacing = 8;
        if (fontType == 16 || fontType == 25) {
            spacing = 12;
        } else if (fontType == 23) {
            spacing = 15;
        }

        // Offset of the rightmost digit
        int xOff = 0;
        if (fontType == 16 || fontType == 25) {
            xOff += 16;
        }
        // Digits are drawn right to left from this offset, moving back by spacing for each one.
        xOff += (digits - 1) * (spacing / 2);

        // Room for the minus sign
        if (value < 0) {
            xOff += 5;
        }

        // Draw each digit from right to left
        int remaining = absValue;
        int divisor = 10;
        for (int i = 0; i < digits; i++) {
            // Takes one digit each pass: the remainder by 10^(i+1) divided by 10^i; 472 gives 2,
            // 7, 4.
            byte digit = (byte) (remaining % divisor / (divisor / 10));
            divisor *= 10;
            font.drawFrame(digit, originX + xOff, baseY, 0, 3, p);
            xOff -= spacing;

            // Font 23 adds a 2 px gap after every three digits.
            if (fontType == 23 && i % 3 == 2) {
                xOff -= 2;
            }
        }

        // Draw minus sign
        if (value < 0) {
            font.drawFrame(11, originX + xOff - 2, baseY, 0, 3, p);
        }

        // Animated sprite left of the digits for types 16 and 25
        if (fontType == 16) {
            xOff -= 10;
            // The digits can draw while the sheet is still null, since type 23 also loads it; it
            // is loaded here and skipped for this frame.
            if (digitsWide == null) {
                loadFont(fontType);
                return;
            }
            digitsWide.drawTile(GameState.animTick / 3 % digitsWide.frames,
                    originX + xOff, baseY, 0, 3, p);
        } else if (fontType == 25) {
            xOff -= 28;
            if (bigFont == null) {
                loadFont(fontType);
                return;
            }
            bigFont.drawTile(GameState.animTick / 4 % bigFont.frames,
                    originX + xOff, baseY, 0, 3, p);
        }
    }

    /**
     * Draws value * 100 using the 7x11 font (font type 18),
     * with a separator frame every 3 digits.
     *
     * @param p       painter
     * @param value   integer value (drawn as value * 100)
     * @param originX base X position
     * @param y       Y position
     */
    public static void drawLongNumber(Painter p, int value, int originX, int y) {
        Sprite font = fontFor(18);
        if (font == null) {
            loadFont(18);
            return;
        }

        // Widened to long before multiplying so that values above about 21 million do not
        // overflow.
        long lv = (long) value * 100L;
        byte digits = digitCount(lv);
        int xOff = 0;
        // Starts at 4 px per extra digit plus 3 for each separator. This only centers
        // approximately, because each digit then moves 8 px.
        xOff += (digits - 1 << 2) + (digits - 1) / 3 * 3;

        long remaining = lv;
        long divisor = 10L;
        for (int i = 0; i < digits; i++) {
            int digit = (int) (remaining % divisor / (divisor / 10L));
            divisor *= 10L;
            font.drawFrame(digit, originX + xOff, y, 0, 3, p);

            // Separator frame 10 goes after every third digit except the leftmost group.
            if (i % 3 == 2 && i < digits - 1) {
                xOff -= 3;
                font.drawFrame(10, originX + xOff, y, 0, 3, p);
            }
            xOff -= 8;
        }
    }

    /**
     * Draws a single symbol; only font type 17 (frame 0) is supported.
     *
     * @param p        painter
     * @param originX  X position
     * @param originY  Y position
     * @param fontType font identifier
     */
    public static void drawSymbol(Painter p, int originX, int originY, int fontType) {
        switch (fontType) {
            case 17:
                if (symbolFont == null) {
                    loadFont(fontType);
                    return;
                }
                symbolFont.drawFrame(0, originX, originY, 0, 3, p);
                break;
        }
    }

    /**
     * Returns the sprite sheet for a given font type identifier.
     */
    private static Sprite fontFor(int fontType) {
        if (fontType == 13) return digitsSmallA;
        if (fontType == 14) return digitsSmallB;
        if (fontType == 15) return digitsSmallC;
        if (fontType == 19) return digitsGreen;
        if (fontType == 20) return digitsRed;
        if (fontType == 22) return digitsOrange;
        if (fontType == 21) return digitsBlue;
        if (fontType == 16) return digitsMedium;
        if (fontType == 23) return digitsLarge;
        if (fontType == 18) return digitsTiny;
        if (fontType == 25) return digitsRed;
        return null;
    }

    /**
     * Returns the number of decimal digits in a long value.
     */
    private static byte digitCount(long value) {
        if (value < 10L) return 1;
        if (value < 100L) return 2;
        if (value < 1000L) return 3;
        if (value < 10000L) return 4;
        if (value < 100000L) return 5;
        if (value < 1000000L) return 6;
        if (value < 10000000L) return 7;
        if (value < 100000000L) return 8;
        if (value < 1000000000L) return 9;
        if (value < 10000000000L) return 10;
        return 11;
    }

    /**
     * Lazy-loads the sprite sheet(s) for a font type.
     */
    private static void loadFont(int fontType) {
        if (fontType == 13) {
            digitsSmallA = new Sprite(237, 12, 12, 5);
        } else if (fontType == 14) {
            digitsSmallB = new Sprite(235, 12, 12, 5);
        } else if (fontType == 15) {
            digitsSmallC = new Sprite(236, 12, 12, 5);
        } else if (fontType == 17) {
            symbolFont = new Sprite(232, 47, 14);
        } else if (fontType == 19) {
            digitsGreen = new Sprite(234, 12, 12, 5);
        } else if (fontType == 20) {
            digitsRed = new Sprite(228, 12, 12, 5);
        } else if (fontType == 22) {
            digitsOrange = new Sprite(229, 12, 12, 5);
        } else if (fontType == 21) {
            digitsBlue = new Sprite(230, 12, 12, 5);
        } else if (fontType == 16 || fontType == 23) {
            digitsLarge = new Sprite(390, 22, 22, 5);
            digitsMedium = new Sprite(231, 16, 16, 5);
            digitsWide = new Sprite(233, 32, 14);
        } else if (fontType == 18) {
            digitsTiny = new Sprite(ResourceLoader.loadImage("/interface/numwanted.png"), 7, 11, 5);
        } else if (fontType == 25) {
            digitsRed = new Sprite(228, 12, 12, 5);
            bigFont = new Sprite(399, 61, 16);
        }
    }

    /** Draws value using the 7x11 font at a fixed Y of 128; the y argument is not used. */
    public static void drawSmallNumber(Painter p, int value, int originX, int y) {
        Sprite font = fontFor(18);
        if (font == null) {
            loadFont(18);
            return;
        }

        long lv = (long) value;
        byte digits = digitCount(lv);
        int xOff = 0;
        xOff += (digits - 1 << 2) + (digits - 1) / 3 * 3;

        long remaining = lv;
        long divisor = 10L;
        for (int i = 0; i < digits; i++) {
            int digit = (int) (remaining % divisor / (divisor / 10L));
            divisor *= 10L;
            // Passing the y argument here would break callers that rely on the fixed 128 row.
            font.drawFrame(digit, originX + xOff, 128, 0, 3, p);

            if (i % 3 == 2 && i < digits - 1) {
                xOff -= 3;
                font.drawFrame(10, originX + xOff, 128, 0, 3, p);
            }
            xOff -= 8;
        }
    }

    public static void cinitclone() {
    }

    public static void clears() {
        digitsSmallA = null;
        digitsSmallB = null;
        digitsSmallC = null;
        digitsWide = null;
        symbolFont = null;
        digitsMedium = null;
        digitsTiny = null;
        digitsGreen = null;
        digitsRed = null;
        digitsBlue = null;
        digitsOrange = null;
        digitsLarge = null;
        bigFont = null;
    }

    static {
        Static.regClass(110);
        cinitclone();
    }
}
