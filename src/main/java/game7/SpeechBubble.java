/*
 * Draws a bubble above an anchor point that holds wrapped text, an animated icon, or an item with
 * a count, chosen by `mode`, which one of the three setters sets. Each setter also sets the size,
 * the slide-in offset and the lifetime in ticks. `paint` is called once per frame and slides the
 * bubble into place, while `isExpired` uses up the lifetime, one call at a time.
 */
package game7;

final public class SpeechBubble extends Draw
{
	private int anchorX;
	private int anchorY;
	private int fadeDelay;
	private int textHeight;
	public int textWidth;
	private int lifeTicks;
	private int offset;
	private short iconId;
	private String[] textLines;
	/**
	 * Index 0 is a strip of 3 by 3 pixel corner pieces and index 1 is the pointer; `paint` needs
	 * both to be loaded.
	 */
	public static ImageLoader[] iconImages;
	private boolean autoClose;
	private byte mode;
	private Item itemDisplay;
	/**
	 * Border colour first, then fill colour.
	 */
	private int[] colors;

	static
	{
		Static.regClass(15);
		cinitclone();
	}

	public static void cinitclone()
	{
		iconImages = new ImageLoader[2];
	}

	public SpeechBubble()
	{
		super();
		anchorX = GameCanvas.halfWidth;
		anchorY = GameCanvas.halfHeight;
		offset = 0;
		autoClose = true;
		mode = 0;
		colors = new int[]
		{
			-13427660, -16788
		};
	}

	public final void setText(String s, boolean flag)
	{
		autoClose = flag;
		mode = 0;
		String text = s.trim();
		textWidth = Fonts.font.measure(text);
		// Width is clamped to 20 to 100 pixels before wrapping, so long text breaks into more
		// lines instead of making the bubble wider.
		if(textWidth > 100)
			textWidth = 100;
		else
		if(textWidth < 20)
			textWidth = 20;
		// `paint` subtracts 2 per frame, so the bubble rises 8 pixels over four frames.
		fadeDelay = 8;
		textLines = Fonts.font.wrap(text, textWidth);
		textHeight = textLines.length * GameState.lineHeight;
		// Text of one or two lines lasts 100 ticks and longer text lasts 160.
		if(textLines.length <= 2)
			lifeTicks = 100;
		else
			lifeTicks = 160;
	}

	public final void setIcon(short id)
	{
		autoClose = true;
		mode = 1;
		textWidth = 22;
		textHeight = 22;
		fadeDelay = 8;
		iconId = id;
		lifeTicks = 200;
	}

	public final void setItem(short id, byte type, short count)
	{
		autoClose = true;
		mode = 2;
		textWidth = 22;
		textHeight = 22;
		fadeDelay = 8;
		itemDisplay = new Item(type, id, id);
		itemDisplay.stack = count;
		lifeTicks = 100;
	}

	public final void paint(Painter painter)
	{
		if(fadeDelay > 0)
		{
			fadeDelay -= 2;
		}
		try
		{
			// The anchor is the bubble's bottom centre, with the pointer drawn just below it.
			int top = anchorY - textHeight + fadeDelay;
			int left = anchorX - textWidth / 2;
			painter.setColor(colors[0]);
			// Two overlapping rectangles make a cross shape; the corner pieces then round off its
			// four notches.
			painter.fillRect(left - 3, top, textWidth + 6, textHeight);
			painter.fillRect(left, top - 3, textWidth, textHeight + 6);
			painter.setColor(colors[1]);
			painter.fillRect(left, top - 2, textWidth, textHeight + 4);
			painter.fillRect(left - 2, top, textWidth + 4, textHeight);
			// rounded corners
			painter.drawRegion(iconImages[0], 0, 0, 3, 3, 0, left - 3, top - 3, 0);
			painter.drawRegion(iconImages[0], 0, 3, 3, 3, 0, left + textWidth, top - 3, 0);
			painter.drawRegion(iconImages[0], 0, 9, 3, 3, 0, left - 3, top + textHeight, 0);
			painter.drawRegion(iconImages[0], 0, 6, 3, 3, 0, left + textWidth, top + textHeight, 0);
			// pointer below the bubble
			painter.drawImage(iconImages[1], left + textWidth / 2 - 3, top + textHeight + 2, 0);
			if(mode != 0)
			{
				if(mode == 1)
				{
					ItemData icon;
					if((icon = ImageCache.lookup(iconId, ImageCache.defaultBank, (short) 9000)).image != null && icon.frames == -1)
					{
						// icon strips are cut into 24 pixel frames
						if(icon.image != null)
						{
							icon.sheetHeight = (short) ImageLoader.getHeight(icon.image.handle);
							icon.frameSize = (short) ImageLoader.getWidth(icon.image.handle);
							// Frames are stacked vertically in the sheet.
							icon.frames = (short) (icon.sheetHeight / 24);
						}
					}
					int frameCount;
					// With `frames` still -1 the count becomes 0, and it is forced to 1 so the
					// modulo cannot divide by zero.
					if((frameCount = icon.frames + 1) == 0)
						frameCount = 1;
					int frame;
					// One extra step is clamped to the last frame, which is held twice as long;
					// with 3 frames, steps 0 to 3 show frames 0, 1, 2, 2.
					if((frame = GameState.tick / 8 % frameCount) >= icon.frames)
						frame = icon.frames - 1;
					painter.drawRegion(icon.image, 0, frame * 24, 24, 24, 0, left + textWidth / 2, top + textHeight / 2, 3);
					return;
				}
				if(mode == 2 && itemDisplay != null)
				{
					itemDisplay.drawSimple(painter, left + textWidth / 2, top + textHeight / 2, 22, 0, (byte) 0);
					return;
				}
				return;
			}
			if(textLines != null)
			{
				for(int line = 0; line < textLines.length; line++)
					Fonts.font.drawText(painter, textLines[line], left + textWidth / 2, top + 1 + line * GameState.lineHeight, 2);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void setPosition(int x1, int y1)
	{
		anchorX = x1;
		anchorY = y1;
	}

	public final boolean isExpired()
	{
		// Each call uses up one tick. A bubble whose text was set with the flag false never
		// reports expiry.
		lifeTicks--;
		if(lifeTicks <= 0 && autoClose)
			return true;
		return false;
	}

	public static void clears()
	{
		iconImages = null;
	}
}
