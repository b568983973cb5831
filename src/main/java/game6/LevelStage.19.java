/*
 * Runs frame-scripted skill animations: each update routine reads the inherited frame counter and,
 * at chosen frames, moves or hides the hero, spawns effects through World.spawnEffect, nudges
 * actors with shiftActor and fills the shared projectiles list, then calls applyHits once its end
 * condition is met. Victims come either from the single target field or from spawnList entries
 * resolved by Actor.findActor, with spawnIndex releasing one entry every third frame. The
 * projectiles list holds Particle objects in tickStageA and updateWaves and Bullet objects in the
 * other routines that use it, so one instance must stay with routines of one kind or the casts
 * fail.
 */
package game6;

public final class LevelStage extends Actor4 {

	/**
	 * Single victim for updateFlash, updateBursts, updateSpawnVolley, updateIdle, updateAttack,
	 * updateBoss, updateCharge4 and updateRunAway; those routines read its fields directly, and
	 * only updateIdle and updateAttack test it for null, before their hit effects.
	 */
	private Actor target;
	private short[] frameIndices;
	private SpriteFrames[] sprites;
	/**
	 * Cursor into spawnList, advanced on each eligible frame even when the entry is null or its
	 * actor is not found, so a missing actor simply uses up a slot.
	 */
	private int spawnIndex;
	/**
	 * savedY and baseX are where tickStageA and tickStageB put the hero back at frame 24, after
	 * the dash has moved it.
	 */
	private int savedY;
	private int baseX;
	/**
	 * Drifts by vx on every tick before the end in both tickStage routines, and is derived again
	 * from the new x at frame 24.
	 */
	private int anchorX;
	private int anchorY;
	private int attackDelay;
	private ObjectList projectiles;
	/**
	 * Trail points written only by updateSpawnVolley for id 135; each is removed once its age
	 * reaches 4.
	 */
	private ObjectList particles;

	/**
	 * Frames 6 to 14 push the hero sideways at 8 px per tick (-8 when facing is 0), then stop and
	 * hide it. Frame 20 flags every resolved spawnList actor. From frame 18, every third frame
	 * (18, 21, 24, …) attaches a Particle marker to the next actor. When frame reaches duration,
	 * or at once if isAlive(1) holds, it may roll a speed change, bursts each marker, applies
	 * shiftActor(1) to its owner and calls applyHits.
	 */
	private void tickStageA() {
		if (frame >= duration || isAlive(1)) {
			randomizeSpeed(10, 5, 10, true);

			for (int i = 0; i < projectiles.size(); ++i) {
				Particle particle = (Particle) projectiles.get(i);
				int variant = 0;
				// Id 185 gives the end bursts variant 1 instead of 0.
				if (super.id == 185) {
					variant = 1;
				}

				World.spawnEffect((short) 64, variant, particle.x, particle.y, facing, depth);
				shiftActor(1, particle.owner);
			}

			applyHits();
		} else {
			anchorX += vx;
			if (frame == 6) {
				vx = 8;
				if (facing == 0) {
					vx = -8;
				}

				hero.speedX = vx;
			}

			// Effect 137 appears only for id 217 and is skipped whenever Session.silent is set.
			if (frame == 10 && super.id == 217 && !Session.silent) {
				World.spawnEffect((short) 137, 0, hero.x, hero.y + 10, facing, depth);
			}

			if (frame == 12) {
				hero.hidden = true;
			}

			if (frame == 14) {
				vx = 0;
				hero.speedX = vx;
				hero.hidden = true;
			}

			if (frame == 20) {
				for (int i = 0; i < spawnList.size(); ++i) {
					SkillInfo meta;
					Actor actor;
					if ((meta = (SkillInfo) spawnList.get(i)) != null && (actor = Actor.findActor((int) meta.id, meta.level)) != null) {
						World.spawnEffect((short) 108, 1, actor.x, actor.y - actor.height / 2, facing, depth);
						World.spawnEffect((short) 24, 0, actor.x, actor.y, actor.dir, actor.team, (byte) 0, null);
					}
				}
			}

			if (frame >= 16 && frame % 3 == 0 && spawnIndex < spawnList.size()) {
				SkillInfo meta = (SkillInfo) spawnList.get(spawnIndex);
				spawnIndex++;
				Actor actor;
				if (meta != null && (actor = Actor.findActor((int) meta.id, meta.level)) != null) {
					Particle particle;
					(particle = new Particle(actor.x, actor.y - actor.height / 2)).owner = actor;
					projectiles.add(particle);
				}
			}

			// markers follow the actors they are attached to
			for (int i = 0; i < projectiles.size(); ++i) {
				Particle temp = (Particle) projectiles.get(i);
				++temp.age;
				temp.x = temp.owner.x;
				temp.y = temp.owner.y - temp.owner.height / 2;
			}

			// Example: if facing flips to 2 and baseX is 100, x becomes 100, anchorX becomes 100 -
			// 63 = 37 and x ends at 115; if it flips to 0, anchorX and x both end at 85. y ends
			// half the hero's height above hero.y, then 5 px higher.
			if (frame == 24) {
				toggleDirection();
				hero.heading = facing;
				hero.x = baseX;
				hero.y = savedY;
				x = hero.x;
				y = hero.y - hero.height / 2;
				anchorX = x - 15;
				anchorY = hero.y - 22;
				int offset = -15;
				if (facing == 2) {
					offset = 15;
					anchorX = x - 63;
				}

				x += offset;
				y -= 5;
			}

			if (frame == 26) {
				hero.hidden = false;
			}
		}

	}

	/**
	 * Follows the tickStageA timeline, but releases spawnList targets from frame 12 (12, 15, 18,
	 * …) as Bullets aimed from this object's position. Each Bullet snaps onto its target when its
	 * timer reaches lifetime. This method never removes bullets, so the end burst covers every one
	 * that was launched.
	 */
	private void tickStageB() {
		if (frame >= duration || isAlive(1)) {
			randomizeSpeed(10, 5, 10, true);

			for (int i = 0; i < projectiles.size(); ++i) {
				Bullet bullet = (Bullet) projectiles.get(i);
				int type = 0;
				World.spawnEffect((short) 64, 2, bullet.x, bullet.y - bullet.target.height / 2, facing, depth);
				shiftActor(1, bullet.target);
			}

			applyHits();
		} else {
			anchorX += vx;
			if (frame == 6) {
				vx = 8;
				if (facing == 0) {
					vx = -8;
				}

				hero.speedX = vx;
			}

			if (frame == 10 && !Session.silent) {
				World.spawnEffect((short) 137, 1, hero.x, hero.y + 10, facing, depth);
			}

			if (frame == 12) {
				hero.hidden = true;
			}

			if (frame == 14) {
				vx = 0;
				hero.speedX = vx;
				hero.hidden = true;
			}

			if (frame == 20) {
				for (int i = 0; i < spawnList.size(); ++i) {
					SkillInfo meta;
					Actor actor;
					if ((meta = (SkillInfo) spawnList.get(i)) != null && (actor = Actor.findActor((int) meta.id, meta.level)) != null) {
						World.spawnEffect((short) 108, 1, actor.x, actor.y - actor.height / 2, facing, depth);
					}
				}
			}

			if (frame >= 10 && frame % 3 == 0 && spawnIndex < spawnList.size()) {
				SkillInfo meta = (SkillInfo) spawnList.get(spawnIndex);
				spawnIndex++;
				Actor actor;
				if (meta != null && (actor = Actor.findActor((int) meta.id, meta.level)) != null) {
					Bullet bullet = new Bullet();
					// The shot starts at this object's y, or at hero.y when isAlive(1) is false.
					int startY = y;
					if (!isAlive(1)) {
						startY = hero.y;
					}

					Bullet template;
					(template = aimBullet(actor.x - x, actor.y - startY, bullet, x, startY, actor.x, actor.y)).target = actor;
					projectiles.add(template);
				}
			}

			for (int i = 0; i < projectiles.size(); ++i) {
				Bullet b;
				(b = (Bullet) projectiles.get(i)).update();
				// At timer == lifetime the bullet parks on its target and shiftActor(1) is
				// applied. On the next three ticks (lifetime+1 to +3) shiftActor(-1) follows. From
				// lifetime+1 on, the target's lift is drawn again from nextInRange(20, 30) on
				// every tick.
				if (b.timer == b.lifetime) {
					shiftActor(1, b.target);
					b.velX = 0;
					b.velY = 0;
					b.x = b.target.x;
					b.y = b.target.y;
				}

				if (b.timer > b.lifetime) {
					b.target.lift = MathUtil.nextInRange(20, 30);
					if (b.timer < b.lifetime + 4) {
						shiftActor(-1, b.target);
					}
				}
			}

			if (frame == 24) {
				toggleDirection();
				hero.heading = facing;
				hero.x = baseX;
				hero.y = savedY;
				x = hero.x;
				y = hero.y - hero.height / 2;
				anchorX = x - 15;
				anchorY = hero.y - 22;
				int offset = -15;
				if (facing == 2) {
					offset = 15;
					anchorX = x - 63;
				}

				x += offset;
				y -= 5;
			}

			if (frame == 26) {
				hero.hidden = false;
			}
		}

	}

	/**
	 * Any facing other than 2 becomes 2, and 2 becomes 0, so the routines use only 0 and 2 as
	 * directions.
	 */
	private void toggleDirection() {
		facing = (byte) (facing == 2 ? 0 : 2);
	}

	/**
	 * Sets Config.offsets from nextInRange(min, max) when MathUtil.nextInt(chance) returns 0.
	 * Every caller passes onlyLocalHero as true, so the roll happens only when isAlive(1) is false
	 * and hero is World.game. Short-circuiting means nextInt is not even called otherwise.
	 */
	private void randomizeSpeed(int chance, int min, int max, boolean onlyLocalHero) {
		if ((!onlyLocalHero || !isAlive(1) && hero == World.game) && MathUtil.nextInt(chance) == 0) {
			Config.offsets = MathUtil.nextInRange(min, max);
		}
	}

	/**
	 * Frame 15 marks each resolved spawnList actor with effect 24. From frame 21, every third
	 * frame (21, 24, 27, …) launches one Bullet toward the next actor. Unlike tickStageB, each
	 * bullet is removed at lifetime+8. With a lifetime of 10, the target is held at tick 10,
	 * pushed back on 11 to 13, lifted on 11 to 18 and released at 18.
	 */
	private void updateSpikes() {
		if (frame == 15) {
			for (int i = 0; i < spawnList.size(); ++i) {
				SkillInfo meta;
				Actor actor;
				if ((meta = (SkillInfo) spawnList.get(i)) != null && (actor = Actor.findActor((int) meta.id, meta.level)) != null) {
					World.spawnEffect((short) 24, 0, actor.x, actor.y, actor.dir, actor.team, (byte) 0, null);
				}
			}
		}

		if (frame > 20 && frame % 3 == 0 && spawnIndex < spawnList.size()) {
			SkillInfo meta = (SkillInfo) spawnList.get(spawnIndex);
			spawnIndex++;
			Actor actor;
			if (meta != null && (actor = Actor.findActor((int) meta.id, meta.level)) != null) {
				Bullet bullet = new Bullet();
				int startY = y;
				if (!isAlive(1)) {
					startY = hero.y;
				}

				Bullet aimed;
				(aimed = aimBullet(actor.x - x, actor.y - startY, bullet, x, startY, actor.x, actor.y)).target = actor;
				projectiles.add(aimed);
			}
		}

		for (int i = 0; i < projectiles.size(); ++i) {
			Bullet bullet;
			(bullet = (Bullet) projectiles.get(i)).update();
			if (bullet.timer == bullet.lifetime) {
				shiftActor(1, bullet.target);
				bullet.velX = 0;
				bullet.velY = 0;
				bullet.x = bullet.target.x;
				bullet.y = bullet.target.y;
			}

			if (bullet.timer > bullet.lifetime) {
				bullet.target.lift = MathUtil.nextInRange(20, 30);
				if (bullet.timer < bullet.lifetime + 4) {
					shiftActor(-1, bullet.target);
				}

				if (bullet.timer >= bullet.lifetime + 8) {
					// Stepping i back keeps the element that slid into this slot from being
					// skipped.
					projectiles.remove(bullet);
					--i;
				}
			}
		}

		if (frame >= duration) {
			applyHits();
		}

	}

	/**
	 * Marks each resolved spawnList actor at frame 15, then at frame 23 bursts effect 11 at half
	 * height on each one and applies shiftActor(0). The lookup is repeated, so an entry whose
	 * actor has vanished in between is skipped.
	 */
	private void updateRain() {
		if (frame == 15) {
			for (int i = 0; i < spawnList.size(); ++i) {
				SkillInfo meta;
				Actor actor;
				if ((meta = (SkillInfo) spawnList.get(i)) != null && (actor = Actor.findActor((int) meta.id, meta.level)) != null) {
					World.spawnEffect((short) 24, 0, actor.x, actor.y, actor.dir, actor.team, (byte) 0, null);
				}
			}
		}

		if (frame == 23) {
			for (int i = 0; i < spawnList.size(); ++i) {
				SkillInfo meta;
				Actor actor;
				if ((meta = (SkillInfo) spawnList.get(i)) != null && (actor = Actor.findActor((int) meta.id, meta.level)) != null) {
					World.spawnEffect((short) 11, 0, actor.x, actor.y - actor.height / 2, facing, depth);
					shiftActor(0, actor);
				}
			}
		}

		if (frame >= duration) {
			applyHits();
		}

	}

	/**
	 * Strikes target on frames 1, 5 and 10. The hit effect is skipped when isAlive(2) holds, and
	 * the slash effect, placed at x + 20 (x - 20 when facing is 0), when isAlive(1) holds. The
	 * slash uses variant 2 on frame 5 and variant 1 on the others.
	 */
	private void updateFlash() {
		if (frame == 1 || frame == 5 || frame == 10) {
			int offset = 20;
			if (facing == 0) {
				offset = -20;
			}

			shiftActor(0, target);
			if (!isAlive(2)) {
				World.spawnEffect((short) 35, 0, target.x, target.y - target.height / 2, facing, depth);
			}

			if (!isAlive(1)) {
				World.spawnEffect((short) 72, frame == 5 ? 2 : 1, x + offset, hero.y - hero.height / 2, facing, depth);
			}
		}

		if (frame >= duration) {
			applyHits();
		}

	}

	/**
	 * Unless isAlive(2) holds, fires two Bullets with random variants at target's mid-height on
	 * frames 3 and 11, up to four in all. Each one bursts where it stands once its timer reaches
	 * lifetime. The end also needs an empty list, so this can run past duration until the last
	 * bullet lands.
	 */
	private void updateBursts() {
		for (int i = 0; i < projectiles.size(); ++i) {
			Bullet bullet;
			(bullet = (Bullet) projectiles.get(i)).update();
			if (bullet.timer >= bullet.lifetime) {
				World.spawnEffect((short) 93, 0, bullet.x, bullet.y, facing, depth);
				World.spawnEffect((short) 8, 0, bullet.x, bullet.y, facing, depth);
				projectiles.remove(bullet);
				--i;
			}
		}

		if ((frame == 3 || frame == 11) && !isAlive(2)) {
			for (int i = 0; i < 2; ++i) {
				Bullet bullet = new Bullet(x, y);
				Bullet aimed;
				(aimed = aimBullet(target.x - x, target.y - target.height / 2 - y, bullet)).variant = MathUtil.nextInt(3);
				aimed.facing = facing;
				projectiles.add(aimed);
			}
		}

		if (frame >= duration && projectiles.size() == 0) {
			applyHits();
		}

	}

	/**
	 * The hero rises and hovers while shots go out: two Bullets at target on frames 3 and 6, made
	 * homing for id 135, which also leaves a four-tick Particle trail; on frame 15 a single homing
	 * bullet leaves from the hero's raised position. The end waits for the list to empty, then
	 * resets the hero's lift to 0.
	 */
	private void updateSpawnVolley() {
		for (int i = 0; i < projectiles.size(); ++i) {
			Bullet bullet;
			(bullet = (Bullet) projectiles.get(i)).update();
			if (bullet.timer >= bullet.lifetime) {
				World.spawnEffect((short) 8, 0, bullet.x, bullet.y, facing, depth);
				World.spawnEffect((short) 108, 4, bullet.x, bullet.y, facing, depth);
				projectiles.remove(bullet);
				--i;
			} else if (super.id == 135) {
				Particle trail = new Particle(bullet.x, bullet.y);
				particles.add(trail);
			}
		}

		for (int i = 0; i < particles.size(); ++i) {
			Particle trail = (Particle) particles.get(i);
			++trail.age;
			if (trail.age >= 4) {
				particles.remove(trail);
				--i;
			}
		}

		// rise, hover, then descend
		if (frame >= 10 && frame <= 13 && !isAlive(1)) {
			// Shift binds looser than minus, so frames 10 to 13 give 8, 16, 24 and 32, meeting the
			// hover value of 32; the descent on frames 17 to 20 gives 24, 16, 8 and 0.
			hero.lift = frame - 9 << 3;
		}

		if (frame >= 14 && frame <= 16 && !isAlive(1)) {
			hero.lift = 32;
		}

		if (frame >= 17 && frame <= 20 && !isAlive(1)) {
			hero.lift = 20 - frame << 3;
		}

		if ((frame == 3 || frame == 6) && !isAlive(2)) {
			for (int i = 0; i < 2; ++i) {
				Bullet bullet = new Bullet(x, y);
				Bullet aimed;
				(aimed = aimBullet(target.x - x, target.y - target.height / 2 - y, bullet)).variant = MathUtil.nextInt(3);
				aimed.facing = facing;
				if (super.id == 135) {
					aimed.homing = 1;
				}

				projectiles.add(aimed);
			}
		}

		// The aim starts at y - hero.lift, the raised height, which is 32 on frame 15.
		if (frame == 15 && !isAlive(3)) {
			Bullet bullet = new Bullet(x, y);
			Bullet aimed;
			(aimed = aimBullet(target.x - x, target.y - target.height / 2 - (y - hero.lift), bullet, x, y - hero.lift, target.x,
					target.y - target.height / 2)).homing = 1;
			aimed.variant = MathUtil.nextInt(4);
			aimed.facing = facing;
			projectiles.add(aimed);
		}

		if (frame >= duration && projectiles.size() == 0) {
			if (!isAlive(1)) {
				hero.lift = 0;
			}

			applyHits();
		}

	}

	/**
	 * The hero is hidden on frames up to 4 and on 11 to 15. At frame 2 it is placed beside target
	 * at target.x - 20 (+20 when facing is 0), and it is put back at this object's x and y at
	 * frame 12 and again at the end. Frames 6 and 9 scatter two hit effects.
	 */
	private void updateIdle() {
		if (frame > 4 && (frame < 11 || frame > 15)) {
			if (!isAlive(1)) {
				hero.hidden = false;
			}
		} else if (!isAlive(1)) {
			hero.hidden = true;
		}

		if (frame == 2 && !isAlive(3)) {
			int destX = target.x - 20;
			if (facing == 0) {
				destX = target.x + 20;
			}

			hero.x = destX;
			hero.y = target.y;
		}

		if (frame == 12 && !isAlive(1)) {
			hero.x = x;
			hero.y = y;
		}

		if (target != null && target.height > 0 && (frame == 6 || frame == 9) && !isAlive(2)) {
			// The division happens first: a height of 50 gives 50 / 4 * 3 = 36, so the effects
			// rise at most 36 px above target.y.
			World.spawnEffect((short) 1, 0, target.x + MathUtil.nextNonZero(15), target.y - MathUtil.nextInRange(0, target.height / 4 * 3), facing, depth);
			World.spawnEffect((short) 93, 2, target.x + MathUtil.nextNonZero(15), target.y - MathUtil.nextInRange(0, target.height / 4 * 3), facing, depth);
		}

		if (frame >= duration) {
			if (!isAlive(1)) {
				hero.x = x;
				hero.y = y;
			}

			applyHits();
		}

	}

	/**
	 * The hero is hidden on frames up to 4, on 8 to 13 and on 19. At frame 2 it moves to target.x
	 * - 20 (+20 when facing is 0), and at frame 12 it moves to the other side with its heading
	 * reversed. It returns home at frame 19. Hits land on frames 4, 6, 14 and 16: id 137 uses
	 * effect 1, any other id uses effect 4 plus a speed roll.
	 */
	private void updateAttack() {
		if (frame > 4 && (frame < 8 || frame > 13) && frame != 19) {
			if (!isAlive(1)) {
				hero.hidden = false;
			}
		} else if (!isAlive(1)) {
			hero.hidden = true;
		}

		if (frame == 2 && !isAlive(3)) {
			int destX = target.x - 20;
			if (facing == 0) {
				destX = target.x + 20;
			}

			hero.x = destX;
			hero.y = target.y;
			hero.heading = facing;
		}

		if (frame == 12 && !isAlive(3)) {
			int destX = target.x + 20;
			if (facing == 0) {
				destX = target.x - 20;
			}

			hero.x = destX;
			hero.y = target.y;
			hero.heading = facing == 0 ? 2 : 0;
		}

		if (frame == 19 && !isAlive(1)) {
			hero.x = x;
			hero.y = y;
			hero.heading = facing;
		}

		if (target != null && target.height > 0 && (frame == 4 || frame == 6 || frame == 14 || frame == 16) && !isAlive(3)) {
			if (hero.height > 0) {
				int offset = 25;
				if (hero.heading == 0) {
					offset = -25;
				}

				// (height / 3 << 1) is two thirds of the height: 60 gives 40, so the effect sits
				// at hero.y - lift - 30.
				World.spawnEffect((short) 36, 0, hero.x + offset, hero.y - hero.lift - (hero.height / 3 << 1) + 10, facing, depth);
			}

			if (super.id == 137) {
				World.spawnEffect((short) 1, 0, target.x + MathUtil.nextNonZero(15), target.y - MathUtil.nextInRange(0, target.height / 4 * 3), facing, depth);
			} else {
				World.spawnEffect((short) 4, 0, target.x + MathUtil.nextNonZero(15), target.y - MathUtil.nextInRange(0, target.height / 4 * 3) - 10, facing, depth);
				randomizeSpeed(5, 5, 10, true);
			}
		}

		if (frame >= duration) {
			if (!isAlive(1)) {
				hero.x = x;
				hero.y = y;
				hero.heading = facing;
				hero.hidden = false;
			}

			applyHits();
		}

	}

	/**
	 * On frame 1, unless isAlive(1) holds, each team-0 player within distance 60 of the hero gets
	 * shiftActor(-1) and an effect at half height. After that the method only waits for duration.
	 */
	private void updateWarning() {
		if (frame == 1 && !isAlive(1)) {
			for (int i = 0; i < World.players.size(); ++i) {
				Actor actor;
				if ((actor = (Actor) World.players.get(i)).team == 0 && Actor.distanceBetween(actor.x, actor.y, hero.x, hero.y) <= 60) {
					shiftActor(-1, actor);
					World.spawnEffect((short) 3, 0, actor.x, actor.y - actor.height / 2, facing, depth);
				}
			}
		}

		if (frame >= duration) {
			applyHits();
		}

	}

	/**
	 * Frame 15 launches the body. It shifts 30 px (negative when facing is 0) and 6 px up, takes
	 * vx of ±12 and vy of ±2 toward target's mid-height, and then computeMotion is called. The hit
	 * lands once, at duration - 10, or at duration - 16 for id 225. With a duration of 40 that is
	 * frame 30 or frame 24.
	 */
	private void updateBoss() {
		if (frame >= duration) {
			applyHits();
		} else {
			if (frame == 15) {
				targetX = target.x;
				targetY = target.y - target.height / 2;
				y -= 6;
				if (facing == 0) {
					x -= 30;
				} else {
					x += 30;
				}

				if (targetX > x) {
					vx = 12;
				} else {
					vx = -12;
				}

				if (targetY > y) {
					vy = 2;
				} else {
					vy = -2;
				}

				computeMotion();
				World.spawnEffect((short) 57, 0, x, y, facing, depth);
				randomizeSpeed(5, 5, 10, true);
			}

			// Only id 225 trails effect 140, on each frame between launch and end, unless
			// Session.silent is set.
			if (frame > 15 && frame < duration && super.id == 225 && !Session.silent) {
				World.spawnEffect((short) 140, 0, x, y + 40, facing, depth);
			}

			if (super.id != 225 && frame == duration - 10 || super.id == 225 && frame == duration - 16) {
				shiftActor(2, target);
				if (!isAlive(2)) {
					World.spawnEffect((short) 4, 2, target.x + MathUtil.nextNonZero(12), target.y - target.height / 2 + MathUtil.nextNonZero(12), facing, depth);
					World.spawnEffect((short) 108, 7, target.x, target.y - target.height / 2, facing, depth);
				}
			}
		}
	}

	/**
	 * Uses the updateBoss launch with other effects, but hits target twice, at duration - 16 and
	 * duration - 10. It hides the hero from frame 3 to 14 and steers projectiles.get(0) on frames
	 * 3 to 5, so that list must already hold a Bullet by frame 3.
	 */
	private void updateCharge4() {
		if (frame >= duration) {
			hero.hidden = false;
			applyHits();
		} else {
			if (frame == 15) {
				targetX = target.x;
				targetY = target.y - target.height / 2;
				y -= 6;
				if (facing == 0) {
					x -= 30;
				} else {
					x += 30;
				}

				if (targetX > x) {
					vx = 12;
				} else {
					vx = -12;
				}

				if (targetY > y) {
					vy = 2;
				} else {
					vy = -2;
				}

				computeMotion();
				World.spawnEffect((short) 168, 2, x, y, facing, depth);
				randomizeSpeed(5, 5, 10, true);
			}

			if (frame > 15 && frame < duration && !Session.silent) {
				World.spawnEffect((short) 167, 0, x, y + 40, facing, depth);
			}

			if (frame == duration - 10 || frame == duration - 16) {
				shiftActor(2, target);
				if (!isAlive(2)) {
					int index = 0;
					World.spawnEffect((short) 4, 2, target.x + MathUtil.nextNonZero(12), target.y - target.height / 2 + MathUtil.nextNonZero(12), facing, depth);
					World.spawnEffect((short) 108, 7, target.x, target.y - target.height / 2, facing, depth);
				}
			}

			// steer the first projectile toward its target, stopping once close enough
			if (frame > 2 && frame < 6) {
				// Velocity moves by 1 per tick toward targetX and targetY, capped at ±4. The
				// bullet halts once both gaps are under its homing value; for example, homing 5
				// halts it within 4 px on each axis.
				Bullet bullet = (Bullet) projectiles.get(0);
				if (bullet.x < bullet.targetX) {
					if (bullet.velX < 4) {
						++bullet.velX;
					}
				} else if (bullet.velX > -4) {
					--bullet.velX;
				}

				if (bullet.y < bullet.targetY) {
					if (bullet.velY < 4) {
						++bullet.velY;
					}
				} else if (bullet.velY > -4) {
					--bullet.velY;
				}

				int dx = bullet.targetX - bullet.x;
				int dy = bullet.targetY - bullet.y;
				if (MathUtil.abs(dx) < bullet.homing && MathUtil.abs(dy) < bullet.homing) {
					bullet.velX = 0;
					bullet.velY = 0;
				} else {
					bullet.x += bullet.velX;
					bullet.y += bullet.velY;
				}
			}

			if (frame > 2 && frame < 15) {
				hero.hidden = true;
			} else {
				hero.hidden = false;
			}

		}
	}

	/**
	 * Emits a Particle every 12th frame after 12 (24, 36, …), offset dir * 15 from the hero, or
	 * from this object when isAlive(1) holds. A particle counts ticks only after its age passes 6
	 * and is removed after three of them. The end is timed by Session.time - startTime against
	 * waveLength, not by frame.
	 */
	private void updateWaves() {
		Particle particle;
		if (frame > 12 && frame % 12 == 0) {
			(particle = new Particle()).offsetX = dir * 15;
			if (!isAlive(1)) {
				particle.y = hero.y;
				particle.x = hero.x + particle.offsetX;
			} else {
				particle.y = y;
				particle.x = x + particle.offsetX;
			}

			projectiles.add(particle);
		}

		for (int i = 0; i < projectiles.size(); ++i) {
			(particle = (Particle) projectiles.get(i)).update();
			if (particle.age > 6) {
				++particle.ticks;
			}

			if (particle.ticks >= 3) {
				projectiles.remove(particle);
				--i;
			}
		}

		if (Session.time - startTime >= waveLength) {
			applyHits();
		}

	}

	/**
	 * Ends at duration, or at once when isAlive(3) holds. At frames 10, 20 and 30 the hero
	 * teleports to target.x - dir * 30, and facing and dir flip before the second and third jumps.
	 * Strikes land on frames ending in 2 or 7 from 12 to 37, six in all. At frame 42 the hero is
	 * sent back to x and y, hidden.
	 */
	private void updateRunAway() {
		if (frame < duration && !isAlive(3)) {
			// The hero is visible except where frame % 10 is 0 or 1 between frames 6 and 34, so it
			// is hidden on 10, 11, 20, 21, 30 and 31.
			if (frame % 10 <= 9 && frame % 10 > 1 || frame <= 5 || frame >= 35) {
				hero.hidden = false;
			} else {
				hero.hidden = true;
			}

			if (frame == 10 || frame == 20 || frame == 30) {
				if (frame > 10) {
					toggleDirection();
					dir = -1;
					if (facing == 2) {
						dir = 1;
					}

					hero.heading = facing;
				}

				hero.x = target.x - dir * 30;
				hero.y = target.y;
			}

			if (frame < 40 && frame >= 10) {
				if (frame % 10 == 2 || frame % 10 == 7) {
					randomizeSpeed(5, 5, 10, true);
					World.spawnEffect((short) 36, 0, hero.x + dir * 25, hero.y - hero.lift - (hero.height / 3 << 1) + 10, facing, depth);
					World.spawnEffect((short) 25, 0, target.x - dir * 5, target.y - target.height / 2 + MathUtil.nextNonZero(10), facing, depth);
					shiftActor(0, target);
				}
			}

			if (frame == 42) {
				hero.hidden = true;
				toggleDirection();
				dir = -1;
				if (facing == 2) {
					dir = 1;
				}

				hero.heading = facing;
				hero.x = x;
				hero.y = y;
			}
		} else {
			if (!isAlive(1)) {
				hero.hidden = false;
			}

			applyHits();
		}

	}

}
