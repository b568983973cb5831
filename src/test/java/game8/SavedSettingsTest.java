package game8;

import game8.com.silvershield.onepiece.GameMidlet;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import org.junit.BeforeClass;
import org.junit.Test;

/** What a character's settings and the saved login keep over a restart of the game on the same record store. */
public class SavedSettingsTest {

    @BeforeClass
    public static void start() throws Exception {
        // One game serves every test here. Each one starts and ends at the login screen and uses
        // its own accounts.
        Play.start();
    }

    @Test
    public void theAutoAttackWindowsVolumesAndModeAreKept() throws Exception {
        create("vic");
        soundWindow();
        // Two steps left from the default 30% give 20%, then 10%.
        Play.pressGame(Canvas.LEFT);
        Screen.await(Strings.optionMessages[0] + "20%");
        // Each notice must be closed before the next key reaches the window.
        Play.pressGame(Canvas.FIRE); // closes the notice
        Play.pressGame(Canvas.LEFT);
        Screen.await(Strings.optionMessages[0] + "10%");
        Play.pressGame(Canvas.FIRE);
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.RIGHT);
        Screen.await(Strings.optionMessages[3]);
        Play.pressGame(Canvas.FIRE);
        // Without this OK nothing is saved, and the check after the restart would fail.
        Play.pressGame(Canvas.FIRE); // OK saves
        leave();
        restart();
        enter("vic");
        soundWindow();
        Play.pressGame(Canvas.RIGHT);
        // 20% can only come from a kept 10%. The default would give 40%.
        Screen.await(Strings.optionMessages[0] + "20%"); // one step up from the 10% kept
        Play.pressGame(Canvas.FIRE);
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.RIGHT);
        Screen.await(Strings.optionMessages[2]); // auto mode was kept on: the key turns it off
        Play.pressGame(Canvas.FIRE);
        Play.pressGame(Canvas.FIRE);
        leave();
    }

    @Test
    public void thePickUpFiltersModeAndItemsAreKept() throws Exception {
        create("wen");
        SettingsTest.options(19);
        Screen.await(Strings.itemsRowLabel);
        Play.pressGame(Canvas.RIGHT);
        // The sentence may wrap over several lines.
        InvitesTest.awaitWrapped("Auto mode: defend with Strike"); // the mode's sentence names the skill defend uses
        Play.pressGame(Canvas.FIRE);
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.FIRE);
        Screen.await("Will skip: Strike"); // the first item is switched off
        Play.pressGame(Canvas.FIRE);
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.FIRE); // Confirm
        leave();
        restart();
        enter("wen");
        SettingsTest.options(19);
        Screen.await(Strings.modeRowLabel);
        // The mode chosen before the restart is still shown.
        Screen.await(Strings.modeNames[1]);
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.FIRE);
        Screen.await("Will use: Strike"); // it was kept off: fire switches it on again
        Play.pressGame(Canvas.FIRE);
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.DOWN);
        Play.pressGame(Canvas.FIRE); // Confirm
        leave();
    }

    @Test
    public void aNewCharacterStartsFromTheDefaultsNotTheLastOnesSettings() throws Exception {
        create("xia");
        soundWindow();
        Play.pressGame(Canvas.LEFT);
        Screen.await(Strings.optionMessages[0] + "20%");
        Play.pressGame(Canvas.FIRE);
        Play.pressGame(Canvas.FIRE); // OK saves
        leave();
        // yul is created in the same game straight after xia left, so leftover settings would show
        // here.
        create("yul");
        soundWindow();
        Play.pressGame(Canvas.RIGHT);
        Screen.await(Strings.optionMessages[0] + "40%"); // one step up from the default 30%, not from xia's 20%
        Play.pressGame(Canvas.FIRE);
        Play.pressGame(Canvas.FIRE);
        leave();
    }

    @Test
    public void aPlayNowGuestsLoginIsKept() throws Exception {
        Play.press(Play.SOFT_RIGHT);
        // Command 7 is Play Now, which makes the guest account.
        Play.pickCommand(7);
        Play.awaitScreen("the guest's character create screen", CharacterCreateScreen.class);
        Screen.await("guest1");
        Play.press(Play.SOFT_RIGHT); // the box's Back
        Play.press(Play.SOFT_LEFT);
        Play.typeNative("gus");
        Screen.await("gus");
        Play.pressGame(Canvas.FIRE);
        Play.awaitScreen("the world", GameScreen2.class);
        Screen.await(Strings.chat);
        leave();
        restart();
        // After the restart the login screen offers the saved guest.
        Screen.await("guest1");
        Play.press(Play.SOFT_LEFT);
        Play.awaitScreen("the character list", ActorList.class); // the saved password logs in
        Screen.await("gus");
        Play.press(Play.SOFT_LEFT);
        Play.awaitScreen("the world", GameScreen2.class);
        Screen.await(Strings.chat);
        leave();
    }

    /** Logs a new account in and creates its character of the same name. */
    private static void create(String user) throws Exception {
        Play.login(user, "pw");
        Play.awaitScreen("the character create screen", CharacterCreateScreen.class);
        Play.press(Play.SOFT_LEFT);
        Play.typeNative(user);
        Screen.await(user);
        Play.pressGame(Canvas.FIRE);
        Play.awaitScreen("the world", GameScreen2.class);
        Screen.await(Strings.chat);
        Thread.sleep(500);
    }

    /** Logs the account in again and enters the world with its character. */
    private static void enter(String user) throws Exception {
        Play.login(user, "pw");
        Play.awaitScreen("the character list", ActorList.class);
        Screen.await(user);
        Play.press(Play.SOFT_LEFT);
        Play.awaitScreen("the world", GameScreen2.class);
        Screen.await(Strings.chat);
        Thread.sleep(500);
    }

    /** Opens the auto attack window: auto attack is on, so its option turns it off and then opens it. */
    private static void soundWindow() throws Exception {
        SettingsTest.options(18);
        SettingsTest.options(18);
        Screen.await(Strings.autoLabel);
        Screen.await(Strings.okLabel); // open wide enough to take keys
    }

    /** Goes back to the login screen, as a dead player's menu does. */
    private static void leave() throws Exception {
        // The world's chat command is typed only once any window is closed.
        Play.await("the window closed", new Play.Condition() {
            public boolean holds() {
                return GameState.windowScreen == null;
            }
        });
        Play.say("/die");
        // Menu is the dead hero's soft key, and it leads back to the login screen.
        Screen.await(Strings.menu);
        Play.press(Play.SOFT_LEFT);
        Play.awaitScreen("the login screen", Effects.class);
    }

    /** Leaves the game from the login menu and starts it again, a new MIDlet on the same record store. */
    private static void restart() throws Exception {
        Play.press(Play.SOFT_RIGHT);
        // Command 4 asks to leave the game.
        Play.pickCommand(4);
        Screen.await(Strings.exitConfirmMessage);
        // fire ends the game loop, so the key is pressed without waiting for frames
        Play.canvas.keyPressed(Play.canvas.getKeyCode(Canvas.FIRE));
        Play.await("the game's end", new Play.Condition() {
            public boolean holds() {
                return GameMidlet.canvas == null;
            }
        });
        // Released only after the canvas is gone, to pair the press.
        Play.canvas.keyReleased(Play.canvas.getKeyCode(Canvas.FIRE));
        // the game's classes stay loaded in this JVM: the settings go back to what a new VM starts with
        OptionsScreen.cinitclone();
        Player.defaultMode = 1;
        ToggleMenu.clears();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        Play.await("the new game's login screen", new Play.Condition() {
            public boolean holds() {
                return GameMidlet.canvas != null && GameState.currentScreen instanceof Effects;
            }
        });
        // Later keys must reach the new canvas, not the ended one.
        Play.canvas = (GameState) GameMidlet.canvas;
        // The new game must connect to this test's server port again.
        GameState.serverAddresses[GameState.serverIndex][GameState.selectedServer] = "localhost:" + Play.port;
    }
}
