/*
 * Draws numbers from digit sprite sheets chosen by a style code. getDigitImage maps a style to its
 * sheet and loadDigitImage creates it, so the first draw call for an unloaded style only loads the
 * sheet, and the number appears from the next call. Digits are taken from the least significant
 * end by dividing by rising powers of ten and are laid out right to left. Styles can share sheets:
 * 20 and 25 both read digitsGold, and 16 and 23 load the same three sheets. clearStatics drops
 * every sheet, so each is loaded again on next use.
 */
package game8;

public final class NumberRenderer {
  private static SpriteSheet digitsSmall;
  private static SpriteSheet digitsMedium;
  private static SpriteSheet digitsLarge;
  private static SpriteSheet digitsPlus;
  private static SpriteSheet digitsSlash;
  private static SpriteSheet digitsMinus;
  private static SpriteSheet digitsFont;
  private static SpriteSheet digitsBig;
  private static SpriteSheet digitsGold;
  private static SpriteSheet digitsGreen;
  private static SpriteSheet digitsRed;
  private static SpriteSheet digitsBlue;
  private static SpriteSheet digitsExtra;

  static {
    Static.regClass(110);
    initStatics();
  }

  /**
   * Draws |value| right to left, starting from the rightmost digit and stepping left by step pixels.
   * Sprite frame 11 is the minus sign. If the sheet for this style is not loaded yet, this call only
   * starts loading it and draws nothing.
   */
  public static void drawNumber(final GfxContext graphics, int value, final int x, final int y, final int style) {
    final SpriteSheet digitImage;
    if ((digitImage = getDigitImage(style)) == null) {
      loadDigitImage(style);
      return;
    }
    // Digits come from the absolute value; the sign is drawn separately after the loop.
    final int abs = MathUtils.abs(value);
    int place = 10;
    final byte countDigits = countDigits(abs);
    int step = 8;
    int offset = 0;
    // Styles 16 and 25 use 12 px digits and shift the start 16 px right. Style 23 uses 15 px and
    // adds a 2 px gap after every third digit.
    if (style == 16 || style == 25) {
      offset += 16;
      step = 12;
    } else if (style == 23) {
      step = 15;
    }
    // Starts half the digit span to the right of x, so the number is roughly centred. Example: 3
    // digits at 8px gives dx = 8, and the digits land at +8, 0 and -8.
    int dx = offset + (countDigits - 1) * (step / 2);
    if (value < 0) {
      // A negative value moves the digits 5 px right to leave room for the sign on the left.
      dx += 5;
    }
    for (int i = 0; i < countDigits; ++i) {
      final int lowDigits = abs % place;
      // lowDigits holds the current digit times place/10, so dividing by it leaves the digit itself.
      final byte digitFrame = (byte)(lowDigits / (place / 10));
      // For 472: 472 % 10 = 2, then 472 % 100 = 72 / 10 = 7, then 472 % 1000 = 472 / 100 = 4, each
      // drawn at a falling x.
      place *= 10;
      digitImage.drawAt(digitFrame, x + dx, y, 0, 3, graphics);
      dx -= step;
      if (style == 23 && i % 3 == 2) {
        dx -= 2;
      }
    }
    if (value < 0) {
      // dx has already stepped past the last digit, so the sign lands 2 px further left of it.
      digitImage.drawAt(11, x + dx - 2, y, 0, 3, graphics);
    }
    // Styles 16 and 25 add an animated sprite left of the number, with its frame cycling from
    // GameState.tick every 3 or every 4 ticks. If that sheet is missing, it is loaded and this
    // call ends, with the digits already drawn.
    if (style == 16) {
      dx -= 10;
      if (NumberRenderer.digitsPlus == null) {
        loadDigitImage(style);
        return;
      }
      NumberRenderer.digitsPlus.drawFrame(GameState.tick / 3 % NumberRenderer.digitsPlus.frameCount, x + dx, y, 0, 3, graphics);
    } else if (style == 25) {
      dx -= 28;
      if (NumberRenderer.digitsExtra == null) {
        loadDigitImage(style);
        return;
      }
      NumberRenderer.digitsExtra.drawFrame(GameState.tick / 4 % NumberRenderer.digitsExtra.frameCount, x + dx, y, 0, 3, graphics);
    }
  }

  /**
   * Draws value times 100 with frame 10 as a separator every three digits. Doing the multiply in long
   * means large ints do not overflow; for example, 12 becomes 1200.
   */
  public static void drawLongNumber(final GfxContext graphics, final int value, final int x, final int y) {
    final SpriteSheet digitImage;
    if ((digitImage = getDigitImage(18)) == null) {
      loadDigitImage(18);
      return;
    }
    long place = 10L;
    long scaled = value * 100L;
    final byte countDigits = countDigits(scaled);
    // Starts 4 px per extra digit plus 3 px per separator: 1200 has 4 digits, so dx = 12 + 3 = 15.
    int dx = 0 + ((countDigits - 1 << 2) + (countDigits - 1) / 3 * 3);
    for (int i = 0; i < countDigits; ++i) {
      final long lowDigits = scaled % place;
      final int digitFrame = (int)(lowDigits / (place / 10L));
      place *= 10L;
      digitImage.drawAt(digitFrame, x + dx, y, 0, 3, graphics);
      // A separator goes after every third digit counted from the right, but never after the
      // leftmost digit.
      if (i % 3 == 2 && i < countDigits - 1) {
        dx -= 3;
        digitImage.drawAt(10, x + dx, y, 0, 3, graphics);
      }
      dx -= 8;
    }
  }

  /**
   * Only style 17 draws anything: frame 0 of its sheet, which is loaded on the first call.
   */
  public static void drawIcon(final GfxContext graphics, final int x, final int y, final int style) {
    switch (style) {
      case 17: {
        if (NumberRenderer.digitsSlash == null) {
          loadDigitImage(style);
          return;
        }
        NumberRenderer.digitsSlash.drawAt(0, x, y, 0, 3, graphics);
        break;
      }
    }
  }

  /**
   * Style 17 has no digit sheet here, since drawIcon uses it; any style not listed returns null.
   */
  private static SpriteSheet getDigitImage(final int style) {
    if (style == 13) {
      return NumberRenderer.digitsSmall;
    }
    if (style == 14) {
      return NumberRenderer.digitsMedium;
    }
    if (style == 15) {
      return NumberRenderer.digitsLarge;
    }
    if (style == 19) {
      return NumberRenderer.digitsBig;
    }
    if (style == 20) {
      return NumberRenderer.digitsGold;
    }
    if (style == 22) {
      return NumberRenderer.digitsRed;
    }
    if (style == 21) {
      return NumberRenderer.digitsGreen;
    }
    if (style == 16) {
      return NumberRenderer.digitsMinus;
    }
    if (style == 23) {
      return NumberRenderer.digitsBlue;
    }
    if (style == 18) {
      return NumberRenderer.digitsFont;
    }
    if (style == 25) {
      return NumberRenderer.digitsGold;
    }
    return null;
  }

  /**
   * Expects a non-negative value; anything from 10,000,000,000 up counts as 11 digits.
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
   * Styles 16 and 23 load one shared group, so calling either fills both lookups and the animated
   * sprite for 16. Style 25 builds a new gold sheet, replacing any one loaded for style 20. Style
   * 18 reads its image from the listed resource.
   */
  private static void loadDigitImage(final int style) {
    if (style == 13) {
      NumberRenderer.digitsSmall = new SpriteSheet(237, 12, 12, 5);
      return;
    }
    if (style == 14) {
      NumberRenderer.digitsMedium = new SpriteSheet(235, 12, 12, 5);
      return;
    }
    if (style == 15) {
      NumberRenderer.digitsLarge = new SpriteSheet(236, 12, 12, 5);
      return;
    }
    if (style == 17) {
      NumberRenderer.digitsSlash = new SpriteSheet(232, 47, 14);
      return;
    }
    if (style == 19) {
      NumberRenderer.digitsBig = new SpriteSheet(234, 12, 12, 5);
      return;
    }
    if (style == 20) {
      NumberRenderer.digitsGold = new SpriteSheet(228, 12, 12, 5);
      return;
    }
    if (style == 22) {
      NumberRenderer.digitsRed = new SpriteSheet(229, 12, 12, 5);
      return;
    }
    if (style == 21) {
      NumberRenderer.digitsGreen = new SpriteSheet(230, 12, 12, 5);
      return;
    }
    if (style == 16 || style == 23) {
      NumberRenderer.digitsBlue = new SpriteSheet(390, 22, 22, 5);
      NumberRenderer.digitsMinus = new SpriteSheet(231, 16, 16, 5);
      NumberRenderer.digitsPlus = new SpriteSheet(233, 32, 14);
      return;
    }
    if (style == 18) {
      NumberRenderer.digitsFont = new SpriteSheet(Bitmap.load("/interface/numwanted.png"), 7, 11, 5);
      return;
    }
    if (style == 25) {
      NumberRenderer.digitsGold = new SpriteSheet(228, 12, 12, 5);
      NumberRenderer.digitsExtra = new SpriteSheet(399, 61, 16);
    }
  }

  /**
   * Same layout and separators as drawLongNumber, but the value is used as given, without scaling
   * by 100.
   */
  public static void drawSmallNumber(final GfxContext graphics, final int value, final int x, final int y) {
    final SpriteSheet digitImage;
    if ((digitImage = getDigitImage(18)) == null) {
      loadDigitImage(18);
      return;
    }
    long place = 10L;
    long number = value;
    final byte countDigits = countDigits(number);
    int dx = 0 + ((countDigits - 1 << 2) + (countDigits - 1) / 3 * 3);
    for (int i = 0; i < countDigits; ++i) {
      final long lowDigits = number % place;
      final int digitFrame = (int)(lowDigits / (place / 10L));
      place *= 10L;
      digitImage.drawAt(digitFrame, x + dx, 128, 0, 3, graphics);
      if (i % 3 == 2 && i < countDigits - 1) {
        dx -= 3;
        digitImage.drawAt(10, x + dx, 128, 0, 3, graphics);
      }
      dx -= 8;
    }
  }

  /**
   * Empty, because the sheets load lazily on first draw.
   */
  public static void initStatics() {
  }

  /**
   * Each sheet is created again by the next draw call that needs it.
   */
  public static void clearStatics() {
    NumberRenderer.digitsSmall = null;
    NumberRenderer.digitsMedium = null;
    NumberRenderer.digitsLarge = null;
    NumberRenderer.digitsPlus = null;
    NumberRenderer.digitsSlash = null;
    NumberRenderer.digitsMinus = null;
    NumberRenderer.digitsFont = null;
    NumberRenderer.digitsBig = null;
    NumberRenderer.digitsGold = null;
    NumberRenderer.digitsGreen = null;
    NumberRenderer.digitsRed = null;
    NumberRenderer.digitsBlue = null;
    NumberRenderer.digitsExtra = null;
  }

}
