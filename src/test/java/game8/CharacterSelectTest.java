package game8;

import static org.junit.Assert.*;

import org.junit.Test;

public class CharacterSelectTest {

    @Test
    public void aSecondLoginListsTheCharacterAndSelectEntersTheWorld() throws Exception {
        Play.enterWorld("cora");
        // the log-out command (6) of the world's menu
        GameState.mainScreen.handleAction(6, 0);
        Play.awaitScreen("the login screen", Effects.class);

        Play.login("cora", "pw");
        Play.awaitScreen("the character list", ActorList.class);
        assertEquals(1, ActorList.list.size());
        assertEquals("the list names it", "cora", ((Unit) ActorList.list.get(0)).playerName);
        // a press released before the game loop has run is still taken once
        Play.canvas.keyPressed(Play.SOFT_LEFT);
        Play.canvas.keyReleased(Play.SOFT_LEFT);
        Play.awaitScreen("the world", GameScreen2.class);
        Play.await("the selected character", new Play.Condition() {
            public boolean holds() {
                return GameScreen2.game != null && "cora".equals(GameScreen2.game.name);
            }
        });
    }
}
