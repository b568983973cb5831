package game8;

import static org.junit.Assert.*;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class TradeTest {

    /**
     * The world is entered once for the whole class, so each test has to end back in the world
     * with no trade open.
     */
    static Bob bob;
    static short hero;

    @BeforeClass
    public static void start() throws Exception {
        Play.enterWorld("fay");
        bob = Bob.arrives();
        hero = GameScreen2.game.id;
    }

    /**
     * The total number of potions over all stacks, each of template 1 and category 4.
     */
    static int potions() {
        int n = 0;
        for (int i = 0; i < Player.inventory.size(); i++) {
            MainItem m = (MainItem) Player.inventory.get(i);
            if (m.templateId == 1 && m.category == 4) {
                n += m.quantity;
            }
        }
        return n;
    }

    /**
     * Bob's trade message fields are step, item id, category, amount and an empty string, written
     * in that order. Step 1 puts an item on offer, 3 locks and 4 confirms.
     */
    static void bobTrades(int step, int id, int category, int amount) throws Exception {
        bob.d.writeByte(step);
        bob.d.writeShort(id);
        bob.d.writeByte(category);
        bob.d.writeInt(amount);
        bob.d.writeUTF("");
        bob.send(Msg.C_TRADE);
    }

    /** Frames Bob (key 0), fire, picks trade; Bob takes the invite: the trade window opened by keys, or, after a tap, laid out for taps. */
    static TradeWindow opens(boolean tapped) throws Exception {
        Play.select("Bob");
        Play.pressGame(Canvas.FIRE);
        Play.pick(GameState.mainScreen.menuKick2);
        // Bob receives the invite as a room message: a 0 byte, then the inviting hero's id.
        DataInputStream p = bob.expect(Msg.S_HANDLE_ROOM_MESSAGE, 6);
        assertEquals(0, p.readByte());
        assertEquals("the invite names the hero", hero, p.readShort());
        if (tapped) {
            // A tap before Bob accepts puts the window in touch layout.
            Play.tapAt(GameCanvas.centerX, GameCanvas.centerY);
        }
        bob.trade(hero);
        Play.await("the trade window", new Play.Condition() {
            public boolean holds() {
                return TradeWindow.instance != null && GameState.currentScreen == TradeWindow.instance;
            }
        });
        return TradeWindow.instance;
    }

    @Test
    public void twoPotionsForBobsHundredGold() throws Exception {
        final int potions = potions();
        final long gold = GameScreen2.game.gold;
        final TradeWindow w = opens(false);
        assertEquals("Bob", w.otherSide.name);
        Screen.await(((MainItem) Player.inventory.get(0)).baseName); // the first cell, lit on opening, shows its box
        // give: the arrows walk the list onto the potion, fire (the centre key, "Give item") asks how many: two
        Screen.await(Strings.optionsLabel);
        Screen.await(Strings.backLabel); // what soft right runs is drawn over it
        assertTrue(ListsTest.lastCentre(Strings.backLabel)[0] > GameCanvas.centerX);
        // The index of the first potion stack; after LEFT, that many RIGHT presses put the light
        // on it.
        int at = 0;
        while (((MainItem) Player.inventory.get(at)).templateId != 1) {
            at++;
        }
        Play.pressGame(Canvas.LEFT);
        for (int i = 0; i < at; i++) {
            Play.pressGame(Canvas.RIGHT);
        }
        Screen.await(Strings.giveItemLabel);
        // Allows 8 pixels either way: the fire key's label is drawn centred on the screen.
        assertEquals(GameCanvas.centerX, ListsTest.lastCentre(Strings.giveItemLabel)[0], 8);
        Play.pressGame(Canvas.FIRE);
        Screen.await(Strings.quantityPrompt);
        Play.pressGame(Canvas.FIRE);
        Play.typeNative("2");
        Play.press(Play.SOFT_LEFT);
        Play.await("the potions on offer", new Play.Condition() {
            public boolean holds() {
                return w.ownSide.items.size() == 1;
            }
        });
        // Bob offers 100 of category 6 with item id 0, which the test later checks as 100 gold
        // gained.
        bobTrades(1, 0, 6, 100);
        Screen.await("100");
        // the options menu (soft left): lock the offer, Bob locks, then confirm; Bob confirms
        Play.press(Play.SOFT_LEFT);
        Screen.await(Strings.lockLabel);
        // Command 1 is Lock; command 4, used later, is Confirm.
        Play.pickCommand(1);
        bobTrades(3, 0, 0, 1);
        Play.await("both offers locked", new Play.Condition() {
            public boolean holds() {
                return w.ownSide.tradeState == 1 && w.otherSide.tradeState == 1;
            }
        });
        // locked by keys: no touch button, never placed, lies at the corner for a tap to run; a tap on Options opens the menu
        Play.tapAt(0, 0);
        Screen.tap(Strings.optionsLabel);
        Screen.await(Strings.confirmLabel);
        Play.pickCommand(4);
        Play.await("the hero's confirm", new Play.Condition() {
            public boolean holds() {
                return w.ownSide.tradeState == 2;
            }
        });
        bobTrades(4, 0, 0, 1);
        Play.awaitScreen("the world after the exchange", GameScreen2.class);
        Play.await("two potions less and 100 gold more", new Play.Condition() {
            public boolean holds() {
                return potions() == potions - 2 && GameScreen2.game.gold == gold + 100;
            }
        });
        // another, opened by keys, then tapped: a tap on the drawn Back leaves it
        Screen.await("Trade done.");
        // Fire dismisses the "Trade done." message before the next trade is opened.
        Play.pressGame(Canvas.FIRE);
        opens(false);
        Play.tapAt(GameCanvas.centerX, GameCanvas.centerY);
        Screen.tap(Strings.backLabel);
        Play.awaitScreen("the world", GameScreen2.class);
        Screen.await("fay cancelled the trade.");
        Play.pressGame(Canvas.FIRE);
    }

    @Test
    public void aSwordFromTheShopForBobsPotion() throws Exception {
        Play.talkTo("Shop");
        Play.awaitScreen("the shop", TabScreen.class);
        CraftTest.buySword();
        Play.toTheWorld();
        final int potions = potions();
        final TradeWindow w = opens(false);
        // the Sword given (fire, no amount asked) shows on the hero's side; Bob's Potion on his
        Screen.await(Strings.optionsLabel);
        Play.pressGame(Canvas.LEFT);
        // The Sword is category 3, template 3; RIGHT is pressed once for each cell before it.
        for (int i = Player.inventory.indexOf(MainItem.findItem((byte) 3, (short) 3, Player.inventory)); i > 0; i--) {
            Play.pressGame(Canvas.RIGHT);
        }
        Play.pressGame(Canvas.FIRE);
        bobTrades(1, 1, 4, 1);
        Play.await("the Sword and the Potion on offer", new Play.Condition() {
            public boolean holds() {
                return w.ownSide.items.size() == 1 && w.otherSide.items.size() == 1;
            }
        });
        assertEquals(3, ((MainItem) w.ownSide.items.get(0)).category);
        // by keys, right off the bag's row onto the hero's Sword, down onto Bob's Potion: the lit slot's box names it; an empty slot, none
        while (w.focusArea == 0) {
            Play.pressGame(Canvas.RIGHT);
        }
        Screen.await("Sword");
        Play.pressGame(Canvas.DOWN);
        Screen.await("Potion");
        Play.pressGame(Canvas.RIGHT);
        assertFalse(Screen.shows("Potion"));
        lockAndConfirm(); // Trade done: the Sword leaves the hero's bag for Bob's, a Potion comes
        Play.await("the Sword gone, a Potion more", new Play.Condition() {
            public boolean holds() {
                return MainItem.findItem((byte) 3, (short) 3, Player.inventory) == null && potions() == potions + 1;
            }
        });
        // Bob is told which item he received: category 3, id 3 and the name "Sword".
        DataInputStream p = bob.expect(Msg.S_ON_PLAYER_UPDATE, 1);
        assertEquals(3, p.readByte());
        assertEquals(3, p.readShort());
        assertEquals("Sword", p.readUTF());
        Play.pressGame(Canvas.FIRE);
        // Bob upgrades it (the Upgrade panel's place and Go) and offers it back: Bob's slot names it "Sword +1", and so does the hero's bag after the trade, one cell
        for (int action = 0; action < 2; action++) {
            bob.d.writeByte(0);
            bob.d.writeByte(action);
            bob.d.writeShort(3);
            bob.d.writeByte(3);
            bob.send(Msg.C_CRAFT_ITEM);
        }
        final TradeWindow back = opens(false);
        bobTrades(1, 3, 3, 1);
        while (back.focusArea == 0) {
            Play.pressGame(Canvas.RIGHT);
        }
        Play.pressGame(Canvas.DOWN);
        Screen.await("Sword +1");
        lockAndConfirm();
        Play.await("one Sword, at +1", new Play.Condition() {
            public boolean holds() {
                MainItem sword = CraftTest.sword();
                return sword != null && "Sword +1".equals(sword.label) && Player.inventory.indexOf(sword) == Player.inventory.size() - 1; // and no other Sword after it
            }
        });
        Play.pressGame(Canvas.FIRE);
    }

    @Test
    public void theChatIconIsBackAfterTheOptionsPopup() throws Exception {
        final TradeWindow w = opens(true);
        // an arrow lays out the Options soft key; a tap opens its pop-up, the chat icon in it as "Chat"; a tap beside it closes it
        Play.pressGame(Canvas.LEFT);
        Screen.tap(Strings.optionsLabel);
        Screen.await(Strings.chatLabel);
        Play.tapBesidePopup();
        // a tap on the top of the hero's first offer slot only lights it: the chat icon, back from the pop-up, has its own small box again
        Play.tapAt(w.slotCells[0][0] + 2, w.slotCells[0][1] + 2);
        Play.await("the first offer slot lit", new Play.Condition() {
            public boolean holds() {
                return w.focusArea == 1 && w.selectedIndex == 0;
            }
        });
        assertFalse(Screen.shows(Strings.messagePrompt));
        // The window's back button is tapped directly to cancel the trade, leaving the class's
        // world free for the next test.
        Play.tap(w.backButton);
        Play.awaitScreen("the world", GameScreen2.class);
        Screen.await("fay cancelled the trade.");
        Play.pressGame(Canvas.FIRE);
    }

    /** Lock and Confirm, the hero's by the left soft key's commands and Bob's by his messages, till "Trade done." */
    private static void lockAndConfirm() throws Exception {
        Play.press(Play.SOFT_LEFT);
        Screen.await(Strings.lockLabel);
        Play.pickCommand(1);
        bobTrades(3, 0, 0, 1);
        Play.press(Play.SOFT_LEFT);
        Screen.await(Strings.confirmLabel);
        Play.pickCommand(4);
        bobTrades(4, 0, 0, 1);
        Screen.await("Trade done.");
    }
}
