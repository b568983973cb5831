/*
 * Runs the phase-driven scripts of a staged attack. Each private update method reads the shared
 * phase counter and, at chosen phase values, spawns Bullets or Particles, moves or offsets the
 * hero, applies target effects and calls GameScreen.spawnEffect. The projectiles list holds
 * Bullets or Particles depending on which routine runs. The particles list carries short-lived
 * trail and splash entries. Both lists are changed in place, and expired entries are removed while
 * they are being iterated. Most routines call toggleDirection once phase reaches endPhase, and
 * several wait until their list has drained. spawnIndex walks spawnList across ticks, so
 * successive shots take successive entries.
 */
package game6;

public final class LevelStage extends Actor4 {
	private short[] frameIndices;
	/**
	 * Cursor into spawnList. Each spawning tick reads the entry at this index and advances it.
	 * Once the index passes the list size, the fallback random shots take over. Its parity also
	 * sets bullet.variant.
	 */
	private int spawnIndex;
	/**
	 * Horizontal reference point. updatePhase saves it and later overwrites it, the shot routines
	 * recompute it each tick as 30 px ahead of x, and the spawn routines pin x 20 px to one side
	 * of it.
	 */
	private int anchorX;
	/**
	 * Holds Bullets in the shot routines and Particles in updateFallingItems, updateFormation,
	 * updateRetreat and addParticle. Each routine casts every entry to its one type, so the list
	 * must hold only that type while the routine runs.
	 */
	private ObjectList projectiles;
	/**
	 * Short-lived trail and splash Particles, aged each tick and removed when their age or step
	 * limit is reached.
	 */
	private ObjectList particles;
	private Actor target;
	/**
	 * Read only in updateFallingItems, as the count of items that recycle instead of being removed
	 * on landing.
	 */
	private int spawnDelay;
	private int frameCounter;
	private SpriteFrames[] sprites;

	/**
	 * Appends a Particle at (x, y) to projectiles, the list that updateFormation later reads by
	 * index.
	 */
	private void addParticle(int x, int y) {
		Particle particle = new Particle();
		particle.posX = x;
		particle.posY = y;
		projectiles.add(particle);
	}

	/**
	 * Scripted teleport strike keyed to single phase values. Phase 6 marks the hero effect as
	 * pending and plays effect 80 at the hero. Phase 20 moves the hero to anchorX, applies hits,
	 * plays effect 80 again and clears the flag.
	 */
	private void updatePhase() {
		if (phase == 1) {
			anchorX = super.x;
		}
		if (phase == 15) {
			// Replaces the x saved at phase 1, so phase 20 uses this point: with direction 1 and
			// the target at 200, the hero lands at 240.
			anchorX = target.posX + 40 * direction;
		}
		if (phase == 6) {
			hero.effectPending = true;
			GameScreen.spawnEffect((short) 80, 0, hero.posX, super.y, facing, source);
		}
		if (phase == 20) {
			hero.posX = anchorX;
			applyHits();
			hero.facing = facing;
			GameScreen.spawnEffect((short) 80, 0, hero.posX, super.y, facing, source);
			hero.effectPending = false;
		}
		if (phase == 23) {
			GameScreen.spawnEffect((short) 123, 2, target.posX, super.y, facing, source);
		}
		if (phase >= endPhase) {
			toggleDirection();
		}
	}

	/**
	 * Shot barrage. From phase 6 to endPhase, every third phase fires one Bullet. Each bullet
	 * leaves a trail particle every tick and is removed after lifetime plus extraTime.
	 */
	private void updateShots() {
		if (phase == 4) {
			randomizeSpeed(5, 5, 10, true);
		}
		if (phase >= 6 && phase <= endPhase) {
			// While isAlive(1) is false, each tick in the window rerolls hero.variant when
			// nextInt(2) returns 0, and mirrors the result into savedVariant.
			if (!isAlive(1)) {
				if (MathUtil.nextInt(2) == 0) {
					hero.variant = MathUtil.nextNonZero(2);
					savedVariant = hero.variant;
				}
			}
			// Shots fall on phases 6, 9, 12 and so on up to endPhase.
			if (phase % 3 == 0) {
				if (spawnIndex < spawnList.size()) {
					SkillInfo skillInfo = (SkillInfo) spawnList.get(spawnIndex);
					spawnIndex++;
					if (skillInfo != null) {
						// A null entry, or one whose actor cannot be resolved, still advances
						// spawnIndex but fires nothing that tick.
						Actor actor = Actor.fromSkill((int) skillInfo.id, skillInfo.level);
						if (actor != null) {
							int velY = actor.posX - super.x;
							// Aims at the actor's position raised by half the hero's height,
							// relative to the stage's own x and y.
							int velY2 = actor.posY - hero.height / 2 - super.y;
							Bullet bullet = new Bullet();
							int rand = MathUtil.nextNonZero(15);
							// y is shifted by the random offset only for the makeBullet call and
							// restored right after, so the shot's start height is jittered while
							// the stage itself keeps its y.
							int old = super.y;
							super.y += rand;
							bullet = makeBullet(velY, velY2, bullet);
							super.y = old;
							bullet.kind = 1;
							bullet.extraTime = 0;
							// Types 220 and 293 keep bullets alive 5 ticks past lifetime.
							if (super.typeId == 220 || super.typeId == 293) {
								bullet.extraTime = 5;
							}
							// Alternates 0 and 1 with spawnIndex, and is copied into each trail
							// particle's step.
							bullet.variant = spawnIndex % 2;
							projectiles.add(bullet);
						}
					}
				} else if (!game.spawnBlocked) {
					spawnIndex++;
					int posX = direction * 140 + MathUtil.nextNonZero(20);
					int posY = MathUtil.nextNonZero(80);
					Bullet bullet = new Bullet();
					int rand = MathUtil.nextNonZero(15);
					int old = super.y;
					super.y += rand;
					bullet = makeBullet(posX, posY, bullet);
					super.y = old;
					bullet.kind = 0;
					if (super.typeId == 220 || super.typeId == 293) {
						bullet.extraTime = 5;
					}
					bullet.variant = spawnIndex % 2;
					projectiles.add(bullet);
				}
			}
		}
		// Waits on particles rather than projectiles. Every live bullet adds a trail particle each
		// tick, so this list empties only after all bullets are gone and their trails have aged
		// out.
		if (phase >= endPhase) {
			if (particles.size() == 0) {
				if (!isAlive(1)) {
					hero.variant = 0;
				}
				toggleDirection();
			}
		}

		// Decrementing i after a removal keeps the index on the entry that shifted into the freed
		// slot. The same pattern is used by every removal loop below.
		for (int i = 0; i < particles.size(); i++) {
			Particle p = (Particle) particles.get(i);
			p.age++;
			if (p.age >= particleLife.maxAge) {
				particles.remove(p);
				i--;
			}
		}
		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet = (Bullet) projectiles.get(i);
			bullet.update();
			Particle p = new Particle(bullet.x, bullet.y);
			p.step = bullet.variant;
			particles.add(p);
			// Only targeted kind 1 shots burst, and only on the tick where age equals lifetime.
			// Type 293 uses effect variant 0 instead of 7.
			if (bullet.age == bullet.lifetime && bullet.kind == 1) {
				GameScreen.spawnEffect((short) 35, 0, bullet.x, bullet.y, facing, source);
				int e = 7;
				if (super.typeId == 293) {
					e = 0;
				}
				GameScreen.spawnEffect((short) 108, e, bullet.x, bullet.y, facing, source);
			}
			// With extraTime 5, a bullet lingers five ticks after its burst before removal.
			if (bullet.age >= bullet.lifetime + bullet.extraTime) {
				projectiles.remove(bullet);
				i--;
			}
		}
	}

	/**
	 * Releases bullets one by one. The bullet at index i updates only once phase exceeds 3 + 4i,
	 * so index 0 starts at phase 4, index 1 at 8 and index 2 at 12.
	 */
	private void updateSpinShots() {
		for (int i = 0; i < projectiles.size(); i++) {
			if (phase > 3 + (i << 2)) {
				Bullet bullet = (Bullet) projectiles.get(i);
				bullet.update();
				// Only index 0 plays the impact effects. After it is removed the others shift
				// down, so the next bullet becomes index 0 and takes the lowest start threshold.
				if ((i == 0) & (bullet.age == bullet.lifetime)) {
					GameScreen.spawnEffect((short) 19, 0, bullet.drawX, bullet.drawY, facing, source);
					GameScreen.spawnEffect((short) 108, 8, bullet.drawX, bullet.drawY, facing, source);
				}
				if (bullet.age >= bullet.lifetime + 15) {
					projectiles.removeAt(i);
					i--;
				}
			}
		}
		// Ends only after every bullet has been removed at lifetime + 15.
		if (phase >= endPhase)
			if (projectiles.size() == 0) {
				GameScreen.spawnEffect((short) 1, 0, super.centerX, groundY, facing, source);
				toggleDirection();
			}
	}

	private void updateSpreadShots() {
		// Recomputed every tick, so rel is always 30 * direction. The three shots differ only in
		// the second offset: -8 and 8 at phase 2, then 0 at phase 4.
		anchorX = super.x + 30 * direction;
		int rel = anchorX - super.x;
		if (phase == 2) {
			Bullet bullet1 = makeAimedBullet(rel, -8, new Bullet(), anchorX, super.y, super.centerX, groundY);
			projectiles.add(bullet1);
			Bullet bullet2 = makeAimedBullet(rel, 8, new Bullet(), anchorX, super.y, super.centerX, groundY);
			projectiles.add(bullet2);
		}
		if (phase == 4) {
			Bullet bullet1 = makeAimedBullet(rel, 0, new Bullet(), anchorX, super.y, super.centerX, groundY);
			projectiles.add(bullet1);
		}
		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet = (Bullet) projectiles.get(i);
			bullet.update();
			// Only the bullet at index 0 triggers effects 123 and 108, once, on the tick its age
			// equals lifetime.
			if (i == 0 & bullet.age == bullet.lifetime) {
				int e = 3;
				GameScreen.spawnEffect((short) 123, e, bullet.drawX, bullet.drawY, facing, source);
				GameScreen.spawnEffect((short) 108, 3, bullet.drawX, bullet.drawY, facing, source);
			}
			if (bullet.age >= bullet.lifetime + 25) {
				projectiles.removeAt(i);
				i--;
			}
		}
		if (phase >= endPhase) {
			if (projectiles.size() == 0) {
				GameScreen.spawnEffect((short) 1, 0, super.centerX, groundY, facing, source);
				toggleDirection();
			}
		}
	}

	/**
	 * Same scheme as updateSpreadShots with five shots: offsets -14 and 14 at phase 2, -8 and 8 at
	 * phase 4, 0 at phase 6. Impacts use effect 19 and variant 7.
	 */
	private void updateFanShots() {
		anchorX = super.x + 30 * direction;
		int rel = anchorX - super.x;
		if (phase == 2) {
			Bullet bullet1 = makeAimedBullet(rel, -14, new Bullet(), anchorX, super.y, super.centerX, groundY);
			projectiles.add(bullet1);
			Bullet bullet2 = makeAimedBullet(rel, 14, new Bullet(), anchorX, super.y, super.centerX, groundY);
			projectiles.add(bullet2);
		}
		if (phase == 4) {
			Bullet bullet1 = makeAimedBullet(rel, -8, new Bullet(), anchorX, super.y, super.centerX, groundY);
			projectiles.add(bullet1);
			Bullet bullet2 = makeAimedBullet(rel, 8, new Bullet(), anchorX, super.y, super.centerX, groundY);
			projectiles.add(bullet2);
		}
		if (phase == 6) {
			Bullet bullet1 = makeAimedBullet(rel, 0, new Bullet(), anchorX, super.y, super.centerX, groundY);
			projectiles.add(bullet1);
		}
		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet = (Bullet) projectiles.get(i);
			bullet.update();
			if (i == 0 & bullet.age == bullet.lifetime) {
				GameScreen.spawnEffect((short) 19, 0, bullet.drawX, bullet.drawY, facing, source);
				GameScreen.spawnEffect((short) 108, 7, bullet.drawX, bullet.drawY, facing, source);
			}
			if (bullet.age >= bullet.lifetime + 25) {
				projectiles.removeAt(i);
				i--;
			}
		}
		if (phase >= endPhase) {
			if (projectiles.size() == 0) {
				GameScreen.spawnEffect((short) 1, 0, super.centerX, groundY, facing, source);
				toggleDirection();
			}
		}
	}

	/**
	 * Moves each Particle in projectiles by its velocity every tick. On reaching posY 40, an item
	 * is either removed or reset by randomizeParticle, and each reset adds a splash particle.
	 */
	private void updateFallingItems() {
		if (phase == 5) {
			GameScreen.spawnEffect((short) 19, 0, target.posX, target.posY - target.height / 2, facing, source);
		}
		p: for (int i = 0; i < projectiles.size(); i++) {
			Particle p = (Particle) projectiles.get(i);
			p.posX += p.velX;
			p.posY += p.velY;
			if (p.posY >= 40) {
				// items past the first spawnDelay ones are dropped, the rest fall again
				if (i >= spawnDelay) {
					projectiles.removeAt(i);
					i--;
					continue p;
				}
				randomizeParticle(p);
				// The splash gets a random offset and maxSteps 3. Counting the increment in the
				// loop below on the same tick, it is removed on its third pass.
				Particle p2 = new Particle();
				p2.posX = MathUtil.nextNonZero(40);
				p2.posY = MathUtil.nextNonZero(30);
				p2.duration = 5;
				// Type 279 randomizes the duration with nextInt(10) instead of the fixed 5.
				if (super.typeId == 279) {
					p2.duration = MathUtil.nextInt(10);
				}
				p2.step = 0;
				p2.maxSteps = 3;
				particles.add(p2);
			}
		}

		for (int i = 0; i < particles.size(); i++) {
			Particle p = (Particle) particles.get(i);
			p.step++;
			if (p.step >= p.maxSteps) {
				particles.removeAt(i);
				i--;
			}
		}

		if (phase >= endPhase) {
			toggleDirection();
		}
	}

	/**
	 * Lays down six waypoint particles, at phases 2, 6, 8, 12, 16 and 20. The middle four
	 * alternate 90 px to either side of the target, 60 px above or below y.
	 */
	private void updateFormation() {
		if (phase >= 2 && phase <= 20) {
			if (phase == 2) {
				addParticle(super.x, super.y);
			}
			if (phase == 6) {
				addParticle(target.posX + 90 * direction, super.y - 60);
			}
			if (phase == 8) {
				addParticle(target.posX - 90 * direction, super.y - 60);
			}
			if (phase == 12) {
				addParticle(target.posX + 90 * direction, super.y + 60);
			}
			if (phase == 16) {
				addParticle(target.posX - 90 * direction, super.y + 60);
			}
			if (phase == 20) {
				addParticle(target.posX + 40 * direction, super.y);
			}
		}
		// Phases 4, 8, 12, 16, 20 and 24 read waypoints 0 to 5. Each add above runs before this
		// read in the same tick, e.g. phase 8 adds waypoint 2 and reads waypoint 1. The indices
		// line up only if projectiles was empty before phase 2.
		if (phase >= 4 && phase <= 25 && (phase - 4) % 4 == 0) {
			Particle info = (Particle) projectiles.get((phase - 4) / 4);
			hero.effectPending = true;
			GameScreen.spawnEffect((short) 80, 0, info.posX, info.posY, facing, source);
		}
		// Final landing point, 40 px past the target. Effect 123 at phase 23 plays two ticks
		// before this.
		if (phase == 25) {
			hero.posX = target.posX + 40 * direction;
			applyHits();
			hero.facing = facing;
			hero.effectPending = false;
			GameScreen.spawnEffect((short) 80, 0, hero.posX, super.y, facing, source);
		}
		if (phase == 23) {
			GameScreen.spawnEffect((short) 123, 2, target.posX, super.y, facing, source);
		}
		if (phase >= endPhase) {
			toggleDirection();
		}
	}

	/**
	 * Every fourth phase, while the target exists and has positive height, applies the type's
	 * target effect and scatters hit effects over the target.
	 */
	private void updateGuard() {
		if (target != null) {
			if (target.height > 0) {
				if (phase % 4 == 0) {
					if (super.typeId == 14) {
						applyTargetEffect(0, target);
					}
					if (!isAlive(2)) {
						// Hit points get a horizontal offset from nextNonZero(15) and a vertical
						// offset up to height / 4 * 3: a height of 62 gives 15 * 3 = 45.
						GameScreen.spawnEffect((short) 1, 0, target.posX + MathUtil.nextNonZero(15), target.posY - MathUtil.nextInRange(0, target.height / 4 * 3), facing, source);
						GameScreen.spawnEffect((short) 93, 2, target.posX + MathUtil.nextNonZero(15), target.posY - MathUtil.nextInRange(0, target.height / 4 * 3), facing, source);
					}
					if (super.typeId == 44) {
						applyTargetEffect(1, target);
						if (!isAlive(2)) {
							GameScreen.spawnEffect((short) 1, 0, target.posX + MathUtil.nextNonZero(15), target.posY - MathUtil.nextInRange(0, target.height / 4 * 3), facing, source);
						}
						// The offset flips sign with facing, 25 px ahead of the hero. (hero.height
						// / 3 << 1) is two thirds of the height, 40 for height 60.
						int off = 25;
						if (facing == 0) {
							off = -25;
						}
						if (!isAlive(1)) {
							GameScreen.spawnEffect((short) 35, 0, hero.posX + off, hero.posY - hero.offsetY - (hero.height / 3 << 1) + 10, facing, source);
						}
					}
				}
			}
		}
		if (phase >= endPhase) {
			toggleDirection();
		}
	}

	/**
	 * Phase 1 plays effect 30 with a 300 argument at the hero. Phase 11 plays an effect-16 pair 20
	 * px apart. Phase 12 plays effect 27 toward the target's owner.
	 */
	private void updateCharge3() {
		if (phase == 1 && !isAlive(1)) {
			GameScreen.spawnEffect((short) 30, 0, hero.posX, hero.posY - hero.height / 2, 300, facing, source);
		}
		if (phase == 11) {
			int off = 20;
			if (facing == 0) {
				off = -20;
			}
			if (!isAlive(1)) {
				GameScreen.spawnEffect((short) 16, 0, super.x, hero.posY - hero.height / 2 - 10, facing, source);
				GameScreen.spawnEffect((short) 16, 1, super.x + off, hero.posY - hero.height / 2 - 10, facing, source);
			}
		}
		if (!isAlive(3) && phase == 12) {
			int effb = 0;
			// effb is 2 when the hero is left of the target, otherwise 0, and is passed as the
			// byte argument.
			if (hero.posX < target.posX) {
				effb = 2;
			}
			int off = 18;
			if (facing == 0) {
				off = -18;
			}
			GameScreen.spawnEffect((short) 27, 0, hero.posX + off, hero.posY - hero.offsetY - hero.height / 2, ((Actor) target).ownerId, ((Actor) target).ownerSlot, (byte) effb, source);
		}
		// No entries are added in this routine, so the end is gated only by whatever projectiles
		// already holds.
		if (phase >= endPhase) {
			if (projectiles.size() == 0) {
				GameScreen.spawnEffect((short) 1, 0, super.centerX, groundY, facing, source);
				toggleDirection();
			}
		}
	}

	private void updateMoveAttack() {
		if (phase == 4 || phase == 10) {
			if (!isAlive(1)) {
				GameScreen.spawnEffect((short) 30, 0, hero.posX, hero.posY - hero.height / 2, 200, facing, source);
			}
		}
		// offsetY ramps up 14 per phase (14, 28, 42, 56 for phases 1 to 4), holds 56 through phase
		// 13, then ramps down (42, 28, 14, 0 for phases 14 to 17).
		if (phase >= 1 && phase <= 4) {
			if (!isAlive(1)) {
				hero.offsetY = phase * 14;
			}
		}
		if (phase >= 5 && phase <= 13) {
			if (!isAlive(1)) {
				hero.offsetY = 56;
			}
		}
		if (phase >= 14 && phase <= 17) {
			if (!isAlive(1)) {
				hero.offsetY = (17 - phase) * 14;
			}
		}
		if (phase == 5 || phase == 11) {
			int off = 20;
			if (facing == 0) {
				off = -20;
			}
			if (!isAlive(1)) {
				// Effect heights subtract offsetY, so they follow the raised hero.
				GameScreen.spawnEffect((short) 16, 0, super.x, hero.posY - hero.height / 2 - 10 - hero.offsetY, facing, source);
				GameScreen.spawnEffect((short) 16, 1, super.x + off, hero.posY - hero.height / 2 - 10 - hero.offsetY, facing, source);
			}
		}
		if (!isAlive(3) && (phase == 6 || phase == 12)) {
			randomizeSpeed(5, 5, 10, true);
			int effb = 0;
			if (hero.posX < target.posX) {
				effb = 2;
			}
			int off = 18;
			if (facing == 0) {
				off = -18;
			}
			GameScreen.spawnEffect((short) 27, 2, hero.posX + off, hero.posY - hero.offsetY - hero.height / 2, ((Actor) target).ownerId, ((Actor) target).ownerSlot, (byte) effb, source);
		}
		if (phase >= endPhase) {
			if (projectiles.size() == 0) {
				if (!isAlive(1)) {
					// Resets the offset, which matters when endPhase falls before phase 17
					// completes the ramp.
					hero.offsetY = 0;
				}
				GameScreen.spawnEffect((short) 1, 0, super.centerX, groundY, facing, source);
				toggleDirection();
			}
		}
	}

	/**
	 * The effect-16 pair fires at phases 4 and 16, and effect 27 variant 1 fires one tick later at
	 * 5 and 17. Effect 30 at phase 7 is placed at the hero's full height.
	 */
	private void updateLeap() {
		if (phase == 7) {
			if (!isAlive(1)) {
				GameScreen.spawnEffect((short) 30, 0, hero.posX, hero.posY - hero.height, 250, facing, source);
			}
		}
		if (phase == 4 || phase == 16) {
			if (!isAlive(1)) {
				int off = 20;
				if (facing == 0) {
					off = -20;
				}
				if (!isAlive(1)) {
					GameScreen.spawnEffect((short) 16, 0, super.x, hero.posY - hero.height / 2 - 10, facing, source);
					GameScreen.spawnEffect((short) 16, 1, super.x + off, hero.posY - hero.height / 2 - 10, facing, source);
				}
			}
		}
		if (!isAlive(3) && (phase == 5 || phase == 17)) {
			int effb = 0;
			if (hero.posX < target.posX) {
				effb = 2;
			}
			int off = 18;
			if (facing == 0) {
				off = -18;
			}
			GameScreen.spawnEffect((short) 27, 1, hero.posX + off, hero.posY - hero.offsetY - hero.height / 2, ((Actor) target).ownerId, ((Actor) target).ownerSlot, (byte) effb, source);
		}
		if (phase >= endPhase) {
			if (projectiles.size() == 0) {
				GameScreen.spawnEffect((short) 1, 0, super.centerX, groundY, facing, source);
				toggleDirection();
			}
		}
	}

	private void updateBurst2() {
		if (phase > 2) {
			for (int i = 0; i < projectiles.size(); i++) {
				// Each pass of this loop updates the bullet at index i, so every bullet receives
				// one update per tick.
				Bullet bullet = (Bullet) projectiles.get(i);
				bullet.update();
				// At phase 4, every bullet, not just index 0, plays effects at its draw position.
				if (phase == 4) {
					GameScreen.spawnEffect((short) 35, 0, bullet.drawX, bullet.drawY, facing, source);
					GameScreen.spawnEffect((short) 108, 5, bullet.drawX, bullet.drawY, facing, source);
				}
			}
		}
		// Unlike the other shot routines, this ends without waiting for projectiles to empty.
		if (phase >= endPhase) {
			GameScreen.spawnEffect((short) 1, 0, super.centerX, groundY, facing, source);
			toggleDirection();
		}
	}

	/**
	 * Three hits, at phases 5, 10 and 15. The middle one uses a 30 px offset and effect-16 variant
	 * 2. The last uses applyTargetEffect(1) and effect 19.
	 */
	private void updateThrow() {
		if (phase == 5) {
			int off = 20;
			if (facing == 0) {
				off = -20;
			}
			applyTargetEffect(0, target);
			if (!isAlive(2)) {
				GameScreen.spawnEffect((short) 10, 0, target.posX, target.posY - target.height / 2, facing, source);
				GameScreen.spawnEffect((short) 93, 0, target.posX, target.posY - target.height / 2, facing, source);
			}
			if (!isAlive(1)) {
				GameScreen.spawnEffect((short) 16, 1, super.x + off, hero.posY - hero.height / 2 - 10 + 5, facing, source);
			}
		}
		if (phase == 10) {
			int off = 30;
			if (facing == 0) {
				off = -30;
			}
			applyTargetEffect(0, target);
			if (!isAlive(2)) {
				GameScreen.spawnEffect((short) 10, 0, target.posX, target.posY - target.height / 2, facing, source);
				GameScreen.spawnEffect((short) 93, 0, target.posX, target.posY - target.height / 2, facing, source);
			}
			if (!isAlive(1)) {
				GameScreen.spawnEffect((short) 16, 2, super.x + off, hero.posY - hero.height / 2 + 5, facing, source);
			}
		}
		if (phase == 15) {
			int off = 20;
			if (facing == 0) {
				off = -20;
			}
			applyTargetEffect(1, target);
			if (!isAlive(2)) {
				GameScreen.spawnEffect((short) 19, 0, target.posX, target.posY - target.height / 2, facing, source);
				GameScreen.spawnEffect((short) 93, 0, target.posX, target.posY - target.height / 2, facing, source);
			}
			if (!isAlive(1)) {
				GameScreen.spawnEffect((short) 16, 1, super.x + off, hero.posY - hero.height / 2 - 10 + 5, facing, source);
			}
		}
		if (phase >= endPhase) {
			toggleDirection();
		}
	}

	private void updateSlide() {
		// isAlive(1) also ends the slide early. There is no return, so the velocity code below
		// still runs on the tick that calls toggleDirection.
		if (phase >= endPhase || isAlive(1)) {
			toggleDirection();
			// The camera is unlocked only when the hero is GameScreen.gameData.
			if (hero == GameScreen.gameData) {
				GameScreen.setCameraLocked(false);
			}
		}
		// Dash at three times hero.speed for phases below 7, negative when facing is 0, then stop.
		// With speed 4, velX is -12 or 12.
		if (phase < 7) {
			if (facing == 0) {
				hero.velX = -hero.speed * 3;
			} else {
				hero.velX = hero.speed * 3;
			}
		} else {
			hero.velX = 0;
		}
		// The hit lands on the first tick after the dash stops.
		if (phase == 7) {
			applyTargetEffect(1, target);
			int off = 20;
			if (facing == 0) {
				off = -20;
			}
			GameScreen.spawnEffect((short) 1, 0, target.posX + MathUtil.nextNonZero(15), target.posY - MathUtil.nextInRange(0, target.height / 4 * 3), facing, source);
			GameScreen.spawnEffect((short) 93, 0, target.posX + MathUtil.nextNonZero(15), target.posY - MathUtil.nextInRange(0, target.height / 4 * 3), facing, source);
			GameScreen.spawnEffect((short) 0, 0, hero.posX + off, hero.posY - hero.height / 2 + 2, facing, source);
		}
	}

	private void updateRetreat() {
		// Returns right after toggleDirection, so no movement or particle work happens on the
		// ending tick.
		if (phase >= endPhase || isAlive(1)) {
			toggleDirection();
			if (hero == GameScreen.gameData) {
				GameScreen.setCameraLocked(false);
			}
			return;
		}

		if (phase < 6) {
			if (facing == 0) {
				hero.velX = -hero.speed * 3;
			} else {
				hero.velX = hero.speed * 3;
			}
			// Drops a trail particle on odd phases 1, 3 and 5, half a step behind the hero: with
			// velX 12 it sits 6 px back.
			if (phase % 2 == 1) {
				Particle trailParticle = new Particle(hero.posX - hero.velX / 2, hero.posY);
				projectiles.add(trailParticle);
			}
		} else {
			hero.velX = 0;
		}

		for (int i = 0; i < projectiles.size(); i++) {
			Particle p = (Particle) projectiles.get(i);
			p.age++;
			// age / 2 >= 3 holds from age 6 onward, so each trail particle is removed on its sixth
			// tick.
			if ((p.age / 2) >= 3) {
				projectiles.remove(p);
				i--;
			}
		}

		// The hit lands at phase 6, the first tick with velX 0.
		if (phase == 6) {
			applyTargetEffect(2, target);
			int off = 20;
			if (facing == 0) {
				off = -20;
			}
			GameScreen.spawnEffect((short) 8, 0, target.posX, target.posY - hero.height / 2, facing, source);
			GameScreen.spawnEffect((short) 0, 0, hero.posX + off, hero.posY - hero.height / 2 + 2, facing, source);
		}
	}

	private void updateSpawnFire() {
		// Unless isAlive(1), pins the stage 20 px from anchorX, on the side given by hero.facing:
		// facing 0 gives anchorX - 20.
		if (!isAlive(1)) {
			if (hero.facing == 0) {
				super.x = anchorX - 20;
			} else {
				super.x = anchorX + 20;
			}
		}
		// Types 55 and 31 may fire from phase 6, others from phase 10. With the every-third-phase
		// rule, their first shots fall on phase 6 and phase 12.
		if (phase > 5 && (super.typeId == 55 || super.typeId == 31 || phase >= 10)) {
			if (phase % 3 == 0 && phase <= endPhase) {
				if (spawnIndex < spawnList.size()) {
					SkillInfo skillInfo = (SkillInfo) spawnList.get(spawnIndex);
					spawnIndex++;
					if (skillInfo != null) {
						Actor actor = Actor.fromSkill((int) skillInfo.id, skillInfo.level);
						if (actor != null) {
							// Aims at mid-height, or 20 px above the head for types 56, 191 and
							// 223.
							int off = actor.height / 2;
							if (super.typeId == 56 || super.typeId == 191 || super.typeId == 223) {
								off = actor.height + 20;
							}
							Bullet bullet = makeBullet(actor.posX - super.x, actor.posY - off - super.y, new Bullet());
							// linkedActor lets the impact use the actor's position at that time
							// instead of the bullet's.
							bullet.linkedActor = actor;
							projectiles.add(bullet);
						}
					}
				} else {
					// Only type 223 keeps firing once spawnList is exhausted, at random points: x
					// from nextNonZero(100) and y as -(50 - nextNonZero(60)).
					if (super.typeId == 223 && !game.spawnBlocked) {
						int randomX = MathUtil.nextNonZero(100);
						int randomY = -(50 - MathUtil.nextNonZero(60));
						Bullet bullet = makeBullet(randomX, randomY, new Bullet());
						projectiles.add(bullet);
					}
				}
			}
		}

		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet = (Bullet) projectiles.get(i);
			bullet.update();
			// Each bullet resolves on the tick its age reaches lifetime: a type-specific effect,
			// then effect 93, then removal.
			if (bullet.age >= bullet.lifetime) {
				if (super.typeId == 31) {
					GameScreen.spawnEffect((short) 38, 0, bullet.x, bullet.y, facing, source);
				} else if (super.typeId == 55) {
					GameScreen.spawnEffect((short) 41, 0, bullet.x, bullet.y, facing, source);
				} else if (super.typeId == 56 || super.typeId == 191 || super.typeId == 191 || super.typeId == 223) {
					randomizeSpeed(5, 5, 10, true);
					// Effect 39 variant is 0 for type 56, 1 for 191 and 2 for 223.
					int rand = 0;
					if (super.typeId == 191) {
						rand = 1;
					} else if (super.typeId == 223) {
						rand = 2;
					}
					// spawn fire attack
					if (bullet.linkedActor == null) {
						GameScreen.spawnEffect((short) 39, rand, bullet.x, bullet.y, facing, source);
					} else {
						GameScreen.spawnEffect((short) 39, rand, bullet.linkedActor.posX, bullet.linkedActor.posY - bullet.linkedActor.height - 20, ((Actor) bullet.linkedActor).ownerId, ((Actor) bullet.linkedActor).ownerSlot, (byte) 0, source);
					}
				}
				GameScreen.spawnEffect((short) 93, 1, bullet.x, bullet.y, facing, source);
				projectiles.remove(bullet);
				i--;
			}
		}

		// The strict greater-than ends this routine one tick later than the >= checks used
		// elsewhere.
		if (phase > endPhase) {
			if (projectiles.size() == 0) {
				toggleDirection();
			}
		}
	}

	private void updateRadialBurst() {
		if (!isAlive(1)) {
			if (hero.facing == 0) {
				super.x = anchorX - 20;
			} else {
				super.x = anchorX + 20;
			}
		}
		// Fires one bullet straight up to a point hero.height + 50 above the stage.
		if (phase == 10) {
			int off = hero.height + 50;
			int randomX = 0;
			int randomY = -off;
			Bullet bullet = makeBullet(randomX, randomY, new Bullet());
			projectiles.add(bullet);
		}
		// Phases 10 to 19 add ten ring bullets. The trig argument advances 36 per phase, from 0 to
		// 324, and the results are divided by 1000 and scaled by 100 horizontally and 30
		// vertically, around the point off above.
		if (phase >= 10 && phase <= 19) {
			int off = hero.height + 50;
			int relX = 100 * MathUtil.cos((phase - 10) * 360 / 10) / 1000;
			int relY = -off + 30 * MathUtil.sin((phase - 10) * 360 / 10) / 1000;
			Bullet bullet = makeAimedBullet(relX, relY, new Bullet(), super.x, super.y, relX - super.x, relY - super.y);
			// Marks ring bullets, which take effect variant 2 below. A bullet whose linkedActor is
			// null takes variant 3.
			bullet.linkedActor = hero;
			projectiles.add(bullet);
		}
		// update projectiles
		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet = (Bullet) projectiles.get(i);
			bullet.update();
			if (bullet.age >= bullet.lifetime) {
				randomizeSpeed(5, 5, 10, true);
				int rand = 2;
				if (bullet.linkedActor == null) {
					rand = 3;
				}
				GameScreen.spawnEffect((short) 39, rand, bullet.x, bullet.y, facing, source);
				GameScreen.spawnEffect((short) 93, 1, bullet.x, bullet.y, facing, source);
				projectiles.remove(bullet);
				i--;
			}
		}
		// Once every bullet has resolved, each resolvable spawnList actor gets four effects with
		// itself as source, regardless of spawnIndex.
		if (phase > endPhase) {
			if (projectiles.size() == 0) {
				for (int i = 0; i < spawnList.size(); i++) {
					SkillInfo skillInfo = (SkillInfo) spawnList.get(i);
					if (skillInfo != null) {
						Actor actor = Actor.fromSkill((int) skillInfo.id, skillInfo.level);
						if (actor != null) {
							GameScreen.spawnEffect((short) 42, 0, actor.posX, actor.posY - actor.height / 2, facing, actor);
							GameScreen.spawnEffect((short) 41, 0, actor.posX, actor.posY - actor.height / 2, facing, actor);
							GameScreen.spawnEffect((short) 8, 0, actor.posX, actor.posY - actor.height / 2, facing, actor);
							GameScreen.spawnEffect((short) 108, 8, actor.posX, actor.posY - actor.height / 2, facing, actor);

						}
					}
				}
				toggleDirection();
			}
		}
	}
}
