/*
 * Drop is a short-lived floating label or number that moves by its velocity each update and is
 * marked finished once its age reaches its lifetime. Text drops go through setup, which picks a
 * font and motion from the type code. Numeric drops use the static counter to spread their
 * direction, and very large amounts count up to their value. paint dispatches on the same type
 * code to a text or number renderer.
 */
package game4;

public final class Drop extends Actor2
{
	private int type;
	private String label;
	private int flashTimer;
	private int tickCount;

	/**
	 * Shared by every numeric drop and incremented in its constructor, so consecutive drops get
	 * different sideways directions and slow-down delays; cinitclone and clears reset it to 0.
	 */
	private static int counter;
	private int secondaryId;
	private boolean visible = false;
	private int actionInterval;
	private Fonts font;
	private int itemId;
	private int currentValue;
	private int growthStep;
	private boolean boosted = false;
	private int frameCounter;

	static {
		Static.regClass(47);
		cinitclone();
	}
	
	public final void paint(ScreenGraphics g)
	{
		// Half the icon cell width shifts the text right of the icon; it stays 0 when there is no
		// icon.
		int imgWidth = 0;
                if(this.icon != null){
                    imgWidth = this.icon.cellWidth / 2;
                    int offsetX = Fonts.defaultFont.stringWidth(this.label) / 2;
                    this.icon.draw(this.iconFrame, this.x - offsetX, this.y + 5, 0, 3, g);
                }

		// Most types return after their own renderer. Types 1 and 24 draw the label one pixel down
		// and right, then break so the closing font.drawString draws it again at x, y. Types 0,
		// 11, 12, 18, 19 and unlisted codes draw only with the font chosen in setup.
		switch (type)
		{

		case 3: // '\003'
			Widget.drawColoredText(g, label, this.x + imgWidth, y, 2, 1, 7);
			return;

		case 1: // '\001'
			Fonts.TextRenderer.drawString(g, label, x + imgWidth + 1, y + 1, 2);
			break;

		case 10: // '\n'
			Fonts.largeFont.drawString(g, label, x + imgWidth, y, 2);
			return;

		case 2: // '\002'
			Widget.drawText(g, label, x + imgWidth, y, 2);
                        
			return;

		case 9: // '\t'
			Widget.drawStyledText(g, label, x + imgWidth, y, 2, (byte)6);
			return;

		case 6: // '\006'
			Fonts.smallFont.drawString(g, label, x + imgWidth, y, 2);
			return;

		case 7: // '\007'
			Widget.drawStyledText(g, label, x + imgWidth, y, 2, (byte)5);
			return;

		case 4: // '\004'
			Widget.drawColoredText(g, label, x + imgWidth, y, 2, 4, 7);
			return;

		case 5: // '\005'
			Widget.drawStyledText(g, label, x + imgWidth, y, 2, (byte)1);
			return;

		case 13: // '\r'
		case 14: // '\016'
		case 15: // '\017'
		case 20: // '\024'
			NumberRenderer.drawNumber(g, itemId, x + imgWidth, y, type);
			// The secondary number is drawn with style 19, offset below and right, only when it is
			// positive.
			if(secondaryId > 0){
				NumberRenderer.drawNumber(g, secondaryId, x + imgWidth + 12, y + 12, 19);
			}
			return;

		case 16: // '\020'
			// Once a boosted count has reached its target it switches to style 23.
			if(boosted && currentValue == itemId)
			{
				if((frameCounter % 4 <= 3 || frameCounter >= 8))
					NumberRenderer.drawNumber(g, currentValue, x + imgWidth, y, 23);
			} else
			{
				NumberRenderer.drawNumber(g, currentValue, x + imgWidth, y, type);
			}
			if(secondaryId > 0){
				NumberRenderer.drawNumber(g, secondaryId, x + imgWidth + 12, y + 16, 19);
                        }
			return;

		case 17: // '\021'
			NumberRenderer.drawSlash(g, x + imgWidth, y, type);
			if(secondaryId > 0){
				NumberRenderer.drawNumber(g, secondaryId, x + imgWidth + 12, y + 14, 19);
			}
			return;

		case 21:
		{
			NumberRenderer.drawNumber(g, itemId, x + imgWidth, y, type);
			return;
		}
		case 22: // '\026'
		{
			NumberRenderer.drawNumber(g, itemId, x + imgWidth, y, type);
			return;
		}
		case 25: // '\031'
		{
			NumberRenderer.drawNumber(g, itemId, x + imgWidth, y, type);
			return;
		}
		case 24: // '\030'
			Fonts.TextRenderer.drawString(g, label, x + imgWidth + 1, y + 1, 2);
			break;
		case 0: // '\0'
		case 11: // '\013'
		case 12: // '\f'
		case 18: // '\022'
		case 19: // '\023'
		default:
			break;
		}
		font.drawString(g, label, x + imgWidth, y, 2);
	}

	public Drop(String in_label, int x, int y, int t)
	{
		setup(in_label, x, y, t);
	}

	public Drop(String in_label, int x, int y, int t, SpriteSheet icon, int iconFrame)
	{
		if(icon != null)
		{
			this.icon = icon;
			this.iconFrame = iconFrame;
		}
		setup(in_label, x, y, t);
	}

	private void setup(String in_label, int x, int y, int t)
	{
		state = 1;
		visible = false;
		flashTimer = 0;
		label = in_label;
		this.x = x;
		this.y = y;
		type = t;
		font = Fonts.defaultFont;
		// A negative type selects a colour font, e.g. -3 gives fontForColor(3), then gets the
		// default motion of -2 per tick for 20 ticks. Types 1, 24 and 10 return early with their
		// own motion.
		if(type < 0)
		{
			font = Widget.fontForColor(-type);
		} else
		{
			switch (type)
			{
			default:
				break;

			case 1: // '\001'
				velocityY = -2;
				lifetime = 16;
				font = Fonts.largeFont;
				return;

			case 24: // '\030'
				velocityY = -2;
				lifetime = 16;
				font = Fonts.labelFont;
				return;

			case 10: // '\n'
				velocityY = -1;
				lifetime = MathUtil.randomRange(25, 35);
				return;

			case 5: // '\005'
				font = Fonts.highlightFont;
				// fall through

			case 2: // '\002'
			case 3: // '\003'
			case 4: // '\004'
			case 6: // '\006'
			case 7: // '\007'
			case 9: // '\t'
				break;

			case 8: // '\b'
				font = Widget.fontForType(type);
				break;
			}
		}
		velocityY = -2;
		lifetime = 20;
	}

        public static void cinitclone() {
		counter = 0;
    }
	
	public Drop(int _itemId, int _secondaryId,
			int x, int y, int t)
	{
		counter++;
		state = 1;
		visible = false;
		flashTimer = 0;
		tickCount = 0;
		this.x = x;
		this.y = y;
		type = t;
		itemId = _itemId;
		secondaryId = _secondaryId;
		// Example: counter 1 gives seed 1, velocityX 3 and interval 6; counter 4 gives seed 4 and
		// velocityX -3, since (4 % 5) % 2 is 0, and interval 7. When seed is 0, 3 or 6, velocityX
		// is left unchanged.
		int seed = counter % 9;
		velocityY = -MathUtil.randomRange(7, 9);
		lifetime = MathUtil.randomRange(26, 30);

		if(seed % 3 != 0)
			if((counter % 5) % 2 == 1)
				velocityX = 3;
			else
				velocityX = -3;
		actionInterval = 6 + seed / 3;
		
		if(type == 16 || type == 25)
		{
			currentValue = _itemId;
			actionInterval = 8;

			// large amounts count up from 500000 to the real value
			if(_itemId >= 1000000)
			{
				boosted = true;
				currentValue = 500000;
				growthStep = (_itemId - currentValue) / 10;
				if(growthStep > 300000)
					growthStep = 300000;
				emphasis = 1;
				lifetime += 20;
			}
		}
	}

	public final void update()
	{
		age++;
		x += velocityX;
		y += velocityY;
		if(age >= lifetime)
			finished = true;
		if(boosted)
		{
			if(currentValue < itemId)
			{
				// A random multiple of 100 is added to each step. The next check clamps any
				// overshoot to itemId.
				currentValue += growthStep + MathUtil.nextInt(10) * 100;
			} else{
				frameCounter++;
			}
			if(currentValue > itemId)
				currentValue = itemId;
		}

		if(flashTimer > 0)
			flashTimer--;
		tickCount++;

		if(type == 14 || type == 13 || type == 15 || type == 20 || type == 21 || type == 22 || 
			type == 17 || type == 16 || type == 25)
		{
			if(type == 16 || age <= lifetime - 6)
			{
				// Each tick, a rising drop loses half its upward speed, but at least 2. For
				// example, -7 becomes -4, then -2, then 0, and reaching 0 also stops sideways
				// motion.
				if(tickCount >= actionInterval && velocityY < 0)
				{
					int yVel = MathUtil.abs(velocityY) / 2;
					if(yVel < 2)
						yVel = 2;
					velocityY += yVel;
					if(velocityY >= 0)
					{
						velocityY = 0;

						velocityX = 0;
					}
				}
			} else
			{
				// Except for type 16, numeric drops fall 3 per tick during their last six ticks.
				velocityY = 3;
			}
		} else
		{
			if(velocityY == 0 && flashTimer == 0)
				flashTimer = 5;
		}
		// Six ticks after a boosted count settles, it drifts up by 1 per tick, overriding any
		// velocity set above.
		if(frameCounter >= 6)
			velocityY = -1;
	}
        
    public static void clears() {
        counter = 0;
    }
	
}
