/*
 * A timed bubble drawn above a screen point, holding either wrapped text, an animated icon or an
 * item picture. One of setText, setIcon or setItem picks the content kind and sets its size and
 * lifetime. setPosition moves the anchor, paint draws the bubble and slides it up into place, and
 * tick counts the lifetime down by one per call. Every bubble shares the two border images through
 * a static array, which the static initializer allocates and clears drops.
 */
package game.ui;

public final class Bubble extends BasePacketHandler
{
	
	private int originX;
	
	private int originY;
	
	/**
	 * Vertical slide-in distance in pixels. Each setter sets it to 8, and paint lowers it by 2 per
	 * call until it reaches 0.
	 */
	private int offset;
	
	private int rowHeight;
	
	public int width;
	
	/**
	 * Remaining ticks; tick decrements it once per call.
	 */
	private int lifetime;
	
	private int mode;
	
	private short iconId;
	
	private String[] lines;
	
	public static Bitmap[] borderImages;
	
	/**
	 * Only when this is true does tick report that the bubble has expired.
	 */
	private boolean persistent;
	
	/**
	 * Content kind chosen by the setters (0 text, 1 icon, 2 item); paint branches on it.
	 */
	private byte kind;
	
	private GameItem item;
	
	private int[] colors;
	
	public Bubble ()
	{
		originX = GameView.halfWidth;
		
		originY = GameView.halfHeight;
		
		mode = 0;
		
		persistent = true;
		
		kind = 0;
		
		colors = new int[] { -13427660, -16788 };
	}
	
	public final void setText ( String s, boolean b )
	{
		persistent = b;
		
		kind = 0;
		
		s = s.trim ();
		
		width = Fonts.defaultFont.getWidth ( s );
		
		// Width is clamped to 20..100 pixels before wrapping. A 150-pixel string wraps into lines
		// at most 100 wide, and a 10-pixel string still gets a 20-pixel box.
		if ( width > 100 )
		{
			width = 100;
		}
		else if ( width < 20 )
		{
			width = 20;
		}
		
		offset = 8;
		
		lines = Fonts.defaultFont.wrapText ( s, width );
		
		rowHeight = lines.length * GameState.lineHeight;
		
		// Bubbles of one or two lines last 100 ticks; longer ones last 160.
		if ( lines.length <= 2 )
		{
			lifetime = 100;
		}
		else
		{
			lifetime = 160;
		}
	}
	
	public final void setIcon ( short i )
	{
		persistent = true;
		
		kind = 1;
		
		width = 22;
		
		rowHeight = 22;
		
		offset = 8;
		
		iconId = i;
		
		lifetime = 200;
	}
	
	public final void setItem ( short i, byte b, short stars )
	{
		persistent = true;
		
		kind = 2;
		
		width = 22;
		
		rowHeight = 22;
		
		offset = 8;
		
		item = new GameItem ( b, i, i );
		
		item.stars = stars;
		
		lifetime = 100;
	}
	
	public final void paint ( ScreenCanvas g )
	{
		// offset runs 8, 6, 4, 2, 0 over successive paints, so the bubble rises 8 pixels into
		// place.
		if ( offset > 0 )
		{
			offset -= 2;
		}
		
		try
		{
			int y;
			
			final int x = originX - width / 2;
			
			final int a = 3;
			
			y = originY - rowHeight + offset;
			
			// Dessiner main bubble
			
			g.setColor ( colors[0] );
			
			// Two overlapping rectangles in colors[0] make a box with cut corners, three pixels
			// larger than the content on each side. The two slightly smaller rectangles in
			// colors[1] then leave a one-pixel outline.
			g.fillRect ( x - a, y, width + a * 2, rowHeight );
			
			g.fillRect ( x, y - a, width, rowHeight + a * 2 );
			
			g.setColor ( colors[1] );
			
			g.fillRect ( x, y - a + 1, width, rowHeight + ( a - 1 ) * 2 );
			
			g.fillRect ( x - a + 1, y, width + ( a - 1 ) * 2, rowHeight );
			
			// The 3x3 corner pieces come from a vertical strip in borderImages[0], at rows 0, 3, 9
			// and 6 for the top-left, top-right, bottom-left and bottom-right corners.
			g.drawImageRegion ( Bubble.borderImages[0], 0, 0, 3, 3, 0, x - a, y - a, 0 );
			
			g.drawImageRegion ( Bubble.borderImages[0], 0, 3, 3, 3, 0, x + width, y - a, 0 );
			
			g.drawImageRegion ( Bubble.borderImages[0], 0, 9, 3, 3, 0, x - a, y + rowHeight, 0 );
			
			g.drawImageRegion ( Bubble.borderImages[0], 0, 6, 3, 3, 0, x + width, y + rowHeight, 0 );
			
			// Dessiner tail
			
			g.drawImage ( Bubble.borderImages[1], x + width / 2 - 3, y + rowHeight + 2, 0 );
			
			if ( kind != 0 )
			{
				if ( kind == 1 )
				{
					ImageHolder img;
					
					// Split the icon strip into 24px frames on first use
					if ( ( img = TileTable.loadImage ( iconId, TileTable.iconSet, ( short ) 9000 ) ).image != null && img.frameCount == -1 )
					{
						final int size = 24;
						
						ImageHolder img3;
						
						if ( ( img3 = img ).image != null )
						{
							img3.height = ( short ) Bitmap.getHeight ( img3.image.nativeImage );
							
							img3.width = ( short ) Bitmap.getWidth ( img3.image.nativeImage );
							
							img3.frameCount = ( short ) ( img3.height / size );
						}
						
					}
					
					// A frameCount of -1 gives frames 0, which is forced to 1 so the modulo cannot
					// divide by zero. For a 72-pixel strip, frameCount is 3 and frame cycles
					// 0,1,2,3 every 8 game frames; 3 is clamped to 2, so the last frame shows for
					// twice as long.
					int frames = img.frameCount + 1;
					
					if ( frames == 0 )
					{
						frames = 1;
					}
					
					int frame = GameState.frameCount / 8 % frames;
					
					if ( frame >= img.frameCount )
					{
						frame = img.frameCount - 1;
					}
					
					g.drawImageRegion ( img.image, 0, frame * 24, 24, 24, 0, x + width / 2, y + rowHeight / 2, 3 );
				}
				else if ( kind == 2 )
				{
					if ( item != null )
					{
						item.drawScaled ( g, x + width / 2, y + rowHeight / 2, 22, 0, ( byte ) 0 );
					}
				}
				
				// Icon and item bubbles return here, so no text lines are drawn for them.
				return;
			}
			
			if ( lines != null )
			{
				for ( int i = 0; i < lines.length; i++ )
				{
					// Each line is centered on the bubble and placed one lineHeight below the
					// previous one.
					Fonts.defaultFont.drawString ( g, lines[i], x + width / 2, y + 1 + i * GameState.lineHeight, 2 );
				}
			}
		}
		catch ( Exception ex )
		{
			ex.printStackTrace ();
		}
	}
	
	public final void setPosition ( int x, int y )
	{
		originX = x;
		
		originY = y;
	}
	
	public final boolean tick ()
	{
		lifetime--;
		
		// A non-persistent bubble keeps counting down but never reports expiry here.
		if ( lifetime <= 0 && persistent )
		{
			return true;
		}
		
		return false;
	}
	
	public static void clears ()
	{
		Bubble.borderImages = null;
	}
	
	static
	{
		// Passes id 15 to Static.regClass, then allocates the shared two-slot border array.
		Static.regClass ( 15 );
		
		cinitclone ();
	}
	
	public static void cinitclone ()
	{
		Bubble.borderImages = new Bitmap[2];
	}
}
