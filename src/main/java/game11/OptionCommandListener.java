/*
 * Handles the OK and Cancel commands from the native text entry screen of a TextField. Every
 * command first closes the owner field. On OK the typed text is committed to the owner and then
 * passed on to the first matching target: a pending Manager input is submitted if it is not empty,
 * else the chat screen sends its pending message, else the menu screen commits its input. The game
 * canvas is then shown again in full-screen mode.
 */
package game11;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import game11.com.silvershield.onepiece.GameMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public final class OptionCommandListener implements CommandListener {
    private TextField owner;

    OptionCommandListener(TextField owner) {
        this.owner = owner;
    }

    public final void commandAction(Command command, Displayable displayable) {
        TextField.editing = false;
        TextField.setOpen(this.owner, false);
        // Labels are matched exactly, so any other command only closes the field and restores the
        // canvas.
        if (command.getLabel().equals("OK")) {
            this.owner.commit(owner.input.getString());
            if (Manager.inputPending) {
                if (Manager.get().text.getText().length() > 0) {
                    Manager.get().submit();
                }
                // The pending flag is cleared even when the text was empty and nothing was
                // submitted.
                Manager.inputPending = false;
            } else if (GameState.activeScreen == GameState.chatScreen) {
                if (((ChatItem) GameState.chatScreen.content).inputField != null) {
                    GameState.chatScreen.content.sendText(GameScreen.world.pendingMessage);
                }
            } else if (GameState.menuScreen != null && GameState.activeScreen == GameState.menuScreen &&
                    ((ChatItem) GameState.menuScreen.content).inputField != null) {
                GameState.menuScreen.content.commitInput();
            }
        }
        if (command.getLabel().equals("Cancel")) {
            Manager.inputPending = false;
        }
        Display.getDisplay(GameMidlet.midlet).setCurrent(GameMidlet.canvas);
        ((Canvas) GameMidlet.canvas).setFullScreenMode(true);
        System.gc();
    }
}
