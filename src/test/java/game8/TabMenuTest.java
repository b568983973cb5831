package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TabMenuTest {

    @Test
    public void eachTabOfTheMenuIsShownWhenChosen() throws Exception {
        Play.enterWorld("browser");
        Play.press('#');
        Play.awaitScreen("the menu", TabScreen.class);
        final TabScreen menu = (TabScreen) GameState.currentScreen;
        assertTrue(menu.currentTab instanceof InventoryTab);
        // down the strip to the equipment tab: shown, it offers its item list and categories
        Play.pressGame(Canvas.DOWN);
        Play.await("the equipment tab", new Play.Condition() {
            public boolean holds() {
                return menu.currentTab instanceof ItemSlotScreen2 && menu.currentTab.leftCommand != null
                    && menu.currentTab.rightCommand != null;
            }
        });
        Play.pressGame(Canvas.DOWN);
        Play.await("the skills tab", new Play.Condition() {
            public boolean holds() {
                return menu.currentTab instanceof SkillMenu2;
            }
        });
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.DOWN);
        Play.await("the attributes tab", new Play.Condition() {
            public boolean holds() {
                return menu.currentTab instanceof SkillUpgradeScreen2;
            }
        });
        Play.press(Play.SOFT_RIGHT);
        Play.awaitScreen("the world", GameScreen2.class);
    }
}
