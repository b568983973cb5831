package game8;

import static org.junit.Assert.*;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PrivateChatTest {

    @Test
    public void aPrivateLineFromBobsMenuReachesHimAndHisAnswerShowsInHisTab() throws Exception {
        Play.enterWorld("amy");
        Bob bob = Bob.arrives();
        // Bob's player menu: chat opens the chat window on his tab
        Play.select("Bob");
        Play.pressGame(Canvas.FIRE);
        Play.pick(GameState.mainScreen.menuBlock2);
        Play.awaitScreen("the chat window", ChatTabScreen.class);
        final ChatBubble tab = GameState.chatScreen.currentTab;
        assertEquals("Bob", tab.name);
        Screen.await(Strings.closeLabel);
        // A centre left of centerX puts the label in the left half, over the left soft key.
        assertTrue("drawn over the left soft key, which runs it", Screen.find(Strings.closeLabel)[0] < GameCanvas.centerX);
        // fire types a line in the tab; it goes to Bob alone
        Play.pressGame(Canvas.FIRE);
        Play.typeNative("hi bob");
        // The server gets S_CHAT with the hero's name first, then the line.
        DataInputStream p = bob.expect(Msg.S_CHAT);
        assertEquals("from the hero", "amy", p.readUTF());
        assertEquals("hi bob", p.readUTF());
        // Bob answers
        bob.d.writeUTF("amy");
        bob.d.writeUTF("hello amy");
        bob.send(Msg.C_PRIVATE_CHAT);
        Play.await("Bob's line in his tab", new Play.Condition() {
            public boolean holds() {
                // Every line is scanned, since the tab already holds the hero's own "hi bob".
                for (int i = 0; i < tab.vecDetail.size(); i++) {
                    if (((ChatLine) tab.vecDetail.get(i)).text.equals("Bob: hello amy")) {
                        return true;
                    }
                }
                return false;
            }
        });
        // the right soft key, which sends the typed line, is drawn Send (it was drawn Emoji)
        Screen.await(Strings.send);
        assertTrue("drawn over the right soft key", Screen.find(Strings.send)[0] > GameCanvas.centerX);
        // the left soft key, drawn Close, closes the chat window (it was drawn Chat)
        Play.press(Play.SOFT_LEFT);
        Play.awaitScreen("the world", GameScreen2.class);
    }
}
