package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BoardTest {

    @Test
    public void theImageBoardLoadsItsImagesPagesAndCloses() throws Exception {
        Play.enterWorld("bea");
        Play.say("/board");
        Play.await("the board's images", new Play.Condition() {
            public boolean holds() {
                // The third image being set means all three have arrived.
                return PacketHandler.boards != null && PacketHandler.boards.length == 3 && PacketHandler.boards[2] != null;
            }
        });
        assertEquals(3, BoardScreen.total);
        assertEquals(0, BoardScreen.index);
        // right shows the next image, and the hero stays where he is
        int x = GameScreen2.game.x;
        Play.pressGame(Canvas.RIGHT);
        assertEquals(1, BoardScreen.index);
        // The board takes the key; the hero does not move.
        assertEquals(x, GameScreen2.game.x);
        // fire closes it
        Play.pressGame(Canvas.FIRE);
        // Fire closes the board: images dropped and state 1.
        assertNull(PacketHandler.boards);
        assertEquals(1, BoardScreen.state);
        Screen.Watch loading = new Screen.Watch(Strings.loadingText);
        Play.say("/board1");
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
        // taps do what the keys do: on the right third the next image, in the middle it closes
        Play.tapAt(GameCanvas.canvasWidth - 10, GameCanvas.centerY);
        assertEquals(1, BoardScreen.index);
        assertEquals(x, GameScreen2.game.x);
        Play.tapAt(GameCanvas.centerX, GameCanvas.centerY);
        assertNull(PacketHandler.boards);
    }
}
