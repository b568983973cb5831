package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PointsTest {

    @Test
    public void skillPointsRaiseASkillAndStatPointsAStat() throws Exception {
        // The skill's level and the points are read before any key, so the waits below can compare
        // against them.
        Play.enterWorld("pia");
        // the skills tab: the left soft key on the first skill asks the amount (1), which raises its level
        final EquipItem skill = (EquipItem) Player.skillList.get(0);
        final int level = skill.quantity;
        final int skillPoints = Player.amountLimit;
        // At least two points are needed, so some are still left after one is spent.
        assertTrue("the new character has skill points", skillPoints > 1);
        Play.press('#');
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.RIGHT);
        Play.press(Play.SOFT_LEFT);
        Play.await("the amount prompt", new Play.Condition() {
            public boolean holds() {
                return GameState.activeDialog instanceof Dialog;
            }
        });
        Play.pressGame(Canvas.FIRE);
        Play.typeNative("1");
        Play.press(Play.SOFT_LEFT); // the prompt's confirm
        Play.await("the raised skill", new Play.Condition() {
            public boolean holds() {
                EquipItem now = EquipItem.findById(skill.id);
                // The skill is looked up again by its id. Spending one point raises the level by
                // one and lowers the points by one, so 3 points become 2.
                return now != null && now.quantity == level + 1 && Player.amountLimit == skillPoints - 1;
            }
        });
        Play.pressGame(Canvas.LEFT);

        // the attributes tab, two down the strip: its points page shows "Add points" on the soft keys
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.DOWN);
        // Read before the page opens, as the baseline for the wait below.
        final int stat = Player.stores[0].offsetX;
        final int statPoints = Player.maxStep;
        // right from the tab strip into the tab, right again to its points page
        Play.pressGame(Canvas.RIGHT);
        Play.pressGame(Canvas.RIGHT);
        Screen.await("Points: " + statPoints);
        Screen seen = Screen.now();
        int[] softKey = (int[]) seen.centres.get(seen.texts.lastIndexOf(Strings.upgradeTabLabel));
        // The last copy of the label drawn must sit within one button height of the canvas bottom,
        // where the soft keys are.
        assertTrue("the soft key's label is seen at the bottom", softKey[1] > GameCanvas.canvasHeight - Button.defaultHeight);
        Play.press(Play.SOFT_LEFT);
        Play.pickCommand(2); // the largest amount offered
        Play.await("the raised stat", new Play.Condition() {
            public boolean holds() {
                // The stat rises by exactly the points spent. With 5 points and 2 left, offsetX
                // rises by 3.
                return Player.maxStep < statPoints && Player.stores[0].offsetX == stat + statPoints - Player.maxStep;
            }
        });
    }
}
