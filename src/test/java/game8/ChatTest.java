package game8;

import static org.junit.Assert.*;

import org.junit.Test;

public class ChatTest {

    @Test
    public void aSaidLineComesBackOverThePlayer() throws Exception {
        Play.enterWorld("carl");
        Play.press(Play.SOFT_RIGHT);
        Play.typeNative("hello there");
        Play.await("the speech bubble", new Play.Condition() {
            public boolean holds() {
                return "hello there".equals(GameScreen2.game.chatText);
            }
        });
    }
}
