/*
 * Floating on-screen messages: each instance holds a text or number, a position and a velocity,
 * moves one frame per update() call and paints itself in draw() through a renderer chosen by its
 * type code. Text messages are set up by init, which picks the font, rise speed and lifetime for
 * each type. Numeric messages use the five-argument constructor, which spreads successive
 * instances sideways using a shared instance counter. update() sets finished once age reaches
 * lifetime, and for number types slows the rise to a stop.
 */
package game.ui;

public final class AlertMessage extends Actor2
{

	static 
	{
		Static.regClass(47);
		cinitclone();
	}

	public static void cinitclone()
	{
		instanceCount = 0;
	}

	public AlertMessage(String msg, int i, int j, int k)
	{
		init(msg, i, j, k);
	}

	public AlertMessage(String msg, int i, int j, int k, SkillGrid grid, int frame)
	{
		if(grid != null)
		{
			iconGrid = grid;
			iconFrame = frame;
		}
		init(msg, i, j, k);
	}

	/**
	 * Numeric popup. The counter is incremented first, so consecutive popups differ: count 4 gives
	 * v3 4, 4%5%2 is 0, so dx -3 and moveDelay 7; count 3 gives v3 3, leaves dx unassigned and
	 * also gets moveDelay 7.
	 */
	public AlertMessage(int val, int extra, int x, int y, int type)
	{
		instanceCount++;
		status = 1;
		hidden = false;
		pauseTimer = 0;
		moveCounter = 0;
		this.x = x;
		this.y = y;
		this.type = type;
		value = val;
		badge = extra;
		dy = -MathUtil.randomRange(7, 9);
		lifetime = MathUtil.randomRange(26, 30);
		int v3 = instanceCount % 9;
		if(v3 % 3 != 0)
		{
			if(instanceCount % 5 % 2 == 1)
				dx = 3;
			else
				dx = -3;
		}
		moveDelay = 6 + v3 / 3;
		if(this.type == 16 || this.type == 25)
		{
			displayValue = val;
			moveDelay = 8;
			// Example: val 2,000,000 gives rollStep (2,000,000-500,000)/10 = 150,000, under the
			// cap; the extra 20 frames of lifetime leave time for the roll.
			if(val >= 0xf4240) //if val >= 1M
			{
				animated = true;
				displayValue = 0x7a120; //start count at 500k
				rollStep = (val - displayValue) / 10;
				if(rollStep > 0x493e0) // if rollstep > 300k
					rollStep = 0x493e0;
				highlight = 1;
				lifetime += 20;
			}
		}
	}

	private void init(String s, int x, int y, int rtype)
	{
		status = 1;
		hidden = false;
		pauseTimer = 0;
		text = s;
		this.x = x;
		this.y = y;
		type = rtype;
		font = Fonts.main;
		// A negative type picks the font with id -type, then takes the shared rise -2 and lifetime
		// 20 below.
		if(rtype < 0)
			font = BasePacketHandler.fontById(-rtype);
		else
		{
			// Cases that return keep their own dy and lifetime; cases that break, and unlisted
			// types, get dy -2 and lifetime 20.
			switch(rtype)
			{
			default:
				break;

			case 1: // '\001'
				dy = -2;
				lifetime = 16;
				font = Fonts.alert;
				return;

			case 5: // '\005'
				font = Fonts.emphasis;
				break;

			case 8: // '\b'
				font = BasePacketHandler.fontForType(rtype);
				break;

			case 10: // '\n'
				dy = -1;
				lifetime = MathUtil.randomRange(25, 35);
				return;

			case 24: // '\030'
				dy = -2;
				lifetime = 16;
				font = Fonts.notice;
				return;

			case 6: // '\006'
			case 7: // '\007'
			case 9: // '\t'
			case 11: // '\013'
				break;
			}
		}
		dy = -2;
		lifetime = 20;
	}

	public final void draw(ScreenCanvas g)
	{
		int width = 0;
		// The icon sits left of the text by half the main-font text width, and the text is shifted
		// right by half the cell width.
		if(iconGrid != null)
		{
			width = iconGrid.cellWidth / 2;
			int iconX = Fonts.main.stringWidth(text) / 2;
			iconGrid.drawCell(iconFrame, x - iconX, y + 5, 0, 3, g);
		}
		switch(type)
		{
		default:
			break;

		case 1: // '\001'
		case 24: // '\030'
			// offset copy drawn beneath the main text
			Fonts.TextRenderer.drawString(g, text, x + width + 1, y + 1, 2);
			// break rather than return, so the main text is still drawn by the font chosen in
			// init.
			break;

		case 2: // '\002'
			BasePacketHandler.drawText(g, text, x + width, y, 2);
			return;

		case 3: // '\003'
			BasePacketHandler.drawTextColored(g, text, x + width, y, 2, 1, 7);
			return;

		case 4: // '\004'
			BasePacketHandler.drawTextColored(g, text, x + width, y, 2, 4, 7);
			return;

		case 5: // '\005'
			BasePacketHandler.drawTextStyled(g, text, x + width, y, 2, (byte) 1);
			return;

		case 6: // '\006'
			Fonts.info.drawString(g, text, x + width, y, 2);
			return;

		case 7: // '\007'
			BasePacketHandler.drawTextStyled(g, text, x + width, y, 2, (byte) 5);
			return;

		case 9: // '\t'
			BasePacketHandler.drawTextStyled(g, text, x + width, y, 2, (byte) 6);
			return;

		case 10: // '\n'
			Fonts.alert.drawString(g, text, x + width, y, 2);
			return;

		case 13: // '\r'
		case 14: // '\016'
		case 15: // '\017'
		case 20: // '\024'
			NumberRenderer.drawNumber(g, value, x + width, y, type);
			if(badge > 0)
				NumberRenderer.drawNumber(g, badge, x + width + 12, y + 12, 19);
			return;

		case 16: // '\020'
			// After the roll reaches the real value, the number switches to style 23 instead of
			// the type's own style.
			if(animated && displayValue == value)
			{
				if(flashCounter % 4 <= 3 || flashCounter >= 8)
					NumberRenderer.drawNumber(g, displayValue, x + width, y, 23);
			} else
			{
				NumberRenderer.drawNumber(g, displayValue, x + width, y, type);
			}
			if(badge > 0)
				NumberRenderer.drawNumber(g, badge, x + width + 12, y + 16, 19);
			return;

		case 17: // '\021'
			NumberRenderer.drawIcon(g, x + width, y, type);
			if(badge > 0)
				NumberRenderer.drawNumber(g, badge, x + width + 12, y + 14, 19);
			return;

		case 21: // '\025'
		case 22: // '\026'
		case 25: // '\031'
			NumberRenderer.drawNumber(g, value, x + width, y, type);
			return;
		}
		font.drawString(g, text, x + width, y, 2);
	}

	public final void update()
	{
		age++;
		x += dx;
		y += dy;
		if(age >= lifetime)
			finished = true;
		// Each step adds rollStep plus a random multiple of 100; the overshoot is clamped so the
		// final value equals value exactly. flashCounter only counts frames after the roll
		// completes.
		if(animated)
		{
			// roll the shown value up towards the real one
			if(displayValue < value)
				displayValue += rollStep + MathUtil.randomBelow(10) * 100;
			else
				flashCounter++;
			if(displayValue > value)
				displayValue = value;
		}
		if(pauseTimer > 0)
			pauseTimer--;
		moveCounter++;
		// Text types get a 5-frame pause once they stop rising. Number types fall at 3 per frame
		// in their last 6 frames, except type 16. Otherwise, after moveDelay frames, they lose
		// half their upward speed each frame, at least 2: dy -8 becomes -4, -2, then 0, which also
		// stops dx.
		if(type != 14 && type != 13 && type != 15 && type != 20 && type != 21 && type != 22 && type != 17 && type != 16 && type != 25)
		{
			if(dy == 0 && pauseTimer == 0)
				pauseTimer = 5;
		} else
		if(type != 16 && age > lifetime - 6)
		{
			dy = 3;
		} else
		if(moveCounter >= moveDelay && dy < 0)
		{
			int step = MathUtil.abs(dy) / 2;
			if(step < 2)
				step = 2;
			dy += step;
			if(dy >= 0)
			{
				dy = 0;
				dx = 0;
			}
		}
		// Six frames after an animated roll completes, the message drifts upward again at 1 per
		// frame.
		if(flashCounter >= 6)
			dy = -1;
	}

	/**
	 * Resetting the counter restarts the sideways spreading pattern of numeric popups.
	 */
	public static void clears()
	{
		instanceCount = 0;
	}

	private String text;
	private int type;
	private int pauseTimer;
	private int value;
	private int badge;
	private int moveDelay;
	private int moveCounter;
	private int displayValue;
	private int flashCounter;
	private int rollStep;
	private Fonts font;
	private boolean hidden;
	private boolean animated;
	private static int instanceCount;

	{ 
		hidden = false;
		animated = false;
	}
}
