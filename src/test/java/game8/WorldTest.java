package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class WorldTest {

    @Test
    public void aNewCharacterWalksThroughGatesToThePhraseMap() throws Exception {
        Play.enterWorld("wendy");
        assertEquals("wendy", GameScreen2.game.name);
        assertTrue("the map's NPCs are there", GameScreen2.players.size() > 1);
        final Player hero = GameScreen2.game;
        // the HUD: level, hp and mp beside the bars, and the hero's tile under the mini map
        Screen.await(Strings.levelPrefix + " 1\n"); // a new hero is level 1
        Screen.await(hero.hp + "/" + hero.maxHp);
        // Pixel position over tile size, in integer division: the tile column and row as the HUD
        // prints them.
        Screen.await(hero.x / Settings.tileSize + "," + hero.y / Settings.tileSize);
        // posX on map 1, before any gate. It is only checked to be positive once map 2 has loaded.
        final int x = GameScreen2.game.posX;
        // Bob goes ahead to map 2 and stands still at its far side, out of sight of the gate the hero comes through
        Bob bob = Bob.arrives();
        bob.d.writeShort(2);
        bob.send(Msg.C_MAP_REQUEST);
        bob.send(Msg.C_MAP_READY); // as the loading screen does: a move before it was made on the map before
        bob.d.writeShort(360);
        bob.d.writeShort(120);
        bob.send(Msg.C_MOVE);
        Play.hold(Canvas.RIGHT, "the gate to map 2", new Play.Condition() {
            public boolean holds() {
                return GameState.map.mapId == 2;
            }
        });
        Play.awaitScreen("the world on map 2", GameScreen2.class);
        assertEquals("Meadow", Settings.mapName(GameState.map.mapId));
        // the hero's tile there, read again until drawn: the test thread may read his place before the new map's is set
        Play.await("the hero's tile on map 2", new Play.Condition() {
            public boolean holds() throws InterruptedException {
                return Screen.shows(GameScreen2.game.x / Settings.tileSize + "," + GameScreen2.game.y / Settings.tileSize);
            }
        });
        assertTrue(x > 0);
        Play.frames(1100); // the client forgets a player it has had off screen for 1000 updates
        Play.hold(Canvas.RIGHT, "the walk toward Bob", new Play.Condition() {
            public boolean holds() {
                // The walk stops at x 300, short of the 360 Bob was sent to.
                return GameScreen2.game.posX >= 300;
            }
        });
        Play.select("Bob");
        Screen.await("Bob");
        // on to map 3, whose scene type (10) makes the quick chat list its phrases; a hero held against the map's edge
        // sends where he stands once the key is let go
        Play.hold(Canvas.RIGHT, "the edge of map 2", new Play.Condition() {
            public boolean holds() {
                // Either one ends the hold: the gate may open while the key is still held, or only
                // after its release, which the next wait covers.
                return GameState.map.mapId == 3 || GameScreen2.game.posX >= 470;
            }
        });
        Play.await("the gate to map 3", new Play.Condition() {
            public boolean holds() {
                return GameState.map.mapId == 3;
            }
        });
        Play.awaitScreen("the world on map 3", GameScreen2.class);
        // a touch player's side menu: its Quick chat opens the phrases under that title (it was titled Titles, the
        // label the main menu was last built with, on map 1)
        Play.tapAt(GameCanvas.centerX, GameCanvas.centerY);
        Screen.tap(Strings.menu);
        Screen.tap(Strings.quickChat);
        Screen.await(Strings.quickChats[0]);
        // The old Titles label must be gone, not just the phrase present.
        assertFalse(Screen.shows(Strings.titlesLabel));
        Play.press(Play.SOFT_RIGHT);
        // Command 49 from the world opens the same phrase list.
        Play.command(49);
        Screen.await(Strings.quickChats[0]);
    }
}
