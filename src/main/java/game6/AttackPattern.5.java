/*
 * Runs one attack effect per instance: a tick routine advances a shared particle list (Particle
 * objects, or Beam objects for the volley routines) by one step, spawning entries at chosen phases
 * and dropping them once they reach an age or lifetime limit. The init and setup routines pick
 * sprites, velocities and endPhase before ticking starts. spawnSpread fills the list with beam
 * pairs that restartVolley and restartVolleyAlt refire until a time budget runs out. Position,
 * velocity, phase and endPhase are inherited fields that these routines read and write in turn.
 * finish marks the effect done and sets phase to -1; stop does the same except for spellId 22,
 * where it only clears active so tickSpinIn can drain its particles first.
 */
package game6;

public final class AttackPattern extends Actor4
{
	/**
	 * Sub-variant selector read by most routines, e.g. 11 and 12 in spawnRings or 5 in tickCharge.
	 */
	private byte mode = 0;
	/**
	 * Static, so shared by all instances; spawnSpread reads row mode2 at columns 0 to 2.
	 */
	private static int[][] colorPalette;
	/**
	 * Holds Particle objects in most routines and Beam objects in the volley routines; entries are
	 * cast on read, so a routine must only read back the type it added.
	 */
	private ObjectList particles = new ObjectList();
	/**
	 * Ring points from spawnRings that landed on cell 0 or 2; the same objects are also in
	 * particles.
	 */
	private ObjectList impacts = new ObjectList();
	private Actor target;
	/**
	 * Cleared only by stop when spellId is 22; tickSpinIn then stops spawning and waits for its
	 * particles to drain.
	 */
	private boolean active = true;
	private int[][] cellGrid;
	/**
	 * The volley routines compare Game.time minus this against startLevel, so startLevel acts as
	 * the time budget for refiring.
	 */
	private long startTime;
	private int startLevel;
	/**
	 * Number of beam pairs passed to spawnSpread on each refire.
	 */
	private int burstCount = 0;
	/**
	 * Reallocated with length count on every spawnSpread call.
	 */
	private int[] colors;
	/**
	 * Row of colorPalette used by spawnSpread.
	 */
	private int mode2;
	/**
	 * Distance range, with burstMax, handed to spawnSpread on each refire.
	 */
	private int burstMin;
	private int burstMax;
	
	/**
	 * Moves the emitter, updates and expires particles, spawns new ones for the current phase
	 * while phase is below endPhase, and finishes only once phase has passed endPhase and the list
	 * is empty.
	 */
	private void emitParticles() {
		this.posX += this.velocityX;
		this.posY += this.velocityY;
		// On phases 2, 4 and 6 the x movement from the step above is overridden by a fixed offset
		// of 24 from centerX against dir.
		if (this.phase == 2 || this.phase == 4 || this.phase == 6) {
			this.posX = this.centerX - this.dir * 24;
		}
		if (this.phase >= 7) {
			// dir << 1 doubles dir, so with dir 1 velocityX rises by 2 per tick while it is at
			// most 20, e.g. 0, 2, ... 20, 22, then stays at 22.
			if (this.velocityX <= 20) {
				this.velocityX += (this.dir << 1);
			}
		}
		for (int i = 0; i < this.particles.size(); ++i) {
			// Particles update themselves; lifetime is set per particle when spawned below.
			final Particle particle;
			(particle = (Particle)this.particles.get(i)).update();
			if (this.variant == 0 && particle.age == 2) {
				particle.frame = 0;
			}
			if (particle.age >= particle.lifetime) {
				this.particles.remove(particle);
				// Stepping i back after a removal keeps the element that shifted into slot i from
				// being skipped; every aging loop below relies on this.
				--i;
			}
		}
		if (this.phase < this.endPhase) {
			if (this.variant == 1) {
				// A column of particles; the middle ones live longer
				for (int i = 0; i <= burstSizes[this.phase]; ++i) {
					// burstSizes[phase] + 1 particles are spaced 20 apart around posY; e.g. size 2
					// gives three at posY-20, posY and posY+20 with lifetimes 2, 4, 2, and any
					// size of 4 or more uses 2, 4, 6, 4, 2 for its first five.
					final Particle particle2;
					(particle2 = new Particle()).x = this.posX;
					particle2.y = this.posY - burstSizes[this.phase] * 10 + i * 20;
					if (burstSizes[this.phase] >= 2) {
						if (burstSizes[this.phase] == 2) {
							if (i == 1) {
								particle2.lifetime = 4;
							}
							else {
								particle2.lifetime = 2;
							}
						}
						else if (burstSizes[this.phase] == 3) {
							if (i == 1 || i == 2) {
								particle2.lifetime = 4;
							}
							else {
								particle2.lifetime = 2;
							}
						}
						else if (i == 2) {
							particle2.lifetime = 6;
						}
						else if (i == 1 || i == 3) {
							particle2.lifetime = 4;
						}
						else {
							particle2.lifetime = 2;
						}
					}
					else {
						particle2.lifetime = 2;
					}
					this.particles.add(particle2);
				}
			}
			else if (burstSizes[this.phase] == 2) {
				final Particle particle3;
				(particle3 = new Particle()).x = this.posX;
				particle3.y = this.posY;
				particle3.frame = 1;
				particle3.lifetime = 4;
				this.particles.add(particle3);
			}
		}
		// Waiting for an empty list lets the last particles live out their lifetime after spawning
		// stops.
		if (this.phase >= this.endPhase && this.particles.size() == 0) {
			this.finish();
		}
	}
	
	/**
	 * Ages particles and removes them at age 3; before endPhase, modes 2 and 3 add one randomly
	 * offset particle on every even phase.
	 */
	private void tickSparks() {
		for (int i = 0; i < this.particles.size(); ++i) {
			final Particle particle;
			++(particle = (Particle)this.particles.get(i)).age;
			if (particle.age >= 3) {
				this.particles.remove(particle);
				--i;
			}
		}
		if (this.phase >= this.endPhase) {
			if (this.particles.size() == 0) {
				this.finish();
			}
		}
		else if (this.mode == 2 || this.mode == 3) {
			if (this.phase % 2 == 0) {
				final Particle particle2 = new Particle(this.posX + MathUtil.nextNonZero(15), this.posY + MathUtil.nextNonZero(20));
				this.particles.add(particle2);
			}
		}
	}
	
	/**
	 * A homing shot: at phase 1 it re-aims at the target, moves each phase until endPhase, then
	 * attaches the target and spawns impact effects there; mode 1 leaves a trail particle each
	 * moving phase.
	 */
	private void tickFlashes() {
		if (this.phase == this.endPhase) {
			this.attach(1, this.target);
			if (this.mode == 1) {
				GameScreen.spawnEffect((short)25, 0, this.targetX, this.targetY, this.facing, this.context);
			}
			else {
				GameScreen.spawnEffect((short)8, 0, this.targetX, this.targetY, this.facing, this.context);
			}
			GameScreen.spawnEffect((short)93, 2, this.targetX, this.targetY, this.facing, this.context);
		}
		// Movement stops from endPhase on; the effect ends once the trail has aged out at 4.
		if (this.phase >= this.endPhase) {
			if (this.particles.size() == 0) {
				this.finish();
			}
		}
		else if (this.phase >= 1) {
			if (this.mode == 1) {
				final Particle particle = new Particle(this.posX, this.posY);
				this.particles.add(particle);
			}
			this.posX += this.velocityX;
			this.posY += this.velocityY;
		}
		if (this.phase == 1) {
			// Re-aim at the target's middle
			if (this.target != null) {
				this.targetY = this.target.y - this.target.height / 2;
			}
			// The delta from the current position to the target point is handed to spawnAimed with
			// spreadSpeed 14.
			final int dx = this.targetX - this.posX;
			final int dy = this.targetY - this.posY;
			this.spreadSpeed = 14;
			this.spawnAimed(dx, dy, null);
			// Lengthens the flight by two phases beyond the endPhase set before aiming.
			this.endPhase += 2;
		}
		for (int i = 0; i < this.particles.size(); ++i) {
			final Particle particle2;
			++(particle2 = (Particle)this.particles.get(i)).age;
			if (particle2.age >= 4) {
				this.particles.remove(particle2);
				--i;
			}
		}
	}
	
	/**
	 * Spawns a randomly offset particle on even phases before endPhase; spellId 138 also picks a
	 * random frame. Particles live to age 6.
	 */
	private void tickRain() {
		if (this.phase < this.endPhase && this.phase % 2 == 0) {
			final Particle particle;
			(particle = new Particle()).x = this.posX + MathUtil.nextNonZero(20);
			particle.y = this.posY + MathUtil.nextNonZero(20);
			if (this.spellId == 138) {
				particle.frame = MathUtil.nextInt(2);
			}
			this.particles.add(particle);
		}
		// Checked before this tick's aging, so a list emptied by the loop below is only noticed on
		// the next call, and only once phase is strictly past endPhase.
		if (this.phase > this.endPhase && this.particles.size() == 0) {
			this.finish();
		}
		for (int i = 0; i < this.particles.size(); ++i) {
			final Particle particle2;
			++(particle2 = (Particle)this.particles.get(i)).age;
			if (particle2.age >= 6) {
				this.particles.remove(particle2);
				--i;
			}
		}
	}
	
	/**
	 * Builds expanding rings of particles on phases 0, 3, 6 and 10, each ring placing points at
	 * fixed angle steps (45, 30, 15 and 11 degrees) with a wider x scale than y so the ring is an
	 * ellipse.
	 */
	private void spawnRings() {
		if (this.phase >= this.endPhase) {
			// The rest of the method still runs after finish this tick; phase is now -1, so no
			// ring branch matches.
			this.finish();
		}
		if (this.phase == 0) {
			for (int i = 0, angle = 0; i < 8; ++i) {
				final Particle particle = new Particle(this.posX + MathUtil.cos(angle) * 45 / 1000, this.posY + MathUtil.sin(angle) * 35 / 1000);
				this.particles.add(particle);
				angle += 45;
			}
		}
		int count = 0;
		if (this.phase == 3) {
			for (int i = 0, angle = 0; i < 12; ++i) {
				final Particle particle2 = new Particle(this.posX + MathUtil.cos(angle) * 75 / 1000, this.posY + MathUtil.sin(angle) * 45 / 1000);
				this.particles.add(particle2);
				final int cell;
				// In modes 11 and 12, points that land on cell 0 or 2 are kept as impacts and get
				// an effect right away.
				if ((this.mode == 11 || this.mode == 12) && ((cell = Game.tiles.cellAt(particle2.x, particle2.y)) == 0 || cell == 2)) {
					this.impacts.add(particle2);
					GameScreen.spawnEffect((short)110, 0, particle2.x, particle2.y, this.facing, this.context);
				}
				angle += 30;
			}
		}
		// Mode 12 stops after the phase 3 ring; only mode 11 reaches the phase 10 ring.
		if (this.phase == 6 && this.mode != 12) {
			for (int i = 0, angle = 0; i < 24; ++i) {
				++count;
				final Particle particle3 = new Particle(this.posX + MathUtil.cos(angle) * 85 / 1000, this.posY + MathUtil.sin(angle) * 55 / 1000);
				this.particles.add(particle3);
				final int cell;
				if (this.mode == 11 && ((cell = Game.tiles.cellAt(particle3.x, particle3.y)) == 0 || cell == 2)) {
					this.impacts.add(particle3);
					// count throttles the spawned effect to every second point on these larger
					// rings.
					if (count % 2 == 0) {
						GameScreen.spawnEffect((short)110, 0, particle3.x, particle3.y, this.facing, this.context);
					}
				}
				angle += 15;
			}
		}
		if (this.phase == 10 && this.mode == 11) {
			for (int i = 0, angle = 0; i < 32; ++i) {
				++count;
				final Particle particle4 = new Particle(this.posX + MathUtil.cos(angle) * 115 / 1000, this.posY + MathUtil.sin(angle) * 80 / 1000);
				this.particles.add(particle4);
				final int cell;
				if (this.mode == 11 && ((cell = Game.tiles.cellAt(particle4.x, particle4.y)) == 0 || cell == 2)) {
					this.impacts.add(particle4);
					if (count % 2 == 0) {
						GameScreen.spawnEffect((short)110, 0, particle4.x, particle4.y, this.facing, this.context);
					}
				}
				angle += 11;
			}
		}
		// Impact points sit in both lists, so their age is advanced here and again in the impacts
		// loop while they remain in particles.
		for (int i = 0; i < this.particles.size(); ++i) {
			final Particle particle5;
			++(particle5 = (Particle)this.particles.get(i)).age;
			if (particle5.age >= 3) {
				this.particles.remove(particle5);
				--i;
			}
		}
		// count is reused so that among impacts expiring in the same tick, every second one spawns
		// a follow-up effect.
		count = 0;
		for (int i = 0; i < this.impacts.size(); ++i) {
			final Particle particle6;
			++(particle6 = (Particle)this.impacts.get(i)).age;
			if (particle6.age >= 8) {
				if (count % 2 == 0) {
					GameScreen.spawnEffect((short)63, 0, particle6.x, particle6.y, this.facing, this.context);
				}
				++count;
				this.impacts.remove(particle6);
				--i;
			}
		}
	}
	
	/**
	 * Updates the beams; once phase reaches endPhase every beam is removed, and then the effect
	 * either finishes if the time budget is spent or fires a new volley of 4 to 6 phases with
	 * colorRange 0.
	 */
	private void restartVolley() {
		for (int i = 0; i < this.particles.size(); ++i) {
			final Beam beam;
			(beam = (Beam)this.particles.get(i)).update();
			// The test is on phase, not on the beam, so either every beam goes this tick or none.
			if (this.phase >= this.endPhase) {
				this.particles.remove(beam);
				--i;
			}
		}
		if (this.phase >= this.endPhase) {
			if (Game.time - this.startTime >= this.startLevel) {
				this.particles.clear();
				this.finish();
			}
			else {
				this.endPhase = MathUtil.nextInRange(4, 6);
				this.phase = 0;
				this.spawnSpread(this.spreadSpeed, this.burstMin, this.burstMax, 0, this.burstCount);
			}
		}
	}
	
	/**
	 * Same as restartVolley except that each new beam gets a random colorIndex, since colorRange
	 * 10 is above 1.
	 */
	private void restartVolleyAlt() {
		for (int i = 0; i < this.particles.size(); ++i) {
			final Beam beam;
			(beam = (Beam)this.particles.get(i)).update();
			if (this.phase >= this.endPhase) {
				this.particles.remove(beam);
				--i;
			}
		}
		if (this.phase >= this.endPhase) {
			if (Game.time - this.startTime >= this.startLevel) {
				this.particles.clear();
				this.finish();
			}
			else {
				this.endPhase = MathUtil.nextInRange(4, 6);
				this.phase = 0;
				this.spawnSpread(this.spreadSpeed, this.burstMin, this.burstMax, 10, this.burstCount);
			}
		}
	}
	
	/**
	 * Like tickFlashes, but a trail particle is always left and the hit spawns a single effect.
	 */
	private void tickBlasts() {
		if (this.phase == this.endPhase) {
			this.attach(1, this.target);
			GameScreen.spawnEffect((short)25, 0, this.targetX, this.targetY, this.facing, this.context);
		}
		if (this.phase >= this.endPhase) {
			if (this.particles.size() == 0) {
				this.finish();
			}
		}
		else if (this.phase >= 1) {
			final Particle particle = new Particle(this.posX, this.posY);
			this.particles.add(particle);
			this.posX += this.velocityX;
			this.posY += this.velocityY;
		}
		if (this.phase == 1) {
			if (this.target != null) {
				this.targetY = this.target.y - this.target.height / 2;
			}
			final int dx = this.targetX - this.posX;
			final int dy = this.targetY - this.posY;
			this.spreadSpeed = 14;
			this.spawnAimed(dx, dy, null);
			this.endPhase += 2;
		}
		for (int i = 0; i < this.particles.size(); ++i) {
			final Particle particle2;
			++(particle2 = (Particle)this.particles.get(i)).age;
			if (particle2.age >= 4) {
				this.particles.remove(particle2);
				--i;
			}
		}
	}
	
	/**
	 * At endPhase the target is attached and hit effects spawn only if a target exists; mode 5
	 * picks variants 4 and 3 instead of 0. Modes of 1 or more leave a trail that ages out at 3.
	 */
	private void tickCharge() {
		if (this.phase == this.endPhase && this.target != null) {
			this.attach(1, this.target);
			if (this.mode == 5) {
				GameScreen.spawnEffect((short)25, 4, this.targetX, this.targetY, this.facing, this.context);
			}
			else {
				GameScreen.spawnEffect((short)25, 0, this.targetX, this.targetY, this.facing, this.context);
			}
		}
		if (this.phase >= this.endPhase) {
			if (this.phase == this.endPhase && this.target != null) {
				int effectVariant = 0;
				if (this.mode == 5) {
					effectVariant = 3;
				}
				GameScreen.spawnEffect((short)93, effectVariant, this.posX, this.posY, this.facing, this.context);
			}
			if (this.particles.size() == 0) {
				this.finish();
			}
		}
		else {
			if (this.mode >= 1) {
				final Particle particle = new Particle(this.posX, this.posY);
				this.particles.add(particle);
			}
			this.posX += this.velocityX;
			this.posY += this.velocityY;
		}
		for (int i = 0; i < this.particles.size(); ++i) {
			final Particle particle2;
			++(particle2 = (Particle)this.particles.get(i)).age;
			if (particle2.age >= 3) {
				this.particles.remove(particle2);
				--i;
			}
		}
	}
	
	/**
	 * At endPhase the target is attached and effects spawn at its middle; phase / 3 is 0 only for
	 * phases 0 to 2, so an endPhase of 6 picks variant 1. Mode 2 also leaves two trail particles
	 * 16 above and below the path.
	 */
	private void tickBeam() {
		if (this.phase == this.endPhase) {
			this.attach(1, this.target);
			if (this.target != null) {
				GameScreen.spawnEffect((short)19, (this.phase / 3 == 0) ? 0 : 1, this.target.x, this.target.y - this.target.height / 2, this.facing, this.context);
				GameScreen.spawnEffect((short)93, 0, this.target.x, this.target.y - this.target.height / 2, this.facing, this.context);
				if (this.mode == 2) {
					GameScreen.spawnEffect((short)108, 6, this.target.x, this.target.y - this.target.height / 2, this.facing, this.context);
				}
			}
		}
		if (this.phase >= this.endPhase) {
			if (this.particles.size() == 0) {
				this.finish();
			}
		}
		else {
			if (this.mode == 2) {
				final Particle particle = new Particle(this.posX, this.posY - 16);
				this.particles.add(particle);
				final Particle particle2 = new Particle(this.posX, this.posY + 16);
				this.particles.add(particle2);
			}
			this.posX += this.velocityX;
			this.posY += this.velocityY;
		}
		for (int i = 0; i < this.particles.size(); ++i) {
			final Particle particle3;
			++(particle3 = (Particle)this.particles.get(i)).age;
			if (particle3.age >= 3) {
				this.particles.remove(particle3);
				--i;
			}
		}
	}
	
	/**
	 * Pins the effect to the target each tick: mode 0 at its middle, mode 1 at 8 above its top,
	 * matching setupByMode; other modes only follow in x.
	 */
	private void followTarget() {
		if (this.target != null) {
			this.posX = this.target.x;
			if (this.mode == 0) {
				this.posY = this.target.y - this.target.height / 2;
			}
			else if (this.mode == 1) {
				this.posY = this.target.y - this.target.height - 8;
			}
		}
		if (this.phase >= this.endPhase) {
			this.finish();
		}
	}
	
	/**
	 * Updates each particle and advances its counter without removing any; the effect ends at
	 * endPhase regardless of what remains.
	 */
	private void ageParticles() {
		for (int i = 0; i < this.particles.size(); ++i) {
			final Particle particle;
			(particle = (Particle)this.particles.get(i)).update();
			++particle.counter;
		}
		if (this.phase >= this.endPhase) {
			this.finish();
		}
	}
	
	/**
	 * Particles count up until fadeStart; on that exact age they stop moving sideways and restart
	 * their counter.
	 */
	private void tickFading() {
		if (this.phase == 10) {
			this.lastFrame = -1;
		}
		for (int i = 0; i < this.particles.size(); ++i) {
			final Particle particle;
			(particle = (Particle)this.particles.get(i)).update();
			if (particle.age < particle.fadeStart) {
				++particle.counter;
			}
			else if (particle.age == particle.fadeStart) {
				particle.velocityX = 0;
				particle.counter = 0;
				final int cell;
				// Particles landing on a blocked cell are dropped at once
				if ((cell = Game.tiles.cellAt(particle.x, particle.y)) != 0 && cell != 2) {
					particle.age = 100;
				}
			}
			// Age 100 marks a particle to drop even when its lifetime is longer.
			if (particle.age >= 100 || particle.age >= particle.lifetime) {
				this.particles.remove(particle);
				--i;
			}
		}
		if (this.phase >= this.endPhase) {
			this.finish();
		}
	}
	
	/**
	 * Like tickFading, plus a second behavior that plays frames over a particle's last ages, and a
	 * hard stop at phase 80 even with live particles.
	 */
	private void tickDecay() {
		if (this.phase == 10) {
			this.lastFrame = -1;
		}
		for (int i = 0; i < this.particles.size(); ++i) {
			final Particle particle;
			(particle = (Particle)this.particles.get(i)).update();
			if (particle.behavior == 1) {
				if (particle.age > particle.lifetime - 2) {
					// Maps the last ages to frames: with lifetime 10, age 9 gives frame 1; the
					// clamp below replaces any frame outside 0 to 2 with 2.
					particle.frame = 2 - (particle.lifetime - particle.age);
				}
				if (particle.frame > 2 || particle.frame < 0) {
					particle.frame = 2;
				}
			}
			if (particle.age < particle.fadeStart) {
				++particle.counter;
			}
			else if (particle.age == particle.fadeStart) {
				particle.velocityX = 0;
				particle.counter = 0;
				final int cell;
				if ((cell = Game.tiles.cellAt(particle.x, particle.y)) != 0 && cell != 2) {
					particle.age = 100;
				}
				else if (this.spellId != 115 && MathUtil.nextInt(2) == 0 && (particle.frame == 2 || particle.frame == 3)) {
					particle.behavior = 1;
					particle.frame = 0;
				}
			}
			if (particle.age >= 100 || particle.age >= particle.lifetime) {
				this.particles.remove(particle);
				--i;
			}
		}
		if ((this.phase >= this.endPhase && this.particles.size() == 0) || this.phase >= 80) {
			this.finish();
		}
	}
	
	/**
	 * Moves while phase is up to endPhase, dropping three particles per tick with random starting
	 * ages so they expire at different times; they sink 2 per tick and die at age 4.
	 */
	private void tickSmoke() {
		if (this.phase <= this.endPhase) {
			for (int i = 0; i < 3; ++i) {
				final Particle particle;
				(particle = new Particle(this.posX + MathUtil.nextNonZero(4), this.posY + MathUtil.nextNonZero(4))).age = MathUtil.nextInt(3);
				this.particles.add(particle);
			}
			this.posX += this.velocityX;
			this.posY += this.velocityY;
		}
		if (this.phase == this.endPhase) {
			GameScreen.spawnEffect((short)1, 0, this.targetX, this.targetY, this.facing, this.context);
		}
		if (this.phase >= this.endPhase) {
			if (this.particles.size() == 0) {
				this.finish();
			}
		}
		for (int i = 0; i < this.particles.size(); ++i) {
			final Particle particle2;
			(particle2 = (Particle)this.particles.get(i)).y += 2;
			++particle2.age;
			if (particle2.age >= 4) {
				this.particles.remove(particle2);
				--i;
			}
		}
	}
	
	/**
	 * Spawns a single sprite particle at phase 2 with lifetime 6 and a sprite chosen by mode + 1,
	 * then finishes once it expires after endPhase.
	 */
	private void tickSpriteBurst() {
		for (int i = 0; i < this.particles.size(); ++i) {
			final Particle particle;
			++(particle = (Particle)this.particles.get(i)).age;
			if (particle.age >= particle.lifetime) {
				this.particles.remove(particle);
				--i;
			}
		}
		if (this.phase == 2) {
			final Particle particle2;
			(particle2 = new Particle()).x = this.posX;
			particle2.y = this.posY;
			particle2.lifetime = 6;
			particle2.sprite = new SpriteFrames(this.mode + 1, 55, 55);
			this.particles.add(particle2);
		}
		if (this.phase >= this.endPhase && this.particles.size() == 0) {
			this.finish();
		}
	}
	
	/**
	 * While active: moves until phase 5, where the velocity is zeroed after that phase's step, and
	 * spawns a falling trail every other phase; from phase 10 on it stays attached to the target.
	 * Once inactive it finishes and spawns an effect when the trail, which lives to age 6, is
	 * gone.
	 */
	private void tickSpinIn() {
		if (this.active) {
			if (this.phase % 2 == 0) {
				for (int i = 0; i < 3; ++i) {
					final Particle particle;
					(particle = new Particle(this.posX + MathUtil.nextNonZero(4), this.posY + MathUtil.nextNonZero(4))).age = MathUtil.nextInt(3);
					this.particles.add(particle);
				}
			}
			if (this.phase <= 5) {
				this.posX += this.velocityX;
				this.posY += this.velocityY;
			}
			if (this.phase == 5) {
				this.velocityX = 0;
				this.velocityY = 0;
			}
			// Turning raises endPhase to 60 and sets angle 180 for facing 0, else 0; scale * cos
			// and scale * sin, shifted right by 10, are stored for the rotated draw.
			if (this.phase == 10) {
				// Stop and turn towards the facing direction
				this.endPhase = 60;
				this.spreadSpeed = 10000;
				this.layout = 2;
				final Actor4 self = this;
				this.angle = 0;
				switch (self.facing) {
					case 0: {
						self.angle = 180;
						break;
					}
					case 2: {
						self.angle = 0;
						break;
					}
				}
				self.scale = 4096;
				self.velocityX = 0;
				self.velocityY = 0;
				self.spin = 0;
				self.sinScaled = self.scale * MathUtil.cos(self.angle) >> 10;
				self.cosScaled = self.scale * MathUtil.sin(self.angle) >> 10;
			}
			if (this.phase >= 10) {
				this.attach(this.target, 0);
			}
		}
		else if (this.particles.size() == 0) {
			this.finish();
			GameScreen.spawnEffect((short)91, 0, this.posX, this.posY, this.facing, this.context);
		}
		for (int i = 0; i < this.particles.size(); ++i) {
			final Particle particle2;
			(particle2 = (Particle)this.particles.get(i)).y += 2;
			++particle2.age;
			if (particle2.age >= 6) {
				this.particles.remove(particle2);
				--i;
			}
		}
	}
	
	/**
	 * For spellId 22 this only clears active, leaving tickSpinIn to finish after the trail drains.
	 */
	public final void stop() {
		if (this.spellId == 22) {
			this.active = false;
		}
		else {
			this.finish();
		}
	}
	
	/**
	 * Phase -1 keeps every later equality check on phase from matching, and tells spawnSpread to
	 * clear leftovers.
	 */
	private void finish() {
		this.finished = true;
		this.phase = -1;
	}
	
	/**
	 * Needs a non-null target; modes other than 0 and 1 only copy its x.
	 */
	private void setupByMode() {
		this.posX = this.target.x;
		if (this.mode == 0) {
			this.mainSprite = new SpriteFrames(55, 32, 30);
			this.endPhase = 6;
			this.layout = 1;
			this.posY = this.target.y - this.target.height / 2;
			return;
		}
		if (this.mode == 1) {
			this.mainSprite = new SpriteFrames(56, 28, 15);
			this.endPhase = 8;
			this.layout = 2;
			this.posY = this.target.y - this.target.height - 8;
		}
	}
	
	/**
	 * Records the current position as centerX and centerY, the anchor used by emitParticles and
	 * spawnSpread.
	 */
	private void initSprites() {
		this.largeSprite = new SpriteFrames(50, 48, 48, 32, 32);
		this.layout = 2;
		this.mainSprite = new SpriteFrames(0, 14, 14);
		this.secondSprite = new SpriteFrames(52, 5, 5);
		this.centerX = this.posX;
		this.centerY = this.posY;
	}
	
	/**
	 * Launches at a random x speed signed against facing 0, with a negative y speed, and runs for
	 * 30 phases.
	 */
	private void initShotSprites() {
		switch (this.mode) {
			case 0: {
				this.mainSprite = new SpriteFrames(51, 9, 9);
				this.secondSprite = new SpriteFrames(52, 5, 5);
				break;
			}
			case 1: {
				this.mainSprite = new SpriteFrames(53, 9, 9);
				this.secondSprite = new SpriteFrames(54, 5, 5);
				break;
			}
		}
		this.velocityX = MathUtil.nextInRange(2, 7);
		if (this.facing == 0) {
			this.velocityX = -this.velocityX;
		}
		this.velocityY = -MathUtil.nextInRange(6, 10);
		this.endPhase = 30;
	}
	
	/**
	 * Ends at once if the game is over; otherwise scatters 3 to 7 particles with random frames and
	 * sides, counters starting between -6 and -9, and x speeds whose sign flips for even indexes.
	 */
	private void initParticles() {
		if (Game.isOver()) {
			this.finish();
			return;
		}
		this.layout = 2;
		this.mainSprite = new SpriteFrames(48, 12, 11);
		this.secondSprite = new SpriteFrames(30, 38, 38);
		this.endPhase = MathUtil.nextInRange(12, 16);
		for (int count = MathUtil.nextInRange(3, 7), i = 0; i < count; ++i) {
			final Particle particle;
			(particle = new Particle()).x = this.posX + MathUtil.nextNonZero(5);
			particle.y = this.posY + MathUtil.nextNonZero(7);
			particle.frame = MathUtil.nextInt(this.mainSprite.frameCount);
			particle.side = MathUtil.nextInt(2);
			particle.counter = -MathUtil.nextInRange(6, 9);
			particle.velocityX = MathUtil.nextInRange(1, 4);
			if (i % 2 == 0) {
				particle.velocityX = -particle.velocityX;
			}
			this.particles.add(particle);
		}
	}
	
	/**
	 * Mode 1 adds 50 to both lower bounds and 100 to both upper bounds, e.g. y speed from 750 to
	 * 1100 instead of 700 to 1000, negated.
	 */
	private void initSpeed() {
		int bonus = 0;
		if (this.mode == 1) {
			bonus = 50;
		}
		this.velocityX = MathUtil.nextSignedInRange(bonus + 150, 400 + (bonus << 1));
		this.velocityY = -MathUtil.nextInRange(bonus + 700, 1000 + (bonus << 1));
	}
	
	// Spawns pairs of beams on opposite sides of the center, one pair per slice of a half circle
	private void spawnSpread(final int speed, final int minDistance, int maxDistance, final int colorRange, final int count) {
		// A finished effect drops any leftover entries before the new volley is added.
		if (this.phase == -1) {
			this.particles.clear();
		}
		this.colors = new int[count];
		// Keeps the distance range non-empty, e.g. min and max both 30 becomes 30 to 31.
		if (maxDistance <= minDistance) {
			maxDistance = minDistance + 1;
		}
		for (int i = 0; i < count; ++i) {
			if (MathUtil.nextInt(2) == 0) {
				this.colors[i] = AttackPattern.colorPalette[this.mode2][MathUtil.nextInt(3)];
			}
			else {
				this.colors[i] = AttackPattern.colorPalette[this.mode2][2];
			}
		}
		for (int i = 0; i < count; ++i) {
			final Beam beam = new Beam();
			// The half circle is cut into count slices with 5 degrees trimmed from each edge; with
			// count 4 slice 0 spans 5 to 40, and with count 20 the slice 5 to 4 is widened to 5 to
			// 6.
			final int sliceStart = 5 + 180 / count * i;
			int sliceEnd;
			if ((sliceEnd = 180 / count * (i + 1) - 5) <= sliceStart) {
				sliceEnd = sliceStart + 1;
			}
			final int distance = MathUtil.nextInRange(minDistance, maxDistance);
			final int beamSpeed = MathUtil.nextInRange(speed, speed + 3);
			final int angle = MathUtil.nextInRange(sliceStart, sliceEnd);
			int offset = MathUtil.nextInRange(13, 23);
			if (count == 8) {
				offset = MathUtil.nextInRange(50, 70);
			}
			final boolean sides = MathUtil.nextInt(4) == 0;
			final int dir;
			// Each beam starts distance + offset from the center and ends offset from it along the
			// same direction, moving with that direction's sine and cosine times beamSpeed.
			beam.setPath(this.centerX - MathUtil.sin(dir = MathUtil.normalizeAngle(angle % 360)) * (distance + offset), this.centerY - MathUtil.cos(dir) * (distance + offset), this.centerX - MathUtil.sin(dir) * offset, this.centerY - MathUtil.cos(dir) * offset, MathUtil.sin(dir) * beamSpeed, MathUtil.cos(dir) * beamSpeed, sides);
			if (colorRange > 1) {
				beam.colorIndex = MathUtil.nextInt(colorRange);
			}
			this.particles.add(beam);
			final Beam beam2 = new Beam();
			final int oppositeDir;
			// The partner beam uses the opposite direction with a few degrees of random skew, so
			// pairs cross the center.
			beam2.setPath(this.centerX - MathUtil.sin(oppositeDir = MathUtil.normalizeAngle((dir + (180 + MathUtil.nextSignedInRange(2, 5))) % 360)) * (distance + offset), this.centerY - MathUtil.cos(oppositeDir) * (distance + offset), this.centerX - MathUtil.sin(oppositeDir) * offset, this.centerY - MathUtil.cos(oppositeDir) * offset, MathUtil.sin(oppositeDir) * beamSpeed, MathUtil.cos(oppositeDir) * beamSpeed, sides);
			if (colorRange > 1) {
				beam2.colorIndex = MathUtil.nextInt(colorRange);
			}
			this.particles.add(beam2);
		}
	}
	
	/**
	 * Places count drop particles up to 30 above the origin with random signed counters and frames
	 * from 3 upward, then stores the current position as the target point and moves onto the
	 * target, so target must be set.
	 */
	private void spawnDrops(final int count) {
		this.mainSprite = new SpriteFrames(179, 54, 25);
		for (int i = 0; i < count; ++i) {
			final Particle particle;
			(particle = new Particle()).y = -MathUtil.nextInt(30);
			particle.counter = MathUtil.nextSignedInRange(3, 8);
			particle.frame = 3 + MathUtil.nextInt(3);
			this.particles.add(particle);
		}
		this.targetX = this.posX;
		this.targetY = this.posY;
		this.posX = this.target.x;
		this.posY = this.target.y;
	}
}
