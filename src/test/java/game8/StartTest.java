package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

    @Test
    public void theMidletOpensOnTheLoginScreenAndTheKeysMoveItsFocus() throws Exception {
        Play.start();
        final Effects login = GameState.loginScreen;
        assertSame(login, GameState.currentScreen);

        // The two fields are compared as a pair, so the check holds whichever field starts
        // focused.
        boolean userBefore = login.userInput.isFocused();
        boolean passBefore = login.passInput.isFocused();
        Play.pressGame(Canvas.DOWN);
        assertFalse("DOWN moves the focus",
                userBefore == login.userInput.isFocused() && passBefore == login.passInput.isFocused());
    }
}
