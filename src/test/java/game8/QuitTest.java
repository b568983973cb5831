package game8;

import game8.com.silvershield.onepiece.GameMidlet;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class QuitTest {

    @Test
    public void theServerCanEndTheGame() throws Exception {
        Play.enterWorld("quinn");
        Bob bob = Bob.arrives();
        final short hero = GameScreen2.game.id;
        // MIDlet's private flag is read by reflection. The wait holds once it turns true.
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
        // its connection is closed with it: Bob sees the hero leave
        while (bob.expect(Msg.S_HANDLE_DEATH).readShort() != hero) {
        }
    }
}
