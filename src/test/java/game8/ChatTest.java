package game8;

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
    }
}
