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
        final long gold = GameScreen2.game.gold;
        final int items = Player.inventory.size();
        // the shop's grid, its first item (a potion), buy one
        Play.pressGame(Canvas.RIGHT);
        // held still, it shows its detail box: name and lines
        ShopTab shop = (ShopTab) ((TabScreen) GameState.currentScreen).currentTab;
        Screen.await(shop.selectedItem.label);
        Screen.await(((ItemLabel) shop.selectedItem.infoLines.get(0)).describe());
        Play.press(Play.SOFT_LEFT);
        Play.pressGame(Canvas.FIRE);
        Play.await("the bought item", new Play.Condition() {
            public boolean holds() {
                return GameScreen2.game.gold < gold && Player.inventory.size() == items + 1;
            }
        });
        Screen.await("-" + (gold - GameScreen2.game.gold)); // the price paid rises over the shop
        // the bag beside the shop: sell it back
        final long paid = GameScreen2.game.gold;
        Play.press(Play.SOFT_RIGHT);
        Play.pressGame(Canvas.UP);
        Play.pressGame(Canvas.RIGHT);
        Play.press(Play.SOFT_LEFT);
        Play.await("the quantity prompt", new Play.Condition() {
            public boolean holds() {
                return GameState.activePrompt instanceof Dialog;
            }
        });
        ((Dialog) GameState.activePrompt).inputField.setText("1");
        Play.tap(((Dialog) GameState.activePrompt).focusButton);
        Play.pressGame(Canvas.FIRE);
        Play.await("the sale", new Play.Condition() {
            public boolean holds() {
                return GameScreen2.game.gold > paid;
            }
        });
    }
}
