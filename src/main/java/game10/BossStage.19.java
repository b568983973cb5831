package game10;

public final class BossStage extends Actor3 {

	private int spawnIndex, saveX, saveY;

	private SpriteSheet[] sprites;

	private Actor2 target;

	private ObjectList projectiles, effects;

	private short[] offsets;

	private int anchorX, anchorY;

	private int actionPhase;

	private void updateLevelA() {
		if (tick < duration && !checkTargetsInactive(1)) {
			anchorX += velocityX;
			if (tick == 6) {
				velocityX = 8;
				if (facing == 0) velocityX = -8;
				gameState.moveSpeed = velocityX;
			}
			if (tick == 10 && super.skillId == 217) {
				if (!gameState2.reducedEffects) {
					screen.spawnEffect((short) 137, 0, gameState.x, gameState.y + 10, facing, effectLayer);
				}
			}
			if (tick == 12) {
				gameState.hidden = true;
			}
			if (tick == 14) {
				velocityX = 0;
				gameState.moveSpeed = velocityX;
				gameState.hidden = true;
			}
			if (tick == 20) {
				for (int i = 0; i < skillEntries.size(); i++) {
					SkillEntry entry;
					Actor2 actor;
					if ((entry = (SkillEntry) skillEntries.get(i)) != null) {
						if ((actor = Actor2.find((int) entry.group, entry.index)) != null) {
							screen.spawnEffect((short) 108, 1, actor.x, actor.y - actor.height / 2, facing, effectLayer);
							screen.spawnActorEffect((short) 24, 0, actor.x, actor.y, actor.orientation, actor.team, (byte) 0, null);
						}
					}
				}
			}
			// one new marker every third tick, one per target
			if (tick >= 16 && tick % 3 == 0) {
				// spawnIndex walks skillEntries once, so each entry gets at most one marker. The
				// first ones appear at ticks 18, 21 and 24.
				if (spawnIndex < skillEntries.size()) {
					SkillEntry entry = (SkillEntry) skillEntries.get(spawnIndex);
					spawnIndex++;
					Actor2 actor;
					if (entry != null) {
						if ((actor = Actor2.find((int) entry.group, entry.index)) != null) {
							Particle particle;
							(particle = new Particle(actor.x, actor.y - actor.height / 2)).anchor = actor;
							projectiles.add(particle);
						}
					}
				}
			}
			for (int i = 0; i < projectiles.size(); i++) {
				Particle particle;
				Particle current;
				particle = (Particle) projectiles.get(i);
				current = particle;
				particle.age++;
				// Markers track their anchor actor every tick, so they stay on a target that
				// moves.
				current.x = current.anchor.x;
				current.y = current.anchor.y - current.anchor.height / 2;
			}
			// At tick 24 the caster is put back at saveX/saveY with its facing flipped. The anchor
			// is placed 15 behind posX, or 63 when facing 2, before posX is shifted by ±15.
			if (tick == 24) {
				toggleFacing();
				gameState.facing = facing;
				gameState.x = saveX;
				gameState.y = saveY;
				super.posX = gameState.x;
				super.posY = gameState.y - gameState.height / 2;
				anchorX = super.posX - 15;
				anchorY = gameState.y - 22;
				int shift = -15;
				if (facing == 2) {
					shift = 15;
					anchorX = super.posX - 63;
				}
				super.posX += shift;
				super.posY -= 5;
			}
			// The caster reappears two ticks after it is repositioned, having been hidden since
			// tick 12.
			if (tick == 26) {
				gameState.hidden = false;
			}
			return;
		}
		// This point is reached once duration passes or the caster is inactive. Every marker still
		// in the list then applies its hit at once.
		setRandomOffset(10, 5, 10, true);
		for (int i = 0; i < projectiles.size(); i++) {
			Particle particle = (Particle) projectiles.get(i);
			int variant = 0;
			if (super.skillId == 185) variant = 1;
			screen.spawnEffect((short) 64, variant, particle.x, particle.y, facing, effectLayer);
			applyHit(1, particle.anchor);
		}
		resolveHits();
	}

	private void updateLevelB() {
		if (tick < duration && !checkTargetsInactive(1)) {
			anchorX += velocityX;
			if (tick == 6) {
				velocityX = 8;
				if (facing == 0) velocityX = -8;
				gameState.moveSpeed = velocityX;
			}
			if (tick == 10) {
				if (!gameState2.reducedEffects) {
					screen.spawnEffect((short) 137, 1, gameState.x, gameState.y + 10, facing, effectLayer);
				}
			}
			if (tick == 12) {
				gameState.hidden = true;
			}
			if (tick == 14) {
				velocityX = 0;
				gameState.moveSpeed = velocityX;
				gameState.hidden = true;
			}
			if (tick == 20) {
				for (int i = 0; i < skillEntries.size(); i++) {
					SkillEntry entry;
					Actor2 actor;
					if ((entry = (SkillEntry) skillEntries.get(i)) != null) {
						if ((actor = Actor2.find((int) entry.group, entry.index)) != null) {
							screen.spawnEffect((short) 108, 1, actor.x, actor.y - actor.height / 2, facing, effectLayer);
						}
					}
				}
			}
			// Unlike updateLevelA, bullets start from tick 12, at one per entry every third tick.
			if (tick >= 10 && tick % 3 == 0) {
				if (spawnIndex < skillEntries.size()) {
					SkillEntry entry = (SkillEntry) skillEntries.get(spawnIndex);
					spawnIndex++;
					Actor2 actor;
					if (entry != null) {
						if ((actor = Actor2.find((int) entry.group, entry.index)) != null) {
							Bullet bullet = new Bullet();
							int startY = super.posY;
							// The bullet starts at the caster's foot y while the caster is active,
							// and at posY otherwise.
							if (!checkTargetsInactive(1)) startY = gameState.y;
							Bullet aimed;
							(aimed = aimBulletBetween(actor.x - super.posX, actor.y - startY, bullet, super.posX, startY, actor.x, actor.y)).target = actor;
							projectiles.add(aimed);
						}
					}
				}
			}
			for (int i = 0; i < projectiles.size(); i++) {
				Bullet bullet;
				(bullet = (Bullet) projectiles.get(i)).update();
				// The landing hit fires exactly once, when step equals steps. The bullet is then
				// pinned on the target.
				if (bullet.step == bullet.steps) {
					applyHit(1, bullet.target);
					bullet.speedX = 0;
					bullet.speedY = 0;
					bullet.x = bullet.target.x;
					bullet.y = bullet.target.y;
				}
				// For the three steps after landing, applyHit(-1) runs again. The target's
				// elevation is rerolled between 20 and 30 each step.
				if (bullet.step > bullet.steps) {
					bullet.target.elevation = GameMath.nextRandomInRange(20, 30);
					if (bullet.step < bullet.steps + 4) applyHit(-1, bullet.target);
				}
			}
			if (tick == 24) {
				toggleFacing();
				gameState.facing = facing;
				gameState.x = saveX;
				gameState.y = saveY;
				super.posX = gameState.x;
				super.posY = gameState.y - gameState.height / 2;
				anchorX = super.posX - 15;
				anchorY = gameState.y - 22;
				int shift = -15;
				if (facing == 2) {
					shift = 15;
					anchorX = super.posX - 63;
				}
				super.posX += shift;
				super.posY -= 5;
			}
			if (tick == 26) {
				gameState.hidden = false;
			}
			return;
		}
		// Bullets are never removed in this variant, so every one fired applies a final hit here.
		setRandomOffset(10, 5, 10, true);
		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet = (Bullet) projectiles.get(i);
			int variant = 0;
			screen.spawnEffect((short) 64, 2, bullet.x, bullet.y - bullet.target.height / 2, facing, effectLayer);
			applyHit(1, bullet.target);
		}
		resolveHits();
	}

	private void toggleFacing() {
		// Facing only takes the values 0 and 2, so any value other than 2 becomes 2.
		facing = (byte) (facing == 2 ? 0 : 2);
	}

	// with a chance of one in "chance", sets a random offset between min and max
	private void setRandomOffset(int chance, int min, int max, boolean requireCaster) {
		// When requireCaster is set, nothing happens if the caster is inactive or gameState is not
		// screen.world. For example, chance 5 gives the offset a 1 in 5 chance of being set.
		if (!(requireCaster && (checkTargetsInactive(1) || gameState != screen.world))) {
			if (GameMath.nextRandom(chance) == 0) Config.randomOffset = GameMath.nextRandomInRange(min, max);
		}
	}

	private void updateSpawnPhaseB() {
		if (tick == 15) {
			for (int i = 0; i < skillEntries.size(); i++) {
				SkillEntry entry;
				Actor2 actor;
				if ((entry = (SkillEntry) skillEntries.get(i)) != null) {
					if ((actor = Actor2.find((int) entry.group, entry.index)) != null) {
						screen.spawnActorEffect((short) 24, 0, actor.x, actor.y, actor.orientation, actor.team, (byte) 0, null);
					}
				}
			}
		}
		// Bullets spawn from tick 21, at one per entry every third tick.
		if (tick > 20 && tick % 3 == 0) {
			if (spawnIndex < skillEntries.size()) {
				SkillEntry entry = (SkillEntry) skillEntries.get(spawnIndex);
				spawnIndex++;
				Actor2 actor;
				if (entry != null) {
					if ((actor = Actor2.find((int) entry.group, entry.index)) != null) {
						Bullet bullet = new Bullet();
						int startY = super.posY;
						if (!checkTargetsInactive(1)) startY = gameState.y;
						Bullet aimed;
						(aimed = aimBulletBetween(actor.x - super.posX, actor.y - startY, bullet, super.posX, startY, actor.x, actor.y)).target =
						        actor;
						projectiles.add(aimed);
					}
				}
			}
		}
		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet;
			(bullet = (Bullet) projectiles.get(i)).update();
			if (bullet.step == bullet.steps) {
				applyHit(1, bullet.target);
				bullet.speedX = 0;
				bullet.speedY = 0;
				bullet.x = bullet.target.x;
				bullet.y = bullet.target.y;
			}
			if (bullet.step > bullet.steps) {
				bullet.target.elevation = GameMath.nextRandomInRange(20, 30);
				if (bullet.step < bullet.steps + 4) applyHit(-1, bullet.target);
				// A bullet is kept for 8 steps past landing and then removed. The i-- keeps the
				// loop from skipping the next element.
				if (bullet.step >= bullet.steps + 8) {
					projectiles.remove(bullet);
					i--;
				}
			}
		}
		if (tick >= duration) {
			resolveHits();
		}
	}

	private void updatePhaseC() {
		if (tick == 15) {
			for (int i = 0; i < skillEntries.size(); i++) {
				SkillEntry entry;
				Actor2 actor;
				if ((entry = (SkillEntry) skillEntries.get(i)) != null) {
					if ((actor = Actor2.find((int) entry.group, entry.index)) != null) {
						screen.spawnActorEffect((short) 24, 0, actor.x, actor.y, actor.orientation, actor.team, (byte) 0, null);
					}
				}
			}
		}
		// Every entry that can still be found is hit once at tick 23, after the tick-15 marker
		// effects.
		if (tick == 23) {
			for (int i = 0; i < skillEntries.size(); i++) {
				SkillEntry entry;
				Actor2 actor;
				if ((entry = (SkillEntry) skillEntries.get(i)) != null) {
					if ((actor = Actor2.find((int) entry.group, entry.index)) != null) {
						screen.spawnEffect((short) 11, 0, actor.x, actor.y - actor.height / 2, facing, effectLayer);
						applyHit(0, actor);
					}
				}
			}
		}
		if (tick >= duration) {
			resolveHits();
		}
	}

	private void updatePhaseD() {
		// There are three hits, at ticks 1, 5 and 10. The caster effect uses variant 2 on the
		// middle hit.
		if (tick == 1 || tick == 5 || tick == 10) {
			int offsetX = 20;
			if (facing == 0) offsetX = -20;
			applyHit(0, target);
			if (!checkTargetsInactive(2)) {
				screen.spawnEffect((short) 35, 0, target.x, target.y - target.height / 2, facing, effectLayer);
			}
			if (!checkTargetsInactive(1)) {
				screen.spawnEffect((short) 72, tick == 5 ? 2 : 1, super.posX + offsetX, gameState.y - gameState.height / 2,
				        facing, effectLayer);
			}
		}
		if (tick >= duration) {
			resolveHits();
		}
	}

	private void updateBulletsFlat() {
		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet;
			(bullet = (Bullet) projectiles.get(i)).update();
			// Bullets are removed as soon as they reach their last step. The i-- compensates for
			// the shifted index.
			if (bullet.step >= bullet.steps) {
				screen.spawnEffect((short) 93, 0, bullet.x, bullet.y, facing, effectLayer);
				screen.spawnEffect((short) 8, 0, bullet.x, bullet.y, facing, effectLayer);
				projectiles.remove(bullet);
				i--;
			}
		}
		// Two bullets are fired on each of ticks 3 and 11, each with a random variant.
		if ((tick == 3 || tick == 11)) {
			if (!checkTargetsInactive(2)) {
				for (int i = 0; i < 2; i++) {
					Bullet shot = new Bullet(super.posX, super.posY);
					Bullet aimed;
					(aimed = aimBullet(target.x - super.posX, target.y - target.height / 2 - super.posY, shot))
					        .variant = GameMath.nextRandom(3);
					aimed.facing = facing;
					projectiles.add(aimed);
				}
			}
		}
		// The skill waits past duration until every bullet has landed.
		if (tick >= duration) {
			if (projectiles.size() == 0) {
				resolveHits();
			}
		}
	}

	private void updateBulletsWithSparks() {
		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet;
			(bullet = (Bullet) projectiles.get(i)).update();
			if (bullet.step >= bullet.steps) {
				screen.spawnEffect((short) 8, 0, bullet.x, bullet.y, facing, effectLayer);
				screen.spawnEffect((short) 108, 4, bullet.x, bullet.y, facing, effectLayer);
				projectiles.remove(bullet);
				i--;
			} else {
				if (super.skillId == 135) {
					Particle particle = new Particle(bullet.x, bullet.y);
					effects.add(particle);
				}
			}
		}
		// Trail particles live for 4 ticks.
		for (int i = 0; i < effects.size(); i++) {
			Particle particle = (Particle) effects.get(i);
			Particle current = particle;
			particle.age++;
			if (current.age >= 4) {
				effects.remove(current);
				i--;
			}
		}
		// raise the caster, hold, then lower again
		if (tick >= 10 && tick <= 13) {
			if (!checkTargetsInactive(1)) {
				gameState.elevation = (tick - 9) << 3;
			}
		}
		// The height is held at 32 for ticks 14 to 16.
		if (tick >= 14 && tick <= 16) {
			if (!checkTargetsInactive(1)) {
				gameState.elevation = 4 << 3;
			}
		}
		// The height then falls again: ticks 17 to 20 give 24, 16, 8 and 0.
		if (tick >= 17 && tick <= 20) {
			if (!checkTargetsInactive(1)) {
				gameState.elevation = (5 - (tick - 15)) << 3;
			}
		}
		if ((tick == 3 || tick == 6)) {
			if (!checkTargetsInactive(2)) {
				for (int i = 0; i < 2; i++) {
					Bullet shot = new Bullet(super.posX, super.posY);
					Bullet aimed;
					(aimed = aimBullet(target.x - super.posX, target.y - target.height / 2 - super.posY, shot))
					        .variant = GameMath.nextRandom(3);
					aimed.facing = facing;
					if (super.skillId == 135) {
						aimed.snapRange = 1;
					}
					projectiles.add(aimed);
				}
			}
		}
		// This shot starts from the raised caster height, posY minus elevation. It must therefore
		// run while elevation is at its peak of 32.
		if (tick == 15) {
			if (!checkTargetsInactive(3)) {
				Bullet shot = new Bullet(super.posX, super.posY);
				Bullet aimed;
				(aimed = aimBulletBetween(target.x - super.posX,
				        target.y - target.height / 2 - (super.posY - gameState.elevation), shot, super.posX,
				        super.posY - gameState.elevation, target.x, target.y - target.height / 2)).snapRange = 1;
				aimed.variant = GameMath.nextRandom(4);
				aimed.facing = facing;
				projectiles.add(aimed);
			}
		}
		// The skill only ends once every bullet has landed. Elevation is reset here in case the
		// skill outlasts the descent.
		if (tick >= duration) {
			if (projectiles.size() == 0) {
				if (!checkTargetsInactive(1)) {
					gameState.elevation = 0;
				}
				resolveHits();
			}
		}
	}

	private void updateAnimOne() {
		// The caster is visible on ticks 5 to 10 and from 16 on. It is hidden on ticks 0 to 4 and
		// 11 to 15, covering both teleports.
		if (tick > 4 && (tick < 11 || tick > 15)) {
			if (!checkTargetsInactive(1)) {
				gameState.hidden = false;
			}
		} else {
			if (!checkTargetsInactive(1)) {
				gameState.hidden = true;
			}
		}
		if (tick == 2) { // teleport
			if (!checkTargetsInactive(3)) {
				// The caster stands 20 units from the target on the side it faces from.
				int standX = target.x - 20;
				if (facing == 0) {
					standX = target.x + 20;
				}
				gameState.x = standX;
				gameState.y = target.y;
			}
		}
		if (tick == 12) { // teleport back
			if (!checkTargetsInactive(1)) {
				gameState.x = super.posX;
				gameState.y = super.posY;
			}
		}
		if (target != null) {
			if (target.height > 0) {
				if (tick == 6 || tick == 9) {
					if (!checkTargetsInactive(2)) {
						screen.spawnEffect((short) 1, 0,
						        target.x + (GameMath.nextNonZeroRandom(15)),
						        target.y
						                - (GameMath.nextRandomInRange(0,
						                        (target.height / 4 * 3))),
						        facing, effectLayer);
						screen.spawnEffect((short) 93, 2,
						        target.x + (GameMath.nextNonZeroRandom(15)),
						        target.y
						                - (GameMath.nextRandomInRange(0,
						                        (target.height / 4 * 3))),
						        facing, effectLayer);
					}
				}
			}
		}
		if (tick >= duration) {
			if (!checkTargetsInactive(1)) {
				gameState.x = super.posX;
				gameState.y = super.posY;
			}
			resolveHits();
		}
	}

	private void updateAnimTwo() {
		// The caster is visible on ticks 5 to 7, 14 to 18 and from 20 on. It is hidden around the
		// teleports at 2, 12 and 19.
		if (tick > 4 && (tick < 8 || tick > 13 && tick != 19)) {
			if (!checkTargetsInactive(1)) {
				gameState.hidden = false;
			}
		} else {
			if (!checkTargetsInactive(1)) {
				gameState.hidden = true;
			}
		}
		if (tick == 2) { // teleport
			if (!checkTargetsInactive(3)) {
				int standX = target.x - 20;
				if (facing == 0) {
					standX = target.x + 20;
				}
				gameState.x = standX;
				gameState.y = target.y;
				gameState.facing = facing;
			}
		}
		// The second teleport puts the caster on the far side of the target, facing back.
		if (tick == 12) { // teleport
			if (!checkTargetsInactive(3)) {
				int standX = target.x + 20;
				if (facing == 0) {
					standX = target.x - 20;
				}
				gameState.x = standX;
				gameState.y = target.y;
				gameState.facing = (facing == 0) ? 2 : 0;
			}
		}
		if (tick == 19) { // teleport back
			if (!checkTargetsInactive(1)) {
				gameState.x = super.posX;
				gameState.y = super.posY;
				gameState.facing = facing;
			}
		}
		if (target != null) {
			if (target.height > 0) {
				if (tick == 4 || tick == 6 || tick == 14 || tick == 16) {
					if (!checkTargetsInactive(3)) {
						if (gameState.height > 0) {
							int offsetX = 25;
							if (gameState.facing == 0) {
								offsetX = -25;
							}
							screen.spawnEffect(
							        (short) 36,
							        0,
							        gameState.x + offsetX,
							        gameState.y - gameState.elevation
							                - ((gameState.height / 3) << 1) + 10, facing, effectLayer);
						}
						if (super.skillId == 137) {
							screen.spawnEffect((short) 1, 0,
							        target.x + (GameMath.nextNonZeroRandom(15)),
							        target.y
							                - (GameMath.nextRandomInRange(0,
							                        (target.height / 4 * 3))),
							        facing, effectLayer);
						} else {
							screen.spawnEffect((short) 4, 0,
							        target.x + (GameMath.nextNonZeroRandom(15)),
							        target.y
							                - (GameMath.nextRandomInRange(0,
							                        (target.height / 4 * 3)))
							                - 10, facing, effectLayer);
							// The screen offset is rolled only for skills other than 137.
							setRandomOffset(5, 5, 10, true);
						}
					}
				}
			}
		}
		if (tick >= duration) {
			if (!checkTargetsInactive(1)) {
				gameState.x = super.posX;
				gameState.y = super.posY;
				gameState.facing = facing;
				gameState.hidden = false;
			}
			resolveHits();
		}
	}

	private void updatePhaseI() {
		if (tick == 1) {
			if (!checkTargetsInactive(1)) {
				// This hits every team-0 actor within 60 units of the caster's current position,
				// once, on tick 1.
				for (int i = 0; i < screen.actors.size(); i++) {
					Actor2 actor;
					if (((actor = (Actor2) screen.actors.get(i)).team == 0
					        && Actor2.distanceBetween(actor.x, actor.y, gameState.x,
					                gameState.y) <= 60)) {
						applyHit(-1, actor);
						screen.spawnEffect((short) 3, 0, actor.x, actor.y - (actor.height / 2), facing, effectLayer);
					}
				}
			}
		}
		if (tick >= duration) {
			resolveHits();
		}
	}

	private void updateAttackA() {
		if (tick >= duration) {
			resolveHits();
			return;
		}
		// The start point is pushed 30 units ahead along facing and 6 up before the fixed
		// velocities are chosen. This way the direction is measured from the shifted point.
		if (tick == 15) {
			super.destX = target.x;
			destY = target.y - target.height / 2;
			super.posY -= 6;
			if (facing == 0) {
				super.posX -= 30;
			} else {
				super.posX += 30;
			}
			if (super.destX > super.posX) {
				velocityX = 12;
			} else {
				velocityX = -12;
			}
			if (destY > super.posY) {
				velocityY = 2;
			} else {
				velocityY = -2;
			}
			startMove();
			screen.spawnEffect((short) 57, 0, super.posX, super.posY, facing, effectLayer);
			setRandomOffset(5, 5, 10, true);
		}
		if (tick > 15 && tick < duration && super.skillId == 225) {
			if (!gameState2.reducedEffects) {
				screen.spawnEffect((short) 140, 0, super.posX, super.posY + 40, facing, effectLayer);
			}
		}
		// Skill 225 hits at duration-16 and every other skill hits at duration-10. The && binds
		// before the ||.
		if (super.skillId != 225 && tick == duration - 10 || super.skillId == 225 && tick == duration - 16) {
			applyHit(2, target);
			if (!checkTargetsInactive(2)) {
				screen.spawnEffect((short) 4, 2, target.x + (GameMath.nextNonZeroRandom(12)),
				        target.y - target.height / 2 + (GameMath.nextNonZeroRandom(12)), facing, effectLayer);
				screen.spawnEffect((short) 108, 7, target.x, target.y - target.height / 2, facing, effectLayer);
			}
		}
	}

	private void updateAttackB() {
		if (tick >= duration) {
			gameState.hidden = false;
			resolveHits();
			return;
		}
		if (tick == 15) {
			super.destX = target.x;
			destY = target.y - target.height / 2;
			super.posY -= 6;
			if (facing == 0) {
				super.posX -= 30;
			} else {
				super.posX += 30;
			}
			if (super.destX > super.posX) {
				velocityX = 12;
			} else {
				velocityX = -12;
			}
			if (destY > super.posY) {
				velocityY = 2;
			} else {
				velocityY = -2;
			}
			startMove();
			screen.spawnEffect((short) 168, 2, super.posX, super.posY, facing, effectLayer);
			setRandomOffset(5, 5, 10, true);
		}
		if (tick > 15 && tick < duration) {
			if (!gameState2.reducedEffects) {
				screen.spawnEffect((short) 167, 0, super.posX, super.posY + 40, facing, effectLayer);
			}
		}
		// There are two hits, at duration-16 and duration-10. Both fall after the dash set up at
		// tick 15 only if duration is at least 32.
		if (tick == duration - 10 || tick == duration - 16) {
			applyHit(2, target);
			if (!checkTargetsInactive(2)) {
				int offset = 0;
				screen.spawnEffect((short) 4, 2, target.x + (GameMath.nextNonZeroRandom(12)),
				        target.y - target.height / 2 + (GameMath.nextNonZeroRandom(12)), facing, effectLayer);
				screen.spawnEffect((short) 108, 7, target.x, target.y - target.height / 2, facing, effectLayer);
			}
		}
		// steer the first projectile towards its destination, speed capped at 4
		if (tick > 2 && tick < 6) {
			Bullet lead = (Bullet) projectiles.get(0);
			Bullet leadCopy = lead;
			Bullet bullet = (lead);
			if (lead.x < bullet.destX) {
				if (bullet.speedX < 4) {
					bullet.speedX++;
				}
			} else {
				if (bullet.speedX > -4) {
					bullet.speedX--;
				}
			}
			if (bullet.y < bullet.destY) {
				if (bullet.speedY < 4) {
					bullet.speedY++;
				}
			} else {
				if (bullet.speedY > -4) {
					bullet.speedY--;
				}
			}
			int distX = bullet.destX - bullet.x;
			int distY = bullet.destY - bullet.y;
			// Once the bullet is within snapRange on both axes, it stops instead of moving.
			if (!(GameMath.abs(distX) < bullet.snapRange && GameMath.abs(distY) < bullet.snapRange)) {
				bullet.x += bullet.speedX;
				bullet.y += bullet.speedY;
			} else {
				bullet.speedX = 0;
				bullet.speedY = 0;
			}
		}
		// The caster is hidden for ticks 3 to 14 and shown again from tick 15, when the dash
		// starts.
		if (tick > 2 && tick < 15) {
			gameState.hidden = true;
			return;
		}
		gameState.hidden = false;
	}

	private void updateCloudTrail() {
		// A new cloud is added every 12 ticks from tick 24 on, 15 units along direction from the
		// caster.
		if (tick > 12 && tick % 12 == 0) {
			Particle particle;
			(particle = new Particle()).offsetX = direction * 15;
			if (!checkTargetsInactive(1)) {
				particle.y = gameState.y;
				particle.x = gameState.x + particle.offsetX;
			} else {
				particle.y = super.posY;
				particle.x = super.posX + particle.offsetX;
			}
			projectiles.add(particle);
		}
		for (int i = 0; i < projectiles.size(); i++) {
			Particle particle;
			(particle = (Particle) projectiles.get(i)).update();
			// After age 6, a cloud gains one fade per tick and is removed after the third.
			if (particle.age > 6) {
				particle.fadeCount++;
			}
			if (particle.fadeCount >= 3) {
				projectiles.remove(particle);
				i--;
			}
		}
		// This skill ends by elapsed game time against lifetime, not by tick and duration.
		if (gameState2.time - startTime >= lifetime) {
			resolveHits();
		}
	}

	private void updateBossCycle() {
		// The whole routine runs only while the caster, ranked by checkTargetsInactive(3), is
		// still active and tick is below duration. Otherwise the caster is shown again and the
		// hits are resolved at once.
		if (tick < duration && !checkTargetsInactive(3)) {
			// The first test is always true, so the caster is hidden only at ticks 10, 11, 20, 21,
			// 30 and 31. Those are the ticks where it is moved beside the target.
			if (tick % 10 <= 9 && tick % 10 > 1 || tick <= 5 || tick >= 35) {
				gameState.hidden = false;
			} else {
				gameState.hidden = true;
			}
			// Tick 10 keeps the current direction. Ticks 20 and 30 flip facing first, so the
			// caster lands on the opposite side of the target, 30 units away, each time.
			if (tick == 10 || tick == 20 || tick == 30) {
				if (tick > 10) {
					toggleFacing();
					direction = -1;
					if (facing == 2) {
						direction = 1;
					}
					gameState.facing = facing;
				}
				gameState.x = target.x - direction * 30;
				gameState.y = target.y;
			}
			if (tick < 40 && tick >= 10) {
				// This gives two strikes per ten-tick cycle, at ticks 12, 17, 22, 27, 32 and 37.
				// Each strike applies a hit.
				if (tick % 10 == 2 || tick % 10 == 7) {
					setRandomOffset(5, 5, 10, true);
					screen.spawnEffect(
					        (short) 36,
					        0,
					        gameState.x + direction * 25,
					        gameState.y - gameState.elevation
					                - ((gameState.height / 3) << 1) + 10, facing, effectLayer);
					screen.spawnEffect(
					        (short) 25,
					        0,
					        target.x - (direction * 5),
					        target.y - target.height / 2 + (GameMath.nextNonZeroRandom(10)),
					        facing, effectLayer);
					applyHit(0, target);
				}
			}
			// At tick 42 the caster is hidden and returned to posX/posY. Facing and direction are
			// flipped once more.
			if (tick == 42) {
				gameState.hidden = true;
				toggleFacing();
				direction = -1;
				if (facing == 2) {
					direction = 1;
				}
				gameState.facing = facing;
				gameState.x = super.posX;
				gameState.y = super.posY;
			}
		} else {
			if (!checkTargetsInactive(1)) {
				gameState.hidden = false;
			}
			resolveHits();
		}
	}
}
