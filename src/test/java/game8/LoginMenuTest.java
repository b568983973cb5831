package game8;

import static org.junit.Assert.*;

import game8.com.silvershield.onepiece.GameMidlet;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import org.junit.BeforeClass;
import org.junit.Test;

public class LoginMenuTest {

    /**
     * One game is shared by every test in the class, and each test leaves it at the login screen
     * for the next.
     */
    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    @Test
    public void registrationCreatesAnAccountThatLogsIn() throws Exception {
        Play.press(Play.SOFT_RIGHT);
        Play.pick(Effects.registerButton);
        assertTrue(GameState.windowScreen instanceof Dialog3);
        // User name, password and its confirmation. Fire opens each field's box and Down moves to
        // the next, so the last Fire lands on the submit button.
        String[] fields = {"reg", "pw1", "pw1"};
        for (int i = 0; i < fields.length; i++) {
            Play.pressGame(Canvas.FIRE);
            Play.typeNative(fields[i]);
            Play.pressGame(Canvas.DOWN);
        }
        Play.pressGame(Canvas.FIRE);
        Play.await("the server's answer", new Play.Condition() {
            public boolean holds() {
                String text = Play.shownText();
                // No text is shown while the request is pending.
                return text != null && text.indexOf("created") >= 0;
            }
        });
        Play.pressGame(Canvas.FIRE);
        Play.login("reg", "pw1");
        Play.awaitScreen("the character create screen", CharacterCreateScreen.class);
        GameState.loginScreen.enter();
    }

    @Test
    public void theTextBoxOkLeavesTheRegisterDialogOpen() throws Exception {
        Play.press(Play.SOFT_RIGHT);
        Play.pick(Effects.registerButton);
        Dialog3 box = (Dialog3) GameState.windowScreen;
        // a tap on the user name field opens its text box; the OK's release then lands on the canvas, on Back
        Play.tapAt(GameCanvas.centerX, box.dialogY + 22 + TextBox.fieldHeight() / 2);
        Play.typeNative("tap");
        // The release is sent straight to the canvas at Back's position, as a native box's OK
        // release would be; the dialog must survive it.
        Play.canvas.pointerReleased(box.focusButton.posX, box.focusButton.posY);
        Play.frames(5);
        assertSame(box, GameState.windowScreen);
        Screen.await("tap");
        Play.tap(box.focusButton);
        Play.frames(5);
        assertNull(GameState.windowScreen);
    }

    @Test
    public void playNowLogsInAsAGuestThroughout() throws Exception {
        Play.press(Play.SOFT_RIGHT);
        Screen.await("Servers");
        Screen.await("Play now");
        Play.pickCommand(7);
        Play.awaitScreen("the guest's character create screen", CharacterCreateScreen.class);
        Screen.await("guest1"); // the issued user and password, in a message box over it
        Play.frames(20);
        // Twenty frames later the guest is still not asked for a name.
        assertFalse(Screen.shows("Enter a user name"));
        Play.press(Play.SOFT_RIGHT); // the box's Back
        Play.press(Play.SOFT_RIGHT);
        Play.awaitScreen("the login screen", Effects.class);
    }

    @Test
    public void theLoginOptionsAreKeptOverARestart() throws Exception {
        Play.login("kim", "pw");
        Play.awaitScreen("the character create screen", CharacterCreateScreen.class);
        Play.press(Play.SOFT_RIGHT);
        Play.awaitScreen("the login screen", Effects.class);
        Play.press(Play.SOFT_RIGHT);
        // Command 18 toggles remember login: it is off before the first restart and on again
        // before the second, which brings "kim" back.
        Play.pickCommand(6);
        Play.press(Play.SOFT_RIGHT);
        Play.pickCommand(18);
        restart();
        Play.frames(10);
        assertFalse("remember login is off", Screen.shows("kim"));
        Play.press(Play.SOFT_RIGHT);
        Screen.await(Strings.checkedPrefix + Strings.lowGraphicsLabel);
        Screen.await(Strings.uncheckedPrefix + Strings.toggleOptionLabel);
        Play.pickCommand(18);
        restart();
        Screen.await("kim");
        // the restarted game enters the world
        Play.login("kim", "pw");
        Play.awaitScreen("the character create screen", CharacterCreateScreen.class);
        Play.press(Play.SOFT_LEFT);
        Play.typeNative("kim");
        Screen.await("kim");
        Play.pressGame(Canvas.FIRE);
        Play.awaitScreen("the world", GameScreen2.class);
        Screen.await("kim");
        GameState.loginScreen.enter();
    }

    /** Leaves the game from the login menu and starts it again, a new MIDlet on the same record store. */
    private static void restart() throws Exception {
        Play.press(Play.SOFT_RIGHT);
        Play.pickCommand(4);
        Screen.await(Strings.exitConfirmMessage);
        // keys: Right lights Back, Left lights Exit again (the button fire runs)
        Dialog6 box = (Dialog6) GameState.currentDialog;
        Play.pressGame(Canvas.RIGHT);
        assertTrue(Play.lit(box.focusButton, box.altButton));
        Play.pressGame(Canvas.LEFT);
        assertTrue(Play.lit(box.altButton, box.focusButton));
        // fire ends the game loop, so the key is pressed without waiting for frames
        Play.canvas.keyPressed(Play.canvas.getKeyCode(Canvas.FIRE));
        Play.await("the game's end", new Play.Condition() {
            public boolean holds() {
                return GameMidlet.canvas == null;
            }
        });
        // The release pairs the press so the key is not left held.
        Play.canvas.keyReleased(Play.canvas.getKeyCode(Canvas.FIRE));
        // the game's classes stay loaded in this JVM: the options go back to what a new VM starts with
        GameState.lowGraphics = false;
        GameState.optionEnabled = false;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        Play.await("the new game's login screen", new Play.Condition() {
            public boolean holds() {
                return GameMidlet.canvas != null && GameState.currentScreen instanceof Effects;
            }
        });
        // The old canvas is gone, and Play must drive the new one.
        Play.canvas = (GameState) GameMidlet.canvas;
        // The new game reads its server list afresh, so the chosen entry is pointed back at the
        // local server's port.
        GameState.serverAddresses[GameState.serverIndex][GameState.selectedServer] = "localhost:" + Play.port;
    }
}
