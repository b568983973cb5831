package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MarketTest {

    @Test
    public void theMarketListsACategoryAndSellsTheStandInsAndBobsOffers() throws Exception {
        Play.enterWorld("trader");
        // Bob offers a Potion of his (C_MARKET 10): it comes after the stand-in's own
        Bob bob = Bob.arrives();
        // Potion (id 1) as an item (kind 4). The Shield below goes up as a piece (kind 3).
        putUp(bob, 1, 4);
        // and a Shield of his (the stand-in's /wear gives him one, number 4), a piece: the T tab's third offer
        bob.say("/wear");
        putUp(bob, 4, 3);
        Play.say("/market");
        Play.awaitScreen("the market", TabScreen.class);
        Screen.await(Strings.emptyMessage); // the list, still empty
        // Each tab is drawn by the first letter of its title.
        assertTrue("the tab strip shows each tab's initial", Screen.now().texts.contains(GameState.tabScreen.currentTab.title.substring(0, 1)));
        Play.pressGame(Canvas.RIGHT); // into the first category
        Play.press(Play.SOFT_LEFT); // asks for its list
        final ActionBar tab = GameState.tabScreen.currentTab;
        Play.await("the category's items", new Play.Condition() {
            public boolean holds() {
                return tab.leftCommand != null && tab.leftCommand.actionId == 0; // "buy" replaces the list request
            }
        });
        // its first item is chosen and, held still, shows its detail box
        Play.await("the item's detail box", new Play.Condition() {
            public boolean holds() {
                return tab.tooltipShown;
            }
        });
        Screen.await(" x Potion"); // the stand-in's first item, a row of the list
        // its count as it is and its price (twice the catalogue's 10); the potion's box, without a description, says how many
        Screen.await("1 x Potion");
        // 20 is twice the catalogue price of 10.
        Screen.await(Strings.price + " 20");
        Screen.await(Strings.quantityText + ": 1");
        Play.press(Play.SOFT_LEFT); // buy it: the stand-in's Potion
        Screen.await("You bought 1 Potion");
        Play.pressGame(Canvas.FIRE);
        // the list comes again without it; on its second row (3 Swords) the right soft key runs Buy many (C_MARKET 8): the stand-in sends the list again, its first row (2 Elixirs) chosen
        Play.pressGame(Canvas.DOWN);
        Screen.await(Strings.quantityText + ": 3");
        Play.press(Play.SOFT_RIGHT);
        Screen.await(Strings.quantityText + ": 2");
        // down to Bob's Potion (its detail box is titled with its name), and buy that
        for (int i = 0; i < 6 && !Screen.now().texts.contains("Potion"); i++) {
            Play.pressGame(Canvas.DOWN);
            Play.frames(5);
        }
        Play.press(Play.SOFT_LEFT);
        Screen.await("You bought 1 Potion");
        // "trader" is the hero's name from enterWorld.
        assertTrue(bob.expect(Msg.S_HANDLE_MESSAGE_BOX).readUTF().startsWith("trader bought your Potion"));
        // the T tab (equipment offers, in the stand-in's states 0, 1, 2): each row offers its state's buttons
        Play.pressGame(Canvas.FIRE);
        Play.pressGame(Canvas.LEFT); // back to the tab strip, down to T, and its list asked for
        // Five presses down from the first tab reach T.
        for (int i = 0; i < 5; i++) {
            Play.pressGame(Canvas.DOWN);
        }
        Play.pressGame(Canvas.RIGHT);
        Play.press(Play.SOFT_LEFT);
        Screen.await(Strings.flagLabels[2]); // Bob's Shield, the third row
        assertTrue("the Sword, on sale: Many and Info", atFoot(Strings.secondary) && atFoot(Strings.third));
        Play.pressGame(Canvas.DOWN);
        assertTrue("the Shield, timed: Sell, no Many", atFoot(Strings.fourth) && !atFoot(Strings.secondary));
        Play.press(Play.SOFT_RIGHT); // Sell, which the stand-in doesn't serve: still in the tab
        assertTrue(atFoot(Strings.fourth) && atFoot(Strings.altLabel));
        Play.pressGame(Canvas.DOWN);
        assertTrue("Bob's Shield, locked: Many alone", atFoot(Strings.secondary) && !atFoot(Strings.third) && !atFoot(Strings.fourth));
        Play.press(Play.SOFT_RIGHT); // nothing drawn on the right: to the tab strip
        assertTrue(atFoot(Strings.backLabel) && !atFoot(Strings.secondary));
        // back into the tab (the Sword, Info on the right soft key)
        Play.pressGame(Canvas.RIGHT);
        // the keys run the buttons drawn for a tapped row (the stand-in prints each item action it doesn't serve): the
        // Sword lit by keys, a tap on the timed Shield, F1 and fire send nothing, F2 Sell (6); the Shield by keys, a tap
        // on the Sword, the first F2 sends Info (11), F1 and fire Many (5)
        final java.io.ByteArrayOutputStream got = new java.io.ByteArrayOutputStream();
        java.io.PrintStream out = System.out;
        System.setOut(new java.io.PrintStream(got, true));
        Screen.tap("Shield");
        Play.press(Play.SOFT_LEFT);
        Play.pressGame(Canvas.FIRE);
        Play.press(Play.SOFT_RIGHT);
        Play.pressGame(Canvas.UP);
        Play.pressGame(Canvas.DOWN);
        Screen.tap("Sword");
        Play.press(Play.SOFT_RIGHT);
        Play.press(Play.SOFT_LEFT);
        Play.pressGame(Canvas.FIRE);
        Play.await("four item actions (Sell; Info, Many, Many)", new Play.Condition() {
            public boolean holds() {
                // Four occurrences split the text into five parts; for example "item action 6 ...
                // 11 ... 5 ... 5" gives length 5.
                return got.toString().split("item action ").length > 4;
            }
        });
        System.setOut(out);
        // The numbers are collected in the order they were printed, so the order of the presses
        // matters.
        java.util.regex.Matcher sent = java.util.regex.Pattern.compile("item action (\\d+)").matcher(got.toString());
        String actions = "";
        while (sent.find()) {
            actions += sent.group(1) + " ";
        }
        assertEquals("6 11 5 5 ", actions);
        // Left to the strip: Back alone is drawn at the foot, and a tap on it leaves the market
        Play.pressGame(Canvas.LEFT);
        Screen.tap(Strings.backLabel);
        Play.awaitScreen("the world", GameScreen2.class);
        // opened by touch (the chat key tapped), the market takes a tap on "One", and F1 on the offer then chosen buys it
        Screen.tap(Strings.chat);
        Play.typeNative("/market");
        Screen.tap(Strings.primary);
        Screen.await(" x Elixir");
        // in the list built by that tap, Down by keys to the Sword (Buy | Buy many): F2 runs Buy many, the stand-in sends the list again, its first row chosen; a tap on Buy many asks once more
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.DOWN);
        Screen.await(Strings.quantityText + ": 3");
        Play.press(Play.SOFT_RIGHT);
        Screen.await(Strings.quantityText + ": 2");
        Screen.tap(Strings.seventh);
        Play.pressGame(Canvas.DOWN);
        Play.press(Play.SOFT_LEFT);
        Screen.await("You bought 2 Elixir");
        // a tap on the second offer row chooses it, and a tap on Buy buys that offer, not the first
        Play.pressGame(Canvas.FIRE);
        Screen.await("3 x Sword");
        Screen.tap("4 x Shield");
        Screen.tap(Strings.sixth);
        Screen.await("You bought 4 Shield");
        // the list comes again without it, and no unplaced compare button ("Price") is drawn in the top left corner
        Screen.awaitGone("4 x Shield");
        assertFalse(Screen.now().texts.contains(Strings.price));
        // a Sword bought there comes as pieces, as from the shop: the Smith's Socket refuses it as the gem for a Shield
        Play.pressGame(Canvas.FIRE);
        Screen.tap("3 x Sword");
        Screen.tap(Strings.sixth);
        Screen.await("You bought 3 Sword");
        Play.pressGame(Canvas.FIRE);
        Play.pressGame(Canvas.LEFT); // the right soft key is Buy many here: to the tab strip, and out
        Play.press(Play.SOFT_RIGHT);
        Play.awaitScreen("the world", GameScreen2.class);
        // by taps again, nothing worn yet: a tap on T, One and the Sword's row shows its box and throws nothing (it compared
        // the worn piece, none, and left the unplaced compare button drawn in the top left corner)
        java.io.ByteArrayOutputStream thrown = new java.io.ByteArrayOutputStream();
        java.io.PrintStream err = System.err;
        System.setErr(new java.io.PrintStream(thrown, true));
        Screen.tap(Strings.chat);
        Play.typeNative("/market");
        Screen.await(Strings.primary);
        Screen strip = Screen.now();
        // T is tapped by the centre of its drawn initial.
        int[] t = (int[]) strip.centres.get(strip.texts.indexOf("T"));
        Play.tapAt(t[0], t[1]);
        Screen.tap(Strings.primary);
        Screen.tap("Sword");
        final ActionBar armour = GameState.tabScreen.currentTab;
        Play.await("the Sword's box", new Play.Condition() {
            public boolean holds() {
                return armour.tooltipShown;
            }
        });
        // Two more frames let a throw during the draw after the box appears reach the buffer.
        Play.frames(2);
        System.setErr(err);
        assertFalse(thrown.toString(), thrown.toString().contains("Exception"));
        Play.pressGame(Canvas.LEFT);
        Play.press(Play.SOFT_RIGHT);
        Play.awaitScreen("the world", GameScreen2.class);
        Play.say("/wear"); // a Shield in the bag (a piece)
        Play.talkTo("Smith");
        Play.awaitScreen("the crafting panel", CraftPanel.class);
        Play.pressGame(Canvas.FIRE); // Mode, and a tap on Socket
        Screen.tap(Strings.mode4Title);
        place(4, true); // the Shield, then the Sword as its gem
        place(3, false);
        Screen.tap(Strings.mode4Action);
        Screen.await("Place a gem for the"); // "... Sword.", not "Sword socketed into the Shield."
    }

    /** Bob offers one of his item (kind 4) or piece (kind 3) in the market (C_MARKET 10). */
    private static void putUp(Bob bob, int id, int kind) throws Exception {
        bob.d.writeByte(10);
        bob.d.writeByte(0);
        bob.d.writeShort(id);
        bob.d.writeByte(kind);
        bob.d.writeShort(1);
        bob.send(Msg.C_MARKET);
        bob.expect(Msg.S_HANDLE_MESSAGE_BOX);
    }

    /** Whether a button of this label is drawn at the screen's foot (the detail box above has an "Info" of its own). */
    private static boolean atFoot(String label) throws InterruptedException {
        Screen s = Screen.now();
        for (int i = 0; i < s.texts.size(); i++) {
            if (s.texts.get(i).equals(label) && ((int[]) s.centres.get(i))[1] > GameCanvas.canvasHeight - Button.defaultHeight) {
                return true;
            }
        }
        return false;
    }

    /** Arrows onto the first item of that id in the Smith's list (a piece, if asked), CraftTest.place selects it, and All (its quantity) places it. */
    private static void place(int id, boolean piece) throws Exception {
        CraftPanel panel = CraftPanel.instance;
        int at = 0;
        for (MainItem m = (MainItem) panel.listItems.get(0); m.templateId != id || piece && m.category != 3; m = (MainItem) panel.listItems.get(++at)) {
        }
        CraftTest.place(at);
        Screen.await(Strings.allLabel);
        Play.pickCommand(8);
    }
}
