package game8;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ReviveTest {

    @Test
    public void aDeadHeroWithThePickUpBoxOnGetsUpAgain() throws Exception {
        Play.enterWorld("lazarus");
        // Options, its toggles window: the pick-up box (third row) on; fire closes the note, Confirm keeps it
        Play.press(Play.SOFT_LEFT);
        // Command 19 opens the Options toggles window.
        Play.pickCommand(19);
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.RIGHT);
        Screen.await(Strings.flagToggledMessage);
        Play.pressGame(Canvas.FIRE);
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.FIRE);
        Screen.await(Strings.options);
        // dead, the hero's soft key is the Menu; the revive request he sends brings the world's Options back
        Screen.Watch dead = new Screen.Watch(Strings.menu);
        Play.say("/die");
        dead.await();
        // Options shows again only once the revive request has brought the hero back.
        Screen.await(Strings.options);
    }
}
