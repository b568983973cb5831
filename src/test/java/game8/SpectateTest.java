package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SpectateTest {

    @Test
    public void theSpectatorViewPansAndIsLeft() throws Exception {
        Play.enterWorld("watcher");
        Bob.arrives();
        // Gold, hp and destY are read before /watch so the view's packets can be shown to leave
        // them unchanged.
        final long gold = GameScreen2.game.gold;
        final int hp = GameScreen2.game.hp;
        final int destY = GameScreen2.game.destY;
        Play.say("/watch");
        // A non-zero screenState is the spectator view; zero is the world view, which the later
        // waits check for.
        Play.await("the spectator view", new Play.Condition() {
            public boolean holds() {
                return GameScreen2.screenState != 0;
            }
        });
        Screen.await("Bob"); // the watched unit: the first hero of the watched map
        // its hp bar is drawn against its max hp, which the stand-in sends with the unit
        Play.await("the watched hero's max hp", new Play.Condition() {
            public boolean holds() {
                return GameScreen2.hoverUnit != null && GameScreen2.hoverUnit.maxHp > 0;
            }
        });
        // the view packet carries the player's hp and gold again
        assertEquals(gold, GameScreen2.game.gold);
        assertEquals(hp, GameScreen2.game.hp);
        assertEquals(destY, GameScreen2.game.destY);
        GameScreen2 world = GameState.mainScreen;
        // In the spectator view the right soft key is the follow command's alternate, and pressing
        // it later leaves the view.
        assertSame(world.menuFollowAlt, world.rightCommand);
        // the left soft key lists whom to watch: Bob, a hero of the watched map
        Play.press(Play.SOFT_LEFT);
        Screen.await(Strings.watchPrefix + "Bob");
        Play.press(Play.SOFT_RIGHT);
        Play.await("the list closed", new Play.Condition() {
            public boolean holds() {
                return !GameState.popupMenu.isOpen;
            }
        });
        // The camera position before the press; panning right has to increase it.
        final int x = GameScreen.currentScreen.x;
        Play.pressGame(Canvas.RIGHT);
        Play.await("the camera to pan", new Play.Condition() {
            public boolean holds() {
                return GameScreen.currentScreen.x > x;
            }
        });
        // the own hero panned out of sight for the 1000 updates after which an unseen unit is dropped
        Play.hold(Canvas.RIGHT, "the hero out of sight", new Play.Condition() {
            public boolean holds() {
                return GameScreen.currentScreen.x > GameScreen2.game.x + 48;
            }
        });
        // The hero stays unseen for these 1000 frames, so leaving the view has to bring him back
        // even after he was dropped.
        Play.frames(1000);
        Play.press(Play.SOFT_RIGHT);
        Play.await("the world view", new Play.Condition() {
            public boolean holds() {
                return GameScreen2.screenState == 0;
            }
        });
        assertSame(GameState.mainScreen, GameState.currentScreen);
        // back on the player's own hero: he is drawn and an arrow moves him (the tile shown changes)
        Screen.await("watcher");
        // The tile is the pixel position divided by the tile size; with a tileSize of 16, x = 100
        // gives column 6.
        final String tile = GameScreen2.game.x / Settings.tileSize + "," + GameScreen2.game.y / Settings.tileSize;
        Screen.await(tile);
        Play.hold(Canvas.DOWN, "the hero to walk off " + tile, new Play.Condition() {
            public boolean holds() throws InterruptedException {
                return !Screen.shows(tile);
            }
        });
        // by taps (a tap on the map first): the drawn Options lists whom to watch, the drawn Back leaves the view
        Play.say("/watch");
        Play.await("the spectator view", new Play.Condition() {
            public boolean holds() {
                return GameScreen2.screenState != 0;
            }
        });
        // This tap puts the screen in touch mode, so the view's soft keys become drawn labels that
        // can be tapped.
        Play.tapAt(GameCanvas.centerX, GameCanvas.centerY);
        // a drag to the left pans the camera to the right, as the Right key does
        final int from = GameScreen.currentScreen.x;
        Play.canvas.pointerPressed(GameCanvas.centerX, GameCanvas.centerY);
        // These frames let the press register before the drag is measured against it.
        Play.frames(2);
        Play.canvas.pointerDragged(GameCanvas.centerX - 40, GameCanvas.centerY);
        Play.await("the camera to follow the drag", new Play.Condition() {
            public boolean holds() {
                return GameScreen.currentScreen.x > from;
            }
        });
        Play.canvas.pointerReleased(GameCanvas.centerX - 40, GameCanvas.centerY);
        Play.frames(2);
        assertFalse("the world's touch buttons under the view's soft keys", Screen.shows(Strings.menu));
        Screen.tap(Strings.options);
        Screen.await(Strings.watchPrefix + "Bob");
        // The list is closed through its first item before Back is tapped.
        Play.tap((Button) GameState.popupMenu.items.get(0)); // Stop watching
        Screen.tap(Strings.back);
        Play.await("the world view", new Play.Condition() {
            public boolean holds() {
                return GameScreen2.screenState == 0;
            }
        });
        Screen.tap(Strings.chat); // the world's touch buttons are back
        Play.await("the chat's text box", new Play.Condition() {
            public boolean holds() {
                return Play.textBoxShown();
            }
        });
    }
}
