package game8;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ProfileTest {

    /**
     * Opens Bob's player menu and picks the command. The profile may come up as a window or as the
     * current screen, and either passes.
     */
    static void bobsProfileOpensFrom(final Button command) throws Exception {
        Play.select("Bob");
        Play.pressGame(Canvas.FIRE);
        Play.pick(command);
        Play.await("Bob's profile", new Play.Condition() {
            public boolean holds() {
                return GameState.windowScreen instanceof ItemSlotPanel || GameState.currentScreen instanceof ItemSlotPanel;
            }
        });
        // This stats text marks his card as drawn, not just the panel created.
        Screen.await(" + 0,0%"); // his card's stats line, inside the window
    }

    @Test
    public void bobsInfoOpensHisProfileByIdByNameAndBySearch() throws Exception {
        Play.enterWorld("gwen");
        Bob.arrives();
        bobsProfileOpensFrom(GameState.mainScreen.menuRank);
        // Whichever of the two holds the profile.
        GameScreen profile = GameState.windowScreen != null ? GameState.windowScreen : GameState.currentScreen;
        org.junit.Assert.assertEquals("the right soft key closes the profile", 1, profile.rightCommand.actionId);
        Screen.await(Strings.closeLabel);
        org.junit.Assert.assertTrue("and Close is drawn over it", Screen.find(Strings.closeLabel)[0] > GameCanvas.centerX);
        Play.press(Play.SOFT_RIGHT);
        Play.await("the world view", new Play.Condition() {
            public boolean holds() {
                return GameState.windowScreen == null && GameState.currentScreen == GameState.mainScreen;
            }
        });
        bobsProfileOpensFrom(GameState.mainScreen.menuSwitch);
        // and by the search of the main-menu tab: its prompt shows the name typed
        Play.press(Play.SOFT_RIGHT);
        Play.press('#');
        Play.awaitScreen("the menu", TabScreen.class);
        // Five steps down the tab strip reach the main-menu tab.
        for (int i = 0; i < 5; i++) Play.pressGame(Canvas.DOWN); // the main-menu tab
        Play.pressGame(Canvas.RIGHT);
        // The search row's place is taken from the menu as built, so the count follows any
        // reordering of its rows.
        int search = GameState.mainScreen.buildMainMenu().indexOf(GameState.mainScreen.menuEmote2);
        for (int i = 0; i < search; i++) Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.FIRE);
        Play.await("the search prompt", new Play.Condition() {
            public boolean holds() {
                return GameState.windowScreen instanceof Dialog;
            }
        });
        Play.pressGame(Canvas.FIRE); // fire opens the field's text box
        Play.typeNative("bob");
        Screen.await("bob");
        // the left soft key sends it: Bob's profile
        Play.press(Play.SOFT_LEFT);
        Play.await("Bob's profile found", new Play.Condition() {
            public boolean holds() {
                return GameState.windowScreen instanceof ItemSlotPanel;
            }
        });
        Screen.await(" + 0,0%");
    }
}
