package game8;

import static org.junit.Assert.*;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FriendsTest {

    @Test
    public void aFriendRequestToBobListsHimAndRemovingDropsHim() throws Exception {
        Play.enterWorld("amy");
        Bob bob = Bob.arrives();
        short hero = GameScreen2.game.id;
        // Bob's player menu: friend, tapped as a touch player does
        Play.select("Bob");
        Play.pressGame(Canvas.FIRE);
        Play.await("the player menu", new Play.Condition() {
            public boolean holds() {
                // posY > 0 waits until the entry has been laid out; a tap before that would land
                // at the origin.
                return GameState.popupMenu.isOpen && GameState.mainScreen.menuAddFriend.posY > 0;
            }
        });
        Play.tap(GameState.mainScreen.menuAddFriend);
        // The request reaches Bob as dialog update 0 with the hero's id as a short; the removal
        // later arrives as update 1 with an int.
        DataInputStream p = bob.expect(Msg.S_ON_DIALOG_UPDATE, 0);
        assertEquals("the request names the hero", hero, p.readShort());
        // Bob asks back: both are friends
        bob.d.writeByte(1);
        bob.d.writeShort(hero);
        bob.d.writeByte(0);
        bob.send(Msg.C_FRIEND);
        Play.await("Bob among the friends", new Play.Condition() {
            public boolean holds() {
                return Player.friends.size() == 1;
            }
        });
        // the friend list, as a touch player opens it: the HUD's Menu, the side menu's Friends, the friend list
        Screen.tap(Strings.menu);
        Screen.tap(Strings.menuItemNames[0]);
        Screen.tap(GameState.mainScreen.menuSettings.label);
        Play.awaitScreen("the friend list", ItemInfoPanel.class);
        Screen.await("Friends");
        final ItemInfoPanel list = ItemInfoPanel.getInstance();
        assertEquals("Bob", ((Item2) list.entries.get(0)).playerName);
        assertSame("a touch list has no OK button, cancel sits in the title", list.cancelButton, list.primaryButton);
        // his entry's menu (tap his row): remove, and notify
        int y = list.originY + GameState.titleBarHeight + list.spacing / 2;
        Play.tapAt(list.originX + 60, y);
        Play.await("Bob's entry menu", new Play.Condition() {
            public boolean holds() {
                return GameState.popupMenu.isOpen && "Bob".equals(GameState.popupMenu.title);
            }
        });
        Screen.await("Remove");
        Screen.await(Strings.notifyLabel);
        // Command 10 removes and notifies, as the two checks that follow bear out.
        Play.pickCommand(10);
        Play.await("Bob removed", new Play.Condition() {
            public boolean holds() {
                return Player.friends.size() == 0 && list.entries.size() == 0;
            }
        });
        assertEquals("Bob hears of it", hero, bob.expect(Msg.S_ON_DIALOG_UPDATE, 1).readInt());
    }
}
