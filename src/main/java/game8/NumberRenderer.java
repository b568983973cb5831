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
   * Draws |n| right to left, starting from the rightmost digit and stepping left by n5 pixels.
   * Sprite frame 11 is the minus sign. If the sheet for style n3 is not loaded yet, this call only
   * starts loading it and draws nothing.
   */
  public static void drawNumber(final GfxContext graphics, int n, final int n2, final int y, final int n3) {
    final SpriteSheet digitImage;
    if ((digitImage = getDigitImage(n3)) == null) {
      loadDigitImage(n3);
      return;
    }
    final int abs = MathUtils.abs(n);
    int n4 = 10;
    final byte countDigits = countDigits(abs);
    int n5 = 8;
    int n6 = 0;
    if (n3 == 16 || n3 == 25) {
      n6 += 16;
      n5 = 12;
    } else if (n3 == 23) {
      n5 = 15;
    }
    // Starts half the digit span to the right of n2, so the number is roughly centred. Example: 3
    // digits at 8px gives n7 = 8, and the digits land at +8, 0 and -8.
    int n7 = n6 + (countDigits - 1) * (n5 / 2);
    if (n < 0) {
      n7 += 5;
    }
    int n8 = abs;
    for (int i = 0; i < countDigits; ++i) {
      final int n9 = n8 % n4;
      // n9 holds the current digit times n4/10, so dividing by it leaves the digit itself.
      final byte b = (byte)(n9 / (n4 / 10));
      n4 *= 10;
      digitImage.drawAt(b, n2 + n7, y, 0, 3, graphics);
      n7 -= n5;
      // Style 23 adds an extra 2px gap after every third digit to group thousands.
      if (n3 == 23 && i % 3 == 2) {
        n7 -= 2;
      }
    }
    if (n < 0) {
      digitImage.drawAt(11, n2 + n7 - 2, y, 0, 3, graphics);
    }
    // Styles 16 and 25 draw an animated sprite left of the digits. It advances every 3 or 4 ticks
    // and wraps by frameCount.
    if (n3 == 16) {
      n7 -= 10;
      if (NumberRenderer.digitsPlus == null) {
        loadDigitImage(n3);
        return;
      }
      NumberRenderer.digitsPlus.drawFrame(GameState.tick / 3 % NumberRenderer.digitsPlus.frameCount, n2 + n7, y, 0, 3, graphics);
    } else if (n3 == 25) {
      n7 -= 28;
      if (NumberRenderer.digitsExtra == null) {
        loadDigitImage(n3);
        return;
      }
      NumberRenderer.digitsExtra.drawFrame(GameState.tick / 4 % NumberRenderer.digitsExtra.frameCount, n2 + n7, y, 0, 3, graphics);
    }
  }

  /**
   * Draws n times 100 with frame 10 as a separator every three digits. Doing the multiply in long
   * means large ints do not overflow; for example, 12 becomes 1200.
   */
  public static void drawLongNumber(final GfxContext graphics, final int n, final int n2, final int n3) {
    final SpriteSheet digitImage;
    if ((digitImage = getDigitImage(18)) == null) {
      loadDigitImage(18);
      return;
    }
    long n4 = 10L;
    long n5 = n * 100L;
    final byte countDigits = countDigits(n5);
    int n6 = 0;
    // The start offset is 4px per extra digit plus 3px per separator. For 4 digits this gives 12 +
    // 3 = 15.
    int n7 = 0 + ((countDigits - 1 << 2) + (countDigits - 1) / 3 * 3);
    for (int i = 0; i < countDigits; ++i) {
      final long n8 = n5 % n4;
      final int n9 = (int)(n8 / (n4 / 10L));
      n4 *= 10L;
      digitImage.drawAt(n9, n2 + n7, n3, 0, 3, graphics);
      // The separator is left out after the leading digit group.
      if (i % 3 == 2 && i < countDigits - 1) {
        n7 -= 3;
        digitImage.drawAt(10, n2 + n7, n3, 0, 3, graphics);
      }
      n7 -= 8;
    }
  }

  public static void drawIcon(final GfxContext graphics, final int n, final int n2, final int n3) {
    switch (n3) {
      case 17: {
        if (NumberRenderer.digitsSlash == null) {
          loadDigitImage(n3);
          return;
        }
        NumberRenderer.digitsSlash.drawAt(0, n, n2, 0, 3, graphics);
        break;
      }
    }
  }

  /**
   * Style 25 shares the gold sheet with style 20, and style 16 uses the minus sheet. Unknown
   * styles return null, so nothing is drawn for them.
   */
  private static SpriteSheet getDigitImage(final int n) {
    if (n == 13) {
      return NumberRenderer.digitsSmall;
    }
    if (n == 14) {
      return NumberRenderer.digitsMedium;
    }
    if (n == 15) {
      return NumberRenderer.digitsLarge;
    }
    if (n == 19) {
      return NumberRenderer.digitsBig;
    }
    if (n == 20) {
      return NumberRenderer.digitsGold;
    }
    if (n == 22) {
      return NumberRenderer.digitsRed;
    }
    if (n == 21) {
      return NumberRenderer.digitsGreen;
    }
    if (n == 16) {
      return NumberRenderer.digitsMinus;
    }
    if (n == 23) {
      return NumberRenderer.digitsBlue;
    }
    if (n == 18) {
      return NumberRenderer.digitsFont;
    }
    if (n == 25) {
      return NumberRenderer.digitsGold;
    }
    return null;
  }

  /**
   * Values below 10, including negatives, count as one digit, which is why callers pass absolute
   * values. Anything of 10^10 or more is reported as 11 digits.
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

  private static void loadDigitImage(final int n) {
    if (n == 13) {
      NumberRenderer.digitsSmall = new SpriteSheet(237, 12, 12, 5);
      return;
    }
    if (n == 14) {
      NumberRenderer.digitsMedium = new SpriteSheet(235, 12, 12, 5);
      return;
    }
    if (n == 15) {
      NumberRenderer.digitsLarge = new SpriteSheet(236, 12, 12, 5);
      return;
    }
    if (n == 17) {
      NumberRenderer.digitsSlash = new SpriteSheet(232, 47, 14);
      return;
    }
    if (n == 19) {
      NumberRenderer.digitsBig = new SpriteSheet(234, 12, 12, 5);
      return;
    }
    if (n == 20) {
      NumberRenderer.digitsGold = new SpriteSheet(228, 12, 12, 5);
      return;
    }
    if (n == 22) {
      NumberRenderer.digitsRed = new SpriteSheet(229, 12, 12, 5);
      return;
    }
    if (n == 21) {
      NumberRenderer.digitsGreen = new SpriteSheet(230, 12, 12, 5);
      return;
    }
    // Styles 16 and 23 load all three of their sheets together, because drawNumber uses them in
    // combination.
    if (n == 16 || n == 23) {
      NumberRenderer.digitsBlue = new SpriteSheet(390, 22, 22, 5);
      NumberRenderer.digitsMinus = new SpriteSheet(231, 16, 16, 5);
      NumberRenderer.digitsPlus = new SpriteSheet(233, 32, 14);
      return;
    }
    if (n == 18) {
      NumberRenderer.digitsFont = new SpriteSheet(Bitmap.load("/interface/numwanted.png"), 7, 11, 5);
      return;
    }
    if (n == 25) {
      NumberRenderer.digitsGold = new SpriteSheet(228, 12, 12, 5);
      NumberRenderer.digitsExtra = new SpriteSheet(399, 61, 16);
    }
  }

  /**
   * Same grouping as drawLongNumber but without the times-100 scaling. The y position is always
   * 128, whatever the caller wants.
   */
  public static void drawSmallNumber(final GfxContext graphics, final int n, final int n2, final int n3) {
    final SpriteSheet digitImage;
    if ((digitImage = getDigitImage(18)) == null) {
      loadDigitImage(18);
      return;
    }
    long n4 = 10L;
    long n5 = n;
    final byte countDigits = countDigits(n5);
    int n6 = 0;
    int n7 = 0 + ((countDigits - 1 << 2) + (countDigits - 1) / 3 * 3);
    for (int i = 0; i < countDigits; ++i) {
      final long n8 = n5 % n4;
      final int n9 = (int)(n8 / (n4 / 10L));
      n4 *= 10L;
      digitImage.drawAt(n9, n2 + n7, 128, 0, 3, graphics);
      if (i % 3 == 2 && i < countDigits - 1) {
        n7 -= 3;
        digitImage.drawAt(10, n2 + n7, 128, 0, 3, graphics);
      }
      n7 -= 8;
    }
  }

  public static void initStatics() {
  }

  /**
   * Sheets dropped here are reloaded lazily on the next draw, so the first frame after clearing
   * shows nothing.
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
