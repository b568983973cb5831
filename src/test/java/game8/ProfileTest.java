package game8;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ProfileTest {

    @Test
    public void bobsInfoOpensHisProfile() throws Exception {
        Play.enterWorld("gwen");
        Bob.arrives();
        Play.select("Bob");
        Play.pressGame(Canvas.FIRE);
        Play.pick(GameState.mainScreen.menuRank);
        Play.await("Bob's profile", new Play.Condition() {
            public boolean holds() {
                return GameState.windowScreen instanceof ItemSlotPanel || GameState.currentScreen instanceof ItemSlotPanel;
            }
        });
    }
}
