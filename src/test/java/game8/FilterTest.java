package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FilterTest {

    @Test
    public void theChatFilterWindowTogglesARow() throws Exception {
        Play.enterWorld("fil");
        SettingsTest.options(57);
        Play.await("the filter window", new Play.Condition() {
            public boolean holds() {
                return GameState.windowScreen instanceof FilterScreen;
            }
        });
        Screen.await(Strings.filterNames[Strings.filterNames.length - 1]);
        Screen.await(Strings.filterNames[0]);
        assertTrue("Close is drawn over the right soft key, which runs it", Screen.find(Strings.closeLabel)[0] > GameCanvas.centerX);
        assertFalse("a chat opened on a stranger is not marked while its row is on", FilterScreen.isBlocked(1, "Stranger"));
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.FIRE);
        assertTrue("the row turned off marks it", FilterScreen.isBlocked(1, "Stranger"));
        // a tap on the row named for trade requests switches the filter that refuses Bob's trade request
        Screen.tap(Strings.filterNames[4]);
        Screen.await(Strings.backLabel); // its hint shows, wrapped
        assertTrue(Screen.text().replace('\n', ' ').indexOf(Strings.filterHints[4]) >= 0);
        Play.press(Play.SOFT_RIGHT); // the hint's Back
        Screen.await(Strings.closeLabel);
        // the right soft key is the window's Close
        Play.press(Play.SOFT_RIGHT);
        Play.await("the filter window to close", new Play.Condition() {
            public boolean holds() {
                return GameState.windowScreen == null;
            }
        });
        assertFalse(Screen.shows(Strings.closeLabel));
        // opened again, the window keeps the rows as they were left: Bob's request is still refused
        SettingsTest.options(57);
        Screen.await(Strings.closeLabel);
        Play.press(Play.SOFT_RIGHT);
        Play.await("the filter window to close again", new Play.Condition() {
            public boolean holds() {
                return GameState.windowScreen == null;
            }
        });
        Bob bob = Bob.arrives();
        bob.trade(GameScreen2.game.id);
        Play.press('*');
        Screen.await(Strings.systemSender + "\nBob"); // the events list: the filter's refusal of Bob's request
    }
}
