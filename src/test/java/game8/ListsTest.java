package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ListsTest {

    /**
     * The chat line goes straight through Network, with no typing, and the screen it opens is then
     * awaited.
     */
    static void say(String command, String what, Class screen) throws InterruptedException {
        Network.getInstance().sendChat((byte) 0, command, 0, (byte) 0);
        Play.awaitScreen(what, screen);
    }

    /** The centre of the text drawn last that is exactly this one (drawn over the screens under it). */
    static int[] lastCentre(String text) throws InterruptedException {
        Screen s = Screen.now();
        int[] at = null;
        for (int i = 0; i < s.texts.size(); i++) {
            if (text.equals(s.texts.get(i))) {
                at = (int[]) s.centres.get(i);
            }
        }
        return at;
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
        say("/carousel", "the companion pages", PageCarousel.class);
        Screen.await(Strings.backLabel);
        // A centre right of centerX means the right soft key's half of the screen.
        assertTrue("Back is drawn over the right soft key, which runs it", lastCentre(Strings.backLabel)[0] > GameCanvas.centerX);
        say("/maxattr", "the max-level attributes", ListScreen.class);
        // made in key mode, a tap on it still draws its Back on the right soft key
        Play.tapAt(2, 2);
        Screen.await(Strings.backLabel);
        assertTrue(lastCentre(Strings.backLabel)[0] > GameCanvas.centerX);
        say("/battleinfo", "the battle info", ScreenManager.class);
        // in touch mode the rows show their buttons: Watch, 30 wide, inside the window
        Screen.await(Strings.buttonLabelB);
        ScreenManager info = (ScreenManager) GameState.currentScreen;
        // Screen.find gives a centre, and half of the 30-pixel button is 15, so the button's right
        // edge stays inside the window.
        assertTrue(Screen.find(Strings.buttonLabelB)[0] + 15 <= info.originX + info.width);
        // Down scrolls the rows inside the list: the third shows, the first is off (not over the header);
        // a tap draws the buttons again, the selected third row's Leave with the second's
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.DOWN);
        // The price goes through Widget.formatNumber so it matches the drawn text. Prices 10 and
        // 30 belong to the first and third rows.
        Screen.await(Strings.priceLabel + " " + Widget.formatNumber(30) + " " + Strings.goldLabel);
        assertFalse(Screen.shows(Strings.priceLabel + " " + Widget.formatNumber(10) + " " + Strings.goldLabel));
        Play.tapAt(2, 2);
        Screen.await(Strings.buttonLabelC);
        // The last drawn Leave is lower than the one Screen.find returns, so two rows draw Leave.
        assertTrue(lastCentre(Strings.buttonLabelC)[1] > Screen.find(Strings.buttonLabelC)[1]);
        // opened for a key player, its Cancel is a labelled button (not the title strip's blank icon) that closes it
        Play.press(Play.SOFT_RIGHT);
        Play.awaitScreen("the list under it", ListScreen.class);
        say("/battleinfo", "the battle info in key mode", ScreenManager.class);
        Screen.await(Strings.cancelText);
        Play.press(Play.SOFT_RIGHT);
        Play.awaitScreen("the list under it", ListScreen.class);
    }
}
