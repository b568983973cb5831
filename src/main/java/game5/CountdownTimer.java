/*
 * Keeps a whole-second countdown against the shared clock Game.now and draws it as text.
 * setSeconds stamps the start time, tick must then be called repeatedly to consume elapsed time,
 * and draw or drawWithHours render the remaining value. The count can fall below zero after a long
 * gap, so both draw methods clamp it to zero before formatting.
 */
package game5;

public final class CountdownTimer
{
  public int seconds = 0;
  private long lastTickTime = 0L;
  public String label = "";
  public byte style = 0;
  public int alignment = 0;
  public int color = 0;


  public final void setSeconds( int seconds )
  {
    this.seconds = seconds;
    // The stamp is the base that tick measures elapsed time against.
    this.lastTickTime = Game.now;
  }

  public final void tick()
  {
    if( this.seconds > 0 )
    {
      // Catches up after a long gap: with 3500 ms elapsed, delta is 3, three seconds are removed
      // and the stamp moves 3000 ms, so the remaining 500 ms carries into the next call instead of
      // being lost.
      if( Game.now - lastTickTime > 2000L )
      {
        final long delta = ( Game.now - lastTickTime ) / 1000L;
        this.seconds -= delta;
        this.lastTickTime += delta * 1000L;
      }

      // Needs strictly more than a second, so a gap of exactly 1000 ms waits for a later call; the
      // stamp moves by exactly 1000 so rounding does not build up drift.
      if( Game.now - this.lastTickTime > 1000L )
      {
        this.seconds--;
        this.lastTickTime += 1000L;
      }
    }
  }

  public final void draw( Painter painter, Fonts font, int x, int y, int anchor )
  {
    int displaySeconds = 0;

    if( this.seconds > 0 )
      displaySeconds = this.seconds;

    font.drawText( painter, formatTime( displaySeconds ), (int)x, (int)y, 2 );
  }

  public final void drawWithHours( Painter painter, Fonts font, int x, int y, int anchor )
  {
    // From one hour up only hours and minutes are shown, each padded to two digits: 3725 seconds
    // gives 62 minutes, drawn as 01 and 02, and the seconds are dropped.
    if( this.seconds >= 3600 )
    {
      String minutesStr = "";
      final int totalMinutes = seconds / 60;
      final int hours = totalMinutes / 60;
      final int mins = totalMinutes % 60;
      String displayStr;

      if( hours < 10 )
        displayStr = new java.lang.StringBuffer( "0" ).append( hours ).toString();
      else
        displayStr = new java.lang.StringBuffer().append( hours ).toString();

      font.drawText( painter, (String)displayStr, (int)x, (int)y, 0 );
      int textWidth = font.textWidth( displayStr );

      // The colon shows on 20 of every 25 animation frames, so it blinks.
      if( Game.animFrame % 25 < 20 )
        font.drawText( painter, (String)":", (int)( x + textWidth + 1 ), (int)y, 0 );

      if( mins < 10 )
        minutesStr = new java.lang.StringBuffer( String.valueOf( String.valueOf( minutesStr ) ) ).append( "0" ).append( mins ).toString();
      else
        minutesStr = new java.lang.StringBuffer( String.valueOf( String.valueOf( minutesStr ) ) ).append( mins ).toString();

      font.drawText( painter, (String)minutesStr, (int)( x + textWidth + 4 ), (int)y, 0 );
    }
    else
      font.drawText( painter, (String)formatTime( ( this.seconds > 0 ) ? this.seconds : 0 ), (int)x, (int)y, 0 );
  }

  /**
   * Under an hour, returns MM:SS with minutes padded to two digits, so 75 gives 01:15 and 605
   * gives 10:05. From an hour up, returns hours unpadded, then a colon or a space depending on
   * Game.animFrame, then minutes padded to two digits; the space keeps the text the same length
   * while the colon blinks.
   */
  public static String formatTime( int seconds )
  {
    String formatted = "";

    if( seconds >= 3600 )
    {
      final int totalMinutes = seconds / 60;
      formatted = new java.lang.StringBuffer( String.valueOf( String.valueOf( formatted ) ) ).append( totalMinutes / 60 ).toString();

      if( Game.animFrame % 25 < 20 )
        formatted = new java.lang.StringBuffer( String.valueOf( String.valueOf( formatted ) ) ).append( ":" ).toString();
      else
        formatted = new java.lang.StringBuffer( String.valueOf( String.valueOf( formatted ) ) ).append( " " ).toString();

      if( totalMinutes % 60 < 10 )
        formatted = new java.lang.StringBuffer( String.valueOf( String.valueOf( formatted ) ) ).append( "0" ).append( totalMinutes % 60 ).toString();
      else
        formatted = new java.lang.StringBuffer( String.valueOf( String.valueOf( formatted ) ) ).append( totalMinutes % 60 ).toString();
    }
    else
    {
      if( seconds < 60 )
        formatted = new java.lang.StringBuffer( String.valueOf( String.valueOf( formatted ) ) ).append( "00" ).toString();
      else if( seconds < 600 )
        formatted = new java.lang.StringBuffer( String.valueOf( String.valueOf( formatted ) ) ).append( "0" ).append( seconds / 60 ).toString();
      else
        formatted = new java.lang.StringBuffer( String.valueOf( String.valueOf( formatted ) ) ).append( seconds / 60 ).toString();

      if( seconds % 60 < 10 )
        formatted = new java.lang.StringBuffer( String.valueOf( String.valueOf( formatted ) ) ).append( ":0" ).append( seconds % 60 ).toString();
      else
        formatted = new java.lang.StringBuffer( String.valueOf( String.valueOf( formatted ) ) ).append( ":" ).append( seconds % 60 ).toString();
    }

    return formatted;
  }
}
