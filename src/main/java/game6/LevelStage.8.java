/*
 * Each private handler advances one stage effect by one frame. It first ages or updates the
 * entries in projectiles (and, in spawnRingPattern, particles), deleting expired ones in place,
 * then spawns particles, aimed bullets or screen effects on fixed frame numbers and calls
 * hitTarget at set frames. Targets come from the targets list as SkillInfo entries resolved
 * through Actor.find; null entries and unresolved actors are skipped. Each handler ends by calling
 * applyHits once frame reaches duration, and most of them also wait for projectiles to empty.
 * spawnIndex and savedX/savedY carry state from one frame to the next.
 */
package game6;

// Stage-phase update handlers of LevelStage: their particle and bullet spawning and the
// per-frame sweeps over the active bullets and particles.
public final class LevelStage extends Actor2 {

	private int spawnIndex; // number of targets already handled by the current phase
	private int burstTicks; // frame at which the countdown burst fires
	private SpriteFrames[] sprites;
	private Actor target; // actor targeted by stage effects
	private ObjectList projectiles; // active projectiles tracked
	private ObjectList particles; // active stage particles
	private short[] frameIndices;
	private int savedX; // saved caster position, also reused as a ring offset
	private int savedY;
	private int burstDelay;
	private int burstCount;
	private int burstInterval;
	private int burstCount2;
	private int burstDelay2;
	private Bullet activeBullet;
	private int burstCount3;

	/**
	 * Unlike most handlers, this one calls applyHits as soon as frame reaches duration, without
	 * waiting for the lists to empty, and then still runs the rest of the frame. Ring points are
	 * radius times the MathUtil cos or sin of the angle, divided by 1000, so the radii are in
	 * pixels: 30 by 25 for the 8-point rings, 40 by 30 for the 12-point rings and 55 by 35 for the
	 * 16-point ring.
	 */
	private void spawnRingPattern() {
		if (frame >= duration) {
			applyHits();
		}

		// Ring points in projectiles are removed at a fixed age of 3 and ignore their own
		// lifetime. After a removal, i-- keeps the index on the element that shifted down into the
		// freed slot.
		for (int i = 0; i < projectiles.size(); i++) {
			Particle particle = (Particle) projectiles.get(i);
			particle.age++;
			if (particle.age >= 3) {
				projectiles.remove(particle);
				i--;
			}
		}

		for (int i = 0; i < particles.size(); i++) {
			Particle particle = (Particle) particles.get(i);
			particle.age++;
			if (particle.age >= particle.lifetime) {
				particles.remove(particle);
				i--;
			}
		}

		if (frame == 0 || frame == 9) {
			int angle = 0;
			for (int n = 0; n < 8; n++) {
				Particle particle = new Particle(	super.x + MathUtil.cos(angle) * 30 / 1000,
													super.y + MathUtil.sin(angle) * 25 / 1000);
				projectiles.add(particle);
				angle += 45;
			}
		}

		if (frame == 3 || frame == 12) {
			int angle = 0;
			for (int n = 0; n < 12; n++) {
				Particle particle = new Particle(	super.x + MathUtil.cos(angle) * 40 / 1000,
													super.y + MathUtil.sin(angle) * 30 / 1000);
				projectiles.add(particle);
				angle += 30;
			}
		}

		if (frame == 15) {
			int angle = 0;
			// Sixteen steps of 22 degrees place the last point at 15 × 22 = 330 degrees, so this
			// ring is not evenly closed the way the 45 and 30 degree rings are.
			for (int n = 0; n < 16; n++) {
				Particle particle = new Particle(	super.x + MathUtil.cos(angle) * 55 / 1000,
													super.y + MathUtil.sin(angle) * 35 / 1000);
				projectiles.add(particle);
				angle += 22;
			}

			Particle particle = new Particle(super.x, super.y);
			particle.style = 0;
			particle.lifetime = 4;
			particles.add(particle);
		}

		if (frame == 18) {
			Particle particle = new Particle(super.x, super.y);
			particle.style = 1;
			particle.lifetime = 4;
			particles.add(particle);
		}

		// On frame 22 every non-null target entry is hit through hitTarget, and the closing effect
		// is spawned at this stage's own position.
		if (frame == 22) {
			for (int i = 0; i < targets.size(); i++) {
				SkillInfo info;
				if ((info = (SkillInfo) targets.get(i)) != null) {
					hitTarget(2, Actor.find((int) info.id, info.level));
				}
			}

			GameScreen.spawnEffect((short) 121, 0, super.x,
					super.y, facing, owner);
			return;
		}
	}

	/**
	 * On frame 4 the stage starts moving at eight times facingSign per frame and hits each
	 * resolved target once, with effect 42 on that target. applyHits does not wait for anything
	 * beyond frame reaching duration.
	 */
	private void updateStageFour() {
		if (frame == 4) {
			this.velocityX = facingSign << 3;

			for (int i = 0; i < targets.size(); i++) {
				SkillInfo info;
				Actor actor;
				if ((info = (SkillInfo) targets.get(i)) != null
						&& (actor = Actor.find((int) info.id, info.level)) != null) {
					hitTarget(2, actor);
					GameScreen.spawnEffect((short) 42, 0, actor.x,
							actor.y, facing, actor);
				}
			}
		}

		if (frame >= duration) {
			applyHits();
		}
	}

	/**
	 * Bullets are advanced first, so bullets fired on frame 8 start moving on the next call. Each
	 * bullet leaves with effect 122 once its ticks reach its duration. applyHits runs only after
	 * frame ≥ duration and the last bullet is gone, so a long bullet flight delays it.
	 */
	private void updateMissiles() {
		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet = (Bullet) projectiles.get(i);
			bullet.update();
			// The sprite alternates between frames 2 and 3 on even and odd ticks, replacing the
			// frame 1 set at launch.
			bullet.frame = 2 + bullet.ticks % 2;
			if (bullet.ticks >= bullet.duration) {
				GameScreen.spawnEffect((short) 122, 0, bullet.x, bullet.y, facing, owner);
				projectiles.removeAt(i);
				i--;
			}
		}

		if (frame == 8) {
			// Bullets aim at the target's vertical middle (y minus half the height). spawnIndex
			// counts every target entry, even null or unresolved ones, and the loop below uses
			// that count.
			for (int i = 0; i < targets.size(); i++) {
				SkillInfo info;
				Actor actor;
				if ((info = (SkillInfo) targets.get(i)) != null
						&& (actor = Actor.find((int) info.id, info.level)) != null) {
					Bullet bullet = new Bullet();
					bullet.x = super.x;
					bullet.y = super.y;
					Bullet aimed = aimBullet(actor.x - bullet.x,
							actor.y - actor.height / 2 - bullet.y, bullet);
					aimed.target = actor;
					aimed.frame = 1;
					// The duration is clamped to at least 3 ticks, so even a very close target
					// gets a visible flight.
					if (aimed.duration < 3) {
						aimed.duration = 3;
					}

					projectiles.add(aimed);
				}

				spawnIndex++;
			}

			// The remaining slots up to five get bullets aimed 110 pixels ahead with randomised
			// offsets. For example, if spawnIndex was 0 and there are 2 target entries, it ends at
			// 2 and 3 random bullets are fired. With five or more entries, no random bullets are
			// fired.
			for (int i = spawnIndex; i < 5; i++) {
				Bullet bullet = new Bullet();
				bullet.x = super.x;
				bullet.y = super.y;
				Bullet aimed = aimBullet(110 * facingSign + MathUtil.nextNonZero(50),
						MathUtil.nextNonZero(40), bullet);
				aimed.target = null;
				aimed.frame = 1;
				if (aimed.duration < 3) {
					aimed.duration = 3;
				}

				projectiles.add(aimed);
			}
		}

		if (frame >= duration
				&& projectiles.size() == 0) {
			applyHits();
		}
	}

	/**
	 * The caster is hidden on frames 4 to 8 and from frame 13 onward, and shown on frames 0 to 3
	 * and 9 to 12.
	 */
	private void updateStageSeven() {
		if (frame >= 4 && (frame < 9 || frame >= 13)) {
			caster.visible = false;
		} else {
			caster.visible = true;
		}

		// Frame 2 stores the caster's position in savedX/savedY and moves both the caster and this
		// stage 30 pixels short of the target along the facing. Frame 11 restores that position
		// under the same isAlive(3) test.
		if (frame == 2 && !isAlive(3)) {
			savedX = caster.x;
			savedY = caster.y;
			caster.x = target.x - facingSign * 30;
			caster.y = target.y;
			super.x = caster.x;
			super.y = caster.y;
		}

		if (frame == 11 && !isAlive(3)) {
			caster.x = savedX;
			caster.y = savedY;
			super.x = caster.x;
			super.y = caster.y;
		}

		// The hit effect is jittered around a point 10 pixels above the target's vertical middle.
		if (frame == 7) {
			GameScreen.spawnEffect((short) 123, 1, target.x
					+ MathUtil.nextNonZero(15),
					target.y - target.height
							/ 2 - 10 + MathUtil.nextNonZero(15),
					facing, owner);
			hitTarget(2, target);
		}

		if (frame >= duration) {
			applyHits();
		}
	}

	/**
	 * A bullet with a target hits it on the single tick where ticks equals duration. It stays in
	 * the list for 3 more ticks before removal, which holds back applyHits.
	 */
	private void updateStageTwenty() {
		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet = (Bullet) projectiles.get(i);
			bullet.update();
			if (bullet.ticks == bullet.duration
					&& bullet.target != null) {
				GameScreen.spawnEffect((short) 123, 3, bullet.x,
						bullet.y, facing, owner);
				hitTarget(2, bullet.target);
			}

			if (bullet.ticks >= bullet.duration + 3) {
				projectiles.removeAt(i);
				i--;
			}
		}

		// This runs on the even frames 10 to 18, five calls in all. The first call where
		// spawnIndex is below the target count fires one bullet per resolved target and moves
		// spawnIndex past every entry. Each later call takes the else branch and fires one random
		// bullet. For example, with targets present, frame 10 aims at the targets and frames 12 to
		// 18 fire 4 random bullets. With an empty target list, all five frames fire random
		// bullets.
		if (frame >= 10 && frame % 2 == 0 && frame < 20) {
			if (spawnIndex < targets.size()) {
				for (int i = 0; i < targets.size(); i++) {
					SkillInfo info;
					if ((info = (SkillInfo) targets.get(i)) != null) {
						Actor actor;
						if ((actor = Actor.find((int) info.id, info.level)) != null) {
							Bullet bullet = new Bullet();
							bullet.x = super.x;
							bullet.y = super.y;
							Bullet aimed = aimBullet(actor.x - bullet.x,
									actor.y - actor.height / 2 - bullet.y, bullet);
							aimed.target = actor;
							aimed.frame = MathUtil.nextInt(4);
							projectiles.add(aimed);
						}
					}

					spawnIndex++;
				}
			} else {
				Bullet bullet = new Bullet();
				bullet.x = super.x;
				bullet.y = super.y;
				Bullet aimed = aimBullet(150 * facingSign + MathUtil.nextNonZero(50),
						MathUtil.nextNonZero(40), bullet);
				aimed.target = null;
				aimed.frame = MathUtil.nextInt(4);
				// Random bullets fly 5 ticks longer than their aimed duration and aim 150 pixels
				// ahead rather than 110.
				aimed.duration += 5;
				projectiles.add(aimed);
			}
		}

		// actionDone is set on frame 20, right after the last spawn frame, while bullets may still
		// be in flight.
		if (frame == 20) {
			caster.actionDone = true;
		}

		if (frame >= duration
				&& projectiles.size() == 0) {
			applyHits();
		}
	}

	private void updateStageTen() {
		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet = (Bullet) projectiles.get(i);
			bullet.update();
			// An odd tick count spawns effect 66 at the bullet, which leaves a trail on every
			// second tick.
			if (bullet.ticks % 2 == 1) {
				GameScreen.spawnEffect((short) 66, 0, bullet.x, bullet.y, facing, owner);
			}

			if (bullet.ticks == bullet.duration) {
				int tile;
				// The ground effects 124 and 125 (the second placed 8 pixels lower) appear only
				// when the tile under the landing point is 0 or 2. The target hit and the removal
				// happen whatever the tile.
				if ((tile = Level.tileMap.tileAt(bullet.x, bullet.y)) == 0
						|| tile == 2) {
					GameScreen.spawnEffect((short) 124, 0, bullet.x,
							bullet.y, facing, owner);
					GameScreen.spawnEffect((short) 125, 0, bullet.x,
							bullet.y + 8, facing, owner);
				}

				if (bullet.target != null) {
					hitTarget(2, bullet.target);
				}

				projectiles.removeAt(i);
				i--;
			}
		}

		if (frame == 10) {
			for (int i = 0; i < targets.size(); i++) {
				SkillInfo info;
				Actor actor;
				if ((info = (SkillInfo) targets.get(i)) != null
						&& (actor = Actor.find((int) info.id, info.level)) != null) {
					Bullet bullet = new Bullet();
					bullet.x = super.x;
					bullet.y = super.y;
					Bullet aimed = aimBullet(actor.x - bullet.x,
							actor.y - actor.height / 2 - bullet.y, bullet);
					aimed.target = actor;
					aimed.frame = 1;
					if (aimed.duration < 3) {
						aimed.duration = 3;
					}

					projectiles.add(aimed);
				}

				spawnIndex++;
			}

			// This follows the same five-bullet scheme as updateMissiles. Here the random bullets
			// use nextSignedInRange(60, 140) horizontally, so their direction is not tied to
			// facingSign.
			for (int i = spawnIndex; i < 5; i++) {
				Bullet bullet = new Bullet();
				bullet.x = super.x;
				bullet.y = super.y;
				Bullet aimed = aimBullet(MathUtil.nextSignedInRange(60, 140),
						MathUtil.nextNonZero(60), bullet);
				aimed.target = null;
				aimed.frame = 1;
				if (aimed.duration < 3) {
					aimed.duration = 3;
				}

				projectiles.add(aimed);
			}
		}

		if (frame >= duration
				&& projectiles.size() == 0) {
			applyHits();
		}
	}

	private void updateStageEleven() {
		// The checks below run in order for the same bullet. A bullet with a target stops and is
		// pinned to it when ticks equals duration. It then follows the target's middle on every
		// tick, and once ticks passes duration + 5 it hits, spawns effect 123 and is removed. A
		// bullet without a target is removed with the effect at duration.
		for (int i = 0; i < projectiles.size(); i++) {
			Bullet bullet = (Bullet) projectiles.get(i);
			bullet.update();
			if (bullet.ticks > bullet.duration
					&& bullet.target != null) {
				bullet.x = bullet.target.x;
				bullet.y = bullet.target.y - bullet.target.height / 2;
			}

			if (bullet.ticks > bullet.duration + 5) {
				GameScreen.spawnEffect((short) 123, 0, bullet.x, bullet.y, facing, owner);
				hitTarget(2, bullet.target);
				projectiles.removeAt(i);
				i--;
			}

			if (bullet.ticks == bullet.duration) {
				if (bullet.target == null) {
					GameScreen.spawnEffect((short) 123, 0, bullet.x, bullet.y, facing,
							owner);
					projectiles.removeAt(i);
					i--;
				} else {
					// stop the bullet and pin it to its target
					bullet.speedX = 0;
					bullet.speedY = 0;
					bullet.x = bullet.target.x;
					bullet.y = bullet.target.y - bullet.target.height / 2;
				}
			}
		}

		// Bullets start 30 pixels ahead of the caster and 10 pixels above its vertical middle, not
		// at this stage's position. The spawn is skipped entirely when isAlive(1) holds.
		if (frame == 11 && !isAlive(1)) {
			for (int i = 0; i < targets.size(); i++) {
				SkillInfo info;
				Actor actor;
				if ((info = (SkillInfo) targets.get(i)) != null
						&& (actor = Actor.find((int) info.id, info.level)) != null) {
					Bullet bullet = new Bullet();
					bullet.x = caster.x + facingSign * 30;
					bullet.y = caster.y - caster.height / 2 - 10;
					Bullet aimed = aimBullet(actor.x - bullet.x,
							actor.y - actor.height / 2 - bullet.y, bullet);
					aimed.target = actor;
					aimed.frame = 1;
					projectiles.add(aimed);
				}

				spawnIndex++;
			}

			for (int i = spawnIndex; i < 5; i++) {
				Bullet bullet = new Bullet();
				bullet.x = caster.x + facingSign * 30;
				bullet.y = caster.y - caster.height / 2 - 10;
				Bullet aimed = aimBullet(MathUtil.nextSignedInRange(60, 140),
						MathUtil.nextNonZero(60), bullet);
				aimed.target = null;
				// Random bullets use sprite frame 0, while aimed ones use 1.
				aimed.frame = 0;
				if (aimed.duration < 3) {
					aimed.duration = 3;
				}

				projectiles.add(aimed);
			}
		}

		if (frame >= duration && projectiles.size() == 0) {
			applyHits();
		}
	}

	/**
	 * The caster is shown only on frames 0 to 3 and stays hidden for the rest of this handler.
	 */
	private void updateStageFourteen() {
		if (frame < 4) {
			caster.visible = true;
		} else {
			caster.visible = false;
		}

		// The position is always saved on frame 2 when isAlive(3) is false. The jump 30 pixels
		// short of the target also needs isAlive(2) to be false. Effect 30 is spawned in either
		// case, 10 pixels above the caster's middle, with 140 as its scale argument.
		if (frame == 2 && !isAlive(3)) {
			savedX = caster.x;
			savedY = caster.y;
			if (!isAlive(2)) {
				caster.x = target.x - facingSign * 30;
				caster.y = target.y;
				super.x = caster.x;
				super.y = caster.y;
			}

			GameScreen.spawnScaledEffect((short) 30, 0, super.x, super.y
					- caster.height / 2 - 10, 140, facing,
					owner);
		}

		// The hit lands on frame 14, jittered around a point 15 pixels above the target's middle.
		if (frame == 14) {
			GameScreen.spawnEffect((short) 123, 0, target.x
					+ MathUtil.nextNonZero(15),
					target.y - target.height
							/ 2 - 15 + MathUtil.nextNonZero(15),
					facing, owner);
			hitTarget(2, target);
		}

		if (frame >= duration) {
			applyHits();
		}
	}

	private void updateBeams() {
		for (int i = 0; i < projectiles.size(); i++) {
			Particle particle = (Particle) projectiles.get(i);
			// speedY drops by 1 per tick through age 10 and by 2 afterwards, so the beam particle
			// bends more steeply after its impact tick.
			particle.update();
			if (particle.age > 10) {
				particle.speedY -= 2;
			} else {
				particle.speedY--;
			}

			// The hit fires once, at particle age 10, and only while isAlive(2) is false, the same
			// condition that aimed the beam at the target.
			if (particle.age == 10 && !isAlive(2)) {
				GameScreen.spawnEffect(	(short) 123, 0, target.x,
										target.y - target.height / 2,
										facing, owner);
				hitTarget(2, target);
			}

			if (particle.age >= particle.lifetime) {
				projectiles.remove(particle);
				i--;
			}
		}

		if (frame == 10) {
			Particle particle = new Particle();

			// The end point defaults to the stage origin and is replaced by the target's middle
			// when isAlive(2) is false. The particle starts 240 pixels behind that point and 55
			// above it. With speedX at 24, 24 × 10 = 240, so ten steps span the horizontal gap,
			// matching the hit at age 10.
			int endX = super.originX;
			int endY = this.originY;
			if (!isAlive(2)) {
				endX = target.x;
				endY = target.y - target.height / 2;
			}

			particle.x = endX - facingSign * 240;
			particle.speedX = 24 * facingSign;
			particle.y = endY - 55;
			particle.speedY = 9;

			particle.facing = facing;
			particle.lifetime = 20;

			projectiles.add(particle);
		}

		if (frame >= duration
				&& projectiles.size() == 0) {
			applyHits();
		}
	}

	private void updateWaveRing() {
		for (int i = 0; i < projectiles.size(); i++) {
			Particle particle = (Particle) projectiles.get(i);
			particle.age++;
			if (particle.age >= particle.lifetime) {
				projectiles.removeAt(i);
				i--;
			}
		}

		// Frame 10 shifts the stage 20 pixels forward, plus a further 30 pixels left when facing
		// is 0, and sets a constant drift of 5 per frame along the facing.
		if (frame == 10) {
			super.x += facingSign * 20;
			if (facing == 0) {
				super.x -= 30;
			}
			speed = 5;
			this.velocityX = facingSign * speed;
		}

		if (frame > 10) {
			// The angle steps back 30 degrees per frame, and the vertical radius grows by 3 every
			// 4 frames. The horizontal radius is two thirds of the vertical one. For example,
			// frame 13 gives angle 360 − 30 = 330 and radius 26 + 9 = 35, so the horizontal factor
			// is 70 / 3 = 23. savedX/savedY hold these offsets scaled by 1000, and the division by
			// 1000 below returns them to pixels.
			int angle = 360 - frame % 12 * 30;
			int radius = 26 + frame / 4 * 3;
			savedX = MathUtil.cos(MathUtil.normalizeAngle(angle)) * ((radius << 1) / 3);
			savedY = MathUtil.sin(MathUtil.normalizeAngle(angle)) * radius;
			if (frame < duration) {
				Particle particle = new Particle(super.x
						+ savedX / 1000, super.y
						+ savedY / 1000);
				particle.lifetime = 12;
				projectiles.add(particle);
			}
		}

		// Targets are hit once on frame 20, passing 1 rather than 2 as hitTarget's first argument.
		if (frame == 20) {
			for (int i = 0; i < targets.size(); i++) {
				SkillInfo info;
				Actor actor;
				if ((info = (SkillInfo) targets.get(i)) != null
						&& (actor = Actor.find((int) info.id, info.level)) != null) {
					hitTarget(1, actor);
				}
			}
		}

		if (frame >= duration
				&& projectiles.size() == 0) {
			applyHits();
		}
	}

	private void updateCountdown() {
		for (int i = 0; i < projectiles.size(); i++) {
			Particle particle = (Particle) projectiles.get(i);
			particle.update();
			if (particle.age >= particle.lifetime) {
				projectiles.removeAt(i);
				i--;
			}
		}

		// Before burstTicks, one particle with lifetime 6 is laid at the current position every
		// frame. Effect 1 fires only on the exact burstTicks frame, and nothing is spawned after
		// it.
		if (frame == burstTicks) {
			GameScreen.spawnEffect(	(short) 1, 0, super.originX + MathUtil.nextNonZero(12),
									originY + MathUtil.nextNonZero(12),
									facing,
									owner);
		} else if (frame < burstTicks) {
			Particle particle = new Particle();
			particle.x = super.x;
			particle.y = super.y;
			particle.lifetime = 6;
			projectiles.add(particle);
		}

		if (frame >= duration && projectiles.size() == 0) {
			applyHits();
		}
	}

	private void updateSparks() {
		for (int i = 0; i < projectiles.size(); i++) {
			Particle particle = (Particle) projectiles.get(i);
			// Sparks are only aged here, never updated. Since one is added on every frame before
			// duration with lifetime 5, applyHits waits until about 5 frames after duration for
			// the last one to expire.
			particle.age++;
			if (particle.age >= particle.lifetime) {
				projectiles.removeAt(i);
				i--;
			}
		}

		if (frame < duration) {
			Particle particle = new Particle(super.x, super.y);
			particle.lifetime = 5;
			projectiles.add(particle);
		}

		if (frame == duration) {
			GameScreen.spawnEffect((short) 25, 4, super.originX,
					originY, facing, owner);
		}

		if (frame >= duration
				&& projectiles.size() == 0) {
			applyHits();
		}
	}

	private void updateStageEight() {
		// On frames 2, 4 and 6 the stage snaps to 24 pixels behind savedX, a value set outside
		// this handler.
		if (frame == 2 || frame == 4 || frame == 6) {
			super.x = savedX - facingSign * 24;
		}

		// From frame 7 the stage gains two times facingSign of velocity each frame while velocityX
		// is at most 20.
		if (frame >= 7 && velocityX <= 20) {
			velocityX += facingSign << 1;
		}

		if (frame == 8) {
			hitTarget(2, target);
			GameScreen.spawnScaledEffect(	(short) 132,
											(byte) variant,
											super.x + facingSign * 10,
											caster.y
													- caster.height
													/ 2 - 5,
											0,
											facing,
											owner);
		}

		for (int i = 0; i < projectiles.size(); i++) {
			Particle particle = (Particle) projectiles.get(i);
			particle.update();
			// In variant 0, particles switch to style 0 at age 2.
			if (variant == 0 && particle.age == 2) {
				particle.style = 0;
			}

			if (particle.age >= particle.lifetime) {
				projectiles.remove(particle);
				i--;
			}
		}

		// burstPattern is indexed by frame, so it needs at least duration entries for the frames
		// where this branch runs.
		if (frame < duration) {
			if (variant == 1) {
				// a column of particles; the middle ones live longest
				for (int i = 0; i <= burstPattern[frame]; i++) {
					Particle particle = new Particle();
					particle.x = super.x;
					// There are burstPattern[frame] + 1 particles, spaced 20 apart and centred on
					// y. For example, a value of 2 gives offsets −20, 0 and +20. The middle one (i
					// = 1) lives 4 frames and the other two live 2.
					particle.y = super.y
							- burstPattern[frame] * 10
							+ i * 20;
					if (burstPattern[frame] >= 2) {
						if (burstPattern[frame] == 2) {
							if (i == 1) {
								particle.lifetime = 4;
							} else {
								particle.lifetime = 2;
							}
						} else if (burstPattern[frame] == 3) {
							if (i != 1
									&& i != 2) {
								particle.lifetime = 2;
							} else {
								particle.lifetime = 4;
							}
						} else if (i == 2) {
							particle.lifetime = 6;
						} else if (i == 1
								|| i == 3) {
							particle.lifetime = 4;
						} else {
							particle.lifetime = 2;
						}
					} else {
						particle.lifetime = 2;
					}

					projectiles.add(particle);
				}
			} else if (burstPattern[frame] == 2) {
				Particle particle = new Particle();
				particle.x = super.x;
				particle.y = super.y;
				particle.style = 1;
				particle.lifetime = 4;
				projectiles.add(particle);
			}
		}

		if (frame >= duration
				&& projectiles.size() == 0) {
			applyHits();
		}
	}

	private void updateFinale() {
		// applyAreaEffect runs on every frame from 2 to 22, both ends included.
		if (frame >= 2 && frame <= 22) {
			applyAreaEffect(2, 5, 12, true);
		}

		if (frame == 15) {
			// On frame 15 the stage moves to screen space. It is placed 30 pixels right of the
			// screen centre, offset by the caster's distance from GameScreen.focusActor (the
			// vertical distance halved), plus jitter. savedX/savedY are then set about 90 pixels
			// to its left.
			int offsetX = caster.x - GameScreen.focusActor.x;
			int offsetY = (caster.y - GameScreen.focusActor.y) / 2;
			super.x = GameCanvas.halfWidth + 30
					+ MathUtil.nextNonZero(10) + offsetX;
			super.y = GameCanvas.halfHeight + MathUtil.nextNonZero(10) + offsetY;
			savedX = super.x - 90 + MathUtil.nextNonZero(10);
			savedY = super.y + MathUtil.nextNonZero(10);
		}

		// Frame 22 plays effect 133 on the caster, adds effect 113 when skillId is 243, and moves
		// the caster down by 3.
		if (frame == 22) {
			GameScreen.spawnEffect((short) 133, 0, caster.x,
					caster.y, facing, owner);
			if (super.skillId == 243) {
				GameScreen.spawnEffect((short) 113, 2, caster.x,
						caster.y, facing, owner);
			}

			caster.y += 3;
		}

		int effectVariant = 0;
		// This runs on the even frames 22 to 32. On the first such call, when spawnIndex is below
		// the target count, the loop reads entries by spawnIndex and advances it once per entry.
		// Every later call places one effect 134 at a random point 110 to 140 pixels sideways and
		// 10 to 40 pixels vertically from the caster. For skill 243, a coin flip picks effect
		// variant 1.
		if (frame >= 22 && frame % 2 == 0 && frame <= 32) {
			if (spawnIndex < targets.size()) {
				for (int n = 0; n < targets.size(); n++) {
					SkillInfo info = (SkillInfo) targets.get(spawnIndex);
					if (super.skillId == 243 && MathUtil.nextInt(2) == 0) {
						effectVariant = 1;
					}

					Actor actor;
					if (info != null && (actor = Actor
							.find((int) info.id, info.level)) != null) {
						hitTarget(2, actor);
						GameScreen.spawnEffect((short) 134,
								effectVariant, actor.x,
								actor.y, facing,
								owner);
					}

					spawnIndex++;
				}
			} else {
				if (super.skillId == 243 && MathUtil.nextInt(2) == 0) {
					effectVariant = 1;
				}

				GameScreen.spawnEffect(	(short) 134, effectVariant, caster.x
										+ MathUtil.nextSignedInRange(110, 140),
										caster.y
										+ MathUtil.nextSignedInRange(10, 40),
										facing, owner);
			}
		}

		if (frame >= duration
				&& projectiles.size() == 0) {
			applyHits();
		}
	}
}
