package game8;

import game8.com.silvershield.onepiece.GameMidlet;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * Starts the stand-in server (stubs/GameServer) on a free loopback port and the MIDlet headless in
 * MicroEmulator, then plays it through the canvas's own key handlers. Each test class runs in a JVM
 * of its own (surefire reuseForks=false), because the game keeps its state in statics.
 */
final class Play {

    interface Condition {
        boolean holds() throws InterruptedException;
    }

    static GameState canvas;

    /** The stand-in's port, for a second player (Bob). */
    static int port;

    static void start() throws Exception {
        // The server class sits in the default package, which a named package cannot import, so it
        // is loaded and called by reflection.
        final Class<?> server = Class.forName("GameServer");
        // Port 0 lets the system pick a free port; the one chosen is read back below.
        final ServerSocket socket = (ServerSocket) server.getMethod("listen", int.class).invoke(null, 0);
        port = socket.getLocalPort();
        final Method serve = server.getMethod("serve", ServerSocket.class);
        // Daemon threads never keep the JVM alive once the tests end.
        daemon(new Runnable() {
            public void run() {
                try {
                    serve.invoke(null, socket);
                } catch (Exception ignore) {
                }
            }
        });
        daemon(new Runnable() {
            public void run() {
                // The system class loader makes the MIDlet share the test's classes, so the
                // statics the test reads are the game's own.
                org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", GameMidlet.class.getName()});
            }
        });
        await("the login screen", new Condition() {
            public boolean holds() {
                return GameState.currentScreen instanceof Effects && GameMidlet.canvas != null;
            }
        });
        canvas = (GameState) GameMidlet.canvas;
        // Set while the login screen waits, before any login, so the connection goes to the local
        // server.
        GameState.serverAddresses[GameState.serverIndex][GameState.selectedServer] = "localhost:" + socket.getLocalPort();
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    static void await(String what, Condition c) throws InterruptedException {
        // Up to 60 seconds, polled every 20 ms.
        long end = System.currentTimeMillis() + 60000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Presses and releases a key, letting the game loop run a few frames in between. */
    static void press(int keyCode) throws InterruptedException {
        canvas.keyPressed(keyCode);
        // Three frames with the key held, so the game loop sees the press before the release.
        frames(3);
        canvas.keyReleased(keyCode);
        frames(3);
    }

    static void frames(int n) throws InterruptedException {
        long end = GameState.tick + n;
        // a loaded machine runs the game loop slowly: a key released before the loop saw it is lost
        for (long until = System.currentTimeMillis() + 30000; GameState.tick < end && System.currentTimeMillis() < until;) {
            Thread.sleep(10);
        }
        Thread.sleep(30);
    }

    static void pressGame(int gameAction) throws InterruptedException {
        press(canvas.getKeyCode(gameAction));
    }

    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    /** Types the account into the login screen's fields and presses the login soft key. */
    static void login(String user, String pass) throws InterruptedException {
        Effects screen = GameState.loginScreen;
        screen.userInput.setText(user);
        screen.passInput.setText(pass);
        press(SOFT_LEFT);
    }

    /** The text of the message box the game shows now, or null. */
    static String shownText() {
        GameScreen d = GameState.currentDialog;
        // Null when no message box is shown or it has no lines yet.
        if (!(d instanceof Dialog6) || ((Dialog6) d).lines == null) {
            return null;
        }
        StringBuffer b = new StringBuffer();
        String[] lines = ((Dialog6) d).lines;
        for (int i = 0; i < lines.length; i++) {
            // Lines are joined with single spaces: "You rest" and "at the inn." read as "You rest
            // at the inn.".
            b.append(i == 0 ? "" : " ").append(lines[i]);
        }
        return b.toString();
    }

    static void awaitScreen(String what, final Class screen) throws InterruptedException {
        await(what, new Condition() {
            public boolean holds() {
                return screen.isInstance(GameState.currentScreen);
            }
        });
    }

    /** Types into the phone's text box that fire opened, and presses its OK command. */
    static void typeNative(String text) throws Exception {
        await("the phone's text box", new Condition() {
            public boolean holds() {
                return textBoxShown();
            }
        });
        TextBox box = (TextBox) Display.getDisplay(GameMidlet.midlet).getCurrent();
        box.setString(text);
        // The Displayable offers no public getter for its listener or commands, so they are
        // reached by reflection.
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector list = (Vector) commands.invoke(box);
        for (int i = 0; i < list.size(); i++) {
            Command c = (Command) list.elementAt(i);
            // Every command labelled OK is fired; with none, the typed text stays unsent.
            if (c.getLabel().equals("OK")) {
                ((CommandListener) listener.invoke(box)).commandAction(c, box);
            }
        }
        // Time for the command's action to be handled before the next step.
        Thread.sleep(200);
    }

    /** Moves the open popup menu's selection onto the button and picks it. */
    static void pick(final Button target) throws InterruptedException {
        final PopupMenu menu = GameState.popupMenu;
        await("the menu listing " + target.label, new Condition() {
            public boolean holds() {
                return menu.isOpen && menu.items.indexOf(target) >= 0;
            }
        });
        // At most 20 Downs, so a selection that never reaches the button can't loop forever; fire
        // is pressed either way.
        for (int i = 0; i < 20 && menu.items.get(menu.selectedIndex) != target; i++) {
            pressGame(Canvas.DOWN);
        }
        pressGame(Canvas.FIRE);
        Thread.sleep(200);
    }

    /** Picks the button that runs this command from the open popup menu (either of the two), as pick does. */
    static void pickCommand(int command) throws InterruptedException {
        // The menu dialog, when open, is taken over the popup menu.
        PopupMenu menu = GameState.menuDialog != null && GameState.menuDialog.isOpen ? GameState.menuDialog : GameState.popupMenu;
        int at = -1;
        for (int i = 0; i < menu.items.size(); i++) {
            // No break: the last button with the command is the one picked.
            if (((Button) menu.items.get(i)).actionId == command) {
                at = i;
            }
        }
        if (at < 0) {
            throw new AssertionError("the menu has no command " + command);
        }
        for (int i = 0; i < 20 && menu.selectedIndex != at; i++) {
            pressGame(Canvas.DOWN);
        }
        pressGame(Canvas.FIRE);
        Thread.sleep(200);
    }

    /** Runs a world command (its command number) from the '#' menu's last tab, the world's main menu, as a key player picks it. */
    static void command(int action) throws InterruptedException {
        press('#');
        awaitScreen("the menu", TabScreen.class);
        TabScreen menu = (TabScreen) GameState.currentScreen;
        // At most 8 Downs to reach the list tab.
        for (int i = 0; i < 8 && !(menu.currentTab instanceof ListPanel); i++) {
            pressGame(Canvas.DOWN);
        }
        pressGame(Canvas.LEFT);
        // One Down for each row before the command's, counted on the list buildMainMenu builds;
        // with no such command, every row is passed.
        ObjectList list = GameState.mainScreen.buildMainMenu();
        for (int i = 0; i < list.size() && ((Button) list.get(i)).actionId != action; i++) {
            pressGame(Canvas.DOWN);
        }
        pressGame(Canvas.FIRE);
    }

    /** Logs a new account in, creates its character and waits for the world. */
    static void enterWorld(String user) throws Exception {
        start();
        login(user, "pw");
        awaitScreen("the character create screen", CharacterCreateScreen.class);
        Screen.await(Strings.create); // its soft keys are drawn: it takes keys
        // Keys pressed while the server's message is still being handled are lost.
        awaitMessageHandled();
        // the left soft key opens the name's text box; once a name is in, fire creates
        press(SOFT_LEFT);
        typeNative(user);
        // The name is drawn, so it is in and fire can create.
        Screen.await(user);
        pressGame(Canvas.FIRE);
        awaitScreen("the world", GameScreen2.class);
        Screen.await(Strings.chat); // the world's soft keys are drawn: it takes keys
        Thread.sleep(500);
    }

    /** Puts a skill (its row in the '#' menu's skills tab) on key 1, by the tab's right soft key and its slot menu, and goes back to the world. */
    static void skillOnKey1(int row) throws InterruptedException {
        press('#');
        pressGame(Canvas.DOWN);
        pressGame(Canvas.DOWN);
        pressGame(Canvas.RIGHT);
        for (int i = 0; i < row; i++) {
            pressGame(Canvas.DOWN);
        }
        press(SOFT_RIGHT);
        await("the slot menu", new Condition() {
            public boolean holds() {
                return GameState.popupMenu.isOpen;
            }
        });
        // below "SAVE SKILL": slot 1
        pressGame(Canvas.DOWN);
        pressGame(Canvas.FIRE);
        pressGame(Canvas.LEFT);
        press(SOFT_RIGHT);
        awaitScreen("the world", GameScreen2.class);
    }

    /** The right soft key (Tabs, Back) until the world is shown and takes keys again. */
    static void toTheWorld() throws InterruptedException {
        for (int i = 0; i < 3 && !(GameState.currentScreen instanceof GameScreen2); i++) {
            press(SOFT_RIGHT);
        }
        awaitScreen("the world", GameScreen2.class);
        Screen.await(Strings.chat);
    }

    /** A tap beside the open pop-up, at the canvas's right edge, closes it. */
    static void tapBesidePopup() throws InterruptedException {
        // Five pixels inside the right edge, at mid height: beside the pop-up.
        tapAt(GameCanvas.canvasWidth - 5, GameCanvas.centerY);
        await("the pop-up closed", new Condition() {
            public boolean holds() {
                return !GameState.popupMenu.isOpen;
            }
        });
    }

    /** Holds Down until the hero stands on the monsters' row. */
    static void toMonstersRow() throws InterruptedException {
        hold(Canvas.DOWN, "the monsters' row", new Condition() {
            public boolean holds() {
                return GameScreen2.game.posY >= 215;
            }
        });
    }

    /** Holds a key down until the condition holds. */
    static void hold(int gameAction, String what, Condition until) throws InterruptedException {
        int code = canvas.getKeyCode(gameAction);
        canvas.keyPressed(code);
        try {
            await(what, until);
        } finally {
            canvas.keyReleased(code);
        }
    }

    /** Walks toward the unit of that name until it is in sight, then cycles the target (key 0) until it is the focus, as a player does. */
    static void select(final String name) throws InterruptedException {
        for (int i = 0; i < GameScreen2.players.size(); i++) {
            final Unit unit = (Unit) GameScreen2.players.get(i);
            Condition inSight = new Condition() {
                public boolean holds() {
                    // Five short of the sight range, so the unit is well inside sight, not on its
                    // edge.
                    return Unit.distance(unit.posX, unit.posY, GameScreen2.game.posX, GameScreen2.game.posY) < Player.sightRange - 5;
                }
            };
            if (name.equals(unit.name) && !inSight.holds()) {
                // The walk is only sideways, toward the unit's x.
                hold(unit.posX > GameScreen2.game.posX ? Canvas.RIGHT : Canvas.LEFT, "the walk to " + name, inSight);
            }
        }
        // At most 20 presses of key 0; the await below then fails if the focus never comes.
        for (int i = 0; i < 20 && (GameScreen2.focus == null || !name.equals(GameScreen2.focus.name)); i++) {
            press('0');
        }
        await("the target " + name, new Condition() {
            public boolean holds() {
                return GameScreen2.focus != null && name.equals(GameScreen2.focus.name);
            }
        });
    }

    /**
     * Waits until the network's thread has handed on the server's message: a screen that a message opens is
     * shown before its opening ends, which clears the keys and the screen's fields, so a key pressed meanwhile is lost.
     */
    static void awaitMessageHandled() throws InterruptedException {
        final Thread reader = Manager.getInstance().reader;
        await("the server's message handled", new Condition() {
            public boolean holds() {
                // While dispatch is on the reader's stack, a message is still being handled.
                StackTraceElement[] stack = reader.getStackTrace();
                for (int i = 0; i < stack.length; i++) {
                    if (stack[i].getClassName().equals(Manager.class.getName()) && stack[i].getMethodName().equals("dispatch")) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Whether the button is lit and the other (if any) is not, read between two frames of the game loop:
     * a frame clears the light of every button before it lights the focused one again.
     */
    static boolean lit(Button on, Button off) {
        // Holding the canvas's lock keeps the read between two frames.
        synchronized (canvas) {
            return on.hovered && (off == null || !off.hovered);
        }
    }

    /** Touches the button where it is drawn, as a touch player does. */
    static void tap(Button b) throws InterruptedException {
        tapAt(b.posX, b.posY);
    }

    /** Touches the screen there and lifts, as a touch player does. */
    static void tapAt(int x, int y) throws InterruptedException {
        canvas.pointerPressed(x, y);
        // Held 150 ms, so the game sees the touch before the lift.
        Thread.sleep(150);
        canvas.pointerReleased(x, y);
        Thread.sleep(150);
    }

    /** Talks to the NPC of that name as a player does: targets it (select) and presses fire. */
    static void talkTo(String name) throws InterruptedException {
        select(name);
        pressGame(Canvas.FIRE);
    }

    /** Says a chat line, as the right soft key and the phone's text box do. */
    static void say(String text) throws Exception {
        press(SOFT_RIGHT);
        typeNative(text);
    }

    static boolean textBoxShown() {
        return Display.getDisplay(GameMidlet.midlet).getCurrent() instanceof TextBox;
    }
}
