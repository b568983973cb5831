package game8;

import static org.junit.Assert.*;

import org.junit.Test;

public class LogoutTest {

    @Test
    public void aDeadPlayerLogsOutToTheLoginScreen() throws Exception {
        Play.enterWorld("dora");
        Play.say("/die");
        Play.await("the player's death", new Play.Condition() {
            public boolean holds() {
                return GameScreen2.game.state == 4 && GameState.mainScreen.leftCommand != null
                        && GameState.mainScreen.leftCommand.actionId == 6;
            }
        });
        Play.press(Play.SOFT_LEFT);
        Play.awaitScreen("the login screen", Effects.class);
        assertFalse(Manager.getInstance().isConnected());
    }
}
