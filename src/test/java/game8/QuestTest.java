package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class QuestTest {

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
        assertFalse("the speaker's digit is not shown", Screen.shows("1Defeat"));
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
        assertEquals(0, target(1).count);
        Play.pressGame(Canvas.FIRE);
        for (int i = 0; i < 5 && target(1) != null; i++) {
            Network.getInstance().sendAttack((short) 0, (short) 1000, new ObjectList());
            Thread.sleep(200);
        }
        Play.await("the counted kill", new Play.Condition() {
            public boolean holds() {
                Quest q = Quest.findByIndex((short) 1);
                return q != null && q.status == 2;
            }
        });
    }
}
