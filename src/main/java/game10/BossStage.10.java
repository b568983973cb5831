package game10;

/**
 * Per-skill setup for one cast effect: each init/launch/fire/cast method sets lifetime, speed,
 * sprites and start offset for its own skill, then resolveHits applies the results once the effect
 * ends.
 */
public final class BossStage extends Actor2 {
	private int anchorX;
	private Actor target;
	private int anchorY;
	private Bullet pendingShot;
	private ObjectList effects;
	private short[] offsets;
	private int[][] offsets3;
	private int[][] attackFrames;
	private int lastDelay;
	private ObjectList projectiles;
	private int phaseTimer;
	private int flashCount;
	private SpriteSheet[] sprites;
	private int burstCount;
	private int variant;
	private int[] data;
	private int attackerTeam;
	private int bounceSpeed;

	private void initSpawn() {
		this.lifeTicks = 60;
		// Only variant 0 assigns a sprite here; any other variant keeps whatever mainSprite was
		// already set.
		switch(this.variant) {
		case 0:
			this.mainSprite = new SpriteSheet(0, 14, 14);
		default:
		}

		this.speed = 8000;
		this.hitType = 2;
		if (this.caster != null) {
			// Maps the caster's facing to an angle in degrees; a facing outside 0..3 leaves angle
			// unchanged.
			switch(this.caster.facing) {
			case 0:
				this.angle = 180;
				break;
			case 1:
				this.angle = 270;
				break;
			case 2:
				this.angle = 0;
				break;
			case 3:
				this.angle = 90;
			}
		} else {
			this.angle = 0;
		}

		this.scale = 4096;
		this.stepX = 0;
		this.stepY = 0;
		this.spin = 0;
		// Direction vector scaled by 4096 and shifted right by 10, so it keeps a factor of 4 over
		// the cos/sin result; e.g. at angle 0 with cos returning 1024, dirX = 4096 * 1024 >> 10 =
		// 4096.
		this.dirX = this.scale * GameMath.cos(this.angle) >> 10;
		this.dirY = this.scale * GameMath.sin(this.angle) >> 10;
	}

	private void launchBolt() {
		this.y = this.y - 6;
		if (this.facing == 0) {
			this.x -= 30;
		} else {
			this.x += 30;
		}

		this.lifeTicks = 20;
		this.speed = 10;
		this.hitType = 2;
		this.mainSprite = new SpriteSheet(111, 40, 30, 40, 30);
		GameScreen.addTimedEffect((short)30, 0, this.x, this.caster.y - this.caster.size / 2 - 3, 300, this.facing, this.secondary);
	}

	private void launchTwinShot() {
		this.y = this.y - 6;
		this.x += 30 * this.direction;
		this.lifeTicks = 20;
		this.speed = 10;
		this.hitType = 2;
		this.mainSprite = new SpriteSheet(418, 6);
		GameScreen.addTimedEffect((short)53, 0, this.x, this.caster.y - this.caster.size / 2 - 3, 300, this.facing, this.secondary);
		GameScreen.addTimedEffect((short)30, 0, this.x, this.caster.y - this.caster.size / 2 - 3, 300, this.facing, this.secondary);
	}

	private void startCharge() {
		// Lifetime grows with the number of skill entries, three ticks each plus six, and never
		// drops below 12; e.g. 1 entry gives 9, raised to 12, and 4 entries give 18.
		this.lifeTicks = this.skills.size() * 3 + 6;
		if (this.lifeTicks < 12) {
			this.lifeTicks = 12;
		}

		this.mainSprite = new SpriteSheet(1, 80, 40);
		if (this.unitId == 37) {
			this.subSprite = new SpriteSheet(27, 24, 32);
		}

		if (this.facing == 0) {
			this.x -= 20;
		} else {
			this.x += 20;
		}
	}

	private void resetPosition() {
		this.y = this.caster.y;
		this.lifeTicks = 12;
	}

	private void planJump() {
		this.mainSprite = new SpriteSheet(10, 40, 47);
		// Positive dist means the caster is to the right of the target.
		int dist = this.caster.x - this.target.x;
		// Beyond 50 units the jump takes a fixed 5 ticks with a larger step; e.g. dist 74 gives
		// stepX (74 - 24) / 5 = 10. The last 24 units are left as a gap to the target.
		if (GameMath.abs(dist) > 50) {
			this.lifeTicks = 5;
			this.stepX = (GameMath.abs(dist) - 24) / 5;
		} else if (GameMath.abs(dist) > 24) {
			this.stepX = 5;
			this.lifeTicks = (GameMath.abs(dist) - 24) / 5;
		} else {
			this.lifeTicks = 1;
			this.stepX = 0;
		}

		// stepX is computed as a magnitude, so it is negated here for facing 0 (moving left).
		if (this.facing == 0) {
			this.offsetX = 20;
			this.stepX = -this.stepX;
		} else {
			this.offsetX = -20;
		}

	}

	private void startSlide() {
		this.mainSprite = new SpriteSheet(10, 40, 47);
		this.subSprite = new SpriteSheet(11, 40, 50);
		this.lifeTicks = 7;
		// Reads target.size, so target must be non-null even though caster is null-checked below.
		this.originY = this.target.size / 2;
		if (this.caster != null) {
			this.caster.flagged = true;
			if (this.caster.overlay != null) {
				this.caster.overlay.setMode((byte)1);
			}
		}

		if (this.facing == 0) {
			this.targetX += 30;
		} else {
			this.targetX -= 30;
		}

	}

	private void fireSpark() {
		this.mainSprite = new SpriteSheet(12, 15, 15);
		this.speed = 24;
		this.lifeTicks = 15;
		this.y -= 6;
		if (this.facing == 0) {
			this.x -= 20;
		} else {
			this.x += 20;
		}

		GameScreen.addTimedEffect((short)30, 0, this.x, this.caster.y - this.caster.size / 2, 300, this.facing, this.secondary);
	}

	private void fireBlade() {
		this.mainSprite = new SpriteSheet(196, 15, 15);
		this.speed = 24;
		this.lifeTicks = 20;
		this.y -= 6;
		if (this.facing == 0) {
			this.x -= 20;
		} else {
			this.x += 20;
		}

	}

	private void fireWave() {
		this.mainSprite = new SpriteSheet(197, 15, 10);
		this.facing = (byte)this.caster.dir;
		this.speed = 12;
		this.lifeTicks = 20;
		this.y -= 6;
		if (this.facing == 0) {
			this.x -= 20;
		} else {
			this.x += 20;
		}

		GameScreen.addTimedEffect((short)30, 0, this.x, this.caster.y - this.caster.size / 2, 600, this.facing, this.secondary);
	}

	private void aimArrow() {
		this.mainSprite = new SpriteSheet(20, 10, 10);
		this.speed = 24;
		if (this.unitId == 206) {
			this.resetSprites();
			this.mainSprite = new SpriteSheet(305, 16, 12);
			this.subSprite = new SpriteSheet(304, 10, 7);
			this.speed = 16;
		} else if (this.unitId == 207) {
			this.resetSprites();
			this.mainSprite = new SpriteSheet(20, 10, 10);
			this.subSprite = new SpriteSheet(304, 10, 7);
			this.speed = 16;
		}

		this.lifeTicks = 5;
		this.y -= 6;
		if (this.facing == 0) {
			this.x -= 30;
		} else {
			this.x += 30;
		}

		// Aim offsets are taken after the 30-unit muzzle shift so the shot points from where it
		// leaves, not from the caster.
		int shotX = this.targetX - this.x;
		int shotY = this.targetY - this.y;
		this.aimBullet(shotX, shotY, (Bullet)null);
		if (this.unitId == 206) {
			// Unit 206 also stores which directional frame to draw, derived from the shot angle.
			this.shotIndex = this.angleToIndex(GameMath.atan2Angle(shotX, shotY));
		}

		GameScreen.addAreaShot((short)3, 0, this.x, this.y, this.facing, this.secondary);
		// lastDelay keeps the tick count that aimBullet produced before it is raised to the 5-tick
		// minimum below.
		this.lastDelay = this.lifeTicks;
		if (this.lifeTicks < 5) {
			this.lifeTicks = 5;
		}

	}

	private void fireOrb() {
		this.mainSprite = new SpriteSheet(53, 9, 9);
		this.subSprite = new SpriteSheet(20, 10, 10);
		this.speed = 24;
		this.lifeTicks = 5;
		this.y -= 6;
		if (this.facing == 0) {
			this.x -= 30;
		} else {
			this.x += 30;
		}

		Bullet b = new Bullet();
		// aimBullet fills and returns the bullet; the returned reference is the one queued.
		b = this.aimBullet(this.targetX - this.x, this.targetY - this.y, b);
		b.subType = 1;
		GameScreen.addAreaShot((short)1, 0, this.x, this.y, this.facing, this.secondary);
		this.projectiles.add(b);
	}

	private void castBeam() {
		this.mainSprite = new SpriteSheet(22, 70, 50);
		this.subSprite = new SpriteSheet(298, 24, 24, 6);
		this.lifeTicks = 10;
		if (this.unitId == 53 || this.unitId == 163) {
			this.extraSprite = new SpriteSheet(27, 24, 24);
		}

		this.seed = this.caster.animSeed;
		this.speed = 12;
		this.y += 5;
		Bullet b = new Bullet();
		b = this.aimBullet(this.targetX - this.x, this.targetY - this.y, b);
		b.subType = 0;
		this.projectiles.add(b);
	}

	private void castBarrage() {
		this.mainSprite = new SpriteSheet(22, 70, 50);
		this.subSprite = new SpriteSheet(298, 24, 24, 6);
		if (this.unitId == 190 || this.unitId == 222 || this.unitId == 312) {
			this.subSprite = new SpriteSheet(299, 26, 26, 2);
			if (this.unitId == 222 || this.unitId == 312) {
				this.mainSprite = new SpriteSheet(324, 70, 50);
				this.auxSprite = new SpriteSheet(326, 26, 26, 3);
			}
		}

		this.seed = this.caster.animSeed;
		this.lifeTicks = 24;
		this.extraSprite = new SpriteSheet(27, 24, 24);
		this.speed = 12;
		// off mirrors the facing so the timed effect appears 15 units in front of the caster.
		int off = 0;
		if (this.facing == 0) {
			off = 15;
		} else {
			off = -15;
		}

		GameScreen.addTimedEffect((short)30, 0, this.x + off, this.caster.y - this.caster.size / 2, 500, this.facing, this.secondary);
	}

	private void castBurst() {
		this.originY = this.y;
		this.y += this.caster.size / 2;
		this.speed = 12;
		this.mainSprite = new SpriteSheet(28, 46, 50, 46, 50);
		this.subSprite = new SpriteSheet(29, 28, 30, 28, 30);
		this.extraSprite = new SpriteSheet(298, 24, 24, 6);
		this.seed = this.caster.animSeed;
		// offsetX is taken before x moves 30 units, so it marks a point 20 units out from the
		// start position, not from the shifted x.
		if (this.facing == 0) {
			this.offsetX = this.x - 20;
		} else {
			this.offsetX = this.x + 20;
		}

		if (this.facing == 0) {
			this.x -= 30;
		} else {
			this.x += 30;
		}

		if (this.unitId == 139) {
			this.auxSprite = new SpriteSheet(27, 24, 24);
			GameScreen.addTimedEffect((short)30, 0, this.x, this.caster.y - this.caster.size / 2, 500, this.facing, this.secondary);
		} else {
			this.auxSprite = new SpriteSheet(13, 24, 24);
			GameScreen.addTimedEffect((short)30, 0, this.x, this.caster.y - this.caster.size / 2, 300, this.facing, this.secondary);
		}

	}

	private void castVolley() {
		this.originY = this.y;
		this.y += this.caster.size / 2;
		this.speed = 12;
		this.extraSprite = new SpriteSheet(298, 24, 24, 6);
		this.seed = this.caster.animSeed;
		if (this.facing == 0) {
			this.offsetX = this.x - 20;
		} else {
			this.offsetX = this.x + 20;
		}

		if (this.facing == 0) {
			this.x -= 30;
		} else {
			this.x += 30;
		}

		this.auxSprite = new SpriteSheet(27, 24, 24);
		GameScreen.addTimedEffect((short)30, 0, this.x, this.caster.y - this.caster.size / 2, 500, this.facing, this.secondary);
		// Three extra sheets kept in sprites for the volley; index order is relied on by whatever
		// draws them.
		this.sprites = new SpriteSheet[3];
		this.sprites[0] = new SpriteSheet(25, 80, 40, 60, 30);
		this.sprites[1] = new SpriteSheet(24, 15, 60);
		this.sprites[2] = new SpriteSheet(81, 24, 24);
	}

	private void initBoss() {
		this.hitType = 2;
		this.speed = 16;
		this.lifeTicks = 16;
		this.mainSprite = new SpriteSheet(31, 70, 70);
		this.facing = (byte)this.caster.dir;
		int waitDuration = 300;
		// Units 12, 188, 220 and 293 use the long variant: 24 ticks and a 600 wait instead of 300.
		// Other units keep 16 ticks.
		if (this.unitId == 12) {
			this.subSprite = new SpriteSheet(77, 64, 75, 43, 50);
			this.extraSprite = new SpriteSheet(224, 22, 28);
			this.auxSprite = new SpriteSheet(78, 22, 28);
			this.lifeTicks = 24;
			waitDuration = 600;
		} else if (this.unitId != 188 && this.unitId != 220 && this.unitId != 293) {
			if (this.unitId == 49) {
				this.subSprite = new SpriteSheet(78, 22, 28);
				this.extraSprite = new SpriteSheet(102, 35, 19);
			} else if (this.unitId == 50) {
				this.extraSprite = new SpriteSheet(103, 35, 19, 35, 19);
				this.subSprite = new SpriteSheet(78, 22, 28);
			}
		} else {
			this.subSprite = new SpriteSheet(282, 64, 75);
			if (this.unitId == 293) {
				this.extraSprite = new SpriteSheet(406, 42, 34);
				this.auxSprite2 = new SpriteSheet(283, 22, 28);
				this.subSprite = new SpriteSheet(412, 64, 75);
			} else if (this.unitId == 220) {
				this.extraSprite = new SpriteSheet(325, 32, 31);
				this.auxSprite2 = new SpriteSheet(224, 22, 28);
			} else {
				this.extraSprite = new SpriteSheet(224, 22, 28);
			}

			this.auxSprite = new SpriteSheet(283, 22, 28);
			this.mainSprite = new SpriteSheet(284, 70, 70);
			this.lifeTicks = 24;
			waitDuration = 600;
		}

		// Anchor holds the pre-offset x and the caster's y, captured before the 16-unit shift.
		this.anchorX = this.x;
		this.anchorY = this.caster.y;
		if (this.facing == 0) {
			this.x -= 16;
		} else {
			this.x += 16;
		}

		// The effect sits two thirds of the caster's height above its base: size / 3 shifted left
		// by 1; e.g. size 60 gives 40.
		GameScreen.addTimedEffect((short)30, 0, this.x, this.caster.y - (this.caster.size / 3 << 1), waitDuration, this.facing, this.secondary);
	}

	private void fireSpread() {
		this.speed = 16;
		this.lifeTicks = 22;
		this.facing = (byte)this.caster.dir;
		this.mainSprite = new SpriteSheet(428, 1);
		// anchorX - x always equals 30 * direction, so all three bullets share that horizontal
		// aim.
		this.anchorX = this.x + 30 * this.direction;
		int dirX = this.anchorX - this.x;
		Bullet b1 = new Bullet();
		b1 = this.spawnBullet(dirX, 0, b1, this.x, this.y, this.targetX, this.targetY);
		this.projectiles.add(b1);
		Bullet b2 = new Bullet();
		// The side bullets differ only by -7 and +7 in the vertical component, fanning the spread
		// around the middle shot.
		b2 = this.spawnBullet(dirX, -7, b2, this.x, this.y, this.targetX, this.targetY);
		this.projectiles.add(b2);
		Bullet b3 = new Bullet();
		b3 = this.spawnBullet(dirX, 7, b3, this.x, this.y, this.targetX, this.targetY);
		this.projectiles.add(b3);
	}

	private void initShield() {
		this.speed = 12;
		this.lifeTicks = 20;
		this.facing = (byte)this.caster.dir;
		this.mainSprite = new SpriteSheet(429, 4);
		if (this.unitId == 277) {
			this.mainSprite = new SpriteSheet(430, 4);
		}

	}

	private void fireWhip() {
		this.speed = 17;
		this.lifeTicks = 14;
		this.facing = (byte)this.caster.dir;
		this.mainSprite = new SpriteSheet(75, 1);
		this.anchorX = this.x + 30 * this.direction;
		int dirX = this.anchorX - this.x;
		Bullet b1 = new Bullet();
		b1 = this.spawnBullet(dirX, 0, b1, this.x, this.y, this.targetX, this.targetY);
		this.projectiles.add(b1);
		GameScreen.addTimedEffect((short)30, 0, this.x + 15 * this.direction, this.caster.y - (this.caster.size / 3 << 1), 200, this.facing, this.secondary);
	}

	private void initFreeze() {
		this.lifeTicks = 26;
		this.mainSprite = new SpriteSheet(426, 1);
		this.phase = -1;
	}

	private void spawnSwarm() {
		this.lifeTicks = 20;
		this.mainSprite = new SpriteSheet(176, 3, 25, 1);
		this.subSprite = new SpriteSheet(220, 9, 9, 4);
		this.burstCount = 30;
		if (this.unitId == 279) {
			this.burstCount = 40;
		}

		// Low detail overrides both counts, including the 40 for unit 279, and caps the swarm at
		// 10 particles.
		if (GameState3.isLowDetail()) {
			this.burstCount = 10;
		}

		for(int i = 0; i < this.burstCount; ++i) {
			Particle s = new Particle();
			s = this.setupParticle(s);
			s.life = 20;
			this.projectiles.add(s);
		}

	}

	private Particle setupParticle(Particle s) {
		s.driftX = GameMath.nextRandom(5);
		s.driftY = GameMath.nextNonZeroRandom(40);
		// Lift is always negative, from -10 down to about -70, so particles start moving up.
		s.lift = -10 - GameMath.nextRandom(60);
		s.style = 2;
		if (this.unitId == 279) {
			s.style = GameMath.nextRandom(6);
		}

		return s;
	}

	private void initSlow() {
		this.lifeTicks = 12;
		if (this.unitId == 15) {
			this.lifeTicks = 15;
		}

	}

	private void initDash() {
		this.extraSprite = new SpriteSheet(71, 64, 25);
		this.mainSprite = new SpriteSheet(88, 32, 70);
		this.lifeTicks = 20;
		this.speed = 12;
	}

	private void initLunge() {
		this.speed = 12;
		this.y = this.caster.y + 5;
	}

	private void initHoming() {
		this.mainSprite = new SpriteSheet(8, 40, 47, 40, 47);
		this.caster.flagged = true;
		if (this.caster.overlay != null) {
			this.caster.overlay.setMode((byte)1);
		}

		this.x = this.caster.x;
		this.y = this.caster.y;
		this.targetX = this.target.x;
		this.targetY = this.target.y;
		this.speed = 20;
		int startX = 0;
		int startY = 0;
		// The real target is only used for direction; the destination is replaced by a point 90
		// units along that angle, assuming cos and sin return thousandths.
		int ang = GameMath.atan2Angle(this.targetX - this.x, this.targetY - this.y);
		this.targetX = this.x + 90 * GameMath.cos(ang) / 1000;
		this.targetY = this.y + 90 * GameMath.sin(ang) / 1000;
		int dx = this.targetX - this.x;
		int dy = this.targetY - this.y;
		// Zero components are forced to 1 so the step division below never yields a zero step on
		// both axes.
		if (dy == 0) {
			dy = 1;
		}

		if (dx == 0) {
			dx = 1;
		}

		int countX = 0;
		int countY = 0;
		// stepsf is the number of ticks to cover the distance at speed 20; e.g. a 90-unit hop
		// gives 4 ticks. It is clamped to at least 1 to avoid division by zero.
		int stepsf = Actor.distance(dx, dy) / this.speed;
		if (stepsf == 0) {
			stepsf = 1;
		}

		int stepXf = dx / stepsf;
		int stepYf = dy / stepsf;
		// Clamp keeps a single step from overshooting the total offset.
		if (GameMath.abs(stepXf) > GameMath.abs(dx)) {
			stepXf = dx;
		}

		if (GameMath.abs(stepYf) > GameMath.abs(dy)) {
			stepYf = dy;
		}

		this.stepX = stepXf;
		this.stepY = stepYf;
		this.lifeTicks = stepsf;
		if (this.lifeTicks > 0) {
			// The pause lasts half the flight; the byte cast assumes the tick count stays small.
			this.pauseTicks = (byte)(this.lifeTicks / 2);
		}

	}

	private void initRush() {
		// Freezing the screen only applies when the world is the caster.
		if (this.caster == GameScreen.world) {
			GameScreen.setFrozen(true);
		}

		this.lifeTicks = 11;
		// The caster is moved beside the target unless target check 3 reports inactive; facing 2
		// places it on the opposite side.
		if (!this.checkTargetsInactive(3)) {
			this.caster.x = this.target.x + this.caster.moveDir * 3 * 7;
			if (this.facing == 2) {
				this.caster.x = this.target.x - this.caster.moveDir * 3 * 7;
			}

			this.caster.y = this.target.y;
		}

		this.mainSprite = new SpriteSheet(4, 20, 20);
		this.subSprite = new SpriteSheet(8, 40, 47, 40, 47);
	}

	private void initSummon() {
		this.facing = (byte)this.caster.dir;

		for(int i = 0; i < 2; ++i) {
			int offsetY = 25;
			if (this.caster.size > 1) {
				offsetY = this.caster.size / 2;
			}

			Particle p = new Particle(this.x + GameMath.nextNonZeroRandom(20), this.y + GameMath.nextNonZeroRandom(offsetY));
			this.projectiles.add(p);
		}

		this.lifeTicks = 16;
		if (this.facing == 0) {
			this.x -= 20;
		} else {
			this.x += 20;
		}

		this.subSprite = new SpriteSheet(299, 26, 26, 2);
		this.mainSprite = new SpriteSheet(273, 24, 24, 4);
		this.seed = this.caster.animSeed;
	}

	private void initTurn() {
		this.lifeTicks = 20;
		this.speed = 10;
		this.anchorX = this.x;
		if (this.caster.facing == 0) {
			this.x -= 20;
		} else {
			this.x += 20;
		}

		this.seed = this.caster.animSeed;
		if (this.unitId == 31) {
			this.mainSprite = new SpriteSheet(83, 14, 14);
			this.subSprite = new SpriteSheet(298, 24, 24, 6);
		} else if (this.unitId == 55 || this.unitId == 56 || this.unitId == 191 || this.unitId == 223 || this.unitId == 313) {
			this.mainSprite = new SpriteSheet(81, 24, 24);
			this.subSprite = new SpriteSheet(299, 26, 26, 2);
			this.extraSprite = new SpriteSheet(27, 24, 24);
			if (this.unitId == 56 || this.unitId == 191 || this.unitId == 223 || this.unitId == 313) {
				GameScreen.addTimedEffect((short)30, 0, this.x, this.caster.y - (this.caster.size / 3 << 1), 1000, this.facing, this.secondary);
				this.lifeTicks = 26;
			}
		}

	}

	private void initSwipe() {
		this.lifeTicks = 16;
		if (this.facing == 0) {
			this.x -= 20;
		} else {
			this.x += 20;
		}

		this.seed = this.caster.animSeed;
		this.subSprite = new SpriteSheet(298, 24, 24, 6);
		if (this.unitId == 51) {
			this.mainSprite = new SpriteSheet(299, 26, 26, 2);
		}

	}

	private void initCrush() {
		if (this.facing == 0) {
			this.x -= 30;
		} else {
			this.x += 30;
		}

		this.y -= 15;
		this.mainSprite = new SpriteSheet(116, 38, 53);
		this.subSprite = new SpriteSheet(117, 38, 22);
		this.lifeTicks = 10;
		int px = this.x;
		if (this.facing == 0) {
			px += 45;
		} else {
			px -= 45;
		}

		GameScreen.addTimedEffect((short)30, 0, px, this.y - 30, 300, this.facing, this.secondary);
	}

	private void initStomp() {
		if (this.facing == 0) {
			this.x -= 26;
		} else {
			this.x += 26;
		}

		this.y -= 15;
		this.mainSprite = new SpriteSheet(116, 38, 53);
		this.lifeTicks = 2;
	}

	private void initBite() {
		if (this.facing == 0) {
			this.x -= 14;
		} else {
			this.x += 14;
		}

		this.y -= 10;
		this.lifeTicks = 6;
		if (this.unitId == 73) {
			this.mainSprite = new SpriteSheet(115, 34, 27);
		} else {
			this.mainSprite = new SpriteSheet(35, 34, 27);
		}

	}

	private void initSpit() {
		if (this.facing == 0) {
			this.x -= 14;
		} else {
			this.x += 14;
		}

		this.anchorX = this.x;
		this.anchorY = this.y - 10;
		this.speed = 14;
		this.mainSprite = new SpriteSheet(47, 41, 14);
		this.subSprite = new SpriteSheet(35, 34, 27);
		this.aimBullet(this.targetX - this.x, this.targetY - this.y, (Bullet)null);
		// Picks a random frame from the bite sheet; frameCount must be positive.
		this.shotIndex = GameMath.nextRandom(this.subSprite.frameCount);
	}

	private void initPounce() {
		if (this.facing == 0) {
			this.x -= 25;
		} else {
			this.x += 25;
		}

		this.speed = 14;
		this.mainSprite = new SpriteSheet(20, 10, 10);
		this.aimBullet(this.targetX - this.x, this.targetY - this.y, (Bullet)null);
		GameScreen.addAreaShot((short)3, 0, this.x, this.y, this.facing, this.secondary);
	}

	private void initHurl() {
		this.speed = 12;
		if (this.unitId == 145) {
			this.mainSprite = new SpriteSheet(60, 15, 15);
		} else if (this.unitId == 146) {
			this.mainSprite = new SpriteSheet(59, 23, 23);
		} else if (this.unitId == 147) {
			this.mainSprite = new SpriteSheet(20, 10, 10);
		} else if (this.unitId == 148) {
			this.mainSprite = new SpriteSheet(73, 20, 20);
			this.hitType = 2;
			this.speed = 14;
		} else {
			this.mainSprite = new SpriteSheet(114, 21, 14);
		}

		this.aimBullet(this.targetX - this.x, this.targetY - this.y, (Bullet)null);
		// Hides the caster while the thrown projectile travels.
		this.caster.visible = false;
	}

	private void initBlast() {
		this.lifeTicks = 44;
		this.speed = 12;
		this.mainSprite = new SpriteSheet(8, 40, 47, 40, 47);
		GameScreen.addTimedEffect((short)30, 0, this.x, this.y, 300, this.facing, this.secondary);
	}

	private void initRoar() {
		this.lifeTicks = 50;
		this.speed = 12;
		this.mainSprite = new SpriteSheet(88, 32, 70);
		this.y = this.caster.y;
	}

	private void initGuard() {
		this.lifeTicks = 16;
		if (this.unitId == 183 || this.unitId == 215) {
			this.lifeTicks = 18;
		}

		this.speed = 12;
		this.mainSprite = new SpriteSheet(88, 32, 70);
		if (this.unitId == 215) {
			this.mainSprite = new SpriteSheet(319, 32, 70);
		}

		this.y = this.caster.y;
	}

	private void initRain() {
		this.lifeTicks = 20;
		this.speed = 18;
		this.mainSprite = new SpriteSheet(422, 32, 70);
		this.y = this.caster.y;
		this.anchorX = this.x + 30 * this.direction;
		this.extraSprite = new SpriteSheet(417, 3);
		int dirX = this.anchorX - this.x;
		Bullet b1 = new Bullet();
		b1 = this.spawnBullet(dirX, 0, b1, this.x, this.y - this.caster.size - 20, this.targetX, this.targetY);
		// These two bullets go into effects rather than projectiles, starting above the caster's
		// head at 20 and 15 units.
		this.effects.add(b1);
		Bullet b2 = new Bullet();
		b2 = this.spawnBullet(dirX, 0, b2, this.x, this.y - this.caster.size - 15, this.targetX, this.targetY);
		this.effects.add(b2);
	}

	private void initCurse() {
		this.phase = -1;
		this.lifeTicks = 30;
		if (this.unitId == 182) {
			this.mainSprite = new SpriteSheet(276, 90, 50);
		} else if (this.unitId != 214 && this.unitId != 273) {
			this.mainSprite = new SpriteSheet(1, 80, 40);
		} else {
			this.mainSprite = new SpriteSheet(317, 90, 50);
			// Units 214 and 273 start at phase 0; all others start at -1.
			this.phase = 0;
		}

		this.subSprite = new SpriteSheet(27, 24, 32);
		this.extraSprite = new SpriteSheet(8, 40, 47, 40, 47);
		this.facing = (byte)this.caster.dir;
	}

	private void resolveHits() {
		// A world cast during storm state 1 clears screen effects before damage is shown.
		if (this.caster == GameScreen.world && GameScreen.stormState == 1) {
			GameScreen.clearEffects();
		}

		// Skipped entirely when paused or with no skill entries, but the cleanup at the end always
		// runs.
		if (!this.paused && this.skills != null && this.skills.size() != 0) {
			for (int k = 0; k < this.skills.size(); ++k) {
				SkillEntry se = (SkillEntry)this.skills.get(k);
				Actor target = Actor.findActor((int)se.skillId, se.skillLevel);
				if (target != null && !target.isDead()) {
					boolean boosted = this.applyHitEffect(se, target, this.caster, this.secondary);
					// A target brought to zero health and not yet in state 4 records the caster as
					// its attacker.
					if (target.health <= 0 && target.state != 4) {
						target.setAttacker(this.caster);
					}

					int msgType = 15;
					// World casts use message type 13 when target check 1 is not inactive,
					// otherwise 15.
					if (!this.checkTargetsInactive(1) && this.caster == GameScreen.world) {
						msgType = 13;
					}

					int dmg = se.rangeStart;
					// Team 1 casters show type 14 with the value negated.
					if (((Actor)this.caster).team == 1) {
						msgType = 14;
						dmg = -dmg;
					}

					boolean showText = true;
					// Online, numbers only show when the world is the caster or the target.
					if (this.caster != GameScreen.world && target != GameScreen.world && GameState3.online) {
						showText = false;
					}

					if (showText) {
						// A zero value always shows as type 17, so the boosted style never applies
						// to it.
						if (se.rangeStart == 0) {
							GameScreen.addNumberBox(dmg, se.baseValue, target.x, target.y - target.size, (byte)17);
						} else {
							if (boosted) {
								msgType = 16;
							}

							GameScreen.addNumberBox(dmg, se.baseValue, target.x, target.y - target.size, (byte)msgType);
						}

						Actor a = this.caster;
						Actor secondaryActor = this.secondary;
						Actor source = target;
						SkillEntry se1 = se;
						// index of the first level entry that triggers the extra effect, or -1
						int pi = -1;
						if (se != null && target != null && a != null) {
							// Stops at the first level entry equal to 1058, spawning its area shot
							// once; pi then indexes costTable.
							for(int i = 0; i < se1.levelTable.length; ++i) {
								switch(se1.levelTable[i]) {
								case 1058:
									GameScreen.addAreaShot((short)20, 0, source.x, source.y - source.size / 2, (byte)source.facing, secondaryActor);
									pi = i;
								}

								if (pi != -1) {
									break;
								}
							}
						}

						// The extra cost number is shown only if a matching entry was found and
						// its cost is positive.
						if (pi >= 0 && se.costTable[pi] > 0) {
							GameScreen.addNumberBox(se.costTable[pi], se.baseValue, target.x, target.y - target.size, (byte)25);
						}
					}
				}
			}

			// A non-world caster that died during its own cast is marked as its own attacker.
			if (this.caster != GameScreen.world && this.caster.health <= 0 && this.caster.state != 4) {
				this.caster.setAttacker(this.caster);
			}

		}
		// Clearing lists and resetting pendingIndex lets the effect end with nothing left to draw
		// or fire.
		this.projectiles.clear();
		this.effects.clear();
		this.needsRedraw = true;
		this.pendingIndex = -1;
	}
}
