/*
 * Handles the OK and Cancel commands of a native text entry screen opened for a TextBox. Any
 * command ends editing and closes the box. OK also commits the field's text and hands it to
 * whichever consumer is waiting, checked in order: a pending Manager, then the chat state, then
 * the input state. Finally the game canvas is shown again in full-screen mode.
 */
package game4;

import game4.com.silvershield.onepiece.GameMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public final class DialogCommandListener implements CommandListener {

   private TextBox owner;


   DialogCommandListener(TextBox owner) {
      super();
      this.owner = owner;
   }

   public final void commandAction(Command command, Displayable displayable) {
      TextBox.editing = false;
      TextBox.setOpen(this.owner, false);
      // Commands are told apart by their label text, so any other label only closes the editor.
      if(command.getLabel().equals("OK")) {
         this.owner.commit(this.owner.field.getString());
         if(Manager.pending) {
            if(Manager.get().owner.getText().length() > 0) {
               Manager.get().flush();
            }

            Manager.pending = false;
         } else if(GameState.current == GameState.chatState) {
            if(((InputScreen)GameState.chatState.screen).popup != null) {
               GameState.chatState.screen.addPlayerMessage(GameScreen.game.pendingText);
            }
         } else if(GameState.inputState != null && GameState.current == GameState.inputState && ((InputScreen)GameState.inputState.screen).popup != null) {
            GameState.inputState.screen.sendPendingText();
         }
      }

      if(command.getLabel().equals("Cancel")) {
         Manager.pending = false;
      }

      Display.getDisplay(GameMidlet.midlet).setCurrent(GameMidlet.canvas);
      ((Canvas)GameMidlet.canvas).setFullScreenMode(true);
      System.gc();
   }
}
