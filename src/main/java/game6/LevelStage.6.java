/*
 * Runs several timed attack sequences for one actor, one private per-tick routine each, all keyed
 * off the inherited counter and compared against phaseEnd. Each routine advances two shared lists:
 * projectiles holds the moving pieces (Bullets in some routines, Particles in others), and
 * particles holds short-lived trail and smoke. Impacts and decorations go through Effects.spawn on
 * effectLayer with sourceEffect. Most routines call applyHits once counter reaches phaseEnd and
 * their lists have drained. The casts in each routine rely on projectiles holding only the type
 * that routine adds, so two routines should not fill the same list at once.
 */
package game6;

public final class LevelStage extends Actor4 {
	private SpriteFrames[] sprites;

	/**
	 * Actor that steerToTarget chases and the stage routines aim at, hit or capture the position
	 * of.
	 */
	private Actor target;
	private ObjectList projectiles;
	private ObjectList particles;

	private short[] frameIndices;

	/**
	 * anchorX and savedY receive the hero's position at counter 14 in the two stage routines.
	 */
	private int anchorX;

	private int savedY;

	/**
	 * Heading in degrees, turned at most 15 per tick by steerToTarget.
	 */
	private int direction;
	private int moveVelX;
	private int moveVelY;

	/**
	 * One angle in degrees per orbit emitter, stepped by 15 and capped at 360 in
	 * updateOrbitEffect.
	 */
	private int[] angles;

	/**
	 * Orbit radius used by updateOrbitEffect, grown by 5 per call.
	 */
	private int introTicks;

	/**
	 * burstCount2 triggers applyHits every 5th call, and burstDelay gates emission to every second
	 * call.
	 */
	private int burstCount2;

	private int burstDelay;
	private int stepCount;
	private Bullet activeEnemy;

	/**
	 * Steers toward {@link #target}, turning by at most 15 degrees per tick while the speed
	 * builds up, and records trail points in {@link #projectiles} (kind {@code -1} before
	 * moving, other kinds after). Sets {@link #counter} to {@link #phaseEnd} when the target
	 * is gone or dead, has been reached, or the chase has run too long.
	 */
	private void steerToTarget() {
		// Kind -1 records its trail point before moving, so its trail starts at the old position,
		// while other kinds record after the move.
		if (super.kind == -1) {
			final Particle pe = new Particle();
			pe.x = super.posX;
			pe.y = super.posY;
			this.projectiles.add(pe);
		}

		if (this.target == null
			|| this.target.dead
			|| this.counter >= this.phaseEnd) {
			this.counter = this.phaseEnd;
			return;
		}
		// Aims at a point half the target's height above target.y rather than at target.y itself.
		final int nx = this.target.x - super.posX;
		final int ny = this.target.y - (this.target.height >> 1) - super.posY;

		// idleTicks, not counter, measures chase length here, because counter is only read in this
		// method.
		this.idleTicks++;
		// Counts as reached when both offsets are under 16, e.g. nx = 10, ny = -15 ends the chase,
		// but nx = 16 does not.
		if ((MathUtil.abs(nx) < 16 && MathUtil.abs(ny) < 16) || this.idleTicks > this.phaseEnd) {
			this.counter = this.phaseEnd;
			return;
		}
		final int angle = MathUtil.angleTo(nx, ny);
		// Turns only if the target lies within 90 degrees of the heading or farther than 64 units
		// (4096 = 64 squared). For example, a target 50 units away (2500) at 120 degrees off keeps
		// the current heading.
		if (MathUtil.abs(angle - this.direction) < 90 || nx * nx + ny * ny > 4096) {
			if (MathUtil.abs(angle - this.direction) < 15) {
				this.direction = angle;
			} else if (angle - this.direction >= 0 && angle - this.direction < 180 || angle - this.direction < -180) {
				this.direction = MathUtil.wrapAngle(this.direction + 15);
			} else {
				this.direction = MathUtil.wrapAngle(this.direction - 15);
			}
		}
		// Starting from 0, speed goes 3096, 6192, 9288 and then stops growing. moveSpeed is not
		// reset here.
		if (this.moveSpeed < 8192) this.moveSpeed += 3096;
		this.moveVelX = this.moveSpeed * MathUtil.cos(this.direction) >> 10;
		this.moveVelY = this.moveSpeed * MathUtil.sin(this.direction) >> 10;

		// The move is the offset plus velocity scaled by 1/1024. For example, nx = 2048 with no
		// velocity moves 2 units. Because >> rounds down, a small negative sum still moves by -1
		// while a small positive one moves 0.
		final int dx = nx + this.moveVelX;
		final int dy = ny + this.moveVelY;
		super.posX += dx >> 10;
		super.posY += dy >> 10;
		if (super.kind != -1) {
			final Particle particle = new Particle();
			particle.x = super.posX;
			particle.y = super.posY;
			this.projectiles.add(particle);
		}
	}

	/**
	 * Ages the particles and removes expired ones. Steps each {@link Bullet} in
	 * {@link #projectiles}, leaving a short-lived {@link Particle} at its position, and
	 * removes it with an effect once its progress reaches its duration.
	 *
	 * <p>Calls {@link #applyHits()} once {@link #counter} reaches {@link #phaseEnd} and no
	 * particles are left.
	 */
	private void updateEntities() {
		// Stepping idx back after removeAt keeps the element that shifted into the freed slot from
		// being skipped. Every removal loop below relies on the same step.
		for (int idx = 0; idx < this.particles.size(); idx++) {
			final Particle pe = (Particle)this.particles.elementAt(idx);
			pe.age++;
			if (pe.age >= pe.lifetime) {
				this.particles.removeAt(idx);
				idx--;
			}
		}
		// Every entry must be a Bullet here, or the cast fails.
		for (int idx = 0; idx < this.projectiles.size(); idx++) {
			final Bullet proj = (Bullet)this.projectiles.elementAt(idx);
			proj.step();
			if (proj.progress >= proj.duration) {
				// Uses the bullet's own layer instead of effectLayer.
				Effects.spawn((short)25, 4, proj.x, proj.y, (byte)proj.layer, this.sourceEffect);
				this.projectiles.removeAt(idx);
				idx--;
			} else {
				final Particle pe = new Particle(proj.x, proj.y);
				// Each trail particle drops out five ticks later through the loop above.
				pe.lifetime = 5;
				this.particles.add(pe);
			}
		}
		// Only particles are checked, so hits land once counter has reached phaseEnd and the last
		// trail particle has aged out.
		if (this.counter >= this.phaseEnd 
			&& this.particles.size() == 0) {
			applyHits();
		}
	}

	/**
	 * Spawns growing rings of {@link Particle}s around the actor between counter 12 and 30.
	 * Ticks that are a multiple of 4 emit one ring, ticks that are 2 mod 4 emit a ring 15
	 * further out, swept in the opposite direction. Each ring holds {@code 4 + ringIndex}
	 * particles, placed only where the terrain type is 0 or 2. Kind {@code 244} marks the
	 * particles with kind 1, which falls back to 0 after 6 ticks.
	 */
	private void spawnRingWave() {
		for (int idx = 0; idx < this.particles.size(); idx++) {
			final Particle pe = (Particle)this.particles.elementAt(idx);
			pe.age++;
			
			// Kind 1 particles restart at age 0 after 6 ticks as kind 0, so they live 6 ticks
			// longer than particles born as kind 0.
			if (pe.kind == 1 && pe.age >= 6) {
				pe.kind = 0;
				pe.age = 0;
			}
			// Removes at age 12 (12 / 3 = 4). That gives kind 0 12 ticks and kind 1 18 ticks in
			// total.
			if (pe.age / 3 >= 4) {
				this.particles.remove(pe);
				idx--;
			}
		}
		// Fires on even counters 12 through 30, alternating between the two arcs below.
		if (this.counter >= 12 && this.counter % 2 == 0 && this.counter <= 30) {
			// Ring index: counters 12 and 14 give 0, 16 and 18 give 1, and so on up to 28 and 30,
			// which give 4.
			final int idx2 = (this.counter - 12) / 4;
			final int num = 4 + idx2;
			final int n = 30 + idx2 * 35;
			// Angular step chosen so each arc spans about 100 degrees whatever its size. For
			// example, num = 5 gives o = 20 (span 100), and num = 7 gives o = 14 (span 98).
			final int o = 100 / num;
			if (this.counter % 4 == 0) {
				// The first arc starts at 180 plus half its span and steps down. At counter 16
				// (num 5, radius 65) it places angles 230, 210, 190, 170 and 150.
				int n2 = 180 + (num * o / 2);
				for (int idx2_2 = 0; idx2_2 < num; ++idx2_2) {
					final Particle pe = new Particle();
					pe.x = super.posX + MathUtil.cos(MathUtil.wrapAngle(n2)) * n / 1000;
					pe.y = super.posY + MathUtil.sin(MathUtil.wrapAngle(n2)) * n / 1000;
					if (super.kind == 244) {
						pe.kind = 1;
					}
					// A rejected position still advances the angle, so blocked terrain leaves a
					// gap in the arc instead of shifting it.
					final int type = Game.terrain.typeAt(pe.x, pe.y);
					if (type == 0 || type == 2) {
						this.particles.add(pe);
						// Effect 110 goes on even-indexed particles only, while effect 63 goes on
						// every placed one, 5 units lower.
						if (idx2_2 % 2 == 0) {
							Effects.spawn((short)110, 0, pe.x, pe.y, this.effectLayer, this.sourceEffect);
						}
						Effects.spawn((short)63, 0, pe.x, pe.y + 5, this.effectLayer, this.sourceEffect);
					}
					n2 -= o;
				}
			}
			if (this.counter % 4 == 2) {
				// The second arc is 15 farther out and sweeps upward from 360 minus half its span.
				// For num 5 that is 310, 330, 350, 370 and 390 before wrapAngle.
				int n3 = 30 + idx2 * 35 + 15;
				int n4 = 360 - (num * o / 2);
				for (int idx3 = 0; idx3 < num; ++idx3) {
					final Particle pe = new Particle();
					pe.x = super.posX + MathUtil.cos(MathUtil.wrapAngle(n4)) * n3 / 1000;
					pe.y = super.posY + MathUtil.sin(MathUtil.wrapAngle(n4)) * n3 / 1000;
					if (super.kind == 244) {
						pe.kind = 1;
					}
					final int type = Game.terrain.typeAt(pe.x, pe.y);
					if (type == 0 || type == 2) {
						this.particles.add(pe);
						if (idx3 % 2 == 0) {
							Effects.spawn((short)110, 0, pe.x, pe.y, this.effectLayer, this.sourceEffect);
						}
						Effects.spawn((short)63, 0, pe.x, pe.y + 5, this.effectLayer, this.sourceEffect);
					}
					n4 += o;
				}
			}
		}
		if (this.counter >= this.phaseEnd 
			&& this.particles.size() == 0) {
			applyHits();
		}
	}

	/**
	 * Drops falling {@link Particle}s onto the target with impact effects.
	 *
	 * <ul>
	 *   <li>{@code 7..12}: raises {@code hero.energy} by 30 per tick.
	 *   <li>{@code 14..26}: at 14 records the target and hero positions, keeps the hero
	 *       invulnerable, spawns 2 to 4 falling particles above {@code targetX} on odd ticks
	 *       from 17 to 25, and every 6 ticks applies effect 0 to the target.
	 *   <li>{@code 27..30}: sets {@code hero.energy} to 80 and lowers it by 20 per tick.
	 * </ul>
	 * The hero-related steps are skipped while {@code isAlive(1)} holds.
	 */
	private void updateStageEvents() {
		// Here projectiles holds falling debris Particles, not Bullets.
		for (int idx = 0; idx < this.projectiles.size(); idx++) {
			final Particle proj = (Particle)this.projectiles.elementAt(idx);
			proj.step();
			if (proj.age < proj.lifetime) continue;
			MathUtil.random(2);
			this.projectiles.remove(proj);
			Effects.spawn((short)2, 0, proj.x, proj.y, this.effectLayer, this.sourceEffect);
			// Effects 110 and 63 are added only when random(4) returns 0.
			if (MathUtil.random(4) == 0) {
				Effects.spawn((short)110, 1, proj.x, proj.y, this.effectLayer, this.sourceEffect);
				Effects.spawn((short)63, 0, proj.x, proj.y + 5, this.effectLayer, this.sourceEffect);
			}
			--idx;
		}
		if (this.counter >= 7 && this.counter <= 12 && !isAlive(1)) {
			// Counter 7 gives 30 and counter 12 gives 180.
			this.hero.energy = (this.counter - 6) * 30;
		}
		if (this.counter >= 14 && this.counter <= 26) {
			// The target and hero positions are captured once at 14. Debris then keeps landing
			// where the target stood at that tick even if it moves.
			if (this.counter == 14 && !isAlive(3)) {
				this.targetY = this.target.y;
				super.targetX = this.target.x;
				this.anchorX = this.hero.x;
				this.savedY = this.hero.y;
			}
			if (!isAlive(1)) { 
				this.hero.invulnerable = true;
			}
			if (this.counter > 15 && this.counter % 2 == 1 && this.counter <= 25) {
				final int idx2 = MathUtil.randomBetween(2, 4);
				for (int idx = 0; idx < idx2; idx++) {
					final Particle pe = new Particle();
					pe.velY = MathUtil.randomBetween(25, 35);
					pe.x = super.targetX + MathUtil.randomRange(0, 50);
					// Starts three velY steps above the aim point, the same count as the lifetime
					// of 3.
					pe.y = this.targetY - pe.velY * 3 + MathUtil.randomRange(0, 20) + 5;
					// kind holds a random debris frame index.
					pe.kind = MathUtil.random(this.debrisAnim.frameCount);
					pe.lifetime = 3;
					this.projectiles.add(pe);
				}
			}
			// Inside 14..26 this holds at counters 19 and 25 only.
			if (this.counter % 6 == 1) {
				this.addEffect(0, this.target);
				this.randomizeSpeed(1, 6, 12, false);
			}
		}
		if (this.counter == 27) {
			if (!isAlive(1)) {
				this.hero.energy = 80;
				this.hero.invulnerable = false;
			}
		}
		if (this.counter > 27 && this.counter <= 30) {
			if (!isAlive(1)) {
				// Energy becomes 60, 40 and 20 at counters 28, 29 and 30.
				this.hero.energy = 80 - (this.counter - 27) * 20;
			}
		}
		// Runs on every tick from phaseEnd on, without waiting for the lists to drain. Clearing
		// invulnerability here also covers a phaseEnd reached before counter 27.
		if (this.counter >= this.phaseEnd) {
			if (!isAlive(1)) {
				this.hero.invulnerable = false;
			}
			applyHits();
		}
	}

	/**
	 * Variant of {@link #updateStageEvents()}: every falling {@link Particle} leaves a
	 * rising smoke particle, impacts pick between effect 141 and 2, {@code hero.energy}
	 * rises by 40 per tick, and {@code hero.bossActive} is cleared from counter 4 to 26.
	 */
	private void updateStageWave() {
		// Smoke here moves by its own velY each tick and expires after smokeAnim.frameCount ticks
		// rather than a lifetime.
		for (int idx = 0; idx < this.particles.size(); idx++) {
			final Particle pe = (Particle)this.particles.elementAt(idx);
			pe.age++;
			pe.y += pe.velY;
			if (pe.age < this.smokeAnim.frameCount) continue;
			this.particles.removeAt(idx);
			--idx;
		}
		for (int idx = 0; idx < this.projectiles.size(); idx++) {
			final Particle proj = (Particle)this.projectiles.elementAt(idx);
			// Each falling piece emits one smoke particle per tick, 30 units above it and rising
			// by 4 per tick.
			final Particle pe2 = new Particle(proj.x, proj.y - 30);
			pe2.velY = -4;
			this.particles.add(pe2);
			proj.step();
			if (proj.age >= proj.lifetime) {
				MathUtil.random(2);
				this.projectiles.remove(proj);
				if (MathUtil.random(2) == 0) {
					// The impact variant is variantBase + 1, except kind 228, which uses 0.
					byte subType = (byte)(this.variantBase + 1);
					if (super.kind == 228) subType = 0;
					Effects.spawn((short)141, subType, proj.x, proj.y, this.effectLayer, this.sourceEffect);
				} else {
					Effects.spawn((short)2, 0, proj.x, proj.y, this.effectLayer, this.sourceEffect);
				}
				if (MathUtil.random(2) == 0) {
					Effects.spawn((short)110, 1, proj.x, proj.y, this.effectLayer, this.sourceEffect);
					Effects.spawn((short)63, 0, proj.x, proj.y + 5, this.effectLayer, this.sourceEffect);
				}
				--idx;
			}
		}
		// bossActive stays cleared through 26 and is set back at 27 only when isAlive(1) is false.
		if (this.counter >= 4 && this.counter <= 26) {
			this.hero.bossActive = false;
		}
		if (this.counter >= 7 && this.counter <= 12 && !isAlive(1)) {
			// Same ramp as updateStageEvents but 40 per tick: counter 7 gives 40 and counter 12
			// gives 240.
			this.hero.energy = (this.counter - 6) * 40;
		}
		if (this.counter >= 14 && this.counter <= 26) {
			if (this.counter == 14 && !isAlive(3)) {
				this.targetY = this.target.y;
				super.targetX = this.target.x;
				this.anchorX = this.hero.x;
				this.savedY = this.hero.y;
			}
			if (!isAlive(1)) { 
				this.hero.invulnerable = true;
			}
			if (this.counter > 15 && this.counter % 2 == 1 && this.counter <= 25) {
				final int idx2 = MathUtil.randomBetween(2, 4);
				for (int idx = 0; idx < idx2; idx++) {
					final Particle pe = new Particle();
					pe.velY = MathUtil.randomBetween(25, 35);
					pe.x = super.targetX + MathUtil.randomRange(0, 50);
					pe.y = this.targetY - pe.velY * 3 + MathUtil.randomRange(0, 20) + 5;
					pe.kind = MathUtil.random(this.debrisAnim.frameCount);
					pe.lifetime = 3;
					this.projectiles.add(pe);
				}
			}
			if (this.counter % 6 == 1) {
				this.addEffect(0, this.target);
				this.randomizeSpeed(1, 6, 12, false);
			}
		}
		if (this.counter == 27) {
			if (!isAlive(1)) {
				this.hero.energy = 80;
				this.hero.invulnerable = false;
				this.hero.bossActive = true;
			}
		}
		if (this.counter > 27 && this.counter <= 30) {
			if (!isAlive(1)) {
				this.hero.energy = 80 - (this.counter - 27) * 20;
			}
		}
		if (this.counter >= this.phaseEnd) {
			if (!isAlive(1)) {
				this.hero.invulnerable = false;
			}
			applyHits();
		}
	}

	/**
	 * Radial bursts of {@link Particle}s in fixed-point coordinates: one ring at counter 15,
	 * one trailing ring at 20 and, for kinds other than 3, a 24-shot ring at 23. At 26
	 * effect 1 is applied to every actor in {@link #targetList}.
	 */
	private void updateStageSpawns() {
		// Kind 0 particles expire at age 10 (10 / 2 = 5), and kind 1 particles expire at their
		// lifetime.
		for (int idx = 0; idx < this.particles.size(); idx++) {
			final Particle pe = (Particle)this.particles.elementAt(idx);
			pe.step();
			if (pe.kind == 0) {
				if (pe.age / 2 < 5) continue;
				this.particles.remove(pe);
				--idx;
			} else {
				if (pe.age < pe.lifetime) continue;
				this.particles.remove(pe);
				--idx;
			}
		}
		// Projectiles here use coordinates multiplied by 1000, matching their spawn at posX *
		// 1000.
		for (int idx = 0; idx < this.projectiles.size(); idx++) {
			final Particle proj = (Particle)this.projectiles.elementAt(idx);
			proj.step();
			if (proj.kind == 1 && this.counter % 4 == 0) {
				final Particle pe = new Particle();
				// Divides by 1000 to bring the trail particle back to screen units.
				pe.x = proj.x / 1000;
				pe.y = proj.y / 1000;
				pe.kind = 1;
				pe.lifetime = MathUtil.randomBetween(8, 10);
				// The random head start is also added to lifetime, so the remaining life stays 8
				// to 10 ticks while frames start out of step.
				pe.age = MathUtil.random(3);
				pe.lifetime += pe.age;
				this.particles.add(pe);
			}
			if (proj.age >= proj.lifetime) {
				this.projectiles.remove(proj);
				--idx;
			}
		}
		if (this.counter <= 10 && MathUtil.random(2) == 0) {
			final Particle pe = new Particle();
			pe.x = super.posX + MathUtil.randomSigned(10);
			pe.y = super.posY - 10 - MathUtil.random(20);
			pe.velX = MathUtil.randomSigned(3);
			pe.velY = -MathUtil.randomBetween(3, 7);
			this.particles.add(pe);
		}
		if (this.counter == 15) {
			// Integer step 360 / num is 30 for 12 shots but 22 for 16. The 16-shot ring ends at
			// 330 and leaves a wider last gap.
			int num = 12;
			if (super.kind != 3) {
				num = 16;
			}
			int n = 0;
			for (int idx = 0; idx < num; ++idx) {
				n = n % 360;
				final Particle pe = new Particle(super.posX * 1000, super.posY * 1000);
				pe.velX = MathUtil.cos(n) * this.shotSpeed;
				// Half the vertical speed, using integer division, flattens the ring into an
				// ellipse.
				pe.velY = MathUtil.sin(n) * (this.shotSpeed / 2);
				pe.lifetime = 7;
				pe.kind = 0;
				this.projectiles.add(pe);
				n += 360 / num;
			}
		}
		if (this.counter == 20) {
			this.randomizeSpeed(1, 6, 12, true);
			// Starts at 15 degrees with step 22 (16 shots) or 18 (20 shots). Only the 20-shot ring
			// closes evenly.
			int speed = 15;
			int num = 16;
			if (super.kind != 3) {
				num = 20;
			}
			for (int idx = 0; idx < num; ++idx) {
				speed = speed % 360;
				final Particle pe = new Particle(super.posX * 1000, super.posY * 1000);
				pe.velX = MathUtil.cos(speed) * this.shotSpeed;
				pe.velY = MathUtil.sin(speed) * (this.shotSpeed / 2);
				pe.lifetime = 12;
				pe.delay = MathUtil.random(this.debrisAnim.frameCount);
				pe.kind = 1;
				this.projectiles.add(pe);
				speed += 360 / num;
			}
		}
		if (super.kind != 3 && this.counter == 23) {
			this.randomizeSpeed(1, 6, 12, true);
			// 24 shots at 15 degrees apart starting from 30 cover the full circle.
			int speed = 30;
			for (int idx = 0; idx < 24; ++idx) {
				speed = speed % 360;
				final Particle pe = new Particle(super.posX * 1000, super.posY * 1000);
				pe.velX = MathUtil.cos(speed) * this.shotSpeed;
				pe.velY = MathUtil.sin(speed) * (this.shotSpeed / 2);
				pe.lifetime = 16;
				pe.delay = MathUtil.random(this.debrisAnim.frameCount);
				pe.kind = 1;
				this.projectiles.add(pe);
				speed += 15;
			}
		}
		if (this.counter == 26) {
			for (int idx = 0; idx < this.targetList.size(); idx++) {
				final SkillInfo ps = (SkillInfo)this.targetList.elementAt(idx);
				if (ps != null) {
					this.addEffect(1, Actor.findActor((int)ps.actorId, ps.actorGroup));
				}
			}
		}
		// Waits for both lists to empty, so the last fixed-point shots and their trails finish
		// before hits apply.
		if (this.counter >= this.phaseEnd
			&& this.projectiles.size() == 0 && this.particles.size() == 0) {
			if (!isAlive(1)) {
				this.hero.invulnerable = false;
			}
			applyHits();
		}
	}

	/**
	 * Expanding orbit: {@link #introTicks} grows the radius by 5 per tick, and every second
	 * tick each angle in {@link #angles} emits effect 166 and advances by 15 degrees, capped
	 * at 360. Calls {@link #applyHits()} every 5th tick.
	 */
	private void updateOrbitEffect() {
		// introTicks serves as the radius, so it grows 5 per tick whether or not emitters fire.
		this.introTicks += 5;
		this.burstDelay++;
		if (this.burstDelay % 2 == 0) {
			for (int idx2 = 0; idx2 < this.angles.length; ++idx2) {
				// The x offset is doubled, making the orbit twice as wide as it is tall. Both
				// offsets are scaled down by 1024.
				Effects.spawn((short)166, 0, 2 * (MathUtil.cos(this.angles[idx2]) * this.introTicks) / 1024 + super.posX, MathUtil.sin(this.angles[idx2]) * this.introTicks / 1024 + super.posY, this.effectLayer, this.sourceEffect);
				this.angles[idx2] += 15;
				// Once an angle hits the cap it stays at 360, so that emitter keeps firing from
				// the same direction on the growing ring.
				if (this.angles[idx2] > 360) {
					final int[] angles = this.angles;
					this.angles[idx2] = 360;
					angles[idx2] = 360;
				}
			}
		}
		this.burstCount2++;
		// Hits apply every fifth call with no phaseEnd check.
		if (this.burstCount2 % 5 == 0) {
			this.applyHits();
		}
	}

	/**
	 * Falling {@link Particle}s that wait for their delay, drop, then sit for a short while
	 * (kind 1) before bursting. They are spawned above the actors in {@link #targetList} and,
	 * unless {@code isAlive(1)}, around the hero.
	 */
	private void updateEnemiesAndBullets() {
		for (int idx = 0; idx < this.particles.size(); idx++) {
			final Particle pe = (Particle)this.particles.elementAt(idx);
			pe.step();
			if (pe.age < pe.lifetime) continue;
			this.particles.remove(pe);
			--idx;
		}
		for (int idx = 0; idx < this.projectiles.size(); idx++) {
			final Particle proj = (Particle)this.projectiles.elementAt(idx);
			// A projectile only moves once age reaches delay. Before that only its age counts up,
			// which staggers the drops.
			if (proj.age >= proj.delay) {
				if (super.kind == 230) {
					final Particle pe = new Particle(proj.x, proj.y - 25);
					pe.velY = -4;
					pe.age = MathUtil.random(2);
					pe.lifetime = 6;
					this.particles.add(pe);
				}
				proj.step();
			} else {
				proj.age++;
			}
			// A kind 0 piece falls until its lifetime, then stops and turns into kind 1 with a
			// fresh 10 to 12 tick life before bursting.
			if (proj.kind == 0) {
				if (proj.age < proj.lifetime) continue;
				proj.velY = 0;
				proj.kind = 1;
				proj.lifetime = MathUtil.randomBetween(10, 12);
				proj.age = 0;
				Effects.spawn((short)17, MathUtil.randomBetween(20, 30), proj.x, proj.y, this.effectLayer, this.sourceEffect);
				if (MathUtil.random(2) == 0) {
					Effects.spawn((short)110, 2, proj.x, proj.y, this.effectLayer, this.sourceEffect);
				}
			} else {
				if (proj.kind != 1) continue;
				// Uses equality, so the burst happens on the tick where age equals lifetime.
				if (proj.age != proj.lifetime) continue;
				Effects.spawn((short)14, 0, proj.x, proj.y, this.effectLayer, this.sourceEffect);
				this.projectiles.remove(proj);
				--idx;
			}
		}
		if (this.counter <= 25 && MathUtil.random(4) == 0) {
			final Particle pe = new Particle();
			pe.x = super.posX + MathUtil.randomSigned(15);
			pe.y = super.posY - MathUtil.random(20);
			pe.velX = MathUtil.randomSigned(3);
			pe.velY = -MathUtil.randomBetween(3, 7);
			pe.lifetime = 10;
			this.particles.add(pe);
		}
		// Kind 230 adds one extra drop per tick at counters 16 to 19, anywhere within half the
		// viewport width either side of the hero.
		if (super.kind == 230 && this.counter >= 16 && this.counter < 20) {
			final Particle pe = new Particle();
			pe.velY = MathUtil.randomBetween(30, 40);
			pe.drift = MathUtil.randomBetween(25, 35);
			pe.delay = 10;
			pe.x = this.hero.x + MathUtil.randomSigned(Viewport.width / 2);
			// Starts four velY steps plus 60 above the hero.
			pe.y = this.hero.y - (pe.velY << 2) - 60;
			pe.kind = 0;
			// With delay 10, lifetime is 15 plus random(3), so the fall time after the delay is
			// about 5 ticks.
			pe.lifetime = 5 + pe.delay + MathUtil.random(3);
			this.projectiles.add(pe);
		}
		if (this.counter == 20) {
			for (int idx = 0; idx < this.targetList.size(); idx++) {
				final SkillInfo ps = (SkillInfo)this.targetList.elementAt(idx);
				if (ps != null) {
					final Actor boss = Actor.findActor((int)ps.actorId, ps.actorGroup);
					if (boss != null) {
						final Particle pe = new Particle();
						pe.velY = MathUtil.randomBetween(30, 40);
						pe.drift = MathUtil.randomBetween(25, 35);
						pe.lifetime = 4;
						pe.x = boss.x;
						// Starts velY times its lifetime of 4 above the boss, so the fall length
						// matches the lifetime.
						pe.y = boss.y - pe.velY * pe.lifetime + MathUtil.random(5);
						pe.kind = 0;
						this.projectiles.add(pe);
					}
				}
			}
			if (!isAlive(1)) {
				for (int idx = 0; idx < 5; idx++) {
					final Particle pe = new Particle();
					pe.velY = MathUtil.randomBetween(30, 40);
					pe.drift = MathUtil.randomBetween(25, 35);
					// Delays 0, 3, 6, 9 and 12 stagger the five drops around the hero.
					pe.delay = idx * 3;
					pe.x = this.hero.x + MathUtil.randomSigned(Viewport.width / 2);
					pe.y = this.hero.y - (pe.velY << 2) - 60;
					pe.kind = 0;
					pe.lifetime = 5 + pe.delay + MathUtil.random(3);
					this.projectiles.add(pe);
				}
			}
		}
		if (this.counter == 24) {
			this.randomizeSpeed(1, 6, 12, true);
			for (int idx = 0; idx < this.targetList.size(); idx++) {
				final SkillInfo ps = (SkillInfo)this.targetList.elementAt(idx);
				if (ps != null) {
					this.addEffect(1, Actor.findActor((int)ps.actorId, ps.actorGroup));
				}
			}
		}
		// Only projectiles are checked, so leftover smoke does not hold back the hits.
		if (this.counter >= this.phaseEnd && this.projectiles.size() == 0) {
			applyHits();
		}
	}

	/**
	 * Fires one {@link Bullet} at the target at counter 18, launched 75 units ahead of the
	 * actor in the facing direction. The bullet leaves a smoke trail; on arrival it applies
	 * effect 1 to the target (unless {@code isAlive(2)}) and spawns impact effects, with
	 * extra effects for kind {@code 231}.
	 */
	private void updateBossAttacks() {
		for (int idx = 0; idx < this.particles.size(); idx++) {
			final Particle pe = (Particle)this.particles.elementAt(idx);
			pe.step();
			// Smoke expires at age 10.
			if (pe.age / 2 < 5) continue;
			this.particles.remove(pe);
			--idx;
		}
		for (int idx = 0; idx < this.projectiles.size(); idx++) {
			final Bullet proj = (Bullet)this.projectiles.elementAt(idx);
			proj.step();
			final Particle pe = new Particle(proj.x, proj.y);
			pe.velX = MathUtil.randomSigned(3);
			pe.velY = -MathUtil.randomBetween(3, 7);
			this.particles.add(pe);
			// Arrival is tested with equality on progress and duration.
			if (proj.progress != proj.duration) continue;
			if (!isAlive(2)) {
				this.addEffect(1, this.target);
			}
			if (super.kind == 231) {
				// Near the hero (within 60 of the target), two effects are placed symmetrically 30
				// either side. Otherwise both sit behind the bullet along facing.
				if (!isAlive(3) && Actor.distanceBetween(this.hero.x, this.hero.y, this.target.x, this.target.y) < 60) {
					Effects.spawn((short)142, 1, proj.x - 30, proj.y + 8, this.effectLayer, this.sourceEffect);
					Effects.spawn((short)142, 1, proj.x + 30, proj.y + 8, this.effectLayer, this.sourceEffect);
				} else {
					int plus = 1;
					// Vertical nudge follows the sign of velY: 1, -1, or 0 when level. For
					// example, a rising bullet (velY < 0) lifts the effects by 15 and 7.
					if (proj.velY < 0) {
						plus = -1;
					}
					if (proj.velY == 0) {
						plus = 0;
					}
					Effects.spawn((short)142, 0, proj.x - 40 * this.facing, proj.y + 8 - plus * 15, this.effectLayer, this.sourceEffect);
					Effects.spawn((short)142, 1, proj.x - 20 * this.facing, proj.y + 8 - plus * 7, this.effectLayer, this.sourceEffect);
				}
			}
			Effects.spawn((short)88, 0, proj.x, proj.y + 8, this.effectLayer, this.sourceEffect);
			this.randomizeSpeed(2, 6, 12, true);
			this.projectiles.remove(proj);
			--idx;
		}
		if (this.counter <= 15 && MathUtil.random(4) == 0) {
			final Particle pe = new Particle();
			pe.x = super.posX + MathUtil.randomSigned(15);
			pe.y = super.posY - MathUtil.random(20);
			pe.velX = MathUtil.randomSigned(3);
			pe.velY = -MathUtil.randomBetween(3, 7);
			this.particles.add(pe);
		}
		if (this.counter == 18) {
			// With isAlive(2) true, the aim point stays whatever targetX and targetY already hold.
			if (!isAlive(2)) {
				super.targetX = this.target.x;
				this.targetY = this.target.y;
			}
			final Bullet proj = new Bullet();
			// Launches from 75 units ahead along facing and measures the offset from there. For
			// example, facing 1, posX 100 and targetX 300 start at 175 with dx 125.
			final Bullet proj2 = this.spawnBullet(super.targetX - (super.posX + this.facing * 75), this.targetY - super.posY, proj, super.posX + this.facing * 75, super.posY, super.targetX, this.targetY);
			this.projectiles.add(proj2);
			this.randomizeSpeed(2, 6, 12, true);
			Effects.spawn((short)110, 2, proj2.x, proj2.y, this.effectLayer, this.sourceEffect);
			Effects.spawn((short)110, 2, proj2.x, proj2.y, this.effectLayer, this.sourceEffect);
		}
		// Each live bullet adds smoke every tick, so this list empties only after the bullet is
		// gone and its last smoke has aged out.
		if (this.counter >= this.phaseEnd
			&& this.particles.size() == 0) {
			applyHits();
		}
	}

	/**
	 * Fires one {@link Bullet} at the middle of the target at counter 24. On arrival the
	 * bullet snaps to its end point, plays its impact frames, then applies effect 2 to the
	 * target (unless {@code isAlive(2)}) and spawns impact effects at the aim point. Smoke
	 * is emitted around the actor while charging.
	 */
	private void updateFinalBoss() {
		for (int idx = 0; idx < this.particles.size(); idx++) {
			final Particle pe = (Particle)this.particles.elementAt(idx);
			pe.step();
			if (pe.age < pe.lifetime) continue;
			this.particles.remove(pe);
			--idx;
		}
		for (int idx = 0; idx < this.projectiles.size(); idx++) {
			final Bullet proj = (Bullet)this.projectiles.elementAt(idx);
			proj.step();
			// Kind 232 adds an extra trail particle on even counters while the game is not paused.
			if (super.kind == 232 && this.counter % 2 == 0 && !Game.paused) {
				final Particle pe = new Particle();
				pe.x = proj.x;
				pe.y = proj.y;
				pe.lifetime = 7;
				pe.kind = 1;
				this.particles.add(pe);
			}
			final Particle pe2 = new Particle();
			pe2.x = proj.x + MathUtil.randomSigned(5);
			pe2.y = proj.y;
			pe2.velX = 0;
			pe2.velY = -MathUtil.randomBetween(1, 4);
			pe2.lifetime = MathUtil.randomBetween(4, 7);
			this.particles.add(pe2);
			// frame counts up each tick. In flight it is clamped to 2 × (length - 1) so frame / 2
			// stays on the last index, and after arrival it keeps rising.
			++proj.frame;
			if (proj.progress >= proj.duration) {
				// On arrival the bullet stops and snaps to its end point so it sits there for the
				// remaining frames.
				proj.velX = 0;
				proj.velY = 0;
				proj.x = proj.endX;
				proj.y = proj.endY;
			} else if (proj.frame / 2 > this.impactAnim.length - 1) {
				proj.frame = this.impactAnim.length - 1 << 1;
			}
			// Hits need both arrival and frame at least impactAnim.length.
			if (proj.progress < proj.duration || proj.frame < this.impactAnim.length) continue;
			if (!isAlive(2)) {
				this.addEffect(2, this.target);
			}
			Effects.spawn((short)18, 0, proj.x, proj.y, this.effectLayer, this.sourceEffect);
			Effects.spawn((short)108, 4, proj.x, proj.y, this.effectLayer, this.sourceEffect);
			// These effects go at the stored aim point rather than at the bullet's position.
			Effects.spawn((short)54, 3, super.targetX, this.targetY, this.effectLayer, this.sourceEffect);
			if (super.kind == 232) {
				Effects.spawn((short)146, 0, super.targetX, this.targetY, this.effectLayer, this.sourceEffect);
			}
			this.projectiles.remove(proj);
			--idx;
		}
		// Counters 11 to 20 emit denser, wider smoke offset 10 behind facing. Counters 10 and
		// below and 21 to 25 emit sparse smoke, and 26 onward emits none.
		if (this.counter > 10 && (this.counter <= 20 || this.counter >= 26)) {
			if (this.counter <= 20 && MathUtil.random(2) == 0) {
				final Particle pe = new Particle();
				pe.x = super.posX + MathUtil.randomSigned(15) - this.facing * 10;
				pe.y = super.posY + MathUtil.random(20);
				pe.velX = MathUtil.randomSigned(4);
				pe.velY = -MathUtil.randomBetween(4, 8);
				pe.lifetime = MathUtil.randomBetween(8, 14);
				this.particles.add(pe);
			}
		} else if (MathUtil.random(4) == 0) {
			final Particle pe = new Particle();
			pe.x = super.posX + MathUtil.randomSigned(15);
			pe.y = super.posY + MathUtil.random(20);
			pe.velX = MathUtil.randomSigned(3);
			pe.velY = -MathUtil.randomBetween(3, 7);
			pe.lifetime = MathUtil.randomBetween(6, 10);
			this.particles.add(pe);
		}
		if (this.counter == 24) {
			if (!isAlive(2)) {
				super.targetX = this.target.x;
				// Aims at half the target's height above target.y.
				this.targetY = this.target.y - this.target.height / 2;
			}
			final Bullet proj = new Bullet();
			final Bullet proj2 = this.spawnBullet(super.targetX - super.posX, this.targetY - super.posY, proj, super.posX, super.posY, super.targetX, this.targetY);
			this.projectiles.add(proj2);
			this.randomizeSpeed(5, 6, 12, true);
		}
		if (this.counter >= this.phaseEnd && this.projectiles.size() == 0 && this.particles.size() == 0) {
			applyHits();
		}
	}
}
