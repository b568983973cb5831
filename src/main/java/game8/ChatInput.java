package game8;

/**
 * The chat text input of the world screen (GameScreen2 command 17). Typing happens in the native text
 * box (TextBox.show); DialogListener submits it while inputPending is set. While active, soft-key
 * buttons go to dispatch instead of the screen.
 */
public final class ChatInput {
    public static boolean active;
    public static boolean inputPending;
    private static ChatInput instance;

    public TextBox input;
    /** Private-message form (GameScreen2 commands 12/13): the text and the receiver; an empty receiver says it on the map. */
    public TextBox messageField;
    public TextBox receiverField;

    public static ChatInput getInstance() {
        // The instance is created on first use. The constructor is public, so other instances can
        // still exist.
        if (instance == null) {
            instance = new ChatInput();
        }
        return instance;
    }

    public ChatInput() {
        messageField = new TextBox(0, 0, GameCanvas.canvasWidth);
        // input and messageField are one TextBox, so send clears the chat line as well.
        input = messageField;
        receiverField = new TextBox(0, 0, GameCanvas.canvasWidth);
    }

    public static ChatInput current() {
        return getInstance();
    }

    /** Opens the native text box for one chat line. */
    public final void open() {
        if (input == null) {
            input = new TextBox(0, 0, GameCanvas.canvasWidth);
        }
        // The text is cleared before the box opens, so a new line never starts with old text.
        input.setText("");
        // This is set before show so DialogListener submits what is typed.
        inputPending = true;
        TextBox.show(input, true);
    }

    /** Says the typed line on the map (channel 0); the server echoes it back as a speech bubble. */
    public final void submit() {
        // A line of blanks sends nothing, but it is still cleared and closes the input.
        String text = input.getText().trim();
        if (text.length() > 0) {
            Network.getInstance().sendChat((byte) 0, text, 0, (byte) 0);
        }
        input.setText("");
        active = false;
    }

    /** Closes the input without sending (the fields keep their text until send or the next open). */
    public final void close() {
        active = false;
        inputPending = false;
    }

    /** Sends message to receiver as a private message, or on channel when no receiver is given; flag goes out as the chat flag byte. */
    public final void send(boolean flag, byte channel, String message, String receiver) {
        // A receiver of only spaces counts as none and goes to the channel.
        if (receiver != null && receiver.trim().length() > 0) {
            Network.getInstance().sendChatMessage(receiver.trim(), message);
        } else {
            Network.getInstance().sendChat(channel, message, 0, (byte) (flag ? 1 : 0));
        }
        if (messageField != null) {
            messageField.setText("");
        }
    }

    /** Button actions while the input is active: 0 sends the line, anything else closes it. */
    public final void dispatch(int action, int param) {
        if (action == 0) {
            submit();
        } else {
            // Cancel clears the text, unlike close, which keeps it.
            input.setText("");
            active = false;
        }
    }
}
