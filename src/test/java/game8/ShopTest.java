package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ShopTest {

    @Test
    public void buyFromTheShopAndSellFromTheBag() throws Exception {
        Play.enterWorld("shopper");
        Play.select("Shop");
        Play.pressGame(Canvas.FIRE);
        Play.awaitScreen("the shop", TabScreen.class);
        // Gold and bag size are snapshotted, so the buy must both lower the gold and add exactly
        // one entry.
        final long gold = GameScreen2.game.gold;
        final int items = Player.inventory.size();
        // the shop's grid, its first item (a potion), buy one
        Play.pressGame(Canvas.RIGHT);
        // held still, it shows its detail box: name and lines
        ShopTab shop = (ShopTab) ((TabScreen) GameState.currentScreen).currentTab;
        Screen.await(shop.selectedItem.label);
        Screen.await(((ItemLabel) shop.selectedItem.infoLines.get(0)).describe());
        assertFalse("the shop sells one at a time: no quantity line", Screen.shows(Strings.quantityText));
        // The watch is set up before the purchase and awaited after it.
        Screen.Watch paid = new Screen.Watch("-" + shop.selectedItem.tag); // the price paid rises over the shop
        Play.press(Play.SOFT_LEFT);
        Play.pressGame(Canvas.FIRE);
        Play.await("the bought item", new Play.Condition() {
            public boolean holds() {
                return GameScreen2.game.gold < gold && Player.inventory.size() == items + 1;
            }
        });
        paid.await();
        // the bag beside the shop: sell it back
        final long left = GameScreen2.game.gold;
        Play.press(Play.SOFT_RIGHT);
        Play.pressGame(Canvas.UP);
        Play.pressGame(Canvas.RIGHT);
        Play.press(Play.SOFT_LEFT);
        Play.await("the quantity prompt", new Play.Condition() {
            public boolean holds() {
                return GameState.activePrompt instanceof Dialog;
            }
        });
        // fire on the amount field opens the phone's text box; the left soft key confirms, fire agrees
        Play.pressGame(Canvas.FIRE);
        Play.typeNative("1");
        Play.press(Play.SOFT_LEFT);
        Play.pressGame(Canvas.FIRE);
        Play.await("the sale", new Play.Condition() {
            public boolean holds() {
                return GameScreen2.game.gold > left;
            }
        });
        // back in the world and at the shop again, a tap selects the second item and a second tap opens its commands
        Play.pressGame(Canvas.LEFT);
        Play.press(Play.SOFT_RIGHT);
        Play.awaitScreen("the world", GameScreen2.class);
        Play.pressGame(Canvas.FIRE);
        Play.awaitScreen("the shop", TabScreen.class);
        shop = (ShopTab) ((TabScreen) GameState.currentScreen).currentTab;
        // The first tap only selects the item. The check before each tap shows that no menu had
        // opened yet.
        for (int i = 0; i < 2; i++) {
            assertFalse("one tap only selects", GameState.popupMenu.isOpen);
            Play.tapAt(cellX(shop, 1), cellY(shop, 1));
        }
        Play.await("the item's commands", new Play.Condition() {
            public boolean holds() {
                return GameState.popupMenu.isOpen;
            }
        });
        Screen.await(((Button) GameState.popupMenu.items.get(0)).label);
        // back from them, one tap on the first item shows its Confirm button; a tap on its upper edge, which lies over the grid, asks how many to buy
        Play.press(Play.SOFT_RIGHT);
        Play.tapAt(cellX(shop, 0), cellY(shop, 0));
        Screen.await(Strings.confirm);
        Play.tapAt(Screen.find(Strings.confirm)[0], shop.panelY + ActionBar.panelHeight - 1);
        Screen.await("x20");
        // back from it, the Sword (third item) bought by taps comes as a piece of equipment (kind 3)
        Play.press(Play.SOFT_RIGHT);
        for (int i = 0; i < 2; i++) {
            Play.tapAt(cellX(shop, 2), cellY(shop, 2));
        }
        Screen.tap(Strings.confirm);
        Screen.tap("x1");
        Play.await("the Sword as equipment", new Play.Condition() {
            public boolean holds() {
                return MainItem.findItem((byte) 3, (short) 3, Player.inventory) != null;
            }
        });
        // the shop, opened by keys, is closed by taps: in its tab (a key) Tabs steps back to the strip, and Back there closes it
        Play.pressGame(Canvas.RIGHT);
        Screen.tap(Strings.altLabel);
        Screen.tap(Strings.backLabel);
        Play.awaitScreen("the world", GameScreen2.class);
        // Drop in the menu's bag drops the Sword (the stand-in no longer takes it for a sale to the shop)
        Play.press('#');
        Play.awaitScreen("the menu", TabScreen.class);
        final InventoryTab bag = (InventoryTab) ((TabScreen) GameState.currentScreen).currentTab;
        // The bound is one press more than the bag holds, so every cell can be visited before
        // giving up.
        for (int i = 0; i <= Player.inventory.size() && (bag.selectedItem == null || bag.selectedItem.templateId != 3); i++) {
            Play.pressGame(Canvas.RIGHT);
        }
        Screen.await(Strings.dropLabel);
        Play.press(Play.SOFT_RIGHT);
        Play.await("the Sword dropped", new Play.Condition() {
            public boolean holds() {
                return MainItem.findItem((byte) 3, (short) 3, Player.inventory) == null;
            }
        });
        // two Swords bought by keys are two pieces in the bag (the second by a tap on the Confirm drawn for the Sword lit by keys)
        Play.press(Play.SOFT_RIGHT);
        Play.press(Play.SOFT_RIGHT);
        Play.awaitScreen("the world", GameScreen2.class);
        Play.talkTo("Shop");
        Play.awaitScreen("the shop", TabScreen.class);
        shop = (ShopTab) ((TabScreen) GameState.currentScreen).currentTab;
        // At most six RIGHT presses, stopping once template 3 is selected.
        for (int i = 0; i < 6 && (shop.selectedItem == null || shop.selectedItem.templateId != 3); i++) {
            Play.pressGame(Canvas.RIGHT);
        }
        final long full = GameScreen2.game.gold;
        for (int i = 1; i <= 2; i++) {
            final int bought = i;
            if (i == 1) Play.press(Play.SOFT_LEFT); else Screen.tap(Strings.confirm);
            Play.pressGame(Canvas.FIRE);
            Play.await("Sword " + i + " paid", new Play.Condition() {
                public boolean holds() {
                    // Each Sword costs 100, so after Sword 2 the gold is exactly full - 200.
                    return GameScreen2.game.gold == full - 100 * bought;
                }
            });
        }
        Play.await("both Swords in the bag", new Play.Condition() {
            public boolean holds() {
                return swords() == 2;
            }
        });
        // a tap on Drop, drawn for one lit by keys in the shop's bag tab, sells it: gold back, one Sword left
        Play.press(Play.SOFT_RIGHT);
        Play.pressGame(Canvas.UP);
        Play.pressGame(Canvas.RIGHT);
        // Here the Sword is found by category 3, because either of the two may come first.
        for (int i = 0; i <= Player.inventory.size() && (bag.selectedItem == null || bag.selectedItem.category != 3); i++) {
            Play.pressGame(Canvas.RIGHT);
        }
        Screen.tap(Strings.dropLabel);
        Play.await("the Sword sold", new Play.Condition() {
            public boolean holds() {
                // Any gold above full - 200, the level after both buys, shows that the sale paid.
                return swords() == 1 && GameScreen2.game.gold > full - 200;
            }
        });
        // by taps, the other Sword: its commands on the soft keys, a second tap shows them as a pop-up, a tap beside it closes it and they are back on the soft keys
        final InventoryTab tab = (InventoryTab) ((TabScreen) GameState.currentScreen).currentTab;
        int cell = 0;
        // Unbounded, but one Sword is known to remain (swords() == 1), so a category-3 cell
        // exists.
        while (((MainItem) tab.itemsForSale.get(cell)).category != 3) {
            cell++;
        }
        // an empty cell first drops the selection, which followed into the sold Sword's cell
        Play.tapAt(cellX(tab, tab.itemsForSale.size()), cellY(tab, tab.itemsForSale.size()));
        final int x = cellX(tab, cell);
        final int y = cellY(tab, cell);
        Play.tapAt(x, y);
        Screen.await(Strings.equipLabel);
        Play.tapAt(x, y);
        Play.await("the Sword's pop-up", new Play.Condition() {
            public boolean holds() {
                return GameState.popupMenu.isOpen;
            }
        });
        Play.tapBesidePopup();
        // A y below canvasHeight - defaultHeight puts Equip in the bottom soft-key row.
        assertTrue("Equip back on the soft-key row, not where the pop-up drew it", Screen.find(Strings.equipLabel)[1] > GameCanvas.canvasHeight - Button.defaultHeight);
        // the first cell (Potions: Yes, their sale, on the left soft key) lit by a tap, F2 to the strip, where Back alone is drawn at the foot: a tap on the
        // blank left one runs no Yes (no prompt comes over the shop); nor once the Potions are lit by keys (Right into the tab, Left out); a tap on Back closes the shop
        Play.tapAt(cellX(tab, 0), cellY(tab, 0));
        Play.press(Play.SOFT_RIGHT);
        int[] back = Screen.find(Strings.backLabel);
        // Mirrors Back's x across the canvas to reach the left soft-key spot. For example, on a
        // canvas 240 wide, Back at x 210 gives x 30.
        Play.tapAt(GameCanvas.canvasWidth - back[0], back[1]);
        Play.pressGame(Canvas.RIGHT);
        Play.pressGame(Canvas.LEFT);
        Play.tapAt(GameCanvas.canvasWidth - back[0], back[1]);
        Play.tapAt(back[0], back[1]);
        Play.awaitScreen("the world", GameScreen2.class);
    }

    /**
     * The grid is filled row by row, and each tap lands in the cell's centre. For example, with 4
     * columns, cell 6 is column 2.
     */
    private static int cellX(ShopTab tab, int cell) {
        return tab.panelX + cell % ShopTab.columns * ActionBar.cellSize + ActionBar.cellSize / 2;
    }

    /**
     * Subtracts the scroll offset, so the tap hits the cell where it is drawn and not where it
     * would be unscrolled.
     */
    private static int cellY(ShopTab tab, int cell) {
        return tab.panelY + cell / ShopTab.columns * ActionBar.cellSize + ActionBar.cellSize / 2 - tab.scroller.scrollOffset;
    }

    /**
     * Counts only items of category 3 with id 3. Other equipment in the bag does not count.
     */
    static int swords() {
        int n = 0;
        for (int i = 0; i < Player.inventory.size(); i++) {
            MainItem m = (MainItem) Player.inventory.get(i);
            if (m.category == 3 && m.itemId == 3) {
                n++;
            }
        }
        return n;
    }
}
