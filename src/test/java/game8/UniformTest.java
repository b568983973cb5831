package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class UniformTest {

    /**
     * Finds the popup menu's entry whose label is exactly this one. A missing entry fails the test
     * with an AssertionError naming the label.
     */
    static Button labelled(String label) {
        for (int i = 0; i < GameState.popupMenu.items.size(); i++) {
            Button b = (Button) GameState.popupMenu.items.get(i);
            if (label.equals(b.label)) {
                return b;
            }
        }
        throw new AssertionError("the menu lists " + label);
    }

    /** '#' opens the menu, down goes to the equipment tab and left into its slots. */
    static TabScreen openEquipmentTab() throws Exception {
        Play.press('#');
        Play.awaitScreen("the menu", TabScreen.class);
        final TabScreen menu = (TabScreen) GameState.currentScreen;
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.LEFT);
        // Waits for both the equipment tab and mode 1, so the caller starts inside the slots and
        // not on the tab strip.
        Play.await("inside the equipment tab", new Play.Condition() {
            public boolean holds() {
                return menu.currentTab instanceof ItemSlotScreen2 && menu.mode == 1;
            }
        });
        return menu;
    }

    @Test
    public void anOutfitIsSavedOnTheEquipmentTabAndWornFromTheMenu() throws Exception {
        Play.enterWorld("dresser");
        // on the strip at the equipment tab no slot is lit and Outfit is not drawn: a tap on the drawn Back goes back
        Play.press('#');
        Play.awaitScreen("the menu", TabScreen.class);
        Play.pressGame(Canvas.DOWN);
        Screen.await(Strings.statNames[0]); // the equipment tab is shown
        Screen.tap(Strings.backLabel);
        Play.awaitScreen("the world", GameScreen2.class);
        // a Shield for the worn Sword's slot in the bag
        final int items = Player.inventory.size();
        Play.say("/wear");
        Play.await("the Shield in the bag", new Play.Condition() {
            public boolean holds() {
                return Player.inventory.size() == items + 1;
            }
        });
        final TabScreen menu = openEquipmentTab();
        Screen.await("Sword"); // the worn Sword's box, beside its slot: its title on the screen
        // the worn Sword is saved as an outfit
        Play.press(Play.SOFT_RIGHT);
        Play.pick(labelled(Strings.setNames[0]));
        assertEquals(1, Player.uniforms.size());
        assertEquals(0, ((SlotGroup) Player.uniforms.get(0)).category);
        // the first slot's chooser lists the Shield: Select, the left soft key, wears it
        Play.press(Play.SOFT_LEFT);
        Screen.await(Strings.selectLabel);
        Screen.await("+5"); // the Shield's box, sized to its lines: its last line compares its Power with the Sword's
        assertTrue("Select on the left", Screen.find(Strings.selectLabel)[0] < GameCanvas.centerX);
        Play.pressGame(Canvas.RIGHT); // Left/Right do not move the list's row (they set it to 0 or 1): Select still wears the Shield
        Play.press(Play.SOFT_LEFT);
        Play.await("the Shield worn", new Play.Condition() {
            public boolean holds() {
                MainItem worn = (MainItem) GameScreen2.game.equipment.get("0");
                // Both must hold: slot "0" holds template 4, the Shield, and the chooser window
                // has closed.
                return worn != null && worn.templateId == 4 && GameState.windowScreen == null;
            }
        });
        // the menu's last tab lists the world's commands: the outfit one wears the saved set, its Sword again
        Play.pressGame(Canvas.LEFT);
        for (int i = 0; i < 4; i++) {
            Play.pressGame(Canvas.DOWN);
        }
        Play.await("the command list", new Play.Condition() {
            public boolean holds() {
                return menu.currentTab instanceof ListPanel;
            }
        });
        Play.pressGame(Canvas.LEFT);
        // The walk down is counted from the main menu as built now, to the row of the mail entry,
        // so the target moves with any reordering of the menu.
        int at = GameState.mainScreen.buildMainMenu().indexOf(GameState.mainScreen.menuMail);
        for (int i = 0; i < at; i++) {
            Play.pressGame(Canvas.DOWN);
        }
        Play.pressGame(Canvas.FIRE);
        // back in the world, the bag's third piece (after the Potions and the Herbs) is the Shield: the Sword is worn
        Play.press(Play.SOFT_RIGHT);
        Play.press(Play.SOFT_RIGHT);
        Play.press('#');
        Play.awaitScreen("the menu", TabScreen.class);
        // Three RIGHT presses from the bag's first piece land on its third.
        for (int i = 0; i < 3; i++) {
            Play.pressGame(Canvas.RIGHT);
        }
        Screen.await("Shield");
    }

    @Test
    public void theChooserOfAnItemWornInTheLastExtraSlotListsTheBagsPiecesForIt() throws Exception {
        Play.enterWorld("dresser9");
        // the Sword worn in slot 9, the second extra slot, and a Shield for its slot in the bag
        final int items = Player.inventory.size();
        Play.say("/wear9");
        Play.await("the Shield in the bag", new Play.Condition() {
            public boolean holds() {
                // Both must hold, the new piece in the bag and slot "9" filled, so the chooser
                // below opens on a worn item.
                return Player.inventory.size() == items + 1 && GameScreen2.game.equipment.get("9") != null;
            }
        });
        final TabScreen menu = openEquipmentTab();
        // down the left column to slot 8, which is empty, so the cursor goes on to slot 9
        for (int i = 0; i < 4; i++) {
            Play.pressGame(Canvas.DOWN);
        }
        final ItemSlotScreen2 slots = (ItemSlotScreen2) menu.currentTab;
        Play.await("slot 9 chosen", new Play.Condition() {
            public boolean holds() {
                // Four DOWN presses must end on 9, not 8: the wait fails if the cursor stops on
                // the empty slot.
                return slots.cursor == 9;
            }
        });
        // its chooser lists the Shield, a piece for the Sword's slot kind: the Shield's box shows its Power
        Play.press(Play.SOFT_LEFT);
        Screen.await(Strings.selectLabel);
        Screen.await("Power 15");
    }
}
