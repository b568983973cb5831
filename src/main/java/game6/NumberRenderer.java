/*
 * Each style number maps to one sprite field: spriteFor returns it and loadSprite creates it on
 * first use, so a draw call that finds its sprite missing loads it and draws nothing that time.
 * Digits are drawn one at a time, lowest first, moving left from a start offset that centres plain
 * styles on x. clears drops every sprite, and the next draws reload them.
 */
package game6;

/**
 * Renders numbers and icons from digit sprite sheets.
 */
public final class NumberRenderer {
    private static SpriteFrames digitsA;
    private static SpriteFrames digitsB;
    private static SpriteFrames digitsC;
    private static SpriteFrames coinBackSprite;
    private static SpriteFrames coinSprite;
    private static SpriteFrames digitsLarge;
    private static SpriteFrames numberSprite; // "numwanted"
    private static SpriteFrames digitsD;
    private static SpriteFrames digitsE;
    private static SpriteFrames digitsF;
    private static SpriteFrames digitsG;
    private static SpriteFrames digitsH;
    private static SpriteFrames smallIcon;

    static {
        // Registers id 110 with Static.regClass when the class loads.
        Static.regClass(110);
        cinitclone();
    }

    /**
     * Example, style 13 and value 345: three digits, step 8 and start offset 8, so 5 is drawn at x
     * + 8, 4 at x and 3 at x - 8. Styles 16 and 25 use step 12 and shift right by 16; style 23
     * uses step 15 plus 2 extra pixels after every third digit. A negative value shifts everything
     * 5 pixels right and draws frame 11 just left of the highest digit.
     */
    public static void drawNumber(PaintContext g, int value, int x, int y, int style) {
        SpriteFrames digits;
        if ((digits = spriteFor(style)) == null) {
            loadSprite(style);
        } else {
            int absValue = MathUtil.abs(value);
            byte digitTotal = digitCount((long) absValue);
            int offset = 0;
            int step = 8;
            if (style == 16 || style == 25) {
                offset += 16;
                step = 12;
            } else if (style == 23) {
                step = 15;
            }

            offset += (digitTotal - 1) * (step / 2);
            if (value < 0) {
                offset += 5;
            }

            int divisor = 10;

            for (int i = 0; i < digitTotal; ++i) {
                // divisor runs 10, 100, 1000 and so on, so each pass extracts one decimal digit,
                // lowest first.
                byte digit = (byte) ((absValue % divisor) / (divisor / 10));
                divisor *= 10;
                digits.drawGridFrame(digit, x + offset, y, 0, 3, g);
                offset -= step;
                if (style == 23 && i % 3 == 2) {
                    offset -= 2;
                }
            }

            if (value < 0) {
                digits.drawGridFrame(11, x + offset - 2, y, 0, 3, g);
            }

            // Style 16 adds an animated frame 10 pixels past the last digit position, advancing
            // every 3 ticks; style 25 adds one 28 pixels past it, advancing every 4 ticks.
            if (style == 16) {
                offset -= 10;
                if (coinBackSprite == null) {
                    loadSprite(style);
                    return;
                }

                coinBackSprite.drawFrame(Game.animTick / 3 % coinBackSprite.frameCount, x + offset, y, 0, 3, g);
            } else if (style == 25) {
                offset -= 28;
                if (smallIcon == null) {
                    loadSprite(style);
                    return;
                }

                smallIcon.drawFrame(Game.animTick / 4 % smallIcon.frameCount, x + offset, y, 0, 3, g);
            }

        }
    }

    /**
     * Draw a value multiplied by 100 using style 18 sprites, with group separators.
     */
    public static void drawLongNumber(PaintContext g, int value, int x, int y) {
        SpriteFrames digits;
        if ((digits = spriteFor(18)) == null) {
            loadSprite(18);
            return;
        }

        // Example: value 12345 becomes 1234500, with seven digits and a start offset of 6 * 4 + 2
        // * 3 = 30. Digits step 8 to the left, and after the 3rd and 6th digit separator frame 10
        // is drawn 3 pixels further left, never after the last digit.
        long scaled = (long) value * 100L;
        byte digitTotal = digitCount(scaled);
        int offset = 0;
        offset += (digitTotal - 1) * 4 + (digitTotal - 1) / 3 * 3;
        long divisor = 10L;

        for (int i = 0; i < digitTotal; ++i) {
            int digit = (int) ((scaled % divisor) / (divisor / 10L));
            divisor *= 10L;
            digits.drawGridFrame(digit, x + offset, y, 0, 3, g);
            if (i % 3 == 2 && i < digitTotal - 1) {
                offset -= 3;
                digits.drawGridFrame(10, x + offset, y, 0, 3, g);
            }
            offset -= 8;
        }
    }

    /**
     * Draw the icon for the given style.
     */
    public static void drawIcon(PaintContext g, int x, int y, int style) {
        switch (style) {
        case 17:
            if (coinSprite == null) {
                loadSprite(style);
                return;
            }
            coinSprite.drawGridFrame(0, x, y, 0, 3, g);
            break;
        }
    }

    /**
     * Map number style to loaded sprite frames.
     */
    private static SpriteFrames spriteFor(int style) {
        if (style == 13)
            return digitsA;
        if (style == 14)
            return digitsB;
        if (style == 15)
            return digitsC;
        if (style == 19)
            return digitsD;
        if (style == 20)
            return digitsE;
        if (style == 22)
            return digitsG;
        if (style == 21)
            return digitsF;
        if (style == 16)
            return digitsLarge;
        if (style == 23)
            return digitsH;
        if (style == 18)
            return numberSprite;
        // Style 25 shares digitsE with style 20; any other style, including 17, has no digit
        // sprite.
        if (style == 25)
            return digitsE;
        return null;
    }

    /**
     * Count digits in a long number.
     */
    private static byte digitCount(long value) {
        // Zero and every negative value count as one digit; values of ten billion and above are
        // capped at 11.
        if (value < 10L)
            return 1;
        if (value < 100L)
            return 2;
        if (value < 1000L)
            return 3;
        if (value < 10000L)
            return 4;
        if (value < 100000L)
            return 5;
        if (value < 1000000L)
            return 6;
        if (value < 10000000L)
            return 7;
        if (value < 100000000L)
            return 8;
        if (value < 1000000000L)
            return 9;
        if (value < 10000000000L)
            return 10;
        return 11;
    }

    /**
     * Lazy-load sprite for a given number style.
     */
    private static void loadSprite(int style) {
        if (style == 13) {
            digitsA = new SpriteFrames(237, 12, 12, 5);
        } else if (style == 14) {
            digitsB = new SpriteFrames(235, 12, 12, 5);
        } else if (style == 15) {
            digitsC = new SpriteFrames(236, 12, 12, 5);
        } else if (style == 17) {
            coinSprite = new SpriteFrames(232, 47, 14);
        } else if (style == 19) {
            digitsD = new SpriteFrames(234, 12, 12, 5);
        } else if (style == 20) {
            digitsE = new SpriteFrames(228, 12, 12, 5);
        } else if (style == 22) {
            digitsG = new SpriteFrames(229, 12, 12, 5);
        } else if (style == 21) {
            digitsF = new SpriteFrames(230, 12, 12, 5);
        } else if (style == 16 || style == 23) {
            digitsH = new SpriteFrames(390, 22, 22, 5);
            digitsLarge = new SpriteFrames(231, 16, 16, 5);
            coinBackSprite = new SpriteFrames(233, 32, 14);
        } else if (style == 18) {
            // The only sprite here loaded from an image path rather than by a numeric id.
            numberSprite = new SpriteFrames(Resources2.loadImage("/interface/numwanted.png"), 7, 11, 5);
        } else if (style == 25) {
            // Style 25 recreates digitsE, replacing any sprite that style 20 loaded before.
            digitsE = new SpriteFrames(228, 12, 12, 5);
            smallIcon = new SpriteFrames(399, 61, 16);
        }
    }

    /**
     * Draw a plain number using style 18 sprites, always on row 128.
     */
    public static void drawPlainNumber(PaintContext g, int value, int x, int y) {
        SpriteFrames digits;
        if ((digits = spriteFor(18)) == null) {
            loadSprite(18);
            return;
        }

        // Same layout as drawLongNumber without the scaling by 100: 1234 gives a start offset of 3
        // * 4 + 1 * 3 = 15 and one separator between 2 and 1.
        long number = value;
        byte digitTotal = digitCount(number);
        int offset = 0;
        offset += (digitTotal - 1) * 4 + (digitTotal - 1) / 3 * 3;
        long divisor = 10L;

        for (int i = 0; i < digitTotal; ++i) {
            int digit = (int) (number % divisor / (divisor / 10L));
            divisor *= 10L;
            digits.drawGridFrame(digit, x + offset, 128, 0, 3, g);
            if (i % 3 == 2 && i < digitTotal - 1) {
                offset -= 3;
                digits.drawGridFrame(10, x + offset, 128, 0, 3, g);
            }
            offset -= 8;
        }
    }

    /**
     * Nulls every sprite so that later draws reload them through loadSprite.
     */
    public static void clears() {
        digitsA = null;
        digitsB = null;
        digitsC = null;
        coinBackSprite = null;
        coinSprite = null;
        smallIcon = null;
        numberSprite = null;
        digitsD = null;
        digitsE = null;
        digitsF = null;
        digitsG = null;
        digitsH = null;
        digitsLarge = null;
    }

    public static void cinitclone() {
    }
}
