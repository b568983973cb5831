package game8;

import org.junit.Test;

public class ShardBurstTest {

    @Test
    public void aShardBurstEndsAfterItsTime() throws Exception {
        Play.enterWorld("shard");
        final Player me = GameScreen2.game;
        // The call SkillEffect makes for a skill's shard burst: effect 30 for 300 ms.
        GameScreen2.spawnEffect((short) 30, 0, me.posX, me.posY - 30, 300, (byte) me.facing, me);
        // A one-element array, because the anonymous Condition can only capture final locals.
        final Actor[] burst = new Actor[1];
        Play.await("the shard burst", new Play.Condition() {
            public boolean holds() {
                for (int i = 0; i < GameScreen2.effects.size(); i++) {
                    Actor a = (Actor) GameScreen2.effects.get(i);
                    if (a.typeId == 30) {
                        burst[0] = a;
                        return true;
                    }
                }
                return false;
            }
        });
        Play.await("the shard burst to end", new Play.Condition() {
            public boolean holds() {
                return burst[0].finished || GameScreen2.effects.indexOf(burst[0]) < 0;
            }
        });
    }
}
