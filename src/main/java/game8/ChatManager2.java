package game8;

/**
 * No copy has this class. Status lines of the packet log (DebugLog): the server's success and
 * notice texts, the logged-packet counter, and the line/position the server points at.
 */
public final class ChatManager2 {
	public static int count;
	public static int mode;
	public static int timer;
	public static int focusLine;
	public static int focusPos;

	private ChatManager2() {
	}

	/** The line goes into the HUD's chat log (Cursor.chatLog), whose newest line the world shows. */
	public static void addMessage(String text) {
		// Type 0; showChat inserts at index 0, so this becomes the newest line.
		Cursor.showChat(new ChatLine(text, (byte) 0));
	}

	public static void setFocus(int line, int pos) {
		// Neither value is range-checked here.
		focusLine = line;
		focusPos = pos;
	}
}
