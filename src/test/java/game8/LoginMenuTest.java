package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class LoginMenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    @Test
    public void registrationCreatesAnAccountThatLogsIn() throws Exception {
        Play.press(Play.SOFT_RIGHT);
        Play.pick(Effects.registerButton);
        assertTrue(GameState.windowScreen instanceof Dialog3);
        String[] fields = {"reg", "pw1", "pw1"};
        for (int i = 0; i < fields.length; i++) {
            Play.pressGame(Canvas.FIRE);
            Play.typeNative(fields[i]);
            Play.pressGame(Canvas.DOWN);
        }
        Play.pressGame(Canvas.FIRE);
        Play.await("the server's answer", new Play.Condition() {
            public boolean holds() {
                String text = Play.shownText();
                return text != null && text.indexOf("created") >= 0;
            }
        });
        Play.pressGame(Canvas.FIRE);
        Play.login("reg", "pw1");
        Play.awaitScreen("the character create screen", CharacterCreateScreen.class);
        GameState.loginScreen.enter();
    }

    @Test
    public void playNowGivesANewGuestAccount() throws Exception {
        Play.press(Play.SOFT_RIGHT);
        Play.pickCommand(7); // play now: login type 1, no name
        Play.awaitScreen("the character create screen", CharacterCreateScreen.class);
        Screen.await("guest1"); // the issued user and password
        ResourceLoader.loadSavedUser();
        assertEquals("saved for the next login", "guest1", ResourceLoader.savedUserName);
        GameState.loginScreen.enter();
    }

    @Test
    public void theLowGraphicsOptionToggles() throws Exception {
        boolean low = GameState.lowGraphics;
        Play.press(Play.SOFT_RIGHT);
        java.lang.reflect.Field f = Effects.class.getDeclaredField("graphicsButton");
        f.setAccessible(true);
        Play.pick((Button) f.get(GameState.loginScreen));
        assertTrue(GameState.lowGraphics != low);
    }
}
