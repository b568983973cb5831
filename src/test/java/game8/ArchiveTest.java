package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ArchiveTest {

    static ArchiveItem row(int i) {
        return (ArchiveItem) DailyArchiveDialog.archive.get(i);
    }

    @Test
    public void aDoneTaskOfTheDailyArchiveIsClaimed() throws Exception {
        Play.enterWorld("archivist");
        // the Crafter task: make something at the crafting table
        Play.talkTo("Crafter");
        Play.awaitScreen("the crafting table", CraftPanel.class);
        Play.pressGame(Canvas.RIGHT);
        Play.pressGame(Canvas.FIRE);
        Play.pressGame(Canvas.RIGHT);
        Play.pressGame(Canvas.FIRE);
        Play.press(Play.SOFT_LEFT);
        Play.await("the crafted item", new Play.Condition() {
            public boolean holds() {
                return Play.shownText() != null;
            }
        });
        Play.pressGame(Canvas.FIRE);
        Play.press(Play.SOFT_RIGHT);
        Play.awaitScreen("the world", GameScreen2.class);

        Play.talkTo("Archive");
        Play.await("the daily archive", new Play.Condition() {
            public boolean holds() {
                return GameState.windowScreen instanceof DailyArchiveDialog;
            }
        });
        // Three rows are expected. The third, index 2, must be in STATE_PLAY, claimable, before
        // fire.
        assertEquals(3, DailyArchiveDialog.archive.size());
        assertEquals(ArchiveItem.STATE_PLAY, row(2).state);
        // The dialog is painted once onto an off-screen image the size of the canvas before any
        // key is pressed.
        GfxContext g = new GfxContext();
        g.graphics = Image.createImage(GameCanvas.canvasWidth, GameCanvas.canvasHeight).getGraphics();
        GameState.windowScreen.paint(g);

        // Two downs reach the third row, whose Get label must appear.
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.DOWN);
        Screen.await(Strings.getLabel);
        assertTrue("Close is drawn over the right soft key, which runs it", Screen.find(Strings.closeLabel)[0] > GameCanvas.centerX);
        Play.pressGame(Canvas.FIRE);
        Play.await("the claimed row", new Play.Condition() {
            public boolean holds() {
                return row(2).state == ArchiveItem.STATE_CLAIM;
            }
        });
        // the claimed row offers no claim: its soft key is gone and fire sends nothing
        Screen.awaitGone(Strings.getLabel);
        Play.pressGame(Canvas.FIRE);
        // Twenty frames give any reply time to arrive before asserting that no text was shown.
        Play.frames(20);
        assertNull(Play.shownText());
        Play.press(Play.SOFT_RIGHT);
        Play.await("the archive to close", new Play.Condition() {
            public boolean holds() {
                return GameState.windowScreen == null;
            }
        });
    }
}
