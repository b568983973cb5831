package game8;

/** One line of chat text with its sender, channel, colours and expiry. */
public class ChatLine {
	public String text;
	public String subtext = "";
	public String suffix = "";
	public String label = "";
	public String sender = "";
	public short senderId;
	public byte type;
	public byte style;
	public short channel;
	public int action = -1;
	public int color;
	public int colorIndex;
	public int iconId;
	public int lineCount = 1;
	public int rows = 1;
	public long expireTime = -1L;
	public long time;
	public long timer = -1L;
	/** Font of a server notice line; null uses the default. */
	public Fonts font;

	public ChatLine(String text, byte type) {
		this.text = text;
		this.type = type;
		this.style = type;
	}

	public void setFont(Fonts font) {
		this.font = font;
	}

	/** Shows the time left until expireTime as the right-hand label. */
	public void refresh() {
		// -1, the default and the value after finish, means no expiry, so the label is left as it
		// is.
		if (expireTime > 0L) {
			// Whole seconds, truncated: 2500 ms left shows "2", and a time already past shows "0".
			long left = (expireTime - System.currentTimeMillis()) / 1000L;
			if (left < 0L) {
				left = 0L;
			}
			label = String.valueOf(left);
		}
	}

	/** Counts the timer down to 0. */
	public void tick() {
		// From 3 the suffix reads "2", "1", "0", then stops changing.
		if (timer > 0L) {
			timer--;
			suffix = String.valueOf(timer);
		}
	}

	public void finish() {
		timer = -1L;
		expireTime = -1L;
	}
}
