package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NoticeTest {

    @Test
    public void aServerNoticeShowsAndFireClosesIt() throws Exception {
        Play.enterWorld("nora");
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
        // a remote notice is an item's text: the Herb's (its text id) shows in the bag's detail box
        Play.press('#');
        Play.awaitScreen("the menu", TabScreen.class);
        Play.pressGame(Canvas.RIGHT);
        Play.pressGame(Canvas.RIGHT);
        Screen.await("Remote notice from the");
    }
}
