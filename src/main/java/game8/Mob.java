/*
 * Short-lived floating text and number popups: each tick moves the popup by dx and dy and marks it
 * finished once age reaches lifetime. The label constructors go through initialize, which sets
 * font, rise speed and lifetime by type. The numeric constructor instead varies drift and
 * deceleration timing using the static instanceCount. Large values of types 16 and 25 count up
 * toward their target over several ticks before paint shows the final number.
 */
package game8;

public final class Mob extends Actor {
	private int type;
	private String label;
	private Fonts font;
	private boolean hidden = false;
	private int flashTimer;
	private int targetValue;
	private int badge;
	private int actionInterval;
	private int actionTimer;
	private boolean boosted = false;
	private int displayValue;
	private int pulseCount;
	private int growStep;
	/**
	 * Counts numeric popups since the last reset; its remainders vary drift and deceleration delay
	 * between consecutive popups.
	 */
	private static int instanceCount;

	public static void initStatics() {
		instanceCount = 0;
	}

	public Mob(String label, int x, int y, int type) {
		initialize(label, x, y, type);
	}

	public Mob(String label, int x, int y, int type, SpriteSheet sprite, int frame) {
		if (sprite != null) {
			this.sprite = sprite;
			this.frame = frame;
		}
		initialize(label, x, y, type);
	}

	public Mob(int targetValue, int badge, int x, int y, int type) {
		instanceCount++;
		state = 1;
		hidden = false;
		flashTimer = 0;
		actionTimer = 0;
		this.x = x;
		this.y = y;
		this.type = type;
		this.targetValue = targetValue;
		this.badge = badge;
		dy = -MathUtils.randomRange(7, 9);
		lifetime = MathUtils.randomRange(26, 30);
		int offset;
		// Example: at count 4 the offset is 4, and 4 % 3 is 1 so the popup drifts; 4 % 5 % 2 is 0
		// so dx is -3, and actionInterval is 6 + 4 / 3 = 7. At count 3 the offset is a multiple of
		// 3, so dx is not set here.
		if ((offset = instanceCount % 9) % 3 != 0) {
			if (instanceCount % 5 % 2 == 1) {
				dx = 3;
			} else {
				dx = -3;
			}
		}
		actionInterval = 6 + offset / 3;
		if (this.type == 16 || this.type == 25) {
			displayValue = targetValue;
			actionInterval = 8;
			if (targetValue >= 1000000) {
				boosted = true;
				displayValue = 500000;
				// Example: a target of 2,000,000 gives a step of 150,000 per tick; a target of
				// 5,000,000 would give 450,000, which is capped to 300,000.
				growStep = (targetValue - displayValue) / 10;
				if (growStep > 300000) {
					growStep = 300000;
				}
				speed = 1;
				lifetime += 20;
			}
		}
	}

	private void initialize(String pLabel, int pX, int pY, int pType) {
		state = 1;
		hidden = false;
		flashTimer = 0;
		label = pLabel;
		x = pX;
		y = pY;
		type = pType;
		font = Fonts.regularFont;
		// Negative types select an icon font. Types 1, 10 and 24 return with their own motion;
		// every other type falls through to dy -2 and lifetime 20.
		if (type < 0) {
			font = Widget.getIconFont(-type);
		} else {
			switch (type) {
				case 1:
					dy = -2;
					lifetime = 16;
					font = Fonts.boldFont;
					return;
				case 5:
					font = Fonts.largeFont;
					break;
				case 8:
					font = Widget.getFont(type);
					break;
				case 10:
					dy = -1;
					lifetime = MathUtils.randomRange(25, 35);
					return;
				case 24:
					dy = -2;
					lifetime = 16;
					font = Fonts.tinyFont;
					return;
				default:
					break;
			}
		}
		dy = -2;
		lifetime = 20;
	}

	public final void paint(GfxContext gfx) {
		int baseX = 0;
		if (sprite != null) {
			baseX = sprite.cellWidth / 2;
			int labelWidth = Fonts.regularFont.width(label) / 2;
			sprite.drawFrame(frame, x - labelWidth, y + 5, 0, 3, gfx);
		}
		// Cases that break (1, 24 and unlisted types) also reach the final font draw, so types 1
		// and 24 draw the label twice, the first one pixel right and down.
		switch (type) {
			case 1:
				Fonts.TextRenderer.drawString(gfx, label, x + baseX + 1, y + 1, Fonts.CENTER);
				break;
			case 2:
				Widget.drawText(gfx, label, x + baseX, y, Fonts.CENTER);
				return;
			case 3:
				Widget.drawText(gfx, label, x + baseX, y, Fonts.CENTER, 1, 7);
				return;
			case 4:
				Widget.drawText(gfx, label, x + baseX, y, Fonts.CENTER, 4, 7);
				return;
			case 5:
				Widget.drawText(gfx, label, x + baseX, y, Fonts.CENTER, (byte) 1);
				return;
			case 6:
				Fonts.shadowFont.drawString(gfx, label, x + baseX, y, Fonts.CENTER);
				return;
			case 7:
				Widget.drawText(gfx, label, x + baseX, y, Fonts.CENTER, (byte) 5);
				return;
			case 9:
				Widget.drawText(gfx, label, x + baseX, y, Fonts.CENTER, (byte) 6);
				return;
			case 10:
				Fonts.boldFont.drawString(gfx, label, x + baseX, y, Fonts.CENTER);
				return;
			case 13:
			case 14:
			case 15:
			case 20:
				NumberRenderer.drawNumber(gfx, targetValue, x + baseX, y, type);
				if (badge > 0) {
					NumberRenderer.drawNumber(gfx, badge, x + baseX + 12, y + 12, 19);
				}
				return;
			case 16:
				// Once a boosted count-up has reached its target, the number is drawn in style 23
				// instead of its own type.
				if (boosted && displayValue == targetValue) {
					if (pulseCount % 4 <= 3 || pulseCount >= 8) {
						NumberRenderer.drawNumber(gfx, displayValue, x + baseX, y, 23);
					}
				} else {
					NumberRenderer.drawNumber(gfx, displayValue, x + baseX, y, type);
				}
				if (badge > 0) {
					NumberRenderer.drawNumber(gfx, badge, x + baseX + 12, y + 16, 19);
				}
				return;
			case 17:
				NumberRenderer.drawIcon(gfx, x + baseX, y, type);
				if (badge > 0) {
					NumberRenderer.drawNumber(gfx, badge, x + baseX + 12, y + 14, 19);
				}
				return;
			case 21:
			case 22:
			case 25:
				NumberRenderer.drawNumber(gfx, targetValue, x + baseX, y, type);
				return;
			case 24:
				Fonts.TextRenderer.drawString(gfx, label, x + baseX + 1, y + 1, Fonts.CENTER);
				break;
			default:
				break;
		}
		font.drawString(gfx, label, x + baseX, y, Fonts.CENTER);
	}

	public final void update() {
		age++;
		x += dx;
		y += dy;
		if (age >= lifetime) {
			finished = true;
		}
		if (boosted) {
			if (displayValue < targetValue) {
				// Each step adds growStep plus a random multiple of 100, then is clamped below so
				// the shown value never overshoots targetValue.
				displayValue += growStep + MathUtils.randomBelow(10) * 100;
			} else {
				pulseCount++;
			}
			if (displayValue > targetValue) {
				displayValue = targetValue;
			}
		}
		if (flashTimer > 0) {
			flashTimer--;
		}
		actionTimer++;
		if (type != 14 && type != 13 && type != 15 && type != 20 && type != 21 && type != 22 && type != 17 && type != 16
				&& type != 25) {
			if (dy == 0 && flashTimer == 0) {
				flashTimer = 5;
			}
		} else {
			// Numeric popups slow their rise once actionTimer reaches actionInterval. For example,
			// dy -8 becomes -4, then -2, then 0, which also stops sideways drift. Except for type
			// 16, the last 6 ticks switch to falling at 3.
			if (type == 16 || age <= lifetime - 6) {
				if (actionTimer >= actionInterval && dy < 0) {
					int delta;
					if ((delta = MathUtils.abs(dy) / 2) < 2) {
						delta = 2;
					}
					dy += delta;
					if (dy >= 0) {
						dy = 0;
						dx = 0;
					}
				}
			} else {
				dy = 3;
			}
		}
		// After six ticks resting at its target, a boosted popup drifts upward by one per tick.
		if (pulseCount >= 6) {
			dy = -1;
		}
	}

	public static void resetCount() {
		instanceCount = 0;
	}

	static {
		Static.regClass(47);
		initStatics();
	}
}
