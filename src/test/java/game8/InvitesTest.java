package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class InvitesTest {

    /** Opens the invites window (*) if it is not open, fires on its newest entry and picks the answer its menu offers. */
    static void answer(final int msgType, String prompt, Button choice) throws Exception {
        if (!(GameState.currentScreen instanceof InventoryPanel2)) {
            Play.press('*');
        }
        Play.awaitScreen("the invites window", InventoryPanel2.class);
        final ListDialog list = (ListDialog) GameState.currentScreen;
        Screen.await("Events");
        Play.await("the entry in the invites window", new Play.Condition() {
            public boolean holds() {
                return list.entries.size() > 0 && ((Item2) list.entries.get(list.entries.size() - 1)).msgType == msgType;
            }
        });
        for (int i = 0; i < 10 && list.selectedIndex < list.entries.size() - 1; i++) {
            Play.pressGame(Canvas.DOWN);
        }
        Play.pressGame(Canvas.FIRE);
        Screen.await(prompt);
        Play.pick(choice);
    }

    @Test
    public void bobsFriendRequestPartyInviteAndTradeRequestAreAcceptedFromTheInvitesWindow() throws Exception {
        Play.enterWorld("cleo");
        // as a touch player: the side menu's Events opens the list, a tap on its close icon (title strip) leaves it
        Play.tapAt(GameCanvas.centerX, GameCanvas.centerY);
        Screen.tap(Strings.menu);
        Screen.tap(Strings.menuItemNames[2]);
        Play.awaitScreen("the events list", InventoryPanel2.class);
        Play.tap(((ListDialog) GameState.currentScreen).cancelButton);
        Play.awaitScreen("the world", GameScreen2.class);
        Bob bob = Bob.arrives();
        short hero = GameScreen2.game.id;
        bob.d.writeByte(1);
        bob.d.writeShort(hero);
        bob.d.writeByte(0);
        bob.send(Msg.C_FRIEND);
        answer(0, Strings.requestPrompt, GameState.messageButtons.acceptRequest);
        Play.await("Bob among the friends", new Play.Condition() {
            public boolean holds() {
                return Player.friends.size() == 1;
            }
        });
        assertEquals("Bob has the hero as a friend", hero, bob.expect(Msg.S_ON_DIALOG_UPDATE, 3).readInt());
        // Bob invites the hero to his party
        bob.d.writeByte(0);
        bob.d.writeShort(hero);
        bob.send(Msg.C_ACTION_BS);
        answer(1, Strings.invitePrompt, GameState.messageButtons.acceptInvite);
        Play.await("a party of two", new Play.Condition() {
            public boolean holds() {
                return Player.party.size() == 2;
            }
        });
        // Bob asks the hero to trade
        bob.trade(hero);
        answer(4, Strings.tradePrompt, GameState.messageButtons.acceptTrade);
        Play.await("the trade window", new Play.Condition() {
            public boolean holds() {
                return TradeWindow.instance != null && GameState.currentScreen == TradeWindow.instance;
            }
        });
        assertEquals("Bob", TradeWindow.instance.otherSide.name);
    }
}
