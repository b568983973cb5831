/*
 * Keeps a count of seconds that runs down with GameState.frameTime and draws it as text.
 * setRemaining stores the count and stamps the current frame time. tick, called repeatedly, takes
 * whole elapsed seconds off the count and moves the stamp forward by the same amount, so any
 * fraction of a second carries over to the next call. drawShort and drawLong render the count,
 * with formatTime doing the text layout.
 */
package game11;

// Simple countdown display with different render styles.
public final class CountdownTimer
{
  public int remaining = 0;           // seconds remaining
  private long lastTick = 0L;         // last tick timestamp in ms
  public String label = "";
  public byte type = 0;
  public int extra = 0;
  public int offset = 0;

  public final void setRemaining(int seconds)
  {
    this.remaining = seconds;
    this.lastTick = GameState.frameTime;
  }
    
  /**
   * Does nothing once the count is zero or below. Gaps over two seconds are caught up in one step:
   * with lastTick 1000 and frameTime 4500, elapsed is 3, so remaining drops by 3 and lastTick
   * becomes 4000. The leftover 500 ms is not above 1000, so no further second is taken. A large
   * catch-up can push remaining below zero.
   */
  public final void tick()
  {
    if (this.remaining <= 0) {
	return;
    }

    if (GameState.frameTime - this.lastTick > 2000L) {
	long elapsed;
	this.remaining -= elapsed = (GameState.frameTime - this.lastTick) / 1000L;
	this.lastTick += (long) (elapsed * 1000);
    }
    if (GameState.frameTime - this.lastTick > 1000L) {
	--this.remaining;
	this.lastTick += 1000L;
    }
  }
    
  public final void drawShort(Painter g, FontSet font, int x, int y, int anchor)
  {
    // Negative counts are shown as zero.
    int seconds = 0;

    if (this.remaining > 0) {
	seconds = this.remaining;
    }
    font.draw(g, formatTime(seconds), x, y, 2);
  }

  // Draws hours and minutes with a blinking colon once an hour or more is left.
  public final void drawLong(Painter g, FontSet font, int x, int y, int anchor)
  {
    if (this.remaining >= 3600) {
	String prefix = "";
	int totalMinutes;
	// For 7384 seconds, totalMinutes is 123, hours is 2 and minutes is 3, which draws "02", the
	// colon and "03".
	int hours = (totalMinutes = this.remaining / 60) / 60;
	int minutes = totalMinutes % 60;
	String hourText;
    
	if (hours < 10) {
	    hourText = new StringBuffer("0").append(hours).toString();
	} else {
	    hourText = new StringBuffer().append(hours).toString();
	}
	font.draw(g, hourText, x, y, 0);
	int hourWidth = font.width(hourText);

	// The colon is visible for 20 of every 25 frames, which makes it blink.
	if (GameState.frameCounter % 25 < 20) {
	    font.draw(g, ":", x + hourWidth + 1, y, 0);
	}
	String minuteText;
	if (minutes < 10) {
	    minuteText = new StringBuffer(String.valueOf(prefix)).append("0").append(minutes).toString();
	} else {
	    minuteText = new StringBuffer(String.valueOf(prefix)).append(minutes).toString();
	}
	font.draw(g, minuteText, x + hourWidth + 4, y, 0);
    } else {
	font.draw(g, formatTime(this.remaining), x, y, 0);
    }
  }

  // "h:mm" (blinking colon) from one hour up, else "mm:ss".
  public static String formatTime(int seconds)
  {
    // Below an hour the result is zero-padded mm:ss: 45 gives "00:45", 75 gives "01:15" and 605
    // gives "10:05". From an hour up the hours are not padded: 3725 gives "1:02", or "1 02" while
    // the colon is hidden.
    String prefix = "";
    String result;

    if (seconds >= 3600) {
	int totalMinutes = seconds / 60;
	String hourText = new StringBuffer(String.valueOf(prefix)).append(totalMinutes / 60).toString();
	String withSeparator;
	if (GameState.frameCounter % 25 < 20) {
	    withSeparator = new StringBuffer(String.valueOf(hourText)).append(":").toString();
	} else {
	    withSeparator = new StringBuffer(String.valueOf(hourText)).append(" ").toString();
	}
	if (totalMinutes % 60 < 10) {
	    result = new StringBuffer(String.valueOf(withSeparator)).append("0").append(totalMinutes % 60).toString();
	} else {
	    result = new StringBuffer(String.valueOf(withSeparator)).append(totalMinutes % 60).toString();
	}
    } else {
	String minuteText;
	if (seconds < 60) {
	    minuteText = new StringBuffer(String.valueOf(prefix)).append("00").toString();
	} else if (seconds < 600) {
	    minuteText = new StringBuffer(String.valueOf(prefix)).append("0").append(seconds / 60).toString();
	} else {
	    minuteText = new StringBuffer(String.valueOf(prefix)).append(seconds / 60).toString();
	}
	if (seconds % 60 < 10) {
	    result = new StringBuffer(String.valueOf(minuteText)).append(":0").append(seconds % 60).toString();
	} else {
	    result = new StringBuffer(String.valueOf(minuteText)).append(":").append(seconds % 60).toString();
	}
    }
    return result;
  }
}
