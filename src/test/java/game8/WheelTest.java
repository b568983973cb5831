package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class WheelTest {

    @Test
    public void theWheelSpinsForGold() throws Exception {
        Play.enterWorld("lucky");
        // Gold before the first spin: a spin shows as gold dropping below it.
        final long gold = GameScreen2.game.gold;
        Play.talkTo("Wheel");
        Play.awaitScreen("the lucky wheel", LuckyWheel.class);
        Play.await("the wheel's prizes", new Play.Condition() {
            public boolean holds() {
                return Zone.zoneItems != null && Zone.zoneItems.size() > 0;
            }
        });
        Play.pressGame(Canvas.FIRE);
        Play.await("the prize", new Play.Condition() {
            public boolean holds() {
                return GameScreen2.game.gold < gold;
            }
        });
        // a spin wins a slot not won yet: within eight spins a Sword's (two slots of eight) comes, as equipment
        for (int i = 0; i < 7 && MainItem.findItem((byte) 3, (short) 3, Player.inventory) == null; i++) {
            // Each spin is compared with the gold just before it, not with the gold at the start.
            final long left = GameScreen2.game.gold;
            Play.pressGame(Canvas.FIRE);
            Play.await("the prize", new Play.Condition() {
                public boolean holds() {
                    return GameScreen2.game.gold < left;
                }
            });
        }
        assertNotNull(MainItem.findItem((byte) 3, (short) 3, Player.inventory));
        Play.press(Play.SOFT_RIGHT);
        Play.awaitScreen("the world", GameScreen2.class);
        // the main menu's lucky wheel opens it too
        Play.command(59);
        Play.awaitScreen("the lucky wheel", LuckyWheel.class);
        Screen.await(String.valueOf(GameScreen2.game.gold)); // the wheel shows the hero's gold
        Play.press(Play.SOFT_RIGHT); // and back leads out of it, to the world
        Screen.await(Strings.levelPrefix + " " + GameScreen2.game.level); // the world's status
    }
}
