package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class QuestTest {

    /**
     * The first goal of the quest with this sequence, only while its status is 1. Otherwise it is
     * null, which also ends the attack loop below.
     */
    static QuestTarget target(int sequence) {
        Quest q = Quest.findByIndex((short) sequence);
        return q == null || q.status != 1 ? null : (QuestTarget) q.typeQuest.get(0);
    }

    @Test
    public void theElderGivesAQuestThatCountsAKill() throws Exception {
        Play.enterWorld("questor");
        Play.talkTo("Elder");
        Play.await("the quest window", new Play.Condition() {
            public boolean holds() {
                return GameState.windowScreen instanceof MenuWindow && ((MenuWindow) GameState.windowScreen).okButton != null;
            }
        });
        Screen.await("Defeat 1 monsters.");
        // The speaker's digit must not be drawn joined to the quest text.
        assertFalse("the speaker's digit is not shown", Screen.shows("1Defeat"));
        // keys light the button fire runs: Accept quest, Right lights Back, Left Accept quest again
        MenuWindow offer = (MenuWindow) GameState.windowScreen;
        assertTrue(Play.lit(offer.okButton, offer.backButton));
        Play.pressGame(Canvas.RIGHT);
        assertTrue(Play.lit(offer.backButton, offer.okButton));
        Play.pressGame(Canvas.LEFT);
        assertTrue(Play.lit(offer.okButton, offer.backButton));
        Play.pressGame(Canvas.FIRE);
        Play.await("the Elder's talk", new Play.Condition() {
            public boolean holds() {
                return GameState.menuDialog.isOpen;
            }
        });
        Play.pressGame(Canvas.FIRE);
        Play.await("the taken quest", new Play.Condition() {
            public boolean holds() {
                return target(1) != null;
            }
        });
        // A newly taken quest starts with no kills counted.
        assertEquals(0, target(1).count);
        Play.pressGame(Canvas.FIRE);
        // the tasks tab: the taken quest's row, and (two taps) its detail with the goal and the kill count
        Play.press('#');
        Play.awaitScreen("the menu", TabScreen.class);
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.DOWN);
        // The first tap selects the row and the second opens its detail.
        Screen.tap("First hunt - " + Strings.questTypeNameDefault);
        Screen.tap("First hunt - " + Strings.questTypeNameDefault);
        Screen.await("Defeat 1 monsters.");
        Screen.await("Slime: 0/1");
        Play.press(Play.SOFT_RIGHT);
        Play.press(Play.SOFT_RIGHT);
        Play.awaitScreen("the world", GameScreen2.class);
        // At most five attacks, 200 ms apart, stopping as soon as the quest is no longer at status
        // 1.
        for (int i = 0; i < 5 && target(1) != null; i++) {
            Network.getInstance().sendAttack((short) 0, (short) 1000, new ObjectList());
            Thread.sleep(200);
        }
        Play.await("the counted kill", new Play.Condition() {
            public boolean holds() {
                Quest q = Quest.findByIndex((short) 1);
                // Status 2 is reached once the kill has been counted.
                return q != null && q.status == 2;
            }
        });
    }
}
