/*
 * Runs the attack patterns of one boss effect, one update method per pattern, each called once per
 * tick to advance the shared particles list (Particle objects, or Beam objects from fireBurst) and
 * decide when the pattern ends. Most update methods spawn on certain phase values, age or update
 * what is in the list, drop dead entries with an index step-back, and compare phase with endPhase
 * to call markDone. The init methods set sprites, endPhase, phaseMode and starting speeds before
 * the matching update method runs. markDone sets phase to -1, which later phase tests and
 * fireBurst react to. restartCycle and restartCycleLong fire fresh beam bursts until duration has
 * passed since startTime.
 */
package game9;

// Special attack effect: drives the particle groups and beam emitters of one attack pattern.
public final class BossPattern extends Actor2 {
	/**
	 * Picks a sub-behaviour inside a pattern, e.g. sprite pair in initMover, effect id in
	 * updateWave, which rings get sparks in spawnRingBurst.
	 */
	private byte variant = 0;

	/**
	 * Holds Particle objects in most patterns but Beam objects after fireBurst; restartCycle casts
	 * every entry to Beam, so the two kinds must not be mixed.
	 */
	private ObjectList particles = new ObjectList();

	// ring particles that landed on open tiles; each spawns an effect when it expires
	private ObjectList sparks = new ObjectList();

	/**
	 * initForTarget and spawnShots read it without a null check, so it must be set before they
	 * run; the update methods test it first.
	 */
	private Actor target;

	/**
	 * Cleared only by stopFiring for kind 22; updateRotation then stops spawning and finishes once
	 * its particles have drained.
	 */
	private boolean active = true;

	private int[][] grid;

	/**
	 * Compared with GameState.now in restartCycle and restartCycleLong, together with duration, to
	 * decide between another burst and finishing.
	 */
	private long startTime;

	private int duration;

	/**
	 * Passed to fireBurst as max, so it is the number of beam pairs per burst.
	 */
	private int bulletType = 0;

	// beam colour table: [attackMode][index]
	private static int[][] cachedGrid;

	/**
	 * Rebuilt by each fireBurst call with one entry per beam pair.
	 */
	private int[] colors;

	private int attackMode;

	/**
	 * Passed to fireBurst as angle0 with angleMax as angle1; there they bound the random beam
	 * length, not a direction.
	 */
	private int angle;

	private int angleMax;

	private void updateSpawning() {
		posX += speedX;
		posY += speedY;

		// On these phases the X step is undone by snapping back to originX - scale * 24, so X only
		// drifts on the other phases.
		if (phase == 2 || phase == 4 || phase == 6)
			posX = originX - scale * 24;

		// Adds 2 * scale per call until speedX passes 20, e.g. scale 3 and speedX 18 gives 24,
		// then growth stops.
		if (phase >= 7 && speedX <= 20)
			speedX += scale << 1;

		// particle update and remove
		for (int i = 0; i < particles.size(); i += 1) {
			Particle particle;
			(particle = (Particle) particles.get(i)).update();

			// In mode 0 a particle switches to kind 0 when it reaches age 2.
			if (mode == 0 && particle.age == 2)
				particle.kind = 0;

			if (particle.age >= particle.lifetime) {
				// Stepping i back keeps the element that shifts into this slot from being skipped.
				particles.remove(particle);
				i--;
			}
		}

		if (phase < endPhase) {
			// burstCounts is indexed by phase, so it needs at least endPhase entries.
			if (mode == 1) {
				// a column of particles; the middle ones live longer
				for (int i = 0; i <= burstCounts[phase]; i += 1) {
					Particle particle = new Particle();

					particle.x = posX;
					// burstCounts[phase] = n gives n + 1 particles 20 apart, centred on posY, e.g.
					// n = 2 places them at posY - 20, posY and posY + 20.
					particle.y = (posY - burstCounts[phase] * 10) + i * 20;

					// With n >= 4 only indices 1 to 3 live longer (4, 6, 4) and every other index
					// gets 2, whatever n is.
					if (burstCounts[phase] >= 2) {
						if (burstCounts[phase] == 2) {
							if (i == 1)
								particle.lifetime = 4;
							else
								particle.lifetime = 2;
						} else if (burstCounts[phase] == 3) {
							if (i == 1 || i == 2)
								particle.lifetime = 4;
							else
								particle.lifetime = 2;
						} else if (i == 2)
							particle.lifetime = 6;
						else if (i == 1 || i == 3)
							particle.lifetime = 4;
						else
							particle.lifetime = 2;
					} else {
						particle.lifetime = 2;
					}

					particles.add(particle);
				}
			} else if (burstCounts[phase] == 2) {
				Particle particle = new Particle();
				particle.x = posX;
				particle.y = posY;
				particle.kind = 1;
				particle.lifetime = 4;
				particles.add(particle);
			}
		}

		// Ends only after spawning has stopped and every particle has expired.
		if (phase >= endPhase && particles.size() == 0)
			markDone();
	}

	private void updateAimedBullets() {
		// update and remove dead particles
		for (int i = 0; i < particles.size(); i += 1) {
			Particle particle = (Particle) particles.get(i);
			particle.age++;
			if (particle.age >= 3) {
				particles.remove(particle);
				i--;
			}
		}

		if (phase >= endPhase) {
			if (particles.size() == 0)
				markDone();
		} else if ((variant == 2 || variant == 3) && phase % 2 == 0) {
			Particle particle = new Particle(posX + MathUtil.randomNonZero(15), posY + MathUtil.randomNonZero(20));

			particles.add(particle);
		}
	}

	private void updateWave() {
		// On the last phase the effect binds to the target and spawns its hit effects at
		// targetX/targetY.
		if (phase == endPhase) {
			attachTo(1, target);

			if (variant == 1)
				GameScreen.spawnEffect((short) 25, 0, targetX, targetY, facing, layer);
			else
				GameScreen.spawnEffect((short) 8, 0, targetX, targetY, facing, layer);

			GameScreen.spawnEffect((short) 93, 2, targetX, targetY, facing, layer);
		}

		// From endPhase on nothing moves or spawns; it waits for the trail to drain.
		if (phase >= endPhase) {
			if (particles.size() == 0)
				markDone();
		} else if (phase >= 1) {
			if (variant == 1) {
				particles.add(new Particle(posX, posY));
			}

			// At phase 1 this move runs before fireAt below, so it uses the speeds held before
			// aiming.
			posX += speedX;
			posY += speedY;
		}

		// aim at the target once, right after start
		if (phase == 1) {
			if (target != null)
				targetY = target.y - target.height / 2;

			int distX = targetX - posX;
			int distY = targetY - posY;

			spread = 14;
			fireAt(distX, distY, null);

			// Extends the run by two phases, once, after the aim is taken.
			endPhase += 2;
		}

		// update and remove dead particles
		for (int i = 0; i < particles.size(); i += 1) {
			Particle particle = (Particle) particles.get(i);
			particle.age++;

			if (particle.age >= 4) {
				particles.remove(particle);
				i--;
			}
		}
	}

	private void updateRandomBurst() {
		// Spawns on even phases only, e.g. endPhase 6 gives spawns at phases 0, 2 and 4.
		if (phase < endPhase && phase % 2 == 0) {
			Particle particle = new Particle();

			particle.x = posX + MathUtil.randomNonZero(20);
			particle.y = posY + MathUtil.randomNonZero(20);

			if (kind == 138)
				particle.kind = MathUtil.randomBelow(2);

			particles.add(particle);
		}

		// Uses phase > endPhase, and runs before the aging loop, so a list emptied in this call is
		// only seen on the next one.
		if (phase > endPhase && particles.size() == 0)
			markDone();

		// update and remove dead particles
		for (int i = 0; i < particles.size(); i += 1) {
			Particle particle = (Particle) particles.get(i);
			particle.age++;
			if (particle.age >= 6) {
				particles.remove(particle);
				i--;
			}
		}
	}

	/**
	 * Expanding elliptical rings: 8 points at phase 0, 12 at phase 3, 24 at phase 6, 32 at phase
	 * 10, stepping 45, 30, 15 and 11 degrees; 32 steps of 11 cover 352 degrees. Ring points that
	 * land on tile kinds 0 or 2 also go into sparks for the chosen variants.
	 */
	private void spawnRingBurst() {
		// The method keeps running after markDone; phase is then -1, so no ring spawns, but the
		// aging loops below still run in this call.
		if (phase >= endPhase)
			markDone();

		if (phase == 0) {
			int angle0 = 0;
			for (int i = 0; i < 8; i += 1) {
				Particle particle = new Particle(posX + MathUtil.cos(angle0) * 45 / 1000, posY
						+ MathUtil.sin(angle0) * 35 / 1000);

				particles.add(particle);
				angle0 += 45;
			}
		}

		// counts ring particles so only every second one spawns an effect
		int spawned = 0;

		// Sparks at this ring only for variants 11 and 12, and each one spawns effect 110 at once.
		if (phase == 3) {
			int angle0 = 0;
			for (int j = 0; j < 12; j += 1) {
				Particle particle = new Particle(posX + MathUtil.cos(angle0) * 75 / 1000, posY
						+ MathUtil.sin(angle0) * 45 / 1000);

				particles.add(particle);

				int tileKind;
				if ((variant == 11 || variant == 12)
						&& ((tileKind = GameState.tileMap.tileAt(
								particle.x, particle.y)) == 0 || tileKind == 2)) {
					sparks.add(particle);

					GameScreen.spawnEffect((short) 110, 0, particle.x, particle.y, facing, layer);
				}
				angle0 += 30;
			}
		}

		// Variant 12 skips this ring; inside it only variant 1 turns points into sparks.
		if (phase == 6 && variant != 12) {
			int angle0 = 0;
			for (int j = 0; j < 24; j += 1) {
				// Incremented before the test below, so points 2, 4, 6 and so on get effect 110,
				// i.e. 12 of the 24.
				spawned++;

				Particle particle = new Particle(posX + MathUtil.cos(angle0) * 85 / 1000,
						posY + MathUtil.sin(angle0) * 55 / 1000);

				particles.add(particle);

				int tileKind;
				if (variant == 1
						&& ((tileKind = GameState.tileMap.tileAt(
								particle.x, particle.y)) == 0 || tileKind == 2)) {
					sparks.add(particle);

					if (spawned % 2 == 0)
						GameScreen.spawnEffect((short) 110, 0, particle.x, particle.y, facing,
								layer);
				}
				angle0 += 15;
			}
		}

		// Only variant 11 reaches this ring, so the inner variant test always holds here.
		if (phase == 10 && variant == 11) {
			int angle0 = 0;
			for (int j = 0; j < 32; j += 1) {
				spawned++;

				Particle particle = new Particle(posX + MathUtil.cos(angle0) * 115 / 1000,
						posY + MathUtil.sin(angle0) * 80 / 1000);

				particles.add(particle);

				int tileKind;
				if (variant == 11
						&& ((tileKind = GameState.tileMap.tileAt(
								particle.x, particle.y)) == 0 || tileKind == 2)) {
					sparks.add(particle);

					if (spawned % 2 == 0)
						GameScreen.spawnEffect((short) 110, 0, particle.x, particle.y, facing,
								layer);
				}
				angle0 += 11;
			}
		}

		// update and remove dead particles
		for (int i = 0; i < particles.size(); i += 1) {
			Particle particle = (Particle) particles.get(i);
			particle.age++;
			if (particle.age >= 3) {
				particles.remove(particle);
				i--;
			}
		}

		// expired sparks spawn an effect, every second one only
		int removed = 0;
		for (int i = 0; i < sparks.size(); i += 1) {
			Particle particle = (Particle) sparks.get(i);
			particle.age++;

			if (particle.age >= 8) {
				if (removed % 2 == 0) {
					GameScreen.spawnEffect((short) 63, 0, particle.x, particle.y,
							facing, layer);
				}

				removed++;

				sparks.remove(particle);
				i--;
			}
		}
	}

	// beams run until the pattern's duration is over, then a new burst is fired
	private void restartCycle() {
		for (int i = 0; i < particles.size(); i += 1) {
			Beam beam;
			(beam = (Beam) particles.get(i)).update();

			// The test does not depend on the beam, so on reaching endPhase every beam is updated
			// one last time and then removed.
			if (phase >= endPhase) {
				particles.remove(beam);
				i--;
			}
		}

		if (phase >= endPhase) {
			if (GameState.now - startTime >= duration) {
				particles.clear();
				markDone();
			} else {
				// Rolls a new run length of 4 to 6 phases, restarts the phase count and fires a
				// fresh burst with spread as the speed base, angle/angleMax as the length range
				// and bulletType as the pair count.
				endPhase = MathUtil.randomRange(4, 6);
				phase = 0;
				fireBurst(spread, angle, angleMax, 0, bulletType);
			}
		}
	}

	/**
	 * Same cycle as restartCycle except that the burst passes 10, so each new beam gets a random
	 * kind from randomBelow(10).
	 */
	private void restartCycleLong() {
		for (int i = 0; i < particles.size(); i += 1) {
			Beam beam;
			(beam = (Beam) particles.get(i)).update();

			if (phase >= endPhase) {
				particles.remove(beam);
				i--;
			}
		}

		if (phase >= endPhase) {
			if (GameState.now - startTime >= duration) {
				particles.clear();
				markDone();
			} else {
				endPhase = MathUtil.randomRange(4, 6);
				phase = 0;
				fireBurst(spread, angle, angleMax, 10, bulletType);
			}
		}
	}

	/**
	 * Like updateWave, but every variant leaves a trail and only effect 25 is spawned on arrival.
	 */
	private void updateSweep() {
		if (phase == endPhase) {
			attachTo(1, target);

			GameScreen.spawnEffect((short) 25, 0, targetX, targetY, facing, layer);
		}

		if (phase >= endPhase) {
			if (particles.size() == 0)
				markDone();
		} else if (phase >= 1) {
			particles.add(new Particle(posX, posY));

			posX += speedX;
			posY += speedY;
		}

		// aim at the target once, right after start
		if (phase == 1) {
			if (target != null)
				targetY = target.y - target.height / 2;

			int distX = targetX - posX;
			int distY = targetY - posY;

			spread = 14;
			fireAt(distX, distY, null);

			endPhase += 2;
		}

		// update and remove dead particles
		for (int i = 0; i < particles.size(); i += 1) {
			Particle particle;
			(particle = ((Particle) particles.get(i))).age++;

			if (particle.age >= 4) {
				particles.remove(particle);
				i--;
			}
		}
	}

	private void updateFinalAttack() {
		// Effects fire only when a target exists; variant 5 passes 4 instead of 0 as the second
		// argument.
		if (phase == endPhase && target != null) {
			attachTo(1, target);

			if (variant == 5) {
				GameScreen.spawnEffect((short) 25, 4, targetX, targetY, facing, layer);
			} else {
				GameScreen.spawnEffect((short) 25, 0, targetX, targetY, facing, layer);
			}
		}

		if (phase >= endPhase) {
			if (phase == endPhase && target != null) {
				// This local shadows the spread field, so the field keeps its value.
				int spread = 0;
				if (variant == 5)
					spread = 3;

				GameScreen.spawnEffect((short) 93, spread, posX, posY, facing, layer);
			}

			if (particles.size() == 0)
				markDone();
		} else {
			// Variant 0 moves without a trail; moving starts at phase 0 here, unlike updateWave
			// and updateSweep.
			if (variant >= 1)
				particles.add(new Particle(posX, posY));

			posX += speedX;
			posY += speedY;
		}

		// update and remove dead particles
		for (int i = 0; i < particles.size(); i += 1) {
			Particle particle;
			(particle = ((Particle) particles.get(i))).age++;

			if (particle.age >= 3) {
				particles.remove(particle);
				i--;
			}
		}
	}

	private void updateDrop() {
		if (phase == endPhase) {
			attachTo(1, target);

			if (target != null) {
				// phase equals endPhase here, so the argument is 0 only when endPhase is below 3,
				// e.g. endPhase 6 gives 1.
				GameScreen.spawnEffect((short) 19, phase / 3 == 0 ? 0 : 1, target.x, target.y - target.height
						/ 2, facing, layer);

				GameScreen.spawnEffect((short) 93, 0, target.x, target.y - target.height / 2, facing, layer);

				if (variant == 2)
					GameScreen.spawnEffect((short) 108, 6, target.x, target.y - target.height / 2, facing, layer);
			}
		}

		if (phase >= endPhase) {
			if (particles.size() == 0)
				markDone();
		} else {
			// Variant 2 leaves two trail particles, 16 above and 16 below the path.
			if (variant == 2) {
				particles.add(new Particle(posX, posY - 16));
				particles.add(new Particle(posX, posY + 16));
			}

			posX += speedX;
			posY += speedY;
		}

		// update and remove dead particles
		for (int i = 0; i < particles.size(); i += 1) {
			Particle particle;
			(particle = ((Particle) particles.get(i))).age++;

			if (particle.age >= 3) {
				particles.remove(particle);
				i--;
			}
		}
	}

	/**
	 * Re-pins to the target each call, using the same Y offsets per variant as initForTarget;
	 * other variants keep their Y.
	 */
	private void followTarget() {
		if (target != null) {
			posX = target.x;

			if (variant == 0)
				posY = target.y - target.height / 2;
			else if (variant == 1)
				posY = target.y - target.height - 8;
		}

		if (phase >= endPhase)
			markDone();
	}

	/**
	 * Speed grows by one per call; the pattern ends at endPhase without waiting for the particles.
	 */
	private void ageBullets() {
		for (int i = 0; i < particles.size(); i += 1) {
			Particle particle;
			(particle = (Particle) particles.get(i)).update();
			particle.speed++;
		}

		if (phase >= endPhase)
			markDone();
	}

	private void updateAimTrack() {
		if (phase == 10)
			lockedTarget = -1;

		for (int i = 0; i < particles.size(); i += 1) {
			Particle particle;
			(particle = (Particle) particles.get(i)).update();

			// Particles accelerate until fadeAge, then stop once exactly at that age.
			if (particle.age < particle.fadeAge)
				particle.speed++;
			else if (particle.age == particle.fadeAge) {
				particle.spin = 0;
				particle.speed = 0;

				// dies at once on a blocking tile
				int tileKind;

				// A stopped particle on any tile other than kinds 0 and 2 gets age 100, so the
				// check below removes it now.
				if ((tileKind = GameState.tileMap.tileAt(
						particle.x, particle.y)) != 0 && tileKind != 2)
					particle.age = 100;
			}

			if (particle.age >= 100 || particle.age >= particle.lifetime) {
				particles.remove(particle);
				i--;
			}
		}

		// Ends at endPhase even if particles remain.
		if (phase >= endPhase) {
			markDone();
		}
	}

	private void updateHoming() {
		if (phase == 10)
			lockedTarget = -1;

		for (int i = 0; i < particles.size(); i += 1) {
			Particle particle;
			(particle = (Particle) particles.get(i)).update();

			if (particle.mode == 1) {
				// last frames of the life play the closing animation
				if (particle.age > particle.lifetime - 2)
					particle.kind = 2 - (particle.lifetime - particle.age);

				if (particle.kind > 2 || particle.kind < 0)
					particle.kind = 2;
			}

			if (particle.age < particle.fadeAge)
				particle.speed++;
			else if (particle.age == particle.fadeAge) {
				particle.spin = 0;
				particle.speed = 0;

				// dies at once on a blocking tile
				int tileKind;

				if ((tileKind = GameState.tileMap.tileAt(
						particle.x, particle.y)) != 0 && tileKind != 2) {
					particle.age = 100;
				} else {
					// On open tiles, except for kind 115, a coin flip turns a kind 2 or 3 particle
					// into a mode-1 particle restarting at kind 0.
					if (kind != 115 && MathUtil.randomBelow(2) == 0) {
						if (particle.kind == 2 || particle.kind == 3) {
							particle.mode = 1;
							particle.kind = 0;
						}
					}
				}
			}

			if (particle.age >= 100 || particle.age >= particle.lifetime) {
				particles.remove(particle);
				i--;
			}
		}

		// Phase 80 is a hard stop even if particles remain.
		if ((phase >= endPhase && particles.size() == 0) || phase >= 80) {
			markDone();
		}
	}

	private void updateSpread() {
		// Uses <=, so three more particles are added and one more step is taken on endPhase
		// itself.
		if (phase <= endPhase) {
			for (int i = 0; i < 3; i += 1) {
				Particle particle;
				(particle = new Particle(posX + MathUtil.randomNonZero(4), posY + MathUtil.randomNonZero(4))).age = MathUtil.randomBelow(3);
				particles.add(particle);
			}

			posX += speedX;
			posY += speedY;
		}

		if (phase == endPhase) {
			GameScreen.spawnEffect((short) 1, 0, targetX, targetY, facing, layer);
		}

		if (phase >= endPhase) {
			if (particles.size() == 0)
				markDone();
		}

		// particles sink and expire
		for (int i = 0; i < particles.size(); i += 1) {
			Particle particle;
			(particle = ((Particle) particles.get(i))).y += 2;
			particle.age++;

			if (particle.age >= 4) {
				particles.remove(particle);
				i--;
			}
		}
	}

	private void updateSpiral() {
		// remove dead particles and update
		for (int i = 0; i < particles.size(); i += 1) {
			Particle particle;
			(particle = ((Particle) particles.get(i))).age++;
			if (particle.age >= particle.lifetime) {
				particles.remove(particle);
				i--;
			}
		}

		if (phase == 2) {
			Particle particle;
			(particle = new Particle()).x = posX;
			particle.y = posY;
			particle.lifetime = 6;
			// Each variant uses the sprite one above its own number.
			particle.sprite = new Sprite(variant + 1, 55, 55);
			particles.add(particle);
		}

		if (phase >= endPhase && particles.size() == 0)
			markDone();
	}

	private void updateRotation() {
		if (active) {
			if (phase % 2 == 0)
				for (int i = 0; i < 3; i += 1) {
					Particle particle;
					(particle = new Particle(posX + MathUtil.randomNonZero(4), posY + MathUtil.randomNonZero(4))).age = MathUtil.randomBelow(3);
					particles.add(particle);
				}

			// Moves only through phase 5, then speeds are zeroed, so it rests until phase 10.
			if (phase <= 5) {
				posX += speedX;
				posY += speedY;
			}

			if (phase == 5) {
				speedX = 0;
				speedY = 0;
			}

			// switch to a long-lived movement heading away by facing
			if (phase == 10) {
				// From phase 10 the effect runs for 60 phases with phaseMode 2 and a heading of
				// 180 for facing 0 and 0 otherwise.
				endPhase = 60;

				spread = 10000;

				phaseMode = 2;

				heading = 0;

				switch (facing) {
					case 0 : heading = 180; break;

					case 2 : heading = 0; break;
				}

				moveSpeed = 1 << 12;

				speedX = 0;
				speedY = 0;

				rotation = 0;
				// moveSpeed is 4096, and the shift by 10 divides the product by 1024.
				velocityX = (moveSpeed * MathUtil.cos(heading)) >> 10;
				velocityY = (moveSpeed * MathUtil.sin(heading)) >> 10;
			}

			if (phase >= 10) {
				tetherTo(target, 0);
			}
		} else if (particles.size() == 0) {
			markDone();

			GameScreen.spawnEffect((short) 91, 0, posX, posY, facing, layer);
		}

		// particles sink and expire
		for (int i = 0; i < particles.size(); i += 1) {
			Particle particle;
			(particle = ((Particle) particles.get(i))).y += 2;
			particle.age++;

			if (particle.age >= 6) {
				particles.remove(particle);
				i--;
			}
		}
	}

	public final void stopFiring() {
		// Kind 22 fades out through the active flag; any other kind ends at once.
		if (kind == 22)
			active = false;
		else
			markDone();
	}

	private void markDone() {
		finished = true;

		// Setting phase to -1 stops the phase-keyed spawns, and tells fireBurst to clear the old
		// beams.
		phase = -1;
	}

	/**
	 * Needs a non-null target; variants other than 0 and 1 only set posX.
	 */
	private void initForTarget() {
		posX = target.x;

		if (variant == 0) {
			mainSprite = new Sprite(55, 32, 30);

			endPhase = 6;

			phaseMode = 1;

			posY = target.y - target.height / 2;
		} else if (variant == 1) {
			mainSprite = new Sprite(56, 28, 15);
			endPhase = 8;

			phaseMode = 2;

			posY = target.y - target.height - 8;
		}
	}

	private void initSprites() {
		shieldSprite = new Sprite(50, 48, 48, 32, 32);

		phaseMode = 2;

		mainSprite = new Sprite(0, 14, 14);
		shadowSprite = new Sprite(52, 5, 5);

		// Records the start point; updateSpawning snaps X relative to originX and fireBurst
		// centres beams on the origin.
		originX = posX;
		originY = posY;
	}

	private void initMover() {
		switch (variant) {
		case 0:
			mainSprite = new Sprite(51, 9, 9);

			shadowSprite = new Sprite(52, 5, 5);
			break;

		case 1:
			mainSprite = new Sprite(53, 9, 9);

			shadowSprite = new Sprite(54, 5, 5);
			break;
		}

		// Random horizontal speed of 2 to 7, mirrored to the left when facing is 0, plus an upward
		// throw of 6 to 10.
		speedX = MathUtil.randomRange(2, 7);

		if (facing == 0)
			speedX = -speedX;

		speedY = -MathUtil.randomRange(6, 10);

		endPhase = 30;
	}

	private void initRandomShots() {
		// If time is already up the pattern ends before any sprite or particle is made.
		if (GameState.isTimeUp()) {
			markDone();
			return;
		}

		phaseMode = 2;
		mainSprite = new Sprite(48, 12, 11);
		shadowSprite = new Sprite(30, 38, 38);

		endPhase = MathUtil.randomRange(12, 16);

		int max = MathUtil.randomRange(3, 7);

		// thrown upwards, every second one spinning the other way
		for (int i = 0; i < max; i += 1) {
			Particle particle;
			(particle = new Particle()).x = posX + MathUtil.randomNonZero(5);
			particle.y = posY + MathUtil.randomNonZero(7);

			// Needs mainSprite created first, since the random frame index is bounded by its
			// frameCount.
			particle.kind = MathUtil.randomBelow(mainSprite.frameCount);
			particle.flag = MathUtil.randomBelow(2);

			particle.speed = -MathUtil.randomRange(6, 9);

			particle.spin = MathUtil.randomRange(1, 4);
			// Even indices get negative spin, so neighbouring pieces turn opposite ways.
			if (i % 2 == 0)
				particle.spin = -particle.spin;
			particles.add(particle);
		}
	}

	private void initSpeed() {
		int magnitude = 0;

		if (variant == 1)
			magnitude = 50;

		// Variant 1 raises both ranges, e.g. X from randomSigned(200, 500) and Y from -(750 to
		// 1100) instead of 150 to 400 and 700 to 1000.
		speedX = MathUtil.randomSigned(150 + magnitude, 400 + magnitude * 2);

		speedY = -MathUtil.randomRange(700 + magnitude, 1000 + magnitude * 2);
	}

	// fires max pairs of beams spread over a half circle around the origin;
	// each beam gets a partner on the opposite side
	private void fireBurst(int subtype, int angle0, int angle1, int visibleOrReact, int max) {
		// Old beams are cleared only when the previous run has ended; otherwise the new beams are
		// added after them.
		if (phase == -1)
			particles.clear();

		int count = max;
		colors = new int[count];

		// Keeps the length range non-empty for randomRange.
		if (angle1 <= angle0)
			angle1 = angle0 + 1;

		for (int i = 0; i < count; i += 1) {
			// Half the time a random one of the first three colours, otherwise index 2, so index 2
			// comes up most often.
			if (MathUtil.randomBelow(2) == 0)
				colors[i] = cachedGrid[attackMode][MathUtil.randomBelow(3)];
			else
				colors[i] = cachedGrid[attackMode][2];
		}

		for (int i = 0; i < count; i += 1) {
			Beam beam = new Beam();

			// Each pair gets its own 180 / count wide sector with a 5 degree margin, e.g. count 4,
			// i = 1 gives 50 to 85.
			int angleLo = 5 + 180 / count * i;
			int angleHi;
			// Narrow sectors fall back to a one-degree range, e.g. count 18, i = 0 gives 5 to 5,
			// raised to 5 to 6.
			if ((angleHi = 180 / count + 180 / count * i - 5) <= angleLo)
				angleHi = angleLo + 1;

			int length = MathUtil.randomRange(angle0, angle1);
			int speed = MathUtil.randomRange(subtype, subtype + 3);
			int direction = MathUtil.randomRange(angleLo, angleHi);

			// distance of the beam's near end from the origin
			int move0 = MathUtil.randomRange(13, 23);

			// With exactly 8 pairs the near end starts further out, 50 to 70 instead of 13 to 23.
			if (max == 8)
				move0 = MathUtil.randomRange(50, 70);

			boolean random = MathUtil.randomBelow(4) == 0;

			int dir = MathUtil.normalizeAngle(direction % 360);

			// The far end lies length + move0 and the near end move0 from the origin along (-sin,
			// -cos); the velocity is the opposite sign, so the beam moves back toward the origin.
			beam.setup(originX - MathUtil.sin(dir) * (length + move0),
					originY - MathUtil.cos(dir) * (length + move0),
					originX - MathUtil.sin(dir) * move0,
					originY - MathUtil.cos(dir) * move0,
					MathUtil.sin(dir) * speed,
					MathUtil.cos(dir) * speed, random);

			if (visibleOrReact > 1)
				beam.kind = MathUtil.randomBelow(visibleOrReact);

			particles.add(beam);

			// paired beam on the opposite side
			Beam pair = new Beam();

			// The partner shares length, speed and the random flag but points 180 degrees away,
			// give or take 2 to 5 degrees.
			int opposite = dir + (180 + MathUtil.randomSigned(2, 5));
			int ry = MathUtil.normalizeAngle(opposite % 360);

			pair.setup(originX - MathUtil.sin(ry) * (length + move0),
					originY - MathUtil.cos(ry) * (length + move0),
					originX - MathUtil.sin(ry) * move0,
					originY - MathUtil.cos(ry) * move0,
					MathUtil.sin(ry) * speed,
					MathUtil.cos(ry) * speed, random);

			if (visibleOrReact > 1)
				pair.kind = MathUtil.randomBelow(visibleOrReact);

			particles.add(pair);
		}
	}

	private void spawnShots(int count) {
		mainSprite = new Sprite(179, 54, 25);

		for (int i = 0; i < count; i += 1) {
			Particle particle;
			(particle = new Particle()).y = -MathUtil.randomBelow(30);
			particle.speed = MathUtil.randomSigned(3, 8);
			particle.kind = 3 + MathUtil.randomBelow(3);
			particles.add(particle);
		}

		// remember the old position, then move onto the target
		targetX = posX;
		targetY = posY;
		posX = target.x;
		posY = target.y;
	}
}
