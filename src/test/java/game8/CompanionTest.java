package game8;

import static org.junit.Assert.*;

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

    /** The companion name drawn last, over the rest. */
    static String lastName() throws InterruptedException {
        Screen s = Screen.now();
        String last = null;
        for (int i = 0; i < s.texts.size(); i++) {
            String t = (String) s.texts.get(i);
            // Overwritten on every match, so the result is the last of these names drawn, which is
            // the one on top.
            if (t.equals("Slime") || t.equals("Bat") || t.equals("Wolf")) {
                last = t;
            }
        }
        return last;
    }

    @Test
    public void aTapLowInARowPicksThatCompanion() throws Exception {
        Play.enterWorld("picker");
        Play.say("/pets");
        Play.awaitScreen("the companion list", InventoryScreen.class);
        Screen.await("Wolf");
        InventoryScreen list = (InventoryScreen) GameState.currentScreen;
        // the first row's box is drawn from 10 px under the title bar, 39 px high: a tap in its lower part
        Play.tapAt(list.originX + 60, list.originY + GameState.titleBarHeight + 10 + 35);
        // the chosen companion's menu is drawn over the list, titled with its name
        Play.await("a companion's menu", new Play.Condition() {
            public boolean holds() throws InterruptedException {
                // While Wolf is still drawn last, no menu covers the list.
                return !"Wolf".equals(lastName());
            }
        });
        // The tapped first row is the Slime.
        assertEquals("Slime", lastName());
    }
}
