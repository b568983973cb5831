/*
 * Counts down whole seconds against GameState.currentTime and turns the remaining count into text.
 * setSeconds anchors the count to the current clock, and tick, called repeatedly, subtracts
 * elapsed seconds, catching up in bulk after a gap. The draw methods clamp the count at zero and
 * render it through formatTime, or as padded hours and minutes, with a colon that blinks on
 * GameState.tick.
 */
package game8;

public final class CountdownTimer {

    // ============================
    //  basic tick state
    // ============================
    public int secondsLeft = 0;
    /**
     * Clock reading at which the last counted second ended; it advances in whole 1000 ms steps, so
     * any leftover fraction carries into the next tick.
     */
    private long lastTickMillis = 0;

    // ============================
    // formatting / drawing style
    // ============================
    public String label = "";
    public byte style = 0;
    public int offset = 0;
    public int width = 0;

    //  start countdown
    public final void setSeconds(int seconds) {
        secondsLeft = seconds;
        // Anchoring to the current clock keeps the first tick from charging time that passed
        // before the countdown started.
        lastTickMillis = GameState.currentTime;
    }

    // update countdown (call each frame / tick)
    public final void tick() {
        if (secondsLeft <= 0) {
            return;
        }

        // catch-up if too much time passed
        if (GameState.currentTime - lastTickMillis > 2000L) {
            long elapsed = (GameState.currentTime - lastTickMillis) / 1000L;
            secondsLeft -= elapsed;
            lastTickMillis += elapsed * 1000L;
        }

        // normal tick
        if (GameState.currentTime - lastTickMillis > 1000L) {
            secondsLeft--;
            lastTickMillis += 1000L;
        }
    }

    // draw remaining time, centred
    public final void drawCountdown(GfxContext g, Fonts font, int posX, int posY, int baseX) {
        // Negative counts left by the catch-up step are shown as zero.
        int sec = (secondsLeft > 0) ? secondsLeft : 0;
        font.drawString(g, formatTime(sec), posX, posY, Fonts.CENTER);
    }

    // draw remaining time, as hh:mm with a blinking colon from one hour on
    public final void drawCountdownHours(GfxContext g, Fonts font, int posX, int posY, int x2) {

        // From one hour on, minutes are shown instead of seconds; below that formatTime gives
        // mm:ss.
        if (secondsLeft >= 3600) {
            String s = "";

            int allmin = secondsLeft / 60;
            int hh = allmin / 60;
            int mm = allmin % 60;

            // Hours are zero-padded here to two digits (7 becomes "07"), unlike formatTime.
            String h = (hh < 10) ? ("0" + hh) : ("" + hh);
            font.drawString(g, h, posX, posY, Fonts.LEFT);

            int hlen = font.width(h);

            // The colon shows for 20 of every 25 ticks, giving the blink.
            if (GameState.tick % 25 < 20) {
                font.drawString(g, ":", posX + hlen + 1, posY, Fonts.LEFT);
            }

            // s is empty, so this only zero-pads the minutes.
            String m = (mm < 10) ? (s + "0" + mm) : (s + mm);
            font.drawString(g, m, posX + hlen + 4, posY, Fonts.LEFT);

        } else {
            font.drawString(g, formatTime((secondsLeft > 0) ? secondsLeft : 0), posX, posY, Fonts.LEFT);
        }
    }

    // format mm:ss or hh: mm (auto)
    public static String formatTime(int seconds) {

        String result = "";

        // Example: 3725 seconds gives allmin 62, h 1, m 2, so "1:02", or "1 02" while the blink
        // hides the colon. Hours are not padded.
        if (seconds >= 3600) {

            int allmin = seconds / 60;
            int h = allmin / 60;
            int m = allmin % 60;

            String out = result + h;

            if (GameState.tick % 25 < 20) {
                out += ":";
            } else {
                out += " ";
            }

            out += (m < 10) ? ("0" + m) : String.valueOf(m);
            return out;
        }

        String out;

        // Minutes are padded to two digits and can reach only 59 here: 45 gives "00:45", 125 gives
        // "02:05", 725 gives "12:05".
        if (seconds < 60) {
            out = result + "00";
        } else if (seconds < 600) {
            out = result + "0" + (seconds / 60);
        } else {
            out = result + (seconds / 60);
        }

        int s = seconds % 60;
        out += (s < 10) ? (":0" + s) : (":" + s);

        return out;
    }
}
