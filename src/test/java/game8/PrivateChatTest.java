package game8;

import static org.junit.Assert.*;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PrivateChatTest {

    /** Picks a world command from the last tab of the '#' menu, the command list. */
    static void command(Button b) throws Exception {
        Play.press('#');
        Play.awaitScreen("the menu", TabScreen.class);
        TabScreen menu = (TabScreen) GameState.currentScreen;
        for (int i = 0; i < 6 && !(menu.currentTab instanceof ListPanel); i++) {
            Play.pressGame(Canvas.DOWN);
        }
        Play.pressGame(Canvas.LEFT);
        int at = GameState.mainScreen.buildMainMenu().indexOf(b);
        for (int i = 0; i < at; i++) {
            Play.pressGame(Canvas.DOWN);
        }
        Play.pressGame(Canvas.FIRE);
    }

    @Test
    public void aPrivateLineFromTheFriendListReachesBobAndHisAnswerShowsInHisTab() throws Exception {
        Play.enterWorld("amy");
        Bob bob = Bob.arrives();
        short hero = GameScreen2.game.id;
        // Bob and the hero become friends
        Play.select("Bob");
        Play.pressGame(Canvas.FIRE);
        Play.pick(GameState.mainScreen.menuAddFriend);
        bob.expect(Msg.S_ON_DIALOG_UPDATE, 0);
        bob.d.writeByte(1);
        bob.d.writeShort(hero);
        bob.d.writeByte(0);
        bob.send(Msg.C_FRIEND);
        Play.await("Bob among the friends", new Play.Condition() {
            public boolean holds() {
                return Player.friends.size() == 1;
            }
        });
        // the friend list, Bob's entry: private message opens the chat window on his tab
        command(GameState.mainScreen.menuSettings);
        Play.awaitScreen("the friend list", ItemInfoPanel.class);
        Play.pressGame(Canvas.FIRE);
        Play.pickCommand(5);
        Play.awaitScreen("the chat window", ChatTabScreen.class);
        final ChatBubble tab = GameState.chatScreen.currentTab;
        assertEquals("Bob", tab.name);
        // fire types a line in the tab; it goes to Bob alone
        Play.pressGame(Canvas.FIRE);
        Play.typeNative("hi bob");
        DataInputStream p = bob.expect(Msg.S_CHAT);
        assertEquals("from the hero", "amy", p.readUTF());
        assertEquals("hi bob", p.readUTF());
        // Bob answers
        bob.d.writeUTF("amy");
        bob.d.writeUTF("hello amy");
        bob.send(Msg.C_PRIVATE_CHAT);
        Play.await("Bob's line in his tab", new Play.Condition() {
            public boolean holds() {
                for (int i = 0; i < tab.vecDetail.size(); i++) {
                    if (((ChatLine) tab.vecDetail.get(i)).text.equals("Bob: hello amy")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
