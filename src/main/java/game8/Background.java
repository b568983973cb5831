package game8;

/** Member list tab of the clan panel (ItemPanel): shows source; no copy keeps its drawing code. */
public class Background extends ChatBubble {
	public static int timer;
	public ObjectList source;

	public Background(String name, byte type) {
		super(name, type);
	}

	public void setBounds(int x, int y, int w, int h, int margin, int rows) {
		baseX = x;
		baseY = y;
		width = w;
		height = h;
		shadowOffset = margin;
		firstIndex = rows;
	}

	/** After a member update (PacketHandler clan member list); the tab draws nothing yet. */
	public void refresh() {
	}
}
