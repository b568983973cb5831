package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class InvitesTest {

    /** Opens the invites window (*) if it is not open, fires on its newest entry (its text drawn) and picks the answer its menu offers. */
    static void answer(final int msgType, String text, String prompt, Button choice) throws Exception {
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
        Screen.await(text);
        Play.pressGame(Canvas.FIRE);
        awaitWrapped(prompt);
        // The prompt must not be found as one drawn string. It matches only once the lines are
        // joined, which proves it was wrapped.
        assertFalse("the title is wrapped to the popup, not one line cut at the edges", Screen.shows(prompt));
        Play.pick(choice);
    }

    /** Waits until the text is drawn, perhaps wrapped over lines (a popup's title, each line drawn twice). */
    static void awaitWrapped(final String part) throws InterruptedException {
        Play.await("\"" + part + "\" on the screen", new Play.Condition() {
            public boolean holds() throws InterruptedException {
                StringBuffer b = new StringBuffer();
                String[] lines = Screen.text().split("\n");
                for (int i = 0; i < lines.length; i++) {
                    if (i == 0 || !lines[i].equals(lines[i - 1])) b.append(lines[i]).append(' ');
                }
                return b.toString().indexOf(part) >= 0;
            }
        });
    }

    @Test
    public void bobsFriendRequestPartyInviteAndTradeRequestAreAcceptedFromTheInvitesWindow() throws Exception {
        Play.enterWorld("cleo");
        // as a touch player: the side menu's Events opens the list, a tap on its close icon (title strip) leaves it
        Play.tapAt(GameCanvas.centerX, GameCanvas.centerY);
        Screen.tap(Strings.menu);
        Screen.tap(Strings.menuItemNames[2]);
        Play.awaitScreen("the events list", InventoryPanel2.class);
        // In touch mode the cancel button is the close icon in the title strip.
        Play.tap(((ListDialog) GameState.currentScreen).cancelButton);
        Play.awaitScreen("the world", GameScreen2.class);
        Bob bob = Bob.arrives();
        short hero = GameScreen2.game.id;
        bob.d.writeByte(1);
        bob.d.writeShort(hero);
        bob.d.writeByte(0);
        bob.send(Msg.C_FRIEND);
        answer(0, Strings.friendRequestText, Strings.requestPrompt, GameState.messageButtons.acceptRequest);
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
        answer(1, Strings.partyInviteText, Strings.invitePrompt, GameState.messageButtons.acceptInvite);
        Play.await("a party of two", new Play.Condition() {
            public boolean holds() {
                return Player.party.size() == 2;
            }
        });
        // Bob founds a clan and invites the hero
        bob.d.writeByte(5);
        bob.d.writeUTF("Crew");
        bob.d.writeInt(0);
        bob.d.writeByte(0);
        bob.send(Msg.C_CLAN);
        bob.d.writeByte(10);
        bob.d.writeUTF("");
        bob.d.writeInt(hero);
        bob.d.writeByte(0);
        bob.send(Msg.C_CLAN);
        // The entry shows the bare join prompt; the popup prefixes it with the clan's name.
        answer(6, Strings.joinPrompt, "Crew" + Strings.joinPrompt, GameState.messageButtons.acceptJoin);
        // Bob asks the hero to trade: its entry names the trade, and its prompt is wrapped inside the popup
        bob.trade(hero);
        answer(4, Strings.tradePrompt, "Bob " + Strings.tradePrompt, GameState.messageButtons.acceptTrade);
        Play.await("the trade window", new Play.Condition() {
            public boolean holds() {
                return TradeWindow.instance != null && GameState.currentScreen == TradeWindow.instance;
            }
        });
        assertEquals("Bob", TradeWindow.instance.otherSide.name);
    }
}
