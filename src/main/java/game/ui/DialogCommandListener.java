/*
 * Receives the OK or Cancel command from the native text box that a TextField opens. It marks
 * input inactive and closes the field, and on OK it copies the typed text into the field. The text
 * then goes to the Manager if it is awaiting input, otherwise to the chat or message screen
 * currently shown. Every command then returns the display to the game canvas in full-screen mode.
 */
package game.ui;

import game.ui.com.silvershield.onepiece.GameMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public final class DialogCommandListener implements CommandListener {

    private TextField owner;

    DialogCommandListener(TextField owner) {
        this.owner = owner;
    }

    public final void commandAction(Command cmd, Displayable d) {
        TextField.inputActive = false;
        TextField.setOpen(owner, false);
        if (cmd.getLabel().equals("OK")) {
            owner.setText(owner.textBox.getString());

            // A pending Manager request takes priority over the chat screens, and it is confirmed
            // only when its input is non-empty.
            if (Manager.awaitingInput) {
                if (Manager.getInstance().input.getText().length() > 0) {
                    Manager.getInstance().confirm();
                }
                Manager.awaitingInput = false;
            } else if (GameState.currentScreen == GameState.chatScreen) {
                if (((ChatEntry) GameState.chatScreen.content).balloon != null) {
                    GameState.chatScreen.content.sendText(World.game.inputText);
                }
            } else if (GameState.messageScreen != null &&
                    GameState.currentScreen == GameState.messageScreen) {
                if (((ChatEntry) GameState.messageScreen.content).balloon != null) {
                    GameState.messageScreen.content.submit();
                }
            }
        }

        if (cmd.getLabel().equals("Cancel")) {
            Manager.awaitingInput = false;
        }

        // Runs for every command, so the game canvas always regains the display.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.canvas);
        ((Canvas) GameMidlet.canvas).setFullScreenMode(true);
        System.gc();
    }

}
