package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CombatTest {

    @Test
    public void aSkillOnATargetedMonsterKillsItForExperience() throws Exception {
        Play.enterWorld("kurt");
        // Put the first skill on hotkey slot 0 from the skills tab: its right soft key offers the slots.
        Play.skillOnKey1(0);

        Play.toMonstersRow();
        // Each 0 moves the target on; the loop stops at the first monster, giving up after twelve
        // presses.
        for (int i = 0; i < 12 && !(GameScreen2.focus instanceof Monster2); i++) {
            Play.press('0');
        }
        final Unit monster = GameScreen2.focus;
        assertTrue("key 0 targets a monster", monster instanceof Monster2);
        // key 0 frames any monster in sight range (140), which can stand past the screen's edge (the Wolf, 100 to the right): walk to it first
        walkTo(monster);
        Screen.await(monster.name); // over the target: its name and hp bar
        // Fire on the target offers the attack (as key 6 does): a world map is no peace zone.
        Play.pressGame(Canvas.FIRE);
        Play.await("the attack menu", new Play.Condition() {
            public boolean holds() {
                return GameState.popupMenu.isOpen && GameState.popupMenu.items.indexOf(GameState.mainScreen.menuSkill) >= 0;
            }
        });
        Screen.await("PK off"); // the entry says what it does
        // its second entry, confirmed (C_REQUEST 0), turns the hero's PK mode off, and says so
        Screen.Watch off = new Screen.Watch(Strings.pkOff);
        Play.pick(GameState.mainScreen.menuSkill);
        Play.pickCommand(2);
        off.await();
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
        // the experience won floats up over the monster ("5xp")
        Screen.Watch xp = new Screen.Watch("xp");
        boolean effect = false;
        boolean hurt = false;
        final int hp = monster.hp; // the stand-in's monsters may start below their full hp
        // A 40 s limit makes a monster that never dies fail the test rather than hang it.
        long end = System.currentTimeMillis() + 40000;
        while (!monster.removed && System.currentTimeMillis() < end) {
            walkTo(monster);
            Play.press('1');
            // Six 50 ms polls, 300 ms in all, after each cast catch the effect while it is on
            // screen and the hp drop as it arrives.
            for (int t = 0; t < 6; t++) {
                Thread.sleep(50);
                effect |= heroSkillEffect();
                // Compared with the hp at the start, not with maxHp, because the monster may not
                // start at full hp.
                hurt |= monster.hp < hp;
            }
        }
        assertTrue("the hero's cast shows its skill effect", effect);
        assertTrue("the cast's damage reaches the monster", hurt);
        assertTrue("the monster dies", monster.removed);
        assertTrue("experience rises", GameScreen2.game.exp > exp);
        xp.await();
        // each Strike's 5 mp is taken on the server too: its hit results leave the mp spent
        Play.frames(10);
        // The ten frames let the server's hit results arrive; mp still below maxMp shows they did
        // not restore it.
        assertTrue("the strikes' mp stays spent", GameScreen2.game.mp < GameScreen2.game.maxMp);
        Screen.await(GameScreen2.game.mp + "/" + GameScreen2.game.maxMp);
    }

    private static void walkTo(final Unit monster) throws InterruptedException {
        // Within 40 px the hero is close enough to cast. Past that he walks toward the monster,
        // and the key is let go once he is within 40.
        if (Math.abs(monster.posX - GameScreen2.game.posX) > 40) {
            Play.hold(monster.posX < GameScreen2.game.posX ? Canvas.LEFT : Canvas.RIGHT, "the monster", new Play.Condition() {
                public boolean holds() {
                    return Math.abs(monster.posX - GameScreen2.game.posX) <= 40;
                }
            });
        }
    }

    private static boolean heroSkillEffect() {
        for (int i = 0; i < GameScreen2.effects.size(); i++) {
            Object a = GameScreen2.effects.get(i);
            // Only effects owned by the hero count, not those of other units.
            if (a instanceof SkillEffect && ((Actor) a).owner == GameScreen2.game) {
                return true;
            }
        }
        return false;
    }
}
