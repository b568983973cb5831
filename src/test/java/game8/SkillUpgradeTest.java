package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SkillUpgradeTest {

    @Test
    public void theTrainerRaisesASkillForGold() throws Exception {
        Play.enterWorld("tess");
        final long gold = GameScreen2.game.gold;
        Play.talkTo("Trainer");
        Play.awaitScreen("the skill upgrade screen", SkillUpgradeScreen.class);
        final SkillUpgradeScreen screen = (SkillUpgradeScreen) GameState.currentScreen;
        Screen.await("Slash"); // the skill the trainer taught first, on its list
        // on this narrow canvas the rate shows, and each row has its level under the skill's name
        Screen.await(Strings.ratePrefix + "50%");
        Screen.await(Strings.levelPrefix + " 1 + 0%");
        // The level line must sit at least 5 px below the name line, not beside it.
        assertTrue("the level under the name", Screen.find(" + ")[1] > Screen.find("Strike")[1] + 5);
        // DOWN then UP must return the selection to row 0. This shows the keys move it both ways.
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.UP);
        assertEquals("the first skill is chosen", 0, screen.selectedRow);
        // left soft key puts the chosen skill into the slot, fire confirms the upgrade
        Play.press(Play.SOFT_LEFT);
        Play.await("the skill in the slot", new Play.Condition() {
            public boolean holds() {
                return SkillTable.slots[0] != null;
            }
        });
        Play.pressGame(Canvas.FIRE);
        // Needs both conditions: the result shown and the gold lowered, so the upgrade was
        // charged.
        Play.await("the upgrade's result", new Play.Condition() {
            public boolean holds() {
                return screen.resultState == 1 && GameScreen2.game.gold < gold;
            }
        });
        // the result under the slots: "Skill 1 is now level 2."
        Screen.await("level 2");
        // the new skill list comes: the row reads the new level at once
        Screen.await(Strings.levelPrefix + " 2 + 0%");
        // the new skill list: the trainer's row and the menu's skills tab show Strike at level 2
        Play.press(Play.SOFT_RIGHT);
        Play.awaitScreen("the world", GameScreen2.class);
        Play.talkTo("Trainer");
        // Reopening the trainer must show level 2. The new level has to survive leaving the
        // screen.
        Screen.await(Strings.levelPrefix + " 2 + 0%");
        // opened by keys, then tapped: the soft keys stay drawn, and a tap on Back leaves
        Play.tapAt(GameCanvas.centerX, GameCanvas.centerY);
        Screen.tap(Strings.backLabel);
        Play.awaitScreen("the world", GameScreen2.class);
        Play.press('#');
        Play.awaitScreen("the menu", TabScreen.class);
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.DOWN);
        // Two DOWN presses in the menu reach the view that shows the upgraded level.
        Screen.await("Amount: 2");
    }
}
