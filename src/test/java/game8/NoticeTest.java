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
    }
}
