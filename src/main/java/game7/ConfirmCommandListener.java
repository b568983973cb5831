/*
 * Handles the OK and Cancel commands of the text box owned by a Config2. On OK it passes the typed
 * text to the owner, then either submits the manager's input field or forwards to whichever chat
 * screen is showing. Every command returns the display to the game canvas in full-screen mode.
 */
package game7;

import g.com.silvershield.onepiece.GameMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public final class ConfirmCommandListener implements CommandListener 
{
	private Config2 owner;

	ConfirmCommandListener(Config2 config) 
	{
		owner = config;
	}

	public void commandAction(Command command, Displayable displayable) 
	{
		// These flags are cleared before the label is checked, so Cancel also ends text entry.
		Config2.textEntryActive = false;

		Config2.setPending(owner, false);

		if (command.getLabel().equals("OK")) 
		{
			owner.applyText(owner.textBox.getString());
			// A pending manager input takes priority over the chat screens; it is submitted only
			// when non-empty, but the flag is cleared either way.
			if (Manager.pendingInput) 
			{
				if((Manager.getInstance().inputField.getText()).length() > 0)
				{
					Manager.getInstance().submit();
				}

				Manager.pendingInput = false;
			}
			else if(GameState.currentScreen == GameState.chatScreen) 
			{
				if (((ChatBubble) GameState.chatScreen.content).nameTag != null) 
				{
					GameState.chatScreen.content.send(GameScreen2.session.targetName);
				}
			}
			else if (GameState.secondChatScreen != null && GameState.currentScreen == GameState.secondChatScreen)
			{
				if (((ChatBubble) GameState.secondChatScreen.content).nameTag != null) 
				{
					GameState.secondChatScreen.content.confirm();
				}
			}
		}

		if (command.getLabel().equals("Cancel"))
		{
			Manager.pendingInput = false;
		}
		// This runs for any command, not just OK or Cancel.
		Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.canvas);

		((Canvas) GameMidlet.canvas).setFullScreenMode(true);

		System.gc();
	}
}
