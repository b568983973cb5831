package game8;

import java.util.Hashtable;

/** A cooldown counter, shared per cooldown id. */
public class CounterEntry {
	private static Hashtable counters = new Hashtable();
	public byte kind;
	public byte type;
	public int remaining;
	public int total;
	public long lastTime;
	public long resetTimer;

	/** The counter for id, created (ready) on first use. */
	public static CounterEntry get(int id) {
		Integer key = new Integer(id);
		CounterEntry entry = (CounterEntry) counters.get(key);
		if (entry == null) {
			entry = new CounterEntry();
			counters.put(key, entry);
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
		int h = remaining >= total ? size : size * remaining / total;
		g.setColor(0x000000);
		for (int i = 0; i < h; i += 2) {
			g.drawLine(x, y + i, x + size - 1, y + i);
		}
	}
}
