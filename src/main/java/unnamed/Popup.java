/*
 * A floating label, either text or a number, that drifts from a start point and is marked done
 * once its age reaches its lifetime. The constructors pick the velocity, lifetime and font by
 * type, update moves it each tick and slows the numeric types, and render draws it in the style
 * its type selects. The static instanceCount is shared by every instance: the numeric constructor
 * uses it to vary drift and slowing, and cinitclone or clears set it back to zero.
 */
package unnamed;

public final class Popup extends Actor2
{
    private String text;
    private int type;
    private int cooldown;
    private int tickCounter;
    private Fonts font;
    private boolean hidden = false;
    private boolean isLarge = false;
    /**
     * Counts numeric popups made since the last reset and is never decremented, so successive
     * numbers spread out instead of stacking.
     */
    private static int instanceCount;
    private int value;
    private int secondaryValue;
    private int frameInterval;
    private int currentValue;
    private int step;
    private int frameCounter;

    public static void cinitclone()
    {
	instanceCount = 0;
    }

    static
    {
	Static.regClass(47);
	cinitclone();
    }

    public Popup(String text, int x, int y, int type)
    {
	super();
	this.init(text, x, y, type);
    }

    public Popup(String text, int x, int y, int type, Sprite sprite, int frame)
    {
	super();
	// A null sprite leaves the inherited sprite and frame untouched.
	if (sprite != null)
	{
	    this.sprite = sprite;
	    this.frame = frame;
	}
	this.init(text, x, y, type);
    }

    public Popup(int value, int secondary, int x, int y, int type)
    {
	super();
	instanceCount++;
	this.state = 1;
	this.hidden = false;
	this.cooldown = 0;
	this.tickCounter = 0;
	this.x = x;
	this.y = y;
	this.type = type;
	this.value = value;
	this.secondaryValue = secondary;
	this.vy = -MathUtil.randomInRange(7, 9);
	this.lifetime = MathUtil.randomInRange(26, 30);
	// Example: for the fourth popup, phase is 4, and since 4 % 3 is not 0 and 4 % 5 % 2 is 0, vx
	// is -3 and frameInterval is 7; for the third, phase is 3, so vx is not set here.
	int phase = instanceCount % 9;
	if (phase % 3 != 0)
	{
	    if (instanceCount % 5 % 2 == 1)
	    {
		this.vx = 3;
	    }
	    else
	    {
		this.vx = -3;
	    }
	}
	this.frameInterval = 6 + phase / 3;
	if (this.type == 16 || this.type == 25)
	{
	    this.currentValue = value;
	    this.frameInterval = 8;
	    // Large values count up from 500000 towards the real value
	    if (value >= 1000000)
	    {
		this.isLarge = true;
		this.currentValue = 500000;
		// Example: for 2,000,000 the step is 150,000, while for 10,000,000 it would be 950,000 and
		// is capped to 300,000; the extra 20 ticks of lifetime leave time to count up.
		this.step = (value - this.currentValue) / 10;
		if (this.step > 300000)
		{
		    this.step = 300000;
		}
		this.tier = 1;
		this.lifetime += 20;
	    }
	}
    }

    private void init(String text, int x, int y, int type)
    {
	this.state = 1;
	this.hidden = false;
	this.cooldown = 0;
	this.text = text;
	this.x = x;
	this.y = y;
	this.type = type;
	this.font = Fonts.defaultFont;
	if (this.type < 0)
	{
	    // A negative type selects a font by its absolute value and then takes the default vy of -2
	    // and lifetime of 20.
	    this.font = BaseHandler.fontByIndex(-type);
	}
	else
	{
	    switch (type)
	    {
	    case 1: 
		this.vy = -2;
		this.lifetime = 16;
		this.font = Fonts.accentFont;
		// Types 1, 24 and 10 return early so that the defaults below do not override their own
		// lifetime.
		return;
	    case 5: 
		this.font = Fonts.highlightFont;
		break;
	    case 8: 
		this.font = BaseHandler.fontForType(type);
		break;
	    case 24: 
		this.vy = -2;
		this.lifetime = 16;
		this.font = Fonts.warningFont;
		return;
	    case 10: 
		this.vy = -1;
		this.lifetime = MathUtil.randomInRange(25, 35);
		return;
	    }
	}
	this.vy = -2;
	this.lifetime = 20;
    }

    public final void render(ScreenGraphics g)
    {
	int offset = 0;
	if (this.sprite != null)
	{
	    // The text shifts right by half the sprite frame while the sprite is placed half the text
	    // width to the left of x.
	    offset = this.sprite.frameWidth / 2;
	    int textHalf = Fonts.defaultFont.stringWidth(this.text) / 2;
	    this.sprite.draw(this.frame, this.x - textHalf, this.y + 5, 0, 3, g);
	}
	switch (this.type)
	{
	case 2: 
	    BaseHandler.drawText(g, this.text, this.x + offset, this.y, 2);
	    return;
	case 3: 
	    BaseHandler.drawTextColored(g, this.text, this.x + offset, this.y, 2, 1, 7);
	    return;
	case 4: 
	    BaseHandler.drawTextColored(g, this.text, this.x + offset, this.y, 2, 4, 7);
	    return;
	case 5: 
	    BaseHandler.drawTextStyled(g, this.text, this.x + offset, this.y, 2, (byte)1);
	    return;
	case 6: 
	    Fonts.noticeFont.drawString(g, this.text, this.x + offset, this.y, 2);
	    return;
	case 7: 
	    BaseHandler.drawTextStyled(g, this.text, this.x + offset, this.y, 2, (byte)5);
	    return;
	case 9: 
	    BaseHandler.drawTextStyled(g, this.text, this.x + offset, this.y, 2, (byte)6);
	    return;
	case 10: 
	    Fonts.accentFont.drawString(g, this.text, this.x + offset, this.y, 2);
	    return;
	case 13: 
	case 14: 
	case 15: 
	case 20: 
	    NumberRenderer.drawNumber(g, this.value, this.x + offset, this.y, this.type);
	    if (this.secondaryValue > 0)
	    {
		NumberRenderer.drawNumber(g, this.secondaryValue, this.x + offset + 12, this.y + 12, 19);
	    }
	    return;
	case 21: 
	case 22: 
	case 25: 
	    NumberRenderer.drawNumber(g, this.value, this.x + offset, this.y, this.type);
	    return;
	case 16: 
	    // Once a large value has finished counting, it is drawn in style 23 instead of its own
	    // type's style.
	    if ((this.isLarge) && (this.currentValue == this.value))
	    {
		if ((this.frameCounter % 4 <= 3) || (this.frameCounter >= 8))
		{
		    NumberRenderer.drawNumber(g, this.currentValue, this.x + offset, this.y, 23);
		}
	    }
	    else
	    {
		NumberRenderer.drawNumber(g, this.currentValue, this.x + offset, this.y, this.type);
	    }
	    if (this.secondaryValue > 0)
	    {
		NumberRenderer.drawNumber(g, this.secondaryValue, this.x + offset + 12, this.y + 16, 19);
	    }
	    return;
	case 17: 
	    NumberRenderer.drawSpriteNumber(g, this.x + offset, this.y, this.type);
	    if (this.secondaryValue > 0)
	    {
		NumberRenderer.drawNumber(g, this.secondaryValue, this.x + offset + 12, this.y + 14, 19);
	    }
	    return;
	case 1: 
	case 24: 
	    // Types 1 and 24 fall through, so this draw at an offset of one pixel sits under the main
	    // font draw below.
	    Fonts.TextRenderer.drawString(g, this.text, this.x + offset + 1, this.y + 1, 2);
	}
	this.font.drawString(g, this.text, this.x + offset, this.y, 2);
    }

    public final void update()
    {
	this.age += 1;
	this.x += this.vx;
	this.y += this.vy;
	if (this.age >= this.lifetime)
	{
	    this.done = true;
	}
	if (this.isLarge)
	{
	    if (this.currentValue < this.value)
	    {
		// Adds the step plus a random multiple of 100, and the clamp below stops it at the real
		// value.
		this.currentValue += this.step + MathUtil.randomBelow(10) * 100;
	    }
	    else
	    {
		// Counts ticks after the target is reached; from 6 on, the popup rises again at vy -1.
		this.frameCounter += 1;
	    }
	    if (this.currentValue > this.value)
	    {
		this.currentValue = this.value;
	    }
	}
	if (this.cooldown > 0)
	{
	    this.cooldown -= 1;
	}
	this.tickCounter += 1;
	if ((this.type == 14) || (this.type == 13) || (this.type == 15) || (this.type == 20) || (this.type == 21) || (this.type == 22) || (this.type == 17) || (this.type == 16) || (this.type == 25))
	{
	    if ((this.type == 16) || (this.age <= this.lifetime - 6))
	    {
		// tickCounter is never reset, so once it reaches frameInterval the slowing runs every
		// tick: vy -8 becomes -4, then -2, then 0, and at 0 vx stops as well.
		if ((this.tickCounter >= this.frameInterval) && (this.vy < 0))
		{
		    int half = MathUtil.abs(this.vy) / 2;
		    if (half < 2)
		    {
			half = 2;
		    }
		    this.vy += half;
		    if (this.vy >= 0)
		    {
			this.vy = 0;
			this.vx = 0;
		    }
		}
	    }
	    else
	    {
		// Apart from type 16, numeric popups drop at vy 3 during their last 6 ticks.
		this.vy = 3;
	    }
	}
	else if ((this.vy == 0) && (this.cooldown == 0))
	{
	    this.cooldown = 5;
	}
	if (this.frameCounter >= 6)
	{
	    this.vy = -1;
	}
    }

    public static void clears()
    {
	instanceCount = 0;
    }
}
