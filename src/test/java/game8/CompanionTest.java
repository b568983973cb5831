package game8;

import org.junit.Test;

/** The companion list's rows as drawn (/pets, /petskills). */
public class CompanionTest {

    @Test
    public void eachCompanionRowShowsItsNumberAndItsLine() throws Exception {
        Play.enterWorld("tamer");
        Play.say("/pets");
        Play.awaitScreen("the companion list", InventoryScreen.class);
        Screen.await("\n" + Widget.formatNumber(100) + "\n"); // the Bat's experience
        Screen.await(Strings.primaryDetailLabel + "0\n");
        Play.press(Play.SOFT_RIGHT);
        Play.awaitScreen("the world", GameScreen2.class);
        Play.say("/petskills");
        Screen.await(Strings.secondaryDetailLabel + "A Bat.\n");
    }
}
