package game8;

import static org.junit.Assert.*;

import org.junit.Test;

public class CountdownTimerTest {

    @Test
    public void longPauseTakesOffTheElapsedSeconds() {
        long saved = GameState.currentTime;
        try {
            GameState.currentTime = 1000000000L;
            CountdownTimer timer = new CountdownTimer();
            // a day's countdown, then the phone sleeps for ten hours
            timer.setSeconds(86400);
            // Ten hours is 36000 s, 36,000,000 ms; one tick must take all of it off: 86400 − 36000
            // = 50400.
            GameState.currentTime += 36000L * 1000L;
            timer.tick();
            assertEquals(86400 - 36000, timer.secondsLeft);
        } finally {
            // currentTime is static; it is restored so that later tests see the clock they expect.
            GameState.currentTime = saved;
        }
    }
}
