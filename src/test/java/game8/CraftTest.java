package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CraftTest {

    @Test
    public void theSmithUpgradesAnItemForGold() throws Exception {
        Play.enterWorld("smithy");
        final long gold = GameScreen2.game.gold;
        Play.talkTo("Smith");
        Play.awaitScreen("the crafting panel", CraftPanel.class);
        Play.pressGame(Canvas.RIGHT);
        Play.pressGame(Canvas.FIRE);
        Play.press(Play.SOFT_LEFT);
        Play.await("the upgrade", new Play.Condition() {
            public boolean holds() {
                return GameScreen2.game.gold < gold;
            }
        });
        assertTrue(((CraftPanel) GameState.currentScreen).message.indexOf("+1") >= 0);
    }
}
