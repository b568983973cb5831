/*
 * Draws and moves a companion sprite that follows an owning unit found by ownerId. The static
 * tables map each animation step to a row of a vertically stacked sprite sheet, and reset picks
 * one set of tables and the sheet's row count from controlType. Each update applies velocity,
 * advances the frame and, when idle or within 24 units of its target, calls chooseTarget to pick a
 * new spot near the owner, moving faster the farther the owner is. render draws the current row
 * with the owner's name above it. Until an owner is found, update retries every 100 ticks and
 * render draws at most the shadow.
 */
package game8;

public final class AnimatedSprite extends Catalog {

	/**
	 * Each row is one state's sequence, indexed by state; each entry is a sheet row that render
	 * multiplies by frameHeight, and repeated entries keep a row on screen over several frame
	 * steps.
	 */
	public static int[][] walkFrames;

	private static int[][] attackFrames, jumpFrames, hurtFrames;

	public static int[][] idleFrames;

	private static int[] defaultFrames;

	public static int[] altIdleFrames;
	public short spriteType;
	public byte controlType;
	public byte nameColor;
	public int frameDelay;
	public int shadowType;
	public int[][] sequences;
	public int[] idleSequence;
	public int frameCount;
	public int liftY;
	public boolean useIdleSequence;

	static {

		Static.regClass(3);
		// clears sets every table to null, so cinitclone must run again before any sprite is reset
		// or rendered after it.
		cinitclone();
	}

	public static void cinitclone() {

		walkFrames = new int[][] {

		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1 },

		{ 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6 },

		{ 7, 7, 7, 7, 7, 8, 8, 8 },

		{ 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 },
				{ 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 },

		};

		attackFrames = new int[][] {

		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1 },

		{ 1, 1, 1, 2, 2, 2, 1, 1, 1, 3, 3, 3 },

		{ 1, 1, 4, 4, 4, 4, 4, 4 },

		{ 1, 1, 1, 1, 1, 1, 1, 1 },

		{ 1, 1, 1, 1, 1, 1, 1, 1 }

		};

		jumpFrames = new int[][] {

		{ 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1,
				1 },

		{ 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5 },

		{ 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1 },

		{ 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1 },

		{ 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1 }

		};

		hurtFrames = new int[][] {

		{ 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2 },

		{ 0, 0, 0, 1, 1, 1, 2, 2, 2 },

		{ 0, 0, 0, 1, 1, 1, 2, 2, 2 },

		{ 0, 0, 0, 1, 1, 1, 2, 2, 2 },

		{ 0, 0, 0, 1, 1, 1, 2, 2, 2 }

		};

		idleFrames = new int[][] {

		{ 0, 0, 0, 0, 0, 1, 1, 1, 1, 1 },

		{ 2, 2, 3, 3, 4, 4 },

		{ 2, 2, 3, 3, 4, 4 },

		{ 2, 2, 3, 3, 4, 4 },

		{ 2, 2, 3, 3, 4, 4 }

		};

		defaultFrames = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2 };

		altIdleFrames = new int[] { 5, 5, 5, 5, 5, 5, 6, 6, 6,
				6, 6, 6, 5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 5, 5, 5, 5,
				5, 5, 6, 6, 6, 6, 6, 6 };

	}

	public AnimatedSprite(short Type, short CharID, short ActorID, byte ControlType) {

		// ownerId has to be set before reset, which looks the owner up by it.
		ownerId = CharID;

		this.reset(Type, ActorID, ControlType);
	}

	public final void reset(short Type, short id, byte control) {

		this.spriteType = Type;
		this.controlType = control;

		this.templateId = id;
		// Negative sizes make render measure the sheet again on its next draw.
		this.frameHeight = -1;
		this.frameWidth = -1;

		this.nameColor = 5;

		// The owner may not exist yet; update keeps retrying while it is null.
		this.owner = Unit.find(ownerId, (byte) 0);

		if (this.owner != null)
			this.attachTarget();

		this.frame = 0;
		this.frameDelay = 10;
		this.state = 0;

		this.setSpeed(5, 5);

		this.shadowType = 1;
		this.heightOffset = 0;

		// Each case picks the tables and frameCount, the number of rows the sheet's height is
		// split into; any other control type leaves sequences and idleSequence as they were.
		switch (this.controlType) {

		case 3:
		case 5:

			this.sequences = jumpFrames;
			this.idleSequence = jumpFrames[0];
			this.frameCount = 6;

			this.setSpeed(3, 3);

			// liftY raises the drawn sprite and heightOffset moves its anchor point above the
			// owner in attachTarget; a negative shadowType turns the shadow off.
			this.liftY = 10;
			this.shadowType = -1;
			this.heightOffset = 10;

			break;

		case 0:

			this.sequences = walkFrames;
			this.idleSequence = defaultFrames;
			this.frameCount = 9;

			break;

		case 2:

			this.sequences = attackFrames;
			this.idleSequence = attackFrames[0];
			this.frameCount = 5;

			break;

		case 4:

			this.sequences = hurtFrames;
			this.idleSequence = hurtFrames[0];
			this.frameCount = 3;

			this.liftY = 20;
			this.heightOffset = 15;

			break;

		case 21:

			this.setSpeed(6, 6);

			this.sequences = idleFrames;
			this.idleSequence = idleFrames[0];

			// Templates 55 and 56 use a 7-row sheet whose idle sequence alternates rows 5 and 6.
			if (this.templateId == 55 || this.templateId == 56) {

				this.frameCount = 7;
				this.idleSequence = altIdleFrames;

				if (this.templateId == 56)
					this.shadowType = 0;

			} else
				this.frameCount = 5;

			break;

		case 1:

			this.sequences = AnimationTable.frames;
			this.idleSequence = AnimationTable.frames[0];
			this.frameCount = 9;

			break;

		}

	}

	public final void render(GfxContext g) {

		Object itemClip = null;

		IconRef iconRef = Resources.load(this.templateId, Resources.iconGroup,
				(short) 1000);

		if (Settings.sceneType != 4 && this.shadowType >= 0)
			this.drawShadow(g, this.posX, -3, this.shadowType);

		if (this.owner == null)
			return;

		if (Settings.sceneType == 4 && this.owner.state == 4)
			return;

		int stateIndex;

		// States past the table fall back to sequence 0; with five sequences, state 5 from
		// chooseTarget gives 5 > 4, so stateIndex 0.
		if ((stateIndex = this.state) > this.sequences.length - 1)
			stateIndex = 0;

		// Wraps frame to 0 once it passes the end of whichever sequence is active, keeping the
		// lookup below in range.
		if (this.useIdleSequence && this.state == 0) {

			if (this.frame > this.idleSequence.length - 1)
				this.frame = 0;

		} else if (this.frame > this.sequences[stateIndex].length - 1)
			this.frame = 0;

		if (iconRef.image != null) {

			if (this.frameWidth < 0) {
				// For example a sheet 180 pixels high with frameCount 9 gives frameHeight 20, so
				// row 2 is cut from y 40.
				this.frameHeight = Bitmap.heightOf(iconRef.image.image) / this.frameCount;
				this.frameWidth = Bitmap.widthOf(iconRef.image.image);
			}

			int frameIndex = 0;

			if (this.useIdleSequence && this.state == 0)
				frameIndex = this.idleSequence[this.frame];
			else
				frameIndex = this.sequences[stateIndex][this.frame];

			// In state 4 the sprite body is not drawn, but the name still is.
			if (this.state != 4)
				g.drawRegion(iconRef.image, 0, frameIndex * this.frameHeight, this.frameWidth,
						this.frameHeight, (this.facing == 2 ? 2 : 0), this.posX, this.posY
								- this.liftY - this.owner.elevation / 10, 33);

		}

		if (Settings.sceneType != 4)
			Widget.drawText(g, this.owner.name, this.posX, this.posY - this.liftY - 1
					- this.frameHeight - 10, Fonts.CENTER, (int) this.nameColor);

	}

	public final void update() {

		if (this.owner == null) {

			if (GameState.tick % 100 == 0) {

				this.owner = Unit.find(ownerId, (byte) 0);

				if (this.owner != null)
					this.attachTarget();
			}

			return;
		}

		// At the start of an idle cycle there is a one-in-six chance (randomBelow(6) returning 0)
		// of playing the idle sequence instead.
		if (this.frame == 0 && this.state == 0)
			if (MathUtils.randomBelow(6) == 0)
				this.useIdleSequence = true;
			else
				this.useIdleSequence = false;

		this.posX += this.velX;
		this.posY += this.velY;

		this.updateMovement(true);

		this.advanceFrame();

		if (this.path == null)
			this.planRoute();

		// In state 0 a new target is chosen on every update; in state 1 only once the sprite is
		// within 24 units of its target.
		if (this.state == 0) {

			this.chooseTarget();

		} else if (this.state == 1)

		{
			int distance;

			if ((distance = Unit.distanceBetween(this.posX, this.posY, this.targetX, this.targetY)) <= 24)
				this.chooseTarget();
		}

		// Leaving state 0 drops the idle sequence so the new state plays its own table.
		if (this.state != 0 && this.useIdleSequence) {

			this.useIdleSequence = false;
		}
	}

	private void chooseTarget() {

		if (this.owner.actionLock != 0) {
			return;
		}

		// In scene type 4 the sprite is placed 30 units beside the owner's companion on the side
		// it faces and held in state 5.
		if (Settings.sceneType == 4) {

			if (this.owner.companion != null) {

				if (this.owner.companion.facing == 0)
					this.posX = this.owner.companion.posX + 30;
				else
					this.posX = this.owner.companion.posX - 30;

				this.posY = this.owner.companion.posY + 1;
				this.state = 5;

				this.targetX = this.posX;
				this.targetY = this.posY;

				this.facing = this.owner.companion.facing;
			}

			if (this.state == 1)
				this.state = 0;

		} else {

			int moving = 0;

			int distance = Unit.distanceBetween(this.posX, this.posY,
					this.owner.posX, this.owner.posY);

			int roll = MathUtils.randomBelow(100);

			// Speed tiers by distance: over 250 gives 14, over 150 gives 8, over 100 gives
			// baseSpeed; otherwise a 2% roll, or a 25% roll beyond 48, starts a move. At distance
			// 60, roll 10 moves and roll 30 stays.
			if (distance > 250) {
				this.setSpeed(14, 14);
				moving = 1;
			}

			if (moving == 0 && distance > 150) {
				this.setSpeed(8, 8);
				moving = 1;
			}

			if (moving == 0 && distance > 100) {
				this.setSpeed(baseSpeed, baseSpeed);
				moving = 1;
			}

			if (moving == 0 && roll < 2) {
				this.setSpeed(baseSpeed, baseSpeed);
				moving = 1;
			}

			if (moving == 0 && distance > 48 && roll < 25) {
				this.setSpeed(baseSpeed, baseSpeed);
				moving = 1;
			}

			int tries = 0;

			if (moving != 0) {

				// Pick a spot near the owner on a walkable tile, giving up after 10 tries.
				do {

					int x = 0, y = 0, tile;

					++tries;

					// Candidates lie 12 to 48 right of and 12 to 24 below the owner; while already
					// walking, y is 12 above for tries 1 to 4, then 12 below.
					x = this.owner.posX + MathUtils.randomRange(12, 48);
					y = this.owner.posY + MathUtils.randomRange(12, 24);

					if (this.state == 1)
						if (tries < 5)
							y = this.owner.posY - 12;
						else
							y = this.owner.posY + 12;

					// Only tiles 0 and 2 are accepted, except that the tenth try is taken whatever
					// its tile.
					if ((tile = GameState.map.tileAt(x, y)) != 0 && tile != 2
							&& tries < 10)
						continue;

					this.targetX = x;
					this.targetY = y;

					break;

				} while (true);

			}

		}

	}

	private void attachTarget() {

		this.posX = this.owner.posX;
		this.posY = this.owner.posY - this.heightOffset;

		this.targetX = this.owner.posX;
		this.targetY = this.owner.posY - this.heightOffset;

		// Snaps the sprite onto the owner, raised by heightOffset, and marks the owner as having a
		// companion; the name turns color 0 when the owner is GameScreen2.game.
		this.owner.hasCompanion = true;

		if (this.owner == GameScreen2.game) {
			this.nameColor = 0;
		}
	}

	public final void setAttacking() {
		// Restarts the attack from frame 0 unless it is already attacking or in state 4.
		if (this.state != 2 && this.state != 4) {
			this.state = 2;
			this.frame = 0;
		}
	}

	public static void clears() {

		walkFrames = null;
		attackFrames = null;
		jumpFrames = null;
		hurtFrames = null;
		idleFrames = null;
		defaultFrames = null;
		altIdleFrames = null;

	}

}
