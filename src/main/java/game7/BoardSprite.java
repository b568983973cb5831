/*
 * BoardSprite is an Actor2 whose constructors copy an id, variant, position, layer and owner, then
 * set stage to 1 and call applyState. Some forms also record GameState.currentTime with a time
 * limit, take explicit cell sizes, or copy the size of a looked-up target actor. Class loading
 * registers id 87 and fills a color table shared by all instances.
 */
package game7;

public final class BoardSprite extends Actor2 {

	// ── Instance fields ─────────────────────────────────────────────
	private byte variant = 0;
	private ObjectList particles = new ObjectList();
	private ObjectList extras = new ObjectList();
	private int phase = 0;
	private int patternIndex = 0;
	private int extent;
	private Actor target;
	private boolean active = true;
	private int[] pattern;
	private int[][] grid;
	private long startTime;
	private int timeLimit;
	private int[] offsets;
	private int burst = 0;
	/**
	 * Five values, each repeated three times in a row.
	 */
	private int[] sequence = {//
		0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4};
	private int cooldown;
	private static int[][] colorTable;
	private int[] colors;
	private int colorIndex = 0;
	private int burstCount;
	private int bonus;

	{
		// Runs before every constructor body, so mode is 0 whenever applyState is called.
		super.mode = 0;
	}

	// ── Static data ─────────────────────────────────────────────────
	static {
		// Registration runs once at class load, before the color table is filled.
		Static.regClass(87);
		cinitclone();
	}

	// Fills the shared color table.
	public static void cinitclone() {
		colorTable = new int[][]{//
			{ -466912, -479160, -1}, { -9732096, -4133256, -1}, { -14369793, -4790017, -1}};
	}

	// ── Constructors & overloads ────────────────────────────────────
	public BoardSprite(
		final short spriteId,
		final byte type,
		final int x,
		final int y,
		final int limit,
		final byte layer,
		final Actor owner) {
		this.spriteId = spriteId;
		variant = type;
		posX = x;
		posY = y;
		this.layer = layer;
		// Only this form and the target form record a start time with a limit; the others leave
		// both at 0.
		timeLimit = limit;
		startTime = GameState.currentTime;
		this.owner = owner;
		stage = 1;
		applyState();
	}

	public BoardSprite(
		final short spriteId,
		final byte type,
		final int x,
		final int y,
		final byte layer,
		final Actor owner) {
		this.spriteId = spriteId;
		variant = type;
		posX = x;
		posY = y;
		this.layer = layer;
		this.owner = owner;
		stage = 1;
		applyState();
	}

	// The id, type and layer arguments are ignored: this form always builds sprite 169.
	public BoardSprite(
		final short spriteId,
		final byte type,
		final int x,
		final int y,
		final byte layer) {
		this.spriteId = 169;
		variant = 0;
		posX = x;
		posY = y;
		this.layer = 0;
		stage = 1;
		applyState();
	}

	public BoardSprite(
		final short spriteId,
		final byte type,
		final int x,
		final int y,
		final int width,
		final int height,
		final byte layer,
		final Actor owner) {
		this.spriteId = spriteId;
		variant = type;
		posX = x;
		posY = y;
		// Only this form sets cell sizes from arguments.
		cellW =
			width;
		cellH =
			height;
		this.layer = layer;
		this.owner = owner;
		stage = 1;
		applyState();
	}

	public BoardSprite(
		final short spriteId,
		final byte type,
		final int x,
		final int y,
		final short ownerX,
		final byte mask,
		final byte layer,
		final Actor owner,
		final int frame) {
		this.spriteId = spriteId;
		variant = type;
		posX = x;
		posY = y;
		this.layer = layer;
		this.owner = owner;
		target =
			Actor.lookup(

			ownerX,
			mask);
		if (target ==

			null) {
			// With no matching actor, construction stops here: stage is not set and applyState is
			// not called.
			markDone();
			return;
		}
		timeLimit = frame;
		startTime =

			GameState.currentTime;
		// The size is copied from the target before updateBounds so the bounds match it.
		cellW =

			target.width;
		cellH =

			target.height;
		updateBounds();
		stage = 1;
		applyState();
	}

}
