/*
 * Handles the OK and Cancel commands of a native text-entry screen owned by a Skin, then puts the
 * game canvas back in full-screen mode.
 */
package game3;

import game.com.silvershield.onepiece.GameMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public final class MenuCommandHandler implements CommandListener {

    private Skin owner;

    MenuCommandHandler(Skin owner) { this.owner = owner; }

    /**
     * Input is closed first. On OK the owner gets the field text. Then, if a Controller edit is
     * open, non-empty input is submitted; otherwise the chat screen shows the hero's pending
     * message, or the overlay screen sends on exit. Cancel ends editing.
     */
    public final void commandAction(Command cmd, Displayable d) {
        Skin.inputOpen = false;
        Skin.setActive(owner, false);
        if (cmd.getLabel().equals("OK")) {
            owner.onSubmit(owner.inputField.getString());
            if (Controller.editing) {
                if (Controller.current().input.getText().length() > 0) Controller.current().submit();
                Controller.editing = false;
            } else if (Game.currentScreen == Game.chatScreen) {
                if (((ChatMessage) Game.chatScreen.content).owner != null) {
                    Game.chatScreen.content.showNameMessage(GameWorldScreen.hero.pendingMessage);
                }
            } else if (Game.overlayScreen != null && Game.currentScreen == Game.overlayScreen) {
                if (((ChatMessage) Game.overlayScreen.content).owner != null) Game.overlayScreen.content.sendOnExit();
            }
        }
        if (cmd.getLabel().equals("Cancel")) Controller.editing = false;
        Display.getDisplay(GameMidlet.midlet).setCurrent(GameMidlet.canvas);
        ((Canvas) GameMidlet.canvas).setFullScreenMode(true);
        System.gc();
    }
}
