/*
 * Keeps a countdown in whole seconds, advances it against the millisecond value of Game.clock, and
 * renders it as text. setSeconds records the clock reading that the count starts from. tick must
 * then be called repeatedly. Each call subtracts the whole seconds that have passed and moves
 * lastTick forward by the same amount, so a part-second remainder carries over to the next call.
 * The draw methods format the value through formatTime. Above an hour, the separator blinks with
 * Game.frameTick.
 */
package game6;

public final class CountdownTimer
{
  public int seconds = 0;
  /**
   * Clock reading that seconds was last aligned to; it moves forward only in whole-second steps.
   */
  private long lastTick = 0L;

  public String label = "";

  public byte style = 0;
  public int spacing = 0;
  public int offset = 0;

  public final void setSeconds(int seconds)
  {
    this.seconds = seconds;
    this.lastTick = Game.clock;
  }

  public final void tick()
  {
    //一秒执行一次的
    if (this.seconds > 0)
    {
      // After a gap of more than two seconds, all elapsed seconds are removed at once. For
      // example, with 3500 ms elapsed, seconds drops by 3 and lastTick advances 3000, which leaves
      // 500 ms to carry over. A large gap can push seconds below zero.
      if (Game.clock - this.lastTick > 2000L)
      {
        long elapsed = (Game.clock - this.lastTick) / 1000L;
        this.seconds -= elapsed;
        this.lastTick += elapsed * 1000;
      }

      // The normal step removes one second once more than a second has passed since lastTick.
      if (Game.clock - this.lastTick > 1000L)
      {
        --this.seconds;
        this.lastTick += 1000L;
      }
    }

  }

  public final void drawCompact(PaintContext g, Fonts font, int x, int y, int unused)
  {
    // Zero or negative counts are shown as 0, which formats as "00:00".
    int remaining = 0;
    if (this.seconds > 0)
    {
      remaining = this.seconds;
    }

    font.drawText(g, formatTime(remaining), x, y, 2);
  }

  public final void drawCountdown(PaintContext g, Fonts font, int x, int y, int unused)
  {
    // Hours and minutes are drawn as separate pieces, so the blinking colon never shifts the
    // minutes, which always start at hoursWidth + 4. For example, 3725 s gives 62 minutes, so
    // hours 1 and minutes 2, drawn as "01", ":" and "02".
    if (this.seconds >= 3600)
    {
      String minutesText = (String)null;
      String prefix = "";
      String hoursText = "";
      int minutes = this.seconds / 60;
      int hours = minutes / 60;
      minutes %= 60;
      if (hours < 10)
      {
        hoursText = (new StringBuffer()).append("0").append(hours).toString();
      }
      else
      {
        hoursText = (new StringBuffer()).append(hours).toString();
      }

      font.drawText(g, hoursText, x, y, 0);
      int hoursWidth = font.measure(hoursText);
      // The colon is visible on 20 of every 25 frames.
      if (Game.frameTick % 25 < 20)
      {
        font.drawText(g, ":", x + hoursWidth + 1, y, 0);
      }

      if (minutes < 10)
      {
        minutesText = (new StringBuffer(String.valueOf(prefix))).append("0").append(minutes).toString();
      }
      else
      {
        minutesText = (new StringBuffer(String.valueOf(prefix))).append(minutes).toString();
      }

      font.drawText(g, minutesText, x + hoursWidth + 4, y, 0);
    }
    else
    {
      font.drawText(g, formatTime(this.seconds), x, y, 0);
    }

  }

  /**
   * Under an hour the result is MM:SS, with the minutes padded to two digits, e.g. 45 gives
   * "00:45" and 125 gives "02:05". From an hour up it is H:MM with unpadded hours, e.g. 3725 gives
   * "1:02". For 5 of every 25 frames the colon is replaced by a space, so the text keeps its
   * length.
   */
  public static String formatTime(int totalSeconds)
  {
    String text = "";
    String result;
    if (totalSeconds >= 3600)
    {
      int minutes = totalSeconds / 60;
      text = (new StringBuffer(String.valueOf(text))).append(minutes / 60).toString();
      if (Game.frameTick % 25 < 20)
      {
        text = (new StringBuffer(String.valueOf(text))).append(":").toString();
      }
      else
      {
        text = (new StringBuffer(String.valueOf(text))).append(" ").toString();
      }

      if (minutes % 60 < 10)
      {
        result = (new StringBuffer(String.valueOf(text))).append("0").append(minutes % 60).toString();
      }
      else
      {
        result = (new StringBuffer(String.valueOf(text))).append(minutes % 60).toString();
      }
    }
    else
    {
      if (totalSeconds < 60)
      {
        text = (new StringBuffer(String.valueOf(text))).append("00").toString();
      }
      else if (totalSeconds < 600)
      {
        text = (new StringBuffer(String.valueOf(text))).append("0").append(totalSeconds / 60).toString();
      }
      else
      {
        text = (new StringBuffer(String.valueOf(text))).append(totalSeconds / 60).toString();
      }

      if (totalSeconds % 60 < 10)
      {
        result = (new StringBuffer(String.valueOf(text))).append(":0").append(totalSeconds % 60).toString();
      }
      else
      {
        result = (new StringBuffer(String.valueOf(text))).append(":").append(totalSeconds % 60).toString();
      }
    }

    return result;
  }
}
