package game8;

/** Typewriter text: reveals one more character on each step. */
public class TextView {
	private String text = "";
	private int shown;
	private int x;
	private int y;
	private int width;
	private int color;
	private Fonts font;

	public void setText(String text, int color, int x, int y, int width, Fonts font) {
		this.text = text == null ? "" : text;
		this.color = color;
		this.x = x;
		this.y = y;
		this.width = width;
		this.font = font;
		this.shown = 0;
	}

	public void step() {
		if (shown < text.length()) {
			// Stops at the text length, so isDone stays true and further steps do nothing.
			shown++;
		}
	}

	public boolean isDone() {
		return shown >= text.length();
	}

	public void draw(GfxContext g, int align) {
		if (font != null && shown > 0) {
			// Only the revealed prefix is wrapped, so a word can move to the next line as it
			// grows.
			String[] lines = font.wrap(text.substring(0, shown), width);
			for (int i = 0; i < lines.length; i++) {
				font.drawString(g, lines[i], x, y + i * GameState.lineHeight, align);
			}
		}
	}
}
