package game8;

/**
 * Stand-in: a map background/overlay effect layer (kind, parameter). Its drawing is lost in every copy;
 * this one keeps the kind and a frame counter and draws nothing.
 */
public class Tween {
	public byte kind;
	public byte param;
	public int frame;

	public Tween(byte kind, byte param) {
		this.kind = kind;
		this.param = param;
	}

	public void paintBack(GfxContext g) {
	}

	public void paintFront(GfxContext g) {
	}

	/**
	 * step and update both add one, so a caller using both counts two frames per tick.
	 */
	public void step() {
		frame++;
	}

	public void update() {
		frame++;
	}
}
