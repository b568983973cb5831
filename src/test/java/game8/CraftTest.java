package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class CraftTest {

    /**
     * One hero serves the whole class, so gold and the bag carry over between tests, whatever
     * order they run in.
     */
    @BeforeClass
    public static void start() throws Exception {
        Play.enterWorld("smithy");
    }

    /** Closes the message boxes and goes back to the world for the next NPC. */
    @After
    public void backToTheWorld() throws Exception {
        // Each fire closes one message box; five is the limit.
        for (int i = 0; i < 5 && Play.shownText() != null; i++) {
            Play.pressGame(Canvas.FIRE);
        }
        GameState.mainScreen.enter();
        Screen.await(Strings.chat); // the world's soft keys are set again (the next test's keys reach them)
    }

    @Test
    public void theSmithUpgradesAnItemForGold() throws Exception {
        final long gold = GameScreen2.game.gold;
        Play.talkTo("Smith");
        Play.awaitScreen("the crafting panel", CraftPanel.class);
        // the world's camera is scrolled; the panel's title is still drawn at the screen's centre
        String title = ((CraftPanel) GameState.currentScreen).titleText;
        Screen.await(title);
        // The title must be within 8 px of the screen's centre, even though the camera has
        // scrolled.
        assertEquals(GameCanvas.centerX, ListsTest.lastCentre(title)[0], 8);
        Play.pressGame(Canvas.RIGHT);
        Screen.await(Strings.selectLabel); // moved into the list, fire selects: the centre key reads Select
        Play.pressGame(Canvas.FIRE);
        Play.await("the item in the slot", new Play.Condition() {
            public boolean holds() {
                return SkillTable.slots[0] != null;
            }
        });
        // opened by keys, the drawn soft keys take taps: Go upgrades, Back closes
        Screen.tap(Strings.actionLabel);
        Play.await("the upgrade", new Play.Condition() {
            public boolean holds() {
                return GameScreen2.game.gold < gold;
            }
        });
        assertTrue(((CraftPanel) GameState.currentScreen).message.indexOf("+1") >= 0);
        Screen.tap(Strings.backLabel);
        Play.awaitScreen("the world", GameScreen2.class);
    }

    @Test
    public void theSmithUpgradesASwordBoughtInTheShop() throws Exception {
        // twice: the first Sword, sold in the shop's bag (Drop there sells), takes its level along, the next one starts at +0
        for (int round = 0; round < 2; round++) {
            Play.talkTo("Shop");
            Play.awaitScreen("the shop", TabScreen.class);
            if (round == 1) {
                Play.pressGame(Canvas.RIGHT);
                Play.press(Play.SOFT_RIGHT); // Tabs: the strip, and its next tab, the bag
                Play.pressGame(Canvas.UP);
                Play.pressGame(Canvas.RIGHT);
                InventoryTab bag = (InventoryTab) ((TabScreen) GameState.currentScreen).currentTab;
                // At most size + 1 presses; the loop stops as soon as the bag's selection is the
                // Sword.
                for (int i = 0; i <= Player.inventory.size() && bag.selectedItem != sword(); i++) {
                    Play.pressGame(Canvas.RIGHT);
                }
                Screen.await("Sword +1"); // the first round's upgrade shows in the bag; the sale below leaves no other Sword cell
                Play.press(Play.SOFT_RIGHT);
                Play.await("the Sword sold", new Play.Condition() {
                    public boolean holds() {
                        return sword() == null;
                    }
                });
                Play.press(Play.SOFT_RIGHT); // back to the shop's tab
                Play.pressGame(Canvas.UP);
                Play.pressGame(Canvas.LEFT);
            }
            // Read just before buying, so the drop of exactly 100 is the Sword's price alone.
            final long gold = GameScreen2.game.gold;
            buySword();
            Play.await("the Sword paid for", new Play.Condition() {
                public boolean holds() {
                    return GameScreen2.game.gold == gold - 100;
                }
            });
            Play.toTheWorld();
            upgradeSword();
            Play.toTheWorld();
        }
    }

    /** In the shop: on to the Sword, and one bought (x1) into the bag, as equipment. */
    static void buySword() throws Exception {
        ShopTab shop = (ShopTab) ((TabScreen) GameState.currentScreen).currentTab;
        // At most six presses; the loop stops on template 3.
        for (int i = 0; i < 6 && (shop.selectedItem == null || shop.selectedItem.templateId != 3); i++) {
            Play.pressGame(Canvas.RIGHT); // into the grid, on to the Sword
        }
        Play.press(Play.SOFT_LEFT);
        Play.pressGame(Canvas.FIRE); // x1
        Play.await("the Sword as equipment", new Play.Condition() {
            public boolean holds() {
                return sword() != null;
            }
        });
    }

    /** From the world: the Smith's panel takes the bag's Sword, and Go raises it to +1. */
    static void upgradeSword() throws Exception {
        Play.talkTo("Smith");
        Play.awaitScreen("the crafting panel", CraftPanel.class);
        place(Player.inventory.indexOf(sword()));
        // Whichever half of the screen the action label is drawn on decides the soft key pressed.
        Play.press(ListsTest.lastCentre(Strings.actionLabel)[0] < GameCanvas.centerX ? Play.SOFT_LEFT : Play.SOFT_RIGHT);
        Screen.await("Sword is now +1.");
    }

    /** The bag's Sword (item 3), under whatever number the stand-in gave it: a worn Sword keeps its own. */
    static MainItem sword() {
        for (int i = 0; i < Player.inventory.size(); i++) {
            MainItem it = (MainItem) Player.inventory.get(i);
            // Category 3 with item id 3 finds the Sword whatever its number in the bag.
            if (it.category == 3 && it.itemId == 3) {
                return it;
            }
        }
        return null;
    }

    @Test
    public void theModeMenuOpensThePanelOfThatMode() throws Exception {
        Play.talkTo("Smith");
        Play.awaitScreen("the crafting panel", CraftPanel.class);
        // Mode is drawn over the centre key, and fire opens it
        Screen.await(Strings.modeMenuLabel);
        assertEquals(GameCanvas.centerX, ListsTest.lastCentre(Strings.modeMenuLabel)[0], 8);
        Play.pressGame(Canvas.FIRE);
        Screen.await(Strings.mode3Title); // its menu
        Screen shown = Screen.now();
        // Modes 2, 15 and 19 share this label, so it is counted to check that it is drawn only
        // once.
        int enhance = 0;
        for (int i = 0; i < shown.texts.size(); i++) {
            if (Strings.mode2Title.equals(shown.texts.get(i))) {
                enhance++;
            }
        }
        assertEquals("Enhance, the one entry of modes 2, 15 and 19, drawn once", 1, enhance);
        ObjectList modes = GameState.popupMenu.items;
        for (int i = 0; i < modes.size(); i++) {
            // The entry is found by label, not by its place in the menu.
            if (Strings.mode3Title.equals(((Button) modes.get(i)).label)) {
                Play.pick((Button) modes.get(i)); // Combine, by keys: the Crafter's table
                break;
            }
        }
        Screen.await(Strings.mode8Title);
    }

    @Test
    public void theSmithsModeMenuSocketsAGemEnhancesAndRemovesTheGem() throws Exception {
        Play.say("/wear"); // a Shield in the bag
        Play.await("the Shield in the bag", new Play.Condition() {
            public boolean holds() {
                return MainItem.findItem((byte) 3, (short) 4, Player.inventory) != null;
            }
        });
        // Read before the crafting changes the bag, so the same piece is placed in each mode.
        final int shield = Player.inventory.indexOf(MainItem.findItem((byte) 3, (short) 4, Player.inventory));
        final MainItem herbs = MainItem.findItem((byte) 4, (short) 5, Player.inventory);
        // Kept so that removing the gem can be checked against the count before socketing.
        final int had = herbs.quantity;
        Play.talkTo("Smith");
        mode(Strings.mode4Title, 4); // Socket: the Shield, then a Herb as its gem (each one's quantity asked: All)
        place(shield);
        Play.pick(button(Strings.allLabel));
        Screen.await(Strings.mode4Action); // with its slot filled, the panel is still drawn
        place(Player.inventory.indexOf(herbs));
        Play.pick(button(Strings.allLabel));
        Play.press(Play.SOFT_LEFT); // Insert
        Play.await("the Herb socketed and its animation over", new Play.Condition() {
            public boolean holds() {
                // Waiting for state 0 as well as the count keeps the next mode from starting
                // during the animation.
                return MainItem.findItem((byte) 4, (short) 5, Player.inventory).quantity == had - 1
                        && Play.shownText() != null && CraftPanel.instance.state == 0;
            }
        });
        Screen.await("Herb socketed into the Shield."); // the result's text, after the animation
        mode(Strings.mode6Title, 6); // Remove gem: the piece, Go
        place(shield);
        Play.press(Play.SOFT_LEFT);
        Screen.await("Herb is back in your bag.");
        // Removal returns the socketed Herb, so the count is back where it started.
        assertEquals(had, MainItem.findItem((byte) 4, (short) 5, Player.inventory).quantity);
        Play.pressGame(Canvas.FIRE);
        // The Shield's gem is gone, so a second removal is refused.
        Play.press(Play.SOFT_LEFT); // again: refused
        Screen.await(" holds no gem.");
        final long gold = GameScreen2.game.gold;
        mode(Strings.mode2Title, 2); // Enhance: the piece for gold
        place(shield);
        Play.press(Play.SOFT_LEFT);
        Screen.await(" is now +");
        // The gold drop is checked only after the result text shows.
        assertTrue(GameScreen2.game.gold < gold);
        for (int i = 0; i < 5 && Play.shownText() != null; i++) {
            Play.pressGame(Canvas.FIRE);
        }
        Play.press(Play.SOFT_RIGHT); // Back: the world, as from the Smith's own panel
        Play.awaitScreen("the world", GameScreen2.class);
    }

    /** Past the shown texts, Mode's entry of that label opens the panel of that mode. */
    private static void mode(String label, final int mode) throws Exception {
        // Open messages are closed first; otherwise the fire meant for Mode would go to a message
        // box.
        for (int i = 0; i < 5 && Play.shownText() != null; i++) {
            Play.pressGame(Canvas.FIRE);
        }
        Play.awaitScreen("the crafting panel", CraftPanel.class);
        Play.pressGame(Canvas.FIRE);
        Play.pick(button(label));
        Play.await("the panel of mode " + mode, new Play.Condition() {
            public boolean holds() {
                return GameState.currentScreen == CraftPanel.instance && CraftPanel.instance.mode == mode;
            }
        });
        Screen.await(CraftPanel.instance.titleText);
    }

    /** Arrows onto that item of the list and fire selects it. */
    static void place(int index) throws Exception {
        CraftPanel panel = CraftPanel.instance;
        // At most 40 presses; the direction comes from comparing the selected index with the
        // wanted one.
        for (int i = 0; i < 40 && panel.selectedIndex != index; i++) {
            Play.pressGame(panel.selectedIndex < index ? Canvas.RIGHT : Canvas.LEFT);
        }
        Play.pressGame(Canvas.FIRE);
        // No state here can be awaited, so a fixed 300 ms gives the panel time to take the
        // selection.
        Thread.sleep(300);
    }

    private static Button button(String label) throws Exception {
        Play.await("the menu", new Play.Condition() {
            public boolean holds() {
                return GameState.popupMenu.isOpen;
            }
        });
        ObjectList items = GameState.popupMenu.items;
        for (int i = 0; i < items.size(); i++) {
            if (label.equals(((Button) items.get(i)).label)) {
                return (Button) items.get(i);
            }
        }
        // The error names the missing label.
        throw new AssertionError("no " + label + " in the menu");
    }

    @Test
    public void theCrafterTakesAPieceOfEquipmentAndShowsItsSuccessRate() throws Exception {
        Play.say("/wear"); // a Shield in the bag, after the Potions and the Herbs
        Play.await("the Shield in the bag", new Play.Condition() {
            public boolean holds() {
                return MainItem.findItem((byte) 3, (short) 4, Player.inventory) != null;
            }
        });
        Play.talkTo("Crafter");
        Play.awaitScreen("the crafting table", CraftPanel.class);
        // index + 1 presses: one into the list, then one per item before the Shield (index 2 takes
        // 3 presses).
        for (int i = Player.inventory.indexOf(MainItem.findItem((byte) 3, (short) 4, Player.inventory)); i >= 0; i--) {
            Play.pressGame(Canvas.RIGHT);
        }
        Play.pressGame(Canvas.FIRE);
        Screen.await(Strings.successRatePrefix + "100%");
    }

    @Test
    public void theEnchanterRollsTheCharmForGold() throws Exception {
        final long gold = GameScreen2.game.gold;
        Play.talkTo("Enchanter");
        Play.awaitScreen("the roll dialog", RollDialog.class);
        Play.press(Play.SOFT_LEFT);
        Play.await("the roll's outcome", new Play.Condition() {
            public boolean holds() {
                return Play.shownText() != null;
            }
        });
        assertTrue(Play.shownText(), Play.shownText().indexOf("charm") >= 0);
        // The roll costs exactly 100 gold.
        assertEquals(gold - 100, GameScreen2.game.gold);
        for (int i = 0; i < 5 && Play.shownText() != null; i++) {
            Play.pressGame(Canvas.FIRE);
        }
        // Back is drawn over the centre key, and fire leaves
        Screen.await(Strings.backLabel);
        assertEquals(GameCanvas.centerX, ListsTest.lastCentre(Strings.backLabel)[0], 8);
        Play.pressGame(Canvas.FIRE);
        Play.awaitScreen("the world", GameScreen2.class);
    }

    @Test
    public void aTouchPlayerPicksFromTheListAndClosesThePanel() throws Exception {
        Play.talkTo("Smith");
        Play.awaitScreen("the crafting panel", CraftPanel.class);
        // by taps, Mode's Combine opens the Crafter's table laid out for touch
        Screen.tap(Strings.modeMenuLabel);
        Screen.tap(Strings.mode3Title);
        Screen.await(Strings.mode8Title);
        final CraftPanel panel = (CraftPanel) GameState.currentScreen;
        // Half a cell from the list's origin is the middle of the first cell.
        Play.tapAt(panel.listX + panel.cellSize / 2, panel.listY + panel.cellSize / 2); // the first item
        Screen.tap(Strings.selectLabel);
        Play.await("the item in the slot", new Play.Condition() {
            public boolean holds() {
                return SkillTable.slots[0] != null;
            }
        });
        Play.tap(panel.closeButton);
        Play.awaitScreen("the world", GameScreen2.class);
        Play.press('0'); // keys again: the world takes the first fire after taps as its touch centre key (Menu), not a talk
    }

    @Test
    public void theAlchemistFusesPotionsAndAHerbIntoAnElixir() throws Exception {
        Play.talkTo("Alchemist");
        Play.awaitScreen("the fusion dialog", ItemChoiceDialog.class);
        // the title names the fusion; opened by fire, then a tap on OK fuses; the result, laid out for taps, offers to collect it first
        Screen.await("Fusion");
        Screen.await(Strings.close);
        Screen.tap(Strings.ok);
        Screen.tap(Strings.extra);
        Play.await("the elixir in the bag", new Play.Condition() {
            public boolean holds() {
                return MainItem.findItem((byte) 4, (short) 2, Player.inventory) != null;
            }
        });
        // The fusion leaves one Potion and one Herb.
        assertEquals(1, MainItem.findItem((byte) 4, (short) 1, Player.inventory).quantity);
        assertEquals(1, MainItem.findItem((byte) 4, (short) 5, Player.inventory).quantity);
        // past the reward's message, the right soft key closes the dialog
        for (int i = 0; i < 5 && Play.shownText() != null; i++) {
            Play.pressGame(Canvas.FIRE);
        }
        Play.press(Play.SOFT_RIGHT);
        Play.awaitScreen("the world", GameScreen2.class);
    }
}
