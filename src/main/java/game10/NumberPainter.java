/*
 * Draws integers from digit sprite sheets chosen by a style number. Sheets load lazily: if the
 * sheet for a style is missing, the draw call only loads it and returns, so the number first
 * appears on the next call. Digits are taken from least to most significant and drawn right to
 * left from a cursor. The cursor starts at about half the number's width, centring it on posX.
 * clears() drops every sheet, which forces reloads.
 */
package game10;

public final class NumberPainter {

  private static SpriteSheet digitImgA;
  private static SpriteSheet digitImgB;
  private static SpriteSheet digitImgC;
  private static SpriteSheet sepImgA;
  private static SpriteSheet sepImgB;
  private static SpriteSheet sepImgC;
  private static SpriteSheet smallDigits;
  private static SpriteSheet goldDigits;
  private static SpriteSheet silverDigits;
  private static SpriteSheet bronzeDigits;
  private static SpriteSheet redDigits;
  private static SpriteSheet blueDigits;
  private static SpriteSheet extraImg;

  /**
   * Spacing is 8 by default. Styles 16 and 25 use 12 with a start offset of 16, and style 23 uses
   * 15 plus 2 extra pixels after every third digit. For example, 345 in the default style starts
   * the cursor at 2*4 = 8, drawing 5 at posX+8, 4 at posX and 3 at posX-8.
   */
  public static void drawNumber(Painter g, int num, int posX, int posY, int style) {
    SpriteSheet sp = imageFor(style);
    if (sp == null) {
      loadImages(style);
      return;
    }

    int total = GameMath.abs(num);
    byte numDigits = digitCount(total);
    int spacing = 8;
    int offset = 0;

    if (style == 16 || style == 25) {
      spacing = 12;
      offset += 16;
    } else if (style == 23) {
      spacing = 15;
    }

    int cursor = offset + ((numDigits - 1) * (spacing / 2));
    // A negative value shifts the digits 5 pixels right, and frame 11 is drawn just left of the
    // last digit.
    if (num < 0) {
      cursor += 5;
    }

    int power = 10;

    for (int i = 0; i < numDigits; i += 1) {
      // The digit is (total % power)/(power/10). For 345, successive steps give 5, 4 and 3.
      int digit = (total % power) / (power / 10);
      power *= 10;
      sp.drawFrameIndexed((byte) digit, posX + cursor, posY, 0, 3, g);
      cursor -= spacing;
      if (style == 23) {
        if (i % 3 == 2) {
          cursor -= 2;
        }
      }
    }

    if (num < 0) {
      sp.drawFrameIndexed((byte) 11, (posX + cursor) - 2, posY, 0, 3, g);
    }

    // The animation advances one frame every 3 ticks here and every 4 ticks for style 25. Style 25
    // shares silverDigits with style 20, so extraImg can still be missing. In that case it is
    // loaded after the digits are drawn.
    if (style == 16) {
      cursor -= 10;
      if (sepImgA == null) {
        loadImages(style);
        return;
      }
      sepImgA.drawFrame((GameState2.frameTick / 3) % sepImgA.frameCount, posX + cursor, posY, 0, 3, g);
    } else if (style == 25) {
      cursor -= 28;
      if (extraImg == null) {
        loadImages(style);
        return;
      }
      extraImg.drawFrame((GameState2.frameTick / 4) % extraImg.frameCount, posX + cursor, posY, 0, 3, g);
    }
  }

  public static void drawLongNumber(Painter g, int num, int posX, int posY) {
    SpriteSheet sp = imageFor(18);
    if (sp == null) {
      loadImages(18);
      return;
    }

    // Multiplying in long keeps the factor of 100 from overflowing int. For example, 1234 becomes
    // 123400: 6 digits with a start cursor of (5<<2) + (5/3)*3 = 23, about half of 5*8 digit steps
    // plus one 3-pixel separator.
    long total = num * 100L;
    byte numDigits = digitCount(total);
    int offset = 0;
    long power = 10L;
    int cursor = offset + (((numDigits - 1) << 2) + ((numDigits - 1) / 3) * 3);

    for (int i = 0; i < numDigits; i += 1) {
      int digit = (int) ((total % power) / (power / 10L));
      power *= 10L;
      sp.drawFrameIndexed((byte) digit, posX + cursor, posY, 0, 3, g);
      // Frame 10 is drawn after every third digit, but only when more digits remain, so no
      // separator leads the number.
      if (i % 3 == 2) {
        if (i < numDigits - 1) {
          cursor -= 3;
          sp.drawFrameIndexed((byte) 10, posX + cursor, posY, 0, 3, g);
        }
      }
      cursor -= 8;
    }
  }

  /**
   * Draws only for style 17. Any other style returns without loading anything.
   */
  public static void drawIcon(Painter g, int posX, int posY, int style) {
    if (style != 17) {
      return;
    } else if (sepImgB == null) {
      loadImages(style);
      return;
    }
    sepImgB.drawFrameIndexed((byte) 0, posX, posY, 0, 3, g);
  }

  /**
   * Returns null both for a sheet not yet loaded and for an unlisted style. Styles 20 and 25 share
   * silverDigits. An unlisted style such as 17 stays null even after loadImages, so drawNumber
   * never draws digits for it.
   */
  private static SpriteSheet imageFor(int style) {
    if (style == 13) {
      return digitImgA;
    }
    if (style == 14) {
      return digitImgB;
    }
    if (style == 15) {
      return digitImgC;
    }
    if (style == 19) {
      return smallDigits;
    }
    if (style == 20) {
      return silverDigits;
    }
    if (style == 22) {
      return redDigits;
    }
    if (style == 21) {
      return bronzeDigits;
    }
    if (style == 16) {
      return sepImgC;
    }
    if (style == 23) {
      return blueDigits;
    }
    if (style == 18) {
      return goldDigits;
    }
    if (style == 25) {
      return silverDigits;
    }
    return null;
  }

  /**
   * Values below 10, including negatives, count as 1 digit. Anything from 10^10 up counts as 11.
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
   * Each style loads only its own sheets, except 16 and 23, which load three sheets together, and
   * 25, which also reloads silverDigits.
   */
  private static void loadImages(int style) {
    if (style == 13) {
      digitImgA = new SpriteSheet(237, 12, 12, 5);
    } else if (style == 14) {
      digitImgB = new SpriteSheet(235, 12, 12, 5);
    } else if (style == 15) {
      digitImgC = new SpriteSheet(236, 12, 12, 5);
    } else if (style == 17) {
      sepImgB = new SpriteSheet(232, 47, 14);
    } else if (style == 19) {
      smallDigits = new SpriteSheet(234, 12, 12, 5);
    } else if (style == 20) {
      silverDigits = new SpriteSheet(228, 12, 12, 5);
    } else if (style == 22) {
      redDigits = new SpriteSheet(229, 12, 12, 5);
    } else if (style == 21) {
      bronzeDigits = new SpriteSheet(230, 12, 12, 5);
    } else {
      if (style == 16 || style == 23) {
        blueDigits = new SpriteSheet(390, 22, 22, 5);
        sepImgC = new SpriteSheet(231, 16, 16, 5);
        sepImgA = new SpriteSheet(233, 32, 14);
        return;
      }
      if (style == 18) {
        goldDigits = new SpriteSheet(Image.load("/interface/numwanted.png"), 7, 11, 5);
      } else if (style == 25) {
        silverDigits = new SpriteSheet(228, 12, 12, 5);
        extraImg = new SpriteSheet(399, 61, 16);
      }
    }
  }

  /**
   * Works like drawLongNumber without the factor of 100. posY is ignored: every digit is drawn at
   * y 128.
   */
  public static void drawCompactNumber(Painter g, int value, int posX, int posY) {
    SpriteSheet sp = imageFor(18);
    if (sp == null) {
      loadImages(18);
      return;
    }

    long total = value;
    byte numDigits = digitCount(total);
    int offset = 0;
    long power = 10L;
    int cursor = offset + (((numDigits - 1) << 2) + ((numDigits - 1) / 3) * 3);

    for (int i = 0; i < numDigits; i += 1) {
      int digit = (int) ((total % power) / (power / 10L));
      power *= 10L;
      sp.drawFrameIndexed((byte) digit, posX + cursor, 128, 0, 3, g);
      if (i % 3 == 2) {
        if (i < numDigits - 1) {
          cursor -= 3;
          sp.drawFrameIndexed((byte) 10, posX + cursor, 128, 0, 3, g);
        }
      }
      cursor -= 8;
    }
  }

  static {
    // Registers id 110 on class load. initStatics has nothing to set, since sheets load on demand.
    Static.regClass(110);
    initStatics();
  }

  public static void initStatics() {
  }

  /**
   * After this, the next draw of each style only reloads its sheet and draws nothing that time.
   */
  public static void clears() {
    digitImgA = null;
    digitImgB = null;
    digitImgC = null;
    sepImgA = null;
    sepImgB = null;
    sepImgC = null;
    smallDigits = null;
    goldDigits = null;
    silverDigits = null;
    bronzeDigits = null;
    redDigits = null;
    blueDigits = null;
    extraImg = null;
  }
}
