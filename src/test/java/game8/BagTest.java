package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BagTest {

    /**
     * Quantity of the template 1 stack, or 0 once no such stack is left in the inventory.
     */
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
    public void aPotionIsDrunkAndAShieldWornFromTheMenusBag() throws Exception {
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
        // a monster's hit (the stand-in's /hit) leaves the potion hp to restore
        Play.say("/hit");
        // The hit takes 30 hp: with maxHp 100 the HUD must read "70/100".
        Screen.await((GameScreen2.game.maxHp - 30) + "/" + GameScreen2.game.maxHp);
        // a tap on the map where the bag's grid lies (an empty cell) does not hold the keys' choice in the bag
        int x = GameState.sidePanel.panelX + GameState.sidePanel.panelWidth - ActionBar.cellSize / 2;
        int y = GameState.sidePanel.panelY + ActionBar.cellSize * 3 / 2;
        Play.tapAt(x, y);
        Play.press('#');
        Play.awaitScreen("the menu", TabScreen.class);
        final InventoryTab bag = (InventoryTab) ((TabScreen) GameState.currentScreen).currentTab;
        // the bag's grid, its first slot (the potions), its detail box shown: use
        Play.pressGame(Canvas.RIGHT);
        Screen.await("Potion");
        Play.press(Play.SOFT_LEFT);
        assertEquals(Strings.txtUse, GameState.sidePanel.useItemButton.label);
        Play.pick(GameState.sidePanel.useItemButton);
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
        // The last info line is the difference in Power: Shield 15 minus Sword 10 gives "+5".
        assertEquals("+5", ((ItemLabel) bag.infoItems.get(bag.infoItems.size() - 1)).text);
        // its two commands are on the soft keys: Use (left) wears it; the stand-in puts it on and the Sword takes its place in the bag
        Screen.await(Strings.dropLabel);
        Play.press(Play.SOFT_LEFT);
        Play.await("the Shield worn, the Sword back in the bag", new Play.Condition() {
            public boolean holds() {
                MainItem worn = (MainItem) GameScreen2.game.equipment.get("0");
                // The size is unchanged from after /wear, Shield out and Sword in. The Sword
                // (template 3) lands at the end, index items.
                return worn != null && worn.templateId == 4 && Player.inventory.size() == items + 1
                        && ((MainItem) Player.inventory.get(items)).templateId == 3;
            }
        });
        // the Shield's cell emptied, its box went; back on the potions: the left soft key is named for the menu it opens, whose Discard drops them; the Herb is first now
        while (bag.selectedIndex != 0) {
            Play.pressGame(Canvas.LEFT);
        }
        Screen.await(Strings.txtBackMenu);
        assertFalse(Screen.shows(Strings.txtClose));
        Play.press(Play.SOFT_LEFT);
        Play.pick(GameState.sidePanel.discardButton);
        Screen.await("Herb");
        // The discard removed the whole stack, so no template 1 entry remains.
        assertEquals(0, potions());
        // Sort, Ascending: the Sword (id 3) comes before the Herb (id 5), so the second cell is the Herb
        Play.press(Play.SOFT_LEFT);
        Play.pick(GameState.sidePanel.sortMenuButton);
        Screen.tap(Strings.txtSortAsc);
        Play.pressGame(Canvas.RIGHT);
        Screen.await("Herb");
        // Descending: the Herb (id 5) comes before the Sword (id 3), equipment though it is (no stack list comes back to go after it)
        Play.press(Play.SOFT_LEFT);
        Play.pick(GameState.sidePanel.sortMenuButton);
        Screen.tap(Strings.txtSortDesc);
        Play.frames(5);
        assertFalse("the second cell's box no longer tells of the Herb it held", Screen.shows("Herb"));
        Play.pressGame(Canvas.LEFT);
        Screen.await("Herb");
        // Sort by price: the Herb (5 gold) stays before the Sword (100 gold)
        Play.press(Play.SOFT_LEFT);
        Play.pick(GameState.sidePanel.sortMenuButton);
        Play.pickCommand(19);
        Screen.tap(Strings.txtSortByPrice);
        Play.frames(5);
        // Sorted by price, the Herb (template 5) is first.
        assertEquals(5, ((MainItem) Player.inventory.get(0)).templateId);
        Screen.await("Herb");
        // the Sword, second now, chosen in the bag: Drop (right) throws it away
        for (int i = 0; i < Player.inventory.size() && (bag.selectedItem == null || bag.selectedItem.templateId != 3); i++) {
            Play.pressGame(Canvas.RIGHT);
        }
        Screen.await("Sword");
        Play.press(Play.SOFT_RIGHT);
        Screen.awaitGone("Sword");
        // a Sword bought and upgraded to +1 is worn (Use); a new Sword bought and upgraded is +1 too, not the worn one's +2
        for (int round = 0; round < 2; round++) {
            Play.toTheWorld();
            Play.talkTo("Shop");
            Play.awaitScreen("the shop", TabScreen.class);
            CraftTest.buySword();
            Play.toTheWorld();
            CraftTest.upgradeSword();
            if (round == 0) {
                Play.toTheWorld();
                Play.press('#');
                Play.awaitScreen("the menu", TabScreen.class);
                for (int i = 0; i <= Player.inventory.size() && bag.selectedItem != CraftTest.sword(); i++) {
                    Play.pressGame(Canvas.RIGHT);
                }
                Play.press(Play.SOFT_LEFT);
                Play.await("the Sword worn", new Play.Condition() {
                    public boolean holds() {
                        // The worn Sword is no longer found in the bag.
                        return CraftTest.sword() == null;
                    }
                });
            }
        }
    }
}
