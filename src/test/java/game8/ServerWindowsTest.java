package game8;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class ServerWindowsTest {

    /**
     * Every test shares one world entry, so each test has to end with leave() and the next starts
     * in the bare world.
     */
    @BeforeClass
    public static void start() throws Exception {
        Play.enterWorld("warden");
    }

    /** The back soft key leaves the window: the world again, without the text. */
    static void leave(final String text) throws Exception {
        Play.press(Play.SOFT_RIGHT);
        Play.await("the world without \"" + text + "\"", new Play.Condition() {
            public boolean holds() throws InterruptedException {
                return GameState.currentScreen instanceof GameScreen2 && GameState.windowScreen == null && !Screen.shows(text);
            }
        });
    }

    @Test
    public void theMapListShowsEachMapWithItsNumber() throws Exception {
        Play.say("/minimap");
        Screen.await("Players on maps");
        assertTrue(Screen.shows("Meadow") && Screen.shows("Cave") && Screen.shows("1"));
        leave("Players on maps");
    }

    @Test
    public void theQuickChatWindowListsItsPhrases() throws Exception {
        Play.say("/voice");
        Screen.await("Good luck!");
        assertTrue(Screen.shows("Hello!") && Screen.shows("Follow me."));
        leave("Good luck!");
    }

    @Test
    public void theTileGridShowsItsValues() throws Exception {
        Play.say("/grid");
        Screen.await("Grid");
        Screen.await("7");
        assertTrue(Screen.shows("9"));
        leave("Grid");
    }
}
