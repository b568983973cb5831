package game8;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PointsTest {

    @Test
    public void skillPointsRaiseASkillAndStatPointsAStat() throws Exception {
        Play.enterWorld("pia");
        // the skills tab: command 0 on a skill, then the amount (1) raises its level
        GameScreen2.game.handleKey((byte) 13);
        SkillMenu2 skills = (SkillMenu2) GameState.menuScreen.currentTab;
        final EquipItem skill = (EquipItem) Player.skillList.get(0);
        final int level = skill.quantity;
        final int skillPoints = Player.amountLimit;
        assertTrue("the new character has skill points", skillPoints > 0);
        Field selected = SkillMenu2.class.getDeclaredField("selected");
        selected.setAccessible(true);
        selected.set(skills, skill);
        skills.onCommand(0, 0);
        skills.onCommand(1, 1);
        Play.await("the raised skill", new Play.Condition() {
            public boolean holds() {
                EquipItem now = EquipItem.findById(skill.id);
                return now != null && now.quantity == level + 1 && Player.amountLimit == skillPoints - 1;
            }
        });
        Play.press(Play.SOFT_RIGHT);

        // the attributes tab: two points into the first stat
        GameScreen2.game.handleKey((byte) 12);
        SkillUpgradeScreen2 stats = (SkillUpgradeScreen2) GameState.menuScreen.currentTab;
        final int stat = Player.stores[0].offsetX;
        final int statPoints = Player.maxStep;
        // right from the tab strip into the tab, right again to its points page
        Play.pressGame(Canvas.RIGHT);
        Play.pressGame(Canvas.RIGHT);
        Screen.await("Points: " + statPoints);
        stats.selectedIndex = 0;
        stats.onCommand(0, 0);
        stats.onCommand(2, 2);
        Play.await("the raised stat", new Play.Condition() {
            public boolean holds() {
                return Player.maxStep == statPoints - 2 && Player.stores[0].offsetX == stat + 2;
            }
        });
    }
}
