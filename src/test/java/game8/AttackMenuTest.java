package game8;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class AttackMenuTest {

    @Test
    public void theAttackMenusFirstEntryStrikesUntilTheMonsterFalls() throws Exception {
        Play.enterWorld("axel");
        Play.hold(Canvas.DOWN, "the monsters' row", new Play.Condition() {
            public boolean holds() {
                return GameScreen2.game.posY >= 215;
            }
        });
        for (int i = 0; i < 12 && !(GameScreen2.focus instanceof Monster2); i++) {
            Play.press('0');
        }
        // fire on the target opens the attack menu, fire again picks its first entry: each strike hurts it, the last one wins "xp"
        Screen.Watch xp = new Screen.Watch("xp");
        for (int i = 0; i < 8 && GameScreen2.focus instanceof Monster2 && !GameScreen2.focus.removed; i++) {
            Play.pressGame(Canvas.FIRE);
            Play.await("the attack menu", new Play.Condition() {
                public boolean holds() {
                    return GameState.popupMenu.isOpen;
                }
            });
            Play.pressGame(Canvas.FIRE);
            Thread.sleep(300);
        }
        xp.await();
    }
}
