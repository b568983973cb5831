package game8;

import java.util.Vector;

/**
 * No copy has this class. Status lines of the packet log (DebugLog): the server's success and
 * notice texts, the logged-packet counter, and the line/position the server points at.
 */
public final class ChatManager2 {
	public static int count;
	public static int mode;
	public static int timer;
	public static Vector messages = new Vector();
	public static int focusLine;
	public static int focusPos;

	private ChatManager2() {
	}

	public static void addMessage(String text) {
		messages.addElement(text);
	}

	public static void setFocus(int line, int pos) {
		focusLine = line;
		focusPos = pos;
	}
}
