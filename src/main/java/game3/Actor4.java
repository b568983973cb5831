/*
 * Animates a short-lived floating text or number that drifts from a start point, slows, and ends
 * after its lifetime. The constructors pick a font, speed and lifetime from kind; update advances
 * the position and age each tick and sets finished; draw picks a renderer from the same kind. The
 * static spawnCount is shared by all number popups, spreads them sideways, and is reset by clears
 * or cinitclone.
 */
package game3;

public final class Actor4 extends Actor2 {
	
	private String label;
	private boolean active;
	
	private int elapsed;
	private int step;
	private int delay;
	
	private int limit;
	private int secondaryCount;
	
	private int kind;
	
	private Fonts font;
	
	private boolean burstMode;
	private int current;
	private int growStep;
	
	private int frameCount;

	static {
		Static.regClass(47);
		cinitclone();
	}

	public static void cinitclone() {
		spawnCount = 0;
	}

	/**
	 * Kind chooses the style: a negative kind selects font number -kind, kinds 1 and 24 rise at 2
	 * for 16 ticks, kind 10 rises at 1 for 25 to 35 ticks, and every other kind rises at 2 for 20
	 * ticks.
	 */
	public Actor4(String label, int x, int y, int kind) {
		active = false;
		burstMode = false;
		state = 1;
		this.x = x;
		this.y = y;
		active = false;
		step = 0;
		this.label = label;
		this.kind = kind;
		font = Fonts.regular;
		if (this.kind < 0) {
			font = Widget.fontByIndex(-this.kind);
		} else {
			if (this.kind == 8)
				font = Widget.fontForKind(this.kind);
			else if (this.kind == 1) {
				dy = -2;
				lifetime = 16;
				font = Fonts.alert;
				return;
			}
			if (this.kind == 24) {
				dy = -2;
				lifetime = 16;
				font = Fonts.notice;
				return;
			}
			if (this.kind == 5)
				font = Fonts.emphasis;
			else if (this.kind == 10) {
				dy = -1;
				lifetime = MathUtil.randomBetween(25, 35);
				return;
			}
		}
		dy = -2;
		lifetime = 20;
	}

	public Actor4(String label, int x, int y, int kind, AnimatedSprite sprite, int tailIndex) {
		active = false;
		burstMode = false;
		state = 1;
		this.x = x;
		this.y = y;
		active = false;
		step = 0;

		// A null sprite leaves the inherited sprite fields untouched, so the popup is text only.
		if (sprite != null) {
			this.sprite = sprite;
			spriteFrame = tailIndex;
		}

		this.label = label;
		this.kind = kind;
		font = Fonts.regular;
		if (this.kind < 0) {
			font = Widget.fontByIndex(-this.kind);
		} else {
			if (this.kind == 8)
				font = Widget.fontForKind(this.kind);
			else if (this.kind == 1) {
				dy = -2;
				lifetime = 16;
				font = Fonts.alert;
				return;
			}
			if (this.kind == 24) {
				dy = -2;
				lifetime = 16;
				font = Fonts.notice;
				return;
			}
			if (this.kind == 5)
				font = Fonts.emphasis;
			else if (this.kind == 10) {
				dy = -1;
				lifetime = MathUtil.randomBetween(25, 35);
				return;
			}
		}
		dy = -2;
		lifetime = 20;
	}

	public Actor4(int limit, int secondaryCount, int x, int y, int kind) {
		active = false;
		burstMode = false;
		spawnCount++;
		state = 1;
		active = false;
		step = 0;
		this.x = x;
		this.y = y;
		this.kind = kind;
		this.limit = limit;
		this.secondaryCount = secondaryCount;
		dy = -MathUtil.randomBetween(7, 9);
		lifetime = MathUtil.randomBetween(26, 30);
		int v;
		// The count spreads popups. With spawnCount 4, v is 4, so 4 % 3 is nonzero and 4 % 5 is
		// even, giving dx -3 and delay 6+1=7. With spawnCount 3, dx is not set.
		if ((v = spawnCount % 9) % 3 != 0)
			if (spawnCount % 5 % 2 == 1)
				dx = 3;
			else
				dx = -3;
		delay = 6 + v / 3;
		if (this.kind == 16 || this.kind == 25) {
			current = limit;
			delay = 8;
			// large amounts count up towards the final value
			if (limit >= 1000000) {
				burstMode = true;
				current = 500000;
				growStep = (limit - current) / 10;
				if (growStep > 300000)
					growStep = 300000;
				highlight = 1;
				lifetime += 20;
			}
		}
	}

	public final void draw(Graphics2 g) {
		int v = 0;
		if (sprite != null) {
			// The sprite is drawn left of the label, and the text moves right by half a frame
			// width.
			v = sprite.frameWidth / 2;
			int ii = Fonts.regular.stringWidth(label) / 2;
			sprite.drawFrame(spriteFrame, x - ii, y + 5, 0, 3, g);
		}
		switch (kind) {
		case 1:
			// Cases 1 and 24 break instead of returning, so this offset copy is drawn first and
			// the final font.drawString puts the main label over it.
			Fonts.TextRenderer.drawString(g, label, (x + v) + 1, y + 1, 2);
			break;

		case 2:
			Widget.drawText(g, label, x + v, y, 2);
			return;
		case 3:
			Widget.drawColoredText(g, label, x + v, y, 2, 1, 7);
			return;
		case 4:
			Widget.drawColoredText(g, label, x + v, y, 2, 4, 7);
			return;
		case 5:
			Widget.drawEffectText(g, label, x + v, y, 2, (byte) 1);
			return;
		case 6:
			Fonts.bordered.drawString(g, label, (x + v), y, 2);
			return;
		case 7:
			Widget.drawEffectText(g, label, (x + v), y, 2, (byte) 5);
			return;
		case 9:
			Widget.drawEffectText(g, label, x + v, y, 2, (byte) 6);
			return;
		case 10:
			Fonts.alert.drawString(g, label, (x + v), y, 2);
			return;

		case 24:
			Fonts.TextRenderer.drawString(g, label, (x + v) + 1, y + 1, 2);
			break;

		case 13:
		case 14:
		case 15:
		case 20:
			DigitRenderer.drawNumber(g, limit, x + v, y, kind);
			if (secondaryCount > 0)
				DigitRenderer.drawNumber(g, secondaryCount, (x + v) + 12, y + 12, 19);
			return;
		case 16:
			if (burstMode && current == limit) {
				if (frameCount % 4 <= 3 || frameCount >= 8)
					DigitRenderer.drawNumber(g, current, x + v, y, 23);
			} else {
				DigitRenderer.drawNumber(g, current, x + v, y, kind);
			}
			if (secondaryCount > 0)
				DigitRenderer.drawNumber(g, secondaryCount, (x + v) + 12, y + 16, 19);
			return;
		case 17:
			DigitRenderer.drawIcon(g, x + v, y, kind);
			if (secondaryCount > 0)
				DigitRenderer.drawNumber(g, secondaryCount, (x + v) + 12, y + 14, 19);
			return;
		case 21:
		case 22:
		case 25:
			DigitRenderer.drawNumber(g, limit, x + v, y, kind);
			return;
		}
		font.drawString(g, label, x + v, y, 2);
	}

	public final void update() {
		age++;
		x += dx;
		y += dy;
		if (age >= lifetime)
			finished = true;
		if (burstMode) {
			if (current < limit)
				current += growStep + MathUtil.randomBelow(10) * 100;
			else
				frameCount++;
			if (current > limit)
				current = limit;
		}
		if (step > 0)
			step--;
		elapsed++;
		if (kind == 14 || kind == 13 || kind == 15 || kind == 20 || kind == 21 || kind == 22 || kind == 17
				|| kind == 16 || kind == 25) {
			// Number kinds other than 16 drop during their last six ticks. Otherwise, once delay
			// ticks pass, the rise slows by half its speed with a minimum of 2: dy -8 becomes -4,
			// then -2, then 0, which also stops sideways motion.
			if (kind != 16 && age > lifetime - 6) {
				dy = 3;
			} else if (elapsed >= delay && dy < 0) {
				int v;
				if ((v = MathUtil.abs(dy) / 2) < 2)
					v = 2;
				dy += v;
				if (dy >= 0) {
					dy = 0;
					dx = 0;
				}
			}
		} else if (dy == 0 && step == 0)
			step = 5;
		// Six ticks after a burst count reaches its limit, the popup drifts up slowly again.
		if (frameCount >= 6)
			dy = -1;
	}

	/**
	 * Only the number constructor advances this count.
	 */
	private static int spawnCount;

	public static void clears() {
		spawnCount = 0;
	}
}
