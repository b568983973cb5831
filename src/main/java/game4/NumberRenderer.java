/*
 * Draws integers as digit sprites taken from TileStrip sheets, picking the sheet by a style number
 * and loading sheets only when first needed. Each draw method asks spriteFor for the strip. If it
 * is not loaded yet, the method calls loadSprites and returns without drawing, so the number first
 * appears on a later call. Digits are drawn right to left from a starting x worked out from the
 * digit count. clears drops every sheet so that each one reloads on next use.
 */
package game4;

public final class NumberRenderer {
    private static TileStrip bigDigits;
    private static TileStrip goldDigits;
    private static TileStrip silverDigits;
    private static TileStrip coinIcon;
    private static TileStrip slashIcon;
    private static TileStrip gemIcon;
    private static TileStrip numberFont;
    private static TileStrip blueDigits;
    private static TileStrip redDigits;
    private static TileStrip greenDigits;
    private static TileStrip purpleDigits;
    private static TileStrip orangeIcon;
    private static TileStrip goldIcon;

    /**
     * Draws the absolute value first, then a sign frame for a negative value, then an animated
     * icon to the left for styles 16 and 25.
     */
    public static void drawNumber(ScreenGraphics g, int value, int x, int y, int style) {
        TileStrip strip = spriteFor(style);
        if (strip == null) {
            loadSprites(style);
            return;
        }
        int absValue = MathUtil.abs(value);
        byte digits = digitCount(absValue);
        int step = 8;
        int offset = 0;
        // Styles 16 and 25 start 16 further right and step 12 per digit. Style 23 steps 15, and
        // every other style steps 8.
        if (style == 16 || style == 25) {
            offset += 16;
            step = 12;
        } else if (style == 23) {
            step = 15;
        }
        int scale = 10;
        // The start is the rightmost digit. With 3 digits and a step of 8 it is 2 * 4 = 8, and the
        // digits fall at 8, 0 and -8 around x.
        int cursorX = offset + (digits - 1) * (step / 2);
        // A negative value shifts the digits 5 to the right to leave room for the sign drawn after
        // the loop.
        if (value < 0) {
            cursorX += 5;
        }
        for (int i = 0; i < digits; i = i + 1) {
            // Picks the digit at the current power of ten. For 472: scale 10 gives 2, scale 100
            // gives 7, and scale 1000 gives 4.
            byte digitVal = (byte)((absValue % scale) / (scale / 10));
            scale *= 10;
            strip.drawAt(digitVal, x + cursorX, y, 0, 3, g);
            cursorX -= step;
            // Style 23 takes 2 more pixels after every third digit.
            if (style == 23 && (i % 3) == 2) {
                cursorX -= 2;
            }
        }
        if (value < 0) {
            // Drawn only for negative values, 2 left of where the next digit would go.
            strip.drawAt(11, x + cursorX - 2, y, 0, 3, g);
        }
        if (style == 16) {
            cursorX -= 10;
            if (coinIcon == null) {
                loadSprites(style);
            } else {
                // The icon frame advances once every 3 ticks here and every 4 ticks for style 25,
                // wrapping at frameCount.
                coinIcon.draw(GameState.animTick / 3 % coinIcon.frameCount, x + cursorX, y, 0, 3, g);
            }
        } else if (style == 25) {
            cursorX -= 28;
            if (goldIcon == null) {
                loadSprites(style);
            } else {
                goldIcon.draw(GameState.animTick / 4 % goldIcon.frameCount, x + cursorX, y, 0, 3, g);
            }
        }
    }

    /**
     * Draws value times 100 using the strip for style 18, with frame 10 between groups of three
     * digits.
     */
    public static void drawLongNumber(ScreenGraphics g, int value, int x, int y) {
        TileStrip strip = spriteFor(18);
        if (strip == null) {
            loadSprites(18);
            return;
        }
        // The product is computed in long, so it cannot overflow even for the largest int.
        long scaledValue = (long)value * 100L;
        byte digits = digitCount(scaledValue);
        int offset = 0;
        // The start leaves 4 per digit plus 3 per separator. For 12345 scaled to 1234500, that is
        // 7 digits: 24 + 6 = 30.
        int cursorX = offset + ((digits - 1 << 2) + ((digits - 1) / 3) * 3);
        long scale = 10L;
        for (int i = 0; i < digits; i = i + 1) {
            int digitVal = (int)((scaledValue % scale) / (scale / 10L));
            scale *= 10L;
            strip.drawAt(digitVal, x + cursorX, y, 0, 3, g);
            // A separator is added after every third digit except the last. 1234500 is therefore
            // drawn as 1, 234 and 500 with frame 10 between the groups.
            if ((i % 3) == 2 && i < digits - 1) {
                cursorX -= 3;
                strip.drawAt(10, x + cursorX, y, 0, 3, g);
            }
            cursorX -= 8;
        }
    }

    /**
     * Same grouping as drawLongNumber but without the factor of 100.
     */
    public static void drawSmallNumber(ScreenGraphics g, int value, int x, int y) {
        TileStrip strip = spriteFor(18);
        if (strip == null) {
            loadSprites(18);
            return;
        }
        long scaledValue = value;
        byte digits = digitCount(scaledValue);
        int offset = 0;
        int cursorX = offset + ((digits - 1 << 2) + ((digits - 1) / 3) * 3);
        long scale = 10L;
        for (int i = 0; i < digits; i = i + 1) {
            int digitVal = (int)((scaledValue % scale) / (scale / 10L));
            scale *= 10L;
            // The digits are drawn at a fixed y of 128; the y parameter is not used.
            strip.drawAt(digitVal, x + cursorX, 128, 0, 3, g);
            if ((i % 3) == 2 && i < digits - 1) {
                cursorX -= 3;
                strip.drawAt(10, x + cursorX, 128, 0, 3, g);
            }
            cursorX -= 8;
        }
    }

    /**
     * Only style 17 draws. The first call loads the sheet instead of drawing, and every other
     * style draws nothing.
     */
    public static void drawSlash(ScreenGraphics g, int x, int y, int style) {
        switch (style) {
            case 17:
                if (slashIcon == null) {
                    loadSprites(style);
                } else {
                    slashIcon.drawAt(0, x, y, 0, 3, g);
                }
        }
    }

    /**
     * Returns the loaded strip for a style, or null when the style has no strip or it is not
     * loaded yet. Style 25 shares redDigits with style 20, style 16 returns gemIcon, and style 23
     * returns orangeIcon.
     */
    private static TileStrip spriteFor(int style) {
        if (style == 13) {
            return bigDigits;
        }
        if (style == 14) {
            return goldDigits;
        }
        if (style == 15) {
            return silverDigits;
        }
        if (style == 19) {
            return blueDigits;
        }
        if (style == 20) {
            return redDigits;
        }
        if (style == 22) {
            return purpleDigits;
        }
        if (style == 21) {
            return greenDigits;
        }
        if (style == 16) {
            return gemIcon;
        }
        if (style == 23) {
            return orangeIcon;
        }
        if (style == 18) {
            return numberFont;
        }
        if (style == 25) {
            return redDigits;
        }
        return null;
    }

    /**
     * Counts decimal digits, from 1 to 11. Zero and any negative value both count as 1 digit.
     */
    private static byte digitCount(long value) {
        if (value < 10L) {
            return 1;
        }
        if (value < 100L) {
            return 2;
        }
        if (value < 1000L) {
            return 3;
        }
        if (value < 10000L) {
            return 4;
        }
        if (value < 100000L) {
            return 5;
        }
        if (value < 1000000L) {
            return 6;
        }
        if (value < 10000000L) {
            return 7;
        }
        if (value < 100000000L) {
            return 8;
        }
        if (value < 1000000000L) {
            return 9;
        }
        if (value < 10000000000L) {
            return 10;
        }
        return 11;
    }

    /**
     * Loads only the sheets that belong to the given style. Styles 16 and 23 load three sheets
     * together, and style 25 loads redDigits plus goldIcon. An unknown style loads nothing, so
     * spriteFor keeps returning null and nothing is drawn for it.
     */
    private static void loadSprites(int style) {
        if (style == 13) {
            bigDigits = new TileStrip(237, 12, 12, 5);
        } else if (style == 14) {
            goldDigits = new TileStrip(235, 12, 12, 5);
        } else if (style == 15) {
            silverDigits = new TileStrip(236, 12, 12, 5);
        } else if (style == 17) {
            slashIcon = new TileStrip(232, 47, 14);
        } else if (style == 19) {
            blueDigits = new TileStrip(234, 12, 12, 5);
        } else if (style == 20) {
            redDigits = new TileStrip(228, 12, 12, 5);
        } else if (style == 22) {
            purpleDigits = new TileStrip(229, 12, 12, 5);
        } else if (style == 21) {
            greenDigits = new TileStrip(230, 12, 12, 5);
        } else if (style == 16 || style == 23) {
            orangeIcon = new TileStrip(390, 22, 22, 5);
            gemIcon = new TileStrip(231, 16, 16, 5);
            coinIcon = new TileStrip(233, 32, 14);
        } else if (style == 18) {
            numberFont = new TileStrip(ImageLoader.load("/interface/numwanted.png"), 7, 11, 5);
        } else if (style == 25) {
            redDigits = new TileStrip(228, 12, 12, 5);
            goldIcon = new TileStrip(399, 61, 16);
        }
    }

    /**
     * There is no static state to seed, because every sheet loads on demand.
     */
    public static void cinitclone() {
        return;
    }

    /**
     * After this every style reloads its sheet on its next draw, and that draw itself is skipped.
     */
    public static void clears() {
        bigDigits = null;
        goldDigits = null;
        silverDigits = null;
        coinIcon = null;
        slashIcon = null;
        gemIcon = null;
        numberFont = null;
        blueDigits = null;
        redDigits = null;
        greenDigits = null;
        purpleDigits = null;
        orangeIcon = null;
        goldIcon = null;
    }

    static {
        Static.regClass(110);
        cinitclone();
    }
}
