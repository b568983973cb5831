package game8;

import static org.junit.Assert.*;

import org.junit.Test;

public class ListsTest {

    static void say(String command, String what, Class screen) throws InterruptedException {
        Network.getInstance().sendChat((byte) 0, command, 0, (byte) 0);
        Play.awaitScreen(what, screen);
    }

    @Test
    public void theServerOpensTheCompanionAndAttributeLists() throws Exception {
        Play.enterWorld("keeper");
        Play.say("/party");
        Screen.await("Wolf");
        assertTrue("a row's values", Screen.shows("20 40 60"));
        Play.press(Play.SOFT_RIGHT);
        Play.awaitScreen("the world again", GameScreen2.class);
        say("/pets", "the companion list", InventoryScreen.class);
        Screen.await(Strings.primaryListHeading);
        Screen.await(((Item2) ((InventoryScreen) GameState.currentScreen).entries.get(0)).target.name);
        say("/battleinfo", "the battle info", ScreenManager.class);
        say("/carousel", "the companion pages", PageCarousel.class);
        say("/maxattr", "the max-level attributes", ListScreen.class);
    }
}
