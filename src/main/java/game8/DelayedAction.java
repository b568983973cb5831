package game8;

/** A timed action queued on a unit (kind, value), e.g. a damage/heal display applied a little later. */
public class DelayedAction extends Actor {
	public DelayedAction(Unit owner, short kind, short value) {
		this.owner = owner;
		this.source = owner;
		this.kind = kind;
		this.effectValue = value;
		// Runs for 10 updates; a null owner leaves the position at its default.
		this.lifetime = 10;
		if (owner != null) {
			this.x = owner.x;
			this.y = owner.y;
		}
	}

	public void update() {
		super.update();
		// Finished once age reaches lifetime, and stays finished from then on.
		if (age >= lifetime) {
			finished = true;
		}
	}
}
