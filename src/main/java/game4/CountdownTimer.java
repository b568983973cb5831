/*
 * Keeps a whole-second countdown driven by the shared clock GameState.currentTime, where the code
 * counts each step of 1000 as one second. setSeconds starts the count from the current clock.
 * Repeated tick calls subtract the seconds that have passed. drawTime and drawLongTime render the
 * count through formatSeconds or their own layout, and above one hour a colon blinks with
 * GameState.frameCount.
 */
package game4;

public final class CountdownTimer
{

    public int secondsLeft;
    /**
     * Clock value up to which whole seconds have already been subtracted. It is advanced in steps
     * of 1000 rather than set to the current time, so a part-second remainder carries into the
     * next tick.
     */
    private long lastTick;
    public String label;
    public byte mode;
    public int offsetX;
    public int slotIndex;

    public CountdownTimer()
    {
        secondsLeft = 0;
        lastTick = 0L;
        label = "";
        mode = 0;
        offsetX = 0;
        slotIndex = 0;
    }

    /**
     * Restarts measuring from the current clock, so time that passed before this call is not
     * subtracted.
     */
    public final void setSeconds(int i)
    {
        secondsLeft = i;
        lastTick = GameState.currentTime;
    }

    public final void tick()
    {
        if(secondsLeft > 0)
        {
            // Catch-up for long gaps: all whole seconds are removed at once. For example, lastTick
            // 0 and currentTime 5300 give elapsed 5 and lastTick 5000, and the 300 left over is
            // below the next check. This step can take the count below zero, for example 3 left
            // with 5 elapsed gives -2.
            if(GameState.currentTime - lastTick > 2000L)
            {
                long elapsed = (GameState.currentTime - lastTick) / 1000L;
                secondsLeft -= elapsed;
                lastTick += elapsed * 1000;
            }
            // Normal step of one second per call. The test is strictly greater, so a gap of
            // exactly 1000 waits for the next call.
            if(GameState.currentTime - lastTick > 1000L)
            {
                secondsLeft--;
                lastTick += 1000L;
            }
        }
    }

    /**
     * Clamps a negative count to zero before formatting, so a timer that overran shows "00:00".
     */
    public final void drawTime(ScreenGraphics c, Fonts font, int i, int j, int k)
    {
        int j1 = 0;
        if(secondsLeft > 0)
            j1 = secondsLeft;
        font.drawString(c, formatSeconds(j1), i, j, 2);
    }

    /**
     * At one hour or more, hours and minutes are drawn as separate strings so the colon can be
     * drawn or left out on its own. For example, 7380 seconds gives 123 minutes, so "02", a colon
     * 1 pixel after it, and "03" 4 pixels after it. Below one hour it falls back to formatSeconds.
     */
    public final void drawLongTime(ScreenGraphics c, Fonts font, int i, int j, int k)
    {
        if(secondsLeft >= 3600)
        {
            Object obj = null;
            String s = "";
            int j1 = secondsLeft / 60;
            int k1 = j1 / 60;
            int l1 = j1 % 60;
            String s1;
            if(k1 < 10)
                s1 = (new StringBuffer(String.valueOf(s))).append("0").append(k1).toString();
            else
                s1 = (new StringBuffer(String.valueOf(s))).append(k1).toString();
            font.drawString(c, s1, i, j, 0);
            int i2 = font.getWidth(s1);
            // the colon blinks
            if(GameState.frameCount % 25 < 20)
                font.drawString(c, ":", i + i2 + 1, j, 0);
            if(l1 < 10)
                s1 = (new StringBuffer(String.valueOf(s))).append("0").append(l1).toString();
            else
                s1 = (new StringBuffer(String.valueOf(s))).append(l1).toString();
            font.drawString(c, s1, i + i2 + 4, j, 0);
        } else
        {
            font.drawString(c, formatSeconds(secondsLeft), i, j, 0);
        }
    }

    /**
     * Below one hour the result is MM:SS with minutes padded to two digits: 59 gives "00:59", 125
     * gives "02:05" and 754 gives "12:34". At one hour or more it is H:MM, and the colon is
     * replaced by a space in 5 of every 25 frames so the text keeps its width: 3725 gives "1:02"
     * or "1 02".
     */
    public static String formatSeconds(int i)
    {
        String s = "";
        String s1;
        if(i >= 3600)
        {
            int j = i / 60;
            s1 = (new StringBuffer(String.valueOf(s))).append(j / 60).toString();
            if(GameState.frameCount % 25 < 20)
                s1 = (new StringBuffer(String.valueOf(s1))).append(":").toString();
            else
                s1 = (new StringBuffer(String.valueOf(s1))).append(" ").toString();
            if(j % 60 < 10)
                s1 = (new StringBuffer(String.valueOf(s1))).append("0").append(j % 60).toString();
            else
                s1 = (new StringBuffer(String.valueOf(s1))).append(j % 60).toString();
        } else
        {
            if(i < 60)
                s1 = (new StringBuffer(String.valueOf(s))).append("00").toString();
            else
            if(i < 600)
                s1 = (new StringBuffer(String.valueOf(s))).append("0").append(i / 60).toString();
            else
                s1 = (new StringBuffer(String.valueOf(s))).append(i / 60).toString();
            if(i % 60 < 10)
                s1 = (new StringBuffer(String.valueOf(s1))).append(":0").append(i % 60).toString();
            else
                s1 = (new StringBuffer(String.valueOf(s1))).append(":").append(i % 60).toString();
        }
        return s1;
    }

}
