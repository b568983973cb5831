/*
 * Counts a whole-second value down against the shared GameState.timeMillis clock and renders it as
 * text. setSeconds stamps the start, tick lowers seconds as clock time passes, and drawCompact and
 * drawHms print the value through formatSeconds, which switches to hours and minutes at one hour
 * and blinks the separator from GameState.blinkCounter.
 */
package game7;

public final class CountdownTimer {
    public int seconds = 0;
    /**
     * Clock time at which the last counted second ended; tick moves it by whole seconds so
     * leftover milliseconds carry over to the next count.
     */
    private long lastTick = 0L;
    public String label = "";
    public byte kind = 0;
    public int spacing = 0;
    public int pixelWidth = 0;

    /**
     * Restarting from the current clock means the first second is counted a full second after this
     * call.
     */
    public final void setSeconds(final int seconds) {
        this.seconds = seconds;
        this.lastTick = GameState.timeMillis;
    }

    public final void tick() {
        if (this.seconds > 0) {
            // Catch-up for long gaps: with 3500 ms elapsed, n is 3, seconds drops by 3 and
            // lastTick moves 3000 ms, leaving 500 ms toward the next second. A large gap can push
            // seconds below zero.
            if (GameState.timeMillis - this.lastTick > 2000L) {
                final long n = (GameState.timeMillis - this.lastTick) / 1000L;
                this.seconds -= n;
                this.lastTick += n * 1000;
            }
            // Normal one-second step; at exactly 2000 ms elapsed the branch above is skipped and
            // this takes one second, leaving 1000 ms for a later call.
            if (GameState.timeMillis - this.lastTick > 1000L) {
                --this.seconds;
                this.lastTick += 1000L;
            }
        }
    }

    public final void drawCompact(final Painter painter, final Fonts fonts, final int n, final int n2, final int n3) {
        int n4 = 0;
        // Negative values, possible after a catch-up, are shown as zero.
        if (this.seconds > 0) {
            n4 = this.seconds;
        }
        fonts.draw(painter, formatSeconds(n4), n, n2, 2);
    }

    public final void drawHms(final Painter painter, final Fonts fonts, final int n, final int n2, final int n3) {
        // From one hour up, hours and minutes are drawn as separate strings so the colon can blink
        // without shifting them: 3725 seconds is 62 minutes, giving 01 and 02.
        if (this.seconds >= 3600) {
            String string = "";
            final int n4 = this.seconds / 60;
            final int hours = n4 / 60;
            final int minutes = n4 % 60;
            if (hours < 10) {
                string = "0" + hours;
            }
            else {
                string = "" + hours;
            }
            fonts.draw(painter, string, n, n2, 0);
            final int width = fonts.width(string);
            // The colon shows on 20 of every 25 blinkCounter values.
            if (GameState.blinkCounter % 25 < 20) {
                fonts.draw(painter, ":", n + width + 1, n2, 0);
            }
            String s;
            if (minutes < 10) {
                s = "0" + minutes;
            }
            else {
                s = "" + minutes;
            }
            fonts.draw(painter, s, n + width + 4, n2, 0);
        }
        else {
            fonts.draw(painter, formatSeconds(this.seconds), n, n2, 0);
        }
    }

    /**
     * Returns H:MM from an hour up, e.g. 3725 gives 1:02, with a space in place of the colon for 5
     * of every 25 blinkCounter values; otherwise MM:SS, e.g. 125 gives 02:05 and 45 gives 00:45.
     */
    public static String formatSeconds(final int n) {
        String s = "";
        String string;
        String s2;
        if (n >= 3600) {
            final int n2 = n / 60;
            string = s + n2 / 60;
            if (GameState.blinkCounter % 25 < 20) {
                string += ":";
            }
            else {
                string += " ";
            }
            if (n2 % 60 < 10) {
                s2 = string + "0" + n2 % 60;
            }
            else {
                s2 = string + n2 % 60;
            }
        }
        else {
            if (n < 60) {
                string = s + "00";
            }
            else if (n < 600) {
                string = s + "0" + n / 60;
            }
            else {
                string = s + n / 60;
            }
            if (n % 60 < 10) {
                s2 = string + ":0" + n % 60;
            }
            else {
                s2 = string + ":" + n % 60;
            }
        }
        return s2;
    }
}
