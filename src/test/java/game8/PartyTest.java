package game8;

import static org.junit.Assert.*;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PartyTest {

    @Test
    public void bobJoinsTheInvitedPartyWhichIsListedAndLeft() throws Exception {
        Play.enterWorld("dora");
        Bob bob = Bob.arrives();
        short hero = GameScreen2.game.id;
        Play.select("Bob");
        Play.pressGame(Canvas.FIRE);
        Play.pick(GameState.mainScreen.menuRank2);
        // The invite reaches Bob as a friend list update whose first short is the inviter's id.
        assertEquals("the invite names the hero", hero, bob.expect(Msg.S_ON_FRIEND_LIST_UPDATE, 0).readShort());
        // Bob's accepting reply carries a byte 0 and the inviter's id.
        bob.d.writeByte(0);
        bob.d.writeShort(hero);
        bob.send(Msg.C_ACTION_BS);
        Play.await("a party of two", new Play.Condition() {
            public boolean holds() {
                // Two members: the hero and Bob.
                return Player.party.size() == 2;
            }
        });
        // Bob's party line, before the hero opens the party chat, makes her Party tab
        bob.d.writeUTF(Strings.channelParty);
        bob.d.writeUTF("hi dora");
        bob.send(Msg.C_PRIVATE_CHAT);
        Play.await("the Party tab", new Play.Condition() {
            public boolean holds() {
                for (int i = 0; i < GameState.chatScreen.tabs.size(); i++) {
                    if (((ChatBubble) GameState.chatScreen.tabs.get(i)).name.equals(Strings.channelParty)) {
                        return true;
                    }
                }
                return false;
            }
        });
        // the chat opened by keys on Bob's tab; a tap on the Party tab, then fire: the line goes to the party
        Play.select("Bob");
        Play.pressGame(Canvas.FIRE);
        Play.pick(GameState.mainScreen.menuBlock2);
        Play.awaitScreen("the chat window", ChatTabScreen.class);
        Screen.tap(Strings.channelParty);
        Screen.await("Bob: hi dora");
        Play.pressGame(Canvas.FIRE);
        Play.typeNative("to the party");
        // A party line goes out as the channel's name, then "sender: text".
        DataInputStream p = bob.expect(Msg.S_CHAT);
        assertEquals(Strings.channelParty, p.readUTF());
        assertEquals("dora: to the party", p.readUTF());
        Play.press(Play.SOFT_LEFT);
        Play.awaitScreen("the world", GameScreen2.class);
        // key 4: the menu tab, whose list now has the party entry (the eighth row)
        Play.press('4');
        Play.awaitScreen("the menu", TabScreen.class);
        Play.pressGame(Canvas.RIGHT);
        // Seven Downs from the first row reach the eighth, the party entry.
        for (int i = 0; i < 7; i++) {
            Play.pressGame(Canvas.DOWN);
        }
        Play.pressGame(Canvas.FIRE);
        Play.awaitScreen("the party list", TradeScreen.class);
        // a tap on Bob's row: his commands, whose friend list one is named for removing a friend
        Screen.tap("Bob - ");
        Screen.await(Strings.removeFriendLabel);
        Play.press(Play.SOFT_RIGHT);
        // the left soft key, drawn Options (it was drawn OK), offers the member's commands: leave the group, and the party chat named so
        Screen.await(Strings.optionsLabel);
        Play.press(Play.SOFT_LEFT);
        Screen.await(Strings.leaveLabel);
        Screen.await(Strings.partyChatLabel);
        // the party chat opens that tab, with Bob's line; the hero's line there reaches Bob and shows too
        Play.pickCommand(9);
        Screen.await("Bob: hi dora");
        Play.pressGame(Canvas.FIRE);
        Play.typeNative("hi party");
        p = bob.expect(Msg.S_CHAT);
        assertEquals(Strings.channelParty, p.readUTF());
        assertEquals("dora: hi party", p.readUTF());
        Screen.await("dora: hi party");
        Play.press(Play.SOFT_LEFT);
        Play.awaitScreen("the party list", TradeScreen.class);
        // The Options key again, for the member's commands; command 7 is leaving the group.
        Play.press(Play.SOFT_LEFT);
        Play.pickCommand(7);
        Play.await("the party left", new Play.Condition() {
            public boolean holds() {
                return Player.party.size() == 0;
            }
        });
    }
}
