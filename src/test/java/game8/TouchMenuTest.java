package game8;

import static org.junit.Assert.*;

import org.junit.Test;

public class TouchMenuTest {

    @Test
    public void theMenuBuiltInTouchModeIsLeftByItsBackOverTheRightSoftKey() throws Exception {
        // the hero is created by a tap: the world's menu is built in touch mode
        Play.start();
        Play.login("toucher", "pw");
        Play.awaitScreen("the character create screen", CharacterCreateScreen.class);
        Play.press(Play.SOFT_LEFT);
        Play.typeNative("toucher");
        Screen.await("toucher");
        // Creating the hero by a tap, not a key, makes the world build its menu in touch mode.
        Screen.tap(Strings.create);
        Play.awaitScreen("the world", GameScreen2.class);
        // keys open it: Back is drawn over the right soft key, and a tap there closes it
        Play.press('#');
        Play.awaitScreen("the menu", TabScreen.class);
        int[] back = Screen.find(Strings.backLabel);
        // Right of and below the centre, which is the screen's bottom-right quarter where the
        // right soft key sits.
        assertTrue("Back over the right soft key", back[0] > GameCanvas.centerX && back[1] > GameCanvas.centerY);
        Play.tapAt(back[0], back[1]);
        Play.awaitScreen("the world", GameScreen2.class);
    }
}
