/*
 * Draws integers from digit sprite sheets chosen by a style code, working from the least
 * significant digit leftwards. Sheets are created lazily by loadSprite: a call that finds its
 * sheet missing loads it and returns without drawing, so the number first appears on a later call.
 * clears drops every sheet.
 */
package game5;

public final class NumberRenderer {
	private static TiledImage digitsA;
	private static TiledImage digitsB;
	private static TiledImage digitsC;
	private static TiledImage bigDigits;
	private static TiledImage hugeDigits;
	private static TiledImage chipDigits;
	private static TiledImage wantedDigits;
	private static TiledImage dimDigits;
	private static TiledImage pointDigits;
	private static TiledImage smallDigits;
	private static TiledImage tinyDigits;
	private static TiledImage mediumDigits;
	private static TiledImage iconMarker;

	/**
	 * Frame 11 of the style's sheet serves as the minus marker. Styles 16 and 25 leave extra room
	 * on the right and end with an animated icon, and style 23 uses a wider step with a 2-pixel
	 * gap after every third digit.
	 */
	public static void drawNumber(Painter p, int number, int x, int y,
			int style) {
		final int MARKER = 11;
		TiledImage sprite;
		if ((sprite = spriteFor(style)) == null) {
			loadSprite(style);
			return;
		}

		int value = GameMath.abs(number);

		byte length = digitCount(value);

		int stepX = 8;
		int extraRight = 0;

		if (style == 16 || style == 25) {
			extraRight = 16;
			stepX = 12;
		} else if (style == 23) {
			stepX = 15;
		}

		int divisor = 10;
		int adjustFix = length - 1;
		// The rightmost digit starts half the total spread to the right, so the digits centre on
		// x. For example, 3 digits at step 8 are drawn at x + 8, x and x - 8.
		int originX = extraRight + adjustFix * (stepX / 2);

		// Leave room for the sign marker
		if (number < 0) {
			originX += 5;
		}

		for (int i = 0; i < length; ++i) {
			int rem = value % divisor;
			byte digit = (byte) (rem / (divisor / 10));
			divisor *= 10;
			sprite.drawIndexed(digit, x + originX, y, 0, 3, p);
			originX -= stepX;
			// Style 23 adds a group gap after the third, sixth and later multiples of three
			// digits.
			if (style == 23 && i % 3 == 2) {
				originX -= 2;
			}
		}

		if (number < 0) {
			sprite.drawIndexed(MARKER, x + originX - 2, y, 0, 3, p);
		}

		// The icon frame advances every 3 ticks for style 16 and every 4 ticks for style 25,
		// wrapping at the sheet's frame count.
		if (style == 16) {
			originX -= 10;
			if (bigDigits == null) {
				loadSprite(style);
				return;
			}
			int frame = (Game.frameTick / 3) % bigDigits.frameCount;
			bigDigits.drawFrame(frame, x + originX, y, 0, 3, p);
		} else if (style == 25) {
			originX -= 28;
			if (iconMarker == null) {
				loadSprite(style);
				return;
			}
			int frm = (Game.frameTick / 4) % iconMarker.frameCount;
			iconMarker.drawFrame(frm, x + originX, y, 0, 3, p);
		}
	}

	/**
	 * Draws value * 100 with the wanted-style sheet, inserting separator frame 10 between groups
	 * of three digits.
	 */
	public static void drawLongNumber(Painter p, int value, int x, int y) {
		TiledImage tile;
		if ((tile = spriteFor(18)) == null) {
			loadSprite(18);
			return;
		}

		// Multiplying as a long keeps an int near its limit from overflowing. For example, 1234
		// becomes 123400, which has 6 digits.
		final long scaled = value * 100L;
		byte len = digitCount(scaled);
		int prefix = 0;

		// The start offset is (len - 1) * 4 plus 3 for each full group boundary, so 6 digits start
		// at 20 + 3 = 23.
		prefix += ((len - 1) << 2) + ((len - 1) / 3) * 3;

		long divisor = 10L;

		for (int i = 0; i < len; ++i) {
			long rem = scaled % divisor;
			int digit = (int) (rem / (divisor / 10L));
			divisor *= 10L;
			tile.drawIndexed(digit, x + prefix, y, 0, 3, p);
			if (i % 3 == 2 && i < len - 1) {
				prefix -= 3;
				tile.drawIndexed(10, x + prefix, y, 0, 3, p);
			}
			prefix -= 8;
		}
	}

	public static void drawSpecial(Painter p, int x, int y, int type) {
		switch (type) {
		case 17:
			if (hugeDigits == null) {
				loadSprite(type);
				return;
			}
			hugeDigits.drawIndexed(0, x, y, 0, 3, p);
			break;
		}
	}

	/**
	 * Style 25 shares pointDigits with style 20, and unknown codes, including 17, give null.
	 */
	private static TiledImage spriteFor(int style) {
		if (style == 13)
			return digitsA;
		if (style == 14)
			return digitsB;
		if (style == 15)
			return digitsC;
		if (style == 19)
			return dimDigits;
		if (style == 20)
			return pointDigits;
		if (style == 22)
			return tinyDigits;
		if (style == 21)
			return smallDigits;
		if (style == 16)
			return chipDigits;
		if (style == 23)
			return mediumDigits;
		if (style == 18)
			return wantedDigits;
		if (style == 25)
			return pointDigits;
		return null;
	}

	/**
	 * Counts decimal digits of a non-negative value. Zero counts as 1 and anything at or above
	 * 10^10 counts as 11.
	 */
	private static byte digitCount(long v) {
		if (v < 10L)
			return 1;
		if (v < 100L)
			return 2;
		if (v < 1000L)
			return 3;
		if (v < 10000L)
			return 4;
		if (v < 100000L)
			return 5;
		if (v < 1000000L)
			return 6;
		if (v < 10000000L)
			return 7;
		if (v < 100000000L)
			return 8;
		if (v < 1000000000L)
			return 9;
		if (v < 10000000000L)
			return 10;
		return 11;
	}

	/**
	 * Each style creates only its own sheet or sheets.
	 */
	private static void loadSprite(int style) {
		if (style == 13) {
			digitsA = new TiledImage(237, 12, 12, 5);
			return;
		}
		if (style == 14) {
			digitsB = new TiledImage(235, 12, 12, 5);
			return;
		}
		if (style == 15) {
			digitsC = new TiledImage(236, 12, 12, 5);
			return;
		}
		if (style == 17) {
			hugeDigits = new TiledImage(232, 47, 14);
			return;
		}
		if (style == 19) {
			dimDigits = new TiledImage(234, 12, 12, 5);
			return;
		}
		if (style == 20) {
			pointDigits = new TiledImage(228, 12, 12, 5);
			return;
		}
		if (style == 22) {
			tinyDigits = new TiledImage(229, 12, 12, 5);
			return;
		}
		if (style == 21) {
			smallDigits = new TiledImage(230, 12, 12, 5);
			return;
		}
		// Styles 16 and 23 share one load that creates the medium, chip and big sheets together.
		if (style == 16 || style == 23) {
			mediumDigits = new TiledImage(390, 22, 22, 5);
			chipDigits = new TiledImage(231, 16, 16, 5);
			bigDigits = new TiledImage(233, 32, 14);
			return;
		}
		if (style == 18) {
			wantedDigits = new TiledImage(
					Image.loadImage("/interface/numwanted.png"), 7, 11, 5);
			return;
		}
		// Style 25 recreates pointDigits, which is also used by style 20, and adds the icon
		// marker.
		if (style == 25) {
			pointDigits = new TiledImage(228, 12, 12, 5);
			iconMarker = new TiledImage(399, 61, 16);
		}
	}

	/**
	 * Works like drawLongNumber on the unscaled value, but draws at the fixed row 128.
	 */
	public static void drawSmallNumber(Painter p, int value, int x, int y) {
		TiledImage tile;
		if ((tile = spriteFor(18)) == null) {
			loadSprite(18);
			return;
		}

		long scaled = value;
		byte len = digitCount(scaled);
		int prefix = 0;

		prefix += ((len - 1) << 2) + ((len - 1) / 3) * 3;

		long divisor = 10L;

		for (int i = 0; i < len; ++i) {
			long rem = scaled % divisor;
			int digit = (int) (rem / (divisor / 10L));
			divisor *= 10L;
			tile.drawIndexed(digit, x + prefix, 128, 0, 3, p);
			if (i % 3 == 2 && i < len - 1) {
				prefix -= 3;
				tile.drawIndexed(10, x + prefix, 128, 0, 3, p);
			}
			prefix -= 8;
		}
	}

	public static void cinitclone() {
	}

	/**
	 * Nulls every sheet, so the next draw for each style reloads it.
	 */
	public static void clears() {
		digitsA = null;
		digitsB = null;
		digitsC = null;
		bigDigits = null;
		hugeDigits = null;
		chipDigits = null;
		wantedDigits = null;
		dimDigits = null;
		pointDigits = null;
		smallDigits = null;
		tinyDigits = null;
		mediumDigits = null;
		iconMarker = null;
	}

	static {
		// Registers under id 110.
		Static.regClass(110);
		cinitclone();
	}

}
