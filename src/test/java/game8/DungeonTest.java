package game8;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class DungeonTest {

    @BeforeClass
    public static void start() throws Exception {
        Play.enterWorld("hana");
    }

    @Test
    public void theHeroEntersTheDungeonGroupBobJoinsTheHeroLeaves() throws Exception {
        Bob bob = Bob.arrives();
        final short hero = GameScreen2.game.id;
        Play.talkTo("Dungeon");
        Play.await("the dungeon list", new Play.Condition() {
            public boolean holds() {
                return DungeonList.instance != null && GameState.currentScreen == DungeonList.instance;
            }
        });
        // The list starts empty: no group exists before the hero enters.
        assertEquals(0, DungeonList.dungeons.size());
        // keys: Right lights the focused Leave
        Play.pressGame(Canvas.RIGHT);
        // Item 1 is Leave; after one Right it must be lit.
        assertTrue(Play.lit((Button) DungeonList.instance.items.get(1), null));
        Screen.tap(Strings.enterLabel);
        Play.await("the hero in the group", new Play.Condition() {
            public boolean holds() {
                // messageId holds the member's id; the first and only entry must be the hero.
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

    @Test
    public void aHeroDeadInTheCaveGetsUpAtHome() throws Exception {
        // through the gates at the right edge of the Harbor and of the Meadow; the key let go at the edge sends where he stands
        while (GameState.map.mapId < 3) {
            Play.awaitScreen("the world", GameScreen2.class);
            final int map = GameState.map.mapId;
            Play.hold(Canvas.RIGHT, "the edge of map " + map, new Play.Condition() {
                public boolean holds() {
                    // The hold ends at x 470 or on a map change, whichever comes first.
                    return GameState.map.mapId != map || GameScreen2.game.posX >= 470;
                }
            });
            Play.await("the gate of map " + map, new Play.Condition() {
                public boolean holds() {
                    return GameState.map.mapId != map;
                }
            });
        }
        Play.awaitScreen("the world in the Cave", GameScreen2.class);
        Play.say("/die");
        Play.await("the hero's death", new Play.Condition() {
            public boolean holds() {
                return GameScreen2.game.hp == 0;
            }
        });
        // the Cave (scene type 10) offers the dead no Menu to leave by: after a while he is up at home
        Play.await("the hero up in the Harbor", new Play.Condition() {
            public boolean holds() {
                // Only a return to map 1 in another state shows he is up; the map change alone is
                // not enough.
                return GameState.map.mapId == 1 && GameScreen2.game.state != 4;
            }
        });
        Screen.await(Strings.options);
    }
}
