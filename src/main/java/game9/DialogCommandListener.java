/*
 * Handles the OK and Cancel commands of the text box opened from Settings. On every command it
 * hides the input and ends editing. On "OK" it passes the text to screen.applyInput and then
 * routes it to a pending session input, the main chat screen, or the second chat screen. Finally
 * it restores the full-screen game canvas.
 */
package game9;

import game.com.silvershield.onepiece.GameMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

/**
 * Обработчик диалога ввода строки
 */
public final class DialogCommandListener
        implements CommandListener {
    private Settings screen;

    DialogCommandListener(Settings screen) {
        this.screen = screen;

    }

    public final void commandAction(Command cmd, Displayable inputBox) {
        Settings.inputVisible = false;
        Settings.setEditing(screen, false);
        // Commands are matched by label, so any other label only restores the display.
        if (cmd.getLabel().equals("OK")) {
            String text = screen.textBox.getString();
            screen.applyInput(text);
            if (Session.awaitingInput) {
                // A pending session input is sent only when it is not empty, and the pending flag
                // is then cleared.
                if (Session.getInstance().input.getText().length() > 0) {
                    Session.getInstance().send();
                }
                Session.awaitingInput = false;
            } else if (GameState.currentScreen == GameState.chatScreen) {
                if (((ChatItem) GameState.chatScreen.handler).menu != null) {
                    GameState.chatScreen.handler.sendTo(GameScreen.hero.id);
                }
            } else if (GameState.secondChatScreen != null && GameState.currentScreen == GameState.secondChatScreen && ((ChatItem) GameState.secondChatScreen.handler).menu != null){
                GameState.secondChatScreen.handler.send();
            }
        }
        if (cmd.getLabel().equals("Cancel")) {
            Session.awaitingInput = false;
        }
        // Switches back to the game canvas in full-screen mode after every command.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.canvas);
        ((Canvas) GameMidlet.canvas).setFullScreenMode(true);
        System.gc();
    }
}
