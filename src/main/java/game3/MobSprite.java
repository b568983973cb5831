/*
 * Animates a companion sprite that follows an actor looked up by actorId. It wanders to nearby
 * walkable spots and speeds up the farther it falls behind. The static initializer builds shared
 * frame tables through cinitclone, one row per state, and clears releases them; setup picks a
 * table, sheet column count, speed and offsets by kind. On each tick update moves the sprite and
 * calls chooseTarget, while paint uses state and animFrame to cut one column from the sprite sheet
 * and draws it with a shadow and the actor's name.
 */
package game3;

public final class MobSprite extends Catalog {

	public static int[][] frameTable;
	private static int[][] frameTableB;
	private static int[][] frameTableC;
	private static int[][] frameTableD;
	public static int[][] frameTableE;
	private static int[] frameDefault;
	public static int[] frameJump;

	static {
		Static.regClass(3);
		cinitclone();
	}

	/**
	 * Each table is indexed [state][step], and each entry is a sheet column used for one animation
	 * step, so repeated values hold a column for several steps. In arrays that are zero-filled and
	 * only set from a later slot, the leading steps use column 0. All instances share these
	 * tables.
	 */
	public static void cinitclone() {
		int[][] animTable0 = new int[5][];
		int[] states0_0 = new int[14];
		states0_0[9] = 1;
		states0_0[10] = 1;
		states0_0[11] = 1;
		states0_0[12] = 1;
		states0_0[13] = 1;
		animTable0[0] = states0_0;
		animTable0[1] = new int[]{3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6};
		animTable0[2] = new int[]{7, 7, 7, 7, 7, 8, 8, 8};
		animTable0[3] = new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
		animTable0[4] = new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
		frameTable = animTable0;
		int[][] animTable1 = new int[5][];
		int[] states1_0 = new int[14];
		states1_0[9] = 1;
		states1_0[10] = 1;
		states1_0[11] = 1;
		states1_0[12] = 1;
		states1_0[13] = 1;
		animTable1[0] = states1_0;
		animTable1[1] = new int[]{1, 1, 1, 2, 2, 2, 1, 1, 1, 3, 3, 3};
		animTable1[2] = new int[]{1, 1, 4, 4, 4, 4, 4, 4};
		animTable1[3] = new int[]{1, 1, 1, 1, 1, 1, 1, 1};
		animTable1[4] = new int[]{1, 1, 1, 1, 1, 1, 1, 1};
		frameTableB = animTable1;
		int[][] animTable2 = new int[5][];
		int[] states2_0 = new int[24];
		states2_0[6] = 1;
		states2_0[7] = 1;
		states2_0[8] = 1;
		states2_0[9] = 1;
		states2_0[10] = 1;
		states2_0[11] = 1;
		states2_0[12] = 2;
		states2_0[13] = 2;
		states2_0[14] = 2;
		states2_0[15] = 2;
		states2_0[16] = 2;
		states2_0[17] = 2;
		states2_0[18] = 1;
		states2_0[19] = 1;
		states2_0[20] = 1;
		states2_0[21] = 1;
		states2_0[22] = 1;
		states2_0[23] = 1;
		animTable2[0] = states2_0;
		animTable2[1] = new int[]{3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5};
		int[] states2_2 = new int[12];
		states2_2[3] = 1;
		states2_2[4] = 1;
		states2_2[5] = 1;
		states2_2[6] = 2;
		states2_2[7] = 2;
		states2_2[8] = 2;
		states2_2[9] = 1;
		states2_2[10] = 1;
		states2_2[11] = 1;
		animTable2[2] = states2_2;
		int[] states2_3 = new int[12];
		states2_3[3] = 1;
		states2_3[4] = 1;
		states2_3[5] = 1;
		states2_3[6] = 2;
		states2_3[7] = 2;
		states2_3[8] = 2;
		states2_3[9] = 1;
		states2_3[10] = 1;
		states2_3[11] = 1;
		animTable2[3] = states2_3;
		int[] states2_4 = new int[12];
		states2_4[3] = 1;
		states2_4[4] = 1;
		states2_4[5] = 1;
		states2_4[6] = 2;
		states2_4[7] = 2;
		states2_4[8] = 2;
		states2_4[9] = 1;
		states2_4[10] = 1;
		states2_4[11] = 1;
		animTable2[4] = states2_4;
		frameTableC = animTable2;
		int[][] animTable3 = new int[5][];
		int[] states3_0 = new int[18];
		states3_0[6] = 1;
		states3_0[7] = 1;
		states3_0[8] = 1;
		states3_0[9] = 1;
		states3_0[10] = 1;
		states3_0[11] = 1;
		states3_0[12] = 2;
		states3_0[13] = 2;
		states3_0[14] = 2;
		states3_0[15] = 2;
		states3_0[16] = 2;
		states3_0[17] = 2;
		animTable3[0] = states3_0;
		int[] states3_1 = new int[9];
		states3_1[3] = 1;
		states3_1[4] = 1;
		states3_1[5] = 1;
		states3_1[6] = 2;
		states3_1[7] = 2;
		states3_1[8] = 2;
		animTable3[1] = states3_1;
		int[] states3_2 = new int[9];
		states3_2[3] = 1;
		states3_2[4] = 1;
		states3_2[5] = 1;
		states3_2[6] = 2;
		states3_2[7] = 2;
		states3_2[8] = 2;
		animTable3[2] = states3_2;
		int[] states3_3 = new int[9];
		states3_3[3] = 1;
		states3_3[4] = 1;
		states3_3[5] = 1;
		states3_3[6] = 2;
		states3_3[7] = 2;
		states3_3[8] = 2;
		animTable3[3] = states3_3;
		int[] states3_4 = new int[9];
		states3_4[3] = 1;
		states3_4[4] = 1;
		states3_4[5] = 1;
		states3_4[6] = 2;
		states3_4[7] = 2;
		states3_4[8] = 2;
		animTable3[4] = states3_4;
		frameTableD = animTable3;
		int[][] animTable4 = new int[5][];
		int[] states4_0 = new int[10];
		states4_0[5] = 1;
		states4_0[6] = 1;
		states4_0[7] = 1;
		states4_0[8] = 1;
		states4_0[9] = 1;
		animTable4[0] = states4_0;
		animTable4[1] = new int[]{2, 2, 3, 3, 4, 4};
		animTable4[2] = new int[]{2, 2, 3, 3, 4, 4};
		animTable4[3] = new int[]{2, 2, 3, 3, 4, 4};
		animTable4[4] = new int[]{2, 2, 3, 3, 4, 4};
		frameTableE = animTable4;
		int[] defaultFrames = new int[14];
		defaultFrames[9] = 2;
		defaultFrames[10] = 2;
		defaultFrames[11] = 2;
		defaultFrames[12] = 2;
		defaultFrames[13] = 2;
		frameDefault = defaultFrames;
		frameJump = new int[]{5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6};
	}

	/**
	 * actorId is assigned before setup because setup looks the actor up with it.
	 */
	public MobSprite(short entityId, short actorId, short spriteId, byte kind) {
		this.actorId = actorId;
		this.setup(entityId, spriteId, kind);
	}

	/**
	 * Resets the animation and movement defaults and, when the actor already exists, places the
	 * sprite on it. frameWidth and frameHeight are set to -1 so that paint measures the sheet
	 * again. Kind 2, and kind 21 with a spriteId other than 55 or 56, break out to use 5 columns;
	 * the other handled kinds return with their own values, and unknown kinds leave frames and
	 * frameColumns unchanged.
	 */
	public final void setup(short entityId, short spriteId, byte kind) {
		this.entityId = entityId;
		this.kind = kind;
		this.spriteId = spriteId;
		this.frameWidth = -1;
		this.frameHeight = -1;
		this.nameColor = 5;
		this.actor = Actor2.find(this.actorId, (byte) 0);
		if (this.actor != null) {
			snapToActor();
		}

		this.animFrame = 0;
		this.stepTime = 10;
		this.state = 0;
		this.setSpeed(5, 5);
		this.shadowType = 1;
		this.spawnOffsetY = 0;
		switch (this.kind) {
			case 0: {
				frames = frameTable;
				currentFrames = frameDefault;
				this.frameColumns = 9;
				return;
			}
			case 1: {
				frames = Animations.d;
				currentFrames = Animations.d[0];
				this.frameColumns = 9;
				return;
			}
			case 2: {
				frames = frameTableB;
				currentFrames = frameTableB[0];
				break;
			}
			// Kinds 3 and 5 share one table, a slower speed, a 10-pixel hover, no shadow and a
			// 10-pixel spawn offset.
			case 3: 
			case 5: {
				frames = frameTableC;
				currentFrames = frameTableC[0];
				this.frameColumns = 6;
				this.setSpeed(3, 3);
				this.hoverHeight = 10;
				this.shadowType = -1;
				this.spawnOffsetY = 10;
				return;
			}
			case 4: {
				frames = frameTableD;
				currentFrames = frameTableD[0];
				this.frameColumns = 3;
				this.hoverHeight = 20;
				this.spawnOffsetY = 15;
				return;
			}
			case 21: {
				this.setSpeed(6, 6);
				frames = frameTableE;
				currentFrames = frameTableE[0];
				// Sprites 55 and 56 use 7 columns and frameJump as their alternate idle frames; 56
				// also switches to shadow type 0.
				if (this.spriteId != 55 && this.spriteId != 56) break;
				this.frameColumns = 7;
				currentFrames = frameJump;
				if (this.spriteId == 56) {
					this.shadowType = 0;
				}
				return;
			}
			default: {
				return;
			}
		}
		this.frameColumns = 5;
	}

	/**
	 * The shadow is drawn before the actor check, so it shows even while the actor is still
	 * missing. In display mode 4, an actor in state 4 hides the sprite entirely.
	 */
	public final void paint(Graphics2 g) {
		Frame animImage = Animator.lookup(this.spriteId, Animator.defaultSheet, (short) 1000);
		if (Config.displayMode != 4 && this.shadowType >= 0) {
			this.shadowX(g, posX, -3, this.shadowType);
		}

		if (this.actor == null) {
			return;
		}

		if (Config.displayMode == 4 && this.actor.state == 4) {
			return;
		}

		// A state with no row in frames falls back to row 0, and an animFrame past the end of its
		// row wraps to 0; alternate idle checks against currentFrames instead.
		int animIndex = this.state;
		if (animIndex > frames.length - 1) {
			animIndex = 0;
		}

		if (this.altIdle && this.state == 0) {
			if (this.animFrame > currentFrames.length - 1) {
				this.animFrame = 0;
			}
		} else if (this.animFrame > frames[animIndex].length - 1) {
			this.animFrame = 0;
		}

		if (animImage.sheet != null) {
			// Frame size is measured once from the sheet as its width divided by frameColumns and
			// its full height; a 270-pixel sheet with 9 columns gives 30-pixel frames.
			if (this.frameHeight < 0) {
				this.frameWidth = ImageLoader.widthOf(animImage.sheet.image) / this.frameColumns;
				this.frameHeight = ImageLoader.heightOf(animImage.sheet.image);
			}

			int srcColumn;
			if (this.altIdle && this.state == 0) {
				srcColumn = currentFrames[this.animFrame];
			} else {
				srcColumn = frames[animIndex][this.animFrame];
			}

			// State 4 is never drawn. Facing 2 selects drawing transform 2, and the image is
			// raised by hoverHeight plus a tenth of the actor's heightOffset.
			if (this.state != 4) {
				g.drawRegion(animImage.sheet, 0, srcColumn * this.frameWidth, this.frameHeight, this.frameWidth, this.facing == 2 ? 2 : 0, posX, posY - this.hoverHeight - this.actor.heightOffset / 10, 33);
			}
		}

		// The name sits above the sprite, using frameWidth as the height offset.
		if (Config.displayMode != 4) {
			Widget.drawName(g, this.actor.displayName, posX, posY - this.hoverHeight - 1 - this.frameWidth - 10, 2, (int) this.nameColor);
		}
	}

	public final void update() {
		// While the actor is missing, it is looked up again only once every 100 frames and nothing
		// else runs.
		if (this.actor == null) {
			if (Game.frameCount % 100 == 0) {
				this.actor = Actor2.find(this.actorId, (byte) 0);
				if (this.actor != null) {
					this.snapToActor();
				}
			}

			return;
		}

		// At the start of each idle cycle, the alternate idle frames are chosen when
		// MathUtil.randomBelow(6) returns 0; entering any other state cancels them.
		if (this.animFrame == 0 && this.state == 0) {
			if (MathUtil.randomBelow(6) == 0) {
				this.altIdle = true;
			} else {
				this.altIdle = false;
			}
		}

		this.posX += this.velX;
		this.posY += this.velY;
		this.updateMovement(true);
		this.applyPhysics();
		if (this.pathTarget == null) {
			this.pickPath();
		}

		// An idle sprite picks a target on every tick; a moving one (state 1) picks only once it
		// is within 24 pixels of its current target.
		if (this.state == 0) {
			this.chooseTarget();
		} else if (this.state == 1) {
			int dist = Actor2.distanceBetween(this.posX, this.posY, this.targetX, this.targetY);
			if (dist <= 24) {
				this.chooseTarget();
			}
		}

		if (this.state != 0 && this.altIdle) {
			this.altIdle = false;
		}
	}

	private void chooseTarget() {
		// Does nothing while the actor's action is non-zero.
		if (this.actor.action != 0) {
			return;
		}

		// In display mode 4 the sprite is placed 30 pixels beside the leader, on the side set by
		// the leader's facing, and takes that facing; a moving sprite drops back to idle.
		if (Config.displayMode == 4) {
			if (this.actor.leader != null) {
				if (this.actor.leader.facing == 0) {
					this.posX = this.actor.leader.posX + 30;
				} else {
					this.posX = this.actor.leader.posX - 30;
				}

				this.posY = this.actor.leader.posY + 1;
				this.moveDelay = 5;
				this.targetX = this.posX;
				this.targetY = this.posY;
				this.facing = this.actor.leader.facing;
			}

			if (this.state == 1) {
				this.state = 0;
			}

			return;
		}

		// Speed comes from the first tier that matches: beyond 250 pixels 14, beyond 150 8, beyond
		// 100 fastSpeed, otherwise fastSpeed on a roll under 2, or beyond 48 with a roll under 25.
		// At 120 pixels it goes to fastSpeed; at 40 pixels with a roll of 10 nothing matches and
		// the target is kept.
		boolean changed = false;
		int dist = Actor2.distanceBetween(this.posX, this.posY, this.actor.posX, this.actor.posY);
		int rand = MathUtil.randomBelow(100);
		if (dist > 250) {
			this.setSpeed(14, 14);
			changed = true;
		}

		if (!changed && dist > 150) {
			this.setSpeed(8, 8);
			changed = true;
		}

		if (!changed && dist > 100) {
			this.setSpeed(this.fastSpeed, this.fastSpeed);
			changed = true;
		}

		if (!changed && rand < 2) {
			this.setSpeed(this.fastSpeed, this.fastSpeed);
			changed = true;
		}

		if (!changed && dist > 48 && rand < 25) {
			this.setSpeed(this.fastSpeed, this.fastSpeed);
			changed = true;
		}

		int attempt = 0;
		if (changed) {
			int tx;
			int ty;
			int tile;
			// Pick a spot near the actor, retrying on blocked tiles up to 10 times
			do {
				attempt++;
				tx = this.actor.posX + MathUtil.randomSigned(12, 48);
				ty = this.actor.posY + MathUtil.randomSigned(12, 24);
				if (this.state == 1) {
					if (attempt < 5) {
						ty = this.actor.posY - 12;
					} else {
						ty = this.actor.posY + 12;
					}
				}

				tile = Game.world.tileAt(tx, ty);
			} while (tile != 0 && tile != 2 && attempt < 10);

			this.targetX = tx;
			this.targetY = ty;
		}
	}

	/**
	 * Places the sprite and its target on the actor, raised by spawnOffsetY, marks the actor as
	 * followed, and gives the hero's sprite name colour 0 instead of the default 5.
	 */
	private void snapToActor() {
		this.posX = this.actor.posX;
		this.posY = this.actor.posY - this.spawnOffsetY;
		this.targetX = this.actor.posX;
		this.targetY = this.actor.posY - this.spawnOffsetY;
		this.actor.followed = true;
		if (this.actor == GameWorldScreen.hero) {
			this.nameColor = 0;
		}
	}

	/**
	 * Starts the state-2 animation from its first frame unless the sprite is already in state 2 or
	 * 4, so repeated calls do not restart it.
	 */
	public final void setAttacking() {
		if (this.state == 2 || this.state == 4) {
			return;
		}

		this.state = 2;
		this.animFrame = 0;
	}

	/**
	 * Drops all the shared frame tables; cinitclone must run again before any sprite is set up or
	 * painted.
	 */
	public static void clears() {
		frameTable = null;
		frameTableB = null;
		frameTableC = null;
		frameTableD = null;
		frameTableE = null;
		frameDefault = null;
		frameJump = null;
	}
}
