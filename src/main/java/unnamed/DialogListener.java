/*
 * Handles the commands of a text-entry dialog. On OK the typed text goes to the owning screen,
 * then one follow-up runs: a pending platform prompt is committed, the chat menu submits the
 * current entry, or the overlay menu confirms. Every command, whatever its label, ends by showing
 * the full-screen game canvas again.
 */
package unnamed;

import com.silvershield.onepiece.GameMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public final class DialogListener implements CommandListener {
    private Screen owner;

    DialogListener(Screen screenObj) {
        owner = screenObj;
    }

    public final void commandAction(Command cmd, Displayable d) {
        // The dialog flags are cleared before the owner's callback runs.
        Screen.dialogOpen = false;
        Screen.setActive(owner, false);
        if (cmd.getLabel().equals("OK")) {
            owner.onTextEntered(owner.inputField.getString());

            if (Platform.prompting) {
                // The pending input is committed only when it is non-empty, but the prompting flag
                // is cleared either way.
                if (Platform.current().pendingInput.text().length() > 0)
                    Platform.current().commit();

                Platform.prompting = false;
            } else if (Game.currentScreen == Game.chatScreen) {
                if (((ChatBubble) Game.chatScreen.panel).menu != null)
                    Game.chatScreen.panel.submit(GameWorldScreen.game.currentEntry);
            } else if (Game.overlayScreen != null && Game.currentScreen == Game.overlayScreen && ((ChatBubble) Game.overlayScreen.panel).menu != null) {
                Game.overlayScreen.panel.confirm();
            }
        }
        // Cancel only clears the prompt flag, and the typed text is dropped.
        if (cmd.getLabel().equals("Cancel"))
            Platform.prompting = false;

        // Reached for any command label, so the canvas always comes back after the dialog closes.
        Display.getDisplay(GameMidlet.midlet).setCurrent(GameMidlet.canvas);
        ((Canvas) GameMidlet.canvas).setFullScreenMode(true);
        System.gc();
    }
}
