/*
 * A countdown in whole seconds, kept against the shared GameState2.nowMillis clock, plus time
 * formatting for drawing it. setRemaining must be called first to set both the count and the
 * reference time, then tick is called repeatedly to take off the seconds that have passed. The
 * draw methods clamp negative counts to zero and use formatTime, which shows h:mm from one hour up
 * and mm:ss below, with a colon that blinks on blinkTick.
 */
package game10;

public final class CountdownTimer {
  /**
   * Seconds left; tick can take it below zero after a long pause, which the draw methods show as
   * zero.
   */
  public int remaining = 0;
  private long lastTick = 0;
  public String text = "";
  public byte mode = 0;
  public int offset = 0;
  public int ticks = 0;

  public final void setRemaining(final int seconds) {
    this.remaining = seconds;
    // Restarts the one-second reference so the first decrement comes a full second after this
    // call.
    this.lastTick = GameState2.nowMillis;
  }

  public final void tick() {
    if (this.remaining > 0) {
      // Catch up on several seconds at once after a long pause
      if (GameState2.nowMillis - this.lastTick > 2000L) {
        // Whole seconds only: a 3500 ms gap takes off 3 seconds and moves lastTick by 3000,
        // leaving 500 ms counted toward the next second.
        final long elapsed = (GameState2.nowMillis - this.lastTick) / 1000L;
        this.remaining -= elapsed;
        this.lastTick += elapsed * 1000;
      }
      // Gaps between 1 and 2 seconds take off a single second; lastTick advances by exactly 1000
      // so no time is lost to timing drift.
      if (GameState2.nowMillis - this.lastTick > 1000L) {
        --this.remaining;
        this.lastTick += 1000L;
      }
    }
  }

  public final void drawCompact(final Painter g, final Fonts font, final int x, final int y, final int color) {
    int value = 0;
    if (this.remaining > 0) {
      value = this.remaining;
    }
    font.draw(g, formatTime(value), x, y, 2);
  }

  public final void drawFull(final Painter g, final Fonts font, final int x, final int y, final int color) {
    // From one hour up it shows two-digit hours, a blinking colon and two-digit minutes: 7260
    // seconds gives 02:01.
    if (this.remaining >= 3600) {
      final String prefix = "";
      final int minutes = this.remaining / 60;
      final int hours = minutes / 60;
      final int mins = minutes % 60;

      String str;
      if (hours < 10) {
        str = new StringBuffer("0").append(hours).toString();
      } else {
        str = new StringBuffer().append(hours).toString();
      }

      font.draw(g, str, x, y, 0);
      final int width = font.textWidth(str);

      // The colon is shown for 20 of every 25 blink ticks.
      if (GameState2.blinkTick % 25 < 20) {
        font.draw(g, ":", x + width + 1, y, 0);
      }

      String minsStr;
      if (mins < 10) {
        minsStr = new StringBuffer(String.valueOf(prefix)).append("0").append(mins).toString();
      } else {
        minsStr = new StringBuffer(String.valueOf(prefix)).append(mins).toString();
      }

      // Minutes go 4 pixels after the hours text, so the gap stays the same whether or not the
      // colon is drawn.
      font.draw(g, minsStr, x + width + 4, y, 0);
    } else {
      font.draw(g, formatTime(Math.max(this.remaining, 0)), x, y, 0);
    }
  }

  /**
   * 3725 seconds gives 1:02 (or "1 02" while the blink is off); 125 gives 02:05, 45 gives 00:45
   * and 605 gives 10:05.
   */
  public static String formatTime(final int seconds) {
    String time = "";

    if (seconds >= 3600) {
      final int minutes = seconds / 60;
      time = new StringBuffer(String.valueOf(time)).append(minutes / 60).toString();

      if (GameState2.blinkTick % 25 < 20) {
        time = new StringBuffer(String.valueOf(time)).append(":").toString();
      } else {
        time = new StringBuffer(String.valueOf(time)).append(" ").toString();
      }

      if (minutes % 60 < 10) {
        time = new StringBuffer(String.valueOf(time)).append("0").append(minutes % 60).toString();
      } else {
        time = new StringBuffer(String.valueOf(time)).append(minutes % 60).toString();
      }
    } else {
      // Minutes are padded to two digits: under a minute the text is 00, under ten minutes a
      // leading 0 is added.
      if (seconds < 60) {
        time = new StringBuffer(String.valueOf(time)).append("00").toString();
      } else if (seconds < 600) {
        time = new StringBuffer(String.valueOf(time)).append("0").append(seconds / 60).toString();
      } else {
        time = new StringBuffer(String.valueOf(time)).append(seconds / 60).toString();
      }

      if (seconds % 60 < 10) {
        time = new StringBuffer(String.valueOf(time)).append(":0").append(seconds % 60).toString();
      } else {
        time = new StringBuffer(String.valueOf(time)).append(":").append(seconds % 60).toString();
      }
    }

    return time;
  }
}
