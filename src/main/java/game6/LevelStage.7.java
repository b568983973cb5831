/*
 * Runs the frame-by-frame script of a multi-frame skill, with one private update routine per skill
 * style, each keyed on the inherited elapsed counter. A routine ages the Particle and Bullet
 * objects it keeps in trails and effects, drops expired ones, and on fixed frame numbers spawns
 * world effects through World.game or World.spawnLine and damages targets through strike. Targets
 * come from the inherited targets list of SpawnEntry records; each entry is resolved through
 * Actor.find and skipped when the entry or the actor is null. Once elapsed reaches totalFrames a
 * routine calls applyHits, and several wait first until effects, and sometimes trails, are empty
 * so the last projectile or particle can finish.
 */
package game6;

public final class LevelStage extends Actor2 {
	private int[][] frameTable;
	/**
	 * Index of the next entry in targets for routines that strike one target per tick
	 * (updateChainStrike, updateScatter); it only moves forward in this class.
	 */
	private int targetCursor;
	private int stepCount;
	private Sprite[] sprites;
	/**
	 * Main target used for teleport destinations, decoy scatter and single-target strikes; only
	 * updateEruption checks it for null, so the other routines that read it need it set.
	 */
	private Actor mainTarget;
	/**
	 * Main objects of the current routine: Bullets in the meteor, fire, homing, warp and volley
	 * routines, Particles in the pillar, eruption, sweep and scatter routines; each routine casts
	 * to its own type, so one instance must stay with one routine.
	 */
	private BouncyList effects;
	/**
	 * Short-lived trail and spark Particles drawn behind the objects in effects; always cast to
	 * Particle.
	 */
	private BouncyList trails;
	private short[] frameIds;
	private int variant;
	private int hitTimer;
	private Bullet activeBullet;

	/**
	 * Frame script with a falling rain of bullets from above and behind the caster onto every
	 * target, each bullet leaving rising sparks and exploding on arrival.
	 */
	private void updateMeteorRain() {
		// Removing at index i shifts the next entry into slot i, so the index is stepped back to
		// avoid skipping it: with three trails and the middle one expired, the third moves to slot
		// 1 and is visited next.
		for (int i = 0; i < this.trails.size(); ++i) {
			Particle particle = (Particle) this.trails.get(i);
			particle.update();
			if (particle.age >= particle.lifetime) {
				this.trails.remove(particle);
				--i;
			}
		}

		for (int i = 0; i < this.effects.size(); ++i) {
			Bullet bullet = (Bullet) this.effects.get(i);
			bullet.update();

			// For skill 234 outside lite mode, each bullet also leaves a three-frame glow at frame
			// 1.
			if (super.skillId == 234 && !GameState3.liteMode) {
				Particle glow = new Particle();
				glow.x = bullet.x;
				glow.y = bullet.y;
				glow.lifetime = 3;
				glow.frame = 1;
				this.trails.add(glow);
			}

			Particle particle = new Particle();
			particle.x = bullet.x;
			particle.y = bullet.y;
			particle.dx = 0;
			particle.dy = -MathUtil.nextInRange(1, 3);
			particle.lifetime = MathUtil.nextInRange(3, 6);
			this.trails.add(particle);

			// On arrival the bullet triggers randomizeSpeed, shakes the camera for a random number
			// of frames and spawns three effects at its landing point before it is removed.
			if (bullet.tick >= bullet.flightTime) {
				this.randomizeSpeed(5, 6, 12, true);
				Camera.shakeFrames = MathUtil.nextInRange(6, 12);
				World.game((short) 18, 0, bullet.x, bullet.y, this.facing, this.owner);
				World.game((short) 63, 0, bullet.x, bullet.y, this.facing, this.owner);
				World.game((short) 110, 0, bullet.x, bullet.y, this.facing, this.owner);
				this.effects.remove(bullet);
				--i;
			}
		}

		// During the first five frames, random embers rise around the origin on about one frame in
		// three.
		if (this.elapsed <= 5 && MathUtil.nextInt(3) == 0) {
			Particle particle = new Particle();
			particle.x = super.originX + MathUtil.nextNonZero(15);
			particle.y = super.originY + MathUtil.nextInt(20);
			particle.dx = MathUtil.nextNonZero(3);
			particle.dy = -MathUtil.nextInRange(3, 7);
			particle.lifetime = MathUtil.nextInRange(6, 10);
			this.trails.add(particle);
		}

		// The caster is hidden at frame 8, locked at 10 and restored at 26, each step only when
		// isAlive(1) is false.
		if (this.elapsed == 8 && !this.isAlive(1)) {
			this.caster.visible = false;
		}

		if (this.elapsed == 10 && !this.isAlive(1)) {
			this.caster.locked = true;
		}

		// Because && binds tighter than ||, volleys at frames 15 and 20 always fire, while extra
		// volleys at frames 12 and 17 need skill 234 and no lite mode.
		if (this.elapsed == 15 || this.elapsed == 20 || (this.elapsed == 12 || this.elapsed == 17) && super.skillId == 234 && !GameState3.liteMode) {
			// The launch point sits 40 pixels behind the origin along dirSign and 160 pixels above
			// it, plus random jitter, so bullets rain in at an angle.
			int centerX = super.originX - this.dirSign * 40 + MathUtil.nextNonZero(30);
			int centerY = super.originY - 160 + MathUtil.nextNonZero(20);

			for (int i2 = 0; i2 < this.targets.size(); ++i2) {
				SpawnEntry entry = (SpawnEntry) this.targets.get(i2);

				if (entry != null) {
					Actor actor = Actor.find((int) entry.targetId, entry.targetType);

					if (actor != null) {
						Bullet bullet2 = new Bullet();
						int xOffset = MathUtil.nextNonZero(15);
						int yOffset = MathUtil.nextNonZero(10);
						// The delta passed to launchTo is the jittered aim point minus the launch
						// point, and the same two points are passed as start and end.
						Bullet result = this.launchTo(actor.x + xOffset - centerX, actor.y + yOffset - centerY, bullet2, centerX, centerY, actor.x + xOffset, actor.y + yOffset);
						this.effects.add(result);
					}
				}
			}
		}

		if (this.elapsed == 26 && !this.isAlive(1)) {
			this.caster.elevation = 0;
			this.caster.locked = false;
			this.caster.visible = true;
		}

		// Finishing waits for both lists to drain, so the stage outlasts totalFrames until the
		// last bullet has exploded and its sparks have faded.
		if (this.elapsed >= this.totalFrames && this.effects.size() == 0 && this.trails.size() == 0) {
			this.applyHits();
		}

	}

	/**
	 * Lighter version of the meteor routine: a single volley at frame 15 dropping straight down
	 * onto each target, with one explosion effect per landing.
	 */
	private void updateFireShower() {
		for (int index = 0; index < this.trails.size(); ++index) {
			Particle particle = (Particle) this.trails.get(index);
			particle.update();

			if (particle.age >= particle.lifetime) {
				this.trails.remove(particle);
				--index;
			}
		}

		// Bullets in flight spawn one rising spark per frame into trails, with the same settings
		// as the meteor routine.
		for (int index = 0; index < this.effects.size(); ++index) {
			Bullet bullet = (Bullet) this.effects.get(index);
			bullet.update();
			Particle particle = new Particle();
			particle.x = bullet.x;
			particle.y = bullet.y;
			particle.dx = 0;
			particle.dy = -MathUtil.nextInRange(1, 3);
			particle.lifetime = MathUtil.nextInRange(3, 6);
			this.trails.add(particle);

			if (bullet.tick >= bullet.flightTime) {
				this.randomizeSpeed(5, 5, 10, false);
				World.game((short) 18, 0, bullet.x, bullet.y, this.facing, this.owner);
				this.effects.remove(bullet);
				--index;
			}
		}

		// Embers around the origin during the first seven frames, on about one frame in four.
		if (this.elapsed <= 7 && MathUtil.nextInt(4) == 0) {
			Particle particle = new Particle();
			particle.x = super.originX + MathUtil.nextNonZero(15);
			particle.y = super.originY + MathUtil.nextInt(20);
			particle.dx = MathUtil.nextNonZero(3);
			particle.dy = -MathUtil.nextInRange(3, 7);
			particle.lifetime = MathUtil.nextInRange(6, 10);
			this.trails.add(particle);
		}

		// Caster hidden at frame 9, locked at 11 and restored at 18, only when isAlive(1) is
		// false.
		if (this.elapsed == 9 && !this.isAlive(1)) {
			this.caster.visible = false;
		}

		if (this.elapsed == 11 && !this.isAlive(1)) {
			this.caster.locked = true;
		}

		// Each bullet starts at the target's own x, 160 pixels above the origin, so the horizontal
		// delta is just the random xOffset (an xOffset of 7 gives a delta of 7).
		if (this.elapsed == 15) {
			int centerY = super.originY - 160 + MathUtil.nextNonZero(20);

			for (int i = 0; i < this.targets.size(); ++i) {
				SpawnEntry entry = (SpawnEntry) this.targets.get(i);

				if (entry != null) {
					Actor actor = Actor.find((int) entry.targetId, entry.targetType);

					if (actor != null) {
						Bullet bullet2 = new Bullet();
						int xOffset = MathUtil.nextNonZero(15);
						int yOffset = MathUtil.nextNonZero(10);
						Bullet result = this.launchTo(actor.x + xOffset - actor.x, actor.y + yOffset - centerY, bullet2, actor.x, centerY, actor.x + xOffset, actor.y + yOffset);
						this.effects.add(result);
					}
				}
			}
		}

		if (this.elapsed == 18 && !this.isAlive(1)) {
			this.caster.elevation = 0;
			this.caster.locked = false;
			this.caster.visible = true;
		}

		if (this.elapsed >= this.totalFrames && this.effects.size() == 0 && this.trails.size() == 0) {
			this.applyHits();
		}

	}

	/**
	 * Frame script for one projectile per target fired from the origin at frame 8 toward the
	 * target's mid-height, leaving a trail of still particles.
	 */
	private void updateHomingShot() {
		// Trail particles are aged by hand instead of through update, so they keep the position
		// where they were dropped.
		for (int i = 0; i < this.trails.size(); ++i) {
			Particle particle = (Particle) this.trails.get(i);
			Particle particle2 = particle;
			++particle.age;

			// Trail particles live for two game frames per animation frame
			if (particle2.age / 2 >= TileRenderer.frameCount) {
				this.trails.remove(particle2);
				--i;
			}
		}

		for (int i = 0; i < this.effects.size(); ++i) {
			Bullet bullet = (Bullet) this.effects.get(i);
			bullet.update();

			// A trail particle is dropped only on even frames, halving the trail density.
			if (this.elapsed % 2 == 0) {
				Particle particle = new Particle();
				particle.x = bullet.x;
				particle.y = bullet.y;
				this.trails.add(particle);
			}

			// Each bullet spawns its impact effect and leaves effects on the frame its tick equals
			// flightTime.
			if (bullet.tick == bullet.flightTime) {
				World.game((short) 18, 0, bullet.x, bullet.y, this.facing, this.owner);
				this.effects.remove(bullet);
				--i;
			}
		}

		if (this.elapsed == 8) {
			for (int i = 0; i < this.targets.size(); ++i) {
				SpawnEntry entry = (SpawnEntry) this.targets.get(i);

				if (entry != null) {
					Actor actor = Actor.find((int) entry.targetId, entry.targetType);

					if (actor != null) {
						Bullet bullet = new Bullet();
						// Aims at actor.y minus half its height, so the shot lands mid-body rather
						// than at the feet.
						Bullet bullet2 = this.launchTo(actor.x - super.originX, actor.y - actor.height / 2 - super.originY, bullet, super.originX, super.originY, actor.x, actor.y - actor.height / 2);
						this.effects.add(bullet2);
					}
				}
			}
		}

		if (this.elapsed >= this.totalFrames && this.effects.size() == 0 && this.trails.size() == 0) {
			this.applyHits();
		}

	}

	/**
	 * Frame script that spawns a summoned effect beside the caster at frame 3 and, at the end, a
	 * hit effect near the target point before finishing.
	 */
	private void updateSummon() {
		if (this.elapsed == 3 && !this.isAlive(1)) {
			int xOffset = 20;
			// The spawn sits 20 pixels ahead of the origin: +20 by default, -20 when facing is 0.
			if (this.facing == 0) {
				xOffset = -20;
			}

			World.game((short) 72, 2, super.originX + xOffset, this.caster.y - this.caster.height / 2, this.facing, this.owner);
		}

		// Once elapsed reaches totalFrames this block runs again on every later call, each time
		// spawning a new random hit effect and calling applyHits.
		if (this.elapsed >= this.totalFrames) {
			if (!this.isAlive(1)) {
				this.caster.knockedDown = true;
			}

			World.game((short) 1, 0, super.targetX + MathUtil.nextNonZero(15), this.targetY + MathUtil.nextNonZero(15), this.facing, this.owner);
			this.applyHits();
		}

	}

	/**
	 * Frame script for a slam that hits every target at frame 16, shakes the camera for 10 frames
	 * and drops the caster 4 pixels.
	 */
	private void updateGroundSlam() {
		if (this.elapsed == 16) {
			for (int i = 0; i < this.targets.size(); ++i) {
				SpawnEntry entry = (SpawnEntry) this.targets.get(i);

				if (entry != null) {
					Actor actor = Actor.find((int) entry.targetId, entry.targetType);

					if (actor != null) {
						World.game((short) 63, 0, actor.x, actor.y, this.facing, this.owner);
						World.game((short) 59, 0, actor.x, actor.y, this.facing, this.owner);
						this.strike(1, actor);
					}
				}
			}

			Camera.shakeFrames = 10;
			if (!this.isAlive(1)) {
				this.caster.y += 4;
			}
		}

		if (this.elapsed >= this.totalFrames) {
			this.applyHits();
		}

	}

	/**
	 * Frame script that only acts at the end: applyHits runs first, then every target gets a hit
	 * effect and strike(1).
	 */
	private void updateMassStrike() {
		if (this.elapsed >= this.totalFrames) {
			this.applyHits();

			for (int i = 0; i < this.targets.size(); ++i) {
				SpawnEntry entry = (SpawnEntry) this.targets.get(i);

				if (entry != null) {
					Actor actor = Actor.find((int) entry.targetId, entry.targetType);

					if (actor != null) {
						// Height is scaled with integer division before multiplying: a height of
						// 40 gives 40 / 4 * 3 = 30, so the effect lands between 10 and 40 pixels
						// above the feet.
						World.game((short) 4, 0, actor.x + MathUtil.nextNonZero(15), actor.y - MathUtil.nextInRange(0, actor.height / 4 * 3) - 10, this.facing, this.owner);
						this.strike(1, actor);
					}
				}
			}
		}

	}

	/**
	 * Frame script where the caster teleports beside the main target at frame 9, strikes at frame
	 * 15 and is unlocked at frame 12 and at the end.
	 */
	private void updateWarpStrike() {
		for (int i = 0; i < this.trails.size(); ++i) {
			Particle particle = (Particle) this.trails.get(i);
			particle.update();
			if (particle.age >= particle.lifetime) {
				this.trails.removeAt(i);
				--i;
			}
		}

		for (int i = 0; i < this.effects.size(); ++i) {
			Bullet bullet = (Bullet) this.effects.get(i);
			bullet.update();
			// The flying afterimage drops a four-frame trail particle on every even tick.
			if (bullet.tick % 2 == 0) {
				Particle particle = new Particle(bullet.x, bullet.y);
				particle.lifetime = 4;
				this.trails.add(particle);
			}

			if (bullet.tick >= bullet.flightTime) {
				this.effects.removeAt(i);
				--i;
			}
		}

		if (this.elapsed == 9 && !this.isAlive(2)) {
			if (super.skillId == 235 && !GameState3.liteMode) {
				// Destination is 48 pixels before the main target along dirSign, on the same y;
				// the delta is measured from the caster's current position.
				int xVelocity = this.mainTarget.x - this.dirSign * 48 - this.caster.x;
				int yVelocity = this.mainTarget.y - this.caster.y;
				// Afterimage travels in tenths of a pixel
				Bullet bullet3 = new Bullet(this.caster.x * 10, this.caster.y * 10);
				this.launchTo(xVelocity * 10, yVelocity * 10, bullet3, this.caster.x * 10, this.caster.y * 10, (this.mainTarget.x - this.dirSign * 48) * 10, this.mainTarget.y);
				this.effects.add(bullet3);
			}

			// The caster itself is moved in whole pixels right after the afterimage is launched.
			this.caster.x = this.mainTarget.x - this.dirSign * 48;
			this.caster.y = this.mainTarget.y;
		}

		if (this.elapsed == 12 && !this.isAlive(1)) {
			this.caster.locked = false;
		}

		if (this.elapsed == 15) {
			if (!this.isAlive(2)) {
				this.randomizeSpeed(10, 5, 10, true);
				// With several targets, each one gets four effects owned by that actor and its own
				// strike(1); with one target, seven effects are placed around the main target and
				// owned by this.owner.
				if (this.targets.size() > 1) {
					for (int i = 0; i < this.targets.size(); ++i) {
						SpawnEntry entry = (SpawnEntry) this.targets.get(i);

						if (entry != null) {
							Actor actor = Actor.find((int) entry.targetId, entry.targetType);
							if (actor != null) {
								World.game((short) 63, 0, actor.x + 10, actor.y, this.facing, actor);
								World.game((short) 98, 0, actor.x, actor.y + 5, this.facing, actor);
								World.game((short) 110, 0, actor.x, actor.y + 5, this.facing, actor);
								World.game((short) 108, 5, actor.x, actor.y - actor.height / 2, this.facing, actor);
								this.strike(1, actor);
							}
						}
					}
				} else {
					World.game((short) 63, 0, this.mainTarget.x, this.mainTarget.y, this.facing, this.owner);
					World.game((short) 63, 0, this.mainTarget.x - 10, this.mainTarget.y, this.facing, this.owner);
					World.game((short) 63, 0, this.mainTarget.x + 10, this.mainTarget.y, this.facing, this.owner);
					World.game((short) 98, 0, this.mainTarget.x, this.mainTarget.y + 5, this.facing, this.owner);
					World.game((short) 59, 0, this.mainTarget.x, this.mainTarget.y + 5, this.facing, this.owner);
					World.game((short) 110, 0, this.mainTarget.x, this.mainTarget.y + 5, this.facing, this.owner);
					World.game((short) 108, 5, this.mainTarget.x, this.mainTarget.y - this.mainTarget.height / 2, this.facing, this.owner);
				}

				if (super.skillId == 235 && !GameState3.liteMode) {
					World.game((short) 54, 10, this.mainTarget.x, this.mainTarget.y, this.facing, this.owner);
				}
			}

			// The main target gets strike(2) at frame 15 even when the block above was skipped.
			this.strike(2, this.mainTarget);
		}

		if (this.elapsed >= this.totalFrames) {
			if (!this.isAlive(1)) {
				this.caster.locked = false;
			}

			this.applyHits();
		}

	}

	/**
	 * Frame script for a column of rising particles at the origin, an effect on the caster at
	 * frame 13 and a strike on every target at frame 15.
	 */
	private void updateRisingPillar() {
		Particle particle;
		// New particles stop three frames before the end so the list can empty; with totalFrames
		// 20 the last one spawns at frame 16.
		if (this.elapsed % 2 == 0 && this.elapsed <= this.totalFrames - 3) {
			particle = new Particle(super.originX + MathUtil.nextNonZero(10), super.originY + 10 + MathUtil.nextNonZero(10));
			particle.dx = MathUtil.nextNonZero(3);
			particle.dy = -MathUtil.nextInRange(3, 5);
			particle.lifetime = MathUtil.nextInRange(10, 14);
			this.effects.add(particle);
		}

		// Checked before this frame's aging, so applyHits fires on the first call where the list
		// was already empty.
		if (this.elapsed >= this.totalFrames) {
			if (this.effects.size() == 0) {
				this.applyHits();
			}
		}

		for (int i = 0; i < this.effects.size(); ++i) {
			particle = (Particle) this.effects.get(i);
			particle.update();
			if (particle.age >= particle.lifetime) {
				this.effects.remove(particle);
				--i;
			}
		}

		if (this.elapsed == 13 && !this.isAlive(1)) {
			int spawnId = 1;
			// Skill 236 outside lite mode uses variant 11 of effect 54 instead of variant 1.
			if (super.skillId == 236 && !GameState3.liteMode) {
				spawnId = 11;
			}

			World.game((short) 54, spawnId, this.caster.x, this.caster.y - this.caster.height / 2, this.facing, this.owner);
		}

		Actor actor;
		if (this.elapsed == 15) {
			for (int i = 0; i < this.targets.size(); ++i) {
				SpawnEntry entry = (SpawnEntry) this.targets.get(i);
				if (entry != null) {
					actor = Actor.find((int) entry.targetId, entry.targetType);

					if (actor != null) {
						// Effect 63 is placed at the main target once per resolved target, so
						// several targets stack several copies there.
						World.game((short) 63, 0, this.mainTarget.x, this.mainTarget.y, this.facing, this.owner);
						World.game((short) 99, 0, actor.x, actor.y, this.facing, this.owner);
						World.game((short) 59, 0, actor.x, actor.y, this.facing, this.owner);
						this.strike(1, actor);
					}
				}
			}
		}

	}

	/**
	 * Frame script with a single strike on the main target at frame 5 and moveStep cleared at
	 * frame 8.
	 */
	private void updateSingleStrike() {
		if (this.elapsed == 5 && !this.isAlive(2)) {
			World.game((short) 57, 0, this.mainTarget.x, this.mainTarget.y - this.mainTarget.height / 2, this.facing, this.owner);
			this.strike(1, this.mainTarget);
		}

		if (this.elapsed == 8) {
			this.moveStep = 0;
		}

		if (this.elapsed >= this.totalFrames) {
			this.applyHits();
		}

	}

	/**
	 * Frame script that, after frame 10, hits one target every third frame (12, 15, 18 and so on)
	 * in list order, then adds random decoy effects once every target has been visited.
	 */
	private void updateChainStrike() {
		if (this.elapsed > 10 && this.elapsed % 3 == 0) {
			int i = 0;
			if (super.skillId == 240) {
				i = 1;
			}

			Actor actor;
			// The cursor advances even when the entry is null or the actor is not found, so such
			// an entry still uses up a tick.
			if (this.targetCursor < this.targets.size()) {
				SpawnEntry entry = (SpawnEntry) this.targets.get(this.targetCursor);
				++this.targetCursor;

				if (entry != null) {
					actor = Actor.find((int) entry.targetId, entry.targetType);
					if (actor != null) {
						World.game((short) 113, i, actor.x, actor.y, this.facing, this.owner);
						this.strike(2, actor);
					}
				}
			} else if (MathUtil.nextInt(2) == 0) {
				World.game((short) 113, i, this.mainTarget.x + MathUtil.nextNonZero(160), this.mainTarget.y + MathUtil.nextNonZero(80), this.facing, this.owner);
			}

			// randomizeSpeed runs on every tick of the cadence, whether or not a target was hit.
			this.randomizeSpeed(3, 5, 10, false);
		}

		if (this.elapsed >= this.totalFrames) {
			this.applyHits();
		}

	}

	/**
	 * Frame script striking every target every fourth frame until totalFrames, then finishing.
	 */
	private void updateRapidHits() {
		if (this.elapsed >= this.totalFrames) {
			this.applyHits();
		} else {
			if (this.elapsed % 4 == 0) {
				for (int i = 0; i < this.targets.size(); ++i) {
					SpawnEntry entry = (SpawnEntry) this.targets.get(i);

					if (entry != null) {
						Actor actor = Actor.find((int) entry.targetId, entry.targetType);
						if (actor != null) {
							this.strike(1, actor);
							if (!this.isAlive(2)) {
								World.game((short) 1, 0, actor.x + MathUtil.nextNonZero(10), actor.y - actor.height / 2 + MathUtil.nextNonZero(10), this.facing, this.owner);
							}
						}
					}
				}
			}

		}
	}

	/**
	 * Frame script that fires one aimed bullet per target at frame 2 and strikes each target when
	 * its bullet arrives.
	 */
	private void updateVolley() {
		Bullet bullet;
		for (int i = 0; i < this.effects.size(); ++i) {
			bullet = (Bullet) this.effects.get(i);
			bullet.update();
			// Damage lands on the exact tick of arrival, on the target stored in the bullet rather
			// than one looked up again.
			if (bullet.tick == bullet.flightTime) {
				World.game((short) 1, 0, bullet.x + MathUtil.nextNonZero(10), bullet.y + MathUtil.nextNonZero(10), this.facing, this.owner);
				this.strike(1, bullet.target);
			}

			// Keep the bullet a few frames after impact
			if (bullet.tick >= bullet.flightTime + 6) {
				this.effects.removeAt(i);
				--i;
			}
		}

		if (this.elapsed == 2) {
			for (int index = 0; index < this.targets.size(); ++index) {
				SpawnEntry entry = (SpawnEntry) this.targets.get(index);

				if (entry != null) {
					Actor actor = Actor.find((int) entry.targetId, entry.targetType);

					if (actor != null) {
						bullet = new Bullet();
						bullet.x = super.originX;
						bullet.y = super.originY;
						Bullet resultBullet = this.aimAt(actor.x - bullet.x, actor.y - actor.height / 2 - bullet.y, bullet);
						resultBullet.target = actor;
						resultBullet.direction = 0;
						// Direction 2 marks a target to the right of the origin, 0 otherwise.
						if (super.originX < actor.x) {
							resultBullet.direction = 2;
						}

						this.effects.add(resultBullet);
					}
				}
			}
		}

		if (this.elapsed >= this.totalFrames && this.effects.size() == 0) {
			this.applyHits();
		}

	}

	/**
	 * Frame script for a dash: the caster moves at speed along dirSign for frames 4 to 10
	 * inclusive (seven frames) and stands still otherwise, then a hit effect appears on the main
	 * target at the end.
	 */
	private void updateCharge() {
		if (!this.isAlive(1)) {
			if (this.elapsed >= 4 && this.elapsed <= 10) {
				this.caster.velocityX = this.speed * this.dirSign;
			} else {
				this.caster.velocityX = 0;
			}
		}

		if (this.elapsed >= this.totalFrames) {
			if (!this.isAlive(2)) {
				// Subtracting elevation places the effect on an airborne target's body, not on its
				// ground shadow.
				World.game((short) 10, 0, this.mainTarget.x, this.mainTarget.y - this.mainTarget.elevation - this.mainTarget.height / 2, this.facing, this.owner);
			}

			this.applyHits();
		}

	}

	/**
	 * Frame script that raises a fading marker under every target plus four decoys around the main
	 * target at frame 2, then finishes once every marker has faded.
	 */
	private void updateEruption() {
		int range;
		Particle particle;
		for (range = 0; range < this.effects.size(); ++range) {
			particle = (Particle) this.effects.get(range);
			particle.update();
			// Fade in, hold, then fade out
			if (particle.age < 4) {
				particle.frame = particle.age / 2;
			} else if (particle.age >= 4 && particle.age <= particle.lifetime - 2) {
				particle.frame = 2;
			} else {
				particle.frame = particle.lifetime - particle.age;
			}

			if (particle.age >= particle.lifetime) {
				this.effects.removeAt(range);
				--range;
			}
		}

		if (this.elapsed == 2) {
			for (range = 0; range < this.targets.size(); ++range) {
				SpawnEntry entry = (SpawnEntry) this.targets.get(range);

				if (entry != null) {
					Actor actor = Actor.find((int) entry.targetId, entry.targetType);

					if (actor != null) {
						particle = new Particle();
						particle.x = actor.x;
						particle.y = actor.y + 4;
						// Lifetime is 30 plus a random extra, so markers fade out at different
						// times.
						particle.lifetime = 30 + MathUtil.nextInt(12);
						World.game((short) 10, 0, actor.x, actor.y - actor.elevation - actor.height / 2, this.facing, this.owner);
						this.effects.add(particle);
					}
				}
			}

			if (this.mainTarget != null) {
				for (range = 0; range < 4; ++range) {
					particle = new Particle();
					particle.x = this.mainTarget.x + MathUtil.nextNonZero(160);
					particle.y = this.mainTarget.y + 4 + MathUtil.nextNonZero(80);
					particle.lifetime = 30 + MathUtil.nextInt(12);
					this.effects.add(particle);
				}
			}
		}

		if (this.elapsed >= this.totalFrames && this.effects.size() == 0) {
			this.applyHits();
		}

	}

	/**
	 * Frame script for a beam of four stacked lines fired at frame 15, with phase tracking its
	 * stages and every target struck at the end.
	 */
	private void updateBeam() {
		int index;
		if (this.elapsed == 10 && !this.isAlive(2)) {
			// moveStep sets the beam length: each line ends at originX + moveStep * 20; when
			// isAlive(2) is true it keeps its previous value.
			this.moveStep = this.dirSign * this.speed;
		}

		if (this.elapsed == 15) {
			// The four lines sit at heights -30, -20, -10 and 0, with starts shifted 0, 10, 20 and
			// 30 pixels along dirSign, and all share one end x.
			World.spawnLine((short) 62, 0, super.originX, super.originY - 30, super.originX + this.moveStep * 20, super.originY - 30, this.facing, this.owner);
			World.spawnLine((short) 62, 0, super.originX + 10 * this.dirSign, super.originY - 20, super.originX + this.moveStep * 20, super.originY - 20, this.facing, this.owner);
			World.spawnLine((short) 62, 0, super.originX + 20 * this.dirSign, super.originY - 10, super.originX + this.moveStep * 20, super.originY - 10, this.facing, this.owner);
			World.spawnLine((short) 62, 0, super.originX + 30 * this.dirSign, super.originY, super.originX + this.moveStep * 20, super.originY, this.facing, this.owner);
		}

		// Phase is -1 before frame 10, 0 for 10 to 13, 1 for 14 to 29 and 2 for 30 to 34; from
		// frame 35 it is left at its last value.
		if (this.elapsed < 10) {
			this.phase = -1;
		} else if (this.elapsed < 14) {
			this.phase = 0;
		} else if (this.elapsed < 30) {
			this.phase = 1;
		} else if (this.elapsed < 35) {
			this.phase = 2;
		}

		if (this.elapsed >= this.totalFrames) {
			this.applyHits();

			for (index = 0; index < this.targets.size(); ++index) {
				SpawnEntry entry = (SpawnEntry) this.targets.get(index);

				if (entry != null) {
					Actor actor = Actor.find((int) entry.targetId, entry.targetType);
					if (actor != null) {
						this.strike(2, actor);
					}
				}
			}
		}

	}

	/**
	 * Frame script where a particle swoops in from behind the target, strikes it at age 10 and
	 * curves away, with the caster locked from frame 2 to 25.
	 */
	private void updateSweep() {
		if (this.elapsed > 1 && this.elapsed < 26) {
			this.caster.locked = true;
		} else {
			this.caster.locked = false;
		}

		int index;
		Particle v1;
		for (index = 0; index < this.trails.size(); ++index) {
			v1 = (Particle) this.trails.get(index);
			v1.update();
			// During phase 1 trail particles flicker between two random frames.
			if (this.phase == 1) {
				v1.frame = MathUtil.nextInt(2);
			}

			if (v1.age >= v1.lifetime) {
				this.trails.remove(v1);
				--index;
			}
		}

		for (index = 0; index < this.effects.size(); ++index) {
			v1 = (Particle) this.effects.get(index);
			v1.update();
			// Only skill 241 leaves sparks: two rising sparks lasting 10 frames in phase 1,
			// otherwise one 3-frame spark with a random frame.
			if (super.skillId == 241) {
				Particle v2 = new Particle(v1.x, v1.y);
				if (this.phase == 1) {
					v2.x = v1.x + v1.dx + MathUtil.nextNonZero(5);
					v2.y = v1.y + v1.dy + 5 + MathUtil.nextNonZero(15);
					v2.lifetime = 10;
					v2.dx = MathUtil.nextNonZero(2);
					v2.dy = -MathUtil.nextSignedInRange(2, 5);
					Particle v3 = new Particle(v1.x + v1.dx + MathUtil.nextNonZero(5), v1.y + v1.dy + 5 + MathUtil.nextNonZero(15));
					v3.lifetime = 10;
					v3.dx = MathUtil.nextNonZero(2);
					v3.dy = -MathUtil.nextSignedInRange(2, 5);
					this.trails.add(v3);
				} else {
					v2.lifetime = 3;
					v2.frame = MathUtil.nextInt(3);
				}

				this.trails.add(v2);
			}

			// dy drops by 1 per frame up to age 10 and by 2 afterwards, bending the path more
			// sharply after the strike.
			if (v1.age > 10) {
				v1.dy -= 2;
			} else {
				--v1.dy;
			}

			// The strike happens once, at age 10: phase 1 uses effects 118 and 54, any other phase
			// effect 1, and both give strike(2) on the main target.
			if (v1.age == 10 && !this.isAlive(2)) {
				if (this.phase == 1) {
					World.game((short) 118, 0, this.mainTarget.x, this.mainTarget.y - this.mainTarget.height / 2, this.facing, this.owner);
					World.game((short) 54, 0, this.mainTarget.x, this.mainTarget.y - this.mainTarget.height / 2, this.facing, this.owner);
				} else {
					World.game((short) 1, 0, this.mainTarget.x, this.mainTarget.y - this.mainTarget.height / 2, this.facing, this.owner);
				}

				this.strike(2, this.mainTarget);
			}

			if (v1.age >= v1.lifetime) {
				this.effects.remove(v1);
				--index;
			}
		}

		if (this.elapsed == 4) {
			v1 = new Particle();
			int startX = super.targetX;
			int startY = this.targetY;
			// Aims at the main target's mid-body when isAlive(2) is false, otherwise at targetX
			// and targetY.
			if (!this.isAlive(2)) {
				startX = this.mainTarget.x;
				startY = this.mainTarget.y - this.mainTarget.height / 2;
			}

			// Enters from behind the target, flying towards it
			v1.x = startX - this.dirSign * 240;
			v1.dx = 24 * this.dirSign;
			v1.y = startY - 55;
			v1.dy = 9;
			v1.facing = this.facing;
			v1.lifetime = 20;
			this.effects.add(v1);
		}

		if (this.elapsed >= this.totalFrames && this.effects.size() == 0) {
			this.applyHits();
		}

	}

	/**
	 * Frame script that, on even frames after frame 10 and before the end, hits targets with a
	 * burst particle each and, once all are visited, scatters decoy particles around the main
	 * target.
	 */
	private void updateScatter() {
		int i;
		Particle v1;
		for (i = 0; i < this.effects.size(); ++i) {
			v1 = (Particle) this.effects.get(i);
			v1.update();
			if (v1.age >= v1.lifetime) {
				this.effects.removeAt(i);
				--i;
			}
		}

		if (this.elapsed > 10 && this.elapsed < this.totalFrames && this.elapsed % 2 == 0) {
			if (this.targetCursor < this.targets.size()) {
				// Entries are read through targetCursor, which advances once per pass, so a cursor
				// starting at 0 covers the whole list in a single tick.
				for (i = 0; i < this.targets.size(); ++i) {
					SpawnEntry entry = (SpawnEntry) this.targets.get(this.targetCursor);

					if (entry != null) {
						Actor actor = Actor.find((int) entry.targetId, entry.targetType);
						if (actor != null) {
							// Particle positions in tenths of a pixel
							v1 = new Particle();
							// Scatter particles work in tenths of a pixel, so positions are scaled
							// by 10 while dx and dy are random tenths.
							v1.x = actor.x * 10;
							v1.y = (actor.y + 4) * 10;
							v1.dx = MathUtil.nextNonZero(30);
							v1.dy = MathUtil.nextNonZero(30);
							v1.lifetime = 15 + MathUtil.nextInt(6);
							World.game((short) 10, 0, actor.x, actor.y - actor.elevation - actor.height / 2, this.facing, this.owner);
							this.strike(2, actor);
							this.effects.add(v1);
						}
					}

					++this.targetCursor;
				}
			} else {
				// Decoy bursts are spread around the main target and last 10 plus a random extra
				// frames, shorter than hit bursts at 15 plus a random extra.
				v1 = new Particle();
				v1.x = (this.mainTarget.x + MathUtil.nextNonZero(100)) * 10;
				v1.y = (this.mainTarget.y + MathUtil.nextNonZero(80)) * 10;
				v1.dx = MathUtil.nextNonZero(30);
				v1.dy = MathUtil.nextNonZero(30);
				v1.lifetime = 10 + MathUtil.nextInt(6);
				this.effects.add(v1);
			}
		}

		if (this.elapsed >= this.totalFrames && this.effects.size() == 0) {
			this.applyHits();
		}

	}
}
