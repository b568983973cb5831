package game8;

/** Queue of message indexes a button shows one after another. */
public class Marquee {
	public int pending;
	public int shade;
	private int[] queue = new int[8];
	private int count;

	public void push(int index) {
		if (count == queue.length) {
			// A full queue doubles its capacity: 8 slots grow to 16, then 32.
			int[] grown = new int[count * 2];
			System.arraycopy(queue, 0, grown, 0, count);
			queue = grown;
		}
		queue[count++] = index;
		// Only an idle marquee takes the new head at once. Index 0 counts as idle, so a queue
		// headed by 0 still reads as having nothing pending.
		if (pending == 0) {
			pending = queue[0];
		}
	}

	/** Drops the shown message and moves to the next. */
	public void advance() {
		if (count > 0) {
			System.arraycopy(queue, 1, queue, 0, count - 1);
			count--;
		}
		// An empty queue leaves pending at 0.
		pending = count > 0 ? queue[0] : 0;
	}

	public void setShade(int shade) {
		this.shade = shade;
	}

	public static String textFor(int index) {
		return index >= 0 && index < Strings.messages.length ? Strings.messages[index] : "";
	}
	public void tick() { }
}
