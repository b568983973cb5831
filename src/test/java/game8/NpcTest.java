package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NpcTest {

    @Test
    public void theSmithTrainerAndInnkeeperServeAndTheGuideIsSelected() throws Exception {
        Play.enterWorld("visitor");
        // a line the server has an NPC say shows in a bubble over it, a text of its own
        Screen.Watch said = new Screen.Watch("\nFair winds!\n");
        Play.say("/npcsay");
        said.await();
        Play.select("Smith");
        Screen.await("Talk");
        Screen.await("Smith"); // the framed NPC's name is drawn
        Play.pressGame(Canvas.FIRE);
        Play.awaitScreen("the smith's page", CraftPanel.class);
        Play.press(Play.SOFT_RIGHT);
        Play.awaitScreen("the world", GameScreen2.class);
        // by taps: a tap on the Trainer frames it, a second tap talks to it
        Screen.await("Trainer");
        // The point is kept from before the first tap, so the second tap lands on the same spot.
        int[] trainer = Screen.find("Trainer");
        Play.tapAt(trainer[0], trainer[1]);
        Play.await("the target Trainer", new Play.Condition() {
            public boolean holds() {
                return GameScreen2.focus != null && "Trainer".equals(GameScreen2.focus.name);
            }
        });
        Play.tapAt(trainer[0], trainer[1]);
        Play.awaitScreen("the trainer's page", SkillUpgradeScreen.class);
        Play.press(Play.SOFT_RIGHT);
        Play.awaitScreen("the world", GameScreen2.class);
        Screen.await(Strings.talk); // the trainer is still the target: fire talks to it again
        // the innkeeper's server menu: its first option, rest, costs gold
        final long gold = GameScreen2.game.gold;
        Play.talkTo("Innkeeper");
        Play.await("the inn's menu", new Play.Condition() {
            public boolean holds() {
                // Two items, not just an open menu: the server's inn menu has arrived, and its
                // first item is the rest.
                return GameState.popupMenu.isOpen && GameState.popupMenu.items.size() == 2;
            }
        });
        Play.pick((Button) GameState.popupMenu.items.get(0));
        Play.await("the rest", new Play.Condition() {
            public boolean holds() {
                return "You rest at the inn.".equals(Play.shownText());
            }
        });
        assertEquals(gold - 20, GameScreen2.game.gold);
        Play.pressGame(Canvas.FIRE);
        // the guide (type 1) only becomes the selected unit
        Play.select("Guide");
        Play.pressGame(Canvas.FIRE);
        Play.await("the guide as the target", new Play.Condition() {
            public boolean holds() {
                // Identity, not just the name: the selected unit and the target are the same
                // object.
                return GameScreen2.target == GameScreen2.focus && "Guide".equals(GameScreen2.target.name);
            }
        });
        // the Banker opens the chest beside the bag: the potions from the bag go into it
        Play.talkTo("Banker");
        Play.awaitScreen("the chest", TabScreen.class);
        assertTrue(GameState.tabScreen.currentTab instanceof FriendMenu);
        Play.pressGame(Canvas.UP); // the bag
        Play.pressGame(Canvas.RIGHT); // its first item: the potions
        Screen.await(Strings.storeLabel);
        Play.press(Play.SOFT_LEFT); // store: all of the stack
        Screen.await(Strings.amountLabel);
        Play.pressGame(Canvas.FIRE);
        Play.await("the potions in the chest", new Play.Condition() {
            public boolean holds() {
                // A single entry with template 1: the whole stack went as one.
                return Player.chest.size() == 1 && ((MainItem) Player.chest.get(0)).templateId == 1;
            }
        });
        // and one comes back out: the tabs, the chest, its potions (named in the detail), take out, how many: 1
        Play.pressGame(Canvas.LEFT);
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.RIGHT);
        Screen.await("Potion");
        Screen.await(Strings.more); // the chest's menu
        Play.press(Play.SOFT_LEFT);
        Screen.await(Strings.takeOutLabel);
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.FIRE);
        Play.pressGame(Canvas.FIRE);
        Screen.await(Strings.enterAmountLabel);
        // One of the three potions: the bag gets 1 and the chest keeps 2, as checked below.
        Play.typeNative("1");
        Play.press(Play.SOFT_LEFT);
        Play.await("one potion back in the bag", new Play.Condition() {
            public boolean holds() {
                MainItem back = MainItem.findItem((byte) 4, (short) 1, Player.inventory);
                return back != null && back.quantity == 1 && ((MainItem) Player.chest.get(0)).quantity == 2;
            }
        });
        Play.pressGame(Canvas.LEFT);
        Play.pressGame(Canvas.UP); // the bag, its first item: the potion
        Play.pressGame(Canvas.RIGHT);
        Screen.await("Potion");
        // the chest's More menu: the first of its bulk take-outs empties the chest
        Play.pressGame(Canvas.LEFT);
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.RIGHT);
        Play.press(Play.SOFT_RIGHT);
        Screen.await(Strings.takeOutGearLabel);
        Screen.await(Strings.takeOutPetsLabel);
        Screen.await(Strings.takeOutAllLabel);
        Play.pressGame(Canvas.FIRE);
        // The bag's 1 plus the chest's 2 make 3, and the chest is left empty.
        Play.await("the chest emptied into the bag", new Play.Condition() {
            public boolean holds() {
                MainItem back = MainItem.findItem((byte) 4, (short) 1, Player.inventory);
                return Player.chest.size() == 0 && back != null && back.quantity == 3;
            }
        });
    }
}
