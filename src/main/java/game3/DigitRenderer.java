/*
 * Draws numbers and one icon from sprite strips whose frame index is the digit, loading each strip
 * the first time it is asked for. Each draw method fetches its strip through getFont; when that
 * returns null it calls loadFont and draws nothing on that call, so the value first appears on a
 * later frame. Digits are taken with modulo and division from the lowest place up and placed right
 * to left around x, with frame 10 used as a group separator and frame 11 as a minus sign. All
 * strips are shared static state; clears drops them, so the next draw loads them again.
 */
package game3;

public final class DigitRenderer {
    /**
     * Each field caches one sprite strip; null means not loaded yet, and loadFont fills it from
     * the resource number and sizes it passes to AnimatedSprite.
     */
    private static AnimatedSprite digitFont13;
    private static AnimatedSprite digitFont14;
    private static AnimatedSprite digitFont15;
    private static AnimatedSprite digitFontSmall;
    private static AnimatedSprite iconFont17;
    private static AnimatedSprite iconFont16;
    private static AnimatedSprite numWantedIcon;
    private static AnimatedSprite iconFont19;
    private static AnimatedSprite iconFont20;
    private static AnimatedSprite iconFont21;
    private static AnimatedSprite iconFont22;
    private static AnimatedSprite iconFont23;
    private static AnimatedSprite bonusIcon;

    static {
        // Registers the class under id 110 and runs cinitclone, which has no statements here, so
        // every cached strip starts as null.
        Static.regClass(110);
        cinitclone();
    }

    /**
     * Centres number on x with digits step pixels apart. Example for fontType 13 and 345: step 8,
     * 3 digits, pos starts at 2 * 4 = 8, so 5 goes at x+8, 4 at x and 3 at x-8. Types 16 and 25
     * use 12 pixel steps and shift 16 pixels right to leave room for an animated icon drawn left
     * of the digits. Type 23 uses 15 pixel steps plus 2 extra pixels after every third digit.
     */
    public static void drawNumber(Graphics2 graphics, int number, int x,
            int y, int fontType) {
        AnimatedSprite font;
        if ((font = getFont(fontType)) == null) {
            loadFont(fontType);
            return;
        }
        int absValue;
        // Digits are counted on the absolute value; the minus sign is drawn separately after the
        // loop.
        byte digits = countDigits(absValue = MathUtil.abs(number));
        int step = 8;
        int extra = 0;
        if (fontType == 16 || fontType == 25) {
            extra += 16;
            step = 12;
        } else if (fontType == 23) {
            step = 15;
        }
        int divisor = 10;
        int pos = extra + (digits - 1) * (step / 2);
        // Negative numbers move 5 pixels right so the sign drawn left of the digits still fits.
        if (number < 0) {
            pos += 5;
        }
        // digits are drawn right to left
        for (int d = 0; d < digits; d++) {
            // divisor starts at 10 and grows tenfold each pass, so (abs % divisor) / (divisor /
            // 10) yields the ones, then the tens, then the hundreds digit; 345 gives 5, 4, 3.
            byte digit = (byte) ((absValue % divisor) / (divisor / 10));
            divisor *= 10;
            font.drawIndexedFrame(digit, x + pos, y, 0, 3, graphics);
            pos -= step;
            if (fontType == 23 && d % 3 == 2) {
                pos -= 2;
            }
        }
        if (number < 0) {
            // After the loop pos is one step left of the leading digit, and the sign sits 2 pixels
            // further left.
            font.drawIndexedFrame(11, x + pos - 2, y, 0, 3, graphics);
        }
        // The icon strip is checked on its own; if it is missing, loadFont runs for the same type
        // and the icon is skipped on this call.
        if (fontType == 16) {
            pos -= 10;
            if (digitFontSmall == null) {
                loadFont(fontType);
                return;
            }
            // The frame advances every 3 game frames and wraps at the strip's frame count, which
            // animates the icon.
            digitFontSmall.drawFrame(Game.frameCounter
                    / 3
                    % digitFontSmall.frameCount, x + pos, y, 0, 3,
                    graphics);
            return;
        }
        if (fontType == 25) {
            pos -= 28;
            if (bonusIcon == null) {
                loadFont(fontType);
                return;
            }
            // Same animation as type 16 but advancing every 4 game frames, placed 28 pixels left
            // of the last position.
            bonusIcon.drawFrame(Game.frameCounter / 4
                    % bonusIcon.frameCount, x + pos, y, 0, 3, graphics);
        }
    }

    /**
     * Draws number times 100 in strip 18 with a separator after every third digit from the right;
     * the product is a long, so it cannot overflow int. Example 12345: 1234500 has 7 digits, pos
     * starts at (6 << 2) + (6 / 3) * 3 = 30, then moves 8 left per digit plus 3 at each of the two
     * separators, so the rightmost digit lands at x+30 and the leading 1 at x-24.
     */
    public static void drawLongNumber(Graphics2 graphics, int number, int x,
            int y) {
        AnimatedSprite font;
        if ((font = getFont(18)) == null) {
            loadFont(18);
            return;
        }
        long scaled;
        byte digits = countDigits(scaled = number * 100L);
        int pos = 0 + ((digits - 1 << 2) + ((digits - 1) / 3) * 3);
        long divisor = 10L;
        for (int index = 0; index < digits; index++) {
            int digit = (int) ((scaled % divisor) / (divisor / 10L));
            divisor *= 10L;
            font.drawIndexedFrame(digit, x + pos, y, 0, 3,
                    graphics);
            // separator after every third digit
            if (index % 3 == 2 && index < digits - 1) {
                pos -= 3;
                font
                        .drawIndexedFrame(10, x + pos, y, 0, 3,
                                graphics);
            }
            pos -= 8;
        }
    }

    /**
     * Only type 17 is drawn, as frame 0 of its strip; the case falls through to default, which
     * only returns, and any other type draws nothing.
     */
    public static void drawIcon(Graphics2 graphics, int x, int y,
            int iconType) {
        switch (iconType) {
            case 17:
                if (iconFont17 == null) {
                    loadFont(iconType);
                } else {
                    iconFont17.drawIndexedFrame(0, x, y, 0, 3,
                            graphics);
                }
            default:
                return;
        }
    }

    /**
     * Maps a type id to its cached strip, or null when the strip is not loaded or the id has no
     * entry. Type 25 shares iconFont20 with type 20, type 18 returns numWantedIcon, and 17 has no
     * entry here because drawIcon reads its strip directly.
     */
    private static AnimatedSprite getFont(int id) {
        if (id == 13) {
            return digitFont13;
        }
        if (id == 14) {
            return digitFont14;
        }
        if (id == 15) {
            return digitFont15;
        }
        if (id == 19) {
            return iconFont19;
        }
        if (id == 20) {
            return iconFont20;
        }
        if (id == 22) {
            return iconFont22;
        }
        if (id == 21) {
            return iconFont21;
        }
        if (id == 16) {
            return iconFont16;
        }
        if (id == 23) {
            return iconFont23;
        }
        if (id == 18) {
            return numWantedIcon;
        }
        if (id == 25) {
            return iconFont20;
        }
        return null;
    }

    /**
     * Returns the decimal digit count by comparing against powers of ten; any value below 10,
     * negatives included, gives 1, and every value of 10^10 or more gives 11.
     */
    private static byte countDigits(long value) {
        return value < 10L ? 1 : (byte) (value < 100L ? 2
                : (value < 1000L ? 3 : (value < 10000L ? 4
                        : (value < 100000L ? 5 : (value < 1000000L ? 6
                                : (value < 10000000L ? 7
                                        : (value < 100000000L ? 8
                                                : (value < 1000000000L ? 9
                                                        : (value < 10000000000L ? 10
                                                                : 11)))))))));
    }

    /**
     * Creates the strips for one type id; an id with no branch loads nothing. Types 16 and 23 load
     * three strips together, and 25 loads iconFont20 with bonusIcon, so one call readies both the
     * digits and the icon drawNumber needs. Type 18 is built from an image file instead of a
     * resource number. The 13, 14 and 15 branches fall through to later checks that cannot match
     * those ids.
     */
    private static void loadFont(int id) {
        if (id == 13) {
            digitFont13 = new AnimatedSprite(237, 12, 12, 5);
        } else if (id == 14) {
            digitFont14 = new AnimatedSprite(235, 12, 12, 5);
        } else if (id == 15) {
            digitFont15 = new AnimatedSprite(236, 12, 12, 5);
        }
        if (id == 17) {
            iconFont17 = new AnimatedSprite(232, 47, 14);
            return;
        }
        if (id == 19) {
            iconFont19 = new AnimatedSprite(234, 12, 12, 5);
            return;
        }
        if (id == 20) {
            iconFont20 = new AnimatedSprite(228, 12, 12, 5);
            return;
        }
        if (id == 22) {
            iconFont22 = new AnimatedSprite(229, 12, 12, 5);
            return;
        }
        if (id == 21) {
            iconFont21 = new AnimatedSprite(230, 12, 12, 5);
            return;
        }
        if (id == 16 || id == 23) {
            iconFont23 = new AnimatedSprite(390, 22, 22, 5);
            iconFont16 = new AnimatedSprite(231, 16, 16, 5);
            digitFontSmall = new AnimatedSprite(233, 32, 14);
            return;
        }
        if (id == 18) {
            numWantedIcon = new AnimatedSprite(ImageLoader
                    .load("/interface/numwanted.png"), 7, 11, 5);
            return;
        }
        if (id == 25) {
            iconFont20 = new AnimatedSprite(228, 12, 12, 5);
            bonusIcon = new AnimatedSprite(399, 61, 16);
            return;
        }
    }

    /**
     * Uses the same grouped layout as drawLongNumber but draws the value as given, without scaling
     * by 100, and always at y 128.
     */
    public static void drawSmallNumber(Graphics2 graphics, int number, int x,
            int y) {
        AnimatedSprite font;
        if ((font = getFont(18)) == null) {
            loadFont(18);
            return;
        }
        long rest;
        byte digits = countDigits(rest = number);
        int pos = 0 + ((digits - 1 << 2) + ((digits - 1) / 3) * 3);
        long divisor = 10L;
        for (int index = 0; index < digits; index++) {
            int digit = (int) ((rest % divisor) / (divisor / 10L));
            divisor *= 10L;
            font.drawIndexedFrame(digit, x + pos, 128, 0, 3,
                    graphics);
            if (index % 3 == 2 && index < digits - 1) {
                pos -= 3;
                font.drawIndexedFrame(10, x + pos, 128, 0, 3,
                        graphics);
            }
            pos -= 8;
        }
    }

    public static void cinitclone() {
    }

    /**
     * With every strip dropped, each draw method reloads its strip on the next use and draws
     * nothing on that first call.
     */
    public static void clears() {
        digitFont13 = null;
        digitFont14 = null;
        digitFont15 = null;
        digitFontSmall = null;
        iconFont17 = null;
        iconFont16 = null;
        numWantedIcon = null;
        iconFont19 = null;
        iconFont20 = null;
        iconFont21 = null;
        iconFont22 = null;
        iconFont23 = null;
        bonusIcon = null;
    }
}
