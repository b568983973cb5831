/*
 * Draws numbers from digit tiles held in lazily loaded TileSheets chosen by a style number. Each
 * call first looks up the sheet, and if it is not loaded yet it loads it and draws nothing that
 * call, so the number appears from the next call on. Digits are drawn right to left from the
 * lowest place, starting from an x offset sized by the digit count. clears drops every sheet so
 * each reloads on its next use.
 */
package game7;

public final class NumberRenderer {

    /**
     * n is the value, n2 and n3 the position and n4 the style. Styles 16 and 25 start 16 px right
     * and step 12, style 23 steps 15 with an extra 2 px every three digits, and others step 8. For
     * example, 345 in a plain style starts at x+8 and draws 5, 4 and 3 at +8, 0 and -8. A negative
     * value shifts right 5 and draws tile 11 left of the leading digit.
     */
    public static void drawNumber(final Painter c, final int n, final int n2, final int n3, final int n4) {
        final TileSheet spriteFor = spriteFor(n4);
        if (spriteFor == null) {
            loadSprite(n4);
            return;
        }
        final int abs = ProjectData.abs(n);
        final byte digitCount = digitCount(abs);
        int i = 0;
        int n5 = 8;
        if (n4 == 16 || n4 == 25) {
            i += 16;
            n5 = 12;
        }
        else if (n4 == 23) {
            n5 = 15;
        }
        int n6 = 10;
        int x = i + (digitCount - 1) * (n5 / 2);
        if (n < 0) {
            x += 5;
        }
        for (int j = 0; j < digitCount; ++j) {
            // Picks the digit at place j: (abs mod 10^(j+1)) divided by 10^j.
            final byte b = (byte)((abs % n6) / (n6 / 10));
            n6 *= 10;
            spriteFor.drawTile(b, n2 + x, n3, 0, 3, c);
            x -= n5;
            if (n4 == 23 && j % 3 == 2) {
                x -= 2;
            }
        }
        if (n < 0) {
            spriteFor.drawTile(11, n2 + x - 2, n3, 0, 3, c);
        }
        // Styles 16 and 25 add an animated sprite left of the digits, advancing every 3 or 4
        // ticks. If that sheet is missing it is loaded after the digits are drawn, and the sprite
        // appears on a later call.
        if (n4 == 16) {
            x -= 10;
            if (NumberRenderer.slotSprite16 == null) {
                loadSprite(n4);
                return;
            }
            NumberRenderer.slotSprite16.drawFrame(GameState3.tick / 3 % NumberRenderer.slotSprite16.frameCount, n2 + x, n3, 0, 3, c);
        }
        else if (n4 == 25) {
            x -= 28;
            if (NumberRenderer.sprite25 == null) {
                loadSprite(n4);
                return;
            }
            NumberRenderer.sprite25.drawFrame(GameState3.tick / 4 % NumberRenderer.sprite25.frameCount, n2 + x, n3, 0, 3, c);
        }
    }
    
    /**
     * Draws n times 100 with the style 18 sheet and puts tile 10 between each group of three
     * digits. For n = 12, the value 1200 starts at x+15 and draws 0, 0 and 2 at 15, 7 and -1, the
     * separator at -4, then 1 at -12.
     */
    public static void drawLongNumber(final Painter c, final int n, final int n2, final int n3) {
        final TileSheet spriteFor = spriteFor(18);
        if (spriteFor == null) {
            loadSprite(18);
            return;
        }
        long n4 = n * 100L;
        final byte digitCount = digitCount(n4);
        int j = 0;
        long n5 = 10L;
        int n6 = j + ((digitCount - 1) * 4 + (digitCount - 1) / 3 * 3);
        for (int i = 0; i < digitCount; ++i) {
            final int n7 = (int)(n4 % n5 / (n5 / 10L));
            n5 *= 10L;
            spriteFor.drawTile(n7, n2 + n6, n3, 0, 3, c);
            if (i % 3 == 2 && i < digitCount - 1) {
                spriteFor.drawTile(10, n2 + (n6 -= 3), n3, 0, 3, c);
            }
            n6 -= 8;
        }
    }
    
    /**
     * Only style 17 draws anything here, as tile 0 of its sheet.
     */
    public static void drawIcon(final Painter c, final int n, final int n2, final int n3) {
        switch (n3) {
            case 17: {
                if (NumberRenderer.sprite17 == null) {
                    loadSprite(n3);
                    return;
                }
                NumberRenderer.sprite17.drawTile(0, n, n2, 0, 3, c);
            }
        }
    }
    
    /**
     * Style 25 shares the sheet of style 20. Unlisted styles, including 17, get null, and since
     * loadSprite loads nothing for styles other than 17 these never draw through drawNumber.
     */
    private static TileSheet spriteFor(final int n) {
        if (n == 13) {
            return NumberRenderer.digitSprite13;
        }
        if (n == 14) {
            return NumberRenderer.digitSprite14;
        }
        if (n == 15) {
            return NumberRenderer.digitSprite15;
        }
        if (n == 19) {
            return NumberRenderer.digitSprite19;
        }
        if (n == 20) {
            return NumberRenderer.digitSprite20;
        }
        if (n == 22) {
            return NumberRenderer.digitSprite22;
        }
        if (n == 21) {
            return NumberRenderer.digitSprite21;
        }
        if (n == 16) {
            return NumberRenderer.iconSprite16;
        }
        if (n == 23) {
            return NumberRenderer.digitSprite23;
        }
        if (n == 18) {
            return NumberRenderer.numWantedSprite;
        }
        if (n == 25) {
            return NumberRenderer.digitSprite20;
        }
        return null;
    }
    
    /**
     * Counts decimal digits of a non-negative value: 1 for 0 to 9, up to 11. Any negative value
     * also gives 1.
     */
    private static byte digitCount(final long n) {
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
     * Styles 16 and 23 load three sheets together. Style 25 rebuilds the style 20 sheet along with
     * its own animated one, and style 18 loads from an image path.
     */
    private static void loadSprite(final int n) {
        if (n == 13) {
            NumberRenderer.digitSprite13 = new TileSheet(237, 12, 12, 5);
            return;
        }
        if (n == 14) {
            NumberRenderer.digitSprite14 = new TileSheet(235, 12, 12, 5);
            return;
        }
        if (n == 15) {
            NumberRenderer.digitSprite15 = new TileSheet(236, 12, 12, 5);
            return;
        }
        if (n == 17) {
            NumberRenderer.sprite17 = new TileSheet(232, 47, 14);
            return;
        }
        if (n == 19) {
            NumberRenderer.digitSprite19 = new TileSheet(234, 12, 12, 5);
            return;
        }
        if (n == 20) {
            NumberRenderer.digitSprite20 = new TileSheet(228, 12, 12, 5);
            return;
        }
        if (n == 22) {
            NumberRenderer.digitSprite22 = new TileSheet(229, 12, 12, 5);
            return;
        }
        if (n == 21) {
            NumberRenderer.digitSprite21 = new TileSheet(230, 12, 12, 5);
            return;
        }
        if (n == 16 || n == 23) {
            NumberRenderer.digitSprite23 = new TileSheet(390, 22, 22, 5);
            NumberRenderer.iconSprite16 = new TileSheet(231, 16, 16, 5);
            NumberRenderer.slotSprite16 = new TileSheet(233, 32, 14);
            return;
        }
        if (n == 18) {
            NumberRenderer.numWantedSprite = new TileSheet(ImageLoader.load("/interface/numwanted.png"), 7, 11, 5);
            return;
        }
        if (n == 25) {
            NumberRenderer.digitSprite20 = new TileSheet(228, 12, 12, 5);
            NumberRenderer.sprite25 = new TileSheet(399, 61, 16);
        }
    }
    
    /**
     * Same grouping as drawLongNumber, but without the factor of 100, and always at y 128
     * regardless of n3.
     */
    public static void drawSmallNumber(final Painter c, final int n, final int n2, final int n3) {
        final TileSheet spriteFor = spriteFor(18);
        if (spriteFor == null) {
            loadSprite(18);
            return;
        }
        long n4 = n;
        final byte digitCount = digitCount(n4);
        int j = 0;
        long n5 = 10L;
        int n6 = j + ((digitCount - 1) * 4 + (digitCount - 1) / 3 * 3);
        for (int i = 0; i < digitCount; ++i) {
            final int n7 = (int)(n4 % n5 / (n5 / 10L));
            n5 *= 10L;
            spriteFor.drawTile(n7, n2 + n6, 128, 0, 3, c);
            if (i % 3 == 2 && i < digitCount - 1) {
                spriteFor.drawTile(10, n2 + (n6 -= 3), 128, 0, 3, c);
            }
            n6 -= 8;
        }
    }
    
    /**
     * Empty; the static block calls it after registering the class under 110.
     */
    public static void cinitclone() {
    }
    
    /**
     * Releases every cached sheet; the next draw of each style reloads it and skips that one call.
     */
    public static void clears() {
        NumberRenderer.digitSprite13 = null;
        NumberRenderer.digitSprite14 = null;
        NumberRenderer.digitSprite15 = null;
        NumberRenderer.slotSprite16 = null;
        NumberRenderer.sprite17 = null;
        NumberRenderer.iconSprite16 = null;
        NumberRenderer.numWantedSprite = null;
        NumberRenderer.digitSprite19 = null;
        NumberRenderer.digitSprite20 = null;
        NumberRenderer.digitSprite21 = null;
        NumberRenderer.digitSprite22 = null;
        NumberRenderer.digitSprite23 = null;
        NumberRenderer.sprite25 = null;
    }
    
    private static TileSheet digitSprite13;
    private static TileSheet digitSprite14;
    private static TileSheet digitSprite15;
    private static TileSheet slotSprite16;
    private static TileSheet sprite17;
    private static TileSheet iconSprite16;
    private static TileSheet numWantedSprite;
    private static TileSheet digitSprite19;
    private static TileSheet digitSprite20;
    private static TileSheet digitSprite21;
    private static TileSheet digitSprite22;
    private static TileSheet digitSprite23;
    private static TileSheet sprite25;
    
    static {
        Static.regClass(110);
        cinitclone();
    }
}
