package game8;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ServerChoiceTest {

    /**
     * Reads the private dropdown state of the login screen by reflection. Below, -2 means the
     * server row is focused with its list closed, and 2 means the list is open.
     */
    static int dropdown() throws Exception {
        Field f = Effects.class.getDeclaredField("dropdownState");
        f.setAccessible(true);
        return f.getInt(GameState.loginScreen);
    }

    @Test
    public void theServerRowPicksTheServerTheLoginJoins() throws Exception {
        Play.start();
        // Two servers, as a "Server-List" property gives them: nothing listens on the first.
        String standIn = GameState.serverAddresses[0][0];
        GameState.serverNames[0] = new String[] {"Gone", "Local"};
        // The first address from Play.start() moves to the second slot, so only the second server
        // answers.
        GameState.serverAddresses[0] = new String[] {"localhost:1", standIn};
        GameState.loginScreen = new Effects();
        GameState.loginScreen.enter();

        // Logging in to the first finds nothing: the prompt says so and closes, and another server can be chosen.
        Play.login("sven", "pw");
        Screen.await("Could not connect");
        Play.pressGame(Canvas.FIRE);
        assertFalse(Screen.shows("Could not connect"));

        // At most four DOWN presses, stopping once the server row is focused so none overshoots
        // it.
        for (int i = 0; i < 4 && dropdown() != -2; i++) {
            Play.pressGame(Canvas.DOWN);
        }
        assertEquals("DOWN reaches the server row", -2, dropdown());
        Screen.await(Strings.loginLabel); // the soft keys stay drawn
        Play.pressGame(Canvas.FIRE);
        assertEquals("fire opens the list", 2, dropdown());
        assertEquals(0, GameState.selectedServer);
        Play.pressGame(Canvas.DOWN);
        assertEquals("DOWN picks the second server", 1, GameState.selectedServer);
        Play.pressGame(Canvas.FIRE);
        assertEquals("fire closes the list", -2, dropdown());

        Play.login("sven", "pw");
        Play.awaitScreen("the character create screen of the chosen server", CharacterCreateScreen.class);
    }
}
