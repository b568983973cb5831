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
        assertFalse("strangers' private lines are filtered", FilterScreen.isAllowed(1, "Stranger"));
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.FIRE);
        assertTrue("the row turned off lets them through", FilterScreen.isAllowed(1, "Stranger"));
        Screen.await(Strings.closeLabel);
        // the right soft key is the window's Close
        Play.press(Play.SOFT_RIGHT);
        Play.await("the filter window to close", new Play.Condition() {
            public boolean holds() {
                return GameState.windowScreen == null;
            }
        });
        assertFalse(Screen.shows(Strings.closeLabel));
    }
}
