/*
 * Counts a whole-second value down against the shared Game.now clock and turns it into text.
 * setSeconds sets the count and the reference time. tick is then polled and subtracts only the
 * whole seconds elapsed since that reference. The draw methods and the static formatTime read
 * remainingSeconds and use Game.frameCount to blink the separator.
 */
package game3;

public final class CountdownTimer {

    public int remainingSeconds = 0;
    /**
     * Reference time for the next decrement. tick moves it only in whole 1000-unit steps, so a
     * partly elapsed second carries over to the next call.
     */
    private long lastTickTime = 0L;
    public String label = "";
    public byte kind = 0;
    public int index = 0;
    public int slot = 0;

    public final void setSeconds(int seconds) {
        this.remainingSeconds = seconds;
        this.lastTickTime = Game.now;
    }

    public final void tick() {
        if (this.remainingSeconds > 0) {
            // Catch-up for long gaps: an elapsed 3500 gives step 3, subtracts 3 seconds and moves
            // the reference 3000 on, leaving 500 pending. A gap of exactly 2000 falls through to
            // the one-second branch below. A big step can take the count below zero.
            if (Game.now - this.lastTickTime > 2000L) {
                long step = (Game.now - this.lastTickTime) / 1000L;
                this.remainingSeconds -= step;
                this.lastTickTime += (long) (step * 1000);
            }

            // Subtracts at most one second per call. After the catch-up step the leftover is under
            // 1000, so this branch is skipped on that call.
            if (Game.now - this.lastTickTime > 1000L) {
                this.remainingSeconds--;
                this.lastTickTime += 1000L;
            }
        }
    }

    public final void drawCompact(Graphics2 g, Fonts font, int x, int y, int anchor) {
        int seconds = 0;

        // Counts below zero are shown as 00:00.
        if (this.remainingSeconds > 0) {
            seconds = this.remainingSeconds;
        }
        font.drawString(g, formatTime(seconds), x, y, 2);
    }

    public final void drawLong(Graphics2 g, Fonts font, int x, int y, int anchor) {
        if (this.remainingSeconds >= 3600) {
            String prefix = "";
            // Seconds are dropped here: 7500 gives 125 minutes, drawn as 02, a colon and 05. Each
            // string is placed using the measured width of the hours.
            int totalMinutes = this.remainingSeconds / 60;
            int hours = totalMinutes / 60;
            int minutes = totalMinutes % 60;
            String hoursText;

            if (hours < 10) {
                hoursText = new StringBuffer("0").append(hours).toString();
            } else {
                hoursText = new StringBuffer().append(hours).toString();
            }

            font.drawString(g, hoursText, x, y, 0);
            int hourWidth = font.stringWidth(hoursText);

            // The colon blinks with the frame counter.
            if (Game.frameCount % 25 < 20) {
                font.drawString(g, ":", x + hourWidth + 1, y, 0);
            }

            String minutesText;
            if (minutes < 10) {
                minutesText = new StringBuffer(String.valueOf(prefix)).append("0").append(minutes).toString();
            } else {
                minutesText = new StringBuffer(String.valueOf(prefix)).append(minutes).toString();
            }

            font.drawString(g, minutesText, x + hourWidth + 4, y, 0);
        } else {
            font.drawString(g, formatTime(this.remainingSeconds), x, y, 0);
        }
    }

    /**
     * Under an hour the result is MM:SS, e.g. 125 gives 02:05 and 45 gives 00:45. An hour or more
     * gives unpadded hours and two-digit minutes, e.g. 3725 gives 1:02, with the colon replaced by
     * a space on 5 of every 25 frames.
     */
    public static String formatTime(int seconds) {
        String result = "";

        if (seconds >= 3600) {
            int totalMinutes = seconds / 60;
            int hours = totalMinutes / 60;
            int minutes = totalMinutes % 60;
            result = new StringBuffer(String.valueOf(result)).append(hours).toString();

            if (Game.frameCount % 25 < 20) {
                result = new StringBuffer(String.valueOf(result)).append(":").toString();
            } else {
                result = new StringBuffer(String.valueOf(result)).append(" ").toString();
            }

            if (minutes < 10) {
                result = new StringBuffer(String.valueOf(result)).append("0").append(minutes).toString();
            } else {
                result = new StringBuffer(String.valueOf(result)).append(minutes).toString();
            }
        } else {
            String prefix = "";

            if (seconds < 60) {
                prefix = new StringBuffer(String.valueOf(prefix)).append("00").toString();
            } else if (seconds < 600) {
                prefix = new StringBuffer(String.valueOf(prefix)).append("0").append(seconds / 60).toString();
            } else {
                prefix = new StringBuffer(String.valueOf(prefix)).append(seconds / 60).toString();
            }

            if (seconds % 60 < 10) {
                result = new StringBuffer(String.valueOf(prefix)).append(":0").append(seconds % 60).toString();
            } else {
                result = new StringBuffer(String.valueOf(prefix)).append(":").append(seconds % 60).toString();
            }
        }

        return result;
    }
}
