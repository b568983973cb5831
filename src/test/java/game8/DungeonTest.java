package game8;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class DungeonTest {

    @Test
    public void theHeroEntersTheDungeonGroupBobJoinsTheHeroLeaves() throws Exception {
        Play.enterWorld("hana");
        Bob bob = Bob.arrives();
        final short hero = GameScreen2.game.id;
        Play.talkTo("Dungeon");
        Play.await("the dungeon list", new Play.Condition() {
            public boolean holds() {
                return DungeonList.instance != null && GameState.currentScreen == DungeonList.instance;
            }
        });
        assertEquals(0, DungeonList.dungeons.size());
        // keys: Right lights the focused Leave
        Play.pressGame(Canvas.RIGHT);
        assertTrue(((Button) DungeonList.instance.items.get(1)).hovered);
        Screen.tap(Strings.enterLabel);
        Play.await("the hero in the group", new Play.Condition() {
            public boolean holds() {
                return DungeonList.dungeons.size() == 1 && ((Item2) DungeonList.dungeons.get(0)).messageId == hero;
            }
        });
        // the row's day: the stand-in sends today
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Screen.await(today.get(Calendar.DAY_OF_MONTH) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.YEAR));
        bob.d.writeByte(1);
        bob.send(Msg.C_DUNGEON);
        Play.await("Bob joins: a group of two", new Play.Condition() {
            public boolean holds() {
                return DungeonList.dungeons.size() == 2;
            }
        });
        // Bob's connection ends: the group drops him
        bob.s.close();
        Screen.await("Dungeon group (1)");
        Screen.tap(Strings.leaveLabel);
        Play.await("the list cleared", new Play.Condition() {
            public boolean holds() {
                return DungeonList.dungeons.size() == 0;
            }
        });
        // the leave's message closed, the list again: its Back, drawn on the right soft key, leads to the world
        Play.await("the leave's message", new Play.Condition() {
            public boolean holds() {
                return Play.shownText() != null;
            }
        });
        Play.pressGame(Canvas.FIRE);
        Play.talkTo("Dungeon");
        Screen.await(Strings.enterLabel);
        Screen.await(Strings.backLabel);
        Play.press(Play.SOFT_RIGHT);
        Screen.await(Strings.levelPrefix + " " + GameScreen2.game.level); // the world's status
    }
}
