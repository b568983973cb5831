/*
 * Handles the native text box's commands. It always hides the input field first. On OK it copies
 * the typed text into the field and passes it to whichever consumer is waiting: a pending name
 * submission, the main screen's focused item or the dialog's pending item. Every command then
 * returns the display to the full-screen game canvas.
 */
package game5;

import game5.com.silvershield.onepiece.GameMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public final class DialogCommandListener implements CommandListener {

    private InputField screen;

    DialogCommandListener(InputField screen) {
        this.screen = screen;
	}

	public final void commandAction(Command command, Displayable displayable) {
        InputField.isShowing = false;
		InputField.setActive(screen, false);
		if (command.getLabel().equals("OK")) {
            screen.setText(screen.textBox.getString());

			if (Manager.awaitingInput) {
				if (Manager.getInstance().nameField.getText().length() > 0) {

					Manager.getInstance().submit();
				}
				Manager.awaitingInput = false;
			} else if (GameCanvas.currentScreen == GameCanvas.mainScreen) {
				if (GameCanvas.mainScreen.contentPanel.focusedItem != null) {
					GameCanvas.mainScreen.contentPanel.applyInput(World.game.inputValue);
				}
			} else if (GameCanvas.dialogScreen != null && GameCanvas.currentScreen == GameCanvas.dialogScreen) {
				if (GameCanvas.dialogScreen.dialogPanel.pendingItem != null) {
					GameCanvas.dialogScreen.dialogPanel.confirm();
				} 
			}
		}
		// Cancel only drops a pending name request; the typed text is not copied.
		if (command.getLabel().equals("Cancel")) { 
			Manager.awaitingInput = false;
		}

        Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.canvas);
        ((Canvas) GameMidlet.canvas).setFullScreenMode(true);
		// Runs after the canvas is shown again, so freed text-box objects can be reclaimed.
		System.gc();
	}
}
