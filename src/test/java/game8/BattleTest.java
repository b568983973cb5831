package game8;

import static org.junit.Assert.*;

import org.junit.Test;

public class BattleTest {

    @Test
    public void theQueueFindsBobBothAreReadyAndTheHeroLeaves() throws Exception {
        Play.enterWorld("iris");
        // Carl queues and his connection ends: he leaves the map and the queue
        final Bob carl = new Bob(Play.port);
        carl.enter("carl", "Carl");
        carl.d.writeByte(1);
        carl.send(Msg.C_BATTLE);
        carl.expect(Msg.S_HANDLE_GROUP_STATE, 1);
        Screen.await("Carl");
        carl.s.close();
        Play.await("Carl gone", new Play.Condition() {
            public boolean holds() {
                return Unit.find(carl.id, (byte) 0) == null;
            }
        });
        Bob bob = Bob.arrives();
        Play.talkTo("Arena");
        Play.await("the battle window", new Play.Condition() {
            public boolean holds() {
                return BattleWaitDialog.instance != null && GameState.currentScreen == BattleWaitDialog.instance;
            }
        });
        final BattleWaitDialog w = BattleWaitDialog.instance;
        w.onCommand(0, 0); // search
        bob.d.writeByte(1);
        bob.send(Msg.C_BATTLE);
        Play.await("Bob found", new Play.Condition() {
            public boolean holds() {
                return w.opponent != null && "Bob".equals(w.opponent.playerName);
            }
        });
        w.onCommand(2, 0); // accept
        bob.d.writeByte(4);
        bob.send(Msg.C_BATTLE);
        Play.await("both ready", new Play.Condition() {
            public boolean holds() {
                return w.leftReady && w.rightReady;
            }
        });
        w.onCommand(1, 0); // leave
        assertTrue("the window closed", GameState.currentScreen != w);
        bob.expect(Msg.S_HANDLE_GROUP_STATE, 6); // Bob hears that the hero left
    }
}
