package game8;

import static org.junit.Assert.*;

import org.junit.Test;

public class LogoutTest {

    @Test
    public void aDeadPlayersMenuGoesHomeAndLogsOut() throws Exception {
        Play.enterWorld("dora");
        // the hero dies after a tap (touch mode); then keys: the left soft key drawn, Menu, is what F1 runs
        Play.press(Play.SOFT_RIGHT);
        Play.tapAt(5, GameCanvas.centerY);
        Play.typeNative("/die");
        // dead, he has his Menu alone, where a living touch player has Options, Menu and Chat
        Play.await("the dead hero's Menu", new Play.Condition() {
            public boolean holds() throws InterruptedException {
                String shown = Screen.text();
                // Both conditions must hold: Menu drawn and Options absent.
                return shown.indexOf(Strings.menu) >= 0 && shown.indexOf(Strings.options) < 0;
            }
        });
        Play.press(Play.SOFT_LEFT);
        Play.awaitScreen("the login screen", Effects.class);
        assertFalse(Manager.getInstance().isConnected());

        // the go-home request went out before the session closed: logged in again, the hero is alive at home
        Play.login("dora", "pw");
        Play.awaitScreen("the character list", ActorList.class);
        // Exactly one character: logging in again did not make another.
        assertEquals(1, ActorList.list.size());
        Screen.await("dora"); // the list names the character
        // a press released before the game loop has run is still taken once: select enters the world
        Play.canvas.keyPressed(Play.SOFT_LEFT);
        Play.canvas.keyReleased(Play.SOFT_LEFT);
        Play.awaitScreen("the world", GameScreen2.class);
        Screen.await("dora");
        Screen.await(Strings.options); // the world's soft keys come a frame after its units
        assertFalse(Screen.shows(Strings.menu));
    }
}
