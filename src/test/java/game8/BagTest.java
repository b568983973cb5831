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
    public void aPotionFromTheMenusBagIsDrunkAndTheShieldPutOn() throws Exception {
        Play.enterWorld("thirsty");
        final int potions = potions();
        assertTrue("the new hero has potions", potions > 0);
        // the hero wears a Sword (Power 10); the bag gets a Shield for that slot (Power 15)
        final int items = Player.inventory.size();
        Play.say("/wear");
        Play.await("the Shield in the bag", new Play.Condition() {
            public boolean holds() {
                return Player.inventory.size() == items + 1;
            }
        });
        Play.press('#');
        Play.awaitScreen("the menu", TabScreen.class);
        final InventoryTab bag = (InventoryTab) ((TabScreen) GameState.currentScreen).currentTab;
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
        // on to the Shield: its details compare it with the worn Sword
        for (int i = 0; i < Player.inventory.size() && (bag.selectedItem == null || bag.selectedItem.category != 3); i++) {
            Play.pressGame(Canvas.RIGHT);
        }
        assertEquals(3, bag.selectedItem.category);
        assertNotNull("a comparison with the worn piece", bag.infoItems);
        assertEquals("+5", ((ItemLabel) bag.infoItems.get(bag.infoItems.size() - 1)).text);
        // the equipment tab puts the Shield on; the Sword taken off goes into the bag
        final TabScreen menu = (TabScreen) GameState.currentScreen;
        for (int i = 0; i < 10 && menu.mode == 1; i++) {
            Play.pressGame(Canvas.LEFT); // across the bag and out to the tabs
        }
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.LEFT);
        Play.await("inside the equipment tab", new Play.Condition() {
            public boolean holds() {
                return menu.currentTab instanceof ItemSlotScreen2 && menu.mode == 1;
            }
        });
        Play.press(Play.SOFT_LEFT); // the bag's pieces for the worn slot: the Shield
        Screen.await("Shield");
        Play.press(Play.SOFT_LEFT); // put on
        Play.await("the Shield worn", new Play.Condition() {
            public boolean holds() {
                return ((MainItem) ((Unit) GameScreen2.game).equipment.get("0")).templateId == 4;
            }
        });
        Play.press(Play.SOFT_LEFT); // the bag's pieces for that slot now: the Sword taken off
        Screen.await("Sword");
        assertFalse(Screen.shows("Shield"));
    }
}
