package game6;

/**
* Handles scrolling text animation for text that exceeds maximum width.
* Manages scroll state, timing, and direction changes for text marquee display.
*/
public final class MarqueeScroller
{
    
    /**
    * Maximum pixel width before text begins scrolling
    */
    public int maxWidth;
    
    /**
    * Whether the current text exceeds maxWidth and needs scrolling
    */
    public boolean overflowing;
    
    /**
    * Target scroll distance in pixels
    */
    public int scrollTarget;
    
    /**
    * Current scroll position in pixels
    */
    public int scrollOffset;
    
    /**
    * Ticks counted since scrolling was started; movement begins after 10
    */
    public int pauseTimer;
    
    /**
    * Pixels to move per tick while scrolling
    */
    public int scrollSpeed;
    
    /**
    * Whether the offset is currently moving back
    */
    private boolean reversing;

    /**
    * Creates new marquee scroller with specified maximum width
    * @param width Maximum pixel width before scrolling begins
    */
    public MarqueeScroller( final int width )
    {
        this.scrollTarget = 0;
        this.overflowing = false;
        this.scrollSpeed = 2;
        this.reversing = false;
        this.maxWidth = width;
    }

    /**
    * Initiates scrolling for specified text.
    * Determines if scrolling is needed based on text width vs maxWidth.
    * Sets scroll target to the overflowing width plus 20 pixels.
    * @param text Text string to potentially scroll
    * @param font Font used for text measurement
    */
    public final void startScroll( final String text, final Fonts font )
    {
        // Every call resets offset, pause and direction, so a new text always starts from its left
        // edge.
        final int textWidth = font.stringWidth( text );
        
        this.scrollOffset = 0;
        this.pauseTimer = 0;
        this.reversing = false;
        
        if ( textWidth > this.maxWidth )
        {
            
            // Scrolls 20 pixels past the overflow. Example: 150-pixel text in 100 pixels gives a
            // target of 70.
            this.scrollTarget = textWidth - this.maxWidth + 20;
            this.overflowing = true;
            return;
        }
        
        this.overflowing = false;
    }

    /**
    * Updates scroll position for current frame.
    * Handles pause timing, scroll movement, and direction changes.
    * Should be called once per frame/tick.
    */
    public final void tick()
    {
        if ( this.overflowing )
        {
            
            ++this.pauseTimer;
            
            if ( this.pauseTimer > 10 )
            {
                
                if ( !this.reversing )
                {
                    
                    this.scrollOffset += this.scrollSpeed;
                }
                else
                {
                    
                    this.scrollOffset -= this.scrollSpeed;
                }
            }
            
            // Reverses past the target or below -10, so the text moves back and forth between
            // those bounds after the initial 10-tick pause.
            if ( this.scrollOffset > this.scrollTarget || this.scrollOffset < -10 )
            {
                
                this.reversing = !this.reversing;
            }
        }
        else
        {
            
            this.scrollOffset = 0;
            this.pauseTimer = 0;
        }
    }
}
