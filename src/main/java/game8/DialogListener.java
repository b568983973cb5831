/*
 * Handles the OK and Cancel commands of a text-entry dialog. It hides the owning TextBox and, on
 * OK, passes the typed text to the owner and then to whichever input is waiting: pending chat
 * input, the chat screen's tab, or the item panel's list. It then restores the full-screen game
 * canvas.
 */
package game8;

import game8.com.silvershield.onepiece.GameMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public final class DialogListener implements CommandListener {
    private TextBox owner;

    DialogListener(TextBox t) {
        owner = t;
    }

    public final void commandAction(Command c, Displayable d) {
        TextBox.active = false;
        TextBox.show(owner, false);
        // Pending chat input takes precedence over the current screen. Empty chat text is dropped,
        // but the pending flag is still cleared.
        if (c.getLabel().equals("OK")) {
            owner.onSubmit(owner.textField.getString());
            if (ChatInput.inputPending) {
                if (ChatInput.current().input.getText().length() > 0) {
                    ChatInput.current().submit();
                }
                ChatInput.inputPending = false;
            } else if (GameState.currentScreen == GameState.chatScreen) {
                if (GameState.chatScreen.currentTab.inputBox != null) {
                    GameState.chatScreen.currentTab.sendMessage(GameScreen2.game.name);
                }
            } else if (GameState.itemPanel != null && GameState.currentScreen == GameState.itemPanel && GameState.itemPanel.list.inputBox != null) {
                GameState.itemPanel.list.commit();
            }
        }
        if (c.getLabel().equals("Cancel")) {
            ChatInput.inputPending = false;
        }
        Display.getDisplay(GameMidlet.midlet).setCurrent(GameMidlet.canvas);
        ((Canvas) GameMidlet.canvas).setFullScreenMode(true);
        System.gc();
    }
}
