/*
 * Draws integers digit by digit from sprite strips that are loaded on demand and chosen by a style
 * code. Each digit method first asks getSprite for its strip. If the strip is missing, loadSprite
 * creates it and the method returns without drawing, so the number appears on a later call. Styles
 * 16 and 25 add an animated strip to the left of the digits, and style 23 adds spacing between
 * groups of three. The long and count variants insert separator cell 10 between groups of three.
 * clears drops every strip so that each one reloads on demand.
 */
package unnamed;

public final class NumberRenderer {
	private static ImageStrip digitSpriteA;
	private static ImageStrip digitSpriteB;
	private static ImageStrip digitSpriteC;
	private static ImageStrip unitSprite;
	private static ImageStrip signSprite;
	private static ImageStrip iconSprite;
	private static ImageStrip countSprite;
	private static ImageStrip goldSprite;
	private static ImageStrip smallDigitSprite;
	private static ImageStrip levelSprite;
	private static ImageStrip rankSprite;
	private static ImageStrip frameSprite;
	private static ImageStrip percentSprite;

	/**
	 * Draws from the least significant digit leftward. The start offset is (digits-1) * half a
	 * step, so 345 with a step of 8 places 5, 4 and 3 at +8, 0 and -8. A negative value shifts
	 * everything 5 to the right and draws cell 11 left of the last digit.
	 */
	public static void drawNumber(final ScreenGraphics screenGraphics, final int n, final int n2, final int n3, final int n4) {
		ImageStrip loadSprite;
		if ((loadSprite = getSprite(n4)) == null) {
			loadSprite(n4);
			return;
		}
		final int abs = MathUtil.abs(n);
		final byte digitCount = digitCount(abs);
		int n5 = 8;
		int n6 = 0;
		// Styles 16 and 25 widen the step to 12 and shift the digits 16 to the right; style 23
		// uses a step of 15.
		if (n4 == 16 || n4 == 25) {
			n6 += 16;
			n5 = 12;
		} else if (n4 == 23) {
			n5 = 15;
		}
		int n7 = 10;
		int n8 = n6 + (digitCount - 1) * (n5 / 2);
		if (n < 0) {
			n8 += 5;
		}
		for (int i = 0; i < digitCount; ++i) {
			// Picks one digit at a time: for 345, 345%10/1 = 5, then 345%100/10 = 4, then
			// 345%1000/100 = 3.
			final byte b = (byte) ((abs % n7) / (n7 / 10));
			n7 *= 10;
			loadSprite.drawGrid(b, n2 + n8, n3, 0, 3, screenGraphics);
			n8 -= n5;
			if (n4 == 23 && i % 3 == 2) {
				n8 -= 2;
			}
		}
		if (n < 0) {
			loadSprite.drawGrid(11, n2 + n8 - 2, n3, 0, 3, screenGraphics);
		}
		// Style 16 cycles its strip every 3 frames and style 25 every 4. Either one returns after
		// loading if its strip is missing.
		if (n4 == 16) {
			final int n9 = n8 - 10;
			if (NumberRenderer.unitSprite == null) {
				loadSprite(n4);
				return;
			}
			NumberRenderer.unitSprite.drawFrame(GameState3.frameCounter / 3 % NumberRenderer.unitSprite.frameCount, n2 + n9, n3, 0, 3, screenGraphics);
		} else if (n4 == 25) {
			final int n10 = n8 - 28;
			if (NumberRenderer.percentSprite == null) {
				loadSprite(n4);
				return;
			}
			NumberRenderer.percentSprite.drawFrame(GameState3.frameCounter / 4 % NumberRenderer.percentSprite.frameCount, n2 + n10, n3, 0, 3, screenGraphics);
		}
	}

	/**
	 * Multiplies by 100 as a long so the int input cannot overflow, then draws with a step of 8.
	 * For 12, the value 1200 has 4 digits, so the start offset is 3*4 + 1*3 = 15. The separator
	 * appears only between groups, never after the leading digit.
	 */
	public static void drawLongNumber(final ScreenGraphics screenGraphics, final int n, final int n2, final int n3) {
		ImageStrip loadSprite;
		if ((loadSprite = getSprite(18)) == null) {
			loadSprite(18);
			return;
		}
		final long n4 = n * 100L;
		final byte digitCount = digitCount(n4);
		int n5 = 0;
		long n6 = 10L;
		n5 += (digitCount - 1 << 2) + (digitCount - 1) / 3 * 3;
		for (int i = 0; i < digitCount; ++i) {
			final int n7 = (int) ((n4 % n6) / (n6 / 10L));
			n6 *= 10L;
			loadSprite.drawGrid(n7, n2 + n5, n3, 0, 3, screenGraphics);
			if (i % 3 == 2 && i < digitCount - 1) {
				n5 -= 3;
				loadSprite.drawGrid(10, n2 + n5, n3, 0, 3, screenGraphics);
			}
			n5 -= 8;
		}
	}

	/**
	 * Only code 17 draws anything, using cell 0 of signSprite at (n, n2).
	 */
	public static void drawSpriteNumber(final ScreenGraphics screenGraphics, final int n, final int n2, final int n3) {
		switch (n3) {
			case 17: {
				if (NumberRenderer.signSprite == null) {
					loadSprite(n3);
					return;
				}
				NumberRenderer.signSprite.drawGrid(0, n, n2, 0, 3, screenGraphics);
			}
		}
	}

	/**
	 * Codes 20 and 25 share smallDigitSprite. Code 17 and unknown codes return null.
	 */
	private static ImageStrip getSprite(final int n) {
		if (n == 13) {
			return NumberRenderer.digitSpriteA;
		}
		if (n == 14) {
			return NumberRenderer.digitSpriteB;
		}
		if (n == 15) {
			return NumberRenderer.digitSpriteC;
		}
		if (n == 19) {
			return NumberRenderer.goldSprite;
		}
		if (n == 20) {
			return NumberRenderer.smallDigitSprite;
		}
		if (n == 22) {
			return NumberRenderer.rankSprite;
		}
		if (n == 21) {
			return NumberRenderer.levelSprite;
		}
		if (n == 16) {
			return NumberRenderer.iconSprite;
		}
		if (n == 23) {
			return NumberRenderer.frameSprite;
		}
		if (n == 18) {
			return NumberRenderer.countSprite;
		}
		if (n == 25) {
			return NumberRenderer.smallDigitSprite;
		}
		return null;
	}

	/**
	 * Counts decimal digits, giving 1 for 0 or any negative value and 11 for anything at or above
	 * ten billion. drawNumber passes the absolute value.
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
	 * Codes 16 and 23 load frame, icon and unit strips together. Code 25 recreates
	 * smallDigitSprite even when it is already present, and also loads percentSprite.
	 */
	private static void loadSprite(final int n) {
		if (n == 13) {
			NumberRenderer.digitSpriteA = new ImageStrip(237, 12, 12, 5);
		} else if (n == 14) {
			NumberRenderer.digitSpriteB = new ImageStrip(235, 12, 12, 5);
		} else if (n == 15) {
			NumberRenderer.digitSpriteC = new ImageStrip(236, 12, 12, 5);
		} else if (n == 17) {
			NumberRenderer.signSprite = new ImageStrip(232, 47, 14);
		} else if (n == 19) {
			NumberRenderer.goldSprite = new ImageStrip(234, 12, 12, 5);
		} else if (n == 20) {
			NumberRenderer.smallDigitSprite = new ImageStrip(228, 12, 12, 5);
		} else if (n == 22) {
			NumberRenderer.rankSprite = new ImageStrip(229, 12, 12, 5);
		} else if (n == 21) {
			NumberRenderer.levelSprite = new ImageStrip(230, 12, 12, 5);
		} else if (n == 16 || n == 23) {
			NumberRenderer.frameSprite = new ImageStrip(390, 22, 22, 5);
			NumberRenderer.iconSprite = new ImageStrip(231, 16, 16, 5);
			NumberRenderer.unitSprite = new ImageStrip(233, 32, 14);
		} else if (n == 18) {
			NumberRenderer.countSprite = new ImageStrip(GameImage.load("/interface/numwanted.png"), 7, 11, 5);
		} else if (n == 25) {
			NumberRenderer.smallDigitSprite = new ImageStrip(228, 12, 12, 5);
			NumberRenderer.percentSprite = new ImageStrip(399, 61, 16);
		}
	}

	/**
	 * Same layout as drawLongNumber without the ×100 scaling. n3 is not used, and the digits are
	 * drawn at y 128.
	 */
	public static void drawCountNumber(final ScreenGraphics screenGraphics, final int n, final int n2, final int n3) {
		ImageStrip loadSprite;
		if ((loadSprite = getSprite(18)) == null) {
			loadSprite(18);
			return;
		}
		final long n4 = n;
		final byte digitCount = digitCount(n4);
		int n5 = 0;
		long n6 = 10L;
		n5 += (digitCount - 1 << 2) + (digitCount - 1) / 3 * 3;
		for (int i = 0; i < digitCount; ++i) {
			final int n7 = (int) (n4 % n6 / (n6 / 10L));
			n6 *= 10L;
			loadSprite.drawGrid(n7, n2 + n5, 128, 0, 3, screenGraphics);
			if (i % 3 == 2 && i < digitCount - 1) {
				n5 -= 3;
				loadSprite.drawGrid(10, n2 + n5, 128, 0, 3, screenGraphics);
			}
			n5 -= 8;
		}
	}

	public static void cinitclone() {
	}

	/**
	 * Nulls every strip, so the next draw of any style reloads it and skips that call.
	 */
	public static void clears() {
		NumberRenderer.digitSpriteA = null;
		NumberRenderer.digitSpriteB = null;
		NumberRenderer.digitSpriteC = null;
		NumberRenderer.unitSprite = null;
		NumberRenderer.signSprite = null;
		NumberRenderer.iconSprite = null;
		NumberRenderer.countSprite = null;
		NumberRenderer.goldSprite = null;
		NumberRenderer.smallDigitSprite = null;
		NumberRenderer.levelSprite = null;
		NumberRenderer.rankSprite = null;
		NumberRenderer.frameSprite = null;
		NumberRenderer.percentSprite = null;
	}

	static {
		// Registers the class under its id before running cinitclone.
		Static.regClass(110);
		cinitclone();
	}
}
