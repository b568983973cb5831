package game8;

import game8.com.silvershield.onepiece.GameMidlet;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class QuitTest {

    @Test
    public void theServerCanEndTheGame() throws Exception {
        Play.enterWorld("quinn");
        final Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        Play.say("/quit");
        Play.await("the MIDlet's end", new Play.Condition() {
            public boolean holds() {
                try {
                    return destroyed.getBoolean(GameMidlet.midlet);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        });
    }
}
