package game8;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class AttackMenuTest {

    @BeforeClass
    public static void start() throws Exception {
        // Both tests share one world entered once, so the second starts where the first left the
        // hero.
        Play.enterWorld("axel");
    }

    @Test
    public void theAttackMenusFirstEntryStrikesUntilTheMonsterFalls() throws Exception {
        Play.toMonstersRow();
        // '0' moves the focus until a monster holds it. The bound of 12 keeps the test from
        // pressing forever.
        for (int i = 0; i < 12 && !(GameScreen2.focus instanceof Monster2); i++) {
            Play.press('0');
        }
        // by taps: a tap on the framed monster opens the attack menu, a tap on its "Attack" strikes; the centre key
        // is drawn as what a tap there runs (the touch Menu), not the key player's Attack
        Unit target = GameScreen2.focus;
        Play.tapAt(target.x - GameScreen.currentScreen.x, target.y - GameScreen.currentScreen.y - 15); // in the HUD's frame
        Play.await("the attack menu", new Play.Condition() {
            public boolean holds() {
                return GameState.popupMenu.isOpen;
            }
        });
        // The first popup entry is the attack.
        Play.tap((Button) GameState.popupMenu.items.get(0));
        Play.await("the strike (the stand-in strikes the nearest monster)", new Play.Condition() {
            public boolean holds() {
                for (int i = 0; i < GameScreen2.players.size(); i++) {
                    Unit u = (Unit) GameScreen2.players.get(i);
                    // Any monster below its maximum hp counts as struck.
                    if (u instanceof Monster2 && u.hp < u.maxHp) {
                        return true;
                    }
                }
                return false;
            }
        });
        // After the strike the menu is closed, so its Attack label is gone.
        assertFalse(Screen.shows(Strings.attack));
        // fire on the target (the first one, after the taps, too) opens the attack menu, fire again picks its first entry: each strike hurts it, the last one wins "xp"
        Screen.Watch xp = new Screen.Watch("xp");
        // At most 8 rounds; the loop stops as soon as the focus is no longer a live monster.
        for (int i = 0; i < 8 && GameScreen2.focus instanceof Monster2 && !GameScreen2.focus.removed; i++) {
            Play.pressGame(Canvas.FIRE);
            Play.await("the attack menu", new Play.Condition() {
                public boolean holds() {
                    return GameState.popupMenu.isOpen;
                }
            });
            Play.pressGame(Canvas.FIRE);
            // Gives the strike time before the next fire, which would otherwise land on a closed
            // menu.
            Thread.sleep(300);
        }
        xp.await();
    }

    @Test
    public void theAttackMenusAttackStrikesTheMonsterBesideTheHero() throws Exception {
        Play.toMonstersRow();
        // beside the Slime, the leftmost monster: the Bat stands nearer where the hero came down
        Play.hold(Canvas.LEFT, "the Slime", new Play.Condition() {
            public boolean holds() {
                return GameScreen2.game.posX <= 75;
            }
        });
        Play.select("Slime");
        final Unit slime = GameScreen2.focus;
        // Read before the strike and kept final so the Condition can compare with it.
        final int hp = slime.hp;
        Play.pressGame(Canvas.FIRE);
        Play.await("the attack menu", new Play.Condition() {
            public boolean holds() {
                return GameState.popupMenu.isOpen;
            }
        });
        Play.pressGame(Canvas.FIRE); // its Attack names no target
        Play.await("the strike on the Slime", new Play.Condition() {
            public boolean holds() {
                return slime.hp < hp;
            }
        });
    }
}
