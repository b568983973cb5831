/*
 * Draws integers with digit sprite sheets chosen by a style code: getDigitSprite maps the code to
 * a cached FontGrid, and loadDigitSprite creates it. When the sheet is not loaded yet, a draw call
 * loads it and returns without drawing, so the number appears from the next call on. Digits are
 * drawn right to left, starting from the units digit. clears drops the sheets so the next use
 * reloads them.
 */
package game.ui;

/**
 * Draws numbers with digit sprite sheets, chosen by a style id.
 *
 * Sheets are loaded lazily: a draw call whose sheet is missing loads it and
 * draws nothing that time.
 */
public final class NumberRenderer
{

    private static FontGrid digitsLarge;
    private static FontGrid digitsMedium;
    private static FontGrid digitsSmall;
    private static FontGrid digitsSigned;
    private static FontGrid digitsTiny;
    private static FontGrid digitsCompact;
    private static FontGrid digitsTimer;
    private static FontGrid digitsBadge;
    private static FontGrid digitsPrice;
    private static FontGrid digitsCount;
    private static FontGrid digitsGold;
    private static FontGrid digitsSeconds;
    private static FontGrid digitsPercent;

    static 
    {
        Static.regClass(110);
        cinitclone();
    }

    public static void cinitclone()
    {
    }

    /**
     * Centres the value on centerX: drawing starts (digitCount - 1) * (spacing / 2) right of
     * centre and steps left by the spacing. With spacing 8, 345 puts the 5 at +8, the 4 at 0 and
     * the 3 at -8. Codes 16 and 25 shift 16 right and use spacing 12, and code 23 uses 15 plus an
     * extra 2 after every third digit. A negative value shifts 5 right and gets cell 11 to the
     * left of its digits.
     */
    public static void drawNumber(ScreenCanvas canvas, int value, int centerX, int y, int size)
    {
        FontGrid digits = NumberRenderer.getDigitSprite(size);
        if(digits == null)
        {
            NumberRenderer.loadDigitSprite(size);
            return;
        }
        int absValue = MathUtil.abs(value);
        byte digitCount = digitCount(absValue);
        int digitSpacing = 8;
        int xStart = 0;
        if(size == 16 || size == 25)
        {
            xStart += 16;
            digitSpacing = 12;
        } else
        if(size == 23)
        {
            digitSpacing = 15;
        }
        int xPos = xStart + (digitCount - 1) * (digitSpacing / 2);
        if(value < 0)
        {
            xPos += 5;
        }
        int divisor = 10;
        for(int i = 0; i < digitCount; i++)
        {
            int leastSigDigit;
            // Digit i is absValue % 10^(i+1) / 10^i.
            byte digit = (byte)((leastSigDigit = absValue % divisor) / (divisor / 10));
            divisor *= 10;
            digits.drawCellRow(digit, centerX + xPos, y, 0, 3, canvas);
            xPos -= digitSpacing;
            if(size == 23 && i % 3 == 2)
            {
                xPos -= 2;
            }
        }

        if(value < 0)
        {
            digits.drawCellRow(11, centerX + xPos - 2, y, 0, 3, canvas);
        }
        // Codes 16 and 25 end with an animated cell left of the digits; it advances every 3 or 4
        // frames and wraps at the sheet's cell count.
        if(size == 16)
        {
            xPos -= 10;
            if(digitsSigned == null)
            {
                NumberRenderer.loadDigitSprite(size);
                return;
            }
            int frame = GameState.frame / 3 % digitsSigned.count;
            digitsSigned.drawCell(frame, centerX + xPos, y, 0, 3, canvas);
            return;
        }
        if(size == 25)
        {
            xPos -= 28;
            if(digitsPercent == null)
            {
                NumberRenderer.loadDigitSprite(size);
                return;
            }
            int frame = GameState.frame / 4 % digitsPercent.count;
            digitsPercent.drawCell(frame, centerX + xPos, y, 0, 3, canvas);
        }
    }

    /**
     * Draws value * 100, computed in long so it cannot overflow int, with separator cell 10
     * between groups of three digits. The start offset is half the width, 4 per digit gap plus 3
     * per separator: 12 becomes 1200, which starts at 12 + 3 = 15 and ends with the 1 at -12.
     */
    public static void drawLongNumber(ScreenCanvas canvas, int value, int centerX, int y)
    {
        FontGrid digits = NumberRenderer.getDigitSprite(18);
        if(digits == null)
        {
            NumberRenderer.loadDigitSprite(18);
            return;
        }
        long scaledValue = value * 100L;
        byte digitCount = digitCount(scaledValue);
        int xStart = 0;
        int xPos = xStart + ((digitCount - 1 << 2) + (digitCount - 1) / 3 * 3);
        long divisor = 10L;
        for(int i = 0; i < digitCount; i++)
        {
            long leastSigDigit;
            int digit = (int)((leastSigDigit = scaledValue % divisor) / (divisor / 10L));
            divisor *= 10L;
            digits.drawCellRow(digit, centerX + xPos, y, 0, 3, canvas);
            if(i % 3 == 2 && i < digitCount - 1)
            {
                xPos -= 3;
                digits.drawCellRow(10, centerX + xPos, y, 0, 3, canvas);
            }
            xPos -= 8;
        }
    }

    /**
     * Only code 17 draws anything, cell 0 of its own sheet; other codes are ignored.
     */
    public static void drawIcon(ScreenCanvas canvas, int x, int y, int iconId)
    {
        switch(iconId)
        {
        case 17:
            if(digitsTiny == null)
            {
                NumberRenderer.loadDigitSprite(iconId);
                return;
            }
            digitsTiny.drawCellRow(0, x, y, 0, 3, canvas);
        default:
            break;
        }
    }

    /**
     * Code 25 shares the sheet of code 20; codes with no sheet here, such as 17, return null.
     */
    private static FontGrid getDigitSprite(int size)
    {
        if(size == 13)
        {
            return digitsLarge;
        }
        if(size == 14)
        {
            return digitsMedium;
        }
        if(size == 15)
        {
            return digitsSmall;
        }
        if(size == 19)
        {
            return digitsBadge;
        }
        if(size == 20)
        {
            return digitsPrice;
        }
        if(size == 22)
        {
            return digitsGold;
        }
        if(size == 21)
        {
            return digitsCount;
        }
        if(size == 16)
        {
            return digitsCompact;
        }
        if(size == 23)
        {
            return digitsSeconds;
        }
        if(size == 18)
        {
            return digitsTimer;
        }
        if(size == 25)
        {
            return digitsPrice;
        } else
        {
            return null;
        }
    }

    /**
     * Counts decimal digits: anything below 10, including 0 and negatives, counts as 1, and
     * anything from 10^10 up counts as 11.
     */
    private static byte digitCount(long value)
    {
        if(value < 10L)
        {
            return 1;
        }
        if(value < 100L)
        {
            return 2;
        }
        if(value < 1000L)
        {
            return 3;
        }
        if(value < 10000L)
        {
            return 4;
        }
        if(value < 100000L)
        {
            return 5;
        }
        if(value < 1000000L)
        {
            return 6;
        }
        if(value < 10000000L)
        {
            return 7;
        }
        if(value < 100000000L)
        {
            return 8;
        }
        if(value < 1000000000L)
        {
            return 9;
        }
        return value >= 10000000000L ? (byte)11 : (byte)10;
    }

    /**
     * Loads sheets by resource id and cell size. Code 16 or 23 loads three sheets at once and code
     * 25 loads two, so the extra animation sheet that drawNumber checks is normally already
     * present.
     */
    private static void loadDigitSprite(int size)
    {
        if(size == 13)
        {
            digitsLarge = new FontGrid(237, 12, 12, 5);
            return;
        }
        if(size == 14)
        {
            digitsMedium = new FontGrid(235, 12, 12, 5);
            return;
        }
        if(size == 15)
        {
            digitsSmall = new FontGrid(236, 12, 12, 5);
            return;
        }
        if(size == 17)
        {
            digitsTiny = new FontGrid(232, 47, 14);
            return;
        }
        if(size == 19)
        {
            digitsBadge = new FontGrid(234, 12, 12, 5);
            return;
        }
        if(size == 20)
        {
            digitsPrice = new FontGrid(228, 12, 12, 5);
            return;
        }
        if(size == 22)
        {
            digitsGold = new FontGrid(229, 12, 12, 5);
            return;
        }
        if(size == 21)
        {
            digitsCount = new FontGrid(230, 12, 12, 5);
            return;
        }
        if(size == 16 || size == 23)
        {
            digitsSeconds = new FontGrid(390, 22, 22, 5);
            digitsCompact = new FontGrid(231, 16, 16, 5);
            digitsSigned = new FontGrid(233, 32, 14);
            return;
        }
        if(size == 18)
        {
            // The code 18 sheet is cut from an image loaded by path rather than by resource id.
            digitsTimer = new FontGrid(Bitmap.loadImage("/interface/numwanted.png"), 7, 11, 5);
            return;
        }
        if(size == 25)
        {
            digitsPrice = new FontGrid(228, 12, 12, 5);
            digitsPercent = new FontGrid(399, 61, 16);
        }
    }

    /**
     * Same grouping and centring as drawLongNumber but without the factor of 100, placed from
     * startX at row 128.
     */
    public static void drawSmallNumber(ScreenCanvas canvas, int value, int startX, int y)
    {
        FontGrid digits = NumberRenderer.getDigitSprite(18);
        if(digits == null)
        {
            NumberRenderer.loadDigitSprite(18);
            return;
        }
        long scaledValue = value;
        byte digitCount = digitCount(scaledValue);
        int xStart = 0;
        int xPos = xStart + ((digitCount - 1 << 2) + (digitCount - 1) / 3 * 3);
        long divisor = 10L;
        for(int i = 0; i < digitCount; i++)
        {
            int digit = (int)(scaledValue % divisor / (divisor / 10L));
            divisor *= 10L;
            digits.drawCellRow(digit, startX + xPos, 128, 0, 3, canvas);
            if(i % 3 == 2 && i < digitCount - 1)
            {
                xPos -= 3;
                digits.drawCellRow(10, startX + xPos, 128, 0, 3, canvas);
            }
            xPos -= 8;
        }
    }

    /**
     * Releases every sheet; each one reloads on its next draw call.
     */
    public static void clears()
    {
        digitsLarge = null;
        digitsMedium = null;
        digitsSmall = null;
        digitsCompact = null;
        digitsTiny = null;
        digitsSigned = null;
        digitsTimer = null;
        digitsBadge = null;
        digitsPrice = null;
        digitsCount = null;
        digitsGold = null;
        digitsSeconds = null;
        digitsPercent = null;
    }

}
