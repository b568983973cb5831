package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NoticeTest {

    @Test
    public void aServerNoticeShowsAndFireClosesIt() throws Exception {
        Play.enterWorld("nora");
        // the events list holds no welcome: a system notice is read as an offer ("Welcome, nora. offers you -1 gold")
        Play.press('*');
        Play.awaitScreen("the events list", InventoryPanel2.class);
        Screen.await(Strings.welcomeSender);
        assertFalse(Screen.shows("Welcome, nora."));
        Play.press(Play.SOFT_RIGHT);
        Play.awaitScreen("the world", GameScreen2.class);
        Play.say("/notice");
        Play.await("the notice", new Play.Condition() {
            public boolean holds() {
                return Play.shownText() != null;
            }
        });
        Play.pressGame(Canvas.FIRE);
        assertNull(GameState.currentDialog);
        // the server's success line shows in the world's chat line
        Screen.Watch success = new Screen.Watch(Strings.noticePrefix + "Done.");
        Play.say("/success");
        success.await();
        // a later message box is drawn over that chat line
        Play.say("/box");
        Screen.await("message from");
        Screen s = Screen.now();
        // Texts are listed in draw order, so a lower index is drawn first and lies under the later
        // one.
        assertTrue("the chat line is drawn before the box", lastIndexOf(s, "Done.") < lastIndexOf(s, "message from"));
        Play.pressGame(Canvas.FIRE);
        // a remote notice is an item's text: the Herb's (its text id) shows in the bag's detail box
        Play.press('#');
        Play.awaitScreen("the menu", TabScreen.class);
        Play.pressGame(Canvas.RIGHT);
        Play.pressGame(Canvas.RIGHT);
        Screen.await("Remote notice from the");
    }

    /**
     * The index of the last recorded text containing the part, or -1 if none does; the last match
     * wins, so the latest drawing decides the order.
     */
    static int lastIndexOf(Screen s, String part) {
        int at = -1;
        for (int i = 0; i < s.texts.size(); i++) {
            if (((String) s.texts.get(i)).indexOf(part) >= 0) {
                at = i;
            }
        }
        return at;
    }
}
