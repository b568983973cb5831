package game8;

import static org.junit.Assert.*;

import org.junit.Test;

public class EffectsTest {

    @Test
    public void aJumpEffectPutsItsUnitInPlaceAndASelfCastShowsItsBuffIcon() throws Exception {
        Play.enterWorld("effie");
        final Player me = GameScreen2.game;
        final int x = me.posX + 30;
        final int y = me.posY;
        // The call MonsterAi makes when a unit jumps beside its target (effect 56 looks the unit up by id and type).
        GameScreen2.spawnEffect((short) 56, 0, x, y, me.id, me.unitType, (byte) me.facing, me);
        // The wait looks for a type-56 entry marked finished, and only then checks the position,
        // because the effect is what moves the unit.
        Play.await("the jump effect to end", new Play.Condition() {
            public boolean holds() {
                for (int i = 0; i < GameScreen2.effects.size(); i++) {
                    Actor a = (Actor) GameScreen2.effects.get(i);
                    if (a.typeId == 56 && a.finished) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertEquals("the unit stands at the effect", x, me.x);
        assertFalse("the unit is released", me.busy);

        // The self skill on hotkey slot 1 (key 3) from the skills tab.
        me.handleKey((byte) 13);
        SkillMenu2 skills = (SkillMenu2) GameState.menuScreen.currentTab;
        // The private field is set through reflection so the test picks skillList entry 1 directly
        // instead of arrowing through the tab's list.
        java.lang.reflect.Field selected = SkillMenu2.class.getDeclaredField("selected");
        selected.setAccessible(true);
        selected.set(skills, Player.skillList.get(1));
        skills.onCommand(4, 1);
        Play.press(Play.SOFT_RIGHT);
        Play.awaitScreen("the world", GameScreen2.class);
        // Read after the menu closes and before any press, so the 5 mp drop counts only the cast.
        final int mpBefore = me.mp;
        // Key 3 casts once the skill is ready; a player presses again until it is.
        for (int i = 0; i < 5 && Cursor.buffIcons.size() == 0; i++) {
            Play.press('3');
            for (int t = 0; t < 60 && Cursor.buffIcons.size() == 0; t++) {
                Thread.sleep(50);
            }
        }
        Play.await("the buff icon", new Play.Condition() {
            public boolean holds() {
                return Cursor.buffIcons.size() == 1;
            }
        });
        assertTrue(Cursor.buffIcons.get(0) instanceof Effect);
        assertEquals("the cast spends the skill's mp (5)", mpBefore - 5, me.mp);

        // Effect 162 (applyPlayerAction 24) on the hero, found by id and type: its intro starts the rain.
        GameScreen2.spawnEffect((short) 162, 0, me.posX, me.posY - 2, me.id, me.unitType, (byte) 0, me);
        Play.await("the rain", new Play.Condition() {
            public boolean holds() {
                return GameScreen2.gameMode == 1;
            }
        });

        // Effect 46 is a warning mark: it brings effect 59 at its spot.
        GameScreen2.spawnEffect((short) 46, 0, me.posX, me.posY, (byte) 0, me);
        Play.await("the warning's effect 59", new Play.Condition() {
            public boolean holds() {
                for (int i = 0; i < GameScreen2.effects.size(); i++) {
                    if (((Actor) GameScreen2.effects.get(i)).typeId == 59) {
                        return true;
                    }
                }
                return false;
            }
        });

        // Effect 31 (rising smoke) ends only when its particles have aged out.
        GameScreen2.spawnEffect((short) 31, 0, me.posX, me.posY, (byte) 0, me);
        Play.await("the smoke to end", new Play.Condition() {
            public boolean holds() {
                for (int i = 0; i < GameScreen2.effects.size(); i++) {
                    Actor a = (Actor) GameScreen2.effects.get(i);
                    if (a.typeId == 31 && a.finished) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
