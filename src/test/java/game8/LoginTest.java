package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LoginTest {

    @Test
    public void anEmptyFieldOrAWrongPasswordIsRefused() throws Exception {
        // This class starts the game itself rather than in a @BeforeClass.
        Play.start();
        // built in touch mode, the soft keys are icons; once a key is pressed they read Login and Menu
        Play.pressGame(Canvas.UP);
        Screen.await(Strings.loginLabel);
        Screen.await(Strings.menu);
        Play.login("ann", "");
        // An empty password is refused before any connection is made.
        assertEquals(Strings.emptyFieldsMessage, Play.shownText());
        assertFalse("nothing connects", Manager.getInstance().isConnected());
        Play.pressGame(Canvas.FIRE);

        // The stand-in gives an unknown name a new account on its first login; a touch player taps login.
        GameState.loginScreen.userInput.setText("ann");
        GameState.loginScreen.passInput.setText("one");
        Play.tap(GameState.loginScreen.activeButton);
        Play.awaitScreen("the character create screen", CharacterCreateScreen.class);
        Screen.await(Strings.create);
        // Within 2 pixels of centerX, the centre key's position.
        assertEquals("Create is drawn over fire's centre key, which runs it", GameCanvas.centerX, Screen.find(Strings.create)[0], 2);
        Play.press(Play.SOFT_RIGHT); // back to the login screen, which ends the session
        Play.awaitScreen("the login screen", Effects.class);
        Play.login("ann", "two");
        Play.await("the server's refusal", new Play.Condition() {
            public boolean holds() {
                return "Wrong password.".equals(Play.shownText());
            }
        });
        // After a refusal the login screen stays current.
        assertSame(GameState.loginScreen, GameState.currentScreen);
    }
}
