package game8;

import static org.junit.Assert.*;

import org.junit.Test;

public class BoardTest {

    @Test
    public void theImageBoardLoadsItsImagesAndCloses() throws Exception {
        Play.enterWorld("bea");
        Play.say("/board");
        Play.await("the board's images", new Play.Condition() {
            public boolean holds() {
                return PacketHandler.boards != null && PacketHandler.boards.length == 3 && PacketHandler.boards[2] != null;
            }
        });
        assertEquals(3, BoardScreen.total);
        assertEquals(0, BoardScreen.index);
        Screen.Watch loading = new Screen.Watch(Strings.loadingText);
        Play.say("/board1");
        Play.await("the board closed", new Play.Condition() {
            public boolean holds() {
                return PacketHandler.boards == null && BoardScreen.state == 1;
            }
        });
        loading.await();
        Screen.Watch failed = new Screen.Watch(Strings.loadFailed);
        Play.say("/board2");
        failed.await();
        // mode 3 loads the images again after the failure: the board is shown
        Play.say("/board3");
        Play.await("the board shown again", new Play.Condition() {
            public boolean holds() {
                return PacketHandler.boards != null && PacketHandler.boards[2] != null && BoardScreen.state == 0;
            }
        });
    }
}
