/*
 * Handles the OK and Cancel commands of a native text-entry box and then returns to the game
 * canvas. OK submits the typed text to the box and passes it on to the first waiting receiver: the
 * chat manager, the chat screen or the input screen. Cancel only ends chat input. Either way the
 * box is marked hidden first, and at the end the canvas is shown again in full-screen mode and
 * garbage collection is requested.
 */
package game6;

import game6.com.silvershield.onepiece.GameMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public final class DialogCommandListener implements CommandListener {
	   private TextBox box;
	   DialogCommandListener(TextBox box) {
	      this.box = box;
	   }
	   public final void commandAction(Command command, Displayable displayable) {
	      TextBox.showing = false;
	      TextBox.setShowing(this.box, false);
	      // Commands are told apart by their label text.
	      if(command.getLabel().equals("OK")) {
	         this.box.submit(this.box.textField.getString());
	         // Active chat is checked first, and its pending input is flushed only when it is not
	         // empty; the two screen holders are checked only when chat is not active.
	         if(Manager.chatActive) {
	            if(Manager.current().inputBox.getText().length() > 0) {
	               Manager.current().flushInput();
	            }

	            Manager.chatActive = false;
	         } else if(Game.currentScreen == Game.chatHolder) {
	            if(((InputScreen)Game.chatHolder.screen).input != null) {
	               Game.chatHolder.screen.sendText(GameScreen.gameData.pendingText);
	            }
	         } else if(Game.inputHolder != null && Game.currentScreen == Game.inputHolder && ((InputScreen)Game.inputHolder.screen).input != null) {
	            Game.inputHolder.screen.sendInput();
	         }
	      }

	      if(command.getLabel().equals("Cancel")) {
	         Manager.chatActive = false;
	      }

	      // This runs for every command, so the game screen comes back whatever was pressed.
	      Display.getDisplay(GameMidlet.midlet).setCurrent(GameMidlet.canvas);
	      ((Canvas)GameMidlet.canvas).setFullScreenMode(true);
	      System.gc();
	   }
	}
