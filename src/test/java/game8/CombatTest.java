package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CombatTest {

    @Test
    public void aSkillOnATargetedMonsterKillsItForExperience() throws Exception {
        Play.enterWorld("kurt");
        // Put the first skill on hotkey slot 0 from the skills tab.
        GameScreen2.game.handleKey((byte) 13);
        SkillMenu2 skills = (SkillMenu2) GameState.menuScreen.currentTab;
        java.lang.reflect.Field selected = SkillMenu2.class.getDeclaredField("selected");
        selected.setAccessible(true);
        selected.set(skills, Player.skillList.get(0));
        skills.onCommand(4, 0);
        Play.press(Play.SOFT_RIGHT);
        Play.awaitScreen("the world", GameScreen2.class);

        Play.hold(Canvas.DOWN, "the monsters' row", new Play.Condition() {
            public boolean holds() {
                return GameScreen2.game.posY >= 215;
            }
        });
        for (int i = 0; i < 12 && !(GameScreen2.focus instanceof Monster2); i++) {
            Play.press('0');
        }
        final Unit monster = GameScreen2.focus;
        assertTrue("key 0 targets a monster", monster instanceof Monster2);
        // Key 6 on the target offers the attack: a world map is no peace zone.
        Play.press('6');
        Play.await("the attack menu", new Play.Condition() {
            public boolean holds() {
                return GameState.popupMenu.isOpen && GameState.popupMenu.items.indexOf(GameState.mainScreen.menuSkill) >= 0;
            }
        });
        // its second entry, confirmed (C_REQUEST 0), turns the hero's PK mode off
        Play.pick(GameState.mainScreen.menuSkill);
        Play.pickCommand(2);
        Play.command(39); // "more": the PK entry reads idle now
        Screen.await(Strings.TEXT_IDLE);
        for (int i = 0; i < 4 && !(GameState.currentScreen instanceof GameScreen2); i++) {
            Play.press(Play.SOFT_RIGHT); // back to the world
        }
        Play.await("the attack menu to close", new Play.Condition() {
            public boolean holds() {
                return !GameState.popupMenu.isOpen;
            }
        });
        final int exp = GameScreen2.game.exp;
        final long gold = GameScreen2.game.gold;
        boolean effect = false;
        boolean hurt = false;
        long end = System.currentTimeMillis() + 40000;
        while (!monster.removed && System.currentTimeMillis() < end) {
            if (Math.abs(monster.posX - GameScreen2.game.posX) > 40) {
                Play.hold(monster.posX < GameScreen2.game.posX ? Canvas.LEFT : Canvas.RIGHT, "the monster", new Play.Condition() {
                    public boolean holds() {
                        return Math.abs(monster.posX - GameScreen2.game.posX) <= 40;
                    }
                });
            }
            Play.press('1');
            for (int t = 0; t < 6; t++) {
                Thread.sleep(50);
                effect |= heroSkillEffect();
                hurt |= monster.hp < monster.maxHp;
            }
        }
        assertTrue("the hero's cast shows its skill effect", effect);
        assertTrue("the cast's damage reaches the monster", hurt);
        assertTrue("the monster dies", monster.removed);
        assertTrue("experience rises", GameScreen2.game.exp > exp);
        // the gold won floats up over the hero
        final String won = String.valueOf(GameScreen2.game.gold - gold);
        final java.lang.reflect.Field label = Mob.class.getDeclaredField("label");
        label.setAccessible(true);
        Play.await("the gold text over the hero", new Play.Condition() {
            public boolean holds() {
                for (int i = 0; i < GameScreen2.numbers.size(); i++) {
                    Object n = GameScreen2.numbers.get(i);
                    try {
                        if (n instanceof Mob && ("+" + won).equals(label.get(n))
                                && Math.abs(((Mob) n).x - GameScreen2.game.posX) < 30) {
                            return true;
                        }
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
                return false;
            }
        });
    }

    private static boolean heroSkillEffect() {
        for (int i = 0; i < GameScreen2.effects.size(); i++) {
            Object a = GameScreen2.effects.get(i);
            if (a instanceof SkillEffect && ((Actor) a).owner == GameScreen2.game) {
                return true;
            }
        }
        return false;
    }
}
