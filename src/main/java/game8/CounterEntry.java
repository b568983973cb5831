package game8;


/** A cooldown counter, shared per cooldown id. */
public class CounterEntry {
	public byte type;
	public int remaining;
	public int total;
	public long lastTime;

	/** The counter for id, created (ready, counting from now) on first use; Player.update counts down every counter in Player.stats. */
	public static CounterEntry get(int id) {
		String key = String.valueOf(id);
		CounterEntry entry = (CounterEntry) Player.stats.get(key);
		if (entry == null) {
			entry = new CounterEntry();
			entry.lastTime = GameState.currentTime;
			Player.stats.put(key, entry);
		}
		return entry;
	}

	public boolean isReady() {
		return remaining <= 0;
	}

	/** While running, shades the part of a size x size cell still to wait (from the top). */
	public void draw(GfxContext g, int x, int y, int size) {
		if (remaining <= 0 || total <= 0) {
			return;
		}
		int shadeHeight = remaining >= total ? size : size * remaining / total;
		g.setColor(0x000000);
		for (int i = 0; i < shadeHeight; i += 2) {
			g.drawLine(x, y + i, x + size - 1, y + i);
		}
	}
}
