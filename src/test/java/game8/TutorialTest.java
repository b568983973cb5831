package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Steps through the tutorial bubble raised by a level-up, then checks that a kill keeps the level
 * at 20 and adds no points.
 */
public class TutorialTest {

    @Test
    public void reachingLevel20ShowsTheTutorialBubbleFireDismissesItAndAKillKeepsTheLevel() throws Exception {
        Play.enterWorld("tutor");
        assertEquals("no tutorial step at the start", 0, GameScreen2.bubbles.size());
        // The server raises the hero to level 20 and sends the level-up.
        Play.say("/level20");
        Play.await("the tutorial bubble", new Play.Condition() {
            public boolean holds() {
                return GameScreen2.bubbles.size() == 1;
            }
        });
        assertEquals(20, GameScreen2.game.level);
        // The level-up effect (28) finds the hero by id and type and throws its sparks (effect 50).
        Play.await("the level-up sparks", new Play.Condition() {
            public boolean holds() {
                for (int i = 0; i < GameScreen2.effects.size(); i++) {
                    if (((Actor) GameScreen2.effects.get(i)).typeId == 50) {
                        return true;
                    }
                }
                return false;
            }
        });
        java.lang.reflect.Field text = TutorialBubble.class.getDeclaredField("text");
        text.setAccessible(true);
        // The bubble's text field is read by reflection, since setAccessible lets the test read it
        // whatever its access. It must hold Strings.messages[42].
        assertEquals(Strings.messages[42], text.get(GameScreen2.bubbles.get(0)));
        assertFalse("the bubble stays until the player goes on", ((TutorialBubble) GameScreen2.bubbles.get(0)).finished);
        // Fire goes on once the text is written out; a player presses again until it is.
        for (int i = 0; i < 20 && GameScreen2.bubbles.size() > 0; i++) {
            Play.pressGame(Canvas.FIRE);
            Thread.sleep(100);
        }
        assertEquals("the bubble is gone", 0, GameScreen2.bubbles.size());
        assertSame(GameState.mainScreen, GameState.currentScreen);
        // a kill then keeps level 20 (the experience alone says level 1) and brings no points
        final int points = Player.maxStep;
        Play.toMonstersRow();
        Play.select("Bat");
        Screen.Watch xp = new Screen.Watch("xp");
        Play.pressGame(Canvas.FIRE); // the attack menu, whose first entry strikes
        Screen.await("PK off"); // the menu, open
        Play.pressGame(Canvas.FIRE);
        xp.await();
        // The status must still read level 20 after the experience update, not the level the
        // experience alone gives.
        Screen.await(Strings.levelPrefix + " 20");
        Play.press('#'); // the attributes tab's points page
        for (int i = 0; i < 4; i++) {
            Play.pressGame(Canvas.DOWN);
        }
        Play.pressGame(Canvas.RIGHT);
        Play.pressGame(Canvas.RIGHT);
        Screen.await("Points: " + points);
    }
}
