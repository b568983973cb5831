package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class WorldTest {

    @Test
    public void aNewCharacterEntersTheWorldWithTheMapsPeople() throws Exception {
        Play.start();
        Play.login("wendy", "pw");
        Play.awaitScreen("the character create screen", CharacterCreateScreen.class);
        java.lang.reflect.Field name = CharacterCreateScreen.class.getDeclaredField("listBox");
        name.setAccessible(true);
        ((TextBox) name.get(GameState.currentScreen)).setText("Wendy");
        Play.pressGame(Canvas.FIRE);
        Play.awaitScreen("the world", GameScreen2.class);
        assertEquals("Wendy", GameScreen2.game.name);
        assertTrue("the map's NPCs are there", GameScreen2.players.size() > 1);
    }
}
