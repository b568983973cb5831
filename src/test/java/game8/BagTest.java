package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BagTest {

    static int potions() {
        for (int i = 0; i < Player.inventory.size(); i++) {
            MainItem m = (MainItem) Player.inventory.get(i);
            if (m.templateId == 1) {
                return m.quantity;
            }
        }
        return 0;
    }

    @Test
    public void aPotionFromTheMenusBagIsDrunk() throws Exception {
        Play.enterWorld("thirsty");
        final int potions = potions();
        assertTrue("the new hero has potions", potions > 0);
        Play.press('#');
        Play.awaitScreen("the menu", TabScreen.class);
        // the bag's grid, its first slot (the potions): use
        Play.pressGame(Canvas.RIGHT);
        Play.press(Play.SOFT_LEFT);
        assertEquals(Strings.txtUse, GameState.sidePanel.sellButton.label);
        Play.pick(GameState.sidePanel.sellButton);
        Play.await("one potion fewer", new Play.Condition() {
            public boolean holds() {
                return potions() == potions - 1;
            }
        });
    }
}
