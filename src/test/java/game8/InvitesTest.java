package game8;

import static org.junit.Assert.*;

import org.junit.Test;

public class InvitesTest {

    static Item2 last(ListDialog list) {
        return list.entries.size() == 0 ? null : (Item2) list.entries.get(list.entries.size() - 1);
    }

    @Test
    public void bobsFriendRequestAndPartyInviteAreAcceptedFromTheInvitesWindow() throws Exception {
        Play.enterWorld("cleo");
        Bob bob = Bob.arrives();
        short hero = GameScreen2.game.id;
        bob.d.writeByte(1);
        bob.d.writeShort(hero);
        bob.d.writeByte(0);
        bob.send(Msg.C_FRIEND);
        GameState.mainScreen.menuHide.activate();
        final ListDialog list = (ListDialog) GameState.listDialog;
        Play.await("Bob's request in the invites window", new Play.Condition() {
            public boolean holds() {
                return GameState.currentScreen == list && last(list) != null && last(list).msgType == 0;
            }
        });
        assertEquals("Bob", last(list).playerName);
        Screen.await("Events");
        final int events = list.entries.size();
        list.selectedIndex = events - 1;
        list.onSelect();
        Play.pick(GameState.messageButtons.acceptRequest);
        Play.await("Bob among the friends, the request gone", new Play.Condition() {
            public boolean holds() {
                return Player.friends.size() == 1 && list.entries.size() == events - 1;
            }
        });
        assertEquals("Bob has the hero as a friend", hero, bob.expect(Msg.S_ON_DIALOG_UPDATE, 3).readInt());
        // Bob invites the hero to his party
        bob.d.writeByte(0);
        bob.d.writeShort(hero);
        bob.send(Msg.C_ACTION_BS);
        Play.await("the party invite", new Play.Condition() {
            public boolean holds() {
                return list.entries.size() == events;
            }
        });
        assertEquals(1, last(list).msgType);
        list.selectedIndex = events - 1;
        list.onSelect();
        Play.pick(GameState.messageButtons.acceptInvite);
        Play.await("a party of two", new Play.Condition() {
            public boolean holds() {
                return Player.party.size() == 2;
            }
        });
    }
}
