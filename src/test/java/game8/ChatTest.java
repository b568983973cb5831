package game8;

import static org.junit.Assert.*;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ChatTest {

    @Test
    public void aSaidLineComesBackOverThePlayer() throws Exception {
        Play.enterWorld("carl");
        // the speech bubble's own line (lines of the chat log start with the speaker)
        Screen.Watch bubble = new Screen.Watch("\nhello there\n");
        Play.press(Play.SOFT_RIGHT);
        Play.typeNative("hello there");
        bubble.await();
        // a second player on the map hears the hero, and the hero sees his answer in the local tab
        Bob bob = Bob.arrives();
        Play.say("hello bob");
        DataInputStream p;
        // Bob may read other S_SAY messages first; only the one whose leading id is the hero's is
        // checked.
        while ((p = bob.expect(Msg.S_SAY)).readShort() != GameScreen2.game.id) {
        }
        // One byte sits between the speaker's id and the text; it is skipped.
        p.readByte();
        assertEquals("hello bob", p.readUTF());
        bob.say("hi carl");
        Play.command(14); // the main menu's chat: the local tab
        // At most three Rights, stopping once Bob's line shows, so no extra press moves past the
        // local tab.
        for (int i = 0; i < 3 && !Screen.shows("Bob: hi carl"); i++) {
            Play.pressGame(Canvas.RIGHT); // on to the local tab
        }
        Screen.await("Bob: hi carl");
    }
}
