/*
 * Counts whole seconds down against GameState.currentTimeMs and renders them as clock text.
 * setSeconds starts the count from the current time, and tick must run regularly to lower
 * secondsLeft. The draw methods and formatTime show the remaining time as mm:ss below an hour and
 * as hours and minutes from an hour on, with a separator that blinks with the frame counter.
 */
package game.ui;

public final class CountdownTimer {
    public int secondsLeft = 0;
    /**
     * The time at which the last counted second ended; it advances in whole-second steps, so
     * leftover milliseconds carry over to the next tick.
     */
    private long lastTickMs = 0L;
    public String label = "";
    public byte kind = 0;
    public int offsetY = 0;
    public int slot = 0;

    public final void setSeconds(int seconds) {
        this.secondsLeft = seconds;
        this.lastTickMs = GameState.currentTimeMs;
    }

    /**
     * Gaps over two seconds are caught up in one step, then at most one more second is taken; e.g.
     * lastTickMs 0 and now 3500 removes 3 and moves lastTickMs to 3000, leaving 500 ms pending.
     * The comparisons are strict, so exactly 1000 ms elapsed does not yet count. Catch-up can take
     * secondsLeft below 0, and counting stops once it is 0 or less.
     */
    public final void tick() {
        if(this.secondsLeft > 0) {
            long elapsed;
            if(GameState.currentTimeMs - this.lastTickMs > 2000L) {
                this.secondsLeft -= elapsed = (GameState.currentTimeMs - this.lastTickMs) / 1000L;
                this.lastTickMs += (long)(elapsed * 1000);
            }

            if(GameState.currentTimeMs - this.lastTickMs > 1000L) {
                --this.secondsLeft;
                this.lastTickMs += 1000L;
            }

        }
    }

    /**
     * Negative counts are drawn as 00:00.
     */
    public final void drawShort(ScreenCanvas canvas, Fonts font, int x, int y, int anchor) {
        int shown = 0;
        if(this.secondsLeft > 0) {
            shown = this.secondsLeft;
        }

        font.drawString(canvas, formatTime(shown), x, y, 2);
    }

    public final void drawLong(ScreenCanvas canvas, Fonts font, int x, int y, int anchor) {
        // From one hour on, hours are zero-padded to two digits and the colon is drawn as its own
        // string, visible on 20 frames out of every 25; 3725 seconds draws 01, a colon and 02.
        if(this.secondsLeft >= 3600) {
            String hoursText = null;
            String minutesText = "";
            int minutes;
            int hours = (minutes = this.secondsLeft / 60) / 60;
            minutes %= 60;
            if(hours < 10) {
                hoursText = (new StringBuffer("0")).append(hours).toString();
            } else {
                hoursText = (new StringBuffer()).append(hours).toString();
            }

            font.drawString(canvas, hoursText, x, y, 0);
            int width = font.stringWidth(hoursText);
            if(GameState.frameCounter % 25 < 20) {
                font.drawString(canvas, ":", x + width + 1, y, 0);
            }

            if(minutes < 10) {
                minutesText = (new StringBuffer(String.valueOf(minutesText))).append("0").append(minutes).toString();
            } else {
                minutesText = (new StringBuffer(String.valueOf(minutesText))).append(minutes).toString();
            }

            font.drawString(canvas, minutesText, x + width + 4, y, 0);
        } else {
            font.drawString(canvas, formatTime(this.secondsLeft), x, y, 0);
        }

    }

    /**
     * Below an hour, gives zero-padded mm:ss: 45 gives 00:45, 125 gives 02:05, 700 gives 11:40.
     * From an hour on, gives h:mm with the colon replaced by a space on 5 frames of every 25: 3725
     * gives 1:02 or 1 02.
     */
    public static String formatTime(int seconds) {
        String prefix = "";
        String result;
        if(seconds >= 3600) {
            int minutes = seconds / 60;
            String hoursText = (new StringBuffer(String.valueOf(prefix))).append(minutes / 60).toString();
            String withSeparator;
            // the separator blinks with the frame counter
            if(GameState.frameCounter % 25 < 20) {
                withSeparator = (new StringBuffer(String.valueOf(hoursText))).append(":").toString();
            } else {
                withSeparator = (new StringBuffer(String.valueOf(hoursText))).append(" ").toString();
            }

            if(minutes % 60 < 10) {
                result = (new StringBuffer(String.valueOf(withSeparator))).append("0").append(minutes % 60).toString();
            } else {
                result = (new StringBuffer(String.valueOf(withSeparator))).append(minutes % 60).toString();
            }
        } else {
            String minutesText;
            if(seconds < 60) {
                minutesText = (new StringBuffer(String.valueOf(prefix))).append("00").toString();
            } else if(seconds < 600) {
                minutesText = (new StringBuffer(String.valueOf(prefix))).append("0").append(seconds / 60).toString();
            } else {
                minutesText = (new StringBuffer(String.valueOf(prefix))).append(seconds / 60).toString();
            }

            if(seconds % 60 < 10) {
                result = (new StringBuffer(String.valueOf(minutesText))).append(":0").append(seconds % 60).toString();
            } else {
                result = (new StringBuffer(String.valueOf(minutesText))).append(":").append(seconds % 60).toString();
            }
        }

        return result;
    }
}
