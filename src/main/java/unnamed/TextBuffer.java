/*
 * Counts down seconds against Game.currentTime and draws the remainder as a clock string.
 * setRemaining starts the count and stamps the time, and tick must then be called repeatedly to
 * subtract elapsed seconds. draw and drawClock render the count, using formatTime, whose colon
 * blinks with Game.frameTick.
 */
package unnamed;

public final class TextBuffer {
    public int remaining = 0;
    private long lastTick = 0L;
    public String label = "";
    public byte mode = 0;
    public int slotIndex = 0;
    public int count = 0;


    /**
     * Resets the tick baseline so time before this call is not subtracted.
     */
    public final void setRemaining(int remaining) {
        this.remaining = remaining;
        this.lastTick = Game.currentTime;
    }

    public final void tick() {
        if(this.remaining > 0) {
            // catch up whole seconds when more than two have passed
            if(Game.currentTime - this.lastTick > 2000L) {
                // After a long gap, whole seconds are subtracted in one step. lastTick advances by
                // exactly those seconds, so the fractional remainder is kept. For example, 3500 ms
                // elapsed takes off 3 and leaves 500 ms pending.
                long elapsed = (Game.currentTime - this.lastTick) / 1000L;
                this.remaining -= elapsed;
                this.lastTick += (long)(elapsed * 1000);
            }

            // A single step needs strictly more than 1000 ms, so a gap of exactly one second waits
            // for the next call; the catch-up step can push remaining below zero, such as 2 with
            // 5000 ms elapsed giving -3.
            if(Game.currentTime - this.lastTick > 1000L) {
                --this.remaining;
                this.lastTick += 1000L;
            }

        }
    }

    /**
     * Negative counts show as 00:00.
     */
    public final void draw(ScreenGraphics graphics, Fonts font, int x, int y, int flags) {
        int seconds = 0;
        if(this.remaining > 0) {
            seconds = this.remaining;
        }

        font.drawText(graphics, formatTime(seconds), x, y, 2);
    }

    public final void drawClock(ScreenGraphics graphics, Fonts font, int x, int y, int flags) {
        // From one hour on, draws zero-padded hours and minutes as separate strings, with a colon
        // shown on 20 of every 25 frame ticks: 7500 s gives 02 and 05.
        if(this.remaining >= 3600) {
            Object marker = null;
            String prefix = "";
            int minutes = this.remaining / 60;
            int hours = minutes / 60;
            minutes %= 60;
            String hourText;
            if(hours < 10) {
                hourText = new StringBuffer("0").append(hours).toString();
            } else {
                hourText = new StringBuffer().append(hours).toString();
            }

            font.drawText(graphics, hourText, x, y, 0);
            int hourWidth = font.measure(hourText);
            if(Game.frameTick % 25 < 20) {
                font.drawText(graphics, ":", x + hourWidth + 1, y, 0);
            }

            String minuteText;
            if(minutes < 10) {
                minuteText = new StringBuffer(String.valueOf(prefix)).append("0").append(minutes).toString();
            } else {
                minuteText = new StringBuffer(String.valueOf(prefix)).append(minutes).toString();
            }

            font.drawText(graphics, minuteText, x + hourWidth + 4, y, 0);
        } else {
            font.drawText(graphics, formatTime(this.remaining), x, y, 0);
        }

    }

    /**
     * Returns H:MM from one hour on, with the colon replaced by a space while blinking off, and
     * MM:SS below that: 3725 gives 1:02, 75 gives 01:15 and 45 gives 00:45.
     */
    public static String formatTime(int seconds) {
        String text = "";
        if(seconds >= 3600) {
            seconds /= 60;
            text = new StringBuffer(String.valueOf(text)).append(seconds / 60).toString();
            if(Game.frameTick % 25 < 20) {
                text = new StringBuffer(String.valueOf(text)).append(":").toString();
            } else {
                text = new StringBuffer(String.valueOf(text)).append(" ").toString();
            }

            if(seconds % 60 < 10) {
                text = new StringBuffer(String.valueOf(text)).append("0").append(seconds % 60).toString();
            } else {
                text = new StringBuffer(String.valueOf(text)).append(seconds % 60).toString();
            }
        } else {
            if(seconds < 60) {
                text = new StringBuffer(String.valueOf(text)).append("00").toString();
            } else if(seconds < 600) {
                text = new StringBuffer(String.valueOf(text)).append("0").append(seconds / 60).toString();
            } else {
                text = new StringBuffer(String.valueOf(text)).append(seconds / 60).toString();
            }

            if(seconds % 60 < 10) {
                text = new StringBuffer(String.valueOf(text)).append(":0").append(seconds % 60).toString();
            } else {
                text = new StringBuffer(String.valueOf(text)).append(":").append(seconds % 60).toString();
            }
        }

        return text;
    }
}
