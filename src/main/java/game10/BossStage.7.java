package game10;

public final class BossStage extends Actor3 {
	private int[][] attackFrames;
	private int spawnIndex;
	private int savedX;
	private SpriteSheet[] sprites;
	private Actor2 target;
	private ObjectList projectiles;
	private ObjectList effects;
	private short[] offsets;
	private int cooldownA;
	private int savedY;
	private Bullet pendingShot;

	private void updateStageOne() {
		// Removal shifts later items down one slot, so the index steps back to avoid skipping the
		// next particle. The same pattern appears in every removal loop below.
		for (int i = 0; i < this.effects.size(); ++i) {
			Particle particle = (Particle)this.effects.get(i);
			particle.update();
			if (particle.age >= particle.lifetime) {
				this.effects.remove(particle);
				--i;
			}
		}
		for (int i = 0; i < this.projectiles.size(); ++i) {
			Bullet bullet = (Bullet)this.projectiles.get(i);
			bullet.update();
			// Config 234 adds a short trail behind each bullet on top of the smoke added for all
			// configs.
			if (this.configId == 234 && !AudioEngine.paused) {
				Particle trail = new Particle();
				trail.x = bullet.x;
				trail.y = bullet.y;
				trail.lifetime = 3;
				trail.frame = 1;
				this.effects.add(trail);
			}
			Particle smoke = new Particle();
			smoke.x = bullet.x;
			smoke.y = bullet.y;
			smoke.dx = 0;
			smoke.dy = -GameMath.nextRandomInRange(1, 3);
			smoke.lifetime = GameMath.nextRandomInRange(3, 6);
			this.effects.add(smoke);
			// A landed bullet hits in a volley and spawns three impact effects at its last
			// position before it leaves the list.
			if (bullet.age >= bullet.duration) {
				this.applyHitVolley(5, 6, 12, true);
				this.techniqueKey.y = GameMath.nextRandomInRange(6, 12);
				EffectManager.addShot((short)18, 0, bullet.x, bullet.y, this.facing, this.source);
				EffectManager.addShot((short)63, 0, bullet.x, bullet.y, this.facing, this.source);
				EffectManager.addShot((short)110, 0, bullet.x, bullet.y, this.facing, this.source);
				this.projectiles.remove(bullet);
				--i;
			}
		}
		// During frames 0 to 5 there is a one in three chance each frame of a particle rising from
		// around the stage position.
		if (this.timer <= 5 && GameMath.nextRandom(3) == 0) {
			Particle p2 = new Particle();
			p2.x = this.x + GameMath.nextNonZeroRandom(15);
			p2.y = this.y + GameMath.nextRandom(20);
			p2.dx = GameMath.nextNonZeroRandom(3);
			p2.dy = -GameMath.nextRandomInRange(3, 7);
			p2.lifetime = GameMath.nextRandomInRange(6, 10);
			this.effects.add(p2);
		}
		// The gameState changes on frames 8, 10 and 26 are made only while target group 1 is still
		// active. Frame 26 undoes the hide and highlight and zeroes the height offset.
		if (this.timer == 8 && !this.checkTargetsInactive(1)) {
			this.gameState.visible = false;
		}
		if (this.timer == 10 && !this.checkTargetsInactive(1)) {
			this.gameState.highlighted = true;
		}
		if (this.timer == 15 || this.timer == 20 || (this.timer == 12 || this.timer == 17) && this.configId == 234 && !AudioEngine.paused) {
			// launch one bullet from above the stage at each enemy
			int startX = this.x - this.unit * 40 + GameMath.nextNonZeroRandom(30);
			int startY = this.y - 160 + GameMath.nextNonZeroRandom(20);
			for (int i = 0; i < this.spawns.size(); ++i) {
				SkillEntry k3;
				Actor2 y2;
				if ((k3 = (SkillEntry)this.spawns.get(i)) != null && (y2 = Actor2.findEnemy((int)k3.skillId, k3.skillLevel)) != null) {
					Bullet bi = new Bullet();
					int n14 = GameMath.nextNonZeroRandom(15);
					int n13 = GameMath.nextNonZeroRandom(10);
					Bullet bi2 = this.aimShot(y2.x + n14 - startX, y2.y + n13 - startY, bi, startX, startY, y2.x + n14, y2.y + n13);
					this.projectiles.add(bi2);
				}
			}
		}
		if (this.timer == 26 && !this.checkTargetsInactive(1)) {
			this.gameState.heightOffset = 0;
			this.gameState.highlighted = false;
			this.gameState.visible = true;
		}
		// The stage ends only after endTime and once every bullet and particle has expired, so it
		// can run past endTime while effects drain.
		if (this.timer >= this.endTime && this.projectiles.size() == 0 && this.effects.size() == 0) {
			this.resolveHits();
		}
	}

	private void updateStageTwo() {
		for (int i = 0; i < this.effects.size(); ++i) {
			Particle particle = (Particle)this.effects.get(i);
			particle.update();
			if (particle.age >= particle.lifetime) {
				this.effects.remove(particle);
				--i;
			}
		}
		for (int i = 0; i < this.projectiles.size(); ++i) {
			Bullet bi = (Bullet)this.projectiles.get(i);
			bi.update();
			Particle particle3 = new Particle();
			particle3.x = bi.x;
			particle3.y = bi.y;
			particle3.dx = 0;
			particle3.dy = -GameMath.nextRandomInRange(1, 3);
			particle3.lifetime = GameMath.nextRandomInRange(3, 6);
			this.effects.add(particle3);
			if (bi.age >= bi.duration) {
				// Unlike stage one, the volley here has no extra effects and uses false as its
				// last flag.
				this.applyHitVolley(5, 5, 10, false);
				EffectManager.addShot((short)18, 0, bi.x, bi.y, this.facing, this.source);
				this.projectiles.remove(bi);
				--i;
			}
		}
		if (this.timer <= 7 && GameMath.nextRandom(4) == 0) {
			Particle particle4 = new Particle();
			particle4.x = this.x + GameMath.nextNonZeroRandom(15);
			particle4.y = this.y + GameMath.nextRandom(20);
			particle4.dx = GameMath.nextNonZeroRandom(3);
			particle4.dy = -GameMath.nextRandomInRange(3, 7);
			particle4.lifetime = GameMath.nextRandomInRange(6, 10);
			this.effects.add(particle4);
		}
		if (this.timer == 9 && !this.checkTargetsInactive(1)) {
			this.gameState.visible = false;
		}
		if (this.timer == 11 && !this.checkTargetsInactive(1)) {
			this.gameState.highlighted = true;
		}
		if (this.timer == 15) {
			// drop one bullet straight down onto each enemy
			int k2 = this.y - 160 + GameMath.nextNonZeroRandom(20);
			for (int i = 0; i < this.spawns.size(); ++i) {
				SkillEntry k3;
				Actor2 y2;
				if ((k3 = (SkillEntry)this.spawns.get(i)) != null && (y2 = Actor2.findEnemy((int)k3.skillId, k3.skillLevel)) != null) {
					Bullet bi2 = new Bullet();
					int n12 = GameMath.nextNonZeroRandom(15);
					int n11 = GameMath.nextNonZeroRandom(10);
					// The horizontal delta reduces to n12 because the shot starts at the enemy's
					// own x. This gives a near-vertical drop from about 160 above the stage,
					// jittered by up to 20.
					Bullet bi3 = this.aimShot(y2.x + n12 - y2.x, y2.y + n11 - k2, bi2, y2.x, k2, y2.x + n12, y2.y + n11);
					this.projectiles.add(bi3);
				}
			}
		}
		if (this.timer == 18 && !this.checkTargetsInactive(1)) {
			this.gameState.heightOffset = 0;
			this.gameState.highlighted = false;
			this.gameState.visible = true;
		}
		if (this.timer >= this.endTime && this.projectiles.size() == 0 && this.effects.size() == 0) {
			this.resolveHits();
		}
	}

	private void updateStageThree() {
		for (int n6 = 0; n6 < this.effects.size(); ++n6) {
			Particle particle = (Particle)this.effects.get(n6);
			++particle.age;
			// A particle expires once half its age reaches the tile count. For example, with
			// tileCount 4 it is removed at age 8.
			if (particle.age / 2 >= this.tiles.tileCount) {
				this.effects.remove(particle);
				--n6;
			}
		}
		for (int n6 = 0; n6 < this.projectiles.size(); ++n6) {
			Bullet bi2 = (Bullet)this.projectiles.get(n6);
			bi2.update();
			// A trail particle is added only on even frames, which halves the trail density.
			if (this.timer % 2 == 0) {
				Particle p2 = new Particle();
				p2.x = bi2.x;
				p2.y = bi2.y;
				this.effects.add(p2);
			}
			// The bullet is removed only on the frame its age equals its duration.
			if (bi2.age == bi2.duration) {
				EffectManager.addShot((short)18, 0, bi2.x, bi2.y, this.facing, this.source);
				this.projectiles.remove(bi2);
				--n6;
			}
		}
		if (this.timer == 8) {
			for (int n6 = 0; n6 < this.spawns.size(); ++n6) {
				SkillEntry k3;
				Actor2 y2;
				if ((k3 = (SkillEntry)this.spawns.get(n6)) != null && (y2 = Actor2.findEnemy((int)k3.skillId, k3.skillLevel)) != null) {
					Bullet bi = new Bullet();
					// Aim is at the enemy's vertical midpoint: y minus half its height.
					Bullet bi3 = this.aimShot(y2.x - this.x, y2.y - y2.height / 2 - this.y, bi, this.x, this.y, y2.x,
							y2.y - y2.height / 2);
					this.projectiles.add(bi3);
				}
			}
		}
		if (this.timer >= this.endTime && this.projectiles.size() == 0 && this.effects.size() == 0) {
			this.resolveHits();
		}
	}

	private void updateBossIntro() {
		if (this.timer == 3 && !this.checkTargetsInactive(1)) {
			int n4 = 20;
			// The effect is offset 20 to the side given by facing, with facing 0 on the negative
			// side.
			if (this.facing == 0) {
				n4 = -20;
			}
			EffectManager.addShot((short)72, 2, this.x + n4, this.gameState.y - this.gameState.height / 2, this.facing, this.source);
		}
		if (this.timer >= this.endTime) {
			if (!this.checkTargetsInactive(1)) {
				this.gameState.introDone = true;
			}
			// This final effect is jittered by up to 15 around the origin point and is added
			// whether or not the targets are active.
			EffectManager.addShot((short)1, 0, this.originX + GameMath.nextNonZeroRandom(15), this.baseY + GameMath.nextNonZeroRandom(15), this.facing, this.source);
			this.resolveHits();
		}
	}

	private void updateStageFour2() {
		if (this.timer == 16) {
			for (int n3 = 0; n3 < this.spawns.size(); ++n3) {
				SkillEntry k2;
				Actor2 y2;
				if ((k2 = (SkillEntry)this.spawns.get(n3)) != null && (y2 = Actor2.findEnemy((int)k2.skillId, k2.skillLevel)) != null) {
					EffectManager.addShot((short)63, 0, y2.x, y2.y, this.facing, this.source);
					EffectManager.addShot((short)59, 0, y2.x, y2.y, this.facing, this.source);
					this.applyHit(1, y2);
				}
			}
			// The hit, the technique key and the gameState nudge all happen once, on frame 16.
			this.techniqueKey.y = 10;
			if (!this.checkTargetsInactive(1)) {
				this.gameState.y += 4;
			}
		}
		if (this.timer >= this.endTime) {
			this.resolveHits();
		}
	}

	private void updateStageFive2() {
		if (this.timer >= this.endTime) {
			this.resolveHits();
			for (int n3 = 0; n3 < this.spawns.size(); ++n3) {
				SkillEntry k2;
				Actor2 y2;
				if ((k2 = (SkillEntry)this.spawns.get(n3)) != null && (y2 = Actor2.findEnemy((int)k2.skillId, k2.skillLevel)) != null) {
					// The effect height is random within the upper three quarters of the enemy,
					// then raised by 10 more.
					EffectManager.addShot((short)4, 0, y2.x + GameMath.nextNonZeroRandom(15), y2.y - GameMath.nextRandomInRange(0, y2.height / 4 * 3) - 10, this.facing, this.source);
					this.applyHit(1, y2);
				}
			}
		}
	}

	private void updateStageSix2() {
		for (int i2 = 0; i2 < this.effects.size(); ++i2) {
			Particle v1 = (Particle)this.effects.get(i2);
			v1.update();
			if (v1.age >= v1.lifetime) {
				this.effects.removeAt(i2);
				--i2;
			}
		}
		for (int i2 = 0; i2 < this.projectiles.size(); ++i2) {
			Bullet k2 = (Bullet)this.projectiles.get(i2);
			k2.update();
			if (k2.age % 2 == 0) {
				Particle v2 = new Particle(k2.x, k2.y);
				v2.lifetime = 4;
				this.effects.add(v2);
			}
			if (k2.age >= k2.duration) {
				this.projectiles.removeAt(i2);
				--i2;
			}
		}
		if (this.timer == 9 && !this.checkTargetsInactive(2)) {
			if (this.configId == 235 && !AudioEngine.paused) {
				// Positions here are scaled by 10, so the shot travels in tenths of a pixel. The
				// shot is aimed before gameState moves, so it starts from the old position.
				int n5 = this.target.x - this.unit * 48 - this.gameState.x;
				int n6 = this.target.y - this.gameState.y;
				Bullet bi = new Bullet(this.gameState.x * 10, this.gameState.y * 10);
				this.aimShot(n5 * 10, n6 * 10, bi, this.gameState.x * 10, this.gameState.y * 10, (this.target.x - this.unit * 48) * 10, this.target.y);
				this.projectiles.add(bi);
			}
			// gameState is placed 48 units from the target on the side opposite to unit.
			this.gameState.x = this.target.x - this.unit * 48;
			this.gameState.y = this.target.y;
		}
		if (this.timer == 12 && !this.checkTargetsInactive(1)) {
			this.gameState.highlighted = false;
		}
		if (this.timer == 15) {
			if (!this.checkTargetsInactive(2)) {
				this.applyHitVolley(10, 5, 10, true);
				// With more than one spawn, effects are placed on each enemy. Otherwise a fixed
				// cluster spreads 10 either side of the target.
				if (this.spawns.size() > 1) {
					for (int i2 = 0; i2 < this.spawns.size(); ++i2) {
						SkillEntry k3;
						Actor2 y2;
						if ((k3 = (SkillEntry)this.spawns.get(i2)) != null && (y2 = Actor2.findEnemy((int)k3.skillId, k3.skillLevel)) != null) {
							EffectManager.addShot((short)63, 0, y2.x + 10, y2.y, this.facing, y2);
							EffectManager.addShot((short)98, 0, y2.x, y2.y + 5, this.facing, y2);
							EffectManager.addShot((short)110, 0, y2.x, y2.y + 5, this.facing, y2);
							EffectManager.addShot((short)108, 5, y2.x, y2.y - y2.height / 2, this.facing, y2);
							this.applyHit(1, y2);
						}
					}
				} else {
					EffectManager.addShot((short)63, 0, this.target.x, this.target.y, this.facing, this.source);
					EffectManager.addShot((short)63, 0, this.target.x - 10, this.target.y, this.facing, this.source);
					EffectManager.addShot((short)63, 0, this.target.x + 10, this.target.y, this.facing, this.source);
					EffectManager.addShot((short)98, 0, this.target.x, this.target.y + 5, this.facing, this.source);
					EffectManager.addShot((short)59, 0, this.target.x, this.target.y + 5, this.facing, this.source);
					EffectManager.addShot((short)110, 0, this.target.x, this.target.y + 5, this.facing, this.source);
					EffectManager.addShot((short)108, 5, this.target.x, this.target.y - this.target.height / 2, this.facing, this.source);
				}
				if (this.configId == 235 && !AudioEngine.paused) {
					EffectManager.addShot((short)54, 10, this.target.x, this.target.y, this.facing, this.source);
				}
			}
			// The hit on the target happens on frame 15 even when target group 2 is inactive.
			this.applyHit(2, this.target);
		}
		if (this.timer >= this.endTime) {
			if (!this.checkTargetsInactive(1)) {
				this.gameState.highlighted = false;
			}
			this.resolveHits();
		}
	}

	private void updateStageSeven2() {
		// New particles stop 3 frames before endTime so the last ones can still expire. This stage
		// keeps its particles in the projectiles list.
		if (this.timer % 2 == 0 && this.timer <= this.endTime - 3) {
			Particle particle = new Particle(this.x + GameMath.nextNonZeroRandom(10), this.y + 10 + GameMath.nextNonZeroRandom(10));
			particle.dx = GameMath.nextNonZeroRandom(3);
			particle.dy = -GameMath.nextRandomInRange(3, 5);
			particle.lifetime = GameMath.nextRandomInRange(10, 14);
			this.projectiles.add(particle);
		}
		// The end is checked before this frame's updates, so the stage can resolve at most one
		// frame after the list empties.
		if (this.timer >= this.endTime && this.projectiles.size() == 0) {
			this.resolveHits();
		}
		for (int i2 = 0; i2 < this.projectiles.size(); ++i2) {
			Particle v1 = (Particle)this.projectiles.get(i2);
			v1.update();
			if (v1.age >= v1.lifetime) {
				this.projectiles.remove(v1);
				--i2;
			}
		}
		if (this.timer == 13 && !this.checkTargetsInactive(1)) {
			int n2 = 1;
			// Config 236 switches the effect variant from 1 to 11.
			if (this.configId == 236 && !AudioEngine.paused) {
				n2 = 11;
			}
			EffectManager.addShot((short)54, n2, this.gameState.x, this.gameState.y - this.gameState.height / 2, this.facing, this.source);
		}
		if (this.timer == 15) {
			for (int i2 = 0; i2 < this.spawns.size(); ++i2) {
				SkillEntry k3;
				Actor2 y2;
				if ((k3 = (SkillEntry)this.spawns.get(i2)) != null && (y2 = Actor2.findEnemy((int)k3.skillId, k3.skillLevel)) != null) {
					EffectManager.addShot((short)63, 0, this.target.x, this.target.y, this.facing, this.source);
					EffectManager.addShot((short)99, 0, y2.x, y2.y, this.facing, this.source);
					EffectManager.addShot((short)59, 0, y2.x, y2.y, this.facing, this.source);
					this.applyHit(1, y2);
				}
			}
		}
	}

	private void updateStageEight() {
		if (this.timer == 5 && !this.checkTargetsInactive(2)) {
			EffectManager.addShot((short)57, 0, this.target.x, this.target.y - this.target.height / 2, this.facing, this.source);
			this.applyHit(1, this.target);
		}
		if (this.timer == 8) {
			this.spacing = 0;
		}
		if (this.timer >= this.endTime) {
			this.resolveHits();
		}
	}

	private void updateStageNine() {
		// After frame 10, every third frame strikes the next spawn in order. spawnIndex advances
		// even when that enemy is not found. Once all spawns have been struck, each third frame
		// has a one in two chance of a random effect near the target instead.
		if (this.timer > 10 && this.timer % 3 == 0) {
			int n7 = 0;
			if (this.configId == 240) {
				n7 = 1;
			}
			if (this.spawnIndex < this.spawns.size()) {
				SkillEntry k2 = (SkillEntry)this.spawns.get(this.spawnIndex);
				++this.spawnIndex;
				Actor2 y2;
				if (k2 != null && (y2 = Actor2.findEnemy((int)k2.skillId, k2.skillLevel)) != null) {
					EffectManager.addShot((short)113, n7, y2.x, y2.y, this.facing, this.source);
					this.applyHit(2, y2);
				}
			} else if (GameMath.nextRandom(2) == 0) {
				EffectManager.addShot((short)113, n7, this.target.x + GameMath.nextNonZeroRandom(160), this.target.y + GameMath.nextNonZeroRandom(80), this.facing, this.source);
			}
			// The volley fires on every third-frame tick whether or not an enemy was struck.
			this.applyHitVolley(3, 5, 10, false);
		}
		if (this.timer >= this.endTime) {
			this.resolveHits();
		}
	}

	private void updateStageTen() {
		// Returning here keeps the periodic hits from firing on the resolving frame.
		if (this.timer >= this.endTime) {
			this.resolveHits();
			return;
		}
		// Every 4 frames before endTime, every found enemy takes a hit. The visual effect is added
		// only while target group 2 is active.
		if (this.timer % 4 == 0) {
			for (int n2 = 0; n2 < this.spawns.size(); ++n2) {
				SkillEntry k3;
				Actor2 y2;
				if ((k3 = (SkillEntry)this.spawns.get(n2)) != null && (y2 = Actor2.findEnemy((int)k3.skillId, k3.skillLevel)) != null) {
					this.applyHit(1, y2);
					if (!this.checkTargetsInactive(2)) {
						EffectManager.addShot((short)1, 0, y2.x + GameMath.nextNonZeroRandom(10), y2.y - y2.height / 2 + GameMath.nextNonZeroRandom(10), this.facing, this.source);
					}
				}
			}
		}
	}

	private void updateStageEleven() {
		for (int i2 = 0; i2 < this.projectiles.size(); ++i2) {
			Bullet bi = (Bullet)this.projectiles.get(i2);
			bi.update();
			// The hit lands exactly once, on the frame the age equals the duration.
			if (bi.age == bi.duration) {
				EffectManager.addShot((short)1, 0, bi.x + GameMath.nextNonZeroRandom(10), bi.y + GameMath.nextNonZeroRandom(10), this.facing, this.source);
				this.applyHit(1, bi.target);
			}
			// keep the bullet a few frames past impact before removing it
			if (bi.age >= bi.duration + 6) {
				this.projectiles.remove(bi);
				--i2;
			}
		}
		if (this.timer == 2) {
			for (int i = 0; i < this.spawns.size(); ++i) {
				SkillEntry k2;
				Actor2 y2;
				if ((k2 = (SkillEntry)this.spawns.get(i)) != null && (y2 = Actor2.findEnemy((int)k2.skillId, k2.skillLevel)) != null) {
					Bullet bi3 = new Bullet();
					bi3.x = this.x;
					bi3.y = this.y;
					Bullet bi4 = this.aimShot(y2.x - bi3.x, y2.y - y2.height / 2 - bi3.y, bi3);
					bi4.target = y2;
					bi4.kind = 0;
					// The kind is 2 when the enemy is to the right of the stage and 0 otherwise.
					if (this.x < y2.x) {
						bi4.kind = 2;
					}
					this.projectiles.add(bi4);
				}
			}
		}
		if (this.timer >= this.endTime && this.projectiles.size() == 0) {
			this.resolveHits();
		}
	}

	private void updateStageTwelve() {
		if (!this.checkTargetsInactive(1)) {
			// The camera is offset toward focusPlayer only on frames 4 to 10 and reset on every
			// other frame.
			if (this.timer >= 4 && this.timer <= 10) {
				this.gameState.cameraOffset = this.focusPlayer * this.unit;
			} else {
				this.gameState.cameraOffset = 0;
			}
		}
		if (this.timer >= this.endTime) {
			if (!this.checkTargetsInactive(2)) {
				// The effect is placed at the target's midpoint, lifted by its heightOffset.
				EffectManager.addShot((short)10, 0, this.target.x, this.target.y - this.target.heightOffset - this.target.height / 2, this.facing, this.source);
			}
			this.resolveHits();
		}
	}

	private void updateStageThirteen() {
		for (int i2 = 0; i2 < this.projectiles.size(); ++i2) {
			Particle k2 = (Particle)this.projectiles.get(i2);
			k2.update();
			// fade in, hold, then fade out
			if (k2.age < 4) {
				k2.frame = k2.age / 2;
			} else if (k2.age >= 4 && k2.age <= k2.lifetime - 2) {
				k2.frame = 2;
			} else {
				k2.frame = k2.lifetime - k2.age;
			}
			if (k2.age >= k2.lifetime) {
				this.projectiles.removeAt(i2);
				--i2;
			}
		}
		if (this.timer == 2) {
			for (int i2 = 0; i2 < this.spawns.size(); ++i2) {
				SkillEntry k3;
				Actor2 y2;
				if ((k3 = (SkillEntry)this.spawns.get(i2)) != null && (y2 = Actor2.findEnemy((int)k3.skillId, k3.skillLevel)) != null) {
					Particle particle2 = new Particle();
					particle2.x = y2.x;
					particle2.y = y2.y + 4;
					// Lifetimes of 30 to 41 keep the stage alive well after frame 2, because the
					// end waits for the list to empty.
					particle2.lifetime = 30 + GameMath.nextRandom(12);
					EffectManager.addShot((short)10, 0, y2.x, y2.y - y2.heightOffset - y2.height / 2, this.facing, this.source);
					this.projectiles.add(particle2);
				}
			}
			if (this.target != null) {
				// Four extra particles are scattered up to 160 by 80 around the target when it
				// exists.
				for (int i2 = 0; i2 < 4; ++i2) {
					Particle particle3 = new Particle();
					particle3.x = this.target.x + GameMath.nextNonZeroRandom(160);
					particle3.y = this.target.y + 4 + GameMath.nextNonZeroRandom(80);
					particle3.lifetime = 30 + GameMath.nextRandom(12);
					this.projectiles.add(particle3);
				}
			}
		}
		if (this.timer >= this.endTime && this.projectiles.size() == 0) {
			this.resolveHits();
		}
	}

	private void updateStageFourteen() {
		if (this.timer == 10 && !this.checkTargetsInactive(2)) {
			// spacing is set only on frame 10 and only while target group 2 is active. Otherwise
			// the frame-15 effects use whatever value spacing already holds.
			this.spacing = this.unit * this.focusPlayer;
		}
		if (this.timer == 15) {
			// The four effects start one above another, 10 apart and stepped by unit, and all end
			// at the same x given by spacing.
			EffectManager.addShot((short)62, 0, this.x, this.y - 30, this.x + this.spacing * 20, this.y - 30, this.facing, this.source);
			EffectManager.addShot((short)62, 0, this.x + 10 * this.unit, this.y - 20, this.x + this.spacing * 20, this.y - 20, this.facing, this.source);
			EffectManager.addShot((short)62, 0, this.x + 20 * this.unit, this.y - 10, this.x + this.spacing * 20, this.y - 10, this.facing, this.source);
			EffectManager.addShot((short)62, 0, this.x + 30 * this.unit, this.y, this.x + this.spacing * 20, this.y, this.facing, this.source);
		}
		// Phase is -1 before frame 10, 0 for frames 10 to 13, 1 for 14 to 29 and 2 for 30 to 34.
		// From frame 35 on it is left unchanged.
		if (this.timer < 10) {
			this.phase = -1;
		} else if (this.timer < 14) {
			this.phase = 0;
		} else if (this.timer < 30) {
			this.phase = 1;
		} else if (this.timer < 35) {
			this.phase = 2;
		}
		if (this.timer >= this.endTime) {
			this.resolveHits();
			for (int i2 = 0; i2 < this.spawns.size(); ++i2) {
				SkillEntry k2;
				Actor2 y2;
				if ((k2 = (SkillEntry)this.spawns.get(i2)) != null && (y2 = Actor2.findEnemy((int)k2.skillId, k2.skillLevel)) != null) {
					this.applyHit(2, y2);
				}
			}
		}
	}

	private void updateStageFifteen() {
		// Highlighting is on only for frames 2 to 25.
		if (this.timer > 1 && this.timer < 26) {
			this.gameState.highlighted = true;
		} else {
			this.gameState.highlighted = false;
		}
		for (int n2 = 0; n2 < this.effects.size(); ++n2) {
			Particle v1 = (Particle)this.effects.get(n2);
			v1.update();
			// Phase is not set in this method, so the flicker depends on its value from elsewhere.
			if (this.phase == 1) {
				v1.frame = GameMath.nextRandom(2);
			}
			if (v1.age >= v1.lifetime) {
				this.effects.remove(v1);
				--n2;
			}
		}
		for (int n2 = 0; n2 < this.projectiles.size(); ++n2) {
			Particle v2 = (Particle)this.projectiles.get(n2);
			v2.update();
			// Only config 241 adds trail particles. In phase 1 it adds two rising particles per
			// frame, otherwise a single short one.
			if (this.configId == 241) {
				Particle p2 = new Particle(v2.x, v2.y);
				if (this.phase == 1) {
					p2.x = v2.x + v2.dx + GameMath.nextNonZeroRandom(5);
					p2.y = v2.y + v2.dy + 5 + GameMath.nextNonZeroRandom(15);
					p2.lifetime = 10;
					p2.dx = GameMath.nextNonZeroRandom(2);
					p2.dy = -GameMath.nextSignedRandomInRange(2, 5);
					Particle particle2 = new Particle(v2.x + v2.dx + GameMath.nextNonZeroRandom(5), v2.y + v2.dy + 5 + GameMath.nextNonZeroRandom(15));
					particle2.lifetime = 10;
					particle2.dx = GameMath.nextNonZeroRandom(2);
					particle2.dy = -GameMath.nextSignedRandomInRange(2, 5);
					this.effects.add(particle2);
				} else {
					p2.lifetime = 3;
					p2.frame = GameMath.nextRandom(3);
				}
				this.effects.add(p2);
			}
			// Vertical speed drops by 1 per frame for the first 10 frames and by 2 after.
			if (v2.age > 10) {
				v2.dy -= 2;
			} else {
				--v2.dy;
			}
			// Age 10 is the impact frame. The 240-unit lead-in below is covered at 24 units per
			// frame, so 10 frames bring the particle from its start to the aim x.
			if (v2.age == 10 && !this.checkTargetsInactive(2)) {
				if (this.phase == 1) {
					EffectManager.addShot((short)118, 0, this.target.x, this.target.y - this.target.height / 2, this.facing, this.source);
					EffectManager.addShot((short)54, 0, this.target.x, this.target.y - this.target.height / 2, this.facing, this.source);
				} else {
					EffectManager.addShot((short)1, 0, this.target.x, this.target.y - this.target.height / 2, this.facing, this.source);
				}
				this.applyHit(2, this.target);
			}
			if (v2.age >= v2.lifetime) {
				this.projectiles.remove(v2);
				--n2;
			}
		}
		if (this.timer == 4) {
			Particle v3 = new Particle();
			int n11 = this.originX;
			int n10 = this.baseY;
			// With target group 2 inactive, the aim falls back to originX and baseY.
			if (!this.checkTargetsInactive(2)) {
				n11 = this.target.x;
				n10 = this.target.y - this.target.height / 2;
			}
			v3.x = n11 - this.unit * 240;
			v3.dx = 24 * this.unit;
			// The particle starts 55 above the aim point and moves down 9 per frame at first, with
			// its speed reduced each frame above.
			v3.y = n10 - 55;
			v3.dy = 9;
			v3.facing = this.facing;
			v3.lifetime = 20;
			this.projectiles.add(v3);
		}
		if (this.timer >= this.endTime && this.projectiles.size() == 0) {
			this.resolveHits();
		}
	}

	private void updateStageSixteen() {
		for (int i2 = 0; i2 < this.projectiles.size(); ++i2) {
			Particle v1 = (Particle)this.projectiles.get(i2);
			v1.update();
			if (v1.age >= v1.lifetime) {
				this.projectiles.removeAt(i2);
				--i2;
			}
		}
		// Positions here are scaled by 10. Each even frame after 10 and before endTime processes
		// spawns while spawnIndex is below the spawn count. Otherwise a random particle is placed
		// near the target.
		if (this.timer > 10 && this.timer < this.endTime && this.timer % 2 == 0) {
			if (this.spawnIndex < this.spawns.size()) {
				for (int i2 = 0; i2 < this.spawns.size(); ++i2) {
					SkillEntry k2;
					Actor2 y2;
					if ((k2 = (SkillEntry)this.spawns.get(this.spawnIndex)) != null && (y2 = Actor2.findEnemy((int)k2.skillId, k2.skillLevel)) != null) {
						Particle particle = new Particle();
						particle.x = y2.x * 10;
						particle.y = (y2.y + 4) * 10;
						particle.dx = GameMath.nextNonZeroRandom(30);
						particle.dy = GameMath.nextNonZeroRandom(30);
						particle.lifetime = 15 + GameMath.nextRandom(6);
						EffectManager.addShot((short)10, 0, y2.x, y2.y - y2.heightOffset - y2.height / 2, this.facing, this.source);
						this.applyHit(2, y2);
						this.projectiles.add(particle);
					}
					++this.spawnIndex;
				}
			} else {
				Particle particle = new Particle();
				particle.x = (this.target.x + GameMath.nextNonZeroRandom(100)) * 10;
				particle.y = (this.target.y + GameMath.nextNonZeroRandom(80)) * 10;
				particle.dx = GameMath.nextNonZeroRandom(30);
				particle.dy = GameMath.nextNonZeroRandom(30);
				particle.lifetime = 10 + GameMath.nextRandom(6);
				this.projectiles.add(particle);
			}
		}
		if (this.timer >= this.endTime && this.projectiles.size() == 0) {
			this.resolveHits();
		}
	}
}
