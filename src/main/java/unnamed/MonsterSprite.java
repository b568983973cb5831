/*
 * Animates a small sprite that follows an Actor looked up by its unit type, and setup picks its
 * frame tables from the spawn mode. update moves the sprite by its velocity and, through
 * updatePatrol, picks a new walkable target near the actor when the sprite falls behind or on a
 * random roll. draw cuts the current frame out of an item icon's image strip. The frame tables are
 * static: cinitclone fills them once when the class loads, and clears releases them.
 */
package unnamed;

public final class MonsterSprite extends Monster3 {

	/**
	 * Each table has one row per animation state (0 to 4), and each row lists a frame number for
	 * each entry in the sequence.
	 */
	public static int[][] walkFrames;
	private static int[][] idleFrames;
	private static int[][] attackFrames;
	private static int[][] hitFrames;
	public static int[][] deathFrames;
	private static int[] fastFrames;
	public static int[] durations;
	
	static {
		Static.regClass(3);
		cinitclone();
	}
	
	public MonsterSprite(short spawnId, short type, short arg, byte mode) {

		this.unitType = type;
		setup(spawnId, arg, mode);
	}

	public final void setup(short spawnId, short arg, byte mode) {
		this.spawnId = spawnId;
		this.spawnMode = mode;
		this.spawnArg = arg;
		// A frame size of -1 tells draw to measure the frame size from the image the first time it
		// is drawn.
		this.frameWidth = -1;
		this.frameHeight = -1;
		this.anchorY = 5;
		// The actor can be missing at spawn; update then looks it up again every 100 ticks.
		this.actor = Actor.find(this.unitType, (byte)0);
		if (this.actor != null) {
			this.syncToTarget();
		}

		this.frameIndex = 0;
		this.moveDelay = 10;
		this.state = 0;
		this.setSize(5, 5);
		this.direction = 1;
		this.speed = 0;
		// frameDivisor is the number of frames in the image strip and matches the tables: walk
		// frames go up to 8 (9 frames), idle up to 4 (5), attack up to 5 (6), hit up to 2 (3),
		// death up to 4 (5), and the duration row up to 6 (7).
		switch (this.spawnMode) {
			case 0:
				this.frames = walkFrames;
				this.frameFlags = fastFrames;
				this.frameDivisor = 9;
				break;
			case 1:
				this.frames = AnimationTables.frames;
				this.frameFlags = AnimationTables.frames[0];
				this.frameDivisor = 9;
				break;
			case 2:
				this.frames = idleFrames;
				this.frameFlags = idleFrames[0];
				this.frameDivisor = 5;
				break;
			case 3:
			case 5:
				this.frames = attackFrames;
				this.frameFlags = attackFrames[0];
				this.frameDivisor = 6;
				this.setSize(3, 3);
				this.drawOffset = 10;
				// Modes 3 and 5 use direction -1, which stops draw from drawing the label.
				this.direction = -1;
				this.speed = 10;
				break;
			case 4:
				this.frames = hitFrames;
				this.frameFlags = hitFrames[0];
				this.frameDivisor = 3;
				this.drawOffset = 20;
				this.speed = 15;
				break;
			case 21:
				this.setSize(6, 6);
				this.frames = deathFrames;
				this.frameFlags = deathFrames[0];
				// Spawn args 55 and 56 use a 7-frame strip and the duration row as their
				// single-frame sequence; 56 also sets direction 0.
				if (this.spawnArg == 55 || this.spawnArg == 56) {
					this.frameDivisor = 7;
					this.frameFlags = durations;
					if (this.spawnArg == 56) {
						this.direction = 0;
					}
				} else {
					this.frameDivisor = 5;
				}
		}

	}

	public final void draw(ScreenGraphics c) {
		Object unusedRef = null;
		IconRef icon = ItemFactory.createIcon(this.spawnArg, ItemFactory.defaultIconSet, (short)1000);
		int state = 0;
		int frame = 0;

		if (Config.viewMode != 4 && direction >= 0) {
			drawLabel(c, this.spriteX, -3, this.direction);
		}
		if (this.actor == null) {
			return;
		}

		if (Config.viewMode == 4 && this.actor.state == 4) {
			return;
		}

		// A state with no row in the current table falls back to row 0, and a frame index past the
		// end of its sequence wraps to 0.
		if ((state = this.state) > this.frames.length - 1) {
			state = 0;
		}

		if (this.useSingleFrames && this.state == 0) {
			if (this.frameIndex > this.frameFlags.length - 1) {
				this.frameIndex = 0;
			}
		} else if (this.frameIndex > this.frames[state].length - 1) {
			this.frameIndex = 0;
		}

		if (icon.image != null) {
			if (this.frameHeight < 0) {
				// The frame width is the strip width divided by frameDivisor; it is measured once
				// and then kept.
				this.frameWidth = GameImage.widthOf(icon.image.width) / this.frameDivisor;
				this.frameHeight = GameImage.heightOf(icon.image.width);
			}

			int flags = 0;
			if (useSingleFrames && this.state == 0) {
				frame = this.frameFlags[this.frameIndex];
			} else {
				frame = this.frames[state][this.frameIndex];
			}

			// In state 4 the sprite image is skipped, but the name is still drawn below.
			if (this.state != 4) {
				// The frame is cut at an offset of frame * frameWidth; the sprite is raised by
				// drawOffset and by a tenth of the actor's shadow offset.
				c.drawRegion(icon.image, 0, frame * this.frameWidth, this.frameHeight, this.frameWidth, facing == 2 ? 2 : 0, this.spriteX, this.spriteY - this.drawOffset - this.actor.shadowOffset / 10, 33);
			}
		}

		if (Config.viewMode != 4) {
			Widget.drawName(c, this.actor.name, this.spriteX, this.spriteY - this.drawOffset - 1 - this.frameWidth - 10, 2, this.anchorY);
		}

	}

	public final void update() {
		if (this.actor == null) {
			if (GameState3.tickCount % 100 == 0) {
				this.actor = Actor.find(this.unitType, (byte)0);
				if (this.actor != null) {
					this.syncToTarget();
				}
			}

			return;
		}

		// At the start of each idle sequence, a 1-in-6 roll chooses whether the single-frame
		// sequence in frameFlags plays instead of the state row.
		if (frameIndex == 0 && state == 0) {
			if (MathUtil.randomBelow(6) == 0) {
				this.useSingleFrames = true;
			} else {
				this.useSingleFrames = false;
			}
		}

		this.spriteX += this.velocityX;
		this.spriteY += this.velocityY;
		wobble(true);
		pickImage();
		if (nextTarget == null) {
			findNextTarget();
		}

		if (this.state == 0) {
			this.updatePatrol();
		} else {
			int distance;
			// Outside the idle state, the sprite picks a new target only in state 1 and only once
			// it is within 24 of its current target.
			if (this.state == 1 && (distance = Actor.distanceBetween(this.spriteX, this.spriteY, this.targetX, this.targetY)) <= 24) {
				this.updatePatrol();
			}
		}

		// The single-frame sequence only applies to state 0, so any other state turns it off.
		if (this.state != 0 && this.useSingleFrames) {
			this.useSingleFrames = false;
		}

	}

	private void updatePatrol() {
		// While the actor's action lock is set, the sprite keeps its current target.
		if (this.actor.actionLock != 0) {
			return;
		}

		if (Config.viewMode == 4) {
			// In view mode 4 the sprite snaps 30 pixels ahead of or behind the companion,
			// depending on the companion's facing, one pixel lower. It copies the companion's
			// facing and makes its target equal to its position so it stays still.
			if (this.actor.companion != null) {
				if (this.actor.companion.facing == 0) {
					this.spriteX = this.actor.companion.spriteX + 30;
				} else {
					this.spriteX = this.actor.companion.spriteX - 30;
				}

				this.spriteY = this.actor.companion.spriteY + 1;
				this.pathState = 5;
				this.targetX = this.spriteX;
				targetY = this.spriteY;
				facing = this.actor.companion.facing;
			}

			if (state == 1) {
				this.state = 0;
			}
			return;
		}

		boolean shouldMove = false;
		int distance = Actor.distanceBetween(this.spriteX, this.spriteY, this.actor.spriteX, this.actor.spriteY);
		int roll = MathUtil.randomBelow(100);
		// The first matching case wins: beyond 250 and beyond 150 use fixed setSize values, beyond
		// 100 uses wanderDist, and closer sprites move only on a 2-in-100 roll, or on a 25-in-100
		// roll when farther than 48.
		if (distance > 250) {
			this.setSize(14, 14);
			shouldMove = true;
		}

		if (!shouldMove && distance > 150) {
			this.setSize(8, 8);
			shouldMove = true;
		}

		if (!shouldMove && distance > 100) {
			this.setSize(wanderDist, wanderDist);
			shouldMove = true;
		}

		if (!shouldMove && roll < 2) {
			this.setSize(wanderDist, wanderDist);
			shouldMove = true;
		}

		if (!shouldMove && distance > 48 && roll < 25) {
			this.setSize(wanderDist, wanderDist);
			shouldMove = true;
		}

		int attempts = 0;
		if (shouldMove) {
			int newX;
			int newY;
			int tile;
			// pick a random spot near the actor, retrying up to 10 times until the tile is walkable
			do {
				++attempts;
				newX = this.actor.spriteX + MathUtil.randomSigned(12, 48);
				newY = this.actor.spriteY + MathUtil.randomSigned(12, 24);
				// In state 1 the first four tries place the target 12 above the actor and the
				// later tries 12 below it.
				if (this.state == 1) {
					if (attempts < 5) {
						newY = this.actor.spriteY - 12;
					} else {
						newY = this.actor.spriteY + 12;
					}
				}
			} while ((tile = GameState3.tileMap.tileAt(newX, newY)) != 0 && tile != 2 && attempts < 10);

			this.targetX = newX;
			this.targetY = newY;
		}
	}

	private void syncToTarget() {
		this.spriteX = this.actor.spriteX;
		// The sprite and its target start at the actor, raised by the current speed. The actor is
		// marked as having a follower, and the player's own follower gets an anchor of 0.
		this.spriteY = this.actor.spriteY - this.speed;
		this.targetX = this.actor.spriteX;
		this.targetY = this.actor.spriteY - this.speed;
		this.actor.hasFollower = true;
		if (this.actor == Player.current) {
			this.anchorY = 0;
		}
	}

	public final void startAttack() {
		// An attack restarts from frame 0 unless the sprite is already attacking (state 2) or in
		// state 4, so repeated calls don't restart the animation.
		if (this.state != 2 && this.state != 4) {
			this.state = 2;
			this.frameIndex = 0;
		}

	}

	public static void cinitclone() {
		int[][] sets = new int[5][];
		// Idle row: entries 0 to 8 show frame 0 and entries 9 to 13 show frame 1, so the first
		// frame holds longer. The other rows use this same pattern of repeated entries.
		int[] row = new int[14];
		row[9] = 1;
		row[10] = 1;
		row[11] = 1;
		row[12] = 1;
		row[13] = 1;
		sets[0] = row;
		sets[1] = new int[]{3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6};
		sets[2] = new int[]{7, 7, 7, 7, 7, 8, 8, 8};
		sets[3] = new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
		sets[4] = new int[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
		walkFrames = sets;
		sets = new int[5][];
		row = new int[14];
		row[9] = 1;
		row[10] = 1;
		row[11] = 1;
		row[12] = 1;
		row[13] = 1;
		sets[0] = row;
		sets[1] = new int[]{1, 1, 1, 2, 2, 2, 1, 1, 1, 3, 3, 3};
		sets[2] = new int[]{1, 1, 4, 4, 4, 4, 4, 4};
		sets[3] = new int[]{1, 1, 1, 1, 1, 1, 1, 1};
		sets[4] = new int[]{1, 1, 1, 1, 1, 1, 1, 1};
		idleFrames = sets;
		int[][] moreSets = new int[5][];
		// Attack idle row of 24 entries: frame 0 six times, 1 six times, 2 six times, then 1 six
		// times.
		int[] longRow = new int[24];
		longRow[6] = 1;
		longRow[7] = 1;
		longRow[8] = 1;
		longRow[9] = 1;
		longRow[10] = 1;
		longRow[11] = 1;
		longRow[12] = 2;
		longRow[13] = 2;
		longRow[14] = 2;
		longRow[15] = 2;
		longRow[16] = 2;
		longRow[17] = 2;
		longRow[18] = 1;
		longRow[19] = 1;
		longRow[20] = 1;
		longRow[21] = 1;
		longRow[22] = 1;
		longRow[23] = 1;
		moreSets[0] = longRow;
		moreSets[1] = new int[]{3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5};
		int[] shortRow = new int[12];
		shortRow[3] = 1;
		shortRow[4] = 1;
		shortRow[5] = 1;
		shortRow[6] = 2;
		shortRow[7] = 2;
		shortRow[8] = 2;
		shortRow[9] = 1;
		shortRow[10] = 1;
		shortRow[11] = 1;
		moreSets[2] = shortRow;
		shortRow = new int[12];
		shortRow[3] = 1;
		shortRow[4] = 1;
		shortRow[5] = 1;
		shortRow[6] = 2;
		shortRow[7] = 2;
		shortRow[8] = 2;
		shortRow[9] = 1;
		shortRow[10] = 1;
		shortRow[11] = 1;
		moreSets[3] = shortRow;
		shortRow = new int[12];
		shortRow[3] = 1;
		shortRow[4] = 1;
		shortRow[5] = 1;
		shortRow[6] = 2;
		shortRow[7] = 2;
		shortRow[8] = 2;
		shortRow[9] = 1;
		shortRow[10] = 1;
		shortRow[11] = 1;
		moreSets[4] = shortRow;
		attackFrames = moreSets;
		moreSets = new int[5][];
		longRow = new int[18];
		longRow[6] = 1;
		longRow[7] = 1;
		longRow[8] = 1;
		longRow[9] = 1;
		longRow[10] = 1;
		longRow[11] = 1;
		longRow[12] = 2;
		longRow[13] = 2;
		longRow[14] = 2;
		longRow[15] = 2;
		longRow[16] = 2;
		longRow[17] = 2;
		moreSets[0] = longRow;
		shortRow = new int[9];
		shortRow[3] = 1;
		shortRow[4] = 1;
		shortRow[5] = 1;
		shortRow[6] = 2;
		shortRow[7] = 2;
		shortRow[8] = 2;
		moreSets[1] = shortRow;
		shortRow = new int[9];
		shortRow[3] = 1;
		shortRow[4] = 1;
		shortRow[5] = 1;
		shortRow[6] = 2;
		shortRow[7] = 2;
		shortRow[8] = 2;
		moreSets[2] = shortRow;
		shortRow = new int[9];
		shortRow[3] = 1;
		shortRow[4] = 1;
		shortRow[5] = 1;
		shortRow[6] = 2;
		shortRow[7] = 2;
		shortRow[8] = 2;
		moreSets[3] = shortRow;
		shortRow = new int[9];
		shortRow[3] = 1;
		shortRow[4] = 1;
		shortRow[5] = 1;
		shortRow[6] = 2;
		shortRow[7] = 2;
		shortRow[8] = 2;
		moreSets[4] = shortRow;
		hitFrames = moreSets;
		moreSets = new int[5][];
		shortRow = new int[10];
		shortRow[5] = 1;
		shortRow[6] = 1;
		shortRow[7] = 1;
		shortRow[8] = 1;
		shortRow[9] = 1;
		moreSets[0] = shortRow;
		moreSets[1] = new int[]{2, 2, 3, 3, 4, 4};
		moreSets[2] = new int[]{2, 2, 3, 3, 4, 4};
		moreSets[3] = new int[]{2, 2, 3, 3, 4, 4};
		moreSets[4] = new int[]{2, 2, 3, 3, 4, 4};
		deathFrames = moreSets;
		row = new int[14];
		row[9] = 2;
		row[10] = 2;
		row[11] = 2;
		row[12] = 2;
		row[13] = 2;
		fastFrames = row;
		// 36 entries alternating runs of six 5s and six 6s; spawn args 55 and 56 use these as
		// their single-frame sequence.
		durations = new int[]{5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6};
	}

	/**
	 * setup and draw index these tables, so cinitclone must fill them again before another sprite
	 * is set up or drawn.
	 */
	public static void clears() {
		walkFrames = null;
		idleFrames = null;
		attackFrames = null;
		hitFrames = null;
		deathFrames = null;
		fastFrames = null;
		durations = null;
	}

}
