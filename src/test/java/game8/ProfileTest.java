package game8;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ProfileTest {

    static void bobsProfileOpensFrom(final Button command) throws Exception {
        Play.select("Bob");
        Play.pressGame(Canvas.FIRE);
        Play.pick(command);
        Play.await("Bob's profile", new Play.Condition() {
            public boolean holds() {
                return GameState.windowScreen instanceof ItemSlotPanel || GameState.currentScreen instanceof ItemSlotPanel;
            }
        });
    }

    @Test
    public void bobsInfoOpensHisProfileByIdAndByName() throws Exception {
        Play.enterWorld("gwen");
        Bob.arrives();
        bobsProfileOpensFrom(GameState.mainScreen.menuRank);
        GameScreen profile = GameState.windowScreen != null ? GameState.windowScreen : GameState.currentScreen;
        org.junit.Assert.assertEquals("the right soft key closes the profile", 1, profile.rightCommand.actionId);
        Play.press(Play.SOFT_RIGHT);
        Play.await("the world view", new Play.Condition() {
            public boolean holds() {
                return GameState.windowScreen == null && GameState.currentScreen == GameState.mainScreen;
            }
        });
        bobsProfileOpensFrom(GameState.mainScreen.menuSwitch);
    }
}
