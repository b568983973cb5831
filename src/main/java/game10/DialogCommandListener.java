/*
 * Handles the OK and Cancel commands of the text-input screen. The input and editing flags are
 * cleared first. On OK, the typed text is applied to the settings screen and then routed to
 * whichever consumer is waiting. Every command then returns the display to the game canvas in
 * full-screen mode.
 */
package game10;

import game10.com.silvershield.onepiece.GameMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public final class DialogCommandListener implements CommandListener {
    private Settings screen;

    DialogCommandListener(Settings s)
    {
        screen = s;
    }

    public final void commandAction(Command cmd, Displayable item)
    {
        // These flags are cleared before the label is checked, so any command ends the editing
        // state.
        Settings.inputShown = false;
        Settings.setEditing(screen, false);
        // Commands are matched by label text; any other label only clears the flags and restores
        // the canvas.
        if(cmd.getLabel().equals("OK"))
        {
            screen.applyText(screen.textField.getString());
            // Only one consumer gets the text: composing takes priority over the chat screen,
            // which takes priority over the input screen.
            if(Manager.composing)
            {
                // An empty message is not sent, but composing is still switched off.
                if(Manager.getInstance().input.getText().length() > 0)
                {
                    Manager.getInstance().send();
                }
                Manager.composing = false;
            } else
            if(GameState2.currentScreen == GameState2.chatScreen)
            {
                // The NPC is submitted only when its bubble holds a pending request.
                if(((ChatBubble)GameState2.chatScreen.content).pending != null)
                {
                    NPC2 npc = GameState2.chatScreen.content;
                    EventLayer ev = GameScreen.world.events;
                    npc.submit(ev);
                }
            } else
            if(GameState2.inputScreen != null && GameState2.currentScreen == GameState2.inputScreen)
            {
                if(((ChatBubble)GameState2.inputScreen.content).pending != null)
                {
                    GameState2.inputScreen.content.confirm();
                }
            }
        }
        if(cmd.getLabel().equals("Cancel"))
        {
            Manager.composing = false;
        }
        // Both OK and Cancel end here, so the game canvas always regains the display.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.canvas);
        ((Canvas)GameMidlet.canvas).setFullScreenMode(true);
        System.gc();
    }
}
