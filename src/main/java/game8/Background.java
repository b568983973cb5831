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
		rowsShown = rows;
	}

	/** After a member update (PacketHandler clan member list); paint reads source each frame. */
	public void refresh() {
	}

	/** One plain row a member, from what readItemEntry fills: name, then level and rank. */
	public void paint(GfxContext g) {
		// Only whole rows that fit in height are drawn; example: height 50 and lineHeight 14 show
		// 3 rows. source must be set first.
		for (int i = 0; i < source.size() && (i + 1) * GameState.lineHeight <= height; i++) {
			Item2 member = (Item2) source.get(i);
			int y = baseY + i * GameState.lineHeight;
			Fonts.small.drawString(g, member.playerName, baseX + 2, y, Fonts.LEFT);
			// Level and rank name are right-aligned at the row's right edge.
			Fonts.small.drawString(g, Strings.levelPrefix + " " + member.level + " " + Item2.typeName(member.rankLevel), baseX + width - 2, y, Fonts.RIGHT);
		}
		super.paint(g);
	}
}
