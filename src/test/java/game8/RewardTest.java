package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class RewardTest {

    @Test
    public void theRewardGridShowsNineCellsAndGoesBack() throws Exception {
        Play.enterWorld("rewarded");
        Play.say("/reward");
        Play.awaitScreen("the reward grid", RewardGrid.class);
        final RewardGrid grid = (RewardGrid) GameState.currentScreen;
        Play.await("the grid's cells and rewards", new Play.Condition() {
            public boolean holds() {
                return grid.entries != null && Zone.zoneItems != null && Zone.zoneItems.size() > 0;
            }
        });
        assertEquals(9, grid.entries.length);
        assertEquals(1, grid.gridMode);
        // The grid is painted straight into an offscreen image of the canvas's size, so a failure
        // in its painting is thrown in this test's thread.
        GfxContext g = new GfxContext();
        g.graphics = Image.createImage(GameCanvas.canvasWidth, GameCanvas.canvasHeight).getGraphics();
        grid.paint(g);

        Play.pressGame(Canvas.RIGHT);
        Play.pressGame(Canvas.DOWN);
        // Starting at cell 0, right gives 1 and down gives 4, so the nine cells lie three to a
        // row.
        assertEquals(4, grid.cursor);
        assertEquals("Day 5", ((FloatingLabel2) grid.entries[grid.cursor]).text);
        grid.paint(g);
        // the chosen cell's caption is drawn above the grid, clear of its rows
        Screen.await("Day 5");
        // The caption's centre must sit more than 20 px above that of the first cell's value.
        assertTrue(Screen.find("Day 5")[1] < Screen.find(String.valueOf(((FloatingLabel2) grid.entries[0]).value))[1] - 20);
        // the left soft key claims the chosen cell: its gold comes, and the cell shows it claimed
        final long gold = GameScreen2.game.gold;
        Screen.await(Strings.getLabel);
        Play.press(Play.SOFT_LEFT);
        Play.await("the cell's gold", new Play.Condition() {
            public boolean holds() {
                // Day 5's cell is worth exactly 50 gold.
                return GameScreen2.game.gold == gold + 50;
            }
        });
        Play.pressGame(Canvas.RIGHT);
        Play.pressGame(Canvas.DOWN);
        Screen.await("Claimed");
        // the cell above it gives a Sword: as equipment
        Play.pressGame(Canvas.UP);
        Play.press(Play.SOFT_LEFT);
        Play.await("the Sword as equipment", new Play.Condition() {
            public boolean holds() {
                // The Sword is found in the inventory as an item of type 3, id 3.
                return MainItem.findItem((byte) 3, (short) 3, Player.inventory) != null;
            }
        });
        Play.press(Play.SOFT_RIGHT);
        Play.awaitScreen("the world", GameScreen2.class);
    }
}
