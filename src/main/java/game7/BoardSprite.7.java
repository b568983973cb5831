/*
 * Sets up one kind of particle effect or attack per private routine. Each routine picks sprite
 * sheets and timing fields, then fills the shared particles list with Particle objects jittered
 * around posX and posY. The branch taken depends on phase, variant or subType, and several
 * routines choose subType first because the sprite choice depends on it. The routines that use
 * target check it for null, while setupChase also reads owner unchecked. The static colorTable is
 * shared by all instances and reset by clears.
 */
package game7;

/**
 * Effect actor whose private spawn routines each prepare one effect; a routine writes only
 * inherited fields and this class's own state, and creates no other BoardSprite.
 */
public final class BoardSprite extends Actor2 {
	/**
	 * Chooses the branch in most spawners; spawnLevelThree may reset it to 0 in low detail, and
	 * that reset stays in the field.
	 */
	private byte variant = 0;
	/**
	 * Every spawner appends here, whether it creates Particle objects or, in fireAtLeader, the
	 * Projectile returned by spawnProjectile.
	 */
	private ObjectList particles = new ObjectList();
	private int stage = 0;
	private int patternIndex = 0;
	/**
	 * Read by alignToLeader, aimAtLeader, fireAtLeader and setupChase, each of which handles null.
	 */
	private Actor target;
	/**
	 * Per-step table built by initHeightTable and spawnSnake; its length becomes count or the
	 * particle ttl.
	 */
	private int[] pattern;
	private int[][] grid;
	private long startTime;
	/**
	 * Built by setupChase with one entry per count step.
	 */
	private int[] offsets;
	/**
	 * Holds the number of drops spawnDrops created, 20 or 10.
	 */
	private int burst = 0;
	private int burstCount;
	/**
	 * Static, so one table is shared by all instances until clears sets it to null.
	 */
	private static int[][] colorTable;
	private int cooldown;
	private int bonus;
	private int counter;

	private void spawnLevelOne() {
		this.count = Engine.randomIntInRange(24, 40);
		this.mainSprite = new TileSheet(139, 10, 10);
		Particle particle = null;
		// Default particle count; each phase branch below may replace it before the loop uses it.
		int n = Engine.randomIntInRange(4, 8);
		this.count = Engine.randomIntInRange(34, 60);
		// Sprites are chosen before the loop because particle frames are drawn below
		// mainSprite.count.
		if (this.phase == 107) {
			this.mainSprite = new TileSheet(162, 10, 20);
			n = Engine.randomIntInRange(3, 5);
			this.count = Engine.randomIntInRange(10, 16);
		} else if (this.phase == 110) {
			this.mainSprite = new TileSheet(227, 10, 10, 4);
			this.subSprite = new TileSheet(226, 13, 11, 3);
			this.count = Engine.randomIntInRange(34, 60);
		} else if (this.phase == 115) {
			n = Engine.randomIntInRange(10, 14);
			this.mainSprite = new TileSheet(262, 20, 15);
			this.subSprite = new TileSheet(261, 61, 33);
			this.count = Engine.randomIntInRange(104, 130);
		}
		for (int i = 0; i < n; ++i) {
			particle = new Particle();
			particle.x = this.posX + Engine.nextNonZeroInt(5);
			particle.y = this.posY + Engine.nextNonZeroInt(7);
			particle.frame = Engine.nextIntBelow(this.mainSprite.count);
			particle.radius = Engine.randomIntInRange(12, 16);
			particle.mode = Engine.nextIntBelow(2);
			// The default vertical speed is shifted by -6; phase 107 replaces it later without
			// that shift.
			particle.dy = Engine.randomSignedInRange(2, 5) - 6;
			particle.dx = Engine.nextIntBelow(5);
			particle.ttl = this.count;
			if (this.phase == 110) {
				particle.frame = Engine.nextIntBelow(4);
				particle.ttl = this.count;
			} else if (this.phase == 115) {
				particle.y -= 15;
				if (i == 0) {
					particle.frame = 3;
				} else {
					particle.frame = Engine.nextIntBelow(3);
				}
				particle.radius = Engine.randomIntInRange(8, 12);
				particle.ttl = particle.radius + Engine.randomIntInRange(70, 100);
				particle.dx = 1 + Engine.nextIntBelow(5);
				// Set on each pass, always to the same value, so running it inside the loop has no
				// added effect.
				this.spawnDelay = -1;
			} else if (this.phase == 107) {
				particle.mode = Engine.nextIntBelow(2);
				particle.dy = Engine.randomSignedInRange(2, 5);
				particle.dx = Engine.randomIntInRange(2, 5);
			}
			// Even indices flip dx, so particles 0, 2, 4 move the opposite way in x to particles
			// 1, 3, 5.
			if (i % 2 == 0) {
				particle.dx = -particle.dx;
			}
			this.particles.add(particle);
		}
	}

	private void spawnLevelTwo() {
		this.count = Engine.randomIntInRange(10, 14);
		int n = Engine.randomIntInRange(5, 9);
		// Variant 1 makes fewer particles and a shorter count; any variant other than 1 or 2 uses
		// the last sheet pair.
		if (this.variant == 1) {
			n = Engine.randomIntInRange(3, 7);
			this.count = Engine.randomIntInRange(6, 10);
			this.subSprite = new TileSheet(79, 25, 25);
			this.mainSprite = new TileSheet(142, 10, 10);
		} else if (this.variant == 2) {
			this.subSprite = new TileSheet(87, 35, 35, 28, 28);
			this.mainSprite = new TileSheet(214, 8, 8);
		} else {
			this.subSprite = new TileSheet(141, 50, 54, 36, 39);
			this.mainSprite = new TileSheet(142, 10, 10);
		}
		for (int i = 0; i < n; ++i) {
			final Particle particle = new Particle();
			particle.x = this.posX + Engine.nextNonZeroInt(20);
			particle.y = this.posY + Engine.nextNonZeroInt(20);
			particle.frame = Engine.nextIntBelow(this.mainSprite.count);
			particle.mode = Engine.nextIntBelow(2);
			particle.dy = Engine.randomSignedInRange(1, 4);
			particle.dx = Engine.randomIntInRange(1, 4);
			if (i % 2 == 0) {
				particle.dx = -particle.dx;
			}
			this.particles.add(particle);
		}
	}

	private void spawnLevelThree() {
		this.mainSprite = new TileSheet(27, 24, 32);
		this.count = 10;
		// The low-detail check runs before the branches, so variants 4 and up fall through to the
		// default sheet and count 10.
		if (GameState3.isLowDetail() && this.variant >= 4) {
			this.variant = 0;
		}
		if (this.variant == 1 || this.variant == 11 || this.variant == 12) {
			this.mainSprite = new TileSheet(99, 32, 32);
			this.subSprite = new TileSheet(138, 62, 64, 47, 48);
			this.count = 14;
		} else if (this.variant == 2) {
			this.mainSprite = new TileSheet(225, 24, 32);
		} else if (this.variant == 3) {
			this.mainSprite = new TileSheet(85, 34, 34, 28, 28);
		} else if (this.variant >= 4 && this.variant <= 7) {
			// Variants 4 to 7 map to subType 0 to 3, e.g. variant 6 gives subType 2.
			this.subType = this.variant - 4;
			this.mainSprite = new TileSheet(273, 24, 24, 4);
		} else if (this.variant == 8) {
			this.mainSprite = new TileSheet(273, 24, 24, 4);
		} else if (this.variant == 9) {
			this.subType = 2;
			this.mainSprite = new TileSheet(273, 24, 24, 4);
		} else if (this.variant == 10) {
			this.mainSprite = new TileSheet(99, 32, 32);
		} else if (this.variant == 13) {
			this.mainSprite = new TileSheet(104, 3);
		}
		// Three particles are added whatever the variant, including variants with no branch, which
		// keep the default sheet.
		for (int i = 0; i < 3; ++i) {
			final Particle particle = new Particle(this.posX + Engine.nextNonZeroInt(15),
					this.posY + Engine.nextNonZeroInt(15));
			this.particles.add(particle);
		}
	}

	private void spawnBonusWave() {
		this.mainSprite = new TileSheet(113, 25, 25);
		this.subSprite = new TileSheet(52, 5, 5);
		this.count = 16;
		// Bonus, chaser, shooter and mixed waves all use render layer 2 and 30 or 10 particles
		// with a random offset below 4.
		this.renderLayer = 2;
		for (int i = 0; i < 10; ++i) {
			final Particle particle = new Particle(this.posX + Engine.nextNonZeroInt(3),
					this.posY + Engine.nextNonZeroInt(3));
			particle.dx = Engine.nextNonZeroInt(5);
			particle.dy = -5 + Engine.nextNonZeroInt(5);
			particle.offset = Engine.nextIntBelow(4);
			this.particles.add(particle);
		}
	}

	private void aimAtTarget() {
		this.mainSprite = new TileSheet(112, 20, 14);
		this.timer = 12;
		// The aim vector runs from this sprite to targetX and targetY; both aimAt and the angle
		// lookup use the same vector.
		final int dx = this.targetX - this.posX;
		final int dy = this.targetY - this.posY;
		aimAt(dx, dy, null);
		// Arguments go to atan2 as dx then dy, and the resulting angle is mapped to subType by
		// pickPattern.
		final int angle = Engine.atan2(dx, dy);
		this.subType = pickPattern(angle);
	}

	private void spawnChaserWave() {
		if (this.variant == 1) {
			this.mainSprite = new TileSheet(107, 50, 54, 38, 41);
		} else {
			this.mainSprite = new TileSheet(108, 38, 38, 32, 32);
		}
		this.subSprite = new TileSheet(110, 5, 5);
		this.thirdSprite = new TileSheet(109, 9, 9);
		this.count = 30;
		this.renderLayer = 2;
		for (int i = 0; i < 30; ++i) {
			final Particle particle = new Particle(this.posX + Engine.nextNonZeroInt(3),
					this.posY + Engine.nextNonZeroInt(3));
			particle.dx = Engine.nextNonZeroInt(5);
			particle.dy = -5 + Engine.nextNonZeroInt(5);
			particle.offset = Engine.nextIntBelow(4);
			// With subType 1 frames span the whole subSprite sheet; otherwise the bound is 2 +
			// variant, so 3 when variant is 1.
			if (this.subType == 1) {
				particle.frame = Engine.nextIntBelow(this.subSprite.count);
			} else {
				particle.frame = Engine.nextIntBelow(2 + this.variant);
			}
			this.particles.add(particle);
		}
	}

	private void spawnShooterWave() {
		// Variant 1 forces subType 1 and variant 2 forces 0; any other variant picks 0 or 1 at
		// random before the sprites are chosen from it.
		if (this.variant == 1) {
			this.subType = 1;
		} else if (this.variant == 2) {
			this.subType = 0;
		} else {
			this.subType = Engine.nextIntBelow(2);
		}
		if (this.subType == 0) {
			this.mainSprite = new TileSheet(108, 38, 38, 32, 32);
			this.subSprite = new TileSheet(110, 5, 5);
			this.thirdSprite = new TileSheet(109, 9, 9);
		} else {
			this.mainSprite = new TileSheet(113, 25, 25);
			this.subSprite = new TileSheet(221, 5, 5, 4);
			this.thirdSprite = new TileSheet(220, 9, 9, 4);
		}
		this.count = 30;
		this.renderLayer = 2;
		for (int i = 0; i < 30; ++i) {
			final Particle particle = new Particle(this.posX + Engine.nextNonZeroInt(3),
					this.posY + Engine.nextNonZeroInt(3));
			particle.dx = Engine.nextNonZeroInt(6);
			particle.dy = -7 + Engine.nextNonZeroInt(5);
			particle.offset = Engine.nextIntBelow(4);
			// Only subType 1 gives particles a random radius; others keep the Particle default.
			if (this.subType == 1) {
				particle.radius = Engine.nextIntBelow(9);
			}
			particle.frame = Engine.nextIntBelow(3);
			this.particles.add(particle);
		}
	}

	private void spawnMixedWave() {
		// A nonzero variant is copied straight into subType, so a variant such as 3 lands in the
		// final else branch with the subType 0 sheets.
		if (this.variant != 0) {
			this.subType = this.variant;
		} else {
			this.subType = Engine.nextIntBelow(3);
		}
		if (this.subType == 1) {
			this.mainSprite = new TileSheet(19, 5);
			this.subSprite = new TileSheet(110, 5, 5);
			this.thirdSprite = new TileSheet(109, 9, 9);
		} else if (this.subType == 2) {
			this.mainSprite = new TileSheet(50, 3);
			this.subSprite = new TileSheet(109, 9, 9);
			this.thirdSprite = new TileSheet(220, 9, 9, 4);
		} else {
			this.mainSprite = new TileSheet(113, 25, 25);
			this.subSprite = new TileSheet(221, 5, 5, 4);
			this.thirdSprite = new TileSheet(51, 9, 9);
		}
		this.count = 30;
		this.renderLayer = 2;
		for (int i = 0; i < 30; ++i) {
			final Particle particle = new Particle(this.posX + Engine.nextNonZeroInt(3),
					this.posY + Engine.nextNonZeroInt(3));
			particle.dx = Engine.nextNonZeroInt(6);
			particle.dy = -7 + Engine.nextNonZeroInt(5);
			particle.offset = Engine.nextIntBelow(4);
			if (this.subType == 1) {
				particle.radius = Engine.nextIntBelow(9);
			}
			particle.frame = Engine.nextIntBelow(3);
			this.particles.add(particle);
		}
	}

	/**
	 * Picks one of three sheets and sets count but adds no particles.
	 */
	private void spawnRandomWave() {
		this.subType = Engine.nextIntBelow(3);
		if (this.subType == 0) {
			this.mainSprite = new TileSheet(108, 5);
		} else if (this.subType == 1) {
			this.mainSprite = new TileSheet(50, 3);
		} else {
			this.mainSprite = new TileSheet(113, 5);
		}
		this.count = 10;
	}

	private void spawnTripleShot() {
		this.mainSprite = new TileSheet(78, 22, 28);
		// One random speed is shared by all particles, so they move in mirrored pairs: (speed, -3)
		// and (-speed, 3).
		final int speed = Engine.randomSignedInRange(1, 4);
		Particle particle = new Particle(this.posX, this.posY);
		particle.dx = speed;
		particle.dy = -3;
		particle.ttl = Engine.randomIntInRange(7, 12);
		this.particles.add(particle);
		particle = new Particle(this.posX, this.posY);
		particle.dx = -speed;
		particle.dy = 3;
		particle.ttl = Engine.randomIntInRange(7, 12);
		this.particles.add(particle);
		// Variant 1 adds the other two diagonals, giving four particles, with a longer ttl of 10
		// to 14.
		if (this.variant == 1) {
			particle = new Particle(this.posX, this.posY);
			particle.dx = -speed;
			particle.dy = -3;
			particle.ttl = Engine.randomIntInRange(10, 14);
			this.particles.add(particle);
			particle = new Particle(this.posX, this.posY);
			particle.dx = speed;
			particle.dy = 3;
			particle.ttl = Engine.randomIntInRange(10, 14);
			this.particles.add(particle);
		}
	}

	private void spawnRandomWave2() {
		// In low detail the sprite is marked done and returns before any sheet or particle is set
		// up.
		if (GameState3.isLowDetail()) {
			this.markDone();
			return;
		}
		if (this.variant == 3) {
			this.mainSprite = new TileSheet(109, 4);
		} else if (this.variant == 2) {
			this.mainSprite = new TileSheet(110, 5, 5);
		} else if (this.variant == 1) {
			this.mainSprite = new TileSheet(52, 5, 5);
		} else {
			this.mainSprite = new TileSheet(54, 5, 5);
		}
		// This local count shadows the field, so the field count is left unchanged here.
		final int count = Engine.randomIntInRange(4, 7);
		for (int i = 0; i < count; ++i) {
			final Particle particle = new Particle(this.posX + Engine.nextNonZeroInt(5),
					this.posY + Engine.nextNonZeroInt(5));
			particle.dx = Engine.randomSignedInRange(1, 5);
			particle.dy = -7 + Engine.randomIntInRange(1, 4);
			particle.ttl = Engine.randomIntInRange(10, 14);
			particle.frame = Engine.nextIntBelow(this.mainSprite.count);
			this.particles.add(particle);
		}
	}

	private void spawnBossEntry() {
		this.count = 15;
		this.mainSprite = new TileSheet(66, 15, 55, 1);
		this.subSprite = new TileSheet(67, 3, 25, 1);
		// posY moves first, so the single particle starts at the shifted point and copies
		// vertSpeed 30 as its dy.
		this.posY -= 150;
		this.vertSpeed = 30;
		final Particle particle = new Particle(this.posX, this.posY);
		particle.dy = this.vertSpeed;
		particle.mode = 1;
		particle.frame = 0;
		particle.ttl = 10;
		this.particles.add(particle);
	}

	private void spawnFlyingWave() {
		this.count = 15;
		this.mainSprite = new TileSheet(66, 15, 55, 1);
		this.subSprite = new TileSheet(67, 3, 25, 1);
		for (int i = 0; i < 10; ++i) {
			// y is posY minus a random value below 30, plus 10.
			final Particle particle = new Particle(this.posX + Engine.nextNonZeroInt(20),
					this.posY - Engine.nextIntBelow(30) + 10);
			particle.dy = -2 - Engine.nextIntBelow(4);
			particle.mode = 0;
			// Frames are drawn from subSprite, not mainSprite.
			particle.frame = Engine.nextIntBelow(this.subSprite.count);
			particle.ttl = Engine.randomIntInRange(12, 20);
			this.particles.add(particle);
		}
	}

	private void spawnDiagonalWave() {
		this.mainSprite = new TileSheet(199, 30, 16);
		this.count = 10;
		for (int i = 0; i < 4; ++i) {
			final Particle particle = new Particle();
			particle.x = this.posX + Engine.nextNonZeroInt(10);
			particle.y = this.posY + Engine.nextNonZeroInt(5);
			// The shift binds looser than the modulo, so the middle term is 0 for even i and 4 for
			// odd i: the base dx is -2 for even particles and +2 for odd ones, before the random
			// jitter.
			particle.dx = -2 + (i % 2 << 2) + Engine.nextNonZeroInt(2);
			particle.dy = -1 + Engine.nextNonZeroInt(3);
			particle.frame = Engine.nextIntBelow(2);
			particle.ttl = Engine.randomIntInRange(6, 10);
			this.particles.add(particle);
		}
	}

	private void spawnSlowWave() {
		// Copies the current detail setting so later steps can read it from this sprite.
		this.quality = GameState3.detail;
		this.mainSprite = new TileSheet(179, 54, 25);
		this.subSprite = new TileSheet(121, 32, 32);
		this.limit = 1000;
		for (int i = 0; i < 3; ++i) {
			final Particle particle = new Particle();
			// Only y and dy are set; x is left as the Particle default, and y starts at 0 or a
			// negative value.
			particle.y = -Engine.nextIntBelow(30);
			particle.dy = Engine.randomSignedInRange(3, 8);
			// Frames start at 3, so only frames 3, 4 and 5 are used.
			particle.frame = 3 + Engine.nextIntBelow(3);
			this.particles.add(particle);
		}
	}

	private void spawnDebris() {
		this.mainSprite = new TileSheet(51, 9, 9);
		this.subSprite = new TileSheet(52, 5, 5);
		// Local count again; the field count is not set by this routine.
		final int count = Engine.randomIntInRange(25, 40);
		for (int i = 0; i < count; ++i) {
			final Particle particle = new Particle(this.posX + Engine.nextNonZeroInt(6),
					this.posY + Engine.nextNonZeroInt(6));
			particle.ttl = Engine.randomIntInRange(20, 30);
			particle.dx = Engine.randomSignedInRange(1, 6);
			particle.dy = Engine.randomSignedInRange(1, 6);
			particle.frame = Engine.nextIntBelow(3);
			this.particles.add(particle);
		}
	}

	private void spawnSwarm() {
		this.count = Engine.randomIntInRange(12, 18);
		this.subSprite = new TileSheet(220, 9, 9, 4);
		this.mainSprite = new TileSheet(221, 5, 5, 4);
		final int numFlies = Engine.randomIntInRange(8, 12);
		for (int i = 0; i < numFlies; ++i) {
			final Particle particle = new Particle();
			particle.x = this.posX + Engine.nextNonZeroInt(3);
			particle.y = this.posY + Engine.nextNonZeroInt(5);
			particle.frame = Engine.nextIntBelow(4);
			// Mode here takes three values, where the level spawners use two.
			particle.mode = Engine.nextIntBelow(3);
			particle.dy = Engine.randomSignedInRange(1, 4) - 5;
			particle.dx = Engine.nextIntBelow(6);
			if (i % 2 == 0) {
				particle.dx = -particle.dx;
			}
			this.particles.add(particle);
		}
	}

	private void setupStartPosition() {
		// Variant 0 starts left of centre, any other variant right of it; e.g. a 240 px wide
		// screen gives posX 60 or 220, with posY 40.
		if (this.variant == 0) {
			this.posX = GameCanvas.screenWidth / 2 - 60;
		} else {
			this.posX = GameCanvas.screenWidth / 2 + 100;
		}
		this.posY = 40;
		this.count = Engine.randomIntInRange(16, 22);
		this.mainSprite = new TileSheet(139, 10, 10);
		final int len = Engine.randomIntInRange(5, 9);
		for (int i = 0; i < len; ++i) {
			final Particle particle = new Particle();
			particle.x = this.posX + Engine.nextNonZeroInt(5);
			particle.y = this.posY + Engine.nextNonZeroInt(7);
			particle.frame = Engine.nextIntBelow(this.mainSprite.count);
			particle.mode = Engine.nextIntBelow(2);
			// dy is always negative, so every particle starts moving the same way in y.
			particle.dy = -Engine.randomIntInRange(6, 9);
			particle.dx = Engine.randomIntInRange(1, 4);
			if (i % 2 == 0) {
				particle.dx = -particle.dx;
			}
			this.particles.add(particle);
		}
	}

	private void spawnBurst() {
		// Uses the same fixed start point as setupStartPosition, then adds six particles with
		// negative dy.
		if (this.variant == 0) {
			this.posX = GameCanvas.screenWidth / 2 - 60;
		} else {
			this.posX = GameCanvas.screenWidth / 2 + 100;
		}
		this.posY = 40;
		this.mainSprite = new TileSheet(204, 7, 7);
		this.count = 12;
		for (int i = 0; i < 6; ++i) {
			final Particle particle = new Particle(this.posX + Engine.nextNonZeroInt(30),
					this.posY + Engine.nextNonZeroInt(10));
			particle.ttl = Engine.randomIntInRange(8, 11);
			particle.dy = -Engine.randomIntInRange(5, 7);
			this.particles.add(particle);
		}
	}

	private void initHeightTable() {
		this.mainSprite = new TileSheet(210, 63, 75, 44, 52);
		// A 20-step table rising from 0 to 2 and falling back; count is tied to its length so one
		// step is used per count.
		this.pattern = new int[] { 0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 0, 0, 0 };
		this.count = this.pattern.length;
	}

	private void alignToLeader() {
		this.mainSprite = new TileSheet(207, 14, 14);
		this.subSprite = new TileSheet(78, 22, 28);
		this.count = 30;
		// Without a target the position is left unchanged.
		if (this.target != null) {
			if (this.variant == 0) {
				this.posX = this.target.x + 6;
			} else {
				this.posX = this.target.x - 6;
			}
			// Sits 14 px below the top of the target's height; e.g. y 200 and height 60 give posY
			// 184.
			this.posY = this.target.y - this.target.height / 2 + 14;
		}
	}

	private void spawnRingBurst() {
		this.mainSprite = new TileSheet(204, 7, 7);
		this.count = 12;
		// Four particles around the current position, using the same ttl and dy ranges as
		// spawnBurst.
		for (int i = 0; i < 4; ++i) {
			final Particle particle = new Particle(this.posX + Engine.nextNonZeroInt(20),
					this.posY + Engine.nextNonZeroInt(10));
			particle.ttl = Engine.randomIntInRange(8, 11);
			particle.dy = -Engine.randomIntInRange(5, 7);
			this.particles.add(particle);
		}
	}

	private void aimAtLeader() {
		// The timer is set whether or not a target exists.
		this.timer = 18;
		// Without a target the shot is not aimed.
		if (this.target != null)
			aimAt(this.target.x - this.posX, this.target.y - this.posY, null);
		this.mainSprite = new TileSheet(10, 40, 47);
		this.subSprite = new TileSheet(183, 20, 54);
	}

	private void fireAtLeader() {
		if (this.target != null) {
			// posY moves up 25 before the shot is computed, so the projectile starts from the
			// raised point.
			this.posY -= 25;
			this.timer = 16;
			this.mainSprite = new TileSheet(188, 9, 16);
			final Projectile projectile = new Projectile();
			// The vector ends at the target's mid-height; its y part also adds the target's
			// groundOffset to the gap.
			final Projectile particle = this.spawnProjectile(this.target.x - this.posX,
					this.target.y - this.target.height / 2 - (this.posY - this.target.groundOffset), projectile, this.posX,
					this.posY, this.target.x, this.target.y - this.target.height / 2);
			this.particles.add(particle);
		} else {
			// Without a target no projectile is made and the sprite is flagged finished.
			this.finished = true;
		}
	}

	private void spawnSpecialShot() {
		this.count = 8;
		// Phase 159 picks a different main sheet; every phase also spawns effect 59 at this
		// position with the same facing and owner.
		if (this.phase == 159) {
			this.mainSprite = new TileSheet(387, 24, 240);
			this.subSprite = new TileSheet(26, 40, 20);
		} else {
			this.mainSprite = new TileSheet(24, 15, 240);
			this.subSprite = new TileSheet(26, 40, 20);
		}
		World.spawnEffect((short) 59, 0, this.posX, this.posY, this.facing, this.owner);
	}

	private void spawnPickups() {
		this.mainSprite = new TileSheet(283, 22, 28);
		if (this.phase == 140) {
			this.subSprite = new TileSheet(78, 22, 28);
		} else {
			this.subSprite = new TileSheet(78, 22, 28, 5);
		}
		// The sprite's own position is jittered first, and both particles are then jittered around
		// that new point.
		this.posX += Engine.nextNonZeroInt(5);
		this.posY += Engine.nextNonZeroInt(5);
		Particle pa = new Particle(this.posX + Engine.nextNonZeroInt(3), this.posY + Engine.nextNonZeroInt(3));
		pa.frame = 0;
		this.particles.add(pa);
		pa = new Particle(this.posX + Engine.nextNonZeroInt(3), this.posY + Engine.nextNonZeroInt(3));
		pa.frame = 1;
		this.particles.add(pa);
		// count is drawn last, after the two particles with frames 0 and 1 are added.
		this.count = Engine.randomIntInRange(8, 20);
	}

	private void fireRing() {
		// kick is +10 when facing is 2 and -10 otherwise; it sets the length and sign of each
		// spawned effect line.
		this.kick = -10;
		if (this.facing == 2) {
			this.kick = 10;
		}
		if (this.variant == 1) {
			this.mainSprite = new TileSheet(423, 32, 60);
		} else {
			this.mainSprite = new TileSheet(322, 32, 60);
		}
		this.renderLayer = 1;
		this.count = 12;
		// Variant 0 stacks three particles at y offsets -15, 0 and 15, and variant 1 stacks four
		// at -21, -7, 7 and 21; any other variant sets the sheet but adds no particles.
		if (this.variant == 0) {
			for (int i = 0; i < 3; ++i) {
				final Particle p = new Particle(this.posX, this.posY - 15 + i * 15);
				if (this.facing == 2) {
					// Each particle steps 6 px further per index, subtracting when facing is 2 and
					// adding otherwise.
					p.x -= i * 6;
				} else {
					p.x += i * 6;
				}
				p.ttl = 12;
				this.particles.add(p);
				int pointX = p.x;
				if (this.facing == 2) {
					pointX += 10;
				} else {
					pointX -= 10;
				}
				// Each effect line starts 10 px from the particle, 17 px above it, and runs 12
				// times kick, so 120 px; e.g. facing 2 ends at pointX + 120.
				World.spawnEffect((short) 62, 0, pointX, p.y - 17, pointX + 12 * this.kick, p.y - 17, this.facing, this.owner);
			}
		} else if (this.variant == 1) {
			for (int i = 0; i < 4; ++i) {
				final Particle p = new Particle(this.posX, this.posY - 21 + i * 14);
				if (this.facing == 2) {
					p.x -= i * 6;
				} else {
					p.x += i * 6;
				}
				p.ttl = 12;
				this.particles.add(p);
				int pointX = p.x;
				if (this.facing == 2) {
					pointX += 10;
				} else {
					pointX -= 10;
				}
				World.spawnEffect((short) 62, 0, pointX, p.y - 17, pointX + 12 * this.kick, p.y - 17, this.facing, this.owner);
			}
		}
	}

	private void spawnDrops() {
		this.mainSprite = new TileSheet(307, 4, 5, 6);
		int count = 20;
		// Low detail halves the drop count from 20 to 10.
		if (GameState3.isLowDetail()) {
			count = 10;
		}
		this.burst = count;
		for (int i = 0; i < count; ++i) {
			final Particle p = new Particle();
			// Unlike most spawners, x and y are not offset by posX or posY.
			p.x = Engine.nextNonZeroInt(15);
			p.y = 10 - Engine.nextIntBelow(40);
			p.mode = 1 + Engine.nextIntBelow(3);
			p.dy = -4;
			p.frame = Engine.nextIntBelow(12);
			this.particles.add(p);
		}
	}

	private void spawnStormBurst() {
		this.mainSprite = new TileSheet(302, 16, 16);
		this.subSprite = new TileSheet(192, 25, 25);
		this.thirdSprite = new TileSheet(303, 49, 25);
		this.count = 40;
		// position is kept scaled by 100 from here on
		this.posX *= 100;
		this.posY *= 100;
		// kick and vertSpeed are drawn in the hundreds; the timer runs for 50 steps.
		this.kick = Engine.randomSignedInRange(100, 300);
		this.vertSpeed = -Engine.randomIntInRange(600, 700);
		this.timer = 50;
	}

	private void spawnHeavyBurst() {
		this.mainSprite = new TileSheet(302, 16, 16);
		this.count = Engine.randomIntInRange(10, 16);
		// As in spawnStormBurst, each call multiplies the position again, so a second call would
		// scale it by 10000.
		this.posX *= 100;
		this.posY *= 100;
		this.kick = Engine.randomSignedInRange(200, 500);
		this.vertSpeed = -Engine.randomIntInRange(400, 600);
		this.timer = 50;
	}

	private void setupChase() {
		this.mainSprite = new TileSheet(302, 16, 16);
		this.count = 40;
		this.timer = 8;
		// Starts 6 px below the top of the owner's height; owner must be non-null here.
		this.posY = this.owner.y - this.owner.height / 2 + 6;
		// Only the last decimal digit of variant is kept, e.g. 13 gives subType 3.
		this.subType = this.variant % 10;
		this.owner.animation = 33;
		// The owner must be non-null at the line above. With a target, both the sprite and its
		// owner turn toward it, and the start point moves 10 px that way.
		if (this.target != null) {
			if (this.target.x < this.owner.x) {
				this.facing = 0;
				this.owner.facing = 0;
				this.posX -= 10;
			} else {
				this.facing = 2;
				this.owner.facing = 2;
				this.posX += 10;
			}
			// Aims 10 px above the target's y.
			aimAt(this.target.x - this.posX, this.target.y - 10 - this.posY, null);
		}
		final int timeOff = 3;
		// Guards the offsets table, which needs at least one entry for offsets[0].
		if (this.count <= 0) {
			this.count = 1;
		}
		// offsets rise by 3 up to the middle, then fall back towards 0
		this.offsets = new int[this.count];
		this.offsets[0] = timeOff;
		int mid = this.count / 2;
		// With count 40 and mid 20, entries 0 to 20 run 3, 6 up to 63, then drop by 3 to 6 at
		// entry 39; the floor at 0 only matters for shorter tables.
		for (int i = 1; i < this.offsets.length; ++i) {
			if (i <= mid) {
				this.offsets[i] = this.offsets[i - 1] + timeOff;
			} else {
				int v = this.offsets[i - 1] - timeOff;
				if (v < 0) {
					v = 0;
				}
				this.offsets[i] = v;
			}
		}
	}

	private void spawnSnake() {
		this.mainSprite = new TileSheet(274, 22, 74, 3);
		this.renderLayer = 1;
		this.count = 7;
		final Particle p = new Particle();
		p.x = this.posX;
		p.y = this.posY;
		// Facing 0 moves the head in negative x and any other facing in positive x; variants 3 and
		// 4 change the speed to 8 and 4.
		if (this.facing == 0) {
			p.dx = -6;
		} else {
			p.dx = 6;
		}
		if (this.variant == 1) {
			this.pattern = new int[] { 3, 4, 4, 4, 3 };
			// count is kept equal to the pattern length in every branch: 5, 4, or 7 for the rest.
			this.count = 5;
		} else if (this.variant == 2) {
			this.pattern = new int[] { 3, 4, 4, 3 };
			this.count = 4;
		} else if (this.variant == 3) {
			this.pattern = new int[] { 0, 4, 2, 6, 2, 4, 0 };
			if (this.facing == 0) {
				p.dx = -8;
			} else {
				p.dx = 8;
			}
		} else if (this.variant == 4) {
			this.pattern = new int[] { 3, 10, 5, 11, 5, 10, 3 };
			if (this.facing == 0) {
				p.dx = -4;
			} else {
				p.dx = 4;
			}
		} else {
			this.pattern = new int[] { 0, 1, 2, 2, 2, 1, 0 };
		}
		// The particle lives exactly one step per pattern entry.
		p.ttl = this.pattern.length;
		this.particles.add(p);
	}

	private void spawnOrbit() {
		this.count = 25;
		// The timer is set before the loop because it scales every particle's speed.
		this.timer = 5;
		final int timeOff = 225;
		// Sixteen particles share one centre; the angle index is i*225/10 in integer maths, e.g.
		// 22 for i = 1, 45 for i = 2 and 337 for i = 15.
		for (int i = 0; i < 16; ++i) {
			final Particle p = new Particle();
			// particle coordinates are kept scaled by 1000
			p.x = this.posX * 1000;
			p.y = this.posY * 1000;
			// dx carries a factor of 2 that dy lacks, so the spread in x is twice that in y.
			p.dx = 2 * Engine.cos(i * timeOff / 10) * this.timer;
			p.dy = 1 * Engine.sin(i * timeOff / 10) * this.timer;
			p.offset = 0;
			this.particles.add(p);
		}
	}

	/**
	 * Static, so it drops the shared table for every instance at once.
	 */
	public static void clears() {
		colorTable = null;
	}

}
