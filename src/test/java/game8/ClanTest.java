package game8;

import static org.junit.Assert.*;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ClanTest {

    @Test
    public void aNewClanShowsItsWindowTakesBobInAndCarriesTheChat() throws Exception {
        Play.enterWorld("erin");
        // not yet in a clan: the clan command asks the server
        GameState.mainScreen.menuBattle.activate();
        // Without a clan the command opens no window: actorData stays null and clanState 0 until
        // the server answers.
        assertNull(GameScreen2.game.actorData);
        assertEquals(0, Player.clanState);
        GameState.closeMenu();
        Play.await("the server's answer", new Play.Condition() {
            public boolean holds() {
                return "You are not in a clan.".equals(Play.shownText());
            }
        });
        Play.pressGame(Canvas.FIRE);
        // the Clan NPC asks a clanless hero for a name: none is refused, and the client doesn't say "Done." itself
        Play.talkTo("Clan");
        Screen.await("Clan name");
        Play.press(Play.SOFT_LEFT);
        // Twenty frames with no "Done." show that the refusal comes from the server, not from the
        // client on its own.
        for (int i = 0; i < 20; i++) {
            assertFalse("no \"Done.\" before the answer", Screen.shows(Strings.done));
            Play.frames(1);
        }
        Screen.await("Enter a clan name.");
        Play.pressGame(Canvas.FIRE);
        // fire on the field types it: its OK, the left soft key, founds the clan
        Play.talkTo("Clan");
        Screen.await("Clan name");
        Play.pressGame(Canvas.FIRE);
        Play.typeNative("Crew");
        Screen.await(Strings.okLabel);
        Play.press(Play.SOFT_LEFT);
        Play.await("the clan window", new Play.Condition() {
            public boolean holds() {
                return GameState.itemPanel != null && GameState.currentScreen == GameState.itemPanel;
            }
        });
        assertEquals("Crew", GameScreen2.game.actorData.name);
        Screen.await("The clan Crew is founded.");
        Play.pressGame(Canvas.FIRE);
        Play.press(Play.SOFT_RIGHT); // close
        Play.awaitScreen("the world", GameScreen2.class);
        // Bob's player menu now offers the clan invite
        Bob bob = Bob.arrives();
        Play.select("Bob");
        Play.pressGame(Canvas.FIRE);
        Play.pick(GameState.mainScreen.menuGift);
        // The int in the invite is written back in Bob's reply; the reply's fields are written in
        // the order the server reads them: byte, UTF, int, byte.
        DataInputStream p = bob.expect(Msg.S_HANDLE_DATA_UPDATE, 7);
        bob.d.writeByte(11);
        bob.d.writeUTF("");
        bob.d.writeInt(p.readInt());
        bob.d.writeByte(0);
        bob.send(Msg.C_CLAN);
        // Two members means the hero and Bob.
        Play.await("Bob in the clan", new Play.Condition() {
            public boolean holds() {
                return GameScreen2.game.actorData.members.size() == 2;
            }
        });
        Play.command(40);
        Play.await("the clan window again", new Play.Condition() {
            public boolean holds() {
                return GameState.currentScreen == GameState.itemPanel;
            }
        });
        // right of the chat tab, the members tab
        Play.pressGame(Canvas.RIGHT);
        Play.await("two on the members tab", new Play.Condition() {
            public boolean holds() {
                return GameState.itemPanel.background.source.size() == 2;
            }
        });
        // back on the chat tab, fire opens its field and the phone's OK sends the hero's line to Bob; his answer is shown
        Play.pressGame(Canvas.LEFT);
        Screen.await(Strings.sendLabel);
        Play.pressGame(Canvas.FIRE);
        Play.typeNative("hello crew");
        // Bob replies only after receiving the hero's line, so "hello crew" reaches the chat
        // before "hi hero".
        bob.expect(Msg.S_HANDLE_DATA_UPDATE, 8);
        bob.d.writeByte(0);
        bob.d.writeUTF("hi hero");
        bob.d.writeInt(0);
        bob.d.writeByte(0);
        bob.send(Msg.C_CLAN);
        Screen.await("hello crew");
        Screen.await("hi hero");
        Play.press(Play.SOFT_RIGHT);
        Play.await("the clan window closed", new Play.Condition() {
            public boolean holds() {
                return GameState.currentScreen != GameState.itemPanel;
            }
        });
        // in a clan, the Clan NPC opens the clan store beside the clan's bag
        Play.talkTo("Clan");
        Play.awaitScreen("the clan store", TabScreen.class);
        assertTrue(GameState.tabScreen.currentTab instanceof ActionMenu);
        // a second tap on the selected cell opens its buy pop-up (it was titled Repair); the right soft key closes it
        Play.tapAt(GameState.tabScreen.currentTab.panelX + 5, GameState.tabScreen.currentTab.panelY + 5);
        Screen.await(Strings.buyLabel);
        Play.press(Play.SOFT_RIGHT);
        // an item bought goes into the clan's bag, the first tab, after Bob's Potion; Use there, the left soft key, takes it out
        bob.d.writeByte(110);
        bob.d.writeShort(1);
        bob.d.writeShort(1);
        bob.send(Msg.C_SHOP_BUY);
        // Waiting for Bob's update means the purchase is in the clan's bag before the hero moves
        // through it.
        bob.expect(Msg.S_HANDLE_DATA_UPDATE, 19);
        for (int i = 0; i < 4; i++) {
            Play.pressGame(Canvas.RIGHT); // on to the Herb: a Potion or Elixir at full hp or mp is not taken
        }
        // Read before Use, so the later awaits look for the same cell's text.
        final String bought = ((ShopTab) GameState.tabScreen.currentTab).selectedItem.label;
        Play.press(Play.SOFT_LEFT);
        Play.pressGame(Canvas.FIRE);
        Play.press(Play.SOFT_RIGHT);
        Play.pressGame(Canvas.UP);
        Play.pressGame(Canvas.RIGHT);
        Play.pressGame(Canvas.RIGHT);
        Screen.await(bought);
        // Bob, hit (the stand-in's /hit), uses the last Potion: the hero's cell, the second, is now empty and its box goes
        bob.say("/hit");
        bob.expect(Msg.S_HANDLE_HP_UPDATE);
        bob.d.writeShort(1);
        bob.d.writeByte(8);
        bob.send(Msg.C_USE_ITEM);
        // With the last Potion used, its quantity box is no longer drawn.
        Screen.awaitGone(Strings.quantityText);
        Play.pressGame(Canvas.RIGHT);
        Screen.await(bought);
        Play.press(Play.SOFT_LEFT);
        // Use took the bought item out of the clan's bag, so its label disappears.
        Screen.awaitGone(bought);
    }
}
