package game8;

import static org.junit.Assert.*;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BattleTest {

    @Test
    public void theQueueFindsBobAndBothFightInTheArena() throws Exception {
        Play.enterWorld("iris");
        // Carl queues and his connection ends: he leaves the map and the queue
        final Bob carl = new Bob(Play.port);
        carl.enter("carl", "Carl");
        // C_BATTLE 1 is the same search request the hero makes, here queueing Carl.
        carl.d.writeByte(1);
        carl.send(Msg.C_BATTLE);
        carl.expect(Msg.S_HANDLE_GROUP_STATE, 1);
        Screen.await("Carl");
        // Closing the socket ends Carl's session. The wait ensures he has left before the hero
        // searches, so only Bob can be matched.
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
        // keys light the button fire runs: Start, Right lights Cancel, Left Start again
        assertTrue(Play.lit(w.defaultButton, w.focusButton));
        Play.pressGame(Canvas.RIGHT);
        assertTrue(Play.lit(w.focusButton, w.defaultButton));
        Play.pressGame(Canvas.LEFT);
        assertTrue(Play.lit(w.defaultButton, w.focusButton));
        Play.pressGame(Canvas.FIRE); // search
        // Bob queues after the hero's search, so the two are paired.
        bob.d.writeByte(1);
        bob.send(Msg.C_BATTLE);
        Play.await("Bob found", new Play.Condition() {
            public boolean holds() {
                return w.opponent != null && "Bob".equals(w.opponent.playerName);
            }
        });
        Play.pressGame(Canvas.FIRE); // accept
        // 4 is sent by Bob after the hero accepts; both ready flags must then be set.
        bob.d.writeByte(4);
        bob.send(Msg.C_BATTLE);
        Play.await("both ready", new Play.Condition() {
            public boolean holds() {
                return w.leftReady && w.rightReady;
            }
        });
        // both ready: the match starts in the Arena, where Bob's strikes (the attack menu's C_REQUEST 1) fell the hero
        Play.await("the hero and Bob in the Arena", new Play.Condition() {
            public boolean holds() {
                Unit u = Unit.find(bob.id, (byte) 0);
                return "Arena".equals(Settings.mapName(GameState.map.mapId)) && u != null && !u.removed;
            }
        });
        // the hero strikes Bob twice (key 6 on him, the attack menu's first entry), Bob drinks a Potion, the hero strikes
        // again: the hero's bar of Bob shows Bob's hp as Bob has it, higher than before the Potion
        final Unit foe = Unit.find(bob.id, (byte) 0);
        Play.select("Bob");
        int bobHp = 0;
        for (int i = 0; i < 3; i++) {
            if (i == 2) {
                bob.d.writeShort(1);
                bob.d.writeByte(4);
                bob.send(Msg.C_USE_ITEM);
                bob.expect(Msg.S_ON_MONSTER_STATUS);
            }
            Play.press('6');
            Play.await("the attack menu", new Play.Condition() {
                public boolean holds() {
                    return GameState.popupMenu.isOpen;
                }
            });
            Play.pressGame(Canvas.FIRE);
            // Body layout: short, byte, then the int hp. After the loop bobHp holds the value
            // after the third strike.
            DataInputStream p = bob.expect(Msg.S_HANDLE_HP_UPDATE);
            p.readShort();
            p.readByte();
            bobHp = p.readInt();
        }
        // A final copy so the Condition can read it.
        final int hp = bobHp;
        Play.await("Bob's hp as it is", new Play.Condition() {
            public boolean holds() {
                return foe.hp == hp;
            }
        });
        // Set before the strikes, so it is already in place when the loss message can first
        // appear.
        Screen.Watch lost = new Screen.Watch("You lost the match against Bob.");
        for (int i = 0; i < 15; i++) {
            bob.d.writeByte(1);
            bob.send(Msg.C_REQUEST);
        }
        lost.await();
        // A lost match returns the hero to Harbor.
        assertEquals("back in the world", "Harbor", Settings.mapName(GameState.map.mapId));
    }
}
